package com.sybefen.cmviews;

public final class R {
    public static final class anim {
        public static final int dialog_enter = 0x7f040001;
        public static final int dialog_exit = 0x7f040002;
        public static final int image_preview_progress_round = 0x7f040003;
        public static final int progress_round = 0x7f040007;
        public static final int progress_round_pull = 0x7f040008;
        public static final int slide_in_from_bottom = 0x7f04000b;
        public static final int slide_in_from_top = 0x7f04000c;
        public static final int slide_out_to_bottom = 0x7f04000d;
        public static final int slide_out_to_top = 0x7f04000e;
    }

    public static final class array {
        public static final int SchedulePushRemindType = 0x7f0a0000;
        public static final int ScheduleSmsRemindType = 0x7f0a0001;
        public static final int comment1 = 0x7f0a0002;
        public static final int comment2 = 0x7f0a0003;
        public static final int reminds = 0x7f0a0005;
        public static final int times = 0x7f0a0006;
    }

    public static final class attr {
        public static final int allowControl = 0x7f010073;
        public static final int btnText = 0x7f010056;
        public static final int centered = 0x7f010000;
        public static final int civ_border_color = 0x7f010025;
        public static final int civ_border_overlay = 0x7f010026;
        public static final int civ_border_width = 0x7f010024;
        public static final int civ_fill_color = 0x7f010027;
        public static final int click_remove_id = 0x7f01003e;
        public static final int clipPadding = 0x7f010074;
        public static final int collapsed_height = 0x7f01002e;
        public static final int drag_enabled = 0x7f010038;
        public static final int drag_handle_id = 0x7f01003c;
        public static final int drag_scroll_start = 0x7f01002f;
        public static final int drag_start_mode = 0x7f01003b;
        public static final int drop_animation_duration = 0x7f010037;
        public static final int fadeDelay = 0x7f010083;
        public static final int fadeLength = 0x7f010084;
        public static final int fades = 0x7f010082;
        public static final int fillColor = 0x7f010028;
        public static final int fling_handle_id = 0x7f01003d;
        public static final int float_alpha = 0x7f010034;
        public static final int float_background_color = 0x7f010031;
        public static final int footerColor = 0x7f010075;
        public static final int footerIndicatorHeight = 0x7f010078;
        public static final int footerIndicatorStyle = 0x7f010077;
        public static final int footerIndicatorUnderlinePadding = 0x7f010079;
        public static final int footerLineHeight = 0x7f010076;
        public static final int footerPadding = 0x7f01007a;
        public static final int gapWidth = 0x7f01004c;
        public static final int gif = 0x7f010048;
        public static final int gifViewStyle = 0x7f01002d;
        public static final int layout = 0x7f010057;
        public static final int lineWidth = 0x7f01004b;
        public static final int linePosition = 0x7f01007b;
        public static final int max = 0x7f010070;
        public static final int maxHeight = 0x7f01004e;
        public static final int max_drag_scroll_speed = 0x7f010030;
        public static final int noContentImg = 0x7f010054;
        public static final int noContentText = 0x7f010053;
        public static final int pageColor = 0x7f010029;
        public static final int paused = 0x7f010049;
        public static final int ptrAdapterViewBackground = 0x7f010068;
        public static final int ptrAnimationStyle = 0x7f010064;
        public static final int ptrDrawable = 0x7f01005e;
        public static final int ptrDrawableBottom = 0x7f01006a;
        public static final int ptrDrawableEnd = 0x7f010060;
        public static final int ptrDrawableStart = 0x7f01005f;
        public static final int ptrDrawableTop = 0x7f010069;
        public static final int ptrHeaderBackground = 0x7f010059;
        public static final int ptrHeaderSubTextColor = 0x7f01005b;
        public static final int ptrHeaderTextAppearance = 0x7f010062;
        public static final int ptrHeaderTextColor = 0x7f01005a;
        public static final int ptrListViewExtrasEnabled = 0x7f010066;
        public static final int ptrMode = 0x7f01005c;
        public static final int ptrOverScroll = 0x7f010061;
        public static final int ptrRefreshableViewBackground = 0x7f010058;
        public static final int ptrRotateDrawableWhilePulling = 0x7f010067;
        public static final int ptrScrollingWhileRefreshingEnabled = 0x7f010065;
        public static final int ptrShowIndicator = 0x7f01005d;
        public static final int ptrSubHeaderTextAppearance = 0x7f010063;
        public static final int radius = 0x7f01002a;
        public static final int remove_animation_duration = 0x7f010036;
        public static final int remove_enabled = 0x7f01003a;
        public static final int remove_mode = 0x7f010032;
        public static final int roundColor = 0x7f01006b;
        public static final int roundProgressColor = 0x7f01006c;
        public static final int roundWidth = 0x7f01006d;
        public static final int selectedBold = 0x7f01007c;
        public static final int selectedColor = 0x7f01001b;
        public static final int showBtn = 0x7f010055;
        public static final int showDismissIocn = 0x7f010081;
        public static final int slide_shuffle_speed = 0x7f010035;
        public static final int snap = 0x7f01002b;
        public static final int sort_enabled = 0x7f010039;
        public static final int strengthen = 0x7f010080;
        public static final int strokeColor = 0x7f01002c;
        public static final int strokeWidth = 0x7f01001c;
        public static final int style = 0x7f010072;
        public static final int textColor = 0x7f01006e;
        public static final int textIsDisplayable = 0x7f010071;
        public static final int textSize = 0x7f01006f;
        public static final int tip = 0x7f01007f;
        public static final int titlePadding = 0x7f01007d;
        public static final int topPadding = 0x7f01007e;
        public static final int track_drag_sort = 0x7f010033;
        public static final int unselectedColor = 0x7f01001d;
        public static final int use_default_controller = 0x7f01003f;
        public static final int vpiCirclePageIndicatorStyle = 0x7f010085;
        public static final int vpiIconPageIndicatorStyle = 0x7f010086;
        public static final int vpiLinePageIndicatorStyle = 0x7f010087;
        public static final int vpiTabPageIndicatorStyle = 0x7f010089;
        public static final int vpiTitlePageIndicatorStyle = 0x7f010088;
        public static final int vpiUnderlinePageIndicatorStyle = 0x7f01008a;
    }

