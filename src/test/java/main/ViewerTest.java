/*
 * Tests for starting the program, loading a file, and the hex-grid viewer built from
 * clusterfiles/example.clu, a 6 x 8 grid of 48 genes. The helpers open a viewer and wait until all
 * grid cells have positions, send synthetic mouse events to the HexPane, draw a lasso around the
 * whole grid, and read the list of selected genes; ToolsTest and EntryPointsTest reuse them.
 * Public getters are checked where they exist, and private state is read through Ui.field.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import DrawSelection.SearchDiag;

/**
 * Start, Load and the viewer.
 */
public class ViewerTest {

	static final File EXAMPLE = new File("clusterfiles/example.clu");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void close() {
		Ui.closeAll();
	}

	/**
	 * Lines of the example file that hold genes, in file order.
	 */
	static String[] geneLines() throws Exception {
		// Drops the Dimension, Label and Space header lines and keeps the gene lines in file
		// order.
		return Files.readAllLines(EXAMPLE.toPath()).stream()
				.filter(l -> !l.startsWith("Dimension,") && !l.startsWith("Label,") && !l.startsWith("Space,"))
				.toArray(String[]::new);
	}

	static VideoFrame openViewer() {
		VideoFrame vf = new VideoFrame(EXAMPLE);
		Ui.onEdt(() -> vf.setVisible(true));
		HexPane hex = Ui.field(vf, "hex");
		HexPane.PointD[][] cells = Ui.field(hex, "hexLocation");
		// Waits until the bottom-right entry of hexLocation is filled, so callers can use cell
		// positions at once.
		Ui.waitFor("the grid painted", () -> cells[cells.length - 1][cells[0].length - 1] != null);
		return vf;
	}

	static void mouse(HexPane _hex, int _id, int _modifiers, int _x, int _y) {
		// A modifier of BUTTON3_MASK sends a right-button event; any other value, including 0 for
		// hover, is reported as button 1.
		Ui.onEdt(() -> _hex.dispatchEvent(new MouseEvent(_hex, _id, System.currentTimeMillis(), _modifiers, _x, _y, 1,
				false, _modifiers == InputEvent.BUTTON3_MASK ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1)));
	}

	/**
	 * Draws a lasso around the whole grid.
	 */
	static void lassoAll(HexPane _hex) {
		int w = _hex.getWidth() - 3, h = _hex.getHeight() - 3;
		mouse(_hex, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_MASK, 45, 30);
		// The path starts at (45, 30), runs 3 px inside the right, bottom and left edges, and ends
		// at (44, 30), next to the start, so the loop encloses every cell.
		int[][] path = { { w, 30 }, { w, h }, { 3, h }, { 3, 30 }, { 44, 30 } };
		for (int[] p : path) {
			mouse(_hex, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_MASK, p[0], p[1]);
		}
		mouse(_hex, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_MASK, 44, 30);
		// the lasso lock ends about half a second after release
		Ui.waitFor("the lasso lock", () -> !(Boolean) Ui.field(_hex, "markingLocked"));
	}

	static List<String> selectedGenes(VideoFrame _vf) {
		return model(Ui.field(_vf, "selectedList"));
	}

	static List<String> model(JList<String> _list) {
		List<String> res = new java.util.ArrayList<String>();
		for (int i = 0; i < _list.getModel().getSize(); i++) {
			res.add(_list.getModel().getElementAt(i));
		}
		return res;
	}

	@Test
	public void startWithCluArgumentOpensViewerWithItsGate() throws Exception {
		Gate.main(new String[] { EXAMPLE.getPath() });
		VideoFrame vf = Ui.window(VideoFrame.class);
		// line k of the file is column k / y, row k % y; the example is 6 x 8
		String[] lines = geneLines();
		assertEquals(8, vf.getGeneNames().length);
		assertEquals(6, vf.getGeneNames()[0].length);
		assertEquals(lines[1].split(",")[0], vf.getGeneNames()[1][0]);
		assertEquals(lines[8].split(",")[0], vf.getGeneNames()[0][1]);
		// The viewer must keep the gate that started it.
		assertNotNull("closing must reach the gate", Ui.field(vf, "gate"));
	}

