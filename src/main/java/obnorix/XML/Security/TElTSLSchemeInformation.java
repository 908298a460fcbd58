/*
 * Models the scheme-information block of a trust status list: a few integer, string and date
 * values plus child nodes for names, addresses, URIs, rules, notices, pointers, next update,
 * distribution points and extensions. The constructor and clear set the same defaults, and the
 * child node objects are made once and then reused. assign, loadFromXML and clear change those
 * children in place rather than replacing them. loadFromXML and saveToXML walk the elements in the
 * same order. Saving takes its namespace from the inherited FTSLVersion and pushes that version
 * into each child before the child is appended.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TSBXMLDateTimeFormat;

public class TElTSLSchemeInformation extends TElTSLNode {

    /**
     * Validity period, in days, for using the list for historical status checks
     * after the list is no longer maintained.
     */
    
    protected int FHistoricalInformationPeriod;

    /**
     * The date and time on which this version of the list was issued.
     */
    
    protected Date FListIssueDateTime;

    /**
     * Maximum date and time by which the next list will be made available.
     */
    
    protected TElTSLNextUpdate FNextUpdate;

    /**
     * List of addresses (locations) from which the current list, and possibly other related information,
     * can be fetched.
     */
    
    protected TElTSLURIList FDistributionPoints;

    /**
     * Metadata elements that may need to be present for a particular scheme and that are not covered
     * by other existing elements.
     */
    
    protected TElTSLExtensionList FSchemeExtensions;

    /**
     * Version identifier for the structure of the list.
     */
    
    protected int FTSLVersionIdentifier;

    /**
     * Sequence number identifying the change history count for list issuance and re-issuance.
     */
    
    protected int FTSLSequenceNumber;

    /**
     * URI qualifier used to determine the overall type of the current list and its content.
     */
    
    protected String FTSLType;

    /**
     * Name of the authority which operates the processes for creating, publishing, modifying,
     * and maintaining this list.
     */
    
    protected TElTSLInternationalNames FSchemeOperatorName;

    /**
     * Postal and/or electronic address of the scheme operator.
     */
    
    protected TElTSLAddress FSchemeOperatorAddress;

    /**
     * Name or identifier of the scheme in which this trusted list is used.
     */
    
    protected TElTSLInternationalNames FSchemeName;

    /**
     * URL-addressable information about the scheme. Multiple entries are used to deal with multi-lingual sites.
     */
    
    protected TElTSLMultiLangURIList FSchemeInformationURI;

    /**
     * Indicates the approach taken by the scheme operator when assessing the service status
     * against its policy.
     */
    
    protected String FStatusDeterminationApproach;

    /**
     * Identifies scheme entities and scheme policy for the community to which the current list applies.
     */
    
    protected TElTSLSchemeTypeCommunityRules FSchemeTypeCommunityRules;

    /**
     * Location identification qualifying the jurisdiction of the services listed in this list.
     */
    
    protected String FSchemeTerritory;

    /**
     * Policy or URL-addressable legal notice relevant to this list.
     */
    
    protected TElTSLPolicyOrLegalNotice FPolicyOrLegalNotice;

    /**
     * Pointers to other trust status lists.
     */
    
    protected TElTSLOtherTSLPointers FPointersToOtherTSL;
