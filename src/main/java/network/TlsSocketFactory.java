/*
 * Wraps the platform's default TLS socket factory so that every SSL socket it makes has exactly
 * TLSv1.2 enabled. Each createSocket overload asks the delegate for a socket and passes it through
 * enableTls12, while cipher-suite queries go straight to the delegate. Both constructors build the
 * same delegate.
 */
package network;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The SSL socket factory that HTTPS connections are given so that TLS 1.2 is enabled on devices
 * where it is off by default (below API 21). Every socket it makes has TLSv1.2 switched on.
 */
public class TlsSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    public TlsSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults.
            sslContext.init(null, null, null);
            delegate = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // The delegate is final, so a context that can't be created or initialised fails
            // construction instead of leaving a factory with no delegate.
            throw new IllegalStateException(e);
        }
    }

    /** The form the bet-builder bridge uses; it makes the same factory. */
    public TlsSocketFactory(Context context, int mode) {
        this();
    }

    private Socket enableTls12(Socket socket) {
        // setEnabledProtocols replaces the whole enabled list, so every other protocol version is
        // off on these sockets; non-SSL sockets are returned unchanged.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.2"});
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
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // This form layers TLS over an already connected socket; with autoClose, closing the TLS
        // socket also closes that underlying socket.
        return enableTls12(delegate.createSocket(socket, host, port, autoClose));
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
