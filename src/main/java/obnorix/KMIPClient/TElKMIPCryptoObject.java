/*
 * Wraps one object stored on a KMIP server as a generic crypto object, identified by
 * FUniqueIdentifier and classed as certificate or data. reloadObject, or setObjectProp with the
 * unique-identifier property, binds the wrapper to a server ID: it reads the object to pick its
 * class and fetches its ID attribute. getData, getSize and the attribute methods then query the
 * server through the provider's KMIP session. An empty identifier means unbound, and reads then
 * return empty or zero without contacting the server. putData registers new certificate content,
 * and destroyObject deactivates and destroys the server object, then returns the wrapper to
 * unbound.
 */
package obnorix.KMIPClient;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodPointer;
import app.crypto.support.MethodReference;

import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPBasePlaintextKeyValue;
import obnorix.KMIPCommon.TElKMIPCertificateObject;
import obnorix.KMIPCommon.TElKMIPKeyValue;
import obnorix.KMIPCommon.TElKMIPObject;
import obnorix.KMIPCommon.TElKMIPOpaqueObject;
import obnorix.KMIPCommon.TElKMIPPlaintextKeyValue;
import obnorix.KMIPCommon.TElKMIPSecretDataObject;

class TElKMIPCryptoObject extends TElCustomCryptoObject {
	protected String FUniqueIdentifier;
	protected TSBKMIPCryptoObjectType FObjectClass;
	protected byte[] FKeyID;

	public void clear() {
		reset();
	}

	/**
	 * Builds a method pointer to cls's create__fpcvirtualclassmethod__ and invokes it with
	 * AProvider, so a subclass passed as cls runs its own factory; for this class the factory
	 * returns new TElKMIPCryptoObject(AProvider).
	 */
	public static TElKMIPCryptoObject create(Class cls, TElCustomCryptoProvider AProvider) {
		// dispatches to the class's own create__fpcvirtualclassmethod__ (virtual class constructor)
		CreateMethodPointer createMethod = new CreateMethodPointer();
		new CreateMethodPointer(cls, "create__fpcvirtualclassmethod__",
			new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(createMethod);
		return createMethod.invoke(AProvider);
	}

	public TElKMIPCryptoObject() {}

	public TElKMIPCryptoObject(TElCustomCryptoProvider AProvider) {
		super(AProvider);
		// reset leaves the new object unbound: empty identifier, cotUnknown class and an empty key
		// ID.
		reset();
	}

	public static TElKMIPCryptoObject create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProvider AProvider) {
		TElKMIPCryptoObject result;
		result = new TElKMIPCryptoObject(AProvider);
		return result;
	}

	/**
	 * The copy comes from the provider's createObject and must be a TElKMIPCryptoObject, or the
	 * cast throws ClassCastException. Only the identifier and class are carried over, so the
	 * copy's FKeyID is whatever createObject gave it.
	 */
	public TElCustomCryptoObject clone(TElCPParameters AParameters) {
		TElCustomCryptoObject result;
		result = getCryptoProvider().createObject(AParameters);
		TElKMIPCryptoObject kmipObj = (TElKMIPCryptoObject) result;
		kmipObj.FUniqueIdentifier = FUniqueIdentifier;
		kmipObj.FObjectClass = FObjectClass;
		return result;
	}

	public void commit(TElCPParameters AParameters) {
	}

	public final void destroyObject()  {
		// Runs only when bound. Deactivation comes before destruction on the server, and the
		// fields are cleared afterwards so later calls see an unbound object; FKeyID keeps its
		// value.
		if (!SBStrUtils.stringIsEmpty(FUniqueIdentifier)) {
			TElKMIPSession tmp = ((TElKMIPCryptoProvider)(FCryptoProvider)).FKMIPSession;
			tmp.deactivateObjectIfActive(FUniqueIdentifier);
			tmp.destroyObject(FUniqueIdentifier);
			FUniqueIdentifier = "";
		    FObjectClass = TSBKMIPCryptoObjectType.cotUnknown;
		}
	}

	/**
	 * Writes the bytes from getData() and releases the buffer in the finally block even if the
	 * write throws; an unbound object writes zero bytes.
	 */
	public void getData(TElStream AStream)  {
		byte[] buf = null;
		buf = getData();
		try {
			AStream.write(buf, 0, (buf != null) ? buf.length : 0);
		}
		finally {
			byte[][] tmp = new byte[1][];
			tmp[0] = buf;
			SBUtils.releaseArray(tmp);
		}
	}

