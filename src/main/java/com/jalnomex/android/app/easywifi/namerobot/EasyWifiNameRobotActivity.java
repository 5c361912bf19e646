/*
 * Lets the user name a robot during Wi-Fi setup and sends the setup request. onCreate wires the
 * toolbar and the name field, takes the SSID, password, EasyWifiInfo, model and an optional preset
 * name from the intent, and on recreation overrides these with saved values. nextSubmit checks the
 * name length and connectivity, builds the JSON payload, and passes it to submitSetupRequest,
 * which launches SubmitSetupTask in a main-dispatcher scope tied to job. onDestroy cancels that
 * job. navigateToNextStep opens the final screen that matches the version and passes the collected
 * values on.
 */
package com.jalnomex.android.app.easywifi.namerobot;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.annotations.ActivityMeta;
import com.jalnomex.android.annotations.ActivityScreen;
import com.jalnomex.android.app.easywifi.finalization.EasyConnectFinalActivity;
import com.jalnomex.android.app.easywifi.finalization.advanced3.EasyConnectFinalAdvanced3Activity;
import com.jalnomex.android.app.easywifi.model.EasyWifiInfo;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.clients.easywifi.EasyWifiNameViewModel;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.domain.robot.models.RobotIdStore;
import com.jalnomex.android.domain.ui.images.RobotImageResolver;
import com.jalnomex.android.helpers.wifi.ConnectivityHelper;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.managers.servers.ServerUrls;
import com.jalnomex.android.utils.AppLogger;
import com.jalnomex.android.utils.ScheduleFormatter;
import com.jalnomex.android.utils.StringUtils;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;

import kotlin.text.StringsKt;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import org.json.JSONException;
import org.json.JSONObject;

