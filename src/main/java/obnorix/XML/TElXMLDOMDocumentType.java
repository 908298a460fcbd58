/*
 * Models an XML document type declaration: it parses "<!DOCTYPE ...>" from the owner document's
 * parser, keeps the name, public and system IDs and the raw internal subset text, and writes the
 * declaration back out. Subset parsing runs through parseInternalSubset, which hands each
 * declaration to static helpers that reach this node through a ParseContext. Those helpers store
 * internal entities and attribute defaults as records in two lists, and external entities and
 * notations as nodes in lazily created maps. getQuoted and parseParameterEntityReference expand
 * references against the recorded entities, so a declaration can only use entities recorded before
 * it. setInternalSubset and resolveExternalDTD push a plain string through the same parser by
 * swapping the document's codec for a string codec and restoring it afterwards.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElXMLDOMDocumentType extends TElXMLDOMNode
{
  /**
   * Internal entity records of type tRandomData, appended by parseEntity with the entity name and
   * its already expanded literal value; lookupEntityByRef searches this list. Parameter entities
   * and general entities share it.
   */
  protected ArrayList fIntEnts;
  /**
   * Attribute default records of type tRandomData2, appended by parseAttlist with the element
   * name, attribute name and default literal. Only attributes whose default is a quoted literal
   * get a record.
   */
  protected ArrayList fDefAttrs;
  protected String fNodeName;
  protected String fPublicID;
  protected String fSystemID;
  /**
   * Raw subset text as captured from the input, without the surrounding "[" and "]>"; the parsed
   * records come from separate parsing and are not rebuilt from this string.
   */
  protected String fInternalSubset;
  /**
   * Created on first call to getEntities or getNotations, so either map may be null. Code that
   * must not create an empty map, such as cloneNode, tests the field directly.
   */
  protected TElXMLDOMNamedNodeMap fEntities;
  protected TElXMLDOMNamedNodeMap fNotations;

  static { fpc_init_typed_consts_helper(); }
  public static void fpc_init_typed_consts_helper() {}

  @Override
  public void Destroy()
  {
    clearIntEntities();
    Object[] os = {fIntEnts};
    SBUtils.freeAndNil(os);
    fIntEnts = (ArrayList)os[0];
    clearDefAttributes();
    Object[] os1 = {fDefAttrs};
    SBUtils.freeAndNil(os1);
    fDefAttrs = (ArrayList)os1[0];
    Object[] os2 = {fEntities};
    SBUtils.freeAndNil(os2);
    fEntities = (TElXMLDOMNamedNodeMap)os2[0];
    Object[] os3 = {fNotations};
    SBUtils.freeAndNil(os3);
    fNotations = (TElXMLDOMNamedNodeMap)os3[0];
    String[] str = {fNodeName};
    SBUtils.releaseString(str);
    fNodeName = str[0];
    String[] str1 = {fPublicID};
    SBUtils.releaseString(str1);
    fPublicID = str1[0];
    String[] str2 = {fSystemID};
    SBUtils.releaseString(str2);
    fSystemID = str2[0];
    super.Destroy();
  }

  /**
   * Frees every internal entity record and empties the list. An empty list skips the loop.
   * fIntEnts must be non-null, which the no-argument constructor does not arrange.
   */
  public final void clearIntEntities()
  {
    int imlEnd1 = fIntEnts.getCount() - 1;
    if ((imlEnd1 >= 0))
    {
      int imlCou1 = -1;
      do
      {
        imlCou1++;
        ((tRandomData)fIntEnts.getItem(imlCou1)).Free();
        // The slot is nulled after Free so the list holds no reference to a released record while
        // clear runs.
        fIntEnts.setItem(imlCou1, null);
      } while (!((imlCou1 >= imlEnd1)));
    }
    fIntEnts.clear();
  }

  /**
   * Same pattern as clearIntEntities, applied to the attribute default records. It also needs
   * fDefAttrs to be non-null.
   */
  public final void clearDefAttributes()
  {
    int imlEnd1 = fDefAttrs.getCount() - 1;
    if ((imlEnd1 >= 0))
    {
      int imlCou1 = -1;
      do
      {
        imlCou1++;
        ((tRandomData2)fDefAttrs.getItem(imlCou1)).Free();
        fDefAttrs.setItem(imlCou1, null);
      } while (!((imlCou1 >= imlEnd1)));
    }
    fDefAttrs.clear();
  }

  public TElXMLDOMDocumentType(TElXMLDOMDocument doc)
  {
    super(doc);
    fIntEnts = new ArrayList();
    fDefAttrs = new ArrayList();
    fNodeName = SBXMLDefs.EmptyXMLString;
    fPublicID = SBXMLDefs.EmptyXMLString;
    fSystemID = SBXMLDefs.EmptyXMLString;
    fInternalSubset = SBXMLDefs.EmptyXMLString;
    fEntities = null;
    fNotations = null;
  }

  /**
   * Both lists have to exist before setInternalSubset runs, because that method starts by clearing
   * them. The subset string is parsed at once into entity, notation and default records, unless
   * the owner document is null.
   */
  public TElXMLDOMDocumentType(TElXMLDOMDocument doc, String name, String publicId, String systemId, String internalSubset)
  {
    super(doc);
    fIntEnts = new ArrayList();
    fDefAttrs = new ArrayList();
    fNodeName = name;
    fPublicID = publicId;
    fSystemID = systemId;
    fEntities = null;
    fNotations = null;
    setInternalSubset(internalSubset);
  }

  /**
   * Leaves every field null. The clear methods, Destroy and setInternalSubset would then fail on
   * the null lists until a caller fills them in.
   */
  public TElXMLDOMDocumentType() {}

  @Override
  public TElXMLDOMNode cloneNode(boolean deep, TElXMLDOMDocument doc)
  {
    TElXMLDOMNode result = null;
    tRandomData ue = null;
    tRandomData2 ue2 = null;
    TElXMLDOMDocumentType t;
    t = new TElXMLDOMDocumentType(doc);
    t.fNodeName = fNodeName;
    int imlEnd1;
    int imlCou1;
    imlEnd1 = fIntEnts.getCount() - 1;
    if (!((imlEnd1 < 0)))
    {

      imlCou1 = -1;
      do
      {
        imlCou1++;
        ue = new tRandomData();
        ue.s1 = ((tRandomData)fIntEnts.getItem(imlCou1)).s1;
        ue.s2 = ((tRandomData)fIntEnts.getItem(imlCou1)).s2;
        t.fIntEnts.add_2(ue);
      } while (!((imlCou1 >= imlEnd1)));
    }

    imlEnd1 = fDefAttrs.getCount() - 1;
    if (!((imlEnd1 < 0)))
    {

      imlCou1 = -1;
      do
      {
        imlCou1++;
        ue2 = new tRandomData2();
        ue2.s1 = ((tRandomData2)fDefAttrs.getItem(imlCou1)).s1;
        ue2.s2 = ((tRandomData2)fDefAttrs.getItem(imlCou1)).s2;
        ue2.s3 = ((tRandomData2)fDefAttrs.getItem(imlCou1)).s3;
        t.fDefAttrs.add_2(ue2);
      } while (!((imlCou1 >= imlEnd1)));
    }
    // Checked on the field, not through getEntities, so a source without entities does not get an
    // empty map created; the copy's map is only created when there is something to add.
    if ((fEntities) != null)
    {
      imlEnd1 = fEntities.getCount() - 1;
      if (!((imlEnd1 < 0)))
      {
        imlCou1 = -1;
        do
        {
          imlCou1++;
          t.getEntities().add_2(fEntities.getItem_2(imlCou1).cloneNode(true, doc));
        } while (!((imlCou1 >= imlEnd1)));
      }
    }
    if ((fNotations) != null)
    {
      imlEnd1 = fNotations.getCount() - 1;
      if (!((imlEnd1 < 0)))
      {
        imlCou1 = -1;
        do
        {
          imlCou1++;
          t.getNotations().add_2(fNotations.getItem_2(imlCou1).cloneNode(true, doc));
        } while (!((imlCou1 >= imlEnd1)));
      }
    }
    t.fPublicID = fPublicID;
    t.fSystemID = fSystemID;
    t.fInternalSubset = fInternalSubset;
    result = t;
    return result;
  }

  /**
   * Creates the map on the first call, owned by this node's document. setInternalSubset frees the
   * map, and the next call here makes a fresh one.
   */
  public final TElXMLDOMNamedNodeMap getEntities()
  {
    if ((fEntities == null))
      fEntities = new TElXMLDOMNamedNodeMap(getOwnerDocument(), this);
    return fEntities;
  }

  public String getInternalSubset()
  {
    return fInternalSubset;
  }

  @Override
  public String getLocalName()
  {
    return fNodeName;
  }

  /**
   * Goes through getLocalName, so an override of getLocalName also changes what getName returns.
   */
  final public String getName()
  {
    return getLocalName();
  }

  @Override
  public int getNodeType()
  {
    // 10 is the DOM node type constant for a document type node.
    return 10;
  }

  public final TElXMLDOMNamedNodeMap getNotations()
  {
    if ((fNotations == null))
      fNotations = new TElXMLDOMNamedNodeMap(getOwnerDocument(), this);
    return fNotations;
  }

  public String getPublicID()
  {
    return fPublicID;
  }

  /**
   * Reads a quoted literal from the current parser position into res[0] and then expands its
   * "&name;" references. It returns false only when neither quote character is found and
   * reqdQuotes is false; parseEntity uses that false result to switch to an external ID. When
   * quotes are required and missing, raiseExc is called and the result is true. When false is
   * returned, res[0] keeps what the caller put in, and the expansion step works on that value.
   */
  public final boolean getQuoted(String[] res, boolean reqdQuotes)
  {
    boolean result = false;
    int i = 0;
    int opos = 0;
    String entitName = "";
    if (!(parser().checkFor("'", false)))
    {
      if (!(parser().checkFor("\"", false)))
      {
        if (!reqdQuotes)
          result = false;
        else
        {
          parser().raiseExc("quotes missed");
          result = true;
        }
      }
      else
      {
        res[0] = parser().getWhile(2048);
        if (!(parser().checkFor("\"", false)))
          parser().raiseExc("\" missed");
        result = true;
      }
    }
    else
    {
      // A single-quoted literal is read with a different getWhile argument than a double-quoted
      // one. Each branch then demands its own closing quote.
      res[0] = parser().getWhile(1024);
      if (!(parser().checkFor("'", false)))
        parser().raiseExc("' missed");
      result = true;
    }
    try
    {
      // Expand "&name;" references, scanning the value backwards from its end
      int len = (res[0] == null) ? 0 : res[0].length();
      if (len < 1)
        return result;

      // i is a 1-based position, so charAt(i - 1) is the character at position i. Scanning
      // backwards means a replacement changes only the text at and after i, so positions still to
      // be visited stay valid. It also means inserted values are never scanned again.
      i = len + 1;
      do
      {
        i--;
        // opos remembers the nearest ';' to the right. For "a&lt;b", position 5 sets opos to 5; at
        // i = 2 the '&' gives the name substring from position 3, length 5 - 2 - 1 = 2, which is
        // "lt".
        if ((res[0].charAt(i - 1) == ';'))
          opos = i;
        else
        {
          if ((res[0].charAt(i - 1) == '&') && (opos > 0))
          {
            entitName = SBStrUtils.stringSubstring(res[0], i + 1, opos - i - 1);
            entitName = lookupEntityByRef(entitName);
            // Unknown names and entities with empty values are left in the text unchanged. For
            // "a&lt;b" with a recorded lt, the result is the part before position 2, then the
            // value, then the text from position 6 on.
            if (!(entitName == null) && !(entitName.length() <= 0))
            {
              String[] str = {res[0]};
              ArrayHelper.concatAll(str, new String[]{SBStrUtils.stringSubstring(res[0], 1, i - 1), entitName, SBStrUtils.stringSubstring(res[0], opos + 1)});
              res[0] = str[0];
            }
          }
        }
      } while (!((i <= 1)));
    }

    finally
    {
      String[] str1 = {entitName};
      SBUtils.releaseString(str1);
    }

    return result;
  }

  public String getSystemID()
  {
    return fSystemID;
  }

  @Override
  public void internalSaveToStream(short level)
  {
    if (level == 0)
    {
      String[] str = {""};
      ArrayHelper.concat("<!DOCTYPE ",fNodeName,str);
      parser().write(str[0]);
      if ((fPublicID == null) || (fPublicID.length() <= 0))
      {
        if ((fSystemID != null) && (fSystemID.length() > 0))
        {
          parser().write(' ');
          parser().write("SYSTEM");
          String[] str1 = {""};
          ArrayHelper.concatAll(str1,new String[]{" \"",fSystemID,"\""});
          parser().write(str1[0]);
        }
      }
      else
      {
        parser().write(' ');
        parser().write("PUBLIC");
        String[] str2 = {""};
        ArrayHelper.concatAll(str2,new String[]{" \"",fPublicID,"\""});
        parser().write(str2[0]);
        if ((fSystemID != null) && (fSystemID.length() > 0))
        {
          String[] str3 = {""};
          ArrayHelper.concatAll(str3,new String[]{" \"",fSystemID,"\""});
          parser().write(str3[0]);
        }
      }
      String is = getInternalSubset();
      if ((is != null) && (is.length() > 0))
      {
        parser().write(" [");
        parser().write(fInternalSubset);
        parser().write(']');
      }
      parser().write('>');
    }
  }

  @Override
  public boolean parseFromStream(short mode, boolean raiseEveryErr)
  {
    boolean result = false;
    long lastPos = 0;
    String tmps = "";
    result = false;
    if (!raiseEveryErr)
    {
      fPosInStream = (int)(parser().getLastPos());
    }
    else
    {
      parser().setSPos((long)((fPosInStream)));
      parser().nextChar();
    }
    try
    {
      if (!(parser().checkFor("<!DOCTYPE", false)))
      {
        // fLenInStream is set on this failure path too, so the length is recorded even when the
        // signature does not match.
        parser().raiseExc("TElXMLDOMDocumentType: invalid DTD signature [0]");
        result = false;
        fLenInStream = (int)(parser().getLastPos() - fPosInStream);
        return result;
      }
      parser().skipBlank();
      String[] str = {tmps};
      // A missing name returns false without setting fLenInStream.
      if (!(parser().getNMtok(str)))
      {
        tmps = str[0];
        return result;
      }
      tmps = str[0];
      fNodeName = tmps;
      parser().skipBlank();
      if (!(parser().checkFor("SYSTEM", false)))
      {
        // After PUBLIC both literals are required here, while parseNotation treats the system
        // literal as optional.
        if (parser().checkFor("PUBLIC", false))
        {
          parser().skipBlank();
          String[] str1 = {tmps};
          if (!(getQuoted(str1, true)))
          {
            tmps = str1[0];
            return result;
          }
          tmps = str1[0];
          fPublicID = tmps;
          parser().skipBlank();
          String[] str2 = {tmps};
          if (!(getQuoted(str2, true)))
          {
            tmps = str2[0];
            return result;
          }
          tmps = str2[0];
          fSystemID = tmps;
        }
      }
      else
      {
        parser().skipBlank();
        String[] str3 = {tmps};
        if (!(getQuoted(str3, true)))
        {
          tmps = str3[0];
          return result;
        }
        tmps = str3[0];
        fSystemID = tmps;
      }
      parser().skipBlank();
      if (!(parser().checkFor("[", false)))
      {
        if (!(parser().checkFor(">", false)))
          parser().raiseExc("TElXMLDOMDocumentType: invalid DTD signature [1]");
      }
      else
      {
        // The position just after "[" is saved. parseInternalSubset consumes the declarations
        // through "]>", then the parser rewinds here and reads the same span again as raw text, so
        // fInternalSubset holds the exact source text next to the parsed records.
        lastPos = parser().getLastPos();
        parseInternalSubset(mode);
        parser().setSPos(lastPos);
        parser().nextChar();
        fInternalSubset = parser().untilString("]>", false);
      }
      result = true;
      fLenInStream = (int)(parser().getLastPos() - fPosInStream);
      return result;
    }

    finally
    {
      String[] str4 = {tmps};
      SBUtils.releaseString(str4);
    }
  }

  /**
   * Reads declarations until it consumes "]>"; it returns only through that check or through a
   * raised error. ENTITY, ELEMENT, NOTATION and ATTLIST each go to their static helper with a
   * ParseContext pointing at this node. Processing instructions and comments are parsed into
   * temporary nodes that are freed at once, so they only advance the input. Conditional sections
   * are skipped up to "]>". Callers feeding a string append "]>" so that this loop has its end
   * marker.
   */
  public final void parseInternalSubset(short mode)
  {
    // The static helpers have no instance of their own; ctx.self gives them this node's parser and
    // record lists.
    ParseContext ctx = new ParseContext();
    ctx.self = this;
    boolean b = false;
    TElXMLDOMNode oldSibl = null;
    String tmps = "";
    try
    {
      do
      {
        parser().skipBlank();
        // Without this check, input that lacks "]>" would hit end of stream with nothing left to
        // match.
        if (parser().seof())
          parser().raiseExc("TElXMLDOMDocumentType: premature end of stream");
        if (parser().checkFor("]>", false))
          return;
        if (parser().checkFor("<!ENTITY", false))
        {
          parseEntity(ctx);
        }
        else
        {
          if (parser().checkFor("<!ELEMENT", false))
          {
            parseElement(ctx);
          }
          else
          {
            if (parser().checkFor("<!NOTATION", false))
            {
              parseNotation(ctx);
            }
            else
            {
              if (parser().checkFor("<!ATTLIST", false))
              {
                parseAttlist(ctx);
              }
              else
              {
                // A top-level parameter-entity reference is only checked for syntax: the name and
                // ';' are consumed, but its text is not looked up or pushed back into the input.
                if (parser().checkFor("%", false))
                {
                  String[] str = {tmps};
                  b = parser().getNMtok(str);
                  tmps = str[0];
                  if (!(b))
                    parser().raiseExc("TElXMLDOMDocumentType: parameter-entity name expected");
                  parser().expectString(";");
                }
                else
                {
                  if (parser().checkFor("<?", true))
                  {
                    // The node exists only so that its own parseFromStream can consume the
                    // instruction; the finally block frees it whether or not parsing succeeded.
                    oldSibl = fOwnerDocument.createProcessingInstruction(" ", "");
                    try
                    {
                      b = oldSibl.parseFromStream(mode, false);
                      if (!(b))
                        parser().raiseExc("TElXMLDOMDocumentType: parsing error [0]");
                    }

                    finally
                    {
                      Object[] os6 = {oldSibl};
                      SBUtils.freeAndNil(os6);
                      oldSibl = (TElXMLDOMNode)os6[0];
                    }

                  }
                  else
                  {
                    if (parser().checkFor("<!--", true))
                    {
                      oldSibl = fOwnerDocument.createComment("");
                      try
                      {
                        b = oldSibl.parseFromStream(mode, false);
                        if (!(b))
                          parser().raiseExc("TElXMLDOMDocumentType: parsing error [1]");
                      }

                      finally
                      {
                        Object[] os7 = {oldSibl};
                        SBUtils.freeAndNil(os7);
                        oldSibl = (TElXMLDOMNode)os7[0];
                      }

                    }
                    else
                    {
                      if (parser().checkFor("<![", true))
                        parser().untilStringSkip("]>");
                      else
                        parser().raiseExc("TElXMLDOMDocumentType: invalid DTD node");
                    }
                  }
                }
              }
            }
          }
        }
      } while (true);
    }

    finally
    {
      String[] str1 = {tmps};
      SBUtils.releaseString(str1);
    }

  }

  /**
   * Parses "<!ATTLIST element (attribute type default)* >". Types and enumerations are checked and
   * then discarded. Only defaults given as quoted literals, with or without #FIXED, are kept as
   * records. Parameter-entity references may appear before each attribute name, type and default,
   * and are expanded into the input by parseParameterEntityReference.
   */
  public static final void parseAttlist(ParseContext ctx)
  {
    String attrName = "";
    String value = "";
    String elemName = "";
    String notName = "";
    tRandomData2 ue = null;
    try
    {
      ctx.self.parser().skipBlank();
      String[] str = {elemName};
      if (!(ctx.self.parser().getNMtok(str)))
      {
        elemName = str[0];
        ctx.self.parser().raiseExc("TElXMLDOMDocumentType: element name missed");
      }
      elemName = str[0];
      ctx.self.parser().skipBlank();
      // Each pass reads one attribute definition; the loop ends when ">" is found where the next
      // attribute name would be.
      while (!(ctx.self.parser().checkFor(">", false)))
      {
        while (ctx.self.parser().checkFor("%", false))
        {
          parseParameterEntityReference(ctx);
        }
        String[] str1 = {attrName};
        if (!(ctx.self.parser().getNMtok(str1)))
        {
          attrName = str1[0];
          ctx.self.parser().raiseExc("TElXMLDOMDocumentType: attribute name missed");
        }
        attrName = str1[0];
        ctx.self.parser().skipBlank();
        while (ctx.self.parser().checkFor("%", false))
        {
          parseParameterEntityReference(ctx);
        }
        // Longer keywords come before their shorter prefixes (IDREFS, then IDREF, then ID;
        // NMTOKENS before NMTOKEN), so a keyword like IDREFS is not matched as ID with REFS left
        // over.
        if (!(ctx.self.parser().checkFor("CDATA", false)) &&
           !(ctx.self.parser().checkFor("IDREFS", false)) &&
           !(ctx.self.parser().checkFor("IDREF", false)) &&
           !(ctx.self.parser().checkFor("ID", false)) &&
           !(ctx.self.parser().checkFor("ENTITY", false)) &&
           !(ctx.self.parser().checkFor("ENTITIES", false)) &&
           !(ctx.self.parser().checkFor("NMTOKENS", false)) &&
           !(ctx.self.parser().checkFor("NMTOKEN", false)))
        {
          // A NOTATION type needs "(" and at least one name, with more names separated by "|". The
          // names are read and dropped.
          if (ctx.self.parser().checkFor("NOTATION", false))
          {
            ctx.self.parser().skipBlank();
            ctx.self.parser().expectString("(");
            ctx.self.parser().skipBlank();
            String[] str2 = {notName};
            if (!(ctx.self.parser().getNMtok(str2)))
            {
              notName = str2[0];
              ctx.self.parser().raiseExc("TElXMLDOMDocumentType: name missed");
            }
            notName = str2[0];
            do
            {
              ctx.self.parser().skipBlank();
              if (ctx.self.parser().checkFor(")", false))
                break;

              ctx.self.parser().expectString("|");
              ctx.self.parser().skipBlank();
              String[] str3 = {notName};
              if (!(ctx.self.parser().getNMtok(str3)))
              {
                notName = str3[0];
                ctx.self.parser().raiseExc("TElXMLDOMDocumentType: name missed");
              }
              notName = str3[0];
            } while (true);
          }
          else
          {
            // An enumeration "(a|b|c)" has each value read with getWhile and dropped. Any other
            // token raises "invalid tokenized type".
            if (ctx.self.parser().checkFor("(", false))
            {
              ctx.self.parser().skipBlank();
              ctx.self.parser().getWhile(128);
              do
              {
                ctx.self.parser().skipBlank();
                if (ctx.self.parser().checkFor(")", false))
                  break;

                ctx.self.parser().expectString("|");
                ctx.self.parser().skipBlank();
                ctx.self.parser().getWhile(128);
              } while (true);
            }
            else
              ctx.self.parser().raiseExc("TElXMLDOMDocumentType: invalid tokenized type");
          }
        }
        ctx.self.parser().skipBlank();
        while (ctx.self.parser().checkFor("%", false))
        {
          parseParameterEntityReference(ctx);
        }
        if (!(ctx.self.parser().checkFor("#REQUIRED", false)) &&
           !(ctx.self.parser().checkFor("#IMPLIED", false)))
        {
          if (ctx.self.parser().checkFor("#FIXED", false))
          {
            ctx.self.parser().skipBlank();
          }
          // getLast is compared with the opening quote without consuming it, so getQuoted then
          // sees the quote itself. A default that follows #FIXED goes through here as well.
          if ((ctx.self.parser().getLast() == '\'') || (ctx.self.parser().getLast() == '\"'))
          {
            String[] str4 = {value};
            if (!(ctx.self.getQuoted(str4, true)))
            {
              value = str4[0];
              ctx.self.parser().raiseExc("TElXMLDOMDocumentType: default value missed");
            }
            value = str4[0];
            ue = new tRandomData2();
            ue.s1 = elemName;
            ue.s2 = attrName;
            ue.s3 = value;
            // Records are appended in declaration order; the same element and attribute pair may
            // appear more than once.
            ctx.self.fDefAttrs.add_2(ue);
          }
        }
        ctx.self.parser().skipBlank();
      }
    }

    finally
    {
      String[] str5 = {elemName};
      SBUtils.releaseString(str5);
      String[] str6 = {attrName};
      SBUtils.releaseString(str6);
      String[] str7 = {value};
      SBUtils.releaseString(str7);
      String[] str8 = {notName};
      SBUtils.releaseString(str8);
    }

  }

  /**
   * Checks the syntax of "<!ELEMENT name contentspec>" and records nothing. The content spec is
   * EMPTY, ANY, a children model handled by expectChoiceOrSeq with an optional ?, * or + suffix,
   * or a mixed model starting with #PCDATA.
   */
  public static final void parseElement(ParseContext ctx)
  {
    String probeName = "";
    try
    {
      ctx.self.parser().skipBlank();
      String[] str = {probeName};
      if (!(ctx.self.parser().getNMtok(str)))
      {
        probeName = str[0];
        ctx.self.parser().raiseExc("TElXMLDOMDocumentType: element name omitted");
      }
      probeName = str[0];
      ctx.self.parser().skipBlank();
      while (ctx.self.parser().checkFor("%", false))
      {
        parseParameterEntityReference(ctx);
      }
      if (!(ctx.self.parser().checkFor("EMPTY", false)) &&
         !(ctx.self.parser().checkFor("ANY", false)))
      {
        if (!(ctx.self.parser().checkFor("(", false)))
        {
          ctx.self.parser().raiseExc("TElXMLDOMDocumentType: Invalid content specification");
        }
        else
        {
          ctx.self.parser().skipBlank();
          if (!(ctx.self.parser().checkFor("#PCDATA", false)))
          {
            expectChoiceOrSeq(ctx);
            if (!(ctx.self.parser().checkFor("?", false)) &&
               !(ctx.self.parser().checkFor("*", false)))
              ctx.self.parser().checkFor("+", false);
          }
          else
          {
            ctx.self.parser().skipBlank();
            // "(#PCDATA)" ends at once and may take an occurrence suffix. "(#PCDATA|a|b)*" loops:
            // each round expands a parameter-entity reference, or requires "|" and a name, and the
            // loop stops when ")*" is found.
            if (!(ctx.self.parser().checkFor(")", false)))
            {
              do
              {
                if (!(ctx.self.parser().checkFor("%", false)))
                {
                  ctx.self.parser().skipBlank();
                  if (!(ctx.self.parser().checkFor(")*", false)))
                  {
                    if (!(ctx.self.parser().checkFor("|", false)))
                      ctx.self.parser().raiseExc("TElXMLDOMDocumentType: '|' expected");
                    ctx.self.parser().skipBlank();
                    while (ctx.self.parser().checkFor("%", false))
                    {
                      parseParameterEntityReference(ctx);
                    }
                    String[] str2 = {probeName};
                    if (!(ctx.self.parser().getNMtok(str2)))
                    {
                      probeName = str2[0];
                      ctx.self.parser().raiseExc("TElXMLDOMDocumentType: name omitted");
                    }
                    probeName = str2[0];
                    ctx.self.parser().skipBlank();
                    // continue in a do-while jumps to the always-true condition, so the next name
                    // is read; ")*" ends the loop through the break below.
                    if (!(ctx.self.parser().checkFor(")*", false)))
                      continue;

                  }
                  break;
                }
                parseParameterEntityReference(ctx);
              } while (true);
            }
            else
            {
              if (!(ctx.self.parser().checkFor("?", false)) &&
                 !(ctx.self.parser().checkFor("*", false)))
                ctx.self.parser().checkFor("+", false);
            }
          }
        }
      }
      ctx.self.parser().skipBlank();
      ctx.self.parser().expectString(">");
    }

    finally
    {
      String[] str3 = {probeName};
      SBUtils.releaseString(str3);
    }

  }

  /**
   * "<!ENTITY name 'value'>" stores the name and expanded value in fIntEnts. Otherwise a
   * TElXMLDOMEntity node is created and filled from SYSTEM/PUBLIC literals; for general entities
   * an NDATA notation name may follow. The "%" branch does the same for parameter entities without
   * NDATA, using the same list and map. Because lookupEntityByRef searches backwards, a later
   * declaration of a name is the one that lookups find.
   */
  public static final void parseEntity(ParseContext ctx)
  {
    tRandomData ene = null;
    TElXMLDOMEntity ent = null;
    String entntName = "";
    String entntValue = "";
    String notName = "";
    try
    {
      ctx.self.parser().skipBlank();
      if (!(ctx.self.parser().checkFor("%", false)))
      {
        String[] str = {entntName};
        if (!(ctx.self.parser().getNMtok(str)))
        {
          entntName = str[0];
          ctx.self.parser().raiseExc("TElXMLDOMDocumentType: entity name expected");
        }
        entntName = str[0];
        ctx.self.parser().skipBlank();
        String[] str2 = {""};
        // quotes are optional here, so false means no literal value follows and the declaration
        // must be an external ID.
        if (!(ctx.self.getQuoted(str2, false)))
        {
          entntValue = str2[0];
          ent = new TElXMLDOMEntity(ctx.self.fOwnerDocument);
          ent.fNodeName = entntName;
          // The node is added to the entities map before its external ID is parsed, so it is
          // already in the map if that parse raises.
          ctx.self.getEntities().add_2(ent);
          if (!(parseEntityExtID(ctx, ent)))
            ctx.self.parser().raiseExc("TElXMLDOMDocumentType: entity value or external ID expected");
          ctx.self.parser().skipBlank();
          if (ctx.self.parser().checkFor("NDATA", false))
          {
          ctx.self.parser().skipBlank();
          String[] str3 = {entntName};
          if (!(ctx.self.parser().getNMtok(str3)))
          {
            notName = str3[0];
            ctx.self.parser().raiseExc("TElXMLDOMDocumentType: NDATA value expected");
          }
          notName = str3[0];
          ent.fNotationName = notName;
          }
        }
        else
        {
          entntValue = str2[0];
          ene = new tRandomData();
          ene.s1 = entntName;
          ene.s2 = entntValue;
          ctx.self.fIntEnts.add_2(ene);
        }
      }
      else
      {
        ctx.self.parser().skipBlank();
        String[] str1 = {entntName};
        if (!(ctx.self.parser().getNMtok(str1)))
        {
          entntName = str1[0];
          ctx.self.parser().raiseExc("TElXMLDOMDocumentType: entity name expected");
        }
        entntName = str1[0];
        ctx.self.parser().skipBlank();
        String[] str2 = {""};
        if (!(ctx.self.getQuoted(str2, false)))
        {
          entntValue = str2[0];
          ent = new TElXMLDOMEntity(ctx.self.fOwnerDocument);
          ent.fNodeName = entntName;
          ctx.self.getEntities().add_2(ent);
          if (!(parseEntityExtID(ctx, ent)))
            ctx.self.parser().raiseExc("TElXMLDOMDocumentType: entity value or external ID expected");
        }
        else
        {
          entntValue = str2[0];
          ene = new tRandomData();
          ene.s1 = entntName;
          ene.s2 = entntValue;
          ctx.self.fIntEnts.add_2(ene);
        }
      }
      ctx.self.parser().skipBlank();
      ctx.self.parser().expectString(">");
    }

    finally
    {
      String[] str4 = {entntName};
      SBUtils.releaseString(str4);
      String[] str5 = {entntValue};
      SBUtils.releaseString(str5);
      String[] str6 = {notName};
      SBUtils.releaseString(str6);
    }

  }

  /**
   * Parses "<!NOTATION name SYSTEM 's'>" or "<!NOTATION name PUBLIC 'p' ['s']>" and adds a
   * TElXMLDOMNotation to the notations map. The node is built only after the closing ">" has been
   * required, so a failed literal or missing ">" adds nothing.
   */
  public static final void parseNotation(ParseContext ctx)
  {
    String notationName = "";
    String publicID = "";
    String systemID = "";
    try
    {
      ctx.self.parser().skipBlank();
      String[] str = {""};
      if (!(ctx.self.parser().getNMtok(str)))
      {
        notationName = str[0];
        ctx.self.parser().raiseExc("TElXMLDOMDocumentType: notation name expected");
      }
      notationName = str[0];
      ctx.self.parser().skipBlank();
      if (!(ctx.self.parser().checkFor("SYSTEM", false)))
      {
        if (!(ctx.self.parser().checkFor("PUBLIC", false)))
          ctx.self.parser().raiseExc("TElXMLDOMDocumentType: external or public ID expected");

        else
        {
          ctx.self.parser().skipBlank();
          String[] str1 = {""};
          if (!(ctx.self.getQuoted(str1, true)))
          {
            publicID = str1[0];
            return;
          }
          publicID = str1[0];
          ctx.self.parser().skipBlank();
          // The system literal after a public ID is optional
          if (!(ctx.self.parser().checkFor(">", true)))
          {
            String[] str2 = {""};
            if (!(ctx.self.getQuoted(str2, true)))
            {
              systemID = str2[0];
              return;
            }
            systemID = str2[0];
          }
        }
      }
      else
      {
        ctx.self.parser().skipBlank();
        String[] str3 = {""};
        if (ctx.self.getQuoted(str3, true))
          systemID = str3[0];
        else
        {
          systemID = str3[0];
          return;
        }
      }
      ctx.self.parser().skipBlank();
      ctx.self.parser().expectString(">");
      TElXMLDOMNotation r = new TElXMLDOMNotation(ctx.self.getOwnerDocument());
      r.fNodeName = notationName;
      r.fPublicID = publicID;
      r.fSystemID = systemID;
      ctx.self.getNotations().add_2(r);
    }

    finally
    {
      String[] str4 = {notationName};
      SBUtils.releaseString(str4);
      String[] str5 = {publicID};
      SBUtils.releaseString(str5);
      String[] str6 = {systemID};
      SBUtils.releaseString(str6);
    }

  }

  /**
   * Called after the "%" has been consumed. It reads "name;" and looks the name up among the
   * recorded entities. A non-empty value is pushed onto the parser's input under the entity name,
   * so the following reads see the replacement text first. pushData returning false signals that
   * the name is already being expanded, and this raises. Unknown names and empty values push
   * nothing, and the reference is simply consumed.
   */
  public static final void parseParameterEntityReference(ParseContext ctx)
  {
    String entntName = "";
    String entntText = "";
    try
    {
      String[] str = {entntName};
      if (!(ctx.self.parser().getNMtok(str)))
      {
        entntName = str[0];
        ctx.self.parser().raiseExc("TElXMLDOMDocumentType: parameter-entity name expected");
      }
      entntName = str[0];
      ctx.self.parser().expectString(";");
      entntText = ctx.self.lookupEntityByRef(entntName);
      if (!(entntText == null) && !(entntText.length() <= 0))
      {
        if (!(ctx.self.parser().pushData(entntText, entntName)))
          ctx.self.parser().raiseExc("TElXMLDOMDocumentType: parameter-entity name recursive use detected");
        ctx.self.parser().skipBlank();
      }
    }

    finally
    {
      String[] str1 = {entntName};
      SBUtils.releaseString(str1);
      String[] str2 = {entntText};
      SBUtils.releaseString(str2);
    }

  }

  /**
   * Fills ent's system ID from "SYSTEM 's'", or its public and system IDs from "PUBLIC 'p' 's'";
   * after PUBLIC both literals are required. A missing keyword raises through raiseExc.
   */
  public static final boolean parseEntityExtID(ParseContext ctx, TElXMLDOMEntity ent)
  {
    boolean result = true;
    String paramName = "";
    try
    {
      ctx.self.parser().skipBlank();
      if (!(ctx.self.parser().checkFor("SYSTEM", false)))
      {
        if (!(ctx.self.parser().checkFor("PUBLIC", false)))
        {
          ctx.self.parser().raiseExc("TElXMLDOMDocumentType: external or public ID expected");
          result = true;
          return result;
        }
        ctx.self.parser().skipBlank();
        String[] str = {paramName};
        if (!(ctx.self.getQuoted(str, true)))
        {
          paramName = str[0];
          return result;
        }
        paramName = str[0];
        ent.fPublicID = paramName;
        ctx.self.parser().skipBlank();
        String[] str1 = {paramName};
        if (!(ctx.self.getQuoted(str1, true)))
        {
          paramName = str1[0];
          return result;
        }
        paramName = str1[0];
        ent.fSystemID = paramName;
      }
      else
      {
        ctx.self.parser().skipBlank();
        String[] str2 = {paramName};
        if (!(ctx.self.getQuoted(str2, true)))
        {
          paramName = str2[0];
          return result;
        }
        paramName = str2[0];
        ent.fSystemID = paramName;
      }
      result = true;
      return result;
    }

    finally
    {
      String[] str3 = {paramName};
      SBUtils.releaseString(str3);
    }

  }

  /**
   * Parses external DTD text with the same code as the internal subset, appending "]>" to the text
   * as the end marker. A leading "<?xml ...?>" declaration is skipped. Declarations are added to
   * the records already present, since nothing is cleared first. A temporary parser is created
   * when the document has none and is freed again in the finally block.
   */
  public final void resolveExternalDTD(String text)
  {
    TElXMLCodec oldCodec0 = null;
    boolean delParser = false;
    int opos = 0;
    TElXMLStringCodec codec;
    if (!(fOwnerDocument.fParser != null))
    {
      TElXMLParser dp = new TElXMLParser(getOwnerDocument(), false, "", true);
      fOwnerDocument.fParser = dp;
      delParser = true;
    }
    codec = new TElXMLStringCodec();
    String[] str = {""};
    ArrayHelper.concat(text, "]>", str);
    codec.setData(str[0]);
    oldCodec0 = fOwnerDocument.fEnc;
    // The current position is read before the codec is swapped, so it belongs to the document's
    // real input.
    opos = (int)(parser().getLastPos());
    fOwnerDocument.fEnc = codec;
    parser().fDocEnc = codec;
    try
    {
      parser().setSPos(0);
      parser().nextChar();
      if (parser().checkFor("<?xml", false))
        parser().untilStringSkip("?>");
      parseInternalSubset(SBXMLCore.LoadAllData);
    }

    finally
    {
      fOwnerDocument.fEnc = oldCodec0;
      parser().fDocEnc = oldCodec0;
      Object[] os20 = {codec};
      SBUtils.freeAndNil(os20);
      codec = (TElXMLStringCodec)os20[0];
      // Position is restored only when there was an earlier codec, that is when the parser had
      // real input to return to.
      if (!(oldCodec0 == null))
      {
        parser().setSPos((long)((opos)));
        parser().nextChar();
      }
      if (delParser)
      {
        Object[] os21 = {fOwnerDocument.fParser};
        SBUtils.freeAndNil(os21);
        fOwnerDocument.fParser = (TElXMLParser)os21[0];
      }
    }

  }

  /**
   * Clears every entity, notation and attribute default record first, so old declarations never
   * survive a new subset. An empty or null value leaves fInternalSubset empty. With no owner
   * document the text is stored without parsing. Otherwise "<!ENTITY a 'x'>" is parsed as
   * "<!ENTITY a 'x'>]>", giving a record for a with value x, and the input is read again from
   * position 0 up to "]>" to set fInternalSubset.
   */
  public final void setInternalSubset(String newVal)
  {
    boolean delParser = false;
    TElXMLCodec oldCodec0 = null;
    int opos = 0;
    TElXMLStringCodec codec;
    clearIntEntities();
    clearDefAttributes();
    Object[] os22 = {fEntities};
    SBUtils.freeAndNil(os22);
    fEntities = (TElXMLDOMNamedNodeMap)os22[0];
    Object[] os23 = {fNotations};
    SBUtils.freeAndNil(os23);
    fNotations = (TElXMLDOMNamedNodeMap)os23[0];
    if ((newVal == null) || (newVal.length() == 0))
    {
      fInternalSubset = "";
    }
    else
    {
      if (!(fOwnerDocument == null))
      {
        if (!(fOwnerDocument.fParser != null))
        {
          TElXMLParser dp = new TElXMLParser(getOwnerDocument(), false, "", true);
          fOwnerDocument.fParser = dp;
          delParser = true;
        }
        codec = new TElXMLStringCodec();
        String[] str = {""};
        ArrayHelper.concat(newVal, "]>", str);
        codec.setData(str[0]);
        oldCodec0 = fOwnerDocument.fEnc;
        opos = (int)(parser().getLastPos());
        fOwnerDocument.fEnc = codec;
        parser().fDocEnc = codec;
        try
        {
          parser().setSPos(0);
          parser().nextChar();
          parseInternalSubset(SBXMLCore.LoadAllData);
          // The second pass from position 0 stores the text before the first "]>", so a value that
          // itself contains "]>" is stored only up to that point.
          parser().setSPos(0);
          parser().nextChar();
          fInternalSubset = parser().untilString("]>", false);
        }

        finally
        {
          fOwnerDocument.fEnc = oldCodec0;
          parser().fDocEnc = oldCodec0;
          Object[] os24 = {codec};
          SBUtils.freeAndNil(os24);
          codec = (TElXMLStringCodec)os24[0];
          if (!(oldCodec0 == null))
          {
            parser().setSPos((long)((opos)));
            parser().nextChar();
          }
          if (delParser)
          {
            Object[] os25 = {fOwnerDocument.fParser};
            SBUtils.freeAndNil(os25);
            fOwnerDocument.fParser = (TElXMLParser)os25[0];
          }
        }

      }
      else
        fInternalSubset = newVal;
    }
  }

  /**
   * Called just after "(" is consumed. It reads particles until ")" is consumed. The first
   * separator after the first particle, '|' or ',', becomes delim, and every later separator must
   * equal it. For "(a, b | c)" delim becomes ',', and expectString(",") then fails at '|'.
   */
  public static final void expectChoiceOrSeq(final ParseContext o)
  {
    char delim = (char)0;
    expectCP(o);
    delim = (char)0;
    while (!(o.self.parser().checkFor(")", false)))
    {
      while (o.self.parser().checkFor("%", false))
      {
        parseParameterEntityReference(o);
      }
      o.self.parser().skipBlank();
      if (o.self.parser().checkFor(")", false))
        break;

      // The first separator fixes whether this is a choice or a sequence
      if (!(delim == (char)0))
      {
        char[] cs1 = {delim};
        o.self.parser().expectString(new String(cs1));
      }
      else
      {
        // getLast only peeks at the separator; the nextChar below consumes it once it has been
        // accepted.
        if (!(o.self.parser().getLast() == '|') && (o.self.parser().getLast() != ','))
          o.self.parser().raiseExc("TElXMLDOMDocumentType: \"|\" or \",\" expected");

        else
        {
          delim = o.self.parser().getLast();
        }
        o.self.parser().nextChar();
      }
      expectCP(o);
    }
  }

  /**
   * Reads one content particle, either a name or a nested group handled by recursing into
   * expectChoiceOrSeq, then an optional ?, * or + suffix and trailing blanks. Leading
   * parameter-entity references are expanded into the input first. The name is checked and then
   * dropped.
   */
  public static final void expectCP(final ParseContext o)
  {
    String tmps = "";
    o.self.parser().skipBlank();
    while (o.self.parser().checkFor("%", false))
    {
      parseParameterEntityReference(o);
    }
    if (!(o.self.parser().checkFor("(", false)))
    {
      try
      {
        String[] str = {tmps};
        if (!(o.self.parser().getNMtok(str)))
        {
          tmps = str[0];
          o.self.parser().raiseExc("TElXMLDOMDocumentType: name omitted");
        }
        tmps = str[0];
      }

      finally
      {
        String[] str1 = {tmps};
        SBUtils.releaseString(str1);
      }

    }
    else
    {
      expectChoiceOrSeq(o);
    }
    if (!(o.self.parser().checkFor("?", false)) &&
       !(o.self.parser().checkFor("*", false)))
      o.self.parser().checkFor("+", false);
    o.self.parser().skipBlank();
  }

  /**
   * Returns the value of the most recently added internal entity whose name equals ref exactly
   * (case-sensitive), or "" when the list is empty or no entry matches. With entries a=1, b=2,
   * a=3, looking up a returns 3. Callers treat "" the same as not found.
   */
  public final String lookupEntityByRef(String ref)
  {
    String result = "";
    int imlCou1;
    result = "";
    // Search from the most recently added entry backwards
    imlCou1 = fIntEnts.getCount();
    if (imlCou1 - 1 >= 0)
    {
      do
      {
        imlCou1--;
        if (((tRandomData)fIntEnts.getItem(imlCou1)).s1.equals(ref))
        {
          result = ((tRandomData)fIntEnts.getItem(imlCou1)).s2;
          break;
        }
      } while (imlCou1 > 0);
    }
    return result;
  }

}
