package com.example.googleplaysdk_libproject;

public final class R {

    public static final class drawable {

        public static int ic_launcher = 2131230816;
        private drawable() {
        }
    }

    public static final class string {
        public static int not_support_google_iap = 2131558880;
        private string() {
        }
    }

    private R() {
    }
}
