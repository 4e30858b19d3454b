package com.milera.byketang;

public final class R {
	public static final class anim {
		public static final int anim_enter_from_bottom = 0x7f050000;
		public static final int anim_enter_from_top = 0x7f050001;
		public static final int anim_exit_from_bottom = 0x7f050002;
		public static final int anim_exit_from_top = 0x7f050003;
		public static final int biz_news_detailpage_loading_large_anim = 0x7f050004;
	}
	public static final class attr {
		/**
		 *maskview
		 */
		public static final int miv_mask_level=0x7f01000c;
		public static final int miv_is_show_mask_on_click=0x7f01000d;
		public static final int miv_mask_color=0x7f01000e;
		public static final int miv_is_ignore_alpha=0x7f01000f;
		
		/**
		 * 自定义view
		 */
		public static final int injectListener=0x7f010037;
		public static final int sel_background=0x7f010038;
		public static final int sel_background_shape=0x7f010039;
		public static final int sel_background_corners=0x7f01003a;
		public static final int sel_background_corner_topLeft=0x7f01003b;
		public static final int sel_background_corner_topRight=0x7f01003c;
		public static final int sel_background_corner_bottomLeft=0x7f01003d;
		public static final int sel_background_corner_bottomRight=0x7f01003e;
		public static final int sel_background_border_color=0x7f01003f;
		public static final int sel_background_border_width=0x7f010040;
		public static final int sel_background_pressed=0x7f010041;
		public static final int sel_background_border_pressed=0x7f010042;
		public static final int sel_background_selected=0x7f010043;
		public static final int sel_background_border_selected=0x7f010044;
		
		/**
		 * cropimageview
		 */
		public static final int cropImageStyle=0x7f010000;
		public static final int highlightColor=0x7f010008;
		public static final int showThirds=0x7f010009;
		public static final int showCircle=0x7f01000a;
		public static final int showHandles=0x7f01000b;
		
		public static final int select_dialog_multichoice=0x7f010001;
		public static final int select_dialog_singlechoice=0x7f010002;
		
		/**
		 * spv view
		 */
		public static final int spv_draw_bitmap_mode=0x7f010003;
		public static final int spv_draw_bitmap_width=0x7f010004;
		public static final int spv_draw_bitmap_height=0x7f010005;
		public static final int spv_min_scale=0x7f010006;
		public static final int spv_max_scale=0x7f010007;
		
		public static final int spv_center_item_background=0x7f010023;
		public static final int spv_visible_item_count=0x7f010024;
		public static final int spv_center_item_position=0x7f010025;
		public static final int spv_is_circulation=0x7f010026;
		public static final int spv_disallow_intercept_touch=0x7f010027;
		public static final int spv_orientation=0x7f010028;
		
		/**
		 * 自定义ImageView
		 */
		public static final int siv_shape=0x7f010029;
		public static final int siv_round_radius=0x7f01002a;
		public static final int siv_round_radius_leftTop=0x7f01002b;
		public static final int siv_round_radius_leftBottom=0x7f01002c;
		public static final int siv_round_radius_rightTop=0x7f01002d;
		public static final int siv_round_radius_rightBottom=0x7f01002e;
		public static final int siv_border_size=0x7f01002f;
		public static final int siv_border_color=0x7f010030;
		/**
		 * 自定义图片比例imageview
		 */
		public static final int riv_width_to_height_ratio=0x7f010015;
		public static final int riv_height_to_width_ratio=0x7f010014;
		public static final int riv_max_width_when_width_fix_drawable=0x7f010012;
		public static final int riv_max_height_when_height_fix_drawable=0x7f010013;
		public static final int riv_is_width_fix_drawable_size_ratio=0x7f010010;
		public static final int riv_is_height_fix_drawable_size_ratio=0x7f010011;
		public static final int riv_height=0x7f010017;
		public static final int riv_width=0x7f010016;
		
		public static final int rpb_background=0x7f010018;
		public static final int rpb_background_width=0x7f010019;
		public static final int rpb_color=0x7f01001a;
		public static final int rpb_width=0x7f01001b;
		public static final int rpb_max_progress=0x7f01001c;
		public static final int rpb_progress=0x7f01001d;
		public static final int stv_text_color_selected=0x7f01001e;
		public static final int stv_text_color_pressed=0x7f01001f;
		public static final int stv_text_color_disable=0x7f010020;
		public static final int mtv_text_color_pressed=0x7f010021;
		public static final int mtv_text_color_disable=0x7f010022;
		
		public static final int spv_alignment=0x7f010036;
		public static final int spv_max_line_width=0x7f010035;
		
		public static final int spv_start_color=0x7f010033;
		public static final int spv_end_color=0x7f010034;
		public static final int spv_max_text_size=0x7f010032;
		public static final int spv_min_text_size=0x7f010031;
	}
	public static final class color {
		public static final int biz_audio_progress_bg=0x7f080000;
		public static final int biz_audio_progress_first=0x7f080001;
		public static final int biz_audio_progress_second=0x7f080002;
		public static final int black_a10_color=0x7f080003;
		

		public static final int color_picker_background_color=0x7f080004;
		public static final int color_picker_border_color=0x7f080005;

