package obnorix.PKIPDF;
import m.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.PDF.SBPDFCore;
import obnorix.PDF.TElPDFArray;
import obnorix.PDF.TElPDFDictionary;
import obnorix.PDF.TElPDFIndirect;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TElPDFStream;

/**
 * Security handler that can also write a PDF Document Security Store (DSS). FPAdESOptions is a bit
 * set tested against SBPAdES flags such as poCreateVRIDictionaries and poCompressDSS.
 */
public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler {
    protected int FPAdESOptions;

    /**
     * Appends every certificate, OCSP response and CRL of aRevocationSource to the DSS arrays,
     * creating DSS and arrays as needed. Only items also present in aNewRevocationData are listed
     * in this signature's VRI entry. Returns false and changes nothing when the source holds no
     * items of any kind. Every source item is appended without checking whether the DSS already
     * holds it.
     */
    public final boolean appendRevocationInfoToDSS(TElPDFPublicKeyRevocationInfo aRevocationSource,
                                                   TElPDFPublicKeyRevocationInfo aNewRevocationData) {
        boolean result;
        TElPDFDictionary catalog;
        TElPDFDictionary DSS;
        boolean dssNew;
        boolean dssChanged;
        TElPDFDictionary VRI;
        boolean vriNew;
        String vriEntryKey;
        TElX509Certificate cert;
        byte[] certData;
        byte[][] certBuf;
        int certSize;
        int[] sizeBuf;
        TElOCSPResponse resp;
        TSBInteger respSize;
        byte[] respData;
        byte[] ocspData;
        Object[] freed;
        TElAbstractCRL crl;
        TElPDFDictionary vriEntry;
        TElPDFArray vriCerts;
        TElPDFArray vriCRL;
        TElPDFArray vriOCSP;
        TElPDFArray dssCerts;
        TElPDFArray dssCRL;
        TElPDFArray dssOCSP;
        boolean dssCertsNew;
        boolean dssCRLNew;
        boolean dssOCSPNew;
        boolean vriCertsNew;
        boolean vriCRLNew;
        boolean vriOCSPNew;
        int objNo;
        int genNo;
        int[] a;
        int[] b;
        TElPDFStream certStream;
        boolean certAdded;
        boolean vriCertAdded;
        boolean respAdded;
        boolean vriRespAdded;
        TElPDFStream crlDict;
        boolean crlAdded;
        boolean vriCRLAdded;
        int lcv2;
        int lcv3;
        AppendRevocationState localState;
        boolean generatedVRI;
        String[] keyBuf;

        localState = new AppendRevocationState();
        respSize = new TSBInteger();
        certData = new byte[0];
        vriEntryKey = "";
        respData = new byte[0];

        try {
            localState.self = this;
            // VRI dictionaries are written only when the poCreateVRIDictionaries bit is set; every
            // VRI access below is guarded by this flag.
            generatedVRI = ((FPAdESOptions & SBPAdES.poCreateVRIDictionaries)
                    == (SBPAdES.poCreateVRIDictionaries));
            if (aRevocationSource.getCertificates().getCount() > 0 || aRevocationSource.getCRLCount() > 0
                    || aRevocationSource.getOCSPResponseCount() > 0) {
                catalog = localState.self.getDocumentCatalog();
                DSS = SBPDFCore.getDictionaryObjectFromDictionary(catalog, "DSS", false);
                if (DSS != null) {
                    // objNo and genNo carry the last assigned object numbers into each
                    // createIndirectObject call; they start at 0 when the DSS already exists.
                    objNo = 0;
                    genNo = 0;
                    dssNew = false;
                } else {
                    DSS = new TElPDFDictionary(localState.self.FPDFFile);
                    DSS.setRender(true);
                    a = new int[]{0};
                    b = new int[]{0};
                    localState.self.createIndirectObject(DSS, a, b);
                    objNo = a[0];
                    genNo = b[0];
                    // A new DSS must be reachable from the catalog. The catalog's indirect wrapper
                    // is marked so the changed catalog is written out too.
                    catalog.add(SBUtils.bytesOfString("DSS"), localState.self.createReference(objNo, genNo));
                    if (catalog.getParent() instanceof TElPDFIndirect) {
                        ((TElPDFIndirect) (catalog.getParent())).xrefAdd();
                    }

                    dssNew = true;
                }

                if (generatedVRI) {
                    VRI = SBPDFCore.getDictionaryObjectFromDictionary(DSS, "VRI", false);
                    if (VRI != null) {
                        vriNew = false;
                    } else {
                        VRI = new TElPDFDictionary(localState.self.FPDFFile);
                        VRI.setRender(true);
                        a = new int[]{objNo};
                        b = new int[]{genNo};
                        localState.self.createIndirectObject(VRI, a, b);
                        objNo = a[0];
                        genNo = b[0];
                        DSS.add(SBUtils.bytesOfString("VRI"), localState.self.createReference(objNo, genNo));
                        if (DSS.getParent() instanceof TElPDFIndirect) {
                            ((TElPDFIndirect) (DSS.getParent())).xrefAdd();
                        }

                        vriNew = true;
                    }

                    // Key of this signature's entry inside VRI; it is released in the finally
                    // block.
                    vriEntryKey = getSignatureVRIKey(localState);
                    vriEntry =
                            SBPDFCore.getDictionaryObjectFromDictionary(VRI, vriEntryKey, false);
                    if (vriEntry == null) {
                        vriEntry = new TElPDFDictionary(localState.self.FPDFFile);
                        vriEntry.setRender(true);
                        VRI.add(SBUtils.bytesOfString(vriEntryKey), vriEntry);
                        // A VRI created above is itself a new indirect object, so its parent is
                        // marked only when VRI already existed.
                        if (VRI.getParent() instanceof TElPDFIndirect && !vriNew) {
                            ((TElPDFIndirect) (VRI.getParent())).xrefAdd();
                        }

                    }

                    // The entry's Cert, CRL and OCSP arrays are kept only for kinds present in the
                    // new data; an existing array for an absent kind is removed, so the entry
                    // reflects only the latest data.
                    if (aNewRevocationData.getCertificates().getCount() > 0) {
                        vriCerts = SBPDFCore.getArrayObjectFromDictionary(vriEntry, "Cert", false);
                        if (vriCerts != null) {
                            vriCertsNew = false;
                        } else {
                            vriCerts = new TElPDFArray(localState.self.FPDFFile);
                            vriCerts.setRender(true);
                            vriEntry.add(SBUtils.bytesOfString("Cert"), vriCerts);
                            if (vriEntry.getParent() instanceof TElPDFIndirect) {
                                ((TElPDFIndirect) (vriEntry.getParent())).xrefAdd();
                            }

                            vriCertsNew = true;
                        }

                    } else {
                        vriEntry.removeItemByName("Cert");
                        vriCerts = null;
                        vriCertsNew = false;
                    }

                    if (aNewRevocationData.getCRLCount() > 0) {
                        vriCRL = SBPDFCore.getArrayObjectFromDictionary(vriEntry, "CRL", false);
                        if (vriCRL != null) {
                            vriCRLNew = false;
                        } else {
                            vriCRL = new TElPDFArray(localState.self.FPDFFile);
                            vriCRL.setRender(true);
                            vriEntry.add(SBUtils.bytesOfString("CRL"), vriCRL);
                            if (vriEntry.getParent() instanceof TElPDFIndirect) {
                                ((TElPDFIndirect) (vriEntry.getParent())).xrefAdd();
                            }

                            vriCRLNew = true;
                        }

                    } else {
                        vriEntry.removeItemByName("CRL");
                        vriCRL = null;
                        vriCRLNew = false;
                    }

                    if (aNewRevocationData.getOCSPResponseCount() > 0) {
                        vriOCSP = SBPDFCore.getArrayObjectFromDictionary(vriEntry, "OCSP", false);
                        if (vriOCSP != null) {
                            vriOCSPNew = false;
                        } else {
                            vriOCSP = new TElPDFArray(localState.self.FPDFFile);
                            vriOCSP.setRender(true);
                            vriEntry.add(SBUtils.bytesOfString("OCSP"), vriOCSP);
                            if (vriEntry.getParent() instanceof TElPDFIndirect) {
                                ((TElPDFIndirect) (vriEntry.getParent())).xrefAdd();
                            }

                            vriOCSPNew = true;
                        }

                    } else {
                        vriEntry.removeItemByName("OCSP");
                        vriOCSP = null;
                        vriOCSPNew = false;
                    }

                } else {
                    // With VRI disabled the VRI arrays stay null; they are never touched because
                    // every use checks generatedVRI.
                    vriEntryKey = "";
                    vriCerts = null;
                    vriCRL = null;
                    vriOCSP = null;
                    vriCertsNew = false;
                    vriCRLNew = false;
                    vriOCSPNew = false;
                }

                // Becomes true when an array is newly added to an existing DSS, which requires
                // rewriting the DSS object at the end.
                dssChanged = false;

                if (aRevocationSource.getCertificates().getCount() > 0) {
                    dssCerts = SBPDFCore.getArrayObjectFromDictionary(DSS, "Certs", false);
                    if (dssCerts != null) {
                        dssCertsNew = false;
                    } else {
                        dssCerts = new TElPDFArray(localState.self.FPDFFile);
                        dssCerts.setRender(true);
                        DSS.add(SBUtils.bytesOfString("Certs"), dssCerts);
                        dssCertsNew = true;
                        dssChanged = true;
                    }

                    certAdded = false;
                    vriCertAdded = false;
                    // Each certificate goes into its own stream object, and a reference to it is
                    // appended to DSS Certs.
                    for (lcv2 = 0; lcv2 <= aRevocationSource.getCertificates().getCount() - 1; lcv2++) {
                        certStream = SBPDFCore.createStream(localState.self.FPDFFile);
                        certStream.getDict().setRender(true);
                        // the first call reports the buffer size needed
                        cert = aRevocationSource.getCertificates().getCertificate(lcv2);
                        certBuf = new byte[1][];
                        ArrayHelper.initByteArrays(certBuf, 0);
                        certBuf[0] = certData;
                        sizeBuf = new int[]{0};
                        // Size query: with a length of 0 the call only reports the needed size in
                        // sizeBuf.
                        cert.saveToBuffer(certBuf, sizeBuf);
                        certData = certBuf[0];
                        certSize = sizeBuf[0];
                        certData = (byte[]) ArrayHelper.resize(certData, new byte[certSize], false, true);
                        cert = aRevocationSource.getCertificates().getCertificate(lcv2);
                        certBuf = new byte[1][];
                        ArrayHelper.initByteArrays(certBuf, 0);
                        certBuf[0] = certData;
                        sizeBuf = new int[]{certSize};
                        // Second call fills the buffer; the array is then cut to the length
                        // actually written.
                        cert.saveToBuffer(certBuf, sizeBuf);
                        certData = certBuf[0];
                        certData = (byte[]) ArrayHelper.resize(certData, new byte[sizeBuf[0]], false, true);
                        certStream.setStream(certData);
                        if ((localState.self.FPAdESOptions & SBPAdES.poCompressDSS)
                                == (SBPAdES.poCompressDSS)) {
                            // Stream compression is optional and controlled by poCompressDSS.
                            SBPDFCore.compressStream(certStream, false);
                        }

                        a = new int[]{objNo};
                        b = new int[]{genNo};
                        localState.self.createIndirectObject(certStream, a, b);
                        objNo = a[0];
                        genNo = b[0];
                        dssCerts.add(localState.self.createReference(objNo, genNo));
                        // The VRI entry lists only certificates that also appear in
                        // aNewRevocationData, matched by indexOf on the source certificate.
                        if (generatedVRI && aNewRevocationData.getCertificates().indexOf(
                                aRevocationSource.getCertificates().getCertificate(lcv2)) >= 0) {
                            vriCerts.add(localState.self.createReference(objNo, genNo));
                            vriCertAdded = true;
                        }

                        certAdded = true;
                    }

                    // New arrays are written with their parent, but an existing array that grew
                    // needs its enclosing indirect object rewritten.
                    if (!dssCertsNew && certAdded) {
                        updateUpperIndirect(localState, dssCerts);
                    }

                    if (generatedVRI && !vriCertsNew && vriCertAdded) {
                        updateUpperIndirect(localState, vriCerts);
                    }

                }

                if (aRevocationSource.getOCSPResponseCount() > 0) {
                    dssOCSP = SBPDFCore.getArrayObjectFromDictionary(DSS, "OCSPs", false);
                    if (dssOCSP != null) {
                        dssOCSPNew = false;
                    } else {
                        dssOCSP = new TElPDFArray(localState.self.FPDFFile);
                        dssOCSP.setRender(true);
                        DSS.add(SBUtils.bytesOfString("OCSPs"), dssOCSP);
                        dssOCSPNew = true;
                        dssChanged = true;
                    }

                    respAdded = false;
                    vriRespAdded = false;
                    for (lcv2 = 0; lcv2 <= aRevocationSource.getOCSPResponseCount() - 1; lcv2++) {
                        // Each response is parsed and saved again in normalized form. If parsing
                        // or saving throws, the exception is logged and the original bytes are
                        // stored unchanged, so one malformed response does not abort the DSS
                        // update.
                        try {
                            resp = new TElOCSPResponse();
                            try {
                                ocspData = aRevocationSource.getOCSPResponse(lcv2);
                                resp.load(aRevocationSource.getOCSPResponse(lcv2),
                                        0,
                                        ocspData != null ? ocspData.length : 0);
                                // respSize is reset to 0 so the first save only reports the needed
                                // size; the second save fills the resized buffer.
                                TSBInteger.assign(0).fpcDeepCopy(respSize);
                                resp.save(respData, 0, respSize);
                                respData = (byte[]) ArrayHelper.resize(respData,
                                        new byte[TSBInteger.assign(respSize)], false, true);
                                resp.save(respData, 0, respSize);
                                respData = (byte[]) ArrayHelper.resize(respData,
                                        new byte[TSBInteger.assign(respSize)], false, true);
                            } finally {
                                // The parsed response is freed whether or not loading succeeded.
                                freed = new Object[]{resp};
                                SBUtils.freeAndNil(freed);
                                resp = (TElOCSPResponse) freed[0];
                            }

                        } catch (Exception ex) {
                            // Logging happens only when a dumper is installed and its level is not
                            // the first one.
                            if (SBDumper.Dumper != null
                                    && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,"PKIPDF","SBPAdES", "TElPDFAdvancedPublicKeySecurityHandler",
                                        "AppendRevocationInfoToDSS",ex);
                            }

                            // OCSP response is in invalid format etc. Just save it as-is.
                            respData =
                                    SBUtils.cloneArray(aRevocationSource.getOCSPResponse(lcv2));
                        }

                        certStream = SBPDFCore.createStream(localState.self.FPDFFile);
                        certStream.getDict().setRender(true);
                        certStream.setStream(respData);
                        if ((localState.self.FPAdESOptions & SBPAdES.poCompressDSS)
                                == (SBPAdES.poCompressDSS)) {
                            SBPDFCore.compressStream(certStream, false);
                        }

                        a = new int[]{objNo};
                        b = new int[]{genNo};
                        localState.self.createIndirectObject(certStream, a, b);
                        objNo = a[0];
                        genNo = b[0];
                        dssOCSP.add(localState.self.createReference(objNo, genNo));
                        if (generatedVRI) {
                            // VRI matching compares the raw source bytes with the new data's
                            // bytes, not the re-saved form, so a response counts as new only when
                            // byte-identical.
                            for (lcv3 = 0; lcv3 <= aNewRevocationData.getOCSPResponseCount() - 1; lcv3++) {
                                if (SBUtils.compareMem(aNewRevocationData.getOCSPResponse(lcv3),
                                        aRevocationSource.getOCSPResponse(lcv2))) {
                                    vriOCSP.add(localState.self.createReference(objNo, genNo));
                                    vriRespAdded = true;
                                    break;
                                }

                            }

                        }

                        respAdded = true;
                    }

                    if (!dssOCSPNew && respAdded) {
                        updateUpperIndirect(localState, dssOCSP);
                    }

                    if (generatedVRI && !vriOCSPNew && vriRespAdded) {
                        updateUpperIndirect(localState, vriOCSP);
                    }

                }

                // CRLs follow the same pattern: one stream per CRL, a two-pass save into the
                // reused certData buffer, and an optional compression step.
                if (aRevocationSource.getCRLCount() > 0) {
                    dssCRL = SBPDFCore.getArrayObjectFromDictionary(DSS, "CRLs", false);
                    if (dssCRL != null) {
                        dssCRLNew = false;
                    } else {
                        dssCRL = new TElPDFArray(localState.self.FPDFFile);
                        dssCRL.setRender(true);
                        DSS.add(SBUtils.bytesOfString("CRLs"), dssCRL);
                        dssCRLNew = true;
                        dssChanged = true;
                    }

                    crlAdded = false;
                    vriCRLAdded = false;
                    for (lcv2 = 0; lcv2 <= aRevocationSource.getCRLCount() - 1; lcv2++) {
                        crlDict = SBPDFCore.createStream(localState.self.FPDFFile);
                        crlDict.getDict().setRender(true);
                        // the first call reports the buffer size needed
                        crl = aRevocationSource.getCRL(lcv2);
                        sizeBuf = new int[]{0};
                        // First pass with size 0 obtains the required buffer length.
                        crl.saveToBuffer(certData, sizeBuf);
                        certSize = sizeBuf[0];
                        certData = (byte[]) ArrayHelper.resize(certData, new byte[certSize], false, true);
                        crl = aRevocationSource.getCRL(lcv2);
                        sizeBuf = new int[]{certSize};
                        crl.saveToBuffer(certData, sizeBuf);
                        certData = (byte[]) ArrayHelper.resize(certData, new byte[sizeBuf[0]], false, true);
                        crlDict.setStream(certData);
                        if ((localState.self.FPAdESOptions & SBPAdES.poCompressDSS)
                                == (SBPAdES.poCompressDSS)) {
                            SBPDFCore.compressStream(crlDict, false);
                        }

                        a = new int[]{objNo};
                        b = new int[]{genNo};
                        localState.self.createIndirectObject(crlDict, a, b);
                        objNo = a[0];
                        genNo = b[0];
                        dssCRL.add(localState.self.createReference(objNo, genNo));
                        if (generatedVRI) {
                            // A CRL goes into VRI when sameCRL with its second argument set to
                            // true finds a match in the new data.
                            for (lcv3 = 0; lcv3 <= aNewRevocationData.getCRLCount() - 1; lcv3++) {
                                if ((aNewRevocationData.getCRL(lcv3)
                                        .sameCRL(aRevocationSource.getCRL(lcv2), true))) {
                                    vriCRL.add(localState.self.createReference(objNo, genNo));
                                    vriCRLAdded = true;
                                    break;
                                }

                            }

                        }

                        crlAdded = true;
                    }

                    if (!dssCRLNew && crlAdded) {
                        updateUpperIndirect(localState, dssCRL);
                    }

                    if (generatedVRI && !vriCRLNew && vriCRLAdded) {
                        updateUpperIndirect(localState, vriCRL);
                    }

                }

                // A newly created DSS is already a new indirect object. An existing DSS is
                // rewritten only if an array was added directly to it; growth of existing arrays
                // was handled by updateUpperIndirect.
                if (!dssNew && dssChanged && DSS.getParent() instanceof TElPDFIndirect) {
                    ((TElPDFIndirect) (DSS.getParent())).xrefAdd();
                }

                result = true;
            } else {
                result = false;
            }

            return result;

        } finally {
            // Runs on every exit, including exceptions, and releases the shared byte buffer and
            // the VRI key string.
            certBuf = new byte[1][];
            ArrayHelper.initByteArrays(certBuf, 0);
            certBuf[0] = certData;
            SBUtils.releaseArray(certBuf);
            keyBuf = new String[1];
            ArrayHelper.initStrings(keyBuf, 0);
            keyBuf[0] = vriEntryKey;
            SBUtils.releaseString(keyBuf);
        }
    }

}
