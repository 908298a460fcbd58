/*
 * Produces PKCS#7 SignedData and AuthenticatedData messages from buffers or streams, adds
 * countersignatures and timestamps to signed messages, and splits signing into a prepare phase and
 * a complete phase for distributed (DC) signing. The public sign methods pick signPublicKey or
 * signMAC by signature type. Both size buffer output with calculateEstimatedSize, hash the
 * content, put signed attributes into the shared FAAttributes list and have fillSigner fill each
 * SignerInfo. The async methods set FOperationType and the FAsync fields around one ordinary sign
 * call, so signPublicKey emits a DC request instead of signing. completeAsyncSign later merges the
 * remote result, often rereading the pre-signed output from DC state storage.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.DC.TElCustomDCStateStorage;
import obnorix.DC.TElDCParameters;

/**
 * This class represents a PKCS#7 message signer
 *
 * Message signer class for PKCS#7 data types.
 *
 * Builds PKCS#7 SignedData messages, either signing locally with stored private keys or preparing
 * an asynchronous sign request for the DC framework.
 */
public class TElMessageSigner extends TElMessageProcessor
{
    
	/**
	 * Signed attributes used by every signer of a call. The signing methods append signing-time
	 * and message-digest entries to this list itself, and countersigning removes its content-type
	 * entries, so these changes stay visible through getAuthenticatedAttributes and affect later
	 * calls on the same object.
	 */
	protected  TElPKCS7Attributes 			    FAAttributes = new TElPKCS7Attributes();
    /**
     * Unsigned attributes copied as they are into each SignerInfo, into AuthenticatedData or into
     * the DC PKCS#7 parameters; the completion paths also reserve room for them when they estimate
     * the output size.
     */
    protected  TElPKCS7Attributes	 		    FUAttributes = new TElPKCS7Attributes();
    /**
     * Its ordinal picks the signing path: 0 goes to signPublicKey and 1 to signMAC in both sign
     * overloads, and async preparation and countersigning refuse anything but ordinal 0 with 8209.
     */
    protected  TSBMessageSignatureType 		    FSignatureType;
    /**
     * MAC algorithm identifier given to calculateMAC and turned into an OID for the
     * AuthenticatedData; the two constructors start it at different values.
     */
    protected  int                                   FMacAlgorithm;
    /**
     * Optional digest-encryption OID for SignerInfo structures; fillSigner uses it whenever it is
     * non-empty and otherwise picks the OID from the certificate's public key algorithm.
     */
    protected  byte[]							    FDigestEncryptionAlgorithm;
    protected  boolean 						    FUseUndefSize;
    /**
     * Value for the signing-time attribute; while it holds the empty date set by the constructor,
     * the current UTC time is used instead.
     */
    protected  Date 							    FSigningTime;
    /**
     * Chooses RSA-PSS instead of plain RSA for certificates with public key algorithm 0, in
     * fillSigner, in the size estimate and in the DC sign parameters.
     */
    protected  boolean                               FUsePSS; 
    /**
     * Recipient certificates for MAC signing; each one that can encrypt receives the random MAC
     * key, and signMAC returns 8194 while this is null or empty.
     */
    protected  TElCustomCertStorage                  FRecipientCerts;
    /**
     * Hash algorithm identifier for the content digest, the signed-attribute digest,
     * countersignature hashes and the RSA-PSS key settings.
     */
    protected  int                                   FAlgorithm = 28932;
    protected  byte[]							    FContentType;
    /**
     * Content hash from the latest signing call: it fills the message-digest attribute, is signed
     * directly when there are no signed attributes, and is the hash sent in a DC PKCS#7 request.
     */
    protected  byte[]							    FDataHash; 
    /**
     * Bit flags read by the signing code: 1 inserts a message-digest attribute, 2 ignores
     * timestamp failures, 4 writes only the SignedData, 8 makes a standalone countersignature,
     * 0x10 adds signing time, 0x20 selects GeneralizedTime, 0x40 stops undecodable
     * countersignatures from setting 8210, and 0x80 sets implicit content for full-message buffer
     * output.
     */
    protected  short                                 FSigningOptions;
    /**
     * When set, signed messages are timestamped after local signing and size estimates reserve
     * extra room; the timestamp entry points return 8217 while it is null.
     */
    protected  TElCustomTSPClient 			    FTSPClient;
    /**
     * Certificates used for signing. Only entries that report a private key sign locally, all
     * entries are exported into the message when certificates are included, and the chain of a
     * lone entry can be added through FIncludeChain.
     */
    protected  TElCustomCertStorage                  FCertStorage;
    protected  boolean                               FIncludeCertificates = true;
    /**
     * Adds the chain of the only certificate in FCertStorage, skipping chain entries equal to that
     * certificate; with more than one stored certificate it has no effect.
     */
    protected  boolean                               FIncludeChain = false;
    /**
     * Transaction identifier handed to the DC request factory during preparation; the prepared
     * output is closed in the state storage under this value, and completion finds it again
     * through the transaction ID of the request held in the response.
     */
    protected  TSBString                             FDCTransactionID = new TSBString();
    /**
     * Phase of the current operation. The async entry points change it for the span of one call
     * and restore sotGeneric in finally blocks; signPublicKey, fillSigner and
     * calculateEstimatedSize branch on its ordinal.
     */
    protected  TSBSignOperationType 			    FOperationType;
    /**
     * DC request state created by the request factory during preparation; it is copied into the
     * caller's state object on success and set back to null when the initiate call ends.
     */
    protected  TElDCAsyncState 				        FAsyncState;
    /**
     * Copy of the caller's user data for the DC request, released again at the end of each
     * initiate call.
     */
    protected  byte[]                                FAsyncData;
    /**
     * Async request style used when FAsyncPars is null; DC parameters, when given, supply the
     * method instead.
     */
    protected  TSBDCAsyncSignMethod 		        FAsyncSignMethod;
    /**
     * DC parameters of the most recent initiate call; when non-null, signPublicKey takes the async
     * sign method from them.
     */
    protected  TElDCParameters 					    FAsyncPars; 
    /**
     * Extra bytes added to every nonzero estimate of calculateEstimatedSize, and to the PKCS#7
     * completion estimate when a TSP client is set.
     */
    protected  int                                   FExtraSpace;
    /**
     * When true the input is taken as a finished hash and copied into FDataHash instead of being
     * hashed; signPublicKey then accepts only detached signatures.
     */
    protected  boolean                               FInputIsHash;

	static
	{
		fpc_init_typed_consts_helper();
	}

    /**
     * Countersigns a message held in a byte array by passing it to internalCountersign with no
     * streams; FErrorInfo is cleared first so afterwards it only holds a message from this call.
     */
    public int countersign(byte[] sourceData, byte[] destinationData, 
		TSBInteger destinationDataSize)
    {
        FErrorInfo = "";
        return internalCountersign(sourceData, 0, (sourceData != null ? sourceData.length : 0), destinationData, 
            0, destinationDataSize, null, null, 0L);
    }

