/*
 * Declares an exception type under EElXMLError, so a catch of EElXMLError also receives it. The
 * class keeps no fields, and each constructor forwards to the EElXMLError constructor with
 * identical parameter types. Message, category, code, severity and cause handling therefore all
 * happen in the superclass chain.
 */
package obnorix.XML;

public class EElXMLDecryptionError extends EElXMLError
{
   /**
    * The empty body means only the implicit superclass no-argument constructor runs.
    */
   public EElXMLDecryptionError()
   {
   }

   public EElXMLDecryptionError(String aMessage)
   {
      super(aMessage);
   }

   public EElXMLDecryptionError(int aCategory, String aMessage)
   {
      super(aCategory, aMessage);
   }

   public EElXMLDecryptionError(String aMessage, Throwable cause)
   {
      super(aMessage, cause);
   }

   public EElXMLDecryptionError(String aMessage, Object[] params)
   {
      super(aMessage, params);
   }

   public EElXMLDecryptionError(Throwable cause)
   {
      super(cause);
   }

   public EElXMLDecryptionError(int aCategory, String aMessage, boolean system)
   {
      super(aCategory, aMessage, system);
   }

   /**
    * With a bare null as the third argument, this call is ambiguous against the Exception cause
    * overload and will not compile; cast null to String or Exception.
    */
   public EElXMLDecryptionError(int aCategory, String aMessage, String data)
   {
      super(aCategory, aMessage, data);
   }

   public EElXMLDecryptionError(int aCategory, String aMessage, String data, int aCode)
   {
      super(aCategory, aMessage, data, aCode);
   }

   public EElXMLDecryptionError(int aCategory, String aMessage, String data, int aCode, int aSeverity)
   {
      super(aCategory, aMessage, data, aCode, aSeverity);
   }

   public EElXMLDecryptionError(int aCategory, String aMessage, String data, String source)
   {
      super(aCategory, aMessage, data, source);
   }

   public EElXMLDecryptionError(int aCategory, String aMessage, Exception cause)
   {
      super(aCategory, aMessage, cause);
   }

   public EElXMLDecryptionError(int aCategory, String aMessage, int code)
   {
      super(aCategory, aMessage, code);
   }

   public EElXMLDecryptionError(int aCategory, String aMessage, int subCode, int code)
   {
      super(aCategory, aMessage, subCode, code);
   }

   public EElXMLDecryptionError(int aCategory, String aMessage, int subCode, int code, int severity)
   {
      super(aCategory, aMessage, subCode, code, severity);
   }

   public EElXMLDecryptionError(int aCategory, String aMessage, int param1, int param2, int param3, int param4)
   {
      super(aCategory, aMessage, param1, param2, param3, param4);
   }

   public EElXMLDecryptionError(int aCategory, String aMessage, int subCode, String data)
   {
      super(aCategory, aMessage, subCode, data);
   }

   /**
    * Category comes first and code second, both before the message. The similar (category,
    * message, code) overload takes the message in the middle, so argument order decides which one
    * is called.
    */
   public EElXMLDecryptionError(int category, int code, String aMessage)
   {
      super(category, code, aMessage);
   }

   public EElXMLDecryptionError(int category, int subCode, String aMessage, int code)
   {
      super(category, subCode, aMessage, code);
   }

   public EElXMLDecryptionError(int category, int subCode, String aMessage, int code, int severity)
   {
      super(category, subCode, aMessage, code, severity);
   }

   public EElXMLDecryptionError(int category, int subCode, String aMessage, String data)
   {
      super(category, subCode, aMessage, data);
   }

   public EElXMLDecryptionError(int category, int subCode, String aMessage, String data, String source)
   {
      super(category, subCode, aMessage, data, source);
   }

   /**
    * The int placed after the message is passed on as param1, ahead of the data string.
    */
   public EElXMLDecryptionError(int category, int subCode, String aMessage, int param1, String data)
   {
      super(category, subCode, aMessage, param1, data);
   }

   /**
    * Class loading calls an empty helper, so nothing is initialized here.
    */
   static
   {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper()
   {
   }
}
