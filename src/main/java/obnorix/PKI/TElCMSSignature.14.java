package obnorix.PKI;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;
import obnorix.Base.IElPKCS7SignedDataCommon;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Signer;

/**
 * Signature wrapper around a PKCS#7 signer. FSubject is the enclosing object, which can be a
 * message or another TElCMSSignature, as the walks in the timestamp types 3, 4 and 5 show.
 */
public class TElCMSSignature extends DestructibleObject 
{
    protected TElPKCS7Signer FPKCS7Signer;
    protected DestructibleObject FSubject;
    protected TElCMSRevocationRefs FRevocationRefs;
    protected boolean FPreserveUnsignedAttributes;
    protected int FSigningOptions;

    // Calculates the imprint covered by a validation timestamp of the supplied type.
    public final byte[] calculateValidationTimestampImprint(TSBCMSTimestampType TimestampType, int HashAlgorithm,
    		int UntilIndex, boolean CalcBuggyValue, byte[][] BuggyValue, byte[][] Value, Date UntilTime,
    		byte[][] ATSHashIndex, boolean ATSHashIndexV3)
    {
    	// Value, BuggyValue and ATSHashIndex are one-element holders used as out parameters, and
    	// the return value is the main imprint. BuggyValue[0] is set only when CalcBuggyValue is
    	// true. Value[0] gets a digest only when CalcBuggyValue is true and a secondary hash
    	// exists (types 1, 2 and 4). UntilTime is dereferenced in type 1, and ATSHashIndex[0] is
    	// read in type 5.
    	TimestampImprintState Doc; /* Doc */
    	TElClientTSPInfo TSPInfo;
    	TElHashFunction AtsHashIndexValueFunction;
        byte[] SpcList;
        byte[][] released;
        int i;
        IElPKCS7SignedDataCommon pkcs7SDC2;
        DestructibleObject cmsSigner;

        try
        {
            Doc = new TimestampImprintState();
            SpcList = new byte[0];
            AtsHashIndexValueFunction = null;
            Doc.hiddenFunc = null;
            Doc.hiddenBuggyFunc = null;
            Doc.hiddenTmpAttrs = null;
            Doc.ATSHashIndexV3 = ATSHashIndexV3;
            Doc.self = this;
            Doc.HashAlgorithm = HashAlgorithm;
            Doc.CalcBuggyValue = CalcBuggyValue;
            // Reset first, so a value from an earlier call never survives when the chosen type
            // yields none.
            Value[0] = SBUtils.emptyArray();
            Doc.Func = new TElHashFunction(Doc.HashAlgorithm, (TElCustomCryptoProvider) null);
            // Created for every type, even when CalcBuggyValue is false. Both hashes use the same
            // algorithm, so their outputs are the same length.
            Doc.BuggyFunc = new TElHashFunction(Doc.HashAlgorithm, (TElCustomCryptoProvider) null);
            try
            {
                // Ordinals 1 to 5 select the timestamp kind. Any other ordinal feeds nothing, so
                // the result is the digest of empty input.
                switch (TimestampType.fpcOrdinal())
                {
                    case 1 :
                        SpcList = Doc.self.FPKCS7Signer.getEncryptedDigest();
                        Doc.Func.update(SpcList);
                        if (Doc.CalcBuggyValue)
                        	Doc.BuggyFunc.update(SpcList);
                        // The clone is taken after the signature value, so both hashes start from
                        // the same prefix. From here, signature timestamps and refs go to the
                        // clone, while unsigned-attribute entries go to Func.
                        AtsHashIndexValueFunction = (TElHashFunction) Doc.Func.clone();
                        if (Doc.self.getTimestampCount() > 0)
                        {
                            i = Doc.self.getTimestampCount() - 1;
                            if (i >= 0)
                            {
                                // With i as the last index, this do-while visits 0..i. The i >= 0
                                // guard keeps an empty list from reaching getTimestamp(0). The
                                // same pattern is used for every list below.
                                int c = -1;
                                do
                                {
                                    c++;
                                    // Signature timestamps made after UntilTime are skipped.
                                    if ((UntilTime.compareTo(SBDateUtils.dateTimeFromOADate(0.0)) == 0)
                                            || (Doc.self.getTimestamp(c).getInfo().getTime().compareTo(UntilTime) <= 0))
                                    {
                                        SpcList = Doc.self.getTimestamp(c).save();
                                        hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_TIMESTAMP_TOKEN), SpcList, "01-signature-timestamp", AtsHashIndexValueFunction, true);
                                        // Each encoded buffer goes to releaseArray as soon as it
                                        // has been hashed, and this repeats after every save
                                        // below.
                                        released = new byte[1][];
                                        ArrayHelper.initArray(released, 0);
                                        released[0] = SpcList;
                                        SBUtils.releaseArray(released);
                                    }
                                }
                                while (i > c);
                            }
                        }
                        // Must run before the revocation refs are hashed, so they are encoded with
                        // these settings. The settings stay on FRevocationRefs after the call
                        // returns.
                        if ((Doc.self.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == SBCMS.csoDigitPADSSCompatibility)
                        {
                        	Doc.self.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
                        	Doc.self.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
                        }
                        hashAttribute(Doc, Doc.self.getCertificateRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "02-certificate-references", AtsHashIndexValueFunction, true);
                        hashAttribute(Doc, Doc.self.getRevocationRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "03-revocation-references", AtsHashIndexValueFunction, true);
                        Doc.TmpAttrs = new TElPKCS7Attributes();
                        try
                        {
                            // Either a freshly saved attribute set or a copy of the signer's
                            // stored one. In both cases the work is done on TmpAttrs, never on the
                            // signer's list.
                            if (!Doc.self.FPreserveUnsignedAttributes)
                                Doc.self.saveUnsignedAttributes(Doc.TmpAttrs);
                            else
                                Doc.self.FPKCS7Signer.getUnauthenticatedAttributes().copy(Doc.TmpAttrs);
                            // The lexicographic sort puts the attributes in DER SET OF order. With
                            // the option set, they are hashed in their stored order.
                            if ((Doc.self.getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps)
                                Doc.TmpAttrs.sortLexicographically();
                            i = Doc.TmpAttrs.getCount() - 1;
                            if (i >= 0)
                            {
                                int c = -1;
                                do
                                {
                                    c++;
                                    // Only timestamp, certificate-ref and revocation-ref
                                    // attributes from the unsigned set reach Func, and all others
                                    // are ignored. Timestamps are filtered by UntilTime as above,
                                    // and a zero OLE date means no cutoff.
                                    if (SBBufferUtils.compareContent(Doc.TmpAttrs.getAttribute(c), SBConstants.SB_OID_TIMESTAMP_TOKEN))
                                    {
                                        TSPInfo = new TElClientTSPInfo();
                                        try
                                        {
                                            if (Doc.TmpAttrs.getValue(c).getCount() > 0)
                                                TSPInfo.parseCMS(Doc.TmpAttrs.getValue(c).getItem(0), false);
                                            if ((UntilTime.compareTo(SBDateUtils.dateTimeFromOADate(0.0)) == 0)
                                                    || (TSPInfo.getTime().compareTo(UntilTime) <= 0))
                                                hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_TIMESTAMP_TOKEN), Doc.TmpAttrs.getValue(c).getItem(0), "101-signature-timestamp", Doc.Func, false);
                                        }
                                        finally
                                        {
                                            // freeAndNil takes a one-element array, so the cleared
                                            // reference is read back into the local.
                                            Object[] os = {TSPInfo};
                                            SBUtils.freeAndNil(os);
                                            TSPInfo = (TElClientTSPInfo) os[0];
                                        }
                                    }
                                    else if (SBBufferUtils.compareContent(Doc.TmpAttrs.getAttribute(c), SBConstants.SB_OID_CERTIFICATE_REFS))
                                        hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_REFS), Doc.TmpAttrs.getValue(c).getItem(0), "xxx", Doc.Func, false);
                                    else if (SBBufferUtils.compareContent(Doc.TmpAttrs.getAttribute(c), SBConstants.SB_OID_REVOCATION_REFS))
                                        hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_REFS), Doc.TmpAttrs.getValue(c).getItem(0), "yyy", Doc.Func, false);
                                }
                                while (i > c);
                            }
                        }
                        finally
                        {
                            Object[] os = {Doc.TmpAttrs};
                            SBUtils.freeAndNil(os);
                            Doc.TmpAttrs = (TElPKCS7Attributes) os[0];
                        }
                        {
                            // The cloned digest becomes the buggy value, the former buggy digest the plain value.
                            TElHashFunction swapFunc = Doc.BuggyFunc;
                            // After the swap, every hash object is still held by exactly one
                            // variable, so the finally block frees each once.
                            Doc.BuggyFunc = AtsHashIndexValueFunction;
                            AtsHashIndexValueFunction = swapFunc;
                        }
                        break;
                    // Like type 1, but the signature value and signature timestamps are not
                    // hashed, and the attributes are always sorted.
                    case 2 :
                        if ((Doc.self.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == SBCMS.csoDigitPADSSCompatibility)
                        {
                        	Doc.self.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
                        	Doc.self.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
                        }
                        // Func is still empty here, so the clone starts from empty input.
                        AtsHashIndexValueFunction = (TElHashFunction) Doc.Func.clone();
                        // Adding all refs.
                        hashAttribute(Doc, Doc.self.getCertificateRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", AtsHashIndexValueFunction, true);
                        hashAttribute(Doc, Doc.self.getRevocationRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", AtsHashIndexValueFunction, true);
                        Doc.TmpAttrs = new TElPKCS7Attributes();
                        try
                        {
                            if (!Doc.self.FPreserveUnsignedAttributes)
                                Doc.self.saveUnsignedAttributes(Doc.TmpAttrs);
                            else
                                Doc.self.FPKCS7Signer.getUnauthenticatedAttributes().copy(Doc.TmpAttrs);
                            Doc.TmpAttrs.sortLexicographically();
                            i = Doc.TmpAttrs.getCount() - 1;
                            if (i >= 0)
                            {
                                int c = -1;
                                do
                                {
                                    c++;
                                    if (SBBufferUtils.compareContent(Doc.TmpAttrs.getAttribute(c), SBConstants.SB_OID_CERTIFICATE_REFS))
                                        hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_REFS), Doc.TmpAttrs.getValue(c).getItem(0), "xxx", Doc.Func, false);
                                    else if (SBBufferUtils.compareContent(Doc.TmpAttrs.getAttribute(c), SBConstants.SB_OID_REVOCATION_REFS))
                                        hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_REFS), Doc.TmpAttrs.getValue(c).getItem(0), "yyy", Doc.Func, false);
                                }
                                while (i > c);
                            }
                        }
                        finally
                        {
                            Object[] os = {Doc.TmpAttrs};
                            SBUtils.freeAndNil(os);
                            Doc.TmpAttrs = (TElPKCS7Attributes) os[0];
                        }
                        {
                            // The cloned digest becomes the buggy value, the former buggy digest the plain value.
                            TElHashFunction swapFunc = Doc.BuggyFunc;
                            Doc.BuggyFunc = AtsHashIndexValueFunction;
                            AtsHashIndexValueFunction = swapFunc;
                        }
                        break;
                    case 3 :
                        // Climbs the FSubject chain through nested signatures to the enclosing
                        // message. A null subject ends with error 9251.
                        cmsSigner = Doc.self.FSubject;
                        while (!(cmsSigner instanceof TElSignedCMSMessage) && !(cmsSigner instanceof TElSignedAndEnvelopedCMSMessage))
                        {
                            if (cmsSigner instanceof TElCMSSignature)
                                cmsSigner = ((TElCMSSignature) cmsSigner).FSubject;
                            if (cmsSigner == null)
                                break;
                        }
                        if (cmsSigner == null)
                            throw new EElCMSError(9251, "No signed data found");
                        // csoUsePlainContentForTimestampHashes selects the plain-content form for
                        // both hashes.
                        Doc.self.addToDigest(Doc.Func, ((TElSignedCMSMessage)cmsSigner).FContent, (Doc.self.getSigningOptions() & SBCMS.csoUsePlainContentForTimestampHashes) == SBCMS.csoUsePlainContentForTimestampHashes);
                        if (Doc.CalcBuggyValue)
                            Doc.self.addToDigest(Doc.BuggyFunc, ((TElSignedCMSMessage)cmsSigner).FContent, (Doc.self.getSigningOptions() & SBCMS.csoUsePlainContentForTimestampHashes) == SBCMS.csoUsePlainContentForTimestampHashes);
                        // In type 3 the order is fixed: content, signed attributes, signature
                        // value, signature timestamps, certificate refs, revocation refs,
                        // certificate values, revocation values, then ESC, cert/CRL and archive
                        // validation timestamps. Any reordering changes the imprint.
                        SpcList = Doc.self.FPKCS7Signer
                        	.getAuthenticatedAttributesPlain();
                        Doc.Func.update(SpcList);
                        if (Doc.CalcBuggyValue)
                             Doc.BuggyFunc.update(SpcList);
                        released = new byte[1][];
                        ArrayHelper.initArray(released, 0);
                        released[0] = SpcList;
                        SBUtils.releaseArray(released);
                        SpcList = Doc.self.FPKCS7Signer.getEncryptedDigest();
                        Doc.Func.update(SpcList);
                        if (Doc.CalcBuggyValue)
                             Doc.BuggyFunc.update(SpcList);
                        released = new byte[1][];
                        ArrayHelper.initArray(released, 0);
                        released[0] = SpcList;
                        SBUtils.releaseArray(released);
                        //!Time-stamp token
                        i = Doc.self.getTimestampCount() - 1;
                        if (i >= 0)
                        {
                        	int c = -1;
                        	do
                        	{
                            	c++;
                                SpcList = Doc.self.getTimestamp(c).save();
                                hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_TIMESTAMP_TOKEN), SpcList, "", null, true);
                                released = new byte[1][];
                                ArrayHelper.initArray(released, 0);
                                released[0] = SpcList;
                                SBUtils.releaseArray(released);
                            }
                        	while (i > c);
                        }
                        // Adding all refs.
                        hashAttribute(Doc, Doc.self.getCertificateRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", null, true);
                        // Here the PAdES settings are applied after the certificate refs and
                        // before the revocation refs are hashed.
                        if ((Doc.self.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == SBCMS.csoDigitPADSSCompatibility)
                        {
                        	Doc.self.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
                        	Doc.self.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
                        }
                        hashAttribute(Doc, Doc.self.getRevocationRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", null, true);
                        //! Certificate values
                        SpcList = Doc.self.saveCertValuesAttribute(
                        		Doc.self.getCertificateValues());
                        hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_VALUES), SpcList, "", null, true);
                        released = new byte[1][];
                        ArrayHelper.initArray(released, 0);
                        released[0] = SpcList;
                        SBUtils.releaseArray(released);
                        //! revocation values
                        hashAttribute(Doc, Doc.self.getRevocationValues(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", null, true);
                    	// Adding all ESC timestamps.
                    	i = Doc.self.getValidationTimestampCount() - 1;
                        if (i >= 0)
                        {
                        	int c = -1;
                        	do
                        	{
                            	c++;
                                // Ordinal 1 is paired with the ESC timestamp OID, 2 with the
                                // cert/CRL timestamp OID and 3 with the archive timestamp OID.
                                if (Doc.self.getValidationTimestamp(c).getTimestampType().fpcOrdinal() == 1)
                                {
                                    SpcList = Doc.self.getValidationTimestamp(c).save();
                                    hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_ESCTIMESTAMP), SpcList, "", null, true);
                                    released = new byte[1][];
                                    ArrayHelper.initArray(released, 0);
                                    released[0] = SpcList;
                                    SBUtils.releaseArray(released);
                                }
                            }
                        	while (i > c);
                        }
                        // Adding all cert/CRL timestamps.
                        i = Doc.self.getValidationTimestampCount() - 1;
                        if (i >= 0)
                        {
                        	int c = -1;
                        	do
                        	{
                            	c++;
                                if (Doc.self.getValidationTimestamp(c).getTimestampType().fpcOrdinal() == 2)
                                {
                                    SpcList = Doc.self.getValidationTimestamp(c).save();
                                    hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_CERTCRLTIMESTAMP), SpcList, "", null, true);
                                    released = new byte[1][];
                                    ArrayHelper.initArray(released, 0);
                                    released[0] = SpcList;
                                    SBUtils.releaseArray(released);
                                }
                            }
                        	while (i > c);
                        }
                        // Adding archive timestamps that precede UntilIndex (all of them if UntilIndex is -1).
                        i = Doc.self.getValidationTimestampCount() - 1;
                        if (i >= 0)
                        {
                        	int c = -1;
                        	do
                        	{
                            	c++;
                            	// UntilIndex indexes all validation timestamps, not only archive
                            	// ones, and is exclusive. For example, with [archive, ESC,
                            	// archive] and UntilIndex 2, only the first is hashed. Any
                            	// negative value other than -1 stops at index 0, so no archive
                            	// timestamp is hashed.
                            	if ((UntilIndex != -1) && (UntilIndex <= c))
                            	    break;
                                if (Doc.self.getValidationTimestamp(c).getTimestampType().fpcOrdinal() == 3)
                                {
                                    SpcList = Doc.self.getValidationTimestamp(c).save();
                                    hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP), SpcList, "", null, true);
                                    released = new byte[1][];
                                    ArrayHelper.initArray(released, 0);
                                    released[0] = SpcList;
                                    SBUtils.releaseArray(released);
                                }
                            }
                        	while (i > c);
                        }
                        break;
                    case 4 :
                        pkcs7SDC2 = Doc.self.getSignedData();
                        if (pkcs7SDC2 == null)
                            throw new EElCMSError(9251, "No signed data found");
                        cmsSigner = Doc.self.FSubject;
                        while (!(cmsSigner instanceof TElSignedCMSMessage) && !(cmsSigner instanceof TElSignedAndEnvelopedCMSMessage))
                        {
                            if (cmsSigner instanceof TElCMSSignature)
                                cmsSigner = ((TElCMSSignature) cmsSigner).FSubject;
                            if (cmsSigner == null)
                                break;
                        }
                        if (cmsSigner == null)
                            throw new EElCMSError(9251, "No signed data found");
                        else
                        {
                            // Unless csoSkipEnvContentInfoOnSigArchival is set, the content is
                            // wrapped in the enveloping prefix. The postfix below is added only
                            // when the non-DER prefix was used.
                            if ((Doc.self.getSigningOptions() & SBCMS.csoSkipEnvContentInfoOnSigArchival) == 0)
                            {
                                if ((Doc.self.getSigningOptions() & SBCMS.csoDEREncodeContentForATSv2) == SBCMS.csoDEREncodeContentForATSv2)
                                    SpcList = pkcs7SDC2.getEnvelopedContentPrefixDER();
                                else
                                    SpcList = pkcs7SDC2.getEnvelopedContentPrefix();
                                Doc.Func.update(SpcList);
                                // In type 4 BuggyFunc is fed whatever CalcBuggyValue says, but it
                                // is finished only when CalcBuggyValue is true.
                                Doc.BuggyFunc.update(SpcList);
                                released = new byte[1][];
                                ArrayHelper.initArray(released, 0);
                                released[0] = SpcList;
                                SBUtils.releaseArray(released);
                                SpcList = released[0];
                            }
                            Doc.self.addToDigest(Doc.Func, ((TElSignedCMSMessage)cmsSigner).FContent, false);
                            Doc.self.addToDigest(Doc.BuggyFunc, ((TElSignedCMSMessage)cmsSigner).FContent, false);
                            if ((Doc.self.getSigningOptions() & SBCMS.csoSkipEnvContentInfoOnSigArchival) == 0)
                            {
                                if ((Doc.self.getSigningOptions() & SBCMS.csoDEREncodeContentForATSv2) == 0)
                                {
                                    SpcList = pkcs7SDC2.getEnvelopedContentPostfix();
                                    Doc.Func.update(SpcList);
                                    Doc.BuggyFunc.update(SpcList);
                                    released = new byte[1][];
                                    ArrayHelper.initArray(released, 0);
                                    released[0] = SpcList;
                                    SBUtils.releaseArray(released);
                                    SpcList = released[0];
                                }
                            }
                            // Certificates, CRLs, then the signer's archival encoding. This order
                            // is part of the imprint.
                            Doc.Func.update(pkcs7SDC2.getEncodedCertificates());
                            Doc.BuggyFunc.update(pkcs7SDC2.getEncodedCertificates());
                            Doc.Func.update(pkcs7SDC2.getEncodedCRLs());
                            Doc.BuggyFunc.update(pkcs7SDC2.getEncodedCRLs());
                            Doc.Func.update(Doc.self.FPKCS7Signer.getArchivalEncodedValue());
                            Doc.BuggyFunc.update(Doc.self.FPKCS7Signer.getArchivalEncodedValue());
                            Doc.TmpAttrs = new TElPKCS7Attributes();
                            try
                            {
                                Doc.self.FPKCS7Signer.getUnauthenticatedAttributes().copy(Doc.TmpAttrs);
                                if (UntilIndex >= 0)
                                {
                                    // Removes the archive timestamp attributes that are not older than the one at UntilIndex.
                                    int j = 0;
                                    int atsIndex = 0;
                                    while (j < Doc.TmpAttrs.getCount())
                                    {
                                        // The n-th v2/v3 archive attribute is paired with the n-th
                                        // validation timestamp of ordinal 4 or 5. This assumes
                                        // both lists are in the same order.
                                        if (SBBufferUtils.compareContent(Doc.TmpAttrs.getAttribute(j), SBConstants.SB_OID_ARCHIVETIMESTAMP2)
                                                || SBBufferUtils.compareContent(Doc.TmpAttrs.getAttribute(j), SBConstants.SB_OID_ARCHIVETIMESTAMP3))
                                        {
                                            boolean removed = false;
                                            int k = Doc.self.getValidationTimestampCount() - 1;
                                            if (k >= 0)
                                            {
                                                int atsToDelPos = 0;
                                            	int c = -1;
                                            	do
                                            	{
                                                	c++;
        	                                        if ((Doc.self.getValidationTimestamp(c).getTimestampType().fpcOrdinal() == 4)
        	                                                || (Doc.self.getValidationTimestamp(c).getTimestampType().fpcOrdinal() == 5))
        	                                        {
        	                                            if (atsToDelPos == atsIndex)
        	                                            {
        	                                                // Only a paired timestamp strictly earlier than the
        	                                                // one at UntilIndex is kept. Equal or later ones are
        	                                                // removed, including the one at UntilIndex itself.
        	                                                // UntilIndex must be a valid validation-timestamp
        	                                                // index here.
        	                                                if (SBDateUtils.dateTimeCompare(Doc.self.getValidationTimestamp(c).getInfo().getTime(), Doc.self.getValidationTimestamp(UntilIndex).getInfo().getTime()) < 0)
        	                                                    break;
        	                                                Doc.TmpAttrs.remove(j);
        	                                                removed = true;
        	                                                break;
        	                                            }
        	                                            atsToDelPos = atsToDelPos + 1;
        	                                        }
                                                }
                                            	while (k > c);
                                            }
                                            // j advances only when nothing was removed, because
                                            // remove shifts the later entries down one place. An
                                            // attribute with no paired timestamp is kept.
                                            if (!removed)
                                                j++;
                                            // Counts every v2/v3 attribute seen, removed or not,
                                            // so the pairing follows the original positions.
                                            atsIndex++;
                                        }
                                        else
                                            j++;
                                    }
                                }
                                if (CalcBuggyValue)
                                {
                                    // The buffer is sized from size[0] after the first save and
                                    // trimmed to size[0] after the second.
                                    int[] size = new int[]{0};
                                    Doc.TmpAttrs.saveToBuffer(SpcList, size);
                                    SpcList = (byte[])ArrayHelper.setLength(SpcList, new byte[size[0]], false, true);
                                    Doc.TmpAttrs.saveToBuffer(SpcList, size);
                                    SpcList = (byte[])ArrayHelper.setLength(SpcList, new byte[size[0]], false, true);
                                    // Context-specific constructed [1] tag instead of the SET tag.
                                    SpcList[0] = (byte)(0xa0 | 0x00 | 0x20 | 0x01);
                                    // 0xa0|0x00|0x20|0x01 = 0xA1. Only the leading tag octet
                                    // changes, while the length and content octets stay as saved.
                                    Doc.BuggyFunc.update(SpcList);
                                    released = new byte[1][];
                                    ArrayHelper.initArray(released, 0);
                                    released[0] = SpcList;
                                    SBUtils.releaseArray(released);
                                }
                                if (CalcBuggyValue)
                                {
                                    // Raw sequences are rebuilt after the removals above, so the
                                    // removed attributes are not hashed.
                                    Doc.TmpAttrs.recalculateRawAttributeSequences();
                                    // The clone is taken from Func before sorting. Value therefore
                                    // covers the attributes in stored order, while the returned
                                    // imprint covers them sorted.
                                    AtsHashIndexValueFunction = (TElHashFunction) Doc.Func.clone();
                                    {
                                        for (i = 0; i <= (Doc.TmpAttrs.getCount() - 1); i++)
                                            AtsHashIndexValueFunction.update(Doc.TmpAttrs.getRawAttributeSequence(i));
                                    }
                                }
                                Doc.TmpAttrs.sortLexicographically();
                                {
                                    for (i = 0; i <= (Doc.TmpAttrs.getCount() - 1); i++)
                                        Doc.Func.update(Doc.TmpAttrs.getRawAttributeSequence(i));
                                }
                            }
                            finally
                            {
                                Object[] os = {Doc.TmpAttrs};
                                SBUtils.freeAndNil(os);
                                Doc.TmpAttrs = (TElPKCS7Attributes) os[0];
                            }
                        }
                        break;
                    case 5 :
                        {
                            pkcs7SDC2 = Doc.self.getSignedData();
                            if (pkcs7SDC2 == null)
                                throw new EElCMSError(9251, "No signed data found");
                            cmsSigner = Doc.self.FSubject;
                            // Only TElSignedCMSMessage ends this walk, unlike types 3 and 4.
                            while (!(cmsSigner instanceof TElSignedCMSMessage))
                            {
                                if (cmsSigner instanceof TElCMSSignature)
                                    cmsSigner = ((TElCMSSignature) cmsSigner).FSubject;
                                if (cmsSigner == null)
                                    break;
                            }
                            if (cmsSigner == null)
                                throw new EElCMSError(9251, "No signed data found");
                            // Content type, content digest and the signer's archival encoding.
                            SpcList = SBASN1Tree.formatAttributeValue(6, pkcs7SDC2.getContentType());
                            Doc.Func.update(SpcList);
                            // A stored content hash for the same algorithm is reused. The content
                            // is hashed in plain form only when no such hash exists or it is
                            // empty.
                            byte[] knownHash = ((TElSignedCMSMessage) cmsSigner).FContent.getKnownHashByAlg(Doc.HashAlgorithm);
                            if ((knownHash == null) || (knownHash.length == 0))
                            {
                                TElHashFunction contentHashFunction = new TElHashFunction(Doc.HashAlgorithm, (TElCustomCryptoProvider) null);
                                try
                                {
                                    Doc.self.addToDigest(contentHashFunction, ((TElSignedCMSMessage) cmsSigner).FContent, true);
                                    knownHash = contentHashFunction.finish();
                                }
                                finally
                                {
                                    Object[] os = {contentHashFunction};
                                    SBUtils.freeAndNil(os);
                                    contentHashFunction = (TElHashFunction) os[0];
                                }
                            }
                            Doc.Func.update(knownHash);
                            Doc.Func.update(Doc.self.FPKCS7Signer.getArchivalEncodedValue());
                            // A supplied non-empty index is hashed as given. Otherwise one is
                            // built, and it is returned to the caller through ATSHashIndex[0].
                            if ((ATSHashIndex[0] != null) && (ATSHashIndex[0].length != 0))
                            {
                                // A hash index that fails the check spoils the imprint with random data.
                                if (((Doc.self.getSigningOptions() & SBCMS.csoCheckATSHashIndexElements) == SBCMS.csoCheckATSHashIndexElements)
                                        && !checkATSHashIndex(Doc, (TElSignedCMSMessage) cmsSigner, Doc.self.FPKCS7Signer, ATSHashIndex[0]))
                                {
                                    // After a failed check, 32 random bytes are hashed into Func,
                                    // so the imprint cannot match any timestamp over the real
                                    // data. The index is still appended afterwards.
                                    byte[] randomData = (byte[]) ArrayHelper.setLength(knownHash, new byte[32], false, true);
                                    SBRandom.sbRndGenerate(randomData, 0, randomData != null ? randomData.length : 0);
                                    Doc.Func.update(randomData, 0, randomData != null ? randomData.length : 0);
                                }
                            }
                            else
                                ATSHashIndex[0] = prepareATSHashIndex(Doc, (TElSignedCMSMessage) cmsSigner, Doc.self.FPKCS7Signer);
                            // The hash index is always the last input to the type 5 imprint.
                            Doc.Func.update(ATSHashIndex[0]);
                        }
                        break;
                    default :
                        break;
                }
                {
                	// Type 5 never feeds BuggyFunc, so there BuggyValue is the digest of empty
                	// input.
                	byte[] tmp2 = Doc.Func.finish();
                    if (Doc.CalcBuggyValue)
                    {
                        BuggyValue[0] = Doc.BuggyFunc.finish();
                        {
                            if (AtsHashIndexValueFunction != null)
                                Value[0] = AtsHashIndexValueFunction.finish();
                        }
                    }
                    return tmp2;
                }
            }
            finally
            {
                // All three hash objects are freed even when an exception escapes. Ones never
                // created are still null.
                Object[] os = {Doc.Func};
                SBUtils.freeAndNil(os);
                Doc.Func = (TElHashFunction) os[0];
                Object[] os1 = {Doc.BuggyFunc};
                SBUtils.freeAndNil(os1);
                Doc.BuggyFunc = (TElHashFunction) os1[0];
                Object[] os2 = {AtsHashIndexValueFunction};
                SBUtils.freeAndNil(os2);
                AtsHashIndexValueFunction = (TElHashFunction) os2[0];
            }
        }
        catch (Throwable undeclared)
        {
            // Any throwable, checked or not, leaves through rethrow.
            throw rethrow(undeclared);
        }
    }
}
