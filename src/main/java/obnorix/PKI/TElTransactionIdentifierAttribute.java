/*
 * Models a control attribute whose value is a single integer transaction id, identified by the OID
 * constant returned from getOID. loadFromBuffer decodes the value bytes through a temporary
 * constrained tag, and saveToBuffer encodes the id through a temporary simple tag. Both
 * temporaries are freed in finally blocks. The create(Class) factory reaches construction through
 * a reflective invoker keyed on the supplied class.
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
import obnorix.Base.TSBInteger;

public class TElTransactionIdentifierAttribute extends TElControlAttribute
{
	int FTransactionId;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public final void setTransactionId(int value)
	{
		FTransactionId = value;
	}
	
	/**
	 * Typed wrapper whose invoke casts the result of the reflected call to this class.
	 */
	static public final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		
		public CreateInvoker(Object targetObject, String methodName, Class[] paramTypes)
		{
			super(targetObject, methodName, paramTypes);
		}
		
		public CreateInvoker()
		{
			super();
		}
		
		
		
		public final TElTransactionIdentifierAttribute invoke()
		{
			return (TElTransactionIdentifierAttribute)( invokeObjectFunc(new Object[0]));
		}
	}
	
	
	/**
	 * Looks up create__fpcvirtualclassmethod__ by name on selfClass with a Class parameter, copies
	 * that invoker into a fresh one and calls it. The method found therefore depends on the class
	 * passed in.
	 */
	static public TElTransactionIdentifierAttribute create(Class selfClass)
	{
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(selfClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	public static TElTransactionIdentifierAttribute create__fpcvirtualclassmethod__(Class selfClass)
	{
		return new TElTransactionIdentifierAttribute();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	public TElTransactionIdentifierAttribute()
	{
		super();
		FTransactionId = 0;
		
	}
	
	@Override
	public byte[] getOID()
	{
		return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_TRANSACTION_ID);
	}
	
	public final int getTransactionId()
	{
		return FTransactionId;
	}
	
	@Override
	public void loadFromBuffer(byte[] buffer, int offset, int size)
	{
		TElASN1ConstrainedTag tag;
		TElASN1SimpleTag t;
		
		
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// The buffer must decode into exactly one field, and that field must be an INTEGER
			// (2). Otherwise "Control attribute values is corrupted" is raised and FTransactionId
			// keeps its old value.
			if (!tag.loadFromBuffer(buffer, offset, size) || tag.getCount() != 1)
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
				
			}
			t = (TElASN1SimpleTag)(tag.getField(0));
			if (!t.checkType((byte)(2), false))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
				
			}
			FTransactionId = SBASN1Tree.asn1ReadInteger(t);
			
		}
		finally
		{
			Object[] os = { tag };
			SBUtils.freeAndNil(os);
			tag = (TElASN1ConstrainedTag)(os[0]);
			
		}
	}
	
	@Override
	public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger size)
	{
		boolean result;
		TElASN1SimpleTag t;
		
		
		t = TElASN1SimpleTag.createInstance();
		try
		{
			SBASN1Tree.asn1WriteInteger(t, FTransactionId);
			// Returns whatever the simple tag's saveToBuffer returns; size is passed straight
			// through to that call.
			result = t.saveToBuffer(buffer, offset, size);
			
		}
		finally
		{
			Object[] os = { t };
			SBUtils.freeAndNil(os);
			t = (TElASN1SimpleTag)(os[0]);
			
		}
		return result;
	}
}
