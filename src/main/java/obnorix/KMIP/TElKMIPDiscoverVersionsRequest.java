/*
 * Models a KMIP request batch item carrying a list of protocol versions and converts it to and
 * from a TElKMIPNode tree. loadFromNode checks the batch item tag and lets the base class read the
 * header. It then appends one list entry per protocol-version child of the payload and records
 * problems in FLoadResult and FLoadErrorMessage instead of throwing. saveToNode reverses this once
 * isSet passes, while assign, clear and Destroy keep the list in step with the base state.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDiscoverVersionsRequest extends TElKMIPRequestBatchItem
{
    /**
     * Only the single-argument constructor creates this list; clear empties it and Destroy
     * releases it.
     */
    protected TElKMIPProtocolVersionList FProtocolVersions;
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public TElKMIPDiscoverVersionsRequest(int code, byte[] name)
    {
    	super(code, name);
    }
    
    public TElKMIPDiscoverVersionsRequest(byte[] methodName)
    {
    	// The fixed operation code 30 goes to the base class along with the name.
    	super(30, methodName);    
        FProtocolVersions = new TElKMIPProtocolVersionList();        
    }
    
    public TElKMIPDiscoverVersionsRequest()
    {
    }
    
    @Override
    public void Destroy()
    {
        // freeAndNil takes a one-element array so it can clear the slot, and the field is read
        // back from that slot before the base class is destroyed.
        Object[] tempObjects = { FProtocolVersions };
        SBUtils.freeAndNil(tempObjects);
        FProtocolVersions = (TElKMIPProtocolVersionList)tempObjects[0];
        super.Destroy();
    }
    
    public void assign(TElKMIPRequestBatchItem src)
    {
        // Throws before super.assign runs, so a rejected source leaves this object untouched.
        if (!(src instanceof TElKMIPDiscoverVersionsRequest))
        {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(src);
        FProtocolVersions.assign((TElKMIPProtocolVersionList)(((TElKMIPDiscoverVersionsRequest)((src instanceof TElKMIPDiscoverVersionsRequest) ? src : null)).getProtocolVersions()));
    }
    
    public void clear()
    {
        super.clear();
        FProtocolVersions.clear();        
    }
    
    public TElKMIPProtocolVersionList getProtocolVersions()
    {
        return FProtocolVersions;
    }
    
    public boolean isSet()
    {        
    	return super.isSet();
    }
    
    public void loadFromNode(TElKMIPNode node, boolean preserveTagName)
    {
        int childNodesIndex = 0;
        
        if(!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
        	// parsingError receives the result and message through one-element arrays so it can
        	// change them, and both values are copied back into the fields afterwards.
        	int[] refInt = {FLoadResult};
        	String[] refString = new String[1];
        	ArrayHelper.initStrings(refString, 0);
        	refString[0] = FLoadErrorMessage;
        	SBKMIPCommon.parsingError(5, "Wrong Tag Name", preserveTagName, refInt, refString);
            FLoadResult = refInt[0];
            FLoadErrorMessage = refString[0];
        }
        else 
        {
        	// Clearing first stops versions from an earlier load mixing with new ones;
        	// baseLoadFromNode gives the payload child's index, or a value below zero when there
        	// is none.
        	clear();
            childNodesIndex = baseLoadFromNode(node, true);
            if (childNodesIndex > -1)
            {
                TElKMIPNode reqNode = node.getChildNodes(childNodesIndex);
                // high is the last child index, so with no children it is -1 and the guard skips
                // the loop; with three children i runs 0, 1, 2 and stops when the post-increment
                // test sees 2.
                int high = ((int)(-1 + ((int)(reqNode.getChildNodesCount()))));
                int i = 0;
                if (i <= high)
                {
                    do
                    {
                        if (SBBufferUtils.compareContent(reqNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION))
                        {
                            // add returns the new entry's index and getItems resolves it so the
                            // entry loads itself; any exception becomes a code 5 parsing error and
                            // the loop continues.
                            try
                            {
                                (FProtocolVersions.getItems((FProtocolVersions.add()))).loadFromNode(reqNode.getChildNodes(i));
                            }
                            catch (Throwable e)
                            {
                            	int[] refInt = {FLoadResult};
                            	String[] refString = new String[1];
                            	ArrayHelper.initStrings(refString, 0);
                            	refString[0] = FLoadErrorMessage;
                            	SBKMIPCommon.parsingError(5, "Invalid Protocol Version", preserveTagName, refInt, refString);
                                FLoadResult = refInt[0];
                                FLoadErrorMessage = refString[0];
                            }
                        }
                        else
                        {
                        	// Any payload child other than a protocol version is reported with
                        	// code 2, and the remaining children are still read.
                        	int[] refInt = {FLoadResult};
                        	String[] refString = new String[1];
                        	ArrayHelper.initStrings(refString, 0);
                        	refString[0] = FLoadErrorMessage;
                        	SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", preserveTagName, refInt, refString);
                            FLoadResult = refInt[0];
                            FLoadErrorMessage = refString[0];
                        }
                    }
                    while (!(i++ == high));
                }
            }
            else
            {
            	int[] refInt = {FLoadResult};
            	String[] refString = new String[1];
            	ArrayHelper.initStrings(refString, 0);
            	refString[0] = FLoadErrorMessage;
            	SBKMIPCommon.parsingError(5, "Invalid Batch Item", preserveTagName, refInt, refString);
                FLoadResult = refInt[0];
                FLoadErrorMessage = refString[0];
            }
            
            // Runs whether or not a payload was found, so the base-class completeness check is
            // always applied.
            if (!(isSet()))
            {
            	int[] refInt = {FLoadResult};
            	String[] refString = new String[1];
            	ArrayHelper.initStrings(refString, 0);
            	refString[0] = FLoadErrorMessage;
            	SBKMIPCommon.parsingError(5, "Invalid Batch Item", preserveTagName, refInt, refString);
                FLoadResult = refInt[0];
                FLoadErrorMessage = refString[0];
            }
        }
    }
    
    public void saveToNode(TElKMIPNode node)
    {
    	int reqNodeIndex;
    	int i;

        if (!(isSet()))
        {
            throw new EElKMIPError("Invalid Batch Item");
        }
        
        super.saveToNode(node);
        // The base class writes its children first; the payload node is appended after them and
        // its index kept for the loop.
        reqNodeIndex = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
        
        int high = ((int)(-1 + FProtocolVersions.getCount()));
        i = 0;
        if (i <= high)
        {
            do
            {
                // Each version gets a fresh child added by addChildNode(null), whose returned
                // index is resolved and handed to the version to fill.
                FProtocolVersions.getItems(i).saveToNode(node.getChildNodes(reqNodeIndex).getChildNodes((node.getChildNodes(reqNodeIndex).addChildNode(null))));
            }
            while (!(i++ == high));
        }
    }
    
    public static void fpc_init_typed_consts_helper(){}

}
