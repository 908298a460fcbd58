/*
 * Holds the settings of one cipher suite (algorithm choices plus key, IV, block, hash and padding
 * sizes) in public mutable fields. It copies all of them onto another instance by overriding
 * Copyable's fpcDeepCopy.
 */
package obnorix.SSL.Server;

import app.crypto.support.Copyable;

import obnorix.SSL.TSBDigestAlgorithm;
import obnorix.SSL.TSBEncryptAlgorithm;
import obnorix.SSL.TSBKeyExchangeAlgorithm;
import obnorix.SSL.TSBSignatureAlgorithm;

public final class TSSLCipherSuite extends Copyable
{
   public short Index;
   public byte first;
   public byte second;
   public byte third;
   public boolean Exportable;
   /**
    * Algorithm fields start at NULL or anonymous enum constants rather than null, so they are
    * non-null on a freshly constructed instance.
    */
   public TSBEncryptAlgorithm EncryptAlgorithm = TSBEncryptAlgorithm.eaNULL;
   public TSBDigestAlgorithm DigestAlgorithm = TSBDigestAlgorithm.daNULL;
   public TSBKeyExchangeAlgorithm KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaNULL;
   public int KeyExchangeBits;
   public int KeyExchangeGroup;
   public TSBSignatureAlgorithm SignatureAlgorithm = TSBSignatureAlgorithm.saAnonymous;
   public int PublicKeyBits;
   public int PRFHashAlgorithm;
   public byte HashSize;
   public byte RealHashSize;
   public byte KeySize;
   public byte IVSize;
   public byte BlockSize;
   public byte PaddingSize;
   public boolean AEADCipher;

   @Override
   public final void fpcDeepCopy(Copyable __dest)
   {
      // A destination of another type throws ClassCastException here, and a null destination
      // throws NullPointerException on the next line.
      TSSLCipherSuite tmp = (TSSLCipherSuite)__dest;
      // The mask and cast give back the same value: an Index of -1 masks to 65535 as an int, and
      // the short cast restores -1. The byte fields below behave the same way with 0xff.
      tmp.Index = (short)(Index & 0xffff);
      tmp.first = (byte)(first & 0xff);
      tmp.second = (byte)(second & 0xff);
      tmp.third = (byte)(third & 0xff);
      tmp.Exportable = Exportable;
      // Each enum constant is a single shared instance, so copying the reference is a complete
      // copy.
      tmp.EncryptAlgorithm = EncryptAlgorithm;
      tmp.DigestAlgorithm = DigestAlgorithm;
      tmp.KeyExchangeAlgorithm = KeyExchangeAlgorithm;
      tmp.KeyExchangeBits = (int)KeyExchangeBits;
      tmp.KeyExchangeGroup = (int)KeyExchangeGroup;
      tmp.SignatureAlgorithm = SignatureAlgorithm;
      tmp.PublicKeyBits = (int)PublicKeyBits;
      tmp.PRFHashAlgorithm = PRFHashAlgorithm;
      tmp.HashSize = (byte)(HashSize & 0xff);
      tmp.RealHashSize = (byte)(RealHashSize & 0xff);
      tmp.KeySize = (byte)(KeySize & 0xff);
      tmp.IVSize = (byte)(IVSize & 0xff);
      tmp.BlockSize = (byte)(BlockSize & 0xff);
      tmp.PaddingSize = (byte)(PaddingSize & 0xff);
      tmp.AEADCipher = AEADCipher;
   }

   static
   {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper()
   {
   }
}
