/*
 * Holds the fixed strings a SOAP client needs to reach the server's ASMX web services: a base
 * server address, a service folder name, one endpoint URL per service, and, for each remote
 * operation, a pair of constants giving the SOAP action and the bare operation name. Every
 * endpoint URL is built from WSServerURL and WSServername, so changing either one moves every
 * service together. A caller takes an endpoint and pairs it with one action and its method name.
 * Many pairs have no endpoint declared beside them, and several share operation names with pairs
 * on other services, so the URL the caller picks decides which server operation runs. Three
 * non-final fields also carry a customer code and login values on each instance.
 */
package com.zendarel.entity;

/**
 * Almost every member is an instance field rather than a static one, so code must create an
 * instance to read them. Each instance gets its own copies. Only appName and WSServerURL can be
 * read through the class name alone.
 */
public class SoHappyParameter {
	
	
	/**
	 * Constant Value
	 */
	
	public static final String appName = "iCare";
	
	
	/**
	 * Fixed address of the app's store listing, with its query choosing the listing language.
	 * Nothing else in the class is derived from it, so it can change without affecting any
	 * endpoint.
	 */
	public final String appUrl = "https://play.google.com/store/apps/details?id=APP_PACKAGE_ID&hl=zh_TW";
	/**
	 * Public and not final, so it can be reassigned, and it is held per instance. A value assigned
	 * on one instance is not seen through another, so code that sets the customer code must keep
	 * reading it from that same object. It is a String, so any numeric use needs the caller to
	 * parse it.
	 */
	public String CUSTOMER_ID = "131"; //「客戶代碼」
	
	/**
	 * Like CUSTOMER_ID, these are public, mutable, per-instance fields. They act as shared login
	 * state only when every caller works through the same instance. A freshly created instance
	 * starts again from these initial values.
	 */
	public String LoginID = "demo_user"; //帳號與密碼
	public String LoginPwd = "PASSWORD";
	
	
	/**
	 * Static and final, and the root of every endpoint URL below. For example, MEASUREMENT_URL is
	 * this value, then "/", then WSServername, then "/Measurement.asmx". Changing it therefore
	 * redirects every service at once.
	 */
	public static final String WSServerURL = "https://server.example";
	/**
	 * Folder segment placed between the server address and each .asmx file name. This field is
	 * final with a literal initializer, so it is a constant variable, and each URL built from it
	 * is a string fixed at compile time.
	 */
	public final String WSServername = "WebService";
	/**
	 * Namespace shared by every SOAP action below except the shop login. Each action constant
	 * equals this namespace followed by its method name; for example, the action for
	 * GetBeginingData is NAMESPACE + "GetBeginingData". The actions are written out as full
	 * literals rather than built from this field, so a namespace change must be repeated in every
	 * one of them.
	 */
	public final String NAMESPACE = "http://tempuri.org/";
	/**
	 * These are aliases, not full page addresses: WEB_AP_URL holds the server address and
	 * WEB_PAGE_URL holds the folder name. Joining them with a slash and an .asmx file name gives
	 * the same endpoints built below.
	 */
	public final String WEB_AP_URL = WSServerURL;
	public final String WEB_PAGE_URL = WSServername;
	
	// Step 1. Measurement----------------------------------------------------------------------------------
	public final String MEASUREMENT_URL = WSServerURL+"/"+WSServername+"/Measurement.asmx";
	/**
	 * Each operation is a pair: the first string is the SOAP action and the _METHOD string is the
	 * bare operation name, and both must name the same operation. Names such as GetBeginingData
	 * have to match the server character for character, so copy them exactly rather than
	 * correcting them.
	 */
	public final String MEASUREMENT_GETBEGINDATA = "http://tempuri.org/GetBeginingData";
	public final String MEASUREMENT_GETBEGINDATA_METHOD = "GetBeginingData";
	public final String MEASUREMENT_GETMEASUREINFO = "http://tempuri.org/GetMeasureInfo";
	public final String MEASUREMENT_GETMEASUREINFO_METHOD = "GetMeasureInfo";
	public final String MEASUREMENT_GETTARGETDATA = "http://tempuri.org/GetTargetData";
	public final String MEASUREMENT_GETTARGETDATA_METHOD = "GetTargetData";
	public final String MEASUREMENT_UPLOADMEASURE = "http://tempuri.org/UploadMeasure";
	public final String MEASUREMENT_UPLOADMEASURE_METHOD = "UploadMeasure";
	
	// Step 2. Me(First)----------------------------------------------------------------------------------
	public final String ME_URL = WSServerURL+"/"+WSServername+"/Home.asmx";
	/**
	 * Actions for Home.asmx, reached through ME_URL. Suffixes such as _v2 and _v4 are part of the
	 * operation names and appear in both strings of a pair, but the constant names leave them out.
	 */
	public final String ME_GETAWARDINFO = "http://tempuri.org/GetAwardInfo";
	public final String ME_GETAWARDINFO_METHOD = "GetAwardInfo";
	public final String ME_GETNEWAWARDINFO = "http://tempuri.org/GetNewAwardInfo_v2";
	public final String ME_GETNEWAWARDINFO_METHOD = "GetNewAwardInfo_v2";
	public final String ME_GETHOMEINFO = "http://tempuri.org/GetNewHomeInfo_v4";
	public final String ME_GETHOMEINFO_METHOD = "GetNewHomeInfo_v4";
	public final String ME_GETNEWSLIST = "http://tempuri.org/GetNewsList";
	public final String ME_GETNEWSLIST_METHOD = "GetNewsList";
	
