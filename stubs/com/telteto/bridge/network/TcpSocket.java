/*
 * Stand-in transport for the remote-object bridge's client, written for this project: the
 * first commit's Socket interface over a plain TCP connection carrying one JSON message per
 * line (UTF-8). The bridge client and the stand-in game server both use it.
 */
package com.telteto.bridge.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class TcpSocket implements Socket {
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final java.net.Socket socket;
    private final BufferedReader in;
    private final Writer out;
    private volatile boolean open = true;

    /** Opens a connection to host:port. */
    public TcpSocket(String host, int port) throws IOException {
        this(connectTo(host, port));
    }

    /** Wraps a connection that is already open (the server's accepted sockets). */
    public TcpSocket(java.net.Socket connected) throws IOException {
        socket = connected;
        socket.setTcpNoDelay(true);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    private static java.net.Socket connectTo(String host, int port) throws IOException {
        java.net.Socket s = new java.net.Socket();
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            return s;
        } catch (IOException e) {
            s.close();
            throw e;
        }
    }

    /** Writes one message and a newline. A failed write closes the socket; the reader then sees the end. */
    @Override
    public synchronized void send(String pkg) {
        if (!open) return;
        try {
            out.write(pkg);
            out.write('\n');
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    /** The next message, or null at the end of the stream. */
    public String readLine() throws IOException {
        return in.readLine();
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public String toString() {
        return "TcpSocket[" + socket.getRemoteSocketAddress() + "]";
    }
}
