package com.galberio.data;

import com.galberio.nsio.DefaultCommStatus;

import java.io.Serializable;
import java.util.Date;

/**
 * Memorizza gli stati relativi all'UPS
 */
public class VirtualUps implements Serializable {

  //Stato generale
  public DefaultCommStatus commStatus = new DefaultCommStatus(this);
  /**
   * Set once when the object is built. commStatus above is handed this while this field and every
   * later one still hold Java defaults (null, 0, false).
   */
  public Date lastCommTime = new Date(); //time stamp

  public boolean ALARMOVERLOAD = false; //allarme sovraccarico
  public boolean ALARMTEMPERATUR = false; //allarme temperatura
  public char BATTERYBENCHES = '?'; //0x2=batterie buone
  public boolean BATTERYCHARGED = false; //batt. carica
  public boolean BATTERYCHARGING = false; //batt. in carica
  public int BATTERYCURRENT = 0; //corrente batt. (A)
  public int BATTERYESTCHARG = 0; //% carica residua batt.
  public int BATTERYESTTIME = 0; //tempo residuo batteria (minuti)
  public boolean BATTERYLOW = false; //batt. scarica
  public int BATTERYNUMBER = 0; //numero blocchi batteria
  public int BATTERYTEMPER = 0; //temp. media batt. (°C)
  public int BATTERYVOLTAGE = 0; //volt batteria (V)
  public boolean BATTERYWORK = false; //test batteria in corso
  public boolean BEEPERON = false; //cicalino attivo
  public boolean BOOSTACT = false; //BOOST attivo
  public char BOOSTCONF = '?'; //configurazione BOOST
  public boolean BUCKACT = false; //BUCK attivo
  public char BUCKCONF = '?'; //configurazione BUCK
  public boolean BYPASSBAD = false; //bypass fuori tolleranza
  public byte B11 = 0; //riservato
  public byte B12 = 0; //riservato
  public byte B13 = 0; //riservato
  public byte B14 = 0; //riservato
  public byte B15 = 0; //riservato
  public byte B16 = 0; //riservato
  public byte B17 = 0; //riservato
  public byte INTERNALALARM = 0; //allarmi interni (bits addressing)
  public float BYPASSFREQUENCY = 0f; //freq. bypass (Hz)
  public int BYPASSVOLTAGE = 0; //volt bypass (V)
  public int BYPASSVOLTAGE2 = 0; //volt bypass (V)
  public int BYPASSVOLTAGE3 = 0; //volt bypass (V)
  public char ERRORCONTRL = '?'; //Errori comunicazione
  public int INPUTCURRENT = 0;
  public int INPUTCURRENT2 = 0;
  public int INPUTCURRENT3 = 0; //amp in (A)
  public float INPUTFREQUENCY = 0f; //freq. in (Hz)
  public int INPUTVOLTAGE = 0;
  public int INPUTVOLTAGE2 = 0;
  public int INPUTVOLTAGE3 = 0; //volt in (V)
  public char IOCONFIGURATION = '?';
  public int INVERTERTEMP = 0; //inv. temper. (°C)
  public int MODELSENTR = 0; //potenza param. (VA)
  public int NOMINALBATTCAP = 0; //capacita' batt. (Ah)
  public int NOMINALBATTVOLT = 0; //volt. batt. (V)
  public int NOMINALOUTFREQ = 0; //freq. uscita param. (Hz)
  public int NOMINALOUTVOLT = 0; //volt uscita param. (V)
  public int NOMINALPOWERVA = 0; //(VA)
  public int NOMINALPOWERW = 0; //(W)
  public String OLLI = "???"; //Numero allarmi
  public boolean ONBYPASS = false; //uscita su bypass
  public boolean REMOTEBYPASS = false;
  public int OUTPUTCURRENT = 0; //amp. (A)
  public int OUTPUTCURRENT2 = 0;
  public int OUTPUTCURRENT3 = 0;
  public int OUTPUTCURRENTP1 = 0;
  public int OUTPUTCURRENTP2 = 0;
  public int OUTPUTCURRENTP3 = 0;
  public float OUTPUTFREQUENCY = 0f; //freq. uscita (Hz)
  public int OUTPUTLOAD = 0; //%carico max (0-100)
  public int OUTPUTLOAD2 = 0; //%carico max (0-100)
  public int OUTPUTLOAD3 = 0; //%carico max (0-100)
  public boolean OUTPUTPOWERED = false; //uscita alimentata
  public int OUTPUTVOLTAGE = 0; //volt out. (V)
  public int OUTPUTVOLTAGE2 = 0; //volt out. (V)
  public int OUTPUTVOLTAGE3 = 0; //volt out. (V)
  public char POWERSS = '?'; //0x2=sempre connessa
  public String PRTK = ""; //Parity error
  public int RECTIFIERTEMP = 0; //rid. temper. (°C)
  public boolean REPLACEBATTERY = false; //cambiare batteria
  public boolean SHUTDOWNACTIVE = false; //Shutdown in corso
  public int SHUTDOWNDELAY = 0;
  public boolean SHUTDOWNENABLED = false; //Shutdown abilitato
  public boolean SHUTDOWNIMMIN = false; //conto alla rov. imminente
  public int SYSTEMTEMP = 0; //temper. generica UPS
  public byte RECTTEMP = 0; //temper. rid (bytes addressing)
  public byte INVTEMP = 0; //temper. inv (bytes addressing)
  public boolean TESTINPROGRESS = false; //test in corso
  /**
   * This 16-character placeholder keeps toString working, since toString needs at least 10
   * characters.
   */
  public byte[] TESTNUMBER = "       ???      ".getBytes(); //id test
  public boolean UPSFAILURE = false; //UPS in errore
  public boolean UPSLOCK = false; //UPS bloccato
  public byte[] UPSMODEL = "       ???      ".getBytes(); //cod. UPS
  public byte[] UPSSWVERSION = "     ???    ".getBytes(); //versione
  public char UPSTYPE = '?';
  public int UPSSWINT = 0;
  public float VBATAUTOON = 0; //sogl. attiv. autom. x UPS in AUTON
  public boolean CONFIGBATTESTAU = false; //abil. autotest batt.
  public boolean CONFIGBUZZERRID = false; //abil. buzzer se 1 rid rot.
  public int CONFIGSENSINT = 0; //sens. ingresso
  public boolean CONFIGPWRSHRBW = false; //P-Share wait on restore
  public boolean CONFIGPWRSHRBL = false; //P-Share low no batt
  public boolean CONFIGAUTOREST = false; //autorestore on line
  public boolean CONFIGAUTOPWROF = false;
  public int CONFIGBYPASS = 0;
  public byte CONFIG1 = 0; //config (bits addressing)
  public byte CONFIG2 = 0; //config (bits addressing)
  public byte CONFIG3 = 0; //config (bits addressing)
  public byte CONFIG4 = 0; //config (bits addressing)
  public byte MEMDIN = 0;
  public int TEMPOBL = 0;
  public int TEMPOAUTONRID = 0;
  public int SOGLIAMINBYPASS = 0;
  public int SOGLIAMAXBYPASS = 0;
  public byte[] STATUSCODE = new byte[12];
  public int RITSTDBYOFF = 0;