	// Step 3. Diet----------------------------------------------------------------------------------
	public final String DIET_URL = WSServerURL+"/"+WSServername+"/Diet.asmx";
	/**
	 * Diet.asmx holds two upload operations. DIET_UPLOADMEAL sends UploadMeal and
	 * DIET_UPLOADMEALRECORD sends UploadMealV4, and the constant name does not show the V4.
	 */
	public final String DIET_GETMEALINFO = "http://tempuri.org/GetMealInfo";
	public final String DIET_GETMEALINFO_METHOD = "GetMealInfo";
	public final String DIET_GETMEALLIMIT = "http://tempuri.org/GetMealLimit";
	public final String DIET_GETMEALLIMIT_METHOD = "GetMealLimit";
	public final String DIET_GETMEALTYPE = "http://tempuri.org/GetMealType";
	public final String DIET_GETMEALTYPE_METHOD = "GetMealType";
	public final String DIET_UPLOADMEAL = "http://tempuri.org/UploadMeal";
	public final String DIET_UPLOADMEAL_METHOD =  "UploadMeal";
	public final String DIET_UPLOADMEALRECORD = "http://tempuri.org/UploadMealV4";
	public final String DIET_UPLOADMEALRECORD_METHOD =  "UploadMealV4";
	
	// Step 4. Sport----------------------------------------------------------------------------------
	public final String SPORT_URL = WSServerURL+"/"+WSServername+"/Sport.asmx";
	/**
	 * Actions for Sport.asmx. SPORT_UPLOADSPORTCONFIG sends UploadAutoSportConfigRecord, which is
	 * longer than its constant name suggests.
	 */
	public final String SPORT_GETSPORTINFO = "http://tempuri.org/GetSportInfo";
	public final String SPORT_GETSPORTINFO_METHOD = "GetSportInfo";
	public final String SPORT_UPLOADSPORTV2 = "http://tempuri.org/UploadSportV2";
	public final String SPORT_UPLOADSPORTV2_METHOD = "UploadSportV2";
	public final String SPORT_UPLOADSPORTCONFIG = "http://tempuri.org/UploadAutoSportConfigRecord";
	public final String SPORT_UPLOADSPORTCONFIG_METHOD = "UploadAutoSportConfigRecord";
	
	
	/**
	 * These pairs follow SPORT_URL in the file, but the class binds no action to an endpoint. The
	 * caller's choice of URL alone decides where they are sent.
	 */
	public final String SPORT_GETSPORTTYPES = "http://tempuri.org/GetSportTypes";
	public final String SPORT_GETSPORTTYPES_METHOD = "GetSportTypes";
	public final String SPORT_GETSPORTITEMS = "http://tempuri.org/GetSportItems";
	public final String SPORT_GETSPORTITEMS_METHOD = "GetSportItems";
	public final String SPORT_GETSPORTPHOTOURL = "http://tempuri.org/GetSportPhotoUrl";
	public final String SPORT_GETSPORTPHOTOURL_METHOD = "GetSportPhotoUrl";
	
	// Step 5. Authentication----------------------------------------------------------------------------------
	public final String AUTHENTICATE_URL = WSServerURL+"/"+WSServername+"/Authenticate.asmx";
	/**
	 * Both logins go to Authenticate.asmx. The version suffix sits before _METHOD in
	 * AUTHENTICATE_LOGIN_V2 but after it in AUTHENTICATE_LOGIN_METHOD_V2. This placement varies
	 * across the class, so look up each pair by its exact names.
	 */
	public final String AUTHENTICATE_LOGIN = "http://tempuri.org/Login";
	public final String AUTHENTICATE_LOGIN_METHOD = "Login";
	public final String AUTHENTICATE_LOGIN_V2 = "http://tempuri.org/LoginV2";
	public final String AUTHENTICATE_LOGIN_METHOD_V2 = "LoginV2";
	public final String AUTHENTICATE_GETACCOUNTANDPASSWORDBYEMAIL = "http://tempuri.org/GetAccountAndPasswordByEmail";
	public final String AUTHENTICATE_GETACCOUNTANDPASSWORDBYEMAIL_METHOD = "GetAccountAndPasswordByEmail";
	public final String AUTHENTICATE_GETACCOUNTANDPASSWORDBYEMAILANDCUSTOMER = "http://tempuri.org/GetAccountAndPasswordByEmailAndCustomer";
	public final String AUTHENTICATE_GETACCOUNTANDPASSWORDBYEMAILANDCUSTOMER_METHOD = "GetAccountAndPasswordByEmailAndCustomer";
	
	
	// Step 6. Cheering----------------------------------------------------------------------------------
	public final String CHEERING_URL = WSServerURL+"/"+WSServername+"/Cheering.asmx";
	/**
	 * Actions for Cheering.asmx. Several constant names drop the version the strings carry; for
	 * example, CHEERING_CREATEGROUP sends CreateGroupV2 and CHEERING_JOINGROUP sends JoinGroupV2.
	 */
	public final String CHEERING_CREATEGROUP = "http://tempuri.org/CreateGroupV2";
	public final String CHEERING_CREATEGROUP_METHOD = "CreateGroupV2";
	public final String CHEERING_GETCURRENTGROUP = "http://tempuri.org/GetCurrentGroup";
	public final String CHEERING_GETCURRENTGROUP_METHOD = "GetCurrentGroup";
	public final String CHEERING_GETFRIENDS = "http://tempuri.org/GetFriends";
	public final String CHEERING_GETFRIENDS_METHOD = "GetFriends";
	public final String CHEERING_GETMARKTYPE = "http://tempuri.org/GetMarkType";
	public final String CHEERING_GETMARKTYPE_METHOD = "GetMarkType";
	public final String CHEERING_GETMESSAGE = "http://tempuri.org/GetMessage";
	public final String CHEERING_GETMESSAGE_METHOD = "GetMessage";
	public final String CHEERING_GETMESSAGEREPLAY = "http://tempuri.org/GetMessageReplayV2";
	public final String CHEERING_GETMESSAGEREPLAY_METHOD = "GetMessageReplayV2";
	public final String CHEERING_JOINGROUP = "http://tempuri.org/JoinGroupV2";
	public final String CHEERING_JOINGROUP_METHOD = "JoinGroupV2";
	public final String CHEERING_QUITGROUP = "http://tempuri.org/QuitGroup";
	public final String CHEERING_QUITGROUP_METHOD = "QuitGroup";
	
