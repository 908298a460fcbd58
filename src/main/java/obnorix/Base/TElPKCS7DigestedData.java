/*
 * Holds the fields of a PKCS#7 digested-data structure: version, digest algorithm and its
 * parameters, content, and digest value. Setters store the result of cloneArray, getters return
 * the stored arrays directly, and Destroy releases the four arrays before the base teardown.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS7DigestedData  extends   DestructibleObject 
{
  int FVersion;
  byte[] FDigestAlgorithm;
  byte[] FDigestAlgorithmParams;
  byte[] FContent;
  byte[] FDigest;
  @Override
  public void Destroy() 
{

  // Each array sits in a one-slot holder so that releaseArrays can process all four in one call;
  // each field then takes back whatever its slot holds.
  byte[][] __temp_array1 = new byte[1][];
  ArrayHelper.initArray(__temp_array1, 0);
  __temp_array1[0] = FDigestAlgorithm;
  byte[][] __temp_array2 = new byte[1][];
  ArrayHelper.initArray(__temp_array2, 0);
  __temp_array2[0] = FDigestAlgorithmParams;
  byte[][] __temp_array3 = new byte[1][];
  ArrayHelper.initArray(__temp_array3, 0);
  __temp_array3[0] = FContent;
  byte[][] __temp_array4 = new byte[1][];
  ArrayHelper.initArray(__temp_array4, 0);
  __temp_array4[0] = FDigest;
  SBUtils.releaseArrays(__temp_array1,__temp_array2,__temp_array3,__temp_array4);
  FDigestAlgorithm = __temp_array1[0];
  FDigestAlgorithmParams = __temp_array2[0];
  FContent = __temp_array3[0];
  FDigest = __temp_array4[0];
  super.Destroy();
}

  /**
   * Stores the result of cloneArray instead of value itself; the other setters follow the same
   * pattern.
   */
  public final void setContent(byte[] value) 
{
FContent = SBBufferUtils.cloneArray(value);
}

  public final void setDigest(byte[] value) 
{
FDigest = SBBufferUtils.cloneArray(value);
}

  public final void setDigestAlgorithm(byte[] value) 
{
FDigestAlgorithm = SBBufferUtils.cloneArray(value);
}

  public final void setDigestAlgorithmParams(byte[] value) 
{
FDigestAlgorithmParams = SBBufferUtils.cloneArray(value);
}

  public int getVersion(){ return FVersion; }
  public void setVersion(int value){ FVersion = value; }
  public byte[] getDigestAlgorithm(){ return FDigestAlgorithm; }
  public byte[] getDigestAlgorithmParams(){ return FDigestAlgorithmParams; }
  public byte[] getContent(){ return FContent; }
  public byte[] getDigest(){ return FDigest; }
static 
{
fpc_init_typed_consts_helper();
}

public static 	void fpc_init_typed_consts_helper() {}
			
		}
