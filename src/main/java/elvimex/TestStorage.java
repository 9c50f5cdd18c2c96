/*
 * Opens every .mmd file in a TestStorage folder under the working directory and asks the user
 * whether each one opened correctly. Files reported bad and files that fail to open are logged.
 * Only documents confirmed as good are closed.
 */
package elvimex;

import java.io.File;

import javax.swing.JOptionPane;

public class TestStorage
implements Runnable
{
ElviMex app = ElviMex.app;


public void run()
	{
	String madonnaDir = System.getProperty("user.dir");
	File dir = new File(madonnaDir+"/TestStorage");
	// Does nothing if the folder is missing.
	if (dir.isDirectory())
		{
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++)
			{
			File file = files[i];
			String name = file.getAbsolutePath();
			if (name.endsWith(".mmd"))
				{
				try	{ 
				    Document doc = Document.openDocument(name); 
				    	String msg = "Did " + name + " open successfully?";
						int ret = JOptionPane.showConfirmDialog (ElviMex.app, msg, cn.appNameStr, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						// A document reported bad is left open.
						if (ret != JOptionPane.YES_OPTION)
							app.debug.logln("User reported a bad file open: "+name);
						else
							doc.closeDoc();
				} catch (Exception ex)
						{
						app.debug.logln ("Failed to open: "+name);
						}
					
				}
			}
		}
	}



}
