/*
 * Runs the viewer's kinase, microRNA and protein-interaction analyses on the example file and
 * checks their results in the lists, the highlights and the network links. run starts a menu item
 * and returns the named list's entries once the progress bar is hidden again. It also checks the
 * sort order under a decimal-comma locale, the messages for missing database files, and the exact
 * counts behind the GSEA p-value against a brute-force count.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JSlider;

import org.junit.After;
import org.junit.Test;

import DorviLin.DorviLin_2;
import Statistics.GSEA;
import torleRia.GmtAnalysis;

/**
 * Kinase, microRNA and protein-interaction analyses from the viewer.
 */
public class AnalysisTest {

	/**
	 * The tests expect CDK1 to head the kinase results for RISING and MIR-21 to head the microRNA
	 * results for FALLING.
	 */
	static final Set<String> RISING = Set.of("CDK1", "CCNB1", "CDC20", "PLK1", "AURKA", "BUB1", "CCNA2", "TOP2A",
			"MKI67", "CDC25C", "KIF11", "CENPF");
	static final Set<String> FALLING = Set.of("PTEN", "PDCD4", "TPM1", "RECK", "SPRY2", "BTG2", "TIMP3", "FASLG",
			"SOX2", "NANOG", "POU5F1", "KLF4");

	@After
	public void close() {
		Ui.closeAll();
	}

	static void select(VideoFrame _vf, Set<String> _genes) {
		String[][] names = _vf.getGeneNames();
		// Sized [column][row] to match VideoFrame's selection layout.
		boolean[][] sel = new boolean[names[0].length][names.length];
		for (int row = 0; row < names.length; row++) {
			for (int col = 0; col < names[0].length; col++) {
				sel[col][row] = _genes.contains(names[row][col]);
			}
		}
		Ui.onEdt(() -> _vf.setSelection(sel));
	}

	static List<String> run(VideoFrame _vf, String _item, String _list) {
		JProgressBar progress = Ui.field(_vf, "progress");
		Ui.click(_item);
		// Each analysis hides the progress bar when it finishes, which marks the list as ready.
		Ui.waitFor(_item, () -> !progress.isVisible());
		return ViewerTest.model(Ui.field(_vf, _list));
	}

	static double p(String _entry) {
		// Entries read "name - p - hits", so the middle field is parsed as the p-value.
		return Double.parseDouble(_entry.split(" - ")[1]);
	}

	@Test
	public void kinaseEnrichmentOfSelectionAndRanking() {
		VideoFrame vf = ViewerTest.openViewer();
		// With nothing selected, the analysis must leave the list empty.
		assertTrue(run(vf, "Kinase enrichment of selection", "keaList").isEmpty());
		select(vf, RISING);
		List<String> res = run(vf, "Kinase enrichment of selection", "keaList");
		assertTrue(res.get(0), res.get(0).startsWith("CDK1 - "));
		assertTrue(res.get(0).endsWith(" - 11/13"));
		for (int i = 1; i < res.size(); i++) {
			// Results must be sorted by rising p-value.
			assertTrue(p(res.get(i - 1)) <= p(res.get(i)));
		}
		// CSNK2A1 has one target in the selection (TOP2A), not enough for p < 0.05
		assertFalse(res.stream().anyMatch(e -> e.startsWith("CSNK2A1")));

		JList<String> list = Ui.field(vf, "keaList");
		Ui.onEdt(() -> list.setSelectedIndex(0));
		HexPane hex = Ui.field(vf, "hex");
		boolean[][] high = Ui.field(hex, "highlight");
		String[][] names = vf.getGeneNames();
		for (int row = 0; row < names.length; row++) {
			for (int col = 0; col < names[0].length; col++) {
				// Every rising gene except CDK1 itself must be highlighted, and no other cell.
				assertEquals(names[row][col], RISING.contains(names[row][col]) && !names[row][col].equals("CDK1"),
						high[row][col]);
			}
		}
		// A right click on the grid followed by Clear Selection must clear the list choice, every
		// highlight and the gene selection.
		ViewerTest.mouse(hex, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 100, 100);
		Ui.click("Clear Selection");
		assertEquals(-1, list.getSelectedIndex());
		high = Ui.field(hex, "highlight");
		for (boolean[] r : high) {
			for (boolean b : r) {
				assertFalse(b);
			}
		}
		assertTrue(ViewerTest.selectedGenes(vf).isEmpty());

		// at the last frame the rising genes head the ranking
		JSlider slider = Ui.field(vf, "slider");
		// Frame 99 is the last of 100; moving the slider goes through showFrame, so the ranking is
		// taken at that frame.
		Ui.onEdt(() -> slider.setValue(99));
		res = run(vf, "Kinase enrichment of ranking", "keaList");
		assertTrue(res.toString(), res.stream().anyMatch(e -> e.startsWith("CDK1 - ")));
	}

