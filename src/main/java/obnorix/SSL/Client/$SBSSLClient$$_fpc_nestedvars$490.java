/*
 * Mutable record extending Copyable that holds an encryption flag, an epoch number, a content type
 * and a TElSSLClient reference.
 */
package obnorix.SSL.Client;

import app.crypto.support.Copyable;

import obnorix.SSL.TSSL3ContentType;

final class $SBSSLClient$$_fpc_nestedvars$490 extends Copyable
{
  public boolean Encrypted;
  public int Epoch;
  /**
   * Starts as ctChangeCipherSpec until a caller assigns another type.
   */
  public TSSL3ContentType ContentType = TSSL3ContentType.ctChangeCipherSpec;
  public TElSSLClient $self;

  public $SBSSLClient$$_fpc_nestedvars$490()
  {
  }

}
