// Stand-in for the Facebook SDK 3 com.facebook.widget.WebDialog (feed dialog). No web page is loaded: a
// plain dialog shows the post with Share (android.R.id.button1) and Cancel (android.R.id.button2).
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

/**
 * Builds a plain dialog showing the feed parameters and reports to the listener once: Share
 * dismisses it and hands over a random post_id, while Cancel or a back-press cancels it and hands
 * over a FacebookException.
 */
public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Bundle params;
    private final OnCompleteListener listener;

    private WebDialog(Context context, Bundle params, OnCompleteListener listener) {
        super(context);
        this.params = params;
        this.listener = listener;
        setTitle("Facebook");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(params.getString("name") + "\n" + params.getString("description") + "\n" + params.getString("link"));
        layout.addView(text);
        layout.addView(button(context, android.R.id.button1, "Share"));
        layout.addView(button(context, android.R.id.button2, "Cancel"));
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookException("User canceled"));
            }
        });
    }

    private Button button(Context context, final int id, String label) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (id == android.R.id.button2) {
                    cancel();
                    return;
                }
                Bundle values = new Bundle();
                values.putString("post_id", UUID.randomUUID().toString());
                dismiss();
                complete(values, null);
            }
        });
        return button;
    }

    private void complete(Bundle values, FacebookException error) {
        if (listener != null) {
            listener.onComplete(values, error);
        }
    }

    /** The feed parameters (name, description, link, to). */
    public Bundle getParams() {
        return params;
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle params;
        private OnCompleteListener listener;

        /**
         * The session is ignored here, unlike the SDK, whose feed dialog uses it for the request's
         * access token.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.params = params;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, params, listener);
        }
    }
}
