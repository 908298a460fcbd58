/*
 * Holds XML indentation settings that are parsed from and written back to a "key:value;key:value"
 * string. The settings produce the whitespace placed before start and end tags and wrap long
 * base64 text into indented lines. setContext records the target node's depth and the spaces or
 * tabs that follow the last line break before it. buildIndent uses these when the starting level
 * is node-relative or root-relative, so setContext should run before indentation is computed for a
 * node. reset, called by the constructor, restores defaults and disables indentation.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.XML.Security.TElXMLFormatElementParams;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public final class XmlIndentSettings {
  public boolean enabled;
  /**
   * Line length for wrapped base64 text, 64 by default, and parseSettings never sets it below 10.
   */
  public int maxBase64Length;
  public char indentChar;
  public int indentSize;
  public int startingLevel;
  /**
   * Holds "auto", "yes" or "no" after parsing, and shouldIndentAuto reads it.
   */
  public String indentBeforeMain;
  public TElXMLDOMNode node;
  public TElXMLDOMNode refNode;
  /**
   * Spaces and tabs after the last line break that precedes the node, found by setContext.
   */
  public String leadingWhitespace;
  /**
   * Count of the node and its element ancestors, or 0 when the node is not an element.
   */
  public int depth;

  /**
   * Returns the base whitespace followed by (level + depth - 1) * indentSize copies of indentChar,
   * and a negative count adds nothing. Example: level -1 on an element with leadingWhitespace "
   * ", indentSize 1 and depth 2 gives level 1, so the result is "  " plus two indent characters.
   */
  public final String buildIndent(int depth) {
    // startingLevel -1 continues from the node's own whitespace, -2 counts from the document root
    int level = startingLevel;
    String res;
    if (level == -1) {
      res = leadingWhitespace;
      level = ((node instanceof TElXMLDOMElement) ? (1) : (0));
    }
    else {
      res = "";
      if (level == -2) {
        level = this.depth;
      }
    }

    // depth here is the parameter, and the field this.depth is used only for the root mode above.
    int len = (level + depth - 1) * (indentSize);

    for (int i = 0; i < len; i++) {
      res += Character.toString(indentChar);
    }

    return res;
  }

  /**
   * Writes only the settings that differ from their defaults, joined by ";", and returns "auto"
   * when all are defaults or "none" when disabled. Example: indentSize 2 with a space character
   * gives "indent:2;indent-char:space".
   */
  public final String toSettingsString() {
    try
    {
      if (!enabled) {
        return "none";
      }
      else {
        String res = "";
        if (indentSize != 1) {
          String buf = Integer.toString(indentSize);
          res += ((buf == null) ? ("indent:") : ("indent:" + buf));
        }
        // Any character other than a tab is written as space, the only other character
        // parseSettings produces.
        if (indentChar != '\t') {
          if (!ValueUtils.isNullOrEmpty(res)) {
            res += ";";
          }
          res += "indent-char:space";
        }
        if (indentBeforeMain == null || !indentBeforeMain.equals("auto")) {
          if (!ValueUtils.isNullOrEmpty(res)) {
            res += ";";
          }
          res += "indent-before-main:";
          res += indentBeforeMain;
        }
        if (maxBase64Length != 64) {
          if (!ValueUtils.isNullOrEmpty(res)) {
            res += ";";
          }
          res += "base64-max-length:";
          String buf = Integer.toString(maxBase64Length);
          res += buf;
        }
        if (startingLevel != -1) {
          if (!ValueUtils.isNullOrEmpty(res)) {
            res += ";";
          }
          res += "starting-level:";
          if (startingLevel == -2) {
            res += "root";
          }
          else {
            String buf = Integer.toString(startingLevel);
            res += buf;
          }
        }
        return (ValueUtils.isNullOrEmpty(res)) ? ("auto") : (res);
      }
    }
    catch (OperationException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      // Any other failure is reported through throwWithMessage with code 0x10_0004, and the return
      // null only satisfies the compiler.
      CodeUtils.throwWithMessage(0x10_0004, "Invalid value", ex);
      return null;
    }
  }

  /**
   * Wraps text only when enabled, incr is 1 and the text is longer than maxBase64Length, so text
   * of exactly that length stays as it is. Example: 150 characters with limit 64 give a newline,
   * then lines of 64, 64 and 22 characters, each indented at depth and ending in a newline. A
   * final indent at depth - 1 lines up the closing tag.
   */
  public final String wrapText(String text, short incr, int depth) {
    if (!enabled) {
      return text;
    }
    if (incr == 1) {
      if (((text != null) ? (text.length()) : (0)) > maxBase64Length) {
        String sp = buildIndent(depth);
        String res = "\n";
        while (((text != null) ? (text.length()) : (0)) > maxBase64Length) {
          res += sp;
          res += ValueUtils.substringRange(0, maxBase64Length, text);
          res += "\n";
          text = ValueUtils.substringFrom(maxBase64Length, text);
        }

        if (((text != null) ? (text.length()) : (0)) > 0) {
          res += sp;
          res += text;
          res += "\n";
        }
        sp = buildIndent(depth - 1);
        res += sp;
        return res;
      }
    }
    return text;
  }

  /**
   * Clears the node context along with the settings, unlike parseSettings, which leaves the
   * context alone.
   */
  public final void reset() {
    node = null;
    refNode = null;
    leadingWhitespace = "";
    depth = 0;
    maxBase64Length = 64;
    indentSize = 1;
    indentChar = '\t';
    startingLevel = -1;
    indentBeforeMain = "auto";
    enabled = false;
  }

  public XmlIndentSettings() {
    reset();
  }

  public final void parseSettings(String value) {
    String[] par = {""};
    String[] vals = {""};

    try
    {
      // The value is lowercased here, so every later key and value comparison already sees
      // lowercase text.
      value = ValueUtils.toLowerNullable(ValueUtils.trimNullable(value));

      // A null, empty or "none" value only disables indentation and keeps the other settings as
      // they were.
      if (ValueUtils.isNullOrEmpty(value) || SBStrUtils.stringEquals(value, "none", true)) {
        enabled = false;
        return;
      }
      else {
        enabled = true;
      }

      // Defaults are restored before parsing, so keys from an earlier call do not carry over.
      maxBase64Length = 64;
      indentSize = 1;
      indentChar = '\t';
      startingLevel = -1;
      indentBeforeMain = "auto";

      if (value.equals("auto")) {
        return;
      }

      // Commas are treated as separators too, so "indent:2,indent-char:space" parses like the
      // semicolon form.
      value = SBStrUtils.stringReplace(value, ",", ";");

      String[] parts = SBStrUtils.stringSplit(value, ';', true);

      for (int i = 0; i < ((parts != null) ? (parts.length) : (0)); i++) {
        par[0] = "";
        vals[0] = "";
        // A part without a colon is taken as a bare key with an empty value.
        if (!SBStrUtils.stringSplitPV(parts[i], par, vals, ':')) {
          par[0] = parts[i];
          vals[0] = "";
        }

        par[0] = ValueUtils.trimNullable(par[0]);
        vals[0] = ValueUtils.trimNullable(vals[0]);

        // An "auto" part resets every key parsed before it in the same string.
        if (SBStrUtils.stringEquals(par[0], "auto", true)) {
          indentBeforeMain = "auto";
          maxBase64Length = 64;
          indentSize = 1;
          indentChar = '\t';
          startingLevel = -1;
        }
        else if (SBStrUtils.stringEquals(par[0], "indent", true)) {
          // A non-numeric value falls back to 1, and the result is clamped to 0..1000.
          indentSize = SBStrUtils.strToIntDef(vals[0], 1);
          indentSize = (indentSize < 0) ? (0) : (indentSize);
          indentSize = (indentSize > 1000) ? (1000) : (indentSize);
        }
        else if (SBStrUtils.stringEquals(par[0], "indent-char", true)) {
          if (SBStrUtils.stringEquals(vals[0], "space", true)) {
            indentChar = ' ';
          }
          else {
            indentChar = '\t';
          }
        }
        else if (SBStrUtils.stringEquals(par[0], "indent-before-main", true)) {
          // Only "auto" and "yes" are kept, and any other value, including an empty one, becomes
          // "no".
          indentBeforeMain = SBStrUtils.stringEquals(vals[0], "auto", true) || SBStrUtils.stringEquals(vals[0], "yes", true) ? vals[0] : "no";
        }
        else if (SBStrUtils.stringEquals(par[0], "base64-max-length", true)) {
          maxBase64Length = SBStrUtils.strToIntDef(vals[0], 64);
          maxBase64Length = (maxBase64Length < 10) ? (10) : (maxBase64Length);
        }
        else if (SBStrUtils.stringEquals(par[0], "starting-level", true)) {
          if (SBStrUtils.stringEquals(vals[0], "root", true)) {
            startingLevel = -2;
          }
          else if (SBStrUtils.stringEquals(vals[0], "node", true)) {
            startingLevel = -1;
          }
          else {
            // A non-numeric level falls back to -1. Levels below -2 become -1 and levels above
            // 1000 become 1000.
            startingLevel = SBStrUtils.strToIntDef(vals[0], -1);
          }
          startingLevel = (startingLevel < -2) ? (-1) : (startingLevel);
          startingLevel = (startingLevel > 1000) ? (1000) : (startingLevel);
        }
        else {
          // An unknown key rejects the whole string, although fields set by earlier parts keep
          // their new values.
          throw new OperationException(0x10_0004, "Invalid value", null);
        }
      }
    }
    catch (OperationException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      CodeUtils.throwWithMessage(0x10_0004, "Invalid value", ex);
    }
  }

  /**
   * Puts a newline plus the indent before the start tag. The end tag gets the same whitespace only
   * when the element has child elements or is an UnsignedSignatureProperties element at depth 5.
   */
  public final void applyWhitespace(TElXMLDOMElement element, int depth, TElXMLFormatElementParams par) {
    if (!enabled) {
      return;
    }
    String sp = buildIndent(depth);
    par.StartTagWhitespace = ((sp != null) ? ("\n" + sp) : ("\n"));
    boolean condition = XmlElementUtils.hasChildElement(element);
    if (condition || (depth == 5 && ((element.getLocalName() != null) ? (element.getLocalName().equals("UnsignedSignatureProperties")) : (false)))) {
      par.EndTagWhitespace = par.StartTagWhitespace;
    }
  }

  /**
   * Node type 1 is an element and type 3 is text in the DOM numbering. A non-element node leaves
   * depth 0 and no leading whitespace.
   */
  public final void setContext(TElXMLDOMNode node, TElXMLDOMNode refNode) {
    this.node = node;
    this.refNode = refNode;
    leadingWhitespace = "";
    depth = 0;

    if (!(node instanceof TElXMLDOMElement)) {
      return;
    }

    depth = 1;

    TElXMLDOMNode p = node.getParentNode();
    while (p != null && p.getNodeType() == 1) {
      depth++;
      p = p.getParentNode();
    }

    TElXMLDOMNode par = node.getParentNode();
    if (par != null) {
      TElXMLDOMNode tnode = par.getFirstChild();
      String ws = "";

      // Text siblings just before the node are joined, and any non-text sibling restarts the
      // collection, so only the run next to the node counts.
      while (tnode != null && tnode != node) {
        if (tnode.getNodeType() == 3) {
          ws += tnode.getNodeValue();
        }
        else {
          ws = "";
        }
        tnode = tnode.getNextSibling();
      }

      // Only the spaces and tabs after a CR or LF are kept. Example: "\n    " gives stopIndex 1
      // and keeps "    ". Whitespace with no line break, or ending in a line break, gives "".
      int stopIndex = ((ws != null) ? (ws.length()) : (0));
      while (stopIndex > 0 && (ws.charAt(stopIndex - 1) == ' ' || ws.charAt(stopIndex - 1) == '\t')) {
        stopIndex--;
      }
      if (stopIndex > 0 && stopIndex < ((ws != null) ? (ws.length()) : (0))) {
        if (ws.charAt(stopIndex - 1) == '\r' || ws.charAt(stopIndex - 1) == '\n') {
          leadingWhitespace = ValueUtils.substringRange(stopIndex, ((ws != null) ? (ws.length()) : (0)) - stopIndex, ws);
        }
        else {
          leadingWhitespace = "";
        }
      }
      else {
        leadingWhitespace = "";
      }
    }
  }

  /**
   * "yes" always indents, "auto" indents only when related is true, and "no" never does.
   */
  public final boolean shouldIndentAuto(boolean related) {
    return (SBStrUtils.stringEquals(indentBeforeMain, "yes", true)) ? (true) : ((related) ? (SBStrUtils.stringEquals(indentBeforeMain, "auto", true)) : (false));
  }
}
