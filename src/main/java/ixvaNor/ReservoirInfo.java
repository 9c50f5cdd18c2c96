/*
 * Models a reservoir (stock) drawn as an icon centred on xpos, ypos, with an initial-value formula
 * and flags for difference equations, a limit and a conveyor. writeEquations builds its rate
 * equation by subtracting pipes that leave it and adding pipes that enter it, then writes an INIT
 * line and an optional LIMIT line. When the reservoir is deleted, its pipes to flows are moved
 * onto new clouds. When a cloud is dropped on it, the reservoir takes over that cloud's pipe.
 * State comes either from a binary stream or from tagged text through loadMe and saveMe.
 */
package ixvaNor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

import elvimex.ParseException;

public class ReservoirInfo extends PageEntry
{
	@Override
	protected String imagePrefix()
	{
		return "res";
	}

	public ReservoirInfo()
	{
	}
	
	public ReservoirInfo(ModelInfo model, ModelInputStream mis) throws Exception
	{
		super(model);
		mis.checkLoadedVersion();
		// The read order is name, x, y, formula, then the difference flag for version 8 or later,
		// and it must match the stream layout.
		String name = (String)mis.readObject();
		xpos = mis.readInt();
		ypos = mis.readInt();
		formula = (String)mis.readObject();
		if (mis.getLoadedVersion() >= 8)
			differenceEqn = mis.readBoolean();
		loadPE(mis, name);
	}

	public ReservoirInfo(ModelInfo model, String name, int x, int y) throws Exception
	{
		super(model);
		xpos = x;
		ypos = y;
		// getBounds depends on the xpos and ypos set above, and the name label sits 4 units above
		// the icon's top-left corner.
		Rectangle r = getBounds();
		nameEntry = new TextInfo(model, r.x, r.y - 4, true);
		String entryName = initName(name);
		nameEntry.setString(entryName);
		nameEntry.setOwner(this);
		model.getModelPanel().repaint();
	}
	
	private ReservoirInfo(ReservoirInfo src) throws Exception
	{
		super(src);
		xpos = src.xpos;
		ypos = src.ypos;
		// Formula, limit and conveyor settings come from src's original rather than from src
		// itself.
		formula = src.getOriginal().getFormula();
		ReservoirInfo org = (ReservoirInfo) src.getOriginal();
		limitEqn = org.limitEqn;
		setConveyor(org.conveyor, org.transitTime, org.capacity);
		nameEntry = new TextInfo(src.nameEntry);
		nameEntry.setOwner(this);
	}
	
	@Override
	public PageEntry newCopy() throws Exception
	{
		return new ReservoirInfo(this);
	}
	
	@Override
	public void render(Graphics bg, boolean topLayer) throws Exception
	{
		if (topLayer)
		{
			Rectangle r = getBounds();
			Image image = getIconImage();
			if (image != null)
				bg.drawImage(image, r.x, r.y, null);
			else
			{
				bg.setColor(Color.black);
				bg.fillRect(r.x, r.y, r.width, r.height);
				bg.setColor(selected() ? Cn.selectColor :
						Cn.reservoirColor);
				bg.fillRect(r.x + 2, r.y + 2, r.width - 4, r.height - 4);
			}
			if (isHighlighted)
			{
				bg.setColor(Color.green);
				bg.fillRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
			}
			if (conveyor)
				drawCenteredString(bg, xpos, ypos, "C");
			// Validity is checked on the original, so every copy shows the same question mark.
			if (!((ReservoirInfo)getOriginal()).formulaIsValid())
				drawQuestion(bg, xpos, ypos);
		}
	}
	
	@Override
	public void checkFormula() throws Exception
	{
		try
		{
			checkRequiredInputs(formula);
		}
		catch (Exception e)
		{
			// Nothing is done with the error.
		}
	}
	
	@Override
	protected void renameDependents(String oldName, String newName) throws Exception
	{
		formula = renameDependents(formula, oldName, newName); 
	}
	
	@Override
	public void translate(int dx, int dy) throws Exception
	{
		xpos += dx;
		ypos += dy;
		super.translate(dx, dy);
	}
	