	@Test
	public void microRnaEnrichmentOfSelectionAndRanking() {
		VideoFrame vf = ViewerTest.openViewer();
		select(vf, FALLING);
		List<String> res = run(vf, "microRNA enrichment of selection", "microList");
		assertTrue(res.toString(), res.get(0).startsWith("MIR-21 - "));
		JList<String> list = Ui.field(vf, "microList");
		Ui.onEdt(() -> list.setSelectedIndex(0));
		boolean[][] high = Ui.field(Ui.field(vf, "hex"), "highlight");
		int count = 0;
		for (boolean[] r : high) {
			for (boolean b : r) {
				count += b ? 1 : 0;
			}
		}
		// MIR-21 has eight targets, all among the falling genes
		assertEquals(8, count);
		Ui.onEdt(() -> vf.deselectMicro());
		assertEquals(-1, list.getSelectedIndex());

		res = run(vf, "microRNA enrichment of ranking", "microList");
		assertTrue(res.toString(), res.stream().anyMatch(e -> e.startsWith("MIR-21 - ")));
	}

	@Test
	public void enrichmentResultsSortUnderADecimalCommaLocale() {
		Locale old = Locale.getDefault();
		// The German locale writes decimal commas, and the order of results must still hold.
		Locale.setDefault(Locale.GERMANY);
		try {
			VideoFrame vf = ViewerTest.openViewer();
			select(vf, RISING);
			List<String> res = run(vf, "Kinase enrichment of selection", "keaList");
			assertTrue(res.toString(), res.get(0).startsWith("CDK1 - "));
			select(vf, FALLING);
			res = run(vf, "microRNA enrichment of selection", "microList");
			assertTrue(res.toString(), res.get(0).startsWith("MIR-21 - "));
		} finally {
			Locale.setDefault(old);
		}
	}

	@Test
	public void unreadableDatabaseFilesAreReported() {
		VideoFrame vf = ViewerTest.openViewer();
		JProgressBar progress = Ui.field(vf, "progress");
		Ui.onEdt(() -> progress.setVisible(true));
		// A missing gmt file must give a message, hide the bar and leave the list empty.
		new GmtAnalysis(new String[][] { { "PTEN" } }, progress, vf, "databases/missing.gmt").start();
		assertTrue(Ui.message().contains("databases/missing.gmt could not be read"));
		Ui.waitFor("the progress bar hidden", () -> !progress.isVisible());
		assertTrue(ViewerTest.model(Ui.field(vf, "microList")).isEmpty());

		Ui.onEdt(() -> progress.setVisible(true));
		new DorviLin_2(40, vf.getGeneNames(), progress, vf, new File("networks/missing.sif")).start();
		assertTrue(Ui.message().contains("missing.sif could not be read"));
		Ui.waitFor("the progress bar hidden", () -> !progress.isVisible());
		assertFalse(vf.getPPI());
	}

	static Point cell(VideoFrame _vf, String _gene) {
		String[][] names = _vf.getGeneNames();
		for (int row = 0; row < names.length; row++) {
			for (int col = 0; col < names[0].length; col++) {
				if (names[row][col].equals(_gene)) {
					// x holds the row and y the column, matching the [row][column] indexing of
					// getConnections.
					return new Point(row, col);
				}
			}
		}
		return null;
	}

