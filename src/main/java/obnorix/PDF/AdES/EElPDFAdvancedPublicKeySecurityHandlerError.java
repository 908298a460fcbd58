/*
 * Exception type for the advanced public-key PDF security handler. Every constructor passes its
 * arguments unchanged to the matching constructor of EElPDFPublicKeySecurityHandlerError, and the
 * class adds no fields or behaviour of its own. Because it is a subclass, callers can catch these
 * errors apart from base-handler errors, or catch both through the base type. The static block
 * runs once when the class loads and calls a helper whose body is empty.
 */
package obnorix.PDF.AdES;

import obnorix.PDF.EElPDFPublicKeySecurityHandlerError;

public class EElPDFAdvancedPublicKeySecurityHandlerError extends EElPDFPublicKeySecurityHandlerError {

   /**
    * Codes, messages and the other arguments are kept and interpreted only by the superclass; this
    * subclass never reads them.
    */
   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int fine, String message) {
      super(code, fine, message);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int fine, String message, int baseCode) {
      super(code, fine, message, baseCode);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int fine, String message, int baseCode, int status) {
      super(code, fine, message, baseCode, status);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int fine, String message, int baseCode, String sub) {
      super(code, fine, message, baseCode, sub);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int fine, String message, String suffix) {
      super(code, fine, message, suffix);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int fine, String message, String suffix, String sub) {
      super(code, fine, message, suffix, sub);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message) {
      super(code, message);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, int baseCode) {
      super(code, message, baseCode);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, int baseCode, int status) {
      super(code, message, baseCode, status);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, int baseCode, int status, int size) {
      super(code, message, baseCode, status, size);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, int baseCode, int status, int size, int pos) {
      super(code, message, baseCode, status, size, pos);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, int baseCode, String sub) {
      super(code, message, baseCode, sub);
   }

   /**
    * Here the cause is typed Exception, while the String-plus-cause overload below accepts any
    * Throwable.
    */
   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, Exception cause) {
      super(code, message, cause);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, String suffix) {
      super(code, message, suffix);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, String suffix, int status) {
      super(code, message, suffix, status);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, String suffix, int status, int size) {
      super(code, message, suffix, status, size);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, String suffix, String sub) {
      super(code, message, suffix, sub);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, boolean incomplete) {
      super(code, message, incomplete);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(String message) {
      super(message);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * The message and the argument array are handed to the superclass together; any formatting of
    * the message with them happens there.
    */
   public EElPDFAdvancedPublicKeySecurityHandlerError(String message, Object[] args) {
      super(message, args);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(Throwable cause) {
      super(cause);
   }

   /**
    * No explicit super call here, so Java calls the superclass no-argument constructor.
    */
   public EElPDFAdvancedPublicKeySecurityHandlerError() {
   }

   /**
    * Empty body, so the static block that calls it has no effect beyond loading the class.
    */
   public static void fpc_init_typed_consts_helper() {
   }

   static {
      fpc_init_typed_consts_helper();
   }
}
