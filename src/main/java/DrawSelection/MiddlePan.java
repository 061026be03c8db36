/*
 * Shows the strip between the sketch and the list: a cut-off label and field, a progress bar while
 * work runs, and an accept button once a ranking exists. setWaiting and removeWaiting swap which
 * children are shown, and the field is disabled while waiting so the cut-off stays fixed during
 * loading or correlating.
 */
package DrawSelection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class MiddlePan extends JPanel implements ActionListener {

	private int border;
	private JTextField tf;
	private JLabel label;
	private JButton accept;
	private DrawControl dc;
	private JProgressBar progress;
	public MiddlePan(
			final DrawControl _d
			) {
		border = 0;
		dc = _d;
		tf = new JTextField("0.6");
		tf.setPreferredSize(new Dimension(50, 30));
		accept = new JButton("Accept Selection");
		accept.setPreferredSize(new Dimension(295, 30));
		accept.addActionListener(this);
		progress = new JProgressBar();
		progress.setStringPainted(true);
		progress.setPreferredSize(new Dimension(295, 30));
		label = new JLabel("Correlation cut-off: ");
		// The 310-pixel left gap pushes the label right when nothing sits to its left; with the
		// 295-wide bar or button present it shrinks to 10.
		label.setBorder(BorderFactory.createEmptyBorder(0, 310, 0, 0));
		add(label);
		add(tf);
		setOpaque(false);
	}

	public double getCutoff() {
		double d = 0.6;
		try {
			d = Double.parseDouble(tf.getText());
		}
		catch (final Exception e) {
			// Text that does not parse falls back to 0.6, so the filter always has a value.
			d = 0.6;
		}
		return d;
	} // End of method

	public void setWaiting(
			final String _text
			) {
		progress.setString(_text);
		progress.setValue(0);
		removeAll();
		validate();
		label.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		tf.setEnabled(false);
		add(progress);
		add(label);
		add(tf);
		validate();
	} // End of method

	public void removeWaiting(
			final boolean _mode
			) {
		removeAll();
		validate();
		// true shows the accept button; false restores the wide label gap for the idle layout.
		if (_mode) add(accept);
		else label.setBorder(BorderFactory.createEmptyBorder(0, 310, 0, 0));
		tf.setEnabled(true);
		add(label);
		add(tf);
	} // End of method

	public void setProgress(
			final int _prog
			) {
		progress.setValue(_prog);
	} // End of method

	public void paint(
			final Graphics _g
			) {
		final Graphics2D g2d = (Graphics2D) _g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		final GradientPaint gradient = new GradientPaint(
				0, getHeight()-40, new Color(240,240,235),
				0, getHeight(), new Color(220,220,215));
		g2d.setPaint (gradient);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		g2d.setColor(Color.WHITE);
		g2d.setColor(new Color(120, 120, 115));
		g2d.drawLine(0, getHeight()-1, getWidth(), getHeight()-1);
		// Children are painted after the gradient; setOpaque(false) keeps super.paint from
		// covering it.
		super.paint(g2d);
	}

	@Override
	public void actionPerformed(
			final ActionEvent e
			) {
		final Object o = e.getSource();
		// The accept button sends the rows above the cut-off, which ends with the window being
		// closed.
		if (o.equals(accept)) { 
			dc.sendSelection();
		}
	} // End of method
}
