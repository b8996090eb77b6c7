package com.dev.downloader;

public final class R {
    public static final class string {
        public static final int unikas_message = 2131558799;
        public static final int unikas_title = 2131558800;

        private string() {
        }
    }

    public static final class raw {
        public static final int orbit = 2131886080;

        private raw() {
        }
    }

    private R() {
    }
}
