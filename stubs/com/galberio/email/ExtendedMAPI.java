/*
 * Stand-in for the Windows Extended MAPI bridge (the native "extmapi" library that
 * SunVision loads on Windows). It does not talk to a mail client: each message
 * is appended to the file mapi-outbox.txt in the working directory.
 */
package com.galberio.email;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class ExtendedMAPI {

    private boolean initialized;

    public void initMAPI() {
        initialized = true;
    }

    public boolean sendMail(String from, String to, String subject, String body) throws IOException {
        if (!initialized) {
            return false;
        }
        FileWriter w = new FileWriter("mapi-outbox.txt", true);
        try {
            w.write("Date: " + new Date() + "\nFrom: " + from.trim() + "\nTo: " + to.trim()
                    + "\nSubject: " + subject.trim() + "\n\n" + body + "\n.\n");
        } finally {
            w.close();
        }
        return true;
    }
}
