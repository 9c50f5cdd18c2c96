/*
 * Dialog showing text or a URL's content in an editable JEditorPane inside a 600×400 scroll pane.
 * Its Edit menu reuses the application's shared cut, copy, paste and select-all actions.
 * initEditor also builds a styled text pane and a name-to-action table from that pane's actions.
 */
package elvimex;

import java.awt.BorderLayout;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;

public class TextDialog
  extends JDialog
{
JScrollPane jScrollPane1 = new JScrollPane();
JEditorPane jEditorPane1 = new JEditorPane();
JMenuBar jMenuBar1 = new JMenuBar();
JMenu editMenu = new JMenu("Edit");

private DefaultStyledDocument doc;
private JTextPane textpane;
private Hashtable<Object,Action> actions;

protected Action cutAction;
protected Action copyAction;
protected Action pasteAction;
protected Action selectAllAction;

protected Action[] tools;

private void initEditor()
	{
	doc = new DefaultStyledDocument();
	textpane = new JTextPane(doc);

	createActionTable(textpane);
	
	createToolbarActions();

	jMenuBar1.add(editMenu);
	editMenu.add(cutAction);
	editMenu.add(copyAction);
	editMenu.add(pasteAction);
	editMenu.add(selectAllAction);
	
	setJMenuBar(jMenuBar1);
	}

public void createToolbarActions()
        {
        cutAction = ElviMex.app.editMenu.cutAction;
        copyAction = ElviMex.app.editMenu.copyAction;
        pasteAction = ElviMex.app.editMenu.pasteAction;
        selectAllAction = ElviMex.app.editMenu.selectAllAction;
        tools = new Action[] { cutAction, copyAction, pasteAction };
        }

/**
 * Keys each action by its NAME value; a later action with the same name replaces an earlier one.
 */
private void createActionTable(JTextComponent textComponent)
        {
        actions = new Hashtable<Object,Action>();
        Action[] actionsArray = textComponent.getActions();
        for (int i = 0; i < actionsArray.length; i++)
                {
                Action a = actionsArray[i];
                String str = (String)a.getValue(Action.NAME);
                actions.put(a.getValue(Action.NAME), a);
                }
        }

private Action getActionByName(String name)
        {
        return actions.get(name);
        }

/**
 * Replaces the field's editor with a new one holding the contents, with the caret at the start.
 */
public TextDialog (String contents, String title)
throws Exception
	{
	initEditor();
	this.setTitle(title);
	jEditorPane1 = new JEditorPane();
	jEditorPane1.setText(contents);
	jEditorPane1.select(0,0);

	jbInit();
	}

/**
 * The JEditorPane(URL) constructor loads the page and throws IOException if it cannot.
 */
public TextDialog (URL url, String title)
throws Exception
	{
	initEditor();
	this.setTitle(title);
	jEditorPane1 = new JEditorPane(url);
	jbInit();
	}

/**
 * Must run after jEditorPane1 is assigned, because it adds that instance to the viewport.
 */
private void jbInit()
throws Exception
	{
	this.setSize(600,400);
	jEditorPane1.setEditable(true);
	getContentPane().add(jScrollPane1, BorderLayout.CENTER);
	jScrollPane1.getViewport().add(jEditorPane1, null);
	}
}
