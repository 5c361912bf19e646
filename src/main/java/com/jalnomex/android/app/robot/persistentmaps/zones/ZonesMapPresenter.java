package com.jalnomex.android.app.robot.persistentmaps.zones;

import com.jalnomex.android.app.robot.persistentmaps.zones.mvp.ZonesPresenter;

/** The presenter of ZonesMapFragment, and where a navigation it may hold comes from. */
public interface ZonesMapPresenter extends ZonesPresenter {
    /**
     * The same roles as PersistentMapPresenter.NavigationSource, for the zones screen.
     */
    enum NavigationAction { HAMBURGHER_MENU, BACK_BUTTON, NONE }
}
