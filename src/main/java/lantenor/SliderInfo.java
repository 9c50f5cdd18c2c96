/*
 * Keeps the slider settings for one model parameter, found by name: range, increment, log and neg
 * flags, and a default. saveMe writes these as tagged lines and loadMe reads them back up to the
 * closing tag. When a model is available, the default is read live from the document's model;
 * otherwise the last stored value is used.
 */
package lantenor;

import WellaVan.Model;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import elvimex.Document;
import elvimex.ParseException;
import elvimex.parm_info;

public class SliderInfo
{
	private Document doc	;

	public double min;
	public double max;
	public double inc;
	public boolean log;
	public boolean neg;
	private String name;
	public double dfl;
	
	
	public SliderInfo(Document doc)
	{
		this.doc = doc;
	}

	/**
	 * dfl is not copied; it stays 0 until getDefaultValue or loadMe sets it.
	 */
	public SliderInfo(Document doc, SliderInfo src)
	{
		this.doc = doc;
		name = src.name;
		min = src.min;
		max = src.max;
		inc = src.inc;
		log = src.log;
		neg = src.neg;
	}
	
	public void saveMe(BufferedWriter bw) throws Exception, IOException
	{
		bw.write ("<SliderInfo>\n");
		bw.write ("<name> " + name + " </name>\n");
		// The default is refreshed from the model before it is written.
		dfl = getDefaultValue();
		bw.write ("<default> " + dfl + " </default>\n");
		bw.write ("<min> " + min + " </min>\n");
		bw.write ("<max> " + max + " </max>\n");
		bw.write ("<inc> " + inc + " </inc>\n");
		bw.write ("<log> " + log + " </log>\n");
		bw.write ("<neg> " + neg + " </neg>\n");
		bw.write ("\n");
		bw.write ("</SliderInfo>\n");
	}
	public int getSymIdx()
	{
		// Stays -1 when the document has no model available.
		int symidx = -1;
		Model model;
		
		model = doc.getModel();
		if (doc.modelIsAvailable())
		{
			symidx = model.findsym(name);
		}
		return symidx;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return name;
	}
	public double getDefaultValue()
	{
		Model model;
		parm_info parm;
		
		
		if (doc.modelIsAvailable())
		{
			model = doc.getModel();
			parm = new parm_info();

			parm.symidx = model.findsym(name);
			parm.dfl = model.getparam	(parm.symidx);
			dfl = parm.dfl;
		}
		return dfl;
	}
	/**
	 * Reads the lines after the opening tag: the first token is the tag and the second its value,
	 * so "<min> 0.5 </min>" sets min to 0.5. Other lines are ignored, and end of input before the
	 * closing tag throws ParseException with the line number.
	 */
	public void loadMe(LineNumberReader br) throws Exception, IOException
	{
		String line;
		
		for(;;)
		{
			line = br.readLine();
			if (line == null)
				throw new ParseException("" + br.getLineNumber());

			StringTokenizer st = new StringTokenizer(line);
			if (st.hasMoreTokens())
				st.nextToken();

			if (line.startsWith("<name>"))
			{
				name = st.nextToken();
			}
			else
				if (line.startsWith("<min>"))
				{
					min = Double.parseDouble(st.nextToken());
				}
				else
					if (line.startsWith("<max>"))
					{
						max = Double.parseDouble(st.nextToken());
					}
					else
						if (line.startsWith("<inc>"))
						{
							inc = Double.parseDouble(st.nextToken());
						}
						else
							if (line.startsWith("<log>"))
							{
								log = Boolean.parseBoolean(st.nextToken());
							}
							else
								if (line.startsWith("<neg>"))
								{
									neg = Boolean.parseBoolean(st.nextToken());
								}
								else
									if (line.startsWith("<default>"))
									{
										dfl = Double.parseDouble(st.nextToken());
									}
									else
										if (line.startsWith("</SliderInfo>"))
										{
											break;
										}
		}

		// Swaps the bounds so that min <= max after loading.
		if (min > max)
		{
			double tmp = min;
			min = max;
			max = tmp;
		}		
	}
}
