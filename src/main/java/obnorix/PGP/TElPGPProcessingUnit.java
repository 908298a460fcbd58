/*
 * Drives one layer of PGP message processing. Bytes fed to write() collect in an input spool. A
 * child stream, chosen from the leading bytes (detected encoding, binary packet tag, cleartext or
 * armor), pulls them through streamRead and pushes results through streamWrite into an output
 * spool that read() drains. When a child stream ends it calls streamFinish, which advances a
 * three-state machine (signature packets before the data, the data, signature packets after it)
 * and raises OnHashAlgorithm, OnSignature and OnFinish. nFinalize is meant to run once input has
 * ended, to collect trailing signatures and flush what the stream still holds.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

/**
 * Destroy releases the child stream, both owned packet lists and both spools before the inherited
 * cleanup.
 */
public class TElPGPProcessingUnit extends DestructibleObject {
    /**
    * Occurs when a new stream is started inside this processing unit.
    */
    protected TSBPGPNewStreamEvent FOnNewStream = new TSBPGPNewStreamEvent();
    /**
    * Occurs when the processing has finished.
    */
    protected TNotifyEvent FOnFinish = new TNotifyEvent();
    /**
    * Occurs when signature is being processed within this processing unit.
    */
    protected TSBPGPSignatureEntityEvent FOnSignature = new TSBPGPSignatureEntityEvent();
    /**
     * Raised in streamFinish for each one-pass or signature packet met before the data, with its
     * hash algorithm, signature class, version byte and salt.
     */
    protected TSBPGPHashAlgorithmEvent FOnHashAlgorithm = new TSBPGPHashAlgorithmEvent();
    /**
     * Only returned by getPrev and cleared in Destroy; nothing in this class assigns it otherwise.
     */
    protected TElPGPProcessingUnit FPrev;
    /**
     * Null between child streams, which is the cue for write() to build the next one from the
     * remaining input.
     */
    protected TElPGPStream FStream = null;
    /**
     * Once set, it stops the pumping loops in write() and is reported to child streams through
     * streamRead's Finished flag.
     */
    protected boolean FFinished = false;
    /**
     * Atomic flag of the last stream created; entity streams keep the previous value instead of
     * setting their own.
     */
    protected boolean FAtomic = false;
    protected TSBPGPProcessingUnitState FState = TSBPGPProcessingUnitState.usPreSignaturePackets;
    protected ArrayList FOnePassPackets = new ArrayList();
    protected ArrayList FSigPackets = new ArrayList();
    /**
     * Both 0 and 100 mean the encoding is still unknown and must be detected from the first bytes;
     * 1 selects binary packet parsing, and any other value takes the cleartext or armor path.
     */
    protected int FInputEncoding = 100;
    /**
     * Count of valid bytes at the front of FOutputSpool; the array itself may be longer.
     */
    protected int FOutputSpoolLen = 0;
    /**
     * Bytes dropped before a stream was created: the detection prefix and each 5-byte tag-10
     * packet.
     */
    protected long FSkippedLength = 0L;
    /**
     * Sum of getProcessedLength over every child stream that has finished.
     */
    protected long FProcessedLength = 0L;
    protected byte[] FInputSpool;
    protected byte[] FOutputSpool;
    /**
     * Count of valid bytes at the front of FInputSpool; the array may be longer.
     */
    protected int FInputSpoolLen = 0;
    protected boolean FIgnoreDataPacketLengths;
    protected TSBPGPMemoryConsumptionStrategy FMemoryConsumptionStrategy = TSBPGPMemoryConsumptionStrategy.mcsGreedy;

    static {
        fpc_init_typed_consts_helper();
    }

