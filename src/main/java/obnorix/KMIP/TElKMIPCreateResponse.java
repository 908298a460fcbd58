/*
 * Holds one batch item of a create response (an object type, a unique identifier and a template
 * attribute) and moves it to and from a tree of tagged nodes. loadFromNode checks the tag, clears
 * the item, lets the base class read the shared header and find the payload, then reads each
 * payload child. saveToNode writes the header through the base class, then the payload. isSet
 * gates both: saving throws when it fails, and loading reports it as an error. Each constructor
 * creates the template attribute, and Destroy frees it.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCreateResponse extends TElKMIPResponseBatchItem {
	
	
	protected int FObjectType;

	protected String FUniqueIdentifier;

	protected obnorix.KMIP.TElKMIPTemplateAttribute FTemplateAttribute;



	public final void setObjectType(int Value) {
		// valid object types lie in 1..9
		if (Integer.compareUnsigned(Value - 1, 9) >= 0) {
			throw new obnorix.KMIP.EElKMIPError("Unknown Object Type");
		}
		FObjectType = Value;
	}

	public void setUniqueIdentifier(String Value) {
		FUniqueIdentifier = Value;
	}


	@Override
	public void assign(obnorix.KMIP.TElKMIPResponseBatchItem Source) {
		// The type check runs before super.assign, so on a mismatch nothing is copied.
		if (!(Source instanceof TElKMIPCreateResponse)) {
			throw new obnorix.KMIP.EElKMIPError("Invalid type cast");
		}
		super.assign(Source);
		obnorix.KMIP.TElKMIPCreateResponse SourceRequest = (obnorix.KMIP.TElKMIPCreateResponse) Source;
		FObjectType = SourceRequest.getObjectType();
		FUniqueIdentifier = SourceRequest.getUniqueIdentifier();
		// Copies into this item's own template attribute object instead of sharing the source's
		// object.
		FTemplateAttribute.assign(SourceRequest.getTemplateAttribute());
	}

	@Override
	public void clear() {
		super.clear();
		FObjectType = 0;
		// Clearing leaves the identifier empty rather than null, unlike the no-argument
		// constructor, which leaves it null.
		FUniqueIdentifier = "";
		FTemplateAttribute.clear();
	}

	public int getObjectType() {
		return FObjectType;
	}

	public obnorix.KMIP.TElKMIPTemplateAttribute getTemplateAttribute() {
		return FTemplateAttribute;
	}

	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}

	@Override
	public boolean isSet() {
		// With a result status of 1, the item counts as set even without payload fields. Otherwise
		// it needs both a positive object type and a non-empty identifier.
		boolean result = super.isSet();
		if (result) {
			if (FResultStatus == 1)
				return true;
			if ((FObjectType > 0) && (this.FUniqueIdentifier != null) && (this.FUniqueIdentifier.length() != 0))
				return true;
		}
		return false;
	}



	@Override
	public void loadFromNode(obnorix.KMIP.TElKMIPNode Node, boolean doFree) {

		int i;
		obnorix.KMIP.TElKMIPNode ChildNode;
		int ContinuationCount;
		int PayloadIndex;
		boolean ObjectTypeFound;
		boolean UniqueIdentifierFound;
		boolean TemplateAttributeFound;
		int[] LoadResult;
		String[] ErrorMessage;

		// A wrong tag is reported before clear(), so the current contents stay untouched.
		if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
			// Load result and message go through one-element arrays so that parsingError can
			// change them, and the new values are copied back into the fields.
			LoadResult = new int[] { FLoadResult };
			ErrorMessage = new String[1];
			ArrayHelper.initStrings(ErrorMessage, 0);
			ErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", doFree, LoadResult, ErrorMessage);
			FLoadResult = LoadResult[0];
			FLoadErrorMessage = ErrorMessage[0];
			return;
		}
		clear();

		// The base class reads the common header and returns the payload's child index, or a
		// negative value when there is no payload; the payload fields are then skipped and only
		// the isSet check below runs.
		PayloadIndex = baseLoadFromNode(Node, true);
		if (PayloadIndex > -1) {
			ChildNode = Node.getChildNode(PayloadIndex);

			i = -1;
			// Because i starts at -1 and this do-while runs while the last index exceeds i, it
			// visits children 0 through count-1. A payload with no children skips the loop.
			ContinuationCount = ChildNode.getChildNodesCount() - 1;
			if (ContinuationCount >= 0) {
				ObjectTypeFound = false;
				UniqueIdentifierFound = false;
				TemplateAttributeFound = false;
				do {
					i++;
					if (SBBufferUtils.compareContent(ChildNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE)) {
						if (!ObjectTypeFound) {
							ObjectTypeFound = true;
						} else {
							LoadResult = new int[] { FLoadResult };
							ErrorMessage = new String[1];
							ArrayHelper.initStrings(ErrorMessage, 0);
							ErrorMessage[0] = FLoadErrorMessage;
							// A duplicate is reported, and the value is still read, so the later
							// occurrence overwrites the earlier one.
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", doFree, LoadResult, ErrorMessage);
							FLoadResult = LoadResult[0];
							FLoadErrorMessage = ErrorMessage[0];
						}
						// The value is stored before the range check, so an out-of-range type
						// remains in FObjectType after the error is reported.
						FObjectType = ChildNode.getChildNode(i).getValueAsInteger();
						// valid object types lie in 1..9
						if (Integer.compareUnsigned(FObjectType - 1, 9) >= 0) {
							LoadResult = new int[] { FLoadResult };
							ErrorMessage = new String[1];
							ArrayHelper.initStrings(ErrorMessage, 0);
							ErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(4, "Unknown Object Type", doFree, LoadResult, ErrorMessage);
							FLoadResult = LoadResult[0];
							FLoadErrorMessage = ErrorMessage[0];
						}
					} else {
						if (SBBufferUtils.compareContent(ChildNode.getChildNode(i).getTagName(),
								SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
							if (!UniqueIdentifierFound) {
								UniqueIdentifierFound = true;
							} else {
								LoadResult = new int[] { FLoadResult };
								ErrorMessage = new String[1];
								ArrayHelper.initStrings(ErrorMessage, 0);
								ErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", doFree, LoadResult, ErrorMessage);
								FLoadResult = LoadResult[0];
								FLoadErrorMessage = ErrorMessage[0];
							}
							FUniqueIdentifier = ChildNode.getChildNode(i).getValueAsString();
						} else {
							if (SBBufferUtils.compareContent(ChildNode.getChildNode(i).getTagName(),
									SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE)) {
								if (!TemplateAttributeFound) {
									TemplateAttributeFound = true;
								} else {
									LoadResult = new int[] { FLoadResult };
									ErrorMessage = new String[1];
									ArrayHelper.initStrings(ErrorMessage, 0);
									ErrorMessage[0] = FLoadErrorMessage;
									SBKMIPCommon.parsingError(3, "Message contains duplicate fields", doFree, LoadResult, ErrorMessage);
									FLoadResult = LoadResult[0];
									FLoadErrorMessage = ErrorMessage[0];
								}
								try {
									FTemplateAttribute.loadFromNode(ChildNode.getChildNode(i));
								} catch (java.lang.Throwable e) {
									LoadResult = new int[] { FLoadResult };
									ErrorMessage = new String[1];
									ArrayHelper.initStrings(ErrorMessage, 0);
									ErrorMessage[0] = FLoadErrorMessage;
									SBKMIPCommon.parsingError(5, "Invalid Attribute", doFree, LoadResult, ErrorMessage);
									FLoadResult = LoadResult[0];
									FLoadErrorMessage = ErrorMessage[0];
								}
							} else {
								LoadResult = new int[] { FLoadResult };
								ErrorMessage = new String[1];
								ArrayHelper.initStrings(ErrorMessage, 0);
								ErrorMessage[0] = FLoadErrorMessage;
								// A child with an unrecognised tag is reported but does not end
								// the loop.
								SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", doFree, LoadResult, ErrorMessage);
								FLoadResult = LoadResult[0];
								FLoadErrorMessage = ErrorMessage[0];
							}
						}
					}
				}
				while (ContinuationCount > i);
			}
		}
		// This also catches a missing payload: with no payload, the type and identifier stay at
		// the values clear() set, so isSet fails unless the result status is 1.
		if (!isSet()) {
			LoadResult = new int[] { FLoadResult };
			ErrorMessage = new String[1];
			ArrayHelper.initStrings(ErrorMessage, 0);
			ErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", doFree, LoadResult, ErrorMessage);
			FLoadResult = LoadResult[0];
			FLoadErrorMessage = ErrorMessage[0];
		}
	}

	@Override
	public void saveToNode(obnorix.KMIP.TElKMIPNode Node) {
		int Index;

		if (!isSet()) {
			throw new obnorix.KMIP.EElKMIPError("Invalid Batch Item");
		}

		super.saveToNode(Node);

		// A result status of 1 writes only the header. The payload is skipped, the same case in
		// which isSet needs no payload fields.
		if (FResultStatus == 1) {
			return;
		}


		Index = Node.addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));

		Node.getChildNode(Index).addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE),
				5, FObjectType, null));

		Node.getChildNode(Index).addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER),
				7, FUniqueIdentifier));

		// The template attribute is optional and is written under the payload node only when it
		// holds data.
		if (FTemplateAttribute.isSet()) {
			FTemplateAttribute.saveToNode(
					obnorix.KMIP.KMIPNodeUtils.addChildAndGetNode(Node, Index, null, Node.getChildNode(Index)),
					TSBKMIPTemplateAttributeType.tatDefault);
		}
	}

	@Override
	public void Destroy() {
		// freeAndNil works on an array slot, so the field is read back from the slot afterwards.
		Object[] tmp$0raw = { FTemplateAttribute };
		obnorix.Base.SBUtils.freeAndNil(tmp$0raw);
		FTemplateAttribute = (TElKMIPTemplateAttribute) tmp$0raw[0];
		super.Destroy();
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public TElKMIPCreateResponse(int AResultStatus, int AOperation, byte[] AID) {
		
		super(AResultStatus, AOperation, AID);
		this.FTemplateAttribute = new obnorix.KMIP.TElKMIPTemplateAttribute();
	}

	public TElKMIPCreateResponse(int AOperation, byte[] AID) {
		
		// This constructor passes 1 as the result status, so isSet treats the item as set even
		// with an empty type and identifier.
		super(1, AOperation, AID);
		this.FTemplateAttribute = new obnorix.KMIP.TElKMIPTemplateAttribute();
		this.FObjectType = 0;
		this.FUniqueIdentifier = "";
	}

	public TElKMIPCreateResponse(int AOperation, int AObjectType, String AUniqueIdentifier, byte[] AID) {
	
		this(AOperation, AID);

		// The object type goes through the range-checking setter, while the identifier is stored
		// as given, even null.
		setObjectType(AObjectType);
		FUniqueIdentifier = AUniqueIdentifier;
	}

	public TElKMIPCreateResponse() {
		// The base class's no-argument constructor runs here, the object type stays 0 and the
		// identifier stays null until they are set or loaded.
		this.FTemplateAttribute = new obnorix.KMIP.TElKMIPTemplateAttribute();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
