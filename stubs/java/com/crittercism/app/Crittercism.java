package com.crittercism.app;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the Crittercism crash-reporting agent, which no registry serves. It reports
 * nothing: it keeps only what the app hands it, so the app's calls run as written.
 */
public final class Crittercism {

    private static String appId;
    private static String username;
    private static JSONObject metadata;

    private Crittercism() {
    }

    public static void initialize(Context context, String id) {
        appId = id;
    }

    public static void leaveBreadcrumb(String breadcrumb) {
    }

    public static void setMetadata(JSONObject data) {
        metadata = data;
    }

    public static void setUsername(String name) {
        username = name;
    }
}
