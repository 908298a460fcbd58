package obnorix;

import app.signing.CloneableState;
import app.signing.DocumentRecord;

public final class MultipartMessagePartList extends app.signing.ListWrapper implements Cloneable
{
	
	public MultipartMessagePart item(int index)
	{		
		return ((MultipartMessagePart)get(index));
	}
	
	
	/**
	* Returns the number of items in the collection.
	*/
	@Override
	public int size()
	{		
		return super.size();
	}
			
	
	public MultipartMessagePartList()
	{
		// A list made this way is writable.
		super(new app.signing.DocumentRecordList(), false);			
	}
	
	/**
		Returns a copy of this instance with copied records.
		 @return A copy of the current instance.
		 */
		@Override
		public Object clone()
		{
			// Each record is copied, so the clone and this list share no records. The read-only
			// flag carries over.
			java.util.Vector listCopy = new java.util.Vector();
			for (int i = 0; i < this.size(); i ++)
			{
				DocumentRecord record = toRecord((MultipartMessagePart) get(i));
				CloneableState copy = record.newInstance();
				copy.copyFrom(record);
				listCopy.add(copy);
			}
			return new MultipartMessagePartList(listCopy, readOnly);
		}

	/**
	 * Converts a stored record to a {@link MultipartMessagePart} object.
	 * @param input A {@link app.signing.DocumentRecord} object.
	 * @return A {@link MultipartMessagePart} object.
	 */
	@Override
	public Object convertOut(Object input)
	{
		return (Object) toPart((app.signing.DocumentRecord) input);
	}

	/**
	 * Converts a {@link MultipartMessagePart} object to the stored record type.
	 * 
	 * @param input A {@link MultipartMessagePart} object.
	 * @return The wrapped {@link app.signing.DocumentRecord} object.
	 */
	@Override
	public Object convertIn(Object input)
	{
		return (Object) toRecord((MultipartMessagePart) input);
	}

	/**
	 * Wraps a record into a {@link MultipartMessagePart} object.
	 * @param input An object of the {@link app.signing.DocumentRecord} type.
	 * @return {@link MultipartMessagePart} object.
	 */
	public MultipartMessagePart toPart(app.signing.DocumentRecord input)
	{
		return (MultipartMessagePart) new MultipartMessagePart(input);
	}
	
	/**
	 * Returns the record wrapped by a {@link MultipartMessagePart} object.
	 * 
	 * @param val The {@link MultipartMessagePart} object.
	 * @return An object of the {@link app.signing.DocumentRecord} type.
	 */
	public app.signing.DocumentRecord toRecord(MultipartMessagePart val)
	{
		// Returns the record itself, so whatever stores it shares state with the given part.
		return (app.signing.DocumentRecord) val.getPart();
	}
	
	/*
	 * Appends copies of all parts of the collection.
	 */		
	@Override
	public boolean addAll(java.util.Collection<? extends MultipartMessagePart> collection)	
	{
		// Appending is inserting at the current size.
		return addAll(this.size(), collection);
	}

	/**
	 * Inserts copies of all parts of the collection at the given position.
	 */	
	@Override
	public boolean addAll(int index, java.util.Collection<? extends MultipartMessagePart> collection)
	{
	    // The check runs before any insert, so a read-only list is never partly changed.
	    if (super.readOnly)
	        throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		boolean result = true;
		java.util.Iterator<? extends MultipartMessagePart> i = collection.iterator();
		// The result is false only for an empty collection, true otherwise.
		result = i.hasNext();
		while (i.hasNext()) 
		{
			try 
			{
				// keeps the fallback branch below reachable for the compiler
				if (false)
					throw (CloneNotSupportedException) null;
				// Inserted parts are clones, so later changes to the caller's parts do not reach
				// this list. index advances to keep the collection's order.
				this.add(index++, (MultipartMessagePart) i.next().clone());
			} 
			catch (CloneNotSupportedException cloneNotSupportedException) 
			{ 
				this.add(index++, i.next());
			}
		}
		return result;
	}

	/**
	 * Invoked from the parent class to access the embedded list.
	 */
	public Object getList()
	{
		return wrapped;
	}

	/**
	 * Creates a new MultipartMessagePartList from the provided list object.
	 */
	public MultipartMessagePartList(java.util.List list, boolean readOnly)
	{
		// The given list becomes the backing store; readOnly true makes addAll throw.
		super(list, readOnly);
	}
}
