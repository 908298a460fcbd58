/*
 * Models a Locate request batch item: an owned attribute list plus four optional integer filters,
 * where 0 means the filter is absent. loadFromNode checks the batch item tag, clears the object,
 * lets the base class read the common header, then walks the children of the payload node it
 * points to and fills the fields and the attribute list. Every load problem goes through
 * SBKMIPCommon.parsingError, which either throws or records a code and message in FLoadResult and
 * FLoadErrorMessage, depending on throwError. saveToNode writes the base header, then a request
 * payload holding only the positive fields and a non-empty attribute list.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Locate operation request batch item.
 */

public class TElKMIPLocateRequest extends TElKMIPRequestBatchItem {


    /**
     * Class Constructor.<br>
     *
     * @param uniqueBatchItemID ID of the batch item.
     */
    public TElKMIPLocateRequest(int version, byte[] uniqueBatchItemID) {
        // Only the attribute list is created here; the four int fields keep Java's default of 0,
        // so all filters start absent.
        super(version, uniqueBatchItemID);
        FAttributes = new TElKMIPAttributesList();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Class Constructor.<br>
     *
     * @param uniqueBatchItemID ID of the batch item.
     */
    public TElKMIPLocateRequest(byte[] uniqueBatchItemID) {
        // Passes the fixed 8 as the version instead of taking it from the caller.
        super(8,
            uniqueBatchItemID);
        FAttributes = new TElKMIPAttributesList();
        // These assignments repeat the Java default of 0, so a fresh request writes none of the
        // optional fields.
        FMaximumItems = 0;
        FOffsetItems = 0;
        FStorageStatusMask = 0;
        FObjectGroupMember = 0;
    }

    /**
     * Class Constructor.<br>
     */
    public TElKMIPLocateRequest() {
        // The attribute list is still created, so getAttributes, clear and assign never meet a
        // null list after construction.
        super();
        FAttributes = new TElKMIPAttributesList();
    }

    @Override
    public void Destroy() {
        // freeAndNil receives an array so it can reset the slot; copying the slot back stores that
        // reset reference in FAttributes, so Destroy must be the last call on the object.
        Object[] localObj1 = {FAttributes};
        SBUtils.freeAndNil(localObj1);
        FAttributes = (TElKMIPAttributesList) localObj1[0];
        super.Destroy();
    }

    /**
     * Owned by this object: created in every constructor, emptied by clear, released in Destroy,
     * and returned directly by getAttributes.
     */
    protected TElKMIPAttributesList FAttributes;

    // Maximum number of object identifiers requested; 0 leaves the field out.
    protected int FMaximumItems;

    // Number of matching object identifiers to skip; 0 leaves the field out.

    protected int FOffsetItems;

    // Storage status mask of the request; 0 leaves the field out.
    protected int FStorageStatusMask;

    // Object group member filter (1 or 2); 0 leaves the field out.
    protected int FObjectGroupMember;

    static public void fpc_init_typed_consts_helper() {

    }

    /**
     * Copies the content of LocateBIRequest object to the current one.<br>
     *
     * @param source source LocateBIRequest objet
     */
    @Override
    public void assign(TElKMIPRequestBatchItem source) {
        // The type check runs before super.assign, so a source of the wrong type leaves this
        // object unchanged.
        if (!(source instanceof TElKMIPLocateRequest))
            throw new EElKMIPError("Invalid type cast");
        super.assign(source);
        FMaximumItems = ((TElKMIPLocateRequest) source).getMaximumItems();
        FOffsetItems = ((TElKMIPLocateRequest) source).getOffsetItems();
        FStorageStatusMask = ((TElKMIPLocateRequest) source).getStorageStatusMask();
        FObjectGroupMember = ((TElKMIPLocateRequest) source).getObjectGroupMember();
        // Keeps this object's own list instance and hands the source list to its assign, so
        // references obtained from getAttributes stay attached to this object.
        FAttributes.assign(((TElKMIPLocateRequest) source).getAttributes());
    }

    /**
     * Resets LocateBIRequest object to a default state.<br>
     */
    @Override
    public void clear() {
        super.clear();
        FMaximumItems = 0;
        FOffsetItems = 0;
        FStorageStatusMask = 0;
        FObjectGroupMember = 0;
        // The list is emptied rather than replaced, so a list reference the caller already holds
        // stays the live one.
        FAttributes.clear();
    }

    /**
     * Returns the list of attributes.<br>
     */
    public TElKMIPAttributesList getAttributes() {
        return FAttributes;
    }

    /**
     * Returns the maximum number of items that KMIP server MAY return.
     *
     * @return Current Maximum Items value.
     */
    public int getMaximumItems() {
        return FMaximumItems;
    }

    /**
     * Returns the Object Group Member field.<br>
     */
    public int getObjectGroupMember() {
        return FObjectGroupMember;
    }

    /**
     * Returns the number of Managed Object IDs, that meet the criteria, that SHOULD be skipped.
     *
     * @return Current Offset Items value.
     */
    public int getOffsetItems() {
        return FOffsetItems;
    }

    /**
     * Returns the StorageStatusMask value.<br>
     *
     * @return Current StorageStatusMask value.
     */
    public int getStorageStatusMask() {
        return FStorageStatusMask;
    }

    /**
     * Checks if the object is valid.<br>
     *
     * @return True if the object is valid.
     */
    @Override
    public boolean isSet() {
        boolean result = false;
        // No Locate field is required, so a request with an empty payload is valid whenever the
        // base part is.
        result = super.isSet();
        return result;
    }

    /**
     * Loads the LocateRequest from a KMIP node.<br>
     *
     * @param node Source KMIP node object to load from.
     */
    @Override
    public void loadFromNode(TElKMIPNode node, boolean throwError) {
        int i;
        // One-element arrays serve as in/out parameters; before each parsingError call they take
        // the current load state, and afterwards the state is copied back, so a non-throwing load
        // keeps the result and message across several errors.
        int[] result = new int[1];
        String[] errorMessage = new String[1];
        boolean b, c, d, e;

        // On a wrong tag the method returns before clear, so the previous content of the object is
        // kept.
        if (!SBBufferUtils.compareContent(node.getTagName(),
            SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            result[0] = FLoadResult;
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name",
                throwError, result, errorMessage);
            FLoadResult = result[0];
            FLoadErrorMessage = errorMessage[0];
            return;
        }

        // Clearing first stops filters or attributes from an earlier load from mixing with this
        // one.
        clear();
        i = baseLoadFromNode(node, true);
        // A negative index means the base header failed; the payload loop is skipped, but the
        // isSet check at the end still runs.
        if (i <= -1) {
            result[0] = FLoadResult;
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5,
                "Invalid Batch Item", throwError, result, errorMessage);
            FLoadResult = result[0];
            FLoadErrorMessage = errorMessage[0];
        } else {
            // Each flag marks that one filter has been seen: b for Maximum Items, c for Offset
            // Items, d for Storage Status Mask and e for Object Group Member.
            b = false;
            c = false;
            d = false;
            e = false;
            TElKMIPNode intentNode = node.getChildNode(i);
            for (int j = 0, j_ = intentNode.getChildNodesCount() - 1; j <= j_; j++) {
                if (SBBufferUtils.compareContent(intentNode.getChildNode(j).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_MAXIMUM_ITEMS)) {
                    // A duplicate is reported with code 3, but the value is still read, so without
                    // throwing the last occurrence wins: Maximum Items 5 and then 10 leaves
                    // FMaximumItems at 10.
                    if (!b) {
                        b = true;
                    } else {
                        result[0] = FLoadResult;
                        errorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3,
                            "Message contains duplicate fields",
                            throwError, result, errorMessage);
                        FLoadResult = result[0];
                        FLoadErrorMessage = errorMessage[0];
                    }
                    FMaximumItems = intentNode.getChildNode(j).getValueAsInteger();
                } else if (SBBufferUtils.compareContent(intentNode.getChildNode(j).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET_ITEMS)) {
                    if (!c) {
                        c = true;
                    } else {
                        result[0] = FLoadResult;
                        errorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3,
                            "Message contains duplicate fields",
                            throwError, result, errorMessage);
                        FLoadResult = result[0];
                        FLoadErrorMessage = errorMessage[0];
                    }
                    FOffsetItems = intentNode.getChildNode(j).getValueAsInteger();
                } else if (SBBufferUtils.compareContent(intentNode.getChildNode(j).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_STORAGE_STATUS_MASK)) {
                    if (!d) {
                        d = true;
                    } else {
                        result[0] = FLoadResult;
                        errorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3,
                            "Message contains duplicate fields",
                            throwError, result, errorMessage);
                        FLoadResult = result[0];
                        FLoadErrorMessage = errorMessage[0];
                    }
                    FStorageStatusMask = intentNode.getChildNode(j).getValueAsInteger();
                } else if (SBBufferUtils.compareContent(intentNode.getChildNode(j).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_GROUP_MEMBER)) {
                    if (!e) {
                        e = true;
                    } else {
                        result[0] = FLoadResult;
                        errorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3,
                            "Message contains duplicate fields",
                            throwError, result, errorMessage);
                        FLoadResult = result[0];
                        FLoadErrorMessage = errorMessage[0];
                    }
                    FObjectGroupMember = intentNode.getChildNode(j).getValueAsInteger();
                    // The value is stored before the range check, so a non-throwing load of 3
                    // keeps 3, which setObjectGroupMember would reject and saveToNode would still
                    // write because it is positive.
                    if ((FObjectGroupMember < 1) ||
                        (FObjectGroupMember > 2)) {
                        result[0] = FLoadResult;
                        errorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(4,
                            "Unknown Object Group Member",
                            throwError, result, errorMessage);
                        FLoadResult = result[0];
                        FLoadErrorMessage = errorMessage[0];
                    }
                } else if (SBBufferUtils.compareContent(intentNode.getChildNode(j).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
                    TElKMIPAttributeFactory attributeFactory;
                    attributeFactory = new TElKMIPAttributeFactory();
                    try {
                        // This reuses i for the attribute index; the loop is not affected because
                        // it walks intentNode, captured before the loop.
                        i = FAttributes.add(attributeFactory.createInstance(intentNode.getChildNode(j)));
                        FAttributes.getItem(i).loadFromNode(intentNode.getChildNode(j));
                    } catch (Throwable localException) {
                        result[0] = FLoadResult;
                        errorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(5,
                            "Invalid Attribute",
                            throwError, result, errorMessage);
                        FLoadResult = result[0];
                        FLoadErrorMessage = errorMessage[0];
                    } finally {
                        // A new factory is created and released for each attribute child,
                        // including when loading fails.
                        Object[] localObj2 = {attributeFactory};
                        SBUtils.freeAndNil(localObj2);
                        attributeFactory = (obnorix.KMIP.TElKMIPAttributeFactory) localObj2[0];
                    }

                } else {
                    // Any tag other than the five handled ones is reported with code 2 and
                    // skipped.
                    result[0] = FLoadResult;
                    errorMessage[0] = FLoadErrorMessage;
                    SBKMIPCommon.parsingError(2,
                        "Message contains unknown field(s)",
                        throwError, result, errorMessage);
                    FLoadResult = result[0];
                    FLoadErrorMessage = errorMessage[0];
                }
            }
        }

        // The final validity check also runs after earlier errors, so a non-throwing load can
        // record more than one error in sequence.
        if (!this.isSet()) {
            result[0] = FLoadResult;
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5,
                "Invalid Batch Item", throwError, result, errorMessage);
            FLoadResult = result[0];
            FLoadErrorMessage = errorMessage[0];
        }
    }

    /**
     * Saves the LocateRequest object to a KMIP node.<br>
     *
     * @param node Target KMIP node object to save to.
     */
    @Override
    public void saveToNode(TElKMIPNode node) {
        int i;

        // Unlike loading, saving has no non-throwing mode: an invalid item always raises
        // EElKMIPError.
        if (!this.isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }

        // The base class writes its header children first; the payload is then appended after
        // them, and i holds its index.
        super.saveToNode(node);

        i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
        // Only positive values are written, so 0 and negative values both leave the field out;
        // FOffsetItems set to -1 produces no Offset Items node.
        if (FMaximumItems > 0) {
            // Passes 2 as the item type of the three counter and mask fields, while Object Group
            // Member below uses 5.
            node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_MAXIMUM_ITEMS),
                2, FMaximumItems, null));

        }
        if (FOffsetItems > 0) {
            node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET_ITEMS),
                2, FOffsetItems, null));

        }
        if (FStorageStatusMask > 0) {
            node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_STORAGE_STATUS_MASK),
                2, FStorageStatusMask, null));
        }
        if (FObjectGroupMember > 0) {
            node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_GROUP_MEMBER),
                5, FObjectGroupMember, null));
        }
        // Attributes are written directly under the payload node and only when the list reports
        // itself set.
        if (FAttributes.isSet()) {
            FAttributes.saveToParentNode(node.getChildNode(i));
        }
    }

    /**
     * Sets the maximum number of items to be returned.
     *
     * @param newMaximumItems New MaximumItems value.
     */
    public void setMaximumItems(int newMaximumItems) {
        // No range check: a negative value is accepted here but never written by saveToNode.
        FMaximumItems = newMaximumItems;
    }

    /**
     * Sets the Object Group Member field.<br>
     *
     * @param newObjectGroupMember New ObjectGroupMember value.
     */
    public final void setObjectGroupMember(int newObjectGroupMember) {
        // Only 1 and 2 are accepted, matching the load check, but this always throws, so 0 cannot
        // be set here; clear is the way back to absent.
        if ((newObjectGroupMember < 1) ||
            (newObjectGroupMember > 2)) {
            throw new EElKMIPError("Unknown Object Group Member");
        }
        FObjectGroupMember = newObjectGroupMember;
    }

    /**
     * Sets the number of Managed Object IDs, that meet the criteria, that SHOULD be skipped.
     *
     * @param newOffsetItems New OffsetItems value.
     */
    public void setOffsetItems(int newOffsetItems) {
        // No range check; values of 0 or less are kept but omitted on save.
        FOffsetItems = newOffsetItems;
    }

    /**
     * Sets the StorageStatusMask value.<br>
     *
     * @param newStorageStatusMask New StorageStatusMask value.
     */
    public void setStorageStatusMask(int newStorageStatusMask) {
        // No range check; values of 0 or less are kept but omitted on save.
        FStorageStatusMask = newStorageStatusMask;
    }
}
