/*
 * Parses and builds the request batch item that carries a unique identifier and a list of
 * attributes inside its request payload node. loadFromNode checks the tag, resets state, lets the
 * base class read the common fields and locate the payload, then sorts the payload children into
 * the identifier, the attributes or an unknown-field error. Every failure goes through
 * SBKMIPCommon.parsingError with ARaiseError, and the updated load result and message are copied
 * back into FLoadResult and FLoadErrorMessage. saveToNode writes the base fields and then a
 * payload holding the identifier and the attributes.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPNotifyRequest extends TElKMIPRequestBatchItem
{
    

    /**
     * Stays null after the no-argument constructor until it is set or loaded; clear sets it to
     * empty, and isSet treats null and empty alike.
     */
    protected String FUniqueIdentifier;
    /**
     * Every constructor creates this list. clear and isSet dereference it.
     */
    protected TElKMIPAttributesList FAttributes;

    @Override
    public void clear()
    {
        super.clear();
        FUniqueIdentifier = "";
        FAttributes.clear();
    }

    @Override
    public boolean isSet()
    {
        // Needs the base fields, a non-empty identifier and a set attribute list, all at once.
        return super.isSet() && ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0) && FAttributes.isSet();
    }

    @Override
    public void loadFromNode(TElKMIPNode ANode, boolean ARaiseError)
    {
        int i = 0;
        int i_ = 0;
        TElKMIPAttributeFactory factory = null;
        int UniqueIdentifierIndex = 0;
        int result = 0;
        if (!SBUtils.compareContent(ANode.getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
        {
			// parsingError takes the load result and the message through one-element arrays, whose
			// contents are written back to the fields after the call.
			int[] loadResult = { FLoadResult };
			String[] errorMessage = new String[1];
			ArrayHelper.initialize(errorMessage, 0);
			errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", ARaiseError, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
            // Returns before clear, so a wrong tag keeps the earlier contents.
            return;
        }
        clear();
        
        // The result is the index of the payload child inside ANode, or a negative value when the
        // base fields could not be read.
        result = baseLoadFromNode(ANode, true);
        if (result <= -1)
        {
            
            int[] loadResult = { FLoadResult };
			String[] errorMessage = new String[1];
			ArrayHelper.initialize(errorMessage, 0);
			errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", ARaiseError, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
        }
        else
        {
            TElKMIPNode payloadNode = ANode.getChildNodeAt(result);
            int stop = 0;
            // An empty payload gives stop -1 and skips the loop; the final isSet check then fails
            // because the identifier stays empty.
            stop = payloadNode.getChildNodesCount() - 1;
            if (stop >= 0)
            {
                i_ = -1;
                do
                {
                    i_++;
                    i = i_;
                    if (SBUtils.compareContent(payloadNode.getChildNodeAt(i).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
                    {
                        // Flags the first identifier seen; a second one is reported as a
                        // duplicate, yet its value still replaces the first one below.
                        if (UniqueIdentifierIndex == 0)
                        {
                            UniqueIdentifierIndex = 1;
                        }
                        else
                        {
							int[] loadResult = { FLoadResult };
							String[] errorMessage = new String[1];
							ArrayHelper.initialize(errorMessage, 0);
							errorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ARaiseError, loadResult, errorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = errorMessage[0];
                        }
                        FUniqueIdentifier = payloadNode.getChildNodeAt(i).getValueAsString();
                    }
                    else
                    {
                        if (SBUtils.compareContent(payloadNode.getChildNodeAt(i).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)))
                        {
							// A new factory is made for each attribute child and released in the
							// finally block, whether or not the load succeeds.
							factory = new TElKMIPAttributeFactory();
							try
							{
								// The attribute is added before it loads, so one whose
								// loadFromNode throws stays in the list after the error is
								// reported.
								int attrIndex = FAttributes.add(factory.createInstance(payloadNode.getChildNodeAt(i)));
								FAttributes.getItemAt(attrIndex).loadFromNode(payloadNode.getChildNodeAt(i));
							}
							catch (Throwable e)
							{
								int[] loadResult = { FLoadResult };
								String[] errorMessage = new String[1];
								ArrayHelper.initialize(errorMessage, 0);
								errorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(5, "Invalid Attribute", ARaiseError, loadResult, errorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = errorMessage[0];
							}
							finally
							{
								Object[] holder = new Object[1];
								holder[0] = factory;
								SBUtils.freeAndNil(holder);
								factory = (TElKMIPAttributeFactory)holder[0];
							}

                        }
                        else
                        {
							// Any payload child other than the identifier or an attribute is
							// reported, and the scan goes on if parsingError returns.
							int[] loadResult = { FLoadResult };
							String[] errorMessage = new String[1];
							ArrayHelper.initialize(errorMessage, 0);
							errorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", ARaiseError, loadResult, errorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = errorMessage[0];
                        }
                    }
                }
                while (!(i_ == stop));
            }
        }
        // Also runs after a failed base load, so in that case Invalid Batch Item is reported again
        // if parsingError returns.
        if (!isSet())
        {
            
			int[] loadResult = { FLoadResult };
			String[] errorMessage = new String[1];
			ArrayHelper.initialize(errorMessage, 0);
			errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", ARaiseError, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
            return;            
        }
    }

    @Override
    public void saveToNode(TElKMIPNode ANode)
    {
        int mIndex = 0;
        if (!isSet())
        {
            throw new EElKMIPError("Invalid Batch Item");
        }
        // The base class writes the common fields first, and the payload child follows them in
        // ANode.
        super.saveToNode(ANode);
        mIndex = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
        // The identifier is written as type 7, which the node keeps as UTF-8 text.
        ANode.getChildNodeAt(mIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
        if (FAttributes.isSet())
        {
            FAttributes.saveToParentNode(ANode.getChildNodeAt(mIndex));
        }        
    }
    
    @Override
    public void assign(TElKMIPRequestBatchItem Item)
    {
        // Any other batch item type is rejected before anything is copied.
        if (!(Item instanceof TElKMIPNotifyRequest))
        {
            throw new EElKMIPError("Invalid type cast");
        }
        TElKMIPNotifyRequest Notify = (TElKMIPNotifyRequest)Item;
        super.assign(Item);
        FUniqueIdentifier = Notify.getUniqueIdentifier();
        FAttributes.assign(Notify.getAttributes());
    }
    


    
    public TElKMIPNotifyRequest()
    {
        super();
        FAttributes = new TElKMIPAttributesList();
    }
    
    public TElKMIPNotifyRequest(String AID, byte[] ATag)
    {
        // Passes the fixed operation code 27 to the base constructor together with ATag.
        super(27, ATag);
        FUniqueIdentifier = AID;
        FAttributes = new TElKMIPAttributesList();
    }

    public TElKMIPNotifyRequest(int AOperation, byte[] ATag)
    {
        // Creates an empty attribute list.
        super(AOperation, ATag);
        FAttributes = new TElKMIPAttributesList();
    }
    
    
    public void setUniqueIdentifier(String value)
    {
        FUniqueIdentifier = value;
    }

	@Override
	public void Destroy()
	{  
		// The attribute list is released through freeAndNil before the base class cleanup runs.
		Object[] holder = new Object[1];
		holder[0] = FAttributes;
		SBUtils.freeAndNil(holder);
		FAttributes = (TElKMIPAttributesList)holder[0];
		super.Destroy();
	}

	public TElKMIPAttributesList getAttributes()
	{
		TElKMIPAttributesList Result = null;
		Result = FAttributes;
		return Result;
	}

	public String getUniqueIdentifier()
	{
		String Result;
		Result = FUniqueIdentifier;
		return Result;
	}

public static void fpc_init_typed_consts_helper()
	{
		
	}

static
{
	fpc_init_typed_consts_helper();
}
}