	public byte[] getData() {
		byte[] result;
		result = SBUtils.emptyArray();
		if (SBStrUtils.stringIsEmpty(FUniqueIdentifier)) {
			return result;
		}
		// Only the certificate and data classes are read back; any other class, cotUnknown
		// included, returns the empty array.
		if (FObjectClass == TSBKMIPCryptoObjectType.cotCert || FObjectClass == TSBKMIPCryptoObjectType.cotData) {
			TElKMIPObject kmipObj = ((TElKMIPCryptoProvider)(FCryptoProvider)).FKMIPSession.readObject(FUniqueIdentifier);
			// The runtime type of the server object picks the source: the certificate value, the
			// key material of secret data, or the opaque data value. Any other type leaves the
			// result empty.
			if (kmipObj instanceof TElKMIPCertificateObject) {
				result = SBUtils.cloneArray(((TElKMIPCertificateObject)(kmipObj)).getCertificateValue());
			}
			else if (kmipObj instanceof TElKMIPSecretDataObject) {
				TElKMIPKeyValue kv = ((TElKMIPSecretDataObject)(kmipObj)).getKeyBlock().getKeyValue();
				if (kv instanceof TElKMIPBasePlaintextKeyValue) {
					result = SBUtils.cloneArray(((TElKMIPPlaintextKeyValue)(kv)).getKeyMaterial());
				}
			}
			else if (kmipObj instanceof TElKMIPOpaqueObject) {
				result = SBUtils.cloneArray(((TElKMIPOpaqueObject)(kmipObj)).getDataValue());
			}
		}
		return result;
	}

	public boolean getIsExportable() {
		return true;
	}

	public boolean getIsPersistent() {
		return true;
	}

	/**
	 * Returns an empty array when unbound; otherwise returns the session's getAttributeValue
	 * result for AType, with buf passed through.
	 */
	public byte[] getObjectAttribute(final byte[] AType, final TSBBoolean ARequired, byte[] buf) {
		byte[] result;
		result = new byte[]{};
		if (!SBStrUtils.stringIsEmpty(FUniqueIdentifier)) {
			result = ((TElKMIPCryptoProvider)(FCryptoProvider)).FKMIPSession.getAttributeValue(FUniqueIdentifier, AType, buf);
		}
		return result;
	}

	public String getObjectHandle() {
		return FUniqueIdentifier;
	}