		public static final int crop__button_bar=0x7f080006;
		public static final int crop__button_text=0x7f080007;
		public static final int crop__selector_focused=0x7f080008;
		public static final int crop__selector_pressed=0x7f080009;
		public static final int default_bg=0x7f08000a;
		public static final int divider_color=0x7f08000b;
		public static final int dropdown_dark_divider_color=0x7f08000c;
		public static final int dropdown_divider_color=0x7f08000d;
		public static final int graffiti_btn_pressed_color=0x7f08000e;
		public static final int graffiti_btn_text=0x7f08000f;
		
		public static final int normal_color=0x7f080010;
		public static final int select_color=0x7f080011;
		public static final int switcher_item_text_selector=0x7f080012;
	}
	public static final class dimen {

		public static final int activity_horizontal_margin=0x7f090000;
		public static final int activity_vertical_margin=0x7f090001;
		public static final int color_button_height=0x7f090002;
		

		/**
		 * 配色器 宽度
		 */
		public static final int color_picker_gradient_margin=0x7f090003;
		public static final int config_min_scaling_span=0x7f090004;
		public static final int config_min_scaling_touch_major=0x7f090005;
		public static final int crop__bar_height = 0x7f090006;

		public static final int dropdown_item_divider_height=0x7f090007;
		public static final int dropdown_item_height=0x7f090008;
		
		public static final int link_preview_overlay_radius=0x7f090009;
		
		public static final int media_controller_bottom_margin=0x7f09000a;
		public static final int media_controller_button_height=0x7f09000b;
		public static final int media_controller_button_width=0x7f09000c;
		public static final int media_controller_seekbar_height=0x7f09000d;
		public static final int media_controller_seekbar_width=0x7f09000e;
		public static final int media_controller_text_size=0x7f09000f;
		public static final int media_controller_top_margin=0x7f090010;
		public static final int media_controller_view_height=0x7f090011;
		public static final int title_bar_height=0x7f090012;
	}
	
	public static final class drawable {
		public static final int back_bt_selector=0x7f020000;
		public static final int back_rotate_selector=0x7f020001;
		public static final int bg_black_a10_selector=0x7f020002;
		
		
		public static final int biz_audio_sublist_item_img_icon=0x7f020003;
		public static final int biz_news_detailpage_loading_large_icon=0x7f020004;
		
		/**
		 * 视频广告关闭按钮
		 */
		public static final int biz_news_list_ad_video_close_btn=0x7f020005;
		public static final int biz_video_bar_bg=0x7f020006;
		public static final int biz_video_danmaku_switcher_bg=0x7f020007;
		public static final int biz_video_danmaku_write=0x7f020008;
		public static final int biz_video_expand=0x7f020009;
		public static final int biz_video_list_play_icon_big=0x7f02000a;
		
		public static final int biz_video_pause=0x7f02000b;
		public static final int biz_video_play=0x7f02000c;
		public static final int biz_video_progress_thumb=0x7f02000d;
		public static final int biz_video_progressbar=0x7f02000e;
		public static final int biz_video_shrink=0x7f02000f;
		
		public static final int btn_exit_dlna_bg_bg=0x7f020010;
		public static final int bubble=0x7f020011;
		public static final int bubble_arrow_up=0x7f020012;
		public static final int change=0x7f020013;
		public static final int color_button_background=0x7f020014;
		public static final int color_picker_advanced_select_handle=0x7f020015;
		public static final int color_picker_border=0x7f020016;
		public static final int crop__divider=0x7f020017;
		public static final int crop__ic_cancel=0x7f020018;
		public static final int crop__ic_done=0x7f020019;
		public static final int crop__selectable_background=0x7f02001a;
		public static final int crop__texture=0x7f02001b;
		public static final int crop__tile=0x7f02001c;
		
		/**
		 * 橡皮擦
		 */
		public static final int eraser=0x7f020021;

