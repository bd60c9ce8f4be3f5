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

    private ConnectionThread ct = new ConnectionThread();

    @Override
    protected void handleRequest(Socket client) {
        ct.setConnection(client, this);
        ct.run();
    }

    public synchronized void run() {
        super.start();
    }

}
