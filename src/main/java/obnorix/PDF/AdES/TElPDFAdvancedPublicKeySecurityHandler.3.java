package obnorix.PDF.AdES;

import support.ArrayHelper;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.PDF.SBPDFCore;
import obnorix.PDF.TElPDFArray;
import obnorix.PDF.TElPDFDictionary;
import obnorix.PDF.TElPDFIndirect;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TElPDFStream;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler
{


    protected int FPAdESOptions;

    /**
     * Returns false without touching the document when ARevocationInfo holds no certificates, CRLs
     * or OCSP responses; otherwise returns true. Every item of ARevocationInfo becomes its own
     * indirect stream referenced from the DSS arrays. With poCreateVRIDictionaries set, items also
     * found in AAdditionalRevocationInfo are referenced a second time from this signature's VRI
     * entry.
     */
    public final boolean appendRevocationInfoToDSS(TElPDFPublicKeyRevocationInfo ARevocationInfo, TElPDFPublicKeyRevocationInfo AAdditionalRevocationInfo)
    {
        try
        {
            boolean result = false;
            boolean DSSCreated = false;
            boolean VRICreated = false;
            boolean CertsArrayCreated = false;
            boolean OCSPsArrayCreated = false;
            boolean CRLsArrayCreated = false;
            boolean VRICertsArrayCreated = false;
            boolean VRIOCSPsArrayCreated = false;
            boolean VRICRLsArrayCreated = false;
            boolean DSSChanged = false;
            boolean CertsAddedToVRI = false;
            boolean OCSPsAddedToVRI = false;
            boolean CRLsAddedToVRI = false;
            int NewObjNumber = 0;
            int NewObjGeneration = 0;
            int[] objNumber;
            int[] objGeneration;
            TElPDFDictionary DSS = null;
            TElPDFDictionary VRI = null;
            TElPDFDictionary Dict = null;
            TElPDFArray CertsArray = null;
            TElPDFArray OCSPsArray = null;
            TElPDFArray CRLsArray = null;
            TElPDFArray VRICertsArray = null;
            TElPDFArray VRIOCSPsArray = null;
            TElPDFArray VRICRLsArray = null;
            boolean CreateVRI = ((int)(FPAdESOptions) & (int)(SBPAdES.poCreateVRIDictionaries)) == SBPAdES.poCreateVRIDictionaries;
            byte[] Cert = new byte[0];
            byte[][] certBuf;
            int[] bufLen;
            TElPDFStream Stream = null;
            String SigVKRI = "";
            TElOCSPResponse response = null;
            byte[] ocsp_resp = new byte[0];
            TSBInteger ocsp_resp_len = new TSBInteger();
            DssUpdateState UpdateState = new DssUpdateState();
            int tempInt = 0;

            try
            {
                // The do/while(false) block lets the early break skip straight to the return with
                // result still false.
                do
                {
                    if (ARevocationInfo.getCertificates().getCount() <= 0 && (ARevocationInfo.getCRLCount() <= 0 && ARevocationInfo.getOCSPResponseCount() <= 0))
                        break;
        
                    // getting the catalog
                    Dict = getDocumentCatalog();
        
                    // checking whether a DSS reference exists
                    DSS = SBPDFCore.getDictionaryObjectFromDictionary(Dict, "DSS", false);
                    if (DSS == null)
                    {
                        // if no, creating that reference
                        DSS = new TElPDFDictionary(FPDFFile);
                        DSS.setRender(true);
                        // Both values are reset before createIndirectObject, which returns the new
                        // object's number and generation through the one-element arrays.
                        NewObjNumber = 0;
                        NewObjGeneration = 0;
                        objNumber = new int[]{ NewObjNumber };
                        objGeneration = new int[]{ NewObjGeneration };
                        createIndirectObject(DSS, objNumber, objGeneration);
                        NewObjNumber = objNumber[0];
                        NewObjGeneration = objGeneration[0];
                        Dict.add(SBUtils.bytesOfString("DSS"), createReference(NewObjNumber, NewObjGeneration));
                        // The catalog gained a DSS key, so its enclosing indirect object is
                        // re-added. A catalog with no indirect parent is left as is.
                        if (Dict.getParent() instanceof TElPDFIndirect)
                            ((TElPDFIndirect)(Dict.getParent())).xrefAdd();
                        DSSCreated = true;
                    }
        
                    if (CreateVRI)
                    {
                        // checking whether a VRI reference exists
                        Dict = SBPDFCore.getDictionaryObjectFromDictionary(DSS, "VRI", false);
                        if (Dict == null)
                        {
                            // if no, creating that reference
                            Dict = new TElPDFDictionary(FPDFFile);
                            Dict.setRender(true);
                            objNumber = new int[]{ NewObjNumber };
                            objGeneration = new int[]{ NewObjGeneration };
                            createIndirectObject(Dict, objNumber, objGeneration);
                            NewObjNumber = objNumber[0];
                            NewObjGeneration = objGeneration[0];
                            DSS.add(SBUtils.bytesOfString("VRI"), createReference(NewObjNumber, NewObjGeneration));
                            if (DSS.getParent() instanceof TElPDFIndirect)
                                ((TElPDFIndirect)(DSS.getParent())).xrefAdd();
                            VRICreated = true;
                        }
        
                        VRI = (TElPDFDictionary)(Dict);
                        // The key of this signature's entry in VRI is derived from FSignature.
                        SigVKRI = SBPAdES.getSignatureVRIKey(FSignature);
                        Dict = SBPDFCore.getDictionaryObjectFromDictionary(VRI, SigVKRI, false);
                        if (Dict == null)
                        {
                            Dict = new TElPDFDictionary(FPDFFile);
                            Dict.setRender(true);
                            // The per-signature entry is a direct dictionary inside VRI, so any
                            // change to it is written through VRI's enclosing indirect object.
                            VRI.add(SBUtils.bytesOfString(SigVKRI), Dict);
                            
                            // A VRI created just above is already a new indirect object, so only a
                            // VRI that existed before needs its enclosing object re-added.
                            if ((VRI.getParent() instanceof TElPDFIndirect) && VRICreated == false)
                                ((TElPDFIndirect)(VRI.getParent())).xrefAdd();
                        }
        
                        if (AAdditionalRevocationInfo.getCertificates().getCount() > 0)
                        {
                            VRICertsArray = SBPDFCore.getArrayObjectFromDictionary(Dict, "Cert", false);
                            if (VRICertsArray == null)
                            {
                                VRICertsArray = new TElPDFArray(FPDFFile);
                                VRICertsArray.setRender(true);
                                Dict.add(SBUtils.bytesOfString("Cert"), VRICertsArray);
                                if (Dict.getParent() instanceof TElPDFIndirect)
                                    ((TElPDFIndirect)(Dict.getParent())).xrefAdd();
                                VRICertsArrayCreated = true;
                            }
        
                        }
                        else
                            Dict.removeItemByName("Cert");
        
                        if (AAdditionalRevocationInfo.getCRLCount() > 0)
                        {
                            VRICRLsArray = SBPDFCore.getArrayObjectFromDictionary(Dict, "CRL", false);
                            if (VRICRLsArray == null)
                            {
                                VRICRLsArray = new TElPDFArray(FPDFFile);
                                VRICRLsArray.setRender(true);
                                Dict.add(SBUtils.bytesOfString("CRL"), VRICRLsArray);
                                if (Dict.getParent() instanceof TElPDFIndirect)
                                    ((TElPDFIndirect)(Dict.getParent())).xrefAdd();
                                VRICRLsArrayCreated = true;
                            }
        
                        }
                        else
                            Dict.removeItemByName("CRL");
        
                        if (AAdditionalRevocationInfo.getOCSPResponseCount() > 0)
                        {
                            VRIOCSPsArray = SBPDFCore.getArrayObjectFromDictionary(Dict, "OCSP", false);
                            if (VRIOCSPsArray == null)
                            {
                                VRIOCSPsArray = new TElPDFArray(FPDFFile);
                                VRIOCSPsArray.setRender(true);
                                Dict.add(SBUtils.bytesOfString("OCSP"), VRIOCSPsArray);
                                if (Dict.getParent() instanceof TElPDFIndirect)
                                    ((TElPDFIndirect)(Dict.getParent())).xrefAdd();
                                VRIOCSPsArrayCreated = true;
                            }
        
                        }
                        else
                            Dict.removeItemByName("OCSP");
                    }
        
                    if (ARevocationInfo.getCertificates().getCount() > 0)
                    {
                        CertsArray = SBPDFCore.getArrayObjectFromDictionary(DSS, "Certs", false);
                        if (CertsArray == null)
                        {
                            CertsArray = new TElPDFArray(FPDFFile);
                            CertsArray.setRender(true);
                            DSS.add(SBUtils.bytesOfString("Certs"), CertsArray);
                            // A new array is stored directly inside DSS, so it is DSS, not the
                            // array, that must be re-added at the end through DSSChanged.
                            CertsArrayCreated = true;
                            DSSChanged = true;
                        }
        
                        CertsAddedToVRI = false;
                        for (int i = 0, stmp1 = ARevocationInfo.getCertificates().getCount() - 1; i <= stmp1; i++)
                        {
                            Stream = (TElPDFStream)(SBPDFCore.createStream(FPDFFile));
                            Stream.getDict().setRender(true);
                            
                            // first call reports the needed size, second one fills the buffer
                            certBuf = new byte[][]{ Cert };
                            bufLen = new int[]{ 0 };
                            ARevocationInfo.getCertificates().getCertificate(i).saveToBuffer(certBuf, bufLen);
                            Cert = certBuf[0];
                            tempInt = bufLen[0];
                            // For example, a 1200-byte encoding leaves bufLen at 1200 after the
                            // first call, so Cert is grown to 1200 bytes before the second call
                            // fills it.
                            Cert = (byte[]) ArrayHelper.resize(Cert, new byte[tempInt], false, true);
                            
                            certBuf = new byte[][]{ Cert };
                            bufLen = new int[]{ tempInt };
                            ARevocationInfo.getCertificates().getCertificate(i).saveToBuffer(certBuf, bufLen);
                            Cert = certBuf[0];
                            tempInt = bufLen[0];
                            // Trims Cert to the length the second call reports as written, so no
                            // trailing bytes from a longer earlier certificate reach the stream.
                            Cert = (byte[]) ArrayHelper.resize(Cert, new byte[tempInt], false, true);
                            
                            Stream.setStream(Cert);
                            // With poCompressDSS set, each stream is compressed on its own before
                            // it becomes an indirect object.
                            if (((int)(FPAdESOptions) & (int)(SBPAdES.poCompressDSS)) == SBPAdES.poCompressDSS)
                                SBPDFCore.compressStream(Stream, false);
        
                            objNumber = new int[]{ NewObjNumber };
                            objGeneration = new int[]{ NewObjGeneration };
                            createIndirectObject(Stream, objNumber, objGeneration);
                            NewObjNumber = objNumber[0];
                            NewObjGeneration = objGeneration[0];
                            CertsArray.add(createReference(NewObjNumber, NewObjGeneration));
                            // VRICertsArray is never null here, because it is created whenever
                            // AAdditionalRevocationInfo has certificates and indexOf can only
                            // succeed in that case.
                            if (CreateVRI && AAdditionalRevocationInfo.getCertificates().indexOf(ARevocationInfo.getCertificates().getCertificate(i)) >= 0)
                            {
                                VRICertsArray.add(createReference(NewObjNumber, NewObjGeneration));
                                CertsAddedToVRI = true;
                            }
                        }
        
                        // An existing array only gained references, so its enclosing indirect
                        // object is updated. UpdateState is shared by all these updates in one
                        // call.
                        if (CertsArrayCreated == false)
                            updateUpperIndirect(UpdateState, CertsArray);
        
                        // A VRI array that existed before is only updated when this run actually
                        // added references to it.
                        if (CreateVRI && VRICertsArrayCreated == false && CertsAddedToVRI)
                            updateUpperIndirect(UpdateState, VRICertsArray);
                    }
        
                    if (ARevocationInfo.getOCSPResponseCount() > 0)
                    {
                        OCSPsArray = SBPDFCore.getArrayObjectFromDictionary(DSS, "OCSPs", false);
                        if (OCSPsArray == null)
                        {
                            OCSPsArray = new TElPDFArray(FPDFFile);
                            OCSPsArray.setRender(true);
                            DSS.add(SBUtils.bytesOfString("OCSPs"), OCSPsArray);
                            
                            OCSPsArrayCreated = true;
                            DSSChanged = true;
                        }
        
                        OCSPsAddedToVRI = false;
                        for (int i = 0, stmp2 = ARevocationInfo.getOCSPResponseCount() - 1; i <= stmp2; i++)
                        {
                            try
                            {
                                response = new TElOCSPResponse();
                                try
                                {
                                    // A null response is loaded with length 0.
                                    response.load(ARevocationInfo.getOCSPResponse(i), 0, (ARevocationInfo.getOCSPResponse(i) != null) ? ARevocationInfo.getOCSPResponse(i).length : 0);
                                    // The length must be 0 before the first save so that call only
                                    // reports the needed size.
                                    TSBInteger.assign(0).fpcDeepCopy(ocsp_resp_len);
                                    response.save(ocsp_resp, 0, ocsp_resp_len);
                                    ocsp_resp = (byte[]) ArrayHelper.resize(ocsp_resp, new byte[TSBInteger.assign(ocsp_resp_len)], false, true);
                                    response.save(ocsp_resp, 0, ocsp_resp_len);
                                    ocsp_resp = (byte[]) ArrayHelper.resize(ocsp_resp, new byte[TSBInteger.assign(ocsp_resp_len)], false, true);
                                }
                                finally
                                {
                                    Object[] tempVar = new Object[]{ response };
                                    SBUtils.freeAndNil(tempVar);
                                    response = (TElOCSPResponse)tempVar[0];
                                }
                            }
                            catch (Exception E)
                            {
                                // The exception is logged only when a dumper exists and its level
                                // is not the zero level.
                                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKIPDF", "SBPAdES", "TElPDFAdvancedPublicKeySecurityHandler", "AppendRevocationInfoToDSS", E);
        
                                // If the response cannot be parsed or re-saved, its raw bytes are
                                // stored unchanged instead, so one bad response never aborts the
                                // DSS update.
                                ocsp_resp = SBBufferUtils.cloneArray(ARevocationInfo.getOCSPResponse(i));
                            }
        
                            Stream = (TElPDFStream)(SBPDFCore.createStream(FPDFFile));
                            Stream.getDict().setRender(true);
                            Stream.setStream(ocsp_resp);
                            if (((int)(FPAdESOptions) & (int)(SBPAdES.poCompressDSS)) == SBPAdES.poCompressDSS)
                                SBPDFCore.compressStream(Stream, false);
        
                            objNumber = new int[]{ NewObjNumber };
                            objGeneration = new int[]{ NewObjGeneration };
                            createIndirectObject(Stream, objNumber, objGeneration);
                            NewObjNumber = objNumber[0];
                            NewObjGeneration = objGeneration[0];
                            OCSPsArray.add(createReference(NewObjNumber, NewObjGeneration));
                            if (CreateVRI)
                            {
                                // The break keeps each response referenced at most once in the VRI
                                // entry, even if the additional info lists it twice.
                                for (int j = 0, stmp3 = AAdditionalRevocationInfo.getOCSPResponseCount() - 1; j <= stmp3; j++)
                                {
                                    // VRI membership is decided on the caller's raw bytes, not on
                                    // the re-encoded ocsp_resp, so re-encoding cannot break the
                                    // match.
                                    if (SBBufferUtils.compareMem(AAdditionalRevocationInfo.getOCSPResponse(j), ARevocationInfo.getOCSPResponse(i)))
                                    {
                                        VRIOCSPsArray.add(createReference(NewObjNumber, NewObjGeneration));
                                        OCSPsAddedToVRI = true;
                                        break;
                                    }
                                }
                            }
                        }
        
                        if (OCSPsArrayCreated == false)
                            updateUpperIndirect(UpdateState, OCSPsArray);
        
                        if (CreateVRI && VRIOCSPsArrayCreated == false && OCSPsAddedToVRI)
                            updateUpperIndirect(UpdateState, VRIOCSPsArray);
                    }
        
                    if (ARevocationInfo.getCRLCount() > 0)
                    {
                        CRLsArray = SBPDFCore.getArrayObjectFromDictionary(DSS, "CRLs", false);
                        if (CRLsArray == null)
                        {
                            CRLsArray = new TElPDFArray(FPDFFile);
                            CRLsArray.setRender(true);
                            DSS.add(SBUtils.bytesOfString("CRLs"), CRLsArray);
                            CRLsArrayCreated = true;
                            DSSChanged = true;
                        }
        
                        CRLsAddedToVRI = false;
                        for (int i = 0, stmp4 = ARevocationInfo.getCRLCount() - 1; i <= stmp4; i++)
                        {
                            Stream = (TElPDFStream)(SBPDFCore.createStream(FPDFFile));
                            Stream.getDict().setRender(true);
                            bufLen = new int[]{ 0 };
                            ARevocationInfo.getCRL(i).saveToBuffer(Cert, bufLen);
                            tempInt = bufLen[0];
                            Cert = (byte[]) ArrayHelper.resize(Cert, new byte[tempInt], false, true);
                            bufLen = new int[]{ tempInt };
                            ARevocationInfo.getCRL(i).saveToBuffer(Cert, bufLen);
                            tempInt = bufLen[0];
                            Cert = (byte[]) ArrayHelper.resize(Cert, new byte[tempInt], false, true);
                            Stream.setStream(Cert);
                            if (((int)(FPAdESOptions) & (int)(SBPAdES.poCompressDSS)) == SBPAdES.poCompressDSS)
                                SBPDFCore.compressStream(Stream, false);
        
                            objNumber = new int[]{ NewObjNumber };
                            objGeneration = new int[]{ NewObjGeneration };
                            createIndirectObject(Stream, objNumber, objGeneration);
                            NewObjNumber = objNumber[0];
                            NewObjGeneration = objGeneration[0];
                            CRLsArray.add(createReference(NewObjNumber, NewObjGeneration));
                            if (CreateVRI)
                            {
                                for (int j = 0, stmp5 = AAdditionalRevocationInfo.getCRLCount() - 1; j <= stmp5; j++)
                                {
                                    // CRLs are matched with sameCRL rather than by reference; the
                                    // break keeps each CRL referenced at most once in the VRI
                                    // entry.
                                    if (AAdditionalRevocationInfo.getCRL(j).sameCRL(ARevocationInfo.getCRL(i), true))
                                    {
                                        VRICRLsArray.add(createReference(NewObjNumber, NewObjGeneration));
                                        CRLsAddedToVRI = true;
                                        break;
                                    }
                                }
                            }
                        }
        
                        if (CRLsArrayCreated == false)
                            updateUpperIndirect(UpdateState, CRLsArray);
        
                        if (CreateVRI && VRICRLsArrayCreated == false && CRLsAddedToVRI)
                            updateUpperIndirect(UpdateState, VRICRLsArray);
                    }
        
                    // A DSS created in this call is already a new indirect object. An existing one
                    // is re-added only if a new Certs, OCSPs or CRLs array was placed in it.
                    if (DSSCreated == false && DSSChanged && DSS.getParent() instanceof TElPDFIndirect)
                        ((TElPDFIndirect)(DSS.getParent())).xrefAdd();
        
                    result = true;
                }
                while (false);
                return result;
            }
            finally
            {
                // Runs on every exit, including the early break and exceptions.
                SBUtils.releaseArray(new byte[][]{ Cert });
                SBUtils.releaseString(new String[]{ SigVKRI });
            }
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
    }
}
