/*
 * Models an X.509 attribute certificate object held on a PKCS#11 token, reading and writing its
 * byte-buffer attributes through TElPKCS11Utils with the module, session handle and object handle
 * kept by the base class. Instances come either from the constructors or from the static create
 * overloads, which look up a static factory by name on a given class and call it through an
 * invoker. readProperties copies five attributes into cached fields. Each getter returns that
 * cached copy when FUseCachedProperties is set and otherwise asks the token again. Setters write
 * to the token without touching the cached copy, and Destroy releases the cached buffers before
 * the base class tears down.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;

public class TElPKCS11X509AttributeCertificateObject extends TElPKCS11CertificateObject
{
	/**
	 * Builds the object by looking up the one-parameter static create__fpcvirtualclassmethod__ on
	 * c rather than calling a constructor, so the factory that runs is chosen by the class passed
	 * in.
	 */
	public static TElPKCS11X509AttributeCertificateObject create(Class c)
	{
		CreateNoArgsInvoker invoker;
		// The empty invoker receives a deep copy of the temporary one bound to c, and only this
		// copy is called; the bound temporary is discarded after the copy.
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
		 * Calls the bound method with an empty argument array and casts the result, so a bound
		 * method returning an unrelated type fails here with ClassCastException.
		 */
		public final TElPKCS11X509AttributeCertificateObject invoke()
		{
			return (TElPKCS11X509AttributeCertificateObject)invokeObjectFunc(new Object[0]);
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
	
	/**
	 * Lookup target for create(Class); methodClassType is not read, and the result is built by the
	 * no-argument constructor.
	 */
	public static TElPKCS11X509AttributeCertificateObject create__fpcvirtualclassmethod__(Class methodClassType)
	{
		return new TElPKCS11X509AttributeCertificateObject();
	}
	
	public TElPKCS11X509AttributeCertificateObject()
	{
		super();
	}
	
	/**
	 * Resolves the seven-parameter create__fpcvirtualclassmethod__ on c and forwards the module,
	 * session, slot, object handle, caching flag and crypto provider to it unchanged.
	 */
	public static TElPKCS11X509AttributeCertificateObject create(Class c, TElPKCS11Module lpModule, TElPKCS11SessionInfo lpSession, TElPKCS11SlotInfo slot, long handle, boolean bCache, TElCustomCryptoProvider crProv)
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
		public final TElPKCS11X509AttributeCertificateObject invoke(TElPKCS11Module lpModule, TElPKCS11SessionInfo lpSession, TElPKCS11SlotInfo slot, long handle, boolean bCache, TElCustomCryptoProvider crProv)
		{
			// handle and bCache are boxed to Long and Boolean, and the order of this array must
			// match the parameter types listed in create.
			return (TElPKCS11X509AttributeCertificateObject)invokeObjectFunc(new Object[]{lpModule, lpSession, slot, handle, bCache, crProv});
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
	
	public static TElPKCS11X509AttributeCertificateObject create__fpcvirtualclassmethod__(Class methodClassType, TElPKCS11Module lpModule, TElPKCS11SessionInfo lpSession, TElPKCS11SlotInfo slot, long handle, boolean bCache, TElCustomCryptoProvider crProv)
	{
		// methodClassType is ignored; every other argument goes straight to the token-bound
		// constructor.
		return new TElPKCS11X509AttributeCertificateObject(lpModule, lpSession, slot, handle, bCache, crProv);
	}
	
	public TElPKCS11X509AttributeCertificateObject(TElPKCS11Module lpModule, TElPKCS11SessionInfo lpSession, TElPKCS11SlotInfo slot, long handle, boolean bCache, TElCustomCryptoProvider crProv)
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
	 * This field and the four below are snapshots of attribute codes 132, 131, 130, 133 and 17,
	 * filled by readProperties. Each stays null until readProperties runs and is returned by its
	 * getter only while FUseCachedProperties is set.
	 */
	protected byte[] FPropOwner;
	
	protected byte[] FPropACIssuer;
	
	protected byte[] FPropSerialNumber;
	
	protected byte[] FPropAttrTypes;
	
	protected byte[] FPropValue;
	
	/**
	 * Each field is put into a one-element holder so SBUtils.releaseArrays can replace the
	 * reference. The field is then reassigned from its holder, so whatever releaseArrays leaves in
	 * a slot becomes the field's new value. super.Destroy runs only after all five buffers are
	 * handled.
	 */
	@Override
	public void Destroy()
	{
		// release the cached attribute buffers through single-element holders
		byte[][] ownerRef = new byte[1][];
		ArrayHelper.initElement(ownerRef, 0);
		ownerRef[0] = FPropOwner;
		byte[][] acIssuerRef = new byte[1][];
		ArrayHelper.initElement(acIssuerRef, 0);
		acIssuerRef[0] = FPropACIssuer;
		byte[][] serialNumberRef = new byte[1][];
		ArrayHelper.initElement(serialNumberRef, 0);
		serialNumberRef[0] = FPropSerialNumber;
		byte[][] attrTypesRef = new byte[1][];
		ArrayHelper.initElement(attrTypesRef, 0);
		attrTypesRef[0] = FPropAttrTypes;
		byte[][] valueRef = new byte[1][];
		ArrayHelper.initElement(valueRef, 0);
		valueRef[0] = FPropValue;
		SBUtils.releaseArrays(ownerRef, acIssuerRef, serialNumberRef, attrTypesRef, valueRef);
		FPropOwner = ownerRef[0];
		FPropACIssuer = acIssuerRef[0];
		FPropSerialNumber = serialNumberRef[0];
		FPropAttrTypes = attrTypesRef[0];
		FPropValue = valueRef[0];
		super.Destroy();
	}
	
	@Override
	public Class getClassType()
	{
		return TElPKCS11X509AttributeCertificateObject.class;
	}
	
	/**
	 * Sets the object-type tag and the numeric object class 1 for an attribute certificate.
	 */
	@Override
	public void init()
	{
		FObjectType = TSBPKCS11ObjectType.otX509AttributeCertificate;
		FObjectClass = 1L;
	}
	
	@Override
	public void load()
	{
		super.load();
	}
	
	/**
	 * Base properties are read first, then five buffer attributes are fetched from object FHandle
	 * in the current session, each with SBUtils.emptyArray() as its default. FSession must be
	 * non-null, or getHandle throws NullPointerException.
	 */
	@Override
	public void readProperties()
	{
		super.readProperties();
		FPropOwner = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 132L, SBUtils.emptyArray());
		FPropACIssuer = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 131L, SBUtils.emptyArray());
		FPropSerialNumber = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 130L, SBUtils.emptyArray());
		FPropAttrTypes = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 133L, SBUtils.emptyArray());
		FPropValue = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 17L, SBUtils.emptyArray());
	}
	
	/**
	 * With caching off, each call reads attribute 132 from the token again. With caching on, it
	 * returns FPropOwner as last read, so later changes on the token are not seen until
	 * readProperties runs again.
	 */
	public final byte[] getOwner()
	{
		return ((!FUseCachedProperties) ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 132L, SBUtils.emptyArray())) : (FPropOwner));
	}
	
	public final byte[] getACIssuer()
	{
		return ((!FUseCachedProperties) ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 131L, SBUtils.emptyArray())) : (FPropACIssuer));
	}
	
	/**
	 * Writes l straight to attribute 131 on the token. FPropACIssuer is not updated, so with
	 * caching on, getACIssuer keeps returning the older value until readProperties runs again.
	 */
	public final void setACIssuer(byte[] l)
	{
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 131L, l);
	}
	
	public final byte[] getSerialNumber()
	{
		return ((!FUseCachedProperties) ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 130L, SBUtils.emptyArray())) : (FPropSerialNumber));
	}
	
	/**
	 * Same write-through rule as setACIssuer, for attribute 130 and FPropSerialNumber.
	 */
	public final void setSerialNumber(byte[] l)
	{
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 130L, l);
	}
	
	public final byte[] getAttrTypes()
	{
		return ((!FUseCachedProperties) ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 133L, SBUtils.emptyArray())) : (FPropAttrTypes));
	}
	
	/**
	 * Same write-through rule, for attribute 133; FPropAttrTypes stays as last read.
	 */
	public final void setAttrTypes(byte[] l)
	{
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 133L, l);
	}
	
	/**
	 * Reads attribute 17 from the token or returns FPropValue, under the same caching rule as the
	 * other getters.
	 */
	public final byte[] getValue()
	{
		return ((!FUseCachedProperties) ? (TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 17L, SBUtils.emptyArray())) : (FPropValue));
	}
}
