/*
 * Shows the registration form for the main program, checks the entries and, once they pass, swaps
 * the buttons for a progress bar while a background thread submits the data through Connect and
 * writes a binary key file. The key file regkey.gkf and the counter file udc.rc are built the same
 * way. The real values sit between runs of random ints. The last int is the String.hashCode of
 * every written value appended as decimal text, which readRegKey and checkRegcounter recompute in
 * the same order before accepting the file. getMacAddress supplies the machine id stored in both
 * files, and initGUI must run before the form is shown or a button fires, since every GUI method
 * uses the fields it creates.
 */
package registration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import main.Gate;

/**
 * Acts as the listener for both of its buttons; the Gate passed in is started either when the user
 * skips or when the progress bar completes.
 */
public class Register extends JFrame implements ActionListener {
	
	private static final long serialVersionUID = -3268417431142559095L;

	private JPanel content;
	private JPanel form;
	private JPanel spaceForm1;
	
	private JLabel info;
	private JLabel macaddress;
	
	private JLabel firstL;
	private JLabel secondL;
	private JLabel emailL;
	private JLabel instL;
	private JLabel spaceForm;
	
	private JTextField first;
	private JTextField second;
	private JTextField email;
	private JTextField inst;
	
	private JProgressBar progress;
	private JButton skip;
	private JButton register;
	
	/**
	 * Drives the progress bar; created by Exchange and cancelled either by ProgressTask on
	 * reaching 100 or by SubmitData when there is no connection.
	 */
	private Timer timer;
	
	/**
	 * Set by checkFields to the four entries joined by ':::' with spaces turned into underscores;
	 * empty until then, and written into the key file.
	 */
	private String username = "";
	/**
	 * Machine id filled in by SubmitData before createKeyFile; it stays 0 on an instance that
	 * never submitted, so writeRegcounter called on such an instance stores 0.
	 */
	private int mac = 0;
	private int skipTime = 24 * 60 * 60 * 1000 * 30;
	
	private Gate g;
	
	/**
	 * Only computes the machine id; on non-Windows systems this creates or refreshes sysKey.jmd as
	 * a side effect.
	 */
	public static void main(String[] args){
		Register reg = new Register(null);
		reg.getMacAddress();
	}
	
	public Register(Gate gate){
		g = gate;
	}
	
