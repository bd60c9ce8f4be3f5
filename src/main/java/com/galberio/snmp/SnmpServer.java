/*
 * Runs an SNMP agent thread that answers requests on a UDP port and keeps a small table of active
 * UPS alarms, which it reports as version-1 traps. run receives each request and checks the sender
 * with NetMan.grantAccessFor. FastSNMPDec then builds the reply from the VirtualUps and identity
 * data given to setUPS, and run sends it back on the same socket. The alarm methods add or remove
 * table entries, and each real change sends a trap to every manager given to addManager. Traps go
 * through a separate session on socket2, and the trap loop reads the list that addManager sets.
 */
package com.galberio.snmp;

import com.dalsemi.system.ArrayUtils;
import com.dalsemi.tininet.TINIDatagramSocket;
import com.dalsemi.tininet.TININet;
import com.galberio.NetMan;
import com.galberio.RielloServer;
import com.galberio.data.VirtualUps;
import com.galberio.setup.Configuration;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;

public class SnmpServer extends Thread implements RielloServer
{
   /**
    * Port bound by run; the constructor overwrites this default.
    */
   private int port = 161; // SNMP
   private VirtualUps rvu;
   /**
    * Trap destinations, replaced as a whole by addManager and null until then.
    */
   private Peer manList[];
   TINIDatagramSocket socket;
   long timestampBattery;
   int inputlinebads;

   /**
    * Copies the identity strings to fixed offsets inside shared FastSNMPDec.OIDDB entries, so that
    * replies built in run include them; each array must fit in the space after its offset.
    */
   public void setUPS(VirtualUps rvu,byte[] name, byte[] model, byte[] swversion)
   {
      this.rvu = rvu;

      // configura le informazioni sull' UPS
      ArrayUtils.arraycopy(name, 0,     FastSNMPDec.OIDDB[4], 16, name.length); // Ident Name
      ArrayUtils.arraycopy(model, 0,    FastSNMPDec.OIDDB[1], 16, model.length); // Ident Model
      ArrayUtils.arraycopy(swversion, 0,FastSNMPDec.OIDDB[2], 16, swversion.length); // Ident Soft.Version

       // The three Configuration.dataMisc entries are copied the same way, at offset 14.
       ArrayUtils.arraycopy(Configuration.dataMisc[2], 0,FastSNMPDec.OIDDB[111], 14, Configuration.dataMisc[2].length);
       ArrayUtils.arraycopy(Configuration.dataMisc[3], 0,FastSNMPDec.OIDDB[112], 14, Configuration.dataMisc[3].length);
       ArrayUtils.arraycopy(Configuration.dataMisc[4], 0,FastSNMPDec.OIDDB[113], 14, Configuration.dataMisc[4].length);


   }




   public void closeSocket()
   {
      socket.close();
   }

   public void run()
   {
      System.out.print("[  Starting SNMP agent on port " + port + "...   ]\r\n");
      int bufferLength = 1024;
      try
      {
         socket = new TINIDatagramSocket(port);
      }
      catch (SocketException ex1)
      {
         return; // the port cannot be opened: no agent
      }

      byte inBuffer[] = new byte[bufferLength];

      Peer manager = new Peer();
      // This local session shadows the manConnection field, so replies go out on the agent socket
      // while traps use socket2 through the field.
      Session manConnection = new Session(null, null, null, null);

      DatagramPacket inDatagram = new DatagramPacket(inBuffer, inBuffer.length);
      byte address[] = new byte[18];

      byte[] data = null;

       while (true)
      {
         try
         {

            // receive shrinks the packet length to the size of the last datagram, so it is reset
            // to the full buffer before every call.
            inDatagram.setLength(inBuffer.length);
            // The sender's IPv4 address goes to bytes 12..15, where the access check reads it.
            socket.receive(inDatagram, address, 12);
            if( NetMan.grantAccessFor(address) == false )
            {
                continue; // access denied...
            }
            // manager and manConnection are reused for every request and are pointed at the
            // current sender before the reply is built.
            manager.address = inDatagram.getAddress();
            manager.port = inDatagram.getPort();

            manConnection.socket = socket;
            manConnection.peer = manager;
            manConnection.buffer = inBuffer;
            // setPacket(DatagramPacket) adopts the decoder's packet and addresses it to the
            // sender, so the reply returns to the requesting host and port.
            manConnection.setPacket(FastSNMPDec.decodeFast(inDatagram, rvu, this));
            manConnection.send();

         }
         catch (Exception e2)
         {
            // Any other failure is printed and the loop keeps serving.
            if (socket.isClosed())
               return; // closeSocket ends the agent
            e2.printStackTrace();
         }

      }
   }

