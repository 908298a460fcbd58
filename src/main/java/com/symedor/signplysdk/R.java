package com.symedor.signplysdk;

public final class R {

    private R() {
    }

    public static final class attr {

        public static int sb_handlerColor = 2130903513;

        public static int sb_horizontal = 2130903514;

        public static int sb_indicatorColor = 2130903515;

        public static int sb_indicatorTextColor = 2130903516;

        private attr() {
        }
    }
    public static final class color {
        public static int signply_sdk_on_primary = 2131034209;
        public static int signply_sdk_primary = 2131034210;
        public static int signply_sdk_disabled = 2131034211;

        private color() {
        }
    }
    public static final class drawable {
        public static int baseline_aspect_ratio_24 = 2131165263;
        public static int baseline_keyboard_backspace_24 = 2131165266;
        public static int baseline_visibility_24 = 2131165268;
        public static int baseline_visibility_off_24 = 2131165269;
        public static int color_cursor = 2131165280;
        public static int default_scroll_handle_bottom = 2131165302;
        public static int default_scroll_handle_left = 2131165303;
        public static int default_scroll_handle_right = 2131165304;
        public static int default_scroll_handle_top = 2131165305;
        public static int ic_baseline_share_24 = 2131165311;
        public static int icon_close = 2131165327;
        public static int icon_widget_close = 2131165329;
        public static int icon_widget_ok = 2131165330;
        public static int icon_widget_resize = 2131165331;
        public static int rounded_button_background = 2131165349;
        public static int rounded_button_background_disabled = 2131165350;
        public static int rounded_button_background_small = 2131165351;
        public static int rounded_button_background_small_disabled = 2131165352;
        public static int shape_border = 2131165354;

        private drawable() {
        }
    }
    public static final class font {
        public static int exo2_italic = 2131230720;
        public static int exo2_light = 2131230721;
        public static int exo2_medium = 2131230722;
        public static int exo2_regular = 2131230723;
        public static int exo2_semibold = 2131230724;

        private font() {
        }
    }
    public static final class id {
        public static int action_accept = 2131296303;
        public static int action_cancel = 2131296311;
        public static int action_save = 2131296321;
        public static int action_share = 2131296322;
        public static int checkBoxShow = 2131296370;
        public static int cl_buttons_signature = 2131296374;
        public static int cl_title = 2131296375;
        public static int cl_view_signature = 2131296376;
        public static int close_require_signature_view = 2131296378;
        public static int created_signature_button_close = 2131296388;
        public static int created_signature_button_ok = 2131296389;
        public static int created_signature_button_resize = 2131296390;
        public static int created_signature_widget_layout = 2131296391;
        public static int created_signature_widget_view = 2131296392;
        public static int editText = 2131296423;
        public static int password_edit = 2131296500;
        public static int password_view = 2131296501;
        public static int pdfView = 2131296504;
        public static int progress_bar = 2131296509;
        public static int reject_document_button = 2131296515;
        public static int require_signature_button = 2131296517;
        public static int require_signature_button_ok = 2131296518;
        public static int require_signature_button_reset = 2131296519;
        public static int require_signature_progress_bar = 2131296520;
        public static int require_signature_view = 2131296521;
        public static int require_signature_view_frame_layout = 2131296522;
        public static int require_signature_view_layout = 2131296523;
        public static int text_progress_bar = 2131296595;
        public static int toolbar = 2131296601;
        public static int tv_title = 2131296607;
        public static int action_show_psc_participants = 2131296608;
        public static int documentset_name_til = 2131296609;
        public static int expiration_date_slider = 2131296610;
        public static int expiration_date_text = 2131296611;
        public static int fill_participant_data_button = 2131296612;
        public static int menu_show_participant_image_button = 2131296613;
        public static int participant_email_til = 2131296614;
        public static int participant_name_til = 2131296615;
        public static int participants_count_text = 2131296616;
        public static int psc_create_widget_signature_view_1 = 2131296617;
        public static int recycler_view_psc_participants = 2131296618;
        public static int remeber_date_container = 2131296619;
        public static int remember_date_slider = 2131296620;
        public static int remember_date_text = 2131296621;
        public static int remember_psc_checkbox = 2131296622;
        public static int text_participant_widget_psc = 2131296623;
        public static int text_participants_number = 2131296624;
        public static int tv_with_spinner_behavior = 2131296625;
        public static int create_psc_button = 2131296626;
        public static int send_psc_button = 2131296627;

        private id() {
        }
    }
    public static final class layout {
        public static int activity_signply_launcher = 2131492892;
        public static int alert_dialog_with_edittext = 2131492893;
        public static int dni_alert_password_entry = 2131492897;
        public static int require_signature_view_layout = 2131492906;
        public static int signature_widget = 2131492910;
        public static int signply_sdk_loading_dialog = 2131492911;
        public static int toolbar_manual_signature = 2131492913;
        public static int dialog_add_psc_participant = 2131492914;
        public static int dialog_create_psc_summary = 2131492915;
        public static int dialog_participants = 2131492916;
        public static int dropdown_item = 2131492917;
        public static int activity_signply_psc_launcher = 2131492918;

        private layout() {
        }
    }
    public static final class menu {
        public static int menu_item_save = 2131558400;
        public static int menu_launcher = 2131558401;
        public static int menu_add_psc_item = 2131558402;