    /**
     * Countersigns a message read from sourceStream. The empty array and zero size passed on are
     * only placeholders, because internalCountersign writes to destinationStream whenever it is
     * non-null; count is handed on as the input length.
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
     * Defaults: public key signing, the PKCS#7 data content type, signing option 1 (message-digest
     * attribute only), undefined-length encoding, the empty signing time that means current time,
     * generic operation type and the PKCS#1 async method.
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
     * Same defaults as the no-argument constructor apart from the starting MAC algorithm; the
     * owner argument is not kept.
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
     * Signs an entire byte array. destinationDataSize works both ways: it gives the capacity of
     * destinationData and receives the written length, or the required length when signing reports
     * the buffer as too small. detached decides whether the content is embedded.
     */
    public int sign(byte[] sourceData, byte[] destinationData, 
        TSBInteger destinationDataSize, boolean detached) 
    {
        SBUtils.checkLicenseKey();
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
                // Any other signature type ordinal returns 8209 without writing output.
                return 8209;
        }
    } 

    /**
     * Stream variant. The output goes to destinationData, so the empty array and zero length
     * passed on are never filled; count bounds the input, and in the DC PKCS#7 path a count of 0
     * means the rest of the stream.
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
     * Offset-based wrapper: copies the input slice, makes a scratch output of destinationDataSize
     * bytes, signs through the whole-array overload and copies the result to destOffs only when
     * signing returned 0. When the buffer is too small nothing is copied and destinationDataSize
     * holds the size to retry with.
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
			
			if (res == 0)
				SBBufferUtils.sbMove(dest, 0, destinationData, destOffs, TSBInteger.assign(destinationDataSize));
		} finally {
			// Both scratch arrays go to releaseArrays in the finally block, so they are released
			// even when signing throws.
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
     * Adds a timestamp to each signer of a signed message read from inputStream and writes the
     * re-encoded message to outputStream. Content that isn't SignedData gives 8203 and writes
     * nothing; a failed timestamp also writes nothing unless option 2 makes timestampMessage
     * return 0. The loaded message is freed in every case.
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
                Object[] messageRef = {message};
                SBUtils.freeAndNil(messageRef);
                message = (TElPKCS7Message) messageRef[0];
            }
        }
        else
            res = 8217; // no TSP client assigned
        return res;
    }

    /**
     * Timestamps one countersignature, chosen by its place in the running numbering that
     * timestampCountersignatures gives to countersignature values across all signers, and writes
     * the updated message to outputStream.
     */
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
                    if (message.getContentType().fpcOrdinal() == 1)
                    {
                        // A one-element index array is built so the multi-index routine serves
                        // this single-index call.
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

    /**
     * Buffer variant of timestamp. outputLength must be at least inputSize + 8192; otherwise that
     * figure is written back and 8196 returned without parsing, e.g. a 3000-byte message needs an
     * 11192-byte output buffer.
     */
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
            // res stays 8196 until the message is saved, so a save that doesn't fit the scratch
            // buffer also ends with 8196.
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
                                // The message is saved into a scratch array of the caller's
                                // capacity and then copied to outputOffset; the length left in
                                // outputLength after saving is the number of bytes copied.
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
     * Buffer variant of timestampCountersignature, with the same inputSize + 8192 capacity rule
     * and the same reporting of a too-small output as the buffer timestamp method.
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
     * Completes a request whose pre-signed data was kept in the DC state storage: the empty input
     * and missing input stream make internalCompleteAsyncSign reopen the stored stream by the
     * transaction ID found in the response, and the stored entry is deleted after success.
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

    /**
     * Completes with pre-signed data read from inputStream, up to count bytes, instead of the
     * state storage; the result is written to outputStream.
     */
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

    /**
     * Buffer-output completion using stored pre-signed data. A call with zero outputLength only
     * learns the required size, and the stored data is then left in place for the real call with a
     * large enough buffer.
     */
    public final int completeAsyncSign(byte[] outputBuffer, int outputOffset, TSBInteger outputLength, TElDCAsyncState asyncState)
	{
		return internalCompleteAsyncSign(null
			, 0, 0, outputBuffer, outputOffset, outputLength
			, null, null, 0L, asyncState);
    }

    /**
     * Completion with the pre-signed data supplied in inputBuffer; when inputSize is nonzero the
     * state storage is neither read nor deleted.
     */
    public final int completeAsyncSign(byte[] inputBuffer, int offset, int inputSize, byte[] output, int outputOffset,
        TSBInteger outputLength, TElDCAsyncState asyncState)
    {
		return internalCompleteAsyncSign(inputBuffer, offset, inputSize, output
			, outputOffset, outputLength, null, null, 0L, asyncState);
	}

    /**
     * Prepares an asynchronous signature and writes the pre-signed output to outputStream, with no
     * DC parameters and empty user data.
     */
    public final int initiateAsyncSign(TElStream inputStream, TElStream outputStream, boolean detached,
        TSBDCAsyncSignMethod dcAsyncSignMethod, TSBObject asyncState, long count)
    {
        return internalInitiateAsyncSign(inputStream, outputStream, detached, null, dcAsyncSignMethod,
            SBUtils.emptyArray(), asyncState, count);
    }

    /**
     * Full stream-to-stream form; when parameters is non-null its async sign method replaces
     * dcAsyncSignMethod.
     */
    public final int initiateAsyncSign(TElStream inputStream, TElStream outputStream, boolean detached,
        TElDCParameters parameters, TSBDCAsyncSignMethod dcAsyncSignMethod, byte[] userData, TSBObject asyncState,
        long count)
    {
        return internalInitiateAsyncSign(inputStream, outputStream, detached, parameters, dcAsyncSignMethod, userData,
            asyncState, count);
    }

    /**
     * Stream input without an output stream: the pre-signed output goes to a stream created by the
     * DC state storage and is kept there under the transaction ID for completion.
     */
    public final int initiateAsyncSign(TElStream inputStream, boolean detached,
        TElDCParameters parameters, TSBDCAsyncSignMethod dcAsyncSignMethod, byte[] userData, TSBObject asyncState,
        long count)
    {
       return internalInitiateAsyncSign(inputStream, detached, parameters, dcAsyncSignMethod, userData, asyncState, count);
    }

    /**
     * Storage-backed form that falls back to the PKCS#1 method when parameters is null.
     */
    public final int initiateAsyncSign(TElStream inputStream, boolean detached, TElDCParameters parameters,
        byte[] userData, TSBObject asyncState, long count)
    {
        return internalInitiateAsyncSign(inputStream, detached, parameters, TSBDCAsyncSignMethod.asmPKCS1, userData,
            asyncState, count);
    }

    /**
     * Storage-backed form without parameters or user data, using the given method.
     */
    public final int initiateAsyncSign(TElStream inputStream, boolean detached,
        TSBDCAsyncSignMethod dcAsyncSignMethod, TSBObject asyncState, long count)
    {
        return internalInitiateAsyncSign(inputStream, detached, null, dcAsyncSignMethod, SBUtils.emptyArray(),
            asyncState, count);
    }

    /**
     * Storage-backed form with the PKCS#1 method and no parameters or user data.
     */
    public final int initiateAsyncSign(TElStream inputStream, boolean detached, TSBObject asyncState,
        long count)
    {
		return internalInitiateAsyncSign(inputStream, detached, null, TSBDCAsyncSignMethod.asmPKCS1,
			SBUtils.emptyArray(), asyncState, count);
    }

    /**
     * Stream-to-stream form with the PKCS#1 method as the fallback when parameters is null.
     */
    public final int initiateAsyncSign(TElStream inputStream, TElStream outputStream, boolean detached,
        TElDCParameters parameters, byte[] userData, TSBObject asyncState, long count)
    {
        return internalInitiateAsyncSign(inputStream, outputStream, detached, parameters,
            TSBDCAsyncSignMethod.asmPKCS1, userData, asyncState, count);
    }

    /**
     * Stream-to-stream form with only defaults: PKCS#1 method, no parameters, empty user data.
     */
    public final int initiateAsyncSign(TElStream inputStream, TElStream outputStream, boolean detached,
        TSBObject asyncState, long count)
    {
	    return internalInitiateAsyncSign(inputStream, outputStream, detached, null, TSBDCAsyncSignMethod.asmPKCS1,
            SBUtils.emptyArray(), asyncState, count);
    }

    /**
     * Buffer input whose pre-signed output is kept in the DC state storage rather than returned.
     */
    public final int initiateAsyncSign(byte[] inputBuffer, int offset, int inputSize, boolean detached, TSBDCAsyncSignMethod asyncSignMethod, TSBObject asyncState)
    {
        return internalInitiateAsyncSign(inputBuffer, offset,
            inputSize, detached, null, asyncSignMethod, SBUtils.emptyArray(), asyncState);
    }

    /**
     * Storage-backed buffer form that uses the PKCS#1 method.
     */
    public final int initiateAsyncSign(byte[] inputBuffer, int offset, int inputSize, boolean detached,
        TSBObject asyncState)
    {
        return initiateAsyncSign(inputBuffer, offset, inputSize, detached, TSBDCAsyncSignMethod.asmPKCS1, asyncState);
    }

    /**
     * Storage-backed buffer form with DC parameters and user data; the parameters' method wins
     * over dcAsyncSignMethod when they are non-null.
     */
    public final int initiateAsyncSign(byte[] inputBuffer, int offset, int inputSize, boolean detached,
        TElDCParameters parameters, TSBDCAsyncSignMethod dcAsyncSignMethod, byte[] userData, TSBObject asyncState)
    {
        return internalInitiateAsyncSign(inputBuffer, offset, inputSize, detached, parameters, dcAsyncSignMethod, userData, asyncState);
    }

    /**
     * As above with PKCS#1 as the method used when parameters is null.
     */
    public final int initiateAsyncSign(byte[] inputBuffer, int offset, int inputSize, boolean detached,
        TElDCParameters parameters, byte[] userData, TSBObject asyncState)
    {
        return internalInitiateAsyncSign(inputBuffer, offset, inputSize, detached, parameters,
            TSBDCAsyncSignMethod.asmPKCS1, userData, asyncState);
    }

    /**
     * Buffer-to-buffer preparation; outputLength works as in sign, and asyncSignMethod applies
     * because no parameters are passed.
     */
    public final int initiateAsyncSign(byte[] inputBuffer, int offset, int inputSize,
        byte[] outputBuffer, int outputOffset, TSBInteger outputLength, boolean detached, TSBDCAsyncSignMethod asyncSignMethod, TSBObject asyncState)
    {
		return  internalInitiateAsyncSign(inputBuffer, offset, inputSize,
            outputBuffer, outputOffset, outputLength, detached, null, asyncSignMethod, SBUtils.emptyArray(), asyncState);
    }

    /**
     * Buffer-to-buffer preparation with the PKCS#1 method and empty user data.
     */
    public final int initiateAsyncSign(byte[] inputBuffer, int offset, int inputSize,
        byte[] outputBuffer, int outputOffset, TSBInteger outputLength, boolean detached, TSBObject asyncState)
    {
        return internalInitiateAsyncSign(inputBuffer, offset, inputSize,
			outputBuffer, outputOffset, outputLength, detached, null, TSBDCAsyncSignMethod.asmPKCS1,
			SBUtils.emptyArray(), asyncState);
    }

    /**
     * Core of stream preparation: stores parameters, user data and method in the FAsync fields,
     * sets FOperationType to sotAsyncPrepare and runs an ordinary stream sign, so signPublicKey
     * builds a DC request instead of signing with a local key. The finally block restores
     * sotGeneric and clears FAsyncState and FAsyncData even when signing fails or throws.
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
				if (parameters != null)
					FAsyncSignMethod = parameters.getAsyncSignMethod();
				else 
					FAsyncSignMethod = dcAsyncSignMethod;

				// The public sign overload is used, so the license check and the signature type
				// dispatch run as for any signature.
				res = sign(inputStream, outputStream, detached, count);
				// The state copy must happen here, before the finally block sets FAsyncState to
				// null.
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
     * Storage-backed stream preparation: a fresh stream from the DC state storage receives the
     * pre-signed output. On failure the stream is discarded; on success it is closed under the
     * current FDCTransactionID so completion can reopen it from the transaction ID in the
     * response.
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
				// Failure to create the storage stream returns 8235 unless the default exception
				// handler asks for the exception to be rethrown.
				if (SBBaseClasses.defaultExceptionHandler(err, this.getInternalObjectID()))
					throw err;
				return 8235;
		    }

			// With parameters the user data is passed on; without them only the method is, and the
			// userData argument is not forwarded.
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
     * Buffer variant of storage-backed preparation. The pre-signed output size isn't known
     * beforehand, so preparation runs twice, first into an empty buffer to obtain the needed
     * length and then into a buffer of that length, whose bytes are then written to the storage
     * stream.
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

			// outLength2 now holds the size reported by the first pass and serves as capacity for
			// the second pass.
			byte[] outputBuffer = (byte[]) ArrayHelper.resize(output2, new byte[TSBInteger.assign(outLength2)], false, true);
			if (parameters != null)
				res = initiateAsyncSign(attData, offset, length, outputBuffer, 
					0, outLength2, detached, parameters, userData, asyncState);
			else 
				res = initiateAsyncSign(attData, offset, length, outputBuffer, 
					0, outLength2, detached, dcAsyncSignMethod, asyncState);

			if (res != 0)
				SBDCDef.defaultDCRequestFactory().getStateStorage().discardPreSignedStream(preSignedData);
			else 
			{
				// The whole buffer sized by the first pass is written to storage before the stream
				// is closed under FDCTransactionID.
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
     * Buffer counterpart of the stream preparation core, with the same field setup and cleanup;
     * signing goes through the offset-based sign overload, so sig receives the pre-signed output
     * at outOffset and outLength is updated.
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


    /**
     * Forwards every argument to the buffer preparation core, with the byte array argument as the
     * request's user data.
     */
    public final int initiateAsyncSign(	byte[] FBuffer, int FStartIndex, int FDataSize, byte[] OutBuffer, int OutBufferIndex,
            TSBInteger Written, boolean ProduceDetachedSignature, TElDCParameters Parameters, TSBDCAsyncSignMethod Method,
			byte[] Algorithm, TSBObject State) {
		return internalInitiateAsyncSign(FBuffer, FStartIndex, FDataSize, OutBuffer, OutBufferIndex, Written, ProduceDetachedSignature, Parameters, Method, Algorithm, State);
	}

	/**
	 * As above, with the PKCS#1 method used when no parameters supply one.
	 */
	public final int initiateAsyncSign(byte[] FBuffer, int FStartIndex, int FDataSize, byte[] OutBuffer, int OutBufferIndex,
            TSBInteger Written, boolean ProduceDetachedSignature, TElDCParameters Parameters, byte[] Algorithm, TSBObject State) {
		return internalInitiateAsyncSign(FBuffer, FStartIndex, FDataSize, OutBuffer, OutBufferIndex, Written, ProduceDetachedSignature, 
			Parameters, TSBDCAsyncSignMethod.asmPKCS1, Algorithm, State);
	}

    // Helper functions

	// Signs the hash in BufToHash with the certificate's DSA key and stores the signature in SignatureBytes[0].
	// The first signDetached call only yields the signature length, the second one writes the signature.
	public static final boolean fillSignerDsa(FillSignerNestedVars nestedVars, TElX509Certificate Certificate, byte[] BufToHash, byte[][] SignatureBytes)
	{
		try
		{
			boolean result = false;
			try
			{
				// nestedVars.self gives this static helper the signer's crypto provider manager
				// and the object ID for the exception handler.
				TElDSAPublicKeyCrypto TmpDSACrypto = new TElDSAPublicKeyCrypto(nestedVars.self.FCryptoProviderManager, null);
				try
				{
					TElDSAKeyMaterial TmpDSAKey = new TElDSAKeyMaterial(nestedVars.self.FCryptoProviderManager, null);
					try
					{
						TmpDSAKey.assign(Certificate.getKeyMaterial());
						
						TmpDSACrypto.setKeyMaterial(TmpDSAKey);
						TmpDSACrypto.setInputIsHash(true);
						
						
						int SigLen = TmpDSACrypto.signDetached(BufToHash, 0, BufToHash != null ? BufToHash.length : 0, SignatureBytes[0], 0, 0);
						// The first signDetached call, given zero capacity, returns the length the
						// signature needs, and the array is sized to that before the real call.
						SignatureBytes[0] = (byte[])ArrayHelper.resize(SignatureBytes[0], new byte[SigLen], false, true);
						SigLen = TmpDSACrypto.signDetached(BufToHash, 0, BufToHash != null ? BufToHash.length : 0, SignatureBytes[0], 0, SigLen);
						// The final resize trims the array to the length the second call actually
						// wrote.
						SignatureBytes[0] = (byte[])ArrayHelper.resize(SignatureBytes[0], new byte[SigLen], false, true);
					}
					finally
					{
						// Key material and crypto object are freed in nested finally blocks so
						// both are released when signing throws; result turns true only after the
						// key block finished without an exception.
						Object[] keyHolder = {TmpDSAKey};
						SBUtils.freeAndNil(keyHolder);
						TmpDSAKey = (TElDSAKeyMaterial)keyHolder[0];
					}
					result = true;
				}
				finally
				{
					Object[] cryptoHolder = {TmpDSACrypto};
					SBUtils.freeAndNil(cryptoHolder);
					TmpDSACrypto = (TElDSAPublicKeyCrypto)cryptoHolder[0];
				}
			}
			catch(Exception e)
			{
				// Exceptions go to the default handler and are rethrown only when it asks;
				// otherwise false is returned and fillSigner turns that into its DSA error code.
				if(SBBaseClasses.defaultExceptionHandler(e, nestedVars.self.getInternalObjectID()))
				{
					throw e;
				}
				result = false;
			}
			
			return result;
		}
		catch(Throwable undeclared)
		{
			// rethrow$ lets checked exceptions leave this static method without a throws clause.
			throw rethrow$(undeclared);
		}
	}
	
	// Signs the hash in BufToHash with the certificate's EC key and stores the signature in SignatureBytes[0]
	public static final boolean fillSignerEc(	FillSignerNestedVars nestedVars, TElPKCS7Signer Signer, 
		TElX509Certificate Certificate, byte[] BufToHash, byte[][] SignatureBytes)
	{
		try
		{
			boolean result = false;
			try
			{
				// The EC crypto object is created for the signer's digest-encryption OID, so
				// fillSigner must set that OID on the signer before calling this helper, which it
				// does.
				TElECDSAPublicKeyCrypto TmpECDSACrypto = new TElECDSAPublicKeyCrypto(Signer.getDigestEncryptionAlgorithm(), nestedVars.self.FCryptoProviderManager, null);
				try
				{
					TElECKeyMaterial TmpECDSAKey = new TElECKeyMaterial(nestedVars.self.FCryptoProviderManager, null);
					try
					{
						TmpECDSAKey.assign(Certificate.getKeyMaterial());
						TmpECDSACrypto.setKeyMaterial(TmpECDSAKey);
						TmpECDSACrypto.setInputIsHash(true);
						// Same two-pass sizing as the DSA helper: a zero-capacity call reports the
						// length, the second call signs, and the array is trimmed to the bytes
						// written.
						int SigLen = TmpECDSACrypto.signDetached(BufToHash, 0, BufToHash != null ? BufToHash.length : 0, SignatureBytes[0], 0, 0);
						SignatureBytes[0] = (byte[])ArrayHelper.resize(SignatureBytes[0], new byte[SigLen], false, true);
						SigLen = TmpECDSACrypto.signDetached(BufToHash, 0, BufToHash != null ? BufToHash.length : 0, SignatureBytes[0], 0, SigLen);
						SignatureBytes[0] = (byte[])ArrayHelper.resize(SignatureBytes[0], new byte[SigLen], false, true);
					}
					finally
					{
						Object[] keyHolder = {TmpECDSAKey};
						SBUtils.freeAndNil(keyHolder);
						TmpECDSAKey = (TElECKeyMaterial)keyHolder[0];
					}
					result = true;
				}
				finally
				{
					Object[] cryptoHolder = {TmpECDSACrypto};
					SBUtils.freeAndNil(cryptoHolder);
					TmpECDSACrypto = (TElECDSAPublicKeyCrypto)cryptoHolder[0];
				}
			}
			catch(Exception e)
			{
				// Handled exceptions yield false, which fillSigner reports as its EC error code;
				// others are rethrown.
				if(SBBaseClasses.defaultExceptionHandler(e, nestedVars.self.getInternalObjectID()))
				{
					throw e;
				}
				result = false;
			}
			
			return result;
		}
		catch(Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}
	
	// Signs the hash in BufToHash with the certificate's GOST R 34.10-2001 key and stores the signature in SignatureBytes[0]
	public static final boolean fillSignerGost2001(	FillSignerNestedVars nestedVars, TElPKCS7Signer Signer, 
		TElX509Certificate Certificate, byte[] BufToHash, byte[][] SignatureBytes)
	{
		try
		{
			boolean result = false;
			try
			{
				// As with EC, the crypto object takes the signer's digest-encryption OID, which
				// fillSigner has already set to the override or the GOST R 34.10-2001 OID.
				TElGOST2001PublicKeyCrypto TmpGOST2001Crypto = new TElGOST2001PublicKeyCrypto(Signer.getDigestEncryptionAlgorithm(), nestedVars.self.FCryptoProviderManager, null);
				try
				{
					TElGOST2001KeyMaterial TmpGOST2001Key = new TElGOST2001KeyMaterial(nestedVars.self.FCryptoProviderManager, null);
					try
					{
						TmpGOST2001Key.assign(Certificate.getKeyMaterial());
						TmpGOST2001Crypto.setKeyMaterial(TmpGOST2001Key);
						TmpGOST2001Crypto.setInputIsHash(true);
						int SigLen = TmpGOST2001Crypto.signDetached(BufToHash, 0, BufToHash != null ? BufToHash.length : 0, SignatureBytes[0], 0, 0);
						SignatureBytes[0] = (byte[])ArrayHelper.resize(SignatureBytes[0], new byte[SigLen], false, true);
						SigLen = TmpGOST2001Crypto.signDetached(BufToHash, 0, BufToHash != null ? BufToHash.length : 0, SignatureBytes[0], 0, SigLen);
						SignatureBytes[0] = (byte[])ArrayHelper.resize(SignatureBytes[0], new byte[SigLen], false, true);
					}
					finally
					{
						Object[] keyHolder = {TmpGOST2001Key};
						SBUtils.freeAndNil(keyHolder);
						TmpGOST2001Key = (TElGOST2001KeyMaterial)keyHolder[0];
					}
					result = true;
				}
				finally
				{
					Object[] cryptoHolder = {TmpGOST2001Crypto};
					SBUtils.freeAndNil(cryptoHolder);
					TmpGOST2001Crypto = (TElGOST2001PublicKeyCrypto)cryptoHolder[0];
				}
			}
			catch(Exception e)
			{
				if(SBBaseClasses.defaultExceptionHandler(e, nestedVars.self.getInternalObjectID()))
				{
					throw e;
				}
				result = false;
			}
			
			return result;
		}
		catch(Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}
	
	// Signs the hash in BufToHash with the certificate's RSA key using PSS and stores the signature in SignatureBytes[0]
	public static final boolean fillSignerRsaPss(	FillSignerNestedVars nestedVars, TElX509Certificate Certificate,
		byte[] BufToHash, int SaltSize, int MGFAlgorithm, int TrailerField,
			byte[][] SignatureBytes)
	{
		try
		{
			boolean result = false;
			TElRSAKeyMaterial TmpRSAKey;
			try
			{
				// The key receives the hash algorithm from FAlgorithm plus the salt size, MGF and
				// trailer field chosen by fillSigner, the same values fillSigner encodes into the
				// SignerInfo parameters, so the signature and its stated parameters agree.
				TElRSAPublicKeyCrypto TmpRSACrypto = new TElRSAPublicKeyCrypto(nestedVars.self.FCryptoProviderManager, null);
				try
				{
					TmpRSAKey = new TElRSAKeyMaterial(nestedVars.self.FCryptoProviderManager, null);
					try
					{
						TmpRSAKey.assign(Certificate.getKeyMaterial());
						((TElRSAKeyMaterial)TmpRSAKey).setHashAlgorithm(nestedVars.self.FAlgorithm);
						
						TmpRSACrypto.setKeyMaterial(TmpRSAKey);
						TmpRSACrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
						((TElRSAKeyMaterial)TmpRSAKey).setSaltSize(SaltSize);
						((TElRSAKeyMaterial)TmpRSAKey).setTrailerField(TrailerField);
						((TElRSAKeyMaterial)TmpRSAKey).setMGFAlgorithm(MGFAlgorithm);
						TmpRSACrypto.setInputIsHash(true);
						
						
						// Two-pass signing as in the other helpers: length first, then the
						// signature, then a trim to the bytes produced.
						int SigLen = TmpRSACrypto.signDetached(BufToHash, 0, BufToHash != null ? BufToHash.length : 0, SignatureBytes[0], 0, 0);
						SignatureBytes[0] = (byte[])ArrayHelper.resize(SignatureBytes[0], new byte[SigLen], false, true);
						SigLen = TmpRSACrypto.signDetached(BufToHash, 0, BufToHash != null ? BufToHash.length : 0, SignatureBytes[0], 0, SigLen);
						SignatureBytes[0] = (byte[])ArrayHelper.resize(SignatureBytes[0], new byte[SigLen], false, true);
					}
					finally
					{
						Object[] keyHolder = {TmpRSAKey};
						SBUtils.freeAndNil(keyHolder);
						TmpRSAKey = (TElRSAKeyMaterial)keyHolder[0];
					}
					result = true;
				}
				finally
				{
					Object[] cryptoHolder = {TmpRSACrypto};
					SBUtils.freeAndNil(cryptoHolder);
					TmpRSACrypto = (TElRSAPublicKeyCrypto)cryptoHolder[0];
				}
			}
			catch(Exception e)
			{
				if(SBBaseClasses.defaultExceptionHandler(e, nestedVars.self.getInternalObjectID()))
				{
					throw e;
				}
				result = false;
			}
			
			return result;
		}
		catch(Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}
	
	// Checks whether the input starts with a pre-signed blob header (version byte, data type byte and
	// a big-endian 64-bit data size) and whether the announced data is fully available.
	// The stream position is left unchanged.
	public static final boolean processPreSignedBlob(PreSignedBlobContext nestedVars)
	{
		boolean result;
		long SignerCount = 0;
		long SignerCountTmp;
		long ContentOIDTmp;
		byte[] ContentOIDBin;
		long Totl;
		long TotlTmp;
		long VersionNumber;
		
		// Both outputs are reset first, so a false result caused by a missing or foreign header
		// leaves DataOffset and DataSize at 0.
		nestedVars.DataOffset = 0;
		nestedVars.DataSize = 0;
		result = false;
		ContentOIDBin = new byte[0];
		
		if(nestedVars.InStream != null)
		{
			// With a stream, the readable byte count is InCount capped by the bytes remaining, or
			// all remaining bytes when InCount is 0; e.g. InCount 100 with 40 bytes left gives 40.
			if(nestedVars.InCount != 0)
			{
				SignerCountTmp = nestedVars.InCount;
				TotlTmp = SBStreams.streamBytesRemaining(nestedVars.InStream);
				SignerCountTmp = SBUtils.min(SignerCountTmp, TotlTmp);
				SignerCount = SignerCountTmp;
			}
			else
				SignerCount = SBStreams.streamBytesRemaining(nestedVars.InStream);
			
			// The current position is saved so the 10-byte peek can be undone.
			Totl = nestedVars.InStream.getPosition();
			
			if(SignerCount >= 10)
			{
				try
				{
					ContentOIDBin = (byte[])ArrayHelper.resize(ContentOIDBin, new byte[10], false, true);
					byte[][] readBuffer = new byte[1][];
					ArrayHelper.clearElement(readBuffer, 0);
					readBuffer[0] = ContentOIDBin;
					SBStreams.streamRead(nestedVars.InStream, readBuffer);
					ContentOIDBin = readBuffer[0];
				}
				finally
				{
					// Restoring in finally leaves the stream at the caller's position even if the
					// read throws.
					nestedVars.InStream.setPosition(Totl);
				}
			}
			else
				nestedVars.InStream.setPosition(Totl);
			
		}
		else
		{
			// Buffer input is peeked at InStartIndex when at least 10 bytes are available.
			if(nestedVars.InSize >= 10)
			{
				ContentOIDBin = (byte[])ArrayHelper.resize(ContentOIDBin, new byte[10], false, true);
				SBBufferUtils.sbMove(nestedVars.InBuffer, nestedVars.InStartIndex, ContentOIDBin, 0,  ContentOIDBin != null ? ContentOIDBin.length : 0);
			}
			
		}
		
		// With fewer than 10 readable bytes the array stays empty and the result stays false.
		if(ContentOIDBin != null && (ContentOIDBin != null ? ContentOIDBin.length : 0) >= 10)
		{
			VersionNumber = ContentOIDBin[0] & 0xff;
			
			if(VersionNumber == obnorix.Base.SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_VERSION_NUMBER)
			{
				VersionNumber = ContentOIDBin[1] & 0xff;
				
				if(VersionNumber != obnorix.Base.SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_DATA_TYPE_CONTENT)
				{
					return result;
				}
				
				// Bytes 2 to 9 carry the content length. E.g. a length of 500 with InSize 510
				// gives true, while InSize 509 gives false even though DataSize and DataOffset
				// have already been set.
				ContentOIDTmp = SBBufferUtils.getInt64FromByteArrayBE(ContentOIDBin,  2);
				nestedVars.DataSize = ContentOIDTmp;
				nestedVars.DataOffset = 10;
				if(nestedVars.InStream != null)
				{
					// For streams the same check uses the readable count found above instead of
					// InSize.
					if(SignerCount - 10 >= ContentOIDTmp)
					{
						result = true;
					}
					
				}
				else
				{
					if(nestedVars.InSize - 10 >= ContentOIDTmp)
					{
						result = true;
					}
					
				}
				
			}
			
		}
		
		return result;
	}
	
    /**
     * Delegates to the default DC request factory, which extracts the additional data stored in
     * the state.
     */
    public static byte[] extractAdditionalDataFromAsyncState(Class clazz, TElDCAsyncState State)
    {
        return SBDCDef.defaultDCRequestFactory().extractAdditionalData(State);
    }
    
    /**
     * Frees the two attribute lists this object created and only drops its references to the
     * certificate storages, TSP client and async state, which it did not create, before the base
     * class releases its own resources.
     */
    @Override
    public void Destroy() 
    {
		// free underlying resources
        Object[] signedAttrsHolder = {FAAttributes};
        SBUtils.freeAndNil(signedAttrsHolder);
        FAAttributes = (TElPKCS7Attributes)signedAttrsHolder[0];
        Object[] unsignedAttrsHolder = {FUAttributes};
        SBUtils.freeAndNil(unsignedAttrsHolder);
        FUAttributes = (TElPKCS7Attributes)unsignedAttrsHolder[0];
        // free references
        FCertStorage = null;
        FRecipientCerts = null;
        FAsyncState = null;
        FTSPClient = null;

		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper()
	{
    }

	/**
	 * Estimates the output size by building a throwaway message that mirrors the one signing will
	 * produce, with zero-filled placeholders for content, encrypted digests, encrypted keys and
	 * the MAC, encoding it to get its length, then adding fixed reserves and FExtraSpace.
	 * skipContent leaves the content out, as for detached signatures. A generic public key signer
	 * without FCertStorage, or a MAC signer without FRecipientCerts, gets 0.
	 */
	public final int calculateEstimatedSize(int contentSize, boolean skipContent)
	{
		int Result = 0;
		int overheadSize;
		TElPKCS7Message Msg;
		byte[] overhead = new byte[0];
		int i;
		if ((FOperationType.fpcOrdinal() != 0) || 
			(((FCertStorage != null) || (getSignatureType().fpcOrdinal() != 0)) && 
			((FRecipientCerts != null) || (getSignatureType().fpcOrdinal() != 1))))
		{
			Msg = new TElPKCS7Message();
			try
			{
				if (getSignatureType().fpcOrdinal() == 0)
				{
					Msg.setContentType(TSBPKCS7ContentType.ctSignedData);
					if (FCertStorage != null)
					{
						FCertStorage.exportTo(Msg.getSignedData().getCertificates());
						// Only the chain of a single stored certificate is added, skipping entries
						// equal to that certificate so it isn't counted twice.
						if ((FIncludeChain) && (FCertStorage.getCount() == 1) && 
							(FCertStorage.getCertificate(0).getChain() != null))
						{
							int stop = FCertStorage.getCertificate(0).getChain().getCount() - 1;
							if (stop >= 0)
							{
								for (i = 0;i <= stop; i++)
								{
									if (!FCertStorage.getCertificate(0).getChain().getCertificate(i).equals(
										FCertStorage.getCertificate(0)))
									{
										Msg.getSignedData().getCertificates().add(
											FCertStorage.getCertificate(0).getChain().getCertificate(i), true);
									}
								}
							}
						}
					}
					if (!skipContent)
					{
						// A zero-filled array of contentSize bytes stands in for the content.
						overhead = (byte[])ArrayHelper.resizeArray(overhead, new byte[contentSize], false, true);
					}
					else
					{
						overhead = new byte[0];
					}
					Msg.getSignedData().setContent(SBBufferUtils.cloneArray(overhead));
					Msg.getSignedData().setContentType(FContentType);
					if (FCertStorage != null)
					{
						int stop = FCertStorage.getCount() - 1;
						if (stop >= 0)
						{
							for (i = 0;i <= stop; i++)
							{
								// Certificates without a private key get no SignerInfo, except
								// that under operation ordinal 1 the first certificate is always
								// counted as a signer.
								if ((FCertStorage.getCertificate(i).getPrivateKeyExists()) || 
									((i == 0) && (FOperationType.fpcOrdinal() == 1)))
								{
									int idx = Msg.getSignedData().addSigner();
									Msg.getSignedData().getSigner(idx).getIssuer().setSerialNumber(
										FCertStorage.getCertificate(i).getSerialNumber());
									Msg.getSignedData().getSigner(idx).getIssuer().getIssuer().
										setCount(FCertStorage.getCertificate(i).getIssuerRDN().getCount());
									int stop1 = FCertStorage.getCertificate(i).getIssuerRDN().getCount() - 1;
									if (stop1 >= 0)
									{
										for (int j = 0;j <= stop1; j++)
										{
											Msg.getSignedData().getSigner(idx).getIssuer().getIssuer().setValue(j, 
												FCertStorage.getCertificate(i).getIssuerRDN().getValue(j));
											Msg.getSignedData().getSigner(idx).getIssuer().getIssuer().setOID(j, 
												FCertStorage.getCertificate(i).getIssuerRDN().getOID(j));
										}
									}
									// The placeholder digest algorithm is left empty.
									Msg.getSignedData().getSigner(idx).setDigestAlgorithm(SBUtils.bytesOfString(""));
									Msg.getSignedData().getSigner(idx).setDigestAlgorithmParams(SBUtils.emptyArray());
									FAAttributes.copy(Msg.getSignedData().getSigner(idx).getAuthenticatedAttributes());
									FUAttributes.copy(Msg.getSignedData().getSigner(idx).getUnauthenticatedAttributes());
									// For algorithm 0 without PSS the placeholder encrypted digest
									// gets the length getRSAParams reports through k, so its size
									// follows the certificate's key.
									if ((FCertStorage.getCertificate(i).getPublicKeyAlgorithm() == 0) && 
										(!(getUsePSS())))
									{
										Msg.getSignedData().getSigner(idx).setDigestEncryptionAlgorithm(
											TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION));
										Msg.getSignedData().getSigner(idx).setDigestEncryptionAlgorithmParams(
											SBUtils.emptyArray());
										byte[] emptyBuf = (byte[])ArrayHelper.resizeArray(overhead, new byte[0], false, true);
										TElX509Certificate cert = FCertStorage.getCertificate(i);
										byte[][] firstParam = new byte[1][];
										ArrayHelper.initArrayElements(firstParam, 0);
										firstParam[0] = emptyBuf;
										int[] k = new int[]{0};
										byte[][] secondParam = new byte[1][];
										ArrayHelper.initArrayElements(secondParam, 0);
										secondParam[0] = emptyBuf;
										cert.getRSAParams(firstParam, k, secondParam, new int[]{0});
										overheadSize = k[0];
										overhead = (byte[])ArrayHelper.resizeArray(secondParam[0], new byte[overheadSize], false, true);
										Msg.getSignedData().getSigner(idx).setEncryptedDigest(SBBufferUtils.cloneArray(overhead));
									}
									else
									{
										// The PSS parameters here are encoded from fixed values,
										// not from FAlgorithm and the certificate's own PSS
										// settings that fillSigner uses.
										if (((FCertStorage.getCertificate(i).getPublicKeyAlgorithm() == 0) && (getUsePSS())) || (FCertStorage.getCertificate(i).getPublicKeyAlgorithm() == 11))
										{
											Msg.getSignedData().getSigner(idx).setDigestEncryptionAlgorithm(
												TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS));
											Msg.getSignedData().getSigner(idx).setDigestEncryptionAlgorithmParams(
												TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class,
												28929, 
												20, 
												513, 
												1));
											byte[] emptyBuf = (byte[])ArrayHelper.resizeArray(overhead, new byte[0], false, true);
											TElX509Certificate cert = FCertStorage.getCertificate(i);
											byte[][] firstParam = new byte[1][];
											ArrayHelper.initArrayElements(firstParam, 0);
											firstParam[0] = emptyBuf;
											int[] k = new int[]{0};
											byte[][] secondParam = new byte[1][];
											ArrayHelper.initArrayElements(secondParam, 0);
											secondParam[0] = emptyBuf;
											cert.getRSAParams(firstParam, k, secondParam, new int[]{0});
											overheadSize = k[0];
											overhead = (byte[])ArrayHelper.resizeArray(secondParam[0], new byte[overheadSize], false, true);
											Msg.getSignedData().getSigner(idx).setEncryptedDigest(SBBufferUtils.cloneArray(overhead));
										}
										else
										{
											// Algorithm 4 gets a placeholder of the key size in
											// bytes, e.g. 128 bytes for a 1024-bit key; other key
											// algorithms get no encrypted-digest placeholder.
											if (FCertStorage.getCertificate(i).getPublicKeyAlgorithm() == 4)
											{
												Msg.getSignedData().getSigner(idx).setDigestEncryptionAlgorithm(
													TByteArrayConst.assign_2(SBConstants.SB_OID_DSA));
												Msg.getSignedData().getSigner(idx).setDigestEncryptionAlgorithmParams(
													SBUtils.emptyArray());
												overhead = (byte[])ArrayHelper.resizeArray(overhead, 
													new byte[(FCertStorage.getCertificate(i).getPublicKeySize() >>> 3)], false, true);
												Msg.getSignedData().getSigner(idx).setEncryptedDigest(SBBufferUtils.cloneArray(overhead));
											}
										}
									}
								}
							}
						}
					}
				}
				else
				{
					if (getSignatureType().fpcOrdinal() == 1)
					{
						Msg.setContentType(TSBPKCS7ContentType.ctAuthenticatedData);
						if (FRecipientCerts != null)
						{
							FRecipientCerts.exportTo(Msg.getAuthenticatedData().getOriginatorCertificates());
						}
						byte[] buf;
						if (!skipContent)
						{
							buf = (byte[])ArrayHelper.resizeArray(overhead, new byte[contentSize], false, true);
						}
						else
						{
							buf = new byte[0];
						}
						Msg.getAuthenticatedData().setContent(SBBufferUtils.cloneArray(buf));
						Msg.getAuthenticatedData().setContentType(FContentType);
						if (FRecipientCerts != null)
						{
							int stop = FRecipientCerts.getCount() - 1;
							if (stop >= 0)
							{
								for (i = 0;i <= stop; i++)
								{
									int idx = Msg.getAuthenticatedData().addRecipient();
									Msg.getAuthenticatedData().getRecipient(idx).getIssuer().setSerialNumber(
										FRecipientCerts.getCertificate(i).getSerialNumber());
									Msg.getAuthenticatedData().getRecipient(idx).getIssuer().getIssuer().
										setCount(FRecipientCerts.getCertificate(i).getIssuerRDN().getCount());
									int stop1 = FRecipientCerts.getCertificate(i).getIssuerRDN().getCount() - 1;
									if (stop1 >= 0)
									{
										for (int j = 0;j <= stop1; j++)
										{
											Msg.getAuthenticatedData().getRecipient(idx).getIssuer().getIssuer().setValue(j, 
												FRecipientCerts.getCertificate(i).getIssuerRDN().getValue(j));
											Msg.getAuthenticatedData().getRecipient(idx).getIssuer().getIssuer().setOID(j, 
												FRecipientCerts.getCertificate(i).getIssuerRDN().getOID(j));
										}
									}
									Msg.getAuthenticatedData().getRecipient(idx).setKeyEncryptionAlgorithm(
										SBUtils.bytesOfString(""));
									Msg.getAuthenticatedData().getRecipient(idx).setKeyEncryptionAlgorithmParams(
										SBUtils.emptyArray());
									// Each recipient's encrypted key is reserved as key bytes plus
									// 4, e.g. 260 bytes for a 2048-bit recipient certificate.
									overheadSize = (FRecipientCerts.getCertificate(i).getPublicKeySize() >>> 3) + 
										4;
									buf = (byte[])ArrayHelper.resizeArray(buf, new byte[overheadSize], false, true);
									Msg.getAuthenticatedData().getRecipient(idx).setEncryptedKey(
										SBBufferUtils.cloneArray(buf));
								}
							}
						}
						Msg.getAuthenticatedData().setMacAlgorithm(SBUtils.bytesOfString(""));
						Msg.getAuthenticatedData().setDigestAlgorithm(SBUtils.bytesOfString(""));
						// A 64-byte MAC placeholder is reserved whatever FMacAlgorithm is.
						overhead = (byte[])ArrayHelper.resizeArray(buf, new byte[64], false, true);
						Msg.getAuthenticatedData().setMac(SBBufferUtils.cloneArray(overhead));
						FAAttributes.copy(Msg.getAuthenticatedData().getAuthenticatedAttributes());
						FUAttributes.copy(Msg.getAuthenticatedData().getUnauthenticatedAttributes());
					}
				}
				byte[] emptyBuf = (byte[])ArrayHelper.resizeArray(overhead, new byte[0], false, true);
				byte[][] bufRef = new byte[1][];
				ArrayHelper.initArrayElements(bufRef, 0);
				bufRef[0] = emptyBuf;
				int[] k = new int[]{0};
				// saveToBuffer into an empty buffer reports the encoded length through k, which
				// becomes the base estimate.
				Msg.saveToBuffer(bufRef, k);
				Result = k[0];
				if (FTSPClient != null)
				{
					if (Msg.getContentType().fpcOrdinal() == 1)
					{
						// Timestamping reserves 2048 bytes plus 4096 per signer, e.g. 10240 bytes
						// for two signers.
						Result += 2048 + (Msg.getSignedData().getSignerCount() * 4096);
					}
				}
			}
			finally
			{
				{
					Object[] a = new Object[]{Msg};
					SBUtils.freeAndNil(a);
					Msg = (TElPKCS7Message)a[0];
				}
			}
			// Async operation ordinals 1 and 2 add 2048 bytes, and 4096 more when there are no
			// local certificates, since the encoded message above then contains none.
			if ((FOperationType.fpcOrdinal() == 1) || (FOperationType.fpcOrdinal() == 2))
			{
				if ((FCertStorage == null) || (FCertStorage.getCount() == 0))
				{
					Result += 4096;
				}
				Result += 2048;
			}
			Result += FExtraSpace;
		}
		return Result;
	}

	/**
	 * Fills one SignerInfo from a certificate: version 1, issuer and serial number, digest
	 * algorithm, then the digest-encryption algorithm and encrypted digest chosen by the
	 * certificate's public key algorithm, and finally the shared attributes. Under operation
	 * ordinal 0 data is the hash to sign; under ordinal 2 data is stored as the encrypted digest;
	 * any other ordinal except 1 stores an empty digest. Returns 0, a per-algorithm signing error,
	 * or 8200 for an unsupported key algorithm.
	 */
	public final int fillSigner(TElPKCS7Signer signer, TElX509Certificate certificate, byte[] digestAlgorithm, byte[] data)
	{
		// The nested-vars object only carries this instance into the static per-algorithm helpers.
		FillSignerNestedVars nestedVars = new FillSignerNestedVars();
		int result;
		byte[] signatureBuf = new byte[0];
		byte[] serialNumber;
		byte[] digestEncAlg;
		byte[] encryptedDigest;
		int sigAlg;
		result = 0;
		nestedVars.self = this;
		signer.setVersion(1);
		// for operation type 1 only the attributes are copied
		if (nestedVars.self.FOperationType.fpcOrdinal() != 1)
		{
			// The serial number comes from SBX509.getOriginalSerialNumber, and every issuer RDN
			// entry is copied with its value, OID, tag and group.
			serialNumber = SBX509.getOriginalSerialNumber(certificate);
			signer.getIssuer().setSerialNumber(serialNumber);
			signer.getIssuer().getIssuer().setCount(certificate.getIssuerRDN().getCount());
			int stop = certificate.getIssuerRDN().getCount() - 1;
			if (stop >= 0)
			{
				for (int i = 0;i <= stop; i++)
				{
					signer.getIssuer().getIssuer().setValue(i, 
						SBBufferUtils.cloneArray(certificate.getIssuerRDN().getValue(i)));
					signer.getIssuer().getIssuer().setOID(i, 
						SBBufferUtils.cloneArray(certificate.getIssuerRDN().getOID(i)));
					signer.getIssuer().getIssuer().setTag(i, (byte)(certificate.getIssuerRDN().getTag(i) & 0xFF));
					signer.getIssuer().getIssuer().setGroup(i, certificate.getIssuerRDN().getGroup(i));
				}
			}
			signer.setDigestAlgorithm(SBBufferUtils.cloneArray(digestAlgorithm));
			signer.setDigestAlgorithmParams(SBUtils.emptyArray());
			// Algorithm 0 without PSS: the rsaEncryption OID unless FDigestEncryptionAlgorithm
			// overrides it, with empty parameters, and signing through signRSA, whose failure
			// gives 8219.
			if ((certificate.getPublicKeyAlgorithm() == 0) && 
				(!(nestedVars.self.getUsePSS())))
			{
				digestEncAlg = nestedVars.self.FDigestEncryptionAlgorithm;
				if ((digestEncAlg != null && digestEncAlg.length != 0))
				{
					signer.setDigestEncryptionAlgorithm(digestEncAlg);
				}
				else
				{
					signer.setDigestEncryptionAlgorithm(
						TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION));
				}
				signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
				if (nestedVars.self.FOperationType.fpcOrdinal() == 0)
				{
					byte[][] signatureRef = new byte[1][];
					ArrayHelper.initArrayElements(signatureRef, 0);
					signatureRef[0] = signatureBuf;
					boolean signed = nestedVars.self.signRSA(certificate, data, digestAlgorithm, signatureRef);
					encryptedDigest = signatureRef[0];
					if (!signed)
					{
						result = 8219;
						return result;
					}
				}
				else
				{
					if (nestedVars.self.FOperationType.fpcOrdinal() == 2)
					{
						encryptedDigest = SBBufferUtils.cloneArray(data);
					}
					else
					{
						encryptedDigest = SBUtils.emptyArray();
					}
				}
				signer.setEncryptedDigest(encryptedDigest);
			}
			else
			{
				// PSS covers algorithm 0 with UsePSS and algorithm 11 regardless of UsePSS; a
				// failed PSS signature gives 8221.
				if (((certificate.getPublicKeyAlgorithm() == 0) && 
					(nestedVars.self.getUsePSS())) || 
					(certificate.getPublicKeyAlgorithm() == 11))
				{
					digestEncAlg = nestedVars.self.FDigestEncryptionAlgorithm;
					if ((digestEncAlg != null && digestEncAlg.length != 0))
					{
						signer.setDigestEncryptionAlgorithm(digestEncAlg);
					}
					else
					{
						signer.setDigestEncryptionAlgorithm(
							TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS));
					}
					int saltSize, mgf, trailerField;
					// Without PSS parameters on the certificate, the salt is the digest size in
					// bytes, e.g. 32 for a 256-bit digest, with fixed MGF and trailer values;
					// otherwise the certificate's own PSS settings are used.
					if (!(certificate.getPublicKeyAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier))
					{
						saltSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, digestAlgorithm, null) >>> 3;
						mgf = 513;
						trailerField = 1;
					}
					else
					{
						saltSize = ((TElRSAPSSAlgorithmIdentifier)certificate.getPublicKeyAlgorithmIdentifier()).getSaltSize();
						mgf = ((TElRSAPSSAlgorithmIdentifier)certificate.getPublicKeyAlgorithmIdentifier()).getMGF();
						trailerField = ((TElRSAPSSAlgorithmIdentifier)certificate.getPublicKeyAlgorithmIdentifier()).getTrailerField();
					}
					if (nestedVars.self.FOperationType.fpcOrdinal() == 0)
					{
						// The certificate's identifier parameters are written first and then
						// replaced right after by parameters built from FAlgorithm and the chosen
						// salt, MGF and trailer field, so those are what the SignerInfo carries.
						TElRSAPSSAlgorithmIdentifier Identifier = new TElRSAPSSAlgorithmIdentifier();
						try
						{
							Identifier.assign(certificate.getPublicKeyAlgorithmIdentifier());
							signer.setDigestEncryptionAlgorithmParams(Identifier.writeParameters());
						}
						finally
						{
							{
								Object[] a = new Object[]{Identifier};
								SBUtils.freeAndNil(a);
								Identifier = (TElRSAPSSAlgorithmIdentifier)a[0];
							}
						}
						signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class,
							nestedVars.self.FAlgorithm, saltSize, mgf, trailerField));
						byte[][] signatureRef = new byte[1][];
						ArrayHelper.initArrayElements(signatureRef, 0);
						signatureRef[0] = signatureBuf;
						boolean signed = fillSignerRsaPss(nestedVars, certificate, data, saltSize, mgf, trailerField, 
							signatureRef);
						encryptedDigest = signatureRef[0];
						if (!signed)
						{
							result = 8221;
							return result;
						}
					}
					else
					{
						if (nestedVars.self.FOperationType.fpcOrdinal() == 2)
						{
							encryptedDigest = SBBufferUtils.cloneArray(data);
						}
						else
						{
							encryptedDigest = SBUtils.emptyArray();
						}
					}
					signer.setEncryptedDigest(encryptedDigest);
				}
				else
				{
					if (certificate.getPublicKeyAlgorithm() == 4)
					{
						digestEncAlg = nestedVars.self.FDigestEncryptionAlgorithm;
						if ((digestEncAlg != null && digestEncAlg.length != 0))
						{
							signer.setDigestEncryptionAlgorithm(digestEncAlg);
						}
						else
						{
							signer.setDigestEncryptionAlgorithm(
								TByteArrayConst.assign_2(SBConstants.SB_OID_DSA));
						}
						signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
						if (nestedVars.self.FOperationType.fpcOrdinal() == 0)
						{
							byte[][] signatureRef = new byte[1][];
							ArrayHelper.initArrayElements(signatureRef, 0);
							signatureRef[0] = signatureBuf;
							boolean signed = fillSignerDsa(nestedVars, certificate, data, signatureRef);
							encryptedDigest = signatureRef[0];
							if (!signed)
							{
								result = 8220;
								return result;
							}
						}
						else
						{
							if (nestedVars.self.FOperationType.fpcOrdinal() == 2)
							{
								encryptedDigest = SBBufferUtils.cloneArray(data);
							}
							else
							{
								encryptedDigest = SBUtils.emptyArray();
							}
						}
						signer.setEncryptedDigest(encryptedDigest);
					}
					else
					{
						// For algorithm 21 the signature OID is derived from the digest algorithm;
						// when that mapping returns 0x7FFF the ECDSA-with-SHA1 OID is written
						// instead. A failed EC signature gives 8223, as a failed DSA one gives
						// 8220 above.
						if (certificate.getPublicKeyAlgorithm() == 21)
						{
							sigAlg = SBConstants.getSigAlgorithmByHashAlgorithm(
								21, 
								SBConstants.getAlgorithmByOID(digestAlgorithm, false)
								);
							digestEncAlg = nestedVars.self.FDigestEncryptionAlgorithm;
							if ((digestEncAlg != null && digestEncAlg.length != 0))
							{
								signer.setDigestEncryptionAlgorithm(digestEncAlg);
							}
							else
							{
								if (sigAlg == (int)0x7FFF)
								{
									signer.setDigestEncryptionAlgorithm(
										TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA1));
								}
								else
								{
									signer.setDigestEncryptionAlgorithm(
										SBConstants.getOIDByAlgorithm(sigAlg));
								}
							}
							signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
							if (nestedVars.self.FOperationType.fpcOrdinal() == 0)
							{
								byte[][] signatureRef = new byte[1][];
								ArrayHelper.initArrayElements(signatureRef, 0);
								signatureRef[0] = signatureBuf;
								boolean signed = fillSignerEc(nestedVars, signer, certificate, data, signatureRef);
								encryptedDigest = signatureRef[0];
								if (!signed)
								{
									result = 8223;
									return result;
								}
							}
							else
							{
								if (nestedVars.self.FOperationType.fpcOrdinal() == 2)
								{
									encryptedDigest = SBBufferUtils.cloneArray(data);
								}
								else
								{
									encryptedDigest = SBUtils.emptyArray();
								}
							}
							signer.setEncryptedDigest(encryptedDigest);
						}
						else
						{
							if (certificate.getPublicKeyAlgorithm() == 24)
							{
								digestEncAlg = nestedVars.self.FDigestEncryptionAlgorithm;
								if ((digestEncAlg != null && digestEncAlg.length != 0))
								{
									signer.setDigestEncryptionAlgorithm(digestEncAlg);
								}
								else
								{
									signer.setDigestEncryptionAlgorithm(
										TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_2001));
								}
								signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
								if (nestedVars.self.FOperationType.fpcOrdinal() == 0)
								{
									byte[][] signatureRef = new byte[1][];
									ArrayHelper.initArrayElements(signatureRef, 0);
									signatureRef[0] = signatureBuf;
									boolean signed = fillSignerGost2001(nestedVars, signer, certificate, data, 
										signatureRef);
									encryptedDigest = signatureRef[0];
									if (!signed)
									{
										result = 8227;
										return result;
									}
								}
								else
								{
									if (nestedVars.self.FOperationType.fpcOrdinal() == 2)
									{
										encryptedDigest = SBBufferUtils.cloneArray(data);
									}
									else
									{
										encryptedDigest = SBUtils.emptyArray();
									}
								}
								signer.setEncryptedDigest(encryptedDigest);
							}
							else
							{
								// Any other key algorithm returns 8200 before the attributes are
								// copied.
								result = 8200;
								return result;
							}
						}
					}
				}
			}
		}
		// The attributes are copied in every successful case, including operation ordinal 1, where
		// nothing else is filled.
		nestedVars.self.FAAttributes.copy(signer.getAuthenticatedAttributes());
		nestedVars.self.FUAttributes.copy(signer.getUnauthenticatedAttributes());
		result = 0;
		return result;
	}

	
	public TElPKCS7Attributes getAuthenticatedAttributes()
	{
		return FAAttributes;
	}
	
	public TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}
	
	public byte[] getContentType() {
		return FContentType;
	}
	
	public byte[] getDataHash() {
		return FDataHash;
	}
	
	public byte[] getDigestEncryptionAlgorithm() {
		return FDigestEncryptionAlgorithm;
	}
	
	public int getExtraSpace() {
		return FExtraSpace;
	}
	
	public int getHashAlgorithm() {
		return FAlgorithm;
	}
	
	public boolean getIncludeCertificates() {
		return FIncludeCertificates;
	}
	
	public boolean getIncludeChain() {
		return FIncludeChain;
	}
	
	public boolean getInputIsHash() {
		return FInputIsHash;
	}
	
	public int getMacAlgorithm() {
		return FMacAlgorithm;
	}
	
	public TElCustomCertStorage getRecipientCerts() {
		return FRecipientCerts;
	}
	
	public TSBMessageSignatureType getSignatureType() {
		return (FSignatureType == TSBMessageSignatureType.mstPublicKey) ? TSBMessageSignatureType.mstPublicKey : FSignatureType;
	}
	
	public short getSigningOptions() {
		return FSigningOptions;
	}
	
	public java.util.Date getSigningTime() {
		return FSigningTime;
	}
	
	public TElCustomTSPClient getTSPClient() {
		return FTSPClient;
	}
	
	public TElPKCS7Attributes getUnauthenticatedAttributes() {
		return FUAttributes;
	}
	
	public boolean getUsePSS() {
		return FUsePSS;
	}
	
	public boolean getUseUndefSize() {
		return FUseUndefSize;
	}
	
	/**
	 * Completes an asynchronous signature. It checks the state type and the response MDC, finds
	 * the pre-signed data in the caller's input, the caller's stream or the DC state storage, then
	 * passes on to the PKCS#1 or PKCS#7 completion by the state's subtype. ret starts at 8224,
	 * which is also returned when neither subtype is present.
	 */
	public final int internalCompleteAsyncSign(byte[] input, int inputOfs, int inputSize, byte[] output, int outputOfs, TSBInteger outputSize, TElStream inStream, TElStream outStream, long size, TElDCAsyncState asyncState) {
		int ret = 8224;
		byte[] inBuf = new byte[0];
		TElStream storedStream = null;
		String txID = "";
		boolean freeStorage = false;
		boolean cleanIt = false;
		boolean bufferOutput;
		boolean completed = false;
		int streamSize;
		int III;
		// The state type is compared case-insensitively; anything other than standard returns 8224
		// before storage is touched.
		if (0 != SBStrUtils.compareStr(SBStrUtils.lowerCase(asyncState.getStateType()), SBStrUtils.lowerCase("standard"))) {
			return ret;
		}
		// ordinal 0 means the response MDC is valid
		if (SBDCDef.defaultDCRequestFactory().verifyResponseMDC(asyncState).fpcOrdinal() != 0) {
			return 8233;
		}
		
		// Output goes to the buffer exactly when there is no output stream.
		bufferOutput = (null == outStream);
		// see whether we have the signed content stored or not
		cleanIt = (inStream == null) && (inputSize == 0);
		// freeStorage is false for a buffer call with zero outputSize, so a size query leaves the
		// stored data for the follow-up call.
		freeStorage = (null != outStream) || (TSBInteger.greater(outputSize, 0));
		if (cleanIt) {
			// read the state from storage
			if (null == SBDCDef.defaultDCRequestFactory().getStateStorage()) {
				return 8234;
			}
			
			// The transaction ID comes from the first response whose original message is a
			// request; without one, or when storage has no stream for it, 8236 is returned.
			for (III = 0; III <= asyncState.getMessages().getCount() - 1; III++) {
				if ((asyncState.getMessages().getMessage(III) instanceof TElDCOperationResponseMessage) && (((TElDCOperationResponseMessage) asyncState.getMessages().getMessage(III)).getOriginalMessage() instanceof TElDCOperationRequestMessage)) {
					txID = ((TElDCOperationRequestMessage) ((TElDCOperationResponseMessage) asyncState.getMessages().getMessage(III)).getOriginalMessage()).getTransactionID();
					break;
				}
			}
			
			if ((txID == null) || (txID.length() == 0)) {
				return 8236;
			}
			
			storedStream = SBDCDef.defaultDCRequestFactory().getStateStorage().openPreSignedStream(txID);
			if (null == storedStream) {
				return 8236;
			}
			
			// With an output stream the stored stream itself becomes the input; for buffer output
			// it is read fully into memory so the buffer completion code, including its size
			// estimate, can run.
			if (!bufferOutput) {
				input = SBUtils.emptyArray();
				inStream = storedStream;
				inputSize = 0;
			} else {
				inBuf = (byte[]) ArrayHelper.resizeArray(inBuf, new byte[(int) SBStreams.streamSize(storedStream)], false, true);
				
				byte[][] input_tmp = new byte[1][];
				ArrayHelper.initArray(input_tmp, 0);
				input_tmp[0] = inBuf;
				SBStreams.streamRead(storedStream, input_tmp);
				input = input_tmp[0];
				inputSize = (int) ((null != input) ? input.length : 0);
			}
			inputOfs = 0;
			streamSize = 0;
		} else if (!bufferOutput) {
			// A caller stream is read from its current position with size as the limit, and any
			// buffer input is dropped.
			streamSize = (int) size;
			input = SBUtils.emptyArray();
			inputOfs = 0;
			inputSize = 0;
		} else {
			// Buffer input is used as given and any input stream argument is ignored.
			inStream = null;
			streamSize = 0;
		}
		
		try {
			if (asyncState.subtypePresent("pkcs1sig")) {
				ret = internalCompleteAsyncSignPKCS1(input, inputOfs, inputSize, output, outputOfs, outputSize, inStream, outStream, streamSize, asyncState);
			} else {
				if (asyncState.subtypePresent("pkcs7sig")) {
					ret = internalCompleteAsyncSignPKCS7(input, inputOfs, inputSize, output, outputOfs, outputSize, inStream, outStream, streamSize, asyncState);
				}
			}
			completed = true;
		} finally {
			if (null != storedStream) {
				Object[] ClLocalVar = {storedStream};
				SBUtils.freeAndNil(ClLocalVar);
				storedStream = (TElStream) ClLocalVar[0];
			}
			// the stored state is dropped after success, and also when an exception was raised
			if (freeStorage) {
				if ((cleanIt) && (!completed || ret == 0)) {
					SBDCDef.defaultDCRequestFactory().getStateStorage().deletePreSignedStream(txID);
				}
			}
		}
		return ret;
	}

	/**
	 * Completes a PKCS#1-style request. The pre-signed SignedData from preparation already holds
	 * the signed attributes; this method adds local certificates and those returned in the
	 * response, fills the last SignerInfo with the remote signature through fillSigner, timestamps
	 * when a TSP client is set and saves the message.
	 */
	public final int internalCompleteAsyncSignPKCS1(byte[] input, int inputOfs, int inputSize, byte[] output, int outputOfs, TSBInteger outputSize, TElStream inStream, TElStream outStream, long size, TElDCAsyncState asyncState) {
		int ret = 0;
		TElPKCS7Message message = null;
		TElX509Certificate signerCert = null;
		TElPKCS7SignedData signedData = null;
		byte[] tmpHash = new byte[0];
		TElX509Certificate signCert = null;
		TElDCOperationResponseMessage baseOperationResponseMsg = null;
		byte[] bs = new byte[0];
		byte[] sig = new byte[0];

		int tail, I, II, III, J;
		
		// find the operation response (operation ordinal 1) or an error message
		for (III = 0; III <= asyncState.getMessages().getCount() - 1; III++) {
			if ((asyncState.getMessages().getMessage(III) instanceof TElDCOperationResponseMessage) && (((TElDCOperationResponseMessage) asyncState.getMessages().getMessage(III)).getOperation().fpcOrdinal() == 1)) {
				baseOperationResponseMsg = (TElDCOperationResponseMessage) asyncState.getMessages().getMessage(III);
				break;
			}
			// An error message met before the operation response ends completion with its code, or
			// with 8225 when that code is 0.
			if (asyncState.getMessages().getMessage(III) instanceof TElDCErrorMessage) {
				FErrorInfo = ((TElDCErrorMessage) asyncState.getMessages().getMessage(III)).getErrorMessage();
				ret = ((TElDCErrorMessage) asyncState.getMessages().getMessage(III)).getCode();
				if (0 != ret) {
					return ret;
				} else {
					return 8225;
				}
			}
		}
		
		if ((baseOperationResponseMsg != null) && (baseOperationResponseMsg.getOriginalMessage() != null) && (baseOperationResponseMsg.getOriginalMessage() instanceof TElDCOperationRequestMessage)) {
			// For buffer output the needed size is the input, 32 bytes per returned key entry, 20
			// over each local or chain certificate, 1024 plus the signature length plus 16, 8192
			// with a TSP client or 2048 without, and the unsigned attributes. E.g. 1000 input
			// bytes and a 256-byte signature, with no certificates, attributes or TSP client, need
			// 4344.
			if (null == inStream) {
				// estimate the size of the output buffer
				tail = inputSize;
				if (getIncludeCertificates()) {
					for (J = 0; J <= baseOperationResponseMsg.getKeysRDN().getCount() - 1; J++) {
						tail += ((null != baseOperationResponseMsg.getKeysRDN().getValue(J)) ? baseOperationResponseMsg.getKeysRDN().getValue(J).length : 0) + 32;
					}
					
					if (null != FCertStorage) {
						for (J = 0; J <= FCertStorage.getCount() - 1; J++) {
							tail += FCertStorage.getCertificate(J).getCertificateSize() + 20;
						}
						if ((FIncludeChain) && (FCertStorage.getCount() == 1) && (FCertStorage.getCertificate(0).getChain() != null)) {
							for (J = 0; J <= FCertStorage.getCertificate(0).getChain().getCount() - 1; J++) {
								if (!FCertStorage.getCertificate(0).getChain().getCertificate(J).equals(FCertStorage.getCertificate(0))) {
									tail += FCertStorage.getCertificate(0).getChain().getCertificate(J).getCertificateSize() + 20;
								}
							}
						}
					}
				}
				tail = tail + 1024 + ((null != baseOperationResponseMsg.getOperationResult()) ? baseOperationResponseMsg.getOperationResult().length : 0) + 16;
				if (null != FTSPClient) {
					tail += 8192;
				} else {
					tail += 2048;
				}
				// Each unsigned attribute reserves 32 bytes plus its OID length, plus each value's
				// length and 8 more bytes.
				for (I = 0; I <= FUAttributes.getCount() - 1; I++) {
					tail += 32;
					tail += (null != FUAttributes.getAttribute(I)) ? FUAttributes.getAttribute(I).length : 0;
					for (II = 0; II <= FUAttributes.getValue(I).getCount() - 1; II++) {
						tail += ((null != FUAttributes.getValue(I).getItem(II)) ? FUAttributes.getValue(I).getItem(II).length : 0) + 8;
					}
				}
				if (TSBInteger.lower(outputSize, tail)) {
					TSBInteger.assign(tail).fpcDeepCopy(outputSize);
					return 8196;
				}
			}
			// bs is the hash algorithm named in the request and sig the remote signature; they
			// become fillSigner's digest algorithm and data.
			bs = ((TElDCOperationRequestMessage) baseOperationResponseMsg.getOriginalMessage()).getHashAlgorithm();
			sig = baseOperationResponseMsg.getOperationResult();
			// The operation type stays sotAsyncComplete while fillSigner runs and is restored to
			// sotGeneric in the finally block.
			FOperationType = TSBSignOperationType.sotAsyncComplete;
			try {
				message = new TElPKCS7Message();
				
				if (null != inStream) {
					ret = message.loadFromStream(inStream, (int) size);
				} else {
					ret = message.loadFromBuffer(SBBufferUtils.cloneArray(input, inputOfs, inputSize));
				}
				
				if (0 == ret) {
					// content type ordinal 1 is signed data
					if (message.getContentType().fpcOrdinal() != 1) {
						ret = 8203;
					} else {
						signedData = message.getSignedData();
						if (FIncludeCertificates) {
							if (null != FCertStorage) {
								FCertStorage.exportTo(signedData.getCertificates());
								if ((FIncludeChain) && (FCertStorage.getCount() == 1) && (FCertStorage.getCertificate(0).getChain() != null)) {
									for (J = 0; J <= FCertStorage.getCertificate(0).getChain().getCount() - 1; J++) {
										if (!FCertStorage.getCertificate(0).getChain().getCertificate(J).equals(FCertStorage.getCertificate(0))) {
											signedData.getCertificates().add(FCertStorage.getCertificate(0).getChain().getCertificate(J), false);
										}
									}
								}
							}
						}
						signerCert = new TElX509Certificate(null);
						
						try {
							// Among the returned key entries, the first with the
							// signing-certificate OID becomes signCert; entries with the
							// certificate OID are added to the message only when certificates are
							// included.
							for (II = 0; II <= baseOperationResponseMsg.getKeysRDN().getCount() - 1; II++) {
								tmpHash = baseOperationResponseMsg.getKeysRDN().getValue(II);
								if ((null == signCert) && (SBBufferUtils.compareContent(baseOperationResponseMsg.getKeysRDN().getOID(II), SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE))) {
									signCert = new TElX509Certificate(null);
									signCert.loadFromBuffer(tmpHash);
									if (getIncludeCertificates()) {
										signedData.getCertificates().add(signCert, false);
									}

								} else {
									if ((getIncludeCertificates()) && (SBBufferUtils.compareContent(baseOperationResponseMsg.getKeysRDN().getOID(II), SBDCPKIConstants.SB_OID_DC_CERTIFICATE))) {
										signerCert.loadFromBuffer(tmpHash);
										signedData.getCertificates().add(signerCert, false);
									}
								}
							}
							// The signature goes into the last SignerInfo, the one created during
							// preparation; without a signing certificate in the response 8194 is
							// returned.
							if (null != signCert) {
								signedData.getCertificates().purify();
								ret = fillSigner(signedData.getSigner(signedData.getSignerCount() - 1), signCert, bs, sig);
							} else {
								ret = 8194;
							}
						} finally {
							Object[] ClLocalVar = {signerCert};
							SBUtils.freeAndNil(ClLocalVar);
							signerCert = (TElX509Certificate) ClLocalVar[0];
							if (null != signCert) {
								Object[] ClLocalVar1 = {signCert};
								SBUtils.freeAndNil(ClLocalVar1);
								signCert = (TElX509Certificate) ClLocalVar1[0];
							}
						}
						if (0 == ret) {
							if (null == FTSPClient) {
								ret = 0;
							} else {
								ret = timestampMessage(message);
							}
							// A timestamp failure still lets the message be saved when option 2 is
							// set, and ret is then reset to 0.
							if ((0 == ret) || ((2 & getSigningOptions()) != 0)) {
								if (null != inStream) {
									message.saveToStream(outStream);
								} else {
									// The buffer path saves straight into output; a failed save
									// returns 8196 once the finally block has run.
									if (!message.saveToBuffer(output, outputSize)) {
										ret = 8196;
										return ret;
									}
								}
								ret = 0;
							}
						}
					}
				}
			} finally {
				Object[] ClLocalVar4 = {message};
				SBUtils.freeAndNil(ClLocalVar4);
				message = (TElPKCS7Message) ClLocalVar4[0];
				FOperationType = TSBSignOperationType.sotGeneric;
			}
			return ret;
		} else {
			return 8224;
		}
	}

    /**
     * Completes a PKCS#7-style request: the response carries a whole SignedData message, and this
     * method re-attaches the content kept after the pre-signed blob header, adds local
     * certificates, unsigned attributes and a timestamp, and re-encodes it. When none of these
     * apply, the response bytes are copied out as they are.
     */
    public final int internalCompleteAsyncSignPKCS7(byte[] inBuffer, int inStartIndex, int inSize, byte[] outBuffer, int outStartIndex, TSBInteger outSize, TElStream inStream, TElStream outStream, long inCount, TElDCAsyncState state) {
        int result = 0;
        TElPKCS7Message msg = null;
        TElDCOperationResponseMessage responseMsg = null;
        byte[] blob = null;
        boolean reignMsg;
        PreSignedBlobContext context = new PreSignedBlobContext();

        context.hiddenDataOffset = 0L;
        context.hiddenDataSize = 0L;

        context.InCount = inCount;
        context.InStartIndex = inStartIndex;
        context.InBuffer = inBuffer;
        context.InSize = inSize;
        context.InStream = inStream;


        responseMsg = null;
        for (int internalresponseIndex = 0; internalresponseIndex <= state.getMessages().getCount() - 1; internalresponseIndex++) {
            // Only a response for operation ordinal 2 is accepted; an error message met earlier
            // returns its code, or 8225 when that code is 0.
            if ((state.getMessages().getMessage(internalresponseIndex) instanceof TElDCOperationResponseMessage) && (((TElDCOperationResponseMessage) state.getMessages().getMessage(internalresponseIndex)).getOperation().fpcOrdinal() == 2)) {
                // store it for future reference
                responseMsg = (TElDCOperationResponseMessage) state.getMessages().getMessage(internalresponseIndex);
                break;
            }
            if (state.getMessages().getMessage(internalresponseIndex) instanceof TElDCErrorMessage) {
                FErrorInfo = ((TElDCErrorMessage) state.getMessages().getMessage(internalresponseIndex)).getErrorMessage();
                result = ((TElDCErrorMessage) state.getMessages().getMessage(internalresponseIndex)).getCode();
                if (result == 0) {
                    result = 8225;
                }
                return result;
            }
        }

        if ((responseMsg == null) || (responseMsg.getOriginalMessage() == null) || (!(responseMsg.getOriginalMessage() instanceof TElDCOperationRequestMessage))) {
            return 8224;
        }

        // everything seems fine
        // let's process the result

        blob = responseMsg.getOperationResult();
        msg = new TElPKCS7Message();
        try {
            result = msg.loadFromBuffer(blob);
            if (result != 0) {
                return result;
            }

            if (msg.getContentType().fpcOrdinal() != 1) {
                return 8203;
            }

            // here we have to perform the following:
            // 1) set signer's value
            // 2) set data

            reignMsg = processPreSignedBlob(context);

            // check for buffer sizes as well
            if (context.InStream == null) {
                // Buffer output needs the response length, the content length plus 16 when content
                // is re-attached, 6144 plus FExtraSpace with a TSP client, 20 bytes over each
                // included certificate and the unsigned attribute reserves; e.g. a 3000-byte
                // response with 1000 bytes of content and nothing else needs 4016.
                int needed = (blob != null ? blob.length : 0);

                if (reignMsg) {
                    needed += (int)(context.DataSize + 16);
                }

                if (FTSPClient != null) {
                    needed += 6144 + FExtraSpace;
                }

                if (getIncludeCertificates() && FCertStorage != null) {
                    for (int internali = 0; internali <= FCertStorage.getCount() - 1; internali++) {
                        needed += FCertStorage.getCertificate(internali).getCertificateSize() + 20;
                    }

                    if (FIncludeChain && FCertStorage.getCount() == 1 && FCertStorage.getCertificate(0).getChain() != null) {
                        for (int internali = 0; internali <= FCertStorage.getCertificate(0).getChain().getCount() - 1;
                                internali++) {
                            if (!FCertStorage.getCertificate(0).getChain().getCertificate(internali).equals(FCertStorage.getCertificate(0))) {
                                needed += FCertStorage.getCertificate(0).getChain().getCertificate(internali).getCertificateSize() + 20;
                            }
                        }
                    }
                }

                for (int internali = 0; internali <= FUAttributes.getCount() - 1; internali++) {
                    needed += 32;
                    needed += FUAttributes.getAttribute(internali) != null ? FUAttributes.getAttribute(internali).length : 0;
                    for (int j = 0; j <= FUAttributes.getValue(internali).getCount() - 1; j++) {
                        needed += (FUAttributes.getValue(internali).getItem(j) != null ? FUAttributes.getValue(internali).getItem(j).length : 0) + 8;
                    }
                }

                if (TSBInteger.lower(outSize, needed)) {
                    TSBInteger.assign(needed).fpcDeepCopy(outSize);
                    return 8196;
                }
            }

            // and now fill in the values
            if (reignMsg) {
                // For streams the content is read at DataOffset; for buffers it starts DataOffset
                // bytes after InStartIndex, just past the 10-byte header.
                if (context.InStream != null) {
                    msg.getSignedData().getDataSource().init(context.InStream, context.DataOffset, context.DataSize);
                } else {
                    msg.getSignedData().getDataSource().init(context.InBuffer, (int)(context.InStartIndex + context.DataOffset), (int) context.DataSize);
                }
                reignMsg = true;
            }

            // copy the certificates if applicable
            if (FCertStorage != null && FCertStorage.getCount() > 0) {
                // Local certificates are exported whenever the storage holds any, which forces
                // re-encoding.
                FCertStorage.exportTo(msg.getSignedData().getCertificates());
                reignMsg = true;
            }

            // copy unauth attrs if applicable
            if (FUAttributes.getCount() > 0) {
                // Unsigned attributes are added to the first signer only.
                FUAttributes.copy(msg.getSignedData().getSigner(0).getUnauthenticatedAttributes());
                reignMsg = true;
            }

            // now timestamp the message
            if (FTSPClient != null) {
                result = timestampMessage(msg);
                reignMsg = true;
            }

            // A timestamp error ends the call unless option 2 is set; the message is then saved
            // without that timestamp.
            if ((result != 0) && ((short) (getSigningOptions() & 2) == 0)) {
                return result;
            }

            if (!reignMsg) {
                if (context.InStream != null) {
                    SBStreams.streamWrite(outStream, blob);
                    return 0;
                } else {
                    // An unchanged response is copied as it is, with outSize set to its length
                    // before the copy.
                    if (TSBInteger.lower(outSize, (blob != null ? blob.length : 0))) {
                        return 8196;
                    } else {
                        TSBInteger.assign((blob != null ? blob.length : 0)).fpcDeepCopy(outSize);
                        SBBufferUtils.sbMove(blob, 0, outBuffer, outStartIndex, TSBInteger.assign(outSize));
                        return 0;
                    }
                }
            }


            // now save the message
            if (context.InStream != null) {
                msg.saveToStream(outStream);
                return 0;
            } else {
                if (msg.saveToBuffer(outBuffer, outSize)) {
                    return 0;
                } else {
                    return 8196;
                }
            }
        } finally {
            FOperationType = TSBSignOperationType.sotGeneric;
            Object[] freed = {msg};
            SBUtils.freeAndNil(freed);
            msg = (TElPKCS7Message) freed[0];
        }
    }

    public void setIncludeChain(boolean newValue) {
        FIncludeChain = newValue;
    }
	
	/**
	 * Adds countersignatures to an existing SignedData. For each certificate with a private key
	 * and each existing signer, it hashes that signer's encrypted digest, wraps the hash in signed
	 * attributes when there are any, builds a SignerInfo through fillSigner and stores its
	 * encoding as a countersignature attribute of that signer. With option 8 the input itself is
	 * hashed and only the encoded SignerInfo is output. Progress goes from 0 to total.
	 */
	public final int internalCountersign(byte[] Input, int InputOffset, int InputSize, byte[] Output, int OutputOffset, TSBInteger OutputSize, TElStream InputStream, 
										TElStream OutputStream, long InputDataSize) {
		try {
			byte[] digest = {};
			byte[] tran_buf = {};
			int ret = 0;
			
			if (FSignatureType.fpcOrdinal() != 0) {
				return 8209;
			}
			
			if (FCertStorage == null) {
				return 8194;
			}
			
			if (FCertStorage.getCount() == 0) {
				return 8194;
			}
			
			// The starting stream position is kept so the stream can be rewound after it is hashed
			// under option 8.
			long pos = 0;
			if (InputStream == null)
				pos = 0;
			else
				pos = InputStream.getPosition();
			
			// total only drives progress: InputSize for a buffer, otherwise InputDataSize, or the
			// bytes remaining when that is 0.
			long total = 0;
			if (InputStream == null)
				total = InputSize;
			else
				if (InputDataSize == 0)
					total = SBStreams.streamBytesRemaining(InputStream);
				else
					total = InputDataSize;
			
			if (!doProgress(total, 0))
				raiseCancelledByUserError();
			
			try {
				TElPKCS7Message in_msg;
				in_msg = new TElPKCS7Message();
				TElASN1DataSource data_src = null;
				try  {
					TElPKCS7SignedData signed_data;
					
					// signing option 8: the input itself is counter-signed and the signature is written out alone
					if (((getSigningOptions()) & 8) != 0) {
						ret = 8206;
						signed_data = null;
					}
					else {
						// parse old signedData
						if (InputStream != null) {
							ret = in_msg.loadFromStream(InputStream, (int) InputDataSize);
						}
						else {
							byte[] tmpBuf = SBBufferUtils.cloneArray(Input, InputOffset, InputSize);
							ret = in_msg.loadFromBuffer(tmpBuf);
						}
						
						if (ret != 0)
							return ret;
						
						if (in_msg.getContentType().fpcOrdinal() != 1) {
							ret = 8203;
							return ret;
						}
						
						signed_data = in_msg.getSignedData();
						
						// Local certificates, plus the chain of a single certificate without
						// itself, are added to the parsed message's certificate set.
						if (getIncludeCertificates())  {
							for (int i = 0, maxval = FCertStorage.getCount() - 1; i <= maxval; i++)  {
								signed_data.getCertificates().add(FCertStorage.getCertificate(i), false);
							}
							
							if (FIncludeChain )  {
								if ((FCertStorage.getCount() == 1) && (FCertStorage.getCertificate(0).getChain() != null)) {
									for (int i = 0, stop = FCertStorage.getCertificate(0).getChain().getCount() - 1; i <= stop; i++) {
										if (FCertStorage.getCertificate(0).getChain().getCertificate(i).equals(FCertStorage.getCertificate(0)))
											continue;
										signed_data.getCertificates().add(FCertStorage.getCertificate(0).getChain().getCertificate(i), false);
									}
								}
							}
						}
					}
					
					// drop content-type attributes
					{
						// Content-type attributes are removed from the shared FAAttributes list
						// itself, so they stay absent for later calls. The index advances only
						// when nothing was removed, because a removal moves the next entry into
						// the current slot.
						int i = 0;
						while (i < FAAttributes.getCount()) {
							if (!SBBufferUtils.compareContent(FAAttributes.getAttribute(i), SBConstants.SB_OID_CONTENT_TYPE)) {
								i++;
							}
							else
								FAAttributes.remove(i);
						}
					}
					
					for (int I = 0, b = FCertStorage.getCount() - 1; I <= b; I++)  {
						if (!FCertStorage.getCertificate(I).getPrivateKeyExists())
							continue;
						
						int maxval;
						// maxval 0 makes a single pass under option 8, where no message was parsed
						// and signed_data is never read.
						if ((getSigningOptions() & 8) != 8)
							maxval = signed_data.getSignerCount() - 1;
						else
							maxval = 0;
						for (int S = 0; S <= maxval; S++) {
							boolean fromStream = false;
							// Without option 8 the bytes hashed are the existing signer's
							// encrypted digest, so the countersignature covers that signature
							// value.
							if ((getSigningOptions() & 8) == 0)
								digest = signed_data.getSigner(S).getEncryptedDigest();
							else {
								if (InputStream != null) {
									data_src = new TElASN1DataSource();
									data_src.init(InputStream, pos, InputDataSize);
									fromStream = true;
								}
								else
									digest = SBBufferUtils.cloneArray(Input);
							}
							
							byte[] hash;
							if (fromStream) {
								// Stream input is hashed through an ASN.1 data source from the
								// saved position, and the stream is rewound to it afterwards.
								hash = calculateDigest(null, 0, 0, FAlgorithm, null, data_src, false, false);
								InputStream.setPosition(pos);
							}
							else {
								int size = 0;
								if (digest != null)
									size = digest.length;
								hash = calculateDigest(digest, 0, size, FAlgorithm, null, null, false, false);
							}
							
							// An empty hash returns 8200.
							if ((hash == null) || (hash.length == 0)) {
								ret = 8200;
								return ret;
							}
							
							byte[] digestAlgorithm = SBConstants.getOIDByHashAlgorithm(FAlgorithm);
							
							// with attributes present, the digest goes into the message-digest attribute and the attributes are hashed
							if (FAAttributes.getCount() > 0) {
								int idx1 = -1;
								for (int i = 0, to = FAAttributes.getCount() - 1; i <= to; i++) {
									if (SBBufferUtils.compareContent(FAAttributes.getAttribute(i), SBConstants.SB_OID_MESSAGE_DIGEST)) {
										idx1 = i;
										break;
									}
								}
								
								// A missing message-digest attribute is appended; its value is
								// then set to the new hash as an OCTET STRING, replacing any
								// earlier value.
								if (idx1 == -1) {
									idx1 = FAAttributes.getCount();
									FAAttributes.setCount(FAAttributes.getCount() + 1);
									byte[] buf = TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST);
									FAAttributes.setAttribute(idx1, buf);
								}
								
								FAAttributes.getValue(idx1).clear();
								byte[] oct = SBASN1Tree.formatAttributeValue(4, hash);
								FAAttributes.getValue(idx1).add(oct);
								
								int[] tmp_size = { 0 };
								
								// The attributes are encoded twice, first into an empty buffer to
								// learn the size, then into a buffer of that size; the digest of
								// that encoding is what gets signed.
								FAAttributes.saveToBuffer(tran_buf, tmp_size);
								tran_buf = (byte[])ArrayHelper.copyArray(tran_buf, new byte[tmp_size[0]], false, true);
								FAAttributes.saveToBuffer(tran_buf, tmp_size);
								
								hash = calculateDigest(tran_buf, 0, tmp_size[0], FAlgorithm, null, 
									null, false, false);
							}
							
							TElPKCS7Signer new_signer;
							new_signer = new TElPKCS7Signer();
							try  {
								// A nonzero fillSigner result ends the whole call with that code,
								// while the finally blocks still free the objects.
								if ((ret = fillSigner(new_signer, FCertStorage.getCertificate(I), 
									digestAlgorithm, hash)) != 0)
									return ret;
								
								TElASN1ConstrainedTag new_signer_tree;
								new_signer_tree = TElASN1ConstrainedTag.createInstance();
								int size;
								try  {
									// The SignerInfo is encoded with the same two-pass sizing, and
									// the result replaces tran_buf.
									SBPKCS7.saveSignerInfo(new_signer_tree, new_signer);
									byte[][] arr = new byte[1][];
									ArrayHelper.initArray(arr, 0);
									arr[0] = tran_buf;
									int[] size1 = { 0 };
									new_signer_tree.saveToBuffer(arr, size1);
									size = size1[0];
									byte[] b1 = (byte[])ArrayHelper.copyArray(arr[0], new byte[size], false, true);
									arr = new byte[1][];
									ArrayHelper.initArray(arr, 0);
									arr[0] = b1;
									new_signer_tree.saveToBuffer(arr, size1);
									size = size1[0];
									tran_buf = (byte[])ArrayHelper.copyArray(arr[0], new byte[size], false, true);
								}
								finally {
									SBUtils.freeAndNil(new Object[] { new_signer_tree });
								}
								
								// Under option 8 the encoded SignerInfo is the entire output:
								// written to the stream, or copied into Output when it fits;
								// OutputSize receives its length either way.
								if ((getSigningOptions() & 8) != 0) {
									if (OutputStream != null) {
										SBStreams.streamWrite(OutputStream, tran_buf, 0, size);
									}
									else if (!TSBInteger.greater(TSBInteger.assign(size), OutputSize)) {
										SBBufferUtils.sbMove(tran_buf, 0, Output, 0, size);
										TSBInteger.assign(size).fpcDeepCopy(OutputSize);
										ret = 0;
									}
									else {
										TSBInteger.assign(size).fpcDeepCopy(OutputSize);
										ret = 8196;
									}
								}
								else {
									// Otherwise the encoding becomes a new countersignature
									// attribute on signer S, one attribute per countersignature.
									int li = signed_data.getSigner(S).getUnauthenticatedAttributes().getCount();
									signed_data.getSigner(S).getUnauthenticatedAttributes().setCount(li + 1);
									
									byte[] buf = TByteArrayConst.assign_2(SBConstants.SB_OID_COUNTER_SIGNATURE);
									signed_data.getSigner(S).getUnauthenticatedAttributes().setAttribute(li, buf);
									signed_data.getSigner(S).getUnauthenticatedAttributes().getValue(li).add(tran_buf);
								}
							}
							finally {
								SBUtils.freeAndNil(new Object[] { new_signer });
							}
						}
						
						// a separate signature is made with the first certificate that has a private key
						if ((getSigningOptions() & 8) == 8)
							break;
					}
					
					// The updated message is saved once, after every countersignature has been
					// added.
					if (((getSigningOptions()) & 8) == 0) {
						if (OutputStream != null) {
							in_msg.saveToStream(OutputStream);
							ret = 0;
						}
						else {
							if (!in_msg.saveToBuffer(Output, OutputSize))
								ret = 8196;
							else
								ret = 0;
						}
					}
					return ret;
				}
				finally {
					SBUtils.freeAndNil(new Object[] { in_msg });
					if (data_src != null)
						SBUtils.freeAndNil(new Object[] { data_src });
					// Final progress is reported in the finally block, so cancelling there raises
					// even after an early return.
					if (!doProgress(total, total))
						raiseCancelledByUserError();
				}
			}
			catch( Exception ex) {
				// The default handler decides whether the exception propagates; when it doesn't,
				// the message is kept in FErrorInfo.
				if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
					throw ex;
				else {
					FErrorInfo = ex.getMessage();
				}
			}
			
			// reached only after a handled exception
			return 8206;
		}
		catch (Throwable thrown) {
			// rethrow$ lets checked exceptions pass on without a throws clause.
			throw rethrow$(thrown);
		}
	}
	
	/**
	* Assigns cert storage.
	*/
	public final void setCertStorage(TElCustomCertStorage value) {
		FCertStorage = value;
	}
	
	/**
	* Assigns the content type OID.
	*/
	public final void setContentType(byte[] value) {
		FContentType = SBBufferUtils.cloneArray(value);
	}
	
	/**
	* Assigns value for digest encryption algorithm field of signerInfo structure .
	*/
	public final void setDigestEncryptionAlgorithm(byte[] value) {
		FDigestEncryptionAlgorithm = SBBufferUtils.cloneArray(value);
	}
	
	/**
	* Assigns the "extra space" value.
	*/
	public  void setExtraSpace(int value) {
		FExtraSpace = value;
	}
	
	/**
	* Assigns hash algorithm for signature creation.
	*/
	public  void setHashAlgorithm(int value) {
		FAlgorithm = value;
	}
	
	/**
	* Assigns whether to include all cert store certificates into the generated 
	* message.
	*/
	public  void setIncludeCertificates(boolean value) {
		FIncludeCertificates = value;
	}
	
	/**
	* Assigns whether the input data is a pre-calculated hash.
	*/
	public  void setInputIsHash(boolean value) {
		FInputIsHash = value;
	}
	
	/**
	* Assigns MAC algorithm for signature creation.
	*/
	public  void setMacAlgorithm(int value) {
		FMacAlgorithm = value;
	}
	
	/**
	* Assigns cert storage which contains list of recipient certificates.
	*/
	public final void setRecipientCerts(TElCustomCertStorage value) {
		FRecipientCerts = value;
	}
	
	/**
	* Assigns signature type to be issued.
	*/
	public  void setSignatureType(TSBMessageSignatureType value) {
		FSignatureType = value;
	}
	
	/**
	* Assigns signing options.
	*/
	public  void setSigningOptions(short value) {
		FSigningOptions = value;
	}
	
	/**
	* Assigns signing time.
	*/
	public void setSigningTime(Date value) {
		FSigningTime = value;
	}
	
	/**
	* Assigns the TSP client that is used for timestamping purposes.
	*/
	public final void setTSPClient(TElCustomTSPClient value) {
		FTSPClient = value;
	}
	
	/**
	* Specifies if RSA/PSS signature format should be used.
	*/
	public  void setUsePSS(boolean value) {
		FUsePSS = value;
	}
	
	/**
	* Forces the generation of undefined length structures.
	*/
	public void setUseUndefSize(boolean value) {
		FUseUndefSize = value;
	}

	/**
	 * Builds a PKCS#7 AuthenticatedData. It generates a random MAC key that fits all encrypting
	 * recipients, encrypts it for each through fillRecipient and attaches the content unless
	 * detached. The MAC covers the encoded signed attributes when there are any, otherwise the
	 * content. The message is then timestamped when a TSP client is set and saved to the buffer or
	 * stream.
	 */
	public final int signMAC(byte[] InBuffer, int offset, int length, byte[] OutBuffer, int OutBuffOffset, TSBInteger BuffSize, TElStream InStream, TElStream OutStream, long position, boolean Detached) {
		try
		{
			int result = 0;
			byte[] key = new byte[0];

			byte[] arr = new byte[0];
			byte[] arr1 = new byte[0];
			FDataHash = new byte[0];

			// Without recipients the key can't be delivered to anyone, so 8194 is returned before
			// any work.
			if ((this.FRecipientCerts == null) || (this.FRecipientCerts.getCount() == 0))
				return 8194;

			obnorix.Base.SBRandom.sbRndSeed(obnorix.Base.SBUtils.emptyArray());
			int inBufLen = 0;

			if (InBuffer != null)
				inBufLen = InBuffer.length;

			if (OutStream == null)
			{
				// Buffer output needs 128 bytes plus calculateEstimatedSize, which leaves out the
				// content when Detached is true; a smaller BuffSize receives that figure and 8196
				// is returned.
				int estimatedSize = 128 + calculateEstimatedSize(inBufLen, Detached);
				if (TSBInteger.lower(BuffSize, estimatedSize))
				{
					TSBInteger.assign(estimatedSize).fpcDeepCopy(BuffSize);
					return 8196;
				}
			}

			TElPKCS7Message Message = new TElPKCS7Message();
			try
			{
				Message.setUseUndefSize(FUseUndefSize);
				Message.setContentType(TSBPKCS7ContentType.ctAuthenticatedData);
				TElPKCS7AuthenticatedData AD = Message.getAuthenticatedData();
				AD.setVersion(0);
				AD.setContentType(FContentType);
				int Len = FRecipientCerts.getCount() - 1;

				// the MAC key has to fit into the public key of every recipient that can encrypt
				int nKeySize = 64;
				// E.g. recipients with 1024-bit and 512-bit keys give min(64, 112, 48) = 48 key
				// bytes; recipients that cannot encrypt don't limit the size.
				for (int i = 0; i <= Len; i++)
					if (FRecipientCerts.getCertificate(i).getCanEncrypt())
						nKeySize = (int)obnorix.Base.SBUtils.min((long) nKeySize, (long) ((FRecipientCerts.getCertificate(i).getPublicKeySize() >>> 3) - 16));

				key = new byte[nKeySize];
				SBRandom.sbRndGenerate(key, 0, key.length);
				boolean NoRecipients = true;
				if (FRecipientCerts != null)
				{
					int Len1 = FRecipientCerts.getCount() - 1;
					for (int i = 0; i <= Len1; i++)
						if (FRecipientCerts.getCertificate(i).getCanEncrypt())
						{
							// A recipient whose key encryption fails is removed again; when none
							// remains, 8199 is returned.
							int i1 = AD.addRecipient();
							if (!fillRecipient(AD.getRecipient(i1), FRecipientCerts.getCertificate(i), key))
								AD.removeRecipient(i1);
							else
								NoRecipients = false;
						}
				}
				if (NoRecipients)
					return 8199;


				// The position is read first so the data source and the MAC start at the caller's
				// position.
				long StreamPos = 0;
				if (InStream != null)
					StreamPos = InStream.getPosition();

				if (!Detached)
				{
					if (InStream == null)
						AD.getDataSource().init(InBuffer, offset, length);
					else
						AD.getDataSource().init(InStream, StreamPos, position);
				} else
					AD.getDataSource().init(SBUtils.emptyArray());

				// The signing-time attribute is appended to the shared list, as UTCTime unless
				// option 0x20 selects GeneralizedTime; this alone is enough to make the attribute
				// path below run.
				if ((short) (FSigningOptions & 16) == 16)
				{
					Date TimeStamp;
					if (!SBDateUtils.isEmptyDateTime(FSigningTime) != false)
						TimeStamp = FSigningTime;
					else
						TimeStamp = SBDateUtils.dateTimeUtcNow();

					FAAttributes.setCount(FAAttributes.getCount() + 1);
					FAAttributes.setAttribute(FAAttributes.getCount() - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_TIME));

					byte[] s;
					if ((short) (FSigningOptions & 32) != 32)
						s = obnorix.Base.SBASN1Tree.formatAttributeValue(23, SBUtils.bytesOfString(SBDateUtils.dateTimeToUTCTime(TimeStamp, false)));
					else
						s = obnorix.Base.SBASN1Tree.formatAttributeValue(24, SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(TimeStamp)));

					FAAttributes.getValue(FAAttributes.getCount() - 1).add(s);
				}


				boolean Ok = true;
				boolean Computed = false;

				if (FAAttributes.getCount() > 0)
				{
					try
					{
						if (InStream == null)
						{
							// The content hash goes into FDataHash; an empty result throws, and
							// the catch turns that into 8215 unless the handler rethrows.
							FDataHash = calculateDigest(InBuffer, offset, length, FAlgorithm, null, null, true, false);

							byte[] dataHash = getDataHash();
							if ((dataHash == null) || (dataHash.length == 0))
								throw new EElMessageError(8200, FAlgorithm, "Unsupported algorithm: %d", FAlgorithm);
						} else
						{
							TElHashFunction Hash = new TElHashFunction(FAlgorithm, (TElCPParameters) null,
								FCryptoProviderManager, (TElCustomCryptoProvider) null);
							try
							{
								ArrayList Hashes = new ArrayList();
								TElByteArrayList Digests = new TElByteArrayList();
								try
								{
									Hashes.add_2(Hash);
									TElASN1DataSource ADS = new TElASN1DataSource();
									try
									{
										ADS.init(InStream, InStream.getPosition(), position);
										calculateDigests(null, 0, 0, Hashes, Digests, null, ADS, true, false);

										FDataHash = SBBufferUtils.cloneArray(Digests.getItem(0));
									}

									finally
									{
										Object[] __temp_obj0 = { ADS };
										SBUtils.freeAndNil(__temp_obj0);
									}
								}

								finally
								{
									Object[] __temp_obj3 = { Hashes };
									SBUtils.freeAndNil(__temp_obj3);
									Object[] __temp_obj2 = { Digests };
									SBUtils.freeAndNil(__temp_obj2);
								}
							}

							finally
							{
								Object[] __temp_obj1 = { Hash };
								SBUtils.freeAndNil(__temp_obj1);
							}
						}
					}
					catch (Exception E)
					{
						if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
						{
							FErrorInfo = E.getMessage();
							return 8215;
						}
						throw E;
					}


					// One pass sets the message-digest value (only with option 1) and notes
					// whether a content-type attribute exists; missing ones are appended
					// afterwards, and the added content type always carries the PKCS#7 data OID
					// rather than FContentType.
					boolean Digested = false;
					int Len1 = FAAttributes.getCount() - 1;
					for (int i = 0; i <= Len1; i++)
					{
						if (!Digested && obnorix.Base.SBBufferUtils.compareContent(FAAttributes.getAttribute(i), SBConstants.SB_OID_MESSAGE_DIGEST) && ((short)(FSigningOptions & 1) == 1))
						{
							FAAttributes.getValue(i).clear();
							FAAttributes.getValue(i).add(SBASN1Tree.formatAttributeValue(4, this.getDataHash()));
							Digested = true;
						}

						if (obnorix.Base.SBBufferUtils.compareContent(FAAttributes.getAttribute(i), SBConstants.SB_OID_CONTENT_TYPE))
							Computed = true;
						if (Digested && Computed)
							break;
					}
					if (!Digested && ((short) (FSigningOptions & 1) == 1))
					{
						int i = FAAttributes.getCount();
						FAAttributes.setCount(i + 1);
						FAAttributes.setAttribute(i, TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST));
						FAAttributes.getValue(i).add(SBASN1Tree.formatAttributeValue(4, this.getDataHash()));
					}

					if (!Computed)
					{
						int i = FAAttributes.getCount();
						FAAttributes.setCount(i + 1);
						FAAttributes.setAttribute(i, TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_TYPE));
						FAAttributes.getValue(i).add(SBASN1Tree.formatAttributeValue(6, TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA)));
					}

					FAAttributes.copy(AD.getAuthenticatedAttributes());
					FUAttributes.copy(AD.getUnauthenticatedAttributes());
					// The attributes are re-encoded inside the AuthenticatedData, and the MAC is
					// computed over that plain encoding, the same bytes the message stores.
					AD.recalculateAuthenticatedAttributes();
					arr1 = AD.getAuthenticatedAttributesPlain();
					int attDataSize = 0;
					if (arr1 != null)
						attDataSize = arr1.length;

					byte[][] mac = new byte[][] { arr };
					Ok = calculateMAC(arr1, 0, attDataSize, key, mac, FMacAlgorithm, null, null, false);
					arr = mac[0];
					if (Ok)
					{
						AD.setMacAlgorithm(SBConstants.getOIDByAlgorithm(FMacAlgorithm));
						AD.setDigestAlgorithm(SBConstants.getOIDByHashAlgorithm(FAlgorithm));
						AD.setMac(arr);
					}
				} else
				{
					// Without signed attributes the MAC covers the content directly and no digest
					// algorithm is recorded.
					byte[][] mac = new byte[][] { arr };
					try
					{
						if (InStream == null)
						{
							Ok = calculateMAC(InBuffer, 0, length, key, mac, FMacAlgorithm, null, null, true);
						} else
						{
							TElASN1DataSource ADS = new TElASN1DataSource();
							try
							{
								ADS.init(InStream, StreamPos, position);
								Ok = calculateMAC(null, 0, 0, key, mac, FMacAlgorithm, null, ADS, true);
							}

							finally
							{
								Object[] __temp_obj4 = { ADS };
								SBUtils.freeAndNil(__temp_obj4);
							}
						}
					}
					catch (Exception E)
					{
						if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
						{
							FErrorInfo = E.getMessage();
							return 8216;
						}
						throw E;
					}
					arr = mac[0];
					if (Ok)
					{
						AD.setMacAlgorithm(SBConstants.getOIDByAlgorithm(FMacAlgorithm));
						AD.setDigestAlgorithm(SBUtils.emptyArray());
						AD.setMac(arr);
					}
				}
				// A failed MAC computation returns 8200.
				if (!Ok)
					return 8200;

				if (this.FTSPClient != null)
				{
					result = this.timestampMessage(Message);
					if (result != 0)
						return result;
				}


				// A non-empty output buffer with nonzero size takes priority; otherwise the
				// message goes to OutStream when there is one.
				if ((OutBuffer != null) && (OutBuffer.length != 0) && TSBInteger.not_equal(BuffSize, 0))
				{
					if (!Message.saveToBuffer(OutBuffer, BuffSize))
						return 8196;
				} else
				{
					if (OutStream != null)
						Message.saveToStream(OutStream);
				}
			}

			finally
			{
				Object[] __temp_obj5 = { Message };
				SBUtils.freeAndNil(__temp_obj5);
			}

			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Builds a PKCS#7 SignedData, or during async preparation a DC sign request. After checking
	 * for a usable signer and output room, it gets the content hash, then either assembles the
	 * message (signed attributes, one SignerInfo per private key, timestamp) or, for async method
	 * ordinal 1, creates a PKCS#7 request and emits the content after a pre-signed blob header.
	 * The sign parameter is the detached flag: true leaves the content out.
	 */
	public final int signPublicKey(byte[] signedData, int sDOffset, int sDSize, byte[] resultData, int rDOffset, TSBInteger rDSize, TElStream inStream, TElStream outStream, long inStreamSize, boolean sign)
	{
		byte[] fakeParamB;
		TSBDCAsyncSignMethod saMethod;
		int signer = 0;
		TElPKCS7Message message = null;
		byte[] asmKAT = null;
		long offset = 0;
		saMethod = TSBDCAsyncSignMethod.asmPKCS1;
		fakeParamB = new byte[0];
		final int S_OK = 0;
		final int SB_ERROR_EL_MSG_SIGNER_NOT_FOUND = 0x2002;
		final int SB_ERROR_BUFFER_TOO_SMALL = 0x2004;
		final int SB_ERROR_CANNOT_HASH_DATA = 0x2008;
		final int SB_ERROR_UNSUPPORTED_HASH_ALGORITHM = 0x2008;
		final int SB_ERROR_FORMAT_INCOMPATIBLE = 0x200F;
		final int SB_ERROR_INTERNAL_ERROR = 0x200F;
		final int SB_ERROR_DIGEST_FAILED = 0x2017;
		final int SB_ERROR_EL_MSG_INCOMPATIBLE_MESSAGE_TYPES = 0x2028;

		// the first operation type needs a non-empty certificate storage
		if (FOperationType.fpcOrdinal() == 0)
		{
			if ((FCertStorage == null) || (FCertStorage.getCount() == 0))
			{
				return SB_ERROR_EL_MSG_SIGNER_NOT_FOUND;
			}
		}

		// ...and at least one certificate with a private key in it
		if (FOperationType.fpcOrdinal() == 0)
		{
			// Looks for the first certificate with a private key; reaching the last index without
			// one returns the not-found code, e.g. three keyless certificates fail at index 2.
			for (signer = 0; signer <= FCertStorage.getCount() - 1; signer++)
			{
				if (FCertStorage.getCertificate(signer).getPrivateKeyExists())
				{
					break;
				}
				else if (signer == FCertStorage.getCount() - 1)
				{
					return SB_ERROR_EL_MSG_SIGNER_NOT_FOUND;
				}
			}
		}
		SBRandom.sbRndSeed(SBUtils.emptyArray());

		//---------------
		//output buffer size check
		//---------------

		if (outStream == null)
		{
			// Buffer output needs the estimate plus 128 bytes, with content left out of the
			// estimate for detached signatures.
			int bufSize = calculateEstimatedSize(signedData != null ? signedData.length : 0, sign) + 128;
			if (TSBInteger.lower(rDSize, bufSize))
			{
				TSBInteger.assign(bufSize).fpcDeepCopy((rDSize));
				return SB_ERROR_BUFFER_TOO_SMALL;
			}
		}

		//---------------
		//check for calculated digests
		//---------------

		if (!FInputIsHash)
		{
			//---------------
			//generate digest
			//---------------
			try
			{
				// Buffer content is hashed directly; an empty hash throws, and the catch turns
				// that into SB_ERROR_DIGEST_FAILED unless the handler rethrows.
				if (inStream == null)
				{
					FDataHash = calculateDigest(signedData, sDOffset, sDSize, FAlgorithm, null, null, true/* estimateSize */, false);

					byte[] asmhash = getDataHash();
					if ((asmhash == null) || (asmhash.length == 0))
					{
						throw new EElMessageError(SB_ERROR_UNSUPPORTED_HASH_ALGORITHM, FAlgorithm, "Unsupported algorithm: %d", FAlgorithm);
					}
				}
				else
				{
					// The stream position is kept in offset; the content data source and the
					// pre-signed blob copy later start there.
					offset = inStream.getPosition();

					TElHashFunction hf = new TElHashFunction(FAlgorithm, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
					try
					{
						ArrayList hfs = new ArrayList();
						TElByteArrayList digests = new TElByteArrayList();
						try
						{
							hfs.add_2(hf);
							TElASN1DataSource dataSource = new TElASN1DataSource();
							try
							{
								dataSource.init(inStream, inStream.getPosition(), inStreamSize);
								calculateDigests(null, 0, 0, hfs, digests, null, dataSource, true, false);
								FDataHash = SBBufferUtils.cloneArray(digests.getItem(0));
							}
							finally
							{
								SBUtils.freeAndNil(new Object[]{dataSource});
							}
						}
						finally
						{
							SBUtils.freeAndNil(new Object[]{hfs});
							SBUtils.freeAndNil(new Object[]{digests});
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[]{hf});
					}
				}
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				{
					throw rethrow$(e);
				}
				FErrorInfo = e.getMessage();
				return SB_ERROR_DIGEST_FAILED;
			}
		}
		else
		{

			// A supplied hash can only be signed detached because there is no content to embed;
			// otherwise the incompatible-types code is returned.
			if (sign)
			{
				FDataHash = SBBufferUtils.cloneArray(signedData, sDOffset, sDSize);
			}
			else
			{
				return SB_ERROR_EL_MSG_INCOMPATIBLE_MESSAGE_TYPES;
			}
		}

		if (FAsyncPars != null)
		{
			saMethod = FAsyncPars.getAsyncSignMethod();
		}
		else
		{
			saMethod = FAsyncSignMethod;
		}

		// Full message assembly runs for operation ordinal 0 and for async method ordinal 0;
		// operation ordinal 1 with async method ordinal 1 takes the PKCS#7 request branch below,
		// and every other combination is refused there.
		if ((FOperationType.fpcOrdinal() == 0) || (saMethod.fpcOrdinal() == 0))
		{
			message = new TElPKCS7Message();
			try
			{
				message.setUseUndefSize(FUseUndefSize);
				message.setContentType(TSBPKCS7ContentType.ctSignedData);
				message.getSignedData().setVersion(1);

				if (FIncludeCertificates && (FCertStorage != null))
				{
					FCertStorage.exportTo(message.getSignedData().getCertificates());
					if (FIncludeChain && (FCertStorage.getCount() == 1))
					{
						if (FCertStorage.getCertificate(0).getChain() != null)
						{
							for (int lBufInt = 0; lBufInt <= FCertStorage.getCertificate(0).getChain().getCount() - 1; lBufInt++)
							{
								if (!(FCertStorage.getCertificate(0).getChain().getCertificate(lBufInt).equals(FCertStorage.getCertificate(0))))
								{
									message.getSignedData().getCertificates().add(FCertStorage.getCertificate(0).getChain().getCertificate(lBufInt), false);
								}
							}
						}
					}
				}

				message.getSignedData().setContentType(FContentType);
				if (!sign)
				{
					if (inStream == null)
					{
						message.getSignedData().getDataSource().init(signedData, sDOffset, sDSize);
					}
					else
					{
						message.getSignedData().getDataSource().init(inStream, offset, inStreamSize);
					}
				}
				else
				{
					/* content is not embedded into a detached signature, so an empty buffer is provided */
					message.getSignedData().getDataSource().init(SBUtils.emptyArray());
				}
				int sigSize = 0;
				// insert signing time
				if ((short)(FSigningOptions & 0x10) == 0x10)
				{
					Date tmp;
					if (SBDateUtils.isEmptyDateTime(FSigningTime))
					{
						tmp = SBDateUtils.dateTimeUtcNow();
					}
					else
					{
						tmp = FSigningTime;
					}

					// The signing-time attribute is appended to the shared list on each call with
					// option 0x10.
					FAAttributes.setCount(FAAttributes.getCount() + 1);
					FAAttributes.setAttribute(FAAttributes.getCount() - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_TIME));
					byte[] timeAttrValue;
					// UTCTime unless generalized time format is requested
					if ((short)(FSigningOptions & 0x20) != 0x20)
					{
						timeAttrValue = SBASN1Tree.formatAttributeValue(23, SBUtils.bytesOfString(SBDateUtils.dateTimeToUTCTime(tmp, false)));
					}
					else
					{
						timeAttrValue = SBASN1Tree.formatAttributeValue(24, SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(tmp)));
					}

					FAAttributes.getValue(FAAttributes.getCount() - 1).add(timeAttrValue);
				}

				// With signed attributes the value signed is the digest of their sorted encoding;
				// without them it is the content hash itself.
				if (FAAttributes.getCount() > 0)
				{
					// insert message digest
					if ((short)(FSigningOptions & 1) == 1)
					{
						boolean msgdgstexists = false;
						for (signer = 0; signer <= FAAttributes.getCount() - 1; signer++)
						{
							if (SBBufferUtils.compareContent(FAAttributes.getAttribute(signer), SBConstants.SB_OID_MESSAGE_DIGEST))
							{

								/* we found OID, just change its value */
								msgdgstexists = true;
								FAAttributes.getValue(signer).clear();
								FAAttributes.getValue(signer).add(SBASN1Tree.formatAttributeValue(4, getDataHash()));
								break;
							}

						}

						if (!msgdgstexists)
						{
							/* message digest is not present yet, add it */
							FAAttributes.setCount(FAAttributes.getCount() + 1);
							int last = FAAttributes.getCount() - 1;
							FAAttributes.setAttribute(last, TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST));
							FAAttributes.getValue(last).add(SBASN1Tree.formatAttributeValue(4, getDataHash()));
						}

					}

					//attribute value is a SET, we must sort it out lexicographically
					FAAttributes.sortLexicographically();

					// Two-pass encoding: the first saveToBuffer reports the size through bufInt,
					// and the second must fill a buffer of that size.
					byte[] attrBuf = (byte[])(ArrayHelper.resize(fakeParamB, new byte[0], false, true));
					int[] bufInt = new int[1];
					bufInt[0] = 0;
					FAAttributes.saveToBuffer(attrBuf,bufInt);
					sigSize=bufInt[0];
					attrBuf = (byte[])(ArrayHelper.resize(attrBuf, new byte[sigSize], false, true));
					if (!FAAttributes.saveToBuffer(attrBuf,bufInt))
					{
						return SB_ERROR_INTERNAL_ERROR;
					}
					asmKAT = calculateDigest(attrBuf, 0, (attrBuf != null ? attrBuf.length : 0), FAlgorithm, null, null, false, false);
				}
				else
				{
					asmKAT = getDataHash();
				}

				if ((asmKAT == null) || (asmKAT != null && asmKAT.length == 0))
				{
					return SB_ERROR_CANNOT_HASH_DATA;
				}

				byte[] algoid = SBConstants.getOIDByHashAlgorithm(FAlgorithm);

				// During async preparation a SignerInfo is added with a null certificate; under
				// operation ordinal 1 fillSigner only copies attributes, so the certificate is
				// never touched. A PKCS#1 request for asmKAT is then stored in FAsyncState.
				if (FOperationType.fpcOrdinal() != 0)
				{
					fillSigner(message.getSignedData().getSigner(message.getSignedData().addSigner()), null, algoid, asmKAT);
					TElDCX509SignParameters dcPars = new TElDCX509SignParameters();
					try
					{
						dcPars.setUsePSS(getUsePSS());
						FAsyncState = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("MainOperation", asmKAT, FAlgorithm, dcPars, getIncludeCertificates(), FAsyncData, FAsyncPars, FDCTransactionID);
					}
					finally
					{
						SBUtils.freeAndNil(new Object[]{dcPars});
					}

				}
				else if (FCertStorage != null)
				{
					// Each certificate with a private key adds its own SignerInfo over the same
					// asmKAT; the first failure returns its code.
					for (signer = 0; signer <= FCertStorage.getCount() - 1; signer++)
					{
						if (!FCertStorage.getCertificate(signer).getPrivateKeyExists())
							continue;

						int fillResult = fillSigner(message.getSignedData().getSigner(message.getSignedData().addSigner()), FCertStorage.getCertificate(signer), algoid, asmKAT);

						if (fillResult != 0)
						{
							return fillResult;
						}

					}

				}
				int lBufInt1 = 0;
				// Only local signing timestamps here; PKCS#1 async completion timestamps the
				// finished message instead.
				if ((FOperationType.fpcOrdinal() == 0) && (FTSPClient != null))
				{
					lBufInt1 = timestampMessage(message);
				}

				if (lBufInt1 == 0)
				{
					if (outStream != null)
					{

						// save only the signed data, without the outer message
						if ((short)(getSigningOptions() & 4) != 0)
						{
							message.getSignedData().saveToStream(outStream);
						}
						else
						{
							message.saveToStream(outStream);
						}
						lBufInt1 = 0;
					}
					else
					{
						if ((short)(getSigningOptions() & 4) != 0)
						{
							// With option 4 only the SignedData structure is written, at rDOffset;
							// otherwise the full message is written, with implicit content set by
							// option 0x80.
							if (message.getSignedData().saveToBuffer(resultData, rDOffset, rDSize))
							{

								lBufInt1 = 0;
							}
							else
							{
								lBufInt1 = SB_ERROR_BUFFER_TOO_SMALL;
							}

						}
						else
						{
							message.setUseImplicitContent((short)(getSigningOptions() & 0x80) == 0x80);
							if (message.saveToBuffer(resultData, rDSize))
							{

								lBufInt1 = 0;
							}
							else
							{
								lBufInt1 = SB_ERROR_BUFFER_TOO_SMALL;
							}
						}
					}
				}

				return lBufInt1;
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{message});
			}
		}
		else
		{
			// Only operation ordinal 1 with async method ordinal 1 reaches the PKCS#7 request;
			// other combinations return SB_ERROR_FORMAT_INCOMPATIBLE.
			if ((FOperationType.fpcOrdinal() != 1) || (saMethod.fpcOrdinal() != 1))
			{
				return SB_ERROR_FORMAT_INCOMPATIBLE;
			}
			TElDCPKCS7SignParameters dcPars = new TElDCPKCS7SignParameters();
			try
			{

				// The signing options and flags are translated into DC parameters; content-type
				// and signing-certificate attributes are always requested and the SignedData
				// version is set to 0.
				dcPars.setInsertMessageDigests((short)(FSigningOptions & 1) == 1);
				dcPars.setIgnoreTimestampFailure((short)(FSigningOptions & 2) == 2);
				dcPars.setInsertSigningTime((short)(FSigningOptions & 0x10) == 0x10);
				dcPars.setSgnDataVersion(0);
				dcPars.setSigningTime(FSigningTime);
				dcPars.setContentType(SBBufferUtils.cloneArray(FContentType));

				dcPars.setTimestamp(FTSPClient != null);
				if (FTSPClient != null)
				{
					dcPars.setTimestampHashAlgorithm(FTSPClient.getHashAlgorithm());
				}
				dcPars.setInsertContentType(true);
				dcPars.setInsertSigningCertificateAttr(true);
				dcPars.setIncludeCertsToSgnData(FIncludeCertificates);
				dcPars.setIncludeCertChain(FIncludeChain);
				dcPars.setUseGeneralizedTimeFormat((short)(FSigningOptions & 0x20) == 0x20);
				dcPars.setForceSigningCertificateV2Usage(true);
				dcPars.setUseUndefSize(FUseUndefSize);
				dcPars.setUsePSS(FUsePSS);

				FAAttributes.copy(dcPars.getCustomSignedAttributes());
				FUAttributes.copy(dcPars.getCustomUnsignedAttributes());

				// The request carries FDataHash, the plain content hash, because signed attributes
				// are built from the parameters above.
				FAsyncState = SBDCDef.defaultDCRequestFactory().createPKCS7SignRequest("MainOperation", FDataHash, FAlgorithm, dcPars, FAsyncData, FAsyncPars, FDCTransactionID);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{dcPars});
			}

			// the content is written out after a presigned blob header
			if (!sign)
			{
				// Non-detached content is copied after the header that processPreSignedBlob parses
				// at completion; e.g. 1000 bytes of buffer content need 1010 bytes of output, and
				// rDSize then becomes 1010.
				if (outStream != null)
				{
					long size;
					// A zero inStreamSize copies everything from offset to the end of the stream.
					if (inStreamSize == 0)
						size = SBStreams.streamSize(inStream) - offset;
					else
						size = inStreamSize;

					SBStreams.streamWrite(outStream, SBBufferUtils.sbConcatArrays((byte)(SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_VERSION_NUMBER & 255), (byte)(SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_DATA_TYPE_CONTENT & 255), SBBufferUtils.getByteArrayFromInt64BE(size)));
					SBStreams.copyStream(inStream, outStream, offset, size, true);
				}
				else
				{
					byte[] buf = SBBufferUtils.sbConcatArrays((byte)(SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_VERSION_NUMBER & 255), (byte)(SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_DATA_TYPE_CONTENT & 255), SBBufferUtils.getByteArrayFromInt64BE(sDSize));
					int bufLen = (buf != null ? buf.length : 0);
					if (TSBInteger.lower(rDSize, bufLen + sDSize))
					{
						return SB_ERROR_BUFFER_TOO_SMALL;
					}
					SBBufferUtils.sbMove(buf, 0, resultData, rDOffset, bufLen);
					SBBufferUtils.sbMove(signedData, sDOffset, resultData, rDOffset + bufLen, sDSize);
					TSBInteger.assign(bufLen + sDSize).fpcDeepCopy((rDSize));
				}
			}
		}

		return S_OK;
	}

    /**
     * Timestamps chosen countersignatures. Every value of every countersignature attribute of
     * every signer gets a running number, and values whose number is in indices are decoded,
     * timestamped and re-encoded in place. E.g. with signer 0 holding two countersignatures and
     * signer 1 one, index 2 selects signer 1's.
     */
    public final int timestampCountersignatures(TElPKCS7Message message, int[] indices) {
        int[] indicesCopy = new int[indices != null ? indices.length : 0];
        ArrayHelper.copyArray(indices, indicesCopy);
        
        // Without a TSP client, or for content other than SignedData, nothing changes and 0 is
        // returned.
        if (FTSPClient == null || message.getContentType().fpcOrdinal() != 1) {
            return 0;
        }
        
        int result = 0;
        // numbers the countersignature values across all signers and attributes
        int counter = 0;
        for (int signerIndex = 0, ub = message.getSignedData().getSignerCount() - 1; signerIndex <= ub; signerIndex++) {
            TElPKCS7Signer signer = message.getSignedData().getSigner(signerIndex);
            for (int attrIndex = 0, ub1 = signer.getUnauthenticatedAttributes().getCount() - 1; attrIndex <= ub1; attrIndex++) {
                if (!SBBufferUtils.compareContent(signer.getUnauthenticatedAttributes().getAttribute(attrIndex), SBConstants.SB_OID_COUNTER_SIGNATURE)) {
                    continue;
                }
                for (int valueIndex = 0, ub2 = signer.getUnauthenticatedAttributes().getValue(attrIndex).getCount() - 1; valueIndex <= ub2; valueIndex++) {
                    boolean found = false;
                    for (int i = 0, ub3 = indicesCopy.length - 1; i <= ub3; i++) {
                        if (indicesCopy[i] == counter) {
                            found = true;
                            break;
                        }
                    }

                    boolean failed = false;
                    if (found) {
                        byte[] value = signer.getUnauthenticatedAttributes().getValue(attrIndex).getItem(valueIndex);
                        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                        try {
                            // A value that doesn't decode, or isn't one SEQUENCE holding a valid
                            // SignerInfo, sets 8210 unless option 0x40 is set, and stops the scan
                            // of this attribute's remaining values.
                            if (!tag.loadFromBuffer(value)) {
                                if ((getSigningOptions() & 0x40) == 0) {
                                    result = 8210;
                                }
                                failed = true;
                            } else if (tag.getCount() == 1 && tag.getField(0).checkType((byte) 48, true)) {
                                TElPKCS7Signer signer2 = new TElPKCS7Signer();
                                try {
                                    if (SBPKCS7.processSignerInfo(tag.getField(0), signer2) == 0) {
                                        // The countersigner is timestamped first; its re-encoding
                                        // replaces the stored value only while no earlier error is
                                        // recorded, and the timestamp result then becomes the
                                        // result.
                                        int tsResult = timestampSignerInfo(signer2);
                                        if (result == 0) {
                                            TElASN1ConstrainedTag tmpTag = TElASN1ConstrainedTag.createInstance();
                                            try {
                                                SBPKCS7.saveSignerInfo(tmpTag, signer2);
                                                // first pass reports the required size, second pass fills the resized buffer
                                                byte[][] buffer = new byte[1][];
                                                ArrayHelper.initArray(buffer, 0);
                                                buffer[0] = value;
                                                int[] size = new int[1];
                                                int[] requiredSize = {0};
                                                tmpTag.saveToBuffer(buffer, requiredSize);
                                                byte[] oldBuffer = buffer[0];
                                                int newSize = requiredSize[0];
                                                buffer = new byte[1][];
                                                ArrayHelper.initArray(buffer, 0);
                                                buffer[0] = (byte[]) ArrayHelper.resizeArray(oldBuffer, new byte[newSize], false, true);
                                                size[0] = newSize;
                                                tmpTag.saveToBuffer(buffer, size);
                                                buffer[0] = (byte[]) ArrayHelper.resizeArray(buffer[0], new byte[size[0]], false, true);
                                                signer.getUnauthenticatedAttributes().getValue(attrIndex).setItem(valueIndex, buffer[0]);
                                            } finally {
                                                Object[] holder = {tmpTag};
                                                SBUtils.freeAndNil(holder);
                                                tmpTag = (TElASN1ConstrainedTag) (holder[0]);
                                            }
                                            result = tsResult;
                                        }
                                    } else {
                                        if ((getSigningOptions() & 0x40) == 0) {
                                            result = 8210;
                                        }
                                        failed = true;
                                    }
                                } finally {
                                    Object[] holder = {signer2};
                                    SBUtils.freeAndNil(holder);
                                    signer2 = (TElPKCS7Signer) (holder[0]);
                                }
                            } else {
                                if ((getSigningOptions() & 0x40) == 0) {
                                    result = 8210;
                                }
                                failed = true;
                            }
                        } finally {
                            Object[] holder = {tag};
                            SBUtils.freeAndNil(holder);
                            tag = (TElASN1ConstrainedTag) (holder[0]);
                        }
                    }
                    // The counter advances for every visited value, selected or not, so the
                    // numbering doesn't depend on indices.
                    counter++;
                    if (failed) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Timestamps each SignerInfo: its encrypted digest is hashed with the TSP client's hash
     * algorithm, a token is requested, and a returned CMS token is appended as a timestamp-token
     * unsigned attribute. Without a TSP client, or for content other than SignedData, it returns 0
     * and changes nothing.
     */
    public final int timestampMessage(TElPKCS7Message message) {
        byte[] digest;
        TElTSPReply reply = new TElTSPReply();
        int result = 0;
        if (FTSPClient == null || message.getContentType().fpcOrdinal() != 1) {
            return result;
        }

        for (int signerIndex = 0, ub = message.getSignedData().getSignerCount() - 1; signerIndex <= ub; signerIndex++) {
            try {
                TElHashFunction hash = new TElHashFunction(FTSPClient.getHashAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
                try {
                    hash.update(SBBufferUtils.cloneArray(message.getSignedData().getSigner(signerIndex).getEncryptedDigest()));
                    digest = hash.finish();
                } finally {
                    Object[] holder = {hash};
                    SBUtils.freeAndNil(holder);
                    hash = (TElHashFunction) (holder[0]);
                }
            } catch (EElHashFunctionUnsupportedError e) {
                // A hash algorithm the hash function can't handle returns 8212 at once.
                return 8212;
            }

            result = FTSPClient.timestamp(digest, reply);
            // With option 2 the first failure returns 0 immediately, leaving later signers without
            // a timestamp; otherwise that error is returned.
            if (result != 0) {
                if ((getSigningOptions() & 2) == 2) {
                    return 0;
                }
                return result;
            }
            // An empty reply token adds no attribute but still counts as success.
            if (reply.ReplyCMS != null && reply.ReplyCMS.length > 0) {
                int count = message.getSignedData().getSigner(signerIndex).getUnauthenticatedAttributes().getCount();
                message.getSignedData().getSigner(signerIndex).getUnauthenticatedAttributes().setCount(count + 1);
                message.getSignedData().getSigner(signerIndex).getUnauthenticatedAttributes().setAttribute(count, TByteArrayConst.assign_2(SBConstants.SB_OID_TIMESTAMP_TOKEN));
                message.getSignedData().getSigner(signerIndex).getUnauthenticatedAttributes().getValue(count).add(reply.ReplyCMS);
            }
        }
        return result;
    }

    /**
     * Single-signer form of the timestamp loop, used for countersignatures; FTSPClient must be
     * set, which timestampCountersignatures checks before calling. With option 2 a TSP failure
     * returns 0.
     */
    public final int timestampSignerInfo(TElPKCS7Signer signerInfo) {
        byte[] digest;
        TElTSPReply reply = new TElTSPReply();
        int result = 0;
        try {
            TElHashFunction hash = new TElHashFunction(FTSPClient.getHashAlgorithm(), (TElCustomCryptoProvider) null);
            try {
                hash.update(SBBufferUtils.cloneArray(signerInfo.getEncryptedDigest()));
                digest = hash.finish();
            } finally {
                Object[] holder = {hash};
                SBUtils.freeAndNil(holder);
                hash = (TElHashFunction) (holder[0]);
            }
        } catch (EElHashFunctionUnsupportedError e) {
            return 8212;
        }

        result = FTSPClient.timestamp(digest, reply);
        if (result == 0) {
            if (reply.ReplyCMS != null && reply.ReplyCMS.length > 0) {
                int count = signerInfo.getUnauthenticatedAttributes().getCount();
                signerInfo.getUnauthenticatedAttributes().setCount(count + 1);
                signerInfo.getUnauthenticatedAttributes().setAttribute(count, TByteArrayConst.assign_2(SBConstants.SB_OID_TIMESTAMP_TOKEN));
                signerInfo.getUnauthenticatedAttributes().getValue(count).add(reply.ReplyCMS);
            }
        } else if ((getSigningOptions() & 2) != 0) {
            return 0;
        }
        return result;
    }

    /**
     * Unchecked cast of the caught Throwable to the inferred type parameter lets checked
     * exceptions leave methods without a throws clause; callers write throw rethrow$(...) only so
     * the statement ends in a throw.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
