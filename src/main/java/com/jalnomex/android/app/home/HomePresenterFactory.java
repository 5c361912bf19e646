/*
 * Each call to create builds a new HomePresenterImpl, so no presenter state is shared between
 * calls.
 */
package com.jalnomex.android.app.home;

import com.jalnomex.android.base.PresenterFactory;

public final class HomePresenterFactory implements PresenterFactory<HomePresenterImpl> {
    @Override
    public HomePresenterImpl create() {
        return new HomePresenterImpl();
    }
}
