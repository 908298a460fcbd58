/*
 * Represents the unsigned signature properties element of an XAdES signature: certificate and
 * revocation references and values, counter signatures, several timestamp lists and timestamp
 * validation data, read from and written to an XML DOM. The XAdES version chosen at construction
 * (FVersion) decides which timestamp list classes are created and which properties are allowed;
 * version-restricted getters and setters throw EElXMLAdESError otherwise. loadFromXML fills the
 * containers and then derives the form code FXAdESForm from what was found. saveToXML uses that
 * form to decide how far down the element sequence to write, and isEmpty checks the same tiers.
 * Destroy and clear free the reference and value objects, which getters create on demand.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLUnsignedSignatureProperties extends TElXMLAdESElement
{
    /**
     * Like the other reference and value fields below, stays null until its getter or setter runs
     * or loadFromXML finds the matching element; getters create it on first access.
     */
    protected TElXMLCertificateValues FAttrAuthoritiesCertValues;
    protected TElXMLCompleteCertificateRefs FAttributeCertificateRefs;
    /**
     * Created by its getter with a fixed version argument of 4, whatever FVersion is; the getter
     * throws for versions 1 and 2.
     */
    protected TElXMLCertIDListV2 FAttributeCertificateRefsV2;
    protected TElXMLCompleteRevocationRefs FAttributeRevocationRefs;
    protected TElXMLRevocationValues FAttributeRevocationValues;
    protected TElXMLCertificateValues FCertificateValues;
    protected TElXMLCompleteCertificateRefs FCompleteCertificateRefs;
    protected TElXMLCertIDListV2 FCompleteCertificateRefsV2;
    protected TElXMLCompleteRevocationRefs FCompleteRevocationRefs;
    protected TElXMLRevocationValues FRevocationValues;
    /**
     * Form code that controls how far saveToXML writes and which tiers isEmpty checks. It is
     * assigned only through setXAdESForm, which rejects codes that do not fit FVersion.
     */
    protected short FXAdESForm;
    /**
     * Value of the Id attribute. It is read and written only when FVersion is neither 1 nor 2, and
     * setID throws for those versions.
     */
    protected String FID;
    /**
     * Created by every constructor that takes a version. isEmpty, clear and saveToXML use it
     * without a null check.
     */
    protected TElXMLCounterSignatureList FCounterSignatures;
    /**
     * The four basic timestamp lists are created for versions 1 to 4 only; their class depends on
     * the version, so any other version leaves them null.
     */
    protected TElXMLCustomTimestampList FSignatureTimestamps;
    protected TElXMLCustomTimestampList FSigAndRefsTimestamps;
    protected TElXMLCustomTimestampList FRefsOnlyTimestamps;
    protected TElXMLCustomTimestampList FArchiveTimestamps;
    /**
     * This field and the three below are created only for versions 3 and 4 and stay null
     * otherwise; every use in this class checks for null first.
     */
    protected TElXMLCustomTimestampList FArchiveTimestampsV141;
    protected TElXMLTimeStampValidationDataList FTimeStampValidationDataList;
    protected TElXMLCustomTimestampList FSigAndRefsTimestampsV2;
    protected TElXMLCustomTimestampList FRefsOnlyTimestampsV2;

    /**
     * Runs the typed-constant helper, whose body is empty, when the class is initialized.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Uses the default element name and no qualifier. Timestamp lists are built before the form is
     * set, and setXAdESForm runs its version check, so the starting form 8 must be allowed for
     * FVersion.
     */
    public TElXMLUnsignedSignatureProperties(short AVersion)
    {
        super(AVersion, "UnsignedSignatureProperties", false);
        FID = SBXMLDefs.EmptyXMLString;
        FCounterSignatures = new TElXMLCounterSignatureList();
        // Any version below 1 or above 4 falls through, so every timestamp list stays null and the
        // getters for them return null.
        if (FVersion >= 1)
        {
            // the timestamp list classes depend on the XAdES version
            switch (FVersion)
            {
                case 1:
                {
                    FSignatureTimestamps = new TElXMLTimestampList();
                    FSigAndRefsTimestamps = new TElXMLTimestampList();
                    FRefsOnlyTimestamps = new TElXMLTimestampList();
                    FArchiveTimestamps = new TElXMLTimestampList();
                }
                break;
                case 2:
                {
                    FSignatureTimestamps = new TElXMLTimestampList_v1_2_2();
                    FSigAndRefsTimestamps = new TElXMLTimestampList_v1_2_2();
                    FRefsOnlyTimestamps = new TElXMLTimestampList_v1_2_2();
                    FArchiveTimestamps =new TElXMLTimestampList_v1_2_2();
                }
                break;
                case 3:
                case 4:
                {
                    FSignatureTimestamps = new TElXMLGenericTimestampList();
                    FSigAndRefsTimestamps = new TElXMLGenericTimestampList();
                    FRefsOnlyTimestamps = new TElXMLGenericTimestampList();
                    FArchiveTimestamps = new TElXMLGenericTimestampList();
                    FArchiveTimestampsV141 = new TElXMLGenericTimestampList();
                    FTimeStampValidationDataList = new TElXMLTimeStampValidationDataList();
                    FSigAndRefsTimestampsV2 = new TElXMLGenericTimestampList();
                    FRefsOnlyTimestampsV2 = new TElXMLGenericTimestampList();
                }
                break;
                default:
                break;
            }
        }

        // Starts every new instance at form 8, the highest tier in the non-extended ladder, so
        // saveToXML writes every category that has content.
        this.setXAdESForm((short)(8));
    }

    /**
     * Same as the version-only constructor except that the caller picks the element name passed to
     * the base class.
     */
    public TElXMLUnsignedSignatureProperties(short AVersion, String AElementName)
    {
        super(AVersion, AElementName, false);
        FID = SBXMLDefs.EmptyXMLString;
        FCounterSignatures = new TElXMLCounterSignatureList();
        if (FVersion >= 1)
        {
            // the timestamp list classes depend on the XAdES version
            switch (FVersion)
            {
                case 1:
                {
                    FSignatureTimestamps = new TElXMLTimestampList();
                    FSigAndRefsTimestamps = new TElXMLTimestampList();
                    FRefsOnlyTimestamps = new TElXMLTimestampList();
                    FArchiveTimestamps = new TElXMLTimestampList();
                }
                break;
                case 2:
                {
                    FSignatureTimestamps = new TElXMLTimestampList_v1_2_2();
                    FSigAndRefsTimestamps = new TElXMLTimestampList_v1_2_2();
                    FRefsOnlyTimestamps = new TElXMLTimestampList_v1_2_2();
                    FArchiveTimestamps =new TElXMLTimestampList_v1_2_2();
                }
                break;
                case 3:
                case 4:
                {
                    FSignatureTimestamps = new TElXMLGenericTimestampList();
                    FSigAndRefsTimestamps = new TElXMLGenericTimestampList();
                    FRefsOnlyTimestamps = new TElXMLGenericTimestampList();
                    FArchiveTimestamps = new TElXMLGenericTimestampList();
                    FArchiveTimestampsV141 = new TElXMLGenericTimestampList();
                    FTimeStampValidationDataList = new TElXMLTimeStampValidationDataList();
                    FSigAndRefsTimestampsV2 = new TElXMLGenericTimestampList();
                    FRefsOnlyTimestampsV2 = new TElXMLGenericTimestampList();
                }
                break;
                default:
                break;
            }
        }

        this.setXAdESForm((short)(8));
    }

    /**
     * Creates no lists and sets no form. FCounterSignatures stays null and FXAdESForm stays 0, so
     * the object holds none of the state the other constructors set up.
     */
    public TElXMLUnsignedSignatureProperties()
    {
    }

    /**
     * Reads the Id, the reference and value elements, then the repeated child elements, and
     * finally sets FXAdESForm. The form ladder goes 8 when any archive timestamp was read, else 7
     * when certificate or revocation values are non-empty, else 6 for SigAndRefs or RefsOnly
     * timestamps, else 5 for complete refs, else 4 for signature timestamps, else 1 for version 1
     * and 3 otherwise. Example: a document with RevocationValues and a SignatureTimeStamp but no
     * archive timestamps gives 7.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement AParent)
    {
        // The base class reads its own part of AParent first; everything below depends on FVersion
        // and FNamespaceURI as they are after that call.
        super.loadFromXML(AParent);
        // Versions 1 and 2 carry no Id attribute, so any Id on the element is ignored rather than
        // read.
        if ((FVersion == 1) || (FVersion == 2))
            FID = "";
        else
            FID = AParent.getAttribStrings("Id");
        // Each element is loaded through its getter, which creates the target object only here. A
        // property therefore stays null when its element is absent, unless a getter was already
        // called.
        TElXMLDOMElement E = SBXMLSec.findChildElementXAdES(AParent, "CompleteCertificateRefs", FNamespaceURI);
        if (E != null)
            this.getCompleteCertificateRefs().loadFromXML(E);
        // The V2 lists live in the fixed v1.4.1 namespace whatever FNamespaceURI is. The version
        // guard matters because the getter throws for versions 1 and 2.
        if ((FVersion != 1) && (FVersion != 2))
        {
            E = SBXMLSec.findChildElementXAdES(AParent, "CompleteCertificateRefsV2", "http://uri.etsi.org/01903/v1.4.1#");
            if (E != null)
                this.getCompleteCertificateRefsV2().loadFromXML(E);
        }

        E = SBXMLSec.findChildElementXAdES(AParent, "CompleteRevocationRefs", FNamespaceURI);
        if (E != null)
            this.getCompleteRevocationRefs().loadFromXML(E);
        // The attribute reference getters throw for version 1, and the V2 getter also throws for
        // version 2, hence the nested guards.
        if (FVersion != 1)
        {
            E = SBXMLSec.findChildElementXAdES(AParent, "AttributeCertificateRefs", FNamespaceURI);
            if (E != null)
                this.getAttributeCertificateRefs().loadFromXML(E);
            if (FVersion != 2)
            {
                E = SBXMLSec.findChildElementXAdES(AParent, "AttributeCertificateRefsV2", "http://uri.etsi.org/01903/v1.4.1#");
                if (E != null)
                    this.getAttributeCertificateRefsV2().loadFromXML(E);
            }

            E = SBXMLSec.findChildElementXAdES(AParent, "AttributeRevocationRefs", FNamespaceURI);
            if (E != null)
                this.getAttributeRevocationRefs().loadFromXML(E);
        }

        E = SBXMLSec.findChildElementXAdES(AParent, "CertificateValues", FNamespaceURI);
        if (E != null)
            this.getCertificateValues().loadFromXML(E);
        E = SBXMLSec.findChildElementXAdES(AParent, "RevocationValues", FNamespaceURI);
        if (E != null)
            this.getRevocationValues().loadFromXML(E);
        // Both getters used here throw for versions 1 and 2, so these elements are skipped for
        // those versions even when present.
        if ((FVersion != 1) && (FVersion != 2))
        {
            E = SBXMLSec.findChildElementXAdES(AParent, "AttrAuthoritiesCertValues", FNamespaceURI);
            if (E != null)
                this.getAttrAuthoritiesCertValues().loadFromXML(E);
            E = SBXMLSec.findChildElementXAdES(AParent, "AttributeRevocationValues", FNamespaceURI);
            if (E != null)
                this.getAttributeRevocationValues().loadFromXML(E);
        }

        // read the counter signatures, timestamps and timestamp validation data
        String nodeName = "";
        // The finally block releases the nodeName string, whether the loop ends normally or
        // through an exception from a child load.
        try
        {

            // Walks only the direct children of AParent in document order. Repeated elements are
            // appended to their lists in that order, and text and other non-element nodes (node
            // type other than 1) are skipped.
            TElXMLDOMNode child = AParent.getFirstChild();
            while(child != null)
            {
                // element node
                if (child.getNodeType() == 1)
                {
                    // Compares lower-cased local names, so prefixes and letter case do not affect
                    // matching. Namespace is checked only for the V2, archive and validation-data
                    // branches.
                    nodeName = SBStrUtils.stringToLowerInvariant(child.getLocalName());
                    if (nodeName.equals("countersignature"))
                    {
                        // Each counter signature is built with this element's version and is added
                        // to the list only after it has loaded.
                        TElXMLCounterSignature c = new TElXMLCounterSignature(FVersion);
                        try
                        {
                            c.loadFromXML((TElXMLDOMElement)child);
                            FCounterSignatures.add(c);
                        }
                        catch (Throwable e)
                        {
                            // If loading throws, the partly built counter signature is freed
                            // before the exception is rethrown, so the list never holds it.
                            Object[] TempObj = {c};
                            SBUtils.freeAndNil(TempObj);
                            throw e;
                        }
                    }
                    else if (nodeName.equals("signaturetimestamp"))
                        SBXMLAdES.loadTimestamp(FSignatureTimestamps, (TElXMLDOMElement)child, FVersion, "SignatureTimeStamp");
                    else if (nodeName.equals("sigandrefstimestamp"))
                        SBXMLAdES.loadTimestamp(FSigAndRefsTimestamps, (TElXMLDOMElement)child, FVersion, "SigAndRefsTimeStamp");
                    else if ((FSigAndRefsTimestampsV2 != null) && (nodeName.equals("sigandrefstimestampv2")) && (child.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.4.1#")))
                        SBXMLAdES.loadTimestamp(FSigAndRefsTimestampsV2, (TElXMLDOMElement)child, (short)4, "SigAndRefsTimeStampV2");
                    else if (nodeName.equals("refsonlytimestamp"))
                        SBXMLAdES.loadTimestamp(FRefsOnlyTimestamps, (TElXMLDOMElement)child, FVersion, "RefsOnlyTimeStamp");
                    else if ((FRefsOnlyTimestampsV2 != null) && (nodeName.equals("refsonlytimestampv2")) && (child.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.4.1#")))
                        SBXMLAdES.loadTimestamp(FRefsOnlyTimestampsV2, (TElXMLDOMElement)child, (short)4, "RefsOnlyTimeStampV2");
                    else if (nodeName.equals("archivetimestamp"))
                    {
                        // An ArchiveTimeStamp in this element's own namespace goes to
                        // FArchiveTimestamps. One in the v1.4.1 namespace goes to the V141 list,
                        // loaded as version 4, when that list exists. Any other namespace is
                        // silently ignored. When FNamespaceURI is itself the v1.4.1 namespace, the
                        // first branch wins.
                        if (child.getNamespaceURI().equals(FNamespaceURI))
                            SBXMLAdES.loadTimestamp(FArchiveTimestamps, (TElXMLDOMElement)child, FVersion, "ArchiveTimeStamp");
                        else if (((FArchiveTimestampsV141 != null) && (child.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.4.1#"))))
                            SBXMLAdES.loadTimestamp(FArchiveTimestampsV141, (TElXMLDOMElement)child, (short)4, "ArchiveTimeStamp");
                    }
                    else if ((nodeName.equals("timestampvalidationdata")) && (child.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.4.1#")) && (FTimeStampValidationDataList != null))
                    {
                        // Validation data is always parsed as version 4 and is accepted only from
                        // the v1.4.1 namespace when the list exists, which means versions 3 and 4.
                        TElXMLTimeStampValidationData tsvd = new TElXMLTimeStampValidationData((short)4);
                        try
                        {
                            tsvd.loadFromXML((TElXMLDOMElement)child);
                            FTimeStampValidationDataList.add(tsvd);
                        }
                        catch (Throwable e)
                        {
                            // Frees the half-loaded validation data on failure and then rethrows,
                            // matching the counter-signature branch.
                            Object[] TempObj = {tsvd};
                            SBUtils.freeAndNil(TempObj);
                            throw e;
                        }
                    }

                }
                // Advances before the next pass. Unrecognised elements fall through every branch
                // and are skipped without error.
                child = child.getNextSibling();
            }

        }
        finally
        {
            // Releases nodeName through a one-element array, the same pattern Destroy uses for
            // FID.
            String[] TempStr = new String[1];
            ArrayHelper.initStrings(TempStr, 0);
            TempStr[0] = nodeName;
            SBUtils.releaseString(TempStr);
        }

        // derive the XAdES form from the elements that are present
        if ((FArchiveTimestampsV141 != null) && (FArchiveTimestampsV141.getCount() > 0))
            this.setXAdESForm((short)(8));
        else if ((FArchiveTimestamps != null) && (FArchiveTimestamps.getCount() > 0))
            this.setXAdESForm((short)(8));
        else if (((FCertificateValues != null) && (!FCertificateValues.isEmpty())) ||
                 ((FRevocationValues != null) && (!FRevocationValues.isEmpty())))
            this.setXAdESForm((short)(7));
        else if (((FSigAndRefsTimestamps != null) && (FSigAndRefsTimestamps.getCount() > 0)) ||
                 ((FRefsOnlyTimestamps != null) && (FRefsOnlyTimestamps.getCount() > 0)))
            this.setXAdESForm((short)(6));
        else if (((FCompleteCertificateRefs != null) && (!FCompleteCertificateRefs.isEmpty())) ||
                 ((FCompleteRevocationRefs != null) && (!FCompleteRevocationRefs.isEmpty())))
            this.setXAdESForm((short)(5));
        else if ((FSignatureTimestamps != null) && (FSignatureTimestamps.getCount() > 0))
            this.setXAdESForm((short)(4));
        else if (FVersion == 1)
        {
            // Version 1 gets form 1 and every other version gets 3, because setXAdESForm accepts
            // form 1 only for version 1 and rejects 3 for version 1.
            this.setXAdESForm((short)(1));
        }
        else
            this.setXAdESForm((short)(3));

        // For versions other than 1 and 2, a non-empty CompleteCertificateRefsV2 converts the base
        // form through xAdESFormToExtendedForm. Any V2 timestamps convert again, and if the result
        // is not 14, 15 or 16 it becomes 13. Without V2 timestamps, a form of 15 is lowered to 14.
        if ((FVersion != 1) && (FVersion != 2))
        {
            if ((FCompleteCertificateRefsV2 != null) && (!FCompleteCertificateRefsV2.isEmpty()))
                this.setXAdESForm(SBXMLAdES.xAdESFormToExtendedForm((short)(this.getXAdESForm())));

            if (((FSigAndRefsTimestampsV2 != null) && (FSigAndRefsTimestampsV2.getCount() > 0)) || ((FRefsOnlyTimestampsV2 != null) && (FRefsOnlyTimestampsV2.getCount() > 0)))
            {
                this.setXAdESForm(SBXMLAdES.xAdESFormToExtendedForm((short)(this.getXAdESForm())));
                if ((this.getXAdESForm() != 16) && (this.getXAdESForm() != 15) && (this.getXAdESForm() != 14))
                    this.setXAdESForm((short)(13));
            }
            else if (this.getXAdESForm() == 15)
            {
                this.setXAdESForm((short)(14));
            }
        }

    }

    /**
     * Created on demand with the element name AttrAuthoritiesCertValues and this object's version.
     * Versions 1 and 2 throw before anything is created.
     */
    public final TElXMLCertificateValues getAttrAuthoritiesCertValues()
    {
        if ((FVersion == 1) || (FVersion == 2))
            throw new EElXMLAdESError(726279, "Property not supported in specified XAdES version.");
        if (FAttrAuthoritiesCertValues == null)
            FAttrAuthoritiesCertValues = new TElXMLCertificateValues(FVersion, "AttrAuthoritiesCertValues");
        return FAttrAuthoritiesCertValues;
    }

    /**
     * Throws only for version 1, so version 2 may use it, unlike the V2 list that follows.
     */
    public final TElXMLCompleteCertificateRefs getAttributeCertificateRefs()
    {
        if (FVersion == 1)
            throw new EElXMLAdESError(726278, "Property not supported in specified XAdES version.");
        if (FAttributeCertificateRefs == null)
            FAttributeCertificateRefs = new TElXMLCompleteCertificateRefs(FVersion, "AttributeCertificateRefs");
        return FAttributeCertificateRefs;
    }

    /**
     * Always builds the list with version 4, its fixed element name and true as the third
     * argument, whatever FVersion is.
     */
    public final TElXMLCertIDListV2 getAttributeCertificateRefsV2()
    {
        if ((FVersion == 1) || (FVersion == 2))
            throw new EElXMLAdESError(726279, "Property not supported in specified XAdES version.");
        if (FAttributeCertificateRefsV2 == null)
            FAttributeCertificateRefsV2 = new TElXMLCertIDListV2((short)4, "AttributeCertificateRefsV2", true);
        return FAttributeCertificateRefsV2;
    }

    /**
     * Throws only for version 1. Otherwise creates the list under the name AttributeRevocationRefs
     * on first access.
     */
    public final TElXMLCompleteRevocationRefs getAttributeRevocationRefs()
    {
        if (FVersion == 1)
            throw new EElXMLAdESError(726278, "Property not supported in specified XAdES version.");
        if (FAttributeRevocationRefs == null)
            FAttributeRevocationRefs = new TElXMLCompleteRevocationRefs(FVersion, "AttributeRevocationRefs");
        return FAttributeRevocationRefs;
    }

    /**
     * Throws for versions 1 and 2, then creates the object on first use with the name
     * AttributeRevocationValues.
     */
    public final TElXMLRevocationValues getAttributeRevocationValues()
    {
        if (FVersion == 1  || FVersion==2)
            throw new EElXMLAdESError(726279, "Property not supported in specified XAdES version.");

        if (FAttributeRevocationValues == null)
            FAttributeRevocationValues = new TElXMLRevocationValues(FVersion, "AttributeRevocationValues");

        return FAttributeRevocationValues;
    }

    /**
     * Allowed for every version. Uses the single-argument constructor, so the object keeps its
     * class's own default element name.
     */
    public final TElXMLCertificateValues getCertificateValues()
    {
        if (FCertificateValues == null)
            FCertificateValues = new TElXMLCertificateValues(FVersion);
        return FCertificateValues;
    }

    /**
     * Available in every version, with lazy creation. Calling it leaves a non-null but possibly
     * empty object, which loadFromXML's form derivation and saveToXML both test with isEmpty.
     */
    public final TElXMLCompleteCertificateRefs getCompleteCertificateRefs()
    {
        if (FCompleteCertificateRefs == null)
            FCompleteCertificateRefs = new TElXMLCompleteCertificateRefs(FVersion);
        return FCompleteCertificateRefs;
    }

    /**
     * Same version rule and fixed version 4 as getAttributeCertificateRefsV2, with the element
     * name CompleteCertificateRefsV2.
     */
    public final TElXMLCertIDListV2 getCompleteCertificateRefsV2()
    {
        if ((FVersion == 1) || (FVersion == 2))
            throw new EElXMLAdESError(726279, "Property not supported in specified XAdES version.");

        if (FCompleteCertificateRefsV2 == null)
            FCompleteCertificateRefsV2 = new TElXMLCertIDListV2((short)4, "CompleteCertificateRefsV2", true);
        return FCompleteCertificateRefsV2;
    }

    /**
     * Unrestricted lazy getter; this object is written and checked for every form that reaches the
     * reference tier.
     */
    public final TElXMLCompleteRevocationRefs getCompleteRevocationRefs()
    {
        if (FCompleteRevocationRefs == null)
            FCompleteRevocationRefs = new TElXMLCompleteRevocationRefs(FVersion);
        return FCompleteRevocationRefs;
    }

    /**
     * Returns the live list, so callers add or remove counter signatures directly.
     */
    public TElXMLCounterSignatureList getCounterSignatures()
    {
        return FCounterSignatures;
    }

    public String getID()
    {
        return FID;
    }

    /**
     * Returns the live list, or null when FVersion is outside 1 to 4.
     */
    public TElXMLCustomTimestampList getRefsOnlyTimestamps()
    {
        return FRefsOnlyTimestamps;
    }

    /**
     * Null unless FVersion is 3 or 4.
     */
    public TElXMLCustomTimestampList getRefsOnlyTimestampsV2()
    {
        return FRefsOnlyTimestampsV2;
    }

    /**
     * Available in all versions; creates an empty values object on first call.
     */
    public final TElXMLRevocationValues getRevocationValues()
    {
        if (FRevocationValues == null)
            FRevocationValues = new TElXMLRevocationValues(FVersion);
        return FRevocationValues;
    }

    public TElXMLCustomTimestampList getSigAndRefsTimestamps()
    {
        return FSigAndRefsTimestamps;
    }

    /**
     * Null unless FVersion is 3 or 4. Entries in this list are renamed SigAndRefsTimeStampV2 when
     * saved.
     */
    public TElXMLCustomTimestampList getSigAndRefsTimestampsV2()
    {
        return FSigAndRefsTimestampsV2;
    }

    /**
     * Null when FVersion is outside 1 to 4. saveToXML writes these entries for every form except
     * 1, 2, 3, 9 and 10.
     */
    public TElXMLCustomTimestampList getSignatureTimestamps()
    {
        return FSignatureTimestamps;
    }

    public TElXMLCustomTimestampList getArchiveTimestamps()
    {
        return FArchiveTimestamps;
    }

    /**
     * Holds archive timestamps read from the v1.4.1 namespace. It is null unless FVersion is 3 or
     * 4.
     */
    public TElXMLCustomTimestampList getArchiveTimestampsV141()
    {
        return FArchiveTimestampsV141;
    }

    /**
     * Null unless FVersion is 3 or 4; filled only from TimeStampValidationData elements in the
     * v1.4.1 namespace.
     */
    public TElXMLTimeStampValidationDataList getTimeStampValidationDataList()
    {
        return FTimeStampValidationDataList;
    }

    /**
     * Returns the form code as last set by a constructor, loadFromXML, clear or setXAdESForm.
     */
    public short getXAdESForm()
    {
        return FXAdESForm;
    }

    /**
     * Builds a CreateInvoker for the method create__fpcvirtualclassmethod__ with four parameter
     * types on cls, copies it into a fresh invoker through fpcDeepCopy, and then calls it with the
     * three construction arguments, so the class passed in chooses which creation method runs.
     */
    public static TElXMLUnsignedSignatureProperties create(
        Class cls, short AVersion, String AElementName, 
        boolean AAddQualifier)
    {
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(
            cls,"create__fpcvirtualclassmethod__",
            new Class[]
            { Class.class, Short.TYPE, String.class, Boolean.TYPE }
        ).fpcDeepCopy(invoker);
        return invoker.invoke(AVersion,AElementName,AAddQualifier);
    }

    /**
     * Ignores cls and always builds this exact class with the three arguments.
     */
    public static TElXMLUnsignedSignatureProperties create__fpcvirtualclassmethod__(
        Class cls, short AVersion, String AElementName, 
        boolean AAddQualifier)
    {
        return new TElXMLUnsignedSignatureProperties(AVersion, AElementName, AAddQualifier);
    }

    /**
     * The only constructor that passes AAddQualifier through to the base class. It otherwise
     * repeats the version-dependent setup of the other two.
     */
    public TElXMLUnsignedSignatureProperties(short AVersion, String AElementName, boolean AAddQualifier)
    {
        super(AVersion, AElementName, AAddQualifier);
        FID = SBXMLDefs.EmptyXMLString;
        FCounterSignatures = new TElXMLCounterSignatureList();
        if (FVersion >= 1)
        {
            // the timestamp list classes depend on the XAdES version
            switch (FVersion)
            {
                case 1:
                {
                    FSignatureTimestamps = new TElXMLTimestampList();
                    FSigAndRefsTimestamps = new TElXMLTimestampList();
                    FRefsOnlyTimestamps = new TElXMLTimestampList();
                    FArchiveTimestamps = new TElXMLTimestampList();
                }
                break;
                case 2:
                {
                    FSignatureTimestamps = new TElXMLTimestampList_v1_2_2();
                    FSigAndRefsTimestamps = new TElXMLTimestampList_v1_2_2();
                    FRefsOnlyTimestamps = new TElXMLTimestampList_v1_2_2();
                    FArchiveTimestamps =new TElXMLTimestampList_v1_2_2();
                }
                break;
                case 3:
                case 4:
                {
                    FSignatureTimestamps = new TElXMLGenericTimestampList();
                    FSigAndRefsTimestamps = new TElXMLGenericTimestampList();
                    FRefsOnlyTimestamps = new TElXMLGenericTimestampList();
                    FArchiveTimestamps = new TElXMLGenericTimestampList();
                    FArchiveTimestampsV141 = new TElXMLGenericTimestampList();
                    FTimeStampValidationDataList = new TElXMLTimeStampValidationDataList();
                    FSigAndRefsTimestampsV2 = new TElXMLGenericTimestampList();
                    FRefsOnlyTimestampsV2 = new TElXMLGenericTimestampList();
                }
                break;
                default:
                break;
            }
        }

        this.setXAdESForm((short)(8));
    }

    /**
     * Frees every owned field through a one-element array so freeAndNil can write back into the
     * slot, which is then copied back into the field. The base class is destroyed last, after all
     * fields are released.
     */
    @Override
    public void Destroy()
    {
        Object[] TempObj = new Object[1];
        TempObj[0] = FCounterSignatures;
        SBUtils.freeAndNil(TempObj);
        FCounterSignatures = (TElXMLCounterSignatureList)TempObj[0];
        TempObj[0] = FAttrAuthoritiesCertValues;
        SBUtils.freeAndNil(TempObj);
        FAttrAuthoritiesCertValues = (TElXMLCertificateValues)TempObj[0];
        TempObj[0] = FAttributeCertificateRefs;
        SBUtils.freeAndNil(TempObj);
        FAttributeCertificateRefs = (TElXMLCompleteCertificateRefs)TempObj[0];
        TempObj[0] = FAttributeCertificateRefsV2;
        SBUtils.freeAndNil(TempObj);
        FAttributeCertificateRefsV2 = (TElXMLCertIDListV2)TempObj[0];
        TempObj[0] = FAttributeRevocationRefs;
        SBUtils.freeAndNil(TempObj);
        FAttributeRevocationRefs = (TElXMLCompleteRevocationRefs)TempObj[0];
        TempObj[0] = FAttributeRevocationValues;
        SBUtils.freeAndNil(TempObj);
        FAttributeRevocationValues = (TElXMLRevocationValues)TempObj[0];
        TempObj[0] = FCompleteCertificateRefs;
        SBUtils.freeAndNil(TempObj);
        FCompleteCertificateRefs = (TElXMLCompleteCertificateRefs)TempObj[0];
        TempObj[0] = FCompleteCertificateRefsV2;
        SBUtils.freeAndNil(TempObj);
        FCompleteCertificateRefsV2 = (TElXMLCertIDListV2)TempObj[0];
        TempObj[0] = FCompleteRevocationRefs;
        SBUtils.freeAndNil(TempObj);
        FCompleteRevocationRefs = (TElXMLCompleteRevocationRefs)TempObj[0];
        TempObj[0] = FCertificateValues;
        SBUtils.freeAndNil(TempObj);
        FCertificateValues = (TElXMLCertificateValues)TempObj[0];
        TempObj[0] = FRevocationValues;
        SBUtils.freeAndNil(TempObj);
        FRevocationValues = (TElXMLRevocationValues)TempObj[0];
        TempObj[0] = FSignatureTimestamps;
        SBUtils.freeAndNil(TempObj);
        FSignatureTimestamps = (TElXMLCustomTimestampList)TempObj[0];
        TempObj[0] = FSigAndRefsTimestamps;
        SBUtils.freeAndNil(TempObj);
        FSigAndRefsTimestamps = (TElXMLCustomTimestampList)TempObj[0];
        TempObj[0] = FSigAndRefsTimestampsV2;
        SBUtils.freeAndNil(TempObj);
        FSigAndRefsTimestampsV2 = (TElXMLCustomTimestampList)TempObj[0];
        TempObj[0] = FRefsOnlyTimestamps;
        SBUtils.freeAndNil(TempObj);
        FRefsOnlyTimestamps = (TElXMLCustomTimestampList)TempObj[0];
        TempObj[0] = FRefsOnlyTimestampsV2;
        SBUtils.freeAndNil(TempObj);
        FRefsOnlyTimestampsV2 = (TElXMLCustomTimestampList)TempObj[0];
        TempObj[0] = FArchiveTimestamps;
        SBUtils.freeAndNil(TempObj);
        FArchiveTimestamps = (TElXMLCustomTimestampList)TempObj[0];
        TempObj[0] = FArchiveTimestampsV141;
        SBUtils.freeAndNil(TempObj);
        FArchiveTimestampsV141 = (TElXMLCustomTimestampList)TempObj[0];
        TempObj[0] = FTimeStampValidationDataList;
        SBUtils.freeAndNil(TempObj);
        FTimeStampValidationDataList = (TElXMLTimeStampValidationDataList)TempObj[0];
        // FID is released the same way, through a one-element string array, before the base
        // destructor runs.
        String[] TempStr = new String[1];
        ArrayHelper.initStrings(TempStr, 0);
        TempStr[0] = FID;
        SBUtils.releaseString(TempStr);
        FID = TempStr[0];
        super.Destroy();
    }

    /**
     * Copying from another element is not supported; every call throws.
     */
    @Override
    public void assign(TElXMLAdESElement ASource)
    {
        throw new EElXMLAdESError("Not implemented");
    }


    /**
     * Resets the content while keeping the version setup. Reference and value objects are freed
     * and nulled, so getters recreate them on demand. The counter-signature and timestamp lists
     * are emptied in place, so their version-specific classes are kept.
     */
    @Override
    public void clear()
    {
        super.clear();
        FID = SBXMLDefs.EmptyXMLString;

        // Cleared without a null check, so it relies on a constructor having created the list.
        FCounterSignatures.clear();

        Object[] TempObj = new Object[1];
        TempObj[0] = FAttrAuthoritiesCertValues;
        SBUtils.freeAndNil(TempObj);
        FAttrAuthoritiesCertValues = (TElXMLCertificateValues)TempObj[0];
        TempObj[0] = FAttributeCertificateRefs;
        SBUtils.freeAndNil(TempObj);
        FAttributeCertificateRefs = (TElXMLCompleteCertificateRefs)TempObj[0];
        TempObj[0] = FAttributeCertificateRefsV2;
        SBUtils.freeAndNil(TempObj);
        FAttributeCertificateRefsV2 = (TElXMLCertIDListV2)TempObj[0];
        TempObj[0] = FAttributeRevocationRefs;
        SBUtils.freeAndNil(TempObj);
        FAttributeRevocationRefs = (TElXMLCompleteRevocationRefs)TempObj[0];
        TempObj[0] = FAttributeRevocationValues;
        SBUtils.freeAndNil(TempObj);
        FAttributeRevocationValues = (TElXMLRevocationValues)TempObj[0];
        TempObj[0] = FCompleteCertificateRefs;
        SBUtils.freeAndNil(TempObj);
        FCompleteCertificateRefs = (TElXMLCompleteCertificateRefs)TempObj[0];
        TempObj[0] = FCompleteCertificateRefsV2;
        SBUtils.freeAndNil(TempObj);
        FCompleteCertificateRefsV2 = (TElXMLCertIDListV2)TempObj[0];
        TempObj[0] = FCompleteRevocationRefs;
        SBUtils.freeAndNil(TempObj);
        FCompleteRevocationRefs = (TElXMLCompleteRevocationRefs)TempObj[0];
        TempObj[0] = FCertificateValues;
        SBUtils.freeAndNil(TempObj);
        FCertificateValues = (TElXMLCertificateValues)TempObj[0];
        TempObj[0] = FRevocationValues;
        SBUtils.freeAndNil(TempObj);
        FRevocationValues = (TElXMLRevocationValues)TempObj[0];

        // Timestamp lists can be null for versions outside 1 to 4 or for the V2 and V141 lists,
        // hence the checks.
        if (FSignatureTimestamps != null) FSignatureTimestamps.clear();
        if (FSigAndRefsTimestamps != null) FSigAndRefsTimestamps.clear();
        if (FSigAndRefsTimestampsV2 != null) FSigAndRefsTimestampsV2.clear();
        if (FRefsOnlyTimestamps != null) FRefsOnlyTimestamps.clear();
        if (FRefsOnlyTimestampsV2 != null) FRefsOnlyTimestampsV2.clear();
        if (FArchiveTimestamps != null) FArchiveTimestamps.clear();
        if (FArchiveTimestampsV141 != null) FArchiveTimestampsV141.clear();
        if (FTimeStampValidationDataList != null) FTimeStampValidationDataList.clear();

        // Restores the same starting form the constructors use.
        this.setXAdESForm((short)(8));
    }

    /**
     * Uses the version-only constructor, so the new instance has the default element name and no
     * qualifier, whatever this instance uses.
     */
    @Override
    public TElXMLAdESElement createInstance(short AVersion)
    {
        return new TElXMLUnsignedSignatureProperties(AVersion);
    }

    @Override
    public boolean isEmpty()
    {
        // The form acts as an entry point into a fall-through chain: each tier checks its own
        // containers and then steps the local form down to the next tier. Example: form 6 checks
        // the SigAndRefs and RefsOnly timestamps, then tier 5's references, then tier 4's
        // signature timestamps.
        short form = this.getXAdESForm();
        // A non-empty Id alone makes the result false, whatever the form.
        boolean IsEmpty = (FID == null) || (FID.length() == 0);

        // each form also checks the elements of the lower forms
        if (form == 8)
        {
            // The archive tier checks both archive lists, since loadFromXML can put an
            // ArchiveTimeStamp in either one.
            IsEmpty = IsEmpty && ((FArchiveTimestamps == null) || (FArchiveTimestamps.getCount() == 0)) &&
                     ((FArchiveTimestampsV141 == null) || (FArchiveTimestampsV141.getCount() == 0));
            form = 7;
        }
        // Attribute certificate and revocation values are checked even for versions whose getters
        // refuse them, because a setter can still have stored one.
        if (form == 7)
        {
            IsEmpty = IsEmpty && ((FCertificateValues == null) || (FCertificateValues.isEmpty())) &&
                     ((FRevocationValues == null) || (FRevocationValues.isEmpty())) &&
                     ((FAttrAuthoritiesCertValues == null) || (FAttrAuthoritiesCertValues.isEmpty())) &&
                     ((FAttributeRevocationValues == null) || (FAttributeRevocationValues.isEmpty()));
            form = 6;
        }
        if (form == 6)
        {
            IsEmpty = IsEmpty && ((FSigAndRefsTimestamps == null) || (FSigAndRefsTimestamps.getCount() == 0)) &&
                     ((FRefsOnlyTimestamps == null) || (FRefsOnlyTimestamps.getCount() == 0));
            form = 5;
        }
        if (form == 5)
        {
            IsEmpty = IsEmpty && ((FCompleteCertificateRefs == null) || (FCompleteCertificateRefs.isEmpty())) &&
                     ((FCompleteRevocationRefs == null) || (FCompleteRevocationRefs.isEmpty())) &&
                     ((FAttributeCertificateRefs == null) || (FAttributeCertificateRefs.isEmpty())) &&
                     ((FAttributeRevocationRefs == null) || (FAttributeRevocationRefs.isEmpty()));
            form = 4;
        }
        // The basic chain ends here without stepping down, so forms 1, 2 and 3 skip every tier and
        // only the Id and counter signatures count.
        if (form == 4)
        {
            IsEmpty = IsEmpty && ((FSignatureTimestamps == null) || (FSignatureTimestamps.getCount() == 0));
        }
        // The extended chain starts at 16 and runs through 15 or 14, then 13 and 12, down to 11. A
        // form in the basic chain never reaches these branches, because it stops at 4.
        if (form == 16)
        {
            IsEmpty = IsEmpty && ((FArchiveTimestamps == null) || (FArchiveTimestamps.getCount() == 0)) &&
                     ((FArchiveTimestampsV141 == null) || (FArchiveTimestampsV141.getCount() == 0));
            form = 15;
        }
        if ((form == 15) || (form == 14))
        {
            IsEmpty = IsEmpty && ((FCertificateValues == null) || (FCertificateValues.isEmpty())) &&
                     ((FRevocationValues == null) || (FRevocationValues.isEmpty())) &&
                     ((FAttrAuthoritiesCertValues == null) || (FAttrAuthoritiesCertValues.isEmpty())) &&
                     ((FAttributeRevocationValues == null) || (FAttributeRevocationValues.isEmpty()));
            form = 13;
        }
        if (form == 13)
        {
            IsEmpty = IsEmpty && ((FSigAndRefsTimestampsV2 == null) || (FSigAndRefsTimestampsV2.getCount() == 0)) &&
                     ((FRefsOnlyTimestampsV2 == null) || (FRefsOnlyTimestampsV2.getCount() == 0));
            form = 12;
        }
        if (form == 12)
        {
            // The V2 certificate reference lists are tested by count, while the other references
            // use isEmpty.
            IsEmpty = IsEmpty && ((FCompleteCertificateRefsV2 == null) || (FCompleteCertificateRefsV2.getCount() == 0)) &&
                     ((FCompleteRevocationRefs == null) || (FCompleteRevocationRefs.isEmpty())) &&
                     ((FAttributeCertificateRefsV2 == null) || (FAttributeCertificateRefsV2.getCount() == 0)) &&
                     ((FAttributeRevocationRefs == null) || (FAttributeRevocationRefs.isEmpty()));
            form = 11;
        }

        // Returns false early as soon as any checked tier holds content.
        if (!IsEmpty)
            return false;
        // Signature timestamps for the extended chain are checked only here, and only when the
        // walk reached form 11.
        if ((form == 11) && (FSignatureTimestamps != null) && (FSignatureTimestamps.getCount() != 0))
            return false;
        // Counter signatures are checked last and count for every form.
        return FCounterSignatures.getCount() == 0;
    }


    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
    {
        // The base class creates the element, and this method appends children to it in a fixed
        // order.
        TElXMLDOMElement result = super.saveToXML(ADocument, AFormatter);

        // The Id attribute is written only for versions other than 1 and 2, and only when
        // non-empty.
        if ((FVersion != 1) && (FVersion != 2))
        {
            if ((FID != null) && (FID.length() > 0))
                result.setAttribStrings("Id", FID);
        }

        int i;
        // Counter signatures come first and are written for every form, including those that skip
        // all other content.
        for (i = 0; i <= FCounterSignatures.getCount() -1; i++)
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FCounterSignatures.getCounterSignature(i), ADocument);

        // Forms 1, 2, 3, 9 and 10 write nothing beyond the counter signatures. Every other form
        // enters nested gates that stop at its tier. Example: form 6 writes signature timestamps,
        // references, and SigAndRefs and RefsOnly timestamps, but no values or archive timestamps.
        if ((FXAdESForm != 1) && (FXAdESForm != 2) && (FXAdESForm != 3) && (FXAdESForm != 9) && (FXAdESForm != 10))
        {  /* We put SignatureTimestamps element before CompleteCertificateRefs, even for XL-profiles. */

            if (FSignatureTimestamps != null)
            {
                for (i = 0; i <= FSignatureTimestamps.getCount() -1; i++)
                {
                    // Each timestamp's FName is overwritten before it is appended, so the element
                    // name follows the list the timestamp sits in, not how it was created.
                    FSignatureTimestamps.getTimestamp(i).FName = "SignatureTimeStamp";
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FSignatureTimestamps.getTimestamp(i), ADocument);
                }
            }

            // Forms 4 and 11 stop after the signature timestamps.
            if ((getXAdESForm() != 4) && (getXAdESForm() != 11))
            {
                if ((FCompleteCertificateRefs != null) && (!FCompleteCertificateRefs.isEmpty()))
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FCompleteCertificateRefs, ADocument);

                if ((FCompleteCertificateRefsV2 != null) && (!FCompleteCertificateRefsV2.isEmpty()))
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FCompleteCertificateRefsV2, ADocument);

                if ((FCompleteRevocationRefs != null) && (!FCompleteRevocationRefs.isEmpty()))
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FCompleteRevocationRefs, ADocument);

                if (FVersion != 1)
                {
                    if ((FAttributeCertificateRefs != null) && (!FAttributeCertificateRefs.isEmpty()))
                        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FAttributeCertificateRefs, ADocument);

                    if ((FAttributeCertificateRefsV2 != null) && (!FAttributeCertificateRefsV2.isEmpty()))
                        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FAttributeCertificateRefsV2, ADocument);

                    if ((FAttributeRevocationRefs != null) && (!FAttributeRevocationRefs.isEmpty()))
                        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FAttributeRevocationRefs, ADocument);
                }

                // Forms 5 and 12 stop after the references.
                if ((getXAdESForm() != 5) && (getXAdESForm() != 12))
                {
                    if (FSigAndRefsTimestamps != null)
                    {
                        for (i = 0; i <= FSigAndRefsTimestamps.getCount() -1; i++)
                        {
                            // Basic and V2 timestamps of each kind are written one after the
                            // other, so a version 3 or 4 element can carry both.
                            FSigAndRefsTimestamps.getTimestamp(i).FName = "SigAndRefsTimeStamp";
                            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FSigAndRefsTimestamps.getTimestamp(i), ADocument);
                        }
                    }

                    if (FSigAndRefsTimestampsV2 != null)
                    {
                        for (i = 0; i <= FSigAndRefsTimestampsV2.getCount() -1; i++)
                        {
                            FSigAndRefsTimestampsV2.getTimestamp(i).FName = "SigAndRefsTimeStampV2";
                            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FSigAndRefsTimestampsV2.getTimestamp(i), ADocument);
                        }
                    }

                    if (FRefsOnlyTimestamps != null)
                    {
                        for (i = 0; i <= FRefsOnlyTimestamps.getCount() -1; i++)
                        {
                            FRefsOnlyTimestamps.getTimestamp(i).FName = "RefsOnlyTimeStamp";
                            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FRefsOnlyTimestamps.getTimestamp(i), ADocument);
                        }
                    }

                    if (FRefsOnlyTimestampsV2 != null)
                    {
                        for (i = 0; i <= FRefsOnlyTimestampsV2.getCount() -1; i++)
                        {
                            FRefsOnlyTimestampsV2.getTimestamp(i).FName = "RefsOnlyTimeStampV2";
                            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FRefsOnlyTimestampsV2.getTimestamp(i), ADocument);
                        }
                    }

                    // Forms 6 and 13 stop after the timestamp tier, before any certificate or
                    // revocation values.
                    if ((getXAdESForm() != 6) && (getXAdESForm() != 13))
                    {
                        if ((FCertificateValues != null) && (!FCertificateValues.isEmpty()))
                            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FCertificateValues, ADocument);

                        if ((FRevocationValues != null) && (!FRevocationValues.isEmpty()))
                            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FRevocationValues, ADocument);

                        // Attribute values are written only for versions other than 1 and 2,
                        // matching their getters.
                        if ((FVersion != 1) && (FVersion != 2))
                        {
                            if ((FAttrAuthoritiesCertValues != null) && (!FAttrAuthoritiesCertValues.isEmpty()))
                                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FAttrAuthoritiesCertValues, ADocument);

                            if ((FAttributeRevocationValues != null) && (!FAttributeRevocationValues.isEmpty()))
                                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FAttributeRevocationValues, ADocument);
                        }

                        // Forms 7, 14 and 15 stop after the values, so archive timestamps are
                        // written only for the remaining forms, such as 8 and 16.
                        if ((getXAdESForm() != 7) && (getXAdESForm() != 14) && (getXAdESForm() != 15))
                        {
                            if (FArchiveTimestamps != null)
                            {
                                for (i = 0; i <= FArchiveTimestamps.getCount() -1; i++)
                                {
                                    // Archive timestamps from the own-namespace list are written
                                    // before those from the V141 list.
                                    FArchiveTimestamps.getTimestamp(i).FName = "ArchiveTimeStamp";
                                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FArchiveTimestamps.getTimestamp(i), ADocument);
                                }
                            }

                            if (FArchiveTimestampsV141 != null)
                            {
                                for (i = 0; i <= FArchiveTimestampsV141.getCount() -1; i++)
                                {
                                    // V141 archive timestamps also get the name ArchiveTimeStamp,
                                    // the same name loadFromXML matched when reading them.
                                    FArchiveTimestampsV141.getTimestamp(i).FName = "ArchiveTimeStamp";
                                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FArchiveTimestampsV141.getTimestamp(i), ADocument);
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Setters store the given object directly, with no version check, unlike the getters, and
     * without freeing the object they replace. Destroy and clear later free whatever the field
     * holds.
     */
    public void setAttrAuthoritiesCertValues(TElXMLCertificateValues value)
    {
        FAttrAuthoritiesCertValues = value;
    }
    public void setAttributeCertificateRefs(TElXMLCompleteCertificateRefs value)
    {
        FAttributeCertificateRefs = value;
    }
    public void setAttributeCertificateRefsV2(TElXMLCertIDListV2 value)
    {
        FAttributeCertificateRefsV2 = value;
    }
    public void setAttributeRevocationRefs(TElXMLCompleteRevocationRefs value)
    {
        FAttributeRevocationRefs = value;
    }
    public void setAttributeRevocationValues(TElXMLRevocationValues value)
    {
        FAttributeRevocationValues = value;
    }
    public void setCertificateValues(TElXMLCertificateValues value)
    {
        FCertificateValues = value;
    }
    public void setCompleteCertificateRefs(TElXMLCompleteCertificateRefs value)
    {
        FCompleteCertificateRefs = value;
    }
    public void setCompleteCertificateRefsV2(TElXMLCertIDListV2 value)
    {
        FCompleteCertificateRefsV2 = value;
    }
    public void setCompleteRevocationRefs(TElXMLCompleteRevocationRefs value)
    {
        FCompleteRevocationRefs = value;
    }
    /**
     * Unlike the other setters, this one checks the version: versions 1 and 2 throw, since they
     * have no Id attribute.
     */
    public final void setID(String value)
    {
        if ((FVersion == 1) || (FVersion == 2))
            throw new EElXMLAdESError(726279, "Property not supported in specified XAdES version.");
        FID = value;
    }
    public void setRevocationValues(TElXMLRevocationValues value)
    {
        FRevocationValues = value;
    }
    /**
     * Form 1 is allowed only for version 1, and forms 2 and 3 are refused for version 1; for
     * example, version 1 with value 3 throws, and so does version 3 with value 1. Versions 1 and 2
     * also refuse any form that isExtendedXAdESForm reports as extended.
     */
    public final void setXAdESForm(short value)
    {
        if (((value == 1)) && (FVersion != 1) || (((value == 2)) || ((value == 3))) && (FVersion == 1))
            throw new EElXMLAdESError(726280, "XAdES form not supported by this XAdES version.");
        else if (((FVersion == 1) || (FVersion == 2)) && (SBXMLAdES.isExtendedXAdESForm(value)))
            throw new EElXMLAdESError(726280, "XAdES form not supported by this XAdES version.");
        FXAdESForm = value;
    }

    /**
     * Has an empty body; the static initializer calls it when the class loads.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Typed wrapper around the generic invoker used by create, so callers get a
     * TElXMLUnsignedSignatureProperties without casting.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {

        public CreateInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateInvoker(Object instance,String name,Class[] args)
        {
            super(instance,name,args);
        }

        public CreateInvoker()
        {
        }

        /**
         * Boxes the three arguments into an Object array for invokeObjectFunc and casts the
         * returned object to this class.
         */
        public final TElXMLUnsignedSignatureProperties invoke(short AVersion, String AElementName, boolean AAddQualifier)
        {
            return (TElXMLUnsignedSignatureProperties) invokeObjectFunc(new Object[] { AVersion, AElementName, AAddQualifier });
        }
    }
}