	public final String CHEERING_UPLOADCOMMAND = "http://tempuri.org/UploadCommand";
	public final String CHEERING_UPLOADCOMMAND_METHOD = "UploadCommand";
	public final String CHEERING_UPLOADMESSAGEREPLAY = "http://tempuri.org/UploadMessageReplay";
	public final String CHEERING_UPLOADMESSAGEREPLAY_METHOD = "UploadMessageReplay";
	public final String CHEERING_UPLOADMYMESSAGE = "http://tempuri.org/UploadMyMessage";
	public final String CHEERING_UPLOADMYMESSAGE_METHOD = "UploadMyMessage";
	
	/**
	 * Group-id variants with their own versioned names. CHEERING_QUITGROUP and
	 * CHEERING_QUITGROUPBYGROUPID are separate operations, and so are CHEERING_GETFRIENDS and
	 * CHEERING_GETFRIENDLISTBYGROUPID.
	 */
	public final String CHEERING_GETGROUPLIST = "http://tempuri.org/GetGroupListV2";
	public final String CHEERING_GETGROUPLIST_METHOD = "GetGroupListV2";
	public final String CHEERING_GETFRIENDLISTBYGROUPID = "http://tempuri.org/GetFriendListByGroupIdV3";
	public final String CHEERING_GETFRIENDLISTBYGROUPID_METHOD = "GetFriendListByGroupIdV3";
	public final String CHEERING_GETMESSAGELISTBYGROUPID = "http://tempuri.org/GetMessageListByGroupIdV2";
	public final String CHEERING_GETMESSAGELISTBYGROUPID_METHOD = "GetMessageListByGroupIdV2";
	public final String CHEERING_QUITGROUPBYGROUPID = "http://tempuri.org/QuitGroupByGroupIdV2";
	public final String CHEERING_QUITGROUPBYGROUPID_METHOD = "QuitGroupByGroupIdV2";
	public final String CHEERING_UPLOADMESSAGEBYGROUPIDLIST = "http://tempuri.org/UploadMessageByGroupIdList";
	public final String CHEERING_UPLOADMESSAGEBYGROUPIDLIST_METHOD = "UploadMessageByGroupIdList";
	
	public final String CHEERING_GETSTEPRANK = "http://tempuri.org/GetStepRank";
	public final String CHEERING_GETSTEPRANK_METHOD = "GetStepRank";
	public final String CHEERING_GETFRIENDPROFILELISTBYGROUPID = "http://tempuri.org/GetFriendProfileListByGroupId";
	public final String CHEERING_GETFRIENDPROFILELISTBYGROUPID_METHOD = "GetFriendProfileListByGroupId";
	// Step 8. SP----------------------------------------------------------------------------------
	public final String SP_URL = WSServerURL+"/"+WSServername+"/SP.asmx";
	/**
	 * Actions for SP.asmx. GRATIFICATION_SEND sits in this group without the SP_ prefix, and the
	 * class records no endpoint for it.
	 */
	public final String SP_GETSERVICEPROVIDERS = "http://tempuri.org/GetServiceProviders_v2";
	public final String SP_GETSERVICEPROVIDERS_METHOD = "GetServiceProviders_v2";
	public final String SP_ADDSPCUSTOMER = "http://tempuri.org/AddSPCustomer";
	public final String SP_ADDSPCUSTOMER_METHOD ="AddSPCustomer";
	public final String SP_REJECTSP = "http://tempuri.org/RejectSP";
	public final String SP_REJECTSP_METHOD = "RejectSP";
	public final String SP_GETWEEKCOMMENTS = "http://tempuri.org/GetWeekComments";
	public final String SP_GETWEEKCOMMENTS_METHOD = "GetWeekComments";
	public final String GRATIFICATION_SEND = "http://tempuri.org/SendGratification";
	public final String GRATIFICATION_SEND_METHOD = "SendGratification";
	
