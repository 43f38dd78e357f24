package dji.v5.core;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int indoorpointing_canpass = 2130968576;
        public static int lut = 2130968577;
        public static int lut_dlog_m = 2130968578;
    }

    public static final class id {
        private id() {
        }

        public static int bt_close = 2131034152;
        public static int webview = 2131034180;
    }

    public static final class layout {
        private layout() {
        }

        public static int dji_dialog_login = 2131165185;
    }

    public static final class raw {
        private raw() {
        }

        public static int hms2sdkcode = 2131230720;
        public static int iframe_1280x720_p4 = 2131230721;
        public static int iframe_1440x1088_wm620 = 2131230722;
        public static int iframe_1632x1080_wm620 = 2131230723;
        public static int iframe_1920x1024_wm620 = 2131230724;
        public static int iframe_1920x1088_wm620 = 2131230725;
        public static int iframe_1920x800_wm620 = 2131230726;
        public static int iframe_p4p_1344x720 = 2131230727;
        public static int iframe_p4p_720_16x9 = 2131230728;
        public static int iframe_p4p_720_3x2 = 2131230729;
        public static int iframe_p4p_720_4x3 = 2131230730;
        public static int out_mock = 2131230731;
        public static int overexposure = 2131230732;
    }

    public static final class xml {
        private xml() {
        }

        public static int accessory_filter = 2131492864;
    }
}
