/*
 * Runs a step-by-step window that turns a comma-separated gene time course file into a clu file:
 * welcome, file choice and checks, hexagon grid size, simulated annealing, time point spacing,
 * then saving. The menuePos counter picks which step actionPerformed builds next, and each step
 * clears centerPane and fills it again. State passes between steps through fields: loading fills
 * tempData, genei, lines and timelength; the dimension step sets xGenes and yGenes; the clustering
 * step pads the rows to xGenes*yGenes cells in td and tg and hands data and genes to Annealing.
 * setClustering stores the index grid that saveClufile writes, with each row resampled to 100
 * points, so the steps must run in this order.
 */
package clustering;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import main.Gate;
import main.HexPane;
import main.VideoFrame;

public class CreateClu extends JFrame implements ActionListener, ChangeListener {

	private static final long serialVersionUID = -5628382762117890544L;
	/**
	 * Current wizard step, from 0 (welcome) to 4 (spacing); 5 lasts only while saving, and a
	 * failed save sets it back to 4.
	 */
	private int menuePos = 0;
	/**
	 * After a valid load this is the number of values per row minus one, because it is decremented
	 * twice, once for the gene name column; the "# time points" label and SelectSpacing therefore
	 * use timelength+1.
	 */
	private int timelength = 0;
	/**
	 * Number of data rows counted in the loaded file, not counting empty lines and the header
	 * lines that are skipped.
	 */
	private int lines = 0;
	private String timeFile = "";
	/**
	 * Five candidate x,y grid sizes for the shape slider: index 2 is the computed default, 0 and 1
	 * are broader, 3 and 4 are taller.
	 */
	private int[][] dimensionOpt=null;
	/**
	 * Slider tick applied last, from 0 to 4; it starts at 2 to match the slider's default value of
	 * 50.
	 */
	private int currTick=2;
	/**
	 * Grid of expression rows indexed [x][y], each entry being the same array object as a row of
	 * td; it is handed to Annealing.
	 */
	private double[][][] data = null;
	/**
	 * Parsed values of the loaded file, one row per gene in file order, without the name column.
	 */
	private double[][] tempData = null;
	/**
	 * tempData padded to xGenes*yGenes rows; the padding rows are references to randomly picked
	 * original rows.
	 */
	private double[][] td=null;
	private String[] tg=null;
	private String[] genei=null;
	private int annealTime = 1;
	private int xGenes = 0;
	private int yGenes = 0;
	/**
	 * Starting grid of row indices into td, laid out [x][y] as x*yGenes+y.
	 */
	private int[][] genes=null;
	/**
	 * True only while the last loaded time line file passed every check; it decides whether Next
	 * is enabled on the file step.
	 */
	private boolean fileFormat=false;


	private JButton continueButton=null;
	private JButton loadButton=null;
	private JButton createButton=null;
	private JButton backButton=null;
	private JButton loadTimeLine=null;
	private JButton startAnneal=null;
	private JButton refreshSelection=null;
	private JTextField xnumber = null;
	private JTextField ynumber = null;
	private JTextField annTime = null;
	private JSlider shape = null;
	private JLabel fileName = null;
	private JLabel header = null;
	private JLabel fitness=null;
	private JLabel annDesc = null;
	private JLabel timeLeft = null;
	private JLabel timeLab = null;
	private JLabel fitLab=null;
	private JPanel content = null;
	private JPanel centerPane=null;
	private JPanel dim=null;
	private JRadioButton equi=null;
	private JRadioButton nonequi=null;
	private JCheckBox showLabel=null;
	/**
	 * Index grid received after annealing; each entry selects a row of td and tg when the file is
	 * written.
	 */
	private int[][] clusterRes;
	private HexPane hex=null;
	private File file=null;
	private Gate gate = null;
	/**
	 * Upper-cased gene names from the network file, later cut down to those also present in the
	 * data.
	 */
	private HashSet<String> geneIDs=null;
	private HashSet<String> geneData=null;

	/**
	 * Editor for time point positions and labels; it is created on the spacing step and read by
	 * interpolate and saveClufile.
	 */
	private SelectSpacing spacing;
	private boolean showLabels=true;



	/**
	 * Creates the timeline based setup to generate a new clufile
	 */
	public CreateClu(Gate _gate) {
		// The Gate is kept for loading existing files and for opening the viewer after a save.
		gate = _gate;
		initGUI();
	}

