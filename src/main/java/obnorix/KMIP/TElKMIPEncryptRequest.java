package obnorix.KMIP;

import app.crypto.support.StringArrays;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * TElKMIPEncryptRequest class
 * Implements the Encrypt request
 **/
public class TElKMIPEncryptRequest extends TElKMIPRequestBatchItem {
	/**
	 * (Optional, Structure) A list of attributes associated with an object that are relevant to  encryption. 
	 **/
	protected TElKMIPCryptographicParameters FCryptographicParameters;
	/**
	 * (Boolean) A Boolean value indicating whether this operation is for the initialization of a multi-part encryption.
	 **/
	protected boolean FInitIndicator;
	/**
	 * (Boolean) A Boolean value indicating whether this operation is for the conclusion of a multi-part encryption. 
	 **/
	 protected boolean FFinalIndicator;
	/**
	 * (Octet String) The data to be encrypted. 
	 **/
	 protected byte[] FData;
	/**
	 * (Octet String) A counter, nonce or initialization vector used for multi-part encryption. When this field is included in an encryption request, its value SHALL be stored on the server
 such that it can be returned later in an encryption response. 
	 **/
	 protected byte[] FIVCounterNonce;
	/**
	 * (Octet String) An identifier provided by the client that can be used to identify what data object this information (in particular, the IV, counter, or nonce), is associated. The meaning of
 this field is specific to the client and server pair. The length of this field is dependent on how it is being used in a particular deployment. 
	 **/
	 protected byte[] FCorrelationValue;
	/**
	 * The unique identifier of the symmetric key or asymmetric key for encryption.
	 **/
	 protected String FUniqueIdentifier;

