/*
 * Builds XML DOM trees through the base formatter while letting caller-supplied handlers shape the
 * layout. An element handler chooses whitespace to put before a new element's start tag and
 * whitespace to add into the element, and a text handler can replace text before it is added. When
 * no relevant handler is assigned, each operation falls straight through to the base class. Each
 * intercepted operation first extends a slash-separated path of ancestor names and raises a
 * nesting level so the handler knows where it is, then restores both in a finally block.
 * internalPush, internalPop and internalClear move the same path and level as elements nest or a
 * pass restarts.
 */
package obnorix.XMLSecurity;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * FPath and FLevel are the state shared by every intercepting method and by push and pop, so they
 * must be balanced by each operation for later paths to be right.
 */
public class TElXMLFormatter extends TElXMLCustomFormatter
{
  /**
   * A null inner method means no element handler is assigned, and then each element operation
   * defers to the base class.
   */
  protected TSBXMLFormatElementEvent FOnFormatElement;
  /**
   * internalAppendElementWithText also intercepts when only this text handler is assigned.
   */
  protected TSBXMLFormatTextEvent FOnFormatText;
  /**
   * Ancestor names, each preceded by "/", for example "/ds:Signature/ds:SignedInfo"; starts as
   * SBXMLDefs.EmptyXMLString.
   */
  protected String FPath;
  /**
   * Nesting depth, raised by one around each handler call and by internalPush, lowered by
   * internalPop.
   */
  protected int FLevel;

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    // releaseString takes an array so it can write a replacement back, and copying ss[0] into
    // FPath keeps the field in step with what the helper leaves.
    String[] ss = new String[] { FPath };
    SBUtils.releaseString(ss);
    FPath = ss[0];
    super.Destroy();
  }

  // Maps well-known namespaces to their conventional prefixes
  public final String getElementName(TElXMLDOMElement el)
  {
    // An element in the xmldsig namespace with local name SignedInfo yields "ds:SignedInfo"
    // whatever prefix the document used; unknown namespaces fall back to the node name as written,
    // and a null element gives SBXMLDefs.EmptyXMLString.
    String result;
    {
      String stmp;
      if  (el != null)
      {
        stmp = el.getNamespaceURI();
        if ("http://www.w3.org/2000/09/xmldsig#".equals(stmp))
          result = "ds:" + el.getLocalName();
        else
          if ("http://www.w3.org/2001/04/xmlenc#".equals(stmp))
            result = "xenc:" + el.getLocalName();
          else
            if ("http://www.w3.org/2002/07/decrypt#".equals(stmp))
              result = "http://www.w3.org/2002/07/decrypt#:" + el.getLocalName();
            else
              if ("http://www.w3.org/2001/10/xml-exc-c14n#".equals(stmp))
                result = "ec:" + el.getLocalName();
              else
                if ("http://www.w3.org/2002/06/xmldsig-filter2".equals(stmp))
                  result = "xf:" + el.getLocalName();
                else
                  if ("http://uri.etsi.org/01903/v1.1.1#".equals(stmp))
                    result = "xades_v111:" + el.getLocalName();
                  else
                    if ("http://uri.etsi.org/01903/v1.2.2#".equals(stmp))
                      result = "xades_v122:" + el.getLocalName();
                    else
                      if ("http://uri.etsi.org/01903/v1.3.2#".equals(stmp))
                        result = "xades_v132:" + el.getLocalName();
                      else
                        if ("http://uri.etsi.org/01903/v1.4.1#".equals(stmp))
                          result = "xades_v141:" + el.getLocalName();
                        else
                          result = el.getNodeName();
      }
      else
        result = SBXMLDefs.EmptyXMLString;
      return result;
    }
  }

  public TElXMLFormatter()
  {
    super();
    // Both event records start without an assigned method until a setter fills them.
    FOnFormatElement = new TSBXMLFormatElementEvent();
    FOnFormatText = new TSBXMLFormatTextEvent();
    FPath = SBXMLDefs.EmptyXMLString;
  }

  public int getLevel()
  {
    return FLevel;
  }

  /**
   * Returns a new record filled by fpcDeepCopy from the stored one, not the stored record itself;
   * use setOnFormatElement to change the handler.
   */
  public TSBXMLFormatElementEvent getOnFormatElement()
  {
    TSBXMLFormatElementEvent src;
    src = new TSBXMLFormatElementEvent();
    FOnFormatElement.fpcDeepCopy(src);
    return src;
  }

  public TSBXMLFormatTextEvent getOnFormatText()
  {
    TSBXMLFormatTextEvent src;
    src = new TSBXMLFormatTextEvent();
    FOnFormatText.fpcDeepCopy(src);
    return src;
  }

  public String getPath()
  {
    return FPath;
  }

  @Override
  public TElXMLDOMElement internalAppendElement(TElXMLDOMElement parent, TElXMLCustomElement child, TElXMLDOMDocument doc)
  {
    TElXMLDOMElement result;

    if (FOnFormatElement.method.method != null)
    {
      // params carries the handler's whitespace choices back out; both fields start as the empty
      // XML string, so a handler that leaves them alone adds no text.
      TElXMLFormatElementParams params = new TElXMLFormatElementParams();
      String sw, spath, endw;
      result = null;
      sw = SBXMLDefs.EmptyXMLString;
      endw = sw;
      params.StartTagWhitespace = sw;
      params.EndTagWhitespace = sw;
      // The saved path is restored in the inner finally, so even when saveToXML or the handler
      // throws, the extended path and level do not leak to later siblings.
      spath = FPath;
      try
      {
        // With no parent the path keeps its current value, but the level still rises by one.
        if (parent != null)
          FPath = FPath + "/" + getElementName(parent);
        FLevel++;

        try
        {
          // saveToXML runs while path and level are already extended, so any call it makes back
          // into this formatter builds on them.
          result = child.saveToXML(doc, this);

          // Debug lines are written only when a dumper exists and its level ordinal is nonzero.
          if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
          {
            if (result != null)
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", "Child: " + result.getNodeName());
            if (parent != null)
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", "Parent: " + parent.getNodeName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", "Path: " + FPath);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", "Level: " + SBStrUtils.intToStr(getLevel()));
          }

          // A null result skips the handler, so sw and endw keep their empty start values.
          if (result != null)
          {
            FOnFormatElement.invoke(this, result, FLevel, FPath, params);
            sw = params.StartTagWhitespace;
            endw = params.EndTagWhitespace;
          }
        }
        finally
        {
          FPath = spath;
          FLevel--;
        }

        // If the handler sets start whitespace "\n  " and end whitespace "\n", the parent gets the
        // "\n  " text and then the new element, and the new element gets "\n" added as text.
        if (result != null)
        {
          // Without a parent the element is returned unattached, yet end whitespace is still added
          // to it.
          if (parent != null)
          {
            if (sw != null && sw.length() > 0)
              SBXMLUtils.addTextToXMLElement(sw, parent);
            parent.appendChild(result);
          }
          if (endw != null && endw.length() > 0)
            SBXMLUtils.addTextToXMLElement(endw, result);
        }
      }
      finally
      {
        // Fresh arrays are passed, so whatever the helper writes back is discarded.
        SBUtils.releaseString(new String[] { sw });
        SBUtils.releaseString(new String[] { endw });
        SBUtils.releaseString(new String[] { spath });
      }
    }
    else
      result = super.internalAppendElement(parent, child, doc);
    return result;
  }

  /**
   * Here the child element already exists, so the handler runs on it directly; parent is
   * dereferenced by appendChild without a null check, so a non-null parent is a precondition.
   */
  @Override
  public void internalAppendElement(TElXMLDOMElement parent, TElXMLDOMElement child)
  {
    if (FOnFormatElement.method.method != null)
    {
      TElXMLFormatElementParams params = new TElXMLFormatElementParams();
      String sw, spath, endw;
      sw = SBXMLDefs.EmptyXMLString;
      endw = sw;
      params.StartTagWhitespace = sw;
      params.EndTagWhitespace = sw;
      spath = FPath;
      try
      {
        FPath = FPath + "/" + getElementName(parent);
        FLevel++;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
          if (child != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", "Child: " + child.getNodeName());
          if (parent != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", "Parent: " + parent.getNodeName());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", "Path: " + FPath);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", "Level: " + SBStrUtils.intToStr(getLevel()));
        }

        try
        {
          // The handler sees a level one deeper than the caller's, for example 1 when the
          // formatter stood at 0.
          FOnFormatElement.invoke(this, child, FLevel, FPath, params);
          sw = params.StartTagWhitespace;
          endw = params.EndTagWhitespace;
        }
        finally
        {
          FPath = spath;
          FLevel--;
        }
        if (sw != null && sw.length() > 0)
          SBXMLUtils.addTextToXMLElement(sw, parent);
        // Start whitespace is added to the parent before the child, so it sits immediately ahead
        // of the child's start tag.
        parent.appendChild(child);
        if (endw != null && endw.length() > 0)
          SBXMLUtils.addTextToXMLElement(endw, child);
      }
      finally
      {
        SBUtils.releaseString(new String[] { sw });
        SBUtils.releaseString(new String[] { endw });
        SBUtils.releaseString(new String[] { spath });
      }
    }
    else
      super.internalAppendElement(parent, child);
  }

  @Override
  public void internalAppendElementWithText(TElXMLDOMElement parent, TElXMLDOMElement child, String value, short mode)
  {
    // With only the text handler assigned, sw and endw stay empty, so the path and level change
    // merely surrounds appendText and the append.
    if (FOnFormatElement.method.method != null || FOnFormatText.method.method != null)
    {
      TElXMLFormatElementParams params = new TElXMLFormatElementParams();
      String sw, spath, endw;
      sw = SBXMLDefs.EmptyXMLString;
      endw = sw;
      params.StartTagWhitespace = sw;
      params.EndTagWhitespace = sw;
      spath = FPath;
      try
      {
        FPath = FPath + "/" + getElementName(parent);
        FLevel++;

        try
        {
          // Text is written into the child first, so the element handler sees the child with its
          // text already in place.
          TElXMLCustomFormatter.appendText(getClass(), this, child, value, mode);

          if (FOnFormatElement.method.method != null)
          {
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            {
              if (child != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElementWithText", "Child: " + child.getNodeName());
              if (parent != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElementWithText", "Parent: " + parent.getNodeName());
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElementWithText", "Path: " + FPath);
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElementWithText", "Level: " + SBStrUtils.intToStr(getLevel()));
            }

            FOnFormatElement.invoke(this, child, FLevel, FPath, params);
            sw = params.StartTagWhitespace;
            endw = params.EndTagWhitespace;
          }
        }
        finally
        {
          FPath = spath;
          FLevel--;
        }
        // For a null parent the child keeps its text and end whitespace but is not attached.
        if (parent != null)
        {
          if (sw != null && sw.length() > 0)
            SBXMLUtils.addTextToXMLElement(sw, parent);
          parent.appendChild(child);
        }
        if (endw != null && endw.length() > 0)
          SBXMLUtils.addTextToXMLElement(endw, child);
      }
      finally
      {
        SBUtils.releaseString(new String[] { sw });
        SBUtils.releaseString(new String[] { endw });
        SBUtils.releaseString(new String[] { spath });
      }
    }
    else
      super.internalAppendElementWithText(parent, child, value, mode);
  }

  @Override
  public void internalAppendText(TElXMLDOMElement parent, String value, short mode)
  {
    // The text handler's return value replaces the text; the debug line logs the original value.
    if (FOnFormatText.method.method != null)
    {
      String spath, newvalue;
      spath = FPath;
      newvalue = value;
      try
      {
        FPath = FPath + "/" + getElementName(parent);
        FLevel++;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
          if (parent != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendText", "Parent: " + parent.getNodeName());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendText", "Text: " + value);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendText", "Path: " + FPath);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendText", "Level: " + SBStrUtils.intToStr(getLevel()));
        }

        try
        {
          // If the handler throws, the finally below restores path and level and no text is added.
          newvalue = FOnFormatText.invoke(this, value, mode, FLevel, FPath);
        }
        finally
        {
          FPath = spath;
          FLevel--;
        }
        // Added only after path and level are restored.
        SBXMLUtils.addTextToXMLElement(newvalue, parent);
      }
      finally
      {
        SBUtils.releaseString(new String[] { newvalue });
        SBUtils.releaseString(new String[] { spath });
      }
    }
    else
      super.internalAppendText(parent, value, mode);
  }

  @Override
  public void internalClear()
  {
    FLevel = 0;
    FPath = SBXMLDefs.EmptyXMLString;
  }

  @Override
  public TElXMLDOMElement internalInsertBefore(TElXMLDOMElement parent, TElXMLDOMNode next, TElXMLCustomElement child, TElXMLDOMDocument doc)
  {
    TElXMLDOMElement result;

    if (FOnFormatElement.method.method != null)
    {
      TElXMLFormatElementParams params = new TElXMLFormatElementParams();
      String sw, spath, endw;
      result = null;
      sw = SBXMLDefs.EmptyXMLString;
      endw = sw;
      params.StartTagWhitespace = sw;
      params.EndTagWhitespace = sw;
      spath = FPath;
      try
      {
        // The path is extended even when parent is null, in which case getElementName contributes
        // SBXMLDefs.EmptyXMLString.
        FPath = FPath + "/" + getElementName(parent);
        FLevel++;

        try
        {
          result = child.saveToXML(doc, this);

          if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
          {
            if (result != null)
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", "Child: " + result.getNodeName());
            if (next != null)
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", "ChildRef: " + next.getNodeName());
            if (parent != null)
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", "Parent: " + parent.getNodeName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", "Path: " + FPath);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", "Level: " + SBStrUtils.intToStr(getLevel()));
          }

          if (result != null)
          {
            FOnFormatElement.invoke(this, result, FLevel, FPath, params);
            sw = params.StartTagWhitespace;
            endw = params.EndTagWhitespace;
          }
        }
        finally
        {
          FPath = spath;
          FLevel--;
        }

        if (result != null)
        {
          if (parent != null)
          {
            // Whitespace goes in before next and then the new element goes in before next, giving
            // the order: whitespace, new element, next.
            if (sw != null && sw.length() > 0)
              SBXMLUtils.insertTextBeforeXMLElement(sw, parent, next);
            parent.insertBefore(result, next);
          }
          if (endw != null && endw.length() > 0)
            SBXMLUtils.addTextToXMLElement(endw, result);
        }
      }
      finally
      {
        SBUtils.releaseString(new String[] { sw });
        SBUtils.releaseString(new String[] { endw });
        SBUtils.releaseString(new String[] { spath });
      }
    }
    else
      result = super.internalInsertBefore(parent, next, child, doc);
    return result;
  }

  @Override
  public void internalInsertBefore(TElXMLDOMElement parent, TElXMLDOMNode next, TElXMLDOMElement child)
  {
    if (FOnFormatElement.method.method != null)
    {
      TElXMLFormatElementParams params = new TElXMLFormatElementParams();
      String sw, spath, endw;
      sw = SBXMLDefs.EmptyXMLString;
      endw = sw;
      params.StartTagWhitespace = sw;
      params.EndTagWhitespace = sw;
      spath = FPath;
      try
      {
        FPath = FPath + "/" + getElementName(parent);
        FLevel++;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
          if (child != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", "Child: " + child.getNodeName());
          if (next != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", "ChildRef: " + next.getNodeName());
          if (parent != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", "Parent: " + parent.getNodeName());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", "Path: " + FPath);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "XML", "SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", "Level: " + SBStrUtils.intToStr(getLevel()));
        }

        try
        {
          FOnFormatElement.invoke(this, child, FLevel, FPath, params);
          sw = params.StartTagWhitespace;
          endw = params.EndTagWhitespace;
        }
        finally
        {
          FPath = spath;
          FLevel--;
        }
        // Unlike the element-to-element append, a null parent is tolerated here: the child simply
        // stays unattached.
        if (parent != null)
        {
          if (sw != null && sw.length() > 0)
            SBXMLUtils.insertTextBeforeXMLElement(sw, parent, next);
          parent.insertBefore(child, next);
        }
        if (endw != null && endw.length() > 0)
          SBXMLUtils.addTextToXMLElement(endw, child);
      }
      finally
      {
        SBUtils.releaseString(new String[] { sw });
        SBUtils.releaseString(new String[] { endw });
        SBUtils.releaseString(new String[] { spath });
      }
    }
    else
      super.internalInsertBefore(parent, next, child);
  }

  @Override
  public void internalPop()
  {
    // The level drops even when the path has nothing left to strip.
    FLevel--;
    // Scans back from the end until the character before lastPos is '/'; for "/a/b" (length 4) it
    // stops at lastPos 3, and the substring helper gets 1 and lastPos - 1 = 2. With no slash, or a
    // null path, lastPos ends at 0 and the path becomes "".
    int lastPos = (FPath == null) ? 0 : FPath.length();
    while (lastPos >= 1 && FPath.charAt(lastPos - 1) != '/')
      lastPos--;
    FPath = (lastPos < 1) ? "" : SBStrUtils.stringSubstring(FPath, 1, lastPos - 1);
  }

  @Override
  public void internalPush(TElXMLDOMElement el)
  {
    // The level always rises, but the path grows only for a non-null element.
    FLevel++;
    if (el != null)
      FPath = FPath + "/" + getElementName(el);
  }

  /**
   * Overwrites the depth directly; later pushes and pops count from this value.
   */
  public void setLevel(int value)
  {
    FLevel = value;
  }

  public void setOnFormatElement(TSBXMLFormatElementEvent value)
  {
    // value's fpcDeepCopy fills the stored record, so value must be non-null and the stored record
    // object itself is never replaced.
    value.fpcDeepCopy(FOnFormatElement);
  }

  public void setOnFormatText(TSBXMLFormatTextEvent value)
  {
    value.fpcDeepCopy(FOnFormatText);
  }

  public void setPath(String value)
  {
    // A later internalPop strips its last "/" segment from whatever path is set here.
    FPath = value;
  }

  static
  {
    // Runs the empty typed-constant helper once when the class is loaded.
    fpc_init_typed_consts_helper();
  }

}
