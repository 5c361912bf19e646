/*
 * Lets the watch send start and stop commands for one robot to the paired phone and show what
 * comes back. onCreate reads the robot's serial and name from the launching intent. Both tap
 * handlers go through fireMessage, which needs phoneNodeId from BaseWearableActivity, and replies
 * arrive later in onMessageReceived. Failures end in showError, whether they happen locally or the
 * phone reports them; it opens the Wear confirmation screen with its failure animation.
 */
package com.jalnomex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.wear.activity.ConfirmationActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.jalnomex.android.base.BaseWearableActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The watch's commands for one robot, started from DashboardActivity with the robot's extras. Start
 * and stop go to the phone as "/neato/start" and "/neato/stop" with "name_serial"; the phone
 * answers with the robot's new state, shown here, or a failure.
 */
public class RobotCommandsActivity extends BaseWearableActivity {
    private String robotSerial;
    private String robotName;
    private TextView state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_commands);
        // Missing extras leave these fields null; the message payload then contains the text null,
        // and no state reply can match robotSerial.
        robotSerial = getIntent().getStringExtra("ROBOT_SERIAL");
        robotName = getIntent().getStringExtra("ROBOT_NAME");
        ((TextView) findViewById(R.id.title)).setText(robotName);
        state = (TextView) findViewById(R.id.state);
    }

    @Override
    public void wearableSetupComplete() {
    }

    public void startCleaningTap(View view) {
        fireMessage("/neato/start");
    }

    public void stopCleaningTap(View view) {
        fireMessage("/neato/stop");
    }

    private void fireMessage(String path) {
        // Without a known phone node there is no recipient, so the user is told at once and
        // nothing is sent.
        if (phoneNodeId == null) {
            showError(getString(R.string.no_connected_devices));
            return;
        }
        // The payload is the name and serial joined by an underscore, e.g. Kitchen and 123 give
        // Kitchen_123. Only a send failure is handled here; the result comes back later as a
        // message.
        Wearable.getMessageClient(this).sendMessage(phoneNodeId, path, (robotName + "_" + robotSerial).getBytes())
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        showError(getString(R.string.generic_server_error_message));
                    }
                });
    }

    @Override
    public void onMessageReceived(@NonNull MessageEvent messageEvent) {
        if (messageEvent.getPath().equalsIgnoreCase("/neato/robot_state")) {
            try {
                // Malformed JSON is only logged, and the shown state stays as it was.
                JSONObject robotDetails = new JSONObject(new String(messageEvent.getData()));
                // Replies about another robot are dropped.
                if (robotDetails.optString("serial").equals(robotSerial)) {
                    state.setText(robotDetails.optString("state"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (messageEvent.getPath().equalsIgnoreCase("/neato/failure")) {
            showError(getString(R.string.generic_server_error_message));
        } else if (messageEvent.getPath().equalsIgnoreCase("/neato/invalid_token")) {
            showError(getString(R.string.do_login_first));
        }
    }

    private void showError(String message) {
        Intent intent = new Intent(this, ConfirmationActivity.class);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.FAILURE_ANIMATION);
        intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, message);
        startActivity(intent);
    }
}
