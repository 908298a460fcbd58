/*
 * Models an XAdES generic timestamp over data named by include references: it reads and writes the
 * element as DOM nodes, asks a TSP client for a new token, and checks an existing token. Both
 * timestamp and checkTimestamp feed every include, in list order, through one canonicalization
 * method into a single hash. The digest sent to the server and the one recomputed during a check
 * therefore agree only if the includes and the method are unchanged between the two calls. The
 * encapsulated token and the XML timestamp are created lazily by their getters and freed by clear
 * and Destroy, so this object owns them.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElTSPReply;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLTimestamp_v1_2_2 extends TElXMLCustomTimestamp
{
  /**
   * Value of the Id attribute; saveToXML writes it only when it is non-empty, and isEmpty needs it
   * null or empty.
   */
  protected String FID;
  /**
   * Canonicalization code applied to each include before hashing; constructors, clear and a load
   * with no CanonicalizationMethod child set it to 1, and 0 stops saveToXML from writing the
   * element.
   */
  protected short FCanonicalizationMethod;
  /**
   * Include references kept in document order; the order fixes the digest, because each include is
   * fed into the same hash in turn.
   */
  protected TElXMLIncludeList FIncludes;
  /**
   * Holder of the timestamp token bytes; it stays null until the getter, a load that finds
   * EncapsulatedTimeStamp, or a call to timestamp creates it.
   */
  protected TElXMLEncapsulatedPKIData FEncapsulatedTimestamp;
  protected TElXMLAnyType FXMLTimestamp;

  public TElXMLTimestamp_v1_2_2(short AVersion)
  {
    // Passes "GenericTimeStamp" as the superclass's second argument and false as its flag;
    // createInstance builds through this constructor.
    super(AVersion, "GenericTimeStamp", false);
    FID = SBXMLDefs.EmptyXMLString;
    FCanonicalizationMethod = 1;
    FIncludes = new TElXMLIncludeList();
    FEncapsulatedTimestamp = null;
    FXMLTimestamp = null;
  }

  @Override
  public void loadFromXML(TElXMLDOMElement AElement)
  {
    TElXMLDOMElement TmpElement = null;
    TElXMLDOMNode TmpNode = null;
    TElXMLInclude TmpInclude = null;

    super.loadFromXML(AElement);

    FID = AElement.getAttribStrings("Id");
    // CanonicalizationMethod is found with the signature-namespace helper, while the two timestamp
    // children below are looked up in FNamespaceURI.
    TmpElement =
      SBXMLSec.findChildElementSig(AElement,
        "CanonicalizationMethod");
    if (TmpElement == null)
    {
      FCanonicalizationMethod = 1;
    }
    else
    {
      FCanonicalizationMethod =
        SBXMLUtils.uriToCanonicalizationMethod(TmpElement.getAttribStrings("Algorithm"))
          ;
    }
    TmpElement =
      SBXMLSec.findChildElementXAdES(AElement, "EncapsulatedTimeStamp", FNamespaceURI
        );
    // The getter runs only when the child exists, so an element without EncapsulatedTimeStamp
    // leaves the field null.
    if (TmpElement != null) getEncapsulatedTimestamp().loadFromXML(TmpElement);

    TmpElement =
      SBXMLSec.findChildElementXAdES(AElement, "XMLTimeStamp", FNamespaceURI);
    if (TmpElement != null) getXMLTimestamp().loadFromXML(TmpElement);

    // Scans only the direct children of AElement; each element child whose local name is include
    // becomes a new entry appended to FIncludes, in document order.
    TmpNode = AElement.getFirstChild();
    while (TmpNode != null)
    {
      // The node type test keeps text and comment nodes out of the cast to TElXMLDOMElement below.
      if (TmpNode.getNodeType() == 1 && XMLNodeNameMatcher.matchesLocalName(TmpNode, "include"))
      {
        TmpInclude = new TElXMLInclude(FVersion);
        try
        {
          TmpInclude.loadFromXML(((TElXMLDOMElement) (TmpNode)));
          FIncludes.add(TmpInclude);
        }
         catch(Throwable LoadError)
        {
          Object[] IncludeHolder = {TmpInclude};
          SBUtils.freeAndNil(IncludeHolder);
          TmpInclude = (TElXMLInclude) IncludeHolder[0];
          throw LoadError;
        };
      }

      TmpNode = TmpNode.getNextSibling();
    }
  }

  public TElXMLTimestamp_v1_2_2(short AVersion, String AAdEsPrefix)
  {
    super(AVersion, AAdEsPrefix, false);
    FID = SBXMLDefs.EmptyXMLString;
    FCanonicalizationMethod = 1;
    FIncludes = new TElXMLIncludeList();
    FEncapsulatedTimestamp = null;
    FXMLTimestamp = null;
  }

  public TElXMLTimestamp_v1_2_2(short AVersion, String AAdEsPrefix, boolean UnqPrefix)
  {
    super(AVersion, AAdEsPrefix, UnqPrefix);
    FID = SBXMLDefs.EmptyXMLString;
    FCanonicalizationMethod = 1;
    FIncludes = new TElXMLIncludeList();
    FEncapsulatedTimestamp = null;
    FXMLTimestamp = null;
  }

  /**
   * Binds an invoker to the create__fpcvirtualclassmethod__ method of ClassType with these
   * parameter types, copies it into Invoker and calls it, so the result is whatever that class's
   * method builds.
   */
  public static TElXMLTimestamp_v1_2_2 create(Class ClassType, short AVersion, String AAdEsPrefix, boolean UnqPrefix)
  {
    TimestampCreateInvoker Invoker = new TimestampCreateInvoker();
    new TimestampCreateInvoker(ClassType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(Invoker);
    return Invoker.invoke(AVersion, AAdEsPrefix, UnqPrefix);
  }

  /**
   * Ignores ClassType and builds this class with the given prefix and flag.
   */
  public static TElXMLTimestamp_v1_2_2 create__fpcvirtualclassmethod__(Class ClassType, short AVersion, String AAdEsPrefix, boolean UnqPrefix)
  {
    return new TElXMLTimestamp_v1_2_2(AVersion, AAdEsPrefix, UnqPrefix);
  }

  public static final class TimestampCreateInvoker extends VirtualClassMethodInvoker
  {
    public TimestampCreateInvoker(MethodRecord m)
    {
      super(m);
    }

    public TimestampCreateInvoker(Object vmt, String vmtMethodName, Class[] vmtMethodParams)
    {
      super(vmt, vmtMethodName, vmtMethodParams);
    }

    public TimestampCreateInvoker()
    {
      super();
    }

    public final TElXMLTimestamp_v1_2_2 invoke(short AVersion, String AAdEsPrefix, boolean UnqPrefix)
    {
        return (TElXMLTimestamp_v1_2_2)invokeObjectFunc(new Object[]{AVersion, AAdEsPrefix, UnqPrefix});
    }
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Each owned child goes through freeAndNil in a one-slot holder, and the field is then
   * reassigned from the slot, before the superclass teardown runs.
   */
  @Override
  public void Destroy()
  {
    Object[] EncapsulatedHolder = {FEncapsulatedTimestamp};
    SBUtils.freeAndNil(EncapsulatedHolder);
    FEncapsulatedTimestamp = (TElXMLEncapsulatedPKIData) EncapsulatedHolder[0];
    Object[] XMLTimestampHolder = {FXMLTimestamp};
    SBUtils.freeAndNil(XMLTimestampHolder);
    FXMLTimestamp = (TElXMLAnyType) XMLTimestampHolder[0];
    Object[] IncludesHolder = {FIncludes};
    SBUtils.freeAndNil(IncludesHolder);
    FIncludes = (TElXMLIncludeList) IncludesHolder[0];
    String[] IDHolder = new String[1];
    ArrayHelper.initStringItem(IDHolder, 0);
    IDHolder[0] = FID;
    SBUtils.releaseString(IDHolder);
    FID = IDHolder[0];
    super.Destroy();
  }

  @Override
  public void assign(TElXMLAdESElement Source)
  {
    throw new EElXMLAdESError("Not implemented");
  }

  
  @Override public boolean checkTimestamp(TElClientTSPInfo AStampInfo,
    TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    boolean result = false;
    byte[] Digest = null;
    int Algorithm = 0;
    byte[] Val = new byte[0];
    TElHashFunction Hash = null;
    int TmpIndex = 0;

    Digest = new byte[0];
    // A null stamp info returns false before any hash object is created.
    if (AStampInfo == null) return result;
    byte[][] ValHolder = new byte[1][];
    ArrayHelper.initByteArrayItem(ValHolder, 0);
    ValHolder[0] = Val;
    // Writes the token's message imprint into Val through the holder and returns its hash
    // algorithm; 0 makes the check fail without hashing.
    Algorithm = SBXMLAdES.parseTimestampMessageImprint(AStampInfo, ValHolder);
    Val = ValHolder[0];
    if (Algorithm == 0)
    {
      return result;
    }

    // Uses the algorithm recorded in the token, not a client's, so the digest is recomputed with
    // the algorithm that produced the stamp.
    Hash = new TElHashFunction(Algorithm, (TElCPParameters)null, AManager, AProvider);
    try
    {
      TmpIndex = FIncludes.getCount() - 1;
      if (TmpIndex >= 0)
      {
        // Must match the loop in timestamp: the same includes, in the same order, with the same
        // canonicalization method.
        for (int I = 0; I <= TmpIndex; I++)
        {
          FIncludes.getInclude(I).processIncludeData(FCanonicalizationMethod, Hash);
        }
      }

      Digest = Hash.finish();

      int DigestLength = (Digest != null) ? Digest.length : 0;
      // Lengths are compared first and short-circuit the content check; for example, a 32-byte
      // imprint matches only a 32-byte digest with equal bytes, and a 20-byte imprint fails at
      // once.
      if (((Val != null) ? Val.length : 0) == DigestLength && SBBufferUtils.compareContent(Val, Digest))
      {
        result = true;
      }
      else
      {
        result = false;
      }
    }
     finally
    {
      // Runs on every exit once the hash exists, including an exception from processIncludeData.
      Object[] HashHolder = {Hash};
      SBUtils.freeAndNil(HashHolder);
      Hash = (TElHashFunction) HashHolder[0];
      byte[][] ValReleaseHolder = new byte[1][];
      ArrayHelper.initByteArrayItem(ValReleaseHolder, 0);
      ValReleaseHolder[0] = Val;
      SBUtils.releaseArray(ValReleaseHolder);
      byte[][] DigestHolder = new byte[1][];
      ArrayHelper.initByteArrayItem(DigestHolder, 0);
      DigestHolder[0] = Digest;
      SBUtils.releaseArray(DigestHolder);
    };
    return result;
  }

  @Override
  public void clear()
  {
    // The include list object is kept and only emptied, while the two holders are freed so that
    // the getters build fresh ones.
    super.clear();
    FID = SBXMLDefs.EmptyXMLString;
    FCanonicalizationMethod = 1;
    FIncludes.clear();
    Object[] EncapsulatedHolder = {FEncapsulatedTimestamp};
    SBUtils.freeAndNil(EncapsulatedHolder);
    FEncapsulatedTimestamp = (TElXMLEncapsulatedPKIData) EncapsulatedHolder[0];
    Object[] XMLTimestampHolder = {FXMLTimestamp};
    SBUtils.freeAndNil(XMLTimestampHolder);
    FXMLTimestamp = (TElXMLAnyType) XMLTimestampHolder[0];
  }

  @Override
  public TElXMLAdESElement createInstance(short AdESVersion)
  {
    // The new instance comes from the one-argument constructor, so it does not inherit this
    // object's prefix or flag.
    return new TElXMLTimestamp_v1_2_2(AdESVersion);
  }

  public short getCanonicalizationMethod()
  {
    return FCanonicalizationMethod;
  }

  public final TElXMLEncapsulatedPKIData getEncapsulatedTimestamp()
  {
    if (FEncapsulatedTimestamp == null)
    {
      FEncapsulatedTimestamp =
        new TElXMLEncapsulatedPKIData(FVersion, "EncapsulatedTimeStamp");
    }

    return FEncapsulatedTimestamp;
  }

  public String getID()
  {
    return FID;
  }

  public TElXMLIncludeList getIncludes()
  {
    return FIncludes;
  }

  @Override
  public  TElClientTSPInfo getTimestampInfo()
  {
    // Unlike the getter, this creates no holder; with no token it returns null instead of parsing.
    return (FEncapsulatedTimestamp != null) ? SBXMLAdES.parseTimestampInfo(FEncapsulatedTimestamp.getData()) : null;
  }

  public final TElXMLAnyType getXMLTimestamp()
  {
    if (FXMLTimestamp == null)
    {
      FXMLTimestamp = new TElXMLAnyType(FVersion, "XMLTimeStamp");
    }

    return FXMLTimestamp;
  }

  @Override
  public boolean isEmpty()
  {
    boolean result = false;

    // The canonicalization method is not considered, so a timestamp whose only change is that
    // method still counts as empty.
    result =
      ((FID == null || FID.length() == 0) && (FEncapsulatedTimestamp == null || FEncapsulatedTimestamp
        .isEmpty()) && (FXMLTimestamp == null || FXMLTimestamp.isEmpty()) &&
        (FIncludes.getCount() == 0));

    return result;
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter
    AFormatter)
  {
    TElXMLDOMElement XmlElem = null;
    TElXMLDOMElement TmpElement = null;
    int TmpIndex = 0;

    XmlElem = super.saveToXML(ADocument, AFormatter);

    if ((FID != null) && (FID.length() > 0))
    {
      XmlElem.setAttribStrings("Id", FID);
    }

    // Children are appended in a fixed order: includes, CanonicalizationMethod,
    // EncapsulatedTimeStamp, XMLTimeStamp; a holder that exists but is empty is skipped.
    TmpIndex = FIncludes.getCount() - 1;
    if (TmpIndex >= 0)
    {
      for (int I1 = 0; I1 <= TmpIndex; I1++)
      {
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, XmlElem, FIncludes.getInclude(I1), ADocument);
      }
    }

    if (FCanonicalizationMethod != 0)
    {
      TmpElement =
        ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#",
          "CanonicalizationMethod");
      TmpElement.setAttribStrings("Algorithm",
        SBXMLUtils.canonicalizationMethodToURI(FCanonicalizationMethod));
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, XmlElem, TmpElement);
    }

    if (FEncapsulatedTimestamp != null && !FEncapsulatedTimestamp.isEmpty())
    {
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, XmlElem, FEncapsulatedTimestamp,
        ADocument);
    }

    if (FXMLTimestamp != null && !FXMLTimestamp.isEmpty())
    {
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, XmlElem, FXMLTimestamp, ADocument
        );
    }

    return XmlElem;
  }

  public void setCanonicalizationMethod(short Value)
  {
    FCanonicalizationMethod = Value;
  }

  /**
   * Replaces the reference without freeing the previous holder; clear and Destroy free whatever is
   * stored here, so ownership passes to this timestamp.
   */
  public void setEncapsulatedTimestamp(TElXMLEncapsulatedPKIData Value)
  {
    FEncapsulatedTimestamp = Value;
  }

  public void setID(String Value)
  {
    FID = Value;
  }

  public void setXMLTimestamp(TElXMLAnyType Value)
  {
    FXMLTimestamp = Value;
  }

  @Override public int timestamp(TElCustomTSPClient ATSPClient, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    int result = 0;
    byte[] Digest = null;
    TElHashFunction Hash = null;
    int TmpIndex = 0;
    TElTSPReply Reply = null;

    result = 0;
    Digest = new byte[0];
    Reply = new TElTSPReply();
    // The holder is created and its data emptied before the client check, so even a call with a
    // null client discards any earlier token.
    if (FEncapsulatedTimestamp == null)
    {
      FEncapsulatedTimestamp =
        new TElXMLEncapsulatedPKIData(FVersion, "EncapsulatedTimeStamp");
    }

    FEncapsulatedTimestamp.FData = new byte[0];

    if (ATSPClient == null) return result;

    try
    {
      // Hashes with the client's algorithm, which checkTimestamp later reads back from the token.
      Hash =
        new TElHashFunction(ATSPClient.getHashAlgorithm(), (TElCPParameters)null,
          AManager, AProvider);
      try
      {
        TmpIndex = FIncludes.getCount() - 1;
        if (TmpIndex >= 0)
        {
          for (int I = 0; I <= TmpIndex; I++)
          {
            FIncludes.getInclude(I).processIncludeData(FCanonicalizationMethod, Hash);
          }
        }

        Digest = Hash.finish();
      }
       finally
      {
        // The hash is freed before the request is sent, whether or not hashing succeeded.
        Object[] HashHolder = {Hash};
        SBUtils.freeAndNil(HashHolder);
        Hash = (TElHashFunction) HashHolder[0];
      };

      // Only a zero result stores the reply's CMS data as the token; any other code leaves the
      // data empty from the earlier reset.
      result = ATSPClient.timestamp(Digest, Reply);
      if (result == 0)
      {
        FEncapsulatedTimestamp.FData = Reply.ReplyCMS;
      }
    }
     finally
    {
      byte[][] DigestHolder = new byte[1][];
      ArrayHelper.initByteArrayItem(DigestHolder, 0);
      DigestHolder[0] = Digest;
      SBUtils.releaseArray(DigestHolder);
    };
    return result;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Only calls super(), so every field keeps its Java default, including a null FIncludes and FID,
   * until it is assigned.
   */
  public TElXMLTimestamp_v1_2_2()
  {
    super();
  }
}
