/*
 * Hosts the zones picker screen as one fragment. onCreate reads the robot, persistent map, zone id
 * and scheduling flag from the launching intent and, on a first creation only, passes them as
 * arguments to a new ZonesPickerFragment placed in the fragment container. A back press goes to
 * that fragment first and then to the default back handling.
 */
package com.jalnomex.android.app.robot.persistentmaps.zonespicker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;
import com.jalnomex.android.base.BaseActivity;

import org.parceler.Parcels;

/**
 * Zones picker activity
 */
public class ZonesPickerActivity extends BaseActivity {
    private Robot robot;
    private PersistentMap persistentMap;
    private String zoneId;
    private boolean isSchedulingSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zones_picker);

        Bundle b = getIntent().getExtras();

        // Without extras the four fields keep their defaults (null and false), and those defaults
        // are what the fragment receives.
        if (b != null) {
            robot = Parcels.unwrap(b.getParcelable("ROBOT"));
            persistentMap = Parcels.unwrap(b.getParcelable("MAP"));
            zoneId = b.getString("ZONE_ID", null);
            isSchedulingSelection = b.getBoolean("IS_SCHEDULING_SELECTION", false);
        }

        // After a recreation the fragment manager restores the earlier fragment, so replacing it
        // here would throw that instance away.
        if (savedInstanceState == null) {
            ZonesPickerFragment frg = new ZonesPickerFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("ROBOT", Parcels.wrap(robot));
            bundle.putParcelable("MAP", Parcels.wrap(persistentMap));
            // The id read under "ZONE_ID" is passed on under a different key.
            bundle.putString("SCHEDULE_ZONE_ID", zoneId);
            bundle.putBoolean("IS_SCHEDULING_SELECTION", isSchedulingSelection);
            frg.setArguments(bundle);
            showFragment(frg);
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragmentContainer, fragment);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // Relies on the container holding the ZonesPickerFragment that onCreate put there.
        ZonesPickerFragment zonesPickerFragment = (ZonesPickerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);

        zonesPickerFragment.onBackRequested();
        super.onBackPressed();
    }
}
