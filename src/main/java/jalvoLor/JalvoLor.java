package jalvoLor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class JalvoLor{
	public JalvoLor(){
		
	}
	/**
	 * Fills flash/template.as with the grid data into flash/Hexagonfield.as, then zips five files
	 * from flash/ into _filename. Paths are relative to the working directory. Returns false when a
	 * file could not be read or written; the zip is not built without a new Hexagonfield.as.
	 */
	public boolean buildFlash(String _filename,String[][] _geneNames,double[][][] _data,boolean _colorScheme){
		DecimalFormat df = new DecimalFormat("#.##");
		// x is the row count and y the column count; _data must have the same shape, with every
		// cell as long as _data[0][0].
		int x = _geneNames.length;
		int y = _geneNames[0].length;
		StringBuffer nameString = new StringBuffer("geneNames = new Array(");
		// Columns outer, rows inner; the data loop below uses the same order, so name k and
		// tempArr k refer to the same cell.
		for(int i=0;i<y;i++){
			for(int j=0;j<x;j++){
				nameString.append("\""+_geneNames[j][i]+"\", ");
			}
		}
		nameString.delete(nameString.length()-2,nameString.length());
		nameString.append(");\n");
		StringBuffer dataArr = new StringBuffer("");
		int counter = 0;
		for(int i=0;i<y;i++){
			for(int j=0;j<x;j++){
				dataArr.append("var tempArr"+counter+":Array = new Array(");
				for(int d=0;d<_data[0][0].length;d++){
					// DecimalFormat follows the default locale and may write a comma as decimal
					// mark; the ActionScript output needs a dot. At most two fraction digits, e.g.
					// 0.456 becomes 0.46.
					dataArr.append(df.format(_data[j][i][d]).replace(",", ".")+", ");
				}
				dataArr.delete(dataArr.length()-2,dataArr.length());
				dataArr.append(");\n");
				dataArr.append("data["+counter+"] = tempArr"+counter+";\n");
				counter++;
			}
		}
		
		try{
    		BufferedReader br = new BufferedReader( new FileReader( new File("flash/template.as") ));
    		BufferedWriter bw = new BufferedWriter(new FileWriter(new File("flash/Hexagonfield.as")));
    		String line = "";
    		while( (line = br.readLine()) != null) {
    			// The y placeholder receives the row count x, and the x placeholder the column
    			// count y.
    			String rep = line.replace("yvaluereplace",""+x);
    			rep = rep.replace("xvaluereplace",""+y);
    			rep = rep.replace("data_array_replace",dataArr+"\n"+nameString);
    			rep = rep.replace("colorScheme_replace",""+_colorScheme);
    			bw.write(rep+"\n");
    		}
    		br.close();
    		bw.close();
    	}catch(Exception e){
    		e.printStackTrace();
    		return false;
    	}
    	
    	
    	// now build the zip
    	String[] filenames = new String[5];
    	filenames[0] = "flash/genevideo.fla";
    	filenames[1] = "flash/Hexagon.as";
    	filenames[2] = "flash/InfoBox.as";
    	filenames[3] = "flash/Play.as";
    	// Must come after the template step, because Hexagonfield.as is read back from disk here.
    	filenames[4] = "flash/Hexagonfield.as";
    	int len;
        byte[] buf = new byte[1024];
		try {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(_filename));
		for (int i=0; i < filenames.length; i++){
		// Each entry is named by its relative path, so the files sit under flash/ inside the
		// archive.
		FileInputStream in = new FileInputStream(filenames[i]);
		/*
		* Before we write data to this stream we must put an entry
		* for the component file.
		*/
		out.putNextEntry(new ZipEntry(filenames[i]));
		// Write the contents of the component file to the zip stream
		while ((len = in.read(buf)) > 0)
		{
		out.write(buf, 0, len);
		}
		out.closeEntry(); // Complete the entry
		in.close();
		} // End of for loop
		out.close();
		}catch (IOException e){
			e.printStackTrace();
			return false;
		} 
		return true;
	}

}
