package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

/**
 *
 * <p>
 * Represents a U2F public key in JSON Web Key (JWK) format.
 * </p>
 */
public class TElU2FJwkKey extends DestructibleObject
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * All four members are raw bytes. Setters keep the caller's array and getters return it, so
   * nothing is copied between caller and key.
   */
  byte[] FKTY;
  byte[] FCRV;
  byte[] FX;
  byte[] FY;

  /**
   *
   * <p>
   * The elliptic curve.
   * </p>
   */
  public byte[] getCRV()
  {
    return this.FCRV;
  }

  /**
   *
   * <p>
   * The key type identifier.
   * </p>
   */
  public byte[] getKTY()
  {
    return this.FKTY;
  }

  /**
   *
   * <p>
   * The x-coordinate.
   * </p>
   */
  public byte[] getX()
  {
    return this.FX;
  }

  /**
   *
   * <p>
   * The y-coordinate.
   * </p>
   */
  public byte[] getY()
  {
    return this.FY;
  }

  /**
   *
   * <p>
   * The elliptic curve.
   * </p>
   */
  public void setCRV(byte[] Value)
  {
    this.FCRV = Value;
  }

  /**
   *
   * <p>
   * The key type identifier.
   * </p>
   */
  public void setKTY(byte[] Value)
  {
    this.FKTY = Value;
  }

  /**
   *
   * <p>
   * The x-coordinate.
   * </p>
   */
  public void setX(byte[] Value)
  {
    this.FX = Value;
  }

  /**
   *
   * <p>
   * The y-coordinate.
   * </p>
   */
  public void setY(byte[] Value)
  {
    this.FY = Value;
  }

  @Override
  public void Destroy()
  {
    // Each member goes through a one-element array because the release helper may replace the
    // reference. The field takes back whatever the helper leaves.
    byte[][] p = new byte[1][];
    ArrayHelper.initByteArrays(p, 0);
    p[0] = this.FKTY;
    SBUtils.releaseArray(p);
    this.FKTY = p[0];
    byte[][] p1 = new byte[1][];
    ArrayHelper.initByteArrays(p1, 0);
    p1[0] = this.FCRV;
    SBUtils.releaseArray(p1);
    this.FCRV = p1[0];
    byte[][] p2 = new byte[1][];
    ArrayHelper.initByteArrays(p2, 0);
    p2[0] = this.FX;
    SBUtils.releaseArray(p2);
    this.FX = p2[0];
    byte[][] p3 = new byte[1][];
    ArrayHelper.initByteArrays(p3, 0);
    p3[0] = this.FY;
    SBUtils.releaseArray(p3);
    this.FY = p3[0];
    // Base teardown runs last, after all four members have been released.
    super.Destroy();
  }

  public TElU2FJwkKey()
  {
    super();
    // Members start as empty arrays, not null, so a new key reads as empty on every member.
    this.FKTY = SBUtils.emptyArray();
    this.FCRV = SBUtils.emptyArray();
    this.FX = SBUtils.emptyArray();
    this.FY = SBUtils.emptyArray();
  }
}
