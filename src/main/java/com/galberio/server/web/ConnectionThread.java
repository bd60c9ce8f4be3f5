package com.galberio.server.web;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;

/**
 * Class ConnectionThread
 */
public class ConnectionThread implements Runnable {


    private Socket client;
    private HttpServer server;
    private byte[] request;
    private byte[] file = null;
    private InputStream in;
    private byte[] addressStringTemp = new byte[256];
    private byte[] addressString;
    private byte[] indexbytes = "index.htm".getBytes();
    private byte[] nominalDatabytes = "NominalData.htm".getBytes();

    /**
     * Constructor ConnectionThread
     */
    public ConnectionThread() {
    }

    /**
     * Method setConnection
     *
     * @param s
     * @param h
     */
    public void setConnection(Socket s, HttpServer h) {
        client = s;
        server = h;
    }

    /**
     * Method run.
     */
    public synchronized void run() {

        // One instance serves one connection, on its own thread (HttpServer.handleRequest).
        try {
            in = client.getInputStream();

            //Identifying the GET request
            in.read(); //G
            in.read(); //E
            in.read(); //T
            in.read(); //_
            in.read(); // /

            // The first five bytes are taken to be "GET /" and discarded without being checked.
            int i = 0;
            // Reads the path up to the space before the HTTP version (or the line end), waiting for
            // bytes still on their way, at most 256. What has arrived after it is drained below and
            // ignored.
            int c;
            while (i < addressStringTemp.length && (c = in.read()) != -1) {
                addressStringTemp[i] = (byte) c;
                i++;
                if (c == ' ' || c == '\n') break;
            }
            addressString = new byte[i];
            System.arraycopy(addressStringTemp, 0, addressString, 0, i);
            while (in.available() > 0) {
                in.read(); // cleaning the stream
            }

            // A space as the first path byte (the request was for "/") or a second slash serves
            // index.htm.
            if (addressString[0] == 32 || addressString[0] == 47) addressString = indexbytes;

            file = addressString;

            String saddress = new String(addressString);
            // Cuts the path at the space before the HTTP version.
            i = saddress.indexOf(' ');
            if (i != -1) {
                saddress = saddress.substring(0, i);
            }
            System.out.println(saddress);
            saddress = URLDecoder.decode(saddress, Charset.defaultCharset().displayName());
            respondWithFile(saddress);
        } catch (Exception e) {
            System.out.println("ConnectionThread");
            System.out.println("Some error occurred");
            e.printStackTrace();
        } finally {
            try {
                client.close();
            } catch (IOException e) {
            }
        }

    }

    private void respondWithFile(String saddress) throws IOException {
        FileInputStream inf = null;
        String status = "200 OK";
        try {
            // paths leaving the html directory are answered with the 404 page
            inf = new FileInputStream(saddress.indexOf("..") != -1 ? "html/404.htm" : "html/" + saddress);
            if (saddress.indexOf("..") != -1) status = "404 Not Found";
        } catch (Exception e) {
            inf = new FileInputStream("html/404.htm");
            status = "404 Not Found";

        }
        // A status line and the empty line, then the file bytes, with no headers. The client sees
        // the end when run closes the socket.
        try {
            client.getOutputStream().write(("HTTP/1.0 " + status + "\r\n\r\n").getBytes());
            while (inf.available() > 0) {
                byte[] b = new byte[inf.available()];
                inf.read(b);
                client.getOutputStream().write(b);
            }
        } finally {
            inf.close();
        }
    }

}
