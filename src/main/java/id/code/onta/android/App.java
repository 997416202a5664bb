/*
 * Application object that sets up crash reporting, remote configuration, the service component,
 * analytics, the network request managers and app preferences once at startup, and publishes
 * itself through a static instance. Other code reaches shared resources through it: lazily created
 * upload and movies directories, a cached launcher bitmap and a terms-agreed flag in default
 * shared preferences. Its static helpers log errors to logcat and Crashlytics and turn exceptions
 * into user-facing text of the form "[code] message". These helpers read strings through
 * getInstance(), so they need onCreate to have run first.
 */
package id.code.onta.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.zalravex.onta.android.manager.AppPreferences;
import com.zalravex.onta.android.network.VolleyManager;

import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.StorageUtils;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.database.ServiceComponent;
import id.code.onta.android.component.RemoteConfig;
import id.code.onta.android.model.ApiResponse;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Locale;

public class App extends MultiDexApplication {
    /**
     * Set once in onCreate; getInstance() returns null before that.
     */
    private static App instance;
    private FirebaseAnalytics analytics;
    private ServiceComponent serviceComponent;
    private File uploadDir;
    private File moviesDir;
    private Bitmap defaultIcon;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex support as soon as the base context exists, before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance() already returns this application while the initialisers
        // below run.
        App.instance = this;
        Fabric.with(this, new Crashlytics());
        RemoteConfig.load(this);
        this.serviceComponent = new ServiceComponent(this);
        this.analytics = FirebaseAnalytics.getInstance(this);
        VolleyManager.init(this);
        RequestManager.init(this);
        AppPreferences.Companion.getInstance().init(this);
    }

    public static App getInstance() {
        return instance;
    }

    public ServiceComponent getServiceComponent() {
        return serviceComponent;
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    /**
     * Releases the current component before replacing it; anyone still holding the old reference
     * keeps the released instance and has to fetch the new one through getServiceComponent().
     */
    public void recreateComponent() {
        serviceComponent.release(this);
        serviceComponent = new ServiceComponent(this);
    }

    public File getUploadDir() {
        // Created on first use as an "upload" folder inside the temp directory from StorageUtils
        // and cached for later calls.
        if (uploadDir == null) {
            uploadDir = StorageUtils.ensureDir(
                    new File(StorageUtils.joinPaths(
                            StorageUtils.getTempDirectory(this).getAbsolutePath(),
                            "upload").toString()));
        }
        return uploadDir;
    }

    /**
     * Returns the input unchanged when it is blank, lies outside the cache directory, or cannot be
     * renamed; otherwise the file is moved into the upload directory under the same name and its
     * new absolute path is returned. For example a cache file named photo.jpg ends up as photo.jpg
     * inside getUploadDir(), and that path replaces the input.
     */
    public String moveToUpload(String file) {
        if (StringUtils.isBlank(file)) {
            return file;
        }
        File old = new File(file),
                newFile = new File(getUploadDir(), old.getName());
        // The cache check runs first, so renameTo is attempted only for files in the cache
        // directory.
        if (StorageUtils.isInCacheDir(this, old) && old.renameTo(newFile)) {
            return newFile.getAbsolutePath();
        }
        return file;
    }

    public File getMoviesDir() {
        if (moviesDir == null) {
            // Uses the shared public Movies folder on external storage rather than an app-private
            // one, created once and cached.
            moviesDir = StorageUtils.ensureDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
        }
        return moviesDir;
    }

    public void setTermAgreed() {
        // apply() writes the flag asynchronously; isTermAgreed reads the same "termAgreed" key and
        // reports false until this has run.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("termAgreed", true).apply();
    }

    public boolean isTermAgreed() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("termAgreed", false);
    }

    public Bitmap getDefaultIcon() {
        if (defaultIcon == null) {
            // Decoded from the launcher icon once and reused on later calls.
            defaultIcon = BitmapFactory.decodeResource(super.getResources(), R.mipmap.ic_launcher);
        }
        return defaultIcon;
    }

    /**
     * Sends the message both to the Crashlytics log kept with crash reports and to logcat at debug
     * level.
     */
    public static void logDebug(String tag, String message) {
        Crashlytics.log(Log.DEBUG, tag, message);
        Log.d(tag, message);
    }

    /**
     * A null throwable is ignored. The log flag only controls logcat output; whether Crashlytics
     * gets the error is decided separately below.
     */
    public static void logError(String tag, Throwable t, boolean log) {
        // Skip empty throwable
        if (t == null) return;
        // Get the error message
        String message = JsonRequest.getErrorMessage(t);
        // Write error to log
        if (log) Log.e(tag, message, t);
        // Only an IllegalArgumentException whose message is present and lacks "timeout" is
        // reported; the network and timeout types listed, and every other type, stay unreported.
        // For example IllegalArgumentException("bad value") is reported, while
        // IllegalArgumentException("timeout") and a NullPointerException are not.
        boolean shouldBeReported = false;
        if (t instanceof TimeoutError) shouldBeReported = false;
        else if (t instanceof ServerError) shouldBeReported = false;
        else if (t instanceof NoConnectionError) shouldBeReported = false;
        else if (t instanceof AuthFailureError) shouldBeReported = false;
        else if (t instanceof SocketTimeoutException) shouldBeReported = false;
        else if (t instanceof NetworkError) shouldBeReported = false;
        else if (t instanceof IllegalArgumentException && t.getMessage() != null
                && !t.getMessage().contains("timeout")) shouldBeReported = true;
        // Both the text and the exception itself are sent so the report carries the message and
        // the stack trace.
        if (shouldBeReported) {
            Crashlytics.log(Log.ERROR, tag, message);
            Crashlytics.logException(t);
        }
    }

    /**
     * Chooses text by error kind: a VolleyError with an HTTP response is mapped by status code,
     * one without a response by its type, and any other exception gets the generic application
     * error. For example a 401 response yields "[401] " plus the unauthorized text, while a 503
     * falls to the default branch as "[503] " plus the server error text.
     */
    public static String getErrorMessage(final Exception exception) {
        if (exception instanceof VolleyError) {
            VolleyError volleyError = (VolleyError) exception;
            if (volleyError.networkResponse != null) {
                switch (volleyError.networkResponse.statusCode) {
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        return formatError(volleyError.networkResponse.statusCode,
                                App.getInstance().getString(R.string.errorUnknown));
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return formatError(volleyError.networkResponse.statusCode,
                                App.getInstance().getString(R.string.errorUnauthorized));
                    case 422:
                        // For 422 the response body is parsed, so the message comes from the
                        // server's own status code.
                        return parseServerError(volleyError.networkResponse,
                                volleyError.networkResponse.data);
                    default:
                        return formatError(volleyError.networkResponse.statusCode,
                                App.getInstance().getString(R.string.errorServer));
                }
            } else {
                // Without a response the request never got an HTTP answer, so the Volley error
                // type decides between the timeout, connection-failure and general
                // internet-failure texts.
                if (volleyError instanceof TimeoutError) {
                    return getInstance().getString(R.string.errorTimeout);
                } else if (volleyError instanceof NoConnectionError) {
                    return getInstance().getString(R.string.errorFailedToConnect);
                } else {
                    return getInstance().getString(R.string.errorFailedToConnectInternet);
                }
            }
        } else {
            return App.getInstance().getString(R.string.errorApplication);
        }
    }

    private static String parseServerError(NetworkResponse response, byte[] data) {
        // The body is decoded with the platform default charset. When it cannot be parsed, the
        // HTTP status is shown with the unknown-error text; otherwise the code inside the body,
        // not the HTTP status, goes into the result, e.g. body code 10032 gives "[10032] " plus
        // the email-taken text.
        ApiResponse result = ApiResponse.parse(new String(data), false);
        if (result == null) {
            return formatError(response.statusCode, App.getInstance().getString(R.string.errorUnknown));
        } else {
            switch (result.getStatusCode()) {
                case 10032:
                    return formatError(result.getStatusCode(),
                            App.getInstance().getString(R.string.errorEmailTaken));
                case 10002:
                    return formatError(result.getStatusCode(),
                            App.getInstance().getString(R.string.errorDuplicateEntry));
                case 10035:
                    return formatError(result.getStatusCode(),
                            App.getInstance().getString(R.string.errorDuplicateNickName));
                case 10006:
                case 10013:
                case 10015:
                case 10031:
                    return formatError(result.getStatusCode(),
                            App.getInstance().getString(R.string.errorTokenExpired));
                case 10030:
                case 10036:
                    return formatError(result.getStatusCode(),
                            App.getInstance().getString(R.string.errorIntegrityServerIntegration));
                case 10009:
                case 10023:
                    // These codes show the server's message as sent instead of a local string.
                    return formatError(result.getStatusCode(), result.getMessage());
                case 10007:
                    return formatError(result.getStatusCode(),
                            App.getInstance().getString(R.string.errorDataNotFound));
                case 10029:
                    return formatError(result.getStatusCode(),
                            App.getInstance().getString(R.string.errorYouHaveNoPermission));
                case 10041:
                    return formatError(result.getStatusCode(),
                            App.getInstance().getString(R.string.errorNotGroupMember));
                case 10010:
                    return formatError(result.getStatusCode(),
                            App.getInstance().getString(R.string.errorPageNotFound));
                case 10003:
                    // Code 10003 is split by its message: only text containing "Integrity
                    // constraint violation" gets the integrity text; a null or any other message
                    // gets the execution-error text.
                    if (result.getMessage() != null
                            && result.getMessage().contains("Integrity constraint violation")) {
                        return formatError(result.getStatusCode(),
                                App.getInstance().getString(R.string.errorIntegrityServerIntegration));
                    } else {
                        return formatError(result.getStatusCode(),
                                App.getInstance().getString(R.string.errorServerExecution));
                    }
                default:
                    // Unlisted codes pass the server's message through; a null message is printed
                    // as "null" by String.format.
                    return formatError(result.getStatusCode(), result.getMessage());
            }
        }
    }

    /**
     * Formats a code and message as "[code] message", e.g. 401 and "Unauthorized" give "[401]
     * Unauthorized". The default locale is used, so the digits follow that locale's number
     * formatting.
     */
    static String formatError(int errorCode, String errorMessage) {
        return String.format(Locale.getDefault(), "[%d] %s", errorCode, errorMessage);
    }
}
