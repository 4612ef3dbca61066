package com.belvaza.mycardplugin;

public final class R {

    private R() {
    }

    public static final class id {
        public static final int tvDialogTip = 2131362114;

        private id() {
        }
    }

    public static final class layout {
        public static final int belvaza_mycard_plugin_dialog = 2131558478;

        private layout() {
        }
    }
    public static final class string {
        public static final int app_name = 2131755049;
        public static final int ys4FungMyCardPluginPayTip1 = 2131755173;
        public static final int ys4FungMyCardPluginPayTip2 = 2131755174;

        private string() {
        }
    }
}
