/*
 * Runs one script in a panel's Jython console, on whatever thread is given this Runnable. The text
 * of a JythonScript goes through the console's exec. A file at a path goes through the
 * interpreter's execfile. Exceptions are only printed, and the executor always takes itself out of
 * the panel's thread list model.
 */
package embed;

import java.io.File;
import java.io.FileInputStream;

import org.python.util.PythonInterpreter;

public class Executor implements Runnable
{
    JythonPanel jp;
    JythonScript js;
    String path;
    public Thread exth;
    CommonConsole console;

    public Executor()
    {
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public Executor(JythonPanel jp, JythonScript js, String path)
    {
        this.jp = jp;
        this.js = js;
        this.path = path;
    }

    @Override
	public void run()
    {
        console = jp.getJythonConsole();

        try
        {
            // The script object wins over the path; if both are null nothing runs, but the finally
            // block still removes the entry.
            if(js != null)
            {
                console.exec(js.getText());
            }
            else
            {
                if(path != null)
                {
                    File file = new File(path);
                    FileInputStream fis = new FileInputStream(file);
                    PythonInterpreter pythonInterpreter = jp.jythonConsole.getPythonInterpreter();
                    // Passing the path as the name lets Python tracebacks show the real file.
                    pythonInterpreter.execfile(fis, path);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The executor leaves the thread list whether the script succeeds or fails.
            jp.threadListModel.removeElement(this);
        }
    }

    private void jbInit() throws Exception
    {
    }
}