    public static final class bool {
        public static final int default_circle_indicator_centered = 0x7f070001;
        public static final int default_circle_indicator_snap = 0x7f070002;
        public static final int default_line_indicator_centered = 0x7f070003;
        public static final int default_title_indicator_selected_bold = 0x7f070004;
        public static final int default_underline_indicator_fades = 0x7f070005;
    }

    public static final class color {
        public static final int action_bar_bg_color = 0x7f0b0002;
        public static final int action_bar_split_line_color = 0x7f0b0003;
        public static final int action_bar_split_line_color_temp = 0x7f0b0004;
        public static final int alipay_color = 0x7f0b0007;
        public static final int bg_black_1 = 0x7f0b000d;
        public static final int bg_black_2 = 0x7f0b000e;
        public static final int bg_black_3 = 0x7f0b000f;
        public static final int bg_blue_1 = 0x7f0b0010;
        public static final int bg_blue_2 = 0x7f0b0011;
        public static final int bg_gray_1 = 0x7f0b0014;
        public static final int bg_gray_2 = 0x7f0b0015;
        public static final int bg_green_1 = 0x7f0b0016;
        public static final int bg_red_1 = 0x7f0b0019;
        public static final int bg_white_1 = 0x7f0b001a;
        public static final int btn_actionbar_pressbg = 0x7f0b0021;
        public static final int btn_actionbar_top_pressbg = 0x7f0b0022;
        public static final int cancel_text = 0x7f0b0027;
        public static final int cm_customer_tab_des_color = 0x7f0b002a;
        public static final int color_badge_red = 0x7f0b0031;
        public static final int common_action_bar_split_line_color = 0x7f0b0046;
        public static final int complete_text = 0x7f0b0048;
        public static final int contacts_crumb_dark = 0x7f0b004c;
        public static final int contacts_crumb_highlight = 0x7f0b004d;
        public static final int contacts_line = 0x7f0b0054;
        public static final int contacts_side_indexbar_font = 0x7f0b0055;
        public static final int contacts_side_indexbar_middle_bg = 0x7f0b0056;
        public static final int contacts_side_indexbar_middle_font = 0x7f0b0057;
        public static final int contacts_side_indexbar_middle_font_new = 0x7f0b0058;
        public static final int customer_index_cursor_color = 0x7f0b0064;
        public static final int customer_index_tab_des_color = 0x7f0b0065;
        public static final int customer_index_tab_des_pre_color = 0x7f0b0066;
        public static final int default_circle_indicator_fill_color = 0x7f0b008a;
        public static final int default_circle_indicator_page_color = 0x7f0b008b;
        public static final int default_circle_indicator_stroke_color = 0x7f0b008c;
        public static final int default_line_indicator_selected_color = 0x7f0b008d;
        public static final int default_line_indicator_unselected_color = 0x7f0b008e;
        public static final int default_title_indicator_footer_color = 0x7f0b008f;
        public static final int default_title_indicator_selected_color = 0x7f0b0090;
        public static final int default_title_indicator_text_color = 0x7f0b0091;
        public static final int default_underline_indicator_selected_color = 0x7f0b0092;
        public static final int divider_gray_1 = 0x7f0b0098;
        public static final int empty_view_txt_color = 0x7f0b00bb;
        public static final int font_black_2 = 0x7f0b00c8;
        public static final int font_black_3 = 0x7f0b00c9;
        public static final int font_blue_1 = 0x7f0b00cb;
        public static final int font_gray_1 = 0x7f0b00cc;
        public static final int font_gray_2 = 0x7f0b00cd;
        public static final int font_gray_3 = 0x7f0b00ce;
        public static final int font_gray_4 = 0x7f0b00cf;
        public static final int font_gray_5 = 0x7f0b00d0;
        public static final int font_gray_6 = 0x7f0b00d1;
        public static final int font_gray_7 = 0x7f0b00d2;
        public static final int font_red_1 = 0x7f0b00d3;
        public static final int font_white_1 = 0x7f0b00d4;
        public static final int gray = 0x7f0b00df;
        public static final int model_first_title_color = 0x7f0b0138;
        public static final int model_left_icon_back_color = 0x7f0b0139;
        public static final int model_left_small_text = 0x7f0b013a;
        public static final int model_state_complete = 0x7f0b013b;
        public static final int model_title_one_color = 0x7f0b013c;
        public static final int model_title_right_content_color = 0x7f0b013d;
        public static final int model_title_right_title_color = 0x7f0b013e;
        public static final int model_title_two_color = 0x7f0b013f;
        public static final int no_complete_text = 0x7f0b0146;
        public static final int on_ging_text = 0x7f0b014a;
        public static final int searchbar_hint_text_color = 0x7f0b017b;
        public static final int searchbar_text_color = 0x7f0b017c;
        public static final int selec_tab_line = 0x7f0b017e;
        public static final int selec_tab_title = 0x7f0b017f;
        public static final int selec_time_content = 0x7f0b0180;
        public static final int selec_time_title = 0x7f0b0181;
        public static final int sessionlist_dividerline_bg = 0x7f0b018d;
        public static final int title_text_backcolor = 0x7f0b01c1;
        public static final int title_text_color = 0x7f0b01c2;
        public static final int transparence = 0x7f0b01cf;
        public static final int vpi__background_holo_dark = 0x7f0b01da;
        public static final int vpi__background_holo_light = 0x7f0b01db;
        public static final int vpi__bright_foreground_disabled_holo_dark = 0x7f0b01dc;
        public static final int vpi__bright_foreground_disabled_holo_light = 0x7f0b01dd;
        public static final int vpi__bright_foreground_holo_dark = 0x7f0b01de;
        public static final int vpi__bright_foreground_holo_light = 0x7f0b01df;
        public static final int vpi__bright_foreground_inverse_holo_dark = 0x7f0b01e0;
        public static final int vpi__bright_foreground_inverse_holo_light = 0x7f0b01e1;
        public static final int vpi__dark_theme = 0x7f0b01eb;
        public static final int vpi__light_theme = 0x7f0b01ec;
        public static final int weixin_color = 0x7f0b01e3;
        public static final int white = 0x7f0b01e5;
        public static final int xlistview_txt_color = 0x7f0b01e7;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f080001;
        public static final int activity_vertical_margin = 0x7f080003;
        public static final int default_circle_indicator_radius = 0x7f080005;
        public static final int default_circle_indicator_stroke_width = 0x7f080006;
        public static final int default_line_indicator_gap_width = 0x7f080007;
        public static final int default_line_indicator_line_width = 0x7f080008;
        public static final int default_line_indicator_stroke_width = 0x7f080009;
        public static final int default_title_indicator_clip_padding = 0x7f08000a;
        public static final int default_title_indicator_footer_indicator_height = 0x7f08000b;
        public static final int default_title_indicator_footer_indicator_underline_padding = 0x7f08000c;
        public static final int default_title_indicator_footer_line_height = 0x7f08000d;
        public static final int default_title_indicator_footer_padding = 0x7f08000e;
        public static final int default_title_indicator_text_size = 0x7f08000f;
        public static final int default_title_indicator_title_padding = 0x7f080010;
        public static final int default_title_indicator_top_padding = 0x7f080011;
        public static final int divider_1 = 0x7f080012;
        public static final int header_footer_left_right_padding = 0x7f080013;
        public static final int header_footer_top_bottom_padding = 0x7f080014;
        public static final int indicator_corner_radius = 0x7f080015;
        public static final int indicator_internal_padding = 0x7f080016;
        public static final int indicator_right_padding = 0x7f080017;
        public static final int pullHeight = 0x7f080038;
        public static final int sidebar_top = 0x7f08003b;
        public static final int spilt_line_height = 0x7f08003c;
        public static final int text_size_2x = 0x7f080040;
        public static final int text_size_l = 0x7f080041;
        public static final int text_size_m = 0x7f080042;
        public static final int text_size_s = 0x7f080043;
        public static final int text_size_x = 0x7f080044;
        public static final int tv_sliding_system_font_size = 0x7f080046;
        public static final int wheel_swith_tab_margin_left_or_right = 0x7f080047;
        public static final int wheel_white_default_item_height = 0x7f080048;
        public static final int wheel_white_view_text_size = 0x7f080049;
        public static final int wheelview_text_size = 0x7f08004a;
    }

