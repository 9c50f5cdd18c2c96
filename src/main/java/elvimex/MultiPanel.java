/*
 * Lays out a document view as three side-by-side containers, a left and a right SidePanel that
 * each hold one DocPanel and a tabbed middle panel, separated by two draggable Dividers.
 * TripleLayoutManager places them, and Divider drags feed it new side widths plus which divider
 * moved, so it knows which side to shrink when the middle would fall below its minimum. addPanel
 * routes each DocPanel by its mp_which value. saveMe and loadMe write and read a tagged line
 * format. Print, preview and export ask the user to pick one contained DocPanel through
 * PanelChoiceDialog, then delegate to it.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Holds a number of DocPanels in three containers.
 */
public class MultiPanel extends DocPanel
{

   /**
    * Modes handed to PanelChoiceDialog by printPreview, print and saveAs.
    */
   public static final int PRINTPREVIEW = 0;
   public static final int PRINT = 1;
   public static final int EXPORT = 2;

   /**
    * Values compared against DocPanel.mp_which in addPanel; MP_NONE and any unlisted value match
    * no branch, so such a panel is not added.
    */
   public static final int MP_NONE = 0;
   public static final int MP_LEFT = 1;
   public static final int MP_MIDDLE = 2;
   public static final int MP_RIGHT = 3;

   public static String id = "elvimex.MultiPanel";

   /**
    * Plain BorderLayout holder for the outer left and right containers; it refuses closing,
    * saving, printing and export, and its closePanel does nothing.
    */
   private class SidePanel extends DocPanel
   {
      public SidePanel()
      {
         setLayout(new BorderLayout());
         setVisible(true);
         // The 150 minimum width is below TripleLayoutManager's panelWidth of 200, so during
         // layout the 200 floor is the one that takes effect.
         setMinimumSize(new Dimension(150, 100));
         setPreferredSize(new Dimension(200, 400));
      }

      public void closePanel(DocPanel dp)
      {
      };

      public void setSelectedComponent(Component comp)
      {}

      public void init()
      {
      }

      protected boolean isClosable()
      {
         return false;
      }

      public boolean canExport()
      {
         return false;
      }

      public boolean canSave()
      {
         return false;
      }

      public void saveAs() throws IOException
      {}

      public void print()
      {}

      public void printPreview()
      {}

      public boolean canPrint()
      {
         return false;
      }
   }

   public SidePanel leftPanel = new SidePanel();
   public MiddlePanel middlePanel = new MiddlePanel();
   public SidePanel rightPanel = new SidePanel();

   private Divider westDiv, eastDiv;

   /**
    * Places the left, middle and right containers and the two Dividers in one row spanning the
    * target's full inner height.
    */
   public class TripleLayoutManager implements LayoutManager
   {
      private JPanel left, right, middle;
      int panelWidth = 200, panelHeight = 500;
      /**
       * Persist between layouts and are written directly by Divider while dragging; they start at
       * 0, so the first layout raises them to the 200 floor.
       */
      int leftWidth, rightWidth;

// This is used to re-position the divider line between two panels
//   when one has been resized to make room for the other.
//   It is set when a divider is being dragged and when the LayoutManager needs to
//   decide which panel to resize.
//   whichDivider vals: 0 unknown, -1 West divider, 1 East divider
      int whichDivider = 0;

      /**
       * Overrides the 200x400 preferred size that SidePanel sets for itself, giving all three
       * containers 200x500.
       */
      public TripleLayoutManager(JPanel aleft, JPanel amiddle, JPanel aright)
      {
         left = aleft;
         middle = amiddle;
         right = aright;
         Dimension prefDim = new Dimension(panelWidth, panelHeight);
         left.setPreferredSize(prefDim);
         middle.setPreferredSize(prefDim);
         right.setPreferredSize(prefDim);
      }

      public void addLayoutComponent(String name, Component comp)
      {}