  public String TELEFON1 = "";
  public String TELEFON2 = "";
  public String TELEFON3 = "";
  public String TELINITMODEM = "";
  public String TELCALLMODEM = "";
  public int TELTEMPATTRICH =0;
  public int TELNUMTENTRICH = 0;
  public int TELEVENTTEL1 = 0;
  public int TELEVENTTEL2 = 0;
  public int TELEVENTTEL3 = 0;
  public int TELEVENTLOGIC = 0;
  public int TELPIN = 0;
  public byte TELOLDMODEM  = 0x0;
  public byte TELOLDMODEM2 = 0x0;

  public int HYSTNUMBAT = 0;
  public int HYSTNUMBYP = 0;
  public int HYSTNUMSHC = 0;
  public int HYSTNUMOVRL = 0;
  public int HYSTNUMOVRT = 0;
  public int HYSTNUMOTH = 0;

  public int HYSTORFUNZ = 0;
  public int HYSTORBAT = 0;
  public int HYSTOROL = 0;

  //RTU (single phase)
  public byte[] FIRSTACTIVATION = new byte[8];
  public int VBATPLUS = 0; //%
  public int VBATMINUS = 0; //%
  public int VBUSPLUS = 0; //%
  public int VBUSMINUS = 0; //%

  public int OUTPUTLOADS1 = 0;
  public int OUTPUTLOADS2 = 0;
  public int OUTPUTLOADS3 = 0;
  public byte DSTATUS1 = 0x00;
  public byte DSTATUS2 = 0x00;
  public byte DSTATUS3 = 0x00;
  public byte DSTATUS4 = 0x00;
  public byte DSTATUS5 = 0x00;
  public boolean LINEPRESENT = false;
  public boolean BOOSTPFC_ON = false;
  public boolean INVERTERON = false;
  public int OFFSETBILFINE = 0;
  public byte COEFFLUMINOSITA = 0;
  public int SOGLIAMINECO = 0;
  public int SOGLIAMAXECO = 0;
  public int TOLLFREQAGGANCIO = 0;
  public byte TOLLFREQBYPASSOK = 0;
  public int ATTRIACCRITORNORETE = 0;
  public byte SOGLIACARICO = 0;
  public int INTERVTESTBATTERIA = 0;
  public byte RINCONF = 0;
  public byte ROUTCONF = 0;
  public boolean FAULTPRESENT = false;
  public int THRESHOLDI = 0;
  public int THRESHOLDHOLE = 0;
  public boolean BLACKA = false;
  public boolean BLACKB = false;

