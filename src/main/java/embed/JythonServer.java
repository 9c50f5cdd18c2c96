package embed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import elvimex.ElviMex;
import elvimex.prefStrs;

import org.python.core.Py;
import org.python.core.PySystemState;
import org.python.util.InteractiveInterpreter;

/**
 * Runs Python sent by a local client. It listens on 127.0.0.1 at the port of the preference
 * Jython.JythonServerPort and serves one client at a time. Each line the client sends is pushed
 * to an interpreter of its own (with app bound), as typed at a console: a line that opens a block
 * waits for the rest. The answer is the output of what ran, then a prompt line, ">>> " or "... ".
 */
public class JythonServer implements Runnable
{
    /**
     * Used when the preference is not set.
     */
    public static final int defaultPort = 7700;

    private ElviMex app = ElviMex.app;
    private ServerSocket serverSocket;
    private InteractiveInterpreter interpreter;

    public JythonServer()
    {
        try
        {
            int port = app.prefs.getAsInt(prefStrs.Jython + "." + prefStrs.JythonServerPort, defaultPort);
            // Bound to loopback, so only local clients connect. The backlog of 1 lets at most one
            // more client wait while another is served.
            serverSocket = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
            // Jython is initialised here, before the server thread starts: a console built on
            // this thread while the server thread initialised it would deadlock with it.
            PySystemState.initialize();
            Thread thread = new Thread(this, "JythonServer");
            // Daemon, so the listening thread does not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }
        catch(Exception ex)
        {
            // If binding fails, for example because the port is in use, the error is reported and
            // no server thread starts.
            app.debug.report(ex);
        }
    }

    public void run()
    {
        // One interpreter serves every client in turn, so names defined by one client remain for
        // the next.
        interpreter = new InteractiveInterpreter(null, new PySystemState());
        interpreter.set("app", app);
        while(!serverSocket.isClosed())
        {
            // The socket closes when the client finishes. An error with one client is reported and
            // the loop keeps accepting.
            try(Socket socket = serverSocket.accept())
            {
                serve(socket);
            }
            catch(Exception ex)
            {
                app.debug.report(ex);
            }
        }
    }

    private void serve(Socket socket) throws Exception
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        // Both output and errors go back over this client's socket.
        interpreter.setOut(out);
        interpreter.setErr(out);
        Py.setSystemState(interpreter.getSystemState());
        // Drops any half-entered block left by the previous client.
        interpreter.resetbuffer();
        String line;
        while((line = in.readLine()) != null)
        {
            // Lines are joined so a block builds up: "for i in range(2):" asks for more, the
            // indented body is appended, and an empty line runs the block.
            if(interpreter.buffer.length() > 0)
                interpreter.buffer.append("\n");
            interpreter.buffer.append(line);
            // runsource returns true while the source is still incomplete.
            boolean more = interpreter.runsource(interpreter.buffer.toString(), "<server>");
            if(!more)
                interpreter.resetbuffer();
            // The prompt line tells the client whether a block is still open.
            out.write(more ? "... \n" : ">>> \n");
            out.flush();
        }
    }
}
