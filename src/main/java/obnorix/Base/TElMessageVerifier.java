package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Date;

// Algorithm-independent message verification.
public class TElMessageVerifier extends TElMessageProcessor
{
    int FAlgorithm;
    int[] FCSVerificationResults;
    TElCustomCertStorage FCertStorage;
    int FMacAlgorithm;
    TSBCertIDsEvent FOnCertIDs = new TSBCertIDsEvent();
    TElMemoryCertStorage FCertificates = new TElMemoryCertStorage(null);
    TElPKCS7Attributes FAttributes = new TElPKCS7Attributes();
    TElPKCS7Attributes FAAttributes = new TElPKCS7Attributes();
    TElPKCS7Attributes FUAttributes = new TElPKCS7Attributes();
    ArrayList FCertIDs = new ArrayList();
    ArrayList FCSCertIDs = new ArrayList();
    ArrayList FCSAttributes = new ArrayList();
    TSBMessageSignatureType FSignatureType = TSBMessageSignatureType.mstPublicKey;
    boolean FUsePSS = false;
    boolean FVerifyCountersignatures = true;
    boolean FInputIsDigest = false;
    short FVerificationOptions = 15;
    ArrayList FTimestamps = new ArrayList();
    protected Date FSigningTime = SBDateUtils.emptyDateTime();

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElMessageVerifier()
    {
        super();
        FErrorInfo = "";
    }

    public static boolean isSignatureDetached(TElStream Input, long Count)
    {
        TElPKCS7Message message = new TElPKCS7Message();
        try
        {
            return message.loadFromStream(Input, (int)Count) == 0 && (message.getContentType().fpcOrdinal() == 1 ? 
                message.getSignedData().getDataSource().getSize() == 0 : 
                (message.getContentType().fpcOrdinal() == 6 && 
                message.getAuthenticatedData().getDataSource().getSize() == 0));
        }
        finally
        {
            Object[] tempObjects = new Object[] { message };
            SBUtils.freeAndNil(tempObjects);
            message = (TElPKCS7Message)tempObjects[0];
        }
    }

    public final int verify(TElStream aInput, TElStream aOutput, long aCount)
    {
        FErrorInfo = "";
        return internalVerify(null, aInput, aOutput, 0, aCount);
    }

    public final int verifyDetached(TElStream aData, TElStream aSignature, long aDataCount, long aSignatureCount)
    {
        FErrorInfo = "";
        return internalVerify(aData, aSignature, null, aDataCount, aSignatureCount);
    }

