/*
 * Lets the user sketch a curve with the mouse and turns it into a normalized series for ranking.
 * Dragging collects raw pixel points. On release with more than ten points, normalize scales them
 * to 0..1 across and -1..1 vertically, smoothOut resamples and averages them, generateOutput maps
 * them back to pixels for drawing, and the y values go to DrawControl.correlateSort. setIconView
 * turns the same panel into a fixed 240 by 75 thumbnail without mouse input.
 */
package DrawSelection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

import javax.swing.JPanel;

public class DrawPane extends JPanel implements MouseListener, MouseMotionListener {

	private DrawControl dc;
	private ArrayList<Integer> xvalues;
	private ArrayList<Integer> yvalues;
	private ArrayList<Double> xvaluesFinal;
	private ArrayList<Double> yvaluesFinal;
	private int border;
	private int smooth;
	private boolean gradient;
	private boolean modifyMode;
	private int fW, fH;
	private double stepsize;
	
	public DrawPane() {
		dc = null;
		border = 15;
		smooth = 8;
		gradient = true;
		modifyMode = true;
		fW = 240;
		fH = 75;
		stepsize = 0.01;
		addMouseMotionListener(this);
		addMouseListener(this);
		xvalues = new ArrayList<Integer>();
		yvalues = new ArrayList<Integer>();
		setBackground(new Color(214,217,223));
	}
	
	public void setDrawControl (
			final DrawControl _dc
			) {
		dc = _dc;
	} // end of method
	
	public ArrayList<Double> getTime() {
		// Null until the first press or a normalize of more than six points fills it.
		return yvaluesFinal;
	}

	public void mouseClicked(
			final MouseEvent _e
			) {
	} // End of method

	@Override
	public void mouseEntered(
			final MouseEvent _e
			) {
	} // End of method

	@Override
	public void mouseExited(
			final MouseEvent _e
			) {
	} // End of method

	@Override
	public void mousePressed(
			final MouseEvent _e
			) {
		xvalues = new ArrayList<Integer>();
		yvalues = new ArrayList<Integer>();
		xvaluesFinal = new ArrayList<Double>();
		yvaluesFinal = new ArrayList<Double>();
		repaint();
	} // End of method

	@Override
	public void mouseReleased(
			final MouseEvent _e
			) {
		// Strokes of ten points or fewer are ignored and stay on screen as drawn.
		if (xvalues.size() > 10) {
			normalize();
			smoothOut();
			generateOutput();
			if (dc != null)
				dc.correlateSort(yvaluesFinal);
			repaint();
		}
	} // End of method

	@Override
	public void mouseDragged(
			final MouseEvent _e
			) {
		xvalues.add(_e.getX());
		yvalues.add(_e.getY());
		// Repaints only a 160-pixel square around the cursor instead of the whole panel.
		repaint(_e.getX()-80, _e.getY()-80, 160, 160);
	} // End of method

	@Override
	public void mouseMoved(
			final MouseEvent _e
			) {
	} // End of method
	
	public void normalize() {
		{
			if (yvalues.size() <= 6) return;
			xvaluesFinal = new ArrayList<Double>();
			yvaluesFinal = new ArrayList<Double>();

			// Normalize X axis 
			int first = xvalues.get(0);
			xvalues.set(0, xvalues.get(0)-first+border);
			xvaluesFinal.add((double)(xvalues.get(0)-border));
			for (int i = 1; i < xvalues.size(); i++) {
				xvalues.set(i, xvalues.get(i)-first+border);
				// Each x is clamped to at least the one before, so moving left gives a vertical
				// step. With border 15, raw 100, 120, 110, 150 become 15, 35, 35, 65, and dividing
				// by 65 minus 15 gives 0, 0.4, 0.4, 1.
				xvalues.set(i, Math.max(xvalues.get(i-1), xvalues.get(i)));
				xvaluesFinal.add((double)(xvalues.get(i)-border));
			}
			double min = xvalues.get(0);
			double max = xvalues.get(xvalues.size()-1) - min;
			for (int i = 0; i < xvalues.size(); i++) {
				xvaluesFinal.set(i, (xvalues.get(i)-min)/max);
			}

			// Normalize Y axis
			first = yvalues.get(0);
			for (int i = 0; i < yvalues.size(); i++) {
				yvalues.set(i, yvalues.get(i)-first);
				yvaluesFinal.add((double)yvalues.get(i));
			}
			double maxY = 0;
			for (int i = 0; i < yvalues.size(); i++) {
				maxY = Math.max(Math.abs(yvaluesFinal.get(i)), maxY);
			}
			for (int i = 0; i < yvalues.size(); i++) {
				yvaluesFinal.set(i, yvaluesFinal.get(i)/maxY);
			}
		}
	} // End of method

	public void setLine (
			final ArrayList<Integer> _xv,
			final ArrayList<Integer> _yv
			) {
		xvalues = _xv;
		yvalues = _yv;
		normalize();
		generateOutput();
		repaint();
	}
	
