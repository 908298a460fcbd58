/*
 * Wraps one POP3MessageInfoData entry and exposes two of its fields through getters. getEntry
 * hands back that same entry, which is how POP3MessageInfoList maps a wrapper to its stored entry.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.POP3MessageInfoData;

/**
 * Holds the POP3MessageInfoData by reference, so the getters read the live entry.
 */
public class POP3MessageInfo implements Cloneable {
  
  private POP3MessageInfoData _entry;
  
  /**
   * Makes a fresh entry with newInstance and fills it with copyFrom, so the clone's getters no
   * longer follow changes made to this entry.
   */
  public Object clone(){
    POP3MessageInfoData _e = this._entry;
    CloneableState _entry = _e.newInstance();
    _entry.copyFrom(_e);
    return new POP3MessageInfo((POP3MessageInfoData) _entry);
  }
  
    public long getSize() {
	    return _entry.timestamp;
    }
    public String getUID() {
	    return _entry.label;
    }
  
  public POP3MessageInfo(POP3MessageInfoData entry){
    this._entry = entry;
  }
  
  public POP3MessageInfoData getEntry(){
  return this._entry;
  }
  
}
