package ma.inar.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int inar_majorelle = 2131099759;

    public static int inar_paper = 2131099760;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 2131230890;

    public static int ic_launcher_foreground = 2131230891;

    public static int ic_launcher_monochrome = 2131230892;

    public static int ic_notification = 2131230904;
  }

  public static final class font {
    private font() {}

    public static int ibm_plex_sans_arabic_medium = 2131296256;

    public static int ibm_plex_sans_arabic_regular = 2131296257;

    public static int ibm_plex_sans_arabic_semibold = 2131296258;

    public static int ibm_plex_sans_bold = 2131296259;

    public static int ibm_plex_sans_medium = 2131296260;

    public static int ibm_plex_sans_regular = 2131296261;

    public static int ibm_plex_sans_semibold = 2131296262;

    public static int noto_sans_tifinagh = 2131296263;

    public static int noto_sans_tifinagh_regular = 2131296264;

    public static int readex_pro_bold = 2131296265;

    public static int readex_pro_regular = 2131296266;

    public static int readex_pro_semibold = 2131296267;
  }

  public static final class id {
    private id() {}

    public static int banner_body = 2131361876;

    public static int banner_root = 2131361877;

    public static int banner_title = 2131361878;
  }

  public static final class layout {
    private layout() {}

    public static int notification_banner = 2131558503;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131689472;

    public static int ic_launcher_round = 2131689473;
  }

  public static final class plurals {
    private plurals() {}

    public static int bubble_page_count = 2131755008;

    public static int map_local_count = 2131755009;

    public static int map_zone_count = 2131755010;
  }

  public static final class raw {
    private raw() {}

    public static int alarm = 2131820544;

    public static int beep_advisory = 2131820545;

    public static int beep_info = 2131820546;

    public static int warning_tone = 2131820548;
  }

  public static final class string {
    private string() {}

    public static int about_country = 2131886108;

    public static int about_description = 2131886109;

    public static int about_feature_geo = 2131886110;

    public static int about_feature_geo_desc = 2131886111;

    public static int about_feature_multichannel = 2131886112;

    public static int about_feature_multichannel_desc = 2131886113;

    public static int about_feature_multilingual = 2131886114;

    public static int about_feature_multilingual_desc = 2131886115;

    public static int about_feature_no_auth = 2131886116;

    public static int about_feature_no_auth_desc = 2131886117;

    public static int about_feature_offline = 2131886118;

    public static int about_feature_offline_desc = 2131886119;

    public static int about_feature_realtime = 2131886120;

    public static int about_feature_realtime_desc = 2131886121;

    public static int about_subtitle = 2131886123;

    public static int about_title = 2131886124;

    public static int about_version = 2131886125;

    public static int account = 2131886126;

    public static int account_deleted = 2131886127;

    public static int action_retry = 2131886128;

    public static int active_alerts_section = 2131886129;

    public static int add_bookmark = 2131886130;

    public static int add_contact = 2131887056;

    public static int add_member = 2131886131;

    public static int add_photo = 2131886132;

    public static int adjust_location = 2131886133;

    public static int alert_feed_subtitle = 2131886134;

    public static int alert_from_elsewhere = 2131886135;

    public static int alert_from_followed_region = 2131886136;

    public static int alert_history = 2131886137;

    public static int alert_notification_fallback_title = 2131886138;

    public static int allow_location = 2131886139;

    public static int app_name = 2131886141;

    public static int auth_2fa_code_sent_email = 2131886143;

    public static int auth_2fa_code_sent_sms = 2131886144;

    public static int auth_2fa_email_not_verified = 2131886145;

    public static int auth_2fa_method_email = 2131886146;

    public static int auth_2fa_method_not_allowed = 2131886147;

    public static int auth_2fa_method_sms = 2131886148;

    public static int auth_2fa_method_totp = 2131886149;

    public static int auth_2fa_method_updated = 2131886150;

    public static int auth_2fa_now_enabled = 2131886151;

    public static int auth_2fa_phone_not_verified = 2131886152;

    public static int auth_2fa_send_code_email = 2131886153;

    public static int auth_2fa_send_code_sms = 2131886154;

    public static int auth_2fa_send_limit = 2131886155;

    public static int auth_2fa_session_expired = 2131886156;

    public static int auth_2fa_status_off = 2131886157;

    public static int auth_2fa_status_on = 2131886158;

    public static int auth_2fa_subtitle = 2131886159;

    public static int auth_2fa_title = 2131886160;

    public static int auth_account_disabled = 2131886161;

    public static int auth_add_phone = 2131886162;

    public static int auth_all_sessions_revoked = 2131886163;

    public static int auth_already_have_account = 2131886164;

    public static int auth_already_verified = 2131886165;

    public static int auth_back_to_login = 2131886166;

    public static int auth_back_to_qr = 2131886167;

    public static int auth_backup_code_tab = 2131886168;

    public static int auth_backup_code_title = 2131886169;

    public static int auth_backup_codes_leave_warning = 2131886170;

    public static int auth_backup_codes_low = 2131886171;

    public static int auth_backup_codes_regenerated = 2131886172;

    public static int auth_backup_codes_remaining = 2131886173;

    public static int auth_backup_codes_save_warning = 2131886174;

    public static int auth_backup_codes_title = 2131886175;

    public static int auth_backup_codes_unknown = 2131886176;

    public static int auth_biometric_enable_confirm = 2131886177;

    public static int auth_biometric_enable_decline = 2131886178;

    public static int auth_biometric_enable_message = 2131886179;

    public static int auth_biometric_enable_title = 2131886180;

    public static int auth_cancel = 2131886181;

    public static int auth_change_2fa_method = 2131886182;

    public static int auth_change_number = 2131886183;

    public static int auth_change_password = 2131886184;

    public static int auth_check_length = 2131886185;

    public static int auth_check_met = 2131886186;

    public static int auth_check_number = 2131886187;

    public static int auth_check_special = 2131886188;

    public static int auth_check_unmet = 2131886189;

    public static int auth_check_uppercase = 2131886190;

    public static int auth_code_already_used = 2131886191;

    public static int auth_code_expired = 2131886192;

    public static int auth_code_field_label = 2131886193;

    public static int auth_confirm = 2131886194;

    public static int auth_confirm_password = 2131886195;

    public static int auth_continue = 2131886196;

    public static int auth_continue_with = 2131886197;

    public static int auth_copied = 2131886198;

    public static int auth_copy_codes = 2131886199;

    public static int auth_copy_secret = 2131886200;

    public static int auth_create_account = 2131886201;

    public static int auth_creating_account = 2131886202;

    public static int auth_current_password = 2131886203;

    public static int auth_current_password_incorrect = 2131886204;

    public static int auth_digit_of = 2131886205;

    public static int auth_disconnect = 2131886206;

    public static int auth_disconnect_body = 2131886207;

    public static int auth_disconnect_title = 2131886208;

    public static int auth_done = 2131886209;

    public static int auth_download_codes = 2131886210;

    public static int auth_email = 2131886211;

    public static int auth_email_already_verified = 2131886212;

    public static int auth_email_exists = 2131886213;

    public static int auth_enable_2fa = 2131886214;

    public static int auth_enter_backup_code = 2131886215;

    public static int auth_enter_code = 2131886216;

    public static int auth_error_generic = 2131886217;

    public static int auth_forgot_password = 2131886218;

    public static int auth_forgot_password_desc = 2131886219;

    public static int auth_forgot_password_title = 2131886220;

    public static int auth_go_to_login = 2131886221;

    public static int auth_having_trouble = 2131886222;

    public static int auth_hide_password = 2131886223;

    public static int auth_i_saved_codes = 2131886224;

    public static int auth_invalid_backup_code = 2131886225;

    public static int auth_invalid_code = 2131886226;

    public static int auth_invalid_credentials = 2131886227;

    public static int auth_invalid_email = 2131886228;

    public static int auth_last_active = 2131886229;

    public static int auth_last_method = 2131886230;

    public static int auth_leave_anyway = 2131886231;

    public static int auth_link_continue_without = 2131886232;

    public static int auth_link_expired = 2131886233;

    public static int auth_link_invalid = 2131886234;

    public static int auth_link_pending = 2131886235;

    public static int auth_linked_on = 2131886236;

    public static int auth_locked = 2131886237;

    public static int auth_locked_until = 2131886238;

    public static int auth_manual_entry = 2131886239;

    public static int auth_method_disabled = 2131886240;

    public static int auth_method_email_password = 2131886241;

    public static int auth_method_phone = 2131886242;

    public static int auth_network_error = 2131886243;

    public static int auth_new_password = 2131886244;

    public static int auth_no_account = 2131886245;

    public static int auth_no_browser = 2131886246;

    public static int auth_no_sessions = 2131886247;

    public static int auth_no_verified_phone = 2131886248;

    public static int auth_not_found = 2131886249;

    public static int auth_notice_account_linked = 2131886250;

    public static int auth_notice_backup_code_used = 2131886251;

    public static int auth_notice_email_verified = 2131886252;

    public static int auth_notice_link_expired = 2131886253;

    public static int auth_notice_link_failed = 2131886254;

    public static int auth_notice_link_not_valid = 2131886255;

    public static int auth_notice_password_reset = 2131886256;

    public static int auth_notice_recovery_reenroll = 2131886257;

    public static int auth_oauth_cancelled = 2131886258;

    public static int auth_oauth_failed = 2131886259;

    public static int auth_oauth_signing_in = 2131886260;

    public static int auth_oauth_slow = 2131887057;

    public static int auth_oauth_unavailable = 2131886261;

    public static int auth_only_method = 2131886262;

    public static int auth_or = 2131886263;

    public static int auth_otp_sent_to = 2131886264;

    public static int auth_password = 2131886265;

    public static int auth_password_breached = 2131886266;

    public static int auth_password_changed = 2131886267;

    public static int auth_password_changed_sessions = 2131886268;

    public static int auth_password_policy = 2131886269;

    public static int auth_password_reused = 2131886270;

    public static int auth_passwords_mismatch = 2131886271;

    public static int auth_phone_already_attached = 2131886272;

    public static int auth_phone_attach_title = 2131886273;

    public static int auth_phone_attach_welcome = 2131886274;

    public static int auth_phone_attached = 2131886275;

    public static int auth_phone_in_use = 2131886276;

    public static int auth_phone_merge_not_allowed = 2131886277;

    public static int auth_phone_removed = 2131886278;

    public static int auth_phone_used_for_2fa = 2131886279;

    public static int auth_preferred_2fa_method = 2131886280;

    public static int auth_proof_body_code = 2131886281;

    public static int auth_proof_body_password = 2131886282;

    public static int auth_proof_code_label = 2131886283;

    public static int auth_proof_no_code_help = 2131886284;

    public static int auth_proof_required = 2131886285;

    public static int auth_proof_title = 2131886286;

    public static int auth_proof_use_code = 2131886287;

    public static int auth_proof_use_password = 2131886288;

    public static int auth_provider_apple = 2131886289;

    public static int auth_provider_disconnected = 2131886290;

    public static int auth_provider_other = 2131886291;

    public static int auth_provider_unavailable = 2131886292;

    public static int auth_qr_code_description = 2131886293;

    public static int auth_qr_unavailable = 2131886294;

    public static int auth_rate_limited = 2131886295;

    public static int auth_reauth_required = 2131886296;

    public static int auth_recovery_options = 2131886297;

    public static int auth_recovery_sms_desc = 2131886298;

    public static int auth_recovery_sms_sent = 2131886299;

    public static int auth_regenerate = 2131886300;

    public static int auth_regenerate_backup_codes = 2131886301;

    public static int auth_regenerate_warning = 2131886302;

    public static int auth_register_title = 2131886303;

    public static int auth_remove = 2131886304;

    public static int auth_remove_phone_body = 2131886305;

    public static int auth_remove_phone_title = 2131886306;

    public static int auth_replace_authenticator = 2131886307;

    public static int auth_request_new_link = 2131886308;

    public static int auth_resend_in = 2131886309;

    public static int auth_resend_verification = 2131886310;

    public static int auth_reset_link_sent = 2131886311;

    public static int auth_reset_password = 2131886312;

    public static int auth_reset_password_title = 2131886313;

    public static int auth_retry = 2131886314;

    public static int auth_revoke = 2131886315;

    public static int auth_revoke_all_sessions = 2131886316;

    public static int auth_revoke_others_body = 2131886317;

    public static int auth_revoke_session_of = 2131886318;

    public static int auth_save = 2131886319;

    public static int auth_scan_qr = 2131886320;

    public static int auth_secret_key = 2131886321;

    public static int auth_security = 2131886322;

    public static int auth_send_code = 2131886323;

    public static int auth_send_limit = 2131886324;

    public static int auth_send_recovery_sms = 2131886325;

    public static int auth_send_reset_link = 2131886326;

    public static int auth_session_revoked = 2131886327;

    public static int auth_sessions = 2131886328;

    public static int auth_sessions_revoked_partial = 2131886329;

    public static int auth_show_password = 2131886330;

    public static int auth_sign_in_methods = 2131886331;

    public static int auth_sign_in_with_facebook = 2131886332;

    public static int auth_sign_in_with_google = 2131886333;

    public static int auth_sign_in_with_x = 2131886334;

    public static int auth_signed_out_reason = 2131886335;

    public static int auth_skip_for_now = 2131886336;

    public static int auth_sms_recovery_tab = 2131886337;

    public static int auth_sms_unavailable = 2131886338;

    public static int auth_start_over = 2131886339;

    public static int auth_step_format = 2131886340;

    public static int auth_strength_fair = 2131886341;

    public static int auth_strength_good = 2131886342;

    public static int auth_strength_strong = 2131886343;

    public static int auth_strength_too_short = 2131886344;

    public static int auth_strength_weak = 2131886345;

    public static int auth_tab_email = 2131886346;

    public static int auth_tab_phone = 2131886347;

    public static int auth_this_device = 2131886348;

    public static int auth_too_many_attempts = 2131886349;

    public static int auth_totp_intro_body = 2131886350;

    public static int auth_totp_intro_title = 2131886351;

    public static int auth_totp_not_enrolled = 2131886352;

    public static int auth_totp_replaces_existing = 2131886353;

    public static int auth_totp_setup = 2131886354;

    public static int auth_totp_setup_expired = 2131886355;

    public static int auth_two_factor = 2131886356;

    public static int auth_unknown_device = 2131886357;

    public static int auth_use_backup_code = 2131886358;

    public static int auth_verification_expired = 2131886359;

    public static int auth_verification_resend_prompt = 2131886360;

    public static int auth_verification_resent = 2131886361;

    public static int auth_verify_code = 2131886362;

    public static int auth_verify_email = 2131886363;

    public static int auth_verify_email_instructions = 2131886364;

    public static int auth_verify_email_pending = 2131886365;

    public static int auth_verify_email_sent = 2131886366;

    public static int auth_verify_email_title = 2131886367;

    public static int auth_verify_password_prompt = 2131886368;

    public static int auth_verify_password_wrong = 2131886369;

    public static int auth_verifying_email = 2131886370;

    public static int band_buffer = 2131886371;

    public static int band_inland = 2131886372;

    public static int band_inland_seaward = 2131886373;

    public static int bookmark_deleted = 2131886379;

    public static int bookmark_latitude = 2131887058;

    public static int bookmark_longitude = 2131887059;

    public static int bookmark_name = 2131886380;

    public static int bookmark_note = 2131886381;

    public static int bookmark_saved = 2131886382;

    public static int bookmarks = 2131886383;

    public static int bubble_description = 2131886390;

    public static int bubble_enable = 2131886391;

    public static int bubble_menu_close = 2131886392;

    public static int bubble_menu_close_hint = 2131886393;

    public static int bubble_menu_hide = 2131886394;

    public static int bubble_menu_hide_hint = 2131886395;

    public static int bubble_notification_text = 2131886396;

    public static int bubble_notification_title = 2131886397;

    public static int bubble_page_close = 2131886398;

    public static int bubble_page_open = 2131886399;

    public static int bubble_page_title = 2131886400;

    public static int bubble_stop = 2131886401;

    public static int cancel_invitation = 2131886419;

    public static int category = 2131886420;

    public static int category_fire = 2131886421;

    public static int category_hydrological = 2131886422;

    public static int category_industrial_hazmat = 2131886423;

    public static int category_infrastructure = 2131886424;

    public static int category_meteorological = 2131886425;

    public static int category_public_health = 2131886426;

    public static int category_public_safety = 2131886427;

    public static int category_seismic = 2131886428;

    public static int category_short_consular = 2131886429;

    public static int category_short_fire = 2131886430;

    public static int category_short_heatwave = 2131886431;

    public static int category_short_hydrological = 2131886432;

    public static int category_short_industrial_hazmat = 2131886433;

    public static int category_short_infrastructure = 2131886434;

    public static int category_short_maritime = 2131886435;

    public static int category_short_meteorological = 2131886436;

    public static int category_short_missing_person = 2131886437;

    public static int category_short_public_health = 2131886438;

    public static int category_short_public_safety = 2131886439;

    public static int category_short_public_works = 2131886440;

    public static int category_short_sandstorm = 2131886441;

    public static int category_short_seismic = 2131886442;

    public static int category_short_transport = 2131886443;

    public static int category_short_tsunami = 2131886444;

    public static int category_short_wanted_person = 2131886445;

    public static int choose_gallery = 2131886449;

    public static int choose_regions_manually = 2131886450;

    public static int clear_map_cache = 2131886451;

    public static int confirm_delete_account = 2131886474;

    public static int contact_name_optional = 2131886476;

    public static int contacts_save = 2131886477;

    public static int contacts_saved = 2131886478;

    public static int days_ago = 2131886481;

    public static int delete_account = 2131886485;

    public static int delete_bookmark = 2131886486;

    public static int description = 2131886487;

    public static int detail_acknowledge = 2131886488;

    public static int detail_acknowledged = 2131886489;

    public static int detail_affected_area = 2131886490;

    public static int detail_alert_not_found = 2131886491;

    public static int detail_back = 2131886492;

    public static int detail_description = 2131886493;

    public static int detail_expires_at = 2131886494;

    public static int detail_grade_header = 2131886495;

    public static int detail_grade_number = 2131886496;

    public static int detail_higher_grade_header = 2131886497;

    public static int detail_issued_at = 2131886498;

    public static int detail_photos = 2131886499;

    public static int detail_share_via = 2131886500;

    public static int detail_source = 2131886501;

    public static int detail_status_issued = 2131886502;

    public static int detail_status_resolved = 2131886503;

    public static int detail_status_updated = 2131886504;

    public static int detail_what_to_do = 2131886505;

    public static int edit_bookmark = 2131886507;

    public static int emergency_contacts = 2131886508;

    public static int enter_otp = 2131886509;

    public static int family = 2131886520;

    public static int family_error_duplicate = 2131886521;

    public static int family_error_group_full = 2131886522;

    public static int family_error_invalid_name = 2131886523;

    public static int family_error_invalid_phone = 2131886524;

    public static int family_error_not_found = 2131886525;

    public static int family_error_self_invite = 2131886526;

    public static int family_error_too_many_contacts = 2131886527;

    public static int family_invitations_pending = 2131886528;

    public static int family_members = 2131886529;

    public static int family_members_section = 2131886530;

    public static int family_status_in_zone = 2131886531;

    public static int family_status_not_reported = 2131886532;

    public static int feed_empty_advisories = 2131886534;

    public static int feed_empty_alerts = 2131886535;

    public static int feed_empty_information = 2131886536;

    public static int feed_filter_all_regions = 2131886537;

    public static int feed_subtitle = 2131886538;

    public static int feed_title = 2131886539;

    public static int history_empty = 2131886568;

    public static int home_no_zone_body = 2131886569;

    public static int home_no_zone_title = 2131886570;

    public static int home_section_advisories = 2131886571;

    public static int home_section_alerts = 2131886572;

    public static int home_section_information = 2131886573;

    public static int home_section_services = 2131886574;

    public static int home_see_all = 2131886575;

    public static int home_state_offline = 2131886576;

    public static int home_state_periodic = 2131886577;

    public static int home_status_advisory = 2131886578;

    public static int home_status_advisory_detail = 2131886579;

    public static int home_status_alert_detail = 2131886580;

    public static int home_status_clear = 2131886581;

    public static int home_status_clear_detail = 2131886582;

    public static int home_status_critical = 2131886583;

    public static int home_status_emergency = 2131886584;

    public static int home_status_information = 2131886585;

    public static int home_status_information_detail = 2131886586;

    public static int home_status_warning = 2131886587;

    public static int home_zone_none = 2131886588;

    public static int home_zone_position = 2131886589;

    public static int hours_ago = 2131886590;

    public static int im_safe = 2131886592;

    public static int invalid_phone = 2131886595;

    public static int invitation_accept = 2131886596;

    public static int invitation_accepted = 2131886597;

    public static int invitation_cancelled = 2131886598;

    public static int invitation_enter = 2131886599;

    public static int invitation_enter_hint = 2131886600;

    public static int invitation_enter_invalid = 2131886601;

    public static int invitation_explain = 2131886602;

    public static int invitation_later = 2131886603;

    public static int invitation_not_valid_detail = 2131886604;

    public static int invitation_open = 2131886605;

    public static int invitation_sign_in = 2131886606;

    public static int invitation_sign_in_needed = 2131886607;

    public static int invitation_title = 2131886608;

    public static int invitation_view_family = 2131886609;

    public static int invite = 2131886610;

    public static int just_now = 2131886612;

    public static int kind_advisories = 2131886613;

    public static int kind_alerts = 2131886614;

    public static int kind_all = 2131886615;

    public static int kind_information = 2131886616;

    public static int last_checked = 2131886617;

    public static int live_indicator = 2131886618;

    public static int location_explanation = 2131886619;

    public static int location_title = 2131886620;

    public static int map_cache_size = 2131886694;

    public static int map_no_alerts = 2131886696;

    public static int map_recenter = 2131886697;

    public static int map_show_zone = 2131886698;

    public static int map_tap_for_details = 2131886699;

    public static int mark_safe = 2131886704;

    public static int max_chars = 2131886727;

    public static int max_contacts = 2131886728;

    public static int max_photos = 2131886729;

    public static int member_invited = 2131886730;

    public static int member_removed = 2131886731;

    public static int min_chars = 2131886732;

    public static int minutes_ago = 2131886733;

    public static int my_reports = 2131886797;

    public static int near_you_section = 2131886799;

    public static int nearby_distance_km = 2131886800;

    public static int nearby_distance_m = 2131886801;

    public static int nearby_load_failed = 2131886802;

    public static int nearby_no_location = 2131886803;

    public static int nearby_none_in_category = 2131886804;

    public static int nearby_radius_km = 2131886805;

    public static int nearby_reports_empty = 2131886806;

    public static int nearby_reports_fab = 2131886807;

    public static int nearby_reports_load_more = 2131886808;

    public static int nearby_reports_radius_label = 2131886809;

    public static int nearby_reports_title = 2131886810;

    public static int no_active_alerts = 2131886811;

    public static int no_alerts_near_you = 2131886812;

    public static int no_bookmarks = 2131886813;

    public static int no_family_members = 2131886814;

    public static int no_reports = 2131886815;

    public static int notification_permission_allow = 2131886817;

    public static int notification_permission_explanation = 2131886818;

    public static int notification_permission_skip = 2131886819;

    public static int notification_permission_title = 2131886820;

    public static int notifications_off_banner = 2131886821;

    public static int notifications_off_turn_on = 2131886822;

    public static int offline_banner = 2131886824;

    public static int offline_maps = 2131886825;

    public static int other_active_section = 2131886826;

    public static int otp_sent = 2131886827;

    public static int overlay_dismiss = 2131886828;

    public static int overlay_grade_3 = 2131886829;

    public static int overlay_grade_4 = 2131886830;

    public static int overlay_permission_allow = 2131886831;

    public static int overlay_permission_explanation = 2131886832;

    public static int overlay_permission_skip = 2131886833;

    public static int overlay_permission_title = 2131886834;

    public static int overlay_service_title = 2131886835;

    public static int overlay_view_details = 2131886836;

    public static int phone_number = 2131886842;

    public static int photo_close = 2131886843;

    public static int photo_n_of = 2131886844;

    public static int photo_open = 2131886845;

    public static int photo_unavailable = 2131886846;

    public static int photo_zoom_in = 2131886847;

    public static int photo_zoom_out = 2131886848;

    public static int profile = 2131886849;

    public static int profile_edit = 2131886850;

    public static int profile_language = 2131886851;

    public static int profile_name = 2131886852;

    public static int profile_updated = 2131886853;

    public static int profile_you_are_safe = 2131886854;

    public static int quiet_hours_enable = 2131886856;

    public static int quiet_hours_end = 2131886857;

    public static int quiet_hours_safety_notice = 2131886858;

    public static int quiet_hours_start = 2131886859;

    public static int region_load_failed = 2131886862;

    public static int region_save_failed = 2131886863;

    public static int region_search_hint = 2131886864;

    public static int region_selection_confirm = 2131886865;

    public static int region_selection_skip = 2131886866;

    public static int region_selection_title = 2131886867;

    public static int regions_none = 2131886868;

    public static int remove_member = 2131886869;

    public static int report_category_fire = 2131886870;

    public static int report_category_flood = 2131886871;

    public static int report_category_landslide = 2131886872;

    public static int report_category_other = 2131886873;

    public static int report_category_pollution = 2131886874;

    public static int report_category_road_damage = 2131886875;

    public static int report_filter_all = 2131886876;

    public static int report_incident = 2131886877;

    public static int report_submitted = 2131886878;

    public static int reports = 2131886879;

    public static int resend_in = 2131886880;

    public static int resend_otp = 2131886881;

    public static int safe = 2131886883;

    public static int send_otp = 2131886891;

    public static int service_family = 2131886892;

    public static int service_family_desc = 2131886893;

    public static int service_nearby = 2131886894;

    public static int service_nearby_desc = 2131886895;

    public static int service_places = 2131886896;

    public static int service_places_desc = 2131886897;

    public static int service_report = 2131886898;

    public static int service_report_desc = 2131886899;

    public static int settings_auto_detect_region = 2131886904;

    public static int settings_background_sync = 2131886905;

    public static int settings_beyond_title = 2131886906;

    public static int settings_bubble = 2131886907;

    public static int settings_categories = 2131886908;

    public static int settings_elsewhere_feed = 2131886909;

    public static int settings_elsewhere_hint = 2131886910;

    public static int settings_elsewhere_none = 2131886911;

    public static int settings_elsewhere_notify = 2131886912;

    public static int settings_elsewhere_title = 2131886913;

    public static int settings_followed_always = 2131886914;

    public static int settings_followed_always_hint = 2131886915;

    public static int settings_group_display = 2131886916;

    public static int settings_group_received = 2131886917;

    public static int settings_language = 2131886918;

    public static int settings_quiet_hours = 2131886919;

    public static int settings_regions = 2131886920;

    public static int settings_regions_of_interest = 2131886921;

    public static int settings_saved_offline = 2131886922;

    public static int settings_severity = 2131886923;

    public static int settings_sync_error = 2131886924;

    public static int settings_theme = 2131886925;

    public static int settings_title = 2131886926;

    public static int severity_advisory_plus = 2131886927;

    public static int severity_all = 2131886928;

    public static int severity_critical_only = 2131886929;

    public static int severity_grade_0 = 2131886930;

    public static int severity_grade_1 = 2131886931;

    public static int severity_grade_2 = 2131886932;

    public static int severity_grade_3 = 2131886933;

    public static int severity_grade_4 = 2131886934;

    public static int severity_grade_5 = 2131886935;

    public static int severity_unknown = 2131886936;

    public static int severity_warning_plus = 2131886937;

    public static int sign_in = 2131886940;

    public static int sign_in_prompt = 2131886941;

    public static int sign_out = 2131886942;

    public static int silence_alert = 2131886943;

    public static int space_my_reports = 2131886945;

    public static int space_regions_desc = 2131886946;

    public static int space_requires_account = 2131886947;

    public static int space_section_activity = 2131886948;

    public static int space_section_preferences = 2131886949;

    public static int space_settings_desc = 2131886950;

    public static int space_signed_out_body = 2131886951;

    public static int space_signed_out_title = 2131886952;

    public static int space_title = 2131886953;

    public static int submit_report = 2131886959;

    public static int sync_last_synced = 2131886961;

    public static int sync_never = 2131886962;

    public static int sync_now = 2131886963;

    public static int sync_status_format = 2131886964;

    public static int sync_status_never = 2131886965;

    public static int syncing = 2131886966;

    public static int tab_account = 2131886968;

    public static int tab_feed = 2131886969;

    public static int tab_home = 2131886970;

    public static int tab_map = 2131886971;

    public static int tab_settings = 2131886972;

    public static int tab_space = 2131886973;

    public static int take_photo = 2131886974;

    public static int theme_dark = 2131886976;

    public static int theme_light = 2131886977;

    public static int theme_system = 2131886978;

    public static int unknown = 2131886982;

    public static int verification_failed = 2131886990;

    public static int verify = 2131886991;

    public static int watch_background_explanation = 2131886992;

    public static int watch_background_interval = 2131886993;

    public static int watch_battery_exemption = 2131886994;

    public static int watch_battery_exemption_explanation = 2131886995;

    public static int watch_channel_description = 2131886996;

    public static int watch_channel_name = 2131886997;

    public static int watch_description = 2131886998;

    public static int watch_enable = 2131886999;

    public static int watch_everywhere = 2131887000;

    public static int watch_everywhere_cost = 2131887001;

    public static int watch_foreground_explanation = 2131887002;

    public static int watch_foreground_interval = 2131887003;

    public static int watch_interval_minutes = 2131887025;

    public static int watch_interval_seconds = 2131887024;

    public static int watch_notification_text = 2131887004;

    public static int watch_notification_title = 2131887005;

    public static int watch_off_warning = 2131887006;

    public static int zone_coast = 2131887007;

    public static int zone_local = 2131887008;

    public static int zone_local_extent = 2131887009;

    public static int zone_local_filter = 2131887010;

    public static int zone_radius = 2131887011;
  }

  public static final class style {
    private style() {}

    public static int Theme_INAR = 2131952172;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 2132082689;
  }
}
