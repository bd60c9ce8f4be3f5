package com.galberio.sunvision;

import java.awt.Color;

/**
 * This class stores global preferences that the application might use internally.
 */
public class SunVisionUtil {
	/** The remuneration fee used for yield calculations **/
	public static double remunerationFee;
	
	/** The currency that the user is looking at. */
	public static String currency;
	
	/** UI switches */
	public static boolean CONERGY = false;
	/**
	 * Mutable statics shared application-wide; any change is seen by every reader.
	 */
	public static boolean MXGROUP = false;
	
	/** Conergy Color Palette */
	public static final Color CONERGY_BLUE = new Color(0, 102, 204);		// 0-102-204
	/**
	 * Keep the trailing RGB notes in step with the values.
	 */
	public static final Color CONERGY_WHITE = new Color(243, 243, 243);		// 243;243;243
	public static final Color CONERGY_GREY = new Color(153, 153, 153);		// 153;153;153
}
