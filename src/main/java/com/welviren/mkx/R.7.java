package com.welviren.mkx;

public final class R {
	public static final class string {
		public static final int login_inputusername = 0x7f060124;

		public static final int login_password = 0x7f06011f;

		public static final int login_styleerror = 0x7f060126;

		public static final int login_username = 0x7f06011e;

		public static final int login_wait = 0x7f060129;

		public static final int lotteryTicket = 0x7f0601a9;

		public static final int mall = 0x7f0603d5;

		public static final int medal = 0x7f0603d1;

		public static final int meet_desc = 0x7f060051;

		public static final int meet_desc_title = 0x7f060052;

		public static final int meibi_to_wewang = 0x7f060330;

		public static final int meibi_to_wewang_proportion = 0x7f060331;

		public static final int member = 0x7f06009c;

		public static final int membersDays = 0x7f0601aa;

		public static final int money_change = 0x7f060199;

		public static final int money_change_into = 0x7f06019a;

		public static final int money_detail = 0x7f060198;

		public static final int more_item_black = 0x7f0601c8;

		public static final int more_item_disblack = 0x7f0601c9;

		public static final int more_item_gang = 0x7f0601cb;

		public static final int more_item_report = 0x7f0601ca;

		public static final int msg_all = 0x7f06012c;

		public static final int msg_btn_ambiguous = 0x7f060151;

		public static final int msg_btn_chat_bg = 0x7f060153;

		public static final int msg_btn_gang_lamp1 = 0x7f060155;

		public static final int msg_btn_gang_lamp2 = 0x7f060156;

		public static final int msg_btn_gang_topic = 0x7f060154;

		public static final int msg_btn_gift_gang = 0x7f06014e;

		public static final int msg_btn_gift_single = 0x7f06014d;

		public static final int msg_btn_icebreaking = 0x7f06014f;

		public static final int msg_btn_interesting = 0x7f060150;

		public static final int msg_btn_pic = 0x7f06014a;

		public static final int msg_btn_private = 0x7f060152;

		public static final int msg_btn_video_gang = 0x7f06014c;

		public static final int msg_btn_video_single = 0x7f06014b;

		public static final int msg_burn_set_btn_again = 0x7f060145;

		public static final int msg_burn_set_btn_off = 0x7f060147;

		public static final int msg_burn_set_btn_on = 0x7f060146;

		public static final int msg_burn_set_btn_send = 0x7f060144;

		public static final int msg_burn_up_tip1 = 0x7f060142;

		public static final int msg_burn_up_tip2 = 0x7f060143;

		public static final int msg_burn_up_title = 0x7f060141;

		public static final int msg_burned_tip = 0x7f060149;

		public static final int msg_buy_vip_tips = 0x7f060140;

		public static final int msg_del_close = 0x7f06013e;

		public static final int msg_desc1 = 0x7f060135;

		public static final int msg_desc2 = 0x7f060136;

		public static final int msg_desc3 = 0x7f060137;

		public static final int msg_desc4 = 0x7f060138;

		public static final int msg_desc5 = 0x7f060139;

		public static final int msg_desc7 = 0x7f06013a;

		public static final int msg_desc8 = 0x7f06013b;

		public static final int msg_ignore = 0x7f06013f;

		public static final int msg_loading_desc = 0x7f06013d;

		public static final int msg_more_user = 0x7f06012f;

		public static final int msg_normal_desc = 0x7f060050;

		public static final int msg_read_title= 0x7f06013c;
		public static final int msg_not_ticket= 0x7f060133;
		public static final int msg_send_manager= 0x7f060134;
		public static final int msg_send_pix_desc= 0x7f060132;
		public static final int msg_user_desc= 0x7f060131 ;
		public static final int msg_read_cancel = 0x7f06006d;

		public static final int msg_read_ok = 0x7f06006c;

		public static final int msg_search_hint = 0x7f060130;

		public static final int msg_send_gift_pseron_all = 0x7f06015a;

		public static final int msg_send_gift_pseron_cancel = 0x7f06015b;

		public static final int msg_send_gift_pseron_next = 0x7f06015c;

		public static final int msg_send_gift_pseron_null_tips = 0x7f06015d;

		public static final int msg_send_gift_pseron_title_female = 0x7f060158;

		public static final int msg_send_gift_pseron_title_male = 0x7f060159;

		public static final int msg_unperfect_info = 0x7f060157;

