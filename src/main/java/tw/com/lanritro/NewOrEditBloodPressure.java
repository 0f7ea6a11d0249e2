package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * New / edit blood pressure record page (started from MyMainPage). Uploads through
 * AddBloodPressureRecordService ("BPDatas") and UpdateBloodPressureRecordService (FromActivity =
 * NewOrEditBloodPressure.class.toString()) and listens for iCare_ADD_BLOODPRESSURE_RECORD_SERVICE
 * and iCare_UPDATE_BLOODPRESSURE_RECORD_SERVICE.
 * Only its declaration for now; the blood pressure issue gives it its screen.
 */
public class NewOrEditBloodPressure extends MainActivity
{
}
