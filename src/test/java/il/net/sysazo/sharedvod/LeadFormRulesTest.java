/*
 * Checks which inputs the lead form's phone, name and email validators accept and which they
 * refuse, and that a chain asking for letters only and digits only at once throws. Each test
 * builds a fresh validator from a small factory method, so no settings carry over between
 * assertions.
 */
package il.net.sysazo.sharedvod;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import il.net.sysazo.sharedvod.networking.models.input_validator.InputValidator;
import il.net.sysazo.sharedvod.networking.models.input_validator.InputValidatorBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lead form's own field rules (LeadDetailsInteractor): each refuses what the form must not send. */
@RunWith(RobolectricTestRunner.class)
public class LeadFormRulesTest {

    /**
     * Phone rule: digits only, a leading "0", and 9 to 10 characters, so "0501234567" (ten digits)
     * passes while "05012345678" (eleven) does not.
     */
    private static InputValidator phone() {
        return InputValidatorBuilder.inputValidator().isNumeric(true).withPrefix("0").setMinLength(9).setMaxLength(10);
    }

    /**
     * Name rule: letters only, 2 to 15 characters long.
     */
    private static InputValidator name() {
        return InputValidatorBuilder.inputValidator().isAlphabetic(true).setMinLength(2).setMaxLength(15);
    }

    @Test
    public void phoneNeedsLeadingZeroDigitsAndLength() {
        assertTrue(phone().isValid("0501234567"));
        // Empty input must fail even though no character in it breaks the digits-only rule.
        assertFalse(phone().isValid(""));
        // Nine digits is within the length range, so only the missing leading zero can make this
        // fail.
        assertFalse(phone().isValid("501234567"));
        // Right prefix and length, so the single letter is what fails it.
        assertFalse(phone().isValid("05012345a7"));
        assertFalse(phone().isValid("05012345678"));
    }

    @Test
    public void nameIsLettersOfTwoToFifteen() {
        assertTrue(name().isValid("Dana"));
        assertFalse(name().isValid(""));
        // One letter is below the minimum of two.
        assertFalse(name().isValid("D"));
        assertFalse(name().isValid("Dana1"));
    }

    @Test
    public void emailNeedsItsStructure() {
        InputValidator email = InputValidatorBuilder.inputValidator().emailStructure(true);
        assertTrue(email.isValid("dana@example.com"));
        assertFalse(email.isValid(""));
        assertFalse(email.isValid("dana@"));
    }

    @Test(expected = RuntimeException.class)
    public void contradictorySettingsThrow() {
        // The test passes if any step of this chain throws a RuntimeException.
        InputValidatorBuilder.inputValidator().isAlphabetic(true).isNumeric(true).isValid("a");
    }
}