   /**
    * Returns ten bytes whose last byte is the type of alarm number i, counted from 1, so i = 1
    * reads alarms[0]; for i above numAlarms all ten bytes are zero.
    */
   public byte[] getupsAlarmDescr(int i)
   {
      System.out.println("richiesto allarme: " + i+" su "+numAlarms);
      if (numAlarms < i)
         return new byte[] {
             0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

      return new byte[] {
          0x2b, 0x06, 0x01, 0x02, 0x01, 0x21, 0x01, 0x06, 0x03, alarms[--i].type};
   }

   public byte getNumAlarms()
   {
      return numAlarms;
   }

   /**
    * Seconds left before the shutdown action, or -1 when none is pending; DeathThread counts it
    * down.
    */
   int shutdownafterdelay=-1;
   DeathThread dt;

   public Long getupsShutdownAfterDelay()
   {
      return new Long(shutdownafterdelay);
   }

   /**
    * Clamps values below -1 to -1 and starts a single DeathThread for the first pending value.
    * Later calls only reset the counter that this thread already decrements. The argument must be
    * a Long.
    */
   public void setupsShutdownAfterDelay( Object delay ) // seconds from now, or off if -1
   {
      shutdownafterdelay = (int) ((Long) delay).longValue();
      if( shutdownafterdelay < -1 )
         shutdownafterdelay = -1;
      if( shutdownafterdelay == -1 )
         return;
      if( dt != null )
         return;
      dt = new DeathThread();
      dt.start();
   }

   int startupafterdelay=-1;
   public Long getupsStartupAfterDelay()
   {
      return new Long(startupafterdelay);
   }

   /**
    * Same pattern as the shutdown setter, applied to the startup counter and the same shared
    * thread.
    */
   public void setupsStartupAfterDelay(Object delay ) // seconds from now, or off if -1
   {
      startupafterdelay = (int) ((Long) delay).longValue();
      if( startupafterdelay < -1 )
         startupafterdelay = -1;
      if( startupafterdelay == -1 )
         return;
      if( dt != null )
         return;
      dt = new DeathThread();
      dt.start();
   }

   int rebootwithduration=-1;
   public Long getupsRebootWithDuration()
   {
      return new Long(rebootwithduration);
   }

   /**
    * Same pattern again for the reboot counter, which the thread resets to -1 as soon as it
    * reaches 0.
    */
   public void setupsRebootWithDuration( Object duration ) // seconds, or off if -1
   {
      rebootwithduration = (int) ((Long) duration).longValue();
      if( rebootwithduration < -1 )
         rebootwithduration = -1;
      if( rebootwithduration == -1 )
         return;
      if( dt != null )
         return;
      dt = new DeathThread();
      dt.start();
   }

   /**
    * Only stored and returned; nothing else in this class reads it.
    */
   int autorestart=2;

   public Long getupsAutoRestart()
   {
      return new Long(autorestart);
   }

   /**
   * set the auto start
   * @param x Object (a Long)
   */
   public void setupsAutoRestart(Object x)
   {
      autorestart = (int) ((Long) x).longValue();
   }


   // Counts the pending delays down once per second; the actions themselves are ignored.
   class DeathThread extends Thread
   {
      /**
       * Loops until the sleep is interrupted or another exception occurs. Example: a shutdown
       * delay of 3 reads 2, 1 and 0 after successive seconds, prints at 0, and settles at -1 one
       * second later.
       */
      public void run()
      {
         for (;;) {
            try
            {
               if( rebootwithduration > -1 )
               {
                  System.out.println("Shutdown ignored!");
               }

               Thread.sleep(1000);
               shutdownafterdelay--;
               startupafterdelay--;
               rebootwithduration--;

               // Counters already at -1 drop to -2 on each tick and are pulled back here, so -1
               // remains the idle value.
               if( shutdownafterdelay < -1 )
                  shutdownafterdelay = -1;
               if( startupafterdelay < -1 )
                  startupafterdelay = -1;
               if( rebootwithduration < -1 )
                  rebootwithduration = -1;

               if( shutdownafterdelay == 0 )
               {
                  System.out.println("Shutdown ignored!");
               }
               if( startupafterdelay == 0 )
               {
                  System.out.println("Startup ignored!");
               }
               if( rebootwithduration == 0 )
               {
                  System.out.println("Reboot ignored!");
                  rebootwithduration = -1;
               }

            }catch(Exception e)
            {
               break;
            }
         }
      }
   }

   int configLowBattTime = 3;

   byte[] ipAddress;

   /**
    * Fetches the local IPv4 address once and caches it, then sends one trap per manager. With no
    * manager list set, manList.length throws, and the calling alarm method's catch prints the
    * exception.
    */
   public void sendV1Trap(int alarmType, int generic, int specific, int timeStamp) throws Exception
   {
      if (ipAddress == null)
      {
         ipAddress = new byte[4];
         TININet.getIPAddress(ipAddress);
      }
      // make trap and send it to manList
      for (int i = 0; i < manList.length; i++)
      {
         System.out.println("Spedisco la trap al manager " + manList[i].address);
         sendV1Trap(manList[i], ipAddress, generic, specific, alarmType, timeStamp);
      }
   }

   /**
    * Buffer and packet owned by the trap session that the constructor builds on socket2.
    */
   byte outBuffer[] = new byte[256];
   TINIDatagramSocket socket2;
   DatagramPacket datagram = new DatagramPacket(outBuffer, outBuffer.length);
   Session manConnection;


   private void sendV1Trap(Peer man, byte[] ipAddress, int generic, int specific, int alarmType, int timeStamp)
   {
      try
      {
         manConnection.peer = man;
         if (alarmType < 500)
         {
            manConnection.send(FastSNMPEnc.encodeFast(generic, specific, alarmType, ipAddress, timeStamp));
         }
         else
         {
            manConnection.send(FastSNMPEnc.encodeFastIRMS(generic, specific, alarmType - 500, ipAddress, timeStamp));
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   // add a list of managers
   public void addManager(byte manStr[][], int port)
   {
      // Every name is resolved before manList is replaced, so one name that fails to resolve
      // leaves the previous list unchanged.
      Peer[] managers = new Peer[manStr.length];
      try
      {
         for(int i=0;i<manStr.length;i++)
         {
            managers[i] = new Peer(InetAddress.getByName(new String(manStr[i])), port);

         }
         addManager(managers);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
   private void addManager(Peer man[])
   {
      manList = man;
   }

   public SnmpServer()
   {
      this(161);
   }

   public SnmpServer(int port)
   {
      // Every slot starts with type -1, marking it unused.
      for (int i = 0; i < alarms.length; i++)
         alarms[i] = new Alarm((byte) -1);
      numAlarms = 0;
      try
      {
         // Unbound socket used only for traps; if it cannot be created, manConnection stays null
         // and each trap attempt fails inside the catch of the private sendV1Trap.
         socket2 = new TINIDatagramSocket();
         manConnection = new Session(socket2, null, outBuffer, datagram);

      }
      catch (SocketException ex)
      {
      }
      this.port = port;

   }

   // gestisce gli allarmi
   // allarmi supportati
   private static final int BATTERYBADALARM = 1;
   private static final int ONBATTERYALARM = 2;
   private static final int LOWBATTERYALARM = 3;
   private static final int DEPLETEDBATTERYALARM = 4;
   private static final int OVERTEMPERATURE = 5;
   private static final int INPUTBADALARM = 6;
   private static final int OUTPUTBADALARM = 7;
   private static final int OVERLOAD = 8;
   private static final int ONBYPASS = 9;
   private static final int BYPASSBADALARM = 10;
   private static final int UPSOFF = 15; // powerOff
   private static final int GENERALFAULT = 18;
   private static final int DIAGNOSTICFAILED = 19;
   private static final int COMMUNICATIONLOST = 20;

   private void addAlarm(byte type)
   {
      // controlla se c'è già!
      boolean found = false;
      // A type already present in the active slots is ignored, so repeated reports send no further
      // traps.
      if( numAlarms != 0 )
      {
         for (int i = 0; i < numAlarms; i++)
         {
            if (alarms[i].type == type)
               found = true;
         }
         if (found)
            return;
      }

      // When all ten slots are in use, the count drops to 9 so that the new alarm overwrites the
      // last slot and the count returns to 10.
      if ( numAlarms == alarms.length)
         numAlarms = (byte) (alarms.length - 1);

      alarms[numAlarms].setAlarm(type);
      numAlarms++;
      // onBattery sends its own trap with specific code 1, so only the other types send the
      // specific-3 trap here.
      if (type != ONBATTERYALARM)
         try
         {
            // The int cast keeps only the low 32 bits of the millisecond clock.
            sendV1Trap(type, 6, 3, (int) System.currentTimeMillis()); // enterpriseSpecific
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
   }

   /**
    * Removes only the first entry of that type, shifts the later entries down one slot, clears the
    * freed last slot to -1, and then sends a specific-4 trap. Example: types [1, 5, 8] with 5
    * removed become [1, 8, -1] with a count of 2. An absent type sends nothing.
    */
   private void removeAlarm(int type)
   {
      boolean found = false;
      for (int i = 0; i < numAlarms; i++)
      {
         if (alarms[i].type == type)
            found = true;
         if (found) // shift the elements down
         {
            for (int j = i; j < numAlarms; j++)
            {
               if( j == numAlarms - 1 )
                  alarms[j].setAlarm((byte) -1);
               else
                  alarms[j].setAlarm(alarms[j + 1].type);
            }
            numAlarms--;

            try
            {
               sendV1Trap(type, 6, 4, (int) System.currentTimeMillis()); // enterpriseSpecific
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
            return;
         }
      }
   }

   /**
    * Only the first numAlarms slots are active; the rest hold type -1.
    */
   Alarm[] alarms = new Alarm[10];
   byte numAlarms; // number of active Alarms


   /**
    * One table entry: an alarm type plus the clock time of its last setAlarm call; type -1 marks a
    * free slot.
    */
   private class Alarm
   {
      byte type;
      long time;

      Alarm(byte type)
      {
         setAlarm(type);
      }

      public void setAlarm(byte type)
      {
         this.type = type;
         time = System.currentTimeMillis();
      }

      /**
       * Compares types only; because it takes an Alarm, it overloads rather than overrides
       * Object.equals.
       */
      public boolean equals(Alarm a)
      {
         return (type == a.type);
      }
   }

   public void onBattery()
   {
      // The trap carries this stored time as its timestamp; addAlarm then records the entry
      // without sending a second trap.
      timestampBattery = System.currentTimeMillis();
      try
      {
         sendV1Trap(ONBATTERYALARM, 6, 1, (int) timestampBattery); // enterpriseSpecific
         addAlarm((byte) ONBATTERYALARM);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public void onLine()
   {
      try
      {
         // The specific-4 clear trap is sent only if an on-battery entry exists.
         removeAlarm(ONBATTERYALARM);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

   }

   /**
    * true adds the alarm and false removes it; each is a no-op when the table already agrees.
    */
   private void manageAlarm(boolean b, int alarmType)
   {
      try
      {
         if (b)
         {
            addAlarm((byte) alarmType);
         }
         else
         {
            removeAlarm(alarmType);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public void upsOn(boolean b)
   {
      // Inverted: the UPS being on clears the same power-off alarm that powerOFF(true) raises.
      manageAlarm(!b, UPSOFF);
   }

   public void batteryBad(boolean b)
   {
      manageAlarm(b, BATTERYBADALARM);
   }

   public void lowBattery(boolean b)
   {
      manageAlarm(b, LOWBATTERYALARM);
   }

   public void depletedBattery(boolean b)
   {
      manageAlarm(b, DEPLETEDBATTERYALARM);
   }

   public void overtemperature(boolean b)
   {
      manageAlarm(b, OVERTEMPERATURE);
   }

   public void inputBad(boolean b)
   {
      manageAlarm(b, INPUTBADALARM);
   }

   public void outputBad(boolean b)
   {
      manageAlarm(b, OUTPUTBADALARM);
   }

   public void overLoad(boolean b)
   {
      manageAlarm(b, OVERLOAD);
   }

   public void onBypass(boolean b)
   {
      manageAlarm(b, ONBYPASS);
   }

   public void bypassBad(boolean b)
   {
      manageAlarm(b, BYPASSBADALARM);
   }

   public void powerOFF(boolean b)
   {
      manageAlarm(b, UPSOFF);
   }

   public void upsFail(boolean b)
   {
      manageAlarm(b, DIAGNOSTICFAILED);
   }

   public void upsLock(boolean b)
   {
      manageAlarm(b, GENERALFAULT);
   }

   public void commLost(boolean b)
   {
      manageAlarm(b, COMMUNICATIONLOST);
   }

   /**
    * Shares the diagnostic-failed entry with upsFail, so either method can clear an alarm the
    * other raised.
    */
   public void alarm(boolean b)
   {
      upsFail(b);
   } // same as above

   public void internalAlarm(boolean b)
   {
      upsLock(b);
   } // same as above

   public void irmsBlackout(boolean b, int line)
   {
      // Specific code 4 marks a blackout starting and 5 marks it ending; the line is sent as type
      // 500 + line so that the IRMS encoder is chosen and no table entry is kept.
      int act = 5;
      if (b)
         act = 4;
      try
      {
         sendV1Trap(500 + line, 6, act, (int) System.currentTimeMillis());
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public void irmsOverload(boolean b, int line)
   {
      // Same scheme, with specific 2 when an overload starts and 3 when it ends.
      int act = 3;
      if (b)
         act = 2;
      try
      {
         sendV1Trap(500 + line, 6, act, (int) System.currentTimeMillis());
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public void solWait(boolean b, VirtualUps vu)
   {
   }

   public void solFault(boolean b, VirtualUps vu)
   {
   }

   public void solPermanentFault(boolean b, VirtualUps vu)
   {
   }
}
