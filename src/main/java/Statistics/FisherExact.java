package Statistics;

/**
 * Fisher's exact test on the 2x2 table [[a, b], [c, d]]. The log factorials up to the largest
 * table size are computed once, so one object can test many tables of that size or smaller.
 */
public class FisherExact {

	private double[] logFactorial = null;

	/**
	 * @param _maxSize largest sum a+b+c+d that will be tested
	 */
	public FisherExact(int _maxSize) {
		logFactorial = new double[_maxSize + 1];
		for (int i = 1; i <= _maxSize; i++) {
			logFactorial[i] = logFactorial[i - 1] + Math.log(i);
		}
	}

	/**
	 * Hypergeometric probability of one table with these margins.
	 */
	private double getP(int _a, int _b, int _c, int _d) {
		return Math.exp(logFactorial[_a + _b] + logFactorial[_c + _d] + logFactorial[_a + _c]
				+ logFactorial[_b + _d] - logFactorial[_a + _b + _c + _d] - logFactorial[_a]
				- logFactorial[_b] - logFactorial[_c] - logFactorial[_d]);
	}

	/**
	 * Sum of the probabilities of all tables with the same margins whose top-left cell is at
	 * least _a.
	 */
	public double getRightTailedP(int _a, int _b, int _c, int _d) {
		double p = 0;
		// Raising a by one keeps the margins when b and c drop by one and d rises by one.
		while (_b >= 0 && _c >= 0) {
			p += getP(_a, _b, _c, _d);
			_a++;
			_b--;
			_c--;
			_d++;
		}
		return Math.min(p, 1.0);
	}
}
