/*
 * Modal dialog that edits one item's text, font name, style and size, foreground and background
 * colours and opaque flag, and reports them through a TextCallback. The constructor only stores
 * the starting values and builds the controls. setVisible then lays them out with arrange, loads
 * the stored values with init, centres the window and shows it. Each combo box or checkbox change
 * rebuilds the preview in the text field. The buttons send the current choices to the callback, to
 * every item of the flowchart, or to the preferences, and the chosen colours live in the
 * backgrounds of the two swatch panels, which the handlers read back.
 */
package ixvaNor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import elvimex.ElviMex;
import elvimex.PreferencesDialog;
import elvimex.RootPane;
import elvimex.cn;
import elvimex.prefStrs;

public class UITextDialog extends JDialog implements ActionListener, ItemListener
{
  public UITextDialog(ModelPanel parentModelPanel, TextCallback textCallback, String oldFontName, int oldFontStyle, String oldString, int oldFontSize, int opaque, Color foregroundColor, Color backgroundColor, boolean enableString)
  {
    super(parentModelPanel.getFrame(), "Text Dialog", true);
    // The rootPane field is already set at this point, because instance initialisers run as soon
    // as the super constructor returns.
    super.setRootPane(rootPane);
    setModal(true);
    this.textCallback = textCallback;
    fontName = oldFontName;
    fontStyle = oldFontStyle;
    str = oldString;
    fontSize = oldFontSize;
    this.opaque = opaque;
    this.foregroundColor = foregroundColor;
    this.backgroundColor = backgroundColor;
    this.enableString = enableString;
    this.parentModelPanel = parentModelPanel;

    cancelButton = new JButton(cn.cancelStr);
    
    cancelButton.addActionListener(this);
    rootPane.setEscapeButton(cancelButton);
    okButton = new JButton(cn.okStr);

    okButton.addActionListener(this);
    rootPane.setDefaultButton(okButton);
    applyButton = new JButton(cn.applyStr);

    applyButton.addActionListener(this);
    applyToAllButton = new JButton(cn.applyToAllStr);

    applyToAllButton.addActionListener(this);
    setAsPrefButton = new JButton(cn.applyAsPrefsStr);

    setAsPrefButton.addActionListener(this);
    foregroundButton = new JButton(cn.foregroundColorStr);

    foregroundButton.addActionListener(this);
    backgroundButton = new JButton(cn.backgroundColorStr);

    backgroundButton.addActionListener(this);

    // This field is both the editable string and the live preview of font and colours; 30 columns
    // sets its preferred width.
    stringField = new JTextField(30);

    fontChoice = new JComboBox();
    for(String s: PreferencesDialog.fontChoices) {
    	fontChoice.addItem(s);
    }
    fontChoice.setMaximumRowCount(PreferencesDialog.fontChoices.length);
    fontChoice.addItemListener(this);

    styleChoice = new JComboBox();
    styleChoice.addItem(cn.plainStr);
    styleChoice.addItem(cn.boldStr);
    styleChoice.addItem(cn.italicStr);
    styleChoice.addItemListener(this);


    sizeChoice = new JComboBox<>();
    sizeChoice.setMaximumRowCount(PreferencesDialog.fontSizes.length);
    for(String s: PreferencesDialog.fontSizes) {
    	sizeChoice.addItem(s);
    }
    
    sizeChoice.addItemListener(this);

    opaqueCheck = new JCheckBox(cn.opaqueStr);

    opaqueCheck.addItemListener(this);

    // There are seven rows, one for each component that arrange adds: the text field, three font
    // rows, the foreground row, the background row and the button row.
    getContentPane().setLayout(new GridLayout(7, 1));
    

    setResizable(false);
  }  
  
