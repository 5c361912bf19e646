/*
 * Shows a screen from the activity_first_time_floor_plan layout whose close icon and dismiss
 * button both just finish the activity; ButterKnife fills the two view fields.
 */
package com.jalnomex.android.app.robot.floorplanfirsttime;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalnomex.android.R;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.views.NeatoToolbar;

public class FirstTimeFloorPlanActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    NeatoToolbar toolbar;
    @BindView(R.id.dismiss_first_time_button)
    Button dismissFirsTimeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time_floor_plan);
        // Must follow setContentView: the views are looked up in the inflated layout, and both
        // fields stay null until this binds them.
        ButterKnife.bind(this);
        toolbar.setNavigationIcon(R.drawable.close);
        // An empty title keeps the toolbar showing only the close icon.
        toolbar.setTitle("");

        toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        dismissFirsTimeButton.setOnClickListener(view -> onDismissClick(view));
    }

    private void onNavigationClick(View view) {
        finish();
    }

    private void onDismissClick(View view) {
        finish();
    }
}
