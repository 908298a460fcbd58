/*
 * Represents a JSON object as a list of member names, each paired with a child entity (scalar
 * value, array or nested object) held in FValues. Typed getters find an entry by name and either
 * throw when it is missing or of the wrong kind, or fall back to a caller-supplied default.
 * Setters update an existing entry in place when its kind matches, and append a new one otherwise.
 * read parses text from a shared position counter and hands each member's value to a child of the
 * matching type, while write renders the members back in list order, compact or indented.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Date;

/**
 * A JSON object node: each member is a name/entity pair stored in FValues, and nested arrays and
 * objects are further entities of the same hierarchy.
 */
public class TElJsonObject extends TElJsonEntity
{

	/**
	 * Pairs each member name (getString(i)) with its entity (getObject(i)) at the same index i, so
	 * name lookup, index access and writing all walk this one list.
	 */
	protected  TElStringList FValues = new TElStringList();

	
	static
	{
			// The helper has an empty body, so loading the class does no extra setup.
			fpc_init_typed_consts_helper();
	}
	
	/**
	 * Strict getter: an empty name, a missing name (getValue throws) or an entry that is an array
	 * or object all raise EElJsonError; otherwise the conversion is left to
	 * TElJsonValue.getAsBoolean.
	 */
	public final boolean getBooleanValue(String AName)
	{
		boolean result = false;
		if (SBStrUtils.stringIsEmpty(AName))
		{
			throw new EElJsonError("Empty value name not allowed");
		}
		TElJsonEntity Val = getValue(AName);
		if (!(Val instanceof TElJsonValue))
		{
			throw new EElJsonError("Not expected type of the value");
		}
		result = ((TElJsonValue)Val).getAsBoolean();
		return result;
	}

	/**
	 * Same strict lookup as getBooleanValue, with the conversion done by getAsNumber.
	 */
	public final double getDoubleValue(String AName)
	{
		double result = 0;
		if (SBStrUtils.stringIsEmpty(AName))
		{
			throw new EElJsonError("Empty value name not allowed");
		}
		TElJsonEntity Val = getValue(AName);
		if (!(Val instanceof TElJsonValue))
		{
			throw new EElJsonError("Not expected type of the value");
		}
		result = ((TElJsonValue)Val).getAsNumber();
		return result;
	}

	/**
	 * Same strict lookup as getBooleanValue, with the conversion done by getAsInteger.
	 */
	public final long getIntegerValue(String AName)
	{
		long result = 0;
		if (SBStrUtils.stringIsEmpty(AName))
		{
			throw new EElJsonError("Empty value name not allowed");
		}
		TElJsonEntity Val = getValue(AName);
		if (!(Val instanceof TElJsonValue))
		{
			throw new EElJsonError("Not expected type of the value");
		}
		result = ((TElJsonValue)Val).getAsInteger();
		return result;
	}

	/**
	 * The stored integer is converted with SBDateUtils.unixTimeToDateTime; lookup and type errors
	 * propagate from getIntegerValue, so the initial Date(0) is either overwritten or never
	 * returned.
	 */
	public final Date getNumericDateValue(String AName)
	{
		Date result = new Date(0);
		result = SBDateUtils.unixTimeToDateTime(getIntegerValue(AName));
		return result;
	}

	/**
	 * Same strict lookup as getBooleanValue, with the conversion done by getAsString.
	 */
	public final String getStringValue(String AName)
	{
		String result = "";
		if (SBStrUtils.stringIsEmpty(AName))
		{
			throw new EElJsonError("Empty value name not allowed");
		}
		TElJsonEntity Val = getValue(AName);
		if (!(Val instanceof TElJsonValue))
		{
			throw new EElJsonError("Not expected type of the value");
		}
		result = ((TElJsonValue)Val).getAsString();
		return result;
	}

	/**
	 * Keeps the existing entry's position and object: an array already stored there is overwritten
	 * through assign, any other kind raises EElJsonError, and only a missing name appends a new
	 * array constructed from AValue.
	 */
	public final void setArray(String AName, TElJsonArray AValue)
	{
		TElJsonEntity Val = getValueIfExists(AName);
		if (Val != null)
		{
			if (!(Val instanceof TElJsonArray))
			{
				throw new EElJsonError("Not expected type of the value");
			}
			((TElJsonArray)Val).assign(AValue);
		}
		else
		{
			TElJsonArray tempVar = new TElJsonArray(AValue);
			FValues.addObject(AName, tempVar);
		}
	}

