package com.galberio.server.web;

import com.galberio.sunvision.SunVision;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;

/**
 * Small HTTP/1.0 server for the html folder of the working directory: the applet page and the
 * program's jar. The constructor binds the port and starts serving on a daemon thread; each
 * connection is served on a daemon thread of its own.
 */
public class NanoHTTPD implements Runnable {

    private final ServerSocket server;
    private final File root;

    public NanoHTTPD(SunVision app, int port) throws IOException {
        root = new File("html").getCanonicalFile();
        server = new ServerSocket(port);
        Thread t = new Thread(this, "HTTP server");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Accept loop; ends if the server socket fails.
     */
    public void run() {
        try {
            while (true) {
                final Socket client = server.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(client);
                    }
                });
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers GET and HEAD with a file under html/: a folder gives its index.htm (or index.html),
     * a missing file or a path leaving html/ gives 404 with html/404.htm.
     */
    private void serve(Socket client) {
        try {
            client.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
            String[] request = String.valueOf(in.readLine()).split(" ");
            String line;
            while ((line = in.readLine()) != null && line.length() > 0) ;

            String status = "200 OK";
            File f = null;
            if (request.length < 2 || !request[0].equals("GET") && !request[0].equals("HEAD")) {
                status = "501 Not Implemented";
            } else {
                f = new File(root, URLDecoder.decode(request[1].replaceFirst("[?#].*", ""), "UTF-8")).getCanonicalFile();
                if (f.isDirectory()) f = new File(f, new File(f, "index.htm").isFile() ? "index.htm" : "index.html");
                if (!f.isFile() || !f.getPath().startsWith(root.getPath() + File.separator)) {
                    status = "404 Not Found";
                    f = new File(root, "404.htm");
                }
            }
            boolean file = f != null && f.isFile();
            String type = file ? URLConnection.guessContentTypeFromName(f.getName()) : "text/plain";
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                    + "\r\nContent-Length: " + (file ? f.length() : status.length()) + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            if (!request[0].equals("HEAD")) {
                if (file) {
                    InputStream fin = new FileInputStream(f);
                    byte[] b = new byte[8192];
                    int n;
                    while ((n = fin.read(b)) > 0) out.write(b, 0, n);
                    fin.close();
                } else {
                    out.write(status.getBytes("ISO-8859-1"));
                }
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                client.close();
            } catch (IOException e) {
            }
        }
    }
}
