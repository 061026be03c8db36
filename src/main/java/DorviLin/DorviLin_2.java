/*
 * Scores each cell of a 2D grid of gene names by how strongly the genes near it are enriched for
 * that gene's protein-interaction partners, and links each enriched cell to the grid positions of
 * those partners. compPPI reads an interaction file, builds a partner map, and finds every cell's
 * neighbours by wrapped distance on a half-row-offset grid. It runs a right-tailed Fisher test per
 * cell. It then stores 1 minus each p-value in heat, fills network and sif, and hands itself to
 * the VideoFrame. run executes compPPI on this thread, and getHeat, getConnections and getSif read
 * the results afterwards.
 */
package DorviLin;

import Statistics.FisherExact;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import main.VideoFrame;

public class DorviLin_2 extends Thread{
	
	/**
	 * Cells whose wrapped grid distance is strictly below this value count as neighbours in
	 * compPPI.
	 */
	private double neighborDist=40;
	private String[][] gN=null;
	private JProgressBar progress=null;
	private VideoFrame vf=null;
	/**
	 * One value per cell in the last index; after compPPI it holds 1 minus the p-value, so cells
	 * whose gene has no interaction entry end at 0.
	 */
	private double[][][] heat=null;
	/**
	 * Per cell, the grid coordinates (x = row, y = column) of cells named after its partner
	 * neighbours; filled only for cells whose p-value is below 0.9.
	 */
	private HashSet<Point>[][] network=null;
	/**
	 * Gene name to the partners found among its neighbours, merged across every cell that carries
	 * that name; read by getSif.
	 */
	private HashMap<String, HashSet<String>> sif=null;
	private File file=null;
	
	public void setNeighborDist(double _nd){
		neighborDist=_nd;
	}
	
	public DorviLin_2(double _nd, String[][] _genes, JProgressBar _progress, VideoFrame _vf, File _file){
		neighborDist=_nd;
		vf=_vf;
		file=_file;
		gN=_genes;
		network=new HashSet[gN.length][gN[0].length];
		
		progress=_progress;
	}
	
	public void run(){
		
		
		compPPI(gN);
	}
	
	public HashSet<Point>[][] getConnections(){
		return network;
	}
	
	public double[][][] getHeat(){
		return heat;
	}
	
