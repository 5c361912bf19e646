/*
 * Runs one step of a robot Wi-Fi setup flow: it asks the robot service for the robot's setup info,
 * fetches the Wi-Fi networks the robot can see, and lets the user pick a network and type its
 * password. onCreate reads the launch extras and any saved state, then calls loadRobotInfo (unless
 * offline). loadRobotInfo calls loadWifiList on success, which fills wifiNetworks and calls
 * updateWifiList to show either the password pane or the network list. Submitting the password
 * forwards to the robot-naming screen or sends an add-network request, depending on
 * easyWifiInfo.mode. Passwords are kept per SSID in the preference store under "SSID_" plus the
 * SSID.
 */
package com.jalnomex.android.app.easywifi.wifi;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.annotations.ActivityMarker;
import com.jalnomex.android.annotations.ScreenMarker;
import com.jalnomex.android.app.easywifi.constants.EasyWifiMode;
import com.jalnomex.android.app.easywifi.finalization.addwifi.EasyConnectWaitRobotReconnectionActivity;
import com.jalnomex.android.app.easywifi.model.EasyWifiInfo;
import com.jalnomex.android.app.easywifi.namerobot.EasyWifiNameRobotActivity;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.robot.utils.RobotFeatureUtils;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.networks.icons.WifiIconResolver;
import com.jalnomex.android.robotservices.wifi.WifiNetwork;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.helpers.dialog.DialogHelper;
import com.jalnomex.android.helpers.features.FeatureFlags;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.network.Callback;
import com.jalnomex.android.network.services.RobotWifiService;
import com.jalnomex.android.utils.ScheduleFormatter;
import com.jalnomex.android.utils.Logger;
import com.jalnomex.android.utils.StringUtils;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * The screen has two panes, wifiListLayout and passwordLayout. selectWifi and
 * chooseAnotherWifiClick each show one and hide the other, and onCreate hides both until
 * updateWifiList picks one.
 */
@ActivityMarker
@ScreenMarker
public class EasyWifiChooseWifiActivity extends BaseActivity {
    private WifiListAdapter adapter;
    protected RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Set only by updateWifiList. handleBack uses it to decide whether Back returns to the
     * password pane or leaves the flow.
     */
    boolean homeWifiInList;
    private RelativeLayout wifiListLayout;
    private RelativeLayout passwordLayout;
    private FrameLayout noWifiLayout;

    private EditText manualSsidField;
    private EditText passwordField;
    private TextView messageText;

    private String robotSsid;
    private String homeWifiSsid;
    /**
     * Starts as homeWifiSsid from the extras and is replaced by selectWifi. It is the key for the
     * saved password and the network sent on submit.
     */
    private String selectedSsid;

    private EasyWifiInfo easyWifiInfo;

    /**
     * These keys are shared by the intent extras, the preference store and the saved Bundle, so a
     * value written under one key is read back under the same key elsewhere.
     */
    private final String ssidKey = "SSID";
    private final String currentHomeWifiSsidKey = "CURRENT_HOME_WIFI_SSID";
    private final String robotSsidKey = "ROBOT_SSID";
    private final String wifiPasswordKey = "WIFI_PWD";
    private final String easyWifiInfoKey = "EASY_WIFI_INFO";
    private final String robotModelKey = "ROBOT_MODEL_KEY";
    private final String robotNameKey = "ROBOT_NAME_KEY";
    
    NeatoToolbar toolbar;

    private String robotModel;
    private String robotName = "";

    /**
     * Together with wifiListAttempts these values bound retries. If the service callback arrives
     * after the increment at the end of loadWifiList, the requests count 1, 2, 3, 4 and the fourth
     * error finds 4 < 4 false and stops, giving four requests about 3000 ms apart.
     */
    private int maxWifiListAttempts = 4;
    private int retryDelayMs = 3000;
    /**
     * Maps SSID to signal level. Entries are only added, so a second load merges into the first,
     * and a repeated SSID keeps the last level reported. The adapter reads this map directly by
     * position.
     */
    HashMap<String, Integer> wifiNetworks = new HashMap<String, Integer>();

    int wifiListAttempts;

    protected ArrayList<Robot> robots = new ArrayList<Robot>();

    public RobotWifiService robotWifiService = new RobotWifiService();

