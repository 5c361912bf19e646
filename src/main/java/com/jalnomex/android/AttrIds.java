package com.jalnomex.android;

/** The styleable attribute arrays that the custom views read, as aapt gives them. */
public final class AttrIds {
    /**
     * Holds only constants, so it is never instantiated.
     */
    private AttrIds() {}

    public static final class Styleables {
        /** [0] typeface: 0 regular, 1 light, 2 bold. */
        public static final int[] RobotoView = R.styleable.RobotoView;

        private Styleables() {}
    }
}
