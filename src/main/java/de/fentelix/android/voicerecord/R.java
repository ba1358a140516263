package de.fentelix.android.voicerecord;

public final class R {

	/**
	 * Attribute declarations.
	 */
	public static final class attr {
		public static final int adSize=0x7f010000;
		public static final int adSizes=0x7f010001;
		public static final int adUnitId=0x7f010002;

		public static final int circleCrop=0x7f010005;

		public static final int imageAspectRatio=0x7f010004;
		public static final int imageAspectRatioAdjust=0x7f010003;
		public static final int animation = 0x7f010010;
		public static final int backgroundColor = 0x7f01000a;
		public static final int bannerType = 0x7f01000e;
		public static final int buttonSize=0x7f010006;
		public static final int colorScheme=0x7f010007;
		public static final int deliverOnlyText = 0x7f01000f;
		public static final int isTestMode = 0x7f01000d;
		public static final int scopeUris=0x7f010008;
		public static final int secondsToRefresh = 0x7f010009;
		public static final int textColor = 0x7f01000c;
		public static final int textSize = 0x7f01000b;
	}

	public static final class color {
		public static final int common_google_signin_btn_text_dark=0x7f080008;
		public static final int common_google_signin_btn_text_dark_default=0x7f080000;
		public static final int common_google_signin_btn_text_dark_disabled=0x7f080001;
		public static final int common_google_signin_btn_text_dark_focused=0x7f080002;
		public static final int common_google_signin_btn_text_dark_pressed=0x7f080003;

		public static final int common_google_signin_btn_text_light=0x7f080009;
		public static final int common_google_signin_btn_text_light_default=0x7f080004;
		public static final int common_google_signin_btn_text_light_disabled=0x7f080005;
		public static final int common_google_signin_btn_text_light_focused=0x7f080006;
		public static final int common_google_signin_btn_text_light_pressed=0x7f080007;
		public static final int common_google_signin_btn_tint=0x7f08000a;

	}

	public static final class drawable {
		public static final int back=0x7f020000;
		public static final int btn_black=0x7f020001;
		public static final int btn_blue=0x7f020002;
		public static final int btn_green=0x7f020003;
		public static final int btn_purple=0x7f020004;
		public static final int btn_red=0x7f020005;
		public static final int btn_yellow=0x7f020006;

		public static final int common_full_open_on_phone=0x7f020007;
		public static final int common_google_signin_btn_icon_dark=0x7f020008;
		public static final int common_google_signin_btn_icon_dark_focused=0x7f020009;
		public static final int common_google_signin_btn_icon_dark_normal=0x7f02000a;
		public static final int common_google_signin_btn_icon_dark_normal_background=0x7f02000b;
		public static final int common_google_signin_btn_icon_disabled=0x7f02000c;
		public static final int common_google_signin_btn_icon_light=0x7f02000d;
		public static final int common_google_signin_btn_icon_light_focused=0x7f02000e;
		public static final int common_google_signin_btn_icon_light_normal=0x7f02000f;
		public static final int common_google_signin_btn_icon_light_normal_background=0x7f020010;
		public static final int common_google_signin_btn_text_dark=0x7f020011;
		public static final int common_google_signin_btn_text_dark_focused=0x7f020012;
		public static final int common_google_signin_btn_text_dark_normal=0x7f020013;
		public static final int common_google_signin_btn_text_dark_normal_background=0x7f020014;
		public static final int common_google_signin_btn_text_disabled=0x7f020015;
		public static final int common_google_signin_btn_text_light=0x7f020016;
		public static final int common_google_signin_btn_text_light_focused=0x7f020017;
		public static final int common_google_signin_btn_text_light_normal=0x7f020018;
		public static final int common_google_signin_btn_text_light_normal_background=0x7f020019;
		public static final int dialog_question=0x7f02001a;
		public static final int directory=0x7f02001b;
		public static final int file=0x7f02001c;
		public static final int googleg_disabled_color_18=0x7f02001d;
		public static final int googleg_standard_color_18=0x7f02001e;
		public static final int gradient=0x7f02001f;
		public static final int gradient_black=0x7f020020;
		public static final int ic_menu_info_details=0x7f020021;
		public static final int ic_menu_manage=0x7f020022;
		public static final int ic_menu_preferences=0x7f020023;
		public static final int ic_menu_share=0x7f020024;
		public static final int ic_pause=0x7f020025;
		public static final int ic_record=0x7f020026;
		public static final int ic_stop=0x7f020027;
		public static final int icon=0x7f020028;
		public static final int transparent=0x7f020029;
	}




