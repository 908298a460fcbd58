/*
 * Holds the name, the delimiter text and a short attribute value for one mailbox. Within this
 * class only the three-argument constructor sets them, and only getters are exposed. Destroy
 * passes both strings through SBUtils.releaseString and stores what it leaves.
 */
package obnorix.Mail;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

public class TElIMAPMailBoxInfo extends DestructibleObject 
{
	protected String FName;
	protected short FAttributes;
	protected String FDelimiter;

	/**
	 * Argument order is attributes, delimiter, name, unlike the field order above; swapping the
	 * two strings still compiles.
	 */
	public TElIMAPMailBoxInfo(short attributes, String delimiter, String name)
	{
		this.FAttributes = attributes;
		this.FDelimiter = delimiter;
		this.FName = name;
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy() 
	{
		String[] temp0 = new String[1];
				ArrayHelper.initArray(temp0, 0);
				temp0[0] = this.FDelimiter;
				SBUtils.releaseString(temp0);
				this.FDelimiter = temp0[0];
		String[] temp1 = new String[1];
				ArrayHelper.initArray(temp1, 0);
				temp1[0] = this.FName;
				SBUtils.releaseString(temp1);
				this.FName = temp1[0];
		
	}

	public short getAttributes() 
	{
		return this.FAttributes;
	}

	public String getDelimiter() 
	{
		return this.FDelimiter;
	}

	public String getName() 
	{
		return this.FName;
	}

	/**
	 * Leaves the name and delimiter null and the attributes 0.
	 */
	public TElIMAPMailBoxInfo()
	{
	}

}
