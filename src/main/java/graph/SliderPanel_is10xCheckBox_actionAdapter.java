/*
 * Forwards the 10x checkbox's action events to the SliderPanel it was built with.
 */
package graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SliderPanel_is10xCheckBox_actionAdapter implements ActionListener {
  private SliderPanel adaptee;
  SliderPanel_is10xCheckBox_actionAdapter(SliderPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCheckBox1_actionPerformed(e);
  }
}
