/*
 * Reads a sequence of OpenPGP-style packets from a caller-supplied read callback, hands each one
 * to a packet entity, and passes entity output to a write callback. Processing works in one of two
 * modes. In blocking mode, process loops: it reads one header byte, asks FOnPacket for an entity,
 * and either loads that entity or discards the packet with skipPacket. In async mode, process only
 * resets state, and each later dataAvailable call moves a small state machine (header, then chunk)
 * forward. In both modes onEntityRead replays the already-consumed header byte to the entity
 * before pulling fresh data through doRead, and doRead keeps FLast tied to the end-of-input flag.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

public class TElPGPStreamProcessor extends DestructibleObject
{
    /**
     * Blocking mode only: process stores the header byte it consumed here, so onEntityRead can
     * return that byte to the entity first, before any new input.
     */
    byte[] FBuffer;
    /**
     * The entity currently being fed in async mode. onEntityFinish frees it when
     * FDestroyCurrentEntity is set.
     */
    TElPGPEntity FCurrentEntity;
    /**
     * Async counterpart of FBuffer: dataAvailable puts the header byte here, and onEntityRead
     * drains it before reading through doRead.
     */
    byte[] FHeaderBytes;
    /**
     * End flag. doRead sets it from the end-of-input result of every read, onEntityFinish and the
     * process loop set it to stop, and getEmpty/setEmpty expose it.
     */
    boolean FLast;
    /**
     * Async state. lsHeader makes dataAvailable read a new header byte; any other value forwards
     * dataAvailable to FCurrentEntity.
     */
    TSBPGPLoadState FLoadState;
    /**
     * Passed as the user-data argument to every FOnRead call. process sets it from its Sender
     * argument, which is how processStream gets the stream to onStreamRead.
     */
    DestructibleObject FReadUserData;
    DestructibleObject FWriteUserData;
    /**
     * Asked by createEntity to supply an entity for a packet tag, or to set Reject. When it is
     * unset, no entity is created.
     */
    TSBPGPPacketEvent FOnPacket = new TSBPGPPacketEvent();
    TSBPGPReadEvent FOnRead = new TSBPGPReadEvent();
    TSBPGPWriteEvent FOnWrite = new TSBPGPWriteEvent();
    TNotifyEvent FOnFinish = new TNotifyEvent();
    /**
     * Raised after each packet; its boolean output decides whether processing continues.
     */
    TSBPGPPacketProcessedEvent FOnPacketProcessed = new TSBPGPPacketProcessedEvent();
    /**
     * Chooses between the blocking loop in process and the callback-driven dataAvailable path.
     * Several methods branch on it.
     */
    boolean FAsyncMode = false;
    /**
     * True only when dataAvailable had to make a TElPGPStubEntity itself, so onEntityFinish frees
     * that entity but leaves caller-supplied ones alone.
     */
    boolean FDestroyCurrentEntity = false;

    /**
     * Copies packet, read and write handlers, the current entity reference, the user data
     * references, a fresh copy of the buffered bytes, and FLast from source. Finish and
     * packet-processed handlers, async mode and load state are not copied.
     */
    public void assign(DestructibleObject source)
    {
        if (!(source instanceof TElPGPStreamProcessor))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");

        TElPGPStreamProcessor sourceClone = (TElPGPStreamProcessor)(source);

        // fpcDeepCopy copies the receiver into its argument, so this line and the other handler
        // lines copy the source's handlers into this instance.
        sourceClone.FOnPacket.fpcDeepCopy(this.FOnPacket);
        this.FCurrentEntity = sourceClone.FCurrentEntity;
        // The buffer is resized to the source's length first. An empty or null source buffer gives
        // zero length and the copy below is skipped.
        this.FBuffer = (byte[])(ArrayHelper.resize(this.FBuffer, new byte[(sourceClone.FBuffer != null ) ? sourceClone.FBuffer.length: 0], false, true));
        if ((this.FBuffer != null) && (this.FBuffer.length > 0))
        {
           SBBufferUtils.sbMove(sourceClone.FBuffer, 0, this.FBuffer, 0, (this.FBuffer != null ) ? this.FBuffer.length: 0);
        }
        sourceClone.FOnRead.fpcDeepCopy(this.FOnRead);
        sourceClone.FOnWrite.fpcDeepCopy(this.FOnWrite);
        this.FReadUserData = sourceClone.FReadUserData;
        this.FWriteUserData = sourceClone.FWriteUserData;
        this.FLast = sourceClone.FLast;
    }

    /**
     * Delegates to target.assign, so the copy always goes from this instance into target.
     */
    public void assignTo(DestructibleObject target)
    {
        if (!(target instanceof TElPGPStreamProcessor))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");

        TElPGPStreamProcessor targetClone = (TElPGPStreamProcessor)(target);
        targetClone.assign(this);
    }

    public DestructibleObject getReadUserData() { return FReadUserData; }
    public DestructibleObject getWriteUserData() { return FWriteUserData; }

    /**
     * Async-mode finish callback, wired by setupEvents. It lets FOnPacketProcessed decide whether
     * to stop, rearms header parsing, and frees a stub entity.
     */
    public final void onEntityFinish(DestructibleObject Sender)
    {
        TSBBoolean Handled = new TSBBoolean();
        // Handled defaults to true, so with no FOnPacketProcessed handler processing continues to
        // the next packet.
        TSBBoolean.assign(true).fpcDeepCopy(Handled);
        if (FOnPacketProcessed.method.method != null)
            FOnPacketProcessed.invoke(this, FCurrentEntity, Handled);

        // A handler that clears Handled stops processing after this packet.
        if (TSBBoolean.not(Handled)) 
            FLast = true;

        // Resetting to lsHeader makes the next dataAvailable call start reading a new packet
        // header.
        FLoadState = TSBPGPLoadState.lsHeader;
        // freeAndNil works on the array slot, so reading the slot back picks up whatever it leaves
        // there for FCurrentEntity.
        if (FDestroyCurrentEntity) 
        {
            Object[] TmpObjArray = new Object[]{FCurrentEntity};
            SBUtils.freeAndNil(TmpObjArray);
            FCurrentEntity = (TElPGPEntity)(TmpObjArray[0]);
        }

        // FOnFinish fires only once FLast is set, either by a handler refusal above or by an
        // earlier end-of-input read.
        if (FLast && FOnFinish.method.method != null)
            FOnFinish.invoke(this);
    }

    /**
     * Read callback given to entities. It fills Buffer[0] with up to Size bytes and reports the
     * count in Written[0], serving bytes the processor already consumed before fetching new ones.
     */
    public final void onEntityRead(DestructibleObject Sender, DestructibleObject UserData, byte[][] Buffer, int Size, int[] Written, TSBBoolean Eof)
    {
        byte[] TmpArray = new byte[] {};
        byte[][] TmpArr;
        byte[] TmpData;
        try
        {

        // Blocking mode: the header byte that process saved in FBuffer is returned first. For
        // example, with one buffered byte and Size 10, Written becomes 1, FBuffer shrinks to
        // empty, and the remaining 9 bytes come from doRead starting at offset 1.
        if (!FAsyncMode)
        {
            Written[0] = 0;
            if ((FBuffer != null) && (FBuffer.length > 0))
            {
                Written[0] = (int)(SBUtils.min(Size, (FBuffer != null ) ? FBuffer.length: 0));
                SBBufferUtils.sbMove(FBuffer, 0, Buffer[0], 0, Written[0]);
                // The unread tail of FBuffer is shifted to the front and the array is shortened,
                // so the next call starts at the first byte not yet returned.
                SBBufferUtils.sbMove(FBuffer, Written[0], FBuffer, 0, ((FBuffer != null ) ? FBuffer.length: 0) - Written[0]);
                FBuffer = (byte[])(ArrayHelper.resize(FBuffer, new byte[((FBuffer != null ) ? FBuffer.length: 0) - Written[0]], false, true));
                Size -= Written[0];
            }

            // Fresh data is read into a temporary array and then appended after the buffered
            // bytes, at offset Written[0].
            if (Size > 0)
            {
                TmpArray = (byte[])(ArrayHelper.resize(TmpArray, new byte[Size], false, true));
                TmpData = TmpArray;
                TmpArr = new byte[1][];
                ArrayHelper.initialize(TmpArr, 0);
                TmpArr[0] = TmpData;
                int[] TmpInt = new int[]{0};
                doRead(TmpArr, Size, TmpInt, Eof);
                TmpArray = TmpArr[0];
                int localWritten = TmpInt[0];
                TmpData = TmpArray;
                SBBufferUtils.sbMove(TmpData, 0, Buffer[0], Written[0], localWritten);
                Written[0] += localWritten;
            }
        }
        else
        {
            // Async mode clears Eof up front. When the request is met from FHeaderBytes, Eof stays
            // false even if the source is exhausted.
            TSBBoolean.assign(false).fpcDeepCopy(Eof);
            // Header bytes saved by dataAvailable are served first, using the same
            // shift-and-shrink as the blocking path. In that case no new data is read during this
            // call.
            if ((FHeaderBytes != null) && (FHeaderBytes.length > 0))
            {
                Written[0] = (int)(SBUtils.min((FHeaderBytes != null ) ? FHeaderBytes.length: 0, Size));
                SBBufferUtils.sbMove(FHeaderBytes, 0, Buffer[0], 0, Written[0]);
                SBBufferUtils.sbMove(FHeaderBytes, Written[0], FHeaderBytes, 0, ((FHeaderBytes != null ) ? FHeaderBytes.length: 0) - Written[0]);
                FHeaderBytes = (byte[])(ArrayHelper.resize(FHeaderBytes, new byte[((FHeaderBytes != null ) ? FHeaderBytes.length: 0) - Written[0]], false, true));
            }
            else
            {
                // With no saved header bytes, the request goes straight to doRead using the
                // caller's buffer and the current Written value.
                byte[][] tmpBuf0 = new byte[1][];
                ArrayHelper.initialize(tmpBuf0, 0);
                tmpBuf0[0] = Buffer[0];
                int[] TmpInt1 = new int[]{Written[0]};
                doRead(tmpBuf0, Size, TmpInt1, Eof);
                Buffer[0] = tmpBuf0[0];
                Written[0] = TmpInt1[0];
            }

        }

        }
        finally
        {
            byte[][] tmpBuf3 = new byte[1][];
            ArrayHelper.initialize(tmpBuf3, 0);
            tmpBuf3[0] = TmpArray;
            SBUtils.releaseArray(tmpBuf3);
        }
    }

    /**
     * Forwards entity output to FOnWrite, always passing this processor and FWriteUserData instead
     * of the sender and user data the entity supplied.
     */
    public final void onEntityWrite(DestructibleObject Sender, DestructibleObject UserData, byte[] Buffer, int Offset, int Size)
    {
        if (FOnWrite.method.method != null)
            FOnWrite.invoke(this, FWriteUserData, Buffer, Offset, Size);
    }

    /**
     * Read handler that processStream installs. UserData must be the TElStream that process stored
     * as FReadUserData; bytes are always written at offset 0.
     */
    public final void onStreamRead(DestructibleObject Sender, DestructibleObject UserData, byte[][] Buffer, int Size, int[] Written, TSBBoolean Eof)
    {
        TElStream stream = (TElStream)(UserData);
        Written[0] = stream.read(Buffer[0], 0, Size);
        // Eof is only ever set to true here. doRead clears it before each call, so it reports
        // whether this read reached the end of the stream.
        if (stream.getLength() == stream.getPosition())
             TSBBoolean.assign(true).fpcDeepCopy(Eof);
    }

    /**
     * Entry point. Sender becomes the read user data and UserData the write user data. In async
     * mode nothing is read here, and dataAvailable must be called afterwards to make progress.
     */
    public final void process(DestructibleObject Sender, DestructibleObject UserData) throws ClassNotFoundException
    {
        TSBBoolean Handled = new TSBBoolean();
        TSBBoolean Reject = new TSBBoolean();
        TSBBoolean Proceed = new TSBBoolean();
        byte[] TmpArray = new byte[] {};
        byte[][] TmpArr;
        byte[] TmpData;

        try
        {
            FReadUserData = Sender;
            FWriteUserData = UserData;
            // Async set-up: an empty FHeaderBytes and state lsHeader make the first dataAvailable
            // call read a header byte.
            if (FAsyncMode)
            {
                FLoadState = TSBPGPLoadState.lsHeader;
                FHeaderBytes = new byte[0];
            }
            else
            {
                FLast = false;
                // Each pass handles one packet. The loop ends on end of input (Handled or FLast),
                // or when FOnPacketProcessed clears Proceed.
                do
                {
                    TSBBoolean.assign(false).fpcDeepCopy(Handled);
                    // The header byte is stored in a one-byte FBuffer so that onEntityRead returns
                    // it to the entity as the first byte of the packet.
                    FBuffer = (byte[])(ArrayHelper.resize(FBuffer, new byte[1], false, true));
                    TmpData = (byte[])(ArrayHelper.resize(TmpArray, new byte[1], false, true));
                    TmpArr = new byte[1][];
                    ArrayHelper.initialize(TmpArr, 0);
                    TmpArr[0] = TmpData;
                    int[] TmpInt = new int[]{0};
                    // Handled is used here as the end-of-input flag of this one-byte read.
                    doRead(TmpArr, 1, TmpInt, Handled);
                    TmpArray = TmpArr[0];
                    int TmpResult = TmpInt[0];
                    FBuffer[0] = (byte)(TmpArray[0] & 255);
                    // A missing header byte, or one that is the last byte of input, is rejected
                    // because a packet needs more data after its header.
                    if (TSBBoolean.or(TmpResult < 1, Handled))
                        throw new EElPGPInvalidPacketException("Invalid PGP packet");

                    // A zero byte ends processing quietly, without raising FOnPacketProcessed.
                    if (FBuffer[0] == 0)
                        return;

                    // Bit 7 (0x80) must be set in every packet header byte.
                    if ((FBuffer[0] & 128) != 128)
                        throw new EElPGPInvalidPacketException("Invalid PGP packet");

                    TElPGPEntity entity;
                    // Bit 6 (0x40) clear means old format: the tag is bits 5..2 and the low two
                    // bits give the length type. For example, 0x99 gives (0x99 & 63) >>> 2 = 25
                    // >>> 2 = 6.
                    if ((FBuffer[0] & 192) != 192)
                    {
                        TSBBoolean.assign(false).fpcDeepCopy(Reject);
                        // If the handler sets Reject, process returns at once and the packet's
                        // body stays unread.
                        entity = createEntity(((FBuffer[0] & 255) & 63) >>> 2 & 255, Reject);
                        if (TSBBoolean.assign(Reject))
                            return;

                        // With no entity, skipPacket discards the body and writes its end-of-input
                        // result into Handled, which can end the loop.
                        if (entity == null)
                            skipPacket((byte)(FBuffer[0] & 0xFF), Handled);
                        else
                        {
                            entity.setOnRead(new TSBPGPReadEvent(this, "onEntityRead", new Class<?>[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), Integer.TYPE, Class.forName("[I"), TSBBoolean.class}));
                            entity.setOnWrite(new TSBPGPWriteEvent(this, "onEntityWrite", new Class<?>[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE}));
                            // Blocking entities get only read and write handlers here. They pull
                            // their data through onEntityRead, which replays the saved header byte
                            // first.
                            entity.load(null, null);
                        }

                    }
                    else
                    {
                        TSBBoolean.assign(false).fpcDeepCopy(Reject);
                        // New format: bits 5..0 are the tag, so 0xC2 gives tag 2.
                        entity = createEntity((FBuffer[0] & 255) & 63, Reject);
                        if (TSBBoolean.assign(Reject))
                            return;

                        if (entity == null)
                            skipPacket((byte)(FBuffer[0] & 0xFF), Handled);
                        else
                        {
                            entity.setOnRead(new TSBPGPReadEvent(this, "onEntityRead", new Class<?>[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), Integer.TYPE, Class.forName("[I"), TSBBoolean.class}));
                            entity.setOnWrite(new TSBPGPWriteEvent(this, "onEntityWrite", new Class<?>[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE}));
                            entity.load(null, null);
                        }

                    }

                    // Proceed defaults to true, so with no FOnPacketProcessed handler the loop
                    // keeps going until input ends.
                    TSBBoolean.assign(true).fpcDeepCopy(Proceed);
                    if (FOnPacketProcessed.method.method != null)
                        FOnPacketProcessed.invoke(this, entity, Proceed);

                    // Handled is true here only if skipPacket reached end of input.
                    if (TSBBoolean.assign(Handled))
                        FLast = true;

                }
                while (!(TSBBoolean.or(Handled, FLast) || TSBBoolean.not(Proceed)));
            }

        }
        finally
        {
            // Releases the temporary read array through SBUtils on every exit, including the
            // return paths and exceptions above.
            TmpArr = new byte[1][];
            ArrayHelper.initialize(TmpArr, 0);
            TmpArr[0] = TmpArray;
            SBUtils.releaseArray(TmpArr);
        }

    }

    /**
     * Builds an invoker bound to cls and the name of the static factory below, and returns its
     * result cast to this class.
     */
    public static TElPGPStreamProcessor create(Class cls)
    {
        CreateInvoker result = new CreateInvoker();
        new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class}).fpcDeepCopy(result);
        return result.invoke();
    }

    /**
     * Thin typed wrapper over VirtualClassMethodInvoker, so invoke returns a TElPGPStreamProcessor
     * instead of an Object.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
      public CreateInvoker(MethodRecord executeTargetFunction)
      {
        super(executeTargetFunction);
      }

      public CreateInvoker(Object methodObj, String methodName, Class<?>[] types)
      {
        super(methodObj, methodName, types);
      }

      public CreateInvoker()
      {

      }

      /**
       * Calls the bound method with no arguments and casts the result.
       */
      public final TElPGPStreamProcessor invoke()
      {
        return (TElPGPStreamProcessor)(super.invokeObjectFunc(new Object[0]));
      }
    }

    /**
     * Ignores cls and always returns a new, default-initialised processor.
     */
    public static TElPGPStreamProcessor create__fpcvirtualclassmethod__(Class cls)
    {
      TElPGPStreamProcessor result = new TElPGPStreamProcessor();
      return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Releases both byte arrays through SBUtils and stores back whatever the holder slot contains
     * afterwards, before the base class Destroy runs.
     */
    @Override
    public void Destroy()
    {
        byte[][] tmpObjHeaderArrayField = new byte[1][];
        ArrayHelper.initialize(tmpObjHeaderArrayField, 0);
        tmpObjHeaderArrayField[0] = FHeaderBytes;
        SBUtils.releaseArray(tmpObjHeaderArrayField);
        FHeaderBytes = tmpObjHeaderArrayField[0];

        byte[][] tmpObjBufferArrayField = new byte[1][];
        ArrayHelper.initialize(tmpObjBufferArrayField, 0);
        tmpObjBufferArrayField[0] = FBuffer;
        SBUtils.releaseArray(tmpObjBufferArrayField);
        FBuffer = tmpObjBufferArrayField[0];
        super.Destroy();
    }

    // Accepted packet tags: 0..14, 17..21 and 40 and above
    public final boolean checkCriticalPacket(int AType)
    {
        // Tags 15, 16 and 22 to 39, and any negative value, return false. createEntity then
        // throws.
        return (AType >= 40) 
            || ((AType >= 0) && (AType < 15)) 
            || ((AType >= 17) && (AType < 22));
    }

    /**
     * Throws for tags that checkCriticalPacket refuses. Otherwise it asks FOnPacket for an entity,
     * returning null when no handler is set or the handler supplies none.
     */
    public TElPGPEntity createEntity(int AType, TSBBoolean Reject)
    {
        TElPGPEntity Result = null;

        if (!checkCriticalPacket(AType))
            throw new EElPGPVerifyingStreamException("Unsupported critical packet");

        // The tag is passed as a byte; the handler fills entityRef and may set Reject.
        if (FOnPacket.method.method != null)
        {
            TElPGPEntity[] entityRef = new TElPGPEntity[]{null};
            FOnPacket.invoke(this, (byte)(AType & 0xFF), entityRef, Reject);
            Result = entityRef[0];
        }

        return Result;
    }

    /**
     * Async driver, called whenever more input may be ready. It does nothing unless async mode is
     * on. Each call either reads one header byte and starts an entity, or forwards to the current
     * entity.
     */
    public final void dataAvailable()
    {
        TSBBoolean Handled = new TSBBoolean();
        TSBBoolean Reject = new TSBBoolean();
        byte[] TmpArray = new byte[] {};
        byte[][] TmpArr;
        short PacketType;

        if (FAsyncMode)
        {
            try
            {
                TSBBoolean.assign(false).fpcDeepCopy(Handled);
                TSBBoolean.assign(false).fpcDeepCopy(Reject);
                // Only lsHeader parses headers. Every other state belongs to the entity loading
                // the current packet.
                switch (FLoadState)
                {
                    case lsHeader:
                    {
                        // The header byte is kept in FHeaderBytes so that onEntityRead returns it
                        // to the new entity as its first byte.
                        FHeaderBytes = (byte[])(ArrayHelper.resize(FHeaderBytes, new byte[1], false, true));
                        TSBBoolean.assign(false).fpcDeepCopy(Handled);
                        TmpArray = (byte[])(ArrayHelper.resize(TmpArray, new byte[1], false, true));
                        TmpArr = new byte[1][];
                        ArrayHelper.initialize(TmpArr, 0);
                        TmpArr[0] = TmpArray;
                        int[] TmpInt = new int[]{0};
                        // In async mode doRead makes one FOnRead call, so zero bytes may come back
                        // when no data is ready yet.
                        doRead(TmpArr, 1, TmpInt, Handled);
                        TmpArray = TmpArr[0];
                        int TmpResult = TmpInt[0];
                        FHeaderBytes[0] = (byte)(TmpArray[0] & 255);
                        // FLast follows the end-of-input flag of this read.
                        FLast = TSBBoolean.assign(Handled);
                        // No byte and end of input means the stream ended cleanly between packets,
                        // so FOnFinish fires.
                        if ((TmpResult == 0) && FLast)
                        {
                            if (FOnFinish.method.method != null)
                                FOnFinish.invoke(this);
                        }

                        // No byte and no end of input leaves the state at lsHeader, so the next
                        // call tries again.
                        if (TmpResult != 0)
                        {
                            if ((FHeaderBytes[0] & 128) != 128)
                                throw new EElPGPInvalidPacketException("Invalid PGP packet");

                            // PacketType holds the low six bits. The old-format branch shifts it
                            // right by two to get the tag; the new-format branch uses it as is.
                            PacketType = (short)((short)(FHeaderBytes[0] & 255) & 63);
                            TElPGPEntity entity;
                            // Bit 6 selects old or new format, as in process.
                            if ((FHeaderBytes[0] & 192) != 192)
                            {
                                TSBBoolean.assign(false).fpcDeepCopy(Reject);
                                entity = createEntity((PacketType >>> 2) & 255, Reject);
                                if (!TSBBoolean.assign(Reject))
                                {
                                    // If the handler supplied no entity, a TElPGPStubEntity takes
                                    // its place, so the packet is still read through the entity
                                    // path. That stub is freed in onEntityFinish.
                                    if (entity != null)
                                        FDestroyCurrentEntity = false;
                                    else
                                    {
                                        // Creating the stub here means a null entity never reaches
                                        // the code below.
                                        entity = new TElPGPStubEntity();
                                        FDestroyCurrentEntity = true;
                                    }

                                    if (entity != null)
                                    {
                                        entity.setAsyncMode(true);
                                        setupEvents(entity);
                                        FCurrentEntity = entity;

                                        // The state must be lsChunk before load, so that later
                                        // dataAvailable calls are forwarded to this entity;
                                        // onEntityFinish sets it back to lsHeader.
                                        FLoadState = TSBPGPLoadState.lsChunk;
                                        entity.load(null, null);
                                    }

                                }

                            }
                            else
                            {
                                TSBBoolean.assign(false).fpcDeepCopy(Reject);
                                entity = createEntity(PacketType & 255, Reject);
                                if (!TSBBoolean.assign(Reject))
                                {
                                    if (entity != null)
                                        FDestroyCurrentEntity = false;
                                    else
                                    {
                                        entity = new TElPGPStubEntity();
                                        FDestroyCurrentEntity = true;
                                    }

                                    if (entity != null)
                                    {
                                        setupEvents(entity);
                                        entity.setAsyncMode(true);
                                        FCurrentEntity = entity;

                                        FLoadState = TSBPGPLoadState.lsChunk;
                                        entity.load(null, null);
                                    }

                                }

                            }

                        }

                    }
                    break;

                    // lsChunk and any other non-header state forward the call to the entity, which
                    // reads through onEntityRead.
                    default:
                        if (FCurrentEntity != null)
                            FCurrentEntity.dataAvailable();
                        break;
                }

            }
            finally
            {
                TmpArr = new byte[1][];
                ArrayHelper.initialize(TmpArr, 0);
                TmpArr[0] = TmpArray;
                SBUtils.releaseArray(TmpArr);
            }
        }

    }

    /**
     * Central read path through FOnRead. Blocking mode repeats calls until Size bytes arrive or
     * input ends; async mode makes one pass-through call. FLast is always set from the resulting
     * Eof.
     */
    public final void doRead(byte[][] Buffer, int Size, int[] Written, TSBBoolean Eof)
    {
        byte[] TmpArray = new byte[] {};
        byte[] TmpData;
        byte[][] TmpBuf;
        int TmpInt;
        try
        {
            // Blocking mode starts the count at zero and collects the result in a temporary array
            // before copying it into the caller's buffer.
            if (!FAsyncMode)
            {
                Written[0] = 0;
                if (FOnRead.method.method != null)
                {
                    // The temporary array has the size of the first request, which is enough
                    // because later requests only ask for the bytes still missing.
                    TmpArray = (byte[])(ArrayHelper.resize(TmpArray, new byte[Size], false, true));
                    TmpData = TmpArray;
                    int ReadOffset = 0;
                    do
                    {
                        // Eof is cleared before each call, so read handlers such as onStreamRead
                        // only need to set it.
                        TSBBoolean.assign(false).fpcDeepCopy(Eof);
                        TmpBuf = new byte[1][];
                        ArrayHelper.initialize(TmpBuf, 0);
                        TmpBuf[0] = TmpData;
                        int[] TmpInt0 = new int[]{0};
                        FOnRead.invoke(this, FReadUserData, TmpBuf, Size, TmpInt0, Eof);
                        TmpArray = TmpBuf[0];
                        TmpInt = TmpInt0[0];
                        TmpData = TmpArray;
                        // Each chunk is appended at ReadOffset. For example, Size 6 with answers
                        // of 4 and then 2 leaves Written at 6 and Size at 0, and the loop stops.
                        SBBufferUtils.sbMove(TmpData, 0, Buffer[0], ReadOffset, TmpInt);
                        Size -= TmpInt;
                        ReadOffset += TmpInt;
                        Written[0] += TmpInt;
                    }
                    while (!(TSBBoolean.or(Eof, Size <= 0)));
                }
                else
                    TSBBoolean.assign(true).fpcDeepCopy(Eof);

            }
            else
            {
                // Async mode makes a single call on the caller's buffer, with Written passed in as
                // given, and keeps whatever the handler returns.
                if (FOnRead.method.method != null)
                {
                    TmpBuf = new byte[1][];
                    ArrayHelper.initialize(TmpBuf, 0);
                    TmpBuf[0] = Buffer[0];
                    int[] TmpInt1 = new int[]{Written[0]};
                    FOnRead.invoke(this, FReadUserData, TmpBuf, Size, TmpInt1, Eof);
                    Buffer[0] = TmpBuf[0];
                    Written[0] = TmpInt1[0];
                }
                else
                    TSBBoolean.assign(true).fpcDeepCopy(Eof);

            }
            // Without an FOnRead handler, Eof was set to true above, so FLast also becomes true.
            FLast = TSBBoolean.assign(Eof);

        }
        finally
        {
            TmpBuf = new byte[1][];
            ArrayHelper.initialize(TmpBuf, 0);
            TmpBuf[0] = TmpArray;
            SBUtils.releaseArray(TmpBuf);
        }
    }

    /**
     * Reports the mode chosen with setAsyncMode.
     */
    public boolean getAsyncMode() { return FAsyncMode; }

    public TElPGPEntity getCurrentEntity() { return FCurrentEntity; }

    /**
     * Returns the end flag FLast, so the result is true after end of input or a stop request.
     */
    public boolean getEmpty() { return FLast; }

    /**
     * Returns a copy of the handler record, so changing the result does not affect this processor.
     * The other handler getters behave the same way.
     */
    public TNotifyEvent getOnFinish()
    {
        TNotifyEvent result = new TNotifyEvent();
        FOnFinish.fpcDeepCopy(result);
        return result;
    }

    public TSBPGPPacketEvent getOnPacket()
    {
        TSBPGPPacketEvent result = new TSBPGPPacketEvent();
        FOnPacket.fpcDeepCopy(result);
        return result;
    }

    public TSBPGPPacketProcessedEvent getOnPacketProcessed()
    {
        TSBPGPPacketProcessedEvent result = new TSBPGPPacketProcessedEvent();
        FOnPacketProcessed.fpcDeepCopy(result);
        return result;
    }

    public TSBPGPReadEvent getOnRead()
    {
        TSBPGPReadEvent result = new TSBPGPReadEvent();
        FOnRead.fpcDeepCopy(result);
        return result;
    }

    public TSBPGPWriteEvent getOnWrite()
    {
        TSBPGPWriteEvent result = new TSBPGPWriteEvent();
        FOnWrite.fpcDeepCopy(result);
        return result;
    }

    /**
     * Runs process over a TElStream. For the duration of the call it replaces FOnRead with
     * onStreamRead, and the stream becomes FReadUserData.
     */
    public final void processStream(TElStream Stream) throws ClassNotFoundException
    {
        TSBPGPReadEvent readEvent = new TSBPGPReadEvent();
        FOnRead.fpcDeepCopy(readEvent);
        Class<?>[] paramTypes = new Class<?>[6];
        paramTypes[0] = DestructibleObject.class;
        paramTypes[1] = DestructibleObject.class;
        paramTypes[2] = Class.forName("[[B");
        paramTypes[3] = Integer.TYPE;
        paramTypes[4] = Class.forName("[I");
        paramTypes[5] = TSBBoolean.class;
        // The replacement handler is bound to this instance. Its parameter types must match
        // onStreamRead exactly for the lookup by name to succeed.
        new TSBPGPReadEvent(this, "onStreamRead", paramTypes).fpcDeepCopy(FOnRead);
        try
        {
            // The stream is passed as Sender, so it becomes FReadUserData. The write user data is
            // null.
            process(Stream, null);
        }
        finally
        {
            // The caller's original read handler is restored even when process throws.
            readEvent.fpcDeepCopy(FOnRead);
        }
    }

    public void setAsyncMode(boolean value) { FAsyncMode = value; }

    public void setEmpty(boolean value) { FLast = value; }

    public void setOnFinish(TNotifyEvent value) { value.fpcDeepCopy(this.FOnFinish); }

    public void setOnPacket(TSBPGPPacketEvent value) { value.fpcDeepCopy(this.FOnPacket); }

    public void setOnPacketProcessed(TSBPGPPacketProcessedEvent value) { value.fpcDeepCopy(this.FOnPacketProcessed); }

    public void setOnRead(TSBPGPReadEvent value) { value.fpcDeepCopy(this.FOnRead); }

    public void setOnWrite(TSBPGPWriteEvent value) { value.fpcDeepCopy(this.FOnWrite); }

    /**
     * Binds the entity's read, write and finish callbacks to this processor. The async path uses
     * it so that onEntityFinish rearms header parsing.
     */
    public final void setupEvents(TElPGPEntity AEntity)
    {
        try {
        AEntity.setOnRead(new TSBPGPReadEvent(this, "onEntityRead", new Class<?>[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), Integer.TYPE, Class.forName("[I"), TSBBoolean.class}));
        AEntity.setOnWrite(new TSBPGPWriteEvent(this, "onEntityWrite", new Class<?>[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE}));
        AEntity.setOnFinish(new TNotifyEvent(this, "onEntityFinish", new Class<?>[]{DestructibleObject.class}));
        }
        catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * Discards the body of a packet that has no entity, after the header byte ATag has been read.
     * It reads the length in the format ATag indicates and copies the final end-of-input flag into
     * Reject.
     */
    public void skipPacket(byte ATag, TSBBoolean Reject)
    {
        int PacketLength;
        int TmpResult;
        TSBBoolean localReject = new TSBBoolean();
        byte[] TmpArray = new byte[] {};
        short PType;
        byte[] TmpArray0 = new byte[] {};
        byte[] TmpData = new byte[] {};
        byte[][] TmpArr;

        // PType is the header byte as an unsigned value; the old-format length type is PType & 3.
        PType = (short)(ATag & 255);
        try
        {
            TSBBoolean.assign(false).fpcDeepCopy(localReject);
            // TmpArray holds up to five raw length bytes; the body itself is read through TmpData.
            TmpArray = (byte[])(ArrayHelper.resize(TmpArray, new byte[7], false, true));
            TSBBoolean.assign(false).fpcDeepCopy(localReject);
            // New format: each pass reads one length field and discards that many bytes. Partial
            // lengths repeat the pass for the next chunk.
            if ((ATag & 192) == 192)
            {
                TmpResult = 0;
                boolean partialLength;
                do
                {
                    TmpArray0 = (byte[])(ArrayHelper.resize(TmpArray0, new byte[1], false, true));
                    TmpArr = new byte[1][];
                    ArrayHelper.initialize(TmpArr, 0);
                    TmpArr[0] = TmpArray0;
                    int[] TmpInt = new int[]{TmpResult};
                    doRead(TmpArr, 1, TmpInt, localReject);
                    TmpArray0 = TmpArr[0];
                    TmpResult = TmpInt[0];

                    TmpArray[0] = (byte)(TmpArray0[0] & 255);
                    if (TSBBoolean.or(localReject, TmpResult < 1))
                        throw new EElPGPInvalidPacketException("Invalid PGP packet");

                    int curLen = TmpArray[0] & 255;
                    // Length bytes below 192 are the length itself, so a byte of 100 skips 100
                    // bytes.
                    if (curLen >= 192)
                    {
                        if (curLen >= 224)
                        {
                            // Values 224 to 254 are partial lengths, 1 << (b & 31); for example
                            // 0xE3 gives 8 bytes, then another length follows. A value of 255
                            // introduces a four-byte length.
                            if (curLen != 255)
                            {
                                // partial body length, more chunks follow
                                curLen = 1 << (curLen & 31);
                                partialLength = true;
                            }
                            else
                            {
                                // The four bytes after 255 form a big-endian length: 0x00 0x01
                                // 0x00 0x00 gives 65536.
                                TmpArray0 = (byte[])(ArrayHelper.resize(TmpArray0, new byte[4], false, true));
                                TmpArr = new byte[1][];
                                ArrayHelper.initialize(TmpArr, 0);
                                TmpArr[0] = TmpArray0;
                                TmpInt = new int[]{TmpResult};
                                doRead(TmpArr, 4, TmpInt, localReject);
                                TmpArray0 = TmpArr[0];
                                TmpResult = TmpInt[0];

                                TmpArray[1] = (byte)(TmpArray0[0] & 255);
                                TmpArray[2] = (byte)(TmpArray0[1] & 255);
                                TmpArray[3] = (byte)(TmpArray0[2] & 255);
                                TmpArray[4] = (byte)(TmpArray0[3] & 255);
                                if (TSBBoolean.or(localReject, TmpResult < 4))
                                    throw new EElPGPInvalidPacketException("Invalid PGP packet");

                                curLen = (TmpArray[2] & 255) << 16 | (TmpArray[1] & 255) << 24 | (TmpArray[3] & 255) << 8 | TmpArray[4] & 255;
                                partialLength = false;
                            }
                        }
                        else
                        {
                            TmpArr = new byte[1][];
                            ArrayHelper.initialize(TmpArr, 0);
                            TmpArr[0] = TmpArray0;
                            TmpInt = new int[]{TmpResult};
                            doRead(TmpArr, 1, TmpInt, localReject);
                            TmpArray0 = TmpArr[0];
                            TmpResult = TmpInt[0];

                            TmpArray[1] = (byte)(TmpArray0[0] & 255);
                            if (TSBBoolean.or(localReject, TmpResult < 1))
                                throw new EElPGPInvalidPacketException("Invalid PGP packet");

                            // Two-byte length for first bytes 192 to 223: for example 0xC5 0x10
                            // gives ((197 - 192) << 8) + 16 + 192 = 1488.
                            curLen = ((TmpArray[0] & 255) - 192 << 8) + (TmpArray[1] & 255) + 192;
                            partialLength = false;
                        }
                    }
                    else
                        partialLength = false;

                    // The body is discarded in chunks of at most 65536 bytes. The loop also stops
                    // once a read reports end of input.
                    while (curLen > 0 && TSBBoolean.not(localReject))
                    {
                        TmpData = (byte[])(ArrayHelper.resize(TmpData, new byte[(int)SBUtils.min(curLen, 65536L)], false, true));
                        TmpArr = new byte[1][];
                        ArrayHelper.initialize(TmpArr, 0);
                        TmpArr[0] = TmpData;
                        int ArrLen = (TmpData != null ) ? TmpData.length: 0;
                        TmpInt = new int[]{TmpResult};
                        doRead(TmpArr, ArrLen, TmpInt, localReject);
                        TmpData = TmpArr[0];
                        TmpResult = TmpInt[0];
                        curLen -= TmpResult;
                    }
                    // Input that ends before the declared length has been read is an error.
                    if (curLen > 0)
                        throw new EElPGPInvalidPacketException("Unexpected end of packet");

                }
                while (partialLength);
            }
            else
            {
                // Old format: length type 0 is one byte, 1 is two big-endian bytes, 2 is four
                // big-endian bytes, and 3 is handled below.
                switch (PType & 3)
                {
                    case 0:
                    {
                        TmpArray0 = (byte[])(ArrayHelper.resize(TmpArray0, new byte[1], false, true));
                        TmpArr = new byte[1][];
                        ArrayHelper.initialize(TmpArr, 0);
                        TmpArr[0] = TmpArray0;
                        int[] TmpInt = new int[]{0};
                        doRead(TmpArr, 1, TmpInt, localReject);
                        TmpArray0 = TmpArr[0];
                        TmpResult = TmpInt[0];

                        TmpArray[0] = (byte)(TmpArray0[0] & 255);
                        if (TSBBoolean.or(localReject, TmpResult < 1))
                            throw new EElPGPInvalidPacketException("Invalid PGP packet");

                        PacketLength = TmpArray[0] & 255;
                    }
                    break;

                    case 1:
                    {
                        TmpArray0 = (byte[])(ArrayHelper.resize(TmpArray0, new byte[2], false, true));
                        TmpArr = new byte[1][];
                        ArrayHelper.initialize(TmpArr, 0);
                        TmpArr[0] = TmpArray0;
                        int[] TmpInt = new int[]{0};
                        doRead(TmpArr, 2, TmpInt, localReject);
                        TmpArray0 = TmpArr[0];
                        TmpResult = TmpInt[0];

                        TmpArray[0] = (byte)(TmpArray0[0] & 255);
                        TmpArray[1] = (byte)(TmpArray0[1] & 255);
                        if (TSBBoolean.or(localReject, TmpResult < 2))
                            throw new EElPGPInvalidPacketException("Invalid PGP packet");

                        // For example, 0x01 0x00 gives 256.
                        PacketLength = (TmpArray[0] & 255) << 8 | TmpArray[1] & 255;
                    }
                    break;

                    case 2:
                    {
                        TmpArray0 = (byte[])(ArrayHelper.resize(TmpArray0, new byte[4], false, true));
                        TmpArr = new byte[1][];
                        ArrayHelper.initialize(TmpArr, 0);
                        TmpArr[0] = TmpArray0;
                        int[] TmpInt = new int[]{0};
                        doRead(TmpArr, 4, TmpInt, localReject);
                        TmpArray0 = TmpArr[0];
                        TmpResult = TmpInt[0];

                        TmpArray[0] = (byte)(TmpArray0[0] & 255);
                        TmpArray[1] = (byte)(TmpArray0[1] & 255);
                        TmpArray[2] = (byte)(TmpArray0[2] & 255);
                        TmpArray[3] = (byte)(TmpArray0[3] & 255);
                        if (TSBBoolean.or(localReject, TmpResult < 4))
                            throw new EElPGPInvalidPacketException("Invalid PGP packet");

                        // Big-endian: 0x00 0x00 0x10 0x00 gives 4096.
                        PacketLength = (TmpArray[1] & 255) << 16 | (TmpArray[0] & 255) << 24 | (TmpArray[2] & 255) << 8 | TmpArray[3] & 255;
                    }
                    break;

                    default:
                        // indeterminate length: nothing is skipped
                        return;
                }

                // Same chunked discard as the new-format branch, capped at 65536 bytes per read.
                while (PacketLength > 0 && TSBBoolean.not(localReject))
                {
                    TmpData = (byte[])(ArrayHelper.resize(TmpData, new byte[(int)SBUtils.min(PacketLength, 65536L)], false, true));
                    int TmpData_len = (TmpData != null ) ? TmpData.length: 0;

                    TmpArr = new byte[1][];
                    ArrayHelper.initialize(TmpArr, 0);
                    TmpArr[0] = TmpData;
                    int[] TmpInt = new int[]{TmpResult};
                    doRead(TmpArr, TmpData_len, TmpInt, localReject);
                    TmpData = TmpArr[0];
                    TmpResult = TmpInt[0];
                    PacketLength -= TmpResult;
                }
                if (PacketLength > 0)
                    throw new EElPGPInvalidPacketException("Unexpected end of packet");
            }

            // Only reached after a complete skip. The early return for length type 3 leaves Reject
            // unchanged.
            localReject.fpcDeepCopy(Reject);
        }
        finally
        {
            // All three temporary arrays are released on every exit, including the exceptions
            // thrown above.
            byte[][] tmpObjArrayField = new byte[1][];
            ArrayHelper.initialize(tmpObjArrayField, 0);
            tmpObjArrayField[0] = TmpArray;
            byte[][] tmpDataArrayField = new byte[1][];
            ArrayHelper.initialize(tmpDataArrayField, 0);
            tmpDataArrayField[0] = TmpData;
            SBUtils.releaseArrays(tmpObjArrayField, tmpDataArrayField);

            tmpObjArrayField = new byte[1][];
            ArrayHelper.initialize(tmpObjArrayField, 0);
            tmpObjArrayField[0] = TmpArray0;
            SBUtils.releaseArray(tmpObjArrayField);
        }
    }

    /**
     * Generic rethrow: the unchecked cast to T lets a checked exception, such as
     * ClassNotFoundException from Class.forName in setupEvents, escape without being declared. The
     * RuntimeException return type only exists so callers can write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow( Throwable t ) throws T
    {
        throw (T)t;
    }
}
