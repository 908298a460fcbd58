/*
 * Retrieves an X.509 certificate from LDAP servers for a given name type and location.
 * retrieveCertificate builds a list of candidate URLs, either the given LDAP URL or that text
 * joined to each entry of the server list by makeURL. For each URL it calls searchURL, which
 * points the shared LDAPS client at the URL's host and port, binds, searches and unbinds. It then
 * takes the first attribute value in a single-entry response that loads as a certificate.
 * supportsLocation gives the same name-type and URL test that the factory uses.
 */
package obnorix.LDAP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertificateRetriever;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBGeneralName;

/**
 * Owns one LDAPS client and one server list, created in the constructor and freed in Destroy;
 * every search reuses the same client, so its address and port are overwritten on each call.
 */
public class TElLDAPCertificateRetriever extends TElCustomCertificateRetriever
{
    /**
     * Shared connection object: searchURL sets its address and port before each bind, so
     * concurrent searches on one retriever would interfere.
     */
    protected TElLDAPSClient FLDAPSClient;
    /**
     * Base addresses tried in list order when retrieveCertificate gets a location that does not
     * start with LDAP.
     */
    protected TElStringList FServerList;
    static { fpc_init_typed_consts_helper(); }
    
    public static final String makeURL(SbLdapCertRetrieverVars atVars, String server, String url)
    {
        String result;
        String[] _text;
        result = "";
        if (((server != null) ? server.length() : 0) > 0)
        {
            // Char 47 is the slash, so this test adds one only when it is missing.
            if ((server.charAt(((server != null) ? server.length() : 0) - 1) == (char) (47)) == false)
            {
                _text = new String[1];
                ArrayHelper.initStrings(_text, 0);
                _text[0] = server;
                // concat writes the joined text into _text[0], which is read back as the new
                // server value.
                ArrayHelper.concat(server, "/", _text);
                server = _text[0];
            }
            _text = new String[1];
            ArrayHelper.initStrings(_text, 0);
            _text[0] = "";
            ArrayHelper.concat(server, url, _text);
            result = _text[0];
        };
        return result;
    }
    
    public TElLDAPCertificateRetriever()
    {
        super();
        FLDAPSClient = new TElLDAPSClient();
        FServerList = new TElStringList();
    }
    
