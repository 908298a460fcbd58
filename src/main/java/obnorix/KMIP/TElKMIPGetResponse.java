/*
 * Holds the payload of a KMIP Get response batch item, which is an object type, a unique
 * identifier and a returned object, and converts it to and from a TElKMIPNode tree. loadFromNode
 * checks the batch item tag and clears old state. It then lets baseLoadFromNode read the common
 * header, walks the payload children reporting bad fields through SBKMIPCommon.parsingError, and
 * validates with isSet. saveToNode needs isSet to pass, writes the header through super, and adds
 * a payload unless the result status is 1. The returned object is always an instance made by
 * TElKMIPObjectFactory and is freed before it is replaced or cleared.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPGetResponse extends TElKMIPResponseBatchItem
{
	protected String FUniqueIdentifier;
	/**
	 * Owned by this item: assign, the constructor and setReturnedObject store a factory-made copy,
	 * and clear, Destroy and setReturnedObject free it.
	 */
	protected TElKMIPObject FReturnedObject;
	/**
	 * 0 marks an unset type; setObjectType accepts only 1..9.
	 */
	protected int FObjectType;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Uses operation code 10 and starts with no object, type 0 and an empty identifier.
	 */
	public TElKMIPGetResponse(int AResultStatus, byte[] AResultMessage)
	{
		super(10, AResultStatus, AResultMessage);
		FReturnedObject = null;
		FObjectType = 0;
		FUniqueIdentifier = "";
	}

	/**
	 * Only the base constructor runs here, so the fields keep their Java defaults: null, 0 and
	 * null.
	 */
	public TElKMIPGetResponse(int AOperation, int AResultStatus, byte[] AResultMessage)
	{
		super(AOperation, AResultStatus, AResultMessage);
	}

/**
 * setObjectType throws EElKMIPError for a type outside 1..9 before the identifier and object are
 * stored; the given object is copied, not kept.
 */
public TElKMIPGetResponse(int AResultStatus,
						int AObjectType,
						String AUniqueIdentifier,
						TElKMIPObject ASecrentData,
                        byte[] AResultMessage)
{
	this(AResultStatus, AResultMessage);
	setObjectType(AObjectType);
	FUniqueIdentifier = AUniqueIdentifier;
	setReturnedObject(ASecrentData);
}

public TElKMIPGetResponse()
{
}

public static void fpc_init_typed_consts_helper()
{
}

/**
 * The returned object is freed before the base teardown.
 */
public void Destroy()
{
	if (FReturnedObject != null)
	{
		// freeAndNil works on a one-element array, and element 0 is written back so the field
		// takes whatever reference the call leaves there.
		Object[] ReturnedObject = {FReturnedObject};
		SBUtils.freeAndNil(ReturnedObject);
		FReturnedObject = (TElKMIPObject)ReturnedObject[0];
	}
	super.Destroy();
}

/**
 * Other item types are rejected; the object goes through setReturnedObject, so this item gets its
 * own copy and the source keeps its instance.
 */
public void assign(TElKMIPResponseBatchItem Source)
{
	if (!(Source instanceof TElKMIPGetResponse))
		throw new EElKMIPError("Invalid type cast");
	super.assign(Source);
	TElKMIPGetResponse item = (TElKMIPGetResponse)Source;
	FObjectType = item.getObjectType();
	FUniqueIdentifier = item.getUniqueIdentifier();
	setReturnedObject( item.getReturnedObject() );
}

public void clear()
{
	super.clear();
	FObjectType = 0;
	FUniqueIdentifier = "";
	if (FReturnedObject != null)
	{
		Object[] ReturnedObject = {FReturnedObject};
		SBUtils.freeAndNil(ReturnedObject);
		FReturnedObject = (TElKMIPObject)ReturnedObject[0];
	}
}

public int getObjectType()
{
	return FObjectType;
}

public TElKMIPObject getReturnedObject()
{
	return FReturnedObject;
}

public String getUniqueIdentifier()
{
	return FUniqueIdentifier;
}

/**
 * Status 1 needs only the base fields; any other status also needs a non-empty identifier, a
 * positive type and a set object, e.g. status 0, identifier "k1", type 2, object null gives false.
 */
public boolean isSet()
{
	return super.isSet() && ((FResultStatus == 1)
							|| (FUniqueIdentifier != null && FUniqueIdentifier.length() > 0 && FObjectType > 0
							&& FReturnedObject != null && FReturnedObject.isSet()));
}

