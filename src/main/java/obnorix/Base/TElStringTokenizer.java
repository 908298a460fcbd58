package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/**
* Breaks a character string into component substrings ("tokens" or "words") according to a delimiter string.
*
*/
public class TElStringTokenizer extends DestructibleObject
{
    protected boolean FReturnEmptyTokens;
    protected boolean FTrimSpaces;
    protected boolean FTrimQuotes;
    protected char FOpeningQuote;
    protected char FClosingQuote;
    protected char FEscapeChar;
    protected String FSourceString;
    protected String FDelimiters;
    /**
     * One-based index of the next character to read. Any value above the source length means the
     * source is used up, and reset() puts it back to 1.
     */
    protected int FPosition;
    /**
     * True while scanning between an opening and a closing quote, so delimiters found then stay in
     * the token.
     */
    protected boolean FInQuote;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Reads from FPosition into buf and appends without clearing it. tNext stops after the first
     * token added, tAll reads to the end, and tRest takes everything left as one token. Returns
     * true if at least one string was added. Example: source "a,,b" with delimiters "," gives "a"
     * and "b", or "a", "" and "b" when empty tokens are returned. A trailing delimiter gives no
     * trailing empty token; a leading one gives an empty first token.
     */
    public final boolean doGetNext(TSBTokenizerMode mode, TElStringList buf)
    {
        boolean result;
        StringBuilder sb;
        int lbuf;
        int i;
        char[] buf1 = new char[0];
        result = false;
        // Quote state restarts on every call, so an unterminated quote from an earlier call does
        // not carry over.
        FInQuote = false;
        buf1 = (char[])ArrayHelper.resize(buf1, new char[0], false, true);
        // A null source counts as empty, so nothing is read and false is returned.
        if ((FSourceString == null ? 0 : FSourceString.length()) >= FPosition)
        {
            switch (mode)
            {
                case tAll:
                case tNext:
                    while (true)
                    {
                        i = 0;
                        // Collects one token. It stops at the end of the source or at a delimiter
                        // seen outside quotes, leaving FPosition on that delimiter.
                        while (true)
                        {
                            int lsrc = (FSourceString == null ? 0 : FSourceString.length());
                            if (lsrc < FPosition)
                                break;
                            if (!FInQuote)
                            {
                                int ldlm = (FDelimiters == null ? 0 : FDelimiters.length());
                                // With an empty delimiter string nothing splits, and the rest of
                                // the source becomes one token.
                                if (ldlm >= 1)
                                {
                                    int j = 0;
                                    boolean be = false;
                                    while (true)
                                    {
                                        j++;
                                        if (FDelimiters.charAt(j - 1) == FSourceString.charAt(FPosition - 1))
                                        {
                                            be = true;
                                            break;
                                        }
                                        if (ldlm <= j)
                                            break;
                                    }
                                    if (be)
                                    {
                                        break;
                                    }
                                }
                            }
                            if (!FInQuote)
                            {
                                // Quoting is active only when both quote characters are non-zero.
                                if ((FSourceString.charAt(FPosition - 1) == FOpeningQuote) && (FClosingQuote != 0) && (FOpeningQuote != 0))
                                {
                                    FInQuote = true;
                                }
                            }
                            else if (FSourceString.charAt(FPosition - 1) == FEscapeChar)
                            {
                                // an escaped closing quote is kept as a regular character
                                if ((FPosition + 1 <= lsrc) && (FSourceString.charAt(FPosition) == FClosingQuote))
                                {
                                    // The escape character itself is dropped, and the quote stays
                                    // open because FInQuote is not changed.
                                    FPosition = FPosition + 1;
                                }
                            }
                            else if (FSourceString.charAt(FPosition - 1) == FClosingQuote)
                            {
                                FInQuote = false;
                            }
                            // Quote characters are stored in the token like any other character;
                            // only TrimQuotes removes them.
                            i = i + 1;
                            buf1 = (char[])ArrayHelper.resize(buf1, new char[i], false, true);
                            buf1[i - 1] = FSourceString.charAt(FPosition - 1);
                            FPosition = FPosition + 1;
                        }
                        sb = new StringBuilder(i);
                        int pos = -1;
                        for (int cntr = 0; cntr < i; cntr++)
                        {
                            pos = pos + 1;
                            sb.append(buf1[pos]);
                        }
                        String s = sb.toString();

                        if (s == null || s.length() == 0)
                        {
                        }
                        else
                        {
                            if (getTrimSpaces())
                            {
                                s = SBStrUtils.stringTrim(s);
                            }
                            if (getTrimQuotes())
                            {
                                if (s != null && s.length() >= 1)
                                {
                                    if (s != null && s.length() >= 2 && s.charAt((s == null ? 0 : s.length()) - 1) == FClosingQuote)
                                    {
                                        s = SBStrUtils.stringSubstring(s, 1, s.length() - 1);
                                    }
                                    if (s.charAt(0) == FOpeningQuote)
                                    {
                                        s = SBStrUtils.stringSubstring(s, 2, s.length() - 1);
                                    }
                                }
                            }
                        }

                        buf1 = (char[])ArrayHelper.resize(buf1, new char[0], false, true);
                        // Steps past the delimiter that ended the token. At the end of the source
                        // this moves FPosition two past the last character, which the check below
                        // treats as finished.
                        FPosition = FPosition + 1;
                        // Empty tokens are dropped unless ReturnEmptyTokens is set, but their
                        // delimiter is still consumed.
                        if (getReturnEmptyTokens() || (s != null && s.length() != 0))
                        {
                            buf.add(s);
                            if (mode == TSBTokenizerMode.tNext)
                            {
                                result = true;
                                break;
                            }
                            result = true;
                        }
                        // tAll keeps reading until the source is used up.
                        if ((FSourceString == null ? 0 : FSourceString.length()) < FPosition)
                            break;
                    }
                    break;
                case tRest:
                    lbuf = (FSourceString == null ? 0 : FSourceString.length());
                    if (lbuf < FPosition)
                    {
                        lbuf = 0;
                    }
                    else
                    {
                        // Number of characters left. Example: source "abc" at FPosition 2 gives 3
                        // + 1 - 2 = 2 characters, "bc".
                        lbuf += 1 - FPosition;
                        int j = FPosition - 1;
                        i = 0;
                        while (true)
                        {
                            j++;
                            i++;
                            buf1 = (char[])ArrayHelper.resize(buf1, new char[i], false, true);
                            buf1[i - 1] = FSourceString.charAt(j - 1);
                            if (lbuf <= (j + 1 - FPosition))
                                break;
                        }
                    }
                    sb = new StringBuilder(lbuf);

                    i = lbuf - 1;
                    if (i >= 0)
                    {
                        int pos = -1;
                        do
                        {
                            pos = pos + 1;
                            sb.append(buf1[pos]);
                        }
                        while (i > pos);
                    }
                    buf.add(sb.toString());
                    String s = FSourceString;
                    int l = (s == null ? 0 : s.length());
                    // Marks the source as used up, so later calls return false until reset().
                    FPosition = l + 1;
                    result = true;
                    break;

            }
        }
        return result;
    }