	/**
	 * Generates the menu to chose between new and existing clufile
	 */
	private void initGUI() {
		// Closing this window exits the application from any step, not only from the first.
		this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		this.setSize(new Dimension(440, 280));
		this.setResizable(false);
		//Place in the center of the screen
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		this.setLocation(dim.width/2-this.getWidth()/2, dim.height/2-this.getHeight()/2);
		this.setTitle("Gate - Build or Load Clusterfile");
		// Nimbus is tried first; if it cannot be set the platform look and feel is used, and a
		// second failure is only printed.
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
		// Set new Icon
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// Get an image
		Image frameIcon = toolkit.getImage("images/clap.png");
		this.setIconImage(frameIcon);

		// A new content pane replaces the old one, so returning to step 0 drops the lower button
		// bar that later steps added.
		content = new JPanel();
		content.setLayout(new BorderLayout());
		this.setContentPane(content);

		continueButton = new JButton("Next >>");
		continueButton.setPreferredSize(new Dimension(120, 40));
		continueButton.addActionListener(this);

		backButton = new JButton("<< Back");
		backButton.setPreferredSize(new Dimension(120, 40));
		backButton.addActionListener(this);

		header = new JLabel("<html><b>Welcome to Gate</b><br>Choose a time line file to compute a new cluster file or load an existing one.<html>");
		header.setBackground(new Color(120, 120, 120));
		header.setForeground(new Color(250, 250, 250));
		header.setPreferredSize(new Dimension(20, 40));
		header.setBorder(new EmptyBorder(10, 10, 10, 10));
		header.setOpaque(true);
		// Add them to the container
		content.add(header, BorderLayout.NORTH);

		centerPane=new JPanel();
		centerPane.setBorder(new EmptyBorder(20,20,20,20));

		centerPane.setPreferredSize(new Dimension(420, 100));


		JPanel spacePane = new JPanel();
		spacePane.setPreferredSize(new Dimension(60,100));
		createButton = new JButton("Create");
		createButton.setPreferredSize(new Dimension(130, 160));
		createButton.addActionListener(this);
		createButton.setIcon(new ImageIcon("images/clucreate.png"));
		createButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		createButton.setHorizontalTextPosition(SwingConstants.CENTER);
		centerPane.add(createButton);
		centerPane.add(spacePane);


		loadButton = new JButton("Load");
		loadButton.setPreferredSize(new Dimension(130, 160));
		loadButton.addActionListener(this);
		loadButton.setIcon(new ImageIcon("images/cluload.png"));
		loadButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		loadButton.setHorizontalTextPosition(SwingConstants.CENTER);
		centerPane.add(loadButton);


		// Add them to the container
		content.add(centerPane, BorderLayout.CENTER);


		// Show the changes on the GUI
		repaint();
	}

	/**
	 * Generates the second menu to define which time course matrix to load for clusterfile generation. The last
	 * data loaded is going to be visualized, if a direct call to this method happens.
	 */
	private void initChooseTimeFile() {
		this.setSize(new Dimension(440, 350));
		header.setText("<html><b>Create clu-File</b><br>Choose file containing time line information</html>");
		// Remove the previous content from the GUI and redraw all elements
		centerPane.removeAll();
		this.validate();
		this.repaint();
		loadTimeLine = new JButton("Choose File");
		loadTimeLine.addActionListener(this);
		centerPane.add(loadTimeLine);

		// Shows the file accepted earlier, which is empty on the first visit.
		fileName = new JLabel(""+timeFile);
		fileName.setToolTipText(timeFile);
		fileName.setHorizontalTextPosition(SwingConstants.LEFT);
		fileName.setPreferredSize(new Dimension(280, 30));
		centerPane.add(fileName);

		JSeparator sep=new JSeparator();
		sep.setPreferredSize(new Dimension(410,3));
		centerPane.add(sep);

		JLabel explain=new JLabel("<html><b>File Structure</b><br>Each line of the time line file should have the following structure:<br><br>GeneID,t<sub>1</sub>,t<sub>2</sub>, ... ,t<sub>n</sub><br><br><b>GeneID </b>= Entrez Gene Symbol<br><b>t<sub>i</sub> </b>= expression value at time t<sub>i</sub></html>");
		explain.setPreferredSize(new Dimension(350,150));
		centerPane.add(explain);

		JPanel lowerPane = new JPanel();
		lowerPane.setLayout(new BorderLayout());
		JPanel lowerPaneCont = new JPanel();

		JPanel spacePane = new JPanel();
		spacePane.setPreferredSize(new Dimension(174, 20));
		JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
		separator.setPreferredSize(new Dimension(300,3));
		content.add(lowerPane, BorderLayout.SOUTH);
		lowerPane.add(separator, BorderLayout.NORTH);
		lowerPaneCont.add(backButton);
		lowerPaneCont.add(spacePane);
		lowerPaneCont.add(continueButton);
		lowerPane.add(lowerPaneCont);

		// Next stays off until a file passes the checks in actionPerformed; fileFormat turns it
		// back on when the step is shown again after a valid load.
		continueButton.setEnabled(false);

		if (fileFormat) {
			fileName.setIcon(new ImageIcon("images/ok.png"));
			continueButton.setEnabled(true);
		}

		this.validate();
		this.repaint();
	}