		public static final int msg_unread = 0x7f06012d;
		public static final int msg_title = 0x7f06012a;

		public static final int msg_search = 0x7f06012e;
		
		public static final int msg_unburned_tip = 0x7f060148;

		public static final int msglist_desc = 0x7f06012b;

		public static final int multi_share = 0x7f06002d;

		public static final int my_attract_detail = 0x7f06018d;

		public static final int my_attract_user = 0x7f06018c;

		public static final int my_date_title_enroll = 0x7f060360;

		public static final int my_date_title_publlish = 0x7f06035f;

		public static final int my_level_title = 0x7f0602c3;

		public static final int my_meidou_title = 0x7f060055;

		public static final int my_money_title = 0x7f0603ed;

		public static final int my_praise = 0x7f0603d9;

		public static final int mygift_title = 0x7f06030d;

		public static final int neteasemicroblog = 0x7f060017;

		public static final int network_disable_please_check = 0x7f06006b;

		public static final int new_dynamic = 0x7f0603d8;

		public static final int new_looker_ranking = 0x7f0602ed;

		public static final int newfemale_desc_title = 0x7f06005a;
		public static final int password_title = 0x7f06010c;
		public static final int password_hint = 0x7f06010d;
		public static final int next_step = 0x7f06010e;
		public static final int start_reg= 0x7f0600fd;
		public static final int recommend_users_title = 0x7f0600fe;
		public static final int nick_name = 0x7f0603e2;
		public static final int no_banding_email = 0x7f06024b;
		public static final int no_reply = 0x7f0603e8;
		public static final int no_way_to_share_image = 0x7f06011b;
		public static final int normal_lbs_json = 0x7f0602da;
		public static final int not_input = 0x7f0601b5;
		public static final int not_star_user_hint = 0x7f060373;
		public static final int notify_urlHint = 0x7f0602ba;
		public static final int old_pwd_error = 0x7f060250;
		public static final int out_trade_noHint = 0x7f0602b6;
		public static final int partnerHint = 0x7f0602b4;
		public static final int pay_ui_desc1 = 0x7f06029a;
		public static final int pay_ui_desc3 = 0x7f06029c;
		public static final int pay_ui_desc2 = 0x7f06029b;
		public static final int pay_ui_desc4 = 0x7f06029d;
		public static final int pay_ui_desc5 = 0x7f06029e;
		public static final int pay_ui_desc6 = 0x7f06029f;
		public static final int pay_ui_desc7 = 0x7f0602a0;
		public static final int sellerHint = 0x7f0602b5;
		public static final int pay_success = 0x7f060072;

		public static final int pay_error = 0x7f060073;

		public static final int pay_desc1 = 0x7f0602c9;

		public static final int pay_desc2 = 0x7f0602cc;

		public static final int pay_field = 0x7f0602cb;

		public static final int pay_success2 = 0x7f0602ca;

		public static final int personal_signature = 0x7f0603cf;

		public static final int phone_already_register_error_hint = 0x7f060109;

		public static final int phone_auth_code_countdown = 0x7f06010b;

		public static final int phone_auth_code_error_hint = 0x7f060107;

		public static final int phone_auth_code_validate_hint = 0x7f060106;

		public static final int phone_number = 0x7f060101;

		public static final int phone_number_hint = 0x7f060102;

		public static final int phone_validate_error_hint = 0x7f060108;

		public static final int pic_send_desc = 0x7f06005f;

		public static final int pinterest = 0x7f06001f;

		public static final int pinterest_client_inavailable = 0x7f060006;

		public static final int pintu_title = 0x7f060056;

		public static final int please_enter_invite_code = 0x7f0603e1;

		public static final int please_enter_nick_name = 0x7f0603e0;

		public static final int praise = 0x7f0603c8;

		public static final int praised = 0x7f0603c9;

		public static final int praised_count = 0x7f0603ca;

		public static final int praised_fail = 0x7f0603dc;

		public static final int praised_images = 0x7f0603d7;

		public static final int praised_pic = 0x7f0603d6;

		public static final int private_desc = 0x7f0600bd;

		public static final int private_photo_tips = 0x7f0601c7;

		public static final int private_photo_upload = 0x7f060337;

		public static final int public_limitshow_success = 0x7f0603e7;

		public static final int public_txt = 0x7f0603c7;

		public static final int publish_date_address = 0x7f06034a;

