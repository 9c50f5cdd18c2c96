/*
 * Hosts one SliderPanel row per slider defined on its Document, in a one-column grid whose row
 * count is reset on each init. It listens for runStarted, runStopped, rebuild and repair
 * notifications and acts only on those from its own document: it disables itself during a run,
 * rebuilds its rows, or resyncs each row with the model. Built with a document, it sits in its own
 * JFrame, whose close asks the document to hide the panel; setVisible and isVisible then go to
 * that frame. Saving writes an id tag, the base panel state and each SliderInfo, and loading reads
 * back until the closing tag, adding sliders to the document.
 */
package graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;

import javax.swing.JFrame;

import elvimex.DocPanel;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.MadonnaListener;
import elvimex.Notifier;
import elvimex.ParseException;

import lantenor.SliderInfo;

public class SlidersPanel extends DocPanel implements ActionListener, MadonnaListener
{
	GridLayout gridLayout = new GridLayout(1, 1);
	public static String id = "graph.SlidersPanel";

	/**
	 * Pixel height per slider row; for example 4 sliders give a preferred height of 112.
	 */
	private int rowHeight = 28;

	private JFrame frame;
	
	private ElviMex app = ElviMex.app;
	
	private COutputFrame gtp;

	public SlidersPanel()
	{
		super();

		setLayout(gridLayout);
		setBackground(Color.white);
		makeIconifiable = false;
		makeMaximizable = false;
		
		// get document change notifications
		Notifier notifier = ElviMex.app.notifier;
		// Each command is registered separately, and somethingChanged tells them apart by their
		// command string.
		notifier.addMadonnaListener(this, "runStarted");
		notifier = ElviMex.app.notifier;
		notifier.addMadonnaListener(this, "runStopped");
		notifier = ElviMex.app.notifier;
		notifier.addMadonnaListener(this, "rebuild");
		notifier = ElviMex.app.notifier;
		notifier.addMadonnaListener(this, "repair");
	}

public SlidersPanel(Document doc)
{
	this();
	this.doc = doc;

	frame = new JFrame(doc.getName());

	// Closing is left to the listener below, which hides the panel through the document instead of
	// disposing the frame.
	frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

	frame.addWindowListener(
		new WindowAdapter()
		{
			public void windowClosing(WindowEvent event)
			{
				try
				{
					doc.showSlidersPanel(false);
				} 
				catch (Exception ex)
				{

				}
			}
		}
	);

	frame.setJMenuBar(doc.getJMenuBar());

	frame.add(this);
}

public void setVisible(boolean b)
{
	if (frame != null)
		frame.setVisible(b);
	else
		super.setVisible(b);
}

public boolean isVisible()
{
	if (frame != null)
		return frame.isVisible();
	else
		return super.isVisible();
}

/**
 * Only SliderPanel children are resynced; other components are skipped.
 */
public void repair()
{
	Component[] comps = getComponents();
	
	for (Component comp: comps)
		if ((comp instanceof SliderPanel))
			((SliderPanel)comp).repair();
}

public boolean canExport()
{
	return false;
}

public void saveAs()
{
}

public boolean canPrint()
{
	return false;
}

public void printPreview()
{
}

public void print()
{
}

/**
 * Only events whose source is this panel's own document take effect, so other open documents
 * cannot disable or rebuild it.
 */
public void somethingChanged(ActionEvent ae)
{
	Document sourceDoc = null;
	String command = ae.getActionCommand();
	Object source = ae.getSource();
	
	if (source instanceof Document)
		sourceDoc = (Document)source;

	if (command.equals("runStarted"))
	{
		if (doc == sourceDoc)
			setEnabled(false);
	}
	else
	if (command.equals("runStopped"))
	{
		if (doc == sourceDoc)
			setEnabled(true);
	}
	else
	if (command.equals("rebuild"))
	{
		if (doc == sourceDoc)
			rebuild();
	}
	else
	if (command.equals("repair"))
	{
		if (doc == sourceDoc)
			repair();
	}
}

    @Override
	public Document getNotifyDocument()
    {
    	return doc;
    }
    
    protected boolean isClosable()
    {
        return true;
    }
    
    public void closeIt()
    {
    }

	public int getPreferredHeight()
	{
		
		int numRows = doc.get_nsliders();
		return 0 + (numRows*rowHeight);
    }
    
	public Dimension getPreferredSize()
	{
		return new Dimension(500, getPreferredHeight());
    }
    
    public void setDoc(Document doc)
    {
    	this.doc = doc;
    	init();
    }

    /**
     * When set, this container is relaid out in init in preference to the panel's own frame.
     */
    public void setGraphTabPanel(COutputFrame gtp)
    {
    	this.gtp = gtp;
    }
    
    /**
     * removeAll comes first so a rebuild never doubles the rows. An exception is reported, and the
     * rows added before it stay in place.
     */
    public void init()
    {
    	try
    	{
    		if (doc != null)
    		{
    			removeAll();
    			int numSliders = doc.get_nsliders();
    			
    			for (int i = 0; i < numSliders; i++)
    			{
    				SliderPanel sp = new SliderPanel(doc, doc.get_slider(i));
    				add(sp);
    			}
    			
    			gridLayout.setRows(numSliders);
    			
    			// After a row change, the owning graph frame is revalidated; otherwise the panel's
    			// own frame is packed to the new preferred height.
    			if (gtp != null)
    			{
    				gtp.invalidate();
    				gtp.validate();
    			}
    			else
    			if (frame != null)
    			{
    		    	frame.invalidate();
    		    	frame.validate();
    				frame.pack();
    			}
    		}
		}
		catch (Exception ex)
		{
			app.debug.report(ex);
		}
    }

public void update(int symidx)
{

}

    public void rebuild()
    {
    	init();
    }
    
	public boolean canSave()
    {
    	return true;
    }
    
 	/**
 	 * The tags written here are what loadMe matches: the id tag, then the DocPanel block, then
 	 * each SliderInfo, then the closing tag.
 	 */
 	public void saveMe(BufferedWriter bw) throws IOException, Exception
	{
 		bw.write(getIdInBracketsNl());
		super.saveMe(bw);
		int count = doc.get_nsliders();
		
	    for (int i = 0; i < count; i++)
	    {
	    	SliderInfo sliderInfo = doc.get_slider(i)	;
	    	sliderInfo.saveMe(bw);
	    }
	    
		bw.write(getNotIdInBracketsNl());
	}

    public void loadMe(LineNumberReader br) 
    throws IOException, IllegalAccessException, InstantiationException, ParseException, ClassNotFoundException, Exception
    {
		// End of input before the closing tag throws ParseException with the line number. Lines
		// matching no tag are skipped, and loaded sliders are appended to the document's existing
		// ones.
		while (true)
		{
			String line = br.readLine();
			
 			if (line == null)
     			throw new ParseException(""+br.getLineNumber());
 			
 			if ( line.startsWith("<DocPanel>") )
 			{
 				super.loadMe(br);
 			}
 			else
			if ( line.startsWith("<SliderInfo>") )
			{
 				SliderInfo slider = new SliderInfo(doc);
 				slider.loadMe(br);
 				doc.add_slider(slider);
			}
			else 
			if ( line.startsWith(getNotIdInBrackets()) )
				break;
		}
    }

    public void actionPerformed(ActionEvent ae)
	{
    	try
    	{
    		// Passes null instead of a parameter name, so no particular slider is chosen.
    		ElviMex.app.parametersMenu.defineSliders(null);
    	}
    	catch (Exception ex)
    	{
    		app.debug.report(ex);
    	}
	}
}
