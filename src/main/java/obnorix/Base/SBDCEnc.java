/*
 * Parses and formats boolean strings for DC encoding. Also holds one process-wide default
 * TElDCEncoding, which stays null until setDefaultDCEncoding is called.
 */
package obnorix.Base;

public final class SBDCEnc
{
    final static String SBadBooleanValue = "Bad boolean value";
    final static String SEncodingObjectNotFound = "Encoding object not found";
    final static String SNotImplementedUseDerivedClasses = "Method not implemented. Use derived classes.";
    final static String SRequiredNodeNotFound = "Required node not found";
    static TElDCEncoding G_DCDefaultEncoding = null;


    public final static boolean strToBoolean(String value)
    {
        // Lowercasing makes "TRUE" and "True" both parse to true. Any other text throws
        // EElDCEncodingError instead of falling back to a default.
        String lvalue = SBStrUtils.lowerCase(value);

        if (lvalue.equals("true"))
        {
            return true;
        }
        else if (lvalue.equals("false"))
        {
            return false;
        }
        else
        {
            throw new EElDCEncodingError(SBadBooleanValue);
        }
    }
    public final static String booleanToStr(boolean value)
    {
        // Index 0 is used for false and 1 for true, so SBConstants.BooleanStrings needs at least
        // two entries.
        return SBConstants.BooleanStrings[value ? 1 : 0];
    }
    public final static TElDCEncoding getDefaultDCEncoding()
    {
        return G_DCDefaultEncoding;
    }

    public final static void setDefaultDCEncoding(TElDCEncoding value)
    {
        G_DCDefaultEncoding = value;
    }
}
