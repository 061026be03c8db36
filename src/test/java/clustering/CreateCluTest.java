/*
 * Drives the CreateClu wizard from a fresh Gate through choosing a time line, setting up the grid,
 * annealing and spacing the time points. It then checks the written clu file, line by line and
 * value by value, along with the viewer it opens. Further tests feed it malformed time-line and
 * network files, and odd grid sizes, and expect each to be refused with a message. fitness scores
 * a gene order with Annealing, so the test can tell that the saved order clusters better than the
 * input order.
 */
package clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import main.Gate;
import main.Ui;
import main.VideoFrame;

/**
 * The Create wizard and the rules it rests on.
 */
public class CreateCluTest {

	/**
	 * The assertions rely on this example holding 48 genes with eight values each, listed in
	 * scrambled order.
	 */
	static final File TIMELINE = new File("examples/timeline.csv").getAbsoluteFile();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void close() {
		Ui.closeAll();
	}

	static CreateClu openWizard() {
		new Gate().initialize();
		CreateClu cc = Ui.window(CreateClu.class);
		Ui.click("Create");
		return cc;
	}

	static void chooseTimeLine(File _file) {
		Ui.clickLater("Choose File");
		Ui.choose(_file);
	}

	static void setText(CreateClu _cc, String _field, String _text) {
		JTextField f = Ui.field(_cc, _field);
		Ui.onEdt(() -> f.setText(_text));
	}

	/**
	 * Mean neighbour correlation of the grid whose line k is column k / y, row k % y.
	 */
	static double fitness(List<String> _order, HashMap<String, double[]> _values, int _x, int _y) {
		double[][][] data = new double[_x][_y][];
		int[][] ids = new int[_x][_y];
		for (int k = 0; k < _order.size(); k++) {
			data[k / _y][k % _y] = _values.get(_order.get(k));
		}
		// Every id is 0, so only the values placed in the grid affect the fitness.
		return new Annealing(data, ids, 0, null).getGlobalFitness();
	}

	@Test
	public void wizardSavesCluWithCustomSpacingAndOpensViewer() throws Exception {
		CreateClu cc = openWizard();
		chooseTimeLine(TIMELINE);
		Ui.click("Next >>");
		Ui.click("Next >>");
		// A non-numeric annealing time must be refused with a message, and the start button must
		// stay available.
		setText(cc, "annTime", "soon");
		Ui.clickLater("Start Annealing");
		assertTrue(Ui.message().contains("minutes"));
		assertTrue(Ui.button("Start Annealing") != null);
		// A short numeric time keeps the annealing run brief.
		setText(cc, "annTime", "0.02");
		// the fitness shown while annealing is formatted in the default locale
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Ui.click("Start Annealing");
			// The wizard is done annealing once the Anneal again button appears.
			Ui.waitFor("annealing", () -> Ui.button("Anneal again") != null);
		} finally {
			Locale.setDefault(old);
		}
		Ui.click("Next");
		Ui.click("Custom distance");
		JSlider second = Ui.all(JSlider.class).get(1);
		Ui.onEdt(() -> second.setValue(25000));
		// Equidistant puts the custom positions back on the even spacing
		Ui.click("Equidistant");
		// Eight evenly spaced points have seven gaps on a 0 to 100000 scale, so the second point
		// sits at 100000 / 7 = 14285.7, which rounds to 14286.
		assertEquals(14286, second.getValue());
		Ui.click("Custom distance");
		Ui.onEdt(() -> second.setValue(25000));
		// a cancelled or failed save keeps the wizard open, and Finish tries again
		Ui.clickLater("Finish");
		Ui.waitFor("a file chooser", () -> !Ui.all(JFileChooser.class).isEmpty());
		Ui.onEdt(() -> Ui.all(JFileChooser.class).get(0).cancelSelection());
		Ui.clickLater("Finish");
		// The missing folder makes the write fail; the wizard must stay open, with no viewer
		// shown.
		Ui.choose(new File(tmp.getRoot(), "missing/made.clu"));
		assertTrue(Ui.message().contains("could not be written"));
		assertTrue(cc.isShowing());
		assertTrue(Ui.showing(VideoFrame.class) == null);
		Ui.clickLater("Finish");
		File out = new File(tmp.getRoot(), "made.clu");
		Ui.choose(out);
		VideoFrame vf = Ui.window(VideoFrame.class);

		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals("Dimension,6,8", lines.get(0));
		assertEquals("Label,t1,t2,t3,t4,t5,t6,t7,t8", lines.get(1));
		// Positions are written as whole percentages with the fraction dropped, so 28571 becomes
		// 28.
		assertEquals("Space,0,25,28,42,57,71,85,100", lines.get(2));
		// Three header lines plus 48 gene lines make 51.
		assertEquals(51, lines.size());
		// The first gene line must land in the viewer's row 0, column 0.
		assertEquals(lines.get(3).split(",")[0], vf.getGeneNames()[0][0]);

