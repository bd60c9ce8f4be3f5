package com.galberio;

import com.galberio.data.VirtualUps;

/**
 * A generic interface for a server with UPS device status properties,
 * commands, and alerts.
 **/
public interface RielloServer {
    /**
     * UPS is on line and providing power.
     */
    public void upsOn(boolean flag);

    /**
     * UPS is running from internal battery.
     **/
    public void onBattery();

    /**
     * UPS is running from utility power.
     **/
    public void onLine();

    /**
     * Battery has problems
     **/
    public void batteryBad(boolean flag);

    /**
     * Battery power is low
     **/
    public void lowBattery(boolean flag);

    /**
     * Battery is depleted
     **/
    public void depletedBattery(boolean flag);

    /**
     * System overtemperature alarm
     **/
    public void overtemperature(boolean flag);

    /**
     * Input Power problems
     **/
    public void inputBad(boolean flag);

    /**
     * Output Power problems
     **/
    public void outputBad(boolean flag);

    /**
     * Overload
     **/
    public void overLoad(boolean flag);

    /**
     * On Bypass
     **/
    public void onBypass(boolean flag);

    /**
     * Static Bypass is down
     **/
    public void bypassBad(boolean flag);

    /**
     * UPS has failed
     **/
    public void upsFail(boolean flag);

    /**
     * UPS output is locked
     **/
    public void upsLock(boolean flag);

    /**
     * Communication lost between NetMan and UPS
     **/
    public void commLost(boolean flag);

    /**
     * Alarm
     **/
    public void alarm(boolean flag);

    /**
     * Internal alarm condition
     **/
    public void internalAlarm(boolean flag);

    /**
     * AC failure that results in IRSER KW rundown alerts
     **/
    public void irmsBlackout(boolean flag, int irmsBoard);

    /**
     * Overload alerts that result in IRSER KW rundown alerts
     **/
    public void irmsOverload(boolean flag, int irmsBoard);

    /**
     * Events reported by the SOLAR charge controller
     */
    public void solWait(boolean flag, VirtualUps vups);

    public void solFault(boolean flag, VirtualUps vups);

    public void solPermanentFault(boolean flag, VirtualUps vups);
}
