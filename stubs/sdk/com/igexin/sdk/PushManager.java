// Stand-in for the Getui push SDK (com.igexin.sdk), used because that SDK is not served by any
// registry here. There is no push server: PushManager keeps one random client id, hands it to the
// registered GTIntentService, and lets a run deliver a payload to that service itself.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private final String clientId = UUID.randomUUID().toString().replace("-", "");
    private Class<?> pushServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;
    private boolean initialized;
    private int taskSeq;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushServiceClass) {
        this.pushServiceClass = pushServiceClass;
        initialized = true;
        sendClientId(context);
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentServiceClass = serviceClass;
        sendClientId(context);
    }

    /**
     * Starts the registered intent service with a GTTransmitMessage carrying the payload, so that
     * its onReceiveMessageData runs. Returns false when no service is registered or it cannot be
     * started.
     */
    public boolean deliverPayload(Context context, byte[] payload) {
        if (intentServiceClass == null) {
            return false;
        }
        int seq;
        synchronized (this) {
            seq = ++taskSeq;
        }
        GTTransmitMessage msg = new GTTransmitMessage("stub-task-" + seq, "stub-msg-" + seq, payload,
                "", context.getPackageName(), clientId);
        Intent intent = new Intent(context, intentServiceClass);
        intent.putExtra(GTIntentService.EXTRA_TRANSMIT, msg);
        return context.startService(intent) != null;
    }

    // The client id goes out once both initialize and registerPushIntentService have been called.
    private void sendClientId(Context context) {
        if (!initialized || intentServiceClass == null) {
            return;
        }
        Intent intent = new Intent(context, intentServiceClass);
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId);
        context.startService(intent);
    }
}