    public static final class drawable {
        public static final int action_bar_back = 0x7f020000;
        public static final int animate_ellipsis_list = 0x7f020002;
        public static final int bg_blue_cornor_nornal = 0x7f020012;
        public static final int bg_blue_cornor_press = 0x7f020013;
        public static final int bg_color_progressbar = 0x7f020014;
        public static final int bg_shape_searchbar_white_round = 0x7f02001c;
        public static final int bg_yellow_corner_shape = 0x7f02001f;
        public static final int bg_yellow_corner_shape_hl = 0x7f020020;
        public static final int btn_blue_selector = 0x7f020024;
        public static final int btn_no_content_bg = 0x7f020026;
        public static final int button_search_selector = 0x7f02002d;
        public static final int cm_btn_actionbar_bg = 0x7f020035;
        public static final int cm_btn_disable = 0x7f020036;
        public static final int cm_btn_selector = 0x7f020037;
        public static final int cm_edit_button_black_disable = 0x7f020038;
        public static final int contact_list_nav_arrow = 0x7f02003a;
        public static final int contact_search = 0x7f02003b;
        public static final int default_ptr_flip = 0x7f02003d;
        public static final int default_ptr_rotate = 0x7f02003e;
        public static final int del = 0x7f020040;
        public static final int ellipsis_20 = 0x7f02004a;
        public static final int ellipsis_21 = 0x7f02004b;
        public static final int ellipsis_22 = 0x7f02004c;
        public static final int ellipsis_23 = 0x7f02004d;
        public static final int ellipsis_24 = 0x7f02004e;
        public static final int ellipsis_25 = 0x7f02004f;
        public static final int ellipsis_26 = 0x7f020050;
        public static final int ellipsis_27 = 0x7f020051;
        public static final int ellipsis_28 = 0x7f020052;
        public static final int ellipsis_29 = 0x7f020053;
        public static final int ellipsis_30 = 0x7f020054;
        public static final int ellipsis_31 = 0x7f020055;
        public static final int ellipsis_32 = 0x7f020056;
        public static final int ellipsis_33 = 0x7f020057;
        public static final int ellipsis_34 = 0x7f020058;
        public static final int ellipsis_35 = 0x7f020059;
        public static final int ellipsis_36 = 0x7f02005a;
        public static final int ellipsis_37 = 0x7f02005b;
        public static final int ellipsis_38 = 0x7f02005c;
        public static final int ellipsis_39 = 0x7f02005d;
        public static final int empty_icon_new = 0x7f02005e;
        public static final int fc_no_content_icon = 0x7f02005f;
        public static final int fcrm_emptypage_icon = 0x7f020060;
        public static final int fcrm_emptypage_icon_new = 0x7f020061;
        public static final int fcrm_icon_calendar = 0x7f020064;
        public static final int fcrm_icon_calendar2 = 0x7f020065;
        public static final int fcrm_icon_people_empty_new = 0x7f020070;
        public static final int fcrm_icon_pulldown = 0x7f020071;
        public static final int fcrm_loading_arrow = 0x7f020072;
        public static final int fcrm_loading_arrow_new = 0x7f020073;
        public static final int fcrm_loading_bg = 0x7f020074;
        public static final int fcrm_loading_bg_new = 0x7f020075;
        public static final int fcrm_loading_done = 0x7f020076;
        public static final int fcrm_loading_done_new = 0x7f020077;
        public static final int fcrm_loading_p1 = 0x7f020078;
        public static final int fcrm_loading_p1_new = 0x7f020079;
        public static final int fcrm_loading_p2 = 0x7f02007a;
        public static final int fcrm_loading_p2_new = 0x7f02007b;
        public static final int fcrm_loading_p3 = 0x7f02007c;
        public static final int fcrm_loading_p3_new = 0x7f02007d;
        public static final int fcrm_loading_p4 = 0x7f02007e;
        public static final int fcrm_loading_p4_new = 0x7f02007f;
        public static final int ic_launcher = 0x7f0200b4;
        public static final int icon_red_tip = 0x7f0200be;
        public static final int image_preview_1 = 0x7f0200c2;
        public static final int image_preview_10 = 0x7f0200c3;
        public static final int image_preview_11 = 0x7f0200c4;
        public static final int image_preview_12 = 0x7f0200c5;
        public static final int image_preview_2 = 0x7f0200c6;
        public static final int image_preview_3 = 0x7f0200c7;
        public static final int image_preview_4 = 0x7f0200c8;
        public static final int image_preview_5 = 0x7f0200c9;
        public static final int image_preview_6 = 0x7f0200ca;
        public static final int image_preview_7 = 0x7f0200cb;
        public static final int image_preview_8 = 0x7f0200cc;
        public static final int image_preview_9 = 0x7f0200cd;
        public static final int indicator_arrow = 0x7f0200d0;
        public static final int indicator_bg_bottom = 0x7f0200d1;
        public static final int indicator_bg_top = 0x7f0200d2;
        public static final int loading_1 = 0x7f0200d6;
        public static final int loading_10 = 0x7f0200d7;
        public static final int loading_11 = 0x7f0200d8;
        public static final int loading_12 = 0x7f0200d9;
        public static final int loading_2 = 0x7f0200da;
        public static final int loading_3 = 0x7f0200db;
        public static final int loading_4 = 0x7f0200dc;
        public static final int loading_5 = 0x7f0200dd;
        public static final int loading_6 = 0x7f0200de;
        public static final int loading_7 = 0x7f0200df;
        public static final int loading_8 = 0x7f0200e0;
        public static final int loading_9 = 0x7f0200e1;
        public static final int meeting_edit = 0x7f0200f3;
        public static final int miniapp_404 = 0x7f0200f4;
        public static final int no_information = 0x7f0200fb;
        public static final int notice_arrow_right = 0x7f020100;
        public static final int notice_icon = 0x7f020101;
        public static final int orange_horizontal_progressbar = 0x7f020103;
        public static final int pan_search_centre = 0x7f020104;
        public static final int progress_refresh1 = 0x7f020107;
        public static final int progress_refresh10 = 0x7f020108;
        public static final int progress_refresh11 = 0x7f020109;
        public static final int progress_refresh12 = 0x7f02010a;
        public static final int progress_refresh13 = 0x7f02010b;
        public static final int progress_refresh14 = 0x7f02010c;
        public static final int progress_refresh15 = 0x7f02010d;
        public static final int progress_refresh16 = 0x7f02010e;
        public static final int progress_refresh17 = 0x7f02010f;
        public static final int progress_refresh18 = 0x7f020110;
        public static final int progress_refresh19 = 0x7f020111;
        public static final int progress_refresh2 = 0x7f020112;
        public static final int progress_refresh20 = 0x7f020113;
        public static final int progress_refresh21 = 0x7f020114;
        public static final int progress_refresh22 = 0x7f020115;
        public static final int progress_refresh23 = 0x7f020116;
        public static final int progress_refresh24 = 0x7f020117;
        public static final int progress_refresh3 = 0x7f020118;
        public static final int progress_refresh4 = 0x7f020119;
        public static final int progress_refresh5 = 0x7f02011a;
        public static final int progress_refresh6 = 0x7f02011b;
        public static final int progress_refresh7 = 0x7f02011c;
        public static final int progress_refresh8 = 0x7f02011d;
        public static final int progress_refresh9 = 0x7f02011e;
        public static final int return_before_new_normal = 0x7f020129;
        public static final int search_empty_icon_new = 0x7f02012f;
        public static final int search_new_icon = 0x7f020131;
        public static final int searchbar_btn_delete = 0x7f020132;
        public static final int searchbar_delete = 0x7f020134;
        public static final int searchbar_delete_hl = 0x7f020135;
        public static final int selector_tab_indicator_bg = 0x7f02013a;
        public static final int selector_tab_indicator_text_color = 0x7f02013b;
        public static final int selector_tab_transparent_bg = 0x7f02013c;
        public static final int shadow_left = 0x7f020145;
        public static final int shape_sideindexbar_middle_bg = 0x7f020146;
        public static final int tab_badge = 0x7f020148;
        public static final int tab_bg_gray_shape = 0x7f020149;
        public static final int tab_bg_shape = 0x7f02014a;
        public static final int tab_bg_transparent_shape = 0x7f02014b;
        public static final int title_help_guide_icon = 0x7f02014f;
        public static final int vpi__tab_indicator = 0x7f020186;
        public static final int vpi__tab_selected_focused_holo = 0x7f020187;
        public static final int vpi__tab_selected_holo = 0x7f020188;
        public static final int vpi__tab_selected_pressed_holo = 0x7f020189;
        public static final int vpi__tab_unselected_focused_holo = 0x7f02018a;
        public static final int vpi__tab_unselected_holo = 0x7f02018b;
        public static final int vpi__tab_unselected_pressed_holo = 0x7f02018c;
        public static final int wheel_bg = 0x7f02018f;
        public static final int wheel_val = 0x7f020190;
        public static final int wheel_white_bg = 0x7f020191;
        public static final int xlistview_arrow = 0x7f020193;
    }

