package Statistics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FisherExactTest {

	@Test
	public void rightTailMatchesTableWorkedByHand() {
		// [[3, 1], [1, 3]]: P(a=3) = C(4,3)C(4,1)/C(8,4) = 16/70, P(a=4) = 1/70
		assertEquals(17.0 / 70, new FisherExact(8).getRightTailedP(3, 1, 1, 3), 1e-12);
		// a table at its lowest top-left cell has the whole distribution as right tail
		assertEquals(1.0, new FisherExact(8).getRightTailedP(0, 4, 4, 0), 1e-12);
	}
}
