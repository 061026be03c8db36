/*
 * Drives several static main methods of the program against files the tests create in the working
 * directory, then checks the files, windows or console text those methods produce. Every path
 * created through make is recorded, and close disposes of all windows and deletes the recorded
 * paths. output swaps System.out for an in-memory buffer around one call so printed results can be
 * parsed. The tests reuse helpers from ToolsTest, ViewerTest and AnalysisTest for byte search,
 * synthetic mouse events, the example gene lines and the expected rising genes.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

import DrawSelection.DrawControl;
import DrawSelection.DrawFind;
import DrawSelection.TimeLine;
import Statistics.GSEA;
import clustering.Annealing;
import clustering.CreateClu;
import clustering.InterFrame;
import ralvoVo.ConvertClu;
import registration.Register;
import registration.RegistrationLogic;
import video.MakeVideo;

/**
 * The other entry points, on the files they read from the working directory.
 */
public class EntryPointsTest {

	/**
	 * Paths made by the current test, in creation order; a folder is added before the files put in
	 * it.
	 */
	private List<File> made = new ArrayList<File>();

	@After
	public void close() {
		Ui.closeAll();
		// Deleting from last to first removes the files inside a folder before the folder, because
		// File.delete fails on a directory that is not empty.
		for (int i = made.size() - 1; i >= 0; i--) {
			made.get(i).delete();
		}
	}

	private File make(String _path) {
		File f = new File(_path);
		made.add(f);
		return f;
	}

	/**
	 * Runs _r while System.out points at a buffer and returns everything it printed; the finally
	 * block restores the old stream even if _r throws, so later output still reaches the console.
	 */
	static String output(Runnable _r) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			_r.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	public void normScalesEachRowFromZeroToUnitRange() throws Exception {
		make("lists").mkdir();
		// The expected lines fit (v - first) / (max - first) per row: for G1 = 2,4,1 the max is 4,
		// so 1 becomes (1 - 2) / (4 - 2) = -0.5.
		Files.write(make("lists/his_data_annealed.csv").toPath(), List.of("G1,2,4,1", "G2,1,1,3"));
		Norm.main(new String[0]);
		assertEquals(List.of("G1,0.0,1.0,-0.5", "G2,0.0,0.0,1.0"),
				Files.readAllLines(make("his_data_annealed.csv").toPath()));
	}

	@Test
	public void makeVideoWritesFilesFolderToMovie() throws Exception {
		make("files").mkdir();
		List<byte[]> frames = new ArrayList<byte[]>();
		for (int i = 1; i <= 5; i++) {
			BufferedImage bi = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
			// Each frame fills a wider white strip (50, 100, ... 250 px), so the five JPEG byte
			// streams differ and each can be found on its own in the movie.
			bi.getGraphics().fillRect(0, 0, 50 * i, 300);
			File f = make("files/0" + i + ".jpg");
			ImageIO.write(bi, "JPG", f);
			frames.add(Files.readAllBytes(f.toPath()));
		}
		new File("temp").mkdirs();
		File mov = new File("temp/video.mov");
		// Removing an old movie first means the file read below can only come from this run.
		mov.delete();
		MakeVideo.main(new String[0]);
		byte[] movie = Files.readAllBytes(mov.toPath());
		// in the order of their names
		int pos = 0;
		for (byte[] frame : frames) {
			// Each search starts at the previous hit, so the frames must appear in name order;
			// indexOf gives -1 for a missing frame, which fails pos > 0.
			pos = ToolsTest.indexOf(movie, frame, pos);
			assertTrue(pos > 0);
		}
	}

	@Test
	public void drawFindRanksTheFileAgainstADrawnCurve() throws Exception {
		make("files").mkdir();
		List<String> lines = new ArrayList<String>();
		for (String l : ViewerTest.geneLines()) {
			lines.add(l);
		}
		Files.write(make("files/sox2 timeseries.clu").toPath(), lines);
		DrawFind.main(new String[0]);
		DrawControl dc = Ui.window(DrawControl.class);
		// The test goes on only when the list holds all 48 time lines and the last one has its
		// time set.
		Ui.waitFor("the time lines", () -> Ui.field(dc, "tl") != null
				&& ((List<?>) Ui.field(dc, "tl")).size() == 48 && ((TimeLine) ((List<?>) Ui.field(dc, "tl")).get(47)).getTime() != null);
		java.awt.Component pane = Ui.field(dc, "draw");
		// A press, 21 drags of 19 px right and 10 px up, and a release draw a straight line from
		// (20, 250) to (400, 50); screen y grows downward, so the curve rises.
		ToolsTest.mouse(pane, java.awt.event.MouseEvent.MOUSE_PRESSED, 20, 250);
		for (int i = 0; i <= 20; i++) {
			ToolsTest.mouse(pane, java.awt.event.MouseEvent.MOUSE_DRAGGED, 20 + 19 * i, 250 - 10 * i);
		}
		ToolsTest.mouse(pane, java.awt.event.MouseEvent.MOUSE_RELEASED, 400, 50);
		// The Accept Selection button shows up once the ranking is ready.
		Ui.waitFor("the ranking", () -> Ui.button("Accept Selection") != null);
		List<TimeLine> ranked = Ui.field(dc, "tl");
		// Correlations must not increase down the list, so the best match comes first.
		for (int i = 1; i < ranked.size(); i++) {
			assertTrue(ranked.get(i - 1).getCorrelation() >= ranked.get(i).getCorrelation());
		}
		// drawn rising, the rising genes come first
		for (int i = 0; i < 12; i++) {
			assertTrue(AnalysisTest.RISING.contains(ranked.get(i).getNameId()));
		}
	}

	@Test
	public void windowsOfTheOtherEntryPointsOpen() {
		InterFrame.main(new String[0]);
		assertNotNull(Ui.window(InterFrame.class));
		DrawControl.main(new String[0]);
		assertNotNull(Ui.window(DrawControl.class));
		ConvertClu.main(new String[0]);
		assertNotNull(Ui.field(Ui.window(ConvertClu.class), "gate"));
		RegistrationLogic.main(new String[0]);
		// RegistrationLogic.main is checked through the CreateClu window it leaves showing.
		assertNotNull(Ui.window(CreateClu.class));
	}

	@Test
	public void printingEntryPoints() throws Exception {
		String gsea = output(() -> GSEA.main(new String[0]));
		// The p-value is the first whitespace-separated token after "Fin: " in the printed text.
		double p = Double.parseDouble(gsea.substring(gsea.indexOf("Fin: ") + 5).split("\\s")[0]);
		assertEquals(new GSEA().computeGSEA(8, 4, 12), p, 1e-12);
		String timing = output(() -> Annealing.main(new String[0]));
		// After trimming, the printed timing must consist of digits only.
		assertTrue(timing.trim().matches("\\d+"));
		File key = make("sysKey.jmd");
		// The key file is deleted first, so the line read below comes from this Register run.
		key.delete();
		Register.main(new String[0]);
		String[] sp = Files.readAllLines(key.toPath()).get(0).split(",");
		// The first comma field must equal the hashCode of the second.
		assertEquals(Integer.parseInt(sp[0]), sp[1].hashCode());
	}
}