  // set the state of all event dialog fields
  private void init() {
    // This selects the font by name; a name missing from fontChoices leaves the selection
    // unchanged, while the preview font set below still uses fontName.
    fontChoice.setSelectedItem(fontName);
    // The index is the Font style constant, which matches the item order plain, bold, italic for
    // 0, 1 and 2; any other value makes setSelectedIndex throw.
    styleChoice.setSelectedIndex(fontStyle);
    stringField.setText(str);
    stringField.setEnabled(enableString);
    // The stored size may not be in the list, so the closest listed size is selected while the
    // preview below keeps the exact size.
    sizeChoice.setSelectedItem(nearestSize(fontSize));
    // Any non-zero opaque ticks the box, but only a positive value shows the background colour;
    // otherwise white is shown.
    opaqueCheck.setSelected(opaque != 0);
    if (opaque > 0) {
      backSwatch.setBackground(backgroundColor);
      stringField.setBackground(backgroundColor);
    } else {
      backSwatch.setBackground(Color.white);
      stringField.setBackground(Color.white);
    }
    
    foreSwatch.setBackground(foregroundColor);
    stringField.setForeground(foregroundColor);
  	stringField.setFont(new Font(fontName,fontStyle,fontSize));
  }
  
  // get the available font size nearest to the given one
  private String nearestSize(int size) {
  	String[] sizes = PreferencesDialog.fontSizes;
  	// The scan starts from the first entry and switches only on a strictly smaller distance, so
  	// ties go to the earlier size: with sizes 10, 12, 14 and size 13 the distances are 3, 1, 1 and
  	// "12" is returned. An empty list throws here.
  	int min = Math.abs(size - Integer.parseInt(sizes[0]));
  	int imin = 0;
  	for (int i = 1; i < sizes.length; i++) {
  		int dist = Math.abs(size - Integer.parseInt(sizes[i]));
  		if (dist < min) {
  			imin = i; min = dist;
  		} 
  	}
  	return sizes[imin];
  }
  
  private boolean showAllFonts = false;
  
  /**
   * These are the starting values passed to the constructor; init reads them, while the button
   * handlers read the controls instead.
   */
  String fontName;
  int fontStyle;
  String str;
  int fontSize;
  int opaque;

  // puts arranged controls into main parent
  private void arrange()
  {	
    // The size is fixed: the window insets plus 537 pixels wide, and the insets plus 338 pixels
    // high (six 30-pixel rows plus 158).
    setSize(new Dimension(getInsets().left + getInsets().right + 450 + 87, getInsets().top + getInsets().bottom + 6*30 + 138+20));

    getSize();
   	// The order of the add calls sets the order of the rows in the grid.
   	getContentPane().add(stringField);	
   	
   	JPanel fontNamePanel = new JPanel();
   	fontNamePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
   	fontNamePanel.add(new JLabel(cn.fontNameColonStr));
   	fontNamePanel.add(fontChoice);
    getContentPane().add(fontNamePanel);
   
   	JPanel fontStylePanel = new JPanel();
   	fontStylePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
   	fontStylePanel.add(new JLabel(cn.fontStyleColonStr));
   	fontStylePanel.add(styleChoice);
   	getContentPane().add(fontStylePanel);
   	
   	JPanel fontSizePanel = new JPanel();
   	fontSizePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
   	fontSizePanel.add(new JLabel(cn.fontSizeColonStr));
   	fontSizePanel.add(sizeChoice);
   	getContentPane().add(fontSizePanel);

    JPanel forePanel = new JPanel();
   	forePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
   	foreSwatch.setSize(100, 23);
   	// The swatch is opaque so that it paints its background, which is how it shows its colour.
   	foreSwatch.setOpaque(true);
   	forePanel.add(foreSwatch);
   	forePanel.add(foregroundButton);
    getContentPane().add(forePanel);
    
    JPanel backPanel = new JPanel();
   	backPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
   	backSwatch.setSize(100, 23);
   	backSwatch.setOpaque(true);
   	backPanel.add(backSwatch);
   	backPanel.add(backgroundButton);
   	backPanel.add(opaqueCheck);
   	getContentPane().add(backPanel);
    
    JPanel buttonSetPanel = new JPanel();
   	buttonSetPanel.add(applyButton);
   	buttonSetPanel.add(applyToAllButton);
   	buttonSetPanel.add(setAsPrefButton);
   	buttonSetPanel.add(cancelButton);
   	buttonSetPanel.add(okButton);
   	getContentPane().add(buttonSetPanel);

  }

  
  @Override
  public void setVisible(boolean b) {
    // This runs on every call whatever b is, so layout happens here rather than in the
    // constructor; init follows arrange so the new controls take the stored values.
    arrange();
    init();
    Dimension d = getSize();
    Dimension s = getToolkit().getScreenSize();
    // This centres the dialog horizontally and puts its middle at a third of the screen height: a
    // 1920 by 1080 screen and a 537 by 338 dialog give x 691 and y 360 - 169 = 191.
    setLocation((s.width-d.width)/2, s.height/3-d.height/2);
    super.setVisible(b);
  }
  
