package wwd;

import static org.junit.Assert.*;

import gov.nasa.worldwind.layers.TextureTile;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ProceduralShadingLayerTest {

    @Test
    public void tileWithoutWindowIsWhiteWithRedCross() {
        ProceduralShadingLayer layer = new ProceduralShadingLayer();
        // A tile of the first non-empty level, split from a top-level tile as WorldWind does, and
        // painted into a blank image of the level's tile size as forceTextureLoad does (making the
        // texture itself needs OpenGL).
        TextureTile tile = layer.getTopLevels().get(0);
        for (int i = 1; i <= 4; i++)
            tile = tile.createSubTiles(layer.getLevels().getLevel(i))[0];
        BufferedImage image = layer.createTileImage(tile, new BufferedImage(tile.getLevel().getTileWidth(),
            tile.getLevel().getTileHeight(), BufferedImage.TYPE_INT_ARGB));

        assertEquals(128, image.getWidth());
        assertEquals(128, image.getHeight());
        assertEquals(Color.WHITE.getRGB(), image.getRGB(64, 10));
        assertEquals(Color.WHITE.getRGB(), image.getRGB(10, 64));
        assertEquals(Color.RED.getRGB(), image.getRGB(20, 20));
        assertEquals(Color.RED.getRGB(), image.getRGB(100, 100));
        assertEquals(Color.RED.getRGB(), image.getRGB(100, 128 - 100));
    }
}
