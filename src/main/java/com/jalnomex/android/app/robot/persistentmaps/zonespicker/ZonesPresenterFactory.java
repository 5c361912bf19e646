/*
 * Makes a new, empty ZonesPickerPresenter on each call; the presenter gets its router later
 * through setRouter.
 */
package com.jalnomex.android.app.robot.persistentmaps.zonespicker;

import com.jalnomex.android.base.PresenterFactory;

public final class ZonesPresenterFactory implements PresenterFactory<ZonesPickerPresenter> {
    @Override
    public ZonesPickerPresenter create() {
        return new ZonesPickerPresenter();
    }
}
