/*
 * Shows one flowchart model in a document panel: a PageView for the model fills the centre, either
 * directly or inside a scroll pane, with a Toolbar in a ScrollableBar above it. Menu and toolbar
 * actions are public Command fields whose execute and enabled methods call private do and can
 * helpers. Most of these cast contained() to PageView and do nothing or report false while it is
 * null, which it is until setModelInfo has run. Work that must wait for the event queue is posted
 * as CustomEvent objects, which processEvent hands back to their own handleEvent. saveMe writes
 * tagged lines that loadMe reads back, turning the stored model id into a ModelInfo and a view.
 */
package ixvaNor;

import com.widgets.ScrollableBar;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JScrollPane;

import elvimex.DocPanel;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.MultiPanel;
import elvimex.ParseException;
import elvimex.cn;

import utils.PrintPreview;

public class ModelPanel extends DocPanel
{

    public static String id =   "ixvaNor.ModelPanel";
    /**
     * Builds an empty panel: modelInfo, contents and toolbar stay null until setModelInfo runs,
     * for example from loadMe when it reads a model id line.
     */
    public ModelPanel ()
		{
        setBackground(defaultBackgroundColor);
        setName(cn.flowchartStr);
        mp_which = MultiPanel.MP_MIDDLE;
        set_title_suffix(cn.flowchartStr);
        storeName = false;
        setLayout(new BorderLayout());
        // Any exception from jbInit is printed and swallowed, so construction always completes.
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
		}
    public String getShortId()
    {
        return "Flowchart";
    }

