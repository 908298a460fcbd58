/*
 * Accepts a file name when it fully matches either a pattern built from a wildcard mask or a
 * separate regular expression. The constructor converts the mask with globToRegex and compiles
 * both patterns once. accept then only runs the two matchers and ignores the directory.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

class TElFilenameFilter extends DestructibleObject implements FilenameFilter
{

    protected Pattern FMaskPattern;
    protected Pattern FRegexPattern;
    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElFilenameFilter(String mask, String regex)
    {
        // Both patterns compile here, so a mask with an unclosed { leaves an unbalanced ( and
        // Pattern.compile throws from the constructor.
        FMaskPattern = Pattern.compile(globToRegex(mask));
        FRegexPattern = Pattern.compile(regex);
    }

    // Converts a file mask with ?, * and {a,b} groups into a regular expression
    public final String globToRegex(String mask)
    {
        StringBuilder builder;
        String result = "";
        String trimmedMask = SBStrUtils.stringTrim(mask);
        // *.* maps to .* so that it also matches names without a dot.
        if (trimmedMask.equals("*.*"))
        {
            result = ".*";
        }
        else
        {
            int lengthMask = trimmedMask.length();
            builder = new StringBuilder(lengthMask);
            char[] arrTrimmedMask = trimmedMask.toCharArray();
            int i = (int)(0);
            int to__1 = (int)((arrTrimmedMask != null ? arrTrimmedMask.length : 0) - 1);
            boolean escaping = false;
            int curlies = 0;
            if (to__1 >= i)
            {
                do
                {
                    char c = arrTrimmedMask[i];
                    switch (c)
                    {
                        // ? becomes . for one character, so file?.log turns into file.\.log, and *
                        // becomes .*, so *.txt turns into .*\.txt.
                        case '?':
                            if (escaping)
                                builder.append("\\" + "?");
                            else
                                builder.append((char)46);
                            break;
                        case '*':
                            if (escaping)
                                builder.append("\\" + "*");
                            else
                                builder.append(".*");
                            break;
                        // A first backslash only sets escaping and moves on. The next wildcard,
                        // brace, comma or backslash is then emitted literally, while a plain
                        // letter loses the escape, and a trailing backslash emits nothing.
                        case '\\':
                            if (!escaping)
                            {
                                escaping = true;
                                continue;
                            }
                            else
                                builder.append("\\" + "\\");
                            break;
                        // Braces become a group and commas inside them become alternation, so
                        // {a,b}.log turns into (a|b)\.log; curlies counts open groups, so a } with
                        // none open stays literal.
                        case '{':
                            if (!escaping)
                            {
                                builder.append((char)40);
                                curlies++;
                            }
                            else
                                builder.append("\\" + "{");
                            break;
                        case '}':
                            if (!escaping)
                            {
                                if (curlies > 0)
                                {
                                    builder.append((char)41);
                                    curlies--;
                                }
                                else
                                    builder.append((char)125);
                            }
                            else
                                builder.append("\\" + "}");
                            break;
                        case ',':
                            // the escaping state is kept after a comma
                            if (!escaping)
                            {
                                if (curlies > 0)
                                    builder.append((char)124);
                                else
                                    builder.append((char)44);
                            }
                            else
                                builder.append("\\" + "," );
                            continue;
                        // These metacharacters are escaped whether or not a backslash came before
                        // them; characters not listed, such as [ or ], pass through unchanged and
                        // keep their regex meaning.
                        case '.':
                        case '(':
                        case ')':
                        case '$':
                        case '%':
                        case '@':
                        case '^':
                        case '+':
                        case '|':
                            builder.append((char)92);
                            builder.append(arrTrimmedMask[i]);
                            break;
                        default:
                            builder.append(c);
                            break;
                    }
                    // The backslash and comma cases skip this reset because continue jumps to the
                    // loop condition, whose post-increment still advances i.
                    escaping = false;
                }
                while(to__1 > i++);
            }

            result = builder.toString();
        }

        return result;
    }

    /**
     * Leaves both patterns null, so they must be set before accept is used.
     */
    public TElFilenameFilter()
    {
    }


    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public final boolean accept(File dir, String name)
    {
        boolean result = false;
        // matches() requires the whole name to match, and a match on either pattern is enough.
        result = FMaskPattern.matcher(name).matches() || FRegexPattern.matcher(name).matches();
        return result;
    }
}
