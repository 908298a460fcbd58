/*
 * Models the decrypt batch item of a KMIP request and converts it to and from a tree of
 * TElKMIPNode objects. saveToNode writes the inherited batch-item fields first. It then adds a
 * request payload child that holds only the fields that are non-empty or true. loadFromNode
 * reverses this: it clears the object, lets the base class find the payload, then matches each
 * payload child by its tag. Load problems are not thrown here but passed, with the caller's strict
 * flag, to SBKMIPCommon.parsingError, which updates FLoadResult and FLoadErrorMessage. Setters and
 * assign copy byte arrays and cryptographic parameters, while getters return the stored
 * references.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * The no-argument constructor leaves the arrays and the identifier null. saveToNode treats null
 * the same as empty, so either state leaves the field out of the payload.
 */
public class TElKMIPDecryptRequest extends TElKMIPRequestBatchItem
{
    @Override
    public void saveToNode(TElKMIPNode node)
    {
        int reqNode;

        // Validation runs before anything is written, so an unset item throws without this method
        // adding any children to node.
        if (!isSet())
            throw new EElKMIPError("Invalid Batch Item");

        super.saveToNode(node);

        // addChildNode returns the index of the new payload node, and every later field is
        // appended through getChildNode(reqNode). The payload element is therefore written even
        // when no optional field follows it.
        reqNode = node.addChildNode
        (
            new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD))
        );

        // A null identifier and an empty identifier both give length 0, so neither writes a Unique
        // Identifier element.
        if ((FUniqueIdentifier != null ? FUniqueIdentifier.length() : 0) != 0)
        {
            node.getChildNode(reqNode).addChildNode
            (
                new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER),
                    7, FUniqueIdentifier)
            );
        }

        // The parameters write themselves into the payload through a save context built from the
        // parent node, the payload index and the payload node.
        if (FCryptographicParameters != null)
            FCryptographicParameters.saveToNode(KMIPNodeHelper.getSaveContext(node, reqNode, null,
                node.getChildNode(reqNode)), false);

        // Byte fields are written only when their length is above zero, so the empty arrays set by
        // clear or by the String constructor produce no element.
        if ((FData != null ? FData.length : 0) > 0)
        {
            node.getChildNode(reqNode).addChildNode
            (
                new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA),
                    8, FData)
            );
        }

        if ((FIVCounterNonce != null ? FIVCounterNonce.length : 0) > 0)
        {
            node.getChildNode(reqNode).addChildNode
            (
                new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE),
                    8, FIVCounterNonce)
            );
        }

        if ((FCorrelationValue != null ? FCorrelationValue.length : 0) > 0)
        {
            node.getChildNode(reqNode).addChildNode
            (
                new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE),
                    8, FCorrelationValue)
            );
        }

        // A false indicator is never written. After clear, a reader gets false by default, so
        // false and absent round-trip to the same value.
        if (FInitIndicator)
        {
            node.getChildNode(reqNode).addChildNode
            (
                new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR), FInitIndicator)
            );
        }

        if (FFinalIndicator)
        {
            node.getChildNode(reqNode).addChildNode
            (
                new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR), FFinalIndicator)
            );
        }
    }

    public TElKMIPDecryptRequest()
    {
    }

    public TElKMIPDecryptRequest(int operation, byte[] itemID)
    {
        super(operation, itemID);
    }

    /**
     * aData goes to the base constructor together with the fixed value 32. This class's own FData
     * starts empty, and aID becomes the unique identifier.
     */
    public TElKMIPDecryptRequest(String aID, byte[] aData)
    {
        super(32, aData);

        FCryptographicParameters = null;
        FInitIndicator = false;
        FFinalIndicator = false;
        FData = SBUtils.emptyArray();
        FIVCounterNonce = SBUtils.emptyArray();
        FCorrelationValue = SBUtils.emptyArray();

        FUniqueIdentifier = aID;
    }
    /**
     * Releases the owned cryptographic parameters before the base class cleans up. freeAndNil
     * takes a one-element array so it can replace the reference, and the field is read back from
     * t[0].
     */
    @Override
    public void Destroy()
    {
        Object[] t;

        if (FCryptographicParameters != null)
        {
            t = new Object[] {FCryptographicParameters};

            SBUtils.freeAndNil(t);

            FCryptographicParameters = (TElKMIPCryptographicParameters)t[0];
        }

        super.Destroy();
    }
    @Override
    public void assign(TElKMIPRequestBatchItem Source)
    {
        TElKMIPDecryptRequest slocal;

        // The type check runs before super.assign, so a Source of the wrong type throws before any
        // field of this object is changed.
        if (!(Source instanceof TElKMIPDecryptRequest))
            throw new EElKMIPError("Invalid type cast");

        super.assign(Source);

        slocal = (TElKMIPDecryptRequest)Source;

        // Arrays go through the setters, which clone them, and parameters go through
        // setCryptographicParameters, which builds a new object. The copy therefore shares no
        // array or parameters object with Source; the identifier is a String and is simply shared.
        FUniqueIdentifier = slocal.getUniqueIdentifier();
        setData(slocal.getData());
        setIVCounterNonce(slocal.getIVCounterNonce());
        setCorrelationValue(slocal.getCorrelationValue());
        FInitIndicator = slocal.getInitIndicator();
        FFinalIndicator = slocal.getFinalIndicator();
        setCryptographicParameters(slocal.getCryptographicParameters());
    }

    @Override
    public void clear()
    {
        Object[] t;
        super.clear();

        // clear uses an empty identifier, whereas the no-argument constructor leaves it null;
        // saveToNode handles both as absent.
        FUniqueIdentifier = "";
        FInitIndicator = false;
        FFinalIndicator = false;
        FData = SBUtils.emptyArray();
        FIVCounterNonce = SBUtils.emptyArray();
        FCorrelationValue = SBUtils.emptyArray();

        if (FCryptographicParameters != null)
        {
            t = new Object[] {FCryptographicParameters};

            SBUtils.freeAndNil(t);

            FCryptographicParameters = (TElKMIPCryptographicParameters)t[0];
        }
    }

    /**
     * Getters return the stored arrays without copying, so writing into a returned array changes
     * this request.
     */
    public byte[] getCorrelationValue() { return FCorrelationValue; }

    public TElKMIPCryptographicParameters getCryptographicParameters() { return FCryptographicParameters; }

    public byte[] getData() { return FData; }

    public boolean getFinalIndicator() { return FFinalIndicator; }

    public byte[] getIVCounterNonce() { return FIVCounterNonce; }

    public boolean getInitIndicator() { return FInitIndicator; }

    public String getUniqueIdentifier() { return FUniqueIdentifier; }

    /**
     * Adds no checks of its own, so a request whose payload fields are all empty counts as set
     * whenever the base class says so.
     */
    @Override
    public boolean isSet()
    {
        return super.isSet();
    }

    @Override
    public void loadFromNode(TElKMIPNode node, boolean strict)
    {
        int cs;
        int i;
        TElKMIPNode payload;
        boolean IDSet;
        boolean CryptoParamsSet;
        boolean DataSet;
        boolean IVCounterNonceSet;
        boolean CorValSet;
        boolean InitIndSet;
        boolean FinalIndSet;

        IDSet = false;
        CryptoParamsSet = false;
        DataSet = false;
        IVCounterNonceSet = false;
        CorValSet = false;
        InitIndSet = false;
        FinalIndSet = false;

        // On a wrong tag the error is reported and the method returns before clear(), so the
        // values held before the call stay in place.
        if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(
            SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
        {
            // parsingError reports the load result and message back through one-element arrays
            int[] res = {FLoadResult};
            String[] msg = new String[1];
            ArrayHelper.initStringArray(msg, 0);
            msg[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(
               5,
               "Wrong Tag Name",
               strict,
               res,
               msg);
            FLoadResult = res[0];
            FLoadErrorMessage = msg[0];

            return;
        }

        // Clearing before the base load makes fields missing from the node end at their defaults
        // instead of keeping leftovers from earlier use.
        clear();

        // The result is used as the index of the payload child, and a negative value means the
        // base load failed. cs is reused as the loop counter afterwards.
        cs = baseLoadFromNode(node, true);

        if (cs <= -1)
        {
            int[] res = {FLoadResult};
            String[] msg = new String[1];
            ArrayHelper.initStringArray(msg, 0);
            msg[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(
               5,
               "Invalid Batch Item",
               strict,
               res,
               msg);
            FLoadResult = res[0];
            FLoadErrorMessage = msg[0];
        }
        else
        {
            payload = node.getChildNode(cs);

            // i is the last child index. An empty payload gives i = -1, so the loop body never
            // runs and all fields keep their cleared defaults.
            i = payload.getChildNodesCount() - 1;

            for (cs = 0; cs <= i; cs++)
            {
                if (SBUtils.compareContent(payload.getChildNode(cs).getTagName(),
                    TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
                {
                    // Each tag has its own flag to detect repeats. A repeat is reported, but if
                    // parsingError returns, the later value still overwrites the earlier one: Data
                    // elements "AA" then "BB" leave FData holding "BB".
                    if (!IDSet)
                        IDSet = true;
                    else
                    {
                        int[] res = {FLoadResult};
                        String[] msg = new String[1];
                        ArrayHelper.initStringArray(msg, 0);
                        msg[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(
                           3,
                           "Message contains duplicate fields",
                           strict,
                           res,
                           msg);
                        FLoadResult = res[0];
                        FLoadErrorMessage = msg[0];
                    }

                    FUniqueIdentifier = payload.getChildNode(cs).getValueAsString();

                }
                else if (SBUtils.compareContent(payload.getChildNode(cs).getTagName(),
                    TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS)))
                {
                    if (!CryptoParamsSet)
                        CryptoParamsSet = true;
                    else
                    {
                        int[] res = {FLoadResult};
                        String[] msg = new String[1];
                        ArrayHelper.initStringArray(msg, 0);
                        msg[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(
                           3,
                           "Message contains duplicate fields",
                           strict,
                           res,
                           msg);
                        FLoadResult = res[0];
                        FLoadErrorMessage = msg[0];
                    }

                    // A fresh parameters object is created for each matching element, so a
                    // repeated element replaces the reference held from the earlier one.
                    FCryptographicParameters =
                        new
                        TElKMIPCryptographicParameters();

                    try
                    {
                        // The nested loader always receives false for strict, whatever the caller
                        // passed. Any Throwable it raises is caught below rather than propagated.
                        FCryptographicParameters.loadFromNode(payload.getChildNode(cs), false);

                    } catch (java.lang.Throwable ee)
                    {
                        // On failure the partly loaded parameters are released, and the error is
                        // reported with the caller's strict flag.
                        Object[] t;

                        t = new Object[] {FCryptographicParameters};
                        SBUtils.freeAndNil(t);
                        FCryptographicParameters = (TElKMIPCryptographicParameters)t[0];

                        int[] res = {FLoadResult};
                        String[] msg = new String[1];
                        ArrayHelper.initStringArray(msg, 0);
                        msg[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(
                           5,
                           "Invalid Cryptographic Parameters",
                           strict,
                           res,
                           msg);
                        FLoadResult = res[0];
                        FLoadErrorMessage = msg[0];
                    }
                }
                else if (SBUtils.compareContent(payload.getChildNode(cs).getTagName(), TByteArrayConst.assign(
                    SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)))
                {
                    if (!DataSet)
                        DataSet = true;
                    else
                    {
                        int[] res = {FLoadResult};
                        String[] msg = new String[1];
                        ArrayHelper.initStringArray(msg, 0);
                        msg[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(
                           3,
                           "Message contains duplicate fields",
                           strict,
                           res,
                           msg);
                        FLoadResult = res[0];
                        FLoadErrorMessage = msg[0];
                    }

                    FData = payload.getChildNode(cs).getValueAsByteArray();
                }
                else if (SBUtils.compareContent(payload.getChildNode(cs).getTagName(), TByteArrayConst.assign(
                    SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE)))
                {
                    if (!IVCounterNonceSet)
                        IVCounterNonceSet = true;
                    else
                    {
                        int[] res = {FLoadResult};
                        String[] msg = new String[1];
                        ArrayHelper.initStringArray(msg, 0);
                        msg[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(
                           3,
                           "Message contains duplicate fields",
                           strict,
                           res,
                           msg);
                        FLoadResult = res[0];
                        FLoadErrorMessage = msg[0];
                    }

                    FIVCounterNonce = payload.getChildNode(cs).getValueAsByteArray();
                }
                else if (SBUtils.compareContent(payload.getChildNode(cs).getTagName(), TByteArrayConst.assign(
                    SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE)))
                {
                    if (!CorValSet)
                        CorValSet = true;
                    else
                    {
                        int[] res = {FLoadResult};
                        String[] msg = new String[1];
                        ArrayHelper.initStringArray(msg, 0);
                        msg[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(
                           3,
                           "Message contains duplicate fields",
                           strict,
                           res,
                           msg);
                        FLoadResult = res[0];
                        FLoadErrorMessage = msg[0];
                    }

                    FCorrelationValue = payload.getChildNode(cs).getValueAsByteArray();
                }
                else if (SBUtils.compareContent(payload.getChildNode(cs).getTagName(), TByteArrayConst.assign(
                    SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR)))
                {
                    if (!InitIndSet)
                        InitIndSet = true;
                    else
                    {
                        int[] res = {FLoadResult};
                        String[] msg = new String[1];
                        ArrayHelper.initStringArray(msg, 0);
                        msg[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(
                           3,
                           "Message contains duplicate fields",
                           strict,
                           res,
                           msg);
                        FLoadResult = res[0];
                        FLoadErrorMessage = msg[0];
                    }

                    FInitIndicator = payload.getChildNode(cs).getValueAsBoolean();
                }
                else if (SBUtils.compareContent(payload.getChildNode(cs).getTagName(), TByteArrayConst.assign(
                    SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR)))
                {
                    if (!FinalIndSet)
                        FinalIndSet = true;
                    else
                    {
                        int[] res = {FLoadResult};
                        String[] msg = new String[1];
                        ArrayHelper.initStringArray(msg, 0);
                        msg[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(
                           3,
                           "Message contains duplicate fields",
                           strict,
                           res,
                           msg);
                        FLoadResult = res[0];
                        FLoadErrorMessage = msg[0];
                    }

                    FFinalIndicator = payload.getChildNode(cs).getValueAsBoolean();
                }
                else
                {
                    // Unknown tags are reported, and the loop then moves on to the next child
                    // instead of stopping.
                    int[] res = {FLoadResult};
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = FLoadErrorMessage;
                    SBKMIPCommon.parsingError(
                       2,
                       "Message contains unknown field(s)",
                       strict,
                       res,
                       msg);
                    FLoadResult = res[0];
                    FLoadErrorMessage = msg[0];
                }
            }
        }

        // This check runs after both branches. After a base-load failure, the item can therefore
        // be reported a second time with the same message.
        if (!isSet())
        {
            int[] res = {FLoadResult};
            String[] msg = new String[1];
            ArrayHelper.initStringArray(msg, 0);
            msg[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(
               5,
               "Invalid Batch Item",
               strict,
               res,
               msg);
            FLoadResult = res[0];
            FLoadErrorMessage = msg[0];
        }
    }

    public final void setCorrelationValue(byte[] value)
    {
        // cloneArray stores a copy, so the caller may change or reuse its own array afterwards.
        FCorrelationValue = SBUtils.cloneArray(value);
    }

    public final void setCryptographicParameters(TElKMIPCryptographicParameters value)
    {
        Object[] t;

        // The existing object is released before it is replaced, so passing null only releases it.
        if (FCryptographicParameters != null)
        {
            t = new Object[] {FCryptographicParameters};

            SBUtils.freeAndNil(t);

            FCryptographicParameters = (TElKMIPCryptographicParameters)t[0];
        }

        if (value != null)
        {
            // A new object filled by assign keeps ownership of value with the caller; later
            // changes to value do not reach this request.
            FCryptographicParameters = new TElKMIPCryptographicParameters();
            FCryptographicParameters.assign(value);
        }
    }

    public final void setData(byte[] value)
    {
        FData = SBUtils.cloneArray(value);
    }

    /**
     * Stored directly. Setting false means saveToNode leaves the Final Indicator element out.
     */
    public void setFinalIndicator(boolean value)
    {
        FFinalIndicator = value;
    }

    public final void setIVCounterNonce(byte[] value)
    {
        FIVCounterNonce = SBUtils.cloneArray(value);
    }

    /**
     * Stored directly. Setting false means saveToNode leaves the Init Indicator element out.
     */
    public void setInitIndicator(boolean value)
    {
        FInitIndicator = value;
    }

    public void setUniqueIdentifier(String value)
    {
        FUniqueIdentifier = value;
    }

    static {
      // The helper's body is empty, so this static initializer has no effect.
      fpc_init_typed_consts_helper();
    }

    /**
     * Payload fields that saveToNode writes and loadFromNode fills. They are protected, so
     * subclasses access them without going through the cloning setters.
     */
    protected boolean FInitIndicator;
    protected boolean FFinalIndicator;
    protected byte[] FData;
    protected byte[] FIVCounterNonce;
    protected byte[] FCorrelationValue;

    /**
     * Owned by this request: it is released in Destroy, clear and setCryptographicParameters, and
     * it is never the same object that was passed to a setter or to assign.
     */
    protected TElKMIPCryptographicParameters FCryptographicParameters;
    protected String FUniqueIdentifier;
    public static void fpc_init_typed_consts_helper()
    {
    }
}
