package obnorix;

import app.signing.CloneableState;
import app.signing.DocumentRecord;

/**
 * Each MIME property is stored in a differently named record field: description in name,
 * disposition in host, content ID in user, transfer encoding in folder, type in subject, custom
 * headers in uid, field name in sender, field value in recipient, file name in body.
 */
public class MultipartMessagePart implements Cloneable
{
	/**
	Initializes a new instance of the {@link MultipartMessagePart} class.
	*/
	public MultipartMessagePart() 
	{
		part = null;
		// The default constructor always creates its own record, so accessors work on a new
		// instance.
		part = new app.signing.DocumentRecord(); 
	}

	/**
	Returns a copy of this instance.
	 @return A copy of the current instance.
	 */
	@Override
	public Object clone()
	{
		// The record is copied through newInstance and copyFrom, so setters on the clone leave
		// this instance unchanged.
		CloneableState copy = part.newInstance();
		copy.copyFrom(part);
		return new MultipartMessagePart((DocumentRecord) copy);
	}
	
	/**
	Contains a description of the part.
	*/
	public String getContentDescription()
	{
				
		return part.name;
		
	}
	
	/**
	Contains the content disposition of the part.
	*/
	public String getContentDisposition()
	{
				
		return part.host;
		
	}
	
	/**
	Contains the content ID of the part.
	*/
	public String getContentID()
	{
				
		return part.user;
		
	}
	
	/**
	Specifies the type of transfer encoding.
	*/
	public String getContentTransferEncoding()
	{
				
		return part.folder;
		
	}
	
	/**
	Specifies the data type and subtype.
	*/
	public String getContentType()
	{
				
		return part.subject;
		
	}
	
	/**
	Specifies the custom headers and their values to be added to the MIME part header.
	*/
	public String getCustomHeaders()
	{
				
		return part.uid;
		
	}
	
	/**
	Contains the form field name of the part.
	*/
	public String getFieldName()
	{
				
		return part.sender;
		
	}
	
	/**
	Contains the form field value of the part.
	*/
	public String getFieldValue()
	{
				
		return part.recipient;
		
	}
	
	/**
	Contains the name of the file.
	*/
	public String getFileName()
	{
				
		return part.body;
		
	}
	
	/**
	Contains a description of the part.
	*/
	public void setContentDescription(String value) throws ObnoRixException
	{
		// Values are stored as given, including null. An OperationException from the record is
		// rethrown as ObnoRixException.
		try
		{
			
		part.name = value;
		
		}
		catch (app.signing.OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}
	
	/**
	Contains the content disposition of the part.
	*/
	public void setContentDisposition(String value) throws ObnoRixException
	{
		try
		{
			
		part.host = value;
		
		}
		catch (app.signing.OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}
	
	/**
	Contains the content ID of the part.
	*/
	public void setContentID(String value) throws ObnoRixException
	{
		try
		{
			
		part.user = value;
		
		}
		catch (app.signing.OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}
	
	/**
	Specifies the type of transfer encoding.
	*/
	public void setContentTransferEncoding(String value) throws ObnoRixException
	{
		try
		{
			
		part.folder = value;
		
		}
		catch (app.signing.OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}
	
	/**
	Specifies the data type and subtype.
	*/
	public void setContentType(String value) throws ObnoRixException
	{
		try
		{
			
		part.subject = value;
		
		}
		catch (app.signing.OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}
	
	/**
	Specifies the custom headers and their values to be added to the MIME part header.
	*/
	public void setCustomHeaders(String value) throws ObnoRixException
	{
		try
		{
			
		part.uid = value;
		
		}
		catch (app.signing.OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}
	
	/**
	Contains the form field name of the part.
	*/
	public void setFieldName(String value) throws ObnoRixException
	{
		try
		{
			
		part.sender = value;
		
		}
		catch (app.signing.OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}
	
	/**
	Contains the form field value of the part.
	*/
	public void setFieldValue(String value) throws ObnoRixException
	{
		try
		{
			
		part.recipient = value;
		
		}
		catch (app.signing.OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}
	
	/**
	Contains the name of the file.
	*/
	public void setFileName(String value) throws ObnoRixException
	{
		try
		{
			
		part.body = value;
		
		}
		catch (app.signing.OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	
	/*
	 * Constructor to wrap the provided DocumentRecord instance. 
	 */
	public MultipartMessagePart(app.signing.DocumentRecord source) 
	{
		// The record is shared, not copied, so changes made through this wrapper show in the
		// record. A null source makes every accessor throw NullPointerException.
		part = source; 
	}
	
	/*
	 * The wrapped record.
	 */
	private app.signing.DocumentRecord part;
	
	/*
	 * Getter to access the wrapped DocumentRecord instance. 
	 */
	public app.signing.DocumentRecord getPart() 
	{
					// Returns the live record, not a copy.
					return part;
	}
}
