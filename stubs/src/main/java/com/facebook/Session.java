// Stand-in for the Facebook SDK 3 com.facebook.Session: the signed-in Facebook account and its token.
// No Facebook login screen exists here: the account a login grants is set with setLoginToken.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;
    private static String loginToken;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public Session(Context context) {
    }

    /** Test hook: the token of the account signed in on the device; null means nobody (a login is cancelled). */
    public static void setLoginToken(String accessToken) {
        loginToken = accessToken;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, final boolean allowLoginUI, StatusCallback callback) {
        final Session session = new Session(activity);
        setActiveSession(session);
        if (callback != null) {
            session.addCallback(callback);
        }
        session.state = SessionState.OPENING;
        final String token = loginToken;
        if (token != null && !allowLoginUI) {
            // Without login UI the SDK opens a stored sign-in at once (callbacks still come posted).
            session.accessToken = token;
            session.state = SessionState.OPENED;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    session.accessToken = token;
                    session.changeState(SessionState.OPENED, null);
                } else if (allowLoginUI) {
                    session.changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Log in cancelled"));
                } else {
                    session.state = SessionState.CREATED;
                }
            }
        });
        return session;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void changeState(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isOpened() {
        return state.isOpened();
    }


    public String getAccessToken() {
        return accessToken;
    }
}