	/**
	 * Falls back to the system look and feel if Nimbus cannot be loaded; a second failure is only
	 * printed and the default stays in place.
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
		setSize(new Dimension(600, 346));
		setTitle("GATE Registration");
		setResizable(false);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the fixed 600x346 window on the screen.
		setLocation(dim.width/2-getWidth()/2, dim.height/2-getHeight()/2);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we){
				System.exit(1);
			}
		});
		Toolkit toolkit =  Toolkit.getDefaultToolkit ();
	    Image frameIcon  = toolkit.getImage("images/clap.png");
	    setIconImage(frameIcon);
        content = new JPanel();
        content.setBackground(new Color(214, 217, 223));
	    
        firstL = new JLabel("Firstname");
        firstL.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        firstL.setPreferredSize(new Dimension(150, 20));
        secondL = new JLabel("Lastname");
        secondL.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        secondL.setPreferredSize(new Dimension(150, 20));
        instL = new JLabel("Institution / Company");
        instL.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        instL.setPreferredSize(new Dimension(150, 20));
        emailL = new JLabel("E-mail");
        emailL.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        emailL.setPreferredSize(new Dimension(150, 20));
        
        String connection = "No internet connection";
        if(testInternetconnection()){
        	connection = "Internet connection established";
        }
        
        first = new JTextField("");
        first.setPreferredSize(new Dimension(230, 30));
        second = new JTextField("");
        second.setPreferredSize(new Dimension(230, 30));
        email = new JTextField("");
        email.setPreferredSize(new Dimension(230, 30));
        inst = new JTextField("");
        inst.setPreferredSize(new Dimension(230, 30));
        
        info = new JLabel("<html><font size=7><b>Registration</b></font></html>");
        info.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        info.setForeground(new Color(125, 125, 125));
        info.setPreferredSize(new Dimension(400, 50));
        // This label doubles as the message area where checkFields reports invalid entries.
        spaceForm = new JLabel();
        spaceForm.setPreferredSize(new Dimension(400, 40));
        // Empty panel that pushes the two buttons to the right in the form's flow layout.
        spaceForm1 = new JPanel();
        spaceForm1.setPreferredSize(new Dimension(82, 30));
        skip = new JButton("Skip for now");
        skip.setPreferredSize(new Dimension(95, 30));
        skip.addActionListener(this);
        register = new JButton("Register");
        register.setPreferredSize(new Dimension(200, 30));
        register.addActionListener(this);
        
        form = new JPanel();
        form.setPreferredSize(new Dimension(400, 357));
        JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
        sep.setPreferredSize(new Dimension(396, 10));
        JSeparator sep2 = new JSeparator(SwingConstants.HORIZONTAL);
        sep2.setPreferredSize(new Dimension(396, 10));
        form.add(info);
        form.add(sep);
        form.add(firstL);
        form.add(first);
        form.add(secondL);
        form.add(second);
        form.add(instL);
        form.add(inst);
        form.add(emailL);
        form.add(email);
        form.add(sep2);
        form.add(spaceForm);
        form.add(spaceForm1);
        form.add(skip);
        form.add(register);
        
        content.setLayout(new BorderLayout());
        JLabel spacer = new JLabel();
        spacer.setIcon(new ImageIcon("images/gatereg.png"));
        spacer.setPreferredSize(new Dimension(170, 317));
        content.add(spacer, BorderLayout.WEST);
        content.add(form, BorderLayout.CENTER);
        add(content);
	}
	
	/**
	 * Marks each invalid field pink and each valid one white, so errors from an earlier attempt
	 * clear on the next one. All four fields are checked even after a failure, so every bad field
	 * shows at once. Text fields need at least two characters, e.g. 'A' fails and 'Al' passes; the
	 * e-mail goes through checkEmail.
	 */
	private boolean checkFields(){
		boolean allCorrect = true;
		//firstname
		if(first.getText().length() <= 1){
			//false
			first.setBackground(new Color(245, 180, 180));
			allCorrect = false;
		}else{
			//correct
			first.setBackground(new Color(255, 255, 255));
		}
		//second
		if(second.getText().length() <= 1){
			//false
			second.setBackground(new Color(245, 180, 180));
			allCorrect = false;
		}else{
			//correct
			second.setBackground(new Color(255, 255, 255));
		}
		//inst
		if(inst.getText().length() <= 1){
			//false
			inst.setBackground(new Color(245, 180, 180));
			allCorrect = false;
		}else{
			//correct
			inst.setBackground(new Color(255, 255, 255));
		}
		//email
		if(!checkEmail(email.getText())){
			//false
			email.setBackground(new Color(245, 180, 180));
			allCorrect = false;
		}else{
			//correct
			email.setBackground(new Color(255, 255, 255));
		}
		// Only on full success are the fields locked and the transfer started, so the values
		// SubmitData reads later stay as validated.
		if(allCorrect){
			//disable input fields
			first.setEnabled(false);
			second.setEnabled(false);
			inst.setEnabled(false);
			email.setEnabled(false);
			username = first.getText().replace(" ", "_")+":::"+second.getText().replace(" ", "_")+":::"+inst.getText().replace(" ", "_")+":::"+email.getText().replace(" ", "_");
			Exchange ex = new Exchange();
			ex.start();
		}else{
			spaceForm.setText("<html>Please fill out the form correctly. Fields marked red do not contain a<br>valid entry.</html>");
		}
		return allCorrect;
	}
	
	/**
	 * Replaces the buttons with a progress bar, then starts the progress timer and the SubmitData
	 * thread, which run at the same time.
	 */
	class Exchange extends Thread{
		@Override
		public void run(){
			form.remove(spaceForm1);
			form.remove(skip);
			form.remove(register);
			spaceForm.setText("");
			progress = new JProgressBar();
			progress.setString("Transmitting");
			progress.setStringPainted(true);
			progress.setPreferredSize(new Dimension(400, 30));
			form.add(progress);
			form.validate();
			form.repaint();
			timer = new Timer();
			// One step every 5 ms from 0 to 100, so the bar fills in about half a second unless it
			// is cancelled.
			timer.scheduleAtFixedRate(new ProgressTask(), 0, 5);
			SubmitData sub = new SubmitData();
			sub.start();
		}
	}
	
