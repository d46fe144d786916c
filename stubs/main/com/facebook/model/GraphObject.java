// Stand-in for the Facebook SDK 3.x interface com.facebook.model.GraphObject: a Graph API answer.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();

    Object getProperty(String propertyName);
}