    public final void streamFinish(DestructibleObject Sender) {
        // The frame only carries this reference so finishedInternal can act on it.
        PgpProcessingFrame vars = new PgpProcessingFrame();
        vars.$self = this;
        long tmp;
        // Added before the switch because most branches free the stream.
        tmp = FStream.getProcessedLength();
        vars.$self.FProcessedLength += tmp;
        switch (vars.$self.FState.fpcOrdinal()) {
            case 0/*usPreSignaturePackets*/: 
            {
                // Before the data only entity streams (tags 2 and 4) leave the state unchanged, so
                // any other sender here is an internal error.
                if (!(Sender instanceof TElPGPEntityStream)) {
                    throw new EElPGPInternalException(SBStrUtils.format("Internal exception [%d]", new Object[]{Integer.valueOf(2)}));
                }
                TElPGPEntity tmpPgpPkt = null;
                try {
                    // The entity is cloned so the copy kept or reported does not depend on the
                    // stream freed at the end of this case.
                    tmpPgpPkt = SBPGPEntities.cloneEntity(((TElPGPEntityStream)Sender).getEntity());
                } catch (Exception ex) {
                    // If the default handler returns false the error becomes an internal exception
                    // with code 3; otherwise the original exception is rethrown.
                    if (!(SBBaseClasses.defaultExceptionHandler(ex, ""))) 
                        throw new EElPGPInternalException(SBStrUtils.format("Internal exception [%d]", new Object[]{Integer.valueOf(3)}));
                    else 
                        throw ex;
                }
                if (tmpPgpPkt instanceof TElPGPOnePassSignatureEntity) {
                    // The list now owns the clone; it is freed by clearSignaturePackets.
                    vars.$self.FOnePassPackets.add(tmpPgpPkt);
                    if (vars.$self.FOnHashAlgorithm.method.method != null) 
                        vars.$self.FOnHashAlgorithm.invoke(vars.$self, ((TElPGPOnePassSignatureEntity)tmpPgpPkt).getHashAlgorithm(), ((TElPGPOnePassSignatureEntity)tmpPgpPkt).getSignatureClass() & 0xff, (byte)(((TElPGPOnePassSignatureEntity)tmpPgpPkt).getVersion() & 0xff), ((TElPGPOnePassSignatureEntity)tmpPgpPkt).getSalt());
                } 
                else if (tmpPgpPkt instanceof TElPGPSignatureEntity) 
                {
                    if (vars.$self.FOnHashAlgorithm.method.method != null) 
                        vars.$self.FOnHashAlgorithm.invoke(vars.$self, ((TElPGPSignatureEntity)tmpPgpPkt).getHashAlgorithm(), ((TElPGPSignatureEntity)tmpPgpPkt).getSignatureClass() & 0xff, (byte)(((TElPGPSignatureEntity)tmpPgpPkt).getVersion() & 0xff), ((TElPGPSignatureEntity)tmpPgpPkt).getSalt());
                    if (vars.$self.FOnSignature.method.method != null) 
                        vars.$self.FOnSignature.invoke(vars.$self, (TElPGPSignatureEntity)tmpPgpPkt);
                    // A full signature met before the data is reported at once and freed, so it
                    // plays no part in the one-pass count.
                    Object[] entityRef = {tmpPgpPkt};
                    SBUtils.freeAndNil(entityRef);
                    tmpPgpPkt = (TElPGPEntity) entityRef[0];
                } 
                else {
                    // Any other packet is freed before the error so the clone does not stay alive.
                    Object[] entityRef = {tmpPgpPkt};
                    SBUtils.freeAndNil(entityRef);
                    tmpPgpPkt = (TElPGPEntity) entityRef[0];
                    throw new EElPGPStreamException("Unexpected packet");
                }
                // Dropping the stream lets write() start the next packet from the remaining spool
                // bytes.
                Object[] streamRef = {vars.$self.FStream};
                SBUtils.freeAndNil(streamRef);
                vars.$self.FStream = (TElPGPStream) streamRef[0];
                break;
            }
            case 1/*usData*/: 
            {
                // One-pass packets imply trailing signatures, so the unit moves to the
                // post-signature state; with none, the end of the data finishes the unit and the
                // stream is left in place.
                if (vars.$self.FOnePassPackets.getCount() != 0) {
                    Object[] streamRef = {vars.$self.FStream};
                    SBUtils.freeAndNil(streamRef);
                    vars.$self.FStream = (TElPGPStream) streamRef[0];
                    vars.$self.FState = TSBPGPProcessingUnitState.usPostSignaturePackets;
                } 
                else {
                    vars.$self.FFinished = true;
                    if (vars.$self.FOnFinish.method.method != null) 
                        vars.$self.FOnFinish.invoke(vars.$self);
                }
                break;
            }
            case 2/*usPostSignaturePackets*/: 
            {
                if (!(Sender instanceof TElPGPEntityStream)) {
                    throw new EElPGPInternalException(SBStrUtils.format("Internal exception [%d]", new Object[]{Integer.valueOf(4)}));
                }
                TElPGPEntity tmpPkt = null;
                try {
                    tmpPkt = SBPGPEntities.cloneEntity(((TElPGPEntityStream)Sender).getEntity());
                } catch (Exception ex) {
                    if (!(SBBaseClasses.defaultExceptionHandler(ex, ""))) 
                        throw new EElPGPInternalException(SBStrUtils.format("Internal exception [%d]", new Object[]{Integer.valueOf(5)}));
                    else 
                        throw ex;
                }
                if (tmpPkt instanceof TElPGPSignatureEntity) 
                {
                    vars.$self.FSigPackets.add(tmpPkt);
                    // Example: with two one-pass packets before the data, the first trailing
                    // signature is only stored and the second triggers reporting of both, then
                    // finishing.
                    if (vars.$self.FSigPackets.getCount() == vars.$self.FOnePassPackets.getCount()) 
                    {
                        if (vars.$self.FOnSignature.method.method != null) 
                        {
                            for (int i = 0, stop = vars.$self.FSigPackets.getCount()-1; i <= stop ; i++)
                                vars.$self.FOnSignature.invoke(vars.$self, (TElPGPSignatureEntity)vars.$self.FSigPackets.getItem(i));
                        }
                        // Cleared only after the events, so handlers receive entities that are
                        // still alive.
                        vars.$self.clearSignaturePackets();
                        finishedInternal(vars);
                    }
                } 
                else {
                    Object[] entityRef = {tmpPkt};
                    SBUtils.freeAndNil(entityRef);
                    tmpPkt = (TElPGPEntity) entityRef[0];
                    throw new EElPGPStreamException("Unexpected packet");
                }
                Object[] streamRef = {vars.$self.FStream};
                SBUtils.freeAndNil(streamRef);
                vars.$self.FStream = (TElPGPStream) streamRef[0];
                break;
            }
        }
    }

