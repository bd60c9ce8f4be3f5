package com.galberio.sunvision;

import com.galberio.data.VirtualUps;
import com.galberio.nsio.SISERBus;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * "Demo" tab: load (W) and status of the four demo inverters that registerListener puts in bus
 * slots 0-3. Each change goes into the VirtualUps and is announced to the listeners of the bus.
 */
public class DemoPanel extends JPanel {
	SISERBus bus;
	JLabel[] name = new JLabel[4];
	JSlider[] load = new JSlider[4];
	JLabel[] watt = new JLabel[4];
	JComboBox[] status = new JComboBox[4];

	public DemoPanel() {
		setLayout(new GridBagLayout());
		String[] states = {getLocalizedText("wait"), getLocalizedText("Running"), getLocalizedText("fault"), getLocalizedText("permfault")};
		for (int i = 0; i < 4; i++) {
			final int n = i;
			name[i] = new JLabel();
			load[i] = new JSlider();
			watt[i] = new JLabel();
			status[i] = new JComboBox(states);
			load[i].setEnabled(false);
			status[i].setEnabled(false);
			Insets in = new Insets(4, 4, 4, 4);
			add(name[i], new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
			add(load[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, in, 0, 0));
			add(watt[i], new GridBagConstraints(2, i, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, in, 0, 0));
			add(status[i], new GridBagConstraints(3, i, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, in, 0, 0));
			load[i].addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					watt[n].setText(load[n].getValue() + " W");
					// Applied when the knob is released, not on every step of a drag.
					if (bus != null && !load[n].getValueIsAdjusting()) {
						bus.getVirtualUps()[n].OUTPUTLOAD = load[n].getValue();
						bus.fireDataChangedEvent();
					}
				}
			});
			status[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (bus != null) {
						bus.getVirtualUps()[n].STATUSCODE[0] = (byte) status[n].getSelectedIndex();
						bus.fireDataChangedEvent();
					}
				}
			});
		}
	}

	/**
	 * Called from buildTree, which may run off the event thread: the controls take the values of
	 * slots 0-3 there, and only afterwards the bus is kept, so setting them fires nothing.
	 */
	public void setBus(final SISERBus siserBus) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				bus = null;
				for (int i = 0; i < 4; i++) {
					VirtualUps vu = siserBus.getVirtualUps()[i];
					name[i].setText(vu.toString());
					load[i].setMaximum(Math.max(vu.NOMINALPOWERVA, vu.OUTPUTLOAD));
					load[i].setValue(vu.OUTPUTLOAD);
					status[i].setSelectedIndex(vu.STATUSCODE[0]);
					load[i].setEnabled(true);
					status[i].setEnabled(true);
				}
				bus = siserBus;
			}
		});
	}

	private String getLocalizedText(String text) {
		try {
			return ResourceBundle.getBundle("i18n/sunvision").getString(text);
		} catch (Exception e) {
			return text;
		}
	}
}
