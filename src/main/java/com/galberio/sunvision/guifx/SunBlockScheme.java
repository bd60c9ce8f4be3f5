/*
 * Draws an animated block diagram of a solar installation: a sun or night moon, a panel, an
 * inverter box, a grid box, counter tiles and a load bar, all laid out on a fixed 602x500 canvas
 * that paint scales to the component size. The constructor starts a thread that advances count
 * every 30 ms, moves the ray triangle and repaints, so the animation never stops. Data comes from
 * either one VirtualUps or one VirtualizedPVI, since each setter clears the other. After
 * registerListener, dataChanged maps status codes into value, and paint reads value, count and the
 * current source on every frame.
 */
package com.galberio.sunvision.guifx;

import com.galberio.CommInterface;
import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.nsio.ProtocolListener;
import com.galberio.sunvision.SunVision;
import com.galberio.sunvision.SunVisionUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.ResourceBundle;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class SunBlockScheme extends JComponent implements Runnable,ProtocolListener{

	/**
	 * Eight weights of 0.1 plus a centre of 0.3 sum to 1.1, so each blur pass also raises
	 * brightness by up to 10% before clamping.
	 */
	public static float[] BLUR = {.1f,.1f,.1f,.1f,.3f,.1f,.1f,.1f,.1f};
	/**
	 * Applied once per frame to the off-screen panel image; with the default zero-fill edge, the
	 * one-pixel border of the result turns black.
	 */
	public static ConvolveOp blurOp = new ConvolveOp(new Kernel(3,3,BLUR));

	/**
	 * Loaded once for all instances from resources next to the SunVision class; the grey "d"
	 * copies below mark unlit counter icons.
	 */
	static Image ac = new ImageIcon(SunVision.class.getResource("images/ac.png")).getImage();
	static Image dc = new ImageIcon(SunVision.class.getResource("images/dc.png")).getImage();
	static Image out = new ImageIcon(SunVision.class.getResource("images/output.png")).getImage();
	static Image tree16 = new ImageIcon(SunVision.class.getResource("images/16/tree.png")).getImage();
	static Image battery16 	= new ImageIcon(SunVision.class.getResource("images/16/battery.png")).getImage();
	static Image 	euro16 	= new ImageIcon(SunVision.class.getResource("images/16/euro.png")).getImage();
	static Image tree	= new ImageIcon(SunVision.class.getResource("images/tree.png")).getImage();
	static Image battery	= new ImageIcon(SunVision.class.getResource("images/battery.png")).getImage();
	static Image	 euro	= new ImageIcon(SunVision.class.getResource("images/euro.png")).getImage();
	static Image tree16d = GrayFilter.createDisabledImage(tree16);
	static Image battery16d	= GrayFilter.createDisabledImage(battery16);
	static Image euro16d = GrayFilter.createDisabledImage(euro16);
	static Image treed = GrayFilter.createDisabledImage(tree);
	static Image batteryd	= GrayFilter.createDisabledImage(battery);
	static Image	 eurod = GrayFilter.createDisabledImage(euro);
	static Image temp = new ImageIcon(SunVision.class.getResource("images/thermometer.png")).getImage();
	static Image clock = new ImageIcon(SunVision.class.getResource("images/32/stopwatch.png")).getImage();
	static Image flash = new ImageIcon(SunVision.class.getResource("images/32/flash.png")).getImage();
	static Image gauge = new ImageIcon(SunVision.class.getResource("images/32/gauge.png")).getImage();

	static Image cellaconergy = new ImageIcon(SunVision.class.getResource("images/cellaconergy.png")).getImage();
	
	/**
	 * Display state: -2 night (dark sky, crescent), -1 standby, -3 red inverter, and zero or more
	 * for running, where a single unit supplies its current percent. Starting at -2 shows night
	 * until data arrives.
	 */
	int value = -2;
	/**
	 * Animation tick shared by the rays, the flowing bar gradient and the sine phase.
	 */
	int count=0;
	/**
	 * Row 0 holds the ray triangle's x points and row 1 its y points. run rewrites row 1 every
	 * tick, so at count%50 = 0 the tip is at y 100 and at 49 it is at y 51, moving outward from
	 * the sun centre (80,125).
	 */
	int[][] ray1 = {{80,70,90},{80,100,100}};

	/**
	 * At most one of vu and vi is non-null, because the setters clear the other.
	 */
	VirtualUps vu;
	VirtualizedPVI vi;
	CommInterface commInterface;

	/**
	 * The animation thread starts here and loops for as long as the program runs.
	 */
	public SunBlockScheme(){
		setPreferredSize(new Dimension(602,500));
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * dataChanged dereferences commInterface whenever vu is set, so this must be called before data
	 * arrives.
	 */
	public void registerListener(CommInterface commInterface){
		this.commInterface = commInterface;
		commInterface.addProtocolListener(this);
	}

	/**
	 * Single unit: night gives -2; code 0 gives -2 above 20000 VA nominal and -1 otherwise; 1
	 * gives the percent; 2 and 3 give -3; any other code keeps the previous value.
	 */
	public void dataChanged() {
		if(vu!=null){
			if (commInterface.isNight(vu)) {
				setValue(-2);
			} else switch(vu.STATUSCODE[0]){
				case 0: if(vu.NOMINALPOWERVA>20000) setValue(-2); else setValue(-1);break;
				case 1: setValue(vu.getCurrentPercent()); break;
				case 2: setValue(-3);break;
				case 3: setValue(-3);break;
				default: break;
			}
		}else if(vi!=null){
			// Starting at -2 makes empty phase lists fall through to the night state.
			int status = -2;
			for(VirtualUps v: vi.phase1){
				// Once a 1 is seen, later 2s are skipped, so the result depends on order: codes
				// [1,2] end at 1, but [2,1] end at 2. A 3 is never skipped.
				if (v.STATUSCODE[0]==2 && status==1) continue;
				status = Math.max(v.STATUSCODE[0],status);
			}
			for(VirtualUps v: vi.phase2){
				if (v.STATUSCODE[0]==2 && status==1) continue;
				status = Math.max(v.STATUSCODE[0],status);
			}
			for(VirtualUps v: vi.phase3){
				if (v.STATUSCODE[0]==2 && status==1) continue;
				status = Math.max(v.STATUSCODE[0],status);
			}
			for(VirtualUps v: vi.tphase){
				if (v.STATUSCODE[0]==2 && status==1) continue;
				status = Math.max(v.STATUSCODE[0],status);
			}
			// The highest status code takes the states used for a single unit: 0 standby (-1),
			// 2 and 3 the red inverter (-3); 1 runs, and -2 (no units) stays night.
			setValue(status==0?-1:status==2||status==3?-3:status);
		}
		repaint();
	}
	
	/**
	 * Returns the key itself when the bundle or key is missing, so the UI shows the raw key
	 * instead of failing.
	 */
	private String getLocalizedText(String text){
		try{
			return  ResourceBundle.getBundle("i18n/sunvision").getString(text);
		}catch(Exception e){
			return text;
		}
	}
	
	/**
	 * Does not repaint; the next frame from dataChanged or the animation thread shows the change.
	 */
	public void setValue(int value){
		this.value = value;
	}

	public void setVirtualUps(VirtualUps vu){
		this.vu = vu;
		vi = null;
	}
	public void setVirtualUps(VirtualizedPVI vi){
		this.vi = vi;
		vu = null;
	}

	public void run(){
		while(true){
			try {
				while(true){
					Thread.sleep(30);

					// With count%50 = 10, the rays' tip sits at y 90 and their alpha is 0.8.
					count = (count+1)%314159;
					ray1[1][0] = 100-count%50;
					ray1[1][1] = 120-count%50;
					ray1[1][2] = 120-count%50;
					repaint();
				}
			} catch (InterruptedException e) {}
		}
	}
	/**
	 * All coordinates below are in the 602x500 layout; the scale maps them to the actual size.
	 */
	public void paint(Graphics graphics) {
		Graphics2D g = (Graphics2D)graphics;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		g.scale(getWidth()/602f,getHeight()/500f);
		if(value==-2) g.setColor(new Color(0,85,155));
		else g.setColor(new Color(0,185,255));

		if(SunVisionUtil.CONERGY) g.setColor(SunVisionUtil.CONERGY_WHITE);
		g.fillRect(0, 0, 602, 500);
		// The crescent is a pale disk partly covered by an offset disk in the sky colour.
		if(value==-2){
			g.setColor(new Color(255,255,205));
			g.fillOval(55, 100, 50, 50);
			g.setColor(new Color(0,85,155));
			if(SunVisionUtil.CONERGY) g.setColor(SunVisionUtil.CONERGY_WHITE);
			g.fillOval(65, 90, 50, 50);
		}else{
			g.setColor(Color.RED);
			// Alpha fades from 1.0 to 0.02 as the ray moves outward over each 50-tick cycle.
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (50-count%50)/50f));
			g.fillPolygon(ray1[0], ray1[1], 3);
			// Each 45-degree turn about the sun centre places the next of eight rays.
			g.rotate(Math.PI/4, 80, 125);
			g.fillPolygon(ray1[0], ray1[1], 3);
			g.rotate(Math.PI/4, 80, 125);
			g.fillPolygon(ray1[0], ray1[1], 3);
			g.rotate(Math.PI/4, 80, 125);
			g.fillPolygon(ray1[0], ray1[1], 3);
			g.rotate(Math.PI/4, 80, 125);
			g.fillPolygon(ray1[0], ray1[1], 3);
			g.rotate(Math.PI/4, 80, 125);
			g.fillPolygon(ray1[0], ray1[1], 3);
			g.rotate(Math.PI/4, 80, 125);
			g.fillPolygon(ray1[0], ray1[1], 3);
			g.rotate(Math.PI/4, 80, 125);
			g.fillPolygon(ray1[0], ray1[1], 3);
			g.setColor(new Color(255,230,000));
			// Restores full opacity; otherwise everything drawn after this would inherit the ray
			// fade.
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
			g.fillOval(55, 100, 50, 50);
			// This eighth turn completes 360 degrees, so later drawing is back in unrotated
			// coordinates; dropping it would leave the rest of the scene rotated by 315 degrees.
			g.rotate(Math.PI/4, 80, 125);
			g.setPaint(new GradientPaint(0, 105, new Color(255,255,255,255), 0, 125, new Color(255,255,255,0)));
			g.fillOval(60, 105, 40, 40);
		}

		if(value==-3) inverter(g,Color.RED);
		else if(value>=0) inverter(g,Color.GREEN);
		else inverter(g,Color.GRAY.brighter());
		// The grid box stays grey for night and red-inverter states, but is green for standby.
		grid(g,value<-1?Color.GRAY.brighter():Color.GREEN);
		if(value==-2) g.setColor(Color.GRAY);
		else {
			// A cyclic gradient offset by count makes the bar appear to flow.
			g.setPaint(new GradientPaint(0+count, 0, Color.GREEN.darker(), 50+count, 0, Color.WHITE,true));
		}
		g.fillRect(260, 112, 72, 20);
		if(value>=0) {
			g.setColor(Color.GREEN.darker());
		}else{
			g.setColor(Color.GRAY);
		}
		g.fillRect(417, 110, 64, 20);
		if(value==-2){ 
			g.setColor(new Color(0,135,205));
		}
		else {
			g.setColor(new Color(20,205,255));
		}
		if(SunVisionUtil.CONERGY) g.setColor(SunVisionUtil.CONERGY_BLUE);
		// Tiles for the counters, the three top readouts and the load bar.
		g.fillRoundRect(2, 250, 145, 120, 10, 10);
		g.fillRoundRect(155, 250, 145, 120, 10, 10);
		g.fillRoundRect(155,0, 145, 40, 10, 10);
		g.fillRoundRect(308,250, 132, 120, 10, 10);
		g.fillRoundRect(308,0, 132, 40, 10, 10);
		g.fillRoundRect(448, 250, 151, 120, 10, 10);
		g.fillRoundRect(448, 0, 151, 40, 10, 10);
		g.fillRoundRect(2, 400, 597, 80, 10, 10);
		g.setFont(g.getFont().deriveFont(Font.PLAIN,24f));
		g.setColor(new Color(150,255,255));
		if(SunVisionUtil.CONERGY) g.setColor(SunVisionUtil.CONERGY_BLUE);
		g.drawString("KgCO", 7, 250);
		// The superscript is drawn separately, offset right and down from "KgCO".
		g.drawString("\u00b2", 64, 257);
		g.drawString("KWh", 162, 250);
		g.drawString(getLocalizedText("hours"), 315, 250);
		

		boolean hideEuro = false;
		// A zero fee hides the currency label, value and icons.
		if(SunVisionUtil.remunerationFee == 0) hideEuro = true;

		if(!hideEuro) g.drawString(SunVisionUtil.currency, 455, 250);
		
		g.drawString(getLocalizedText("powertogrid"), 7, 400);
		FontMetrics fm = g.getFontMetrics();String s;
		int totCO2 = 0;
		int totKWH = 0;
		int totEUR = 0;
		float temp = 0;
		int load = 0;
			if(vu!=null){
				// Since ~0 has every bit set, the mask leaves the count unchanged. The count
				// appears to be in tenths: 1000 gives 100 KWh and 67 KgCO2 (1000 x 0.06747).
				totCO2 = (int)((vu.BATTERYESTCHARG&~0)*0.06747);
				totKWH = vu.BATTERYESTCHARG/10;
				totEUR = (int)(SunVisionUtil.remunerationFee*vu.BATTERYESTCHARG/10);
				temp = vu.SYSTEMTEMP/10f;
				load = vu.getLoad();
			}
			else if(vi!=null){
				totKWH = vi.getTotKWH()/10;
				totCO2 = (int)(vi.getTotKWH()*0.06747);
				totEUR = (int)(SunVisionUtil.remunerationFee*vi.getTotKWH()/10);
				load = vi.getLoad();
			}
			// Each number is drawn twice: a darker copy one pixel right and down as a shadow, then
			// the face colour. Centring uses left + (tile width - text width)/2.
			s=totCO2+"";
			int len = fm.stringWidth(s);
			g.setColor(new Color(0,145,205));
			g.drawString(s, 3+(145-len)/2, 286);
			g.setColor(Color.WHITE);
			if(SunVisionUtil.CONERGY) g.setColor(SunVisionUtil.CONERGY_WHITE);
			g.drawString(s, 2+(145-len)/2, 285);
			s=totKWH+"";
			len = fm.stringWidth(s);
			g.setColor(new Color(0,145,205));
			g.drawString(s, 156+(145-len)/2, 286);
			g.setColor(Color.WHITE);
			if(SunVisionUtil.CONERGY) g.setColor(SunVisionUtil.CONERGY_WHITE);
			g.drawString(s, 155+(145-len)/2, 285);
			// The voltage is in tenths; without a single unit, "---" is shown.
			if(vu!=null) s=vu.OUTPUTVOLTAGE/10f+""; else s="---";
			len = fm.stringWidth(s);
			g.setColor(new Color(0,145,205));
			g.drawString(s, 165+(132-len)/2, 30);
			g.setColor(Color.WHITE);
			if(SunVisionUtil.CONERGY) g.setColor(SunVisionUtil.CONERGY_WHITE);
			g.drawString(s, 164+(132-len)/2, 29);
			s="V";
			len = fm.stringWidth(s);
			g.setColor(new Color(0,145,205));
			g.drawString(s, 265, 30);
			g.setColor(Color.WHITE);
			if(SunVisionUtil.CONERGY) g.setColor(SunVisionUtil.CONERGY_WHITE);
			g.drawString(s, 265-1, 30-1);
			if(vu!=null) s=temp+""; else s="---";
			len = fm.stringWidth(s);
			g.setColor(new Color(0,145,205));
			g.drawString(s, 309+(132-len)/2, 30);
			g.setColor(Color.WHITE);
			if(SunVisionUtil.CONERGY) g.setColor(SunVisionUtil.CONERGY_WHITE);
			g.drawString(s, 308+(132-len)/2, 29);
			s="\u00b0C";
			len = fm.stringWidth(s);
			g.setColor(new Color(0,145,205));
			g.drawString(s, 405, 30);
			g.setColor(Color.WHITE);
			if(SunVisionUtil.CONERGY) g.setColor(SunVisionUtil.CONERGY_WHITE);
			g.drawString(s, 405-1, 30-1);
			if(vu!=null) s=vu.BATTERYESTTIME+""; else s="---";
			len = fm.stringWidth(s);
			g.setColor(new Color(0,145,205));
			g.drawString(s, 309+(132-len)/2, 286);
			g.setColor(Color.WHITE);
			if(SunVisionUtil.CONERGY) g.setColor(SunVisionUtil.CONERGY_WHITE);
			g.drawString(s, 308+(132-len)/2, 285);
			// Above 10000 the load switches to kW with integer division, so 12345 shows "12" and
			// 10000 still shows "10000" W.
			s="W";
			if(load>10000) s="kW";
			len = fm.stringWidth(s);
			g.setColor(new Color(0,145,205));
			g.drawString(s, 558, 30);
			g.setColor(Color.WHITE);
			if(SunVisionUtil.CONERGY) g.setColor(SunVisionUtil.CONERGY_WHITE);
			g.drawString(s, 558-1, 30-1);
			s=load+"";
			if(load>10000) s=load/1000+"";
			len = fm.stringWidth(s);
			g.setColor(new Color(0,145,205));
			g.drawString(s, 455+(132-len)/2, 30);
			g.setColor(Color.WHITE);
			if(SunVisionUtil.CONERGY) g.setColor(SunVisionUtil.CONERGY_WHITE);
			g.drawString(s, 454+(132-len)/2, 29);

			if(!hideEuro){

				s=totEUR+"";
				len = fm.stringWidth(s);
				g.setColor(new Color(0,145,205));
				g.drawString(s, 449+(150-len)/2, 286);
				g.setColor(Color.WHITE);
				if(SunVisionUtil.CONERGY) g.setColor(SunVisionUtil.CONERGY_WHITE);
				g.drawString(s, 448+(150-len)/2, 285);
			}

			// The bar spans up to 570 units at full nominal power: a load of 2500 on 5000 VA gives
			// 285 and "50%". A zero load draws no bar and shows the localized "na" text.
			int lenbar = 0;
			if(vu!=null){ 
				if(load>0) {
					lenbar = load*570/vu.NOMINALPOWERVA;
					longBar(g,lenbar);
					s=load*100/vu.NOMINALPOWERVA+"%"; 
				}
				else s=getLocalizedText("na");

			}else if(vi!=null){
				if(load>0) {
					lenbar = load*570/vi.getPowerVA();
					longBar(g,lenbar);
					s=""+(load*100/vi.getPowerVA())+"%"; 
				}
				else s=getLocalizedText("na");

			}
		len = fm.stringWidth(s);
		g.setColor(new Color(0,105,45));
		g.drawString(s, 3+(598-len)/2, 450);
		g.setColor(Color.WHITE);
		if(SunVisionUtil.CONERGY) g.setColor(SunVisionUtil.CONERGY_WHITE);
		g.drawString(s, 2+(598-len)/2, 449);


		// The sine wave is drawn only in the running state.
		if(value>=0) drawSinusWawe(g);

		// Big icons light up for the tens digit mod 5, small ones for the units digit: 67 lights
		// one big tree and seven small ones.
		for(int i = 0; i<4; i++){
			g.drawImage(totCO2/10%5>i?tree:treed, 0+i*38, 300, this);
			g.drawImage(totKWH/10%5>i?battery:batteryd, 154+i*38, 300, this);
			if(!hideEuro){
				g.drawImage(totEUR/10%5>i?euro:eurod, 450+i*38, 300, this);
			}
		}

		for(int i = 0; i<9; i++){
			g.drawImage(totCO2%10>i?tree16:tree16d, 2+i*16, 340, this);
			g.drawImage(totKWH%10>i?battery16:battery16d, 155+i*16, 340, this);
			if(!hideEuro){
				g.drawImage(totEUR%10>i?euro16:euro16d, 451+i*16, 340, this);
			}
		}
		g.drawImage(clock, 358, 300, this);
		// Qualified because the local float temp hides the static image.
		g.drawImage(SunBlockScheme.temp, 308, 4, this);
		g.drawImage(flash, 157, 4, this);
		g.drawImage(gauge, 450, 4, this);

		// Without the bitmap, a 75x75 panel is drawn in code.
		if(SunVisionUtil.CONERGY){
			g.drawImage(cellaconergy, 194, 60, this);
		}else{

			g.setColor(Color.BLACK);
			// The shear is never undone; it affects only this panel, which is the last thing
			// painted.
			g.shear(-.5, 0);

			int preferredWidth = 75;
			int preferredHeight = 75;
			int w = preferredWidth;
			int h = preferredHeight;

			// Integer division happens before the float conversion: 75/2 = 37 and 75/4 = 18.
			float h2 = h/2;
			float h4 = h/4;
			GeneralPath path = new GeneralPath();
			path.moveTo(0, h);
			path.curveTo(0, h-h4, h4, h2, h2, h2);
			path.lineTo(w-h2, h2);
			path.curveTo(w-h4, h2, w, h4, w, 0);
			path.lineTo(w, h);

			// With no alpha channel, pixels outside the rounded clip stay black, which is why the
			// image is drawn through the same clip below.
			BufferedImage vBuffer =  new BufferedImage(preferredWidth, preferredHeight, BufferedImage.TYPE_INT_RGB);  
			Graphics2D bg2d = vBuffer.createGraphics();
			bg2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);

			int arc = 20;
			RoundRectangle2D fillArea = new RoundRectangle2D.Double(0,0,w,h, arc, arc);
			bg2d.setClip(fillArea);

			// The rounded rectangle minus the curved path gets the lighter gradient, and the path
			// gets the darker one.
			Area area = new Area(fillArea);
			area.subtract(new Area(path));
			Color vStartColor = new Color(10, 0, 40);
			Color vEndColor;
			if(value==-2) vEndColor = new Color(65, 65, 65);
			else vEndColor = new Color(165, 165, 165);
			Paint p = new GradientPaint(0f, 0f, vStartColor, 0, h, vEndColor);
			bg2d.setPaint(p);
			bg2d.fill(area);

			vStartColor = new Color(5, 0, 50);
			if(value==-2) vEndColor = new Color(45, 45, 45);
			else vEndColor = new Color(100, 100, 100);
			p = new GradientPaint(0f, 0f, vStartColor, 0, h, vEndColor);
			bg2d.setPaint(p);
			bg2d.fill(path);

			vBuffer = blurOp.filter(vBuffer, null);
			bg2d = vBuffer.createGraphics();


			int insetX = 250;
			int insetY = 85;

			// The clip is set after the translation, so fillArea lines up with the panel's own
			// origin.
			g.translate(insetX, insetY);

			Composite composite = g.getComposite();
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));

			Shape clip = g.getClip();
			g.setClip(fillArea);
			g.drawImage(vBuffer, 0,0,null);
			g.setClip(clip);

			// Restores the composite and, above, the clip so the border and later drawing are not
			// affected.
			g.setComposite(composite);

			Color vWrapColor = new Color(175, 165, 225);
			if(value==-2) vWrapColor = new Color(75, 65, 125);
			g.setColor(vWrapColor);
			g.drawRoundRect(0, 0, w, h, arc, arc);

			g.translate(-insetX, -insetY);
		}
	}
	
	/**
	 * A green bar whose width grows with lenbar, with a white-to-transparent gloss inset by 5
	 * units over its upper part.
	 */
	private void longBar(Graphics2D g, int lenbar){
		g.setColor(new Color(0,185,0));
		g.fillRoundRect(10, 410, 10+lenbar, 60, 10, 10);
		g.setPaint(new GradientPaint(0, 420, new Color(255,255,255,255), 0, 445, new Color(255,255,255,0)));
		g.fillRoundRect(15, 415, 0+lenbar, 60, 10, 10);
	}
	/**
	 * Plots 69 columns from x 412 at y = 119 + 9 sin((i - count)/5), so the wave scrolls as count
	 * grows. A thicker second pass marks a highlight that moves with time: time%100 = 30 draws
	 * columns 11 to 29, and the highlight repeats every 1100 ms.
	 */
	private void drawSinusWawe(Graphics2D g){
		g.setColor(Color.WHITE);
		g.setStroke(new BasicStroke(1.8f));
		for(int i = 0; i < 69;i++){
			int y = (int) (Math.sin((i-count)/5.)*9)+119;
			g.drawLine(i+412, y, i+412, y);
		}
		g.setStroke(new BasicStroke(3));
		long time = System.currentTimeMillis()/11;
		for(int i = 0; i <69;i++){
			int y = (int) (Math.sin((i-count)/5.)*9)+119;
			if(time%100>i && time%100<i+20) g.drawLine(i+412, y, i+412, y);
		}
	}
	/**
	 * A box with a darker copy 5 units down and right as a shadow, then the output icon.
	 */
	private void grid(Graphics2D g,Color c){
		g.setColor(c.darker());
		g.fillRoundRect(486, 100, 80, 50, 10, 10);
		g.setColor(c);
		g.fillRoundRect(481, 95, 80, 50, 10, 10);
		g.drawImage(out, 506, 104, this);
	}
	/**
	 * Same shadowed box, with the DC and AC icons side by side.
	 */
	private void inverter(Graphics2D g,Color c){
		g.setColor(c.darker());
		g.fillRoundRect(337, 100, 80, 50, 10, 10);
		g.setColor(c);
		g.fillRoundRect(332, 95, 80, 50, 10, 10);
		g.drawImage(dc, 337, 106, this);
		g.drawImage(ac, 377, 106, this);
	}
}
