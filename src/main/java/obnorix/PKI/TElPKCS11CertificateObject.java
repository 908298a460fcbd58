/*
 * Represents a PKCS#11 certificate object on a token and exposes its category, type, check value,
 * start and end dates and trusted flag. Each getter either queries the token live through
 * TElPKCS11Utils, using the inherited module, session handle and object handle, or returns the
 * fields that readProperties filled when FUseCachedProperties is set. In compatible mode only the
 * certificate type is read from the token; the other values fall back to fixed defaults and the
 * setters do nothing. Instances are built directly or through the create overloads, which dispatch
 * by name to a factory method chosen by the Class argument.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;

public class TElPKCS11CertificateObject extends TElPKCS11Object
{
	/**
	 * Cached copies filled by readProperties; the getters return them only while
	 * FUseCachedProperties is set.
	 */
	protected TSBPKCS11CertCategory FPropCertCategory;
	protected int FPropCertType;
	protected byte[] FPropChecksum;
	protected java.util.Date FPropEndDate;
	protected java.util.Date FPropStartDate;
	protected boolean FPropTrusted;
	// Property Access Functions
	public final TSBPKCS11CertCategory getCertCategory() 
	{
		TSBPKCS11CertCategory result;
		// Stays ccUnspecified when live reading is on but compatible mode skips the switch below.
		result = TSBPKCS11CertCategory.ccUnspecified;
		if (!FUseCachedProperties)
		{
			if (!FCompatibleMode)
				// 1 = token user, 2 = authority, 3 = other entity
				switch ((int) TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_CERTIFICATE_CATEGORY, 0))
				{
					case 1: 
						result = TSBPKCS11CertCategory.ccTokenUser;
						break;
					case 2: 
						result = TSBPKCS11CertCategory.ccAuthority;
						break;
					case 3: 
						result = TSBPKCS11CertCategory.ccOtherEntity;
						break;
					// Any code outside 1 to 3, including the fallback 0 passed above, maps to
					// ccUnspecified.
					default: 
						result = TSBPKCS11CertCategory.ccUnspecified;
						break;
				}
		}
		else
			result = FPropCertCategory;
		return result;
	}
	
	public final int getCertType() 
	{
		int result;
		// Unlike the other getters, the type is read even in compatible mode, and the long
		// attribute is narrowed to int.
		if (!FUseCachedProperties)
			result = (int) TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_CERTIFICATE_TYPE, 0);
		else
			result = FPropCertType;
		return result;
	}
	
	public final byte[] getChecksum() 
	{
		byte[] result;
		if (!FUseCachedProperties)
		{
			// Compatible mode never queries CKA_CHECK_VALUE and yields an empty array instead.
			if (!FCompatibleMode)
				result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_CHECK_VALUE, SBUtils.emptyArray());
			else
				result = SBUtils.emptyArray();
		}
		else
			result = FPropChecksum;
		return result;
	}
	
	@Override
	public Class getClassType() 
	{
		return TElPKCS11CertificateObject.class;
	}
	
	public final java.util.Date getEndDate() 
	{
		java.util.Date result;
		if (!FUseCachedProperties)
		{
			// The fallback and the compatible-mode result are both the date for OA value 0, so
			// callers see the same placeholder whether the token call falls back or compatible
			// mode skips it.
			if (!FCompatibleMode)
				result = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_END_DATE, SBDateUtils.dateTimeFromOADate(0));
			else
				result = SBDateUtils.dateTimeFromOADate(0);
		}
		else
			result = FPropEndDate;
		return result;
	}
	
	public final java.util.Date getStartDate() 
	{
		java.util.Date result;
		if (!FUseCachedProperties)
		{
			if (!FCompatibleMode)
				result = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_START_DATE, SBDateUtils.dateTimeFromOADate(0));
			else
				result = SBDateUtils.dateTimeFromOADate(0);
		}
		else
			result = FPropStartDate;
		return result;
	}
	
	public final boolean getTrusted() 
	{
		boolean result;
		if (!FUseCachedProperties)
		{
			// Compatible mode never asks the token, so such objects report false.
			if (!FCompatibleMode)
				result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_TRUSTED, false);
			else
				result = false;
		}
		else
			result = FPropTrusted;
		return result;
	}
	
	@Override
	public void Destroy()
	{
		// The checksum is passed to SBUtils.releaseArray through a one-slot holder array, and
		// whatever the slot holds afterwards is stored back before the superclass finishes its own
		// teardown.
		byte[][] attmp_0 = new byte[1][];
		ArrayHelper.initArray(attmp_0, 0);
		attmp_0[0] = FPropChecksum;
		SBUtils.releaseArray(attmp_0);
		FPropChecksum = attmp_0[0];
		super.Destroy();
	}
	
	@Override
	public void init()
	{
		// Tags the instance as a certificate, both in the library's own object-type enum and as
		// the CKO_CERTIFICATE class code.
		FObjectType = TSBPKCS11ObjectType.otCertificate;
		FObjectClass = SBPKCS11Base.CKO_CERTIFICATE;
	}
	
	@Override
	public void load()
	{
		super.load();
	}
	
	@Override
	public void readProperties()
	{
		// Base properties are read first; then each certificate attribute is fetched once and
		// stored, so the cached getters need no further token calls.
		super.readProperties();
		FPropCertType = (int) TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_CERTIFICATE_TYPE, 0);
		if (!FCompatibleMode)
		{
			FPropTrusted = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_TRUSTED, false);
			// 1 = token user, 2 = authority, 3 = other entity
			switch ((int) TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_CERTIFICATE_CATEGORY, 0))
			{
				case 1: 
					FPropCertCategory = TSBPKCS11CertCategory.ccTokenUser;
					break;
				case 2: 
					FPropCertCategory = TSBPKCS11CertCategory.ccAuthority;
					break;
				case 3: 
					FPropCertCategory = TSBPKCS11CertCategory.ccOtherEntity;
					break;
				default: 
					FPropCertCategory = TSBPKCS11CertCategory.ccUnspecified;
					break;
			}
			FPropChecksum = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_CHECK_VALUE, SBUtils.emptyArray());
			FPropStartDate = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_START_DATE, SBDateUtils.dateTimeFromOADate(0));
			FPropEndDate = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_END_DATE, SBDateUtils.dateTimeFromOADate(0));
		}
		else
		{
			// These are the same defaults the live getters return in compatible mode, so cached
			// and live reads agree.
			FPropCertCategory = TSBPKCS11CertCategory.ccUnspecified;
			FPropTrusted = false;
			FPropChecksum = SBUtils.emptyArray();
			FPropStartDate = SBDateUtils.dateTimeFromOADate(0);
			FPropEndDate = SBDateUtils.dateTimeFromOADate(0);
		}
	}
	
	public final void setEndDate(java.util.Date value) 
	{
		// Writes straight to the token and leaves FPropEndDate untouched, so with cached
		// properties on, getEndDate keeps the value from the last readProperties. In compatible
		// mode the call is silently ignored.
		if (!FCompatibleMode)
			TElPKCS11Utils.setDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_END_DATE, value);
	}
	
	public final void setStartDate(java.util.Date value) 
	{
		if (!FCompatibleMode)
			TElPKCS11Utils.setDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_START_DATE, value);
	}
	
	public final void setTrusted(boolean value) 
	{
		// As with the date setters, FPropTrusted is not updated, and nothing is written in
		// compatible mode.
		if (!FCompatibleMode)
			TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Base.CKA_TRUSTED, value);
	}
	
	// fpc specific
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Stores nothing itself; every argument goes to the base constructor.
	 */
	public TElPKCS11CertificateObject(TElPKCS11Module hModule, TElPKCS11SessionInfo hSession, TElPKCS11SlotInfo hSlot, long hHandle, boolean bCompatibleMode, TElCustomCryptoProvider cryptoProvider) 
	{
		super(hModule, hSession, hSlot, hHandle, bCompatibleMode, cryptoProvider);
	}
	
	public TElPKCS11CertificateObject() 
	{
		super();
	}
	
	public static TElPKCS11CertificateObject create(Class cls) 
	{
		// An empty invoker receives, through fpcDeepCopy, the state of one bound to the method
		// named create__fpcvirtualclassmethod__ on cls, so the factory is looked up from cls
		// rather than being fixed to this class.
		NoArgCreateInvoker invoker = new NoArgCreateInvoker();
		NoArgCreateInvoker tmp0 = new NoArgCreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}); 
		tmp0.fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	/**
	 * Target of the by-name lookup in create(Class); builds the object with the no-argument
	 * constructor.
	 */
	public static TElPKCS11CertificateObject create__fpcvirtualclassmethod__(Class cls) 
	{
		return new TElPKCS11CertificateObject();
	}
	
	public static TElPKCS11CertificateObject create(Class cls, TElPKCS11Module hModule, TElPKCS11SessionInfo hSession, TElPKCS11SlotInfo hSlot, long hHandle, boolean bCompatibleMode, TElCustomCryptoProvider cryptoProvider) 
	{
		CreateInvoker invoker = new CreateInvoker();
		// The parameter-type list, leading Class included, must match the seven-argument
		// create__fpcvirtualclassmethod__ below for the lookup by name.
		CreateInvoker tmp0 = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, long.class, boolean.class, TElCustomCryptoProvider.class}); 
		tmp0.fpcDeepCopy(invoker);
		return invoker.invoke(hModule, hSession, hSlot, hHandle, bCompatibleMode, cryptoProvider);
	}
	
	public static TElPKCS11CertificateObject create__fpcvirtualclassmethod__(Class cls, TElPKCS11Module hModule, TElPKCS11SessionInfo hSession, TElPKCS11SlotInfo hSlot, long hHandle, boolean bCompatibleMode, TElCustomCryptoProvider cryptoProvider) 
	{
		return new TElPKCS11CertificateObject(hModule, hSession, hSlot, hHandle, bCompatibleMode, cryptoProvider);
	}
	
	/**
	 * Typed wrapper that boxes the handle and the flag as Long and Boolean and casts the invoked
	 * result back to this class.
	 */
	public final static class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord m) 
		{
			super(m);
		}
		
		public CreateInvoker(Object invokedObject, String methodName, Class[] paramTypes) 
		{
			super(invokedObject, methodName, paramTypes);
		}
		
		public CreateInvoker()
		{
			super();
		}
		
		public final TElPKCS11CertificateObject invoke(TElPKCS11Module hModule, TElPKCS11SessionInfo hSession, TElPKCS11SlotInfo hSlot, long hHandle, boolean bCompatibleMode, TElCustomCryptoProvider cryptoProvider) 
		{
			return (TElPKCS11CertificateObject)invokeObjectFunc(new Object[]{hModule, hSession, hSlot, Long.valueOf(hHandle), Boolean.valueOf(bCompatibleMode), cryptoProvider});
		}
	}
	
	
	
	/**
	 * No-argument counterpart used by create(Class); it passes an empty argument array.
	 */
	public final static class NoArgCreateInvoker extends VirtualClassMethodInvoker
	{
		public NoArgCreateInvoker(MethodRecord m) 
		{
			super(m);
		}
		
		public NoArgCreateInvoker(Object invokedObject, String methodName, Class[] paramTypes) 
		{
			super(invokedObject, methodName, paramTypes);
		}
		
		public NoArgCreateInvoker()
		{
			super();
		}
		
		public final TElPKCS11CertificateObject invoke() 
		{
			return (TElPKCS11CertificateObject)invokeObjectFunc(new Object[]{});
		}
	}
	
	
	
}
