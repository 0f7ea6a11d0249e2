package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * New weight / body composition record page (the "Measure" tab, opened with "NewOrEdit"=true).
 * Uploads through WeightRecordUploadService ("WgtDatas", FromActivity = wgt_add.class.toString())
 * and listens for iCare_WGT_UPLOAD_DATA.
 * Only its declaration for now; the weight issue gives it its screen.
 */
public class wgt_add extends MainActivity
{
}
