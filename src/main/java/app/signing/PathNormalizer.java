/*
 * Extracts a bare value from the path field by dropping a prefix, then peeling one closing bracket
 * and one quote from each end, trimming after every step.
 */
package app.signing;

import obnorix.Base.SBStrUtils;

public final class PathNormalizer {
    public String path;

    // Takes the part of the path after the prefix and strips a closing bracket and surrounding quotes.
    public final String normalize(String formatString) {
        // Only formatString's length is used, as the offset into path; e.g. path "key['v']" with
        // formatString "key[" leaves "'v']", then "'v'", then "'v", and finally v.
        String result = ValueUtils.trimNullable(ValueUtils.substringFrom(formatString.length(), path));
        if (SBStrUtils.stringEndsWith(result, "]")) {
            result = ValueUtils.trimNullable(ValueUtils.substringRange(0, ((result != null) ? result.length() : 0) - 1, result));
        }
        if (SBStrUtils.stringEndsWith(result, "'") || SBStrUtils.stringEndsWith(result, "\"")) {
            result = ValueUtils.trimNullable(ValueUtils.substringRange(0, ((result != null) ? result.length() : 0) - 1, result));
        }
        if (SBStrUtils.stringStartsWith(result, "'") || SBStrUtils.stringStartsWith(result, "\"")) {
            result = ValueUtils.trimNullable(ValueUtils.substringFrom(1, result));
        }
        return result;
    }
}
