package com.amitshekhar;

public final class R {

    public static final class id {
        public static final int action_container = 2131361856;
        public static final int action_divider = 2131361860;
        public static final int action_image = 2131361866;
        public static final int action_text = 2131361895;
        public static final int actions = 2131361896;
        public static final int async = 2131361910;
        public static final int blocking = 2131361917;
        public static final int chronometer = 2131361998;
        public static final int forever = 2131362086;
        public static final int icon = 2131362097;
        public static final int icon_group = 2131362098;
        public static final int info = 2131362103;
        public static final int italic = 2131362106;
        public static final int line1 = 2131362131;
        public static final int line3 = 2131362132;
        public static final int normal = 2131362163;
        public static final int notification_background = 2131362164;
        public static final int notification_main_column = 2131362165;
        public static final int notification_main_column_container = 2131362166;
        public static final int right_icon = 2131362203;
        public static final int right_side = 2131362204;
        public static final int text = 2131362275;
        public static final int text2 = 2131362276;
        public static final int time = 2131362293;
        public static final int title = 2131362294;
    }

    public static final class styleable {
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamily = {2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831};
        public static final int[] FontFamilyFont = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, 2130968824, 2130968832, 2130968833, 2130968834, 2130969181};
    }

    public static final class string {
        public static final int PORT_NUMBER = 2131820544;
        public static final int app_name = 2131820572;
        public static final int status_bar_notification_info_overflow = 2131820930;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886377;
        public static final int TextAppearance_Compat_Notification_Info = 2131886378;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886380;
        public static final int TextAppearance_Compat_Notification_Time = 2131886383;
        public static final int TextAppearance_Compat_Notification_Title = 2131886385;
        public static final int Widget_Compat_NotificationActionContainer = 2131886557;
        public static final int Widget_Compat_NotificationActionText = 2131886558;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099800;
        public static final int notification_icon_bg_color = 2131099801;
        public static final int ripple_material_light = 2131099812;
        public static final int secondary_text_default_material_light = 2131099814;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165289;
        public static final int compat_button_inset_vertical_material = 2131165290;
        public static final int compat_button_padding_horizontal_material = 2131165291;
        public static final int compat_button_padding_vertical_material = 2131165292;
        public static final int compat_control_corner_material = 2131165293;
        public static final int notification_action_icon_size = 2131165406;
        public static final int notification_action_text_size = 2131165407;
        public static final int notification_big_circle_margin = 2131165408;
        public static final int notification_content_margin_start = 2131165409;
        public static final int notification_large_icon_height = 2131165410;
        public static final int notification_large_icon_width = 2131165411;
        public static final int notification_main_column_padding_top = 2131165412;
        public static final int notification_media_narrow_margin = 2131165413;
        public static final int notification_right_icon_size = 2131165414;
        public static final int notification_right_side_padding_top = 2131165415;
        public static final int notification_small_icon_background_padding = 2131165416;
        public static final int notification_small_icon_size_as_large = 2131165417;
        public static final int notification_subtext_size = 2131165418;
        public static final int notification_top_pad = 2131165419;
        public static final int notification_top_pad_large_text = 2131165420;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230920;
        public static final int notification_bg = 2131230921;
        public static final int notification_bg_low = 2131230922;
        public static final int notification_bg_low_normal = 2131230923;
        public static final int notification_bg_low_pressed = 2131230924;
        public static final int notification_bg_normal = 2131230925;
        public static final int notification_bg_normal_pressed = 2131230926;
        public static final int notification_icon_background = 2131230927;
        public static final int notification_template_icon_bg = 2131230928;
        public static final int notification_template_icon_low_bg = 2131230929;
        public static final int notification_tile_bg = 2131230930;
        public static final int notify_panel_notification_icon_bg = 2131230931;
    }

    public static final class attr {
        public static final int font = 2130968824;
        public static final int fontProviderAuthority = 2130968826;
        public static final int fontProviderCerts = 2130968827;
        public static final int fontProviderFetchStrategy = 2130968828;
        public static final int fontProviderFetchTimeout = 2130968829;
        public static final int fontProviderPackage = 2130968830;
        public static final int fontProviderQuery = 2130968831;
        public static final int fontStyle = 2130968832;
        public static final int fontWeight = 2130968834;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427343;
    }

    public static final class layout {
        public static final int notification_action = 2131558493;
        public static final int notification_action_tombstone = 2131558494;
        public static final int notification_template_custom_big = 2131558501;
        public static final int notification_template_icon_group = 2131558502;
        public static final int notification_template_part_chronometer = 2131558506;
        public static final int notification_template_part_time = 2131558507;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }
}
