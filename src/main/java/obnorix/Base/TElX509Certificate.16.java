package obnorix.Base;

import support.ArrayHelper;

// This file shows part of the class TElX509Certificate. This part writes the issuer and
// subject names and the serial number, encoding each field as ASN.1.
// Members used by this code and declared in other parts of the class:
//   public boolean getUseUTF8()
public class TElX509Certificate extends TSBBaseObject {
    
	protected TName FNewSubject = new TName();

    protected TElRelativeDistinguishedName FIssuerRDN;

    protected TElRelativeDistinguishedName FSubjectRDN;

	protected TName FNewIssuer = new TName();
	protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();

    
    public byte[] writeIssuer() {
        byte[] result;
        
        byte[][] _oid_2arg = new byte[0][];
        ArrayHelper.initArray(_oid_2arg, 0);
        

        byte[][] _val_2arg = new byte[0][];
        ArrayHelper.initArray(_val_2arg, 0);
        

        byte[][] _atv_2arg = new byte[0][];
        ArrayHelper.initArray(_atv_2arg, 0);
        

        byte[][] _oid_unnamed1 = new byte[2][];
        ArrayHelper.initArray(_oid_unnamed1, 0);
        

        byte[][] _oid = (byte[][])ArrayHelper.copyArray(_oid_2arg, _oid_unnamed1, false, true);
        
        byte[][] _val_unnamed1 = new byte[1][];
        ArrayHelper.initArray(_val_unnamed1, 0);
        

        byte[][] _val = (byte[][])ArrayHelper.copyArray(_val_2arg, _val_unnamed1, false, true);
        
        
        byte[][] _atv = new byte[0][];
        ArrayHelper.initArray(_atv, 0);
        
        // Explicit RDN entries take precedence over the individual name fields
        if (FIssuerRDN.getCount() != 0) {
            byte[][] _atv_unnamed1 = new byte[FIssuerRDN.getCount()][];
            ArrayHelper.initArray(_atv_unnamed1, 0);
            _atv = (byte[][])ArrayHelper.copyArray(_atv, _atv_unnamed1, false, true);
            for (int _i = 0; _i <= (FIssuerRDN.getCount() - 1); _i++) {
                
                _oid[0] = SBASN1.writeOID(FIssuerRDN.getOID(_i));
                
                if ((FIssuerRDN.getTag(_i) & 255) != 0)
                    _oid[1] = SBASN1.writePrimitive((byte)(FIssuerRDN.getTag(_i) & 255), FIssuerRDN.getValue(_i));
                else
                    if (!SBBufferUtils.compareContent(SBConstants.SB_CERT_OID_EMAIL, FIssuerRDN.getOID(_i)))
                        if (!getUseUTF8())
                            _oid[1] = SBASN1.writePrintableString(FIssuerRDN.getValue(_i));
                        else 
                            _oid[1] = SBASN1.writeUTF8String(FIssuerRDN.getValue(_i));
                    else
                        _oid[1] = SBASN1.writeIA5String(FIssuerRDN.getValue(_i));
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                
                _atv[_i] = SBASN1.writeSet(_val);
            }
        } else {
            if ((FNewIssuer.Country != null) && (FNewIssuer.Country.length() > 0)) {
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewIssuer.Country);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewIssuer.Country);
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[1][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[0] = SBASN1.writeSet(_val);
            }
            if ((FNewIssuer.StateOrProvince != null) && (FNewIssuer.StateOrProvince.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
                
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewIssuer.StateOrProvince);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewIssuer.StateOrProvince);
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewIssuer.Locality != null) && (FNewIssuer.Locality.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
                
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewIssuer.Locality);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewIssuer.Locality);
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewIssuer.Organization != null) && (FNewIssuer.Organization.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
                
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewIssuer.Organization);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewIssuer.Organization);
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewIssuer.OrganizationUnit != null) && (FNewIssuer.OrganizationUnit.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
                
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewIssuer.OrganizationUnit);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewIssuer.OrganizationUnit);
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewIssuer.CommonName != null) && (FNewIssuer.CommonName.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME));
                
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewIssuer.CommonName);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewIssuer.CommonName);
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewIssuer.EMailAddress != null) && (FNewIssuer.EMailAddress.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL));
                _oid[1] = SBASN1.writeIA5String(FNewIssuer.EMailAddress);
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if (_atv.length == 0)
                throw new EElCertificateError(20490, "Issuer fields are empty");
        }
        
        result = SBASN1.writeArraySequence(_atv);
        
        return result;
    }

    public final byte[] writeSerialNumber() {
        byte[] result;
        if (((FtbsCertificate.getSerialNumber() != null) && ((FtbsCertificate.getSerialNumber().length > 0))))
			result = SBASN1.writeInteger(FtbsCertificate.getSerialNumber(), (byte)2);
        else
            result = SBASN1.writeInteger(0, (byte)2);
        
        return result;
    }

    public byte[] writeSubject() {
        
        byte[] result;
        
        byte[][] _oid_2arg = new byte[0][];
        ArrayHelper.initArray(_oid_2arg, 0);
        

        byte[][] _val_2arg = new byte[0][];
        ArrayHelper.initArray(_val_2arg, 0);
        

        byte[][] _atv_2arg = new byte[0][];
        ArrayHelper.initArray(_atv_2arg, 0);
        

        byte[][] _oid_unnamed1 = new byte[2][];
        ArrayHelper.initArray(_oid_unnamed1, 0);
        

        byte[][] _oid = (byte[][])ArrayHelper.copyArray(_oid_2arg, _oid_unnamed1, false, true);
        
        byte[][] _val_unnamed1 = new byte[1][];
        ArrayHelper.initArray(_val_unnamed1, 0);
        

        byte[][] _val = (byte[][])ArrayHelper.copyArray(_val_2arg, _val_unnamed1, false, true);
        
        
        byte[][] _atv = new byte[0][];
        ArrayHelper.initArray(_atv, 0);
        
        // Explicit RDN entries take precedence over the individual name fields
        if (FSubjectRDN.getCount() != 0) {
            byte[][] _atv_unnamed1 = new byte[FSubjectRDN.getCount()][];
            ArrayHelper.initArray(_atv_unnamed1, 0);
            _atv = (byte[][])ArrayHelper.copyArray(_atv, _atv_unnamed1, false, true);
            for (int _i = 0; _i <= (FSubjectRDN.getCount() - 1); _i++) {
                
                _oid[0] = SBASN1.writeOID(FSubjectRDN.getOID(_i));
                
                if ((FSubjectRDN.getTag(_i) & 255) != 0)
                    _oid[1] = SBASN1.writePrimitive((byte)(FSubjectRDN.getTag(_i) & 255), FSubjectRDN.getValue(_i));
                else
                    if (!SBBufferUtils.compareContent(FSubjectRDN.getOID(_i), SBConstants.SB_CERT_OID_EMAIL))
                        if (!getUseUTF8())
                            _oid[1] = SBASN1.writePrintableString(FSubjectRDN.getValue(_i));
                        else 
                            _oid[1] = SBASN1.writeUTF8String(FSubjectRDN.getValue(_i));
                    else
                        _oid[1] = SBASN1.writeIA5String(FSubjectRDN.getValue(_i));
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                
                _atv[_i] = SBASN1.writeSet(_val);
            }
        } else {
            if ((FNewSubject.Country != null) && (FNewSubject.Country.length() > 0)) {
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewSubject.Country);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewSubject.Country);
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[1][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[0] = SBASN1.writeSet(_val);
            }
            if ((FNewSubject.StateOrProvince != null) && (FNewSubject.StateOrProvince.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewSubject.StateOrProvince);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewSubject.StateOrProvince);
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewSubject.Locality != null) && (FNewSubject.Locality.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewSubject.Locality);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewSubject.Locality);
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewSubject.Organization != null) && (FNewSubject.Organization.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewSubject.Organization);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewSubject.Organization);
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewSubject.OrganizationUnit != null) && (FNewSubject.OrganizationUnit.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewSubject.OrganizationUnit);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewSubject.OrganizationUnit);
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewSubject.CommonName != null) && (FNewSubject.CommonName.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME));
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewSubject.CommonName);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewSubject.CommonName);
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewSubject.EMailAddress != null) && (FNewSubject.EMailAddress.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL));
                _oid[1] = SBASN1.writeIA5String(FNewSubject.EMailAddress);
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((_atv.length == 0) || (_atv[0] == null) || (_atv[0].length == 0))
                throw new EElCertificateError(20491, "Subject fields are empty");
        }
        result = SBASN1.writeArraySequence(_atv);
        
        return result;
    }
}
