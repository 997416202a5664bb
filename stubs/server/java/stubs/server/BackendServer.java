package stubs.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Supplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend; it is not the real one. A small HTTPS server on
 * 127.0.0.1 (or -Dbackend.address; port 443, or -Dbackend.port) with an in-memory store seeded from
 * stubs/server/seed.json, answering the endpoints the app calls with the JSON its callers parse.
 *
 * The app's URLs stay as they are: the JVM resolves its hosts to 127.0.0.1 through
 * -Djdk.net.hosts.file=stubs/server/hosts and trusts the server's certificate through
 * -Djavax.net.ssl.trustStore=target/backend-trust.jks. The server's key comes from
 * -Dbackend.keystore (default target/backend.jks, password -Dbackend.keystore.password, default
 * "changeit"); stubs/server/make-keystore.sh makes both files.
 *
 * Endpoints are registered per area (MarketplaceHandlers, UserHandlers, MediaHandlers,
 * TimelineHandlers) in the
 * route table of Router; a new area adds its register(...) call in create().
 */
public final class BackendServer {

    /** Name of the thread that holds the running server, one per JVM (see start()). */
    private static final String HOLDER = "backend-stand-in";

    private BackendServer() {
    }

    /**
     * Starts the server once per JVM and returns it; later calls return the running one. Robolectric
     * may load this class once per sandbox, so the running server is found through a JVM-wide
     * holder thread rather than a static field.
     */
    public static HttpsServer start() {
        synchronized (HttpsServer.class) {
            HttpsServer running = running();
            if (running != null) return running;
            try {
                final HttpsServer server = createWhenPortFree();
                server.start();
                Thread holder = new Holder(server);
                holder.start();
                return server;
            } catch (Exception e) {
                throw new IllegalStateException("Backend stand-in failed to start: " + e, e);
            }
        }
    }
    /**
     * Another JVM on this machine (a second test run) may hold the port for a while: wait for it
     * for up to two minutes instead of failing at once.
     */
    private static HttpsServer createWhenPortFree() throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                return create();
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
    }


    /** Runs the server by hand (-Dbackend.port=8443 for a port that needs no root); blocks. */
    public static void main(String[] args) throws Exception {
        if (System.getProperty("backend.log") == null) System.setProperty("backend.log", "true");
        HttpsServer server = start();
        System.out.println("Backend stand-in listening on https://" + server.getAddress().getHostString()
                + ":" + server.getAddress().getPort() + "/");
        Thread.currentThread().join();
    }

    private static HttpsServer create() throws Exception {
        int port = Integer.getInteger("backend.port", 443);
        String keystore = System.getProperty("backend.keystore", "target/backend.jks");
        char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();

        File file = new File(keystore);
        if (!file.isFile()) {
            throw new IllegalStateException("No keystore at " + file.getAbsolutePath()
                    + " (make it with stubs/server/make-keystore.sh target)");
        }
        // The default type (PKCS12 on Java 9+) also reads JKS files.
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream in = new FileInputStream(file);
        try {
            keys.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override public void configure(HttpsParameters params) {
                params.setSSLParameters(ssl.getDefaultSSLParameters());
            }
        });

        Store store = new Store();
        Router router = new Router(store);
        MarketplaceHandlers.register(router, store);
        UserHandlers.register(router, store);
        GraphHandlers.register(router, store);
        ProfileHandlers.register(router, store);
        MediaHandlers.register(router, store);
        SocialHandlers.register(router, store);
        // Before MarketBookingHandlers: on the comment paths both register, TimelineHandlers
        // passes the marketplace's calls on (Router.Pass).
        TimelineHandlers.register(router, store);
        MarketBookingHandlers.register(router, store);
        MapHandlers.register(router, store);
        SellerHandlers.register(router, store);
        server.createContext("/", router);
        server.setExecutor(executor());
        return server;
    }

    private static ExecutorService executor() {
        return Executors.newFixedThreadPool(4, new ThreadFactory() {
            private int count;

            @Override public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in-" + (++count));
                t.setDaemon(true);
                return t;
            }
        });
    }

    /** The server a holder thread of this JVM keeps, or null. */
    @SuppressWarnings("unchecked")
    private static HttpsServer running() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (HOLDER.equals(t.getName()) && t instanceof Supplier) return ((Supplier<HttpsServer>) t).get();
        }
        return null;
    }

    /** A parked daemon thread that keeps the server reachable from any class loader of the JVM. */
    private static final class Holder extends Thread implements Supplier<HttpsServer> {
        private final HttpsServer server;

        Holder(HttpsServer server) {
            super(HOLDER);
            this.server = server;
            setDaemon(true);
        }

        @Override public HttpsServer get() {
            return server;
        }

        @Override public void run() {
            while (true) {
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException ignored) {
                    // keep holding
                }
            }
        }
    }
}
