package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * <p>Encapsulates a SAML message processing session.</p>
 */
public class TElSAMLSession extends TSBBaseObject
{
    /**
     * A random string that is used to identify a session.
     */
    protected String FSession;

    /**
     * RelayState string associated with this session.
     */
    protected String FRelayState;

    /**
     * String containing the URL that this session belongs to.
     */
    protected String FURL;

    /**
     * The request that initiates this session.
     */
    protected TElSAMLRequestAbstractType FRequest;

    /**
     * The SAML request or response associated with the session.
     */
    protected TElXMLDOMDocument FRequestDoc;

    /**
     * The date and time when the session expires.
     */
    protected Date FExpires;

    /**
     * True if flagged as stored in the cookie.
     */
    protected boolean FCookieSet;

    /**
     * A string that can be used by the application to store some user-defined data associated with the session.
     */
    protected String FUserData;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * <p>Creates an empty session object.</p>
     */
    public TElSAMLSession()
    {
        super();

        // String fields start empty rather than null, so their getters return a string before any
        // setter runs; FExpires and FRequest stay null until generate or setRequest.
        FURL = SBStrUtils.EmptyString;
        FSession = SBStrUtils.EmptyString;
        FCookieSet = false;
        FRelayState = SBStrUtils.EmptyString;
        FRequestDoc = null;
        FUserData = SBStrUtils.EmptyString;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        // Each string is passed through a one-element array so releaseString can replace it, and
        // the returned value is written back to the field.
        String[] urlRef = new String[1];
        ArrayHelper.initStrings(urlRef, 0);
        urlRef[0] = FURL;
        SBUtils.releaseString(urlRef);
        FURL = urlRef[0];
        String[] sessionRef = new String[1];
        ArrayHelper.initStrings(sessionRef, 0);
        sessionRef[0] = FSession;
        SBUtils.releaseString(sessionRef);
        FSession = sessionRef[0];
        String[] relayStateRef = new String[1];
        ArrayHelper.initStrings(relayStateRef, 0);
        relayStateRef[0] = FRelayState;
        SBUtils.releaseString(relayStateRef);
        FRelayState = relayStateRef[0];
        // The request document is freed here and the field ends up with whatever freeAndNil leaves
        // in the array; FRequest is left untouched.
        Object[] docRef = {FRequestDoc};
        SBUtils.freeAndNil(docRef);
        FRequestDoc = (TElXMLDOMDocument) docRef[0];
    }

    /**
     * <p>Restores the session state from a string; does nothing in this class.</p>
     */
    public void internalLoad(String s)
    {
    }

    /**
     * <p>Returns the string form of the session state; empty in this class.</p>
     */
    public String internalSave()
    {
        return "";
    }

    /**
     * load and save are final and only delegate, so a subclass changes the stored format by
     * overriding internalLoad and internalSave.
     */
    public final void load(String s)
    {
        internalLoad(s);
    }

