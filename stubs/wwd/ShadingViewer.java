/*
 * Stand-in for a program hosting the WorldWind layer ProceduralShadingLayer (nothing in SunVision
 * adds it to a window): a WorldWind window in offline mode, with a flat globe (zero elevations)
 * and no layer that reaches the network, the Blue Marble picture bundled in the WorldWind jar
 * under the shading layer, which is given the window (setWwd) so that its tiles are shaded from
 * the globe.
 *   java -cp target/sunvision.jar wwd.ShadingViewer
 */
package wwd;

import gov.nasa.worldwind.BasicModel;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Earth;
import gov.nasa.worldwind.layers.Earth.BMNGOneImage;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.terrain.ZeroElevationModel;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ShadingViewer {

    public static void main(String[] args) throws Exception {
        // Before the first WorldWind object, so that no retrieval from WorldWind's servers starts.
        WorldWind.setOfflineMode(true);
        SwingUtilities.invokeAndWait(new Runnable() {

            public void run() {
                WorldWindowGLCanvas wwd = new WorldWindowGLCanvas();
                Earth earth = new Earth();
                earth.setElevationModel(new ZeroElevationModel());
                ProceduralShadingLayer shading = new ProceduralShadingLayer();
                shading.setWwd(wwd);
                LayerList layers = new LayerList();
                layers.add(new BMNGOneImage());
                layers.add(shading);
                wwd.setModel(new BasicModel(earth, layers));
                // Close enough to show the layer: it draws level 5 (1.125 degree tiles) from here.
                wwd.getView().setEyePosition(Position.fromDegrees(44, 11, 1e6));
                JFrame frame = new JFrame(shading.toString());
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(wwd);
                frame.setSize(800, 600);
                frame.setVisible(true);
            }
        });
    }
}
