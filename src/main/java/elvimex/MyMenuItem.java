package elvimex;

import embed.JythonScript;

import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

class MyMenuItem extends JMenuItem {
    public MyMenuItem(String text, ActionListener actionListener, int keyCode, int ctrlCode) {
    	this.setText(text);
    	if (actionListener != null) {
    		this.addActionListener(actionListener);
    	}
    	// A keyCode of -1 means the item has no accelerator.
    	if (keyCode != -1) {
    		// the meta modifier is replaced by the platform menu shortcut key
    		if ((ctrlCode & InputEvent.META_DOWN_MASK) == InputEvent.META_DOWN_MASK) {
    			ctrlCode ^= InputEvent.META_DOWN_MASK;
    			ctrlCode |= this.getToolkit().getMenuShortcutKeyMaskEx();
    		}

    		this.setAccelerator(KeyStroke.getKeyStroke(keyCode, ctrlCode));
    	}
    }
    
    public MyMenuItem(String text, ActionListener actionListener) {
    	this.setText(text);
    	if (actionListener != null) {
    		this.addActionListener(actionListener);
    	}
    }

    public void setPath(String path) {
    	this.path = path;
    }
    
    public String getPath() {
    	return this.path;
    }
    
    public void setScript(JythonScript script) {
    	this.script = script;
    }

    public JythonScript getScript() {
    	return this.script;
    }
    
    /**
     * Removes every action listener, including any not added through the constructor.
     */
    public void prepareForRemoval() {
    	ActionListener actionListeners[] = this.getActionListeners();
    	for (int i = 0; i < actionListeners.length; i++) {
    		this.removeActionListener(actionListeners[i]);
    	}
    }
    
    /*
     * these properties are set for the MyMenuItems which are used for scripts.
     */
    public boolean isTemporary; //tells whether the item is temporary 
    private String path; // tells the path to the directory of the script
    private JythonScript script; // the script run by the item
}
