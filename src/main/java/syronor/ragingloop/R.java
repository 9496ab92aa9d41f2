package syronor.ragingloop;

public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }

        public static int kb_item_code = 0x7f030000;
        public static int kb_item_detail = 0x7f030001;
        public static int kb_item_icon = 0x7f030002;
        public static int kb_item_name = 0x7f030003;
        public static int kb_item_point = 0x7f030004;
        public static int kb_item_price = 0x7f030005;
    }

    public static final class bool {
        private bool() {
        }

        public static int kb_monthly_limit = 0x7f050002;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg = 0x7f08004f;
        public static int bg_t = 0x7f080050;
        public static int fg = 0x7f08006d;
        public static int fg_t = 0x7f08006e;
        public static int icon_sugotoku = 0x7f080072;
    }

    public static final class id {
        private id() {
        }

        public static int help_webview = 0x7f090060;
        public static int webview_close = 0x7f0900c9;
    }

    public static final class layout {
        private layout() {
        }

        public static int webview_activity = 0x7f0c0033;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher_sugotoku = 0x7f0d0000;
        public static int ic_launcher_sugotoku_background = 0x7f0d0001;
        public static int ic_launcher_sugotoku_foreground = 0x7f0d0002;
        public static int ic_launcher_sugotoku_round = 0x7f0d0003;
        public static int icon_premium = 0x7f0d0004;
        public static int icon_trial = 0x7f0d0005;
    }

    public static final class raw {
        private raw() {
        }

        public static int help = 0x7f0e0002;
        public static int help_ausp = 0x7f0e0003;
    }

    public static final class string {
        private string() {
        }

        public static int app_id = 0x7f0f001b;
        public static int app_name = 0x7f0f001c;
        public static int check_dialog = 0x7f0f001d;
        public static int gplay_dialog = 0x7f0f0038;
        public static int hello_world = 0x7f0f0039;
        public static int kb_point_unit = 0x7f0f0077;
        public static int kb_point_unit_front = 0x7f0f0078;
        public static int menu_settings = 0x7f0f009c;
        public static int teikoku_dialog = 0x7f0f00a8;
        public static int title_activity_dmlc = 0x7f0f00a9;
        public static int tracker_id = 0x7f0f00ac;
    }

    public static final class style {
        private style() {
        }

        public static int AppBaseTheme = 0x7f100005;
        public static int AppTheme = 0x7f100006;
    }

    public static final class xml {
        private xml() {
        }

        public static int network_security_config = 0x7f120001;
    }
}