//constructors/destructors
    
    public TElTSLSchemeInformation() {
        // Uses "SchemeInformation" as the element name; the one-argument constructor lets a caller
        // pick a different name.
        this("SchemeInformation");
    }

    public TElTSLSchemeInformation(String nodeName) {
        // The name goes to the base node before any field is set, so the base is ready before the
        // defaults below are filled in.
        super(nodeName);
        // These defaults are the same ones clear restores: version identifier 3, sequence number
        // 1, empty strings, period 0 and an empty date. A change here should be mirrored in clear
        // so a cleared node matches a new one.
        FTSLVersionIdentifier = 3;
        FTSLSequenceNumber = 1;
        FTSLType = SBStrUtils.EmptyString;
        // Each child node gets its own element name here. saveToXML appends the child objects
        // themselves, so the names passed here, or set by the child's own constructor where no
        // name is passed, decide what those elements are called.
        FSchemeOperatorName = new TElTSLInternationalNames("SchemeOperatorName");
        FSchemeOperatorAddress = new TElTSLAddress("SchemeOperatorAddress");
        FSchemeName = new TElTSLInternationalNames("SchemeName");
        FSchemeInformationURI = new TElTSLMultiLangURIList("SchemeInformationURI");
        FStatusDeterminationApproach = SBStrUtils.EmptyString;
        FSchemeTypeCommunityRules = new TElTSLSchemeTypeCommunityRules();
        FSchemeTerritory = SBStrUtils.EmptyString;
        FPolicyOrLegalNotice = new TElTSLPolicyOrLegalNotice();
        FHistoricalInformationPeriod = 0;
        FPointersToOtherTSL = new TElTSLOtherTSLPointers();
        FListIssueDateTime = SBDateUtils.emptyDateTime();
        FNextUpdate = new TElTSLNextUpdate();
        FDistributionPoints = new TElTSLURIList("DistributionPoints");
        FSchemeExtensions = new TElTSLExtensionList("SchemeExtensions");
    }

    /**
     * Frees the child nodes first and the base node last, so the base is still whole while this
     * class tears down what it owns.
     */
    @Override
    public void Destroy() {
        // freeAndNil takes a one-slot array instead of the field itself. Each field is placed in
        // the slot and then read back, so the field ends up holding whatever the helper leaves in
        // the slot.
        java.lang.Object[] LocalObj = new java.lang.Object[1];

        LocalObj[0] = FSchemeOperatorName;
        SBUtils.freeAndNil(LocalObj);
        FSchemeOperatorName = (TElTSLInternationalNames)(LocalObj[0]);
        LocalObj[0] = FSchemeOperatorAddress;
        SBUtils.freeAndNil(LocalObj);
        FSchemeOperatorAddress = (TElTSLAddress)(LocalObj[0]);
        LocalObj[0] = FSchemeName;
        SBUtils.freeAndNil(LocalObj);
        FSchemeName = (TElTSLInternationalNames)(LocalObj[0]);
        LocalObj[0] = FSchemeInformationURI;
        SBUtils.freeAndNil(LocalObj);
        FSchemeInformationURI = (TElTSLMultiLangURIList)(LocalObj[0]);
        LocalObj[0] = FSchemeTypeCommunityRules;
        SBUtils.freeAndNil(LocalObj);
        FSchemeTypeCommunityRules = (TElTSLSchemeTypeCommunityRules)(LocalObj[0]);
        LocalObj[0] = FPolicyOrLegalNotice;
        SBUtils.freeAndNil(LocalObj);
        FPolicyOrLegalNotice = (TElTSLPolicyOrLegalNotice)(LocalObj[0]);
        LocalObj[0] = FPointersToOtherTSL;
        SBUtils.freeAndNil(LocalObj);
        FPointersToOtherTSL = (TElTSLOtherTSLPointers)(LocalObj[0]);
        LocalObj[0] = FNextUpdate;
        SBUtils.freeAndNil(LocalObj);
        FNextUpdate = (TElTSLNextUpdate)(LocalObj[0]);
        LocalObj[0] = FDistributionPoints;
        SBUtils.freeAndNil(LocalObj);
        FDistributionPoints = (TElTSLURIList)(LocalObj[0]);
        LocalObj[0] = FSchemeExtensions;
        SBUtils.freeAndNil(LocalObj);
        FSchemeExtensions = (TElTSLExtensionList)(LocalObj[0]);
        // The strings go through the same one-slot pattern with releaseString. The slot is reset
        // with initStrings before each string so no value carries over from the previous pass.
        String[] LocalStr = new String[1];

        ArrayHelper.initStrings(LocalStr, 0);
        LocalStr[0] = FTSLType;
        SBUtils.releaseString(LocalStr);
        FTSLType = LocalStr[0];
        ArrayHelper.initStrings(LocalStr, 0);
        LocalStr[0] = FStatusDeterminationApproach;
        SBUtils.releaseString(LocalStr);
        FStatusDeterminationApproach = LocalStr[0];
        ArrayHelper.initStrings(LocalStr, 0);
        LocalStr[0] = FSchemeTerritory;
        SBUtils.releaseString(LocalStr);
        FSchemeTerritory = LocalStr[0];
        // The base Destroy is called only after every owned child and string has been handled.
        super.Destroy();
    }

    /**
     * The type is checked before anything is touched, so a source of the wrong class throws
     * EElTSLError and leaves this node unchanged.
     */
    @Override
    public void assign(TElTSLNode source) {
        if (!(source instanceof TElTSLSchemeInformation)) {
            throw new EElTSLError(741381, "Invalid type cast");
        }

        // Base fields are copied first, then this class's own fields.
        super.assign(source);
        TElTSLSchemeInformation src = (TElTSLSchemeInformation)(source);
        FTSLVersionIdentifier = src.FTSLVersionIdentifier;
        FTSLSequenceNumber = src.FTSLSequenceNumber;
        // Strings and the issue date are copied as references, so both nodes share the same String
        // and Date objects. Child nodes are copied into this node's own instances through their
        // assign.
        FTSLType = src.FTSLType;
        // Assigning in place keeps this node's child objects, so references a caller got earlier
        // from the getters stay valid and show the new content.
        FSchemeOperatorName.assign(src.FSchemeOperatorName);
        FSchemeOperatorAddress.assign(src.FSchemeOperatorAddress);
        FSchemeName.assign(src.FSchemeName);
        FSchemeInformationURI.assign(src.FSchemeInformationURI);
        FStatusDeterminationApproach = src.FStatusDeterminationApproach;
        FSchemeTypeCommunityRules.assign(src.FSchemeTypeCommunityRules);
        FSchemeTerritory = src.FSchemeTerritory;
        FPolicyOrLegalNotice.assign(src.FPolicyOrLegalNotice);
        FHistoricalInformationPeriod = src.FHistoricalInformationPeriod;
        FPointersToOtherTSL.assign(src.FPointersToOtherTSL);
        FListIssueDateTime = src.FListIssueDateTime;
        FNextUpdate.assign(src.FNextUpdate);
        FDistributionPoints.assign(src.FDistributionPoints);
        FSchemeExtensions.assign(src.FSchemeExtensions);
    }
    
    /**
     * Restores the constructor's defaults while keeping the same child instances, so a cleared
     * node can be loaded again.
     */
    @Override
    public void clear() {
        super.clear();
        FTSLVersionIdentifier = 3;
        FTSLSequenceNumber = 1;
        FTSLType = SBStrUtils.EmptyString;
        FSchemeOperatorName.clear();
        FSchemeOperatorAddress.clear();
        FSchemeName.clear();
        FSchemeInformationURI.clear();
        FStatusDeterminationApproach = SBStrUtils.EmptyString;
        FSchemeTypeCommunityRules.clear();
        FSchemeTerritory = SBStrUtils.EmptyString;
        FPolicyOrLegalNotice.clear();
        FHistoricalInformationPeriod = 0;
        FPointersToOtherTSL.clear();
        FListIssueDateTime = SBDateUtils.emptyDateTime();
        FNextUpdate.clear();
        FDistributionPoints.clear();
        FSchemeExtensions.clear();
    }
    
    /**
     * The getters for child nodes return the live objects this node owns. There are no setters for
     * them, so callers change them through these references.
     */
    public TElTSLURIList getDistributionPoints() {
        return FDistributionPoints;
    }
    
    public int getHistoricalInformationPeriod() {
        return FHistoricalInformationPeriod;
    }
    
    /**
     * Returns the stored Date reference itself, so changing the returned object changes this
     * node's issue date.
     */
    public java.util.Date getListIssueDateTime() {
        return FListIssueDateTime;
    }
    
    public  TElTSLNextUpdate getNextUpdate() {
        return FNextUpdate;
    }
    
    public  TElTSLOtherTSLPointers getPointersToOtherTSL() {
        return FPointersToOtherTSL;
    }
    
    public  TElTSLPolicyOrLegalNotice getPolicyOrLegalNotice() {
        return FPolicyOrLegalNotice;
    }
    
    public TElTSLExtensionList getSchemeExtensions() {
        return FSchemeExtensions;
    }
    
    public  TElTSLMultiLangURIList getSchemeInformationURI() {
        return FSchemeInformationURI;
    }
    
    public TElTSLInternationalNames getSchemeName() {
        return FSchemeName;
    }
    
    public TElTSLAddress getSchemeOperatorAddress() {
        return FSchemeOperatorAddress;
    }
    
    public TElTSLInternationalNames getSchemeOperatorName() {
        return FSchemeOperatorName;
    }
    
    public String getSchemeTerritory() {
        return FSchemeTerritory;
    }
    
    public  TElTSLSchemeTypeCommunityRules getSchemeTypeCommunityRules() {
        return FSchemeTypeCommunityRules;
    }
    
    public String getStatusDeterminationApproach() {
        return FStatusDeterminationApproach;
    }
    
    public int getTSLSequenceNumber() {
        return FTSLSequenceNumber;
    }
    
    public String getTSLType() {
        return FTSLType;
    }
    
    public int getTSLVersionIdentifier() {
        return FTSLVersionIdentifier;
    }
    
    /**
     * Only the three strings and the child nodes are checked. The version identifier, sequence
     * number, historical period and issue date are ignored, so a node with defaults 3 and 1 still
     * counts as empty when the strings are null or empty and every child reports empty.
     */
    @Override
    public boolean isEmpty() {
        return ((FTSLType == null) || (FTSLType.length() == 0)) && ((FSchemeTerritory == null) || (FSchemeTerritory.length() == 0)) && ((FStatusDeterminationApproach == null) || (FStatusDeterminationApproach.length() == 0)) && FSchemeOperatorName.isEmpty() && FSchemeOperatorAddress.isEmpty() && FSchemeName.isEmpty() && FSchemeInformationURI.isEmpty() && FSchemeTypeCommunityRules.isEmpty() && FPolicyOrLegalNotice.isEmpty() && FPointersToOtherTSL.isEmpty() && FNextUpdate.isEmpty() && FDistributionPoints.isEmpty() && FSchemeExtensions.isEmpty();
    }
    
    /**
     * Reads each known child element from the namespace for the given version. When an element is
     * missing, its field keeps its current value, so clear the node first if leftover values must
     * not survive the load.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement value, short version) {
        TElXMLDOMElement child;
        super.loadFromXML(value, version);
        // The namespace depends on the version argument, so elements under another version's
        // namespace are not found and their fields stay as they were.
        String namespace = SBTrustedListCore.getTSLNamespaceURI(version);
        child = SBXMLUtils.findChildElement(value, "TSLVersionIdentifier", namespace);
        if (child != null) {
            // Integer elements are read as text, unescaped and then converted with strToInt. For
            // example, the text "5" sets the sequence number to 5.
            FTSLVersionIdentifier = SBStrUtils.strToInt(SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(child)));
        }

        child = SBXMLUtils.findChildElement(value, "TSLSequenceNumber", namespace);
        if (child != null) {
            FTSLSequenceNumber = SBStrUtils.strToInt(SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(child)));
        }

        child = SBXMLUtils.findChildElement(value, "TSLType", namespace);
        if (child != null) {
            FTSLType = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(child));
        }

        child = SBXMLUtils.findChildElement(value, "SchemeOperatorName", namespace);
        if (child != null) {
            // Complex children parse themselves from their own element, and the same version is
            // passed down to them.
            FSchemeOperatorName.loadFromXML(child, version);
        }

        child = SBXMLUtils.findChildElement(value, "SchemeOperatorAddress", namespace);
        if (child != null) {
            FSchemeOperatorAddress.loadFromXML(child, version);
        }

        child = SBXMLUtils.findChildElement(value, "SchemeName", namespace);
        if (child != null) {
            FSchemeName.loadFromXML(child, version);
        }

        child = SBXMLUtils.findChildElement(value, "SchemeInformationURI", namespace);
        if (child != null) {
            FSchemeInformationURI.loadFromXML(child, version);
        }

        child = SBXMLUtils.findChildElement(value, "StatusDeterminationApproach", namespace);
        if (child != null) {
            FStatusDeterminationApproach = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(child));
        }

        child = SBXMLUtils.findChildElement(value, "SchemeTypeCommunityRules", namespace);
        if (child != null) {
            FSchemeTypeCommunityRules.loadFromXML(child, version);
        }

        child = SBXMLUtils.findChildElement(value, "SchemeTerritory", namespace);
        if (child != null) {
            FSchemeTerritory = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(child));
        }

        child = SBXMLUtils.findChildElement(value, "PolicyOrLegalNotice", namespace);
        if (child != null) {
            FPolicyOrLegalNotice.loadFromXML(child, version);
        }

        child = SBXMLUtils.findChildElement(value, "HistoricalInformationPeriod", namespace);
        if (child != null) {
            FHistoricalInformationPeriod = SBStrUtils.strToInt(SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(child)));
        }

        child = SBXMLUtils.findChildElement(value, "PointersToOtherTSL", namespace);
        if (child != null) {
            FPointersToOtherTSL.loadFromXML(child, version);
        }

        child = SBXMLUtils.findChildElement(value, "ListIssueDateTime", namespace);
        if (child != null) {
            // The issue date is parsed directly from the element text, without the
            // string-unescaping step the other text fields use.
            FListIssueDateTime = SBXMLUtils.xmlStringToDateTime(SBXMLUtils.getStrictTextFromXMLElement(child));
        }

        child = SBXMLUtils.findChildElement(value, "NextUpdate", namespace);
        if (child != null) {
            FNextUpdate.loadFromXML(child, version);
        }

        child = SBXMLUtils.findChildElement(value, "DistributionPoints", namespace);
        if (child != null) {
            FDistributionPoints.loadFromXML(child, version);
        }

        child = SBXMLUtils.findChildElement(value, "SchemeExtensions", namespace);
        if (child != null) {
            FSchemeExtensions.loadFromXML(child, version);
        }

    }
    
    /**
     * Builds the base element and then appends the children in a fixed order. This order is the
     * same one loadFromXML reads in.
     */
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter customFormatter) {
        TElXMLDOMElement result;
        result = super.saveToXML(document, customFormatter);
        // The namespace comes from the inherited FTSLVersion, not from TSLVersionIdentifier, so
        // the two can differ.
        String namespace = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
        // The version identifier, sequence number and TSLType are always written, even when
        // TSLType is empty. A new node writes "3" and "1".
        TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, customFormatter, result, document.createElementNS(namespace, "TSLVersionIdentifier"), SBXMLUtils.stringToXMLString(SBStrUtils.intToStr(FTSLVersionIdentifier)), (short) 0);
        TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, customFormatter, result, document.createElementNS(namespace, "TSLSequenceNumber"), SBXMLUtils.stringToXMLString(SBStrUtils.intToStr(FTSLSequenceNumber)), (short) 0);
        TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, customFormatter, result, document.createElementNS(namespace, "TSLType"), SBXMLUtils.stringToXMLString(FTSLType), (short) 0);
        // Each child gets this node's FTSLVersion just before it is appended, so the whole tree is
        // saved under one version even if a child was loaded or set up under another.
        FSchemeOperatorName.FTSLVersion = FTSLVersion;
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, result, FSchemeOperatorName, document);
        FSchemeOperatorAddress.FTSLVersion = FTSLVersion;
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, result, FSchemeOperatorAddress, document);
        FSchemeName.FTSLVersion = FTSLVersion;
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, result, FSchemeName, document);
        FSchemeInformationURI.FTSLVersion = FTSLVersion;
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, result, FSchemeInformationURI, document);
        // The status determination approach is always written, even when it is empty.
        TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, customFormatter, result, document.createElementNS(namespace, "StatusDeterminationApproach"), SBXMLUtils.stringToXMLString(FStatusDeterminationApproach), (short) 0);
        // Community rules, policy or legal notice, pointers, distribution points and extensions
        // are written only when not empty, so an empty child leaves no element behind.
        if (!FSchemeTypeCommunityRules.isEmpty()) {
            FSchemeTypeCommunityRules.FTSLVersion = FTSLVersion;
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, result, FSchemeTypeCommunityRules, document);
        }

        // The territory is skipped when it is null or of length 0, unlike TSLType, which is always
        // written.
        if ((FSchemeTerritory != null) && (FSchemeTerritory.length() > 0)) {
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, customFormatter, result, document.createElementNS(namespace, "SchemeTerritory"), SBXMLUtils.stringToXMLString(FSchemeTerritory), (short) 0);
        }

        if (!FPolicyOrLegalNotice.isEmpty()) {
            FPolicyOrLegalNotice.FTSLVersion = FTSLVersion;
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, result, FPolicyOrLegalNotice, document);
        }

        // The historical period is always written. For example, the default 0 becomes the text
        // "0".
        TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, customFormatter, result, document.createElementNS(namespace, "HistoricalInformationPeriod"), SBXMLUtils.stringToXMLString(SBStrUtils.intToStr(FHistoricalInformationPeriod)), (short) 0);
        if (!FPointersToOtherTSL.isEmpty()) {
            FPointersToOtherTSL.FTSLVersion = FTSLVersion;
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, result, FPointersToOtherTSL, document);
        }

        // The issue date is always written as a date-time with seconds, whatever value it holds,
        // including the empty default.
        TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, customFormatter, result, document.createElementNS(namespace, "ListIssueDateTime"), SBXMLUtils.dateTimeToXMLString(FListIssueDateTime, TSBXMLDateTimeFormat.xdfDateTimeWithSeconds), (short) 0);
        // NextUpdate is appended without an emptiness check, so its element is always present.
        FNextUpdate.FTSLVersion = FTSLVersion;
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, result, FNextUpdate, document);
        if (!FDistributionPoints.isEmpty()) {
            FDistributionPoints.FTSLVersion = FTSLVersion;
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, result, FDistributionPoints, document);
        }

        if (!FSchemeExtensions.isEmpty()) {
            FSchemeExtensions.FTSLVersion = FTSLVersion;
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, result, FSchemeExtensions, document);
        }

        return result;
    }
    
    /**
     * The setters store values as given, with no range or null checks. For example, a negative
     * period or sequence number is kept and saved as is.
     */
    public void setHistoricalInformationPeriod(int value) {
        FHistoricalInformationPeriod = value;
    }
    
    /**
     * Stores the caller's Date reference, so later changes to that object show up in this node.
     */
    public void setListIssueDateTime(java.util.Date value) {
        FListIssueDateTime = value;
    }
    
    public void setSchemeTerritory(String value) {
        FSchemeTerritory = value;
    }
    
    public void setStatusDeterminationApproach(String value) {
        FStatusDeterminationApproach = value;
    }
    
    public void setTSLSequenceNumber(int value) {
        FTSLSequenceNumber = value;
    }
    
    public void setTSLType(String value) {
        FTSLType = value;
    }
    
    public void setTSLVersionIdentifier(int value) {
        FTSLVersionIdentifier = value;
    }
    
    // Dispatches by reflection to the create__fpcvirtualclassmethod__ of the given class.
    public static TElTSLSchemeInformation create(Class aclass, String nodeName) {
        CreateInvoker invoker = new CreateInvoker();
        // The bound invoker is copied into the empty one made just above, and only that copy is
        // called.
        new CreateInvoker(aclass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, String.class}).fpcDeepCopy(invoker);
        return invoker.invoke(nodeName);
    }
    
    /**
     * This class's factory ignores aclass and always builds a plain TElTSLSchemeInformation with
     * the given node name.
     */
    public static TElTSLSchemeInformation create__fpcvirtualclassmethod__(Class aclass, String nodeName) {
        return new TElTSLSchemeInformation(nodeName);
    }
    
    /**
     * Has an empty body, so the static initializer that calls it does nothing further.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Wraps a reflective method handle and casts the call's result to TElTSLSchemeInformation.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(Object target, String methodName, java.lang.Class[] arguments) {
            super(target, methodName, arguments);
        }

        public final TElTSLSchemeInformation invoke(String nodeName) {
            // Passes nodeName as the only argument in the array. If the method returns an object
            // of another type, the cast throws ClassCastException.
            return ((TElTSLSchemeInformation)(invokeObjectFunc(new Object[] {nodeName})));
        }

        public CreateInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        /**
         * The no-argument form makes an empty invoker, which create fills through fpcDeepCopy.
         */
        public CreateInvoker() {
        }

    }

    static {
        // Runs once when the class is loaded.
        fpc_init_typed_consts_helper();
    }
}
