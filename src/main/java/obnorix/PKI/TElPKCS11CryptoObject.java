/*
 * Wraps one object held in a PKCS#11 session as a generic crypto object, identified by a session
 * handle and an object handle. Every token operation first resolves the session with getSession,
 * which locates the module through getModule and matches FSessionHandle against the module's open
 * sessions. It then acquires the object by FHandle and releases it in a finally block. Data and
 * certificate objects expose their value through getData and putData, and reset restores the empty
 * state that the constructor also relies on. Token-changing steps run between the provider's
 * enterCS and leaveCS.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

class TElPKCS11CryptoObject extends TElCustomCryptoObject
{
	/**
	 * PKCS#11 object class; reset sets 4294967295, which matches neither 0 nor 1, so such an
	 * object reports an unknown type and yields no data.
	 */
	protected long FObjectClass;
	/**
	 * Object handle inside the session; 0 means no object is attached, and getObjectHandle then
	 * returns an empty string.
	 */
	protected long FHandle;
	protected long FSessionHandle;
	/**
	 * When true, dropObject removes the object from the token instead of only forgetting its
	 * handle.
	 */
	protected boolean FDisposeTokenObject;
	/**
	 * Cached ID attribute, fetched lazily by getObjectProp the first time it is requested while
	 * empty.
	 */
	protected byte[] FKeyID;


	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static{fpc_init_typed_consts_helper();}


 	public TElPKCS11CryptoObject() { super();}

	public static final class CreateMethodInvoker extends VirtualClassMethodInvoker
	{
		public CreateMethodInvoker(MethodRecord record)
		{
			super(record);
		}

		public CreateMethodInvoker(Object virtualclassmethodowner, String methodName, Class[] methodParamTypes)
		{
			super(virtualclassmethodowner, methodName, methodParamTypes);
		}

		public CreateMethodInvoker()
		{
		}
		
		public final TElPKCS11CryptoObject invoke(TElCustomCryptoProvider owner)
		{
			return (TElPKCS11CryptoObject)invokeObjectFunc(new Object[] { owner });
		}
	}

	/**
	 * Dispatches on the runtime class: an invoker is bound to selfClass_'s
	 * create__fpcvirtualclassmethod__, copied into a fresh invoker, and called with owner, so
	 * subclasses that declare their own such method get their own instances.
	 */
	public static TElPKCS11CryptoObject create(Class selfClass_, TElCustomCryptoProvider owner)
	{
    	CreateMethodInvoker invoker = new CreateMethodInvoker();
    	new CreateMethodInvoker(selfClass_, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProvider.class }).fpcDeepCopy(invoker);
    	return invoker.invoke(owner);
	}

	public static TElPKCS11CryptoObject create__fpcvirtualclassmethod__(Class selfClass_, TElCustomCryptoProvider owner)
	{
		return new TElPKCS11CryptoObject(owner);
	}


	/**
	 * The scope object only carries the calling instance; its provider must be a
	 * TElPKCS11CryptoProvider with a non-null FModule, otherwise error 88105 is thrown rather than
	 * null returned.
	 */
	public static final TElPKCS11Module getModule(PKCS11ObjectScope fpcNestedProcParamRef_)
	{
		TElCustomCryptoProvider scope_FCryptoProvider_ = fpcNestedProcParamRef_.owner.FCryptoProvider;
		
		TElPKCS11Module result_ = null;
		if (((scope_FCryptoProvider_) instanceof TElPKCS11CryptoProvider) && ((TElPKCS11CryptoProvider)scope_FCryptoProvider_).FModule != null)
		{
			result_ = ((TElPKCS11CryptoProvider)scope_FCryptoProvider_).FModule;
		}
		if (result_ == null)
		{
			throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
		}
		return result_;
	}


	@Override
	public /*protected */void /*override */clear()
    {
        reset();
    }
	
	@Override
	public /*protected */TElCustomCryptoObject /*override */clone(TElCPParameters Parameters)
    {
    	TElPKCS11CryptoObject result_;
        result_ = (TElPKCS11CryptoObject)getCryptoProvider().createObject(Parameters);
        result_.FObjectClass = FObjectClass;
        if ((!(getSession().getIsOnDemandSession())))
        {
            result_.setObjectProp(TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_PKCS11_SESSION_HANDLE),SBCryptoProvUtils.getBufferFromInt64(FSessionHandle));
            result_.setObjectProp(TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_PKCS11_OBJ_HANDLE),SBCryptoProvUtils.getBufferFromInt64(FHandle));
        }
        else
        {
            if (result_.FDisposeTokenObject)
            {
                result_.dropObject();
            }
            result_.FSessionHandle = FSessionHandle;
            result_.FHandle = FHandle;
        }
        return result_;
    }

    @Override
    public void commit(TElCPParameters Parameters)
    {
    }

    /**
     * If FDisposeTokenObject is false, only the handle is cleared. Otherwise the object is removed
     * from its session under the provider's critical section, and the finally block clears the
     * handle and the flag even if removal throws, so a second call does nothing.
     */
    public final void dropObject()
    {
        if (FHandle != 0)
        {
            if ((FDisposeTokenObject == false))
            {
                FHandle = 0;
            }
            else
            {
                TElPKCS11SessionInfo session;
                session = getSession();
                ((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
                try
                {
                    TElPKCS11Object obj;
                    
                    obj = session.acquireObject(FHandle);
                    try
                    {
                        session.removeObject(obj);
                    }
                    finally
                    {
                        FHandle = 0;
                        FDisposeTokenObject = false;
                    }
                }
                finally
                {
                    ((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
                }
            }
        }
    }

    @Override
    public boolean getIsExportable()
    {
        boolean result = false;
        result = true;
        return result;
    }

    @Override
    public boolean getIsPersistent()
    {
        boolean result = false;
        result = true;
        return result;
    }

    @Override
    public byte[] getObjectAttribute(byte[] tag, TSBBoolean isFound, byte[] defaultValue)
    {
        byte[] result = null;
        TSBBoolean.assign(false).fpcDeepCopy(isFound);
        result = defaultValue;
        return result;
    }

    @Override
    public String getObjectHandle()
    {
        String result = null;
        result = FHandle == 0 ? "" : SBCryptoProvUtils.getStringFromInt64(FHandle);
        return result;
    }

    @Override
    public byte[] getObjectProp(byte[] PropId, byte[] Buffer)
    {
        byte[] result = null;
        if (SBBufferUtils.compareContent(PropId,SBCryptoProv.SB_OBJPROP_PKCS11_OBJ_HANDLE))
        {
            Buffer = SBCryptoProvUtils.getBufferFromInt64(FHandle);
        }
        else if (SBBufferUtils.compareContent(PropId, SBCryptoProv.SB_OBJPROP_PKCS11_SESSION_HANDLE))
        {
            Buffer = SBCryptoProvUtils.getBufferFromInt64(FSessionHandle);
        }
        else if (SBBufferUtils.compareContent(PropId, SBCryptoProv.SB_OBJPROP_OBJECT_TYPE))
        {
            if (FObjectClass == 0L) // CKO_DATA
            {
                Buffer = TByteArrayConst.assign_2(SBCryptoProv.SB_OBJTYPE_DATA);
            }
            else if (FObjectClass == 1L) // CKO_CERTIFICATE
            {
                Buffer = TByteArrayConst.assign_2(SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE);
            }
            else
            {
                Buffer = TByteArrayConst.assign_2(SBCryptoProv.SB_OBJTYPE_UNKNOWN);
            }
        }
        else if (SBBufferUtils.compareContent(PropId, SBCryptoProv.SB_OBJPROP_ID))
        {
            if (((FKeyID == null || FKeyID.length == 0)) && FHandle != 0)
                {
                try
                {
                    // 258 is CKA_ID
                    FKeyID = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class,((TElPKCS11CryptoProvider)FCryptoProvider).FModule, ((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle, FHandle, 258L);
                }
                catch (Exception E)
                {
                    // The exception is rethrown only when the default handler asks for it;
                    // otherwise FKeyID stays as it was and its clone is returned.
                    if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())){
                    throw E;}
                }
            }
            Buffer = SBBufferUtils.cloneArray(FKeyID);
        }
        result = Buffer;
        return result;
    }

    /**
     * Scans sessions 0 to count-1 and takes the first whose handle equals FSessionHandle; error
     * 88104 is thrown if none matches, for example after reset set the handle to 0.
     */
    public final TElPKCS11SessionInfo getSession()
    {
        TElPKCS11SessionInfo result = null;
        TElPKCS11Module module = null;
        PKCS11ObjectScope fpcNestedProcParamRef_ = new PKCS11ObjectScope();
        fpcNestedProcParamRef_.owner = this;
        module = getModule(fpcNestedProcParamRef_);
        result = null;
        for (int i = 0, stop_ = module.getSessionCount() - 1; i <= stop_; i++)
        {
            if (module.getSession(i).getHandle() == FSessionHandle)
            {
                result = module.getSession(i);
                break;
            }
        }
        if (result == null)
        {
            throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
        }
        return result;
    }

    /**
     * Gets the data size of the object.
     */
    @Override
    public long getSize()
    {
        long result = 0;
        TElPKCS11SessionInfo session = null;
        TElPKCS11Object obj;
        session = getSession();
        // An object missing from the session gives size 0 instead of an error.
        obj = session.acquireObject(FHandle);
        if (obj == null)
        {
            result = 0;
        }
        else
        {
            try
            {
                result = obj.getObjectSize();
            }
            finally
            {
                session.releaseObject(new TElPKCS11Object[]{obj});
            }
        }
        return result;
    }

    /**
     * Copies the session object to a token object and switches to the new handle.
     */
    @Override
    public void persistentiate(TElCPParameters Parameters)
    {
        TElPKCS11SessionInfo session;
        TElPKCS11Object Obj;
        TElPKCS11Object TempObj;
        TempObj = null;
        session = getSession();
        // Checked before acquiring, because a zero handle means nothing was ever attached.
        if (FHandle == 0)
        {
            throw new EElPKCS11CryptoProviderError(88120, "Object has not been initialized");
        }
        Obj = session.acquireObject(FHandle);
        try
        {
            if (Obj.getToken())
            {
                throw new EElPKCS11CryptoProviderError(88109, "Object is already persistent");
            }
            ((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
            try
            {
            	TElPKCS11Object[] TempObj_BoxVar = new TElPKCS11Object[1];
                // The copy is made as a token object and FHandle switches to it, so later calls
                // act on the persistent copy. Both objects are released in the outer finally,
                // including when an error occurs.
                session.copyObject(Obj, true, true, true, null, TempObj_BoxVar);
                TempObj = TempObj_BoxVar[0];
                FHandle = TempObj.getHandle();
            }
            finally
            {
                ((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
            }
        }
        finally
        {
            session.releaseObject(new TElPKCS11Object[]{Obj});
            session.releaseObject(new TElPKCS11Object[]{TempObj});
        }
    }

    @Override
    public void reset()
    {
        // Returns to the empty state: no session, no object, unknown class, empty ID, and dispose
        // disabled so dropObject will not touch the token.
        FDisposeTokenObject = false;
        FSessionHandle = 0;
        FHandle = 0;
        FObjectClass = 4294967295L;
        FKeyID = new byte[0];
    }

    public final void setKeyContainer(TElCustomCryptoKeyContainer Value)
    {
        FKeyContainer = Value;
    }

    @Override
    public void setObjectAttribute(byte[] tag, byte[] value, boolean forImport)
    {
    }

    @Override
    public void setObjectProp(byte[] PropID, byte[] Value)
    {
        // Values are decoded as 64-bit integers from offset 0; any other property ID is silently
        // ignored.
        if (SBBufferUtils.compareContent(PropID,SBCryptoProv.SB_OBJPROP_PKCS11_OBJ_HANDLE))
        {
            FHandle = SBCryptoProvUtils.getInt64PropFromBuffer(Value,0);
        }
        else if (SBBufferUtils.compareContent(PropID, SBCryptoProv.SB_OBJPROP_PKCS11_SESSION_HANDLE))
        {
            FSessionHandle = SBCryptoProvUtils.getInt64PropFromBuffer(Value,0);
        }
    }

    @Override
    public void update(TElCPParameters Parameters)
    {
    }

    public TElPKCS11CryptoObject(TElCustomCryptoProvider owner)
    {
        super(owner);
        // reset is required here so that FObjectClass starts at the unknown value and not at 0,
        // which would be treated as a data object.
        reset();
    }

    /**
     * This method reads data object value into a stream.
     * @param stream A stream to hold data object value.
     */
	@Override
	public void getData(TElStream stream)
	{
		// The whole value is written, or nothing if it is null; the local buffer is released in
		// finally even when the write fails.
		final byte[] dataVar = getData();
		try
		{
			stream.write(dataVar, 0, (dataVar != null) ? dataVar.length : 0);
		}
		finally
		{
			byte[][] dataBox = new byte[1][];
			ArrayHelper.initArray(dataBox, 0);
			dataBox[0] = dataVar;
			SBUtils.releaseArray(dataBox);
		}
	}

 	/**
	 * This method reads data object value into a byte array.
	 * 
	 * @return A byte array to hold data object value.
	 */
	@Override
	public byte[] getData()
	{
		// Only classes 0 and 1 are read. Any other class, or an acquired object of a different
		// Java type, yields the empty array. A handle not found in the session raises 88119.
		byte[] result = SBUtils.emptyArray();
		long objectClass = FObjectClass;
		// 0 is CKO_DATA, 1 is CKO_CERTIFICATE
	  if (objectClass == 0L || objectClass == 1L)
	  {
			TElPKCS11SessionInfo session;
			TElPKCS11Object obj;
			session = getSession();
			obj = session.acquireObject(FHandle);
			if (obj == null)
			{
				throw new EElPKCS11CryptoProviderError(88119,
					"Object with the provided handle was not found");
			}
			try
			{
				if (obj instanceof TElPKCS11DataObject)
				{
					result = ((TElPKCS11DataObject)obj).getValue();
				}
				else if(obj instanceof TElPKCS11X509CertificateObject)
				{
					result = ((TElPKCS11X509CertificateObject)obj).getValue();
				}
			}
			finally
			{
				session.releaseObject(new TElPKCS11Object[]{obj});
			}
		}
		return result;
	}

	/**
	 * This method writes the given part of a byte array as the data object value.
	 * 
	 * @param data A byte array holding the new data object value.
	 * @param offset An offset in byte array to read data object value from.
	 * @param length A number of bytes to take.
	 */
	@Override
	public void putData(byte[] data, int offset, int length)
	{
		// Only data objects (class 0) are writable; certificates and unknown classes are rejected
		// with 88124.
		if (FObjectClass != 0L)
		{
				throw new EElPKCS11CryptoProviderError(88124, "Cannot change object");
		}
		TElPKCS11SessionInfo session;
		TElPKCS11Object obj;
		session = getSession();
		obj = session.acquireObject(FHandle);
		if (obj == null)
		{
			throw new EElPKCS11CryptoProviderError(88119,
				"Object with the provided handle was not found");
		}
		try
		{
			if (obj instanceof TElPKCS11DataObject)
			{
				((TElPKCS11DataObject)obj).setValue(SBBufferUtils.cloneArray(data,offset,length));
			}
		}
		finally
		{
			session.releaseObject(new TElPKCS11Object[]{obj});
		}
	}

	/**
	 * This method writes data object value from a stream.
	 * 
	 * @param stream A stream from which object value is read.
	 */
    @Override
    public void putData(TElStream stream)
	{
		// The buffer is sized from the stream's total size, cast to int, and the bytes read are
		// passed on as the new value. The buffer is released in finally.
		byte[] dataVar = (byte[])ArrayHelper.resizeArray(new byte[0], new byte[(int)SBStreams.streamSize(stream)], false, true);
		try
		{
			stream.read(dataVar, 0, (dataVar != null) ? dataVar.length : 0);
			putData(dataVar, 0, (dataVar != null) ? dataVar.length : 0);
		}
		finally
		{
			byte[][] dataBox = new byte[1][];
			ArrayHelper.initArray(dataBox, 0);
			dataBox[0] = dataVar;
			SBUtils.releaseArray(dataBox);
		}
	}
}
