/*
 * Models an S3 access control policy: an owner ID and display name plus an ordered list of
 * TElAWSS3AccessControlGrant objects. Loading parses the XML into a DOM, checks that the root is
 * AccessControlPolicy, resets, reads Owner, then creates one grant for each Grant child of
 * AccessControlList and lets that grant parse its own element. saveToXML writes the declaration
 * and root, an optional Owner, and then each grant's own saveToXML output in list order. The
 * policy owns the grants in FGrants: addGrant creates them, and removeGrant, clearGrants and reset
 * call Free on them.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

/* public */
public class TElAWSS3AccessControlPolicy extends TSBBaseObject  {
  static  {
    fpc_init_typed_consts_helper();
  }
  
  /* protected */
  protected ArrayList FGrants = new ArrayList();
  protected String FOwnerDisplayName;
  protected String FOwnerID;

  /* public */
  public final void loadFromXML(String Data) {
    TElMemoryStream Stream;
    byte[] BytesData;
    Stream = new TElMemoryStream();
    try {
      BytesData = SBStrUtils.strToUTF8(Data);
      // A null byte array writes nothing, and the rewind lets the parser start at the first byte.
      Stream.write(BytesData , 0, (BytesData != null) ? BytesData.length : 0);
      Stream.setPosition(0);
      this.loadFromXML(Stream);
    }
    finally
    {
      Object[] tempVar = new Object[1];
      tempVar[0] = Stream;
      SBUtils.freeAndNil(tempVar);
      Stream = ((TElMemoryStream)tempVar[0]);
    }
  }

  /* public */
  public final void loadFromXML(TElStream Stream) {
    TElXMLDOMDocument Doc;
    TElXMLDOMNodeList List;
    TElXMLDOMNode Owner;
    TElXMLDOMNode AccessControlList;
    int I;
    int Tmp;
    int GrantIndex;
    Doc = new TElXMLDOMDocument();
    try {
      Doc.loadFromStream(Stream, false, (short) 4, "utf-8", false);
      // The root is checked before reset, so rejected input throws and leaves the current owner
      // and grants as they were.
      if (SBStrUtils.compareStr(Doc.getDocumentElement().getLocalName(), "AccessControlPolicy") != 0) throw new EElAWSS3Error(129035, "Unexpected message");
      // Clearing the old grants first means a load replaces the list rather than appending to it.
      this.reset();
      Owner = Doc.getDocumentElement().findNode("Owner");
      if (Owner != null) {
        this.FOwnerID = SBAWSDataStorage.getNodeInnerXML(Owner.findNode("ID"));
        this.FOwnerDisplayName = SBAWSDataStorage.getNodeInnerXML(Owner.findNode("DisplayName"));
      }
      AccessControlList = Doc.getDocumentElement().findNode("AccessControlList");
      if (AccessControlList != null) {
        List = AccessControlList.getChildNodes();
        if (List != null) {
          Tmp = List.getLength() - 1;
          if (Tmp >= 0) {
            I = -1;
            do {
              I++;
              // Only element children count, so whitespace text between grants is skipped, and
              // elements with other names are ignored.
              if ((List.getItem(I) instanceof TElXMLDOMElement)) {
                if ((SBStrUtils.compareStr(List.getItem(I).getLocalName(), "Grant") != 0)) 
                  ;
                else  {
                  // The grant is added before parsing so that its index is known if it has to be
                  // removed.
                  GrantIndex = this.addGrant();
                  try {
                    this.getGrant(GrantIndex).loadFromXML(((TElXMLDOMElement)List.getItem(I)));
                  }
                  catch (java.lang.Exception e) {
                    // When defaultExceptionHandler returns true the exception is rethrown;
                    // otherwise the half-filled grant is removed and the loop goes on with the
                    // next child.
                    if (SBBaseClasses.defaultExceptionHandler(e, ""))
                        throw e;
                    this.removeGrant(GrantIndex);
                  }
                }
              }
            } while (!(I >= Tmp));
          }
        }
      }
    }
    finally
    {
      Object[] tempVar2 = new Object[1];
      tempVar2[0] = Doc;
      SBUtils.freeAndNil(tempVar2);
      Doc = ((TElXMLDOMDocument)tempVar2[0]);
    }
  }
  
  public static void fpc_init_typed_consts_helper(){
  }

  /* public */
  public final int addGrant() {
    int result = 0;
    // The index that add_2 returns is the position later passed to getGrant and removeGrant.
    result = FGrants.add_2(new TElAWSS3AccessControlGrant());
    return result;
  }

  /* public */
  public final void clearGrants() {
    int I;
    int Tmp;
    // Each grant's Free is called before the list is emptied.
    Tmp = FGrants.getCount() - 1;
    if (Tmp >= 0) {
      I = -1;
      do {
        I++;
        ((TElAWSS3AccessControlGrant)FGrants.getItem(I)).Free();
      } while (!(I >= Tmp));
    }
    FGrants.clear();
  }

  /* public */
  public final TElAWSS3AccessControlGrant getGrant(int Index) {
    TElAWSS3AccessControlGrant Result = null;
    // Valid indices run from 0 to getGrantCount() minus 1.
    Result = (TElAWSS3AccessControlGrant)FGrants.getItem(Index);
    return Result;
  }
  
  /* public */
  public final int getGrantCount() {
    int Result = 0;
    Result = FGrants.getCount();
    return Result;
  }
  
  /* public */
  public String getOwnerDisplayName() { return FOwnerDisplayName; }
  
  /* public */
  public String getOwnerID() { return FOwnerID; }
  
  /* public */
  public final void removeGrant(int Index) {
    ((TElAWSS3AccessControlGrant)FGrants.getItem(Index)).Free();
    FGrants.removeAt(Index);
  }

  /* public */
  public final void reset() {
    this.FOwnerID = "";
    this.FOwnerDisplayName = "";
    this.clearGrants();
  }

  /* public */
  public final String saveToXML() {
    String result = "";
    int I;
    int Tmp;
    result =  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
    		+ "<AccessControlPolicy xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">";
    // Owner is written only when the ID or the display name is non-empty, and each child only when
    // its own value is non-empty.
    if ((this.FOwnerID == null || this.FOwnerID.length() <= 0) && (this.FOwnerDisplayName == null || this.FOwnerDisplayName.length() <= 0)) ;
    else  {
      result = result + "<Owner>";
      if (this.FOwnerID != null && this.FOwnerID.length() > 0) result = result + "<ID>" + this.FOwnerID +
          "</ID>";
      if (this.FOwnerDisplayName != null && this.FOwnerDisplayName.length() > 0) result = result +
          "<DisplayName>" + this.FOwnerDisplayName +
          "</DisplayName>";
      result = result + "</Owner>";
    }
    // AccessControlList is written even when there are no grants, giving an empty list element.
    result = result + "<AccessControlList>";
    Tmp = FGrants.getCount() - 1;
    if (Tmp >= 0) {
      I = -1;
      do {
        I++;
        result = result + this.getGrant(I).saveToXML();
      } while (!(I >= Tmp));
    }
    result = result + "</AccessControlList></AccessControlPolicy>";
    return result;
  }

  /* public */
  public void setOwnerDisplayName(String Value) { this.FOwnerDisplayName = Value; }
  
  /* public */
  public void setOwnerID(String Value) { this.FOwnerID = Value; }
}
