package com.elrora.waiter;

public final class R {

    public static final class string {
        public static final int app_name = 0x7f030000;
        public static final int cancel = 0x7f030001;
        public static final int change_server = 0x7f030002;
        public static final int default_server_url = 0x7f030003;
        public static final int diag_browser = 0x7f030004;
        public static final int diag_copied = 0x7f030005;
        public static final int diag_copy = 0x7f030006;
        public static final int diag_crash_body = 0x7f030007;
        public static final int diag_crash_title = 0x7f030008;
        public static final int diag_retry = 0x7f030009;
        public static final int exit = 0x7f03000a;
        public static final int exit_message = 0x7f03000b;
        public static final int exit_title = 0x7f03000c;
        public static final int invalid_url = 0x7f03000d;
        public static final int no_browser = 0x7f03000e;
        public static final int offline_body = 0x7f03000f;
        public static final int offline_title = 0x7f030010;
        public static final int print_failed = 0x7f030011;
        public static final int retry = 0x7f030012;
        public static final int save = 0x7f030013;
        public static final int server_hint = 0x7f030014;
        public static final int server_title = 0x7f030015;
        public static final int webview_missing_body = 0x7f030016;
        public static final int webview_missing_title = 0x7f030017;
    }

    public static final class color {
        public static final int bg = 0x7f010000;
        public static final int gold = 0x7f010001;
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f020000;
    }

    public static final class style {
        public static final int AppTheme = 0x7f040000;
    }
}
