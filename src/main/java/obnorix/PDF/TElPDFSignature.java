/*
 * Models one PDF signature: its text fields, its byte ranges over the file, its reference entries,
 * and the security handler that does the actual hashing and signing. validate() rewinds nothing
 * itself but passes each byte range through hashStreamChunk into the handler's hash, asks the
 * handler to check the result, and for type 2 also compares per-object digests. update() and
 * timestamp() ask the handler for a new signature value, check that it fits the existing contents
 * string, keep a copy, and set a flag on the owning document that blocks any further update or
 * timestamp. getCoverageEndsAt, getSignedVersion and isDocumentSigned check that the two byte
 * ranges frame the contents string and reach the file's end.
 */
package obnorix.PDF;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.BooleanAssignHelper;

/*
*
*  PDF Signature abstraction
*
*
*/
public class TElPDFSignature extends DestructibleObject {
    /**
     * Document this signature belongs to; update, timestamp and the coverage checks all throw if
     * it is null or not opened, and setHandler copies it into the handler's FDocument.
     */
    protected obnorix.PDF.TElPDFDocument FOwner;
    protected String FAuthorName;
    protected String FContactInfo;
    protected String FLocation;
    protected String FReason;
    protected String FSignatureName;
    protected String FFullSignatureName;
    protected String FMappingName;
    protected String FAlternateName;
    /**
     * Handler that performs hashing, verification and signature updates; validate reads the
     * document stream through its FDocument, so setHandler must have bound it first.
     */
    protected obnorix.PDF.TElPDFSecurityHandler FHandler;
    protected obnorix.Base.TElMemoryCertStorage FCertStorage;
    protected short FSignatureType;
    protected Date FSigningTime;
    protected ArrayList FSigRefEntries;
    /**
     * List of TElPDFByteRange objects owned by this signature; update, timestamp and
     * getCoverageEndsAt require exactly two, the first before and the second after the contents
     * string.
     */
    protected ArrayList FByteRanges;
    protected boolean FValid;
    protected boolean FCalculated;
    protected obnorix.PDF.TElPDFObject FObject;
    protected obnorix.PDF.TElPDFSignatureWidgetProps FWidgetProps;
    /**
     * Contents string of the signature dictionary; its original offset and size locate the gap
     * between the two byte ranges, and its binary value length caps the size of any updated value.
     */
    protected obnorix.PDF.TElPDFString FContentsObj;
    protected obnorix.PDF.TElPDFArray FByteRangeObj;
    protected boolean FInvisible;
    protected boolean FPreserveFieldInfo;
    protected boolean FUseHexEncoding;
    protected short FMDPHashAlgorithm;
    protected boolean FDisableDocMDPTransformDigestValue;
    protected boolean FDisableFieldMDPTransformDigestValue;
    protected int FExtraSpace;
    protected boolean FEmptyField;
    protected boolean FExplicitElementSignature;
    protected TElPDFObject FExplicitElement;
    /**
     * Copy of the value returned by the handler on the last successful update or timestamp; starts
     * as an empty array.
     */
    protected byte[] FUpdatedSigValue;
    protected byte[] FCustomData;
    protected short FAllowedChanges;
    protected short FLockAllowedChanges;
    protected int FOptions;
    protected short FLockAction;
    protected TElStringList FLockFields;
    protected obnorix.PDF.TElPDFBuildProperties FBuildProperties;
    protected TPDFStringEncoding FCustomDataEncoding;
    
    /*
    *
    *  Updates the signature contents via the security handler
    *
    */
    public final void update() {
        // Both flags are filled in by the handler's updateSignature call below and read
        // afterwards.
        TSBBoolean normalBuild = new TSBBoolean();
        TSBBoolean docChanged = new TSBBoolean();

        // Checks run before the handler is touched, so a failing precondition leaves the document
        // and its update flag unchanged.
        if (FOwner == null) {
            throw new EElPDFSignatureError(720966, "Document not found");
        }

        if (!FOwner.getOpened()) {
            throw new EElPDFSignatureError(720967, "Document is not opened");
        }

        if (FContentsObj == null) {
            throw new EElPDFSignatureError(721163, "Invalid signature contents");
        }
        if (FByteRanges.getCount() != 2) {
            throw new EElPDFSignatureError(721164, "Invalid signature byte range");
        }

        if (FHandler == null) {
            throw new EElPDFSignatureError(721156, "No security handler available");
        }

        // An encrypted document that is already signed is refused here, matching the same check in
        // timestamp().
        if (FOwner.getEncrypted() && FOwner.getSigned()) {
            throw new EElPDFSignatureError(721171, "Cannot update signature in encrypted document");
        }

        // Once any update or timestamp has succeeded on this document, the owner flag blocks
        // further ones; this method and timestamp() both set it.
        if (FOwner.FSignatureUpdatePerformed) {
            throw new EElPDFSignatureError(721175, "Cannot modify document after signature update");
        }

        // Resets both flags to false so a handler that sets neither leaves the defaults in place.
        BooleanAssignHelper.assignBooleans(false, normalBuild, false, docChanged);
        byte[] timestamp = FHandler.updateSignature(normalBuild, docChanged);

        try {
            // Only a normal build stores the value and marks the document as updated; otherwise
            // the returned bytes are just released.
            if (TSBBoolean.assign(normalBuild)) {
                byte[] binaryValue = FContentsObj.getBinaryValue();
                int len = ((binaryValue != null) ? binaryValue.length : 0);
                // The new value must fit in the bytes already reserved for the contents string;
                // e.g. 8000 reserved bytes and a 9000-byte result throws, while an equal length is
                // accepted.
                if (((timestamp != null) ? timestamp.length : 0) > len) {
                    throw new EElPDFSignatureError(721177, "No enough space to place the timestamp");
                }

                // Keeps a separate copy because the handler's returned array is released in the
                // finally block below.
                FUpdatedSigValue = SBBufferUtils.cloneArray(timestamp);

                FOwner.FSignatureUpdatePerformed = true;
            }
        } finally {
            // Wraps the array in a one-element holder so releaseArray can act on it; this runs
            // whether or not the size check threw.
            byte[][] _local_timestamp = new byte[1][];
            ArrayHelper.initByteArrays(_local_timestamp, 0);
            _local_timestamp[0] = timestamp;

            SBUtils.releaseArray(_local_timestamp);
        }

        // Reached only when nothing above threw; records the handler's docChanged result on the
        // owner even when normalBuild was false.
        FOwner.FDocChangedBySecHandler = TSBBoolean.assign(docChanged);
    }

