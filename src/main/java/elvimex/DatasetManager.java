/*
 * Keeps the application's datasets as an ordered list of DSEntry objects looked up by name. 1D
 * data is held as XYDataset/DS1 and 2D data as XYZDataset/DS2. Adding, renaming and removing
 * notify listeners through ElviMex.app.notifier with messages of the form "<event> <names>". find
 * resolves names by first word, exact match first and then ignoring case. saveMe writes one tagged
 * text block per dataset, and loadMe reads one block back.
 */
package elvimex;

import WellaVan.ModelClient;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

import lantenor.DS1;
import lantenor.DS2;
import lantenor.DSEntry;
import lantenor.XYDataset;
import lantenor.XYRange;
import lantenor.XYZDataset;

import utils.math.Matrix;

public class DatasetManager implements ModelClient
,Saveable
{
    /**
     * Listeners get these strings followed by names, for example "dataset.modified #abc", or
     * "dataset.renamed #old #new".
     */
    public static final String datasetRemoved = "dataset.removed";
    public static final String datasetRenamed = "dataset.renamed";
    public static final String datasetModified   = "dataset.modified";

    /**
     * Public and also returned by getDatasets, so outside code can change the list without sending
     * any notification.
     */
    public Vector<DSEntry> datasets = new Vector<DSEntry>();

	private ElviMex app = ElviMex.app;

    //add dataset that is XYDataset
    public void addDataset(XYDataset ds)
    {
        // A null dataset is ignored.
        if(ds!=null)
        {
            String name = ds.getName();
            DSEntry tempds = find(name);
            // An entry that find matches is replaced: the old one leaves the list and the new one
            // is appended at the end, so order changes, and only a modified notice is sent.
            if(tempds!= null)//remove existing dataset
            {
                datasets.remove(tempds);
            }
            datasets.add(ds);
            // The null checks let datasets be added when no application or notifier is set.
            if(ElviMex.app!=null && ElviMex.app.notifier!=null)
                ElviMex.app.notifier.notifyAllListeners(this, datasetModified + " " + name);
        }
    }
    public void addDataset(XYZDataset ds)
    {
        if(ds!=null)
        {
            String name = ds.getName();
            DSEntry tempds = find(name);
            if(tempds!= null)//remove existing dataset
            {
                datasets.remove(tempds);
            }
            datasets.add(ds);
            if (ElviMex.app != null)
            {
                if (ElviMex.app.notifier != null)
                    ElviMex.app.notifier.notifyAllListeners(this, datasetModified + " " + name);
            }
        }
    }

	public Vector getDatasets()
	{
		return datasets;
	}

    public Vector<String> getDatasetNames()
    {
        Vector<String> names = new Vector<String>();
        for(int i=0;i<datasets.size();i++)
        {
                DSEntry ds = datasets.elementAt(i);
                names.add(ds.getName());
        }
        return names;
    }

    /**
     * returns name of the dataset with index=i
     **/
    public String getDatasetName(int i)
    {
        String name = null;
        // An out-of-range index returns null instead of throwing.
        if(0<=i && i<datasets.size())
        {
            name = datasets.elementAt(i).getName();
        }
        return name;
    }
    public int length()
    {
        return datasets.size();
    }

    public DSEntry add(String name)
    throws Exception
    {
        // exists uses find, so "#A" blocks adding "#a".
        if( exists(name) == true )
        {
            throw new Exception("Dataset " + name + " already exists");
        }
        DSEntry ds = new DSEntry(name);
        datasets.add(ds);
        // Unlike addDataset, this assumes the application and its notifier are set.
        ElviMex.app.notifier.notifyAllListeners(this, datasetModified + " " + name);
        return ds;
    }
    public void rename(String oldName, String newName)
    throws Exception
    {
        if(newName !=null)
        {
            DSEntry ds = find(oldName);
            if(ds != null)
            {
                ds.setName(newName);
                ElviMex.app.notifier.notifyAllListeners(this, datasetRenamed + " " + oldName + " " + newName);
            }
        }
    }

    public void remove(String name)
    {
            // When a dataset matched, the private overload has already sent a removed notice with
            // the stored name; this line sends another with the given name, and sends it even when
            // nothing matched.
            DSEntry ds = find(name);
            remove(ds);
		ElviMex.app.notifier.notifyAllListeners(this, datasetRemoved + " " + name);
    }
    public boolean exists(String name)
    {
        DSEntry ds = find(name);
        return( ds != null );
    }

    /**
     * 2D means the entry is an XYZDataset; an unknown name gives false.
     */
    public boolean is2D(String name)
    {
        boolean ret=false;
        DSEntry ds = find(name);
        if(ds != null)
        {
		if(ds instanceof XYZDataset)
		        ret = true;
        }
        return ret;
    }
    public boolean is2D(DSEntry ds)
    {
        boolean ret=false;
	if(ds != null)
	{
		if(ds instanceof XYZDataset)
		        ret = true;
	}
        return ret;
    }
    /**
     * Returns data only when the entry's kind matches the flag: isMatrix true on a 1D entry gives
     * null, just like an unknown name.
     */
    public double[][] getDataset(String name, boolean isMatrix)
    {
        DSEntry ds = find(name);
        if(ds == null)
            return null;

        if(isMatrix == true)
        {
            if(ds instanceof XYZDataset)
            {
                // The cast expects every XYZDataset in the list to be a DS2, and every XYDataset
                // below to be a DS1.
                DS2 ds2 = (DS2) ds;
                return ds2.getData();
            }
        }
        else
        {
            if(ds instanceof XYDataset)
            {
                DS1 ds1 = (DS1) ds;
                return ds1.getData();
            }
        }
        return null;
    }
    public void import1D(String id, Matrix mat, int xc, int yc)
    {
        DS1 ds1 = new DS1(id, mat, xc, yc);
        // Goes through addDataset, so an existing dataset with a matching name is replaced.
        addDataset(ds1);
    }
    public void import1D(String id, double[][] data)
    {
        DS1 ds1 = new DS1(id, data);
        addDataset(ds1);
    }
    public void import2D(String id, Matrix mat)
    {
        DS2 ds2 = new DS2(id, mat);
        addDataset(ds2);
    }

    public XYDataset getFFT(String name, XYRange range)
    throws Exception
    {
        DS1 ds = new DS1(name);
        ds = (DS1 ) getDataset(name);
        if(ds==null)
            throw new Exception("dataset is not 1D");
        return ds.getFFT(range);
    }

    /**
     * returns the dataset with the given name (text after the first space is ignored), null if not found
     **/

    public DSEntry find(String name)
    {
        DSEntry ds = null;
        if(name !=null)
        {
            // "#abc (1D)" is cut to "#abc"; idx>0 means a leading space does not truncate.
            int idx = name.indexOf(' ');
            if(idx>0)
                name = name.substring(0,idx);
            // The exact pass runs first, so when "#Abc" and "#abc" both exist, find("#abc")
            // returns "#abc".
            for(int i=0;i<datasets.size();i++)
            {
                ds= datasets.elementAt(i);
                if(ds.getName().equals(name) == true)
                {
                    return ds;
                }
            }
            //try case insensitive search
            for(int i=0;i<datasets.size();i++)
            {
                ds= datasets.elementAt(i);
                if(ds.getName().equalsIgnoreCase(name) == true)
                {
                    return ds;
                }
            }
        }
        return null;
    }

    public DSEntry getDataset(String name)
    throws Exception
    {
        return find(name);
    }

    public XYZDataset getDataset2(String name)
    throws Exception
    {
        DSEntry ds = find(name);
        if(ds != null)
        {
            // An unknown name gives null, while a 1D entry throws.
            if(ds instanceof XYZDataset == true)
                return (XYZDataset) ds;
			throw new Exception("dataset is not 2D");
        }
        return null;
    }

    public XYRange getRange(String name)
    throws Exception
    {
        DSEntry ds = find(name);
        if(ds != null)
        {
		// The same pattern as getDataset2: null when unknown, an exception for a 2D entry.
		if( (ds instanceof XYDataset) == true )
		return ds.getRange();
		throw new Exception("dataset is not 1D");
        }
        return null;
    }

    public Vector<String> getDescriptionNames()
    {
        Vector<String> vec = new Vector<String>();
        for(int i=0;i<datasets.size();i++)
        {
			DSEntry ds = datasets.elementAt(i);
			vec.add(ds.getDescriptionName());
        }
        return vec;
    }

    //returns dataset name by its description string
    public String getNameByDescription(String description)
    {
        // Case-sensitive, and the first entry whose description matches wins.
        for(int i=0;i<datasets.size();i++)
        {
           DSEntry ds = datasets.elementAt(i);
           if(ds.getDescriptionName().equals(description) == true)
                return ds.getName();
        }
        return null;
    }

    private void remove(DSEntry ds)
    {
            // A null entry is ignored, so removing an unknown name changes nothing here.
            if(ds != null)
            {
                datasets.remove(ds);
                ElviMex.app.notifier.notifyAllListeners(this, datasetRemoved + " " + ds.getName());
            }
    }

    //Saveable interface
    public void saveMe(BufferedWriter bw) throws IOException
    {
        for(int i=0;i<datasets.size();i++)
        {
            DSEntry ds = datasets.elementAt(i);
            // Each block looks like "<dataset>", "<name> #abc </name>", the optional flags,
            // "<is2D> 0 </is2D>", the matrix, and "</dataset>".
            bw.write("<dataset>\n");
            bw.write("<name> " + ds.getName() + " </name>\n");
			// Flags are written only when true; loadMe defaults them to false, so a missing tag
			// reads back as false.
			if(ds.getPlotPoints() == true)
				bw.write("<points> true </points>\n");
			if(ds.getPlotLines() == true)
            	bw.write("<lines> true </lines>\n");
			// An entry that is neither DS1 nor DS2 gets only its name and flags written.
			if(ds instanceof DS1) //1D dataset
			{
				DS1 ds1 = (DS1) ds;
				bw.write("<is2D> 0 </is2D>\n");
				ds1.writeMatrix(bw);
			}
			else if(ds instanceof DS2)
			{
				DS2 ds2 = (DS2) ds;
		        	bw.write("<is2D> 1 </is2D>\n");
				ds2.writeMatrix(bw);
			}
            bw.write("</dataset>\n");
        }
    }
    /**
     * Reads lines until "</dataset>" and switches on each line's first token; unrecognised tokens,
     * such as "<dataset>", are skipped.
     */
    public void loadMe(LineNumberReader br) throws IOException
    {
		try
		{
			int is2D =0;
			String name = null;
			Matrix mat = null;
			boolean done = false;

			String line;
			StringTokenizer st;
			boolean plotPoints = false;
			boolean plotLines = false;
			while(done == false)
			{
				line = br.readLine();
				st = new StringTokenizer(line);

				String tok = st.nextToken();
				if(tok.equals("<name>"))
					name = st.nextToken();
				else if(tok.equals("<points>"))
				{
					String str = st.nextToken();
					plotPoints = Boolean.parseBoolean(str);
				}
				else if (tok.equals("<lines>"))
				{
					String str = st.nextToken();
					plotLines = Boolean.parseBoolean(str);
				}
				else if (tok.equals("<is2D>"))
					is2D = Integer.parseInt(st.nextToken());
				else if (tok.equals("<matrix>"))
				{
					// The "<matrix> rows cols" header sizes the matrix; its body is then read from
					// the same reader by Matrix.loadMe.
					int rows = Integer.parseInt(st.nextToken());
					int cols = Integer.parseInt(st.nextToken());
					mat = new Matrix(rows, cols);
					mat.loadMe(br);
				}
				else if (tok.equals("</dataset>"))
				{
					done = true;
					// is2D above 0 builds a DS2; 0 or a missing tag builds a DS1 using columns 0
					// and 1.
					if (is2D > 0)
					{
						DS2 ds2 = new DS2(name, mat);
						ds2.setPlotPoints(plotPoints);
						ds2.setPlotLines(plotLines);
						addDataset(ds2);
					}
					else
					{
						DS1 ds1 = new DS1(name, mat, 0, 1);
						ds1.setPlotPoints(plotPoints);
						ds1.setPlotLines(plotLines);
						addDataset(ds1);
					}
					plotPoints = false;
					plotLines = false;
				}
			}
		}
		catch(NumberFormatException ex)
		{
			// A bad number ends the read before "</dataset>" is handled, so the partly read
			// dataset is not added.
			app.debug.report(ex);
		}
    }
}
