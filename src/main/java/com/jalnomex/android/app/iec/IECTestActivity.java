/*
 * Lets a user enter distance, speed, carpet-boost and cleaning-mode settings for a robot test and
 * submit them to the robot's IEC test service. The robot arrives as a Parceler-wrapped "ROBOT"
 * extra and is saved under the same key on state save. onCreate binds views, fills default values,
 * resolves the robot and then checks the service, closing the screen when the robot has none.
 * submitClick builds a string map of parameters, sends it, and reports only failed results.
 */
package com.jalnomex.android.app.iec;

import android.os.Bundle;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.network.http.ApiClient;
import com.jalnomex.android.network.http.ApiConstants;
import com.jalnomex.android.data.ApiCallback;
import com.jalnomex.android.data.ApiResource;
import com.jalnomex.android.services.robot.IecTestService;
import com.jalnomex.android.utils.Logger;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

import org.parceler.Parcels;

public class IECTestActivity extends BaseActivity {

    protected EditText distanceField;
    protected EditText speedField;
    public Robot robot;

    ViewGroup cleaningModeContainer;

    ApiClient apiClient = new ApiClient();
    private SwitchCompat carpetSwitch, cleaningModeSwitch;

    /**
     * Runs after the intent extras are read in onCreate, so on re-creation the saved robot
     * replaces the launching intent's robot. On first launch savedInstanceState is null and
     * nothing changes.
     */
    private void restoreRobot(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            robot = Parcels.unwrap(savedInstanceState.getParcelable("ROBOT"));
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("ROBOT", Parcels.wrap(robot));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iec_test);

        distanceField = (EditText) findViewById(R.id.distanceField);
        speedField = (EditText) findViewById(R.id.speedField);
        carpetSwitch = (SwitchCompat) findViewById(R.id.carpetSwitch);
        cleaningModeSwitch = (SwitchCompat) findViewById(R.id.cleaningModeSwitch);
        cleaningModeContainer = (ViewGroup) findViewById(R.id.cleaningModeContainer);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            robot = Parcels.unwrap(extras.getParcelable("ROBOT"));
        }



        // Prefills the same values that submitClick falls back to, so an untouched form sends a
        // distance of 1200 and a speed of 100.
        distanceField.setText("1200");
        speedField.setText("" + 100);


        restoreRobot(savedInstanceState);

        NeatoToolbar toolbar = (NeatoToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        toolbar.setTitle(getString(R.string.title_activity_iec_test));
        toolbar.setNavigationOnClickListener((v) -> onNavigationClick(v));

        updateCleaningModeVisibility();
    }

    private void onNavigationClick(final View v) {
        finish();
    }

    /**
     * Needs robot to be set already, which is why it runs at the end of onCreate. The
     * cleaning-mode controls show only when the service reports support. A missing service ends
     * the activity with a message.
     */
    private void updateCleaningModeVisibility() {
        IecTestService service = robot.getIECTestService();
        if (service != null) {
            if (service.isSupported()) {
                cleaningModeContainer.setVisibility(ViewGroup.VISIBLE);
            } else {
                cleaningModeContainer.setVisibility(ViewGroup.GONE);
            }
        } else {
            showMessage(NeatoApplication.getInstance().getString(R.string.service_not_supported_by_the_robot));
            finish();
        }
    }

    public void submitClick(View view) {
        // Values that fail to parse keep these defaults; the request is still sent.
        int distance = 1200;
        int speed = 100;
        boolean carpetBoost = false;
        int cleaningMode = ApiConstants.CLEANING_MODE_ON;

        // Fields are read in order, so a failure keeps earlier parsed values and defaults for the
        // rest. For example, distance "800" with speed "x" sends 800, 100, false and the ON mode,
        // even if the switches were changed.
        try {
            distance = Integer.parseInt(distanceField.getText().toString());
            speed = Integer.parseInt(speedField.getText().toString());
            carpetBoost = carpetSwitch.isChecked();
            cleaningMode = cleaningModeSwitch.isChecked() ? ApiConstants.CLEANING_MODE_ON : ApiConstants.CLEANING_MODE_OFF;

        } catch (Exception e) {
            Logger.error("IECTestActivity","Exception",e);
            Toast.makeText(getApplicationContext(), "Invalid parameters", Toast.LENGTH_SHORT).show();
        }

        IecTestService service = robot.getIECTestService();
        if (service != null) {
            // Every value is sent as a string: the ints through concatenation and carpet boost as
            // "true" or "false".
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put(ApiConstants.PARAM_CLEANING_MODE, "" + cleaningMode);
            parameters.put(ApiConstants.PARAM_SPEED, "" + speed);
            parameters.put(ApiConstants.PARAM_DISTANCE, "" + distance);
            parameters.put(ApiConstants.PARAM_CARPET, "" + carpetBoost);

            // Success stays silent, and any other status shows the resource's error message. When
            // the robot has no service, nothing is sent and no message appears.
            service.submit(robot, parameters, new ApiCallback<Void>() {
                @Override
                public void onResult(final ApiResource<Void> resource) {
                    super.onResult(resource);

                    if (resource.status != ApiResource.ResponseStatus.SUCCESS) {
                        showMessage(resource.errorMessage);
                    }
                }
            });
        }
    }

}
