/*
 * Represents a Query request batch item whose payload is a list of integer query function codes.
 * addQueryFunction appends codes, and loadFromNode rebuilds the list from the QUERY_FUNCTION
 * children of the payload node. saveToNode writes one QUERY_FUNCTION child per code, in list
 * order. isSet requires the base item to be set and at least one code, and that check gates both
 * saving and the final validation of a load. Load problems are reported through
 * SBKMIPCommon.parsingError, which updates FLoadResult and FLoadErrorMessage.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

// Request item for the Query operation
public class TElKMIPQueryRequest extends TElKMIPRequestBatchItem 
{
    /**
     * Holds the codes as Integer objects in insertion order; duplicates are allowed and are kept.
     */
    protected ArrayList FQueryFunctions;

    public TElKMIPQueryRequest(byte[] bb)
    {
        // Passes the fixed code 24 to the base class and starts with an empty list, so isSet is
        // false until a code is added.
        super(24, bb);
        FQueryFunctions = new ArrayList();
    }

    // helper constructor
    public TElKMIPQueryRequest(int aBatchItemName, byte[] bb)
    {
        // The inherited part is initialized and FQueryFunctions starts as an empty list.
        super(aBatchItemName, bb);
        FQueryFunctions = new ArrayList();
    }

    /**
     * Leaves FQueryFunctions unset.
     */
    public TElKMIPQueryRequest()
    {
    }

    public void Destroy()
    {
        // Releases the list through freeAndNil before the base class is destroyed.
        Object[] tempObject9 = {FQueryFunctions};
        SBUtils.freeAndNil(tempObject9);
        FQueryFunctions = (ArrayList)tempObject9[0];
        super.Destroy();
    }

    // Add another query function code to the request
    public final int addQueryFunction(int function_code)
    {
    	// No range check is made here; loadFromNode checks 1..12 only after adding the code.
    	return FQueryFunctions.add_2(function_code);
    }

    public void assign(TElKMIPRequestBatchItem carrier)
    {
        if (!(carrier instanceof TElKMIPQueryRequest))
            throw new EElKMIPError("Invalid type cast");
        super.assign(carrier);
        TElKMIPQueryRequest l = (TElKMIPQueryRequest)carrier;
            // Codes are appended through addQueryFunction, and this method does not clear
            // FQueryFunctions itself. For example, existing [1] plus carrier [2,3] gives [1,2,3].
            final int max1 = l.getQueryFunctionCount() - 1;
            if (max1 >= 0)
            {
            	int i = -1;
                do
                {
                	i++;
                    this.addQueryFunction(l.getQueryFunctionAt(i));
                }
                while (!(i >= max1));
            }
    }

    public void clear()
    {
        super.clear();
        this.clearQueryFunctions();
    }

    // Removes all query operations from the request
    public final void clearQueryFunctions()
    {
    	FQueryFunctions.clear();
    }

    /**
     * Same result as getQueryFunctionAt; both delegate to getQueryFunctions.
     */
    public final int getQueryFunction(int index)
    {
    	return getQueryFunctions(index);
    }

    public final int getQueryFunctionAt(int index)
    {
    	return getQueryFunctions(index);
    }

    public final int getQueryFunctionCount()
    {
    	return FQueryFunctions.getCount();
    }

    public final int getQueryFunctions(int index)
    {
    	// Unboxes the Integer stored at index.
    	return ((Integer) FQueryFunctions.getItem(index)).intValue();
    }

    public boolean isSet()
    {
    	// An empty list makes this false, so saveToNode throws and loadFromNode reports code 5.
    	return (super.isSet() && (FQueryFunctions.getCount() > 0));
    }

    public void loadFromNode(TElKMIPNode node, boolean strict)
    {
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
        	int [] tempInt0 = new int [] {this.FLoadResult} ;
        	String [] tempString0 = new String[1];
        	 ArrayHelper.fillEmpty(tempString0,0);
            tempString0[0] = this.FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, tempInt0, tempString0);
            this.FLoadResult = tempInt0[0];
            this.FLoadErrorMessage = tempString0[0];
        }
        else
        {
            // Clears first, so the loaded codes replace any earlier ones instead of being
            // appended.
            this.clear();
            // baseLoadFromNode returns the payload child index, or a negative value when there is
            // none.
            int i = this.baseLoadFromNode(node, true);
            if (i > -1)
            {
                TElKMIPNode topNode = node.getChildNodes(i);
                i = -1;
	                final int max1 = topNode.getChildNodesCount() - 1;
	                if (max1 >= 0)
	                {
	                    do
	                    {
	                        i++;
	                        // Any child other than QUERY_FUNCTION is reported with code 2 and
	                        // skipped.
	                        if (!SBBufferUtils.compareContent(topNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_QUERY_FUNCTION))
	                        {
	                        	int [] tempInt1 = new int [] {this.FLoadResult} ;
	                        	String [] tempString1 = new String[1];
	                        	 ArrayHelper.fillEmpty(tempString1,0);
	                            tempString1[0] = this.FLoadErrorMessage;
	                            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, tempInt1, tempString1);
	                            this.FLoadResult = tempInt1[0];
	                            this.FLoadErrorMessage = tempString1[0];
	                        }
	                        else
	                        {
	                        	int qf = topNode.getChildNodes(i).getValueAsInteger();
	                            // The code is added before the range check, so a value such as 13
	                            // stays in the list after the code 4 report.
	                            this.addQueryFunction(qf);
	                            if ((qf < 1) || (qf > 12))
	                            {
	                            	int [] tempInt2 = new int [] {this.FLoadResult} ;
	                            	String [] tempString2 = new String[1];
	                            	 ArrayHelper.fillEmpty(tempString2,0);
	                                tempString2[0] = this.FLoadErrorMessage;
	                                SBKMIPCommon.parsingError(4, "Unknown Query Function", strict, tempInt2, tempString2);
	                                this.FLoadResult = tempInt2[0];
	                                this.FLoadErrorMessage = tempString2[0];
	                            }
	                        }
	                    }
	                    while (!(i >= max1));
	                }
            }
            else
            {
                // Reached when no payload child was found.
                int [] tempInt4 = new int [] {this.FLoadResult} ;
            	String [] tempString4 = new String[1];
            	 ArrayHelper.fillEmpty(tempString4,0);
                tempString4[0] = this.FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, tempInt4, tempString4);
                this.FLoadResult = tempInt4[0];
                this.FLoadErrorMessage = tempString4[0];
            }
            // Reports code 5 when no query function was read, for example from an empty payload,
            // even after earlier reports.
            if (this.isSet())
            	return;
            int [] tempInt3 = new int [] {this.FLoadResult} ;
        	String [] tempString3 = new String[1];
        	 ArrayHelper.fillEmpty(tempString3,0);
            tempString3[0] = this.FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, tempInt3, tempString3);
            this.FLoadResult = tempInt3[0];
            this.FLoadErrorMessage = tempString3[0];
        }
    }

    public void saveToNode(TElKMIPNode node)
    {
        // Throws before writing anything if there are no codes or the base item is not set.
        if (!(this.isSet()))
            throw new EElKMIPError("Invalid Batch Item");
        super.saveToNode(node);
        int i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
        final int max1 = FQueryFunctions.getCount() - 1;
        if (max1 >= 0)
        {
        	int j = -1;
            do
            {
            	j++;
                // Writes one integer node per stored code in list order; for example, [1,3]
                // produces two QUERY_FUNCTION children.
                node.getChildNodes(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_QUERY_FUNCTION), 5, this.getQueryFunctions(j), null));
            }
            while (!(j >= max1));
        }
    }

	/**
	 * Empty; the static block below calls it once when the class is initialized.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
