/*
 * Stores one name/value pair of a fetch line as raw strings and converts the value on demand. Each
 * getAs method parses the raw value again on every call, as a date, a flag set, a 64-bit number or
 * an unquoted string, and the shorter getters only delegate to them. getRawValue returns the text
 * unchanged, and setData is the only method in this class that writes the name and value.
 */
package obnorix.Mail;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElIMAPFetchResponseItem extends DestructibleObject 
{
	protected String FName;
	protected String FValue;
	protected boolean FStreamed;
	protected int FLength;
	protected int FStartPosition;
	protected TElIMAPFetchResponseItemType FItemType;

	public TElIMAPFetchResponseItem()
	{
		super();
	}

	public TElIMAPFetchResponseItem(String n, String v)
	{
		super();
		this.setData(n, v);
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
		// Each string goes to SBUtils.releaseString inside a one-element array so the callee can
		// replace the reference; the field then takes whatever it left there.
		String[] temp0 = new String[1];
				ArrayHelper.initArray(temp0, 0);
				temp0[0] = this.FName;
				SBUtils.releaseString(temp0);
				this.FName = temp0[0];
		String[] temp1 = new String[1];
				ArrayHelper.initArray(temp1, 0);
				temp1[0] = this.FValue;
				SBUtils.releaseString(temp1);
				this.FValue = temp1[0];
		
	}

	public final Date getAsDateTime() 
	{
		// The current time is placed in the holder before parsing; the result is whatever
		// parseRFC822TimeString leaves in that holder.
		Date result = SBDateUtils.dateTimeNow();
		// The raw value is first rewritten by SBIMAPClient.changeTimeString with '-' and ' '
		// before being parsed as an RFC 822 time string.
		String t = SBIMAPClient.changeTimeString(this.FValue, '-', ' ');
		Date[] temp0 = new Date[1];
				temp0[0] = result;
				SBDateUtils.parseRFC822TimeString(t, temp0);
				result = temp0[0];
		String[] temp1 = new String[1];
				ArrayHelper.initArray(temp1, 0);
				temp1[0] = t;
				SBUtils.releaseString(temp1);
				t = temp1[0];

		return result;
	}

	public final short getAsFlags() 
	{
		short result;

		result = TElIMAPClient.stringToMessageFlags(TElIMAPClient.class, this.FValue);

		return result;
	}

	public final long getAsNumber() 
	{
		long result;

		// 0L is passed as the default for text that strToInt64Def does not convert, such as an
		// empty value.
		result = SBStrUtils.strToInt64Def(this.FValue, 0L);

		return result;
	}

	public final String getAsString() 
	{
		String result;

		// getValue returns this unquoted form, so a caller that needs the exact server text must
		// use getRawValue instead.
		result = SBIMAPUtils.unQuoteString(this.FValue, false);

		return result;
	}

	public final Date getDateTime() 
	{
		Date result = this.getAsDateTime();
		return result;
	}

	public final short getFlags() 
	{
		short result = this.getAsFlags();
		return result;
	}

	public TElIMAPFetchResponseItemType getItemType() 
	{
		// The unknown value is overwritten at once by FItemType, which nothing in this class
		// assigns, so the result is null unless it is set elsewhere.
		TElIMAPFetchResponseItemType result = TElIMAPFetchResponseItemType.imapFetchUunknown;
		result = this.FItemType;
		return result;
	}

	public String getName() 
	{
		return this.FName;
	}

	public final long getNumber() 
	{
		long result = this.getAsNumber();
		return result;
	}

	public String getRawValue() 
	{
		return this.FValue;
	}

	public boolean getStreamed() 
	{
		return this.FStreamed;
	}

	public final String getValue() 
	{
		String result = this.getAsString();
		return result;
	}

	public final void setData(String n, String v) 
	{
		this.FName = n;
		this.FValue = v;
	}

}