      /**
       * Nulling the reference makes later layout passes skip that slot, since layoutContainer
       * checks each slot for null before placing it.
       */
      public void removeLayoutComponent(Component comp)
      {
      if (comp == left)
         left = null;
      else if (comp == right)
         right = null;
      else if (comp == middle)
         middle = null;
      }

      /**
       * Adds the three minimum widths whether or not each container is visible, leaves out the
       * divider widths, and uses the fixed panelHeight as the height.
       */
      public Dimension minimumLayoutSize(Container parent)
      {
         //Apparently not restrictions on size of container
         Dimension leftMin = left.getMinimumSize();
         Dimension middleMin = middle.getMinimumSize();
         Dimension rightMin = right.getMinimumSize();
         return new Dimension(leftMin.width + middleMin.width + rightMin.width,
                              panelHeight);
      }

      public Dimension preferredLayoutSize(Container parent)
      {
         return minimumLayoutSize(parent);
      }

      /**
       * Reads westDiv and eastDiv, which the MultiPanel constructor creates after this manager
       * exists, so a layout pass needs that constructor to have finished.
       */
      public void layoutContainer(Container target)
      {
         Insets insets =  target.getInsets();
         int north = insets.top;
         int south = target.getSize().height - insets.bottom;
         int west =  insets.left;
         int east =  target.getSize().width - insets.right;
         int middleWidth = 0, leftDivWidth=0, rightDivWidth=0;

         // If all three containers are visible, adjust sizes
         Dimension leftMin = left.getMinimumSize();
         Dimension rightMin = right.getMinimumSize();
         Dimension middleMin = middle.getMinimumSize();
         // Each visible side keeps its current width but never less than its own minimum or
         // panelWidth; for example, a left panel dragged down to 170 is laid out at 200 again.
         if (left != null && left.isVisible()) {
            leftWidth = Math.max(leftWidth, leftMin.width);
            leftWidth = Math.max(leftWidth, panelWidth);
         }
         else {leftWidth = 0;}
         if (right != null && right.isVisible()) {
            rightWidth = Math.max(rightWidth, rightMin.width);
            rightWidth = Math.max(rightWidth, panelWidth);
         }
         else {rightWidth = 0;}
         if (middle != null && middle.isVisible()) {
            if (left != null && left.isVisible())
               leftDivWidth = 4; // width of left divider
            if (right != null && right.isVisible())
               rightDivWidth = 4; // width of right divider
            // With a width of 1000, no insets and both sides at 200, the middle gets 1000 - (200 +
            // 200 + 4 + 4) = 592.
            middleWidth = east - west - (leftWidth + rightWidth + leftDivWidth + rightDivWidth);
            if (middleWidth < middleMin.width) {
               // The control that is expanding must adjust itself leaving
               //   room for the middle control to fit
               if (whichDivider == -1) {
                  // Example: the width is 500 and the middle minimum is 150, so middleWidth is 500
                  // - 408 = 92. With the west divider dragged, leftWidth drops by 58 to 142 and
                  // the middle gets 150.
                  leftWidth -= middleMin.width - middleWidth;
                  middleWidth = middleMin.width;
               }
               else if (whichDivider == 1) {
                  rightWidth -= middleMin.width - middleWidth;
                  middleWidth = middleMin.width;
               }
               else {
                  // We're not dragging a divider but the availible space is
                  //   less than the minimum.  Choose the least cramped panel
                  int rightOver = rightWidth - right.getMinimumSize().width;
                  int leftOver = leftWidth - left.getMinimumSize().width;
                  if (leftOver > rightOver)
                     leftWidth -= middleMin.width - middleWidth;
                  else rightWidth -= middleMin.width - middleWidth;
                  middleWidth = middleMin.width;
               }
            }
            westDiv.setVisible(left != null && left.isVisible());
            eastDiv.setVisible(right != null && right.isVisible());
         }
         else {
            // 1 or 2 side panels are taking up the space
            if (right.isVisible())
               leftWidth = (east - west)/2;
            else leftWidth = east - west;
            if (left.isVisible())
               rightWidth = (east - west)/2;
            else rightWidth = (east - west);
         }
         if (left != null && left.isVisible())
            left.setBounds(west, north, leftWidth, south - north);
         if (right != null && right.isVisible()) {
            // The right side is anchored to the east edge, and the east divider sits just left of
            // it.
            right.setBounds(east - rightWidth, north, rightWidth, south - north);
         }
         if (middle != null && middle.isVisible()) {
            middle.setBounds(west + leftWidth + leftDivWidth, north, middleWidth, south - north);
            if (left != null && left.isVisible())
               westDiv.setBounds(west + leftWidth, north, leftDivWidth, south - north);
            if (right != null && right.isVisible())
               eastDiv.setBounds(east - rightWidth - rightDivWidth, north, rightDivWidth, south - north);
         }
      }
   }

