/*
 * Swing panel with one row per time point, each holding a label field and a slider from 0 to
 * 100000 that marks the point's position. The first and last sliders are disabled so the user
 * cannot move them from 0 and 100000, and every slider reports to stateChanged, which keeps the
 * positions non-decreasing from top to bottom. getSpacing and getLabels read the current slider
 * values and field texts.
 */
package clustering;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SelectSpacing extends JPanel implements ChangeListener{
	private static final long serialVersionUID = 7186551361370550110L;
	private PointEntry[] timePoints;
	private double maxValue = 100000;
	
	public SelectSpacing(int _num){
		GridLayout grid = new GridLayout(_num,1);
		this.removeAll();
		this.setLayout(grid);
		this.setMaximumSize(new Dimension(100,100));
		timePoints = new PointEntry[_num];
		for(int i=0;i<_num;i++){
			timePoints[i] = new PointEntry(i,_num);
			if(i==0 || i ==_num-1){
				timePoints[i].slide.setEnabled(false);
			}
			timePoints[i].slide.addChangeListener(this);
			this.add(timePoints[i]);
			
		}
	}
	
	/**
	 * Enables or disables the inner sliders; equidistant puts them back on the even spacing.
	 */
	public void setEquidistant(boolean _b){
		for(int i=0;i<timePoints.length;i++){
			if(i != 0 && i != timePoints.length-1){
				timePoints[i].slide.setEnabled(!_b);
				// setValue raises stateChanged for the moved slider, but evenly spaced values are
				// already ordered, so no neighbour is pushed.
				if(_b)
					timePoints[i].slide.setValue((int)Math.round(i*maxValue/(timePoints.length-1)));
			}
		}	
	}
	
	public void setLabel(boolean _b){
		for(int i=0;i<timePoints.length;i++){
			timePoints[i].tf.setEnabled(_b);
		}
	}
	
	public String[] getLabels(){
		String[] res = new String[timePoints.length];
		for(int i=0;i<timePoints.length;i++){
			res[i] = timePoints[i].tf.getText();
		}
		return res;
	}
	
	class PointEntry extends JPanel{
		JTextField tf = new JTextField();
		JSlider slide = new JSlider();
		public PointEntry(int _i, int _tot){
			
			tf.setText("t"+(_i+1));
			int minTick = (int)Math.round(maxValue)/10;
			int maxTick = (int)Math.round(maxValue)/40;
			slide.setMaximum((int)Math.round(maxValue));
			// Starting positions spread the points evenly: with five points they start at 0,
			// 25000, 50000, 75000 and 100000.
			int d = (int)Math.round((_i)*maxValue/(_tot-1));
			tf.setPreferredSize(new Dimension(100,24));
			slide.setPreferredSize(new Dimension(290,24));
			slide.setValue(d);
			// Minor ticks every 10000 give ten tick gaps across the 0..100000 range.
			slide.setMinorTickSpacing(minTick);
			slide.setPaintTicks(true);
			this.setPreferredSize(new Dimension(420,28));
			this.add(tf);
			this.add(slide);
			
		}
		
	}

	public int[] getSpacing(){
		int[] sp = new int[timePoints.length];
		for(int i=0;i<timePoints.length;i++){
			sp[i] = timePoints[i].slide.getValue();
		}
		return sp;
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		Object o = e.getSource();
		for(int i=0;i<timePoints.length;i++){
			// Sliders above the moved one are lowered to its value and sliders below are raised to
			// it; from 0, 25000, 50000, 75000, 100000, moving the second to 60000 lifts only the
			// third to 60000. Each such setValue fires this method again for that slider, which
			// repeats the same check.
			if(o.equals(timePoints[i].slide)){
				for(int j=0;j<timePoints.length;j++){
					if(j<i){
						// if larger, adjust value
						if(timePoints[j].slide.getValue() > timePoints[i].slide.getValue()){
							timePoints[j].slide.setValue( timePoints[i].slide.getValue());
						}
					}else if(j>i){
						// if value is smaller adjust
						if(timePoints[j].slide.getValue() < timePoints[i].slide.getValue()){
							timePoints[j].slide.setValue( timePoints[i].slide.getValue());
						}
					}else{
						// do nothing, it's the same slider
					}
				}
			}
		}
		
	}
	
	

}