@ActivityScreen
@ActivityMeta
public final class EasyWifiNameRobotActivity extends BaseActivity {
    public static final Companion Companion = new Companion();
    private String ssid;
    private EasyWifiInfo easyWifiInfo;
    private String password;
    private String robotModel;
    /**
     * These are read from the name field in onCreate before anything recolors it, so they keep the
     * layout's original text and hint colors after nextSubmit has switched the text to the
     * attention color.
     */
    private int defaultTextColor;
    private int hintTextColor;
    private HashMap<Integer, View> viewCache;
    /**
     * onDestroy cancels this job, and with it every coroutine launched in scope, including any
     * SubmitSetupTask still running.
     */
    private final Job job = JobKt.Job(null);
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(job));
    private final EasyWifiNameViewModel stateHolder = new EasyWifiNameViewModel();
    /**
     * robotNameStateKey, ssidKey, passwordKey and robotModelKey are preference keys written in
     * onSaveInstanceState and read in restoreState. easyWifiInfoKey is a Bundle key.
     * easyWifiInfoKey, robotModelKey and robotNameKey are also the intent extra keys that onCreate
     * reads and that the final screens receive, whereas the SSID and password extras are read
     * under the literals "SSID" and "PASSWORD".
     */
    private final String robotNameStateKey = "ROBOTNAME";
    private final String ssidKey = "SSID";
    private final String passwordKey = "WIFI_PWD";
    private final String easyWifiInfoKey = "EASY_WIFI_INFO";
    private final String robotModelKey = "ROBOT_MODEL_KEY";
    private final String robotNameKey = "ROBOT_NAME_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_wifi_name_robot);

        NeatoToolbar toolbar = (NeatoToolbar) findCachedViewById(ViewIds.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        toolbar.setTitle(getString(R.string.set_robot_name));
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));

        AppCompatEditText robotNameField = (AppCompatEditText) findCachedViewById(ViewIds.robot_name_field);
        robotNameField.addTextChangedListener(new NameTextWatcher(this));
        defaultTextColor = robotNameField.getTextColors().getDefaultColor();
        hintTextColor = robotNameField.getCurrentHintTextColor();
        robotNameField.setOnEditorActionListener(new EditorActionListener(this));
        Editable text = robotNameField.getText();
        // This puts the cursor after any text the layout supplies. A null Editable gives position
        // 0.
        robotNameField.setSelection(text != null ? text.length() : 0);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ssid = extras.getString("SSID");
            password = extras.getString("PASSWORD");
            easyWifiInfo = extras.getParcelable(easyWifiInfoKey);
            robotModel = extras.getString(robotModelKey);
            String robotName = extras.getString(robotNameKey);
            // An empty or missing preset name leaves the field's current text in place.
            if (!StringUtils.INSTANCE.isEmpty(robotName)) {
                robotNameField.setText("");
                robotNameField.append(robotName);
            }
        }
        // Saved state is applied after the intent extras, so its values win on recreation.
        // EasyWifiInfo comes from the Bundle and the strings come from the preference store.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        // This runs on every create with whatever robotModel ended up set, which may be null after
        // a restore that found no model.
        showRobotImage(robotModel);
    }

    private final void showRobotImage(String robotModel) {
        ImageView robotImage = (ImageView) findCachedViewById(ViewIds.robotImage);
        robotImage.setImageResource(RobotImageResolver.INSTANCE.getImageResource(robotModel));
    }

    public final int getHintTextColor() {
        return hintTextColor;
    }

    public final int getDefaultTextColor() {
        return defaultTextColor;
    }

    public final EasyWifiNameViewModel getStateHolder() {
        return stateHolder;
    }

    /**
     * The view argument is unused. There are three outcomes: an over-long name shows a dialog, an
     * invalid network shows the connection error, and otherwise the payload is built and
     * submitted. In none of these does this method itself navigate.
     */
    public final void nextSubmit(View view) {
        AppCompatEditText robotNameField = (AppCompatEditText) findCachedViewById(ViewIds.robot_name_field);
        // The limit counts with lengthOf, not String.length. A name of exactly 20 is
        // accepted, 21 is rejected, and nothing is sent.
        if (StringUtils.INSTANCE.lengthOf(String.valueOf(robotNameField.getText())) > 20) {
            ((AppCompatEditText) findCachedViewById(ViewIds.robot_name_field))
                    .setTextColor(getResources().getColor(R.color.color_attention));
            ((AppCompatEditText) findCachedViewById(ViewIds.robot_name_field))
                    .setTextColor(getResources().getColor(R.color.color_attention));
            // The dialog has only an OK button, whose handler is TooLongNameDialogListener, and no
            // request is made.
            showDialog(R.string.robot_name_is_too_long, R.string.robot_name_is_too_long_message, false,
                    TooLongNameDialogListener.INSTANCE, null, null, R.string.ok, -1, -1);
            return;
        }
        // getCurrentNetwork is called twice. A null network, or one that is not connected, skips
        // the payload and falls through to showConnectionError.
        ConnectivityHelper connectivity = ConnectivityHelper.INSTANCE;
        if (connectivity.getCurrentNetwork(getApplicationContext()) != null
                && connectivity.isConnected(connectivity.getCurrentNetwork(getApplicationContext()))) {
            try {
                // Base fields, sent for every version: ssid, password, user_id, name and
                // utc_offset. Because JSONObject.put with a null value removes the key, a missing
                // ssid, password or USER_ID is left out of the payload rather than sent as null.
                JSONObject object = new JSONObject();
                object.put("ssid", ssid);
                object.put("password", password);
                object.put("user_id", PreferenceStore.INSTANCE.getString(getApplicationContext(), "USER_ID", null));
                object.put("name", String.valueOf(robotNameField.getText()));
                // The offset comes from a Calendar in the device's default time zone when the user
                // submits, not when the screen opens.
                object.put("utc_offset",
                        ScheduleFormatter.INSTANCE.getUtcOffset(Calendar.getInstance(TimeZone.getDefault())));
                // The version match ignores case. easyWifiInfo must already be set from the intent
                // or saved state, or this throws. Only these two versions get server_urls and
                // timezone; every other version sends only the base fields.
                if (StringsKt.equals(RobotIdStore.INSTANCE.getServerConfigId(), easyWifiInfo.getVersion(), true)
                        || StringsKt.equals(RobotIdStore.INSTANCE.getAdvanced3Id(), easyWifiInfo.getVersion(), true)) {
                    // In server_urls, beehive and nucleo are normalized and then formatted, while
                    // ntp is only normalized. The nucleo URL is requested with a null robot.
                    JSONObject serverUrls = new JSONObject();
                    serverUrls.put("beehive", StringUtils.INSTANCE.formatServerUrl(
                            StringUtils.INSTANCE.normalizeUrl(ServerUrls.INSTANCE.getBeehiveUrl())));
                    serverUrls.put("nucleo", StringUtils.INSTANCE.formatServerUrl(
                            StringUtils.INSTANCE.normalizeUrl(ServerUrls.INSTANCE.getNucleoUrl((Robot) null))));
                    serverUrls.put("ntp", StringUtils.INSTANCE.normalizeUrl(ServerUrls.INSTANCE.getNtpUrl()));
                    object.put("server_urls", serverUrls);
                    // This sends the default zone's ID string, such as "Europe/Berlin", alongside
                    // the numeric utc_offset.
                    object.put("timezone", TimeZone.getDefault().getID());
                } else if (!StringsKt.equals(RobotIdStore.INSTANCE.getDefaultConfigId(), easyWifiInfo.getSerial(), true)) {
                    StringsKt.equals(RobotIdStore.INSTANCE.getLegacyConfigId(), easyWifiInfo.getSerial(), true);
                }
                // The request is launched asynchronously and the method returns at once. A
                // JSONException is only logged: the screen stays as it is, with no request and no
                // error dialog.
                submitSetupRequest(object, easyWifiInfo);
                return;
            } catch (JSONException e) {
                AppLogger.INSTANCE.error("EasyWifiNameActivity", "Exception", e);
                return;
            }
        }
        showConnectionError();
    }

    @Override
    protected void onDestroy() {
        // The job is cancelled before super.onDestroy, so a setup request still in flight does not
        // finish against a destroyed activity.
        job.cancel((CancellationException) null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppCompatEditText robotNameField = (AppCompatEditText) findCachedViewById(ViewIds.robot_name_field);
        getPreferenceStore().putString(robotNameStateKey, String.valueOf(robotNameField.getText()));
        getPreferenceStore().putString(ssidKey, ssid);
        getPreferenceStore().putString(passwordKey, password);
        outState.putParcelable(easyWifiInfoKey, easyWifiInfo);
        getPreferenceStore().putString(robotModelKey, robotModel);
    }

    private final void restoreState(Bundle savedInstanceState) {
        // The name, SSID and password default to "" if no value was stored, and the model defaults
        // to null.
        String robotName = getPreferenceStore().getString(robotNameStateKey, "");
        ((AppCompatEditText) findCachedViewById(ViewIds.robot_name_field)).setText("");
        ((AppCompatEditText) findCachedViewById(ViewIds.robot_name_field)).append(robotName);
        ssid = getPreferenceStore().getString(ssidKey, "");
        password = getPreferenceStore().getString(passwordKey, "");
        // If the Bundle has no EasyWifiInfo, this returns null and replaces any value taken from
        // the intent.
        easyWifiInfo = savedInstanceState.getParcelable(easyWifiInfoKey);
        robotModel = getPreferenceStore().getString(robotModelKey, null);
    }

    /**
     * easyWifiInfo must be non-null, as it is dereferenced directly. The robot name passed on is
     * the field's text at the moment this method is called.
     */
    final void navigateToNextStep() {
        AppCompatEditText robotNameField = (AppCompatEditText) findCachedViewById(ViewIds.robot_name_field);
        // An Advanced3 version, matched without case, opens the Advanced3 final screen; every other
        // version opens the generic one. Both get the same three extras under the keys this screen
        // reads.
        if (StringsKt.equals(RobotIdStore.INSTANCE.getAdvanced3Id(), easyWifiInfo.getVersion(), true)) {
            Intent finalIntent = new Intent(this, EasyConnectFinalAdvanced3Activity.class);
            finalIntent.putExtra(robotModelKey, robotModel);
            finalIntent.putExtra(robotNameKey, String.valueOf(robotNameField.getText()));
            finalIntent.putExtra(easyWifiInfoKey, easyWifiInfo);
            startActivity(finalIntent);
        } else {
            Intent finalIntent = new Intent(this, EasyConnectFinalActivity.class);
            finalIntent.putExtra(robotModelKey, robotModel);
            finalIntent.putExtra(robotNameKey, String.valueOf(robotNameField.getText()));
            finalIntent.putExtra(easyWifiInfoKey, easyWifiInfo);
            startActivity(finalIntent);
        }
    }

    /**
     * launch returns at once. SubmitSetupTask runs on the main dispatcher as a child of job and
     * receives this activity, the payload and the EasyWifiInfo.
     */
    public final void submitSetupRequest(JSONObject input, EasyWifiInfo easyWifiInfo) {
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SubmitSetupTask(this, input, easyWifiInfo, null));
    }

    /**
     * This uses the same memoization as the chooser screen: a missing id is stored as null and
     * searched again on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {}
    }
}
