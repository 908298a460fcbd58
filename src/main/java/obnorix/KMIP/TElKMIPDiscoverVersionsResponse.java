/*
 * Models a KMIP response batch item whose payload lists protocol versions and maps it to and from
 * a TElKMIPNode tree. loadFromNode checks the batch item tag and lets the base class read the
 * header. It then appends one list entry per protocol-version child of the payload and reports
 * problems through FLoadResult and FLoadErrorMessage. saveToNode writes the header and, unless the
 * result status is 1, a response payload with one child per version.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDiscoverVersionsResponse extends TElKMIPResponseBatchItem 
{   
    /**
     * Only the two-argument constructor creates this list; clear empties it and Destroy releases
     * it.
     */
    protected TElKMIPProtocolVersionList FProtocolVersions;
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public TElKMIPDiscoverVersionsResponse(int result, int code, byte[] name)
    {
    	super(result, code, name);    
    }
    
    public TElKMIPDiscoverVersionsResponse(int result, byte[] methodName)
    {
    	// The fixed operation code 30 goes to the base class along with the result and name.
    	super(30, result, methodName);    
        FProtocolVersions = new TElKMIPProtocolVersionList();    
    }
    
    public TElKMIPDiscoverVersionsResponse()
    {
    }
    
    @Override
    public void Destroy()
    {
        // freeAndNil clears the one-element array slot, and the field takes its value from it
        // before base destruction.
        Object[] tempObjects = { FProtocolVersions };
        SBUtils.freeAndNil(tempObjects);
        FProtocolVersions = (TElKMIPProtocolVersionList)tempObjects[0];
        super.Destroy();
    }
    
    public void assign(TElKMIPResponseBatchItem src)
    {
        // Throws before any base state is copied, so a wrong source type changes nothing.
        if (!(src instanceof TElKMIPDiscoverVersionsResponse))
        {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(src);
        FProtocolVersions.assign((TElKMIPProtocolVersionList)(((TElKMIPDiscoverVersionsResponse)((src instanceof TElKMIPDiscoverVersionsResponse) ? src : null)).getProtocolVersions()));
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
        if (!(SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
        {
        	// The one-element arrays let parsingError update the load result and message, which
        	// are then written back to the fields.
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
        	// Clearing drops earlier versions; baseLoadFromNode returns the payload index, or a
        	// negative value when no payload exists.
        	clear();
            childNodesIndex = baseLoadFromNode(node, true);
            // Unlike the request, a missing payload raises no error here and only the isSet check
            // below can flag the item.
            if (childNodesIndex > -1)
            {
                TElKMIPNode reqNode = (TElKMIPNode)(node.getChildNodes(childNodesIndex));
                // With no payload children high is -1 and the loop is skipped; otherwise i visits
                // every index from 0 to high.
                int high = ((int)(-1 + ((int)(reqNode.getChildNodesCount()))));
                int i = 0;
                if (i <= high)
                {
                    do
                    {
                        if (SBBufferUtils.compareContent(((TElKMIPNode)(reqNode.getChildNodes(i))).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION))
                        {
                            // The entry is added before it loads, and a throw while loading is
                            // turned into a code 5 parsing error.
                            try
                            {
                                (FProtocolVersions.getItems((FProtocolVersions.add()))).loadFromNode(((TElKMIPNode)(reqNode.getChildNodes(i))));
                            }
                            catch (Throwable err)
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
                        	// Children that are not protocol versions are reported with code 2
                        	// without stopping the loop.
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
    	int respNodeIndex;
    	int i;
        if (!(isSet()))
        {
            throw new EElKMIPError("Invalid Batch Item");
        }
        
        super.saveToNode(node);
        // With result status 1 no payload node is written, so the version list is left out even
        // when it has entries.
        if (FResultStatus != 1)
        {
            respNodeIndex = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
            int high = ((int)(-1 + FProtocolVersions.getCount()));
            i = 0;
            if (i <= high)
            {
                do
                {
                    // A new child is added with addChildNode(null), and its returned index is
                    // resolved so the version can write itself into that node.
                    FProtocolVersions.getItems(i).saveToNode(node.getChildNodes(respNodeIndex).getChildNodes((node.getChildNodes(respNodeIndex).addChildNode(null))));
                }
                while (!(i++ == high));
            }
        }
    }
    
    public static void fpc_init_typed_consts_helper(){}
}
