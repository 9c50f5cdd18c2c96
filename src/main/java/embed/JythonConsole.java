/*
 * Console that builds its own Jython interpreter and links it to a document's Jython panel, or to
 * the application's system panel when there is no document. The constructor only stores its
 * arguments and queues a loading window. run does the setup in order. It creates an interpreter
 * with a separate sys, sends output to OutputBuffers and extends sys.path. It calls the console
 * module's main, binds the panel, runs startup.py and then any initial file or embedded script.
 * After setup, exec, executeCommandSet and executeCommand feed text to the interpreter and restore
 * the prompt, so they need run to have finished first.
 */
package embed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import elvimex.DocPanel;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.cn;

import org.python.core.Py;
import org.python.core.PyObject;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

public class JythonConsole extends CommonConsole implements Runnable
{
    JythonEditor editor;
    JythonPanel jythonPanel;

    /**
     * Each constructor overwrites this static, so it holds the last console's document, while
     * consoleDoc keeps this console's own.
     */
    public static Document doc = null;
    public PythonInterpreter pythonInterpreter;

    private String initialScriptFileName;
    private String embeddedScript;
    /**
     * True when built without a document, the same case in which findJythonPanel uses the system
     * panel.
     */
    private boolean isSystem;
    public Document consoleDoc;

    private ElviMex app = ElviMex.app;
    /**
     * Loading window; it stays null when consoleDoc is null, and hideLoadingMessage then does
     * nothing.
     */
    JFrame mb;

