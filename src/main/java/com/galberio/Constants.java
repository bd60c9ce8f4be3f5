/*
 * Collects the server's numeric codes as static final fields: capacity limits for devices, groups,
 * schedules, users and text fields; brand and device codes; connection types; TCP/IP message
 * kinds, operations and results; request and communication status codes; UPS commands; and
 * scheduled shutdown kinds and actions. Values are unique only within a group, so 0 is both
 * TCPIP_REQUEST and TCPIP_RESULT. As compile-time constants they are copied into the classes that
 * use them, which must be recompiled after a change.
 */
package com.galberio;

/**
 * Global constants for the server.
 */
public class Constants{

  // Devices

  //maximun ups macro
  public static final byte MAX_DEV=16;

  /**
   * Limits typed byte must stay at or below 127, the largest signed byte.
   */
  public static final byte MAX_JOBS=22;

    // Shutdown group    
  public static final byte MAX_GROUPS=10;
  public static final byte MAX_GROUP_UPS=8;
  public static final byte MAX_GROUP_EVENTS=64;
  public static final byte MAX_GROUPS_AND=6;      
      
  public static final byte MAX_SCHEDULE=16;
    
  public static final byte MAX_PORTS=1;
  public static final byte MAX_USERS=10;
  public static final byte MAX_EMAIL=10;
  public static final byte MAX_GSM=10;

    //Language for messages translation
  public static final byte MAX_LANGUAGES=32;

  /**
   * Brand codes run from 0 to 5 with no gaps.
   */
  public static final byte BRAND_RIELLO=0;
  public static final byte BRAND_AROS=1;
  public static final byte BRAND_ERREPI=2;
  public static final byte BRAND_OEM=3;
  public static final byte BRAND_EPI=4;
  public static final byte BRAND_INOVATEC=5;

  /**
   * Device type codes are spaced out: 14, then 21 and 22.
   */
  public static final byte DEV_RIELLOSENTRY=14;
  public static final byte DEV_RIELLOGPSER=21;  
  public static final byte DEV_RIELLOSISER=22;

    //dataDev
  public static final byte MAX_DEV_NAME=20;
  public static final byte MAX_IPADDRESS=20;
  public static final byte MAX_DEV_CONTACT=4;
  /**
   * Typed char because 160 does not fit a signed byte; a char holds 0 to 65535.
   */
  public static final char MAXALARMSINSM=160;
  public static final byte MAX_DEV_COMMSTATUSTXT=30;
  public static final byte MAX_DEV_LASTCOMMTIMET=30;
  public static final byte MAX_DEV_STATUSTXT=30;

  public static final byte MAX_TELNUMBER=30;
  public static final byte MAX_SERIALNUMBER=16;

  public static final byte TSERIAL=0;   //local serial port
  public static final byte TMODEM=1;    //modem
  public static final byte TSNMP=2;     //SNMP
  public static final byte TTCPIP=3;    //TCP/IP

    // Global network variables 
  public static final byte TCPIP_REQUEST=0;
  public static final byte TCPIP_RESPONSE=1;

  /**
   * Operation codes run from 0 to 16 without gaps, typed short like the error code below.
   */
  public static final short TCPIP_RESULT=0;
  public static final short TCPIP_GET_IDENTIF=1;
  public static final short TCPIP_SET_IDENTIF=2;
  public static final short TCPIP_GET_STATUS=3;
  public static final short TCPIP_GET_DEVDATA=4;
  public static final short TCPIP_SET_RQ=5;
  public static final short TCPIP_GET_RQ=6;
  public static final short TCPIP_SET_SHUTDOWN=7;
  public static final short TCPIP_GET_PARAMS=8;
  public static final short TCPIP_SET_PARAMS=9;
  public static final short TCPIP_GET_TIME=10;
  public static final short TCPIP_SET_TIME=11;
  public static final short TCPIP_SET_CTRLUPG=12;
  public static final short TCPIP_SET_DATAUPG=13;
  public static final short TCPIP_SET_UPSSHUTDOWN=14;
  public static final short TCPIP_SET_UPSCOMMAND=15;
  public static final short TCPIP_GET_BROWSEDATA=16;

