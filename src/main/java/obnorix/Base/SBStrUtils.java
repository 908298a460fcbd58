/*
 * Static helpers for text, narrow byte strings (AnsiString), byte arrays, file and zip paths, URLs
 * and object identifiers; many of them use 1-based positions and signal "not found" with 0 or -1.
 * Search, copy and trim routines lean on stringSubstring and stringIndexOf for clamping and index
 * conversion, and many methods pass results back through one-element arrays that act as in-out
 * parameters. Wildcard checks normalize slashes and then share filenameMatchesMask, the URL
 * overloads all route into the eleven-argument parseURL, and strToOID and oidToStr convert between
 * dotted and base-128 forms. Shaping and bidi code decodes with utf16ToUCS, picks glyph forms from
 * arabicGlyphs and reorders right-to-left runs before encoding back with ucsToUTF16. Charset
 * conversions rely on one shared converter in G_StringConverter, created lazily under the SBUtils
 * global lock.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Formatter;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

public final class SBStrUtils
{
    public static final short CP_UTF8 = -535;

    /**
     * Shared converter behind strToUTF8, strToWideStr, utf8ToStr, wideStrToStr and
     * setDefaultCharset; getGlobalStringConverter creates it on first use, and both replacement
     * methods unregister and free the old instance under the global lock before storing the new
     * one.
     */
    static TElStringConverter G_StringConverter;

    /**
     * ASCII code of '/'.
     */
    final static byte SLASH = 47;

    //
    // Unicode constants used by the UTF-8 / UTF-16 conversion functions.
    //

    public static int UNI_SUR_HIGH_START = 55296;
    /**
     * With UNI_SUR_HIGH_START this bounds the high-surrogate range 0xD800..0xDBFF; utf16ToUCS
     * tests the same range with the mask 0xFC00 instead of these fields.
     */
    public static int UNI_SUR_HIGH_END = 56319;
    /**
     * Low-surrogate range 0xDC00..0xDFFF; the second unit of a valid pair must fall here.
     */
    public static int UNI_SUR_LOW_START = 56320;
    public static int UNI_SUR_LOW_END = 57343;
    /**
     * Highest code point that fits in one UTF-16 char; ucsToUTF16 makes the same split with the
     * literal 0x10000.
     */
    public static int UNI_MAX_BMP = 65535;
    public static int UNI_MAX_UTF16 = 2162687;
    public static int UNI_REPLACEMENT_CHAR = 65533;
    /**
     * 0x10000, subtracted from a supplementary code point before it is split into two 10-bit
     * halves.
     */
    public static int halfBase = 65536;
    /**
     * 0x3FF selects one 10-bit half of a surrogate pair; halfShift moves the high half into place.
     */
    public static int halfMask = 1023;
    public static int halfShift = 10;

    /**
     * One entry per possible byte value 0..255, populated by the static block below when the class
     * loads.
     */
    public static byte[] trailingBytesForUTF8 = new byte[256];
    /**
     * reshapeArabicSymbol reads this as 40 rows of five 16-bit values: a row's first value is the
     * letter it matches and the value at offset form (1..4) is the glyph returned for it.
     */
    static short[] arabicGlyphs = new short[200];

    static
    {
        // Runs once at class load, so the table is in place before any method can read it.
        ArrayHelper.unpackBytes(256, "", trailingBytesForUTF8);
    }


    /**
     * Returned by many methods below in place of null for missing, empty or out-of-range input.
     */
    public static String EmptyString = "";

    static
    {
        // Fills arabicGlyphs at class load; reshapeArabicSymbol relies on it being complete before
        // the first call.
        ArrayHelper.unpackShorts("", arabicGlyphs, 200);
    }


    // Strips the trailing ".0" that the default engine prints for whole double values
    public static final String formatG(FormatState state, double d)
    {
        // Double.toString yields forms such as "5.0", "1.5" or "1.0E10"; only a string that ends
        // in ".0" is changed below.
        String s = new Double(d).toString();

        // 1-based start of the first ".0", or 0 when absent.
        int pos = stringIndexOf(s, ".0");

        // True only when that first ".0" is the last two characters: for "12.0" pos is 3 and
        // length minus one is 3; "1.05" gives 2 against 3 and "1.0E10" gives 2 against 5, so those
        // pass through unchanged.
        if ((s == null ? 0 : s.length()) - 1 == pos)
        {

            String[] tmpArray = new String[1];

            ArrayHelper.fillStrings(tmpArray, 0);
            tmpArray[0] = s;

            int len = s == null ? 0 : s.length();

            if (pos <= len && pos > 0)
            {
                // Since pos equals len - 1 on this path, remaining is 1 and count becomes 2, so
                // the substring branch runs: "12.0" keeps substring(0, 2), which is "12".
                int remaining = len - pos;
                int count = 2;

                if (remaining < 2)
                {
                    count = remaining + 1;
                }

                if (remaining < count)
                {
                    tmpArray[0] = tmpArray[0].substring(0, pos - 1);
                }
                else
                {
                    StringBuilder sb = new StringBuilder(tmpArray[0]);
                    sb.delete(pos - 1, count);
                    tmpArray[0] = sb.toString();
                }
            }
            s = tmpArray[0];
        }

        return s;
    }

    // Searches for substr in str, starting at 1-based position start, within len characters
    public static final int _PosEx(AnsiString substr, AnsiString str, int start, int len)
    {
        int subLen;
        int last;
        int matched;

        subLen = substr == null ? 0 : substr.length();

        // last is the final 1-based start that still leaves subLen bytes inside the len-byte
        // window that begins at start; start 3, len 5 and subLen 2 give last 6, so starts 3..6 are
        // tried.
        last = len + start - subLen;

        // No bounds checks here: posExSafe clamps len so the window stays inside str, and substr
        // must hold at least one byte because byte 0 is read on every pass.
        for (; last >= start; start++)
        {
            // Cheap first-byte test before the inner loop; masking with 0xFF compares bytes as
            // unsigned 0..255.
            if ((substr.byteAt(0) & 0xFF) == (str.byteAt(start - 1) & 0xFF))
            {
                for (matched = 1; subLen > matched; matched++)
                {
                    if ((substr.byteAt(matched) & 0xFF) != (str.byteAt(start + matched - 1) & 0xFF))
                    {
                        break;
                    }
                }
                // matched reaches subLen only when no byte differed, and the start returned is
                // 1-based.
                if (subLen == matched)
                {
                    return start;
                }
            }
        }

        // posExSafe passes on only results of 1 or more, so -1 becomes its own not-found value.
        return -1;
    }

    public static final String ansiStringToByteWideString(AnsiString s)
    {
        // Null and zero-length input both return EmptyString without calling SBUtils.
        if (s == null || s.length() == 0)
        {
            return EmptyString;
        }
        else
        {
            // The conversion goes through the raw bytes of s; SBUtils.wideStringOf decides how
            // those bytes become chars.
            return SBUtils.wideStringOf(SBUtils.bytesOfString(s));
        }
    }

    public static final byte[] bytesOfEx(AnsiString s, long offset, long count)
    {
        byte[] empty = new byte[0];
        byte[] result;
        byte[] buffer;
        long len;

        len = s == null ? 0 : s.length();

        // offset is 1-based (the copy starts at index offset - 1) and a negative count means "to
        // the end"; zero length, zero count or a negative offset give an empty array.
        if (len > 0 && count != 0 && offset >= 0)
        {
            // Example with a 10-byte s: offset 4 and count -1 give 10 - 4 + 1 = 7 bytes (positions
            // 4..10); offset 4 and count 3 give 3; offset 8 and count 5 would end at 12 > 10, so
            // the size is cut to 3.
            int size = (int) ((count < 0 || offset + count - 1 > len) ? (len - offset + 1) : count);
            // Grows an empty array to size and uses the returned array as the copy destination.
            result = (byte[]) ArrayHelper.resizeArray(empty, new byte[size], false, true);
            buffer = SBUtils.bytesOfString(s);

            SBBufferUtils.sbMove(buffer, (int) (offset - 1), result, 0, result.length);
        }
        else
        {
            result = new byte[0];
        }

        return result;
    }

    // Compares two narrow strings ignoring case
    public static final int compareText(
            AnsiString s,
            AnsiString s1)
    {
        int i;
        String s2;
        String s3;

        // Both narrow strings become Java strings first; compareToIgnoreCase then compares them
        // char by char after case folding and returns negative, zero or positive.
        s2 = ArrayHelper.ansiToString(s);
        s3 = ArrayHelper.ansiToString(s1);
        i = s2.compareToIgnoreCase(s3);
        return i;
    }

    /**
     * Returns a copy of the whole string.
     */
    public static final String copy(String s)
    {
        String result;
        int i;

        // Null counts as length 0 and stringSubstring returns EmptyString for null or "", so the
        // result is never null; "abc" is copied whole because a length reaching the end means "to
        // the end".
        i = s == null ? 0 : s.length();
        result = stringSubstring(s, 1, i);
        return result;
    }

    // Checks whether a domain name matches a certificate subject name, which may contain wildcards
    public static final boolean domainNameMatchesCertSN(String domain_name, String cert_sn,
                                                        TElStringList certsn_components)
    {
        // Stays false on every early exit; only a full match or a component hit reaches the
        // assignment to true.
        boolean result = false;

        String domain;
        String mask;
        int domainPos;
        int maskPos;
        int starPos;
        int lastIndex;
        int index;
        int dotPos;

        // Trimmed and lower-cased (default locale) so the match ignores case; null becomes ""
        // through stringTrim and stringToLower.
        domain = stringToLower(stringTrim(domain_name));

        mask = stringToLower(stringTrim(cert_sn));

        // domainPos and maskPos are 1-based cursors that walk both strings from their last char
        // towards the front.
        domainPos = domain == null ? 0 : domain.length();

        maskPos = mask == null ? 0 : mask.length();

        // An empty name or an empty subject never matches.
        if ((domainPos == 0) || (maskPos == 0))
        {
            return result;
        }

        // A wildcard in the name being checked is rejected outright; only the subject may carry
        // one.
        if (stringIndexOf(domain, '*') >= 1)
        {
            return result;
        }

        // Exact equality matches at once; the backward walk below runs only when the strings
        // differ.
        if (!domain.equals(mask))
        {
            // Differing strings can match only through a wildcard, so a subject with no '*' fails
            // here.
            if (stringIndexOf(mask, '*') < 1)
            {
                return result;
            }

            matching:
            do
            {
                // starPos is the 0-based index of the mask char under the cursor.
                starPos = maskPos - 1;

                if (mask.charAt(starPos) == '*')
                {
                    // When certsn_components is given and non-empty, the text after "*." in the
                    // subject is compared with every entry, and any equal entry accepts the match
                    // at once, whatever the domain holds.
                    if ((certsn_components != null) && (certsn_components.getCount() > 0))
                    {
                        // Moves the 1-based cursor from the '*' past the '.' that follows it: in
                        // "*.example.com" the tail starts at position 3 and is "example.com"; the
                        // cursor is reset to starPos below anyway.
                        maskPos += 2;
                        String tail = stringSubstring(mask, maskPos, mask.length());
                        lastIndex = certsn_components.getCount() - 1;
                        if (lastIndex >= 0)
                        {
                            index = -1;
                            do
                            {
                                index++;
                                // stringEquals is exact and treats two nulls as equal; the break
                                // leaves the outer loop and falls through to the success path.
                                if (stringEquals(tail, certsn_components.getString(index)))
                                {
                                    break matching;
                                }
                            }
                            while (lastIndex > index);
                        }
                    }

                    // Skip the domain label covered by the wildcard
                    for (; domainPos >= 1; domainPos = dotPos)
                    {
                        // domainPos walks back until the char at 1-based position domainPos is
                        // '.', or reaches 0 when the wildcard covers the first label; the '*' thus
                        // consumes exactly one label.
                        dotPos = domainPos - 1;
                        if (domain.charAt(dotPos) == '.')
                        {
                            break;
                        }
                    }

                    // The mask cursor moves to the char before the '*', which the next comparison
                    // checks against the domain char at the dot found above.
                    maskPos = starPos;
                }

                // Ordinary step: both cursors move back one and their chars must be equal; after
                // the decrement each cursor is the 0-based index of the char compared.
                if ((domainPos >= 1) && (maskPos >= 1))
                {
                    maskPos--;
                    char maskChar = mask.charAt(maskPos);
                    domainPos--;

                    if (maskChar != domain.charAt(domainPos))
                    {
                        return result;
                    }
                }

                // One side running out while the other still has text fails: "a.b.example.com"
                // against "*.example.com" skips only "b", so the domain still has "a." when the
                // mask is exhausted and false is returned.
                if ((maskPos < 1 && maskPos < domainPos) || (domainPos < 1 && maskPos > domainPos))
                {
                    return result;
                }
            }
            while (maskPos >= 1 || maskPos != domainPos);
        }

        result = true;

        return result;
    }

    // Extracts file extension from path
    public static final AnsiString extractFileExtension(String s)
    {
        AnsiString wResult;
        // extractWideFileExtension returns the text after the last '.' without the dot; the result
        // is then converted with SBUtils.ansiStringOfString.
        String wS = extractWideFileExtension(s);
        wResult = SBUtils.ansiStringOfString(wS);
        return wResult;
    }

    /**
     * Compares filename against mask.
     */
    public static final boolean filenameMatchesMask(String s, String mask, boolean acs)
    {
        boolean result;
        // Set once any char of s read in the main loop is '.'; the end-of-mask rules below use it
        // to let a trailing "." match a name without a dot.
        boolean dotSeen = false;
        int sPos = 1;
        int maskPos = 1;
        // Number of '?' consumed right after the current '*'; on a mismatch sPos goes back by this
        // amount so the star branch can consume them again.
        int skipped = 0;
        // 1-based position of the last '*' seen; 0 means there is nothing to fall back to, so any
        // mismatch is final.
        int starPos = 0;
        int next;

        result = true;

        // sPos and maskPos are 1-based; the loop ends when s is consumed or a mismatch has no star
        // to fall back on.
        while ((result && ((s == null ? 0 : s.length()) + 1) > sPos))
        {
            if (s.charAt(sPos - 1) == '.')
            {
                dotSeen = true;
            }

            // A '?' consumes exactly one char of s; the nested tests pick '?', then '*', then a
            // literal char.
            if (!(((mask == null ? 0 : mask.length()) + 1) > maskPos) || !(mask.charAt(maskPos - 1) == '?'))
            {
                if (!(((mask == null ? 0 : mask.length()) + 1) > maskPos) || !(mask.charAt(maskPos - 1) == '*'))
                {
                    // A literal mask char must equal the current char of s; an exhausted mask
                    // while s remains counts as a mismatch.
                    if (((mask == null ? 0 : mask.length()) + 1) > maskPos)
                    {
                        // acs selects an exact comparison; otherwise both chars are upper-cased
                        // with Character.toUpperCase before comparing.
                        if (acs)
                        {
                            if (s.charAt(sPos - 1) == mask.charAt(maskPos - 1))
                            {
                                result = true;
                            }
                            else
                            {
                                result = false;
                            }
                        }
                        else
                        {
                            int charMode = ArrayHelper.charMode;
                            if (Character.toUpperCase(s.charAt(sPos - 1)) == Character.toUpperCase(mask.charAt(maskPos - 1)))
                            {
                                result = true;
                            }
                            else
                            {
                                result = false;
                            }
                        }
                    }
                    else
                    {
                        result = false;
                    }

                    if (!result)
                    {
                        // A mismatch is recoverable only if a '*' was seen earlier.
                        if (starPos >= 1)
                        {
                            result = true;
                        }
                        else
                        {
                            result = false;
                        }

                        if (result)
                        {
                            // The scan returns to the star: sPos steps back by the '?' count so
                            // the star branch can consume them again, and the search for the char
                            // after the star resumes from where the mismatch happened.
                            sPos = sPos - skipped;
                            maskPos = starPos;
                        }
                    }
                    else
                    {
                        // Literal matched; both cursors advance.
                        maskPos = maskPos + 1;
                        sPos = sPos + 1;
                    }
                }
                else
                {
                    // Skip following wildcards; each '?' consumes one character
                    next = maskPos + 1;
                    skipped = 0;
                    // Runs of '*' collapse, and each '?' right after the star also consumes one
                    // char of s, stopping early once s is exhausted.
                    while ((mask.length()) >= next)
                    {
                        if (mask.charAt(next - 1) != '?')
                        {
                            if (mask.charAt(next - 1) == '*')
                            {
                                next = next + 1;
                                continue;
                            }
                        }
                        else
                        {
                            next = next + 1;
                            sPos = sPos + 1;
                            skipped = skipped + 1;
                            // Stop once sPos runs past the end of s, otherwise keep reading mask
                            // chars.
                            if (s.length() + 1 != sPos)
                            {
                                continue;
                            }
                        }
                        break;
                    }
                    // Advance to the next character that matches the mask character after the wildcard
                    for (; s.length() + 1 > sPos; sPos++)
                    {
                        // With next past the end of the mask this test is false on every pass, so
                        // a trailing '*' consumes the rest of s; otherwise sPos stops at the first
                        // char equal to the mask char after the wildcard(s).
                        if (mask.length() >= next && (!acs || s.charAt(sPos - 1) == mask.charAt(next - 1)))
                        {
                            if (acs)
                            {
                                break;
                            }
                            int charMode = ArrayHelper.charMode;
                            if (Character.toUpperCase(s.charAt(sPos - 1)) == Character.toUpperCase(mask.charAt(next - 1)))
                            {
                                break;
                            }
                        }
                    }
                    // starPos remembers this star for later mismatches, and matching resumes at
                    // the mask char after the wildcard run, which is compared with s[sPos] on the
                    // next pass.
                    starPos = maskPos;
                    maskPos = next;
                }
            }
            else
            {
                // Branch for '?': one char of each side is consumed without comparing.
                maskPos = maskPos + 1;
                sPos = sPos + 1;
            }
        }

        // A mismatch with no star to fall back on ends the match as false.
        if (!result)
        {
            return result;
        }
        else
        {
            if (((mask == null ? 0 : mask.length()) + 1) > maskPos)
            {
                // Trailing stars match the empty rest of s.
                while (((mask == null ? 0 : mask.length()) + 1) > maskPos && mask.charAt(maskPos - 1) == '*')
                {
                    maskPos = maskPos + 1;
                }

                // A final ".*" is also allowed to match nothing: "readme" against "*.*" consumes
                // the mask up to the '.', then skips ".*" and matches.
                if (((mask == null ? 0 : mask.length()) - 1) == maskPos && (mask.charAt(maskPos - 1) == '.') && (mask.charAt(maskPos) == '*'))
                {
                    maskPos = maskPos + 2;
                }
                // A lone trailing '.' is dropped only when s contained no dot, so "readme" matches
                // "readme." but "a.b" does not match "a.b.".
                if (((mask == null ? 0 : mask.length()) == maskPos) && !dotSeen && mask.charAt(maskPos - 1) == '.')
                {
                    maskPos = maskPos + 1;
                }
            }

            // The match holds only when the whole mask was consumed: "a.txt" against "*.txt" ends
            // with maskPos 6 past the 5-char mask.
            if ((mask == null ? 0 : mask.length()) >= maskPos)
            {
                result = false;
            }
            else
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Formats the string with the given arguments, without a locale.
     */
    public static final String format(String str, Object[] args)
    {
        // Copies the arguments into a fresh array of the same length; the locale overload nulls
        // slots it consumes, and Formatter(null) applies no localization.
        Object[] objectArgs = new Object[args != null ? args.length : 0];
        ArrayHelper.copyArray(args, objectArgs);
        return format(null, str, objectArgs);
    }

    /**
     * Converts numeric value to dec format string
     */
    public static final String intToStr(int i)
    {
        String result;

        result = Integer.toString(i);

        return result;
    }

    // Finds the last position of mem inside mem2
    public static final int lastMemPos(byte[] mem, int mem_size, byte[] mem2, int length)
    {
        // Both offsets are 0; the result is an index into mem2 or -1.
        return lastMemPos(mem, 0, mem_size, mem2, 0, length);
    }

    // Finds the last position of mem inside mem2
    public static final int lastMemPos(byte[] mem, int memOffset, int mem_size, byte[] mem2, int mem2Offset, int length)
    {
        // i starts at the last offset where mem_size bytes still fit and counts down to 0, so the
        // highest match wins; length 10 and mem_size 3 try offsets 7, 6, ..., 0.
        int i = length - mem_size;
        if (i >= 0)
        {
            i = i + 1;
            do
            {
                i = i - 1;
                if (SBBufferUtils.compareMem(mem, memOffset, mem2, mem2Offset + i, mem_size))
                {
                    // The result includes mem2Offset, so it indexes mem2 itself rather than the
                    // searched window.
                    return mem2Offset + i;
                }
            }
            while (i > 0);
        }

        return -1;
    }

    // Finds the first position of mem inside mem2
    public static final int memPos(byte[] mem, int memOffset, int mem_size, byte[] mem2, int mem2Offset, int length)
    {
        int i;
        int last;

        // last is the highest start that fits; starts run upward from 0, so the first match wins:
        // length 10 and mem_size 3 try 0..7.
        last = length - mem_size;
        i = -1;
        if (last >= 0)
        {
            do
            {
                i = i + 1;
                if (SBBufferUtils.compareMem(mem, memOffset, mem2, mem2Offset + i, mem_size))
                {
                    // Like lastMemPos, the returned index includes mem2Offset.
                    return mem2Offset + i;
                }
            }
            while (last > i);
        }
        return -1;
    }

    // Parsing function
    public static final TElParseURLResult parseURL(String url, boolean m)
    {
        TElParseURLResult result = new TElParseURLResult();

        // Uses "http" as the default protocol and deep-copies every field of the parsed result
        // into the object returned.
        parseURL(url, m, "http").fpcDeepCopy(result);

        return result;
    }

    /**
     * Compares path against mask.
     * Mask can contain wildcards '*' and '?'.
     */
    public static final boolean pathMatchesMask(String path, String mask)
    {
        // false selects case-insensitive matching in filenameMatchesMask.
        return pathMatchesMask(path, mask, false);
    }

    // Searches substr in str starting at 1-based position i, with bounds checks
    public static final int posExSafe(AnsiString substr, AnsiString str, int i, int len)
    {
        int result;
        int found;
        int subLen;
        int strLen;

        // All guards live here so _PosEx can index without checks: i must lie in 1..strLen and the
        // strings and len must be non-zero.
        strLen = str == null ? 0 : str.length();
        found = 0;
        subLen = substr == null ? 0 : substr.length();
        result = -1;
        if ((i >= 1) && ((i <= strLen) && ((strLen != 0) && ((subLen != 0) && (len != 0)))))
        {
            // A negative len or a window past the end is clamped to the remainder: a 10-byte str
            // with i 4 and len 20 gives len 7.
            if ((len < 0) || (len > (strLen - i + 1)))
            {
                len = strLen - i + 1;
            }
            // A substr longer than the window cannot match, so _PosEx is not called at all.
            if (subLen <= len)
            {
                found = _PosEx(substr, str, i, len);
                // The result is a 1-based position, or -1 when the search fails or any guard
                // rejects the input.
                if (found >= 1)
                {
                    result = found;
                }
            }
        }
        return result;
    }

    // Returns 1-based position of the last occurrence of a in b, or -1
    public static final int posLast(AnsiString a, AnsiString b)
    {
        int strLen;
        int subLen;
        int end;
        int k;
        boolean matched;

        strLen = b == null ? 0 : b.length();
        subLen = a == null ? 0 : a.length();
        if (strLen != 0 && subLen != 0 && subLen <= strLen)
        {
            // end is the 1-based position of the candidate's last byte; it moves left from the end
            // of b, testing the final byte first and the rest backwards.
            end = strLen;
            while (true)
            {
                if ((a.byteAt(subLen - 1) & 0xFF) == (b.byteAt(end - 1) & 0xFF))
                {
                    matched = true;
                    for (k = 1; k < subLen; k++)
                    {
                        if ((a.byteAt(subLen - k - 1) & 0xFF) != (b.byteAt(end - k - 1) & 0xFF))
                        {
                            matched = false;
                            break;
                        }
                    }
                    if (matched)
                    {
                        // Converts the end position to a 1-based start: b "abcabc" and a "bc"
                        // first match at end 6, giving 6 - 2 + 1 = 5.
                        return end - subLen + 1;
                    }
                }
                // Stops once a candidate would have to begin before position 1.
                if (subLen >= end)
                {
                    break;
                }
                end = end - 1;
            }
        }
        return -1;
    }

    // Concat strings
    public static final AnsiString sbConcatAnsiStrings(
            AnsiString s,
            AnsiString s1)
    {
        AnsiString[] holder;

        // concatAnsi writes its result into holder[0]; the one-element array serves as an output
        // parameter.
        holder = new AnsiString[1];
        ArrayHelper.fillObjects((Object[]) holder, 0);
        holder[0] = null;

        ArrayHelper.concatAnsi(holder, s, s1);

        return holder[0];

    }

    // Concat strings
    public static final AnsiString sbConcatAnsiStrings(AnsiString[] a)
    {
        AnsiString result;
        int last;
        int idx;

        result = null;
        // A null or empty array gives null; otherwise the elements are appended in order to an
        // accumulator that starts as null.
        last = (a) == null ? 0 : a.length;
        last = last - 1;
        if (last >= 0)
        {
            idx = -1;
            do
            {
                idx = idx + 1;
                AnsiString[] holder = new AnsiString[1];
                ArrayHelper.fillObjects((Object[]) holder, 0);
                // The current accumulator is placed in the holder before concatAnsi overwrites it
                // with the longer string.
                holder[0] = result;
                ArrayHelper.concatAnsi(holder, result, a[idx]);
                result = holder[0];
            }
            while (last > idx);
        }
        return result;
    }

    public static final AnsiString sbCopy(AnsiString str, int a, int len)
    {
        AnsiString[] holder;
        AnsiString result;

        // a is a 1-based start; a start below 1 or a non-positive length gives null rather than an
        // empty string.
        if ((a >= 1) && (len > 0))
        {
            // Clamps len to the bytes left: length 10, a 8 and len 5 become len 3; a start past
            // the end makes len <= 0 and null is returned.
            if (a + len > (str == null ? 0 : str.length()))
            {
                len = (str == null
                        ? 0 : str.length()) - a + 1;
                if (len <= 0)
                {
                    return null;
                }

            }
            holder = new AnsiString[1];

            ArrayHelper.fillObjects((Object[]) holder, 0);
            holder[0] = null;

            // setAnsiLength allocates a narrow string of len bytes in holder[0], which then
            // receives the copied bytes.
            ArrayHelper.setAnsiLength(holder, len);

            result = holder[0];

            AnsiString[] als = new AnsiString[1];

            ArrayHelper.fillObjects((Object[]) als, 0);

            als[0] = result;

            // Copies len bytes from position a of str to position 1 of the new string; both
            // positions are passed 1-based here.
            SBBufferUtils.sbMove(str, a, als, 1, len);

            result = als[0];

            return result;

        }
        else
        {
            return null;
        }
    }

    public static final String sbExtractFileExt(String s)
    {
        int length;
        int pos;

        // Scans backwards from the last char; the first '.' gives the extension with its dot,
        // while ':', '/' or '\\' ends the scan because any dot further left belongs to a drive or
        // directory part ("dir.x/file" gives "").
        length = s == null ? 0 : s.length();
        if (length >= 1)
        {
            pos = length + 1;

            do
            {
                pos = pos - 1;
                if (s.charAt(pos - 1) == '.')
                {
                    // From the dot to the end: "a.txt" has pos 2 and length 5, so 5 - 2 + 1 = 4
                    // chars, ".txt".
                    return stringSubstring(s, pos, (s == null ? 0 : s.length()) - pos
                            + 1);
                }
                else if (s.charAt(pos - 1) == ':')
                {
                    break;
                }
                else if (s.charAt(pos - 1) == '/')
                {
                    break;
                }
                else if (s.charAt(pos - 1) == '\\')
                {
                    break;
                }
            }

            while (pos > 1);
        }

        return "";
    }

    public static final String sbExtractFilePath(String s)
    {
        String result;
        int i;

        String str = new String("");

        // 1-based position of the last '/' or '\\', or 0 when there is none.
        i = lastSeparatorPos(s);
        // A separator in first position is kept, so "/file" yields "/" rather than an empty path.
        if (i == 1)
        {
            char[] temp = new char[1];

            temp[0] = s.charAt(i - 1);

            result = new String(temp);

        }
        else
        {
            if (i <= 1)
            {
                // No separator at all: empty path.
                result = str;
            }
            else
            {
                // Everything before the last separator, separator excluded: "a/b/c.txt" gives
                // "a/b".
                result = stringSubstring(s, 1, (i) - 1);
            }
        }
        return result;
    }

    // Searches position of byte in byte array
    public static final int sbPos(byte b, byte[] str)
    {
        int b8;
        int result;
        int i;
        int last;

        // Returns the 0-based index of the first byte equal to b, comparing unsigned values; a
        // null or empty array gives -1.
        b8 = b & 0xFF;
        i = b8;
        last = (str) == null ? 0 : str.length;
        last = last - 1;
        result = -1;
        if ((last < 0))
        {
            return result;
        }
        do
        {
            result = result + 1;
            if ((str[result] & 0xFF) == i)
            {
                return result;
            }
        }
        while (!(last <= result));
        return -1;
    }

    // Normalizes path by removing all '.' and '..' entries
    public static final String sftpNormalizePath(String s1)
    {
        String result;
        String[] parts;
        TElStringList components;
        int trailingSlash;
        int last;
        int i2;
        int i3;

        ArrayHelper.fillStrings(new String[0], 0);

        // trailingSlash records that the input ended with "/", "." or "..", so the result ends in
        // "/" as well: "/a/b/.." gives "/a/".
        if ((stringEndsWith(s1, "/")) || (stringEndsWith(s1, ".")) || (stringEndsWith(s1, "..")))
        {
            trailingSlash = 1;
        }
        else
        {
            trailingSlash = 0;
        }

        // Splitting with skipEmpty drops empty pieces, so leading and repeated slashes vanish:
        // "//x///y" yields just "x" and "y".
        parts = stringSplit(s1, '/', true);

        components = new TElStringList();
        try
        {
            last = (parts) == null ? 0 : parts.length;
            last = last - 1;

            for (i2 = 0; i2 <= last; i2++)
            {
                // ".." removes the last kept component; at the root there is nothing to remove, so
                // "/../a" gives "/a".
                if (parts[i2].equals(".."))
                {
                    if ((components.getCount() > 0))
                    {
                        components.removeAt(components.getCount() -
                                1);
                    }
                }
                else if (!parts[i2].equals("."))
                {
                    components.add(parts[i2]);
                }
            }

            // The result starts with "/" and the components follow with one "/" between them; null
            // or "" therefore gives "/".
            result = "/";

            for (i3 = 0; i3 <= components.getCount() -
                    1; i3++)
            {
                String[] s1_tmp = new String[1];
                ArrayHelper.fillStrings(s1_tmp, 0);
                s1_tmp[0] = result;

                ArrayHelper.concatPair(result, components.getString(i3), s1_tmp);

                result = s1_tmp[0];

                if (!(components.getCount() - 1 == i3))
                {
                    String[] buf2_tmp = new String[1];
                    ArrayHelper.fillStrings(buf2_tmp, 0);
                    buf2_tmp[0] = result;
                    ArrayHelper.concatPair(
                            result,
                            "/",
                            buf2_tmp);
                    result = buf2_tmp[0];
                }
            }
            if (trailingSlash != 0)
            {
                if (!(stringEndsWith(result, "/")))
                {
                    String[] buf2_tmp = new String[1];

                    ArrayHelper.fillStrings(buf2_tmp, 0);

                    buf2_tmp[0] = result;

                    ArrayHelper.concatPair(
                            result,
                            "/",
                            buf2_tmp);
                    result = buf2_tmp[0];
                }
            }
        }
        finally
        {
            // components is released through SBUtils.freeAndNil in finally, so it is freed even
            // when an exception escapes.
            Object[] tmp2 = new Object[]{components};

            SBUtils.freeAndNil(tmp2);

            components = (TElStringList) tmp2[0];
        }
        return result;
    }

    // Returns a copy of the whole string
    public static final String stringCopy(String s)
    {
        String result;
        int len;
        int charMode;
        // len is the string's own length, so both tests below pass and the whole string is
        // returned; null and "" give "".
        len = s == null ? 0 : s.length();
        charMode = ArrayHelper.charMode;
        if (!((s == null ? 0 : s.length()) < len))
        {
            if (len <= (s == null
                    ? 0 : s.length()))
            {
                if (len <= 0)
                {
                    result = "";
                }
                else
                {
                    result = s.substring(0, len);
                }
                return result;
            }
        }
        len = s == null ? 0 : s.length();
        if (len <= 0)
        {
            result = "";
        }
        else
        {
            result = s.substring(0, len);
        }
        return result;
    }

    // Case-sensitive check whether a string ends with the given substring
    public static final boolean stringEndsWith(String toSearchStr, String substrToSearch)
    {
        // false makes the check case-sensitive; a null or empty value on either side returns
        // false.
        return stringEndsWith(toSearchStr, substrToSearch, false);
    }

    // Compares len characters starting at 1-based positions a and b
    public static final boolean stringEquals(String s1, int a, String s2, int b, int len)
    {
        if (s1 != null)
        {
            if (s2 != null)
            {
                // a and b are 1-based and converted for regionMatches, which returns false rather
                // than throwing when a range runs past either string.
                return s1.regionMatches(a - 1, s2, b - 1, len);
            }
        }
        else
        {
            // Two nulls are equal; a single null is not.
            if (s2 == null)
            {
                return true;
            }
        }
        return false;
    }

    // Searches char in string, returns 1-based index or 0
    public static final int stringIndexOf(String str_, char ch)
    {
        int id;

        if (str_ != null)
        {
            int charMode = ArrayHelper.charMode;

            // indexOf returns -1 when absent, so adding 1 gives 0 for "not found" and a 1-based
            // index otherwise.
            id = str_.indexOf(new String(new char[]{ch})) +
                    1;
        }
        else
        {
            id = 0;
        }

        return id;
    }

    /**
     * Searches char in string, returns 1-based index of first occurrence or 0
     */
    public static final int stringIndexOfU(String str_, char ch)
    {
        int id;

        if (str_ != null)
        {
            int charMode = ArrayHelper.charMode;

            // Same computation as stringIndexOf(String, char).
            id = str_.indexOf(new String(new char[]{ch})) +
                    1;
        }
        else
        {
            id = 0;
        }

        return id;
    }

    // Inserts a character at 1-based position
    public static final String stringInsert(String j, int i, char q)
    {
        StringBuilder sb;
        int pos;

        if (!(j != null))
        {
            sb = new StringBuilder();
        }
        else
        {
            sb = new StringBuilder(j);
        }

        // Converts to 0-based and clamps: positions below 1 insert at the front and positions past
        // the end append, so "abc" with i 10 and 'x' gives "abcx"; a null j starts from "".
        pos = i - 1;
        if (pos >= 0)
        {
            if (sb.length() < pos)
            {
                pos = sb.length();
            }
        }
        else
        {
            pos = 0;
        }

        sb.insert(pos,
                q);

        return sb.toString();

    }

    /**
     * Searches last occurrence of char in string, returns 1-based index or 0
     */
    public static final int stringLastIndexOf(String str_, char ch)
    {
        int id;

        if (str_ != null)
        {
            int charMode = ArrayHelper.charMode;

            // lastIndexOf's -1 becomes 0; otherwise the 1-based index of the last occurrence.
            id = str_.lastIndexOf(new String(new char[]{ch})) +
                    1;
        }
        else
        {
            id = 0;
        }

        return id;
    }

    // Converts a byte array to an ANSI string
    public static final AnsiString stringOf(byte[] bts)
    {
        AnsiString result;
        int inp_leng;
        AnsiString[] holder;
        AnsiString[] als;

        // A null or empty array gives null, not an empty narrow string.
        inp_leng = bts != null ? bts.length : 0;
        if (inp_leng > 0)
        {
            holder = new AnsiString[1];

            ArrayHelper.fillObjects((Object[]) holder, 0);
            holder[0] = null;

            // Allocates a narrow string of inp_leng bytes in holder[0] to receive the copy.
            ArrayHelper.setAnsiLength(holder, inp_leng);

            result = holder[0];

            als = new AnsiString[1];
            ArrayHelper.fillObjects((Object[]) als, 0);
            als[0] = result;

            // Copies the whole array from index 0 into position 1 of the new narrow string.
            SBBufferUtils.sbMove(bts, 0, als, 1, inp_leng);

            result = als[0];
        }
        else
        {
            result = null;
        }

        return result;
    }

    public static final AnsiString stringOfEx(byte[] bts, long o, long o2)
    {
        AnsiString result;
        long inp_leng;
        AnsiString[] holder;
        AnsiString[] als;

        if (bts == null || bts.length <= 0)
        {
            result = null;
        }
        else
        {
            // o and o2 are 0-based inclusive bounds; a negative o starts at 0.
            if (o < 0)
            {
                o = 0;
            }

            // If o2 lies before o or past the last byte, the range runs to the end: 10 bytes with
            // o 3 and o2 20 give 10 - 1 - 3 + 1 = 7 bytes (indices 3..9).
            if ((o > o2) || ((bts != null ? bts.length : 0) - 1 < o2))
            {
                inp_leng = (bts != null
                        ? bts.length : 0) - 1;
            }
            else
            {
                inp_leng = o2;
            }

            // Inclusive count: o 2 and o2 5 give 4 bytes.
            inp_leng = inp_leng - o + 1;

            holder = new AnsiString[1];

            ArrayHelper.fillObjects((Object[]) holder, 0);
            holder[0] = null;

            ArrayHelper.setAnsiLength(holder, (int) inp_leng);

            result = holder[0];

            als = new AnsiString[1];
            ArrayHelper.fillObjects((Object[]) als, 0);
            als[0] = result;

            SBBufferUtils.sbMove(bts, (int) o, als, 1, (int) inp_leng);

            result = als[0];

        }

        return result;
    }

    // Adds symbol to the left of string
    public static final String stringPadLeft(String s, char ch, int len)
    {
        // Prepends one ch per pass until the length reaches len: "7" with '0' and len 3 gives
        // "007"; a string already at least len long, or any len <= 0, returns s unchanged.
        while (((s == null ? 0 : s.length())) < len)
        {
            String[] s_ = new String[1];
            ArrayHelper.fillStrings(s_, 0);
            s_[0] = s;

            String tmp = s_[0];

            // concatPair writes ch + s into s_[0], which becomes the new s.
            ArrayHelper.concatPair((new String(new char[]{ch})), tmp, s_);

            s = s_[0];
        }

        return s;
    }

    // Adds symbol to the right of string
    public static final String stringPadRight(String s, char ch, int len)
    {
        // Appends one ch per pass until the length reaches len: "7" with ' ' and len 3 gives "7
        // ".
        while (((s == null ? 0 : s.length())) < len)
        {
            String[] s_ = new String[1];
            ArrayHelper.fillStrings(s_, 0);
            s_[0] = s;
            ArrayHelper.concatPair(s, (new String(new char[]{ch})), s_);
            s = s_[0];
        }

        return s;
    }

    public static final String stringRemove(String s, int pos)
    {
        // Keeps only the characters before 1-based pos, through wideStringRemove.
        return wideStringRemove(s, pos);
    }

    /**
     * String split by symbol.
     * Return array of strings.
     */
    public static final String[] stringSplit(String str, char delimeter)
    {
        String[] str_arr_tmp = new String[0];
        ArrayHelper.fillStrings(str_arr_tmp, 0);

        // skipEmpty false keeps empty pieces between adjacent delimiters.
        return stringSplit(str, delimeter, false);
    }

    /**
     * Splits string by '=' to parameter and value and checks if it's valid.
     */
    public static final boolean stringSplitPV(String str, String[] parameter,
                                              String[] value)
    {
        boolean result;
        // Both outputs are cleared first; the four-argument overload then splits at the first '='.
        parameter[0] = null;
        value[0] = null;

        String[] str_tmp_1 = new String[1];
        ArrayHelper.fillStrings(str_tmp_1, 0);
        String[] str_tmp_2 = new String[1];
        ArrayHelper.fillStrings(str_tmp_2, 0);

        // True only when a non-empty parameter name precedes the '='; "a=b=c" gives "a" and "b=c".
        result = stringSplitPV(str, str_tmp_1, str_tmp_2, '=');

        parameter[0] = str_tmp_1[0];
        value[0] = str_tmp_2[0];

        return result;
    }

    // Case-sensitive check whether a string starts with the given substring
    public static final boolean stringStartsWith(String toSearchStr, String substrToSearch)
    {
        // Case-sensitive; a null or empty value on either side returns false.
        return stringStartsWith(toSearchStr, substrToSearch, false);
    }

    // Returns the rest of the string from 1-based index
    public static final String stringSubstring(String s, int index)
    {

        // Indices below 1 are raised to 1.
        if (index < 1)
        {
            index = 1;
        }

        // An index of length + 1 is accepted and gives ""; anything later, or a null s, gives
        // EmptyString.
        if (s != null && s.length() >= index - 1)
        {
            return s.substring(index - 1);
        }
        else
        {
            return EmptyString;
        }

    }

    /**
     * Removes spaces and tabs from the left and/or right of an ANSI string.
     */
    public static final void trimEx(AnsiString[] s, boolean left, boolean right)
    {
        int last;
        int first;
        int ln;

        // s is an in-out parameter: s[0] is replaced by the trimmed copy, or by null when nothing
        // is left.
        last = s[0] == null ? 0 : s[0].length();

        if (!(last == 0))
        {
            if (left || right)
            {
                // first and last are 1-based inclusive bounds of the bytes kept; with neither left
                // nor right set nothing changes.
                first = 1;

                if (left)
                {
                    // Only byte values 32 (space) and 9 (tab) count as blanks.
                    while ((last >= first) && ((s[0].byteAt(first - 1) & 0xFF) ==
                            32 || (s[0].byteAt(first - 1) & 0xFF) == 9))
                    {
                        first = first + 1;
                    }
                    // An all-blank string becomes null rather than an empty narrow string.
                    if (last < first)
                    {
                        s[0] = null;
                        return;
                    }
                }

                if (right)
                {
                    while ((first <= last) && ((s[0].byteAt(last - 1) & 0xFF) == 32 || (s[0].byteAt(last - 1) & 0xFF) == 9))
                    {
                        last--;
                    }
                    if (first > last)
                    {
                        s[0] = null;
                        return;
                    }
                }
                // "  ab " trimmed on both sides ends with first 3 and last 4, so 2 bytes from
                // position 3 are copied: "ab".
                ln = last - first + 1;
                s[0] = sbCopy(s[0], first, ln);
            }
        }
    }

    // UCS code point -> UTF-16 string
    public static final String ucsToUTF16(int input)
    {
        int intt;

        // Masking with 0xFFFFF800 and comparing with 0xD800 catches any surrogate value
        // 0xD800..0xDFFF.
        intt = 0x0000D800;
        // Surrogate values and values above 0x10FFFF yield "?"; XOR with 0x80000000 turns the
        // signed comparisons into unsigned ones, so negative ints also count as too large.
        if (((input & 0xFFFFF800) == intt) ||
                ((0x80000000 ^ input) > (0x80000000 ^
                        0x0010FFFF)))
        {
            return "?";
        }
        else
        {
            // Below 0x10000 the code point fits one char.
            if ((0x80000000 ^ input) < (0x80000000 ^ 0x00010000))
            {
                int charMode = ArrayHelper.charMode;

                return new String(new char[]{(char) input});
            }
            else
            {
                // Surrogate pair: 0x1F600 minus 0x10000 is 0xF600; its top 10 bits (0x3D) give
                // 0xD83D and its low 10 bits (0x200) give 0xDE00.
                input -= (int) (65536);

                int charMode = ArrayHelper.charMode;

                String str = new String(new char[]{(char) ((input >>> 10) & 0x3FF | 0xD800)});

                String[] str_arr = new String[1];

                ArrayHelper.fillStrings(str_arr, 0);

                str_arr[0] = str;

                // concatPair joins the two units into str_arr[0].
                ArrayHelper.concatPair(str,
                        new String(new char[]{(char) (input & 0x3FF | 0xDC00)}),
                        str_arr);

                return str_arr[0];
            }
        }
    }

    // Returns part of string before 1-based position pos
    public static final String wideStringRemove(String str, int pos)
    {
        // Null or a position below 1 gives an empty string.
        if (!(str != null) || (pos < 1))
        {
            str = EmptyString;
        }
        else if ((str.length() >= pos))
        {
            StringBuilder sb = new StringBuilder(str);
            sb.delete(pos - 1, str.length());
            str = sb.toString();
        }
        return str;
    }

    // String split by symbol.
    // Return array of strings.
    public static final String[] wideStringSplit(String str, char delimeter)
    {
        String[] str_arr_tmp = new String[0];
        ArrayHelper.fillStrings(str_arr_tmp, 0);
        // skipEmpty false keeps empty pieces.
        return wideStringSplit(str, delimeter, false);
    }

    // Converts a widestring to an Ansistring
    public static final AnsiString wideStringToByteString(String s)
    {
        // Empty or null input returns SBUtils.emptyAnsiString(); otherwise the bytes from
        // SBUtils.wideBytesOf are wrapped as a narrow string.
        AnsiString result = SBUtils.emptyAnsiString();

        if (!(s == null || s.length() == 0))
        {
            result = SBUtils.ansiStringOfBytes(SBUtils.wideBytesOf(s));
        }
        return result;
    }

    // Compares path to zip archive content against provided mask.
    // Mask can contain wildcards '*' and '?'
    public static final boolean zipPathMatchesMask(String path, String mask)
    {
        // false selects case-insensitive matching.
        return zipPathMatchesMask(path, mask, false);
    }

    // String compare ignoring case
    public static final int compareText(String a, String b)
    {
        int comp;
        // No conversion and no null handling: a null a throws NullPointerException.
        comp = a.compareToIgnoreCase(b);
        return comp;
    }

    // Copy function for arrays
    public static final byte[] copy(byte[] a)
    {
        // Copies the whole array through sbCopy; null gives length 0 and therefore
        // SBUtils.emptyArray().
        return copy(a, 0, (a) == null ? 0 : a.length);
    }

    public static final String format(
            Locale l,
            String fmt,
            Object[] args)
    {
        FormatState state = new FormatState();

        // Works on a copy because each consumed %g argument is set to null in it.
        Object[] objectArgs = new Object[args != null ? args.length : 0];
        ArrayHelper.copyArray(args, objectArgs);


        StringBuilder output = new StringBuilder();

        int fcnt = 0;

        // pos is a 1-based index into fmt; fcnt is the argument slot of the next directive.
        int pos = 1;

        while ((fmt == null ? 0 : fmt.length()) >= pos)
        {

            // A '%' followed by an ASCII letter or digit starts a directive; the XOR-shifted
            // comparisons are unsigned range tests c - 'a' < 26, c - 'A' < 26 and c - '0' < 10, so
            // "%%" is copied unchanged and left to Formatter.
            if ((fmt.charAt(pos - 1) == '%') &&
                    ((fmt.length()) >= (pos + 1)) &&
                    ((((ArrayHelper.toAnsiChar(fmt.charAt(pos)) & 0xFF) - 97) ^ 0x80000000) < (0x80000000 ^ 26) ||
                            (((ArrayHelper.toAnsiChar(fmt.charAt(pos)) & 0xFF) - 65) ^ 0x80000000) < (0x80000000 ^ 26) ||
                            (((ArrayHelper.toAnsiChar(fmt.charAt(pos)) & 0xFF) - 48) ^ 0x80000000) < (0x80000000 ^ 10))
                    )
            {
                switch (
                        fmt.charAt(pos))
                {
                    // %g is rendered here by formatG, its text goes into the rewritten pattern,
                    // and its argument slot is nulled so compactArgs drops it.
                    case 'g':
                        if (objectArgs[fcnt] instanceof Double)
                        {
                            output.append(formatG(state, ((Double) objectArgs[fcnt]).doubleValue()));
                            objectArgs[fcnt] = null;
                            pos += 2;
                        }
                        else
                        {
                            // A %g whose slot does not hold a Double stops formatting with
                            // UnknownFormatConversionException.
                            throw new UnknownFormatConversionException("Corresponding parameter is not Double");
                        }
                        break;
                    // %f passes through untouched for Formatter to handle.
                    case 'f':
                        output.append("%f");
                        pos += 2;
                        break;
                    // Other directives copy only the '%' on this pass; the letter or digit is
                    // copied on the next pass, so the directive reaches Formatter intact.
                    default:
                        output.append(fmt.charAt((pos - 1)));
                        pos++;
                        break;
                }
                // Every directive, including %f and the others, advances the slot counter by one,
                // so fcnt tracks which argument a %g refers to.
                fcnt++;
            }
            else
            {
                output.append(fmt.charAt(pos - 1));
                pos++;
            }
        }

        fmt = output.toString();

        Formatter fmtr = new Formatter(l);

        // compactArgs removes the nulled slots so the remaining arguments line up: "%g and %d"
        // with 1.0 and 5 becomes "1 and %d" with [5, null], printed as "1 and 5".
        return fmtr.format(fmt, compactArgs(state, objectArgs)).toString();
    }

    public static final String intToStr(long i)
    {
        String result;

        result = Long.toString(i);

        return result;
    }

    public static final int memPos(byte[] mem, int mem_size, byte[] mem2, int length)
    {
        // Both offsets are 0; returns an index into mem2 or -1.
        return memPos(mem, 0, mem_size, mem2, 0, length);
    }

    // Parsing function
    public static final TElParseURLResult parseURL(String url, boolean m, String defProtocol)
    {
        TElParseURLResult result = new TElParseURLResult();

        // Fields start empty with port 0; the out-parameter overload resets them to its own
        // defaults anyway.
        result.Protocol = "";
        result.Username = "";
        result.Password = "";
        result.Host = "";
        result.Path = "";
        result.Anchor = "";
        result.Parameters = "";
        result.Port = 0;

        // One-element arrays act as out parameters for the eleven-argument overload and are copied
        // back into result afterwards.
        String[] tmpStr1 = new String[1];
        String[] tmpStr2 = new String[1];
        String[] tmpStr3 = new String[1];
        String[] tmpStr4 = new String[1];
        short[] tmpShort1 = new short[1];
        String[] tmpStr5 = new String[1];
        String[] tmpStr6 = new String[1];
        String[] tmpStr7 = new String[1];

        ArrayHelper.fillStrings(tmpStr1, 0);
        ArrayHelper.fillStrings(tmpStr2, 0);
        ArrayHelper.fillStrings(tmpStr3, 0);
        ArrayHelper.fillStrings(tmpStr4, 0);
        ArrayHelper.fillStrings(tmpStr5, 0);
        ArrayHelper.fillStrings(tmpStr6, 0);
        ArrayHelper.fillStrings(tmpStr7, 0);

        tmpShort1[0] = result.Port;

        tmpStr1[0] = result.Protocol;
        tmpStr2[0] = result.Username;
        tmpStr3[0] = result.Password;
        tmpStr4[0] = result.Host;
        tmpStr5[0] = result.Path;
        tmpStr6[0] = result.Anchor;
        tmpStr7[0] = result.Parameters;


        parseURL(url, m, tmpStr1, tmpStr2, tmpStr3, tmpStr4, tmpShort1, tmpStr5, tmpStr6, tmpStr7, defProtocol);

        result.Protocol = tmpStr1[0];
        result.Username = tmpStr2[0];
        result.Password = tmpStr3[0];
        result.Host = tmpStr4[0];
        result.Port = tmpShort1[0];
        result.Path = tmpStr5[0];
        result.Anchor = tmpStr6[0];
        result.Parameters = tmpStr7[0];

        return result;
    }

    /**
     * Compares path against mask.
     * Mask can contain wildcards '*' and '?'.
     */
    public static final boolean pathMatchesMask(String path, String mask, boolean s)
    {
        return filenameMatchesMask(pathNormalizeSlashes(path), pathNormalizeSlashes(mask), s);
    }

    public static final byte[] sbCopy(byte[] src)
    {
        // Copies the whole array; null gives SBUtils.emptyArray().
        return sbCopy(src, 0, (src) == null ? 0 : src.length);
    }

    public static final String sbExtractFileExt(String val, boolean withDot)
    {
        int length;
        int pos;

        // Same backward scan as the one-argument overload, stopping at ':', '\\' or '/'.
        length = val == null ? 0 : val.length();
        if ((length >= 1))
        {
            pos = length + 1;

            do
            {
                pos = pos - 1;
                if (val.charAt(pos - 1) == '.')
                {
                    if (!withDot)
                    {
                        // "a.txt" gives "txt" without the dot and ".txt" when withDot is true.
                        return stringSubstring(val, pos + 1);
                    }
                    else
                    {
                        return stringSubstring(val, pos);
                    }
                }
                else if (val.charAt(pos - 1) == ':')
                {
                    break;
                }
                else if (val.charAt(pos - 1) == '\\')
                {
                    break;
                }
                else if (val.charAt(pos - 1) == '/')
                {
                    break;
                }
            }
            while (pos > 1);
        }
        return EmptyString;
    }

    // Returns 1-based position of substr in val, or 0
    public static final int sbPos(AnsiString substr, AnsiString val)
    {
        int result;
        int len;
        int chSubstr;
        int subLen;
        int matched;

        len = val == null ? 0 : val.length();
        subLen = substr == null ? 0 : substr.length();
        // An empty substr or val gives 0.
        if (!(subLen == 0) && !(len == 0))
        {
            chSubstr = substr.byteAt(0) & 0xFF;

            // len becomes the last 1-based start where substr still fits: val length 6 and substr
            // length 2 allow starts 1..5.
            len = len - subLen + 1;

            if (!(len >= 1))
            {
                return 0;
            }
            else
            {
                result = 0;

                do
                {
                    matched = 0;
                    result = result + 1;
                    // result is the 1-based candidate start; val.byteAt(result - 1) is its first
                    // byte.
                    if ((val.byteAt(result
                            - 1) & 0xFF) == chSubstr)
                    {
                        if (subLen == 1)
                        {
                            return result;
                        }
                        else if (subLen >= 2)
                        {
                            matched = matched + 1;
                            // matched counts the leading bytes already found equal;
                            // substr.byteAt(matched - 1) is compared with val's byte at 1-based
                            // position result + matched - 1.
                            while ((substr.byteAt(matched - 1) & 0xFF) == (val.byteAt(result + matched - 2) & 0xFF))
                            {
                                if (subLen == matched)
                                {
                                    return result;
                                }
                                else if (subLen
                                        <= matched)
                                {
                                    break;
                                }
                                else
                                {
                                    matched = matched + 1;
                                }
                            }
                        }
                    }

                }
                while (len > result);
                return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    // Returns 0-based position of substr in val, or -1
    public static final int sbPos(AnsiString substr, byte[] val)
    {
        int result;
        int sl1;
        int sl2;
        int chSubstr;
        int matched;

        sl1 = substr == null ? 0 : substr.length();
        sl2 = val == null ? 0 : val.length;

        // Same search as the AnsiString overload but 0-based: returns the index into val, or -1.
        if (!(sl2 == 0) && !(sl1 == 0))
        {
            chSubstr = substr.byteAt(0) & 0xFF;

            // sl2 becomes the last 0-based start: val length 6 and substr length 2 allow starts
            // 0..4.
            sl2 = sl2 - sl1;

            if (!(sl2 >= 0))
            {
                return -1;
            }
            else
            {
                result = -1;

                do
                {
                    matched = 0;
                    result = result + 1;

                    if ((val[result]
                            & 0xFF) ==
                            chSubstr)
                    {

                        if (sl1 == 1)
                        {
                            return result;

                        }
                        else if (sl1 >= 2)
                        {
                            matched = matched + 1;
                            // Walks forward from the candidate; returns as soon as all sl1 bytes
                            // are equal and falls back to the outer loop on the first difference.
                            while ((substr.byteAt(matched - 1) & 0xFF) == (val[result + matched - 1] & 0xFF))
                            {

                                if (sl1 == matched)
                                {
                                    return result;

                                }
                                else if (sl1
                                        <= matched)
                                {
                                    break;

                                }
                                else
                                {
                                    matched = matched + 1;
                                }
                            }
                        }
                    }

                }
                while (sl2 > result);

                return -1;
            }
        }
        else
        {
            return -1;
        }
    }

    public static final int sbPos(byte[] substr, String str)
            throws UnsupportedEncodingException
    {
        // str is turned into bytes by SBUtils.getBytesASCIIStr, and the search starts at index 0;
        // the result is a 0-based index or -1.
        return sbPos(substr, SBUtils.getBytesASCIIStr(str), 0);
    }

    // Searches for substring in byte array starting at 0-based position a
    public static final int sbPos(String substr, byte[] str, int a)
    {
        int diff;
        int subLen;
        int k;

        // Empty inputs or a negative start give -1; a start too late for substr to fit also gives
        // -1.
        if (!(str != null ? str.length != 0
                : 0 != 0) || (!(substr != null ? substr.length() != 0
                : 0 != 0)) || !(a >= 0))
        {
            return -1;

        }
        else if ((((str == null ? 0 : str.length)) -
                ((substr == null ? 0 : substr.length())) < a))
        {
            return -1;

        }
        else if ((((str == null ? 0 : str.length)) -
                ((substr == null ? 0 : substr.length())) < a))
        {
            return -1;

        }
        else
        {
            // diff is the last 0-based start: 8 bytes and a 3-char substr allow starts up to 5.
            diff = ((str == null ? 0 : str.length)) - ((substr == null ? 0 : substr.length()));
            // a is pre-decremented so the first increment in the loop tests the given start.
            a = a - 1;
            do
            {
                a = a + 1;
                subLen = substr == null ? 0 : substr.length();
                if (subLen < 1)
                {
                    return a;
                }
                else
                {
                    k = 0;
                    do
                    {
                        k = k + 1;
                        // Bytes are compared as unsigned values with the char codes of substr, so
                        // only chars 0..255 can ever match.
                        if ((str[a
                                + k - 1] & 0xFF) !=
                                substr.charAt(k - 1))
                        {
                            // A mismatch at the last possible start ends the search with -1;
                            // otherwise the next start is tried.
                            if (diff <= a)
                            {
                                return -1;
                            }
                            else
                            {
                                break;
                            }
                        }
                        else if (subLen <= k)
                        {
                            return a;
                        }
                    }
                    while (true);
                }
            }
            while (true);
        }
    }

    public static final int sbPos(TByteArrayConst substr, byte[] str, int a)
    {
        // Converts substr with TByteArrayConst.assign_2 and runs the byte-array search from a.
        return sbPos(TByteArrayConst.assign_2(substr), str, a);
    }

    // Searches array in array starting at 0-based position a
    public static final int sbPos(byte[] substr, byte[] str, int a)
    {
        int diff;
        int last;
        int k;

        // Empty inputs, a negative start, a substr longer than str or a start too late to fit all
        // give -1.
        if (!(substr != null ? substr.length != 0
                : 0 != 0) || (!(str != null ? str.length != 0
                : 0 != 0)) || !(a >= 0))
        {
            return -1;

        }
        else if ((((str == null
                ? 0 : str.length)) < ((substr == null ? 0 : substr.length))))
        {
            return -1;

        }
        else if ((((str == null
                ? 0 : str.length)) -
                ((substr == null ? 0 : substr.length)) < a))
        {
            return -1;

        }
        else
        {
            // diff is the last 0-based start where substr still fits.
            diff = (str == null ? 0 : str.length) - (substr == null ? 0 : substr.length);
            a = a - 1;
            do
            {
                a += 1;
                // last is the final index into substr; it is always >= 0 here because empty substr
                // was rejected above.
                last = (substr == null ? 0 : substr.length);
                if (--last < 0)
                {
                    return a;
                }
                else
                {
                    k = -1;
                    do
                    {
                        k = k + 1;
                        if ((str[k +
                                a] & 0xFF) !=
                                (substr[k] &
                                        0xFF))
                        {
                            // At the last possible start a mismatch ends the search; earlier ones
                            // move on to a + 1.
                            if (diff <= a)
                            {
                                return -1;
                            }
                            else
                            {
                                break;
                            }
                        }
                        else if (last <= k)
                        {
                            return a;
                        }
                    }
                    while (true);
                }
            }
            while (true);
        }
    }

    /**
     * Checks whether a string ends with the given substring, optionally ignoring case
     */
    public static final boolean stringEndsWith(String toSearchStr, String substrToSearch, boolean ignoreCase)
    {
        // Null or empty on either side returns false, even for an empty suffix.
        if (stringIsEmpty(toSearchStr) || stringIsEmpty(substrToSearch))
        {
            return false;
        }

        // A suffix longer than the string cannot match.
        if (substrToSearch.length() > toSearchStr.length())
        {
            return false;
        }

        if (!ignoreCase)
        {
            return toSearchStr.endsWith(substrToSearch);
        }
        else
        {
            int leng_monitr;
            leng_monitr = substrToSearch.length();

            // Compares the tail of the same length case-insensitively: "File.TXT" ends with ".txt"
            // when ignoreCase is true.
            return toSearchStr.regionMatches(true, (toSearchStr.length() - leng_monitr), substrToSearch, 0,
                    substrToSearch.length());
        }
    }

    /**
     * Compares len characters starting at 1-based positions a and b, optionally ignoring case
     */
    public static final boolean stringEquals(String s1, int a, String s2, int b, int len, boolean ignoreCase)
    {
        if (s1 != null)
        {
            if (s2 != null)
            {
                // a and b are 1-based; regionMatches returns false when either range runs past its
                // string.
                return s1.regionMatches(ignoreCase, a - 1, s2, b - 1, len);
            }
        }
        else
        {
            if (s2 == null)
            {
                return true;
            }
        }
        return false;
    }

    // Inserts a string at 1-based position
    public static final String stringInsert(String j, int i, String q)
    {
        StringBuilder sb;
        int pos;

        if (!(j != null))
        {
            sb = new StringBuilder();
        }
        else
        {
            sb = new StringBuilder(j);
        }

        // An empty or null q returns the original text, with a null j becoming "".
        if (stringIsEmpty(q))
        {
            return sb.toString();
        }

        // Clamped like the char overload: below 1 inserts at the front, past the end appends.
        pos = i - 1;
        if (pos >= 0)
        {
            if (sb.length() < pos)
            {
                pos = sb.length();
            }
        }
        else
        {
            pos = 0;
        }

        sb.insert(pos,
                q);

        return sb.toString();

    }

    // Removes len characters starting at 1-based position pos
    public static final String stringRemove(String str, int pos, int len)
    {
        // "abcdef" with pos 2 and len 3 gives "aef".
        return wideStringRemove(str, pos, len);
    }

    /**
     * String split by symbol. Return array of strings.
     */
    public static final String[] stringSplit(String str, char delimeter, boolean skipEmpty)
    {
        String[] str_arr;
        String[] buffer;
        int cnt;
        int bst;
        int pos;
        int len;
        int end;

        str_arr = new String[0];

        ArrayHelper.fillStrings(str_arr, 0);

        if (str != null)
        {
            len = str.length();
        }
        else
        {
            len = 0;
        }

        // Empty or null input gives [""] or, with skipEmpty, an empty array.
        if (len == 0)
        {
            if (!skipEmpty)
            {
                String[] single = new String[1];
                ArrayHelper.fillStrings(single, 0);
                buffer = (String[]) ArrayHelper.resizeArray(str_arr, single, false, true);
                buffer[0] = EmptyString;
            }
            else
            {
                buffer = new String[0];
                ArrayHelper.fillStrings(buffer, 0);
            }

            return buffer;
        }

        // end is length + 1: the virtual position past the last char acts as a final delimiter, so
        // the last piece is always emitted.
        end = len + 1;
        cnt = 0;
        if (end >= 1)
        {
            bst = 1;
            pos = 0;

            do
            {
                pos = pos + 1;
                // First pass only counts pieces, so the result array is allocated once at the
                // right size.
                if ((len < pos) || (str.charAt(pos - 1) == delimeter))
                {
                    // bst is the 1-based start of the current piece; bst < pos means the piece is
                    // non-empty.
                    if (!skipEmpty || bst < pos)
                    {
                        cnt = cnt + 1;
                    }
                    bst = pos + 1;
                }
            }
            while (end > pos);
        }

        String[] sized = new String[cnt];
        ArrayHelper.fillStrings(sized, 0);
        buffer = (String[]) ArrayHelper.resizeArray(str_arr, sized, false, true);
        if (end >= 1)
        {
            bst = 1;
            pos = 0;
            cnt = 0;

            do
            {
                pos = pos + 1;
                if ((len < pos) || (str.charAt(pos - 1) == delimeter))
                {
                    if (!skipEmpty || bst < pos)
                    {
                        if (bst != pos)
                        {
                            // "a,,b" split at ',' gives ["a", "", "b"], or ["a", "b"] with
                            // skipEmpty; a trailing delimiter as in "a," adds a final "".
                            buffer[cnt] = stringSubstring(str, bst, pos - bst);
                        }
                        else
                        {
                            buffer[cnt] = EmptyString;
                        }
                        cnt = cnt + 1;
                    }
                    bst = pos + 1;
                }
            }
            while (end > pos);
        }
        return buffer;
    }

    /**
     * Splits string by delimiter to parameter and value and checks if it's valid.
     */
    public static final boolean stringSplitPV(String str, String[] parameter, String[] value, char delimeter)
    {
        boolean result;
        int i;

        result = false;
        parameter[0] = null;
        value[0] = null;

        // Splits at the first delimiter only, so "a=b=c" gives "a" and "b=c".
        i = stringIndexOf(str, delimeter);

        // No delimiter: both outputs are "" and the result is false.
        if (i < 1)
        {
            parameter[0] = "";
            value[0] = "";
        }
        else
        {
            parameter[0] = stringSubstring(str, 1, i - 1);
            // value is everything after the delimiter, length - i chars from i + 1; "a=" gives
            // value "" and still returns true.
            value[0] = stringSubstring(str, i + 1, (str == null ? 0 : str.length()) - i);


            // An empty parameter name (input starting with the delimiter) is invalid; both outputs
            // are reset to "".
            if (parameter[0] == null || parameter[0].length() == 0)
            {
                parameter[0] = "";
                value[0] = "";
            }
            else
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Checks whether a string starts with the given substring, optionally ignoring case.
     */
    public static final boolean stringStartsWith(String toSearchStr, String substrToSearch, boolean ignoreCase)
    {
        // False for a null, empty or over-long prefix; otherwise startsWith, or a case-insensitive
        // regionMatches over the prefix length.
        return !(stringIsEmpty(toSearchStr) || stringIsEmpty(substrToSearch) || substrToSearch.length() > toSearchStr.length())
                && ((!ignoreCase) ? toSearchStr.startsWith(substrToSearch) : toSearchStr.regionMatches(true, 0, substrToSearch, 0,
                substrToSearch.length()));

    }

    // Returns length characters from 1-based index
    public static final String stringSubstring(String s, int index, int length)
    {
        // Indices below 1 are raised to 1.
        if (index < 1)
        {
            index = 1;
        }

        // Unlike the two-argument overload, an index past the last char gives EmptyString.
        if (s != null && (s.length() - 1) >= index - 1)
        {
            // Integer.MAX_VALUE means "to the end"; it is tested before index + length - 1, which
            // would overflow.
            if (length == Integer.MAX_VALUE)
            {
                return s.substring(index - 1);
            }

            // A length running past the end is cut: "abcde" from index 4 with length 10 gives
            // "de".
            if (index + length - 1 > s.length() - 1)
            {
                return s.substring(index - 1);
            }

            // "abcde" with index 2 and length 3 gives "bcd".
            return s.substring(index - 1, index + length - 1);
        }
        else
        {
            return EmptyString;
        }

    }

    /**
     * Removes boo characters starting at 1-based position pos
     */
    public static final String wideStringRemove(String s, int pos, int boo)
    {
        StringBuilder sb;
        String result;
        int opa2;

        if (!(s != null))
        {
            result = EmptyString;
        }
        else
        {
            // Positions below 1 start at the first char.
            if (pos < 1)
            {
                pos = 1;
            }
            // When pos + boo passes the length, everything from pos on is removed: "abcdef" with
            // pos 5 and boo 4 becomes "abcd".
            if (!(pos + boo > s.length()))
            {
                opa2 = boo;
            }
            else
            {
                opa2 = s.length() - pos + 1;
            }
            sb = new StringBuilder(s);
            sb.delete(pos - 1, pos + opa2 - 1);
            result = sb.toString();
        }
        return result;
    }

    /**
     * String split by symbol.
     * Return array of strings.
     */
    public static final String[] wideStringSplit(String str, char delimeter, boolean skipEmpty)
    {
        String[] buffer;
        String[] str_arr;
        int len;
        int bst;
        int pos;
        int cnt;
        int end;

        // Same two-pass count-then-fill algorithm as stringSplit, except that empty pieces are the
        // literal "" rather than EmptyString.
        str_arr = new String[0];

        ArrayHelper.fillStrings(str_arr, 0);

        if (str != null)
        {
            len = str.length();
        }
        else
        {
            len = 0;
        }

        if (len == 0)
        {
            if (!skipEmpty)
            {
                String[] single = new String[1];
                ArrayHelper.fillStrings(single, 0);
                buffer = (String[]) ArrayHelper.resizeArray(str_arr, single, false, true);
                buffer[0] = "";
            }
            else
            {
                buffer = new String[0];
                ArrayHelper.fillStrings(buffer, 0);
            }

            return buffer;
        }

        // end is length + 1 so the end of the string closes the last piece.
        end = len + 1;
        cnt = 0;
        if (end >= 1)
        {
            bst = 1;
            pos = 0;

            do
            {
                pos += 1;
                if ((len < pos) || (str.charAt
                        (pos - 1) ==
                        delimeter))
                {
                    if (!skipEmpty || bst < pos)
                    {
                        cnt = cnt + 1;
                    }
                    bst = pos + 1;
                }
            }
            while (end > pos);
        }

        String[] sized = new String[cnt];
        ArrayHelper.fillStrings(sized, 0);
        buffer = (String[]) ArrayHelper.resizeArray(str_arr, sized, false, true);
        if (end >= 1)
        {
            bst = 1;
            pos = 0;
            cnt = 0;

            do
            {
                pos += 1;
                if ((len < pos) || (str.charAt
                        (pos - 1) ==
                        delimeter))
                {
                    if (!skipEmpty || bst < pos)
                    {

                        if (bst != pos)
                        {
                            buffer[
                                    cnt] =
                                    stringSubstring(str, bst, pos - bst);
                        }
                        else
                        {
                            buffer[cnt] = "";
                        }
                        cnt = cnt + 1;
                    }
                    bst = pos + 1;
                }
            }
            while (end > pos);
        }
        return buffer;
    }

    /**
     * Compares path to zip archive content against provided mask.
     * Mask can contain wildcards '*' and '?'.
     */
    public static final boolean zipPathMatchesMask(String path, String mask, boolean s)
    {
        // Both sides have '\\' turned into '/' by zipPathNormalizeSlashes; s selects
        // case-sensitive matching.
        return filenameMatchesMask(zipPathNormalizeSlashes(path), zipPathNormalizeSlashes(mask), s);
    }

    public static final byte[] copy(byte[] a, int i, int len)
    {
        // i is a 0-based start; sbCopy clamps len to what remains.
        return sbCopy(a, i, len);
    }

    // Parsing function
    public static final void parseURL(
            String url, boolean m,
            String[] protocol,
            String[] userName,
            String[] userPassword,
            String[] host,
            short[] port,
            String[] path,
            String[] anchor,
            String[] parameters)
    {
        // Each in-value is copied to a temporary and every field is written back after the call,
        // but the eleven-argument overload resets all fields first, so incoming values never
        // affect the result.
        String[] protocol_tmp = new String[1];
        ArrayHelper.fillStrings(protocol_tmp, 0);
        protocol_tmp[0] = protocol[0];

        String[] userName_tmp = new String[1];
        ArrayHelper.fillStrings(userName_tmp, 0);
        userName_tmp[0] = userName[0];

        String[] userPassword_tmp = new String[1];
        ArrayHelper.fillStrings(userPassword_tmp, 0);
        userPassword_tmp[0] = userPassword[0];

        String[] host_tmp = new String[1];
        ArrayHelper.fillStrings(host_tmp, 0);
        host_tmp[0] = host[0];

        short[] port_tmp = new short[1];
        port_tmp[0] = port[0];

        String[] path_tmp = new String[1];
        ArrayHelper.fillStrings(path_tmp, 0);
        path_tmp[0] = path[0];

        String[] anchor_tmp = new String[1];
        ArrayHelper.fillStrings(anchor_tmp, 0);
        anchor_tmp[0] = anchor[0];

        String[] parameters_tmp = new String[1];
        ArrayHelper.fillStrings(parameters_tmp, 0);
        parameters_tmp[0] = parameters[0];

        // "http" is the default protocol when the URL has no valid scheme.
        parseURL(url, m, protocol_tmp, userName_tmp, userPassword_tmp, host_tmp,
                port_tmp, path_tmp, anchor_tmp, parameters_tmp, "http");

        protocol[0] = protocol_tmp[0];
        userName[0] = userName_tmp[0];
        userPassword[0] = userPassword_tmp[0];
        host[0] = host_tmp[0];
        port[0] = port_tmp[0];
        path[0] = path_tmp[0];
        anchor[0] = anchor_tmp[0];
        parameters[0] = parameters_tmp[0];
    }

    // Parsing function with a default protocol
    public static final void parseURL(
            String url, boolean m,
            String[] protocol,
            String[] userName,
            String[] userPassword,
            String[] host,
            short[] port,
            String[] path,
            String[] anchor,
            String[] parameters,
            String defProtocol)
    {
        String empty;
        String s;
        String userInfo;
        String rest;
        int protoEnd;
        boolean hasProtocol;
        boolean bracketHost;
        int slashPos;
        int atPos;
        int closePos;
        int colonPos;
        int queryPos;
        int anchorPos;
        int userColonPos;

        // Every output is reset first; path defaults to "/" and port to 0.
        protocol[0] = defProtocol;
        empty = EmptyString;
        userName[0] = empty;
        userPassword[0] = empty;
        host[0] = empty;
        port[0] = 0;
        path[0] = "/";
        parameters[0] = empty;
        anchor[0] = empty;

        // A null url throws here; an empty one leaves the defaults in place.
        if (url.equals(empty))
        {
            return;
        }

        s = stringTrim(url);
        // A leading "./" loses only its dot: "./a/b" becomes "/a/b".
        if (s.charAt(0) == '.' && s.charAt(1) == '/')
        {
            s = stringSubstring(s, 2);
        }

        // protoEnd is the 1-based position of "://", or 0.
        protoEnd = stringIndexOf(s, "://");
        hasProtocol = protoEnd >= 1;
        // The text before "://" becomes the protocol only if isProtocol accepts its syntax;
        // otherwise the default is restored and the "://" is treated as ordinary text.
        if (hasProtocol && !isProtocol(protocol[0] = stringSubstring(s, 1, protoEnd - 1)))
        {
            protocol[0] = defProtocol;
            hasProtocol = false;
        }

        // A scheme-relative "//host/p" drops its two slashes and keeps the default protocol.
        if (s != null && s.length() >= 2 && s.charAt(0) == '/' && s.charAt(1) == '/')
        {
            s = stringSubstring(s, 3);
            protocol[0] = defProtocol;
        }

        if (hasProtocol && protoEnd >= 1)
        {
            s = stringSubstring(s, protoEnd + 3);
        }

        slashPos = stringIndexOf(s, '/');
        atPos = stringIndexOf(s, '@');
        // '@' marks user info only when it comes before the first '/'; an '@' inside the path is
        // left alone.
        if (atPos < 1 || slashPos >= 1 && atPos >= slashPos)
        {
            atPos = -1;
            userInfo = "";
        }
        else
        {
            // userInfo is everything before '@', split into name and password at the end.
            userInfo = stringSubstring(s, 1, atPos - 1);
        }

        // With atPos -1 the index is raised to 1 by stringSubstring, so rest is the whole string.
        rest = stringSubstring(s, atPos + 1);

        // Host in square brackets (IPv6 literal)
        bracketHost = false;
        // A host in brackets is taken verbatim; bracketHost then stops the branches below from
        // overwriting it.
        if (rest != null && rest.length() != 0 && rest.charAt(0) == '[')
        {
            closePos = stringIndexOf(rest, ']');
            if (closePos >= 1)
            {
                // "[::1]:443/x" has closePos 5, giving host "::1" and rest ":443/x".
                host[0] = stringSubstring(rest, 2, closePos - 2);
                if (rest.length() != closePos)
                {
                    rest = stringSubstring(rest, closePos + 1);
                }
                else
                {
                    rest = "";
                }
                bracketHost = true;
            }
        }

        // Each position is 1-based, or 0 when absent.
        slashPos = stringIndexOf(rest, '/');
        colonPos = stringIndexOf(rest, ':');
        queryPos = stringIndexOf(rest, '?');
        anchorPos = stringIndexOf(rest, '#');

        // A '?' after '#' belongs to the fragment, so the query is ignored.
        if (queryPos >= 1 && anchorPos >= 1 && anchorPos < queryPos)
        {
            queryPos = 0;
        }

        if (queryPos >= 1)
        {
            if (anchorPos >= 1)
            {
                // parameters keeps its leading '?': "p?q=1#f" gives "?q=1".
                parameters[0] = stringSubstring(rest, queryPos, anchorPos - 1 - queryPos + 1);
                // Removes the query from rest; the '#' then sits where '?' was, so anchorPos moves
                // there.
                rest = stringRemove(rest, queryPos, anchorPos - queryPos);
                anchorPos = queryPos;
            }
            else
            {
                // Query to the end of the string, '?' included; rest ends before it.
                parameters[0] = stringSubstring(rest, queryPos);
                rest = stringSubstring(rest, 1, queryPos - 1);
            }
        }

        // When the query came before any '/', that slash was inside the query, so the positions
        // are read again from the shortened rest.
        if (queryPos >= 1 && (slashPos < 1 || queryPos < slashPos))
        {
            slashPos = stringIndexOf(rest, '/');
            colonPos = stringIndexOf(rest, ':');
        }

        if (anchorPos >= 1)
        {
            // The anchor excludes '#'.
            anchor[0] = stringSubstring(rest, anchorPos + 1);
            rest = stringSubstring(rest, 1, anchorPos - 1);
        }

        // Same refresh for an anchor that came before any '/'.
        if (anchorPos >= 1 && (slashPos < 1 || anchorPos < slashPos))
        {
            slashPos = stringIndexOf(rest, '/');
            colonPos = stringIndexOf(rest, ':');
        }

        // A slash, a colon or an explicit scheme means rest starts with a host; a bare word
        // without them is handled by the m branches below.
        if (slashPos >= 1 || colonPos >= 1 || hasProtocol)
        {
            // Colon absent, or slash present: the port, if any, sits between colon and slash.
            if (slashPos >= 1 || colonPos < 1)
            {
                // No colon, or a colon only inside the path: no port is read.
                if (colonPos >= slashPos || colonPos < 1)
                {
                    if (slashPos >= 1 || slashPos != colonPos)
                    {
                        if (!bracketHost)
                        {
                            // Host before the first '/', path from the slash on.
                            host[0] = stringSubstring(rest, 1, slashPos - 1);
                        }
                        path[0] = stringSubstring(rest, slashPos);
                    }
                    else
                    {
                        // No path at all: host is the whole rest, and the empty path becomes "/"
                        // below.
                        path[0] = "";
                        if (!bracketHost)
                        {
                            host[0] = rest;
                        }
                        port[0] = 0;
                    }
                }
                else
                {
                    // Colon before the slash: "host:8080/path" gives host "host", port "8080" (4
                    // chars from position 6) and path "/path".
                    if (!bracketHost)
                    {
                        host[0] = stringSubstring(rest, 1, colonPos - 1);
                    }
                    // The mask keeps 16 bits, but as a short any port above 32767 reads back
                    // negative; composeURL undoes this with & 0xFFFF.
                    port[0] = (short) (0xFFFF
                            & strToInt(stringSubstring(rest, colonPos + 1, slashPos - colonPos - 1)));
                    path[0] = stringSubstring(rest, slashPos);
                }
            }
            else
            {
                // Colon but no slash: "host:21" gives port 21 and leaves the default path "/".
                if (!bracketHost)
                {
                    host[0] = stringSubstring(rest, 1, colonPos - 1);
                }
                port[0] = (short) (strToInt(stringSubstring(rest, colonPos + 1,
                        (rest == null ? 0 : rest.length()) - colonPos)) & 0xFFFF);
            }
        }
        else if (!m)
        {
            // Without m a bare word is a host: "example" gives host "example" and path "/".
            if (!bracketHost)
            {
                host[0] = rest;
            }
            port[0] = 0;
            path[0] = "/";
        }
        else
        {
            // With m a bare word is a path instead: "file.txt" gives host "" and path "file.txt".
            if (!bracketHost)
            {
                host[0] = "";
            }
            port[0] = 0;
            path[0] = rest;
        }

        // An empty path is always replaced by "/".
        if (path[0] == null || path[0].length() == 0)
        {
            path[0] = "/";
        }

        // "user:pw@host" gives name "user" and password "pw"; without ':' the whole user info is
        // the name.
        if (userInfo != null && userInfo.length() > 0)
        {
            userColonPos = stringIndexOf(userInfo, ':');
            if (userColonPos < 1)
            {
                userName[0] = userInfo;
            }
            else
            {
                userName[0] = stringSubstring(userInfo, 1, userColonPos - 1);
                userPassword[0] = stringSubstring(userInfo, userColonPos + 1);
            }
        }
    }

    public static final byte[] sbCopy(byte[] val, int a, int len)
    {
        byte[] buffer;

        // a is 0-based; if fewer than len bytes remain, the assignment inside the condition
        // reduces len to what is left, so 10 bytes with a 7 and len 5 copy 3; nothing left gives
        // an empty array.
        if (a >= 0 && len > 0 && ((val == null ? 0 : val.length) >= a + len
                || (len = (val == null ? 0 : val.length) - a) > 0))
        {
            buffer = SBBufferUtils.newByteArray(len);
            SBBufferUtils.sbMove(val, a, buffer, 0, len);
        }
        else
        {
            buffer = SBUtils.emptyArray();
        }

        return buffer;
    }

    // Exact comparison; two nulls are equal
    public static final boolean stringEquals(String s1, String s2)
    {
        // Two nulls are equal; a single null is not.
        if (s1 != null)
        {
            if (s2 != null)
            {
                return s1.equals(s2);
            }
        }
        else
        {
            if (s2 == null)
            {
                return true;
            }
        }
        return false;
    }

    // Compares the first len characters
    public static final boolean stringEquals(String s1, String s2, int len)
    {
        if (s1 != null)
        {
            if (s2 != null)
            {
                // Compares the first len chars; regionMatches returns false when either string is
                // shorter than len.
                return s1.regionMatches(0, s2, 0, len);
            }
        }
        else
        {
            if (s2 == null)
            {
                return true;
            }
        }
        return false;
    }

    // Compares the first len characters, optionally ignoring case
    public static final boolean stringEquals(String s1, String s2, int len, boolean ignoreCase)
    {
        if (s1 != null)
        {
            if (s2 != null)
            {
                // Like the three-argument form, with ignoreCase passed to regionMatches.
                return s1.regionMatches(ignoreCase, 0, s2, 0, len);
            }
        }
        else
        {
            if (s2 == null)
            {
                return true;
            }
        }
        return false;
    }

    // Compares strings, optionally ignoring case
    public static final boolean stringEquals(String s1, String s2, boolean ignoreCase)
    {
        if (s1 != null)
        {
            if (s2 != null)
            {
                // Exact or case-insensitive equality of the full strings.
                return !ignoreCase ? s1.equals(s2) : s1.equalsIgnoreCase(s2);
            }
        }
        else
        {
            if (s2 == null)
            {
                return true;
            }
        }
        return false;
    }

    // Searches substring in string, returns 1-based index or 0
    public static final int stringIndexOf(String str_, String ch)
    {
        int id;

        if (str_ != null)
        {
            // Adds 1 to indexOf, so 0 means not found; an empty ch gives 1.
            id = str_.indexOf(ch) + 1;
        }
        else
        {
            id = 0;
        }

        return id;
    }

    // Searches substring starting at 1-based position, returns 1-based index or 0
    public static final int stringIndexOf(String str_, String ch, int startIndex)
    {
        int id;

        if (str_ != null)
        {
            // startIndex is 1-based; String.indexOf treats a negative start as 0 and a start past
            // the end as not found.
            id = str_.indexOf(ch, startIndex - 1) + 1;
        }
        else
        {
            id = 0;
        }

        return id;
    }

    // Searches char starting at 1-based position, returns 1-based index or 0
    public static final int stringIndexOf(String str_, char ch, int startIndex)
    {
        int id = 0;

        if (str_ != null)
        {
            int charMode = ArrayHelper.charMode;

            // Same conversion as above for a single char.
            id = str_.indexOf(new String(new char[]{ch}), startIndex - 1) + 1;
        }

        return id;
    }

    // Searches char backwards from 1-based position, returns 1-based index or 0
    public static final int stringLastIndexOf(String str_, char ch, int startIndex)
    {
        int id = 0;

        if (str_ != null)
        {
            int charMode = ArrayHelper.charMode;

            // Searches backwards from 1-based startIndex inclusive; lastIndexOf treats a start
            // past the end as the last index and a negative one as not found.
            id = str_.lastIndexOf(new String(new char[]{ch}), startIndex - 1) + 1;
        }

        return id;
    }

    // Copies len chars starting at 0-based start
    public static final char[] copy(char[] a, int start, int len)
    {
        char[] result = new char[0];

        // start is 0-based; len is cut to what remains, and nothing to copy gives an empty array.
        if (start >= 0 && len > 0)
        {
            if ((a != null ? a.length : 0) < start + len)
            {
                len = (a != null ? a.length : 0) - start;
                if (len <= 0)
                {
                    return result;
                }
            }
            // Allocates the result, which the loop then fills from a[start] onward.
            result = (char[]) ArrayHelper.resizeArray(result, new char[len], false, true);
            int last = len - 1;
            if (last >= 0)
            {
                int k = -1;
                do
                {
                    k++;
                    result[k] = a[k + start];
                }
                while (last > k);
            }
        }
        return result;
    }

    /**
     * Removes consumed (null) arguments, keeping one extra trailing slot.
     */
    public static final Object[] compactArgs(FormatState state, Object[] inputArr)
    {
        // nullcnt holds the number of non-null values kept so far and is also the next free index
        // in result.
        int nullcnt = 0;

        Object[] result = new Object[(inputArr) != null ? inputArr.length : 0];

        result = (Object[]) ArrayHelper.resizeArray(new Object[0], result, false, true);

        int lng = (inputArr) != null ? inputArr.length : 0;
        lng = lng - 1;

        if (lng >= 0)
        {
            int i = -1;
            do
            {
                i++;
                if (inputArr[i] != null)
                {
                    result[nullcnt] = inputArr[i];
                    nullcnt++;
                }
            }
            while (lng > i);
        }

        // The final length is the kept count plus one, so one trailing null always remains;
        // Formatter ignores surplus arguments, and [null, 5] becomes [5, null].
        result = (Object[]) ArrayHelper.resizeArray(result, new Object[nullcnt + 1], false, true);

        return result;
    }

    /**
     * Quick check if there is an Arabic symbol in the string
     */
    public static final boolean hasArabicSymbols(ReshapeState state, String s)
    {
        int length;

        // Stops at the first char isArabicSymbol accepts; chars are tested one UTF-16 unit at a
        // time.
        length = s == null ? 0 : s.length();
        if (length >= 1)
        {
            int i1 = 0;

            do
            {
                i1++;
                if (isArabicSymbol(state, s.charAt(i1 - 1)))
                {
                    return true;
                }
            }
            while (length > i1);
        }

        return false;
    }

    /**
     * Returns true if a character is an Arabic letter
     */
    public static final boolean isArabicSymbol(ReshapeState state, int c)
    {
        // Unsigned range tests for U+0622..U+063A and U+0641..U+064A, plus the code points 1646,
        // 1649, 1706, 1729 and 1764 (U+066E, U+0671, U+06AA, U+06C1, U+06E4).
        return (((0x80000000 ^ c) >= (0x80000000 ^ 0x00000622)) && ((0x80000000 ^ c) <= (0x80000000 ^ 0x0000063A))) ||
                (((0x80000000 ^ c) >= (0x80000000 ^ 0x00000641)) && ((0x80000000 ^ c) <= (0x80000000 ^ 0x0000064A))) ||
                (c == 1646) || (c == 1649) || (c == 1706) || (c == (1729)) || (c == 1764);
    }

    /**
     * For an Arabic letter, returns its reshaped form; other characters are returned unchanged.
     */
    public static final int reshapeArabicSymbol(ReshapeState state, int c, int form)
    {
        // Linear scan over rows of five; form is 1..4, as reshapeArabicSymbols passes, and picks
        // one of the four values after the matched letter, read as unsigned 16-bit.
        for (int i = 0; i < arabicGlyphs.length; i += 5)
        {
            if ((arabicGlyphs[i] & 0xFFFF) == c)
            {
                return arabicGlyphs[i + form] & 0xFFFF;
            }
        }

        // A letter missing from the table comes back unchanged.
        return c;
    }

    /**
     * Returns true for ASCII characters that are not Latin letters
     */
    public static final boolean isWeakCharacter(ReverseState state, int c)
    {
        // True for c below 0x80 outside 'A'..'Z' and 'a'..'z', so digits, punctuation, control
        // chars and space are weak; every non-ASCII value is not.
        return ((0x80000000 ^ c) < (0x80000000 ^ 0x00000080)) &&
                (((0x80000000 ^ c) < (0x80000000 ^ 0x00000041)) || ((0x80000000 ^ c) > (0x80000000 ^ 0x0000005A))) &&
                (((0x80000000 ^ c) < (0x80000000 ^ 0x00000061)) || ((0x80000000 ^ c) > (0x80000000 ^ 0x0000007A)));
    }

    /**
     * Reverses a block of glyphs, then restores the original order of numbers inside it
     */
    public static final void reverseBlock(ReverseState state, int[] buffer, int start, int length)
    {
        int i;
        int numst;
        int curch;
        int nu;
        int i1;

        // The whole block is mirrored first; reverseBrackets then swaps bracket pairs so they
        // still enclose the same text.
        SBBufferUtils.reverseUInt32Array(buffer, start, length);

        reverseBrackets(state, buffer, start, length);
        // numst is the start of the current digit run (-1 when none) and nu its last digit, both
        // indexes into buffer.
        nu = 0;
        numst = -1;
        i1 = start + length - 1;
        if (i1 >= start)
        {
            i = start - 1;
            do
            {
                i = i + 1;
                curch = buffer[i];
                // Any non-digit other than ',', '.', ':' or '%' (44, 46, 58, 37) ends a digit run;
                // those four stay inside a number.
                if (((0x80000000 ^ curch) < (0x80000000 ^ 0x00000030)) ||
                        ((0x80000000 ^ curch) > (0x80000000 ^ 0x00000039)))
                {
                    // Separators inside a number keep the number together
                    if (curch != 44 && curch != 46 && curch != 58 && curch != 37)
                    {
                        if (numst >= 0)
                        {
                            // Reverses the run back to reading order: "12.50" mirrored to "05.21"
                            // is restored to "12.50", while a trailing "%" that came before the
                            // digits stays outside the run.
                            SBBufferUtils.reverseUInt32Array(buffer, numst, nu - numst + 1);
                        }
                        numst = -1;
                    }
                }
                else
                {
                    if (numst < 0)
                    {
                        numst = i;
                    }
                    nu = i;
                }
            }
            while (i1 > i);
        }
        if (!(numst >= 0))
        {
            return;
        }
        // A run that reaches the end of the block is restored here.
        SBBufferUtils.reverseUInt32Array(buffer, numst, nu - numst + 1);
    }

    /**
     * Swaps direction sensitive brackets
     */
    public static final void reverseBrackets(ReverseState state, int[] buffer, int start, int length)
    {
        int i;
        int curch;
        int i1;

        i = start - 1;
        i1 = start + length - 1;
        if (i1 >= start)
        {
            do
            {
                i = i + 1;
                curch = buffer[i];
                // '(' and ')' (40, 41) differ in bit 0, '<' and '>' (60, 62) in bit 1, '[' / ']'
                // (91, 93) and '{' / '}' (123, 125) in bits 1 and 2, so XOR with 1, 2 or 6 swaps
                // each pair.
                if (curch == 40)
                {
                    buffer[i] = (curch ^ 1);
                }
                else if (curch == 41)
                {
                    buffer[i] = (curch ^ 1);
                }
                else if (curch == 60)
                {
                    buffer[i] = (curch ^ 2);
                }
                else if (curch == 62)
                {
                    buffer[i] = (curch ^ 2);
                }
                else
                {
                    // The four bracket codes fall through to the XOR with 6; every other char
                    // skips to the next index.
                    if (curch == 91)
                    {
                    }
                    else if (curch == 93)
                    {
                    }
                    else if (curch == 123)
                    {
                    }
                    else if ((curch != (125)))
                    {
                        continue;
                    }
                    buffer[i] = (curch ^ 6);
                }
            }
            while (i1 > i);
        }
    }

    /**
     * Reads the next dot-separated arc of an OID and removes it from the line
     */
    public static final String readNextArc(OidState state, String[] aLine)
    {
        int r;
        String re;

        // aLine is an in-out parameter: the text before the first '.' is returned and removed with
        // its dot, so "1.3.6" returns "1" and leaves "3.6"; no dot returns the whole line and
        // leaves "".
        r = stringIndexOf(aLine[0], '.');

        if (r < 1)
        {
            re = aLine[0];
            aLine[0] = "";
        }
        else
        {
            re = stringSubstring(aLine[0], 1, r - 1);
            aLine[0] = stringSubstring(aLine[0], r + 1);
        }

        return re;
    }

    private static final void finalizeImplicit()
    {

    }

    public static final int compareStr(String a, String b)
    {
        int result;

        // Case-sensitive; a null a gives 1 even when b is null too, and a null b alone gives -1.
        if (a != null)
        {
            if (b != null)
            {
                result = a.compareTo(b);

            }
            else
            {
                result = -1;
            }
        }
        else
        {
            result = 1;
        }

        return result;
    }

    public static final String composeURL(
            String protocol,
            String userName,
            String userPassword,
            String host,
            short port,
            String prm1,
            String prm2,
            String prm3)
    {
        StringBuilder parameters;
        int portValue;

        // port is read as unsigned, so a value stored as a negative short prints correctly; 0
        // omits the port.
        portValue = port & 0xFFFF;
        parameters = new StringBuilder();
        if ((protocol != null) && (protocol.length() > 0))
        {
            parameters.append(protocol);
            parameters.append("://");
        }
        // Credentials appear as name:password@ when either part is non-empty.
        if (((userName != null) && (userName.length() > 0)) ||
                ((userPassword != null) && (userPassword.length() > 0)))
        {
            parameters.append(userName);
            parameters.append((char) 58);
            parameters.append(userPassword);
            parameters.append((char) 64);
        }
        parameters.append(host);
        if (portValue != 0)
        {
            parameters.append((char) 58);
            parameters.append(intToStr(portValue));
        }
        if ((prm1 != null) && (prm1.length() > 0))
        {
            if (prm1.charAt(0) != 47)
            {
                parameters.append('/');
            }
            parameters.append(prm1);
        }
        if ((prm3 != null) && (prm3.length() > 0))
        {
            if (prm3.charAt(0) != 63)
            {
                parameters.append('?');
            }
            parameters.append(prm3);
        }
        if ((prm2 != null) && (prm2.length() > 0))
        {
            if (prm2.charAt(0) != 35)
            {
                parameters.append('#');
            }
            parameters.append(prm2);
        }
        return parameters.toString();
    }

    /**
     * Count amount of non leading folder separators
     */
    public static final int countFoldersInPath(String val)
    {
        int i2;
        int cnt;

        cnt = 0;
        i2 = 1;
        // Counts '/' only, not '\\', and ignores one in first position: "/a/b/c" gives 2, "a/b/"
        // gives 2.
        while ((val == null ? 0 : val.length()) >= i2)
        {
            if ((val.charAt(i2 - 1) == '/') && (i2 > 1))
            {
                cnt++;
            }
            i2++;
        }
        return cnt;
    }

    public static final void createGlobalStringConverter()
    {
        // The old converter is unregistered and freed, and the new one created and registered, all
        // under the global lock; getGlobalStringConverter already holds this lock when it calls
        // here, so the lock is taken twice on that path.
        SBUtils.acquireGlobalLock();
        try
        {
            if (G_StringConverter != null)
            {
                SBUtils.unregisterGlobalObject(G_StringConverter);
                Object[] tmpArr1 = new Object[]{G_StringConverter};
                SBUtils.freeAndNil(tmpArr1);

                // freeAndNil hands back the cleared slot, which is stored before the new converter
                // replaces it.
                G_StringConverter = (TElStringConverter) tmpArr1[0];
            }
            G_StringConverter = SBUnicode.createUnicodeStringConverter();
            SBUtils.registerGlobalObject(G_StringConverter);
        }
        finally
        {
            SBUtils.releaseGlobalLock();
        }
    }

    public static final String decodeString(byte[] srcBuf, String srcCharset)
    {
        String result;
        TPlConverter converter;
        AnsiString srcStr;
        AnsiString dstStr;
        AnsiString[] dstStrTmp;


        result = "";
        converter = new TPlConverter();
        try
        {
            // The converter maps srcCharset to "unicode"; its output bytes are then read as
            // UTF-16LE.
            converter.setSrcCharsetName(srcCharset);
            converter.setDstCharsetName("unicode");

            srcStr = SBUtils.ansiStringOfBytes(srcBuf);

            dstStrTmp = new AnsiString[1];
            ArrayHelper.fillObjects((Object[]) dstStrTmp, 0);

            converter.convert(srcStr, dstStrTmp, (short) 0);

            dstStr = dstStrTmp[0];

            result = SBUtils.getStringUTF16LE(SBUtils.bytesOfAnsiString(dstStr), 0, dstStr == null ? 0 : dstStr.length());
        }
        finally
        {
            // The converter is freed in finally, so a failed conversion does not leak it.
            Object[] tmpArr2 = new Object[]{converter};
            SBUtils.freeAndNil(tmpArr2);

            converter = (TPlConverter) tmpArr2[0];
        }
        return result;
    }

    public static final String defEncodingToStr(byte[] val)
    {
        // Null and empty give ""; otherwise the bytes are decoded as UTF-8 by
        // SBUtils.getStringUTF8.
        return (((val == null || val.length == 0) ? 0 : val.length) > 0)
                ? SBUtils.getStringUTF8(val, 0, (val == null
                ? 0 : val.length)) : "";
    }

    public static final byte[] encodeString(String srcStr, String dstCharset)
    {
        byte[] result;
        TPlConverter converter;
        AnsiString srcBuf;
        AnsiString[] dstBufTmp;
        AnsiString dstBuf;

        converter = new TPlConverter();
        try
        {
            // Mirror of decodeString: the string is first encoded as UTF-16LE, then converted from
            // "unicode" to dstCharset.
            converter.setSrcCharsetName("unicode");
            converter.setDstCharsetName(dstCharset);

            srcBuf =
                    SBUtils.ansiStringOfBytes(SBUtils.getBytesUTF16LEStr(srcStr));

            dstBufTmp = new AnsiString[1];
            ArrayHelper.fillObjects((Object[]) dstBufTmp, 0);

            converter.convert(srcBuf, dstBufTmp, (short) 0);

            dstBuf = dstBufTmp[0];

            result = SBUtils.bytesOfAnsiString(dstBuf);
        }
        finally
        {
            // Freed in finally like in decodeString.
            Object[] tmpArr3 = new Object[]{converter};
            SBUtils.freeAndNil(tmpArr3);

            converter = (TPlConverter) tmpArr3[0];
        }
        return result;
    }

    public static final String expandFileName(String val)
    {
        // Relative paths resolve against the JVM working directory; File.getAbsolutePath does not
        // collapse "." or ".." segments.
        File _file = new File(val);

        return _file.getAbsolutePath();
    }

    /**
     * Extracts directory fragment of a mask, up to the last separator before the first wildcard
     */
    public static final String extractPathFromMask(String val)
    {
        String result;
        int len;
        int i2;

        result = "";
        len = val == null ? 0 : val.length();
        if ((len >= 1))
        {
            i2 = 0;

            do
            {
                i2 = i2 + 1;
                if ((val.charAt(i2 - 1) == '/') || (val.charAt(i2 - 1) == '\\'))
                {
                    result = stringSubstring(val, 1, i2 -
                            1);
                }
                else if ((val.charAt(i2 - 1) == '?') || (val.charAt(i2 - 1) == '*'))
                {
                    break;
                }
            }
            while (len > i2);
        }
        return result;
    }

    // Extracts file extension from path
    public static final String extractWideFileExtension(String fileName)
    {
        String result;
        // 1-based position of the last '.' anywhere in fileName, or -1.
        int dotPos = widePosLast(".", fileName);

        int len;

        if (dotPos < 1)
        {
            result = "";
        }
        else
        {
            len = fileName == null ? 0 : fileName.length();
            // Everything after that dot, without it: "a.tar.gz" gives "gz"; no dot gives "".
            result = stringSubstring(fileName, dotPos + 1, (len) - (dotPos));
        }
        return result;
    }

    public static final String extractWideFileName(String val)
    {
        int len;
        int i;

        // Scans back to the last '\\' or '/' and returns what follows; a trailing separator gives
        // "", and with no separator val itself is returned, null included.
        len = val == null ? 0 : val.length();
        if ((len >= 1))
        {
            i = len + 1;
            do
            {
                i -= 1;
                if ((val.charAt(i - 1) == '\\') || (val.charAt(i - 1) == '/'))
                {
                    return stringSubstring(val, i + 1, val.length() - i);
                }
            }
            while (i > 1);
        }
        return val;
    }

    public static final TElStringConverter getGlobalStringConverter()
    {
        // Double-checked creation: the unlocked test skips the lock once a converter exists, and
        // the test is repeated under the lock so two threads cannot both create one.
        if (G_StringConverter == null)
        {
            SBUtils.acquireGlobalLock();
            try
            {
                if (G_StringConverter == null)
                {
                    createGlobalStringConverter();
                }
            }
            finally
            {
                SBUtils.releaseGlobalLock();
            }
        }
        return G_StringConverter;
    }

    public static final char getPathSeparator()
    {
        // The platform's name separator, '\\' on Windows and '/' elsewhere.
        return File.separatorChar;
    }

    public static final String intToStrPadLeft(int i, int minWidth, char paddingChar)
    {
        int i2;
        String result;
        int resLen;

        // A negative width is treated as 0, so the plain number is returned.
        if (minWidth < 0)
        {
            minWidth = 0;
        }
        result = intToStr(i);
        resLen = result == null ? 0 : result.length();
        if (minWidth > resLen)
        {
            String[] result_tmp = new String[1];
            ArrayHelper.fillStrings(result_tmp, 0);
            result_tmp[0] = result;
            // setStringLength grows result to minWidth; the new positions are overwritten below.
            ArrayHelper.setStringLength(result_tmp, minWidth);
            result = result_tmp[0];

            // Shift the digits to the right, then fill the gap with the padding char
            minWidth = minWidth - resLen;
            if ((resLen >= 1))
            {
                // Copies digits from right to left into positions shifted by the gap, which
                // minWidth now holds, so no digit is overwritten before it is read: 42 with width
                // 5 moves '2' to position 5 and '4' to 4.
                i2 = resLen + 1;
                do
                {
                    i2 = i2 - 1;
                    result = ArrayHelper.replaceCharAt(result,
                            i2 + minWidth, result.charAt(i2 - 1));
                }
                while (i2 > 1);
            }
            // Fills positions 1..gap with paddingChar, giving "00042" for '0'.
            if (minWidth >= 1)
            {
                i2 = 0;
                do
                {
                    i2 = i2 + 1;
                    result = ArrayHelper.replaceCharAt(result, i2,
                            paddingChar);
                }
                while (minWidth > i2);
            }
        }
        return result;
    }

    public static final boolean isFileMask(String val)
    {
        boolean result;
        int len;
        int i2;

        // True as soon as a '*' or '?' is found; null or "" gives false.
        result = false;
        len = val == null ? 0 : val.length();
        if (len >= 1)
        {
            i2 = 0;
            do
            {
                i2 = i2 + 1;
                if (!(val.charAt(i2 - 1) == '*')
                        &&
                        !(val.charAt(i2 - 1) == ('?')))
                {
                }
                else
                {
                    result = true;
                    break;
                }
            }
            while (i2 < len);
        }
        return result;
    }

    public static final boolean isProtocol(String val)
    {
        boolean result;
        int len;
        int i2;
        int chs;

        // Accepts an ASCII letter followed by letters, digits, '+', '-' or '.'; the test chs - 45
        // < 2 covers '-' (45) and '.' (46), so "x-y.z" passes and "1x" fails.
        result = false;
        if (stringIsEmpty(val))
        {
            return result;
        }
        chs = ArrayHelper.toAnsiChar(val.charAt(0)) & 0xFF;
        if ((((chs - 65) ^ 0x80000000) >= (0x80000000 ^ 26)) &&
                (((chs - 97) ^ 0x80000000) >= (0x80000000 ^ 26)))
        {
            return result;
        }
        len = val.length();
        if (len >= 2)
        {
            i2 = 1;
            do
            {
                chs = ArrayHelper.toAnsiChar(val.charAt(i2)) & 0xFF;

                if ((chs != 43) &&
                        (((chs - 45) ^ 0x80000000) >= (0x80000000 ^ 2)) &&
                        (((chs - 48) ^ 0x80000000) >= (0x80000000 ^ 10)) &&
                        (((chs - 65) ^ 0x80000000) >= (0x80000000 ^ 26)) &&
                        (((chs - 97) ^ 0x80000000) >= (0x80000000 ^ 26)))
                {
                    return result;
                }
                i2 = i2 + 1;
            }
            while (len > i2);
        }
        result = true;
        return result;
    }

    /**
     * Return true if a character is RTL
     */
    public static final boolean isRTLCharacter(int c)
    {
        // Unsigned range tests for U+0591..U+07FF, U+FB1D..U+FDFD and U+FE70..U+FEFC.
        return (((0x80000000 ^ c) >= (0x80000000 ^ 0x00000591)) && ((0x80000000 ^ c) <= (0x80000000 ^ 0x000007FF))) ||
                (((0x80000000 ^ c) >= (0x80000000 ^ 0x0000FB1D)) &&
                        ((0x80000000 ^ c) <= (0x80000000 ^ 0x0000FDFD))) ||
                (((0x80000000 ^ c) >= (0x80000000 ^ 0x0000FE70)) &&
                        ((0x80000000 ^ c) <= (0x80000000 ^ 0x0000FEFC)));
    }

    public static final boolean isRTLText(String val)
    {
        boolean result;
        TSBInteger constIndex;
        int len;
        int cc;

        // utf16ToUCS advances constIndex by one or two chars per call; the loop stops at the first
        // RTL code point, and false means none was found.
        result = true;
        constIndex = new TSBInteger();
        // constIndex is a mutable 1-based cursor starting at the first char.
        TSBInteger.assign(1).fpcDeepCopy(constIndex);
        len = val == null ? 0 : val.length();

        while (TSBInteger.lower_or_equal(constIndex, len))
        {
            cc = utf16ToUCS(val, constIndex);
            if (isRTLCharacter(cc))
            {
                return result;
            }
        }
        result = false;

        return result;
    }

    public static final int lastSeparatorPos(String s)
    {
        int result;
        int i;

        result = 0;
        // 1-based position of the last '\\' or '/', or 0 when there is none or s is empty.
        i = s == null ? 0 : s.length();
        if ((i >= 1))
        {
            i = i + 1;
            do
            {
                i = i - 1;
                if ((s.charAt(i - 1) == '\\'))
                {
                    return i;
                }
                else if (s.charAt(i - 1) == '/')
                {
                    return i;
                }
            }
            while (i > 1);
        }
        else
        {
            return 0;
        }
        return result;
    }

    /**
     * Converts string to lower letters.
     */
    public static final String lowerCase(String strval)
    {
        // Uses the default locale; a null strval throws.
        return strval.toLowerCase();
    }

    /**
     * Converts a binary object identifier to its dotted string form
     */
    public static final String oidToStr(byte[] buffer)
    {
        StringBuilder sbOID;
        int intCode;
        int intOIDValue;
        int bPos;
        int bPos0;
        int bPosLast;
        short bt;
        short bitVal;
        int k;

        if (!(buffer == null || buffer.length == 0))
        {
            bPos = 0;
            // Bytes with the high bit set continue a subidentifier; bPos moves to the first byte
            // without it, which ends the first subidentifier.
            while (((buffer == null ? 0 : buffer.length)) > bPos && (buffer[bPos] & 0x80) == 0x80)
            {
                bPos = bPos + 1;
            }
            // If every byte has the high bit set, the last byte ends the first subidentifier.
            if (((buffer == null ? 0 : buffer.length) <= bPos))
            {
                bPos = ((buffer == null ? 0 : buffer.length)) - 1;
            }

            intOIDValue = 0;

            if (bPos >= 0)
            {
                k = -1;
                do
                {
                    k = k + 1;
                    bt = (short) (buffer[bPos - k] & 0xFF);
                    bitVal = (short) (bt & 0x7F);
                    // Combines bytes from bPos back to 0: the k-th byte from the end adds its low
                    // 7 bits shifted left by 7k.
                    intOIDValue |= (bitVal) << (k * 7);
                }
                while (bPos > k);
            }
            // The first value packs two arcs: below 40 the first arc is 0, below 80 it is 1,
            // otherwise 2, and the second is the rest; 0x2A (42) gives "1.2" and 0x50 (80) gives
            // "2.0".
            intCode = ((0x80000000 ^ intOIDValue) < (0x80000000 ^ 40)) ? 0 :
                    (((0x80000000 ^ intOIDValue) < (0x80000000 ^ 80)) ? 1 : 2);
            intOIDValue -= intCode * 40;

            sbOID = new StringBuilder();
            sbOID.
                    append(intToStr(intCode & 0xFFFFFFFFL)).
                    append((char) 46).
                    append(intToStr(intOIDValue & 0xFFFFFFFFL));

            bPos = bPos + 1;
            bPos0 = bPos;

            if (((buffer == null ? 0 : buffer.length)) >= bPos)
            {
                for (; ((buffer == null ? 0 : buffer.length)) > bPos; bPos++)
                {
                    // A byte without the high bit ends a subidentifier; the last byte of the
                    // buffer also ends one even with its high bit set.
                    if ((buffer[bPos] & 0x80) != 0x80 ||
                            buffer.length - 1 == bPos)
                    {
                        // bPosLast is the number of bytes in this subidentifier minus one: 0x86
                        // 0x48 gives 0x48 | (0x06 << 7) = 840, so 2A 86 48 reads as "1.2.840".
                        bPosLast = bPos - bPos0;
                        intOIDValue = 0;
                        if (bPosLast >= 0)
                        {
                            k = -1;
                            do
                            {
                                k = k + 1;
                                bt = (short) (buffer[bPos - k] & 0xFF);
                                bitVal = (short) (bt & 0x7F);
                                intOIDValue |= (bitVal) << (k * 7);
                            }
                            while (bPosLast > k);
                        }
                        sbOID.append((char) 46).
                                append(intToStr(intOIDValue & 0xFFFFFFFFL));
                        bPos0 = bPos + 1;
                    }
                }
            }
            else
            {
                sbOID.append(".0");
            }

            return sbOID.toString();
        }
        return EmptyString;
    }

    /**
     * returns path created by adding second path to the end of first one.
     */
    public static final String pathConcatenate(String a, String b)
    {
        String result;
        String delim;
        int i2;
        int i3;

        delim = "";
        // Each part loses one trailing separator first.
        a = pathTrim(a);
        b = pathTrim(b);
        i2 = a == null ? 0 : a.length();
        i3 = b == null ? 0 : b.length();
        // '/' is inserted only when both parts are non-empty and neither a's end nor b's start is
        // already '/' or '\\'; since a was trimmed, only a leading separator on b can suppress it.
        if (!(i2 <= 0) && !(i3 <= 0))
        {
            if ((!(a.charAt(i2 - 1) == '\\')) &&
                    ((b.charAt(0) != '\\')))
            {
                if ((!(a.charAt(i2 -
                        1) == '/')) &&
                        ((b.charAt(0) != '/')))
                {
                    delim = "/";
                }
            }
        }
        case_pathConcatenate:
        {
            result = "";
            if (a != null && a.length() > 0)
            {
                String[] strGrabber = new String[1];
                ArrayHelper.fillStrings(strGrabber, 0);
                strGrabber[0] = result;

                String[] strGrabber_is = new String[3];
                ArrayHelper.fillStrings(strGrabber_is, 0);
                strGrabber_is[0] = a;
                strGrabber_is[1] = delim;
                strGrabber_is[2] = b;

                ArrayHelper.concatStrings(strGrabber,
                        strGrabber_is);

                result = strGrabber[0];
            }
            else
            {
                // Empty a returns b alone.
                result = b;
            }
        }
        // Backslashes become '/': "dir\\" and "file" give "dir/file".
        result = pathNormalizeSlashes(result);

        return result;
    }

    public static final String pathCutFirstComponent(String path)
    {
        String result;
        int i2;

        result = "";
        // Skips one leading separator, finds the next '/' or '\\' and returns what follows:
        // "/a/b/c" gives "b/c", while "a" or "a/" gives "".
        if (!(path == null || path.length() == 0))
        {
            if ((path.charAt(0) == '/') || (path.charAt(0) == '\\'))
            {
                i2 = 2;
            }
            else
            {
                i2 = 1;
            }

            while ((path.length()) > i2)
            {

                if (!(path.charAt(i2 - 1) == '/'))
                {
                    if ((!(path.charAt(i2 -
                            1) == '\\')))
                    {
                        i2 = i2 + 1;
                        continue;
                    }
                }
                break;

            }
            if (((path.length())) > i2)
            {
                result = stringSubstring(path, i2 + 1, (path == null ? 0 : path.length()) - i2);
            }

        }
        return result;
    }

    public static final String pathCutLastComponent(String input)
    {
        String result;
        int end;
        int prev;

        result = "";

        if (input == null || input.length() == 0)
        {
            return result;
        }

        // One trailing separator is ignored; end then walks back to just after the previous
        // separator.
        end = (input == null ? 0 : input.length());
        if ((input.charAt(end - 1) == 47) ||
                (input.charAt(end - 1) == 92))
        {
            end = end - 1;
        }
        while (end >= 1)
        {
            prev = end - 1;
            if ((input.charAt(prev) == 47)
                    ||
                    (input.charAt(prev) == 92))
            {
                break;
            }
            else
            {
                end = prev;
            }
        }
        // No earlier separator means a single component and an empty result; otherwise the text
        // before that separator: "a/b/c/" gives "a/b".
        if (end < 1)
        {
            return result;
        }
        else
        {
            result = stringSubstring(input, 1, end - 1);
            return result;
        }
    }

    public static final String pathEnforceForwardSlashes(String s)
    {
        int i;
        String result;
        int rLen;

        // stringSubstring(s, 1, length) returns the whole string, or "" for null, as a working
        // copy; every '\\' (92) then becomes '/'.
        result = stringSubstring(s, 1, s == null ? 0 : s.length());
        if (!((result == null ? 0 : result.length()) <= 0))
        {
            rLen = result == null ? 0 : result.length();

            i = 0;

            if ((i < rLen))
            {
                do
                {
                    i = i + 1;
                    if ((result.charAt(i - 1) == 92))
                    {
                        result = ArrayHelper.replaceCharAt(result, i, '/');
                    }
                }
                while (rLen > i);
            }
        }
        return result;
    }

    public static final String pathFirstComponent(String input)
    {
        String result;
        int i, i2;

        result = "";
        if (!(input == null || input.length() == 0))
        {
            // Without any separator the result is "", even for a plain name.
            if ((stringIndexOf(input, '\\') >= 1)
                    ||
                    (stringIndexOf(input, '/') >= 1))
            {
                i = 1;
                if (((0x80000000 ^ (int) input.charAt(0)) == (0x80000000 ^ 47)) ||
                        (((0x80000000 ^ (int) input.charAt(0)) == (0x80000000 ^ 92))))
                {
                    // Starts the scan after a leading separator, but that separator stays in the
                    // result.
                    i = 2;
                }
                while ((input.length()) > i)
                {
                    i2 = i - 1;

                    if ((input.charAt(i2) == '/')
                            ||
                            (input.charAt(i2) == '\\'))
                    {
                        break;
                    }
                    i++;
                }


                // If the scan stopped on a separator it is cut off, otherwise the last char is
                // kept: "a/b" gives "a", "/a/b" gives "/a".
                if (((input.length())) >= i)
                {
                    if (!((input.charAt(i - 1) == '\\') ||
                            (input.charAt(i - 1) == '/')))
                    {
                        result = stringSubstring(input, 1, i);
                    }
                    else
                    {
                        result = stringSubstring(input, 1, i - 1);
                    }
                }
            }
        }

        return result;
    }

    public static final boolean pathIsDirectory(String path)
    {
        boolean result;
        result = false;
        if ((path == null ? 0 : path.length()) > 0)
        {
            // A path ending in '/' or '\\' counts as a directory; empty or null does not.
            if ((path.charAt((path == null ? 0 : path.length()) - 1) == 47)
                    ||
                    (path.charAt((path == null ? 0 : path.length()) - 1) == 92))
            {
                result = true;
                return result;
            }
        }
        return result;
    }

    public static final String pathLastComponent(String input)
    {
        String result;
        int end;
        int start;
        int prev;
        int first;

        if (input == null || input.length() == 0)
        {
            return "";
        }

        // One trailing separator is ignored: "a/b/c/" gives "c", and "abc" gives "abc".
        end = (input == null ? 0 : input.length());
        if ((input.charAt(end - 1) == 47) ||
                (input.charAt(end - 1) == 92))
        {
            end = end - 1;
        }
        start = end;
        while (start >= 1)
        {
            prev = start - 1;
            if ((input.charAt(prev) == 47)
                    ||
                    (input.charAt(prev) == 92))
            {
                break;
            }
            else
            {
                start = prev;
            }
        }
        first = start + 1;
        result = stringSubstring(input, first, end - first + 1);

        return result;
    }

    public static final String pathNormalizeSlashes(String s)
    {
        String result;
        int i;
        int i2;

        // Working copy of s, "" for null; every '\\' (92) is then replaced by '/'.
        result = stringSubstring(s, 1, s == null ? 0 : s.length());

        i = 0;

        if (!((result == null ? 0 : result.length()) <= 0))
        {
            i2 = (result == null ? 0 : result.length());

            if ((0 < i2))
            {

                do
                {
                    i = i + 1;
                    if ((result.charAt(i - 1) == 92))
                    {
                        result = ArrayHelper.replaceCharAt(result, i, '/');
                    }
                }
                while (i2 > i);

            }
        }
        return result;
    }

    public static final String pathReverseSlashes(String s)
    {
        int i;
        String result;
        int i2;

        // Swaps both ways in one pass: "a/b\\c" becomes "a\\b/c".
        result = stringSubstring(s, 1, s == null ? 0 : s.length());
        if (!((result == null ? 0 : result.length()) <= 0))
        {
            i2 = result == null ? 0 : result.length();

            i = 0;
            {
                if ((i < i2))
                {
                    do
                    {
                        i = i + 1;
                        if ((result.charAt(i - 1) == 47)
                                )
                        {
                            result = ArrayHelper.replaceCharAt(result, i, '\\');
                        }
                        else if (result.charAt(i - 1) == '\\')
                        {
                            result = ArrayHelper.replaceCharAt(result, i, '/');
                        }
                    }
                    while (i2 > i);
                }
            }
        }
        return result;
    }

    /**
     * returns path w/o last slash or backslash.
     */
    public static final String pathTrim(String input)
    {
        String result;
        int last;

        result = input;
        // Removes just one trailing '/' or '\\': "a//" gives "a/"; null and "" come back as given.
        if (!((input == null ? 0 : input.length()) <= 0))
        {
            last = (result == null ? 0 : result.length()) - 1;
            if (!(last <
                    0) && ((input.charAt(last) == '/') ||
                    (input.charAt(last) == '\\')))
            {
                result = stringSubstring(input, 1, last);
            }
        }
        return result;
    }

    public static final String prefixString(String s, int paddingSize, char paddingChar)
    {
        StringBuilder os;
        int lenPad;

        // Builds paddingSize copies of paddingChar followed by s; a non-positive paddingSize adds
        // nothing.
        lenPad = (s == null ? 0 : s.length()) + paddingSize;
        os = new StringBuilder(lenPad);
        int n;

        if ((paddingSize > 0) && (paddingSize >= 1))
        {

            n = 0;

            do
            {
                n = n + 1;
                os.append(paddingChar);
            }
            while (paddingSize > n);
        }
        return os.append(s).toString();
    }

    public static final String replaceExt(String val, String extenstion)
    {
        String result;
        int len;
        int pos;

        result = val;

        // Runs only when extenstion is non-empty and val holds a '.' that is not its last char.
        if (!(extenstion == null || extenstion.length() == 0)
                && !(stringIndexOf(val, '.') ==
                (0)) &&
                !((val == null ? 0 : val.length()) == stringIndexOf(val, '.')))
        {

            len = val == null ? 0 : val.length();
            if ((len >= 1))
            {
                pos = len + 1;

                // Scans back for the last '.', stopping at ':', '/' or '\\'; the dot is kept and
                // extenstion appended: "a.txt" with "bak" gives "a.bak", and "a.b/c" is left
                // unchanged.
                do
                {
                    pos = pos - 1;
                    if ((val.charAt(pos - 1) == '.'))
                    {
                        String[] tmp = new String[1];
                        ArrayHelper.fillStrings(tmp, 0);
                        tmp[0] = val;
                        ArrayHelper.concatPair(stringSubstring(val, 1, pos), extenstion, tmp);
                        result = tmp[0];

                        break;
                    }
                    else if ((val.charAt(pos - 1) == ':'))
                    {
                        break;
                    }
                    else if ((val.charAt(pos - 1) == '/'))
                    {
                        break;
                    }
                    else if ((val.charAt(pos -
                            1) == '\\'))
                    {
                        break;
                    }
                }
                while (pos > 1);
            }
        }
        return result;
    }

    public static final String reshapeArabicSymbols(String s)
    {
        ReshapeState state = new ReshapeState();
        StringBuilder result;
        int cc, nc, typ;
        boolean hasPredecessor;
        TSBInteger idx;

        if (stringIsEmpty(s))
        {
            return "";
        }
        // Text without Arabic letters is returned as is.
        if (!hasArabicSymbols(state, s))
        {
            return s;
        }
        result = new StringBuilder(s == null ? 0 : s.length());
        idx = new TSBInteger();
        TSBInteger.assign(1).fpcDeepCopy(idx);
        // cc is the current code point and nc the next; idx advances past each one read.
        cc = utf16ToUCS(s, idx);
        hasPredecessor = false;
        do
        {
            if (!(TSBInteger.lower_or_equal(idx, s == null ? 0 : s.length())))
            {
                break;
            }
            nc = utf16ToUCS(s, idx);
            // Form chosen from Arabic neighbours: 1 for a letter with none, 2 when only preceded
            // by one, 3 when between two, 4 when only followed by one.
            if (isArabicSymbol(state, cc))
            {
                if (!isArabicSymbol(state, nc))
                {
                    typ = hasPredecessor ? 2 : 1;
                    hasPredecessor = false;
                }
                else if (!hasPredecessor)
                {
                    typ = 4;
                    hasPredecessor = true;
                }
                else
                {
                    typ = 3;
                }
                cc = reshapeArabicSymbol(state, cc, typ);
            }
            result.append(ucsToUTF16(cc));
            // The last code point is left in cc when the loop ends and is handled below.
            cc = nc;
        }
        while (!(false));
        // The last letter can only have a predecessor, so it takes form 2 or 1.
        if (isArabicSymbol(state, cc))
        {
            typ = hasPredecessor ? 2 : 1;
            cc = reshapeArabicSymbol(state, cc, typ);
        }
        result.append(ucsToUTF16(cc));
        return result.toString();
    }

    public static final String reverseRTLText(String s)
    {
        ReverseState state = new ReverseState();
        StringBuilder result;
        TSBInteger idx;
        boolean hasRTL;
        int blockStart;
        int[] u;
        int[] tmpInt1;
        int len, ix, c;

        tmpInt1 = new int[0];
        if (stringIsEmpty(s))
        {
            return "";
        }

        // u is sized to the char count, an upper bound since a surrogate pair decodes to one
        // value, and trimmed to len afterwards.
        u = (int[]) ArrayHelper.resizeArray(tmpInt1, new int[s == null ? 0 : s.length()],
                false, true);
        idx = new TSBInteger();
        TSBInteger.assign(1).fpcDeepCopy(idx);
        len = 0;
        while (TSBInteger.lower_or_equal(idx, s == null ? 0 : s.length()))
        {
            u[len] = utf16ToUCS(s, idx);
            len++;
        }
        u = (int[]) ArrayHelper.resizeArray(u, new int[len], false, true);


        ix = -1;

        blockStart = -1;

        hasRTL = false;

        if (((u) == null ? 0 : u.length) - 1 >= 0)
        {
            do
            {
                ix = ix + 1;
                c = u[ix];
                // RTL chars open or extend a block; spaces neither end nor start one; weak chars
                // start a block if none is open, so leading punctuation joins the RTL text.
                if (isRTLCharacter(c))
                {
                    hasRTL = true;
                    if (blockStart < 0)
                    {
                        blockStart = ix;
                    }

                }
                else if (c == 32)
                {
                }
                else if (!isWeakCharacter(state, c))
                {
                    // A strong non-RTL char closes the block; it is reversed only if it held RTL
                    // text, and the strong char itself stays in place.
                    if (hasRTL)
                    {
                        reverseBlock(state, u, blockStart, ix - blockStart);
                    }

                    hasRTL = false;

                    blockStart = -1;

                }
                else if (!(blockStart >= 0))
                {
                    blockStart = ix;

                }
            }
            while (((u) == null ? 0 : u.length) - 1 >
                    ix);
        }
        if (hasRTL)
        {
            reverseBlock(state, u, blockStart, ((u) == null ? 0 : u.length) -
                    blockStart);
        }

        result = new StringBuilder();

        ix = -1;

        if (((u) == null ? 0 : u.length) - 1 >= 0)
        {
            do
            {
                ix = ix + 1;
                // Each code point is encoded back with ucsToUTF16.
                result.append(ucsToUTF16(u[ix]));
            }
            while (((u) ==
                    null ? 0 : u.length) - 1 > ix);
        }
        return result.toString();
    }

    public static final String reverseText(String s)
    {
        String result;

        // StringBuilder.reverse keeps surrogate pairs in order; null and "" give "".
        if (stringIsEmpty(s) || s == null)
        {
            result = "";
        }
        else
        {
            StringBuilder sb = new StringBuilder(s);
            sb.reverse();
            result = sb.toString();
        }
        return result;
    }

    public static final boolean sameText(String s1, String s2)
    {
        // Case-insensitive equality; a null s1 throws.
        int res = s1.compareToIgnoreCase(s2);

        boolean result = res == 0 ? true : false;

        return result;
    }

    // Converts two decimal digits at 1-based index to Integer
    public static final int sbDecStr2ToInt(String s, int index, boolean fromEnd)
    {
        int l;

        l = (s == null ? 0 : s.length());
        // index is 1-based; unless fromEnd is set, index + 1 must not pass the length; fromEnd
        // only skips that check, and the digits are still read forward from index.
        if (!(index >= 1)
                ||
                (!fromEnd && !(index + 1 < l + 1)))
        {
            throw new EObnoRixError("Corresponding parameter is not Integer");
        }
        else if (!(s.charAt(index - 1) >= '0') || !(s.charAt(index - 1) <= '9')
                ||
                !(s.charAt(index) >= '0') || !(s.charAt(index) <= '9'))
        {
            throw new EObnoRixError("Corresponding parameter is not Integer");
        }
        else
        {
            // The (0) terms add nothing; "2024" at index 3 gives 2 * 10 + 4 = 24.
            return (0) * 100 + (0) * 10 + (s.charAt(index) - (char) '0') +
                    (s.charAt(index - 1) - (char) '0') * 10;
        }
    }

    // Converts two decimal digits at 1-based index to Integer, or returns the default value
    public static final int sbDecStr2ToIntDef(String s, int index, int defaultValue, boolean fromEnd)
    {
        int l;

        l = (s == null ? 0 : s.length());
        // Same checks as sbDecStr2ToInt, but any failure returns defaultValue instead of throwing.
        if (!(index >= 1)
                || !fromEnd && !(index + 1 < l + 1))
        {
        }
        else if (!(s.charAt(index - 1) >= '0') || !(s.charAt(index - 1) <= '9')
                ||
                !(s.charAt(index) >= '0') || !(s.charAt(index) <= '9'))
        {
        }
        else
        {
            defaultValue = (0) * 100 + (0) * 10 + (s.charAt(index) - (char) '0') +
                    (s.charAt(index - 1) - (char) '0') * 10;
        }
        return defaultValue;
    }

    public static final int sbDecStr3ToInt(String s, int index, boolean fromEnd)
    {
        int l;

        l = (s == null ? 0 : s.length());
        // Three digits must fit from index unless fromEnd is set.
        if (!(index >= 1)
                || !fromEnd && !(index + 2 < l + 1))
        {
            throw new EObnoRixError("Corresponding parameter is not Integer");
        }
        else if (!(s.charAt(index - 1) >= '0') || !(s.charAt(index - 1) <= '9')
                ||
                !(s.charAt(index) >= '0') || !(s.charAt(index) <= '9')
                ||
                !(s.charAt(index + 1) >= '0') || !(s.charAt(index + 1) <= '9'))
        {
            throw new EObnoRixError("Corresponding parameter is not Integer");
        }
        else
        {
            // "x123" at index 2 gives 1 * 100 + 2 * 10 + 3 = 123.
            return (s.charAt(index + 1) - (char) '0') + (0) * 10 + (s.charAt(index) - (char) '0') * 10 +
                    ((s.charAt(index -
                            1)) - (char) '0') * 100;
        }
    }

    public static final int sbDecStr3ToIntDef(String s, int index, int defaultValue, boolean fromEnd)
    {
        int l;

        l = (s == null ? 0 : s.length());
        // Failures leave defaultValue as the result.
        if (!(index >= 1)
                || !fromEnd && !(index + 2 < l + 1))
        {
        }
        else if (!(s.charAt(index - 1) >= '0') || !(s.charAt(index - 1) <= '9')
                ||
                !(s.charAt(index) >= '0') || !(s.charAt(index) <= '9')
                ||
                !(s.charAt(index + 1) >= '0') || !(s.charAt(index + 1) <= '9'))
        {
        }
        else
        {
            defaultValue = (0) + (s.charAt(index + 1) - (char) '0') + (0) * 10 + (s.charAt(index) - (char) '0') * 10 +
                    (s.charAt(index -
                            1) - (char) '0') * 100;
        }
        return defaultValue;
    }

    public static final int sbDecStr4ToInt(String s, int index, boolean fromEnd)
    {
        int l;

        l = (s == null ? 0 : s.length());
        // Four digits must fit from index unless fromEnd is set.
        if (!(index >= 1)
                || !fromEnd && !(index + 3 < l + 1))
        {
            throw new EObnoRixError("Corresponding parameter is not Integer");
        }
        else if (!(s.charAt(index - 1) >= '0') || !(s.charAt(index - 1) <= '9')
                ||
                !(s.charAt(index) >= '0') || !(s.charAt(index) <= '9')
                ||
                !(s.charAt(index + 1) >= '0') || !(s.charAt(index + 1) <= '9')
                ||
                !(s.charAt(index + 2) >= '0') || !(s.charAt(index + 2) <= '9'))
        {
            throw new EObnoRixError("Corresponding parameter is not Integer");
        }
        else
        {
            // "T2024" at index 2 gives 2000 + 0 + 20 + 4 = 2024.
            return (s.charAt(index + 2) - (char) '0') + (0) * 10 + (s.charAt(index + 1) - (char) '0') * 10 +
                    (s.charAt(index) - (char) '0') * 100 +
                    (s.charAt(index -
                            1) - (char) '0') * 1000;
        }
    }

    public static final int sbDecStr4ToIntDef(String s, int index, int defaultValue, boolean fromEnd)
    {
        int l;

        l = (s == null ? 0 : s.length());
        // Failures leave defaultValue as the result.
        if (!(index >= 1)
                || !fromEnd && !(index + 3 < l + 1))
        {
        }
        else if (!(s.charAt(index - 1) >= '0') || !(s.charAt(index - 1) <= '9')
                ||
                !(s.charAt(index) >= '0') || !(s.charAt(index) <= '9')
                ||
                !(s.charAt(index + 1) >= '0') || !(s.charAt(index + 1) <= '9')
                ||
                !(s.charAt(index + 2) >= '0') || !(s.charAt(index + 2) <= '9'))
        {
        }
        else
        {
            defaultValue = (0) + (s.charAt(index + 2) - (char) '0') + (0) * 10 + (s.charAt(index + 1) - (char) '0') * 10 +
                    (s.charAt(index) - (char) '0') * 100 +
                    ((s.charAt(index -
                            1)) - (char) '0') * 1000;
        }
        return defaultValue;
    }

    // Extracts file name from path
    public static final String sbExtractFileName(String str)
    {
        int sepPos;

        String res = null;

        // Text after the last '/' or '\\'; no separator returns str itself, and a trailing
        // separator gives "".
        sepPos = lastSeparatorPos(str);

        res = (sepPos >= 1)
                ? stringSubstring(str, sepPos + 1, (str == null ? 0 : str.length()) - sepPos) : str;

        return res;
    }

    // Length of the wrapped string
    public static final int sbLength(TSBString sl)
    {
        // A null value gives 0; a null sl throws.
        String value = sl.value;
        return value == null ? 0 : value.length();
    }

    // Returns 1-based position of the last occurrence of val in substr, or 0
    public static final int sbRightPos(String val, String substr)
    {
        if (substr == null || substr.length() == 0 || val == null || val.length() == 0)
        {
            return 0;
        }
        else
        {
            // lastIndexOf's -1 maps to 0, so 0 means not found.
            return substr.lastIndexOf(val) + 1;
        }
    }

    // Trims tabs, spaces, CR and LF from both ends
    public static final byte[] sbTrim(byte[] val)
    {
        int f,l;

        // f moves right past leading tab, space, CR and LF, and l then moves left past trailing
        // ones; an empty, null or all-blank array ends with l < f and sbCopy returns an empty
        // array.
        for (f = 0, l = (val == null ? 0 : val.length) - 1; l >= f; f++)
        {
            if ((val[f] & 0xFF) != '\t' &&
                    (val[f] & 0xFF) != ' ' &&
                    (val[f] & 0xFF) != '\r' &&
                    (val[f] & 0xFF) != '\n')
            {
                break;
            }
        }

        for (; f <= l; l--)
        {
            if ((val[l] & 0xFF) != '\t' &&
                    (val[l] & 0xFF) != ' ' &&
                    (val[l] & 0xFF) != '\r' &&
                    (val[l] & 0xFF) != '\n')
            {
                break;
            }
        }

        return sbCopy(val, f, l - f + 1);
    }

    public static final byte[] sbUppercase(byte[] val)
    {
        byte[] buffer;

        try
        {
            // Decodes as UTF-8, upper-cases with the default locale and re-encodes, so the byte
            // length can change.
            buffer = SBUtils.getBytesUTF8Str(new String(val, "utf-8").toUpperCase());

        }
        catch (Throwable throwable)
        {
            // rethrow passes checked exceptions such as UnsupportedEncodingException through
            // without wrapping.
            throw rethrow(throwable);
        }

        return buffer;
    }

    public static final void setDefaultCharset(String charset)
    {
        // Global string converter must be initialized
        TElStringConverter gsc = getGlobalStringConverter();
        if (gsc == null)
        {
            throw new EElUnicodeError(
                    "Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
        }

        // The charset is set on the shared converter, so every later user of the global converter
        // sees it.
        gsc.setDefCharset(charset);
    }

    public static final void setGlobalStringConverter(TElStringConverter cvt)
    {
        SBUtils.acquireGlobalLock();
        try
        {
            // The previous converter is unregistered and freed before cvt takes its place.
            if (G_StringConverter != null)
            {
                SBUtils.unregisterGlobalObject(G_StringConverter);
                Object[] tmpArr1 = new Object[]{G_StringConverter};
                SBUtils.freeAndNil(tmpArr1);

                G_StringConverter = (TElStringConverter) tmpArr1[0];
            }
            G_StringConverter = cvt;
            SBUtils.registerGlobalObject(cvt);
        }
        finally
        {
            SBUtils.releaseGlobalLock();
        }
    }

    // Collects all decimal digits of the string into a number, ignoring other characters
    public static final long strMixToInt64(String from)
    {
        long result;
        int last;
        int i2;
        int cc;

        result = 0;
        last = (from == null ? 0 : from.length());

        last = last - 1;
        if ((last >= 0))
        {
            i2 = -1;

            do
            {
                i2 = i2 + 1;
                cc = from.charAt(i2);
                // Every digit is appended wherever it occurs: "v1.2-3" gives 123; no digits give
                // 0.
                if ((cc >= (int) '0') &&
                        (cc <= (int) '9'))
                {
                    result = ((long) (cc -
                            (int) '0') + result * 10);
                }
            }
            while (last > i2);
        }
        return result;
    }

    public static final byte[] strToDefEncoding(String s)
    {
        byte[] result;
        if (s != null && s.length() > 0)
        {
            // String.getBytes() uses the platform default charset; null or "" gives
            // SBUtils.emptyArray().
            result =  s.getBytes();
            return result;
        }
        else
        {
            result = SBUtils.emptyArray();

            return result;
        }
    }

    public static final int strToInt(String s)
    {
        // Parsed as long, then narrowed to the low 32 bits: "$FFFFFFFF" gives -1.
        return (int) strToInt64(s);
    }


    /**
     * Parses a decimal number, or a hexadecimal one prefixed with '$' or "0x".
     */
    public static final long strToInt64(String f)
    {
        long h = 0;
        try
        {

            if (f != null && f.length() > 0)
            {
                // A '$' prefix means hex after it, e.g. "$1F" is 31; "0x" or "0X" with at least
                // one more char is also hex, e.g. "0x10" is 16; otherwise decimal with an optional
                // sign.
                if (f.charAt(0) == '$')
                {
                    h = Long.parseLong(f.substring(1), 16);
                }
                else
                {
                    if ((f.length() > 2) && (f.charAt(0) == '0') && ((f.charAt(1) == 'x') || (f.charAt(1) == 'X')))
                    {
                        h = Long.parseLong(f.substring(2), 16);

                    }
                    else
                    {
                        h = Long.parseLong(f);
                    }
                }

            }
            else
            {
                // Null or empty input raises EConvertError.
                throw new EConvertError();
            }
        }
        catch (Throwable throwable)
        {

            // Every failure, including NumberFormatException and the EConvertError above, is
            // rethrown unchanged through rethrow.
            throw rethrow(throwable);
        }

        return h;
    }

    /**
     * Parses a decimal number, or a hexadecimal one prefixed with '$'; returns defaultio on failure.
     */
    public static final long strToInt64Def(String s, long defaultio)
    {
        try
        {
            if (s != null && s.length() > 0)
            {
                // Only '$' marks hex here; "0x10" fails decimal parsing and yields the default.
                if (s.charAt(0) == '$')
                {
                    defaultio = Long.parseLong(s.substring(1), 16);
                }
                else
                {
                    defaultio = Long.parseLong(s);
                }

            }
        }
        catch (Exception e)
        {
            // A parse failure returns defaultio unless SBBaseClasses.defaultExceptionHandler
            // returns true, in which case the exception is rethrown.
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
        }

        return defaultio;
    }

    public static final int strToIntDef(String s, int defaultio)
    {
        // Parsed as long, then narrowed to the low 32 bits.
        return (int) strToInt64Def(s, defaultio);
    }

    /**
     * Converts object identifier from dec to binary format.
     */
    public static final byte[] strToOID(String s)
    {
        OidState state;
        byte[] oid;
        byte[] result;
        byte[] pBuf;
        byte[] joined;
        String first;
        String second;
        String arc;
        String rest;
        int cd1;
        int cnum;
        int value;
        int part;
        boolean f;

        state = new OidState();
        oid = new byte[0];

        // readNextArc takes the first two arcs off s through the one-element line arrays.
        String[] line = new String[1];
        ArrayHelper.fillStrings(line, 0);
        line[0] = s;
        first = readNextArc(state, line);
        rest = line[0];

        String[] line2 = new String[1];
        ArrayHelper.fillStrings(line2, 0);
        line2[0] = rest;
        second = readNextArc(state, line2);
        rest = line2[0];

        try
        {
            cd1 = strToInt(first);
            cnum = strToInt(second);
        }
        catch (Exception e)
        {
            // An unparsable arc becomes EElOIDError unless the default handler asks for the
            // original exception.
            if (!SBBaseClasses.defaultExceptionHandler(e, ""))
            {
                throw new EElOIDError("Invalid object identifier");
            }
            throw e;
        }

        // The first arc must be 0..2 and the second 0..39, so both fit the single first byte.
        if (cd1 < 0 || cd1 > 2 || cnum < 0 || cnum > 39)
        {
            throw new EElOIDError("Invalid object identifier");
        }

        // The first byte packs both arcs: "1.2" gives 1 * 40 + 2 = 42 (0x2A).
        result = SBUtils.bytesOfString(ArrayHelper.ansiStringOfByte((byte) ((cd1 * 40 + cnum) & 0xFF)));

        // Each remaining arc is encoded and appended to result.
        while (rest != null && rest.length() > 0)
        {
            String[] line3 = new String[1];
            ArrayHelper.fillStrings(line3, 0);
            line3[0] = rest;
            arc = readNextArc(state, line3);
            rest = line3[0];

            try
            {
                value = strToInt(arc);
            }
            catch (Exception e)
            {
                if (!SBBaseClasses.defaultExceptionHandler(e, ""))
                {
                    throw new EElOIDError("Invalid object identifier");
                }
                throw e;
            }

            if (value != 0)
            {
                // Base-128 encoding, most significant group first
                f = true;
                for (; value > 0; value >>>= 7)
                {
                    // Groups come out low first; each later one is prepended with the high bit
                    // set, so only the last byte has it clear: 840 gives 0x48, then 0x86 in front,
                    // yielding 0x86 0x48.
                    part = value & 0x7F;
                    if (!f)
                    {
                        pBuf = SBBufferUtils.getByteArrayFromByte((byte) ((part | 0x80) & 0xFF));
                        joined = SBBufferUtils.sbConcatArrays(pBuf, oid);

                        byte[][] tmpArray = new byte[1][];
                        ArrayHelper.fillByteArrays(tmpArray, 0);
                        tmpArray[0] = pBuf;
                        // Intermediate arrays are released through SBUtils.releaseArray once
                        // joined.
                        SBUtils.releaseArray(tmpArray);

                        byte[][] tmpArray1 = new byte[1][];
                        ArrayHelper.fillByteArrays(tmpArray1, 0);
                        tmpArray1[0] = oid;
                        SBUtils.releaseArray(tmpArray1);

                        oid = joined;
                    }
                    else
                    {
                        oid = SBBufferUtils.getByteArrayFromByte((byte) part);
                        f = false;
                    }
                }
            }
            else
            {
                // An arc of 0 encodes as a single 0 byte.
                oid = SBBufferUtils.getByteArrayFromByte((byte) 0);
            }

            // Appends the arc's bytes, then releases the old result and the arc buffer.
            joined = SBBufferUtils.sbConcatArrays(result, oid);

            byte[][] tmpArray = new byte[1][];
            ArrayHelper.fillByteArrays(tmpArray, 0);
            tmpArray[0] = result;
            SBUtils.releaseArray(tmpArray);

            byte[][] tmpArray1 = new byte[1][];
            ArrayHelper.fillByteArrays(tmpArray1, 0);
            tmpArray1[0] = oid;
            SBUtils.releaseArray(tmpArray1);

            result = joined;
        }
        return result;
    }

    public static final byte[] strToUTF8(String str)
    {
        // Global string converter must be initialized
        TElStringConverter gsc = getGlobalStringConverter();

        // getGlobalStringConverter creates a converter if none exists, so null here means creation
        // produced none.
        if (gsc == null)
        {
            throw new EElUnicodeError(
                    "Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
        }
        else
        {
            return gsc.strToUtf8(str);
        }
    }

    public static final byte[] strToWideStr(String s)
    {
        // Global string converter must be initialized
        TElStringConverter gsc = getGlobalStringConverter();

        // Same guard as strToUTF8.
        if (gsc == null)
        {
            throw new EElUnicodeError(
                    "Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
        }
        else
        {
            return gsc.strToWideStr(s);
        }
    }

    // StringBuilder clear
    public static final void stringClear(StringBuilder j)
    {
        j.setLength(0);
    }

    // Compare ignoring case; null is less than any string
    public static final int stringCompareIgnoreCase(String strA, String strB)
    {
        int result;

        result = 0;

        // Two nulls compare as 0.
        if (strA != null)
        {
            if (strB != null)
            {
                result = strA.compareToIgnoreCase(strB);
            }
            else
            {
                result = 1;
            }
        }
        else
        {
            if (strB != null)
            {
                result = -1;
            }
            else
            {
                result = 0;
            }
        }

        return result;
    }


    /**
     * Equality check ignoring case; two nulls are equal
     */
    public static final boolean stringEqualsIgnoreCase(String strA, String strB)
    {

        if (strA != null)
        {
            if (strB != null)
            {
                return strA.equalsIgnoreCase(strB);
            }
        }
        else
        {
            if (strB == null)
            {
                return true;
            }
        }
        return false;
    }

    // ASCII string check
    public static final boolean stringIsASCII(String s)
    {
        int len;
        int i;

        // True when every char is at most 0x7F; null and "" also give true.
        for (i = 0, len = s == null ? 0 : s.length(); len >= i + 1; i++)
        {
            if (s.charAt(i) > 0x7F)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true for null or empty string
     */
    public static final boolean stringIsEmpty(String str)
    {
        return str != null ? str.isEmpty() : true;
    }

    public static final String stringJoin(char delimeter, String[] value)
    {
        String result = EmptyString;
        // A null or empty array gives EmptyString.
        if (value == null || value.length == 0)
        {
            return result;
        }
        StringBuilder sb = new StringBuilder();
        int i = -1;
        int last_i = (value) == null ? 0 : value.length - 1;

        if ((last_i >= 0))
        {
            do
            {
                // ++i is 0 only for the first element, so the delimiter goes between elements: ','
                // with ["a", "b"] gives "a,b".
                if (++i != 0)
                {
                    sb.append(delimeter);
                }
                sb.append(value[i]);

            }
            while (last_i > i);
        }

        return sb.toString();
    }

    // Replaces all occurrences of substr in s
    public static final String stringReplace(String s, String substr, String repl)
    {
        if (s != null)
        {
            // Literal, non-regex replacement of every non-overlapping occurrence, left to right.
            s = s.replace(substr, repl);
            return s;
        }
        return s;
    }

    public static final String stringToLower(String val)
    {
        // Uses the default locale; null gives EmptyString.
        return ((val != null ? val.toLowerCase() : EmptyString));
    }

    public static final String stringToLowerInvariant(String val)
    {
        // new Locale("") is the root locale, so the result does not depend on the default locale.
        return (val != null ? val.toLowerCase(new Locale("")) : EmptyString);
    }

    public static final String stringToUpper(String val)
    {
        // Uses the default locale; null gives EmptyString.
        return (val != null
                ? val.toUpperCase() : SBStrUtils.EmptyString);
    }

    public static final String stringToUpperInvariant(String val)
    {
        // Root locale, as in stringToLowerInvariant.
        return (val != null ? val.toUpperCase(new Locale("")) : EmptyString);
    }

    /**
     *  Trims the string; null gives an empty string
     **/
    public static final String stringTrim(String s)
    {
        // String.trim removes every char <= U+0020 at both ends, not just spaces.
        return ((s != null ? s.trim() : EmptyString));
    }

    /**
     * Removes trailing spaces
     */
    public static final String stringTrimEnd(String d)
    {
        // trimRight removes only ' ' (32), so tabs stay.
        return SBStrUtils.trimRight(d);
    }

    /**
     * Removes leading spaces
     */
    public static final String stringTrimStart(String d)
    {
        // trimLeft removes only ' ' (32), so tabs stay.
        return SBStrUtils.trimLeft(d);
    }

    /**
     * Appends the given character at the end of mask string, totalCount times.
     */

    public static final String suffixString(String mask, int totalcount, char append)
    {
        // A NUL append char or a zero count returns mask itself; a negative count returns an
        // unchanged copy.
        if (append == 0 ||
                totalcount == 0)
        {
            return mask;

        }
        StringBuilder sb = new StringBuilder(mask);
        if ((totalcount > 0))
        {
            int i = -1;
            if (!(totalcount - 1 < 0))
            {

                do
                {
                    i++;
                    sb.append(append);

                }
                while (totalcount - 1 > i);
            }
        }
        return sb.toString();
    }

    /**
     * Removes leading spaces
     */
    public static final String trimLeft(String s)
    {
        if (s != null && s.length() > 0)
        {
            // i ends on the 1-based position of the first non-space char; only ' ' counts.
            int i = 1;
            while (true)
            {
                if (!((s == null ? 0 : s.length()) + 1 > i))
                {
                    break;
                }
                if (!(s.charAt(i - 1) == ((char) 32)))
                {
                    break;
                }
                i++;
            }

            // An all-space string leaves i past the end and falls through to "".
            if (!((s == null ? 0 : s.length()) < i))
            {
                return s.substring(i - 1);
            }
        }
        return "";
    }

    /**
     * Removes trailing spaces
     */
    public static final String trimRight(String s)
    {
        if (s != null && s.length() > 0)
        {
            int i = (s == null ? 0 : s.length());
            while (true)
            {
                if (!(i >= 1))
                {
                    break;
                }
                if (!(s.charAt(i - 1) == ((char) 32)))
                {
                    break;
                }
                i--;
            }

            // Keeps the first i chars; an all-space string gives i = 0 and stringSubstring returns
            // "".
            return stringSubstring(s, 1, i);
        }
        else
        {
            return ("");
        }
    }

    /**
     * Removes trailing semicolons, keeping at least the first character
     */
    public static final void trimSemicolon(String[] val)
    {
        int leng = val[0] == null ? 0 : val[0].length();

        // Stops at length 1, so ";;;" becomes ";" and "a;;" becomes "a"; a null val[0] ends as "".
        while (leng > 1)
        {
            if (val[0].charAt(leng - 1) != ';')
            {
                break;
            }

            leng--;
        }

        val[0] = (stringSubstring(val[0], 1, leng));
    }

    public static final boolean tryStrToInt(String s, int[] value)
    {
        boolean result;
        result = false;

        // value[0] is reset first, so it holds 0 on every false return.
        value[0] = 0;

        if (!(s == null || s.length() == 0))
        {
            try
            {

                // '$' marks hex; unlike strToInt, an out-of-range value such as "$FFFFFFFF" fails
                // instead of wrapping.
                if (s.charAt(0) == '$')
                {

                    value[0] = Integer.parseInt(s.substring(1), 16);

                }
                else
                {
                    value[0] = Integer.parseInt(s);

                }
                result = true;
            }
            catch (Exception e)
            {
                // A parse failure returns false unless the default handler asks for the exception
                // to be rethrown.
                if (!SBBaseClasses.defaultExceptionHandler(e, ""))
                {
                    return result;
                }
                else
                {
                    throw e;
                }
            }
        }

        return result;
    }

    public static final boolean tryStrToInt64(String s, long[] value)
    {
        boolean result;
        result = false;

        // value[0] is 0 on every false return.
        value[0] = 0;

        if (!(s == null || s.length() == 0))
        {
            try
            {

                // '$' marks hex, otherwise decimal; failures are handled as in tryStrToInt.
                if (s.charAt(0) == '$')
                {
                    value[0] = Long.parseLong(s.substring(1), 16);

                }
                else
                {
                    value[0] = Long.parseLong(s);

                }
                result = true;
            }
            catch (Exception e)
            {
                if (!SBBaseClasses.defaultExceptionHandler(e, ""))
                {
                    return result;
                }
                else
                {
                    throw e;
                }
            }
        }

        return result;
    }

    // Swaps the bytes of each UTF-16 code unit
    public static final byte[] unicodeChangeEndianness(byte[] s)
    {
        byte[] buffer;
        int pos;

        buffer = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[((s) == null ? 0 : s.length)],
                false, true);
        pos = 0;

        // Swaps each byte pair: 41 00 42 00 becomes 00 41 00 42.
        while (((s) == null ? 0 : s.length) - 1 >= pos)
        {
            buffer[pos] = (byte) (s[pos + 1] & 0xFF);
            buffer[pos + 1] = (byte) (s[pos] & 0xFF);
            pos += 2;
        }
        return buffer;
    }

    public static final String upperCase(String strval)
    {
        // Uses the default locale; a null strval throws.
        return strval.toUpperCase();
    }

    public static final int utf16ToUCS(String input, TSBInteger pos)
    {

        int intIn;
        // pos is a mutable 1-based cursor, advanced past every char read, one or two per call.
        intIn = (input.charAt(pos.value - 1));
        TSBInteger.plus(pos, 1).fpcDeepCopy(pos);
        // U+FEFF and U+FFFE map to 65535 (0xFFFF) instead of being returned.
        if ((intIn == 65279) || (intIn == 65534))
        {
            return 65535;
        }
        else
        {
            // (intIn & 0xFC00) == 0xD800 marks a high surrogate; every other char, a lone low
            // surrogate included, is returned as read.
            if (((intIn & 0x0000FC00) != 0x0000D800))
            {
            }
            else
            {
                // A high surrogate at the end of input gives 65533 (U+FFFD).
                if (TSBInteger.greater(pos, input.length()))
                {
                    return 65533;

                }
                else
                {
                    int char_tmp = (input.charAt(pos.value - 1));
                    TSBInteger.plus(pos, 1).fpcDeepCopy(pos);
                    // A valid pair combines as ((high & 0x3FF) << 10) + 0x10000 | (low & 0x3FF):
                    // D83D DE00 gives 0x1F600; any other second char gives 65535 and is consumed
                    // as well.
                    if (((char_tmp & 0x0000FC00) == 0x0000DC00))
                    {
                        return (char_tmp & 0x3FF) | (((intIn & 0x3FF) << 10) + 0x00010000);

                    }
                    else
                    {
                        return 65535;

                    }
                }
            }
        }
        return intIn;
    }

    public static final String utf8ToStr(byte[] utf8Buf)
    {
        // Global string converter must be initialized
        TElStringConverter gsc = getGlobalStringConverter();
        if (gsc == null)
        {
            throw new EElUnicodeError(
                    "Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
        }
        return gsc.utf8ToStr(utf8Buf);
    }

    public static final int widePosEx(String substr, String str, int i, int len)
    {
        int result;
        int strLen;
        int subLen;
        int last;
        int matched;

        result = -1;
        strLen = str == null ? 0 : str.length();
        subLen = substr == null ? 0 : substr.length();

        // Same guard as posExSafe: i in 1..strLen and non-zero strings and len.
        if ((i >= 1) && ((i <= strLen) && ((len != 0) && ((strLen != 0) && (subLen != 0)))))
        {
            // Clamps a negative or overlong len to the chars remaining from i.
            if ((len < 0) || (len > (strLen - i + 1)))
            {
                len = strLen - i + 1;
            }
            if (subLen <= len)
            {
                // last is the final 1-based start that fits: str length 10, i 4 and substr length
                // 3 give starts 4..8.
                last = len + i - subLen;
                for (; last >= i; i++)
                {
                    if (substr.charAt(0) == str.charAt(i - 1))
                    {
                        for (matched = 1; subLen > matched; matched++)
                        {
                            if (substr.charAt(matched) != str.charAt(i + matched - 1))
                            {
                                break;
                            }
                        }
                        if (subLen == matched)
                        {
                            return i;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reverse search; returns 1-based position of the last occurrence or -1
     */
    public static final int widePosLast(String substring, String s)
    {
        int strLen;
        int subLen;
        int end;
        int k;
        boolean matched;

        strLen = (s) == null ? 0 : s.length();
        subLen = (substring) == null ? 0 : substring.length();
        if (strLen != 0 && subLen != 0 && subLen <= strLen)
        {
            // Char version of posLast: "." in "a.b.c" gives 4.
            end = strLen;
            while (true)
            {
                if (substring.charAt(subLen - 1) == s.charAt(end - 1))
                {
                    matched = true;
                    for (k = 1; k < subLen; k++)
                    {
                        if (substring.charAt(subLen - k - 1) != s.charAt(end - k - 1))
                        {
                            matched = false;
                            break;
                        }
                    }
                    if (matched)
                    {
                        return end - subLen + 1;
                    }
                }
                if (subLen >= end)
                {
                    break;
                }
                end = end - 1;
            }
        }
        return -1;
    }

    public static final String wideStrToStr(byte[] wideStr)
    {
        // Global string converter must be initialized
        TElStringConverter gsc = getGlobalStringConverter();
        if (gsc == null)
        {
            throw new EElUnicodeError(
                    "Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
        }
        return gsc.wideStrToStr(wideStr);
    }

    public static final String wideStringOfEx(byte[] bts, long o, long o2)
    {
        String result;
        long boarderWithLen;

        if (bts != null && bts.length != 0)
        {
            // o and o2 are 0-based inclusive byte bounds; a negative o starts at 0.
            if (o < 0)
            {
                o = 0;
            }
            // An o2 before o or past the last byte extends the range to the last byte.
            if (!(o2 < o) && !((bts.length - 1) < o2))
            {
                boarderWithLen = o2;
            }
            else
            {
                boarderWithLen = bts.length - 1;
            }
            result = SBUtils.getStringUTF16LE(bts, (int) o, (int) (boarderWithLen + 1));
        }
        else
        {
            result = "";
        }

        return result;
    }

    /**
     * Removes whitespace and control characters from the right of string.
     */
    public static final String wideTrimRight(String str)
    {
        int strLen;
        int strRight;

        strLen = (str == null ? 0 : str.length());

        strRight = strLen;
        // Treats every char <= 32, space and control chars alike, as trailing blank.
        while (strRight > 0)
        {
            if (str.charAt(strRight - 1) > 32)
            {
                break;
            }
            strRight = strRight - 1;
        }

        String[] strBuf = new String[1];

        ArrayHelper.fillStrings(strBuf, 0);
        strBuf[0] = str;

        // setStringLength cuts the string to strRight chars.
        ArrayHelper.setStringLength(strBuf, strRight);
        str = strBuf[0];


        return str;
    }

    public static final String zipExtractPathFromMask(String val)
    {
        String result;
        int len;
        int i2;

        result = "";
        // Same scan as extractPathFromMask.
        len = val == null ? 0 : val.length();
        if ((len >= 1))
        {
            i2 = 0;

            do
            {
                i2 = i2 + 1;
                if ((val.charAt(i2 - 1) == '/') || (val.charAt(i2 - 1) == '\\'))
                {
                    result = stringSubstring(val, 1, i2 -
                            1);
                }
                else if ((val.charAt(i2 - 1) == '?') || (val.charAt(i2 - 1) == '*'))
                {
                    break;
                }
            }
            while (len > i2);
        }
        return result;
    }

    public static final boolean zipIsFileMask(String val)
    {
        boolean result;
        int len;
        int i2;

        result = false;
        // Same test as isFileMask.
        len = val == null ? 0 : val.length();
        if (len >= 1)
        {
            i2 = 0;
            do
            {
                i2 = i2 + 1;
                if (!(val.charAt(i2 - 1) == '*')
                        &&
                        !(val.charAt(i2 - 1) == ('?')))
                {
                }
                else
                {
                    result = true;
                    break;
                }
            }
            while (i2 < len);
        }
        return result;
    }

    // Combines two filename parts, with separator, if necessary
    public static final String zipPathConcatenate(String a, String b)
    {
        String result;
        String delim;
        int i2;
        int i3;

        delim = "";
        // Same joining rules as pathConcatenate, with zipPathTrim and zipPathNormalizeSlashes.
        a = zipPathTrim(a);
        b = zipPathTrim(b);
        i2 = a == null ? 0 : a.length();
        i3 = b == null ? 0 : b.length();
        if (!(i2 <= 0) && !(i3 <= 0))
        {
            if ((!(a.charAt(i2 - 1) == '\\')) &&
                    ((b.charAt(0) != '\\')))
            {
                if ((!(a.charAt(i2 -
                        1) == '/')) &&
                        ((b.charAt(0) != '/')))
                {
                    delim = "/";
                }
            }
        }
        case_zipPathConcatenate:
        {
            result = "";
            if (a != null && a.length() > 0)
            {
                String[] strGrabber = new String[1];

                ArrayHelper.fillStrings(strGrabber, 0);
                strGrabber[0] = result;


                String[] strGrabber_is = new String[3];
                ArrayHelper.fillStrings(strGrabber_is, 0);
                strGrabber_is[0] = a;
                strGrabber_is[1] = delim;
                strGrabber_is[2] = b;

                ArrayHelper.concatStrings(strGrabber,
                        strGrabber_is);


                result = strGrabber[0];
            }
            else
            {
                result = b;
            }
        }
        result = zipPathNormalizeSlashes(result);

        return result;
    }

    // Path cuts
    public static final String zipPathCutFirstComponent(String input)
    {
        String result;
        int i2;

        result = "";
        if (!(input == null || input.length() == 0))
        {
            // Same scan as pathCutFirstComponent: "/a/b/c" gives "b/c".
            if ((input.charAt(0) == '/') || (input.charAt(0) == '\\'))
            {
                i2 = 2;
            }
            else
            {
                i2 = 1;
            }

            while ((input.length()) > i2)
            {

                if (!(input.charAt(i2 - 1) == '/'))
                {
                    if ((!(input.charAt(i2 -
                            1) == '\\')))
                    {
                        i2 = i2 + 1;
                        continue;
                    }
                }
                break;

            }
            if (((input.length())) > i2)
            {
                result = stringSubstring(input, i2 + 1, (input == null ? 0 : input.length()) - i2);
            }

        }
        return result;

    }

    public static final String zipPathCutLastComponent(String zipPath)
    {
        String result;
        int end;
        int prev;

        result = "";

        if (zipPath == null || zipPath.length() == 0)
        {
            return result;
        }

        // Same walk as pathCutLastComponent: "a/b/c/" gives "a/b".
        end = (zipPath == null ? 0 : zipPath.length());
        if ((zipPath.charAt(end - 1) == 47) ||
                (zipPath.charAt(end - 1) == 92))
        {
            end = end - 1;
        }
        while (end >= 1)
        {
            prev = end - 1;
            if ((zipPath.charAt(prev) == 47)
                    ||
                    (zipPath.charAt(prev) == 92))
            {
                break;
            }
            else
            {
                end = prev;
            }
        }
        if (end < 1)
        {
            return result;
        }
        else
        {
            result = stringSubstring(zipPath, 1, end - 1);
            return result;
        }
    }

    public static final String zipPathFirstComponent(String zipPath)
    {
        String result;
        int i;
        int i2;

        result = "";
        if (!(zipPath == null || zipPath.length() == 0))
        {
            // Unlike pathFirstComponent, a result needs a separator before the last char, and a
            // leading separator is removed: "a/b" and "/a/b" both give "a", while "abc" or "ab/"
            // gives "".
            i = 1;
            if (((0x80000000 ^ (int) zipPath.charAt(0)) == (0x80000000 ^ ((int) '/'))) ||
                    (((0x80000000 ^ zipPath.charAt(0)) == (0x80000000 ^
                            ((int) '\\')))))
            {
                i = 2;
            }

            while ((zipPath.length()) > i)
            {
                i2 = i - 1;

                if ((zipPath.charAt(i2) == '/') || (zipPath.charAt(i2) == '\\'))
                {
                    break;
                }
                i++;
            }

            if ((zipPath.length()) > i)
            {
                result = stringSubstring(zipPath, 1, i - 1);

                if ((result == null ? 0 : result.length()) <= 1)
                {
                    return result;
                }
                else if (result.charAt(0) != '/')
                {
                    if ((result.charAt(0) == '\\'))
                    {
                        result = stringSubstring(result, 2, i - 2);
                    }

                }
                else
                {
                    result = stringSubstring(result, 2, i - 2);
                }
            }
        }
        return result;

    }

    public static final boolean zipPathIsDirectory(String zipPath)
    {
        // True when the last char is '/' or '\\'; null or "" gives false.
        return !(zipPath == null || zipPath.length() <=
                0) &&
                ((zipPath.charAt((zipPath == null ? 0 : zipPath.length()) -
                        1) ==
                        47) ||
                (zipPath.charAt(zipPath.length() -
                        1) == 92));
    }

    public static final String zipPathLastComponent(String zipPath)
    {
        String result;
        int end;
        int start;
        int prev;
        int first;

        result = "";

        if (zipPath == null || zipPath.length() == 0)
        {
            return result;
        }

        // Same walk as pathLastComponent: "a/b/c/" gives "c".
        end = (zipPath == null ? 0 : zipPath.length());
        if ((zipPath.charAt(end - 1) == 47) || (zipPath.charAt(end - 1) == 92))
        {
            end = end - 1;
        }
        start = end;
        while (start >= 1)
        {
            prev = start - 1;
            if ((zipPath.charAt(prev) == 47)
                    ||
                    (zipPath.charAt(prev) == 92))
            {
                break;
            }
            else
            {
                start = prev;
            }
        }
        first = start + 1;
        result = stringSubstring(zipPath, first, end - first + 1);

        return result;
    }

    public static final String zipPathNormalizeSlashes(String zipPath)
    {
        String result;
        int i;
        int i2;

        // Working copy of zipPath, "" for null; every '\\' then becomes '/'.
        result = stringSubstring(zipPath, 1, zipPath == null ? 0 : zipPath.length());

        i = 0;

        if (!((result == null ? 0 : result.length()) <= 0))
        {
            i2 = (result == null ? 0 : result.length());

            if ((0 < i2))
            {

                do
                {
                    i = i + 1;
                    if ((result.charAt(i - 1) == 92))
                    {
                        result = ArrayHelper.replaceCharAt(result, i, '/');
                    }
                }
                while (i2 > i);

            }
        }
        return result;
    }

    public static final String zipPathReverseSlashes(String zipPath)
    {
        int i;
        String result;
        int i2;

        // Only '\\' is rewritten, to '/', unlike pathReverseSlashes, which swaps both ways.
        result = stringSubstring(zipPath, 1, zipPath == null ? 0 : zipPath.length());
        i2 = (result == null ? 0 : result.length());
        if ((i2 >= 1))
        {
            i = 0;
            do
            {
                i = i + 1;
                if ((result.charAt(i - 1) == 92))
                {
                    result = ArrayHelper.replaceCharAt(result, i, '/');
                }
            }
            while (i2 > i);
        }
        return result;
    }

    public static final String zipPathTrim(String zipPath)
    {
        String result;
        int last;

        result = zipPath;

        // Removes one trailing '/' or '\\'; null and "" come back as given.
        if (!((zipPath == null ? 0 : zipPath.length()) <= 0))
        {
            last = (zipPath == null ? 0 : zipPath.length()) - 1;
            if (!(last <
                    0) && ((zipPath.charAt(last) == '/') ||
                    (zipPath.charAt(last) == '\\')))
            {
                result = stringSubstring(zipPath, 1, last);
            }
        }
        return result;
    }

    // Trim leading slash
    public static final String zipTrimLeadingSlash(String zipPath)
    {
        // One leading '/' or '\\' is removed: "/a/b" gives "a/b", and "//a" gives "/a".
        return !(zipPath == null || zipPath.length() <=
                0) &&
              (zipPath.charAt(0) == '/'||
                zipPath.charAt(0) == '\\') ?
                stringSubstring(zipPath, 2, (zipPath == null ? 0 : zipPath.length()) - 1)
                : zipPath;

    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown from methods that do not declare
     * it; the RuntimeException return type lets callers write throw rethrow(t), and no value is
     * ever returned.
     */
    private static <T extends Throwable>RuntimeException rethrow(Throwable t) throws T
    {
        throw (T) t;
    }

    /** Frames of the nested routines of format, the Arabic reshaper, the bidi reverser and the OID reader. */
    static final class FormatState { }
    static final class ReshapeState { }
    static final class ReverseState { }
    static final class OidState { }
}
