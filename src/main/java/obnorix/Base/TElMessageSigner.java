package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.DC.TElCustomDCStateStorage;
import obnorix.DC.TElDCParameters;

public class TElMessageSigner extends TElMessageProcessor
{
    
	protected  TElPKCS7Attributes 			    FAAttributes = new TElPKCS7Attributes();
    protected  TElPKCS7Attributes	 		    FUAttributes = new TElPKCS7Attributes();
    protected  TSBMessageSignatureType 		    FSignatureType;
    protected  int                                   FMacAlgorithm;
    protected  byte[]							    FDigestEncryptionAlgorithm;
    protected  boolean 						    FUseUndefSize;
    protected  Date 							    FSigningTime;
    protected  boolean                               FUsePSS; 
    protected  TElCustomCertStorage                  FRecipientCerts;
    /**
     * Default algorithm id; the constructors do not change it.
     */
    protected  int                                   FAlgorithm = 28932;
    protected  byte[]							    FContentType;
    protected  byte[]							    FDataHash; 
    protected  short                                 FSigningOptions;
    protected  TElCustomTSPClient 			    FTSPClient;
    protected  TElCustomCertStorage                  FCertStorage;
    /**
     * Certificates are included by default, the chain is not.
     */
    protected  boolean                               FIncludeCertificates = true;
    protected  boolean                               FIncludeChain = false;
    protected  TSBString                             FDCTransactionID = new TSBString();
    protected  TSBSignOperationType 			    FOperationType;
    protected  TElDCAsyncState 				        FAsyncState;
    protected  byte[]                                FAsyncData;
    protected  TSBDCAsyncSignMethod 		        FAsyncSignMethod;
    protected  TElDCParameters 					    FAsyncPars; 
    protected  int                                   FExtraSpace;
    protected  boolean                               FInputIsHash;

	static
	{
		fpc_init_typed_consts_helper();
	}

    /**
     * Null sourceData is passed on as zero length.
     */
    public int countersign(byte[] sourceData, byte[] destinationData, 
		TSBInteger destinationDataSize)
    {
        FErrorInfo = "";
        return internalCountersign(sourceData, 0, (sourceData != null ? sourceData.length : 0), destinationData, 
            0, destinationDataSize, null, null, 0L);
    }

    /**
     * Stream countersign: an empty buffer and a zeroed length are passed because output goes to
     * destinationStream.
     */
    public int countersign(TElStream sourceStream, TElStream destinationStream, 
        long count)
    {
        TSBInteger outLength = new TSBInteger();
        
        FErrorInfo = "";
        
        TSBInteger.assign(0).fpcDeepCopy(outLength);
        return internalCountersign(null, 0, 0, new byte[0]
			, 0, outLength, sourceStream, destinationStream, count);
    }

