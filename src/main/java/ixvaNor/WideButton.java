package ixvaNor;

import java.awt.Dimension;

import javax.swing.JButton;

public class WideButton extends JButton {

   private int aspect;
   private boolean square;

   public WideButton(String text) {
      // The default aspect is 3, with the button only widened and never narrowed.
      this(text, 3, false);
   }

   public WideButton(String text, int aspect, boolean square) {
      super(text);
      this.aspect = aspect;
      this.square = square;
   }

   /**
    * Widen the button to at least aspect times its height; when square, use exactly that width.
    */
   @Override
   public Dimension getPreferredSize() {
      Dimension d = super.getPreferredSize();
      int minWidth = d.height * aspect;
      // Suppose height is 20 and aspect is 3, so the target is 60. A width of 45 becomes 60. A
      // width of 80 stays 80 unless square, in which case it is cut to 60.
      if (d.width < minWidth || square && d.width > minWidth) {
         d.width = minWidth;
      }
      return d;
   }
}
