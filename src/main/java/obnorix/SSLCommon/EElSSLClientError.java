/*
 * Exception type in the EElSSLError family that adds no fields or behaviour. Every constructor
 * passes its arguments unchanged to the EElSSLError constructor with the same parameter list, so
 * code, subcode, message, subject and parameters arrive exactly as given. Callers can catch this
 * class on its own, or catch EElSSLError to include its siblings.
 */
package obnorix.SSLCommon;

public class EElSSLClientError extends EElSSLError
{
   /**
    * Runs once, when the class is initialised. EElSSLError's static block runs before it, because
    * a superclass is always initialised first.
    */
   static 
   {
      fpc_init_typed_consts_helper();
   }

   public EElSSLClientError()
   {
      super();
   }

   public EElSSLClientError(int code, String message)
   {
      super(code, message);
   }

   public EElSSLClientError(int code, String message, String subject)
   {
      super(code, message, subject);
   }

   /**
    * The order of argument types picks the overload: code, message, subject, extCode here, against
    * code, message, param1, subject further down.
    */
   public EElSSLClientError(int code, String message, String subject, int extCode)
   {
      super(code, message, subject, extCode);
   }

   public EElSSLClientError(int code, String message, String subject, String state)
   {
      super(code, message, subject, state);
   }
   
   
   public EElSSLClientError(String message, Object[] args)
   {
      super(message, args);
   }

   /**
    * A bare null argument matches both this and the Throwable constructor and will not compile;
    * cast it to pick one.
    */
   public EElSSLClientError(String message)
   {
      super(message);
   }

   public EElSSLClientError(String message, Throwable th)
   {
      super(message, th);
   }

   public EElSSLClientError(Throwable th)
   {
      super(th);
   }

   /**
    * A literal null as the third argument is ambiguous between this and the subject overload; cast
    * it to String or Exception.
    */
   public EElSSLClientError(int code, String message, Exception inner)
   {
      super(code, message, inner);
   }

   public EElSSLClientError(int code, String message, int param)
   {
      super(code, message, param);
   }

   /**
    * Chosen only when the third argument's static type is boolean; an int selects the int-param
    * overload above.
    */
   public EElSSLClientError(int code, String message, boolean param)
   {
      super(code, message, param);
   }

   public EElSSLClientError(int code, String message, int param1, int param2)
   {
      super(code, message, param1, param2);
   }

   public EElSSLClientError(int code,  String message, String subject, int param1, int param2)
   {
      super(code, message, subject, param1, param2);
   }

   public EElSSLClientError(int code, String message, int param1, String subject)
   {
      super(code, message, param1, subject);
   }

   public EElSSLClientError(int code, String message, int param1, int param2, int param3)
   {
      super(code, message, param1, param2, param3);
   }

   public EElSSLClientError(int code, String message, int param1, int param2, int param3, int param4)
   {
      super(code, message, param1, param2, param3, param4);
   }

   /**
    * Two leading ints, code then subcode, separate this group from the code, message, param
    * overloads.
    */
   public EElSSLClientError(int code, int subcode, String message)
   {
      super(code, subcode, message);
   }

   public EElSSLClientError(int code, int subcode, String message, int param1)
   {
      super(code, subcode, message, param1);
   }

   public EElSSLClientError(int code, int subcode, String message, int param1, int param2)
   {
      super(code, subcode, message, param1, param2);
   }

   public EElSSLClientError(int code, int subcode, String message, int param1, String subject)
   {
      super(code, subcode, message, param1, subject);
   }

   public EElSSLClientError(int code, int subcode, String message, String subject)
   {
      super(code, subcode, message, subject);
   }

   public EElSSLClientError(int code, int subcode, String message, String subject, String extInfo)
   {
      super(code, subcode, message, subject, extInfo);
   }

   /**
    * Empty body, so the static block's call has no effect.
    */
   public static void fpc_init_typed_consts_helper()
   {
      ;
   }

}
