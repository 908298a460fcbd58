/*
 * Holds one text line paired with a flag marking whether it is a literal. Both are plain fields
 * with getters and setters. Destroy passes the line through SBUtils.releaseString and stores what
 * it leaves before running the base Destroy.
 */
package obnorix.Mail;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

public class TElIMAPLiteralContext extends DestructibleObject 
{
	protected String FLine;
	/**
	 * False until setIsLiteral is called, since neither constructor assigns it.
	 */
	protected boolean FIsLiteral;

	public TElIMAPLiteralContext(String line)
	{
		this.FLine = line;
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
				temp0[0] = this.FLine;
				SBUtils.releaseString(temp0);
				this.FLine = temp0[0];
				super.Destroy();

	}

	public boolean getIsLiteral() 
	{
		return this.FIsLiteral;
	}

	public String getLine() 
	{
		return this.FLine;
	}

	public void setIsLiteral(boolean value) 
	{
		this.FIsLiteral = value;
	}

	public void setLine(String value) 
	{
		this.FLine = value;
	}

	public TElIMAPLiteralContext()
	{
	}

}
