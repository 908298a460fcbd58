/*
 * Wraps a PkcsAttribute and exposes its OID and value. Setters rethrow the delegate's
 * OperationException as ObnoRixException. clone copies the delegate's state into a new instance,
 * and getDelegate lets SignatureAttributeList reach the wrapped object.
 */
package obnorix;

import app.signing.ByteArrayUtils;
import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.PkcsAttribute;

public class SignatureAttribute implements Cloneable
{
	private PkcsAttribute delegate = null;
	
	public SignatureAttribute()
	{
		delegate = new PkcsAttribute();
	}
	
	@Override
	public Object clone()
	{
		CloneableState copy = delegate.newInstance();
		copy.copyFrom(delegate);
		return new SignatureAttribute((PkcsAttribute)copy);
	}
	
	public String getOID()
	{
		return this.delegate.oid;
	}
	
	public byte[] getValue()
	{
		return this.delegate.value;
	}
	
	public void setOID(String paramString) throws ObnoRixException
	{
		try
		{
			this.delegate.oid = paramString;
		}
		catch (OperationException localOperationException)
		{
			throw new ObnoRixException(localOperationException);
		}
	}
	
	public void setValue(byte[] paramArrayOfByte) throws ObnoRixException
	{
		try
		{
			// The caller's array is cloned before normalize, so the caller's array object is never
			// what normalize receives; null is passed through as null.
			this.delegate.value = ByteArrayUtils.normalize(paramArrayOfByte != null ? ((byte[])paramArrayOfByte.clone()) : ((byte[])null));
		}
		catch (OperationException localOperationException)
		{
			throw new ObnoRixException(localOperationException);
		}
	}
	
	/**
	 * Shares the given attribute instead of copying it, so changes made through this wrapper reach
	 * the item stored in the list.
	 */
	public SignatureAttribute(PkcsAttribute attrib)
	{
		delegate = attrib;
	}
	
	
	public PkcsAttribute getDelegate()
	{
		return delegate;
	}
}