	/**
	 * Property IDs are compared by content. The identifier comes back as bytes, the type maps
	 * cotCert to X.509 certificate, cotData to data and anything else to unknown, and the ID
	 * returns FKeyID; any other property returns AValue as given.
	 */
	public byte[] getObjectProp(final byte[] APropID, byte[] AValue) {
		byte[] result;
		result = AValue;
		if (SBUtils.compareContent(APropID, TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_KMIP_UNIQUEIDENIFIER))) {
			result = SBUtils.bytesOfString(FUniqueIdentifier);
		}
		else if (SBUtils.compareContent(APropID, TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_OBJECT_TYPE))) {
			result = TByteArrayConst.assign_2(FObjectClass == TSBKMIPCryptoObjectType.cotCert ? SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE : (FObjectClass == TSBKMIPCryptoObjectType.cotData ? SBCryptoProv.SB_OBJTYPE_DATA : SBCryptoProv.SB_OBJTYPE_UNKNOWN));
		}
		else if (SBUtils.compareContent(APropID, TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_ID))) {
			result = FKeyID;
		}
		return result;
	}

	/**
	 * Size depends on the type. Certificate and opaque values give their byte length, or 0 if
	 * null; secret data gives the key block's cryptographic length, which KMIP states in bits. An
	 * empty AID or any other type gives 0.
	 */
	public final int getObjectSize(String AID)  {
		int result;
		result = 0;
		if (!SBStrUtils.stringIsEmpty(AID)) {
			TElKMIPObject kmipObj = ((TElKMIPCryptoProvider)(FCryptoProvider)).FKMIPSession.readObject(AID);
			if (kmipObj instanceof TElKMIPCertificateObject) {
				result = (((TElKMIPCertificateObject)(kmipObj)).getCertificateValue() != null) ? ((TElKMIPCertificateObject)(kmipObj)).getCertificateValue().length : 0;
			}
			else if (kmipObj instanceof TElKMIPSecretDataObject) {
				result = ((TElKMIPSecretDataObject)(kmipObj)).getKeyBlock().getCryptographicLength();
			}
			else if (kmipObj instanceof TElKMIPOpaqueObject) {
				result = (((TElKMIPOpaqueObject)(kmipObj)).getDataValue() != null) ? ((TElKMIPOpaqueObject)(kmipObj)).getDataValue().length : 0;
			}
		}
		return result;
	}

	public long getSize() {
		// Reads the object from the server on every call; no size is cached.
		return SBStrUtils.stringIsEmpty(FUniqueIdentifier) ? 0 : getObjectSize(FUniqueIdentifier);
	}

	public void persistentiate(TElCPParameters AParameters) {
	}

	public void putData(TElStream AStream)  {
		byte[] buf = null;
		// The buffer is sized to the stream's full length, cast to int, and then filled by a
		// single read.
		buf = (byte[])ArrayHelper.resizeArray(new byte[] {}, new byte[(int)(AStream.getLength())], false, true);
		try {
			AStream.read(buf, 0, (buf != null) ? buf.length : 0);
			// Delegates to the byte-array overload, which throws unless this object is a
			// certificate.
			putData(buf, 0, (buf != null) ? buf.length : 0);
		}
		finally {
			byte[][] tmp = new byte[1][];
			tmp[0] = buf;
			SBUtils.releaseArray(tmp);
		}
	}

	public void putData(byte[] ABytes, int AOffset, int ACount)  {
		// Only certificate content may be replaced, so unbound objects and data objects fail with
		// error 88124.
		if (FObjectClass != TSBKMIPCryptoObjectType.cotCert) {
			throw new EElKMIPCryptoProviderError(88124, "Cannot change object");
		}
		TElKMIPSession session = ((TElKMIPCryptoProvider)(FCryptoProvider)).FKMIPSession;
		TElKMIPCertificateObject obj = null;
		obj = new TElKMIPCertificateObject();
		try {
			obj.setCertificateType(1);
			obj.setCertificateValue(SBUtils.cloneArray(ABytes, AOffset, ACount));
			byte[] input = null;
			String[] outName = new String[1];
			input = FKeyID;
			outName[0] = FUniqueIdentifier;
			// FKeyID is passed as input. outName is a one-slot holder preset with the current
			// identifier, and whatever registerObject leaves in it becomes FUniqueIdentifier.
			session.registerObject(obj, input, outName);
			FUniqueIdentifier = outName[0];
		}
		finally {
			// The temporary certificate object is freed whether or not registration succeeds.
			Object[] tempObject = {obj};
			SBUtils.freeAndNil(tempObject);
		}
	}

	/**
	 * An empty AID is ignored and keeps the current binding. Otherwise reset runs first, so a
	 * server object that is not a certificate, secret data or opaque object leaves the wrapper
	 * unbound. Secret data and opaque objects both map to cotData.
	 */
	public final void reloadObject(String AID)  {
		if (!SBStrUtils.stringIsEmpty(AID)) {
			reset();
			TElKMIPSession session = ((TElKMIPCryptoProvider)(FCryptoProvider)).FKMIPSession;
			TElKMIPObject kmipObj = session.readObject(AID);
			if (kmipObj instanceof TElKMIPCertificateObject) {
				FUniqueIdentifier = AID;
				FObjectClass = TSBKMIPCryptoObjectType.cotCert;
				FKeyID = session.getAttributeValue(AID, TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_ID), SBUtils.emptyArray());
			}
			else if (kmipObj instanceof TElKMIPSecretDataObject || kmipObj instanceof TElKMIPOpaqueObject) {
				FUniqueIdentifier = AID;
				FObjectClass = TSBKMIPCryptoObjectType.cotData;
				FKeyID = session.getAttributeValue(AID, TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_ID), SBUtils.emptyArray());
			}
		}
	}

	public void reset() {
		FUniqueIdentifier = "";
		FObjectClass = TSBKMIPCryptoObjectType.cotUnknown;
		FKeyID = new byte[]{};
	}

	public final void setKeyContainer(TElCustomCryptoKeyContainer AValue) {
		FKeyContainer = AValue;
	}

	public void setObjectAttribute(final byte[] AType, final byte[] AValue, boolean AClearPrevious) {
		// Unbound objects ignore the call; bound ones forward the identifier, type and value to
		// the session.
		if (!SBStrUtils.stringIsEmpty(FUniqueIdentifier)) {
			((TElKMIPCryptoProvider)(FCryptoProvider)).FKMIPSession.addEditAttribute(FUniqueIdentifier, AType, AValue);
		}
	}

	public void setObjectProp(byte[] APropID, byte[] AValue) {
		// Only the unique-identifier property is settable, and setting it rebinds through
		// reloadObject; other property IDs are ignored.
		if (SBUtils.compareContent(APropID, TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_KMIP_UNIQUEIDENIFIER))) {
			reloadObject(SBUtils.stringOfBytes(AValue));
		}
	}

	public void update(TElCPParameters AParameters) {
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Typed wrapper over a reflective method pointer, whose invoke casts the function's result to
	 * TElKMIPCryptoObject; create uses it to reach the per-class factory.
	 */
	public static final class CreateMethodPointer extends MethodPointer {
		public CreateMethodPointer() {}

		public CreateMethodPointer(Object target, String methodName, Class[] parameterTypes) {
			super(target, methodName, parameterTypes);
		}

		public CreateMethodPointer(MethodReference method) {
			super(method);
		}

		public final TElKMIPCryptoObject invoke(TElCustomCryptoProvider AProvider) {
			return (TElKMIPCryptoObject) invokeObjectFunc(new Object[]{AProvider});
		}
	}
}
