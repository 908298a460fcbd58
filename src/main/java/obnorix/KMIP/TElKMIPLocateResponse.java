package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

/**
 * Represents a Response Batch Item for the Locate Operation.
 */
public class TElKMIPLocateResponse extends TElKMIPResponseBatchItem  {
    
    protected TElStringList FUniqueIdentifiers;
    
    /**
     * Kept apart from the identifier count; neither load nor save checks one against the other.
     */
    protected int FLocatedItems;
    
    static {
        initTypedConstants();
    }
    
    /**
     * Constructor for the class.
     */
    public TElKMIPLocateResponse(int protocolVersion, int resultStatus, byte[] batchItemID) {
        super(protocolVersion, resultStatus, batchItemID);
        this.FUniqueIdentifiers = new TElStringList();
        this.FLocatedItems = 0;
    }
    
    /**
     * Constructor for the class.
     */
    public TElKMIPLocateResponse(int resultStatus, byte[] batchItemID) {
        super(8, resultStatus, batchItemID);
        this.FUniqueIdentifiers = new TElStringList();
        this.FLocatedItems = 0;
    }
    
    /**
     * Constructor for the class.
     */
    public TElKMIPLocateResponse()	{
        super();
        this.FUniqueIdentifiers = new TElStringList();
        this.FLocatedItems = 0;
    }
    
    static public void initTypedConstants()	{
    }
    
    /**
     * Destructor for the class.
     */
    @Override
    public void Destroy()	{
        // freeAndNil takes a one-element array so it can replace the slot, and the result is
        // copied back into the field before the base class is destroyed.
        Object[] tempObjects = new Object[] {
        FUniqueIdentifiers };
        SBUtils.freeAndNil(tempObjects);
        FUniqueIdentifiers = (TElStringList)(tempObjects[0]);
        super.Destroy();
    }
    
    /**
     * Adds a UniqueIdentifier element to the UniqueIdentifiers.
     *
     * @param aValue – The value of the item.
     * @return – Returns the index of the added item.
     */
    public final int addUniqueIdentifier(String aValue) {
        int result = 0;
        
        result = FUniqueIdentifiers.add(aValue);
        
        return result;
    }
    
    /**
     * Assigns the properties of the given object to the properties of the current object.
     *
     * @param source The object whose properties are assigned.
     */
    @Override
    public void assign(TElKMIPResponseBatchItem source) {
        TElKMIPLocateResponse sourceLR = null;
        // The type is checked before super.assign, so a wrong source type throws and leaves this
        // object unchanged.
        if (!(source instanceof TElKMIPLocateResponse)) {
            throw new EElKMIPError("Invalid type cast");
        }
        sourceLR = (TElKMIPLocateResponse) source;
        super.assign(source);
        // This object's own list instance is kept, and the source list is handed to its assign.
        FUniqueIdentifiers.assign(sourceLR.FUniqueIdentifiers);
        FLocatedItems = sourceLR.getLocatedItems();
    }
    
    /**
     * Sets the object state to the empty one.
     */
    @Override
    public void clear() {
        // loadFromNode calls this before reading, so loaded identifiers start from an empty list
        // and LocatedItems stays 0 unless the payload carries it.
        super.clear();
        FLocatedItems = 0;
        clearUniqueIdentifiers();
    }
    
    /**
     * Clears the UniqueIdentifiers list
     */
    public final void clearUniqueIdentifiers() {
        FUniqueIdentifiers.clear();
    }
    
    /**
     * The number of object names matching the Locate request.
     */
    public int getLocatedItems() {
        return FLocatedItems;
    }
    
    /**
     * The unique identifiers of the objects matching the Locate request.
     *
     * @param aIndex – Index of the item to retrieve.
     */
    public final String getUniqueIdentifier(int aIndex) {
        String result = null;
        
        result = getUniqueIdentifiers(aIndex);
        
        return result;
    }
    
    /**
     * The unique identifiers of the objects matching the Locate request.
     *
     * @param aIndex – Index of the item to retrieve.
     */
    public final String getUniqueIdentifiers(int aIndex) {
        String result = null;
        
        // An index at or past the count throws EElKMIPError before the list is read.
        if (FUniqueIdentifiers.getCount() <= aIndex) {
            throw new EElKMIPError("List index out of bounds");
        }
        result = FUniqueIdentifiers.getString(aIndex);
        return result;
    }
    
    /**
     * Returns the number of UniqueIdentifier elements in UniqueIdentifiers.
     */
    public final int getUniqueIdentifiersCount() {
        int result = 0;
        
        result = FUniqueIdentifiers.getCount();
        
        return result;
    }
    
    /**
     * Checks if all necessary fields of the object are set.
     *
     * @return Returns true if all required fields of the object are set. Returns false otherwise.
     */
    @Override
    public boolean isSet() {
        // No fields of its own are required, so an item with no identifiers and no LocatedItems is
        // accepted whenever the base item is set.
        boolean result = false;
        
        result = super.isSet();
        
        return result;
    }
    