  public float INPUTFREQUENCY2 = 0f; //freq. in2 (Hz)
  public int PHASEDIFF = 0;

  public boolean[] OUTNOTACTIVE = new boolean[8];
  public boolean[] ONB = new boolean[8];
  public int[] IOUT = new int[8];
  public int HOLEA = 0;
  public int HOLEB = 0;
  public int[] OUTPUTLOADS = new int[8];
  public boolean[] OVERLOADI = new boolean[8];
  public short SENTRALARM = 0;
  public int CURRENTTOGRID = 0;
  public int CURRENTTOGRID2 = 0;
  public int CURRENTTOGRID3 = 0;
  public int GRIDIMPEDANCE = 0;
  public int GRIDIMPEDANCE2 = 0;
  public int GRIDIMPEDANCE3 = 0;
  public byte[] FULLSERIAL = "                ".getBytes(); //cod. UPS
  public int VPVSTART = 0;
  public int TSTART = 0;
  public int VACMIN = 0;
  public int VACMAX = 0;
  public int FACMIN = 0;
  public int FACMAX = 0;
  public int ZACMAX = 0;
  public int DZAC = 0;
  public int GVFAULTVALUE = 0;
  public int GFFAULTVALUE = 0;
  public int TMPFAULTVALUE = 0;
  public int PVFAULTVALUE = 0;
  public int GFCIFAULTVALUE = 0;