    /*
    *
    *  Validates the signature data
    *
    */
    public final boolean validate() {
        // Same as validate(true), so for type 2 the per-object digests are checked too.
        return validate(true);
    }

    /*
    *
    *  Validates the signature data
    *
    */
    public final boolean validate(boolean includeObjectValidation) {
        boolean coverage;
        // The frame carries this signature into the static hashStreamChunk, which reaches the
        // handler through it.
        PdfSignatureValidateFrame validateScope = new PdfSignatureValidateFrame();
        validateScope.owner = this;

        // Starts as an empty array so the finally block has something to release even if an
        // exception comes before hashing ends.
        byte[] objHash = SBUtils.emptyArray();

        try {
            if (validateScope.owner.FHandler == null) {
                throw new EElPDFSignatureError(721156, "No security handler available");
            }

            // only signature types 1 to 3 are validated
            if (((validateScope.owner.getSignatureType() - 1) ^ 0x80000000) >= -2147483645) {
                return false;
            }

            if (validateScope.owner.FHandler.FDocument == null || validateScope.owner.FHandler.FDocument.FStream == null) {
                throw new EElPDFSignatureError(720966, "Document not available");
            }

            // Saves the stream position because hashStreamChunk moves it; the finally block below
            // restores it even when hashing throws.
            long initialStreamPos = validateScope.owner.FHandler.FDocument.FStream.getPosition();

            try {
                // Order matters: the handler is set up for verifying, the hash is started, every
                // range is fed in list order, then the hash is finished.
                validateScope.owner.FHandler.initializeVerifying(validateScope.owner.FOwner.FPDFFile);
                validateScope.owner.FHandler.beginHashCalculation();

                // Ranges are hashed in list order, so gaps such as the contents string are left
                // out of the digest.
                for (int i = 0, stop = validateScope.owner.getByteRangeCount() - 1; i <= stop; i++) {
                    hashStreamChunk(
                            validateScope,
                            validateScope.owner.FHandler.FDocument.FStream,
                            validateScope.owner.getByteRanges(i).getStartOffset(),
                            validateScope.owner.getByteRanges(i).getCount());

                }

                objHash = validateScope.owner.FHandler.endHashCalculation();
            } finally {
                validateScope.owner.FHandler.FDocument.FStream.setPosition(initialStreamPos);
            }

            // The handler decides whether the computed hash matches the signature; its answer is
            // the result unless type 2 checks below change it.
            coverage = validateScope.owner.FHandler.validateHash(objHash, 0, (objHash != null) ? objHash.length : 0);

            // Types 1 and 3, and any type 2 whose hash already failed, stop here with the
            // handler's verdict.
            if (validateScope.owner.getSignatureType() != 2 || !coverage) {
                return coverage;
            }

            // A type 2 signature that passed the hash check needs at least one reference entry and
            // a document that supports MDP; both failures throw instead of returning false.
            if (validateScope.owner.getSigRefEntryCount() == 0) {
                throw new EElPDFSignatureError(721161, "Invalid signature reference");
            }

            if (!validateScope.owner.FHandler.FDocument.documentSupportsMDP()) {
                throw new EElPDFDocumentError(720968, "Unsupported document format");
            }

            // With object validation turned off, a type 2 result depends only on the byte-range
            // hash, though the two checks above have still run.
            if (!includeObjectValidation) {
                return coverage;
            }

            for (int i = 0, stop = validateScope.owner.getSigRefEntryCount() - 1; i <= stop; i++) {
                // The handler computes the current hash of the object that this reference entry
                // covers.
                objHash = validateScope.owner.FHandler.calculateObjectHash(
                        validateScope.owner,
                        validateScope.owner.getSigRefEntries(i));

                int digestSize;
                // Digest method 1 expects a 16-byte stored value and method 2 a 20-byte one; any
                // other method throws.
                switch (validateScope.owner.getSigRefEntries(i).getDigestMethod()) {
                    case 1:
                        digestSize = 16;
                        break;
                    case 2:
                        digestSize = 20;
                        break;
                    default:
                        throw new EElPDFSignatureError(721158, "Unsupported digest algorithm");
                }

                // A missing stored digest counts as length 0 and so always fails the size check.
                if (((validateScope.owner.getSigRefEntries(i).FDigestValue != null) ? validateScope.owner.getSigRefEntries(i).FDigestValue.length : 0) != digestSize) {
                    throw new EElPDFSignatureError(721160, "Invalid digest");
                }

                // Keeps looping after a mismatch, so later entries are still checked and can still
                // throw for a bad method or digest size.
                coverage = coverage && SBBufferUtils.compareMem(objHash, validateScope.owner.getSigRefEntries(i).FDigestValue);
            }

            return coverage;
        } finally {
            byte[][] _local_objHash = new byte[1][];
            ArrayHelper.initByteArrays(_local_objHash, 0);
            _local_objHash[0] = objHash;

            SBUtils.releaseArray(_local_objHash);
        }
    }

