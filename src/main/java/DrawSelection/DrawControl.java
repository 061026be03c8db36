/*
 * Hosts a window where the user sketches a curve and ranks loaded time series by how well each
 * matches it. DrawPane sits on top, MiddlePan with the cut-off field, progress bar and accept
 * button sits in the middle, and a scrolling list of TimeLine rows sits below. A finished sketch
 * reaches correlateSort, which starts a Correlate thread; that thread reorders the shared tl list
 * by correlation and rebuilds the list, showing only rows above the cut-off. initGUI must run
 * before the other methods, since it creates middle and rankList.
 */
package DrawSelection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class DrawControl extends JFrame {
	
	private JPanel content;
	private DrawPane draw;
	private JPanel rankList;
	private DrawFind df;
	private MiddlePan middle;
	private ArrayList<TimeLine> tl;
	private ArrayList<Double> paintLine;
	
	public static void main(String[] args)     {
    	DrawControl dc = new DrawControl();
    	dc.initGUI();
    } // end of main
	
	public DrawControl() {
		// Intentionally blank
	}
	
	public DrawControl(
			final DrawFind _df
			) {
		df = _df;
	}

	public void setTimeLines(
			final ArrayList<TimeLine> _tl
			) {
		tl = _tl;
		addTimeLine();
	}
	
	public void initGUI() {
		try {			
            // If Nimbus cannot be loaded, the error is printed and the default look and feel
            // stays.
            UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
        } catch (Exception e) {
            System.out.println("Nimbus: " + e);
        }
		setTitle("Draw time line");
		setSize(new Dimension(500, 800));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(500, 800));
		setResizable(false);
		final Toolkit toolkit = Toolkit.getDefaultToolkit();
		final Image frameIcon = toolkit.getImage("images/clap.png");
		this.setIconImage(frameIcon);

		final Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// getWidth already returns 500 because setSize ran first, so on a 1920 by 1080 screen the
		// corner lands at 710, 140.
		this.setLocation(
			(int)(dim.getWidth()/2) - this.getWidth()/2,
			(int)(dim.getHeight()/2) - this.getHeight()/2);
		
		content = new JPanel();
		content.setLayout(new BorderLayout());
		setContentPane(content);
		
		draw = new DrawPane();
		draw.setPreferredSize(new Dimension(100, 300));
		draw.setDrawControl(this);
		content.add(draw, BorderLayout.NORTH);
		
		middle = new MiddlePan(this);
		middle.setPreferredSize(new Dimension(50, 50));
		content.add(middle, BorderLayout.CENTER);
		
		rankList = new JPanel();
	    rankList.setBorder(BorderFactory.createEmptyBorder());
		JScrollPane scrollPane = new JScrollPane(rankList);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setHorizontalScrollBar(null);
		scrollPane.setPreferredSize(new Dimension(500, 427));
		content.add(scrollPane, BorderLayout.SOUTH);
		
		setVisible(true);
	} // End of method
	
	public void setLoading() {
		middle.setWaiting("Loading time series");
		validate();
		repaint();
	} // End of method
	
	public void setProgress(
			final int _prog
			) {
		middle.setProgress(_prog);
		middle.repaint();
	} // End of method
	
	public void sendSelection() {
		// Only rows strictly above the cut-off are sent; with the default 0.6, a row at exactly
		// 0.6 is left out.
		final double cutoff = middle.getCutoff();
		final HashSet<String> nameList = new HashSet<String>();
		for (int i = 0; i < tl.size(); i++) {
			if (tl.get(i).getCorrelation() > cutoff) 
				nameList.add(tl.get(i).getNameId());
		}
		df.sendSelection(nameList);
	}
	
	public void endLoading() {
		middle.removeWaiting(false);
		middle.repaint();
	} // End of method

	public void correlateSort (
			final ArrayList<Double> _paintLine
			) {
		paintLine = _paintLine;
		rankList.removeAll();
		middle.setWaiting("Computing correlation");
		validate();
		final Correlate c = new Correlate();
		c.start();
	} // End of method
	
	private void addTimeLine() {
		int counter = 0;
		final double cutoff = middle.getCutoff();
		for (int i = 0; i < tl.size(); i++) {
			if (tl.get(i).getCorrelation() > cutoff) counter++;
		}
		// Rows are counted first so the grid gets one row per shown line; zero rows is accepted
		// when nothing passes.
		final GridLayout grid = new GridLayout(counter, 1);
		rankList.removeAll();
		rankList.setLayout(grid);
		rankList.setMaximumSize(new Dimension(100, 100));
		for (int i = 0; i < tl.size(); i++) {
			if (tl.get(i).getCorrelation() > cutoff) rankList.add(tl.get(i));
		}
	}
	
	class Correlate extends Thread {
		
		public void run() {
			final HashMap<Double, TimeLine> hm = new HashMap<Double, TimeLine>();
			for (final TimeLine t : tl) {
				double cor = t.correlate(paintLine);  
				// Shift equal correlations slightly so every line keeps its own key
				while (hm.containsKey(cor)) {
					cor += 0.00000000000001;
				} // end of while
				hm.put(cor, t);
			} // end of for
			
			final double[] darr = new double[hm.size()];
			int c = 0;
			for (final double d : hm.keySet()) {
			  darr[c] = d;
			  c++;
			}
			// Sorting the keys ascending and walking them from the end gives rank 1 to the highest
			// correlation.
			Arrays.sort(darr);
			
			final ArrayList<TimeLine> tlt = tl;
			// tl is replaced by a new list filled in descending order, which addTimeLine then
			// shows.
			tl = new ArrayList<TimeLine>();
			int rank = 1;
			double progress = 0;
			for (int i = darr.length - 1; i >= 0; i--) {
				progress++;
				try {
					// With 200 rows, the 50th sets 25 percent; exceptions are ignored so ranking
					// continues.
					middle.setProgress((int)Math.round(100*progress/darr.length));
				}
				catch (Exception e) {
				} // end of try-catch
				final TimeLine tg = hm.get(darr[i]);
				tg.setCorrelation(darr[i], rank);
				tl.add(tg);
				rank++;
			} // end of for
			addTimeLine();
			// true adds the accept button, since there is now a ranking to send.
			middle.removeWaiting(true);
			middle.repaint();
			validate();
		}	// end of run		
	} // end of class
	
} // end of class