    public static final class id {
        public static final int FILL = 0x7f0c0023;
        public static final int STROKE = 0x7f0c0024;
        public static final int action_imageview_back = 0x7f0c017a;
        public static final int action_more = 0x7f0c0179;
        public static final int ampm_pv = 0x7f0c00e0;
        public static final int appendLayout = 0x7f0c00b7;
        public static final int back_progress = 0x7f0c0157;
        public static final int both = 0x7f0c001a;
        public static final int bottom = 0x7f0c0010;
        public static final int bottom_divider_line = 0x7f0c01e2;
        public static final int button_home_search_del = 0x7f0c017d;
        public static final int button_home_search_send = 0x7f0c017c;
        public static final int buttoncancle = 0x7f0c00a0;
        public static final int buttonclean = 0x7f0c00a2;
        public static final int buttonsure = 0x7f0c00a1;
        public static final int clickRemove = 0x7f0c0015;
        public static final int container = 0x7f0c0086;
        public static final int crm_emptyview = 0x7f0c00b6;
        public static final int crumb_icon_img = 0x7f0c0093;
        public static final int crumb_name_tv = 0x7f0c0092;
        public static final int cursor = 0x7f0c01df;
        public static final int day = 0x7f0c00a9;
        public static final int dayLayout = 0x7f0c00a8;
        public static final int day_pv = 0x7f0c00df;
        public static final int dialogTabViewCenter = 0x7f0c00a3;
        public static final int disabled = 0x7f0c001b;
        public static final int dismiss_icon = 0x7f0c0124;
        public static final int editText_home_search = 0x7f0c017b;
        public static final int empty_view = 0x7f0c0087;
        public static final int fl_inner = 0x7f0c0158;
        public static final int flingRemove = 0x7f0c0016;
        public static final int flip = 0x7f0c0021;
        public static final int frag_layout = 0x7f0c008c;
        public static final int gridview = 0x7f0c0004;
        public static final int headDetailLayout = 0x7f0c00b8;
        public static final int hour = 0x7f0c00ab;
        public static final int hourLayout = 0x7f0c00aa;
        public static final int hour_pv = 0x7f0c00e1;
        public static final int icon = 0x7f0c0122;
        public static final int id_refresh_animate = 0x7f0c011f;
        public static final int id_refresh_show_height = 0x7f0c0121;
        public static final int id_refresh_tip = 0x7f0c0120;
        public static final int id_viewpager_item_txt = 0x7f0c0005;
        public static final int internal_empty_id = 0x7f0c0006;
        public static final int internal_list_container_id = 0x7f0c0007;
        public static final int internal_progress_container_id = 0x7f0c0008;
        public static final int list = 0x7f0c0126;
        public static final int listview_product_select = 0x7f0c00be;
        public static final int load_gifv = 0x7f0c0143;
        public static final int ll_progress = 0x7f0c0155;
        public static final int mask = 0x7f0c009f;
        public static final int manualOnly = 0x7f0c001c;
        public static final int minute = 0x7f0c00ad;
        public static final int minuteLayout = 0x7f0c00ac;
        public static final int minute_pv = 0x7f0c00e2;
        public static final int month = 0x7f0c0013;
        public static final int monthLayout = 0x7f0c00a7;
        public static final int month_pv = 0x7f0c00de;
        public static final int no_content_btn = 0x7f0c00fb;
        public static final int no_content_img = 0x7f0c00f9;
        public static final int no_content_text = 0x7f0c00fa;
        public static final int no_content_view = 0x7f0c008b;
        public static final int none = 0x7f0c0025;
        public static final int onDown = 0x7f0c0017;
        public static final int onLongPress = 0x7f0c0018;
        public static final int onMove = 0x7f0c0019;
        public static final int pop_backg = 0x7f0c00c0;
        public static final int progress = 0x7f0c0089;
        public static final int progress_bar = 0x7f0c01db;
        public static final int pullDownFromTop = 0x7f0c001d;
        public static final int pullFromEnd = 0x7f0c001e;
        public static final int pullFromStart = 0x7f0c001f;
        public static final int pullUpFromBottom = 0x7f0c0020;
        public static final int pull_to_refresh_image = 0x7f0c0159;
        public static final int pull_to_refresh_progress = 0x7f0c015a;
        public static final int pull_to_refresh_sub_text = 0x7f0c015c;
        public static final int pull_to_refresh_text = 0x7f0c015b;
        public static final int remindTextView = 0x7f0c01e5;
        public static final int remindTitleViewID = 0x7f0c01e4;
        public static final int right_layout = 0x7f0c01e1;
        public static final int right_layout_spline = 0x7f0c01e0;
        public static final int rlt_search = 0x7f0c0178;
        public static final int root = 0x7f0c0138;
        public static final int rootTitleLayout = 0x7f0c01dc;
        public static final int rotate = 0x7f0c0022;
        public static final int scrollview = 0x7f0c000b;
        public static final int search_left_margin = 0x7f0c00fe;
        public static final int searchbar_cancel = 0x7f0c0090;
        public static final int searchbar_content = 0x7f0c008e;
        public static final int searchbar_del = 0x7f0c008f;
        public static final int searchbar_layout = 0x7f0c008d;
        public static final int textView_di = 0x7f0c00bf;
        public static final int timePicker1 = 0x7f0c00a4;
        public static final int timetitle = 0x7f0c00d9;
        public static final int tip = 0x7f0c0123;
        public static final int titleContainer = 0x7f0c01dd;
        public static final int title_line = 0x7f0c00dc;
        public static final int titlelayout = 0x7f0c01de;
        public static final int top = 0x7f0c0012;
        public static final int top_divider_line = 0x7f0c011a;
        public static final int triangle = 0x7f0c0026;
        public static final int tv_cancle = 0x7f0c00da;
        public static final int tv_des = 0x7f0c0156;
        public static final int tv_select = 0x7f0c00db;
        public static final int tv_title = 0x7f0c00d1;
        public static final int underline = 0x7f0c0027;
        public static final int viewpager = 0x7f0c01e3;
        public static final int webview = 0x7f0c000c;
        public static final int x_list = 0x7f0c0127;
        public static final int xlistview_footer_content = 0x7f0c00ae;
        public static final int xlistview_header_1 = 0x7f0c00b2;
        public static final int xlistview_header_2 = 0x7f0c00b3;
        public static final int xlistview_header_3 = 0x7f0c00b4;
        public static final int xlistview_header_4 = 0x7f0c00b5;
        public static final int xlistview_header_arrow = 0x7f0c00bd;
        public static final int xlistview_header_content = 0x7f0c00b9;
        public static final int xlistview_header_content_c = 0x7f0c00ba;
        public static final int xlistview_header_hint_textview = 0x7f0c00af;
        public static final int xlistview_header_loading = 0x7f0c00b0;
        public static final int xlistview_header_loading_bg = 0x7f0c00b1;
        public static final int xlistview_header_text = 0x7f0c00bb;
        public static final int xlistview_header_time = 0x7f0c00bc;
        public static final int year = 0x7f0c00a6;
        public static final int yearLayout = 0x7f0c00a5;
        public static final int year_pv = 0x7f0c00dd;
    }

