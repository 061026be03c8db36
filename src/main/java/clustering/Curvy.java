package clustering;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

import javax.swing.JPanel;

/**
 * This class contains an implementation of a piecewise cubic hermite
 * interpolation (PCHIP) and paints an interpolated graph using the class
 * HermiteInterpolation
 *
 */
public class Curvy extends JPanel {

    private static final long serialVersionUID = 8318832164152045959L;
    private GeneralPath path = null;

    public Curvy() {
        setBackground(new Color(220, 220, 220));

    }

    // groups the targets of bentrans.txt by their key and writes them to newbentran.txt
    public void benTrans() {
        // Each line is split on tabs: the first field is the key and the second is a target. Empty
        // targets and targets of 20 or more characters are skipped, and the set drops duplicates.
        // A line without a tab throws on split[1]; the catch then ends the method before
        // newbentran.txt is written.
        HashMap<String, HashSet<String>> map = new HashMap<String, HashSet<String>>();
        try {
            FileReader fr = new FileReader(new File("bentrans.txt"));
            BufferedReader br = new BufferedReader(fr);
            String s = "";
            while ((s = br.readLine()) != null) {
                String[] split = s.split("\t");
                if (map.containsKey(split[0]) && split[1].length() < 20 && !split[1].equals("")) {
                    map.get(split[0]).add(split[1]);
                } else if (split[1].length() < 20 && !split[1].equals("")) {
                    HashSet<String> t = new HashSet<String>();
                    t.add(split[1]);
                    map.put(split[0], t);
                }
            }

            br.close();

            FileWriter fw = new FileWriter(new File("newbentran.txt"));
            BufferedWriter bw = new BufferedWriter(fw);

            for (String key : map.keySet()) {
                // Each target is preceded by a tab, so the key and the first target are separated
                // by two tabs. Key order follows the HashMap and is not defined.
                bw.write(key + "\t");

                for (String target : map.get(key)) {
                    bw.write("\t" + target);

                }

                bw.write("\n");
            }

            bw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Method monoCSpline does insert missing control points to the graph using a cubic monotone
     * hermite interpolation. Based on the grade the interpolation additionally correct the slope to
     * prohibit local maxima or minima in the graph that can occur using conventional hermite
     * interpolation
     * 
     * @param _point
     *            The location where you want to determine your graph
     * @param _xValue
     *            The array of x-values that describe the missing control points
     * @param _yValue
     *            The array of y-values that describe the missing control points
     * @return the value that has to be inserted into the graph to get a "smooth" appearing graph.
     */
    public double monoCSpline(double _point, double[] _xValue, double[] _yValue) {
        // Needs at least two points, with x strictly increasing. Equal neighbouring x values
        // divide by zero.
        double[] mk = new double[_yValue.length];
        // End tangents are one-sided secants. Interior tangents average the two adjacent secants:
        // y = 0, 2, 6 at x = 0, 1, 2 gives mk[1] = 2/2 + 4/2 = 3.
        mk[0] = (_yValue[1] - _yValue[0]) / (_xValue[1] - _xValue[0]);
        mk[mk.length - 1] = (_yValue[mk.length - 1] - _yValue[mk.length - 2]) / (_xValue[mk.length - 1] - _xValue[mk.length - 2]);

        for (int i = 1; i < _yValue.length - 1; i++) {
            mk[i] = (_yValue[i] - _yValue[i - 1]) / (2 * (_xValue[i] - _xValue[i - 1])) + (_yValue[i + 1] - _yValue[i]) / (2 * (_xValue[i + 1] - _xValue[i]));
        }

        double[] deltaK = new double[_yValue.length];

        double maxRange = 0.0;

        for (int i = 0; i < _yValue.length - 1; i++) {
            deltaK[i] = (_yValue[i + 1] - _yValue[i]) / (_xValue[i + 1] - _xValue[i]);

            // A flat segment forces both of its end tangents to zero, so the curve stays flat
            // across it.
            if (deltaK[i] == 0) {
                mk[i + 1] = 0;
                mk[i] = 0;
            }

            maxRange = Math.max(_yValue[i], maxRange);
        }

        maxRange = Math.max(_yValue[_yValue.length - 1], maxRange);

        double[] alphaK = new double[_yValue.length];
        double[] betaK = new double[_yValue.length];

        // calculate the correct slopes the the interpolation nodes,
        // monotonic requirements must be met

        for (int i = 0; i < _yValue.length - 1; i++) {
            if (deltaK[i] != 0) {
                alphaK[i] = (mk[i] / deltaK[i]);
                betaK[i] = mk[i + 1] / deltaK[i];

                // Rescales this segment's tangents by tk so that alpha squared plus beta squared
                // equals 9, which keeps the segment monotone (Fritsch and Carlson).
                if (Math.pow(alphaK[i], 2) + Math.pow(betaK[i], 2) > 9) {
                    double tk = 3 / (Math.sqrt(Math.pow(alphaK[i], 2) + Math.pow(betaK[i], 2)));

                    mk[i] = tk * alphaK[i] * deltaK[i];
                    mk[i + 1] = tk * betaK[i] * deltaK[i];
                }

            }
        }

        // calculate the points that come in by approximating/interpolating
        // between the nodes

        double h = 0;
        double t = 0;
        int xLower = 0;
        int xUpper = Integer.MAX_VALUE;
        int exact = -1;

        for (int i = 0; i < _yValue.length; i++) {
            if (_xValue[i] < _point && i > xLower) {
                xLower = i;
            }

            if (_xValue[i] > _point && i < xUpper) {
                xUpper = i;
            }

            if (_xValue[i] == _point) {
                exact = i;
            }
        }

        if (exact == -1 && xUpper != Integer.MAX_VALUE) {
            h = _xValue[xUpper] - _xValue[xLower];
            t = (_point - _xValue[xLower]) / h;

            // Cubic Hermite blend of the two node values and their tangents. Tangents are scaled
            // by the interval width h because t is normalised to [0, 1].
            return (_yValue[xLower] * h00(t) + mk[xLower] * h * h10(t) + _yValue[xUpper] * h01(t) + mk[xUpper] * h * h11(t));
        } else if (exact == -1) {
            // Points beyond the last x return the last y, as in HermiteInterpolation.
            return _yValue[_yValue.length - 1];
        } else {
            return _yValue[exact];
        }

        // interpolate the points by the given coordinates using the cubic
        // hermite polynomials and insert missing points into the graph

    }

    /** 
     * Get the first basis of the hermite function 
     */
    public double h00(double _t) {
        return (1 + 2 * _t) * Math.pow(1 - _t, 2);

    }

    /** 
     * Get the second basis of the hermite function 
     */
    public double h10(double _t) {
        return _t * Math.pow(1 - _t, 2);

    }

    /** 
     * Get the third basis of the hermite function
     */
    public double h01(double _t) {
        return (3 - 2 * _t) * Math.pow(_t, 2);

    }

    /** 
     * Get the fourth basis of the hermite function 
     */
    public double h11(double _t) {
        return (_t - 1) * Math.pow(_t, 2);

    }

    /**
     * Draws fresh random data on every repaint. Nodes get y in 100..299 and lie across the width
     * minus a 20 px margin on each side.
     */
    public void paint(Graphics _g) {
        ((Graphics2D) _g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Graphics2D g2d = (Graphics2D) _g;

        super.paint(g2d);

        g2d.setColor(new Color(247, 247, 243));
        // Light band from y 90 to 310, framed by the two rectangles below.
        g2d.fillRect(0, 90, getWidth(), 220);

        Stroke st = new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
        g2d.setStroke(st);
        g2d.setColor(new Color(255, 255, 255));
        g2d.drawRect(-5, 100, getWidth() + 8, 200);

        st = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
        g2d.setStroke(st);
        g2d.setColor(new Color(60, 60, 60));
        g2d.drawRect(-5, 90, getWidth() + 8, 220);

        // data
        int size = 4;
        double[] value = new double[size];
        double[] xValue = new double[size];

        double space = (getWidth() * 1.0 - 40) / (value.length - 1);

        int val = 20;

        for (int i = 0; i < value.length; i++) {

            Random r = new Random();
            value[i] = 100 + r.nextInt(200);
            xValue[i] = val;
            // val is an int, so the compound assignment truncates. With width 800 and space
            // 253.33, xValue is 20, 273, 526, 779, while the markers are drawn at 20 + space * i.
            val += space;
        }

        // interpolation
        int steps = 30;

        // steps samples per segment, (4 - 1) * 30 = 90 in total. The last node itself is not
        // sampled.
        double[] valueInt = new double[(size - 1) * steps];
        double[] xValueInt = new double[(size - 1) * steps];

        double xDiff = space / steps;

        System.out.println("F: " + xDiff + " Step: " + steps + " space: " + space);

        HermiteInterpolation hermi = new HermiteInterpolation(xValue, value);

        for (int i = 0; i < value.length - 1; i++) {
            for (int j = 0; j < steps; j++) {
                xValueInt[i * steps + j] = xValue[i] + j * xDiff;
                valueInt[i * steps + j] = hermi.getIntValue(xValueInt[i * steps + j]);
            }
        }

        // paint first lines
        path = new GeneralPath();
        path.moveTo(20, value[0]);

        for (int i = 0; i < value.length; i++) {
            path.lineTo(20 + space * i, value[i]);
        }

        g2d.setColor(new Color(200, 0, 0, 50));
        st = new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
        g2d.setStroke(st);
        g2d.draw(path);

        g2d.setColor(new Color(200, 0, 0));

        for (int i = 0; i < value.length; i++) {
            // 6 x 6 marker centred on each node.
            g2d.fillRect(((int) Math.round(20 + space * i) - 3), ((int) Math.round(value[i]) - 3), 6, 6);
        }

        // paint interpolation
        double[][] res = hermi.getEquidistantInterpolation(600);

        // The path starts at the first node and continues through the equidistant samples from
        // index 1.
        path = new GeneralPath();
        path.moveTo(20, valueInt[0]);

        for (int i = 1; i < valueInt.length; i++) {
        }

        for (int i = 1; i < res[0].length; i++) {
            path.lineTo(res[0][i], res[1][i]);
        }

        g2d.setColor(new Color(0, 255, 0, 180));
        st = new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
        g2d.setStroke(st);
        g2d.draw(path);

        g2d.setColor(new Color(0, 200, 0));

        for (int i = 0; i < valueInt.length; i++) {
        }
    }

}