		HashMap<String, double[]> input = new HashMap<String, double[]>();
		List<String> inputOrder = new java.util.ArrayList<String>();
		for (String l : Files.readAllLines(TIMELINE.toPath())) {
			String[] sp = l.split(",");
			double[] v = new double[sp.length - 1];
			for (int i = 1; i < sp.length; i++) {
				v[i - 1] = Double.parseDouble(sp[i]);
			}
			input.put(sp[0], v);
			inputOrder.add(sp[0]);
		}
		// each gene line holds 100 values, linear between the time points at the chosen positions
		int[] pos = { 0, 25000, 28571, 42857, 57143, 71429, 85714, 100000 };
		List<String> outOrder = new java.util.ArrayList<String>();
		for (String l : lines.subList(3, lines.size())) {
			String[] sp = l.split(",");
			outOrder.add(sp[0]);
			double[] v = input.get(sp[0]);
			// A gene name plus 100 values gives 101 fields.
			assertEquals(101, sp.length);
			assertEquals(v[0], Double.parseDouble(sp[1]), 1e-12);
			assertEquals(v[7], Double.parseDouble(sp[100]), 1e-12);
			// Sample k sits at 1000 * k, and the while loop finds the first point at or past it.
			// For k = 26, 26000 lies between 25000 and 28571, so the expected value is v[1] +
			// (v[2] - v[1]) * 1000 / 3571.
			for (int k = 1; k < 99; k++) {
				int i = 1;
				while (pos[i] < 1000 * k) {
					i++;
				}
				double expected = v[i - 1] + (v[i] - v[i - 1]) * (1000.0 * k - pos[i - 1]) / (pos[i] - pos[i - 1]);
				assertEquals(expected, Double.parseDouble(sp[k + 1]), 1e-9);
			}
		}
		// the example file lists its genes scrambled; annealing must place similar genes together
		assertTrue(fitness(outOrder, input, 6, 8) > fitness(inputOrder, input, 6, 8) + 0.1);
	}

	@Test
	public void timeLineFileChecksRefuseBadFiles() throws Exception {
		openWizard();
		List<String> good = Files.readAllLines(TIMELINE.toPath());
		File few = tmp.newFile("few.csv");
		// A file cut to its first 19 lines must be refused for having too few genes.
		Files.write(few.toPath(), good.subList(0, 19));
		File uneven = tmp.newFile("uneven.csv");
		List<String> unevenLines = new java.util.ArrayList<String>(good);
		// Dropping the last value of one line gives a row shorter than the others.
		unevenLines.set(5, good.get(5).substring(0, good.get(5).lastIndexOf(',')));
		Files.write(uneven.toPath(), unevenLines);
		File shortFirst = tmp.newFile("shortFirst.csv");
		List<String> shortFirstLines = new java.util.ArrayList<String>(good);
		// Shortening the first line must be caught as well, not only a line after it.
		shortFirstLines.set(0, good.get(0).substring(0, good.get(0).lastIndexOf(',')));
		Files.write(shortFirst.toPath(), shortFirstLines);
		File text = tmp.newFile("text.csv");
		List<String> textLines = new java.util.ArrayList<String>(good);
		// The first value after the gene name is replaced by "high".
		textLines.set(5, good.get(5).replaceFirst(",[^,]*", ",high"));
		Files.write(text.toPath(), textLines);

		String[][] cases = { { few.getPath(), "not enough genes" }, { uneven.getPath(), "different length" },
				{ shortFirst.getPath(), "different length" },
				{ text.getPath(), "can not be converted in numeric values" } };
		for (String[] c : cases) {
			chooseTimeLine(new File(c[0]));
			assertTrue(c[0], Ui.message().contains(c[1]));
			Ui.sleep(300);
			// After each refusal the wizard must not offer Next.
			assertFalse(c[0], Ui.button("Next >>") != null);
		}
		chooseTimeLine(TIMELINE);
		Ui.waitFor("Next", () -> Ui.button("Next >>") != null);

		// a malformed network file refuses the load, also after a good one
		File network = new File("networks/ppi.sif");
		byte[] sif = Files.readAllBytes(network.toPath());
		try {
			// The second line has no interaction fields; the finally block writes the original
			// bytes back so later tests see the real network.
			Files.write(network.toPath(), "CDK1  pp  CCNB1\nBROKEN\n".getBytes());
			chooseTimeLine(TIMELINE);
			assertTrue(Ui.message().contains("could not be read"));
			Ui.sleep(300);
			assertFalse(Ui.button("Next >>") != null);
		} finally {
			Files.write(network.toPath(), sif);
		}
	}

	@Test
	public void gridOptionsAndTheirWarnings() {
		CreateClu cc = openWizard();
		chooseTimeLine(TIMELINE);
		Ui.click("Next >>");
		JTextField x = Ui.field(cc, "xnumber");
		JTextField y = Ui.field(cc, "ynumber");
		// 48 genes: the default grid is 6 x 8, and the tallest option narrows x by 2 twice
		assertEquals("6", x.getText());
		assertEquals("8", y.getText());
		JSlider shape = Ui.field(cc, "shape");
		Ui.onEdt(() -> shape.setValue(100));
		// The tallest shape gives 6 - 2 - 2 = 2 columns, and 48 / 2 = 24 rows; shape 0 swaps the
		// default to 8 by 6.
		assertEquals("2", x.getText());
		assertEquals("24", y.getText());
		Ui.onEdt(() -> shape.setValue(0));
		assertEquals("8", x.getText());
		assertEquals("6", y.getText());

		setText(cc, "xnumber", "5");
		Ui.clickLater("Refresh");
		// An odd column count is refused.
		assertTrue(Ui.message().contains("has to be even"));
		setText(cc, "xnumber", "4");
		setText(cc, "ynumber", "4");
		Ui.clickLater("Refresh");
		// 4 * 4 = 16 cells cannot hold 48 genes, so the grid keeps its last accepted width of 8.
		assertTrue(Ui.message().contains("too small"));
		assertEquals(8, (int) (Integer) Ui.field(cc, "xGenes"));
		setText(cc, "ynumber", "12");
		Ui.click("Refresh");
		// 4 * 12 = 48 holds every gene, so it is accepted.
		assertEquals(4, (int) (Integer) Ui.field(cc, "xGenes"));
		assertEquals(12, (int) (Integer) Ui.field(cc, "yGenes"));
	}
}
