/*
 * Loads the native engine library from target before any test, then runs CompilerTest once and
 * fails, showing its error text, unless the result is SUCCESS.
 */
package WellaVan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utils.CompilerTest;

/**
 * The engine's own self-test, as the program runs it.
 */
class EngineTest {

	@BeforeAll
	static void load() {
		System.load(new File("target/libWellaVan.so").getAbsolutePath());
	}

	@Test
	void compilerTestSucceeds() {
		CompilerTest ct = new CompilerTest();
		ct.run();
		assertEquals(CompilerTest.compilerResult.SUCCESS, ct.getResult(), ct.getError());
	}
}
