package com.jalnomex.android.app.robot.persistentmaps.zonespicker.contract;

import android.graphics.PointF;

import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;
import com.jalnomex.android.app.robot.persistentmaps.zonespicker.ZonesPickerRouter;
import com.jalnomex.android.app.robot.persistentmaps.zonespicker.view.ZonesPickerImageView;

import java.util.List;

/** What the zone picker tells its presenter. */
public interface ZonesPickerPresenterContract {
    /** The presenter works for the picker the router's host shows. */
    void setRouter(ZonesPickerRouter router);
    /** The picker is (again) on screen: the plans and zones are loaded. */
    void resume();
    void onTitleClick();
    /**
     * Shows the plan with this id and drops the earlier picks. An unknown id does nothing.
     */
    void selectMap(String mapId);
    /**
     * retry reloads everything. retryLoad refetches the shown plan's zones. retryLoadImage redraws
     * only its image.
     */
    void retry();
    void retryLoad();
    void retryLoadImage();
    void updateZoom(float scale);
    void updateCenter(PointF center);
    void onMapReset();
    /** A zone was picked. */
    void addBoundary(Boundary zone);
    /** A zone was let go. */
    void removeBoundary(Boundary zone);
    /** The picked zones: for a schedule they are handed back, otherwise the robot cleans them. */
    void saveZones(List<ZonesPickerImageView.Zone> zones);
    /** The plan's zones are set up on the floor plan screen. */
    void editZones();
}