    /**
     * Has an empty body; the static initializer at the end of the class calls it once when the
     * class loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /*
    *  Feeds count bytes of the stream, starting at offset, to the handler's hash
    */
    public static final void hashStreamChunk(PdfSignatureValidateFrame validateScope, TElStream stream, int offset, int count) {
        // Reads through one 8192-byte buffer, so a range of any size is hashed in chunks without
        // loading it whole.
        byte[] sbuffer = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[8192], false, true);
        int bc;

        try {
            // Seeks to the range start; the caller, validate, saves and restores the stream
            // position around all calls.
            stream.setPosition(offset);
            while (count > 0) {
                // Takes the smaller of the bytes left and the buffer size; e.g. count 20000 reads
                // 8192, 8192 and then 3616.
                bc = (int) (SBUtils.min((long) count, (long) ((sbuffer != null) ? sbuffer.length : 0)));

                byte[][] _local_sbuffer = new byte[1][];
                ArrayHelper.initByteArrays(_local_sbuffer, 0);
                _local_sbuffer[0] = sbuffer;

                // Passes the buffer in a holder because streamReadAvailable may replace it, and bc
                // becomes the number of bytes actually read.
                bc = SBStreams.streamReadAvailable(stream, _local_sbuffer, 0, bc);
                sbuffer = _local_sbuffer[0];
                // Only the bytes read are hashed; a zero-byte read hashes nothing and then ends
                // the loop below.
                validateScope.owner.FHandler.hashBlock(sbuffer, 0, bc);
                count = count - bc;
                // Stops when the stream returns no data, so a range running past the end of the
                // stream hashes only the bytes that exist.
                if (bc == 0) {
                    break;
                }
            }
        } finally {
            // Releases the buffer whether the loop ended normally or a read or hash threw.
            byte[][] _local_sbuffer = new byte[1][];
            ArrayHelper.initByteArrays(_local_sbuffer, 0);
            _local_sbuffer[0] = sbuffer;

            SBUtils.releaseArray(_local_sbuffer);
        }
    }


    /**
     * Leaves every field at its Java default, with no owner, no lists and no widget properties,
     * unlike the document constructor below.
     */
    public TElPDFSignature() {
    }

    public TElPDFSignature(TElPDFDocument document) {
        FOwner = document;
        String emptyString = SBStrUtils.EmptyString;
        FAuthorName = emptyString;
        FContactInfo = emptyString;
        FLocation = emptyString;
        FReason = emptyString;
        FSignatureName = emptyString;
        FFullSignatureName = emptyString;
        FMappingName = emptyString;
        FAlternateName = emptyString;
        FHandler = null;
        FCertStorage = null;
        // New signatures default to type 1, which validate() treats as a normal byte-range
        // signature with no reference entry checks.
        FSignatureType = 1;
        FSigningTime = SBDateUtils.emptyDateTime();
        FSigRefEntries = new ArrayList();
        FByteRanges = new ArrayList();
        FValid = false;
        FCalculated = false;
        FObject = null;
        // Widget properties get a back-reference to this signature; the first page flag is then
        // set so getPage() returns 0 by default.
        FWidgetProps = new TElPDFSignatureWidgetProps(this);
        boolean[] pagesToPlaceOn = FWidgetProps.FPagesToPlaceOn;
        if (pagesToPlaceOn != null && pagesToPlaceOn.length > 0) {
            pagesToPlaceOn[0] = true;
        }
        FContentsObj = null;
        FByteRangeObj = null;
        FInvisible = false;
        FPreserveFieldInfo = false;
        FUseHexEncoding = false;
        FMDPHashAlgorithm = 253;
        FDisableDocMDPTransformDigestValue = false;
        FDisableFieldMDPTransformDigestValue = false;
        FExtraSpace = 0;
        FEmptyField = false;
        FExplicitElementSignature = false;
        FExplicitElement = null;
        // Both byte fields start as empty arrays rather than null, so length checks and release
        // calls work before any value is set.
        FUpdatedSigValue = new byte[0];
        FCustomData = new byte[0];
        FAllowedChanges = 0;
        FLockAllowedChanges = 3;
        FOptions = 0;
        FLockAction = 255;
        FLockFields = new TElStringList();
        FBuildProperties = new TElPDFBuildProperties();
        FCustomDataEncoding = TPDFStringEncoding.seHexadecimal;
    }

    @Override
    public void Destroy() {
        // Entries and byte ranges are freed one by one before their lists are freed, since freeing
        // a list alone would leave its items.
        clearSigRefEntries();
        // Each freeAndNil call works through a one-element holder, so the helper can write null
        // back and the field picks it up.
        Object[] __LocalObjHelper1 = new Object[]{FSigRefEntries};
        SBUtils.freeAndNil(__LocalObjHelper1);
        FSigRefEntries = (ArrayList) __LocalObjHelper1[0];
        clearByteRanges();
        Object[] __LocalObjHelper2 = new Object[]{FByteRanges};
        SBUtils.freeAndNil(__LocalObjHelper2);
        FByteRanges = (ArrayList) __LocalObjHelper2[0];
        Object[] __LocalObjHelper3 = new Object[]{FWidgetProps};
        SBUtils.freeAndNil(__LocalObjHelper3);
        FWidgetProps = (TElPDFSignatureWidgetProps) __LocalObjHelper3[0];
        Object[] __LocalObjHelper4 = new Object[]{FLockFields};
        SBUtils.freeAndNil(__LocalObjHelper4);
        FLockFields = (TElStringList) __LocalObjHelper4[0];
        Object[] __LocalObjHelper5 = new Object[]{FBuildProperties};
        SBUtils.freeAndNil(__LocalObjHelper5);
        FBuildProperties = (obnorix.PDF.TElPDFBuildProperties) __LocalObjHelper5[0];

        // Each string field goes through releaseString via a one-element holder, and the holder's
        // final value is written back to the field.
        String[] _local_FAuthorName = new String[1];
        ArrayHelper.initStrings(_local_FAuthorName, 0);
        _local_FAuthorName[0] = FAuthorName;

        SBUtils.releaseString(_local_FAuthorName);
        FAuthorName = _local_FAuthorName[0];
        String[] _local_FContactInfo = new String[1];
        ArrayHelper.initStrings(_local_FContactInfo, 0);
        _local_FContactInfo[0] = FContactInfo;

        SBUtils.releaseString(_local_FContactInfo);
        FContactInfo = _local_FContactInfo[0];
        String[] _local_FLocation = new String[1];
        ArrayHelper.initStrings(_local_FLocation, 0);
        _local_FLocation[0] = FLocation;

        SBUtils.releaseString(_local_FLocation);
        FLocation = _local_FLocation[0];
        String[] _local_FReason = new String[1];
        ArrayHelper.initStrings(_local_FReason, 0);
        _local_FReason[0] = FReason;

        SBUtils.releaseString(_local_FReason);
        FReason = _local_FReason[0];
        String[] _local_FSignatureName = new String[1];
        ArrayHelper.initStrings(_local_FSignatureName, 0);
        _local_FSignatureName[0] = FSignatureName;

        SBUtils.releaseString(_local_FSignatureName);
        FSignatureName = _local_FSignatureName[0];
        String[] _local_FFullSignatureName = new String[1];
        ArrayHelper.initStrings(_local_FFullSignatureName, 0);
        _local_FFullSignatureName[0] = FFullSignatureName;

        SBUtils.releaseString(_local_FFullSignatureName);
        FFullSignatureName = _local_FFullSignatureName[0];
        String[] _local_FAlternateName = new String[1];
        ArrayHelper.initStrings(_local_FAlternateName, 0);
        _local_FAlternateName[0] = FAlternateName;

        SBUtils.releaseString(_local_FAlternateName);
        FAlternateName = _local_FAlternateName[0];
        String[] _local_FMappingName = new String[1];
        ArrayHelper.initStrings(_local_FMappingName, 0);
        _local_FMappingName[0] = FMappingName;

        SBUtils.releaseString(_local_FMappingName);
        FMappingName = _local_FMappingName[0];
        byte[][] _local_FUpdatedSigValue = new byte[1][];
        ArrayHelper.initByteArrays(_local_FUpdatedSigValue, 0);
        _local_FUpdatedSigValue[0] = FUpdatedSigValue;

        SBUtils.releaseArray(_local_FUpdatedSigValue);
        FUpdatedSigValue = _local_FUpdatedSigValue[0];
        byte[][] _local_FCustomData = new byte[1][];
        ArrayHelper.initByteArrays(_local_FCustomData, 0);
        _local_FCustomData[0] = FCustomData;

        SBUtils.releaseArray(_local_FCustomData);
        FCustomData = _local_FCustomData[0];
        // These objects are only referenced, not owned, so they are dropped without being freed;
        // the handler and document outlive this signature.
        FHandler = null;
        FOwner = null;
        FContentsObj = null;
        FByteRangeObj = null;
        FExplicitElement = null;
        super.Destroy();
    }

    /**
     * Creates a range that this signature owns and later frees in clearByteRanges; returns the
     * list's add_2 result.
     */
    public final int addByteRange(int offset, int count) {
        TElPDFByteRange range;
        range = new TElPDFByteRange();
        range.setStartOffset(offset);
        range.setCount(count);
        return FByteRanges.add_2(range);
    }

    /**
     * Adds a blank entry and returns it for the caller to fill in; the list keeps ownership and
     * frees it in clearSigRefEntries.
     */
    public final TElPDFSigRefEntry addEntry() {
        TElPDFSigRefEntry result;
        result = new TElPDFSigRefEntry();
        FSigRefEntries.add_2(result);
        return result;
    }

    public final void clearByteRanges() {
        TElPDFByteRange range;
        // Empties each slot before freeing its range so the list never holds a freed object, then
        // clears the list.
        for (int i = 0, stop = FByteRanges.getCount() - 1; i <= stop; i++) {
            range = (obnorix.PDF.TElPDFByteRange) FByteRanges.getItem(i);
            FByteRanges.setItem(i, null);
            Object[] __LocalObjHelper1 = new Object[]{range};
            SBUtils.freeAndNil(__LocalObjHelper1);
            range = (obnorix.PDF.TElPDFByteRange) __LocalObjHelper1[0];
        }
        FByteRanges.clear();
    }

    public final void clearSigRefEntries() {
        TElPDFSigRefEntry ref;
        // Same pattern as clearByteRanges: each slot is emptied, the entry freed, and the list
        // cleared at the end.
        for (int i = 0, stop = FSigRefEntries.getCount() - 1; i <= stop; i++) {
            ref = (obnorix.PDF.TElPDFSigRefEntry) FSigRefEntries.getItem(i);
            FSigRefEntries.setItem(i, null);
            Object[] __LocalObjHelper1 = new Object[]{ref};
            SBUtils.freeAndNil(__LocalObjHelper1);
            ref = (obnorix.PDF.TElPDFSigRefEntry) __LocalObjHelper1[0];
        }
        FSigRefEntries.clear();
    }

    /*
    *
    *  Defines the list of allowed changes of the document after signing.
    *
    */
    public short getAllowedChanges() {
        return FAllowedChanges;
    }

    public String getAlternateName() {
        return FAlternateName;
    }

    /*
    *
    *  Indicates the name of signer who create this signature.
    *
    */
    public String getAuthorName() {
        return FAuthorName;
    }

    public obnorix.PDF.TElPDFBuildProperties getBuildProperties() {
        return FBuildProperties;
    }

    /*
    *
    *  Returns the number of PdfByteRange element in the associated signature's ByteRange array.
    *
    */
    public final int getByteRangeCount() {
        return FByteRanges.getCount();
    }

    /*
    *
    *  Retrieves the specified ByteRange from the ByteRange array.
    *
    */
    public final obnorix.PDF.TElPDFByteRange getByteRanges(int index) {
        // The mask test catches negative indexes; indexes at or past the count throw too, with the
        // bad index in the message.
        if ((index & 0x80000000) != 0 || FByteRanges.getCount() <= index) {
            throw new EElPDFError(720899, "Index out of bounds (%d)", index);
        }
        return ((obnorix.PDF.TElPDFByteRange) FByteRanges.getItem(index));
    }

    /*
    *
    *  Contains contact information of the signer.
    *
    */
    public String getContactInfo() {
        return FContactInfo;
    }

    /*
    *
    *  Calculates the offset in the stream where signature coverage ends at.
    *
    */
    public final long getCoverageEndsAt() {
        long startOffs;
        long fsOffs;
        long fsLen;
        // Requires an opened document, a handler, a contents string and exactly two byte ranges
        // before checking their layout.
        if (FOwner == null) {
            throw new EElPDFSignatureError(720966, "Document not found");
        }
        if (!FOwner.getOpened()) {
            throw new EElPDFSignatureError(720967, "Document is not opened");
        }
        if (FHandler == null) {
            throw new EElPDFSignatureError(721156, "No security handler available");
        }
        if (FContentsObj == null) {
            throw new EElPDFSignatureError(721163, "Invalid signature contents");
        }
        if (FByteRanges.getCount() != 2) {
            throw new EElPDFSignatureError(721164, "Invalid signature byte range");
        }
        startOffs = FContentsObj.getOrigOffset();
        // The first range must start at 0 and end exactly where the contents string starts; e.g.
        // contents at offset 1000 needs range 0 to be (0, 1000).
        if (((TElPDFByteRange) FByteRanges.getItem(0)).getStartOffset() != 0 || ((TElPDFByteRange) FByteRanges.getItem(0)).getStartOffset() + ((TElPDFByteRange) FByteRanges.getItem(0)).getCount() != startOffs) {
            throw new EElPDFSignatureError(721165, "Byte range does not cover the entire document");
        }
        // The second range must begin immediately after the contents string; with contents at 1000
        // and size 8194, it must start at 9194.
        if (((TElPDFByteRange) FByteRanges.getItem(1)).getStartOffset() != startOffs + FContentsObj.getSize()) {
            throw new EElPDFSignatureError(721165, "Byte range does not cover the entire document");
        }
        fsOffs = SBStreams.streamSize(FOwner.getPDFFile().getStream());
        // If the second range ends before the end of the file, more data follows; the end-of-file
        // search decides if the covered part still ends a revision.
        if (((TElPDFByteRange) FByteRanges.getItem(1)).getStartOffset() + ((TElPDFByteRange) FByteRanges.getItem(1)).getCount() < fsOffs) {
            // Reuses startOffs to hold the stream position, which is restored after the search
            // even when it throws.
            startOffs = FHandler.getDocument().FStream.getPosition();
            try {
                fsLen = FHandler.getDocument().getPDFFile().searchForEOFOffset(FHandler.getDocument().FStream, ((TElPDFByteRange) FByteRanges.getItem(1)).getStartOffset() + ((TElPDFByteRange) FByteRanges.getItem(1)).getCount(), 0);
            } finally {
                FHandler.getDocument().FStream.setPosition(startOffs);
            }
            // The offset found must lie inside the second range, i.e. not before its start and not
            // past its end.
            if (((TElPDFByteRange) FByteRanges.getItem(1)).getStartOffset() > fsLen || ((TElPDFByteRange) FByteRanges.getItem(1)).getStartOffset() + ((TElPDFByteRange) FByteRanges.getItem(1)).getCount() < fsLen) {
                throw new EElPDFSignatureError(721165, "Byte range does not cover the entire document");
            }
        }
        // Sums both ranges and the contents size; with range 0 starting at 0 this is the end of
        // range 1, e.g. 1000 + 8194 + 500 = 9694.
        return ((TElPDFByteRange) FByteRanges.getItem(1)).getCount() + FContentsObj.getSize() + ((TElPDFByteRange) FByteRanges.getItem(0)).getCount();
    }

    public byte[] getCustomData() {
        return FCustomData;
    }

    public TPDFStringEncoding getCustomDataEncoding() {
        // The seBinary start value is overwritten at once, so the stored field is what is
        // returned.
        TPDFStringEncoding result = TPDFStringEncoding.seBinary;
        result = FCustomDataEncoding;
        return result;
    }

    public boolean getDisableDocMDPTransformDigestValue() {
        return FDisableDocMDPTransformDigestValue;
    }

    public boolean getDisableFieldMDPTransformDigestValue() {
        return FDisableFieldMDPTransformDigestValue;
    }

    public boolean getEmptyField() {
        return FEmptyField;
    }

    public TElPDFObject getExplicitElement() {
        return FExplicitElement;
    }

    /*
    *
    *  Indicates an explicit element is used for signature building.
    *
    */
    public boolean getExplicitElementSignature() {
        return FExplicitElementSignature;
    }

    public int getExtraSpace() {
        return FExtraSpace;
    }

    public String getFullSignatureName() {
        return FFullSignatureName;
    }

    /*
    *
    *  Contains security (signature) handler that should be used to handle various core
    *  signature operations.
    *
    */
    public obnorix.PDF.TElPDFSecurityHandler getHandler() {
        return FHandler;
    }

    /*
    *
    *  Indicates if a signature is visible or not.
    *
    */
    public boolean getInvisible() {
        return FInvisible;
    }

    /*
    *
    *  Contains the location of the signing.
    *
    */
    public String getLocation() {
        return FLocation;
    }

    /*
    *
    *  Specifies the behavior of the signature concerning the fields in lockFields.
    *
    */
    public short getLockAction() {
        return FLockAction;
    }

    /*
    *
    *  Defines the list of allowed changes of the document regarding the LockFields list.
    *
    */
    public short getLockAllowedChanges() {
        return FLockAllowedChanges;
    }

    public TElStringList getLockFields() {
        return FLockFields;
    }

    /*
    *
    *  Defines the hash algorithm that should be used to transform signature dictionary.
    *
    */
    public short getMDPHashAlgorithm() {
        return FMDPHashAlgorithm;
    }

    public String getMappingName() {
        return FMappingName;
    }

    /*
    *
    *  Miscellaneous signature options
    *
    */
    public int getOptions() {
        return FOptions;
    }

    /*
    *
    *  Returns object wrapper for signature objects.
    *
    */
    public obnorix.PDF.TElPDFObject getPDFObject() {
        return FObject;
    }

    /*
    *
    *  Specifies on which page the annotation will be placed on.
    *
    */
    public final int getPage() {
        int result;
        {
            // Returns the index of the first page flagged in the widget properties, or -1 when no
            // flag is set or the array is null.
            int len = (FWidgetProps.FPagesToPlaceOn != null) ? FWidgetProps.FPagesToPlaceOn.length : 0;
            result = -1;
            for (int i = 0, stop = len - 1; i <= stop; i++) {
                if (FWidgetProps.FPagesToPlaceOn[i]) {
                    return (i);
                }
            }
        }
        return result;
    }

    /*
    *
    *  Indicates the reason for signing.
    *
    */
    public String getReason() {
        return FReason;
    }

    /*
    *
    *  Retrieves the specified signature reference entry.
    *
    */
    public final obnorix.PDF.TElPDFSigRefEntry getSigRefEntries(int index) {
        if ((index & 0x80000000) != 0 || FSigRefEntries.getCount() <= index) {
            throw new EElPDFError(720899, "Index out of bounds (%d)", index);
        }
        return ((obnorix.PDF.TElPDFSigRefEntry) FSigRefEntries.getItem(index));
    }

    /*
    *
    *  Returns the number of signature reference entries in the signature.
    *
    */
    public final int getSigRefEntryCount() {
        return FSigRefEntries.getCount();
    }

    /*
    *
    *  Indicates the name of the signature field.
    *
    */
    public String getSignatureName() {
        return FSignatureName;
    }

    /*
    *
    *  Describes the kind of signature.
    *
    */
    public short getSignatureType() {
        return FSignatureType;
    }

    /*
    *
    *  Retrieves the exact signed version of the document.
    *
    */
    public final void getSignedVersion(TElStream signedVersion) {
        long endOffs;
        // Checks the layout and finds where coverage ends; it throws if the ranges do not frame
        // the contents string.
        endOffs = getCoverageEndsAt();

        // getCoverageEndsAt has checked that the first range starts at 0, so that start also makes
        // the end offset the byte length of the signed revision.
        SBStreams.copyStream(FOwner.FStream, signedVersion, ((TElPDFByteRange) FByteRanges.getItem(0)).getStartOffset(), endOffs, true);
    }

    /*
    *
    *  Indicates the signing time.
    *
    */
    public Date getSigningTime() {
        return FSigningTime;
    }

    /*
    *
    *  Indicates if hex encoding should be used.
    *
    */
    public boolean getUseHexEncoding() {
        return FUseHexEncoding;
    }

    /*
    *
    *  Tells the information about other widget properties.
    *
    */
    public obnorix.PDF.TElPDFSignatureWidgetProps getWidgetProps() {
        return FWidgetProps;
    }

    /*
    *
    *  Checks whether the signature byte ranges cover the document.
    *
    */
    public final boolean isDocumentSigned() {
        boolean okLength;
        long startOffs;
        long fsOffs;
        long fsLen;
        // Only a missing or unopened document throws; every layout problem below returns false
        // instead.
        if (FOwner == null) {
            throw new EElPDFSignatureError(720966, "Document not found");
        }
        if (!FOwner.getOpened()) {
            throw new EElPDFSignatureError(720967, "Document is not opened");
        }
        // Needs a contents string, exactly two ranges, and a first range starting at 0.
        if (FContentsObj == null || FByteRanges.getCount() != 2 || ((TElPDFByteRange) FByteRanges.getItem(0)).getStartOffset() != 0) {
            return false;
        }
        // Types 1 and 2 need the ranges to meet the contents string exactly on both sides; other
        // types only need a gap between the two ranges.
        if (getSignatureType() == 1 || getSignatureType() == 2) {
            startOffs = FContentsObj.getOrigOffset();
            if (((TElPDFByteRange) FByteRanges.getItem(0)).getStartOffset() + ((TElPDFByteRange) FByteRanges.getItem(0)).getCount() != startOffs) {
                return false;
            }
            if (((TElPDFByteRange) FByteRanges.getItem(1)).getStartOffset() != startOffs + FContentsObj.getSize()) {
                return false;
            }
        } else {
            // E.g. range 0 = (0, 1000) needs range 1 to start after offset 1000; starting right at
            // 1000 fails.
            okLength = ((TElPDFByteRange) FByteRanges.getItem(1)).getStartOffset() > ((TElPDFByteRange) FByteRanges.getItem(0)).getStartOffset() + ((TElPDFByteRange) FByteRanges.getItem(0)).getCount();
            if (!okLength) {
                return false;
            }
        }
        fsOffs = SBStreams.streamSize(FOwner.getPDFFile().getStream());
        if (((TElPDFByteRange) FByteRanges.getItem(1)).getStartOffset() + ((TElPDFByteRange) FByteRanges.getItem(1)).getCount() < fsOffs) {
            // Uses the handler's document when a handler is set, otherwise the owner, so this
            // check works before a handler is assigned.
            TElPDFDocument doc = (FHandler != null) ? FHandler.getDocument() : FOwner;
            // Saves the stream position so the end-of-file search below leaves it unchanged even
            // if it throws.
            startOffs = doc.FStream.getPosition();
            try {
                fsLen = doc.getPDFFile().searchForEOFOffset(doc.FStream, ((TElPDFByteRange) FByteRanges.getItem(1)).getStartOffset() + ((TElPDFByteRange) FByteRanges.getItem(1)).getCount(), 0);
            } finally {
                doc.FStream.setPosition(startOffs);
            }
            // The end-of-file offset found after the second range must fall within that range,
            // otherwise later data is not covered.
            if (((TElPDFByteRange) FByteRanges.getItem(1)).getStartOffset() > fsLen || ((TElPDFByteRange) FByteRanges.getItem(1)).getStartOffset() + ((TElPDFByteRange) FByteRanges.getItem(1)).getCount() < fsLen) {
                return false;
            }
        }

        return true;
    }

    /*
    *
    *  Defines the list of allowed changes of the document after signing.
    *
    */
    public void setAllowedChanges(short value) {
        FAllowedChanges = value;
    }

    public void setAlternateName(String value) {
        FAlternateName = value;
    }

    /*
    *
    *  Indicates the name of signer who create this signature.
    *
    */
    public void setAuthorName(String value) {
        FAuthorName = value;
    }

    /*
    *
    *  Contains contact information of the signer.
    *
    */
    public void setContactInfo(String value) {
        FContactInfo = value;
    }

    public void setCustomData(byte[] value) {
        FCustomData = value;
    }

    public void setCustomDataEncoding(TPDFStringEncoding value) {
        FCustomDataEncoding = value;
    }

    public void setDisableDocMDPTransformDigestValue(boolean value) {
        FDisableDocMDPTransformDigestValue = value;
    }

    public void setDisableFieldMDPTransformDigestValue(boolean value) {
        FDisableFieldMDPTransformDigestValue = value;
    }

    public void setEmptyField(boolean value) {
        FEmptyField = value;
    }

    public void setExplicitElement(TElPDFObject value) {
        FExplicitElement = value;
    }

    /*
    *
    *  Indicates an explicit element is used for signature building.
    *
    */
    public void setExplicitElementSignature(boolean value) {
        FExplicitElementSignature = value;
    }

    public void setExtraSpace(int value) {
        FExtraSpace = value;
    }

    public void setFullSignatureName(String value) {
        FFullSignatureName = value;
    }

    /*
    *
    *  Contains security (signature) handler that should be used to handle various core
    *  signature operations.
    *
    */
    public final void setHandler(obnorix.PDF.TElPDFSecurityHandler value) {
        // Binds the handler to this signature's document, which validate and the coverage checks
        // read through the handler; a null value leaves the old handler's link unchanged.
        FHandler = value;
        if (FHandler != null) {
            FHandler.FDocument = FOwner;
        }
    }

    /*
    *
    *  Indicates if a signature is visible or not.
    *
    */
    public void setInvisible(boolean value) {
        FInvisible = value;
    }

    /*
    *
    *  Contains the location of the signing.
    *
    */
    public void setLocation(String value) {
        FLocation = value;
    }

    /*
    *
    *  Specifies the behavior of the signature concerning the fields in lockFields.
    *
    */
    public void setLockAction(short value) {
        FLockAction = value;
    }

    /*
    *
    *  Defines the list of allowed changes of the document regarding the LockFields list.
    *
    */
    public void setLockAllowedChanges(short value) {
        FLockAllowedChanges = value;
    }

    /*
    *
    *  Defines the hash algorithm that should be used to transform signature dictionary.
    *
    */
    public void setMDPHashAlgorithm(short value) {
        FMDPHashAlgorithm = value;
    }

    public void setMappingName(String value) {
        FMappingName = value;
    }

    /*
    *
    *  Miscellaneous signature options
    *
    */
    public void setOptions(int value) {
        FOptions = value;
    }

    /*
    *
    *  Specifies on which page the annotation will be placed on.
    *
    */
    public final void setPage(int value) {
        int curPage;
        // Only the first flagged page is moved; e.g. flags [false, true, true] and setPage(0) give
        // [true, false, true], and getPage() then returns 0.
        curPage = getPage();
        if (curPage != value) {
            if (curPage >= 0) {
                FWidgetProps.setPagesToPlaceOn(curPage, false);
            }
            // A negative value just clears the current page, so getPage() returns -1 if no other
            // page was flagged.
            if (value >= 0) {
                FWidgetProps.setPagesToPlaceOn(value, true);
            }
        }
    }

    /*
    *
    *  Indicates the reason for signing.
    *
    */
    public void setReason(String value) {
        FReason = value;
    }

    /*
    *
    *  Indicates the name of the signature field.
    *
    */
    public void setSignatureName(String value) {
        FSignatureName = value;
    }

    /*
    *
    *  Describes the kind of signature.
    *
    */
    public void setSignatureType(short value) {
        FSignatureType = value;
    }

    /*
    *
    *  Indicates the signing time.
    *
    */
    public void setSigningTime(Date value) {
        FSigningTime = value;
    }

    /*
    *
    *  Indicates if hex encoding should be used.
    *
    */
    public void setUseHexEncoding(boolean value) {
        FUseHexEncoding = value;
    }

    /*
    *
    *  Timestamps the signature.
    *
    */
    public final void timestamp() {
        byte[] timestamp;
        // Same preconditions as update(), except an encrypted signed document gives a
        // timestamp-specific error.
        if (FOwner == null) {
            throw new EElPDFSignatureError(720966, "Document not found");
        }
        if (!FOwner.getOpened()) {
            throw new EElPDFSignatureError(720967, "Document is not opened");
        }
        if (FContentsObj == null) {
            throw new EElPDFSignatureError(721163, "Invalid signature contents");
        }
        if (FByteRanges.getCount() != 2) {
            throw new EElPDFSignatureError(721164, "Invalid signature byte range");
        }
        if (FHandler == null) {
            throw new EElPDFSignatureError(721156, "No security handler available");
        }
        if (FOwner.getEncrypted() && FOwner.getSigned()) {
            throw new EElPDFSignatureError(721170, "Cannot timestamp encrypted document");
        }
        if (FOwner.FSignatureUpdatePerformed) {
            throw new EElPDFSignatureError(721175, "Cannot modify document after signature update");
        }
        // The handler produces the new signature value with the timestamp added; it must fit in
        // the space the contents string already has.
        timestamp = FHandler.addSignatureTimestamp();
        try {
            byte[] binaryValue = FContentsObj.getBinaryValue();
            if (((timestamp != null) ? timestamp.length : 0) > ((binaryValue != null) ? binaryValue.length : 0)) {
                throw new EElPDFSignatureError(721178, "No enough space to place the timestamp");
            }

            // Stores a copy because the handler's array is released in the finally block.
            FUpdatedSigValue = SBBufferUtils.cloneArray(timestamp);
        } finally {
            byte[][] _local_timestamp = new byte[1][];
            ArrayHelper.initByteArrays(_local_timestamp, 0);
            _local_timestamp[0] = timestamp;

            SBUtils.releaseArray(_local_timestamp);
        }

        // Set only after the copy succeeded; a size failure throws before this, leaving further
        // updates allowed.
        FOwner.FSignatureUpdatePerformed = true;
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
