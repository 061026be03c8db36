/*
 * Arranges genes on a grid so that genes with correlated value series sit next to each other,
 * using simulated annealing followed by a greedy pass. The constructor builds a gene-by-gene
 * Pearson correlation matrix and an identity placement, and run then swaps random pairs of
 * positions, scoring each layout by the mean correlation of every cell with its six wrapped
 * neighbors. A Timer task shares temperature, currFit and done with run; it cools the temperature
 * each tick and reports progress to CreateClu. When the temperature drops below zero, the greedy
 * phase runs and the final grid goes to clu.setClustering.
 */
package clustering;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**This class is used for the SimulatedAnnealing approach
 * 
 * It is used to determine the optimal clustering of a given data-set
 * 
 * */

public class Annealing extends Thread {

	/**
	 * Indexed by grid row and column, each cell holding a value series; expected to have the same
	 * row and column counts as geneID, since both sizes are used to index the same grid.
	 */
	private double[][][] data = null;
	/**
	 * Only its row and column counts are read; they fix the row-major flat index row * columns +
	 * column used throughout.
	 */
	private int[][] geneID = null;
	/**
	 * Maps each flat grid position to the gene now placed there; starts as the identity and
	 * changes only through swap and undoSwap.
	 */
	private int[] genePermute = null;
	/**
	 * Reusable buffer of six row and column pairs, overwritten by every getNeighbors call.
	 */
	private int[][] neighbors = null;
	private double[][] fitness = null;
	private long speed = 100;
	/**
	 * Given in minutes, then turned into seconds and finally into timer ticks.
	 */
	private int time = 600;
	private double maxTemperature = 0.0;
	private double temperature = 100;
	private double step = 0.0;
	/**
	 * Volatile because the timer thread sets it while run polls it on this thread.
	 */
	private volatile boolean done = false;
	private CreateClu clu = null;

	private Timer timer = null;
	private Random r = null;
	/**
	 * Positions touched by the last swap, kept so undoSwap can reverse it.
	 */
	private int oldID = 0;
	private int newID = 0;
	private double currFit = 0.0;

	public static void main(String[] _args) {
		new Annealing();
	}

	public Annealing() {
		data = new double[26][28][1];
		neighbors = new int[6][2];

		long time = System.currentTimeMillis();
		int[][] res = new int[6][2];
		for (int i = 0; i < 10000000; i++) {
			res = getNeighbors(0, 0, res);

		}
		System.out.println(System.currentTimeMillis() - time);

	}

	/**
	 * Runs on the timer thread every speed milliseconds and is the only code that lowers the
	 * temperature.
	 */
	class RemindTask extends TimerTask {
		public void run() {
			temperature -= step;
			clu.setFitness(currFit);
			clu.setTime(temperature / maxTemperature);

			if (temperature < 0) {
				timer.cancel();
				done = true;
			}

		}
	}

	public Annealing(double[][][] _data, int[][] _geneID, double _time,
			CreateClu _clu) {
		this.data = _data;
		this.geneID = _geneID;
		this.clu = _clu;
		this.time = (int) Math.round((_time * 60));

		this.r = new Random();

		// Identity placement: position k holds gene k.
		this.genePermute = new int[this.geneID.length * this.geneID[0].length];
		this.fitness = new double[this.genePermute.length][this.genePermute.length];

		for (int i = 0; i < this.geneID.length; i++) {
			for (int j = 0; j < this.geneID[0].length; j++) {
				this.genePermute[i * this.geneID[0].length + j] = (i
						* this.geneID[0].length + j);
			}
		}

		// Builds the full matrix, so each pair is computed twice; a 26 by 28 grid gives 728 genes
		// and 529,984 correlations.
		for (int i = 0; i < this.genePermute.length; i++) {
			for (int j = 0; j < this.genePermute.length; j++) {
				this.fitness[i][j] = getPearsonCorrelation(this.data[i
						/ this.geneID[0].length][i % this.geneID[0].length],
						this.data[j / this.geneID[0].length][j
								% this.geneID[0].length]);

			}
		}

		this.neighbors = new int[6][2];

		this.time *= 10;
		// For _time 1.5: 90 seconds, then 900 ticks, so step is 100 / 900, about 0.111, and
		// cooling takes about 90 seconds at 100 ms per tick.
		this.step = this.temperature / this.time;
		this.maxTemperature = this.temperature;

	}

