package registration;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import elvimex.Registration;

class RegistrationTest {

	/** Numbers that the check cannot verify are refused, a missing one included. */
	@Test
	void refusesPairsItCannotVerify() {
		// A number in the usual grouped shape is still refused when it cannot be verified.
		assertFalse(Registration.isValid("Test User", "1234-5678-9012-3456-1000"));
		assertFalse(Registration.isValid("Test User", "Unregistered"));
		assertFalse(Registration.isValid("", ""));
		// A null number must give false, not an exception.
		assertFalse(Registration.isValid("Test User", null));
	}
}
