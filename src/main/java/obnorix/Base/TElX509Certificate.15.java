package obnorix.Base;

import support.ArrayHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class TElX509Certificate extends TSBBaseObject {
    protected TElCustomCryptoProvider FCryptoProvider;
    protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
    protected byte[] FPData;
    protected TElCertificateExtensions FCertificateExtensions;
    protected int FCertificateSize;
    protected int FCertificateOffset;
    protected TElAlgorithmIdentifier FSignatureAlgorithm;
    protected TElCustomCryptoProviderManager FCryptoProviderManager;

    protected TElRelativeDistinguishedName FSubjectRDN;
    protected TElPublicKeyMaterial FKeyMaterial;

    /**
     * Rebuilds FKeyMaterial from the subject public key bytes, choosing the key class by the key's
     * algorithm identifier. Any failure not claimed by the default exception handler is swallowed
     * and leaves FKeyMaterial null, so callers must check it for null.
     */
    public final void setupKeyMaterial() {
        byte[] pBuffer;
        byte[] fBuffer;
        byte[] TA;
        byte[] TB;
        String dn;

        pBuffer = new byte[0];
        dn = "";

        TA = FtbsCertificate.FSubjectPublicKeyInfo.FRawData;

        // Empty or null raw data returns before the old key material is freed, so any earlier
        // FKeyMaterial stays in place.
        if (TA == null || TA.length <= 0)
            return;

        // fBuffer is FRawData without its first byte, so it is one byte shorter. For example, 65
        // raw bytes give a 64-byte fBuffer holding raw bytes 1 through 64.
        fBuffer = (byte[])ArrayHelper.copyArray(pBuffer, new byte[(TA==null?0:TA.length) - 1], false, true);

        TA = FtbsCertificate.FSubjectPublicKeyInfo.FRawData;
        TB = fBuffer;
        SBBufferUtils.sbMove(TA, 1, TB, 0, TB==null?0:TB.length);

        // The old key material is freed before a branch is chosen. An algorithm that matches no
        // branch therefore leaves FKeyMaterial null, not stale.
        if (FKeyMaterial != null)
        {
            Object[] refKeyMaterial = {FKeyMaterial};
            SBUtils.freeAndNil(refKeyMaterial);
            FKeyMaterial = (TElPublicKeyMaterial)refKeyMaterial[0];
        }


        try
        {
            // dn is filled first so every error below names the subject. If this call throws, dn
            // stays empty in the message.
            dn = FSubjectRDN.saveToDNString();
            if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier ||
                FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier ||
                FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAOAEPAlgorithmIdentifier)
            {
                FKeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                ((TElRSAKeyMaterial)FKeyMaterial).setRawPublicKey(true);
                ((TElRSAKeyMaterial)FKeyMaterial).loadPublic(fBuffer, 0, fBuffer==null?0:fBuffer.length);
                FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
            }
            else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier)
            {
                TElASN1ConstrainedTag rawTag = null;
                FKeyMaterial = new TElDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                ((TElDSAKeyMaterial)FKeyMaterial).loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                try
                {
                    // the raw public key is the 'Y' bigint contained within an ASN.1 INTEGER
                    rawTag = TElASN1ConstrainedTag.createInstance();
                    rawTag.loadFromBuffer(fBuffer, 0, fBuffer==null ? 0 : fBuffer.length);
                    // DSA accepts two layouts: a single INTEGER (tag 2) read as Y, or a single
                    // constructed SEQUENCE (tag 48) of exactly four INTEGERs read in order as P,
                    // Q, G, Y. Anything else is rejected.
                    if ((rawTag.getCount() != 1) || (!rawTag.getField(0).checkType((byte)2, false)))
                    {
                        if ((rawTag.getCount() != 1) || (!rawTag.getField(0).checkType((byte)48, true)))
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", dn);
                        TElASN1ConstrainedTag paramsTag = (TElASN1ConstrainedTag)rawTag.getField(0);
                        if ((paramsTag.getCount() != 4) ||
                            (!paramsTag.getField(0).checkType((byte)2, false)) ||
                            (!paramsTag.getField(1).checkType((byte)2, false)) ||
                            (!paramsTag.getField(2).checkType((byte)2, false)) ||
                            (!paramsTag.getField(3).checkType((byte)2, false)))
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", dn);
                        ((TElDSAKeyMaterial)FKeyMaterial).setP(((TElASN1SimpleTag)paramsTag.getField(0)).getContent());
                        ((TElDSAKeyMaterial)FKeyMaterial).setQ(((TElASN1SimpleTag)paramsTag.getField(1)).getContent());
                        ((TElDSAKeyMaterial)FKeyMaterial).setG(((TElASN1SimpleTag)paramsTag.getField(2)).getContent());
                        ((TElDSAKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)paramsTag.getField(3)).getContent());
                    }
                    else
                        ((TElDSAKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)rawTag.getField(0)).getContent());
                } finally {
                    Object[] refTag = {rawTag};
                    SBUtils.freeAndNil(refTag);
                    rawTag = (TElASN1ConstrainedTag)refTag[0];
                }
            }
            else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElECAlgorithmIdentifier)
            {
                // a nonzero first byte of the raw key data means the data is passed on whole
                TA = FtbsCertificate.FSubjectPublicKeyInfo.FRawData;
                // TA[0] is always readable here because the length check above returned on empty
                // data. When that byte is nonzero, the EC loader gets all raw bytes including the
                // first; otherwise it gets the shortened fBuffer.
                if (TA[0] != 0)
                    fBuffer = TA;
                FKeyMaterial = new TElECKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                ((TElECKeyMaterial)FKeyMaterial).loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                ((TElECKeyMaterial)FKeyMaterial).loadPublic(fBuffer, 0, fBuffer==null?0:fBuffer.length);
            }
            else
            {
                TElASN1ConstrainedTag rawTag = null;
                // Algorithms 24 and 23 are matched by number before the EdDSA and DH type checks.
                // Their key must be a single OCTET STRING (tag 4).
                if (getPublicKeyAlgorithm() == 24)
                {
                    FKeyMaterial = new TElGOST2001KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    ((TElGOST2001KeyMaterial)FKeyMaterial).loadParameters(getPublicKeyAlgorithmIdentifier());
                    try
                    {
                        rawTag = TElASN1ConstrainedTag.createInstance();
                        rawTag.loadFromBuffer(fBuffer, 0, fBuffer==null?0:fBuffer.length);
                        if ((rawTag.getCount() != 1) || (!rawTag.getField(0).checkType((byte)4, false)))
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", dn);
                        ((TElGOST2001KeyMaterial)FKeyMaterial).setQ(((TElASN1SimpleTag)rawTag.getField(0)).getContent());
                    } finally {
                        Object[] refTag = {rawTag};
                        SBUtils.freeAndNil(refTag);
                        rawTag = (TElASN1ConstrainedTag)refTag[0];
                    }
                }
                else if (getPublicKeyAlgorithm() == 23)
                {
                    FKeyMaterial = new TElGOST94KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    ((TElGOST94KeyMaterial)FKeyMaterial).loadParameters(getPublicKeyAlgorithmIdentifier());
                    try
                    {
                        rawTag = TElASN1ConstrainedTag.createInstance();
                        rawTag.loadFromBuffer(fBuffer, 0, fBuffer==null?0:fBuffer.length);
                        if ((rawTag.getCount() != 1) || (!rawTag.getField(0).checkType((byte)4, false)))
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", dn);
                        ((TElGOST94KeyMaterial)FKeyMaterial).setY(SBBufferUtils.getReverseByteArray(((TElASN1SimpleTag)rawTag.getField(0)).getContent()));
                    } finally {
                        Object[] refTag = {rawTag};
                        SBUtils.freeAndNil(refTag);
                        rawTag = (TElASN1ConstrainedTag)refTag[0];
                    }
                }
                else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElEdDSAAlgorithmIdentifier)
                {
                    FKeyMaterial = new TElEdDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    ((TElEdDSAKeyMaterial)FKeyMaterial).loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                    ((TElEdDSAKeyMaterial)FKeyMaterial).loadPublic(fBuffer, 0, fBuffer==null?0:fBuffer.length);
                }
                else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElDHAlgorithmIdentifier)
                {
                    FKeyMaterial = new TElDHKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    ((TElDHKeyMaterial)FKeyMaterial).loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                    try
                    {
                        rawTag = TElASN1ConstrainedTag.createInstance();
                        rawTag.loadFromBuffer(fBuffer, 0, fBuffer==null?0:fBuffer.length);
                        // The DH key must be a single INTEGER (tag 2), which is used as Y.
                        if ((rawTag.getCount() != 1) || (!rawTag.getField(0).checkType((byte)2, false)))
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", dn);
                        ((TElDHKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)rawTag.getField(0)).getContent());
                    } finally {
                        Object[] refTag = {rawTag};
                        SBUtils.freeAndNil(refTag);
                        rawTag = (TElASN1ConstrainedTag)refTag[0];
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An exception the default handler does not claim is wrapped as EElX509Error, and the
            // inner catch receives it. A claimed exception is rethrown to the same inner catch,
            // where the handler is asked again.
            try
            {
                if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                    throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", dn,  e.getMessage());
                throw e;
            }
            catch (Exception E2)
            {
                // Only exceptions the handler claims leave this method. All others end with
                // FKeyMaterial freed and set to null.
                if (SBBaseClasses.defaultExceptionHandler(E2, getInternalObjectID()))
                    throw E2;
                if (FKeyMaterial != null)
                {
                    Object[] refKeyMaterial = {FKeyMaterial};
                    SBUtils.freeAndNil(refKeyMaterial);
                    FKeyMaterial = (TElPublicKeyMaterial)refKeyMaterial[0];
                }
            }
        }
    }

    /**
     * Serializes this certificate with saveToStream and parses the bytes with the JCA "X.509"
     * CertificateFactory. Bytes that factory cannot parse raise CertificateException.
     */
    public final X509Certificate toX509Certificate()  throws CertificateException{
        ByteArrayOutputStream out;
        ByteArrayInputStream str;
        CertificateFactory fact;

        X509Certificate jResult;

        out = new ByteArrayOutputStream();
        saveToStream(out);

        str = new ByteArrayInputStream(out.toByteArray());

        jResult = null;

        fact = CertificateFactory.getInstance("X.509");
            jResult = (X509Certificate)fact.generateCertificate(str);

        return jResult;
    }

    /**
     * Returns true only for a self-signed certificate whose signature verifies against its own
     * FKeyMaterial. Any other case returns false, as do exceptions the default handler does not
     * claim.
     */
    public final boolean validate() {
        TElPublicKeyCrypto cr = null;

        boolean resultValue;

        SBUtils.checkLicenseKey();

        resultValue = false;
        try
        {
            if (!getSelfSigned())
                return resultValue;

            // selecting crypto
            if (FSignatureAlgorithm == null)
                return resultValue;

            // Each branch accepts one pairing of signature identifier and public key algorithm.
            // Any pairing not listed returns false without attempting verification.
            if ((getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) && ((getPublicKeyAlgorithm() == 0) || (getPublicKeyAlgorithm() == 11)))
            {
                cr = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
                ((TElRSAPublicKeyCrypto)cr).setUseAlgorithmPrefix(true);
            }
            else if ((getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier) && (getPublicKeyAlgorithm() == 0))
            {
                cr = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
                ((TElRSAPublicKeyCrypto)cr).setUseAlgorithmPrefix(true);
            }
            else if ((getSignatureAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier) && (getPublicKeyAlgorithm() == 4))
                cr = new TElDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            else if ((getPublicKeyAlgorithm() == 21) && (getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier))
                cr = new TElECDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            else if (SBX509.isEDDSAPublicKeyAlgorithm(getPublicKeyAlgorithm()) && (getSignatureAlgorithmIdentifier() instanceof TElEdDSAAlgorithmIdentifier))
            {
                cr = new TElEdDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
                ((TElEdDSAAlgorithmIdentifier)getSignatureAlgorithmIdentifier()).setVariant(((TElEdDSAAlgorithmIdentifier)FtbsCertificate.getSubjectPublicKeyInfo().getPublicKeyAlgorithmIdentifier()).getVariant());
            }
            else if ((getPublicKeyAlgorithm() == 23) && (getSignatureAlgorithm() == 25))
                cr = new TElGOST94PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            else if ((getPublicKeyAlgorithm() == 24) && (getSignatureAlgorithm() == 26))
                cr = new TElGOST2001PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            else
                return resultValue;

            try
            {
                cr.setKeyMaterial(FKeyMaterial);
                cr.loadParameters(FSignatureAlgorithm);
                cr.setInputIsHash(false);
                // The signed region is FCertificateSize bytes of FPData starting at
                // FCertificateOffset. Only a result with ordinal 0 counts as a valid signature.
                resultValue = cr.verifyDetached(FPData, FCertificateOffset, FCertificateSize, getSignature(), 0, getSignature()==null?0:getSignature().length).fpcOrdinal() == 0;
            }
            finally
            {
                // cr is always released here, including when verification throws.
                Object[] refCrypto = {cr};
                SBUtils.freeAndNil(refCrypto);
                cr = (TElPublicKeyCrypto)refCrypto[0];
            }
        }
        catch (Exception e)
        {
            if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            {
                // do nothing
            }
            else
                throw e;
        }
        return resultValue;
    }

    /**
     * Verifies this certificate's signature with ca's key material. Unlike validate, this method
     * neither requires self-signing nor checks the license. It returns false when the CA key
     * algorithm does not fit the signature algorithm.
     */
    public final boolean validateWithCA(TElX509Certificate ca) {
        TElPublicKeyCrypto cr = null;

        boolean resultValue;

        resultValue = false;
        try
        {
            // selecting crypto
            if (FSignatureAlgorithm instanceof TElRSAAlgorithmIdentifier)
            {
                if (ca.getPublicKeyAlgorithm() != 0)
                    return resultValue;
                cr = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            }
            else if (FSignatureAlgorithm instanceof TElRSAPSSAlgorithmIdentifier)
            {
                if ((ca.getPublicKeyAlgorithm() != 0) && (ca.getPublicKeyAlgorithm() != 11))
                    return resultValue;
                cr = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            }
            else if (FSignatureAlgorithm.getAlgorithm() == 5 || FSignatureAlgorithm.getAlgorithm() == 34 || FSignatureAlgorithm.getAlgorithm() == 35)
            {
                if (!(ca.getPublicKeyAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier))
                    return resultValue;
                cr = new TElDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            }
            else if (FSignatureAlgorithm instanceof TElECDSAAlgorithmIdentifier)
            {
                if (ca.getPublicKeyAlgorithm() != 21)
                    return resultValue;
                cr = new TElECDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            }
            else if (FSignatureAlgorithm instanceof TElEdDSAAlgorithmIdentifier)
            {
                if (!SBX509.isEDDSAPublicKeyAlgorithm(ca.getPublicKeyAlgorithm()))
                    return resultValue;
                cr = new TElEdDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            }
            else if (FSignatureAlgorithm.getAlgorithm() == 25)
            {
                if (ca.getPublicKeyAlgorithm() != 23)
                    return resultValue;
                cr = new TElGOST94PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            }
            else if ((FSignatureAlgorithm.getAlgorithm() == 26) && (ca.getPublicKeyAlgorithm() == 24))
                cr = new TElGOST2001PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            else
                return resultValue;

            try
            {
                // The CA's key material is used as returned. If ca holds no usable key, the
                // failure comes from the crypto object inside the try and is handled by the catch
                // below.
                cr.setKeyMaterial(ca.getKeyMaterial());
                cr.loadParameters(FSignatureAlgorithm);
                cr.setInputIsHash(false);
                resultValue = cr.verifyDetached(FPData, FCertificateOffset, FCertificateSize, getSignature(), 0, getSignature()==null?0:getSignature().length).fpcOrdinal() == 0;
            }
            finally
            {
                Object[] refCrypto = {cr};
                SBUtils.freeAndNil(refCrypto);
                cr = (TElPublicKeyCrypto)refCrypto[0];
            }
        }
        catch (Exception E)
        {
            if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
            {
                // do nothing
            }
            else
                throw E;
        }
        return resultValue;
    }

    /**
     * Encodes the subject key identifier extension from FCertificateExtensions. The writer is
     * freed even when encoding throws.
     */
    public final byte[] writeExtensionSubjectKeyIdentifier() {
        byte[] resultValue;

        TElExtensionWriter wr;

        wr = new TElExtensionWriter(FCertificateExtensions, true);
        try
        {
            resultValue = wr.writeExtensionSubjectKeyIdentifier();
        }
        finally
        {
            Object[] refWriter = {wr};
            SBUtils.freeAndNil(refWriter);
            wr = (TElExtensionWriter)refWriter[0];
        }
        return resultValue;
    }

}
