/*
 * Tree node for the plant navigation tree that carries a device's connection data (ip, port,
 * device count, index) plus optional VirtualUps and VirtualizedPVI references. userObject is kept
 * equal to name so the tree displays the name. The static block loads the icons once, from
 * resources beside SunVision.
 */
package com.galberio.sunvision.guifx;

import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.sunvision.SunVision;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class PVITreeNode extends DefaultMutableTreeNode{
    
     static ImageIcon ups_pc;
     static ImageIcon locale;
     static ImageIcon sun;
     static ImageIcon moon;
     static ImageIcon remote;
     static ImageIcon cassetteparallelo;
    static ImageIcon panel;
     public String ip;
    public int port,numDev,index;
    public String name;
    public  nodeType type;
    
      public VirtualUps u;
      public VirtualizedPVI vi;
      
       /**
        * Kind of node; the one-argument constructor always yields PANEL_TYPE.
        */
       public enum nodeType {LOCAL_TYPE,REMOTE_TYPE,UPS_PC_TYPE,UPS_TYPE,MOON_TYPE,STRING_TYPE,PANEL_TYPE};
     

    static {
        	sun = new ImageIcon(SunVision.class.getResource("images/sun.png"));
		ups_pc = new  ImageIcon	(SunVision.class.getResource("images/sun.png"));
        locale = new ImageIcon	(SunVision.class.getResource("images/locale.png"));
	      sun = new ImageIcon	(SunVision.class.getResource("images/sun.png"));
	      moon = new ImageIcon	(SunVision.class.getResource("images/moon.png"));
	      remote = new ImageIcon	(SunVision.class.getResource("images/sun.png"));
     cassetteparallelo = new ImageIcon	(SunVision.class.getResource("images/24/cabinet_flash.png"));  
     panel         = new ImageIcon	(SunVision.class.getResource("images/16/solar_panel.png"));  
    
}
      
        /**
         * Builds a bare panel node: ip stays null, port, numDev and index stay 0, and u and vi
         * stay null.
         */
        public PVITreeNode(String name){
        this.name=name;
        userObject=name;
        type=nodeType.PANEL_TYPE;
        
    }

    public PVITreeNode(String ip, int port, String name, int numDev, nodeType type, int index,VirtualUps u,VirtualizedPVI vi) {
        this.ip = ip;
        this.port = port;
        this.name = name;
        this.numDev = numDev;
        this.type = type;
        this.userObject=name;
        this.index=index;
        this.u=u;
        this.vi=vi;
        
     
    }
    /**
     * Updates both fields together so the label drawn by the tree follows the new name.
     */
    public void setName(String name){
        this.name=name;
        userObject=name;
    }
   
    
  
        

    
}