    public EasyWifiChooseWifiActivity() {
        wifiListAttempts = 0;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called from onCreate after the extras are read, so these values replace the ones taken from
     * the intent. selectedSsid is not restored here, so it still comes from the extras.
     */
    private void restoreState(final Bundle savedInstanceState) {
        String ssid = getPreferenceStore().getString(ssidKey, "");
        manualSsidField.setText(ssid);
        String wifiPwd = getPreferenceStore().getString(wifiPasswordKey, "");
        passwordField.setText(wifiPwd);
        // Both Parcels values come from the saved Bundle. The text fields and SSIDs come from
        // the preference store under the same keys written in onSaveInstanceState.
        easyWifiInfo = Parcels.unwrap(savedInstanceState.getParcelable(easyWifiInfoKey));
        homeWifiSsid = getPreferenceStore().getString(currentHomeWifiSsidKey, "");
        robotSsid = getPreferenceStore().getString(robotSsidKey, "");
        robotModel = getPreferenceStore().getString(robotModelKey, null);
        robotName = getPreferenceStore().getString(robotNameKey, null);
        robots = Parcels.unwrap(savedInstanceState.getParcelable("ROBOTS"));
        Logger.debug("EasyWifiChooseWifiActivity", "Restore robots: " + robots.size());
    }

    /**
     * Field text, SSIDs, model and name go to the preference store, which outlives this Bundle.
     * easyWifiInfo and the robot list go into the Bundle itself.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        getPreferenceStore().putString(ssidKey, manualSsidField.getText().toString());
        getPreferenceStore().putString(wifiPasswordKey, passwordField.getText().toString());
        outState.putParcelable(easyWifiInfoKey, Parcels.wrap(easyWifiInfo));
        getPreferenceStore().putString(currentHomeWifiSsidKey, homeWifiSsid);
        getPreferenceStore().putString(robotSsidKey, robotSsid);
        getPreferenceStore().putString(robotModelKey, robotModel);
        getPreferenceStore().putString(robotNameKey, robotName);
        outState.putParcelable("ROBOTS", Parcels.wrap(robots));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the robot name is taken from a new intent. It is later passed to the naming screen in
     * passwordSubmit.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            robotName = intent.getExtras().getString("ROBOT_NAME", null);
        }
    }

    /**
     * The order matters: views must exist before restoreState writes into the text fields. Saved
     * state must be applied after the extras so it wins. The per-SSID password lookup runs last,
     * once selectedSsid is known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_wifi_choosewifi);

        recyclerView = (RecyclerView) findViewById(R.id.wifi_recycler_view);

        // Change animations are off so that notifyDataSetChanged in chooseAnotherWifiClick redraws
        // rows without cross-fading them.
        recyclerView.setHasFixedSize(true);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new WifiListAdapter();
        recyclerView.setAdapter(adapter);

        wifiListLayout = (RelativeLayout) findViewById(R.id.wifiListView);
        passwordLayout = (RelativeLayout) findViewById(R.id.wifiPasswordView);
        // Both panes stay hidden until the network list arrives. In offline mode no request is
        // made, so they stay hidden.
        wifiListLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);

        noWifiLayout = (FrameLayout) findViewById(R.id.noWifiCourtesyUI);
        noWifiLayout.setVisibility(View.GONE);

        toolbar = (NeatoToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.close);
        toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        toolbar.setTitle(getString(R.string.title_activity_setup_robot));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick(view);
            }
        });

        manualSsidField = (EditText) findViewById(R.id.manualSSID);
        manualSsidField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                return onManualSsidEditorAction(textView, actionId, event);
            }
        });

        messageText = (TextView) findViewById(R.id.messageText);
        passwordField = (EditText) findViewById(R.id.wifi_password_field);

        passwordField.setTypeface(Typeface.DEFAULT);
        // Input starts masked. showPasswordClick swaps between this and a plain single-line
        // transformation.
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                return onPasswordEditorAction(textView, actionId, event);
            }
        });

        Bundle params = getIntent().getExtras();

        if (params != null) {
            homeWifiSsid = params.getString(currentHomeWifiSsidKey);
            robotSsid = params.getString(robotSsidKey);
            selectedSsid = homeWifiSsid;
            robotModel = params.getString(robotModelKey);
            // The robots passed in are matched by serial in loadRobotInfo to choose the
            // add-network mode.
            robots = params.getParcelableArrayList("ROBOTS");
        }

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        // If no extras set selectedSsid, it is null and Java string concatenation looks up the key
        // "SSID_null".
        restoreSavedPassword();

        if (!NeatoApplication.offlineMode) {
            loadRobotInfo();
        }
    }

    /* EVENT HANDLERS */

    private void onBackClick(View view) {
        handleBack();
    }

    private boolean onManualSsidEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Because && binds tighter than ||, this reads as an Enter key event or the IME Done
        // action.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {

            // A blank or whitespace-only SSID shows a toast and returns false, leaving the event
            // unhandled. The untrimmed text is what gets selected otherwise.
            if (manualSsidField.getText() == null || "".equalsIgnoreCase(manualSsidField.getText().toString().trim())) {
                Toast.makeText(getApplicationContext(), getString(R.string.insert_wifi_ssid), Toast.LENGTH_SHORT).show();
                return false;
            }

            selectWifi(manualSsidField.getText().toString());
        }

