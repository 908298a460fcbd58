/*
 * Models a KMIP Derive Key batch item on top of the request batch item base class. It carries an
 * object type, one or more unique identifiers, a derivation method, a TElKMIPDerivationParameters
 * block and a TElKMIPTemplateAttribute. The byte[] constructors create the owned list and
 * sub-objects; clear, assign and loadFromNode reuse them in place, and Destroy releases them.
 * saveToNode refuses to encode until isSet accepts the content, then writes the base fields and a
 * request payload. loadFromNode reads such a payload back, records each problem through
 * SBKMIPCommon.parsingError with the strict flag, and finishes with the same isSet check.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPDeriveKeyRequest extends TElKMIPRequestBatchItem {
    /**
     * Object-type code, 0 when unset. setObjectType accepts only 1 to 9, while loadFromNode stores
     * whatever integer it reads and then reports values out of that range.
     */
    protected int FObjectType;

    /**
     * Derivation-method code, 0 when unset. setDerivationMethod accepts 1 to 7, and method 1 adds
     * salt and iteration-count requirements in isSet.
     */
    protected int FDerivationMethod;

    /**
     * Identifiers are kept in insertion order and duplicates are allowed. saveToNode writes one
     * child per entry in that same order.
     */
    protected TElStringList FUniqueIdentifiers;

    protected TElKMIPDerivationParameters FDerivationParameters;

    protected TElKMIPTemplateAttribute FTemplateAttribute;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPDeriveKeyRequest(int AObjectType, int ADerivationMethod, byte[] AAsyncCorrelationValue) {
        // Delegates to the byte[] constructor first so the owned objects exist, then uses the
        // range-checked setters. An out-of-range code, such as object type 10, throws EElKMIPError
        // during construction.
        this(AAsyncCorrelationValue);
        this.setObjectType(AObjectType);
        this.setDerivationMethod(ADerivationMethod);
    }

    @Override
    public void saveToNode(TElKMIPNode node) {
        if (this.isSet() == false)
            throw new EElKMIPError("Invalid Batch Item");
        // The base class writes its own fields into the node before the payload child is appended,
        // so the payload comes after them.
        super.saveToNode(node);
        // addChildNode returns the index of the new payload child, and every later field is
        // appended to that child. The resulting order is object type, identifiers, derivation
        // method, derivation parameters, template attribute.
        int batchPayload = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
        node.getChildNode(batchPayload).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE), 5, FObjectType, null));
        for (int i = 0; i < 0 + FUniqueIdentifiers.getCount(); i++) {
            node.getChildNode(batchPayload).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifiers.getString(i)));
        }
        node.getChildNode(batchPayload).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_METHOD), 5, FDerivationMethod, null));
        // An empty child is appended and its index resolved, so the derivation parameters fill
        // that child in place.
        FDerivationParameters.saveToNode(node.getChildNode(batchPayload).getChildNode(node.getChildNode(batchPayload).addChildNode(null)));
        FTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(node, batchPayload, null, node.getChildNode(batchPayload)), TSBKMIPTemplateAttributeType.tatDefault);
    }

    public TElKMIPDeriveKeyRequest(int AOperation, byte[] AAsyncCorrelationValue) {
        super(AOperation, AAsyncCorrelationValue);
    }

    public TElKMIPDeriveKeyRequest(byte[] AAsyncCorrelationValue) {
        // The constant passed to the base class is the operation code this item carries. The codes
        // start at 0, and the owned list and sub-objects are created here so that clear, assign
        // and the loaders can work on them.
        super(5, AAsyncCorrelationValue);
        this.FObjectType = 0;
        this.FDerivationMethod = 0;
        this.FUniqueIdentifiers = new TElStringList();
        this.FDerivationParameters = new TElKMIPDerivationParameters();
        this.FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    public TElKMIPDeriveKeyRequest() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // Each owned object is released through a holder array, and the field takes back what
        // freeAndNil leaves. The base Destroy runs last, after this item's own objects are
        // released.
        Object[] templateHolder = {FTemplateAttribute};
        SBUtils.freeAndNil(templateHolder);
        FTemplateAttribute = (TElKMIPTemplateAttribute) templateHolder[0];
        Object[] parametersHolder = {FDerivationParameters};
        SBUtils.freeAndNil(parametersHolder);
        FDerivationParameters = (TElKMIPDerivationParameters) parametersHolder[0];
        Object[] identifiersHolder = {FUniqueIdentifiers};
        SBUtils.freeAndNil(identifiersHolder);
        FUniqueIdentifiers = (TElStringList) identifiersHolder[0];
        super.Destroy();
    }

    public final int addUniqueIdentifier(String uniqueIdentifier) {
        int result;
        result = FUniqueIdentifiers.add(uniqueIdentifier);
        return result;
    }

    @Override
    public void assign(TElKMIPRequestBatchItem item) {
        // The type check comes before super.assign, so a wrong item type throws without changing
        // anything.
        if (!(item instanceof TElKMIPDeriveKeyRequest))
            throw new EElKMIPError("Invalid type cast");
        super.assign(item);
        TElKMIPDeriveKeyRequest req = ((item instanceof TElKMIPDeriveKeyRequest) ? (TElKMIPDeriveKeyRequest) item : null);
        this.FObjectType = req.getObjectType();
        // Values go into this item's existing list and sub-objects through their assign methods;
        // the field references themselves are not replaced.
        this.FUniqueIdentifiers.assign(req.FUniqueIdentifiers);
        this.FDerivationMethod = req.getDerivationMethod();
        this.FDerivationParameters.assign(req.getDerivationParameters());
        this.FTemplateAttribute.assign(req.getTemplateAttribute());
    }

    @Override
    public void clear() {
        // The owned list and sub-objects are emptied rather than replaced, so references obtained
        // earlier from the getters stay attached to this item.
        super.clear();
        this.FObjectType = 0;
        this.FDerivationMethod = 0;
        this.clearUniqueIdentifiers();
        this.FDerivationParameters.clear();
        this.FTemplateAttribute.clear();
    }

    public final void clearUniqueIdentifiers() {
        FUniqueIdentifiers.clear();
    }

    public int getDerivationMethod() {
        return FDerivationMethod;
    }

    public TElKMIPDerivationParameters getDerivationParameters() {
        return FDerivationParameters;
    }

    public int getObjectType() {
        return FObjectType;
    }

    public TElKMIPTemplateAttribute getTemplateAttribute() {
        return FTemplateAttribute;
    }

    public final String getUniqueIdentifier(int index) {
        String result = null;
        result = getUniqueIdentifiers(index);
        return result;
    }

    public final String getUniqueIdentifiers(int index) {
        String result = null;
        // Only indexes below the count are read. For example, with two identifiers, index 2 raises
        // EElKMIPError.
        if (FUniqueIdentifiers.getCount() > index)
            result = FUniqueIdentifiers.getString(index);
        else
            throw new EElKMIPError("List index out of bounds");
        return result;
    }

    public final int getUniqueIdentifiersCount() {
        int result;
        result = FUniqueIdentifiers.getCount();
        return result;
    }

    public final String getUniqueIdentifierAt(int index) {
        String result = null;
        result = getUniqueIdentifiers(index);
        return result;
    }

    @Override
    public boolean isSet() {
        boolean result = false;
        boolean basicCheck;
        // All six conditions must hold: base fields set, object type above 0, at least one
        // identifier, derivation method above 0, and both sub-objects reporting isSet.
        basicCheck = super.isSet() && (FObjectType > 0) && (FUniqueIdentifiers.getCount() > 0) && (FDerivationMethod > 0) && FDerivationParameters.isSet() && FTemplateAttribute.isSet();
        result = basicCheck;

        // derivation method 1 additionally needs an iteration count and a salt
        if (basicCheck && (FDerivationMethod == 1)) {
            basicCheck = FDerivationParameters.getIsSetIterationCount();
            // A salt counts only if it is non-null and at least one byte long. With method 1, a
            // zero-length salt or an unflagged iteration count makes the item incomplete.
            basicCheck = basicCheck && (FDerivationParameters.getSalt() != null) && (FDerivationParameters.getSalt().length > 0);
            result = basicCheck;
        }

        return result;

    }

    @Override
    public void loadFromNode(TElKMIPNode node, boolean strict) {
        // A wrong tag is reported and the method returns before clear, so the existing fields stay
        // as they were.
        if (SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM) == false) {
            // parsingError takes one-element arrays so it can update the load result and error
            // message, which are then copied back into FLoadResult and FLoadErrorMessage. Every
            // error report below repeats this pattern.
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStringArray(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
            return;
        }
        clear();
        // The base class reads its own fields and returns the index of the payload child, or a
        // negative value when it finds none.
        int lastNode = baseLoadFromNode(node, true);
        // With no payload to read, the error is recorded and control falls through to the final
        // isSet check.
        if (lastNode <= -1) {
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStringArray(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
        } else {
            TElKMIPNode payload = node.getChildNode(lastNode);

            boolean objectTypeFound = false;
            boolean derivationMethodFound = false;
            boolean derivationParametersFound = false;
            boolean templateAttributeFound = false;
            for (int i = 0; i < 0 + payload.getChildNodesCount(); i++) {
                if (SBBufferUtils.compareContent(payload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE)) {
                    // A duplicate is reported, but its value is still read, so the last occurrence
                    // wins; the same holds for the other single-valued fields below.
                    if (objectTypeFound) {
                        int[] loadResult = {FLoadResult};
                        String[] errorMessage = new String[1];
                        ArrayHelper.initStringArray(errorMessage, 0);
                        errorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = errorMessage[0];
                    } else
                        objectTypeFound = true;

                    // known object types are 1..9
                    FObjectType = payload.getChildNode(i).getValueAsInteger();
                    // The read value is kept even when out of range, unlike in setObjectType. For
                    // example, 10 is stored and then reported.
                    if ((FObjectType <= 0) || (FObjectType > 9)) {
                        int[] loadResult = {FLoadResult};
                        String[] errorMessage = new String[1];
                        ArrayHelper.initStringArray(errorMessage, 0);
                        errorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(4, "Unknown Object Type", strict, loadResult, errorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = errorMessage[0];
                    }

                    continue;
                }
                if (SBBufferUtils.compareContent(payload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                    // Identifiers accumulate with no duplicate check, so each occurrence adds one
                    // entry.
                    this.addUniqueIdentifier(payload.getChildNode(i).getValueAsString());
                    continue;
                }
                if (SBBufferUtils.compareContent(payload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_METHOD)) {
                    if (derivationMethodFound) {
                        int[] loadResult = {FLoadResult};
                        String[] errorMessage = new String[1];
                        ArrayHelper.initStringArray(errorMessage, 0);
                        errorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = errorMessage[0];
                    } else
                        derivationMethodFound = true;

                    // known derivation methods are 1..7
                    FDerivationMethod = payload.getChildNode(i).getValueAsInteger();
                    if ((FDerivationMethod <= 0) || (FDerivationMethod > 7)) {
                        int[] loadResult = {FLoadResult};
                        String[] errorMessage = new String[1];
                        ArrayHelper.initStringArray(errorMessage, 0);
                        errorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(4, "Unknown Derivation Method", strict, loadResult, errorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = errorMessage[0];
                    }

                    continue;
                }
                if (SBBufferUtils.compareContent(payload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_PARAMETERS)) {
                    if (derivationParametersFound) {
                        int[] loadResult = {FLoadResult};
                        String[] errorMessage = new String[1];
                        ArrayHelper.initStringArray(errorMessage, 0);
                        errorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = errorMessage[0];
                    } else
                        derivationParametersFound = true;

                    try {
                        // Any exception from the nested loader, such as its wrong-tag or
                        // invalid-parameters error, is caught and reported as a parsing error for
                        // this item.
                        FDerivationParameters.loadFromNode(payload.getChildNode(i));
                    } catch (Throwable e) {
                        int[] loadResult = {FLoadResult};
                        String[] errorMessage = new String[1];
                        ArrayHelper.initStringArray(errorMessage, 0);
                        errorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(5, "Invalid Derivation Parameters", strict, loadResult, errorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = errorMessage[0];
                    }

                    continue;
                }
                if (SBBufferUtils.compareContent(payload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE)) {
                    if (templateAttributeFound) {
                        int[] loadResult = {FLoadResult};
                        String[] errorMessage = new String[1];
                        ArrayHelper.initStringArray(errorMessage, 0);
                        errorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = errorMessage[0];
                    } else
                        templateAttributeFound = true;

                    try {
                        FTemplateAttribute.loadFromNode(payload.getChildNode(i));
                    } catch (Throwable e) {
                        int[] loadResult = {FLoadResult};
                        String[] errorMessage = new String[1];
                        ArrayHelper.initStringArray(errorMessage, 0);
                        errorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(5, "Invalid Attribute", strict, loadResult, errorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = errorMessage[0];
                    }

                    continue;
                }
                // Reached only when no known tag matched. The unknown field is reported and the
                // loop moves on to the next child.
                int[] loadResult = {FLoadResult};
                String[] errorMessage = new String[1];
                ArrayHelper.initStringArray(errorMessage, 0);
                errorMessage[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, loadResult, errorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = errorMessage[0];
            }
        }

        // Runs on every path past the tag check, including the missing-payload path. A method-1
        // payload without a salt, for example, is reported here as an invalid batch item.
        if (isSet() == false) {
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStringArray(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
        }
    }

    public final void removeUniqueIdentifier(int index) {
        // Identifiers after the removed one shift down by one index.
        FUniqueIdentifiers.removeAt(index);
    }

    public final void setDerivationMethod(int value) {
        // Rejects 0, negatives and anything above 7 with EElKMIPError and leaves the field
        // unchanged; for example, 8 throws.
        if ((value <= 0) || (value > 7))
            throw new EElKMIPError("Unknown Derivation Method");
        else
            FDerivationMethod = value;
    }

    public final void setObjectType(int value) {
        // Same scheme as setDerivationMethod with an upper bound of 9, so 0 or 10 throws and the
        // stored type is kept.
        if ((value <= 0) || (value > 9))
            throw new EElKMIPError("Unknown Object Type");
        else
            FObjectType = value;
    }

}
