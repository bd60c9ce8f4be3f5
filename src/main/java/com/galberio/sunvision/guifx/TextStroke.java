package com.galberio.sunvision.guifx;

import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * Stroke that writes a text along the stroked path: each glyph, from the start of the path, is
 * centred on its place along the path and turned to the path direction, with its baseline on the
 * path. Glyphs that do not fit in the path length are left out.
 */
public class TextStroke implements Stroke {

	private final String text;
	private final Font font;

	public TextStroke(String text, Font font) {
		this.text = text;
		this.font = font;
	}

	public Shape createStrokedShape(Shape shape) {
		GlyphVector gv = font.createGlyphVector(new FontRenderContext(null, true, true), text);
		GeneralPath result = new GeneralPath();
		PathIterator it = new FlatteningPathIterator(shape.getPathIterator(null), 1);
		float[] p = new float[6];
		float moveX = 0, moveY = 0, lastX = 0, lastY = 0;
		// walked: path length before the current segment; g: next glyph to place
		float walked = 0;
		int g = 0;
		int n = gv.getNumGlyphs();
		while (!it.isDone() && g < n) {
			int type = it.currentSegment(p);
			if (type == PathIterator.SEG_MOVETO) {
				moveX = lastX = p[0];
				moveY = lastY = p[1];
			} else {
				if (type == PathIterator.SEG_CLOSE) {
					p[0] = moveX;
					p[1] = moveY;
				}
				float dx = p[0] - lastX, dy = p[1] - lastY;
				float len = (float) Math.sqrt(dx * dx + dy * dy);
				double angle = Math.atan2(dy, dx);
				while (g < n) {
					float x = (float) gv.getGlyphPosition(g).getX();
					float mid = x + gv.getGlyphMetrics(g).getAdvance() / 2;
					if (mid > walked + len)
						break;
					float t = (mid - walked) / len;
					AffineTransform at = new AffineTransform();
					at.translate(lastX + t * dx, lastY + t * dy);
					at.rotate(angle);
					at.translate(-mid, 0);
					result.append(at.createTransformedShape(gv.getGlyphOutline(g)), false);
					g++;
				}
				walked += len;
				lastX = p[0];
				lastY = p[1];
			}
			it.next();
		}
		return result;
	}
}
