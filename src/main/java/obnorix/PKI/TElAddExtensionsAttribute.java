/*
 * Holds a CMC control attribute that pairs a PKI data reference and a list of certificate
 * references with a set of certificate extensions, and converts it to and from its DER form.
 * loadFromBuffer checks the SEQUENCE { INTEGER, SEQUENCE OF INTEGER, SEQUENCE OF extension }
 * layout and rebuilds the fields, parsing each extension into FExtensions through a
 * TElExtensionReader. saveToBuffer writes the same layout, taking the extension bytes from a
 * TElExtensionWriter. getOID returns a fixed OID for this attribute type, and create obtains
 * instances through a CreateInvoker built on the class it is given.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCertificateExtensions;
import obnorix.Base.TElExtensionReader;
import obnorix.Base.TElExtensionWriter;
import obnorix.Base.TSBInteger;

/**
 * FExtensions is created in the constructor, refilled by loadFromBuffer and freed in Destroy.
 */
public class TElAddExtensionsAttribute extends TElControlAttribute {
	int FPKIDataReference;
	int[] FCertReferences;
	TElCertificateExtensions FExtensions;

	/**
	 * Returns the stored array itself, so changes made by the caller reach this object;
	 * setCertReferences stores a clone instead.
	 */
	public final int[] getCertReferences() {
		int[] Result;
		
		Result = FCertReferences;
		return Result;
	}
	
	public final TElCertificateExtensions getCertificateExtensions() {
		TElCertificateExtensions Result;
		
		Result = FExtensions;
		return Result;
	}
	public final TElCertificateExtensions getExtensions() {
		return getCertificateExtensions();
	}
	
