/*
 * Holds one grant of an S3 access control list, a grantee plus a permission, and converts it
 * between XML and fields. The three loadFromXML overloads chain: a string is encoded as UTF-8 into
 * a memory stream, the stream is parsed into a DOM document, and the document's root element is
 * read into the fields after reset clears them. saveToXML goes the other way and builds a Grant
 * element by string concatenation from the grantee type and the permission. A grantee type or
 * permission the parser does not recognise falls back to the unknown value, and an unrecognised
 * permission's raw text is kept in FCustomPermission.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/* public */
public class TElAWSS3AccessControlGrant extends TSBBaseObject  {
  static  {
    fpc_init_typed_consts_helper();
  }
  
  /* protected */
  protected String FCustomGrantee;
  /**
   * Raw Permission text kept when it matches none of the five known names; saveToXML writes it
   * back whenever FPermission is acpUnknown.
   */
  protected String FCustomPermission;
  protected String FEmail;
  /**
   * Chooses which grantee fields saveToXML writes; acqtUnknown, the reset value, makes it write
   * FCustomGrantee verbatim instead.
   */
  protected TSBAWSS3AccessControlGranteeType FGranteeType;
  /**
   * Written on output only for acgtGroup; the three fixed groups write their own URIs whatever
   * this holds.
   */
  protected String FGroupURI;
  protected TSBAWSS3AccessControlPermission FPermission;
  protected String FUserDisplayName;
  /**
   * Written together with FUserDisplayName only when the grantee type is acgtCanonicalUser.
   */
  protected String FUserID;

  /* public */
  public final void loadFromXML(String Data) {
    TElMemoryStream Stream;
    byte[] BytesData;
    Stream = new TElMemoryStream();
    try {
      // UTF-8 matches the "utf-8" encoding the stream overload passes to the parser.
      BytesData = SBStrUtils.strToUTF8(Data);
      // A null byte array writes zero bytes, so the parser gets an empty stream.
      Stream.write(BytesData , 0, (BytesData != null) ? BytesData.length : 0);
      // Writing leaves the position at the end, so it is rewound for the parser to read from the
      // first byte.
      Stream.setPosition(0);
      this.loadFromXML(Stream);
    }
    finally
    {
      // Done in finally so the stream is handed to freeAndNil even when parsing throws.
      Object[] tempVar = new Object[1];
      tempVar[0] = Stream;
      SBUtils.freeAndNil(tempVar);
      Stream = ((TElMemoryStream)tempVar[0]);
    }
  }

  /* public */
  public final void loadFromXML(TElStream Stream) {
    TElXMLDOMDocument Doc;
    Doc = new TElXMLDOMDocument();
    try {
      Doc.loadFromStream(Stream, false, (short) 4, "utf-8", false);
      // Only the root element is passed on, so the XML's root must itself be a Grant element.
      this.loadFromXML(Doc.getDocumentElement());
    }
    finally
    {
      Object[] tempVar = new Object[1];
      tempVar[0] = Doc;
      SBUtils.freeAndNil(tempVar);
      Doc = ((TElXMLDOMDocument)tempVar[0]);
    }
  }

