package com.renmero.mobile.resources;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2131165328;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689500;
        public static final int facebook_app_id = 2131689546;
        public static final int facebook_app_scheme = 2131689547;
        public static final int facebook_client_token = 2131689548;
        public static final int vaogame = 2131689570;

        private string() {
        }
    }

    private R() {
    }
}
