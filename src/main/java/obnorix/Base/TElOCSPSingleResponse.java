/*
 * Parses one OCSP single-response ASN.1 structure into certificate ID parts (hash algorithm,
 * issuer name and key hashes, serial number), a status code, revocation data and update times.
 * loadFromTag must run first to fill these fields. certMatches and signerMatches then recompute
 * the ID hashes for a certificate or PKCS#7 issuer with the stored hash algorithm and compare them
 * with the parsed values.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElOCSPSingleResponse extends DestructibleObject
{
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Set by loadFromTag to 0, 1 or 2 from the tag found in field 1 of the response.
     */
    short FCertStatus;
    /**
     * Flag value from enumToReasonFlag, or 0 when no reason is present.
     */
    int FRevocationReasons;
    int FHashAlgorithm;
    byte[] FIssuerNameHash;
    byte[] FIssuerKeyHash;
    byte[] FSerialNumber;
    java.util.Date FRevocationTime;
    java.util.Date FThisUpdate;
    java.util.Date FNextUpdate;
    
    public TElOCSPSingleResponse() {
        super();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    public void Destroy() {
        super.Destroy();
    }
    
    /**
     * Builds the name and key hashes for cert under FHashAlgorithm, then requires the name hash to
     * equal FIssuerNameHash and the serial to correspond; the key hash is compared only when
     * caCert is not null.
     */
    public final boolean certMatches(obnorix.Base.TElX509Certificate cert, obnorix.Base.TElX509Certificate caCert)
    {
        boolean result;
        byte[] namehash = new byte[0];
        byte[] keyhash = new byte[0];
        
        result = false;
        
        try 
        {
            // Single-element arrays act as output parameters, and the hashes are read back from
            // them after the call.
            byte[][] temp0_ = new byte[1][];
            ArrayHelper.initArray(temp0_, 0);
            temp0_[0] = namehash;
            byte[][] temp1_ = new byte[1][];
            ArrayHelper.initArray(temp1_, 0);
            temp1_[0] = keyhash;
            SBOCSPClient.getOCSPCertID(cert, caCert, FHashAlgorithm, temp0_, temp1_);
            namehash = temp0_[0];
            keyhash = temp1_[0];
            
            if (SBBufferUtils.compareContent(namehash, FIssuerNameHash) && SBX509.serialNumberCorresponds(cert, FSerialNumber))
            {
                if (caCert == null)
                    result = true;
                else 
                    result = SBBufferUtils.compareContent(keyhash, FIssuerKeyHash);
                
            }
        } 
        catch (java.lang.Exception e) 
        {
            // When defaultExceptionHandler returns true the exception is rethrown; otherwise it is
            // swallowed and the method returns false.
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            
        } 
        
        return result;
    }
    
    public short getCertStatus() {
        return FCertStatus;
    }
    
    public int getHashAlgorithm() {
        return FHashAlgorithm;
    }
    
    public byte[] getIssuerKeyHash() {
        return FIssuerKeyHash;
    }
    
    public byte[] getIssuerNameHash() {
        return FIssuerNameHash;
    }
    
    public java.util.Date getNextUpdate() {
        return FNextUpdate;
    }
    
    public int getRevocationReasons() {
        return FRevocationReasons;
    }
    
    public java.util.Date getRevocationTime() {
        return FRevocationTime;
    }
    
    public byte[] getSerialNumber() {
        return FSerialNumber;
    }
    
    public java.util.Date getThisUpdate() {
        return FThisUpdate;
    }
    
    public final void loadFromTag(TElASN1ConstrainedTag tag) {
        byte[] oid = new byte[0];
        int i  = 0;
        byte[] namehash = new byte[0];
        TElASN1ConstrainedTag ctag;
        TElASN1ConstrainedTag ConstrainedTag;
        
        // The outer tag must be a SEQUENCE (48) with at least three fields: a constructed SEQUENCE
        // cert ID first and a GeneralizedTime (24) third.
        if ((tag.getTagId() & 255) != 48)
            throw new EElOCSPError("Invalid single OCSP response");
        
        if ((tag.getCount() < 3) || !tag.getField(0).checkType((byte) 48, true) || !tag.getField(2).checkType((byte) 24, false))
            throw new EElOCSPError("Invalid single OCSP response");
        
        ctag = (TElASN1ConstrainedTag) tag.getField(0);
        // The cert ID must hold exactly four fields: an algorithm identifier, two OCTET STRINGs
        // (4) and an INTEGER (2) serial.
        if (ctag.getCount() != 4)
            throw new EElOCSPError("Invalid single OCSP response");
        
        if (!ctag.getField(0).checkType((byte) 48, true) || 
                !ctag.getField(1).checkType((byte) 4, false) || 
                !ctag.getField(2).checkType((byte) 4, false) || 
                !ctag.getField(3).checkType((byte) 2, false))
            throw new EElOCSPError("Invalid single OCSP response");
        
        byte[][] temp0_ = new byte[1][];
        ArrayHelper.initArray(temp0_, 0);
        temp0_[0] = oid;
        byte[][] temp1_ = new byte[1][];
        ArrayHelper.initArray(temp1_, 0);
        temp1_[0] = namehash;
        // A nonzero result means the algorithm identifier could not be read, and the whole
        // response is rejected.
        i = SBPKCS7Utils.processAlgorithmIdentifier(ctag.getField(0), temp0_, temp1_, false);
        oid = temp0_[0];
        namehash = temp1_[0];
        
        if (i != 0)
            throw new EElOCSPError("Invalid single OCSP response");
        
        // The hashes and serial are kept as raw content bytes, so later matching compares them
        // byte for byte.
        FHashAlgorithm = SBConstants.getHashAlgorithmByOID(oid);
        FIssuerNameHash = ((obnorix.Base.TElASN1SimpleTag)ctag.getField(1)).getContent();
        FIssuerKeyHash = ((obnorix.Base.TElASN1SimpleTag)ctag.getField(2)).getContent();
        FSerialNumber = ((obnorix.Base.TElASN1SimpleTag)ctag.getField(3)).getContent();
        /* get status */
        FCertStatus = 2;
        // Status stays 2 unless field 1 is a primitive context tag 0 (-128), giving 0, or a
        // constructed context tag 1 (-95), giving 1.
        if (!tag.getField(1).checkType((byte) -128, false))
        {
            if (tag.getField(1).checkType((byte) -95, true))
            {
                FCertStatus = 1;
                ctag = (TElASN1ConstrainedTag) tag.getField(1);
                // This branch needs at least one child, and its first child becomes the revocation
                // time only when it is a GeneralizedTime.
                if (ctag.getCount() < 1)
                    throw new EElOCSPError("Invalid single OCSP response");
                
                if (ctag.getField(0).checkType((byte) 24, false))
                    FRevocationTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((obnorix.Base.TElASN1SimpleTag)ctag.getField(0)).getContent()));
                
                // Reasons reset to 0 and change only when a second child is a constructed context
                // tag 0 (-96) wrapping exactly one primitive integer.
                FRevocationReasons = 0;
                if ((ctag.getCount() > 1) && ctag.getField(1).checkType((byte) -96, true))
                {
                    ConstrainedTag = (TElASN1ConstrainedTag) ctag.getField(1); 
                    if (ConstrainedTag.getCount() == 1 && !ConstrainedTag.getField(0).getIsConstrained())
                        FRevocationReasons = SBOCSPCommon.enumToReasonFlag(SBASN1Tree.asn1ReadInteger(((obnorix.Base.TElASN1SimpleTag)ConstrainedTag.getField(0)))); 
                }
            }
        } 
        else 
            FCertStatus = 0;
        
        /* get times */
        if (!tag.getField(2).checkType((byte) 24, false))
            throw new EElOCSPError("Invalid single OCSP response");
        
        // Next update falls back to emptyDateTime unless field 3 is a constructed context tag 0
        // wrapping exactly one GeneralizedTime; a missing or different field 3 is ignored, not
        // rejected.
        FThisUpdate = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((obnorix.Base.TElASN1SimpleTag)tag.getField(2)).getContent()));
        FNextUpdate = SBDateUtils.emptyDateTime();
        if ((tag.getCount() > 3) && tag.getField(3).checkType((byte) -96, true))
        {
            ctag = (TElASN1ConstrainedTag) tag.getField(3);
            if ((ctag.getCount() == 1) && ctag.getField(0).checkType((byte) 24, false))
                FNextUpdate = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((obnorix.Base.TElASN1SimpleTag)ctag.getField(0)).getContent()));
            
        }
    }
    
    public void setCertStatus(short value) {
        FCertStatus = value;
    }
    
    public void setRevocationReasons(int value) {
        FRevocationReasons = value;
    }
    
    public void setRevocationTime(java.util.Date value) {
        FRevocationTime = value;
    }
    
    public void setSerialNumber(byte[] value) {
        FSerialNumber = value;
    }
    
    /**
     * Same check as certMatches but for a PKCS#7 issuer, whose serial is compared byte for byte
     * with FSerialNumber instead of through serialNumberCorresponds.
     */
    public final boolean signerMatches(obnorix.Base.TElPKCS7Issuer issuer, obnorix.Base.TElX509Certificate caCert)
    {
        boolean result;
        byte[] namehash = new byte[0];
        byte[] keyhash = new byte[0];
        
        result = false;
        
        try 
        {
            byte[][] temp0_ = new byte[1][];
            ArrayHelper.initArray(temp0_, 0);
            temp0_[0] = namehash;
            byte[][] temp1_ = new byte[1][];
            ArrayHelper.initArray(temp1_, 0);
            temp1_[0] = keyhash;
            SBOCSPClient.getOCSPCertID(issuer, caCert, FHashAlgorithm, temp0_, temp1_);
            namehash = temp0_[0];
            keyhash = temp1_[0];
            
            if (SBBufferUtils.compareContent(namehash, FIssuerNameHash) && SBBufferUtils.compareContent(issuer.getSerialNumber(), FSerialNumber))
            {
                if (caCert == null)
                    result = true;
                else 
                    result = SBBufferUtils.compareContent(keyhash, FIssuerKeyHash);
                
            }
        } 
        catch (java.lang.Exception e) 
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            
        } 
        
        return result;
    }
}