   /**
    * A 4-pixel strip between a side container and the middle. Its drag events change the layout
    * manager's side width and mark which divider is moving, then trigger a new layout pass.
    */
   class Divider extends JPanel implements MouseListener, MouseMotionListener
   {
      Point anchor;
      MultiPanel mp;
      boolean isWest;

      public Divider(MultiPanel mp, boolean isWest)
      {
         this.mp = mp;
         this.isWest = isWest;
         setBackground(Color.lightGray);
         addMouseListener(this);
         addMouseMotionListener(this);
      }

      public Dimension getMinimumSize()
      {
         return new Dimension(4, 300);
      }

      public Dimension getPreferredSize()
      {
         return getMinimumSize();
      }

      public void mouseEntered(MouseEvent me)
      {
         setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
      }

      public void mouseExited(MouseEvent me)
      {
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }

      /**
       * Clearing the anchor makes the next drag start fresh. Resetting whichDivider to 0 makes
       * later layouts that are short of room use the least-cramped rule instead.
       */
      public void mouseReleased(MouseEvent me)
      {
         anchor = null;
         mp.tlm.whichDivider = 0;
      }

      public void mousePressed(MouseEvent me)
      {
      }

      public void mouseClicked(MouseEvent me)
      {
      }

      public void mouseDragged(MouseEvent me)
      {
         Point pt = me.getPoint();
         // The first drag event only records the start point; later events measure their offset
         // from that same point.
         if (anchor == null)
            anchor = new Point(pt);
         else {
            int diff = pt.x - anchor.x;
            // Dragging the west divider right widens the left panel. Dragging the east divider
            // right narrows the right panel by the same amount, for example 10 pixels right makes
            // it 10 narrower.
            if (isWest) {
               Dimension leftSize = mp.leftPanel.getSize();
               leftSize.width += diff;
               mp.tlm.leftWidth = leftSize.width;
               mp.tlm.whichDivider = -1;
            }
            else {
               Dimension rightSize = mp.rightPanel.getSize();
               rightSize.width -= diff;
               mp.tlm.rightWidth = rightSize.width;
               mp.tlm.whichDivider = 1;
            }
            // revalidate queues a new layout, which applies the stored width and clamps it to the
            // minimums.
            mp.invalidate();
            mp.revalidate();
         }
      }

      public void mouseMoved(MouseEvent me)
      {
      }

   }

   private TripleLayoutManager tlm
         = new TripleLayoutManager(leftPanel, middlePanel, rightPanel);

   /**
    * The three containers are added before the dividers, but placement comes entirely from
    * setBounds in TripleLayoutManager, not from child order.
    */
   public MultiPanel()
   {
      setLayout(tlm);
      add(leftPanel);
      add(middlePanel);
      add(rightPanel);
      westDiv = new Divider(this, true);
      add(westDiv);
      eastDiv = new Divider(this, false);
      add(eastDiv);

      makeMaximizable = true; // Documents containing MultiPanels can maximize
   }

   public void setMiddlePanelSelectedComponent(Component comp)
   {
      middlePanel.setSelectedComponent(comp);
   }

   /**
    * Passes the document down to each container as well as to this panel.
    */
   public void setDoc(Document doc)
   {
      super.setDoc(doc);
      leftPanel.setDoc(doc);
      rightPanel.setDoc(doc);
      middlePanel.setDoc(doc);
   }

