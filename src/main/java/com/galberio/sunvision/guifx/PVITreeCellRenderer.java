/*
 * Tree renderer that lets the default renderer set text and selection colours, then replaces the
 * icon according to the node's type. Every value must be a PVITreeNode, or the cast throws.
 */
package com.galberio.sunvision.guifx;

import java.awt.Component;

import javax.swing.JTree;

import org.jvnet.substance.api.renderers.SubstanceDefaultTreeCellRenderer;

public class PVITreeCellRenderer extends SubstanceDefaultTreeCellRenderer
{
	@Override
	public Component getTreeCellRendererComponent(JTree tree,Object value,boolean selected,boolean expanded,boolean leaf,int row,boolean hasFocus)
	{
		PVITreeNode node = (PVITreeNode) value;

                super.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,hasFocus);
                switch(node.type)
		{
			// Remote and UPS nodes get the string-monitor icon only when a unit is attached and
			// flagged STRINGMONITOR. Types not listed keep the default renderer's icon.
			case REMOTE_TYPE : {if(node.u!=null&&node.u.STRINGMONITOR)
				setIcon(PVITreeNode.cassetteparallelo);
				else setIcon(PVITreeNode.sun);
				break;}
			case UPS_PC_TYPE : {setIcon(PVITreeNode.sun); break;}  
			case UPS_TYPE : {if(node.u!=null&&node.u.STRINGMONITOR)
				setIcon(PVITreeNode.cassetteparallelo);
				else setIcon(PVITreeNode.sun);
				break;}
			case MOON_TYPE : {setIcon(PVITreeNode.moon); break;}
			case LOCAL_TYPE : {setIcon(PVITreeNode.locale); break;}
			case PANEL_TYPE : {setIcon(PVITreeNode.panel); break;}
			default: break;
		}
		return this;
	}
}
