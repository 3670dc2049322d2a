// Stand-in for the Airpush SDK (an ad service, not served here): logs what it is asked to do.
package com.GDzxczN.RtqVeee111898;

import android.content.Context;
import android.util.Log;

public class Airpush {
    private static final String TAG = "Airpush";

    public Airpush(Context context) {
    }

    public void startPushNotification(boolean test) {
        Log.d(TAG, "push notifications started (test: " + test + ")");
    }

    public void startSmartWallAd() {
        Log.d(TAG, "smart wall ad started");
    }
}
