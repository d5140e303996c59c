// Stand-in for the Getui push SDK (com.igexin.sdk), used because that SDK is not served by any
// registry here. The push service the app's DemoPushService extends; it does nothing here.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