		public static final int dlna_tv_btn_bg_selector=0x7f02001d;
		public static final int dropdown_popup_background=0x7f02001e;
		public static final int dropdown_popup_background_down=0x7f02001f;
		public static final int dropdown_popup_background_up=0x7f020020;
		public static final int exit=0x7f020022;
		public static final int frame_loading=0x7f020023;
		public static final int full=0x7f020024;
		public static final int graffit_imageselector_loading=0x7f020025;
		public static final int graffiti_bar_background=0x7f020026;
		public static final int graffiti_bar_progress=0x7f020027;
		public static final int graffiti_btn_add=0x7f020028;
		public static final int graffiti_btn_back=0x7f020029;
		public static final int graffiti_btn_effect_rect_line=0x7f02002a;
		public static final int graffiti_btn_effect_rect_pressed_black=0x7f02002b;
		public static final int graffiti_btn_effect_round=0x7f02002c;
		public static final int graffiti_btn_effect_round_pressed_yellow=0x7f02002d;
		public static final int graffiti_btn_finish=0x7f02002e;
		public static final int graffiti_btn_sub=0x7f02002f;
		public static final int graffiti_hide_panel=0x7f020030;
		public static final int graffiti_imageselector_image_selected=0x7f020031;
		public static final int graffiti_rotate=0x7f020032;
		public static final int graffiti_seekbar_bg=0x7f020033;
		public static final int graffiti_shader1=0x7f020034;
		public static final int graffiti_shader2=0x7f020035;
		public static final int graffiti_shader3=0x7f020036;
		public static final int graffiti_shader4=0x7f020037;
		public static final int graffiti_shader5=0x7f020038;
		public static final int graffiti_shape_circle_normal=0x7f020039;
		public static final int graffiti_shape_circle_pressed=0x7f02003a;
		public static final int graffiti_shape_rect_pressed_black=0x7f02003b;
		public static final int graffiti_shape_rect_stroke_normal=0x7f02003c;
		public static final int graffiti_shape_rect_stroke_pressed=0x7f02003d;
		public static final int graffiti_thumb_normal=0x7f02003e;
		public static final int graffiti_thumb_pressed=0x7f02003f;
		public static final int graffiti_thumb_seekbarr=0x7f020040;
		public static final int ias_scan_line=0x7f020041;
		public static final int ic_action_bulb=0x7f020042;
		public static final int ic_action_music_2=0x7f020043;
		public static final int ic_action_next_item=0x7f020044;
		public static final int ic_action_previous_item=0x7f020045;
		public static final int ic_action_remove=0x7f020046;
		public static final int ic_launcher=0x7f020047;
		public static final int ic_menu_share_holo_light=0x7f020048;
		public static final int ic_search=0x7f020049;
		public static final int ic_warning=0x7f02004a;
		public static final int icon=0x7f02004b;
		public static final int icon_tv=0x7f02004c;
		public static final int icon_tv_big=0x7f02004d;
		/**
		 * 投屏按钮
		 */
		public static final int icon_tv_small=0x7f02004e;
		public static final int icon_tv_small_gray=0x7f02004f;
		public static final int icon_tv_small_white=0x7f020050;
		public static final int loading=0x7f020051;
		public static final int loading_01=0x7f020052;
		public static final int loading_02=0x7f020053;
		public static final int loading_03=0x7f020054;
		public static final int loading_04=0x7f020055;
		public static final int loading_05=0x7f020056;
		public static final int loading_06=0x7f020057;
		public static final int loading_07=0x7f020058;
		public static final int loading_08=0x7f020059;
		public static final int loading_09=0x7f02005a;
		public static final int loading_10=0x7f02005b;
		public static final int loading_11=0x7f02005c;
		public static final int loading_12=0x7f02005d;
		public static final int networkcut=0x7f02005e;
		public static final int no_volume=0x7f02005f;
		public static final int ondemand_overlay=0x7f020060;
		public static final int photoview_back=0x7f020061;
		public static final int photoview_delete=0x7f020062;
		public static final int play=0x7f020063;
		public static final int progress_dialog_bar_style=0x7f020064;
		public static final int qr_code_bg=0x7f020065;
		public static final int quick_back=0x7f020066;
		public static final int quick_go=0x7f020067;
		public static final int refresh_blue=0x7f020068;
		public static final int refresh_gray=0x7f020069;
		public static final int replay=0x7f02006a;
		public static final int retry=0x7f02006b;
		public static final int return_back=0x7f02006c;
		public static final int save=0x7f02006d;
		public static final int scan_back=0x7f02006e;
		public static final int scan_line=0x7f02006f;
		public static final int screen=0x7f020070;
		public static final int shadow=0x7f020071;
		public static final int shipin_shang=0x7f020072;
		public static final int shipin_xia=0x7f020073;
		public static final int small=0x7f020074;
		public static final int stop=0x7f020075;
		public static final int stop_big=0x7f020076;
		public static final int verify_checkmark=0x7f020077;
		public static final int video_format_switcher_bg=0x7f020078;
		public static final int volume_up=0x7f020079;
	}
	