    public final int verifySingle(TElPKCS7Signer aSigner, TElPKCS7SignedData aData, byte[] aMessageDigest, TElASN1DataSource aDataSource, boolean aCheckCounterSignature)
    {
        int result = 0;
        byte[] encrypted_digest = new byte[0];
        byte[] temp_digest = new byte[0];

        TSBInteger hash_algo = new TSBInteger();
        TSBInteger salt_length = new TSBInteger();
        TSBInteger mgf = new TSBInteger();
        TSBInteger mgf_hash_algo = new TSBInteger();
        TSBInteger trailer = new TSBInteger();

        TSBInteger.assign(0).fpcDeepCopy(hash_algo);
        TSBInteger.assign(0).fpcDeepCopy(salt_length);
        TSBInteger.assign(0).fpcDeepCopy(mgf);
        TSBInteger.assign(0).fpcDeepCopy(mgf_hash_algo);
        TSBInteger.assign(0).fpcDeepCopy(trailer);

        TElX509Certificate signer_cert = findSignerCertificate(aSigner);
        if (signer_cert == null)
            return 8194;

        int sig_alg = SBConstants.getSigAlgorithmByOID(aSigner.getDigestEncryptionAlgorithm());
        if (sig_alg == 32767 && SBBufferUtils.compareContent(aSigner.getDigestEncryptionAlgorithm(), SBConstants.SB_OID_EC_KEY))
            sig_alg = 21;
        if (sig_alg == 0 && signer_cert.getPublicKeyAlgorithm() == 21 && (short)(getVerificationOptions() & 0x20) == 32)
        {
            sig_alg = 16;
            aSigner.setDigestEncryptionAlgorithm(SBConstants.getOIDBySigAlgorithm(16));
        }

        FAlgorithm = sig_alg;

        // the RSA PKCS#1 v1.5 signatures: raw RSA, MD2/MD5/SHA-1/SHA-2, RIPEMD-160, SHA-3 and BLAKE2
        boolean decrypt_digest = ArrayHelper.toBitSet("\uf1e4\u0000\u0000\uf003\ufc00").get(sig_alg);
        if (decrypt_digest && signer_cert.getPublicKeyAlgorithm() == 0)
        {
            // in case of SignRecover, get digest manually
            byte[][] _ref0 = new byte[][] { encrypted_digest };
            boolean decrypted = decryptRSAForSigner(signer_cert, aSigner, _ref0);
            encrypted_digest = _ref0[0];
            if (!decrypted)
                return 8204;
        }
        else if (!(
                (sig_alg == 11 && (signer_cert.getPublicKeyAlgorithm() == 0 || signer_cert.getPublicKeyAlgorithm() == 11)) ||
                ((sig_alg == 4 || sig_alg == 5) && signer_cert.getPublicKeyAlgorithm() == 4) ||
                (((sig_alg >= 15 && sig_alg <= 21) || (sig_alg >= 27 && sig_alg <= 32) ||
                  (sig_alg >= 52 && sig_alg <= 59) || (sig_alg >= 70 && sig_alg <= 85)) &&
                 signer_cert.getPublicKeyAlgorithm() == 21) ||
                (sig_alg == 26 && signer_cert.getPublicKeyAlgorithm() == 24)))
        {
            // signature algorithm does not match the certificate key
            return 8200;
        }

        int hash_alg = SBConstants.getHashAlgorithmByOID(aSigner.getDigestAlgorithm());
        if (hash_alg == 32767 && (short)(getVerificationOptions() & 0x20) == 32)
        {
            hash_alg = SBConstants.getAlgorithmByOID(aSigner.getDigestAlgorithm(), false);
            if (hash_alg != 32767)
                hash_alg = SBConstants.getHashAlgorithmBySigAlgorithm(hash_alg);
        }

        // getting the message digest data
        if (aSigner.getAuthenticatedAttributes().getCount() > 0)
        {
            TElHashFunction hash_function;
            try
            {
                hash_function = new TElHashFunction(hash_alg, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
            }
            catch (Exception tempException)
            {
                if (SBBaseClasses.defaultExceptionHandler(tempException, getInternalObjectID()))
                    throw tempException;

                result = 8212;
                return result;
            }

            try
            {
                byte[] plain_auth_attributes = aSigner.getAuthenticatedAttributesPlain();
                byte[] plain_auth_attributes_len = aSigner.getAuthenticatedAttributesPlain();
                hash_function.update(plain_auth_attributes, 0, (plain_auth_attributes_len != null ? plain_auth_attributes_len.length : 0));
                temp_digest = hash_function.finish();
            }
            finally
            {
                Object[] tempObjects3 = new Object[] { hash_function };
                SBUtils.freeAndNil(tempObjects3);
                hash_function = (TElHashFunction)tempObjects3[0];
            }
        }
        else
            temp_digest = SBBufferUtils.cloneArray(aMessageDigest); 

        FAlgorithm = hash_alg;

        if (sig_alg == 4 || sig_alg == 5)
        {
            if (verifyDSA(signer_cert, aSigner, temp_digest))
                result = 0;
            else
                result = 8204;
        }
        else if (decrypt_digest)
        {
            if (SBBufferUtils.compareContent(temp_digest, encrypted_digest))
                result = 0;
            else
                result = 8205;
        }
        else if (sig_alg == 11)
        {
            FUsePSS = true;
            byte[] pss_params = aSigner.getDigestEncryptionAlgorithmParams();
            byte[] pss_params_len = aSigner.getDigestEncryptionAlgorithmParams();
            if (!TElRSAKeyMaterial.readPSSParams(TElRSAKeyMaterial.class, pss_params, 0, (pss_params_len != null ? pss_params_len.length : 0), hash_algo, salt_length, mgf, mgf_hash_algo, trailer))
            {
                FAlgorithm = 32767;
                return 8200;
            }
            hash_alg = FAlgorithm = TSBInteger.assign(hash_algo);
            if (temp_digest == null || temp_digest.length == 0)
            {
                FAlgorithm = 32767;
                return 8200;
            }
            if (!verifyRSAPSS(signer_cert, aSigner, temp_digest, hash_alg, TSBInteger.assign(salt_length)))
                result = 8205;
            else
                result = 0;
        }
        else if ((sig_alg >= 15 && sig_alg <= 21) || (sig_alg >= 27 && sig_alg <= 32) ||
                 (sig_alg >= 52 && sig_alg <= 59) || (sig_alg >= 70 && sig_alg <= 85))
        {
            if (!verifyECDSA(signer_cert, aSigner, temp_digest))
                result = 8204;
            else
                result = 0;
        }
        else if (sig_alg == 26)
        {
            if (!verifyGOST2001(signer_cert, aSigner, temp_digest))
                result = 8204;
            else
                result = 0;
        }
        else
            result = 8200;

        if (!FVerifyCountersignatures || aCheckCounterSignature)
            return result;

        // if we have a successful signature, then verify the countersignatures
        
        if (result == 0)
        {
            ArrayList countersigners = new ArrayList();
            try
            {
                for (int i = 0; i <= aSigner.getUnauthenticatedAttributes().getCount() - 1; i++)
                {
                    if (SBBufferUtils.compareContent(aSigner.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_COUNTER_SIGNATURE))
                    {
                        for (int j = 0; j <= aSigner.getUnauthenticatedAttributes().getValue(i).getCount() - 1; j++)
                        {
                            byte[] csa_value = aSigner.getUnauthenticatedAttributes().getValue(i).getItem(j);

                            TElPKCS7Signer csa_signer = null;
                            TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                            try
                            {
                                if (!tag.loadFromBuffer(csa_value) || tag.getCount() != 1 || 
                                    !tag.getField(0).checkType((byte)48, true))
                                {
                                    result = 8210;
                                    break;
                                }
                                else
                                {
                                    csa_signer = new TElPKCS7Signer();
                                    if (SBPKCS7.processSignerInfo(tag.getField(0), csa_signer) != 0)
                                    {
                                        // SignerInfo is broken
                                        Object[] tempObjects8 = new Object[] { csa_signer };
                                        SBUtils.freeAndNil(tempObjects8);
                                        csa_signer = (TElPKCS7Signer)tempObjects8[0];
                                        result = 8210;
                                        break;
                                    }
                                }
                            }
                            finally
                            {
                                Object[] tempObjects9 = new Object[] { tag };
                                SBUtils.freeAndNil(tempObjects9);
                                tag = (TElASN1ConstrainedTag)tempObjects9[0];
                            }

                            countersigners.add_2(csa_signer);
                            
                            // add cs ID
                            TElPKCS7Issuer cs_cert_id = new TElPKCS7FakedIssuer();
                            cs_cert_id.setSerialNumber(csa_signer.getIssuer().getSerialNumber());
                            cs_cert_id.getIssuer().setCount(csa_signer.getIssuer().getIssuer().getCount());

                            for (int k = 0; k <= cs_cert_id.getIssuer().getCount() - 1; k++)
                            {
                                cs_cert_id.getIssuer().setOID(k, csa_signer.getIssuer().getIssuer().getOID(k));
                                cs_cert_id.getIssuer().setValue(k, csa_signer.getIssuer().getIssuer().getValue(k));
                                cs_cert_id.getIssuer().setTag(k, (byte)(csa_signer.getIssuer().getIssuer().getTag(k) & 0xff));
                                cs_cert_id.getIssuer().setGroup(k, csa_signer.getIssuer().getIssuer().getGroup(k));
                            }

                            FCSCertIDs.add_2(cs_cert_id);

                            // add cs attributes

                            TElPKCS7Attributes cs_attrs = new TElPKCS7Attributes();
                            csa_signer.getAuthenticatedAttributes().copy(cs_attrs);
                            csa_signer.getUnauthenticatedAttributes().copy(cs_attrs);
                            FCSAttributes.add_2(cs_attrs);
                        }
                    }
                }

                // we extracted all countersignatures, now time to verify them

                FCSVerificationResults = (int[])ArrayHelper.setLength(FCSVerificationResults, new int[countersigners.getCount()], false, true);

                for (int k = 0; k <= countersigners.getCount() - 1; k++)
                {
                    TElPKCS7Signer signer = (TElPKCS7Signer)countersigners.getItem(k);

                    byte[] encrypted_sig = aSigner.getEncryptedDigest();
                    int dgst_hash_alg = SBConstants.getHashAlgorithmByOID(signer.getDigestAlgorithm());
                    byte[] cs_digest = calculateDigest(encrypted_sig, 0, (encrypted_sig != null ? encrypted_sig.length : 0), dgst_hash_alg, null, null, false, false);
                    int cs_result;
                    if (cs_digest != null && cs_digest.length != 0)
                        cs_result = 0;
                    else
                        cs_result = 8200;

                    if (cs_result == 0)
                        cs_result = verifySingle(signer, null, cs_digest, null, true);

                    if (cs_result == 0)
                    {
                        // now check the message digest attribute

                        if (signer.getAuthenticatedAttributes().getCount() > 0)
                        {
                            cs_result = 8205;

                            for (int cs_attr_index = 0; cs_attr_index <= signer.getAuthenticatedAttributes().getCount() - 1; cs_attr_index++)
                            {
                                if (SBBufferUtils.compareContent(signer.getAuthenticatedAttributes().getAttribute(cs_attr_index), SBConstants.SB_OID_MESSAGE_DIGEST))
                                {
                                    byte[] md_buf;

                                    if (signer.getAuthenticatedAttributes().getValue(cs_attr_index).getCount() <= 0)
                                        md_buf = SBUtils.emptyArray();
                                    else
                                        md_buf = SBASN1Tree.unformatAttributeValue(signer.getAuthenticatedAttributes().getValue(cs_attr_index).getItem(0), new int[1]);

                                    if (SBBufferUtils.compareContent(md_buf, cs_digest))
                                        cs_result = 0;

                                    if (md_buf != null && md_buf.length > 0)
                                    {
                                        byte[][] _ref10 = new byte[][] { md_buf };
                                        SBUtils.releaseArray(_ref10);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    FCSVerificationResults[k] = cs_result;

                    if (cs_result != 0 && result == 0)
                        result = 8210;
                }
            }
            finally
            {
                for (int k = 0; k <= countersigners.getCount() - 1; k++)
                {
                    Object[] tempObjects12 = new Object[] { (TElPKCS7Signer)countersigners.getItem(k) };
                    SBUtils.freeAndNil(tempObjects12);
                    TElPKCS7Signer signer = (TElPKCS7Signer)tempObjects12[0];
                }

                Object[] tempObjects13 = new Object[] { countersigners };
                SBUtils.freeAndNil(tempObjects13);
                countersigners = (ArrayList)tempObjects13[0];
            }
        }

        // if we have a successful signature, then verify the timestamps
        if (result == 0 && (short)(getVerificationOptions() & 8) == 8)
            return verifyTimestamps(aSigner);
        else
            return result;
    }

    public TElMessageVerifier(TSBBaseObject object)
    {
        FErrorInfo = "";
    }
    
    public static boolean isSignatureDetached(byte[] aBuffer)
    {
        TElPKCS7Message message = new TElPKCS7Message();
        try
        {
            return message.loadFromBuffer(aBuffer) == 0 && (message.getContentType().fpcOrdinal() == 1 ? 
                message.getSignedData().getDataSource().getSize() == 0 : 
                (message.getContentType().fpcOrdinal() == 6 && 
                message.getAuthenticatedData().getDataSource().getSize() == 0));
        }
        finally
        {
            Object[] tempObjects = new Object[] { message };
            SBUtils.freeAndNil(tempObjects);
            message = (TElPKCS7Message)tempObjects[0];
        }
    }
    
    public final int verify(byte[] aInBuf, int aOffset, int aLength, byte[] aOutBuf, int aOutOffset, TSBInteger aOutSize)
    {
        int result = 0;

        // making our own shallow copy

        byte[] buf = new byte[0];
        byte[] out_buf = new byte[0];
        
        buf = SBBufferUtils.cloneArray(aInBuf, aOffset, aLength);

        try
        {
            out_buf = (byte[])ArrayHelper.setLength(out_buf, new byte[TSBInteger.assign(aOutSize)], false, true);
            result = verify(buf, out_buf, aOutSize);
            if (result == 0)
                SBBufferUtils.sbMove(out_buf, 0, aOutBuf, aOutOffset, TSBInteger.assign(aOutSize));
        }
        finally
        {
            { 
                byte[][] _ref15 = new byte[][] { buf };
                byte[][] _ref16 = new byte[][] { out_buf };
                SBUtils.releaseArrays(_ref15, _ref16);
                buf = _ref15[0];
                out_buf = _ref16[0];
            }
        }

        return result;
    }
    
    public final int verifyDetached(byte[] aData, int aDataOffset, int aDataCount, byte[] aSignature, int aSignatureOffset, int aSignatureCount)
    {
        int result = 0;

        // making our own shallow copy
        
        byte[] buf1 = new byte[0];
        byte[] buf2 = new byte[0];
        buf1 = SBBufferUtils.cloneArray(aData, aDataOffset, aDataCount);

        try
        {
            buf2 = SBBufferUtils.cloneArray(aSignature, aSignatureOffset, aSignatureCount);
            result = verifyDetached(buf1, buf2);
        }
        finally
        {
            { 
                byte[][] _ref21 = new byte[][] { buf1 };
                byte[][] _ref22 = new byte[][] { buf2 };
                SBUtils.releaseArrays(_ref21, _ref22);
                buf1 = _ref21[0];
                buf2 = _ref22[0];
            }
        }

        return result;
    }
    
    public static boolean isSignatureDetached(byte[] aBuffer, int aOffset, int aCount)
    {
        // making our own shallow copy

        byte[] buf = new byte[0];

        buf = SBBufferUtils.cloneArray(aBuffer, aOffset, aCount);

        try
        {
            return isSignatureDetached(buf);
        }
        finally
        {
            byte[][] _ref25 = new byte[][] { buf };
            SBUtils.releaseArray(_ref25);
            buf = _ref25[0];
        }
    }
    
    public int verify(byte[] aInBuf, byte[] aOutBuf, TSBInteger aOutSize)
    {
        int result = 0;
        FErrorInfo = "";

        TElMemoryStream inpStream;
        TElMemoryStream outStream;

        if (TSBInteger.lower(aOutSize, (aInBuf != null ? aInBuf.length : 0)))
        {
            TSBInteger.assign((aInBuf != null ? aInBuf.length : 0)).fpcDeepCopy(aOutSize);
            result = 8196;
            return result;
        }

        inpStream = new TElMemoryStream();
        try
        {
            outStream = new TElMemoryStream();
            try
            {
                SBStreams.streamWrite(inpStream, aInBuf, 0, (aInBuf != null ? aInBuf.length : 0));
                inpStream.setPosition(0L);

                result = internalVerify(null, inpStream, outStream, 0, 0);
                if (TSBInteger.lower_or_equal(TSBInteger.assign((int)SBStreams.streamSize(outStream)), aOutSize))
                {
                    outStream.setPosition(0L);
                    { 
                        byte[][] _ref28 = new byte[][] { aOutBuf };
                        TSBInteger.assign(SBStreams.streamReadAvailable(outStream, _ref28, 0, (int)SBStreams.streamSize(outStream))).fpcDeepCopy(aOutSize);
                        aOutBuf = _ref28[0];
                    }
                }
            }
            finally
            {
                Object[] tempObjects34 = new Object[] { outStream };
                SBUtils.freeAndNil(tempObjects34);
                outStream = (TElMemoryStream)tempObjects34[0];
            }
        }
        finally
        {
            Object[] tempObjects35 = new Object[] { inpStream };
            SBUtils.freeAndNil(tempObjects35);
            inpStream = (TElMemoryStream)tempObjects35[0];
        }

        return result;
    }
    
    public int verifyDetached(byte[] aData, byte[] aSignature)
    {
        int result = 0;
        FErrorInfo = "";
        TElMemoryStream data_stream;
        TElMemoryStream signature_stream;

        data_stream = new TElMemoryStream();
        try
        {
            signature_stream = new TElMemoryStream();
            try
            {
                SBStreams.streamWrite(data_stream, aData, 0, (aData != null ? aData.length : 0));
                data_stream.setPosition(0L);
                SBStreams.streamWrite(signature_stream, aSignature, 0, (aSignature != null ? aSignature.length : 0));
                signature_stream.setPosition(0L);
                result = internalVerify(data_stream, signature_stream, null, 0, 0);
            }
            finally
            {
                Object[] tempObjects38 = new Object[] { signature_stream };
                SBUtils.freeAndNil(tempObjects38);
                signature_stream = (TElMemoryStream)tempObjects38[0];
            }
        }
        finally
        {
            Object[] tempObjects39 = new Object[] { data_stream };
            SBUtils.freeAndNil(tempObjects39);
            data_stream = (TElMemoryStream)tempObjects39[0];
        }

        return result;
    }
    
    public static final void extractValuesFromAttributes(MessagesInternalVerifyNestedVars state)
    {
        int i = -1;
        while ((i = 1 + i) <= state.self.FAAttributes.getCount() - 1)
        {
            if (SBBufferUtils.compareContent(state.self.FAAttributes.getAttribute(i), SBConstants.SB_OID_SIGNING_TIME) && state.self.FAAttributes.getValue(i).getCount() > 0)
            {
                int[] _ref2 = new int[1];
                byte[] temp = SBASN1Tree.unformatAttributeValue(state.self.FAAttributes.getValue(i).getItem(0), _ref2);
                // 23: UTCTime, 24: GeneralizedTime
                switch (_ref2[0])
                {
                    case 23:
                        state.self.FSigningTime = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(temp), false);
                        break;
                    case 24:
                        state.self.FSigningTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(temp));
                        break;
                }
            }
        }
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    @Override
    public void Destroy()
    {
        Object[] tempObjects33 = new Object[] { FCertificates };
        SBUtils.freeAndNil(tempObjects33);
        FCertificates = (TElMemoryCertStorage)tempObjects33[0];
        Object[] tempObjects34 = new Object[] { FAttributes };
        SBUtils.freeAndNil(tempObjects34);
        FAttributes = (TElPKCS7Attributes)tempObjects34[0];
        Object[] tempObjects35 = new Object[] { FAAttributes };
        SBUtils.freeAndNil(tempObjects35);
        FAAttributes = (TElPKCS7Attributes)tempObjects35[0];
        Object[] tempObjects36 = new Object[] { FUAttributes };
        SBUtils.freeAndNil(tempObjects36);
        FUAttributes = (TElPKCS7Attributes)tempObjects36[0];

        clearCertIDs();

        Object[] tempObjects37 = new Object[] { FCertIDs };
        SBUtils.freeAndNil(tempObjects37);
        FCertIDs = (ArrayList)tempObjects37[0];
        Object[] tempObjects38 = new Object[] { FCSCertIDs };
        SBUtils.freeAndNil(tempObjects38);
        FCSCertIDs = (ArrayList)tempObjects38[0];
        Object[] tempObjects39 = new Object[] { FCSAttributes };
        SBUtils.freeAndNil(tempObjects39);
        FCSAttributes = (ArrayList)tempObjects39[0];

        clearTimestamps();

        Object[] tempObjects40 = new Object[] { FTimestamps };
        SBUtils.freeAndNil(tempObjects40);
        FTimestamps = (ArrayList)tempObjects40[0];
        FCertStorage = null;
        super.Destroy();
    }
    
    public final void clearCertIDs()
    {
        int i = -1;
        
        while ((i = 1 + i) <= FCertIDs.getCount() - 1)
        {
            TElPKCS7Issuer cert_id = (TElPKCS7Issuer)FCertIDs.getItem(i);
            Object[] tempObjects2 = new Object[] { cert_id };
            SBUtils.freeAndNil(tempObjects2);
            cert_id = (TElPKCS7Issuer)tempObjects2[0];
        }

        i = -1;
        while ((i = 1 + i) <= FCSCertIDs.getCount() - 1)
        {
            TElPKCS7Issuer cert_id = (TElPKCS7Issuer)FCSCertIDs.getItem(i);
            Object[] tempObjects4 = new Object[] { cert_id };
            SBUtils.freeAndNil(tempObjects4);
            cert_id = (TElPKCS7Issuer)tempObjects4[0];
        }

        i = -1;
        while ((i = 1 + i) <= FCSAttributes.getCount() - 1)
        {
            TElPKCS7Attributes attrs = (TElPKCS7Attributes)FCSAttributes.getItem(i);
            Object[] tempObjects6 = new Object[] { attrs };
            SBUtils.freeAndNil(tempObjects6);
            attrs = (TElPKCS7Attributes)tempObjects6[0];
        }

        FCertIDs.clear();
        FCSCertIDs.clear();
        FCSAttributes.clear();
    }
    
    public final void clearTimestamps()
    {
        int i = -1;
        
        while ((i = 1 + i) <= FTimestamps.getCount() - 1)
        {
            TElClientTSPInfo timestamp = (TElClientTSPInfo)FTimestamps.getItem(i);
            Object[] tempObjects6 = new Object[] { timestamp };
            SBUtils.freeAndNil(tempObjects6);
            timestamp = (TElClientTSPInfo)tempObjects6[0];
        }

        FTimestamps.clear();
    }
    
    public final void extractCertificateIDs(TElPKCS7Message aInput, boolean aIsAuthenticated)
    {
        clearCertIDs();

        int i = -1;
        if (!aIsAuthenticated)
            while ((i = 1 + i) <= aInput.getSignedData().getSignerCount() - 1)
            {
                TElPKCS7Issuer cert_id = new TElPKCS7FakedIssuer();

                cert_id.setSerialNumber(aInput.getSignedData().getSigner(i).getIssuer().getSerialNumber());
                cert_id.getIssuer().setCount(aInput.getSignedData().getSigner(i).getIssuer().getIssuer().getCount());

                int j = -1;
                while ((j = 1 + j) <= cert_id.getIssuer().getCount() - 1)
                {
                    cert_id.getIssuer().setOID(j, aInput.getSignedData().getSigner(i).getIssuer().getIssuer().getOID(j));
                    cert_id.getIssuer().setValue(j, aInput.getSignedData().getSigner(i).getIssuer().getIssuer().getValue(j));
                    cert_id.getIssuer().setTag(j, (byte)(aInput.getSignedData().getSigner(i).getIssuer().getIssuer().getTag(j) & 0xff));
                    cert_id.getIssuer().setGroup(j, aInput.getSignedData().getSigner(i).getIssuer().getIssuer().getGroup(j));
                }

                FCertIDs.add_2(cert_id);
            }
        else
            while ((i = 1 + i) <= aInput.getAuthenticatedData().getRecipientCount() - 1)
            {
                TElPKCS7Issuer cert_id = new TElPKCS7FakedIssuer();

                cert_id.setSerialNumber(aInput.getAuthenticatedData().getRecipient(i).getIssuer().getSerialNumber());
                cert_id.getIssuer().setCount(aInput.getAuthenticatedData().getRecipient(i).getIssuer().getIssuer().getCount());

                int j = -1;
                while ((j = 1 + j) <= cert_id.getIssuer().getCount() - 1)
                {
                    cert_id.getIssuer().setOID(j, aInput.getAuthenticatedData().getRecipient(i).getIssuer().getIssuer().getOID(j));
                    cert_id.getIssuer().setValue(j, aInput.getAuthenticatedData().getRecipient(i).getIssuer().getIssuer().getValue(j));
                    cert_id.getIssuer().setTag(j, (byte)(aInput.getAuthenticatedData().getRecipient(i).getIssuer().getIssuer().getTag(j) & 0xff));
                    cert_id.getIssuer().setGroup(j, aInput.getAuthenticatedData().getRecipient(i).getIssuer().getIssuer().getGroup(j));
                }

                FCertIDs.add_2(cert_id);
            }

        TSBCertIDsEvent event = FOnCertIDs;
        if (event.method.method != null)
            event.invoke(this, FCertIDs);
    }
    
    public final int extractMACKey(TElPKCS7AuthenticatedData aMACData, byte[][] aKey)
    {
        int result = 0;
        TElX509Certificate cert = null;
        int i = -1;
        boolean found = false;
        TElPKCS7Recipient recipient = null;

        while ((i = 1 + i) <= aMACData.getRecipientCount() - 1)
        {
            int j = -1;
            while ((j = 1 + j) <= FCertStorage.getCount() - 1)
                if (SBMessages.certCorrespondsToIssuer(FCertStorage.getCertificate(j), aMACData.getRecipient(i).getIssuer()))
                {
                    cert = FCertStorage.getCertificate(j);
                    recipient = aMACData.getRecipient(i);
                    found = true;
                    break;
                }

            if (found && cert.getPrivateKeyExists())
                break;
        }

        if (!found || !cert.getPrivateKeyExists())
        {
            result = 8194;
        }
        else
        {
            byte[][] _ref8 = new byte[][] { aKey[0] };
            boolean __tmpDecryptKey1 = decryptKey(cert, recipient, _ref8);
            aKey[0] = _ref8[0];
            if (!__tmpDecryptKey1)
                result = 8195;
        }

        return result;
    }
    
    public final TElX509Certificate findSignerCertificate(TElPKCS7Signer aSigner)
    {
        boolean found = false;
        TElX509Certificate cert = null;

        // bit 1: search the certificates included in the message
        if ((short)(FVerificationOptions & 1) == 1)
        {
            int i = -1;

            while ((i = 1 + i) <= FCertificates.getCount() - 1)
            {
                if (SBMessages.certCorrespondsToIssuer(FCertificates.getCertificate(i), aSigner.getIssuer()))
                {
                    cert = FCertificates.getCertificate(i);
                    found = true;
                    break;
                }
            }
        }

        // bit 2: search the assigned certificate storage
        if (!found && (short)(FVerificationOptions & 2) == 2 && FCertStorage != null)
        {
            int i = -1;
            while ((i = 1 + i) <= FCertStorage.getCount() - 1)
            {
                if (SBMessages.certCorrespondsToIssuer(FCertStorage.getCertificate(i), aSigner.getIssuer()))
                    return FCertStorage.getCertificate(i);
            }
        }

        return cert;
    }
    
    public TElPKCS7Attributes getAttributes()
    {
        return FAttributes;
    }
    
    public TElPKCS7Attributes getAuthenticatedAttributes()
    {
        return FAAttributes;
    }
    
    public final TElPKCS7Issuer getCertID(int index)
    {
        return (index < 0 || FCertIDs.getCount() <= index) ? null : (TElPKCS7Issuer)FCertIDs.getItem(index);
    }
    
    public final int getCertIDCount()
    {
        return FCertIDs.getCount();
    }
    
    public TElCustomCertStorage getCertStorage()
    {
        return FCertStorage;
    }
    
    public TElMemoryCertStorage getCertificates()
    {
        return FCertificates;
    }
    
    public final TElPKCS7Attributes getCountersignatureAttribute(int index)
    {
        return (index < 0 || FCSAttributes.getCount() <= index) ? null : (TElPKCS7Attributes)FCSAttributes.getItem(index);
    }
    
    public final TElPKCS7Issuer getCountersignatureCertID(int index)
    {
        return (index < 0 || FCSCertIDs.getCount() <= index) ? null : (TElPKCS7Issuer)FCSCertIDs.getItem(index);
    }
    
    public final int getCountersignatureCertIDCount()
    {
        return FCSCertIDs.getCount();
    }
    
    public final int getCountersignatureVerificationResult(int index)
    {
        return (FCSVerificationResults == null ? 0 : FCSVerificationResults.length) <= index ? 8214 : FCSVerificationResults[index];
    }
    
    public int getHashAlgorithm()
    {
        return FAlgorithm;
    }
    
    public boolean getInputIsDigest()
    {
        return FInputIsDigest;
    }
    
    public int getMacAlgorithm()
    {
        return FMacAlgorithm;
    }
    
    public TSBCertIDsEvent getOnCertIDs()
    {
        TSBCertIDsEvent tmpValue = new TSBCertIDsEvent();
        FOnCertIDs.fpcDeepCopy(tmpValue);
        return tmpValue;
    }
    
    public TSBMessageSignatureType getSignatureType()
    {
        return FSignatureType;
    }
    
    public Date getSigningTime()
    {
        return FSigningTime;
    }
    
    public final TElClientTSPInfo getTimestamp(int index)
    {
        return (TElClientTSPInfo)FTimestamps.getItem(index);
    }
    
    public final int getTimestampCount()
    {
        return FTimestamps.getCount();
    }
    
    public final TElClientTSPInfo getTimestamps(int index)
    {
        return getTimestamp(index);
    }
    
    public TElPKCS7Attributes getUnauthenticatedAttributes()
    {
        return FUAttributes;
    }
    
    public boolean getUsePSS()
    {
        return FUsePSS;
    }
    
    public short getVerificationOptions()
    {
        return FVerificationOptions;
    }
    
    public boolean getVerifyCountersignatures()
    {
        return FVerifyCountersignatures;
    }
    
    public final int internalVerify(TElStream aData, TElStream aSignature, TElStream aOutput, long aDataCount, long aSignatureCount)
    {
        try
        {
            TElPKCS7Message message;
            byte[] key = new byte[0];
            byte[] csum = new byte[0];
            byte[] buffer = new byte[0];
            byte[] buffer3 = new byte[0];
            TElASN1DataSource content_part;
            long content_offset;
            int result = 8214;
            int mac_result;
            long cp_count;

            final MessagesInternalVerifyNestedVars state = new MessagesInternalVerifyNestedVars();
            state.self = this;
            SBUtils.checkLicenseKey();
            if ((1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0L)
                SBMessages.tickCounter();

            buffer = (byte[])ArrayHelper.setLength(buffer, new byte[65536], false, true);

            try
            {
                reset();

                message = new TElPKCS7Message();
                if ((short)(getVerificationOptions() & 0x10) == 16)
                {
                    message.setNoOuterContentInfo(true);
                    message.setContentType(TSBPKCS7ContentType.ctSignedData);
                }

                if (message.loadFromStream(aSignature, (int)aSignatureCount) != 0)
                {
                    Object[] tempObjects1 = new Object[] { message };
                    SBUtils.freeAndNil(tempObjects1);
                    message = (TElPKCS7Message)tempObjects1[0];
                    return 8198;
                }

                if (message.getContentType().fpcOrdinal() == 1)
                {
                    state.self.FSignatureType = TSBMessageSignatureType.mstPublicKey;

                    for (int i = 0; i <= message.getSignedData().getCertificates().getCount() - 1; i++)
                        state.self.FCertificates.add(message.getSignedData().getCertificates().getCertificate(i), true);

                    state.self.extractCertificateIDs(message, false);

                    // calculate digests

                    if (aData == null)
                        content_offset = 0;
                    else
                        content_offset = aData.getPosition();

                    try
                    {
                        TElByteArrayList digests = new TElByteArrayList();
                        try
                        {
                            ArrayList hash_functions = new ArrayList();
                            try
                            {
                                for (int i = 0; i <= message.getSignedData().getSignerCount() - 1; i++)
                                {
                                    try
                                    {
                                        TElHashFunction hf;
                                        try
                                        {
                                            hf = new TElHashFunction((byte[])message.getSignedData().getSigner(i).getDigestAlgorithm(), (TElCPParameters)null, state.self.FCryptoProviderManager, (TElCustomCryptoProvider)null);
                                        }
                                        catch (Exception e)
                                        {
                                            int sig_alg;
                                            int hash_alg;
                                            if (SBBaseClasses.defaultExceptionHandler(e, state.self.getInternalObjectID()) ||
                                                (short)(state.self.getVerificationOptions() & 0x20) != 32 ||
                                                (sig_alg = SBConstants.getAlgorithmByOID(message.getSignedData().getSigner(i).getDigestAlgorithm(), false)) == 32767 ||
                                                (hash_alg = SBConstants.getHashAlgorithmBySigAlgorithm(sig_alg)) == 32767)
                                                throw e;
                                            hf = new TElHashFunction(hash_alg, (TElCPParameters)null, state.self.FCryptoProviderManager, (TElCustomCryptoProvider)null);
                                        }
                                        hash_functions.add_2(hf);
                                    }
                                    catch (Exception e)
                                    {
                                        if (SBBaseClasses.defaultExceptionHandler(e, state.self.getInternalObjectID()))
                                            throw e;
                                    }
                                }

                                if (aData != null)
                                {
                                    if (state.self.getInputIsDigest())
                                    {
                                        if (aDataCount == 0)
                                            aDataCount = SBStreams.streamBytesRemaining(aData);

                                        buffer3 = (byte[])ArrayHelper.setLength(buffer3, new byte[(int)aDataCount], false, true);
                                        byte[][] _ref24 = new byte[][] { buffer3 };
                                        aDataCount = SBStreams.streamReadAvailable(aData, _ref24, 0, (buffer3 != null ? buffer3.length : 0));
                                        buffer3 = (byte[])ArrayHelper.setLength(_ref24[0], new byte[(int)aDataCount], false, true);

                                        for (int i = 0; i <= hash_functions.getCount() - 1; i++)
                                            digests.add(buffer3);
                                    }
                                    else
                                    {
                                        TElASN1DataSource ds = new TElASN1DataSource();
                                        try
                                        {
                                            ds.init(aData, content_offset, aDataCount);
                                            int algorithm = SBConstants.getHashAlgorithmByOID(message.getSignedData().getSigner(0).getDigestAlgorithm());
                                            state.self.FAlgorithm = algorithm;
                                            state.self.calculateDigests(null, 0, 0, hash_functions, digests, null, ds, true, false);
                                        }
                                        finally
                                        {
                                            Object[] tempObjects17 = new Object[] { ds };
                                            SBUtils.freeAndNil(tempObjects17);
                                            ds = (TElASN1DataSource)tempObjects17[0];
                                        }
                                    }
                                }
                                else
                                    state.self.calculateDigests(null, 0, 0, hash_functions, digests, message.getSignedData(), null, true, 
                                        (short)(state.self.getVerificationOptions() & 0x40) == 64);
                            }
                            finally
                            {
                                for (int i = 0; i <= hash_functions.getCount() - 1; i++)
                                {
                                    Object[] tempObjects16 = new Object[] { (TElHashFunction)hash_functions.getItem(i) };
                                    SBUtils.freeAndNil(tempObjects16);
                                    TElHashFunction hf = (TElHashFunction)tempObjects16[0];
                                }

                                Object[] tempObjects18 = new Object[] { hash_functions };
                                SBUtils.freeAndNil(tempObjects18);
                                hash_functions = (ArrayList)tempObjects18[0];
                            }

                            result = state.self.verifyAllSignatures(message.getSignedData(), digests);
                        }
                        finally
                        {
                            Object[] tempObjects19 = new Object[] { digests };
                            SBUtils.freeAndNil(tempObjects19);
                            digests = (TElByteArrayList)tempObjects19[0];
                        }
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, state.self.getInternalObjectID()))
                            throw e;
                        state.self.FErrorInfo = e.getMessage();
                        result = 8214;
                    }

                    if (aData == null && aOutput != null)
                    {
                        for (int i = 0; i <= message.getSignedData().getContentPartCount() - 1; i++)
                        {
                            // extracting content

                            cp_count = 0;
                            while (message.getSignedData().getContentPart(i).getSize() > cp_count)
                            {
                                content_part = message.getSignedData().getContentPart(i);
                                long __tmpread_result = TSBInteger.assign_2(content_part.read(buffer, 0, (buffer == null ? 0 : buffer.length), cp_count));
                                SBStreams.streamWrite(aOutput, buffer, 0, (int)__tmpread_result);
                                cp_count = cp_count + __tmpread_result;
                            }
                        }
                    }

                    if (result != 0)
                    {
                        Object[] tempObjects20 = new Object[] { message };
                        SBUtils.freeAndNil(tempObjects20);
                        message = (TElPKCS7Message)tempObjects20[0];
                        return result;
                    }

                    TElStream sstm = aOutput;
                    if (aData == null)
                    {
                        if (aOutput == null)
                        {
                            content_offset = 0;
                            aDataCount = 0;
                            sstm = null;
                        }
                        else
                        {
                            long out_size = SBStreams.streamSize(aOutput);
                            content_offset = 0;
                            if (out_size > 0)
                                aDataCount = SBStreams.streamSize(aOutput);
                            else
                            {
                                aDataCount = 0;
                                sstm = null;
                            }
                        }
                    }
                    else
                        sstm = aData;

                    result = state.self.verifyMessageDigests(message, sstm, content_offset, aDataCount);
                }
                else if (message.getContentType().fpcOrdinal() == 6)
                {
                    state.self.FSignatureType = TSBMessageSignatureType.mstMAC;
                    if (state.self.FCertStorage == null || state.self.FCertStorage.getCount() == 0)
                    {
                        Object[] tempObjects21 = new Object[] { message };
                        SBUtils.freeAndNil(tempObjects21);
                        message = (TElPKCS7Message)tempObjects21[0];
                        return 8194;
                    }

                    state.self.extractCertificateIDs(message, true);
                    if (message.getAuthenticatedData().getRecipientCount() == 0)
                    {
                        Object[] tempObjects22 = new Object[] { message };
                        SBUtils.freeAndNil(tempObjects22);
                        message = (TElPKCS7Message)tempObjects22[0];
                        return 8198;
                    }

                    byte[][] _ref30 = new byte[][] { key };
                    int key_result = state.self.extractMACKey(message.getAuthenticatedData(), _ref30);
                    key = _ref30[0];
                    if (key_result != 0)
                    {
                        Object[] tempObjects23 = new Object[] { message };
                        SBUtils.freeAndNil(tempObjects23);
                        message = (TElPKCS7Message)tempObjects23[0];
                        return key_result;
                    }

                    message.getAuthenticatedData().getAuthenticatedAttributes().copy(state.self.FAttributes);
                    message.getAuthenticatedData().getAuthenticatedAttributes().copy(state.self.FAAttributes);
                    message.getAuthenticatedData().getUnauthenticatedAttributes().copy(state.self.FAttributes);
                    message.getAuthenticatedData().getUnauthenticatedAttributes().copy(state.self.FUAttributes);

                    int macAlg = SBConstants.getAlgorithmByOID(message.getAuthenticatedData().getMacAlgorithm(), false);
                    state.self.FMacAlgorithm = macAlg;

                    mac_result = 8200;
                    if (message.getAuthenticatedData().getAuthenticatedAttributes().getCount() > 0)
                    {
                        message.getAuthenticatedData().recalculateAuthenticatedAttributes();
                        byte[] __tmpAuthenticatedAttributesPlain1 = message.getAuthenticatedData().getAuthenticatedAttributesPlain();
                        int __tmpcount = ((__tmpAuthenticatedAttributesPlain1 != null) ? __tmpAuthenticatedAttributesPlain1.length : 0);
                        byte[][] _ref35 = new byte[][] { csum };
                        boolean calculated = state.self.calculateMAC(__tmpAuthenticatedAttributesPlain1, 0, __tmpcount, key, _ref35, state.self.FMacAlgorithm, null, null, false);
                        csum = _ref35[0];
                        if (!calculated)
                        {
                            Object[] tempObjects24 = new Object[] { message };
                            SBUtils.freeAndNil(tempObjects24);
                            message = (TElPKCS7Message)tempObjects24[0];
                            return 8200;
                        }

                        if (SBBufferUtils.compareContent(csum, message.getAuthenticatedData().getMac()))
                        {
                            byte[] digest;
                            try
                            {
                                int ah_algo_alg = SBConstants.getHashAlgorithmByOID(message.getAuthenticatedData().getDigestAlgorithm());
                                state.self.FAlgorithm = ah_algo_alg;
                                if (aData == null)
                                {
                                    digest = state.self.calculateDigest(null, 0, 0, ah_algo_alg, message.getAuthenticatedData(), null, true, false);
                                }
                                else
                                {
                                    long pos = aData.getPosition();
                                    TElASN1DataSource ds = new TElASN1DataSource();
                                    try
                                    {
                                        ds.init(aData, pos, aDataCount);
                                        digest = state.self.calculateDigest(null, 0, 0, state.self.FAlgorithm, null, ds, true, false);
                                    }
                                    finally
                                    {
                                        Object[] tempObjects43 = new Object[] { ds };
                                        SBUtils.freeAndNil(tempObjects43);
                                        ds = (TElASN1DataSource)tempObjects43[0];
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                if (SBBaseClasses.defaultExceptionHandler(e, state.self.getInternalObjectID()))
                                    throw e;
                                state.self.FErrorInfo = e.getMessage();
                                Object[] tempObjects44 = new Object[] { message };
                                SBUtils.freeAndNil(tempObjects44);
                                message = (TElPKCS7Message)tempObjects44[0];
                                return 8214;
                            }

                            if (digest != null && digest.length > 0)
                            {
                                mac_result = 8205;
                                for (int i = 0; i <= message.getAuthenticatedData().getAuthenticatedAttributes().getCount() - 1; i++)
                                {
                                    if (SBBufferUtils.compareContent(message.getAuthenticatedData().getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_MESSAGE_DIGEST))
                                    {
                                        if (message.getAuthenticatedData().getAuthenticatedAttributes().getValue(i).getCount() <= 0)
                                            break;
                                        byte[] md_buf = SBASN1Tree.unformatAttributeValue(message.getAuthenticatedData().getAuthenticatedAttributes().getValue(i).getItem(0), new int[1]);
                                        if (SBBufferUtils.compareContent(md_buf, digest))
                                            mac_result = 0;
                                        byte[][] _ref45 = new byte[][] { md_buf };
                                        SBUtils.releaseArray(_ref45);
                                        break;
                                    }
                                }
                            }
                        }
                        else
                            mac_result = 8208;
                    }
                    else
                    {
                        boolean calculated;
                        byte[][] _ref38 = new byte[][] { csum };
                        try
                        {
                            if (aData == null)
                            {
                                calculated = state.self.calculateMAC(null, 0, 0, key, _ref38, state.self.FMacAlgorithm, message.getAuthenticatedData(), null, true);
                            }
                            else
                            {
                                long pos = aData.getPosition();
                                TElASN1DataSource ds = new TElASN1DataSource();
                                try
                                {
                                    ds.init(aData, pos, aDataCount);
                                    calculated = state.self.calculateMAC(null, 0, 0, key, _ref38, state.self.FMacAlgorithm, null, ds, true);
                                }
                                finally
                                {
                                    Object[] tempObjects41 = new Object[] { ds };
                                    SBUtils.freeAndNil(tempObjects41);
                                    ds = (TElASN1DataSource)tempObjects41[0];
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, state.self.getInternalObjectID()))
                                throw e;
                            state.self.FErrorInfo = e.getMessage();
                            Object[] tempObjects42 = new Object[] { message };
                            SBUtils.freeAndNil(tempObjects42);
                            message = (TElPKCS7Message)tempObjects42[0];
                            return 8214;
                        }
                        csum = _ref38[0];

                        if (!calculated)
                            return 8200;

                        if (SBBufferUtils.compareContent(csum, message.getAuthenticatedData().getMac()))
                            mac_result = 0;
                        else
                            mac_result = 8208;
                    }

                    if (aData == null && aOutput != null)
                    {
                        for (int i = 0; i <= message.getAuthenticatedData().getContentPartCount() - 1; i++)
                        {
                            // extracting content

                            cp_count = 0;
                            while (message.getAuthenticatedData().getContentPart(i).getSize() > cp_count)
                            {
                                content_part = message.getAuthenticatedData().getContentPart(i);
                                long __tmpread_result = TSBInteger.assign_2(content_part.read(buffer, 0, (buffer == null ? 0 : buffer.length), cp_count));
                                SBStreams.streamWrite(aOutput, buffer, 0, (int)__tmpread_result);
                                cp_count = cp_count + __tmpread_result;
                            }
                        }
                    }

                    result = mac_result;
                }
                else
                {
                    result = 8203;
                }

                extractValuesFromAttributes(state);
                Object[] tempObjects51 = new Object[] { message };
                SBUtils.freeAndNil(tempObjects51);
                message = (TElPKCS7Message)tempObjects51[0];
                return result;
            }
            finally
            {
                byte[][] _ref84 = new byte[][] { buffer };
                SBUtils.releaseArray(_ref84);
                buffer = _ref84[0];
            }
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }
    
    public final void reset()
    {
        clearCertIDs();

        FAlgorithm = 32767;
        FMacAlgorithm = 32767;
        FAttributes.setCount(0);
        FAAttributes.setCount(0);
        FUAttributes.setCount(0);

        while (FCertificates.getCount() > 0)
            FCertificates.remove(0);

        clearTimestamps();

        FCSVerificationResults = new int[0];
        FSigningTime = SBDateUtils.emptyDateTime();
    }
    
    public final void setCertStorage(TElCustomCertStorage newCertStorage)
    {
        FCertStorage = newCertStorage;
    }
    
    public void setInputIsDigest(boolean newInputIsDigest)
    {
        FInputIsDigest = newInputIsDigest;
    }
    
    public void setOnCertIDs(TSBCertIDsEvent newOnCertIDs)
    {
        newOnCertIDs.fpcDeepCopy(FOnCertIDs);
    }
    
    public void setVerificationOptions(short newVerificationOptions)
    {
        FVerificationOptions = newVerificationOptions;
    }
    
    public void setVerifyCountersignatures(boolean newVerifyCountersignatures)
    {
        FVerifyCountersignatures = newVerifyCountersignatures;
    }
    
    public final int verifyAllSignatures(TElPKCS7SignedData aInput, TElByteArrayList aDigests)
    {
        int result = 0;
        int i;

        if (aInput.getSignerCount() == 0)
            result = 8198;
        else
            if (aInput.getSignerCount() != (int)aDigests.getCount())
                result = 8207;
            else
                for (i = 0; i <= aInput.getSignerCount() - 1; i++)
                {
                    aInput.getSigner(i).getAuthenticatedAttributes().copy(FAttributes);
                    aInput.getSigner(i).getAuthenticatedAttributes().copy(FAAttributes);
                    aInput.getSigner(i).getUnauthenticatedAttributes().copy(FAttributes);
                    aInput.getSigner(i).getUnauthenticatedAttributes().copy(FUAttributes);
                    byte[] __tmpitemAtPos1 = aDigests.getItem(i);

                    result = verifySingle(aInput.getSigner(i), aInput, __tmpitemAtPos1, null, false);
                    if (result != 0)
                        break;
                }

        return result;
    }
    
    public final int verifyAllSignatures2(TElPKCS7Message aMessage, TElASN1DataSource aDataSrc)
    {
        int result = 0;
        int i;

        if (aMessage.getSignedData().getSignerCount() == 0)
            result = 8198;
        else
            for (i = 0; i <= aMessage.getSignedData().getSignerCount() - 1; i++)
            {
                aMessage.getSignedData().getSigner(i).getAuthenticatedAttributes().copy(FAttributes);
                aMessage.getSignedData().getSigner(i).getAuthenticatedAttributes().copy(FAAttributes);
                aMessage.getSignedData().getSigner(i).getUnauthenticatedAttributes().copy(FAttributes);
                aMessage.getSignedData().getSigner(i).getUnauthenticatedAttributes().copy(FUAttributes);

                result = verifySingle(aMessage.getSignedData().getSigner(i), aMessage.getSignedData(), SBUtils.emptyArray(), aDataSrc, false);
                if (result != 0)
                    break;
            }

        return result;
    }
    
    public final int verifyMessageDigests(TElPKCS7Message aMessage, TElStream aStream, long aOffset, long aSize)
    {
        try
        {
            int result;
            TElStream stream;
            boolean deleteStream;
            byte[] b = new byte[0];
            byte[] v = new byte[0];
            boolean message_digest_found;

            result = 0;

            if ((short)(FVerificationOptions & 4) == 4)
            {
                if (aStream != null)
                {
                    stream = aStream;
                    deleteStream = false;
                }
                else
                {
                    stream = new TElMemoryStream();
                    deleteStream = true;
                }

                try
                {
                    if (aSize == 0)
                        aSize = SBStreams.streamSize(stream) - aOffset;

                    for (int i = 0; i <= aMessage.getSignedData().getSignerCount() - 1; i++)
                    {
                        if (aMessage.getSignedData().getSigner(i).getAuthenticatedAttributes().getCount() != 0)
                        {
                            try
                            {
                                stream.setPosition(aOffset);

                                if (FInputIsDigest)
                                {
                                    v = (byte[])ArrayHelper.setLength(v, new byte[(int)aSize], false, true);
                                    byte[][] _ref90 = new byte[][] { v };
                                    SBStreams.streamRead(stream, _ref90, 0, (v != null ? v.length : 0));
                                    v = _ref90[0];
                                }
                                else
                                {
                                    int calculated_hash_alg = SBConstants.getAlgorithmByOID(aMessage.getSignedData().getSigner(i).getDigestAlgorithm(), false);
                                    TElHashFunction hf1 = new TElHashFunction(calculated_hash_alg, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);

                                    try
                                    {
                                        if ((short)(getVerificationOptions() & 0x40) != 64)
                                        {
                                            hf1.updateStream(stream, aSize);
                                        }
                                        else
                                        {
                                            b = (byte[])ArrayHelper.setLength(b, new byte[(int)SBUtils.min(12L, aSize)], false, true);
                                            byte[][] _ref91 = new byte[][] { b };
                                            int read_count = SBStreams.streamReadAvailable(stream, _ref91, 0, (b != null ? b.length : 0));
                                            b = _ref91[0];

                                            // skip the SEQUENCE tag and its long-form length
                                            int start;
                                            if (read_count == 12 && (b[0] & 0xff) == 48 &&
                                                (start = b[1] & 0xff) >= 129 && start <= 133)
                                                start -= 126;
                                            else
                                                start = 0;

                                            hf1.update(b, start, read_count - start);
                                            hf1.updateStream(stream, aSize - read_count);
                                        }

                                        v = SBBufferUtils.cloneArray(hf1.finish());
                                    }
                                    finally
                                    {
                                        Object[] tempObjects92 = new Object[] { hf1 };
                                        SBUtils.freeAndNil(tempObjects92);
                                        hf1 = (TElHashFunction)tempObjects92[0];
                                    }
                                }

                                message_digest_found = false;

                                for (int j = 0; j <= aMessage.getSignedData().getSigner(i).getAuthenticatedAttributes().getCount() - 1; j++)
                                {
                                    if (SBBufferUtils.compareContent(aMessage.getSignedData().getSigner(i).getAuthenticatedAttributes().getAttribute(j), SBConstants.SB_OID_MESSAGE_DIGEST))
                                    {
                                        byte[] item = aMessage.getSignedData().getSigner(i).getAuthenticatedAttributes().getValue(j).getItem(0);
                                        // the value must be an OCTET STRING holding exactly the computed digest
                                        if ((item != null ? item.length : 0) != (v != null ? v.length : 0) + 2 ||
                                            (item[0] & 0xff) != 4 ||
                                            ((v != null ? v.length : 0) & 0xff) != (item[1] & 0xff) ||
                                            !SBBufferUtils.compareMem(item, 2, v, 0, (v != null ? v.length : 0)))
                                        {
                                            result = 8205;
                                            return result;
                                        }
                                        message_digest_found = true;
                                        result = 0;
                                    }
                                }

                                if (!message_digest_found)
                                {
                                    result = 8211;
                                    return result;
                                }
                            }
                            catch (Exception e)
                            {
                                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                                    throw e;
                                result = 8200;
                                return result;
                            }
                        }
                    }
                }
                finally
                {
                    if (deleteStream)
                    {
                        Object[] tempObjects99 = new Object[] { stream };
                        SBUtils.freeAndNil(tempObjects99);
                        stream = (TElStream)tempObjects99[0];
                    }
                }
            }

            return result;
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }
    
    public final int verifyTimestamps(TElPKCS7Signer aSigner)
    {
        int result = 0;
        byte[] b = new byte[0];
        byte[] hv = new byte[0];
        TElClientTSPInfo timestamp_data;
        int i;
        int tsr;

        for (i = 0; i <= aSigner.getUnauthenticatedAttributes().getCount() - 1; i++)
        {
            if (SBBufferUtils.compareContent(aSigner.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_TIMESTAMP_TOKEN)
                && aSigner.getUnauthenticatedAttributes().getValue(i).getCount() > 0)
            {
                byte[] __tmpitemAtPos2 = aSigner.getUnauthenticatedAttributes().getValue(i).getItem(0);

                timestamp_data = new TElClientTSPInfo();
                tsr = timestamp_data.parseCMS(__tmpitemAtPos2);

                if (tsr != 0 && timestamp_data.getLastValidationResult() == 81921)
                {
                    // no signed attributes found: re-encode the second field
                    // of the timestamp token and try parsing it again

                    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                    try
                    {
                        if (tag.loadFromBuffer(__tmpitemAtPos2) && (tag.getCount() == 1) && tag.getField(0).checkType((byte)48, true))
                        {
                            TElASN1ConstrainedTag timestamp_token = (TElASN1ConstrainedTag)tag.getField(0);
                            if (timestamp_token.getCount() == 2 && timestamp_token.getField(0).checkType((byte)48, true)
                                && timestamp_token.getField(1).checkType((byte)48, true))
                            {
                                TElASN1CustomTag token_content = timestamp_token.getField(1);
                                byte[][] _ref111 = new byte[][] { __tmpitemAtPos2 };
                                int[] __tmpLen = new int[1];
                                int[] __tmpSize = new int[] { 0 };
                                token_content.saveToBuffer(_ref111, 0, __tmpSize);
                                byte[] sized_buf = new byte[__tmpSize[0]];
                                __tmpLen[0] = __tmpSize[0];
                                byte[] encoded = (byte[])ArrayHelper.setLength(_ref111[0], sized_buf, false, true);
                                TElASN1CustomTag token_content2 = timestamp_token.getField(1);
                                byte[][] _ref112 = new byte[][] { encoded };
                                token_content2.saveToBuffer(_ref112, 0, __tmpLen);

                                tsr = timestamp_data.parseCMS((byte[])ArrayHelper.setLength(_ref112[0], new byte[__tmpLen[0]], false, true));
                            }
                        }
                    }
                    finally
                    {
                        Object[] tempObjects113 = new Object[] { tag };
                        SBUtils.freeAndNil(tempObjects113);
                        tag = (TElASN1ConstrainedTag)tempObjects113[0];
                    }
                }

                if (tsr == 0)
                {
                    // Verify that the message imprint contains the hash of the corresponding signature

                    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                    try
                    {
                        boolean loaded = tag.loadFromBuffer(SBBufferUtils.cloneArray(timestamp_data.getMessageImprint()));
                        tsr = 8218;
                        if (loaded && (tag.getCount() == 1) && tag.getField(0).checkType((byte)48, true))
                        {
                            TElASN1ConstrainedTag hash_info = (TElASN1ConstrainedTag)tag.getField(0);
                            if (hash_info.getCount() == 2 && hash_info.getField(0).checkType((byte)48, true)
                                && hash_info.getField(1).checkType((byte)4, false))
                            {
                                byte[][] _ref114 = new byte[][] { b };
                                byte[][] _ref115 = new byte[][] { hv };
                                int alg = SBPKCS7Utils.processAlgorithmIdentifier(hash_info.getField(0), _ref114, _ref115, false);
                                b = _ref114[0];
                                hv = _ref115[0];
                                if (alg != 0)
                                    tsr = alg;
                                else
                                {
                                    TElHashFunction hf = new TElHashFunction(b, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);

                                    byte[] h_sig;
                                    try
                                    {
                                        h_sig = SBBufferUtils.cloneArray(aSigner.getEncryptedDigest());
                                        hf.update(h_sig, 0, (h_sig == null ? 0 : h_sig.length));
                                        h_sig = hf.finish();
                                    }
                                    finally
                                    {
                                        Object[] tempObjects118 = new Object[] { hf };
                                        SBUtils.freeAndNil(tempObjects118);
                                        hf = (TElHashFunction)tempObjects118[0];
                                    }

                                    byte[] __tmpValue1 = ((TElASN1SimpleTag)hash_info.getField(1)).getContent();
                                    int tlen = (h_sig == null ? 0 : h_sig.length);
                                    if ((__tmpValue1 == null ? 0 : __tmpValue1.length) == tlen && SBBufferUtils.compareContent(__tmpValue1, h_sig))
                                        tsr = 0;
                                }
                            }
                        }
                    }
                    finally
                    {
                        Object[] tempObjects119 = new Object[] { tag };
                        SBUtils.freeAndNil(tempObjects119);
                        tag = (TElASN1ConstrainedTag)tempObjects119[0];
                    }
                }

                if (result == 0 && tsr != 0)
                    result = tsr;

                FTimestamps.add_2(timestamp_data);
            }
        }

        return result;
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
