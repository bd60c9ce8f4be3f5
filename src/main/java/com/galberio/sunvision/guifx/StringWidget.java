/*
 * Draws eight string rows stacked 50 units apart, each with a red or green lamp, a current bar and
 * labels. As a ProtocolListener it is registered with the communication interface. dataChanged
 * copies STRINGALARM and STRINGCURRENT from the root VirtualUps into the rows, and the next paint
 * shows them. Rows keep their last values until dataChanged runs again.
 */
package com.galberio.sunvision.guifx;

import com.galberio.CommInterface;
import com.galberio.data.VirtualUps;
import com.galberio.nsio.ProtocolListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class StringWidget implements ProtocolListener
{
	int x,y;
	VirtualUps vu;
	StringWidgetLine[] widgets=new StringWidgetLine[8];
	CommInterface commInterface;

	public StringWidget(int initx,int inity)
	{
		x=initx;
		y=inity;
		for(int i=0;i<8;i++)
		{
			widgets[i]=new StringWidgetLine(x,y+i*50,i);
		}

	}
	
	public void paint(Graphics g)
	{
		// The size 20 font is set on the shared Graphics, so it stays in effect for whatever the
		// caller paints afterwards.
		g.setFont(g.getFont().deriveFont(Font.PLAIN,20));
		for(int i=0;i<8;i++)
			widgets[i].paint(g);

	}
	
	
	
	class StringWidgetLine
	{
		int num;
		int xx,yy;
		boolean isAlarm;
		int current=0;
		public StringWidgetLine(int x,int y,int number)
		{
			xx=x;
			yy=y;
			num=number;
		}
		
		public void paint(Graphics graphics)
		{			
			Graphics2D g2=(Graphics2D)graphics;
			g2.setColor(new Color(20,205,255));
			g2.fillRoundRect(xx,yy,160,40,10,10);
			g2.fillOval(xx-52,yy-2,44,44);
			if(isAlarm)
				g2.setColor(Color.red);
			else
				g2.setColor(new Color(0,185,0));
			
			g2.fillOval(xx-50,yy,40,40);
			// current holds the value in tenths of an amp: 200 gives a bar 150 wide inside the
			// 160 box and the label 20.0A.
			g2.fillRoundRect(xx+5,yy+5,(int)(current*	0.75),30,10,10);
			// The gradient fades from opaque to transparent white between yy+10 and yy+20, giving
			// the bar a highlight that is 10 narrower than the bar itself.
			g2.setPaint(new GradientPaint(0,yy+10,new Color(255,255,255,255),0,yy+20,new Color(255,255,255,00)));
			g2.fillRoundRect(xx+10,yy+10,(int)(current*	0.75)-10,30,10,10);
			g2.setColor(new Color(0,105,45));
			String s=(current/10.0f)+"A";
			FontMetrics fm=g2.getFontMetrics();
			// Each label is drawn twice, first in dark green one unit right and down as a shadow,
			// then in white on top.
			g2.drawString(s,xx+81-fm.stringWidth(s)/2,yy+28);
			// The row number shown is 1-based.
			g2.drawString((num+1)+"",xx-34,yy+28);
			g2.setColor(Color.WHITE);
			g2.drawString(s,xx+80-fm.stringWidth(s)/2,yy+27);
			g2.drawString((num+1)+"",xx-35,yy+27);
			g2.setColor(Color.BLACK);

		}
	}

	public void setRoot(VirtualUps vu)
	{
		this.vu=vu;
		
	}

	public void registerListener(CommInterface commInterface)
	{
		this.commInterface=commInterface;
		commInterface.addProtocolListener(this);
	}
	

	/**
	 * Without a root nothing changes; the arrays must have at least eight entries.
	 */
	public void dataChanged()
	{
		if(vu==null)
			return;
		
		for(int i=0;i<8;i++)
		{
			widgets[i].isAlarm=vu.STRINGALARM[i];
			widgets[i].current=vu.STRINGCURRENT[i];
		}
	}
	
}
