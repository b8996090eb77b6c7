package com.android.billingclient;

public final class R {
    public static final class xml {
        public static int com_android_billingclient_phenotype = 2131755021;

        private xml() {
        }
    }

    public static final class raw {
        public static int com_android_billingclient_heterodyne_info = 2131886082;
        public static int com_android_billingclient_registration_info = 2131886083;

        private raw() {
        }
    }

    private R() {
    }
}
