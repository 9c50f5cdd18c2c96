/*
 * Provides a modal find and find-and-replace dialog over a JEditorPane, searching the document
 * text forward from the editor's current selection. The last search string, the wrap, whole-word
 * and case options, and the window position are kept in static fields. doCancel saves them and
 * init restores them, so they carry over between instances and openings; findMode is static too.
 * Every search goes through findString, which picks a start just past any current selection, and
 * findStringFrom, which scans with indexOf and selects the match in the editor. findNext, replace
 * and replaceAll each work from the selection that leaves.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The same object listens to all four buttons and to key events in both text fields.
 */
public class ReplaceDialog extends ButtonDialog implements ActionListener, KeyListener {
  JPanel mainPanel = new JPanel();
  JLabel findWhatLabel = new JLabel(cn.findWhatStr);
  JLabel replaceWhatLabel = new JLabel(cn.replaceWithStr);
  JTextField findWhatTf = new JTextField(cn.emptyStr);
  JTextField replaceTf = new JTextField(cn.emptyStr);
  JCheckBox wholeWordCb = new JCheckBox(cn.matchWholeWordOnlyStr);
  JCheckBox matchCaseCb = new JCheckBox(cn.matchCaseStr);
  JCheckBox wrapCb = new JCheckBox(cn.wrapAroundStr);
  JButton findNextButton = new JButton(cn.findNextStr);
  JButton replaceButton = new JButton(cn.replaceStr);
  JButton replaceAllButton = new JButton(cn.replaceAllStr);
  JButton cancelButton = new JButton(cn.cancelStr);

  private JEditorPane jep;                  // note - JEditorPane is a subclass of JTextComponent
  /**
   * Static, so a mode set through one instance is seen by every other.
   */
  private static boolean findMode;
  public static String searchString;
  public static boolean wrapMode = true;
  public static boolean wholeWord = false;
  public static boolean matchCase = false;
  /**
   * Stays null until the first doCancel, so the first showing keeps the default position.
   */
  public static Point savePos = null;
  private ElviMex app = ElviMex.app;

  // MAIN ROUTINES -----------------------------------------------------------------------
  
  //Construct the dialog
  public ReplaceDialog(JFrame parent, JEditorPane jep) throws HeadlessException {
    super(parent,cn.findAndReplaceStr);
    try {
      this.jep = jep;
      jbInit();
    }
    catch(Exception ex) {
      // A failure while building the components is only reported; the dialog is still constructed.
      app.debug.report(ex);
    }
  }

  @Override
  public void setVisible(boolean s) {
    super.setVisible(s);
  }

  //  Access methods
  public void setEditor(JEditorPane n) { jep = n; }
  /**
   * The new mode shows up only when init next runs, because init is where visibility and title are
   * applied.
   */
  public void setFindMode(boolean b) { findMode = b; }

  //Init
  public void init() {
    String findStr = searchString;
    // The buttons start enabled only if a non-empty search string was saved by an earlier
    // doCancel.
    boolean enabled = (findStr!=null && findStr.length()>0);
    findNextButton.setEnabled(enabled);
    replaceButton.setEnabled(enabled);
    replaceAllButton.setEnabled(enabled);

    replaceButton.setVisible(!findMode);
    replaceAllButton.setVisible(!findMode);
    replaceTf.setVisible(!findMode);
    replaceWhatLabel.setVisible(!findMode);

    if(findMode) {
      this.setTitle(cn.findStr);
    } else {
      this.setTitle(cn.findAndReplaceStr);
    }

    // Layout is redone after the replace controls are hidden or shown, and pack at the end resizes
    // the window to fit.
    validate();

    // restore details of last search
    findWhatTf.setText(searchString);
    wrapCb.setSelected(wrapMode);
    wholeWordCb.setSelected(wholeWord);
    matchCaseCb.setSelected(matchCase);

    if (savePos != null) {
        setLocation(savePos.x, savePos.y);
    }

    // The restored text is selected so that typing replaces it, and focus goes to the search
    // field.
    findWhatTf.selectAll();
    findWhatTf.requestFocus();
    
    pack();
  }

