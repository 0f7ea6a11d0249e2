package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * Weight record list (rows by WgtListAdapter). Uploads through WeightRecordUploadService
 * ("WgtDatas", FromActivity = wgt_list.class.toString()) and listens for
 * iCare_UPLOAD_WEIGHT_RECORD_SERVICE.
 * Only its declaration for now; the weight issue gives it its screen.
 */
public class wgt_list extends MainActivity
{
}