	private void initChooseDimension() {
		header.setText("<html><b>Create clu-File</b><br>Choose dimensions of hexagon field. <b>The x value has to be even.</b5></html>");
		// Remove the previous content from the GUI and redraw all elements
		centerPane.removeAll();
		this.validate();
		this.repaint();

		centerPane.setBorder(null);


		dim=new JPanel();
		dim.setLayout(new BorderLayout());
		centerPane.add(dim);


		JPanel leftMen=new JPanel();
		leftMen.setLayout(new FlowLayout(FlowLayout.LEFT));
		leftMen.setPreferredSize(new Dimension(262,175));

		JLabel l=new JLabel("<html><b>Data File</b></html>");
		JLabel fL= new JLabel(timeFile);
		fL.setToolTipText(timeFile);
		fL.setPreferredSize(new Dimension(240, 20));
		leftMen.add(l);
		leftMen.add(fL);

		JLabel fileLines=new JLabel("# genes");
		JLabel fileLines2=new JLabel("= "+lines);
		fileLines.setPreferredSize(new Dimension(180, 14));

		JLabel timeLen=new JLabel("# time points");
		JLabel timeLen2=new JLabel("= "+(timelength+1));
		timeLen.setPreferredSize(new Dimension(180, 14));

		leftMen.add(fileLines);
		leftMen.add(fileLines2);
		leftMen.add(timeLen);
		leftMen.add(timeLen2);

		JSeparator sep=new JSeparator();
		sep.setPreferredSize(new Dimension(240,3));
		leftMen.add(sep);

		shape=new JSlider();
		shape.setPreferredSize(new Dimension(240,50));
		shape.setMajorTickSpacing(25);
		shape.setPaintTicks(true);

		Hashtable<Object, Object> labelTable = new Hashtable<Object, Object>();
		labelTable.put( 0, new JLabel("Broader") );
		labelTable.put( 100, new JLabel("Taller") );
		shape.setLabelTable( labelTable );

		shape.setPaintLabels(true);
		shape.setSnapToTicks(true);
		leftMen.add(shape);
		shape.addChangeListener(this);

		// Starts from the floor of the square root, makes x even, then grows y until every gene
		// fits: for 50 genes r1 is 7 (odd), so x=8 and y=7, and 56 cells leave 6 spare; for 20
		// genes x=y=4 and y grows to 5.
		int[] res = new int[2];
		long r1 = (long) Math.sqrt(lines);
		{
			if (r1 % 2 == 0) {
				res[0] = (int) r1;
				res[1] = (int) r1;
				while ((res[0] * res[1]) < lines) {
					res[1]++;
				}
			} else {
				res[0] = (int) r1 + 1;
				res[1] = (int) r1;
				while ((res[0] * res[1]) < lines) {
					res[1]++;
				}
			}
		}

		xGenes = 1;
		yGenes = 1;
		if (res.length == 2) {
			xGenes = res[0];
			yGenes = res[1];
		} else {
			xGenes = res[0];
			yGenes = 1;
		}


		// Only index 2 is set here; makeOptions derives the other four from it, so it must run
		// after xGenes and yGenes are set.
		dimensionOpt=new int[5][2];
		currTick=2;
		dimensionOpt[2][0]=xGenes;
		dimensionOpt[2][1]=yGenes;


		// The mouse listeners are removed so the preview does not react to input.
		hex=new HexPane(xGenes,yGenes,new VideoFrame());
		hex.removeMouseListener(hex);
		hex.removeMouseMotionListener(hex);
		hex.setPreferredSize(new Dimension(160,215));
		hex.setReflection(false);
		hex.setDrawEye(false);
		// madeUp is [y][x], and the first excess cells in row order get the value 1 to show how
		// many cells will hold duplicated genes; 6 spare cells on an 8-wide grid mark the first
		// six cells of row 0.
		double[][][] madeUp = new double[yGenes][xGenes][1];
		int excess = xGenes*yGenes - lines;

		int makeup=0;
		boolean filled = false;
		for (int i = 0; i < madeUp.length; i++) {
			for (int j = 0; j < madeUp[0].length; j++) {
				if (makeup < excess) {
					madeUp[i][j][0]=1;
					filled = true;
				}
				makeup++;
			}
		}

		if (filled) {
			hex.setToolTipText("<html>Some genes will occur duplicated to fill array.<br><b>"+excess+"</b> genes are needed for the current setting.</html>");
		}

		makeOptions();
		hex.setData(madeUp);
		hex.setTitle("Preview");
		hex.setShowSelection(true);
		hex.setIgnoreSize(true);
		hex.setActivation(true);



		dim.add(leftMen,BorderLayout.CENTER);
		dim.add(hex,BorderLayout.EAST);

		// The computed default always holds all genes, so Next can be enabled at once.
		continueButton.setEnabled(true);

		xnumber=new JTextField(""+xGenes);
		JLabel xl=new JLabel("x = ");
		xnumber.setPreferredSize(new Dimension(50, 30));

		ynumber=new JTextField(""+yGenes);
		JLabel yl=new JLabel("y = ");
		ynumber.setPreferredSize(new Dimension(50, 30));

		leftMen.add(xl);
		leftMen.add(xnumber);
		leftMen.add(yl);
		leftMen.add(ynumber);

		refreshSelection=new JButton("Refresh");
		refreshSelection.setPreferredSize(new Dimension(85, 30));
		refreshSelection.addActionListener(this);
		leftMen.add(refreshSelection);


		continueButton.setText("Next >>");

		this.validate();
		this.repaint();
	}


