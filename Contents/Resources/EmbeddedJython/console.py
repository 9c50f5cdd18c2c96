# The console script of the Jython console. JythonConsole imports main from here and calls it
# with its interpreter's namespace, in which embed_example is that JythonConsole. main finds the
# console's panel, in its document or, for the application's own console, in a desktop frame,
# and builds one when there is none. It then defines console, to which the panel pushes each typed
# line, and the names app and doc.
import sys
from code import InteractiveConsole

from java.awt import Rectangle
from java.lang import Thread
from javax.swing import SwingUtilities

from elvimex import ElviMex
from embed import JythonConsole, JythonPanel


class Console(InteractiveConsole):
    """Runs typed lines as an interactive session: a line that opens a block waits for the rest."""

    def __init__(self, panel, namespace):
        InteractiveConsole.__init__(self, namespace)
        self.panel = panel

    def push(self, line):
        more = InteractiveConsole.push(self, line)
        self.printPrompt()
        return more

    def printPrompt(self):
        sys.stdout.flush()
        sys.stderr.flush()
        if self.buffer:
            prompt = "... "
        else:
            prompt = ">>> "
        SwingUtilities.invokeLater(lambda: self.panel.prompt(prompt))


def main(namespace):
    jc = namespace["embed_example"]
    doc = jc.consoleDoc
    found = []

    def findOrBuildPanel():
        if doc is not None:
            panel = doc.getDocPanel(JythonPanel.id, False)
            if panel is None:
                panel = doc.showDocPanel(JythonPanel())
        else:
            panel = ElviMex.app.findSystemJythonPanel()
            if panel is None:
                panel = JythonPanel()
                ElviMex.app.addJInternalFrame(panel, jc.rect or Rectangle(20, 20, 640, 520))
        found.append(panel)

    SwingUtilities.invokeAndWait(findOrBuildPanel)
    console = Console(found[0], namespace)
    namespace["console"] = console
    namespace["app"] = ElviMex.app
    namespace["doc"] = doc

    # The first prompt comes once the console thread has also run the startup file and the
    # scripts it was given.
    starter = Thread.currentThread()
    def promptWhenStarted():
        starter.join()
        console.printPrompt()
    Thread(promptWhenStarted, "JythonPrompt").start()
