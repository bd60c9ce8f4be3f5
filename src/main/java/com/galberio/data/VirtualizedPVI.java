/*
 * Combines readings from groups of VirtualUps units into per-phase and total figures: one array
 * per phase, plus tphase, whose units are read through phase-specific fields. Each getter sums
 * over the arrays or picks the first usable value. The getters that the updater thread calls also
 * store their result in a matching public field. Every constructor starts that thread; once a
 * second it refreshes those fields and then notifies the registered ProtocolListeners, so a
 * listener reads values from the same pass.
 */
package com.galberio.data;

import com.galberio.nsio.ProtocolListener;

import java.io.Serializable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VirtualizedPVI implements Serializable{
    /**
     * Each constructor sets this to 1, 2 or 3. It decides whether getLoad2/3 and getCurrent2/3
     * report a value or 65535, and which layout toString prints.
     */
    public int nrFasi = 0;
    public String name;

    /**
     * These cached fields are written only by getters: OUTPUTCURRENTn by getCurrentToGridn,
     * INPUTVOLTAGEn by getValidOutputVoltagen, and OUTPUTLOADn by getLoadn. Until the first
     * updater pass they stay 0.
     */
    public int OUTPUTCURRENT1 = 0;
    public int OUTPUTCURRENT2 = 0;
    public int OUTPUTCURRENT3 = 0;
    public int INPUTVOLTAGE1 = 0;
    public int INPUTVOLTAGE2 = 0;
    public int INPUTVOLTAGE3 = 0;
    public int OUTPUTLOAD1 = 0;
    public int OUTPUTLOAD2 = 0;
    public int OUTPUTLOAD3 = 0;
    public float INPUTFREQUENCY = 0;
    public int ENERGY = 0;
    /**
     * Units in tphase add their phase-specific fields (OUTPUTLOAD2, CURRENTTOGRID3 and so on) to
     * the per-phase getters, while phaseN units add their single-phase fields.
     */
    public VirtualUps phase1[];
    public VirtualUps phase2[];
    public VirtualUps phase3[];
    public VirtualUps tphase[];

    {
        // Instance initializers run before each constructor body, so any group a constructor does
        // not assign is an empty array rather than null. Every loop then runs zero times: the
        // two-phase constructor leaves phase3 and tphase empty, so getLoad sums only phase1 and
        // phase2.
        phase1 = new VirtualUps[0];
        phase2 = new VirtualUps[0];
        phase3 = new VirtualUps[0];
        tphase = new VirtualUps[0];
    }
    transient Thread thread;

    {
        // The thread is created here but started at the end of each constructor. Thread.start
        // makes the field assignments made before it visible to the updater.
        thread = new Thread(new Updater());

    }

    public VirtualizedPVI(String s, VirtualUps[] one) {
        nrFasi = 1;
        name = s;
        phase1 = one;
        thread.start();
    }

    public VirtualizedPVI(String s, VirtualUps[] one, VirtualUps[] two) {
        nrFasi = 2;
        name = s;
        phase1 = one;
        phase2 = two;
        thread.start();
    }

    /**
     * Only this constructor assigns tphase, from the fourth array.
     */
    public VirtualizedPVI(String s, VirtualUps[] one, VirtualUps[] two, VirtualUps[] three, VirtualUps[] four) {
        nrFasi = 3;
        name = s;
        phase1 = one;
        phase2 = two;
        phase3 = three;
        tphase = four;
        thread.start();
    }

    /**
     * Adds getLoad() of each phase1 unit to the raw OUTPUTLOAD of each tphase unit. For example,
     * phase1 loads 30 and 20 plus a tphase OUTPUTLOAD of 10 give 60, which is cached in
     * OUTPUTLOAD1.
     */
    public int getLoad1() {
        int c = 0;
        for (VirtualUps temp : phase1) {
            c += temp.getLoad();
        }
        for (VirtualUps temp : tphase) {
            c += temp.OUTPUTLOAD;
        }
        OUTPUTLOAD1 = c;
        return c;
    }

    public int getLoad2() {
        // With no second phase this returns 65535, the same value other getters treat as "no
        // reading", and leaves OUTPUTLOAD2 unchanged.
        if (nrFasi < 2) {
            return 65535;
        }
        int c = 0;
        for (VirtualUps temp : phase2) {
            c += temp.getLoad();
        }
        for (VirtualUps temp : tphase) {
            c += temp.OUTPUTLOAD2;
        }
        OUTPUTLOAD2 = c;
        return c;
    }

    public int getLoad3() {
        if (nrFasi < 3) {
            return 65535;
        }
        int c = 0;
        for (VirtualUps temp : phase3) {
            c += temp.getLoad();
        }
        for (VirtualUps temp : tphase) {
            c += temp.OUTPUTLOAD3;
        }
        OUTPUTLOAD3 = c;
        return c;
    }

    /**
     * Uses getLoad() for every unit in all four groups, tphase included, and caches nothing.
     */
    public int getLoad() {
        int c = 0;
        for (VirtualUps temp : phase1) {
            c += temp.getLoad();
        }
        for (VirtualUps temp : phase2) {
            c += temp.getLoad();
        }
        for (VirtualUps temp : phase3) {
            c += temp.getLoad();
        }
        for (VirtualUps temp : tphase) {
            c += temp.getLoad();
        }
        return c;
    }

    /**
     * Sums BATTERYESTCHARG over every unit and caches the total in ENERGY.
     */
    public int getTotKWH() {
        int c = 0;
        for (VirtualUps temp : phase1) {
            c += temp.BATTERYESTCHARG;
        }
        for (VirtualUps temp : phase2) {
            c += temp.BATTERYESTCHARG;
        }
        for (VirtualUps temp : phase3) {
            c += temp.BATTERYESTCHARG;
        }
        for (VirtualUps temp : tphase) {
            c += temp.BATTERYESTCHARG;
        }
        ENERGY = c;
        return c;
    }

    /**
     * The one-phase layout has no phase headings, and tphase is never printed. If nrFasi is
     * outside 1 to 3, this returns null.
     */
    public String toString() {
        switch (nrFasi) {
            case 1:
                return "name " + name + "\r\n" + "\t" + toStringPhase(phase1) + "\r\n";
            case 2:
                return "name " + name + "\r\n"
                        + "\t1-Phase\r\n"
                        + "\t\t" + toStringPhase(phase1) + "\r\n"
                        + "\t2-Phase\r\n"
                        + "\t\t" + toStringPhase(phase2) + "\r\n";
            case 3:
                return "name " + name + "\r\n"
                        + "\t1-Phase\r\n"
                        + "\t\t" + toStringPhase(phase1) + "\r\n"
                        + "\t2-Phase\r\n"
                        + "\t\t" + toStringPhase(phase2) + "\r\n"
                        + "\t3-Phase\r\n"
                        + "\t\t" + toStringPhase(phase3) + "\r\n";
        }
        return null;
    }

    /**
     * Total nominal VA over all four groups; nothing is cached.
     */
    public int getPowerVA() {
        int c = 0;
        for (VirtualUps temp : phase1) {
            c += temp.NOMINALPOWERVA;
        }
        for (VirtualUps temp : phase2) {
            c += temp.NOMINALPOWERVA;
        }
        for (VirtualUps temp : phase3) {
            c += temp.NOMINALPOWERVA;
        }
        for (VirtualUps temp : tphase) {
            c += temp.NOMINALPOWERVA;
        }

        return c;
    }

    public int getCurrent1() {
        int c = 0;
        for (VirtualUps temp : phase1) {
            // A phase1 reading of 65535 is skipped, while tphase currents are added as read;
            // getCurrent2 and getCurrent3 add their readings without this check.
            if(temp.OUTPUTCURRENT!=65535){
                c += temp.OUTPUTCURRENT;
            }
        }
        for (VirtualUps temp : tphase) {
            c += temp.OUTPUTCURRENT;
        }
        return c;
    }

    public int getCurrent2() {
        if (nrFasi < 2) {
            return 65535;
        }
        int c = 0;
        for (VirtualUps temp : phase2) {
            c += temp.OUTPUTCURRENT;
        }
        for (VirtualUps temp : tphase) {
            c += temp.OUTPUTCURRENT2;
        }
        return c;
    }

    public int getCurrent3() {
        if (nrFasi < 3) {
            return 65535;
        }
        int c = 0;
        for (VirtualUps temp : phase3) {
            c += temp.OUTPUTCURRENT;
        }
        for (VirtualUps temp : tphase) {
            c += temp.OUTPUTCURRENT3;
        }
        return c;
    }

    /**
     * Skips 65535 in both groups, then stores the sum in OUTPUTCURRENT1, so that field holds grid
     * current rather than getCurrent1. For example, readings 12, 65535 and 8 give 20.
     */
    public int getCurrentToGrid1() {
        int c = 0;
        for (VirtualUps temp : phase1) {
            if(temp.CURRENTTOGRID!=65535)
                c += temp.CURRENTTOGRID;
        }
        for (VirtualUps temp : tphase) {
            if(temp.CURRENTTOGRID!=65535)
                c += temp.CURRENTTOGRID;
        }
        OUTPUTCURRENT1 = c;
        return c;
    }

    public int getCurrentToGrid2() {
        int c = 0;
        for (VirtualUps temp : phase2) {
            if(temp.CURRENTTOGRID!=65535)
                c += temp.CURRENTTOGRID;
        }
        for (VirtualUps temp : tphase) {
            if(temp.CURRENTTOGRID2!=65535)
                c += temp.CURRENTTOGRID2;
        }
        OUTPUTCURRENT2 = c;
        return c;
    }

    public int getCurrentToGrid3() {
        int c = 0;
        for (VirtualUps temp : phase3) {
            if(temp.CURRENTTOGRID!=65535)
                c += temp.CURRENTTOGRID;
        }
        for (VirtualUps temp : tphase) {
            if(temp.CURRENTTOGRID3!=65535)
                c += temp.CURRENTTOGRID3;
        }
        OUTPUTCURRENT3 = c;
        return c;
    }

    public float getValidFrequency() {
        // Returns the frequency of the first unit whose reading is neither 0 nor 65535, searching
        // phase1, phase2, phase3 and then tphase. If none qualifies, it returns 0 and
        // INPUTFREQUENCY keeps its previous value.
        for (VirtualUps temp : phase1) {
            if (temp.INPUTFREQUENCY != 65535 && temp.INPUTFREQUENCY != 0)
                return INPUTFREQUENCY = temp.INPUTFREQUENCY;
        }
        for (VirtualUps temp : phase2) {
            if (temp.INPUTFREQUENCY != 65535 && temp.INPUTFREQUENCY != 0)
                return INPUTFREQUENCY = temp.INPUTFREQUENCY;
        }
        for (VirtualUps temp : phase3) {
            if (temp.INPUTFREQUENCY != 65535 && temp.INPUTFREQUENCY != 0)
                return INPUTFREQUENCY = temp.INPUTFREQUENCY;
        }
        for (VirtualUps temp : tphase) {
            if (temp.INPUTFREQUENCY != 65535 && temp.INPUTFREQUENCY != 0)
                return INPUTFREQUENCY = temp.INPUTFREQUENCY;
        }
        return 0;
    }

    /**
     * Takes the first nonzero INPUTVOLTAGE from phase1, then from tphase. If all are 0 it returns
     * 0 and leaves INPUTVOLTAGE1 as it was.
     */
    public int getValidOutputVoltage1() {
        for (VirtualUps temp : phase1) {
            if (temp.INPUTVOLTAGE != 0) {
                return INPUTVOLTAGE1 = temp.INPUTVOLTAGE;
            }
        }
        for (VirtualUps temp : tphase) {
            if (temp.INPUTVOLTAGE != 0) {
                return INPUTVOLTAGE1 = temp.INPUTVOLTAGE;
            }
        }
        return 0;

    }

    public int getValidOutputVoltage2() {
        for (VirtualUps temp : phase2) {
            if (temp.INPUTVOLTAGE != 0) {
                return INPUTVOLTAGE2 = temp.INPUTVOLTAGE;
            }
        }
        for (VirtualUps temp : tphase) {
            // For tphase units the second-phase field INPUTVOLTAGE2 is used instead of
            // INPUTVOLTAGE.
            if (temp.INPUTVOLTAGE2 != 0) {
                return INPUTVOLTAGE2 = temp.INPUTVOLTAGE2;
            }
        }
        return 0;

    }

    public int getValidOutputVoltage3() {
        for (VirtualUps temp : phase3) {
            if (temp.INPUTVOLTAGE != 0) {
                return INPUTVOLTAGE3 = temp.INPUTVOLTAGE;
            }
        }
        for (VirtualUps temp : tphase) {
            if (temp.INPUTVOLTAGE3 != 0) {
                return INPUTVOLTAGE3 = temp.INPUTVOLTAGE3;
            }
        }
        return 0;

    }



    /**
     * Integer mean of the per-unit percentages over all groups; the division truncates, so 50 and
     * 75 give 62.
     */
    public int getCurrentPercent() {
        int c = 0;
        int i = 0;
        for (VirtualUps temp : phase1) {
            c += temp.getCurrentPercent();
            i++;
        }
        for (VirtualUps temp : phase2) {
            c += temp.getCurrentPercent();
            i++;
        }
        for (VirtualUps temp : phase3) {
            c += temp.getCurrentPercent();
            i++;
        }
        for (VirtualUps temp : tphase) {
            c += temp.getCurrentPercent();
            i++;
        }
        return c/i;

    }



    /**
     * Each unit is rendered by its own toString, prefixed with a dash, after a leading tab.
     */
    private String toStringPhase(VirtualUps[] phase) {
        String s = "\t";
        for (VirtualUps pvi : phase) {
            s += "-" + pvi;
        }
        return s;
    }

    class Updater implements Runnable {

        public void run() {
            // The loop has no exit condition. It sleeps first, so the first refresh comes one
            // second after construction. An interrupt is logged and the loop continues. The
            // getters run before the event fires, so listeners see the fields from this pass.
            while (true) {
                try {
                    Thread.sleep(1000);
                    getValidOutputVoltage1();
                    getValidOutputVoltage2();
                    getValidOutputVoltage3();
                    getValidFrequency();
                    getLoad1();
                    getLoad2();
                    getLoad3();
                    getTotKWH();
                    getCurrentToGrid1();
                    getCurrentToGrid2();
                    getCurrentToGrid3();
                    fireDataChangedEvent();
                } catch (InterruptedException ex) {
                    Logger.getLogger(VirtualizedPVI.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        }

    }
    /**
     * Vector synchronizes add and remove against the copy taken in fireDataChangedEvent.
     */
    transient Vector<ProtocolListener> protocolListeners = new Vector<ProtocolListener>();
    public void addProtocolListener(ProtocolListener listener) {
        protocolListeners.add(listener);
    }
     public void removeProtocolListener(ProtocolListener listener) {
         protocolListeners.remove(listener);
     }

    /**
     * Listeners are called on the calling thread, which for periodic updates is the updater
     * thread. They are called from a copy of the list, so one may be added or removed meanwhile.
     */
    public void fireDataChangedEvent() {
        for (ProtocolListener l : new Vector<ProtocolListener>(protocolListeners)) {
            l.dataChanged();
        }
    }
}
