package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * Blood glucose record list. Opens NewOrEditBloodglucose for a record with the extras
 * "NewOrEdit"=false and "date"=the BloodGlucoseData; is opened with "NewOrEdit" and "upload_msg";
 * uploads through UpdateBloodGlucoseRecordService (FromActivity = GLU_list.class.toString()) and
 * listens for iCare_UPLOAD_BG_RECORD_SERVICE.
 * Only its declaration for now; the glucose issue gives it its screen.
 */
public class GLU_list extends MainActivity
{
}
