package utils.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedWriter;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import elvimex.AppHarness;
import elvimex.DatasetManager;
import lantenor.DS2;

class MatrixTest {

	@BeforeAll
	static void startProgram() throws Exception {
		AppHarness.start();  // datasets announce their changes through the program
	}

	/** A 2D dataset saved by DatasetManager comes back with the same values, NaN included. */
	@Test
	void datasetSavedAndLoadedByDatasetManager() throws Exception {
		// Values cover a small negative, a NaN and a large exponent, all of which the text save
		// must keep.
		Matrix m = new Matrix(new double[][] { { 0, 1.5, 2 }, { -3e-7, Double.NaN, 1e12 } });
		DatasetManager out = new DatasetManager();
		out.import2D("z", m);
		StringWriter sw = new StringWriter();
		BufferedWriter bw = new BufferedWriter(sw);
		out.saveMe(bw);
		bw.flush();

		DatasetManager in = new DatasetManager();
		in.loadMe(new LineNumberReader(new StringReader(sw.toString())));
		DS2 ds = (DS2) in.find("z");
		assertEquals(2, ds.getM());
		assertEquals(3, ds.getN());
		// Row 1 holds the NaN. JUnit counts NaN equal to NaN here, so it must come back as NaN.
		assertArrayEquals(new DS2("z", m).getData()[1], ds.getData()[1]);
		assertEquals(1e12, ds.getZ(1, 2));
	}

	/** A run grows one step at a time from an empty matrix, and a deleted step leaves no trace. */
	@Test
	void rowsAddedAndDeletedAsARunGrows() {
		Matrix m = new Matrix(1, 2);
		// Created with one row; set to zero so the run starts empty.
		m.setRows(0);
		for (int i = 0; i < 5; i++) {
			m.add_row();
			m.set(i, 0, i);
			m.set(i, 1, 10 * i);
		}
		assertEquals(5, m.getRows());
		// Row 4 was set to 10 * 4.
		assertEquals(40, m.get(4, 1));
		// Deleting the last row and adding one back must give a zeroed row, not the old 40.
		m.del_row();
		m.add_row();
		assertEquals(0, m.get(4, 1));

		// The copy must not share storage with m: changing m leaves the copy's 0 at (0,1).
		Matrix copy = new Matrix(m);
		m.set(0, 1, 99);
		assertEquals(0, copy.get(0, 1));
	}
}
