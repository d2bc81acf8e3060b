/*
 * Fluent contract for setting text rules: each setter returns a validator so calls chain, and
 * isValid checks one string against the rules set so far.
 */
package il.net.sysazo.sharedvod.networking.models.input_validator;

public interface InputValidator {
    InputValidator setMinLength(Integer minimumLength);

    InputValidator setMaxLength(Integer maximumLength);

    InputValidator isAlphabetic(boolean isAlphabeticOnly);

    InputValidator isNumeric(boolean isNumericOnly);

    InputValidator withPrefix(String prefix);

    InputValidator emailStructure(boolean isEmail);

    boolean isValid(String input);
}
