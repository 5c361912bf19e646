// Stand-in for Wearable messaging (the Play services data layer between a watch and its phone),
// which is absent under Robolectric: the watch screens and the phone's listener service run in the
// one app here, so this routes their messages in-process. A message to the phone's node goes to the
// app's service for MESSAGE_RECEIVED on the service's own thread; one to the watch's node goes to
// the listeners the watch screens added, on the main thread. The watch sees the phone as its one
// connected node.
package host;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.MessageOptions;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(Wearable.class)
public class ShadowWearable {
    public static final String PHONE = "phone";
    public static final String WATCH = "watch";

    private static final List<MessageClient.OnMessageReceivedListener> watchListeners = new CopyOnWriteArrayList<>();
    private static final AtomicInteger requestIds = new AtomicInteger();
    private static WearableListenerService phoneService;

    @Implementation
    protected static MessageClient getMessageClient(Context context) {
        return new Messages(context.getApplicationContext());
    }

    @Implementation
    protected static MessageClient getMessageClient(Activity activity) {
        return new Messages(activity.getApplicationContext());
    }

    @Implementation
    protected static NodeClient getNodeClient(Activity activity) {
        return new Nodes(activity.getApplicationContext());
    }

    private static Task<Integer> send(Context context, String node, String path, byte[] data) {
        int requestId = requestIds.incrementAndGet();
        if (PHONE.equals(node)) {
            WearableListenerService service = phoneService(context, path);
            if (service != null) {
                Event event = new Event(requestId, WATCH, path, data);
                new Handler(service.getLooper()).post(() -> service.onMessageReceived(event));
            }
        } else if (WATCH.equals(node)) {
            Event event = new Event(requestId, PHONE, path, data);
            for (MessageClient.OnMessageReceivedListener listener : watchListeners) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onMessageReceived(event));
            }
        } else {
            return Tasks.forException(new IllegalStateException("node " + node + " is not connected"));
        }
        return Tasks.forResult(requestId);
    }

    /** The app's message listener service, created as the data layer binds it on the first message
     *  (again for each new application: each test has its own). */
    @SuppressWarnings("unchecked")
    private static synchronized WearableListenerService phoneService(Context context, String path) {
        if (phoneService == null || phoneService.getApplication() != RuntimeEnvironment.getApplication()) {
            Intent intent = new Intent(MessageClient.ACTION_MESSAGE_RECEIVED, Uri.parse("wear://" + WATCH + path))
                    .setPackage(context.getPackageName());
            ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                return null;
            }
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
                phoneService = (WearableListenerService) Robolectric.buildService(type).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return phoneService;
    }

    private static final class Messages extends MessageClient {
        private final Context context;

        Messages(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
            this.context = context;
        }

        @Override
        public Task<Integer> sendMessage(String node, String path, byte[] data) {
            return send(context, node, path, data);
        }

        @Override
        public Task<Integer> sendMessage(String node, String path, byte[] data, MessageOptions options) {
            // The options are ignored here, so this sends the same way as the three-argument call,
            // unlike Play services, which applies them.
            return send(context, node, path, data);
        }

        @Override
        public Task<Void> addListener(OnMessageReceivedListener listener) {
            watchListeners.add(listener);
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> addListener(OnMessageReceivedListener listener, Uri uri, int filterType) {
            // The uri and filterType are ignored here, so the listener gets every message sent to
            // the watch node. In Play services it only gets messages whose path matches the
            // filter.
            return addListener(listener);
        }

        @Override
        public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
            return Tasks.forResult(watchListeners.remove(listener));
        }
    }

    private static final class Nodes extends NodeClient {
        private final Context context;

        Nodes(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
            this.context = context;
        }

        @Override
        public Task<Node> getLocalNode() {
            // This always answers with the watch, even when the caller is the phone-side service,
            // unlike Play services, which returns the calling device's own node.
            return Tasks.forResult(new Device(WATCH, "Watch"));
        }

        @Override
        public Task<List<Node>> getConnectedNodes() {
            return Tasks.forResult(Collections.singletonList(new Device(PHONE, "Phone")));
        }

        @Override
        public Task<String> getCompanionPackageForNode(String node) {
            // The node is ignored here, and the answer is always this app's own package.
            return Tasks.forResult(context.getPackageName());
        }
    }

    private record Device(String id, String name) implements Node {
        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public boolean isNearby() {
            return true;
        }
    }

    private record Event(int requestId, String sourceNodeId, String path, byte[] data) implements MessageEvent {
        @Override
        public int getRequestId() {
            return requestId;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String getSourceNodeId() {
            return sourceNodeId;
        }
    }
}
