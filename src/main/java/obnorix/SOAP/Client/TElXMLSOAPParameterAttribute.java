/*
 * Stores one XML attribute of a SOAP parameter as four strings: namespace URI, local name, prefix
 * and value. The constructors fill them in one of three ways: with empty defaults, by splitting a
 * qualified name into local part and prefix, or by copying a DOM attribute. After that, getters
 * and setters read and change them. clone copies all four into a new instance, and Destroy
 * releases each one before the base object.
 */
package obnorix.SOAP.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLCore;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLDOMAttr;

public class TElXMLSOAPParameterAttribute extends DestructibleObject {
    String FNamespaceURI;
    String FName;
    String FPrefix;
    String FValue;

    public TElXMLSOAPParameterAttribute() {
        this.FNamespaceURI = SBXMLDefs.EmptyXMLString;
        this.FName = SBXMLDefs.EmptyXMLString;
        this.FPrefix = SBXMLDefs.EmptyXMLString;
        this.FValue = SBXMLDefs.EmptyXMLString;
    }

    /**
     * xmlGetLocalName and xmlGetPrefix split aName into FName and FPrefix, while the namespace is
     * left as EmptyXMLString.
     */
    public TElXMLSOAPParameterAttribute(String aName, String aValue) {
        this.FNamespaceURI = SBXMLDefs.EmptyXMLString;
        this.FName = SBXMLCore.xmlGetLocalName(aName);
        this.FPrefix = SBXMLCore.xmlGetPrefix(aName);
        this.FValue = aValue;
    }

    /**
     * Same split as the two-argument form, but the namespace URI is taken from the caller as
     * given.
     */
    public TElXMLSOAPParameterAttribute(String aNamespaceUri, String aName, String aValue) {
        this.FNamespaceURI = aNamespaceUri;
        this.FName = SBXMLCore.xmlGetLocalName(aName);
        this.FPrefix = SBXMLCore.xmlGetPrefix(aName);
        this.FValue = aValue;
    }

    /**
     * Copies the attribute's namespace, local name, prefix and node value. aAttr is dereferenced
     * at once, so it must not be null.
     */
    public TElXMLSOAPParameterAttribute(TElXMLDOMAttr aAttr) {
        this.FNamespaceURI = aAttr.getNamespaceURI();
        this.FName = aAttr.getLocalName();
        this.FPrefix = aAttr.getPrefix();
        this.FValue = aAttr.getNodeValue();
    }

    @Override
    public void Destroy() {
        // Each string is released through a one-element holder array
        String[] NamespaceURIRef = new String[1];
        ArrayHelper.initStrings(NamespaceURIRef, 0);
        NamespaceURIRef[0] = this.FNamespaceURI;
        SBUtils.releaseString(NamespaceURIRef);
        this.FNamespaceURI = NamespaceURIRef[0];
        String[] NameRef = new String[1];
        ArrayHelper.initStrings(NameRef, 0);
        NameRef[0] = this.FName;
        SBUtils.releaseString(NameRef);
        this.FName = NameRef[0];
        String[] PrefixRef = new String[1];
        ArrayHelper.initStrings(PrefixRef, 0);
        PrefixRef[0] = this.FPrefix;
        SBUtils.releaseString(PrefixRef);
        this.FPrefix = PrefixRef[0];
        String[] ValueRef = new String[1];
        ArrayHelper.initStrings(ValueRef, 0);
        ValueRef[0] = this.FValue;
        SBUtils.releaseString(ValueRef);
        // Each holder is written back so the field takes whatever reference releaseString leaves;
        // super.Destroy runs only after all four strings.
        this.FValue = ValueRef[0];
        super.Destroy();
    }

    /**
     * The copy is built through the no-argument constructor and then the setters, so the name is
     * copied already split and is not parsed again.
     */
    public final TElXMLSOAPParameterAttribute clone() {
        TElXMLSOAPParameterAttribute Result = new TElXMLSOAPParameterAttribute();
        Result.setNamespaceURI(this.FNamespaceURI);
        Result.setName(this.FName);
        Result.setPrefix(this.FPrefix);
        Result.setValue(this.FValue);
        return Result;
    }

    public String getName() {
        return this.FName;
    }

    public String getNamespaceURI() {
        return this.FNamespaceURI;
    }

    public String getPrefix() {
        return this.FPrefix;
    }

    public String getValue() {
        return this.FValue;
    }

    public void setName(String lAName) {
        this.FName = lAName;
    }

    public void setNamespaceURI(String lANamespaceURI) {
        this.FNamespaceURI = lANamespaceURI;
    }

    public void setPrefix(String lAPrefix) {
        this.FPrefix = lAPrefix;
    }

    public void setValue(String lAValue) {
        this.FValue = lAValue;
    }

    static {
        initTypedConstants();
    }

    public static void initTypedConstants() {
    }
}
