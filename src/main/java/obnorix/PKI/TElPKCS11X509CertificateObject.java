/*
 * Models an X.509 certificate object on a PKCS#11 token and exposes its subject, key ID, issuer,
 * serial number, value, URL, two public-key hashes and a MIDP security domain, all read through
 * TElPKCS11Utils. It uses the module, session and object handle held by the base class. The static
 * create overloads find a factory method by name on a given class and call it through a
 * deep-copied invoker. readProperties stores the attributes in fields; getters return those fields
 * when FUseCachedProperties is set and query the token otherwise. When FCompatibleMode is set,
 * both readProperties and the live getters skip the URL, hash and domain attributes and use empty
 * or unspecified values instead.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;

public class TElPKCS11X509CertificateObject extends TElPKCS11CertificateObject
{
	/**
	 * Resolves the one-parameter create__fpcvirtualclassmethod__ on c and calls it through a deep
	 * copy of the bound invoker, so the class passed in picks the factory.
	 */
	public static TElPKCS11X509CertificateObject create(Class c)
	{
		CreateNoArgsInvoker invoker;
		invoker = new CreateNoArgsInvoker();
		(
			new CreateNoArgsInvoker
			(
				c
				,
				"create__fpcvirtualclassmethod__"
				,
				new Class[]
				{
					Class.class
				}
			)
		).fpcDeepCopy
		(
			invoker
		);
		return 
			invoker.invoke()
		;
	}
	
	public final static class CreateNoArgsInvoker extends VirtualClassMethodInvoker
	{
		/**
		 * Invokes with an empty argument array and casts the result; any other return type fails
		 * with ClassCastException.
		 */
		public final TElPKCS11X509CertificateObject invoke()
		{
			return (TElPKCS11X509CertificateObject)invokeObjectFunc(new Object[0]);
		}
		
		public CreateNoArgsInvoker(MethodRecord value)
		{
			super(value);
		}
		
		public CreateNoArgsInvoker(Object obj, String name, Class[] types)
		{
			super(obj, name, types);
		}
		
		public CreateNoArgsInvoker()
		{
		}
	}
	
	public static TElPKCS11X509CertificateObject create__fpcvirtualclassmethod__(Class methodClassType)
	{
		return new TElPKCS11X509CertificateObject();
	}
	
	public TElPKCS11X509CertificateObject()
	{
		super();
	}
	
	/**
	 * Same lookup for the seven-parameter factory; the six token arguments are forwarded in order.
	 */
	public static TElPKCS11X509CertificateObject create(Class c, TElPKCS11Module lpModule, TElPKCS11SessionInfo lpSession, TElPKCS11SlotInfo slot, long handle, boolean bCache, TElCustomCryptoProvider crProv)
	{
		CreateArgsInvoker invoker;
		invoker = new CreateArgsInvoker();
		(
			new CreateArgsInvoker
			(
				c
				,
				"create__fpcvirtualclassmethod__"
				,
				new Class[]
				{
					Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, long.class, boolean.class, TElCustomCryptoProvider.class
				}
			)
		).fpcDeepCopy
		(
			invoker
		);
		return 
			invoker.invoke(lpModule, lpSession, slot, handle, bCache, crProv)
		;
	}
	
	public final static class CreateArgsInvoker extends VirtualClassMethodInvoker
	{
		public final TElPKCS11X509CertificateObject invoke(TElPKCS11Module lpModule, TElPKCS11SessionInfo lpSession, TElPKCS11SlotInfo slot, long handle, boolean bCache, TElCustomCryptoProvider crProv)
		{
			// handle and bCache are boxed into the array, whose order must match the type list
			// given in create.
			return (TElPKCS11X509CertificateObject)invokeObjectFunc(new Object[]{lpModule, lpSession, slot, handle, bCache, crProv});
		}
		
		public CreateArgsInvoker(MethodRecord value)
		{
			super(value);
		}
		
		public CreateArgsInvoker(Object obj, String name, Class[] types)
		{
			super(obj, name, types);
		}
		
		public CreateArgsInvoker()
		{
		}
	}
	
	/**
	 * methodClassType is not read; the arguments go straight to the constructor.
	 */
	public static TElPKCS11X509CertificateObject create__fpcvirtualclassmethod__(Class methodClassType, TElPKCS11Module lpModule, TElPKCS11SessionInfo lpSession, TElPKCS11SlotInfo slot, long handle, boolean bCache, TElCustomCryptoProvider crProv)
	{
		return new TElPKCS11X509CertificateObject(lpModule, lpSession, slot, handle, bCache, crProv);
	}
	
	public TElPKCS11X509CertificateObject(TElPKCS11Module lpModule, TElPKCS11SessionInfo lpSession, TElPKCS11SlotInfo slot, long handle, boolean bCache, TElCustomCryptoProvider crProv)
	{
		super(lpModule, lpSession, slot, handle, bCache, crProv);
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Snapshots of attribute codes 257, 258, 129, 130 and 17, set by readProperties. Each stays
	 * null until readProperties runs and is returned only while FUseCachedProperties is set.
	 */
	protected byte[] FPropSubject;
	
	protected byte[] FPropKeyID;
	
	protected byte[] FPropIssuer;
	
	protected byte[] FPropSerialNumber;
	
	protected byte[] FPropValue;
	
	/**
	 * Decoded as UTF-8 from attribute 137, or "" when readProperties ran in compatible mode.
	 */
	protected String FPropURL;
	
	/**
	 * This hash and the next come from attributes 138 and 139 and are set to the empty array in
	 * compatible mode.
	 */
	protected byte[] FPropSubjectPublicKeyHash;
	
	protected byte[] FPropIssuerPublicKeyHash;
	
	/**
	 * Mapped from numeric attribute 136. It holds msdUnspecified for any value outside 1..3 and in
	 * compatible mode, and Destroy leaves it unchanged.
	 */
	protected TSBPKCS11MIDPSecurityDomain FPropMIDPSecurityDomain;
	
	/**
	 * Releases the seven byte-array snapshots through holders and writes each slot back to its
	 * field. FPropURL is a String, so it is cleared to "" separately, and FPropMIDPSecurityDomain
	 * is not reset.
	 */
	@Override
	public void Destroy()
	{
		// release the cached attribute buffers through single-element holders
		byte[][] subjectRef = new byte[1][];
		ArrayHelper.initElement(subjectRef, 0);
		subjectRef[0] = FPropSubject;
		byte[][] keyIdRef = new byte[1][];
		ArrayHelper.initElement(keyIdRef, 0);
		keyIdRef[0] = FPropKeyID;
		byte[][] issuerRef = new byte[1][];
		ArrayHelper.initElement(issuerRef, 0);
		issuerRef[0] = FPropIssuer;
		byte[][] serialNumberRef = new byte[1][];
		ArrayHelper.initElement(serialNumberRef, 0);
		serialNumberRef[0] = FPropSerialNumber;
		byte[][] valueRef = new byte[1][];
		ArrayHelper.initElement(valueRef, 0);
		valueRef[0] = FPropValue;
		byte[][] subjectKeyHashRef = new byte[1][];
		ArrayHelper.initElement(subjectKeyHashRef, 0);
		subjectKeyHashRef[0] = FPropSubjectPublicKeyHash;
		byte[][] issuerKeyHashRef = new byte[1][];
		ArrayHelper.initElement(issuerKeyHashRef, 0);
		issuerKeyHashRef[0] = FPropIssuerPublicKeyHash;
		SBUtils.releaseArrays(subjectRef, keyIdRef, issuerRef, serialNumberRef, valueRef, subjectKeyHashRef, issuerKeyHashRef);
		FPropSubject = subjectRef[0];
		FPropKeyID = keyIdRef[0];
		FPropIssuer = issuerRef[0];
		FPropSerialNumber = serialNumberRef[0];
		FPropValue = valueRef[0];
		FPropSubjectPublicKeyHash = subjectKeyHashRef[0];
		FPropIssuerPublicKeyHash = issuerKeyHashRef[0];
		FPropURL = "";
		super.Destroy();
	}
	
	@Override
	public Class getClassType()
	{
		return TElPKCS11X509CertificateObject.class;
	}
	
	@Override
	public void init()
	{
		// Sets the type tag for an X.509 certificate and the numeric object class 1.
		FObjectType = TSBPKCS11ObjectType.otX509Certificate;
		FObjectClass = 1L;
	}
	
	@Override
	public void load()
	{
		super.load();
	}
	
	@Override
	public void readProperties()
	{
		// The base properties and the five always-present buffers are read first; the remaining
		// four depend on compatible mode.
		super.readProperties();
		FPropSubject = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, SBUtils.emptyArray());
		FPropKeyID = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 258L, SBUtils.emptyArray());
		FPropIssuer = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 129L, SBUtils.emptyArray());
		FPropSerialNumber = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 130L, SBUtils.emptyArray());
		FPropValue = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 17L, SBUtils.emptyArray());
		// In compatible mode the four attributes below are not read and fixed defaults are stored
		// instead, matching what the live getters return in that mode, so values agree whether
		// caching is on or off.
		if (!FCompatibleMode)
		{
			FPropURL = SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 137L, SBUtils.emptyArray()));
			FPropSubjectPublicKeyHash = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 138L, SBUtils.emptyArray());
			FPropIssuerPublicKeyHash = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 139L, SBUtils.emptyArray());
			// The long is cast to int before matching, so only its low 32 bits count. For example,
			// 4294967297 (2^32 + 1) becomes 1 and maps to msdManufacturer, while the default 0
			// maps to msdUnspecified.
			switch ((int)(TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 136L, 0L)))
			{
				case 1: FPropMIDPSecurityDomain = TSBPKCS11MIDPSecurityDomain.msdManufacturer; break;
				case 2: FPropMIDPSecurityDomain = TSBPKCS11MIDPSecurityDomain.msdOperator; break;
				case 3: FPropMIDPSecurityDomain = TSBPKCS11MIDPSecurityDomain.msdThirdParty; break;
				default: FPropMIDPSecurityDomain = TSBPKCS11MIDPSecurityDomain.msdUnspecified;
			}
		}
		else
		{
			FPropURL = "";
			FPropSubjectPublicKeyHash = SBUtils.emptyArray();
			FPropIssuerPublicKeyHash = SBUtils.emptyArray();
			FPropMIDPSecurityDomain = TSBPKCS11MIDPSecurityDomain.msdUnspecified;
		}
	}
	
	public final byte[] getSubject()
	{
		return ((!FUseCachedProperties) ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, SBUtils.emptyArray())) : (FPropSubject));
	}
	
	public final byte[] getKeyID()
	{
		return ((!FUseCachedProperties) ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 258L, SBUtils.emptyArray())) : (FPropKeyID));
	}
	
	/**
	 * Writes to attribute 258 on the token only; FPropKeyID keeps its old value until
	 * readProperties runs again.
	 */
	public final void setKeyID(byte[] l)
	{
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 258L, l);
	}
	
	public final byte[] getIssuer()
	{
		return ((!FUseCachedProperties) ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 129L, SBUtils.emptyArray())) : (FPropIssuer));
	}
	
	/**
	 * Same write-through rule, for attribute 129.
	 */
	public final void setIssuer(byte[] l)
	{
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 129L, l);
	}
	
	public final byte[] getSerialNumber()
	{
		return ((!FUseCachedProperties) ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 130L, SBUtils.emptyArray())) : (FPropSerialNumber));
	}
	
	public final void setSerialNumber(byte[] l)
	{
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 130L, l);
	}
	
	/**
	 * Reads attribute 17 live, or returns FPropValue when caching; getValue returns exactly this.
	 */
	public final byte[] getCertValue()
	{
		SBUtils.emptyArray();
		return ((!FUseCachedProperties) ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 17L, SBUtils.emptyArray())) : (FPropValue));
	}
	
	public final byte[] getValue()
	{
		return getCertValue();
	}
	
	public final String getURL()
	{
		// The cache check comes before the compatible-mode check. A snapshot taken outside
		// compatible mode is therefore still returned after FCompatibleMode is set; live reads in
		// compatible mode give "".
		return ((!FUseCachedProperties) ? ((!FCompatibleMode) ? (SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 137L, SBUtils.emptyArray()))) : ("")) : (FPropURL));
	}
	
	public final byte[] getSubjectPublicKeyHash()
	{
		// Same order of checks as getURL, with the empty array in place of "" in compatible mode.
		return ((!FUseCachedProperties) ? ((!FCompatibleMode) ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 138L, SBUtils.emptyArray())) : (SBUtils.emptyArray())) : (FPropSubjectPublicKeyHash));
	}
	
	public final byte[] getIssuerPublicKeyHash()
	{
		return ((!FUseCachedProperties) ? ((!FCompatibleMode) ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 139L, SBUtils.emptyArray())) : (SBUtils.emptyArray())) : (FPropIssuerPublicKeyHash));
	}
	
	public final TSBPKCS11MIDPSecurityDomain getMIDPSecurityDomain()
	{
		// Cache first, then compatible mode, then a live read of attribute 136 using the same int
		// cast as readProperties, so both paths map any value the same way.
		if (!FUseCachedProperties)
		{
			if (!FCompatibleMode)
			{
				int domain;
				domain = (int) TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 136L, 0L);
				// values 1..3 map to manufacturer, operator and third party
				if (domain >= 1)
				{
					// Shifts the value down by one: a domain of 3 hits case 2 and gives
					// msdThirdParty, 4 matches no case, and 0 or a negative value skips the
					// switch; both of the last two end at msdUnspecified.
					switch (domain - 1)
					{
						case 0: return TSBPKCS11MIDPSecurityDomain.msdManufacturer;
						case 1: return TSBPKCS11MIDPSecurityDomain.msdOperator;
						case 2: return TSBPKCS11MIDPSecurityDomain.msdThirdParty;
					}
				}
				return TSBPKCS11MIDPSecurityDomain.msdUnspecified;
			}
			else
			{
				return TSBPKCS11MIDPSecurityDomain.msdUnspecified;
			}
		}
		else
		{
			return FPropMIDPSecurityDomain;
		}
	}
}
