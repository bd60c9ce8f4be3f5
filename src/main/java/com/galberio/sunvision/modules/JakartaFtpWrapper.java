package com.galberio.sunvision.modules;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP client of the card log downloads (commons-net FTPClient with the few calls they need);
 * setDefaultPort, getReplyString, logout and disconnect are FTPClient's own.
 */
public class JakartaFtpWrapper extends FTPClient {

    /**
     * Connects to the default port of host and logs in. On a refused login the connection is
     * closed again, so the same object can go on to the next host; true when logged in.
     */
    public boolean connectAndLogin(String host, String user, String pw) throws IOException {
        connect(host);
        if (FTPReply.isPositiveCompletion(getReplyCode()) && login(user, pw)) {
            return true;
        }
        disconnect();
        return false;
    }

    public void setPassiveMode(boolean passive) {
        if (passive) {
            enterLocalPassiveMode();
        } else {
            enterLocalActiveMode();
        }
    }

    /**
     * Image (binary) transfer type; true if the server accepted it.
     */
    public boolean binary() throws IOException {
        return setFileType(FTP.BINARY_FILE_TYPE);
    }

    /**
     * Copies the remote file into the local file; throws with the server reply if the transfer
     * failed.
     */
    public void downloadFile(String remote, String local) throws IOException {
        OutputStream out = new FileOutputStream(local);
        try {
            if (!retrieveFile(remote, out)) {
                throw new IOException(getReplyString());
            }
        } finally {
            out.close();
        }
    }
}