    public static final class integer {
        public static final int default_circle_indicator_orientation = 0x7f0d0001;
        public static final int default_title_indicator_footer_indicator_style = 0x7f0d0002;
        public static final int default_title_indicator_line_position = 0x7f0d0003;
        public static final int default_underline_indicator_fade_delay = 0x7f0d0004;
        public static final int default_underline_indicator_fade_length = 0x7f0d0005;
    }

    public static final class layout {
        public static final int activity_main = 0x7f030003;
        public static final int base_search_frag_layout = 0x7f030013;
        public static final int base_search_title = 0x7f030014;
        public static final int bread_crumb_item_layout = 0x7f030016;
        public static final int bread_crumbs_layout = 0x7f030017;
        public static final int cm_select_time_dialog_white_style = 0x7f03001c;
        public static final int cm_wheel_component_layout = 0x7f03001d;
        public static final int cmviews_xlistview_footer = 0x7f03001e;
        public static final int cmviews_xlistview_header = 0x7f03001f;
        public static final int common_list_select_layout = 0x7f030021;
        public static final int common_popup_window_layout = 0x7f030022;
        public static final int common_sort_select_layout = 0x7f030023;
        public static final int dialog_selector = 0x7f03002b;
        public static final int dslv_fragment_main = 0x7f03002d;
        public static final int fc_no_content_layout = 0x7f030034;
        public static final int fs_refresh_animator = 0x7f03003f;
        public static final int fs_refresh_header = 0x7f030040;
        public static final int fs_top_tip = 0x7f030041;
        public static final int layout_list_frag = 0x7f030043;
        public static final int layout_stick_headers_xlist_frag = 0x7f030044;
        public static final int layout_xlist_frag = 0x7f030047;
        public static final int list_position = 0x7f030049;
        public static final int miniapp_loading_dialog = 0x7f03005e;
        public static final int progress_horizontal = 0x7f030061;
        public static final int pull_to_refresh_header_horizontal = 0x7f030062;
        public static final int pull_to_refresh_header_vertical = 0x7f030063;
        public static final int search_title_layout = 0x7f030069;
        public static final int swipe_back_layout = 0x7f03006d;
        public static final int view_fswebview_progressbar_layout = 0x7f030081;
        public static final int viewpagerdynic = 0x7f030082;
        public static final int viewpagerdynic_tab_item_layout = 0x7f030083;
    }