    public void init()
    {
    }
    protected boolean isClosable()
    {
        return true;
		}
    /**
     * Does nothing while the flowchart is updating its equations; otherwise the view must already
     * exist, because the cast result is used without a null check.
     */
    public void setLocked (boolean on) throws Exception
    {
        if (modelInfo.fc.updatingEquations)
            return;
        PageView pageview = (PageView) contained();
        pageview.setLocked(on);
		}
		/**
		 * Assigning the same document again is a no-op.
		 */
		public void setDoc(Document newdoc)
		{
        if (newdoc != doc)
				{
            doc = newdoc;
				}
		}
    /**
     * Clamps the model's stored window rectangle to the screen, starting from the default window
     * bounds when the stored one is empty. Example: on a 1280x800 screen, x=1000 with width 400
     * ends at 1400, so x becomes 880.
     */
    private void updateSize (ModelInfo info)
    {
        Rectangle rect = info.getWinRect();
        if (rect.isEmpty())
            rect = IxvaNor.getDefaultWindowBounds();

        // make sure it is within the screen bounds
        Dimension screenSize = getToolkit().getScreenSize();
        // Width and height are clamped before the position, so the later screen-size-minus-width
        // step can never make x or y negative.
        if (rect.width > screenSize.width)
            rect.width = screenSize.width;
        if (rect.height > screenSize.height)
            rect.height = screenSize.height;
        if (rect.x < 0)
            rect.x = 0;
        else if (rect.x + rect.width > screenSize.width)
            rect.x = screenSize.width - rect.width;
        if (rect.y < 0)
            rect.y = 0;
        else if (rect.y + rect.height > screenSize.height)
            rect.y = screenSize.height - rect.height;

    }
    /**
     * Creates a new PageView for the model, stores it as contents and builds the toolbar against
     * it. The view's own methods depend on this step, so it must come before locking, redrawing,
     * loading grid or background settings, or saving.
     */
    public void setModelInfo(ModelInfo info)
        throws Exception
    {
        modelInfo = info;
        PageView pageView = new PageView(info);
        contents = pageView;

        toolbar = new Toolbar (pageView, this);
        add("North", new ScrollableBar (toolbar));
        toolbar.setVisible(true);

        // The layout choice is made here only; getHScroll and getVScroll read the same flag later
        // and expect scrollPane to exist whenever it is true.
        if (usingScrollbars)
        {
            scrollPane = new JScrollPane(pageView,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // Each arrow click on either scroll bar moves the view by 8 pixels.
            scrollPane.getVerticalScrollBar().setUnitIncrement(8);
            scrollPane.getHorizontalScrollBar().setUnitIncrement(8);
            add(scrollPane, BorderLayout.CENTER);
        }
        else
        {
            add(pageView, BorderLayout.CENTER);
        }

        // updateTitle sets both the component name and the title suffix from the model name, and
        // validate lays out the components just added.
        updateSize(info);
        updateTitle();
        validate();
		}

    /**
     * Unlike the empty constructor, this one sets no name itself; setModelInfo calls updateTitle,
     * which supplies it.
     */
    public ModelPanel(ModelInfo info)
        throws Exception
		{
        setBackground(defaultBackgroundColor);
        mp_which = MultiPanel.MP_MIDDLE;
        setLayout(new BorderLayout ());
        setModelInfo(info);
		}

    /**
     * CustomEvent objects carry their own handler. Every other event goes to the normal AWT
     * processing.
     */
    protected void processEvent (AWTEvent e)
    {
        if (e instanceof CustomEvent)
            ((CustomEvent) e).handleEvent ();
        else
            super.processEvent(e);
    }
    public void redraw ()
        throws Exception
    {
        PageView view = (PageView) contained ();
        if (view != null)
            view.redraw();
    }
    /**
     * Opens a load-mode FileDialog titled by importRemoveText. When the user cancels, the
     * directory or file is null, and nothing is imported.
     */
    private void importImage()
        throws Exception
    {
        FileDialog fd = new FileDialog (getFrame(),
            importRemoveText(true), FileDialog.LOAD);
        fd.setVisible(true);
        String dir = fd.getDirectory();
        String fn = fd.getFile();
        if (dir != null && fn != null)
        {
            PageView view = (PageView) contained ();
            if (view != null)
                view.importImage(new File (dir, fn));
        }
    }
    /**
     * Removal uses the same view method as import, passing a null file.
     */
    private void removeImage ()
        throws Exception
    {
        PageView view = (PageView) contained();
        if (view != null)
            view.importImage(null);
    }
    private boolean canImportRemoveImage(boolean imp)
        throws Exception
    {
        PageView view = (PageView) contained ();
        if (view != null)
        {
            return view.canImportImage(imp);
        }
        return false;
    }
    /**
     * Builds the menu and dialog text from the action and the selection. Example: imp true with no
     * selected icons gives "Import Background Image"; imp false with icons selected gives "Remove
     * Icon Image".
     */
    private String importRemoveText (boolean imp)
        throws Exception
    {
        StringBuffer buf = new StringBuffer(imp ? "Import " : "Remove ");
        buf.append(modelInfo.getSelectedIcons().isEmpty() ? "Background" : "Icon");
        buf.append(" Image");
        return buf.toString();
    }
    /**
     * Copies the selected icons through the model. cmd_Cut runs this and then doDelete.
     */
    public void doCopy()
        throws Exception
    {
        modelInfo.copySelectedIcons();
    }
    /**
     * Copy and cut use the same model check; the flag is false here for copy and true in canCut.
     */
    private boolean canCopy()
        throws Exception
    {
        return modelInfo.canCopySelectedIcons (false);
    }
    private boolean canCut ()
        throws Exception
    {
        return modelInfo.canCopySelectedIcons (true);
    }
    public void doDelete ()
        throws Exception
    {
        PageView view = (PageView) contained ();
        if (view != null)
            view.deleteSelected();
    }
    private boolean canDelete ()
        throws Exception
    {
        PageView view = (PageView) contained ();
        if (view != null)
            return view.canDeleteSelected ();
        return false;
    }
    /**
     * Pastes only when the shared clipboard holds data; the vector goes unchanged to the model's
     * pasteEntries.
     */
    public void doPaste ()
        throws Exception
    {
        Vector clip = getClipboardContents();
        if (clip != null)
            modelInfo.pasteEntries(clip);
    }
    private boolean canPaste ()
        throws Exception
    {
        return getClipboardContents() != null;
    }
    /**
     * Reads the shared IxvaNor clipboard with this panel as requestor and returns null when it is
     * empty. If the content lacks the PESFlavor data flavor, getTransferData throws instead of
     * returning null, so canPaste and doPaste pass that exception on.
     */
    private Vector getClipboardContents ()
        throws Exception
    {
        Vector clip = null;
        Transferable tr = IxvaNor.clipboard.getContents (this);
        if (tr != null)
            clip = (Vector) (tr.getTransferData(PESelection.PESFlavor));
        return clip;
    }
    /**
     * The flag is not used; any dirty-state change only repaints the toolbar so its controls can
     * redraw.
     */
    public void setDirty (boolean onoff)
        throws Exception
    {
        Toolbar tb = getToolbar ();
        if (tb != null)
            tb.repaint();
    }
    /**
     * With a model named Pop the name becomes cn.flowchartStr followed by " - Pop". With a null
     * model name it stays cn.flowchartStr alone.
     */
    public void updateTitle ()
        throws Exception
    {
        String newName = cn.flowchartStr;
        String title = modelInfo.getName();
        if (title != null)
            newName += " - " + title;
        setName(newName);
        set_title_suffix(newName);
    }
    /**
     * The flowchart looks up the model that contains this one; a null result disables
     * cmd_ShowParentWindow and makes showParentWindow do nothing.
     */
    public ModelInfo getParentModel ()
        throws Exception
    {
        return modelInfo.fc.findParentModel(modelInfo);
    }
    public void showParentWindow ()
        throws Exception
    {
        ModelInfo model = getParentModel();
        if (model != null)
            model.openWindow();
    }
    private boolean canShowParentWindow ()
        throws Exception
    {
        return getParentModel() != null;
    }
    public void shape (Rectangle r)
        throws Exception
    {
        setBounds(r.x, r.y, r.width, r.height);
    }
    /**
     * super.setBounds is called only when position or size actually change, so repeated shape
     * calls with the same rectangle cause no relayout.
     */
    public void setBounds(int x, int y, int w, int h)
    {
        Rectangle rect = getBounds();
        if (!(rect.x == x && rect.y == y &&
              rect.width == w && rect.height == h))
        {
            super.setBounds(x, y, w, h);
        }
    }
    public Toolbar getToolbar()
    {
        return toolbar;
    }
    /**
     * Selects every entry in the view, then repair repaints it so the new selection shows.
     */
    public void selectAll()
        throws Exception
    {
        PageView view = (PageView) contained ();
        if (view != null)
        {
            view.selectAll(true);
            view.repair();
        }
    }
    private void copyDiagram ()
        throws Exception
    {
        PageView view = (PageView) contained ();
        if (view != null)
            view.copyImage();
    }
    /**
     * The diagram can be copied only when the view's image rectangle is non-empty.
     */
    private boolean canCopyDiagram ()
        throws Exception
    {
        boolean canDo = false;
        PageView view = (PageView) contained ();
        if (view != null)
        {
            Rectangle r = view.imageRect ();
            canDo = !r.isEmpty();
        }
        return canDo;
    }
    private void doFindOriginal ()
        throws Exception
    {
        PageView view = (PageView) contained ();
        if (view != null)
            view.findOriginal();
    }
    private boolean canFindOriginal ()
        throws Exception
    {
        PageView view = (PageView) contained ();
        if (view != null)
            return view.canFindOriginal();
        return false;
    }
    private void doGroup ()
        throws Exception
    {
        PageView view = (PageView) contained();
        if (view != null)
            view.groupSelected();
    }
    private boolean canGroup ()
        throws Exception
    {
        PageView view = (PageView) contained();
        if (view != null)
            return view.canGroupSelected();
        return false;
    }
    private void doUngroup ()
        throws Exception
    {
        PageView view = (PageView) contained();
        if (view != null)
            view.ungroupSelected();
    }
    private boolean canUngroup ()
        throws Exception
    {
        PageView view = (PageView) contained();
        if (view != null)
            return view.canUngroupSelected();
        return false;
    }
    private void doMoveToParent()
        throws Exception
    {
        PageView view = (PageView) contained();
        if (view != null)
            view.moveToParent();
    }
    private boolean canMoveToParent()
        throws Exception
    {
        PageView view = (PageView) contained();
        if (view != null)
            return view.canMoveToParent();
        return false;
    }
    /**
     * Enabled only when the view has a selected icon that is neither a Connector nor a CloudInfo.
     */
    private boolean canViewInfo()
        throws Exception
    {
        PageView view = (PageView) contained ();
        if (view != null)
        {
            PageEntry pe = ((PageView) contained ()).getSelectedIcon();
            return pe != null && !(pe instanceof Connector)
                && !(pe instanceof CloudInfo);
        }
        return false;
    }
    /**
     * Opens the selected entry with this panel passed as owner; with no selection nothing happens.
     */
    private void doViewInfo()
        throws Exception
    {
        PageView view = (PageView) contained ();
        if (view != null)
        {
            PageEntry pe = view.getSelectedIcon();
            if (pe != null)
                pe.open(this);
        }
    }
    private boolean canShowIcon()
        throws Exception
    {
        PageView view = (PageView) contained ();
        if (view != null)
        {
            PageEntry pe = ((PageView) contained ()).getSelectedIcon();
            return pe != null && !(pe instanceof Connector)
                 && !(pe instanceof CloudInfo);
        }
        return false;
    }
    private void doShowIcon()
        throws Exception
    {
        PageView view = (PageView) contained ();
        if (view != null)
        {
            PageEntry pe = view.getSelectedIcon();
            if (pe != null)
                pe.open(this);
        }
    }
    /**
     * Switches the toolbar to the tool whose name is given. The name must match one the toolbar
     * knows, and the command does nothing while no toolbar exists.
     */
    private class ToolCommand extends Command
    {
        private String name;

        public ToolCommand (String s)
        {
            name = s;
        }
        public void execute ()
            throws Exception
        {
            Toolbar tb = getToolbar();
            if (tb != null)
                tb.setToolByName(name, true);
        }
    }
    /**
     * Passes a fixed action id to the view's doAction.
     */
    private class ArrangeCommand extends Command
    {
        private int action;

        ArrangeCommand (int i)
        {
            action = i;
        }
        public void execute ()
            throws Exception
        {
            PageView view = (PageView) contained ();
            if (view != null)
                view.doAction(action);
        }
    }
    public Flowchart getFlowchart()
        { return modelInfo.fc; }
    /**
     * Returns the horizontal scroll position in pixels, or 0 when the view is not in a scroll
     * pane.
     */
    public int getHScroll()
        throws Exception
    {
        if (usingScrollbars)
            return scrollPane.getHorizontalScrollBar().getValue();
        return 0;
    }
    public int getVScroll()
        throws Exception
    {
        if (usingScrollbars)
            return scrollPane.getVerticalScrollBar().getValue();
        return 0;
    }
    /**
     * All subclasses share the id RESERVED_ID_MAX + 1, and AWT delivers events with ids above that
     * reserved range to the source component's processEvent. Calling post therefore runs
     * handleEvent later on the event dispatch thread, with the panel as source.
     */
    public static abstract class CustomEvent extends AWTEvent
    {
        public CustomEvent (ModelPanel src)
            { super (src, AWTEvent.RESERVED_ID_MAX + 1); }

        public void post()
        {
            Toolkit.getDefaultToolkit().getSystemEventQueue().
                postEvent (this);
        }
        public abstract void handleEvent ();
        protected ModelPanel getModelWindow ()
            { return (ModelPanel) getSource(); }
    }
    /**
     * Shows the message through the application's alert, with the source panel as owner.
     */
    public static class AlertEvent extends CustomEvent
    {
        private String msg;
        public AlertEvent (ModelPanel src, String message)
            { super (src); msg = message; }
        public void handleEvent ()
            { ElviMex.app.getVm().alert1(getModelWindow(), msg); }
    }
    /**
     * Scrolls the entry into view, clears the selection, selects only this entry and repaints.
     * handleEvent cannot throw, so exceptions go to the debug reporter.
     */
    public static class ShowEntryEvent extends CustomEvent
    {
        private PageEntry pe;

        public ShowEntryEvent (ModelPanel src, PageEntry p)
            { super (src); pe = p;  }
        public void handleEvent ()
        {
            try
            {
                PageView view = (PageView) getModelWindow ().contained ();
                if (view != null)
                {
                    view.scrollIntoView(pe);
                    view.selectAll(false);
                    view.select(pe, true);
                    view.repair();
                }
            }
            catch (Exception ex)
            {
                ElviMex.app.debug.report(ex);
            }
        }
    }
    /**
     * Holds a dialog so that setVisible runs from the event queue rather than inside the code that
     * asked for it.
     */
    private static class ShowDialogEvent extends CustomEvent
    {
        private Dialog dlg;

        public ShowDialogEvent (ModelPanel src, Dialog dlg)
            { super(src); this.dlg = dlg; }
        public void handleEvent ()
            { dlg.setVisible(true); }
    }
    /**
     * Posts the event and returns at once; the dialog appears only after the current event has
     * finished.
     */
    public void showDialog (Dialog dlg)
        { new ShowDialogEvent (this, dlg).post (); }
    /**
     * Calls paint directly, skipping the default update step that clears the background first.
     */
    public void update(Graphics g)
        { paint(g); }
    public ModelInfo getModelInfo()
        { return modelInfo; }
    public Component contained()
        { return contents; }
    public Frame getFrame ()
        { return ElviMex.app; }
    /**
     * The preferred size is fixed at 600 by 400 pixels, whatever the model holds.
     */
    public Dimension getPreferredSize()
	    {
        return new Dimension(600, 400);
		}

    /**
     * Tag name that loadMe passes to getIdInBrackets to recognise the model id line.
     */
    static String modelStr = "ModelId";
    private FocusMonitor focusMonitor;
    public boolean usingScrollbars = true;
    /**
     * Field initializers run before the constructor body, so this grey is already set when the
     * constructors apply it.
     */
    private Color defaultBackgroundColor = new Color (150, 150, 150);

    private Toolbar toolbar;
    private ModelInfo modelInfo;
    protected Component contents;
    public JScrollPane scrollPane;

    public int type;
    /**
     * Cut copies first and deletes second, so the clipboard is filled before the entries
     * disappear.
     */
    public final Command cmd_Cut = new Command()
    {
        public void execute() throws Exception { doCopy(); doDelete(); }
        public boolean enabled() throws Exception { return canCut(); }
    };
    public final Command cmd_Copy = new Command()
    {
        public void execute() throws Exception { doCopy(); }
        public boolean enabled() throws Exception { return canCopy(); }
    };
    public final Command cmd_Paste = new Command()
    {
        public void execute() throws Exception { doPaste(); }
        public boolean enabled() throws Exception { return canPaste(); }
    };
    public final Command cmd_Delete = new Command()
    {
        public void execute() throws Exception { doDelete(); }
        public boolean enabled() throws Exception { return canDelete(); }
    };

    /**
     * No enabled override, so the Command default decides whether Select All is available.
     */
    public final Command cmd_SelectAll = new Command()
    {
        public void execute() throws Exception { selectAll(); }
    };
    public final Command cmd_CopyDiagram = new Command ()
    {
        public void execute() throws Exception { copyDiagram(); }
        public boolean enabled () throws Exception
            { return canCopyDiagram(); }
    };
    public final Command cmd_IconInfo = new Command ()
    {
        public void execute () throws Exception { doViewInfo(); }
        public boolean enabled () throws Exception { return canViewInfo(); }
    };
    public final Command cmd_ShowIcon = new Command ()
    {
        public void execute () throws Exception { doShowIcon(); }
        public boolean enabled () throws Exception { return canShowIcon(); }
    };
    public final Command cmd_FindOriginal = new Command ()
    {
        public void execute() throws Exception { doFindOriginal(); }
        public boolean enabled() throws Exception { return canFindOriginal(); }
    };
    public final Command cmd_Group = new Command()
    {
        public void execute() throws Exception { doGroup(); }
        public boolean enabled () throws Exception { return canGroup(); }
    };
    public final Command cmd_Ungroup = new Command()
    {
        public void execute() throws Exception { doUngroup(); }
        public boolean enabled () throws Exception { return canUngroup(); }
    };
    public final Command cmd_MoveToParent = new Command()
    {
        public void execute() throws Exception { doMoveToParent(); }
        public boolean enabled () throws Exception { return canMoveToParent(); }
    };
    public final Command cmd_ShowParentWindow = new Command()
    {
        public void execute() throws Exception { showParentWindow(); }
        public boolean enabled() throws Exception
            { return canShowParentWindow(); }
    };
    public final Command cmd_Redraw = new Command()
    {
        public void execute() throws Exception { redraw(); }
    };
    /**
     * JColorChooser returns null on cancel, leaving everything unchanged. A chosen colour also
     * marks the document dirty, so saveMe's Background line records it.
     */
    public final Command cmd_BackgroundColor = new Command ()
    {
        public void execute () throws Exception
        {
            PageView view = (PageView) contained();
            Color color = JColorChooser.showDialog(null, "Choose Color",
                    view.getBackground());
            if (color != null)
            {
                view.setBackground(color);
                doc.setDirty(true);
                view.repair();
            }
        }
    };
    /**
     * The menu text follows the selection and adds cn.threeDotsStr because a file dialog follows.
     */
    public final Command cmd_ImportImage = new Command ()
    {
        public void execute () throws Exception { importImage(); }
        public boolean enabled () throws Exception
            { return canImportRemoveImage(true); }
        public String text () throws Exception
            { return importRemoveText(true) + cn.threeDotsStr; }
    };
    public final Command cmd_RemoveImage = new Command ()
    {
        public void execute () throws Exception { removeImage(); }
        public boolean enabled () throws Exception
            { return canImportRemoveImage(false); }
        public String text () throws Exception
            { return importRemoveText(false); }
    };

    /**
     * The visibility dialog is shown through showDialog, so it opens after the menu event
     * completes.
     */
    public final Command cmd_IconVisibility = new Command ()
    {
        public void execute () throws Exception
        {
            showDialog(new UIVisDialog(ModelPanel.this));
        }
    };
    /**
     * These strings go to Toolbar.setToolByName and must match its tool names exactly.
     */
    public final Command cmd_ToolSelect = new ToolCommand ("Select");
    public final Command cmd_ToolReservoir = new ToolCommand ("Reservoir");
    public final Command cmd_ToolFormula = new ToolCommand ("Formula");
    public final Command cmd_ToolArc = new ToolCommand ("Arc");
    public final Command cmd_ToolFlow = new ToolCommand ("Flow");
    public final Command cmd_ToolSubmodel = new ToolCommand ("Submodel");
    public final Command cmd_ToolText = new ToolCommand ("Text");

    // action ids understood by PageView.doAction
    public final Command cmd_ArrangeFront = new ArrangeCommand
        (Cn.ACT_ARRANGE_ENTRIES_FRONT);
    public final Command cmd_ArrangeBack = new ArrangeCommand
        (Cn.ACT_ARRANGE_ENTRIES_BACK);
    public final Command cmd_AlignLeft = new ArrangeCommand
        (Cn.ACT_ALIGN_LEFT);
    public final Command cmd_AlignRight = new ArrangeCommand
        (Cn.ACT_ALIGN_RIGHT);
    public final Command cmd_AlignTop = new ArrangeCommand
        (Cn.ACT_ALIGN_TOP);
    public final Command cmd_AlignBottom = new ArrangeCommand
        (Cn.ACT_ALIGN_BOT);
    public final Command cmd_DistributeHorz = new ArrangeCommand
        (Cn.ACT_DISTRIBUTE_HOR);
    public final Command cmd_DistributeVert = new ArrangeCommand
        (Cn.ACT_DISTRIBUTE_VER);
    public final Command cmd_SnapToGrid = new ArrangeCommand
        (Cn.ACT_SNAP_TO_GRID);



    /**
     * Reads lines until the closing tag from getNotIdInBrackets. Reaching end of stream first
     * throws ParseException carrying the current line number. A blank line makes nextToken throw
     * NoSuchElementException. Grid and Background lines change the view only if a model id line
     * has already created it.
     */
    public void loadMe ( LineNumberReader br )
		throws IOException, 
			   IllegalAccessException, 
			   InstantiationException,
			   ParseException,
			   ClassNotFoundException,
			   Exception
		{
			boolean done = false;
			String line;
			StringTokenizer st;
			while ( !done )
			{
				line = br.readLine();
				br.getLineNumber();
				if ( line == null )
				{
					throw new ParseException ( ""+br.getLineNumber() );
				}
				else
				{
					st = new StringTokenizer ( line );
					String tok1 = st.nextToken();
					if ( tok1.equals( "<DocPanel>" ) )
					{
						super.loadMe( br );
					}
					else if ( tok1.equals( getNotIdInBrackets() ) )
					{
						done = true;
					}
					else if ( tok1.equals( getIdInBrackets( modelStr ) ) )
					{
						// Example: for the line "<ModelId> 42 </ModelId>" the second token 42 is
						// parsed, and the rest of the line is ignored.
						int modelId = Integer.parseInt ( st.nextToken() );
                        Flowchart fc = doc.getFlowchart();
                        if (fc != null)
                        {
                            // The id is looked up from the flowchart's top model. If there is no
                            // flowchart, the id is unknown, the entry is not a ModelInfo, or
                            // another panel already shows that model, the panel is marked is_bogus
                            // and gets no view.
                            PageEntry pe = fc.findEntryById(fc.topModel,
                                modelId);
                            if (pe == null)
                            {
                                System.out.println(
                                    "ModelPanel.loadMe: found an invalid modelId:  "
                                     + modelId);
                                is_bogus = true;
                            }
                            else if (pe instanceof ModelInfo)
                            {
                                ModelInfo mi = (ModelInfo) pe;
                                // see if we already have a panel active containing this
                                if (doc.modelPanelContainsModelInfo(mi))
                                {
                                    System.out.println(
                                    "ModelPanel.loadMe: found a duplicate modelId: "
                                     + modelId);
                                    is_bogus = true;
                                }
                                else
                                    setModelInfo (mi);
                            }
                            else
                                is_bogus = true;
                        }
                        else
                            is_bogus = true;
					}
					else if (tok1.equals("<Grid>")) {
						PageView view = (PageView) contained ();
						String sIsGridOn = st.nextToken();
						if ( null != view ) {
							// Any text other than exactly "true" turns the grid off.
							view.setGridOn(sIsGridOn.equals("true"));
						}
					}
					else if (tok1.equals("<Background>")) {
						PageView view = (PageView) contained ();
						int r = Integer.parseInt ( st.nextToken() );
						int g = Integer.parseInt ( st.nextToken() );
						int b = Integer.parseInt ( st.nextToken() );
						// Color rejects components outside 0 to 255 with IllegalArgumentException,
						// which ends the load.
						Color color = new Color(r,g,b);
						if ( null != view ) {
							view.setBackground(color);
						}
					}
				}
			}
			// Refreshes once, after every line has been applied.
			PageView view = (PageView) contained ();
			if ( null != view )
			{
				view.refresh ();
			}
		}
	public boolean canSave()
	{
		return true;
	}
	/**
	 * Writes the opening tag, the DocPanel data, then ModelId, Grid and Background lines, then the
	 * closing tag and a blank line. This order puts the model id before the view settings, as
	 * loadMe requires. Example: the default grey background is written as "<Background> 150 150
	 * 150 </Background>".
	 */
	public void saveMe ( BufferedWriter bw )
		throws IOException, Exception 
	{
		bw.write( getIdInBracketsNl () );
			super.saveMe ( bw );
		bw.write ("<ModelId> " +
			modelInfo.uniqueId + " </ModelId>\n");
            PageView view = (PageView) contained ();
			bw.write ( "<Grid> " + view.getGridOn() + " </Grid>\n" );
			Color bg = view.getBackground();
			bw.write ( "<Background> " + bg.getRed() + " " + bg.getGreen() + " " + bg.getBlue() + " </Background>\n" );
		bw.write( getNotIdInBracketsNl() );
		bw.write( "\n");
	}
   public boolean canExport()
        { return false; }
   public void saveAs() {}

   public boolean canPrint ()
		{
			return true;
		}
	/**
	 * Prints on its own named thread, so the print dialog and the printing do not hold up the
	 * caller. Cancelling the dialog ends the thread without printing, and a PrinterException is
	 * sent to the debug reporter.
	 */
	public void print ()
		{
            final Thread printThread= new Thread("ModelPanel.print")
    			{
        			public void run()
                    {
                        PageView view = (PageView) contained ();
                        try
                        {
                            ElviMex.app.getPrinterJob().setPrintable(view);

                            if ( ! ElviMex.app.getPrinterJob().printDialog() ) {
                                return;
                            }
                            ElviMex.app.getPrinterJob().print ();
                        }
                         catch ( PrinterException ex )
                         {
                            app.debug.report(ex);
                        }

                    }

			};
            printThread.start();
    }

	/**
	 * The preview uses the application's shared printer job and page format, with the panel name
	 * plus " - Print Preview" as title.
	 */
	public void printPreview() {
		PageView view = (PageView) contained ();
		new PrintPreview(ElviMex.app,ElviMex.app.getPrinterJob(),ElviMex.app.getPageFormat(),view,getName() + " - Print Preview" );
	}


		/**
		 * Undo and redo both mark the flowchart as modified, since either changes the model after
		 * the last save.
		 */
		public void undoFinished ()
			throws Exception
		{
			Flowchart fc = getFlowchart();
			fc.setModify(true);
		}
		public void redoFinished ()
			throws Exception
		{
			Flowchart fc = getFlowchart();
			fc.setModify(true);
		}

    private void jbInit() throws Exception
    {
    }
}
