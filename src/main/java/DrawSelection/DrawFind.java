/*
 * Builds TimeLine rows from time series data, hands them to a DrawControl window, and passes the
 * user's choice on to a VideoFrame. Data comes from a comma-separated file read by Load or from
 * name and value arrays given to setData and read by Comp. Both loaders run on their own threads,
 * fill the shared tl list, start a Pro thread per row to post progress, and end in fin.
 * sendSelection turns the chosen names back into a grid of flags.
 */
package DrawSelection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.SwingUtilities;

import main.VideoFrame;

public class DrawFind {
	
	
	private ArrayList<TimeLine> tl;
	private DrawControl dc;
	private double prog;
	private int cl;
	private String[][] names;
	private double[][][] data;
	private VideoFrame vf;
	
	public static void main (String[] _args) {
		final DrawFind df = new DrawFind();
		df.loadFile();
	}
	
	public DrawFind(
			final VideoFrame _vf
			) {
		vf = _vf;
		dc = new DrawControl(this);
		dc.initGUI();
		dc.pack();
		dc.repaint();
	}
	
	public DrawFind() {
		dc = new DrawControl(this);
		dc.initGUI();
	}
	
	public void sendSelection(
			final HashSet<String> _names
			) {
		// The grid is transposed, so names[i][j] sets select[j][i]; its size comes from names[0],
		// so every row of names is taken to be as long as the first.
		final boolean[][] select = new boolean[names[0].length][names.length];
		for (int i = 0; i < names.length; i++) {
			for (int j = 0; j < names[0].length; j++) {
				if (_names.contains(names[i][j]))
					select[j][i] = true;
				else
					select[j][i] = false;
			}
		}
		System.out.println(_names.size());
		vf.setSelection(select);
		// Closing the window ends the session once the selection is sent.
		dc.dispose();
	}
	
	public void setData(
			final String[][] _names,
			final double[][][] _data
			) {
		names = _names;
		data = _data;
		try {
			Thread.sleep(100);
		} catch (Exception e) {
			// Intentionally left blank
		}
		final Comp c = new Comp();
		c.start();
	}
	
	public void loadFile () {
		
		try {
			Thread.sleep(100);
		}
		catch (Exception e) {
			// Intentionally left blank
		}
		
		final Load l = new Load();
		l.start();
	}
	
	public void fin() {
		
		// Runs on the loading thread; setTimeLines shows only the rows above the current cut-off.
		dc.setTimeLines(tl);
		dc.validate();
		dc.repaint();
		for (final TimeLine t : tl) {
			t.repaint();
		}
	} // end of method
	
	/**
	 * Builds a row on the event thread: Nimbus shares one style among all labels, and a label
	 * built on this thread while the event thread paints another reads wrong style values.
	 */
	private static TimeLine newTimeLine() {
		final TimeLine[] made = new TimeLine[1];
		try {
			SwingUtilities.invokeAndWait(() -> made[0] = new TimeLine());
		} catch (final Exception e) {
			// invokeAndWait cannot be called from the event thread itself, so this is used only
			// from the Comp and Load threads.
			throw new IllegalStateException(e);
		}
		return made[0];
	}

	class Pro extends Thread {
		public void run() {
			// prog and cl are shared with the loading loop; with cl at 200 and prog at 50 this
			// shows 25 percent.
			dc.setProgress((int)Math.round(100.0*prog/cl));
		}
	}
	
	class Comp extends Thread {
		
		public void run() {
			tl = new ArrayList<TimeLine>();
			
			System.out.println("Loading");
			dc.setLoading();
			prog = 0;
			// Each cell of the grid is one series, so the progress total is names.length times
			// names[0].length.
			cl = names.length * names[0].length;
			for (int i = 0; i < names.length; i++)
				for (int j = 0; j < names[0].length; j++) {
					prog++;
					final double[] dataline = data[i][j];
					final String n = names[i][j];
					final Pro pp = new Pro();
					pp.start();
					final TimeLine l = newTimeLine();
					final ArrayList<Integer> xv = new ArrayList<Integer>();
					final ArrayList<Integer> yv = new ArrayList<Integer>();
					for (int k = 0; k < dataline.length; k++) {
						// Here x starts at 0 and values are scaled by -10000, so 0.0125 becomes
						// -125.
						xv.add(k*10);
						yv.add((int)Math.round(-10000.0*dataline[k]));
					}
					l.setTime(xv, yv, n);
					tl.add(l);
				} // End of for

			dc.endLoading();
			fin();
		} // end of run
	} // end of inner class
	
	
	class Load extends Thread {
		
		public void run () {
			tl = new ArrayList<TimeLine>();
			ArrayList<Integer> xv = null;
			ArrayList<Integer> yv = null;
			String[] split;
			final long time = System.currentTimeMillis(); 
			dc.setLoading();

			try {
				// The file is read once only to count its lines, giving cl as the progress total,
				// and then read again to parse.
				BufferedReader br = new BufferedReader(new FileReader(new File("files/" + "sox2" + " timeseries.clu")));
				String s = "";
				cl = 0;
				while ((s = br.readLine()) != null) {
					cl++;
				}
				br.close();

				br = new BufferedReader(new FileReader(new File("files/" + "sox2" + " timeseries.clu")));
				s = "";
				
				prog = 0;
				while ((s = br.readLine()) != null) {
						prog++;
						final Pro pp = new Pro();
						pp.start();

						final TimeLine l = newTimeLine();
						split = s.split(",");
						xv = new ArrayList<Integer>();
						yv = new ArrayList<Integer>();
						// Field 0 is the name. Values start at x = 10 and are scaled by -1000, as
						// screen y grows downward, so 0.25 becomes -250.
						for(int i = 1; i < split.length; i++) {
							xv.add(i*10);
							yv.add((int)Math.round(-1000.0*Double.parseDouble(split[i])));
						}
						l.setTime(xv, yv, split[0]);
						tl.add(l);
					}
					
					br.close();
			} catch (final Exception e) {
				e.printStackTrace();
			}
			
			// If reading fails, the error is printed and the window still gets the rows read
			// before it.
			dc.endLoading();
			System.out.println("" + tl.size() + " - " + (System.currentTimeMillis() - time));
			fin();
		}
	}
}
