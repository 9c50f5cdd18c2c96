/*
 * An unshown frame that, when built, posts a custom AWT event to the system queue; when the event
 * thread later hands it back to processEvent, its handler prints a message and disposes the frame.
 */
package ixvaNor;

import java.awt.AWTEvent;
import java.awt.Frame;

public class IconDialogFrame extends Frame
{
   // first event id above the range reserved by AWT
   private static final int OPEN_EVENT = AWTEvent.RESERVED_ID_MAX + 1;

   IconDialogFrame(PageEntry pe)
   {
      enableEvents(0);
      getToolkit().getSystemEventQueue().postEvent(new OpenEvent(this, pe));
   }
   
   protected void processEvent(AWTEvent e)
   {
      if (e instanceof OpenEvent)
         ((OpenEvent) e).handleEvent();
      else
         super.processEvent(e);
   }

   private class OpenEvent extends AWTEvent
   {

      public OpenEvent(Frame f, PageEntry pe)
      {  super(f, OPEN_EVENT);
         this.pe = pe;         
      }         
      public void handleEvent()
      {
        System.out.println("MG 911 FIX new IconDialog()");
         dispose();
      }
      private PageEntry pe;

	}
}