    public static final class raw {
        public static final int mini_app_loading = 0x7f060001;
    }

    public static final class string {
        public static final int action_settings = 0x7f0e0000;
        public static final int app_name = 0x7f0e0001;
        public static final int cancel = 0x7f0e0002;
        public static final int hello_world = 0x7f0e0005;
        public static final int loading = 0x7f0e0006;
        public static final int no_data = 0x7f0e000a;
        public static final int no_drag = 0x7f0e000b;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0e000c;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0e000d;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f0e000e;
        public static final int pull_to_refresh_pull_label = 0x7f0e000f;
        public static final int pull_to_refresh_refreshing_label = 0x7f0e0010;
        public static final int pull_to_refresh_release_label = 0x7f0e0011;
        public static final int search_bg_tip = 0x7f0e0014;
        public static final int search_empty_tip = 0x7f0e0015;
        public static final int try_again = 0x7f0e0027;
        public static final int xlistview_footer_hint_nomore = 0x7f0e0028;
        public static final int xlistview_footer_hint_normal = 0x7f0e0029;
        public static final int xlistview_footer_hint_ready = 0x7f0e002a;
        public static final int xlistview_header_hint_loading = 0x7f0e002b;
        public static final int xlistview_header_hint_normal = 0x7f0e002c;
        public static final int xlistview_header_hint_ready = 0x7f0e002d;
        public static final int xlistview_header_hint_success = 0x7f0e002e;
        public static final int xlistview_header_last_time = 0x7f0e002f;
    }