	/**
	 * Goes through the no-argument constructor so FValues starts unsorted, then copies ASource's
	 * members through assign.
	 */
	public TElJsonObject(TElJsonObject ASource)
	{
		this();
		assign(ASource);
	}
	

	/**
	 * Lenient getter: a missing name, or an entry that is an array or object, returns
	 * ADefaultValue. A stored boolean is read straight from its FBoolean field; any other scalar
	 * is converted with getAsBoolean.
	 */
	public final boolean getBooleanValue(String AName, boolean ADefaultValue)
	{
		boolean result = false;
		if (SBStrUtils.stringIsEmpty(AName))
		{
			throw new EElJsonError("Empty value name not allowed");
		}
		TElJsonEntity Val = getValueIfExists(AName);
		if (Val != null && Val instanceof TElJsonValue)
		{
			if (!((TElJsonValue)Val).getIsBoolean())
			{
				try
				{
					ADefaultValue = ((TElJsonValue)Val).getAsBoolean();
				}
				catch(Exception e)
				{
	              // The exception is rethrown only when the handler returns true; otherwise
	              // ADefaultValue keeps the caller's value and is returned.
	              if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
				}
			}
			else
			{
				ADefaultValue = ((TElJsonValue)Val).FBoolean;
			}
		}
		result = ADefaultValue;
		return result;
	}

	/**
	 * Same lenient pattern as the boolean overload: numbers are read through getAsNumber, other
	 * scalars through the same call guarded by the exception handler, and absent or non-scalar
	 * entries return ADefaultValue.
	 */
	public final double getDoubleValue(String AName, double ADefaultValue)
	{
		double result = 0;
		if (SBStrUtils.stringIsEmpty(AName))
		{
			throw new EElJsonError("Empty value name not allowed");
		}
		TElJsonEntity Val = getValueIfExists(AName);
		if (Val != null && Val instanceof TElJsonValue)
		{
			if (!((TElJsonValue)Val).getIsNumber())
			{
				try
				{
					ADefaultValue = ((TElJsonValue)Val).getAsNumber();
				}
				catch(Exception e)
				{
				  if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
				}
			}
			else
			{
				ADefaultValue = ((TElJsonValue)Val).getAsNumber();
			}
		}
		result = ADefaultValue;
		return result;
	}

	/**
	 * Same lenient pattern as the double overload, using getAsInteger for the conversion.
	 */
	public final long getIntegerValue(String AName, long ADefaultValue)
	{
		long result = 0;
		if (SBStrUtils.stringIsEmpty(AName))
		{
			throw new EElJsonError("Empty value name not allowed");
		}
		TElJsonEntity Val = getValueIfExists(AName);
		if (Val != null && Val instanceof TElJsonValue)
		{
			if (!((TElJsonValue)Val).getIsNumber())
			{
				try
				{
					ADefaultValue = ((TElJsonValue)Val).getAsInteger();
				}
				catch(Exception e)
				{
				  if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
				}
			}
			else
			{
				ADefaultValue = ((TElJsonValue)Val).getAsInteger();
			}
		}
		result = ADefaultValue;
		return result;
	}

	/**
	 * The default Date is first turned into the integer scale with dateTimeToUnixTime, so a
	 * missing or unconvertible entry comes back through the same round trip; a stored integer is
	 * converted with unixTimeToDateTime.
	 */
	public final Date getNumericDateValue(String AName, Date ADefaultValue)
	{
		Date result = new Date(0);
		result = SBDateUtils.unixTimeToDateTime(getIntegerValue(AName, SBDateUtils.dateTimeToUnixTime(ADefaultValue)));
		return result;
	}

	/**
	 * Returns ADefaultValue for a missing name, an array or object entry, or a scalar flagged
	 * null; any other scalar is returned through getAsString.
	 */
	public final String getStringValue(String AName, String ADefaultValue)
	{
		String result = "";
		TElJsonEntity Val = getValueIfExists(AName);
		if (Val != null && Val instanceof TElJsonValue)
		{
			if (!((TElJsonValue)Val).getIsNull())
			{
				ADefaultValue = ((TElJsonValue)Val).getAsString();
			}
		}
		result = ADefaultValue;
		return result;
	}

