package com.galberio.server.web;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NanoHTTPDTest {

    static File page = new File("html", "nanotest.htm");
    static int port;

    @BeforeClass
    public static void serveTheHtmlFolder() throws Exception {
        page.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(page);
        out.write("<html>SunVision</html>".getBytes());
        out.close();
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        new NanoHTTPD(null, port);
    }

    @AfterClass
    public static void removePage() {
        page.delete();
    }

    static HttpURLConnection get(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
    }

    @Test
    public void aFileUnderHtmlIsAnsweredWithItsBytes() throws Exception {
        HttpURLConnection c = get("/nanotest.htm");
        assertEquals(200, c.getResponseCode());
        assertEquals("text/html", c.getContentType());
        InputStream in = c.getInputStream();
        byte[] b = new byte[100];
        int n = in.read(b);
        assertEquals("<html>SunVision</html>", new String(b, 0, n));
    }

    @Test
    public void aMissingPageGets404() throws Exception {
        assertEquals(404, get("/nothere.htm").getResponseCode());
    }
}
