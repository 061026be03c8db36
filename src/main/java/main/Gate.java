package main;

import clustering.CreateClu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.UIManager;

import registration.RegistrationLogic;

/**
 * Main class for GATE tool. Holds GATE tool.
 *
 */
public class Gate implements Serializable {
	/**
	 * generated serial version UID
	 */
	private static final long serialVersionUID = 5765964397562634644L;
	private transient CreateClu clusterGenerator = null;
	private int frameCount = 0;
	private String fileString = "";
	/**
	 * Create GATE object
	 */
	public Gate() {}
	/**
	 * Create GATE object
	 * @param _file file containing pre-generated clustering data
	 */
	public Gate(String _file) {
		fileString = _file;
	}
	/**
	 * Main method starting GATE software
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		try {
			// Nimbus is tried first, with the system look and feel as a fallback. A failure of
			// both is only printed.
			UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e) {
			System.out.println("Nimbus only available with JAVA 1.6.7: " + e);
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception ee) {
				System.out.println(": " + ee);
			}
		}
		String para = "";
		boolean search = false;
		for (int k = 0; k < args.length; k++) {
			System.out.println(args[k]);
			para += " " + args[k];
			// When an argument contains "gate.exe ", the text after it replaces all parameters
			// collected so far.
			if (args[k].contains("gate.exe")) {
				String[] sp = args[k].split("gate.exe ");
				if (sp.length > 1) {
					para = sp[1];
					search = true;
				}
			}
		}
		para = para.trim();
		System.out.println("Starting GATE " + para);
		Gate g;
		// A parameter longer than five characters that ends in ".clu" is opened directly as a
		// clustering file.
		if (para.length() > 5 && para.endsWith(".clu")) {
			g = new Gate(para);
		} else {
			g = new Gate();
		}
		RegistrationLogic regLog = new RegistrationLogic(g);
		regLog.checkRegistration();
	}
	/**
	 * Initialize program
	 */
	public void initialize() {
		// An empty file name means no .clu file was given, so the cluster generator is shown
		// instead.
		if (fileString.equals("")) {
			System.out.println(fileString+ "");
			clusterGenerator = new CreateClu(this);
			clusterGenerator.setVisible(true);
		} else {
			System.out.println(fileString+ "");
			VideoFrame vf = new VideoFrame(new File(fileString));
			vf.setGate(this);
			vf.setVisible(true);
			frameCount++;
		}
	}
	/**
	 * Set cluster generator frame object
	 * @param _cc cluster generator frame object
	 */
	public void setCC(CreateClu _cc) {
		clusterGenerator = _cc;
	}
	/**
	 * Load GATE
	 */
	public void loadGate() {
		clusterGenerator.setVisible(false);
		clusterGenerator.dispose();
		clusterGenerator = null;
		VideoFrame vf = new VideoFrame();

		// set video and load clustering results
		boolean ch = vf.startDialoge(this);

		if (ch) {
			vf.setVisible(true);
			frameCount++;
		} else {
			// Cancelling the start dialog ends the program.
			System.exit(0);
		}
	}
	/**
	 * Close program frame, important for program shut down
	 */
	public void closeFrame() {
		// The program exits with status 1 once the last open frame closes, so every opened frame
		// must be counted.
		frameCount--;
		if (frameCount <= 0) {
			System.exit(1);
		}
	}
	/**
	 * Increment frame number, important for program shut down
	 */
	public void openFrame() {
		frameCount++;
	}
	/**
	 * Save session
	 */
	public void saveSession() {
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		String filename = "session.ses";
		try {
			fos = new FileOutputStream(filename);
			out = new ObjectOutputStream(fos);
			// The session is written to session.ses in the working directory. Errors are printed,
			// not thrown.
			out.writeObject(this);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
