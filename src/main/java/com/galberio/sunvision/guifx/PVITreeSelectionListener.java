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
             // Every node in this tree must be a PVITreeNode or the cast throws; the result is
             // null when the selection is cleared.
             PVITreeNode u = (PVITreeNode) albero.getLastSelectedPathComponent();
             if(u==null)return;
             if(u.u!=null && u.u.STRINGMONITOR){
            	 app.showStringMonitor();
             }else{
            	 app.showInverter();
             }
             
             System.out.println(u.ip+","+u.numDev);
             // vi takes precedence over the node itself as the new root.
             if (u.vi!=null)
              
              app.setRoot(u.vi);
             else
                 app.setRoot(u);
              
              // Only a node with neither vi nor u sets luna; any other selection resets it to
              // null.
              if (u.vi==null &&
            		  u.u==null) { 
            	  app.luna = (String)u.name;
            	  app.showLuna();
              }
              else app.luna=null;
                 
         }
    
    
}
