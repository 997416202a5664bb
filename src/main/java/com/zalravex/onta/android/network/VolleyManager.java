/*
 * Owns one static Volley RequestQueue, backed by a disk cache in a "volley" folder under the app's
 * cache directory. init must run before addToQueue, because the queue field is null until then.
 */
package com.zalravex.onta.android.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.zalravex.onta.android.network.mock.MockStack;
import com.zalravex.onta.android.util.CustomSocketFactory;

import id.code.commons.android.network.RequestManager;
import id.code.commons.android.util.StorageUtils;
import id.code.onta.android.BooleanConstants;

import java.io.File;

public class VolleyManager extends RequestManager {

    private static RequestQueue requestQueue;
    private static String cacheDirectory;

    public static void init(Context context) {
        // BooleanConstants.DEFAULT_FALSE picks the mock stack; otherwise a BasicNetwork is built
        // over CustomSocketFactory.
        Network httpStack = BooleanConstants.DEFAULT_FALSE ? new MockStack() : new BasicNetwork(
                new CustomSocketFactory());
        cacheDirectory = StorageUtils.joinPaths(StorageUtils.getCacheDirectory(context).toString(), "volley").toString();
        // Each call builds and starts a new queue and replaces the static reference.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(cacheDirectory)), httpStack);
        requestQueue.start();
    }

    /**
     * Safe to call with null, for example when no request was ever sent.
     */
    public static void cancel2(Request request) {
        if (request != null) request.cancel();
    }

    public static <T> Request<T> addToQueue(Request<T> request) {
        // Replaces any policy the caller set: 60000 ms timeout, one retry, multiplier 1. Volley
        // grows the timeout by timeout × multiplier, so the retry waits 60000 + 60000 = 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        return requestQueue.add(request);
    }

}