  //Component initialization
  private void jbInit() throws Exception {
    // Being modal, showing the dialog blocks the caller until doCancel hides it.
    setModal(true);
    findWhatTf.addKeyListener(this);
    replaceTf.addKeyListener(this);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(mainPanel,BorderLayout.CENTER);
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    findWhatTf.setMinimumSize(new Dimension(150, 20));
    findWhatTf.setPreferredSize(new Dimension(150, 20));
    findWhatTf.setText(cn.emptyStr);
    replaceTf.setMinimumSize(new Dimension(150, 20));
    replaceTf.setPreferredSize(new Dimension(150, 20));
    replaceTf.setText(cn.emptyStr);

    findNextButton.addActionListener(this);
    replaceButton.addActionListener(this);
    replaceAllButton.addActionListener(this);
    cancelButton.addActionListener(this);

    // An X alignment of 0 left-aligns every component in the vertical box.
    float alignment = 0;
    findWhatLabel.setAlignmentX(alignment);
    mainPanel.add(findWhatLabel);
    findWhatTf.setAlignmentX(alignment);
    mainPanel.add(findWhatTf);
    replaceWhatLabel.setAlignmentX(alignment);
    mainPanel.add(replaceWhatLabel);
    replaceTf.setAlignmentX(alignment);
    mainPanel.add(replaceTf);
    wholeWordCb.setAlignmentX(alignment);
    mainPanel.add(wholeWordCb);
    matchCaseCb.setAlignmentX(alignment);
    mainPanel.add(matchCaseCb);
    wrapCb.setAlignmentX(alignment);
    mainPanel.add(wrapCb);
    findNextButton.setAlignmentX(alignment);
    mainPanel.add(findNextButton);
    replaceButton.setAlignmentX(alignment);
    mainPanel.add(replaceButton);
    replaceAllButton.setAlignmentX(alignment);
    mainPanel.add(replaceAllButton);
    cancelButton.setAlignmentX(alignment);
    mainPanel.add(cancelButton);

    setDefaultButton(findNextButton);
    setEscapeButton(cancelButton);

    setResizable(true);
    pack();
  }




  // KEY LISTENERS -----------------------------------------------------------------------

  public void keyReleased(KeyEvent ke) {}

  public void keyPressed(KeyEvent ke) {
  }

  public void keyTyped(KeyEvent ke) {
    // VK_ESCAPE has the same value, 27, as the escape character, so comparing the typed char
    // against it detects Escape.
    int chr = ke.getKeyChar();

    if (ke.getSource() == findWhatTf) {
      // The typed character is not yet in the field, so the check runs after the event.
      SwingUtilities.invokeLater(() -> {
        String findStr = findWhatTf.getText();
        boolean enabled = (findStr!=null && findStr.length()>0);
        // Only Find Next is updated while typing; Replace and Replace All change only through init
        // and findNext.
        findNextButton.setEnabled(enabled);
      });
    }
    if (chr == KeyEvent.VK_ESCAPE) { // escape
        doCancel();
    }
  }

  public void actionPerformed(ActionEvent ae) {
    if (ae.getSource() == findNextButton) {
        findNext();
    } else if (ae.getSource() == replaceButton) {
        replace(findWhatTf.getText(), replaceTf.getText());
    } else if (ae.getSource() == replaceAllButton) {
        replaceAll(findWhatTf.getText(), replaceTf.getText());
    } else if (ae.getSource() == cancelButton) {
        doCancel();
    }
  }

  /**
   * This is the only place in the class that writes the static search state, which init reads back
   * on the next opening.
   */
  public void doCancel() {
    searchString = findWhatTf.getText();
    wrapMode = wrapCb.isSelected();
    wholeWord = wholeWordCb.isSelected();
    matchCase = matchCaseCb.isSelected();
    savePos = this.getLocation();
    setVisible(false);
  }

  // Replace the next occurrence after the cursor position
  public void replace(String findText, String replaceText) {
    if (jep != null) {
      int start = jep.getSelectionStart();
      int end   = jep.getSelectionEnd();
      boolean found = false;

      // With no selection, the first match after the caret is selected and then replaced below.
      if (start == end) {
          // no string currently selected => find first
          found = findString(findText);
      } else {
          // string selected => find next
          jep.replaceSelection(replaceText);        // just replaced selected text
          // replaceSelection leaves the caret after the inserted text with nothing selected, so
          // this search starts right after the replacement.
          findString(findText);                     // then find the next one
      }
      if (found) {
          jep.replaceSelection(replaceText);        // replace the found text
          // This leaves the next match selected, so the next Replace press replaces it through the
          // selection branch.
          findString(findText);
      }
    }
  }

