// Stand-in for the Android host around the app under Robolectric, used by the start and the tests:
// it runs the stand-in servers, points the app's server settings at them, starts activities as the
// launcher and the activity manager would, and reads back the screen.
package host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnomex.android.app.services.RobotStateService;
import com.jalnomex.android.helpers.preferences.PreferenceStore;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

public class AppHost extends ExternalResource {
    public static final String USER = "owner@example.com";
    public static final String PASSWORD = "vacuum123";
    public static final String ROBOT_SERIAL = "SN1001";
    public static final String OTHER_ROBOT_SERIAL = "SN1002";

    public StandInServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();
    private ServiceController<RobotStateService> robotStateService;

    @Override
    protected void before() throws Exception {
        server = StandInServer.start();
        server.accounts.addUser(USER, PASSWORD, "US");
        server.robots.addRobot(USER, ROBOT_SERIAL, "Rosie", "RV-100");
        server.robots.addRobot(USER, OTHER_ROBOT_SERIAL, "Dusty", "RV-200");
        PreferenceStore.putString(context(), "BEEHIVE_URL", server.url());
        // Android runs a bound service for the app that binds it; Robolectric only records binds,
        // so the host runs the app's robot state service and hands its binder to whoever binds it.
        Intent bind = new Intent(context(), RobotStateService.class);
        robotStateService = Robolectric.buildService(RobotStateService.class, bind).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), RobotStateService.class), robotStateService.get().onBind(bind));
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app
            }
        }
        robotStateService.destroy();
        server.stop();
        org.koin.core.context.GlobalContextExtKt.stopKoin();
    }

    /** A stored session, as signing in as the documented user leaves it. */
    public void signIn() {
        PreferenceStore.putString(context(), "ACCESS_TOKEN", server.accounts.issueToken(USER));
        PreferenceStore.putString(context(), "USER_ID", USER);
        PreferenceStore.putBoolean(context(), "REMEMBER_ME", true);
        PreferenceStore.putString(context(), "USER_COUNTRY_CODE", "US");
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher's activity as a tap on the app's icon does. */
    public Activity launch() {
        return start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    public <T extends Activity> T start(Class<T> activity) {
        return activity.cast(start(new Intent(context(), activity)));
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            // Unlike the activity manager, this does not resolve intents: an intent without a
            // component throws a NullPointerException here.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent of the next activity the app asked to start, or null when there is none. */
    public Intent nextStarted() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity the app asked to start, left in the queue. */
    public Intent nextStartedPeek() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Starts the next activity the app asked for, as the activity manager would. */
    public Activity follow() {
        Intent next = nextStarted();
        return next == null ? null : start(next);
    }

    /** Taps the shown view whose text is {@code text}, as a finger would; fails when there is none. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + texts(activity));
        }
        // performClick calls the listener even on a disabled view, and on this text view rather
        // than a clickable parent, unlike a finger's touch.
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Brings {@code activity} to the front again once the one started over it finished, as the activity manager would. */
    public void returnTo(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                // The activity under a started one stays resumed here, so it is paused and stopped
                // only now, not when covered as on a device.
                controller.pause().stop().restart().start().resume();
            }
        }
        idle();
    }

    /** Hands the result of {@code finished}, started by {@code request}, back to {@code caller}, as the activity manager would. */
    public static void returnResult(Activity caller, Intent request, Activity finished) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Runs what is queued on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread and the app's background work run until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 10_000);
    }

    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        idle();
        return condition.getAsBoolean();
    }

    /** The texts shown on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into target/<name>.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
