/*
 * Gives the presenter machinery a new DashboardPresenterImpl on each create call, with no shared
 * state.
 */
package com.jalnomex.android.app.dashboard;

import com.jalnomex.android.base.PresenterFactory;

public final class DashboardPresenterFactory implements PresenterFactory<DashboardPresenterImpl> {
    @Override
    public DashboardPresenterImpl create() {
        return new DashboardPresenterImpl();
    }
}
