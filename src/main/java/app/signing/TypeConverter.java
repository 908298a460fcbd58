/*
 * Converts between strings and int arrays or booleans. intsToString and parseIntArray write and
 * read comma-separated number lists. The two boolean parsers accept the same words and differ only
 * in whether unmatched text yields a default or a formatted error.
 */
package app.signing;

public abstract class TypeConverter {
    public static String intsToString(int[] value) {
        int length = value != null ? value.length : 0;
        String str = "";

        // Each number is written with a comma after it, so {1, 2, 3} builds "1,2,3," before the
        // last character is dropped. A null or empty array gives "".
        for (int i = 0; i <= length - 1; ++i) {
            str = ((str == null) ? Integer.toString(value[i]) : (Integer.toString(value[i]) == null) ? str : str.concat(Integer.toString(value[i])));
            str = ((str == null) ? "," : str.concat(","));
        }

        // drop the trailing separator
        return (str != null && str.length() > 0) ? ValueUtils.substringRange(0, str.length() - 1, str) : str;
    }

    public static int[] parseIntArray(final String value) {
        int startIndex;
        int count;
        int[] result = ValueUtils.resizeInts(null, 0);
        String str = value;

        try {
            do {
                if (str == null)
                    return result;
                if (str.length() <= 0)
                    return result;

                // Each pass takes the text before the first comma and keeps the rest for the next
                // pass. So "4,5" yields 4 and then 5, and a trailing comma ends the loop on the
                // empty remainder.
                startIndex = ValueUtils.indexOfString(str, ",");
                String remainingtoparse;
                String firstnumstr;
                if (startIndex >= 0) {
                    firstnumstr = ValueUtils.substringRange(0, startIndex, str);
                    remainingtoparse = ValueUtils.substringFrom(startIndex + 1, str);
                } else {
                    firstnumstr = str;
                    remainingtoparse = "";
                }

                count = result != null ? result.length : 0;
                // The array grows by one slot per number, and the parsed long is narrowed to int.
                result = ValueUtils.resizeInts(result, count + 1);
                result[count] = (int) ValueUtils.parseLongValue(firstnumstr);
                str = remainingtoparse;
            } while (true);
        } catch (Throwable ex) {
            ValueUtils.throwFormatted("Invalid Integer Array value [%s]", new Object[]{value});
            return null;
        }
    }

    public static boolean parseBooleanOrDefault(String value, boolean defaultValue) {
        String lower = ValueUtils.toLowerNullable(value);
        // The lowercased text matches true, 1 or yes as true, and false, 0 or no as false. Null or
        // any other text returns defaultValue.
        return (lower != null && lower.equals("true")) || (lower != null && lower.equals("1")) || (lower != null && lower.equals("yes")) ? true : (lower != null && lower.equals("false")) || (lower != null && lower.equals(Character.toString('0'))) || (lower != null && lower.equals("no")) ? false : defaultValue;
    }

    public static boolean parseBoolean(final String value) {
        String lower = ValueUtils.toLowerNullable(value);
        if ((lower != null && lower.equals("true")) || (lower != null && lower.equals("1")) || (lower != null && lower.equals("yes"))) {
            return true;
        } else if ((lower != null && lower.equals("false")) || (lower != null && lower.equals("0")) || (lower != null && lower.equals("no"))) {
            return false;
        }

        // Reached only when the text matches none of the six words, null included.
        ValueUtils.throwFormatted("Invalid Boolean value (%s)", new Object[]{value});
        return false;
    }
}