		public static final int publish_date_address_hint = 0x7f06034b;

		public static final int publish_date_btn = 0x7f06034f;

		public static final int publish_date_cost = 0x7f060346;

		public static final int publish_date_desc = 0x7f06034c;

		public static final int publish_date_desc_hint = 0x7f06034d;

		public static final int publish_date_time = 0x7f060347;

		public static final int publish_date_time_hint = 0x7f060348;

		public static final int publish_date_time_tips = 0x7f060349;

		public static final int publish_date_tips = 0x7f06034e;

		public static final int publish_date_title = 0x7f06033f;

		public static final int publish_date_topic = 0x7f060340;

		public static final int publish_date_topic_hit = 0x7f060341;

		public static final int publish_date_type = 0x7f060342;

		public static final int publish_date_type_two = 0x7f060343;

		public static final int publish_date_type_two_more = 0x7f060344;

		public static final int publish_date_type_two_more1 = 0x7f060345;

		public static final int publish_limitshow_hint = 0x7f060082;

		public static final int publish_result_fail = 0x7f060357;

		public static final int publish_result_success = 0x7f060356;

		public static final int pull_down_label = 0x7f0602f0;

		public static final int pull_down_release_label = 0x7f0602f1;

		public static final int pull_loading = 0x7f0602f2;

		public static final int pull_to_refresh_footer_pull_label = 0x7f060040;

		public static final int pull_to_refresh_footer_refreshing_label = 0x7f060041;

		public static final int pull_to_refresh_footer_release_label = 0x7f06003f;

		public static final int pull_to_refresh_nomore = 0x7f06003e;

		public static final int pull_to_refresh_pull_label = 0x7f060039;

		public static final int pull_to_refresh_refreshing_label = 0x7f06003c;

		public static final int pull_to_refresh_release_label = 0x7f06003b;

		public static final int pull_to_refresh_tap_label = 0x7f06003d;

		public static final int pull_to_refresh_time = 0x7f06003a;

		public static final int pull_up_label = 0x7f0602f3;

		public static final int pull_up_release_label = 0x7f0602f4;

		public static final int puzzleSuccessfull = 0x7f0603b6;

		public static final int puzzle_share = 0x7f060086;

		public static final int puzzle_share_ = 0x7f06006a;

		public static final int qq = 0x7f06001e;

		public static final int qq_client_inavailable = 0x7f060005;

		public static final int qzone = 0x7f06000b;

		public static final int rank_title = 0x7f060057;

		public static final int ranking_charm = 0x7f0602e2;

		public static final int ranking_enhance = 0x7f060190;

		public static final int ranking_enhance_desc = 0x7f060192;

		public static final int ranking_enhance_loading_desc = 0x7f060191;

		public static final int ranking_near_user = 0x7f06018f;

		public static final int ranking_tuhao = 0x7f0602e1;

		public static final int ranking_user = 0x7f06018e;

		public static final int received_gifts = 0x7f0603d0;

		public static final int recent_visitor = 0x7f0603ce;

		public static final int recycle_detail = 0x7f060193;

		public static final int reg_upload_img_tips = 0x7f060116;

		public static final int reg_user_birthday = 0x7f0600fa;

		public static final int reg_user_height = 0x7f0600fb;

		public static final int reg_user_name = 0x7f0600f8;

		public static final int reg_user_pwd = 0x7f0600f9;

		public static final int register = 0x7f0600dd;

		public static final int register_birthday = 0x7f0600e1;

		public static final int register_dayhint = 0x7f0600e7;

		public static final int register_desc1 = 0x7f0600ee;

		public static final int register_desc2 = 0x7f0600ef;

		public static final int register_desc3 = 0x7f0600f0;

		public static final int register_desc4 = 0x7f0600f1;

		public static final int register_desc5 = 0x7f0600f2;

		public static final int register_desc6 = 0x7f0600f3;

		public static final int register_desc7 = 0x7f0600f4;

		public static final int register_desc8 = 0x7f0600f5;

		public static final int register_email = 0x7f0600df;

		public static final int register_emailhint = 0x7f0600e8;

		public static final int register_name = 0x7f0600e0;

		public static final int register_next = 0x7f0600ed;

		public static final int register_oauth = 0x7f0600e9;

		public static final int register_registernow = 0x7f0600e4;

		public static final int register_sex = 0x7f0600e2;

		public static final int register_step1 = 0x7f0600ea;

