/*
 * Background thread that tests the terms of a tab-separated file, term name in the first column
 * and its genes after it, against genes from the program. The grid constructor leads run to a
 * right-tailed Fisher exact test of the grid's genes against each term, the ranked-list
 * constructor to a GSEA score over the ranking; either way terms with p below 0.05 become "term -
 * p - count" strings. run then hands the object to VideoFrame.setGmtAnalysis and hides the
 * progress bar, after which getTerms, getTermsSet and getTargets read the results. termTargets is
 * filled with every term's genes and, for significant terms, replaced by the genes that produced
 * the hit.
 */
package torleRia;

import Statistics.FisherExact;
import Statistics.GSEA;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import main.VideoFrame;

public class GmtAnalysis extends Thread{
	/**
	 * The term file this analysis reads, set by its constructor.
	 */
	private String background = "databases/microRNA.gmt";
	private String[][] geneNames = null;
	private JProgressBar progress = null;
	private VideoFrame vf = null;
	/**
	 * Set only by the ranked-list constructor; it chooses the GSEA path in run.
	 */
	private boolean gsea = false;
	private String[] topTerms = null;
	private String[] geneRank ;
	
	/**
	 * Term name to gene set, shared by both computations and the getters; a term appearing twice
	 * in the file keeps its last line.
	 */
	private HashMap<String,HashSet<String>> termTargets = new HashMap<String, HashSet<String>>();
	
	public GmtAnalysis(String[][] _genes, JProgressBar _progress, VideoFrame _vf, String _filename){
		this.geneNames = _genes;
		this.vf = _vf;
		this.progress = _progress;
		background = _filename;
	}
	
	public GmtAnalysis(String[] _genes, JProgressBar _progress, VideoFrame _vf, String _filename){
		this.geneRank = _genes;
		this.vf = _vf;
		this.progress = _progress;	
		background = _filename;
		gsea = true;
	}
	
	@Override
	public void run(){
		
		if(gsea){
			this.topTerms = computeGSEA();
			vf.setGmtAnalysis(this);
			progress.setValue(100);
			progress.setVisible(false);
			
		}else{
			this.topTerms = computeEnrichment();
			vf.setGmtAnalysis(this);
			progress.setValue(100);
			progress.setVisible(false);

		}
	}
	
	public String getBackground(){
		return background;
	}
	
	
	/**
	 * Selection sort of the result strings ascending by the p-value in field 1 of "term - p - n",
	 * formatted in the default locale (a decimal comma is read as a dot). The start value 1000 is
	 * above any p, and ties keep the lower index first.
	 */
	public String[] getTerms(){
		String[] res = new String[topTerms.length];
		HashSet<Integer> done = new HashSet<Integer>();
		for(int i=0;i<res.length;i++){
			int min = 0;
			double md = 1000;
			for(int j=0;j<res.length;j++){
				if(!done.contains(j)){
					String[] split = topTerms[j].split(" - ");
					// Field 1 is parsed after turning a decimal comma into a dot, so "X - 0,01230
					// - 7" sorts by 0.0123.
					if(md > Double.parseDouble(split[1].replace(",", "."))){
						min = j;
						md = Double.parseDouble(split[1].replace(",", "."));
					}
				}
			}
			done.add(min);
			res[i] = topTerms[min];
		}
		return res;
	}
	
	public HashSet<String> getTermsSet(){
		return new HashSet<String>(termTargets.keySet());
	}
	
	/**
	 * Returns null for a name that is not a key; for a significant term it holds the genes that
	 * produced the hit.
	 */
	public HashSet<String> getTargets(String _term){
		return termTargets.get(_term);
	}
	
	/**
	 * Reads the file twice, first to count lines for the array size. On failure it prints and shows
	 * the exception and returns no lines.
	 */
	private static String[] readFile(String _filename){
    	
        String s = new String();
        String[] fileLines = null;
        int fileCounter = 0;
        try {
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
            
        } catch (Exception e) {
            System.out.println(e);
            JOptionPane.showMessageDialog(null, "The file " + _filename + " could not be read.",
            		"File not readable", JOptionPane.WARNING_MESSAGE);
            // An empty array makes both computations find no terms, so run finishes with an empty
            // result.
            fileLines = new String[0];
        }
        return fileLines;
    }
	
