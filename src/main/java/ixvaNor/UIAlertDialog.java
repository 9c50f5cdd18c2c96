/*
 * Shows a modal alert with a message and one button per choice, then records which button closed
 * it. A caller shows the dialog, which blocks because it is modal, then reads getButtonClicked.
 * That method returns the index of the button, or -1 when Escape, Clear or the window's close
 * control dismissed it. While the dialog is visible, the keepFocus field of the parent panel's
 * PageView is set; close clears it before disposing.
 */
package ixvaNor;

import java.awt.Component;

import elvimex.cn;

public class UIAlertDialog extends javax.swing.JDialog
implements java.awt.event.ActionListener,java.awt.event.WindowListener,java.awt.event.KeyListener{
  public UIAlertDialog(ModelPanel parent, String strMessage, String[] choices){
    setTitle("Alert");
    setModal(true);
    this.parent = parent;
    setResizable(false);
    setBackground(java.awt.Color.white);
    // With no choices, a single button labelled cn.okStr is used.
    if (choices == null || choices.length == 0){
    	choices = new String[1];
    	choices[0] = cn.okStr;
    }
    add(new TextLabel(strMessage),"Center");
  	java.awt.Panel buttons = new java.awt.Panel();
  	// One row with any number of columns; wrapping each button in its own panel keeps it at its
  	// preferred size.
  	buttons.setLayout(new java.awt.GridLayout(1,0));
  	this.buttons = new javax.swing.JButton[choices.length];
  	for (int i = 0; i < choices.length; i++){
  		this.buttons[i] = new WideButton(choices[i]);
  		this.buttons[i].addActionListener(this);
  		// Listening on each button lets Enter activate whichever button has focus.
  		this.buttons[i].addKeyListener(this);
  		java.awt.Panel p = new java.awt.Panel();
  		p.add(this.buttons[i]);
  		buttons.add(p);
  	}
    add(buttons,"South");
    addWindowListener(this);
    addKeyListener(this);
    pack();
    WindowUtils.positionDialog(this);
  }
  
  public void setVisible(boolean b){
  	if (parent != null && parent instanceof ModelPanel){
  		// The cast requires the panel's contained component to be a PageView.
  		PageView view = (PageView)((ModelPanel)parent).contained();
  		view.keepFocus = true;
  	}
  	super.setVisible(b);
  }
  
  private void close(){
  	if (parent != null && parent instanceof ModelPanel){
  		PageView view = (PageView)((ModelPanel)parent).contained();
  		view.keepFocus = false;
  	}
  	dispose();
  }
  
  public void actionPerformed(java.awt.event.ActionEvent e){
  	clickButton((javax.swing.JButton)e.getSource());
  }
  
  /**
   * Escape and Clear close the dialog without setting buttonClicked, so it stays -1.
   */
  public void keyPressed(java.awt.event.KeyEvent e){
  	switch(e.getKeyCode()){
  		case java.awt.event.KeyEvent.VK_ESCAPE:
  		case java.awt.event.KeyEvent.VK_CLEAR:
  			close();
  			break;
  		case java.awt.event.KeyEvent.VK_ENTER:
  			Object btn = e.getSource();
  			if (btn instanceof javax.swing.JButton)
  				clickButton((javax.swing.JButton)btn);
  			break;
  	}
  }
  
  public void keyReleased(java.awt.event.KeyEvent e){}
  public void keyTyped(java.awt.event.KeyEvent e){}
  
  private void clickButton(javax.swing.JButton btn){
	// The index matches the order of choices; for example, the second choice gives 1.
	for (int i = 0; i < buttons.length; i++){
		if (this.buttons[i] == btn){
			buttonClicked = i;
			break;
		}
	}
  	close();
  }
  
  private Component parent;
  private javax.swing.JButton[] buttons;
  
  public void windowActivated(java.awt.event.WindowEvent e){}  
  public void windowClosed(java.awt.event.WindowEvent e){}
  public void windowClosing(java.awt.event.WindowEvent e){
  	close();
  }
  public void windowDeactivated(java.awt.event.WindowEvent e){}
  public void windowDeiconified(java.awt.event.WindowEvent e){}
  public void windowIconified(java.awt.event.WindowEvent e){}
  public void windowOpened(java.awt.event.WindowEvent e){
    // Beeps once when the window first opens.
    getToolkit().beep();
  }
  public int getButtonClicked(){
  	return buttonClicked;
  }
  private int buttonClicked = -1;
}
