// The start (see README): the Android host's part of running the app under Robolectric. It taps
// the launcher icon, follows the screens the app opens, prints each screen's texts and writes a
// screenshot of it. With -Dstart.signin=true it then signs in on the sign-in screen with the
// stand-in server's documented user, as a user would. With -Dstart.watch=true it then starts the
// watch screen, as the watch's launcher would.
package host;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.jalnomex.android.DashboardActivity;
import com.jalnomex.android.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Rule
    public AppHost host = new AppHost();
    private int screens;

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in servers at " + host.server.url() + ", user " + AppHost.USER + " / " + AppHost.PASSWORD);
        Activity screen = followFrom(host.launch());
        if (Boolean.getBoolean("start.signin")) {
            AppHost.tap(screen, "Sign in");
            screen = followFrom(host.follow());
            ((EditText) screen.findViewById(ViewIds.email_field)).setText(AppHost.USER);
            ((EditText) screen.findViewById(ViewIds.password_field)).setText(AppHost.PASSWORD);
            // The fields were filled with setText, which sends no key events as typing would.
            screen.findViewById(ViewIds.signin_btn).performClick();
            Activity signIn = screen;
            AppHost.waitFor(() -> host.nextStartedPeek() != null || signIn.isFinishing());
            followFrom(host.follow());
        }
        if (Boolean.getBoolean("start.watch")) {
            // The watch's launcher: its screen asks the phone, this app, for the robot list.
            followFrom(host.start(DashboardActivity.class));
        }
    }

    /** Shows the screen, then each screen the app opens from it; returns the last one. */
    private Activity followFrom(Activity screen) throws Exception {
        Activity last = screen;
        while (screen != null) {
            show(screen);
            last = screen;
            screen = host.follow();
        }
        return last;
    }

    private void show(Activity screen) throws Exception {
        // A user looks at each screen for a moment before tapping on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.waitFor(() -> false, 1000);
        String name = String.format("screen-%02d-%s", ++screens, screen.getClass().getSimpleName());
        System.out.println("== " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
        for (String text : AppHost.texts(screen)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        System.out.println("   screenshot: " + AppHost.screenshot(screen, name));
    }
}
