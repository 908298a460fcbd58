/*
 * Represents the response to the join-split-key request: a single unique identifier plus an
 * optional template attribute in a response payload. When FResultStatus is 1 the item carries no
 * payload: saveToNode writes only the base fields, and isSet does not require an identifier.
 * loadFromNode follows the request parser, but a missing payload is not reported by itself and is
 * left to the final isSet check.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPJoinSplitKeyResponse extends TElKMIPResponseBatchItem {
	@Override
	public void saveToNode(obnorix.KMIPCommon.TElKMIPNode node) {
		// Completeness is checked before super.saveToNode, so an incomplete item throws before
		// node is touched.
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		
		super.saveToNode(node);
		// Status 1 items get no payload at all, which matches isSet not requiring an identifier in
		// that case.
		if (FResultStatus != 1) {
			int idx1 = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			node.getChildNode(idx1).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
			if (FTemplateAttribute.isSet()) {
				FTemplateAttribute.saveToNode(KMIPNodeHelper.createSaveContext(node, idx1, null, node.getChildNode(idx1)), TSBKMIPTemplateAttributeType.tatDefault);
			}
		}
	}
	/**
	 * Only the template attribute is created here; FUniqueIdentifier stays null until it is set or
	 * loaded, and isSet tolerates that.
	 */
	public TElKMIPJoinSplitKeyResponse() {
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
	public TElKMIPJoinSplitKeyResponse(int operation, int version, byte[] id) {
		super(operation, version, id);
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
	/**
	 * Like the other constructors, this one creates the template attribute.
	 */
	public TElKMIPJoinSplitKeyResponse(int version, String uniqueIdentifier, byte[] id) {
		// Passes the fixed operation code 41, the same one the request hands to its base, instead
		// of taking the operation from the caller.
		super(41, version, id);
		FUniqueIdentifier = uniqueIdentifier;
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
	@Override
	public void Destroy() {
		Object[] templateAttributeRef = {FTemplateAttribute};
		SBUtils.freeAndNil(templateAttributeRef);
		FTemplateAttribute = (TElKMIPTemplateAttribute)templateAttributeRef[0];
		super.Destroy();
	}
	@Override
	public void assign(obnorix.KMIPCommon.TElKMIPResponseBatchItem source) {
		// The type check comes before super.assign, so a mismatched source throws and leaves this
		// object unchanged.
		if (!(source instanceof obnorix.KMIPCommon.TElKMIPJoinSplitKeyResponse))
			throw new EElKMIPError("Invalid type cast");
		
		super.assign(source);
		TElKMIPJoinSplitKeyResponse response = (TElKMIPJoinSplitKeyResponse)source;
		FUniqueIdentifier = response.getUniqueIdentifier();
		FTemplateAttribute.assign(response.getTemplateAttribute());
	}
	@Override
	public void clear() {
		super.clear();
		// Clearing sets the identifier to the empty string, not null; isSet treats both as
		// missing.
		FUniqueIdentifier = "";
		FTemplateAttribute.clear();
	}
	public TElKMIPTemplateAttribute getTemplateAttribute() {
		return FTemplateAttribute;
	}
	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}
	@Override
	public boolean isSet() {
		// For example, status 1 with no identifier counts as set if the base does, while any other
		// status needs a non-empty identifier.
		return (super.isSet() && (FResultStatus == 1 || (FUniqueIdentifier != null && FUniqueIdentifier.length() > 0)));
	}
	@Override
	public void loadFromNode(obnorix.KMIPCommon.TElKMIPNode node, boolean raiseErrors)  {
		if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))) {
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = new String[1];
			ArrayHelper.initStringArray(loadErrorMessage, 0);
			loadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", raiseErrors, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		} else {
			// clear() drops the identifier and template left over from any earlier load before the
			// scan begins.
			clear();
			boolean uniqueIdentifierFound = false;
			boolean templateAttributFound = false;
			// A negative result skips the scan without its own error; when isSet then fails, the
			// check at the end reports the item.
			int baseNode = baseLoadFromNode(node, true);
			if (baseNode > -1) {
				node = node.getChildNode(baseNode);
				int i = 0;
				int stop = node.getChildNodesCount() - 1;
				if (i <= stop)
					do {
						if (SBUtils.compareContent(node.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))) {
							// A second identifier is reported as a duplicate and, if parsingError
							// returns, replaces the first.
							if (!uniqueIdentifierFound)
								uniqueIdentifierFound = true;
							else {
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = new String[1];
								ArrayHelper.initStringArray(loadErrorMessage, 0);
								loadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}

							FUniqueIdentifier = node.getChildNode(i).getValueAsString();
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

							// Throwable is caught so that any failure in the template parser
							// becomes an Invalid Attribute error; if parsingError returns, the
							// scan continues.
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
							// Only the unique identifier and template attribute tags are accepted
							// in this payload.
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = new String[1];
							ArrayHelper.initStringArray(loadErrorMessage, 0);
							loadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", raiseErrors, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
					} while (i++ != stop);
				
			}
			// Catches a non-status-1 response that ended without an identifier, including the case
			// where no payload was found.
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
	/**
	 * No validation is done here; a null or empty value is caught only by isSet, for example when
	 * saving.
	 */
	public void setUniqueIdentifier(String newValue) {
		FUniqueIdentifier = newValue;
	}

	/**
	 * Null after the no-argument and operation constructors, and empty after clear().
	 */
	protected String FUniqueIdentifier;
	protected TElKMIPTemplateAttribute FTemplateAttribute;

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
