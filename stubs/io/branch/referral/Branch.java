// Stand-in for the Branch SDK's Branch: a link's parameters are the query parameters of the Uri that opened the app.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    private static Branch instance;
    private static boolean logging;

    public static void enableLogging() {
        logging = true;
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) instance = new Branch();
        return instance;
    }

    /** Null until getAutoInstance has run. */
    public static Branch getInstance() {
        return instance;
    }

    /** Reads the link parameters from data and hands them to the callback on the main thread. */
    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        final JSONObject params = new JSONObject();
        try {
            if (data != null && data.isHierarchical()) {
                for (String name : data.getQueryParameterNames()) params.put(name, data.getQueryParameter(name));
            }
            params.put("+clicked_branch_link", params.length() > 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (logging) Log.d("Branch", "session params " + params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onInitFinished(params, null);
            }
        });
        return true;
    }
}
