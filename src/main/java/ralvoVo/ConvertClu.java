/*
 * Lets the user pick a source, a target and an output .clu file, then writes the target's gene
 * lines to the output in the source's gene order. actionPerformed records each file from an
 * approved dialog and, once all three are set, starts ConvertThread. That thread reads the source
 * into the shared data and geneID grids and scores them with getFitness. It then checks each
 * target gene against the source genes, rebuilds the grids from the target lines, scores them
 * again and shows both scores. The result screen adds buttons that rebuild the form or open the
 * output file in a VideoFrame.
 */
package ralvoVo;

import clustering.Annealing;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import main.Gate;
import main.VideoFrame;

/**
 * The frame listens to its own buttons, so actionPerformed tells them apart by comparing the event
 * source with the button fields.
 */
public class ConvertClu extends JFrame implements ActionListener{

	private static final long serialVersionUID = 1360126579880304790L;
	/**
	 * Grid of [xDim][yDim] value vectors, filled row by row: the gene at position pos goes to cell
	 * [pos/yDim][pos%yDim]. getFitness reads it, so it must be filled before each call.
	 */
	private double[][][] data=null;
	/**
	 * Holds each cell's position in the source gene order, in step with data.
	 */
	private int[][] geneID=null;
	/**
	 * Scores of the source layout and of the written layout, shown on the result screen.
	 */
	private double origFit=0.0, outFit=0.0;
	/**
	 * Set only from approved file dialogs; the transfer starts only when all three are non-null.
	 */
	private File original=null, secondary=null, out=null;
	private JPanel content=null;
	private JFileChooser chooser=null;
	/**
	 * reset and launch stay null until a transfer succeeds, because ConvertThread creates them on
	 * the result screen.
	 */
	private JButton recluster, getOrig, getSec, getOut, reset, launch;
	private JProgressBar progress;
	private Timer timer;
	private JTextField origClu, secClu, outClu;
	private JLabel labOrig, labSec, labOut;
	/**
	 * Handed to the VideoFrame that opens the output file.
	 */
	private Gate gate=null;
	
	/**
	 * Runs the re-clustering window on its own, with a new Gate.
	 */
	public static void main(String[] args) {
		ConvertClu cc=new ConvertClu(new Gate());
		cc.initGUI();
		cc.setVisible(true);
	}
	
	/**
	 * main passes a new Gate here when the frame runs on its own.
	 */
	public ConvertClu(Gate _gate){
		this.gate=_gate;
	}
	
	/**
	 * Builds the input form, and is called again by the Back button after the panel is emptied. If
	 * the Nimbus look and feel cannot be set, it falls back to the system look and feel.
	 */
	public void initGUI(){
		try {
			UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e) {
			System.out.println("Nimbus only available with JAVA 1.6.7: "+e);
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception ee) {
				System.out.println(": "+ee);
			}	
		}
		// The panel's default flow layout wraps the fixed-size components into rows within this
		// fixed width, which is why the frame cannot be resized.
		this.setSize(new Dimension(600,220));
		this.setTitle("GATE: Re-clustering");
		
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		 // Centres the frame; on a 1920x1080 screen a 600x220 frame is placed at (660, 430).
		 setLocation(dim.width / 2 - this.getWidth() / 2, dim.height / 2
				  - this.getHeight() / 2);
		
		// Closing disposes only this frame, so a program that opened it keeps running.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setResizable(false);
		
		content = new JPanel();
		this.setContentPane(content);
		
		labOrig=new JLabel("Source file");
		labOrig.setPreferredSize(new Dimension(70,30));
		content.add(labOrig);
		origClu=new JTextField();
		origClu.setPreferredSize(new Dimension(430,30));
		content.add(origClu);
		getOrig=new JButton("Choose");
		getOrig.addActionListener(this);
		content.add(getOrig);
		
		labSec=new JLabel("Target file");
		labSec.setPreferredSize(new Dimension(70,30));
		content.add(labSec);
		
		secClu=new JTextField();
		secClu.setPreferredSize(new Dimension(430,30));
		content.add(secClu);
		getSec=new JButton("Choose");
		getSec.addActionListener(this);
		content.add(getSec);
		
		labOut=new JLabel("Output file");
		labOut.setPreferredSize(new Dimension(70,30));
		content.add(labOut);
		
