/*
 * Wraps the given path in a File kept in a private field.
 */
package Statistics;

import java.io.File;

public class Anova {
	
	private File file=null;
	
	public Anova(String _file){
		this.file=new File(_file);
	}

}
