package com.netease.ntunisdk.pharos;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int unisdk_pharos_name = 0x7f0d0233;
        private string() {
        }
    }

}
