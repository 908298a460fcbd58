/*
 * Wraps one object handle inside an open PKCS #11 session and reads, writes and copies its
 * attributes through the module's library handle. Instances come from either constructor or from
 * the static create methods. Those methods call, by reflection, the
 * create__fpcvirtualclassmethod__ factory on a given class, so a subclass can build its own type;
 * clone relies on this through getClassType. Attribute getters query the token on each call unless
 * readProperties has filled the cached FProp fields. Only the six-argument constructor sets
 * module, session and handle, and attribute calls need all three.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.JNI;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;

public class TElPKCS11Object extends DestructibleObject 
{
	/**
	 * Typed wrapper over a reflective factory call that passes no further arguments and casts the
	 * result to TElPKCS11Object.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{

		public CreateInvoker(MethodRecord record)
		{
			super(record);
		}

		public CreateInvoker(Object target, String s, Class parameterTypes[])
		{
			super(target, s, parameterTypes);
		}

		public CreateInvoker()
		{
		}

		public final TElPKCS11Object invoke()
		{
			return (TElPKCS11Object)invokeObjectFunc(new Object[0]);
		}
	}

	/**
	 * Forwards module, session, slot, handle, mode and provider in the order the six-argument
	 * factory declares them after its Class parameter.
	 */
	public static final class CreateWithArgsInvoker extends VirtualClassMethodInvoker
	{

		public CreateWithArgsInvoker(MethodRecord record)
		{
			super(record);
		}

		public CreateWithArgsInvoker(Object target, String s, Class parameterTypes[])
		{
			super(target, s, parameterTypes);
		}

		public CreateWithArgsInvoker()
		{
		}

		public final TElPKCS11Object invoke(TElPKCS11Module module, TElPKCS11SessionInfo sessionInfo, TElPKCS11SlotInfo slotInfo, long handle, boolean compatibleMode, TElCustomCryptoProvider cryptoProvider)
		{
			return (TElPKCS11Object)invokeObjectFunc(new Object[] {
				module, sessionInfo, slotInfo, handle, compatibleMode, cryptoProvider
			});
		}
	}


	/**
	 * Leaves module, session and handle unset, so any attribute method on such an instance
	 * dereferences a null session.
	 */
	public TElPKCS11Object()
	{
		FSession = null;
		FSlotInfo = null;
		FHandle = 0L;
		FCryptoProvider = null;
		init();
	}

	// Dispatches to the create__fpcvirtualclassmethod__ of the given class
	public static TElPKCS11Object create(Class clazz)
	{
		CreateInvoker invoker = new CreateInvoker();
		CreateInvoker source = new CreateInvoker(clazz, "create__fpcvirtualclassmethod__", (new Class[] {
			Class.class
		}));
		// The method is resolved on a temporary invoker, and its record is then copied into the
		// invoker that is actually called.
		source.fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElPKCS11Object create__fpcvirtualclassmethod__(Class clazz)
	{
		return new TElPKCS11Object();
	}

	public final void setAttribute(long attributeType, long value)
	{
		// The setAttribute overloads write straight to the token and leave the cached FProp values
		// untouched. While FUseCachedProperties is true, a getter keeps returning the value read
		// before the write.
		TElPKCS11Utils.setULongAttribute(obnorix.PKI.TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, attributeType, value);
	}

	public TElPKCS11Object(TElPKCS11Module module, TElPKCS11SessionInfo sessionInfo, TElPKCS11SlotInfo slotInfo, long handle, boolean compatibleMode, TElCustomCryptoProvider cryptoProvider)
	{
		FModule = module;
		FSession = sessionInfo;
		FSlotInfo = slotInfo;
		FHandle = handle;
		FCompatibleMode = compatibleMode;
		FCryptoProvider = cryptoProvider;
		init();
	}

	public static TElPKCS11Object create(Class clazz, TElPKCS11Module module, TElPKCS11SessionInfo sessionInfo, TElPKCS11SlotInfo slotInfo, long handle, boolean compatibleMode, TElCustomCryptoProvider cryptoProvider)
	{
		CreateWithArgsInvoker invoker = new CreateWithArgsInvoker();
		// Resolves the factory with exactly this parameter list on clazz, so the Class argument
		// decides which type is built around the handle.
		CreateWithArgsInvoker source = new CreateWithArgsInvoker(clazz, "create__fpcvirtualclassmethod__", (new Class[] {
			Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, Long.TYPE, Boolean.TYPE, TElCustomCryptoProvider.class
		}));
		source.fpcDeepCopy(invoker);
		return invoker.invoke(module, sessionInfo, slotInfo, handle, compatibleMode, cryptoProvider);
	}

	public static TElPKCS11Object create__fpcvirtualclassmethod__(Class clazz, TElPKCS11Module module, TElPKCS11SessionInfo sessionInfo, TElPKCS11SlotInfo slotInfo, long handle, 
			boolean compatibleMode, TElCustomCryptoProvider cryptoProvider)
	{
		return new TElPKCS11Object(module, sessionInfo, slotInfo, handle, compatibleMode, cryptoProvider);
	}

	public final void setAttribute(long attributeType, boolean value)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, attributeType, value);
	}

	public final void setAttribute(long attributeType, byte value[])
	{
		TElPKCS11Utils.setObjectAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, attributeType, value);
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// References are dropped before the base teardown. Attribute methods must not be called
		// afterwards because they read FSession and FModule.
		FModule = null;
		FSession = null;
		FSlotInfo = null;
		FCryptoProvider = null;
		super.Destroy();
	}

	/**
	 * Copies the token object with C_CopyObject-style semantics, overriding the token, private and
	 * modifiable flags plus any entries in attributes. It returns a new wrapper around the copy's
	 * handle.
	 */
	public final TElPKCS11Object clone(boolean token, boolean isPrivate, boolean modifiable, TElPKCS11AttributeList attributes)
	{
		TElPKCS11AttributeList attributeList;
		boolean ownsList;
		byte buffer[] = {};
		// A caller-supplied list gets the three flags appended to it and is never freed here; only
		// a list built below is owned and released.
		if (attributes != null)
		{
			attributeList = attributes;
			ownsList = false;
		}
		else
		{
			// The template layout follows the module's reported platform alignment, pointer size,
			// long size and padding mode.
			attributeList = new TElPKCS11AttributeList(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
			ownsList = true;
		}
		long newHandle;
		try
		{
			// 1 = token, 2 = private, 368 = modifiable
			attributeList.add(1L, token);
			attributeList.add(2L, isPrivate);
			attributeList.add(368L, modifiable);
			JNI.Pointer pointer = JNI.Pointer.getNull();
			int size[] = new int[1];
			int requiredSize[] = {0};
			// Serializing to a null pointer only reports the required size
			attributeList.serialize(pointer, requiredSize);
			// The first pass filled requiredSize[0]. That value sizes the buffer and becomes the
			// capacity the second pass receives in size[0].
			byte data[] = new byte[requiredSize[0]];
			size[0] = requiredSize[0];
			// The empty buffer is resized to the required length and wrapped as a native pointer,
			// which the second serialize call fills.
			pointer = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray((byte[])ArrayHelper.resize(buffer, data, false, true)));
			attributeList.serialize(pointer, size);
			long count = attributeList.getCount();
			try
			{
				long checkLib = FModule.getHLib();
				long hLib = FModule.getHLib();
				long newHandleOut[] = new long[1];
				// The new object's handle arrives in newHandleOut[0]. It is read before the error
				// check so the variable is set on the success path.
				long result = SBPKCS11Base.c_CopyObject(hLib, FSession.getHandle(), FHandle, pointer, count, newHandleOut);
				newHandle = newHandleOut[0];
				// If the check throws, the inner finally frees the pointer and the outer finally
				// frees an owned list, so no wrapper is created.
				SBPKCS11Base.pkcs11CheckError(checkLib, 21, result);
			}
			finally
			{
				// The pointer is released whether the copy succeeded or failed.
				if (!pointer.isNull())
				{
					pointer.free();
				}
			}
		}
		finally
		{
			if (ownsList)
			{
				Object listHolder[] = {
					attributeList
				};
				SBUtils.freeAndNil(listHolder);
				attributeList = (TElPKCS11AttributeList)listHolder[0];
			}
		}
		// The copy shares module, session, slot, mode and provider with the source. Using
		// getClassType lets a subclass clone into its own type.
		return create(getClassType(), FModule, FSession, FSlotInfo, newHandle, FCompatibleMode, FCryptoProvider);
	}

	public final byte[] getAttribute(long attributeType)
	{
		return TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, attributeType);
	}

	public Class getClassType()
	{
		return obnorix.PKI.TElPKCS11Object.class;
	}

	public TElCustomCryptoProvider getCryptoProvider()
	{
		return FCryptoProvider;
	}

	public long getHandle()
	{
		return FHandle;
	}

	public final boolean getModifiable()
	{
		// With caching off, the token is queried every call, with false passed as the fallback
		// value.
		if (FUseCachedProperties)
			return FPropModifiable;
		else
			return TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 368L, false);
	}

	public final String getObjectLabel()
	{
		// The label is attribute 3, read as bytes and decoded from UTF-8, with an empty array as
		// the fallback.
		if (FUseCachedProperties)
			return FPropLabel;
		else
			return SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 3L, SBUtils.emptyArray()));
	}

	public final int getObjectSize()
	{
		// Returns the snapshot from readProperties, which may itself be -1.
		if (FUseCachedProperties)
			return FPropSize;
		int i;
		try
		{
			long hLib = FModule.getHLib();
			long handle = FSession.getHandle();
			long objectHandle = FHandle;
			long sizeOut[] = new long[1];
			long result = SBPKCS11Base.c_GetObjectSize(hLib, handle, objectHandle, sizeOut);
			// Example: a zero result with sizeOut[0] = 1024 returns 1024. Any nonzero result falls
			// through to -1.
			if ((int)result == 0)
				return (int)sizeOut[0];
		}
		catch (Exception exception)
		{
			// The exception is rethrown only when the default handler asks for it; otherwise the
			// method returns -1.
			if (SBBaseClasses.defaultExceptionHandler(exception, ""))
				throw exception;
		}
		i = -1;
		return i;
	}

	public TSBPKCS11ObjectType getObjectType()
	{
		TSBPKCS11ObjectType unknownType = TSBPKCS11ObjectType.otUnknown;
		// Stays otUnknown, as set by init, unless a subclass assigns FObjectType.
		return FObjectType;
	}

	public final boolean getPrivate()
	{
		if (FUseCachedProperties)
			return FPropPrivate;
		else
			return TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 2L, false);
	}

	public TElPKCS11SessionInfo getSession()
	{
		return FSession;
	}

	public final TElCustomCryptoProvider getSuitableCryptoProvider()
	{
		// Falls back to the shared PKCS #11 provider when none was assigned to this object.
		if (FCryptoProvider == null)
			return SBCryptoProvPKCS11.pkcs11CryptoProvider();
		else
			return FCryptoProvider;
	}

	public final boolean getToken()
	{
		if (FUseCachedProperties)
			return FPropToken;
		else
			return TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 1L, false);
	}

	/**
	 * Both constructors call this, so a new object starts with caching off and its getters read
	 * live values.
	 */
	public void init()
	{
		FObjectType = TSBPKCS11ObjectType.otUnknown;
		FObjectClass = 0xffffffffL;
		FUseCachedProperties = false;
	}

	public void load()
	{
		// Only checks that module, session and slot are all set; it does nothing further here.
		if (FModule == null || FSession == null || FSlotInfo == null)
			throw new EElPKCS11ModuleError(88104, "Object does not belong to any PKCS #11 session");
		else
			return;
	}

	public void readProperties()
	{
		// The flag is set first, and nothing shown here clears it except init. From now on the
		// getters return this snapshot rather than live token values.
		FUseCachedProperties = true;
		FPropToken = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 1L, false);
		FPropPrivate = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 2L, false);
		FPropModifiable = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 368L, false);
		FPropLabel = SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 3L, SBUtils.emptyArray()));
		try
		{
			long hLib = FModule.getHLib();
			long handle = FSession.getHandle();
			long objectHandle = FHandle;
			long sizeOut[] = new long[1];
			long result = SBPKCS11Base.c_GetObjectSize(hLib, handle, objectHandle, sizeOut);
			// Uses the same -1 convention as getObjectSize for a failed size query.
			if ((int)result != 0)
				FPropSize = -1;
			else
				FPropSize = (int)sizeOut[0];
		}
		catch (Exception exception)
		{
			if (SBBaseClasses.defaultExceptionHandler(exception, ""))
				throw exception;
			FPropSize = -1;
		}
	}

	public final void setAttributes(TElPKCS11AttributeList attributeList)
	{
	}

	public void setCryptoProvider(TElCustomCryptoProvider cryptoProvider)
	{
		FCryptoProvider = cryptoProvider;
	}

	public final void setObjectLabel(String s)
	{
		// Stored as UTF-8 under attribute 3, the same attribute getObjectLabel decodes.
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 3L, SBStrUtils.strToUTF8(s));
	}

	protected TSBPKCS11ObjectType FObjectType;
	protected long FObjectClass;
	protected TElCustomCryptoProvider FCryptoProvider;
	protected TElPKCS11Module FModule;
	protected TElPKCS11SessionInfo FSession;
	protected TElPKCS11SlotInfo FSlotInfo;
	/**
	 * Object handle within FSession; every token call pairs it with the session's handle.
	 */
	protected long FHandle;
	/**
	 * Passed unchanged to objects produced by clone.
	 */
	protected boolean FCompatibleMode;
	/**
	 * Chooses between the FProp snapshot and live token queries in every getter.
	 */
	protected boolean FUseCachedProperties;
	protected boolean FPropToken;
	protected boolean FPropPrivate;
	protected boolean FPropModifiable;
	protected String FPropLabel;
	/**
	 * Holds -1 when the size query failed or raised a handled exception.
	 */
	protected int FPropSize;
}
