/*
 * Shared constants: preference key strings used with PrefManager, integer request codes and server
 * status codes. Preferences are looked up by these string values, so changing a value leaves data
 * stored under the old string unreachable.
 */
package com.dalvitia.model;

public class ConstData {
	
	/**
	 * Keys for the user's own profile details.
	 */
	public static final String PREF_MOBILE = "mobile";
	public static final String PREF_COUNTRY_CODE = "country_code";
	public static final String PREF_USERNAME = "username";
	public static final String PREF_EMAIL = "email";
	public static final String PREF_GENDER = "gender";

	/**
	 * Keys for per-user options about locations, receipts, deletion and capture or download
	 * targets.
	 */
	public static final String PREF_LOCATION = "location";
	public static final String PREF_SEND_RECEIPT_FLAG = "send_read_receipt";
	public static final String PREF_SEND_DELETE_FLAG = "send_delete_after_view";
	public static final String PREF_CAPTURE_TO = "capture_to";
	public static final String PREF_DOWNLOAD_VIDEO = "download_video";

	/**
	 * One key per content category the user can switch on or off.
	 */
	public static final String PREF_SETTING_SPORTS = "setting_sports";
	public static final String PREF_SETTING_DANCE = "setting_dance";
	public static final String PREF_SETTING_MUSIC = "setting_music";
	public static final String PREF_SETTING_TALENT_SHOWCASE = "setting_talent_showcase";
	public static final String PREF_SETTING_EDUCATION = "setting_education";
	public static final String PREF_SETTING_HEALTH = "setting_health";
	public static final String PREF_SETTING_JOB_SEARCH = "setting_job_search";
	public static final String PREF_SETTING_SELLERS = "setting_sellers";
	public static final String PREF_SETTING_MATRIMONIAL = "setting_matrimonial";
	public static final String PREF_SETTING_LOOKING_FOR = "setting_looking_for_something";
	public static final String PREF_SETTING_OTHERS = "setting_others";
	
	/**
	 * Integer request codes; each value differs from the others, so code that compares against
	 * them can tell them apart. REQUEST_PREVIEW_VIDEO sits apart at 2000.
	 */
	public static final int REQUEST_CAMERA = 1001;
	public static final int REQUEST_PICK_SONG = 1002;
	public static final int REQUEST_PICK_PHONE = 1003;
	public static final int REQUEST_PICK_EMAIL = 1004;
	
	public static final int REQUEST_PREVIEW_VIDEO = 2000;
	
	/**
	 * From here the video-setting keys are grouped by card kind (default, order, patient, visiting
	 * card, surprise, alarm), matching the TYPE_ constants in VideoSettingInfo.
	 */
	public static final String PREF_VIDEO_SETTING_DEFAULT_QUALITY = "video_setting_default_quality";
	public static final String PREF_VIDEO_SETTING_DEFAULT_RESOLUTION = "video_setting_default_resolution";
	public static final String PREF_VIDEO_SETTING_DEFAULT_BACKCAMERA = "video_setting_default_backcamera";
	public static final String PREF_VIDEO_SETTING_DEFAULT_NAME = "video_setting_default_name";
	
	public static final String PREF_VIDEO_SETTING_ORDER_NAME = "video_setting_order_name";
	public static final String PREF_VIDEO_SETTING_ORDER_MOBILE = "video_setting_order_mobile";
	public static final String PREF_VIDEO_SETTING_ORDER_ADDRESS = "video_setting_order_address";
	
	public static final String PREF_VIDEO_SETTING_PATIENT_NAME = "video_setting_patient_name";
	public static final String PREF_VIDEO_SETTING_PATIENT_MEDICAL = "video_setting_patient_medical_history";
	
	/**
	 * Read in initialize and written in save of VideoSettingVisitingcardFragment; both sides refer
	 * to these constants, so they stay in step.
	 */
	public static final String PREF_VIDEO_SETTING_VISITINGCARD_COMPANY = "video_setting_visitingcard_company";
	public static final String PREF_VIDEO_SETTING_VISITINGCARD_NAME = "video_setting_visitingcard_name";
	public static final String PREF_VIDEO_SETTING_VISITINGCARD_DESIGNATION = "video_setting_visitingcard_designation";
	public static final String PREF_VIDEO_SETTING_VISITINGCARD_EMAIL = "video_setting_visitingcard_email";
	public static final String PREF_VIDEO_SETTING_VISITINGCARD_ADDRESS = "video_setting_visitingcard_address";
	public static final String PREF_VIDEO_SETTING_VISITINGCARD_PHONE = "video_setting_visitingcard_phone";
	public static final String PREF_VIDEO_SETTING_VISITINGCARD_MOBILE = "video_setting_visitingcard_mobile";
	public static final String PREF_VIDEO_SETTING_VISITINGCARD_WEBSITE = "video_setting_visitingcard_website";
	
	public static final String PREF_VIDEO_SETTING_SURPRISE_HINT = "video_setting_surprise_hint";
	public static final String PREF_VIDEO_SETTING_SURPRISE_FROM = "video_setting_surprise_from";
	public static final String PREF_VIDEO_SETTING_SURPRISE_WEEK_INDEX = "video_setting_surprise_week_index";
	public static final String PREF_VIDEO_SETTING_SURPRISE_TIME = "video_setting_surprise_time";

	public static final String PREF_VIDEO_SETTING_ALARM_TEXT = "video_setting_alarm_text";
	public static final String PREF_VIDEO_SETTING_ALARM_WEEKLY = "video_setting_alarm_weekly";
	public static final String PREF_VIDEO_SETTING_ALARM_WEEK_INDEX = "video_setting_alarm_week_index";
	public static final String PREF_VIDEO_SETTING_ALARM_TIME = "video_setting_alarm_time";

	// status code
	public static final int STATUS_SUCCESS = 200;
	/**
	 * The codes are not in numeric order: 300 to 302 are authentication and user-existence
	 * failures, 400 is bad parameters and 600 is an internal server error.
	 */
	public static final int STATUS_INVALID_PARAMETER_VALUES = 400;
	public static final int STATUS_AUTHENTICATION_FAIL = 300;
	public static final int STATUS_FAIL_USERNAME_ALREADY_EXIST = 301;
	public static final int STATUS_FAIL_USER_NOT_EXIST = 302;
	public static final int STATUS_INTERNAL_SERVER_ERROR = 600;
	
}