		public static final int register_step2 = 0x7f0600eb;

		public static final int register_step3 = 0x7f0600ec;

		public static final int register_tips1 = 0x7f0600e5;

		public static final int register_tips2 = 0x7f0600e6;

		public static final int register_title = 0x7f0600f6;

		public static final int register_wantmeet = 0x7f0600e3;

		public static final int release_to_refresh = 0x7f060034;

		public static final int relogin = 0x7f06006e;

		public static final int renew_vip = 0x7f06039e;

		public static final int renren = 0x7f060011;

		public static final int reply = 0x7f0603da;

		public static final int repeat_record = 0x7f060121;

		public static final int recover = 0x7f060071;

		public static final int report = 0x7f060070;

		public static final int requestLogin = 0x7f0602d5;

		public static final int requestSinaOauth = 0x7f0602d7;

		public static final int requestTencentOauth = 0x7f0602d6;

		public static final int retry_password = 0x7f060122;

		public static final int runningFaceDetection = 0x7f06011c;

		public static final int search_content_empty = 0x7f0602e9;

		public static final int search_hint = 0x7f0602e7;

		public static final int search_tag_title = 0x7f0602eb;

		public static final int search_title = 0x7f0602e8;

		public static final int search_user_title = 0x7f0602ea;

		public static final int selfDetaiTitle = 0x7f0601a8;

		public static final int selfInfo = 0x7f06009a;

		public static final int self_show_buy_tips = 0x7f060167;

		public static final int self_show_currency = 0x7f060165;

		public static final int self_show_currency_tips = 0x7f060166;

		public static final int self_show_set_price_hint = 0x7f060160;

		public static final int self_show_set_price_unit = 0x7f060161;

		public static final int self_show_set_reward = 0x7f060162;

		public static final int self_show_set_send = 0x7f060164;

		public static final int self_show_set_tips = 0x7f060163;

		public static final int self_show_set_title = 0x7f06015f;

		public static final int setting = 0x7f06009b;

		public static final int setting_about = 0x7f0600d5;

		public static final int setting_app_value_txt = 0x7f0600d7;

		public static final int setting_apply_goddess_title = 0x7f0600d3;

		public static final int setting_buy = 0x7f0600b7;

		public static final int setting_buy_direction = 0x7f0600bb;

		public static final int setting_commendation = 0x7f0600d6;

		public static final int setting_feedback = 0x7f0600bc;

		public static final int setting_feedback_direction = 0x7f0600be;

		public static final int setting_guest = 0x7f0600b5;

		public static final int setting_guest_direction = 0x7f0600b6;

		public static final int setting_help = 0x7f0600d4;

		public static final int setting_media_allow = 0x7f0600a9;

		public static final int setting_media_allow_detail = 0x7f0600aa;

		public static final int setting_members_info_edit_title = 0x7f0600d2;

		public static final int setting_monthly = 0x7f0600d0;

		public static final int setting_monthly_direction = 0x7f0600d1;

		public static final int setting_myAccount = 0x7f06009e;

		public static final int setting_myAccount_direction = 0x7f06009f;

		public static final int setting_new_pwd = 0x7f0600c5;

		public static final int setting_new_pwd_lenght_error = 0x7f0600c9;

		public static final int setting_old_pwd = 0x7f0600c4;

		public static final int setting_old_pwd_error = 0x7f0600c7;

		public static final int setting_open_share = 0x7f0600b4;

		public static final int setting_push = 0x7f0600a2;

		public static final int setting_pwd_empty = 0x7f0600c8;

		public static final int setting_quit = 0x7f0600bf;

		public static final int setting_quit_cancel = 0x7f0600c3;

		public static final int setting_quit_error = 0x7f0600c0;

		public static final int setting_quit_loading = 0x7f0600c1;

		public static final int setting_quit_sure = 0x7f0600c2;

		public static final int setting_repeat_new_pwd = 0x7f0600c6;

		public static final int setting_repeat_not_same = 0x7f0600ca;

		public static final int setting_safe = 0x7f0600a0;

		public static final int setting_safe_direction = 0x7f0600ae;

		public static final int setting_sina = 0x7f0600b1;

		public static final int setting_special = 0x7f0600cc;

		public static final int setting_special_direction = 0x7f0600cd;

		public static final int setting_start_push = 0x7f0600ad;

		public static final int setting_start_share = 0x7f0600b2;

