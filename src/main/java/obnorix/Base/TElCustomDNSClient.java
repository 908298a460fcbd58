/*
 * Runs one DNS query per lookup call. It serialises a query message, hands the bytes to the
 * subclass's performExchange, and parses the reply. A critical section serialises lookups on one
 * instance. Between steps, checkIfTimeLeft charges a time budget taken from FTimeout against the
 * tick count. The subclass opens the connection through activate, and it is closed again through
 * deactivate unless FStayActive is set or the connection was already open. Address, port, binding
 * and IPv6 choice cannot change while the client is active.
 */
package obnorix.Base;

import java.security.SecureRandom;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public abstract class TElCustomDNSClient extends TSBBaseObject {
    protected TSBDNSClientSendingEvent FOnSending = new TSBDNSClientSendingEvent();
    protected TSBDNSClientTimeoutEvent FOnTimeout = new TSBDNSClientTimeoutEvent();
    protected String FAddress;
    protected TElClientSocketBinding FBinding;
    /**
     * ID given to the most recent query by prepareRequest; it is kept in 16 bits, so IDs above
     * 32767 read back negative.
     */
    protected short FIDCounter;
    protected TElCriticalSection FLock;
    protected short FPort;
    /**
     * When true, a connection opened by lookup stays open for later calls instead of being closed
     * at the end of that lookup.
     */
    protected boolean FStayActive;
    /**
     * Tick count at the last time check; together with FTimeLeft it drives checkIfTimeLeft.
     */
    protected int FStarted;
    /**
     * Remaining time budget of the current lookup; it is reset to FTimeout at the start and
     * reduced by each check.
     */
    protected int FTimeLeft;
    protected int FTimeout;
    protected boolean FUseIPv6;
    protected boolean FUseRecursion;
    protected boolean FUseSecurity;

    /**
     * A time check comes before each stage, so a slow activate, message build or exchange ends in
     * EElDNSTimeoutError before the next stage starts. Only an activation made by this call is
     * undone, so a caller that activated the client itself keeps its connection.
     */
    public TElDNSMessage lookup(String aName, TSBDNSResourceType aResourceType, DestructibleObject asyncState) {
        FStarted = (int) SBDateUtils.getTickCount();
        FTimeLeft = FTimeout;
        lock();
        try {
            checkIfTimeLeft();
            boolean alreadyActive = getActive();
            if (!alreadyActive) activate(asyncState);
            try {
                checkIfTimeLeft();
                // The type code is cut to one byte here and masked again in prepareRequest, so
                // only codes 0 to 255 reach the question.
                TElDNSMessage msg = prepareRequest(aName, (byte) (SBDNSSECUtils.resourceTypeToCode(aResourceType) & 0xff));
                byte[] request;
                try {
                    // The sending event sees the message before it is serialised, so any change a
                    // handler makes to it ends up in the request bytes.
                    doSending(msg);
                    request = saveRequest(msg);
                } finally {
                    // The message object is freed as soon as its bytes exist, whether or not
                    // serialisation succeeded.
                    SBUtils.freeAndNil(new Object[]{msg});
                }
                checkIfTimeLeft();
                byte[] response = performExchange(request, asyncState);
                // Once the reply has arrived, the serialised request is handed to releaseArray in
                // a one-slot array.
                byte[][] requestRef = new byte[1][];
                ArrayHelper.checkIndex(requestRef, 0);
                requestRef[0] = request;
                SBUtils.releaseArray(requestRef);
                return loadResponse(response);
            } finally {
                // The connection is closed only when this call opened it and FStayActive is off,
                // so pre-existing or persistent connections survive even when the exchange throws.
                if ((!FStayActive) && (!alreadyActive)) {
                    deactivate(asyncState);
                }
            }
        } finally {
            unlock();
        }
    }

    public abstract void activate(DestructibleObject asyncState);
    public abstract void deactivate(DestructibleObject asyncState);
    public abstract byte[] performExchange(byte[] request, DestructibleObject asyncState);
    public abstract boolean getActive();
    public abstract String getBoundAddress();
    public abstract short getBoundPort();
    public abstract boolean getUsingIPv6();

    /**
     * Builds a standard query with one question and the recursion flag taken from FUseRecursion.
     * The ID is drawn from SecureRandom in 0..65535; for example, 40000 is sent as 40000 and kept
     * in FIDCounter as -25536.
     */
    public TElDNSMessage prepareRequest(String Name, byte ResourceCode) {
        TElDNSMessage Result = null;
        int TempInt;
        TElDNSQuestion Question = null;

        Result = new TElDNSMessage();
        Result.setMessageType(TSBDNSMessageType.dnsQuery);
        Result.setOperation(TSBDNSOperationCode.dnsStandardQuery);
        Result.setRecursionDesired(FUseRecursion);
        /* ID is 16-bit */
        TempInt = new SecureRandom().nextInt(65536);
        FIDCounter = (short) TempInt;
        Result.setID(TempInt & 65535);
        Question = Result.getQuestions().add();
        Question.setName(Name);
        Question.setResourceCode(ResourceCode & 255);
        // With security on, EDNS is enabled with a 4096-byte payload size and the DNSSEC OK flag,
        // so the server may include DNSSEC records.
        if (FUseSecurity) {
            Result.getExtensions().setEnabled(true);
            Result.getExtensions().setPayloadSize((short) 4096);
            Result.getExtensions().setDNSSECOK(true);
        }

        return Result;
    }

    /**
     * Parses the raw reply into a new message. If reading fails, the message is freed and the
     * default exception handler decides: on true the exception is rethrown, otherwise the method
     * returns the reference read back from the array given to freeAndNil.
     */
    public TElDNSMessage loadResponse(byte[] Response) {
        TElDNSMessage Result;
        Result = new TElDNSMessage();
        try {
            Result.read(Response);
        } catch (java.lang.Exception __ex_object) {
            Object[] toFree = {Result};
            SBUtils.freeAndNil(toFree);
            Result = (TElDNSMessage) toFree[0];
            if (SBBaseClasses.defaultExceptionHandler(__ex_object, getInternalObjectID()))
                throw __ex_object;
            ;
        }
        return Result;
    }

    /**
     * Writes the message into a temporary memory stream and returns all of its bytes; the stream
     * is freed even if writing fails.
     */
    public byte[] saveRequest(TElDNSMessage Request) {
        byte[] Result;
        TElMemoryStream ms = null;
        ms = new TElMemoryStream();
        try {
            Request.write(ms);
            Result = SBStreams.streamReadAll(ms);
        } finally {
            SBUtils.freeAndNil(new Object[]{ms});
        }
        return Result;
    }

    /**
     * Address, binding, port and IPv6 choice may change only while inactive; each of these setters
     * throws ElDNSActiveClientError otherwise.
     */
    public void setAddress(String newValue) {
        if (getActive()) {
            throw new ElDNSActiveClientError();
        }
        FAddress = newValue;
    }

    public void setBinding(TElClientSocketBinding newValue) {
        if (getActive()) {
            throw new ElDNSActiveClientError();
        }
        FBinding.assign(newValue);
    }

    /**
     * Copies the handler record from newValue into the client's own event field.
     */
    public void setOnSending(TSBDNSClientSendingEvent newValue) {
        newValue.fpcDeepCopy(FOnSending);
    }

    public void setOnTimeout(TSBDNSClientTimeoutEvent newValue) {
        newValue.fpcDeepCopy(FOnTimeout);
    }

    public void setPort(short newValue) {
        int newValueTrunc = (newValue) & 65535;
        if (getActive()) {
            throw new ElDNSActiveClientError();
        }
        FPort = (short) (newValueTrunc);
    }

    /**
     * Timeout, recursion and security take effect on the next lookup, because lookup and
     * prepareRequest read them at the start of each query.
     */
    public void setTimeout(int newValue) {
        FTimeout = newValue;
    }

    public void setUseRecursion(boolean newValue) {
        FUseRecursion = newValue;
    }

    public void setUseSecurity(boolean newValue) {
        FUseSecurity = newValue;
    }

    /**
     * deactivate runs before the lock and binding are freed, so both objects still exist while it
     * runs.
     */
    @Override
    public void Destroy()
    {
        deactivate(null);
        Object[] lockRef = {FLock};
        SBUtils.freeAndNil(lockRef);
        FLock = (TElCriticalSection) lockRef[0];
        Object[] bindingRef = {FBinding};
        SBUtils.freeAndNil(bindingRef);
        FBinding = (TElClientSocketBinding) bindingRef[0];
        super.Destroy();
    }

    public void doSending(TElDNSMessage msg)
    {
        if (FOnSending.method.method != null)
        {
            FOnSending.invoke(this, msg);
        };
    }

    /**
     * Returns a boolean holder that starts false; a timeout handler, if one is assigned, receives
     * the holder and may set it.
     */
    public TSBBoolean doTimeout()
    {
        TSBBoolean result = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(result);;
        if (FOnTimeout.method.method != null)
        {
            FOnTimeout.invoke(this, result);
        };
        return result;
    }

    /**
     * Charges the ticks elapsed since FStarted against FTimeLeft and moves FStarted to now. For
     * example, with 5000 left and 1300 ticks elapsed, 3700 remains; a result of zero or less
     * throws EElDNSTimeoutError. When both fields are zero, only the start tick is recorded.
     */
    public final void checkIfTimeLeft()
    {
        int newTick = (int) SBDateUtils.getTickCount();
        if ((FStarted != 0) || (FTimeLeft != 0))
        {
            FTimeLeft -= SBDateUtils.tickDiff(FStarted, newTick);
            FStarted = newTick;
            if (FTimeLeft <= 0)
            {
                throw new EElDNSTimeoutError();
            }
        }
        else
        {
            FStarted = newTick;
        }
    }

    public final void lock()
    {
        FLock.acquire();
    }

    public final void unlock()
    {
        FLock.release();
    }

    // Dispatches to the create__fpcvirtualclassmethod__ of the given class through reflection
    public static TElCustomDNSClient create(Class objclass)
    {
        __fpc_virtualclassmethod_pv_t285 invoker = new __fpc_virtualclassmethod_pv_t285();
        new __fpc_virtualclassmethod_pv_t285(objclass, "create__fpcvirtualclassmethod__", new Class[]{Class.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    /**
     * This base version yields no instance; create reaches it through reflection by name.
     */
    public static TElCustomDNSClient create__fpcvirtualclassmethod__(Class cls)
    {
        return null;
    }

    /**
     * Defaults are port 53, a timeout of 5000 ticks of the counter used by checkIfTimeLeft,
     * recursion requested, EDNS off, and the connection closed after each lookup.
     */
    public TElCustomDNSClient()
    {
        FAddress = SBStrUtils.EmptyString;
        FBinding = new TElClientSocketBinding();
        FIDCounter  = 0;
        FLock = new TElCriticalSection();
        FPort  = 53;
        FStayActive  =  false;
        FStarted  = 0;
        FTimeLeft  = 0;
        FTimeout  = 5000;
        FUseIPv6  =  false;
        FUseRecursion  =  true;
        FUseSecurity  =  false;
    }

    /**
     * Returns a copy of the handler record rather than the field itself.
     */
    public TSBDNSClientSendingEvent getOnSending()
    {
        TSBDNSClientSendingEvent result = new TSBDNSClientSendingEvent();
        FOnSending.fpcDeepCopy(result);;
        return result;
    }

    public TSBDNSClientTimeoutEvent getOnTimeout()
    {
        TSBDNSClientTimeoutEvent result = new TSBDNSClientTimeoutEvent();
        FOnTimeout.fpcDeepCopy(result);;
        return result;
    }

    public final void setUseIPv6(boolean newValue)
    {
        if (getActive())
        {
            throw new ElDNSActiveClientError();
        }
        FUseIPv6 = newValue;
    }

    public String getAddress() {
        return FAddress;
    }

    public TElClientSocketBinding getBinding() {
        return FBinding;
    }

    /**
     * Ports above 32767 come back as negative shorts, so mask with 65535 to get the 0..65535
     * value; for example, port 65535 reads back as -1.
     */
    public short getPort() {
        return (short) (FPort & 65535);
    }

    public int getTimeout() {
        return FTimeout;
    }

    public boolean getUseIPv6() {
        return FUseIPv6;
    }

    public boolean getUseRecursion() {
        return FUseRecursion;
    }

    public boolean getUseSecurity() {
        return FUseSecurity;
    }

    /**
     * Typed wrapper whose invoke casts the result of the reflective call to TElCustomDNSClient.
     */
    public static final class __fpc_virtualclassmethod_pv_t285 extends VirtualClassMethodInvoker {
        public __fpc_virtualclassmethod_pv_t285(MethodRecord record) {
            super(record);
        }

        public __fpc_virtualclassmethod_pv_t285(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t285() {}

        public final TElCustomDNSClient invoke() {
            return (TElCustomDNSClient) invokeObjectFunc(new Object[0]);
        }
    }
}
