/*
 * Opens the zones picker: onCreate reads the robot, map, zone ids and a scheduling flag from the
 * launching intent into fields. On first creation only, it forwards them as arguments to a picker
 * fragment shown in the fragment container. On back press the activity first lets that fragment
 * react through onBackRequested, then runs the default back handling, so the fragment must be in
 * the container by then.
 */
package com.jalnomex.android.app.robot.floorplan.zonespicker;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;
import com.jalnomex.android.app.robot.persistentmaps.zonespicker.ZonesPickerFragment;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.base.BaseActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ZonesPickerActivity extends BaseActivity {

    public static final ZonesPickerActivity.Companion Companion = new ZonesPickerActivity.Companion(null);
    private Robot robot;
    private PersistentMap map;
    private ArrayList<String> zoneIds;
    private boolean isSchedulingSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zones_picker);
        Intent intent = this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // Fields are filled from the intent on every creation, including after recreation; with no
        // extras they stay null and false and are forwarded to the fragment that way.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.robot = (Robot)extras.getParcelable("ROBOT");
            this.map = (PersistentMap)extras.getParcelable("MAP");
            this.zoneIds = extras.getStringArrayList("ZONE_IDS");
            this.isSchedulingSelection = extras.getBoolean("IS_SCHEDULING_SELECTION", false);
        }

        if (savedInstanceState == null) {
            ZonesPickerFragment zonesPickerFragment = new ZonesPickerFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable("ROBOT", this.robot);
            arguments.putParcelable("MAP", this.map);
            // The zone ids reach the fragment under a different key from the one they arrive with
            // in the intent.
            arguments.putStringArrayList("SCHEDULE_ZONE_IDS", this.zoneIds);
            arguments.putBoolean("IS_SCHEDULING_SELECTION", this.isSchedulingSelection);
            zonesPickerFragment.setArguments(arguments);
            this.showFragment(zonesPickerFragment);
        }
    }

    /**
     * Replace removes whatever fragment currently sits in the container before adding this one, so
     * only one picker is shown.
     */
    private void showFragment(Fragment fragment) {

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "this.supportFragmentManager");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(transaction, "fragmentManager.beginTransaction()");
        transaction.replace(R.id.fragmentContainer, fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "this.supportFragmentManager");
        ZonesPickerFragment fragment = (ZonesPickerFragment)fragmentManager.findFragmentById(R.id.fragmentContainer);
        // If the container holds no fragment, back press ends in a NullPointerException rather
        // than closing the screen.
        if (fragment == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Runs before super so the fragment acts while the activity is still in place.
        fragment.onBackRequested();
        super.onBackPressed();
    }

    /**
     * Holds no members beyond its constructors.
     */
    public static final class Companion {

        private Companion() {

        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
