/*
 * Models a request message as header fields plus a list of batch items, and converts it to and
 * from a tree of TElKMIPNode objects. loadFromNode checks the root tag and then clears the
 * message. It reads every header field, reporting duplicates, unknown fields and out-of-range
 * values, and builds one batch item per Batch Item child through addBatchItem. Last, it checks
 * that the header's Batch Count matches the number of items found. saveToNode writes the header,
 * then the batch items that are set, then appends the Batch Count it actually wrote. assign copies
 * another request field by field, and clear resets the defaults that the constructor, assign and
 * loadFromNode all rely on.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Adds to the base message the request-only header fields and an owned credential list; the
 * protocol version, time stamp, attestation types and batch items are kept in inherited fields
 * that this class reads and writes directly.
 */
public class TElKMIPRequestMessage
    extends TElKMIPMessage
{

    protected boolean FAsynchronousIndicator;

    protected boolean FAttestationCapableIndicator;

    /**
     * Starts at 2 after clear; saveToNode leaves the field out while it is 2, the setter accepts
     * only 1..3, but loadFromNode stores whatever value arrives before checking its range.
     */
    protected int FBatchErrorContinuationOption;

    protected boolean FBatchOrderOption;

    /**
     * Tells saveToNode whether to emit Maximum Response Size; clear resets only this flag, so an
     * old FMaximumResponseSize value can remain but is no longer written.
     */
    protected boolean FIsSetMaximumResponseSize;

    protected int FMaximumResponseSize;

    /**
     * Owned by this message from construction: clear empties it, assign copies into it through its
     * own assign rather than sharing the source list, and Destroy releases it.
     */
    protected obnorix.KMIP.TElKMIPCredentialList FAuthentications = new obnorix.KMIP.TElKMIPCredentialList();

    static
    {
        // The helper it calls has an empty body, so loading the class does no extra setup here.
        fpc_init_typed_consts_helper();
    }

    /**
     * Runs clear after the base constructor, so a new message starts with the same defaults that
     * assign and loadFromNode start from.
     */
    public TElKMIPRequestMessage()
    {
        super();
        clear();

    }

    /**
     * Chains to the default constructor first so that clear runs before the version is set;
     * setting the version after the call to clear keeps it.
     */
    public TElKMIPRequestMessage(int majorVersion, int minorVersion)
    {
        this();
        FProtocolVersion.setMajor(majorVersion);
        FProtocolVersion.setMinor(minorVersion);

    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Releases the credential list before the base class tears down its own state.
     */
    @Override
    public void Destroy()
    {
        // The helper takes its argument through a one-element array so it can replace the
        // reference, and the result is read back into the field; the same pattern releases every
        // factory in this class.
        Object[] objectRef = new Object[1];
        objectRef[0] = FAuthentications;
        obnorix.Base.SBUtils.freeAndNil(objectRef);
        FAuthentications = (obnorix.KMIP.TElKMIPCredentialList) objectRef[0];
        super.Destroy();
    }

    /**
     * Creates a fresh factory on each call, asks it for a request batch item for the given
     * operation code, appends that item to FBatchItems and returns the index reported by add_2;
     * assign and loadFromNode use that index to reach the new item.
     */
    public final int addBatchItem(int operation)
    {
        int result = 0;
        obnorix.KMIP.TElKMIPBatchItemFactory factory = new obnorix.KMIP.TElKMIPBatchItemFactory();
        try
        {
            // If creating or adding the item throws, the finally block still releases the factory
            // before the exception propagates.
            result = FBatchItems.add_2(factory.createRequestInstance(operation, true));
        }
        finally
        {
            Object[] objectRef = new Object[1];
            objectRef[0] = factory;
            obnorix.Base.SBUtils.freeAndNil(objectRef);
            factory = (obnorix.KMIP.TElKMIPBatchItemFactory) objectRef[0];
        }
        return result;
    }

    /**
     * Copies another request into this one; clear runs first, so whatever clear resets does not
     * survive from the old content. The copy order is version, time stamp, attestation types,
     * batch items, remaining header fields and then credentials.
     */
    public final void assign(obnorix.KMIP.TElKMIPRequestMessage message)
    {
        clear();
        FProtocolVersion.assign(message.getProtocolVersion());
        FTimeStamp = message.getTimeStamp();
        FIsSetTimeStamp = message.getIsSetTimeStamp();

        // Loops use last = count - 1 with a guarded do-while, which behaves like a for loop; with
        // a count of 0, last is -1 and the body never runs.
        int lastAttestation = (message.getAttestationTypeCount() - 1);
        int attestationIndex = 0;
        if (attestationIndex <= lastAttestation)
        {
            do
            {
                addAttestationType(message.getAttestationTypes(attestationIndex));
                attestationIndex += 1;
            } while(!(attestationIndex > lastAttestation));
        }

        obnorix.KMIP.TElKMIPBatchItemFactory factory = new obnorix.KMIP.TElKMIPBatchItemFactory();
        try
        {
            int lastBatch = (message.getBatchCount() - 1);
            int batchIndex = 0;
            if (batchIndex <= lastBatch)
            {
                do
                {
                    // Each copy is created with the same operation code as the source item, so the
                    // factory makes a matching item type, and the source item is then assigned
                    // into it. For example, with two source items the indexes are 0 and 1 and the
                    // new items land at the indexes addBatchItem returns.
                    getBatchItems(addBatchItem(message.getBatchItemAt(batchIndex).getOperation())).assign(message.getBatchItemAt(batchIndex));
                    batchIndex += 1;
                } while(!(batchIndex > lastBatch));
            }

        }
        finally
        {
            Object[] objectRef = new Object[1];
            objectRef[0] = factory;
            obnorix.Base.SBUtils.freeAndNil(objectRef);
            factory = (obnorix.KMIP.TElKMIPBatchItemFactory) objectRef[0];
        }
        // Both the value and its set flag are copied, so a size that is unset in the source stays
        // unset here and is not emitted by saveToNode.
        FMaximumResponseSize = message.getMaximumResponseSize();
        FIsSetMaximumResponseSize = message.getIsSetMaximumResponseSize();
        FAsynchronousIndicator = message.getAsynchronousIndicator();
        FAttestationCapableIndicator = message.getAttestationCapableIndicator();
        FBatchErrorContinuationOption = message.getBatchErrorContinuationOption();
        FBatchOrderOption = message.getBatchOrderOption();
        // The credentials are copied through the list's own assign, so the two messages keep
        // separate lists.
        FAuthentications.assign(message.getAuthentications());

    }

    /**
     * Calls the base clear first and then resets request-only state: it empties the credentials,
     * sets the three booleans to false, sets the continuation option to its default of 2 and
     * clears the maximum-size flag.
     */
    @Override
    public void clear()
    {
        super.clear();
        FAuthentications.clear();
        FAsynchronousIndicator = false;
        FAttestationCapableIndicator = false;
        FBatchErrorContinuationOption = 2;
        FBatchOrderOption = false;
        FIsSetMaximumResponseSize = false;

    }

    public boolean getAsynchronousIndicator()
    {
        return FAsynchronousIndicator;
    }

    public boolean getAttestationCapableIndicator()
    {
        return FAttestationCapableIndicator;
    }

    /**
     * Returns the owned list itself, not a copy, so changes made through it change this message;
     * Destroy releases that same object.
     */
    public obnorix.KMIP.TElKMIPCredentialList getAuthentications()
    {
        return FAuthentications;
    }

    public int getBatchErrorContinuationOption()
    {
        return FBatchErrorContinuationOption;
    }

    /**
     * Same lookup as getBatchItems and getBatchItemAt, offered under another name.
     */
    public final obnorix.KMIP.TElKMIPRequestBatchItem getBatchItem(int index)
    {
        return getBatchItems(index);
    }

    /**
     * Returns null for an index at or beyond the item count. For example, with 3 items, index 3
     * gives null and index 2 gives the last item. Otherwise it casts the stored item to the
     * request batch item type.
     */
    public final obnorix.KMIP.TElKMIPRequestBatchItem getBatchItems(int index)
    {
        return (FBatchItems.getCount() <= index) ? null : (obnorix.KMIP.TElKMIPRequestBatchItem)FBatchItems.getItem(index);
    }

    public boolean getBatchOrderOption()
    {
        return FBatchOrderOption;
    }

    /**
     * The flag is true only after setMaximumResponseSize, loadFromNode or assign from a source
     * with the flag set.
     */
    public boolean getIsSetMaximumResponseSize()
    {
        return FIsSetMaximumResponseSize;
    }

    public int getMaximumResponseSize()
    {
        return FMaximumResponseSize;
    }

    /**
     * Returns the stored date whether or not a time stamp was ever set; getIsSetTimeStamp tells
     * the two cases apart.
     */
    public java.util.Date getTimeStamp()
    {
        return FTimeStamp;
    }

    /**
     * Fills this message from a Request Message node. Every problem is passed to parsingError
     * together with ignoreErrors; when that call returns, parsing goes on with the next field. The
     * only exceptions thrown directly here concern a batch item's Operation field.
     */
    @Override
    public void loadFromNode(obnorix.KMIP.TElKMIPNode node, boolean ignoreErrors)
    {
        // Each "present" flag exists only to detect a repeated header field. headerBatchCount
        // holds the Batch Count read from the header and parsedBatchCount counts Batch Item
        // children, and the two are compared at the end.
        boolean headerFound = false;
        boolean timeStampFound = false;
        int headerBatchCount = 0;
        boolean batchCountPresent = false;
        boolean batchOrderPresent = false;
        boolean batchErrorPresent = false;
        boolean authenticationsPresent = false;
        boolean attestationTypePresent = false;
        boolean attestationCapablePresent = false;
        boolean asynchronousPresent = false;
        boolean maximumResponseSizePresent = false;
        boolean protocolVersionPresent = false;
        int parsedBatchCount = 0;
        // A wrong root tag is reported and the method returns before clear, so the message keeps
        // whatever content it had.
        if (!obnorix.Base.SBBufferUtils.compareContent(node.getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_MESSAGE))
        {
            // parsingError receives the load result and message through one-element arrays so it
            // can change them, and both values are copied back into the fields afterwards; every
            // error branch below repeats this pattern.
            int[] loadResultRef = new int[1];
            loadResultRef[0] = FLoadResult;
            String[] errorMessageRef = new String[1];
            ArrayHelper.initStrings(errorMessageRef, 0);
            errorMessageRef[0] = FLoadErrorMessage;
            obnorix.KMIP.SBKMIPCommon.parsingError(5, "Wrong Tag Name", ignoreErrors, loadResultRef, errorMessageRef);
            FLoadResult = loadResultRef[0];
            FLoadErrorMessage = errorMessageRef[0];
            return;
        }

        // Clearing only after the tag check means that any field absent from the node ends up at
        // its clear default rather than at a value left from an earlier load.
        clear();
        int lastChild = (node.getChildNodesCount() - 1);
        int lcv0 = 0;
        if (lcv0 <= lastChild)
        {
            do
            {
                // Each child of the root is handled as a Request Header, as a Batch Item, or
                // reported as an unknown field.
                if (obnorix.Base.SBBufferUtils.compareContent(node.getChildNodeAt(lcv0).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_HEADER))
                {
                    // A second header is reported as a duplicate but its fields are still read.
                    // Because the per-field flags are shared across headers, a field that appears
                    // again in the second header also counts as a duplicate.
                    if (headerFound)
                    {
                        int[] loadResultRef = new int[1];
                        loadResultRef[0] = FLoadResult;
                        String[] errorMessageRef = new String[1];
                        ArrayHelper.initStrings(errorMessageRef, 0);
                        errorMessageRef[0] = FLoadErrorMessage;
                        obnorix.KMIP.SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreErrors, loadResultRef, errorMessageRef);
                        FLoadResult = loadResultRef[0];
                        FLoadErrorMessage = errorMessageRef[0];
                    }
                    else
                        headerFound = true;

                    obnorix.KMIP.TElKMIPNode header = node.getChildNodeAt(lcv0);

                    int lastField = (header.getChildNodesCount() - 1);
                    int fieldIndex = 0;
                    if (fieldIndex <= lastField)
                    {
                        do
                        {
                            // A header field is matched against each known tag in turn; the first
                            // tag that matches decides how the field is handled, and anything left
                            // over falls through to the unknown-field report.
                            if (obnorix.Base.SBBufferUtils.compareContent(header.getChildNodeAt(fieldIndex).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION))
                            {
                                // In this and every other duplicate branch the report comes first
                                // and the value is still read afterwards, so the last occurrence
                                // is the one kept.
                                if (protocolVersionPresent)
                                {
                                    int[] loadResultRef = new int[1];
                                    loadResultRef[0] = FLoadResult;
                                    String[] errorMessageRef = new String[1];
                                    ArrayHelper.initStrings(errorMessageRef, 0);
                                    errorMessageRef[0] = FLoadErrorMessage;
                                    obnorix.KMIP.SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreErrors, loadResultRef, errorMessageRef);
                                    FLoadResult = loadResultRef[0];
                                    FLoadErrorMessage = errorMessageRef[0];
                                }
                                else
                                    protocolVersionPresent = true;

                                // Any exception thrown while reading the version is caught, logged
                                // if possible and turned into an "Invalid Protocol Version"
                                // report, so the remaining header fields still get read.
                                try
                                {
                                    FProtocolVersion.loadFromNode(header.getChildNodeAt(fieldIndex));
                                }
                                catch (Exception ee)
                                {
                                    // Logging happens only when a global dumper exists and its
                                    // level has a non-zero ordinal; it writes the exception text,
                                    // a marker line and then the node that failed.
                                    if (SBDumper.Dumper != null)
                                    {
                                        if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                                        {
                                            String[] dumpText = new String[1];
                                            ArrayHelper.initStrings(dumpText, 0);
                                            dumpText[0] = "";
                                            ArrayHelper.concat("Error on load ProtocolVersion: ", ee.getMessage(), dumpText);
                                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, header.getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPRequestMessage", "LoadFromNode", dumpText[0]);
                                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, header.getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPRequestMessage", "LoadFromNode", "Node with an error:");
                                            obnorix.KMIP.SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlError, header.getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPRequestMessage", "LoadFromNode", header.getChildNodeAt(fieldIndex));
                                        }
                                    }

                                    int[] loadResultRef = new int[1];
                                    loadResultRef[0] = FLoadResult;
                                    String[] errorMessageRef = new String[1];
                                    ArrayHelper.initStrings(errorMessageRef, 0);
                                    errorMessageRef[0] = FLoadErrorMessage;
                                    obnorix.KMIP.SBKMIPCommon.parsingError(5, "Invalid Protocol Version", ignoreErrors, loadResultRef, errorMessageRef);
                                    FLoadResult = loadResultRef[0];
                                    FLoadErrorMessage = errorMessageRef[0];
                                }
                            }
                            else
                            {
                                if (obnorix.Base.SBBufferUtils.compareContent(header.getChildNodeAt(fieldIndex).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE))
                                {
                                    if (maximumResponseSizePresent)
                                    {
                                        int[] loadResultRef = new int[1];
                                        loadResultRef[0] = FLoadResult;
                                        String[] errorMessageRef = new String[1];
                                        ArrayHelper.initStrings(errorMessageRef, 0);
                                        errorMessageRef[0] = FLoadErrorMessage;
                                        obnorix.KMIP.SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreErrors, loadResultRef, errorMessageRef);
                                        FLoadResult = loadResultRef[0];
                                        FLoadErrorMessage = errorMessageRef[0];
                                    }
                                    else
                                        maximumResponseSizePresent = true;

                                    // Going through the setter also sets
                                    // FIsSetMaximumResponseSize, so a size read here is emitted
                                    // again by saveToNode.
                                    setMaximumResponseSize(header.getChildNodeAt(fieldIndex).getValueAsInteger());
                                }
                                else
                                {
                                    if (obnorix.Base.SBBufferUtils.compareContent(header.getChildNodeAt(fieldIndex).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR))
                                    {
                                        if (asynchronousPresent)
                                        {
                                            int[] loadResultRef = new int[1];
                                            loadResultRef[0] = FLoadResult;
                                            String[] errorMessageRef = new String[1];
                                            ArrayHelper.initStrings(errorMessageRef, 0);
                                            errorMessageRef[0] = FLoadErrorMessage;
                                            obnorix.KMIP.SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreErrors, loadResultRef, errorMessageRef);
                                            FLoadResult = loadResultRef[0];
                                            FLoadErrorMessage = errorMessageRef[0];
                                        }
                                        else
                                            asynchronousPresent = true;

                                        FAsynchronousIndicator = header.getChildNodeAt(fieldIndex).getValueAsBoolean();
                                    }
                                    else
                                    {
                                        if (obnorix.Base.SBBufferUtils.compareContent(header.getChildNodeAt(fieldIndex).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR))
                                        {
                                            if (attestationCapablePresent)
                                            {
                                                int[] loadResultRef = new int[1];
                                                loadResultRef[0] = FLoadResult;
                                                String[] errorMessageRef = new String[1];
                                                ArrayHelper.initStrings(errorMessageRef, 0);
                                                errorMessageRef[0] = FLoadErrorMessage;
                                                obnorix.KMIP.SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreErrors, loadResultRef, errorMessageRef);
                                                FLoadResult = loadResultRef[0];
                                                FLoadErrorMessage = errorMessageRef[0];
                                            }
                                            else
                                                attestationCapablePresent = true;

                                            FAttestationCapableIndicator = header.getChildNodeAt(fieldIndex).getValueAsBoolean();
                                        }
                                        else
                                        {
                                            if (obnorix.Base.SBBufferUtils.compareContent(header.getChildNodeAt(fieldIndex).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE))
                                            {
                                                if (attestationTypePresent)
                                                {
                                                    int[] loadResultRef = new int[1];
                                                    loadResultRef[0] = FLoadResult;
                                                    String[] errorMessageRef = new String[1];
                                                    ArrayHelper.initStrings(errorMessageRef, 0);
                                                    errorMessageRef[0] = FLoadErrorMessage;
                                                    obnorix.KMIP.SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreErrors, loadResultRef, errorMessageRef);
                                                    FLoadResult = loadResultRef[0];
                                                    FLoadErrorMessage = errorMessageRef[0];
                                                }
                                                else
                                                    attestationTypePresent = true;

                                                int attestationType;
                                                // The value is added to the attestation list before
                                                // its range is checked, so an out-of-range value
                                                // such as 7 is both stored and reported as unknown.
                                                // Every Attestation Type after the first is reported
                                                // as a duplicate but still added.
                                                int attestationValue = header.getChildNodeAt(fieldIndex).getValueAsInteger();
                                                attestationType = attestationValue;
                                                addAttestationType(attestationValue);
                                                // known attestation types are 1..3
                                                if (!(attestationType >= 1 && attestationType <= 3))
                                                {
                                                    int[] loadResultRef = new int[1];
                                                    loadResultRef[0] = FLoadResult;
                                                    String[] errorMessageRef = new String[1];
                                                    ArrayHelper.initStrings(errorMessageRef, 0);
                                                    errorMessageRef[0] = FLoadErrorMessage;
                                                    obnorix.KMIP.SBKMIPCommon.parsingError(4, "Unknown Attestation Type", ignoreErrors, loadResultRef, errorMessageRef);
                                                    FLoadResult = loadResultRef[0];
                                                    FLoadErrorMessage = errorMessageRef[0];
                                                }
                                            }
                                            else
                                            {
                                                if (obnorix.Base.SBBufferUtils.compareContent(header.getChildNodeAt(fieldIndex).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_AUTHENTICATION))
                                                {
                                                    if (authenticationsPresent)
                                                    {
                                                        int[] loadResultRef = new int[1];
                                                        loadResultRef[0] = FLoadResult;
                                                        String[] errorMessageRef = new String[1];
                                                        ArrayHelper.initStrings(errorMessageRef, 0);
                                                        errorMessageRef[0] = FLoadErrorMessage;
                                                        obnorix.KMIP.SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreErrors, loadResultRef, errorMessageRef);
                                                        FLoadResult = loadResultRef[0];
                                                        FLoadErrorMessage = errorMessageRef[0];
                                                    }
                                                    else
                                                        authenticationsPresent = true;

                                                    // The index is declared outside the try block so
                                                    // that the catch block can log the credential child
                                                    // that was being read when the exception occurred.
                                                    int lcv1 = 0;
                                                    try
                                                    {
                                                        // Only children tagged Credential are read. Inside
                                                        // each one, the first Credential Type child picks
                                                        // the type; a credential with no such child is
                                                        // skipped without a report, as is any child that is
                                                        // not a Credential.
                                                        int lastCredential = (header.getChildNodeAt(fieldIndex).getChildNodesCount() - 1);
                                                        if (lcv1 <= lastCredential)
                                                        {
                                                            do
                                                            {
                                                                if (obnorix.Base.SBBufferUtils.compareContent(header.getChildNodeAt(fieldIndex).getChildNodeAt(lcv1).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL))
                                                                {
                                                                    int lastCredentialField = (header.getChildNodeAt(fieldIndex).getChildNodeAt(lcv1).getChildNodesCount() - 1);
                                                                    int lcv2 = 0;
                                                                    if (lcv2 <= lastCredentialField)
                                                                    {
                                                                        do
                                                                        {
                                                                            if (obnorix.Base.SBBufferUtils.compareContent(header.getChildNodeAt(fieldIndex).getChildNodeAt(lcv1).getChildNodeAt(lcv2).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE))
                                                                            {
                                                                                int credentialType = header.getChildNodeAt(fieldIndex).getChildNodeAt(lcv1).getChildNodeAt(lcv2).getValueAsInteger();
                                                                                // The list creates a credential of the given type
                                                                                // and returns its index, and the whole Credential
                                                                                // node is then loaded into that new entry.
                                                                                int credentialIndex = FAuthentications.add(credentialType);
                                                                                FAuthentications.getItemAt(credentialIndex).loadFromNode(header.getChildNodeAt(fieldIndex).getChildNodeAt(lcv1));

                                                                                // This break leaves only the loop over the
                                                                                // credential's fields, so the outer loop moves on to
                                                                                // the next child of Authentication.
                                                                                break;
                                                                            }
                                                                            lcv2 += 1;
                                                                        } while(!(lcv2 > lastCredentialField));
                                                                    }
                                                                }
                                                                lcv1 += 1;
                                                            } while(!(lcv1 > lastCredential));
                                                        }
                                                    }
                                                    catch (Exception ee)
                                                    {
                                                        // One exception ends the reading of all remaining
                                                        // credentials in this Authentication field.
                                                        // Credentials added before the failure stay in
                                                        // FAuthentications, and the failure is reported as
                                                        // "Invalid Credential".
                                                        if (SBDumper.Dumper != null)
                                                        {
                                                            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                                                            {
                                                                String[] dumpText = new String[1];
                                                                ArrayHelper.initStrings(dumpText, 0);
                                                                dumpText[0] = "";
                                                                ArrayHelper.concat("Error on load Credential: ", ee.getMessage(), dumpText);
                                                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, header.getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPRequestMessage", "LoadFromNode", dumpText[0]);
                                                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, header.getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPRequestMessage", "LoadFromNode", "Node with an error:");
                                                                obnorix.KMIP.SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlError, header.getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPRequestMessage", "LoadFromNode", header.getChildNodeAt(fieldIndex).getChildNodeAt(lcv1));
                                                            }
                                                        }

                                                        int[] loadResultRef = new int[1];
                                                        loadResultRef[0] = FLoadResult;
                                                        String[] errorMessageRef = new String[1];
                                                        ArrayHelper.initStrings(errorMessageRef, 0);
                                                        errorMessageRef[0] = FLoadErrorMessage;
                                                        obnorix.KMIP.SBKMIPCommon.parsingError(5, "Invalid Credential", ignoreErrors, loadResultRef, errorMessageRef);
                                                        FLoadResult = loadResultRef[0];
                                                        FLoadErrorMessage = errorMessageRef[0];
                                                    }
                                                }
                                                else
                                                {
                                                    if (obnorix.Base.SBBufferUtils.compareContent(header.getChildNodeAt(fieldIndex).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION))
                                                    {
                                                        if (batchErrorPresent)
                                                        {
                                                            int[] loadResultRef = new int[1];
                                                            loadResultRef[0] = FLoadResult;
                                                            String[] errorMessageRef = new String[1];
                                                            ArrayHelper.initStrings(errorMessageRef, 0);
                                                            errorMessageRef[0] = FLoadErrorMessage;
                                                            obnorix.KMIP.SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreErrors, loadResultRef, errorMessageRef);
                                                            FLoadResult = loadResultRef[0];
                                                            FLoadErrorMessage = errorMessageRef[0];
                                                        }
                                                        else
                                                            batchErrorPresent = true;

                                                        // The value is stored before the range check, so an
                                                        // out-of-range option such as 5 stays in the field
                                                        // after being reported, whereas
                                                        // setBatchErrorContinuationOption would throw for
                                                        // it.
                                                        FBatchErrorContinuationOption = header.getChildNodeAt(fieldIndex).getValueAsInteger();
                                                        // known options are 1..3
                                                        if (!(FBatchErrorContinuationOption >= 1 && FBatchErrorContinuationOption <= 3))
                                                        {
                                                            int[] loadResultRef = new int[1];
                                                            loadResultRef[0] = FLoadResult;
                                                            String[] errorMessageRef = new String[1];
                                                            ArrayHelper.initStrings(errorMessageRef, 0);
                                                            errorMessageRef[0] = FLoadErrorMessage;
                                                            obnorix.KMIP.SBKMIPCommon.parsingError(4, "Unknown Batch Error Continuation Option", ignoreErrors, loadResultRef, errorMessageRef);
                                                            FLoadResult = loadResultRef[0];
                                                            FLoadErrorMessage = errorMessageRef[0];
                                                        }
                                                    }
                                                    else
                                                    {
                                                        if (obnorix.Base.SBBufferUtils.compareContent(header.getChildNodeAt(fieldIndex).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ORDER_OPTION))
                                                        {
                                                            if (batchOrderPresent)
                                                            {
                                                                int[] loadResultRef = new int[1];
                                                                loadResultRef[0] = FLoadResult;
                                                                String[] errorMessageRef = new String[1];
                                                                ArrayHelper.initStrings(errorMessageRef, 0);
                                                                errorMessageRef[0] = FLoadErrorMessage;
                                                                obnorix.KMIP.SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreErrors, loadResultRef, errorMessageRef);
                                                                FLoadResult = loadResultRef[0];
                                                                FLoadErrorMessage = errorMessageRef[0];
                                                            }
                                                            else
                                                                batchOrderPresent = true;

                                                            FBatchOrderOption = header.getChildNodeAt(fieldIndex).getValueAsBoolean();
                                                        }
                                                        else
                                                        {
                                                            if (obnorix.Base.SBBufferUtils.compareContent(header.getChildNodeAt(fieldIndex).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_TIME_STAMP))
                                                            {
                                                                if (timeStampFound)
                                                                {
                                                                    int[] loadResultRef = new int[1];
                                                                    loadResultRef[0] = FLoadResult;
                                                                    String[] errorMessageRef = new String[1];
                                                                    ArrayHelper.initStrings(errorMessageRef, 0);
                                                                    errorMessageRef[0] = FLoadErrorMessage;
                                                                    obnorix.KMIP.SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreErrors, loadResultRef, errorMessageRef);
                                                                    FLoadResult = loadResultRef[0];
                                                                    FLoadErrorMessage = errorMessageRef[0];
                                                                }
                                                                else
                                                                    timeStampFound = true;

                                                                // Going through the setter also sets
                                                                // FIsSetTimeStamp.
                                                                setTimeStamp(header.getChildNodeAt(fieldIndex).getValueAsDateTime());
                                                            }
                                                            else
                                                            {
                                                                if (obnorix.Base.SBBufferUtils.compareContent(header.getChildNodeAt(fieldIndex).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_COUNT))
                                                                {
                                                                    if (batchCountPresent)
                                                                    {
                                                                        int[] loadResultRef = new int[1];
                                                                        loadResultRef[0] = FLoadResult;
                                                                        String[] errorMessageRef = new String[1];
                                                                        ArrayHelper.initStrings(errorMessageRef, 0);
                                                                        errorMessageRef[0] = FLoadErrorMessage;
                                                                        obnorix.KMIP.SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreErrors, loadResultRef, errorMessageRef);
                                                                        FLoadResult = loadResultRef[0];
                                                                        FLoadErrorMessage = errorMessageRef[0];
                                                                    }
                                                                    else
                                                                        batchCountPresent = true;

                                                                    // Only recorded here; it is checked against
                                                                    // parsedBatchCount after every child has been read.
                                                                    headerBatchCount = header.getChildNodeAt(fieldIndex).getValueAsInteger();
                                                                }
                                                                else
                                                                {
                                                                    // An unrecognised header field is reported and its
                                                                    // content is skipped.
                                                                    int[] loadResultRef = new int[1];
                                                                    loadResultRef[0] = FLoadResult;
                                                                    String[] errorMessageRef = new String[1];
                                                                    ArrayHelper.initStrings(errorMessageRef, 0);
                                                                    errorMessageRef[0] = FLoadErrorMessage;
                                                                    obnorix.KMIP.SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", ignoreErrors, loadResultRef, errorMessageRef);
                                                                    FLoadResult = loadResultRef[0];
                                                                    FLoadErrorMessage = errorMessageRef[0];
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            fieldIndex += 1;
                        } while(!(fieldIndex > lastField));
                    }

                }
                else
                {
                    if (obnorix.Base.SBBufferUtils.compareContent(node.getChildNodeAt(lcv0).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
                    {
                        // Counted before any check, so a Batch Item with a bad or missing
                        // Operation still counts toward the comparison with Batch Count.
                        parsedBatchCount += 1;

                        int lastItemField = (node.getChildNodeAt(lcv0).getChildNodesCount() - 1);
                        int itemFieldIndex = 0;
                        boolean recognized = false;
                        // -1 marks that no Operation field has been found yet.
                        int operation = -1;
                        if (itemFieldIndex <= lastItemField)
                        {
                            do
                            {
                                // Only the first Operation child of the item is used; the scan
                                // stops there.
                                if (obnorix.Base.SBBufferUtils.compareContent(node.getChildNodeAt(lcv0).getChildNodeAt(itemFieldIndex).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION))
                                {
                                    // A code outside 1..41 throws at once unless ignoreErrors is
                                    // set, in which case the item is still created below but not
                                    // loaded.
                                    operation = node.getChildNodeAt(lcv0).getChildNodeAt(itemFieldIndex).getValueAsInteger();
                                    // known operation codes are 1..41
                                    if (!(operation >= 1 && operation <= 41) && !ignoreErrors)
                                        throw new obnorix.KMIP.EElKMIPError("Unknown Operation");
                                    recognized = true;
                                    break;
                                }
                                itemFieldIndex += 1;
                            } while(!(itemFieldIndex > lastItemField));
                        }

                        // An item without any Operation field throws unless ignoreErrors is set;
                        // if errors are ignored, addBatchItem receives -1.
                        if (!recognized && !ignoreErrors)
                            throw new obnorix.KMIP.EElKMIPError("Invalid Message");

                        // An item is appended even for a code that is out of range or missing, so
                        // the number of stored items stays equal to parsedBatchCount; only items
                        // with codes 1..41 read their own content from the node.
                        int bio = addBatchItem(operation);
                        if (operation >= 1 && operation <= 41)
                            getBatchItems(bio).loadFromNode(node.getChildNodeAt(lcv0), ignoreErrors);

                    }
                    else
                    {
                        // Any other child of the root is reported as an unknown field and skipped.
                        int[] loadResultRef = new int[1];
                        loadResultRef[0] = FLoadResult;
                        String[] errorMessageRef = new String[1];
                        ArrayHelper.initStrings(errorMessageRef, 0);
                        errorMessageRef[0] = FLoadErrorMessage;
                        obnorix.KMIP.SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", ignoreErrors, loadResultRef, errorMessageRef);
                        FLoadResult = loadResultRef[0];
                        FLoadErrorMessage = errorMessageRef[0];
                    }
                }
                lcv0 += 1;
            } while(!(lcv0 > lastChild));
        }

        // The final check reports "Invalid Message" when the base isSet fails, when the header's
        // count differs from the items found, or when the count is 0. For example, a header Batch
        // Count of 2 with three Batch Item children fails, and a header with no Batch Count leaves
        // headerBatchCount at 0, which also fails.
        if (!(isSet()) || !(headerBatchCount ==parsedBatchCount) || (headerBatchCount ==0))
        {
            int[] loadResultRef = new int[1];
            loadResultRef[0] = FLoadResult;
            String[] errorMessageRef = new String[1];
            ArrayHelper.initStrings(errorMessageRef, 0);
            errorMessageRef[0] = FLoadErrorMessage;
            obnorix.KMIP.SBKMIPCommon.parsingError(5, "Invalid Message", ignoreErrors, loadResultRef, errorMessageRef);
            FLoadResult = loadResultRef[0];
            FLoadErrorMessage = errorMessageRef[0];
        }

    }

    /**
     * Frees the item first and then removes its slot. Unlike getBatchItems there is no range or
     * null check, so the index must refer to an existing item.
     */
    public final void removeBatchItem(int index)
    {
        ((obnorix.KMIP.TElKMIPRequestBatchItem)FBatchItems.getItem(index)).Free();
        FBatchItems.removeAt(index);
    }

    /**
     * Writes this message into the node. isSet must hold or an exception is thrown before the node
     * is touched. Header children are written in a fixed order, and Batch Count comes last because
     * it depends on how many batch items were written.
     */
    @Override
    public void saveToNode(obnorix.KMIP.TElKMIPNode node)
    {
        if (!(isSet()))
            throw new obnorix.KMIP.EElKMIPError("Invalid Message");

        node.setTagName(TByteArrayConst.assign_2(obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_MESSAGE));
        node.setTagType(1);
        int batchCounter = 0;
        // The header is added as the first child of the root, and its index is kept so that every
        // header field can be appended to it.
        int headerIndex = node.addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_HEADER)));
        // The index returned by addChildNode(null) is used to fetch the header child that
        // FProtocolVersion then writes itself into; the version is always the first header field.
        FProtocolVersion.saveToNode(node.getChildNodeAt(headerIndex).getChildNodeAt(node.getChildNodeAt(headerIndex).addChildNode(null)));
        if (FIsSetMaximumResponseSize)
            node.getChildNodeAt(headerIndex).addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE), 2, FMaximumResponseSize, null));

        // Booleans are written only when true; a missing field loads back as false because clear
        // sets them to false, so a round trip keeps their value.
        if (FAsynchronousIndicator)
            node.getChildNodeAt(headerIndex).addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR), FAsynchronousIndicator));

        if (FAttestationCapableIndicator)
            node.getChildNodeAt(headerIndex).addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR), FAttestationCapableIndicator));

        int lastAttestation = (FAttestationTypes.getCount() - 1);
        int attestationIndex = 0;
        if (attestationIndex <= lastAttestation)
        {
            do
            {
                // One Attestation Type child is written per stored entry, in list order.
                node.getChildNodeAt(headerIndex).addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE), 5, getAttestationTypes(attestationIndex), null));
                attestationIndex += 1;
            } while(!(attestationIndex > lastAttestation));
        }

        // The Authentication container is added only when the list has entries. Credentials whose
        // isSet is false are skipped, so the container can end up with no children.
        if (FAuthentications.getCount() > 0)
        {
            int authenticationIndex = node.getChildNodeAt(headerIndex).addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_AUTHENTICATION)));

            int lastCredential = (FAuthentications.getCount() - 1);
            int credentialIndex = 0;
            if (credentialIndex <= lastCredential)
            {
                do
                {
                    if (FAuthentications.getItemAt(credentialIndex).isSet())
                        FAuthentications.getItemAt(credentialIndex).saveToNode(node.getChildNodeAt(headerIndex).getChildNodeAt(authenticationIndex).getChildNodeAt(node.getChildNodeAt(headerIndex).getChildNodeAt(authenticationIndex).addChildNode(null)));
                    credentialIndex += 1;
                } while(!(credentialIndex > lastCredential));
            }

        }

        // Left out when the option equals 2, the value clear sets, so a loaded explicit 2 is not
        // written back.
        if (!(FBatchErrorContinuationOption ==2))
            node.getChildNodeAt(headerIndex).addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION), 5, FBatchErrorContinuationOption, null));

        if (FBatchOrderOption)
            node.getChildNodeAt(headerIndex).addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ORDER_OPTION), FBatchOrderOption));

        // Written only when the set flag is true, regardless of the stored date.
        if (FIsSetTimeStamp)
            node.getChildNodeAt(headerIndex).addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_TIME_STAMP), FTimeStamp));

        // Batch items whose isSet is false are skipped and not counted; each item that is written
        // becomes a further child of the root after the header.
        int lastBatch = (FBatchItems.getCount() - 1);
        int batchIndex = 0;
        if (batchIndex <= lastBatch)
        {
            do
            {
                if (getBatchItems(batchIndex).isSet())
                {
                    batchCounter += 1;
                    getBatchItems(batchIndex).saveToNode(node.getChildNodeAt(node.addChildNode(null)));
                }
                batchIndex += 1;
            } while(!(batchIndex > lastBatch));
        }

        // This exception comes after the header fields have already been added to the node, so the
        // node is left partly filled.
        if (batchCounter ==0)
            throw new obnorix.KMIP.EElKMIPError("Message must contain batch items");

        // The count written is the number of items actually saved, which is what loadFromNode
        // compares against. For example, with 3 items of which one is not set, two Batch Items and
        // a Batch Count of 2 are written.
        node.getChildNodeAt(headerIndex).addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_COUNT), 2, batchCounter, null));

    }

    public void setAsynchronousIndicator(boolean value)
    {
        FAsynchronousIndicator = value;
    }

    public void setAttestationCapableIndicator(boolean value)
    {
        FAttestationCapableIndicator = value;
    }

    /**
     * Values outside 1..3, such as 0 or 4, throw and leave the field unchanged.
     */
    public final void setBatchErrorContinuationOption(int value)
    {
        // known options are 1..3
        if (!(value >= 1 && value <= 3))
            throw new obnorix.KMIP.EElKMIPError("Unknown Batch Error Continuation Option");

        FBatchErrorContinuationOption = value;
    }

    public void setBatchOrderOption(boolean value)
    {
        FBatchOrderOption = value;
    }

    /**
     * Any value, including 0, marks the size as set, so saveToNode will emit it; only clear unsets
     * it.
     */
    public final void setMaximumResponseSize(int value)
    {
        FIsSetMaximumResponseSize = true;
        FMaximumResponseSize = value;
    }

    /**
     * Sets the flag even when the value is null, and saveToNode then passes that null date to the
     * node.
     */
    public final void setTimeStamp(java.util.Date value)
    {
        FIsSetTimeStamp = true;
        FTimeStamp = value;
    }

    /**
     * Same lookup as getBatchItems; assign uses it to read each item of the source message.
     */
    public final obnorix.KMIP.TElKMIPRequestBatchItem getBatchItemAt(int index)
    {
        return getBatchItems(index);
    }

}
