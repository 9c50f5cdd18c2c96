package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedWriter;
import java.io.StringWriter;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class PrintableTableTest {

	private static String save(PrintableTable t, boolean csv) throws Exception {
		StringWriter sw = new StringWriter();
		t.saveMe(new BufferedWriter(sw), csv);  // not closed: saveMe must flush
		return sw.toString();
	}

	/** Row numbers are left out; csv quotes what holds a comma; numbered columns drop the header. */
	@Test
	void savesRowsAsTextOrCsv() throws Exception {
		// The first column, with an empty name, holds row numbers, which setNumberedRows leaves
		// out of the save.
		DefaultTableModel m = new DefaultTableModel(new Object[][] { { "1", "0", "a,b" }, { "2", "0.5", "c" } },
				new Object[] { "", "TIME", "Y" });
		PrintableTable t = new PrintableTable(m);
		t.setNumberedRows(true);
		assertEquals("TIME\tY\n0\ta,b\n0.5\tc\n", save(t, false));
		// Only the field holding a comma is quoted; the header is not.
		assertEquals("TIME,Y\n0,\"a,b\"\n0.5,c\n", save(t, true));
		t.setNumberedCols(true);
		// With numbered columns the header line is left out.
		assertEquals("0\ta,b\n0.5\tc\n", save(t, false));
	}
}
