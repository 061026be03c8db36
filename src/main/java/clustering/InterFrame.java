/*
 * Opens an 800 by 440 window whose content pane holds one Curvy panel in the center. main calls
 * initGUI before setVisible, so the panel is in place when the window first shows.
 */
package clustering;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class InterFrame extends JFrame {
	
	private static final long serialVersionUID = 2795427022906220989L;
	private Curvy c = null;

	public static void main(String[] _args) {
		InterFrame intf = new InterFrame();
		intf.initGUI();

		intf.setVisible(true);
	}
	
	private void initGUI() {
		setTitle("Interpolation");
		setSize(new Dimension(800, 440));
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		c = new Curvy();
		
		JPanel content = new JPanel();
		
		content.setLayout(new BorderLayout());
		
		setContentPane(content);

		content.add(c, BorderLayout.CENTER);
	}

}