	static {
		// This static block only calls the empty helper defined below.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Instantiates class instance with tag and value.
	 * 
	 * @param tag   integer tag
	 * @param value byte array value, used if type is value
	 */
	public TElKMIPEncryptRequest(int tag, byte[] value) {
		super(tag, value);
	}

	@Override
	public void saveToNode(TElKMIPNode aNode)  {

		// An item whose base fields are not set is rejected here, before anything is added to
		// aNode.
		if (!isSet()) {
			throw new EElKMIPError("Invalid Batch Item");
		}
		super.saveToNode(aNode);

		 // The payload node is added only after super.saveToNode has written the batch item
		 // header, so it follows the header among aNode's children. Its own children are always
		 // written in one order: identifier, cryptographic parameters, data, IV/counter/nonce,
		 // correlation value, init indicator, final indicator.
		 int requestPayloadNodeIndex = aNode.addChildNode(
				new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

		{
			String localVar2 = FUniqueIdentifier;
			// A null or empty identifier writes no node, so a request built by clear() carries no
			// Unique Identifier.
			if (localVar2 != null && localVar2.length() != 0) {
				// 7: text string encoding
				aNode.getChildNode(requestPayloadNodeIndex).addChildNode(
						new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER),
								7, FUniqueIdentifier));
			}
		}

		if (FCryptographicParameters != null) {
			FCryptographicParameters.saveToNode(
					KMIPNodeUtils.addChildAndGetNode(aNode, requestPayloadNodeIndex, null,
							aNode.getChildNode(requestPayloadNodeIndex)),
					false);
		}

		// 8: byte string encoding
		if ( (FData != null) && (FData.length > 0) ) {
			aNode.getChildNode(requestPayloadNodeIndex).addChildNode(
					new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
		}

		
		if ( (FIVCounterNonce != null) && (FIVCounterNonce.length > 0) ) {
			aNode.getChildNode(requestPayloadNodeIndex).addChildNode(
					new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE), 8, FIVCounterNonce));
		}

		
		if ( (FCorrelationValue != null) && (FCorrelationValue.length > 0) ) {
			aNode.getChildNode(requestPayloadNodeIndex).addChildNode(
					new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
		}

		// A false indicator is never written. Reading back gives false anyway, because
		// loadFromNode calls clear() first, so an unset indicator and a false one behave the same.
		if ( FInitIndicator ) {
			aNode.getChildNode(requestPayloadNodeIndex).addChildNode(
					new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR),
							FInitIndicator));
		}

		if ( FFinalIndicator ) {
			aNode.getChildNode(requestPayloadNodeIndex).addChildNode(
					new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR),
							FFinalIndicator));
		}
	}

	/**
	 * Instantiates class instance for the given key identifier.
	 * 
	 * @param uniqueIdentifier unique identifier of the key
	 * @param value            byte array value
	 */
	public TElKMIPEncryptRequest(String uniqueIdentifier, byte[] value) {
		super(31, value);
		 FCryptographicParameters = null;
		 FInitIndicator = false;
		 FFinalIndicator = false;
		 // Empty arrays are used here instead of null, so the getters return non-null arrays for
		 // an item built with this constructor.
		 FData =  SBUtils.emptyArray();
		 FIVCounterNonce =  SBUtils.emptyArray();
		 FCorrelationValue =  SBUtils.emptyArray();
		 FUniqueIdentifier = uniqueIdentifier;
	}

	/**
	 * Instantiates class instance without parameters.
	 */
	public TElKMIPEncryptRequest() {

	}

	public static void fpc_init_typed_consts_helper() {}
	
	@Override
	public void Destroy() {

		if (FCryptographicParameters != null) {
			// freeAndNil receives a one-element array so it can replace the reference it holds.
			// Reading o[0] back keeps the field in step with that replacement.
			Object[] o = {FCryptographicParameters};
			SBUtils.freeAndNil(o);
			FCryptographicParameters = (TElKMIPCryptographicParameters)o[0];
		}
		super.Destroy();
	}

	@Override
	public void assign(TElKMIPRequestBatchItem aValue)  {
		// The type check comes before super.assign, so a source of the wrong type leaves this
		// object completely unchanged.
		if (!(aValue instanceof TElKMIPEncryptRequest)) {
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(aValue);

		TElKMIPEncryptRequest encryptRequest = (TElKMIPEncryptRequest) aValue;

		 FUniqueIdentifier = encryptRequest.getUniqueIdentifier();
		// The setters copy the arrays and the parameters object. After assign, this request shares
		// no array or parameters instance with the source, and later changes to either one do not
		// affect the other.
		setData (encryptRequest.getData());
		setIVCounterNonce(encryptRequest.getIVCounterNonce());
		setCorrelationValue(encryptRequest.getCorrelationValue());
		FInitIndicator = encryptRequest.getInitIndicator();
		FFinalIndicator = encryptRequest.getFinalIndicator();
		setCryptographicParameters(encryptRequest.getCryptographicParameters());

	}

	@Override
	public void clear() {
		super.clear();
		// The identifier is set to an empty string rather than null. saveToNode handles both the
		// same way, by writing no identifier.
		FUniqueIdentifier = "";
		FInitIndicator = false;
		FFinalIndicator = false;
		FData =  SBUtils.emptyArray();
		FIVCounterNonce =  SBUtils.emptyArray();
		FCorrelationValue =  SBUtils.emptyArray();

		// Any parameters object is released and cleared, so a cleared request writes no
		// Cryptographic Parameters node.
		if (FCryptographicParameters != null) {
			Object[] o = {FCryptographicParameters};
			SBUtils.freeAndNil(o);
			FCryptographicParameters = (TElKMIPCryptographicParameters)o[0];
		}
	}

	/**
	 * Value property
	 * 
	 * (Optional, Octet String) Used to correlate client-generated random values with values sent by the server 
	 * @return Value
	 **/
	public byte[] getCorrelationValue() {
		return FCorrelationValue;
	}

	/**
	 * Value property
	 * 
	 * (Optional, Structure) A list of attributes associated with an object that are relevant to  encryption. 
	 * @return CryptographicParameters
	 **/
	public TElKMIPCryptographicParameters getCryptographicParameters() {
		return FCryptographicParameters;
	}

	/**
	 * Value property
	 * 
	 * (Optional, Octet String) The data to be encrypted. 
	 * @return Data
	 **/
	public byte[] getData() {
		return FData;
	}

	/**
	 * Value property
	 * 
	 * (Boolean) A Boolean value indicating whether this operation is for the conclusion of a multi-part encryption. 
	 * @return FinalIndicator
	 **/
	public boolean getFinalIndicator() {
		return FFinalIndicator;
	}

	/**
	 * Value property
	 * 
	 * (Optional, Octet String) A counter, nonce or initialization vector used for multi-part encryption. When this field is included in an encryption request, its value SHALL be stored on the server.
 Such that it can be returned later in an encryption response. 
	 * @return IVCounterNonce
	 **/
	public byte[] getIVCounterNonce() {
		return FIVCounterNonce;
	}

	/**
	 * Value property
	 * 
	 * (Optional, Boolean) A Boolean value indicating whether this operation is for the initialization of a multi-part encryption. 
	 * @return InitIndicator
	 **/
	public boolean getInitIndicator() {
		return FInitIndicator;
	}

	/**
	 * Value property
	 * 
	 * The unique identifier of the symmetric key or asymmetric key for encryption.
	 * @return UniqueIdentifier
	 **/
	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}

	@Override
	public boolean isSet() {
		// This method adds no checks of its own. Whether the item counts as set depends only on
		// the base item, not on the encryption fields.
		return super.isSet();
	}

	@Override
	public void loadFromNode(TElKMIPNode aNode, boolean aBerOnly) {
		int index;
		int lastIndex;
		boolean singleFieldInit = false;
		boolean singleFieldFinal = false;

		// A wrong tag returns before clear(), so the fields keep the values they had before the
		// call.
		if (!SBBufferUtils.compareContent(aNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
			// parsingError reports through one-element arrays. Copying the result and message back
			// to the fields is what records the error on this item.
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = new String[1];
			StringArrays.initialize(loadErrorMessage, 0);
			loadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", aBerOnly, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
			return;
		}

		// The fields are reset before reading, so any field missing from the node ends up false,
		// empty or null rather than keeping an earlier value.
		clear();

		// The returned index points to the payload child, and a value of -1 or less means the base
		// item could not be read. Note that isSet() is still checked at the end on both paths.
		index = baseLoadFromNode(aNode, true);
		if (index <= -1) {
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = new String[1];
			StringArrays.initialize(loadErrorMessage, 0);
			loadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", aBerOnly, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		} else {
			TElKMIPNode payloadNode = aNode.getChildNode(index);

			lastIndex = payloadNode.getChildNodesCount() - 1;

			// This guard is needed because the do-while body runs at least once. With no children,
			// getChildNode(0) would be called on an empty payload.
			if (lastIndex >= 0) {
				int iterator = -1;
				boolean singleFieldIdentifier = false;
				boolean singleFieldParams = false;
				boolean singleFieldData = false;
				boolean singleFieldIV = false;
				boolean singleFieldCorr = false;
				// The loop visits every child from 0 to lastIndex once. Each tag may appear only
				// once and a repeat is reported with code 3. A tag not listed here is reported
				// with code 2, and structural errors use code 5.
				do {
					++iterator;
					if (!SBBufferUtils.compareContent(payloadNode.getChildNode(iterator).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
						if (!SBBufferUtils.compareContent(payloadNode.getChildNode(iterator).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS)) {
							if (!SBBufferUtils.compareContent(payloadNode.getChildNode(iterator).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)) {
								if (!SBBufferUtils.compareContent(payloadNode.getChildNode(iterator).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE)) {
									if (!SBBufferUtils.compareContent(payloadNode.getChildNode(iterator).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE)) {
										if (SBBufferUtils.compareContent(payloadNode.getChildNode(iterator).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR)) {
											if (!singleFieldInit) {
												singleFieldInit = true;
											} else {
												int[] loadResult = {FLoadResult};
												String[] loadErrorMessage = new String[1];
												StringArrays.initialize(loadErrorMessage, 0);
												loadErrorMessage[0] = FLoadErrorMessage;
												SBKMIPCommon.parsingError(3, "Message contains duplicate fields", aBerOnly, loadResult, loadErrorMessage);
												FLoadResult = loadResult[0];
												FLoadErrorMessage = loadErrorMessage[0];
											}
											FInitIndicator = payloadNode.getChildNode(iterator).getValueAsBoolean();
										} else {
											if (SBBufferUtils.compareContent(payloadNode.getChildNode(iterator).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR)) {
												if (!singleFieldFinal) {
													singleFieldFinal = true;
												} else {
													int[] loadResult = {FLoadResult};
													String[] loadErrorMessage = new String[1];
													StringArrays.initialize(loadErrorMessage, 0);
													loadErrorMessage[0] = FLoadErrorMessage;
													SBKMIPCommon.parsingError(3, "Message contains duplicate fields", aBerOnly, loadResult, loadErrorMessage);
													FLoadResult = loadResult[0];
													FLoadErrorMessage = loadErrorMessage[0];
												}
												FFinalIndicator = payloadNode.getChildNode(iterator).getValueAsBoolean();
											} else {
												int[] loadResult = {FLoadResult};
												String[] loadErrorMessage = new String[1];
												StringArrays.initialize(loadErrorMessage, 0);
												loadErrorMessage[0] = FLoadErrorMessage;
												SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", aBerOnly, loadResult, loadErrorMessage);
												FLoadResult = loadResult[0];
												FLoadErrorMessage = loadErrorMessage[0];
											}
										}
									} else {
										if (!singleFieldCorr) {
											singleFieldCorr = true;
										} else {
											int[] loadResult = {FLoadResult};
											String[] loadErrorMessage = new String[1];
											StringArrays.initialize(loadErrorMessage, 0);
											loadErrorMessage[0] = FLoadErrorMessage;
											SBKMIPCommon.parsingError(3, "Message contains duplicate fields", aBerOnly, loadResult, loadErrorMessage);
											FLoadResult = loadResult[0];
											FLoadErrorMessage = loadErrorMessage[0];
										}
										FCorrelationValue = payloadNode.getChildNode(iterator).getValueAsByteArray();
									}
								} else {
									if (!singleFieldIV) {
										singleFieldIV = true;
									} else {
										int[] loadResult = {FLoadResult};
										String[] loadErrorMessage = new String[1];
										StringArrays.initialize(loadErrorMessage, 0);
										loadErrorMessage[0] = FLoadErrorMessage;
										SBKMIPCommon.parsingError(3, "Message contains duplicate fields", aBerOnly, loadResult, loadErrorMessage);
										FLoadResult = loadResult[0];
										FLoadErrorMessage = loadErrorMessage[0];
									}
									FIVCounterNonce = payloadNode.getChildNode(iterator).getValueAsByteArray();
								}
							} else {
								if (!singleFieldData) {
									singleFieldData = true;
								} else {
									int[] loadResult = {FLoadResult};
									String[] loadErrorMessage = new String[1];
									StringArrays.initialize(loadErrorMessage, 0);
									loadErrorMessage[0] = FLoadErrorMessage;
									SBKMIPCommon.parsingError(3, "Message contains duplicate fields", aBerOnly, loadResult, loadErrorMessage);
									FLoadResult = loadResult[0];
									FLoadErrorMessage = loadErrorMessage[0];
								}
								FData = payloadNode.getChildNode(iterator).getValueAsByteArray();
							}
						} else {
							if (!singleFieldParams) {
								singleFieldParams = true;
							} else {
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = new String[1];
								StringArrays.initialize(loadErrorMessage, 0);
								loadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", aBerOnly, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}
							// A fresh parameters object is built for each occurrence and fills
							// itself from the child node.
							FCryptographicParameters = new TElKMIPCryptographicParameters();
							try {
								FCryptographicParameters.loadFromNode(payloadNode.getChildNode(iterator), false);
							} catch (Throwable error) {
								// If parsing the parameters throws, the partly loaded object is
								// released and the field is cleared. Only then is the failure
								// reported as an invalid-parameters error.
								Object[] o = {FCryptographicParameters};
								SBUtils.freeAndNil(o);
								FCryptographicParameters = (TElKMIPCryptographicParameters)o[0];
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = new String[1];
								StringArrays.initialize(loadErrorMessage, 0);
								loadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(5, "Invalid Cryptographic Parameters", aBerOnly, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}
						}
					} else {
						if (!singleFieldIdentifier) {
							singleFieldIdentifier = true;
						} else {
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = new String[1];
							StringArrays.initialize(loadErrorMessage, 0);
							loadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", aBerOnly, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
						FUniqueIdentifier = payloadNode.getChildNode(iterator).getValueAsString();
					}
				} while (!(lastIndex <= iterator));
			}
		}

		if (!isSet()) {
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = new String[1];
			StringArrays.initialize(loadErrorMessage, 0);
			loadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", aBerOnly, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}
	}

	/**
	 * Value property
	 * 
	 * (Optional, Octet String) Used to correlate client-generated random values with values sent by the server 
	 * @param aValue Value
	 **/
	public final void setCorrelationValue(byte[] aValue) {
		// The stored array is a copy, so changing the caller's array afterwards does not alter the
		// request.
		FCorrelationValue = SBBufferUtils.cloneArray(aValue);
	}

	/**
	 * Value property
	 * 
	 * (Optional, Structure) A list of attributes associated with an object that are relevant to  encryption. 
	 * @param aValue CryptographicParameters
	 **/
	public final void setCryptographicParameters(TElKMIPCryptographicParameters aValue) {
		// Any current parameters object is released first, so passing null leaves the field
		// cleared.
		if (FCryptographicParameters != null) {
			Object[] o = {FCryptographicParameters};
			SBUtils.freeAndNil(o);
			FCryptographicParameters = (TElKMIPCryptographicParameters)o[0];
		}
		if (aValue != null) {
			// A new instance receives a copy of aValue, so the caller keeps ownership of the
			// object it passed in.
			FCryptographicParameters = new TElKMIPCryptographicParameters();
			FCryptographicParameters.assign(aValue);
		}
	}

	/**
	 * Value property
	 * 
	 * (Optional, Octet String) The data to be encrypted. 
	 * @param aValue Data
	 **/
	public final void setData(byte[] aValue) {
		// The stored array is a copy, so the caller can reuse its buffer without affecting the
		// request.
		FData = SBBufferUtils.cloneArray(aValue);
	}

	/**
	 * Value property
	 * 
	 * (Boolean) A Boolean value indicating whether this operation is for the conclusion of a multi-part encryption. 
	 * @param aValue FinalIndicator
	 **/
	public void setFinalIndicator(boolean aValue) {
		FFinalIndicator = aValue;
	}

	/**
	 * Value property
	 * 
	 * (Optional, Octet String) A counter, nonce or initialization vector used for multi-part encryption. When this field is included in an encryption request, its value SHALL be stored on the server.
 Such that it can be returned later in an encryption response. 
	 * @param aValue IVCounterNonce
	 **/
	public final void setIVCounterNonce(byte[] aValue) {
		// The stored array is a copy, so the IV/counter/nonce cannot change after it has been set.
		FIVCounterNonce = SBBufferUtils.cloneArray(aValue);
	}

	/**
	 * Value property
	 * 
	 * (Optional, Boolean) A Boolean value indicating whether this operation is for the initialization of a multi-part encryption. 
	 * @param aValue InitIndicator
	 **/
	public void setInitIndicator(boolean aValue) {
		FInitIndicator = aValue;
	}

	/**
	 * Value property
	 * 
	 * The unique identifier of the symmetric key or asymmetric key for encryption.
	 * @param aValue UniqueIdentifier
	 **/
	public void setUniqueIdentifier(String aValue) {
		FUniqueIdentifier = aValue;
	}
}
