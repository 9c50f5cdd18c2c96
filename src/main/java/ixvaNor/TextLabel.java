package ixvaNor;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Message text of an alert. A message wider than WRAP_WIDTH is wrapped onto several lines, so the
 * packed dialog stays narrow.
 */
public class TextLabel extends JLabel {

   private static final int WRAP_WIDTH = 360;

   public TextLabel(String text) {
      super(text);
      setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
      // Width is measured on one line. A wider message becomes HTML with a fixed body width so
      // Swing wraps it.
      if (getFontMetrics(getFont()).stringWidth(text) > WRAP_WIDTH) {
         // & is escaped first so the entities added after it are not escaped twice. Newlines
         // become <br>.
         String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
         setText("<html><body style='width: " + WRAP_WIDTH + "px'>" + html + "</body></html>");
      }
   }

   /**
    * Never narrower than a short message needs, so the buttons below still fit.
    */
   @Override
   public Dimension getPreferredSize() {
      Dimension d = super.getPreferredSize();
      d.width = Math.max(d.width, 200);
      return d;
   }
}