	protected Rectangle calcBounds()
	{
		Dimension d = getIconSize();
		// The icon is centred on the stored point: a 32 by 24 icon at (100, 50) gives the
		// rectangle (84, 38, 32, 24).
		return new Rectangle(xpos - d.width / 2, ypos - d.height / 2, d.width, d.height);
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
			if (tok1.equals("<Pos>"))
			{
				xpos = Integer.parseInt(st.nextToken());
				ypos = Integer.parseInt(st.nextToken());
				// bounds is cleared after the position changes, as setBounds also does.
				bounds = null;
				continue;
			}
			if (tok1.equals("<Formula>"))
			{
				// The whole next line is the formula, untokenised, which matches how saveMe writes
				// it.
				formula = br.readLine(); 
				continue;
			}
			if (tok1.equals("<DifferenceEquation>"))
			{
				// Any token other than "true" gives false.
				differenceEqn = st.nextToken().equals("true");
				continue;
			}
			if (tok1.equals("<Conveyor>"))
			{
				// The tag only exists when conveyor is on; without it conveyor stays false and
				// both values stay -1.
				conveyor = true;
				transitTime = Double.parseDouble(st.nextToken());
				capacity = Double.parseDouble(st.nextToken());
				continue;
			}
			if (tok1.equals("<LimitEquation>"))
			{
				limitEqn = st.nextToken().equals("true");
				continue;
			}
			if (line.startsWith("</ReservoirInfo>"))
			{
				done = true;
				continue;
			}
		}
	}
	
	@Override
	public void saveMe(BufferedWriter bw) throws IOException, Exception
	{
		bw.write("<ReservoirInfo>\n");
		bw.write("<Pos> " + xpos + " " + ypos + " </Pos>\n");
		bw.write("<Formula>\n" + formula + "\n</Formula>\n");
		// These tags are written only when their flag is true, so loadMe leaves an absent flag
		// false.
		if (differenceEqn)
			bw.write("<DifferenceEquation> true </DifferenceEquation>\n");
		if (limitEqn)
			bw.write("<LimitEquation> true </LimitEquation>\n");
		if (conveyor)
			bw.write("<Conveyor> " + transitTime + " " + capacity + " </Conveyor>\n");
		super.saveMe(bw);
		bw.write("</ReservoirInfo>\n");
	}
	
	@Override
	public void open(ModelPanel w) throws Exception
	{
		w.showDialog(new IconDialog(w, this));
	}
	
	@Override
	public PageEntry checkEquations() throws Exception
	{
		if (formulaIsValid())
			return null;
		else
			return this;
	}
	
	@Override
	public void writeEquations(LineCounterPrintWriter pw, int level) throws Exception
	{
		writeIndent(pw, level);
		// There are three forms: "S(t+dt) = S" for difference equations, "S = CONVEYOR (" for
		// conveyors, and "d/dt (S) =" otherwise, where S is nameLHS().
		if (fc.getDifferenceEquations())
		{
			pw.print(nameLHS());
			pw.print("(t+dt) = ");
			pw.print(nameLHS());
		}
		else if (conveyor)
		{
			pw.write(nameLHS() + " = CONVEYOR (");
		}
		else
		{
			pw.print("d/dt (");
			pw.print(nameLHS());
			pw.print(") =");
		}
		// outflows are subtracted, inflows added
		Vector connectors = listAllConnectors(true, true);
		int nflows = 0;
		for (int i = 0; i < connectors.size(); i++)
		{
			Connector con = (Connector)connectors.elementAt(i);
			if (con instanceof PipeInfo)
			{
				// Ends are compared through getOriginal, so copies of this reservoir count. For an
				// outflow, the flow's name at the other end is printed.
				if (con.fromPe.getOriginal() == this)
				{
					pw.print(" - ");
					pw.print(con.toPe.nameLHS());
					nflows++;
				}
				else if (con.toPe.getOriginal() == this)
				{
					pw.print(" + ");
					pw.print(con.fromPe.nameLHS());
					nflows++;
				}
			}
		}
		// For a differential conveyor with transitTime 3 and capacity -1, the line ends with ",
		// 3.0)", and the method returns before INIT and LIMIT.
		if (conveyor && !fc.getDifferenceEquations())
		{
			pw.write(", " + transitTime);
			// capacity is only written when positive
			if (capacity > 0)
				pw.write(", " + capacity);
			pw.write(")");
			pw.println();
			return;
		}
		// put 0 if there were no flows in a differential equation
		if (fc.getDifferenceEquations() || nflows > 0)
			pw.println();
		else
		{
			pw.print(" 0");
			pw.println();
		}
		writeIndent(pw, level + 1);
		pw.print("INIT ");
		pw.print(nameLHS());
		pw.print(" = ");
		pw.print(formula);
		pw.println();
		if (limitEqn)
		{
			writeIndent(pw, level + 1);
			pw.print("LIMIT ");
			pw.print(nameLHS());
			pw.print(" >= " + 0);
			pw.println();
		}
	}

	@Override
	public boolean delete(ModelInfo parentModel) throws Exception
	{
		boolean echg = false;
		for (int i = 0; i < links.size(); i++)
		{
			Connector con = links.elementAt(i);
			// pipes to flows are kept and reattached to new clouds
			if (con instanceof PipeInfo)
			{
				links.removeElementAt(i);
				// i is decremented after each removal so that the element shifted into slot i is
				// not skipped.
				i--;
				VmWorldPoint wp = new VmWorldPoint(xpos, ypos);
				// New clouds go at the reservoir's centre, and only a pipe whose other end is a
				// FlowInfo is moved onto one.
				if (con.fromPe == this && con.toPe instanceof FlowInfo)
				{
					CloudInfo cloud = new CloudInfo(parentModel, wp, false);
					cloud.links.addElement(con);
					con.fromPe = cloud;
				}
				if (con.toPe == this && con.fromPe instanceof FlowInfo)
				{
					CloudInfo cloud = new CloudInfo(parentModel, wp, false);
					cloud.links.addElement(con);
					con.toPe = cloud;
				}
				con.readjustEndPoints();
				echg = true;
			}
		}
		// The result is true if the superclass reports true or if any pipe was handled.
		return super.delete(parentModel) || echg;
	}
	
	@Override
	protected boolean canDropEntry(PageEntry pe) throws Exception
	{
		if (pe instanceof CloudInfo)
		{
			// The cloud's first link is taken as its pipe. sink is true when the cloud is that
			// pipe's from end, and the drop is refused when the flow's getSourceSink for that end
			// has the same original as this reservoir.
			PipeInfo pipe = (PipeInfo)pe.links.firstElement();
			boolean sink = pipe.fromPe == pe;
			FlowInfo flow = (FlowInfo)(sink ? pipe.toPe : pipe.fromPe);
			return flow.getSourceSink(sink).getOriginal() != getOriginal();
		}
		return super.canDropEntry(pe);
	}
	

	@Override
	protected boolean dropEntry(ModelInfo source, PageEntry pe) throws Exception
	{
		if (pe instanceof CloudInfo)
		{
			PipeInfo pipe = (PipeInfo)pe.links.firstElement();
			if (pipe.fromPe == pe)
				pipe.fromPe = this;
			else
				pipe.toPe = this;
			links.addElement(pipe);
			pipe.readjustEndPoints();
			// The cloud's links are emptied before it is deleted, so it no longer lists the pipe
			// it handed over.
			pe.links.removeAllElements();
			pe.delete(source);
			getFlowchart().getTopModel().updateBundles();
			return true;
		}
		return super.dropEntry(source, pe);
	}

	public boolean getDifferenceEqn()
	{
		return differenceEqn;
	}

	public void setDifferenceEqn(boolean f)
	{
		differenceEqn = f;
	}

	public void setLimitEqn(boolean f)
	{
		limitEqn = f;
	}

	public void setConveyor(boolean f, double transitTime, double capacity)
	{
		conveyor = f;
		this.transitTime = transitTime;
		this.capacity = capacity;
	}

	public double getTransitTime()
	{
		return transitTime;
	}

	public double getCapacity()
	{
		return capacity;
	}

	public boolean getConveyor()
	{
		return conveyor;
	}
	
	public boolean getLimitEqn()
	{
		return limitEqn;
	}
	
	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		xpos = x;
		ypos = y;
		// x and y are taken as the icon centre, and w and h are ignored.
		bounds = null;
	}

	private int xpos, ypos;
	private boolean differenceEqn;	// true if difference equations chosen for reservoirs
	private boolean limitEqn;
	private boolean conveyor;
	/**
	 * -1 means unset, and writeEquations writes capacity only when it is positive.
	 */
	private double capacity = -1;
	private double transitTime = -1;
}