   /**
    * returns the selected component of the selected TabbedPane, which ever that is
    */
   public DocPanel getMiddleSelectedDocPanel()
   {
      // Looks only at the selected tab of each of the middle panel's two tab groups.
      DocPanel left = (DocPanel) middlePanel.leftts.getSelectedComponent();
      DocPanel right = (DocPanel) middlePanel.rightts.getSelectedComponent();
      if (left != null && right == null)
         return left;
      else if (right != null && left == null)
         return right;
      else if (left != null && right != null) {
         // Whichever tab was accessed most recently overall will be returned
         if (left.lastAccessed.compareTo(right.lastAccessed) < 0) {
            return right;
         }
         else
            return left;
      }
      return null;
   }

   public Dimension getMinimumSize()
   {
      return tlm.minimumLayoutSize(this);
   }

   public Component[] getMiddleComponents()
   {
      return middlePanel.getComponents();
   }

   /**
    * Searches only the direct children of each container and returns the container holding dp, or
    * null when dp is in none of them.
    */
   private JPanel getContainer(DocPanel dp)
   {
      Component[] left = leftPanel.getComponents();
      int i;
      for (i = 0; i < left.length; i++)
         if (left[i] == dp) {
            return tlm.left;
         }
      Component[] middle = middlePanel.getComponents();
      for (i = 0; i < middle.length; i++)
         if (middle[i] == dp) {
            return tlm.middle;
         }
      Component[] right = rightPanel.getComponents();
      for (i = 0; i < right.length; i++)
         if (right[i] == dp) {
            return tlm.right;
         }
      return null;
   }

   public void togglePanel(DocPanel dp)
   {
      // Flips visibility of the whole container holding dp, not just dp itself.
      JPanel pan = getContainer(dp);
      pan.setVisible(!pan.isVisible());
      pan.invalidate();
      pan.validate();
      pan.repaint();
   }

   public boolean panelIsVisible(DocPanel dp)
   {
      JPanel pan = getContainer(dp);
      return pan.isVisible();
   }

   public void showPanel(String panelId)
   {
      DocPanel dp = findDocPanelById(panelId);
      if (dp != null) {
         JPanel pan = getContainer(dp);
         if (pan != null) {
            pan.setVisible(true);
         }
      }
   }

   /**
    * Only the strings "left", "middle" and "right" have an effect; any other value is ignored.
    */
   public void hideContainer(String which)
   {
      if (which.equals("left"))
         leftPanel.setVisible(false);
      else if (which.equals("middle"))
         middlePanel.setVisible(false);
      else if (which.equals("right"))
         rightPanel.setVisible(false);
   }

   public void showContainer(String which)
   {
      if (which.equals("left"))
         leftPanel.setVisible(true);
      else if (which.equals("middle"))
         middlePanel.setVisible(true);
      else if (which.equals("right"))
         rightPanel.setVisible(true);
   }

   public void hidePanel(String panelId)
   {
      DocPanel dp = findDocPanelById(panelId);
      if (dp != null) {
         JPanel pan = getContainer(dp);
         if (pan != null) {
            pan.setVisible(false);
         }
      }
   }

   /**
    * Every container is asked to close dp; a SidePanel's closePanel does nothing.
    */
   public void closePanel(DocPanel dp)
   {
      leftPanel.closePanel(dp);
      rightPanel.closePanel(dp);
      middlePanel.closePanel(dp);
   }

   public void hidePanel(DocPanel dp)
   {
      JPanel pan = getContainer(dp);
      if (pan != null) {
         pan.setVisible(false);
      }
   }

   /**
    * removeAll means the left container holds at most one DocPanel, and a new one replaces the
    * old. The method always reports success.
    */
   public boolean addToLeftPanel(DocPanel dp)
   {
      leftPanel.removeAll();
      leftPanel.add(dp, BorderLayout.CENTER);
      return true;
   }