	@Test
	public void gridsOfFourRowsArePainted() throws Exception {
		List<String> lines = Files.readAllLines(EXAMPLE.toPath());
		for (int columns : new int[] { 8, 6 }) {
			File clu = new File(tmp.getRoot(), columns + "x4.clu");
			// Keeps the three header lines plus columns * 4 gene lines, e.g. 3 + 8 * 4 = 35 lines,
			// and rewrites the Dimension line to match.
			List<String> small = new java.util.ArrayList<String>(lines.subList(0, 3 + columns * 4));
			small.set(0, "Dimension," + columns + ",4");
			Files.write(clu.toPath(), small);
			VideoFrame vf = new VideoFrame(clu);
			Ui.onEdt(() -> vf.setVisible(true));
			HexPane hex = Ui.field(vf, "hex");
			java.awt.image.BufferedImage shot = new java.awt.image.BufferedImage(hex.getWidth(), hex.getHeight(),
					java.awt.image.BufferedImage.TYPE_INT_RGB);
			// the reflection below the grid is painted too
			Ui.onEdt(() -> hex.paint(shot.getGraphics()));
			HexPane.PointD[][] cells = Ui.field(hex, "hexLocation");
			assertEquals(columns, cells.length);
			assertNotNull(cells[columns - 1][3]);
			vf.dispose();
		}
	}

	@Test
	public void loadOpensChosenFileInViewer() throws Exception {
		// The start window is opened first; its Load button opens the chooser that Ui.choose
		// answers.
		new Gate().initialize();
		Ui.clickLater("Load");
		Ui.choose(EXAMPLE.getAbsoluteFile());
		VideoFrame vf = Ui.window(VideoFrame.class);
		assertEquals(geneLines()[0].split(",")[0], vf.getGeneNames()[0][0]);
	}