  /**
   * 250 needs short, since a byte stops at 127.
   */
  public static final short TCPIP_ERROR=250;

  /**
   * Request results take 0 to 8, with the unknown error set apart at 99.
   */
  public static final byte TCPIP_RQ_OK=0;
  public static final byte TCPIP_RQ_BADDEVNUMBER=1;
  public static final byte TCPIP_RQ_BADDEVICE=2;
  public static final byte TCPIP_RQ_INCOMPATIBLE=3;
  public static final byte TCPIP_RQ_WRONGPASSWORD=4;
  public static final byte TCPIP_RQ_RQLOCK=5;
  public static final byte TCPIP_RQ_BADBLOCK=6;
  public static final byte TCPIP_RQ_BADIPADD=7;
  public static final byte TCPIP_RQ_FILEERROR=8;

  public static final byte TCPIP_RQ_UNKNOWERROR=99;

    //System Managment Process Requests     
  public static final short RQREADY=255;
  /**
   * 255 and 254 exceed the byte range, hence short; they stay clear of the result codes 0 to 5
   * below.
   */
  public static final short RQPROCESS=254;

  public static final short RQOK=0;
  public static final short RQBADDEVICE=1;  
  public static final short RQBADRQNUMBER=2;
  public static final short RQTIMEOUT=3;
  public static final short RQBADCRC=4;
  public static final short RQNAK=5;
    
    //Serial Reading Process Requests 

  public static final short COMOK=0;
  /**
   * Communication results reuse 0 to 2, then jump to 16 and 17.
   */
  public static final short COMBADCRC=1;
  public static final short COMNAK=2;

  public static final short COMEMPTY=16;
  public static final short COMWAIT=17;
  
    //Client Process Requests      
  public static final short COMBADPASSWORD=251;
  public static final short COMMANYERRORS=253;
  /**
   * 254 and 255 also equal RQPROCESS and RQREADY, so compare these only against codes of the same
   * group.
   */
  public static final short COMTIMEOUT=254;
  public static final short COMDEAF=255;

  /**
   * UPS command codes run from 1 to 15, with 13 unassigned.
   */
  public static final short UPSCOMMAND_SHUTDOWN=1;
  public static final short UPSCOMMAND_REBOOT=2;
  public static final short UPSCOMMAND_UPSTEST=3;
  public static final short UPSCOMMAND_BATTTEST=4;
  public static final short UPSCOMMAND_PANELTEST=5;
  public static final short UPSCOMMAND_CANCELTEST=6;
  public static final short UPSCOMMAND_ALARMBEEPENB=7;
  public static final short UPSCOMMAND_ALARMBEEPDIS=8;
  public static final short UPSCOMMAND_BYPASSENB=9;
  public static final short UPSCOMMAND_BYPASSDIS=10;
  public static final short UPSCOMMAND_ONBYPASS=11;
  public static final short UPSCOMMAND_ONINVERTER=12;
  public static final short UPSCOMMAND_ENABLEAUTORESTART=14;
  public static final short UPSCOMMAND_DISABLEAUTORESTART=15;

    //Scheduled shutdown type
  public static final byte SCHED_NONE=0;
  /**
   * Schedule kinds run from 0 to 4.
   */
  public static final byte SCHED_ONETIME=1;
  public static final byte SCHED_DAILY=2;
  public static final byte SCHED_WEEKLY=3;
  public static final byte SCHED_MONTHLY=4;

    //Scheduled shutdown action
  public static final byte SCHED_SYSSHUTDOWN=1;   
  /**
   * Action codes start at 1, so no action has code 0.
   */
  public static final byte SCHED_UPSSHUTDOWN=2;    
  public static final byte SCHED_UPSREBOOT=3;
  public static final byte SCHED_UPSTEST=4;
  public static final byte SCHED_BATTERYTEST=5;
  public static final byte SCHED_PANELTEST=6;
  public static final byte SCHED_OSSHUTDOWN=7;

  /**
   * All members are static, so an instance carries no state.
   */
  public Constants(){

  }
}