	/**
	 * Same in-place-or-append rule as the TElJsonArray overload, except that an existing array is
	 * refilled from the string list with assignStringList.
	 */
	public final void setArray(String AName, TElStringList AValue)
	{
		TElJsonEntity Val = getValueIfExists(AName);
		if (Val != null)
		{
			if (!(Val instanceof TElJsonArray))
			{
				throw new EElJsonError("Not expected type of the value");
			}
			((TElJsonArray)Val).assignStringList(AValue);
		}
		else
		{
			TElJsonArray tempVar = new TElJsonArray(AValue);
			FValues.addObject(AName, tempVar);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
		
	public TElJsonObject()
	{
		super();
		// FValues is switched to unsorted at construction; setSortValues can change this later.
		FValues.setSorted(false);
	}
	
	@Override
	public void Destroy()
	{
		// Members are cleared first, then FValues is passed inside a one-element array so
		// SBUtils.freeAndNil can replace the reference, and the field is read back before the base
		// class is torn down.
		clear();
		Object[] templocal_FValues = {FValues};
		SBUtils.freeAndNil(templocal_FValues);
		FValues = ((TElStringList)templocal_FValues[0]);
		super.Destroy();
	}
	
	public final void append(TElJsonObject ASource)
	{
		// Passing null as the filter disables name filtering, so every member of ASource is
		// copied.
		appendWithFilter(ASource, null);
	}
	
	/**
	 * Copies the members of ASource whose names appear in ANames, or all of them when ANames is
	 * null, cloning each with clone_2. A name already present is deleted and its clone inserted at
	 * the same index; new names are appended. Example: this holds a, b, c and ASource holds b and
	 * d → b is replaced at index 1 and d lands at index 3, giving a, b, c, d.
	 */
	public final void appendWithFilter(TElJsonObject ASource, TElStringList ANames)
	{
		for (int i = 0, stop_ = ASource.FValues.getCount() - 1; i <= stop_; i++)
		{
			if (ANames == null || ANames.indexOf(ASource.FValues.getString(i)) >= 0)
			{
				int Idx = FValues.indexOf(ASource.FValues.getString(i));
				if (Idx >= 0)
				{
					// Idx is still used after the delete, because insertObject below puts the
					// clone back into that same slot.
					delete(Idx);
				}
				if (Idx < 0)
				{
					FValues.addObject(ASource.FValues.getString(i), ((TElJsonEntity) ASource.FValues.getObject(i)).clone_2());
				}
				else
				{
					FValues.insertObject(Idx, ASource.FValues.getString(i), ((TElJsonEntity) ASource.FValues.getObject(i)).clone_2());
				}
			}
		}
	}
	
	@Override
	public void assign(TElJsonEntity ASource)
	{
		// Only an object source is copied: current members are cleared and FValues is filled
		// through assignDeep from the source's list. An array or scalar source leaves this object
		// unchanged.
		if (ASource instanceof TElJsonObject)
		{
			clear();
			FValues.assignDeep(((TElJsonObject)ASource).FValues);
		}
	}
	
	public final void clear()
	{
		FValues.clear();
	}
	
	@Override
	public TElJsonEntity clone_2()
	{
		// Produces a new object through the copy constructor, which copies this object's members
		// with assign.
		return new TElJsonObject(this);
	}
	
	public final void delete(int AIndex)
	{
		// Valid indices run from 0 to getCount()-1; for a three-member object, 3 or -1 raises
		// EElJsonError before removeAt is reached.
		if (AIndex < 0 || FValues.getCount() <= AIndex)
		{
			throw new EElJsonError(SBStrUtils.format("Value index out of bounds: %d", new Object[]{Integer.valueOf(AIndex)}));
		}
		FValues.removeAt(AIndex);
	}
	
	public final void deleteValue(String AName)
	{
		// Unlike remove, an unknown name does nothing instead of throwing.
		int Idx = indexOf(AName);
		if (Idx >= 0)
		{
			delete(Idx);
		}
	}
	
	public final TElJsonArray getArray(String AName)
	{
		TElJsonArray result = null;
		// A missing name throws from getValue and an entry of another kind throws here, so the
		// array returned is never null.
		TElJsonEntity Val = getValue(AName);
		if (!(Val instanceof TElJsonArray))
		{
			throw new EElJsonError("Not expected type of the value");
		}
		result = Val instanceof TElJsonArray ? (TElJsonArray)Val : (TElJsonArray)null;
		return result;
	}
	
	/**
	 * Returns null both when the name is absent and when its entry is not an array, so the result
	 * alone cannot tell the two apart.
	 */
	public final TElJsonArray getArrayIfExists(String AName)
	{
		TElJsonArray result;
		int Idx = FValues.indexOf(AName);
		if (Idx >= 0)
		{
			Object Obj = FValues.getObject(Idx);
			result = Obj instanceof TElJsonArray ? (TElJsonArray)Obj : (TElJsonArray)null;
		}
		else
		{
			result = null;
		}
		return result;
	}
	
	public final int getCount()
	{
		return FValues.getCount();
	}
	
	public final TElJsonObject getObject(String AName)
	{
		TElJsonObject result = null;
		// A missing name throws from getValue and an entry of another kind throws here, so the
		// object returned is never null.
		TElJsonEntity Val = getValue(AName);
		if (!(Val instanceof TElJsonObject))
		{
			throw new EElJsonError("Not expected type of the value");
		}
		result = Val instanceof TElJsonObject ? (TElJsonObject)Val : (TElJsonObject)null;
		return result;
	}
	
	public final TElJsonObject getObjectIfExists(String AName)
	{
		TElJsonObject result;
		// Rejects an empty name first, then returns null for an absent name or for an entry that
		// is not an object.
		if (SBStrUtils.stringIsEmpty(AName))
		{
			throw new EElJsonError("Empty value name not allowed");
		}
		int Idx = FValues.indexOf(AName);
		if (Idx >= 0)
		{
			Object Obj = FValues.getObject(Idx);
			result = Obj instanceof TElJsonObject ? (TElJsonObject)Obj : (TElJsonObject)null;
		}
		else
		{
			result = null;
		}
		return result;
	}
	
	public final boolean getSortValues()
	{
		boolean result = false;
		result = FValues.getSorted();
		return result;
	}
	
	public final String getText()
	{
		String result = "";
		// Returns the text of the inherited no-argument write().
		result = write();
		return result;
	}
	
	/**
	 * Strict lookup whose error message includes the name; getValueIfExists is the variant that
	 * returns null instead.
	 */
	public final TElJsonEntity getValue(String AName)
	{
		TElJsonEntity result = null;
		int Idx = FValues.indexOf(AName);
		if (Idx >= 0)
		{
			result = (TElJsonEntity)(FValues.getObject(Idx));
		}
		else
		{
			throw new EElJsonError(SBStrUtils.format("Name \"%s\" was not found", new Object[]{AName}));
		}
		return result;
	}
	
	public final TElJsonEntity getValueIfExists(String AName)
	{
		TElJsonEntity result;
		int Idx = FValues.indexOf(AName);
		if (Idx >= 0)
		{
			result = (TElJsonEntity)(FValues.getObject(Idx));
		}
		else
		{
			result = null;
		}
		return result;
	}
	
	public final int indexOf(String AName)
	{
		int result = 0;
		result = FValues.indexOf(AName);
		return result;
	}
	
	public final boolean isNullValue(String AName)
	{
		boolean result = false;
		TElJsonEntity Val;
		Val = getValueIfExists(AName);
		// True only for a scalar flagged null; a missing name, an array or an object gives false.
		result = Val instanceof TElJsonValue && ((TElJsonValue)Val).getIsNull();
		return result;
	}
	
	public final String nameAtIndex(int AIndex)
	{
		String result = "";
		// Same bounds rule as delete; returns the member name stored at that index.
		if (AIndex < 0 || FValues.getCount() <= AIndex)
		{
			throw new EElJsonError(SBStrUtils.format("Value index out of bounds: %d", new Object[]{Integer.valueOf(AIndex)}));
		}
		result = FValues.getString(AIndex);
		return result;
	}
	
	/**
	 * Parses one object from the position in APos[0], which is 1-based: the current character is
	 * read as ASource.charAt(APos[0] - 1). Each member needs a quoted name and a colon, and the
	 * value's first character picks the entity type whose own read consumes it. Members are
	 * appended in source order, and on return APos[0] has moved past the closing brace.
	 */
	@Override
	public void read(String ASource, int[] APos, int AFlags)
	{
		TElJsonEntity Val = null;
		String Key = "";
		char Ch = (char)0;
		// nothing left to read
		if (!SBJSON.skipWhitespaces(ASource, APos, AFlags))
		{
			// With no input left, the method returns without adding members and without an error.
			return;
		}
		if (ASource.charAt(APos[0] - 1) != '{')
		{
                        char c = '{';
                        Character dummy1 = new Character(c);
                        Character dummy2 = new Character(ASource.charAt(APos[0] - 1));
                        String s1 = SBStrUtils.format("\"%s\" expected but \"%s\" found at position %d", new Object[]{dummy1, dummy2, Integer.valueOf(APos[0])});
                        throw new EElJsonError(s1);
		}
		// Steps over the opening brace.
		APos[0]++;
		if (!SBJSON.skipWhitespaces(ASource, APos, AFlags))
		{
			throw new EElJsonError("Invalid JSON object format at position %d");
		}
		// An empty object "{}" ends here, with the position moved past its closing brace.
		if (ASource.charAt(APos[0] - 1) == '}')
		{
			APos[0]++;
			return;
		}
		do
		{
			// read name
			Key = SBJSON.extractQuotedString(ASource, APos, AFlags);
			// A null or empty name is rejected, so a member written as "": 1 raises EElJsonError.
			if (Key == null || (Key.length() == 0))
			{
				throw new EElJsonError("Empty value name not allowed");
			}
			if (!SBJSON.skipWhitespaces(ASource, APos, AFlags))
			{
				throw new EElJsonError("Invalid JSON object format at position %d");
			}
			if (ASource.charAt(APos[0] - 1) != ':')
			{
                        char c = ':';
                        Character dummy1 = new Character(c);
                        Character dummy2 = new Character(ASource.charAt(APos[0] - 1));
                        String s1 = SBStrUtils.format("\"%s\" expected but \"%s\" found at position %d", new Object[]{dummy1, dummy2, Integer.valueOf(APos[0])});
                        throw new EElJsonError(s1);
			}
			APos[0]++;
			if (!SBJSON.skipWhitespaces(ASource, APos, AFlags))
			{
				throw new EElJsonError("Invalid JSON object format at position %d");
			}
			// Dispatch on the value's first character: '[' builds an array, '{' a nested object,
			// and anything else a scalar TElJsonValue that parses the text itself.
			Ch = ASource.charAt(APos[0] - 1);
			if (Ch == '[')
			{
				Val = new TElJsonArray();
			}
			else if (Ch == '{')
			{
				Val = new TElJsonObject();
			}
			else
			{
				Val = new TElJsonValue();
			}
			// The member is added only after its read returns; on failure the half-built entity is
			// released with SBUtils.freeAndNil and the original exception is rethrown.
			try
			{
				Val.read(ASource, APos, AFlags);
				FValues.addObject(Key, Val);
			}
			catch (Throwable __Exception)
			{
				Object[] templocal_Val = {Val};
				SBUtils.freeAndNil(templocal_Val);
				Val = ((TElJsonEntity)templocal_Val[0]);
                throw __Exception;
			}
			if (!SBJSON.skipWhitespaces(ASource, APos, AFlags))
			{
				throw new EElJsonError("Invalid JSON object format at position %d");
			}
			// After each member the next character must be ',' (continue with another member) or
			// '}' (finish); anything else raises an error naming both accepted characters.
			char datatopCaseVar = ASource.charAt(APos[0] - 1);
			if (datatopCaseVar == ',')
			{
				// Steps over the comma; input that ends right after it raises an error.
				APos[0]++;
				if (!SBJSON.skipWhitespaces(ASource, APos, AFlags))
				{
					throw new EElJsonError("Invalid JSON object format at position %d");
				}
			}
			else if (datatopCaseVar == '}')
			{
				APos[0]++;
				return;
			}
			
			else
			{
				String dummy1 = new String(",}");
				Character dummy2 = new Character(ASource.charAt(APos[0] - 1));
				String s1 = SBStrUtils.format("\"%s\" expected but \"%s\" found at position %d", new Object[]{dummy1, dummy2, Integer.valueOf(APos[0])});
				throw new EElJsonError(s1);
			}
		} while (!(false));
	}
	
	/**
	 * Throws for an unknown name; otherwise removes the entry and returns the index it held, e.g.
	 * 1 for b in a, b, c.
	 */
	public final int remove(String AName)
	{
		int result = 0;
		result = FValues.indexOf(AName);
		if (result < 0)
		{
			throw new EElJsonError(SBStrUtils.format("Name \"%s\" was not found", new Object[]{AName}));
		}
		FValues.removeAt(result);
		return result;
	}
	
	/**
	 * Scalar setters share one rule: an existing scalar is updated in place through its setAs
	 * method and keeps its position, an existing array or object raises EElJsonError, and a
	 * missing name appends a new TElJsonValue.
	 */
	public final void setBooleanValue(String AName, boolean AValue)
	{
		TElJsonEntity Val = getValueIfExists(AName);
		if (Val != null)
		{
			if (!(Val instanceof TElJsonValue))
			{
				throw new EElJsonError("Not expected type of the value");
			}
			((TElJsonValue)Val).setAsBoolean(AValue);
		}
		else
		{
			TElJsonValue tempVar = new TElJsonValue(AValue);
			FValues.addObject(AName, tempVar);
		}
	}
	
	/**
	 * Follows the setBooleanValue rule, updating through setAsNumber.
	 */
	public final void setDoubleValue(String AName, double AValue)
	{
		TElJsonEntity Val = getValueIfExists(AName);
		if (Val != null)
		{
			if (!(Val instanceof TElJsonValue))
			{
				throw new EElJsonError("Not expected type of the value");
			}
			((TElJsonValue)Val).setAsNumber(AValue);
		}
		else
		{
			TElJsonValue tempVar = new TElJsonValue(AValue);
			FValues.addObject(AName, tempVar);
		}
	}
	
	/**
	 * Follows the setBooleanValue rule, updating through setAsInteger.
	 */
	public final void setIntegerValue(String AName, long AValue)
	{
		TElJsonEntity Val = getValueIfExists(AName);
		if (Val != null)
		{
			if (!(Val instanceof TElJsonValue))
			{
				throw new EElJsonError("Not expected type of the value");
			}
			((TElJsonValue)Val).setAsInteger(AValue);
		}
		else
		{
			TElJsonValue tempVar = new TElJsonValue(AValue);
			FValues.addObject(AName, tempVar);
		}
	}
	
	/**
	 * Unlike the typed setters, an array or object already stored under the name is replaced by a
	 * new scalar at the same index instead of raising an error; whichever scalar ends up there is
	 * then flagged null.
	 */
	public final void setNullValue(String AName)
	{
		TElJsonEntity Val;
		int Idx = FValues.indexOf(AName);
		if (Idx < 0)
		{
			Val = new TElJsonValue();
			FValues.addObject(AName, Val);
		}
		else
		{
			Val = (TElJsonEntity)(FValues.getObject(Idx));
			if (!(Val instanceof TElJsonValue))
			{
				Val = new TElJsonValue();
				FValues.setObject(Idx, Val);
			}
		}
		((TElJsonValue)Val).setIsNull(true);
	}
	
	public final void setNumericDateValue(String AName, Date AValue)
	{
		// Stores the date as the integer from dateTimeToUnixTime, which getNumericDateValue turns
		// back with unixTimeToDateTime.
		setIntegerValue(AName, SBDateUtils.dateTimeToUnixTime(AValue));
	}
	
	/**
	 * Same in-place-or-append rule as setArray, for nested objects; a missing name appends a new
	 * object built from AValue with the copy constructor.
	 */
	public final void setObject(String AName, TElJsonObject AValue)
	{
		TElJsonEntity Val = getValueIfExists(AName);
		if (Val != null)
		{
			if (!(Val instanceof TElJsonObject))
			{
				throw new EElJsonError("Not expected type of the value");
			}
			((TElJsonObject)Val).assign(AValue);
		}
		else
		{
			TElJsonObject tempVar = new TElJsonObject(AValue);
			FValues.addObject(AName, tempVar);
		}
	}
	
	public final void setSortValues(boolean AValue)
	{
		// Forwards to FValues.setSorted; the constructor starts it as false.
		FValues.setSorted(AValue);
	}
	
	public final void setStringValue(String AName, String AValue)
	{
		TElJsonEntity Val = getValueIfExists(AName);
		if (Val != null)
		{
			if (!(Val instanceof TElJsonValue))
			{
				throw new EElJsonError("Not expected type of the value");
			}
			((TElJsonValue)Val).setAsString(AValue);
		}
		else
		{
			TElJsonValue tempVar = new TElJsonValue(AValue);
			FValues.addObject(AName, tempVar);
		}
	}
	
	/**
	 * Parses the whole text with the static TElJsonEntity.read, requires an object and copies it
	 * in through assign, which clears current members first. The parsed entity is released in the
	 * finally block either way, so text that fails to parse or is not an object leaves this object
	 * unchanged.
	 */
	public final void setText(String AValue)
	{
		TElJsonEntity Entity = TElJsonEntity.read(AValue);
		try
		{
			if (!(Entity instanceof TElJsonObject))
			{
				throw new EElJsonError("Not expected type of the value");
			}
			assign(Entity instanceof TElJsonObject ? (TElJsonObject)Entity : (TElJsonObject)null);
		}
		finally
		{
			Object[] templocal_Entity = {Entity};
			SBUtils.freeAndNil(templocal_Entity);
			Entity = ((TElJsonEntity)templocal_Entity[0]);
		}
	}
	
	/**
	 * Stores AValue whatever kind the old entry was: an existing name is overwritten at its index
	 * with setObject, a new one is appended. An empty name or a null value raises EElJsonError.
	 */
	public final void setValue(String AName, TElJsonEntity AValue)
	{
		if (AName == null || (AName.length() == 0))
		{
			throw new EElJsonError("Empty value name not allowed");
		}
		if (AValue == null)
		{
			throw new EElJsonError("Nil values not allowed");
		}
		int Idx = FValues.indexOf(AName);
		if (Idx >= 0)
		{
			FValues.setObject(Idx, AValue);
		}
		else
		{
			FValues.addObject(AName, AValue);
		}
	}
	
	@Override
	public String toString()
	{
		return write();
	}
	
	public final TElJsonEntity valueAtIndex(int AIndex)
	{
		TElJsonEntity result = null;
		// Same bounds rule as delete; returns the entity paired with nameAtIndex(AIndex).
		if (AIndex < 0 || FValues.getCount() <= AIndex)
		{
			throw new EElJsonError(SBStrUtils.format("Value index out of bounds: %d", new Object[]{Integer.valueOf(AIndex)}));
		}
		result = (TElJsonEntity)(FValues.getObject(AIndex));
		return result;
	}
	
	public final boolean valueExists(String AName)
	{
		boolean result = false;
		result = FValues.indexOf(AName) >= 0;
		return result;
	}
	
	/**
	 * Compact mode writes each member as its name through SBJSON.quoteString, a colon and the
	 * child's compact text, with commas between members and no whitespace. Pretty mode puts each
	 * member on its own line, one indent unit deeper than the braces.
	 */
	@Override
	public String write(boolean APretty, char AIndentChar, byte AIndentSize, short ALevel)
	{
		String result = "";
		String Ident0 = "";
		String Ident1 = "";
		// Masking reads the byte and short as unsigned, so (byte)-56 gives an indent size of 200
		// and (short)-1 a level of 65535.
		int IdentSize = AIndentSize & 255;
		int Level = ALevel & 65535;
		result = "{";
		if (APretty)
		{
			// Example: Level 1, IdentSize 2, indent char space → Ident0 is two spaces, the result
			// starts as two spaces, "{" and CRLF, and Ident1 becomes four spaces.
			Ident0 = SBUtils.stringOfChar(AIndentChar, Level * IdentSize);
                        String[] sl = new String[1];
                        ArrayHelper.initStrings(sl, 0);
                        sl[0] = "";

                        String[] ss1 = new String[3];
                        ArrayHelper.initStrings(ss1, 0);
                        ss1[0] = Ident0;
                        ss1[1] = "{";
                        ss1[2] = "\r\n";
			// Each ArrayHelper call leaves its output in sl[0], and result is read back from there
			// afterwards.
			ArrayHelper.concatParts(sl, ss1);

			result = sl[0];
                        Ident1 = SBUtils.stringOfChar(AIndentChar, IdentSize);
                        sl = new String[1];
                        ArrayHelper.initStrings(sl, 0);
                        sl[0] = Ident0;
                        ArrayHelper.concat(Ident0, Ident1, sl);
                        Ident1 = sl[0];
		}
		for (int i = 0, stop_ = FValues.getCount() - 1; i <= stop_; i++)
		{
			TElJsonEntity dummy = (TElJsonEntity)(FValues.getObject(i));
                        String[] sl = new String[1];
			if (!APretty)
			{
				// Compact children are written with zero indent arguments and level 0.
				ArrayHelper.initStrings(sl, 0);
                sl[0] = result;

				String[] ss2 = new String[4];
				ArrayHelper.initStrings(ss2, 0);
                ss2[0] = result;
                ss2[1] = SBJSON.quoteString(FValues.getString(i));
                ss2[2] = ":";
                ss2[3] = dummy.write(false, ((char)0), ((byte)0), ((short)0));
				ArrayHelper.concatParts(sl, ss2);

                result = sl[0];
                // A comma follows every member except the last.
                if (FValues.getCount() - 1 > i)
				{
					sl = new String[1];
					ArrayHelper.initStrings(sl, 0);
                    sl[0] = result;
					ArrayHelper.concat(result, ",", sl);
                    result = sl[0];
				}
			}
			else
			{
                ArrayHelper.initStrings(sl, 0);
                sl[0] = result;

				String[] ss2 = new String[4];
                ArrayHelper.initStrings(ss2, 0);
                ss2[0] = result;
				ss2[1] = Ident1;
                ss2[2] = SBJSON.quoteString(FValues.getString(i));
                ss2[3] = ":";
				ArrayHelper.concatParts(sl, ss2);

                result = sl[0];
                // A scalar stays on the name's line after a space, while an array or object starts
                // on the next line.
                if (!(dummy instanceof TElJsonValue))
				{
                    sl = new String[1];
                    ArrayHelper.initStrings(sl, 0);
                    sl[0] = result;
                    ArrayHelper.concat(result, "\r\n", sl);
                    result = sl[0];
				}
				else
				{
                    sl = new String[1];
                    ArrayHelper.initStrings(sl, 0);
                    sl[0] = result;
                    ArrayHelper.concat(result, " ", sl);
                    result = sl[0];
				}


                sl = new String[1];
                ArrayHelper.initStrings(sl, 0);
                sl[0] = result;
				// Children are written at Level+2, masked back to 16 bits, with the same indent
				// character and size.
				ArrayHelper.concat(result, dummy.write(true, AIndentChar, (byte)IdentSize, (short)((Level+2) & 65535)), sl);

                result = sl[0];
                // The last member ends with a bare line break; the others end with a comma and a
                // line break.
                if (FValues.getCount() - 1 <= i)
				{
					sl = new String[1];
					ArrayHelper.initStrings(sl, 0);
                    sl[0] = result;
					ArrayHelper.concat(result, "\r\n", sl);
                    result = sl[0];
				}
				else
				{
                    sl = new String[1];
                    ArrayHelper.initStrings(sl, 0);
                    sl[0] = result;

					ss2 = new String[3];
					ArrayHelper.initStrings(ss2, 0);
                    ss2[0] = result;
					ss2[1] = ",";
                    ss2[2] = "\r\n";
					ArrayHelper.concatParts(sl, ss2);

                    result = sl[0];
				}

			}
		}
        String[] sl = new String[1];
        if (!APretty)
        {
            ArrayHelper.initStrings(sl, 0);
            sl[0] = result;
            ArrayHelper.concat(result, "}", sl);
            result = sl[0];
        }
        else
        {
            ArrayHelper.initStrings(sl, 0);
            sl[0] = result;
            String[] ss1 = new String[3];
            ArrayHelper.initStrings(ss1, 0);
            ss1[0] = result;
            // The closing brace gets the same indent as the opening one, Level*IdentSize
            // characters.
            ss1[1] = SBUtils.stringOfChar(AIndentChar, Level * IdentSize);
            ss1[2] = "}";
            ArrayHelper.concatParts(sl, ss1);
            result = sl[0];

        }
		return result;
	}
	
}
