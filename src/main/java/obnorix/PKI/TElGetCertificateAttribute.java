/*
 * Encodes and decodes the CMC get-certificate control attribute, which identifies a certificate by
 * an issuer general name and an integer serial number. loadFromBuffer checks the value's shape
 * before it fills both fields, and saveToBuffer writes them back as a two-element SEQUENCE. Each
 * method builds a temporary ASN.1 tag tree and frees it in a finally block, including when an
 * error is thrown.
 */
package obnorix.PKI;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElGeneralName;
import obnorix.Base.TSBInteger;

public class TElGetCertificateAttribute extends TElControlAttribute 
{
	TElGeneralName FIssuerName = null;
	/**
	 * The serial number is stored as an int and is read and written through asn1ReadInteger and
	 * asn1WriteInteger, so it is limited to the int range.
	 */
	int FSerialNumber = 0;
	/**
	 * create looks up create__fpcvirtualclassmethod__ by name on selfClass through CreateInvoker
	 * and returns what that factory produces, cast to this type.
	 */
	public static TElGetCertificateAttribute create(/* class */ Class selfClass) {
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(selfClass, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	public static TElGetCertificateAttribute create__fpcvirtualclassmethod__(/* class */ Class selfClass) {
		return new TElGetCertificateAttribute();
	}
	
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	@Override
	public void Destroy() {
		// Only the reference is cleared here; the issuer name object itself is not freed.
		if (FIssuerName != null)
		{
			FIssuerName = null;
		}
		super.Destroy();
	}
	
	public final TElGeneralName getIssuerName() {
		return FIssuerName;
	}
	
	@Override
	public byte[] getOID() {
		return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_GET_CERT);
	}
	
	public final int getSerialNumber() {
		return FSerialNumber;
	}
	
	@Override
	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Length) {
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!Tag.loadFromBuffer(Buffer, StartIndex, Length))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			if ((Tag.getCount() != 1) || (!Tag.getField(0).getIsConstrained()))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			TElASN1ConstrainedTag I = (TElASN1ConstrainedTag)Tag.getField(0);
			// The single child must be a constructed SEQUENCE (tag 48) of exactly two fields, with
			// an INTEGER (tag 2) second; the first field is checked only by
			// TElGeneralName.loadFromTag.
			if ((!I.checkType((byte)48, true)) || (I.getCount() != 2) || (!I.getField(1).checkType((byte)2, false)))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			FIssuerName = new TElGeneralName();
			if (!FIssuerName.loadFromTag(I.getField(0)))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			FSerialNumber = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)I.getField(1));
		}
		finally
		{
			Object[] ref = new Object[]{Tag};
			SBUtils.freeAndNil(ref);
			Tag = (TElASN1ConstrainedTag)ref[0];
		}
	}
	
	@Override
	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Length) {
		boolean result = false;
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			Tag.setTagId((byte)48);
			TElASN1SimpleTag I = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			// FIssuerName must be set before saving, because saveToTag is called on it without a
			// null check.
			FIssuerName.saveToTag(I);
			I = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asn1WriteInteger(I, FSerialNumber);
			// Both the returned boolean and the length reported back come from Tag.saveToBuffer on
			// the whole tree.
			result = Tag.saveToBuffer(Buffer, StartIndex, Length);
		}
		finally
		{
			Object[] ref = new Object[]{Tag};
			SBUtils.freeAndNil(ref);
			Tag = (TElASN1ConstrainedTag)ref[0];
		}
		return result;
	}
	
	public final void setIssuerName(TElGeneralName Value) {
		FIssuerName = Value;
	}
	
	public final void setSerialNumber(int Value) {
		FSerialNumber = Value;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord record) {
			super(record);
		}
		
		public CreateInvoker(Object object, String name, Class<?>[] paramTypes) {
			super(object, name, paramTypes);
		}
		
		public CreateInvoker() {
		}
		
		public final TElGetCertificateAttribute invoke() {
			return (TElGetCertificateAttribute)invokeObjectFunc(new Object[]{});
		}
	}
}