   public boolean addToRightPanel(DocPanel dp)
   {
      rightPanel.removeAll();
      rightPanel.add(dp, BorderLayout.CENTER);
      return true;
   }

   /**
    * Middle panels always go into the left tab group, titled with the panel's name. The middle
    * container is made visible and the new tab selected, so it comes to the front.
    */
   public boolean addToMiddlePanel(DocPanel dp)
   {
      middlePanel.leftts.addTab(dp.getName(), dp);

      middlePanel.setVisible(true);
      middlePanel.leftts.setSelectedComponent(dp);

      return true;
   }

   /**
    * Removes dp from all four places it could be held, so callers need not know where it sits.
    */
   public void removePanel(DocPanel dp)
   {
      leftPanel.remove(dp);
      rightPanel.remove(dp);
      middlePanel.leftts.remove(dp);
      middlePanel.rightts.remove(dp);
   }

   /**
    * Add a DocPanel to another panel
    *
    * @param dp
    * @return true if successful
    */
   public boolean addPanel(DocPanel dp)
   {
      boolean ret = false;

      // Don't add bogus panels
      if (dp.is_bogus)
         return false;

      // "which" specifies which panel to add to
      if (dp.mp_which == MP_LEFT) {
         ret = addToLeftPanel(dp);
      }
      else if (dp.mp_which == MP_MIDDLE) {
         ret = addToMiddlePanel(dp);
      }
      else if (dp.mp_which == MP_RIGHT) {
         ret = addToRightPanel(dp);
      }

      return ret;
   }

   /**
    * Returns all DocPanels in this container
    * @return a Vector of DocPanels
    */
   public Vector<DocPanel> getAllDocPanels()
   {
      // Collects the direct DocPanel children in left, middle, right order. That order decides
      // which panel findDocPanelById returns when two share an id.
      int i = 0;
      Vector<DocPanel> vec = new Vector<DocPanel>();
      Component[] left = leftPanel.getComponents();
      for (i = 0; i < left.length; i++)
         if (left[i] instanceof DocPanel) {
            vec.add((DocPanel) left[i]);
         }
      Component[] middle = middlePanel.getComponents();
      for (i = 0; i < middle.length; i++)
         if (middle[i] instanceof DocPanel) {
            vec.add((DocPanel) middle[i]);
         }
      Component[] right = rightPanel.getComponents();
      for (i = 0; i < right.length; i++)
         if (right[i] instanceof DocPanel) {
            vec.add((DocPanel) right[i]);
         }
      return vec;
   }

   /**
    * Returns the DocPanels in this container which has the specified %panelId%
    * @return that DocPanel or null if not found
    */
   public DocPanel findDocPanelById(String panelId)
   {
      // Linear search that returns the first id match, or null.
      Vector<DocPanel> vec = getAllDocPanels();
      for (int i = 0; i < vec.size(); i++) {
         DocPanel dp = vec.elementAt(i);
         if (dp.getId().equals(panelId))
            return dp;
      }
      return null;
   }

   public boolean canSave()
   {
      return true;
   }

   private void saveConf(BufferedWriter bw) throws Exception
   {
      bw.write("<MultiPanelConf>\n");
      bw.write("<Vis> "+
            leftPanel.isVisible()+" "+
            middlePanel.isVisible()+" "+
            rightPanel.isVisible()+
            " </Vis>\n");

      bw.write("</MultiPanelConf>\n");
   }

   public void saveMe(BufferedWriter bw) throws java.io.IOException, Exception
   {

      // Layout: the opening id line, then the superclass data, then the divider percent and
      // orientation lines, then each tab group preceded by an idx line of 0 or 1, then the closing
      // id line and a blank line. loadMe reads back this order.
      bw.write(getIdInBracketsNl());

      // Save the Component of MultiPanel
      super.saveMe(bw);

      // Save the TabbedPanes
      bw.write("<DividerPercent> " + middlePanel.getDividerPercent() + " </DividerPercent>\n");
      bw.write("<Orientation> " + middlePanel.getOrientation() + " </Orientation>\n");
      // The left side in the UI, containing the lower indexed docpanels, is labeled idx=0
      if (middlePanel.leftts != null) {
         bw.write("<idx> 0 </idx>\n");
         middlePanel.leftts.saveMe(bw);
      }
      if (middlePanel.rightts != null) {
         bw.write("<idx> 1 </idx>\n");
         middlePanel.rightts.saveMe(bw);
      }

      bw.write(getNotIdInBracketsNl());

      bw.write("\n");
   }

