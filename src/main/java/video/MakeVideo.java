/*
 * Builds a .mov file from a folder of images by collecting the file paths in name order and
 * passing them to JpegImagesToMovie.buildVideo. main uses every file in "files" at 300x300 and one
 * frame per second. generateMovie uses only the ".jpg" files in "temp", writes
 * temp/movie_temp.mov, then copies that file byte for byte to the requested path.
 */
package video;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

public class MakeVideo {


	public static void main(String[] args) {

		JpegImagesToMovie moviemaker = new JpegImagesToMovie();

		File f = new File("files");
		File[] fileList = f.listFiles();
		// If "files" does not exist, listFiles returns null and the sort throws.
		Arrays.sort(fileList);

		Vector<String> filevec = new Vector<String>();
		for(File ff : fileList)
		{
			filevec.addElement(ff.getAbsolutePath());
		}
		int height = 300;
		int width = 300;
		int frameRate = 1;

		moviemaker.buildVideo(width, height, frameRate, "temp/video.mov", filevec);
	}


	
	public void generateMovie(String _name, 
									int _height, 
									int _width,
									int _frameRate)
	{
		JpegImagesToMovie moviemaker = new JpegImagesToMovie();

		File f = new File("temp");
		File[] fileList = f.listFiles();
		// listFiles gives no set order; sorting by name puts 000.jpg to 099.jpg in frame order.
		Arrays.sort(fileList);

		Vector<String> filevec = new Vector<String>();
		for(File ff : fileList)
		{
			 // The suffix test is case-sensitive, so ".JPG" files are left out.
			 if(ff.getAbsolutePath().endsWith(".jpg"))
				filevec.addElement(ff.getAbsolutePath());
		}
		// buildVideo takes width before height, the reverse of this method's parameter order.
		moviemaker.buildVideo(_width, _height, _frameRate, "temp/movie_temp.mov", filevec);
		
		
			// copy the temporary movie to the requested output file
			f = new File("temp");
			fileList = f.listFiles();
			// Exceptions during the copy are caught and dropped, so the method returns normally
			// even if _name was not written.
			for(int i = 0; i < fileList.length; i++)
			{
				File ff = fileList[i];
				if(ff.getAbsolutePath().endsWith("movie_temp.mov"))
			{
								
				try {
					 InputStream in = new FileInputStream(ff);
				     OutputStream out = new FileOutputStream(new File(_name));
				     byte[] buf = new byte[1024];
				     int len;
				     // read returns -1 at end of stream, which ends the loop.
				     while ((len = in.read(buf)) > 0)
				     {
				     out.write(buf, 0, len);
				     }
				     in.close();
				     out.close();
					
					
				}catch(Exception e)
				{
					
				}
				
				
				
			}
			}
		
	}
}
