/*
 * Represents a join-split-key request batch item: an object type, an ordered list of unique
 * identifiers, an optional secret data type and an optional template attribute, all carried in a
 * request payload node. saveToNode builds that payload under the given batch-item node after the
 * base writes its own children. loadFromNode reverses this by clearing, finding the payload with
 * baseLoadFromNode and handling each child according to its tag. Both paths are gated by isSet:
 * saving refuses an item without an object type and at least one identifier, and loading reports
 * such an item as invalid. Parse problems go to SBKMIPCommon.parsingError with a numeric code, and
 * FLoadResult and FLoadErrorMessage pass in and out through one-element arrays.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPJoinSplitKeyRequest extends TElKMIPRequestBatchItem {
	@Override
	public void saveToNode(obnorix.KMIPCommon.TElKMIPNode node) {
		// isSet is checked before super.saveToNode, so an incomplete item throws before anything
		// is added to node.
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		
		super.saveToNode(node);
		// Because it is added after super.saveToNode, the payload follows the base children in
		// node's child order; idx1 is its index, and every later field goes under it.
		int idx1 = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		node.getChildNode(idx1).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE), 5, FObjectType, null));
		// The loop runs i from 0 through stop inclusive. With an empty list stop is -1, so the
		// guard fails and no identifier node is written. Three identifiers give i = 0, 1, 2, and
		// then 2 != 2 ends the loop.
		int i = 0;
		int stop = FUniqueIdentifiers.getCount() - 1;
		if (i <= stop)
			do {
				node.getChildNode(idx1).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifiers.getString(i)));
			} while (i++ != stop);
		
		// A secret data type of 0 means unset and is omitted. The template is written through a
		// save context on the payload node only when it reports isSet.
		if (FSecretDataType > 0)
			node.getChildNode(idx1).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA_TYPE), 5, FSecretDataType, null));
		if (FTemplateAttribute.isSet()) {
			FTemplateAttribute.saveToNode(KMIPNodeHelper.createSaveContext(node, idx1, null, node.getChildNode(idx1)), TSBKMIPTemplateAttributeType.tatDefault);
		}
	}
	public TElKMIPJoinSplitKeyRequest() {
	}
	/**
	 * Chains to the id constructor first so the collections exist, then validates objectType
	 * through setObjectType, which throws outside 1..9.
	 */
	public TElKMIPJoinSplitKeyRequest(int objectType, byte[] id) {
		this(id);
		setObjectType(objectType);
	}
	public TElKMIPJoinSplitKeyRequest(byte[] id) {
		// 41 is the operation code passed to the base; the response's convenience constructor
		// passes the same value.
		super(41, id);
		FUniqueIdentifiers = new TElStringList();
		FTemplateAttribute = new TElKMIPTemplateAttribute();
		FObjectType = 0;
		FSecretDataType = 0;
	}
	@Override
	public void Destroy() {
		// freeAndNil receives a one-element array so it can replace the reference, and the field
		// is then reassigned from that slot. Both owned members are released before super.Destroy.
		Object[] templateAttributeRef = {FTemplateAttribute};
		SBUtils.freeAndNil(templateAttributeRef);
		FTemplateAttribute = (TElKMIPTemplateAttribute)templateAttributeRef[0];
		Object[] uniqueIdentifiersRef = {FUniqueIdentifiers};
		SBUtils.freeAndNil(uniqueIdentifiersRef);
		FUniqueIdentifiers = (TElStringList)uniqueIdentifiersRef[0];
		super.Destroy();
	}
	public final int addUniqueIdentifier(String value) {
		return FUniqueIdentifiers.add(value);
	}
	@Override
	public void assign(obnorix.KMIPCommon.TElKMIPRequestBatchItem source) {
		// The type check comes before super.assign, so a mismatched source throws and leaves this
		// object unchanged.
		if (!(source instanceof obnorix.KMIPCommon.TElKMIPJoinSplitKeyRequest))
			throw new EElKMIPError("Invalid type cast");
		
		super.assign(source);
		TElKMIPJoinSplitKeyRequest request = (TElKMIPJoinSplitKeyRequest)source;
		FObjectType = request.getObjectType();
		FSecretDataType = request.getSecretDataType();
		// Clearing first makes assign replace the identifier list rather than append to it, and
		// the copy keeps the source order.
		FUniqueIdentifiers.clear();
		for (int i = 0, stop = request.getUniqueIdentifiersCount() - 1; i <= stop; i++)
			FUniqueIdentifiers.add(request.getUniqueIdentifiers(i));
		FTemplateAttribute.assign(request.getTemplateAttribute());
	}
	@Override
	public void clear() {
		super.clear();
		FObjectType = 0;
		FSecretDataType = 0;
		FUniqueIdentifiers.clear();
		FTemplateAttribute.clear();
	}
	public final void clearUniqueIdentifiers() {
		FUniqueIdentifiers.clear();
	}
	public int getObjectType() {
		return FObjectType;
	}
	public int getSecretDataType() {
		return FSecretDataType;
	}
	public TElKMIPTemplateAttribute getTemplateAttribute() {
		return FTemplateAttribute;
	}
	public final String getUniqueIdentifier(int index) {
		return getUniqueIdentifiers(index);
	}
	public final String getUniqueIdentifiers(int index) {
		// An index equal to or beyond the count raises EElKMIPError instead of reaching the list.
		if (FUniqueIdentifiers.getCount() > index)
			return FUniqueIdentifiers.getString(index);
		else
			throw new EElKMIPError("List index out of bounds");
	}
	public final int getUniqueIdentifiersCount() {
		return FUniqueIdentifiers.getCount();
	}
	@Override
	public boolean isSet() {
		// The secret data type and template attribute are optional; the item is complete with an
		// object type above 0 and at least one identifier.
		return (super.isSet() && FObjectType > 0 && FUniqueIdentifiers.getCount() > 0);
	}
	@Override
	public void loadFromNode(obnorix.KMIPCommon.TElKMIPNode node, boolean raiseErrors)  {
		if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))) {
			// parsingError receives the current result and message in one-element arrays and may
			// change them; both are copied back into the fields after the call. The same pattern
			// repeats for every error below.
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = new String[1];
			ArrayHelper.initStringArray(loadErrorMessage, 0);
			loadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", raiseErrors, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		} else {
			// clear() resets every field so nothing from an earlier load or assignment survives,
			// and the identifier list starts empty before additions.
			clear();
			boolean objectTypeFound = false;
			boolean uniqueIdentifiersFound = false;
			boolean templateAttributFound = false;
			// A non-negative result is the index of the payload child; node is rebound to it and
			// its children are scanned.
			int baseNode = baseLoadFromNode(node, true);
			if (baseNode > -1) {
				node = node.getChildNode(baseNode);
				int i = 0;
				int stop = node.getChildNodesCount() - 1;
				if (i <= stop)
					do {
						if (SBUtils.compareContent(node.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE))) {
							// A repeated object type is reported, and if parsingError returns, the
							// later value still overwrites the earlier one.
							if (!objectTypeFound)
								objectTypeFound = true;
							else {
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = new String[1];
								ArrayHelper.initStringArray(loadErrorMessage, 0);
								loadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}

							// The value is stored before it is range-checked, so an out-of-range
							// type stays in FObjectType after parsingError returns. For example, 0
							// maps to 0x7FFFFFFF in the check below, which is not below the bound.
							FObjectType = node.getChildNode(i).getValueAsInteger();
							// unsigned comparison: accepts values 1..9
							if (!(((FObjectType - 1) ^ 0x80000000) < -2147483639)) {
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = new String[1];
								ArrayHelper.initStringArray(loadErrorMessage, 0);
								loadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(4, "Unknown Object Type", raiseErrors, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}

						} else if (SBUtils.compareContent(node.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
							addUniqueIdentifier(node.getChildNode(i).getValueAsString());
						else if (SBUtils.compareContent(node.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA_TYPE))) {
							if (!uniqueIdentifiersFound)
								uniqueIdentifiersFound = true;
							else {
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = new String[1];
								ArrayHelper.initStringArray(loadErrorMessage, 0);
								loadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}

							// As with the object type, the value is kept even when it is out of
							// range. For example, 3 gives 2 ^ 0x80000000 = -2147483646, which is
							// not below the bound, so it is reported.
							FSecretDataType = node.getChildNode(i).getValueAsInteger();
							// unsigned comparison: accepts values 1..2
							if (!(((FSecretDataType - 1) ^ 0x80000000) < -2147483646)) {
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = new String[1];
								ArrayHelper.initStringArray(loadErrorMessage, 0);
								loadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(4, "Unknown Secret Data Type", raiseErrors, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}

						} else if (SBUtils.compareContent(node.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))) {
							if (!templateAttributFound)
								templateAttributFound = true;
							else {
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = new String[1];
								ArrayHelper.initStringArray(loadErrorMessage, 0);
								loadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}

							// Throwable is caught so that any failure inside the template parser,
							// checked or not, becomes an Invalid Attribute error; if parsingError
							// returns, the scan moves on to the next child.
							try {
								FTemplateAttribute.loadFromNode(node.getChildNode(i));
							} catch (java.lang.Throwable e ) {
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = new String[1];
								ArrayHelper.initStringArray(loadErrorMessage, 0);
								loadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(5, "Invalid Attribute", raiseErrors, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}
						} else {
							// Any tag other than the four handled above is reported as unknown
							// rather than skipped silently.
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = new String[1];
							ArrayHelper.initStringArray(loadErrorMessage, 0);
							loadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", raiseErrors, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
					} while (i++ != stop);
				
			} else {
				// With no payload, this reports an invalid batch item. The isSet check below
				// reports it again, since clear() left FObjectType at 0.
				int[] loadResult = {FLoadResult};
				String[] loadErrorMessage = new String[1];
				ArrayHelper.initStringArray(loadErrorMessage, 0);
				loadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseErrors, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
			// This final completeness check catches payloads that lack an object type or any
			// unique identifier.
			if (!isSet()) {
				int[] loadResult = {FLoadResult};
				String[] loadErrorMessage = new String[1];
				ArrayHelper.initStringArray(loadErrorMessage, 0);
				loadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseErrors, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
		}
	}
	public final void removeUniqueIdentifier(int index) {
		FUniqueIdentifiers.removeAt(index);
	}
	public final void setObjectType(int newValue) {
		// Uses the same unsigned range check as loadFromNode: newValue - 1 must lie in 0..8, so
		// 1..9 pass, while 0 or negative values throw and leave FObjectType unchanged.
		if (!(((newValue - 1) ^ 0x80000000) < -2147483639))
			throw new EElKMIPError("Unknown Object Type");
		
		FObjectType = newValue;
	}
	public final void setSecretDataType(int newValue) {
		// Accepts 1..2. For example, 2 gives 1 ^ 0x80000000 = -2147483647, which is below
		// -2147483646, so the value is stored.
		if (!(((newValue - 1) ^ 0x80000000) < -2147483646))
			throw new EElKMIPError("Unknown Secret Data Type");
		
		FSecretDataType = newValue;
	}

	/**
	 * Kept in insertion order; saveToNode writes one unique-identifier node per entry in that
	 * order.
	 */
	protected TElStringList FUniqueIdentifiers;
	protected TElKMIPTemplateAttribute FTemplateAttribute;
	/**
	 * 0 means unset; setObjectType stores only 1..9, and setSecretDataType stores only 1..2 into
	 * FSecretDataType.
	 */
	protected int FObjectType;
	protected int FSecretDataType;

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
