/*
 * Reacts to selection in the plant tree by choosing a SunVision view. It shows the string monitor
 * when the node's VirtualUps has STRINGMONITOR set and the inverter view otherwise, then makes the
 * node's VirtualizedPVI, or the node itself, the app root.
 */
package com.galberio.sunvision.guifx;

import com.galberio.sunvision.SunVision;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class PVITreeSelectionListener implements TreeSelectionListener {
    SunVision app;
    JTree albero;

    public PVITreeSelectionListener(SunVision app,JTree albero) {
        this.app=app;
        this.albero=albero;
    }
    
    
    
    
    
    
    
     @Override
         public void valueChanged(TreeSelectionEvent e) {
             // The cast assumes every tree node is a PVITreeNode; null means the selection was
             // cleared.
             PVITreeNode node = (PVITreeNode) albero.getLastSelectedPathComponent();
             if(node==null)return;
             if(node.u!=null && node.u.STRINGMONITOR){
            	 app.showStringMonitor();
             }else{
            	 app.showInverter();
             }
             
             System.out.println(node.ip+","+node.numDev);
             if (node.vi!=null)
              
              app.setRoot(node.vi);
             else
                 app.setRoot(node);
              
              // A node with neither u nor vi opens the luna view keyed by its name; any other
              // selection clears app.luna.
              if (node.vi==null &&
            		  node.u==null) { 
            	  app.luna = node.name;
            	  app.showLuna();
              }
              else app.luna=null;
                 
         }
    
    
}
