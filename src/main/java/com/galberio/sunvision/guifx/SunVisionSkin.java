/*
 * Defines a Substance skin whose default bundle uses SunGlare for active, Metallic for default and
 * LightGray for disabled state. The title panes are registered as decoration areas painted with
 * the active scheme. The constructor also installs standard shaper, gradient and border painters
 * and classic decoration and highlight painters. setWatermark lets a caller supply an image
 * watermark, and getDisplayName returns NAME.
 */
package com.galberio.sunvision.guifx;

import org.jvnet.substance.api.ComponentState;
import org.jvnet.substance.api.SubstanceColorScheme;
import org.jvnet.substance.api.SubstanceColorSchemeBundle;
import org.jvnet.substance.api.SubstanceSkin;
import org.jvnet.substance.colorscheme.LightGrayColorScheme;
import org.jvnet.substance.colorscheme.MetallicColorScheme;
import org.jvnet.substance.colorscheme.SunGlareColorScheme;
import org.jvnet.substance.painter.border.StandardBorderPainter;
import org.jvnet.substance.painter.decoration.ClassicDecorationPainter;
import org.jvnet.substance.painter.decoration.DecorationAreaType;
import org.jvnet.substance.painter.gradient.StandardGradientPainter;
import org.jvnet.substance.painter.highlight.ClassicHighlightPainter;
import org.jvnet.substance.shaper.StandardButtonShaper;
import org.jvnet.substance.watermark.SubstanceImageWatermark;

/**
 * SunVision skin.
 */

public class SunVisionSkin extends SubstanceSkin {

    /**
     * Display name of this skin.
     */
    public static final String NAME = "SunVision";

    /**
     * Creates the new SunVision skin.
     */
    public SunVisionSkin() {
        SubstanceColorScheme activeScheme = new SunGlareColorScheme();

        SubstanceColorScheme defaultScheme = new MetallicColorScheme();

        SubstanceColorScheme disabledScheme = new LightGrayColorScheme();

        // The constructor argument order is active, default, then disabled.
        SubstanceColorSchemeBundle defaultSchemeBundle = new SubstanceColorSchemeBundle(
                activeScheme, defaultScheme, disabledScheme);
        // A separate SunGlare instance serves as the highlight scheme. It is registered with an
        // empty state array.
        defaultSchemeBundle.registerHighlightColorScheme(
                new SunGlareColorScheme(), new ComponentState[0]);

        // Registering under NONE makes this bundle apply to components outside any decoration
        // area.
        registerDecorationAreaSchemeBundle(defaultSchemeBundle,
                DecorationAreaType.NONE);

        // Both title pane kinds share the active scheme's colours.
        registerAsDecorationArea(activeScheme,
                DecorationAreaType.PRIMARY_TITLE_PANE,
                DecorationAreaType.SECONDARY_TITLE_PANE);

        // These assign inherited fields of SubstanceSkin, which Substance reads when it paints
        // with this skin.
        buttonShaper = new StandardButtonShaper();
        gradientPainter = new StandardGradientPainter();
        borderPainter = new StandardBorderPainter();
        decorationPainter = new ClassicDecorationPainter();
        highlightPainter = new ClassicHighlightPainter();
    }

    /**
     * Only stores the watermark in the inherited field.
     */
    public void setWatermark(SubstanceImageWatermark imageWatermark) {
        this.watermark = imageWatermark;
    }

    @Override
    public String getDisplayName() {
        return NAME;
    }
}
