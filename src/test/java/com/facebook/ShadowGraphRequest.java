package com.facebook;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Graph connection as Android's HTTP stack makes it. The SDK asks every connection for chunked
 * streaming; Android's stack then still sends a GET without a body, but the JVM's refuses to read
 * the answer of a GET in streaming mode ("cannot write to a URLConnection if doOutput=false"). On
 * the test host the connection is therefore made without streaming mode, the rest as the SDK does.
 */
@Implements(value = GraphRequest.class, isInAndroidSdk = false)
public class ShadowGraphRequest {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            Method userAgent = GraphRequest.class.getDeclaredMethod("getUserAgent");
            userAgent.setAccessible(true);
            connection.setRequestProperty("User-Agent", (String) userAgent.invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
