/*
 * Holds one mutable string, set in the constructor or through setValue, which Destroy passes
 * through SBUtils.releaseString.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElStringValue extends TSBBaseObject 
{

	public TElStringValue()
	{
		super(); 		
	}

	public TElStringValue(String Value)
	{
		super();
		FValue = (String)Value;
	}
	
	@Override
	public void Destroy()
	{
		{
			// releaseString takes an array, so it can replace the reference; whatever it leaves in
			// slot 0 becomes the new FValue.
			String temp_[] = new String[1];
			ArrayHelper.initStrings(temp_, 0);
			temp_[0] = FValue;
			SBUtils.releaseString(temp_);
			FValue = temp_[0];
		}
	}

	String FValue;

	public String getValue()
	{
		return FValue;
	}

	public void setValue(String value)
	{
		FValue = value;
	}

    //Typed value initialization
	public static void fpc_init_typed_consts_helper()
	{
	}

 	static{   TElStringValue.fpc_init_typed_consts_helper();  }
}
