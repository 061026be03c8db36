package kea;

import Statistics.FisherExact;
import Statistics.GSEA;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import main.VideoFrame;

/**
 * Kinase enrichment analysis (KEA) on a gene list or a ranked gene list
 */
public class KeaAnalysis extends Thread {
	/**
	 * Each database line, once upper-cased and split on commas, needs at least four fields. The
	 * field at index level names the kinase, and index 3 names its substrate.
	 */
	private static String background = "databases/kea.dat";
	private static int level = 2;
	private String[][] geneNames = null;
	private String[] geneRank = null;
	private boolean gsea = false;
	private JProgressBar progress = null;
	private VideoFrame vf = null;
	private String[] topKinases = null;
	private HashMap<String, HashSet<String>> kinaseTargets = new HashMap<String, HashSet<String>>();
	/**
	 * Create a KEA analysis object
	 * @param _genes gene list
	 * @param _progress JProgressBar showing progress of analysis
	 * @param _vf VideoFrame containing KEA analysis
	 */
	public KeaAnalysis(String[][] _genes, JProgressBar _progress, VideoFrame _vf) {
		geneNames = _genes;
		vf = _vf;
		progress = _progress;
	}
	/**
	 * Create a KEA analysis object
	 * @param _genes gene list
	 * @param _progress JProgressBar showing progress of analysis
	 * @param _vf VideoFrame containing KEA analysis
	 */
	public KeaAnalysis(String[] _genes, JProgressBar _progress, VideoFrame _vf) {
		geneRank = _genes;
		gsea = true;
		vf = _vf;
		progress = _progress;
	}
	/**
	 * Run analysis
	 */
	@Override
	public void run() {
		// The results are stored before this object is handed to the frame, so the frame can read
		// them at once.
		if (gsea) {
			topKinases = computeGSEA();
			vf.setKeaAnalysis(this);
			progress.setValue(100);
			progress.setVisible(false);
		} else {
			topKinases = computeEnrichment();
			vf.setKeaAnalysis(this);
			progress.setValue(100);
			progress.setVisible(false);
		}
	}
	/**
	 * Get KEA result kinases
	 * @return KEA result kinases
	 */
	public String[] getKinases() {
		// Selection sort by the p-value, which is the second " - " field, formatted in the default
		// locale (a decimal comma is read as a dot). It returns the entries in ascending order, and
		// on ties the earlier entry comes first.
		String[] res = new String[topKinases.length];
		HashSet<Integer> done = new HashSet<Integer>();
		for (int i = 0; i < res.length; i++) {
			int min = 0;
			// Any p-value below 1000 beats this start value. Reported values are always below
			// 0.05.
			double md = 1000;
			for (int j = 0; j < res.length; j++) {
				if (!done.contains(j)) {
					String[] split = topKinases[j].split(" - ");
					if (md > Double.parseDouble(split[1].replace(",", "."))) {
						min = j;
						md = Double.parseDouble(split[1].replace(",", "."));
					}
				}
			}
			done.add(min);
			res[i] = topKinases[min];
		}
		return res;
	}
	/**
	 * Get set of all significantly enriched kinases together
	 * @return set of all significantly enriched kinases together
	 */
	public HashSet<String> getKinaseSet() {
		// Returns a copy, so callers can change it without touching the stored map.
		return new HashSet<String>(kinaseTargets.keySet());
	}
	/**
	 * Get target proteins for kinase
	 * @param _kinase kinase
	 * @return set of corresponding target proteins of kinase
	 */
	public HashSet<String> getTargets(String _kinase) {
		// Returns null for a kinase that was not significant.
		return kinaseTargets.get(_kinase);
	}
	/**
	 * Read database file with kinase-target connections
	 * @param _filename filename
	 * @return all database entries
	 */
	private static String[] readFile(String _filename) {
		String[] fileLines = null;
		int fileCounter = 0;
		String s;
		try {
			// The first pass only counts lines, so the array can be sized for the second pass.
			BufferedReader in = new BufferedReader(new FileReader(_filename));
			while ((s = in.readLine()) != null) {
				fileCounter++;
			}
			in.close();
			fileLines = new String[fileCounter];

			fileCounter = 0;
			in = new BufferedReader(new FileReader(_filename));
			while ((s = in.readLine()) != null) {
				fileLines[fileCounter] = s;
				fileCounter++;
			}
			in.close();
			return fileLines;
		} catch (Exception e) {
			// Errors are printed and shown, not thrown. An unreadable file gives no lines.
			System.out.println(e);
			JOptionPane.showMessageDialog(null, "The file " + _filename + " could not be read.",
					"File not readable", JOptionPane.WARNING_MESSAGE);
			fileLines = new String[0];
		}
		return fileLines;
	}
	/**
	 * Perform GSEA KEA analysis
	 * @return significantly enriched kinases
	 */
	private String[] computeGSEA() {
		HashSet<String> enrichedKinases = new HashSet<String>();
		String[] split = readFile(background);
		String[][] backgroundarray = new String[split.length][4];
		for (int i = 0; i < split.length; i++) {
			String[] split2 = split[i].toUpperCase().split(",");
			backgroundarray[i] = split2;
		}
		HashSet<String> kinaseclass = new HashSet<String>();
		for (int i = 0; i < backgroundarray.length; i++) {
			kinaseclass.add(backgroundarray[i][level].toUpperCase());
		}
		Iterator<String> kinasedescriptor = kinaseclass.iterator();
		int kinSum = kinaseclass.size();
		int prog = 0;
		HashSet<String> geneRankHash = new HashSet<String>();
		for (int i = 0; i < geneRank.length; i++) {
			geneRankHash.add(geneRank[i].toUpperCase());
		}
		while (kinasedescriptor.hasNext()) {
			// Runs from 0 up to just under 100, and run() sets 100 at the end. When there are no
			// kinases the loop is skipped, so there is no division by zero.
			progress.setValue(prog * 100 / kinSum);
			prog++;
			String currKinase = kinasedescriptor.next();
			HashSet<String> substrates = new HashSet<String>();
			for (int i = 0; i < backgroundarray.length; i++) {
				if (backgroundarray[i][level].equals(currKinase)) {
					// Matching against the ranked list ignores case.
					if (geneRankHash.contains(backgroundarray[i][3].toUpperCase())) {
						substrates.add(backgroundarray[i][3].toUpperCase());
					}
				}
			}
			// Only kinases with at least five targets in the ranked list are tested.
			if (substrates.size() > 4) {
				GSEA gs = new GSEA();
				int rs = gs.runningSum(substrates, geneRank);
				if (rs != 0) {
					double result = gs.computeGSEA(geneRank.length, substrates.size(), rs);
					if (result < 0.05) {
						NumberFormat formatter = new DecimalFormat("#0.0000");
						// Entry format: KINASE - p - running sum.
						enrichedKinases.add(currKinase + " - " + formatter.format(result) + " - " + rs);
						kinaseTargets.put(currKinase, substrates);
					}
				}
			}
		}
		String[] result = new String[enrichedKinases.size()];
		int c = 0;
		for (String s : enrichedKinases) {
			result[c] = s;
			c++;
		}
		return result;
	}
	/**
	 * Perform ORA KEA analysis
	 * @return significantly enriched kinases
	 */
	private String[] computeEnrichment() {
		HashSet<String> enrichedKinases = new HashSet<String>();
		String[] split = readFile(background);
		String[][] backgroundarray = new String[split.length][4];
		for (int i = 0; i < split.length; i++) {
			String[] split2 = split[i].toUpperCase().split(",");
			backgroundarray[i] = split2;
		}
		// Every row is assumed to be as long as the first one. An empty array throws here.
		int count = geneNames.length * geneNames[0].length;
		String[] genes = new String[count];
		count = 0;
		for (int i = 0; i < geneNames.length; i++) {
			for (int j = 0; j < geneNames[0].length; j++) {
				genes[count] = geneNames[i][j];
				count++;
			}
		}
		for (int b = 0; b < genes.length; b++) {
			// Strips carriage returns and spaces and upper-cases the names, so they match the
			// upper-cased database.
			genes[b] = genes[b].replace("\r", "");
			genes[b] = genes[b].replace(" ", "");
			genes[b] = genes[b].toUpperCase();
		}
		HashSet<String> hashsubstrate = new HashSet<String>();
		for (int i = 0; i < backgroundarray.length; i++) {
			hashsubstrate.add(backgroundarray[i][3].toUpperCase());
		}
		HashSet<String> genehash = new HashSet<String>();
		for (int h = 0; h < genes.length; h++) {
			// Genes absent from the database are dropped, so the universe is the set of database
			// substrates.
			if (hashsubstrate.contains(genes[h])) {
				genehash.add(genes[h]);
			}
		}
		HashSet<String> kinaseclass = new HashSet<String>();
		for (int i = 0; i < backgroundarray.length; i++) {
			kinaseclass.add(backgroundarray[i][level].toUpperCase());
		}
		Iterator<String> kinasedescriptor = kinaseclass.iterator();
		int kinSum = kinaseclass.size();
		int prog = 0;
		while (kinasedescriptor.hasNext()) {
			progress.setValue(prog * 100 / kinSum);
			prog++;
			String currKinase = kinasedescriptor.next();
			HashSet<String> substrates = new HashSet<String>();
			HashSet<String> listsubstrates = new HashSet<String>();
			for (int i = 0; i < backgroundarray.length; i++) {
				if (backgroundarray[i][level].equals(currKinase)) {
					substrates.add(backgroundarray[i][3].toUpperCase());
					if (genehash.contains(backgroundarray[i][3].toUpperCase())) {
						listsubstrates.add(backgroundarray[i][3].toUpperCase());
					}
				}
			}
			if (listsubstrates.size() > 0) {
				// The table size is the sum of the four counts passed below. With 3 of 10 targets
				// in a list of 50 known genes, among 1000 substrates, the counts are 3, 47, 10 and
				// 990, giving 1050.
				FisherExact fisher = new FisherExact(listsubstrates.size()
						+ (genehash.size() - listsubstrates.size())
						+ substrates.size()
						+ (hashsubstrate.size() - substrates.size()));
				double fishRes = fisher.getRightTailedP(listsubstrates.size(),
						genehash.size() - listsubstrates.size(),
						substrates.size(),
						hashsubstrate.size() - substrates.size());
				if (fishRes < 0.05) {
					NumberFormat formatter = new DecimalFormat("#0.0000");
					// Entry format: KINASE - p - list hits/all targets.
					enrichedKinases.add(currKinase + " - "
							+ formatter.format(fishRes) + " - "
							+ listsubstrates.size() + "/" + substrates.size());
					// Only the targets found in the list are kept.
					kinaseTargets.put(currKinase, listsubstrates);
				}
			}
		}
		String[] result = new String[enrichedKinases.size()];
		int c = 0;
		for (String s : enrichedKinases) {
			result[c] = s;
			c++;
		}
		return result;
	}

}
