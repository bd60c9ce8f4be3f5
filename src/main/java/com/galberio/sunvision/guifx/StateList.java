/*
 * Turns the status bytes B11 to B14 of a VirtualUps into alarm messages, either kept as entries in
 * a Swing list model or written out as a text report. solarAlarmString holds one localized text
 * per alarm index, looked up once when the class loads. checkAlarms recomputes the shared
 * solarAlarm flags and then adds or removes each matching text in the model. getAlarms tests the
 * same bit masks directly instead of reading the flags, and appends a scaled fault value to some
 * lines.
 */
package com.galberio.sunvision.guifx;

import com.galberio.data.VirtualUps;

import java.util.ResourceBundle;

import javax.swing.DefaultListModel;

public class StateList {
	/**
	 * One flag per entry of solarAlarmString, same indexes; static and fully rewritten by each
	 * checkAlarms call.
	 */
	static boolean[] solarAlarm=new boolean[18];
	/**
	 * Index i uses key "alarmi". Because list entries are matched by their text, two keys that
	 * resolve to the same string would share one model entry.
	 */
	public static String[] solarAlarmString={getLocalizedText("alarm0"),getLocalizedText("alarm1"),getLocalizedText("alarm2"),getLocalizedText("alarm3"),getLocalizedText("alarm4"),
			getLocalizedText("alarm5"),getLocalizedText("alarm6"),getLocalizedText("alarm7"),getLocalizedText("alarm8"),getLocalizedText("alarm9"),getLocalizedText("alarm10"),
			getLocalizedText("alarm11"),getLocalizedText("alarm12"),getLocalizedText("alarm13"),getLocalizedText("alarm14"),getLocalizedText("alarm15"),getLocalizedText("alarm16"),getLocalizedText("alarm17")};

	/**
	 * Opens the bundle on every call; any exception, such as a missing bundle or key, returns the
	 * key itself as the text.
	 */
	private static String getLocalizedText(String text) {
        try {
            ResourceBundle resources = ResourceBundle.getBundle("i18n/sunvision");
            return resources.getString(text);
        } catch (Exception e) {
            return(text);
        }
    }
	
	static void addAlarm(DefaultListModel model,int index)
	{
		// The contains check keeps each alarm text at most once in the model, however often the
		// flag stays set.
		if(!model.contains(solarAlarmString[index]))
		model.addElement(solarAlarmString[index]);
	}
	
	static void removeAlarm(DefaultListModel model,int index)
	{
		if(model.contains(solarAlarmString[index]))
		{
			model.removeElement(solarAlarmString[index]);
		}
	}
	
	/**
	 * A null ups leaves the model unchanged; comm_lost is not read.
	 */
	public static void checkAlarms(DefaultListModel model, VirtualUps ups, int comm_lost) {
		if(ups==null)
			return;
			
		// Map the status byte bits to the alarm list entries
		solarAlarm[0]=((ups.B11&0x80)!=0);
		solarAlarm[1]=((ups.B11&0x40)!=0);
		// Some alarms combine bits from two bytes: index 2 is set by 0x20 in B11 or by 0x02 in
		// B12.
		solarAlarm[2]=(ups.B11&0x20)!=0||(ups.B12&0x02)!=0;
		solarAlarm[3]=(ups.B11&0x08)!=0||(ups.B13&0x01)!=0;
		solarAlarm[4]=(ups.B11&0x02)!=0;
		// 0xf0 matches any of the top four bits of B12, 0x98 any of bits 7, 4 or 3 of B14.
		solarAlarm[5]=(ups.B12&0xf0)!=0 || (ups.B14&0x98)!=0;
		solarAlarm[6]=(ups.B12&0x08)!=0;
		solarAlarm[7]=(ups.B14&0x01)!=0;
		solarAlarm[17]=(ups.B12&0x04)!=0;
		solarAlarm[8]=(ups.B12&0x01)!=0;
		solarAlarm[9]=(ups.B13&0x80)!=0;
		solarAlarm[10]=(ups.B13&0x20)!=0;
		solarAlarm[11]=(ups.B13&0x08)!=0||(ups.B14&0x20)!=0;
		solarAlarm[12]=((ups.B13&0x04)!=0);
		solarAlarm[13]=((ups.B13&0x02)!=0);
		solarAlarm[14]=((ups.B14&0x40)!=0);
		solarAlarm[15]=((ups.B14&0x04)!=0);
		solarAlarm[16]=((ups.B14&0x02)!=0);
		

		
		// New entries are appended, so they follow index order only when added in the same call;
		// entries already present keep their place.
		for(int i=0;i<solarAlarm.length;i++)
			if(solarAlarm[i])
				addAlarm(model,i);
			else
				removeAlarm(model,i);
		
		
		
	}
	
	/**
	 * Unlike checkAlarms there is no null check, and the flags are not used. Example: GVFAULTVALUE
	 * 2305 and GFFAULTVALUE 5000 print as 230.5V 50.0Hz.
	 */
	public static String getAlarms(VirtualUps ups)
	{
		String result="\r\nList of alarms active:\r\n";
		if((ups.B11&0x80)!=0)  result+=solarAlarmString[0]+"\r\n";
		if((ups.B11&0x40)!=0)  result+=solarAlarmString[1]+"\r\n";
		if((ups.B11&0x20)!=0 || (ups.B12&0x02)!=0)  result+=solarAlarmString[2]+" "+ups.GVFAULTVALUE/10.0f+"V "+ups.GFFAULTVALUE/100.0f+"Hz\r\n";
		if((ups.B11&0x08)!=0||(ups.B13&0x01)!=0)  result+=solarAlarmString[3]+"\r\n";
		if((ups.B11&0x02)!=0)  result+=solarAlarmString[4]+"\r\n";
		if((ups.B12&0xf0)!=0 || (ups.B14&0x98)!=0)  result+=solarAlarmString[5]+"\r\n";
		if((ups.B12&0x08)!=0)  result+=solarAlarmString[6]+"\r\n";
		if((ups.B12&0x04)!=0)  result+=solarAlarmString[17]+"\r\n";
		// Indexes 7 and 12 both show GFCIFAULTVALUE in thousandths, so 30 prints as 0.03A.
		if((ups.B14&0x01)!=0)  result+=solarAlarmString[7]+" "+ups.GFCIFAULTVALUE/1000.0f+"A\r\n";
		if((ups.B12&0x01)!=0)  result+=solarAlarmString[8]+"\r\n";
		// PVFAULTVALUE is printed unscaled with the unit dV.
		if((ups.B13&0x80)!=0)  result+=solarAlarmString[9]+" "+ups.PVFAULTVALUE+"dV\r\n";
		// Tenths of a degree: 455 prints as 45.5°C.
		if((ups.B13&0x20)!=0)  result+=solarAlarmString[10]+" "+ups.TMPFAULTVALUE/10.0f+"°C\r\n";
		if((ups.B13&0x08)!=0||(ups.B14&0x20)!=0)  result+=solarAlarmString[11]+"\r\n";
		if((ups.B13&0x04)!=0)  result+=solarAlarmString[12]+" "+ups.GFCIFAULTVALUE/1000.0f+"A\r\n";
		if((ups.B13&0x02)!=0)  result+=solarAlarmString[13]+"\r\n";
		if((ups.B14&0x40)!=0)  result+=solarAlarmString[14]+"\r\n";
		if((ups.B14&0x04)!=0)  result+=solarAlarmString[15]+"\r\n";
		if((ups.B14&0x02)!=0)  result+=solarAlarmString[16]+"\r\n";
		
		// With no bit set the result is only the header line.
		return result;
	}
	
	
	
}
