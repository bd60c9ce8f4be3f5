/*
 * Draws four I/O lamps inside a 160x40 rounded box captioned "J3" and "J5". Each lamp is yellow or
 * pale blue depending on one of the low four bits of a status byte. A white-to-transparent gloss
 * oval is then drawn over each lamp.
 */
package com.galberio.sunvision.guifx;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class IOWidget {
	int x,y;
	
	public IOWidget(int x,int y){
		this.x = x;
		this.y = y;
		
	}
	
	public void paint(Graphics g, byte status){
            Graphics2D g2d = (Graphics2D)g;
            g2d.setColor(new Color(150,255,255));
            g2d.drawString("J3", x+89, y);
            g2d.drawString("J5", x+126, y);
            g2d.setColor(new Color(20,205,255));
            g2d.fillRoundRect(x, y, 160, 40, 10, 10);
            g2d.setColor(new Color(0,185,0));
            
            // the first two bits are lit when set, the other two when clear
            for (int i=0;i<4;i++){
                
                   // Yellow is the lit colour and pale blue the unlit one. Only bits 0 to 3 are
                   // read, so sign extension of the byte does not matter.
                   if (i<2){
                       if (((status>>>i)&1)==1){
                        g2d.setColor(Color.YELLOW);
                       }else{
                        g2d.setColor(new Color(128,128,255));
                       }
                    }else{
                       if (((status>>>i)&1)==1){
                        g2d.setColor(new Color(128,128,255));
                       }else{
                        g2d.setColor(Color.YELLOW);
                       }
                    }   
                   // Lamps are placed right to left: bit 0 at x+138 and bit 3 at x+81.
                   g2d.fillOval(x+138-i*19, y+7, 15, 26);
            }
            // The gradient uses absolute y values, so it runs from opaque white at y+10 to fully
            // transparent at y+20.
            g2d.setPaint(new GradientPaint(0,y+10,new Color(255,255,255,255),0,y+20,new Color(255,255,255,0)));
            for (int i=4;i<8;i++){
                   
                   // For i = 4 to 7 the 7 px ovals start at x+85, x+104, x+123 and x+142. Each is
                   // centred on one of the 15 px lamps.
                   g2d.fillOval(x+9+i*19, y+12, 7, 26);
            }
            
	}
}