	@Test
	public void proteinInteractionsLinkPartnersAndToggle() {
		VideoFrame vf = ViewerTest.openViewer();
		HexPane hex = Ui.field(vf, "hex");
		run(vf, "Protein interactions", "selectedList");
		assertTrue(vf.getPPI());
		DorviLin_2 ppi = Ui.field(hex, "ppi");
		Point cdk1 = cell(vf, "CDK1");
		assertTrue(ppi.getConnections()[cdk1.x][cdk1.y].contains(cell(vf, "CCNB1")));
		assertFalse(ppi.getConnections()[cdk1.x][cdk1.y].contains(cell(vf, "PTEN")));
		ViewerTest.mouse(hex, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 100, 100);
		Ui.click("Protein Interaction");
		assertFalse(vf.getPPI());
		ViewerTest.mouse(hex, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 100, 100);
		Ui.click("Protein Interaction");
		assertTrue(vf.getPPI());
	}

	@Test
	public void networkLinksOnlyNeighbouringPartners() {
		VideoFrame vf = new VideoFrame(ViewerTest.EXAMPLE);
		// CDK1 pp CCNB1 and CDK1 pp CDC20 in networks/ppi.sif; with distance 1.5 only CCNB1 is near
		String[][] names = { { "CDK1", "CCNB1", "CDC20", "PTEN", "SOX2", "FOS" },
				{ "JUN", "MYC", "TP53", "MDM2", "ELK1", "BAX" } };
		// The frame is created only because the constructor needs one.
		DorviLin_2 ppi = new DorviLin_2(1.5, names, new JProgressBar(), vf, new File("networks/ppi.sif"));
		ppi.compPPI(names);
		assertEquals(Set.of(new Point(0, 1)), ppi.getConnections()[0][0]);
		assertTrue(ppi.getHeat()[0][0][0] > 0);
		// PTEN has no partner nearby, so its heat stays 0.
		assertEquals(0.0, ppi.getHeat()[0][3][0], 0);
	}

	@Test
	public void gseaRunningSumAndPValue() {
		GSEA g = new GSEA();
		String[] ranked = { "A", "B", "C", "D", "E" };
		// two hits of five: +3 each, -2 for each miss
		assertEquals(6, g.runningSum(new HashSet<String>(Set.of("A", "B")), ranked));
		assertEquals(3, g.runningSum(new HashSet<String>(Set.of("A", "E")), ranked));
		// of the ten placements of two hits only the top two and the bottom two reach 6
		assertEquals(0.2, g.computeGSEA(5, 2, 6), 1e-9);
		// the p-value is the share of all placements of l hits among m genes whose running sum
		// reaches rc, e.g. (6, 2, 5) 0.4 and (13, 4, 28) 0.042
		for (int m = 2; m <= 13; m++) {
			for (int l = 1; l < m; l++) {
				// l * (m - l) is the highest absolute running sum, reached when every hit comes
				// first.
				for (int rc = 1; rc <= l * (m - l); rc++) {
					assertEquals(m + ", " + l + ", " + rc, reachShare(m, l, rc), g.computeGSEA(m, l, rc), 1e-9);
				}
			}
		}
	}

	/**
	 * Counts by brute force: each m-bit mask with l bits set is one placement of the hits. A hit
	 * adds m - l and a miss subtracts l, so the sum ends at 0. For m = 5 and l = 2, only the top
	 * two placement (3, 6) and the bottom two placement (-2, -4, -6) reach 6, which gives 2 of 10.
	 */
	static double reachShare(int _m, int _l, int _rc) {
		int all = 0, reach = 0;
		// 1 << 13 = 8192 masks for the largest m, so the loop stays small.
		for (int hits = 0; hits < 1 << _m; hits++) {
			if (Integer.bitCount(hits) == _l) {
				all++;
				int sum = 0, max = 0;
				for (int i = 0; i < _m; i++) {
					sum += (hits >> i & 1) == 1 ? _m - _l : -_l;
					max = Math.max(max, Math.abs(sum));
				}
				reach += max >= _rc ? 1 : 0;
			}
		}
		return 1.0 * reach / all;
	}
}
