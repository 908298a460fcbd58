/*
 * Carries one integer setting as a CMC control attribute, identified by the auth-data OID. Reading
 * expects a buffer that holds exactly one ASN.1 INTEGER, and writing emits one INTEGER tag, so a
 * saved value loads back. create makes instances through a by-name virtual class method invoker.
 */
package obnorix.PKI;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBInteger;

public class TElAuthenticatedDataAttribute extends TElControlAttribute
{
	int FAuthPublish;
	
	/**
	 * Builds an invoker for create__fpcvirtualclassmethod__ on cls, copies it into iv with
	 * fpcDeepCopy, and returns what that method creates.
	 */
	public static TElAuthenticatedDataAttribute create(Class cls)
	{
		AuthenticatedDataAttributeCreator iv = new AuthenticatedDataAttributeCreator();
		new AuthenticatedDataAttributeCreator(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(iv);
		return iv.invoke();
	}
	
	// Looked up by name through the virtual class method invoker
	public static TElAuthenticatedDataAttribute create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElAuthenticatedDataAttribute();
	}	
	
	
	public final int getAuthPublish() 
	{
		return FAuthPublish;
	}

	@Override
	public byte[] getOID()
    { 
		return TByteArrayConst.assign_2(obnorix.Base.SBConstants.SB_CMC_OID_AUTH_DATA); 
	}

	@Override
	public void loadFromBuffer(byte[] buffer, int offset, int size)
    {
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		
		try 
		{
			// Fails if parsing fails or the parsed tree does not hold exactly one top-level
			// element.
			if (!Tag.loadFromBuffer(buffer, offset, size) || (Tag.getCount() != 1))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			TElASN1SimpleTag Tag1 = (TElASN1SimpleTag)Tag.getField(0);
			// The single element must be an INTEGER, so any other type is rejected as corrupted.
			if (!Tag1.checkType((byte)SBASN1Tree.SB_ASN1_INTEGER, false))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			FAuthPublish = obnorix.Base.SBASN1Tree.asn1ReadInteger(Tag1);
		} /* TryFinally */
		finally
		{
			SBUtils.freeAndNil(new Object[]{Tag});
		} /* Finally */
    }

	@Override
	public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger size)
    {
		boolean result;

		TElASN1SimpleTag Tag = TElASN1SimpleTag.createInstance();
		
		try 
		{
			obnorix.Base.SBASN1Tree.asn1WriteInteger(Tag, FAuthPublish);
			// The result and any size reported back come from the simple tag's own saveToBuffer.
			result = Tag.saveToBuffer(buffer, offset, size);
		} /* TryFinally */
		finally
		{
			SBUtils.freeAndNil(new Object[]{Tag});
		} /* Finally */
		return result;
    }


	public final void setAuthPublish(int value) 
	{
		FAuthPublish = value;
	}
	
	public TElAuthenticatedDataAttribute()
	{
		super();
		FAuthPublish = 0;
	}
	
	/**
	 * Typed wrapper that casts the invoked method's result to TElAuthenticatedDataAttribute.
	 */
	public static final class AuthenticatedDataAttributeCreator extends VirtualClassMethodInvoker
	{	
		public AuthenticatedDataAttributeCreator(MethodRecord sender)
		{
			super(sender);
		}
		public AuthenticatedDataAttributeCreator(Object instance, String methodName, Class<?> []params)
		{
			super(instance, methodName, params);
		}
		public AuthenticatedDataAttributeCreator()
		{
			super();
		}		
		
		public final TElAuthenticatedDataAttribute invoke()
		{
			return (TElAuthenticatedDataAttribute) invokeObjectFunc(new Object[0]);
		}
	}	
}
