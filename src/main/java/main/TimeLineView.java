package main;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JPanel;

/**
 * Timeline heat map in VideoFrame
 *
 */
public class TimeLineView extends JPanel {
	/**
	 * generated serial version UID
	 */
	private static final long serialVersionUID = 5524494639508469105L;
	private double[] timeLine = null;
	private int frame = 0;
	private boolean blueYellow = false;
	/**
	 * Set transition information for current heat map
	 * @param _timeLine the transition information
	 */
	public void setTimeLine(double[] _timeLine) {
		timeLine = _timeLine;
		repaint();
	}
	/**
	 * Create heat map
	 */
	public TimeLineView() {
		setPreferredSize(new Dimension(300,80));
		setBackground(new Color(250, 250, 250));
	}
	/**
	 * Set current frame to heat map
	 * @param _videoFrame current frame
	 */
	public void setFrame(int _videoFrame) {
		// This does not repaint, so the caller must trigger a repaint.
		frame = _videoFrame;
	}
	@Override
	public void paint(Graphics _g) {
		((Graphics2D) _g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		Graphics2D g2d = (Graphics2D) _g;
		super.paint(g2d);
		// The gradient covers the whole panel after super.paint.
		GradientPaint gradient = new GradientPaint(getHeight(), 20,
				Color.white, getHeight(), getHeight(),
				new Color(245, 245, 245));
		g2d.setPaint(gradient);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		Stroke stroke = new BasicStroke(1.2f, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND);
		g2d.setStroke(stroke);
		int middle = getHeight() / 2;
		g2d.setColor(new Color(230, 230, 230));
		g2d.drawLine(0, middle, getWidth(), middle);
		if (timeLine != null) {
			// The width is split into timeLine.length slots. Only length - 1 segments are drawn,
			// so the last slot stays empty.
			double lineLength = 1.0 * getWidth() / timeLine.length;
			// Marker for the current frame
			g2d.drawLine((int) Math.round(frame * 1.0 / timeLine.length 	
					* getWidth()), 0,
					(int) Math.round(frame * 1.0 / timeLine.length 	
							* getWidth()), getHeight());
			// Heat map display
			for (int i = 0; i < timeLine.length - 1; i++) {
				double colorBase = timeLine[i];
				// Values must lie in [-1, 1], because Color rejects components outside 0 to 255.
				// Positive values draw red and negative values draw green.
				int r = Math.max(0, (int) Math.round(255.0 * colorBase));
				int g = Math.max(0, (int) Math.round(255.0 * -colorBase));
				int b = 0;
				// Heat map: Color scheme of blue (negative), black and
				// yellow (positive values)
				if (blueYellow) {
					// Positive values give yellow and negative values give blue. For 0.5 this is r
					// = g = 128 and b = 35.
					r = Math.max((int) Math.round(70.0 * Math.abs(colorBase)),
							(int) Math.round(255.0 * colorBase));
					g = Math.max((int) Math.round(70.0 * Math.abs(colorBase)),
							(int) Math.round(255.0 * colorBase));
					b = Math.max((int) Math.round(70.0 * Math.abs(colorBase)),
							(int) Math.round(255.0 * -colorBase));
				}
				g2d.setColor(new Color(r, g, b));
				// A value of +1 maps to the top edge and -1 to the bottom edge.
				g2d.drawLine((int) Math.round(lineLength * i), middle
						- (int) Math.round(timeLine[i] * getHeight() / 2.0),
						(int) Math.round(lineLength * (i + 1)), middle
								- (int) Math.round(timeLine[i + 1]
										* getHeight() / 2.0));
			}
		}
		g2d.setColor(new Color(0, 0, 0));
		// The border is drawn last so it sits over the line.
		g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}
	/**
	 * Set color state to heat map
	 * @param _c color state
	 */
	public void setColorState(boolean _c) {
		blueYellow = _c;
	}
}
