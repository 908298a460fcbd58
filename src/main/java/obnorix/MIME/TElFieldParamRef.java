/*
 * Holds one TElFieldParam, copying it in and out with fpcDeepCopy, so neither constructor,
 * getValue nor setValue stores or returns the caller's object or the held one.
 */
package obnorix.MIME;

import app.crypto.support.DestructibleObject;

public class TElFieldParamRef extends DestructibleObject {
TElFieldParam FValue;
public TElFieldParamRef() {
FValue = new TElFieldParam();
}

public TElFieldParamRef(TElFieldParam AValue)  
{
TElFieldParam valCopy;
valCopy = new TElFieldParam();
AValue.fpcDeepCopy(valCopy);
FValue = new TElFieldParam();
valCopy.fpcDeepCopy(FValue);
}

public TElFieldParam getValue()
{
TElFieldParam result;
result = new TElFieldParam();
FValue.fpcDeepCopy(result);

return result;
}

public void setValue(TElFieldParam AValue)
{
AValue.fpcDeepCopy(FValue);

}

}
