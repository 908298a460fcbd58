package obnorix;

import app.signing.CloneableState;
import app.signing.TimedLabel;

/**
 * Holds the TimedLabel by reference, so the getters read the live entry.
 */
public class POP3MessageInfo implements Cloneable {
  
  private TimedLabel _entry;
  
  public Object clone(){
    // Copies the entry, so the clone never shares it with this object.
    TimedLabel _e = this._entry;
    CloneableState _entry = _e.newInstance();
    _entry.copyFrom(_e);
    return new POP3MessageInfo((TimedLabel) _entry);
  }
  
    public long getSize() {
	    return _entry.timestamp;
    }
    public String getUID() {
	    return _entry.label;
    }
  
  public POP3MessageInfo(TimedLabel entry){
    this._entry = entry;
  }
  
  public TimedLabel getEntry(){
  return this._entry;
  }
  
}