	/**
	 * Id storage class.
	 */
	public static final class id {
		public static final int AmplitudeImage=0x7f0a0021;
		public static final int InfoImage=0x7f0a0020;
		public static final int LinearLayout01=0x7f0a0009;
		public static final int LinearLayout02=0x7f0a000c;
		public static final int LinearLayout03=0x7f0a000e;
		public static final int LinearLayout04=0x7f0a0012;
		public static final int LinearLayout05=0x7f0a0014;
		public static final int PauseButton=0x7f0a0023;
		public static final int PreferencesImage=0x7f0a001f;
		public static final int RecordButton=0x7f0a0022;
		public static final int StopButton=0x7f0a0024;
		public static final int TimeText=0x7f0a001e;
		public static final int adjust_height=0x7f0a0000;
		public static final int adjust_width=0x7f0a0001;
		public static final int admobad=0x7f0a0028;
		public static final int auto=0x7f0a0006;
		public static final int bottom_control_bar=0x7f0a001c;
		public static final int dark=0x7f0a0007;
		public static final int fileImageType=0x7f0a0010;
		public static final int fragment_files=0x7f0a0029;
		public static final int fragment_recorder=0x7f0a0027;
		public static final int icon_only=0x7f0a0003;
		public static final int info=0x7f0a0019;
		public static final int light=0x7f0a0008;
		public static final int list=0x7f0a001d;
		public static final int media_button=0x7f0a000f;
		public static final int media_seek=0x7f0a000b;
		public static final int media_time=0x7f0a000d;
		public static final int media_title=0x7f0a000a;
		public static final int none=0x7f0a0002;
		public static final int recorder_control_bar=0x7f0a0026;
		public static final int standard=0x7f0a0004;
		public static final int text=0x7f0a0025;
		public static final int textInfo=0x7f0a0013;
		public static final int textLoc=0x7f0a0015;
		public static final int textName=0x7f0a0011;
		public static final int textPicture=0x7f0a0016;
		public static final int top=0x7f0a0018;
		public static final int top_control_bar=0x7f0a001b;
		public static final int top_layout=0x7f0a001a;
		public static final int webview=0x7f0a0017;
		public static final int wide=0x7f0a0005;
	}

	public static final class layout {
		public static final int dialog_mediaplayer=0x7f030000;
		public static final int files_row=0x7f030001;
		public static final int fragment_about=0x7f030002;
		public static final int fragment_files=0x7f030003;
		public static final int fragment_recorder=0x7f030004;
		public static final int fragment_swipeytab=0x7f030005;
		public static final int main=0x7f030006;
	}

	public static final class raw {
		public static final int help=0x7f050000;
	}

	public static final class string {

		public static final int about_url=0x7f06001b;
		public static final int accept=0x7f060000;
		public static final int app_name=0x7f06001c;
		public static final int attach_picture=0x7f06001d;
		public static final int button_cancel=0x7f06001e;