  @Override
  public void itemStateChanged(ItemEvent ie) {
  	// update relevant text fields to reflect dialog state
    Color fg = foreSwatch.getBackground();
    Color bg = backSwatch.getBackground();
	  // When opaque is ticked, the background swatch shows the colour last chosen (at first the one
	  // passed in), while the preview keeps the colour the swatch had before; when unticked, both show white.
	  if (opaqueCheck.isSelected()) {
		  stringField.setBackground(bg);
	    backSwatch.setBackground(backgroundColor);
	  } else {
	    backSwatch.setBackground(Color.white);
		  stringField.setBackground(Color.white);
	  }
		// The style label is mapped back to a Font constant by its text, so any label other than
		// bold or italic counts as plain.
		String style = (String) styleChoice.getSelectedItem();
	  String font = (String) fontChoice.getSelectedItem();
		int curFontStyle = java.awt.Font.PLAIN;
		if (style.equalsIgnoreCase(cn.boldStr)) {
			curFontStyle = java.awt.Font.BOLD;
		} else if (style.equalsIgnoreCase(cn.italicStr)) {
			curFontStyle = java.awt.Font.ITALIC;
		}
	  // Size labels must be integers, or parseInt throws out of this listener.
	  int size = Integer.parseInt((String)sizeChoice.getSelectedItem());
	  // The foreground comes from the swatch, so a colour picked in changeColor survives later
	  // font, style and size changes.
	  stringField.setForeground(fg);
	  stringField.setFont(new Font(font, curFontStyle, size));
	  repaint();
  }
  
  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      Object target = event.getSource();
      // Every control value is read before the source button is checked, so a size that fails to
      // parse is caught and reported for any button, cancel included.
      int curFontStyle = java.awt.Font.PLAIN;
      String style = (String) styleChoice.getSelectedItem();
      String font = (String) fontChoice.getSelectedItem();
      if (style.equalsIgnoreCase(cn.boldStr)) {
        curFontStyle = java.awt.Font.BOLD;
      } else if (style.equalsIgnoreCase(cn.italicStr)) {
        curFontStyle = java.awt.Font.ITALIC;
      }
      int size = Integer.parseInt((String) sizeChoice.getSelectedItem());
      boolean isOpaque = opaqueCheck.isSelected();
      Color fg = foreSwatch.getBackground();
      Color bg = backSwatch.getBackground();

