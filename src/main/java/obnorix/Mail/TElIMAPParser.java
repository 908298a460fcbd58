/*
 * Tokenizes an IMAP response string with a 1-based cursor FCurPos over FSource. A cursor past the
 * last character, or a null source, means no tokens remain. setSource resets the cursor and the
 * flags. Each nextToken call consumes the opening character, lets a skip helper move the cursor
 * past the token, and cuts out its text without delimiters. It then skips the following spaces, so
 * the cursor rests on the next token. FParenthesized and FSection describe only the token last
 * returned.
 */
package obnorix.Mail;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElIMAPParser extends DestructibleObject
{
    protected int FBracketsCount;
    protected int FCurPos;
    protected boolean FParenthesized;
    protected boolean FSection;
    protected String FSource;
    protected String FToken;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElIMAPParser()
    {
        setSource("");
    }

    public TElIMAPParser(String source)
    {
        setSource(source);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        // Each string field is passed to SBUtils.releaseString inside a one-element array, which
        // lets that call replace the reference; the result is written back before the base Destroy
        // runs.
        String[] s = new String[1];
        ArrayHelper.initialize(s, 0);
        s[0] = FSource;
        SBUtils.releaseString(s);
        FSource = s[0];
        String[] s1 = new String[1];
        ArrayHelper.initialize(s1, 0);
        s1[0] = FToken;
        SBUtils.releaseString(s1);
        FToken = s1[0];
        super.Destroy();
    }

    public int getCurrentPosition()
    {
        return FCurPos;
    }

    public String getCurrentToken()
    {
        return FToken;
    }

    public boolean getIsParenthesized()
    {
        return FParenthesized;
    }

    public boolean getIsSection()
    {
        return FSection;
    }

    public final String getRemainderString()
    {
        // The count length - FCurPos + 1 spans from the cursor through the last character; for
        // source "A B" with the cursor at 3 it is 1.
        return SBStrUtils.stringSubstring(FSource, FCurPos, ((FSource != null) ? FSource.length() : 0) - FCurPos + 1);
    }

    public String getSource()
    {
        return FSource;
    }

    public final boolean hasMoreTokens()
    {
        return ((FSource != null) ? FSource.length() : 0) + 1 > FCurPos;
    }

    public final String nextToken()
    {
        if (!hasMoreTokens())
        {
            FToken = SBStrUtils.EmptyString;
            FParenthesized = false;
        } else
        {
            // i keeps the token's start; the opening character is consumed before any skip helper
            // runs, so the helpers begin inside the delimiters.
            int i = FCurPos;
            FParenthesized = false;
            FSection = false;
            char c = FSource.charAt(i - 1);
            FCurPos++;
            boolean flag = false;
            // A token is a quoted string, a parenthesized list, a bracketed section or a plain atom
            if (c != (char)34)
            {
                char c1 = (char)40;
                if (c != c1)
                {
                    c1 = (char)91;
                    // A '[' or '(' with no matching closer is scanned as a plain atom up to the
                    // next space instead.
                    if (c == c1 && skipUntilClosingBracket(c1, (char)93))
                    {
                        FSection = true;
                    } else
                    {
                        skipUntilSpace();
                    }
                } else
                if (skipUntilClosingBracket(c1, (char)41))
                    FParenthesized = true;
                else
                    skipUntilSpace();
            } else
            {
                skipUntilClosingQuote(c);
                flag = true;
            }
            // Delimited tokens drop their first and last character: for "(x y)" at positions 1 to
            // 5 the cursor ends at 6, so the text starts at 2 with length 6 - 1 - 2 = 3, giving x
            // y; an atom foo followed by a space ends at 4 and keeps 4 - 1 = 3 characters.
            FToken = FParenthesized || FSection || flag ? SBStrUtils.stringSubstring(FSource, i + 1, FCurPos - i - 2) : SBStrUtils.stringSubstring(FSource, i, FCurPos - i);
            // Only unquoted tokens are compared with NIL, so a quoted "NIL" keeps its text.
            if (flag)
                FToken = SBIMAPUtils.unQuoteString(FToken, true);
            else
            if (SBStrUtils.stringEquals(FToken, "NIL", true))
                FToken = SBStrUtils.EmptyString;
            if (hasMoreTokens())
                skipSpaces();
        }
        return FToken;
    }

    public final void setSource(String s)
    {
        FParenthesized = false;
        FSection = false;
        FCurPos = 1;
        FSource = s;
        if (hasMoreTokens())
            skipSpaces();
    }

    public final void skipSpaces()
    {
        for (; hasMoreTokens() && FSource.charAt(FCurPos - 1) == (char)32; FCurPos++);
    }

    public final boolean skipUntilClosingBracket(char c, char c1)
    {
        int i = FCurPos;
        // The opener is already consumed, so the depth starts at 1 and the scan succeeds when a
        // closer brings it back to 0; otherwise the cursor is restored and false is returned.
        for (FBracketsCount = 1; hasMoreTokens();)
        {
            char c2 = FSource.charAt(FCurPos - 1);
            FCurPos++;
            if (c1 == c2)
            {
                if (--FBracketsCount == 0)
                    return true;
            } else
            if (c == c2)
                FBracketsCount++;
            // Quoted text is skipped whole, so brackets inside a string leave the depth unchanged.
            if (c2 == (char)34)
                skipUntilClosingQuote(c2);
        }

        FCurPos = i;
        return false;
    }

    public final boolean skipUntilClosingQuote(char c)
    {
        boolean flag = false;
        int i = FCurPos;
        boolean flag1 = false;
        while (hasMoreTokens()) 
        {
            char c1 = FSource.charAt(FCurPos - 1);
            FCurPos++;
            // A backslash before another backslash or before the quote character escapes it, and
            // both are stepped over so an escaped quote does not end the string.
            if (c1 == (char)92 && hasMoreTokens())
            {
                c1 = FSource.charAt(FCurPos - 1);
                if (c1 == (char)92 || c1 == c)
                    FCurPos++;
            } else
            if (c == c1)
            {
                flag1 = true;
                break;
            }
        }
        if (!flag1)
            FCurPos = i;
        else
            flag = flag1;
        return flag;
    }

    public final void skipUntilSpace()
    {
        while (hasMoreTokens()) 
        {
            char c = FSource.charAt(FCurPos - 1);
            // Parenthesized and bracketed parts are skipped whole, so an atom like
            // BODY[HEADER.FIELDS (FROM)] stays one token despite its inner space.
            if (c == (char)40)
            {
                FCurPos++;
                skipUntilClosingBracket(c, (char)41);
            } else
            if (c == (char)91)
            {
                FCurPos++;
                skipUntilClosingBracket(c, (char)93);
            } else
            if (c == (char)32)
                break;
            else
                FCurPos++;
        }
    }
}