	public static final class id {
		public static final int always=0x7f0a0004;
		public static final int ampm=0x7f0a0094;
		public static final int arrow_image=0x7f0a00b3;
		public static final int background=0x7f0a0007;
		public static final int bar1_linear=0x7f0a004d;
		public static final int bar_paint_mode=0x7f0a0077;
		/**
		 * 自定义控件
		 *  --画笔形状
		 */
		public static final int bar_shape_mode=0x7f0a007a;
		public static final int begin_progressbar=0x7f0a00ac;
		public static final int btn_amplifier=0x7f0a0088;
		public static final int btn_arrow=0x7f0a007c;
		public static final int btn_back=0x7f0a004a;
		public static final int btn_back_step=0x7f0a0056;
		public static final int btn_cancel=0x7f0a003f;
		public static final int btn_centre_pic=0x7f0a0087;
		public static final int btn_change=0x7f0a0054;
		public static final int btn_clean_all=0x7f0a0057;
		public static final int btn_clear=0x7f0a0075;
		public static final int btn_copy=0x7f0a0079;
		public static final int btn_done=0x7f0a0040;
		public static final int btn_enter=0x7f0a004b;
		/**
		 * 橡皮擦
		 */
		public static final int btn_eraser=0x7f0a0055;
		public static final int btn_exit=0x7f0a0069;
		public static final int btn_fill_circle=0x7f0a007f;
		public static final int btn_fill_rect=0x7f0a0081;
		public static final int btn_hand_write=0x7f0a007b;
		public static final int btn_holl_circle=0x7f0a007e;
		public static final int btn_holl_rect=0x7f0a0080;
		public static final int btn_line=0x7f0a007d;
		public static final int btn_model=0x7f0a0053;
		public static final int btn_move_pic=0x7f0a0086;
		public static final int btn_painter=0x7f0a0078;
		public static final int btn_pen_bitmap=0x7f0a0074;
		public static final int btn_pen_copy=0x7f0a0071;
		public static final int btn_pen_eraser=0x7f0a0072;
		public static final int btn_pen_hand=0x7f0a0070;
		public static final int btn_pen_text=0x7f0a0073;
		public static final int btn_reduce=0x7f0a0089;
		public static final int btn_rotate=0x7f0a0058;
		public static final int btn_save=0x7f0a006b;
		public static final int btn_set_color=0x7f0a0082;
		public static final int btn_undo=0x7f0a0076;
		public static final int buttomContra=0x7f0a002d;
		public static final int capture_back=0x7f0a0014;
		public static final int capture_container=0x7f0a0013;
		public static final int capture_crop_view=0x7f0a0016;
		public static final int capture_mask_bottom=0x7f0a0018;
		public static final int capture_mask_left=0x7f0a0019;
		public static final int capture_mask_right=0x7f0a001a;
		public static final int capture_mask_top=0x7f0a0015;
		public static final int capture_preview=0x7f0a0012;
		public static final int capture_scan_line=0x7f0a0017;
		public static final int center=0x7f0a0001;
		public static final int changing=0x7f0a0005;
		public static final int circle=0x7f0a000b;
		public static final int color_button_swatch=0x7f0a00ba;
		public static final int color_picker_advanced=0x7f0a0036;
		public static final int color_picker_simple=0x7f0a0037;
		public static final int controller=0x7f0a00aa;
		public static final int crop_image=0x7f0a003e;
		public static final int date_picker=0x7f0a0041;
		public static final int date_time_suggestion=0x7f0a0043;
		public static final int date_time_suggestion_label=0x7f0a0045;
		public static final int date_time_suggestion_value=0x7f0a0044;
		public static final int dialog_bg=0x7f0a005f;
		public static final int dialog_enter_btn_01=0x7f0a0063;
		public static final int dialog_enter_btn_02=0x7f0a0064;
		public static final int dialog_enter_msg=0x7f0a0062;
		public static final int dialog_list_title_divider=0x7f0a0061;
		public static final int dialog_title=0x7f0a0060;
		public static final int done_cancel_bar=0x7f0a003d;
		public static final int dropdown_icon=0x7f0a0049;
		public static final int dropdown_label=0x7f0a0047;
		public static final int dropdown_label_wrapper=0x7f0a0046;
		public static final int dropdown_popup_window=0x7f0a0000;
		public static final int dropdown_sublabel=0x7f0a0048;
		public static final int expand=0x7f0a0030;
		public static final int fill=0x7f0a0002;
		public static final int foreground=0x7f0a0008;
		public static final int go_back=0x7f0a00b8;
		public static final int gradient=0x7f0a0034;
		public static final int gradient_border=0x7f0a0033;
		public static final int graffiti__title_bar=0x7f0a006c;
		public static final int graffiti__title_bar2=0x7f0a006d;
		/**
		 * 自定义控件Graffiti
		 */
		public static final int graffiti_btn_back=0x7f0a004e;
		public static final int graffiti_btn_finish=0x7f0a0051;
		public static final int graffiti_btn_hide_panel=0x7f0a0050;
		public static final int graffiti_btn_rotate=0x7f0a008a;
		public static final int graffiti_color_selector_container=0x7f0a0059;
		public static final int graffiti_container=0x7f0a006e;
		public static final int graffiti_edit_container=0x7f0a0085;
		public static final int graffiti_image_selector_container=0x7f0a005b;
		public static final int graffiti_panel=0x7f0a006f;
		public static final int graffiti_selectable_edit=0x7f0a005c;
		public static final int graffiti_selectable_edit_container=0x7f0a008b;
		public static final int graffiti_selectable_remove=0x7f0a008d;
		public static final int graffiti_selectable_top=0x7f0a008c;
		public static final int graffiti_shader_container=0x7f0a005a;
		public static final int graffiti_text_cancel_btn=0x7f0a005d;
		public static final int graffiti_text_enter_btn=0x7f0a005e;
		public static final int graffiti_txt_title=0x7f0a004f;
		public static final int head_tv=0x7f0a0021;
		public static final int hint_s_tv = 0x7f0a001f;
		public static final int hint_tv = 0x7f0a001e;
		public static final int horizontal=0x7f0a0009;
		public static final int hour=0x7f0a008e;
		public static final int icon_view=0x7f0a00b1;
		public static final int image=0x7f0a0065;
		public static final int image_selected=0x7f0a0066;
		
		public static final int iv_photo=0x7f0a0029;
		public static final int left=0x7f0a000e;
		public static final int line=0x7f0a0010;
		public static final int linearLayout=0x7f0a0052;
		public static final int list_image=0x7f0a004c;
		public static final int main_text=0x7f0a00b4;
		public static final int media_controller_progress=0x7f0a002c;
		public static final int milli=0x7f0a0093;
		public static final int minute=0x7f0a008f;
		public static final int more_colors_button=0x7f0a0039;
		public static final int more_colors_button_border=0x7f0a0038;
		
		public static final int network_problem_layout=0x7f0a009f;
		public static final int never=0x7f0a0006;
		public static final int notice_down_pb = 0x7f0a0096;
		public static final int notice_down_tv = 0x7f0a0095;
		public static final int oval=0x7f0a000c;
		public static final int paint_size=0x7f0a0083;
		public static final int paint_size_text=0x7f0a0084;
		public static final int pause=0x7f0a002e;
		public static final int pause_btn=0x7f0a00a8;
		public static final int pause_btn_layout=0x7f0a00a7;
		public static final int pb_rate = 0x7f0a0098;
		public static final int pg_bl_tv = 0x7f0a0099;
		public static final int pg_br_tv = 0x7f0a009a;
		
