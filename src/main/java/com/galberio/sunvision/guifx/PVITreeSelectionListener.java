package com.galberio.sunvision.guifx;

import com.galberio.sunvision.SunVision;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class PVITreeSelectionListener implements TreeSelectionListener {
    SunVision pcp;
    JTree albero;

    public PVITreeSelectionListener(SunVision pcp,JTree albero) {
        this.pcp=pcp;
        this.albero=albero;
    }
    
    
    
    
    
    
    
     @Override
         public void valueChanged(TreeSelectionEvent e) {
             // Every node in this tree must be a PVITreeNode or the cast throws; the result is
             // null when the selection is cleared.
             PVITreeNode u = (PVITreeNode) albero.getLastSelectedPathComponent();
             if(u==null)return;
             if(u.u!=null && u.u.STRINGMONITOR){
            	 pcp.showStringMonitor();
             }else{
            	 pcp.showInverter();
             }
             
             System.out.println(u.ip+","+u.numDev);
             // vi takes precedence over the node itself as the new root.
             if (u.vi!=null)
              
              pcp.setRoot(u.vi);
             else
                 pcp.setRoot(u);
              
              // Only a node with neither vi nor u sets luna; any other selection resets it to
              // null.
              if (u.vi==null &&
            		  u.u==null) { 
            	  pcp.luna = (String)u.name;
            	  pcp.showLuna();
              }
              else pcp.luna=null;
                 
         }
    
    
}
