/*
 * Calls the clustering helpers directly, with inputs small enough to check by hand: prime factors,
 * the monotone interpolations in HermiteInterpolation, Curvy and Interpolation, Pearson
 * correlation in Annealing, and Curvy.benTrans. The benTrans test writes its input to a fixed file
 * in the working directory and deletes both files afterwards.
 */
package clustering;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * The public calls used as a library.
 */
public class LibraryTest {

	static final double[] X = { 0, 1, 2, 3 };
	/**
	 * Y falls, then stays flat, then falls again, so one series covers both kinds of segment.
	 */
	static final double[] Y = { 2, 0, 0, -1 };

	@Test
	public void primeFactors() {
		assertArrayEquals(new int[] { 2, 2, 3 }, new PrimeFactor().primefactors(12));
		assertArrayEquals(new int[] { 2, 5 }, new PrimeFactor().primefactors(10));
		assertArrayEquals(new int[] { 13 }, new PrimeFactor().primefactors(13));
	}

	@Test
	public void monotoneInterpolationStaysWithinEachSegment() {
		HermiteInterpolation h = new HermiteInterpolation(X.clone(), Y.clone());
		for (int i = 0; i < X.length; i++) {
			assertEquals(Y[i], h.getIntValue(X[i]), 0);
		}
		// a flat segment stays flat, and a falling one stays between its ends
		assertEquals(0, h.getIntValue(1.5), 0);
		assertEquals(0, new Curvy().monoCSpline(1.5, X.clone(), Y.clone()), 0);
		double v = new Curvy().monoCSpline(2.5, X.clone(), Y.clone());
		assertTrue(v > -1 && v < 0);
		double[] line = new Interpolation().interpolate(Y.clone());
		assertEquals(227, line.length);
		for (double d : line) {
			assertTrue(d >= -1 && d <= 2);
		}
	}

	@Test
	public void monotoneInterpolationOfLargeValuesAndBeyondTheLastPoint() {
		// rising data in the hundreds: the nearly flat middle segment must not overshoot its ends
		double[] x = { 0, 1, 2, 3 };
		double[] y = { 0, 100, 101, 201 };
		HermiteInterpolation h = new HermiteInterpolation(x.clone(), y.clone());
		for (double p = 1.05; p < 2; p += 0.05) {
			// Every sample strictly inside the middle segment must stay between 100 and 101.
			assertTrue(p + ": " + h.getIntValue(p), h.getIntValue(p) >= 100 && h.getIntValue(p) <= 101);
			double c = new Curvy().monoCSpline(p, x.clone(), y.clone());
			assertTrue(p + ": " + c, c >= 100 && c <= 101);
		}
		// Past the last point, the spline must hold the last value, 201.
		assertEquals(201, new Curvy().monoCSpline(3.5, x.clone(), y.clone()), 0);
	}

	@Test
	public void pearsonCorrelation() {
		// 2, 4, 7 is not quite linear, so only a correlation near 1 is expected.
		assertEquals(1, Annealing.getPearsonCorrelation(new double[] { 1, 2, 3 }, new double[] { 2, 4, 7 }), 0.05);
		assertEquals(-1, Annealing.getPearsonCorrelation(new double[] { 1, 2, 3 }, new double[] { 3, 2, 1 }), 1e-12);
		// A constant first series has no spread, and the expected result is 0.
		assertEquals(0, Annealing.getPearsonCorrelation(new double[] { 1, 1, 1 }, new double[] { 3, 2, 1 }), 0);
	}

	@Test
	public void benTransGroupsTargetsByKey() throws Exception {
		File in = new File("bentrans.txt");
		File out = new File("newbentran.txt");
		try {
			// The duplicate "K1 A" line must appear once, and the long target is left out of K2's
			// line.
			Files.write(in.toPath(), List.of("K1\tA", "K2\tC", "K1\tB", "K1\tA", "K2\tTARGETNAMEOFTWENTYCHARS"));
			new Curvy().benTrans();
			List<String> lines = Files.readAllLines(out.toPath());
			assertEquals(2, lines.size());
			assertTrue(lines.contains("K2\t\tC"));
			assertTrue(lines.contains("K1\t\tA\tB") || lines.contains("K1\t\tB\tA"));
		} finally {
			in.delete();
			out.delete();
		}
	}
}
