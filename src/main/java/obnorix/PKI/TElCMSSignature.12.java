package obnorix.PKI;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElX509Certificate;

/**
 * One signer of a CMS signature. Its signed and unsigned attributes are parsed into typed
 * properties, and FPKCS7Signer holds the signer record those properties are read from.
 */
public class TElCMSSignature extends DestructibleObject
{
    /**
     * This is the source of both attribute lists that adjustSignerInfo reads.
     */
    protected TElPKCS7Signer FPKCS7Signer;

    protected Date FSigningTime;
    protected byte[] FContentType;

    protected TElCMSSignaturePolicy FSignaturePolicy;
    protected TElCMSSigningCertificate FSigningCertificate;
    protected TElCMSContentHints FContentHints;
    protected byte[] FContentIdentifier;
    protected TElCMSContentReference FContentReference;
    protected TElCMSCommitmentTypeIndication FCommitmentTypeIndication;
    protected TElCMSSignerLocation FSignerLocation;
    protected TElCMSCertificateRefs FCertificateRefs;
    protected TElCustomCertStorage FCertificateValues;
    protected TElCMSRevocationRefs FRevocationRefs;
    /**
     * Countersignatures are TElCMSSignature instances constructed with this object as their first
     * argument.
     */
    protected ArrayList FCountersignatures;
    protected ArrayList FTimestamps;
    protected ArrayList FContentTimestamps;
    protected ArrayList FValidationTimestamps;
    /**
     * Holds signed attributes that no property took. The message-digest attribute is also kept
     * here.
     */
    protected TElPKCS7Attributes FCustomSignedAttributes;
    protected TElPKCS7Attributes FCustomUnsignedAttributes;
    protected TElCMSRevocationValues FRevocationValues;
    protected TElCMSSignerAttributes FSignerAttributes;
    protected TElCMSSignaturePolicyStore FSignaturePolicyStore;

    protected String FMimeType;

    protected byte[] FMessageDigest;
    /**
     * adjustSignerInfo sets this when a v2 or v3 archive timestamp parses.
     */
    protected boolean FPreserveUnsignedAttributes;

