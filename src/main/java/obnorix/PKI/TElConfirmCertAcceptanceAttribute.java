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

/**
 * Control attribute holding an issuer general name and a serial number, encoded as SEQUENCE {
 * GeneralName, INTEGER }.
 */
public class TElConfirmCertAcceptanceAttribute extends TElControlAttribute
{
	TElGeneralName FIssuerName = null;
	int FSerialNumber = 0;

	public static TElConfirmCertAcceptanceAttribute create(Class cls)
	{
		// The invoker is built for cls and the method name, then copied into vMethod. invoke casts
		// the returned object to this class.
		__fpc_virtualclassmethod_pv_t965 vMethod = new __fpc_virtualclassmethod_pv_t965();
		new __fpc_virtualclassmethod_pv_t965(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(vMethod);
		return vMethod.invoke();
	}

	public static TElConfirmCertAcceptanceAttribute create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElConfirmCertAcceptanceAttribute();
	}

	@Override
	public void Destroy()
	{
		Object tmpObject[] = null;
		if (FIssuerName != null)
		{
			tmpObject = new Object[1];
			tmpObject[0] = FIssuerName;
			SBUtils.freeAndNil(tmpObject);
			FIssuerName = (TElGeneralName)(tmpObject[0]);
		}
		super.Destroy();
	}

	/// <summary>
	/// IssuerName of the pattern.
	/// </summary>
	public final TElGeneralName getIssuerName()
	{
		return FIssuerName;
	}

	/// <summary>
	/// OID of the attribute&#39;s type.
	/// 
	/// </summary>
	/// <returns>
	/// DER OID of the type.
	/// </returns>
	@Override
	public byte[] getOID()
	{
		return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_CONFIRM_CERT_ACCEPTANCE);
	}

	/// <summary>
	/// SerialNumber of the pattern.
	/// </summary>
	public final int getSerialNumber()
	{
		return FSerialNumber;
	}

	/// <summary>
	/// This method loads the Attribute value from binary buffer. All overriders
	/// should fill in the attributes&#39; properties in this method, using
	/// buffer &lt;i&gt;p&lt;/i&gt; as the source for loaded content.
	/// </summary>
	/// <param name="p">
	/// The buffer, containing loaded attribute content.
	/// </param>
	/// <param name="p_offset">
	/// The buffer offset.
	/// </param>
	/// <param name="p_len">
	/// The buffer length.
	/// </param>
	@Override
	public void loadFromBuffer(byte p[], int p_offset, int p_len)
	{
		TElASN1ConstrainedTag tag = null;
		TElASN1ConstrainedTag sVal = null;
		Object tmpObject[] = null;

		// The parse tree is freed in the finally block, whether parsing succeeds or throws.
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!tag.loadFromBuffer(p, p_offset, p_len))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}

			// The buffer must decode to exactly one constructed element, the outer SEQUENCE.
			if (tag.getCount() != 1 || !tag.getField(0).getIsConstrained())
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}

			sVal = (TElASN1ConstrainedTag)(tag.getField(0));
			// The SEQUENCE needs exactly two fields, and the second must be an INTEGER. The first
			// field is checked by the general name's own loadFromTag.
			if (!sVal.checkType((byte)0x30, true) || sVal.getCount() != 2 || !sVal.getField(1).checkType((byte)0x02, false))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}

			// FIssuerName is assigned before loading, so a failed load leaves a partly loaded name
			// in the field.
			FIssuerName = new TElGeneralName();
			if (!FIssuerName.loadFromTag(sVal.getField(0)))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}

			// The serial number is kept as an int.
			FSerialNumber = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)(sVal.getField(1)));
		}
		finally
		{
			tmpObject = new Object[1];
			tmpObject[0] = tag;
			SBUtils.freeAndNil(tmpObject);
			tag = (TElASN1ConstrainedTag)(tmpObject[0]);
		}

	}
	/// <summary>
	/// This method saves the ExtendedValue into the binary buffer.
	/// Every inheritor must store the value of its properties in this method.
	/// </summary>
	/// <param name="p">
	/// The buffer to write to.
	/// </param>
	/// <param name="p_offset">
	/// offset in &lt;i&gt;p&lt;/i&gt; to write from.
	/// </param>
	/// <param name="p_len">
	/// On input, the length of &lt;i&gt;p&lt;/i&gt;. On output, the length of data processed.
	/// </param>
	/// <returns>
	/// true if successful, false otherwise.
	/// </returns>
	@Override
	public boolean saveToBuffer(byte p[], int p_offset, TSBInteger p_len)
	{
		// FIssuerName must be set before saving, since its saveToTag is called unconditionally.
		boolean result = false;
		TElASN1ConstrainedTag rootTag = null;
		TElASN1SimpleTag tmpSimpleTag = null;
		Object tmpObject[] = null;

		rootTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			rootTag.setTagId((byte)0x30);
			// Issuer name first, then serial number, the same order loadFromBuffer expects.
			tmpSimpleTag = (TElASN1SimpleTag)(rootTag.getField(rootTag.addField(false)));
			FIssuerName.saveToTag(tmpSimpleTag);
			tmpSimpleTag = (TElASN1SimpleTag)(rootTag.getField(rootTag.addField(false)));
			SBASN1Tree.asn1WriteInteger(tmpSimpleTag, FSerialNumber);
			// p_len carries the buffer size in and the size used out, as rootTag.saveToBuffer
			// reports.
			result = rootTag.saveToBuffer(p, p_offset, p_len);
		}
		finally
		{
			tmpObject = new Object[1];
			tmpObject[0] = rootTag;
			SBUtils.freeAndNil(tmpObject);
			rootTag = (TElASN1ConstrainedTag)(tmpObject[0]);
		}

		return result;
	}
	/// <summary>
	/// IssuerName of the pattern.
	/// </summary>
	public final void setIssuerName(TElGeneralName value)
	{
		FIssuerName = value;
	}

	/// <summary>
	/// The serial number in the template.
	/// </summary>
	public final void setSerialNumber(int value)
	{
		FSerialNumber = value;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public static final class __fpc_virtualclassmethod_pv_t965 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t965(MethodRecord method)
		{
			super(method);
		}

		public __fpc_virtualclassmethod_pv_t965(Object instance, String methodName, Class [] types)
		{
			super(instance, methodName, types);
		}

		public __fpc_virtualclassmethod_pv_t965()
		{
		}

		public final TElConfirmCertAcceptanceAttribute invoke()
		{
			return (TElConfirmCertAcceptanceAttribute)invokeObjectFunc(new Object[0]);
		}

	}

}
