/*
 * Exception type under EElSSLError with no fields or behaviour of its own. Each constructor
 * forwards its arguments unchanged to the EElSSLError constructor with the same parameters, so the
 * stored values come exactly from the caller. A handler can catch this class alone, or catch
 * EElSSLError to include the other SSL errors too.
 */
package obnorix.SSLCommon;

public class EElSecureClientError extends EElSSLError
{
   /**
    * Executes once, when the class is initialised. EElSSLError's static block runs earlier, since
    * a superclass is initialised first.
    */
   static 
   {
      fpc_init_typed_consts_helper();
   }

   public EElSecureClientError()
   {
      super();
   }

   public EElSecureClientError(int code, String message)
   {
      super(code, message);
   }

   public EElSecureClientError(int code, String message, String subject)
   {
      super(code, message, subject);
   }

   /**
    * Argument order decides the overload: subject then extCode here, param1 then subject in the
    * constructor further down.
    */
   public EElSecureClientError(int code, String message, String subject, int extCode)
   {
      super(code, message, subject, extCode);
   }

   public EElSecureClientError(int code, String message, String subject, String state)
   {
      super(code, message, subject, state);
   }
   
   
   public EElSecureClientError(String message, Object[] args)
   {
      super(message, args);
   }

   /**
    * A plain null argument fits both this and the Throwable constructor, so it will not compile
    * without a cast.
    */
   public EElSecureClientError(String message)
   {
      super(message);
   }

   public EElSecureClientError(String message, Throwable th)
   {
      super(message, th);
   }

   public EElSecureClientError(Throwable th)
   {
      super(th);
   }

   /**
    * A null literal as third argument cannot choose between Exception inner and String subject; it
    * needs a cast.
    */
   public EElSecureClientError(int code, String message, Exception inner)
   {
      super(code, message, inner);
   }

   public EElSecureClientError(int code, String message, int param)
   {
      super(code, message, param);
   }

   /**
    * Picked only for a boolean third argument; an int picks the int-param constructor.
    */
   public EElSecureClientError(int code, String message, boolean param)
   {
      super(code, message, param);
   }

   public EElSecureClientError(int code, String message, int param1, int param2)
   {
      super(code, message, param1, param2);
   }

   public EElSecureClientError(int code,  String message, String subject, int param1, int param2)
   {
      super(code, message, subject, param1, param2);
   }

   public EElSecureClientError(int code, String message, int param1, String subject)
   {
      super(code, message, param1, subject);
   }

   public EElSecureClientError(int code, String message, int param1, int param2, int param3)
   {
      super(code, message, param1, param2, param3);
   }

   public EElSecureClientError(int code, String message, int param1, int param2, int param3, int param4)
   {
      super(code, message, param1, param2, param3, param4);
   }

   /**
    * This group takes code and subcode as two leading ints before the message, which keeps it
    * apart from the code, message, param overloads.
    */
   public EElSecureClientError(int code, int subcode, String message)
   {
      super(code, subcode, message);
   }

   public EElSecureClientError(int code, int subcode, String message, int param1)
   {
      super(code, subcode, message, param1);
   }

   public EElSecureClientError(int code, int subcode, String message, int param1, int param2)
   {
      super(code, subcode, message, param1, param2);
   }

   public EElSecureClientError(int code, int subcode, String message, int param1, String subject)
   {
      super(code, subcode, message, param1, subject);
   }

   public EElSecureClientError(int code, int subcode, String message, String subject)
   {
      super(code, subcode, message, subject);
   }

   public EElSecureClientError(int code, int subcode, String message, String subject, String extInfo)
   {
      super(code, subcode, message, subject, extInfo);
   }

   /**
    * Its body is empty, so the static block's call does nothing.
    */
   public static void fpc_init_typed_consts_helper()
   {
      ;
   }

}
