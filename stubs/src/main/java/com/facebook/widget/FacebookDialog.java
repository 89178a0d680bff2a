// Stand-in for the Facebook SDK 3 com.facebook.widget.FacebookDialog: the native share dialog of the
// Facebook app. Whether that app can present it is what a test sets (setCanPresentShareDialog, default no).
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FacebookDialog {

    public static final String ACTION_SHARE = "com.facebook.platform.PLATFORM_ACTIVITY";
    public static final int REQUEST_CODE = 0xface;

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {
        private final int requestCode;

        PendingCall(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    private static boolean canPresentShareDialog;

    private final Activity activity;
    private final Intent intent;

    private FacebookDialog(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    /** Test hook: whether a Facebook app that can show the share dialog is installed. */
    public static void setCanPresentShareDialog(boolean canPresent) {
        canPresentShareDialog = canPresent;
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return canPresentShareDialog;
    }

    /** Starts the Facebook app's share activity (ACTION_SHARE, extras name, link, description, friends) for a result. */
    public PendingCall present() {
        activity.startActivityForResult(intent, REQUEST_CODE);
        return new PendingCall(REQUEST_CODE);
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private final Intent intent = new Intent(ACTION_SHARE);

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setName(String name) {
            intent.putExtra("name", name);
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            intent.putExtra("link", link);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            intent.putExtra("description", description);
            return this;
        }

        public ShareDialogBuilder setFriends(List<String> friends) {
            intent.putStringArrayListExtra("friends", new ArrayList<String>(friends));
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, intent);
        }
    }
}
