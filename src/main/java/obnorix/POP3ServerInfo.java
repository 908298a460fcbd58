/*
 * Wraps one PopCapabilities entry and exposes its fields as server details: availability,
 * expiration period, feature flags, login delay, implementation text and SASL mechanism names. The
 * getters read the held entry at call time, so later changes to it show through. getEntry returns
 * that same entry for POP3ServerInfoList.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.PopCapabilities;

public class POP3ServerInfo implements Cloneable {
  
  private PopCapabilities _entry;
  
  /**
   * Copies the entry through newInstance and copyFrom, so the clone is detached from this
   * wrapper's entry.
   */
  public Object clone(){
    PopCapabilities _e = this._entry;
    CloneableState _entry = _e.newInstance();
    _entry.copyFrom(_e);
    return new POP3ServerInfo((PopCapabilities) _entry);
  }
  
  public boolean getAvailable() {
    return _entry.loaded;
  }
  public int getExpirationPeriod() {
    return _entry.expire;
  }
  public long getFeatures() {
    return _entry.extFlags;
  }
  public int getLoginDelay() {
    return _entry.loginDelay;
  }
  public String getServerDetails() {
    return _entry.implementation;
  }
  public String getSupportedAuths() {
    return _entry.saslMechanisms;
  }
  
  public POP3ServerInfo(PopCapabilities entry){
    this._entry = entry;
  }
  
  public PopCapabilities getEntry(){
    return this._entry;
  }
  
}
