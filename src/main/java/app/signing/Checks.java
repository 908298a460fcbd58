/*
 * Static helpers used across the package: string slicing, splitting and bracket handling that
 * treat null as empty text; integer parsing where a leading '$' marks hexadecimal; hex and
 * byte-array conversion and resizing; unpacking of single-slot arrays used as by-reference
 * variables; and date handling based on OLE day numbers. Errors are raised as OperationException
 * through throwError and related helpers. The two SimpleDateFormat fields are created on first use
 * and then shared by formatDateTime and parseDateTime. The origin returned by fromOleDate(0.0)
 * stands for "no date": parsing empty text yields it, and isZeroDate makes formatting print it as
 * an empty string.
 */
package app.signing;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public abstract class Checks {
    /**
     * Created on first use by formatDateTime or parseDateTime and then reused by both, so the
     * whole-second pattern is built only once.
     */
    public static SimpleDateFormat secondsFormat;
    /**
     * Same lazy, shared creation as secondsFormat, for the pattern that includes milliseconds.
     */
    public static SimpleDateFormat millisFormat;

    /**
     * Reads two ASCII digits starting at index as a number from 0 to 99, subtracting 48 (the code
     * of '0') from each; for "42" the result is (52-48)*10 + (50-48) = 42. A negative index, a
     * null text, a pair running past the end or any non-digit raises OperationException quoting
     * the two characters found there.
     */
    public static int parseDigitPairAt(int index, String text) {
        if (index >= 0) {
            int next = index + 1;
            if (next < (text != null ? text.length() : 0)
                    && text.charAt(index) >= '0'
                    && text.charAt(index) <= '9'
                    && text.charAt(next) >= '0'
                    && text.charAt(next) <= '9') {
                int tens = ((short) text.charAt(index) - 48) * 10;
                return (short) text.charAt(next) - 48 + tens;
            }
        }
        String str = substringRange(index, 2, text);
        throwError(str != null ? "Invalid integer value: ".concat(str) : "Invalid integer value: ");
        // throwError always throws, so this statement is never reached; it only lets the method
        // end without returning a value.
        throw null;
    }

    /**
     * A negative start is clamped to 0, and a null text or a start at or past the end gives ""
     * instead of an exception.
     */
    public static String substringFrom(int start, String text) {
        if (start < 0) {
            start = 0;
        }
        return text == null || start >= text.length() ? "" : text.substring(start);
    }

    /**
     * Builds "offset (value/0xHHHHHHHH)" and throws it with value as the error code; value 255
     * with offset "Read" gives "Read (255/0x000000FF)". A null offset makes the message start at "
     * (".
     */
    public static void throwHexError(int value, String offset) {
        String prefix = " (";
        if (offset != null) {
            prefix = offset.concat(" (");
        }
        String numberText = Integer.toString(value);
        if (prefix == null) {
            prefix = numberText;
        } else if (numberText != null) {
            prefix = prefix.concat(numberText);
        }
        String hexSep = "/0x";
        if (prefix != null) {
            hexSep = prefix.concat("/0x");
        }
        String hex = formatHex(value, 8);
        if (hexSep != null) {
            hex = hexSep.concat(hex);
        }
        String message = hex != null ? hex.concat(")") : ")";
        throw new OperationException(value, message, null);
    }

    /**
     * Throws with code 0 and the message "Index out of bounds(value)", adding " (offset)" only
     * when offset has text; value 5 with offset "items" gives "Index out of bounds(5) (items)".
     */
    public static void throwIndexError(int value, String offset) {
        String numberText = Integer.toString(value);
        String message = "Index out of bounds(";
        if (numberText != null) {
            message = "Index out of bounds(".concat(numberText);
        }
        String tail = ")";
        String closed;
        if (message == null) {
            closed = ")";
        } else {
            closed = message.concat(")");
        }
        if (!isNullOrEmpty(offset)) {
            String open = " (";
            if (closed != null) {
                open = closed.concat(" (");
            }
            if (open != null) {
                offset = open.concat(offset);
            }
            if (offset != null) {
                tail = offset.concat(")");
            }
        } else {
            tail = closed;
        }
        throw new OperationException(0, tail, null);
    }

    /**
     * Parses the text between the first '[' and a final ']' in values of length 4 or more, so
     * "name[12]" gives 12 and "x[$1F]" gives 31 through the '$' hex rule of parseLongValue. Any
     * other shape leaves the inner text empty, which parseLongValue rejects with
     * OperationException. The long result is narrowed to int, keeping only its low 32 bits.
     */
    public static int parseBracketValue(String value) {
        int bracket;
        String inner;
        if (value != null && value.length() >= 4 && value.charAt(value.length() - 1) == ']') {
            bracket = indexOfString(value, "[");
            if (bracket >= 0) {
                // For "name[12]" the bracket is at 4 and the length is 8-1-4-1 = 2, so the
                // substring from position 5 is "12"; surrounding spaces are trimmed.
                inner = trimNullable(substringRange(bracket + 1, value.length() - 1 - bracket - 1, value));
            } else {
                inner = "";
            }
        } else {
            inner = "";
        }
        return (int) parseLongValue(inner);
    }

    /**
     * Uses the same digit arithmetic as parseDigitPairAt, but returns 1 instead of throwing when
     * either character is not a digit; parseDateTime relies on this for a default month or day. It
     * does not check length, so index+1 must lie inside text; the length checks in parseDateTime
     * come before each call.
     */
    public static int digitPairAt(String text, int index) {
        if (index >= 0 && text.charAt(index) >= '0' && text.charAt(index) <= '9') {
            int next = index + 1;
            if (text.charAt(next) >= '0' && text.charAt(next) <= '9') {
                int tens = ((short) text.charAt(index) - 48) * 10;
                return (short) text.charAt(next) - 48 + tens;
            }
        }
        return 1;
    }

    /**
     * Cuts text at each occurrence of separator and keeps only the non-empty pieces, growing the
     * result array by one slot per piece. For "a,,b" with "," it yields ["a","b"]. A null text, or
     * one made only of separators, yields null rather than an empty array. An empty separator is
     * rejected first because indexOf would match it at 0 on every pass and the loop would never
     * advance.
     */
    public static String[] splitString(String text, String separator) {
        String[] parts = null;
        if (separator == null || separator.length() == 0) {
            throwError("Separator cannot be empty");
            throw null;
        }
        boolean finished = false;
        while (true) {
            int found = indexOfString(text, separator);
            String rest;
            // When no separator remains, the whole remaining text becomes the last candidate piece
            // and the loop ends after it.
            if (found < 0) {
                rest = "";
                finished = true;
            } else {
                String piece = substringRange(0, found, text);
                rest = substringFrom(found + (separator != null ? separator.length() : 0), text);
                text = piece;
            }
            if (text != null && text.length() > 0) {
                int length;
                if (parts != null) {
                    length = parts.length;
                } else {
                    length = 0;
                }
                parts = resizeStrings(parts, length + 1);
                parts[length] = text;
            }
            if (finished) {
                return parts;
            }
            text = rest;
        }
    }

    /**
     * Single-element arrays act as by-reference variables. Any other length raises
     * OperationException; otherwise the value in the one slot is returned.
     */
    public static int unpackIntRef(int[] values) {
        if (values.length != 1) {
            throwError("Cannot unpack by-reference integer variable");
            throw null;
        }
        return values[0];
    }

    public static String formatDateTime(Date value) {
        String str;
        if (isZeroDate(value)) {
            str = "";
        } else {
            DateFormat format;
            if (value.getTime() % 1000L == 0L) {
                if (Checks.secondsFormat == null) {
                    Checks.secondsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }
                format = Checks.secondsFormat;
            } else {
                if (millisFormat == null) {
                    millisFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                }
                format = millisFormat;
            }
            str = format.format(value);
        }
        return str;
    }

    public static long parseLongOr(long fallback, String text) {
        try {
            if (text != null && text.length() > 0) {
                if (text.charAt(0) != '$') {
                    fallback = Long.parseLong(text);
                } else {
                    fallback = Long.parseLong(text.substring(1), 16);
                }
            }
        } catch (Throwable ex) {
        }
        return fallback;
    }

    /**
     * Same single-slot rule as unpackIntRef, but the OperationException is built here rather than
     * through throwError.
     */
    public static long unpackLongRef(long[] values) {
        if (values.length != 1) {
            throw new OperationException(0, "Cannot unpack by-reference 64-bit integer variable", null);
        }
        return values[0];
    }

    /**
     * A null text counts as not found. A null search on non-null text throws from String.indexOf.
     */
    public static int indexOfString(String text, String search) {
        return text == null ? -1 : text.indexOf(search);
    }

    /**
     * Empty or null text gives the zero date. Other text is first parsed with the shared pattern
     * chosen by whether it contains '.'. On ParseException it falls back, in turn, to a
     * fixed-position digit reading, a list of common patterns, and finally an OLE day number such
     * as "1.5". A fallback result that is the zero date counts as a miss and passes control to the
     * next step. Text that no step accepts raises OperationException naming the text.
     */
    public static Date parseDateTime(String text) {
        if (isNullOrEmpty(text)) {
            return fromOleDate(0.0);
        }
        Date date;
        try {
            DateFormat format;
            if (text.contains(".")) {
                if (Checks.millisFormat == null) {
                    Checks.millisFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                }
                format = Checks.millisFormat;
            } else {
                if (Checks.secondsFormat == null) {
                    Checks.secondsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }
                format = Checks.secondsFormat;
            }
            date = format.parse(text);
        } catch (ParseException ex) {
            Date dateOnly = fromOleDate(0.0);
            if (text != null && text.length() != 0) {
                // When the first four characters are all digits they form the year as d0*1000 +
                // d1*100 + d2*10 + d3. Otherwise year stays 0, which rejects the date part below.
                int year;
                if (text.length() < 4
                        || text.charAt(0) < '0' || text.charAt(0) > '9'
                        || text.charAt(1) < '0' || text.charAt(1) > '9'
                        || text.charAt(2) < '0' || text.charAt(2) > '9'
                        || text.charAt(3) < '0' || text.charAt(3) > '9') {
                    year = 0;
                } else {
                    int thousands = ((short) text.charAt(0) - 48) * 1000;
                    int hundreds = ((short) text.charAt(1) - 48) * 100 + thousands;
                    int tens = ((short) text.charAt(2) - 48) * 10 + hundreds;
                    year = (short) text.charAt(3) - 48 + tens;
                }
                // A year-month-day text with dashes at 4 and 7 reads month at 5-6 and day at 8-9.
                boolean dashed = text.length() >= 10 && text.charAt(4) == '-' && text.charAt(7) == '-';
                int month;
                if (text.length() < 6) {
                    month = 1;
                } else {
                    // Without dashes the compact form holds the month at 4-5 and the day at 6-7; a
                    // non-digit pair gives 1 from digitPairAt.
                    month = dashed ? digitPairAt(text, 5) : digitPairAt(text, 4);
                }
                int day;
                if (text.length() < 8) {
                    day = 1;
                } else {
                    day = dashed ? digitPairAt(text, 8) : digitPairAt(text, 6);
                }
                // Out-of-range parts leave dateOnly at the zero date. The deprecated Date
                // constructor takes years since 1900 and a 0-based month, hence the two
                // adjustments.
                if (year > 0 && month > 0 && month < 13 && day > 0 && day < 32) {
                    dateOnly = new Date(year -= 1900, month - 1, day);
                }
            }
            Date timeOnly = fromOleDate(0.0);
            if (text != null && text.length() != 0) {
                try {
                    // Hours, minutes and seconds are read from positions 8-9, 10-11 and 12-13 of
                    // the compact form. A missing or non-digit pair throws, and the exception is
                    // swallowed, leaving timeOnly at the zero date so the time becomes midnight.
                    int hour = parseDigitPairAt(8, text);
                    int minute = parseDigitPairAt(10, text);
                    int second = parseDigitPairAt(12, text);
                    // A '.' at position 14 in text of at least 18 characters requires three digits
                    // at 15-17; otherwise the time part is dropped as above.
                    if (text.length() >= 18 && text.charAt(14) == '.') {
                        checkMillisDigits(text);
                    }
                    // Only the hour, minute and second of this Date are read below; its year,
                    // month and day are placeholders.
                    timeOnly = new Date(1, 1, 1, hour, minute, second);
                } catch (Throwable ignored) {
                }
            }
            // Merges the calendar day of dateOnly with the normalized clock time of timeOnly. A
            // time read without a valid date stays within the zero day, so isZeroDate rejects it
            // and the pattern list gets a chance.
            Date combined = new Date(
                    dateOnly.getYear(),
                    dateOnly.getMonth(),
                    dateOnly.getDate(),
                    timeOnly.getHours(),
                    timeOnly.getMinutes(),
                    timeOnly.getSeconds());
            if (!isZeroDate(combined)) {
                return combined;
            }
            // Patterns are tried in order and the first one that parses wins. SimpleDateFormat is
            // lenient by default and may leave trailing text unread, so an earlier pattern can
            // accept text meant for a later one, and reordering changes results.
            Date second = fromOleDate(0.0);
            try {
                second = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(text);
            } catch (Throwable ex1) {
                try {
                    second = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(text);
                } catch (Throwable ex2) {
                    try {
                        second = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
                    } catch (Throwable ex3) {
                        try {
                            second = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(text);
                        } catch (Throwable ex4) {
                            try {
                                second = new SimpleDateFormat("dd-MM-yyyy").parse(text);
                            } catch (Throwable ex5) {
                                try {
                                    second = new SimpleDateFormat("dd.MM.yyyy").parse(text);
                                } catch (Throwable ex6) {
                                    try {
                                        second = new SimpleDateFormat("yyyy-MM-dd").parse(text);
                                    } catch (Throwable ex7) {
                                        try {
                                            second = new SimpleDateFormat("MM/dd/yyyy").parse(text);
                                        } catch (Throwable ex8) {
                                            try {
                                                second = new SimpleDateFormat("HH:mm:ss").parse(text);
                                            } catch (Throwable ex9) {
                                                try {
                                                    second = new SimpleDateFormat("HH:mm").parse(text);
                                                } catch (Throwable ex10) {
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A pattern that parses to the zero date is treated the same as no match.
            if (!isZeroDate(second)) {
                return second;
            }
            // As a last resort the text is read as an OLE day count, so "1.5" means one and a half
            // days after the origin. Non-numeric text ends with the conversion error.
            try {
                date = fromOleDate(Double.parseDouble(text));
            } catch (Throwable ex1) {
                throwFormatted("Cannot convert \"%s\" to date/time", new Object[]{text});
                throw null;
            }
        }
        return date;
    }

    /**
     * Always throws OperationException with code 0, which is why callers follow it with a throw
     * null that is never reached.
     */
    public static void throwError(String message) {
        throw new OperationException(0, message);
    }

    /**
     * Requires digits at positions 15, 16 and 17. Otherwise it throws the same "Invalid integer
     * value" error as parseDigitPairAt, quoting those three characters. Text shorter than 18
     * characters throws StringIndexOutOfBoundsException instead, so parseDateTime checks the
     * length before calling.
     */
    public static void checkMillisDigits(String value) {
        if (value.charAt(15) < '0' || value.charAt(15) > '9'
                || value.charAt(16) < '0' || value.charAt(16) > '9'
                || value.charAt(17) < '0' || value.charAt(17) > '9') {
            String str = substringRange(15, 3, value);
            throwError(str != null ? "Invalid integer value: ".concat(str) : "Invalid integer value: ");
            throw null;
        }
        value.charAt(15);
        value.charAt(16);
        value.charAt(17);
    }

    /**
     * The separator is added only once the result is non-empty, so leading empty or null entries
     * add nothing while later ones still do. For example, ["", "a", "", "b"] with ',' gives
     * "a,,b". A null or empty array gives "".
     */
    public static String joinWithSeparator(char separator, String[] values) {
        String str = "";
        if (values != null && values.length != 0) {
            int index = 0;
            int length;
            if (values != null) {
                length = values.length;
            } else {
                length = 0;
            }
            if (length - 1 >= 0) {
                do {
                    if (!isNullOrEmpty(str)) {
                        String sepStr = Character.toString(separator);
                        if (str == null) {
                            str = sepStr;
                        } else if (sepStr != null) {
                            str = str.concat(sepStr);
                        }
                    }
                    String part = values[index];
                    if (str == null) {
                        str = part;
                    } else if (part != null) {
                        str = str.concat(part);
                    }
                } while (++index != length);
            }
        }
        return str;
    }

    public static void throwNotImplemented() {
        throw new OperationException(0, "The method is not yet implemented");
    }

    /**
     * Builds the pattern "%0<width>X", so width 8 and value 255 give "000000FF". A negative value
     * prints as its 32-bit two's complement, so -1 gives "FFFFFFFF".
     */
    public static String formatHex(int value, int width) {
        String widthText = Integer.toString(width);
        String format = "%0";
        if (widthText != null) {
            format = "%0".concat(widthText);
        }
        return String.format(format != null ? format.concat("X") : "X", Integer.valueOf(value));
    }

    /**
     * The zero date is the OLE origin itself; isZeroDate accepts it and formatDateTime prints it
     * as "".
     */
    public static Date zeroDate() {
        return fromOleDate(0.0);
    }

    /**
     * Clamps a negative start to 0 and returns "" for a null text or a start past the end. When
     * start+length overshoots, or length is Integer.MAX_VALUE, it cuts at the end of text instead;
     * start 1 with length 5 on "abc" gives "bc".
     */
    public static String substringRange(int start, int length, String text) {
        if (start < 0) {
            start = 0;
        }
        if (text != null) {
            int size = text.length();
            if (start <= size) {
                // Checking for MAX_VALUE first keeps length+start from overflowing into a negative
                // end, which would pass the end <= size test and make substring throw.
                if (length != Integer.MAX_VALUE) {
                    int end = length + start;
                    if (end <= size) {
                        return text.substring(start, end);
                    }
                }
                return text.substring(start);
            }
        }
        return "";
    }

    /**
     * Writes each of the first length bytes as two uppercase hex digits, high nibble first, so
     * 0x3C becomes "3C" and -1 becomes "FF". length is clamped to the buffer size, and a null
     * buffer or a length below 1 gives "".
     */
    public static String toHex(byte[] buffer, int length) {
        int index = 0;
        if (length > (buffer != null ? buffer.length : 0)) {
            if (buffer != null) {
                length = buffer.length;
            } else {
                length = 0;
            }
        }
        if (length < 1) {
            return "";
        }
        char[] chars = new char[length << 1];
        if (length - 1 >= 0) {
            do {
                int pos = index << 1;
                // Masking with 0xff before shifting stops a negative byte's sign extension from
                // producing an index above 15.
                chars[pos] = "0123456789ABCDEF".charAt((buffer[index] & 0xff) >> 4);
                chars[pos + 1] = "0123456789ABCDEF".charAt(buffer[index] & 0xf);
            } while (++index != length);
        }
        return new String(chars);
    }

    /**
     * Same single-slot rule as unpackIntRef, for strings.
     */
    public static String unpackStringRef(String[] values) {
        if (values.length != 1) {
            throwError("Cannot unpack by-reference string variable");
            throw null;
        }
        return values[0];
    }

    /**
     * Same single-slot rule as unpackIntRef, for dates.
     */
    public static Date unpackDateRef(Date[] values) {
        if (values.length != 1) {
            throwError("Cannot unpack by-reference date-time variable");
            throw null;
        }
        return values[0];
    }

    /**
     * Same single-slot rule and message as unpackIntRef, for short values.
     */
    public static short unpackShortRef(short[] values) {
        if (values.length != 1) {
            throwError("Cannot unpack by-reference integer variable");
            throw null;
        }
        return values[0];
    }

    /**
     * Uses the same message shape and error code as throwHexError, with the text before " ("
     * produced by String.format from format and args.
     */
    public static void throwFormattedIndexError(int value, String format, Object... args) {
        String prefix = String.format(format, args).concat(" (");
        String numberText = Integer.toString(value);
        if (prefix == null) {
            prefix = numberText;
        } else if (numberText != null) {
            prefix = prefix.concat(numberText);
        }
        String hexSep = "/0x";
        if (prefix != null) {
            hexSep = prefix.concat("/0x");
        }
        String hex = formatHex(value, 8);
        if (hexSep != null) {
            hex = hexSep.concat(hex);
        }
        String message = hex != null ? hex.concat(")") : ")";
        throw new OperationException(value, message, null);
    }

    /**
     * Formats the message with String.format and throws it with error code 0.
     */
    public static void throwFormatted(String format, Object... args) {
        throw new OperationException(0, String.format(format, args), null);
    }

    /**
     * Copies the first length bytes from the start of source to the start of destination;
     * System.arraycopy throws when either array is too short.
     */
    public static void copyBytes(byte[] source, byte[] destination, int length) {
        System.arraycopy(source, 0, destination, 0, length);
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null ? true : value.isEmpty();
    }

    /**
     * Two nulls count as equal, a single null never matches, and otherwise case is ignored.
     */
    public static boolean equalsIgnoreCaseNullable(String left, String right) {
        if (left == null) {
            if (right == null) {
                return true;
            }
        } else if (right != null) {
            return left.equalsIgnoreCase(right);
        }
        return false;
    }

    /**
     * Null counts as zero, and so does any instant less than a full day from the origin on either
     * side, because the day difference is truncated toward zero. For example, origin+23h gives
     * 82800000/86400000 = 0, while origin+24h gives 1. The origin is built in the default time
     * zone, as in fromOleDate.
     */
    public static boolean isZeroDate(Date value) {
        if (value != null) {
            long time = value.getTime();
            Calendar instance = Calendar.getInstance();
            instance.clear();
            instance.set(1899, 11, 30, 0, 0, 0);
            if ((time - instance.getTime().getTime()) / 86400000L != 0L) {
                return false;
            }
        }
        return true;
    }

    public static void throwInvalidObjectType() {
        throw new OperationException(0, "Invalid object type");
    }

    /**
     * Same single-slot rule as unpackIntRef, for booleans.
     */
    public static boolean unpackBoolRef(boolean[] values) {
        if (values.length != 1) {
            throwError("Cannot unpack by-reference boolean variable");
            throw null;
        }
        return values[0];
    }

    /**
     * A null source yields a fresh zero-filled array. Otherwise the contents are copied into a new
     * array that is truncated or zero-padded to newLength; resizeInts and resizeStrings follow the
     * same rule, with strings padded by null.
     */
    public static byte[] resizeBytes(int newLength, byte[] source) {
        return source == null ? new byte[newLength] : Arrays.copyOf(source, newLength);
    }

    /**
     * A null source has length 0, so it clones to an empty array without reading source.
     */
    public static byte[] cloneBytes(byte[] source) {
        return copyRange(source, 0, source != null ? source.length : 0);
    }

    public static int[] resizeInts(int[] source, int newLength) {
        return source == null ? new int[newLength] : Arrays.copyOf(source, newLength);
    }

    /**
     * Makes two passes over the same positions: the first counts parts to size the array, the
     * second fills it. Position length acts as a virtual separator that closes the last segment.
     * "a,,b" on ',' gives ["a","","b"], or ["a","b"] when skipEmpty is set. Null or empty input
     * gives [""], or an empty array when skipEmpty is set.
     */
    public static String[] splitChar(String value, char separator, boolean skipEmpty) {
        int pos = 0;
        int length;
        if (value != null) {
            length = value.length();
        } else {
            length = 0;
        }
        if (length == 0) {
            String[] empty;
            if (skipEmpty) {
                empty = resizeStrings(null, 0);
            } else {
                empty = resizeStrings(null, 1);
                empty[0] = "";
            }
            return empty;
        }
        int last = length - 1;
        int partCount;
        if (length >= 0) {
            int end = length + 1;
            int scan = 0;
            int segStart = 0;
            partCount = 0;
            do {
                // scan > last holds only at position length, the virtual separator that ends the
                // final segment.
                if (scan > last || value.charAt(scan) == separator) {
                    if (!skipEmpty || scan > segStart) {
                        partCount++;
                    }
                    segStart = scan + 1;
                }
            } while (++scan != end);
        } else {
            partCount = 0;
        }
        String[] parts = resizeStrings(null, partCount);
        if (length >= 0) {
            int end = length + 1;
            int segStart = 0;
            int partIndex = 0;
            do {
                if (pos > last || value.charAt(pos) == separator) {
                    if (!skipEmpty || pos > segStart) {
                        if (pos == segStart) {
                            parts[partIndex] = "";
                        } else {
                            parts[partIndex] = substringRange(segStart, pos - segStart, value);
                        }
                        partIndex++;
                    }
                    segStart = pos + 1;
                }
            } while (++pos != end);
        }
        return parts;
    }

    public static String[] resizeStrings(String[] source, int newLength) {
        return source == null ? new String[newLength] : Arrays.copyOf(source, newLength);
    }

    /**
     * The result always has one slot: a fresh array holding a null row, or a copy of source that
     * keeps only its first row, padded with null if source is empty.
     */
    public static byte[][] resizeByteRows(byte[][] source) {
        return source == null ? new byte[1][] : Arrays.copyOf(source, 1);
    }

    public static String boolToString(boolean value) {
        return value ? "true" : "false";
    }

    // OLE automation date: days (with fractional time) since 1899-12-30
    public static Date fromOleDate(double value) {
        // wholeDays truncates toward zero, and the fraction is added forward as a positive number
        // of milliseconds. So 1.25 gives 86400000 + 21600000 = 108000000 ms, and -1.25 gives
        // -86400000 + 21600000 = -64800000 ms, three quarters of a day before the origin.
        long wholeDays = Double.valueOf(value).longValue();
        long offsetMillis = Double.valueOf(Math.abs(value - wholeDays) * 86400000L).longValue()
                + wholeDays * 86400000L;
        // Calendar months are 0-based, so 11 is December; clear() drops the current time fields so
        // the origin falls exactly at midnight in the default time zone.
        Calendar instance = Calendar.getInstance();
        instance.clear();
        instance.set(1899, 11, 30, 0, 0, 0);
        long totalMillis = instance.getTime().getTime() + offsetMillis;
        return new Date(totalMillis);
    }

    /**
     * A zero length returns a new empty array without reading source, so a null source works only
     * in that case. Otherwise Arrays.copyOfRange copies [start, start+length) and pads with zeros
     * past the end of source.
     */
    public static byte[] copyRange(byte[] source, int start, int length) {
        return length == 0 ? resizeBytes(0, null) : Arrays.copyOfRange(source, start, length + start);
    }

    public static byte[] emptyBytes() {
        return resizeBytes(0, null);
    }

    /**
     * Null becomes "" so callers can chain string calls without null checks.
     */
    public static String trimNullable(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Splits "name [ 3 ]" into "name" and "3", trimming both parts. Unless the value has length 4
     * or more, ends with ']' and contains '[', it returns the value unchanged and "".
     */
    public static String[] splitBracketPair(String value) {
        String[] parts = resizeStrings(null, 2);
        int zero = 0;
        parts[0] = value;
        parts[1] = "";
        if (value != null && value.length() >= 4
                && value.charAt((value != null ? value.length() : 0) - 1) == ']') {
            int open = indexOfString(value, "[");
            if (open >= 0) {
                parts[0] = trimNullable(substringRange(0, open, value));
                parts[1] = trimNullable(
                        substringRange(
                                open + 1,
                                (value != null ? value.length() : zero) - 1 - open - 1,
                                value));
            }
        }
        return parts;
    }

    /**
     * Keeps only the trimmed part before '[' under the same bracket rule as splitBracketPair;
     * other values, including null, come back unchanged.
     */
    public static String stripBrackets(String value) {
        if (value != null && value.length() >= 4) {
            int length;
            if (value != null) {
                length = value.length();
            } else {
                length = 0;
            }
            length -= 1;
            if (value.charAt(length) == ']') {
                int open = indexOfString(value, "[");
                if (open >= 0) {
                    value = trimNullable(substringRange(0, open, value));
                }
            }
        }
        return value;
    }

    /**
     * True exactly when splitBracketPair and stripBrackets would split the value.
     */
    public static boolean hasBrackets(String value) {
        if (value != null && value.length() >= 4
                && value.charAt((value != null ? value.length() : 0) - 1) == ']'
                && indexOfString(value, "[") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * True only for an existing regular file; directories and missing paths give false.
     */
    public static boolean isExistingFile(String value) {
        File file = new File(value);
        return !file.exists() ? false : file.isFile();
    }

    /**
     * Narrows to int by keeping the low 32 bits, so "$100000000" gives 0.
     */
    public static int parseIntValue(String value) {
        return (int) parseLongValue(value);
    }

    /**
     * Uses the same '$' hexadecimal rule as parseLongOr, but null or empty text raises
     * OperationException, and malformed text lets the NumberFormatException from Long.parseLong
     * escape.
     */
    public static long parseLongValue(String value) {
        if (isNullOrEmpty(value)) {
            throwError(value != null ? "Invalid integer value: ".concat(value) : "Invalid integer value: ");
            throw null;
        }
        return value.charAt(0) != '$'
                ? Long.parseLong(value)
                : Long.parseLong(value.substring(1), 16);
    }

    /**
     * Null becomes "" instead of throwing.
     */
    public static String toLowerNullable(String value) {
        return value == null ? "" : value.toLowerCase();
    }

    /**
     * Reverses toHex. Odd lengths are rejected, and a null or empty value gives an empty array.
     * Each character pair is read as base 16 and narrowed to a byte, so "0aFF" gives {10, -1}. A
     * non-hex pair throws NumberFormatException from Integer.parseInt.
     */
    public static byte[] hexToBytes(String value) {
        int index = 0;
        if (((value != null ? value.length() : 0) & 1) == 1) {
            throwError("String is of uneven length");
            throw null;
        }
        int count = (value != null ? value.length() : 0) >> 1;
        byte[] bytes = resizeBytes(count, null);
        if (count < 1) {
            return bytes;
        }
        if (count - 1 >= 0) {
            do {
                int pos = index << 1;
                String high = Character.toString(value.charAt(pos));
                String low = Character.toString(value.charAt(pos + 1));
                if (high == null) {
                    high = low;
                } else if (low != null) {
                    high = high.concat(low);
                }
                bytes[index] = (byte) (byte) Integer.parseInt(high, 16);
            } while (++index != count);
        }
        return bytes;
    }
}