		public static final int setting_tencent = 0x7f0600b0;

		public static final int setting_ticket = 0x7f0600ce;

		public static final int setting_ticket_direction = 0x7f0600cf;

		public static final int setting_trouble = 0x7f0600ab;

		public static final int setting_trouble_detail = 0x7f0600ac;

		public static final int setting_trouble_to = 0x7f0600af;

		public static final int setting_upgrade = 0x7f0600d9;

		public static final int setting_weibo_share = 0x7f0600b3;

		public static final int share = 0x7f06002c;

		public static final int share_to = 0x7f06002b;

		public static final int select_one_plat_at_least = 0x7f060030;

		public static final int share_to_qzone = 0x7f060027;

		public static final int sharing = 0x7f06002a;

		public static final int share_completed = 0x7f06002e;

		public static final int share_canceled = 0x7f06002f;

		public static final int select_a_friend = 0x7f060037;

		public static final int shake2share = 0x7f060036;

		public static final int pull_to_refresh = 0x7f060033;

		public static final int refreshing = 0x7f060035;

		public static final int update_download_apk = 0x7f06004f;

		public static final int user_desc1 = 0x7f0601da;

		public static final int user_desc2 = 0x7f0601db;

		public static final int user_desc3 = 0x7f0601dc;

		public static final int user_desc4 = 0x7f0601dd;

		public static final int user_desc5 = 0x7f0601de;

		public static final int user_desc6 = 0x7f0601df;

		public static final int user_desc7 = 0x7f0601e0;

		public static final int user_desc8 = 0x7f0601e1;

		public static final int user_gift_ui_title = 0x7f0602b1;

		public static final int useGangCardTitle = 0x7f0602fa;

		public static final int userName = 0x7f0601d0;

		public static final int userName_editHint = 0x7f0601d1;

		public static final int sign_editHint = 0x7f0601d6;

		public static final int signTypeHint = 0x7f0602bc;

		public static final int share_failed = 0x7f060032;

		public static final int remote_call_failed = 0x7f0602b3;

		public static final int pay_desc = 0x7f0600d8;

		public static final int person_chat = 0x7f060090;

		public static final int setting_clearok = 0x7f0600a7;

		public static final int setting_clearpiccache = 0x7f0600a4;

		public static final int setiing_commit = 0x7f0600cb;

		public static final int setting_desc = 0x7f060194;

		public static final int setting_height = 0x7f060195;

		public static final int setting_market = 0x7f0600b8;

		public static final int setting_mybag = 0x7f0600ba;

		public static final int setting_mydata = 0x7f0600b9;

		public static final int setting_sureclear = 0x7f0600a8;

		public static final int sex = 0x7f0603e4;

		public static final int shortmessage = 0x7f060014;

		public static final int sinaweibo = 0x7f060009;

		public static final int sohumicroblog = 0x7f060015;

		public static final int sohusuishenkan = 0x7f060016;

		public static final int space = 0x7f0603b7;

		public static final int star_user_title = 0x7f060374;

		public static final int subjectHint = 0x7f0602b7;

		public static final int suredesc = 0x7f060067;

		public static final int stytem_user_isnotexist = 0x7f060259;

		public static final int system_all = 0x7f060253;

		public static final int system_desc1 = 0x7f060236;

		public static final int system_desc10 = 0x7f060240;

		public static final int system_desc11 = 0x7f060241;

		public static final int system_desc12 = 0x7f060242;

		public static final int system_desc13 = 0x7f060243;

		public static final int system_desc14 = 0x7f060244;

		public static final int system_desc15 = 0x7f060245;

		public static final int system_desc16 = 0x7f060246;

		public static final int system_desc17 = 0x7f060247;

		public static final int system_desc18 = 0x7f060261;

		public static final int system_desc19 = 0x7f060263;

		public static final int system_desc2 = 0x7f060238;

		public static final int system_desc20 = 0x7f060264;

		public static final int system_desc21 = 0x7f060265;

		public static final int system_desc22 = 0x7f060266;

		public static final int system_desc23 = 0x7f060267;

		public static final int system_desc24 = 0x7f060268;

		public static final int system_desc25 = 0x7f060269;

		public static final int system_desc3 = 0x7f060239;

		public static final int system_desc4 = 0x7f06023a;

		public static final int system_desc5 = 0x7f06023b;

		public static final int system_desc6 = 0x7f06023c;

