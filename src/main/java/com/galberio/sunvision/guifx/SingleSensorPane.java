/*
 * Panel showing one sensor reading. setSensor maps a numeric type code to a Type and uses setType
 * to choose which child widgets are visible. It then feeds them the data and titles the border
 * with the sensor number or a comm-lost notice. Labels come from the i18n/sunvision bundle,
 * falling back to the key itself.
 */
package com.galberio.sunvision.guifx;

import java.util.ResourceBundle;

public class SingleSensorPane extends javax.swing.JPanel {

    public enum Type {HUMIDITY,TEMPERATURE,IRRAGGIAMENTO,DIGITALIO};
    
    public SingleSensorPane() {
        initComponents();
        lightLed1.setVisible(false);
        lightLed2.setVisible(false);
        humiditySensor1.setVisible(false);
        tempSensor1.setVisible(false);
        irraggSensor1.setVisible(false);
    }
    
    /**
     * Any failure, such as a missing bundle or a missing key, returns the key unchanged.
     */
    private String getLocalizedText(String str) {
    	try {
	    	ResourceBundle bundle = java.util.ResourceBundle.getBundle("i18n/sunvision");
	    	return bundle.getString(str);
    	}
    	catch (Exception e) {
    		return str;
    	}
    }
    
    /**
     * Codes are 0 temperature, 1 humidity, 2 digital I/O and 4 irradiance, with data scaled by 5.
     * Code 3 and any other value hide every widget and title the panel N/A without using commlost
     * or temperature.
     */
    public void setSensor(int type, int index, boolean commlost, int data, float temperature) {
    	switch(type) {
    	case 0:setType(Type.TEMPERATURE);break;
    	case 1:setType(Type.HUMIDITY);humiditySensor1.setValue(data);break;
    	case 2:setType(Type.DIGITALIO);
    		// Bit 0 of data drives the output LED and any higher bit the input LED; data 2 gives
    		// output open (state 3) and input closed (state 1).
    		if (data%2!=0)
    			lightLed2.set(getLocalizedText("output"),getLocalizedText("closed"),1);
    		else
    			lightLed2.set(getLocalizedText("output"),getLocalizedText("open"),3);
    		if (data>>(1)!=0)	
    			lightLed1.set(getLocalizedText("input"),getLocalizedText("closed"),1);
    		else
    			lightLed1.set(getLocalizedText("input"),getLocalizedText("open"),3);
    		break;
    	case 4:setType(Type.IRRAGGIAMENTO);irraggSensor1.setValue(data*5);break;
    	default:
    		lightLed1.setVisible(false);
    		lightLed2.setVisible(false);
    		humiditySensor1.setVisible(false);
    		tempSensor1.setVisible(false);
    		irraggSensor1.setVisible(false);
    		setBorder(javax.swing.BorderFactory.createTitledBorder(getLocalizedText("sensor") + " N/A"));    		
    		return;
    	}
    	// Comm lost hides every widget setType just showed; temperature is still written to the
    	// hidden gauge.
    	if (commlost) {
    		lightLed1.setVisible(false);
    		lightLed2.setVisible(false);
    		humiditySensor1.setVisible(false);
    		tempSensor1.setVisible(false);
    		irraggSensor1.setVisible(false);
    		// index is zero-based, so index 0 is shown as 1, appended to the label with no
    		// separator.
    		setBorder(javax.swing.BorderFactory.createTitledBorder(getLocalizedText("sensor") + (index+1)  + " - Comm lost"));    		
    	}
    	else
    		setBorder(javax.swing.BorderFactory.createTitledBorder(getLocalizedText("sensor") + (index+1)));    		
    	tempSensor1.setValue(temperature);
    }
    
    /**
     * The temperature gauge is visible for every type; the other four widgets are toggled per
     * type.
     */
    public void setType(Type type) {
    	switch (type) {
    	case HUMIDITY :
			lightLed1.setVisible(false);
			lightLed2.setVisible(false);
    		humiditySensor1.setVisible(true);
    		tempSensor1.setVisible(true);
    		irraggSensor1.setVisible(false);
    		break;
    	case TEMPERATURE :
			lightLed1.setVisible(false);
			lightLed2.setVisible(false);
    		humiditySensor1.setVisible(false);
    		tempSensor1.setVisible(true);
    		irraggSensor1.setVisible(false);
    		break;
    	case DIGITALIO :
			lightLed1.setVisible(true);
			lightLed2.setVisible(true);
			humiditySensor1.setVisible(false);
			tempSensor1.setVisible(true);
			irraggSensor1.setVisible(false);
			break;
    	case IRRAGGIAMENTO:
			lightLed1.setVisible(false);
			lightLed2.setVisible(false);
			humiditySensor1.setVisible(false);
			tempSensor1.setVisible(true);
			irraggSensor1.setVisible(true);
			break;
    	}
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        lightLed1 = new LightLed();
        lightLed2 = new LightLed();
        humiditySensor1 = new HumiditySensor();
        tempSensor1 = new TempSensor();
        irraggSensor1 = new IrraggSensor();

        setBorder(javax.swing.BorderFactory.createTitledBorder("Sensor 1"));
        // AbsoluteLayout places each child at fixed pixel positions; the humidity and irradiance
        // gauges share x=250, y=10, and setType never shows them together.
        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lightLed1.setText("lightLed1");
        add(lightLed1, new org.netbeans.lib.awtextra.AbsoluteConstraints(490, 30, 120, 60));

        lightLed2.setText("lightLed2");
        add(lightLed2, new org.netbeans.lib.awtextra.AbsoluteConstraints(620, 30, 120, 60));


        add(humiditySensor1, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 10, -1, -1));
        add(tempSensor1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, -1));
        add(irraggSensor1, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 10, -1, 100));

    }
    
        
    public HumiditySensor humiditySensor1;
    private IrraggSensor irraggSensor1;
    public LightLed lightLed1;
    public LightLed lightLed2;
    
    public TempSensor tempSensor1;
    
}
