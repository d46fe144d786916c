// Stand-in for the Facebook SDK 3.x interface com.facebook.model.GraphUser: the /me answer.
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();
}