    /**
    * Returns all tokens left in the source string.
    * @return TElStringList that receives all tokens.
    */
     public final  TElStringList  getAll()
    {
    	 // The caller owns the returned list.
    	 TElStringList buf =  new TElStringList();
    	 doGetNext(TSBTokenizerMode.tAll, buf);
    	 return buf;
    }

	  /**
	     * Returns all tokens left in the source string.
	     * @param buf TElStringList that receives all tokens.
	     */
	      public final  void getAll( TElStringList buf )
	     {
	     	 // Tokens are appended to buf and existing entries are kept.
	     	 doGetNext(TSBTokenizerMode.tAll, buf);
	     }
	
    /**
    * Holds the quote character that separates a quoted string from a non-quoted string in the source string.
    * @return The character set by the caller.
    */
     public char getClosingQuote()
    {
		return FClosingQuote;
    }

    /**
    * The characters, delimiter string, that delimits the tokens in the source string.
    * @return The string set by the caller.
    */
     public String getDelimiters()
    {
		return FDelimiters;
    }

    /**
    * The character that, inside a quoted part, makes a following closing quote be handled as a regular character.
    * @return The character set by the caller.
    */
     public char getEscapeChar()
    {
		return FEscapeChar;
    }

    /**
    * Returns next token in the source string.
    * @param s Array whose first element receives the token, if one is found.
    * @return True if a token was found, False otherwise.
    */
     public final boolean getNext(String[] s)
    {
        // s must have at least one element. It is left untouched when false is returned.
        boolean result = false;
        TElStringList list = new TElStringList();
        try
        {
            result = doGetNext(TSBTokenizerMode.tNext, list);
            if (result)
			{
				s[0] = list.getString(0);
			}
            return result;
        }
        finally
        {
            // The temporary list is freed on every path, including when doGetNext throws.
            Object[] toDestroy = new Object[]{list};
            SBUtils.freeAndNil(toDestroy);
			list = (TElStringList)toDestroy[0];
        }
    }