		public static final int system_desc7 = 0x7f06023d;

		public static final int system_desc8 = 0x7f06023e;

		public static final int system_desc9 = 0x7f06023f;

		public static final int system_dialog_content = 0x7f0600db;

		public static final int system_gps_cannot_get_error = 0x7f060252;

		public static final int system_gps_no_open_error = 0x7f060251;

		public static final int system_hotuser = 0x7f06025e;

		public static final int system_import_update = 0x7f06025c;

		public static final int system_loading = 0x7f060256;

		public static final int system_man = 0x7f060254;

		public static final int system_nearuser = 0x7f060260;

		public static final int system_new_version = 0x7f06025b;

		public static final int system_newuser = 0x7f06025f;

		public static final int system_query_user = 0x7f060258;

		public static final int system_setting_birthday = 0x7f060257;

		public static final int system_ticket_get = 0x7f060262;

		public static final int system_waiting = 0x7f06025a;

		public static final int system_wifi_update = 0x7f06025d;

		public static final int system_women = 0x7f060255;

		public static final int tag_format = 0x7f06007f;

		public static final int tag_title = 0x7f06007e;

		public static final int take_attention = 0x7f0603dd;

		public static final int teach_desc = 0x7f0601b4;

		public static final int tencentweibo = 0x7f06000a;

		public static final int ticket_desc1 = 0x7f0602a1;

		public static final int ticket_desc10 = 0x7f0602aa;

		public static final int ticket_desc11 = 0x7f0602ab;

		public static final int ticket_desc12 = 0x7f0602ac;

		public static final int ticket_desc13 = 0x7f0602ad;

		public static final int ticket_desc2 = 0x7f0602a2;

		public static final int ticket_desc3 = 0x7f0602a3;

		public static final int ticket_desc4 = 0x7f0602a4;

		public static final int ticket_desc5 = 0x7f0602a5;

		public static final int ticket_desc6 = 0x7f0602a6;

		public static final int ticket_desc7 = 0x7f0602a7;

		public static final int ticket_desc8 = 0x7f0602a8;

		public static final int ticket_desc9 = 0x7f0602a9;

		public static final int timemachintdesc = 0x7f060061;

		public static final int topic_accept_desc = 0x7f06017d;

		public static final int topic_operate_error = 0x7f060182;

		public static final int topic_operate_success = 0x7f060181;

		public static final int topic_refuse_desc = 0x7f06017e;

		public static final int topic_send_error = 0x7f060180;

		public static final int topic_send_success = 0x7f06017f;

		public static final int total_feeHint = 0x7f0602b9;

		public static final int trasportation = 0x7f060048;

		public static final int try_again = 0x7f060069;

		public static final int tumblr = 0x7f060021;

		public static final int twitter = 0x7f060010;

		public static final int udpate_alertcancel = 0x7f06004d;

		public static final int udpate_alertconfirm = 0x7f06004c;

		public static final int udpate_alertmsg = 0x7f06004b;

		public static final int udpate_alerttitle = 0x7f06004a;

		public static final int udpate_getmsgerr = 0x7f060049;

		public static final int update_pwd_faild = 0x7f06024f;

		public static final int update_pwd_ok = 0x7f06024e;

		public static final int update_progressmsg = 0x7f06004e;

		public static final int upload_beautifulimg_notstar_user = 0x7f060293;

		public static final int upload_img_btn_text = 0x7f06036c;

		public static final int upload_img_error = 0x7f06036e;

		public static final int upload_img_name_etx_hint = 0x7f060370;

		public static final int upload_img_name_title = 0x7f06036f;

		public static final int upload_img_review_rule_one = 0x7f060369;

		public static final int upload_img_review_rule_three = 0x7f06036b;

		public static final int upload_img_review_rule_title = 0x7f060368;

		public static final int upload_img_review_rule_two = 0x7f06036a;

		public static final int upload_img_tips = 0x7f060364;

		public static final int upload_img_tips2 = 0x7f060365;

		public static final int upload_img_tips3 = 0x7f060366;

		public static final int upload_img_tips4 = 0x7f060367;

		public static final int upload_img_tips_title = 0x7f060363;

		public static final int upload_img_title = 0x7f060362;

		public static final int upload_img_upload_btn_text = 0x7f06036d;

		public static final int upload_limiteshow_notice1 = 0x7f06008b;

		public static final int upload_replay_video = 0x7f060290;
	}

}
