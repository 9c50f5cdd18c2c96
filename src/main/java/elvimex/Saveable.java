package elvimex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;

/**
 * <p>Objects implementing the Saveable interface can save and load
 * themselves. Objects that implement this 
 * interface have access to the complete document and can reference 
 * other objects within the document. This specifically excludes 
 * loading/saving DataObjects, however DataObjects may be referred to 
 * explicitly using external indexes. </p>
 */
public interface Saveable
{
	/**
	 * Writes this object's state. loadMe is its counterpart.
	 */
	public void saveMe(BufferedWriter bw) throws IOException;

	/**
	 * The reflection exceptions allow implementations to create objects by class name while
	 * loading.
	 */
	public void loadMe(LineNumberReader lineReader) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException;
}
