/*
 * Represents one property with a name, a value and an owned list of TElDirInfoAttribute
 * parameters. Attributes are added, looked up by name or index, and removed through that list, and
 * getFullName renders the name followed by every attribute. Destroy frees each attribute before
 * releasing the strings and freeing the list itself.
 */
package obnorix.DAVCommon;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElDirInfoProperty extends TSBBaseObject  
{
	static
	{
		fpc_init_typed_consts_helper( );
	}

	public static void fpc_init_typed_consts_helper() {
	}
	
	protected String FName = SBStrUtils.EmptyString;
	
	protected String FValue = SBStrUtils.EmptyString;
	
	protected ArrayList FAttrs = new ArrayList();
	
	@Override
	public void Destroy() {
		for (int i = -1, stop = FAttrs.getCount() - 1; stop > i; ) {
			i++;
			((TElDirInfoAttribute)(FAttrs.getItem(i))).Free();
		}
		String[] str = new String[]{FName};
		SBUtils.releaseString(str);
		FName = str[0];		
		str = new String[]{FValue};
		SBUtils.releaseString(str);
		FValue = str[0];		
		Object[] tmpObj = {FAttrs};
		SBUtils.freeAndNil(tmpObj);
		FAttrs = (ArrayList)tmpObj[0];
		super.Destroy();
	}

	public final void addAttribute(TElDirInfoAttribute attr) {
		FAttrs.add(attr);
	}

	/**
	 * Scans in insertion order and returns the first attribute whose name matches per
	 * SBStrUtils.stringEquals, so with duplicate names the later ones are never found; returns
	 * null when none match.
	 */
	public final TElDirInfoAttribute attributeByName(String name) {
		TElDirInfoAttribute Result = null;
		for (int i = -1, stop = FAttrs.getCount() - 1; stop > i; ) {
			i++;
			if (SBStrUtils.stringEquals((((TElDirInfoAttribute)(FAttrs.getItem(i)))).getName(), name)) {
				Result = ((TElDirInfoAttribute)(FAttrs.getItem(i)));
				return Result;
			}
		}
		Result = null;
		return Result;
	}

	public final TElDirInfoAttribute getAttribute(int index) {
		TElDirInfoAttribute Result = null;
		Result = null;
		if ((index >= 0) && (FAttrs.getCount() > index)) {
			Result = ((TElDirInfoAttribute)(FAttrs.getItem(index)));
		}
		return Result;
	}

	public final int getAttributeCount() {
		return FAttrs.getCount();
	}

	/**
	 * Appends ';name=value' per attribute in list order, e.g. name TEL with one attribute
	 * TYPE=WORK gives 'TEL;TYPE=WORK'; with no attributes the result is just the name, and the
	 * value field is never included.
	 */
	public final String getFullName() {
		String Result = "";
		TElDirInfoAttribute attr = null;
		Result = FName;
		for (int i = -1, stop = FAttrs.getCount() - 1; stop > i; ) {
			i++;
			attr = ((TElDirInfoAttribute)(FAttrs.getItem(i)));
			Result = new StringBuilder(String.valueOf(Result)).append(";").append(attr.getName()).append("=").append(attr.getValue()).toString();
		}
		return Result;
	}

	public String getName() {
		return FName;
	}

	public String getValue() {
		return FValue;
	}

	public final void removeAttribute(int index) {
		if ((index >= 0) && (FAttrs.getCount() > index)) {
			FAttrs.removeAt(index);
		}
	}

	public void setName(String value) {
		FName = value;
	}

	public void setValue(String value) {
		FValue = value;
	}
}
