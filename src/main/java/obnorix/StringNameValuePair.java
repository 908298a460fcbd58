/*
 * Wraps a NameValuePair. Name, value, category and format map onto the delegate's key, value,
 * label and index fields. Setters rethrow OperationException as ObnoRixException. clone copies the
 * delegate's state, and the NameValuePair constructor shares a stored object for
 * StringNameValuePairList.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.NameValuePair;
import app.signing.OperationException;

public class StringNameValuePair implements Cloneable
{
	private NameValuePair delegate = null;
	
	public StringNameValuePair()
	{
		this.delegate = new NameValuePair();
	}
	
	public StringNameValuePair(String paramString1, String paramString2)
	{
		// The two strings become the delegate's name and value; category and format keep whatever
		// NameValuePair gives them.
		this.delegate = new NameValuePair(paramString1, paramString2);
	}
	
	@Override
	public Object clone()
	{
		CloneableState copy = this.delegate.newInstance();
		copy.copyFrom(this.delegate);
		// The copy has its own delegate, so changing the clone leaves this pair unchanged.
		return new StringNameValuePair((NameValuePair)copy);
	}
	
	
	public String getCategory()
	{
		return this.delegate.label;
	}
	
	public int getFormat()
	{
		// The format is held in the delegate's index field, which setFormat also writes.
		return this.delegate.index;
	}
	
	public String getName()
	{
		return this.delegate.key;
	}
	
	public String getValue()
	{
		return this.delegate.value;
	}
	
	public void setCategory(String paramString) throws ObnoRixException
	{
		try
		{
			this.delegate.label = paramString;
		}
		catch (OperationException localOperationException)
		{
			throw new ObnoRixException(localOperationException);
		}
	}
	
	public void setFormat(int paramInt) throws ObnoRixException
	{
		try
		{
			this.delegate.index = paramInt;
		}
		catch (OperationException localOperationException)
		{
			throw new ObnoRixException(localOperationException);
		}
	}
	
	public void setName(String paramString) throws ObnoRixException
	{
		try
		{
			this.delegate.key = paramString;
		}
		catch (OperationException localOperationException)
		{
			throw new ObnoRixException(localOperationException);
		}
	}
	
	public void setValue(String paramString) throws ObnoRixException
	{
		try
		{
			this.delegate.value = paramString;
		}
		catch (OperationException localOperationException)
		{
			throw new ObnoRixException(localOperationException);
		}
	}

	public StringNameValuePair(NameValuePair nameval)
	{
		// Shares the given pair, so changes through this wrapper reach the item stored in a list.
		this.delegate = nameval;

	}


	public NameValuePair getDelegate()
	{
		return delegate;
	}
}
