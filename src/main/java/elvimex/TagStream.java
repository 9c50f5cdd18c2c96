/*
 * Reads tagged values from a file that ends in a table of contents. The first constructor reads an
 * int from 8 bytes before the end, seeks to that offset and loads the table: a count followed by
 * id/offset pairs, all in a variable-length int encoding. Each read method finds the id, seeks to
 * its offset, checks the stored type code and reads the value; a missing id yields the caller's
 * default or null. Nested streams share the parent's file and its single file pointer.
 */
package elvimex;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class TagStream
{
public static final int T_INT = -1;
public static final int T_FLOAT = -2;
public static final int T_DOUBLE = -3;
public static final int T_STRING = -4;
public static final int T_TAGSTREAM = -5;

public Vector tc = new Vector();
public RandomAccessFile is;

class TOCEntry
	{
	int id;
	int off;
	}

public TagStream(RandomAccessFile is)
throws IOException, Exception
	{
	this.is = is;
	is.seek(is.length() - 8);
	int n = this.getInt();
	is.seek(n);
	this.getTOC();
	}

public TagStream(TagStream source, int id)
throws IOException, Exception
	{
	// If the id is absent, is stays null and tc stays empty.
	if (source.findItem(id, -5))
		{
		this.is = source.is;
		this.getTOC();
		}
	}

public int readInt(int id, int x)
throws IOException, Exception
	{
	return this.findItem(id, T_INT) ? this.getInt() : x;
	}

public float readFloat(int id, float x)
throws IOException, Exception
	{
	return this.findItem(id, T_FLOAT) ? this.getFloat() : x;
	}

public double readDouble(int id, double x)
throws IOException, Exception
	{
	return this.findItem(id, T_DOUBLE) ? this.getDouble() : x;
	}

public String readString(int id)
throws IOException, Exception
	{
	if (!this.findItem(id, T_STRING))
		return null;
	int size = this.getInt();
	// The length must fit in the remaining bytes; the bytes are decoded with the platform default
	// charset.
	if (size < 0 || size > is.length() - is.getFilePointer())
		throw new Exception("string length out of range");
	byte[] str = new byte[size];
	this.getBytes(str, size);
	return new String(str);
	}

/**
 * The first entry with the id wins. On success the file pointer sits just past the type code,
 * ready for the value; a different stored type throws.
 */
public boolean findItem(int id, int type)
throws Exception
	{
	boolean ok = false;
	int coeff = -1;
	for (int i = 0; i < tc.size(); i++)
		{
		TOCEntry temp = (TOCEntry) tc.elementAt(i);
		if (temp.id == id)
			{
			ok = true;
			coeff = i;
			break;
			}
		}
	if (ok && coeff != -1)
		{
		is.seek((((TOCEntry) tc.elementAt(coeff)).off));
		if (this.getInt() != type)
			throw new Exception("type mismatch");
		return true;
		}
	return false;
	}

/**
 * Low bits choose the width. A clear bit 0 means one byte holding a signed byte shifted right
 * once: 0x06 gives 3, 0xFE gives -1. Bit 0 set with bit 1 clear means two bytes: b0=0x05, b1=0x01
 * gives 1|64=65. Bits 0 and 1 set with bit 2 clear means four bytes, with the sign taken from b3.
 * Anything else throws.
 */
public int getInt()
throws Exception
	{
	int b0 = (is.readByte() & 0xff);
	int x = b0;
	if ((x & 0x1) == 0)
		return (((byte)b0) >> 1);
	else if ((x & 0x2) == 0)
		{
		int b1 = (is.readByte() & 0xff);
		return (b0 >> 2) | (((byte)b1) << 6);
		}
	else if ((x & 0x4) == 0)
		{
		int b1 = (is.readByte() & 0xff);
		int b2 = (is.readByte() & 0xff);
		int b3 = (is.readByte() & 0xff);
		x = (b0 >> 3) | (b1 << 5);
		x |= b2 << 13;
		x |= (((byte) b3) << 21);
		return x;
		}
	throw new Exception("int too large");
	}


public float getFloat()
	throws IOException
	{
	return is.readFloat();
	}

public double getDouble()
	throws IOException
	{
	return is.readDouble();
	}

public void getBytes(byte buf[], int len)
	throws IOException
	{
	is.read(buf, 0, len);
	}

public void getTOC()
throws IOException, Exception
	{
	int n = this.getInt();
	tc = new Vector();
	while (--n >= 0)
		{
		TOCEntry e = new TOCEntry();
		e.id = this.getInt();
		e.off = this.getInt();
		tc.addElement(e);
		}
	}
}
