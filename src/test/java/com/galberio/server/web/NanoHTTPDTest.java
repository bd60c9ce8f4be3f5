/*
 * Starts the HTTP server once for the class on a free local port and checks its answers over real
 * sockets. It serves a test page and a 404 page written into the html folder. The port is found by
 * binding and closing a ServerSocket on port 0, and it is stored in NetMan.HTTPPort, which the
 * server and the helpers both read. Requests go either through HttpURLConnection (get) or through
 * a raw socket read to end of stream (readAll). The raw path lets a test send a request in pieces
 * or see a connection closed with no reply.
 */
package com.galberio.server.web;

import static org.junit.Assert.*;

import com.galberio.NetMan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NanoHTTPDTest {

    static File page = new File("html", "nanotest.htm"), notFound = new File("html", "404.htm");

    @BeforeClass
    public static void serveTheHtmlFolder() throws Exception {
        page.getParentFile().mkdirs();
        write(page, "<html>SunVision</html>");
        write(notFound, "<html>Not here</html>");
        // Port 0 makes the system pick a free port, which is released again before the server
        // binds it.
        ServerSocket free = new ServerSocket(0);
        NetMan.HTTPPort = free.getLocalPort();
        free.close();
        // as NetMan.enableHTTP starts it; HttpServer binds on its own thread
        new NanoHTTPD(null, NetMan.HTTPPort);
        // Polls up to 50 times at 100 ms, about five seconds, until a connection is accepted,
        // because the server binds on another thread.
        for (int i = 0; i < 50; i++) {
            try {
                new Socket("127.0.0.1", NetMan.HTTPPort).close();
                break;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void removePages() {
        page.delete();
        notFound.delete();
    }

    @Test
    public void aFileUnderHtmlIsAnsweredWithItsBytesAndAMissingOneWith404() throws Exception {
        assertEquals("200 <html>SunVision</html>", get("/nanotest.htm"));
        assertEquals("404 <html>Not here</html>", get("/nothere.htm"));
    }

    @Test
    public void aSlowClientHoldsUpNoOneAndIsAnsweredWhenItsPathArrives() throws Exception {
        Socket slow = new Socket("127.0.0.1", NetMan.HTTPPort);
        try {
            slow.setSoTimeout(5000);
            // The request is split so the server holds a half-read connection while another
            // request is made, and that second request must still be answered at once.
            slow.getOutputStream().write("GE".getBytes());
            assertEquals("200 <html>SunVision</html>", get("/nanotest.htm"));
            slow.getOutputStream().write("T /".getBytes());
            Thread.sleep(100);
            slow.getOutputStream().write("nanotest.htm HTTP/1.0\r\n\r\n".getBytes());
            // The raw reply is the status line, a blank line and the page bytes, read until the
            // server closes the socket.
            assertEquals("HTTP/1.0 200 OK\r\n\r\n<html>SunVision</html>", readAll(slow));
        } finally {
            slow.close();
        }
    }

    @Test
    public void aRequestThatFailsIsClosed() throws Exception {
        File away = new File("html", "404.away");
        // With the 404 page moved away the server has nothing to send, and the connection must be
        // closed empty rather than left open. The rename in finally puts the page back for the
        // other tests.
        notFound.renameTo(away);
        Socket s = new Socket("127.0.0.1", NetMan.HTTPPort);
        try {
            s.setSoTimeout(5000);
            s.getOutputStream().write("GET /nothere.htm HTTP/1.0\r\n\r\n".getBytes());
            assertEquals("", readAll(s)); // no 404 page to send
        } finally {
            s.close();
            away.renameTo(notFound);
        }
    }

    static String readAll(Socket s) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = s.getInputStream().read()) != -1; ) b.write(c);
        return b.toString();
    }

    static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + NetMan.HTTPPort + path).openConnection();
        c.setReadTimeout(5000);
        int code = c.getResponseCode();
        // HttpURLConnection throws from getInputStream on error codes, so bodies of other codes
        // are read through getErrorStream.
        InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream();
        byte[] b = new byte[100];
        // A single read into 100 bytes is enough for these short pages.
        int n = in.read(b);
        return code + " " + new String(b, 0, n);
    }

    static void write(File f, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes());
        out.close();
    }
}
