// Stand-in for the Facebook SDK 3 com.facebook.model.GraphUser: a Facebook user as the Graph API gives it.
package com.facebook.model;

public class GraphUser {
    private String id;
    private String name;

    public GraphUser(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
