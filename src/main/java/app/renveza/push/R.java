package app.renveza.push;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class color {
        public static final int colorAccent = 0x7f0d0014;
        public static final int colorPrimary = 0x7f0d0015;
        public static final int colorPrimaryDark = 0x7f0d0016;
        public static final int hms_background = 0x7f0d0033;
        public static final int hms_black = 0x7f0d0034;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a0000;
        public static final int activity_vertical_margin = 0x7f0a0001;
        public static final int hms_dialog_padding = 0x7f0a0026;
        public static final int hms_textview_jump_size = 0x7f0a0027;
    }
    public static final class drawable {
        public static final int hms_cancel = 0x7f0200db;
        public static final int hms_progress_bar = 0x7f0200dc;
        public static final int ic_launcher = 0x7f0200fa;
    }
    public static final class id {
        public static final int activity_main = 0x7f0e0136;
        public static final int hms_cancel_button = 0x7f0e0254;
        public static final int hms_message_text = 0x7f0e0252;
        public static final int hms_progress_bar = 0x7f0e0253;
        public static final int hms_update_message = 0x7f0e0255;
    }
    public static final class layout {
        public static final int activity_main = 0x7f04001f;
        public static final int hms_download_dialog = 0x7f04007b;
        public static final int hms_update_dialog = 0x7f04007c;
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
    }
    public static final class string {
        public static final int app_name = 0x7f080034;
        public static final int hms_abort = 0x7f080000;
        public static final int hms_abort_message = 0x7f080001;
        public static final int hms_cancel = 0x7f080002;
        public static final int hms_check_failure = 0x7f080003;
        public static final int hms_check_no_update = 0x7f080004;
        public static final int hms_checking = 0x7f080005;
        public static final int hms_confirm = 0x7f080006;
        public static final int hms_download_failure = 0x7f080007;
        public static final int hms_download_no_space = 0x7f080008;
        public static final int hms_download_retry = 0x7f080009;
        public static final int hms_downloading = 0x7f08000a;
        public static final int hms_install = 0x7f08000b;
        public static final int hms_install_message = 0x7f08000c;
        public static final int hms_retry = 0x7f08000d;
        public static final int hms_update = 0x7f08000e;
        public static final int hms_update_message = 0x7f08000f;
        public static final int hms_update_title = 0x7f080010;
        public static final int hwpush_ability_value = 0x7f0800ba;
    }
    public static final class style {
        public static final int AppTheme = 0x7f090009;
    }
}
