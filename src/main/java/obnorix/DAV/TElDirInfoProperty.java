/*
 * Represents one named entry with a string value and an ordered list of TElDirInfoAttribute
 * parameters, which the property frees in Destroy. Attributes can be looked up by position or by
 * the first matching name. getFullName joins the name with every attribute as name=value pairs
 * separated by semicolons.
 */
package obnorix.DAV;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElDirInfoProperty extends TSBBaseObject
{
	protected String FName;
	/**
	 * The chained assignment sets both FName and FValue to SBStrUtils.EmptyString, so neither
	 * field starts as null.
	 */
	protected String FValue = FName = SBStrUtils.EmptyString;
	protected ArrayList FAttrs = new ArrayList();	
	
	// ----------------------------------------------------------------------------
	// TElDirInfoProperty
	// ----------------------------------------------------------------------------
	public final void addAttribute(TElDirInfoAttribute attribute)
	{
		FAttrs.add(attribute);
	}
	
	public final TElDirInfoAttribute attributeByName(String name)
	{
		int i = 0;
		int _to = FAttrs.getCount() - 1;
		if (_to >= i)
		{
			do
			{
				if (SBStrUtils.stringEquals(((TElDirInfoAttribute)FAttrs.getItem(i)).getName(), name))
				{
					// Returns the first match, so later attributes with the same name can only be
					// reached by index.
					return (TElDirInfoAttribute)FAttrs.getItem(i);
				}
				i++;
			}
			while ( _to != i - 1);
		}
		return null;		
	}
	
	public final TElDirInfoAttribute getAttribute(int idx)
	{
		if (idx < 0 || FAttrs.getCount() <= idx)
		{
			return null;
		}
		return (TElDirInfoAttribute)FAttrs.getItem(idx);		
	}
	
	public final int getAttributeCount()
	{
		return FAttrs.getCount();
	}
	
	public final String getFullName()
	{
		// Starts from the bare name and appends ";" + attribute name + "=" + value for each
		// attribute in list order. For example, name TEL with one attribute TYPE=home gives
		// "TEL;TYPE=home". With no attributes the name comes back unchanged.
		String tmp = FName;
		int i = 0;
		int _to = FAttrs.getCount() - 1;
		if (_to >= i)
		{
			do
			{
				TElDirInfoAttribute attr = (TElDirInfoAttribute)FAttrs.getItem(i);
				String[] result = new String[1];
				ArrayHelper.initStrings(result, 0);
				// concatParts writes its output through the one-element result array, which is
				// then read back into tmp.
				result[0] = tmp;
				String[] parts = new String[5];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = tmp;
				parts[1] = ";";
				parts[2] = attr.getName();
				parts[3] = "=";
				parts[4] = attr.getValue();
				ArrayHelper.concatParts(result, parts);
				tmp = result[0];
				i++;
			}
			while ( _to != i - 1);
		}
		return tmp;		
	}

	public String getName()
	{
		return FName;		
	}
	
	public String getValue()
	{
		return FValue;
	}

	public final void removeAttribute(int index)
	{

		if (index >= 0 && FAttrs.getCount() > index)
		{
			FAttrs.removeAt(index);
		}
	}

	public void setName(String value)
	{
		this.FName = value;
	}

	public void setValue(String value)
	{
		this.FValue = value;
	}
	
	@Override
	public void Destroy()
	{
		int i = 0;
		int _to = FAttrs.getCount() - 1;
		if (_to >= i)
		{
			do
			{
				((TElDirInfoAttribute)FAttrs.getItem(i)).Free();
				i++;
			}
			while ( _to != i - 1);
		}
		String[] first = new String[1];	
		ArrayHelper.initStrings(first, 0);
		// Each string goes through a one-element array so releaseString can store the released
		// value back into the field.
		first[0] = FName;
		SBUtils.releaseString(first);
		FName = first[0];
		
		String[] second = new String[1];
		ArrayHelper.initStrings(second, 0);
		second[0] = FValue;
		SBUtils.releaseString(second);
		FValue = second[0];
		
		Object[] _from = {FAttrs};
		SBUtils.freeAndNil(_from);
		FAttrs = (ArrayList)_from[0];
		super.Destroy();		
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