	private void makeOptions() {

		int nx=xGenes;
		int ny=yGenes;
		System.out.println("Options start");


		// Broader options: each step removes one row and widens by 2 columns until the genes fit,
		// which keeps x even; with 50 genes on 8x7, index 1 becomes 10x6 and index 0 becomes 10x5.
		// When ny is already 1 the previous size is repeated.
		for (int i=1;i>=0;i--) {
			if (ny>1) {
				ny--;
				while ((nx*ny)<lines) nx+=2;
			}
			dimensionOpt[i][0]=nx;
			dimensionOpt[i][1]=ny;

		}
		nx=xGenes;
		ny=yGenes;
		System.out.println("Options middle");

		// Taller options: each step removes two columns, never going below 2, and adds rows until
		// all genes fit; from 8x7 with 50 genes, index 3 is 6x9 and index 4 is 4x13.
		for (int i=3;i<=4;i++) {
			if (nx>2) {
				nx-=2;
				while ((nx*ny)<lines) ny++;
			}
			dimensionOpt[i][0]=nx;
			dimensionOpt[i][1]=ny;
		}
		System.out.println("Options end");
	}

	private void changeDimension(int _x, int _y) {
		// A negative excess means there are fewer cells than genes.
		int excess = _x*_y - lines;

		// Odd x is checked first, so a size that is both odd and too small shows only the torus
		// warning.
		if (_x%2!=0) {
			JOptionPane.showMessageDialog(
					new JFrame(),
					"<html><b>Change value for x dimension</b><br>The x dimension has to be even in order to wrap around in the torus correctly.</html>",
					"Uneven x dimension",
					JOptionPane.WARNING_MESSAGE, new ImageIcon("images/torus.png"));
		} else if (excess<0) {
			JOptionPane.showMessageDialog(
					new JFrame(),
					"The size of the hexagon field is too small to fit all genes. Reduce the number of genes in data file or choose larger x, y values.",
					"Hexagon field to small",JOptionPane.WARNING_MESSAGE);
		}
		else {
			// Only an accepted size replaces the preview and updates xGenes and yGenes; after a
			// warning the previous size stays in effect while the text fields keep the rejected
			// values.
			dim.remove(hex);
			hex=new HexPane(_x,_y,new VideoFrame());
			hex.removeMouseListener(hex);
			hex.removeMouseMotionListener(hex);
			hex.setPreferredSize(new Dimension(160,215));
			hex.setReflection(false);
			hex.setDrawEye(false);
			int makeup=0;
			boolean filled = false;
			double[][][]madeUp = new double[_y][_x][1];
			for (int i=0;i<madeUp.length;i++) {
				for (int j=0;j<madeUp[0].length;j++) {
					if (makeup<excess) {
						madeUp[i][j][0]=1;
						filled=true;
					}
					makeup++;
				}
			}
			if (filled) {
				hex.setToolTipText("<html>Some genes will occur duplicated to fill array.<br><b>"+excess+"</b> additional genes are needed for the current setting.</html>");
			}

			hex.setData(madeUp);
			hex.setTitle("Preview");
			hex.setShowSelection(true);
			hex.setIgnoreSize(true);
			hex.setActivation(true);
			dim.add(hex,BorderLayout.EAST);

			xGenes=_x;
			yGenes=_y;
			System.out.println("set: "+xGenes+" - "+yGenes);
			dim.validate();
			dim.repaint();
		}
	}



	private void initChooseClustering() {
		header.setText("<html><b>Create clu-File</b><br>Choose clustering time</html>");
		// Remove the previous content from the GUI and redraw all elements
		centerPane.removeAll();
		this.validate();
		this.repaint();


		// Everything below is rebuilt each time this step is shown, so going back and forward
		// again picks new random duplicates.
		int excess = xGenes*yGenes - lines;
		System.out.println("Adding genes: "+xGenes+","+yGenes+" : "+excess);

		td=new double[tempData.length+excess][];
		tg=new String[genei.length+excess];


		for (int i=0;i<tempData.length;i++) {
			td[i]=tempData[i];
			tg[i]=genei[i];
		}

		// fill the free spots with randomly chosen genes
		Random r = new Random();
		// Padding draws from all original rows with repetition, so one gene may be duplicated more
		// than once.
		for (int i=0;i<excess;i++) {
			int rpos=r.nextInt(tempData.length);
			td[tempData.length+i] = tempData[rpos];
			tg[tempData.length+i] = genei[rpos];
		}




		fitLab=new JLabel("");
		fitLab.setPreferredSize(new Dimension(60,30));
		centerPane.add(fitLab);

		fitness=new JLabel("");
		fitness.setPreferredSize(new Dimension(190,30));
		centerPane.add(fitness);

		timeLab=new JLabel("");
		timeLab.setPreferredSize(new Dimension(70,30));
		centerPane.add(timeLab);

		timeLeft=new JLabel("");
		timeLeft.setPreferredSize(new Dimension(45,30));
		centerPane.add(timeLeft);

		// The inner arrays allocated here are replaced by td rows in the loop below.
		data = new double[xGenes][yGenes][timelength];
		genes = new int[xGenes][yGenes];
		System.out.println("Gene Count: "+xGenes+","+yGenes);
		System.out.println("Temp: "+tempData.length+" - "+td.length);

		for (int i=0;i<xGenes;i++) {
			for (int j=0;j<yGenes;j++) {
				// Row-major fill: with yGenes 7, cell (1,2) receives td row 9 and index 9.
				data[i][j]=td[i*yGenes+j];
				genes[i][j]=i*yGenes+j;
			}
		}



		annTime = new JTextField();
		annTime.setText(""+annealTime);
		annTime.setPreferredSize(new Dimension(50,30));
		centerPane.add(annTime);

		JLabel annLab=new JLabel("min");
		annLab.setPreferredSize(new Dimension(180,30));
		centerPane.add(annLab);


		startAnneal = new JButton("Start Annealing");
		centerPane.add(startAnneal);
		startAnneal.addActionListener(this);

		JSeparator sep=new JSeparator();
		sep.setPreferredSize(new Dimension(400,3));
		centerPane.add(sep);


		annDesc=new JLabel("<html><b>Simulated Annealing</b><br>To cluster the genes Gate uses Simulated Annealing. The more time allowed to find a good match the better the final result will be.<br><br><b>3 min</b> = low quality<br><b>30 min</b> = medium quality<br><b>600+ min</b> = very high quality</html>");
		annDesc.setPreferredSize(new Dimension(360,130));
		centerPane.add(annDesc);


		// Next stays off until an annealing result arrives through setClustering.
		continueButton.setEnabled(false);
		continueButton.setText("Next");
		this.repaint();
	}

