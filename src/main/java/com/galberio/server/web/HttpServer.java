package com.galberio.server.web;

import java.net.Socket;

public class HttpServer extends BaseServer implements Runnable {
    private Thread thread = null;


    /**
     * Overrides BaseServer.start so the accept loop runs on its own thread. Later calls do
     * nothing.
     */
    public void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    protected void handleRequest(Socket client) {
        // Each connection gets its own ConnectionThread on its own thread, so a slow client does
        // not hold up the accept loop.
        ConnectionThread ct = new ConnectionThread();
        ct.setConnection(client, this);
        new Thread(ct).start();
    }

    public synchronized void run() {
        super.start();
    }

}
