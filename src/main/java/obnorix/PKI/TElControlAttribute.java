package obnorix.PKI;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;

/**
 * Base for CMC control attributes. Subclasses override getOID, loadFromBuffer and saveToBuffer.
 * Here the OID is empty and both buffer methods throw "Not implemented".
 */
public class TElControlAttribute extends TSBBaseObject
{
	TElTaggedAttribute FTaggedAttr = null;

	public static TElControlAttribute create(Class cls)
	{
		__fpc_virtualclassmethod_pv_t226 vMethod = new __fpc_virtualclassmethod_pv_t226();
		new __fpc_virtualclassmethod_pv_t226(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(vMethod);
		return vMethod.invoke();
	}

	public static TElControlAttribute create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElControlAttribute();
	}

	/**
	 * The subclass is chosen by the attribute's type OID, with a plain TElControlAttribute for
	 * unknown types. cls is not used. The result is not loaded; call loadFromTagged on it.
	 */
	public static TElControlAttribute createInstance(Class cls, TElTaggedAttribute attr)
	{
		TElControlAttribute result = null;
		result = SBCMC.createAttributeByOID(attr.getAttrType());
		if (result == null)
		{
			result = new TElControlAttribute();
		}

		return result;
	}

	@Override
	public void Destroy()
	{
		// Only the reference is cleared; the tagged attribute is not freed here.
		FTaggedAttr = null;
		super.Destroy();
	}

	/// <summary>
	/// OID of the attribute&#39;s type.
	/// 
	/// </summary>
	/// <returns>
	/// DER OID of the type.
	/// </returns>
	public byte[] getOID()
	{
		return SBUtils.emptyArray();
	}

	/// <summary>
	/// Returns &lt;i&gt;Num&lt;/i&gt;&#39;th attribute value.
	/// </summary>
	/// <param name="Num">
	/// The index of the value, to return.
	/// </param>
	/// <returns>
	/// The attribute value.
	/// </returns>
	/// <exception cref="Exception">
	/// Thrown if the index is out of range.
	/// </exception>
	public final byte[] getValue(int Num) throws Exception
	{
		byte[] result;
		result = new byte[0];
		// Valid indices are 0 to getValueCount() - 1. FTaggedAttr must have been set by
		// loadFromTagged.
		if ((Num < 0) || (FTaggedAttr.getAttrValues().getCount() <= Num))
		{
			throw new Exception("Index out of range");
		}

		result = ((TElAttributeValue)(FTaggedAttr.getAttrValues().getItem(Num))).getValue();
		return result;
	}

	/// <summary>
	/// Returns number of values, associated with the attribute.
	/// </summary>
	public final int getValueCount()
	{
		// Returns 0 before any tagged attribute is loaded.
		return FTaggedAttr != null ? FTaggedAttr.getAttrValues().getCount() : 0;
	}

	public void loadFromBuffer(byte p[], int p_offset, int p_len)
	{
		throw new EElCertificateRequestError("Not implemented");
	}
	/// <summary>
	/// This method loads the ControlAttribute, from supplied tagged 
	/// attribute.
	/// </summary>
	/// <param name="p_tattr">
	/// Tagged attribute to load the control attribute from.
	/// </param>
	public void loadFromTagged(TElTaggedAttribute p_tattr)
	{
		TElAttributeValue atv = null;

		// The tagged attribute is kept even when its value is not parsed, so getValue still works.
		FTaggedAttr = p_tattr;

		// Typed parsing runs only for exactly one value whose attribute type equals getOID().
		if (p_tattr.getAttrValues().getCount() == 1 && SBBufferUtils.compareMem(p_tattr.getAttrType(), getOID()))
		{
			atv = (TElAttributeValue)(p_tattr.getAttrValues().getItem(0));
			// A null value is passed on with length 0.
			loadFromBuffer(atv.getValue(), 0, atv.getValue() != null ? atv.getValue().length : 0);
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
	public boolean saveToBuffer(byte p[], int p_offset, TSBInteger p_len)
	{
		throw new EElCertificateRequestError("Not implemented");
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public static final class __fpc_virtualclassmethod_pv_t226 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t226(MethodRecord method)
		{
			super(method);
		}

		public __fpc_virtualclassmethod_pv_t226(Object instance, String methodName, Class [] types)
		{
			super(instance, methodName, types);
		}

		public __fpc_virtualclassmethod_pv_t226()
		{
		}

		public final TElControlAttribute invoke()
		{
			return (TElControlAttribute)invokeObjectFunc(new Object[0]);
		}

	}

}