		public static final int pg_title_tv = 0x7f0a0097;
		public static final int photo_back=0x7f0a0026;
		public static final int photo_delete=0x7f0a0028;
		public static final int photo_hint=0x7f0a002b;
		public static final int photo_loading=0x7f0a002a;
		public static final int photo_title=0x7f0a0027;
		public static final int photo_title_layout=0x7f0a0025;
		public static final int pickers=0x7f0a00ad;
		public static final int play_progress_control=0x7f0a00a4;
		public static final int play_progress_control_img=0x7f0a00a5;
		public static final int play_progress_control_value=0x7f0a00a6;
		public static final int position_in_year=0x7f0a00ae;
		public static final int progressbar=0x7f0a00ab;
		public static final int re_tv=0x7f0a001d;
		public static final int rect=0x7f0a000d;
		public static final int relativelayout=0x7f0a0068;
		public static final int replay=0x7f0a009e;
		public static final int replayLayout=0x7f0a009d;
		public static final int retry=0x7f0a00a0;
		public static final int right=0x7f0a000f;
		public static final int ring=0x7f0a0011;
		public static final int scan_back=0x7f0a001b;
		public static final int scan_line=0x7f0a0022;
		public static final int scan_submit=0x7f0a001c;
		/**
		 * 秒 --》second
		 */
		public static final int second=0x7f0a0091;
		public static final int second_colon=0x7f0a0090;
		public static final int second_dot=0x7f0a0092;
		public static final int seek_bar=0x7f0a0035;
		public static final int select_action_menu_copy=0x7f0a00bd;
		public static final int select_action_menu_cut=0x7f0a00bc;
		public static final int select_action_menu_paste=0x7f0a00be;
		public static final int select_action_menu_select_all=0x7f0a00bb;
		public static final int select_action_menu_share=0x7f0a00bf;
		public static final int select_action_menu_web_search=0x7f0a00c0;
		public static final int selected_color_view=0x7f0a003c;
		public static final int selected_color_view_border=0x7f0a003b;
		/**
		 * --尺寸变小
		 */
		public static final int shrink=0x7f0a0031;
		public static final int size=0x7f0a0003;
		public static final int sub_text=0x7f0a00b5;
		public static final int switcher_item_container=0x7f0a00b6;
		public static final int switcher_select=0x7f0a00b7;
		public static final int text=0x7f0a0032;
		public static final int text_wrapper=0x7f0a00b2;
		public static final int time=0x7f0a002f;
		public static final int time_picker=0x7f0a0042;
		public static final int time_tv=0x7f0a0020;
		public static final int title=0x7f0a003a;
		public static final int title_TV=0x7f0a006a;
		public static final int title_control=0x7f0a00a9;
		public static final int top_view=0x7f0a00b0;
		
		public static final int tv_name_item=0x7f0a0067;
		public static final int vertical=0x7f0a000a;
		public static final int video_inner_container=0x7f0a009b;
		
		public static final int video_list = 0x7f0a0024;
		
		public static final int video_player_item_1 = 0x7f0a0023;
		public static final int video_title=0x7f0a00b9;
		public static final int video_view=0x7f0a009c;
		public static final int volume_control=0x7f0a00a1;
		public static final int volume_control_img=0x7f0a00a2;
		public static final int volume_value=0x7f0a00a3;
		public static final int year=0x7f0a00af;
	}
	public static final class layout {
		public static final int act_capture=0x7f040000;
		
		public static final int act_scan=0x7f040001;
		public static final int activity_main=0x7f040002;
		public static final int activity_photo_view=0x7f040003;
		public static final int biz_video_media_controller=0x7f040004;
		
		public static final int color_picker_advanced_component=0x7f040005;
		public static final int color_picker_dialog_content=0x7f040006;
		public static final int color_picker_dialog_title=0x7f040007;
		public static final int crop__activity_crop=0x7f040008;
		public static final int crop__layout_done_cancel=0x7f040009;
		public static final int date_time_picker_dialog=0x7f04000a;
		public static final int date_time_suggestion=0x7f04000b;
		public static final int dropdown_item=0x7f04000c;
		
		public static final int graffit_layout_image_selector=0x7f04000d;
		
		public static final int graffiti__title_bar=0x7f04000e;
		public static final int graffiti__title_bar2=0x7f04000f;
		public static final int graffiti_color_selector_dialog=0x7f040010;
		
		public static final int graffiti_create_bitmap=0x7f040011;
		
		public static final int graffiti_create_text=0x7f040012;
		
		public static final int graffiti_dialog=0x7f040013;
		
		public static final int graffiti_imageselector_item=0x7f040014;
		
		public static final int item_lv_main=0x7f040015;
		
		public static final int layout_graffiti=0x7f040016;
		
		public static final int multi_field_time_picker_dialog=0x7f040017;
		public static final int notice_down=0x7f040018;
		
		public static final int progress_dialog=0x7f040019;
		
		public static final int super_vodeo_player_layout=0x7f04001a;
		public static final int two_field_date_picker=0x7f04001b;
		
