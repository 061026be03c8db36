/*
 * Swing panel that, on each paint, plots ten random points as a faint red polyline with solid red
 * markers and overlays a green curve sampled from a HermiteInterpolation built on those points.
 * interpolate separately resamples a data series through the same class to 227 values.
 */
package clustering;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.Random;

import javax.swing.JPanel;

public class Interpolation extends JPanel{
  
	private static final long serialVersionUID = -969628779725014109L;
	// spline or linear
	private boolean splineInt = true;
	/**
	 * Number of samples interpolate returns, taken over the data's index positions.
	 */
	private int places = 227;
	
	public void setType(String _type){
		if(_type.equals("spline")){
			
		}else{
			
		}
	}
	
	/**
	 * Uses the indices 0..n-1 as x positions, printing each pair, and returns row 1 of
	 * getEquidistantInterpolation(places), the sampled values; the row-0 positions are dropped.
	 */
	public double[] interpolate(double[] _data){
		double[] result = new double[places];
		double[] pos = new double[_data.length];
		double stepSize = places*1.0/(pos.length-1);
		for(int i=0;i<_data.length;i++){
			pos[i] = i;
			System.out.println(pos[i]+" - "+_data[i]);
		}
		
		HermiteInterpolation herm = new HermiteInterpolation(pos,_data);
		for(int i=0;i<places;i++){
			result[i] = herm.getIntValue(i);
		}
		return herm.getEquidistantInterpolation(places)[1];
	}
	
	@Override
	public void paint(Graphics _g){
		((Graphics2D)_g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
		Graphics2D g2d = (Graphics2D)_g;
		super.paint(g2d);
	
		int size = 10;
		double[] value = new double[size];
		double[] xValue = new double[size];
		
		// Leaves a 20-pixel margin on both sides and splits the rest into size-1 gaps; a
		// 380-pixel-wide panel gives (380-40)/9 = 40 pixels per point.
		double space = (this.getWidth()*1.0-20-20)/(value.length-1);
		double val = 20;
	
		for(int i=0;i<value.length;i++){
			Random r = new Random();
			// nextInt(140)-70 lies in -70..69, so each point sits within about 70 pixels of the
			// vertical middle, and every repaint draws a new set.
			value[i] = this.getHeight()/2+r.nextInt(140)-70;
			xValue[i] = val;
	    	// xValue keeps the fraction of space, so the spline meets the points drawn below.
	    	val += space;
		
			
		}
		// calc spline interpolation and plot it in another color
		int steps = 30;
		double[] valueInt = new double[(size-1)*steps];
		double[] xValueInt = new double[(size-1)*steps];
		double xDiff = space/steps;
		System.out.println("F: "+xDiff+" Step: "+steps+" space: "+space);
		HermiteInterpolation hermi = new HermiteInterpolation(xValue, value);
		for(int i=0;i<value.length-1;i++){
			for(int j=0;j<steps;j++){
				xValueInt[i*steps+j] = xValue[i]+j*xDiff;	
				valueInt[i*steps+j] = hermi.getIntValue(xValueInt[i*steps+j]);
			}
			
		}
		GeneralPath path = new GeneralPath();
    	path.moveTo(20,value[0]);
    	for(int i=0;i<value.length;i++){
    		path.lineTo(20+space*i, value[i]);
    	}
    	g2d.setColor(new Color(200,0,0,50));
		Stroke st = new BasicStroke(3f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_BEVEL);
		g2d.setStroke(st);
		g2d.draw(path);
    	// plot points
    	g2d.setColor(new Color(200,0,0));
    	for(int i=0;i<value.length;i++){
    		g2d.fillRect((int)Math.round(20+space*i)-3,(int)Math.round(value[i])-3,6,6);
    	}
    	// Row 0 of the result serves as x and row 1 as y; the path starts at valueInt[0], the
    	// curve's value at the first point's x, and continues from sample 1.
    	double[][] res = hermi.getEquidistantInterpolation(100);
    	path = new GeneralPath();
    	path.moveTo(20,valueInt[0]);
    	for(int i=1;i<res[0].length;i++){
    		path.lineTo(res[0][i], res[1][i]);
    	}
    	g2d.setColor(new Color(0,255,0,180));
		st = new BasicStroke(3f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_BEVEL);
		g2d.setStroke(st);
		g2d.draw(path);
	}
}