	private void generateOutput() {
		xvalues = new ArrayList<Integer>();
		yvalues = new ArrayList<Integer>();
		if (gradient) {
			for (int i = 0; i < yvaluesFinal.size(); i++) {
				// Maps -1..1 around the center line: at height 300 with border 15 the half range
				// is 130, so values span y 20 to 280.
				yvalues.add((int)Math.round((getHeight()-2*(border+5))/2 * yvaluesFinal.get(i) + getHeight()/2));
			}
			for (int i = 0; i < xvaluesFinal.size(); i++) {
				xvalues.add((int)Math.round((getWidth()-2*border-10) * xvaluesFinal.get(i) + border + 5.0));
			}
		}
		else {
			for (int i = 0; i < yvaluesFinal.size(); i++) {
				// In icon view the fixed size gives y = 35v + 37 and x = 230v + 5.
				yvalues.add((int)Math.round((fH-4)/2 * yvaluesFinal.get(i) + fH/2));
			}
			for (int i = 0; i < xvaluesFinal.size(); i++) {
				xvalues.add((int)Math.round((fW-10) * xvaluesFinal.get(i) + 5));
			}

		}
	} // End of method
	
	public void smoothOut() {
		final ArrayList<Double> tx = new ArrayList<Double>();
		final ArrayList<Double> ty = new ArrayList<Double>();
		
		// Samples at 0, 0.01, 0.02 and so on below 1, interpolating between the two raw points
		// that strictly bracket j, so a j landing exactly on a raw x gets no sample.
		for (double j = 0; j < 1; j+=stepsize) {
			// The start is pinned to 0, 0, where normalize puts the first point.
			if (j == 0) {
				tx.add(0.0);
				ty.add(0.0);
			}
			for (int i = 1; i < xvalues.size(); i++) {
				if (xvaluesFinal.get(i-1) < j &&
					xvaluesFinal.get(i) > j) {
					double inc = (yvaluesFinal.get(i) - yvaluesFinal.get(i-1)) / (xvaluesFinal.get(i) - xvaluesFinal.get(i-1));
					double d = j - xvaluesFinal.get(i-1);
					double fin = yvaluesFinal.get(i-1) + inc*d;
					tx.add(j);
					ty.add(fin);
					break;
				}
			}
		}
		xvaluesFinal = new ArrayList<Double>();
		yvaluesFinal = new ArrayList<Double>();
		
		for(int i = 0; i < tx.size(); i++) {
			double sum = 0;
			int j = 0;
			int cou = 0;
			// Trailing average of the current sample and up to 8 before it, so sample 3 averages
			// samples 0 to 3.
			for (j = Math.max(0, i - smooth); j <= i; j++) {
				cou++;
				sum += ty.get(j);
			}
			yvaluesFinal.add(sum/cou);
		}
		xvaluesFinal = tx;
	} // End of method

	public void setIconView () {
		gradient = false;
		modifyMode = false;
		border = 0;
		removeMouseMotionListener(this);
		removeMouseListener(this);
	}
	
	public void paint(
			final Graphics _g
			) {
		final Graphics2D g2d = (Graphics2D) _g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		super.paint(g2d);
		if (gradient) {
			final GradientPaint gradient = new GradientPaint(
					0, getHeight()-40, new Color(214,217,223),
					0, getHeight(), new Color(195,198,204));
			g2d.setPaint (gradient);
			g2d.fillRect(0, getHeight() - 40, getWidth(), 60);
		}
		g2d.setColor(Color.WHITE);
		g2d.fillRect(border, border, getWidth() - border*2, getHeight() - border*2);
		g2d.setColor(new Color(120, 120, 115));
		if (gradient)
			g2d.drawRect(border, border, getWidth() - border*2, getHeight() - border*2);
		else
			g2d.drawRect(border, border, getWidth() - border*2 - 1, getHeight() - border*2 - 1);
		// The center line marks y = 0, the height where the stroke began.
		g2d.drawLine(border, getHeight()/2, getWidth()-border, getHeight()/2);
		if (gradient)
			g2d.drawLine(0, getHeight()-1, getWidth(), getHeight()-1);
		// A path needs more than six points, the same limit normalize uses.
		if (xvalues.size() <= 6) return;
		final GeneralPath path = new GeneralPath();
	    path.moveTo(xvalues.get(0).intValue(), yvalues.get(0).intValue());
		for (int i = 1; i < xvalues.size(); i++) {
			path.lineTo(xvalues.get(i).intValue(), yvalues.get(i).intValue());
		}
		if (gradient) {
			g2d.setColor(new Color(40, 40, 180));
			final Stroke stroke = new BasicStroke(8, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
			g2d.setStroke(stroke);
		}
		else {
			g2d.setColor(new Color(180, 40, 40));
			final Stroke stroke = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
			g2d.setStroke(stroke);
		}
		g2d.draw(path);
	}
}
