/*
 * Decides at startup whether the main program may start directly or the registration form from
 * Register must be shown first. checkRegistration makes sure udc.rc exists and, when online, asks
 * Connect about this machine's id. It then applies any server message through manageRestrictions
 * and checks the local key file against the user data returned. Restriction code 5 schedules a
 * KillTask that counts totaltime seconds down in a small dialog and then exits.
 */
package registration;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import main.Gate;

public class RegistrationLogic {
	
	private Gate g;
	private JDialog diag;
	private JLabel tf;
	/**
	 * Shutdown countdown length in seconds, here two minutes.
	 */
	private int totaltime = 2* 60;
	
	public static void main(String[] args){
		RegistrationLogic regl = new RegistrationLogic(new Gate());
		regl.checkRegistration();
	}
	
	public RegistrationLogic(Gate gate){
		g = gate;
	}
	
	/**
	 * Returns true when it started the main program itself, and false when the form was shown or
	 * the reply had neither marker. A reply containing 'found user' is split after 'found user:::'
	 * and then on ':::', and parts 0, 1 and 2 are checked as first name, last name and e-mail. A
	 * failed check or a missing key file deletes both the local key and the server record before
	 * the form is shown.
	 */
	public boolean checkRegistration(){
		Connect con = new Connect();
		Register reg = new Register(g);
		boolean connected = reg.testInternetconnection();
		File f = new File("udc.rc");
		// Created only when absent, so the time stored on the first run is kept.
		if(!f.exists()){
			reg.writeRegcounter();
		}
		if(connected){
			String macA = reg.getMacAddress()+"";
			
			String user = con.getMacUser(macA);
			String info = con.checkInfo(macA);
			con.setLogin(macA);
			if(!info.equals("")){
				manageRestrictions(info);
			}
			if(user.contains("unknown computer")){
				reg.initGUI();
				reg.setVisible(true);
			}else if(user.contains("found user")){
				String[] split = user.split("found user:::");
				user = split[1];
				split = user.split(":::");
				File f2 = new File("regkey.gkf");
				if(f2.exists()){
					boolean correct = reg.readRegKey(macA, split[0], split[1], split[2]);
					if(correct){
						g.initialize();
						return true;
					}else{
						f2.delete();
						con.deleteUser(macA);
						reg.initGUI();
						reg.setVisible(true);
					}
				}else{
					con.deleteUser(macA);
					reg.initGUI();
					reg.setVisible(true);
				}
			}
			return false;
		}else{
			g.initialize();
			return true;
		}
	}
	
	/**
	 * Expects 'code:::message'. Codes 0 to 2 only show the message, 3 also deletes regkey.gkf, 4
	 * exits with status 1 and 5 starts the shutdown countdown. Any other code does nothing, and a
	 * string without ':::' makes split[1] throw.
	 */
	private void manageRestrictions(String restriction){
		String[] split = restriction.split(":::");
		if(split[0].equals("0")){
			JOptionPane.showMessageDialog(new JFrame(), split[1], "System message", JOptionPane.PLAIN_MESSAGE);
		}else if(split[0].equals("1")){
			JOptionPane.showMessageDialog(new JFrame(), split[1], "System message", JOptionPane.PLAIN_MESSAGE);
		}else if(split[0].equals("2")){
			JOptionPane.showMessageDialog(new JFrame(), split[1], "System message", JOptionPane.PLAIN_MESSAGE);
		}else if(split[0].equals("3")){
			JOptionPane.showMessageDialog(new JFrame(), split[1], "Please re-register", JOptionPane.PLAIN_MESSAGE);
			File f = new File("regkey.gkf");
			f.delete();
		}else if(split[0].equals("4")){
			JOptionPane.showMessageDialog(new JFrame(), split[1], "Program locked", JOptionPane.PLAIN_MESSAGE);
			System.exit(1);
		}else if(split[0].equals("5")){
			JOptionPane.showMessageDialog(new JFrame(), split[1], "Program shutting down", JOptionPane.PLAIN_MESSAGE);
			diag = new JDialog();
			diag.setTitle("Shutdown counter");
			diag.setSize(new Dimension(180, 120));
			tf = new JLabel("<html><b>Time left</b><br><font color=black>0</font></html>");
			tf.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			tf.setIcon(new ImageIcon("images/time.png"));
			diag.add(tf);
			diag.setVisible(true);
			diag.toFront();
			diag.setAlwaysOnTop(true);
			Toolkit toolkit =  Toolkit.getDefaultToolkit ();
		    Image frameIcon  = toolkit.getImage("images/clap.png");
		    diag.setIconImage(frameIcon);
			Timer t = new Timer();
			t.scheduleAtFixedRate(new KillTask(), 0, 1000);
		}
	}
	
	/**
	 * Tick n shows 120-n seconds as minutes and seconds. The one-minute warning comes at n = 60,
	 * and the exit follows the display of 0 min 0 sec at n = 120, about two minutes after the
	 * start. The dialogs run on the timer's thread, so the countdown pauses while one is open, and
	 * fixed-rate scheduling then runs the missed ticks in quick succession.
	 */
	class KillTask extends TimerTask{
		private int time = 0;
		@Override
		public void run(){
			int timeleft = totaltime-time;
			int min = timeleft/60;
			int sec = timeleft%60;
			tf.setText("<html><b>Time left</b><br><font color=red>"+min+" min "+sec+" sec</font></html>");
			time++;
			if(time > totaltime){
				JOptionPane.showMessageDialog(new JFrame(), "Gate will now shut down.", "Program shutting down", JOptionPane.PLAIN_MESSAGE);
				System.exit(1);
			}else if(timeleft == 60){
				JOptionPane.showMessageDialog(new JFrame(), "Gate will automatically shut down in one minute.", 
						"Program shutting down", JOptionPane.PLAIN_MESSAGE);
			}
		}
	}
	
}
