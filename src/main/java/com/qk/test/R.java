package com.qk.test;

public final class R {
    private R() {
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int ic_launcher = 2131230865;
        public static final int qk_game_load01 = 2131230901;
        public static final int qk_game_load02 = 2131230902;
        public static final int qk_game_load03 = 2131230903;
        public static final int qk_game_load04 = 2131230904;
        public static final int qk_game_load05 = 2131230905;
        public static final int qk_game_load06 = 2131230906;
        public static final int qk_game_load07 = 2131230907;
        public static final int qk_game_load08 = 2131230908;
        public static final int qk_game_loadbg = 2131230909;
        public static final int qk_game_loading = 2131230910;

    }

    public static final class id {

        private id() {
        }

        public static final int qk_img_loading = 2131296464;
    }

    public static final class layout {
        private layout() {
        }

        public static final int qk_game_view_loading = 2131492946;
    }

    public static final class style {

        private style() {
        }

        public static final int qk_game_style_loading = 2131755556;
    }

    public static final class xml {

        private xml() {
        }

        public static final int filepaths = 2131886081;
    }

}
