/*
 * Loads a comma-separated clu file into a grid of gene names, each with a series of values, one
 * per frame, and builds a Swing window that plays that series on a HexPane. The slider, the timer
 * and the play button move the frame, and every move goes through showFrame, which keeps the grid,
 * the time line, the slider and the time label in step. Menu items start KeaAnalysis, GmtAnalysis
 * and DorviLin_2 runs, passing the shared progress bar and this frame; setKeaAnalysis,
 * setGmtAnalysis and setPPINetwork take their results into the lists and the grid. loadFile must
 * run before initGUI, because the widgets are sized from xFields, yFields and frames. geneNames,
 * data and highlights are indexed [row][column], but selection is indexed [column][row].
 */
package main;

import DorviLin.DorviLin_2;
import DrawSelection.DrawFind;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import jalvoLor.JalvoLor;
import kea.KeaAnalysis;
import ralvoVo.ConvertClu;
import torleRia.GmtAnalysis;

/**
 * Main window: plays a clu file on the hexagon grid, shows the hovered gene and its time line,
 * and starts the analyses and exports. geneNames and data are [row][column], selections
 * [column][row].
 */
public class VideoFrame extends JFrame implements ActionListener, ChangeListener, ListSelectionListener {

	private static final long serialVersionUID = 3312781165380960122L;
	/**
	 * Stays null after the File constructor unless setGate is called; windowClosing checks it
	 * before calling closeFrame.
	 */
	private Gate gate = null;
	/**
	 * Indexed [row][column] and filled by loadFile in file order, column by column.
	 */
	private String[][] geneNames = null;
	/**
	 * data[row][column] is one gene's series, holding one value per frame.
	 */
	private double[][][] data = null;
	/**
	 * labels and space come from the Label and Space lines; showFrame pairs them by index, reading
	 * each space entry as a percentage of the time line.
	 */
	private String[] labels = null;
	private int[] space = null;
	/**
	 * Both stay 0 until a Dimension line is read, so any gene line before it is skipped.
	 */
	private int xFields = 0;
	private int yFields = 0;
	/**
	 * Set from the length of the last gene line read; lines of other lengths are not checked
	 * against it.
	 */
	private int frames = 0;
	/**
	 * Current frame; getRanking and setGeneInformation read their values at this index.
	 */
	private int frame = 0;
	private boolean ppiActive = false;
	/**
	 * Set by setStop so that setStart only resumes playback that was running before.
	 */
	private boolean wasPlaying = false;
	/**
	 * Indexed [column][row], the reverse of geneNames; setSelection replaces the whole array.
	 */
	private boolean[][] selection = null;
	/**
	 * Latest analysis results; valueChanged asks them for the targets of the chosen list entry.
	 */
	private KeaAnalysis kea = null;
	private GmtAnalysis gmt = null;

	private HexPane hex = null;
	private TimeLineView timeLine = null;
	private Timer timer = null;
	private JButton playButton = null;
	private JSlider slider = null;
	private JLabel timeLabel = null;
	private JLabel geneInfo = null;
	private JRadioButton allMode = null;
	private JRadioButton upMode = null;
	private JRadioButton downMode = null;
	/**
	 * Hidden until startProgress; the same bar is handed to every background analysis.
	 */
	private JProgressBar progress = null;
	private JList<String> selectedList = null;
	private JList<String> keaList = null;
	private JList<String> microList = null;
	/**
	 * actionPerformed tells these items apart by comparing the event source with each field.
	 */
	private JMenuItem convert, movie, flash, session, keaSel, keaRank, microSel, microRank, ppi, draw;
	private JCheckBoxMenuItem colors = null;

	/**
	 * Empty frame; nothing is built until startDialoge loads a file.
	 */
	public VideoFrame() {}

	/**
	 * Loads the clu file and builds the window, which is not yet visible.
	 * @param _file clu file
	 */
	public VideoFrame(File _file) {
		// loadFile must come first, because initGUI sizes the grid and the slider from what it
		// reads.
		loadFile(_file);
		initGUI();
	}

