package co.com.zalrerio.library;

public final class R {

    public static final class id {
        public static final int mapWebView = 0x7f0800af;

        private id() {
        }
    }

    public static final class layout {
        public static final int map_web_view = 0x7f0b002d;

        private layout() {
        }
    }

    public static final class raw {
        public static final int coordinates = 0x7f0d0001;
        public static final int index = 0x7f0d0002;
        public static final int map = 0x7f0d0003;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0e0028;
        public static final int web_interface_toast_coordinates = 0x7f0e00dd;
        public static final int web_interface_toast_route = 0x7f0e00de;

        private string() {
        }
    }

    private R() {
    }
}