		public static final int validation_message_bubble=0x7f04001c;
		public static final int video_easy_switcher_layout=0x7f04001d;
		public static final int video_title_controller=0x7f04001e;
	}
	
	public static final class menu {
		public static final int select_action_menu=0x7f0d0000;
	}
	public static final class mipmap {
		public static final int back_1=0x7f030000;
		
		public static final int back_2=0x7f030001;
		
		public static final int back_select=0x7f030002;
		public static final int delete_1=0x7f030003;
		public static final int delete_2=0x7f030004;
		public static final int delete_select=0x7f030005;
		public static final int eraser_1=0x7f030006;
		public static final int eraser_2=0x7f030007;
		public static final int eraser_select=0x7f030008;
		public static final int picture=0x7f030009;
		public static final int picture_select=0x7f03000a;
		public static final int rotate=0x7f03000b;
		public static final int rotate_select=0x7f03000c;
		public static final int zoom_select=0x7f03000d;
		public static final int zoon=0x7f03000e;
		
	}
	public static final class raw {
		
		public static final int beep=0x7f070000;
		public static final int contacts_api=0x7f070001;
		public static final int device_capabilities_api=0x7f070002;
		public static final int launch_screen_api=0x7f070003;
		public static final int messaging_api=0x7f070004;
		public static final int presentation_api=0x7f070005;
	}
	public static final class string {
		public static final int accessibility_date_picker_month = 0x7f0b0000;
		public static final int accessibility_date_picker_week = 0x7f0b0001;
		public static final int accessibility_date_picker_year = 0x7f0b0002;
		public static final int accessibility_datetime_picker_date = 0x7f0b0003;
		public static final int accessibility_datetime_picker_time = 0x7f0b0004;
		public static final int accessibility_time_picker_ampm = 0x7f0b0005;
		public static final int accessibility_time_picker_hour = 0x7f0b0006;
		public static final int accessibility_time_picker_milli = 0x7f0b0007;
		public static final int accessibility_time_picker_minute = 0x7f0b0008;
		public static final int accessibility_time_picker_second = 0x7f0b0009;
		public static final int actionbar_share=0x7f0b000a;
		public static final int actionbar_web_search=0x7f0b000b;
		public static final int activity_name=0x7f0b000c;
		public static final int app_name=0x7f0b000d;

		public static final int autofill_popup_content_description = 0x7f0b000e;
		/**
		 * 配色器
		 */
		public static final int color_picker_button_black=0x7f0b000f;
		public static final int color_picker_button_blue=0x7f0b0010;
		public static final int color_picker_button_cancel=0x7f0b0011;
		public static final int color_picker_button_cyan=0x7f0b0012;
		public static final int color_picker_button_green=0x7f0b0013;
		public static final int color_picker_button_magenta=0x7f0b0014;
		public static final int color_picker_button_more=0x7f0b0015;
		public static final int color_picker_button_red=0x7f0b0016;
		public static final int color_picker_button_set=0x7f0b0017;
		public static final int color_picker_button_white=0x7f0b0018;
		public static final int color_picker_button_yellow=0x7f0b0019;
		public static final int color_picker_dialog_title=0x7f0b001a;
		public static final int color_picker_hue=0x7f0b001b;
		public static final int color_picker_saturation=0x7f0b001c;
		public static final int color_picker_value=0x7f0b001d;
		public static final int copy_to_clipboard_failure_message=0x7f0b001e;
		public static final int crop__cancel=0x7f0b001f;
		public static final int crop__done=0x7f0b0020;
		public static final int crop__pick_error=0x7f0b0021;
		public static final int crop__saving=0x7f0b0022;
		public static final int crop__wait=0x7f0b0023;
		public static final int crosswalk_install_title=0x7f0b0024;
		/**
		 * 时间日期选择器
		 */
		public static final int date_picker_dialog_clear=0x7f0b0025;
		public static final int date_picker_dialog_other_button_label=0x7f0b0026;
		public static final int date_picker_dialog_set=0x7f0b0027;
		public static final int date_picker_dialog_title=0x7f0b0028;
		public static final int date_time_picker_dialog_title=0x7f0b0029;
		
		/**
		 * 投屏
		 */
		public static final int dlna_device_title=0x7f0b002a;
		public static final int download_already_exists_toast=0x7f0b002b;
		public static final int download_failed_device_not_found=0x7f0b002c;
		public static final int download_failed_insufficient_space=0x7f0b002d;
		public static final int download_failed_message=0x7f0b002e;
		public static final int download_failed_time_out=0x7f0b002f;
		public static final int download_failed_toast=0x7f0b0030;
		public static final int download_finished_toast=0x7f0b0031;
		public static final int download_no_permission_toast=0x7f0b0032;
		public static final int download_progress_message=0x7f0b0033;
		public static final int download_start_toast=0x7f0b0034;
		public static final int graffiti_app_name=0x7f0b0035;
		public static final int graffiti_cancel=0x7f0b0036;
		public static final int graffiti_cant_undo_after_clearing=0x7f0b0037;
		/**
		 * 清空
		 */
		public static final int graffiti_clear_screen=0x7f0b0038;
		/**
		 * 编辑
		 */
		public static final int graffiti_edit=0x7f0b0039;
		
		public static final int graffiti_enter=0x7f0b003a;
		
