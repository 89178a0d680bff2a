// Stand-in for the Facebook SDK 3 com.facebook.Request: Graph API calls. Nothing goes over the network:
// the friends a request returns are what a test set with setMyFriends.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private static List<GraphUser> myFriends = new ArrayList<GraphUser>();

    private final Session session;
    private final GraphUserListCallback callback;

    private Request(Session session, GraphUserListCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    /** Test hook: the signed-in account's friends. */
    public static void setMyFriends(List<GraphUser> friends) {
        myFriends = new ArrayList<GraphUser>(friends);
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        return new Request(session, callback);
    }

    /** The friends (none without an opened session) are handed to the callback on the main looper. */
    public void executeAsync() {
        final List<GraphUser> users = new ArrayList<GraphUser>();
        if (session != null && session.isOpened()) {
            users.addAll(myFriends);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(users, new Response());
                }
            }
        });
    }
}
