/*
 * Exercises the viewer's tools through its real Swing windows: finding genes by drawing a curve,
 * transferring a clustering onto another file, exporting a movie and a Flash zip, and saving a
 * session. Each test opens the viewer on the example file with ViewerTest.openViewer, drives menus
 * and buttons through Ui, and answers file choosers with paths under a TemporaryFolder. Results
 * are checked in the written files, down to single bytes, or in private component state read by
 * reflection. indexOf, mouse and openTransfer are package helpers, and EntryPointsTest uses the
 * first two as well.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.JButton;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import DrawSelection.DrawControl;
import jalvoLor.JalvoLor;
import ralvoVo.ConvertClu;

/**
 * The viewer's tools: find by drawing, transfer, movie, Flash and session.
 */
public class ToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void close() {
		Ui.closeAll();
	}

	/**
	 * Naive search: returns the first index at or after _from where _part occurs in _data, or -1.
	 * The bound keeps i + j inside _data. Example: data {1,2,3,2,3}, part {2,3}, from 2 gives 3.
	 */
	static int indexOf(byte[] _data, byte[] _part, int _from) {
		outer: for (int i = _from; i <= _data.length - _part.length; i++) {
			for (int j = 0; j < _part.length; j++) {
				if (_data[i + j] != _part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	@Test
	public void movieHoldsTheHundredFramesInOrder() throws Exception {
		VideoFrame vf = ViewerTest.openViewer();
		Ui.clickLater("Export movie...");
		File mov = new File(tmp.getRoot(), "grid.mov");
		Ui.choose(mov);
		Ui.waitFor("the movie", () -> mov.length() > 0 && Ui.all(javax.swing.JFileChooser.class).isEmpty());
		// An empty invokeAndWait returns only after all events queued before it have run, so the
		// export's last steps on the event thread are finished.
		Ui.onEdt(() -> {});
		byte[] movie = Files.readAllBytes(mov.toPath());
		assertTrue(new String(movie, "ISO-8859-1").contains("moov"));
		// the JPEG sample description states the frame size
		int jpeg = indexOf(movie, "jpeg".getBytes("ISO-8859-1"), indexOf(movie, "stsd".getBytes("ISO-8859-1"), 0));
		// Width and height are big-endian 16-bit values; offset 28 skips the four tag bytes and
		// the 24 bytes of fields that come before the width.
		int width = (movie[jpeg + 28] & 0xff) << 8 | movie[jpeg + 29] & 0xff;
		int height = (movie[jpeg + 30] & 0xff) << 8 | movie[jpeg + 31] & 0xff;
		// the frames are stored one after another, 000.jpg first
		int pos = 0;
		for (int i = 0; i < 100; i++) {
			// The export leaves its frames in temp as 000.jpg to 099.jpg, and each must appear in
			// the movie after the previous one.
			File file = new File(String.format("temp/%03d.jpg", i));
			byte[] frame = Files.readAllBytes(file.toPath());
			pos = indexOf(movie, frame, pos);
			assertTrue("frame " + i, pos >= 0);
			java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(file);
			assertEquals("frame " + i, width, image.getWidth());
			assertEquals("frame " + i, height, image.getHeight());
			// the grid lies inside the frame: its middle is painted, its edges are white
			assertTrue(new java.awt.Color(image.getRGB(width / 2, height / 2)).getRed() < 200
					|| new java.awt.Color(image.getRGB(width / 2, height / 2)).getGreen() < 200);
			for (int x = 0; x < width; x++) {
				// In the first and last column every y is checked; elsewhere the step height - 1
				// visits only y = 0 and y = height - 1, e.g. 0 and 299 for a 300 px frame.
				for (int y = 0; y < height; y += x == 0 || x == width - 1 ? 1 : height - 1) {
					java.awt.Color c = new java.awt.Color(image.getRGB(x, y));
					// Red and green both above 200 counts as background here; the middle pixel
					// above must fail this test.
					assertTrue("frame " + i + " at " + x + ", " + y, Math.min(c.getRed(), c.getGreen()) > 200);
				}
			}
		}
	}

	@Test
	public void drawnCurveSelectsMatchingTimeLines() {
		VideoFrame vf = ViewerTest.openViewer();
		Ui.click("Find by drawing...");
		DrawControl dc = Ui.window(DrawControl.class);
		// Waiting for the list to hold 48 entries while Accept Selection is still absent ensures
		// the drawing pane is ready before the curve is drawn.
		Ui.waitFor("the time lines", () -> Ui.field(dc, "tl") != null && Ui.button("Accept Selection") == null
				&& ((java.util.ArrayList<?>) Ui.field(dc, "tl")).size() == 48);
		Component pane = Ui.field(dc, "draw");
		// a straight rise from bottom left to top right
		mouse(pane, MouseEvent.MOUSE_PRESSED, 20, 250);
		for (int i = 0; i <= 20; i++) {
			mouse(pane, MouseEvent.MOUSE_DRAGGED, 20 + 19 * i, 250 - 10 * i);
		}
		mouse(pane, MouseEvent.MOUSE_RELEASED, 400, 50);
		Ui.click("Accept Selection");
		// TreeSets compare the gene names without regard to order or duplicates.
		assertEquals(new java.util.TreeSet<String>(AnalysisTest.RISING),
				new java.util.TreeSet<String>(ViewerTest.selectedGenes(vf)));
	}

	/**
	 * Dispatches a synthetic left-button event on the event thread and returns after the component
	 * has handled it.
	 */
	static void mouse(Component _c, int _id, int _x, int _y) {
		Ui.onEdt(() -> _c.dispatchEvent(new MouseEvent(_c, _id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK,
				_x, _y, 1, false, MouseEvent.BUTTON1)));
	}

	static void clickLater(JButton _b) {
		// Only queues the click, so a modal dialog opened by the button cannot block the caller.
		javax.swing.SwingUtilities.invokeLater(() -> _b.doClick());
	}

	/**
	 * Each of the three buttons opens a chooser that Ui.choose answers: source is the example
	 * file, then _target, then _out. The transfer is then started, and the still-open ConvertClu
	 * window is returned.
	 */
	static ConvertClu openTransfer(VideoFrame _vf, File _target, File _out) {
		Ui.click("Transfer clustering...");
		ConvertClu cc = Ui.window(ConvertClu.class);
		clickLater(Ui.field(cc, "getOrig"));
		Ui.choose(ViewerTest.EXAMPLE.getAbsoluteFile());
		clickLater(Ui.field(cc, "getSec"));
		Ui.choose(_target);
		clickLater(Ui.field(cc, "getOut"));
		Ui.choose(_out);
		Ui.click("Transfer clustering");
		return cc;
	}

	@Test
	public void transferWritesTargetLinesInSourceOrderAndOpensResult() throws Exception {
		VideoFrame vf = ViewerTest.openViewer();
		vf.setGate(new Gate());
		String[] source = ViewerTest.geneLines();
		List<String> target = new ArrayList<String>();
		target.add("Dimension,6,8");
		for (String l : source) {
			// Every value changes sign: "," becomes ",-", then ",--" turns back into ",". Example:
			// "G,1,-2" becomes "G,-1,--2", then "G,-1,2".
			target.add(l.replace(",", ",-").replace(",--", ","));
		}
		// Only the gene lines are reversed, keeping the Dimension line first, so the transfer has
		// to restore the source order.
		Collections.reverse(target.subList(1, target.size()));
		File targetFile = tmp.newFile("target.clu");
		Files.write(targetFile.toPath(), target);
		File out = new File(tmp.getRoot(), "out.clu");
		ConvertClu cc = openTransfer(vf, targetFile, out);
		Ui.waitFor("the result", () -> Ui.button("Load new file with Gate") != null);
		// the transfer closes out.clu only after it shows the result, so its thread must end first
		Ui.waitFor("the written file", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getSimpleName().equals("ConvertThread")));
		List<String> written = Files.readAllLines(out.toPath());
		assertEquals("Dimension,6,8", written.get(0));
		assertTrue(written.get(1).startsWith("Label,"));
		for (int i = 0; i < source.length; i++) {
			// Written gene lines start after three header lines. Each must be a target line, with
			// the gene name of the source line at the same position.
			assertTrue(target.contains(written.get(i + 3)));
			assertEquals(source[i].split(",")[0], written.get(i + 3).split(",")[0]);
		}
		String text = Ui.all(javax.swing.JLabel.class).stream().filter(l -> l.getTopLevelAncestor() == cc)
				.findFirst().get().getText();
		// Both fitness values must be shown in bold as 0 followed by exactly four decimals.
		assertTrue(text, text.matches("(?s).*Original clustering fitness: .*<b>0\\.\\d{4}</b>.*Resulting clustering fitness: .*<b>0\\.\\d{4}</b>.*"));
		Ui.click("Load new file with Gate");
		Ui.waitFor("the new viewer", () -> Ui.all(javax.swing.JRootPane.class).stream()
				.anyMatch(r -> r.getParent() instanceof VideoFrame && ((VideoFrame) r.getParent()).getTitle().endsWith("out.clu")));
	}

	@Test
	public void transferRefusesTargetWithOtherGenes() throws Exception {
		VideoFrame vf = ViewerTest.openViewer();
		List<String> target = new ArrayList<String>(Files.readAllLines(ViewerTest.EXAMPLE.toPath()));
		target.set(5, "XYZ1" + target.get(5).substring(target.get(5).indexOf(',')));
		File targetFile = tmp.newFile("other.clu");
		Files.write(targetFile.toPath(), target);
		File out = new File(tmp.getRoot(), "never.clu");
		openTransfer(vf, targetFile, out);
		assertTrue(Ui.message().contains("not comparable"));
		assertTrue(!out.exists());
		// a target that cannot be read, or holds a value that is no number, is refused the same way
		Ui.onEdt(() -> Ui.window(ConvertClu.class).dispose());
		openTransfer(vf, new File(tmp.getRoot(), "absent.clu"), out);
		assertTrue(Ui.message().contains("not comparable"));
		assertTrue(!out.exists());
		target = new ArrayList<String>(Files.readAllLines(ViewerTest.EXAMPLE.toPath()));
		target.set(5, target.get(5).replaceFirst(",[^,]*", ",high"));
		Files.write(targetFile.toPath(), target);
		Ui.onEdt(() -> Ui.window(ConvertClu.class).dispose());
		openTransfer(vf, targetFile, out);
		assertTrue(Ui.message().contains("not comparable"));
	}

	@Test
	public void flashZipHoldsTheFiveFilesAndTheGrid() throws Exception {
		VideoFrame vf = ViewerTest.openViewer();
		Ui.clickLater("Export Flash...");
		// The chooser gets "grid" without an extension; the export writes grid.zip.
		File zip = new File(tmp.getRoot(), "grid");
		Ui.choose(zip);
		File written = new File(tmp.getRoot(), "grid.zip");
		Ui.waitFor("the zip", () -> Ui.all(javax.swing.JFileChooser.class).isEmpty() && written.length() > 0);
		Ui.onEdt(() -> {});
		List<String> entries = new ArrayList<String>();
		try (ZipFile z = new ZipFile(written)) {
			z.stream().forEach(e -> entries.add(e.getName()));
		}
		// The entries must appear in exactly this order.
		assertEquals(List.of("flash/genevideo.fla", "flash/Hexagon.as", "flash/InfoBox.as", "flash/Play.as",
				"flash/Hexagonfield.as"), entries);
		// The generated ActionScript is also left in the flash folder of the working directory,
		// where it is checked.
		String as = new String(Files.readAllBytes(new File("flash/Hexagonfield.as").toPath()));
		assertTrue(as.contains("xValue:int = 6;"));
		assertTrue(as.contains("yValue:int = 8;"));
		assertTrue(as.contains("blueYellow:Boolean = false;"));
		// The names are listed starting with getGeneNames()[0][0] and then [1][0].
		assertTrue(as.contains("geneNames = new Array(\"" + vf.getGeneNames()[0][0] + "\", \"" + vf.getGeneNames()[1][0]));
		// The last data line is index 47, one per cell of the 48-cell grid.
		assertTrue(as.contains("data[47] = tempArr47;"));
	}

	@Test
	public void flashExportReportsWhatItCannotWrite() throws Exception {
		VideoFrame vf = ViewerTest.openViewer();
		Ui.clickLater("Export Flash...");
		// The parent folder "missing" does not exist, so the zip cannot be created.
		Ui.choose(new File(tmp.getRoot(), "missing/grid.zip"));
		assertTrue(Ui.message().contains("could not be written"));
		// without its template no Hexagonfield.as is made, and so no zip
		File template = new File("flash/template.as");
		File moved = new File(tmp.getRoot(), "template.as");
		// The template is moved back in the finally block, so later tests and runs still find it.
		Files.move(template.toPath(), moved.toPath());
		try {
			File zip = new File(tmp.getRoot(), "grid.zip");
			// buildFlash is called directly and must report failure with false.
			assertFalse(new JalvoLor().buildFlash(zip.getPath(), vf.getGeneNames(), Ui.field(vf, "data"), false));
			assertFalse(zip.exists());
		} finally {
			Files.move(moved.toPath(), template.toPath());
		}
	}

	@Test
	public void sessionReadsBackAsGate() throws Exception {
		VideoFrame vf = ViewerTest.openViewer();
		vf.setGate(new Gate(ViewerTest.EXAMPLE.getPath()));
		// The session is written to session.ses in the working directory; deleting it first keeps
		// a stale file from passing the test.
		File ses = new File("session.ses");
		ses.delete();
		Ui.click("Save session");
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(ses))) {
			Gate g = (Gate) in.readObject();
			// The gate read back must keep the path it was built from.
			assertEquals(ViewerTest.EXAMPLE.getPath(), Ui.field(g, "fileString"));
		}
	}
}
