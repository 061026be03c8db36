package main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Transformer
 *
 */
public class Norm {
	public Norm() {
	}
	public static void main(String[] args) {
		Norm n = new Norm();
		n.read();
	}
	private void read() {
		String filen="his_data_annealed.csv";
		// read expression data and write a normalized copy
		try {
			FileReader fr = new FileReader(
					new File("lists/" + filen));
			BufferedReader br = new BufferedReader(fr);
			String s = "";
			int counter = 1;
			s = br.readLine();
			String[] split = s.split(",");

			while ((s = br.readLine()) != null) {
				counter++;

			}
			br.close();
			fr = new FileReader(
					new File("lists/" + filen));
			br = new BufferedReader(fr);
			counter = 0;
			FileWriter fw=new FileWriter(new File(filen));
			BufferedWriter bw=new BufferedWriter(fw);
			while ((s = br.readLine()) != null) {
				// On every line, each field after the label must parse as a number.
				split = s.split(",");
				double[] values = new double[split.length - 1];
				for (int i = 0; i < split.length - 1; i++) {
					values[i] = Double.parseDouble(split[i + 1]);
				}
				bw.write(split[0]);
				for(double d:normalizeData(values)){
					bw.write(","+d);
				}
				bw.write("\n");
				counter++;
			}
			bw.close();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Normalizes the expression data to a range of -1 to 1. The initial value
	 * is set to 0.
	 * 
	 * @param _values
	 *            input expression data
	 * @return normalized expression data
	 */
	private double[] normalizeData(double[] _values) {
		// The input array is changed in place and must hold at least one value. If every value
		// equals the first, max stays Double.MIN_VALUE, which is positive, so each result is 0.
		double first = _values[0], max = Double.MIN_VALUE;
		// Get the difference from the initial value to all other values.
		for (int i = 0; i < _values.length; i++) {
			_values[i] -= first;
		}
		// Get maximum.
		for (int i = 0; i < _values.length; i++) {
			max = Math.max(max, Math.abs(_values[i]));
		}
		// Set initial value to 0.
		_values[0] = 0;
		// Normalize.
		for (int i = 0; i < _values.length; i++) {
			// Example: 2, 4, 1 becomes 0, 2, -1, the maximum is 2, and the result is 0, 1, -0.5.
			_values[i] = _values[i] / Math.abs(max);
		}
		return _values;
	}
}
