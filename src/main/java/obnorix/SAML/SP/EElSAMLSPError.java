/*
 * Defines an exception type whose every constructor forwards its arguments unchanged to the
 * matching EElSAMLError constructor, so all message and code handling comes from that parent. The
 * overloads fall into groups: a code with sub-code and message plus up to two extra values; a code
 * with message plus up to four extra values, a cause or a flag; and message-only, cause-only and
 * no-argument forms. The static initializer runs fpc_init_typed_consts_helper, which is empty
 * here, when the class loads.
 */
package obnorix.SAML.SP;

import obnorix.SAML.EElSAMLError;

public class EElSAMLSPError extends EElSAMLError {
   static {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }

   public EElSAMLSPError(int code, int subCode, String message) {
      super(code, subCode, message);
   }

   public EElSAMLSPError(int code, int subCode, String message, int arg1) {
      super(code, subCode, message, arg1);
   }

   public EElSAMLSPError(int code, int subCode, String message, int arg1, int arg2) {
      super(code, subCode, message, arg1, arg2);
   }

   public EElSAMLSPError(int code, int subCode, String message, int arg1, String arg2) {
      super(code, subCode, message, arg1, arg2);
   }

   public EElSAMLSPError(int code, int subCode, String message, String arg1) {
      super(code, subCode, message, arg1);
   }

   public EElSAMLSPError(int code, int subCode, String message, String arg1, String arg2) {
      super(code, subCode, message, arg1, arg2);
   }

   public EElSAMLSPError(int code, String message) {
      super(code, message);
   }

   public EElSAMLSPError(int code, String message, int arg1) {
      super(code, message, arg1);
   }

   public EElSAMLSPError(int code, String message, int arg1, int arg2) {
      super(code, message, arg1, arg2);
   }

   public EElSAMLSPError(int code, String message, int arg1, int arg2, int arg3) {
      super(code, message, arg1, arg2, arg3);
   }

   public EElSAMLSPError(int code, String message, int arg1, int arg2, int arg3, int arg4) {
      super(code, message, arg1, arg2, arg3, arg4);
   }

   public EElSAMLSPError(int code, String message, int arg1, String arg2) {
      super(code, message, arg1, arg2);
   }

   /**
    * A null literal as the third argument fails to compile, since it fits both this overload and
    * the String one at the same position; cast it to pick one.
    */
   public EElSAMLSPError(int code, String message, Exception cause) {
      super(code, message, cause);
   }

   public EElSAMLSPError(int code, String message, String arg1) {
      super(code, message, arg1);
   }

   public EElSAMLSPError(int code, String message, String arg1, int arg2) {
      super(code, message, arg1, arg2);
   }

   public EElSAMLSPError(int code, String message, String arg1, int arg2, int arg3) {
      super(code, message, arg1, arg2, arg3);
   }

   public EElSAMLSPError(int code, String message, String arg1, String arg2) {
      super(code, message, arg1, arg2);
   }

   public EElSAMLSPError(int code, String message, boolean flag) {
      super(code, message, flag);
   }

   public EElSAMLSPError(String message) {
      super(message);
   }

   public EElSAMLSPError(String message, Throwable cause) {
      super(message, cause);
   }

   public EElSAMLSPError(String message, Object[] args) {
      super(message, args);
   }

   public EElSAMLSPError(Throwable cause) {
      super(cause);
   }

   /**
    * This constructor relies on the implicit super() call, so EElSAMLError must keep a no-argument
    * constructor.
    */
   public EElSAMLSPError() {
   }
}
