package me.evvedor.navigationbar;

public final class R {
    public static final class attr {
        public static final int colorAccent = 0x7f010003;
        public static final int textColorPrimary = 0x7f010010;
        public static final int navigationTextStyle = 0x7f01000c;
        public static final int isNavigationBarTheme = 0x7f010006;
        public static final int upIndicator = 0x7f010013;
        public static final int upIndicatorText = 0x7f010014;
        public static final int windowNavigationBar = 0x7f010015;
        public static final int navigationBarOverlay = 0x7f010008;
        //NavigationBar attr(style)
        public static final int navigationBarStyle = 0x7f01000a;
        public static final int navigationDropdownStyle = 0x7f01000b;
        public static final int navigationBarSize = 0x7f010009;
        public static final int navigationBarItemBackground = 0x7f010007;
        public static final int displayOptions = 0x7f010005;
        public static final int titleTextStyle = 0x7f010011;
        //AutoStateButton attr(style)
        public static final int autoStateButtonStyle = 0x7f010001;
        public static final int pressedAplha = 0x7f010016;

        public static final int colorPrimary = 0x7f010004;
    }

    public static final class id {
        public static final int navigationBarContainer = 0x7f0e0041;
        public static final int navigationBar = 0x7f0e0040;
        public static final int listNavigation = 0x7f0e003e;
        public static final int navigationTitle = 0x7f0e0043;
        public static final int primaryNavigationItemContainer = 0x7f0e0052;
        public static final int navigationBarContentContainer = 0x7f0e0042;
        public static final int secondaryNavigationItemContainer = 0x7f0e0065;
        public static final int upNavigationItem = 0x7f0e0081;
        public static final int displayPrimaryNavigationAsUp = 0x7f0e0084;
        public static final int displayShowCustom = 0x7f0e0085;
        public static final int displayShowLogo = 0x7f0e0086;
        public static final int displayShowTitle = 0x7f0e0087;
        public static final int navigationCustomContainer = 0x7f0e02b7;
    }

    public static final class drawable {
        public static final int navigation_list_selector = 0x7f0201d2;
        public static final int navigation_list_dropdown_background = 0x7f0201d0;
        public static final int navigation_list_dropdown_background_light = 0x7f0201d1;
        public static final int ic_up = 0x7f020118;
        public static final int list_navigation_background = 0x7f0201b2;
    }

    public static final class color {
        public static final int text_color_primary = 0x7f0d004c;
        public static final int navigation_list_item_text_selector = 0x7f0d0066;
        public static final int color_primary = 0x7f0d001a;
        public static final int color_accent = 0x7f0d0017;
        public static final int color_accent_reverse = 0x7f0d0018;
        public static final int color_primary_reverse = 0x7f0d001b;
        public static final int text_color_primary_reverse = 0x7f0d004d;
        public static final int white = 0x7f0d005b;
    }

    public static final class dimen {
        public static final int default_navigation_bar_size = 0x7f0a000b;
    }

    public static final class layout {
        public static final int layout_navigation_bar = 0x7f0400b9;
        public static final int layout_navigation_bar_content = 0x7f0400ba;
        public static final int layout_navigation_bar_item = 0x7f0400bb;
        public static final int layout_navigation_bar_overlay = 0x7f0400bc;
    }

    public static final class style {
        public static final int TextAppearance_NavigationBar_Title = 0x7f090051;
        public static final int TextAppearance_NavigationBar_Navigation = 0x7f090050;
        public static final int Widget_NavigationBar = 0x7f09005b;
        public static final int Theme_Base_NavigationBar = 0x7f090000;
        public static final int Theme_Base_NavigationBar_Light = 0x7f090001;
        public static final int Widget_NavigationDropDown = 0x7f09005c;
        public static final int Theme_NavigationBar = 0x7f090052;
        public static final int Theme_NavigationBar_Light = 0x7f090053;
        public static final int Theme_NavigationBar_Light_DarkNavigationBar = 0x7f090054;
        public static final int Widget_NavigationDropDown_Light = 0x7f09005d;
    }

    public static final class string {
        public static final int navigation_finish = 0x7f08002a;
        public static final int navigation_back = 0x7f080029;
    }

    public static final class styleable {
        public static final int NavigationBar_android_background = 0x00000000;
        public static final int NavigationBar_displayOptions = 0x00000001;
        public static final int NavigationBar_navigationTextStyle = 0x00000002;
        public static final int NavigationBar_titleTextStyle = 0x00000003;
        public static final int AutoStateButton_pressedAplha = 0x00000000;

        public static final int[] AutoStateButton = { 0x7f010016 };
        public static final int[] NavigationBar = { 0x010100d4, 0x7f010005, 0x7f01000c, 0x7f010011 };
    }

    public static final class anim {
        public static final int slide_right_out = 0x7f05001b;
        public static final int stay = 0x7f05001c;
        public static final int slide_left_in = 0x7f05001a;
    }
}
