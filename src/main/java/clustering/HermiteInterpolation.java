package clustering;

/**
 * Monotone cubic Hermite interpolation over fixed nodes. The node arrays are stored without
 * copying, and the slopes are computed once in the constructor.
 */
public class HermiteInterpolation {

	private double[] mk = null;
	private double[] deltaK = null;
	private double[] alphaK = null;
	private double[] betaK = null;
	private double[] xValue = null;
	private double[] yValue = null;

	public HermiteInterpolation(double[] _xValue, double[] _yValue) {
		this.xValue = _xValue;
		this.yValue = _yValue;

		initInterpolation(_xValue, _yValue);
	}

	/** 
	 * This method creates an array with a constant length of a variable set of data points
	 *   
	 * @param _returnLength the needed length of the emerging array.
	 * @return the array including x and y value
	 */
	public double[][] getEquidistantInterpolation(int _returnLength) {
		// If the requested length does not exceed the node count, the node arrays themselves are
		// returned. Otherwise the step is span / _returnLength, so the last sample falls one step
		// short of the last x: 20..779 with 600 samples ends at 777.735.
		double[][] result = new double[2][_returnLength];

		if (_returnLength <= this.xValue.length) {
			result[0] = this.xValue;
			result[1] = this.yValue;
			return result;
		}

		double steps = _returnLength;
		double diff = this.xValue[this.xValue.length - 1] - this.xValue[0];
		double size = diff / steps;

		System.out.println("Comp: " + size);

		double xpos = this.xValue[0];

		for (int i = 0; i < _returnLength; i++) {
			result[0][i] = xpos;
			result[1][i] = getIntValue(xpos);

			xpos = xpos + size;
		}

		return result;
	}

	/**
	 * Same slope rules as Curvy.monoCSpline. Needs at least two points with strictly increasing x.
	 */
	private void initInterpolation(double[] _xValue, double[] _yValue) {
		this.mk = new double[_yValue.length];
		this.mk[0] = (_yValue[1] - _yValue[0]) / (_xValue[1] - _xValue[0]);
		this.mk[this.mk.length - 1] = (_yValue[this.mk.length - 1] - _yValue[this.mk.length - 2])
				/ (_xValue[this.mk.length - 1] - _xValue[this.mk.length - 2]);

		for (int i = 1; i < _yValue.length - 1; i++) {
			this.mk[i] = (_yValue[i] - _yValue[i - 1])
					/ (2 * (_xValue[i] - _xValue[i - 1]))
					+ (_yValue[i + 1] - _yValue[i])
					/ (2 * (_xValue[i + 1] - _xValue[i]));
		}

		this.deltaK = new double[_yValue.length];

		double maxRange = 0.0;

		for (int i = 0; i < _yValue.length - 1; i++) {
			deltaK[i] = (_yValue[i + 1] - _yValue[i])
					/ (_xValue[i + 1] - _xValue[i]);

			if (deltaK[i] == 0) {
				this.mk[i + 1] = 0;
				this.mk[i] = 0;
			}

			maxRange = Math.max(_yValue[i], maxRange);
		}

		maxRange = Math.max(_yValue[_yValue.length - 1], maxRange);

		this.alphaK = new double[_yValue.length];
		this.betaK = new double[_yValue.length];

		// calculate the correct slopes the the interpolation nodes,
		// monotonic requirements must be met

		for (int i = 0; i < _yValue.length - 1; i++) {
			if (this.deltaK[i] != 0) {
				alphaK[i] = (this.mk[i] / deltaK[i]);
				betaK[i] = this.mk[i + 1] / deltaK[i];

				// Tangents are scaled back so that alpha squared plus beta squared is at most 9,
				// which keeps the segment monotone (Fritsch and Carlson).
				if (Math.pow(alphaK[i], 2) + Math.pow(betaK[i], 2) > 9) {
					double tk = 3 / (Math.sqrt(Math.pow(alphaK[i], 2)
							+ Math.pow(betaK[i], 2)));

					this.mk[i] = tk * alphaK[i] * deltaK[i];
					this.mk[i + 1] = tk * betaK[i] * deltaK[i];
				}

			}
		}
	}

	/**
	 * Method getIntValue does insert missing control points to the graph using
	 * a cubic monotone hermite interpolation. Based on the grade the
	 * interpolation additionally correct the slope to prohibit local maxima or
	 * minima in the graph that can occur using conventional hermite
	 * interpolation
	 * 
	 * @param _point
	 *            The location where you want to determine your graph
	 * 
	 * @return the value that has to be inserted into the graph to get a
	 *         "smooth" appearing graph.
	 */
	public double getIntValue(double _point) {
		// Points beyond the last x return the last y unchanged.
		if (_point <= this.xValue[this.xValue.length - 1]) {

			// calculate the points that come in by
			// approximating/interpolating
			// between the nodes

			double h = 0;
			double t = 0;
			int xLower = 0;
			int xUpper = Integer.MAX_VALUE;
			int exact = -1;

			for (int i = 0; i < this.yValue.length; i++) {
				if (this.xValue[i] < _point && i > xLower) {
					xLower = i;
				}

				if (this.xValue[i] > _point && i < xUpper) {
					xUpper = i;
				}

				if (this.xValue[i] == _point) {
					exact = i;
				}
			}

			// Blends the two node values and their tangents; tangents are scaled by the interval
			// width h.
			if (exact == -1 && xLower != Integer.MAX_VALUE) {
				h = this.xValue[xUpper] - this.xValue[xLower];
				t = (_point - this.xValue[xLower]) / h;

				return (this.yValue[xLower] * h00(t) + this.mk[xLower] * h
						* h10(t) + this.yValue[xUpper] * h01(t) + this.mk[xUpper]
						* h * h11(t));
			} else {
				return this.yValue[exact];
			}

			// interpolate the points by the given coordinates using the cubic
			// hermite polynomials and insert missing points into the graph

		}

		return this.yValue[this.yValue.length - 1];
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
}