		public static final int button_ok=0x7f06001f;
		public static final int common_google_play_services_enable_button=0x7f060001;
		public static final int common_google_play_services_enable_text=0x7f060002;
		public static final int common_google_play_services_enable_title=0x7f060003;
		public static final int common_google_play_services_install_button=0x7f060004;
		public static final int common_google_play_services_install_text=0x7f060005;
		public static final int common_google_play_services_install_title=0x7f060006;
		public static final int common_google_play_services_notification_ticker=0x7f060007;
		public static final int common_google_play_services_unknown_issue=0x7f060008;
		public static final int common_google_play_services_unsupported_text=0x7f060009;
		public static final int common_google_play_services_update_button=0x7f06000a;
		public static final int common_google_play_services_update_text=0x7f06000b;
		public static final int common_google_play_services_update_title=0x7f06000c;
		public static final int common_google_play_services_updating_text=0x7f06000d;
		public static final int common_google_play_services_wear_update_text=0x7f06000e;
		public static final int common_open_on_phone=0x7f06000f;
		public static final int common_signin_button_text=0x7f060010;
		public static final int common_signin_button_text_long=0x7f060011;
		public static final int convert_mp3=0x7f060020;
		public static final int convert_stt=0x7f060021;
		public static final int create_calendar_message=0x7f060012;
		public static final int create_calendar_title=0x7f060013;
		public static final int debug_menu_ad_information = 0x7f060014;
		public static final int debug_menu_creative_preview = 0x7f060015;
		public static final int debug_menu_title = 0x7f060016;
		public static final int debug_menu_troubleshooting = 0x7f060017;
		public static final int decline=0x7f060018;
		public static final int default_web_client_id=0x7f060043;

		public static final int delete=0x7f060022;
		public static final int delete_picture=0x7f060023;
		public static final int dialog_title_confirm=0x7f060024;
		public static final int dialog_title_error=0x7f060025;
		public static final int dialog_title_info=0x7f060026;
		public static final int dialog_title_stt_support=0x7f060027;

		public static final int download=0x7f060028;
		public static final int error_message_encoding=0x7f060029;
		public static final int error_message_generic=0x7f06002a;
		public static final int firebase_database_url=0x7f060044;
		public static final int gcm_defaultSenderId=0x7f060045;
		public static final int google_api_key=0x7f060046;
		public static final int google_app_id=0x7f060047;
		public static final int google_crash_reporting_api_key=0x7f060048;
		public static final int google_storage_bucket=0x7f060049;
		public static final int help_title=0x7f06002b;
		public static final int menu_files_title=0x7f06002c;
		public static final int menu_job_title=0x7f06002d;
		public static final int menu_preferences = 0x7f06002e;
		public static final int message_call_webservice = 0x7f06002f;
		public static final int message_delete_file = 0x7f060030;
		public static final int message_delete_picture = 0x7f060031;
		public static final int message_new_name=0x7f060032;
		public static final int message_rename_name_exists=0x7f060033;
		public static final int message_set_ringtone=0x7f060034;
		public static final int message_stt_no_text_found = 0x7f060035;
		public static final int message_stt_support = 0x7f060036;
		public static final int open=0x7f060037;
		public static final int please_wait=0x7f060038;

		public static final int preference_check_interval_never=0x7f060039;
		public static final int preference_current_setting=0x7f06003a;
		public static final int recordings=0x7f06003b;
		public static final int refresh=0x7f06003c;
		public static final int rename=0x7f06003d;
		public static final int service_notification_new_files=0x7f06003e;
		public static final int set_ringtone=0x7f06003f;
		public static final int share=0x7f060040;
		public static final int show_location=0x7f060041;
		public static final int show_picture=0x7f060042;
		public static final int store_picture_message=0x7f060019;
		public static final int store_picture_title=0x7f06001a;
	}


	public static final class style {
		public static final int Theme=0x7f070000;
		public static final int ThemeNoTitle=0x7f070001;
		public static final int ThemeShareDialog=0x7f070002;
		public static final int TitleText=0x7f070003;
		public static final int ButtonText=0x7f070004;
		public static final int ButtonTextBig=0x7f070005;
		public static final int Theme_IAPTheme=0x7f070006;
	}

	public static final class xml {
		public static final int preferences=0x7f040000;
	}