  /* public */
  public final void loadFromXML(TElXMLDOMElement Element) {
    TElXMLDOMNode Grantee;
    TElXMLDOMNode GranteeTypeAttr;
    String GranteeType;
    String Group;
    String PermissionValue;
    // The check runs before reset, so rejected input throws EElAWSS3Error and leaves the current
    // fields unchanged.
    if (SBStrUtils.compareStr(Element.getLocalName(), "Grant") != 0) throw new EElAWSS3Error(129035, "Unexpected message");
    // Clearing first keeps values from an earlier load from surviving into a grant whose XML lacks
    // those elements.
    this.reset();
    Grantee = Element.findNode("Grantee");
    GranteeType = "";
    if (Grantee != null) {
      // The xsi:type attribute is looked up by the XML Schema instance namespace; with no Grantee
      // or no attribute, GranteeType stays "" and the type stays acqtUnknown.
      GranteeTypeAttr = Grantee.getAttributes().getNamedItemNS("http://www.w3.org/2001/XMLSchema-instance", "type");
      // Lowercased so that "CanonicalUser" or "Group" in any case matches the lowercase names
      // compared below.
      if (GranteeTypeAttr != null) GranteeType = SBStrUtils.lowerCase(GranteeTypeAttr.getNodeValue());
      // All four child values are read whatever the grantee type; the type chosen below decides
      // which ones saveToXML later uses.
      this.FUserID = SBAWSDataStorage.getNodeInnerXML(Grantee.findNode("ID"));
      this.FUserDisplayName = SBAWSDataStorage.getNodeInnerXML(Grantee.findNode("DisplayName"));
      this.FGroupURI = SBAWSDataStorage.getNodeInnerXML(Grantee.findNode("URI"));
      this.FEmail = SBAWSDataStorage.getNodeInnerXML(Grantee.findNode("EmailAddress"));
    }
    PermissionValue = SBAWSDataStorage.getNodeInnerXML(Element.findNode("Permission"));
    // The nested compares act as a switch: "group" goes to the URI test, "canonicaluser" and
    // "amazoncustomerbyemail" set their types, and anything else keeps acqtUnknown from reset.
    if ((SBStrUtils.compareStr(GranteeType, "group") != 0)) {
      if ((SBStrUtils.compareStr(GranteeType, "canonicaluser") != 0)) {
        if ((SBStrUtils.compareStr(GranteeType, "amazoncustomerbyemail") != 0)) ;
        else  {
          this.FGranteeType = TSBAWSS3AccessControlGranteeType.acgtAmazonCustomerByEmail;
        }
      }
      else  {
        this.FGranteeType = TSBAWSS3AccessControlGranteeType.acgtCanonicalUser;
      }
    }
    else  {
      // The URI is lowercased only for comparison, so a URI ending in "AllUsers" matches; a URI
      // that matches none of the three gives acgtGroup, and FGroupURI keeps its original case for
      // saving.
      Group = SBStrUtils.lowerCase(this.FGroupURI);
      if ((SBStrUtils.compareStr(Group, "http://acs.amazonaws.com/groups/global/authenticatedusers") != 0)) {
        if ((SBStrUtils.compareStr(Group, "http://acs.amazonaws.com/groups/global/allusers") != 0)) {
          if ((SBStrUtils.compareStr(Group, "http://acs.amazonaws.com/groups/s3/logdelivery") != 0)) 
            this.FGranteeType = TSBAWSS3AccessControlGranteeType.acgtGroup;
          else 
              this.FGranteeType = TSBAWSS3AccessControlGranteeType.acgtLogDeliveryGroup;
        }
        else 
            this.FGranteeType = TSBAWSS3AccessControlGranteeType.acgtAllUsersGroup;
      }
      else 
          this.FGranteeType = TSBAWSS3AccessControlGranteeType.acgtAuthenticatedUsersGroup;
    }
    // Permission names are compared exactly, with no lowercasing, so "read" falls through to
    // acpUnknown and "read" is stored in FCustomPermission.
    if ((SBStrUtils.compareStr(PermissionValue, "READ") != 0)) {
      if ((SBStrUtils.compareStr(PermissionValue, "WRITE") != 0)) {
        if ((SBStrUtils.compareStr(PermissionValue, "READ_ACP") != 0)) {
          if ((SBStrUtils.compareStr(PermissionValue, "WRITE_ACP") != 0)) {
            if ((SBStrUtils.compareStr(PermissionValue, "FULL_CONTROL") != 0)) {
              this.FPermission = TSBAWSS3AccessControlPermission.acpUnknown;
              this.FCustomPermission = PermissionValue;
            }
            else 
                this.FPermission = TSBAWSS3AccessControlPermission.acpFullControl;
          }
          else 
              this.FPermission = TSBAWSS3AccessControlPermission.acpWriteACP;
        }
        else 
            this.FPermission = TSBAWSS3AccessControlPermission.acpReadACP;
      }
      else 
          this.FPermission = TSBAWSS3AccessControlPermission.acpWrite;
    }
    else 
        this.FPermission = TSBAWSS3AccessControlPermission.acpRead;
  }

  /* public */
  public TElAWSS3AccessControlGrant() {
    super();
    // Starting from reset gives empty strings and unknown types rather than null fields.
    this.reset();
  }
  
  public static void fpc_init_typed_consts_helper(){
  }

  /* public */
  public String getCustomGrantee() { return FCustomGrantee; }
  
  /* public */
  public String getCustomPermission() { return FCustomPermission; }
  
  /* public */
  public String getEmail() { return FEmail; }
  
  /* public */
  public TSBAWSS3AccessControlGranteeType getGranteeType() {
    TSBAWSS3AccessControlGranteeType Result = TSBAWSS3AccessControlGranteeType.acqtUnknown;
    Result = FGranteeType;
    return Result;
  }
  
