/*
 * Encodes and decodes the CMC get-CRL control attribute, which holds an issuer name plus an
 * optional CRL name, time and reason flags. loadFromBuffer parses a value into the fields, and
 * saveToBuffer writes the fields back as a SEQUENCE; both build a temporary ASN.1 tag tree and
 * free it in a finally block. An unset time is the date from dateTimeFromOADate(0.0) and unset
 * reasons are 0, and saving leaves out either field while it holds that value.
 */
package obnorix.PKI;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBASN1;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElGeneralName;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBInteger;

public class TElGetCRLAttribute extends TElControlAttribute 
{
	TElRelativeDistinguishedName FIssuerName = null;
	TElGeneralName FCRLName = null;
	java.util.Date FTime = SBDateUtils.dateTimeFromOADate(0.0);
	int FReasonFlags = 0;
	/**
	 * create looks up the static create__fpcvirtualclassmethod__ factory by name on selfClass
	 * through CreateInvoker and returns what that factory builds, cast to this type.
	 */
	public static TElGetCRLAttribute create(/* class */ Class selfClass) {
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(selfClass, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	public static TElGetCRLAttribute create__fpcvirtualclassmethod__(/* class */ Class selfClass) {
		return new TElGetCRLAttribute();
	}
	
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	@Override
	public void Destroy() {
		if (FIssuerName != null)
		{
			Object[] ref = new Object[]{FIssuerName};
			SBUtils.freeAndNil(ref);
			FIssuerName = (TElRelativeDistinguishedName)ref[0];
		}
		if (FCRLName != null)
		{
			Object[] ref = new Object[]{FCRLName};
			SBUtils.freeAndNil(ref);
			FCRLName = (TElGeneralName)ref[0];
		}
		super.Destroy();
	}
	
	public final TElGeneralName getCRLName() {
		return FCRLName;
	}
	
	public final TElRelativeDistinguishedName getIssuerName() {
		return FIssuerName;
	}
	
	@Override
	public byte[] getOID() {
		return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_GET_CRL);
	}
	
	public final int getReasons() {
		return FReasonFlags;
	}
	
	public final java.util.Date getTime() {
		return FTime;
	}
	
	@Override
	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Length) {
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			boolean crlFlag = false;
			if (!Tag.loadFromBuffer(Buffer, StartIndex, Length))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			if ((Tag.getCount() != 1) || (!Tag.getField(0).getIsConstrained()))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			TElASN1ConstrainedTag J = (TElASN1ConstrainedTag)Tag.getField(0);
			// The inner sequence must hold the issuer name plus at most three optional fields, so
			// 1 to 4 children are accepted.
			if ((J.getCount() < 1) || (J.getCount() > 4))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			if (!J.getField(0).getIsConstrained())
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			TElASN1ConstrainedTag K = (TElASN1ConstrainedTag)J.getField(0);
			FIssuerName = new TElRelativeDistinguishedName();
			if (!FIssuerName.loadFromTag(K, false))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			int I = 1;
			// Index 1 is tried first as a CRL name, and index 1 or 2 may be a GeneralizedTime (tag
			// 24); any other child must be a BIT STRING (tag 3) of reason flags, or the value is
			// rejected. For example, children [issuer, time, reasons] run like this: I=1 fails as
			// a name and is read again as the time, then I=2 is read as the reasons.
			while (J.getCount() > I)
			{
				TElASN1CustomTag A = J.getField(I);
				// crlFlag is set once and never cleared, so the CRL-name attempt happens at most
				// once and the second look at index 1 cannot repeat.
				if (I == 1 && !crlFlag)
				{
					FCRLName = new TElGeneralName();
					if (!FCRLName.loadFromTag(A))
					{
						// Not a CRL name: re-examine the same field as time or reasons
						Object[] ref = new Object[]{FCRLName};
						SBUtils.freeAndNil(ref);
						FCRLName = (TElGeneralName)ref[0];
						crlFlag = true;
						continue;
					}
				}
				else
				{
					// A GeneralizedTime at index 3 is not accepted here; it falls through to the
					// BIT STRING check, which throws.
					if (((I == 1) || (I == 2)) && A.checkType((byte)24, false))
					{
						FTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)A).getContent()));
					}
					else
					{
						if (A.checkType((byte)3, false))
						{
							FReasonFlags = SBCMC.readReasonFlags(((TElASN1SimpleTag)A).getContent());
						}
						else
						{
							throw new EElCertificateRequestError("Control attribute values is corrupted");
						}
					}
				}
				I++;
			}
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
			TElASN1ConstrainedTag I = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
			// FIssuerName must be set before saving, because it is written as the first child
			// without a null check.
			FIssuerName.saveToTag(I);
			if (FCRLName != null)
			{
				TElASN1SimpleTag J = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
				FCRLName.saveToTag(J);
			}
			// Time and reasons are written only when they differ from their unset values, and
			// their bytes go in with the header switched off, so whatever writeGeneralizedTime and
			// writeReasonFlags return is written as is.
			if (!FTime.equals(SBDateUtils.dateTimeFromOADate(0.0)))
			{
				TElASN1SimpleTag K = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
				K.setWriteHeader(false);
				K.setContent(SBASN1.writeGeneralizedTime(FTime));
			}
			if (FReasonFlags != 0)
			{
				TElASN1SimpleTag L = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
				L.setWriteHeader(false);
				L.setContent(SBCMC.writeReasonFlags(FReasonFlags));
			}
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
	
	public final void setCRLName(TElGeneralName Value) {
		// The setters store the given objects themselves, and Destroy later frees FIssuerName and
		// FCRLName through freeAndNil, so objects passed in here are freed along with this
		// attribute.
		FCRLName = Value;
	}
	
	public final void setIssuerName(TElRelativeDistinguishedName Value) {
		FIssuerName = Value;
	}
	
	public final void setReasons(int Value) {
		FReasonFlags = Value;
	}
	
	public final void setTime(java.util.Date Value) {
		FTime = Value;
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
		
		public final TElGetCRLAttribute invoke() {
			return (TElGetCRLAttribute)invokeObjectFunc(new Object[]{});
		}
	}
}
