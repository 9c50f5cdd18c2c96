/*
 * A toolbar button that toggles whether the page's model shows converters, which the tooltip calls
 * formulas: each press flips the setting, marks the flowchart, redraws the view and hands control
 * back to the toolbar. It listens for the "showConvertersChanged" notification and reloads its
 * icon to match the setting, and its tooltip is picked on mouse entry the same way.
 */
package ixvaNor;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;

import elvimex.Document;
import elvimex.ElviMex;
import elvimex.MadonnaListener;

class ShowConvertersTool extends Tool implements MadonnaListener {

    public ShowConvertersTool(Toolbar tb) {
        super("showformulas", tb);
        ElviMex.app.notifier.addMadonnaListener(this, "showConvertersChanged");
        updateIcon();
    }

    public void somethingChanged(ActionEvent ae) {
        String cmd = ae.getActionCommand();
        if (cmd.equals("showConvertersChanged"))
            updateIcon();
    }

    public Document getNotifyDocument() {
        return this.myToolbar.view.modelInfo.getFlowchart().getDocument();
    }


     /**
      * Looks up resource/hidecontool.gif when converters are shown and
      * resource/showformulastool.gif otherwise, relative to this class; a missing resource leaves
      * the current icon in place.
      */
     private void updateIcon() {
        String str;
        if (this.myToolbar.view.modelInfo.getShowConverters())
            str = "hidecon";
        else
            str = "showformulas";
        Image img = null;
        URL url = getClass().getResource("resource/" + str + "tool.gif");
        if (url != null) {
            img = Toolkit.getDefaultToolkit().getImage(url);
        }
        if (img != null) {
            setIcon( new ImageIcon(img));
            this.repaint();
        }
    }

    public void mouseEntered(MouseEvent me) {
        if (this.myToolbar.view.modelInfo.getShowConverters())
            setToolTipText ("hide formulas");
        else
            setToolTipText ("show formulas");
    }

     public void mouseDown(MouseEvent e) {
         try {
             super.mouseDown(e);
             ModelInfo m = this.myToolbar.view.modelInfo;
             // The setting is flipped, so two presses bring back the first state.
             m.setShowConverters(!m.getShowConverters());
             m.getFlowchart().setModify(false);
             this.myToolbar.view.redraw();
             this.repaint();
             this.myToolbar.toolFinished();
         }
         catch (Exception ex) {
             app.debug.report(ex);
         }
    }

}