  public byte[] ONEWIRE = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                           (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                           (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                           (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                           (byte) 0xFF,(byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                           (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
  public boolean STRINGMONITOR = false;
  public boolean[] STRINGALARM = new boolean[8];
  public short GENALARM = 0x00;
  public short SALARMS = 0x00;
  public int[] STRINGCURRENT = new int[8];
  public int VREF = 0;
  public int TEMP1 = 0;
  public int TEMP2 = 0;
  public float SONDAMA = 0;
  public float SONDAV = 0;

  public int ANAL1 = 0;
  public int ANAL2 = 0;

  public String POWERBOARD = "???";

  public int DIPSWITCH = 0;
  public int GENIO = 0;

  public int NALARMS = 0;
  public boolean DATEOK = false;
  public int[] NUMSTRINGS = new int[8];
  /**
   * All 8 entries start null, and resetValue never clears them.
   */
  public FinestreValidita[] WINS = new FinestreValidita[8];
  
  public int TGUASTO = 0;
  public int TOLLERANZA= 0;
  public int SINIZ = 0;
  public int ABILUSCITE = 0;
  public short GALARMSLOG =0;
  public short SALARMSLOG =0;

  public byte[] ANAL1label = new byte[12];
  public float ANAL1m = 0f;
  public float ANAL1M = 100f;
  public byte[] ANAL2label = new byte[12];
  public float ANAL2m = 0f;
  public float ANAL2M = 100f;

  /**
   * Single phase returns OUTPUTLOAD alone. Otherwise the three phase loads are summed, not
   * averaged, so 30 + 40 + 20 gives 90 and the result can exceed 100.
   */
  public int getLoad() {
    if (IOCONFIGURATION == '1')
      return OUTPUTLOAD;
    return (OUTPUTLOAD + OUTPUTLOAD2 + OUTPUTLOAD3);
  }

  /**
   * CURRENTTOGRID (0.1 A) as a percentage of the rated current at 230 V, CURRENTTOGRID * 2300 /
   * NOMINALPOWERVA in integer arithmetic. A rating of 0, as left by resetValue, returns 0.
   * Example: 3300 VA and 143 give 99 on one phase; 8800 VA and 127 give 3 * 127 * 2300 / 8800 = 99
   * otherwise.
   */
  public int getCurrentPercent() {
    try {
      // Only '1' counts as single phase. The reset value '?' and every other code take the
      // three-phase branch.
      if (IOCONFIGURATION == '1')
        return (CURRENTTOGRID * 2300 / NOMINALPOWERVA);
      else
        return (3 * CURRENTTOGRID * 2300 / NOMINALPOWERVA);
    }
    catch (ArithmeticException arex) {
      // Reached only through a zero rating. A real 0 result looks the same to callers.
      return (0);
    }
  }

  /**
   * Outside single phase this is the integer mean of the three input voltages. It truncates, so
   * 230, 231 and 231 give 230.
   */
  public int getVoltageAC() {
    if (IOCONFIGURATION == '1')
      return INPUTVOLTAGE;
    else {
      return ( (INPUTVOLTAGE + INPUTVOLTAGE2 + INPUTVOLTAGE3) / 3);
    }
  }

  /**
   * Same rule as getVoltageAC, applied to CURRENTTOGRID, CURRENTTOGRID2 and CURRENTTOGRID3.
   */
  public int getIAC() {
    if (IOCONFIGURATION == '1')
      return CURRENTTOGRID;
    else {
      return ( (CURRENTTOGRID + CURRENTTOGRID2 + CURRENTTOGRID3) / 3);
    }
  }

  /**
   * Returns 0 when BLACKA is set and 1 otherwise.
   */
  public int getBlackoutI() {
    return (BLACKA) ? 0 : 1;
  }

  /**
   * Returns the index of the first set entry in OVERLOADI, or 0 when none is set, so 0 also stands
   * for index 0. OVERLOADI must keep at least 8 entries, or the loop throws
   * ArrayIndexOutOfBoundsException.
   */
  public int getOverloadI() {
    for (int i = 0; i < 8; i++) {
      if (OVERLOADI[i])return (i);
    }
    return (0);
  }

  /**
   * Restores only the fields assigned below. OVERLOADI, WINS, STATUSCODE and ONEWIRE keep their
   * last values, as do the grid and string values, REMOTEBYPASS, FAULTPRESENT, BLACKA, commStatus
   * and lastCommTime.
   */
  public void resetValue() {
    ALARMOVERLOAD = false; //allarme sovraccarico
    ALARMTEMPERATUR = false; //allarme temperatura
    BATTERYBENCHES = '?'; //0x2=batterie buone
    BATTERYCHARGED = false; //batt. carica
    BATTERYCHARGING = false; //batt. in carica
    BATTERYCURRENT = 0; //corrente batt. (A)
    BATTERYESTCHARG = 0; //% carica residua batt.
    BATTERYESTTIME = 0; //tempo residuo batteria (minuti)
    BATTERYLOW = false; //batt. scarica
    BATTERYNUMBER = 0; //numero blocchi batteria
    BATTERYTEMPER = 0; //temp. media batt. (°C)
    BATTERYVOLTAGE = 0; //volt batteria (V)
    BATTERYWORK = false; //test batteria in corso
    BEEPERON = false; //cicalino attivo
    BOOSTACT = false; //BOOST attivo
    BOOSTCONF = '?'; //configurazione BOOST
    BUCKACT = false; //BUCK attivo
    BUCKCONF = '?'; //configurazione BUCK
    BYPASSBAD = false; //bypass fuori tolleranza
    BYPASSFREQUENCY = 0; //freq. bypass (Hz)
    BYPASSVOLTAGE = 0; //volt bypass (V)
    BYPASSVOLTAGE2 = 0; //volt bypass (V)
    BYPASSVOLTAGE3 = 0; //volt bypass (V)
    B11 = 0; //riservato
    B12 = 0; //riservato
    B13 = 0; //riservato
    B14 = 0; //riservato
    B15 = 0; //riservato
    B16 = 0;
    B17 = 0;
    INTERNALALARM = 0; //allarmi interni (bits addressing)
    ERRORCONTRL = '?';
    INPUTCURRENT = 0;
    INPUTCURRENT2 = 0;
    INPUTCURRENT3 = 0; //amp in (A)
    INPUTFREQUENCY = 0; //freq. in (Hz)
    INPUTVOLTAGE = 0;
    INPUTVOLTAGE2 = 0;
    INPUTVOLTAGE3 = 0; //volt in (V)
    // From here on, getLoad, getVoltageAC, getIAC and getCurrentPercent use their three-phase
    // branches until '1' is stored again.
    IOCONFIGURATION = '?';
    INVERTERTEMP = 0; //inv. temper. (°C)
    MODELSENTR = 0; //potenza param. (VA)
    NOMINALBATTCAP = 0; //capacita' batt. (Ah)
    NOMINALBATTVOLT = 0; //volt. batt. (V)
    NOMINALOUTFREQ = 0; //freq. uscita param. (Hz)
    NOMINALOUTVOLT = 0; //volt uscita param. (V)
    // With a 0 rating, getCurrentPercent returns 0 until a new rating is stored.
    NOMINALPOWERVA = 0; //(VA)
    NOMINALPOWERW = 0; //(W)
    OLLI = "???"; //Numero allarmi
    ONBYPASS = false; //uscita su bypass
    OUTPUTCURRENT = 0; //amp. (A)
    OUTPUTCURRENT2 = 0;
    OUTPUTCURRENT3 = 0;
    OUTPUTCURRENTP1 = 0;
    OUTPUTCURRENTP2 = 0;
    OUTPUTCURRENTP3 = 0;
    OUTPUTFREQUENCY = 0; //freq. uscita (Hz)
    OUTPUTLOAD = 0; //%carico max (0-100)
    OUTPUTLOAD2 = 0; //%carico max (0-100)
    OUTPUTLOAD3 = 0; //%carico max (0-100)
    OUTPUTPOWERED = false; //uscita alimentata
    OUTPUTVOLTAGE = 0; //volt out. (V)
    OUTPUTVOLTAGE2 = 0; //volt out. (V)
    OUTPUTVOLTAGE3 = 0; //volt out. (V)
    POWERSS = '?'; //0x2=sempre connessa
    PRTK = ""; //Parity error
    RECTIFIERTEMP = 0; //rid. temper. (°C)
    REPLACEBATTERY = false; //cambiare batteria
    SHUTDOWNACTIVE = false; //Shutdown in corso
    SHUTDOWNDELAY = 0;
    SHUTDOWNENABLED = false; //Shutdown abilitato
    SHUTDOWNIMMIN = false; //conto alla rov. imminente
    SYSTEMTEMP = 0; //temper. generica UPS
    RECTTEMP = 0; //temper. rid (bytes addressing)
    INVTEMP = 0; //temper. inv (bytes addressing)
    TESTINPROGRESS = false; //test in corso
    // Each getBytes call builds a new array, so references taken before the reset still hold the
    // old bytes.
    TESTNUMBER = "       ???      ".getBytes(); //id test
    UPSFAILURE = false; //UPS in errore
    UPSLOCK = false; //UPS bloccato
    UPSMODEL = "       ???      ".getBytes(); //cod. UPS
    UPSSWVERSION = "     ???    ".getBytes(); //versione
    UPSTYPE = '?';
    UPSSWINT = 0;
    VBATAUTOON = 0; //sogl. attiv. autom. x UPS in AUTON
    CONFIGBATTESTAU = false; //abil. autotest batt.
    CONFIGBUZZERRID = false; //abil. buzzer se 1 rid rot.
    CONFIGSENSINT = 0; //sens. ingresso
    CONFIGPWRSHRBW = false; //P-Share wait on restore
    CONFIGPWRSHRBL = false; //P-Share low no batt
    CONFIGAUTOREST = false; //autorestore on line
    CONFIGAUTOPWROF = false;
    CONFIGBYPASS = 0;
    CONFIG1 = 0; //config (bits addressing)
    CONFIG2 = 0; //config (bits addressing)
    CONFIG3 = 0; //config (bits addressing)
    CONFIG4 = 0; //config (bits addressing)
    MEMDIN = 0;
    TEMPOBL = 0;
    TEMPOAUTONRID = 0;
    SOGLIAMINBYPASS = 0;
    SOGLIAMAXBYPASS = 0;
    RITSTDBYOFF = 0;

    TELEFON1 = "";
    TELEFON2 = "";
    TELEFON3 = "";
    TELINITMODEM = "";
    TELCALLMODEM = "";
    TELTEMPATTRICH = 0;
    TELNUMTENTRICH = 0;
    TELEVENTTEL1 = 0;
    TELEVENTTEL2 = 0;
    TELEVENTTEL3 = 0;
    TELEVENTLOGIC = 0;
    TELPIN = 0;
    TELOLDMODEM = 0;
    TELOLDMODEM2 = 0;

    HYSTNUMBAT = 0;
    HYSTNUMBYP = 0;
    HYSTNUMSHC = 0;
    HYSTNUMOVRL = 0;
    HYSTNUMOVRT = 0;
    HYSTNUMOTH = 0;

    HYSTORFUNZ = 0;
    HYSTORBAT = 0;
    HYSTOROL = 0;

    VBATPLUS = 0;
    VBATMINUS = 0;
    VBUSPLUS = 0;
    VBUSMINUS = 0;
    OUTPUTLOADS1 = 0;
    OUTPUTLOADS2 = 0;
    OUTPUTLOADS3 = 0;
    DSTATUS1 = 0x00;
    DSTATUS2 = 0x00;
    DSTATUS3 = 0x00;
    DSTATUS4 = 0x00;
    DSTATUS5 = 0x00;
    LINEPRESENT = false;
    BOOSTPFC_ON = false;
    INVERTERON = false;
    OFFSETBILFINE = 0;
    COEFFLUMINOSITA = 0;
    SOGLIAMINECO = 0;
    SOGLIAMAXECO = 0;
    TOLLFREQAGGANCIO = 0;
    TOLLFREQBYPASSOK = 0;
    ATTRIACCRITORNORETE = 0;
    SOGLIACARICO = 0;
    INTERVTESTBATTERIA = 0;
    RINCONF = 0;
    ROUTCONF = 0;
    STRINGMONITOR = false;
  }

  /**
   * Decodes TESTNUMBER with the platform charset and keeps the first 10 characters. Fewer than 10
   * characters throws StringIndexOutOfBoundsException.
   */
  public String toString() {
    return new String(TESTNUMBER).substring(0, 10);
  }

}
