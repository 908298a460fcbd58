/*
 * Represents a KMIP Get request batch item that carries a unique identifier, a key format type, a
 * key compression type and an optional key wrapping specification. loadFromNode checks the node
 * tag and clears the item. It then lets the base class parse the common fields and walks the
 * payload children to fill the four fields. Errors are collected in FLoadResult and
 * FLoadErrorMessage. saveToNode writes the base fields, then a request payload node holding only
 * the fields that are set. The item owns its own wrapping specification copy, which is released on
 * clear, replace and Destroy.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPGetRequest extends TElKMIPRequestBatchItem {

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Owned by this item: setters and assign store a fresh copy rather than the caller's object,
     * so freeing it here never touches another item's specification.
     */
    protected TELKMPKeyWrappingSpecification FKeyWrappingSpecification;
    /**
     * Zero means unset; the setter accepts only 1 to 21, and saveToNode writes the field only when
     * it is above zero.
     */
    protected int FKeyFormatType;
    /**
     * Zero means unset; the setter accepts only 1 to 4, and saveToNode writes the field only when
     * it is above zero.
     */
    protected int FKeyCompressionType;
    /**
     * Null and empty are treated alike when saving: either way no identifier child is written.
     */
    protected String FUniqueIdentifier;

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {

        // The specification is released before super.Destroy so the base teardown runs after this
        // item's owned object is gone; the one-element array lets freeAndNil replace the
        // reference, which is copied back into the field.
        if (FKeyWrappingSpecification != null) {
            {
                Object[] t = {FKeyWrappingSpecification};
                SBUtils.freeAndNil(t);
                FKeyWrappingSpecification = (TELKMPKeyWrappingSpecification) t[0];
            }
        }

        super.Destroy();
    }

    public TElKMIPGetRequest() {
    }

    public TElKMIPGetRequest(int FollowUpRequestIndex, byte[] AdditionalData) {
        super(FollowUpRequestIndex, AdditionalData);
    }

    /**
     * Passes 10 to the base constructor in place of a follow-up index and starts with every Get
     * field unset, so only the identifier is filled.
     */
    public TElKMIPGetRequest(String UniqueIdentifier, byte[] AdditionalData) {
        super(10, AdditionalData);
        FKeyWrappingSpecification = null;
        FKeyFormatType = 0;
        FKeyCompressionType = 0;
        FUniqueIdentifier = UniqueIdentifier;
    }

    @Override
    public void assign(TElKMIPRequestBatchItem Source) {
        // The type is checked before super.assign, so a mismatched source throws without changing
        // any base fields.
        if (Source instanceof TElKMIPGetRequest) {
            super.assign(Source);
            TElKMIPGetRequest Batch = ((TElKMIPGetRequest) Source);
            FUniqueIdentifier = Batch.getUniqueIdentifier();
            FKeyFormatType = Batch.getKeyFormatType();
            FKeyCompressionType = Batch.getKeyCompressionType();
            // Goes through the setter so this item gets its own copy of the specification instead
            // of sharing the source's object.
            setKeyWrappingSpecification(Batch.getKeyWrappingSpecification());
        } else {
            throw new EElKMIPError("Invalid type cast");
        }
    }

    @Override
    public void clear() {
        super.clear();
        // Clearing sets the identifier to the empty string, not null.
        FUniqueIdentifier = "";
        FKeyFormatType = 0;
        FKeyCompressionType = 0;
        if (FKeyWrappingSpecification != null) {
            {
                Object[] t = {FKeyWrappingSpecification};
                SBUtils.freeAndNil(t);
                FKeyWrappingSpecification = (TELKMPKeyWrappingSpecification) t[0];
            }
        }
    }

    public int getKeyCompressionType() {
        return FKeyCompressionType;
    }

    public int getKeyFormatType() {
        return FKeyFormatType;
    }

    public TELKMPKeyWrappingSpecification getKeyWrappingSpecification() {
        return FKeyWrappingSpecification;
    }

    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }

    @Override
    public boolean isSet() {
        // Checks only the base class state; none of the four Get fields is required for the item
        // to count as set.
        boolean result = super.isSet();

        return result;
    }

    @Override
    public void loadFromNode(TElKMIPNode Node, boolean Strict) {

        {
            {
                // A node whose tag is not the batch item tag is reported and the method returns
                // before clear, so the item keeps its previous contents.
                if (!SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))) {
                    // FLoadResult and FLoadErrorMessage travel in one-element arrays so
                    // parsingError can update them; the values are copied back into the fields
                    // after each call.
                    int[] t1 = {FLoadResult};
                    String[] t = new String[1];
                    ArrayHelper.initStrings(t, 0);
                    t[0] = FLoadErrorMessage;
                    SBKMIPCommon.parsingError(5, "Wrong Tag Name", Strict, t1, t);
                    FLoadResult = t1[0];
                    FLoadErrorMessage = t[0];
                    return;
                }
            }
            // Clearing first means fields absent from the node end up unset rather than keeping
            // values from an earlier load.
            clear();

            // The base class parses the shared fields and returns the index of the payload child,
            // or a negative value when there is none.
            int i = baseLoadFromNode(Node, true);
            if (i > -1) {
                TElKMIPNode Item = Node.getChildNode(i);

                int j = -1;
                // This holds the last child index: with 3 children it is 2, and the loop visits j
                // = 0, 1, 2; with no children it is -1 and the loop body never runs.
                int LayoutIsKnown = Item.getChildNodesCount() - 1;

                // Each flag records that its field was already seen, so a repeat can be reported
                // as a duplicate.
                boolean f1 = false;
                boolean f2 = false;
                boolean f3 = false;
                boolean f4 = false;

                if (LayoutIsKnown >= 0) do {
                    j++;

                    if (SBUtils.compareContent(Item.getChildNode(j).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))) {
                        if (f1) {
                            {
                                String[] t1 = new String[1];
                                ArrayHelper.initStrings(t1, 0);
                                t1[0] = FLoadErrorMessage;
                                int[] t2 = {FLoadResult};
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, t2, t1);
                                FLoadResult = t2[0];
                                FLoadErrorMessage = t1[0];
                            }
                        } else {
                            f1 = true;
                        }
                        // A duplicate is reported but the value is still read, so the last
                        // occurrence wins.
                        FUniqueIdentifier = Item.getChildNode(j).getValueAsString();
                    } else if (SBUtils.compareContent(Item.getChildNode(j).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_FORMAT_TYPE))) {
                        if (f2) {
                            {
                                String[] t3 = new String[1];
                                ArrayHelper.initStrings(t3, 0);
                                t3[0] = FLoadErrorMessage;
                                int[] t4 = {FLoadResult};
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, t4, t3);
                                FLoadResult = t4[0];
                                FLoadErrorMessage = t3[0];
                            }
                        } else {
                            f2 = true;
                        }
                        FKeyFormatType = (int) (Item.getChildNode(j).getValueAsInteger());

                        //validate
                        if ((FKeyFormatType - 1 ^ 0x80000000) >= -2147483627) {
                            {
                                String[] t5 = new String[1];
                                ArrayHelper.initStrings(t5, 0);
                                t5[0] = FLoadErrorMessage;
                                int[] t6 = {FLoadResult};
                                SBKMIPCommon.parsingError(4, "Unknown Key Format Type", Strict, t6, t5);
                                FLoadResult = t6[0];
                                FLoadErrorMessage = t5[0];
                            }
                        }
                    } else if (SBUtils.compareContent(Item.getChildNode(j).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_COMPRESSION_TYPE))) {
                        if (f3) {
                            {
                                String[] t7 = new String[1];
                                ArrayHelper.initStrings(t7, 0);
                                t7[0] = FLoadErrorMessage;
                                int[] t8 = {FLoadResult};
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, t8, t7);
                                FLoadResult = t8[0];
                                FLoadErrorMessage = t7[0];
                            }
                        } else {
                            f3 = true;
                        }
                        FKeyCompressionType = (int) (Item.getChildNode(j).getValueAsInteger());

                        //validate
                        if ((FKeyCompressionType - 1 ^ 0x80000000) >= -2147483644) {
                            {
                                String[] t9 = new String[1];
                                ArrayHelper.initStrings(t9, 0);
                                t9[0] = FLoadErrorMessage;
                                int[] t10 = {FLoadResult};
                                SBKMIPCommon.parsingError(4, "Unknown Key Compression Type", Strict, t10, t9);
                                FLoadResult = t10[0];
                                FLoadErrorMessage = t9[0];
                            }
                        }
                    } else if (SBUtils.compareContent(Item.getChildNode(j).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION))) {
                        if (f4) {
                            {
                                String[] t11 = new String[1];
                                ArrayHelper.initStrings(t11, 0);
                                t11[0] = FLoadErrorMessage;
                                int[] t12 = {FLoadResult};
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, t12, t11);
                                FLoadResult = t12[0];
                                FLoadErrorMessage = t11[0];
                            }
                        } else {
                            f4 = true;
                        }
                        // A new specification is built for each occurrence and filled from this
                        // child node.
                        FKeyWrappingSpecification = new TELKMPKeyWrappingSpecification();

                        // Any failure while parsing the child releases the partial specification
                        // and records an invalid specification error instead of letting the
                        // exception escape.
                        try {
                            FKeyWrappingSpecification.loadFromNode(Item.getChildNode(j));
                        } catch (Throwable e) {
                            {
                                Object[] t13 = {FKeyWrappingSpecification};
                                SBUtils.freeAndNil(t13);
                                FKeyWrappingSpecification = (TELKMPKeyWrappingSpecification) t13[0];
                            }
                            {
                                String[] t14 = new String[1];
                                ArrayHelper.initStrings(t14, 0);
                                t14[0] = FLoadErrorMessage;
                                int[] t15 = {FLoadResult};
                                SBKMIPCommon.parsingError(5, "Invalid Key Wrapping Specification", Strict, t15, t14);
                                FLoadResult = t15[0];
                                FLoadErrorMessage = t14[0];
                            }
                        }

                    } else {
                        {
                            // Unrecognised child tags are reported, and the walk continues with
                            // the next child.
                            String[] t16 = new String[1];
                            ArrayHelper.initStrings(t16, 0);
                            t16[0] = FLoadErrorMessage;
                            int[] t17 = {FLoadResult};
                            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", Strict, t17, t16);
                            FLoadResult = t17[0];
                            FLoadErrorMessage = t16[0];
                        }
                    }
                } while ((LayoutIsKnown > j));
            } else {
                {
                    // A batch item without a payload child is reported but still goes on to the
                    // isSet check below.
                    String[] t20 = new String[1];
                    ArrayHelper.initStrings(t20, 0);
                    t20[0] = FLoadErrorMessage;
                    int[] t21 = {FLoadResult};
                    SBKMIPCommon.parsingError(5, "Invalid Batch Item", Strict, t21, t20);
                    FLoadResult = t21[0];
                    FLoadErrorMessage = t20[0];
                }
            }

            // Runs after every path that reaches here, so an item whose base fields were not
            // filled gets an extra error even if the payload parsed.
            if (!isSet()) {
                {
                    String[] t18 = new String[1];
                    ArrayHelper.initStrings(t18, 0);
                    t18[0] = FLoadErrorMessage;
                    int[] t19 = {FLoadResult};
                    SBKMIPCommon.parsingError(5, "Invalid Batch Item", Strict, t19, t18);
                    FLoadResult = t19[0];
                    FLoadErrorMessage = t18[0];
                }
            }
        }
    }

    @Override
    public void saveToNode(TElKMIPNode Node) {
        // Throws before anything is written, so Node is left untouched when the item is
        // incomplete.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        super.saveToNode(Node);
        // addChildNode returns the index of the new payload node; every Get field below is added
        // under that child.
        int i = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

        if ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0) {
            Node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
        }

        if (FKeyFormatType > 0) {
            Node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_FORMAT_TYPE), 5, FKeyFormatType, null));
        }

        if (FKeyCompressionType > 0) {
            Node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_COMPRESSION_TYPE), 5, FKeyCompressionType, null));
        }

        if (FKeyWrappingSpecification != null) {
            if (FKeyWrappingSpecification.isSet()) {
                // An empty child slot is added first and its index is used to let the
                // specification write itself into that node; a specification that reports not set
                // is skipped entirely.
                int j = Node.getChildNode(i).addChildNode(null);
                FKeyWrappingSpecification.saveToNode(Node.getChildNode(i).getChildNode(j));
            }
        }
    }

    public final void setKeyCompressionType(int Value) {
        // Applies the same 1 to 4 unsigned range check used when loading, but throws instead of
        // recording an error, and leaves the field unchanged on failure.
        if ((Value - 1 ^ 0x80000000) >= -2147483644) {
            throw new EElKMIPError("Unknown Key Compression Type");
        }
        FKeyCompressionType = Value;
    }

    public final void setKeyFormatType(int Value) {
        // Applies the same 1 to 21 unsigned range check used when loading, throwing on failure;
        // passing 0 therefore throws even though 0 is the cleared state.
        if ((Value - 1 ^ 0x80000000) >= -2147483627) {
            throw new EElKMIPError("Unknown Key Format Type");
        }
        FKeyFormatType = Value;
    }

    public final void setKeyWrappingSpecification(TELKMPKeyWrappingSpecification Value) {
        // The old specification is released first, so passing null clears the field.
        if (FKeyWrappingSpecification != null) {
            {
                Object[] t = {FKeyWrappingSpecification};
                SBUtils.freeAndNil(t);
                FKeyWrappingSpecification = (TELKMPKeyWrappingSpecification) t[0];
            }
        }

        if (Value != null) {
            // Stores a copy made through assign, so later changes to Value do not reach this item.
            FKeyWrappingSpecification = new TELKMPKeyWrappingSpecification();
            FKeyWrappingSpecification.assign(Value);
        }
    }

    public void setUniqueIdentifier(String Value) {
        FUniqueIdentifier = Value;
    }
}