	/**
	 * A separate add pair, SP_ADDUSERKEYBYUSERA2, is declared at the end of the class. Both add
	 * operations exist side by side under the same prefix.
	 */
	public final String SP_ADDUSERKEYBYUSER = "http://tempuri.org/AddUserKeyByUser";
	public final String SP_ADDUSERKEYBYUSER_METHOD = "AddUserKeyByUser";
	public final String SP_DELETEUSERKEYBYUSER = "http://tempuri.org/DeleteUserKeyByUser";
	public final String SP_DELETEUSERKEYBYUSER_METHOD = "DeleteUserKeyByUser";
	
	// Step 9. Question----------------------------------------------------------------------------------
	public final String QUESTION_URL = WSServerURL+"/"+WSServername+"/NurseService.asmx";
	/**
	 * The only action pair declared for NurseService.asmx, reached through QUESTION_URL.
	 */
	public final String QUESTION_SEND = "http://tempuri.org/SendQuestion";
	public final String QUESTION_SEND_METHOD = "SendQuestion";
	
	// Step 10. Firebase_Token----------------------------------------------------------------------------------
	public final String TOKEN_URL = WSServerURL+"/"+WSServername+"/AndroidDeviceToken.asmx";
	public final String PN_TOKEN_URL = WSServerURL+"/"+WSServername+"/aNDROIDpndEVICEtOKEN.asmx";
	/**
	 * TOKEN_URL and PN_TOKEN_URL point to two different .asmx files. The UpdateToken and
	 * DeleteToken pairs are bound to neither, so the caller decides which endpoint receives them.
	 */
	public final String TOKEN_UPDATETOKEN = "http://tempuri.org/UpdateToken";
	public final String TOKEN_UPDATETOKEN_METHOD = "UpdateToken";
	public final String TOKEN_DELETE_TOKEN = "http://tempuri.org/DeleteToken";
	public final String TOKEN_DELETE_TOKEN_METHOD = "DeleteToken";
	
	// Step 11. MemberRegister----------------------------------------------------------------------------------
	public final String MR_URL = WSServerURL+"/"+WSServername+"/MemberRegister.asmx";
	/**
	 * Actions for MemberRegister.asmx, reached through MR_URL. Further pairs with the MR_ prefix,
	 * for measure times, appear near the end of the class.
	 */
	public final String MR_CHECKUSEREXIST = "http://tempuri.org/CheckUserExist";
	public final String MR_CHECKUSEREXIST_METHOD = "CheckUserExist";
	public final String MR_CREATENEWUSER = "http://tempuri.org/CreateNewUser";
	public final String MR_CREATENEWUSER_METHOD = "CreateNewUser";
	public final String MR_UPDATEUSER = "http://tempuri.org/UpdateUser";
	public final String MR_UPDATEUSER_METHOD = "UpdateUser";
	public final String MR_UPLOADPROFILEIMAGETOTEMP = "http://tempuri.org/UploadProfileImageToTemp";
	public final String MR_UPLOADPROFILEIMAGETOTEMP_METHOD = "UploadProfileImageToTemp";
	public final String MR_DELETETEMPPROFILEIMAGE = "http://tempuri.org/DeleteTempProfileImage";
	public final String MR_DELETETEMPPROFILEIMAGE_METHOD = "DeleteTempProfileImage";
	public final String MR_DELETEPROFILEIMAGE = "http://tempuri.org/DeleteProfileImage";
	public final String MR_DELETEPROFILEIMAGE_METHOD = "DeleteProfileImage";
	public final String MR_GETUSERINFO = "http://tempuri.org/GetUserInfo";
	public final String MR_GETUSERINFO_METHOD = "GetUserInfo";
	public final String MR_GETUSERINFOBY101GROUPMEMBER = "http://tempuri.org/GetUserInfoBy101GroupMember";
	public final String MR_GETUSERINFOBY101GROUPMEMBER_METHOD = "GetUserInfoBy101GroupMember";
	/**
	 * The constant names drop the V2 that both strings carry.
	 */
	public final String MR_SENDVERIFICATIONEMAIL = "http://tempuri.org/SendVerificationEmailV2";
	public final String MR_SENDVERIFICATIONEMAIL_METHOD = "SendVerificationEmailV2";
	
	// Step 12. Plan----------------------------------------------------------------------------------
	public final String PLAN_URL = WSServerURL+"/"+WSServername+"/Plan.asmx";
	/**
	 * Actions for Plan.asmx, reached through PLAN_URL.
	 */
	public final String PLAN_UPDATEMEMBERPLAN = "http://tempuri.org/UpdateMemberPlan";
	public final String PLAN_UPDATEMEMBERPLAN_METHOD = "UpdateMemberPlan";
	public final String PLAN_GETMEMBERPLAN = "http://tempuri.org/GetMemberPlan";
	public final String PLAN_GETMEMBERPLAN_METHOD = "GetMemberPlan";
	public final String PLAN_GETGENDER = "http://tempuri.org/GetGender";
	public final String PLAN_GETGENDER_METHOD = "GetGender";
	
