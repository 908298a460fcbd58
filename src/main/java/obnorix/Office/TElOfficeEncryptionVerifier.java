/*
 * Reads and writes a binary encryption verifier record in a fixed order: a salt length and the
 * salt, a 16-byte encrypted verifier, a verifier hash size, and the encrypted verifier hash.
 * loadFromStream accepts only a salt length of 16. It sizes the hash from
 * FExpectedEncryptedVerifierHashSize when that value is positive, and otherwise from every byte
 * left in the stream, so that value has to be set before loading. saveToStream writes the same
 * fields in the same order.
 */
package obnorix.Office;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeEncryptionVerifier extends TElOfficeBinaryObject
{
  byte[]  FSalt;
  byte[]  FEncryptedVerifier;
  byte[]  FEncryptedVerifierHash;
  /**
   * Kept exactly as read or set and written back unchanged; it never sizes the hash array and is
   * not compared with its length.
   */
  int     FVerifierHashSize;
  /**
   * Zero or negative means the hash takes all remaining stream bytes on load.
   */
  int     FExpectedEncryptedVerifierHashSize;

public TElOfficeEncryptionVerifier()
{
  super();
  FSalt = new byte[0];
  FEncryptedVerifier = new byte[0];
  FEncryptedVerifierHash = new byte[0];
  FVerifierHashSize = 0;
  FExpectedEncryptedVerifierHashSize = 0;
}

public void  Destroy() 
{
  // releaseArray takes its argument by reference, so each field is passed in a one-element holder
  byte[][] SaltRef = {FSalt};
  SBUtils.releaseArray(SaltRef);
  FSalt = SaltRef[0];
  byte[][] VerifierRef = {FEncryptedVerifier};
  SBUtils.releaseArray(VerifierRef);
  FEncryptedVerifier = VerifierRef[0];
  byte[][] VerifierHashRef = {FEncryptedVerifierHash};
  SBUtils.releaseArray(VerifierHashRef);
  FEncryptedVerifierHash = VerifierHashRef[0];
  super.Destroy();
}

public byte[]  getEncryptedVerifier() 
{
  return FEncryptedVerifier;
}

public byte[]  getEncryptedVerifierHash() 
{
  return FEncryptedVerifierHash;
}

public int  getExpectedEncryptedVerifierHashSize() 
{
  return FExpectedEncryptedVerifierHashSize;
}

public byte[]  getSalt() 
{
  return FSalt;
}

public int  getVerifierHashSize() 
{
  return FVerifierHashSize;
}

public void  loadFromStream(TElStream Stream) 
{
  if (Stream == null)
    throw new EElOfficeReadError(733956, "No Stream Available");
  int bsz = readUInt32(Stream);
  if (bsz != 16)
    throw new EElOfficeReadError(733965, "Invalid EncryptionVerifier salt size");
  FSalt = new byte[bsz];
  // A short read fails here rather than leaving part of the salt as zeros.
  if (bsz != Stream.read(FSalt, 0, bsz))
    throw new EElOfficeReadError(733954, "Failed to read value");
  FEncryptedVerifier = new byte[16];
  if (Stream.read(FEncryptedVerifier, 0, 16) != 16)
    throw new EElOfficeReadError(733954, "Failed to read value");
  // This value is stored only; the hash length comes from the branch below.
  FVerifierHashSize = readUInt32(Stream);
  // For example, with an expected size of 32 exactly 32 bytes are read, while with 0 and 20 bytes
  // left in the stream the hash becomes a 20-byte array.
  if (FExpectedEncryptedVerifierHashSize > 0)
    bsz = FExpectedEncryptedVerifierHashSize;
  else
    bsz = (int)SBStreams.streamBytesRemaining(Stream);
  FEncryptedVerifierHash = new byte[bsz];
  // A short read raises an error, so a truncated record is never accepted.
  if (FEncryptedVerifierHash.length != Stream.read(FEncryptedVerifierHash, 0, FEncryptedVerifierHash.length))
    throw new EElOfficeReadError(733954, "Failed to read value");
}

public void  saveToStream(TElStream Stream) 
{
  if (Stream == null)
    throw new EElOfficeWriteError(733956, "No Stream Available");
  // The salt length is taken from the array, so a salt set to any length but 16 is written as-is
  // and would be rejected on a later load.
  getBytes32(Stream, FSalt != null ? FSalt.length : 0);
  Stream.write(FSalt, 0, FSalt != null ? FSalt.length : 0);
  // No length prefix is written, so loadFromStream can read this back only when the array holds
  // exactly 16 bytes.
  Stream.write(FEncryptedVerifier, 0, FEncryptedVerifier != null ? FEncryptedVerifier.length : 0);
  getBytes32(Stream, FVerifierHashSize);
  Stream.write(FEncryptedVerifierHash, 0, FEncryptedVerifierHash != null ? FEncryptedVerifierHash.length : 0);
}

public final void  setEncryptedVerifier(byte[]  Value) 
{
  FEncryptedVerifier = SBBufferUtils.cloneArray(Value);
}

public final void  setEncryptedVerifierHash(byte[]  Value) 
{
  FEncryptedVerifierHash = SBBufferUtils.cloneArray(Value);
}

public void  setExpectedEncryptedVerifierHashSize(int Value) 
{
  FExpectedEncryptedVerifierHashSize = Value;
}

public final void  setSalt(byte[]  Value) 
{
  FSalt = SBBufferUtils.cloneArray(Value);
}

public void  setVerifierHashSize(int Value) 
{
  FVerifierHashSize = Value;
}


}
