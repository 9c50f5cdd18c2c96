/*
 * Builds a checkbox menu item in one call from a label, an optional action listener and an
 * optional keyboard accelerator.
 */
package elvimex;

import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

/**
 * Simple all-in-one GUI widget
 */

public class MyCheckBoxMenuItem extends JCheckBoxMenuItem
{

   public boolean isTemporary;

   public MyCheckBoxMenuItem(String text)
   {
      setText(text);
   }

   public MyCheckBoxMenuItem(String text, ActionListener actionListener, int keyCode, int ctrlCode)
   {
      setText(text);
      if (actionListener != null)
         addActionListener(actionListener);
      // A keyCode of -1 means no accelerator is set.
      if (keyCode != -1) {
         // A requested Ctrl modifier is swapped for the platform's menu shortcut modifier, such as
         // Command on macOS.
         if ((ctrlCode & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK) {
            ctrlCode ^= InputEvent.CTRL_DOWN_MASK;
            ctrlCode |= getToolkit().getMenuShortcutKeyMaskEx();
         }
         setAccelerator(
               KeyStroke.getKeyStroke(
               keyCode, ctrlCode
         ));
      }
   }

   public MyCheckBoxMenuItem(String text, ActionListener actionListener)
   {
      setText(text);
      if (actionListener != null)
         addActionListener(actionListener);

   }
}
