/*
 * Plain record of a URL split into protocol, credentials, host, port, path, anchor and parameters.
 * fpcDeepCopy copies all eight fields into another instance, and the strings are shared because
 * Java strings are immutable.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TElParseURLResult extends Copyable  {
  public short Port;

  public String Protocol;

  public String Username;

  public String Password;

  public String Host;

  public String Path;

  public String Anchor;

  public String Parameters;

  @Override
  public final void fpcDeepCopy(Copyable _Dest) {
    TElParseURLResult _CopyFrom = this;
    TElParseURLResult _CopyTo = (TElParseURLResult) _Dest;
    		
    _CopyTo.Protocol = _CopyFrom.Protocol;
    _CopyTo.Username = _CopyFrom.Username;
    _CopyTo.Password = _CopyFrom.Password;
    _CopyTo.Host = _CopyFrom.Host;
    _CopyTo.Path = _CopyFrom.Path;
    _CopyTo.Anchor = _CopyFrom.Anchor;
    _CopyTo.Parameters = _CopyFrom.Parameters;
    _CopyTo.Port = _CopyFrom.Port;
  }

  /**
   * Sets the seven string fields to empty strings and leaves Port as it was.
   */
  public final void fpcInitializeRec() {
    Protocol = "";
    Username = "";
    Password = "";
    Host = "";
    Path = "";
    Anchor = "";
    Parameters = "";
  }

  public static void fpc_init_typed_consts_helper() {
   
  };

    static {
    
	  fpc_init_typed_consts_helper();
  }

}
