package ru.noties.markwon.il;

public final class R {

    private R() { }

    public static final class attr {

        /**
         * attr: {@code freezesAnimation}.
         *
         */
        public static final int freezesAnimation = 0x7f04010f;

        /**
         * attr: {@code gifSource}.
         *
         */
        public static final int gifSource = 0x7f040111;

        /**
         * attr: {@code isOpaque}.
         *
         */
        public static final int isOpaque = 0x7f040131;

        /**
         * attr: {@code loopCount}.
         *
         */
        public static final int loopCount = 0x7f04019f;

        private attr() { }
    }

    public static final class id {

        /**
         * id: markwon_drawables_scheduler
         *
         */
        public static final int markwon_drawables_scheduler = 0x7f0a015f;

        /**
         * id: markwon_tables_scheduler
         *
         */
        public static final int markwon_tables_scheduler = 0x7f0a0160;

        private id() { }
    }

    public static final class styleable {

        /**
         * Styleable: {@code GifTextureView}.
         *
         * Includes the following attributes:
         *
         * {@link #GifTextureView_gifSource gifSource}
         * {@link #GifTextureView_isOpaque isOpaque}
         */
        public static final int[] GifTextureView = new int[]{
                0x7f040111,
                0x7f040131
        };

        /**
         * attr: {@code gifSource}.
         *
         */
        public static final int GifTextureView_gifSource = 0;

        /**
         * attr: {@code isOpaque}.
         *
         */
        public static final int GifTextureView_isOpaque = 1;

        /**
         * Styleable: {@code GifView}.
         *
         * Includes the following attributes:
         *
         * {@link #GifView_freezesAnimation freezesAnimation}
         * {@link #GifView_loopCount loopCount}
         */
        public static final int[] GifView = new int[]{
                0x7f04010f,
                0x7f04019f
        };

        /**
         * attr: {@code freezesAnimation}.
         *
         */
        public static final int GifView_freezesAnimation = 0;

        /**
         * attr: {@code loopCount}.
         *
         */
        public static final int GifView_loopCount = 1;

        private styleable() { }
    }

}
