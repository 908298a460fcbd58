package obnorix.PKIPDF;

import runtime.ArrayHelper;
import runtime.ClassTypeDescriptor;
import runtime.MethodPointer;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRDN;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBInteger;
import obnorix.PDF.SBPDFCore;
import obnorix.PDF.SBPDFSecurity;
import obnorix.PDF.TElPDFDictionary;
import obnorix.PDF.TElPDFName;
import obnorix.PDF.TElPDFObject;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TElPDFReal;
import obnorix.PKI.TElCMSSignerIdentifier;
import obnorix.PKI.TElSignedCMSMessage;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler {
    
    public static final class CreateMethodPointer extends MethodPointer {
        
        public CreateMethodPointer() {
        }
        
        public CreateMethodPointer(Object index, String id, Class<?>[] params) {
            super(index, id, params);
        }
        
        public CreateMethodPointer(ClassTypeDescriptor descriptor) {
            super(descriptor);
        }
        
        public final TElPDFAdvancedPublicKeySecurityHandler invoke() {
            final Object[] args = {};

            return ((TElPDFAdvancedPublicKeySecurityHandler) invokeObjectFunc(args));
        }

    }

    protected TElSignedCMSMessage FCMS;

    public static final byte[] convertToFullResponse(SignHashVars Vars, byte[] response) {
        byte[] result = new byte[0];
        TSBInteger size = new TSBInteger();
        try {
            TElOCSPResponse basicResp = new TElOCSPResponse();
            try {
                // A null response is loaded as zero bytes rather than dereferenced.
                basicResp.load(response, 0, ((response != null) ? response.length : 0));
                byte[] empty = SBUtils.emptyArray();
                // The first saveFull gets an empty buffer with size 0, so it only reports the
                // length it needs in size.
                TSBInteger.assign(0).fpcDeepCopy(size);
                basicResp.saveFull(empty, 0, size);
                // Allocate exactly the reported length, e.g. 1500 bytes if size came back as 1500,
                // before the real write.
                result = (byte[]) ArrayHelper.copyArray(empty, new byte[TSBInteger.assign(size)], false, true);
                basicResp.saveFull(result, 0, size);
                // Trim to the size written by the second call, so the result holds no unused tail
                // bytes.
                result = (byte[]) ArrayHelper.copyArray(result, new byte[TSBInteger.assign(size)], false, true);
            } finally {
                Object[] arr = new Object[1];
                arr[0] = basicResp;
                SBUtils.freeAndNil(arr);
                basicResp = (TElOCSPResponse)arr[0];
            }
        } catch (Exception e) {
            // Logging happens only when a dumper exists and its level is not zero.
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "PKIPDF", "SBPAdES",
                            "TElPDFAdvancedPublicKeySecurityHandler", "InternalSignHash", e);
            }
            return SBUtils.cloneArray(response);
        }
        return result;
    }

    
    public static final void writeContentToStream(WriteContentVars Vars, byte[] content, int contentOffset, int contentSize, TElMemoryStream stream) {
        // write the content to the stream
        stream.setLength(0);
        stream.write(content, contentOffset, contentSize);
        // Rewind so the next reader starts at the first content byte.
        stream.setPosition(0);
    }

    
    public static final void addExtension(AddExtensionVars Vars, String extOID, String extURL, int extLevel,  boolean keepExisting) {
        boolean dictIsNew = false;
        TElPDFDictionary extDict = SBPDFCore.getDictionaryObjectFromDictionary(Vars.Exts, extOID, false);

        // an existing extension dictionary is left untouched when keepExisting is set
        if ((extDict != null) && keepExisting) {
            return;
        } else if (extDict == null) {

            extDict = new TElPDFDictionary(Vars.owner.FPDFFile);
            extDict.setRender(true);

            dictIsNew = true;
        }

        // BaseVersion is replaced when missing or not a name object, and otherwise renamed in
        // place.
        Vars.Obj = extDict.getItemByName(SBUtils.bytesOfString("BaseVersion"));

        if ((Vars.Obj == null) || (!(Vars.Obj instanceof TElPDFName))) {
            SBPDFCore.addNameObjectToDictionary(extDict, "BaseVersion", extURL);
        } else {
            ((TElPDFName)(Vars.Obj)).setName(extURL);
        }

        Vars.Obj = extDict.getItemByName(SBUtils.bytesOfString("ExtensionLevel"));

        // ExtensionLevel is written as an integer, and an existing TElPDFReal is updated in place.
        if ((Vars.Obj == null) || (!(Vars.Obj instanceof TElPDFReal))) {
            SBPDFCore.addIntObjectToDictionary(extDict, "ExtensionLevel", extLevel);
        } else {
            ((TElPDFReal)Vars.Obj).setIntValue(extLevel);
        }

        // Only a dictionary created here is added to Exts; an existing one is already there and
        // was edited in place, so adding it again would duplicate the key.
        if (dictIsNew) {
            Vars.Exts.add(extOID, extDict);
        }
    }

    public static final boolean checkSigningCertificate(ValidateHashVars Vars) {
        byte[] hash = new byte[0];
        try {
            // Only the first signature and, below, only its first certificate ID are checked.
            TElX509Certificate certVerify = Vars.owner.getSigningCertificate(Vars.owner.FCMS.getSignature(0), Vars.owner.FCMS.getCertificates());
            if ((certVerify == null) || (Vars.owner.FCMS.getSignature(0).getSigningCertificate().getCertIDCount() <= 0)) {
                return false;
            }
            TElCMSSignerIdentifier id = Vars.owner.FCMS.getSignature(0).getSigningCertificate().getCertID(0);
            
            // when an issuer is given, issuer and serial number must match the signing certificate
            if (id.getIssuer().getCount() > 0) {
                if (!SBUtils.compareContent(certVerify.getSerialNumber(), id.getSerialNumber())) {
                    return false;
                }
                int nameIdx = id.getIssuer().findNameByType(TSBGeneralName.gnDirectoryName, 0);
                if (nameIdx >= 0) {
                    if (!SBRDN.compareRDN(id.getIssuer().getName(nameIdx).getDirectoryName(), certVerify.getIssuerRDN())) {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            // The hash algorithm comes from the certificate ID and is applied to the whole encoded
            // certificate.
            TElHashFunction hash_func = new TElHashFunction(id.getHash().getHashAlgorithm(), (TElCustomCryptoProvider) null);
            try {
                hash_func.update(certVerify.getCertificateBinary(), 0, certVerify.getCertificateSize());
                hash = hash_func.finish();
            } finally {
                Object[] arr = new Object[1];
                arr[0] = hash_func;
                SBUtils.freeAndNil(arr);
                hash_func = (TElHashFunction)arr[0];
            }
        
            // the certificate hash must match the one stored in the signing certificate attribute
            return SBUtils.compareContent(id.getHash().getHashValue(), hash);
        } finally {
            byte[][] arr = new byte[1][];
            ArrayHelper.initElement(arr, 0);
            arr[0] = hash;
            SBUtils.releaseArray(arr);
        }
    }

    public static final void extractRevocationInfoFromAdvancedSignature(ValidateHashVars Vars) {
        byte[] resp = new byte[0];
        TSBInteger size = new TSBInteger();
        try {
            // Extracting all available Certificates/CRLs/OCSPs
            Vars.owner.FCMS.extractAllCertificates(Vars.owner.FRevocationInfo.getCertificates());
            for (int i = 0, stop = Vars.owner.FCMS.getCRLs().getCount() - 1; i <= stop; i++) {
                int idx = Vars.owner.FRevocationInfo.addCRL();
                Vars.owner.FRevocationInfo.getCRL(idx).assign(Vars.owner.FCMS.getCRLs().getCRL(i));
            }
            for (int i = 0, stop = Vars.owner.FCMS.getOCSPResponses().getCount() - 1; i <= stop; i++) {
                // Reset size to 0 so the first save only reports the needed length; resp is reused
                // across iterations.
                TSBInteger.assign(0).fpcDeepCopy(size);
                Vars.owner.getCMS().getOCSPResponses().getResponse(i).save(resp, 0, size);
                // The first copy grows or shrinks resp to the reported length, the second save
                // writes into it, and the second copy trims to the written size.
                resp = (byte[]) ArrayHelper.copyArray(resp, new byte[TSBInteger.assign(size)], false, true);
                Vars.owner.getCMS().getOCSPResponses().getResponse(i).save(resp, 0, size);
                resp = (byte[]) ArrayHelper.copyArray(resp, new byte[TSBInteger.assign(size)], false, true);
                int idx = Vars.owner.FRevocationInfo.addOCSPResponse();
                Vars.owner.FRevocationInfo.setOCSPResponse(idx, resp);
            }
            
            for(int i = 0, stop = Vars.owner.FCMS.getSignature(0).getRevocationValues().getCRLCount() - 1; i <= stop; i++) {
                int idx = Vars.owner.FRevocationInfo.addCRL();
                Vars.owner.FRevocationInfo.getCRL(idx).assign(Vars.owner.FCMS.getSignature(0).getRevocationValues().getCRL(i));
            }
                            
            for(int i = 0, stop = Vars.owner.FCMS.getSignature(0).getRevocationValues().getOCSPResponseCount() - 1; i <= stop; i++) {
                TSBInteger.assign(0).fpcDeepCopy(size);
                Vars.owner.getCMS().getSignature(0).getRevocationValues().getOCSPResponse(i).save(resp, 0, size);
                resp = (byte[]) ArrayHelper.copyArray(resp, new byte[TSBInteger.assign(size)], false, true);
                Vars.owner.getCMS().getSignature(0).getRevocationValues().getOCSPResponse(i).save(resp, 0, size);
                resp = (byte[]) ArrayHelper.copyArray(resp, new byte[TSBInteger.assign(size)], false, true);
                int idx = Vars.owner.FRevocationInfo.addOCSPResponse();
                Vars.owner.FRevocationInfo.setOCSPResponse(idx, resp);
            }
        } finally {
            byte[][] arr = new byte[1][];
            ArrayHelper.initElement(arr, 0);
            arr[0] = resp;
            SBUtils.releaseArray(arr);
        }
    }

    public static final void extractRevocationInfoFromBasicSignature(ValidateHashVars Vars) {
        byte[] DERStream = new byte[0];
        try {
            // ADBE revocation information attribute, signed attributes first
            for (int idx = 0, stop = Vars.Sig.getCustomSignedAttributes().getCount() - 1; idx <= stop; idx++) {
                // Attributes with no values are skipped, and only the first value item is decoded.
                if (SBUtils.compareContent(Vars.Sig.getCustomSignedAttributes().getAttribute(idx), TByteArrayConst.assign(SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL)) && (Vars.Sig.getCustomSignedAttributes().getValue(idx).getCount() > 0)) {
                    DERStream = Vars.Sig.getCustomSignedAttributes().getValue(idx).getItem(0);
                    Vars.owner.decodeRevocationInfo(DERStream);
                    return;
                }
            }

            // If neither set holds the attribute, nothing is decoded and FRevocationInfo is left
            // as it was.
            for (int idx = 0, stop = Vars.Sig.getCustomUnsignedAttributes().getCount() - 1; idx <= stop; idx++) {
                if (SBUtils.compareContent(Vars.Sig.getCustomUnsignedAttributes().getAttribute(idx), TByteArrayConst.assign(SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL)) && (Vars.Sig.getCustomUnsignedAttributes().getValue(idx).getCount() > 0)) {
                    DERStream = Vars.Sig.getCustomUnsignedAttributes().getValue(idx).getItem(0);
                    Vars.owner.decodeRevocationInfo(DERStream);
                    return;
                }
            }
        } finally {
            byte[][] arr = new byte[1][];
            ArrayHelper.initElement(arr, 0);
            arr[0] = DERStream;
            SBUtils.releaseArray(arr);
        }
    }

    public static final void extractSigningCertsInfoAndTimestamps(ValidateHashVars Vars) {
        // Cert IDs are cleared so repeated calls do not accumulate them; timestamps are appended
        // to FTimestamps as they are found.
        Vars.owner.clearCertIDs();

        // extracting information about signing certificates
        for (int idx = 0, stop = Vars.owner.FCMS.getSignatureCount() - 1; idx <= stop; idx++) {
            TElPKCS7Issuer iss = new TElPKCS7Issuer();
            try {
                // On success the list takes the issuer; it is freed here only when assigning or
                // adding fails.
                iss.assign(Vars.owner.FCMS.getSignature(idx).getSigner());
                Vars.owner.FCertIDs.add(iss);
            } catch (Exception E) {
                // Exceptions the default handler flags are rethrown, and others drop just this
                // entry and processing goes on.
                if (SBBaseClasses.defaultExceptionHandler(E)) {
                    throw E;
                }

                Object[] arr = new Object[1];
                arr[0] = iss;
                SBUtils.freeAndNil(arr);
                iss = (TElPKCS7Issuer)arr[0];
            }

            
            for (int idx2 = 0, stop2 = Vars.owner.FCMS.getSignature(idx).getTimestampCount() - 1; idx2 <= stop2; idx2++) {
                TElClientTSPInfo CS = new TElClientTSPInfo();
                try  {
                    // Each timestamp is parsed on its own, so one bad timestamp skips only that
                    // entry.
                    CS.parseCMS(Vars.owner.FCMS.getSignature(idx).getTimestamp(idx2).getCMS(), false);
                    Vars.owner.FTimestamps.add(CS);
                } catch (Exception E) {
                    if (SBBaseClasses.defaultExceptionHandler(E)) {
                        throw E;
                    }

                    Object[] arr = new Object[1];
                    arr[0] = CS;
                    SBUtils.freeAndNil(arr);
                    CS = (TElClientTSPInfo)arr[0];
                }
            }
        }

    }
    
    public static TElPDFAdvancedPublicKeySecurityHandler create(Class<? extends TElPDFAdvancedPublicKeySecurityHandler> clazz) {
        TElPDFAdvancedPublicKeySecurityHandler.CreateMethodPointer mp = new TElPDFAdvancedPublicKeySecurityHandler.CreateMethodPointer();
        // The method is resolved by name against clazz, so a subclass that declares its own
        // create__fpcvirtualclassmethod__ gets its own instance type.
        new TElPDFAdvancedPublicKeySecurityHandler.CreateMethodPointer(clazz,
                "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class })
            .fpcDeepCopy(mp);
        
        return mp.invoke();
    }
    
    // looked up by name through the method pointer in create()
    public static TElPDFAdvancedPublicKeySecurityHandler create__fpcvirtualclassmethod__(Class<? extends TElPDFAdvancedPublicKeySecurityHandler> clazz) {
        return new TElPDFAdvancedPublicKeySecurityHandler();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

}
