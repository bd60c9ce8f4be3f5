package com.galberio.server.web;

import com.galberio.sunvision.SunVision;

import java.io.IOException;

/**
 * The name NetMan.enableHTTP starts the web service by: it starts HttpServer, which serves the html
 * folder of the working directory on NetMan.HTTPPort.
 */
public class NanoHTTPD {

    public NanoHTTPD(SunVision app, int port) throws IOException {
        new HttpServer().start();
    }
}
