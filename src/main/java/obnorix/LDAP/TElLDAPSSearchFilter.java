/*
 * Builds an LDAP search filter string one condition at a time. addCondition escapes the value,
 * opens a group with the operator's symbol on the first call, wraps the text so far in a new group
 * whenever the operator changes, then appends one bracketed condition. FFilter holds the
 * unfinished text, FLastOperator the outer group's operator and FCount the number of calls;
 * toString uses the count to strip or close the outer group.
 */
package obnorix.LDAP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;

public class TElLDAPSSearchFilter extends DestructibleObject 
{
  /**
   * Accumulated filter text; the outermost group stays open until toString closes it.
   */
  String FFilter;
  
  TSBLDAPSLogicalOperator FLastOperator;

  int FCount;

  static 
  {
    fpc_init_typed_consts_helper();
  }

  public TElLDAPSSearchFilter()
  {
    FCount = 0;
  }

  public TElLDAPSSearchFilter(TSBLDAPSLogicalOperator Operator, String Attribute, TSBLDAPSEquality Equality, String Value)
  {
    FCount = 0;
    addCondition(Operator, Attribute, Equality, Value);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    super.Destroy();
  }

  /**
   * Maps ordinal 0 to "&" and 1 to "|"; any other ordinal yields an empty string, so a group
   * opened with it has no operator symbol.
   */
  public static final String operatorToStr(SBLDAPSClientNestedVars V, TSBLDAPSLogicalOperator Operator)
  {
    String Result;
    switch (Operator.fpcOrdinal())
    {
      case 0:
        Result = "&";
        break;
      case 1:
        Result = "|";
        break;
      default:
        Result = "";
    }
    return Result;
  }

  /**
   * Replaces backslash, asterisk, brackets and NUL with a backslash and two hex digits, so a value
   * cannot close a condition early or act as a wildcard; null stays null.
   */
  private static String escapeFilterValue(String Value)
  {
    if (Value == null)
      return null;
    StringBuilder sb = new StringBuilder(Value.length());
    for (int i = 0; i < Value.length(); i++)
    {
      char c = Value.charAt(i);
      switch (c)
      {
        case '\\':
          sb.append("\\5c");
          break;
        case '*':
          sb.append("\\2a");
          break;
        case '(':
          sb.append("\\28");
          break;
        case ')':
          sb.append("\\29");
          break;
        case '\0':
          sb.append("\\00");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  public final void addCondition(TSBLDAPSLogicalOperator Operator, String Attribute, TSBLDAPSEquality Equality, String Value)
  {
    SBLDAPSClientNestedVars V = new SBLDAPSClientNestedVars();
    Value = escapeFilterValue(Value);
    // single-element holder that receives the result of each concatenation
    String[] Result = new String[1];

    // The first call opens the outer group, e.g. AND gives "(&", and records the operator that
    // later calls compare against.
    if (FCount == 0)
    {
      Result[0] = FFilter;
      ArrayHelper.concat("(", operatorToStr(V, Operator), Result);
      FFilter = Result[0];
      FLastOperator = Operator;
    }
    // A different operator closes the current group and nests it, e.g. "(&(a=1)(b=2)" followed by
    // OR becomes "(|(&(a=1)(b=2))"; the new condition is then appended at the outer level.
    if (FCount > 0 && Operator != FLastOperator)
    {
      Result[0] = FFilter;
      ArrayHelper.concatAll(Result, new String[] { "(", operatorToStr(V, Operator), FFilter, ")" });
      FFilter = Result[0];
      FLastOperator = Operator;
    }
    // Ordinals 0 to 7 give equal, not equal, present, contains, not contains, less-or-equal,
    // greater-or-equal and approximate. Presence ignores the value, and any other ordinal appends
    // nothing although FCount still grows.
    switch (Equality.fpcOrdinal())
    {
      case 0:
        Result[0] = FFilter;
        ArrayHelper.concatAll(Result, new String[] { FFilter, "(", Attribute, "=", Value, ")" });
        FFilter = Result[0];
        break;
      case 1:
        Result[0] = FFilter;
        ArrayHelper.concatAll(Result, new String[] { FFilter, "(!(", Attribute, "=", Value, "))" });
        FFilter = Result[0];
        break;
      case 2:
        Result[0] = FFilter;
        ArrayHelper.concatAll(Result, new String[] { FFilter, "(", Attribute, "=*)" });
        FFilter = Result[0];
        break;
      case 3:
        Result[0] = FFilter;
        // The escaped value sits between two literal asterisks, so the value "a*b" becomes
        // "*a\2ab*" and matches only that literal text.
        ArrayHelper.concatAll(Result, new String[] { FFilter, "(", Attribute, "=*", Value, "*)" });
        FFilter = Result[0];
        break;
      case 4:
        Result[0] = FFilter;
        ArrayHelper.concatAll(Result, new String[] { FFilter, "(!(", Attribute, "=*", Value, "*))" });
        FFilter = Result[0];
        break;
      case 5:
        Result[0] = FFilter;
        ArrayHelper.concatAll(Result, new String[] { FFilter, "(", Attribute, "<=", Value, ")" });
        FFilter = Result[0];
        break;
      case 6:
        Result[0] = FFilter;
        ArrayHelper.concatAll(Result, new String[] { FFilter, "(", Attribute, ">=", Value, ")" });
        FFilter = Result[0];
        break;
      case 7:
        Result[0] = FFilter;
        ArrayHelper.concatAll(Result, new String[] { FFilter, "(", Attribute, "~=", Value, ")" });
        FFilter = Result[0];
        break;
    }
    FCount++;
  }

  public final boolean getEmpty()
  {
    boolean Result = (FCount == 0);
    return Result;
  }

  public final boolean getIsEmpty()
  {
    boolean Result = getEmpty();
    return Result;
  }

  @Override
  public String toString()
  {
    String Result = "";
    // With more than one condition the closing bracket is added, e.g. "(|(&(a=1)(b=2))(c=3)"
    // becomes "(|(&(a=1)(b=2))(c=3))".
    switch (FCount)
    {
      case 0:
        Result = "";
        break;
      case 1:
        // The opener such as "(&" is two characters, which the start 3 and length minus 2 account
        // for, leaving only the lone condition.
        Result = SBStrUtils.stringSubstring(FFilter, 3, (FFilter != null ? FFilter.length() : 0) - 2);
        break;
      default:
      {
        String[] Concat = new String[1];
        Concat[0] = "";
        ArrayHelper.concat(FFilter, ")", Concat);
        Result = Concat[0];
      }
    }
    return Result;
  }
}
