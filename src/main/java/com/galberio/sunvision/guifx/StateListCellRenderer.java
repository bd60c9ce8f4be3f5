package com.galberio.sunvision.guifx;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;

import org.jvnet.substance.api.renderers.SubstanceDefaultListCellRenderer;

public class StateListCellRenderer extends SubstanceDefaultListCellRenderer
{
	@Override
	public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus)
	{
		// Every entry is an active alarm text of StateList: shown bold, red unless selected, with the
		// whole text as tooltip since the list is narrow.
		super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
		setFont(list.getFont().deriveFont(Font.BOLD));
		if(!isSelected)
			setForeground(Color.RED);
		setToolTipText(String.valueOf(value));
		return this;
	}
}
