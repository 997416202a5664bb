/*
 * Holds one static Volley request queue. The queue uses a disk cache in a "volley" folder under
 * the app cache directory and a HurlStack network. init must run before add, because add uses the
 * queue directly and replaces each request's retry policy before queueing it.
 */
package id.code.commons.android.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

import id.code.commons.android.util.StorageUtils;

public class RequestManager {

    private static RequestQueue requestQueue;
    private static String cacheDir;

    public static void init(Context context) {
        // The joined cache path is kept in a field and used to build the disk cache.
        cacheDir = StorageUtils.joinPaths(StorageUtils.getCacheDirectory(context).toString(), "volley").toString();
        requestQueue = new RequestQueue(new DiskBasedCache(new File(cacheDir)), new BasicNetwork(new HurlStack()));
        // start launches the queue's cache and network dispatchers; requests are processed only
        // after this.
        requestQueue.start();
    }

    public static void cancel(Request request) {
        // Null-safe, so a request that was never created can be cancelled without a check.
        if (request != null) request.cancel();
    }

    public static <T> Request<T> add(Request<T> request) {
        // Every request added here gets its own policy, replacing any it had: a 60,000 ms initial
        // timeout, one retry, and backoff multiplier 1.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        return requestQueue.add(request);
    }

}
