/*
 * One row of a list of time courses, showing a name label, a small line plot and a correlation
 * value. setTime loads the curve and name, and correlate compares another series with the plotted
 * curve using Pearson correlation. setCorrelation then shows the rank and the value with two
 * decimals. paint draws a two-tone line along the bottom edge as a row separator.
 */
package DrawSelection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimeLine extends JPanel{

	private DrawPane plot;
	private String name="";
	private JLabel nameLabel;
	private JLabel correlationLabel;
	/**
	 * Holds the last value passed to setCorrelation; the default of 1.0 is returned until then.
	 */
	private double correlation=1.0;
	
	public TimeLine(){
		setBackground(new Color(214,217,223));
		this.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		plot=new DrawPane();
		plot.setIconView();
		plot.setPreferredSize(new Dimension(240,75));
		nameLabel=new JLabel("<html><br><b>"+name+"</b><br></html>");
		nameLabel.setPreferredSize(new Dimension(110,70));
		nameLabel.setOpaque(true);
		nameLabel.setBackground(new Color(214,217,223));
		this.setPreferredSize(new Dimension(470,90));
		this.add(nameLabel);
		this.add(plot);
		correlationLabel=new JLabel("<html> <font size=8></font></html>");
		correlationLabel.setBorder(BorderFactory.createEmptyBorder(0,20,0,0));
		correlationLabel.setForeground(new Color(120,120,120));
		correlationLabel.setBackground(new Color(214,217,223));
		correlationLabel.setOpaque(true);
		correlationLabel.setPreferredSize(new Dimension(100,80));
		this.add(correlationLabel);
	}
	public void setTime(ArrayList<Integer> _xv, ArrayList<Integer> _yv, String _name){
		plot.setLine(_xv, _yv);
		name=_name;
		nameLabel.setText("<html><br><b>"+name+"</b><br></html>");
		
	}
	public String getNameId(){
		return name;
	}
	public void paint(Graphics _g){
		Graphics2D g2d = (Graphics2D)_g;
		
		// The separator lines are drawn after super.paint so that the child components do not
		// cover them.
		super.paint(g2d);
		g2d.setColor(new Color(150,150,158));
		g2d.drawLine(0, this.getHeight()-2, this.getWidth(), this.getHeight()-2);
		g2d.setColor(new Color(180,180,186));
		g2d.drawLine(0, this.getHeight()-1, this.getWidth(), this.getHeight()-1);
		
		
	}
	public double correlate(ArrayList<Double> _line){
		
		return getPearsonCorrelation(_line, plot.getTime());
	}
	public ArrayList<Double> getTime(){
		
		return plot.getTime();
	}
	public void setCorrelation(double _d, int _rank){
		correlation=_d;
		NumberFormat formatter = new DecimalFormat("#0.00");     
		// The name label switches from name only to rank plus name once a correlation is set.
		nameLabel.setText("<html>"+_rank+".<br><b>"+name+"</b><br><br></html>");
		correlationLabel.setText("<html><br><font size=8>"+formatter.format(_d)+"</font></html>");
	}
	public double getCorrelation(){
		return correlation;
	}
	public void smooth(){
		plot.smoothOut();
	}
	/**
	 * This is a single-pass update that keeps a running mean and sums of squared deviations,
	 * starting from the first elements as means. The loop covers the shorter list's length. The
	 * shared divisor cancels in the final ratio, so the result is the sum of co-products over the
	 * root of the two squared-deviation sums. For example, [1,2,3] against [2,4,6] gives sums of
	 * 2, 8 and 4, and 4/sqrt(16) = 1. An empty list fails at get(0).
	 */
	private static double getPearsonCorrelation(ArrayList<Double> scores1, ArrayList<Double> scores2){
	    double result = 0;
	    double sum_sq_x = 0;
	    double sum_sq_y = 0;
	    double sum_coproduct = 0;
	    double mean_x = scores1.get(0), mean_y = scores2.get(0);
	    for(int i=2;i<Math.min(scores1.size()+1, scores2.size()+1);i++){
	        double sweep =Double.valueOf(i-1)/i;
	        double delta_x = scores1.get(i-1)-mean_x;
	        double delta_y = scores2.get(i-1)-mean_y;
	        sum_sq_x += delta_x * delta_x * sweep;
	        sum_sq_y += delta_y * delta_y * sweep;
	        sum_coproduct += delta_x * delta_y * sweep;
	        mean_x += delta_x / i;
	        mean_y += delta_y / i;
	    }
	    double pop_sd_x = Math.sqrt(sum_sq_x/Math.min(scores1.size()+1, scores2.size()+1));
	    double pop_sd_y = Math.sqrt(sum_sq_y/Math.min(scores1.size()+1, scores2.size()+1));
	    double cov_x_y = sum_coproduct / Math.min(scores1.size()+1, scores2.size()+1);
	    result = cov_x_y / (pop_sd_x*pop_sd_y);
	    // A constant series has zero deviation, which makes 0/0; this is reported as 0
	    // correlation.
	    if(Double.isNaN(result))result=0.0;
	    return result;
	}
}
