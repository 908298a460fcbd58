/*
 * Factory that tells callers whether an LDAP retriever can handle a name type and location, and
 * hands out new retrievers. Its location test repeats the retriever's own supportsLocation rule:
 * ordinal 4 needs a location beginning with LDAP, and ordinal 2 accepts anything.
 */
package obnorix.LDAP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertificateRetriever;
import obnorix.Base.TElCustomCertificateRetrieverFactory;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBGeneralName;

public class TElLDAPCertificateRetrieverFactory extends TElCustomCertificateRetrieverFactory
{
    static { fpc_init_typed_consts_helper(); }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    /**
     * Returns a new retriever on each call; it uses the no-argument constructor, so owner is not
     * passed on.
     */
    public TElCustomCertificateRetriever getClientInstance(DestructibleObject owner)
    {
        TElCustomCertificateRetriever result;
        result = new TElLDAPCertificateRetriever();
        return result;
    }
    
    /**
     * Logs with an empty object ID, because no retriever instance is involved.
     */
    public boolean supportsLocation(TSBGeneralName nameType, String location)
    {
        boolean result;
        String[] _text;
        result = false;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            _text = new String[1];
            ArrayHelper.initStrings(_text, 0);
            _text[0] = "";
            ArrayHelper.concat("NameType: ", SBStrUtils.intToStr(nameType.fpcOrdinal()), _text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetrieverFactory", "SupportsLocation", _text[0]);
            _text = new String[1];
            ArrayHelper.initStrings(_text, 0);
            _text[0] = "";
            ArrayHelper.concat("URI: ", location, _text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetrieverFactory", "SupportsLocation", _text[0]);
        };
        result = ((nameType.fpcOrdinal()) == 4 && SBStrUtils.stringIndexOf(SBStrUtils.upperCase(location), "LDAP") == 1) || (nameType.fpcOrdinal()) == 2;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            _text = new String[1];
            ArrayHelper.initStrings(_text, 0);
            _text[0] = "";
            ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), _text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetrieverFactory", "SupportsLocation", _text[0]);
        };
        return result;
    }

}
