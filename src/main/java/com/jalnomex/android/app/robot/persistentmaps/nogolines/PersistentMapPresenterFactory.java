/*
 * Builds a new PersistentMapPresenter on each create call, so its presenters share no state.
 */
package com.jalnomex.android.app.robot.persistentmaps.nogolines;

import com.jalnomex.android.base.PresenterFactory;

public final class PersistentMapPresenterFactory implements PresenterFactory<PersistentMapPresenter> {
    @Override
    public PersistentMapPresenter create() {
        return new PersistentMapPresenter();
    }
}
