package com.jalnomex.android.base;

/**
 * Makes the presenter of a BasePresenterActivity or a BaseFragment.
 *
 * @param <P> the presenter
 */
public interface PresenterFactory<P> {

    /**
     * Called at most once per activity or fragment instance.
     */
    P create();
}
