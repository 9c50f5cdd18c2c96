/*
 * Reads typed items from a tagged model file through the TagStream base. Each read method asks
 * findItem for an item with a given id and type code, then pulls that item's integers in order
 * with getInt. A State is opened either on the file itself or, through the second constructor, on
 * a nested tag of an existing stream; readFontInfo uses that nesting to read a font record's
 * fields from their own sub-stream. The constants are item ids within each kind of record, so the
 * same number names different fields in different records.
 */
package elvimex;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.RandomAccessFile;

public
class
State extends TagStream
	{

	/*
	the following names correspond to tag ids read from the saved model file.
	*/
	public static final int T_BOOL = 0;
	public static final int T_RECT = 1;
	public static final int T_MATRIX = 2;
	/**
	 * From here on, each prefix groups the item ids of one record kind, so FI_NAME and SP_NAME are
	 * both 0 but name items in different records. The T_ values above are instead type codes
	 * passed to findItem together with an id.
	 */
	public static final int FI_NAME = 0;
	public static final int FI_SIZE = 1;
	public static final int FI_BOLD = 2;
	public static final int FI_ITALIC = 3;
	public static final int FI_PITCHFAM = 4;
	public static final int FI_CHARSET = 5;
	public static final int FI_UNDERLINE = 6;
	public static final int FI_COLOR = 7;
	public static final int SP_NAME = 0;
	public static final int SP_TYPE = 1;
	public static final int SP_NRUNS = 2;
	public static final int SP_INITIAL = 3;
	public static final int SP_FINAL = 4;
	public static final int BVC_NAME = 0;
	public static final int BVC_VALUE = 1;
	public static final int BVC_TIME = 2;
	public static final int SL_NAME = 0;
	public static final int SL_MIN = 1;
	public static final int SL_MAX = 2;
	public static final int SL_INC = 3;
	public static final int SL_LOG = 4;
	public static final int SL_NEG = 5;
	public static final int OW_RECT = 0;
	public static final int OW_IVAR = 1;
	public static final int OW_LOCK = 2;
	public static final int OW_OVERLAY = 3;
	public static final int OW_VIEW = 4;
	public static final int OW_CVIEW = 5;
	public static final int VI_SYMBOL = 0;
	public static final int VI_INDEX = 1;
	public static final int VI_SHOW = 2;
	public static final int VI_Y2AXIS = 3;
	public static final int MS_PARAMS = 1;
	public static final int MS_SLIDERS = 2;
	public static final int MS_MRMODE = 3;
	public static final int MS_MRSCUR = 4;
	public static final int MS_MRSPARMS = 5;
	public static final int MS_CFPARMS = 6;
	public static final int MS_CFVAR = 7;
	public static final int MS_CFTOL = 9;
	public static final int MS_SEPARMS = 10;
	public static final int MS_OUTPUTW = 11;
	public static final int MS_IMETHSTR = 12;
	public static final int MS_BVCONDS = 13;
	public static final int MS_BVPARMS = 14;
	public static final int MS_BVTOL = 15;
	public static final int MS_SLIDERS2 = 16;
	public static final int MS_CFDSET = 17;
	public static final int MS_CFSPECS = 18;
	public static final int MS_CFMFITS = 19;
	public static final int MS_OPPARMS = 20;
	public static final int MS_OPEXPR = 21;
	public static final int MS_OPTOL = 22;
	public static final int FS_VAR = 0;
	public static final int FS_DSET = 1;
	public static final int FS_WEIGHT = 2;
	public static final int OV_XVAR = 0;
	public static final int OV_YVARS = 1;
	public static final int OV_FFT = 2;
	public static final int OV_COLORS = 3;
	public static final int OV_STYLES = 4;
	public static final int OV_POINTS = 5;
	public static final int OV_GRID = 6;
	public static final int OV_DBTN = 7;
	public static final int OV_LEGEND = 8;
	public static final int OV_PARAMS = 9;
	public static final int OV_READOUT = 10;
	public static final int OV_XSCALE = 11;
	public static final int OV_Y1SCALE = 12;
	public static final int OV_Y2SCALE = 13;
	public static final int OV_XLABEL = 17;
	public static final int OV_Y1LABEL = 18;
	public static final int OV_Y2LABEL = 19;
	public static final int OV_LEGENDX = 20;
	public static final int OV_LEGENDY = 21;
	public static final int OV_PARAMSX = 22;
	public static final int OV_PARAMSY = 23;
	public static final int OV_TABLE = 24;
	public static final int OV_OSCMODE = 30;
	public static final int OV_LINES = 32;
	public static final int OV_RDOUTFX = 33;
	public static final int OV_RDOUTFY = 34;
	public static final int OV_INITCOND = 35;
	public static final int OV_ZSNORMAL = 36;
	public static final int OV_ZSFFT = 37;
	public static final int OV_ZSOSCMODE = 38;
	public static final int ZS_XMIN = 0;
	public static final int ZS_XMAX = 1;
	public static final int ZS_XDIV = 2;
	public static final int ZS_Y1MIN = 3;
	public static final int ZS_Y1MAX = 4;
	public static final int ZS_Y1DIV = 5;
	public static final int ZS_Y2MIN = 6;
	public static final int ZS_Y2MAX = 7;
	public static final int ZS_Y2DIV = 8;
	public static final int ZS_XLOG = 9;
	public static final int ZS_Y1LOG = 10;
	public static final int ZS_Y2LOG = 11;
	public static final int TW_TEXT = 0;
	public static final int TW_OBJECTS = 1;
	public static final int TW_INITCONC = 2;
	public static final int TW_STYLRUNS = 3;
	public static final int TW_STYLINFO = 4;
	public static final int TO_OFFSET = 0;
	public static final int TO_MACPICT = 1;
	public static final int TO_ISTORAGE = 2;
	public static final int TO_CHEMRXN = 3;
	public static final int CR_NUM = 0;
	public static final int CR_LHS = 1;
	public static final int CR_RHS = 2;
	public static final int CR_KF = 3;
	public static final int CR_KR = 4;
	public static final int IC_NAME = 0;
	public static final int IC_VALUE = 1;
	/* end */

	public static final int SR_LENGTH = 0;
	public static final int SR_INDEX = 1;

public
State(RandomAccessFile is) throws IOException, Exception
	{
	super(is);
	}

// constructor that advances to a tag
public
State(TagStream p, int id) throws IOException, Exception
	{
	// Gives a State limited to the items under tag id of p, so its read methods look only inside
	// that record.
	super(p, id);
	}

/**
 * Returns the default x unchanged when no boolean item with this id is found. Otherwise any
 * nonzero stored int reads as true, so 1 and -1 both give true.
 */
boolean readBool(int id, boolean x) throws IOException, Exception
	{
	if ( findItem(id, T_BOOL) ) x = (getInt() != 0);
	return x;
	}

/**
 * The file stores left, top, right and bottom in that order, and each getInt consumes the next
 * one. Items 10, 20, 110, 70 give x=10, y=20, width=100 and height=50. Returns null rather than an
 * empty rectangle when the item is absent, so callers must test for null.
 */
public
Rectangle
readRect(int id) throws IOException, Exception
	{
	Rectangle rect = new Rectangle();
	if ( !findItem(id, T_RECT) ) return null;
	rect.x = getInt(); rect.y = getInt();
	rect.width = getInt() - rect.x;
	rect.height = getInt() - rect.y;
	return rect;
	}

/**
 * Reads the font record stored under tag id of is, not of this State, into fi and returns true. If
 * that record holds no items it returns false and leaves fi untouched.
 */
boolean readFontInfo(TagStream is, int id, FontInfo fi)
	throws IOException, Exception
	{
	State ss = new State(is, id);
	if ( ss.tc.size() <= 0 ) return false;

	fi.name = ss.readString(FI_NAME);
	// The stored size is divided by 20 with integer division: 240 gives 12, and so does 250. A
	// missing size gives -1/20, which is 0.
	int tmp = ss.readInt(FI_SIZE, -1); tmp /= 20; fi.size = tmp;
	fi.bold = ss.readBool(FI_BOLD, false);
	fi.italic = ss.readBool(FI_ITALIC, false);
	fi.underline = ss.readBool(FI_UNDERLINE, false);
	// Color, pitch family and charset keep -1 when absent, so -1 marks an unset field.
	tmp = ss.readInt(FI_COLOR, -1); fi.color = tmp;
	tmp = ss.readInt(FI_PITCHFAM, -1); fi.pitchfamily = tmp;
	tmp = ss.readInt(FI_CHARSET, -1); fi.charset = tmp;

	return true;
	}


}