	/**
	 * Asks for a clu file, then loads it and builds the window.
	 * @param _gate program holding this frame
	 * @return true when a file was chosen
	 */
	public boolean startDialoge(Gate _gate) {
		gate = _gate;
		// The chooser opens in the clusterfiles folder under the working directory.
		JFileChooser chooser = new JFileChooser(System.getProperty("user.dir") + "/clusterfiles");
		chooser.setFileFilter(new FileFilter() {
			public String getDescription() {
				return "clu Files";
			}

			public boolean accept(File f) {
				// Directories are accepted as well, so the user can move between folders in the
				// chooser.
				return f.getName().toLowerCase().endsWith(".clu") || f.isDirectory();
			}
		});
		// A throwaway frame acts as the dialog's parent, so the dialog carries the program icon.
		JFrame fr = new JFrame("Load clu-file");
		fr.setIconImage(Toolkit.getDefaultToolkit().getImage("images/clap.png"));
		int i = chooser.showDialog(fr, "Load File");
		File file = chooser.getSelectedFile();
		// A cancelled dialog can still report a selected file, so the approve result is checked as
		// well.
		if (file != null && i == JFileChooser.APPROVE_OPTION) {
			loadFile(file);
			initGUI();
			return true;
		}
		return false;
	}

	/**
	 * Reads the Dimension, Label and Space lines, then the gene lines: line k is column k / y,
	 * row k % y.
	 */
	private void loadFile(File _file) {
		// The title is set before reading, so it shows the file name even if the read fails.
		setTitle("Gate - " + _file.getName());
		try {
			BufferedReader br = new BufferedReader(new FileReader(_file));
			String line = "";
			int k = 0;
			while ((line = br.readLine()) != null) {
				String[] split = line.split(",");
				// A Dimension line allocates fresh arrays; a second one would discard every gene
				// read so far, while k keeps counting.
				if (line.startsWith("Dimension,")) {
					xFields = Integer.parseInt(split[1].trim());
					yFields = Integer.parseInt(split[2].trim());
					geneNames = new String[yFields][xFields];
					data = new double[yFields][xFields][];
				} else if (line.startsWith("Label,")) {
					// The Label keyword is dropped, so labels[i] pairs with space[i].
					labels = Arrays.copyOfRange(split, 1, split.length);
				} else if (line.startsWith("Space,")) {
					space = new int[split.length - 1];
					for (int i = 1; i < split.length; i++) {
						space[i - 1] = Integer.parseInt(split[i].trim());
					}
				} else if (!line.equals("") && k < xFields * yFields) {
					double[] values = new double[split.length - 1];
					for (int i = 1; i < split.length; i++) {
						values[i - 1] = Double.parseDouble(split[i]);
					}
					geneNames[k % yFields][k / yFields] = split[0];
					data[k % yFields][k / yFields] = values;
					frames = values.length;
					k++;
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The selection is sized [column][row] from the dimensions read; it is all zero-sized if
		// no Dimension line was found.
		selection = new boolean[xFields][yFields];
	}

	private void initGUI() {
		try {
			// The Nimbus look is tried first, with the system look as the fallback.
			UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e) {
			System.out.println("Nimbus only available with JAVA 1.6.7: " + e);
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception ee) {
				System.out.println(": " + ee);
			}
		}
		Image frameIcon = Toolkit.getDefaultToolkit().getImage("images/clap.png");
		this.setIconImage(frameIcon);
		this.setSize(new Dimension(1000, 750));
		// The window is disposed on close, and the listener below also stops playback and tells
		// the gate.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				// Stopping the timer keeps its ticks from moving the frame of a disposed window.
				timer.stop();
				if (gate != null) {
					gate.closeFrame();
				}
			}
		});

		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());
		this.setContentPane(content);

		hex = new HexPane(xFields, yFields, this);
		// The pane is given the same data and selection arrays that this frame holds, not copies.
		hex.setData(data);
		hex.setSelection(selection);
		hex.setActivation(true);
		content.add(hex, BorderLayout.CENTER);

		JPanel south = new JPanel();
		south.setLayout(new BorderLayout());
		JPanel controls = new JPanel();
		playButton = new JButton("Play");
		playButton.addActionListener(this);
		controls.add(playButton);
		// The maximum is frames - 1, raised to 0 so that a file with no values still gives a valid
		// slider.
		slider = new JSlider(0, Math.max(0, frames - 1), 0);
		slider.setPreferredSize(new Dimension(400, 30));
		slider.addChangeListener(this);
		controls.add(slider);
		timeLabel = new JLabel("");
		timeLabel.setPreferredSize(new Dimension(80, 30));
		controls.add(timeLabel);
		geneInfo = new JLabel("");
		geneInfo.setPreferredSize(new Dimension(220, 30));
		controls.add(geneInfo);
		south.add(controls, BorderLayout.NORTH);
		timeLine = new TimeLineView();
		south.add(timeLine, BorderLayout.CENTER);
		JPanel modes = new JPanel();
		allMode = new JRadioButton("Select all", true);
		upMode = new JRadioButton("Select up");
		downMode = new JRadioButton("Select down");
		ButtonGroup group = new ButtonGroup();
		group.add(allMode);
		group.add(upMode);
		group.add(downMode);
		modes.add(allMode);
		modes.add(upMode);
		modes.add(downMode);
		progress = new JProgressBar(0, 100);
		progress.setStringPainted(true);
		progress.setPreferredSize(new Dimension(250, 25));
		progress.setVisible(false);
		modes.add(progress);
		south.add(modes, BorderLayout.SOUTH);
		content.add(south, BorderLayout.SOUTH);

		JPanel east = new JPanel();
		east.setLayout(new GridLayout(3, 1));
		east.setPreferredSize(new Dimension(230, 400));
		selectedList = new JList<String>();
		keaList = new JList<String>();
		// Only the kinase and microRNA lists react to clicks; the selected-genes list is only for
		// display.
		keaList.addListSelectionListener(this);
		microList = new JList<String>();
		microList.addListSelectionListener(this);
		east.add(titled(selectedList, "Selected genes"));
		east.add(titled(keaList, "Kinases"));
		east.add(titled(microList, "microRNAs"));
		content.add(east, BorderLayout.EAST);

		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		convert = item(file, "Transfer clustering...");
		movie = item(file, "Export movie...");
		flash = item(file, "Export Flash...");
		session = item(file, "Save session");
		bar.add(file);
		JMenu analysis = new JMenu("Analysis");
		keaSel = item(analysis, "Kinase enrichment of selection");
		keaRank = item(analysis, "Kinase enrichment of ranking");
		microSel = item(analysis, "microRNA enrichment of selection");
		microRank = item(analysis, "microRNA enrichment of ranking");
		ppi = item(analysis, "Protein interactions");
		draw = item(analysis, "Find by drawing...");
		bar.add(analysis);
		JMenu view = new JMenu("View");
		colors = new JCheckBoxMenuItem("Blue/yellow colours");
		colors.addActionListener(this);
		view.add(colors);
		bar.add(view);
		this.setJMenuBar(bar);

		// Ticks arrive every 100 ms in actionPerformed, but only after Play starts the timer.
		timer = new Timer(100, this);
		// Showing frame 0 sets the time label and the slider before the window is first shown.
		showFrame(0);
	}

	private JScrollPane titled(JList<String> _list, String _title) {
		JScrollPane pane = new JScrollPane(_list);
		pane.setBorder(BorderFactory.createTitledBorder(_title));
		return pane;
	}

	private JMenuItem item(JMenu _menu, String _text) {
		JMenuItem it = new JMenuItem(_text);
		it.addActionListener(this);
		_menu.add(it);
		return it;
	}

	/**
	 * Moves grid, time line, slider and time label to _frame.
	 */
	private void showFrame(int _frame) {
		// frame is assigned before slider.setValue, so the stateChanged event that follows sees no
		// change and does not re-enter showFrame.
		frame = _frame;
		hex.setFrame(frame);
		timeLine.setFrame(frame);
		slider.setValue(frame);
		String label = "";
		if (labels != null && space != null) {
			for (int i = 0; i < labels.length && i < space.length; i++) {
				// The label whose position has been reached with the highest index wins. With
				// frames = 100, space 25 gives 25 * 99 / 100 = 24.75, so that label applies from
				// frame 25 on.
				if (space[i] * (frames - 1) / 100.0 <= frame) {
					label = labels[i];
				}
			}
		}
		timeLabel.setText(label);
		repaint();
	}

	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o.equals(timer)) {
			// The modulo wraps playback from the last frame back to 0, so 99 is followed by 0 when
			// frames is 100.
			showFrame((frame + 1) % frames);
		} else if (o.equals(playButton)) {
			if (timer.isRunning()) {
				timer.stop();
				playButton.setText("Play");
			} else {
				timer.start();
				playButton.setText("Stop");
			}
		} else if (o.equals(colors)) {
			// Both views get the colour scheme, so the grid and the time line always match.
			hex.setColorState(colors.isSelected());
			timeLine.setColorState(colors.isSelected());
			repaint();
		} else if (o.equals(convert)) {
			ConvertClu cc = new ConvertClu(gate);
			cc.initGUI();
			cc.setVisible(true);
		} else if (o.equals(movie)) {
			File f = chooseFile(".mov");
			if (f != null) {
				new File("temp").mkdirs();
				hex.generateMovieFile(f.getAbsolutePath());
			}
		} else if (o.equals(flash)) {
			File f = chooseFile(".zip");
			if (f != null) {
				// A false return from the export shows a warning instead of failing without a
				// word.
				if (!new JalvoLor().buildFlash(f.getAbsolutePath(), geneNames, data, colors.isSelected())) {
					JOptionPane.showMessageDialog(this, "The Flash files could not be written to " + f + ".",
							"Export Flash", JOptionPane.WARNING_MESSAGE);
				}
			}
		} else if (o.equals(session)) {
			gate.saveSession();
		} else if (o.equals(keaSel)) {
			// Each analysis starts with the bar reset to 0 and shown.
			startProgress();
			// The selected names are passed as a one-row outer array.
			new KeaAnalysis(new String[][] { getSelectedNames() }, progress, this).start();
		} else if (o.equals(keaRank)) {
			startProgress();
			new KeaAnalysis(getRanking(), progress, this).start();
		} else if (o.equals(microSel)) {
			startProgress();
			new GmtAnalysis(new String[][] { getSelectedNames() }, progress, this, "databases/microRNA.gmt").start();
		} else if (o.equals(microRank)) {
			startProgress();
			new GmtAnalysis(getRanking(), progress, this, "databases/microRNA.gmt").start();
		} else if (o.equals(ppi)) {
			startProgress();
			new DorviLin_2(40, geneNames, progress, this, new File("networks/ppi.sif")).start();
		} else if (o.equals(draw)) {
			new DrawFind(this).setData(geneNames, data);
		}
	}

	private void startProgress() {
		progress.setValue(0);
		progress.setVisible(true);
		// validate lays out the panel again, so the newly visible bar gets its space.
		validate();
	}

	/**
	 * Save chooser for a file ending in _ext; null when cancelled.
	 */
	private File chooseFile(final String _ext) {
		JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
		chooser.setFileFilter(new FileFilter() {
			public String getDescription() {
				return _ext + " Files";
			}

			public boolean accept(File f) {
				return f.getName().toLowerCase().endsWith(_ext) || f.isDirectory();
			}
		});
		int i = chooser.showSaveDialog(this);
		File file = chooser.getSelectedFile();
		if (file != null && i == JFileChooser.APPROVE_OPTION) {
			// The extension is appended when it is missing, so "out" becomes "out.mov".
			if (!file.getName().toLowerCase().endsWith(_ext)) {
				file = new File(file.getAbsolutePath() + _ext);
			}
			return file;
		}
		return null;
	}

	private String[] getSelectedNames() {
		ArrayList<String> names = new ArrayList<String>();
		// The walk goes column by column, so names come out in file order; selection[i][j] matches
		// geneNames[j][i].
		for (int i = 0; i < xFields; i++) {
			for (int j = 0; j < yFields; j++) {
				if (selection[i][j]) {
					names.add(geneNames[j][i]);
				}
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * All gene names ordered by their value at the current frame, highest first.
	 */
	private String[] getRanking() {
		// Index k stands for row k % yFields and column k / yFields, the same order as the file
		// lines.
		Integer[] order = new Integer[xFields * yFields];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		Arrays.sort(order, new Comparator<Integer>() {
			public int compare(Integer _a, Integer _b) {
				// The arguments are swapped so that values sort from highest to lowest; because
				// the sort of objects is stable, ties keep their file order.
				return Double.compare(data[_b % yFields][_b / yFields][frame], data[_a % yFields][_a / yFields][frame]);
			}
		});
		String[] rank = new String[order.length];
		for (int i = 0; i < order.length; i++) {
			rank[i] = geneNames[order[i] % yFields][order[i] / yFields];
		}
		return rank;
	}

	public void stateChanged(ChangeEvent e) {
		// This guard stops the setValue inside showFrame from calling showFrame again.
		if (slider.getValue() != frame) {
			showFrame(slider.getValue());
		}
	}

	/**
	 * Highlights the cells of the targets of the chosen kinase or microRNA.
	 */
	public void valueChanged(ListSelectionEvent e) {
		JList<?> list = (JList<?>) e.getSource();
		// Intermediate drag events and cleared selections, such as those from deselectKinase, are
		// ignored.
		if (e.getValueIsAdjusting() || list.getSelectedValue() == null) {
			return;
		}
		// An entry reads "name - p - hits", so "CDK1 - 0.001 - 11/13" gives "CDK1".
		String entry = list.getSelectedValue().toString().split(" - ")[0];
		HashSet<String> targets = list == keaList ? kea.getTargets(entry) : gmt.getTargets(entry);
		// The highlight is sized [row][column], unlike selection.
		boolean[][] highlight = new boolean[yFields][xFields];
		for (int i = 0; i < yFields; i++) {
			for (int j = 0; j < xFields; j++) {
				// Grid names are upper-cased before the lookup; when no targets are found, nothing
				// is highlighted.
				highlight[i][j] = targets != null && targets.contains(geneNames[i][j].toUpperCase());
			}
		}
		hex.setHighlight(highlight);
		hex.repaint();
	}

	public void setGate(Gate _gate) {
		gate = _gate;
	}

	public String[][] getGeneNames() {
		return geneNames;
	}

	public boolean getPPI() {
		return ppiActive;
	}

	public void setPPIActivation(boolean _a) {
		// Only the flag changes; the network set by setPPINetwork is kept, so turning it back on
		// shows the same links.
		ppiActive = _a;
		hex.repaint();
	}

	public void setPPINetwork(DorviLin_2 _ppi) {
		hex.setPPI(_ppi);
		ppiActive = true;
		hex.repaint();
	}

	/**
	 * Shows the gene at column _x, row _y and its value at the current frame; _x == -1 clears.
	 */
	public void setGeneInformation(int _x, int _y) {
		// -1 means the pointer has left the grid, so the label is cleared.
		if (_x == -1) {
			geneInfo.setText("");
		} else {
			// The value at the current frame is shown with three decimals, for example "CDK1 =
			// 1.250".
			geneInfo.setText(geneNames[_y][_x] + " = " + new DecimalFormat("#0.000").format(data[_y][_x][frame]));
		}
	}

	public void setTimeLine(double[] _t) {
		timeLine.setTimeLine(_t);
	}

	/**
	 * Pauses playback while a lasso is drawn.
	 */
	public void setStop() {
		// The running state is recorded before stopping, because setStart needs it afterwards.
		wasPlaying = timer.isRunning();
		timer.stop();
	}

	/**
	 * Resumes playback only if setStop paused it.
	 */
	public void setStart() {
		// wasPlaying is reset, so a second setStart without a setStop does nothing.
		if (wasPlaying) {
			wasPlaying = false;
			timer.start();
		}
	}

	/**
	 * 0 means select all, 1 select up and 2 select down.
	 */
	public int getRadio() {
		if (upMode.isSelected()) {
			return 1;
		} else if (downMode.isSelected()) {
			return 2;
		}
		return 0;
	}

	public void setSelection(boolean[][] _selection) {
		// The new array replaces the held one, and the list is rebuilt from it in column order.
		selection = _selection;
		hex.setSelection(_selection);
		selectedList.setListData(getSelectedNames());
		repaint();
	}

	public void setKeaAnalysis(KeaAnalysis _kea) {
		kea = _kea;
		// Only the kinase list is refilled; the microRNA list and its results are kept.
		keaList.setListData(_kea.getKinases());
	}

	public void setGmtAnalysis(GmtAnalysis _gmt) {
		gmt = _gmt;
		microList.setListData(_gmt.getTerms());
	}

	public void deselectKinase() {
		keaList.clearSelection();
		// A fresh all-false array removes every highlight.
		hex.setHighlight(new boolean[yFields][xFields]);
		hex.repaint();
	}

	public void deselectMicro() {
		microList.clearSelection();
		hex.setHighlight(new boolean[yFields][xFields]);
		hex.repaint();
	}
}