public void loadFromNode(TElKMIPNode Node, boolean FullLoad)
{
	int i, iter;
	boolean HasUID, HasObjectType, HasObject;
	TElKMIPObjectFactory factory;
	
	// A wrong tag is reported with code 5 and the method returns before clear, so earlier field
	// values stay.
	if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
	{
		// parsingError gets the load result and message in one-element arrays, and the values it
		// leaves are copied back into the fields; every error branch below repeats this.
		int[] LoadResult = {FLoadResult};
		String[] LoadErrorMessage = new String[1];
		ArrayHelper.initStrings(LoadErrorMessage, 0);
		LoadErrorMessage[0] = FLoadErrorMessage;
		SBKMIPCommon.parsingError(5, "Wrong Tag Name", FullLoad, LoadResult, LoadErrorMessage);
		FLoadResult = LoadResult[0];
		FLoadErrorMessage = LoadErrorMessage[0];
		return;
	}

	// Clearing first keeps values from an earlier load from surviving a payload that lacks them.
	clear();

	// The result is the index of the payload child, or -1 when there is none.
	iter = baseLoadFromNode(Node, true);
	// without a payload node only the isSet() check below decides
	if (iter > -1)
	{
		Node = Node.getChildNode(iter);

		HasUID = false;
		HasObjectType = false;
		HasObject = false;

		// iter now holds the last child index for the inclusive loop.
		iter = Node.getChildNodesCount() - 1;
		for(i = 0; i <= iter; i++)
		{
			if (SBBufferUtils.compareContent(Node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
			{
				// A duplicate is reported, but the later value still wins: identifiers "a" then
				// "b" leave "b".
				if (HasUID)
				{
					int[] LoadResult = {FLoadResult};
					String[] LoadErrorMessage = new String[1];
					ArrayHelper.initStrings(LoadErrorMessage, 0);
					LoadErrorMessage[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(3, "Message contains duplicate fields", FullLoad, LoadResult, LoadErrorMessage);
					FLoadResult = LoadResult[0];
					FLoadErrorMessage = LoadErrorMessage[0];
				}
				else
					HasUID = true;
				FUniqueIdentifier = Node.getChildNode(i).getValueAsString();
			}
			else if (SBBufferUtils.compareContent(Node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE))
			{
				if (HasObjectType)
				{
					int[] LoadResult = {FLoadResult};
					String[] LoadErrorMessage = new String[1];
					ArrayHelper.initStrings(LoadErrorMessage, 0);
					LoadErrorMessage[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(3, "Message contains duplicate fields", FullLoad, LoadResult, LoadErrorMessage);
					FLoadResult = LoadResult[0];
					FLoadErrorMessage = LoadErrorMessage[0];
				}
				else
					HasObjectType = true;
				// The value is stored before the range check, so an unknown type such as 12 stays
				// in the field after error code 4 is reported.
				FObjectType = Node.getChildNode(i).getValueAsInteger();
				// object types 1..9 are known
				if (FObjectType < 1 || FObjectType > 9)
				{
					int[] LoadResult = {FLoadResult};
					String[] LoadErrorMessage = new String[1];
					ArrayHelper.initStrings(LoadErrorMessage, 0);
					LoadErrorMessage[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(4, "Unknown Object Type", FullLoad, LoadResult, LoadErrorMessage);
					FLoadResult = LoadResult[0];
					FLoadErrorMessage = LoadErrorMessage[0];
				}
			}
			else if (SBBufferUtils.compareContent(Node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE)
					|| SBBufferUtils.compareContent(Node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SYMMETRIC_KEY)
					|| SBBufferUtils.compareContent(Node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY)
					|| SBBufferUtils.compareContent(Node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY)
					|| SBBufferUtils.compareContent(Node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY)
					|| SBBufferUtils.compareContent(Node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA)
					|| SBBufferUtils.compareContent(Node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_OBJECT)
					|| SBBufferUtils.compareContent(Node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PGP_KEY))
			{
				// A duplicate object is reported, and the newly parsed object takes the field.
				if (HasObject)
				{
					int[] LoadResult = {FLoadResult};
					String[] LoadErrorMessage = new String[1];
					ArrayHelper.initStrings(LoadErrorMessage, 0);
					LoadErrorMessage[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(3, "Message contains duplicate fields", FullLoad, LoadResult, LoadErrorMessage);
					FLoadResult = LoadResult[0];
					FLoadErrorMessage = LoadErrorMessage[0];
				}
				else
					HasObject = true;

				// A new factory is made for each object and freed in the finally block whether
				// parsing succeeds or throws.
				factory = new TElKMIPObjectFactory();
				try
				{
					FReturnedObject = factory.createInstance(Node.getChildNode(i).getTagName());
					FReturnedObject.loadFromNode(Node.getChildNode(i));
				}
				catch(Throwable e)
				{
					// Any throwable from createInstance or the object's own load frees the partial
					// object and reports code 5, so isSet later fails unless the status is 1.
					Object[] ReturnedObject = {FReturnedObject};
					SBUtils.freeAndNil(ReturnedObject);
					FReturnedObject = (TElKMIPObject)ReturnedObject[0];
					int[] LoadResult = {FLoadResult};
					String[] LoadErrorMessage = new String[1];
					ArrayHelper.initStrings(LoadErrorMessage, 0);
					LoadErrorMessage[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(5, "Invalid Object", FullLoad, LoadResult, LoadErrorMessage);
					FLoadResult = LoadResult[0];
					FLoadErrorMessage = LoadErrorMessage[0];
				}
				finally
				{
					Object[] FactoryRef = {factory};
					SBUtils.freeAndNil(FactoryRef);
					factory = (TElKMIPObjectFactory)FactoryRef[0];
				}
				continue;
			}
			else
			{
				// Any other tag is reported with code 2 and otherwise ignored.
				int[] LoadResult = {FLoadResult};
				String[] LoadErrorMessage = new String[1];
				ArrayHelper.initStrings(LoadErrorMessage, 0);
				LoadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", FullLoad, LoadResult, LoadErrorMessage);
				FLoadResult = LoadResult[0];
				FLoadErrorMessage = LoadErrorMessage[0];
			}
		}
	}
	
	// This runs even with no payload node, and rejects a non-1 status whose fields stayed empty
	// after clear.
	if (!isSet())
	{
		int[] LoadResult = {FLoadResult};
		String[] LoadErrorMessage = new String[1];
		ArrayHelper.initStrings(LoadErrorMessage, 0);
		LoadErrorMessage[0] = FLoadErrorMessage;
		SBKMIPCommon.parsingError(5, "Invalid Batch Item", FullLoad, LoadResult, LoadErrorMessage);
		FLoadResult = LoadResult[0];
		FLoadErrorMessage = LoadErrorMessage[0];
		return;
	}
}

public void saveToNode(TElKMIPNode Node)
{
	int i;
	
	// Throws before anything is written, so the node is left untouched.
	if (!isSet())
		throw new EElKMIPError("Invalid Batch Item");
	super.saveToNode(Node);

	// A status of 1 gets no payload node at all.
	if (FResultStatus != 1)
	{
		i = Node.addChildNode( new TElKMIPNode( TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)) );
		// The object type is written before the identifier.
		Node.getChildNode(i).addChildNode( new TElKMIPNode( TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE), 5, FObjectType, null));
		Node.getChildNode(i).addChildNode( new TElKMIPNode( TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		
		if (FReturnedObject != null && FReturnedObject.isSet())
		{
			// An empty child is appended to the payload and the returned object writes itself into
			// it; nothing is added when the object is null or not set.
			FReturnedObject.saveToNode(Node.getChildNode(i).getChildNode(Node.getChildNode(i).addChildNode(null)));
		}
	}
}

public final void setObjectType(int Value)
{
	// object types 1..9 are known
	if (Value > 9 || Value < 1)
		throw new EElKMIPError("Unknown Object Type");
	FObjectType = Value;
}

/**
 * Frees the current object, then builds a new instance of the same kind as Value through the
 * factory and assigns Value into it; null leaves the field empty.
 */
public final void setReturnedObject(TElKMIPObject Value)
{
	TElKMIPObjectFactory factory;

	if (FReturnedObject != null)
	{
		Object[] ReturnedObject = {FReturnedObject};
		SBUtils.freeAndNil(ReturnedObject);
		FReturnedObject = (TElKMIPObject)ReturnedObject[0];
	}
	if (Value != null)
	{
		factory = new TElKMIPObjectFactory();

		try
		{
			FReturnedObject = factory.createInstance(Value);
			FReturnedObject.assign(Value);
		}
		finally
		{
			Object[] FactoryRef = {factory};
			SBUtils.freeAndNil(FactoryRef);
			factory = (TElKMIPObjectFactory)FactoryRef[0];
		}
	}
}

/**
 * No check is made here; an empty or null identifier makes isSet fail unless the status is 1.
 */
public void setUniqueIdentifier(String Value)
{
	FUniqueIdentifier = Value;
}

}