    /**
     * Defaults give a public key signature over PKCS#7 data content with undefined-size encoding,
     * no PSS and no extra space. The signing time is the empty date value.
     */
    public TElMessageSigner() 
    {	
        FMacAlgorithm = 29441;
        FUseUndefSize = true; 
        FSignatureType = TSBMessageSignatureType.mstPublicKey;
        FUsePSS = false;
        FSigningOptions = 1;
        FContentType = TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA);
        FDigestEncryptionAlgorithm = new byte[0];
        FSigningTime = SBDateUtils.emptyDateTime();
        FErrorInfo = "";
        FOperationType = TSBSignOperationType.sotGeneric;
        FAsyncState = null;
        FAsyncData = SBUtils.emptyArray();
        FAsyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
        FExtraSpace = 0;
        FInputIsHash = false;
    }

    /**
     * Sets the same defaults as the parameterless constructor except the FMacAlgorithm value.
     */
    public TElMessageSigner(TSBBaseObject AOwnerBaseObject) 
    {
        
        FMacAlgorithm = 29443;
        FUseUndefSize = true; 
        FSignatureType = TSBMessageSignatureType.mstPublicKey;
        FUsePSS = false;
        FSigningOptions = 1;
        FContentType = TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA);
        FDigestEncryptionAlgorithm = new byte[0];
        FSigningTime = SBDateUtils.emptyDateTime();
        FErrorInfo = "";
        FOperationType = TSBSignOperationType.sotGeneric;
        FAsyncState = null;
        FAsyncData = SBUtils.emptyArray();
        FAsyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
        FExtraSpace = 0;
        FInputIsHash = false;
    }

    /**
     * Null sourceData is treated as empty input. Dispatch is by signature type ordinal, and any
     * type other than public key or MAC returns 8209.
     */
    public int sign(byte[] sourceData, byte[] destinationData, 
        TSBInteger destinationDataSize, boolean detached) 
    {
        SBUtils.checkLicenseKey();
        // tickCounter runs unless the low 32 bits of getTimeLen() equal 1.
        if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L)
            SBMessages.tickCounter();

        FErrorInfo = "";
        // 0 = public key signature, 1 = MAC
        switch (FSignatureType.fpcOrdinal())
        {
            case 0:
                return signPublicKey(sourceData, 0, (sourceData != null ? sourceData.length : 0), destinationData, 
                    0, destinationDataSize, null, null, 0L, detached);
            case 1:
                return signMAC(sourceData, 0, (sourceData != null ? sourceData.length : 0), destinationData,  
                    0, destinationDataSize, null, null, 0L, detached);
            default:
                return 8209;
        }
    } 

    /**
     * Stream variant: the byte-array output is unused and outLength starts at 0, so output goes to
     * destinationData only.
     */
    public int sign(TElStream sourceData, TElStream destinationData, boolean detached, 
        long count)
    {
        TSBInteger outLength = new TSBInteger();
                
        byte[] output = new byte[0];
		SBUtils.checkLicenseKey();
		if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L)
            SBMessages.tickCounter();

        FErrorInfo = "";
        TSBInteger.assign(0).fpcDeepCopy(outLength);
        // 0 = public key signature, 1 = MAC
        switch (FSignatureType.fpcOrdinal())
        {
            case 0:
                return signPublicKey(null, 0, 0, output, 0, outLength, sourceData, destinationData, 
                    count, detached);
            case 1:
                return signMAC(null, 0, 0, output, 0, outLength, sourceData, destinationData, 
                    count, detached);
            default:
                return 8209;
        }    
    }

    /**
     * Works on temporaries: a copy of the source range and a buffer sized to the caller's
     * destinationDataSize. Both are released in finally whatever the outcome.
     */
    public final int sign(byte[] sourceData, int sourceOffset, int sourceCount, 
		byte[] destinationData, int destOffs, TSBInteger destinationDataSize, 
		boolean detached)
    {
        byte[] dest = new byte[0]; 
        byte[] source = SBBufferUtils.cloneArray(sourceData, sourceOffset, sourceCount);
        int res;
		try {
			dest = (byte[]) ArrayHelper.resize(dest, 
				new byte[TSBInteger.assign(destinationDataSize)], false, true);
			res = sign(source, dest, destinationDataSize, detached);
			
			// destinationData is written only on success, with as many bytes as
			// destinationDataSize holds after the inner call.
			if (res == 0)
				SBBufferUtils.sbMove(dest, 0, destinationData, destOffs, TSBInteger.assign(destinationDataSize));
		} finally {
			byte[][] sourceRef = new byte[1][];
			ArrayHelper.initArray(sourceRef, 0);
			sourceRef[0] = source;
			byte[][] destRef = new byte[1][];
			ArrayHelper.initArray(destRef, 0);
			destRef[0] = dest;
			SBUtils.releaseArrays(sourceRef, destRef);
		}
		return res;
    }

    /**
     * Parses a message from count bytes of inputStream, timestamps its signatures with FTSPClient
     * and writes the result to outputStream. Returns 8217 without reading anything when no TSP
     * client is set.
     */
    public final int timestamp(TElStream inputStream, TElStream outputStream, long count)
    {
        int res;
        if (FTSPClient != null)
        {
            TElPKCS7Message message = new TElPKCS7Message();
            int size = (int) count;
            try
            {
                res = message.loadFromStream(inputStream, size);
                if (res == 0)
                {
                    // only signed messages can be timestamped
                    if (message.getContentType().fpcOrdinal() == 1)
                    {
                        res = timestampMessage(message);
                        if (res == 0)
                            message.saveToStream(outputStream);
                    }
                    else
                        res = 8203;
                }
            } finally {
                // The message is released through a one-element holder so freeAndNil can clear the
                // reference. This runs even when loading or timestamping fails.
                Object[] messageRef = {message};
                SBUtils.freeAndNil(messageRef);
                message = (TElPKCS7Message) messageRef[0];
            }
        }
        else
            res = 8217; // no TSP client assigned
        return res;
    }

    public final int timestampCountersignature(TElStream inputStream, TElStream outputStream, int index, long count)
    {
        int[] indexes = new int[0];
        int res;
        if (FTSPClient != null)
        {
            TElPKCS7Message message = new TElPKCS7Message();
            int size = (int) count;
            try
            {
                res = message.loadFromStream(inputStream, size);
                if (res == 0)
                {
                    // Same signed-content check as timestamp; other content types give 8203.
                    if (message.getContentType().fpcOrdinal() == 1)
                    {
                        // The single index is wrapped in a one-element array for
                        // timestampCountersignatures.
                        int[] singleIndex = (int[]) ArrayHelper.resize(indexes, new int[1], false, true);
                        singleIndex[0] = index;
                        res = timestampCountersignatures(message, singleIndex);
                        if (res == 0)
                            message.saveToStream(outputStream);
                    }
                    else
                        res = 8203;
                }
            } finally {
                Object[] messageRef = {message};
                SBUtils.freeAndNil(messageRef);
                message = (TElPKCS7Message) messageRef[0];
            }
        }
        else
            res = 8217; // no TSP client assigned
        return res;
    }

    public final int timestamp(byte[] inputBuffer, int inputOffset, int inputSize, byte[] outputBuffer,
        int outputOffset, TSBInteger outputLength)
    {
        byte[] output = new byte[0];
        int res;
        if (FTSPClient != null)
        {
            // the timestamped message may grow by up to 8192 bytes
            int needed = inputSize + 8192;
            boolean tooSmall = TSBInteger.lower(outputLength, needed);
            // 8196 stays the result if saving into the buffer fails, even though the buffer passed
            // the size check.
            res = 8196;
            if (!tooSmall)
            {
                TElPKCS7Message message = new TElPKCS7Message();
                try
                {
                    int loadRes = message.loadFromBuffer(SBBufferUtils.cloneArray(inputBuffer, inputOffset, inputSize));
                    if (loadRes == 0)
                    {
                        if (message.getContentType().fpcOrdinal() == 1)
                        {
                            loadRes = timestampMessage(message);
                            if (loadRes == 0)
                            {
                                byte[] buffer = (byte[]) ArrayHelper.resize(output, new byte[TSBInteger.assign(outputLength)], false, true);
                                // saveToBuffer updates outputLength, and only that many bytes are
                                // copied to outputBuffer at outputOffset.
                                if (message.saveToBuffer(buffer, outputLength))
                                {
                                    SBBufferUtils.sbMove(buffer, 0, outputBuffer, outputOffset, TSBInteger.assign(outputLength));
                                    res = 0;
                                }
                            }
                            else
                                res = loadRes;
                        }
                        else
                            res = 8203;
                    }
                    else
                        res = loadRes;
                } finally {
                    Object[] messageRef = {message};
                    SBUtils.freeAndNil(messageRef);
                    message = (TElPKCS7Message) messageRef[0];
                }
            }
            else
                TSBInteger.assign(needed).fpcDeepCopy(outputLength);
        }
        else
            res = 8217; // no TSP client assigned
        return res;
    }

    /**
     * Same size contract as the buffer timestamp above, but only the countersignature at index is
     * timestamped.
     */
    public final int timestampCountersignature(byte[] inputBuffer, int inputOffset, int inputSize, byte[] outputBuffer,
        int outputOffset, TSBInteger outputLength, int index)
    {
        byte[] output = new byte[0];
        int[] indexes = new int[0];
        int res;
        if (FTSPClient != null)
        {
            // the timestamped message may grow by up to 8192 bytes
            int needed = inputSize + 8192;
            boolean tooSmall = TSBInteger.lower(outputLength, needed);
            res = 8196;
            if (!tooSmall)
            {
                TElPKCS7Message message = new TElPKCS7Message();
                try
                {
                    int loadRes = message.loadFromBuffer(SBBufferUtils.cloneArray(inputBuffer, inputOffset, inputSize));
                    if (loadRes == 0)
                    {
                        if (message.getContentType().fpcOrdinal() == 1)
                        {
                            int[] singleIndex = (int[]) ArrayHelper.resize(indexes, new int[1], false, true);
                            singleIndex[0] = index;
                            loadRes = timestampCountersignatures(message, singleIndex);
                            if (loadRes == 0)
                            {
                                byte[] buffer = (byte[]) ArrayHelper.resize(output, new byte[TSBInteger.assign(outputLength)], false, true);
                                if (message.saveToBuffer(buffer, outputLength))
                                {
                                    SBBufferUtils.sbMove(buffer, 0, outputBuffer, outputOffset, TSBInteger.assign(outputLength));
                                    res = 0;
                                }
                            }
                            else
                                res = loadRes;
                        }
                        else
                            res = 8203;
                    }
                    else
                        res = loadRes;
                } finally {
                    Object[] messageRef = {message};
                    SBUtils.freeAndNil(messageRef);
                    message = (TElPKCS7Message) messageRef[0];
                }
            }
            else
                TSBInteger.assign(needed).fpcDeepCopy(outputLength);
        }
        else
            res = 8217; // no TSP client assigned
        return res;
    }

    /**
     * Variants with no input stream or buffer pass an empty or null input with zero length. Only
     * the output target and the async state vary.
     */
    public final int completeAsyncSign(TElStream outputStream, TElDCAsyncState asyncState)
      {
        TSBInteger outLength = new TSBInteger();
        byte[] output = new byte[0];
        TSBInteger.assign(0).fpcDeepCopy(outLength);
        return internalCompleteAsyncSign(SBUtils.emptyArray()
			, 0, 0, output, 0, outLength
			, null, outputStream, 0L, asyncState);
      }

    public final int completeAsyncSign(TElStream inputStream, TElStream outputStream, TElDCAsyncState asyncState,
        long count)
    {
        TSBInteger outLength = new TSBInteger();
        byte[] output = new byte[0];
        TSBInteger.assign(0).fpcDeepCopy(outLength);
        return internalCompleteAsyncSign(SBUtils.emptyArray()
			, 0, 0, output, 0, outLength
			, inputStream, outputStream, count, asyncState);
    }

    public final int completeAsyncSign(byte[] outputBuffer, int outputOffset, TSBInteger outputLength, TElDCAsyncState asyncState)
	{
		return internalCompleteAsyncSign(null
			, 0, 0, outputBuffer, outputOffset, outputLength
			, null, null, 0L, asyncState);
    }

    public final int completeAsyncSign(byte[] inputBuffer, int offset, int inputSize, byte[] output, int outputOffset,
        TSBInteger outputLength, TElDCAsyncState asyncState)
    {
		return internalCompleteAsyncSign(inputBuffer, offset, inputSize, output
			, outputOffset, outputLength, null, null, 0L, asyncState);
	}

    public final int initiateAsyncSign(TElStream inputStream, TElStream outputStream, boolean detached,
        TSBDCAsyncSignMethod dcAsyncSignMethod, TSBObject asyncState, long count)
    {
        return internalInitiateAsyncSign(inputStream, outputStream, detached, null, dcAsyncSignMethod,
            SBUtils.emptyArray(), asyncState, count);
    }

    public final int initiateAsyncSign(TElStream inputStream, TElStream outputStream, boolean detached,
        TElDCParameters parameters, TSBDCAsyncSignMethod dcAsyncSignMethod, byte[] userData, TSBObject asyncState,
        long count)
    {
        return internalInitiateAsyncSign(inputStream, outputStream, detached, parameters, dcAsyncSignMethod, userData,
            asyncState, count);
    }

    public final int initiateAsyncSign(TElStream inputStream, boolean detached,
        TElDCParameters parameters, TSBDCAsyncSignMethod dcAsyncSignMethod, byte[] userData, TSBObject asyncState,
        long count)
    {
       return internalInitiateAsyncSign(inputStream, detached, parameters, dcAsyncSignMethod, userData, asyncState, count);
    }

    public final int initiateAsyncSign(TElStream inputStream, boolean detached, TElDCParameters parameters,
        byte[] userData, TSBObject asyncState, long count)
    {
        return internalInitiateAsyncSign(inputStream, detached, parameters, TSBDCAsyncSignMethod.asmPKCS1, userData,
            asyncState, count);
    }

    public final int initiateAsyncSign(TElStream inputStream, boolean detached,
        TSBDCAsyncSignMethod dcAsyncSignMethod, TSBObject asyncState, long count)
    {
        return internalInitiateAsyncSign(inputStream, detached, null, dcAsyncSignMethod, SBUtils.emptyArray(),
            asyncState, count);
    }

    public final int initiateAsyncSign(TElStream inputStream, boolean detached, TSBObject asyncState,
        long count)
    {
		return internalInitiateAsyncSign(inputStream, detached, null, TSBDCAsyncSignMethod.asmPKCS1,
			SBUtils.emptyArray(), asyncState, count);
    }

    public final int initiateAsyncSign(TElStream inputStream, TElStream outputStream, boolean detached,
        TElDCParameters parameters, byte[] userData, TSBObject asyncState, long count)
    {
        return internalInitiateAsyncSign(inputStream, outputStream, detached, parameters,
            TSBDCAsyncSignMethod.asmPKCS1, userData, asyncState, count);
    }

    public final int initiateAsyncSign(TElStream inputStream, TElStream outputStream, boolean detached,
        TSBObject asyncState, long count)
    {
	    return internalInitiateAsyncSign(inputStream, outputStream, detached, null, TSBDCAsyncSignMethod.asmPKCS1,
            SBUtils.emptyArray(), asyncState, count);
    }

    public final int initiateAsyncSign(byte[] inputBuffer, int offset, int inputSize, boolean detached, TSBDCAsyncSignMethod asyncSignMethod, TSBObject asyncState)
    {
        return internalInitiateAsyncSign(inputBuffer, offset,
            inputSize, detached, null, asyncSignMethod, SBUtils.emptyArray(), asyncState);
    }

    public final int initiateAsyncSign(byte[] inputBuffer, int offset, int inputSize, boolean detached,
        TSBObject asyncState)
    {
        return initiateAsyncSign(inputBuffer, offset, inputSize, detached, TSBDCAsyncSignMethod.asmPKCS1, asyncState);
    }

    public final int initiateAsyncSign(byte[] inputBuffer, int offset, int inputSize, boolean detached,
        TElDCParameters parameters, TSBDCAsyncSignMethod dcAsyncSignMethod, byte[] userData, TSBObject asyncState)
    {
        return internalInitiateAsyncSign(inputBuffer, offset, inputSize, detached, parameters, dcAsyncSignMethod, userData, asyncState);
    }

    public final int initiateAsyncSign(byte[] inputBuffer, int offset, int inputSize, boolean detached,
        TElDCParameters parameters, byte[] userData, TSBObject asyncState)
    {
        return internalInitiateAsyncSign(inputBuffer, offset, inputSize, detached, parameters,
            TSBDCAsyncSignMethod.asmPKCS1, userData, asyncState);
    }

    public final int initiateAsyncSign(byte[] inputBuffer, int offset, int inputSize,
        byte[] outputBuffer, int outputOffset, TSBInteger outputLength, boolean detached, TSBDCAsyncSignMethod asyncSignMethod, TSBObject asyncState)
    {
		return  internalInitiateAsyncSign(inputBuffer, offset, inputSize,
            outputBuffer, outputOffset, outputLength, detached, null, asyncSignMethod, SBUtils.emptyArray(), asyncState);
    }

    public final int initiateAsyncSign(byte[] inputBuffer, int offset, int inputSize,
        byte[] outputBuffer, int outputOffset, TSBInteger outputLength, boolean detached, TSBObject asyncState)
    {
        return internalInitiateAsyncSign(inputBuffer, offset, inputSize,
			outputBuffer, outputOffset, outputLength, detached, null, TSBDCAsyncSignMethod.asmPKCS1,
			SBUtils.emptyArray(), asyncState);
    }

    /**
     * Asynchronous preparation temporarily switches this signer into sotAsyncPrepare mode and runs
     * an ordinary stream sign. The finally block always restores sotGeneric and clears FAsyncState
     * and FAsyncData, even when signing fails or throws, so a later sign call is not left in async
     * mode. FAsyncPars is not reset there.
     */
    public final int internalInitiateAsyncSign(TElStream inputStream, TElStream outputStream, 
		boolean detached, TElDCParameters parameters, TSBDCAsyncSignMethod dcAsyncSignMethod, byte[] userData,
		TSBObject asyncState, long count)
    {
        int res; 

		// asynchronous signing is only available for public key signatures
		if (FSignatureType.fpcOrdinal() == 0)
		{
			FOperationType = TSBSignOperationType.sotAsyncPrepare;
			try 
			{
				FAsyncPars = parameters;
				FAsyncData = SBBufferUtils.cloneArray(userData);
				// A parameters object overrides the dcAsyncSignMethod argument.
				if (parameters != null)
					FAsyncSignMethod = parameters.getAsyncSignMethod();
				else 
					FAsyncSignMethod = dcAsyncSignMethod;

				res = sign(inputStream, outputStream, detached, count);
				// The produced state is copied out only on success and before the finally block
				// nulls FAsyncState; on failure asyncState is left untouched.
				if (res == 0)
					TSBObject.assign((Object) FAsyncState).fpcDeepCopy(asyncState);
			} finally {	   
				FOperationType = TSBSignOperationType.sotGeneric;
				FAsyncState = null;
				byte[][] asyncDataRef = new byte[1][];
				ArrayHelper.initArray(asyncDataRef, 0);
				asyncDataRef[0] = FAsyncData;
				SBUtils.releaseArray(asyncDataRef);
				FAsyncData = asyncDataRef[0];
			}
		}
		else res = 8209;
			
        return res;
    }

    /**
     * Stream counterpart: the inner initiateAsyncSign writes straight into the pre-signed stream.
     * The stream is then closed under FDCTransactionID on success or discarded on failure, with
     * the same 8234/8235 results as the buffer path.
     */
    public final int internalInitiateAsyncSign(TElStream inputStream, boolean detached,
        TElDCParameters parameters, TSBDCAsyncSignMethod dcAsyncSignMethod, byte[] userData, TSBObject asyncState, long count)
    {
        int res; 
        if (SBDCDef.defaultDCRequestFactory().getStateStorage() != null)
        {
			TElStream preSignedData;
			try {
			   preSignedData = SBDCDef.defaultDCRequestFactory().getStateStorage().createStreamForPreSignedData();
		    } catch (Exception err)
		    {
				if (SBBaseClasses.defaultExceptionHandler(err, this.getInternalObjectID()))
					throw err;
				return 8235;
		    }

			if (parameters != null)
				res = initiateAsyncSign(inputStream, preSignedData, detached, 
					parameters, userData, asyncState, count);
			else 
				res = initiateAsyncSign(inputStream, preSignedData, detached, dcAsyncSignMethod, 
					asyncState, count);

			TElCustomDCStateStorage stateStorage = SBDCDef.defaultDCRequestFactory().getStateStorage();
			if (res != 0)
				stateStorage.discardPreSignedStream(preSignedData);
			else 
				stateStorage.closePreSignedStream(preSignedData, TSBString.assign(FDCTransactionID));
		}
		else 
			res = 8234; // no state storage available

        return res;
    }

    /**
     * Initiates an async sign into a pre-signed data stream obtained from the default request
     * factory's state storage. It returns 8234 when no storage is configured and 8235 when the
     * stream cannot be created and the exception handler does not ask for a rethrow.
     */
    public final int internalInitiateAsyncSign(byte[] attData, int offset, int length, boolean detached,
        TElDCParameters parameters, TSBDCAsyncSignMethod dcAsyncSignMethod, byte[] userData, TSBObject asyncState)
    {
        TSBInteger outLength2 = new TSBInteger();
        byte[] output2 = new byte[0];

        int res; 
        if (SBDCDef.defaultDCRequestFactory().getStateStorage() != null)
        {
			TElStream preSignedData;
			try {
			   preSignedData = SBDCDef.defaultDCRequestFactory().getStateStorage().createStreamForPreSignedData();
		    } catch (Exception err)
		    {
				if (SBBaseClasses.defaultExceptionHandler(err, this.getInternalObjectID()))
					throw err;
				return 8235;
		    }

			// first pass with an empty buffer only determines the required output size
			TSBInteger.assign(0).fpcDeepCopy(outLength2);
			if (parameters != null)
				initiateAsyncSign(attData, offset, length, output2, 0, outLength2, detached, parameters, 
					userData, asyncState);
			else 
				initiateAsyncSign(attData, offset, length, output2, 0, outLength2, detached, dcAsyncSignMethod, 
					asyncState);

			// The buffer is sized from the first pass, so the second call gets exactly the length
			// it reported.
			byte[] outputBuffer = (byte[]) ArrayHelper.resize(output2, new byte[TSBInteger.assign(outLength2)], false, true);
			if (parameters != null)
				res = initiateAsyncSign(attData, offset, length, outputBuffer, 
					0, outLength2, detached, parameters, userData, asyncState);
			else 
				res = initiateAsyncSign(attData, offset, length, outputBuffer, 
					0, outLength2, detached, dcAsyncSignMethod, asyncState);

			// Bytes reach the pre-signed stream only on success; a failed stream is discarded
			// rather than closed, so no transaction is recorded for it.
			if (res != 0)
				SBDCDef.defaultDCRequestFactory().getStateStorage().discardPreSignedStream(preSignedData);
			else 
			{
				SBStreams.streamWrite(preSignedData, outputBuffer);
				SBDCDef.defaultDCRequestFactory().getStateStorage()
					.closePreSignedStream(preSignedData, TSBString.assign(FDCTransactionID));
			}
        }
        else 
			res = 8234; // no state storage available

        return res; 
    }

    /**
     * Buffer counterpart of the stream overload above. It follows the same mode switch, the same
     * parameters-over-argument precedence and the same unconditional cleanup in finally.
     */
    public final int internalInitiateAsyncSign(byte[] attData, int offset, int length, byte[] sig, int outOffset,
        TSBInteger outLength, boolean detached, TElDCParameters parameters, TSBDCAsyncSignMethod dcAsyncSignMethod, byte[] userData,
        TSBObject asyncState)
    {
        int res; 

		// asynchronous signing is only available for public key signatures
		if (FSignatureType.fpcOrdinal() == 0)
		{
			FOperationType = TSBSignOperationType.sotAsyncPrepare;
			try 
			{
				FAsyncPars = parameters;
				FAsyncData = SBBufferUtils.cloneArray(userData);
				if (parameters != null)
					FAsyncSignMethod = parameters.getAsyncSignMethod();
				else 
					FAsyncSignMethod = dcAsyncSignMethod;

				res = sign(attData, offset, length, sig, outOffset, outLength, detached);
				if (res == 0)
					TSBObject.assign((Object) FAsyncState).fpcDeepCopy(asyncState);
			} finally {	   
				FOperationType = TSBSignOperationType.sotGeneric;
				FAsyncState = null;
				byte[][] asyncDataRef = new byte[1][];
				ArrayHelper.initArray(asyncDataRef, 0);
				asyncDataRef[0] = FAsyncData;
				SBUtils.releaseArray(asyncDataRef);
				FAsyncData = asyncDataRef[0];
			}
		}
		else res = 8209;
			
        return res;
    }

}
