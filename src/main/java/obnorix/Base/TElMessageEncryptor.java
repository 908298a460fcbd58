package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElMessageEncryptor extends TElMessageProcessor 
{
	int FAlgorithm;
	int FBitsInKey;
	TElCustomCertStorage FCertStorage;
	boolean FUseUndefSize;
	boolean FUseImplicitContentEncoding;
	short FEncryptionOptions;
	TElCustomCertStorage FOriginatorCertificates;
	TElCustomCRLStorage FOriginatorCRLs;
	TElPKCS7Attributes FAuthAttributes;
	TElPKCS7Attributes FUnprotectedAttributes;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	// Writes an (auth)enveloped message for the recipients in the certificate storage.
	// Algorithm 29953 (ChaCha20-Poly1305) is encrypted in memory via the buffer overload.
	public final int encrypt(TElStream source, TElStream target, long size)
    {
        try
        {
            int decl_result = 0;
            TSBInteger outSize = new TSBInteger();
            byte[] ba = new byte[]{};
            byte[] iv = new byte[]{};
            byte[] otherInfo = new byte[]{};
            byte[] plainData = new byte[]{};
            byte[] result = new byte[]{};
            if (this.FAlgorithm != 29953)
            {
                SBUtils.checkLicenseKey();
                if ((1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0)
                    SBMessages.tickCounter();
                this.FErrorInfo = "";
                if ((this.FCertStorage == null) || (this.FCertStorage.getCount() <= 0))
                {
                    decl_result = 8199;
                    return decl_result;
                }

                try
                {
                    calculateEstimatedSize(0);
                }
                catch (Exception decl_e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(decl_e, this.getInternalObjectID()))
                        throw decl_e;
                    else
                    {
                        decl_result = 8201;
                        return decl_result;
                    }
                }

                SBRandom.sbRndSeed(SBUtils.emptyArray());
                TElPKCS7Message msg = new TElPKCS7Message();
                msg.setUseUndefSize(this.FUseUndefSize);
                TElPKCS7EncryptedContent content = null;
                TElPKCS7AuthEnvelopedData aeadData = null;
                boolean aeadCiphering = SBConstants.isAEADAlgorithm(this.FAlgorithm);
                if (aeadCiphering == false)
                {
                    msg.setContentType(TSBPKCS7ContentType.ctEnvelopedData);
                    TElPKCS7EnvelopedData data = msg.getEnvelopedData();
                    data.setVersion(getAppropriateEnvDataVersion());
                    content = data.getEncryptedContent();
                    aeadData = null;
                }
                else
                {
                    msg.setContentType(TSBPKCS7ContentType.ctAuthEnvelopedData);
                    aeadData = msg.getAuthEnvelopedData();
                    aeadData.setVersion(0);
                    content = aeadData.getAuthEncryptedContent();
                }

                byte[][] keyRef = new byte[1][];
                ArrayHelper.initArray(keyRef, 0);
                keyRef[0] = ba;
                byte[][] ivRef = new byte[1][];
                ArrayHelper.initArray(ivRef, 0);
                ivRef[0] = iv;
                byte[][] otherInfoRef = new byte[1][];
                ArrayHelper.initArray(otherInfoRef, 0);
                otherInfoRef[0] = otherInfo;
                boolean decl_boolean_res = adjustKeyAndIVLengths(keyRef, ivRef, otherInfoRef);
                ba = keyRef[0];
                iv = ivRef[0];
                otherInfo = otherInfoRef[0];
                if (decl_boolean_res == false)
                {
                    SBUtils.freeAndNil(new Object[]{msg});
                    decl_result = 8200;
                    return decl_result;
                }

                generateContentKey(keyRef, ivRef, otherInfoRef);
                ba = keyRef[0];
                iv = ivRef[0];
                otherInfo = otherInfoRef[0];
                if (!setRecipients(msg, ba))
                {
                    SBUtils.freeAndNil(new Object[]{msg});
                    decl_result = 8199;
                    return decl_result;
                }
                setOtherInfo(msg);
                byte[] authAttributes = SBUtils.emptyArray();
                if ((aeadData != null) && (aeadData.getAuthenticatedAttributes().getCount() > 0))
                    authAttributes = aeadData.getAuthenticatedAttributesPlain();

                content.setContentType(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
                content.setContentEncryptionAlgorithm(SBConstants.getOIDByAlgorithm(this.FAlgorithm));
                content.setUseImplicitContentEncoding(this.getUseImplicitContentEncoding());
                try
                {
                    TElStream encryptingStream = createEncryptingStream(authAttributes, source, size, ba, iv, otherInfo);
                    if (encryptingStream != null)
                    {
                        try
                        {
                            content.getDataSource().init(encryptingStream, 0L, SBStreams.streamSize(encryptingStream));
                            int macLength = 0;
                            if (aeadData != null)
                            {
                                // the MAC is only known once the stream has been encrypted
                                macLength = ((TElChunkedEncryptingStream) encryptingStream).FCrypto.getTagSize();
                                aeadData.getMacDataSource().initVirtual(macLength);
                                aeadData.getMacDataSource().setOnVirtualDataNeeded(new TSBASN1VirtualDataNeededEvent((TElChunkedEncryptingStream) encryptingStream,
                                        "handleMacNeeded",
                                        new Class[]{DestructibleObject.class, long.class, Class.forName("[B"), int.class, int.class, TSBInteger.class}));
                            }

                            setupAlgorithmParams(content, ba, iv, otherInfo, macLength);
                            try
                            {
                                msg.saveToStream(target);
                                decl_result = 0;
                            }
                            catch (Exception decl_e)
                            {
                                if (SBBaseClasses.defaultExceptionHandler(decl_e, this.getInternalObjectID()))
                                    throw decl_e;
                                else
                                    decl_result = 8213;
                            }

                        }
                        finally
                        {
                            SBUtils.freeAndNil(new Object[]{encryptingStream});
                        }

                    }
                    else
                        decl_result = 8200;
                }
                catch (Exception decl_e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(decl_e, this.getInternalObjectID()))
                        throw decl_e;
                    else
                        decl_result = 8200;
                }
                SBUtils.freeAndNil(new Object[]{msg});

            }
            else
            {
                byte[] inputData;
                if (size != 0)
                {
                    int readSize = (int) size;
                    byte[] readBuffer = (byte[]) ArrayHelper.setLength(plainData, new byte[readSize], false, true);
                    byte[][] readRef = new byte[1][];
                    ArrayHelper.initArray(readRef, 0);
                    readRef[0] = readBuffer;
                    SBStreams.streamRead(source, readRef, 0, readSize);
                    inputData = readRef[0];
                }
                else
                    inputData = SBStreams.streamReadAll(source);
                TSBInteger.assign(calculateEstimatedSize(inputData != null ? inputData.length : 0)).fpcDeepCopy(outSize);
                result = (byte[]) ArrayHelper.setLength(result, new byte[TSBInteger.assign(outSize)], false, true);
                decl_result = encrypt(inputData, 0, inputData != null ? inputData.length : 0, result, 0, outSize);
                if (decl_result == 0)
                    target.write(result, 0, TSBInteger.assign(outSize));
            }

            return decl_result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }
	
    public final void onEncStreamProgress(DestructibleObject decl_Self, long decl_Progress, long decl_Max, TSBBoolean decl_Cancel)
    {
        TSBBoolean.assign(false).fpcDeepCopy(decl_Cancel);
        TSBProgressEvent event = FOnProgress;
        if (event.method.method != null)
        	event.invoke(this, decl_Progress, decl_Max, decl_Cancel);
    }
	
	public TElMessageEncryptor(TSBBaseObject AOwner )
	{
		super();
		byte[] EmptyArray = new byte[]{};
		byte[] s;
		s = (byte[])(ArrayHelper.setLength(EmptyArray, new byte[12], false, true));
		int seed1 = (int) SBDateUtils.getTickCount();
		long seed2 = SBDateUtils.now().getTime();
		SBBufferUtils.sbMove(
		SBBufferUtils.getByteArrayFromDWordLE(seed1), 0, s, 0, 4);
		SBBufferUtils.sbMove(
		SBBufferUtils.getByteArrayFromInt64LE(seed2), 0, s, 4, 8);
		setAlgorithm(28677);
		FUseUndefSize = true;
		FUseOAEP = false;
		FUseImplicitContentEncoding = false;
		FErrorInfo = "";
		FEncryptionOptions = 1;
		FOriginatorCertificates = null;
		FOriginatorCRLs = null;
		FAuthAttributes = new TElPKCS7Attributes();
		FUnprotectedAttributes = new TElPKCS7Attributes();
	}
	
	// Writes an encrypted-data message, using the passed key as the content key.
	public final int encrypt(TElStream source, TElStream target, byte[] input, long size)
    {
        int decl_result = 0;
        TSBInteger outSize = new TSBInteger();
        byte[] ba = new byte[]{};
        byte[] iv = new byte[]{};
        byte[] otherInfo = new byte[]{};
        byte[] plainData = new byte[]{};
        byte[] result = new byte[]{};
        if (this.FAlgorithm != 29953)
        {
            SBUtils.checkLicenseKey();
            if ((1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0)
                SBMessages.tickCounter();
            int inputSize = input != null ? input.length : 0;
            this.FErrorInfo = "";
            if (SBConstants.isAEADAlgorithm(this.FAlgorithm))
            {
                decl_result = 8237;
                return decl_result;
            }

            SBRandom.sbRndSeed(SBUtils.emptyArray());
            TElPKCS7Message msg = new TElPKCS7Message();
            msg.setUseUndefSize(this.FUseUndefSize);
            msg.setContentType(TSBPKCS7ContentType.ctEncryptedData);
            TElPKCS7EncryptedData encData = msg.getEncryptedData();
            encData.setVersion(0);
            byte[][] keyRef = new byte[1][];
            ArrayHelper.initArray(keyRef, 0);
            keyRef[0] = ba;
            byte[][] ivRef = new byte[1][];
            ArrayHelper.initArray(ivRef, 0);
            ivRef[0] = iv;
            byte[][] otherInfoRef = new byte[1][];
            ArrayHelper.initArray(otherInfoRef, 0);
            otherInfoRef[0] = otherInfo;
            boolean decl_boolean_res = adjustKeyAndIVLengths(keyRef, ivRef, otherInfoRef);
            ba = keyRef[0];
            iv = ivRef[0];
            otherInfo = otherInfoRef[0];
            if (decl_boolean_res == false)
            {
                SBUtils.freeAndNil(new Object[]{msg});
                decl_result = 8200;
                return decl_result;
            }

            if ((ba != null ? ba.length : 0) != inputSize)
            {
                SBUtils.freeAndNil(new Object[]{msg});
                decl_result = 8202;
                return decl_result;
            }

            generateContentKey(keyRef, ivRef, otherInfoRef);
            ba = keyRef[0];
            iv = ivRef[0];
            otherInfo = otherInfoRef[0];
            SBBufferUtils.sbMove(input, 0, ba, 0, ba != null ? ba.length : 0);
            encData.getEncryptedContent().setContentType(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
            encData.getEncryptedContent().setContentEncryptionAlgorithm(SBConstants.getOIDByAlgorithm(this.FAlgorithm));
            encData.getEncryptedContent().setUseImplicitContentEncoding(this.getUseImplicitContentEncoding());
            setupAlgorithmParams(encData.getEncryptedContent(), ba, iv, otherInfo, 0);
            try
            {
                TElStream encryptingStream = createEncryptingStream(SBUtils.emptyArray(), source, size, ba, iv, otherInfo);
                if (encryptingStream != null)
                {
                    try
                    {
                        encData.getEncryptedContent().getDataSource().init(encryptingStream, 0L, SBStreams.streamSize(encryptingStream));
                        try
                        {
                            msg.saveToStream(target);
                            decl_result = 0;
                        }
                        catch (Exception decl_e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(decl_e, this.getInternalObjectID()))
                                throw decl_e;
                            else
                                decl_result = 8213;
                        }

                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{encryptingStream});
                    }

                }
                else
                    decl_result = 8200;
            }
            catch (Exception decl_e)
            {
                if (SBBaseClasses.defaultExceptionHandler(decl_e, this.getInternalObjectID()))
                    throw decl_e;
                else
                    decl_result = 8200;
            }
            SBUtils.freeAndNil(new Object[]{msg});

        }
        else
        {
            byte[] inputData;
            if (size != 0)
            {
                int readSize = (int) size;
                byte[] readBuffer = (byte[]) ArrayHelper.setLength(plainData, new byte[readSize], false, true);
                byte[][] readRef = new byte[1][];
                ArrayHelper.initArray(readRef, 0);
                readRef[0] = readBuffer;
                SBStreams.streamRead(source, readRef, 0, readSize);
                inputData = readRef[0];
            }
            else
                inputData = SBStreams.streamReadAll(source);
            TSBInteger.assign(calculateEstimatedSize(inputData != null ? inputData.length : 0)).fpcDeepCopy(outSize);
            result = (byte[]) ArrayHelper.setLength(result, new byte[TSBInteger.assign(outSize)], false, true);
            decl_result = encrypt(inputData, 0, inputData != null ? inputData.length : 0, result, 0, outSize);
            if (decl_result == 0)
                target.write(result, 0, TSBInteger.assign(outSize));
        }

        return decl_result;
    }
	
	// Encrypts the given buffer region into target at targetIndex; targetSize receives the message length.
	public final int encrypt(byte[] input, int index, int size, byte[] target, int targetIndex, TSBInteger targetSize)
    {
        int decl_result = 0;
        byte[] ba = new byte[]{};
        byte[] data = SBBufferUtils.cloneArray(input, index, size);
        try
        {
            ba = (byte[]) ArrayHelper.setLength(ba, new byte[TSBInteger.assign(targetSize)], false, true);
            decl_result = encrypt(data, ba, targetSize);
            if (decl_result == 0)
                SBBufferUtils.sbMove(ba, 0, target, targetIndex, TSBInteger.assign(targetSize));
        }
        finally
        {
            byte[][] dataRef = new byte[1][];
            ArrayHelper.initArray(dataRef, 0);
            dataRef[0] = data;
            byte[][] baRef = new byte[1][];
            ArrayHelper.initArray(baRef, 0);
            baRef[0] = ba;
            SBUtils.releaseArrays(dataRef, baRef);
        }

        return decl_result;
    }
	
	// Encrypts source for the recipients in the certificate storage. If targetSize is too small,
	// it receives the estimated size and 8196 is returned.
	public final int encrypt(byte[] source, byte[] target, TSBInteger targetSize)
    {
        int decl_result = 0;
        byte[] dg = new byte[]{};
        byte[] iv = new byte[]{};
        byte[] otherInfo = new byte[]{};
        byte[] ba = new byte[]{};
        SBUtils.checkLicenseKey();
        if ((1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0)
            SBMessages.tickCounter();
        this.FErrorInfo = "";
        if ((this.FCertStorage == null) || (this.FCertStorage.getCount() <= 0))
        {
            decl_result = 8199;
            return decl_result;
        }

        else
        {
            int srcSize = source != null ? source.length : 0;
            int calculatedSize = 0;
            try
            {
                calculatedSize = calculateEstimatedSize(srcSize);
            }
            catch (Exception ex)
            {
                if (SBBaseClasses.defaultExceptionHandler(ex, this.getInternalObjectID()))
                    throw ex;
                else
                {
                    TSBInteger.assign(0).fpcDeepCopy(targetSize);
                    decl_result = 8201;
                    return decl_result;
                }

            }

            if (TSBInteger.greater(TSBInteger.assign(calculatedSize), targetSize))
            {
                TSBInteger.assign(calculatedSize).fpcDeepCopy(targetSize);
                decl_result = 8196;
                return decl_result;
            }

            SBRandom.sbRndSeed(SBUtils.emptyArray());
            TElPKCS7Message msg = new TElPKCS7Message();
            msg.setUseUndefSize(this.FUseUndefSize);
            TElPKCS7EncryptedContent content = null;
            TElPKCS7EnvelopedData env = null;
            TElPKCS7AuthEnvelopedData aeadData = null;
            boolean aeadCiphering = SBConstants.isAEADAlgorithm(this.FAlgorithm);
            if (aeadCiphering == false)
            {
                msg.setContentType(TSBPKCS7ContentType.ctEnvelopedData);
                env = msg.getEnvelopedData();
                env.setVersion(getAppropriateEnvDataVersion());
                content = env.getEncryptedContent();
                aeadData = null;
            }
            else
            {
                msg.setContentType(TSBPKCS7ContentType.ctAuthEnvelopedData);
                aeadData = msg.getAuthEnvelopedData();
                aeadData.setVersion(0);
                content = aeadData.getAuthEncryptedContent();
            }

            byte[][] keyRef = new byte[1][];
            ArrayHelper.initArray(keyRef, 0);
            keyRef[0] = ba;
            byte[][] ivRef = new byte[1][];
            ArrayHelper.initArray(ivRef, 0);
            ivRef[0] = iv;
            byte[][] otherInfoRef = new byte[1][];
            ArrayHelper.initArray(otherInfoRef, 0);
            otherInfoRef[0] = otherInfo;
            boolean decl_boolean_res = adjustKeyAndIVLengths(keyRef, ivRef, otherInfoRef);
            ba = keyRef[0];
            iv = ivRef[0];
            otherInfo = otherInfoRef[0];
            if (decl_boolean_res == false)
            {
                SBUtils.freeAndNil(new Object[]{msg});
                return 8200;
            }

            generateContentKey(keyRef, ivRef, otherInfoRef);
            ba = keyRef[0];
            iv = ivRef[0];
            otherInfo = otherInfoRef[0];
            if (!setRecipients(msg, ba))
            {
                SBUtils.freeAndNil(new Object[]{msg});
                return 8199;
            }

            setOtherInfo(msg);
            byte[] authAttributes = SBUtils.emptyArray();
            if ((aeadData != null) && (aeadData.getAuthenticatedAttributes().getCount() > 0))
                authAttributes = aeadData.getAuthenticatedAttributesPlain();

            content.setContentType(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
            content.setContentEncryptionAlgorithm(SBConstants.getOIDByAlgorithm(this.FAlgorithm));
            content.setUseImplicitContentEncoding(this.getUseImplicitContentEncoding());
            byte[] outputMAC = SBUtils.emptyArray();
            byte[][] macRef = new byte[1][];
            ArrayHelper.initArray(macRef, 0);
            macRef[0] = outputMAC;
            dg = ba;
            byte[] encryptedMessage = encryptContent(authAttributes, source, dg, iv, otherInfo, macRef);
            outputMAC = macRef[0];
            if ((encryptedMessage == null) || (encryptedMessage.length == 0))
            {
                SBUtils.freeAndNil(new Object[]{msg});
                decl_result = 8201;
                return decl_result;
            }

            content.setEncryptedContent(encryptedMessage);
            setupAlgorithmParams(content, dg, iv, otherInfo, outputMAC != null ? outputMAC.length : 0);
            if (aeadData != null)
                aeadData.setMac(outputMAC);
            boolean res = true;
            // option bit 2: write the bare (auth)enveloped data without the outer message
            if ((short) (this.getEncryptionOptions() & 2) != 0)
            {
                if (aeadData == null)
                    res = env.saveToBuffer(target, 0, targetSize);
                else
                    res = aeadData.saveToBuffer(target, 0, targetSize);
            }
            else
                res = msg.saveToBuffer(target, targetSize);
            if (res)
                decl_result = 0;
            else
                decl_result = 8196;
            SBUtils.freeAndNil(new Object[]{msg});
        }

        return decl_result;
    }
	
	public final int encrypt(byte[] source, int sourceIndex, int sourceSize, byte[] target, int targetIndex, TSBInteger targetSize, byte[] aad)
    {
        int decl_result = 0;
        byte[] ba = new byte[]{};
        byte[] data = SBBufferUtils.cloneArray(source, sourceIndex, sourceSize);
        try
        {
            ba = (byte[]) ArrayHelper.setLength(ba, new byte[TSBInteger.assign(targetSize)], false, true);
            decl_result = encrypt(data, ba, targetSize, aad);
            if (decl_result == 0)
                SBBufferUtils.sbMove(ba, 0, target, targetIndex, TSBInteger.assign(targetSize));
        }
        finally
        {
            byte[][] dataRef = new byte[1][];
            ArrayHelper.initArray(dataRef, 0);
            dataRef[0] = data;
            byte[][] baRef = new byte[1][];
            ArrayHelper.initArray(baRef, 0);
            baRef[0] = ba;
            SBUtils.releaseArrays(dataRef, baRef);
        }

        return decl_result;
    }
	
	// Encrypts source into an encrypted-data message using the passed bytes as the content key.
	// The key length must match the one required by the algorithm.
	public final int encrypt(byte[] source, byte[] target, TSBInteger targetSize, byte[] content)
    {
        int decl_result = 0;
        byte[] iv = new byte[]{};
        byte[] otherInfo = new byte[]{};
        byte[] ba = new byte[]{};
        SBUtils.checkLicenseKey();
        if ((1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0)
            SBMessages.tickCounter();
        int keySize = content != null ? content.length : 0;
        this.FErrorInfo = "";
        if (SBConstants.isAEADAlgorithm(this.FAlgorithm))
        {
            decl_result = 8237;
            return decl_result;
        }

        // rough upper bound of the resulting message size
        int calculatedSize = (source != null ? source.length : 0) + 400;
        if (TSBInteger.greater(TSBInteger.assign(calculatedSize), targetSize))
        {
            TSBInteger.assign(calculatedSize).fpcDeepCopy(targetSize);
            decl_result = 8196;
            return decl_result;
        }

        SBRandom.sbRndSeed(SBUtils.emptyArray());
        TElPKCS7Message msg = new TElPKCS7Message();
        msg.setUseUndefSize(this.FUseUndefSize);
        msg.setContentType(TSBPKCS7ContentType.ctEncryptedData);
        TElPKCS7EncryptedData encData = msg.getEncryptedData();
        encData.setVersion(0);
        TElPKCS7EncryptedContent encryptedContent = encData.getEncryptedContent();
        byte[][] keyRef = new byte[1][];
        ArrayHelper.initArray(keyRef, 0);
        keyRef[0] = ba;
        byte[][] ivRef = new byte[1][];
        ArrayHelper.initArray(ivRef, 0);
        ivRef[0] = iv;
        byte[][] otherInfoRef = new byte[1][];
        ArrayHelper.initArray(otherInfoRef, 0);
        otherInfoRef[0] = otherInfo;
        boolean decl_boolean_res = adjustKeyAndIVLengths(keyRef, ivRef, otherInfoRef);
        ba = keyRef[0];
        iv = ivRef[0];
        otherInfo = otherInfoRef[0];
        if (decl_boolean_res == false)
        {
            SBUtils.freeAndNil(new Object[]{msg});
            return 8200;
        }

        if ((ba != null ? ba.length : 0) != keySize)
        {
            SBUtils.freeAndNil(new Object[]{msg});
            return 8202;
        }

        generateContentKey(keyRef, ivRef, otherInfoRef);
        ba = keyRef[0];
        iv = ivRef[0];
        otherInfo = otherInfoRef[0];
        SBBufferUtils.sbMove(content, 0, ba, 0, ba != null ? ba.length : 0);
        encryptedContent.setContentType(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
        encryptedContent.setContentEncryptionAlgorithm(SBConstants.getOIDByAlgorithm(this.FAlgorithm));
        encryptedContent.setUseImplicitContentEncoding(this.getUseImplicitContentEncoding());
        byte[] outputMAC = SBUtils.emptyArray();
        byte[] authAttributes = SBUtils.emptyArray();
        byte[][] macRef = new byte[1][];
        ArrayHelper.initArray(macRef, 0);
        macRef[0] = outputMAC;
        byte[] encryptedMessage = encryptContent(authAttributes, source, ba, iv, otherInfo, macRef);
        outputMAC = macRef[0];
        if ((encryptedMessage == null) || (encryptedMessage.length == 0))
        {
            SBUtils.freeAndNil(new Object[]{msg});
            return 8201;
        }

        encryptedContent.setEncryptedContent(encryptedMessage);
        setupAlgorithmParams(encryptedContent, ba, iv, otherInfo, outputMAC != null ? outputMAC.length : 0);
        decl_result = 8196;
        if (msg.saveToBuffer(target, targetSize))
            decl_result = 0;
        SBUtils.freeAndNil(new Object[]{msg});
        return decl_result;
    }
	
	public static final byte[] fillRC2Params(SBMessagesNestedVars v, int KeyLength, byte[] IV)
    {
        byte[] decl_result = new byte[]{};
        if (KeyLength != 4)
        {
            byte[] params = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString("\u0002\u0002\0"),
                    (byte) (SBMessages.RC2KeyLength2Identifiers[KeyLength << 3] & 0xff)), SBUtils.bytesOfString("\u0004\b"), IV);
            // wrap the parameters in a SEQUENCE
            decl_result = SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromByte((byte) 48),
                    SBBufferUtils.getByteArrayFromByte((byte) ((params != null ? params.length : 0) & 0xff)), params);
        }
        else
            decl_result = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString("\u0004\b"), IV);
        return decl_result;
    }

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElMessageEncryptor()
	{
		super();
		byte[] EmptyArray = new byte[]{};
		byte[] s;
		s = (byte[])(ArrayHelper.setLength(EmptyArray, new byte[12], false, true));
		int seed1 = (int) SBDateUtils.getTickCount();
		long seed2 = SBDateUtils.now().getTime();
		SBBufferUtils.sbMove(
		SBBufferUtils.getByteArrayFromDWordLE(seed1), 0, s, 0, 4);
		SBBufferUtils.sbMove(
		SBBufferUtils.getByteArrayFromInt64LE(seed2), 0, s, 4, 8);
		setAlgorithm(28677);
		FUseUndefSize = true;
		FUseOAEP = false;
		FUseImplicitContentEncoding = false;
		FAlignEncryptedKey = false;
		FErrorInfo = "";
		FEncryptionOptions = 1;
		FOriginatorCertificates = null;
		FOriginatorCRLs = null;
		FAuthAttributes = new TElPKCS7Attributes();
		FUnprotectedAttributes = new TElPKCS7Attributes();
	}

	@Override
	public void Destroy()
	{
		Object[] authRef = {FAuthAttributes};
		SBUtils.freeAndNil(authRef);
		FAuthAttributes = (TElPKCS7Attributes) authRef[0];
		Object[] unprotectedRef = {FUnprotectedAttributes};
		SBUtils.freeAndNil(unprotectedRef);
		FUnprotectedAttributes = (TElPKCS7Attributes) unprotectedRef[0];
		FCertStorage = null;
		FOriginatorCertificates = null;
		FOriginatorCRLs = null;
		super.Destroy();
	}
	
	public final boolean adjustKeyAndIVLengths(byte[][] key, byte[][] initVector, byte[][] additionalData)
    {
        boolean decl_result = true;
        int minBits = 32;
        if (SBConstants.isAEADAlgorithm(this.FAlgorithm) == false)
        {
            int maxBits;
            boolean auto;
            int alg = FAlgorithm;
            if (alg == 28673)
            {
                minBits = 40;
                maxBits = 256;
                auto = false;
            }
            else if (alg == 28676)
            {
                minBits = 40;
                maxBits = 240;
                auto = false;
            }
            else if (alg == 28688)
            {
                maxBits = 448;
                auto = false;
            }
            else if ((alg == 28689) || (alg == 28690) || (alg == 28693))
            {
                minBits = 128;
                maxBits = 256;
                auto = false;
            }
            else
            {
                minBits = 8;
                maxBits = 512;
                auto = true;
            }

            TElSymmetricCryptoFactory fact = new TElSymmetricCryptoFactory();
            TElSymmetricKeyAndBlockLengths keyAndBlock;
            try
            {
                fact.setCryptoProviderManager(this.FCryptoProviderManager);
                keyAndBlock = new TElSymmetricKeyAndBlockLengths();
                decl_result = fact.getDefaultKeyAndBlockLengths(this.FAlgorithm, keyAndBlock);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{fact});
            }

            int keySize;
            if (!auto)
            {
                // round the configured key length down to whole bytes
                if ((FBitsInKey & 7) != 0)
                    FBitsInKey = FBitsInKey >>> 3 << 3;
                if ((FBitsInKey < minBits) || (FBitsInKey > maxBits))
                    throw new EElMessageError(8202, FBitsInKey, "Invalid key length: %d", FBitsInKey);
                keySize = FBitsInKey >>> 3;
            }
            else
                keySize = keyAndBlock.KeyLen;
            key[0] = (byte[]) ArrayHelper.setLength(key[0], new byte[keySize], false, true);
            initVector[0] = (byte[]) ArrayHelper.setLength(initVector[0], new byte[keyAndBlock.BlockLen], false, true);
            additionalData[0] = SBUtils.emptyArray();
        }
        else
        {
            int keySize;
            switch (FAlgorithm)
            {
                case 29953:
                case 29956:
                case 29959:
                    keySize = 32;
                    break;

                case 29954:
                case 29957:
                    keySize = 16;
                    break;

                case 29955:
                case 29958:
                    keySize = 24;
                    break;

                default:
                    return false;
            }
            key[0] = (byte[]) ArrayHelper.setLength(key[0], new byte[keySize], false, true);
            initVector[0] = new byte[0];
            // 12-byte nonce
            additionalData[0] = (byte[]) ArrayHelper.setLength(additionalData[0], new byte[12], false, true);
        }
        return decl_result;
    }
	
	public final int calculateEstimatedSize(int originalSize)
    {
        ArrayHelper.initArray(new TSBUInt32Pair[0][], 0);
        byte[] crlBuffer = new byte[]{};
        TSBUInt32Pair[][] pairs = new TSBUInt32Pair[0][];
        ArrayHelper.initArray(pairs, 0);
        int estimatedSize = 0;
        int lastCert = FCertStorage.getCount() - 1;
        for (int i = 0; i <= lastCert; i++)
        {
            if (FCertStorage.getCertificate(i).getKeyMaterial() instanceof TElRSAKeyMaterial)
            {
                int rsaSize = estimatedSize + (((TElRSAKeyMaterial) FCertStorage.getCertificate(i).getKeyMaterial()).getBits() >>> 3);
                int lastRdn = FCertStorage.getCertificate(i).getIssuerRDN().getCount() - 1;
                for (int j = 0; j <= lastRdn; j++)
                {
                    byte[] serialNumber = FCertStorage.getCertificate(i).getSerialNumber();
                    int serialSize = serialNumber != null ? serialNumber.length : 0;
                    byte[] value = FCertStorage.getCertificate(i).getIssuerRDN().getValue(j);
                    int valueSize = value != null ? value.length : 0;
                    byte[] oid = FCertStorage.getCertificate(i).getIssuerRDN().getOID(j);
                    rsaSize = rsaSize + (oid != null ? oid.length : 0) + valueSize + serialSize;
                }
                estimatedSize = rsaSize + FCertStorage.getCertificate(i).getIssuerRDN().getCount() * 20;
            }
            else if (FCertStorage.getCertificate(i).getKeyMaterial() instanceof TElGOST2001KeyMaterial)
                estimatedSize += 320;
        }

        // option bit 1 keeps the configured algorithm
        if ((short) (this.getEncryptionOptions() & 1) == 0)
        {
            int[] bits = new int[]{0};
            int alg = chooseEncryptionAlgorithm(pairs, bits);
            FBitsInKey = bits[0];
            FAlgorithm = alg;
        }

        if (FOriginatorCertificates != null)
        {
            int last = FOriginatorCertificates.getCount() - 1;
            for (int i = 0; i <= last; i++)
                estimatedSize = FOriginatorCertificates.getCertificate(i).getCertificateSize() + estimatedSize + 32;
        }

        if (FOriginatorCRLs != null)
        {
            int last = FOriginatorCRLs.getCount() - 1;
            for (int i = 0; i <= last; i++)
            {
                TElAbstractCRL crl = FOriginatorCRLs.getCRL(i);
                int[] crlSize = new int[]{0};
                crl.saveToBuffer(crlBuffer, crlSize);
                estimatedSize = estimatedSize + crlSize[0] + 32;
            }
        }

        if (SBConstants.isAEADAlgorithm(this.FAlgorithm))
        {
            int last = FAuthAttributes.getCount() - 1;
            for (int i = 0; i <= last; i++)
            {
                byte[] attribute = FAuthAttributes.getAttribute(i);
                estimatedSize += attribute != null ? attribute.length : 0;
                int lastValue = FAuthAttributes.getValue(i).getCount() - 1;
                for (int j = 0; j <= lastValue; j++)
                {
                    byte[] item = FAuthAttributes.getValue(i).getItem(j);
                    estimatedSize = estimatedSize + (item != null ? item.length : 0) + 16;
                }
                estimatedSize += 16;
            }
        }

        int lastUnprotected = FUnprotectedAttributes.getCount() - 1;
        for (int i = 0; i <= lastUnprotected; i++)
        {
            byte[] attribute = FUnprotectedAttributes.getAttribute(i);
            estimatedSize += attribute != null ? attribute.length : 0;
            int lastValue = FUnprotectedAttributes.getValue(i).getCount() - 1;
            for (int j = 0; j <= lastValue; j++)
            {
                byte[] item = FUnprotectedAttributes.getValue(i).getItem(j);
                estimatedSize = estimatedSize + (item != null ? item.length : 0) + 16;
            }
            estimatedSize += 16;
        }
        return estimatedSize + originalSize + 512;
    }
	
	public final int chooseEncryptionAlgorithm(TSBUInt32Pair[][] oidValuePairs, int[] bitsOut)
    {
        int decl_result = 0;
        bitsOut[0] = 128;
        decl_result = 28677;
        return decl_result;
    }
	
	public final TElStream createEncryptingStream(byte[] aad, TElStream source, long specifiedSize, byte[] key, byte[] iv, byte[] otherInfo)
    {
        TElChunkedEncryptingStream decl_result = null;
        if (SBConstants.isAEADAlgorithm(this.FAlgorithm) == false)
        {
            if ((FAlgorithm == 28707) && (FGOSTParamSet != null) && (FGOSTParamSet.length > 0))
                decl_result = new TElChunkedEncryptingStream(source, FAlgorithm, key, iv, FGOSTParamSet, 0, FCryptoProviderManager);
            else
                decl_result = new TElChunkedEncryptingStream(source, FAlgorithm, key, iv, (int) specifiedSize, FCryptoProviderManager);
        }
        else
            decl_result = new TElChunkedEncryptingStream(aad, source, FAlgorithm, key, otherInfo, (int) specifiedSize, FCryptoProviderManager);
        decl_result.setOnProgress(new TSBProgressEvent(this, "onEncStreamProgress",
                new Class[]{DestructibleObject.class, long.class, long.class, TSBBoolean.class}));
        return decl_result;
    }
	
	public final byte[] encryptContent(byte[] decl_aad, byte[] input, byte[] key, byte[] iv, byte[] cnt, byte[][] tag)
    {
        try
        {
            byte[] tagBin = new byte[16];
            TSBSymmetricCryptoMode mode = TSBSymmetricCryptoMode.cmDefault;
            byte[] resultData = SBUtils.emptyArray();
            try
            {
                TElSymmetricCryptoFactory fact = new TElSymmetricCryptoFactory();
                TElSymmetricCrypto crypt;
                try
                {
                    fact.setCryptoProviderManager(this.FCryptoProviderManager);
                    if (SBConstants.isAEADAlgorithm(this.FAlgorithm) == false)
                    {
                        if (FAlgorithm == 28673)
                            mode = TSBSymmetricCryptoMode.cmDefault;
                        else
                            mode = TSBSymmetricCryptoMode.cmCBC;
                        crypt = fact.createInstance(FAlgorithm, mode);
                    }
                    else
                        crypt = SBMessages.getAEADCrypto(fact, FAlgorithm);
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{fact});
                }

                if (crypt == null)
                    return resultData;
                try
                {
                    TElSymmetricKeyMaterial material = new TElSymmetricKeyMaterial(null);
                    try
                    {
                        material.setKey(key);
                        material.setIV(iv);
                        crypt.setKeyMaterial(material);
                        crypt.setOnProgress(new TSBProgressEvent(this, "handleProgress",
                                new Class[]{DestructibleObject.class, long.class, long.class, TSBBoolean.class}));
                        if (FAlgorithm != 29953)
                        {
                            if (SBConstants.isAEADAlgorithm(FAlgorithm) == false)
                            {
                                crypt.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
                                // the first call with an empty output only yields the needed size
                                byte[][] outRef = new byte[1][];
                                ArrayHelper.initArray(outRef, 0);
                                outRef[0] = resultData;
                                int outSize = crypt.encrypt(input, 0, input != null ? input.length : 0, outRef, 0, 0);
                                byte[] buffer = (byte[]) ArrayHelper.setLength(outRef[0], new byte[outSize], false, true);
                                byte[][] bufferRef = new byte[1][];
                                ArrayHelper.initArray(bufferRef, 0);
                                bufferRef[0] = buffer;
                                int written = crypt.encrypt(input, 0, input != null ? input.length : 0, bufferRef, 0, outSize);
                                resultData = (byte[]) ArrayHelper.setLength(bufferRef[0], new byte[written], false, true);
                            }
                            else
                            {
                                crypt.setPadding(TSBSymmetricCipherPadding.cpNone);
                                crypt.setTagSize(16);
                                crypt.setNonce(cnt);
                                byte[][] outRef = new byte[1][];
                                ArrayHelper.initArray(outRef, 0);
                                outRef[0] = resultData;
                                int outSize = crypt.encryptAEAD(decl_aad, 0, decl_aad != null ? decl_aad.length : 0, input, 0, input != null ? input.length : 0, outRef, 0, 0);
                                byte[] buffer = (byte[]) ArrayHelper.setLength(outRef[0], new byte[outSize], false, true);
                                byte[][] bufferRef = new byte[1][];
                                ArrayHelper.initArray(bufferRef, 0);
                                bufferRef[0] = buffer;
                                int written = crypt.encryptAEAD(decl_aad, 0, decl_aad != null ? decl_aad.length : 0, input, 0, input != null ? input.length : 0, bufferRef, 0, outSize);
                                byte[] encrypted = bufferRef[0];
                                // the tag follows the ciphertext
                                tag[0] = (byte[]) ArrayHelper.setLength(tag[0], new byte[crypt.getTagSize()], false, true);
                                int dataSize = written - crypt.getTagSize();
                                SBBufferUtils.sbMove(encrypted, dataSize, tag[0], 0, crypt.getTagSize());
                                resultData = (byte[]) ArrayHelper.setLength(encrypted, new byte[dataSize], false, true);
                            }
                        }
                        else
                        {
                            crypt.setPadding(TSBSymmetricCipherPadding.cpNone);
                            crypt.setTagSize(16);
                            crypt.setNonce(cnt);
                            crypt.initializeEncryption();
                            ((TElAEADChaCha20Poly1305SymmetricCrypto) crypt).setPoly1305Mode(TSBPoly1305Mode.pmDefault);
                            ((TElAEADChaCha20Poly1305SymmetricCrypto) crypt).setAAD(decl_aad);
                            byte[][] outRef = new byte[1][];
                            ArrayHelper.initArray(outRef, 0);
                            outRef[0] = resultData;
                            int outSize = crypt.encryptUpdate(input, 0, input != null ? input.length : 0, outRef, 0, 0);
                            byte[] buffer = (byte[]) ArrayHelper.setLength(outRef[0], new byte[outSize], false, true);
                            byte[][] bufferRef = new byte[1][];
                            ArrayHelper.initArray(bufferRef, 0);
                            bufferRef[0] = buffer;
                            int written = crypt.encryptUpdate(input, 0, input != null ? input.length : 0, bufferRef, 0, outSize);
                            resultData = (byte[]) ArrayHelper.setLength(bufferRef[0], new byte[written], false, true);
                            ArrayHelper.copyArray(((TElAEADChaCha20Poly1305SymmetricCrypto) crypt).getTag(), tagBin);
                            tag[0] = (byte[]) ArrayHelper.setLength(tag[0], new byte[crypt.getTagSize()], false, true);
                            int lastTagByte = crypt.getTagSize() - 1;
                            for (int i = 0; i <= lastTagByte; i++)
                                tag[0][i] = (byte) (tagBin[i] & 0xff);
                        }
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{material});
                    }
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{crypt});
                }
            }
            catch (Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
                    throw e;
                else
                    resultData = SBUtils.emptyArray();
            }

            return resultData;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }
	
	public final void generateContentKey(byte[][] key, byte[][] iv, byte[][] otherInfo)
    {
        byte[] res = new byte[]{};
        res = key[0];
        SBRandom.sbRndGenerate(res, 0, res != null ? res.length : 0);
        res = iv[0];
        SBRandom.sbRndGenerate(res, 0, res != null ? res.length : 0);
        res = otherInfo[0];
        SBRandom.sbRndGenerate(res, 0, res != null ? res.length : 0);
        if ((FAlgorithm == 28674) || (FAlgorithm == 28675))
        {
            res = key[0];

            // set the low bit of key bytes that have an even number of set bits
            {
                int i = 0;
                int stop_i = 0;
                i = 0;
                stop_i = (res != null ? res.length : 0) - 1;
                while (i <= stop_i)
                {
                    {
                        int c = 0;
                        int decl_result = 0;
                        int i1 = 0;
                        while (true)
                        {
                            c = res[i] & 0xFF;
                            if (((1 << i1) & c) > 0)
                                if (decl_result == 0)
                                    decl_result = 1;
                                else
                                    decl_result = 0;
                            if (i1 >= 7)
                                break;
                            ++i1;
                        }

                        if (decl_result == 0)
                            res[i] = (byte) ((c | 1) & 0xFF);
                    }
                    ++i;
                }

            }
        }

    }
	
	public int getAlgorithm()
    {
        return FAlgorithm;
    }
	
	public final int getAppropriateEnvDataVersion()
    {
        int decl_result = 0;
        decl_result = 0;
        if ((FOriginatorCertificates != null) && (FOriginatorCertificates.getCount() != 0))
            decl_result = 2;
        else if ((FOriginatorCRLs != null) && (FOriginatorCRLs.getCount() != 0))
            decl_result = 2;
        else if (FUnprotectedAttributes.getCount() != 0)
            decl_result = 2;
        return decl_result;
    }
	
	public TElPKCS7Attributes getAuthenticatedAttributes()
    {
        return FAuthAttributes;
    }
	
	public int getBitsInKey()
    {
        return FBitsInKey;
    }
	
	public TElCustomCertStorage getCertStorage()
    {
        return FCertStorage;
    }
	
	public short getEncryptionOptions()
    {
        return FEncryptionOptions;
    }
	
	public byte[] getGOSTParamSet()
    {
        return FGOSTParamSet;
    }
	
	public TElCustomCRLStorage getOriginatorCRLs()
    {
        return FOriginatorCRLs;
    }
	
	public TElCustomCertStorage getOriginatorCertificates()
    {
        return FOriginatorCertificates;
    }
	
	public TElPKCS7Attributes getUnauthenticatedAttributes()
    {
        return FUnprotectedAttributes;
    }
	
	public TElPKCS7Attributes getUnprotectedAttributes()
    {
        return FUnprotectedAttributes;
    }
	
	public boolean getUseImplicitContentEncoding()
    {
        return FUseImplicitContentEncoding;
    }
	
	public boolean getUseOAEP()
    {
        return FUseOAEP;
    }
	
	public boolean getUseUndefSize()
    {
        return FUseUndefSize;
    }
	
	public void setAlgorithm( int value )
	{
		FAlgorithm = value;
	}
	
	public void setBitsInKey( int value )
	{
		FBitsInKey = value;
	}
	
	public final void setCertStorage(TElCustomCertStorage value)
    {
        FCertStorage = value;
    }
	
	// Bit 1 keeps the configured algorithm instead of choosing one;
	// bit 2 writes the bare (auth)enveloped data in the buffer encrypt.
	public void setEncryptionOptions( short value )
	{
		FEncryptionOptions = value;
	}
	
	@Override
	public void setGOSTParamSet( byte[] Value )
	{
		super.setGOSTParamSet(Value);
	}
	
	public final void setOriginatorCRLs(TElCustomCRLStorage value)
    {
        FOriginatorCRLs = value;
    }
	
	public final void setOriginatorCertificates(TElCustomCertStorage value)
    {
        FOriginatorCertificates = value;
    }
	
	public final void setOtherInfo(TElPKCS7Message msg)
    {
        // enveloped data
        if (msg.getContentType().fpcOrdinal() == 2)
        {
            if (FOriginatorCertificates != null)
            {
                {
                    int i = 0;
                    int stop_i = 0;
                    i = 0;
                    stop_i = FOriginatorCertificates.getCount() - 1;
                    while (i <= stop_i)
                    {
                        msg.getEnvelopedData().getOriginatorCertificates().add(FOriginatorCertificates.getCertificate(i), false);
                        ++i;
                    }

                }
            }

            if (FOriginatorCRLs != null)
            {
                {
                    int i_1 = 0;
                    int stop_i_1 = 0;
                    i_1 = 0;
                    stop_i_1 = FOriginatorCRLs.getCount() - 1;
                    while (i_1 <= stop_i_1)
                    {
                        msg.getEnvelopedData().getOriginatorCRLs().add(FOriginatorCRLs.getCRL(i_1));
                        ++i_1;
                    }

                }
            }

            FUnprotectedAttributes.copy((msg.getEnvelopedData().getUnprotectedAttributes()));
        }

        // authenticated enveloped data
        if (msg.getContentType().fpcOrdinal() == 9)
        {
            if (FOriginatorCertificates != null)
            {
                {
                    int i_2 = 0;
                    int stop_i_2 = 0;
                    i_2 = 0;
                    stop_i_2 = FOriginatorCertificates.getCount() - 1;
                    while (i_2 <= stop_i_2)
                    {
                        msg.getAuthEnvelopedData().getOriginatorCertificates().add(FOriginatorCertificates.getCertificate(i_2), false);
                        ++i_2;
                    }

                }
            }

            if (FOriginatorCRLs != null)
            {
                {
                    int i_3 = 0;
                    int stop_i_3 = 0;
                    i_3 = 0;
                    stop_i_3 = FOriginatorCRLs.getCount() - 1;
                    while (i_3 <= stop_i_3)
                    {
                        msg.getAuthEnvelopedData().getOriginatorCRLs().add(FOriginatorCRLs.getCRL(i_3));
                        ++i_3;
                    }

                }
            }

            FAuthAttributes.copy((msg.getAuthEnvelopedData().getAuthenticatedAttributes()));
            FUnprotectedAttributes.copy((msg.getAuthEnvelopedData().getUnauthenticatedAttributes()));
        }
    }
	
	public final boolean setRecipients(TElPKCS7Message msg, byte[] key)
    {
        boolean decl_result = true;
        boolean envelopedResult;
        int recipientIndex = 0;
        // enveloped data
        if (msg.getContentType().fpcOrdinal() == 2)
        {
            {
                int i16_1 = 0;
                int stop_i16_1 = 0;
                i16_1 = 0;
                stop_i16_1 = FCertStorage.getCount() - 1;
                while (i16_1 <= stop_i16_1)
                {
                    recipientIndex = msg.getEnvelopedData().addRecipient();
                    if (!fillRecipient(msg.getEnvelopedData().getRecipient(recipientIndex), FCertStorage.getCertificate(i16_1), key))
                        msg.getEnvelopedData().removeRecipient(recipientIndex);
                    ++i16_1;
                }

            }
            envelopedResult = msg.getEnvelopedData().getRecipientCount() > 0;
        }
        else
            envelopedResult = false;

        // authenticated enveloped data
        if (msg.getContentType().fpcOrdinal() != 9)
            decl_result = envelopedResult;
        else
        {
            {
                int i16_2 = 0;
                int stop_i16_2 = 0;
                i16_2 = 0;
                stop_i16_2 = FCertStorage.getCount() - 1;
                while (i16_2 <= stop_i16_2)
                {
                    recipientIndex = msg.getAuthEnvelopedData().addRecipient();
                    if (!fillRecipient(msg.getAuthEnvelopedData().getRecipient(recipientIndex), FCertStorage.getCertificate(i16_2), key))
                        msg.getAuthEnvelopedData().removeRecipient(recipientIndex);
                    ++i16_2;
                }

            }
            if (msg.getAuthEnvelopedData().getRecipientCount() <= 0)
                decl_result = false;
        }
        return decl_result;
    }
	
	public void setUseImplicitContentEncoding( boolean value )
	{
		FUseImplicitContentEncoding = value;
	}
	
	public void setUseOAEP( boolean value )
	{
		FUseOAEP = value;
	}
	
	public void setUseUndefSize( boolean value )
	{
		FUseUndefSize = value;
	}
	
	public final void setupAlgorithmParams(TElPKCS7EncryptedContent encryptedContent, byte[] rawKey, byte[] iv, byte[] content, int macSize)
    {
        SBMessagesNestedVars nestedVars = new SBMessagesNestedVars();
        byte[] a = new byte[]{};
        int decl_switch_tmp = FAlgorithm;
        if (decl_switch_tmp == 28676)
        {
            encryptedContent.setContentEncryptionAlgorithmParams(fillRC2Params(nestedVars, rawKey != null ? rawKey.length : 0, iv));
            return;
        }

        if (decl_switch_tmp == 28673)
        {
            // ASN.1 NULL
            encryptedContent.setContentEncryptionAlgorithmParams(SBUtils.bytesOfString("\u0005\0"));
            return;
        }

        if (decl_switch_tmp == 28707)
        {
            TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
            try
            {
                tag.setTagId((byte) 48);
                TElASN1SimpleTag tag1 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
                tag1.setTagId((byte) 4);
                tag1.setContent(iv);
                tag1 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
                tag1.setTagId((byte) 6);
                tag1.setContent(FGOSTParamSet);
                // the first save with a zero size yields the needed buffer size
                byte[][] bufferRef = new byte[1][];
                ArrayHelper.initArray(bufferRef, 0);
                bufferRef[0] = a;
                int[] size = new int[1];
                int[] requiredSize = {0};
                tag.saveToBuffer(bufferRef, 0, requiredSize);
                byte[] buffer = bufferRef[0];
                int needed = requiredSize[0];
                byte[] newBuffer = new byte[needed];
                size[0] = needed;
                byte[] resized = (byte[]) ArrayHelper.setLength(buffer, newBuffer, false, true);
                byte[][] outRef = new byte[1][];
                ArrayHelper.initArray(outRef, 0);
                outRef[0] = resized;
                tag.saveToBuffer(outRef, 0, size);
                encryptedContent.setContentEncryptionAlgorithmParams((byte[]) ArrayHelper.setLength(outRef[0], new byte[size[0]], false, true));
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{tag});
            }
            return;
        }

        if (SBConstants.isAEADAlgorithm(decl_switch_tmp) == false)
        {
            // OCTET STRING with the IV
            encryptedContent.setContentEncryptionAlgorithmParams(SBBufferUtils.sbConcatArrays((byte) 4,
                    (byte) ((iv != null ? iv.length : 0) & 0xff), iv));
            return;
        }

        if (FAlgorithm == 29953)
        {
            TElASN1SimpleTag tag = TElASN1SimpleTag.createInstance();
            try
            {
                tag.setTagId((byte) 4);
                tag.setContent(content);
                byte[][] bufferRef = new byte[1][];
                ArrayHelper.initArray(bufferRef, 0);
                bufferRef[0] = a;
                int[] size = new int[1];
                int[] requiredSize = {0};
                tag.saveToBuffer(bufferRef, 0, requiredSize);
                byte[] buffer = bufferRef[0];
                int needed = requiredSize[0];
                byte[] newBuffer = new byte[needed];
                size[0] = needed;
                byte[] resized = (byte[]) ArrayHelper.setLength(buffer, newBuffer, false, true);
                byte[][] outRef = new byte[1][];
                ArrayHelper.initArray(outRef, 0);
                outRef[0] = resized;
                tag.saveToBuffer(outRef, 0, size);
                encryptedContent.setContentEncryptionAlgorithmParams((byte[]) ArrayHelper.setLength(outRef[0], new byte[size[0]], false, true));
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{tag});
            }
            return;
        }

        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            tag.setTagId((byte) 48);
            TElASN1SimpleTag tag1 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
            tag1.setTagId((byte) 4);
            tag1.setContent(content);
            tag1 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
            tag1.setTagId((byte) 2);
            tag1.setContent(SBBufferUtils.getByteArrayFromByte((byte) (macSize & 0xff)));
            byte[][] bufferRef = new byte[1][];
            ArrayHelper.initArray(bufferRef, 0);
            bufferRef[0] = a;
            int[] size = new int[1];
            int[] requiredSize = {0};
            tag.saveToBuffer(bufferRef, 0, requiredSize);
            byte[] buffer = bufferRef[0];
            int needed = requiredSize[0];
            byte[] newBuffer = new byte[needed];
            size[0] = needed;
            byte[] resized = (byte[]) ArrayHelper.setLength(buffer, newBuffer, false, true);
            byte[][] outRef = new byte[1][];
            ArrayHelper.initArray(outRef, 0);
            outRef[0] = resized;
            tag.saveToBuffer(outRef, 0, size);
            encryptedContent.setContentEncryptionAlgorithmParams((byte[]) ArrayHelper.setLength(outRef[0], new byte[size[0]], false, true));
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{tag});
        }

    }

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
