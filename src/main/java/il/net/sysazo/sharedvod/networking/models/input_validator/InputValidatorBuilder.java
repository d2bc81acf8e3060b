/*
 * Checks one string against optional rules set through chained calls on an instance from
 * inputValidator(). isValid first throws a RuntimeException on a contradictory setup. It then runs
 * the length, prefix, alphabetic, numeric and email checks in that order and returns false at the
 * first one that fails.
 */
package il.net.sysazo.sharedvod.networking.models.input_validator;

public class InputValidatorBuilder implements InputValidator {
    /**
     * String.matches needs the whole input to match, so this accepts the empty string or digits
     * only: "042" passes, "4 2" fails.
     */
    private static final String NUMERIC_REGEX = "^$|[0-9]+$";
    /**
     * Accepts letters from any script plus space separators, or the empty string: "Ana Li" passes,
     * "Ana1" fails.
     */
    private static final String
            ALPHABETIC_REGEX = "^$|[\\p{L}\\p{Zs}]+$";
    private static final String EMAIL_REGEX = "[a-zA-Z0-9+._%-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\"
            + ".[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";

    /**
     * A null length limit means no limit.
     */
    private Integer minLength;
    private Integer maxLength;
    private String prefix;
    private boolean isAlphabetic;
    private boolean isNumeric;
    private boolean isEmailStructure;

    /**
     * The defaults switch every rule off, and the empty prefix passes any string.
     */
    private InputValidatorBuilder() {
        isAlphabetic = false;
        isNumeric = false;
        isEmailStructure = false;
        prefix = "";
        maxLength = null;
        minLength = null;
    }

    @Override
    public InputValidatorBuilder setMinLength(Integer minimumLength) {
        minLength = minimumLength;

        return this;
    }

    @Override
    public InputValidatorBuilder setMaxLength(Integer maximumLength) {
        maxLength = maximumLength;

        return this;
    }

    @Override
    public InputValidator isAlphabetic(boolean isAlphabeticOnly) {
        isAlphabetic = isAlphabeticOnly;

        return this;
    }

    @Override
    public InputValidator isNumeric(boolean isNumericOnly) {
        isNumeric = isNumericOnly;

        return this;
    }

    @Override
    public InputValidator withPrefix(String prefix) {
        this.prefix = prefix;

        return this;
    }

    @Override
    public InputValidator emailStructure(boolean isEmail) {
        isEmailStructure = isEmail;

        return this;
    }

    @Override
    public boolean isValid(String input) {
        return textIsValid(input);
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static InputValidator inputValidator() {
        return new InputValidatorBuilder();
    }

    private boolean textIsValid(String input) {
        boolean prefixIsValid;
        boolean maxLengthValid;
        boolean minLengthValid;
        boolean alphabeticValid;
        boolean isNumericValid;
        boolean isEmailStructureValid;

        // paramsError either throws or returns false, so a bad setup shows up as an exception,
        // never as a false result.
        boolean paramsError = paramsError();
        if (paramsError) {
            return false;
        }
        // input must be non-null unless the prefix was set to null, since prefixIsValid calls
        // startsWith on it.
        maxLengthValid = maxLengthIsValid(input, maxLength);
        if (!maxLengthValid) {
            return false;
        }
        minLengthValid = minLengthIsValid(input, minLength);
        if (!minLengthValid) {
            return false;
        }
        prefixIsValid = prefixIsValid(input);
        if (!prefixIsValid) {
            return false;
        }
        alphabeticValid = isAlphabetic(input);
        if (!alphabeticValid) {
            return false;
        }
        isNumericValid = isNumeric(input);
        if (!isNumericValid) {
            return false;
        }
        isEmailStructureValid = isEmailStructureMatch(input);
        return isEmailStructureValid;
    }

    private boolean paramsError() {
        boolean lengthParamsError = lengthParamsError();
        boolean typeError = typeCheckError();
        boolean result = lengthParamsError || typeError;
        return result;
    }

    private boolean typeCheckError() {
        // Both flags together are rejected because only the empty string could pass both regexes.
        if (isAlphabetic && isNumeric) {
            throw new RuntimeException("Both OnlyAlphabet & OnlyNumeric Params are ON. validation will always fail");
        }
        return false;
    }

    private boolean lengthParamsError() {
        // Limits must be non-negative and min must not exceed max. Min 5 with max 3 throws; min 3
        // with max 3 allows only three-character input.
        if (minLength != null && minLength < 0) {
            throw new RuntimeException("Min Length is SMALLER then 0");
        }
        if (maxLength != null && maxLength < 0) {
            throw new RuntimeException("Max Length is SMALLER then 0");
        }
        if ((maxLength != null) && (minLength != null) && (minLength > maxLength)) {
            throw new RuntimeException("Min Length is BIGGER then Max Length");
        }
        return false;
    }

    private boolean prefixIsValid(String input) {
        // A null prefix, set through withPrefix(null), turns this check off.
        if (prefix == null) {
            return true;
        }
        return input.startsWith(prefix);
    }

    private boolean minLengthIsValid(String input, Integer minimumLength) {
        if (minimumLength == null) {
            return true;
        }
        // Both bounds are inclusive: with min 2, "ab" passes and "a" fails.
        return input.length() >= minimumLength;
    }

    private boolean maxLengthIsValid(String input, Integer maximumLength) {
        if (maximumLength == null) {
            return true;
        }
        return input.length() <= maximumLength;
    }

    private boolean isAlphabetic(String input) {
        if (!isAlphabetic) {
            return true;
        }
        return input.matches(ALPHABETIC_REGEX);
    }

    private boolean isNumeric(String input) {
        if (!isNumeric) {
            return true;
        }
        return input.matches(NUMERIC_REGEX);
    }

    private boolean isEmailStructureMatch(String input) {
        if (!isEmailStructure) {
            return true;
        }

        return input.matches(EMAIL_REGEX);
    }
}
