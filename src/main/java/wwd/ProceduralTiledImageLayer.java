package wwd;

import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.TextureTile;
import gov.nasa.worldwind.layers.TiledImageLayer;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.util.LevelSet;

import java.awt.image.BufferedImage;

import com.jogamp.opengl.util.texture.awt.AWTTextureIO;

/**
 * A tiled image layer whose tiles are painted by the subclass (createTileImage) instead of being
 * downloaded. Requested tiles are painted on the WorldWind task service, nearest first.
 */
public abstract class ProceduralTiledImageLayer extends TiledImageLayer
{
    public ProceduralTiledImageLayer(LevelSet levelSet)
    {
        super(levelSet);
    }

    /**
     * Paints the tile into image, a blank ARGB image of the level's tile size, and returns the
     * image to use.
     */
    protected abstract BufferedImage createTileImage(TextureTile tile, BufferedImage image);

    protected void requestTexture(DrawContext dc, TextureTile tile)
    {
        Vec4 reference = this.getReferencePoint(dc);
        if (reference != null)
            tile.setPriority(tile.getCentroidPoint(dc.getGlobe()).distanceTo3(reference));

        this.getRequestQ().add(new RequestTask(tile));
    }

    protected void forceTextureLoad(TextureTile tile)
    {
        BufferedImage image = new BufferedImage(tile.getLevel().getTileWidth(), tile.getLevel().getTileHeight(),
            BufferedImage.TYPE_INT_ARGB);
        image = this.createTileImage(tile, image);

        tile.setTextureData(AWTTextureIO.newTextureData(Configuration.getMaxCompatibleGLProfile(), image,
            this.isUseMipMaps()));
        TextureTile.getMemoryCache().add(tile.getTileKey(), tile);
        this.firePropertyChange(AVKey.LAYER, null, this);
    }

    /**
     * Equal for the same tile, so the task service does not queue a tile twice; lower priority
     * (distance to the eye's reference point) runs first.
     */
    private class RequestTask implements Runnable, Comparable<RequestTask>
    {
        private final TextureTile tile;

        RequestTask(TextureTile tile)
        {
            this.tile = tile;
        }

        public void run()
        {
            forceTextureLoad(this.tile);
        }

        public int compareTo(RequestTask that)
        {
            return Double.compare(this.tile.getPriority(), that.tile.getPriority());
        }

        @Override
        public boolean equals(Object o)
        {
            return o instanceof RequestTask && this.tile.equals(((RequestTask) o).tile);
        }

        @Override
        public int hashCode()
        {
            return this.tile.hashCode();
        }
    }
}
