/*
 * Wraps a TElPKCS7EncryptedContent owned by this object and serialises the encrypted-data
 * structure through the owning TElPKCS7Message. saveToBuffer needs FOwner to be set, since the
 * encoding itself comes from FOwner.saveEncryptedData.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS7EncryptedData  extends   DestructibleObject 
{
  int FVersion;
  TElPKCS7EncryptedContent FEncryptedContent;
  TElPKCS7Message FOwner;

@Override
public void Destroy() 
{
  {Object[] content = {FEncryptedContent}; SBUtils.freeAndNil(content); FEncryptedContent = (TElPKCS7EncryptedContent)content[0];}
  super.Destroy();
}

  /**
   * Builds a tag and encodes its field 0 into a scratch array of ABufferSize[0] bytes, copying it
   * to ABuffer[0] at aOffset only on success. ABufferSize[0] receives the size reported by the
   * field's saveToBuffer either way. Returns false if the tag has no fields.
   */
  public final boolean saveToBuffer(byte[][] ABuffer, int aOffset, int[] ABufferSize) 
{
boolean Result = false;
byte[] s = new byte[0];
TElASN1CustomTag e = null;
TElASN1ConstrainedTag ATag;
ATag = TElASN1ConstrainedTag.createInstance();
try
  {
  Result = false;
  FOwner.saveEncryptedData(ATag);
  if (ATag.getCount() > 0)
    {
    s = (byte[])ArrayHelper.setLength(s,new byte[ABufferSize[0]],false,true);
    e = ATag.getField(0);
    byte[][] __temp_array1 = new byte[1][];
    ArrayHelper.initArray(__temp_array1, 0);
    __temp_array1[0] = s;
    int[] __temp_arr2 = {ABufferSize[0]};
    Result = e.saveToBuffer(__temp_array1,__temp_arr2);
    s = __temp_array1[0];
    ABufferSize[0] = __temp_arr2[0];
    if (Result)
      {
      SBBufferUtils.sbMove(s,0,ABuffer[0],aOffset,ABufferSize[0]);
}
    byte[][] __temp_array3 = new byte[1][];
    ArrayHelper.initArray(__temp_array3, 0);
    __temp_array3[0] = s;
    SBUtils.releaseArray(__temp_array3);
}

}
finally
  {
{Object[] tag = {ATag}; SBUtils.freeAndNil(tag); ATag = (TElASN1ConstrainedTag)tag[0];}
}
return Result;
}

  public int getVersion(){ return FVersion; }
  public void setVersion(int value){ FVersion = value; }
  public TElPKCS7EncryptedContent getEncryptedContent(){ return FEncryptedContent; }
public TElPKCS7EncryptedData() 
{
  super();

  // The encrypted content is created here and freed in Destroy.
  FEncryptedContent = new obnorix.Base.TElPKCS7EncryptedContent();
}

static 
{
fpc_init_typed_consts_helper();
}

public static 	void fpc_init_typed_consts_helper() {}
			
		}