	public double[][][] compPPI(String[][] _genes){
		
		
		String[][] geneNames=_genes;
		
		network=new HashSet[geneNames.length][geneNames[0].length];
		
		for(int i=0;i<network.length;i++){
			for(int j=0;j<network[0].length;j++){
				network[i][j]=new HashSet<Point>();
			}
		}
		
		HashMap<String, HashSet<String>> map=null;
		try{
			// The file is read twice: the first pass counts all lines so the second pass can
			// report progress as a percentage.
			FileReader fr=new FileReader(file);
			BufferedReader br=new BufferedReader(fr);
			
			progress.setString("Building Network");
			int counter=0;
			String s="";
			while((s=br.readLine())!=null){
				counter++;
			}
			br.close();
			fr=new FileReader(file);
			br=new BufferedReader(fr);
			
			
			map=new HashMap<String, HashSet<String>>();
			int rcounter=0;
			int oldPercent=-1;
			s="";
			while((s=br.readLine())!=null){
				s=s.toUpperCase();
				// Names are upper-cased and split on a two-space-padded "PP"; lines that do not
				// give exactly two parts are skipped and not counted. Only the left name becomes a
				// key, so an interaction is recorded in the direction it is written.
				String[] sp=s.split("  PP  ");
				if(sp.length==2){
					// counter includes skipped lines, so the percentage stays below 100 here. An
					// empty file never enters this loop, so there is no division by zero.
					if((rcounter*100)/(counter)!=oldPercent){
						oldPercent=(rcounter*100)/(counter);
						progress.setValue(oldPercent);
					}
					if(map.containsKey(sp[0])){
						map.get(sp[0]).add(sp[1]);
					}
					else{
						HashSet<String> h=new HashSet<String>();
						h.add(sp[1]);
						map.put(sp[0], h);
					}
					rcounter++;
				}
			}
			
			br.close();
			
		}
		catch(Exception e){
			e.printStackTrace();
			// Without the interaction file there is no network to compute.
			JOptionPane.showMessageDialog(null, "The file " + file + " could not be read.",
					"File not readable", JOptionPane.WARNING_MESSAGE);
			progress.setVisible(false);
			return null;
		}
		
		boolean[][] ppiHeat= new boolean[geneNames.length][geneNames[0].length];
		heat=new double[geneNames.length][geneNames[0].length][1];
		
		double heatMax=Double.MIN_VALUE;
		int mc=0;
		for(int i=0;i<ppiHeat.length;i++){
			for(int j=0;j<ppiHeat[0].length;j++){
				// Starting at 1 means the inversion at the end turns cells without interaction
				// data into 0.
				heat[i][j][0]=1;
			}
		}
		sif=new HashMap<String, HashSet<String>>();
		for(int i=0;i<ppiHeat.length;i++){
			for(int j=0;j<ppiHeat[0].length;j++){
				
				// Distance set up.							
				double posi=((j%2)*0.5)+i;
				double posj=j;
				HashSet<String> neighbors=new HashSet<String>();
				for(int v=0;v<ppiHeat.length;v++){
					for(int k=0;k<ppiHeat[0].length;k++){
						
						double ypos=((k%2)*0.5)+v;
						double xpos=k;
						
						double d1=(int)Math.min(Math.abs(posi-ypos), ppiHeat.length-Math.abs(posi-ypos));
						double d2=(int)Math.min(Math.abs(posj-xpos), ppiHeat[0].length-Math.abs(posj-xpos));
						double dist=Math.sqrt(Math.pow(d1,2)+Math.pow(d2,2));
						
						
						// Zero occurs only for the cell itself, since any other column gives d2 of
						// at least 1.
						if(dist<neighborDist && dist!=0){
							// neighbor.
							neighbors.add(geneNames[v][k].toUpperCase());
							
						}
					}
				}
				// A copy is taken because neighbors must keep its full size for the test below.
				HashSet<String> temp=new HashSet<String>(neighbors);
				// Actual neighbors.
				if(map.keySet().contains(_genes[i][j].toUpperCase())){
					
					temp.retainAll(map.get(_genes[i][j].toUpperCase()));
					
					if(sif.containsKey(_genes[i][j].toUpperCase())){
						sif.get(_genes[i][j].toUpperCase()).addAll(temp);
					}
					else{
						sif.put(_genes[i][j].toUpperCase(), temp);
						
					}
					// Fisher exact...
					// Right-tailed Fisher test of partners among neighbors against the fixed 17000
					// total.
					FisherExact fisher=new FisherExact(temp.size()+neighbors.size()+17000+map.get(_genes[i][j].toUpperCase()).size());
					// The four arguments are the partners among neighbours, the non-partner
					// neighbours, the gene's partner count, and 17000 minus that count.
					double fish=fisher.getRightTailedP(temp.size(), neighbors.size()-temp.size(), map.get(_genes[i][j].toUpperCase()).size(), 17000-map.get(_genes[i][j].toUpperCase()).size());
					
					heat[i][j][0]=fish;
					// Each partner name is matched against the whole grid. A name that occurs more
					// than once therefore adds every cell carrying it, including cells beyond
					// neighborDist.
					if(heat[i][j][0]<0.9){
						mc++;
						for(String s: temp){
							// loop through to get the coordinates.
							String su=s.toUpperCase();
							for(int k=0;k<geneNames.length;k++){
								for(int v=0;v<geneNames[0].length;v++){
									if(geneNames[k][v].toUpperCase().equals(su)){
										// Check that the list doesn't already contain the coordinates.
										boolean in=false;
										
										for(Point p: network[i][j]){
											if(p.x==k && p.y==v){
												in=true;
											}
										}
										if(!in){
											network[i][j].add(new Point(k,v));
										}
										
									}
								}
							}
						}
						
					}
					
					heatMax=Math.max(heatMax, heat[i][j][0]);
				}
					
			}
		}
		
		for(int i=0;i<ppiHeat.length;i++){
			for(int j=0;j<ppiHeat[0].length;j++){
				// This turns each p-value into 1 minus p, so p = 0.02 becomes 0.98.
				heat[i][j][0]=Math.abs(heat[i][j][0]-1);
			}
		}
		
		vf.setPPINetwork(this);
		
		progress.setValue(100);
		progress.setVisible(false);
		
		
		
		return heat;
		
	}
	/**
	 * Produces one line per gene with at least one partner neighbour, as "KEY pp A B". It needs a
	 * completed compPPI, because sif is null before that.
	 */
	public String getSif(){
		String sifString="";
		for(String key: sif.keySet()){
			HashSet<String> hs=sif.get(key);
			if(hs.size()>0){
				sifString+=key+" pp";
				for(String node: hs){
					sifString+=" "+node;
				}
				sifString+="\n";
			}
			
		}
		return sifString;
	}
	
}
