/*
 * Callback interface for communication and device state changes. Most methods come in pairs that
 * enter and leave a condition, such as commLost and commResumed, onBattery and onLine, or
 * irmsOverload and endirmsOverload.
 */
package com.galberio.nsio;

public interface CommStatus {

    public void commLost();

    public void commResumed();

    public void onBattery();

    public void onLine();

    public void batteryLow();

    public void batteryNotLow();

    public void batteryDepleted();

    public void batteryNormal();

    public void bypassBad();

    public void bypassGood();

    public void bypass();

    public void inverter();

    public void upsOverload();

    public void upsNorload();

    public void overtemperature();

    public void normaltemperature();

    public void upsLock();

    public void upsSBlock();

    public void upsFail();

    public void upsSuccess();

    public void alarmSENTR();

    public void endalarmSENTR();

    public void internalalarmSENTR();

    public void endinternalalarmSENTR();

    public void irmsBlackout();

    public void endirmsBlackout();

    public void irmsOverload();

    public void endirmsOverload();

    public void powerOFF();

    public void powerON();

    /**
     * These four solar methods form a set of states rather than an enter-and-leave pair, with
     * solarNormal as the only non-fault state.
     */
    public void solarWait();

    public void solarFault();

    public void solarPermanentFault();

    public void solarNormal();

}