	// Step 13. Blood Preasure----------------------------------------------------------------------------------
	public final String BP_URL = WSServerURL+"/"+WSServername+"/BloodPreasure.asmx";
	/**
	 * BP_ADDRECORD_V2 holds exactly the same strings as MEASUREMENT_ADDRECORD_V2. Only the
	 * endpoint the caller pairs them with decides which service handles the call.
	 */
	public final String BP_ADDRECORD_V2 = "http://tempuri.org/AddRecordV2";
	public final String BP_ADDRECORD_V2_METHOD = "AddRecordV2";
	/**
	 * UpdateRecord and DeleteRecord here are the same strings as the GLU_ pairs and the generic
	 * record pairs. A BP_ pair sent to GLU_URL would therefore reach the blood sugar operation
	 * with that name.
	 */
	public final String BP_UPDATERECORD = "http://tempuri.org/UpdateRecord";
	public final String BP_UPDATERECORD_METHOD = "UpdateRecord";
	public final String BP_DELETERECORD = "http://tempuri.org/DeleteRecord";
	public final String BP_DELETERECORD_METHOD = "DeleteRecord";
	
	// Step 14. Blood Surgar----------------------------------------------------------------------------------
	public final String GLU_URL = WSServerURL+"/"+WSServername+"/BloodSugar.asmx";
	/**
	 * Same strings as BP_ and MEASUREMENT_ record pairs; posting them to GLU_URL is what makes
	 * them blood sugar operations.
	 */
	public final String GLU_ADDRECORD = "http://tempuri.org/AddRecord";
	public final String GLU_ADDRECORD_METHOD = "AddRecord";
	public final String GLU_UPDATERECORD = "http://tempuri.org/UpdateRecord";
	public final String GLU_UPDATERECORD_METHOD = "UpdateRecord";
	public final String GLU_DELETERECORD = "http://tempuri.org/DeleteRecord";
	public final String GLU_DELETERECORD_METHOD = "DeleteRecord";
	
	// Step 15. History----------------------------------------------------------------------------------
	public final String HIS_URL = WSServerURL+"/"+WSServername+"/HistoryRecord.asmx";
	/**
	 * Actions for HistoryRecord.asmx. Weight reads come in plain, V3, V4, V5 and V6 forms,
	 * declared in different places in the class, and each is a distinct server operation.
	 */
	public final String HIS_GETBLOODRECORD_V2 = "http://tempuri.org/GetBloodRecordV2";
	public final String HIS_GETBLOODRECORD_V2_METHOD = "GetBloodRecordV2";
	public final String HIS_GETSUGARRECORD = "http://tempuri.org/GetSugarRecord";
	public final String HIS_GETSUGARRECORD_METHOD = "GetSugarRecord";
	public final String HIS_GETWEIGHTRECORD = "http://tempuri.org/GetWeightRecord";
	public final String HIS_GETWEIGHTRECORD_METHOD = "GetWeightRecord";
	public final String HIS_GETSPORTRECORD = "http://tempuri.org/GetSportRecord";
	public final String HIS_GETSPORTRECORD_METHOD = "GetSportRecord";
	public final String HIS_GETDIETRECORD = "http://tempuri.org/GetDietRecord";
	public final String HIS_GETDIETRECORD_METHOD = "GetDietRecord";
	/**
	 * The constant name drops the V2 carried by GetDietImageRecordV2. A V3 sport image pair is
	 * declared further down as HIS_GET_SPORT_IMAGE_RECORD_V3.
	 */
	public final String HIS_GETIMAGEDIETRECORD = "http://tempuri.org/GetDietImageRecordV2";
	public final String HIS_GETIMAGEDIETRECORD_METHOD = "GetDietImageRecordV2";
	
	public final String HIS_GETDIETRECORDCOUNT = "http://tempuri.org/GetDietRecordCount";
	public final String HIS_GETDIETRECORDCOUNT_METHOD = "GetDietRecordCount";
	public final String HIS_GETIMAGESPORTRECORD = "http://tempuri.org/GetSportImageRecordV2";
	public final String HIS_GETIMAGESPORTRECORD_METHOD = "GetSportImageRecordV2";
	
	public final String HIS_GETSPORTRECORDCOUNT = "http://tempuri.org/GetSportRecordCount";
	public final String HIS_GETSPORTRECORDCOUNT_METHOD = "GetSportRecordCount";
	public final String HIS_GETSPORTCONFIG = "http://tempuri.org/GetSportConfigRecord";
	public final String HIS_GETSPORTCONFIG_METHOD = "GetSportConfigRecord";
	/**
	 * These comment and calorie reads share the HIS_ prefix and sit beside HIS_URL. GetComments is
	 * plural in the operation name but singular in the constant name.
	 */
	public final String HIS_GETCALORIE = "http://tempuri.org/GetCalorie";
	public final String HIS_GETCALORIE_METHOD = "GetCalorie";
	public final String HIS_GETDIETCOMMENT = "http://tempuri.org/GetDietComment";
	public final String HIS_GETDIETCOMMENT_METHOD = "GetDietComment";
	public final String HIS_GETCOMMENT = "http://tempuri.org/GetComments";
	public final String HIS_GETCOMMENT_METHOD = "GetComments";
	public final String HIS_GETDIETCALORIEDETAIL = "http://tempuri.org/GetDietCalorieDetail";
	public final String HIS_GETDIETCALORIEDETAIL_METHOD = "GetDietCalorieDetail";
	
