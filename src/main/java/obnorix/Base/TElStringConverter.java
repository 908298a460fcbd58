/*
 * Holds a default charset name and declares conversions between strings, UTF-8 bytes and
 * wide-string bytes, but here every conversion method and setDefCharset only throws
 * EElUnicodeError. Only getDefCharset returns normally, reporting FDefCharset.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElStringConverter extends DestructibleObject {
   protected String FDefCharset;

   public static void fpc_init_typed_consts_helper(){
   }

   
   public TElStringConverter() {
      // Nothing else in this class assigns FDefCharset, since setDefCharset always throws, so
      // getDefCharset returns this empty string.
      FDefCharset = "";
   }
   
   public byte[] strToWideStr(String s) {
      throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
   }

   
   public String wideStrToStr(byte[] ws) {
      throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
   }

   
   public byte[] strToUtf8(String s) {
      throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
   }

   
   public String utf8ToStr(byte[] utf8) {
      throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
   }

   public void setDefCharset(String value) {
      throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
   }

   
   public String getDefCharset() {
      String result = "";
      result = FDefCharset;
      return result;
   }

   
   static {
      fpc_init_typed_consts_helper();
   }

}
