/*
 * Turns an SSH tunnel connection into a subsystem handler. The constructor that takes a connection
 * binds connData, connClose, connError and connEOF as that connection's callbacks, and
 * unbindConnection later swaps them for empty events. For any handler type other than the one with
 * ordinal 1, incoming bytes are appended to an input spool under the shared resource's write lock
 * and signalled through the activity flag. receiveData, receiveLength and waitForInputData read
 * that spool, and optionallySendWindowAdjust reopens the local window when the connection manages
 * it externally. Outgoing sends, the writability check and disconnect are all wrapped in the
 * unsafe-operation start and end events.
 */
package obnorix.SSH.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ManualResetEvent;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TSSHChannelCloseEvent;
import obnorix.SSH.TSSHCloseType;
import obnorix.SSH.TSSHDataEvent;
import obnorix.SSH.TSSHEOFEvent;
import obnorix.SSH.TSSHErrorEvent;

public class TElCustomSSHSubsystemHandler extends DestructibleObject {
    /**
     * Received bytes waiting to be read; only the first FInputSpoolLen bytes are valid, and the
     * array is usually larger than that.
     */
    byte[] FInputSpool;
    /**
     * Set by terminate and cleared by run; terminated() also asks the terminate-request event.
     */
    boolean FTerminated;
    TSBSSHSubsystemHandlerTerminateRequest FOnTerminateRequest =
            new TSBSSHSubsystemHandlerTerminateRequest();
    TNotifyEvent FOnDisconnect =
            new TNotifyEvent();
    TNotifyEvent FOnUnsafeOperationStart =
            new TNotifyEvent();
    TNotifyEvent FOnUnsafeOperationEnd =
            new TNotifyEvent();
    TSSHEOFEvent FOnEOF =
            new TSSHEOFEvent();
    TElSSHTunnelConnection FConnection;
    boolean FConnected;
    /**
     * Guards FInputSpool and FInputSpoolLen; every waitToRead or waitToWrite here is paired with
     * done in a finally block.
     */
    TElSharedResource FSharedResource;
    /**
     * Set by connData each time bytes are spooled; waitForInputData waits on it and resets it, and
     * because it is manual-reset it stays set until that reset.
     */
    ManualResetEvent FActivityFlag;
    /**
     * Selects which close overload disconnect calls; when true, FExitCode is passed to the peer.
     */
    protected boolean FReturnExitCode;
    protected int FExitCode;
    protected boolean FFlushCachedData;
    /**
     * Number of valid bytes at the start of FInputSpool.
     */
    int FInputSpoolLen;
    /**
     * Leaves FConnection, FSharedResource and FActivityFlag unset, leaves FConnected false, and
     * calls neither initialize nor run.
     */
    public TElCustomSSHSubsystemHandler() {
        super();
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElCustomSSHSubsystemHandler create(Class cls) {
        SubsystemHandlerFactory factory;
        // The invoker bound to cls's create__fpcvirtualclassmethod__ is deep-copied into factory
        // and then invoked, so the result is whatever that class's static method builds.
        factory = new SubsystemHandlerFactory();
        (new SubsystemHandlerFactory(cls, "create__fpcvirtualclassmethod__",
                new Class[] {Class.class})).fpcDeepCopy(factory);
        return factory.invoke();
    }

    /**
     * Ignores cls and always returns a base-class handler with no connection.
     */
    public static TElCustomSSHSubsystemHandler create__fpcvirtualclassmethod__(Class cls) {
        return new TElCustomSSHSubsystemHandler();
    }

    /**
     * Clears FConnected before unbinding, so the send and disconnect methods do nothing
     * afterwards. The close type is ignored, and doDisconnect runs last, once the handler is
     * already detached.
     */
    public final void connClose(DestructibleObject sender, TSSHCloseType closeType) {
        FConnected = false;
        unbindConnection();
        doDisconnect();
    }

    /**
     * Null data is treated as zero bytes. The bytes are either spooled for receiveData or passed
     * straight to read, depending on the handler type.
     */
    public final void connData(DestructibleObject sender, byte[] data) {
        int offs;
        int k;
        int spoolSize;

        if (data != null) {
            k = data.length;
        }
        else {
            k = 0;
        }
        if (handlerType().fpcOrdinal() != 1) {
            FSharedResource.waitToWrite();
            try {
                offs = FInputSpoolLen;
                if (FInputSpool != null) {
                    spoolSize = FInputSpool.length;
                }
                else {
                    spoolSize = 0;
                }
                // grow the spool with some spare room
                if (offs + k > spoolSize) {
                    // The new array is offs + k + 20480 bytes long. For example, with an empty
                    // spool and a 100-byte chunk it becomes 20580 bytes, so a following 200-byte
                    // chunk fits without growing (300 <= 20580).
                    FInputSpool = (byte[]) ArrayHelper.copyArray(FInputSpool,
                            new byte[offs + k + 20480], false, true);
                }
                FInputSpoolLen = offs + k;
                SBBufferUtils.sbMove(data, 0, FInputSpool, offs, k);
                // Wakes any thread blocked in waitForInputData.
                FActivityFlag.set();
                // Assumes the sender is a server tunnel connection. With external window
                // management the local window shrinks by the bytes just spooled, for example 32768
                // - 100 = 32668, and optionallySendWindowAdjust later grows it back.
                if (((TElSSHServerTunnelConnection)(sender)).getExternalDataWindowMgmt()) {
                    ((TElSSHServerTunnelConnection)(sender)).setLocalWindowSize(((TElSSHServerTunnelConnection)(sender)).getLocalWindowSize() - k);
                }
            } finally {
                FSharedResource.done();
            }
        }
        else {
            // This branch takes no lock and does not touch the spool or the activity flag.
            read(data, k);
        }
    }

    /**
     * shouldClose is forced to true before the listener runs, so the channel closes unless FOnEOF
     * sets it back to false.
     */
    public final void connEOF(DestructibleObject sender, TSBBoolean shouldClose) {
        TSBBoolean.assign(true).fpcDeepCopy(shouldClose);
        if (FOnEOF.method.method != null) {
            FOnEOF.invoke(sender, shouldClose);
        }
    }

    /**
     * Handled exactly like a close; the error code is ignored.
     */
    public final void connError(DestructibleObject sender, int errorCode) {
        FConnected = false;
        unbindConnection();
        doDisconnect();
    }

    /**
     * A null buffer becomes a zero-length send on the connection.
     */
    public final void sendData(byte[] buffer) {
        int k;

        if (buffer != null) {
            k = buffer.length;
        }
        else {
            k = 0;
        }
        sendData(buffer, 0, k);
    }

    public final void sendExtendedData(byte[] buffer) {
        int k;

        if (buffer != null) {
            k = buffer.length;
        }
        else {
            k = 0;
        }
        sendExtendedData(buffer, 0, k);
    }

    /**
     * The four callbacks are bound by method name and parameter types, so renaming connData or the
     * other callbacks breaks the binding. FConnected is set to true even for a null connection.
     * initialize runs before run, so when the handler is not suspended, execute for a type with
     * ordinal 0 runs inside this constructor.
     */
    public TElCustomSSHSubsystemHandler(TElSSHTunnelConnection connection, boolean createSuspended) {
        super();
        FConnection = connection;
        if (FConnection != null) {
            FConnection.setOnData(new TSSHDataEvent(this,
                    "connData", new Class[] {DestructibleObject.class, byte[].class }));
            FConnection.setOnClose(new TSSHChannelCloseEvent(this,
                    "connClose", new Class[] {DestructibleObject.class, TSSHCloseType.class }));
            FConnection.setOnError(new TSSHErrorEvent(this,
                    "connError", new Class[] {DestructibleObject.class, int.class }));
            FConnection.setOnEOF(new TSSHEOFEvent(this,
                    "connEOF", new Class[] {DestructibleObject.class, TSBBoolean.class }));
        }
        FConnected = true;
        FSharedResource = new TElSharedResource();
        FActivityFlag = new ManualResetEvent(false);
        FReturnExitCode = false;
        FExitCode = 0;
        FFlushCachedData = false;
        FInputSpoolLen = 0;
        initialize();
        if (!createSuspended) {
            run();
        }
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElCustomSSHSubsystemHandler create(Class cls,
            TElSSHTunnelConnection connection, boolean createSuspended) {
        ConnectionHandlerFactory factory;
        factory = new ConnectionHandlerFactory();
        (new ConnectionHandlerFactory(cls, "create__fpcvirtualclassmethod__",
                new Class[] {Class.class, TElSSHTunnelConnection.class, boolean.class})).fpcDeepCopy(factory);
        // The two arguments are passed on to the class's static create__fpcvirtualclassmethod__
        // after cls.
        return factory.invoke(connection, createSuspended);
    }

    public static TElCustomSSHSubsystemHandler create__fpcvirtualclassmethod__(Class cls,
            TElSSHTunnelConnection connection, boolean createSuspended) {
        return new TElCustomSSHSubsystemHandler(connection, createSuspended);
    }

    /**
     * Does nothing once the handler is disconnected or unbound. The end event fires even if the
     * send throws.
     */
    public final void sendData(byte[] buffer, int offset, int length) {
        if (getConnected()) {
            doUnsafeOperationStart();
            try {
                if (FConnection != null) {
                    FConnection.sendData(buffer, offset, length);
                }
            } finally {
                doUnsafeOperationEnd();
            }
        }
    }

    public final void sendExtendedData(byte[] buffer, int offset, int length) {
        if (getConnected()) {
            doUnsafeOperationStart();
            try {
                if (FConnection != null) {
                    FConnection.sendExtendedData(buffer, offset, length);
                }
            } finally {
                doUnsafeOperationEnd();
            }
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * nFinalize unbinds first, so the connection stops calling into this object before its
     * resources go. Each field is passed through a one-element array, and the slot is written back
     * afterwards, so whatever the helper leaves there replaces the field.
     */
    @Override
    public void Destroy() {
        nFinalize();
        Object[] a = {FActivityFlag};
        SBUtils.freeAndNil(a);
        FActivityFlag = (ManualResetEvent)(a[0]);
        Object[] b = {FSharedResource};
        SBUtils.freeAndNil(b);
        FSharedResource = (TElSharedResource)(b[0]);
        byte[][] c = new byte[1][];
        ArrayHelper.initArray(c, 0);
        c[0] = FInputSpool;
        SBUtils.releaseArray(c);
        FInputSpool = c[0];
        super.Destroy();
    }

    /**
     * Returns false when no connection is bound. The early return still passes through finally, so
     * the end event fires.
     */
    public final boolean connectionWritable() {
        boolean Result;
        doUnsafeOperationStart();
        try {
            if (FConnection == null) {
                return false;
            }
            Result = FConnection.canSend();
        } finally {
            doUnsafeOperationEnd();
        }
        return Result;
    }

    /**
     * FConnected is cleared and OnDisconnect fires in finally, so both happen even if close
     * throws. The connection's callbacks stay bound.
     */
    public final void disconnect() {
        if (getConnected()) {
            doUnsafeOperationStart();
            try {
                if (FConnection != null) {
                    // With FReturnExitCode the channel is closed reporting FExitCode; either way it
                    // honours FFlushCachedData.
                    if (!FReturnExitCode) {
                        FConnection.close(FFlushCachedData);
                    }
                    else {
                        FConnection.close(FExitCode, FFlushCachedData);
                    }
                }
            } finally {
                doUnsafeOperationEnd();
                FConnected = false;
                doDisconnect();
            }
        }
    }

    public final void doDisconnect() {
        if (FOnDisconnect.method.method != null) {
            FOnDisconnect.invoke(this);
        }
    }

    /**
     * Defaults to false, and a listener may set term to true to ask the handler to stop.
     */
    public final boolean doTerminateRequest() {
        boolean Result;
        TSBBoolean term;

        term = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(term);
        if (FOnTerminateRequest.method.method != null) {
            FOnTerminateRequest.invoke(this, term);
        }
        Result = TSBBoolean.assign(term);
        return Result;
    }

    public final void doUnsafeOperationEnd() {
        if (FOnUnsafeOperationEnd.method.method != null) {
            FOnUnsafeOperationEnd.invoke(this);
        }
    }

    public final void doUnsafeOperationStart() {
        if (FOnUnsafeOperationStart.method.method != null) {
            FOnUnsafeOperationStart.invoke(this);
        }
    }

    /**
     * Empty here; run calls it only when the handler type has ordinal 0.
     */
    public void execute() {
    }

    public boolean getConnected() {
        return FConnected;
    }

    public TElSSHTunnelConnection getConnection() {
        return FConnection;
    }

    public boolean getFlushCachedData() {
        return FFlushCachedData;
    }

    /**
     * Returns a copy, so changing the result does not change the handler; use the setter instead.
     */
    public TNotifyEvent getOnDisconnect() {
        TNotifyEvent Result = new TNotifyEvent();
        FOnDisconnect.fpcDeepCopy(Result);
        return Result;
    }

    public TSSHEOFEvent getOnEOF() {
        TSSHEOFEvent Result = new TSSHEOFEvent();
        FOnEOF.fpcDeepCopy(Result);
        return Result;
    }

    public TSBSSHSubsystemHandlerTerminateRequest getOnTerminateRequest() {
        TSBSSHSubsystemHandlerTerminateRequest Result = new TSBSSHSubsystemHandlerTerminateRequest();
        FOnTerminateRequest.fpcDeepCopy(Result);
        return Result;
    }

    public TNotifyEvent getOnUnsafeOperationEnd() {
        TNotifyEvent Result = new TNotifyEvent();
        FOnUnsafeOperationEnd.fpcDeepCopy(Result);
        return Result;
    }

    public TNotifyEvent getOnUnsafeOperationStart() {
        TNotifyEvent Result = new TNotifyEvent();
        FOnUnsafeOperationStart.fpcDeepCopy(Result);
        return Result;
    }

    /**
     * connData and run compare the ordinal of this value to decide between spooling and read, and
     * whether execute runs.
     */
    public TSBSSHSubsystemHandlerType handlerType() {
        return TSBSSHSubsystemHandlerType.shtAsynchronous;
    }

    public void initialize() {
    }

    public void nFinalize() {
        unbindConnection();
    }

    /**
     * A window adjust is sent only when the local window has dropped below its minimum and the
     * spool holds less than one default window. For example, with default 65536, min 16384, local
     * 10000 and spool 2000, the local window becomes 75536 and an adjust of 65536 is sent. The
     * send happens after the lock is released, inside the unsafe-operation events.
     */
    public final void optionallySendWindowAdjust() {
        int ws;
        TElSSHServerTunnelConnection connection;

        ws = 0;
        if (FConnection != null && FConnection.getExternalDataWindowMgmt() && getConnected()) {
            connection = (TElSSHServerTunnelConnection)(FConnection);
            FSharedResource.waitToRead();
            try {
                if (connection.getMinWindowSize() > connection.getLocalWindowSize() && connection.getDefaultWindowSize()
                        > FInputSpoolLen) {
                    ws = connection.getDefaultWindowSize();
                    connection.setLocalWindowSize(connection.getLocalWindowSize() + ws);
                    ws = connection.getDefaultWindowSize();
                }
            } finally {
                FSharedResource.done();
            }
            if (ws > 0) {
                doUnsafeOperationStart();
                try {
                    connection.sendWindowAdjust(ws);
                } finally {
                    doUnsafeOperationEnd();
                }
            }
        }
    }

    /**
     * Receives data directly for the handler type with ordinal 1; it does nothing here.
     */
    public void read(byte[] buffer, int count) {
    }

    /**
     * Copies into buffer[0] at offset. The result is the smaller of the spooled length and
     * maxLength; for example, a 500-byte spool with maxLength 200 returns 200, moves the other 300
     * bytes to the front and sets the length to 300. The write lock is needed because the spool is
     * changed. The window adjust runs only after done, because that method takes its own read
     * lock.
     */
    public final int receiveData(byte[][] buffer, int offset, int maxLength) {
        int Result;
        int len;

        FSharedResource.waitToWrite();
        try {
            Result = (int)SBUtils.min(((long)(FInputSpoolLen)), ((long)(maxLength)));
            len = FInputSpoolLen;
            SBBufferUtils.sbMove(FInputSpool, 0, buffer[0], offset, Result);
            SBBufferUtils.sbMove(FInputSpool, Result, FInputSpool, 0, len - Result);
            FInputSpoolLen = len - Result;
        } finally {
            FSharedResource.done();
        }
        optionallySendWindowAdjust();
        return Result;
    }

    public final int receiveLength() {
        int Result;

        FSharedResource.waitToRead();
        try {
            Result = FInputSpoolLen;
        } finally {
            FSharedResource.done();
        }
        return Result;
    }

    /**
     * Resets the termination flag, then runs execute only for the handler type with ordinal 0.
     */
    public final void run() {
        FTerminated = false;
        if (handlerType().fpcOrdinal() == 0) {
            execute();
        }
    }

    public void setFlushCachedData(boolean value) {
        FFlushCachedData = value;
    }

    public void setOnDisconnect(TNotifyEvent value) {
        value.fpcDeepCopy(FOnDisconnect);
    }

    public void setOnEOF(TSSHEOFEvent value) {
        value.fpcDeepCopy(FOnEOF);
    }

    public void setOnTerminateRequest(TSBSSHSubsystemHandlerTerminateRequest value) {
        value.fpcDeepCopy(FOnTerminateRequest);
    }

    public void setOnUnsafeOperationEnd(TNotifyEvent value) {
        value.fpcDeepCopy(FOnUnsafeOperationEnd);
    }

    public void setOnUnsafeOperationStart(TNotifyEvent value) {
        value.fpcDeepCopy(FOnUnsafeOperationStart);
    }

    public final void terminate() {
        FTerminated = true;
    }

    /**
     * The terminate-request event is consulted only while terminate has not been called.
     */
    public boolean terminated() {
        return FTerminated || doTerminateRequest();
    }

    /**
     * Replaces the callbacks with empty events before dropping the reference, so later connection
     * events no longer reach this handler.
     */
    public final void unbindConnection() {
        if (FConnection != null) {
            FConnection.setOnData(new TSSHDataEvent());
            FConnection.setOnClose(new TSSHChannelCloseEvent());
            FConnection.setOnError(new TSSHErrorEvent());
            FConnection.setOnEOF(new TSSHEOFEvent());
            FConnection = null;
        }
    }

    /**
     * Returns true at once if bytes are already spooled; otherwise it waits up to timeout on the
     * activity flag and returns whether it was signalled. The flag is reset only after a
     * successful wait, so a set left by earlier data ends a later wait immediately.
     */
    public final boolean waitForInputData(int timeout) {
        boolean Result;

        Result = true;
        if (receiveLength() <= 0) {
            Result = FActivityFlag.waitOne(timeout);
            if (Result) {
                FActivityFlag.reset();
            }
        }
        return Result;
    }

    /**
     * Reflective invoker for the three-argument create; invoke boxes the connection and flag and
     * casts the result.
     */
    public static final class ConnectionHandlerFactory extends VirtualClassMethodInvoker {
        public ConnectionHandlerFactory(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public ConnectionHandlerFactory(Object instance, String typeName, Class[] paramTypes) {
            super(instance, typeName, paramTypes);
        }

        public ConnectionHandlerFactory() {
            super();
        }

        public final TElCustomSSHSubsystemHandler invoke(TElSSHTunnelConnection connection, boolean createSuspended) {
            return (TElCustomSSHSubsystemHandler)(invokeObjectFunc(new Object[] {connection, createSuspended}));
        }
    }

    /**
     * Reflective invoker for the argument-less create used by create(Class).
     */
    public static final class SubsystemHandlerFactory extends VirtualClassMethodInvoker {
        public SubsystemHandlerFactory(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public SubsystemHandlerFactory(Object instance, String typeName, Class[] paramTypes) {
            super(instance, typeName, paramTypes);
        }

        public SubsystemHandlerFactory() {
            super();
        }

        public final TElCustomSSHSubsystemHandler invoke() {
            return (TElCustomSSHSubsystemHandler)(invokeObjectFunc(new Object[] {}));
        }
    }

}
