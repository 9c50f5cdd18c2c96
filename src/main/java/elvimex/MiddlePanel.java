package elvimex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The middle area of a document: two tab panes, leftts and rightts, in a split pane. Unsplit,
 * every tab is in leftts and the divider is at the far end; split, the selected tab moves to
 * rightts. getComponents() gives the panels of the tabs of both panes, which is what MultiPanel
 * looks through to find a panel.
 */
public class MiddlePanel extends JPanel {

    public TabSplitter leftts = new TabSplitter();
    public TabSplitter rightts = new TabSplitter();
    private JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, leftts, rightts);
    /**
     * The value starts at 1.0, which gives all the room to leftts, the unsplit layout.
     */
    private double dividerPercent = 1.0;
    /**
     * This stays true until the proportion has been applied while the panel shows. Until then the
     * divider location does not reflect dividerPercent.
     */
    private boolean dividerPending = true;
    private Document doc;

    public MiddlePanel() {
        setLayout(new BorderLayout());
        splitPane.setResizeWeight(dividerPercent);
        splitPane.setOneTouchExpandable(true);
        // Zero minimum sizes let the divider reach either end, including 1.0 with an empty
        // rightts.
        leftts.setMinimumSize(new Dimension(0, 0));
        rightts.setMinimumSize(new Dimension(0, 0));
        add(splitPane, BorderLayout.CENTER);
    }

    public void setDoc(Document doc) {
        this.doc = doc;
        leftts.setDoc(doc);
        rightts.setDoc(doc);
    }

    public int getOrientation() {
        return splitPane.getOrientation();
    }

    public void setOrientation(int orientation) {
        splitPane.setOrientation(orientation);
    }

    /** Where the divider is, from 0 (all to rightts) to 1 (all to leftts). */
    public double getDividerPercent() {
        if (dividerPending) return dividerPercent;
        // This is the usable length, without the divider. With a width of 505, a divider of 5 and
        // a location of 250, it gives 250 / 500 = 0.5.
        int size = (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT ? splitPane.getWidth() : splitPane.getHeight())
                - splitPane.getDividerSize();
        // Before the pane has a size, the stored value is returned.
        if (size <= 0) return dividerPercent;
        return Math.max(0.0, Math.min(1.0, splitPane.getDividerLocation() / (double) size));
    }

    public void setDividerPercent(double percent) {
        dividerPercent = percent;
        dividerPending = true;
        // extra room is shared in the same proportion, so the divider keeps its place on resizing
        splitPane.setResizeWeight(percent);
        revalidate();
        repaint();
    }

    /**
     * The divider can be placed by proportion only once the split pane has a size, and a split
     * pane that has not been painted yet keeps its divider where it was when it grows; so the
     * proportion is applied again until the panel shows. An empty rightts gets no room.
     */
    public void doLayout() {
        super.doLayout();
        // With no size yet, every proportion would give location 0.
        if (splitPane.getWidth() <= 0 || splitPane.getHeight() <= 0) return;
        // This check comes first, so an empty rightts stays collapsed whatever dividerPercent
        // holds.
        if (rightts.getTabCount() == 0)
            placeDivider(1.0);
        else if (dividerPending) {
            placeDivider(dividerPercent);
            if (isShowing()) dividerPending = false;
        }
    }

    private void placeDivider(double percent) {
        int size = (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT ? splitPane.getWidth() : splitPane.getHeight())
                - splitPane.getDividerSize();
        // With a size of 500 and a percent of 0.5, loc is 250.
        int loc = (int) (size * percent);
        if (splitPane.getDividerLocation() != loc) splitPane.setDividerLocation(loc);
    }

    public void setSelectedComponent(Component comp) {
        if (leftts.containsComponent(comp))
            leftts.setSelectedComponent(comp);
        else if (rightts.containsComponent(comp))
            rightts.setSelectedComponent(comp);
    }

    public void setTabTitle(DocPanel dp, String title) {
        leftts.setTabTitle(dp, title);
        rightts.setTabTitle(dp, title);
    }

    /** Removes the panel's tab; the panel itself is closed by its caller. */
    public void closePanel(DocPanel dp) {
        // The panel is in one pane; removing it from the other changes nothing.
        leftts.remove(dp);
        rightts.remove(dp);
        // Removing the last tab of rightts returns the panel to the unsplit layout.
        if (rightts.getTabCount() == 0 && leftts.getTabCount() > 0 && getDividerPercent() < 1.0)
            setDividerPercent(1.0);
    }

    /** The panels of the tabs of both panes. */
    public Component[] getComponents() {
        Vector<Component> v = new Vector<Component>();
        for (int i = 0; i < leftts.getTabCount(); i++) v.add(leftts.getComponentAt(i));
        for (int i = 0; i < rightts.getTabCount(); i++) v.add(rightts.getComponentAt(i));
        return v.toArray(new Component[v.size()]);
    }

    /** Splitting needs a second tab in leftts and nothing yet in rightts. */
    public boolean canSplit() {
        return rightts.getTabCount() == 0 && leftts.getTabCount() > 1;
    }

    public boolean canUnsplit() {
        return rightts.getTabCount() > 0;
    }

    /** Moves the selected tab of leftts to rightts and shows both halves. */
    public void splitWindow(int orientation) {
        if (!canSplit()) return;
        int idx = leftts.getSelectedIndex();
        // With no selection, the last tab moves.
        if (idx < 0) idx = leftts.getTabCount() - 1;
        moveTab(leftts, idx, rightts);
        splitPane.setOrientation(orientation);
        // After a split, each half gets half the room.
        setDividerPercent(0.5);
        // The split changes the document's layout, so the document is marked as changed.
        if (doc != null) doc.setDirty(true);
    }

    /** Moves every tab back to leftts and hides the right half. */
    public void unsplitWindow() {
        while (rightts.getTabCount() > 0) moveTab(rightts, 0, leftts);
        setDividerPercent(1.0);
        if (doc != null) doc.setDirty(true);
    }

    private void moveTab(TabSplitter from, int idx, TabSplitter to) {
        Component comp = from.getComponentAt(idx);
        // The title is read before the tab is removed, because removing the tab drops its title.
        String title = from.getTitleAt(idx);
        from.removeTabAt(idx);
        to.addTab(title, comp);
        // The moved tab becomes the selected tab in its new pane.
        to.setSelectedComponent(comp);
    }
}
