package WellaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import elvimex.DatasetManager;
import elvimex.cn;
import utils.CompilerTest;

/**
 * The engine through the Java classes that drive it: compile, run, getdata, errors and datasets.
 */
class EngineTest {

	@BeforeAll
	static void load() {
		System.load(new File("target/libWellaVan.so").getAbsolutePath());
	}

	/** Runs the compiled model, recording the named symbols, and returns their columns. */
	private static double[][] run(Model m, String... names) {
		int[] vars = new int[names.length];
		for (int i = 0; i < names.length; i++)
			vars[i] = m.findsym(names[i]);
		int rows = m.run(vars, true);
		assertNull(m.error());
		double[][] cols = new double[names.length][rows];
		for (int i = 0; i < names.length; i++)
			assertTrue(m.getdata(vars[i], cols[i]));
		return cols;
	}

	@Test
	void compilerTestSucceeds() {
		CompilerTest ct = new CompilerTest();
		ct.run();
		assertEquals(CompilerTest.compilerResult.SUCCESS, ct.getResult(), ct.getError());
	}

	@Test
	void defaultEquationsRK4AndAuto() {
		Model m = new Model();
		assertTrue(m.compile(cn.defaultEquations, true), m.error());
		assertEquals("RK4", Model.getimethodmname(m.getimethod()));
		double[][] c = run(m, "TIME", "A", "B", "C");
		int last = c[0].length - 1;
		assertEquals(501, c[0].length);
		assertEquals(10, c[0][last], 1e-12);
		assertEquals(100 * Math.exp(-10), c[1][last], 1e-8);
		for (int i = 0; i <= last; i++)
			assertEquals(100, c[1][i] + c[2][i] + c[3][i], 1e-9);

		m.setimethod(m.findimethod("Auto"));
		double[][] a = run(m, "TIME", "A");
		assertTrue(a[0].length < 100);
		assertEquals(10, a[0][a[0].length - 1], 1e-12);
		assertEquals(c[1][last], a[1][a[1].length - 1], 1e-3);
	}

	@Test
	void differenceEquationStepsExactly() {
		Model m = new Model();
		assertTrue(m.compile("STOPTIME = 5\nDT = 1\nX(t+dt) = X + F\nINIT X = 1\nF = 2 * X\n", true), m.error());
		assertArrayEquals(new double[] {1, 3, 9, 27, 81, 243}, run(m, "X")[0]);
	}

	@Test
	void syntaxErrorGivesMessageAndKeepsModel() {
		Model m = new Model();
		assertTrue(m.compile(cn.defaultEquations, true));
		assertFalse(m.compile("d/dt (A) = - ka *\ninit A = 100", true));
		assertTrue(m.error().startsWith("line 2:"), m.error());
		assertEquals(9, m.findsym("A"));
	}

	@Test
	void datasetFromManagerInterpolates() {
		DatasetManager dm = new DatasetManager();
		dm.import1D("#obs", new double[][] {{0, 10}, {0, 100}});
		Model m = new Model(dm);
		assertTrue(m.compile("STOPTIME = 20\nDT = 2.5\nq = #OBS(TIME)\n", true), m.error());
		double[][] c = run(m, "q");
		assertEquals(25, c[0][1], 1e-12);
		assertEquals(100, c[0][c[0].length - 1], 1e-12);
	}
}
