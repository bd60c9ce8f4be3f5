/*
 * A label whose background painter draws a rounded lamp, with a gradient fill, a large bold topic
 * text and a glossy highlight at the top. set supplies the topic, the label text and a colour
 * code. The painter reads color, isLit and topic each time it paints.
 */
package com.galberio.sunvision.guifx;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.painter.Painter;

public class LightLed extends JXLabel {
    
    /**
     * Code 1 is yellow, 2 is red and 3 is pale blue. Any other value keeps the pale blue default.
     */
    int color;
    /**
     * Starts true. When it is false, the painter draws nothing.
     */
    boolean isLit = true;
    
    String topic="LightLed";
    
    
    public LightLed(){
        super();
        setBackgroundPainter(new LightLedPainter());
        setHorizontalAlignment(CENTER);
    }
    
    public void set(String topic, String text, int color){
        this.topic = topic;
        // This 11 pt font is for the label's own text. The topic is drawn separately by the
        // painter in 25 pt bold Dialog.
        setFont(getFont().deriveFont(Font.PLAIN, 11));
        setText(text);
        this.color = color;
        
    }
    
    class LightLedPainter implements Painter {
        public void paint(Graphics2D g, Object arg, int w, int h) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            
            Color c = new Color(128,128,255,240);
            if (isLit){
                switch (color){
                    case 1:
                        c = Color.YELLOW;
                        break;
                    case 2:
                        c = Color.RED;
                        break;
                    case 3:
                        c = new Color(128,128,255,240);
                        break;
                }
            }else{
                // The colour set here is never used to draw anything, so an unlit lamp leaves the
                // background bare.
                g.setColor(new Color(0,0,0,0));
            }
            
            if (isLit){
                g.setColor(c.darker());   
                
                // The outline uses w-1 and h-1 so the stroke stays inside the bounds. The fill
                // below is inset by one pixel so it does not cover the outline.
                g.drawRoundRect (0, 0, w-1, h-1, 20, 20);
                
                GradientPaint gradientPaint= new GradientPaint(0,0,c.darker(),0,h,c);
                g.setPaint(gradientPaint);
                g.fillRoundRect(1,1,w-2,h-2,20,20);
                
                g.setColor(c);
                g.setFont(new Font(Font.DIALOG, Font.BOLD, 25));
                // The topic is drawn at a fixed (10,30) in the lamp colour. Since this is the
                // background painter, it appears behind the label's text.
                g.drawString(topic, 10,30);
                
                // glossy highlight at the top
                gradientPaint= new GradientPaint(0,0,Color.WHITE,0,20,new Color(255,255,255,0));
                g.setPaint(gradientPaint);
                // The highlight fades from white to transparent over the top 20 px.
                g.fillRoundRect(3,3,w-6,h-2,20,20);
            }
        }
    }
}
