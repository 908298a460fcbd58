/*
 * Holds the four address parts of a signature production place (city, state or province, postal
 * code, country name) and moves them between a parent XML element, a distinguished-name style
 * string and other instances. loadFromXML and saveToXML map each field to a child element of the
 * same name in FNamespaceURI, while loadFromDNString and saveToDNString go through an RDN built
 * with the mapper from SBXMLAdES. Save methods skip null or empty fields, and isEmpty treats null
 * and empty alike. Instances are built either directly or through create, which dispatches
 * reflectively to create__fpcvirtualclassmethod__ on the given class.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBRDN;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSignatureProductionPlace extends TElXMLAdESElement {
    /**
     * The four text fields start as SBXMLDefs.EmptyXMLString in the parameterised constructors but
     * stay null after the no-argument constructor or a null setter call, which is why every reader
     * checks for null before length.
     */
    protected String FCity;
    protected String FStateOrProvince;
    protected String FPostalCode;
    protected String FCountryName;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Uses "SignatureProductionPlace" as the local name and false for the clear flag.
     */
    public TElXMLSignatureProductionPlace(short AType) {
        super(AType, "SignatureProductionPlace", false);
        final String defaultStr = SBXMLDefs.EmptyXMLString;
        FCity = defaultStr;
        FStateOrProvince = defaultStr;
        FPostalCode = defaultStr;
        FCountryName = defaultStr;
    }

    public TElXMLSignatureProductionPlace(short AType, String ALocalName) {
        super(AType, ALocalName, false);
        final String defaultStr = SBXMLDefs.EmptyXMLString;
        FCity = defaultStr;
        FStateOrProvince = defaultStr;
        FPostalCode = defaultStr;
        FCountryName = defaultStr;
    }

    public TElXMLSignatureProductionPlace(short AType, String ALocalName, boolean AIsClear) {
        super(AType, ALocalName, AIsClear);
        final String defaultStr = SBXMLDefs.EmptyXMLString;
        FCity = defaultStr;
        FStateOrProvince = defaultStr;
        FPostalCode = defaultStr;
        FCountryName = defaultStr;
    }

    /**
     * Leaves all four fields null, not empty.
     */
    public TElXMLSignatureProductionPlace()
    {

    }


    /**
     * Binds an invoker to ClassType's create__fpcvirtualclassmethod__ with the (Class, short,
     * String, boolean) signature, copies that binding into virtual_invoker, and calls it, so a
     * subclass passed as ClassType can return its own instance.
     */
    public static TElXMLSignatureProductionPlace create(Class ClassType, short AType, String ALocalName, boolean AIsClear) {
        final __fpc_virtualclassmethod_pv_t1071 virtual_invoker = new __fpc_virtualclassmethod_pv_t1071();
        final __fpc_virtualclassmethod_pv_t1071 parent_invoker = new __fpc_virtualclassmethod_pv_t1071(ClassType, "create__fpcvirtualclassmethod__", new Class[] {Class.class,
           short.class,
           String.class,
           boolean.class});
        parent_invoker.fpcDeepCopy(virtual_invoker);
        return virtual_invoker.invoke(AType, ALocalName, AIsClear);
    }

    public static TElXMLSignatureProductionPlace create__fpcvirtualclassmethod__(Class ClassType, short AType, String ALocalName, boolean AIsClear) {
        return new TElXMLSignatureProductionPlace(AType, ALocalName, AIsClear);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Each field is passed through a one-element array so releaseString can replace the reference;
     * the value it leaves there is written back before super.Destroy runs last.
     */
    public void Destroy()
    {
        String[] cityRef = new String[1];
        ArrayHelper.initStringArray(cityRef, 0);
        cityRef[0] = FCity;
        SBUtils.releaseString(cityRef);
        FCity = cityRef[0];
        String[] stateRef = new String[1];
        ArrayHelper.initStringArray(stateRef, 0);
        stateRef[0] = FStateOrProvince;
        SBUtils.releaseString(stateRef);
        FStateOrProvince = stateRef[0];
        String[] postalRef = new String[1];
        ArrayHelper.initStringArray(postalRef, 0);
        postalRef[0] = FPostalCode;
        SBUtils.releaseString(postalRef);
        FPostalCode = postalRef[0];
        String[] countryRef = new String[1];
        ArrayHelper.initStringArray(countryRef, 0);
        countryRef[0] = FCountryName;
        SBUtils.releaseString(countryRef);
        FCountryName = countryRef[0];
        super.Destroy();
    }

    /**
     * The type check comes before super.assign, so a Source of another type raises EElXMLAdESError
     * 726275 without changing anything here.
     */
    public void assign(TElXMLAdESElement Source)
    {
        TElXMLSignatureProductionPlace SourceSigPlace = null;
        if (!(Source instanceof TElXMLSignatureProductionPlace))
            throw new EElXMLAdESError(726275, "Invalid type cast");
        super.assign(Source);
        // The conditional cast cannot yield null, because the check above has already rejected
        // other types.
        SourceSigPlace = ((TElXMLSignatureProductionPlace) ((Source instanceof TElXMLSignatureProductionPlace) ? Source : null));
        FCity = SourceSigPlace.FCity;
        FStateOrProvince = SourceSigPlace.FStateOrProvince;
        FPostalCode = SourceSigPlace.FPostalCode;
        FCountryName = SourceSigPlace.FCountryName;
    }

    public void clear()
    {
        // The parent is cleared first, then the four fields go back to the empty XML string, not
        // null.
        super.clear();
        final String defaultStr = SBXMLDefs.EmptyXMLString;
        FCity = defaultStr;
        FStateOrProvince = defaultStr;
        FPostalCode = defaultStr;
        FCountryName = defaultStr;
    }

    /**
     * Uses the one-argument constructor, so the new instance has the default local name and a
     * false clear flag whatever this instance was built with.
     */
    public TElXMLAdESElement createInstance(short AType)
    {
        return new TElXMLSignatureProductionPlace(AType);
    }

    public String getCity()
    {
        String result;
        result = FCity;
        return result;
    }

    public String getCountryName()
    {
        String result;
        result = FCountryName;
        return result;
    }

    public String getPostalCode()
    {
        String result;
        result = FPostalCode;
        return result;
    }

    public String getStateOrProvince()
    {
        String result;
        result = FStateOrProvince;
        return result;
    }

    /**
     * Each test runs only while the earlier fields were empty, so the result is true only when all
     * four are null or zero length; for example a lone postal code "1010" makes it false.
     */
    public boolean isEmpty()
    {
        boolean result = false;
        boolean EmptyString;
        // A null field counts as empty here, matching the null checks in the save methods.
        EmptyString = FCity == null || FCity.length() == 0;
        if (EmptyString)
            EmptyString = FStateOrProvince == null || FStateOrProvince.length() == 0;

        if (EmptyString)
            EmptyString = FPostalCode == null || FPostalCode.length() == 0;

        if (EmptyString)
            EmptyString = FCountryName == null || FCountryName.length() == 0;

        result = EmptyString;
        return result;
    }

    /**
     * Fields whose OID does not occur in AString keep their previous values, OIDs matching none of
     * the four are ignored, and when an OID repeats the last occurrence wins.
     */
    public final void loadFromDNString(String AString)
    {
        TElXMLDescriptorMap RDNFormatter;
        TElRelativeDistinguishedName RDN;
        RDNFormatter = SBXMLAdES.createProductionPlaceRDNMapper();
        RDN = new TElRelativeDistinguishedName();
        try {
            RDNFormatter.loadFromDNString(RDN, AString);
            int index = 0;
            int stop = 0;
            // With three RDN entries stop is 2; the post-increment test runs the body for index 0,
            // 1 and 2 and exits after 2 >= 2. With no entries stop is -1 and the loop is skipped.
            stop = -1 + RDN.getCount();
            if (stop >= 0) 
                do {
                    // Entries are matched by comparing OID bytes, and the first matching branch
                    // takes the entry.
                    if (SBBufferUtils.compareContent(RDN.getOID(index), SBXMLAdES.SB_INTERNAL_OID_CITY_NAME)) {
                        FCity = SBRDN.getRDNStringValue(RDN, index);
                    }
                    else         if (SBBufferUtils.compareContent(RDN.getOID(index), SBConstants.SB_CERT_OID_STATE_OR_PROVINCE)) {
                        FStateOrProvince = SBRDN.getRDNStringValue(RDN, index);
                    }
                    else         if (SBBufferUtils.compareContent(RDN.getOID(index), SBConstants.SB_CERT_OID_POSTAL_CODE)) {
                        FPostalCode = SBRDN.getRDNStringValue(RDN, index);
                    }
                    else         if (SBBufferUtils.compareContent(RDN.getOID(index), SBConstants.SB_CERT_OID_COUNTRY)) {
                        FCountryName = SBRDN.getRDNStringValue(RDN, index);
                    }

                }
                while (!(index++ >= stop));
        }
        finally        {
            // The mapper and RDN are owned by this method, so both are freed in finally even when
            // parsing throws.
            Object[] formatterRef = {RDNFormatter};
            SBUtils.freeAndNil(formatterRef);
            RDNFormatter = (TElXMLDescriptorMap) formatterRef[0];
            Object[] rdnRef = {RDN};
            SBUtils.freeAndNil(rdnRef);
            RDN = (TElRelativeDistinguishedName) rdnRef[0];
        }

    }

    /**
     * The parent loads its own data from ANode first, and FNamespaceURI is read after that call.
     */
    public void loadFromXML(TElXMLDOMElement ANode)
    {
        TElXMLDOMElement cnode;
        super.loadFromXML(ANode);
        // A missing child element leaves the field unchanged; a present one replaces it with its
        // trimmed strict text, so "  Paris " becomes "Paris".
        cnode = SBXMLSec.findChildElementXAdES(ANode, "City", FNamespaceURI);
        if (cnode != null)
            FCity = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(cnode));

        cnode = SBXMLSec.findChildElementXAdES(ANode, "StateOrProvince", FNamespaceURI);
        if (cnode != null)
            FStateOrProvince = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(cnode));

        cnode = SBXMLSec.findChildElementXAdES(ANode, "PostalCode", FNamespaceURI);
        if (cnode != null)
            FPostalCode = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(cnode));

        cnode = SBXMLSec.findChildElementXAdES(ANode, "CountryName", FNamespaceURI);
        if (cnode != null)
            FCountryName = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(cnode));

    }

    /**
     * Only non-empty fields become RDN entries, always added in the order city, state, postal
     * code, country; when all four are empty the formatter receives an empty RDN.
     */
    public final String saveToDNString()
    {
        String result;
        TElXMLDescriptorMap RDNFormatter;
        TElRelativeDistinguishedName RDN;

        result = "";
        RDNFormatter = SBXMLAdES.createProductionPlaceRDNMapper();
        RDN = new TElRelativeDistinguishedName();
        try {
            // 12 is the ASN.1 UTF8String tag
            if (FCity != null && FCity.length() > 0) {
                // Values are encoded as UTF-8 before being stored in the entry.
                RDN.add(TByteArrayConst.assign_2(SBXMLAdES.SB_INTERNAL_OID_CITY_NAME), SBStrUtils.strToUTF8(FCity), (byte) 12);
            }

            if (FStateOrProvince != null && FStateOrProvince.length() > 0) {
                RDN.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE), SBStrUtils.strToUTF8(FStateOrProvince), (byte) 12);
            }

            if (FPostalCode != null && FPostalCode.length() > 0) {
                RDN.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_POSTAL_CODE), SBStrUtils.strToUTF8(FPostalCode), (byte) 12);
            }

            if (FCountryName != null && FCountryName.length() > 0) {
                RDN.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY), SBStrUtils.strToUTF8(FCountryName), (byte) 12);
            }

            // result is assigned only here, so if an add or the formatter throws, the exception
            // propagates after the finally block frees both objects.
            result = RDNFormatter.saveToDNString(RDN);
        }
        finally        {
            Object[] formatterRef = {RDNFormatter};
            SBUtils.freeAndNil(formatterRef);
            RDNFormatter = (TElXMLDescriptorMap) formatterRef[0];
            Object[] rdnRef = {RDN};
            SBUtils.freeAndNil(rdnRef);
            RDN = (TElRelativeDistinguishedName) rdnRef[0];
        }

        return result;
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
    {
        TElXMLDOMElement result;
        // The parent creates the element, and the child elements are appended to it in the order
        // City, StateOrProvince, PostalCode, CountryName.
        result = super.saveToXML(ADocument, AFormatter);
        if (FCity != null && FCity.length() > 0) 
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, result, ADocument.createElementNS(FNamespaceURI, "City"), FCity, (short) 0);

        if (FStateOrProvince != null && FStateOrProvince.length() > 0) 
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, result, ADocument.createElementNS(FNamespaceURI, "StateOrProvince"), FStateOrProvince, (short) 0);

        if (FPostalCode != null && FPostalCode.length() > 0) 
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, result, ADocument.createElementNS(FNamespaceURI, "PostalCode"), FPostalCode, (short) 0);

        if (FCountryName != null && FCountryName.length() > 0) 
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, result, ADocument.createElementNS(FNamespaceURI, "CountryName"), FCountryName, (short) 0);

        return result;
    }

    /**
     * Accepts null; the save methods then skip the field and isEmpty counts it as empty.
     */
    public void setCity(String AValue)
    {
        FCity = AValue;
    }

    public void setCountryName(String AValue)
    {
        FCountryName = AValue;
    }

    public void setPostalCode(String AValue)
    {
        FPostalCode = AValue;
    }

    public void setStateOrProvince(String AValue)
    {
        FStateOrProvince = AValue;
    }

    /**
     * Typed wrapper over VirtualClassMethodInvoker for create: invoke boxes the short and boolean
     * arguments, passes them with the name to invokeObjectFunc and casts the returned object to
     * this class.
     */
    public static final class __fpc_virtualclassmethod_pv_t1071 extends VirtualClassMethodInvoker
    {
        public __fpc_virtualclassmethod_pv_t1071(MethodRecord method) {
            super(method);
        }

        public __fpc_virtualclassmethod_pv_t1071(Object instance, String methodName, Class[] argsTypes) {
            super(instance, methodName, argsTypes);
        }

        public __fpc_virtualclassmethod_pv_t1071()
        {

        }

        public final TElXMLSignatureProductionPlace invoke(short AType, String ALocalName, boolean AIsClear) {
            return ((TElXMLSignatureProductionPlace) invokeObjectFunc(new Object [] {Short.valueOf(AType), ALocalName, Boolean.valueOf(AIsClear)}));
        }
    }
}
