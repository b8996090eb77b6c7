package com.vk.vktestapp;

public final class R {
    public static final class array {
        public static final int unisdk_country_codes=0x7f030000;
    }
    public static final class bool {
        public static final int unisdk__config_landscape=0x7f050002;
        public static final int unisdk_common_isTablet=0x7f050003;
    }
    public static final class color {
        public static final int unisdk__anti_addiction_font_13=0x7f06005c;
        public static final int unisdk__anti_addiction_font_15=0x7f06005d;
        public static final int unisdk__font_h15=0x7f06005e;
        public static final int unisdk__font_h15_pressed=0x7f06005f;
        public static final int unisdk__font_h16=0x7f060060;
        public static final int unisdk__transparent=0x7f060061;
        public static final int unisdk_alert_dialog__selector_font_h15=0x7f060062;
        public static final int vk_black=0x7f06014e;
        public static final int vk_black_pressed=0x7f06014f;
        public static final int vk_clear=0x7f060150;
        public static final int vk_color=0x7f060151;
        public static final int vk_grey_color=0x7f060152;
        public static final int vk_light_color=0x7f060153;
        public static final int vk_share_blue_color=0x7f060154;
        public static final int vk_share_gray_line=0x7f060155;
        public static final int vk_share_link_color=0x7f060156;
        public static final int vk_share_link_title_color=0x7f060157;
        public static final int vk_share_top_blue_color=0x7f060158;
        public static final int vk_white=0x7f060159;
    }
    public static final class drawable {
        public static final int bg_toolbar_shadow_dark=0x7f0802ab;
        public static final int ic_ab_app=0x7f0802ac;
        public static final int ic_close_white_24dp=0x7f0802ad;
        public static final int unisdk_alert_dialog__img_bg=0x7f080080;
        public static final int unisdk_alert_dialog__negative_btn=0x7f080081;
        public static final int unisdk_alert_dialog__negative_btn_normal=0x7f080082;
        public static final int unisdk_alert_dialog__negative_btn_pressed=0x7f080083;
        public static final int unisdk_alert_dialog__positive_btn=0x7f080084;
        public static final int unisdk_alert_dialog__positive_btn_normal=0x7f080085;
        public static final int unisdk_alert_dialog__positive_btn_pressed=0x7f080086;
        public static final int unisdk_webview_close=0x7f080087;
        public static final int vk_clear_shape=0x7f0802a8;
        public static final int vk_gray_transparent_shape=0x7f0802a9;
        public static final int vk_share_send_button_background=0x7f0802aa;
    }
    public static final class id {
        public static final int attachmentLinkLayout=0x7f0902d2;
        public static final int captchaAnswer=0x7f0902d3;
        public static final int captcha_container=0x7f0902d4;
        public static final int close_btn=0x7f0902d5;
        public static final int copyUrl=0x7f0902d6;
        public static final int imageView=0x7f0902d7;
        public static final int imagesContainer=0x7f0902d8;
        public static final int imagesScrollView=0x7f0902d9;
        public static final int linkHost=0x7f0902da;
        public static final int linkTitle=0x7f0902db;
        public static final int postContent=0x7f0902dc;
        public static final int postContentLayout=0x7f0902dd;
        public static final int postSettingsLayout=0x7f0902de;
        public static final int progress=0x7f0902df;
        public static final int progressBar=0x7f0902bf;
        public static final int progressBar1=0x7f09008e;
        public static final int sendButton=0x7f0902e0;
        public static final int sendButtonLayout=0x7f0902e1;
        public static final int sendProgress=0x7f0902e2;
        public static final int shareText=0x7f0902e3;
        public static final int topBarLayout=0x7f0902e4;
        public static final int unisdk__alert_btn_divider=0x7f0900f0;
        public static final int unisdk__alert_dialog_footer=0x7f0900f1;
        public static final int unisdk__alert_dialog_selector=0x7f0900f2;
        public static final int unisdk__alert_message=0x7f0900f3;
        public static final int unisdk__alert_negative=0x7f0900f4;
        public static final int unisdk__alert_positive=0x7f0900f5;
        public static final int unisdk__alert_title=0x7f0900f6;
    }
    public static final class layout {
        public static final int unisdk_alert_dialog_view=0x7f0c003e;
        public static final int unisdk_webview_progressdialog=0x7f0c0040;
        public static final int vk_captcha_dialog=0x7f0c00e7;
        public static final int vk_open_auth_dialog=0x7f0c00e8;
        public static final int vk_share_dialog=0x7f0c00e9;
    }
    public static final class string {
        public static final int app_name=0x7f0d001b;
        public static final int com_vk_sdk_ApiVersion=0x7f0d026d;
        public static final int export_ef_alert_cancel=0x7f0d0023;
        public static final int export_ef_alert_confirm=0x7f0d0024;
        public static final int export_ef_alert_message=0x7f0d0025;
        public static final int export_ef_alert_title=0x7f0d0026;
        public static final int unisdk_alert_dialog_info=0x7f0d0030;
        public static final int unisdk_alert_dialog_positive=0x7f0d0031;
        public static final int unisdk_alert_dialog_tips=0x7f0d0032;
        public static final int vk_enter_captcha_text=0x7f0d01e1;
        public static final int vk_name=0x7f0d01e2;
        public static final int vk_new_message_text=0x7f0d01e3;
        public static final int vk_new_post_settings=0x7f0d01e4;
        public static final int vk_retry=0x7f0d01e5;
        public static final int vk_send=0x7f0d01e6;
    }
    public static final class dimen {
        public static final int unisdk__anti_addiction_dialog_width=0x7f07007d;
        public static final int unisdk__anti_addiction_font_13=0x7f07007e;
        public static final int unisdk__anti_addiction_font_15=0x7f07007f;
        public static final int unisdk__btn_02_height=0x7f070080;
        public static final int unisdk__btn_02_width=0x7f070081;
        public static final int unisdk__dialog_content_max_height=0x7f070082;
        public static final int unisdk__font_h15=0x7f070083;
        public static final int unisdk__font_h16=0x7f070084;
        public static final int unisdk__shadow_btn_02_landscape_height=0x7f070085;
        public static final int unisdk__space_10=0x7f070086;
        public static final int unisdk__space_15=0x7f070087;
        public static final int unisdk__space_20=0x7f070088;
        public static final int unisdk__space_5=0x7f070089;
        public static final int unisdk__space_53=0x7f07008a;
        public static final int unisdk__space_6=0x7f07008b;
        public static final int unisdk__space_9=0x7f07008c;
        public static final int unisdk__window_inner_02_height=0x7f07008d;
        public static final int unisdk__window_inner_02_width=0x7f07008e;
        public static final int vk_share_dialog_padding=0x7f0702a4;
        public static final int vk_share_dialog_padding_top=0x7f0702a5;
        public static final int vk_share_dialog_view_padding=0x7f0702a6;
        public static final int vk_share_link_top_margin=0x7f0702a7;
        public static final int vk_share_send_text_size=0x7f0702a8;
        public static final int vk_share_settings_button_min_height=0x7f0702a9;
        public static final int vk_share_title_link_host_size=0x7f0702aa;
        public static final int vk_share_title_link_title_size=0x7f0702ab;
        public static final int vk_share_title_text_size=0x7f0702ac;
        public static final int vk_share_top_button_padding_left=0x7f0702ad;
        public static final int vk_share_top_button_padding_right=0x7f0702ae;
        public static final int vk_share_top_image_margin=0x7f0702af;
        public static final int vk_share_top_line_margin=0x7f0702b0;
        public static final int vk_share_top_panel_height=0x7f0702b1;
        public static final int vk_share_top_title_margin=0x7f0702b2;
    }
    public static final class style {
        public static final int UniAlertDialog=0x7f0e0122;
        public static final int UniAlertDialog_AlertDialog=0x7f0e012f;
        public static final int UniAlertDialog_AntiAddiction=0x7f0e0123;
        public static final int UniAlertDialog_AntiAddiction_FontTheme=0x7f0e0124;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H13=0x7f0e0125;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H15=0x7f0e0126;
        public static final int UniAlertDialog_FontTheme=0x7f0e0127;
        public static final int UniAlertDialog_FontTheme_H15=0x7f0e0128;
        public static final int UniAlertDialog_FontTheme_H16=0x7f0e0129;
        public static final int UniAlertDialog_Shadow=0x7f0e012a;
        public static final int UniAlertDialog_Shadow_02=0x7f0e012b;
        public static final int UniAlertDialog_Window=0x7f0e012c;
        public static final int UniAlertDialog_Window_02=0x7f0e012d;
        public static final int UniAlertDialog_Window_02_Dialog=0x7f0e012e;
        public static final int VKAlertDialog=0x7f0e0316;
        public static final int VK_Transparent=0x7f0e0315;
        public static final int unisdk_webview_dialog=0x7f0e017d;
    }
}
