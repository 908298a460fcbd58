package app.signing;

import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElStringList;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBKeyDerivationAlgorithm;

/**
 * Holds the key record and derivation settings this handler works with. getKeyProperty exposes the
 * parameters of the current key material by name, as strings.
 */
public final class KeyDerivationSettings extends ConfigPropertyHandler {

  /**
   * Must hold a record with non-null key material before getKeyProperty is called. Otherwise that
   * method reports code 0x100002, "No key provided".
   */
  public KeyMaterialRecord key;
  public int deriveIterations;
  public TSBKeyDerivationAlgorithm derivationAlgorithm;
  public String tempPath;
  public final TElStringList nameList;

  /*
   * Returns the named property of the current key material as a string.
   * Byte array values are passed to ValueUtils.toHex together with their length.
   */
  public final String getKeyProperty(String name)
    {
      // Both the record and its key material are checked here. Every branch below calls
      // getKeyMaterial() again and again and relies on this single guard.
      if ((this.key == null) || (this.key.getKeyMaterial() == null))
      {
          // throwHexError is expected to throw. The throw null after each call only satisfies
          // Java's return-path analysis. If throwHexError ever returned normally, the caller would
          // get a NullPointerException instead of the coded error.
          ValueUtils.throwHexError(0x100002, "No key provided");
          throw null;
      }
      // Handle, PubHandle and Label are tested before any key-type check, so they work for every
      // kind of key material, including symmetric and HMAC keys. They also take precedence over
      // any same-named parameter further down.
      if (SBStrUtils.stringEquals(name, "Handle", true))
      {
          // With no crypto key attached, the three handle and label names return an empty string
          // rather than raising an error.
          if (this.key.getKeyMaterial().getCryptoKey() == null)
            return "";
          // The handle is read as a 64-bit value from offset 0 of the property buffer. If the key
          // has no such property, the empty-array default is what reaches getInt64PropFromBuffer.
          return Long.toString(SBCryptoProvUtils.getInt64PropFromBuffer(this.key.getKeyMaterial().getCryptoKey().getKeyProp(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE.Data, SBUtils.emptyArray()), 0));
      }
      else
        if (SBStrUtils.stringEquals(name, "PubHandle", true))
        {
            if (this.key.getKeyMaterial().getCryptoKey() == null)
              return "";
            // Same layout as Handle, but it reads the public-key handle property.
            return Long.toString(SBCryptoProvUtils.getInt64PropFromBuffer(this.key.getKeyMaterial().getCryptoKey().getKeyProp(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE.Data, SBUtils.emptyArray()), 0));
        }
        else
          if (SBStrUtils.stringEquals(name, "Label", true))
          {
              // The label bytes are decoded as UTF-8. The test is written the other way round from
              // Handle and PubHandle, but the outcome is the same: an empty string when there is
              // no crypto key.
              if (this.key.getKeyMaterial().getCryptoKey() != null)
                return SBStrUtils.utf8ToStr(this.key.getKeyMaterial().getCryptoKey().getKeyProp(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL.Data, SBUtils.emptyArray()));
              else
                return "";
          }
          else if (this.key.getKeyMaterial() instanceof TElPublicKeyMaterial)
          {
              // Within public-key material, the first matching instanceof test decides which names
              // are accepted. The same name, such as X, Y, P, Q, G or D, reads a different getter
              // for each key type. Reordering these tests changes the result for any object that
              // matches more than one of them.
              if (this.key.getKeyMaterial() instanceof TElRSAKeyMaterial)
              {
                  // RSA names. Numeric settings are widened to long and printed in decimal. Flags
                  // come back as the capitalised strings "True" or "False". Byte arrays go through
                  // toHex.
                  if (SBStrUtils.stringEquals(name, "StrLabel", true))
                    return ((TElRSAKeyMaterial) this.key.getKeyMaterial()).getStrLabel();
                  else
                    if (SBStrUtils.stringEquals(name, "SaltSize", true))
                      return Long.toString(((TElRSAKeyMaterial) this.key.getKeyMaterial()).getSaltSize());
                    else
                      if (SBStrUtils.stringEquals(name, "MGFAlgorithm", true))
                        return Long.toString(((TElRSAKeyMaterial) this.key.getKeyMaterial()).getMGFAlgorithm());
                      else
                        if (SBStrUtils.stringEquals(name, "TrailerField", true))
                          return Long.toString(((TElRSAKeyMaterial) this.key.getKeyMaterial()).getTrailerField());
                        else
                          if (SBStrUtils.stringEquals(name, "RawPublicKey", true))
                            if (((TElRSAKeyMaterial) this.key.getKeyMaterial()).getRawPublicKey())
                              return "True";
                            else
                              return "False";
                          else
                            if (SBStrUtils.stringEquals(name, "PublicModulus", true))
                            {
                                // A null array is passed with length 0 rather than dereferenced. A
                                // 256-byte modulus, for example, is passed with length 256.
                                byte[] publicModulus = ((TElRSAKeyMaterial) this.key.getKeyMaterial()).getPublicModulus();
                                return ValueUtils.toHex(publicModulus, publicModulus != null ? publicModulus.length : 0);
                            }
                            else
                              if (SBStrUtils.stringEquals(name, "PublicExponent", true))
                              {
                                  byte[] publicExponent = ((TElRSAKeyMaterial) this.key.getKeyMaterial()).getPublicExponent();
                                  return ValueUtils.toHex(publicExponent, publicExponent != null ? publicExponent.length : 0);
                              }
                              else
                                if (SBStrUtils.stringEquals(name, "PrivateExponent", true))
                                {
                                    // The private exponent is returned in the same hex form as the
                                    // public values. Any caller that lists properties receives it
                                    // as well.
                                    byte[] privateExponent = ((TElRSAKeyMaterial) this.key.getKeyMaterial()).getPrivateExponent();
                                    return ValueUtils.toHex(privateExponent, privateExponent != null ? privateExponent.length : 0);
                                }
                                else
                                {
                                    // A name that fits none of the parameters of a recognised key
                                    // type is reported with 0x100004. This keeps it apart from
                                    // 0x100002, which is used for a missing key or an unhandled
                                    // key type.
                                    ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                                    throw null;
                                }
              }
              else if (this.key.getKeyMaterial() instanceof TElDSAKeyMaterial)
              {
                  // DSA keys have one flag, StrictKeyValidation. Every other DSA name maps to a
                  // byte array.
                  if (SBStrUtils.stringEquals(name, "StrictKeyValidation", true))
                    if (((TElDSAKeyMaterial) this.key.getKeyMaterial()).getStrictKeyValidation())
                      return "True";
                    else
                      return "False";
                  else
                    if (SBStrUtils.stringEquals(name, "P", true))
                    {
                        byte[] p = ((TElDSAKeyMaterial) this.key.getKeyMaterial()).getP();
                        return ValueUtils.toHex(p, p != null ? p.length : 0);
                    }
                    else
                      if (SBStrUtils.stringEquals(name, "Q", true))
                      {
                          byte[] q = ((TElDSAKeyMaterial) this.key.getKeyMaterial()).getQ();
                          return ValueUtils.toHex(q, q != null ? q.length : 0);
                      }
                      else
                        if (SBStrUtils.stringEquals(name, "G", true))
                        {
                            byte[] g = ((TElDSAKeyMaterial) this.key.getKeyMaterial()).getG();
                            return ValueUtils.toHex(g, g != null ? g.length : 0);
                        }
                        else if (SBStrUtils.stringEquals(name, "Y", true))
                        {
                            byte[] y = ((TElDSAKeyMaterial) this.key.getKeyMaterial()).getY();
                            return ValueUtils.toHex(y, y != null ? y.length : 0);
                        }
                        else if (SBStrUtils.stringEquals(name, "X", true))
                        {
                            // X is answered here only for DSA keys. The EC, DH, ElGamal, SRP and
                            // GOST94 branches each answer X from their own getter.
                            byte[] x = ((TElDSAKeyMaterial) this.key.getKeyMaterial()).getX();
                            return ValueUtils.toHex(x, x != null ? x.length : 0);
                        }
                        else
                        {
                            ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                            throw null;
                        }
              }
              else if (this.key.getKeyMaterial() instanceof TElECKeyMaterial)
              {
                  // The EC list mixes flags, decimal numbers and byte arrays. FieldType, Field,
                  // FieldBits, M, K1 to K4, H and Curve print as decimal. D, N, A, B, X, Y, Q, QX,
                  // QY, Base, P, CurveOID and Seed print as hex.
                  if (SBStrUtils.stringEquals(name, "CompressPoints", true))
                    if (((TElECKeyMaterial) this.key.getKeyMaterial()).getCompressPoints())
                      return "True";
                    else
                      return "False";
                  else
                    if (SBStrUtils.stringEquals(name, "HybridPoints", true))
                      if (((TElECKeyMaterial) this.key.getKeyMaterial()).getHybridPoints())
                        return "True";
                      else
                        return "False";
                    else
                      if (SBStrUtils.stringEquals(name, "FieldType", true))
                        return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getFieldType());
                      else
                        if (SBStrUtils.stringEquals(name, "Field", true))
                          return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getField());
                        else
                          if (SBStrUtils.stringEquals(name, "FieldBits", true))
                            return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getFieldBits());
                          else
                            if (SBStrUtils.stringEquals(name, "M", true))
                              return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getM());
                            else
                              if (SBStrUtils.stringEquals(name, "K1", true))
                                return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getK1());
                              else
                                if (SBStrUtils.stringEquals(name, "K2", true))
                                  return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getK2());
                                else
                                  if (SBStrUtils.stringEquals(name, "K3", true))
                                    return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getK3());
                                  else
                                    if (SBStrUtils.stringEquals(name, "K4", true))
                                      return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getK4());
                                    else
                                      if (SBStrUtils.stringEquals(name, "D", true))
                                      {
                                          // D for EC keys. GOST2001 keys answer D from their own
                                          // getter further down.
                                          byte[] d = ((TElECKeyMaterial) this.key.getKeyMaterial()).getD();
                                          return ValueUtils.toHex(d, d != null ? d.length : 0);
                                      }
                                      else
                                        if (SBStrUtils.stringEquals(name, "N", true))
                                        {
                                            byte[] n = ((TElECKeyMaterial) this.key.getKeyMaterial()).getN();
                                            return ValueUtils.toHex(n, n != null ? n.length : 0);
                                        }
                                        else
                                          if (SBStrUtils.stringEquals(name, "H", true))
                                            return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getH());
                                          else
                                            if (SBStrUtils.stringEquals(name, "A", true))
                                            {
                                                byte[] a = ((TElECKeyMaterial) this.key.getKeyMaterial()).getA();
                                                return ValueUtils.toHex(a, a != null ? a.length : 0);
                                            }
                                            else
                                              if (SBStrUtils.stringEquals(name, "B", true))
                                              {
                                                  byte[] b = ((TElECKeyMaterial) this.key.getKeyMaterial()).getB();
                                                  return ValueUtils.toHex(b, b != null ? b.length : 0);
                                              }
                                              else
                                                if (SBStrUtils.stringEquals(name, "X", true))
                                                {
                                                    byte[] x = ((TElECKeyMaterial) this.key.getKeyMaterial()).getX();
                                                    return ValueUtils.toHex(x, x != null ? x.length : 0);
                                                }
                                                else
                                                  if (SBStrUtils.stringEquals(name, "Y", true))
                                                  {
                                                      byte[] y = ((TElECKeyMaterial) this.key.getKeyMaterial()).getY();
                                                      return ValueUtils.toHex(y, y != null ? y.length : 0);
                                                  }
                                                  else
                                                    if (SBStrUtils.stringEquals(name, "Q", true))
                                                    {
                                                        byte[] q = ((TElECKeyMaterial) this.key.getKeyMaterial()).getQ();
                                                        return ValueUtils.toHex(q, q != null ? q.length : 0);
                                                    }
                                                    else
                                                      if (SBStrUtils.stringEquals(name, "QX", true))
                                                      {
                                                          byte[] qx = ((TElECKeyMaterial) this.key.getKeyMaterial()).getQX();
                                                          return ValueUtils.toHex(qx, qx != null ? qx.length : 0);
                                                      }
                                                      else
                                                        if (SBStrUtils.stringEquals(name, "QY", true))
                                                        {
                                                            byte[] qy = ((TElECKeyMaterial) this.key.getKeyMaterial()).getQY();
                                                            return ValueUtils.toHex(qy, qy != null ? qy.length : 0);
                                                        }
                                                        else
                                                          if (SBStrUtils.stringEquals(name, "Base", true))
                                                          {
                                                              byte[] base = ((TElECKeyMaterial) this.key.getKeyMaterial()).getBase();
                                                              return ValueUtils.toHex(base, base != null ? base.length : 0);
                                                          }
                                                          else
                                                            if (SBStrUtils.stringEquals(name, "P", true))
                                                            {
                                                                byte[] p = ((TElECKeyMaterial) this.key.getKeyMaterial()).getP();
                                                                return ValueUtils.toHex(p, p != null ? p.length : 0);
                                                            }
                                                            else
                                                              if (SBStrUtils.stringEquals(name, "Curve", true))
                                                                return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getCurve());
                                                              else
                                                                if (SBStrUtils.stringEquals(name, "CurveOID", true))
                                                                {
                                                                    byte[] curveOID = ((TElECKeyMaterial) this.key.getKeyMaterial()).getCurveOID();
                                                                    return ValueUtils.toHex(curveOID, curveOID != null ? curveOID.length : 0);
                                                                }
                                                                else
                                                                  if (SBStrUtils.stringEquals(name, "Seed", true))
                                                                  {
                                                                      byte[] seed = ((TElECKeyMaterial) this.key.getKeyMaterial()).getSeed();
                                                                      return ValueUtils.toHex(seed, seed != null ? seed.length : 0);
                                                                  }
                                                                  else
                                                                  {
                                                                      ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                                                                      throw null;
                                                                  }
              }
              else if (this.key.getKeyMaterial() instanceof TElDHKeyMaterial)
              {
                  // DH keys also accept PeerY and one flag, PreserveGroupParameters. Every other
                  // DH name maps to a byte array.
                  if (SBStrUtils.stringEquals(name, "P", true))
                  {
                      byte[] p = ((TElDHKeyMaterial) this.key.getKeyMaterial()).getP();
                      return ValueUtils.toHex(p, p != null ? p.length : 0);
                  }
                  else
                    if (SBStrUtils.stringEquals(name, "G", true))
                    {
                        byte[] g = ((TElDHKeyMaterial) this.key.getKeyMaterial()).getG();
                        return ValueUtils.toHex(g, g != null ? g.length : 0);
                    }
                    else
                      if (SBStrUtils.stringEquals(name, "X", true))
                      {
                          byte[] x = ((TElDHKeyMaterial) this.key.getKeyMaterial()).getX();
                          return ValueUtils.toHex(x, x != null ? x.length : 0);
                      }
                      else
                        if (SBStrUtils.stringEquals(name, "Y", true))
                        {
                            byte[] y = ((TElDHKeyMaterial) this.key.getKeyMaterial()).getY();
                            return ValueUtils.toHex(y, y != null ? y.length : 0);
                        }
                        else
                          if (SBStrUtils.stringEquals(name, "PeerY", true))
                          {
                              byte[] peerY = ((TElDHKeyMaterial) this.key.getKeyMaterial()).getPeerY();
                              return ValueUtils.toHex(peerY, peerY != null ? peerY.length : 0);
                          }
                          else
                            if (SBStrUtils.stringEquals(name, "PreserveGroupParameters", true))
                              if (((TElDHKeyMaterial) this.key.getKeyMaterial()).getPreserveGroupParameters())
                                return "True";
                              else
                                return "False";
                            else
                            {
                                ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                                throw null;
                            }
              }
              else if (this.key.getKeyMaterial() instanceof TElElGamalKeyMaterial)
              {
                  // ElGamal keys accept only P, G, X and Y. Any other name falls through to
                  // 0x100004.
                  if (SBStrUtils.stringEquals(name, "P", true))
                  {
                      byte[] p = ((TElElGamalKeyMaterial) this.key.getKeyMaterial()).getP();
                      return ValueUtils.toHex(p, p != null ? p.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "G", true))
                  {
                      byte[] g = ((TElElGamalKeyMaterial) this.key.getKeyMaterial()).getG();
                      return ValueUtils.toHex(g, g != null ? g.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "X", true))
                  {
                      byte[] x = ((TElElGamalKeyMaterial) this.key.getKeyMaterial()).getX();
                      return ValueUtils.toHex(x, x != null ? x.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "Y", true))
                  {
                      byte[] y = ((TElElGamalKeyMaterial) this.key.getKeyMaterial()).getY();
                      return ValueUtils.toHex(y, y != null ? y.length : 0);
                  }
                  else
                  {
                      ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                      throw null;
                  }
              }
              else if (this.key.getKeyMaterial() instanceof TElSRPKeyMaterial)
              {
                  // SRP names are single letters plus Salt. Upper-case A and B are tested before
                  // the A_small and B_small forms, so each spelling stays distinct.
                  if (SBStrUtils.stringEquals(name, "Salt", true))
                  {
                      byte[] salt = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getSalt();
                      return ValueUtils.toHex(salt, salt != null ? salt.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "N", true))
                  {
                      byte[] n = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getN();
                      return ValueUtils.toHex(n, n != null ? n.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "G", true))
                  {
                      byte[] g = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getG();
                      return ValueUtils.toHex(g, g != null ? g.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "X", true))
                  {
                      byte[] x = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getX();
                      return ValueUtils.toHex(x, x != null ? x.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "A", true))
                  {
                      byte[] a = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getA();
                      return ValueUtils.toHex(a, a != null ? a.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "A_small", true) || SBStrUtils.stringEquals(name, "Asmall", true))
                  {
                      // Reached by either A_small or Asmall. Both spellings read the same getter.
                      byte[] aSmall = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getA_small();
                      return ValueUtils.toHex(aSmall, aSmall != null ? aSmall.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "K", true))
                  {
                      byte[] k = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getK();
                      return ValueUtils.toHex(k, k != null ? k.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "B", true))
                  {
                      byte[] b = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getB();
                      return ValueUtils.toHex(b, b != null ? b.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "B_small", true) || SBStrUtils.stringEquals(name, "Bsmall", true))
                  {
                      // Reached by either B_small or Bsmall. Both spellings read the same getter.
                      byte[] bSmall = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getB_small();
                      return ValueUtils.toHex(bSmall, bSmall != null ? bSmall.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "V", true))
                  {
                      byte[] v = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getV();
                      return ValueUtils.toHex(v, v != null ? v.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "U", true))
                  {
                      byte[] u = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getU();
                      return ValueUtils.toHex(u, u != null ? u.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "S", true))
                  {
                      byte[] s = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getS();
                      return ValueUtils.toHex(s, s != null ? s.length : 0);
                  }
                  else
                  {
                      ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                      throw null;
                  }
              }
              else if (this.key.getKeyMaterial() instanceof TElEdDSAKeyMaterial)
              {
                  // EdDSA keys expose only the two shares. Everything else, including X and Y, is
                  // rejected with 0x100004.
                  if (SBStrUtils.stringEquals(name, "PublicShare", true))
                  {
                      byte[] publicShare = ((TElEdDSAKeyMaterial) this.key.getKeyMaterial()).getPublicShare();
                      return ValueUtils.toHex(publicShare, publicShare != null ? publicShare.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "SecretShare", true))
                  {
                      byte[] secretShare = ((TElEdDSAKeyMaterial) this.key.getKeyMaterial()).getSecretShare();
                      return ValueUtils.toHex(secretShare, secretShare != null ? secretShare.length : 0);
                  }
                  else
                  {
                      ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                      throw null;
                  }
              }
              else if (this.key.getKeyMaterial() instanceof TElGOST94KeyMaterial)
              {
                  // GOST94 keys return the parameter-set values as hex of their raw bytes, not as
                  // decoded identifiers.
                  if (SBStrUtils.stringEquals(name, "P", true))
                  {
                      byte[] p = ((TElGOST94KeyMaterial) this.key.getKeyMaterial()).getP();
                      return ValueUtils.toHex(p, p != null ? p.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "Q", true))
                  {
                      byte[] q = ((TElGOST94KeyMaterial) this.key.getKeyMaterial()).getQ();
                      return ValueUtils.toHex(q, q != null ? q.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "A", true))
                  {
                      byte[] a = ((TElGOST94KeyMaterial) this.key.getKeyMaterial()).getA();
                      return ValueUtils.toHex(a, a != null ? a.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "Y", true))
                  {
                      byte[] y = ((TElGOST94KeyMaterial) this.key.getKeyMaterial()).getY();
                      return ValueUtils.toHex(y, y != null ? y.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "X", true))
                  {
                      byte[] x = ((TElGOST94KeyMaterial) this.key.getKeyMaterial()).getX();
                      return ValueUtils.toHex(x, x != null ? x.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "ParamSet", true))
                  {
                      byte[] paramSet = ((TElGOST94KeyMaterial) this.key.getKeyMaterial()).getParamSet();
                      return ValueUtils.toHex(paramSet, paramSet != null ? paramSet.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "DigestParamSet", true))
                  {
                      byte[] digestParamSet = ((TElGOST94KeyMaterial) this.key.getKeyMaterial()).getDigestParamSet();
                      return ValueUtils.toHex(digestParamSet, digestParamSet != null ? digestParamSet.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "EncryptionParamSet", true))
                  {
                      byte[] encryptionParamSet = ((TElGOST94KeyMaterial) this.key.getKeyMaterial()).getEncryptionParamSet();
                      return ValueUtils.toHex(encryptionParamSet, encryptionParamSet != null ? encryptionParamSet.length : 0);
                  }
                  else
                  {
                      ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                      throw null;
                  }
              }
              else if (this.key.getKeyMaterial() instanceof TElGOST2001KeyMaterial)
              {
                  // GOST2001 keys accept Q, D and the three parameter sets. P, X and Y are not
                  // answered here.
                  if (SBStrUtils.stringEquals(name, "Q", true))
                  {
                      byte[] q = ((TElGOST2001KeyMaterial) this.key.getKeyMaterial()).getQ();
                      return ValueUtils.toHex(q, q != null ? q.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "D", true))
                  {
                      byte[] d = ((TElGOST2001KeyMaterial) this.key.getKeyMaterial()).getD();
                      return ValueUtils.toHex(d, d != null ? d.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "ParamSet", true))
                  {
                      byte[] paramSet = ((TElGOST2001KeyMaterial) this.key.getKeyMaterial()).getParamSet();
                      return ValueUtils.toHex(paramSet, paramSet != null ? paramSet.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "DigestParamSet", true))
                  {
                      byte[] digestParamSet = ((TElGOST2001KeyMaterial) this.key.getKeyMaterial()).getDigestParamSet();
                      return ValueUtils.toHex(digestParamSet, digestParamSet != null ? digestParamSet.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "EncryptionParamSet", true))
                  {
                      byte[] encryptionParamSet = ((TElGOST2001KeyMaterial) this.key.getKeyMaterial()).getEncryptionParamSet();
                      return ValueUtils.toHex(encryptionParamSet, encryptionParamSet != null ? encryptionParamSet.length : 0);
                  }
                  else
                  {
                      ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                      throw null;
                  }
              }
              else
              {
                  // Public-key material of any class not tested above gets 0x100002, the same code
                  // as a missing key.
                  ValueUtils.throwHexError(0x100002, "Unsupported key type");
                  throw null;
              }
          }
          else if (this.key.getKeyMaterial() instanceof TElSymmetricKeyMaterial)
          {
              // Symmetric keys accept only IV beyond the Handle, PubHandle and Label names tested
              // at the top.
              if (SBStrUtils.stringEquals(name, "IV", true))
              {
                  byte[] iv = ((TElSymmetricKeyMaterial) this.key.getKeyMaterial()).getIV();
                  return ValueUtils.toHex(iv, iv != null ? iv.length : 0);
              }
              else
              {
                  ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                  throw null;
              }
          }
          else if (this.key.getKeyMaterial() instanceof TElHMACKeyMaterial)
          {
              // HMAC keys accept only Nonce beyond the Handle, PubHandle and Label names tested at
              // the top.
              if (SBStrUtils.stringEquals(name, "Nonce", true))
              {
                  byte[] nonce = ((TElHMACKeyMaterial) this.key.getKeyMaterial()).getNonce();
                  return ValueUtils.toHex(nonce, nonce != null ? nonce.length : 0);
              }
              else
              {
                  ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                  throw null;
              }
          }
          else
          {
              // Key material that is neither public-key, symmetric nor HMAC is rejected here with
              // 0x100002.
              ValueUtils.throwHexError(0x100002, "Unsupported key type");
              throw null;
          }
    }
}
