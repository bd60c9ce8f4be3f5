/*
 * Accepts connections on NetMan.HTTPPort in an endless loop, calling the subclass's handleRequest
 * for each socket in turn; only an exception ends it. A SocketException, such as a port that
 * cannot be bound, is reported in a dialog on the Swing event thread.
 */
package com.galberio.server.web;

import com.galberio.NetMan;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Base server.
 */
public abstract class BaseServer {
    public static int port = 80;
    private ServerSocket server;
    private Socket client;

    /**
     * Starts the server.
     */
    public void start() {

        try {
            server = new ServerSocket(NetMan.HTTPPort);
            while (true) {
                System.gc();
                client = server.accept();
                // handleRequest hands the connection on, so the next accept does not wait for it.
                handleRequest(client);
            }
        } catch (SocketException e) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    JOptionPane.showMessageDialog(null, "Failed to initialize HTTP service!");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The loop calls the next accept only after this returns, so an implementation that blocks
     * holds up every later client.
     */
    protected abstract void handleRequest(Socket client);


}