    /**
    * Holds the quote character that separates a non-quoted string from a quoted string in the source string.
    * @return The character set by the caller.
    */
     public char getOpeningQuote()
    {
        return FOpeningQuote;
    }

    /**
    * Returns rest of the source string.
    * @param s Array whose first element receives rest of the source string.
    * @return True if the source string has any characters left, False otherwise.
    */
     public final boolean getRest(String[] s)
    {
        // s must have at least one element and is left untouched when false is returned. After
        // this call the source counts as used up.
        boolean result = false;
        TElStringList list = new TElStringList();
        try
        {
			result = doGetNext(TSBTokenizerMode.tRest, list);
			if (result)
			{
				s[0] = list.getString(0);
			}			
            return result;
        }
        finally
        {
            Object[] toDestroy = new Object[]{list};
            SBUtils.freeAndNil(toDestroy);
			list = (TElStringList)toDestroy[0];
        } 
    }

    /**
    * Determines whether empty tokens are returned.
    * @return True if empty tokens are returned, False for non-empty ones only.
    */
     public  boolean getReturnEmptyTokens()
    {
         return FReturnEmptyTokens;
    }

    /**
    * The source string to be tokenized.
    * @return The string set by the caller.
    */
     public  String getSourceString()
    {
         return FSourceString;
    }

    /**
    * Determines whether the opening and closing quotes are removed from tokens.
    * @return The value set by the caller.
    */
     public  boolean getTrimQuotes()
    {
         return FTrimQuotes;
    }

    /**
    * Determines whether whitespace is removed from the beginning and the end of all tokens.
    * @return The value set by the caller.
    */
     public  boolean getTrimSpaces()
    {
         return FTrimSpaces;
    }

    /**
    * Resets enumeration.
    */
     public final  void reset()
    {
        // Positions are one-based, so 1 is the first character.
        FPosition = 1;
        FInQuote = false;
    }

    /**
    * Holds the quote character that separates a quoted string from a non-quoted string in the source string.
    * @param value The character set by the caller.
    */
     public final  void setClosingQuote(char value)
    {
        FClosingQuote = value;
        // Every setter restarts enumeration from the first character.
        reset();
    }

    /**
    * The characters, delimiter string, that delimits the tokens in the source string.
    * @param value The string set by the caller.
    */
     public final  void setDelimiters(String value)
    {
        FDelimiters = value;
        reset();
    }

    /**
    * The character that, inside a quoted part, makes a following closing quote be handled as a regular character.
    * @param value The character set by the caller.
    */
     public final  void setEscapeChar(char value)
    {
        FEscapeChar = value;
        reset();
    }

    /**
    * Holds the quote character that separates a non-quoted string from a quoted string in the source string.
    * @param value The character set by the caller.
    */
     public final  void setOpeningQuote(char value)
    {
        FOpeningQuote = value;
        reset();
    }

    /**
    * Determines whether empty tokens are returned.
    * @param value The value set by the caller.
    */
     public final  void setReturnEmptyTokens(boolean value)
    {
        FReturnEmptyTokens = value;
        reset();
    }

    /**
    * The source string to be tokenized.
    * @param value The string set by the caller.
    */
     public final  void setSourceString(String value)
    {
        FSourceString = value;
        // A new source is read from its first character.
        reset();
    }

    /**
    * Determines whether the opening and closing quotes are removed from tokens.
    * @param value The value set by the caller.
    */
     public final  void setTrimQuotes(boolean value)
    {
        FTrimQuotes = value;
        reset();
    }

    /**
    * Determines whether whitespace is removed from the beginning and the end of all tokens.
    * @param value The value set by the caller.
    */
     public final  void setTrimSpaces(boolean value)
    {
        FTrimSpaces = value;
        reset();
    }

    public TElStringTokenizer() 
    {
    	FPosition = 1;
    	FDelimiters = "";
    	FSourceString = "";	
    }
   
    public TElStringTokenizer(String s) 
    {
    	FPosition = 1;
    	FDelimiters = "";
    		FSourceString = s;	
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
