package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * Blood pressure record list. Uploads edited records through UpdateBloodPressureRecordService
 * ("BPDatas", FromActivity = BP_list.class.toString()) and listens for
 * iCare_UPLOAD_BP_RECORD_SERVICE.
 * Only its declaration for now; the blood pressure issue gives it its screen.
 */
public class BP_list extends MainActivity
{
}
