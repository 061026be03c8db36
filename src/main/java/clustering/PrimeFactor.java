package clustering;

import java.util.ArrayList;

public class PrimeFactor{
	/*
	 Gefundene Primfaktoren
	 */
	private ArrayList<Integer> primes = null;
	
	public PrimeFactor(){
		
	}
	
  /**
   * Returns the prime factors of n in ascending order with repeats, e.g. 12 gives [2, 2, 3] and 13
   * gives [13]; 1 gives [1].
   */
  public int[] primefactors(int n){
  	primes = new ArrayList<Integer>();
  	
    /*
     Es muss wohl nicht nach Primzahlen gesucht werden, 
     die groesser sind als sqrt(n), da sonst zu jedem dieser Primzhalen eine 
     andere, groessere Primzahl mal einer kleineren ergibt, die dann aber auch 
     schon in einem dieser Primfaktoren ist!
     
     */
    int x=(int)(Math.sqrt(n))+1;
    
    /*
     boolscher Sieb
     */
    boolean sieb[]=new boolean[x];
    int counter=0;
    int i;
    /*
     true bedeutet hier, dass die zahl eine Primzahl kandidat ist
     */
    for (i=2;i<x;i++){
        sieb[i]=true;
    }
    /*
     zaehlt die Primzahlen, setzt die nicht-primzahlen auf false
     */
    for (i=2;i<x;i++){
        if (sieb[i]==true){
            // Multiples of i start at 2i; i itself stays a prime.
            for(int j=i+i;j<x;j+=i){
                sieb[j]=false;
            }
            counter++;
        }
    }
    /*
     prim speichert alle Primzahlen, die in sieb auf true stehen
     */
    int[] prim=new int[counter];
    int z=0;

    for (i=0;i<x;i++){
        if (sieb[i]==true){
            prim[z]=i;
            z=z+1;
        }
    }
    
    
    
    int help=n;
    String fak="";
    /*
     wenn eine Primzahl teilt, wird so lange geteilt, wie sie noch 
     Teiler ist. Dann kommt die naechste Primzahl dran.
     */
    
    for (int u=0;u<counter;u=u+1) {
       
    	// Divides out each prime as often as it divides, so a repeated factor is added once per
    	// division.
    	while((help%prim[u])==0) {
    
    		help=help/prim[u];
    		if(help!=n && help!=1){
    			primes.add(prim[u]);
    			fak = fak+prim[u]+"*";
    		}else{
    			primes.add(prim[u]);
    			fak = fak+prim[u];
    		}
    	}

      
    }
	/*
	 der verbleibende Rest ist selbst ein Primfaktor
	 */
    
   
    if(help!=1 && help!=n){
    	// After all primes up to sqrt(n) are divided out, a leftover above 1 is one prime factor
    	// larger than them, e.g. 10 leaves 5.
    	primes.add(help); 	
    	fak = fak+help;
    }
    
    /*
     Wenn n selber eine Primzahl ist
     */
    if (help==n){
        
        // Nothing divided n, so n is returned as its own only factor.
        primes.add(n);
        fak=n+"";

    }
  int[] res = new int[primes.size()];
  for(int k=0;k<res.length;k++){
  	res[k] = primes.get(k);
  }
  return res;
  }
}
