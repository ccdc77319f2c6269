package com.oblevex.justinmobile.sdk;

public final class R {

    private R() { }

    /**
     * Drawable resources
     */
    public static final class drawable {

        private drawable() { }

        /**
         * Drawable resource 'ic_launcher_api'
         *
         */
        public static final int ic_launcher_api = 0x7f080148;

    }

    /**
     * String resources
     */
    public static final class string {
        /**
         * String resource 'aiddescription'
         *
         */
        public static final int aiddescription = 0x7f110028;

        /**
         * String resource 'servicedesc'
         *
         */
        public static final int servicedesc = 0x7f110080;

        private string() { }
    }

}
