/*
 * Feeds RemoteMessage objects straight into a created MyFcmListenerService and checks the effects.
 * These are notifications in the platform manager's shadow, broadcasts recorded by Robolectric,
 * started activities and services, and the host's server state. Map and exploration messages
 * broadcast the robot serial and open their screens. Floor plan failure codes show three action
 * buttons, whose taps run FloorPlanFailService, cancel the notification and send robot commands.
 * Plain messages open home, and a new token is sent to the server only when a user is signed in.
 */
package com.jalnomex.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.RemoteMessage;
import com.jalnomex.android.R;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.robot.exploration.accept.AcceptExplorationActivity;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;
import com.jalnomex.android.app.robot.statistics.maps.details.MapsActivity;
import com.jalnomex.android.app.services.FloorPlanFailService;
import com.jalnomex.android.helpers.preferences.PreferenceStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import standin.Accounts;
import standin.Robots;

/** Push messages as Firebase hands them to the app's service, and the floor plan failure answers. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private static final String SERIAL = AppHost.ROBOT_SERIAL;

    @Rule public AppHost host = new AppHost();

    /**
     * Created fresh before each test; onMessageReceived is then called on it directly.
     */
    private MyFcmListenerService service;

    @Before
    public void firebaseStartsTheService() {
        service = Robolectric.buildService(MyFcmListenerService.class).create().get();
    }

    @Test
    public void newMapAndExplorationMessagesBroadcastTheRobotSerialAndOpenTheirScreens() {
        host.signIn();
        service.onMessageReceived(message("map", "{\"id\":\"m7\",\"robot_serial\":\"" + SERIAL + "\"}", "message", "New map"));
        service.onMessageReceived(message("exploration_map", "{\"id\":\"m8\",\"robot_serial\":\"" + SERIAL + "\"}", "message", "Explored"));
        assertTrue(AppHost.waitFor(() -> notifications().getAllNotifications().size() == 2));
        // A message notification's id is the absolute hash of its text, so the test finds each one
        // by computing the same value.
        Intent maps = shadowOf(notifications().getNotification(Math.abs("New map".hashCode())).contentIntent).getSavedIntent();
        assertEquals(MapsActivity.class.getName(), maps.getComponent().getClassName());
        assertEquals(SERIAL, ((Robot) maps.getParcelableExtra("ROBOT")).serial);
        Intent accept = shadowOf(notifications().getNotification(Math.abs("Explored".hashCode())).contentIntent).getSavedIntent();
        assertEquals(AcceptExplorationActivity.class.getName(), accept.getComponent().getClassName());
        // The exploration notification carries the map, parceled, with the id taken from the
        // message's JSON.
        assertEquals("m8", ((PersistentMap) accept.getParcelableExtra("MAP")).getId());

        List<String> seen = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            seen.add(i.getAction() + " " + i.getStringExtra("ROBOT_SERIAL"));
        }
        // One broadcast per message, in message order, each carrying the serial from the message's
        // JSON.
        assertEquals(List.of("com.jalnomex.android.ON_NEW_MAP_AVAILABLE " + SERIAL,
                "com.jalnomex.android.ON_NEW_EXPLORATION_AVAILABLE " + SERIAL), seen);
    }

    @Test
    public void aMapMessageWithoutTextStillBroadcastsItsRobot() {
        host.signIn();
        service.onMessageReceived(message("map", "{\"id\":\"m7\",\"robot_serial\":\"" + SERIAL + "\"}"));
        // get(0) relies on this being the test's first broadcast, since no text was given to show.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.jalnomex.android.ON_NEW_MAP_AVAILABLE", broadcast.getAction());
        assertEquals(SERIAL, broadcast.getStringExtra("ROBOT_SERIAL"));
    }

    @Test
    public void anExplorationShowsBadgesAndTheFloorPlanNoticeUntilTheRobotTakesTheMap() {
        host.signIn();
        HomeActivity home = host.start(HomeActivity.class);
        // Waiting for the robot's status text makes sure home has loaded the robot before the
        // message arrives.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(home).contains("On the base")));
        // The server records a finished exploration and returns its map id, which the message then
        // names.
        String mapId = host.server.robotSettings.finishExploration(SERIAL);
        service.onMessageReceived(message("exploration_map", "{\"id\":\"" + mapId + "\",\"robot_serial\":\"" + SERIAL + "\"}", "message", "Explored"));
        assertTrue(AppHost.waitFor(() -> visible(home, R.id.exploration_available_badge)));
        // While an exploration waits, the navigation icon uses the badged drawable.
        assertEquals(R.drawable.hamburgher_badge, shadowOf(((Toolbar) home.findViewById(R.id.toolbar)).getNavigationIcon()).getCreatedFromResId());

        // The floor plan's notice opens the accept screen for that map, as the notification does.
        home.findViewById(R.id.floorPlanningCell).performClick();
        assertTrue(AppHost.waitFor(() -> visible(home, R.id.notification_box)));
        home.findViewById(R.id.notification_box).performClick();
        Intent accept = host.nextStarted();
        assertEquals(AcceptExplorationActivity.class.getName(), accept.getComponent().getClassName());
        assertEquals(SERIAL, ((Robot) accept.getParcelableExtra("ROBOT")).serial);
        assertEquals(mapId, ((PersistentMap) accept.getParcelableExtra("MAP")).getId());
        Activity accepting = host.start(accept);
        AppHost.tap(accepting, accepting.getString(R.string.exploration_accept));
        assertTrue(AppHost.waitFor(accepting::isFinishing));

        // After the map is accepted, the notice box is gone when home is shown again.
        host.returnTo(home);
        assertFalse(visible(home, R.id.notification_box));
        // The badge and the plain navigation icon are expected only after back is pressed on home.
        home.onBackPressed();
        assertTrue(AppHost.waitFor(() -> !visible(home, R.id.exploration_available_badge)));
        assertEquals(R.drawable.hamburgher, shadowOf(((Toolbar) home.findViewById(R.id.toolbar)).getNavigationIcon()).getCreatedFromResId());
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void floorPlanFailureActionsCancelTheNotificationAndCommandTheRobot() {
        host.signIn();
        // Each code is followed by three buttons, each given as a label and the commands it sends.
        answers("nav_floorplan_load_fail", "Try again", "startMapCleaning", "Clean anyway", "cleanWithoutFloorPlan", "Cancel", null);
        answers("nav_floorplan_setup_fail", "Try again", "startExploration", "Go to base", "sendToBase", "Cancel", null);
        answers("nav_floorplan_localization_fail", "Explore again", "stopCleaning,startExploration",
                "Clean anyway", "cleanWithoutFloorPlan", "Go to base", "sendToBase");
    }

    @Test
    public void eachRobotsFloorPlanFailureButtonsCommandThatRobot() {
        host.signIn();
        String other = AppHost.OTHER_ROBOT_SERIAL;
        service.onMessageReceived(message("message_code", "nav_floorplan_load_fail", "robot_serial", SERIAL, "message", "Floor plan trouble"));
        service.onMessageReceived(message("message_code", "nav_floorplan_load_fail", "robot_serial", other, "message", "Floor plan trouble"));
        // Floor plan notifications are keyed by the serial's hash, so two robots get two
        // notifications, and each button carries its own robot's serial.
        assertEquals(SERIAL, send(notifications().getNotification(SERIAL.hashCode()).actions[1]).getStringExtra("serial"));
        assertEquals(other, send(notifications().getNotification(other.hashCode()).actions[1]).getStringExtra("serial"));
    }

    /** Each pair: the button's label and the commands its tap sends to the robot (null: none). */
    private void answers(String code, String... pairs) {
        // k steps by two, so round k/2 taps button k/2. The message is sent again each round
        // because the previous tap cancelled its notification.
        for (int k = 0; k < pairs.length; k += 2) {
            // The robot is reset to docked each round, so every tap starts from the same robot
            // state.
            host.server.robots.setState(SERIAL, Robots.Status.DOCKED);
            service.onMessageReceived(message("message_code", code, "robot_serial", SERIAL, "message", "Floor plan trouble"));
            // get(0) is the only notification, because the previous round's was cancelled.
            Notification shown = notifications().getAllNotifications().get(0);
            List<String> labels = new ArrayList<>();
            for (Notification.Action a : shown.actions) labels.add(a.title.toString());
            // The labels are checked every round against the entries at pairs 0, 2 and 4, with the
            // code as the failure message.
            assertEquals(code, List.of(pairs[0], pairs[2], pairs[4]), labels);

            // Commands are counted before the tap, so only the commands sent by this tap are
            // compared.
            int before = commands().size();
            Intent started = send(shown.actions[k / 2]);
            assertEquals(FloorPlanFailService.class.getName(), started.getComponent().getClassName());
            // The pending intent only queues the service start; the intent service is built and
            // run by hand to carry out the action.
            Robolectric.buildIntentService(FloorPlanFailService.class, started).create().handleIntent();
            assertTrue(notifications().getAllNotifications().isEmpty());
            String expected = pairs[k + 1];
            if (expected == null) {
                assertEquals(before, commands().size());
            } else {
                // A comma-separated entry means several commands in that order:
                // "stopCleaning,startExploration" expects two new entries, stopCleaning first.
                List<String> sent = List.of(expected.split(","));
                assertTrue(code + " " + expected, AppHost.waitFor(() -> commands().size() == before + sent.size()));
                assertEquals(sent, commands().subList(before, before + sent.size()));
            }
        }
    }

    @Test
    public void otherMessageSignedInShowsANotificationThatOpensHomeWhichCancelsIt() {
        host.signIn();
        service.onMessageReceived(message("message", "Cleaning finished"));

        // Same id rule as before: the absolute hash of the message text.
        int id = Math.abs("Cleaning finished".hashCode());
        Notification shown = notifications().getNotification(id);
        assertEquals("Cleaning finished", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        host.start(open);
        // Opening home from the notification cancels that notification.
        assertNull(notifications().getNotification(id));
    }

    @Test
    public void eachMessagesNotificationOpensItsOwnMessage() {
        host.signIn();
        service.onMessageReceived(message("message", "Cleaning finished"));
        service.onMessageReceived(message("message", "Dirt bin full"));

        int id = Math.abs("Cleaning finished".hashCode());
        Intent open = shadowOf(notifications().getNotification(id).contentIntent).getSavedIntent();
        // Each notification's intent carries its own text as PUSH_MESSAGES, and opening one
        // cancels only that notification.
        assertEquals("Cleaning finished", open.getStringExtra("PUSH_MESSAGES"));
        host.start(open);
        assertNull(notifications().getNotification(id));
        assertNotNull(notifications().getNotification(Math.abs("Dirt bin full".hashCode())));
    }

    @Test
    public void signedOutAMessageShowsNothingAndANewTokenIsOnlyStored() {
        service.onMessageReceived(message("message", "Cleaning finished"));
        service.onNewToken("token-out");
        // Idles so that any work the service posted has run before the checks.
        AppHost.idle();

        assertTrue(notifications().getAllNotifications().isEmpty());
        assertEquals("token-out", PreferenceStore.getString(AppHost.context(), "GCM_REGID", null));
        // While signed out, no request at all reached the server.
        assertTrue(host.server.requests().isEmpty());
    }

    @Test
    public void newTokenIsStoredAndRegisteredForTheSignedInUser() {
        host.signIn();
        service.onNewToken("token-1");

        // Registration is asynchronous, so the test waits for the token to appear in the user's
        // list on the server.
        assertTrue(AppHost.waitFor(() -> pushTokens().contains("token-1")));
        assertEquals("token-1", PreferenceStore.getString(AppHost.context(), "GCM_REGID", null));
    }

    /** A message as Firebase delivers it: the sender and the data entries. */
    private static RemoteMessage message(String... data) {
        // Builds the message from alternating key and value strings under a fixed sender. An odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        Bundle bundle = new Bundle();
        bundle.putString("from", "1234567890");
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        return new RemoteMessage(bundle);
    }

    /** Taps a notification button: the service intent it starts. */
    private static Intent send(Notification.Action action) {
        // Fires the action's pending intent and returns the service start it queued, failing the
        // test when nothing was queued.
        try {
            action.actionIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        return started;
    }

    private static ShadowNotificationManager notifications() {
        // The shadow of the app's notification manager, used to read posted notifications by id.
        return shadowOf((NotificationManager) AppHost.context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private List<String> commands() {
        // Copies the robot's command list under the robots lock, giving a stable snapshot while
        // server threads append to it.
        synchronized (host.server.robots) {
            return new ArrayList<>(host.server.robots.robot(SERIAL).commands);
        }
    }

    private List<String> pushTokens() {
        // Same locking for the user's push tokens, copied out as plain strings.
        synchronized (host.server.accounts) {
            List<String> tokens = new ArrayList<>();
            for (Accounts.PushToken t : host.server.accounts.user(AppHost.USER).pushTokens) tokens.add(t.token());
            return tokens;
        }
    }
}