	/** Runs the Simulated Annealing Method 
	 * 
	 * The algorithm improves the organization by constantly swapping 
	 * the genes and undoing unsuccessful swapping actions.
	 * After the regular simulated annealing stops, a greedy-optimization
	 * is active that increases the clustering result.
	 * 
	 *  
	 * @see RemindTask
	 * 
	 * */
	public void run() {
		this.timer = new Timer();
		this.timer.scheduleAtFixedRate(new RemindTask(), speed, speed);
		double rand = 0.0;
		double newFit = 0.0;

		// Score of the starting layout, so the first swap has something to compare against.
		this.currFit = getGlobalFitness();

		System.out.println("Glob Fit: " + currFit);

		while (!done) {
			// One of 100 values from 0.00 to 0.99 in steps of 0.01, so a probability of 1 always wins.
			rand = r.nextInt(100) * 1.0 / 100;
			swap();
			newFit = getGlobalFitness();
			// A swap is undone when rejected, so genePermute always matches currFit.
			if (rand < prob(newFit, currFit, this.temperature * 1.0
					/ this.maxTemperature)) {
				currFit = newFit;
			} else {
				undoSwap();
			}

		}
		// optimum
		for (int i = 0; i < 400000; i++) {

			// Greedy phase: keeps a swap only if it strictly improves the score and reports
			// fitness every 5000 swaps.
			swap();
			newFit = getGlobalFitness();
			if (newFit > currFit) {
				currFit = newFit;
			} else {
				undoSwap();
			}

			if (i % 5000 == 0) {
				clu.setFitness(currFit);
			}
		}

		// Unflattens the placement back into grid rows and columns.
		int[][] finalRes = new int[geneID.length][geneID[0].length];

		for (int i = 0; i < geneID.length; i++) {
			for (int j = 0; j < geneID[0].length; j++) {
				finalRes[i][j] = genePermute[i * geneID[0].length + j];
			}
		}

		clu.setClustering(finalRes);

	}

	private double prob(double _fitNew, double _fitOld, double _time) {
		if (_fitNew > _fitOld) {
			return 1.0;
		}

		if (_time == 0) {
			return 0.0;
		}

		// For an old fitness of 0.5, a new one of 0.499 and _time 0.5: exp(-1000 * 0.001 / 0.5) =
		// exp(-2), about 0.135. Equal fitness gives exp(0) = 1, so sideways moves are always
		// accepted.
		return Math.exp(-1000 * (_fitOld - _fitNew) / _time);
	}

	public double getGlobalFitness() {
		double sum = 0.0;

		for (int i = 0; i < this.geneID.length; i++) {
			for (int j = 0; j < this.geneID[0].length; j++) {
				sum += getFitness(i, j);
			}
		}

		// Each cell adds six correlations, so dividing by cells * 6 gives the mean neighbor
		// correlation.
		return sum / (data.length * data[0].length * 6.0);
	}

	private double getFitness(int _x, int _y) {
		this.neighbors = getNeighbors(_x, _y, neighbors);
		double sum = 0.0;

		sum += fitness[this.genePermute[_x * geneID[0].length + _y]][this.genePermute[neighbors[0][0]
				* geneID[0].length + neighbors[0][1]]];
		sum += fitness[this.genePermute[_x * geneID[0].length + _y]][this.genePermute[neighbors[1][0]
				* geneID[0].length + neighbors[1][1]]];
		sum += fitness[this.genePermute[_x * geneID[0].length + _y]][this.genePermute[neighbors[2][0]
				* geneID[0].length + neighbors[2][1]]];

		sum += fitness[this.genePermute[_x * geneID[0].length + _y]][this.genePermute[neighbors[3][0]
				* geneID[0].length + neighbors[3][1]]];
		sum += fitness[this.genePermute[_x * geneID[0].length + _y]][this.genePermute[neighbors[4][0]
				* geneID[0].length + neighbors[4][1]]];
		sum += fitness[this.genePermute[_x * geneID[0].length + _y]][this.genePermute[neighbors[5][0]
				* geneID[0].length + neighbors[5][1]]];
		return sum;
	}

