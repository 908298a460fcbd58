package obnorix.MIME;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElMailAddress extends TSBBaseObject {
protected String fAlias;
protected String fAddress;
protected String FComments;
protected boolean FRawMode;
public TElMailAddress() {
	fAlias = "";
	fAddress = "";
	FComments = "";
	FRawMode = false;
}

public TElMailAddress(String Alias, String Address)  
{
this();
setAddress(Address);
if (SBStrUtils.stringIsEmpty(fAlias) || !SBStrUtils.stringIsEmpty(Alias)) {
fAlias = Alias;
}

}

public final void clear()
  {
String EmptyStr;
EmptyStr = SBStrUtils.EmptyString;
fAddress = EmptyStr;
fAlias = EmptyStr;
FComments = EmptyStr;
FRawMode = false;

}

public final TElMailAddress clone_2()
{
TElMailAddress result;
result = new TElMailAddress();
result.fAddress = fAddress;
result.fAlias = fAlias;
result.FComments = FComments;
result.FRawMode = FRawMode;

return result;
}

public String getAddress()
  {
return fAddress;
}

public String getAlias()
{
return fAlias;
}

public String getComments()
{
return FComments;
}

public boolean getRawMode()
{
return FRawMode;
}

public final boolean isAddress()
  {
return (fAddress != null) && (fAddress.length() > 0);
}

public final boolean isAlias()
  {
return (fAlias != null) && (fAlias.length() > 0);
}

/**
 * Alias and Address are one-element out values, both set to empty first. The method returns false
 * for an empty string, or when findChar puts '@' below position 1, with the whole input left in
 * Address; otherwise it returns true. Positions are 1-based, hence charAt(I - 1).
 */
public final boolean parseMail(String _Str, String[] Alias, String[] Address)
  {
boolean result;
int I;
int AtPos;
StringBuilder S;
boolean Quoted;
char C;
int BuffCount;
boolean Comment;

result = false;
Alias[0] = SBStrUtils.EmptyString;
Address[0] = SBStrUtils.EmptyString;

if ((_Str == null) || (_Str.length() == 0)) 
return result;

AtPos = SBMIME.findChar(_Str, (char)('@'));

if (AtPos < 1) 
{
Address[0] = _Str;
return result;
}

Comment = false;
S = new StringBuilder();
try 
{
S.append('@');

// domain part: text in parentheses is skipped, a space or '>' ends it
for (BuffCount = AtPos + 1, I = BuffCount; I <= ( (_Str == null) ? 0 : _Str.length()); I++)
{
// Characters below a space skip every test and are copied unless inside parentheses; subtracting '
// ' on both sides is a plain comparison.
if ((_Str.charAt(I - 1) >= (char)(' '))) 
{
C = (char) (_Str.charAt(I - 1) - (char)(' '));

if (C == (char) ((int)(' ') - (int)(' '))) {
if (!Comment)
break;
else
continue;
} else {
if (C == (char) ((int)('(') - (int)(' '))) {
Comment = true;
continue;
} else {
if (C == (char) ((int)(')') - (int)(' '))) {
Comment = false;
continue;
} else {
if (C == (char) ((int)('>') - (int)(' '))) {
if (!Comment)
break;
else
continue;
}
}
}
}

}

if (Comment) 
continue;

S.append(_Str.charAt(I - 1));
}

Address[0] = S.toString();
}
 finally 
{
Object[] tempObj0 = new Object[1];
tempObj0[0] = S;
SBUtils.freeAndNil(tempObj0);
S = (StringBuilder)tempObj0[0];
}

Quoted = false;
Comment = false;
S = new StringBuilder();
try 
{
// local part, read backwards until an unquoted '<' outside parentheses, so a comment opens at ')'
// and closes at '('
for (BuffCount = AtPos - 1, I = BuffCount; I >= 1; I--)
{
// Kept characters go in at the front of Address, which already holds the domain, so the backward
// scan rebuilds the local part in order; unquoted spaces are dropped.
if ((_Str.charAt(I - 1) >= (char)(' '))) 
{
C = (char) (_Str.charAt(I - 1) - (char)(' '));

if (C == (char) ((int)(' ') - (int)(' '))) {
if (Quoted) 
Address[0] = SBStrUtils.stringInsert(Address[0], 1, " ");
continue;
} else {
if (C == (char) ((int) ('\"') - (int) (' '))) {
if (!Comment) {
Quoted = !Quoted;

Address[0] = SBStrUtils.stringInsert(Address[0], 1, "\"");
}

continue;
} else {
if (C == (char) ((int)('(') - (int)(' '))) {
if (!Quoted) {
Comment = false;

continue;
} 

Address[0] = SBStrUtils.stringInsert(Address[0], 1, "(");
continue;
} else {
if (C == (char) ((int)(')') - (int)(' '))) {
if (!Quoted) {
Comment = true;

continue;
} 

Address[0] = SBStrUtils.stringInsert(Address[0], 1, ")");
continue;
} else {
if (C == (char) ((int)('<') - (int)(' '))) {
if (!Quoted && !Comment)
break;

if (Quoted)
Address[0] = SBStrUtils.stringInsert(Address[0], 1, "<");
continue;
}
}
}
}
}

}

if (Comment) 
continue;

Address[0] = SBStrUtils.stringInsert(Address[0], 1, _Str.charAt(I - 1));
}

S.append(Address[0]);
Address[0] = S.toString();
}
 finally 
{
Object[] tempObj1 = new Object[1];
tempObj1[0] = S;
SBUtils.freeAndNil(tempObj1);
S = (StringBuilder)tempObj1[0];
}

if (I >= 1) 
{
Alias[0] = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(_Str, 1, I - 1));

if (((Alias[0] != null) && (Alias[0].length() > 0)) && (Alias[0].charAt(0) == (char)('\"')))
Alias[0] = SBMIME.extractQuotedStr(Alias[0], (char)('\"'), (char)('\"'), "\\\"", "\\\"", (char)('\\'), "\\\\");
}

result = true;

return result;
}

/**
 * parseMail empties both out values, so a failed parse also clears the alias. Raw mode turns on
 * for a failed non-empty string, off on success, and is unchanged for an empty Value.
 */
public final void setAddress(String Value)
  {
boolean Parsed;
String[] Alias = new String[1];
ArrayHelper.initStringArray(Alias, 0);
Alias[0] = fAlias;
String[] Address = new String[1];
ArrayHelper.initStringArray(Address, 0);
Address[0] = fAddress;

Parsed = parseMail(Value, Alias, Address);
fAlias = Alias[0];
fAddress = Address[0];

if (!Parsed) 
{
if (!SBStrUtils.stringIsEmpty(fAddress)) 
FRawMode = true;
} 
else 
FRawMode = false;

}

public void setAlias(String Value)  
{
fAlias = Value;

}

public void setComments(String Value)  
{
FComments = Value;

}

public void setRawMode(boolean Value)  
{
FRawMode = Value;

}

}