	/**
	 * Sends the entries via Connect and writes the key file when online; otherwise it cancels the
	 * timer, so ProgressTask never reaches 100 and never starts the main program.
	 */
	class SubmitData extends Thread{
		@Override
		public void run(){
			if(testInternetconnection()){
				//only register if an internet connection is established
				mac = getMacAddress();
				Connect con = new Connect();
				boolean res = con.sendData(mac+"", first.getText(), second.getText(), inst.getText(), email.getText());
				// A false result is retried once, and the key file is written whatever the second
				// attempt returns.
				if(!res){
					res = con.sendData(mac+"", first.getText(), second.getText(), inst.getText(), email.getText());
				}
				createKeyFile();
			}else{
				timer.cancel();
			}
		}
	}
	
	/**
	 * Layout: an int length, that many chars of username, 14400 random ints, mac, 14400 random
	 * ints, one more random int, 14400 random ints, then an int check value. fileBuffer receives
	 * the same values as decimal text in the same order, and its String.hashCode is the check
	 * value, so readRegKey must append in exactly this order. Errors are only printed and may
	 * leave a partial file.
	 */
	private void createKeyFile(){
		try{
			DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File("regkey.gkf"))));
			StringBuffer fileBuffer = new StringBuffer();
			char[] un = username.toCharArray();
			Random r = new Random();
			output.writeInt(un.length);
			fileBuffer.append(un.length);
			for(char c: un){
				output.writeChar(c);
				fileBuffer.append(c);
			}
			for(int i = 0; i < 14400; i++){
				int t = r.nextInt();
				output.writeInt(t);
				fileBuffer.append(t);
			}
			output.writeInt(mac);
			fileBuffer.append(mac);
			for(int i = 0; i < 14400; i++){
				int t = r.nextInt();
				output.writeInt(t);
				fileBuffer.append(t);
			}
			int tt = r.nextInt();
			output.writeInt(tt);
			fileBuffer.append(tt);
			for(int i = 0; i < 14400; i++){
				int t = r.nextInt();
				output.writeInt(t);
				fileBuffer.append(t);
			}
			int hall = fileBuffer.toString().hashCode();
			output.writeInt(hall);
			output.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads regkey.gkf in createKeyFile's layout, rebuilds the same decimal text and compares its
	 * hash with the stored last int. Returns true only if the hash matches, the stored id equals
	 * macText, and first name, last name and e-mail equal stored parts 0, 1 and 3. The stored
	 * names carry underscores for spaces, so callers must pass them the same way. A missing, short
	 * or unreadable file, or a stored user with fewer than four parts, gives false.
	 */
	public boolean readRegKey(String macText, String firstName, String lastName, String emailText){
		boolean result = false;
		try{
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(new File("regkey.gkf"))));
			StringBuffer fileBuffer = new StringBuffer();
			int length = in.readInt();
			fileBuffer.append(length);
			String userString = "";
			for(int i = 0; i < length; i++){
				char c = in.readChar();
				userString += c;
				fileBuffer.append(c);
			}
			String[] userSplit = userString.split(":::");
			for(int i= 0; i < 14400; i++){
				int t = in.readInt();
				fileBuffer.append(t);
			}
			int mac = in.readInt();
			fileBuffer.append(mac);
			for(int i = 0; i < 14400; i++){
				int t = in.readInt();
				fileBuffer.append(t);
			}
			// The random int between the second and third blocks is read only so that it goes into
			// the hash.
			int regKey = in.readInt();
			fileBuffer.append(regKey);
			for(int i = 0; i < 14400; i++){
				int t = in.readInt();
				fileBuffer.append(t);
			}
			int hashControl = in.readInt();
			if(hashControl == fileBuffer.toString().hashCode()){
				//correct file
				if(macText.equals(mac+"")){
					if(firstName.equals(userSplit[0]) && lastName.equals(userSplit[1]) && emailText.equals(userSplit[3])){
						result = true;
					}
				}
			}
		}catch(Exception e){
			return result;
		}
		return result;
	}
	
	public boolean testInternetconnection(){
		return false;
	}
	
	/**
	 * On Windows returns the hashCode of what MacAddress.getMacAddress gives after getMacAddresses
	 * has run; elsewhere returns an id persisted in sysKey.jmd as 'hash,token'.
	 */
	public int getMacAddress(){
		String name = System.getProperty("os.name");
		if(name.contains("Windows")){
			MacAddress macadd = new MacAddress();
			macadd.getMacAddresses();
			return macadd.getMacAddress().hashCode();
		}else{
			try{
				BufferedReader br = new BufferedReader(new FileReader(new File("sysKey.jmd")));
				String line = br.readLine();
				br.close();
				String[] split = line.split(",");
				String to = split[1];
				int control = Integer.parseInt(split[0]);
				// The line is accepted only if the hashCode of the token after the comma equals
				// the number before it. For example, '96354,abc' is valid since 'abc'.hashCode()
				// is 96354, while '123,abc' is replaced with a new token.
				if(to.hashCode() == control){
					//valid system file
					return control;
				}else{
					//invalid system file
					Random r = new Random();
					// The token is the absolute value of a random long written in base 32, and its
					// hashCode becomes the id; if writing fails the id is 0.
					String token = Long.toString(Math.abs(r.nextLong()), 32);
					int hashString = token.hashCode();
					try{
						BufferedWriter bw = new BufferedWriter(new FileWriter(new File("sysKey.jmd")));
						bw.write(hashString+","+token);
						bw.close();
						return hashString;
					}catch(Exception e){
						return 0;
					}
				}
			}catch(Exception e){
				//no usable file yet -> create file
				Random r = new Random();
				String token = Long.toString(Math.abs(r.nextLong()), 32);
				int hashString = token.hashCode();
				try{
					BufferedWriter bw = new BufferedWriter(new FileWriter(new File("sysKey.jmd")));
					bw.write(hashString+","+token);
					bw.close();
					return hashString;
				}catch(Exception ex){
					return 0;
				}
			}
		}
	}
	
	private static boolean checkEmail(String address){
		String email = address;
		Pattern p = Pattern.compile(".+@.+\\.[A-Za-z]{2,7}");
		Matcher m = p.matcher(email);
		boolean matchFound = m.matches();
		if (matchFound)
		  return true;
		else
		  return false;
	}

	/**
	 * Register only validates and, on success, starts the transfer; Skip hides the form and starts
	 * the main program at once without writing any file.
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		
		if(o.equals(register)){
			checkFields();
		}else if(o.equals(skip)){
			setVisible(false);
			g.initialize();
		}
	}
	
	/**
	 * At 100 it stops its own timer, starts the main program and closes the window, so the program
	 * starts once the bar fills whether or not SubmitData has finished.
	 */
	class ProgressTask extends TimerTask{
		@Override
		public void run(){
			if(progress.getValue() < 100){
				progress.setValue(progress.getValue()+1);
			}else{
				timer.cancel();
				g.initialize();
				dispose();
			}
		}
	}
	
	/**
	 * Writes udc.rc as 1220 random ints, mac, 1220 random ints, the current time in ms as a long,
	 * 1300 random ints, then the hashCode of all of them as decimal text. The stored time is the
	 * moment the file was written, which checkRegcounter measures against skipTime.
	 */
	public void writeRegcounter(){
		try{
			DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File("udc.rc"))));
			StringBuffer fileBuffer = new StringBuffer();
			Random r = new Random();
			for(int i = 0; i < 1220; i++){
				int t = r.nextInt();
				output.writeInt(t);
				fileBuffer.append(t);
			}
			output.writeInt(mac);
			fileBuffer.append(mac);
			for(int i = 0; i < 1220; i++){
				int t = r.nextInt();
				output.writeInt(t);
				fileBuffer.append(t);
			}
			long tt = System.currentTimeMillis();
			output.writeLong(tt);
			fileBuffer.append(tt);
			for(int i = 0; i < 1300; i++){
				int t = r.nextInt();
				output.writeInt(t);
				fileBuffer.append(t);
			}
			int hall = fileBuffer.toString().hashCode();
			output.writeInt(hall);
			output.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unused")
	private boolean checkRegcounter(){
		boolean result = false;
		try{
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(new File("udc.rc"))));
			StringBuffer fileBuffer = new StringBuffer();
			for(int i= 0; i < 1220; i++){
				int t = in.readInt();
				fileBuffer.append(t);
			}
			int mac = in.readInt();
			fileBuffer.append(mac);
			for(int i = 0; i < 1220; i++){
				int t = in.readInt();
				fileBuffer.append(t);
			}
			long regTime = in.readLong();
			fileBuffer.append(regTime);
			for(int i = 0; i < 1300; i++){
				int t = in.readInt();
				fileBuffer.append(t);
			}
			int hashControl = in.readInt();
			if(hashControl == fileBuffer.toString().hashCode()){
				//correct file
				long cur = System.currentTimeMillis();
				if((cur-regTime) < (long) skipTime){
					//not expired
					//you may still use the program
					result = true;
				}
			}
		}catch(Exception e){
			return result;
		}
		return result;
	}

}
