/*
 * Stand-in for Google Play Games' Achievements API: records what it was given; the achievements
 * screen is an intent for the Play Games app.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class Achievements {

    /** Each call as "method arguments", in order. */
    public final List<String> calls = new ArrayList<String>();

    private void record(String call) {
        calls.add(call);
        Log.i("Achievements", call);
    }

    /**
     * No connection check here; Play Games throws on an unconnected client.
     */
    public void unlock(GoogleApiClient apiClient, String id) {
        record("unlock " + id);
    }

    public Intent getAchievementsIntent(GoogleApiClient apiClient) {
        record("getAchievementsIntent");
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}
