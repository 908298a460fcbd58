/*
 * Hands out LDAP CRL retrievers and decides which CRL location kinds they can serve. supports
 * accepts name type ordinal 2 for any location, and ordinal 4 only when the upper-cased location
 * passes the "LDAP" prefix test. When a global dumper is installed with a nonzero level, supports
 * logs its inputs and its result at debug level. getRetrieverInstance builds a new retriever on
 * every call.
 */
package obnorix.LDAP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCRLRetriever;
import obnorix.Base.TElCustomCRLRetrieverFactory;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBGeneralName;

public class TElLDAPCRLRetrieverFactory extends TElCustomCRLRetrieverFactory 
{

    @Override
    public TElCustomCRLRetriever getRetrieverInstance(DestructibleObject owner) 
    {
        // The owner argument is not passed on to the retriever.
        return new TElLDAPCRLRetriever();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public boolean supports(TSBGeneralName nameType, String location)
    {
        TElDumper dumper = SBDumper.Dumper;
        // Logging is skipped when no dumper is installed or its level ordinal is 0; the dumper is
        // read again after the result is computed.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] nameTypeText = new String[1];
            ArrayHelper.initStringAt(nameTypeText, 0);
            nameTypeText[0] = "";
            // The name type is logged by ordinal, so ordinal 4 is written as "NameType: 4".
            ArrayHelper.concatTo("NameType: ", SBStrUtils.intToStr(nameType.fpcOrdinal()), nameTypeText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPCRL", "TElLDAPCRLRetrieverFactory", "Supports", nameTypeText[0]);
            String[] locationText = new String[1];
            ArrayHelper.initStringAt(locationText, 0);
            locationText[0] = "";
            ArrayHelper.concatTo("Location: ", location, locationText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPCRL", "TElLDAPCRLRetrieverFactory", "Supports", locationText[0]);
        }
        // name type 4 is accepted only for locations starting with "LDAP", name type 2 always
        boolean result = (nameType.fpcOrdinal() == 4 && SBStrUtils.stringIndexOf(SBStrUtils.upperCase(location), "LDAP") == 1) || (nameType.fpcOrdinal() == 2);
        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0)
        {
            String[] resultText = new String[1];
            ArrayHelper.initStringAt(resultText, 0);
            resultText[0] = "";
            ArrayHelper.concatTo("Result: ", SBUtils.sbBoolToStr(result), resultText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPCRL", "TElLDAPCRLRetrieverFactory", "Supports", resultText[0]);
        }
        return result;
    }

    /**
     * Empty hook run from the static initializer; there is nothing to set up.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

}