		public static final int graffiti_failed=0x7f0b003b;
		/**
		 * 移动屏幕图片
		 */
		public static final int graffiti_moving_pic=0x7f0b003c;
		public static final int graffiti_remove=0x7f0b003d;
		public static final int graffiti_saving_picture=0x7f0b003e;
		public static final int graffiti_success=0x7f0b003f;
		public static final int graffiti_top=0x7f0b0040;
		public static final int http_auth_log_in=0x7f0b0041;
		public static final int http_auth_password=0x7f0b0042;
		public static final int http_auth_title=0x7f0b0043;
		public static final int http_auth_user_name=0x7f0b0044;
		public static final int js_alert_title=0x7f0b0045;
		public static final int js_confirm_title=0x7f0b0046;
		public static final int js_prompt_title=0x7f0b0047;
		public static final int launcher_name=0x7f0b0048;
		public static final int low_memory_error=0x7f0b0049;
		public static final int market_open_failed_message=0x7f0b004a;
		public static final int media_player_error_button=0x7f0b004b;
		public static final int media_player_error_text_invalid_progressive_playback=0x7f0b004c;
		public static final int media_player_error_text_unknown=0x7f0b004d;
		public static final int media_player_error_title=0x7f0b004e;
		/**
		 * 视频加载
		 */
		public static final int media_player_loading_video=0x7f0b004f;
		public static final int month_picker_dialog_title = 0x7f0b0050;
		public static final int opening_file_error = 0x7f0b0051;
		public static final int password_generation_popup_content_description = 0x7f0b0052;
		public static final int profiler_error_toast = 0x7f0b0053;
		public static final int profiler_no_storage_toast = 0x7f0b0054;
		public static final int profiler_started_toast = 0x7f0b0055;
		public static final int profiler_stopped_toast = 0x7f0b0056;
		public static final int ssl_alert_title = 0x7f0b0057;
		public static final int startup_architecture_mismatch_message = 0x7f0b0058;
		public static final int startup_architecture_mismatch_title = 0x7f0b0059;
		public static final int startup_newer_version_message = 0x7f0b005a;
		public static final int startup_newer_version_title = 0x7f0b005b;
		public static final int startup_not_found_message = 0x7f0b005c;
		public static final int startup_not_found_title = 0x7f0b005d;
		public static final int startup_older_version_message = 0x7f0b005e;
		public static final int startup_older_version_title = 0x7f0b005f;
		public static final int startup_signature_check_error_message = 0x7f0b0060;
		public static final int startup_signature_check_error_title = 0x7f0b0061;
		public static final int time_picker_dialog_am = 0x7f0b0062;
		public static final int time_picker_dialog_hour_minute_separator = 0x7f0b0063;
		public static final int time_picker_dialog_minute_second_separator = 0x7f0b0064;
		public static final int time_picker_dialog_pm = 0x7f0b0065;
		public static final int time_picker_dialog_second_subsecond_separator = 0x7f0b0066;
		public static final int time_picker_dialog_title = 0x7f0b0067;
		public static final int week_picker_dialog_title = 0x7f0b0068;
		public static final int xwalk_cancel = 0x7f0b0069;
		public static final int xwalk_close = 0x7f0b006a;
		public static final int xwalk_continue = 0x7f0b006b;
		public static final int xwalk_get_crosswalk = 0x7f0b006c;
		public static final int xwalk_retry = 0x7f0b006d;

	}
	public static final class style {
		/**
		 * Crop 按钮样式
		 */
		public static final int Crop=0x7f0c0000;
		public static final int Crop_ActionButton=0x7f0c0001;
		public static final int Crop_ActionButtonText=0x7f0c0002;
		public static final int Crop_ActionButtonText_Cancel=0x7f0c0003;
		public static final int Crop_ActionButtonText_Done=0x7f0c0004;
		public static final int Crop_DoneCancelBar=0x7f0c0005;
		public static final int DropdownPopupWindow=0x7f0c0006;
		public static final int SelectActionMenuShare=0x7f0c0007;
		public static final int SelectActionMenuWebSearch=0x7f0c0008;
		public static final int SelectPopupDialog=0x7f0c0009;
		public static final int player_controller_divider=0x7f0c000a;
		public static final int player_controller_text=0x7f0c000b;
		public static final int progress_dialog_style=0x7f0c000c;
		public static final int switcher_item_text_style=0x7f0c000d;
		public static final int video_progressbar_style=0x7f0c000e;
	}
	public static final class styleable {
		
