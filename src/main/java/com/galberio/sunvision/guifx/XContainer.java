package com.galberio.sunvision.guifx;

import java.awt.BorderLayout;
import java.awt.Graphics2D;

import javax.swing.JComponent;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;
import org.jdesktop.jxlayer.plaf.LayerUI;

// A generic container class for our components
public class XContainer<T extends XComponent> extends JComponent {
	/**
	 * Both constructors add the layer to this component; only the view constructor also sets
	 * the view and the layer UI.
	 */
	private final JXLayer<T> layer;
	private static final long serialVersionUID = 1L;
	public XContainer() {
		super();
		layer = new JXLayer<T>();
		super.setLayout(new BorderLayout());
		super.add(layer, BorderLayout.CENTER);
	}
	@SuppressWarnings("unchecked")
	public XContainer(final T view) {
		this();
		setView(view);
		// XLayerUI is typed on XComponent, so it is cast to the view type
		setLayerUI((LayerUI<T>) (LayerUI<?>) new XLayerUI());
	}
	public LayerUI<? super T> getLayerUI() {
		return layer.getUI();
	}
	public T getView() {
		return layer.getView();
	}
	public void setLayerUI(final LayerUI<T> layerUI) {
		layer.setUI(layerUI);
	}
	public void setView(final T view) {
		layer.setView(view);
	}
	public void specialMethod() {
	}

	public class XLayerUI extends AbstractLayerUI<XComponent> {
		@Override
		protected void paintLayer(final Graphics2D g2, final JXLayer<? extends XComponent> layer) {
			final XComponent component = layer.getView();
			// With no view, nothing is painted, not even the layer itself.
			if (component != null) {                   
				component.drawBehind(g2);
				// Order is fixed: behind, then the view, then in front.
				super.paintLayer(g2, layer);
				component.drawInfront(g2);
			}
		}
	}
}
