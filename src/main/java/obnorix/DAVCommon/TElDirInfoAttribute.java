/*
 * Holds one name/value string pair for a property attribute, both starting as
 * SBStrUtils.EmptyString and read or replaced through plain getters and setters.
 */
package obnorix.DAVCommon;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElDirInfoAttribute extends TSBBaseObject  
{
	static
	{
		fpc_init_typed_consts_helper( );
	}

	public static void fpc_init_typed_consts_helper() {
	}
	
	protected String FName = SBStrUtils.EmptyString;
	
	protected String FValue = SBStrUtils.EmptyString;
	
	@Override
	public void Destroy() {
		// Each string goes through a one-element array so releaseString can write a new value
		// back, which is then copied into the field.
		String[] str = new String[]{FName};
		SBUtils.releaseString(str);
		FName = str[0];		
		str = new String[]{FValue};
		SBUtils.releaseString(str);
		FValue = str[0];
		super.Destroy();
	}
	
	public String getName() {
		return FName;
	}

	public String getValue() {
		return FValue;
	}

	public void setName(String value) {
		FName = value;
	}

	public void setValue(String value) {
		FValue = value;
	}
}
