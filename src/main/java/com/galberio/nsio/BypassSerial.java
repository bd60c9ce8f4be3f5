/*
 * Relays bytes between two stream pairs in both directions. start runs one copier thread from A's
 * input to B's output and another from B's input to A's output, and also constructs a Duplexer
 * over all four streams. The static active flag is shared by every instance, so end stops both
 * copiers at their next loop check.
 */
package com.galberio.nsio;

import java.io.InputStream;
import java.io.OutputStream;

public class BypassSerial implements Runnable {

    InputStream input;
    OutputStream output;
    /**
     * Volatile, so a copier thread sees the change made by end() without locking.
     */
    static volatile boolean active;

    BypassSerial(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    public static void start(InputStream inputA, OutputStream outputA, InputStream inputB, OutputStream outputB) {
        active = true;
        Thread t = new Thread(new BypassSerial(inputA, outputB));
        Thread t2 = new Thread(new BypassSerial(inputB, outputA));
        new Duplexer(inputA, outputA, inputB, outputB);
        t.start();
        t2.start();
    }

    public static void end() {
        active = false;
    }

    public void run() {
        int timeoutCounter = 0;
        while (active) {
            try {
                // Polls and sleeps 100 ms when no byte is waiting. An error is printed and ends
                // this direction's copying.
                if (input.available() > 0) {
                    output.write(input.read());
                } else {
                    Thread.sleep(100);
                }

            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

}
