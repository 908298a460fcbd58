/*
 * Holds the replies to one comment (FOwner) and loads them on first use. The comment's own owner
 * supplies the file ID that storage calls need. refresh clears the list, then requests reply
 * pages, appending each page through load and following nextPageToken until it is empty. add loads
 * the list first if needed, posts a reply with an optional resolve or reopen action, and appends
 * the parsed reply. clear frees each reply and the list, and Destroy also drops the owner
 * reference.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElGoogleDriveReplies extends TSBBaseObject
{
  protected ArrayList FList;
  /**
   * The comment being replied to. Its getOwner().getID() and getID() identify the file and the
   * comment in storage calls.
   */
  protected TElGoogleDriveComment FOwner;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElGoogleDriveReplies(TElGoogleDriveComment owner) {
    FOwner = owner;
  }

  public TElGoogleDriveReplies() {
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void Destroy() {
    clear();
    FOwner = null;
    super.Destroy();
  }

  /**
   * The lazy load excludes deleted replies. Action ordinal 1 sends "resolve", 2 sends "reopen",
   * and any other ordinal sends an empty string.
   */
  public final int add(String content, TSBGoogleDriveReplyAction action) {
    if (FList == null){ 
      refresh(false); 
      }
    
    String a;
    switch (action.fpcOrdinal()){
      case 1: a = "resolve"; break;
      case 2: a = "reopen"; break;
      default: a = SBStrUtils.EmptyString;
    }
    TElJsonObject json = getStorage().replyInsert(FOwner.getOwner().getID(), FOwner.getID(), content, a, SBStrUtils.EmptyString);
    try {
      TElGoogleDriveReply re = new TElGoogleDriveReply(FOwner);
      try
      {
         // On a parse failure, the reply is freed and the exception rethrown. The JSON response is
         // freed in finally either way.
         re.load(json, false);
      }
      catch (Throwable e) {
        Object[] refs = {re};
        SBUtils.freeAndNil(refs);
        throw e;
      }
      return FList.add_2(re);
    }
    finally {
      Object[] refs = {json};
      SBUtils.freeAndNil(refs);
    }
  }

  /**
   * Makes a deep copy through clone_2. If the source was never loaded, FList stays null here too.
   */
  public final void assign(TElGoogleDriveReplies cc) {
    clear();

    if (cc.FList != null) {
      FList = new ArrayList();
      
      int index = 0;
      
      for (int stop = cc.FList.getCount() - 1; index <= stop; index++) {
        FList.add_2(((TElGoogleDriveReply)cc.FList.getItem(index)).clone_2());
      }
    }
  }

  public final void clear()
  {
    if (FList != null) {
      TElGoogleDriveReply re;
      int index = 0;
      // Each slot is set to null before its reply is freed, and the count is read again on every
      // pass.
      while (index <= FList.getCount() - 1) {
        re = (TElGoogleDriveReply)FList.getItem(index);
        FList.setItem(index, null);
        Object[] refs = {re};
        SBUtils.freeAndNil(refs);
        re = (TElGoogleDriveReply) refs[0];
        index = (int) (index + 1); 
      }

      Object[] refs = {FList};
      SBUtils.freeAndNil(refs);
      FList = (ArrayList) refs[0];
    }
  }

  public final int getCount(){ 
    if (FList == null){ 
      refresh(false); 
    }
    return FList.getCount(); 
  }

  public final TElGoogleDriveReply getItem(int index){
    if (FList == null){ 
      refresh(false); 
    } 
    return (TElGoogleDriveReply)FList.getItem(index); 
  }

  public final TElGoogleDriveDataStorage getStorage(){
    if (FOwner == null){ 
      throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found"); 
    }

    return FOwner.getStorage(); 
  }

  /**
   * Unlike the permissions loader, this neither clears the list nor accepts null json. It appends
   * to the existing list, which lets refresh collect several pages. An empty kind is allowed, but
   * a kind other than drive#replyList throws 129067.
   */
  public final void load(TElJsonObject json){
    String kind = json.getStringValue("kind", SBStrUtils.EmptyString);
    if (!SBStrUtils.stringIsEmpty(kind) && !SBStrUtils.stringEquals(kind, "drive#replyList", true)) {
      throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", kind, "drive#replyList");
    }
    if (FList == null){ 
      FList = new ArrayList(); 
    }
    TElJsonArray repls = json.getArrayIfExists("replies");
    if ((repls != null) && (repls.getLength() != 0)) {
      TElJsonObject obj;
      for (int index = 0, stop = repls.getLength() - 1; index <= stop; index++) {
        obj = repls.getObjectIfExists(index);
        if (obj != null) {
          TElGoogleDriveReply re = new TElGoogleDriveReply(FOwner);
          try {
            re.load(obj, false);
            FList.add_2(re);
          } catch (Throwable e) {
            Object[] refs = {re};
            SBUtils.freeAndNil(refs);
            throw e;
          }
        }
      }
    }
  }

  /**
   * Passes allowDeleted, page size 0 and the current token. For example, the first call sends an
   * empty token; if that page returns nextPageToken "p2", a second call sends "p2". The loop stops
   * at the first page whose token is missing or empty.
   */
  public final void refresh(boolean allowDeleted) {
    clear();
    String token = SBStrUtils.EmptyString;
    do {
      TElJsonObject json = getStorage().replyList(FOwner.getOwner().getID(), FOwner.getID(), allowDeleted, 0, token, "kind,nextPageToken,replies");
      try
      {
        load(json);
        // The token is read before the finally block frees the response that holds it.
        token = json.getStringValue("nextPageToken", SBStrUtils.EmptyString);
      }
      finally {
        Object[] refs = {json};
        SBUtils.freeAndNil(refs);
      }
    }
    while (!SBStrUtils.stringIsEmpty(token));
  }
}
