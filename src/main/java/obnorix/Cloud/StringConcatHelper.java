/*
 * Writes paramString plus paramTSBString1 into paramTSBString2, then returns TSBString.assign of
 * outString, a separate argument, not of the concatenation target.
 */
package obnorix.Cloud;

import obnorix.Base.TSBString;

public abstract class StringConcatHelper {
    public static String concatTo(String paramString, TSBString paramTSBString1, TSBString paramTSBString2, TSBString outString) {
        TSBString.plus(paramString, paramTSBString1).fpcDeepCopy(paramTSBString2);
        return TSBString.assign(outString);
    }
}
