/*
 * Checks the server for a newer app version and, if one exists, starts the upgrade flow. check()
 * posts client=Android to the update endpoint. A failure is shown as a toast, and a success goes
 * to compare(). compare() reads version, url and ver from data.list and builds the upgrade object
 * only when Utils.compare accepts the version.
 */
package com.dorvolin.lib;

import android.content.Context;
import android.widget.Toast;

import com.dorvolin.lib.http.EClient;
import com.dorvolin.lib.http.EResponse;
import com.dorvolin.upgrade.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Upgrade {

    public static void check(final Context context) {
        String url = "/Public/checkUpdates";
        Map<String, String> params = new HashMap<>();
        params.put("client", "Android");
        EClient.with().post(url, params, new EClient.OnResponse() {
            @Override
            public void successful(EResponse response) {
                compare(context, response);
            }

            @Override
            public void failure(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private static void compare(Context context, EResponse response) {
        try {
            // Any parsing error, such as a missing "list" object, is printed and ignored, so no
            // upgrade is offered in that case.
            JSONObject list = response.data.getJSONObject("list");
            String latestVersion = list.optString("version");
            if (Utils.compare(context, latestVersion)) {
                String url = list.optString("url");
                // The "ver" field is used as the message text, while "version" carries the version
                // string passed to Utils.compare.
                String message = list.optString("ver");
                new com.dorvolin.upgrade.Upgrade.Builder(context)
                        .version(latestVersion)
                        .url(url)
                        .message(message)
                        .build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