    /**
     * Loads the object from the specified KMIP node.
     *
     * @param node KMIP node.
     * @param saveState Passed on to the parsing error handler.
     */
    @Override
    public void loadFromNode(TElKMIPNode node,
            boolean saveState) {
        TElKMIPNode payloadNode = null;
        int cryptObj = 0;
        int locatedItemsCount = 0;
        
        // The tag is checked before clear(), so a node with the wrong tag reports error 5 and
        // leaves the current state untouched.
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            int[] tempObjects = new int[] {
            FLoadResult };
            String[] tempObjects2 = new String[1];
            tempObjects2[0] = FLoadErrorMessage;
            // parsingError takes one-element arrays as in/out slots for the load result and
            // message, and both values are copied back into the fields right after the call.
            SBKMIPCommon.parsingError(
                    5, 
                    "Wrong Tag Name", 
                    saveState, 
                    tempObjects, 
                    tempObjects2);
            FLoadResult = tempObjects[0];
            FLoadErrorMessage = tempObjects2[0];
            return;
        }
        //Node is okay
        clear();
        // This is the index of the payload child within node; a negative value means there is no
        // payload to read.
        cryptObj = this.baseLoadFromNode(node, true);
        if (cryptObj <= -1) {
            // With no payload, a base item that is already set is accepted as it stands, with no
            // identifiers and LocatedItems 0.
            if (isSet()) {
                return;
            }
            int[] tempObjects3 = new int[] {
            FLoadResult };
            String[] tempObjects4 = new String[1];
            tempObjects4[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(
                    5, 
                    "Invalid Batch Item", 
                    saveState, 
                    tempObjects3, 
                    tempObjects4);
            FLoadResult = tempObjects3[0];
            FLoadErrorMessage = tempObjects4[0];
            return;
        }
        payloadNode = node.getChildNode(cryptObj);
        int i = -1;
        // With no children stopCond1 is -1 and the loop is skipped; with 3 children i runs 0, 1,
        // 2.
        int stopCond1 = payloadNode.getChildNodesCount() - 1;
        if (i < stopCond1) {
            do	{
                i++;
                if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                    addUniqueIdentifier(payloadNode.getChildNode(i).getValueAsString());
                } else if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_LOCATED_ITEMS)) {
                    // A second Located Items reports error 3, but parsing goes on and the later
                    // value overwrites the earlier one.
                    if (locatedItemsCount == 0) {
                        locatedItemsCount = 1;
                    } else {
                        int[] tempObjects9 = new int[] {
                        FLoadResult };
                        String[] tempObjects10 = new String[1];
                        tempObjects10[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(
                                3, 
                                "Message contains duplicate fields", 
                                saveState, 
                                tempObjects9, 
                                tempObjects10);
                        FLoadResult = tempObjects9[0];
                        FLoadErrorMessage = tempObjects10[0];
                    }
                    FLocatedItems = payloadNode.getChildNode(i).getValueAsInteger();
                } else	{
                    // Unknown tags report error 2 and are skipped, and the loop carries on with
                    // the next child.
                    int[] tempObjects13 = new int[] {
                    FLoadResult };
                    String[] tempObjects14 = new String[1];
                    tempObjects14[0] = FLoadErrorMessage;
                    SBKMIPCommon.parsingError(
                            2, 
                            "Message contains unknown field(s)", 
                            saveState, 
                            tempObjects13, 
                            tempObjects14);
                    FLoadResult = tempObjects13[0];
                    FLoadErrorMessage = tempObjects14[0];
                }
            }
            while (i < stopCond1);
        }
        if (isSet()) {
            return;
        }
        int[] tempObjects15 = new int[] {
        FLoadResult };
        String[] tempObjects16 = new String[1];
        tempObjects16[0] = FLoadErrorMessage;
        SBKMIPCommon.parsingError(
                5, 
                "Invalid Batch Item", 
                saveState, 
                tempObjects15, 
                tempObjects16);
        FLoadResult = tempObjects15[0];
        FLoadErrorMessage = tempObjects16[0];
    }
    
    /**
     * Removes a UniqueIdentifier element from the UniqueIdentifiers.
     *
     * @param aIndex – The index of the element to remove.
     */
    public final void removeUniqueIdentifier(int aIndex) {
        FUniqueIdentifiers.removeAt(aIndex);
    }
    
    /**
     * Saves the object to the specified KMIP node.
     *
     * @param node KMIP node.
     */
    @Override
    public void saveToNode(TElKMIPNode node) {
        int payloadNodeIndex = 0;
        int i = 0;
        int stopCond1 = 0;
        
        // This throws before anything is written, so node gets no partial content for an unset
        // item.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        //Data is okay
        super.saveToNode(node);
        // With result status 1 no Response Payload is written at all, so LocatedItems and the
        // identifiers are left out.
        if (FResultStatus != 1) {
            payloadNodeIndex = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
            // Zero or negative counts are omitted, so a loaded LocatedItems of 0 is not written
            // back.
            if (FLocatedItems > 0) {
                node.getChildNode(payloadNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_LOCATED_ITEMS), 2, FLocatedItems, null));
            }
            i = -1;
            stopCond1 = FUniqueIdentifiers.getCount() - 1;
            if (i < stopCond1) {
                do	{
                    i++;
                    node.getChildNode(payloadNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifiers.getString(i)));
                }
                while (i < stopCond1);
            }
        }
    }
    
    /**
     * The number of object names matching the Locate request.
     *
     * @param aValue – The value of the item.
     */
    public void setLocatedItems(int aValue) {
        FLocatedItems = aValue;
    }
    
    /**
     * The unique identifiers of the objects matching the Locate request.
     *
     * @param aIndex – Index of the item to retrieve.
     */
    public final String getUniqueIdentifierAt(int aIndex) {
        String result = null;
        
        result = getUniqueIdentifiers(aIndex);
        
        return result;
    }
    
}