	private String[] computeGSEA(){
		HashSet<String> enrichedTerms = new HashSet<String>();
		
		String[] split = readFile(background);
		HashSet<String> geneRankHash = new HashSet<String>();
		for(int i=0;i<geneRank.length;i++){
			geneRankHash.add(geneRank[i].toUpperCase());		
		}
		
		for(int i=0;i<split.length;i++){
			// The whole line is uppercased before splitting, so keys and genes match the
			// uppercased ranking regardless of case in the file.
			String[] split2 = split[i].toUpperCase().split("\t");
			HashSet<String> set = new HashSet<String>();
			for(int j=1;j<split2.length;j++){
				if(geneRankHash.contains(split2[j].toUpperCase())){
					set.add(split2[j]);
				}
			}
			termTargets.put(split2[0], set);
		}
		
		HashSet<String> termclass = new HashSet<String>(termTargets.keySet());
	
		Iterator<String> termdescriptor = termclass.iterator();
		int termSum = termclass.size();
		int prog = 0;
		while(termdescriptor.hasNext()){
			// Percent done before this term: the 50th of 200 terms shows 49*100/200 = 24.
			progress.setValue(prog*100/termSum);
			prog++;
			String curTerm = termdescriptor.next();
			HashSet<String> targets = new HashSet<String>();
			targets.addAll(termTargets.get(curTerm));
			// Only terms with at least five genes present in the ranking are scored, and a zero
			// running sum skips the term.
			if(targets.size() > 4){
			GSEA gs = new GSEA();
			int rs = gs.runningSum(targets, geneRank);
			if(rs != 0){
				double result = gs.computeGSEA(geneRank.length, targets.size(), rs);
		
				if(result< 0.05){
					DecimalFormat formatter = new DecimalFormat("#0.00000");
					enrichedTerms.add(curTerm+" - "+formatter.format(result)+" - "+rs);
					termTargets.put(curTerm, targets);
				}
			}
			}
			
		}
		
		String[] result = new String[enrichedTerms.size()];
		int c = 0;
		for(String s: enrichedTerms){
			result[c] = s;
			c++;
		}
		return result;
    }
	
	private String[] computeEnrichment(){
		HashSet<String> enrichedTerms = new HashSet<String>();
        HashSet<String> hashTarget = new HashSet<String>();
        
        // read in terms and targets
        String[] split = readFile(background);
        for(int i=0;i<split.length;i++){
        	String[] split2 = split[i].toUpperCase().split("\t");
        	HashSet<String> set = new HashSet<String>();
        	for(int j=1;j<split2.length;j++){
        		set.add(split2[j]);
        		hashTarget.add(split2[j]);
        	}
        	// A term name containing a comma is keyed by its second part, so "A,B" is stored as B.
        	String[] namesplit = split2[0].split(",");
        	if(namesplit.length>1){
        		termTargets.put(namesplit[1], set);
        	}else{
        		termTargets.put(namesplit[0], set);
        	}	
        }
        
        // read in genes
		int count = geneNames.length*geneNames[0].length;
		String[] genes = new String[count];
		count = 0;
		for(int i  = 0; i < geneNames.length;i++){
			for(int j=0;j<geneNames[0].length;j++){
				genes[count] = geneNames[i][j];
				count++;
			}
		}
		// clean up input genes
		for(int b = 0; b < genes.length; b++){
			// Removes carriage returns and spaces and uppercases, matching the uppercased file
			// entries.
			genes[b] =  genes[b].replace("\r", "");
			genes[b] = genes[b].replace(" ", "");
			genes[b] = genes[b].toUpperCase();
		}
		
		// fill up the set with the confirmed genes that exist in the background set
		HashSet<String> genehash = new HashSet<String>();
		for(int h = 0; h < genes.length; h++){
			// Only input genes that occur in some term form the tested list, and duplicates
			// collapse.
			if(hashTarget.contains(genes[h])){
				genehash.add(genes[h]);
				
			}
		}
		
		HashSet<String> termclass = new HashSet<String>(termTargets.keySet());
	
		Iterator<String> termdescriptor = termclass.iterator();
		int termSum = termclass.size();
		int prog = 0;
		while(termdescriptor.hasNext()){
			progress.setValue(prog*100/termSum);
			prog++;
			String currTerm = termdescriptor.next();
			HashSet<String> targets = new HashSet<String>();
			HashSet<String> listtargets = new HashSet<String>(genehash);
			targets.addAll(termTargets.get(currTerm));

			// listtargets becomes the overlap between the tested list and this term's genes.
			listtargets.retainAll(targets);
			if(currTerm.equals("MIR-21")){
				System.out.println(listtargets.toString());
			}
			if(listtargets.size()>0){
				// The four counts sum to genehash.size() + hashTarget.size(); with 50 tested
				// genes, 5 of them in a 100-gene term and 2000 background genes they are 5, 45,
				// 100, 1900, total 2050.
				FisherExact fisher = new FisherExact(listtargets.size() + (genehash.size() - listtargets.size()) + targets.size() + (hashTarget.size() - targets.size()));
				// right-tailed Fisher test: input genes in/out of the term vs. term targets and the remaining background
				double fishRes = fisher.getRightTailedP(listtargets.size(), (genehash.size()- listtargets.size()), targets.size(), (hashTarget.size()- targets.size()));
				if(fishRes< 0.05){
					DecimalFormat formatter = new DecimalFormat("#0.0000");
					// The result reads like "TERM - 0.0123 - 5/100": term, p with four decimals in
					// the default locale, overlap over term size.
					enrichedTerms.add(currTerm+" - "+formatter.format(fishRes)+" - "+listtargets.size()+"/"+targets.size());
					// Replacing the term's set with the overlap makes getTargets return only the
					// input genes it hit.
					termTargets.put(currTerm, listtargets);
					
					
					
				}
			}
			
		}
		
		String[] result = new String[enrichedTerms.size()];
		int c = 0;
		for(String s: enrichedTerms){
			result[c] = s;
			c++;
		}
		return result;
    }
}
