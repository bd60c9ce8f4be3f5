/*
 * Exchanges framed messages with a device over a serial port and keeps the results in a shared
 * VirtualUps. Every request built here starts with 0x02, 0x20, 0x21, then a command letter, a
 * subcommand letter, a count byte, the data, a four-byte check field and a closing 0x03. integrity
 * stamps the check field, and its mode comes from the error control byte of the identification
 * reply. accept gathers reply bytes across calls until ETX and screens the frame. It then passes
 * the frame, with the request it answers, to decode, which fills vu and reports changes through
 * commStatus. The identification reply should be decoded before nominal and status replies,
 * because it sets the check mode and the I/O layout that they depend on.
 */
package com.galberio.nsio;

import com.dalsemi.system.ArrayUtils;
import com.galberio.NetMan;
import com.galberio.data.VirtualUps;
import com.galberio.sunvision.SunVision;

import java.io.InputStream;
import java.io.PrintStream;

import javax.swing.JOptionPane;

/**
 * Receive state lives in instance fields. The request frames GI, GN and RS are static, so all
 * instances share them.
 */
public class GPSER extends Protocol
{
    /**
     * Target of every decoded value. Its ERRORCONTRL and IOCONFIGURATION, once set from the GI
     * reply, in turn steer integrity and the status layout.
     */
    protected VirtualUps vu;

    //	temporary buffer used by reception protocol
    private String temp;
    //	used by decode to detect the first and last entries used in the events queue
    public int recfirst, reclast;
    /**
     * These are fields rather than locals, so a frame that arrives over several accept calls keeps
     * growing where the last call stopped. rxPointer is the next free index.
     */
    byte[] rxBuffer = new byte[128];
    byte rxByte;
    int rxPointer;