	@Test
	public void lassoSelectsByMode() throws Exception {
		VideoFrame vf = openViewer();
		HexPane hex = Ui.field(vf, "hex");
		double[][][] data = hex.getData();
		Ui.click("Select up");
		assertEquals(1, vf.getRadio());
		lassoAll(hex);
		boolean[][] sel = Ui.field(vf, "selection");
		int up = 0;
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 6; col++) {
				// The data is indexed [row][col][time] and the selection [col][row]. In up mode, a
				// cell is selected exactly when its first time value is above zero.
				assertEquals(data[row][col][0] > 0, sel[col][row]);
				up += data[row][col][0] > 0 ? 1 : 0;
			}
		}
		assertEquals(up, selectedGenes(vf).size());
		Ui.click("Select down");
		lassoAll(hex);
		// selection only adds, so up and down together are every non-zero cell
		assertEquals(48, selectedGenes(vf).size());
	}

	@Test
	public void pressOnTheEyeIconStartsNoLasso() throws Exception {
		VideoFrame vf = openViewer();
		HexPane hex = Ui.field(vf, "hex");
		// before any lasso, and after one that was cleared
		for (int k = 0; k < 2; k++) {
			boolean active = hex.getActive();
			// A press at (10, 10) toggles the active state instead of starting a lasso, so the
			// loop drawn after it selects nothing.
			mouse(hex, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_MASK, 10, 10);
			assertEquals(!active, hex.getActive());
			for (int[] p : new int[][] { { 400, 30 }, { 400, 500 }, { 3, 500 } }) {
				mouse(hex, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_MASK, p[0], p[1]);
			}
			mouse(hex, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_MASK, 3, 30);
			assertTrue(selectedGenes(vf).isEmpty());
			lassoAll(hex);
			assertEquals(48, selectedGenes(vf).size());
			// Clearing must empty the list, so the second pass tests the same press after a
			// cleared lasso.
			Ui.onEdt(() -> hex.clearSelection());
			assertTrue(selectedGenes(vf).isEmpty());
		}
	}

	@Test
	public void searchSelectsGeneAndClearSelectionClears() throws Exception {
		VideoFrame vf = openViewer();
		HexPane hex = Ui.field(vf, "hex");
		// A right press opens the menu that holds Search... and Clear Selection.
		mouse(hex, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 100, 100);
		Ui.click("Search...");
		SearchDiag sd = Ui.window(SearchDiag.class);
		JTextField text = Ui.all(JTextField.class).stream().filter(t -> t.getTopLevelAncestor() == sd).findFirst().get();
		// The lower-case query must match exactly one gene, CDK1.
		Ui.onEdt(() -> text.setText("cdk1"));
		JList<?> list = Ui.all(JList.class).stream().filter(l -> l.getTopLevelAncestor() == sd).findFirst().get();
		assertEquals(1, list.getModel().getSize());
		Ui.onEdt(() -> list.setSelectedIndex(0));
		Ui.click("Select");
		assertEquals(List.of("CDK1"), selectedGenes(vf));

		mouse(hex, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 100, 100);
		Ui.click("Clear Selection");
		assertTrue(selectedGenes(vf).isEmpty());
	}

	@Test
	public void playStepsFramesAndSliderMovesFrame() {
		VideoFrame vf = openViewer();
		HexPane hex = Ui.field(vf, "hex");
		JSlider slider = Ui.field(vf, "slider");
		Ui.click("Play");
		// Waiting for a frame past 2 confirms the timer advances; after Stop, the frame must stay
		// put for 300 ms.
		Ui.waitFor("playback", () -> hex.getCurrFrame() > 2);
		Ui.click("Stop");
		int stopped = hex.getCurrFrame();
		Ui.sleep(300);
		assertEquals(stopped, hex.getCurrFrame());
		Ui.onEdt(() -> slider.setValue(99));
		// Setting the slider moves the frame at once, to the same number.
		assertEquals(99, hex.getCurrFrame());
		// the last label t8 sits at Space 100
		assertEquals("t8", ((javax.swing.JLabel) Ui.field(vf, "timeLabel")).getText());
		Ui.click("Blue/yellow colours");
		assertTrue((Boolean) Ui.field(hex, "blueYellow"));
	}

	@Test
	public void hoverShowsGeneValueAndTimeLine() {
		VideoFrame vf = openViewer();
		HexPane hex = Ui.field(vf, "hex");
		// hexLocation is indexed [column][row], so cell [2][3] matches gene name [3][2] and data
		// [3][2].
		HexPane.PointD p = ((HexPane.PointD[][]) Ui.field(hex, "hexLocation"))[2][3];
		mouse(hex, MouseEvent.MOUSE_MOVED, 0, (int) p.x, (int) p.y);
		String name = vf.getGeneNames()[3][2];
		assertTrue(((javax.swing.JLabel) Ui.field(vf, "geneInfo")).getText().startsWith(name + " = "));
		// The time-line panel must hold the very array of the hovered cell, compared with ==.
		assertTrue(Ui.field(Ui.field(vf, "timeLine"), "timeLine") == hex.getData()[3][2]);
	}

	@Test
	public void saveImageWritesPng() throws Exception {
		VideoFrame vf = openViewer();
		HexPane hex = Ui.field(vf, "hex");
		mouse(hex, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 100, 100);
		Ui.clickLater("Save Image");
		// The chooser gets "grid"; the image is written as grid.png, and the bare name must not be
		// created.
		File png = new File(tmp.getRoot(), "grid");
		Ui.choose(png);
		File written = new File(tmp.getRoot(), "grid.png");
		Ui.waitFor("the image", () -> {
			try {
				return ImageIO.read(written) != null;
			} catch (Exception e) {
				return false;
			}
		});
		// The saved PNG must be as wide as the grid pane.
		assertEquals(hex.getWidth(), ImageIO.read(written).getWidth());
		assertFalse(png.exists());
	}
}
