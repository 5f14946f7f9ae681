package com.taobao.wireless.tmpcharge;

public final class R {
    public static final class array {
        public static final int hotgames=0x7f050000;
    }
    public static final class attr {
        public static final int maxLen=0x7f010000;
        public static final int splite_line_display=0x7f010001;
        public static final int splite_line_color=0x7f010002;
        public static final int splite_line_width=0x7f010003;
    }
    public static final class color {
        public static final int bg_light_light_gray=0x7f060020;
        public static final int cart_item_bckcolor=0x7f060027;
        public static final int cart_item_textcolor=0x7f060026;
        public static final int charge_activity_bg_color=0x7f06000b;
        public static final int charge_bg_color=0x7f06000c;
        public static final int color_black=0x7f06000e;
        public static final int color_dark_red_1=0x7f060024;
        public static final int color_dark_red_2=0x7f060025;
        public static final int color_gray=0x7f06001c;
        /** 浅灰色
         */
        public static final int color_light_gray=0x7f060017;
        public static final int color_red_light=0x7f06001b;
        public static final int color_sub_title=0x7f06001d;
        public static final int color_title_text=0x7f06001f;
        public static final int color_white=0x7f06000d;
        /** 分割线
         */
        public static final int divider_color=0x7f06001e;
        public static final int hint_text_color=0x7f060023;
        /** 运营商标题
         */
        public static final int isp_name_color=0x7f060005;
        /** 列表分隔线
         */
        public static final int list_divider_color=0x7f060008;
        public static final int list_fl_tag_color=0x7f060014;
        public static final int list_index_text_color=0x7f060015;
        public static final int login_edit_hint=0x7f060018;
        public static final int phone_name_color=0x7f060002;
        public static final int phone_name_list_item_color=0x7f060003;
        /** 号码文本和提示文本样式
         */
        public static final int phone_number_color=0x7f060000;
        public static final int phone_number_hint_color=0x7f060001;
        /** 价格的颜色
         */
        public static final int price_color=0x7f060007;
        /** 选项标题文本样式
         */
        public static final int price_options_color=0x7f060004;
        public static final int price_title_color=0x7f060006;
        public static final int tab_splite_line_color=0x7f060016;
        public static final int tab_text_selected=0x7f060022;
        public static final int tab_text_unselected=0x7f060021;
        public static final int text_color=0x7f060010;
        public static final int text_color_sub=0x7f06001a;
        public static final int text_hint_color=0x7f060012;
        public static final int text_nofocus_color=0x7f060011;
        public static final int text_price_color=0x7f060013;
        public static final int title_backgroud_color=0x7f060009;
        public static final int title_text_color=0x7f06000a;
        public static final int transparent=0x7f06000f;
        public static final int white=0x7f060019;
    }
    public static final class dimen {
        public static final int isp_name_size=0x7f090003;
        public static final int pay_button_size=0x7f090006;
        public static final int phone_name_size=0x7f090001;
        public static final int phone_number_size=0x7f090000;
        public static final int price_option_size=0x7f090002;
        public static final int price_size=0x7f090005;
        public static final int price_title_size=0x7f090004;
        public static final int rc_activity_horizontal_margin=0x7f09000d;
        public static final int rc_activity_vertical_margin=0x7f09000e;
        public static final int rc_common_margin=0x7f09000c;
        public static final int rc_default_text_size=0x7f09000f;
        public static final int rc_tab_bar_height=0x7f090010;
        public static final int rc_text_activity_size=0x7f09000b;
        /** 通用的文本字号
         */
        public static final int rc_text_common_size=0x7f090007;
        public static final int rc_text_option_list_size=0x7f090008;
        public static final int rc_text_price_size=0x7f090009;
        /** 较小的提示性字号
         */
        public static final int rc_text_small_hint_size=0x7f09000a;
    }
    public static final class drawable {
        public static final int blue=0x7f020030;
        public static final int contact_button_backgroud=0x7f020000;
        public static final int contact_button_icon=0x7f020001;
        public static final int dianxin=0x7f020002;
        public static final int error_page_button_backgroud=0x7f020003;
        public static final int green=0x7f020031;
        public static final int ic_launcher=0x7f020004;
        public static final int ic_sso_taobao_account=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int liantong=0x7f020007;
        public static final int mobile_fengexian=0x7f020008;
        public static final int phone_number_layout_backgroud=0x7f020009;
        public static final int rc_buton_background_negtive=0x7f02000a;
        public static final int rc_buton_background_positive=0x7f02000b;
        public static final int rc_buton_background_pressed=0x7f02000c;
        public static final int rc_charge_history_icon=0x7f02000d;
        public static final int rc_delete=0x7f02000e;
        public static final int rc_display_item_guide_icon=0x7f02000f;
        public static final int rc_face_price_normal_background=0x7f020010;
        public static final int rc_face_price_selected_background=0x7f020011;
        public static final int rc_fp_backgroud_selector=0x7f020012;
        public static final int rc_icon_tongxunlu=0x7f020013;
        public static final int rc_index_display_backgroud=0x7f020014;
        public static final int rc_index_view_bg_iphone_style_selector=0x7f020015;
        public static final int rc_index_view_static_bg=0x7f020016;
        public static final int rc_index_view_static_bg_pressed=0x7f020017;
        public static final int rc_index_view_static_bg_selector=0x7f020018;
        public static final int rc_index_view_touch_bg=0x7f020019;
        public static final int rc_login_frame=0x7f02001a;
        public static final int rc_main_buttom_background_other=0x7f02001b;
        public static final int rc_network_error_icon=0x7f02001c;
        public static final int rc_no_contacts_icon=0x7f02001d;
        public static final int rc_option_list_radio_icon_normal=0x7f02001e;
        public static final int rc_option_list_radio_icon_selected=0x7f02001f;
        public static final int rc_option_list_radio_selector=0x7f020020;
        public static final int rc_pay_button_selector=0x7f020021;
        public static final int rc_pic_outline=0x7f020022;
        public static final int rc_shadow_under_phonenumber=0x7f020023;
        public static final int rc_sousuo_backgroud=0x7f020024;
        public static final int rc_sousuo_icon=0x7f020025;
        public static final int rc_tab_selected_backgroud=0x7f020026;
        public static final int rc_textinput_background=0x7f020027;
        public static final int rc_title_back_btn=0x7f020028;
        public static final int rc_title_back_btn_pressed=0x7f020029;
        public static final int rc_title_back_button_selector=0x7f02002a;
        public static final int rc_title_fengexian=0x7f02002b;
        public static final int red=0x7f02002f;
        public static final int screen_background_black=0x7f020033;
        public static final int title_back_btn=0x7f02002c;
        public static final int title_back_btn_pressed=0x7f02002d;
        public static final int translucent_background=0x7f020034;
        public static final int transparent_background=0x7f020035;
        public static final int yellow=0x7f020032;
        public static final int yidong=0x7f02002e;
    }
    public static final class id {
        public static final int fragment_history_list_container=0x7f0b0039;
        public static final int history_item_icon=0x7f0b000e;
        public static final int history_item_number=0x7f0b000d;
        public static final int history_item_title=0x7f0b000c;
        public static final int history_list=0x7f0b000b;
        public static final int id_activity_field=0x7f0b0037;
        public static final int id_common_title_left_btn=0x7f0b0006;
        public static final int id_display_item_icon=0x7f0b0029;
        public static final int id_display_item_value=0x7f0b0028;
        public static final int id_edittext_clear_icon=0x7f0b002e;
        public static final int id_edittext_clear_icon_layout=0x7f0b002d;
        public static final int id_edittext_tongxunlu_icon=0x7f0b0030;
        public static final int id_edittext_tongxunlu_icon_layout=0x7f0b002f;
        public static final int id_error_page_button=0x7f0b000a;
        public static final int id_error_page_container=0x7f0b0005;
        public static final int id_error_page_icon=0x7f0b0008;
        public static final int id_error_page_text=0x7f0b0009;
        public static final int id_index_list_search_bar=0x7f0b000f;
        public static final int id_option_dialog_cancel=0x7f0b0017;
        public static final int id_option_dialog_list=0x7f0b0016;
        public static final int id_option_dialog_ok=0x7f0b0018;
        public static final int id_order_Page_bottom_line=0x7f0b0020;
        public static final int id_order_Page_head_line=0x7f0b001e;
        public static final int id_order_real_price=0x7f0b0021;
        public static final int id_qq_tab_option_item_radio=0x7f0b001a;
        public static final int id_qq_tab_option_item_title=0x7f0b0019;
        public static final int id_retry_dialog_no=0x7f0b0026;
        public static final int id_retry_dialog_yes=0x7f0b0027;
        public static final int index_view=0x7f0b0011;
        public static final int index_view_indicator=0x7f0b0012;
        public static final int item_face_price=0x7f0b0024;
        public static final int item_number=0x7f0b0014;
        public static final int item_phone_number=0x7f0b0025;
        public static final int item_tb_price=0x7f0b0023;
        public static final int item_title=0x7f0b0013;
        public static final int item_title_text=0x7f0b0015;
        public static final int list_view_main=0x7f0b0010;
        public static final int main_title=0x7f0b0007;
        public static final int order_detail_item_title=0x7f0b001b;
        public static final int order_detail_item_value1=0x7f0b001c;
        public static final int order_detail_item_value2=0x7f0b001d;
        public static final int order_detail_list=0x7f0b001f;
        public static final int order_detail_next_btn=0x7f0b0022;
        public static final int rc_id_button_main_next=0x7f0b0036;
        public static final int rc_id_edittext_button=0x7f0b0004;
        public static final int rc_id_edittext_edit=0x7f0b0003;
        public static final int rc_id_edittext_mobile_name=0x7f0b002c;
        public static final int rc_id_edittext_mobile_number_edit=0x7f0b002b;
        public static final int rc_id_gridview_charge_price_options=0x7f0b0031;
        public static final int rc_id_imageview_isp_icon=0x7f0b0033;
        public static final int rc_id_layout_price=0x7f0b0032;
        public static final int rc_id_textview_curr_price=0x7f0b0035;
        public static final int rc_id_textview_isp_name=0x7f0b0034;
        public static final int rc_id_webview_banner=0x7f0b0038;
        public static final int rc_tab_bar=0x7f0b0001;
        public static final int rc_tab_bar_layout=0x7f0b0000;
        public static final int rc_tab_fragment=0x7f0b0002;
        public static final int tab_mobile_number_input_layout=0x7f0b002a;
    }
    public static final class integer {
        public static final int sso_version_code=0x7f080000;
    }
    public static final class layout {
        public static final int rc_activity_main=0x7f030000;
        public static final int rc_blank_page=0x7f030001;
        public static final int rc_button_edit_text_view=0x7f030002;
        public static final int rc_common_view=0x7f030003;
        public static final int rc_error_msg_page_view=0x7f030004;
        public static final int rc_history_list_fragment_view=0x7f030005;
        public static final int rc_history_list_item_view=0x7f030006;
        public static final int rc_index_activity_layout=0x7f030007;
        public static final int rc_index_list_item=0x7f030008;
        public static final int rc_indexr_list_title_item=0x7f030009;
        public static final int rc_mobile_fp_item_view=0x7f03000a;
        public static final int rc_option_dialog_view=0x7f03000b;
        public static final int rc_option_list_item_view=0x7f03000c;
        public static final int rc_order_detail_item_view=0x7f03000d;
        public static final int rc_order_detail_view=0x7f03000e;
        public static final int rc_pay_succeed_charge_item=0x7f03000f;
        public static final int rc_retry_dialog_view=0x7f030010;
        public static final int rc_tab_display_item_view=0x7f030011;
        public static final int rc_tab_item_view=0x7f030012;
        public static final int rc_tab_mobile_charge_view=0x7f030013;
        public static final int rc_tags_fragment_view=0x7f030014;
    }
    public static final class string {
        public static final int account_label=0x7f070044;
        public static final int app_name=0x7f070001;
        public static final int autologin=0x7f070043;
        public static final int autologin_timeout=0x7f070040;
        public static final int autologin_token_err=0x7f070041;
        public static final int cancel=0x7f070005;
        public static final int cannot_access_contacts=0x7f070020;
        public static final int cannot_create_order=0x7f070025;
        public static final int changeverificationcode=0x7f070030;
        public static final int charge_main_next=0x7f070003;
        public static final int charge_main_title=0x7f070002;
        public static final int creat_order_error_toast=0x7f070023;
        public static final int default_account_name=0x7f07004b;
        public static final int delete_confirm_dialog_message=0x7f070013;
        public static final int login=0x7f07003d;
        public static final int login_info_error_toast=0x7f070024;
        public static final int logintitle=0x7f070031;
        public static final int logout=0x7f07003e;
        public static final int neccessory_info_lack_toast_faceprice=0x7f070015;
        public static final int neccessory_info_lack_toast_keyinfo=0x7f070016;
        public static final int neccessory_info_lack_toast_mobile_number=0x7f070014;
        public static final int networkerr=0x7f070042;
        public static final int no=0x7f070007;
        public static final int notice_absence_sim=0x7f070035;
        public static final int notice_loadfailed=0x7f070034;
        public static final int notice_logingtip=0x7f070033;
        public static final int notice_unkown_sim=0x7f070036;
        public static final int ok=0x7f070004;
        public static final int order_page_next=0x7f070026;
        public static final int order_page_real_price=0x7f070027;
        public static final int order_page_title=0x7f070022;
        public static final int password=0x7f07002a;
        public static final int password1=0x7f07002b;
        public static final int password_hint=0x7f07002e;
        public static final int permission_group_taobao_account=0x7f07004c;
        public static final int permission_group_taobao_account_desc=0x7f07004d;
        public static final int permission_update_taobao_account_credentials=0x7f070050;
        public static final int permission_update_taobao_account_credentials_desc=0x7f070051;
        public static final int permission_use_taobao_account_credentials=0x7f07004e;
        public static final int permission_use_taobao_account_credentials_desc=0x7f07004f;
        public static final int pref_about=0x7f070045;
        public static final int pref_item1=0x7f070046;
        public static final int pref_item2=0x7f070048;
        public static final int pref_value1=0x7f070047;
        public static final int pref_value2=0x7f070049;
        public static final int pref_version=0x7f07004a;
        public static final int progress_mobile_waiting=0x7f07000c;
        public static final int register=0x7f07003f;
        public static final int retry_dialog_message=0x7f070021;
        public static final int search_view_edittext_hint=0x7f070028;
        public static final int sim_type_chinamobile=0x7f070039;
        public static final int sim_type_chinatelecom=0x7f07003a;
        public static final int sim_type_chinaunicom=0x7f07003b;
        public static final int sim_type_tip=0x7f070038;
        public static final int sim_type_tip_title=0x7f070037;
        public static final int sso_version_code_key=0x7f070000;
        public static final int tab_charge_diaplay_item_Type_hint=0x7f070017;
        public static final int tab_charge_diaplay_item_fp_hint=0x7f070018;
        public static final int tab_ecard_info_error_toast=0x7f07001b;
        public static final int tab_ecard_no_item=0x7f07001d;
        public static final int tab_ecard_sorry_no_item=0x7f07001c;
        public static final int tab_ecard_yuan=0x7f07001e;
        /** 联系人
         */
        public static final int tab_mobile_contants_title=0x7f07000a;
        public static final int tab_mobile_curr_price_default=0x7f070008;
        public static final int tab_mobile_error_button_text=0x7f07000f;
        public static final int tab_mobile_error_msg=0x7f07000e;
        /** 去付款
         */
        public static final int tab_mobile_go_to_pay=0x7f070012;
        public static final int tab_mobile_history_title=0x7f07000d;
        public static final int tab_mobile_no_contacts_name=0x7f070010;
        public static final int tab_mobile_number_input_hint=0x7f070011;
        public static final int tab_mobile_tab_title=0x7f070009;
        public static final int tab_toast_no_history=0x7f07001f;
        public static final int tap_item_display_hint=0x7f070019;
        public static final int tap_qq_show_fp_dialog_warning=0x7f07001a;
        public static final int tip_title=0x7f07003c;
        public static final int toast_net_return_error=0x7f07000b;
        public static final int username=0x7f070029;
        public static final int username_hint=0x7f07002d;
        public static final int username_sler=0x7f070032;
        public static final int verificationcode=0x7f07002c;
        public static final int verificationcode_hint=0x7f07002f;
        public static final int yes=0x7f070006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        /** Application theme.
         */
        public static final int AppTheme=0x7f0a0001;
        public static final int Login_edit_text=0x7f0a0003;
        public static final int input_edit_icon=0x7f0a0005;
        public static final int input_edit_text=0x7f0a0004;
        public static final int option_dialog=0x7f0a0007;
        public static final int option_dialog_button=0x7f0a0006;
        public static final int order_list_item_style=0x7f0a0002;
    }
    public static final class styleable {
        /** Attributes that can be used with a MyEditText.
           @see #MyEditText_maxLen
         */
        public static final int[] MyEditText = {
            0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link com.taobao.wireless.tmpcharge.R.attr#maxLen}
          attribute's value can be found in the {@link #MyEditText} array.
        */
        public static final int MyEditText_maxLen = 0;
        /** Attributes that can be used with a TabBarView.
           @see #TabBarView_splite_line_color
           @see #TabBarView_splite_line_display
           @see #TabBarView_splite_line_width
         */
        public static final int[] TabBarView = {
            0x7f010001, 0x7f010002, 0x7f010003
        };
        /**
          <p>This symbol is the offset where the {@link com.taobao.wireless.tmpcharge.R.attr#splite_line_display}
          attribute's value can be found in the {@link #TabBarView} array.
        */
        public static final int TabBarView_splite_line_display = 0;
        /**
          <p>This symbol is the offset where the {@link com.taobao.wireless.tmpcharge.R.attr#splite_line_color}
          attribute's value can be found in the {@link #TabBarView} array.
        */
        public static final int TabBarView_splite_line_color = 1;
        /**
          <p>This symbol is the offset where the {@link com.taobao.wireless.tmpcharge.R.attr#splite_line_width}
          attribute's value can be found in the {@link #TabBarView} array.
        */
        public static final int TabBarView_splite_line_width = 2;
    };
    public static final class xml {
        public static final int account_preferences=0x7f040000;
        public static final int authenticator=0x7f040001;
    }
}
