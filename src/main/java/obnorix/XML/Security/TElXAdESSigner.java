/*
 * Builds the XAdES qualifying properties for one signature and then extends the finished signature
 * with unsigned data. generate() discards any previous qualifying properties and creates a fresh
 * owned set from the configured signing time, signer roles, production places, policy and signing
 * certificates. Timestamp and countersignature requests made before the qualifying properties have
 * an XML element are queued in lists. timestampDataObjects() later replays the all-data-objects
 * queue into the signed properties. addUnsignedObjects(), run after the signature is calculated,
 * replays the remaining queues and adds validation references and values according to the
 * requested form. The ownership flags decide which held objects the setters and clear() free.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElStringList;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXAdESSigner extends TElXAdESProcessor {

    // if true - finish signing even if there was a tsp.request failure
    protected boolean FIgnoreTimestampFailure;
    /**
     * Default time-stamping client. addUnsignedObjects uses it for the signature timestamp and,
     * depending on form and reference timestamp type, for sig-and-refs, refs-only and archive
     * timestamps. Setting a non-null value through setTSPClient also raises the form.
     */
    protected TElCustomTSPClient FTSPClient;
    /**
     * Countersignatures requested before the qualifying properties had an XML element.
     * addUnsignedObjects replays them, and clear() does not empty this list.
     */
    protected ArrayList/*T<TElXMLSigProcessor>*/ FCounterSignatures;
    /**
     * Clients queued by addAllDataObjectsTimestamp and consumed only by timestampDataObjects. The
     * list is not emptied after replay, so it is cleared only by clear() or freed by Destroy.
     */
    protected ArrayList/*T<TElCustomTSPClient>*/ FAllDataObjectsTSPClients;
    /**
     * Each of these queues is filled by the matching add...Timestamp method while no
     * qualifying-properties XML exists. addUnsignedObjects replays them in the order signature,
     * sig-and-refs, refs-only, archive, regardless of form or compatibility mode.
     */
    protected ArrayList/*T<TElCustomTSPClient>*/ FSignatureTSPClients;
    protected ArrayList/*T<TElCustomTSPClient>*/ FRefsOnlyTSPClients;
    protected ArrayList/*T<TElCustomTSPClient>*/ FSigAndRefsTSPClients;
    protected ArrayList/*T<TElCustomTSPClient>*/ FArchiveTSPClients;
    /**
     * The three digest-method fields start at 1 in the constructor and in clear().
     */
    protected short FSigningCertificatesDigestMethod;
    protected short FSigPropReferenceDigestMethod;
    protected short FValidationDataRefsDigestMethod;
    /**
     * Detail masks default to 63, 63 and 7. A value of 0 makes addUnsignedObjects skip adding
     * validation references, validation values or timestamp validation data respectively.
     */
    protected short FValidationDataRefsDetails;
    protected short FValidationDataValuesDetails;
    protected short FTimestampValidationDataDetails;
    /**
     * With version 4 this adds timestamp validation data after the signature timestamp even when
     * the requested form is below 5.
     */
    protected boolean FIncludeTimestampValidationData;
    /**
     * Controls which default-client reference timestamps addUnsignedObjects adds. 0 adds both
     * kinds, 1 only refs-only, and 2 only sig-and-refs. Queued clients are not affected.
     */
    protected short FReferenceTimestampType;
    /**
     * Starts at -1 in the constructor and in clear(). The code here only stores and returns it.
     */
    protected int FSigPropReferenceIndex;

    static {
        // Runs the empty helper once when the class loads.
        fpc_init_typed_consts_helper();
    }

    /**
     * Delegates to the owner constructor with null, so both constructors start from the same
     * defaults.
     */
    public TElXAdESSigner() {
        this(null);
    }

    /**
     * Rebuilds the qualifying properties from the current settings, so calling it again discards
     * everything built before. Signing time is the configured one if set. Otherwise the current
     * UTC time is used for version 1, and other versions leave it unset.
     */
    public final void generate() {
        TElXMLSignedSignatureProperties signedSignatureProperties;
        boolean extendedXAdESForm;
        int nCount;
        int i;
        // Drops references collected for the previous qualifying properties before they are
        // replaced.
        FQualifyingPropertiesReferences.clear();
        // A caller-supplied object is only forgotten. An object this signer created is freed
        // first.
        if (!FOwnQualifyingProperties) {
            FQualifyingProperties = null;
        } else {
            Object[] o = new Object[]{FQualifyingProperties};
            SBUtils.freeAndNil(o);
            FQualifyingProperties = (TElXMLQualifyingProperties) o[0];
        }
        // The new object is always owned, so the next generate, clear or setQualifyingProperties
        // call frees it.
        FQualifyingProperties = new TElXMLQualifyingProperties(FXAdESVersion);
        FOwnQualifyingProperties = true;
        FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().setXAdESForm(FXAdESForm);
        signedSignatureProperties = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties();
        if (!SBDateUtils.dateTimeEquals(FSigningTime, SBDateUtils.emptyDateTime())) {
            signedSignatureProperties.setSignedTimeUTC(FSigningTime);
        } else if (FXAdESVersion == 1) {
            signedSignatureProperties.setSignedTimeUTC(SBDateUtils.utcNow());
        }
        // FIncluded bits: 1 signer role, 2 production place, 4 signer role v2, 8 production place v2
        if ((FIncluded & 2) <= 0) {
            signedSignatureProperties.getSignatureProductionPlace().clear();
        } else {
            signedSignatureProperties.getSignatureProductionPlace().assign(FProductionPlace);
        }
        if ((FIncluded & 8) <= 0) {
            signedSignatureProperties.getSignatureProductionPlaceV2().clear();
        } else {
            signedSignatureProperties.getSignatureProductionPlaceV2().assign(FProductionPlaceV2);
        }
        if ((FIncluded & 1) <= 0) {
            signedSignatureProperties.getSignerRole().clear();
        } else {
            signedSignatureProperties.getSignerRole().assign(FSignerRole);
        }
        if ((FIncluded & 4) <= 0) {
            signedSignatureProperties.getSignerRoleV2().clear();
        } else {
            signedSignatureProperties.getSignerRoleV2().assign(FSignerRoleV2);
        }
        // An explicit policy id always turns off the implied policy. Without one, version 1 always
        // marks the policy implied. Other versions mark it implied only for forms 3 and 10 and
        // otherwise leave the new object's default.
        if (!FPolicyId.isEmpty()) {
            signedSignatureProperties.getSignaturePolicyIdentifier().setSignaturePolicyImplied(false);
            TElXMLSignaturePolicyId lTemp258 = signedSignatureProperties.getSignaturePolicyIdentifier().getSignaturePolicyId();
            lTemp258.assign(FPolicyId);
        } else if (FXAdESVersion != 1) {
            if (FXAdESForm == 3 || FXAdESForm == 10) {
                signedSignatureProperties.getSignaturePolicyIdentifier().setSignaturePolicyImplied(true);
            }
        } else {
            signedSignatureProperties.getSignaturePolicyIdentifier().setSignaturePolicyImplied(true);
        }
        // Extended forms put the certificates in the V2 signing-certificate list. Other forms use
        // the classic list, with issuer/serial included when bit 1 of FXAdESOptions is set.
        signedSignatureProperties.getSigningCertificate().clear();
        if (FSigningCertificates != null) {
            extendedXAdESForm = SBXMLAdES.isExtendedXAdESForm(FXAdESForm);

            if (!extendedXAdESForm) {
                // Loop idiom used throughout the file: nCount is count-1 and i climbs from -1
                // until it equals nCount, so the body runs for indexes 0 to count-1. An empty
                // storage gives nCount = -1 and skips the body.
                nCount = FSigningCertificates.getCount() - 1;
                if (nCount >= 0) {
                    i = -1;
                    do {
                        i++;
                        boolean includeIssuerSerial = (FXAdESOptions & 1) == 1;
                        signedSignatureProperties.getSigningCertificate().addCertificate(FSigningCertificates.getCertificate(i), FSigningCertificatesDigestMethod, includeIssuerSerial, FXAdESVersion);
                    } while (nCount != i);
                }
            } else {
                nCount = FSigningCertificates.getCount() - 1;
                if (nCount >= 0) {
                    i = -1;
                    do {
                        i++;
                        signedSignatureProperties.getSigningCertificateV2().addCertificate(FSigningCertificates.getCertificate(i), FSigningCertificatesDigestMethod, FXAdESVersion);
                    } while (nCount != i);
                }
            }
        }
    }

    /**
     * Defaults are version 1 and form 1, no signing certificates, empty queues, detail masks
     * 63/63/7, digest methods 1 and reference index -1. The property objects are created with the
     * version arguments shown, and Destroy frees them.
     */
    public TElXAdESSigner(DestructibleObject owner) {
        super();
        FPolicyId = new TElXMLSignaturePolicyId((short) 1);
        FProductionPlace = new TElXMLSignatureProductionPlace((short) 1);
        FProductionPlaceV2 = new TElXMLSignatureProductionPlaceV2((short) 3);
        FSignerRole = new TElXMLSignerRole((short) 1);
        FSignerRoleV2 = new TElXMLSignerRoleV2((short) 3);
        FQualifyingPropertiesReferences = new TElXMLQualifyingPropertiesReferenceList();
        FXAdESVersion = 1;
        FXAdESForm = 1;
        FCounterSignatures = new ArrayList();
        FAllDataObjectsTSPClients = new ArrayList();
        FSignatureTSPClients = new ArrayList();
        FRefsOnlyTSPClients = new ArrayList();
        FSigAndRefsTSPClients = new ArrayList();
        FArchiveTSPClients = new ArrayList();
        FSigningCertificates = null;
        FOwnSigningCertificates = false;
        FSigningCertificatesDigestMethod = 1;
        FSigPropReferenceDigestMethod = 1;
        FValidationDataRefsDigestMethod = 1;
        FValidationDataRefsDetails = 63;
        FValidationDataValuesDetails = 63;
        FTimestampValidationDataDetails = 7;
        FIncludeTimestampValidationData = false;
        FReferenceTimestampType = 0;
        FSigPropReferenceIndex = -1;
    }

    /**
     * Assigns the form directly, bypassing the version checks in setXAdESForm, then rebuilds.
     */
    public final void generate(short xAdESForm) {
        FXAdESForm = xAdESForm;
        generate();
    }

    //static
    public static final boolean hasRefsData(AdesSignerContext State) {
        TElXMLUnsignedSignatureProperties usignProps = State.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
        return (usignProps.getCompleteCertificateRefs().getXMLElement() != null)
                || (usignProps.getCompleteRevocationRefs().getXMLElement() != null)
                || ((State.owner.FXAdESVersion != 1)
                && ((usignProps.getAttributeCertificateRefs().getXMLElement() != null)
                || (usignProps.getAttributeRevocationRefs().getXMLElement() != null)))
                || ((State.owner.FXAdESVersion != 1)
                && (State.owner.FXAdESVersion != 2)
                && ((usignProps.getCompleteCertificateRefsV2().getXMLElement() != null)
                || (usignProps.getAttributeCertificateRefsV2().getXMLElement() != null)));
    }

    //static
    public static final boolean isCompatibilityMode(AdesSignerContext State) {
        TElXMLUnsignedSignatureProperties usignProps = State.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
        return (!usignProps.getCompleteCertificateRefs().isEmpty())
                || (!usignProps.getCompleteRevocationRefs().isEmpty())
                || ((State.owner.FXAdESVersion != 1)
                && !usignProps.getAttributeCertificateRefs().isEmpty())
                || ((State.owner.FXAdESVersion != 1)
                && (!usignProps.getAttributeRevocationRefs().isEmpty()))
                || (!usignProps.getCertificateValues().isEmpty())
                || (!usignProps.getRevocationValues().isEmpty())
                || ((State.owner.FXAdESVersion >= 3)
                && !usignProps.getAttrAuthoritiesCertValues().isEmpty())
                || ((State.owner.FXAdESVersion >= 3)
                && !usignProps.getAttributeRevocationValues().isEmpty());
    }

    //static
    public static final int addSignedPropertiesTimestamp(AdesSignerContext1 State, TElCustomTSPClient tspClient, TElStringList ids, TElXMLCustomFormatter formatter) {
        int result;
        int ii;
        TElXMLHashDataInfo hashDataInfo;
        TElXMLInclude inc;
        TElXMLDOMNode child;
        TElXMLDOMDocument doc;
        TElXMLGenericTimestamp genericTimestamp;
        String elname;
        result = 0;
        // Needs an existing XML tree because the new element is inserted into it through the
        // formatter.
        if (State.owner.FQualifyingProperties == null || State.owner.FQualifyingProperties.getXMLElement() == null) return result;

        if (ids != null) {
            elname = "IndividualDataObjectsTimeStamp";
        } else {
            elname = "AllDataObjectsTimeStamp";
        }

        doc = State.owner.FQualifyingProperties.getXMLElement().getOwnerDocument();

        // Creates the SignedDataObjectProperties element on demand and pushes the
        // signed-properties element on the formatter before the timestamp is placed inside it.
        if (State.owner.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement() == null) {
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, State.owner.FQualifyingProperties.getSignedProperties().getXMLElement(), State.owner.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties(), doc);
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, State.owner.FQualifyingProperties.getSignedProperties().getXMLElement());
        }

        // Each version branch starts its reference loop from this shared -1.
        ii = -1;
        if (State.owner.FXAdESVersion == 1) {
            TElXMLTimestamp lAllTimestamp = new TElXMLTimestamp(State.owner.FXAdESVersion, elname);
            int nCount = State.owner.FReferences.getCount() - 1;
            if (nCount >= 0) {
                do {
                    ii++;
                    hashDataInfo = new TElXMLHashDataInfo(State.owner.FXAdESVersion);
                    // The transform chain created by the constructor is freed and replaced by a
                    // clone of the reference's chain in the XAdES namespace for this version.
                    hashDataInfo.getTransformChain().Free();
                    hashDataInfo.setTransformChain(State.owner.FReferences.getReference(ii).getTransformChain().cloneTransforms(SBXMLAdES.getXAdESNamespaceURI(State.owner.FXAdESVersion)));
                    hashDataInfo.setURI(State.owner.FReferences.getReference(ii).getURI());
                    hashDataInfo.setURIData(State.owner.FReferences.getReference(ii).getURIData());
                    hashDataInfo.setURINode(State.owner.FReferences.getReference(ii).getURINode());
                    lAllTimestamp.getHashDataInfos().add(hashDataInfo);
                } while (nCount != ii);
            }

            result = lAllTimestamp.timestamp(tspClient, State.owner.FCryptoProviderManager, null);
            if (result != 0) {
                Object[] o = new Object[]{lAllTimestamp};
                SBUtils.freeAndNil(o);
                return result;
            }

            // Lets the owner process the timestamp before it is written.
            State.owner.doBeforeSaveUnsignedProperty(lAllTimestamp);

            child = State.owner.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement().getLastChild();
            // When the last child has node type 3, the timestamp goes before that node rather than
            // after it. Otherwise it is appended.
            if (child != null && child.getNodeType() == 3) {
                TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, State.owner.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement(), child, lAllTimestamp, doc);
            } else {
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, State.owner.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement(), lAllTimestamp, doc);
            }
            // The timestamp object is freed after it has been inserted, just as on the failure
            // path.
            Object[] o = new Object[]{lAllTimestamp};
            SBUtils.freeAndNil(o);
            lAllTimestamp = (TElXMLTimestamp) o[0];
        } else if (State.owner.FXAdESVersion == 2) {
            TElXMLTimestamp_v1_2_2 lAllTimestamp2 = new TElXMLTimestamp_v1_2_2(State.owner.FXAdESVersion, elname);
            int nCount = State.owner.FReferences.getCount() - 1;
            if (nCount >= 0) {
                do {
                    ii++;
                    inc = new TElXMLInclude(State.owner.FXAdESVersion);
                    // Version 2 timestamps list each reference as an Include that points at
                    // referenced data instead of copying transforms.
                    inc.setReferencedData(true);
                    String[] uriHolder = new String[1];
                    ArrayHelper.initStrings(uriHolder, 0);
                    uriHolder[0] = "";
                    // Joins "#" and the reference ID into the URI, so a reference with ID r1 gives
                    // "#r1".
                    ArrayHelper.concat("#", State.owner.FReferences.getReference(ii).getID(), uriHolder);
                    inc.setURI(uriHolder[0]);

                    inc.setURIReference(State.owner.FReferences.getReference(ii));

                    lAllTimestamp2.getIncludes().add(inc);
                } while (nCount != ii);
            }

            result = lAllTimestamp2.timestamp(tspClient, State.owner.FCryptoProviderManager, null);
            if (result != 0) {
                Object[] o = new Object[]{lAllTimestamp2};
                SBUtils.freeAndNil(o);
                return result;
            }

            State.owner.doBeforeSaveUnsignedProperty(lAllTimestamp2);

            child = State.owner.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement().getLastChild();
            if (child != null && child.getNodeType() == 3) {
                TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, State.owner.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement(), child, lAllTimestamp2, doc);
            } else {
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, State.owner.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement(), lAllTimestamp2, doc);
            }
            Object[] o = new Object[]{lAllTimestamp2};
            SBUtils.freeAndNil(o);
            lAllTimestamp2 = (TElXMLTimestamp_v1_2_2) o[0];
        } else if (State.owner.FXAdESVersion >= 3 && State.owner.FXAdESVersion <= 4) {
            // Versions 3 and 4 both build the generic timestamp with version argument 3. The
            // client goes into its own list and timestamp() is called without arguments.
            genericTimestamp = new TElXMLGenericTimestamp((short) 3, elname);

            genericTimestamp.setCryptoProviderManager(State.owner.FCryptoProviderManager);

            genericTimestamp.getTSPClients().add(tspClient);

            int nCount = State.owner.FReferences.getCount() - 1;
            if (nCount >= 0) {
                do {
                    ii++;
                    genericTimestamp.addTimestampData(State.owner.FReferences.getReference(ii));
                } while (nCount != ii);

            }
            result = genericTimestamp.timestamp();

            if (result != 0) {
                Object[] o = new Object[]{genericTimestamp};
                SBUtils.freeAndNil(o);
                return result;
            }

            State.owner.doBeforeSaveUnsignedProperty(genericTimestamp);

            child = State.owner.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement().getLastChild();
            if (child != null && child.getNodeType() == 3) {
                TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, State.owner.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement(), child, genericTimestamp, doc);
            } else {
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, State.owner.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement(), genericTimestamp, doc);
            }
            Object[] o = new Object[]{genericTimestamp};
            SBUtils.freeAndNil(o);
            genericTimestamp = (TElXMLGenericTimestamp) o[0];
        }

        String[] elnameHolder = new String[1];
        ArrayHelper.initStrings(elnameHolder, 0);
        elnameHolder[0] = elname;
        SBUtils.releaseString(elnameHolder);
        return result;
    }

    /**
     * Empty helper, run only by the static initializer.
     */
    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public void Destroy() {
        Object[] o = new Object[]{FCounterSignatures};
        SBUtils.freeAndNil(o);
        FCounterSignatures = (ArrayList) o[0];
        o = new Object[]{FAllDataObjectsTSPClients};
        SBUtils.freeAndNil(o);
        FAllDataObjectsTSPClients = (ArrayList) o[0];
        o = new Object[]{FSignatureTSPClients};
        SBUtils.freeAndNil(o);
        FSignatureTSPClients = (ArrayList) o[0];
        o = new Object[]{FRefsOnlyTSPClients};
        SBUtils.freeAndNil(o);
        FRefsOnlyTSPClients = (ArrayList) o[0];
        o = new Object[]{FSigAndRefsTSPClients};
        SBUtils.freeAndNil(o);
        FSigAndRefsTSPClients = (ArrayList) o[0];
        o = new Object[]{FArchiveTSPClients};
        SBUtils.freeAndNil(o);
        FArchiveTSPClients = (ArrayList) o[0];
        o = new Object[]{FPolicyId};
        SBUtils.freeAndNil(o);
        FPolicyId = (TElXMLSignaturePolicyId) o[0];
        o = new Object[]{FProductionPlace};
        SBUtils.freeAndNil(o);
        FProductionPlace = (TElXMLSignatureProductionPlace) o[0];
        o = new Object[]{FProductionPlaceV2};
        SBUtils.freeAndNil(o);
        FProductionPlaceV2 = (TElXMLSignatureProductionPlaceV2) o[0];
        o = new Object[]{FSignerRole};
        SBUtils.freeAndNil(o);
        FSignerRole = (TElXMLSignerRole) o[0];
        o = new Object[]{FSignerRoleV2};
        SBUtils.freeAndNil(o);
        FSignerRoleV2 = (TElXMLSignerRoleV2) o[0];
        o = new Object[]{FQualifyingPropertiesReferences};
        SBUtils.freeAndNil(o);
        FQualifyingPropertiesReferences = (TElXMLQualifyingPropertiesReferenceList) o[0];
        super.Destroy();
    }

    /**
     * Allowed only before the qualifying properties are written to XML; afterwards it throws. The
     * client is queued, and timestampDataObjects must later replay it once the XML element exists,
     * because addSignedPropertiesTimestamp does nothing without that element.
     */
    public final void addAllDataObjectsTimestamp(TElCustomTSPClient tspClient) {
        if (FQualifyingProperties != null && FQualifyingProperties.getXMLElement() != null)
            throw new EElXMLAdESError(726293, "Cannot add AllDataObjectsTimeStamp to the signed xml document");
        FAllDataObjectsTSPClients.add_2(tspClient);
    }

    @Override
    public int addArchiveTimestamp(TElCustomTSPClient tspClient, TElXMLCustomFormatter formatter) {
        int result = 0;
        if (FQualifyingProperties != null && FQualifyingProperties.getXMLElement() != null) {
            result = addUnsignedPropertiesTimestamp(tspClient, 7, formatter);
        } else {
            FArchiveTSPClients.add_2(tspClient);
        }
        return result;
    }

    @Override
    public void addCounterSignature(TElXMLProcessor counterSig, TElXMLCustomFormatter formatter) {

        if (!(counterSig instanceof TElXMLSigner)) {
            throw new EElXMLAdESError(726287, "Signer processor expected");
        }
        if (FQualifyingProperties != null && FQualifyingProperties.getXMLElement() != null) {
            super.addCounterSignature(counterSig, formatter);
        } else {
            FCounterSignatures.add_2(counterSig);
        }
    }

    @Override
    public int addRefsOnlyTimestamp(TElCustomTSPClient tspClient, TElXMLCustomFormatter formatter) {
        int result = 0;
        if (FQualifyingProperties != null && FQualifyingProperties.getXMLElement() != null) {
            result = addUnsignedPropertiesTimestamp(tspClient, 2, formatter);
        } else {
            FRefsOnlyTSPClients.add_2(tspClient);
        }
        return result;
    }

    @Override
    public int addSigAndRefsTimestamp(TElCustomTSPClient tspClient, TElXMLCustomFormatter formatter) {
        int result = 0;
        if (FQualifyingProperties != null && FQualifyingProperties.getXMLElement() != null) {
            result = addUnsignedPropertiesTimestamp(tspClient, 3, formatter);
        } else {
            FSigAndRefsTSPClients.add_2(tspClient);
        }
        return result;
    }

    @Override
    public int addSignatureTimestamp(TElCustomTSPClient tspClient, TElXMLCustomFormatter formatter) {
        int result = 0;
        if (FQualifyingProperties != null && FQualifyingProperties.getXMLElement() != null) {
            result = addUnsignedPropertiesTimestamp(tspClient, 1, formatter);
        } else {
            FSignatureTSPClients.add_2(tspClient);
        }
        return result;
    }

    /**
     * Extends the calculated signature step by step up to the form requested in FXAdESForm. The
     * steps are countersignatures, signature timestamps, timestamp validation data, validation
     * references, reference timestamps, validation values and archive timestamps. It returns the
     * first non-zero timestamp result unless FIgnoreTimestampFailure is set, and throws when
     * validation data is incomplete unless chain errors are ignored. Queued lists stay filled
     * afterwards.
     */
    public final int addUnsignedObjects(TElXMLDOMElement signedInfoXMLElement, TElXMLDOMElement sigValueXMLElement, TElXMLKeyInfo keyInfo, TElXMLReferenceList referenceList, Object objects, TElXMLCustomFormatter formatter) {
        AdesSignerContext State = new AdesSignerContext();
        int result;
        int i;
        boolean setMoment;
        boolean sigTimestamp;
        short form;

        result = 0;
        // Stores the signature parts in fields so that the add... methods called below can use
        // them.
        State.owner = this;
        FSignedInfoElement = signedInfoXMLElement;
        FSignatureValueElement = sigValueXMLElement;
        FKeyInfo = keyInfo;
        FReferences = referenceList;
        FObjects = objects;

        // the requested form; FXAdESForm is reset to the base form below
        form = FXAdESForm;
        if (FXAdESVersion != 1) {
            if (!SBXMLAdES.isExtendedXAdESForm(form)) {
                State.owner.setXAdESForm((short) 3);
            } else {
                State.owner.setXAdESForm((short) 10);
            }
        } else {
            setXAdESForm((short) 1);
        }
        // Computed before anything is added, so it reflects only reference and value data already
        // present.
        boolean isCompatibilityMode = isCompatibilityMode(State);
        if (State.owner.FQualifyingProperties == null || State.owner.FQualifyingProperties.getXMLElement() == null) {
            throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
        }

        // Replaying now succeeds immediately because the XML element exists, so
        // addCounterSignature no longer queues.
        i = -1;
        int nCount = State.owner.FCounterSignatures.getCount() - 1;
        if (nCount >= 0) {
            do {
                i++;
                State.owner.addCounterSignature((TElXMLSigProcessor) State.owner.FCounterSignatures.getItem(i), formatter);
            } while (nCount != i);

        }


        // The default client runs before the queued signature clients. With
        // FIgnoreTimestampFailure set, failures are skipped and the method can still end with 0.
        if (State.owner.getTSPClient() != null) {
            result = State.owner.addSignatureTimestamp(State.owner.getTSPClient(), formatter);
            if (result != 0 && !State.owner.FIgnoreTimestampFailure) return result;

        }

        i = -1;
        nCount = State.owner.FSignatureTSPClients.getCount() - 1;
        if (nCount >= 0) {
            do {
                i++;
                result = State.owner.addSignatureTimestamp((TElCustomTSPClient) State.owner.FSignatureTSPClients.getItem(i), formatter);
                if (result != 0 && !State.owner.FIgnoreTimestampFailure) return result;

            } while (nCount != i);

        }


        // Timestamp validation data needs version 4, no prior data, a form of at least 5 or the
        // explicit flag, and at least one signature timestamp already present.
        if (State.owner.FXAdESVersion == 4 && !isCompatibilityMode && (SBXMLAdES.xAdESFormGreaterOrEqual(form, (short) 5) || State.owner.FIncludeTimestampValidationData)) {
            // From here on, sigTimestamp records whether allowGracePeriod has already been called
            // in this pass, so later steps call it at most once.
            sigTimestamp = State.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimestamps().getCount() > 0;
            if (sigTimestamp && State.owner.FTimestampValidationDataDetails != 0) {

                State.owner.allowGracePeriod();
                // Only ordinal 2 is accepted as complete. Any other result throws unless
                // FIgnoreChainValidationErrors is set.
                boolean tempVar262 = State.owner.addTimestampValidationData(State.owner.FTimestampValidationDataDetails, formatter).fpcOrdinal() == 2;
                if (!tempVar262 && !State.owner.FIgnoreChainValidationErrors) {
                    throw new EElXMLAdESError(726286, "Collected validation information is not complete");
                }
                sigTimestamp = true;
            } else {
                sigTimestamp = false;
            }
        } else {
            sigTimestamp = false;
        }

        // Becomes true only if this call filled an empty validation moment, so the finally block
        // can undo just that change.
        setMoment = false;
        try {
            // Validation references need a form of at least 5, no pre-existing data and a non-zero
            // details mask. The form field is raised to 4, or 11 for extended forms, before they
            // are added.
            if (SBXMLAdES.xAdESFormGreaterOrEqual(form, (short) 5) && !isCompatibilityMode && State.owner.FValidationDataRefsDetails != 0) {
                if (!sigTimestamp) {

                    State.owner.allowGracePeriod();
                    // A moment supplied by the caller is kept. Only an empty one is set to the
                    // current UTC time for this pass.
                    if (SBDateUtils.dateTimeEquals(State.owner.FValidationMoment, SBDateUtils.emptyDateTime())) {
                        State.owner.FValidationMoment = SBDateUtils.utcNow();
                        sigTimestamp = true;
                        setMoment = true;
                    } else {
                        sigTimestamp = true;
                    }
                }
                if (!SBXMLAdES.isExtendedXAdESForm(form)) {
                    State.owner.FXAdESForm = 4;
                } else {
                    State.owner.FXAdESForm = 11;
                }
                boolean tempVar263 = State.owner.addValidationDataRefs(null, State.owner.FValidationDataRefsDetails, State.owner.FValidationDataRefsDigestMethod, formatter).fpcOrdinal() == 2;
                if (!tempVar263 && !State.owner.FIgnoreChainValidationErrors) {
                    throw new EElXMLAdESError(726286, "Collected validation information is not complete");
                }
            }
            // Default-client sig-and-refs timestamp for reference timestamp types 0 and 2 at a
            // form of at least 6, skipped in compatibility mode.
            if (State.owner.FReferenceTimestampType == 2 || State.owner.FReferenceTimestampType == 0) {
                if (SBXMLAdES.xAdESFormGreaterOrEqual(form, (short) 6)) {
                    if (State.owner.getTSPClient() != null && !isCompatibilityMode) {
                        result = State.owner.addSigAndRefsTimestamp(State.owner.getTSPClient(), formatter);
                        if (result != 0 && !State.owner.FIgnoreTimestampFailure) return result;

                    }
                }
            }

            // Queued sig-and-refs clients always run, whatever the form, type or compatibility
            // mode.
            i = -1;
            nCount = State.owner.FSigAndRefsTSPClients.getCount() - 1;
            if (nCount >= 0) {
                do {
                    i++;
                    result = State.owner.addSigAndRefsTimestamp((TElCustomTSPClient) State.owner.FSigAndRefsTSPClients.getItem(i), formatter);
                    if (result != 0 && !State.owner.FIgnoreTimestampFailure) return result;

                } while (nCount != i);

            }


            // Default-client refs-only timestamp for types 0 and 1 at a form of at least 6, and
            // only when hasRefsData finds reference elements to cover.
            if (State.owner.FReferenceTimestampType == 1 || State.owner.FReferenceTimestampType == 0) {
                if (SBXMLAdES.xAdESFormGreaterOrEqual(form, (short) 6)) {
                    if (State.owner.getTSPClient() != null && !isCompatibilityMode) {
                        if (hasRefsData(State)) {
                            result = State.owner.addRefsOnlyTimestamp(State.owner.getTSPClient(), formatter);
                            if (result != 0 && !State.owner.FIgnoreTimestampFailure) return result;

                        }
                    }
                }
            }

            i = -1;
            nCount = State.owner.FRefsOnlyTSPClients.getCount() - 1;
            if (nCount >= 0) {
                do {
                    i++;
                    result = State.owner.addRefsOnlyTimestamp((TElCustomTSPClient) State.owner.FRefsOnlyTSPClients.getItem(i), formatter);
                    if (result != 0 && !State.owner.FIgnoreTimestampFailure) return result;

                } while (nCount != i);

            }


            // Validation values need a form of at least 7 and a non-zero details mask. The form
            // field is raised to 6, or 13 for extended forms. The grace period is allowed here
            // only if no earlier step has already done so.
            if (SBXMLAdES.xAdESFormGreaterOrEqual(form, (short) 7) && !isCompatibilityMode && State.owner.FValidationDataValuesDetails != 0) {
                if (!sigTimestamp) {

                    State.owner.allowGracePeriod();
                }
                if (!SBXMLAdES.isExtendedXAdESForm(form)) {
                    State.owner.FXAdESForm = 6;
                } else {
                    State.owner.FXAdESForm = 13;
                }
                boolean tempVar264 = State.owner.addValidationDataValues(null, State.owner.FValidationDataValuesDetails, formatter).fpcOrdinal() == 2;
                if (!tempVar264 && !State.owner.FIgnoreChainValidationErrors) {
                    throw new EElXMLAdESError(726286, "Collected validation information is not complete");
                }
            }


            // The default archive timestamp is tied to exactly forms 8 and 16, unlike the other
            // stages, which use the greater-or-equal test.
            if (form == 8 || form == 16) {
                if (State.owner.getTSPClient() != null && !isCompatibilityMode) {
                    result = State.owner.addArchiveTimestamp(State.owner.getTSPClient(), formatter);
                    if (result != 0 && !State.owner.FIgnoreTimestampFailure) return result;
                }
            }


            i = -1;
            nCount = State.owner.FArchiveTSPClients.getCount() - 1;
            if (nCount >= 0) {
                do {
                    i++;
                    result = State.owner.addArchiveTimestamp((TElCustomTSPClient) State.owner.FArchiveTSPClients.getItem(i), formatter);
                    if (result != 0 && !State.owner.FIgnoreTimestampFailure) return result;

                } while (nCount != i);

            }
            // Reaching this point returns 0, even when earlier timestamp failures were ignored.
            result = 0;
        } finally {
            // Also runs on early returns and exceptions, so a moment set only for this pass never
            // outlives it.
            if (setMoment) {
                State.owner.FValidationMoment = SBDateUtils.emptyDateTime();
            }
        }

        return result;
    }

    /**
     * Returns settings to the constructor defaults and frees owned qualifying properties and
     * certificates. FCounterSignatures, FTSPClient, the version and the form keep their values.
     */
    public final void clear() {
        FIncluded = 0;
        FXAdESOptions = 0;
        FSigningTime = SBDateUtils.emptyDateTime();
        FPolicyId.clear();
        FProductionPlace.clear();
        FProductionPlaceV2.clear();
        FSignerRole.clear();
        FSignerRoleV2.clear();
        if (!FOwnQualifyingProperties) {
            FQualifyingProperties = null;
        } else {
            Object[] o = new Object[]{FQualifyingProperties};
            SBUtils.freeAndNil(o);
            FQualifyingProperties = (TElXMLQualifyingProperties) o[0];
        }
        FOwnQualifyingProperties = false;
        FQualifyingPropertiesReferences.clear();
        if (!FOwnSigningCertificates) {
            FSigningCertificates = null;
        } else {
            Object[] o = new Object[]{FSigningCertificates};
            SBUtils.freeAndNil(o);
            FSigningCertificates = (TElCustomCertStorage) o[0];
        }
        FOwnSigningCertificates = false;
        FSigningCertificatesDigestMethod = 1;
        FSigPropReferenceDigestMethod = 1;
        FValidationDataRefsDigestMethod = 1;
        FValidationDataRefsDetails = 63;
        FValidationDataValuesDetails = 63;
        FTimestampValidationDataDetails = 7;
        FIncludeTimestampValidationData = false;
        FReferenceTimestampType = 0;
        FSigPropReferenceIndex = -1;
        FAllDataObjectsTSPClients.clear();
        FSignatureTSPClients.clear();
        FRefsOnlyTSPClients.clear();
        FSigAndRefsTSPClients.clear();
        FArchiveTSPClients.clear();
    }

    public boolean getIgnoreTimestampFailure() {
        return FIgnoreTimestampFailure;
    }

    public boolean getIncludeTimestampValidationData() {
        return FIncludeTimestampValidationData;
    }

    public int getIncluded() {
        return FIncluded;
    }

    public boolean getOwnSigningCertificates() {
        return FOwnSigningCertificates;
    }

    public TElXMLSignaturePolicyId getPolicyId() {
        return FPolicyId;
    }

    public TElXMLSignatureProductionPlace getProductionPlace() {
        return FProductionPlace;
    }

    public TElXMLSignatureProductionPlaceV2 getProductionPlaceV2() {
        return FProductionPlaceV2;
    }

    public TElXMLQualifyingProperties getQualifyingProperties() {
        return FQualifyingProperties;
    }

    public TElXMLQualifyingPropertiesReferenceList getQualifyingPropertiesReferences() {
        return FQualifyingPropertiesReferences;
    }

    public short getReferenceTimestampType() {
        return FReferenceTimestampType;
    }

    public short getSignedPropertiesReferenceDigestMethod() {
        return FSigPropReferenceDigestMethod;
    }

    public int getSignedPropertiesReferenceIndex() {
        return FSigPropReferenceIndex;
    }

    public TElXMLSignerRole getSignerRole() {
        return FSignerRole;
    }

    public TElXMLSignerRoleV2 getSignerRoleV2() {
        return FSignerRoleV2;
    }

    public TElCustomCertStorage getSigningCertificates() {
        return FSigningCertificates;
    }

    public short getSigningCertificatesDigestMethod() {
        return FSigningCertificatesDigestMethod;
    }

    public Date getSigningTime() {
        return FSigningTime;
    }

    public TElCustomTSPClient getTSPClient() {
        return FTSPClient;
    }

    public short getTimestampValidationDataDetails() {
        return FTimestampValidationDataDetails;
    }

    public short getValidationDataRefsDetails() {
        return FValidationDataRefsDetails;
    }

    public short getValidationDataRefsDigestMethod() {
        return FValidationDataRefsDigestMethod;
    }

    public short getValidationDataValuesDetails() {
        return FValidationDataValuesDetails;
    }

    public short getXAdESForm() {
        return FXAdESForm;
    }

    public short getXAdESVersion() {
        return FXAdESVersion;
    }

    public void setIgnoreTimestampFailure(boolean Value) {
        FIgnoreTimestampFailure = Value;
    }

    public void setIncludeTimestampValidationData(boolean Value) {
        FIncludeTimestampValidationData = Value;
    }

    public void setIncluded(int Value) {
        FIncluded = Value;
    }

    public void setOwnSigningCertificates(boolean Value) {
        FOwnSigningCertificates = Value;
    }

    /**
     * These setters replace the held object without freeing the old one. Destroy later passes
     * whatever object the field then holds to freeAndNil.
     */
    public void setPolicyId(TElXMLSignaturePolicyId Value) {
        FPolicyId = Value;
    }

    public void setProductionPlace(TElXMLSignatureProductionPlace Value) {
        FProductionPlace = Value;
    }

    public void setProductionPlaceV2(TElXMLSignatureProductionPlaceV2 Value) {
        FProductionPlaceV2 = Value;
    }

    /**
     * Passing the object already held does nothing, so an owned object stays owned. Any other
     * value frees an owned predecessor and is itself treated as not owned.
     */
    public final void setQualifyingProperties(TElXMLQualifyingProperties Value) {
        Object[] o;
        if (FQualifyingProperties != Value) {
            if (FOwnQualifyingProperties) {
                o = new Object[]{FQualifyingProperties};
                SBUtils.freeAndNil(o);
                FQualifyingProperties = (TElXMLQualifyingProperties) o[0];
            }
            FOwnQualifyingProperties = false;
            FQualifyingProperties = Value;
        }
    }

    public void setReferenceTimestampType(short Value) {
        FReferenceTimestampType = Value;
    }

    public void setSignedPropertiesReferenceDigestMethod(short Value) {
        FSigPropReferenceDigestMethod = Value;
    }

    public void setSignedPropertiesReferenceIndex(int Value) {
        FSigPropReferenceIndex = Value;
    }

    public void setSignerRole(TElXMLSignerRole Value) {
        FSignerRole = Value;
    }

    public void setSignerRoleV2(TElXMLSignerRoleV2 Value) {
        FSignerRoleV2 = Value;
    }

    /**
     * Same ownership rule as setQualifyingProperties. Ownership of a new storage can be handed
     * over afterwards with setOwnSigningCertificates(true).
     */
    public final void setSigningCertificates(TElCustomCertStorage Value) {
        Object[] o;
        if (FSigningCertificates != Value) {
            if (FOwnSigningCertificates) {
                o = new Object[]{FSigningCertificates};
                SBUtils.freeAndNil(o);
                FSigningCertificates = (TElCustomCertStorage) o[0];
            }
            FOwnSigningCertificates = false;
            FSigningCertificates = Value;
        }
    }

    public void setSigningCertificatesDigestMethod(short Value) {
        FSigningCertificatesDigestMethod = Value;
    }

    public void setSigningTime(Date Value) {
        FSigningTime = Value;
    }

    /**
     * A new non-null client raises forms 1, 2 and 3 to 4 and forms 9 and 10 to 11, writing the
     * field directly. Clearing the client or setting the same one leaves the form unchanged.
     */
    public final void setTSPClient(TElCustomTSPClient Value) {
        if (FTSPClient != Value) {
            FTSPClient = Value;
            if (Value != null && (FXAdESForm == 1 || FXAdESForm == 2 || FXAdESForm == 3)) {
                FXAdESForm = 4;
            }
            if (Value != null && (FXAdESForm == 9 || FXAdESForm == 10)) {
                FXAdESForm = 11;
            }
        }
    }

    public void setTimestampValidationDataDetails(short Value) {
        FTimestampValidationDataDetails = Value;
    }

    public void setValidationDataRefsDetails(short Value) {
        FValidationDataRefsDetails = Value;
    }

    public void setValidationDataRefsDigestMethod(short Value) {
        FValidationDataRefsDigestMethod = Value;
    }

    public void setValidationDataValuesDetails(short Value) {
        FValidationDataValuesDetails = Value;
    }

    /**
     * Form 1 is accepted only with version 1, forms 2 and 3 only with other versions, and extended
     * forms only with versions 3 and up. For example, version 2 with form 1 throws.
     */
    public final void setXAdESForm(short Value) {
        if ((Value == 1 && FXAdESVersion != 1) || ((Value == 2 || Value == 3) && FXAdESVersion == 1)) {

            throw new EElXMLAdESError(726280, "XAdES form not supported by this XAdES version.");
        }
        if ((FXAdESVersion == 1 || FXAdESVersion == 2) && SBXMLAdES.isExtendedXAdESForm(Value)) {

            throw new EElXMLAdESError(726280, "XAdES form not supported by this XAdES version.");
        }
        FXAdESForm = Value;
    }

    /**
     * Adjusts the current form to fit the new version. For example, form 1 with version 3 becomes
     * 3. Versions 1 and 2 map the form to its standard form, and under version 1 a resulting 2 or
     * 3 becomes 1.
     */
    public final void setXAdESVersion(short Value) {
        FXAdESVersion = Value;
        if (FXAdESForm == 1 && FXAdESVersion != 1) {
            FXAdESForm = 3;
        }
        if (FXAdESVersion == 1 || FXAdESVersion == 2) {
            FXAdESForm = SBXMLAdES.xAdESFormToStandardForm(FXAdESForm);
        }
        if ((FXAdESForm == 2 || FXAdESForm == 3)
                && FXAdESVersion == 1) {
            FXAdESForm = 1;
        }
    }

    /**
     * Stores the reference list, then timestamps the data objects once for each queued client,
     * with ids null so the AllDataObjectsTimeStamp name is used. It returns the first non-zero
     * result unless FIgnoreTimestampFailure is set, and returns 0 otherwise.
     */
    public final int timestampDataObjects(TElXMLReferenceList referenceList, TElXMLCustomFormatter formatter) {
        AdesSignerContext1 State = new AdesSignerContext1();
        int i = -1;
        State.owner = this;
        FReferences = referenceList;
        int nCount = State.owner.FAllDataObjectsTSPClients.getCount() - 1;
        if (nCount >= 0) {
            do {
                i++;
                int result = addSignedPropertiesTimestamp(State, (TElCustomTSPClient) State.owner.FAllDataObjectsTSPClients.getItem(i), null, formatter);
                if (result != 0 && !State.owner.FIgnoreTimestampFailure) return result;

            } while (nCount != i);

        }
        return 0;
    }
}
