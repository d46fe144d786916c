// Stand-in for the Facebook SDK 3.x class com.facebook.Response: the answer of a stand-in
// Request, either a graph object or an error.
package com.facebook;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Response {
    private final GraphUser graphObject;
    private final FacebookRequestError error;

    Response(JSONObject json, FacebookRequestError error) {
        this.graphObject = json == null ? null : new JsonGraphUser(json);
        this.error = error;
    }

    public GraphUser getGraphObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /** A graph object backed by the JSON the stand-in answered with. */
    static class JsonGraphUser implements GraphUser {
        private final JSONObject json;

        JsonGraphUser(JSONObject json) {
            this.json = json;
        }

        public JSONObject getInnerJSONObject() {
            return json;
        }

        public Object getProperty(String propertyName) {
            return json.opt(propertyName);
        }

        public String getId() {
            return json.optString("id", null);
        }

        public String getName() {
            return json.optString("name", null);
        }
    }
}