        // Every other action, including non-Enter keys, is reported as handled.
        return true;

    }

    private boolean onPasswordEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            // passwordSubmit ignores its view argument, so null is fine here.
            passwordSubmit(null);
        }
        return true;

    }

    private void restoreSavedPassword() {
        // The password for SSID "HomeNet" is read from the key "SSID_HomeNet". The field is empty
        // when nothing was saved for that SSID.
        passwordField.setText(PreferenceStore.getString(getApplicationContext(), "SSID_" + selectedSsid, ""));
    }

    /**
     * If the home network was not found, Back from the password pane returns to the list, and Back
     * from the list leaves. If it was found, Back from the list reopens the password pane for
     * selectedSsid, and Back from the password pane leaves.
     */
    private void handleBack() {
        if (!homeWifiInList) {
            if (passwordLayout.getVisibility() == View.VISIBLE) {
                chooseAnotherWifiClick(null);
            } else {
                goHome();
            }

        } else {
            if (wifiListLayout.getVisibility() == View.VISIBLE) {
                selectWifi(selectedSsid);
            } else {
                goHome();
            }
        }
    }

    private void goHome() {
        Intent homeView = new Intent(getApplicationContext(), HomeActivity.class);
        // The two flags start Home in a fresh task and clear the old one, so the whole setup flow
        // is dropped from the back stack.
        homeView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeView);
    }

    /**
     * On success the robot's SSID is written into the info, and the robot's version is checked for
     * the "easyConnect" feature. If the info's serial matches one of the known robots and the info
     * supports adding networks, the mode becomes ADD_WIFI and that robot is attached. Otherwise
     * the mode is left as received. Progress is not hidden here because loadWifiList takes over.
     * Any error hides progress, dismisses dialogs and closes this screen.
     */
    public void loadRobotInfo() {
        showProgress();
        robotWifiService.getEasyWifiInfo(robotModel, robotSsid, new Callback<EasyWifiInfo>() {
            @Override
            public void onSuccess(EasyWifiInfo info) {
                easyWifiInfo = info;
                easyWifiInfo.setSsid(robotSsid);
                if (!RobotFeatureUtils.isFeatureSupported("easyConnect", info.version)) {
                    // The dialog is posted to the UI thread because this callback may not run on
                    // it.
                    runOnUiThread(() -> showUnsupportedModel());
                } else {
                    if (easyWifiInfo.serial != null) {
                        for (Robot robot : robots) {
                            // The first matching robot wins. A null serial in the info skips
                            // matching entirely.
                            if (robot.serial.equalsIgnoreCase(easyWifiInfo.serial) && easyWifiInfo.isAddAdditionalWiFiSupported()) {
                                easyWifiInfo.mode = EasyWifiMode.ADD_WIFI;
                                easyWifiInfo.robot = robot;
                                break;
                            }
                        }
                    }
                    loadWifiList(info.version);
                }
            }

            private void showUnsupportedModel() {
                // The listener passed here dismisses the dialog and then goes Home.
                showDialog(R.string.model_non_supported_title, R.string.model_non_supported_message, false, this::onUnsupportedModelDismissed, null, null, R.string.ok, -1, -1);
            }

            private void onUnsupportedModelDismissed(DialogInterface dialog, int which) {
                dialog.dismiss();
                goHome();
            }

            @Override
            public void onError(String message) {
                hideProgress();
                DialogHelper.dismissAll();
                finish();
            }
        });
    }

    public void loadWifiList(String version) {
        showProgress();
        robotWifiService.getWifiNetworks(this, easyWifiInfo, new Callback<ArrayList<WifiNetwork>>() {
            @Override
            public void onSuccess(ArrayList<WifiNetwork> result) {
                // A success resets the counter so a later reload gets its full set of retries
                // again.
                wifiListAttempts = 0;
                hideProgress();
                if (result != null) {
                    for (WifiNetwork wifi : result) {
                        wifiNetworks.put(wifi.getSsid(), wifi.getSignalLevel());
                    }
                    updateWifiList();
                } else {
                    DialogHelper.dismissAll();
                    Logger.error("EasyWifiChooseWifiActivity", "Something wrong appens during get robot wifi list!");
                }
            }

            @Override
            public void onError(String error) {
                if (wifiListAttempts < maxWifiListAttempts) {
                    Logger.debug("EasyWifiChooseWifiActivity", "retry to retrieve wifi list from robot, attempt number " + wifiListAttempts);
                    // wait before asking the robot again
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(retryDelayMs);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            runOnUiThread(() -> retryLoadWifiList(version)
                            );
                        }

                        private void retryLoadWifiList(final String version) {
                            loadWifiList(version);
                        }
                    }.start();
                } else {
                    hideProgress();
                    Logger.error("EasyWifiChooseWifiActivity", "Something wrong happens during get robot wifi list!");
                    // When retries run out, the feature flag chooses between two outcomes. With it
                    // on, the user sees whatever networks were already collected, or the
                    // empty-list view if none. With it off, the user is sent Home.
                    if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_easy_wifi_no_wifi_list_ui)) {
                        updateWifiList();

                    } else {
                        DialogHelper.dismissAll();
                        goHome();
                    }
                }
            }
        });
        // The counter goes up once per request issued, not per response.
        wifiListAttempts++;
    }

    private void updateWifiList() {
        homeWifiInList = false;

        // The match ignores case. With homeWifiSsid "MyNet" and a scanned "mynet", the flag is set
        // and selectWifi gets "MyNet", the home spelling rather than the scanned one. The labelled
        // break stops at the first match.
        if (wifiNetworks != null && !StringUtils.isEmpty(homeWifiSsid)) {
            search:
            {
                for (String ssid : wifiNetworks.keySet()) {
                    if (ssid.equalsIgnoreCase(homeWifiSsid)) {
                        homeWifiInList = true;
                        break search;
                    }
                }
            }
        }

        if (homeWifiInList) {
            selectWifi(homeWifiSsid);
        } else {
            // The list is shown directly, so its "choose another" button is hidden. An empty map
            // also shows the no-Wi-Fi view.
            chooseAnotherWifiClick(null);
            findViewById(R.id.chooseAnotherWifiBtn).setVisibility(View.GONE);
            if (wifiNetworks == null || wifiNetworks.size() == 0) {
                noWifiLayout.setVisibility(View.VISIBLE);
            } else {
                noWifiLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The current state is read from the button's own label. After the transformation changes, the
     * cursor is moved back to the end of the text.
     */
    public void showPasswordClick(View view) {
        TextView showPasswordButton = (TextView) view;
        if (showPasswordButton.getText().equals(getString(R.string.show_password))) {
            passwordField.setTransformationMethod(new SingleLineTransformationMethod());
            passwordField.setSelection(passwordField.getText().length());

            showPasswordButton.setText(R.string.hide_password);
        } else {
            passwordField.setTransformationMethod(new PasswordTransformationMethod());
            passwordField.setSelection(passwordField.getText().length());
            showPasswordButton.setText(R.string.show_password);
        }
    }

    /**
     * In EASY_WIFI mode the SSID, password, info, model and name go to the naming screen. In
     * ADD_WIFI mode the network is sent to the robot. The password is then saved under "SSID_"
     * plus the SSID in every case, including the unsupported-mode case that only logs.
     */
    public void passwordSubmit(View view) {
        if (easyWifiInfo.mode.equalsIgnoreCase(EasyWifiMode.EASY_WIFI)) {
            Intent intent = new Intent(getApplicationContext(), EasyWifiNameRobotActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(ssidKey, selectedSsid);
            intent.putExtra("PASSWORD", passwordField.getText().toString());
            intent.putExtra(easyWifiInfoKey, easyWifiInfo);
            intent.putExtra(robotModelKey, robotModel);
            intent.putExtra(robotNameKey, robotName);
            startActivity(intent);
        } else if (easyWifiInfo.mode.equalsIgnoreCase(EasyWifiMode.ADD_WIFI)) {
            submitAddWifi();
        } else {
            Logger.error("EasyWifiChooseWifiActivity", "Unsupported EASY WIFI MODE. Allowed are: EASY_WIFI and ADD_WIFI");
        }
        PreferenceStore.putString(getApplicationContext(), "SSID_" + selectedSsid, passwordField.getText().toString());
    }

    private void submitAddWifi() {
        showProgress();
        try {
            JSONObject params = new JSONObject();
            params.put("ssid", selectedSsid);
            params.put("password", passwordField.getText().toString());
            // The offset is computed from the device's default time zone at submit time.
            params.put("utc_offset", ScheduleFormatter.INSTANCE.getUtcOffset(Calendar.getInstance(TimeZone.getDefault())));
            robotWifiService.addWifiNetwork(params, easyWifiInfo, new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    hideProgress();
                    startReconnectionWait();
                }

                @Override
                public void onError(String error) {
                    hideProgress();
                    startReconnectionWait();
                }
            });

        } catch (JSONException e) {
            Logger.logException("EasyWifiChooseWifiActivity", "Exception", e);
        }
    }

    /**
     * Passes the robot info and the chosen SSID on to the reconnection-wait screen.
     */
    private void startReconnectionWait() {
        Intent intent = new Intent(getApplicationContext(), EasyConnectWaitRobotReconnectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(easyWifiInfoKey, easyWifiInfo);
        intent.putExtra(ssidKey, selectedSsid);
        startActivity(intent);
    }

    /**
     * Shows the password pane titled with the SSID and fills in any password saved for it.
     */
    private void selectWifi(final String ssid) {
        selectedSsid = ssid;
        wifiListLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
        messageText.setText(selectedSsid);

        restoreSavedPassword();
    }


    /**
     * Shows the list and redraws it from the current wifiNetworks contents.
     */
    public void chooseAnotherWifiClick(View view) {
        wifiListLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.GONE);
        if (wifiNetworks != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /* ********************** ADAPTER ****************************** */

    public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.WifiViewHolder> {

        @Override
        public WifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.robot_network_item_list, parent, false);
            return new WifiViewHolder((RelativeLayout) view);
        }

        @Override
        public void onBindViewHolder(WifiViewHolder holder, int position) {
            // Guards against a position past the current map size.
            if (wifiNetworks.size() <= position) return;

            // The keySet and values arrays of an unchanged HashMap come in the same order, so the
            // same position gives a matching SSID and signal level.
            holder.ssidText.setText((String) wifiNetworks.keySet().toArray()[position]);
            int wifiIcon = WifiIconResolver.getIconResource((Integer) wifiNetworks.values().toArray()[position]);

            // The resolver reports -1 when it has no icon for the level, and then the icon view is
            // hidden.
            if (wifiIcon != -1) {
                holder.wifiIcon.setVisibility(View.VISIBLE);
                holder.wifiIcon.setImageResource(wifiIcon);
            } else {
                holder.wifiIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return wifiNetworks.size();
        }

        /**
         * Each row is its own click listener, registered in the constructor.
         */
        public class WifiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public RelativeLayout layout;
            public ImageView wifiIcon;
            public TextView ssidText;

            public WifiViewHolder(RelativeLayout relativeLayout) {
                super(relativeLayout);
                relativeLayout.setOnClickListener(this);
                layout = relativeLayout;
                ssidText = (TextView) relativeLayout.findViewById(R.id.ssidText);
                wifiIcon = (ImageView) relativeLayout.findViewById(R.id.wifiIcon);
            }

            @Override
            public void onClick(final View v) {
                int position = getAdapterPosition();
                Logger.debug("EasyWifiChooseWifiActivity", "clicked position " + position);
                // NO_POSITION is returned when the row is not bound to an adapter position. In
                // that case, or if the map has shrunk, the click is ignored.
                if (position == RecyclerView.NO_POSITION || wifiNetworks.size() <= position) return;
                // Selecting a row opens the password pane for that SSID.
                selectWifi((String) wifiNetworks.keySet().toArray()[position]);
            }
        }
    }
}
