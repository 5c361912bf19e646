package com.jalnomex.android;

/** The styleable attribute arrays of the password field, as aapt gives them. */
public final class StyleableAttrs {
    /** [0] useStrikeThrough. */
    public static final int[] PasswordView = R.styleable.PasswordView;

    /**
     * Holds only constants, so it is never instantiated.
     */
    private StyleableAttrs() {}
}
