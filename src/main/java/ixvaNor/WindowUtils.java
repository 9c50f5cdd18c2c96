package ixvaNor;

import java.awt.Dialog;
import java.awt.Dimension;

public class WindowUtils {

   /**
    * Widen narrow dialogs to a 3:2 aspect, then center horizontally and place a third of the way down the screen.
    */
   public static void positionDialog(Dialog dlg) {
      Dimension d = dlg.getSize();
      // Cross-multiplying avoids division. A 300x300 dialog fails the test and becomes 450x300.
      if (d.width * 2 < d.height * 3) {
         d.width = (d.height * 3) / 2;
         dlg.setSize(d);
      }
      Dimension s = dlg.getToolkit().getScreenSize();
      // On a 1920x1080 screen, a 450x300 dialog lands at x 735, y 210. A dialog taller than two
      // thirds of the screen gets a negative y.
      dlg.setLocation((s.width - d.width) / 2, (s.height / 3) - (d.height / 2));
   }
}
