# Example script: sets a parameter of the model and runs it.
# Open it with Open Example Script..., then press RunScript. It acts on the console's document,
# or on the selected document in the application's console.
from elvimex import ElviMex
from javax.swing import SwingUtilities

name, value = "ka", 2.0
d = doc or ElviMex.app.getSelectedDoc()
found = []

def setAndRun():
    # The document is changed and run on the event thread, as its own menus do.
    if d.recompile(False):
        p = d.find_parm(name)
        if p is not None:
            d.set_param(p.symidx, value, False, True)
            d.run_single()
            found.append(d.getModel().getparam(p.symidx))

SwingUtilities.invokeAndWait(setAndRun)
if found:
    print name, "=", found[0], "and the model runs."
else:
    print "The model does not compile, or has no parameter", name