	/**
	 * The constant name leaves out the V2 that the operation name carries.
	 */
	public final String HIS_GET_NEW_USER_KEY_BY_USER = "http://tempuri.org/GetNewUserKeyByUserV2";
	public final String HIS_GET_NEW_USER_KEY_BY_USER_METHOD = "GetNewUserKeyByUserV2";
	
	// Step 16. Service Provider Permission----------------------------------------------------------------------------------
	public final String SPP_CHECKSPPERMISSION = "http://tempuri.org/checkSPPermission";
	/**
	 * No endpoint is declared for the service provider permission pairs. Both operation names
	 * begin with a lower-case letter, which must be kept exactly.
	 */
	public final String SPP_CHECKSPPERMISSION_METHOD = "checkSPPermission";
	public final String SPP_SETSPSERIALNUMBER = "http://tempuri.org/setSPSerialNumber";
	public final String SPP_SETSPSERIALNUMBER_METHOD = "setSPSerialNumber";
	
	
	/*
	 * Measurement
	 */
	public final String HIS_GETWEIGHTRECORD_V3 = "http://tempuri.org/GetWeightRecordV3";
	/**
	 * The V3 weight action is in HIS_GETWEIGHTRECORD_V3 but its method name is in
	 * HIS_GETWEIGHTRECORD_METHOD_V3, so the suffix moves between the two halves of one pair.
	 */
	public final String HIS_GETWEIGHTRECORD_METHOD_V3 = "GetWeightRecordV3";
	public final String HIS_GETWEIGHTRECORD_V5 = "http://tempuri.org/GetWeightRecordV5";
	public final String HIS_GETWEIGHTRECORD_METHOD_V5 = "GetWeightRecordV5";
	public final String MEASUREMENT_UPLOADMEASURE_V3 = "http://tempuri.org/UploadMeasureV3";
	public final String MEASUREMENT_UPLOADMEASURE_V3_METHOD = "UploadMeasureV3";
	public final String MEASUREMENT_ADDRECORD_V3 = "http://tempuri.org/AddRecordV3";
	public final String MEASUREMENT_ADDRECORD_V3_METHOD = "AddRecordV3";
	public final String MEASUREMENT_UPDATERECORD_V2 = "http://tempuri.org/UpdateRecordV2";
	public final String MEASUREMENT_UPDATERECORD_METHOD_V2 = "UpdateRecordV2";
	/**
	 * MEASUREMENT_ADDRECORD, MEASUREMENT_UPDATERECORD and the SPORT_, DIET_ and GLU_ record pairs
	 * all hold AddRecord or UpdateRecord. As strings they are interchangeable, so the endpoint the
	 * caller posts them to is the only thing that tells them apart.
	 */
	public final String MEASUREMENT_ADDRECORD = "http://tempuri.org/AddRecord";
	public final String MEASUREMENT_ADDRECORD_METHOD = "AddRecord";
	public final String MEASUREMENT_UPDATERECORD = "http://tempuri.org/UpdateRecord";
	public final String MEASUREMENT_UPDATERECORD_METHOD = "UpdateRecord";
	
	
	public final String SPORT_ADDRECORD = "http://tempuri.org/AddRecord";
	public final String SPORT_ADDRECORD_METHOD = "AddRecord";
	public final String SPORT_UPDATERECORD = "http://tempuri.org/UpdateRecord";
	public final String SPORT_UPDATERECORD_METHOD = "UpdateRecord";
	public final String DIET_ADDRECORD = "http://tempuri.org/AddRecord";
	public final String DIET_ADDRECORD_METHOD = "AddRecord";
	public final String DIET_UPDATERECORD = "http://tempuri.org/UpdateRecord";
	public final String DIET_UPDATERECORD_METHOD = "UpdateRecord";
	/**
	 * The constant name says ADDRECORD_JSON, but the operation is AddRingRecords. The class says
	 * nothing about the payload format.
	 */
	public final String SPORT_ADDRECORD_JSON = "http://tempuri.org/AddRingRecords";
	public final String SPORT_ADDRECORD_JSON_METHOD = "AddRingRecords";
	
	/**
	 * Built the same way as the other endpoints: WSServerURL, a slash, WSServername, then
	 * /Sleep.asmx.
	 */
	public final String SLEEP_URL = WSServerURL+"/"+WSServername+"/Sleep.asmx";
	public final String SLEEP_ADDRECORD_JSON_V2 = "http://tempuri.org/AddSleepRecordsV2";
	public final String SLEEP_ADDRECORD_JSON_METHOD_V2 = "AddSleepRecordsV2";
	public final String SLEEP_GET_SLEEP_RECORD_COUNT = "http://tempuri.org/GetSleepRecordCount";
	public final String SLEEP_GET_SLEEP_RECORD_COUNT_METHOD = "GetSleepRecordCount";
	/**
	 * The V2 suffix is in both strings, but it is placed before _METHOD in one constant name and
	 * after it in the other.
	 */
	public final String SLEEP_GET_SLEEP_RECORDS_V2 = "http://tempuri.org/GetSleepRecordsV2";
	public final String SLEEP_GET_SLEEP_RECORDS_METHOD_V2 = "GetSleepRecordsV2";
	