        private menu() {
        }
    }
    public static final class raw {
        public static int nfc = 2131689477;

        private raw() {
        }
    }
    public static final class string {
        public static int ESS_error_ADencriptar = 2131755008;
        public static int ESS_error_ADencriptarStr = 2131755009;
        public static int ESS_error_FinishCriticalJob = 2131755010;
        public static int ESS_error_InitCriticalJob = 2131755011;
        public static int ESS_error_generateOTPF = 2131755012;
        public static int ESS_error_getEmptySigParams = 2131755013;
        public static int ESS_error_initialization = 2131755014;
        public static int ESS_error_initialization_ini = 2131755015;
        public static int ESS_error_license = 2131755016;
        public static int ESS_error_preValidationOTPF = 2131755017;
        public static int ESS_error_signature_configuration_parameters = 2131755018;
        public static int ESS_error_signed = 2131755019;
        public static int add_custom_text_message = 2131755052;
        public static int add_custom_text_title = 2131755053;
        public static int add_remember_psc = 2131755054;
        public static int app_name_eeslib = 2131755059;
        public static int confirm_documentset_creation = 2131755108;
        public static int contains_timestamp = 2131755112;
        public static int could_not_load_document = 2131755118;
        public static int could_not_validate_document = 2131755139;
        public static int delete_participant_message = 2131755151;
        public static int digital_signatures = 2131755153;
        public static int document = 2131755156;
        public static int document_has_count_signatures = 2131755159;
        public static int document_info = 2131755160;
        public static int document_no_digital_signatures = 2131755162;
        public static int document_reject_message = 2131755163;
        public static int documentset_name = 2131755165;
        public static int expiration_psc_date = 2131755178;
        public static int fill_with_my_data = 2131755186;
        public static int location_need_message = 2131755224;
        public static int modifications_on_document = 2131755286;
        public static int no_modifications_on_document = 2131755293;
        public static int pades_signature_level = 2131755303;
        public static int participant_email_error = 2131755304;
        public static int participant_email_error_repeated = 2131755305;
        public static int participant_name = 2131755306;
        public static int participant_name_error = 2131755307;
        public static int psc_add_participant = 2131755317;
        public static int psc_incorrect_params = 2131755318;
        public static int psc_required_action = 2131755319;
        public static int reject = 2131755328;
        public static int reject_restriction_message = 2131755329;
        public static int rememeber_psc_date = 2131755330;
        public static int sdk_document_is_encrypted = 2131755338;
        public static int sdk_insert_password = 2131755339;
        public static int sdk_share_document_error = 2131755340;
        public static int sdk_share_document_title = 2131755341;
        public static int share = 2131755354;
        public static int should_add_one_participant = 2131755359;
        public static int show_less = 2131755361;
        public static int show_more = 2131755362;
        public static int sign = 2131755363;
        public static int signature_is_invalid = 2131755373;
        public static int signature_is_valid = 2131755374;
        public static int signature_ltv_activated = 2131755376;
        public static int signature_manuscript = 2131755378;
        public static int signature_position = 2131755379;
        public static int signature_reason = 2131755381;
        public static int signing_certificate = 2131755385;
        public static int signply_sdk_accept = 2131755387;
        public static int signply_sdk_acceptance = 2131755388;
        public static int signply_sdk_add = 2131755389;
        public static int signply_sdk_app_name = 2131755390;
        public static int signply_sdk_cancel = 2131755391;
        public static int signply_sdk_close = 2131755392;
        public static int signply_sdk_delete = 2131755393;
        public static int signply_sdk_delete_participant = 2131755394;
        public static int signply_sdk_document_reject_title = 2131755395;
        public static int signply_sdk_documentset_details = 2131755396;
        public static int signply_sdk_email = 2131755397;
        public static int signply_sdk_location_need = 2131755398;
        public static int signply_sdk_notification = 2131755399;
        public static int signply_sdk_page_count = 2131755400;
        public static int signply_sdk_participants = 2131755401;
        public static int signply_sdk_participants_count = 2131755402;
        public static int signply_sdk_reject = 2131755403;
        public static int signply_sdk_save = 2131755404;
        public static int signply_sdk_searching_text = 2131755405;
        public static int signply_sdk_show_recipients = 2131755406;
        public static int signply_sdk_sign = 2131755407;
        public static int signply_sdk_sign_here = 2131755408;
        public static int signply_sdk_signing = 2131755409;
        public static int singply_sdk_oom_error = 2131755412;
        public static int text_not_found = 2131755422;
        public static int timestamp_signer_clock = 2131755424;
        public static int widget_box_position_incorrect = 2131755441;

        private string() {
        }
    }
    public static final class style {
        public static int Theme_SIGNplySDK = 2131820818;

        private style() {
        }
    }

    public static final class styleable {

        public static int[] ScrollBar = {2130903513, 2130903514, 2130903515, 2130903516};

        public static int ScrollBar_sb_handlerColor = 0;

        public static int ScrollBar_sb_horizontal = 1;

        public static int ScrollBar_sb_indicatorColor = 2;

        public static int ScrollBar_sb_indicatorTextColor = 3;

        private styleable() {
        }
    }
}
