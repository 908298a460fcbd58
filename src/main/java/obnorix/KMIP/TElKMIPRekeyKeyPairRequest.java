/*
 * Models a KMIP rekey-key-pair request: the private key's unique identifier, an offset and three
 * template attributes (common, private key and public key), on top of the base request batch item.
 * loadFromNode clears the object and fills it from the children of the node whose index
 * baseLoadFromNode returns. Wrong tags, duplicates, unknown fields and attribute failures are
 * reported through SBKMIPCommon.parsingError into FLoadResult and FLoadErrorMessage. saveToNode
 * writes a request payload holding only the fields that are present. isSet adds no checks of its
 * own, so every payload field is optional. The three template attributes belong to this object and
 * are freed in Destroy.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRekeyKeyPairRequest extends TElKMIPRequestBatchItem {
	/**
	 * Optional; saveToNode writes it only when it is non-null and non-empty.
	 */
	protected String FPrivateKeyUniqueIdentifier;

	/**
	 * Zero means unset: saveToNode writes the offset only when it is greater than 0, so negative
	 * values are dropped as well.
	 */
	protected int FOffSet;

	/**
	 * This and the two attributes below are owned instances that clear, assign and loadFromNode
	 * fill in place.
	 */
	protected TElKMIPTemplateAttribute FCommonTemplateAttribute;

	protected TElKMIPTemplateAttribute FPrivateKeyTemplateAttribute;

	protected TElKMIPTemplateAttribute FPublicKeyTemplateAttribute;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public TElKMIPRekeyKeyPairRequest(int Operation, byte[] RequestPayload) {
		super(Operation, RequestPayload);
	}

	@Override
	public void Destroy() {
		// Each attribute is wrapped in a one-element array so freeAndNil can replace the
		// reference, and the result is written back to its field before the base class is
		// destroyed.
		Object[] commonRef = {FCommonTemplateAttribute};
		SBUtils.freeAndNil(commonRef);
		FCommonTemplateAttribute = (TElKMIPTemplateAttribute) commonRef[0];
		Object[] privateRef = {FPrivateKeyTemplateAttribute};
		SBUtils.freeAndNil(privateRef);
		FPrivateKeyTemplateAttribute = (TElKMIPTemplateAttribute) privateRef[0];
		Object[] publicRef = {FPublicKeyTemplateAttribute};
		SBUtils.freeAndNil(publicRef);
		FPublicKeyTemplateAttribute = (TElKMIPTemplateAttribute) publicRef[0];
		super.Destroy();
	}

	public TElKMIPRekeyKeyPairRequest() {
	}

	public TElKMIPRekeyKeyPairRequest(String PrivateKeyUniqueIdentifier, byte[] RequestPayload) {
		// Passes operation code 29 to the base item, starts with an offset of 0 and creates the
		// three attributes that clear, assign and the loader depend on.
		super(29, RequestPayload);
		FPrivateKeyUniqueIdentifier = PrivateKeyUniqueIdentifier;
		FOffSet = 0;
		FCommonTemplateAttribute = new TElKMIPTemplateAttribute();
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	@Override
	public void assign(TElKMIPRequestBatchItem Value) {
		TElKMIPRekeyKeyPairRequest O;
		// Any other batch item type is rejected with EElKMIPError before the base fields are
		// copied.
		if (Value instanceof TElKMIPRekeyKeyPairRequest == false) {
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(Value);
		O = (TElKMIPRekeyKeyPairRequest) Value;

		FPrivateKeyUniqueIdentifier = O.getPrivateKeyUniqueIdentifier();
		FOffSet = O.getOffSet();
		// Attributes are copied into this object's own instances, so source and target never share
		// attribute objects.
		FCommonTemplateAttribute.assign(O.getCommonTemplateAttribute());
		FPrivateKeyTemplateAttribute.assign(O.getPrivateKeyTemplateAttribute());
		FPublicKeyTemplateAttribute.assign(O.getPublicKeyTemplateAttribute());
	}

	@Override
	public void clear() {
		super.clear();

		// After clear every payload field is empty, yet isSet may still be true because it checks
		// only the base fields.
		FPrivateKeyUniqueIdentifier = "";
		FOffSet = 0;
		FCommonTemplateAttribute.clear();
		FPrivateKeyTemplateAttribute.clear();
		FPublicKeyTemplateAttribute.clear();
	}

	public TElKMIPTemplateAttribute getCommonTemplateAttribute() {
		return FCommonTemplateAttribute;
	}

	public int getOffSet() {
		return FOffSet;
	}

	public TElKMIPTemplateAttribute getPrivateKeyTemplateAttribute() {
		return FPrivateKeyTemplateAttribute;
	}

	public String getPrivateKeyUniqueIdentifier() {
		return FPrivateKeyUniqueIdentifier;
	}

	public TElKMIPTemplateAttribute getPublicKeyTemplateAttribute() {
		return FPublicKeyTemplateAttribute;
	}

	@Override
	public boolean isSet() {
		// No payload field is required. A request with only valid base fields passes, and
		// saveToNode then writes an empty payload node.
		return super.isSet();
	}

	@Override
	public void loadFromNode(TElKMIPNode Node_, boolean Strict) {
		TElKMIPNode Node2;
		int I;
		int Idx;
		boolean UUID;
		boolean OffSet;
		boolean CTAttr;
		boolean PRTAttr;
		boolean PUTAttr;

		if (!SBBufferUtils.compareContent(Node_.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
			// parsingError receives the current result and message through one-element arrays, and
			// the updated values are copied back afterwards. On a wrong tag the method returns
			// before clear, so earlier content stays.
			int[] resultRef = new int[1];
			resultRef[0] = FLoadResult;
			String[] messageRef = new String[1];
			ArrayHelper.initStringArray(messageRef, 0);
			messageRef[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", Strict, 
			resultRef, 
			messageRef);
			FLoadResult = resultRef[0];
			FLoadErrorMessage = messageRef[0];
			return;
		}
		clear();
		I = baseLoadFromNode(Node_, true);
		// With no child index to read, code 5 is reported here. The isSet check at the end may
		// report code 5 again if the base fields are also missing.
		if (I <= -1) {
			int[] resultRef = new int[1];
			resultRef[0] = FLoadResult;
			String[] messageRef = new String[1];
			ArrayHelper.initStringArray(messageRef, 0);
			messageRef[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", Strict, 
			resultRef, 
			messageRef);
			FLoadResult = resultRef[0];
			FLoadErrorMessage = messageRef[0];
		} else {
			Node2 = Node_.getChildNode(I);
			I = Node2.getChildNodesCount() - 1;
			if (I >= 0) {
				UUID = false;
				OffSet = false;
				CTAttr = false;
				PRTAttr = false;
				PUTAttr = false;
				Idx = -1;
				do {
					Idx += 1;
					if (SBBufferUtils.compareContent(Node2.getChildNode(Idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER)) {
						// A repeated tag is reported with code 3, but its value is still read, so
						// the last occurrence wins; the offset and the three attribute branches
						// behave the same way.
						if (UUID) {
							int[] resultRef = new int[1];
							resultRef[0] = FLoadResult;
							String[] messageRef = new String[1];
							ArrayHelper.initStringArray(messageRef, 0);
							messageRef[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, 
							resultRef, 
							messageRef);
							FLoadResult = resultRef[0];
							FLoadErrorMessage = messageRef[0];
						}
						UUID = true;
						FPrivateKeyUniqueIdentifier = Node2.getChildNode(Idx).getValueAsString();
					} else if (SBBufferUtils.compareContent(Node2.getChildNode(Idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET)) {
						if (OffSet) {
							int[] resultRef = new int[1];
							resultRef[0] = FLoadResult;
							String[] messageRef = new String[1];
							ArrayHelper.initStringArray(messageRef, 0);
							messageRef[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, 
							resultRef, 
							messageRef);
							FLoadResult = resultRef[0];
							FLoadErrorMessage = messageRef[0];
						}
						OffSet = true;
						FOffSet = Node2.getChildNode(Idx).getValueAsInteger();
					} else if (SBBufferUtils.compareContent(Node2.getChildNode(Idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE)) {
						if (CTAttr) {
							int[] resultRef = new int[1];
							resultRef[0] = FLoadResult;
							String[] messageRef = new String[1];
							ArrayHelper.initStringArray(messageRef, 0);
							messageRef[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, 
							resultRef, 
							messageRef);
							FLoadResult = resultRef[0];
							FLoadErrorMessage = messageRef[0];
						}
						CTAttr = true;
						try {
							FCommonTemplateAttribute.loadFromNode(Node2.getChildNode(Idx));
						}
						catch (Throwable e) {
							int[] resultRef = new int[1];
							resultRef[0] = FLoadResult;
							String[] messageRef = new String[1];
							ArrayHelper.initStringArray(messageRef, 0);
							messageRef[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(5, "Invalid Attribute", Strict, 
							resultRef, 
							messageRef);
							FLoadResult = resultRef[0];
							FLoadErrorMessage = messageRef[0];
						}
					} else if (SBBufferUtils.compareContent(Node2.getChildNode(Idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE)) {
						if (PRTAttr) {
							int[] resultRef = new int[1];
							resultRef[0] = FLoadResult;
							String[] messageRef = new String[1];
							ArrayHelper.initStringArray(messageRef, 0);
							messageRef[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, 
							resultRef, 
							messageRef);
							FLoadResult = resultRef[0];
							FLoadErrorMessage = messageRef[0];
						}
						PRTAttr = true;
						try {
							FPrivateKeyTemplateAttribute.loadFromNode(Node2.getChildNode(Idx));
						}
						catch (Throwable e) {
							int[] resultRef = new int[1];
							resultRef[0] = FLoadResult;
							String[] messageRef = new String[1];
							ArrayHelper.initStringArray(messageRef, 0);
							messageRef[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(5, "Invalid Attribute", Strict, 
							resultRef, 
							messageRef);
							FLoadResult = resultRef[0];
							FLoadErrorMessage = messageRef[0];
						}
					} else if (SBBufferUtils.compareContent(Node2.getChildNode(Idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE)) {
						if (PUTAttr) {
							int[] resultRef = new int[1];
							resultRef[0] = FLoadResult;
							String[] messageRef = new String[1];
							ArrayHelper.initStringArray(messageRef, 0);
							messageRef[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, 
							resultRef, 
							messageRef);
							FLoadResult = resultRef[0];
							FLoadErrorMessage = messageRef[0];
						}
						PUTAttr = true;
						try {
							FPublicKeyTemplateAttribute.loadFromNode(Node2.getChildNode(Idx));
						}
						catch (Throwable e) {
							int[] resultRef = new int[1];
							resultRef[0] = FLoadResult;
							String[] messageRef = new String[1];
							ArrayHelper.initStringArray(messageRef, 0);
							messageRef[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(5, "Invalid Attribute", Strict, 
							resultRef, 
							messageRef);
							FLoadResult = resultRef[0];
							FLoadErrorMessage = messageRef[0];
						}
					} else {
						// Any tag outside the five handled ones is reported with code 2 and
						// otherwise ignored.
						int[] resultRef = new int[1];
						resultRef[0] = FLoadResult;
						String[] messageRef = new String[1];
						ArrayHelper.initStringArray(messageRef, 0);
						messageRef[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", Strict, 
						resultRef, 
						messageRef);
						FLoadResult = resultRef[0];
						FLoadErrorMessage = messageRef[0];
					}
				}
				while (!(I <= Idx));
			}
		}
		// Runs after the scan even when errors were already reported; a failing base isSet gives
		// code 5.
		if (!isSet()) {
			int[] resultRef = new int[1];
			resultRef[0] = FLoadResult;
			String[] messageRef = new String[1];
			ArrayHelper.initStringArray(messageRef, 0);
			messageRef[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", Strict, 
			resultRef, 
			messageRef);
			FLoadResult = resultRef[0];
			FLoadErrorMessage = messageRef[0];
		}
	}

	@Override
	public void saveToNode(TElKMIPNode Node_) {
		int Idx;
		// An unset item is rejected with EElKMIPError before anything is written to the node.
		if (!isSet()) {
			throw new EElKMIPError("Invalid Batch Item");
		}
		super.saveToNode(Node_);

		// The request payload node is always added, and the fields are appended to it in a fixed
		// order: identifier, offset, then the common, private and public template attributes.
		Idx = Node_.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		if ((FPrivateKeyUniqueIdentifier != null) && (FPrivateKeyUniqueIdentifier.length() != 0)) {
			Node_.getChildNode(Idx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER), 7, FPrivateKeyUniqueIdentifier));
		}
		if (FOffSet > 0) {
			// Written as a type-10 node: an offset of 0 adds nothing, while 5 adds one offset
			// child holding 5.
			Node_.getChildNode(Idx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET), 10, FOffSet, null));
		}
		if (FCommonTemplateAttribute.isSet()) {
			// addChildAndGetNode supplies the child node that receives each attribute, and each
			// attribute is saved with its own kind value: tatCommon, tatPrivate or tatPublic.
			FCommonTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(Node_, Idx, null, Node_.getChildNode(Idx)), TSBKMIPTemplateAttributeType.tatCommon);
		}
		if (FPrivateKeyTemplateAttribute.isSet()) {
			FPrivateKeyTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(Node_, Idx, null, Node_.getChildNode(Idx)), TSBKMIPTemplateAttributeType.tatPrivate);
		}
		if (FPublicKeyTemplateAttribute.isSet()) {
			FPublicKeyTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(Node_, Idx, null, Node_.getChildNode(Idx)), TSBKMIPTemplateAttributeType.tatPublic);
		}
	}

	/**
	 * No range check is made here; any value of 0 or below means saveToNode leaves the offset out.
	 */
	public void setOffSet(int Value) {
		FOffSet = Value;
	}

	/**
	 * A null or empty value leaves the identifier out of the saved payload but does not make isSet
	 * fail.
	 */
	public void setPrivateKeyUniqueIdentifier(String Value) {
		FPrivateKeyUniqueIdentifier = Value;
	}


}