    /**
     * The owner is not stored; construction is the same as the no-argument form.
     */
    public TElLDAPCertificateRetriever(TSBBaseObject aOwner)
    {
        this();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    /**
     * Frees the server list, then the client, then runs the base teardown. Each field is read back
     * from the array that freeAndNil worked on, so the field holds what that call left in the
     * slot.
     */
    public void Destroy()
    {
        Object[] _ref = {FServerList};
        SBUtils.freeAndNil(_ref);
        FServerList = (TElStringList) _ref[0];
        Object[] _ref1 = {FLDAPSClient};
        SBUtils.freeAndNil(_ref1);
        FLDAPSClient = (TElLDAPSClient) _ref1[0];
        super.Destroy();
    }
    
    public TElLDAPSClient getLDAPSClient()
    {
        return FLDAPSClient;
    }
    
    public TElStringList getServerList()
    {
        return FServerList;
    }
    
    /**
     * Returns a newly created certificate, or null if no URL produced one. Only name-type ordinals
     * 4 and 2 with a non-empty URL are searched; any other input returns null at once.
     */
    public TElX509Certificate retrieveCertificate(TElX509Certificate certificate, TSBGeneralName nameType, String URL)
    {
        TElX509Certificate result;
        SbLdapCertRetrieverVars t;
        TElStringList _urls;
        TElLDAPResponse _response;
        TElLDAPSearchEntryMessage _message;
        TElLDAPPartialAttribute _attribute;
        boolean _flag;
        int i;
        int i1;
        int j;
        int j1;
        int k;
        int l;
        byte[] _value;
        String[] _text;
        result = null;
        t = new SbLdapCertRetrieverVars();
        // Debug logging runs only when a dumper exists and its level ordinal is not zero; the same
        // guard appears before each log call in this class.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            _text = new String[1];
            ArrayHelper.initStrings(_text, 0);
            _text[0] = "";
            ArrayHelper.concat("NameType: ", SBStrUtils.intToStr(nameType.fpcOrdinal()), _text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "RetrieveCertificate", _text[0]);
            _text = new String[1];
            ArrayHelper.initStrings(_text, 0);
            _text[0] = "";
            ArrayHelper.concat("URL: ", URL, _text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "RetrieveCertificate", _text[0]);
        };
        if ((nameType.fpcOrdinal() == 4 || nameType.fpcOrdinal() == 2) && !SBStrUtils.stringIsEmpty(URL))
        {
            try
            {
                _urls = new TElStringList();
                try
                {
                    // Treated as a complete LDAP URL when the upper-cased text gives stringIndexOf
                    // result 1 for LDAP.
                    if (SBStrUtils.stringIndexOf(SBStrUtils.upperCase(URL), "LDAP") == 1)
                        _urls.add(URL);
                    else
                    {
                        // not a full LDAP URL: try it against every configured server
                        i = FServerList.getCount() - 1;
                        // With an empty server list, _urls stays empty, nothing is searched and
                        // null is returned.
                        if (i >= 0)
                        {
                            i1 = -1;
                            do
                            {
                                i1++;
                                // An empty server entry makes makeURL return an empty string,
                                // which is still added as a candidate URL.
                                _urls.add(makeURL(t, FServerList.getString(i1), URL));
                            }
                            while (!(i <= i1));
                        }
                    };
                    i = _urls.getCount() - 1;
                    if (i >= 0)
                    {
                        i1 = -1;
                        do
                        {
                            i1++;
                            try
                            {
                                // A failing URL does not end the loop unless
                                // defaultExceptionHandler asks for the exception to be rethrown.
                                _response = searchURL(_urls.getString(i1));
                                if (_response == null)
                                    continue;
                            }
                            catch (Exception e)
                            {
                                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                                    throw e;
                                continue;
                            }
                            // Inside a do-while, continue jumps to the while test, so skipping
                            // here moves straight to the next URL; only responses holding exactly
                            // one message are examined.
                            if ((_response.getCount()) != 1)
                                continue;
                            // Only a sole message with code 100 is read as a search entry; any
                            // other code moves on to the next URL.
                            if ((_response.getMessage(0).getCode()) == (100))
                            {
                                _flag = false;
                                try
                                {
                                    // The cast relies on a code-100 message being a
                                    // TElLDAPSearchEntryMessage.
                                    _message = (TElLDAPSearchEntryMessage) (_response.getMessage(0));
                                    l = _message.getCount() - 1;
                                    if (l >= 0)
                                    {
                                        k = -1;
                                        do
                                        {
                                            k++;
                                            _attribute = _message.getAttribute(k);
                                            if (_attribute == null || _attribute.getCount() == 0)
                                                continue;
                                            j = _attribute.getCount() - 1;
                                            if (j >= 0)
                                            {
                                                j1 = -1;
                                                do
                                                {
                                                    j1++;
                                                    _value = _attribute.getValue(j1).getValue();
                                                    if (_value == null || (_value.length) == 0)
                                                        continue;
                                                    // A fresh certificate is built for each candidate
                                                    // value, and the first value that loads wins.
                                                    result = new TElX509Certificate();
                                                    try
                                                    {
                                                        result.loadFromBufferAuto(_value, 0, (_value != null) ? _value.length : 0, "");
                                                        result.setSource((short) (5));
                                                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                                                        {
                                                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "RetrieveCertificate", "Result Value:");
                                                            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "RetrieveCertificate", _value, 0, (_value != null) ? _value.length : 0);
                                                        };
                                                        _flag = true;
                                                        // The break leaves the value loop only; _flag then
                                                        // ends the attribute loop and the URL loop in turn.
                                                        break;
                                                    }
                                                    catch (Exception e1)
                                                    {
                                                        // A value that fails to load has its certificate
                                                        // freed, and the next value, attribute or URL is
                                                        // tried.
                                                        if (SBBaseClasses.defaultExceptionHandler(e1, getInternalObjectID()))
                                                            throw e1;
                                                        Object[] _ref = {result};
                                                        SBUtils.freeAndNil(_ref);
                                                        result = (TElX509Certificate) _ref[0];
                                                    };
                                                }
                                                while (!(j <= j1));
                                            };
                                            if (_flag)
                                                break;
                                        }
                                        while (!(l <= k));
                                    }
                                }
                                finally
                                {
                                    // The response is freed on every path through this block,
                                    // whether or not a certificate was found.
                                    Object[] _ref = {_response};
                                    SBUtils.freeAndNil(_ref);
                                    _response = (TElLDAPResponse) _ref[0];
                                }
                                if (_flag)
                                    break;
                            }
                        }
                        while (!(i <= i1));
                    };
                }
                finally
                {
                    Object[] _ref = {_urls};
                    SBUtils.freeAndNil(_ref);
                    _urls = (TElStringList) _ref[0];
                }
            }
            catch (Exception e)
            {
                // Exceptions the handler does not ask to rethrow are swallowed, and the method
                // returns the current result.
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                    throw rethrow(e);
            };
        };
        return result;
    }
    
    /**
     * Runs one LDAP search described by url and returns the response, or null when the client does
     * not become active after bind. The URL object and the attribute array are released in the
     * finally block, even when a step throws.
     */
    public final TElLDAPResponse searchURL(String url)
    {
        TElLDAPResponse result;
        TElLDAPURL ldapurl;
        String[] attrs;
        String[] _newAttrs;
        String[] _text;
        String[][] _arrays;
        int i;
        int i1;
        attrs = new String[0];
        ArrayHelper.initStrings(attrs, 0);
        result = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            _text = new String[1];
            ArrayHelper.initStrings(_text, 0);
            _text[0] = "";
            ArrayHelper.concat("URL: ", url, _text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "SearchURL", _text[0]);
        };
        ldapurl = new TElLDAPURL(url);
        try
        {
            FLDAPSClient.setAddress(ldapurl.getHost());
            // The port is masked to 16 bits, so 65925 (65536 + 389) becomes 389.
            FLDAPSClient.setPort((int) ((int) (ldapurl.getPort()) & (int) (65535)));
            // attrs is replaced by an array sized to the URL's attribute count and then filled in
            // order; a URL with no attributes passes an empty array.
            _newAttrs = new String[ldapurl.getAttributes().getCount()];
            ArrayHelper.initStrings(_newAttrs, 0);
            (attrs) = (String[]) ArrayHelper.copyArray(attrs, _newAttrs, false, true);
            i = ldapurl.getAttributes().getCount() - 1;
            if (i >= 0)
            {
                i1 = -1;
                do
                {
                    i1++;
                    (attrs)[i1] = ldapurl.getAttributes().getString(i1);
                }
                while (!(i <= i1));
            };
            // The bind comes before the activity check, and unbind runs in finally even when
            // returning null early or when search throws.
            FLDAPSClient.bind();
            try
            {
                if ((FLDAPSClient.getActive()) == false)
                    return result;
                result = FLDAPSClient.search(ldapurl.getDN(), ldapurl.getScope(), ldapurl.getFilter(), attrs, false);
            }
            finally
            {
                FLDAPSClient.unbind();
            }
        }
        finally
        {
            Object[] _ref = {ldapurl};
            SBUtils.freeAndNil(_ref);
            ldapurl = (TElLDAPURL) _ref[0];
            _arrays = new String[1][];
            ArrayHelper.initStringArrays(_arrays, 0);
            _arrays[0] = attrs;
            SBUtils.releaseArray(_arrays);
        }
        // The result count is logged only for a non-null response.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
        {
            _text = new String[1];
            ArrayHelper.initStrings(_text, 0);
            _text[0] = "";
            ArrayHelper.concat("Result Count: ", SBStrUtils.intToStr(result.getCount()), _text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "SearchURL", _text[0]);
        };
        return result;
    }
    
    /**
     * True for name-type ordinal 4 when the upper-cased location gives stringIndexOf result 1 for
     * LDAP, and for ordinal 2 with any location, including empty.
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
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "SupportsLocation", _text[0]);
            _text = new String[1];
            ArrayHelper.initStrings(_text, 0);
            _text[0] = "";
            ArrayHelper.concat("URI: ", location, _text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "SupportsLocation", _text[0]);
        };
        result = ((nameType.fpcOrdinal()) == 4 && SBStrUtils.stringIndexOf(SBStrUtils.upperCase(location), "LDAP") == 1) || (nameType.fpcOrdinal()) == 2;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            _text = new String[1];
            ArrayHelper.initStrings(_text, 0);
            _text[0] = "";
            ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), _text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "SupportsLocation", _text[0]);
        };
        return result;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the caught exception leaves unchanged; the
        // RuntimeException return type lets callers write throw rethrow(e), though the method
        // always throws.
        throw (T) thrown;
    }
}
