package jd.cdyjy.jimcore;

/**
 * Resource ids of the core library. The library's resources are merged into the app,
 * so each id is the app's id of the same name.
 */
public final class R {
    public static final class array {
        public static final int ddtl_default_smiley_texts = jd.dd.waiter.R.array.ddtl_default_smiley_texts;
    }

    public static final class drawable {
        public static final int ic_launcher = jd.dd.waiter.R.drawable.ic_launcher;
    }

    public static final class raw {
        public static final int msg = jd.dd.waiter.R.raw.msg;
    }

    public static final class string {
        public static final int chat_transfer_in_no_reason = jd.dd.waiter.R.string.chat_transfer_in_no_reason;
        public static final int chat_transfer_in_with_reason = jd.dd.waiter.R.string.chat_transfer_in_with_reason;
        public static final int ddtl_regular_expression_rules_url = jd.dd.waiter.R.string.ddtl_regular_expression_rules_url;
        public static final int fmt_unread_detail = jd.dd.waiter.R.string.fmt_unread_detail;
        public static final int fmt_unread_title = jd.dd.waiter.R.string.fmt_unread_title;
        public static final int html_height = jd.dd.waiter.R.string.html_height;
        public static final int html_url = jd.dd.waiter.R.string.html_url;
        public static final int html_width = jd.dd.waiter.R.string.html_width;
        public static final int ipc_app_prefix = jd.dd.waiter.R.string.ipc_app_prefix;
        public static final int ipc_core_notify_show_title = jd.dd.waiter.R.string.ipc_core_notify_show_title;
        public static final int label_order_message = jd.dd.waiter.R.string.label_order_message;
        public static final int url_regular = jd.dd.waiter.R.string.url_regular;
    }
}