    /**
     * Rebuilds every parsed property of this signature from FPKCS7Signer, reading the unsigned
     * attributes first and then the signed ones. Each recognised attribute fills its own property.
     * Any attribute whose Included flag stays false is copied, with all its values, into
     * FCustomUnsignedAttributes or FCustomSignedAttributes. A parse error inside a branch is
     * rethrown only when SBBaseClasses.defaultExceptionHandler returns true. Otherwise it is
     * swallowed and the attribute falls through to the custom list, unless some part of it had
     * already parsed.
     */
    public final void adjustSignerInfo()
    {
        try
        {
            byte[] AttrBuffer = new byte[0];
            boolean Included;
            int I, J, gncount, Res;
            TElASN1ConstrainedTag Tag;
            TElX509Certificate Certificate;
            TElCMSTimestamp Timestamp;
            TElCMSSignature SignaturePtr;

            // Everything the unsigned pass fills is emptied first, so calling this method again
            // does not duplicate countersignatures, timestamps or certificates.
            clearCountersignatures();
            clearTimestamps();
            FCertificateRefs.clear();
            FCertificateValues.clear();

            FSignaturePolicyStore.clear();
            FSignaturePolicyStore.setIncluded(false);

            clearValidationTimestamps();

            int unsignedCount = FPKCS7Signer.getUnauthenticatedAttributes().getCount();
            // The count is taken once. The loop only appends to FCustomUnsignedAttributes, which
            // is a different list, so the bound stays valid.
            for (I = 0; I < unsignedCount; ++I)
            {
                Included = false;

                if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_COUNTER_SIGNATURE))
                {
                    int valueCount = FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                    {
                        byte[] ItemBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(J));
                        try
                        {
                            SignaturePtr = new TElCMSSignature(this, ItemBuffer);
                            FCountersignatures.add_2(SignaturePtr);
                            // Included turns true as soon as one value parses. With three values
                            // of which one fails, the two good countersignatures are kept and the
                            // bad one is dropped. The attribute is then not copied to the custom
                            // list. Only when every value fails does the whole attribute, with all
                            // its values, go there.
                            Included = true;
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw e;
                        }
                        byte[][] BufferRef = new byte[1][];
                        ArrayHelper.initElement(BufferRef, 0);
                        BufferRef[0] = ItemBuffer;
                        SBUtils.releaseArray(BufferRef);
                        AttrBuffer = BufferRef[0];
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_TIMESTAMP_TOKEN))
                {
                    int valueCount = FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                    {
                        byte[] ItemBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(J));
                        try
                        {
                            // Plain timestamp tokens keep whatever type the constructor assigns.
                            // The validation kinds further down overwrite FTimestampType after
                            // construction.
                            Timestamp = new TElCMSTimestamp(this, ItemBuffer);
                            FTimestamps.add_2(Timestamp);
                            Included = true;
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw e;
                        }
                        byte[][] BufferRef = new byte[1][];
                        ArrayHelper.initElement(BufferRef, 0);
                        BufferRef[0] = ItemBuffer;
                        SBUtils.releaseArray(BufferRef);
                        AttrBuffer = BufferRef[0];
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_CERTIFICATE_REFS))
                {
                    try
                    {
                        // Only the first value is read, and any further values of this attribute
                        // are ignored. The same holds for the other single-value attributes below.
                        AttrBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(0));
                        try
                        {
                            FCertificateRefs.setValue(AttrBuffer);
                            FCertificateRefs.setIncluded(true);
                            Included = true;
                        }
                        finally
                        {
                            byte[][] BufferRef = new byte[1][];
                            ArrayHelper.initElement(BufferRef, 0);
                            BufferRef[0] = AttrBuffer;
                            SBUtils.releaseArray(BufferRef);
                            AttrBuffer = BufferRef[0];
                        }
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_CERTIFICATE_VALUES))
                {
                    try
                    {
                        AttrBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(0));
                        Tag = TElASN1ConstrainedTag.createInstance();
                        try
                        {
                            // The value is walked only when it loads as exactly one constructed
                            // SEQUENCE (tag 0x30). Each child of that SEQUENCE is read as one
                            // certificate.
                            if (Tag.loadFromBuffer(AttrBuffer) && Tag.getCount() == 1 && Tag.getField(0).checkType((byte) 48, true))
                            {
                                TElASN1ConstrainedTag CertsTag = (TElASN1ConstrainedTag) Tag.getField(0);
                                int certCount = CertsTag.getCount();
                                for (J = 0; J < certCount; ++J)
                                {
                                    // query the encoded size first, then save into a buffer of that size
                                    TElASN1CustomTag CertTag = CertsTag.getField(J);
                                    byte[][] BufferRef = new byte[1][];
                                    ArrayHelper.initElement(BufferRef, 0);
                                    BufferRef[0] = AttrBuffer;
                                    int[] SizeRef = {0};
                                    CertTag.saveToBuffer(BufferRef, SizeRef);
                                    AttrBuffer = BufferRef[0];
                                    int size = SizeRef[0];
                                    AttrBuffer = (byte[]) ArrayHelper.copyInto(AttrBuffer, new byte[size], false, true);

                                    CertTag = CertsTag.getField(J);
                                    BufferRef = new byte[1][];
                                    ArrayHelper.initElement(BufferRef, 0);
                                    BufferRef[0] = AttrBuffer;
                                    SizeRef = new int[] {size};
                                    CertTag.saveToBuffer(BufferRef, SizeRef);
                                    AttrBuffer = BufferRef[0];
                                    // Trims the buffer to the length the second save actually
                                    // reported.
                                    AttrBuffer = (byte[]) ArrayHelper.copyInto(AttrBuffer, new byte[SizeRef[0]], false, true);

                                    Certificate = new TElX509Certificate(null);
                                    try
                                    {
                                        Certificate.loadFromBuffer(AttrBuffer);
                                        FCertificateValues.add(Certificate, true);
                                    }
                                    catch (Exception e)
                                    {
                                        // A certificate that fails to load is skipped unless the
                                        // handler rethrows. Later certificates in the same
                                        // SEQUENCE are still read.
                                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                            throw e;
                                    }
                                    finally
                                    {
                                        // The local certificate is freed on every path: after add,
                                        // or after a swallowed load error.
                                        Object[] CertRef = {Certificate};
                                        SBUtils.freeAndNil(CertRef);
                                        Certificate = (TElX509Certificate) CertRef[0];
                                    }
                                }
                            }
                        }
                        finally
                        {
                            Object[] TagRef = {Tag};
                            SBUtils.freeAndNil(TagRef);
                            Tag = (TElASN1ConstrainedTag) TagRef[0];
                            byte[][] BufferRef = new byte[1][];
                            ArrayHelper.initElement(BufferRef, 0);
                            BufferRef[0] = AttrBuffer;
                            SBUtils.releaseArray(BufferRef);
                            AttrBuffer = BufferRef[0];
                        }
                        // Included is set whenever the handling above did not throw. That holds
                        // even when the value is not a single SEQUENCE and no certificate was
                        // added. Only a swallowed exception sends this attribute to the custom
                        // list.
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_REVOCATION_REFS))
                {
                    try
                    {
                        AttrBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(0));
                        try
                        {
                            FRevocationRefs.setValue(AttrBuffer);
                            FRevocationRefs.setIncluded(true);
                            Included = true;
                        }
                        finally
                        {
                            byte[][] BufferRef = new byte[1][];
                            ArrayHelper.initElement(BufferRef, 0);
                            BufferRef[0] = AttrBuffer;
                            SBUtils.releaseArray(BufferRef);
                            AttrBuffer = BufferRef[0];
                        }
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_REVOCATION_VALUES))
                {
                    try
                    {
                        AttrBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(0));
                        FRevocationValues.setValue(AttrBuffer);
                        FRevocationValues.setIncluded(true);
                        Included = true;
                        byte[][] BufferRef = new byte[1][];
                        ArrayHelper.initElement(BufferRef, 0);
                        BufferRef[0] = AttrBuffer;
                        SBUtils.releaseArray(BufferRef);
                        AttrBuffer = BufferRef[0];
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_ESCTIMESTAMP))
                {
                    int valueCount = FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                    {
                        byte[] ItemBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(J));
                        try
                        {
                            Timestamp = new TElCMSTimestamp(this, ItemBuffer);
                            // ESC, certs-and-CRLs and archive timestamps all share
                            // FValidationTimestamps. They are told apart only by the
                            // FTimestampType set here.
                            Timestamp.FTimestampType = TSBCMSTimestampType.cvtESC;
                            FValidationTimestamps.add_2(Timestamp);
                            Included = true;
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw e;
                        }
                        byte[][] BufferRef = new byte[1][];
                        ArrayHelper.initElement(BufferRef, 0);
                        BufferRef[0] = ItemBuffer;
                        SBUtils.releaseArray(BufferRef);
                        AttrBuffer = BufferRef[0];
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_CERTCRLTIMESTAMP))
                {
                    int valueCount = FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                    {
                        byte[] ItemBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(J));
                        try
                        {
                            Timestamp = new TElCMSTimestamp(this, ItemBuffer);
                            Timestamp.FTimestampType = TSBCMSTimestampType.cvtCertsAndCRLs;
                            FValidationTimestamps.add_2(Timestamp);
                            Included = true;
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw e;
                        }
                        byte[][] BufferRef = new byte[1][];
                        ArrayHelper.initElement(BufferRef, 0);
                        BufferRef[0] = ItemBuffer;
                        SBUtils.releaseArray(BufferRef);
                        AttrBuffer = BufferRef[0];
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_ARCHIVETIMESTAMP))
                {
                    int valueCount = FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                    {
                        byte[] ItemBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(J));
                        try
                        {
                            Timestamp = new TElCMSTimestamp(this, ItemBuffer);
                            Timestamp.FTimestampType = TSBCMSTimestampType.cvtArchive;
                            FValidationTimestamps.add_2(Timestamp);
                            Included = true;
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw e;
                        }
                        byte[][] BufferRef = new byte[1][];
                        ArrayHelper.initElement(BufferRef, 0);
                        BufferRef[0] = ItemBuffer;
                        SBUtils.releaseArray(BufferRef);
                        AttrBuffer = BufferRef[0];
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_ARCHIVETIMESTAMP2))
                {
                    int valueCount = FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                    {
                        byte[] ItemBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(J));
                        try
                        {
                            Timestamp = new TElCMSTimestamp(this, ItemBuffer);
                            Timestamp.FTimestampType = TSBCMSTimestampType.cvtArchive2;
                            FValidationTimestamps.add_2(Timestamp);
                            Included = true;
                            // Set only when a v2 archive timestamp parses. This method never sets
                            // the flag back to false, so it stays true across later calls.
                            FPreserveUnsignedAttributes = true;
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw e;
                        }
                        byte[][] BufferRef = new byte[1][];
                        ArrayHelper.initElement(BufferRef, 0);
                        BufferRef[0] = ItemBuffer;
                        SBUtils.releaseArray(BufferRef);
                        AttrBuffer = BufferRef[0];
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_ARCHIVETIMESTAMP3))
                {
                    int valueCount = FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                    {
                        byte[] ItemBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(J));
                        try
                        {
                            Timestamp = new TElCMSTimestamp(this, ItemBuffer);
                            Timestamp.FTimestampType = TSBCMSTimestampType.cvtArchive3;
                            FValidationTimestamps.add_2(Timestamp);
                            Included = true;
                            // Same rule as for v2: a parsed v3 archive timestamp sets the flag,
                            // and nothing here resets it.
                            FPreserveUnsignedAttributes = true;
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw e;
                        }
                        byte[][] BufferRef = new byte[1][];
                        ArrayHelper.initElement(BufferRef, 0);
                        BufferRef[0] = ItemBuffer;
                        SBUtils.releaseArray(BufferRef);
                        AttrBuffer = BufferRef[0];
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNATURE_POLICY_STORE))
                {
                    try
                    {
                        AttrBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(0));
                        try
                        {
                            FSignaturePolicyStore.setValue(AttrBuffer);
                            FSignaturePolicyStore.setIncluded(true);
                            Included = true;
                        }
                        finally
                        {
                            byte[][] BufferRef = new byte[1][];
                            ArrayHelper.initElement(BufferRef, 0);
                            BufferRef[0] = AttrBuffer;
                            SBUtils.releaseArray(BufferRef);
                            AttrBuffer = BufferRef[0];
                        }
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }

                if (!Included)
                {
                    TElPKCS7Attributes Attributes = FCustomUnsignedAttributes;
                    // The list grows by one and the new last slot is filled. Entries already in
                    // the list are kept, since this method does not clear it. Nothing in this
                    // method removes entries from it.
                    Attributes.setCount(Attributes.getCount() + 1);
                    gncount = FCustomUnsignedAttributes.getCount() - 1;
                    FCustomUnsignedAttributes.setAttribute(gncount, SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I)));
                    // The value list of the new slot is emptied before copying, so it holds
                    // exactly the source values.
                    FCustomUnsignedAttributes.getValue(gncount).clear();
                    int valueCount = FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                        FCustomUnsignedAttributes.getValue(gncount).add(SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(J)));
                }
            }

            // Signed-attribute properties are reset before the second pass. This way an attribute
            // absent from the signer leaves an empty value rather than an earlier one.
            FSigningCertificate.clear();
            // When no signing-time attribute is read, FSigningTime stays at the zero OLE
            // Automation date.
            FSigningTime = SBDateUtils.dateTimeFromOADate(0.0);
            FContentType = SBUtils.emptyArray();
            FContentHints.setIncluded(false);
            FContentReference.setIncluded(false);
            FContentIdentifier = SBUtils.emptyArray();
            FCommitmentTypeIndication.clear();
            FSignerLocation.clear();
            FSignerAttributes.clear();
            FMessageDigest = SBUtils.emptyArray();
            clearContentTimestamps();

            // Res keeps the ASN.1 tag of the last simple value read, across attributes
            Res = 0;
            int signedCount = FPKCS7Signer.getAuthenticatedAttributes().getCount();
            for (I = 0; I < signedCount; ++I)
            {
                Included = false;

                if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_CONTENT_TYPE))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        // TagRef is seeded with the previous Res, and the tag that was read
                        // replaces it.
                        int[] TagRef = {Res};
                        AttrBuffer = SBASN1Tree.asn1ReadSimpleValue(AttrBuffer, TagRef);
                        Res = TagRef[0];
                        // 6 is the universal ASN.1 tag for OBJECT IDENTIFIER. Any other tag leaves
                        // Included false, so the attribute is kept among the custom signed
                        // attributes.
                        if (Res == 6)
                        {
                            FContentType = SBBufferUtils.cloneArray(AttrBuffer);
                            Included = true;
                        }
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                    byte[][] BufferRef = new byte[1][];
                    ArrayHelper.initElement(BufferRef, 0);
                    BufferRef[0] = AttrBuffer;
                    SBUtils.releaseArray(BufferRef);
                    AttrBuffer = BufferRef[0];
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNING_TIME))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        int[] TagRef = {Res};
                        AttrBuffer = SBASN1Tree.asn1ReadSimpleValue(AttrBuffer, TagRef);
                        Res = TagRef[0];
                        // 23 is the universal tag for UTCTime and 24 the one for GeneralizedTime.
                        if (Res == 23)
                            FSigningTime = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(AttrBuffer), false);
                        else if (Res == 24)
                            FSigningTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(AttrBuffer));
                        // Included is set for any tag, not only 23 or 24. With another tag the
                        // attribute is consumed, nothing goes to the custom list, and FSigningTime
                        // keeps its reset value.
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                    byte[][] BufferRef = new byte[1][];
                    ArrayHelper.initElement(BufferRef, 0);
                    BufferRef[0] = AttrBuffer;
                    SBUtils.releaseArray(BufferRef);
                    AttrBuffer = BufferRef[0];
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNING_CERTIFICATE))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        // Both ESS signing-certificate attributes write into the same
                        // FSigningCertificate. If both are present, the one later in attribute
                        // order wins.
                        FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificate);
                        FSigningCertificate.setValue(AttrBuffer);
                        FSigningCertificate.setIncluded(true);
                        FSigningCertificate.setSigned(true);
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                        // After a swallowed error the signing certificate is cleared. Included
                        // stays false, so the raw attribute is kept among the custom signed
                        // attributes.
                        FSigningCertificate.clear();
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNING_CERTIFICATEV2))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificateV2);
                        FSigningCertificate.setValue(AttrBuffer);
                        FSigningCertificate.setIncluded(true);
                        FSigningCertificate.setSigned(true);
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                        FSigningCertificate.clear();
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_CONTENT_HINTS))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        FContentHints.setValue(AttrBuffer);
                        FContentHints.setIncluded(true);
                        FContentHints.setSigned(true);
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_MIME_TYPE))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        int[] TagRef = {Res};
                        AttrBuffer = SBASN1Tree.asn1ReadSimpleValue(AttrBuffer, TagRef);
                        Res = TagRef[0];
                        // 12 is the universal tag for UTF8String. Any other tag keeps the
                        // attribute in the custom list.
                        if (Res == 12)
                        {
                            FMimeType = SBStrUtils.utf8ToStr(AttrBuffer);
                            Included = true;
                        }
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_CONTENT_IDENTIFIER))
                {
                    // There is no local catch in this branch, so a read error is not swallowed
                    // here. It leaves the method through the outer handler.
                    byte[] Item = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                    int[] TagRef = {Res};
                    byte[] IdBuffer = SBASN1Tree.asn1ReadSimpleValue(Item, TagRef);
                    Res = TagRef[0];
                    // 4 is the universal tag for OCTET STRING. Any other tag keeps the attribute
                    // in the custom list.
                    if (Res == 4)
                    {
                        FContentIdentifier = SBBufferUtils.cloneArray(IdBuffer);
                        Included = true;
                    }
                    byte[][] BufferRef = new byte[1][];
                    ArrayHelper.initElement(BufferRef, 0);
                    BufferRef[0] = IdBuffer;
                    SBUtils.releaseArray(BufferRef);
                    AttrBuffer = BufferRef[0];
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_CONTENT_REFERENCE))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        FContentReference.setValue(AttrBuffer);
                        FContentReference.setIncluded(true);
                        FContentReference.setSigned(true);
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNATURE_POLICY))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        FSignaturePolicy.setValue(AttrBuffer);
                        FSignaturePolicy.setIncluded(true);
                        FSignaturePolicy.setSigned(true);
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_COMMITMENT_TYPE))
                {
                    try
                    {
                        // The whole value list is passed, not just the first item, so several
                        // commitment indications are kept together.
                        FCommitmentTypeIndication.setValues(FPKCS7Signer.getAuthenticatedAttributes().getValue(I));
                        FCommitmentTypeIndication.setIncluded(true);
                        FCommitmentTypeIndication.setSigned(true);
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNER_LOCATION))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        FSignerLocation.setValue(AttrBuffer);
                        FSignerLocation.setIncluded(true);
                        FSignerLocation.setSigned(true);
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNER_ATTRIBUTES) || SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNER_ATTRIBUTESV2))
                {
                    try
                    {
                        // Version 1 is used for the original OID, and version 2 only for the V2
                        // OID.
                        if (!SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNER_ATTRIBUTESV2))
                            FSignerAttributes.setVersion(TSBCMSSignerAttributesVersion.saVersion1);
                        else
                            FSignerAttributes.setVersion(TSBCMSSignerAttributesVersion.saVersion2);
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        FSignerAttributes.setValue(AttrBuffer);
                        FSignerAttributes.setIncluded(true);
                        FSignerAttributes.setSigned(true);
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_CONTENT_TIMESTAMP))
                {
                    int valueCount = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                    {
                        // Unlike the unsigned timestamps, the item array is passed on without a
                        // clone.
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(J);
                        try
                        {
                            Timestamp = new TElCMSTimestamp(this, AttrBuffer);
                            Timestamp.FTimestampType = TSBCMSTimestampType.cvtContent;
                            FContentTimestamps.add_2(Timestamp);
                            Included = true;
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw e;
                        }
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_MESSAGE_DIGEST))
                {
                    // the digest is read, but the attribute is still kept among the custom signed attributes
                    try
                    {
                        byte[] Item = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        int[] TagRef = new int[1];
                        byte[] DigestBuffer = SBASN1Tree.unformatAttributeValue(Item, TagRef);
                        // Res now holds the tag of the digest value, and the next simple-value
                        // read is seeded with it.
                        Res = TagRef[0];
                        FMessageDigest = DigestBuffer;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }

                if (!Included)
                {
                    TElPKCS7Attributes Attributes = FCustomSignedAttributes;
                    Attributes.setCount(Attributes.getCount() + 1);
                    gncount = FCustomSignedAttributes.getCount() - 1;
                    FCustomSignedAttributes.setAttribute(gncount, SBBufferUtils.cloneArray(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I)));
                    FCustomSignedAttributes.getValue(gncount).clear();
                    int valueCount = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                        FCustomSignedAttributes.getValue(gncount).add(SBBufferUtils.cloneArray(FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(J)));
                }
            }
        }
        catch (Throwable error)
        {
            // Any throwable, including those rethrown by the handler, leaves the method through
            // rethrow$.
            throw rethrow$(error);
        }
    }

}