    public static final class style {
        public static final int CustomAppTheme = 0x7f090000;
        public static final int CustomTabPageIndicator = 0x7f090006;
        public static final int CustomTabPageIndicator_Text = 0x7f090007;
        public static final int ProgressBar_webview = 0x7f09000f;
        public static final int StyledTabPageIndicator = 0x7f090011;
        public static final int TextAppearance_TabPageIndicator = 0x7f090012;
        public static final int Theme_PageIndicatorDefaults = 0x7f090014;
        public static final int Widget = 0x7f090016;
        public static final int Widget_GifView = 0x7f09001a;
        public static final int Widget_IconPageIndicator = 0x7f090017;
        public static final int Widget_TabPageIndicator = 0x7f090018;
        public static final int YellowCustomTabPageIndicator = 0x7f09001b;
        public static final int YellowLineCustomTabPageIndicator = 0x7f09001c;
        public static final int YellowLineStyledTabPageIndicator = 0x7f09001d;
        public static final int YellowStyledTabPageIndicator = 0x7f09001e;
        public static final int cm_wheel_btn_style = 0x7f09001f;
        public static final int cm_wheel_btn_white_style = 0x7f090020;
        public static final int cm_wheel_title_text_white_style = 0x7f090021;
        public static final int default_listview_style = 0x7f090025;
        public static final int dialogAnimation = 0x7f090026;
        public static final int list_item_divider_line_bg = 0x7f090027;
        public static final int list_item_divider_v_line_bg = 0x7f090028;
        public static final int todoDialogTheme = 0x7f090029;
        public static final int trans_backgroud_listview_style = 0x7f09002b;
    }