  /* public */
  public String getGroupURI() { return FGroupURI; }
  
  /* public */
  public TSBAWSS3AccessControlPermission getPermission() {
    TSBAWSS3AccessControlPermission Result = TSBAWSS3AccessControlPermission.acpUnknown;
    Result = FPermission;
    return Result;
  }
  
  /* public */
  public String getUserDisplayName() { return FUserDisplayName; }
  
  /* public */
  public String getUserID() { return FUserID; }
  
  /* public */
  public final void reset() {
    // Returns every field to empty or unknown; the constructor and loadFromXML(Element) both
    // depend on this starting state.
    this.FGranteeType = TSBAWSS3AccessControlGranteeType.acqtUnknown;
    this.FCustomGrantee = "";
    this.FUserID = "";
    this.FUserDisplayName = "";
    this.FGroupURI = "";
    this.FEmail = "";
    this.FPermission = TSBAWSS3AccessControlPermission.acpUnknown;
    this.FCustomPermission = "";
  }

  /* public */
  public final String saveToXML() {
    String result = "";
    String Permission;
    // No XML declaration or namespace is written, so the output can be placed inside a policy's
    // AccessControlList.
    result =  "<Grant>";
    switch (this.FGranteeType)
    {
      // Plain groups write FGroupURI; the next three cases ignore it and write their fixed URIs.
      case acgtGroup :
          result = result +
              "<Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"Group\"><URI>"
              + this.FGroupURI + "</URI></Grantee>";
          break;
      case acgtAllUsersGroup :
          result = result +
              "<Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"Group\"><URI>"
              + "http://acs.amazonaws.com/groups/global/AllUsers</URI></Grantee>";
          break;
      case acgtAuthenticatedUsersGroup :
          result = result +
              "<Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"Group\"><URI>"
              + "http://acs.amazonaws.com/groups/global/AuthenticatedUsers</URI></Grantee>";
          break;
      case acgtLogDeliveryGroup :
          result = result +
              "<Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"Group\"><URI>"
              + "http://acs.amazonaws.com/groups/s3/LogDelivery</URI></Grantee>";
          break;
      // ID and DisplayName are written even when empty.
      case acgtCanonicalUser :
          result = result +
              "<Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"CanonicalUser\"><ID>"
              + this.FUserID + "</ID><DisplayName>" + this.FUserDisplayName +
              "</DisplayName></Grantee>";
          break;
      case acgtAmazonCustomerByEmail :
          result = result +
              "<Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"AmazonCustomerByEmail\"><EmailAddress>"
              + this.FEmail +
              "</EmailAddress></Grantee>";
          break;
      case acqtUnknown :
          // the custom grantee follows the opening tag
          result = result + this.FCustomGrantee;
          break;
    }
    // For acpUnknown the stored custom text is written, so a loaded unknown permission
    // round-trips: "read" in gives <Permission>read</Permission> out.
    switch (this.getPermission())
    {
      case acpRead :
          {
            Permission = "READ";
            break;
          }
      case acpWrite :
          {
            Permission = "WRITE";
            break;
          }
      case acpReadACP :
          {
            Permission = "READ_ACP";
            break;
          }
      case acpWriteACP :
          {
            Permission = "WRITE_ACP";
            break;
          }
      case acpFullControl :
          {
            Permission = "FULL_CONTROL";
            break;
          }
      case acpUnknown :
          {
            Permission = this.FCustomPermission;
            break;
          }
      // Any other permission value yields an empty Permission element.
      default :
          Permission = "";
          break;
    }
    // The Permission element is always written, even when its text is empty.
    result = result + "<Permission>" + Permission + "</Permission></Grant>";
    return result;
  }

  /* public */
  public void setCustomGrantee(String Value) { this.FCustomGrantee = Value; }
  
  /* public */
  public void setCustomPermission(String Value) { this.FCustomPermission = Value; }
  
  /* public */
  public void setEmail(String Value) { this.FEmail = Value; }
  
  /* public */
  public void setGranteeType(TSBAWSS3AccessControlGranteeType Value) { this.FGranteeType = Value; }
  
  /* public */
  public void setGroupURI(String Value) { this.FGroupURI = Value; }
  
  /* public */
  public void setPermission(TSBAWSS3AccessControlPermission Value) { this.FPermission = Value; }
  
  /* public */
  public void setUserDisplayName(String Value) { this.FUserDisplayName = Value; }
  
  /* public */
  public void setUserID(String Value) { this.FUserID = Value; }
}
