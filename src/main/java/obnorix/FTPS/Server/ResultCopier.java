package obnorix.FTPS.Server;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/*
  Copies a result code and a result string into the caller's output holders.
*/
public abstract class ResultCopier
{
  /**
   * Each value is wrapped in a fresh holder, then deep-copied into the caller's holder.
   */
  public static void copyResults(int resultCode, TSBInteger outParam, String resultString, TSBString outParamStr)
  {
    TSBInteger.assign(resultCode).fpcDeepCopy(outParam);
    TSBString.assign(resultString).fpcDeepCopy(outParamStr);
  }
  
}
