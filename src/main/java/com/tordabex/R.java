package com.tordabex;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static int ru_optimal = 2130903042;

    public static int splash_texts = 2130903043;
  }

  public static final class color {
    private color() {}

    public static int black = 2131099682;

    public static int purple_200 = 2131100414;

    public static int purple_500 = 2131100415;

    public static int purple_700 = 2131100416;

    public static int teal_200 = 2131100430;

    public static int teal_700 = 2131100431;

    public static int white = 2131100437;
  }

  public static final class drawable {
    private drawable() {}

    public static int _50_500 = 2131230770;

    public static int ag = 2131230851;

    public static int ai = 2131230852;

    public static int am = 2131230853;

    public static int ao = 2131230854;

    public static int ar = 2131230855;

    public static int as = 2131230856;

    public static int at = 2131230857;

    public static int au = 2131230858;

    public static int aw = 2131230861;

    public static int ax = 2131230862;

    public static int az = 2131230863;

    public static int ba = 2131230864;

    public static int bb = 2131230865;

    public static int bd = 2131230866;

    public static int be = 2131230867;

    public static int bf = 2131230868;

    public static int bg = 2131230869;

    public static int bg_referral_check = 2131230872;

    public static int bg_splash_gradient = 2131230873;

    public static int bh = 2131230874;

    public static int bi = 2131230875;

    public static int ic_ad = 2131230934;

    public static int ic_ae = 2131230935;

    public static int ic_af = 2131230936;

    public static int ic_assistant = 2131230938;

    public static int ic_assistant_send_message = 2131230939;

    public static int ic_bj = 2131230940;

    public static int ic_bl = 2131230941;

    public static int ic_bm = 2131230942;

    public static int ic_bo = 2131230943;

    public static int ic_br = 2131230944;

    public static int ic_bs = 2131230945;

    public static int ic_bt = 2131230946;

    public static int ic_buy_crypt = 2131230947;

    public static int ic_bw = 2131230948;

    public static int ic_by = 2131230949;

    public static int ic_bz = 2131230950;

    public static int ic_ca = 2131230951;

    public static int ic_cc = 2131230958;

    public static int ic_cd = 2131230959;

    public static int ic_cf = 2131230960;

    public static int ic_cg = 2131230961;

    public static int ic_ch = 2131230962;

    public static int ic_chevron_left = 2131230963;

    public static int ic_ci = 2131230964;

    public static int ic_ck = 2131230965;

    public static int ic_cl = 2131230966;

    public static int ic_cm = 2131230970;

    public static int ic_cn = 2131230971;

    public static int ic_co = 2131230972;

    public static int ic_connect_button_power = 2131230973;

    public static int ic_connect_problem_app_badge = 2131230974;

    public static int ic_connect_problem_info = 2131230975;

    public static int ic_connect_problem_network = 2131230976;

    public static int ic_connect_problem_octagon = 2131230977;

    public static int ic_connect_problem_wifi = 2131230978;

    public static int ic_connected_shield = 2131230979;

    public static int ic_copy_promocode = 2131230980;

    public static int ic_cr = 2131230981;

    public static int ic_cu = 2131230982;

    public static int ic_cv = 2131230983;

    public static int ic_cw = 2131230984;

    public static int ic_cx = 2131230985;

    public static int ic_cy = 2131230986;

    public static int ic_cz = 2131230987;

    public static int ic_de = 2131230988;

    public static int ic_delete = 2131230989;

    public static int ic_devices = 2131230990;

    public static int ic_devices_clean_all = 2131230991;

    public static int ic_devices_copy_id = 2131230992;

    public static int ic_devices_desktop = 2131230993;

    public static int ic_devices_phone = 2131230994;

    public static int ic_dj = 2131230995;

    public static int ic_dk = 2131230996;

    public static int ic_dm = 2131230997;

    public static int ic_do = 2131230998;

    public static int ic_dz = 2131230999;

    public static int ic_ec = 2131231000;

    public static int ic_ee = 2131231001;

    public static int ic_eg = 2131231002;

    public static int ic_eh = 2131231003;

    public static int ic_ellipsis = 2131231004;

    public static int ic_email_auth = 2131231005;

    public static int ic_er = 2131231006;

    public static int ic_es = 2131231007;

    public static int ic_et = 2131231008;

    public static int ic_fab_check = 2131231009;

    public static int ic_fi = 2131231010;

    public static int ic_fj = 2131231011;

    public static int ic_fk = 2131231012;

    public static int ic_flag_usa = 2131231013;

    public static int ic_fm = 2131231014;

    public static int ic_fo = 2131231015;

    public static int ic_fr = 2131231016;

    public static int ic_free_servers_info = 2131231017;

    public static int ic_free_traffic_used = 2131231018;

    public static int ic_ga = 2131231019;

    public static int ic_gb = 2131231020;

    public static int ic_gd = 2131231021;

    public static int ic_ge = 2131231022;

    public static int ic_gg = 2131231023;

    public static int ic_gh = 2131231024;

    public static int ic_gi = 2131231025;

    public static int ic_gl = 2131231026;

    public static int ic_gm = 2131231027;

    public static int ic_gn = 2131231028;

    public static int ic_google_pay = 2131231029;

    public static int ic_gq = 2131231030;

    public static int ic_gr = 2131231031;

    public static int ic_gt = 2131231032;

    public static int ic_gu = 2131231033;

    public static int ic_gw = 2131231034;

    public static int ic_gy = 2131231035;

    public static int ic_hello_message_assistant = 2131231036;

    public static int ic_hk = 2131231037;

    public static int ic_hn = 2131231038;

    public static int ic_home_problem = 2131231039;

    public static int ic_hr = 2131231040;

    public static int ic_ht = 2131231041;

    public static int ic_hu = 2131231042;

    public static int ic_id = 2131231043;

    public static int ic_ie = 2131231044;

    public static int ic_il = 2131231045;

    public static int ic_im = 2131231047;

    public static int ic_in = 2131231048;

    public static int ic_io = 2131231049;

    public static int ic_iq = 2131231050;

    public static int ic_ir = 2131231051;

    public static int ic_is = 2131231052;

    public static int ic_it = 2131231053;

    public static int ic_je = 2131231054;

    public static int ic_jm = 2131231055;

    public static int ic_jo = 2131231056;

    public static int ic_jp = 2131231057;

    public static int ic_ke = 2131231058;

    public static int ic_kg = 2131231060;

    public static int ic_kh = 2131231061;

    public static int ic_ki = 2131231062;

    public static int ic_km = 2131231063;

    public static int ic_kn = 2131231064;

    public static int ic_kp = 2131231065;

    public static int ic_kr = 2131231066;

    public static int ic_kw = 2131231067;

    public static int ic_ky = 2131231068;

    public static int ic_kz = 2131231069;

    public static int ic_la = 2131231070;

    public static int ic_launcher_background = 2131231071;

    public static int ic_launcher_foreground = 2131231072;

    public static int ic_lb = 2131231073;

    public static int ic_lc = 2131231074;

    public static int ic_li = 2131231075;

    public static int ic_lk = 2131231076;

    public static int ic_login_google = 2131231077;

    public static int ic_logo = 2131231078;

    public static int ic_logo_text_without_icon = 2131231079;

    public static int ic_logo_with_bg = 2131231080;

    public static int ic_lr = 2131231081;

    public static int ic_ls = 2131231082;

    public static int ic_lt = 2131231083;

    public static int ic_lu = 2131231084;

    public static int ic_lv = 2131231085;

    public static int ic_ly = 2131231086;

    public static int ic_ma = 2131231090;

    public static int ic_mc = 2131231091;

    public static int ic_md = 2131231092;

    public static int ic_me = 2131231093;

    public static int ic_mg = 2131231094;

    public static int ic_mh = 2131231095;

    public static int ic_mk = 2131231096;

    public static int ic_mm = 2131231097;

    public static int ic_mn = 2131231098;

    public static int ic_mo = 2131231099;

    public static int ic_mp = 2131231100;

    public static int ic_mq = 2131231101;

    public static int ic_mr = 2131231102;

    public static int ic_ms = 2131231103;

    public static int ic_mt = 2131231104;

    public static int ic_mu = 2131231109;

    public static int ic_mv = 2131231110;

    public static int ic_mw = 2131231111;

    public static int ic_mx = 2131231112;

    public static int ic_my = 2131231113;

    public static int ic_mz = 2131231114;

    public static int ic_na = 2131231115;

    public static int ic_nav_assistant = 2131231116;

    public static int ic_nav_bell = 2131231117;

    public static int ic_nav_cart = 2131231118;

    public static int ic_nav_home = 2131231119;

    public static int ic_nav_person = 2131231120;

    public static int ic_ne = 2131231121;

    public static int ic_nf = 2131231122;

    public static int ic_ng = 2131231123;

    public static int ic_ni = 2131231124;

    public static int ic_nl = 2131231125;

    public static int ic_no = 2131231126;

    public static int ic_no_connected_shield = 2131231127;

    public static int ic_no_flag = 2131231128;

    public static int ic_no_messages_letter = 2131231129;

    public static int ic_no_notifications_bell = 2131231130;

    public static int ic_northern_cyprus = 2131231131;

    public static int ic_np = 2131231137;

    public static int ic_nr = 2131231138;

    public static int ic_nu = 2131231139;

    public static int ic_nz = 2131231140;

    public static int ic_om = 2131231141;

    public static int ic_pa = 2131231143;

    public static int ic_pe = 2131231146;

    public static int ic_pf = 2131231147;

    public static int ic_pg = 2131231148;

    public static int ic_ph = 2131231149;

    public static int ic_pk = 2131231150;

    public static int ic_pl = 2131231151;

    public static int ic_pn = 2131231152;

    public static int ic_pr = 2131231153;

    public static int ic_profile_change_protocol_chevron = 2131231154;

    public static int ic_profile_change_protocol_network = 2131231155;

    public static int ic_profile_change_protocol_network_old = 2131231156;

    public static int ic_profile_clean_devices = 2131231157;

    public static int ic_profile_diamond = 2131231158;

    public static int ic_profile_gift = 2131231159;

    public static int ic_profile_info_circle = 2131231160;

    public static int ic_profile_lock = 2131231161;

    public static int ic_profile_logout = 2131231162;

    public static int ic_profile_paper = 2131231163;

    public static int ic_profile_phone = 2131231164;

    public static int ic_profile_premium = 2131231165;

    public static int ic_profile_promo = 2131231166;

    public static int ic_profile_qrcode = 2131231167;

    public static int ic_profile_question = 2131231168;

    public static int ic_profile_rate = 2131231169;

    public static int ic_profile_referral = 2131231170;

    public static int ic_profile_restore_premium = 2131231171;

    public static int ic_profile_share = 2131231172;

    public static int ic_profile_trash = 2131231173;

    public static int ic_profile_unsub = 2131231174;

    public static int ic_ps = 2131231175;

    public static int ic_pt = 2131231176;

    public static int ic_pt_20 = 2131231177;

    public static int ic_pw = 2131231178;

    public static int ic_py = 2131231179;

    public static int ic_qa = 2131231180;

    public static int ic_qr_scan_back = 2131231181;

    public static int ic_ro = 2131231182;

    public static int ic_rs = 2131231183;

    public static int ic_ru = 2131231184;

    public static int ic_rw = 2131231185;

    public static int ic_sa = 2131231186;

    public static int ic_sb = 2131231187;

    public static int ic_sc = 2131231188;

    public static int ic_sd = 2131231189;

    public static int ic_se = 2131231190;

    public static int ic_select_optimal_server = 2131231192;

    public static int ic_select_payment_type_card = 2131231193;

    public static int ic_select_payment_type_qiwi = 2131231194;

    public static int ic_select_server_chevron = 2131231195;

    public static int ic_servers_trial_back_icon = 2131231196;

    public static int ic_sg = 2131231197;

    public static int ic_si = 2131231198;

    public static int ic_sindh = 2131231199;

    public static int ic_sk = 2131231200;

    public static int ic_sl = 2131231201;

    public static int ic_sm = 2131231202;

    public static int ic_sn = 2131231203;

    public static int ic_so = 2131231204;

    public static int ic_somaliland = 2131231205;

    public static int ic_south_ossetia = 2131231206;

    public static int ic_sr = 2131231207;

    public static int ic_ss = 2131231208;

    public static int ic_st = 2131231209;

    public static int ic_sub_3 = 2131231210;

    public static int ic_sub_bolt = 2131231211;

    public static int ic_sub_card = 2131231212;

    public static int ic_sub_crypto = 2131231213;

    public static int ic_sub_message = 2131231214;

    public static int ic_sub_shield = 2131231215;

    public static int ic_success_pay = 2131231216;

    public static int ic_support = 2131231217;

    public static int ic_support_icon = 2131231218;

    public static int ic_sv = 2131231219;

    public static int ic_sx = 2131231220;

    public static int ic_sy = 2131231221;

    public static int ic_sz = 2131231222;

    public static int ic_tc = 2131231223;

    public static int ic_td = 2131231224;

    public static int ic_tg = 2131231225;

    public static int ic_th = 2131231226;

    public static int ic_tibet = 2131231227;

    public static int ic_tj = 2131231228;

    public static int ic_tk = 2131231229;

    public static int ic_tl = 2131231230;

    public static int ic_tm = 2131231231;

    public static int ic_tn = 2131231232;

    public static int ic_to = 2131231233;

    public static int ic_tr = 2131231234;

    public static int ic_transnistria = 2131231235;

    public static int ic_tt = 2131231236;

    public static int ic_tv = 2131231237;

    public static int ic_tw = 2131231238;

    public static int ic_tz = 2131231239;

    public static int ic_ua = 2131231240;

    public static int ic_ug = 2131231241;

    public static int ic_uk = 2131231242;

    public static int ic_united_nations = 2131231243;

    public static int ic_us = 2131231244;

    public static int ic_us_hi = 2131231245;

    public static int ic_uy = 2131231246;

    public static int ic_uz = 2131231247;

    public static int ic_va = 2131231248;

    public static int ic_vc = 2131231249;

    public static int ic_ve = 2131231250;

    public static int ic_vg = 2131231251;

    public static int ic_vi = 2131231252;

    public static int ic_vn = 2131231253;

    public static int ic_vu = 2131231254;

    public static int ic_ws = 2131231255;

    public static int ic_xk = 2131231256;

    public static int ic_ye = 2131231257;

    public static int ic_yiddish = 2131231258;

    public static int ic_za = 2131231259;

    public static int ic_zm = 2131231260;

    public static int ic_zw = 2131231261;

    public static int matreshka_logo = 2131231284;

    public static int matreshka_splash_logo = 2131231285;

    public static int msg_premium_liststar = 2131231286;

    public static int msg_premium_normal = 2131231287;

    public static int msg_settings_premium = 2131231288;

    public static int profile_avatar_1 = 2131231340;
  }

  public static final class font {
    private font() {}

    public static int sf_bold = 2131296256;

    public static int sf_light = 2131296257;

    public static int sf_medium = 2131296258;

    public static int sf_regular = 2131296259;

    public static int sf_thin = 2131296260;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131755008;

    public static int ic_round = 2131755009;
  }

  public static final class raw {
    private raw() {}

    public static int premium_object_star2 = 2131886084;

    public static int start_texture = 2131886085;
  }

  public static final class string {
    private string() {}

    public static int activate_promocode_activated = 2131951643;

    public static int activate_promocode_fail = 2131951644;

    public static int activate_promocode_header = 2131951645;

    public static int activate_promocode_success = 2131951646;

    public static int activate_trial_accept = 2131951647;

    public static int activate_trial_cancel = 2131951648;

    public static int activate_trial_desc = 2131951649;

    public static int activate_trial_header = 2131951650;

    public static int all_free_traffic_used_btn_label = 2131951659;

    public static int all_free_traffic_used_desc = 2131951660;

    public static int all_free_traffic_used_header = 2131951661;

    public static int all_free_traffic_used_reset_date_prefix = 2131951662;

    public static int app_name = 2131951666;

    public static int assistant_enter_message = 2131951668;

    public static int assistant_name = 2131951669;

    public static int assistant_need_login = 2131951670;

    public static int assistant_need_sub = 2131951671;

    public static int assistant_online = 2131951672;

    public static int assistant_tip = 2131951673;

    public static int assistant_tip_header = 2131951674;

    public static int auth_error_max_devices = 2131951675;

    public static int balance = 2131951676;

    public static int buy_bonus_plan_fail = 2131951683;

    public static int buy_bonus_plan_result = 2131951684;

    public static int cancel = 2131951692;

    public static int cancel_sub_confirm_cancel = 2131951694;

    public static int cancel_sub_confirm_desc = 2131951695;

    public static int cancel_sub_confirm_header = 2131951696;

    public static int cancel_sub_confirm_yes = 2131951697;

    public static int channel_name_background = 2131951700;

    public static int channel_name_status = 2131951701;

    public static int channel_name_userreq = 2131951702;

    public static int connection_problem_conflict_header = 2131951731;

    public static int connection_problem_conflict_text = 2131951732;

    public static int connection_problem_connection_header = 2131951733;

    public static int connection_problem_connection_text = 2131951734;

    public static int connection_problem_contact = 2131951735;

    public static int connection_problem_load_header = 2131951736;

    public static int connection_problem_load_text = 2131951737;

    public static int connection_problem_recommendation_text = 2131951738;

    public static int connection_problem_recommendations_header = 2131951739;

    public static int connection_problem_write = 2131951740;

    public static int connection_status_connected = 2131951741;

    public static int connection_status_no_connected = 2131951742;

    public static int continue_next = 2131951743;

    public static int country = 2131951747;

    public static int default_web_client_id = 2131951751;

    public static int devices_active_sessions = 2131951755;

    public static int devices_clean = 2131951756;

    public static int devices_header = 2131951757;

    public static int devices_no_name = 2131951758;

    public static int devices_now_device = 2131951759;

    public static int devices_primary_label = 2131951760;

    public static int disconnect_vpn = 2131951763;

    public static int email_auth_screen_enter_code_desc = 2131951767;

    public static int email_auth_screen_enter_code_header = 2131951768;

    public static int email_auth_screen_enter_code_resend = 2131951769;

    public static int email_auth_screen_enter_code_submiting = 2131951770;

    public static int email_auth_screen_enter_code_success = 2131951771;

    public static int email_auth_screen_enter_email_desc = 2131951772;

    public static int email_auth_screen_enter_email_header = 2131951773;

    public static int fail_load_screen_desc = 2131951791;

    public static int fail_load_screen_header = 2131951792;

    public static int fail_load_screen_reload_btn_label = 2131951793;

    public static int free_servers_info_sheet_header = 2131951799;

    public static int free_servers_info_sheet_limit_bottom_notice = 2131951800;

    public static int free_servers_info_sheet_limit_bottom_notice2 = 2131951801;

    public static int free_servers_info_sheet_limit_button_label = 2131951802;

    public static int free_servers_info_sheet_limit_left_text = 2131951803;

    public static int free_servers_info_sheet_limit_right_text = 2131951804;

    public static int free_servers_info_sheet_text = 2131951805;

    public static int free_servers_info_sheet_text_header = 2131951806;

    public static int free_traffic_already_used = 2131951807;

    public static int free_traffic_reset_date_label = 2131951808;

    public static int gcm_defaultSenderId = 2131951904;

    public static int google_api_key = 2131951905;

    public static int google_app_id = 2131951906;

    public static int google_crash_reporting_api_key = 2131951907;

    public static int google_pay_sub_fail = 2131951908;

    public static int google_storage_bucket = 2131951909;

    public static int home_selected_server_auto = 2131951911;

    public static int home_speed = 2131951912;

    public static int home_tv_error = 2131951913;

    public static int home_tv_need_auth = 2131951914;

    public static int home_tv_sub_expired = 2131951915;

    public static int home_tv_sub_not_found = 2131951916;

    public static int invalid_entered_code = 2131951924;

    public static int logout_confirm_cancel = 2131951934;

    public static int logout_confirm_desc = 2131951935;

    public static int logout_confirm_header = 2131951936;

    public static int logout_confirm_yes = 2131951937;

    public static int logout_header = 2131951938;

    public static int manage_device_delete = 2131952012;

    public static int manage_device_make_primary = 2131952013;

    public static int manage_device_sheet_desc = 2131952014;

    public static int manage_device_sheet_header = 2131952015;

    public static int max_enter_code_attempts = 2131952038;

    public static int megabyte = 2131952039;

    public static int no = 2131952103;

    public static int no_subscription = 2131952107;

    public static int notifications_empty_desc = 2131952109;

    public static int notifications_empty_header = 2131952110;

    public static int notifications_header = 2131952111;

    public static int notifications_hours_ago = 2131952112;

    public static int notifications_minutes_ago = 2131952113;

    public static int notifications_more = 2131952114;

    public static int notifications_new_label = 2131952115;

    public static int notifications_now = 2131952116;

    public static int other_sessions_clean_error = 2131952118;

    public static int other_sessions_cleaned = 2131952119;

    public static int ping = 2131952127;

    public static int profile_account_header = 2131952135;

    public static int profile_activate_promo = 2131952136;

    public static int profile_cancel_sub = 2131952142;

    public static int profile_clean_devices = 2131952147;

    public static int profile_common_header = 2131952148;

    public static int profile_devices = 2131952149;

    public static int profile_devices_cleaned = 2131952150;

    public static int profile_email_auth_btn = 2131952156;

    public static int profile_email_auth_btn_label = 2131952157;

    public static int profile_email_auth_code_desc = 2131952158;

    public static int profile_email_auth_desc = 2131952159;

    public static int profile_email_auth_error = 2131952160;

    public static int profile_email_auth_header = 2131952161;

    public static int profile_email_auth_rate_limit = 2131952162;

    public static int profile_email_auth_wrong_code = 2131952163;

    public static int profile_email_auth_wrong_email = 2131952164;

    public static int profile_email_label = 2131952165;

    public static int profile_free_traffic_header = 2131952168;

    public static int profile_free_traffic_value = 2131952169;

    public static int profile_google_auth_btn = 2131952172;

    public static int profile_header = 2131952173;

    public static int profile_logout = 2131952190;

    public static int profile_new_cancel_sub = 2131952199;

    public static int profile_new_devices_header = 2131952200;

    public static int profile_new_devices_label = 2131952201;

    public static int profile_new_logout = 2131952202;

    public static int profile_new_referral_header = 2131952203;

    public static int profile_new_support_header = 2131952204;

    public static int profile_other_header = 2131952206;

    public static int profile_plan_date_label = 2131952209;

    public static int profile_plan_label = 2131952210;

    public static int profile_premium = 2131952213;

    public static int profile_premium_btn_label = 2131952214;

    public static int profile_premium_restore = 2131952215;

    public static int profile_premium_restore_btn_label = 2131952216;

    public static int profile_protocol = 2131952224;

    public static int profile_protocol_label = 2131952225;

    public static int profile_qr = 2131952226;

    public static int profile_qr_auth_1 = 2131952227;

    public static int profile_qr_auth_2 = 2131952228;

    public static int profile_qr_auth_3 = 2131952229;

    public static int profile_qr_found = 2131952230;

    public static int profile_rate = 2131952231;

    public static int profile_rate_btn_label = 2131952232;

    public static int profile_rate_desc = 2131952233;

    public static int profile_referral = 2131952234;

    public static int profile_restore_purchases_failed = 2131952238;

    public static int profile_restore_purchases_success = 2131952239;

    public static int profile_settings_header = 2131952247;

    public static int profile_share = 2131952248;

    public static int profile_share_btn_label = 2131952249;

    public static int profile_sub_header = 2131952257;

    public static int profile_sub_permanent = 2131952258;

    public static int profile_tariff_date_prefix = 2131952259;

    public static int profile_tariff_header = 2131952260;

    public static int profile_traffic_obfuscation_label = 2131952261;

    public static int profile_used_free_traffic_label = 2131952266;

    public static int profile_vpn_header = 2131952271;

    public static int project_id = 2131952274;

    public static int protocol_calculate_btn_label = 2131952275;

    public static int protocol_calculate_desc = 2131952276;

    public static int protocol_calculate_fail = 2131952277;

    public static int protocol_calculate_success = 2131952278;

    public static int protocol_desc = 2131952279;

    public static int protocol_header = 2131952280;

    public static int protocol_list_alpha = 2131952281;

    public static int protocol_list_alpha_desc = 2131952282;

    public static int protocol_list_alpha_real_name = 2131952283;

    public static int protocol_list_gamma = 2131952284;

    public static int protocol_list_gamma_desc = 2131952285;

    public static int protocol_list_gamma_real_name = 2131952286;

    public static int protocol_list_header = 2131952287;

    public static int qr_scan_top_back = 2131952288;

    public static int qr_scan_top_header_split_1 = 2131952289;

    public static int qr_scan_top_header_split_2 = 2131952290;

    public static int qr_scan_top_header_split_3 = 2131952291;

    public static int referral_activate_promo_btn_label = 2131952295;

    public static int referral_back = 2131952296;

    public static int referral_bonus_buy = 2131952297;

    public static int referral_card_ball_header = 2131952298;

    public static int referral_card_code_header = 2131952299;

    public static int referral_code_label = 2131952300;

    public static int referral_copy_text = 2131952301;

    public static int referral_description = 2131952302;

    public static int referral_earned = 2131952303;

    public static int referral_header = 2131952304;

    public static int remove_profile_confirm_cancel = 2131952307;

    public static int remove_profile_confirm_desc = 2131952308;

    public static int remove_profile_confirm_header = 2131952309;

    public static int remove_profile_confirm_yes = 2131952310;

    public static int report_problem = 2131952312;

    public static int request_notification_denied = 2131952313;

    public static int restore_buy = 2131952314;

    public static int select_optimal_server_desc = 2131952321;

    public static int select_optimal_server_label = 2131952322;

    public static int select_plan_card_desc = 2131952323;

    public static int select_plan_card_title = 2131952324;

    public static int select_plan_crypto_desc = 2131952325;

    public static int select_plan_crypto_title = 2131952326;

    public static int select_plan_google_pay = 2131952327;

    public static int select_plan_price_title = 2131952328;

    public static int select_primary_device_btn_label = 2131952329;

    public static int select_primary_device_desc = 2131952330;

    public static int select_primary_device_header = 2131952331;

    public static int select_protocol_desc = 2131952333;

    public static int select_protocol_header = 2131952334;

    public static int select_server_text = 2131952335;

    public static int server_premium_tip = 2131952338;

    public static int servers_activate_free_trial_fail = 2131952339;

    public static int servers_free_list_header = 2131952340;

    public static int servers_header = 2131952341;

    public static int servers_other_list_desc = 2131952342;

    public static int servers_other_list_header = 2131952343;

    public static int servers_premium_list_header = 2131952344;

    public static int servers_trial_button_btn_label = 2131952345;

    public static int servers_trial_modal_desc = 2131952346;

    public static int servers_trial_modal_header = 2131952347;

    public static int session_remove_error = 2131952348;

    public static int session_removed = 2131952349;

    public static int sub_active_to = 2131952365;

    public static int sub_conf = 2131952366;

    public static int sub_oferta = 2131952367;

    public static int sub_screen_buy_method_card = 2131952368;

    public static int sub_screen_buy_method_crypto = 2131952369;

    public static int sub_screen_buy_method_google_pay = 2131952370;

    public static int sub_screen_description = 2131952371;

    public static int sub_screen_feature_1_desc = 2131952372;

    public static int sub_screen_feature_1_header = 2131952373;

    public static int sub_screen_feature_2_desc = 2131952374;

    public static int sub_screen_feature_2_header = 2131952375;

    public static int sub_screen_feature_3_desc = 2131952376;

    public static int sub_screen_feature_3_header = 2131952377;

    public static int sub_screen_features_header = 2131952378;

    public static int sub_screen_header = 2131952379;

    public static int sub_subheader = 2131952380;

    public static int subscription_screen_cancel_info = 2131952381;

    public static int success_buy_ball_btn_label = 2131952382;

    public static int success_buy_ball_desc_day = 2131952383;

    public static int success_buy_ball_desc_days = 2131952384;

    public static int success_buy_ball_header = 2131952385;

    public static int success_pay_header = 2131952386;

    public static int success_pay_text = 2131952387;

    public static int success_trial_use_btn_label = 2131952388;

    public static int success_trial_use_desc = 2131952389;

    public static int success_trial_use_header = 2131952390;

    public static int tv_profile_login_1 = 2131952404;

    public static int tv_profile_login_2 = 2131952405;

    public static int tv_profile_login_3 = 2131952406;

    public static int tv_server_list_free_label = 2131952407;

    public static int unknown_error = 2131952408;

    public static int upload = 2131952409;

    public static int version = 2131952411;

    public static int vpn_connect_error = 2131952412;

    public static int vpn_notification_disconnect = 2131952417;

    public static int yes = 2131952420;
  }

  public static final class style {
    private style() {}

    public static int Theme_MatreshkaCompose = 2132017839;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2132148226;

    public static int data_extraction_rules = 2132148229;
  }
}