	public static final class integer{
		public static final int google_play_services_version=0x7f090000;

	}

	public static final class styleable
	{
		/**
		 * Attributes that can be used with a AdsAttrs.
		 * <p>Includes the following attributes:</p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #AdsAttrs_adSize de.fentelix.android.voicerecord:adSize}</code></td><td></td></tr>
		 * <tr><td><code>{@link #AdsAttrs_adSizes de.fentelix.android.voicerecord:adSizes}</code></td><td></td></tr>
		 * <tr><td><code>{@link #AdsAttrs_adUnitId de.fentelix.android.voicerecord:adUnitId}</code></td><td></td></tr>
		 * </table>
		 * @see #AdsAttrs_adSize
		 * @see #AdsAttrs_adSizes
		 * @see #AdsAttrs_adUnitId
		 */
		public static final int[] AdsAttrs = {
			0x7f010000, 0x7f010001, 0x7f010002
		};
		/**
		 * <p>This symbol is the offset where the {@link de.fentelix.android.voicerecord.R.attr#adSize}
		 * attribute's value can be found in the {@link #AdsAttrs} array.
		 *
		 * @attr de.fentelix.android.voicerecord:adSize
		 */
		public static final int AdsAttrs_adSize = 0;
		/**
		 * <p>This symbol is the offset where the {@link de.fentelix.android.voicerecord.R.attr#adSizes}
		 * attribute's value can be found in the {@link #AdsAttrs} array.
		 *
		 * @attr de.fentelix.android.voicerecord:adSizes
		 */
		public static final int AdsAttrs_adSizes = 1;
		/**
		 * <p>This symbol is the offset where the {@link de.fentelix.android.voicerecord.R.attr#adUnitId}
		 * attribute's value can be found in the {@link #AdsAttrs} array.
		 *
		 * @attr de.fentelix.android.voicerecord:adUnitId
		 */
		public static final int AdsAttrs_adUnitId = 2;

		public static final int[] SignInButton = {
			0x7f010006, 0x7f010007, 0x7f010008
		};
		/**
		 * <p>This symbol is the offset where the {@link de.fentelix.android.voicerecord.R.attr#buttonSize}
		 * attribute's value can be found in the {@link #SignInButton} array.
		 *
		 * @attr de.fentelix.android.voicerecord:buttonSize
		 */
		public static final int SignInButton_buttonSize = 0;
		/**
		 * <p>This symbol is the offset where the {@link de.fentelix.android.voicerecord.R.attr#colorScheme}
		 * attribute's value can be found in the {@link #SignInButton} array.
		 *
		 * @attr de.fentelix.android.voicerecord:colorScheme
		 */
		public static final int SignInButton_colorScheme = 1;
		/**
		 * <p>This symbol is the offset where the {@link de.fentelix.android.voicerecord.R.attr#scopeUris}
		 * attribute's value can be found in the {@link #SignInButton} array.
		 *
		 * @attr de.fentelix.android.voicerecord:scopeUris
		 */
		public static final int SignInButton_scopeUris = 2;

		public static final int LoadingImageView[] = new int[] {
			0x7f010003, 0x7f010004, 0x7f010005
		};
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_circleCrop = 2;

		public static final int de_madvertise_android_sdk_MadView[] = new int[] {
			0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
			0x7f01000f, 0x7f010010
		};
		public static final int de_madvertise_android_sdk_MadView_textSize = 2;
		public static final int de_madvertise_android_sdk_MadView_secondsToRefresh = 0;
		public static final int de_madvertise_android_sdk_MadView_backgroundColor = 1;
		public static final int de_madvertise_android_sdk_MadView_textColor = 3;
		public static final int de_madvertise_android_sdk_MadView_animation = 7;
		public static final int de_madvertise_android_sdk_MadView_isTestMode = 4;
		public static final int de_madvertise_android_sdk_MadView_bannerType = 5;
		public static final int de_madvertise_android_sdk_MadView_deliverOnlyText = 6;

	}
}