      if (target == cancelButton) {
        dispose();
      } else if (target == setAsPrefButton) {
      	// Preferences store the style as its label text and the size as its list string, whereas
      	// the callback receives the Font constant and an int.
      	String sSize = (String) sizeChoice.getSelectedItem();
        PreferencesDialog prefs = ElviMex.app.prefs;
        prefs.props.setProperty(prefStrs.Flowchart+"."+prefStrs.FontName, font);
        prefs.props.setProperty(prefStrs.Flowchart+"."+prefStrs.FontStyle, style);
        prefs.props.setProperty(prefStrs.Flowchart+"."+prefStrs.FontSize, sSize);
        // One notification is sent per changed key, so listeners on each of the three keys hear of
        // it.
        ElviMex.app.notifier.notifyAllListeners(this, prefStrs.Flowchart+"."+prefStrs.FontName);
        ElviMex.app.notifier.notifyAllListeners(this, prefStrs.Flowchart+"."+prefStrs.FontStyle);
        ElviMex.app.notifier.notifyAllListeners(this, prefStrs.Flowchart+"."+prefStrs.FontSize);
      } else if (target == okButton || target == applyButton || target == applyToAllButton) {
        if (target == applyButton || target == okButton) {
          // Opaque is passed as 1 or 0. The callback must also be a PageEntry, because the next
          // line casts it to reach its flowchart and mark it modified; any other type throws a
          // ClassCastException, which the catch below reports.
          textCallback.setTextAttributes(font, curFontStyle, stringField.getText(), size, isOpaque ? 1 : 0, fg, bg);
          ((PageEntry)textCallback).getFlowchart().setModify(true);
        } else if (target == applyToAllButton) {
          // Apply to all sends only the font and colour settings and leaves each item's text as it
          // is.
          parentModelPanel.getFlowchart().applyAttributesToAll(font, curFontStyle, size, isOpaque ? 1 : 0, fg, bg);
        }
  
        // Only OK closes the dialog; apply and apply to all keep it open for further edits.
        if (target == okButton) {
          dispose();
        }
      } else if (target == foregroundButton) {
        changeColor(true);
      } else if (target == backgroundButton) {
        changeColor(false);
      }
    } catch (Exception ex) {
      // Any exception from a button is reported instead of propagating, and the dialog stays open.
      ElviMex.app.debug.report(ex);
    }
  }

  private void changeColor(boolean doForeground) {
    Color oldColor = doForeground ? foreSwatch.getBackground() : backSwatch.getBackground();
    // showDialog returns null when the chooser is cancelled, which keeps the old colour.
    Color newColor = JColorChooser.showDialog(parentModelPanel.getFrame(), "Choose Color", oldColor);
    if (newColor != null) {
      if (doForeground) {
        foreSwatch.setBackground(newColor);
        stringField.setForeground(newColor);
      } else {
        backSwatch.setBackground(newColor);
        stringField.setBackground(newColor);
        // Only the background is also kept in the field, because itemStateChanged restores the
        // background swatch from it when opaque is ticked again.
        backgroundColor = newColor;
      }
    }
  }

  @Override
  public void processKeyEvent(KeyEvent evt)
  {
    // Key char 27 is Escape, which closes the dialog without applying anything.
    switch (evt.getKeyChar())
    {
      case 27:
        dispose();
        break;
    }
  }
  
  /**
   * These defaults hold only until the constructor overwrites them; backgroundColor later tracks
   * the last background chosen.
   */
  Color foregroundColor = Color.black;
  Color backgroundColor = Color.white;
  
  boolean enableString;
  TextCallback textCallback;

  private JButton cancelButton;
  private JButton okButton;
  private JButton applyButton;
  private JButton applyToAllButton;
  private JButton setAsPrefButton;
  
  private JPanel foreSwatch = new JPanel();
  private JPanel backSwatch = new JPanel();
  private JButton foregroundButton;
  private JButton backgroundButton;
  
  private JComboBox fontChoice;
  private JComboBox styleChoice;
  private JTextField stringField;
  private JComboBox<String> sizeChoice;
  private JCheckBox opaqueCheck;
  private ModelPanel parentModelPanel;

  /**
   * It is created in the field initialiser so the constructor can install it and register the
   * escape and default buttons on it.
   */
  private RootPane rootPane = new RootPane();
}