	@Override
	public byte[] getOID() {
		byte[] Result;
		
		Result = TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_ADD_EXTENSIONS);
		return Result;
	}
	
	public final int getPKIDataReference() {
		int Result;
		
		Result = FPKIDataReference;
		return Result;
	}
	
	/**
	 * Any mismatch in tag type, constructed form or element count throws
	 * EElCertificateRequestError. Fields are assigned as parsing proceeds, so a throw part way
	 * through leaves the earlier fields already updated.
	 */
	@Override
	public void loadFromBuffer(byte[] buffer, int offset, int length) {
		TElASN1ConstrainedTag RootTag = null;
		TElASN1ConstrainedTag SeqTag = null;
		TElASN1ConstrainedTag PKIDataRefsTag = null;
		TElASN1ConstrainedTag ExtnsTag = null;
		TElASN1SimpleTag T = null;
		
		int I;
		int ValueIdx;
		byte[] OID;
		TElExtensionReader ER = null;
		boolean Critical;
		byte[] ExtnValue;
		
		RootTag = TElASN1ConstrainedTag.createInstance();
		try {
			if (!RootTag.loadFromBuffer(buffer, offset, length))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			if (!RootTag.getField(0).getIsConstrained())
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			SeqTag = (TElASN1ConstrainedTag)(RootTag.getField(0));
			if (!SeqTag.checkType((byte) 48, true) || (SeqTag.getCount() != 3))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			T = (TElASN1SimpleTag)(SeqTag.getField(0));
			if (!T.checkType((byte) 2, false))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			FPKIDataReference = SBASN1Tree.asn1ReadInteger(T);
			if (!SeqTag.getField(1).getIsConstrained())
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			PKIDataRefsTag = (TElASN1ConstrainedTag)(SeqTag.getField(1));
			if (!PKIDataRefsTag.checkType((byte) 48, true))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			// The array is resized to the number of reference entries before they are read; an
			// empty inner SEQUENCE gives a zero-length array.
			FCertReferences = (int[]) ArrayHelper.copyArray(FCertReferences, new int[PKIDataRefsTag.getCount()], false, true);
			{
				I = -1;
				int stop0 = PKIDataRefsTag.getCount() - 1;
				if (I < stop0)
					do {
						I++;
						T = (TElASN1SimpleTag)(PKIDataRefsTag.getField(I));
						if (!T.checkType((byte) 2, false))
							throw new EElCertificateRequestError("Control attribute values is corrupted");
						FCertReferences[I] = SBASN1Tree.asn1ReadInteger(T);
					}
					while (I != stop0);
			}
			if (!SeqTag.getField(2).getIsConstrained())
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			ExtnsTag = (TElASN1ConstrainedTag)(SeqTag.getField(2));
			if (!ExtnsTag.checkType((byte) 48, true))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			// Existing extensions are dropped so that FExtensions reflects only this encoding.
			FExtensions.clearExtensions();
			ER = new TElExtensionReader(FExtensions, false);
			try {
				{
					I = -1;
					int stop1 = ExtnsTag.getCount() - 1;
					if (I < stop1)
						do {
							I++;
							if (!ExtnsTag.getField(I).getIsConstrained())
								throw new EElCertificateRequestError("Control attribute values is corrupted");
							// SeqTag is reused for each extension entry because the outer sequence
							// has already been fully read.
							SeqTag = (TElASN1ConstrainedTag)(ExtnsTag.getField(I));
							if (!SeqTag.checkType((byte) 48, true))
								throw new EElCertificateRequestError("Control attribute values is corrupted");
							if (SeqTag.getField(0).getIsConstrained())
								throw new EElCertificateRequestError("Control attribute values is corrupted");
							T = (TElASN1SimpleTag)(SeqTag.getField(0));
							if (!T.checkType((byte) 6, false))
								throw new EElCertificateRequestError("Control attribute values is corrupted");
							OID = T.getContent();
							try {
								if (SeqTag.getField(1).getIsConstrained())
									throw new EElCertificateRequestError("Control attribute values is corrupted");
								T = (TElASN1SimpleTag)(SeqTag.getField(1));
								// the critical flag is optional; the extension value follows it
								if (T.checkType((byte) 1, false)) {
									Critical = SBASN1Tree.asn1ReadBoolean(T);
									ValueIdx = 2;
								}
								else {
									Critical = false;
									ValueIdx = 1;
								}
								// For an entry laid out as OID, BOOLEAN, OCTET STRING the value is
								// read at index 2; for OID, OCTET STRING it is read at index 1 and
								// Critical is false.
								if (SeqTag.getField(ValueIdx).getIsConstrained())
									throw new EElCertificateRequestError("Control attribute values is corrupted");
								T = (TElASN1SimpleTag)(SeqTag.getField(ValueIdx));
								if (!T.checkType((byte) 4, false))
									throw new EElCertificateRequestError("Control attribute values is corrupted");
								ExtnValue = T.getContent();
								try {
									ER.parseExtension(OID, Critical, ExtnValue);
								}
								finally {
									// The value and OID arrays go to releaseArray after
									// parseExtension, also when it throws.
									byte[][] ExtnValueRef = new byte[1][];
									ArrayHelper.initArray(ExtnValueRef, 0);
									ExtnValueRef[0] = ExtnValue;
									SBUtils.releaseArray(ExtnValueRef);
								}
							}
							finally {
								byte[][] OIDRef = new byte[1][];
								ArrayHelper.initArray(OIDRef, 0);
								OIDRef[0] = OID;
								SBUtils.releaseArray(OIDRef);
							}
						}
						while (I != stop1);
				}
			}
			finally {
				Object[] a = {ER};
				SBUtils.freeAndNil(a);
				ER = (TElExtensionReader) a[0];
			}
		}
		finally {
			Object[] a = {RootTag};
			SBUtils.freeAndNil(a);
			RootTag = (TElASN1ConstrainedTag) a[0];
		}
		
	}
	
	/**
	 * Writes SEQUENCE { INTEGER FPKIDataReference, SEQUENCE of the FCertReferences integers,
	 * encoded extensions }. The returned flag and any size reported come from Seq.saveToBuffer
	 * called with the caller's buffer, offset and size.
	 */
	@Override
	public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger size) {
		boolean Result;
		
		TElASN1ConstrainedTag Seq = null;
		TElASN1SimpleTag OctetString = null;
		TElASN1ConstrainedTag Refs = null;
		int I;
		byte[] Buffer = new byte[0];
		TElExtensionWriter Writer = null;
		
		Writer = new TElExtensionWriter(FExtensions, false);
		try {
			Buffer = Writer.writeExtensions();
		}
		finally {
			Object[] a = {Writer};
			SBUtils.freeAndNil(a);
			Writer = (TElExtensionWriter) a[0];
		}
		Seq = TElASN1ConstrainedTag.createInstance();
		try {
			Seq.setTagId((byte) 48);
			SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)(Seq.getField(Seq.addField(false))), FPKIDataReference);
			Refs = (TElASN1ConstrainedTag)(Seq.getField(Seq.addField(true)));
			Refs.setTagId((byte) 48);
			{
				I = -1;
				// A null FCertReferences is treated as empty and produces an empty inner SEQUENCE.
				int stop0 = ((FCertReferences != null ? FCertReferences.length : 0)) - 1;
				if (I < stop0)
					do {
						I++;
						SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)(Refs.getField(Refs.addField(false))), FCertReferences[I]);
					}
					while (I != stop0);
			}
			// the encoded extensions are embedded as-is, without an extra header
			OctetString = (TElASN1SimpleTag)(Seq.getField(Seq.addField(false)));
			OctetString.setWriteHeader(false);
			OctetString.setContent(Buffer);
			byte[][] BufferRef = new byte[1][];
			ArrayHelper.initArray(BufferRef, 0);
			BufferRef[0] = Buffer;
			SBUtils.releaseArray(BufferRef);
			Result = Seq.saveToBuffer(buffer, offset, size);
		}
		finally {
			Object[] a = {Seq};
			SBUtils.freeAndNil(a);
			Seq = (TElASN1ConstrainedTag) a[0];
		}
		return Result;
	}
	
	/**
	 * Stores a clone, so later changes to value do not affect this attribute.
	 */
	public final void setCertReferences(int[] value) {
		
		FCertReferences =SBBufferUtils.cloneArray(value);
	}
	
	public final void setPKIDataReference(int value) {
		FPKIDataReference = value;
	}
	
	@Override
	public void Destroy() {
		Object[] a = {FExtensions};
		SBUtils.freeAndNil(a);
		FExtensions = (TElCertificateExtensions) a[0];
		super.Destroy();
	}
	
	public TElAddExtensionsAttribute() {
		FPKIDataReference = 0;
		FCertReferences = new int[0];
		FExtensions = new TElCertificateExtensions();
	}
	
	/**
	 * Builds a CreateInvoker for the method named create__fpcvirtualclassmethod__, taking a Class,
	 * on Self and returns what invoking it yields.
	 */
	public static TElAddExtensionsAttribute create(Class Self)
	{
		TElAddExtensionsAttribute.CreateInvoker invoker = new TElAddExtensionsAttribute.CreateInvoker();
		new TElAddExtensionsAttribute.CreateInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] { java.lang.Class.class }).fpcDeepCopy(invoker);		
		return invoker.invoke();
	}
	
	/**
	 * Reached through create; it ignores Self and returns a new TElAddExtensionsAttribute with an
	 * empty extension set.
	 */
	public static TElAddExtensionsAttribute create__fpcvirtualclassmethod__(Class Self) {
		return new TElAddExtensionsAttribute();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Typed wrapper over VirtualClassMethodInvoker whose invoke casts the object result to
	 * TElAddExtensionsAttribute.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord mr)
		{
			super(mr);
		}
		public CreateInvoker(Object instance, String methodName, Class[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}
		public CreateInvoker()
		{
		}
		
		public final TElAddExtensionsAttribute invoke()
		{
			return (TElAddExtensionsAttribute) invokeObjectFunc(new Object[0]);
		}
	}
	static {
		fpc_init_typed_consts_helper();
	}
}