    /**
     * <p>Generates a new session object.</p>
     * 
     * @param validity Validity duration of the session.
     */
    public void generate(int validity)
    {
        // Generating replaces the identifier and restarts the expiry. Validity is added in
        // milliseconds to the current UTC time, so 600000 gives an expiry ten minutes from now.
        FSession = SBXMLSAMLCore.randomString();
        FExpires = SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), validity);
    }

    /**
     * <p>Stringizes the session object.</p>
     * 
     * @return The stringized session.
     */
    public final String save()
    {
        return internalSave();
    }

    /**
     * <p>Returns a string representation of the RelayState for the session.</p>
     * 
     * @return RelayState parameter value associated with the session.
     */
    public String getRelayState()
    {
        return FRelayState;
    }

    /**
     * <p>Sets the RelayState value for the session.</p>
     */
    public void setRelayState(String value)
    {
        FRelayState = value;
    }

    /**
     * <p>Return the value indicating if the session is stored in the cookie.</p>
     * 
     */
    public boolean getCookieSet()
    {
        return FCookieSet;
    }

    /**
     * <p>Sets the value indicating if the session is stored in the cookie.</p>
     */
    public void setCookieSet(boolean value)
    {
        FCookieSet = value;
    }

    /**
     * <p>Returns the string representation of the unique identifier of the session.</p>
     * 
     * @return The session identifier.
     */
    public String getSession()
    {
        return FSession;
    }

    /**
     * <p>Sets the unique session identifier.</p>
     * 
     * @param value The new session identifier.
     */
    public void setSession(String value)
    {
        FSession = value;
    }

    /**
     * <p>Returns the date and time when the session expires.</p>
     * 
     * @return The session expiration timestamp.
     */
    public Date getExpires()
    {
        return FExpires;
    }

    /**
     * <p>Returns a string containing the URL the session belongs to.</p>
     * 
     * @return URL the session belongs to.
     */
    public String getURL()
    {
        return FURL;
    }

    /**
     * <p>Sets the value of associated URL.</p>
     */
    public void setURL(String value)
    {
        FURL = value;
    }

    /**
     * <p>Returns the object encapsulating the request associated with the session.</p>
     * 
     * @return The request object.
     */
    public TElSAMLRequestAbstractType getRequest()
    {
        return FRequest;
    }

    /**
     * <p>Sets the request object instance.</p>
     */
    public void setRequest(TElSAMLRequestAbstractType value)
    {
        FRequest = value;
    }

    /**
     * Only the exact text "1" reads as true; any other text is false, and so is a missing child,
     * which yields "0".
     */
    public final boolean getBooleanChild(TElXMLDOMElement el, String child, String xmlns, boolean def)
    {
        return getChild(el, child, xmlns, "0").equals("1");
    }

    /**
     * Writes the flag in the "1"/"0" form that getBooleanChild reads back.
     */
    public final TElXMLDOMElement addBooleanChild(TElXMLDOMElement el, String child, String xmlns, boolean value)
    {
        TElXMLDOMElement result = SBXMLSAMLCore.createElementNS(el.getOwnerDocument(), xmlns, child, "");
        result.setTextContent(value ? "1" : "0");
        el.appendChild(result);
        return result;
    }

    /**
     * The child's inner XML is returned as written, not decoded text; def is returned only when no
     * matching child is found.
     */
    public final String getChild(TElXMLDOMElement el, String child, String xmlns, String def)
    {
        String result = def;
        TElXMLDOMElement elem = SBXMLSAMLCore.samlFindChildElement(el, child, xmlns);
        if (elem != null)
            result = elem.getInnerXML();
        return result;
    }

    /**
     * The child is always appended to el, so calling this twice with the same name adds two
     * children.
     */
    public final TElXMLDOMElement addChild(TElXMLDOMElement el, String child, String xmlns, String value)
    {
        TElXMLDOMElement elem = SBXMLSAMLCore.createElementNS(el.getOwnerDocument(), xmlns, child, "");
        elem.setTextContent(value);
        el.appendChild(elem);
        return elem;
    }

    /**
     * <p>Stores the element serialized and Base64-encoded as the text of a new child.</p>
     */
    public final TElXMLDOMElement addObject(TElXMLDOMElement el, String child, String xmlns, TElSAMLElement value)
    {
        TElXMLDOMElement elem;
        // A null value adds nothing and returns null, so callers must check the result.
        if (value == null)
        {
            elem = null;
        }
        else
        {
            TElMemoryStream ms = new TElMemoryStream();
            String encoded;
            try
            {
                value.saveToStream(ms, false);
                // The buffer is sized to the whole serialized stream, and the position is rewound
                // before reading so the read starts at the first byte.
                byte[] buf = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[(int) ms.getSize()], false, true);
                ms.setPosition(0L);
                ms.read(buf, 0, buf != null ? buf.length : 0);
                encoded = SBStrUtils.utf8ToStr(SBEncoding.base64EncodeBinary(buf, false));
            }
            finally
            {
                // The stream is freed even when saving throws; in that case no child is added.
                Object[] msRef = {ms};
                SBUtils.freeAndNil(msRef);
            }
            elem = addChild(el, child, xmlns, encoded);
        }
        return elem;
    }

    /**
     * <p>Parses the Base64-encoded XML stored in a child; null when it is missing or cannot be loaded.</p>
     */
    public final TElXMLDOMDocument getObjectChild(TElXMLDOMElement el, String child, String xmlns)
    {
        String val = getChild(el, child, xmlns, "");
        TElXMLDOMDocument result;
        // An absent or empty child gives null without any decoding.
        if (val == null || val.length() == 0)
        {
            result = null;
        }
        else
        {
            // The decoded string is turned back into UTF-8 bytes before parsing, mirroring the
            // conversion done in addObject.
            byte[] v = SBStrUtils.strToUTF8(SBEncoding.base64DecodeString(val));
            TElMemoryStream ms = new TElMemoryStream();                
            try
            {
                ms.write(v, 0, v != null ? v.length : 0);
                ms.setPosition(0);
                result = new TElXMLDOMDocument();
                
                try
				{
					// A parse failure frees the partly built document and returns null instead of
					// passing the error on.
					result.loadFromStream(ms);
				}
				catch (Throwable E)
				{
					Object[] docRef = {result};
					SBUtils.freeAndNil(docRef);
					result = (TElXMLDOMDocument) docRef[0];
				}
            }
            finally
            {
                Object[] msRef = {ms};
                SBUtils.freeAndNil(msRef);
            }
        }
        return result;
    }

    /**
     * <p>Returns the value of UserData property for the session.</p>
     * 
     * @return The user-defined data string.
     */
    public String getUserData()
    {
        return FUserData;
    }

    /**
     * <p>Sets (stores) an associated <b>UserData</b> data value for the session.</p>
     */
    public void setUserData(String value)
    {
        FUserData = value;
    }

}
