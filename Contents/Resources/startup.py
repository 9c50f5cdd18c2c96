# Runs in each Jython console once its panel is ready, before any script the console was given.
# Names defined here can be used by typed lines and scripts, beside app (the program) and doc (the
# console's document; None in the application's console).
from elvimex import ElviMex, Document, Features
from javax.swing import SwingUtilities

print "Jython console: app is the program, doc the console's document."
