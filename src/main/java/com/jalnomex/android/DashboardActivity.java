/*
 * Shows a list of robots that the paired phone node sends through the Wearable message API, and
 * opens a command screen when a robot is tapped. A list request goes out when wearable setup
 * completes or the reload control is tapped. Replies arrive in onMessageReceived, which either
 * replaces the static robot array or stores per-serial state JSON in stateMap, and then refreshes
 * the inner Adapter. The Adapter reads both structures at bind time, so state and list replies may
 * arrive in either order. Errors clear the list, show the reload control and launch a failure
 * confirmation, which also sets a flag that skips the next automatic list request.
 */
package com.jalnomex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.wear.widget.WearableRecyclerView;
import androidx.wear.activity.ConfirmationActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.jalnomex.android.base.BaseWearableActivity;
import com.jalnomex.android.shared.helpers.DefaultValuesHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends BaseWearableActivity {
    Adapter listAdapter;
    RelativeLayout reloadButton;
    WearableRecyclerView listView;
    TextView title;
    /**
     * Static, so a list fetched earlier is still present when the activity is created again;
     * onCreate checks it to decide the first visibility. It is replaced as a whole, never changed
     * in place, so each replacement must be followed by notifyDataSetChanged.
     */
    static JSONArray elements = new JSONArray();
    /**
     * Maps a robot serial to the raw JSON text of its latest state message; a newer message for
     * the same serial overwrites the old one. Entries are never removed here, so they outlive
     * clearRobotsList.
     */
    HashMap<String, String> stateMap = new HashMap<String, String>();
    private boolean wearableSetupComplete = false;
    /**
     * Set by showError and consumed, then reset, by the next wearableSetupComplete call.
     */
    private boolean discardOnResumeReload = false;
    private static final String TAG = "DashboardActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        reloadButton = (RelativeLayout) findViewById(R.id.reloadButton);
        title = (TextView) findViewById(R.id.title);
        listView = (WearableRecyclerView) findViewById(R.id.wearable_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(listView);
        listAdapter = new Adapter(this);
        listView.setAdapter(listAdapter);
        // Hides the reload control at once from the retained list, before the runnables posted by
        // updateUI run.
        if (elements != null && elements.length() > 0) {
            reloadButton.setVisibility(View.GONE);
        }
        updateUI();
    }

    /**
     * Chooses between the two visibility helpers based on whether the list has entries; both
     * helpers post their work to the UI thread.
     */
    private void updateUI() {
        if (elements != null && elements.length() > 0) {
            hideReloadButton();
        } else {
            showReloadButton();
        }
    }

    @Override
    public void wearableSetupComplete() {
        // When the flag is set, this call sends no request and only clears the flag, so the skip
        // applies exactly once after an error screen.
        wearableSetupComplete = true;
        if (!discardOnResumeReload) {
            fireMessage("/neato/list");
        } else {
            discardOnResumeReload = false;
        }
    }

    private void fireMessage(final String path) {
        // phoneNodeId comes from the base class; when it is null, no message is sent and the user
        // sees the no-device error with an empty list.
        if (phoneNodeId == null) {
            clearRobotsList();
            showError(getString(R.string.no_connected_devices));
        } else {
            Log.d(TAG, "Sending message to Node with ID: " + phoneNodeId);
            // The path alone carries the request and the payload is null; the robot list comes
            // back later as a separate message event, not through this task, whose Integer result
            // is the request id.
            Task<Integer> sendMessageTask = Wearable.getMessageClient(this)
                    .sendMessage(phoneNodeId, path, null);
            sendMessageTask.addOnSuccessListener(new OnSuccessListener<Integer>() {
                @Override
                public void onSuccess(Integer integer) {

                }
            });
            // Fires only when delivery of the request itself fails; a failure reported by the
            // phone arrives as a message on the failure path instead.
            sendMessageTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    clearRobotsList();
                    showError(getString(R.string.generic_server_error_message));
                }
            });
        }
    }

    private void clearRobotsList() {
        // Posted to the UI thread because callers include message and task callbacks. Assigning a
        // new empty array makes getItemCount return 0 before the adapter is notified.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (elements != null) {
                    elements = new JSONArray();
                }
                listAdapter.notifyDataSetChanged();
                showReloadButton();
            }
        });
    }

    private void onInvalidToken() {
        clearRobotsList();
        showError(getString(R.string.do_login_first));
    }

    @Override
    public void onMessageReceived(@NonNull MessageEvent messageEvent) {
        Log.v(TAG, "In onMessageReceived() message path = " + messageEvent.getPath());
        // Paths are compared without regard to case; a path matching none of the branches is
        // ignored.
        if (messageEvent.getPath().equalsIgnoreCase("/neato/success")) {
            // Success
            Log.v(TAG, "Success!");
        } else if (messageEvent.getPath().equalsIgnoreCase("/neato/invalid_token")) {
            // Tell user to login on the app
            Log.v(TAG, "Invalid token");
            onInvalidToken();
        } else if (messageEvent.getPath().equalsIgnoreCase("/neato/list")) {
            Log.v(TAG, "List received!");
            final int preSize = elements.length();
            try {
                // The payload bytes are decoded with the platform default charset and must be an
                // object holding a "robots" array; for example
                // {"robots":[{"name":"A","serial":"X1"}]} yields one row. If parsing throws,
                // elements keeps its previous array.
                elements = new JSONObject(new String(messageEvent.getData())).getJSONArray("robots");
                if (elements.length() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            title.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            reloadButton.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // An empty robots array shows the title and the reload control instead of the
                    // list.
                    title.setVisibility(View.VISIBLE);
                    showReloadButton();
                }
            } catch (JSONException e) {
                // On a malformed payload the previous array is kept but hidden, and a generic
                // error is shown.
                showReloadButton();
                listView.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                showError(getString(R.string.generic_server_error_message));
                e.printStackTrace();
            }
            // Runs after every list branch, including the error branch, so the adapter count
            // matches whatever elements now holds.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listAdapter.notifyDataSetChanged();
                }
            });
        } else if (messageEvent.getPath().equalsIgnoreCase("/neato/failure")) {
            showError(getString(R.string.generic_server_error_message));
        } else if (messageEvent.getPath().equalsIgnoreCase("/neato/robot_state")) {
            try {
                // The payload must contain "serial"; the whole text is stored so binding can read
                // state, charge and flags later. If "serial" is missing, nothing is stored, but
                // the refresh still runs.
                String data = new String(messageEvent.getData());
                String serial = new JSONObject(data).getString("serial");
                stateMap.put(serial, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Shows the title and reload control in place of the list; hideReloadButton does the exact
     * reverse.
     */
    private void showReloadButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.GONE);
                reloadButton.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideReloadButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.VISIBLE);
                reloadButton.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
            }
        });
    }

    private void showError(String message) {
        // skip the next automatic robot list request in wearableSetupComplete
        discardOnResumeReload = true;
        Intent intent = new Intent(this, ConfirmationActivity.class);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.FAILURE_ANIMATION);
        intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, message);
        startActivity(intent);
    }

    /**
     * Its signature matches a layout onClick handler; unlike wearableSetupComplete it ignores
     * discardOnResumeReload and always sends.
     */
    public void reloadRobotListTap(View view) {
        fireMessage("/neato/list");
    }


    /**
     * Holds no data of its own and reads the outer elements and stateMap directly on every count
     * and bind.
     */
    private final class Adapter extends RecyclerView.Adapter<Adapter.ItemViewHolder> {

        private final Context mContext;
        private final LayoutInflater mInflater;

        public Adapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return elements.length();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.watch_robot_list_item, parent, false);
            // The root of the item layout must be a LinearLayout for this cast to succeed.
            ItemViewHolder dataObjectHolder = new ItemViewHolder((LinearLayout) layoutView);
            return dataObjectHolder;
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            try {
                TextView itemText = holder.robotNameLabel;
                TextView stateText = holder.robotStateLabel;
                ImageView batteryIcon = holder.batteryImage;
                // optString gives an empty name when the key is missing.
                itemText.setText(elements.getJSONObject(position).optString("name"));
                String serial = elements.getJSONObject(position).optString("serial");
                if (stateMap.containsKey(serial)) {
                    final String robotDetails = stateMap.get(serial);
                    // State JSON is parsed again for each field. Defaults are: missing state shows
                    // the not-available text, missing charge counts as 0, and missing flags count
                    // as false.
                    stateText.setText(new JSONObject(robotDetails).optString("state", getString(R.string.not_available)));
                    boolean isCharging = new JSONObject(robotDetails).optBoolean("isCharging", false);
                    int batteryLevel = new JSONObject(robotDetails).optInt("charge", 0);
                    batteryIcon.setImageResource(getBatteryImage(batteryLevel, isCharging));
                    boolean isAvailable = new JSONObject(robotDetails).optBoolean("isAvailable", false);
                    boolean hasError = new JSONObject(robotDetails).optBoolean("isErrorState", false);
                    // An error state takes precedence over being offline; for example,
                    // isErrorState true with isAvailable false still gets the accent color.
                    if (hasError) {
                        stateText.setTextColor(getResources().getColor(R.color.color_accent));
                    } else if (!isAvailable) {
                        // offline
                        stateText.setTextColor(getResources().getColor(R.color.color_primary));
                    } else {
                        // active
                        stateText.setTextColor(getResources().getColor(R.color.color_accent_secondary));
                    }
                } else {
                    // Without a state message for this serial, the row shows not available in the
                    // offline color, with the battery icon for level 0 and not charging.
                    stateText.setText(getString(R.string.not_available));
                    stateText.setTextColor(getResources().getColor(R.color.color_primary));
                    batteryIcon.setImageResource(getBatteryImage(0, false));
                }
                holder.itemView.setTag(position);
            } catch (JSONException e) {
                // A JSONException here, for example from malformed stored state text, leaves the
                // row partly bound from its previous use.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Caches the three subviews once per inflated row and serves as the row's own click
         * listener, so clicks resolve the robot from the current adapter position.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private LinearLayout robotItemView;
            private TextView robotNameLabel, robotStateLabel;
            private ImageView batteryImage;

            public ItemViewHolder(LinearLayout robotView) {
                super(robotView);
                robotItemView = robotView;
                robotNameLabel = (TextView) robotView.findViewById(R.id.name);
                robotStateLabel = (TextView) robotView.findViewById(R.id.state);
                batteryImage = (ImageView) robotView.findViewById(R.id.battery);
                robotView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 when the row has no position, so getJSONObject
                // throws and the catch below ignores the tap.
                int position = getAdapterPosition();
                try {
                    JSONObject robotJSONObject = DashboardActivity.elements.getJSONObject(position);
                    String serial = robotJSONObject.optString("serial");
                    String state = null;
                    // The availability checks apply only when a state message is stored; a robot
                    // with no known state goes straight to the command screen.
                    if (stateMap.containsKey(serial)) {
                        final String robotDetails = stateMap.get(serial);
                        // A stored message without "state" defaults to the connecting text, so the
                        // check below blocks that robot as unavailable.
                        state = new JSONObject(robotDetails).optString("state", getString(R.string.robot_connecting));
                        // Compared case-insensitively against localized string resources, so the
                        // phone must send text matching the watch's current locale.
                        if (null != state && state.equalsIgnoreCase(getString(R.string.not_supported))) {
                            showError(getString(R.string.not_supported));
                            return;
                        }
                        if (null != state && (state.equalsIgnoreCase(getString(R.string.robot_connecting))
                                || state.equalsIgnoreCase(getString(R.string.offline)))) {
                            showError(getString(R.string.robot_is_not_available_or_offline));
                            return;
                        }
                    }

                    String secretKey = robotJSONObject.optString("secret_key");
                    String robotName = robotJSONObject.optString("name");
                    String nucleoURL = robotJSONObject.optString("nucleo_url");
                    boolean hasPersistentMap = false;
                    // hasPersistentMap ends true only when persistent_maps is an array with at
                    // least one entry; an empty array leaves it false, and a non-array value
                    // throws, which is caught and also leaves it false.
                    if (robotJSONObject.has("persistent_maps")) {
                        try {
                            JSONArray persistentMapsArray = robotJSONObject.getJSONArray("persistent_maps");
                            for (int i = 0; i < persistentMapsArray.length(); i++) {
                                hasPersistentMap = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    Intent intent = new Intent(DashboardActivity.this, RobotCommandsActivity.class);
                    // SINGLE_TOP reuses a command screen already at the top of the task instead of
                    // stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("ROBOT_SERIAL", serial);
                    intent.putExtra("ROBOT_NAME", robotName);
                    intent.putExtra("ROBOT_SECRET_KEY", secretKey);
                    intent.putExtra("NUCLEO_URL", nucleoURL);
                    intent.putExtra("HAS_FLOOR_PLAN", hasPersistentMap);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads at least four ascending thresholds from DefaultValuesHelper. A level below the first
     * gives the empty icon, up to the second inclusive gives orange, and up to the third gives
     * yellow; anything higher gives green. For example, a level equal to batteryLevels[1] is
     * orange, and one more is yellow unless it exceeds batteryLevels[2].
     */
    private int getBatteryImage(int batteryLevel, boolean isCharging) {
        int[] batteryLevels = DefaultValuesHelper.getBatteryLevels();
        if (batteryLevel < batteryLevels[0]) {
            return isCharging ? R.drawable.icn_battery_empty_charging :
                    R.drawable.icn_battery_empty;
        } else if (batteryLevel <= batteryLevels[1]) {
            return isCharging ? R.drawable.icn_battery_orange_charging :
                    R.drawable.icn_battery_orange;
        } else if (batteryLevel <= batteryLevels[2]) {
            return isCharging ? R.drawable.icn_battery_yellow_charging :
                    R.drawable.icn_battery_yellow;
        } else if (batteryLevel <= batteryLevels[3]) {
            return isCharging ? R.drawable.icn_battery_green_charging :
                    R.drawable.icn_battery_green;
        } else {
            return isCharging ? R.drawable.icn_battery_green_charging :
                    R.drawable.icn_battery_green;
        }
    }
}