  public void replaceAll(String findText, String replaceText) {
    int count = 0;
    if (jep != null) {
      int selStart = jep.getSelectionStart();
      int selEnd = jep.getSelectionEnd();
      // The search starts at offset 0. Each replacement leaves the caret after its inserted text,
      // so the loop moves forward and ends even when replaceText contains findText, for example
      // replacing "a" with "aa".
      jep.setSelectionStart(0);
      jep.setSelectionEnd(0);
      boolean done = false;
      while (!done) {
        if (findString(findText)) {
          jep.replaceSelection(replaceText);
          count++;
        } else {
          done = true;
        }
      }
      // The old offsets are restored as numbers; after replacements of a different length they may
      // cover different text.
      jep.setSelectionStart(selStart);
      jep.setSelectionEnd(selEnd);
    }
    if (count > 0) {
        String plural = "s";
        if (count == 1) plural = "";
        // The wording adjusts to the count, e.g. " 1 replacement made." or " 3 replacements
        // made."; nothing is shown when there were none.
        JOptionPane.showMessageDialog(null, " " + count + " replacement" + plural + " made.",
          cn.berkeleyMadonnaStr, JOptionPane.INFORMATION_MESSAGE);
    }
  }
      
  // Select the next occurrence after the cursor position, wrapping to the top if enabled
  public void findNext() {
    String search = findWhatTf.getText();
    boolean wrap = wrapCb.isSelected();
    int start = jep.getSelectionStart();
    int end   = jep.getSelectionEnd();
    boolean found = false;

    found = findString(search);                 //First search from mark to EOF
    if(!found && wrap) {
      // With an empty selection at 0, findString uses offset 0, so a match at the very start of
      // the document is found.
      jep.setSelectionStart(0);                 //Wrap around to top of file
      jep.setSelectionEnd(0);
      if(findString(search)) found = true;
    }

    if(!found) {                                // Beep and restore selection if not found
      Toolkit.getDefaultToolkit().beep();
      jep.setSelectionStart(start);
      jep.setSelectionEnd(end);
    }
    // Disable Replace and Replace All buttons if not found
    replaceButton.setEnabled(found);
    replaceAllButton.setEnabled(found);
  }

  // BASE STRING-FINDING ROUTINES --------------------------------------------------------

  // Find next occurrence from present cursor position
  public boolean findString(String search) {
    boolean ret = false;
    if(search != null && search.length() > 0 && jep != null) {
      int start = jep.getSelectionStart();
      int end  = jep.getSelectionEnd();
      int offset = 0;
      // With a selection, the search begins search.length() past its start, skipping the match
      // that is selected. For example, with "ab" selected at 10-12 the next scan starts at 12.
      if(start != end) {
        offset = search.length();
      }
      ret = findStringFrom(search, offset, matchCaseCb.isSelected(), wholeWordCb.isSelected());
    }
    // Focus returns to the editor so the new selection is visible.
    jep.requestFocus();
    return ret;
  }

  // Find the next occurrence from the present cursor position - deal with match case, etc.
  public boolean findStringFrom(String search, int offsetFromStart, boolean matchCase, boolean wholeWord) {
    // Document text is used rather than getText, so its indices line up with the selection offsets
    // that select() takes.
    int start = jep.getSelectionStart();
    String text = jep.getText();
    try {
        javax.swing.text.Document doc = jep.getDocument();
        int p = doc.getLength();
        text = doc.getText(0,p);
    } catch (Exception e) {
        e.printStackTrace();
    }
    int idx = -1;
    boolean done = false;

      while (!done) {
          if(matchCase) {
              idx = text.indexOf(search,start+offsetFromStart);
          } else {
              text = text.toLowerCase();
              search = search.toLowerCase();
              idx = text.indexOf(search,start+offsetFromStart);
          }
          if(idx >= 0) {
              if (wholeWord) {
                // The match must start and end on word boundaries; otherwise scanning resumes one
                // character later. For example, "cat" at 4 in "the cats" fails at its end and the
                // next scan starts at 5.
                if (isStartWord(text,idx) && isEndWord(text,idx+search.length()-1)) {
                  jep.select(idx,idx+search.length());
                  return true;
                } else {
                  start = idx+1;
                }
              } else {
                jep.select(idx,idx+search.length());
                return true;
              }
          } else {
              done = true;
          }
      }
      return false;
  }

  // Whole Word support routines  ------------------------------------------------------

  private boolean isEndWord(String text, int idx) { //Returns true if idx is at the end of the text or the next char is non-alphanumeric
    // idx is the last character of the match; it ends a word if it is the final character of the
    // text or the next character is not a letter or digit. For "cat" in "cats" the next character
    // is 's', so this returns false.
    int len = text.length();
    if(idx >= len-1) return true;
    char ch  = text.charAt(idx+1);
    return !Character.isLetterOrDigit(ch);
  }

  /**
   * A match starts a word at the beginning of the text or when the preceding character is not a
   * letter or digit.
   */
  private boolean isStartWord(String text, int idx) { //Returns true if the last char was a non-alphanumeric
    if(idx <= 0) return true;
    char ch  = text.charAt(idx-1);
    return !Character.isLetterOrDigit(ch);
  }

}
