/*
 * Builds Volley's HttpURLConnection stack around a socket factory made once per instance.
 * createSocketFactory takes the platform's default trust managers, starts a TLS context with them
 * and wraps that context's factory in Tls12SocketFactory. Every socket the wrapper returns passes
 * through enableTls12 before Volley uses it, while cipher suite queries go straight to the wrapped
 * factory. Instances share no state.
 */
package com.zalravex.onta.android.util;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Volley HTTP stack whose HTTPS connections use an SSLSocketFactory that enables TLSv1.2 on every
 * socket it makes. The context is initialised with the platform's default trust managers, so the
 * system trust store (or -Djavax.net.ssl.trustStore) still decides which servers are trusted.
 */
public class CustomSocketFactory extends HurlStack {

    public CustomSocketFactory() {
        // A null rewriter leaves request URLs as they are. The factory is built anew for each
        // construction, so a failure surfaces as an exception from this constructor.
        super(null, createSocketFactory());
    }

    private static SSLSocketFactory createSocketFactory() {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the default trust store instead of one
            // supplied here.
            trustManagerFactory.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered. A null random source
            // lets the provider pick its own.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return new Tls12SocketFactory(sslContext.getSocketFactory());
        } catch (GeneralSecurityException e) {
            // Wrapped as unchecked so the constructor needs no throws clause; the cause keeps the
            // original algorithm or provider error.
            throw new IllegalStateException("No TLS context available", e);
        }
    }

    /** Delegates to the context's factory and turns TLSv1.2 on for each socket it returns. */
    private static class Tls12SocketFactory extends SSLSocketFactory {
        private static final String TLS_V12 = "TLSv1.2";
        private final SSLSocketFactory delegate;

        Tls12SocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        private Socket enableTls12(Socket socket) {
            if (socket instanceof SSLSocket) {
                SSLSocket sslSocket = (SSLSocket) socket;
                // Starts from what is already enabled, so nothing is turned off. The LinkedHashSet
                // keeps that order and drops TLSv1.2 if it is added a second time. Example: with
                // TLSv1 and TLSv1.1 enabled and TLSv1.2 supported, the result is TLSv1, TLSv1.1,
                // TLSv1.2.
                java.util.LinkedHashSet<String> protocols =
                        new java.util.LinkedHashSet<>(java.util.Arrays.asList(sslSocket.getEnabledProtocols()));
                for (String supported : sslSocket.getSupportedProtocols()) {
                    // TLSv1.2 is added only when the socket supports it, because naming an
                    // unsupported protocol makes setEnabledProtocols throw.
                    if (TLS_V12.equals(supported)) protocols.add(TLS_V12);
                }
                sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
            }
            return socket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket; its protocols are set before connect, so the
            // handshake sees them.
            return enableTls12(delegate.createSocket());
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over an existing socket; autoClose is passed through unchanged.
            return enableTls12(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return enableTls12(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return enableTls12(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return enableTls12(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
        }
    }
}