    /**
     * speed is multiplied by 100 to give the rate passed to Serial, so 96 opens the port at 9600.
     * If opening fails, the user sees an error dialog and the process exits, so setParams only
     * runs on an opened port.
     */
    public GPSER(String port, PrintStream log, VirtualUps vu, int speed)
    {
        super();
        this.vu = vu;

        try
        {
            this.serial = new Serial(port, speed * 100 , 8,1,0, true, this, log);
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Can't open serial port " + port, SunVision.appName, JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        this.serial.setParams( 20, 5, System.out, true);
    }

    /**  
    *	If there is something new in the serial port it is received and if 
    * it is considered as an answer permit the decoding. 
    * 
    * @param data		the request made previously
    * @param buffer		the stream the answer is read from
    *	@return				0 if new, valid data was received, 1 if no data was
    *									available, 2 if the received data was not valid
    */
    @Override
    public int accept(byte[] data, InputStream buffer)
    {
        // Returns 1 at once on an empty stream, and also mid-frame when input runs out. The
        // partial frame stays in rxBuffer and the next call resumes it.
        try
        {
            // se non esistono nuovi dati non va avanti
            if(buffer.available() == 0) 
            {
                // il comando e' uscito male!
                return 1;
            }
            do
            {
                // se non esistono nuovi dati non va avanti
                if(buffer.available() <= 0) 
                {
                    // il comando e' uscito male!
                    return 1;
                }

				rxByte = (byte)buffer.read();

				// An STX byte restarts the frame at index 0 wherever it appears, dropping anything
				// collected before it.
				if (rxByte == STX) 
				{
					rxBuffer[0] = rxByte;
					rxPointer = 1;
				}
				else 
				{
					// When 128 bytes fill without an ETX, writing resumes at index 10. This keeps
					// the header at indexes 0 to 6 and the first three data bytes, and overwrites
					// the rest.
					if (rxPointer >= rxBuffer.length) rxPointer = 10;
					rxBuffer[rxPointer] = rxByte;
					rxPointer++;
				}
            } 
            while(rxByte != ETX);
            // Any complete frame counts as renewed contact, even one that then fails the screen.
            commStatus.commResumed();
            if (checkIntegrity(rxBuffer))
            {
                // data is the request this reply answers; decode needs it to know which memory
                // address a GM reply carries.
                decode(data, rxBuffer);
                return 0;
            }
            else
            {
                // il comando e' uscito male!
                return 2;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // An exception while reading is reported the same way as an invalid frame.
        return 2;
    }

    /**
     * Screens the frame in rxBuffer before decode runs. The frame is rejected on a bad command
     * letter, on the wrong reply during initialisation, or on a NAK with a high code.
     */
    private boolean checkIntegrity(byte[] b){

        // Java bytes are signed, so the < 0x00 test also rejects command bytes with the high bit
        // set. Only values 0x00 to 0x5A pass.
        if ((b[3] > 0x5a) || (b[3] < 0x00))
            return false;

        // While serial reports init progress 0, only a GI reply passes, and only if
        // Integrity.checkcheckSum holds over the first rxPointer bytes.
        switch (serial.getInitProgress()) {
            case 0:
                if ((b[3] == 0x47) && (b[4] == 0x49))
                    return Integrity.checkcheckSum(rxBuffer, rxPointer);
                else
                    return false;
        }

        // Outside initialisation, a NAK passes only with a code up to '2' (0x32), which decode
        // reports as an unsupported command. Every other frame passes with no checksum call.
        if ((b[3] == NAK) && (b[4] > 0x32))
                return false;

        return true;
    }

    /** 
    * Fills in the error control bytes of an outgoing frame
    * 
    *	@param b		the frame to complete
    */
    private synchronized void integrity(byte[] b)
    {
        // The check field is the four bytes just before the final 0x03, at indexes length-5 to
        // length-2. With ERRORCONTRL '1' each byte becomes 0xFF; otherwise Integrity.checkSum
        // fills them. Each builder calls this only after writing all its other bytes.
        if(vu.ERRORCONTRL=='1')
        {
            b[b.length-5]=(byte)-1;
            b[b.length-4]=(byte)-1;
            b[b.length-3]=(byte)-1;
            b[b.length-2]=(byte)-1;
        }
        else
            Integrity.checkSum(b);
    }

    private boolean checkIntegrity(byte[] b, int size)
    {
        // Chooses Integrity.checkcrc_ccitt when ERRORCONTRL is '1' and Integrity.checkcheckSum
        // otherwise, passing size on.
        if(vu.ERRORCONTRL=='1')
            return Integrity.checkcrc_ccitt(b, size);
        else
            return Integrity.checkcheckSum(b, size);
    }

    /** 
    * Try to decode the different kinds of answer
    * 
    *	@param req		the request made by softw. should be the same copied into id
    *	@param resp		the protocol response
    */
    private void decode(byte[] req,byte[] resp)
    {
        // Hold the four configuration bytes of the 0x1c memory reply.
        byte config1;
        byte config2;
        byte config3;
        byte config4;

        // resp[3] is the command letter and resp[4] the subcommand, and data starts at index 7. A
        // NAK with a code below '3' is only logged as unsupported and ends decoding. Other NAKs
        // are logged together with the raw frame, and then go on to the switch below.
        if ( resp[3] == NAK )	//NAK
        {
            if((char)resp[4]<'3' )
            {
                NetMan.debugPrint("Command not supported!");
                return;
            }

            NetMan.debugPrint("NAK!:" + (char)resp[4] + "\n");
            NetMan.debugPrint(new String(resp));
        }

        switch (resp[3])
        {
            // A 'C' reply only acknowledges a command; nothing in vu changes.
            case 'C':
                NetMan.eventlog.log("Accepted command");
                return;
            case 'R':
                switch (resp[4])
                {
                    // Bytes 7 to 11 are five status words, and only their low four bits are
                    // tested. The raw words are also kept in STATUSCODE, and the main flags are
                    // mirrored to commStatus.
                    case 'S':
                        // status word 1
                        byte b=resp[7];
                        vu.STATUSCODE[0]=resp[7];
                        vu.STATUSCODE[1]=resp[8];
                        vu.STATUSCODE[2]=resp[9];
                        vu.STATUSCODE[3]=resp[10];
                        vu.STATUSCODE[4]=resp[11];
                        vu.OUTPUTPOWERED=(b&8)==8;

                        if (!vu.OUTPUTPOWERED)
                            commStatus.powerOFF();
                        else
                            commStatus.powerON();

                        vu.UPSLOCK=(b&4)==4;
                        if(vu.UPSLOCK)
                            commStatus.upsLock();
                        else
                            commStatus.upsSBlock();

                        // Bit 1 sets two fields at once: LINEPRESENT is its inverse and
                        // BATTERYWORK its value, so the two never disagree.
                        vu.LINEPRESENT=(b&2)!=2;
                        vu.BATTERYWORK=(b&2)==2;
                        if((b&2)==2){
                            commStatus.onBattery();
                        }
                        else{
                            commStatus.onLine();
                        }
                        vu.BATTERYLOW=(b&1)==1;

                        if(vu.BATTERYLOW)
                            commStatus.batteryLow();
                        else
                            commStatus.batteryNotLow();

                        // status word 2
                        b=resp[8];
                        // Bypass needs bit 3 set and bit 2 clear. For a word of 0x39, 0x39&12 is
                        // 8, so ONBYPASS is true, OLLI is "OL", and of the last two bits only
                        // BUCKACT is set.
                        vu.ONBYPASS=(b&12)==8;
                        if ((b&12)==8)
                            commStatus.bypass();
                        else
                            commStatus.inverter();

                        vu.OLLI=(b&4)==4 ? "LI" : "OL";
                        vu.BOOSTACT=(b&2)==2;
                        vu.BUCKACT=(b&1)==1;

                        // status word 3
                        b=resp[9];
                        vu.BYPASSBAD=(b&8)==8;

                        if (vu.BYPASSBAD)
                            commStatus.bypassBad();
                        else
                            commStatus.bypassGood();
                         
                        vu.BATTERYCHARGING=(b&4)==4;
                        vu.BATTERYCHARGED=(b&2)==2;
                        vu.REPLACEBATTERY=(b&1)==1;

                        if(vu.REPLACEBATTERY)
                            commStatus.batteryDepleted();
                        else
                            commStatus.batteryNormal();

                        // status word 4
                        b=resp[10];
                        vu.SHUTDOWNACTIVE=(b&8)==8;
                        vu.SHUTDOWNIMMIN=(b&4)==4;
                        vu.TESTINPROGRESS=(b&2)==2;
                        vu.BEEPERON=(b&1)==1;

                        // status word 5
                        b=resp[11];
                        // Bit 0 of this fifth word is not read.
                        vu.UPSFAILURE=(b&8)==8;
                        if (vu.UPSFAILURE)
                            commStatus.upsFail();
                        else
                            commStatus.upsSuccess();
                        vu.ALARMOVERLOAD=(b&4)==4;
                        if ((b&4)==4)
                            commStatus.upsOverload();
                        else{
                            commStatus.upsNorload();
                        }
                       
                        vu.ALARMTEMPERATUR=(b&2)==2;
                        if (vu.ALARMTEMPERATUR)
                            commStatus.overtemperature();
                        else
                            commStatus.normaltemperature();

                        // decode input frequency
                        vu.INPUTFREQUENCY=(decodeBinary(resp,12,3));

                        // decode input voltage
                        vu.INPUTVOLTAGE=(decodeBinary(resp,15,3));

                        // decode output frequency
                        vu.OUTPUTFREQUENCY=(decodeBinary(resp,18,3));

                        // decode output voltage
                        vu.OUTPUTVOLTAGE=decodeBinary(resp,21,3);

                        // decode output load
                        vu.OUTPUTLOAD=decodeBinary(resp,24,2);

                        // bypass freq
                        vu.BYPASSFREQUENCY=decodeBinary(resp,26,3);

                        // bypass voltage
                        vu.BYPASSVOLTAGE=decodeBinary(resp,29,3);

                        // decode battery voltage
                        vu.BATTERYVOLTAGE=decodeBinary(resp,32,4);
                        // decode estimated battery charge
                        vu.BATTERYESTCHARG=decodeBinary(resp,36,2);

                        // Measurement fields sit back to back, each starting where the previous
                        // ends, e.g. 36+2=38. Changing one width therefore shifts every later
                        // offset.
                        vu.BATTERYESTTIME=decodeBinary(resp,38,3);

                        // decode System temperature
                        vu.SYSTEMTEMP=(decodeBinary(resp,41,2));

                        // Fields from index 43 are read only for configurations other than '1',
                        // and those from 49 only for '4'. IOCONFIGURATION is taken from byte 51 of
                        // the GI reply.
                        if(vu.IOCONFIGURATION != '1')
                        {
                            // Secondo input
                            vu.INPUTVOLTAGE2=(decodeBinary(resp,43,3));

                            vu.INPUTVOLTAGE3=(decodeBinary(resp,46,3));

                            if(vu.IOCONFIGURATION=='4')
                            {
                                // Secondo output
                                vu.OUTPUTVOLTAGE2=(decodeBinary(resp,49,3));

                                vu.OUTPUTLOAD2=(decodeBinary(resp,52,2));

                                vu.BYPASSVOLTAGE2=(decodeBinary(resp,54,3));

                                // Terzo output
                                vu.OUTPUTVOLTAGE3=(decodeBinary(resp,57,3));

                                vu.OUTPUTLOAD3=(decodeBinary(resp,60,2));

                                vu.BYPASSVOLTAGE3=(decodeBinary(resp,62,3));
                            }
                        }
                        break;
                }
                break;

            case 'G':
                switch(resp[4])
                {
                    case 'N':
                        // The five-digit VA and W ratings sit at 7 and 12, and three-digit fields
                        // follow back to back from 17.
                        vu.NOMINALPOWERVA=decodeBinary(resp, 7, 5);
                        vu.NOMINALPOWERW=decodeBinary(resp, 12, 5);
                        vu.NOMINALBATTVOLT=decodeBinary(resp, 17, 3);
                        // The battery count is derived only while none is known. A nominal 240
                        // gives 240/12 = 20, and integer division drops remainders, so 30 gives 2.
                        // A count already set from the GI reply is kept.
                        if(vu.BATTERYNUMBER == 0)
                            vu.BATTERYNUMBER = vu.NOMINALBATTVOLT / 12;
                        vu.NOMINALBATTCAP=decodeBinary(resp, 20, 3);
                        vu.NOMINALOUTVOLT=decodeBinary(resp, 23, 3);
                        vu.NOMINALOUTFREQ=decodeBinary(resp, 26, 3);
                        break;

                    case 'I':
                        // Raw bytes are copied: 16 from index 7, 16 from 23 and 12 from 39. The
                        // single-character settings follow from index 51.
                        ArrayUtils.arraycopy(resp, 7, vu.TESTNUMBER, 0, 16);
                        ArrayUtils.arraycopy(resp, 23, vu.UPSMODEL, 0, 16);
                        ArrayUtils.arraycopy(resp, 39, vu.UPSSWVERSION, 0, 12);
                        vu.IOCONFIGURATION=(char)resp[51];
                        vu.UPSTYPE=(char)resp[52];
                        vu.BOOSTCONF=(char)resp[53];
                        vu.BUCKCONF=(char)resp[54];
                        vu.ERRORCONTRL=(char)resp[55];
                        // the error control mode may have changed: refresh the stored requests
                        integrity(GN);
                        // GN and RS are static, so this restamping affects the frames of every
                        // GPSER instance.
                        integrity(RS);

                        vu.POWERSS=(char)resp[56];
                        vu.BATTERYBENCHES=(char)resp[57];
                        // The battery count arrives as an ASCII digit, so subtracting 48 turns '8'
                        // into 8.
                        vu.BATTERYNUMBER=resp[58]-48;
                        break;

                    case 'M': // memory
                        // The reply carries no address, so it is taken from the request. Bytes 8
                        // to 10 of a getMemory frame hold the '0' and the two address digits
                        // written by addressMap, and the case labels are the addr values given to
                        // getMemory. A reply paired with the wrong request is stored under the
                        // wrong field.
                        switch (decodeBinary(req,8,3))
                        {
                            case 0x1c: {	// configuration
                                // The four configuration bytes arrive in the order 2, 1, 4, 3, two
                                // digits each.
                                config2=(byte)decodeBinary(resp,7,2);
                                config1=(byte)decodeBinary(resp,9,2);
                                config4=(byte)decodeBinary(resp,11,2);
                                config3=(byte)decodeBinary(resp,13,2);
                                vu.CONFIG1=config1;
                                vu.CONFIG2=config2;
                                vu.CONFIG3=config3;
                                vu.CONFIG4=config4;

                                // For config2 = 0xC5, (0xC5&192)>>6 gives 3. 0xC5&6 is 4, so
                                // CONFIGBUZZERRID is false, since it needs exactly bit 1 of those
                                // two bits. Bit 0 makes CONFIGBATTESTAU true.
                                vu.CONFIGSENSINT=(config2&192)>>6;
                                vu.CONFIGBUZZERRID=(config2&6)==2;
                                vu.CONFIGBATTESTAU=(config2&1)==1;

                                vu.CONFIGPWRSHRBW=(config1&1)==1;
                                vu.CONFIGPWRSHRBL=(config1&2)==2;
                                vu.CONFIGAUTOREST=(config1&64)==64;
                                vu.CONFIGAUTOPWROF=(config1&128)==128;

                                // Bit 3 of config4 takes priority: 0x28 gives 2, 0x20 gives 1 from
                                // bit 5, and 0x00 gives 0.
                                if((config4&8)==8)
                                    vu.CONFIGBYPASS=2;
                                else
                                    vu.CONFIGBYPASS=(config4&32)>>5;
                                break;
                            }
                            // One four-digit word holds two values, its low byte and its high
                            // byte, so 0x1234 yields 0x34 and 0x12. The same split is used at
                            // 0x23, 0x2f and 0x30.
                            case 0x1e:	vu.TEMPOBL=decodeBinary(resp,7,4)&0xff;
                                vu.MEMDIN=(byte)(decodeBinary(resp,7,4)>>8);
                                break;

                            case 0x23:	vu.OFFSETBILFINE=decodeBinary(resp,7,4)&0xff;
                                vu.COEFFLUMINOSITA=(byte)(decodeBinary(resp,7,4)>>8);
                                break;

                            case 0x27:
                                // The value is stored in hundredths, so 1380 becomes 13.8.
                                vu.VBATAUTOON=decodeBinary(resp,7,4)/100f;
                                break;
                            case 0x29:
                                vu.TEMPOAUTONRID=decodeBinary(resp,7,4);
                                break;
                            case 0x2a:
                                vu.SOGLIAMINBYPASS=decodeBinary(resp,7,4);
                                break;
                            case 0x2b:
                                vu.SOGLIAMAXBYPASS=decodeBinary(resp,7,4);
                                break;
                            case 0x2c:	// RITSTDBYOFF
                                vu.RITSTDBYOFF=decodeBinary(resp,7,4);
                                break;
                            case 0x2d:
                                vu.SOGLIAMINECO=decodeBinary(resp,7,4);
                                break;
                            case 0x2e:
                                vu.SOGLIAMAXECO=decodeBinary(resp,7,4);
                                break;

                            // two values packed in a single word
                            case 0x2f:
                                vu.TOLLFREQAGGANCIO=decodeBinary(resp,7,4)&0xff;
                                vu.TOLLFREQBYPASSOK=(byte)(decodeBinary(resp,7,4)>>8);
                                break;
                            case 0x30:
                                vu.ATTRIACCRITORNORETE=decodeBinary(resp,7,4)&0xff;
                                vu.SOGLIACARICO=(byte)(decodeBinary(resp,7,4)>>8);
                                break;

                            case 0x31: 	// intervallo auto-test batteria
                                vu.INTERVTESTBATTERIA=decodeBinary(resp,7,4);
                                break;

                            case 0x32:
                            {
                                vu.RINCONF=(byte)decodeBinary(resp,7,2);
                                vu.ROUTCONF=(byte)decodeBinary(resp,9,2);
                                break;
                            }


                            //TELEFONATE
                            case 0x50:
                                // Phone and modem strings span several reads. The first address of
                                // a chain restarts temp, the following ones append, and the last
                                // stores the result in vu. Reads must come in ascending order,
                                // with no other string chain read between them. Addresses step by
                                // 2 after each two-unit piece and by 1 after the one-unit closing
                                // piece, so 0x58 is followed by 0x59, which starts the next chain.
                                temp=decodeASCII(resp,2);
                                break;
                            case 0x52:
                                temp+=decodeASCII(resp,2);
                                break;
                            case 0x54:
                                temp+=decodeASCII(resp,2);
                                break;
                            case 0x56:
                                temp+=decodeASCII(resp,2);
                                break;
                            case 0x58:
                                temp+=decodeASCII(resp,1);
                                vu.TELEFON1=temp;
                                break;
                            case 0x59:
                                temp=decodeASCII(resp,2);
                                break;
                            case 0x5B:
                                temp+=decodeASCII(resp,2);
                                break;
                            case 0x5D:
                                temp+=decodeASCII(resp,2);
                                break;
                            case 0x5F:
                                temp+=decodeASCII(resp,2);
                                break;
                            case 0x61:
                                temp+=decodeASCII(resp,1);
                                vu.TELEFON2=temp;
                                break;
                            case 0x62:
                                temp=decodeASCII(resp,2);
                                break;
                            case 0x64:
                                temp+=decodeASCII(resp,2);
                                break;
                            case 0x66:
                                temp+=decodeASCII(resp,2);
                                break;
                            case 0x68:
                                temp+=decodeASCII(resp,2);
                                break;
                            case 0x6A:
                                temp+=decodeASCII(resp,1);
                                vu.TELEFON3=temp;
                                break;
                            case 0x6B:
                                temp=decodeASCII(resp,2);
                                break;
                            case 0x6D:
                                temp+=decodeASCII(resp,2);
                                break;
                            case 0x6F:
                                temp+=decodeASCII(resp,2);
                                break;
                            case 0x71:
                                temp+=decodeASCII(resp,1);
                                vu.TELINITMODEM=temp;
                                break;
                            case 0x72:
                                temp=decodeASCII(resp,2);
                                break;
                            case 0x74:
                                temp+=decodeASCII(resp,1);
                                vu.TELCALLMODEM=temp;
                                break;
                            case 0x75:
                                vu.TELNUMTENTRICH=decodeBinary(resp,7,2);
                                vu.TELTEMPATTRICH=decodeBinary(resp,9,2);
                                break;
                            case 0x76:
                                vu.TELEVENTTEL1=decodeBinary(resp,7,2);
                                vu.TELEVENTTEL2=decodeBinary(resp,9,2);
                                vu.TELEVENTTEL3=decodeBinary(resp,11,2);
                                vu.TELEVENTLOGIC=decodeBinary(resp, 13, 2);
                                break;
                            case 0x78:
								vu.TELOLDMODEM2=(byte)decodeBinary(resp, 7, 2);
								vu.TELOLDMODEM=(byte)decodeBinary(resp, 9, 2);
								break;
                            case 0x79:	// configurazione PIN
                                vu.TELPIN=decodeBinary(resp, 7, 4);
                                break;

                            case 0x3b:	// last rec.
                                // The event record range goes to the public recfirst and reclast
                                // fields rather than to vu.
                                recfirst=decodeBinary(resp,7,4);
                                reclast=decodeBinary(resp,11,4);
                                break;

                            case 0x40:
                                // Event counters come in pairs of four-digit values, at 7 and 11.
                                vu.HYSTNUMBAT=decodeBinary(resp,7,4);
                                vu.HYSTNUMBYP=decodeBinary(resp,11,4);
                                break;
                            case 0x42:
                                vu.HYSTNUMSHC=decodeBinary(resp,7,4);
                                vu.HYSTNUMOVRL=decodeBinary(resp,11,4);
                                break;
                            case 0x44:
                                vu.HYSTNUMOTH=decodeBinary(resp,7,4);
                                vu.HYSTNUMOVRT=decodeBinary(resp,11,4);
                                break;
                            case 0x48:
                                vu.HYSTORFUNZ=decodeTripleBinary(resp,7);
                                break;
                            case 0x4A:
                                vu.HYSTORBAT=decodeTripleBinary(resp,7);
                                break;
                            case 0x4C:
                                vu.HYSTOROL=decodeTripleBinary(resp,7);
                                break;

                        }
                        break;
                }
        }
    }

    /**
     * This request is complete as written, check field included. getIdentification returns it
     * without calling integrity, so it is the same in either error control mode.
     */
    static byte[] GI={
            0x02,0x20,0x21,0x47,0x49,   0x30,0x30,0x30,0x31,0x33,0x31,  0x03};

    /**
     * GN and RS leave their check fields zero for integrity to fill. RS is filled on every
     * requestStatus call, but GN only when a GI reply is decoded, so getNominal should follow a
     * decoded identification.
     */
    static byte[] GN={
            0x02,0x20,0x21,'G','N',   '0','0',0,0,0,0,   0x03};
    static byte[] RS={
            0x02,0x20,0x21,'R','S',   '0','0',0,0,0,0,   0x03};

    /**
     * Returns the shared static array itself, so changing it changes it for all later requests.
     */
    public byte[] getIdentification() {return GI;}

    public byte[] getNominal()
    {
        return GN;
    }

    /**
     * The frame is 12 bytes plus the four-byte address block: header at 0 to 6, block at 7, then
     * the check field and 0x03. For getMemory(0x1c, 4) the block is '4','0','1','<' (48+12 is
     * 0x3C) and b[6] is '4'.
     */
    public byte[] getMemory(int addr, int num)
    {
        byte[] data = addressMap(addr, num);
        byte[] b=new byte[data.length+12];
        ArrayUtils.arraycopy(data, 0, b, 7, data.length);
        b[0]=(byte)0x02;
        b[1]=(byte)0x20;
        b[2]=(byte)0x21;
        b[3]=(byte)0x47;
        b[4]=(byte)0x4d;
        b[5]=(byte)0x30;
        b[6]=(byte)(48+(byte)data.length);
        b[b.length-1]=(byte)0x03;
        integrity(b);
        return b;
    }

    public byte[] writeNum(int addr, int word)
    {
        byte[] b = new byte[4];
        // Each nibble becomes 48 plus its value, so digits above 9 map to the characters after
        // '9': 0x12AB gives '1','2',':',';'. The top digit is not masked, so the word is expected
        // to fit in 16 bits.
        b[0]=(byte)(48+word/4096);
        b[1]=(byte)(48+((word&0xf00)/256));
        b[2]=(byte)(48+((word&0xf0)/16));
        b[3]=(byte)(48+(word&0xf));
        return setMemory(addr, 1, b);
    }

    public byte[][] writeString(int addr, String value)
    {
        byte[] val = value.getBytes();
        byte[][] commands;
        // Over 10 bytes, the first ten go to addr as 5 units. The rest go to addr+5 as half the
        // total minus 5, so a 16-byte value gives setMemory(addr+5, 3, ...) carrying its last 6
        // bytes.
        if(val.length > 10)
        {
            byte[] val1 = value.substring(0, 10).getBytes();
            byte[] val2 = value.substring(10).getBytes();
            commands = new byte[2][];
            // a long value is split into two commands
            commands[0] = setMemory(addr, 5, val1);
            commands[1] = setMemory(addr + 5, (val.length >>> 1) - 5, val2);
        }
        else
        {
            commands = new byte[1][];
            // A value of up to 10 bytes goes in one command with length/2 units, so 6 bytes give 3.
            commands[0] = setMemory(addr, val.length >>> 1, val);
        }
        return commands;
    }

    /**
     * The count byte covers both the address block and the value, so writeNum's four digits give
     * 48+4+4, which is '8'. The frame length is 12 plus both.
     */
    private byte[] setMemory(int addr, int num, byte[] value)
    {
        byte[] data = addressMap(addr, num);
        byte[] b=new byte[data.length+value.length+12];
        ArrayUtils.arraycopy(data, 0, b, 7, data.length);
        ArrayUtils.arraycopy(value, 0, b, 7+data.length, value.length);
        b[0]=(byte)0x02;
        b[1]=(byte)0x20;
        b[2]=(byte)0x21;
        // Only index 3 differs from getMemory: 0x53 here against 0x47 there, with 0x4d at index 4
        // in both.
        b[3]=(byte)0x53;
        b[4]=(byte)0x4d;
        b[5]=(byte)0x30;
        b[6]=(byte)(48+data.length+value.length);
        b[b.length-1]=(byte)0x03;
        integrity(b);
        return b;
    }

    public byte[] testBattery(int num)
    {
        byte[] b={(byte)0x02,(byte)0x20,(byte)0x21,(byte)0x54,(byte)0x42,
                (byte)0x30,(byte)0x33,
                (byte)0x0,(byte)0x0,(byte)0x0,(byte)0x0,
                (byte)0x0,(byte)0x0,(byte)0x0,(byte)0x03};
        // ORing a nibble with 0x30 equals adding 48 for values 0 to 15, the same digit style as
        // the other builders. Only the low 12 bits of num are sent, so 0x12A gives '1','2',':'.
        b[7]=(byte)(0x30 | ((num & 0xF00)>>>8));
        b[8]=(byte)(0x30 | ((num & 0xF0)>>>4));
        b[9]=(byte)(0x30 | (num & 0xF));
        integrity(b);
        return b;
    }

    public byte[] testPanel()
    {
        // Commands without data keep '0' as the count, and the zeroed check field follows directly
        // at index 7.
        byte[] b={(byte)0x02,(byte)0x20,(byte)0x21,(byte)0x54,(byte)0x50,
                (byte)0x30,(byte)0x30,
                (byte)0x0,(byte)0x0,(byte)0x0,(byte)0x0,
                (byte)0x03};
        integrity(b);
        return b;
    }

    public byte[] testGeneral()
    {
        byte[] b={(byte)0x02,(byte)0x20,(byte)0x21,(byte)0x54,(byte)0x47,
                (byte)0x30,(byte)0x30,
                (byte)0x0,(byte)0x0,(byte)0x0,(byte)0x0,
                (byte)0x03};
        integrity(b);
        return b;
    }

    public byte[] commandShutdown(int sec)
    {
        byte[] b={(byte)0x02,(byte)0x20,(byte)0x21,(byte)0x43,(byte)0x53,
                (byte)0x30,(byte)0x34,
                (byte)0x0,(byte)0x0,(byte)0x0,(byte)0x0,
                (byte)0x0,(byte)0x0,(byte)0x0,(byte)0x0,
                (byte)0x03};
        // sec is sent as four digits at 7 to 10, with the check field at 11 to 14. For example,
        // 300 (0x12C) gives '0','1','2','<'.
        b[7]=(byte) (48+(sec/4096));
        b[8]=(byte) (48+((sec&0xf00)/256));
        b[9]=(byte) (48+((sec&0xf0)/16));
        b[10]=(byte) (48+(sec &0xf));
        integrity(b);
        return b;
    }

    public byte[] commandRestore(int secShutdown, int minRestore)
    {
        // Two four-digit numbers follow each other at 7 and 11, hence the count '8'. The check
        // field occupies 15 to 18.
        byte[] b = {0x02,0x20,0x21,'C','R','0','8',0,0,0,0,0,0,0,0,0,0,0,0,0x3};
        b[7]=(byte) (48+(secShutdown/4096));
        b[8]=(byte) (48+((secShutdown&0xf00)/256));
        b[9]=(byte) (48+((secShutdown&0xf0)/16));
        b[10]=(byte) (48+(secShutdown &0xf));
        b[11]=(byte) (48+(minRestore/4096));
        b[12]=(byte) (48+((minRestore&0xf00)/256));
        b[13]=(byte) (48+((minRestore&0xf0)/16));
        b[14]=(byte) (48+(minRestore &0xf));
        integrity(b);
        return b;
    }

    public byte[] commandDelete()
    {
        byte[] b={(byte)0x02,(byte)0x20,(byte)0x21,(byte)0x43,(byte)0x44,
                (byte)0x30,(byte)0x30,
                (byte)0x0,(byte)0x0,(byte)0x0,(byte)0x0,
                (byte)0x03};
        integrity(b);
        return b;
    }

    public byte[] requestStatus()
    {
        // RS is restamped on every call because a later GI reply may change the error control
        // mode.
        integrity(RS);
        return RS;
    }

    public byte[] debugStatus()
    {
        byte[] b={(byte)0x02, 0x20, 0x21, 'D', 'S', '0', '0', 0x0, 0x0, 0x0, 0x0, (byte)0x03};
        integrity(b);
        return b;
    }

    private byte[] addressMap(int addr, int num){
        // num keeps only its low nibble, so counts above 15 wrap. addr's high nibble is unmasked,
        // so addresses are expected within 0 to 0xFF. For addr 0x5B and num 2 the block is
        // '2','0','5',';'.
        byte[] b = new byte[4];
        b[0]=(byte) (48+(num &0xf));
        b[1]=(byte) 0x30;
        b[2]=(byte) (48+(addr>>>4));
        b[3]=(byte) (48+(addr &0xf));
        return b;
    }

}
