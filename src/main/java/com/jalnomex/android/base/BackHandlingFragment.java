package com.jalnomex.android.base;

/**
 * A fragment that may hold back navigation, for example while it has unsaved edits. HomeActivity
 * asks the fragment in its container before it handles back or replaces the fragment.
 */
public interface BackHandlingFragment {

    /** False when the fragment used the back press itself, or refuses it; true lets back go on. */
    boolean canGoBack();

    /** False keeps the host from replacing this fragment with another screen. */
    default boolean canNavigateAway() {
        // By default a fragment never blocks replacement; only one that overrides this can.
        return true;
    }
}