	/**
	 * Stores the annealed index grid and re-enables navigation and another run; the grid's entries
	 * must be indices into td and tg as built by initChooseClustering.
	 */
	public void setClustering(int[][] _res) {
		System.out.println("Result received");
		clusterRes=_res;

		annDesc.setText("<html><b>Annealing completed</b></html>");
		annDesc.setIcon(new ImageIcon("images/ok.png"));


		continueButton.setEnabled(true);
		backButton.setEnabled(true);
		startAnneal.setText("Anneal again");
		startAnneal.setEnabled(true);
		annTime.setEnabled(true);
		continueButton.setEnabled(true);
	}



	/**
	 * Returns true only when the user approves a file and writing finishes; cancelling the chooser
	 * or any exception returns false.
	 */
	private boolean saveClufile(int[][] _res) {
		JFileChooser chooser = new JFileChooser(System.getProperty("user.dir")+"/clusterfiles");
		chooser.setSelectedFile(new File("clusterfile.clu"));
		chooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				if (f.getName().toLowerCase().endsWith(".clu") || f.isDirectory()) {
					return true;
				}
				return false;
			}
			public String getDescription() {
				return "CLU Files";
			}
		});
		JFrame clf = new JFrame("Save clu-file");
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// Get an image
		Image frameIcon = toolkit.getImage("images/clap.png");
		clf.setIconImage(frameIcon);
		int l = chooser.showDialog(clf, "Save File");
		this.file = chooser.getSelectedFile();
		if (file != null && l == JFileChooser.APPROVE_OPTION) {
			// Every row is resampled to 100 points before writing, so each gene line carries 100
			// values whatever the input length. td is kept, so a failed save can be tried again.
			double[][] ip = new double[td.length][];
			for (int i=0;i<td.length;i++) {
				ip[i]=interpolate(td[i]);
			}

			try {
				FileWriter fw = new FileWriter(file);
				BufferedWriter bw = new BufferedWriter(fw);

				// The header gives x and then y; the gene lines follow in x-major order, yGenes
				// lines for each x.
				bw.write("Dimension,"+xGenes+","+yGenes+"\n");
				// The Label and Space lines are written only when the checkbox is ticked.
				if (showLabel.isSelected()) {
					String[] la=spacing.getLabels();
					bw.write("Label");
					for (int i=0;i<la.length;i++) {
						bw.write(","+la[i]);
					}
					bw.write("\n");
					int[] space = spacing.getSpacing();
					bw.write("Space");
					for (int i=0;i<la.length;i++) {
						// Integer division: a position of 2500 is written as 2.
						bw.write(","+(space[i] / 1000));
					}
					bw.write("\n");
				}
				for (int i = 0; i < xGenes; i++) {
					for (int j = 0; j < yGenes; j++) {
						bw.write(tg[_res[i][j]]);
						// Each gene line has 100 values, because interpolate always returns 100.
						for (int k = 0; k < ip[0].length; k++) {
							bw.write("," + ip[_res[i][j]][k]);
						}
						bw.write("\n");
					}
				}
				bw.close();
				return true;
			} catch (Exception _e) {
				_e.printStackTrace();
				JOptionPane.showMessageDialog(
						new JFrame(),
						"The clu file could not be written: "+_e.getMessage(),
						"File not written",
						JOptionPane.WARNING_MESSAGE);
			}
		}
		return false;
	}

	/**
	 * Resamples one row to 100 values by linear interpolation between the two time points whose
	 * spacing positions enclose each sample; result[0] and result[99] are copied from the first
	 * and last value. It needs ascending positions, one for each value of _data.
	 */
	private double[] interpolate(double[] _data) {
		int[] spacePos = spacing.getSpacing();
		double[] result = new double[100];
		// calculate steps on the x axis
		double steps=(_data.length-1)*1.0/result.length;
		// convert steps to int spacings
		double stepSize = 1.0*1000;
		double intPos=stepSize;
		int numStep=1;
		result[0]=_data[0];
		int intStepBreak = 0;
		// The condition stays true for a positive step, so the loop ends only through the break
		// after result[99] is written. For each sample it scans for the first position at or above
		// intPos; on the last sample the scan stops at i=1, and that value is overwritten after
		// the loop.
		while (stepSize< (stepSize*99+1)) {
			// find the next available postion;
			int i=1;
			while(spacePos[i]<intPos && numStep<99) i++;
			//computer x difference of next available position to last data point
			int xdist=spacePos[i] - spacePos[i-1];
			// compute y distance
			double ydist=_data[i]-_data[i-1];
			// compute the gain
			double incl= ydist/xdist;
			// position in x area
			double newXdist = intPos-spacePos[i-1];
			// compute y position
			double newYdist = incl*newXdist + _data[i-1];
			// store value
			result[numStep]=newYdist;
			// Samples k = 1 to 98 lie at k*1000 spacing units; if getSpacing gave {0, 49500,
			// 99000} and _data were {0, 10, 20}, sample 1 falls in the first gap with slope
			// 10/49500, so result[1] is about 0.202.
			intPos+=stepSize;
			numStep++;
			if (numStep>99) break;
		}
		result[result.length-1]=_data[_data.length-1];
		return result;
	}
	
	private void initChooseSpacing() {
		header.setText("<html><b>Create clu-File</b><br>Choose time course interpolation</html>");
		// Remove the previous content from the GUI and redraw all elements
		centerPane.removeAll();
		this.validate();
		this.repaint();

		equi=new JRadioButton("Equidistant");
		equi.setSelected(true);
		nonequi=new JRadioButton("Custom distance");
		nonequi.setPreferredSize(new Dimension(194,22));

		ButtonGroup group = new ButtonGroup();
		group.add(equi); group.add(nonequi);

		equi.addActionListener(this);
		nonequi.addActionListener(this);
		showLabel=new JCheckBox();
		showLabel.setText("Show Labels");
		showLabel.setSelected(true);
		showLabel.addActionListener(this);
		centerPane.add(equi);
		centerPane.add(nonequi);
		centerPane.add(showLabel);

		JSeparator sep=new JSeparator();
		sep.setPreferredSize(new Dimension(380,2));
		centerPane.add(sep);

		// One position entry for each time point.
		spacing = new SelectSpacing(timelength+1);
		spacing.setEquidistant(true);
		// With more than ten time points labels start switched off, and the checkbox shows that.
		if ((timelength+1)>10) {
			showLabels=false;
			spacing.setLabel(false);
			showLabel.setSelected(false);
		}

		JScrollPane scrollPane = new JScrollPane(spacing);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setHorizontalScrollBar(null);
		scrollPane.setPreferredSize(new Dimension(432,170));
		JLabel l1 = new JLabel("Label");
		l1.setPreferredSize(new Dimension(100,12));

		JLabel l2 = new JLabel("Position");
		l2.setPreferredSize(new Dimension(260,12));




		centerPane.add(l1);
		centerPane.add(l2);

		centerPane.add(scrollPane);

		continueButton.setText("Finish");
		continueButton.setEnabled(true);
		this.repaint();

	}

	private void enableNonequi() {
		System.out.print(timelength);
		
		
	}

	private void disableNonequi() {
		
	}

	/**
	 * Actionlistener of the menue
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o.equals(continueButton)) {
			// Next is capped at step 5, which is the save.
			menuePos=Math.min(menuePos+1, 5);
			if (menuePos==0) {
				initGUI();
			}
			else if (menuePos==1) {
				initChooseTimeFile();
			}
			else if (menuePos==2) {
				initChooseDimension();
			}
			else if (menuePos==3) {
				initChooseClustering();
			}
			else if (menuePos==4) {
				initChooseSpacing();
			}
			else if (menuePos==5) {
				// The viewer opens only on a written file; otherwise the wizard stays on step 4.
				if (saveClufile(clusterRes)) {
					this.dispose();
					VideoFrame vf = new VideoFrame(file);
					gate.openFrame();
					vf.setGate(gate);
					vf.setVisible(true);
				} else {
					menuePos=4;
				}
			}
		}
		else if (o.equals(showLabel)) {
			showLabels=showLabel.isSelected();
			spacing.setLabel(showLabel.isSelected());
		}

		else if (o.equals(createButton)) {
			// Create goes straight from step 0 to step 1.
			menuePos++;
			initChooseTimeFile();
		}

		else if (o.equals(loadButton)) {
			// Load hands control to Gate and leaves this wizard where it is.
			gate.loadGate();
		}

		else if (o.equals(refreshSelection)) {
			// Refresh sends the typed sizes through the same checks as the slider.
			changeDimension(Integer.parseInt(xnumber.getText()), Integer.parseInt(ynumber.getText()));
		}
		else if (o.equals(equi)) {
			spacing.setEquidistant(true);
		}
		else if (o.equals(nonequi)) {
			spacing.setEquidistant(false);
		}

		else if (o.equals(backButton)) {
			// Back never goes below step 0; returning from spacing to step 3 rebuilds the
			// clustering step with new random padding, and a new annealing run is needed before
			// Next works.
			menuePos=Math.max(menuePos-1, 0);
			if (menuePos==0) {
				initGUI();
			}
			else if (menuePos==1) {
				initChooseTimeFile();
			}
			else if (menuePos==2) {
				initChooseDimension();
			}
			else if (menuePos==3) {
				initChooseClustering();
			}
			else if (menuePos==4) {
				this.dispose();
				VideoFrame vf = new VideoFrame(file);
				gate.openFrame();
				vf.setGate(gate);
				vf.setVisible(true);
			}

		}

		else if (o.equals(startAnneal)) {
			// The minutes field must parse as a double; otherwise nothing is started or disabled.
			double minutes;
			try {
				minutes=Double.parseDouble(annTime.getText());
			} catch (NumberFormatException _e) {
				JOptionPane.showMessageDialog(
						new JFrame(),
						"Please enter the annealing time in minutes, e.g. 5 or 0.5.",
						"Wrong time format",
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Navigation and the time field stay locked during the run; setClustering unlocks
			// them.
			continueButton.setEnabled(false);
			annDesc.setText("<HTML><b>Simulated Annealing activated</b><br>The clustering algorithm will run for "+annTime.getText()+" min.</HTML>");
			annDesc.setIcon(new ImageIcon("images/time.png"));

			startAnneal.setEnabled(false);
			annTime.setEnabled(false);
			backButton.setEnabled(false);
			continueButton.setEnabled(false);
			backButton.setFocusable(false);
			fitLab.setText("Fitness =");
			timeLab.setText("Time left =");

			// The run gets the expression grid, the starting index layout, the parsed minutes and
			// this frame.
			Annealing anne= new Annealing(data,genes,minutes,this);
			anne.start();
		}


		else if (o.equals(loadTimeLine)) {
			JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
			chooser.setSelectedFile(new File("*.*"));

			BufferedImage image = null;
			try {
				image = ImageIO.read(new File("images/clap.png"));
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			JFrame f = new JFrame("Load File");
			f.setIconImage(image);
			int i = chooser.showDialog(f, "Load File");

			File file = chooser.getSelectedFile();
			if (file != null && i == JFileChooser.APPROVE_OPTION) {

				// The file counts as valid until a check fails.
				fileFormat=true;

				geneIDs=new HashSet<String>();
				geneData=new HashSet<String>();


				// Each network line holds a pair separated by "  pp  "; both sides are collected
				// in upper case for the identifier match below.
				try {
					FileReader fr = new FileReader("networks/ppi.sif");
					BufferedReader br = new BufferedReader(fr);
					String line="";
					while((line=br.readLine())!=null) {
						String[] split = line.split("  pp  ");
						geneIDs.add(split[0].toUpperCase());
						geneIDs.add(split[1].toUpperCase());
					}
					br.close();


					// The first pass only counts rows and takes the column count of the last
					// counted row, so the arrays below can be sized.
					lines=0;
					fr = new FileReader(file);
					br = new BufferedReader(fr);
					line="";
					while((line=br.readLine())!=null) {
						if (!line.equals("") && !line.startsWith("Dimension,") && !line.startsWith("Space,") && !line.equals("Label,")) {


						lines++;
						String[] split = line.split(",");
						timelength=split.length;
						}
					}
					br.close();
					// timelength-1 value columns, because the first column is the gene name.
					tempData = new double[lines][timelength-1];
					genei = new String[lines];

					fr = new FileReader(file);
					br = new BufferedReader(fr);
					line="";
					int lpos=0;
					while((line=br.readLine())!=null) {
						if (!line.equals("") && !line.startsWith("Dimension,") && !line.startsWith("Space,") && !line.equals("Label,")) {
						
						String[] split = line.split(",");
						// Spaces are removed and case is raised only for the match; genei keeps
						// the name as written.
						String ns=split[0].replace(" ", "");
						geneData.add(ns.toUpperCase());
						
						// A value that does not parse warns for that row and marks the file
						// invalid, but reading goes on.
						try {
							for (int j=1;j<split.length;j++) {
								tempData[lpos][j-1]=Double.parseDouble(split[j]);
								genei[lpos] = split[0];
							}
						} catch (Exception _e) {
							JOptionPane.showMessageDialog(
									new JFrame(),
									"File has wrong format, the timeline can not be converted in numeric values.",
									"Wrong file format",
									JOptionPane.WARNING_MESSAGE);
							fileFormat=false;
						}

						lpos++;

							// The last line counted sets the reference length. Any line with a
							// different column count, or with no comma, rejects the file and stops
							// reading.
							if (split.length!=timelength || !line.contains(",")) {
								fileFormat=false;
								JOptionPane.showMessageDialog(
										new JFrame(),
										"File has wrong format, the time courses seem to have different length.",
										"Wrong file format",
										JOptionPane.WARNING_MESSAGE);
								break;
							}
					}
					}

					// timelength is now the number of value columns.
					timelength--;
					



					// Fewer than 20 rows rejects the file whatever the other checks found.
					if (lines<20) {
						fileFormat=false;
						JOptionPane.showMessageDialog(
								new JFrame(),
								"File has wrong format, not enough genes in file.",
								"Wrong file format",
								JOptionPane.WARNING_MESSAGE);
					}
					else {

						// When under 20 percent of the data's names appear in the network, the
						// user decides: 200 names with 30 found gives 0.15 and asks. Cancel (index
						// 1) rejects, while closing the dialog returns -1 and keeps the file.
						geneIDs.retainAll(geneData);
						if (((1.0*geneIDs.size())/(1.0*geneData.size()))<0.2) {
							Object[] options = {"Continue anyway","Cancel"};
							int n = JOptionPane.showOptionDialog(new JFrame(),
									"The gene identifiers do not match Entrez Gene Symbols",
									"Gene Symbol mismatch",
									JOptionPane.YES_NO_CANCEL_OPTION,
									JOptionPane.QUESTION_MESSAGE,
									null,
									options,
									options[1]);
							if (n==1) {
								fileFormat=false;
							}
						}
					}


					if (fileFormat) {
						// Second decrement, applied only to an accepted file.
						timelength--;
						timeFile=file.toString();
						fileName.setText(timeFile);
						fileName.setToolTipText(timeFile);
						fileName.setIcon(new ImageIcon("images/ok.png"));
						continueButton.setEnabled(true);
					} else {
						timeFile="";
						fileName.setText(timeFile);
						fileName.setToolTipText(timeFile);
						fileName.setIcon(null);
						continueButton.setEnabled(false);
					}

					br.close();
				} catch (Exception ex) {
					ex.printStackTrace();
					// A file that cannot be read, or a missing or malformed network file, refuses
					// the load like a wrong format.
					fileFormat=false;
					timeFile="";
					fileName.setText(timeFile);
					fileName.setToolTipText(timeFile);
					fileName.setIcon(null);
					continueButton.setEnabled(false);
					JOptionPane.showMessageDialog(
							new JFrame(),
							"File has wrong format, it could not be read: "+ex,
							"Wrong file format",
							JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		repaint();
	}

	/**
	 * Method to handle changes of the shape slider in the dimension pane
	 * 
	 * @param e ChangeEvent of the shape slider
	 */
	public void stateChanged(ChangeEvent e) {
		Object o = e.getSource();
		if (o.equals(shape)) {
			// Maps slider values 0 to 100 onto options 0 to 4, so 75 gives 3. Every option has
			// even x and holds all genes, so changeDimension accepts it.
			int tick=(int) Math.round(shape.getValue()*1.0/25.0);
			if (tick!=currTick) {
				currTick=tick;

				xnumber.setText(""+dimensionOpt[tick][0]);
				ynumber.setText(""+dimensionOpt[tick][1]);
				changeDimension(Integer.parseInt(xnumber.getText()), Integer.parseInt(ynumber.getText()));
			}
		}
	}

	/**
	 * Rounds to at most three decimals for display by formatting the value and parsing it back; a
	 * decimal comma of the default locale is read as a dot.
	 */
	public void setFitness(double _fit) {
		DecimalFormat threeDForm = new DecimalFormat("#.###");
		double res = Double.valueOf(threeDForm.format(_fit).replace(",", "."));
		fitness.setText(""+res);
	}

	/**
	 * Shows the entered minutes scaled by _heat; subtracting 0.49 before rounding almost
	 * truncates, so 10 min at 0.3 gives 2.51 and shows 3 min, at 0.25 gives 2.01 and shows 2 min,
	 * and anything under 0.99 min shows "<1 min".
	 */
	public void setTime(double _heat) {
		double timeleft=Double.parseDouble(annTime.getText())*_heat;
		timeleft -=0.49;
		if (Math.round(timeleft) > 0) {
			timeLeft.setText(Math.round(timeleft) + " min");
		} else {
			timeLeft.setText("<1 min");
		}
	}

	/**
	 * Re-enables only Next; the other controls stay locked until setClustering.
	 */
	public void setDone() {
		continueButton.setEnabled(true);

	}

	/**
	 * Reduces a list of factors to two while keeping their product: it multiplies the first entry
	 * into the second-to-last, drops the first and sorts, so [2,2,3,5] becomes [2,5,6] and then
	 * [6,10]. Inputs of length two or less come back as a copy.
	 */
	private int[] evenPrime(int[] _primes) {
		int[] rest = _primes.clone();
		int[] temprest;

		// combine factors until only two are left
		while(rest.length>2) {
			int x = rest[0]*rest[rest.length-2];
			temprest = new int[rest.length-1];
			System.arraycopy(rest, 1, temprest, 0, rest.length-1);
			temprest[temprest.length-2]=x;
			Arrays.sort(temprest);
			rest=temprest.clone();
		}


		return rest;
	}
}
