package pt.aldalor.backend;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689736;
        public static final int TextAppearance_Compat_Notification_Info = 2131689737;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689739;
        public static final int TextAppearance_Compat_Notification_Time = 2131689742;
        public static final int TextAppearance_Compat_Notification_Title = 2131689744;
        public static final int Widget_Compat_NotificationActionContainer = 2131689863;
        public static final int Widget_Compat_NotificationActionText = 2131689864;
        public static final int Widget_Support_CoordinatorLayout = 2131689876;

        private style() {
        }
    }

    public static final class string {
        public static final int abril = 2131623965;
        public static final int status_bar_notification_info_overflow = 2131624232;
        public static final int agosto = 2131623969;
        public static final int dezembro = 2131624052;
        public static final int fevereiro = 2131624071;
        public static final int janeiro = 2131624100;
        public static final int julho = 2131624101;
        public static final int junho = 2131624102;
        public static final int maio = 2131624122;
        public static final int marco = 2131624127;
        public static final int novembro = 2131624180;
        public static final int outubro = 2131624185;
        public static final int setembro = 2131624225;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427396;
        public static final int notification_action_tombstone = 2131427397;
        public static final int notification_template_custom_big = 2131427404;
        public static final int notification_template_icon_group = 2131427405;
        public static final int notification_template_part_chronometer = 2131427409;
        public static final int notification_template_part_time = 2131427410;

        private layout() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361802;

        private integer() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296286;
        public static final int action_divider = 2131296288;
        public static final int action_image = 2131296289;
        public static final int action_text = 2131296295;
        public static final int actions = 2131296296;
        public static final int async = 2131296305;
        public static final int blocking = 2131296310;
        public static final int bottom = 2131296311;
        public static final int chronometer = 2131296329;
        public static final int end = 2131296373;
        public static final int forever = 2131296384;
        public static final int icon = 2131296394;
        public static final int icon_group = 2131296395;
        public static final int info = 2131296399;
        public static final int italic = 2131296402;
        public static final int left = 2131296406;
        public static final int line1 = 2131296408;
        public static final int line3 = 2131296409;
        public static final int none = 2131296427;
        public static final int normal = 2131296428;
        public static final int notification_background = 2131296429;
        public static final int notification_main_column = 2131296430;
        public static final int notification_main_column_container = 2131296431;
        public static final int right = 2131296448;
        public static final int right_icon = 2131296449;
        public static final int right_side = 2131296450;
        public static final int start = 2131296492;
        public static final int tag_transition_group = 2131296500;
        public static final int text = 2131296502;
        public static final int text2 = 2131296503;
        public static final int time = 2131296509;
        public static final int title = 2131296510;
        public static final int top = 2131296515;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165364;
        public static final int notification_bg = 2131165365;
        public static final int notification_bg_low = 2131165366;
        public static final int notification_bg_low_normal = 2131165367;
        public static final int notification_bg_low_pressed = 2131165368;
        public static final int notification_bg_normal = 2131165369;
        public static final int notification_bg_normal_pressed = 2131165370;
        public static final int notification_icon_background = 2131165371;
        public static final int notification_template_icon_bg = 2131165372;
        public static final int notification_template_icon_low_bg = 2131165373;
        public static final int notification_tile_bg = 2131165374;
        public static final int notify_panel_notification_icon_bg = 2131165375;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099749;
        public static final int compat_button_inset_vertical_material = 2131099750;
        public static final int compat_button_padding_horizontal_material = 2131099751;
        public static final int compat_button_padding_vertical_material = 2131099752;
        public static final int compat_control_corner_material = 2131099753;
        public static final int notification_action_icon_size = 2131099820;
        public static final int notification_action_text_size = 2131099821;
        public static final int notification_big_circle_margin = 2131099822;
        public static final int notification_content_margin_start = 2131099823;
        public static final int notification_large_icon_height = 2131099824;
        public static final int notification_large_icon_width = 2131099825;
        public static final int notification_main_column_padding_top = 2131099826;
        public static final int notification_media_narrow_margin = 2131099827;
        public static final int notification_right_icon_size = 2131099828;
        public static final int notification_right_side_padding_top = 2131099829;
        public static final int notification_small_icon_background_padding = 2131099830;
        public static final int notification_small_icon_size_as_large = 2131099831;
        public static final int notification_subtext_size = 2131099832;
        public static final int notification_top_pad = 2131099833;
        public static final int notification_top_pad_large_text = 2131099834;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034235;
        public static final int notification_icon_bg_color = 2131034236;
        public static final int ripple_material_light = 2131034250;
        public static final int secondary_text_default_material_light = 2131034252;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130903187;
        public static final int font = 2130903227;
        public static final int fontProviderAuthority = 2130903229;
        public static final int fontProviderCerts = 2130903230;
        public static final int fontProviderFetchStrategy = 2130903231;
        public static final int fontProviderFetchTimeout = 2130903232;
        public static final int fontProviderPackage = 2130903233;
        public static final int fontProviderQuery = 2130903234;
        public static final int fontStyle = 2130903235;
        public static final int fontWeight = 2130903236;
        public static final int keylines = 2130903265;
        public static final int layout_anchor = 2130903272;
        public static final int layout_anchorGravity = 2130903273;
        public static final int layout_behavior = 2130903274;
        public static final int layout_dodgeInsetEdges = 2130903277;
        public static final int layout_insetEdge = 2130903278;
        public static final int layout_keyline = 2130903279;
        public static final int statusBarBackground = 2130903374;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] CoordinatorLayout = {R.attr.keylines, R.attr.statusBarBackground};
        public static final int[] CoordinatorLayout_Layout = {16842931, R.attr.layout_anchor, R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge, R.attr.layout_keyline};
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, R.attr.font, R.attr.fontStyle, R.attr.fontWeight};

        private styleable() {
        }
    }
}