    public JythonConsole(Document doc, String embeddedScript, String initialScriptFileName) 
    {
        try
        {
            JythonConsole.doc = doc;
            this.consoleDoc = doc;
            isSystem = (doc == null);
            this.initialScriptFileName = initialScriptFileName;
            this.embeddedScript = embeddedScript;

            // The window is queued on the Swing event thread; the interpreter is not built here
            // but in run.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        showLoadingMessage();
                    }
                    catch(Exception ex)
                    {
                        app.debug.report(ex);
                    }
                }
            });      
        }
        catch(Exception ex)
        {
            app.debug.report(ex);
        }
    }

	public PythonInterpreter  getPythonInterpreter()
	{
		return pythonInterpreter;
	}

    /**
     * The two buffers are tagged "output" and "error"; this needs pythonInterpreter to exist
     * already.
     */
    public void capturePythonOutput() 
    {
        // route the interpreter's output and errors to the console
        pythonInterpreter.setOut(new OutputBuffer(this, "output"));
        pythonInterpreter.setErr(new OutputBuffer(this,"error"));
    }

    /**
     * Returns true or throws, never false, so a missing directory aborts setup into run's
     * FileNotFoundException handler.
     */
    private boolean checkDir(String dir) throws FileNotFoundException
    {
        File myDir = new File(dir);
        if(myDir.exists())
            return true;
        else
            throw new FileNotFoundException("No directory: " + dir);
    }
                      
    public void run() 
    {
        try
        {
            // The Jython runtime is initialized before a PySystemState is constructed for this
            // console.
            PySystemState.initialize();   
            
            // Each console gets its own sys, so its output streams and path stay its own.
            pythonInterpreter = new PythonInterpreter(null, new PySystemState());
            capturePythonOutput();    

            pythonInterpreter.exec( "import sys" );

            String dir = cn.resourceDirStr + "EmbeddedJython/";
            checkDir(dir);
            // The raw string keeps backslashes in Windows paths literal inside the Python
            // statement.
            String execstr = "sys.path.append(r'" + dir + "')";
            pythonInterpreter.exec( execstr );
            dir = cn.resourceDirStr + "jython2.2.1/";
            checkDir(dir);
            execstr = "sys.path.append(r'" + dir + "')";
            pythonInterpreter.exec( execstr );
            // Unlike the two directories above, Lib is appended without a checkDir test.
            execstr = "sys.path.append(r'" + cn.resourceDirStr + "jython2.2.1/Lib')";
            pythonInterpreter.exec( execstr );

     // add user jython dir to sys.path
            String userMadonnaDir = ElviMex.app.getUserMadonnaDir();
            String userJythonDir = userMadonnaDir + "/" + "jython";
            // Appended last, so a module with the same name in a resource directory is found
            // before the user's copy.
            execstr = "sys.path.append(r'" + userJythonDir + "')";
            pythonInterpreter.exec( execstr );

            pythonInterpreter.exec( "from console import main" );

            PyObject main = pythonInterpreter.get( "main" );
            // embed_example is bound before main is called with the interpreter's locals, so main
            // can reach this console through that name.
            pythonInterpreter.set( "embed_example", this );

            main.__call__(pythonInterpreter.getLocals());

            // The panel is looked up only after main has run. setJythonConsole lets the panel hand
            // this console to code such as Executor.run.
            jythonPanel = findJythonPanel();
            jythonPanel.setJythonConsole(this);

            loadStartupFile();
            jythonPanel.getTextPane().requestFocus();

            hideLoadingMessage();

            if(initialScriptFileName != null)
            {
			    File file = new File(initialScriptFileName);
			    if(file != null)
			    {
				    FileInputStream fis = new FileInputStream(file);
                    pythonInterpreter.execfile(fis, initialScriptFileName);
                }
            }

            // embeddedScript names a script in the panel's editor; an unknown name runs nothing.
            if(embeddedScript != null)
            {
                JythonScript js = jythonPanel.editor.findScript(embeddedScript);

                if(js != null)
                {
                    String text = js.getText();
                    pythonInterpreter.exec(text);
                }
            }
        }
        catch(java.io.FileNotFoundException fnf)
        {
            app.debug.report(fnf);
        }
        catch(Exception ex)
        {
            app.debug.report(ex);
        }
    }

    private void showLoadingMessage() throws Exception
    {
        if(consoleDoc != null)
        {
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

            mb = new JFrame();
            mb.setLayout(new BorderLayout());
            mb.setSize(new Dimension(400,200));
            JTextArea ta = new JTextArea();
            mb.getContentPane().add(ta, BorderLayout.CENTER);
            ta.setText("Loading Jython Console...");
            mb.setLocation(dim.width/2 - 200, dim.height/2 - 100);
            mb.setVisible(true);
        }
    }

    private void hideLoadingMessage()
    {
        if(mb != null)
        {
            mb.setVisible(false);
            mb.dispose();
        }
    }

    /**
     * Runs startup.py under the name "startup". A missing file is reported with its absolute path
     * and setup continues.
     */
    private void loadStartupFile()
    {
        String startupDir = "";
        
        File file = new File(cn.resourceDirStr + "startup.py");
        String absPath = file.getAbsolutePath();
        try
        {
			FileInputStream fis = new FileInputStream(file);
            pythonInterpreter.execfile(fis, "startup");
        }
        catch(java.io.FileNotFoundException fnf)
        {
            String str = "File not found: " + absPath;
            app.debug.report(fnf, str);
        }
    }

    /**
     * With a document, the panel is taken from it by JythonPanel.id; otherwise the application's
     * system panel is used.
     */
    private JythonPanel findJythonPanel() throws Exception
    {
        DocPanel dp = null;
        
        if(consoleDoc != null)
            dp = consoleDoc.getDocPanel(JythonPanel.id, false);
        else
            dp = ElviMex.app.findSystemJythonPanel();

        return (JythonPanel)dp;
    }

	public JythonPanel getJythonPanel()
	{
		return jythonPanel;
	}

    /**
     * After each command it runs Python statements that use a name console. It works only once
     * setup has bound that name in the interpreter.
     */
    public void exec(String str)
    {
        javax.swing.text.Document d = jythonPanel.getTextPane().getDocument();

        try
        {
            pythonInterpreter.exec(str);
            pythonInterpreter.exec("console.resetbuffer()");
            pythonInterpreter.exec("console.printPrompt()");
        }
        catch(Exception ex)
        {
            try
            {
                // The error text goes to sys.stderr, which is the "error" OutputBuffer. The prompt
                // is restored as on success, and any failure in this recovery is dropped.
                String ss = ex.toString();
                // The output printed before the error is ended as exec ends it after a script
                // that does not fail, and the error text follows it on the Python error stream.
                Py.flushLine();
                pythonInterpreter.getSystemState().stderr.invoke("write", Py.newString(ss));

                pythonInterpreter.exec("console.resetbuffer()");
                pythonInterpreter.exec("console.printPrompt()");
            }
            catch(Exception e)
            {
            }
         }
    }

    /**
     * Each line goes to exec on its own, so "a=1\nb=2" runs exec("a=1") then exec("b=2"). result
     * stays true because executeCommand always returns true.
     */
    public boolean executeCommandSet(String cmds)
    {
        StringReader sr;
        boolean result = true;

        try
        {
            sr = new StringReader(cmds);
            BufferedReader br = new BufferedReader(sr);
            String s;
            while((s = br.readLine()) != null)
            {
                if(!executeCommand(s))
                {
                    result = false;
                }
            }
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Failures show up through exec's error output, not through this return value.
     */
    public boolean executeCommand(String cmd)
    {
        exec(cmd);
        return true;
    }

    /**
     * Every line gets "\r\n", so a file "a\nb" yields "a\r\nb\r\n". Only a null file gives null.
     * The return in finally yields whatever was read: an empty string if the file is missing, or a
     * partial text after a read error.
     */
    public String loadFile(File scriptFile)
    {
        if(scriptFile == null) return null;

        StringBuffer data = new StringBuffer();
		System.out.println("Loading JPython script [ " + scriptFile.getName() + " ]");
        try 
        {
			FileReader fr = new FileReader(scriptFile);
			BufferedReader br = new BufferedReader(fr);
		    String s;
			while ((s = br.readLine()) != null) 
            {
		        data.append(s+"\r\n");
			}
		} 
        catch (FileNotFoundException fnf)
        {
            String str = "Cannot find specified file: " + scriptFile.getName() + ". Please check the spelling";
            app.debug.report(fnf, str);
        }
        catch (IOException ioe) 
        {
            app.debug.report(ioe);
		} 
        finally
        {
			return data.toString();
		}
    }
}
