/*
 * Declares byte constants numbered 0 to 9 whose names carry ranges up to 92160, a pool cleanup
 * timeout, and the byte-array Class, which is looked up once when the class loads.
 */
package obnorix.Base;

public final class SBMemoryManager
{
 
  static final byte Key_0_0 = 0;
  static final byte Key_10241_30720 = 8;
  static final byte Key_1025_2048 = 5;
  static final byte Key_129_256 = 2;
  static final byte Key_1_128 = 1;
  static final byte Key_2049_4096 = 6;
  static final byte Key_257_512 = 3;
  static final byte Key_30721_92160 = 9;
  static final byte Key_4097_10240 = 7;
  static final byte Key_513_1024 = 4;
  static final short POOL_CLEANUP_TIMEOUT = 10000;
  
  static java.lang.Class Arr1JByteClass;
  static 
  {
    try
    {
      Arr1JByteClass=java.lang.Class.forName("[B");
    }
    catch (Throwable E)
    {
      // A failed lookup escapes the static initializer, so the class fails to initialize.
      throw rethrow(E);
    };
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
  
}
