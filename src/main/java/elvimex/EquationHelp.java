/*
 * Shows an HTML equation help page in a read-only, scrollable editor. It first looks for a bundled
 * resource, then a file in a local resource directory, then a web copy. Each candidate is kept
 * only if a stream to it can be opened. The panel sits in the middle group of its document's
 * multi-panel and cannot be saved, printed or exported.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

public class EquationHelp extends DocPanel implements ActionListener {
  
  private HTMLEditorKit htmlKit = new HTMLEditorKit();
  private JFrame frame;
  private BorderLayout bLayout    = new BorderLayout();
  private JEditorPane jEditorPane = new JEditorPane();
  private JScrollPane scrollPane = null;

  public static String id = "elvimex.EquationHelp";
  private String equationHelpStr = "EquationHelp.htm";
  
  /**
   * If no source works, an error goes to System.err and the pane stays empty.
   */
  public EquationHelp() throws HeadlessException, Exception {
      frame = frame;
      jbInit();
      setName("Equation Help");
      // Places this panel in the middle group of the multi-panel's tabs.
      mp_which = MultiPanel.MP_MIDDLE;
      
      setSize(600,600);
    
    URL helpURL = null;
    String helpPath = null;

    
    // Try to get the file as a resource
    //
    helpURL = getClass().getResource("resource/" + equationHelpStr);
    if(!checkURL(helpURL)) {
      helpURL = null;
    }

    // Try to get the file from a local directory
    //
    if(helpURL==null) {
        // cn.resourceDirStr is used as a prefix with no separator added, so it must end with one.
        File file = new File(cn.resourceDirStr  + equationHelpStr);
        if(file.exists()) {
            helpURL = new URL("file",null,file.getAbsolutePath());
            if(!checkURL(helpURL)) {
                helpURL = null;
            }
        }
    }

    // Try to get the file from the website
    //
    if(helpURL==null) {
        helpURL = new URL("http://www.helpdocs.example/help/"+equationHelpStr);
         if(!checkURL(helpURL)) {
          helpURL = null;
        }
    }
    
    jEditorPane.setContentType(htmlKit.getContentType());
    jEditorPane.setEditable(false);
    if(helpURL!=null) {
      try {
        if(helpURL!=null)
          jEditorPane.setPage(helpURL);
        else
          jEditorPane.setText("Could not find " + equationHelpStr);
      } catch (IOException io) {
        System.err.println("Attempted to read a bad URL: " + helpURL);
      }
    }
    else
      System.err.println("Couldn't find file: " + equationHelpStr);

      
  }
    
    public boolean canSave(){
        return false;
    }
    
    public void setDoc(Document doc){
        super.setDoc(doc);
        // setTitle does nothing while doc is null, so the title can only be applied once a
        // document has been assigned here.
        setTitle("Equation Help");
    }
    
  /**
   * Opens and immediately closes a stream. Any failure, including a null URL, makes the candidate
   * count as missing.
   */
  private boolean checkURL(URL url) {
    try {
      url.openStream().close();
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * The display size comes from here, because the setSize overloads inherited from DocPanel have
   * empty bodies.
   */
  public Dimension getPreferredSize() {
    return new Dimension(600, 600);
  }

  public boolean isClosable() {
    return true;
  }
  public void init(){
    
  }

  public boolean canPrint() {
    return false;
  }
  public void printPreview() {
  }

  public void print() {
  }

  public void saveAs() {
  }

  public boolean canExport() {
    return false;
  }

  private void jbInit() throws Exception
  {
     
    jEditorPane.setEditable(false);
    jEditorPane.setContentType("text/html");
    // Both scrollbars are always shown, so the page never reflows to the frame width.
    scrollPane = new JScrollPane(jEditorPane,
                                 JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                 JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPane.setPreferredSize(new Dimension(250, 250));
    scrollPane.setToolTipText("");

    int x = jEditorPane.getBounds().x;
    int y = jEditorPane.getBounds().y;
    jEditorPane.setBounds(x,y,1000,1000);
    jEditorPane.setDragEnabled(true);
    setLayout(bLayout);
    add(scrollPane,  BorderLayout.CENTER);

    
  }

  public void actionPerformed(ActionEvent ae) {
  }
  //===============================================================
    void find() throws Exception{

        // Opens the application's find/replace dialog on the help text. The false argument is
        // passed through unchanged.
        app.getReplaceDialog(jEditorPane,false);
          
    }
}
