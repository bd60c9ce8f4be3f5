/*
 * Swing component that draws a monitoring dashboard for one VirtualUps on a 782x619 design canvas,
 * scaled to the component's actual size. The constructor places its widgets at design coordinates
 * and starts two looping Trident timelines: one animates the sun widget, the other keeps
 * repainting the component. setRoot must run before the first paint, because paint reads vu
 * without a null check. registerListener hands the StringWidget to the communication layer so that
 * it receives protocol events. Mouse movement switches the rollover state of eight
 * FinestraValiditaWidget rows.
 */
package com.galberio.sunvision.guifx;

import com.galberio.CommInterface;
import com.galberio.data.VirtualUps;
import com.galberio.sunvision.SunVision;
import com.galberio.sunvision.SunVisionUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.pushingpixels.trident.Timeline;
import org.pushingpixels.trident.swing.SwingRepaintTimeline;

public class StringMonitor extends JComponent {

	SunWidget sunWidget;
	int value=0;
	int  count=0;
	VirtualUps vu;
	StringWidget stringWidget;
	BoxWidget temp1,temp2,numAlarm;
	SondaWidget sondaMA,sondaV;
	IOWidget iowidget;
	AlarmWidget alarmWidget;
	/**
	 * All eight are built with the same coordinates and differ only by index; the mouse listener
	 * gives each one its own row band.
	 */
	FinestraValiditaWidget[] fw=new FinestraValiditaWidget[8];
	
	public StringMonitor()
	{
		sunWidget=new SunWidget(70,50);
		sunWidget.value=0;
		stringWidget=new StringWidget(300,100);
		// Unlike StateList there is no fallback here, so a missing key makes getString throw and
		// the constructor fails.
		temp1=new BoxWidget(500,30,ResourceBundle.getBundle("i18n/sunvision").getString("temp1"),"°C",new ImageIcon(SunVision.class.getResource("images/thermometer.png")).getImage());
		temp2=new BoxWidget(500,100,ResourceBundle.getBundle("i18n/sunvision").getString("temp2"),"°C",new ImageIcon(SunVision.class.getResource("images/thermometer.png")).getImage());
		numAlarm=new BoxWidget(500,550,ResourceBundle.getBundle("i18n/sunvision").getString("numalarms"),"",new ImageIcon(SunVision.class.getResource("images/32/warning.png")).getImage());
		sondaMA=new SondaWidget(500,200);
		sondaV=new SondaWidget(500,270);
		iowidget=new IOWidget(500,450);
		alarmWidget=new AlarmWidget(30,300,ResourceBundle.getBundle("i18n/sunvision").getString("alarm"));
		
		for(int i=0;i<8;i++)
			fw[i]=new FinestraValiditaWidget(500,100,i);
		
		
		// Runs "ray" from 0 to 50 every 2 seconds, forever, through the widget's setter for that
		// property.
		Timeline timeline = new Timeline(sunWidget);
        timeline.addPropertyToInterpolate("ray",0,50);
        timeline.setDuration(2000);
        timeline.playLoop(Timeline.RepeatBehavior.LOOP);
        
        // Repaints on every timeline pulse, so paint runs continuously and shows the animation and
        // new data without an explicit repaint call.
        Timeline repaint = new SwingRepaintTimeline(this);
        repaint.playLoop(Timeline.RepeatBehavior.LOOP);

        // Coordinates are in the 782x619 design space, scaled to the current size
        this.addMouseMotionListener(new MouseMotionAdapter(){
        	
        	public void mouseMoved(MouseEvent e)
			{
				int x=e.getX();
				int y=e.getY();
				// Each band spans design x 250 to 460 and is 40 high, with bands 50 apart from y
				// 100. At width 1564 the x limits become 500 and 920. Integer division and strict
				// comparisons leave the edges outside.
				if(250*getWidth()/782<x && x<460*getWidth()/782 && 100*getHeight()/619<y && y<140*getHeight()/619)
				{
					fw[0].setRollover(true);
				}
				else
					fw[0].setRollover(false);
				
				if(250*getWidth()/782<x && x<460*getWidth()/782 && 150*getHeight()/619<y && y<190*getHeight()/619)
				{
					fw[1].setRollover(true);
				}
				else
					fw[1].setRollover(false);
				
				if(250*getWidth()/782<x && x<460*getWidth()/782 && 200*getHeight()/619<y && y<240*getHeight()/619)
				{
					fw[2].setRollover(true);
				}
				else
					fw[2].setRollover(false);
				
				if(250*getWidth()/782<x && x<460*getWidth()/782 && 250*getHeight()/619<y && y<290*getHeight()/619)
				{
					fw[3].setRollover(true);
				}
				else
					fw[3].setRollover(false);
				
				if(250*getWidth()/782<x && x<460*getWidth()/782 && 300*getHeight()/619<y && y<340*getHeight()/619)
				{
					fw[4].setRollover(true);
				}
				else
					fw[4].setRollover(false);
				
				if(250*getWidth()/782<x && x<460*getWidth()/782 && 350*getHeight()/619<y && y<390*getHeight()/619)
				{
					fw[5].setRollover(true);
				}
				else
					fw[5].setRollover(false);
				
				if(250*getWidth()/782<x && x<460*getWidth()/782 && 400*getHeight()/619<y && y<440*getHeight()/619)
				{
					fw[6].setRollover(true);
				}
				else
					fw[6].setRollover(false);
				
				if(250*getWidth()/782<x && x<460*getWidth()/782 && 450*getHeight()/619<y && y<490*getHeight()/619)
				{
					fw[7].setRollover(true);
				}
				else
					fw[7].setRollover(false);
				

			
			}
        });
        
        
	}
	
	
	