    /**
     * Marks the unit finished and raises OnFinish if a handler is set; shared by streamFinish
     * through its frame.
     */
    public static final void finishedInternal(PgpProcessingFrame vars) {
        vars.$self.FFinished = true;
        if (vars.$self.FOnFinish.method.method != null) 
            vars.$self.FOnFinish.invoke(vars.$self);
    }

    /**
     * Child streams pull input here. Example: with 10 spooled bytes and Count 4, Result is 4,
     * those 4 bytes go to Buffer[0], and the other 6 move to the front of the spool.
     */
    public final void streamRead(DestructibleObject Sender, DestructibleObject Stream, byte[][] Buffer, int Count, int[] Result, TSBBoolean Finished) {
        Result[0] = (int)SBUtils.min((long)Count, (long)FInputSpoolLen);
        SBBufferUtils.sbMove(FInputSpool, 0, Buffer[0], 0, Result[0]);
        SBBufferUtils.sbMove(FInputSpool, Result[0], FInputSpool, 0, (int)(FInputSpoolLen - Result[0]));
        FInputSpoolLen -= Result[0];
        (TSBBoolean.assign(FFinished)).fpcDeepCopy(Finished);
    }

    /**
     * Child streams push their output here; it is appended after the FOutputSpoolLen bytes already
     * held.
     */
    public final void streamWrite(DestructibleObject Sender, DestructibleObject Stream, byte[] Buffer, int Offset, int Length) {
        final int newlen = FOutputSpoolLen + Length;
        final int oldlen = (FOutputSpool == null ? 0 : FOutputSpool.length);
        // Growth depends on the strategy ordinal: 0 grows to exactly the needed size, and 1 grows
        // to the larger of the needed size and twice the used length. Example: with 100 used,
        // capacity 100 and 10 new bytes, ordinal 0 gives 110 and ordinal 1 gives 200.
        if (newlen > oldlen) 
        switch (FMemoryConsumptionStrategy.fpcOrdinal()) {
            case 0: 
                FOutputSpool = (byte[]) ArrayHelper.resizeArray(FOutputSpool, new byte[newlen], false, true);
                break;
            case 1: 
                FOutputSpool = (byte[]) ArrayHelper.resizeArray(FOutputSpool, new byte[(int)SBUtils.max((long)newlen, (long)(FOutputSpoolLen << 1))], false, true);
                break;
        }
        SBBufferUtils.sbMove(Buffer, Offset, FOutputSpool, FOutputSpoolLen, Length);
        FOutputSpoolLen += Length;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Appends input, then pumps the current child stream until the input is consumed, the unit
     * finishes, or no stream can be built yet.
     */
    public final void write(byte[] Data, int Offset, int Length) {
        // Zero or negative lengths are ignored entirely, and no stream is created or pumped.
        if (Length > 0) 
        {
            final int newlen = FInputSpoolLen + Length;
            final int oldlen = (FInputSpool == null ? 0 : FInputSpool.length);
            // Same growth rule as streamWrite, applied to the input spool.
            if (newlen > oldlen) 
            switch (FMemoryConsumptionStrategy.fpcOrdinal()) {
                case 0: 
                    FInputSpool = (byte[]) ArrayHelper.resizeArray(FInputSpool, new byte[newlen], false, true);
                    break;
                case 1: 
                    FInputSpool = (byte[]) ArrayHelper.resizeArray(FInputSpool, new byte[(int)SBUtils.max((long)newlen, (long)(FInputSpoolLen << 1))], false, true);
                    break;
            }
            SBBufferUtils.sbMove(Data, Offset, FInputSpool, FInputSpoolLen, Length);
            FInputSpoolLen += Length;
            // Stays null while too few bytes are present to choose a stream; a later write()
            // retries.
            if (FStream == null) 
            FStream = createProcessingStream();
            if (FStream != null) {
                if (!(FFinished)) 
                FStream.dataAvailable();
                // During dataAvailable, streamFinish may have freed the stream; remaining bytes
                // belong to the next packet, so a new stream is built for them.
                if (FStream == null) 
                {
                    if (FInputSpoolLen > 0) 
                    FStream = createProcessingStream();
                }
                // Each pass feeds the current stream or its successor; the loop ends when input
                // runs out, the unit finishes, or a new stream cannot yet be chosen.
                while ((FInputSpoolLen > 0) && !(FFinished))
                {
                    if (FStream == null) 
                    break;
                    FStream.dataAvailable();
                    if (FStream == null) 
                    {
                        if (FInputSpoolLen > 0) 
                        FStream = createProcessingStream();
                    }
                }
            }
        }
    }

    /**
     * Drains up to Count bytes from the front of the output spool into Buffer[0] and shifts the
     * rest down; it returns 0 when nothing is spooled.
     */
    public final int read(byte[][] Buffer, int Count) {
        Count = (int)SBUtils.min((long)Count, (long)FOutputSpoolLen);
        SBBufferUtils.sbMove(FOutputSpool, 0, Buffer[0], 0, Count);
        SBBufferUtils.sbMove(FOutputSpool, Count, FOutputSpool, 0, (int)(FOutputSpoolLen - Count));
        FOutputSpoolLen -= Count;
        return Count;
    }

    /**
     * Frees every owned entity in both lists and empties them; the lists themselves remain usable.
     */
    public final void clearSignaturePackets() {
        for (int i = 0, stop = FOnePassPackets.getCount()-1; i <= stop ; i++)
            ((TElPGPEntity)FOnePassPackets.getItem(i)).Free();
        FOnePassPackets.clear();
        for (int i = 0, stop = FSigPackets.getCount()-1; i <= stop ; i++)
            ((TElPGPEntity)FSigPackets.getItem(i)).Free();
        FSigPackets.clear();
    }

    @Override
    public void Destroy() {
        if (FStream != null) 
        {
            Object[] streamRef = {FStream};
            SBUtils.freeAndNil(streamRef);
            FStream = (TElPGPStream) streamRef[0];
        }
        // Must run before the lists are freed, since it iterates their items.
        clearSignaturePackets();
        Object[] listRef = {FOnePassPackets};
        SBUtils.freeAndNil(listRef);
        FOnePassPackets = (ArrayList) listRef[0];
        Object[] sigListRef = {FSigPackets};
        SBUtils.freeAndNil(sigListRef);
        FSigPackets = (ArrayList) sigListRef[0];
        // The spool passes through a one-element holder so the field takes whatever releaseArray
        // leaves in it.
        byte[][] inputRef = new byte[1][];
        ArrayHelper.initArray(inputRef, 0);
        inputRef[0] = FInputSpool;
        SBUtils.releaseArray(inputRef);
        FInputSpool = inputRef[0];
        byte[][] outputRef = new byte[1][];
        ArrayHelper.initArray(outputRef, 0);
        outputRef[0] = FOutputSpool;
        SBUtils.releaseArray(outputRef);
        FOutputSpool = outputRef[0];
        FPrev = null;
        super.Destroy();
    }

    /**
     * Chooses and starts the child stream for the bytes at the front of the input spool. It
     * returns null when more input is needed, and throws on an invalid header or unexpected tag.
     */
    public final TElPGPStream createProcessingStream() {
        try {
            TElPGPStream result = null;
            int bt;
            int tag;
            TSBBoolean atomic = new TSBBoolean();
            int spt;
            int len;
            (TSBBoolean.assign(false)).fpcDeepCopy(atomic);
            if (FInputEncoding == 0 || FInputEncoding == 100) 
            {
                len = FInputSpoolLen;
                // Fewer than 8 bytes is not enough to detect the encoding; returning null makes
                // write() wait for more input.
                if (len < 8) 
                return result;
                int[] intRes = {0};
                // The detected encoding replaces FInputEncoding, so detection happens once; intRes
                // receives a count of leading bytes to discard.
                FInputEncoding = SBPGPUtils.detectMessageEncoding(FInputSpool, 0, (FInputSpool == null ? 0 : FInputSpool.length), intRes);
                spt = intRes[0];
                if (spt > 0) 
                {
                    SBBufferUtils.sbMove(FInputSpool, spt, FInputSpool, 0, FInputSpoolLen - spt);
                    FInputSpoolLen -= spt;
                    FSkippedLength += spt;
                }
            }
            if (FInputEncoding == 1) 
            {
                // binary packets; 5-byte packets with tag 10 are skipped
                do
                {
                    len = FInputSpoolLen;
                    if (len < 1) 
                    return result;
                    // The high bit must be set. Bit 6 chooses the tag layout. Example: 0xA3 has
                    // bit 6 clear, so the tag is (0xA3 >>> 2) & 15 = 8 and a decompressing stream
                    // follows. 0xCB has bit 6 set, so the tag is 0xCB & 63 = 11 and an
                    // unenveloping stream follows.
                    bt = FInputSpool[0] & 255;
                    if ((bt & 128) != 128) 
                    throw new EElPGPInvalidDataException("Invalid data");
                    if ((bt & 64) != 64) 
                    tag = (bt >>> 2) & 15;
                    else 
                    tag = bt & 63;
                    if (tag == 10) 
                    {
                        // A tag-10 packet is dropped only once all 5 of its bytes are present.
                        if (len < 5) 
                        return result;
                        SBBufferUtils.sbMove(FInputSpool, 5, FInputSpool, 0, len - 5);
                        FInputSpoolLen -= 5;
                        FSkippedLength += 5;
                    }
                } while (tag == 10);
                (TSBBoolean.assign(false)).fpcDeepCopy(atomic);
                // Decrypting and decompressing streams get atomic false, entity streams keep the
                // previous FAtomic, unenveloping streams get true, and any other tag is rejected.
                switch (tag) {
                case 1 :
                case 3 :
                case 9 :
                {
                    result = new TElPGPDecryptingStream();
                    result.setIgnoreDataPacketLengthTag(FIgnoreDataPacketLengths);
                    break;
                }
                case 2 :
                {
                    result = new TElPGPEntityStream((byte) 2);
                    (TSBBoolean.assign(FAtomic)).fpcDeepCopy(atomic);
                    break;
                }
                case 4 :
                {
                    result = new TElPGPEntityStream((byte) 4);
                    (TSBBoolean.assign(FAtomic)).fpcDeepCopy(atomic);
                    break;
                }
                case 8 :
                {
                    result = new TElPGPDecompressingStream();
                    result.setIgnoreDataPacketLengthTag(FIgnoreDataPacketLengths);
                    break;
                }
                case 11 :
                {
                    result = new TElPGPUnenvelopingStream();
                    (TSBBoolean.assign(true)).fpcDeepCopy(atomic);
                    break;
                }
                default :
                    throw new EElPGPInvalidDataException("Unexpected packet");
                }
            } 
            else 
            {
                len = SBPGPUtils.isCleartextMessage(FInputEncoding, FInputSpool, 0, FInputSpoolLen);
                // A negative result means the spool does not yet decide between cleartext and
                // armor, so input must grow first.
                if (len < 0) 
                return result;
                if (len != 0) 
                {
                    result = new TElPGPClearTextVerifyingStream();
                    ((TElPGPClearTextVerifyingStream)result).setInputEncoding(FInputEncoding);
                } 
                else 
                {
                    result = new TElPGPDearmoringStream();
                    ((TElPGPDearmoringStream)result).setInputEncoding(FInputEncoding);
                }
            }
            // Entity streams raise no OnNewStream event. The state moves to usData whenever the
            // stream is not an entity stream. The handler may change atomic before it is stored in
            // FAtomic.
            if (!(result instanceof TElPGPEntityStream)) 
            {
                FState = TSBPGPProcessingUnitState.usData;
                // The handler receives the atomic holder and may change it before it is stored
                // below.
                if (FOnNewStream.method.method != null)
                    FOnNewStream.invoke(this, result, atomic);
            }
            // Stored for every stream type, including entity streams whose value was copied from
            // FAtomic.
            FAtomic = TSBBoolean.assign(atomic);
            // The method names and parameter types are resolved by reflection, so renaming or
            // changing the signatures of streamRead, streamWrite or streamFinish breaks this
            // wiring.
            result.setOnRead(new TSBPGPReadEvent(this, "streamRead", new Class[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class}));
            result.setOnWrite(new TSBPGPWriteEvent(this, "streamWrite", new Class[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
            result.setOnFinish(new TNotifyEvent(this, "streamFinish", new Class[]{DestructibleObject.class}));
            // Started right away, so the new stream can already consume spooled bytes and call
            // back into this unit.
            result.process(null, null);
            return result;
        } catch (Throwable thrown) {
            // Checked exceptions such as those from Class.forName pass out unchanged.
            throw rethrow(thrown);
        }
    }

    /**
     * Call after the last write(): it completes the signature list and pushes out what the stream
     * still holds.
     */
    public final void nFinalize() {
        try {
            // Leftover input in the post-signature state holds trailing signatures that no child
            // stream consumed, so they are parsed here until their count matches the one-pass
            // count.
            if ((FInputSpoolLen > 0) && (FState.fpcOrdinal() == 2)) 
            {
                TElMemoryStream inStream = new TElMemoryStream();
                inStream.write(FInputSpool, 0, FInputSpoolLen);
                inStream.setPosition(0L);
                TElPGPEntity tmpPkt = new TElPGPSignatureEntity();
                try {
                    try {
                        while (FOnePassPackets.getCount() > FSigPackets.getCount())
                        {
                            // One entity instance is reused for loading, and a clone of each one
                            // is stored.
                            tmpPkt.loadFromStream(inStream);
                            FSigPackets.add(SBPGPEntities.cloneEntity(tmpPkt));
                        }
                    } finally {
                        Object[] entityRef = {tmpPkt};
                        SBUtils.freeAndNil(entityRef);
                        tmpPkt = (TElPGPEntity) entityRef[0];
                        Object[] streamRef = {inStream};
                        SBUtils.freeAndNil(streamRef);
                        inStream = (TElMemoryStream) streamRef[0];
                    }
                } catch (Exception ex) {
                    // Parsing failures become "Invalid signature" unless the default handler asks
                    // to rethrow the original.
                    if (!(SBBaseClasses.defaultExceptionHandler(ex, ""))) 
                        throw new EElPGPVerifyingStreamException("Invalid signature");
                    else 
                        throw ex;
                }
            }
            // Every collected signature is reported here, including those that streamFinish had
            // not yet reported.
            if (FOnSignature.method.method != null) 
            {
                for (int i = 0, stop = FSigPackets.getCount()-1; i <= stop ; i++)
                    FOnSignature.invoke(this, (TElPGPSignatureEntity)FSigPackets.getItem(i));
            }
            clearSignaturePackets();
            if (!(FFinished) && (FStream != null)) 
            {
                int len;
                // Keeps pumping while each call changes the output length; it returns early,
                // without finishing, if the output drains to zero or the stream disappears.
                while(true)
                {
                    len = FOutputSpoolLen;
                    if (FStream != null) 
                    FStream.dataAvailable();
                    if (FOutputSpoolLen == len) 
                    break;
                    if (FOutputSpoolLen == 0) 
                    return;
                    if (FStream == null) 
                    return;
                }
                // Reached only when a pump call left the output length unchanged.
                FFinished = true;
                if (FOnFinish.method.method != null) 
                FOnFinish.invoke(this);
                // An unenveloping stream must confirm that all its data arrived, otherwise the
                // input was cut short.
                if (FStream instanceof TElPGPUnenvelopingStream) 
                {
                    if (!((TElPGPUnenvelopingStream)(getStream())).dataCompleted()) 
                    throw new EElPGPReaderException("Unexpected end of data");
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public TNotifyEvent getOnFinish() {
        TNotifyEvent result = new TNotifyEvent();
        FOnFinish.fpcDeepCopy(result);
        return result;
    }

    public void setOnFinish(TNotifyEvent value) {
        (value).fpcDeepCopy(FOnFinish);
    }

    public boolean getFinished() {
        return FFinished;
    }

    public TSBPGPHashAlgorithmEvent getOnHashAlgorithm() {
        TSBPGPHashAlgorithmEvent result = new TSBPGPHashAlgorithmEvent();
        FOnHashAlgorithm.fpcDeepCopy(result);
        return result;
    }

    public void setOnHashAlgorithm(TSBPGPHashAlgorithmEvent value) {
        (value).fpcDeepCopy(FOnHashAlgorithm);
    }

    public TSBPGPNewStreamEvent getOnNewStream() {
        TSBPGPNewStreamEvent result = new TSBPGPNewStreamEvent();
        FOnNewStream.fpcDeepCopy(result);
        return result;
    }

    public void setOnNewStream(TSBPGPNewStreamEvent value) {
        (value).fpcDeepCopy(FOnNewStream);
    }

    public TSBPGPSignatureEntityEvent getOnSignature() {
        TSBPGPSignatureEntityEvent result = new TSBPGPSignatureEntityEvent();
        FOnSignature.fpcDeepCopy(result);
        return result;
    }

    public void setOnSignature(TSBPGPSignatureEntityEvent value) {
        (value).fpcDeepCopy(FOnSignature);
    }

    public TElPGPStream getStream() {
        return FStream;
    }

    public TElPGPProcessingUnit getPrev() {
        return FPrev;
    }

    public boolean getAtomic() {
        return FAtomic;
    }

    public int getInputEncoding() {
        return FInputEncoding;
    }

    /**
     * Only 0 and 100 trigger detection, so it must be set before the first write() to take effect.
     */
    public void setInputEncoding(int value) {
        FInputEncoding = value;
    }

    public long getProcessedLength() {
        return FProcessedLength;
    }

    public long getSkippedLength() {
        return FSkippedLength;
    }

    public boolean getIgnoreDataPacketLengths() {
        return FIgnoreDataPacketLengths;
    }

    /**
     * Read only when decrypting or decompressing streams are created, so a change affects later
     * streams only.
     */
    public void setIgnoreDataPacketLengths(boolean value) {
        FIgnoreDataPacketLengths = value;
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets checked exceptions leave callers that declare no throws
        // clause. The RuntimeException return type only makes the form throw rethrow(...) compile.
        throw (T) thrown;
    }

}