    public static final class styleable {
        public static final int[] CircleImageView;
        public static final int CircleImageView_civ_border_color = 1;
        public static final int CircleImageView_civ_border_overlay = 2;
        public static final int CircleImageView_civ_border_width = 0;
        public static final int CircleImageView_civ_fill_color = 3;
        public static final int[] CirclePageIndicator;
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 4;
        public static final int CirclePageIndicator_pageColor = 5;
        public static final int CirclePageIndicator_radius = 6;
        public static final int CirclePageIndicator_snap = 7;
        public static final int CirclePageIndicator_strokeColor = 8;
        public static final int CirclePageIndicator_strokeWidth = 3;
        public static final int[] CustomTheme;
        public static final int CustomTheme_gifViewStyle = 0;
        public static final int[] DragSortListView;
        public static final int DragSortListView_click_remove_id = 16;
        public static final int DragSortListView_collapsed_height = 0;
        public static final int DragSortListView_drag_enabled = 10;
        public static final int DragSortListView_drag_handle_id = 14;
        public static final int DragSortListView_drag_scroll_start = 1;
        public static final int DragSortListView_drag_start_mode = 13;
        public static final int DragSortListView_drop_animation_duration = 9;
        public static final int DragSortListView_fling_handle_id = 15;
        public static final int DragSortListView_float_alpha = 6;
        public static final int DragSortListView_float_background_color = 3;
        public static final int DragSortListView_max_drag_scroll_speed = 2;
        public static final int DragSortListView_remove_animation_duration = 8;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_remove_mode = 4;
        public static final int DragSortListView_slide_shuffle_speed = 7;
        public static final int DragSortListView_sort_enabled = 11;
        public static final int DragSortListView_track_drag_sort = 5;
        public static final int DragSortListView_use_default_controller = 17;
        public static final int[] GifView;
        public static final int GifView_gif = 0;
        public static final int GifView_paused = 1;
        public static final int[] LinePageIndicator;
        public static final int LinePageIndicator_android_background = 0;
        public static final int LinePageIndicator_centered = 1;
        public static final int LinePageIndicator_gapWidth = 6;
        public static final int LinePageIndicator_lineWidth = 5;
        public static final int LinePageIndicator_selectedColor = 2;
        public static final int LinePageIndicator_strokeWidth = 3;
        public static final int LinePageIndicator_unselectedColor = 4;
        public static final int[] MaxHScrollView;
        public static final int MaxHScrollView_maxHeight = 0;
        public static final int[] NoContentView;
        public static final int NoContentView_btnText = 3;
        public static final int NoContentView_layout = 4;
        public static final int NoContentView_noContentImg = 1;
        public static final int NoContentView_noContentText = 0;
        public static final int NoContentView_showBtn = 2;
        public static final int[] PullToRefresh;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] RoundProgressBar;
        public static final int RoundProgressBar_max = 5;
        public static final int RoundProgressBar_roundColor = 0;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_roundWidth = 2;
        public static final int RoundProgressBar_style = 7;
        public static final int RoundProgressBar_textColor = 3;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int RoundProgressBar_textSize = 4;
        public static final int[] SizeController;
        public static final int SizeController_allowControl = 0;
        public static final int[] TitlePageIndicator;
        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_clipPadding = 4;
        public static final int TitlePageIndicator_footerColor = 5;
        public static final int TitlePageIndicator_footerIndicatorHeight = 8;
        public static final int TitlePageIndicator_footerIndicatorStyle = 7;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        public static final int TitlePageIndicator_footerLineHeight = 6;
        public static final int TitlePageIndicator_footerPadding = 10;
        public static final int TitlePageIndicator_linePosition = 11;
        public static final int TitlePageIndicator_selectedBold = 12;
        public static final int TitlePageIndicator_selectedColor = 3;
        public static final int TitlePageIndicator_titlePadding = 13;
        public static final int TitlePageIndicator_topPadding = 14;
        public static final int[] TopNoticeView;
        public static final int TopNoticeView_showDismissIocn = 2;
        public static final int TopNoticeView_strengthen = 1;
        public static final int TopNoticeView_tip = 0;
        public static final int[] UnderlinePageIndicator;
        public static final int UnderlinePageIndicator_android_background = 0;
        public static final int UnderlinePageIndicator_fadeDelay = 3;
        public static final int UnderlinePageIndicator_fadeLength = 4;
        public static final int UnderlinePageIndicator_fades = 2;
        public static final int UnderlinePageIndicator_selectedColor = 1;
        public static final int[] ViewPagerIndicator;
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;

        static {
            CircleImageView = new int[] {
                2130772004, 2130772005, 2130772006, 2130772007
            };
            CirclePageIndicator = new int[] {
                16842948, 16842964, 2130771968, 2130771996, 2130772008,
                2130772009, 2130772010, 2130772011, 2130772012
            };
            CustomTheme = new int[] {
                2130772013
            };
            DragSortListView = new int[] {
                2130772014, 2130772015, 2130772016, 2130772017, 2130772018,
                2130772019, 2130772020, 2130772021, 2130772022, 2130772023,
                2130772024, 2130772025, 2130772026, 2130772027, 2130772028,
                2130772029, 2130772030, 2130772031
            };
            GifView = new int[] {
                2130772040, 2130772041
            };
            LinePageIndicator = new int[] {
                16842964, 2130771968, 2130771995, 2130771996, 2130771997,
                2130772043, 2130772044
            };
            MaxHScrollView = new int[] {
                2130772046
            };
            NoContentView = new int[] {
                2130772051, 2130772052, 2130772053, 2130772054, 2130772055
            };
            PullToRefresh = new int[] {
                2130772056, 2130772057, 2130772058, 2130772059, 2130772060,
                2130772061, 2130772062, 2130772063, 2130772064, 2130772065,
                2130772066, 2130772067, 2130772068, 2130772069, 2130772070,
                2130772071, 2130772072, 2130772073, 2130772074
            };
            RoundProgressBar = new int[] {
                2130772075, 2130772076, 2130772077, 2130772078, 2130772079,
                2130772080, 2130772081, 2130772082
            };
            SizeController = new int[] {
                2130772083
            };
            TitlePageIndicator = new int[] {
                16842901, 16842904, 16842964, 2130771995, 2130772084,
                2130772085, 2130772086, 2130772087, 2130772088, 2130772089,
                2130772090, 2130772091, 2130772092, 2130772093, 2130772094
            };
            TopNoticeView = new int[] {
                2130772095, 2130772096, 2130772097
            };
            UnderlinePageIndicator = new int[] {
                16842964, 2130771995, 2130772098, 2130772099, 2130772100
            };
            ViewPagerIndicator = new int[] {
                2130772101, 2130772102, 2130772103, 2130772104, 2130772105,
                2130772106, 2130772107
            };
        }
    }

}
