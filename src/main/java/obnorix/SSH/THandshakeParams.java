/*
 * Holds the byte arrays gathered during the SSH handshake: both version strings, both key exchange
 * init messages, the host public key, and the values named Min, Max, N, P, G, E and F.
 */
package obnorix.SSH;

import app.crypto.support.Copyable;

public final class THandshakeParams extends Copyable
{
  public byte[] ClientVersionString;
  public byte[] ServerVersionString;
  public byte[] ClientKexInit;
  public byte[] ServerKexInit;
  public byte[] PubHostKey;
  public byte[] Min;
  public byte[] Max;
  public byte[] N;
  public byte[] P;
  public byte[] G;
  public byte[] E;
  public byte[] F;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Copies array references only, so the source and destination share the same arrays afterwards.
   */
  @Override
  final public void fpcDeepCopy(Copyable ACopyDest)
  {
    THandshakeParams CD;

    CD = (THandshakeParams)ACopyDest;

    CD.ClientVersionString = ClientVersionString;
    CD.ServerVersionString = ServerVersionString;
    CD.ClientKexInit = ClientKexInit;
    CD.ServerKexInit = ServerKexInit;
    CD.PubHostKey = PubHostKey;
    CD.Min = Min;
    CD.Max = Max;
    CD.N = N;
    CD.P = P;
    CD.G = G;
    CD.E = E;
    CD.F = F;
  }

  public static void fpc_init_typed_consts_helper()
  {
    ;
  }

  /**
   * Sets every field to an empty array so that none of them is null.
   */
  final public void fpcInitializeRec()
  {
    ClientVersionString = new byte[0];
    ServerVersionString = new byte[0];
    ClientKexInit = new byte[0];
    ServerKexInit = new byte[0];
    PubHostKey = new byte[0];
    Min = new byte[0];
    Max = new byte[0];
    N = new byte[0];
    P = new byte[0];
    G = new byte[0];
    E = new byte[0];
    F = new byte[0];
  }
}
