/*
 * Draws a grid of xFields columns by yFields rows of hexagons, each filled from
 * data[row][column][frame], and lets the user hover over cells and select them with a lasso. paint
 * sizes the cells to fit the panel and records every cell centre in hexLocation. It can also add a
 * mirrored fade, interaction lines with name labels and an eye icon. mouseMoved and mouseReleased
 * hit-test against those stored centres. A left drag collects lasso points; on release the
 * enclosed cells are added to selected, the selection goes to the VideoFrame, and a short timer
 * keeps marking locked. generateMovieFile renders 100 frames to JPG files in temp and passes them
 * to MakeVideo.
 */
package main;

import DrawSelection.SearchDiag;

import DorviLin.DorviLin_2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;

import video.MakeVideo;

public class HexPane extends JPanel implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = -8634854633824833077L;

	private int xFields = 26;

	private int yFields = 28;

	/**
	 * Hexagon circumradius in pixels. paint and drawImage both overwrite it from the current cell
	 * spacing, and hit tests and repaint boxes read whichever value was set last.
	 */
	private double radius = 20;

	/**
	 * Half the vertical distance between centres in one column, chosen so the grid fits the panel.
	 */
	private double hD = 0;

	private int yOff = 40;

	private Timer timer = null;

	private Point firstPoint = null;

	private int delay = 0;

	private HexPane me = null;

	private Point lastP = null;

	private Point newP = null;

	/**
	 * True from lasso release until the timer's eleventh tick; while set, hovering, dragging and
	 * new lassos are ignored.
	 */
	private boolean markingLocked = false;

	/**
	 * Column and row of the hovered cell, or (-1, -1) when there is none; oldOverPoint holds the
	 * one before it.
	 */
	private Point overPoint = null;

	private Point oldOverPoint = null;

	private boolean over = false;

	/**
	 * Cell centres in panel pixels, indexed [column][row]; filled by each full paint or drawImage
	 * call and read by the mouse handlers.
	 */
	private PointD[][] hexLocation = null;

	/**
	 * Indexed [column][row], whereas highlight is [row][column] and data is [row][column][frame].
	 */
	private boolean[][] selected = null;

	private boolean[][] highlight = null;

	private ArrayList<Point> markee = null;

	private VideoFrame vf = null;

	/**
	 * Per-cell value series indexed [row][column][frame]; the colour scales in drawHex expect each
	 * value to lie in -1..1.
	 */
	private double[][][] data = null;

	private int videoFrame = 0;

	private boolean antialiasing = true;

	private String titleString = "";

	private boolean reflection = true;

	private boolean mouseDown = false;

	/**
	 * Set on release so that the next paint fills the lasso polygon once; paint clears it again.
	 */
	private boolean circleDone = false;

	private boolean timerActive = false;

	private boolean showSelection = true;

	private boolean showEye = true;

	private boolean blueYellow = false;

	private String geneNames[][] = null;

	private DorviLin_2 ppi = null;

	private Image eyeopen = null;

	private Image eyeclosed = null;

	private boolean active = false;

	/**
	 * Set whenever paint or drawImage finds the pointer outside the panel, which forces the next
	 * paint to redraw everything even while a lasso is held.
	 */
	private boolean mouseout = true;

	public JPopupMenu popup;

	public HexPane(int _xF, int _yF, VideoFrame _frame) {
		super();
		setMinimumSize(new Dimension(200, 200));
		this.setFocusable(true);
		this.vf = _frame;
		this.overPoint = new Point(-1, -1);
		this.oldOverPoint = new Point(-1, -1);
		xFields = _xF;
		yFields = _yF;
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		// hexLocation and selected are [column][row], while highlight is allocated [row][column],
		// so arrays given to setHighlight must have that shape.
		hexLocation = new PointD[xFields][yFields];
		selected = new boolean[xFields][yFields];
		highlight = new boolean[yFields][xFields];
		me = this;
		this.setIgnoreRepaint(true);
		loadEyes();
	}

	public void setShowSelection(boolean _selection) {
		showSelection = _selection;
	}

	public void setTitle(String _title) {
		titleString = _title;
	}

	public boolean getShowSelection() {
		return showSelection;
	}

	public void setIgnoreSize(boolean _ignore) {
	}

	public void setData(double[][][] _data) {
		this.data = _data;
	}

	/**
	 * Either redraws the whole scene or, during a lasso drag with the pointer inside, draws only
	 * the lasso layer; a full redraw also refreshes hexLocation, hD and radius.
	 */
	public void paint(Graphics _g) {
		if (antialiasing) {
			((Graphics2D) _g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
		}
		Graphics2D g2d = (Graphics2D) _g;
		if (this.getMousePosition() == null) {
			mouseout = true;
		}
		// A full redraw happens unless the button is held with the pointer inside the panel.
		if (!mouseDown || this.getMousePosition() == null || mouseout) {
			super.paint(g2d);
			if (this.getMousePosition() != null) {
				mouseout = false;
			}
			GradientPaint redtowhite = new GradientPaint(this.getHeight() + 200,
					0, Color.white, this.getHeight(), this.getHeight() + 200,
					new Color(225, 225, 225));
			g2d.setPaint(redtowhite);
			g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
			// Spacing is the smaller of the height and width limits. Example: a 500x600 panel with
			// 26x28 cells gives hD1 = .45*560/28 = 9 and hD2 = .5*500/26 ≈ 9.6, so hD = 9, radius
			// = 9/sin(120°) ≈ 10.4, and the first column sits at x = (500 - 421.2)/2 + 15.3 ≈
			// 54.7.
			double hD1 = .45 * (this.getHeight() - yOff) / yFields;
			double hD2 = .5 * this.getWidth() / xFields;
			hD = Math.min(hD1, hD2);
			double x = (this.getWidth() - (hD * xFields * 2 * .9)) / 2.;
			g2d.setColor(Color.black);
			g2d.drawString(titleString, 45, 19);
			int y = yOff;
			radius = hD / Math.sin(2 * Math.PI / 3);
			double fny = 0;
			for (int j = 0; j < xFields; j++) {
				x += 2 * hD * .85;
				// Odd columns sit radius*.82 lower so that neighbouring columns interlock; columns
				// are 2*hD*.85 apart.
				double ny = y + (j % 2) * radius * .82;
				for (int i = 0; i < yFields; i++) {
					hexLocation[j][i] = new PointD(x, ny + 2 * i * hD);
					// fny ends as the centre of the last row in the last column, which is where
					// the fade below starts.
					fny = ny + 2 * i * hD;
					drawHex(g2d, x, ny + 2 * i * hD, selected[j][i], new Point(j,
							i));
				}
			}

			// Draw Reflection
			if (reflection) {
				// The reflection mirrors the last five rows (all rows of a shorter grid) with the
				// opposite column offset.
				x = (this.getWidth() - (hD * xFields * 2 * .9)) / 2.;
				// With radius 10.4, round(radius*sin 240°) = -9, so an odd column count starts the
				// fade 18 px below fny; an even count, using sin 60°, starts it 9 px below.
				double fadeStart = fny + 2 * Math.abs((int) Math.round(radius
						* Math.sin(4 * Math.PI / 3)));
				if (xFields % 2 == 0) {
					fadeStart = fny + (int) Math.round(radius
							* Math.sin(2 * Math.PI / 6));
				}
				for (int j = 0; j < xFields; j++) {
					x += 2 * hD * .85;
					// Reflected columns start radius*6+1 lower.
					double ny = y + ((j + 1) % 2) * radius * .82 + radius * 6 + 1;
					for (int i = Math.max(0, yFields - 5); i < yFields; i++) {
						// The y term 2*(2*yFields - 4 - i)*hD falls as i rises, so the last row
						// lands nearest the grid and row yFields-5 farthest, reversing their
						// order.
						drawHex(g2d, x, ny + 2 * (yFields - (i - (yFields - 4))) * hD,
								selected[j][i], new Point(j, i));
					}
				}
				// Translucent strips, each 4 px tall and placed every 2 px, fade the reflection:
				// alpha starts at 120 and climbs by 255/(6*radius), capped at 255. With radius
				// 10.4 the step is about 4.1, so the fade turns opaque after about 33 strips, or
				// 66 px.
				double gm = 120;
				double grad = radius * 12;
				double gmStep = 255 / Math.max(1, grad / 2.);
				for (int j = (int) Math.round(fadeStart); j < this.getHeight(); j += 2) {
					g2d.setColor(new Color(235, 235, 235, Math.min((int) Math
							.round(gm), 255)));
					g2d.fillRect(1, j, this.getWidth() - 2, 4);
					gm += gmStep;
				}
			}

			// Draw ppi
			if (ppi != null && vf.getPPI()) {
				for (int j = 0; j < xFields; j++) {
					for (int i = 0; i < yFields; i++) {
						// Links are drawn for every selected cell and for the hovered one.
						if (selected[j][i] || (overPoint.x == j && overPoint.y == i)) {
							// Connections are indexed [row][column] and each linked point holds
							// (row, column), hence hexLocation[p.y][p.x] and geneNames[p.x][p.y].
							HashSet<Point> links = ppi.getConnections()[i][j];
							// Each link is drawn 6 px wide in black and then 4 px wide in white on
							// top, giving a white line with a dark edge.
							g2d.setColor(new Color(0, 0, 0));
							g2d.setStroke(new BasicStroke(6));
							for (Point p : links) {
								g2d.drawLine(
										(int) Math.round(hexLocation[j][i].x),
										(int) Math.round(hexLocation[j][i].y),
										(int) Math.round(hexLocation[p.y][p.x].x),
										(int) Math.round(hexLocation[p.y][p.x].y));
							}
							g2d.setColor(new Color(255, 255, 255));
							g2d.setStroke(new BasicStroke(4));
							for (Point p : links) {
								g2d.drawLine(
										(int) Math.round(hexLocation[j][i].x),
										(int) Math.round(hexLocation[j][i].y),
										(int) Math.round(hexLocation[p.y][p.x].x),
										(int) Math.round(hexLocation[p.y][p.x].y));
							}
							g2d.setStroke(new BasicStroke(1));
							g2d.setColor(new Color(0, 0, 0));
							Font font2 = new Font("Helvetica", Font.PLAIN, 16);
							g2d.setFont(font2);
							FontMetrics fm = getFontMetrics(font2);
							// All label boxes are drawn first, so the text from the next loop lies
							// above every box; box width comes from the 16 pt font metrics.
							for (Point p : links) {
								g2d.setColor(new Color(255, 255, 255, 130));
								int width = fm.stringWidth(geneNames[p.x][p.y]);
								g2d.fillRoundRect(
										(int) Math.round(hexLocation[p.y][p.x].x + 2),
										(int) Math.round(hexLocation[p.y][p.x].y - 10),
										width + 4, 20, 10, 10);
								g2d.setColor(new Color(0, 0, 0, 100));
								g2d.drawRoundRect(
										(int) Math.round(hexLocation[p.y][p.x].x + 2),
										(int) Math.round(hexLocation[p.y][p.x].y - 10),
										width + 4, 20, 10, 10);
							}
							g2d.setColor(new Color(0, 0, 0, 180));
							for (Point p : links) {
								g2d.drawString(geneNames[p.x][p.y], (int) Math
										.round(hexLocation[p.y][p.x].x + 4),
										(int) Math.round(hexLocation[p.y][p.x].y + 6));
							}
						}
					}
				}

			}

			// An inactive pane gets a translucent white veil. The eye icon in the top-left corner
			// shows the state, and a press in the 40x25 box at (2,2) toggles it.
			if (!active) {
				g2d.setColor(new Color(255, 255, 255, 100));
				g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
			}
			if (active && showEye) {
				g2d.drawImage(eyeopen, 4, 3, null);
			} else if (showEye) {
				g2d.drawImage(eyeclosed, 4, 3, null);
			}

			// Draw border
			g2d.setColor(Color.black);
			Stroke stroke = new BasicStroke(1, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND);
			g2d.setStroke(stroke);
			g2d.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
		}

		// Lasso layer: a polyline through markee, a single fill after release, and a faint closing
		// stroke back to the start while the timer runs.
		if (mouseDown) {
			Stroke stroke = new BasicStroke(5, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND);
			g2d.setStroke(stroke);
			int sx = lastP.x;
			int sy = lastP.y;
			int dx = newP.x;
			int dy = newP.y;
			g2d.setColor(new Color(0, 0, 0));
			g2d.setColor(new Color(255, 190, 13));
			for (int k = 0; k < markee.size() - 1; k++) {
				Point p1 = markee.get(k);
				Point p2 = markee.get(k + 1);
				g2d.drawLine(p1.x, p1.y, p2.x, p2.y);
			}
			// The fill polygon begins at firstPoint, the same shape mouseReleased hit-tests.
			if (circleDone) {
				circleDone = false;
				Polygon p = new Polygon();
				g2d.setColor(new Color(100, 100, 255, 80));
				p.addPoint(firstPoint.x, firstPoint.y);
				for (Point v : markee) {
					p.addPoint(v.x, v.y);
				}
				g2d.fillPolygon(p);
			}

			// newP is the last dragged point, so this line shows the edge that closes the polygon.
			if (timerActive) {
				stroke = new BasicStroke(6, BasicStroke.CAP_ROUND,
						BasicStroke.JOIN_ROUND);
				g2d.setStroke(stroke);
				sx = newP.x;
				sy = newP.y;
				dx = firstPoint.x;
				dy = firstPoint.y;
				g2d.setColor(new Color(0, 0, 255, 15));
				g2d.drawLine(sx, sy, dx, dy);
			}
			return;
		}
	}

	public void generateMovieFile(String _name) {
		// drawImage rounds radius, which sets the frame size; frame 0 has to be sized with it too.
		drawImage(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics(), 0);
		// Frames 0..99 are written, so data must hold at least 100 frames.
		for (int i = 0; i < 100; i++) {
			// Names are zero-padded to three digits: 7 becomes 007 and 42 becomes 042.
			String filename = "" + i;
			if (filename.length() < 3)
				filename = "0" + filename;
			if (filename.length() < 3)
				filename = "0" + filename;
			// Image size follows radius: with radius 10 and a 26x28 grid it is 510 by 560.
			BufferedImage bi = new BufferedImage((int) Math.round(radius * 2
					* xFields - 10), (int) Math.round(radius * 2 * yFields),
					BufferedImage.TYPE_INT_RGB);
			System.out.println((int) Math.round(radius * 2 * xFields - 10)
					+ " - " + (int) Math.round(radius * 2 * yFields));
			Graphics g = bi.getGraphics();
			drawImage(g, i);
			try {
				ImageIO.write(bi, "JPG", new File("temp/" + filename + ".jpg"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		MakeVideo makeVid = new MakeVideo();
		System.out.println("-----------------------");
		System.out.println((int) Math.round(radius * 2 * xFields - 10) + " - "
				+ (int) Math.round(radius * 2 * yFields));
		// Passes the same two image dimensions that the frames were written with.
		makeVid.generateMovie(_name, (int) Math.round(radius * 2 * yFields),
				(int) Math.round(radius * 2 * xFields - 10), 10);
	}

	/**
	 * Renders one movie frame with integer centres and no hover, highlight, reflection or links.
	 * It sizes cells from the panel rather than the image, and it overwrites hD, radius and
	 * hexLocation, which hover tests then use until the next paint.
	 */
	private void drawImage(Graphics _g, int _frame) {
		((Graphics2D) _g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		Graphics2D g2d = (Graphics2D) _g;
		// Image width and height come from radius as it was before this call rounds it below.
		double width = radius * 2 * xFields - 10;
		double height = radius * 2 * yFields;
		if (this.getMousePosition() == null) {
			mouseout = true;
		}
		// If the lasso button is held with the pointer inside the panel, the block is skipped and
		// nothing is drawn.
		if (!mouseDown || this.getMousePosition() == null || mouseout) {
			if (this.getMousePosition() != null) {
				mouseout = false;
			}
			g2d.setColor(Color.WHITE);
			g2d.fillRect(0, 0, (int) Math.round(width), (int) Math.round(height));
			// Example: a 500x600 panel with 26x28 cells gives hD1 = 500/28 ≈ 17.9 and hD2 ≈ 19.2,
			// so hDInt = 9, radius = round(9/0.866) = 10, and columns step round(15.3) = 15 px.
			double hD1 = 1.0 * (this.getHeight() - 100) / yFields;
			double hD2 = 1.0 * this.getWidth() / xFields;
			hD = Math.min(hD1, hD2);
			int hDInt = (int) Math.round(hD / 2.0);
			// Centres the grid horizontally, counting xFields+1 column steps.
			int x = ((int) Math.round(width) - (int) Math.round(2 * hDInt * .85) * (xFields + 1)) / 2;
			g2d.setColor(Color.black);
			int y = yOff;
			radius = (int) Math.round((hDInt / Math.sin(2 * Math.PI / 3)));
			int fny = 0;
			for (int j = 0; j < xFields; j++) {
				x += (int) Math.round(2 * hDInt * .85);
				int ny = y + (j % 2) * (int) Math.round(radius * .82);
				for (int i = 0; i < yFields; i++) {
					hexLocation[j][i] = new PointD(x, ny + 2 * i * hDInt);
					fny = ny + 2 * i * hDInt;
					drawHexImage(g2d, x, ny + 2 * i * hDInt, selected[j][i],
							new Point(j, i), _frame);
				}
			}
		}
	}

	private void loadEyes() {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		eyeopen = toolkit.getImage("images/eyeopen.png");
		eyeclosed = toolkit.getImage("images/eyeclosed.png");
	}

	public void toggleActive() {
		active = !active;
	}

	public void setReflection(boolean _reflection) {
		reflection = _reflection;
	}

	public double[][][] getData() {
		return data;
	}

	public int getCurrFrame() {
		return videoFrame;
	}

	/**
	 * Fills one hexagon with the first colour that applies: orange for hover, then highlight, then
	 * selection when shown, else the data value for videoFrame.
	 */
	private void drawHex(Graphics2D g2d, double _x, double _y, boolean _selected,
			Point _point) {
		Stroke stroke = new BasicStroke(2, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND);
		g2d.setStroke(stroke);
		Polygon p = new Polygon();
		// Vertices at 0°, 60°, … 300° put corners at the left and right, with flat top and bottom
		// edges.
		for (int i = 0; i < 6; i++) {
			p.addPoint((int) Math.round(_x + radius
					* Math.cos(i * 2 * Math.PI / 6)), (int) Math.round(_y
					+ radius * Math.sin(i * 2 * Math.PI / 6)));
		}
		g2d.setColor(Color.black);
		// Small cells also get an outline underneath the fill.
		if (radius < 12) {
			stroke = new BasicStroke(2, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND);
			g2d.setStroke(stroke);
			g2d.drawPolygon(p);
		}
		if (overPoint.x == _point.x && overPoint.y == _point.y) {
			g2d.setColor(new Color(255, 190, 13));
		} else if (highlight[_point.y][_point.x]) {
			g2d.setColor(new Color(220, 220, 255));
		} else if (_selected && showSelection) {
			g2d.setColor(new Color(160, 160, 255));
		} else {
			if (data == null)
				System.out.println("Error");
			// Positive values shade red and negative values green: 0.5 gives (128, 0, 0) and -0.4
			// gives (0, 102, 0). Values beyond ±1 give a channel above 255, which the Color
			// constructor rejects.
			double colorBase = data[_point.y][_point.x][videoFrame];
			int r = Math.max(0, (int) Math.round(255 * colorBase));
			int g = Math.max(0, (int) Math.round(255 * -colorBase));
			int b = 0;
			// Blue-yellow scale: 0.5 gives (128, 128, 35) and -0.4 gives (28, 28, 102). The 70*|v|
			// floor keeps small values of either sign slightly lit.
			if (blueYellow) {
				r = Math.max(
						(int) Math.round(70 * Math.abs(colorBase)),
						(int) Math.round(255 * colorBase));
				g = Math.max(
						(int) Math.round(70 * Math.abs(colorBase)),
						(int) Math.round(255 * colorBase));
				b = Math.max(
						(int) Math.round(70 * Math.abs(colorBase)),
						(int) Math.round(255 * -colorBase));
			}
			g2d.setColor(new Color(r, g, b));
		}
		g2d.fillPolygon(p);
		g2d.setColor(Color.black);
		// The outline thins as cells shrink: 0.5 px below radius 6, 1 px below 12, 1.5 px below
		// 16, otherwise the 2 px stroke set at the top.
		if (radius < 6) {
			g2d.setColor(new Color(0, 0, 0));
			stroke = new BasicStroke(.5f, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND);
			g2d.setStroke(stroke);
		} else if (radius < 12) {
			g2d.setColor(new Color(0, 0, 0));
			stroke = new BasicStroke(1, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND);
			g2d.setStroke(stroke);
		} else if (radius < 16) {
			g2d.setColor(new Color(0, 0, 0));
			stroke = new BasicStroke(1.5f, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND);
			g2d.setStroke(stroke);
		}
		g2d.drawPolygon(p);
	}

	public void setColorState(boolean _s) {
		blueYellow = _s;
	}

	/**
	 * Movie counterpart of drawHex: it truncates vertex coordinates, colours from the given frame
	 * with the same scales, and ignores hover and highlight. The outline is 1 px below radius 3
	 * and 2 px otherwise.
	 */
	private void drawHexImage(Graphics2D g2d, int _x, int _y, boolean _selected,
			Point _point, int _frame) {
		Stroke stroke = new BasicStroke(2, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND);
		g2d.setStroke(stroke);
		Polygon p = new Polygon();
		for (int i = 0; i < 6; i++) {
			p.addPoint((int) (_x + radius * Math.cos(i * 2 * Math.PI / 6)),
					(int) (_y + radius * Math.sin(i * 2 * Math.PI / 6)));
		}
		if (_selected && showSelection) {
			g2d.setColor(new Color(160, 160, 255));
		} else {
			if (data == null)
				System.out.println("Error");
			double colorBase = data[_point.y][_point.x][_frame];
			int r = Math.max(0, (int) Math.round(255 * colorBase));
			int g = Math.max(0, (int) Math.round(255 * -colorBase));
			int b = 0;
			if (blueYellow) {
				r = Math.max(
						(int) Math.round(70 * Math.abs(colorBase)),
						(int) Math.round(255 * colorBase));
				g = Math.max(
						(int) Math.round(70 * Math.abs(colorBase)),
						(int) Math.round(255 * colorBase));
				b = Math.max(
						(int) Math.round(70 * Math.abs(colorBase)),
						(int) Math.round(255 * -colorBase));
			}
			g2d.setColor(new Color(r, g, b));
		}
		g2d.fillPolygon(p);
		g2d.setColor(Color.black);
		if (radius < 3) {
			g2d.setColor(new Color(0, 0, 0));
			stroke = new BasicStroke(1, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND);
			g2d.setStroke(stroke);
		}
		g2d.drawPolygon(p);
	}

	public void setActivation(boolean _a) {
		active = _a;
		repaint();
	}

	public void setDrawEye(boolean _show) {
		showEye = _show;
	}

	public void setHighlight(boolean _high[][]) {
		highlight = _high;
	}

	public void setFrame(int _framePos) {
		videoFrame = _framePos;
	}

	/**
	 * Also refreshes geneNames, which the link labels in paint read.
	 */
	public void setPPI(DorviLin_2 _ppi) {
		ppi = _ppi;
		geneNames = vf.getGeneNames();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Only a lasso started by a press on the grid takes points; a press on the eye icon
		// starts none.
		if (!markingLocked && mouseDown) {
			// The left button alone: drags with another button or a modifier key add no lasso
			// points.
			if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
				markee.add(new Point(e.getX(), e.getY()));
				// lastP and newP keep the two newest points; paint uses newP for the closing
				// stroke.
				lastP = newP;
				newP = new Point(e.getX(), e.getY());
				repaint();
			}
		}
	}

	public boolean getActive() {
		return active;
	}

	/**
	 * Paints the pane into an ARGB image of its current size and writes a PNG, adding the .png
	 * suffix when it is missing; a write failure is shown in a warning dialog.
	 */
	private void printScreen(String _filename) {
		BufferedImage bi = new BufferedImage(this.getWidth(),
				this.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = bi.getGraphics();
		this.paint(g);
		try {
			if (!_filename.endsWith(".png")) {
				ImageIO.write(bi, "PNG", new File(_filename + ".png"));
			} else {
				ImageIO.write(bi, "PNG", new File(_filename));
			}
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "The image could not be saved: " + e.getMessage(),
					"Save Image", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Finds the cell whose centre is nearest the pointer among those within radius; the strict
	 * comparison keeps the first one found on ties.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		if (!markingLocked) {
			double dist = Double.MAX_VALUE;
			over = false;
			Point minPoint = new Point(-1, -1);
			// Scans hexLocation as filled by the last full paint or drawImage.
			for (int i = 0; i < hexLocation.length; i++) {
				for (int j = 0; j < hexLocation[0].length; j++) {

					double tdist = Math.sqrt(Math.pow(
							hexLocation[i][j].x - e.getX(), 2)
							+ Math.pow(hexLocation[i][j].y - e.getY(), 2));
					if (dist > tdist && tdist <= radius) {
						over = true;
						dist = tdist;
						minPoint = new Point(i, j);
					}
				}
			}
			if (over) {
				if (overPoint.x != minPoint.x || overPoint.y != minPoint.y) { // hovered node has changed
					// Boxes of 2*radius+2 around the new and old cells are repainted only when
					// oldOverPoint already holds a cell; otherwise the whole pane is repainted.
					if (oldOverPoint.x >= 0 && oldOverPoint.y >= 0) {
						int posXd = minPoint.x - overPoint.x;
						int posYd = minPoint.y - overPoint.y;
						if (minPoint.x >= 0 && minPoint.y >= 0) {
							int xxN = (int) Math
									.round(hexLocation[minPoint.x][minPoint.y].x);
							int yyN = (int) Math
									.round(hexLocation[minPoint.x][minPoint.y].y);
							repaint(xxN - (int) Math.round(radius + 1), yyN
									- (int) Math.round(radius + 1),
									(int) Math.round(2 * radius + 2),
									(int) Math.round(2 * radius + 2));
							// The bottom five rows also appear in the reflection, so the repaint box
							// is extended down to the panel's bottom.
							if (minPoint.y > yFields - 6) {
								repaint(
										xxN - (int) Math.round(radius + 1),
										yyN - (int) Math.round(radius + 1),
										(int) Math.round(2 * radius + 2),
										this.getHeight());
							}
						}
						if (overPoint.x >= 0 && overPoint.y >= 0) {
							int xxO = (int) Math.round(hexLocation[overPoint.x][overPoint.y].x);
							int yyO = (int) Math.round(hexLocation[overPoint.x][overPoint.y].y);
							repaint(xxO - (int) Math.round(radius + 1), yyO
									- (int) Math.round(radius + 1),
									(int) Math.round(2 * radius + 2),
									(int) Math.round(2 * radius + 2));
							if (overPoint.y > yFields - 6) {
								repaint(
										xxO - (int) Math.round(radius + 1),
										yyO - (int) Math.round(radius + 1),
										(int) Math.round(2 * radius + 2),
										this.getHeight());
							}
						}
					} else {
						this.repaint();
					}
					oldOverPoint = overPoint;
					overPoint = minPoint;
					// Link lines depend on the hovered cell, so the whole pane is repainted.
					if (ppi != null && vf.getPPI()) {
						this.repaint();

					}
					// The frame receives (column, row) and the hovered cell's full value series.
					vf.setGeneInformation(overPoint.x, overPoint.y);
					vf.setTimeLine(data[overPoint.y][overPoint.x]);
				}
			} else {
				// Leaving all cells clears the hover and the timeline, and passes -1 for gene
				// information as mouseExited does.
				overPoint = new Point(-1, -1);
				vf.setTimeLine(null);
				this.repaint();
				if (oldOverPoint.x >= 0 && oldOverPoint.y >= 0) {
					this.repaint();
				}
				vf.setGeneInformation(-1, 0);
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
		vf.setGeneInformation(-1, 0);

	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Only a plain right-button press opens the menu.
		if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
			// The menu is rebuilt on every right press, so the checkbox shows the current
			// interaction state.
			popup = new JPopupMenu();
			if (ppi != null) {
				JMenuItem protInt = new JCheckBoxMenuItem("Protein Interaction");
				protInt.setIcon(new ImageIcon("images/ppiicon.png"));
				protInt.setSelected(vf.getPPI());
				protInt.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						vf.setPPIActivation(!vf.getPPI());
					}
				});
				popup.add(protInt);
				popup.addSeparator();
			}
			JMenuItem searchG = new JCheckBoxMenuItem("Search...");
			searchG.setIcon(new ImageIcon("images/search.png"));
			searchG.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					searchGene();
				}
			});
			JMenuItem clear = new JCheckBoxMenuItem("Clear Selection");
			clear.setIcon(new ImageIcon("images/clear.png"));
			clear.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					clearSelection();
					vf.deselectKinase();
					vf.deselectMicro();
				}
			});

			JMenuItem saveImage = new JCheckBoxMenuItem("Save Image");
			saveImage.setIcon(new ImageIcon("images/floppy.png"));
			saveImage.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					takeScreenshot();
				}
			});
			popup.add(searchG);
			popup.add(clear);
			popup.add(saveImage);
			popup.show(this, e.getX(), e.getY());
			this.repaint();
		} else if (new Rectangle(2, 2, 40, 25).contains(e.getPoint())) {
			toggleActive();
			this.repaint();
		} else {
			// Starts a lasso unless the previous one is still locked; vf.setStop is paired with
			// the vf.setStart that the release timer calls at its end.
			if (!markingLocked) {
				mouseDown = true;
				vf.setStop();
				markee = new ArrayList<Point>();
				firstPoint = new Point(e.getX(), e.getY());
				lastP = new Point(e.getX(), e.getY());
				newP = new Point(e.getX(), e.getY());
			}
		}
	}

	/**
	 * Collects the distinct gene names, reloaded from the frame, and opens a SearchDiag with this
	 * pane.
	 */
	public void searchGene() {
		HashSet<String> gnames = new HashSet<String>();
		geneNames = vf.getGeneNames();
		for (int i = 0; i < geneNames.length; i++) {
			for (int j = 0; j < geneNames[0].length; j++) {
				gnames.add(geneNames[i][j]);
			}
		}

		SearchDiag sd = new SearchDiag(gnames, this);
		sd.setVisible(true);
	}

	/**
	 * Replaces the whole selection with every cell named _v, so duplicate names are all selected
	 * and an absent name clears it; geneNames[row][column] maps to selected[column][row].
	 * geneNames must already have been loaded by setPPI or searchGene.
	 */
	public void setSelectedGene(String _v) {
		for (int i = 0; i < geneNames.length; i++) {
			for (int j = 0; j < geneNames[0].length; j++) {
				if (geneNames[i][j].equals(_v)) {
					selected[j][i] = true;
				} else {
					selected[j][i] = false;
				}
			}
		}
		vf.setSelection(selected);
	}

	/**
	 * Offers a PNG save dialog that opens in the working directory with the title as file name. A
	 * frame that is never shown only carries the dialog icon and is disposed afterwards; nothing
	 * is written unless the user approves.
	 */
	public void takeScreenshot() {
		JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
		chooser.setSelectedFile(new File(titleString + ".png"));
		chooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				if (f.getName().toLowerCase().endsWith(".png") || f.isDirectory()) {
					return true;
				} else {
					return false;
				}
			}

			public String getDescription() {
				return "PNG Files";
			}
		});
		BufferedImage image = null;
		try {
			image = ImageIO.read(new File("images/floppy.png"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		JFrame fr = new JFrame("Choose Filename");
		fr.setIconImage(image);
		int i = chooser.showDialog(fr, "Save Screenshot");
		fr.dispose();
		File file = chooser.getSelectedFile();
		if (file != null && i == JFileChooser.APPROVE_OPTION)
			printScreen(file.getAbsolutePath());
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Right-button releases and releases over the eye box leave any lasso in progress
		// untouched.
		if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
			return;
		}
		if (new Rectangle(2, 2, 40, 25).contains(e.getPoint()))
			return;
		// Locks marking and schedules a timer whose first tick comes after 100 ms and the rest
		// every 40 ms. delay reaches 11 on the eleventh tick, about 500 ms after release, which
		// unlocks marking, ends the lasso and calls vf.setStart.
		if (!markingLocked && mouseDown) {
			markingLocked = true;
			circleDone = true;
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					delay++;
					repaint();
					if (delay > 10) {
						me.repaint();
						delay = 0;
						markingLocked = false;
						mouseDown = false;
						timer.cancel();
						timerActive = false;
						vf.setStart();
					}
				}
			}, 100, 40);
			timerActive = true;
			// The polygon starts at firstPoint, follows the drag points and closes back to the
			// start.
			Polygon p = new Polygon();
			p.addPoint(firstPoint.x, firstPoint.y);
			for (Point v : markee) {
				p.addPoint(v.x, v.y);
			}

			// Radio mode 0 takes every enclosed centre, mode 1 only cells above zero in the
			// current frame, mode 2 only cells below zero. Enclosed cells are OR-ed in, so a lasso
			// never deselects, and any other mode adds nothing.
			for (int i = 0; i < hexLocation.length; i++) {
				for (int j = 0; j < hexLocation[0].length; j++) {
					int selectMode = vf.getRadio();
					if (selectMode == 0) {
						selected[i][j] = selected[i][j]
								|| p.contains(new Point((int) Math
										.round(hexLocation[i][j].x),
										(int) Math.round(hexLocation[i][j].y)));
					} else if (selectMode == 1 && data[j][i][videoFrame] > 0) {
						selected[i][j] = selected[i][j]
								|| p.contains(new Point((int) Math
										.round(hexLocation[i][j].x),
										(int) Math.round(hexLocation[i][j].y)));
					} else if (selectMode == 2 && data[j][i][videoFrame] < 0) {
						selected[i][j] = selected[i][j]
								|| p.contains(new Point((int) Math
										.round(hexLocation[i][j].x),
										(int) Math.round(hexLocation[i][j].y)));
					}
				}
			}
			vf.setSelection(selected);
		}
	}

	/**
	 * Stores the caller's array itself, so later lassos and clearSelection write into it.
	 */
	public void setSelection(boolean[][] _selection) {
		selected = _selection;
	}

	/**
	 * Clears the array in place, so it stays shared with the frame.
	 */
	public void clearSelection() {
		for (int i = 0; i < hexLocation.length; i++) {
			for (int j = 0; j < hexLocation[0].length; j++) {
				selected[i][j] = false;
			}
		}
		vf.setSelection(selected);
		this.repaint();
	}

	/**
	 * A cell centre in fractional pixels.
	 */
	public class PointD {
		public double x = 0;
		public double y = 0;

		public PointD(double _x, double _y) {
			x = _x;
			y = _y;
		}
	}

}
