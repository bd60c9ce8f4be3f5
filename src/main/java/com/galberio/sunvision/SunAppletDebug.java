/*
 * Runs only the RMI lookup and remuneration fetch that the full applet does, and prints the fee to
 * standard output. Any failure is printed rather than thrown.
 */
package com.galberio.sunvision;

import java.applet.Applet;
import java.rmi.Naming;

public class SunAppletDebug extends Applet {

    RemoteInterface obj = null;

    @Override
    public void init() {
        try {
            obj = (RemoteInterface) Naming.lookup("//"
                    + getCodeBase().getHost() + "/SunVision");
            SunVisionUtil.remunerationFee = obj.getRemuneration();
            System.out.println("Remuneration: " + SunVisionUtil.remunerationFee);
        } catch (Exception e) {
            System.out.println("SunAppletDebug exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
