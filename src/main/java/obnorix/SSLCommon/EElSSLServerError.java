/*
 * Exception type derived from EElSSLError that adds no fields or behaviour of its own. Each
 * constructor hands its arguments unchanged to the matching EElSSLError constructor, so all stored
 * values come straight from the caller. Catching EElSSLServerError selects only this type, while
 * catching EElSSLError also takes in the client and secure variants.
 */
package obnorix.SSLCommon;

public class EElSSLServerError extends EElSSLError
{
   /**
    * Runs once, at class initialisation. EElSSLError's static block has already run by then,
    * because superclasses initialise first.
    */
   static 
   {
      fpc_init_typed_consts_helper();
   }

   public EElSSLServerError()
   {
      super();
   }

   public EElSSLServerError(int code, String message)
   {
      super(code, message);
   }

   public EElSSLServerError(int code, String message, String subject)
   {
      super(code, message, subject);
   }

   /**
    * Argument order selects between this (subject, then extCode) and the (param1, then subject)
    * overload below.
    */
   public EElSSLServerError(int code, String message, String subject, int extCode)
   {
      super(code, message, subject, extCode);
   }

   public EElSSLServerError(int code, String message, String subject, String state)
   {
      super(code, message, subject, state);
   }
   
   
   public EElSSLServerError(String message, Object[] args)
   {
      super(message, args);
   }

   /**
    * Passing a bare null is ambiguous with the Throwable constructor and fails to compile; cast it
    * to String or Throwable.
    */
   public EElSSLServerError(String message)
   {
      super(message);
   }

   public EElSSLServerError(String message, Throwable th)
   {
      super(message, th);
   }

   public EElSSLServerError(Throwable th)
   {
      super(th);
   }

   /**
    * A null literal in third position matches both this and the String subject overload; a cast is
    * required.
    */
   public EElSSLServerError(int code, String message, Exception inner)
   {
      super(code, message, inner);
   }

   public EElSSLServerError(int code, String message, int param)
   {
      super(code, message, param);
   }

   /**
    * Only a boolean third argument reaches this one; an int goes to the int-param constructor.
    */
   public EElSSLServerError(int code, String message, boolean param)
   {
      super(code, message, param);
   }

   public EElSSLServerError(int code, String message, int param1, int param2)
   {
      super(code, message, param1, param2);
   }

   public EElSSLServerError(int code,  String message, String subject, int param1, int param2)
   {
      super(code, message, subject, param1, param2);
   }

   public EElSSLServerError(int code, String message, int param1, String subject)
   {
      super(code, message, param1, subject);
   }

   public EElSSLServerError(int code, String message, int param1, int param2, int param3)
   {
      super(code, message, param1, param2, param3);
   }

   public EElSSLServerError(int code, String message, int param1, int param2, int param3, int param4)
   {
      super(code, message, param1, param2, param3, param4);
   }

   /**
    * Two ints, code and subcode, come before the message in this group, which is what separates it
    * from the code, message, param overloads.
    */
   public EElSSLServerError(int code, int subcode, String message)
   {
      super(code, subcode, message);
   }

   public EElSSLServerError(int code, int subcode, String message, int param1)
   {
      super(code, subcode, message, param1);
   }

   public EElSSLServerError(int code, int subcode, String message, int param1, int param2)
   {
      super(code, subcode, message, param1, param2);
   }

   public EElSSLServerError(int code, int subcode, String message, int param1, String subject)
   {
      super(code, subcode, message, param1, subject);
   }

   public EElSSLServerError(int code, int subcode, String message, String subject)
   {
      super(code, subcode, message, subject);
   }

   public EElSSLServerError(int code, int subcode, String message, String subject, String extInfo)
   {
      super(code, subcode, message, subject, extInfo);
   }

   /**
    * Empty, so the static block's call changes nothing.
    */
   public static void fpc_init_typed_consts_helper()
   {
      ;
   }

}
