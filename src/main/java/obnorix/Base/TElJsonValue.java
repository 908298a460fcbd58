/*
 * Holds one JSON scalar (null, boolean, string or number) and parses or prints it. FType decides
 * which of FBoolean, FNumber or FValue is authoritative, while FValue also keeps the text form for
 * every kind, so getValue, toString and write need no conversion. The setters keep FType and
 * FValue in step. read fills both from a 1-based cursor in a buffer and moves the cursor past the
 * token. The typed getters either return the stored field or convert FValue, throwing when the
 * text does not fit.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElJsonValue extends TElJsonEntity 
{
	protected boolean FBoolean;
	protected String FValue;
	protected TSBJsonType FType;
	protected double FNumber;


	public static void fpc_init_typed_consts_helper()
	{
	}
	/**
	 * Every instance starts as JSON null, with FValue "null"; the typed constructors below call
	 * this first and then overwrite that state.
	 */
	public TElJsonValue()
	{
		super();
		FBoolean = false;
		FNumber = ((double)(0));
		setIsNull(true);
	}

	/**
	 * Copies only when Source is another TElJsonValue; any other entity leaves this value
	 * unchanged. FType travels with the data, so nullness is copied too.
	 */
	@Override public void assign(TElJsonEntity Source)
	{
		if (Source instanceof TElJsonValue)
		{
			FBoolean = ((TElJsonValue)Source).FBoolean;
			FNumber = ((TElJsonValue)Source).FNumber;
			FType = ((TElJsonValue)Source).FType;
			FValue = ((TElJsonValue)Source).FValue;
		}
	}

	@Override public TElJsonEntity clone_2()
	{
		TElJsonEntity Result;
		Result = new TElJsonValue(this);
		return Result;
	}

	/**
	 * Ordinal 1 is the type getIsBoolean tests, so a boolean returns FBoolean. Any other kind
	 * falls back to its text, so the string "true" yields true, while the number 1 or the text
	 * "null" throws EConvertError.
	 */
	public final boolean getAsBoolean()
	{
		boolean Result;
		if (FType.fpcOrdinal() == 1)
			Result = FBoolean;
		else
		{
			switch (FValue)
			{
			case "false":
				Result = false;
				break;
			case "true":
				Result = true;
				break;
			default:
				// rethrow throws the error without a checked-exception declaration; the leading
				// throw only tells the compiler that this branch ends.
				throw rethrow(new EConvertError(SBStrUtils.format("Invalid boolean value [%s]", new Object[] {FValue})));
			}
		}

		return Result;
	}

	public final long getAsInteger()
	{
		long Result = 0;
		Result = ArrayHelper.doubleToLong(getAsNumber());
		return Result;
	}

	public final double getAsNumber()
	{
		double Result;
		// Ordinal 3, the type getIsNumber tests, returns the parsed FNumber. Any other kind parses
		// FValue, so a string value "2.5" still reads as 2.5.
		switch (FType.fpcOrdinal())
		{
			case (int)(3):
				Result = FNumber;
				break;
			default:
				Result = SBJSON.strToNumber(FValue);
				break;
		}

		return Result;
	}

	public final java.util.Date getAsNumericDate()
	{
		java.util.Date Result;
		// Treats the integer value as seconds of Unix time.
		Result = SBDateUtils.unixTimeToDateTime(getAsInteger());
		return Result;
	}

	public final String getAsString()
	{
		String Result;
		Result = FValue;
		return Result;
	}

	public final boolean getIsBoolean()
	{
		boolean Result;
		Result = (FType.fpcOrdinal() == 1);
		return Result;
	}

	public final boolean getIsNull()
	{
		boolean Result;
		Result = (FType.fpcOrdinal() == 0);
		return Result;
	}

	public final boolean getIsNumber()
	{
		boolean Result;
		Result = (FType.fpcOrdinal() == 3);
		return Result;
	}

	public final boolean getIsString()
	{
		boolean Result;
		Result = (FType.fpcOrdinal() == 2);
		return Result;
	}

	public final String getValue()
	{
		String Result;
		Result = FValue;
		return Result;
	}

	public final TSBJsonType getValueType()
	{
		TSBJsonType Result = TSBJsonType.jsonNull;
		Result = FType;
		return Result;
	}

	@Override public void read(String BufferPtr, int[] Pos, int BufferLen)
	{
		int I = 0;
		int L = 0;
		int T = 0;
		String Header = SBStrUtils.EmptyString;
		double Num = 0.0 ;
		// Pos is a one-element array used as a 1-based in/out cursor. skipWhitespaces returning
		// false, meaning the buffer ran out before a token, is reported as an error.
		if (! SBJSON.skipWhitespaces(BufferPtr, Pos, BufferLen))
			throw new EElJsonError(SBStrUtils.format("Unexpected end of quoted string at position %d", new Object[] {Pos[0 ]}));
		// Dispatches on the first character: 34 is a double quote, 45 and 48 to 57 are the minus
		// sign and the digits, and 102, 110 and 116 are the letters f, n and t that begin false,
		// null and true.
		switch (BufferPtr.charAt((Pos[0 ] - 1)))
		{
			case (char)34:
				String S = SBStrUtils.EmptyString;
				S = SBJSON.extractQuotedString(BufferPtr,Pos, BufferLen);
				FValue = S;
				FType = TSBJsonType.jsonString;
				break;
			case (char)45: case (char)48: case (char)49: case (char)50: case (char)51: case (char)52: case (char)53: case (char)54: case (char)55: case (char)56: case (char)57:
				// The scan starts one past the first character, so that character is never tested
				// by isEndChar. It stops at the first end character or at BufferLen+1. With Pos 5
				// and the first end character at 8, Header is the 3 characters from 5 on, and Pos
				// becomes 8.
				I = Pos[0 ] + 1;
				while (true)
				{
					if( (BufferLen < I) || SBJSON.isEndChar(BufferPtr.charAt((I - 1))) )
						break;
					I = I + (1) ;
				}
				Header = SBStrUtils.stringSubstring(BufferPtr, Pos[0 ],(I - Pos[0 ]));
				double[] NumRef = new double[] {Num};
				boolean Valid = SBJSON.tryStrToNumber(Header, NumRef);
				FNumber = NumRef[0];
				if (! Valid)
					throw new EElJsonError(SBStrUtils.format("\"%s\" is not a valid number at position %d", new Object[] {Header,Pos[0 ]}));
				FType = TSBJsonType.jsonNumber;
				FValue = Header;
				Pos[0 ] = I;
				break;
			case (char)102: case (char)110: case (char)116:
				L = 0;
				T = Pos[0 ] + 1;
				while (true)
				{
					if( (BufferLen < T) || SBJSON.isEndChar(BufferPtr.charAt((T - 1))) )
						break;
					T = T + (1) ;
				}
				Header = SBStrUtils.stringSubstring(BufferPtr, Pos[0 ],(T - Pos[0 ]));
				// Only the exact words null, true and false are accepted; a token such as "nul"
				// throws with its start position.
				switch (Header)
				{
					case "null":
						setIsNull(true);
						L = T;
					break;
					case "true":
						setAsBoolean(true);
						L = T;
					break;
					case "false":
						setAsBoolean(false);
						L = T;
					break;
					default:
						throw new EElJsonError(SBStrUtils.format("String \"%s\" is not a valid literal name at position %d", new Object[] {Header,Pos[0 ]}));
				}
				Pos[0 ] = L;
				break;
			default:
				throw new EElJsonError(SBStrUtils.format("Invalid JSON value format at position %d", new Object[] {Pos[0 ]}));
		}
	}

	/**
	 * Keeps FValue as the text "true" or "false" so that write and getAsString agree with
	 * FBoolean.
	 */
	public final void setAsBoolean(boolean Value)
	{
		FType = TSBJsonType.jsonBoolean;
		FBoolean = Value;
		if (! Value)
			FValue = "false";
		else
			FValue = "true";
	}

	public final void setAsInteger(long Value)
	{
		setAsNumber(Value);
	}

	/**
	 * setAsInteger routes here, so integers are stored as a double and their text comes from
	 * numberToStr.
	 */
	public final void setAsNumber(double Value)
	{
		FType = TSBJsonType.jsonNumber;
		FNumber = Value;
		FValue = SBJSON.numberToStr(Value);
	}

	public final void setAsNumericDate(java.util.Date Value)
	{
		setAsInteger(SBDateUtils.dateTimeToUnixTime(Value));
	}

	/**
	 * Only FType and FValue change; FNumber and FBoolean keep old values, which the getters ignore
	 * because they branch on FType first.
	 */
	public final void setAsString(String Value)
	{
		FType = TSBJsonType.jsonString;
		FValue = Value;
	}

	/**
	 * Passing false does not restore an earlier value; it turns the value into an empty JSON
	 * string.
	 */
	public final void setIsNull(boolean Value)
	{
		if (! Value)
		{
			FType = TSBJsonType.jsonString;
			FValue = SBStrUtils.EmptyString;
		}
		else
		{
			FType = TSBJsonType.jsonNull;
			FValue = "null";
		}
	}

	@Override public String toString()
	{
		String result = (String) this.getValue();
		return result;
	}

	@Override public String write(boolean Convert, char NewLine, byte Space, short SpacesPerLevel)
	{
		String Result;
		switch (FType.fpcOrdinal())
		{
			// Ordinal 2, the type getIsString tests, is emitted through quoteString; null,
			// booleans and numbers are written as their stored text.
			case (int)(2):
				Result = SBJSON.quoteString(FValue);
				break;
			default:
				Result = FValue;
				break;
		}

		return Result;
	}
	public TElJsonValue(double Value)
	{
		this();
		setAsNumber(Value);
	}

	public TElJsonValue(long Value)
	{
		this();
		setAsInteger(Value);
	}

	public TElJsonValue(String Value)
	{
		this();
		setAsString(Value);
	}

	public TElJsonValue(TElJsonValue Value)
	{
		this();
		assign(Value);
	}

	public TElJsonValue(boolean Value)
	{
		this();
		setAsBoolean(Value);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