   public void loadMe(LineNumberReader br)
         throws java.io.IOException, IllegalAccessException,
                InstantiationException, ParseException,
                ClassNotFoundException, Exception
   {
      boolean done = false;
      int idx = 0;
      int orientation = 0;
      double dividerPercent = 1.0;

      // Reads line by line until the closing id tag. Running out of input first raises
      // ParseException carrying the current line number.
      while (!done) {
         String line = br.readLine();
         if (line == null)
            throw new ParseException("" + br.getLineNumber());

         if (line.startsWith("<DocPanel>")) {
            super.loadMe(br);
         }

         else if (line.startsWith(getNotIdInBrackets())) {
            break;
         }

         else if (line.startsWith("<idx>")) {
            // Tag lines have the form "<Tag> value </Tag>", so the second whitespace-separated
            // token is the value.
            StringTokenizer st = new StringTokenizer(line);
            st.nextToken();
            String idxstr = st.nextToken();
            idx = Integer.parseInt(idxstr);
         }

         else if (line.startsWith("<DividerPercent>")) {
            StringTokenizer st = new StringTokenizer(line);
            st.nextToken();
            String tmpstr = st.nextToken();
            dividerPercent = Double.parseDouble(tmpstr);
            middlePanel.setDividerPercent(dividerPercent);
         }

         else if (line.startsWith("<Orientation>")) {
            StringTokenizer st = new StringTokenizer(line);
            st.nextToken();
            String tmpstr = st.nextToken();
            orientation = Integer.parseInt(tmpstr);
            middlePanel.setOrientation(orientation);
         }

         else if (line.startsWith("<TabSplitter>")) {
            // The most recent idx line picks which tab group reads the following TabSplitter
            // block. It defaults to 0, and any nonzero idx goes to the right group.
            if (idx == 0) {
               middlePanel.leftts.loadMe(br);
            }
            else {
               middlePanel.rightts.loadMe(br);
            }
         }

         else {
            // Lines with no recognised tag go to the loading document, if there is one; otherwise
            // they are dropped.
            if (Document.loadDoc != null)
               Document.loadDoc.loadPanel(br, line);
         }
      } // while
   }

   public boolean canExport()
   {
      return true;
   }


   public void saveAs() throws IOException
   {
      // After the dialog is shown, its selection is read. A null selection means nothing was
      // chosen, and the method does nothing.
      PanelChoiceDialog dlog = new PanelChoiceDialog(this, EXPORT);
      dlog.setVisible(true);
      DocPanel dp = dlog.getSelectedDocPanel();
      if (dp != null)
         dp.saveAs();
   }

   public boolean canPrint()
   {
      return true;
   }

   public void printPreview()
   {
      // Same choose-then-delegate pattern as saveAs, using preview mode.
      PanelChoiceDialog dlog = new PanelChoiceDialog(this, PRINTPREVIEW);
      dlog.setVisible(true);
      DocPanel dp = dlog.getSelectedDocPanel();
      if (dp != null)
         dp.printPreview();
   }

   public void print()
   {
      // Same choose-then-delegate pattern as saveAs, using print mode.
      PanelChoiceDialog dlog = new PanelChoiceDialog(this, PRINT);
      dlog.setVisible(true);
      DocPanel dp = dlog.getSelectedDocPanel();
      if (dp != null)
         dp.print();
   }

   public void init()
   {
      // No need to init this particular one
   }

   public boolean isClosable()
   {
      return false;
   }
   public void closeIt() { };

   public void setTabTitle(DocPanel dp, String title)
   {
      middlePanel.setTabTitle(dp, title);
   }
}
