/*
 * Hosts the zone-rename screen: on first creation it copies the zone name, id and color from the
 * launching intent into a new fragment's arguments, then places that fragment in the container
 * view.
 */
package com.jalnomex.android.app.robot.floorplan.zones.rename;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.persistentmaps.zones.rename.ZoneRenameFragment;
import com.jalnomex.android.base.BaseActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ZoneRenameActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.zone_rename_activity);
        // A new fragment is built only on first creation; on recreation the fragment manager
        // restores the one added earlier.
        if (savedInstanceState == null) {
            Intent intent = this.getIntent();
            Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
            Bundle extras = intent.getExtras();
            // With no extras, nothing is added and the container stays empty; a missing COLOR
            // entry reads as 0.
            if (extras != null) {
                Fragment zoneRenameFragment = ZoneRenameFragment.newInstance();
                Bundle arguments = new Bundle();
                arguments.putString("NAME", extras.getString("NAME"));
                arguments.putString("ID", extras.getString("ID"));
                arguments.putInt("COLOR", extras.getInt("COLOR"));
                zoneRenameFragment.setArguments(arguments);
                FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, zoneRenameFragment);
                transaction.commit();
            }
        }
    }
}
