/*
 * Abstract base over Jython's InteractiveConsole that carries a window rectangle, a divider
 * position and a current script name, with exec passed straight to the superclass and the other
 * hooks left for subclasses.
 */
package embed;

import java.awt.Rectangle;
import java.io.File;

import org.python.util.InteractiveConsole;
import org.python.util.PythonInterpreter;

public abstract class CommonConsole extends InteractiveConsole 
{
    public Rectangle rect;
    public int dividerLocation = -1;
    public String currentScript;

    public CommonConsole()
    {
    }

    @Override
	public void exec(String what)
    {
        super.exec(what);
    }

    public abstract PythonInterpreter  getPythonInterpreter();

    /**
     * The base version runs nothing and reports success, and getJythonPanel and loadFile below
     * return null.
     */
    public boolean executeCommandSet(String cmds)
    {
        return true;
    }

    public JythonPanel getJythonPanel()
    {
        return null;
    }

    public String loadFile(File file)
    {
        return null;
    }
}