		/**
		 * spv view
		 */
		public static final int[] BitmapScrollPicker = {
				0x7f010003,
				0x7f010004,
				0x7f010005,
				0x7f010006,
				0x7f010007
		};
		public static final int BitmapScrollPicker_spv_draw_bitmap_mode = 0;
		public static final int BitmapScrollPicker_spv_draw_bitmap_width = 1;
		public static final int BitmapScrollPicker_spv_draw_bitmap_height = 2;
		public static final int BitmapScrollPicker_spv_min_scale = 3;
		public static final int BitmapScrollPicker_spv_max_scale = 4;
		public static final int[] CropImageView = {
				0x7f010008,
				0x7f010009,
				0x7f01000a,
				0x7f01000b
		};
		public static final int CropImageView_highlightColor = 0;
		public static final int CropImageView_showThirds = 1;
		public static final int CropImageView_showCircle = 2;
		public static final int CropImageView_showHandles = 3;
		public static final int[] MaskImageView = {
				0x7f01000c,
				0x7f01000d,
				0x7f01000e,
				0x7f01000f
		};
		public static final int MaskImageView_miv_mask_level = 0;
		public static final int MaskImageView_miv_is_show_mask_on_click = 1;
		public static final int MaskImageView_miv_mask_color = 2;
		public static final int MaskImageView_miv_is_ignore_alpha = 3;
		/**
		 * My control View
		 */
		public static final int[] View = {
				0x7f010037,
				0x7f010038,
				0x7f010039,
				0x7f01003a,
				0x7f01003b,
				0x7f01003c,
				0x7f01003d,
				0x7f01003e,
				0x7f01003f,
				0x7f010040,
				0x7f010041,
				0x7f010042,
				0x7f010043,
				0x7f010044
		};
		public static final int View_injectListener = 0;
		public static final int View_sel_background = 1;
		public static final int View_sel_background_shape = 2;
		public static final int View_sel_background_corners = 3;
		public static final int View_sel_background_corner_topLeft = 4;
		public static final int View_sel_background_corner_topRight = 5;
		public static final int View_sel_background_corner_bottomLeft = 6;
		public static final int View_sel_background_corner_bottomRight = 7;
		public static final int View_sel_background_border_color = 8;
		public static final int View_sel_background_border_width = 9;
		public static final int View_sel_background_pressed = 10;
		public static final int View_sel_background_border_pressed = 11;
		public static final int View_sel_background_selected = 12;
		public static final int View_sel_background_border_selected = 13;
		public static final int[] RatioImageView = {
				0x7f010010,
				0x7f010011,
				0x7f010012,
				0x7f010013,
				0x7f010014,
				0x7f010015,
				0x7f010016,
				0x7f010017
		};
		public static final int RatioImageView_riv_width_to_height_ratio = 5;
		public static final int RatioImageView_riv_height_to_width_ratio = 4;
		public static final int RatioImageView_riv_max_width_when_width_fix_drawable = 2;
		public static final int RatioImageView_riv_max_height_when_height_fix_drawable = 3;
		public static final int RatioImageView_riv_is_width_fix_drawable_size_ratio = 0;
		public static final int RatioImageView_riv_is_height_fix_drawable_size_ratio = 1;
		public static final int RatioImageView_riv_height = 7;
		public static final int RatioImageView_riv_width = 6;
		public static final int[] RoundProgressBar = {
				0x7f010018,
				0x7f010019,
				0x7f01001a,
				0x7f01001b,
				0x7f01001c,
				0x7f01001d
		};
		public static final int RoundProgressBar_rpb_background = 0;
		public static final int RoundProgressBar_rpb_background_width = 1;
		public static final int RoundProgressBar_rpb_color = 2;
		public static final int RoundProgressBar_rpb_width = 3;
		public static final int RoundProgressBar_rpb_max_progress = 4;
		public static final int RoundProgressBar_rpb_progress = 5;
		public static final int[] STextView = {
				0x7f01001e,
				0x7f01001f,
				0x7f010020,
				0x7f010021,
				0x7f010022
		};
		public static final int STextView_stv_text_color_selected = 0;
		public static final int STextView_stv_text_color_pressed = 1;
		public static final int STextView_stv_text_color_disable = 2;
		public static final int STextView_mtv_text_color_pressed = 3;
		public static final int STextView_mtv_text_color_disable = 4;
		public static final int[] ScrollPickerView = {
				0x7f010023,
				0x7f010024,
				0x7f010025,
				0x7f010026,
				0x7f010027,
				0x7f010028
		};
		public static final int ScrollPickerView_spv_center_item_background = 0;
		public static final int ScrollPickerView_spv_visible_item_count = 1;
		public static final int ScrollPickerView_spv_center_item_position = 2;
		public static final int ScrollPickerView_spv_is_circulation = 3;
		public static final int ScrollPickerView_spv_disallow_intercept_touch = 4;
		public static final int ScrollPickerView_spv_orientation = 5;
		public static final int[] ShapeImageView = {
				0x7f010029,
				0x7f01002a,
				0x7f01002b,
				0x7f01002c,
				0x7f01002d,
				0x7f01002e,
				0x7f01002f,
				0x7f010030
		};
		public static final int ShapeImageView_siv_shape = 0;
		public static final int ShapeImageView_siv_round_radius = 1;
		public static final int ShapeImageView_siv_round_radius_leftTop = 2;
		public static final int ShapeImageView_siv_round_radius_leftBottom = 3;
		public static final int ShapeImageView_siv_round_radius_rightTop = 4;
		public static final int ShapeImageView_siv_round_radius_rightBottom = 5;
		public static final int ShapeImageView_siv_border_size = 6;
		public static final int ShapeImageView_siv_border_color = 7;
		public static final int[] StringScrollPicker = {
				0x7f010031,
				0x7f010032,
				0x7f010033,
				0x7f010034,
				0x7f010035,
				0x7f010036
		};
		public static final int StringScrollPicker_spv_min_text_size = 0;
		public static final int StringScrollPicker_spv_max_text_size = 1;
		public static final int StringScrollPicker_spv_start_color = 2;
		public static final int StringScrollPicker_spv_end_color = 3;
		public static final int StringScrollPicker_spv_max_line_width = 4;
		public static final int StringScrollPicker_spv_alignment = 5;
	};
	public static final class xml {
		public static final int config=0x7f060000;
	}
}
