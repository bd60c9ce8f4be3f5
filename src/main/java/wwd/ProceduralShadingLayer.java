/*
 * Builds a hillshade overlay for World Wind by drawing each tile image in code. The constructor
 * fixes the level set and asks for transparent textures, and the parent class then calls
 * createTileImage for each tile. Once setWwd has supplied the window, each pixel samples the
 * globe's elevation around its centre, builds a surface normal, and darkens the pixel by how far
 * it faces away from a fixed light. Until then, tiles get a white placeholder with a red cross.
 */
package wwd;

import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.TextureTile;
import gov.nasa.worldwind.util.LevelSet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class ProceduralShadingLayer extends ProceduralTiledImageLayer
{
    public ProceduralShadingLayer()
    {
        super(makeLevels());

        this.setUseTransparentTextures(true);
    }

    private static LevelSet makeLevels()
    {
        AVList params = new AVListImpl();
        params.setValue(AVKey.TILE_WIDTH, 128);
        params.setValue(AVKey.TILE_HEIGHT, 128);
        params.setValue(AVKey.DATA_CACHE_NAME, "Tests/ProceduralShading");
        params.setValue(AVKey.SERVICE, "*");
        params.setValue(AVKey.DATASET_NAME, "*");
        params.setValue(AVKey.FORMAT_SUFFIX, ".png");
        params.setValue(AVKey.NUM_LEVELS, 10);
        params.setValue(AVKey.NUM_EMPTY_LEVELS, 4);
        // Level-zero tiles span 36 by 36 degrees, giving 5 rows by 10 columns over the full
        // sphere. The first 4 of the 10 levels are empty.
        params.setValue(AVKey.LEVEL_ZERO_TILE_DELTA, new LatLon(Angle.fromDegrees(36), Angle.fromDegrees(36)));
        params.setValue(AVKey.SECTOR, Sector.FULL_SPHERE);

        return new LevelSet(params);
    }

    private Vec4 light = new Vec4(1, 1, -1).normalize3();
    /**
     * Floor on the lit term, which caps the overlay's darkness at an alpha of 0.7.
     */
    private double ambiant = .3;
    private WorldWindowGLCanvas wwd;

    public void setWwd(WorldWindowGLCanvas wwd)
    {
        this.wwd = wwd;
    }

    protected BufferedImage createTileImage(TextureTile tile, BufferedImage image)
    {
        int width = tile.getLevel().getTileWidth();
        int height = tile.getLevel().getTileHeight();

        Graphics2D g2 = image.createGraphics();

        if (this.wwd != null)
        {
            Globe globe = this.wwd.getModel().getGlobe();

            // Degrees per pixel. For a 128-pixel tile at level zero, this is 36 / 128 = 0.28125.
            double latStep = tile.getSector().getDeltaLatDegrees() / height;
            double lonStep = tile.getSector().getDeltaLonDegrees() / width;

            for (int x = 0; x < width; x++)
            {
                // Adds half a step so that each sample sits at the pixel's centre.
                double lon = tile.getSector().getMinLongitude().degrees + lonStep * x + lonStep / 2;

                for (int y = 0; y < height; y++)
                {
                    // Latitude falls as y rises because image row 0 is the tile's north edge.
                    double lat = tile.getSector().getMaxLatitude().degrees - latStep * y - latStep / 2;

                    Vec4 point = globe.computePointFromPosition(Angle.fromDegrees(lat), Angle.fromDegrees(lon), 0);
                    Vec4 px = globe.computePointFromPosition(Angle.fromDegrees(lat), Angle.fromDegrees(lon - lonStep / 2), 0);
                    Vec4 py = globe.computePointFromPosition(Angle.fromDegrees(lat + latStep / 2), Angle.fromDegrees(lon), 0);

                    double el0 = globe.getElevation(Angle.fromDegrees(lat), Angle.fromDegrees(lon));
                    double elx = globe.getElevation(Angle.fromDegrees(lat), Angle.fromDegrees(lon - lonStep / 2));
                    double ely = globe.getElevation(Angle.fromDegrees(lat + latStep / 2), Angle.fromDegrees(lon));

                    // Each slope vector pairs the ground distance to the half-step west or north
                    // sample with the elevation difference as its third component. Their cross
                    // product gives the normal.
                    Vec4 vx = new Vec4(point.distanceTo3(px), 0, elx - el0).normalize3();
                    Vec4 vy = new Vec4(0, point.distanceTo3(py), ely - el0).normalize3();

                    Vec4 normal = vx.cross3(vy).normalize3();

                    // Alpha of a black pixel. A lit term of 0.9 gives 0.1, while any term at or
                    // below 0.3 gives 0.7.
                    double shade = 1 - Math.max(-light.dot3(normal), ambiant);
                    image.setRGB(x, y, new Color(0f, 0f, 0f, (float) shade).getRGB());
                }
            }
        }
        else
        {
            g2.setPaint(Color.WHITE);
            g2.fillRect(0, 0, width, height);

            g2.setPaint(Color.RED);
            g2.drawLine(0, 0, width, height);
            g2.drawLine(0, height, width, 0);
        }

        return image;
    }

    @Override
    public String toString()
    {
        return "Procedural Shading";
    }
}
