/*
 * Holds one precondition or postcondition reported inside a DAV:error element, kept as the
 * namespace URI and local name of that element's single child. loadFromXML validates the wrapper
 * and fills both fields. The setters allow building one by hand, and Destroy releases both
 * strings.
 */
package obnorix.DAV.Client;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.DAV.EElWebDAVError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVError extends TSBBaseObject {
    String FNS;
    String FValue;

    public TElWebDAVError() {
        super();
        FValue = FNS = SBStrUtils.EmptyString;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        {
            final String[] value = new String[1];
            ArrayHelper.fillEmpty(value, 0);
            value[0] = FNS;
            SBUtils.releaseString(value);
            FNS = value[0];
        }
        {
            final String[] value = new String[1];
            ArrayHelper.fillEmpty(value, 0);
            value[0] = FValue;
            SBUtils.releaseString(value);
            FValue = value[0];
        }
        super.Destroy();
    }

    /**
     * The element must be exactly the "error" local name in the "DAV:" namespace, and
     * singleChildElement must yield a child, or error 178177 is thrown with the fields untouched.
     * For a DAV:error whose child is foo in namespace "urn:x", NS becomes "urn:x" and Value
     * becomes "foo".
     */
    public final void loadFromXML(TElXMLDOMElement err) {
        if ((!SBStrUtils.stringEquals(err.getNamespaceURI(), "DAV:")) || (!SBStrUtils.stringEquals(err.getLocalName(), "error")))
            throw new EElWebDAVError(178177, "Invalid XML structure");
        TElXMLDOMElement El = SBWebDAVCommon.singleChildElement(err);
        if (El == null)
            throw new EElWebDAVError(178177, "Invalid XML structure");
        FNS = El.getNamespaceURI();
        FValue = El.getLocalName();
    }

    public String getNS() {
        return FNS;
    }

    public String getValue() {
        return FValue;
    }

    public void setNS(String value) {
        FNS = value;
    }

    public void setValue(String value) {
        FValue = value;
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