	/**
	 * No endpoint is declared beside this count pair, so the caller chooses where it is sent.
	 */
	public final String HIS_GET_RING_RECORD_COUNT = "http://tempuri.org/GetRingRecordCount";
	public final String HIS_GET_RING_RECORD_COUNT_METHOD = "GetRingRecordCount";
	
	public final String HIS_GET_SPORT_IMAGE_RECORD_V3 = "http://tempuri.org/GetSportImageRecordV3";
	public final String HIS_GET_SPORT_IMAGE_RECORD_V3_METHOD = "GetSportImageRecordV3";
	
	/**
	 * Holds the same strings as BP_ADDRECORD_V2.
	 */
	public final String MEASUREMENT_ADDRECORD_V2 = "http://tempuri.org/AddRecordV2";
	public final String MEASUREMENT_ADDRECORD_V2_METHOD = "AddRecordV2";
	
	//weight
	public final String HIS_GETWEIGHTRECORD_V4 = "http://tempuri.org/GetWeightRecordV4";
	/**
	 * The V4 weight read sits here, apart from V3, V5 and V6, which are declared elsewhere.
	 */
	public final String HIS_GETWEIGHTRECORD_METHOD_V4 = "GetWeightRecordV4";
	
	//登入
	public final String AUTHENTICATE_LOGIN_BY_CUSTOMER = "http://tempuri.org/LoginByCustomer";
	/**
	 * Customer-scoped login in the default namespace. The plain, V2 and V3 forms below are three
	 * separate operations.
	 */
	public final String AUTHENTICATE_LOGIN_BY_CUSTOMER_METHOD = "LoginByCustomer";
	
	public final String AUTHENTICATE_LOGIN_BY_CUSTOMER_V2 = "http://tempuri.org/LoginByCustomerV2";
	public final String AUTHENTICATE_LOGIN_BY_CUSTOMER_METHOD_V2 = "LoginByCustomerV2";
	
	public final String AUTHENTICATE_LOGIN_BY_CUSTOMER_V3 = "http://tempuri.org/LoginByCustomerV3";
	public final String AUTHENTICATE_LOGIN_BY_CUSTOMER_METHOD_V3 = "LoginByCustomerV3";
	
	//shop
	public final String SHOP_URL = WSServerURL+"/"+WSServername+"/Shop.asmx";
	/**
	 * GetShopUrl is sent to Shop.asmx on the main server, unlike the shop login below.
	 */
	public final String SHOP_GETSHOPURL = "http://tempuri.org/GetShopUrl";
	public final String SHOP_GETSHOPURL_METHOD = "GetShopUrl";
	/**
	 * Unlike every other URL in the class, this is a relative path with no server part. The caller
	 * must join it to a shop base address, which this class does not hold.
	 */
	public final String SHOP_LOGIN_URL = "ws/auth.asmx";
	/**
	 * The shop login uses its own namespace, and SHOP_LOGIN follows the same rule as the main
	 * actions: namespace plus method name. It shares the method name Login with
	 * AUTHENTICATE_LOGIN_METHOD, so only the namespace and endpoint keep the two apart.
	 */
	public final String SHOP_NAMESPACE = "http://www.shop.example/";
	public final String SHOP_LOGIN = "http://www.shop.example/Login";
	public final String SHOP_LOGIN_METHOD = "Login";
	
	//手環
	public final String HIS_GET_WRIST_BAND_INFO = "http://tempuri.org/GetWristbandInfoV2";
	/**
	 * The wristband read uses the HIS_ prefix, while add, update and delete use SP_.
	 */
	public final String HIS_GET_WRIST_BAND_INFO_METHOD = "GetWristbandInfoV2";
	
	/**
	 * Add and update are V2 operations, but the delete pair below has no version suffix.
	 */
	public final String SP_ADD_WRIST_BAND_INFO = "http://tempuri.org/AddWristbandInfoV2";
	public final String SP_ADD_WRIST_BAND_INFO_METHOD = "AddWristbandInfoV2";
	
	public final String SP_UPDATE_WRIST_BAND_INFO = "http://tempuri.org/UpdateWristbandInfoV2";
	public final String SP_UPDATE_WRIST_BAND_INFO_METHOD = "UpdateWristbandInfoV2";
	
	public final String SP_DELETE_WRIST_BAND_INFO = "http://tempuri.org/DeleteWristbandInfo";
	public final String SP_DELETE_WRIST_BAND_INFO_METHOD = "DeleteWristbandInfo";
	
	//心律
	public final String HEART_RATE_URL = WSServerURL+"/"+WSServername+"/HeartRate.asmx";
	/**
	 * The four heart rate pairs follow HEART_RATE_URL. The JSON in their constant names does not
	 * appear in the operation names.
	 */
	public final String HEART_RATE_ADD_RECORD_JSON = "http://tempuri.org/AddHeartRateRecord";
	public final String HEART_RATE_ADD_RECORD_JSON_METHOD = "AddHeartRateRecord";
	
	public final String HEART_RATE_UPDATE_RECORD_JSON = "http://tempuri.org/UpdateHeartRateRecord";
	public final String HEART_RATE_UPDATE_RECORD_JSON_METHOD = "UpdateHeartRateRecord";
	