		outClu=new JTextField();
		outClu.setPreferredSize(new Dimension(430,30));
		content.add(outClu);
		getOut=new JButton("Choose");
		getOut.addActionListener(this);
		content.add(getOut);

		JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
		separator.setPreferredSize(new Dimension(585, 10));
		content.add(separator);
		
		recluster=new JButton("Transfer clustering");
		recluster.setPreferredSize(new Dimension(585, 50));
		recluster.addActionListener(this);
		content.add(recluster);
	}
	
	
	/**
	 * Builds an Annealing from the current grids and returns its global fitness; data must be
	 * non-null, or data.length throws.
	 */
	public double getFitness(){
		System.out.println(data.length);
		Annealing annealing=new Annealing(data,geneID, 0.0,null);
		
		return annealing.getGlobalFitness();
	}
	
	public void convert(File _cluFile, File _timeFile, File _outfile){
		
	}

	/**
	 * Picks the action by comparing the event source with each button field.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		
		if(o.equals(recluster)){
			
			if(original!=null&&secondary!=null&&out!=null){
				// Swaps the button for a progress bar, so the transfer cannot be started a second
				// time; validate and repaint then lay out the changed panel.
				content.remove(recluster);
				progress=new JProgressBar();
				progress.setString("Please wait...");
				progress.setStringPainted(true);
				progress.setPreferredSize(new Dimension(585, 50));
				content.add(progress);
				
				this.validate();
				this.repaint();
				
				// The transfer runs on its own thread, so the event thread is free to repaint the
				// progress bar.
				ConvertThread conv=new ConvertThread();
				conv.start();
				System.out.println("Running");
			}else{
				JOptionPane.showMessageDialog(new JFrame(), "<html>Before starting the reclustering choose files.</html>");
			}
			
		}else if(o.equals(getOrig)){
			// Opens in the clusterfiles folder under the working directory and lists only .clu
			// files and folders.
			JFileChooser chooser=new JFileChooser(System.getProperty("user.dir")+"/clusterfiles");
			chooser.setSelectedFile(new File("*.clu"));
			chooser.setFileFilter(new FileFilter() {

				public String getDescription() {
					return "clu Files";
				}

				public boolean accept(File f) {
					if (f.getName().toLowerCase().endsWith(".clu") || f.isDirectory())
						return true;
					return false;
				}
			});
			// A missing icon image prints a stack trace and leaves the icon unset.
			BufferedImage image=null;
			try {
				image = ImageIO.read(new File("images/clap.png"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// A new frame serves as the dialog's parent, so the dialog carries the icon.
			JFrame fr = new JFrame("Choose File");
			fr.setIconImage(image);
			int i = chooser.showDialog(fr, "Choose File");
			File file = chooser.getSelectedFile();
			// A cancelled dialog keeps the previous choice.
			if (file != null&&i==JFileChooser.APPROVE_OPTION) {
				origClu.setText(file.getAbsolutePath());
				original=file;
			}
		}else if(o.equals(getSec)){
			// Same dialog as for the source file; an approved choice sets the target file.
			JFileChooser chooser=new JFileChooser(System.getProperty("user.dir")+"/clusterfiles");
			chooser.setSelectedFile(new File("*.clu"));
			chooser.setFileFilter(new FileFilter() {

				public String getDescription() {
					return "clu Files";
				}

				public boolean accept(File f) {
					if (f.getName().toLowerCase().endsWith(".clu") || f.isDirectory())
						return true;
					return false;
				}
			});
			BufferedImage image=null;
			try {
				image = ImageIO.read(new File("images/clap.png"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			JFrame fr = new JFrame("Choose File");
			fr.setIconImage(image);
			int i = chooser.showDialog(fr, "Choose File");
			File file = chooser.getSelectedFile();
			if (file != null&&i==JFileChooser.APPROVE_OPTION) {
				secClu.setText(file.getAbsolutePath());
				secondary=file;
			}
		}else if(o.equals(getOut)){
			// Same dialog again; an approved choice sets the output file.
			JFileChooser chooser=new JFileChooser(System.getProperty("user.dir")+"/clusterfiles");
			chooser.setSelectedFile(new File("*.clu"));
			chooser.setFileFilter(new FileFilter() {

				public String getDescription() {
					return "clu Files";
				}

				public boolean accept(File f) {
					if (f.getName().toLowerCase().endsWith(".clu") || f.isDirectory())
						return true;
					return false;
				}
			});
			BufferedImage image=null;
			try {
				image = ImageIO.read(new File("images/clap.png"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			JFrame fr = new JFrame("Choose File");
			fr.setIconImage(image);
			int i = chooser.showDialog(fr, "Choose File");
			File file = chooser.getSelectedFile();
			if (file != null&&i==JFileChooser.APPROVE_OPTION) {
				outClu.setText(file.getAbsolutePath());
				out=file;
			}
		}else if(o.equals(reset)){
			// Rebuilds the input form. The chosen files stay in original, secondary and out, but
			// the new text fields start empty.
			content.removeAll();
			this.initGUI();
			this.validate();
			this.repaint();
			
		}else if(o.equals(launch)){
			// Closes this frame and opens the written output file in a VideoFrame that shares the
			// gate.
			this.dispose();
			VideoFrame vf=new VideoFrame(out);
			gate.openFrame();
			vf.setGate(gate);
			vf.setVisible(true);
		}
	}
	
	/**
	 * Inner class, so it reads and writes the frame's fields and widgets directly.
	 */
	class ConvertThread extends Thread{
		
		public void run(){
			// genes holds the upper-cased source gene names for the check. targetLines holds the
			// distinct target lines, so a repeated line is kept once.
			HashSet<String> genes=new HashSet<String>(), targetLines=new HashSet<String>();
			HashMap<String, Integer> timeMap=new HashMap<String, Integer>();
			String[] genesort=null;
			boolean formatCheck=true;
			int xDim=0,yDim=0;
			String labString="", labPos="";
			try{
				//preparing to read source cluster file
				FileReader fr = new FileReader(original);
				BufferedReader br = new BufferedReader(fr);
				
				String s = "";
				int lineCount=0;
				
				//get size of file
				while((s = br.readLine()) != null){
					
					// First pass: counts every line except the three header kinds, to size
					// genesort.
					if(s.startsWith("Dimension")||s.startsWith("Label,")||s.startsWith("Space,"))
						continue;
					else
						lineCount++;
				}
				br.close();
				
				// Second pass over the same file, since the first pass only counted lines.
				fr = new FileReader(original);
				br = new BufferedReader(fr);
				//read every gene line into the gene order and the data grid
				genesort=new String[lineCount];
				 s = "";
				lineCount=0;
				int pos = 0;
				while((s = br.readLine()) != null){
					//read file descriptor line
					if(s.startsWith("Dimension")){
						String[] sp=s.split(",");
						// Expects "Dimension,x,y". The grids are allocated here, so a gene line
						// before this header finds data null, and the exception ends in
						// formatCheck being false.
						xDim=Integer.parseInt(sp[1]);
						yDim=Integer.parseInt(sp[2]);
						data=new double[xDim][yDim][];
						geneID=new int[xDim][yDim];
						continue;
						
					//read Label info
					}else if(s.startsWith("Label,")){
						labString=s;
						continue;
						
					}else if(s.startsWith("Space,")){
						labPos=s;
						continue;
						
					}
					
					// First field is the gene name; the remaining fields are parsed as doubles.
					String[] sp=s.split(",");
					genesort[lineCount]=sp[0];
					genes.add(sp[0].toUpperCase());
					lineCount++;
					
					double[] td = new double[sp.length-1];
					for(int i=1;i<sp.length;i++)
						td[i-1] = Double.parseDouble(sp[i]);
					// With yDim 3, pos 5 lands in cell [1][2]. More gene lines than xDim*yDim
					// overflow the grid, and yDim 0 divides by zero; both are caught below.
					data[pos/yDim][pos%yDim] = td;
					geneID[pos/yDim][pos%yDim] = pos;
					pos++;
				}
				br.close();
				// Scores the source layout before the grids are rebuilt from the target.
				origFit=getFitness();
				
				//preparing to read target clu file
				fr=new FileReader(secondary);
				br = new BufferedReader(fr);

				 s = "";
				lineCount=0;
				//count all lines
				//read every line and put in HashMap
				while((s = br.readLine()) != null){
					// Same header lines are skipped in the target file.
					if(s.startsWith("Dimension")||s.startsWith("Label,")||s.startsWith("Space,"))
						continue;
					String[] sp=s.split(",");
					lineCount++;
					targetLines.add(s);
					if(timeMap.containsKey(s))
						timeMap.put(s, timeMap.get(s)+1);
					else
						timeMap.put(s, 1);
					// Matching ignores case. Only target genes are checked, so source genes
					// missing from the target do not stop the transfer.
					if(!genes.contains(sp[0].toUpperCase()))
						formatCheck=false;
					
				}
				br.close();
				
			}catch(Exception e){
				e.printStackTrace();
				// An unreadable file or a malformed number makes the files not comparable.
				formatCheck=false;
			}
			
			
			if(formatCheck){
			
				// Fresh grids, so only cells of source genes that have a target line get filled.
				data=new double[xDim][yDim][];
				geneID=new int[xDim][yDim];
				try{
					// FileWriter replaces any existing content of the output file.
					FileWriter fw = new FileWriter(out);
					BufferedWriter bw = new BufferedWriter(fw);
					
					// The header keeps the source dimensions. The label lines are copied from the
					// source only when both are present.
					bw.write("Dimension,"+xDim+","+yDim+"\n");
					if(!labString.equals("")&&!labPos.equals("")){
						bw.write(labString+"\n");
						bw.write(labPos+"\n");
					}
					
					// pos counts every source gene, matched or not, so each target line lands in
					// the cell its gene had in the source.
					int pos=0;
					for(String g:genesort){
						// Linear scan of the target lines for each source gene. The break writes
						// only the first match, so if a gene has several lines, set iteration
						// order decides which one is written.
						for(String s:targetLines){
							// Upper-cases the whole line only for splitting and comparing; the
							// line is written as read.
							String[] sp=s.toUpperCase().split(",");
							if(sp[0].equals(g.toUpperCase())){
								bw.write(s+"\n");
								// Percent of target lines placed so far: pos 50 of 200 lines gives
								// 25.
								progress.setValue((int) Math.round(100*pos*1.0/targetLines.size()));
								double[] td = new double[sp.length-1];
								for(int i=1;i<sp.length;i++)
									td[i-1] = Double.parseDouble(sp[i]);
								// Skips positions beyond the grid, so the surplus lines are
								// written but not scored.
								if(pos/yDim<xDim){
									data[pos/yDim][pos%yDim] = td;
									geneID[pos/yDim][pos%yDim] = pos;
								}
								break;
							}
							
						}
						pos++;
					}
					
					// Scores the target values placed in the source layout.
					outFit=getFitness();
					
					content.removeAll();
					JLabel text=new JLabel();
					text.setPreferredSize(new Dimension(300, 60));
					NumberFormat formatter = new DecimalFormat("#0.0000");
					// Scores are shown to four decimals, for example 1.23456 as 1.2346.
					text.setText("<html><table><tr><td>Original clustering fitness: </td><td><b>"+formatter.format(origFit)+"</b></td></tr>"
							+ "Resulting clustering fitness: </td><td><b>"+formatter.format(outFit)+"</b></td></tr></table></html>");		
					content.add(text);

					// Created here so actionPerformed can recognise the Back and Load buttons.
					reset = new JButton("<< Back");
					reset.addActionListener(ConvertClu.this);
					reset.setPreferredSize(new Dimension(250, 40));
					content.add(reset);
					JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
					separator.setPreferredSize(new Dimension(585, 70));
					content.add(separator);
					launch = new JButton("Load new file with Gate");
					launch.addActionListener(ConvertClu.this);
					launch.setPreferredSize(new Dimension(585, 40));
					content.add(launch);
					ConvertClu.this.validate();
					ConvertClu.this.repaint();
					
					bw.close();
				}catch(Exception ex){
					ex.printStackTrace();
					// A malformed number in a target line is only met here.
					JOptionPane.showMessageDialog(new JFrame(), "<html><b>The cluster files are not comparable.</b><br>"
							+ "The result could not be written: " + ex + "</html>");
				}
			}else{
				// Reached when some target gene is absent from the source file, or a file could not
				// be read.
				JOptionPane.showMessageDialog(new JFrame(), "<html><b>The cluster files are not comparable.</b><br>"
						+ "To apply the clustering from one clu file on another the genes in the files have to be the same.</html>");
			}
			
		}
	}

}
