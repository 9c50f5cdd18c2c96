/*
 * Makes a pipe: a connector between two page entries whose shape, drawing, hit tests and handle
 * drags are all handled by a Pipette held in pp. Each constructor that gets both end entries
 * creates the Pipette with its sense true when the source is a FlowInfo, then calls
 * adjustControlPoints. adjustControlPoints passes both end bounds to the Pipette and turns the
 * arrowhead on or off. Handle moves and reversal call sizeChanged afterwards, so the bounds are
 * taken again from pp through calcBounds. The text form is a <PipeInfo> block holding the end ids,
 * the Pipette block and the PageEntry section.
 */
package ixvaNor;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import elvimex.ParseException;

public class PipeInfo extends Connector
{
	public PipeInfo()
	{
	}
	
	public PipeInfo(ModelInfo model, ModelInputStream mis) throws Exception
	{
		super(model, mis);
		mis.checkLoadedVersion();
		// Pipette.load overwrites the centred fractions and the sense only for stream version 9 or
		// later, so older models keep these defaults.
		pp = new Pipette(false);
		pp.load(mis);
		loadPE(mis, null);
	}
	
	public PipeInfo(ModelInfo model, int fromId, int toId, boolean sense) throws Exception
	{
		super(model, fromId, toId);
		// The sense comes from the caller, and no end rectangles are passed to the pipette here.
		pp = new Pipette(sense);
	}
	
	public PipeInfo(Flowchart doc, PageEntry fromPe, PageEntry toPe) throws Exception
	{
		super(doc, fromPe, toPe);
		pp = new Pipette(fromPe instanceof FlowInfo);
		// This must come after pp is created, because adjustControlPoints uses pp.
		adjustControlPoints();
	}

	// Creates a pipe.
	public PipeInfo(ModelInfo model, PageEntry fromPe, PageEntry toPe) throws Exception
	{
		super(model, fromPe, toPe);
		pp = new Pipette(fromPe instanceof FlowInfo);
		adjustControlPoints();
	}
	
	private PipeInfo(PipeInfo src) throws Exception
	{
		super(src);
		// Only hf, vf and sf are copied, so the copy's rectangles and arrowhead flag keep their
		// defaults until adjustControlPoints runs.
		pp = new Pipette(src.pp);
	}

	@Override
	public PageEntry newCopy() throws Exception
	{
		return new PipeInfo(this);
	}
	
	@Override
	public boolean canMove()
	{
		return false;
	}

	@Override
	public void render(Graphics bg, boolean topLayer) throws Exception
	{
		// Pipes draw only on the lower layer, so icons drawn on the top layer cover the pipe ends.
		if (!topLayer)
			pp.draw(bg, selected());
	}
	
	@Override
	public void renderHandles(Graphics bg) throws Exception
	{
		pp.drawHandles(bg);
	}
	
	// always select the pipe if hit
	@Override
	public int findLayer(VmWorldPoint wp) throws Exception
	{
		return pp.containsPoint(wp.x, wp.y) ? 1 : 0;
	}
	
	@Override
	public int findHandle(VmWorldPoint wp) throws Exception
	{
		return pp.findHandle(wp);
	}
	
	@Override
	public void movePoint(int cp, VmWorldPoint wp) throws Exception
	{
		// cp is the number that findHandle returned: 1 moves hf, 2 moves vf, and any other value
		// lets the pipette choose a new orientation.
		pp.moveHandle(cp, wp.x, wp.y);
		sizeChanged();
	}
	
	public void reverse() throws Exception
	{
		// Swapping the ends also swaps ra and rb, and flipping sf undoes that swap in
		// calcControlPoint, so the path stays the same and only the arrowhead is recomputed for
		// the new source.
		PageEntry t = fromPe;
		fromPe = toPe;
		toPe = t;
		pp.invert();
		adjustControlPoints();
		sizeChanged();
	}
	
	protected Rectangle calcBounds()
	{
		return pp.getBounds();
	}
	
	@Override
	protected void adjustControlPoints() throws Exception
	{
		pp.setEndPoints(fromPe.getBounds(), toPe.getBounds());
		// The arrowhead is shown only when the source is a flow and the target is not a ModelInfo.
		pp.setArrowHead(fromPe instanceof FlowInfo && !(toPe instanceof ModelInfo));
	}
	
	@Override
	public boolean canDelete()
	{
		return false;
	}
	
	@Override
	public boolean delete(ModelInfo parentModel) throws Exception
	{
		super.delete(parentModel);

		// clouds at either end go with the pipe
		if (fromPe instanceof CloudInfo)
			fromPe.delete(parentModel);
		if (toPe instanceof CloudInfo)
			toPe.delete(parentModel);
		// This returns false whatever the superclass or the cloud deletions did.
		return false;
	}
	
	@Override
	public void loadMe(LineNumberReader br) throws IOException, ParseException, Exception
	{
		boolean done = false;
		while (!done)
		{
			String line = br.readLine();
			if (line == null)
				throw new ParseException("" + br.getLineNumber());
			StringTokenizer st = new StringTokenizer(line);
			if (!st.hasMoreTokens())
				continue;
			String tok1 = st.nextToken();
			if (tok1.equals("<PageEntry>"))
			{
				super.loadMe(br);
				continue;
			}
			if (tok1.equals("<PipeIds>"))
			{
				// Only the numeric ids are stored, and this loop does not set fromPe or toPe.
				fromId = Integer.parseInt(st.nextToken());
				toId = Integer.parseInt(st.nextToken());
				continue;
			}
			if (tok1.equals("<Pipette>"))
			{
				pp = new Pipette(false);
				// Pipette.loadMe reads lines up to its own </Pipette> tag.
				pp.loadMe(br);
				continue;
			}
			// Lines that match no tag are skipped.
			if (line.startsWith("</PipeInfo>"))
			{
				done = true;
				continue;
			}
		}
	}
	
	@Override
	public void saveMe(BufferedWriter bw) throws IOException, Exception
	{
		bw.write("<PipeInfo>\n");
		// The ids are written from the live end entries, in the from-then-to order that <PipeIds>
		// loading expects.
		bw.write("<PipeIds> " + fromPe.uniqueId + " " + toPe.uniqueId + " </PipeIds>\n");
		pp.saveMe(bw);
		super.saveMe(bw);
		bw.write("</PipeInfo>\n");
	}
	
	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		// no implementation
	}
	
	private Pipette pp;
}
