/*
 * Relays bytes one at a time between two stream pairs while a shared flag is on. run copies from
 * the trans input to the UPS output, and the inner Duplexer2 copies from the UPS input to the
 * trans output, each as its own Runnable. duplex() turns the flag on when the trans input has
 * bytes waiting. It then keeps its caller waiting, polling every 100 ms, for as long as the flag
 * stays true.
 */
package com.galberio.nsio;

import java.io.InputStream;
import java.io.OutputStream;

public class Duplexer implements Runnable{

    /**
     * Static gate read by both relay loops and set by duplex(); while it is false the loops sleep
     * and move no bytes.
     */
    static boolean duplex = false;
    /**
     * Static so that the static duplex() can check it. Each new Duplexer replaces it for every
     * instance.
     */
    static InputStream transIn;
    OutputStream transOut;
    InputStream upsIn;
    OutputStream upsOut;
    
    public Duplexer(InputStream transIn, OutputStream transOut, InputStream upsIn, OutputStream upsOut) {
        Duplexer.transIn = transIn;
        this.transOut = transOut;
        this.upsIn = upsIn;
        this.upsOut = upsOut;
    }
    
   static void duplex() {
        try {
            // With nothing available on the trans input, the method returns at once and leaves
            // relaying off.
            if (transIn.available() == 0)
                return;
            
            duplex = true;
            while (duplex)
                Thread.sleep(100);
        } catch (Exception e)
        {e.printStackTrace();}
    }
   
    /**
     * Inner class, so it uses the enclosing instance's upsIn and transOut.
     */
    class Duplexer2 implements Runnable {
        public void run() {
            while (true) {
                try {
                    Thread.sleep(100);
                    if (duplex == true) {
                        int c = upsIn.read();
                        // read blocks until a byte arrives. End of stream or any error ends this
                        // direction only.
                        if (c == -1) return;
                        transOut.write(c);
                    }
                } catch (Exception e) {e.printStackTrace(); return;}
            }
        }
    }
    
    public void run() {
        while (true) {
            try {
                // At most one byte is relayed per 100 ms. The end of the input or an error ends
                // the relay.
                Thread.sleep(100);
                if (duplex == true) {
                    int c = transIn.read();
                    if (c == -1) return;
                    upsOut.write(c);
                }
            } catch (Exception e) {e.printStackTrace(); return;}
        }
    }
}
