/*
 * Holds a response batch item that carries one unique identifier and one attribute, and turns it
 * into and out of a KMIP node tree. saveToNode and loadFromNode both rely on isSet: when the
 * result status is anything other than 1, the item must have a non-empty identifier and an
 * attribute that is itself set. Parsing reports problems through SBKMIPCommon.parsingError, whose
 * one-element in/out arrays update FLoadResult and FLoadErrorMessage, and goes on wherever that
 * call returns. The attribute belongs to this item: setAttribute, clear, Destroy and the load
 * error path release it.
 */
package obnorix.KMIP;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDeleteAttributeResponse extends TElKMIPResponseBatchItem
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	
	/**
	 * Owned by this item: each replacement or reset first passes the old instance to
	 * SBUtils.freeAndNil.
	 */
	protected TElKMIPAttribute FAttribute;
	protected String FUniqueIdentifier;
	
	@Override
	public void saveToNode(TElKMIPNode Node)
	{
		int I;

		
		// Refuses to write an incomplete item; see isSet for what a status other than 1 requires.
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");

		// The base class writes the common batch-item fields first, so the payload child is
		// appended after them.
		super.saveToNode(Node);

		// A status of 1 writes no payload at all, which matches isSet needing neither identifier
		// nor attribute in that case.
		if (FResultStatus != 1)
		{
			I = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));

			Node.getChildNode(I).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 
				7, FUniqueIdentifier));

			FAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(Node, I , null, Node.getChildNode(I)), true);
		}
	} 
	
	public TElKMIPDeleteAttributeResponse()
    {
    	super();
    }
	
	public TElKMIPDeleteAttributeResponse(int Operation, int Status, byte[] BatchItemID)
	{
		super(Operation, Status, BatchItemID);
	
	}
	
	public TElKMIPDeleteAttributeResponse(int Status, String UID, TElKMIPAttribute Attribute, byte[] BatchItemID)
	{
		// The operation code is fixed at 15 here, while the other constructors leave it to the
		// caller.
		super(15, Status, BatchItemID);

		FUniqueIdentifier = UID;
		// Goes through setAttribute, so the item stores a factory-built instance filled from
		// Attribute rather than the caller's object.
		setAttribute(Attribute);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	
	}
	
	@Override
	public void Destroy()
	{
		// Releases the owned attribute before the base class tears down the rest.
		if (FAttribute != null)
		{
			// The helper takes a one-element array so it can replace the reference, and copying
			// slot 0 back keeps the field in step with what the helper left there.
			Object[] os = {FAttribute};
			SBUtils.freeAndNil(os);
			FAttribute = (TElKMIPAttribute)os[0];
		}
		super.Destroy();
	}
	
	@Override
	public void assign(TElKMIPResponseBatchItem Source)
	{
		// Only the same concrete type can be copied, and any other batch item is rejected before
		// anything changes.
		if (!(Source instanceof TElKMIPDeleteAttributeResponse))
			throw new EElKMIPError("Invalid type cast");

		super.assign(Source);

		FUniqueIdentifier = ((TElKMIPDeleteAttributeResponse)Source).getUniqueIdentifier();
		// A null attribute in Source leaves this item with none, because setAttribute frees the
		// current one first.
		setAttribute(((TElKMIPDeleteAttributeResponse)Source).getAttribute());
	}
	
	@Override
	public void clear()
	{
		super.clear();

		// Resets to an empty string rather than null; isSet treats both as a missing identifier.
		FUniqueIdentifier = "";
		if (FAttribute != null)
		{
			Object[] os = {FAttribute};
			SBUtils.freeAndNil(os);
			FAttribute = (TElKMIPAttribute)os[0];
		}
	}
	
	public TElKMIPAttribute getAttribute()
    {      
      return FAttribute;
    }
	
	public String getUniqueIdentifier()
    {      
      return FUniqueIdentifier;
    }
	
	@Override
	public boolean isSet()
	{
		boolean result;
		result = false;
		if (!super.isSet())
			return result;

		// Example: status 1 with an empty identifier and no attribute counts as set, but any other
		// status with identifier "k1" and an unset attribute does not.
		if (FResultStatus != 1)
		{
			if ((FUniqueIdentifier== null ? 0 : FUniqueIdentifier.length()) == 0)
				return result;

			if (FAttribute == null || !FAttribute.isSet())
				return result;
		}

		result = true;
		return result;
	}
	
	@Override
	public void loadFromNode(TElKMIPNode Node, boolean OnlyManaged)
	{
		int i, j;
		int[] i_as_int;
		String[] s_as_string;
		Object[] os;
		TElKMIPAttributeFactory Factory;
		int cs0;

		
		if (!SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
		{
			// A wrong tag is reported with code 5 and nothing is cleared, so the previous contents
			// stay.
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", OnlyManaged, i_as_int = new int[]{Integer.valueOf(FLoadResult)}, s_as_string = new String[]{FLoadErrorMessage});
			FLoadResult = i_as_int[0];
			FLoadErrorMessage = s_as_string[0];
		}
		else
		{
			clear();

			// baseLoadFromNode reads the shared fields and gives the payload child's index. At -1
			// the payload loop is skipped and the item stays empty, which the final isSet check
			// reports unless the status is 1.
			i = baseLoadFromNode(Node, true);
			if (i > -1)
			{
				cs0 = Node.getChildNode(i).getChildNodesCount() - 1;
				j = -1;
				boolean Found1, Found2;		
				Found1 = false;
				Found2 = false;
				// The guard keeps the do-while from reading child 0 of an empty payload; j is
				// pre-incremented from -1, so the indices run from 0 to cs0.
				if (cs0 >= 0)
				do
				{
					j++;
					
					if (SBUtils.compareContent(Node.getChildNode(i).getChildNode(j).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
					{
						if (!Found1)
							Found1 = true;
						else
						{
							// A second identifier is reported with code 3, and if parsing goes on
							// it overwrites the first.
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", OnlyManaged, i_as_int = new int[]{Integer.valueOf(FLoadResult)}, s_as_string = new String[]{FLoadErrorMessage});
							FLoadResult = i_as_int[0];
							FLoadErrorMessage = s_as_string[0];
						}
						FUniqueIdentifier = Node.getChildNode(i).getChildNode(j).getValueAsString();
					}
					else if (SBUtils.compareContent(Node.getChildNode(i).getChildNode(j).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)))
					{			
						if (!Found2)
							Found2 = true;
						else
						{						
							// A second attribute is handled the same way: it is reported, and then
							// the newly parsed one takes the field.
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", OnlyManaged, i_as_int = new int[]{Integer.valueOf(FLoadResult)}, s_as_string = new String[]{FLoadErrorMessage});
							FLoadResult = i_as_int[0];
							FLoadErrorMessage = s_as_string[0];
						}

						Factory = new TElKMIPAttributeFactory();
						try
						{
							// The factory picks the attribute instance from the node and
							// loadFromNode then fills it; a throw from either step is caught
							// below.
							FAttribute = Factory.createInstance(Node.getChildNode(i).getChildNode(j));
							FAttribute.loadFromNode(Node.getChildNode(i).getChildNode(j));
						}
						catch (Throwable __Exception0)
						{
							try
							{
								// On failure the partly built attribute is released and the error
								// is recorded with code 5. If that recording itself throws, the
								// factory is freed before rethrowing, because the normal release
								// below is skipped.
								os = new Object[]{FAttribute};
								SBUtils.freeAndNil(os);
								FAttribute = (TElKMIPAttribute)os[0];
								SBKMIPCommon.parsingError(5, "Invalid Attribute", OnlyManaged, i_as_int = new int[]{Integer.valueOf(FLoadResult)}, s_as_string = new String[]{FLoadErrorMessage});
								FLoadResult = i_as_int[0];
								FLoadErrorMessage = s_as_string[0];
							}
							catch (Throwable __Exception1)
							{
								os = new Object[]{Factory};
								SBUtils.freeAndNil(os);
								throw __Exception1;
							}
						}
						// On the normal path the factory is released once the attribute has been
						// loaded or the failure recorded.
						os = new Object[]{Factory};
						SBUtils.freeAndNil(os);
					}
					else
					{
						// Any other tag in the payload is reported with code 2 and otherwise
						// ignored.
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", OnlyManaged, i_as_int = new int[]{Integer.valueOf(FLoadResult)}, s_as_string = new String[]{FLoadErrorMessage});
						FLoadResult = i_as_int[0];
						FLoadErrorMessage = s_as_string[0];
					}
				} while (!(cs0 <= j));
			}

			// Runs after the loop, so a payload missing the identifier or the attribute is caught
			// as a whole with code 5.
			if (!isSet())
			{
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", OnlyManaged, i_as_int = new int[]{Integer.valueOf(FLoadResult)}, s_as_string = new String[]{FLoadErrorMessage});
				FLoadResult = i_as_int[0];
				FLoadErrorMessage = s_as_string[0];
			}
		}
	}
	
	public final void setAttribute(TElKMIPAttribute Value)
	{
		TElKMIPAttributeFactory Factory;

		
		// The current attribute is released before Value is examined, so passing null simply
		// clears it.
		if (FAttribute != null)
		{
			Object[] os = {FAttribute};
			SBUtils.freeAndNil(os);
			FAttribute = (TElKMIPAttribute)os[0];
		}
		if (Value != null)
		{
			Factory = new TElKMIPAttributeFactory();
			try
			{
				// The factory supplies an instance for Value, and assign copies Value's contents
				// into it.
				FAttribute = Factory.createInstance(Value);
				FAttribute.assign(Value);
			}
			catch (java.lang.Exception __Exception0)
			{
				throw __Exception0;
			}
			finally
			{
				Object[] os = {Factory};
				SBUtils.freeAndNil(os);
			}
		}
	}
	
	public void setUniqueIdentifier(String Value)
    {      
      FUniqueIdentifier = Value;
    }
	
	
	
	
}
