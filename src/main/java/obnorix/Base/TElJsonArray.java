/*
 * Holds a JSON array as an array of TElJsonEntity elements that is reallocated on every append,
 * insert or delete. Typed getters and setters need each slot to be a TElJsonValue. Strict getters
 * go through getItem, which calls checkIndex and throws EElJsonError. The overloads that take a
 * default return it instead on a bad index, a wrong type or a failed conversion. read parses a
 * bracketed, comma-separated list, choosing array, object or value for each element by its first
 * character, and write renders the elements compactly or indented. assign, the copy constructor
 * and clone_2 share element references rather than duplicating them.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElJsonArray extends TElJsonEntity 
{
	/**
	 * Backing store whose length is the array length; slots may hold null, which write renders
	 * through a default-constructed value.
	 */
	protected TElJsonEntity[] FItems = new TElJsonEntity[0];
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElJsonArray() {}
	
	/**
	 * Appends a value explicitly marked null and returns its index, which equals the length before
	 * the call.
	 */
	public final int append()
	{
		TElJsonValue jsonValue = new TElJsonValue();
		jsonValue.setIsNull(true);
		return append(jsonValue);
	}
	
	/**
	 * Strict typed read: an out-of-range index throws from getItem, a non-value element (array,
	 * object or null slot) throws here, and conversion is left to getAsBoolean.
	 */
	public final boolean getBooleanValue(int index)
	{
		TElJsonEntity item = getItem(index);

		if (item instanceof TElJsonValue)
			return ((TElJsonValue)(item)).getAsBoolean();
		else
			throw new EElJsonError("Not expected type of the value");
		
	}
	
	public final double getDoubleValue(int index)
	{
		TElJsonEntity item = getItem(index);
		
		if (item instanceof TElJsonValue)
			return ((TElJsonValue)(item)).getAsNumber();
		else
			throw new EElJsonError("Not expected type of the value");
			
	}
	
	public final long getIntegerValue(int index	)
	{
		TElJsonEntity item = getItem(index);
		
		if (item instanceof TElJsonValue)
			return ((TElJsonValue)(item)).getAsInteger();
		else
			throw new EElJsonError("Not expected type of the value");
				
	}
	
	public final String getStringValue(int index)
	{
		TElJsonEntity item = getItem(index);

		if (item instanceof TElJsonValue)
			return ((TElJsonValue)(item)).getAsString();
		else
			throw new EElJsonError("Not expected type of the value");
		
	}
	
	/**
	 * Inserts a default-constructed value without calling setIsNull, unlike append(); if insertion
	 * throws, the new value is released through SBUtils.freeAndNil before the exception is
	 * rethrown.
	 */
	public final void insert(int index)
	{
		TElJsonValue obj = new TElJsonValue();
		
		try 
		{
			
			insert(index, obj);
		} 
		catch (Throwable e) 
		{
			Object[] objArray = new Object[] { obj };
			SBUtils.freeAndNil(objArray);
			obj = (TElJsonValue)objArray[0];
			throw e;
		}// try-catch
		
	}// insert()
	
	/**
	 * Copy constructor; see assign for what is copied.
	 */
	public TElJsonArray(TElJsonArray value)
	{
		this();
		assign(value);
	}
	
	public final int append(double value)
	{
		TElJsonValue entity = new TElJsonValue(value);
		return append(entity);
		
	}
	
	/**
	 * Lenient read that returns defaultValue when the index is out of range, the element is not a
	 * TElJsonValue, or getAsBoolean throws; a value already holding a boolean is read straight
	 * from FBoolean.
	 */
	public final boolean getBooleanValue(int index, boolean defaultValue)
	{
		boolean result = defaultValue;
		TElJsonEntity entity;
		if ( isIndexValid(index) ) 
		{
			entity = getItem(index);
			if ( entity instanceof TElJsonValue ) 
			{
				if ( ((TElJsonValue)entity).getIsBoolean() ) 
					result = ((TElJsonValue)entity).FBoolean;
				else
				{
					try
					{
						result = ((TElJsonValue)entity).getAsBoolean();
					}
					catch(Throwable e    )
					{
						
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Same rules as the boolean form, reading FNumber directly when the value already holds a
	 * number.
	 */
	public final double getDoubleValue(int index, double defaultValue)
	{
		double result = defaultValue;
		TElJsonEntity entity;
		if ( isIndexValid(index) ) 
		{
			entity = getItem(index);
			if ( entity instanceof TElJsonValue ) 
			{
				if ( ((TElJsonValue)entity).getIsNumber() ) 
					result = ((TElJsonValue)entity).FNumber;
				else
				{
					try
					{
						result = ((TElJsonValue)entity).getAsNumber();
					}
					catch(Throwable ignore)
					{
						
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Unlike the other lenient getters there is no direct-field shortcut; every value goes through
	 * getAsInteger, and any throw yields defaultValue.
	 */
	public final long getIntegerValue(int index, long defaultValue)
	{
		long result = defaultValue;
		TElJsonEntity entity;
		if ( isIndexValid(index) ) 
		{
			
			entity = getItem(index);
			if ( entity instanceof TElJsonValue ) 
			{
				try
				{
					result = ((TElJsonValue)entity).getAsInteger();
				}
				catch(Throwable e)
				{
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Same rules as the boolean form, reading FValue directly when the value already holds a
	 * string.
	 */
	public final String getStringValue(int index, String defaultValue)
	{
		String result = defaultValue;
		TElJsonEntity entity;
		if ( isIndexValid(index) ) 
		{
			entity = getItem(index);
			if ( entity instanceof TElJsonValue ) 
			{
				if ( ((TElJsonValue)entity).getIsString() ) 
					result = ((TElJsonValue)entity).FValue;
				else
				{
					try
					{
						result = ((TElJsonValue)entity).getAsString();
					}
					catch(Throwable ignore)
					{
					
					}
				}
			}
		}
		
		return result;
	}
	
	public final void insert(int index, double value)
	{
		TElJsonValue obj = new TElJsonValue(value);
		
		try 
		{
			insert(index, obj);
		} 
		catch (Throwable e) 
		{
			Object[] objArray = new Object[] { obj };
			SBUtils.freeAndNil(objArray);
			obj = (TElJsonValue)objArray[0];
			throw e;
			
		}// try-catch
		
	}// insert()
	
	/**
	 * Builds an array of string values, one per list entry; see assignStringList.
	 */
	public TElJsonArray(TElStringList value)
	{
		this();
		assignStringList(value);
	}
	
	public final int append(int value)
	{
		TElJsonValue entity = new TElJsonValue(value);
		return append(entity);
		
	}
	
	public final void insert(int index, int value)
	{
		TElJsonValue obj = new TElJsonValue(value);
		
		try 
		{
			insert(index, obj);
		
		} 
		catch (Throwable e) 
		{
			Object[] objArray = new Object[] { obj };
			SBUtils.freeAndNil(objArray);
			obj = (TElJsonValue)objArray[0];
			throw e;
			
		}
		
	}// insert()
	
	public final int append(String value)
	{
		TElJsonValue entity = new TElJsonValue(value);
		return append(entity);

	}
	
	public final void insert(int index, String value) 
	{
		TElJsonValue obj = new TElJsonValue(value);

		try {
			insert(index, obj);
		} catch (Throwable e) {
			Object[] objArray = new Object[] { obj };
			SBUtils.freeAndNil(objArray);
			obj = (TElJsonValue) objArray[0];
			throw e;
		}// try-catch

	}
	
	/**
	 * Grows FItems by one slot through ArrayHelper.copyArray, then stores entity in the last slot,
	 * including null. The returned index is the old length, so appending to an empty array returns
	 * 0.
	 */
	public final int append(TElJsonEntity entity)
	{
		int result = 0;
		result = getLength();
		
		FItems = (TElJsonEntity[]) ArrayHelper.copyArray(FItems, new TElJsonEntity[result + 1], false, true);
		
		FItems[result] = entity;
		return result;
		
	}
	
	/**
	 * An index equal to the length is allowed and places entity at the end; any other index must
	 * pass checkIndex. Example: with 3 items and index 1, the array grows to 4, the loop copies
	 * slot 2 to 3 and slot 1 to 2, then entity fills slot 1.
	 */
	public final void insert(int index, TElJsonEntity entity) 
{
	int length, i;
	length = getLength() ;
	if ( length != index )
		checkIndex(index);
	
	FItems = (TElJsonEntity[]) ArrayHelper.copyArray(FItems, new TElJsonEntity[length + 1], false, true);

	if ( length > index ) 
	{
		if ( index + 1 <= length )
		{
			// shift from the end so no element is overwritten before it is moved
			for ( i = length; i >= index + 1; i--)
			{
				FItems[i] = FItems[i - 1];
			}
			
		}
	}
	FItems[index] = entity;
}
	public final int append(boolean value)
	{
		TElJsonValue entity = new TElJsonValue(value);
		return append(entity);
	}
	
	public final void insert(int index, boolean value) 
	{	
	TElJsonValue obj = new TElJsonValue(value);

	try {
		insert(index, obj);
	} catch (Throwable e) {
		Object[] objArray = new Object[] { obj };
		SBUtils.freeAndNil(objArray);
		obj = (TElJsonValue) objArray[0];
		throw e;
	}// try-catch

}
	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Drops all element references before the base teardown.
	 */
	@Override
	public void Destroy()
	{
		clear();
		super.Destroy();
	}
	
	/**
	 * Replaces this array's contents with the source's element references, so the elements are
	 * shared and not cloned. A value that is not a TElJsonArray leaves this array unchanged.
	 */
	@Override
	public void assign(TElJsonEntity value)
	{		
		int i;
		if ( value instanceof TElJsonArray) 
		{
			
			clear();
			setLength( ( (TElJsonArray)value ).getLength() );
			for ( i = 0; i <= getLength() - 1; i++ )
				FItems[i] = ((TElJsonArray)value).FItems[i];
			
		}
	}
	
	/**
	 * Clears the array, sizes it to the list count, then fills each slot with a fresh TElJsonValue
	 * set from the matching string.
	 */
	public final void assignStringList(TElStringList value)
	{
		TElJsonEntity entity;
		int i;
		clear();
		setLength( value.getCount() );
		for ( i = 0; i <= getLength() - 1; i++ ) 
		{
			entity = new TElJsonValue();
			( (TElJsonValue)entity ).setAsString(  value.getString(i) );
			FItems[i] = entity;
		}
	}
	
	/**
	 * Throws EElJsonError naming the bad index; getItem, setItem, delete and insert at a non-end
	 * position rely on it.
	 */
	public final void checkIndex(int index)
	{
				if ( !isIndexValid(index) ) 
			throw new EElJsonError( SBStrUtils.format( "Array index out of bounds: %d", new Object[] { index } ) );
	}
	
	/**
	 * Resets to an empty array rather than null, so getLength returns 0 and isIndexValid rejects
	 * every index.
	 */
	public final void clear() 
	{
		FItems = new TElJsonEntity[0];
	}
	
	@Override
	public TElJsonEntity clone_2()
	{
		return new TElJsonArray( this );
	}
	
	/**
	 * checkIndex runs first, so deleting from an empty array throws. Here length holds the new
	 * size, one less than now. Example: with 4 items and index 1, length is 3, slots 2 and 3 move
	 * down to 1 and 2, and the first 3 slots are copied into a new array.
	 */
	public final void delete(int index) 
{
	checkIndex(index);
	int length, i, j;
	if ( FItems ==null)
		length = 0;		
	else
		length = FItems.length - 1;
	if ( length > index )
	{
		if ( index  <= length - 1 )
		{
			j = length - 1;
			for ( i = index; i <= j; i++)
			{
				FItems[i] = FItems[i + 1];
			}
			
		}
	}
	
	TElJsonEntity[] entityArray = new TElJsonEntity[length];
	
	System.arraycopy( FItems, 0, entityArray, 0, FItems.length - 1);
	FItems = entityArray;
}

	public final TElJsonArray getArray(int index)
	{
		TElJsonEntity entity = getItem( index);
		
		if (entity instanceof TElJsonArray)
			return (TElJsonArray)(entity);
		else
			throw new EElJsonError("Not expected type of the value");
			
}
	
	/**
	 * Returns null instead of throwing when the index is out of range or the element is not an
	 * array.
	 */
	public final TElJsonArray getArrayIfExists(int index)
	{
		TElJsonEntity entity;
		TElJsonArray result = null;
		if ( isIndexValid(index) )
		{
			entity = FItems[index];
			if ( entity instanceof TElJsonArray) 
			result = (TElJsonArray)entity;
		}
		return result;
	}
	
	public final TElJsonEntity getItem(int index)
	{
		checkIndex( index);
		
		return FItems[index];
	}
	
	public final int getLength()
	{
		if (FItems==null)
			return 0;
		else 
			return FItems.length;
	}
	
	public final TElJsonObject getObject(int index)
	{
			TElJsonEntity entity = getItem(index);
		
			if (entity instanceof TElJsonObject)
				return ((TElJsonObject)(entity));
			else
				throw new EElJsonError("Not expected type of the value");
	}
	
	/**
	 * Returns null instead of throwing when the index is out of range or the element is not an
	 * object.
	 */
	public final TElJsonObject getObjectIfExists(int index)
	{
		TElJsonObject result = null;
		
		if ( isIndexValid(index) )
		{
			if (FItems[index] instanceof TElJsonObject)
				result = (TElJsonObject)FItems[index];
		}
			
		return result;
	}
	
	/**
	 * Valid indexes run from 0 to getLength() - 1; a negative index is rejected before the length
	 * is read.
	 */
	public final boolean isIndexValid(int index)
	{
		return index >= 0 && getLength() > index;
	}
	
	/**
	 * True only for an in-range TElJsonValue whose getIsNull is set; an out-of-range index, an
	 * array, an object or a null slot all give false.
	 */
	public final boolean isNullValue(int index) 
	{
	if ( isIndexValid(index) ) 
	{
		if ( FItems[index] instanceof TElJsonValue ) {
		
			if (( (TElJsonValue)FItems[index] ).getIsNull() )
		
			return true;
		}
	}
	return false;
}
	
	/**
	 * Parses one array starting at pos[0], a one-element array so the caller sees the advanced
	 * position. Positions are one-based: the current character is data.charAt(pos[0]-1). If the
	 * first whitespace skip returns false, the method stores the skip's end position and returns
	 * without reading anything.
	 */
	@Override
	public void read(String data,int[] pos,
			int fmt)
	{
			int[] var = new int[1];
			var[0] = pos[0];
			boolean b = SBJSON.skipWhitespaces(data,  var, fmt);
			pos[0] = var[0];
			if (b) 
			{
				// The first non-whitespace character must be '['; anything else throws with the
				// character and its position.
				if (data.charAt(pos[0]-1) != '[')
				{
					char ch = data.charAt(pos[0]-1);
					throw new EElJsonError(SBStrUtils.format("\"%s\" expected but \"%s\" found at position %d", new Object[] {Character.valueOf('['), Character.valueOf(ch),Integer.valueOf(pos[0])}));
				}
				var[0] = ++ pos[0];
				b = SBJSON.skipWhitespaces(  data,  var, fmt);
				pos[0] = var[0];
				if (!b)
					throw new EElJsonError("Invalid JSON object format at position %d" );
				// An immediate ']' means an empty array; it is consumed and the method returns.
				if (data.charAt(pos[0]-1) == ']' ) 
				{
					++ pos[0];
					return;
				}
				else
				{
					while( true )
					{
						TElJsonEntity obj;
						// The element's first character picks its type: '[' gives a nested array,
						// '{' an object, and anything else a scalar value, which then parses
						// itself from the same position.
						switch( data.charAt(pos[0]-1) ) 
						{
							case '[':
								obj = new TElJsonArray();
								break;
							case '{':
								obj = new TElJsonObject();
								break;
							default:
								obj = new TElJsonValue();
								break;
						}// select
						
						try 
						{
		
							var[0] = pos[0];
							
							// The element reads from var and advances it; pos is updated only
							// after reading succeeds, and the element is appended before the
							// separator is checked.
							obj.read( data ,var,fmt );
							
							pos[0] = var[0];
							
							append(obj);
						} 
						catch (Throwable e) {
						
							// A failing element is released and the exception rethrown, so it is
							// never left in the array.
							Object[] objArray = new Object[] { obj };
							SBUtils.freeAndNil(objArray);
							obj = (TElJsonEntity)objArray[0];
							throw e;
						}// try-catch
						var[0] = pos[0];
						b = SBJSON.skipWhitespaces( data, var,  fmt);
						pos[0] = var[0];
						if (!b)
							throw new EElJsonError("Invalid JSON object format at position %d");
					
						// After each element, ',' moves past the comma and any whitespace to the
						// next element, ']' is consumed and ends the array, and any other
						// character throws.
						switch( data.charAt(pos[0]-1) ) {
							case ',':
								++ pos[0];
								var[0] = pos[0];
								b = SBJSON.skipWhitespaces( data, var,  fmt);
								pos[0] = var[0];
								if (!b)
								{
									throw new EElJsonError("Invalid JSON object format at position %d");
								}
								continue;
							case ']':
								
								++ pos[0];
								return;
							
						}
						char ch = data.charAt(pos[0]-1);
						throw new EElJsonError(SBStrUtils.format("\"%s\" expected but \"%s\" found at position %d", new Object[] {",}",Character.valueOf(ch),Integer.valueOf(pos[0])}));	
					}
				}
			}
	
	}
	
	/**
	 * Setters need an existing TElJsonValue at the index: getItem throws for a bad index, and this
	 * method throws for an array, an object or a null slot; the value is changed in place, not
	 * replaced.
	 */
	public final void setBooleanValue(int index, boolean value) 
	{
	TElJsonEntity entity = getItem(index);
	
	if ( entity instanceof TElJsonValue ) 
	{
	
		( (TElJsonValue)entity ).setAsBoolean( value );
		
	}
	else
	{
		
		throw new EElJsonError("Not expected type of the value");
		
	}
}
	
	public final void setDoubleValue(int index, double value)
	{
		TElJsonEntity entity = getItem(index);
		if ( entity instanceof TElJsonValue ) 
	
	{
		( (TElJsonValue)entity ).setAsNumber( value );
	
	}
	else
	{
			throw new EElJsonError("Not expected type of the value");
		
	}
	
}
	
	public final void setIntegerValue(int index, long value)
	{
		TElJsonEntity entity = getItem(index);
		
		if ( entity instanceof TElJsonValue ) 
		{
		
			( (TElJsonValue)entity ).setAsInteger( value );
			
		}
		else
		{
			
			throw new EElJsonError("Not expected type of the value");
			
		}
	}
	
	/**
	 * Replaces the slot outright with any entity, including null; unlike the typed setters it does
	 * not require a TElJsonValue.
	 */
	public final void setItem(int index, TElJsonEntity value) 
	{
		checkIndex(index);
		FItems[ index ] = value;
	}
	
	/**
	 * Resizes only when the size changes; zero goes through clear so the store becomes an empty
	 * array, and any other size goes through ArrayHelper.copyArray.
	 */
	public final void setLength(int value) 
	{
		int count = 0;
		if (FItems==null)
			count = 0;		
		else
			count = FItems.length;
		
		if ( count != value )
		{
			
			if ( value != 0 ) 
			{
			
				FItems = (TElJsonEntity[]) ArrayHelper.copyArray(FItems, new TElJsonEntity[value], false, true);

			}
			else
			{
				
				clear();
				
			}
		}
	}
	
	public final void setNullValue(int index)
	{
		TElJsonEntity entity = getItem( index );
		
		if ( entity instanceof TElJsonValue ) 
			{
			
			( (TElJsonValue)entity ).setIsNull( true );
			}
			else
			{
				
				throw new EElJsonError("Not expected type of the value");
				
			}
	}
	
	public final void setStringValue(int index, String value) 
	{
		TElJsonEntity entity = getItem( index );
		
		if ( entity instanceof TElJsonValue ) 
		{
		
			( (TElJsonValue)entity ).setAsString( value );
		}
		else
		{
			
			throw new EElJsonError("Not expected type of the value");
			
		}
	}
	
	/**
	 * In pretty mode the opening bracket follows level*increment copies of style and is followed
	 * by CRLF. Scalar elements are indented one level deeper, arrays and objects are not indented
	 * here but are passed level+1, and every element except the last is followed by a comma.
	 * Example: level 1, increment 2 and a space style give two spaces, '[', CRLF, scalars at four
	 * spaces, then two spaces and ']'.
	 */
	@Override
	public String write( boolean pretty, char style, byte indentIncrement, short indentLevel )
	{
		// both indent parameters are unsigned
		int increment = indentIncrement & 0xff;
		int level = indentLevel & 0xffff;
		String result = "[";
		TElJsonValue nullItem;
		TElJsonEntity item;
		int i;
		if ( pretty ) 
		{
			result = SBUtils.stringOfChar( style, level * increment ) + "[" + "\r\n";
		}
		nullItem = new TElJsonValue();
		try
		{
			
			for ( i = 0; i <= getLength() - 1; i++ ) 
			{
				item = FItems[ i ];
				// A null slot is written through a default-constructed TElJsonValue, which is
				// released in the finally block.
				if ( item == null )
				item = nullItem;
				if ( !pretty ) 
			{
					// Compact mode passes zero style and indent and separates elements with bare
					// commas, with no spaces or line breaks.
					result = result + item.write( pretty, ( char )(0), ( byte )(0), ( short )(0) );
				if ( getLength() > i + 1 )
				{
					result = result + ",";
				}
			}
				else
			{
					if ( item instanceof TElJsonValue ) {
				
				result = result + SBUtils.stringOfChar( style, ( level + 1 ) * increment );
			}
				
					result = result + item.write( pretty, style, (byte)increment, (short)(level + 1) );
					
					if ( getLength() <= i + 1 )
				{
					result = result + "\r\n";
				}
				else
				result = result + "," + "\r\n";
				
				
			}
				
		}// for
		
			}
			finally 
		{
				Object[] objArray = new Object[] { nullItem };
				SBUtils.freeAndNil( objArray );
				nullItem = (TElJsonValue) objArray[0];
				
	}// try-finally
		
			if ( !pretty )
	{
				result = result + "]";
			
			}
			else
		{
				result = result + SBUtils.stringOfChar( style, level * increment ) + "]";
			
		}
			return result;
	}

}
