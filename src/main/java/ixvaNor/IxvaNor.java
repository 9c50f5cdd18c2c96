package ixvaNor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.net.MalformedURLException;

import elvimex.ElviMex;
import elvimex.prefStrs;

import utils.ClipboardImageFactory;
import utils.TransferableImage;

/**
 * Global utilities and preferences for the flowchart editor.
 */
public class IxvaNor {
   /**
    * Constructor
    * 
    * @throws MalformedURLException
    */
   public IxvaNor() throws MalformedURLException {
      // The image list exists from construction until closeIt releases it.
      imageList = new ImageList();
   }

   /**
    * Good bye
    */
   public void closeIt() {
      // The null check lets closeIt run more than once; later calls do nothing because the field
      // is cleared below.
      if (imageList != null)
         imageList.closeIt();
      imageList = null;
   }

   /**
    * Return whole screen size, less a small bottom margin.
    */
   public Rectangle getBoundingRect() {
      // This reserves an 18 pixel strip at the bottom, so a 1920x1080 screen gives a 1920x1062
      // rectangle.
      int yoffset = 18;
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      return new Rectangle(0, 0, d.width, d.height - yoffset);
   }

   /**
    * Return the rectangle of the given size centered in the bounding rectangle.
    */
   public Rectangle getCenter(int rwidth, int rheight) {
      Rectangle mp = getBoundingRect();
      // Integer division rounds odd sizes down. For example, a 400x300 rectangle in a 1920x1062
      // bounding area gets left 760 and top 381. The result goes negative when the rectangle is
      // larger than the screen.
      int rleft = mp.x + mp.width / 2 - (rwidth / 2);
      int rtop = mp.y + mp.height / 2 - (rheight / 2);
      return new Rectangle(rleft, rtop, rwidth, rheight);
   }

   /*
    * Return the primary interface to the mouse.
    */
   public Mouse getMouse() {
      return mouse;
   }

   private Mouse mouse = new Mouse(); // the primary mouse interface

   /**
    * One liner alert.
    * 
    * @param message1
    */
   public void alert1(ModelPanel parentFrame, String message1) {

      UIAlertDialog alertDialog = new UIAlertDialog(parentFrame, message1, null);
      alertDialog.setVisible(true);
   }

   /**
    * Alert built from two messages joined by a space.
    * 
    * @param message1
    */
   public void alert2(ModelPanel parentFrame, String message1, String message2) {
      UIAlertDialog alertDialog = new UIAlertDialog(parentFrame, message1 + " " + message2, null);
      alertDialog.setVisible(true);
   }

   /**
    * Show a one liner alert if drag alerts are enabled.
    * 
    * @param parentFrame
    *           ModelPanel parent frame
    * @param message1
    *           String message to show
    */
   public void dragAlert1(ModelPanel parentFrame, String message1) {
      if (getDragAlert()) {
         alert1(parentFrame, message1);
      }
   }

   /**
    * Show a two part alert if drag alerts are enabled.
    * 
    * @param message1
    *           String first part of message to show
    * @param message2
    *           String second part of message to show
    * @param parentFrame
    *           ModelPanel parent frame
    */
   public void dragAlert2(ModelPanel parentFrame, String message1, String message2) {
      if (getDragAlert()) {
         alert2(parentFrame, message1, message2);
      }
   }

   /**
    * What is the version of this application.
    * 
    * @return String
    */
   public String getVersion() {
      return version;
   }

   public String getJavaVersion() {
      StringBuffer version = new StringBuffer();
      // When mrj.version is set, the result shows "MRJ" plus that value in place of java.version.
      // Either way, the vendor is added in parentheses.
      String mrj_version = System.getProperty("mrj.version");

      if (mrj_version != null) {
         version.append("MRJ ");
         version.append(mrj_version);
      }
      else {
         version.append(System.getProperty("java.version"));
      }

      version.append(" (");
      version.append(System.getProperty("java.vendor"));
      version.append(')');
      return version.toString();
   }

   /**
    * Determine maximum distance for flowchart owners distance to text labels.
    */
   public int getOwnerDistance() {
      // Preference keys are the Flowchart prefix and the name joined by a dot. The value falls
      // back to 10 when unset.
      return (ElviMex.app.prefs.getAsInt(prefStrs.Flowchart + "." + prefStrs.MaxTextToOwnerDistance, 10));
   }

   /**
    * Get snap to grid value.
    */
   public int getGridSpacing() {
      // This falls back to a 30 pixel grid when the preference is unset.
      return (ElviMex.app.prefs.getAsInt(prefStrs.Flowchart + "." + prefStrs.GridSpacing, 30));
   }

   /**
    * Get initial arc style: 0 straight line, 1 single point bezier, 2 double point bezier.
    */
   int getArcStyle() {
      // A missing or unrecognised preference value leaves the default style 1, the single point
      // bezier.
      int ret = 1;
      String arcStyle = ElviMex.app.prefs.getAsString(prefStrs.Flowchart + "." + prefStrs.ArcStyle);
      if (arcStyle != null) {
         if (arcStyle.equals(prefStrs.StraightLine))
            ret = 0;
         if (arcStyle.equals(prefStrs.SinglePointBezierCurve))
            ret = 1;
         if (arcStyle.equals(prefStrs.DoublePointBezierCurve))
            ret = 2;
      }
      return (ret);
   }

   /**
    * Get Display grid on initially flag.
    */
   public boolean getGridOnInitially() {
      // The grid is shown by default when the preference is unset.
      return (ElviMex.app.prefs.getAsBoolean(prefStrs.Flowchart + "." + prefStrs.GridOnInitially, true));
   }

   /**
    * Get Show drag alerts flag.
    */
   public boolean getDragAlert() {
      // This is read on every call, so a changed preference affects the next drag alert without a
      // restart.
      return (ElviMex.app.prefs.getAsBoolean(prefStrs.Flowchart + "." + prefStrs.ShowDragAlerts, true));
   }

   /**
    * Get use small icons flag.
    */
   public boolean getSmallIcons() {
      // Small icons are the default when the preference is unset.
      return (ElviMex.app.prefs.getAsBoolean(prefStrs.Flowchart + "." + prefStrs.SmallIcons, true));
   }

   public static String version = "8.5.0";
   /**
    * This is an application-private clipboard, separate from the system clipboard that copyPixels
    * writes to.
    */
   public static final Clipboard clipboard = new Clipboard("Visual Madonna");
   public ImageList imageList;

   /**
    * Place the supplied pixel array on the system clipboard as a TransferableImage.
    * 
    * @param pixels
    *           pixel array
    * @param width
    *           int
    * @param height
    *           int
    */
   public static void copyPixels(Object pixels, int width, int height) {
      TransferableImage image = ClipboardImageFactory.createTransferableImage(pixels, width, height);
      ClipboardImageFactory.copyToSystemClipboard(image);
   }

   /**
    * Determine default window bounds based on the screen size.
    * 
    */
   public static Rectangle getDefaultWindowBounds() {
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      // This is 70 percent of each screen dimension, truncated. For example, a 1920x1080 screen
      // gives 1344x756 at the origin.
      return (new Rectangle(0, 0, (int) (dim.width * .7), (int) (dim.height * .7)));
   }
}
