package com.jalnomex.android.base;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

/**
 * A watch screen that talks to the phone: while it is in the foreground it listens for the
 * phone's messages, and each time it comes back it looks up the connected phone (phoneNodeId,
 * null when none is connected) and then calls wearableSetupComplete.
 */
public abstract class BaseWearableActivity extends Activity implements MessageClient.OnMessageReceivedListener {
    /**
     * Set by each resume's lookup; null until the first lookup ends, and again when it fails.
     */
    protected String phoneNodeId;

    public abstract void wearableSetupComplete();

    @Override
    protected void onResume() {
        super.onResume();
        Wearable.getMessageClient(this).addListener(this);
        Wearable.getNodeClient(this).getConnectedNodes().addOnCompleteListener(new OnCompleteListener<List<Node>>() {
            @Override
            public void onComplete(@NonNull Task<List<Node>> task) {
                // A failed lookup and an empty node list both give null; with several nodes, the
                // first listed is taken.
                phoneNodeId = task.isSuccessful() && !task.getResult().isEmpty() ? task.getResult().get(0).getId() : null;
                // Called on every resume, phone or not, so subclasses check phoneNodeId for null.
                wearableSetupComplete();
            }
        });
    }

    @Override
    protected void onPause() {
        Wearable.getMessageClient(this).removeListener(this);
        super.onPause();
    }
}
