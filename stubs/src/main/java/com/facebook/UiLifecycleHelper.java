// Stand-in for the Facebook SDK 3 com.facebook.UiLifecycleHelper: ties the active Session and pending
// share-dialog calls to an activity's or fragment's lifecycle.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Registers the status callback on the active Session between onResume and onPause, and sends an
 * activity result to the tracked share-dialog call, else to the Session.
 */
public class UiLifecycleHelper {
    private final Activity activity;
    private final Session.StatusCallback callback;
    private FacebookDialog.PendingCall pendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(activity));
        }
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null && callback != null) {
            session.addCallback(callback);
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null && callback != null) {
            session.removeCallback(callback);
        }
    }

    public void onDestroy() {
    }

    /**
     * Saves nothing, unlike the SDK, which stores the session in outState.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        this.pendingCall = pendingCall;
    }

    /** A result for the tracked share dialog goes to dialogCallback: RESULT_OK completes, anything else is an error. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
        FacebookDialog.PendingCall call = pendingCall;
        if (call == null || requestCode != call.getRequestCode()) {
            Session session = Session.getActiveSession();
            if (session != null) {
                session.onActivityResult(activity, requestCode, resultCode, data);
            }
            return;
        }
        pendingCall = null;
        if (dialogCallback == null) {
            return;
        }
        Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        if (resultCode == Activity.RESULT_OK) {
            dialogCallback.onComplete(call, extras);
        } else {
            dialogCallback.onError(call, new FacebookException("Share dialog cancelled"), extras);
        }
    }
}