	public void registerListener(CommInterface commInterface)
	{
		// An empty array still gives the string widget a non-null root; this component's own vu is
		// not set here.
		if(commInterface.getVirtualUps().length==0)
			stringWidget.setRoot(new VirtualUps());
		else
			stringWidget.setRoot(commInterface.getVirtualUps()[0]);
		
		stringWidget.registerListener(commInterface);
	}

	/**
	 * The line values are copied at once, so the new data shows on the next repaint instead of
	 * waiting for a protocol event.
	 */
	public void setRoot(VirtualUps vu)
	{
		this.vu=vu;
		stringWidget.setRoot(vu);
		stringWidget.dataChanged();
	}
	
    public void paint (Graphics graphics) {
    	Graphics2D g2=(Graphics2D)graphics;
    	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    	// From here on all drawing uses design units; at width 391 the x factor is 0.5.
    	g2.scale(((float)getWidth())/782.0f,((float)getHeight())/619.0f);

    	// No communication for more than 40 seconds: draw the night screen with a moon
    	if(System.currentTimeMillis()-vu.lastCommTime.getTime()>40000)
    	{
	    	g2.setColor(new Color(0,85,155));
	    	if(SunVisionUtil.CONERGY)
	    		g2.setColor(SunVisionUtil.CONERGY_WHITE);
	    	g2.fillRect(0,0,782,619);
	    	g2.setColor(new Color(255,255,205));
	    	g2.fillOval(70,50,50,50);
	    	g2.setColor(new Color(0,85,155));
	    	if(SunVisionUtil.CONERGY)
	    		g2.setColor(SunVisionUtil.CONERGY_WHITE);

	    	// Painting a background-colored circle offset 10 right and 10 up over the pale one
	    	// leaves a crescent.
	    	g2.fillOval(50+30,50-10,50,50);
	    	return;
    	}
    	else
    	{
        	g2.setColor(new Color(0,185,255));
        	if(SunVisionUtil.CONERGY)
        		g2.setColor(SunVisionUtil.CONERGY_WHITE);

        	g2.fillRect(0,0,782,619);
        	g2.setColor(Color.BLACK);
        	
        	sunWidget.paint(graphics);
        	stringWidget.paint(graphics);
        	
        	// 0xffff marks a sensor that is not connected
        	if(vu.TEMP1==0xffff)
        		temp1.paint(graphics,ResourceBundle.getBundle("i18n/sunvision").getString("nc"));
        	else
        		temp1.paint(graphics,(((float)vu.TEMP1)-2730f)/10.0f+"");
        	if(vu.TEMP2==0xffff)
        		temp2.paint(graphics,ResourceBundle.getBundle("i18n/sunvision").getString("nc"));
        	else
        		temp2.paint(graphics,(((float)vu.TEMP2)-2730f)/10.0f+"");
	       	
        	// Exact float comparison: only exactly -0.001 counts as not connected.
        	if(Float.compare(vu.SONDAMA,-0.001f)==0)
        		sondaMA.paint(graphics, ResourceBundle.getBundle("i18n/sunvision").getString("nc"),vu.ANAL1label);
        	else
        		sondaMA.paint(graphics,vu.SONDAMA,-1f*vu.SONDAMA/(vu.ANAL1m-vu.ANAL1M)+vu.ANAL1m/(vu.ANAL1m-vu.ANAL1M),vu.ANAL1label);

        	
        	// There is no not-connected check for this probe.
        	sondaV.paint(graphics,vu.SONDAV,-1f*vu.SONDAV/(vu.ANAL2m-vu.ANAL2M)+vu.ANAL2m/(vu.ANAL2m-vu.ANAL2M),vu.ANAL2label);
 	       
 	       	alarmWidget.paint(graphics,vu.GENALARM);
 	       	numAlarm.paint(graphics,vu.NALARMS+"");

 	       	// WINS and NUMSTRINGS need at least eight entries.
 	       	for(int i=0;i<8;i++)
 	       		fw[i].paint(graphics,vu.WINS[i],vu.NUMSTRINGS[i]);
    	}
       	  
    }
	
	
}
