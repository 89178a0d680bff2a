// Stand-in for Google Play Services com.google.android.gms.gcm.GoogleCloudMessaging: push registration.
// register gives a new registration id made from the sender id and a counter; nothing leaves the device.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;
    private static final AtomicInteger counter = new AtomicInteger();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        return "gcm-" + senderIds[0] + "-" + counter.incrementAndGet();
    }
}
