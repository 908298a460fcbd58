/*
 * Exposes one object held in a built-in key container as a crypto object. Data, property and
 * attribute access all go through the innermost element of the context's FObject, and each acts
 * only when that element reports itself unprotected. FContext and FHandle are the shared state:
 * reset clears both, together with the key container, and refuses while the context still lists
 * acquired objects. The stream overloads of getData and putData route through their byte-array
 * counterparts. create reaches the class-specific factory through CreateInvoker.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * 
 *   Represents a particular cryptographic object built into ObnoRix.
 * 
 */
public class TElBuiltInCryptoObject extends TElCustomCryptoObject {
	/**
	 * When non-null, this is cast to TElBuiltInCryptoKeyContainerObjectContext; its FObject
	 * supplies the element that is read and written, and its FAcquiredObjects can block reset.
	 */
	protected DestructibleObject FContext;
	/**
	 * Zero means no handle, which getObjectHandle reports as an empty string.
	 */
	protected long FHandle;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElBuiltInCryptoObject(TElCustomCryptoProvider AProvider) {
		super(AProvider);
		// Starts the object with no context, handle or key container.
		reset();
	}
	public TElBuiltInCryptoObject() {
	}
	/**
	 * Resets the object.
	 *
	 */
	@Override
	public void clear() {
		// Delegates to reset, so it throws the same error while references remain.
		reset();
	}
	/** {@inheritDoc} */
	@Override
	public TElCustomCryptoObject clone(TElCPParameters Params) {
		return null;
	}
	/**
	 * Does nothing.
	 * @param Params Container &amp; algorithm parameters
	 */
	@Override
	public void commit(TElCPParameters Params) {
	}
	/** {@inheritDoc} */
	@Override
	public boolean getIsExportable() {
		return true;
	}
	/** {@inheritDoc} */
	@Override
	public boolean getIsPersistent() {
		// Persistence is taken from the key container; with no container the result is false.
		return (this.FKeyContainer == null) ? false : this.FKeyContainer.getIsPersistent();
	}
	/** {@inheritDoc} */
	@Override
	public byte[] getObjectAttribute(byte[] AttrID, TSBBoolean Success, byte[] Default ) {
		byte[] result;
		byte[] data = new byte[0 ];
		// Success is cleared first, so every path that does not find the attribute reports false.
		TSBBoolean.assign(false).fpcDeepCopy(Success);
		data = (byte[])(Default);
		// A null context or a null innermost element leaves data at Default.
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement Object = (this.FContext == null) ? null : ((TElBuiltInCryptoKeyContainerObjectContext)this.FContext).FObject.getInnermostElement();
		if (Object != null) {
			// A protected element counts as not found: Default is returned and Success stays
			// false.
			if (Object.getIsUnprotected()) { 
				int i = Object.getAttributes().indexOf(AttrID);
				if (i >= 0) {
					data = (byte[])(Object.getAttributes().getValue(i));
					TSBBoolean.assign(true).fpcDeepCopy(Success);
				}
			}
		}
		result = (byte[])(data);
		return result;
	}
	/**
	 * Returns this object's handle.
	 *
	 */
	@Override
	public String getObjectHandle() {
		String result;
		// Any non-zero handle is turned into a string by getStringFromInt64.
		result = (this.FHandle == 0) ? "" : SBCryptoProvUtils.getStringFromInt64(this.FHandle);
		return result;
	}
	/**
	 * Returns a property of the object.
	 * @param PropID Property ID
	 * @param Default Default value if the property is not set.
	 */
	@Override
	public byte[] getObjectProp(byte[] PropID, byte[] Default ) {
		byte[] result;
		byte[] data = new byte[0 ];
		data = (byte[])(Default);
		if (this.FContext != null) {
			TElBuiltInCryptoKeyContainerFileEncapsulatedElement Object = ((TElBuiltInCryptoKeyContainerObjectContext)this.FContext).FObject.getInnermostElement();
			if (Object != null) {
				if (Object.getIsUnprotected()) { 
					// IDs are compared by content; an unrecognised ID falls through and Default is
					// returned.
					if (SBBufferUtils.compareContent(PropID, SBCryptoProv.SB_OBJPROP_OBJECT_TYPE)) {
						data = ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)Object).FObjectType;
						// A null or empty stored type is reported as SB_OBJTYPE_UNKNOWN.
						if (data == null || data.length == 0) { 
							data = TByteArrayConst.assign_2(SBCryptoProv.SB_OBJTYPE_UNKNOWN);
						}
					}
					else if (SBBufferUtils.compareContent(PropID, SBCryptoProv.SB_OBJPROP_ID)) {
						data = ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)Object).getID();
					}
					else if (SBBufferUtils.compareContent(PropID, SBCryptoProv.SB_OBJPROP_LABEL)) {
						data = ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)Object).getObjLabel();
					}
					else if (SBBufferUtils.compareContent(PropID, SBCryptoProv.SB_OBJPROP_SUBJECT)) {
						data = ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)Object).getSubject();
					}
					else if (SBBufferUtils.compareContent(PropID, SBCryptoProv.SB_OBJPROP_ISSUER)) {
						data = ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)Object).getIssuer();
					}
				}
			}
		}
		result = (byte[])(data);
		return result;
	}
	/**
	 * Returns the object's in-container data size, or -1 if it is not available.
	 *
	 */
	@Override
	public long getSize() {
		long result;
		long ds = 0;
		if (this.FContext != null) {
			TElBuiltInCryptoKeyContainerFileEncapsulatedElement Object = ((TElBuiltInCryptoKeyContainerObjectContext)this.FContext).FObject.getInnermostElement();
			if (Object != null) {
				if (Object.getIsUnprotected()) { 
					// The size is the length of FObjectData, so 32 stored bytes give 32 and null
					// data gives 0; it is -1 for a protected element, a missing element or a
					// missing context.
					ds = (((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)Object).FObjectData != null) ? ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)Object).FObjectData.length : 0;
				}
				else {
					ds = -1;
				}
			} else {
				ds = -1;
			}
		}
		else {
			ds = -1;
		}
		result = ds;
		return result;
	}
	/**
	 * Doesn't do anything.
	 *
	 */
	@Override
	public void persistentiate(TElCPParameters Params) {
	}
	/**
	 * Resets the crypto object.
	 *
	 */
	@Override
	public void reset() {
		if (this.FContext != null) {
			// The error 88147 is thrown before anything is cleared, so all fields stay unchanged
			// while the acquired count is positive.
			if (((TElBuiltInCryptoKeyContainerObjectContext)this.FContext).FAcquiredObjects.getCount() > 0) { 
				throw new EElBuiltInCryptoProviderError(88147, "There exist unreleased references to the object"); 
			}
		}
		this.FContext = null;
		this.FHandle = 0;
		this.FKeyContainer = null;
	}
	/**
	 * Sets the key container of the object.
	 *
	 */
	public final void setKeyContainer(TElCustomCryptoKeyContainer AValue) {
		this.FKeyContainer = AValue;
	}
	/**
	 * Sets an object attribute.
	 * @param AttrID Attribute ID
	 * @param Attribute Attribute value
	 * @param Critical Not used.
	 */
	@Override
	public void setObjectAttribute(byte[] AttrID, byte[] Attribute, boolean Critical) {
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement Object = ((TElBuiltInCryptoKeyContainerObjectContext)this.FContext).FObject.getInnermostElement();
		if (Object != null) {
			if (Object.getIsUnprotected()) { 
				// An attribute ID that is not present is added with flag byte 0, and an existing
				// one is overwritten in place. A protected or missing element is ignored without
				// an error, unlike setObjectProp.
				int i = Object.getAttributes().indexOf(AttrID);
				if (i < 0) {
					Object.getAttributes().add(AttrID, Attribute, (byte) 0);
				}
				else {
					Object.getAttributes().setValue(i, Attribute);
				}
			}
		}
	}
	/**
	 * Sets a property of the built-in crypto object.
	 * @param PropID Property ID
	 * @param Property Property value
	 */
	@Override
	public void setObjectProp(byte[] PropID, byte[] Property) {
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement Object = ((TElBuiltInCryptoKeyContainerObjectContext)this.FContext).FObject.getInnermostElement();
		// A null or protected element throws 88124. An unrecognised PropID on an unprotected
		// element changes nothing and does not throw. Stored values are cloned, so later changes
		// to Property do not reach the element.
		if (Object != null && Object.getIsUnprotected()) {
			if (SBBufferUtils.compareContent(PropID, SBCryptoProv.SB_OBJPROP_OBJECT_TYPE)) {
				((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)Object).FObjectType = SBBufferUtils.cloneArray(Property);
			}
			else if (SBBufferUtils.compareContent(PropID, SBCryptoProv.SB_OBJPROP_ID)) {
				((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)Object).setID(SBBufferUtils.cloneArray(Property));
			}
			else if (SBBufferUtils.compareContent(PropID, SBCryptoProv.SB_OBJPROP_LABEL)) {
				((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)Object).setObjLabel(SBBufferUtils.cloneArray(Property));
			}
			else if (SBBufferUtils.compareContent(PropID, SBCryptoProv.SB_OBJPROP_SUBJECT)) {
				((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)Object).setSubject(SBBufferUtils.cloneArray(Property));
			}
			else if (SBBufferUtils.compareContent(PropID, SBCryptoProv.SB_OBJPROP_ISSUER)) {
				((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)Object).setIssuer(SBBufferUtils.cloneArray(Property));
			}
		}
		else {
			throw new EElBuiltInCryptoProviderError(88124, "Cannot change object");
		}
	}
	/**
	 * Does nothing.
	 * @param Params Operation parameters
	 */
	@Override
	public void update(TElCPParameters Params) {
	}
	/**
	 * Reads the object's data.
	 * @param Stream Stream the data should be written to
	 */
	@Override
	public void getData(TElStream Stream) {
		byte[] data = null;
		data = (byte[])(this.getData());
		try {
			// Writes whatever getData returns, and writes zero bytes when it is null.
			SBStreams.streamWrite(Stream, (byte[])data, 0, (data != null) ? data.length : 0);
		}
		finally
		{
			// The finally block passes the array to SBUtils.releaseArray through a one-element
			// holder, even when the write throws.
			byte[][] holder = new byte[1][];
			ArrayHelper.initArray(holder, 0);
			holder[0] = data;
			SBUtils.releaseArray(holder);
		}
	}
	/**
	 * Returns the object's data.
	 *
	 */
	@Override
	public byte[] getData() {
		byte[] result;
		// Defaults to an empty array when there is no readable element.
		byte[] bufferResult = SBUtils.emptyArray();
		if (this.FContext != null) {
			TElBuiltInCryptoKeyContainerFileEncapsulatedElement Object = ((TElBuiltInCryptoKeyContainerObjectContext)this.FContext).FObject.getInnermostElement();
			if (Object != null) {
				if (Object.getIsUnprotected()) { 
					bufferResult = (byte[])(((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)Object).FObjectData);
				}
			}
		}
		result = bufferResult;
		return result;
	}
	/**
	 * Sets the object's data.
	 * @param Stream Stream the object's data should be read from.
	 */
	@Override
	public void putData(TElStream Stream) {
		// The buffer is sized to the whole stream length, cast to int.
		byte[] b = (byte[])(ArrayHelper.resizeArray(new byte[0 ], new byte[(int)SBStreams.streamSize(Stream) ], false, true));
		try {
			byte[][] holder = new byte[1][];
			ArrayHelper.initArray(holder, 0);
			holder[0] = b;
			// streamRead fills the array through a holder, and b is taken back from holder[0]
			// afterwards.
			SBStreams.streamRead(Stream, holder, 0, (b != null) ? b.length : 0);
			b = holder[0];
			// Stores the bytes through the array overload, which throws 88124 if the object cannot
			// be written; b is released in finally either way.
			this.putData((byte[])(b), 0, (b != null) ? b.length : 0);
		}
		finally
		{
			byte[][] holder = new byte[1][];
			ArrayHelper.initArray(holder, 0);
			holder[0] = b;
			SBUtils.releaseArray(holder);
		}
	}
	/**
	 * Writes the data to the object.
	 * @param Buffer Buffer containing the data to store
	 * @param Offset Offset at which the data to store starts
	 * @param Count Data size
	 */
	@Override
	public void putData(byte[] Buffer, int Offset, int Count) {
		byte[] buf;
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement Object;
		if (this.FContext != null) {
			Object = ((TElBuiltInCryptoKeyContainerObjectContext)this.FContext).FObject.getInnermostElement();
			if (Object != null && Object.getIsUnprotected()) {
				// A copy of Count bytes starting at Offset is stored, so the element does not
				// share the caller's buffer.
				buf = SBBufferUtils.cloneArray((byte[])(Buffer), Offset, Count);
				((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)Object).setObjectData((byte[])(buf));
				return;
			}
		}
		// Reached when there is no context, or when the element is missing or protected.
		throw new EElBuiltInCryptoProviderError(88124, "Cannot change object");
	}
	static public TElBuiltInCryptoObject create(Class CreateParams, TElCustomCryptoProvider AProvider) {
		CreateInvoker invoker = new CreateInvoker();
		// The invoker is bound by name and parameter types against CreateParams, then copied into
		// invoker before it is called.
		new CreateInvoker(CreateParams, "create__fpcvirtualclassmethod__", new Class[]{Class.class,TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(AProvider);
	}
	static public TElBuiltInCryptoObject create__fpcvirtualclassmethod__(Class CreateParams, TElCustomCryptoProvider AProvider) {
		// This base factory ignores CreateParams and builds this class.
		return new TElBuiltInCryptoObject(AProvider);
	}
	static public void fpc_init_typed_consts_helper() {
	}
	static public final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord record) {
			super(record);
		}
		public CreateInvoker(Object obj, String methodName, Class[] paramTypes) {
			super(obj, methodName, paramTypes);
		}
		public CreateInvoker() {
		}
		public final TElBuiltInCryptoObject invoke(TElCustomCryptoProvider AProvider) {
			return (TElBuiltInCryptoObject)invokeObjectFunc(new Object[]{AProvider});
		}
	}
}
