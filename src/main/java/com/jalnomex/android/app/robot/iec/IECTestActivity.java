/*
 * Test screen that sends a parameter set to a robot. onCreate takes the robot from the intent, or
 * from saved state, which wins. It prefills distance 1200 and speed 100, sets up the toolbar and
 * shows or hides the cleaning-mode row by the robot's capability. submitClick reads the fields and
 * switches, keeps defaults for anything it cannot read, and starts a submit job on the activity's
 * coroutine scope with the values as strings. Views are fetched through a per-activity cache keyed
 * by id.
 */
package com.jalnomex.android.app.robot.iec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.robot.model.CleaningMode;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.services.capabilities.RobotCapabilities;
import com.jalnomex.android.services.capabilities.RobotCapability;
import com.jalnomex.android.utils.AppLogger;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.ka;

public final class IECTestActivity extends BaseActivity {

    public static final IECTestActivity.Companion Companion = new IECTestActivity.Companion(null);
    /**
     * Null until onCreate reads it; the methods below that use it throw a NullPointerException
     * while it is still null.
     */
    private Robot robot;
    private final Job job = ka.a(null, 1, null);
    /**
     * The scope includes the job field, so coroutines started from submitClick run under that job.
     */
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.c().plus(job));
    /**
     * Created lazily on the first call to findCachedViewById.
     */
    private HashMap viewCache;

    /**
     * If the robot has no capability object, it shows an unsupported-service message and finishes
     * the activity; capability1 then stays null, so the row's visibility is left unchanged.
     */
    private final void updateCleaningModeVisibility() {

        RobotCapability capability1 = (RobotCapability)null;
        Robot robot = this.robot;
        if (robot == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        RobotCapability capability = RobotCapabilities.forRobot(robot);
        if (capability != null) {
            capability1 = capability;
        } else {
            String message = NeatoApplication.Companion.getAppContext().getString(
                    R.string.service_not_supported_by_the_robot);

            Intrinsics.checkExpressionValueIsNotNull(message, "NeatoApplication.appCont\u2026t_supported_by_the_robot)");
            this.showMessage(message);
            this.finish();
        }

        if (capability1 != null) {
            if (capability1.supportsCleaningMode()) {
                RelativeLayout cleaningModeContainer = (RelativeLayout)this.findCachedViewById(ViewIds.cleaningModeContainer);
                Intrinsics.checkExpressionValueIsNotNull(cleaningModeContainer, "cleaningModeContainer");
                cleaningModeContainer.setVisibility
                        (View.VISIBLE);
            } else {
                RelativeLayout cleaningModeContainer = (RelativeLayout)this.
                        findCachedViewById(ViewIds.cleaningModeContainer);
                Intrinsics.checkExpressionValueIsNotNull(cleaningModeContainer, "cleaningModeContainer");
                cleaningModeContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the robot taken from the intent, since onCreate calls this after reading the
     * extras.
     */
    private final void restoreState(Bundle inState) {

        this.robot = (Robot)inState.getParcelable("ROBOT");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iec_test);
        Intent intent = this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.robot = (Robot)extras.getParcelable("ROBOT");
        }

        ((AppCompatEditText)this.findCachedViewById(ViewIds.distanceField)).setText((CharSequence)"1200");
        ((AppCompatEditText)this.findCachedViewById(ViewIds.speedField)).setText((CharSequence)"100");
        // Runs after the intent extras are read, so a saved robot replaces the intent's one on
        // recreation.
        if (savedInstanceState != null) {
            this.restoreState(savedInstanceState);
        }

        ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setNavigationIcon(R.drawable.back);
        ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        String title = this.getString(R.string.title_activity_iec_test);
        Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.title_activity_iec_test)");
        ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setTitle(title);
        ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setNavigationOnClickListener(new IECTestNavigationListener(this));
        // Must follow the robot assignment above, because it needs a non-null robot.
        this.updateCleaningModeVisibility();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        Intrinsics.checkParameterIsNotNull(outState, "outState");
        super.onSaveInstanceState(outState);
        // Paired with restoreState, keeping the robot across recreation under the same key.
        outState.putParcelable("ROBOT", this.robot);
    }

    public final void submitClick(View view) {

        Intrinsics.checkParameterIsNotNull(view, "view");
        // Defaults used when the fields cannot be read; they match the values onCreate places in
        // the fields.
        CleaningMode mode = CleaningMode.ECO;

        boolean carpet = false;

        int speed = 100;

        int distance = 1200;

        // Values that could not be read keep the defaults above
        try {
            // Values are assigned in order, so a failure stops at that point. For example, with
            // distance "1500" and speed "abc", distance becomes 1500 while speed, carpet and mode
            // keep 100, false and ECO.
            distance = Integer.parseInt(String.valueOf(((AppCompatEditText)
                    this.findCachedViewById(ViewIds.distanceField)).getText()));
            speed = Integer.parseInt(String.valueOf(((AppCompatEditText)
                    this.findCachedViewById(ViewIds.speedField)).getText()));

            SwitchCompat carpetSwitch = (SwitchCompat)this.findCachedViewById(ViewIds.carpetSwitch);
            if (carpetSwitch == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            carpet = carpetSwitch.isChecked();
            SwitchCompat cleaningModeSwitch = (SwitchCompat)this.findCachedViewById(ViewIds.cleaningModeSwitch);
            if (cleaningModeSwitch == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            // A checked switch selects ECO and an unchecked one selects TURBO.
            mode = cleaningModeSwitch.isChecked() ? CleaningMode.ECO : CleaningMode.TURBO;
        } catch (Exception e) {
            // After logging and a short toast the method does not return, so the submit still goes
            // ahead with whatever values were read.
            AppLogger.Companion.error("IECTestActivity", "Exception", e);
            Toast.makeText(this.getApplicationContext(), (CharSequence)"Invalid parameters", 0).show();
        }

        Robot robot = this.robot;
        if (robot == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        // Without a capability, nothing is sent and no message is shown here.
        RobotCapability capability = RobotCapabilities.forRobot(robot);
        if (capability != null) {
            HashMap parameters = new HashMap();
            // Every value is sent as a string; with the defaults the map holds mode ECO, speed
            // 100, distance 1200 and carpet false.
            parameters.put("mode", "" + mode.toString());
            parameters.put("speed", "" + String.valueOf(speed));
            parameters.put("distance", "" + String.valueOf(distance));
            parameters.put("carpet", "" + String.valueOf(carpet));
            // The request itself is carried out by SubmitIecTestJob on the activity's scope, using
            // the capability and parameter map built above.
            BuildersKt.a(this.scope, null, null, new SubmitIecTestJob(this,
                    capability, parameters, null), 3, null);
        }
    }

    public static final class Companion {

        private Companion() {

        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Returns the current robot, which may be null before onCreate has read it.
     */
    public final Robot getRobot() {
        return this.robot;
    }

    // Looks a view up once and keeps it by id
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        HashMap cache = this.viewCache;
        if (cache == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            View view = (View)cache.get(id);
            // A lookup that found nothing is stored as null, so that id is looked up again on the
            // next call.
            if (view == null) {
                view = this.findViewById(id);
                cache = this.viewCache;
                if (cache == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                cache.put(id, view);
            }

            return view;
        }
    }
}
