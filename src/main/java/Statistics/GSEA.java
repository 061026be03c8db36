package Statistics;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashSet;

public class GSEA {

	/**
	 * Scale in decimal digits for every floored division in this class; the results are
	 * approximate beyond this.
	 */
	private static int precision=20;
	
	public static void main(String[] args) {
		long time=System.currentTimeMillis();
		GSEA g=new GSEA();
		int m=8;
		int l=4;
		int rc=12;
		
		System.out.println(rc);
		BigDecimal under=new BigDecimal(g.startComputing(m, l, rc));
 	
		System.out.println("Time: "+(System.currentTimeMillis()-time));
		time=System.currentTimeMillis();
		BigDecimal total=g.recursiveBin(new BigDecimal(m+""), new BigDecimal(l+""));
 	
		double d =1.0-under.divide(total, precision, BigDecimal.ROUND_FLOOR).doubleValue();
		
		System.out.println("Fin: "+d);
		System.out.println("Time: "+(System.currentTimeMillis()-time));
	}
	
	
	/**
	 * Returns 1 minus the ratio of the count from startComputing to C(m, l), so the ratio is
	 * floored before subtracting.
	 */
	public double computeGSEA(int m , int l, int rc){
		BigDecimal under=new BigDecimal(startComputing(m, l, rc));
 	
		BigDecimal total=recursiveBin(new BigDecimal(m+""), new BigDecimal(l+""));
 	
		return  1.0-under.divide(total, precision, BigDecimal.ROUND_FLOOR).doubleValue();
	}
	
	/**
	 * 
	 * @param _category HashSet containing genes of Category to be analysed 
	 * @param _genes sorted array of all genes present in analysis
	 * @return maximum running sum
	 */
	public int runningSum(HashSet<String> _category, String[] _genes){
		// A hit adds genes.length minus the category size and a miss subtracts the category size,
		// so a walk over every gene ends at zero. Example: 10 genes and 2 in the category give +8
		// per hit and -2 per miss, and 2*8 - 8*2 = 0.
		int maxrs=0, sum=0;
		// Works on a copy so the caller's set is left unchanged; duplicate category entries
		// collapse to one.
		HashSet<String> cc=new HashSet<String>();
		cc.addAll(_category);
		int csize=cc.size();
		
		//go through all genes
		for(int i=0;i<_genes.length;i++){
			//if gene is present
			if(cc.contains(_genes[i].toUpperCase())){		
				//increase sum based on size of gene set
				sum+=_genes.length-csize;
				
				//remove gene from search set
				cc.remove(_genes[i].toUpperCase());
			}else{
				//decrease sum otherwise
				sum-=csize;
			}
			//update maximum running sum
			maxrs=Math.max(maxrs, Math.abs(sum));
		}
		return maxrs;
	}
	
		
	
	/**
	 * rc must not be zero, or the arrays get a negative size. A negative rc counts the same as its
	 * absolute value.
	 */
	private BigInteger startComputing(int _m, int _l, int _rc){
		int l=_l, m=_m, rc=Math.abs(_rc);
		BigInteger[] first = new BigInteger[rc*2-1];
		BigInteger[] second = new BigInteger[rc*2-1];
		boolean newPoint=true;
		long length = rc*2-1;
		for(int i =0;i<first.length;i++)
			first[i]=BigInteger.ZERO;
		for(int i =0;i<second.length;i++)
			second[i]=BigInteger.ZERO;
		// The walk starts with a single count at the middle cell, index rc-1.
		first[rc-1]=BigInteger.ONE;
		
		//the two arrays take turns as source and target of each step
		for(int i=0;i<m;i++){
			if(newPoint){
				for(int j=0;j<rc*2-1;j++){
					if(j-m+l>=0&&j+l<length)
						second[j]=first[j-m+l].add(first[j+l]);
					else if(j+l<length)
						second[j]=first[j+l];
					else if(j-m+l>=0)
						second[j]=first[j-m+l];
					else
						second[j]=BigInteger.ZERO;
				}
			}else{			
				for(int j=0;j<rc*2-1;j++){
					if(j-m+l>=0&&j+l<length)
						first[j]=second[j-m+l].add(second[j+l]);
					else if(j+l<length)
						first[j]=second[j+l];
					else if(j-m+l>=0)
						first[j]=second[j-m+l];
					else
						first[j]=BigInteger.ZERO;
				}
			}
			newPoint=!newPoint;
			
		}
		
		// newPoint is flipped after each step, so when it is false the last step wrote into
		// second.
		if(!newPoint)
			return second[rc-1];
		else
			return first[rc-1];
	}
	
	/**
	 * Computes C(n,k) as n/k * C(n-1,k-1), flooring each quotient to the class precision. Example:
	 * C(8,4) = 8/4 * 7/3 * 6/2 * 5/1, which gives about 70. Recursion depth is k, and the result
	 * is 0 when n reaches 0 before k does.
	 */
	public BigDecimal recursiveBin(BigDecimal _n, BigDecimal _k){
		if(_k.compareTo(BigDecimal.ZERO)==0){
			return BigDecimal.ONE;
		}else if(_n.compareTo(BigDecimal.ZERO)==0)
			return BigDecimal.ZERO;
		BigDecimal iv=_n.divide(_k, precision, BigDecimal.ROUND_FLOOR);
		BigDecimal t=recursiveBin(_n.subtract(BigDecimal.ONE),_k.subtract(BigDecimal.ONE));
		return t.multiply(iv);
	}
	
	
	
	
	
	
}