	/**
	 * One-pass running update of the means and the squared and cross deviations, giving population
	 * statistics. Zero variance makes the result NaN, which is returned as 0.
	 */
	public static double getPearsonCorrelation(double[] scores1,
			double[] scores2) {
		double result = 0;
		double sum_sq_x = 0;
		double sum_sq_y = 0;
		double sum_coproduct = 0;
		double mean_x = scores1[0];
		double mean_y = scores2[0];
		for (int i = 2; i < scores1.length + 1; i += 1) {
			double sweep = Double.valueOf(i - 1) / i;
			double delta_x = scores1[i - 1] - mean_x;
			double delta_y = scores2[i - 1] - mean_y;
			sum_sq_x += delta_x * delta_x * sweep;
			sum_sq_y += delta_y * delta_y * sweep;
			sum_coproduct += delta_x * delta_y * sweep;
			mean_x += delta_x / i;
			mean_y += delta_y / i;
		}
		double pop_sd_x = Math.sqrt(sum_sq_x / scores1.length);
		double pop_sd_y = Math.sqrt(sum_sq_y / scores1.length);
		double cov_x_y = sum_coproduct / scores1.length;
		result = cov_x_y / (pop_sd_x * pop_sd_y);
		if (Double.isNaN(result)) {
			result = 0;
		}
		return result;
	}

	/**
	 * Method getNeighbors
	 * 
	 * It determines the neighborhood of each node and returns the according
	 * array
	 */
	private int[][] getNeighbors(int _x, int _y, int[][] res) {

		// Even rows use the diagonal neighbors in column y-1 and odd rows use those in column y+1.
		// Both axes wrap around, so (0,0) on a 26 by 28 grid gives (0,27), (1,27), (1,0), (0,1),
		// (25,0) and (25,27).
		if (_x % 2 == 0) {

			res[0][0] = _x;
			res[0][1] = _y - 1;

			if (res[0][1] < 0) {
				res[0][1] = data[0].length - 1;
			}

			res[1][0] = _x + 1;
			res[1][1] = _y - 1;

			if (res[1][0] > data.length - 1) {
				res[1][0] = 0;
			}

			if (res[1][1] < 0) {
				res[1][1] = data[0].length - 1;
			}

			res[2][0] = _x + 1;
			res[2][1] = _y;

			if (res[2][0] > data.length - 1) {
				res[2][0] = 0;
			}

			res[3][0] = _x;
			res[3][1] = _y + 1;

			if (res[3][1] > data[0].length - 1) {
				res[3][1] = 0;
			}

			res[4][0] = _x - 1;
			res[4][1] = _y;

			if (res[4][0] < 0) {
				res[4][0] = data.length - 1;
			}

			res[5][0] = _x - 1;
			res[5][1] = _y - 1;

			if (res[5][0] < 0) {
				res[5][0] = data.length - 1;
			}

			if (res[5][1] < 0) {
				res[5][1] = data[0].length - 1;
			}

		} else {
			res[0][0] = _x;
			res[0][1] = _y - 1;

			if (res[0][1] < 0) {
				res[0][1] = data[0].length - 1;
			}

			res[1][0] = _x + 1;
			res[1][1] = _y;

			if (res[1][0] > data.length - 1) {
				res[1][0] = 0;
			}

			res[2][0] = _x + 1;
			res[2][1] = _y + 1;

			if (res[2][0] > data.length - 1) {
				res[2][0] = 0;
			}

			if (res[2][1] > data[0].length - 1) {
				res[2][1] = 0;
			}

			res[3][0] = _x;
			res[3][1] = _y + 1;

			if (res[3][1] > data[0].length - 1) {
				res[3][1] = 0;
			}

			res[4][0] = _x - 1;
			res[4][1] = _y + 1;

			if (res[4][0] < 0) {
				res[4][0] = data.length - 1;
			}

			if (res[4][1] > data[0].length - 1) {
				res[4][1] = 0;
			}

			res[5][0] = _x - 1;
			res[5][1] = _y;

			if (res[5][0] < 0) {
				res[5][0] = data.length - 1;
			}
		}

		return res;
	}

	private void swap() {
		// Both positions may be equal, in which case nothing changes.
		oldID = r.nextInt(this.genePermute.length);
		newID = r.nextInt(this.genePermute.length);
		int temp = this.genePermute[oldID];
		this.genePermute[oldID] = this.genePermute[newID];
		this.genePermute[newID] = temp;
	}

	/**
	 * Only correct right after swap, before any other swap overwrites oldID and newID.
	 */
	private void undoSwap() {
		int temp = this.genePermute[newID];
		this.genePermute[newID] = this.genePermute[oldID];
		this.genePermute[oldID] = temp;
	}

	private void scrambleData() {
		for (int i = 0; i < 100000; i++) {
			swap();
		}
	}

}
