/*
 * Supplies the sockets for https in the HTTP client. It extends the Apache SSLSocketFactory but
 * creates both new and layered sockets from its own "TLS" SSLContext.
 */
package com.fenvarex.shared.web;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Secure Sockets Layer (SSL) or its successor Transport Layer Security (TLS) Socket Factory
 */
public final class TlsSocketFactory extends SSLSocketFactory
{
    private final SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(final KeyStore trustStore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
    {
        super(trustStore);

        // Use the platform's default trust managers
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket() throws IOException
    {
        // Both overrides take sockets from this context's factory rather than from the superclass,
        // so the key store passed to the constructor does not configure them.
        return this.sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException
    {
        return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