	public final String HEART_RATE_RECORD_COUNT_JSON = "http://tempuri.org/HeartRateRecordCount";
	public final String HEART_RATE_RECORD_COUNT_JSON_METHOD = "HeartRateRecordCount";
	public final String HEART_RATE_DOWNLOAD_RECORD_JSON = "http://tempuri.org/DownloadHeartRateRecord";
	public final String HEART_RATE_DOWNLOAD_RECORD_JSON_METHOD = "DownloadHeartRateRecord";
	
	
	//獲得原始睡眠資料
	public final String SLEEP_GET_ORIGINAL_SLEEP_RECORDS = "http://tempuri.org/GetOriginalSleepRecords";
	/**
	 * These three raw sleep pairs have no version suffix, unlike SLEEP_ADDRECORD_JSON_V2 and
	 * SLEEP_GET_SLEEP_RECORDS_V2, and no endpoint is declared beside them.
	 */
	public final String SLEEP_GET_ORIGINAL_SLEEP_RECORDS_METHOD = "GetOriginalSleepRecords";
	
	public final String SLEEP_ADD_ORIGINAL_SLEEP_RECORDS = "http://tempuri.org/AddOriginalSleepRecords";
	public final String SLEEP_ADD_ORIGINAL_SLEEP_RECORDS_METHOD = "AddOriginalSleepRecords";
	
	public final String SLEEP_DELETE_ORIGINAL_SLEEP_RECORDS = "http://tempuri.org/DeleteOriginalSleepRecords";
	public final String SLEEP_DELETE_ORIGINAL_SLEEP_RECORDS_METHOD = "DeleteOriginalSleepRecords";
	
	//量測提醒
	public final String MR_GET_MEASURE_TIMES = "http://tempuri.org/GetMeasureTimesSET";
	/**
	 * The operation names end in an upper-case SET, and the add pair's operation begins with UP
	 * rather than Add. Copy the string values, not the constant names, when matching the server.
	 */
	public final String MR_GET_MEASURE_TIMES_METHOD = "GetMeasureTimesSET";
	
	public final String MR_ADD_MEASURE_TIMES = "http://tempuri.org/UPMeasureTimesSET"; 
	public final String MR_ADD_MEASURE_TIMES_METHOD = "UPMeasureTimesSET";
	
	/**
	 * This is the only password reset pair in the class, and its constant uses the AUTH_ prefix
	 * instead of AUTHENTICATE_.
	 */
	public final String AUTH_SEND_EMAIL_TO_RESET_PASSWORD_V2 = "http://tempuri.org/SendEmailToResetPasswordV2";
	public final String AUTH_SEND_EMAIL_TO_RESET_PASSWORD_V2_METHOD = "SendEmailToResetPasswordV2";
	
	/**
	 * With this pair, add record exists as plain, V2, V3 and V4, and update record as plain, V2
	 * and V3, each a separate operation.
	 */
	public final String MEASUREMENT_ADDRECORD_V4 = "http://tempuri.org/AddRecordV4";
	public final String MEASUREMENT_ADDRECORD_V4_METHOD = "AddRecordV4";
	
	public final String MEASUREMENT_UPDATERECORD_V3 = "http://tempuri.org/UpdateRecordV3";
	public final String MEASUREMENT_UPDATERECORD_METHOD_V3 = "UpdateRecordV3";
	
	/**
	 * MEASUREMENT_GETVERSION, MEASUREMENT_GETRECORDCOUNT and MEASUREMENT_GETSYNCRECORD name
	 * GetMRecordVersion, GetMRecordCountByVersion and SyncMRecord. The class fixes no order for
	 * calling them.
	 */
	public final String MEASUREMENT_GETVERSION = "http://tempuri.org/GetMRecordVersion";
	public final String MEASUREMENT_GETVERSION_METHOD = "GetMRecordVersion";
	
	public final String HIS_GETWEIGHTRECORD_V6 = "http://tempuri.org/GetWeightRecordV6";
	public final String HIS_GETWEIGHTRECORD_METHOD_V6 = "GetWeightRecordV6";
	
	
	public final String MEASUREMENT_GETRECORDCOUNT = "http://tempuri.org/GetMRecordCountByVersion";
	public final String MEASUREMENT_GETRECORDCOUNT_METHOD = "GetMRecordCountByVersion";
	
	/**
	 * The constant name says GET, but the operation is SyncMRecord.
	 */
	public final String MEASUREMENT_GETSYNCRECORD = "http://tempuri.org/SyncMRecord";
	public final String MEASUREMENT_GETSYNCRECORD_METHOD = "SyncMRecord";
	
	/**
	 * DeleteRecordV2 is a different operation from the plain DeleteRecord used by the BP_ and GLU_
	 * pairs.
	 */
	public final String MEASUREMENT_DELETERECORD_V2 = "http://tempuri.org/DeleteRecordV2";
	public final String MEASUREMENT_DELETERECORD_METHOD_V2 = "DeleteRecordV2";
	
	/**
	 * A separate operation from SP_ADDUSERKEYBYUSER that shares its prefix. A2 is part of the
	 * operation name itself.
	 */
	public final String SP_ADDUSERKEYBYUSERA2 = "http://tempuri.org/AddUserKeyByUserA2";
	public final String SP_ADDUSERKEYBYUSERA2_METHOD = "AddUserKeyByUserA2";
	
}
