/*
 * Builds DES-labelled TElSymmetricCrypto objects through run-time class dispatch. Each create
 * packs dynamicType, the name create__fpcvirtualclassmethod__ and an explicit parameter type list
 * into a typed invoker, copies that invoker into a fresh one with fpcDeepCopy, and calls invoke.
 * invoke boxes the remaining arguments into an Object array and casts the result back. Each
 * create__fpcvirtualclassmethod__ overload runs the constructor with the same argument list, and
 * each constructor passes its arguments to the superclass. The getDefaultKeyAndBlockLengths and
 * isAlgorithmSupported pairs forward unchanged to the TElSymmetricCrypto methods of the same name.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Declares no fields of its own. The eight constructors with arguments match one to one the eight
 * create and create__fpcvirtualclassmethod__ pairs below.
 */
public class TElDESSymmetricCrypto extends TElSymmetricCrypto {
   /**
    * Arguments reach the superclass exactly as given; key and block lengths are not range-checked
    * here.
    */
   public TElDESSymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      super(keyLength, blockLength, mode, provider);
   }

   /**
    * The target is looked up through dynamicType, not through this class, so which method runs
    * depends on the class the caller passes in.
    */
   public static TElDESSymmetricCrypto create(Class dynamicType, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      // resolves create__fpcvirtualclassmethod__ on the dynamic class and calls it
      final CreateKeyBlockProvider fpcVirtualInvoker1 =
         new CreateKeyBlockProvider(dynamicType, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
      // The invoker that is actually called is created empty, because the no-argument constructor
      // takes no class, name or types.
      final CreateKeyBlockProvider  invoker; invoker = new CreateKeyBlockProvider();
      // The lookup data is copied into the empty invoker here, so this copy must happen before
      // invoke on the next line.
      fpcVirtualInvoker1.fpcDeepCopy(invoker);
      // Only the arguments after dynamicType are passed; the leading Class entry in the type array
      // stands for the target's dynamicType parameter.
      return invoker.invoke(keyLength, blockLength, mode, provider);
   }

   /**
    * Ignores dynamicType: whatever class the lookup went through, this body constructs a
    * TElDESSymmetricCrypto.
    */
   public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class dynamicType, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
   {
      return new TElDESSymmetricCrypto(keyLength, blockLength, mode, provider);
   }

   /**
    * Passes the caller's dynamicType through rather than this class. The method returns nothing,
    * and l is handed on as the same reference.
    */
   public static void getDefaultKeyAndBlockLengths(Class dynamicType, int keyLen, TElSymmetricKeyAndBlockLengths l, TElCustomCryptoProvider provider) {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths(dynamicType, keyLen, l, provider); 
   }

   /**
    * Calls the superclass's suffixed variant, not the plain method above, so each member of the
    * pair forwards on its own.
    */
   public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class dynamicType, int keyLen, TElSymmetricKeyAndBlockLengths l, TElCustomCryptoProvider provider) {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(dynamicType, keyLen, l, provider);
   }

   /**
    * The answer is exactly the superclass result for the same dynamicType, keyLen and provider; no
    * DES-specific check is made here.
    */
   public static boolean isAlgorithmSupported(Class dynamicType, int keyLen, TElCustomCryptoProvider provider) {
      return TElSymmetricCrypto.isAlgorithmSupported(dynamicType, keyLen, provider); 
   }

   /**
    * Forwards to the superclass's suffixed variant with the arguments unchanged.
    */
   public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class dynamicType, int keyLen, TElCustomCryptoProvider provider) {
      return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(dynamicType, keyLen, provider);
   }

   /**
    * Same as the first constructor, but a provider manager also goes to the superclass; neither
    * manager nor provider is checked here.
    */
   public TElDESSymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      super(keyLength, blockLength, mode, manager, provider);
   }

   /**
    * Mirrors the first create with the manager inserted before provider. That order must agree
    * between the type array and the invoke call, or the lookup and the argument list no longer
    * match.
    */
   public static TElDESSymmetricCrypto create(Class dynamicType, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      // resolves create__fpcvirtualclassmethod__ on the dynamic class and calls it
      final CreateKeyBlockManagerProvider fpcVirtualInvoker2 =
         new CreateKeyBlockManagerProvider(dynamicType, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
      // Same create-empty-then-deep-copy order as the first create.
      final CreateKeyBlockManagerProvider  invoker; invoker = new CreateKeyBlockManagerProvider();
      fpcVirtualInvoker2.fpcDeepCopy(invoker);
      return invoker.invoke(keyLength, blockLength, mode, manager, provider);
   }

   /**
    * Ignores dynamicType and runs the five-argument constructor.
    */
   public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class dynamicType, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
   {
      return new TElDESSymmetricCrypto(keyLength, blockLength, mode, manager, provider);
   }

   /**
    * Manager variant of the length-based forwarder; arguments pass in the same order.
    */
   public static void getDefaultKeyAndBlockLengths(Class dynamicType, int keyLen, TElSymmetricKeyAndBlockLengths l, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths(dynamicType, keyLen, l, manager, provider); 
   }

   /**
    * Forwards to the superclass's suffixed manager variant.
    */
   public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class dynamicType, int keyLen, TElSymmetricKeyAndBlockLengths l, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(dynamicType, keyLen, l, manager, provider);
   }

   /**
    * Returns the superclass result unchanged.
    */
   public static boolean isAlgorithmSupported(Class dynamicType, int keyLen, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      return TElSymmetricCrypto.isAlgorithmSupported(dynamicType, keyLen, manager, provider); 
   }

   /**
    * Forwards to the superclass's suffixed variant with the manager.
    */
   public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class dynamicType, int keyLen, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(dynamicType, keyLen, manager, provider);
   }

   /**
    * Takes a key length but no block length; the block length is left to the superclass
    * constructor.
    */
   public TElDESSymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      super(keyLength, mode, provider);
   }

   /**
    * The type array has one int after Class instead of two. It therefore names the four-parameter
    * target overload, not the five-parameter one with key and block lengths.
    */
   public static TElDESSymmetricCrypto create(Class dynamicType, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      // resolves create__fpcvirtualclassmethod__ on the dynamic class and calls it
      final CreateKeyModeProvider fpcVirtualInvoker3 =
         new CreateKeyModeProvider(dynamicType, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
      final CreateKeyModeProvider  invoker; invoker = new CreateKeyModeProvider();
      fpcVirtualInvoker3.fpcDeepCopy(invoker);
      return invoker.invoke(keyLength, mode, provider);
   }

   /**
    * Ignores dynamicType and runs the key-length-and-mode constructor.
    */
   public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class dynamicType, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
   {
      return new TElDESSymmetricCrypto(keyLength, mode, provider);
   }

   /**
    * Key bytes take the place of the key length. The throws clause makes callers handle
    * ClassNotFoundException, although the body only forwards key, l and provider.
    */
   public static void getDefaultKeyAndBlockLengths(Class dynamicType, byte[] key, TElSymmetricKeyAndBlockLengths l, TElCustomCryptoProvider provider)
       throws ClassNotFoundException
   {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths(dynamicType, key, l, provider); 
   }

   /**
    * Unlike its plain counterpart, this overload declares no checked exception.
    */
   public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class dynamicType, byte[] key, TElSymmetricKeyAndBlockLengths l, TElCustomCryptoProvider provider) {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(dynamicType, key, l, provider);
   }

   /**
    * Also declares ClassNotFoundException while only returning the superclass answer.
    */
   public static boolean isAlgorithmSupported(Class dynamicType, byte[] key, TElCustomCryptoProvider provider)
       throws ClassNotFoundException
   {
      return TElSymmetricCrypto.isAlgorithmSupported(dynamicType, key, provider); 
   }

   /**
    * Forwards key and provider unchanged to the superclass's suffixed variant.
    */
   public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class dynamicType, byte[] key, TElCustomCryptoProvider provider) {
      return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(dynamicType, key, provider);
   }

   /**
    * Manager variant of the key-length-and-mode constructor; nothing is validated here.
    */
   public TElDESSymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      super(keyLength, mode, manager, provider);
   }

   /**
    * The type array has Class, int, mode, manager and provider; invoke receives the same values in
    * the same order minus the class.
    */
   public static TElDESSymmetricCrypto create(Class dynamicType, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      // resolves create__fpcvirtualclassmethod__ on the dynamic class and calls it
      final CreateKeyModeManagerProvider fpcVirtualInvoker4 =
         new CreateKeyModeManagerProvider(dynamicType, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
      final CreateKeyModeManagerProvider  invoker; invoker = new CreateKeyModeManagerProvider();
      fpcVirtualInvoker4.fpcDeepCopy(invoker);
      return invoker.invoke(keyLength, mode, manager, provider);
   }

   /**
    * Ignores dynamicType and runs the matching four-argument constructor.
    */
   public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class dynamicType, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
   {
      return new TElDESSymmetricCrypto(keyLength, mode, manager, provider);
   }

   /**
    * Byte-key manager forwarder; it also carries the ClassNotFoundException clause.
    */
   public static void getDefaultKeyAndBlockLengths(Class dynamicType, byte[] key, TElSymmetricKeyAndBlockLengths l, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
       throws ClassNotFoundException
   {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths(dynamicType, key, l, manager, provider); 
   }

   /**
    * Forwards to the superclass's suffixed variant with key, l, manager and provider unchanged.
    */
   public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class dynamicType, byte[] key, TElSymmetricKeyAndBlockLengths l, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(dynamicType, key, l, manager, provider);
   }

   /**
    * Returns the superclass answer for the same key, manager and provider.
    */
   public static boolean isAlgorithmSupported(Class dynamicType, byte[] key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
       throws ClassNotFoundException
   {
      return TElSymmetricCrypto.isAlgorithmSupported(dynamicType, key, manager, provider); 
   }

   /**
    * Forwards to the superclass's suffixed variant with the arguments unchanged.
    */
   public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class dynamicType, byte[] key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(dynamicType, key, manager, provider);
   }

   /**
    * Takes neither a key nor any length, so every setting except FAlgID comes from the superclass
    * constructor.
    */
   public TElDESSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      super(mode, provider);
      // This constructor and the (mode, manager, provider) one assign FAlgID, each after its super
      // call returns, so they replace whatever the superclass set there. The other constructors
      // leave FAlgID as their superclass constructor sets it.
      FAlgID = (int) 28674;
   }

   /**
    * One of the two creates whose target constructor sets FAlgID, so objects built through these
    * paths differ from the others in that field.
    */
   public static TElDESSymmetricCrypto create(Class dynamicType, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      // resolves create__fpcvirtualclassmethod__ on the dynamic class and calls it
      final CreateModeProvider fpcVirtualInvoker5 =
         new CreateModeProvider(dynamicType, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
      // Same copy-then-invoke order as the other creates; only mode and provider follow Class in
      // the type array.
      final CreateModeProvider  invoker; invoker = new CreateModeProvider();
      fpcVirtualInvoker5.fpcDeepCopy(invoker);
      return invoker.invoke(mode, provider);
   }

   /**
    * Ignores dynamicType and leads to the constructor that sets FAlgID.
    */
   public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class dynamicType, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
   {
      return new TElDESSymmetricCrypto(mode, provider);
   }

   /**
    * Manager variant of the mode-and-provider constructor.
    */
   public TElDESSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      super(mode, manager, provider);
      // Uses the same literal as the (mode, provider) constructor, so both paths give objects the
      // same FAlgID.
      FAlgID = (int) 28674;
   }

   /**
    * Creates through the (mode, manager, provider) constructor, the other path that sets FAlgID.
    */
   public static TElDESSymmetricCrypto create(Class dynamicType, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      // resolves create__fpcvirtualclassmethod__ on the dynamic class and calls it
      final CreateModeManagerProvider fpcVirtualInvoker6 =
         new CreateModeManagerProvider(dynamicType, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
      final CreateModeManagerProvider  invoker; invoker = new CreateModeManagerProvider();
      fpcVirtualInvoker6.fpcDeepCopy(invoker);
      return invoker.invoke(mode, manager, provider);
   }

   /**
    * Ignores dynamicType and runs the constructor that also assigns FAlgID.
    */
   public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class dynamicType, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
   {
      return new TElDESSymmetricCrypto(mode, manager, provider);
   }

   /**
    * Key bytes go to the superclass as given; no length or null check happens here, so an empty or
    * null array reaches the superclass unchanged.
    */
   public TElDESSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      super(key, mode, provider);
   }

   /**
    * Class.forName("[B") yields the class object for byte[], matching the key parameter of the
    * target; that call is why ClassNotFoundException is declared.
    */
   public static TElDESSymmetricCrypto create(Class dynamicType, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
       throws ClassNotFoundException
   {
      // resolves create__fpcvirtualclassmethod__ on the dynamic class and calls it
      final CreateBytesModeProvider fpcVirtualInvoker7 =
         new CreateBytesModeProvider(dynamicType, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
      // Empty destination for the copy, as in the other creates.
      final CreateBytesModeProvider  invoker; invoker = new CreateBytesModeProvider();
      fpcVirtualInvoker7.fpcDeepCopy(invoker);
      // key is passed on to the invoker as the caller's array.
      return invoker.invoke(key, mode, provider);
   }

   /**
    * Ignores dynamicType and builds from the key bytes and mode.
    */
   public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class dynamicType, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
   {
      return new TElDESSymmetricCrypto(key, mode, provider);
   }

   /**
    * Manager variant of the byte-key constructor; the key array is passed on as given.
    */
   public TElDESSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      super(key, mode, manager, provider);
   }

   /**
    * Same Class.forName("[B") lookup as the previous create, with the manager placed before
    * provider.
    */
   public static TElDESSymmetricCrypto create(Class dynamicType, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
       throws ClassNotFoundException
   {
      // resolves create__fpcvirtualclassmethod__ on the dynamic class and calls it
      final CreateBytesModeManagerProvider fpcVirtualInvoker8 =
         new CreateBytesModeManagerProvider(dynamicType, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
      // The copy on the next line must run before invoke, since this instance starts empty.
      final CreateBytesModeManagerProvider  invoker; invoker = new CreateBytesModeManagerProvider();
      fpcVirtualInvoker8.fpcDeepCopy(invoker);
      return invoker.invoke(key, mode, manager, provider);
   }

   /**
    * Ignores dynamicType and runs the four-argument byte-key constructor.
    */
   public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class dynamicType, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
   {
      return new TElDESSymmetricCrypto(key, mode, manager, provider);
   }

   /**
    * Only the implicit super() runs, so FAlgID and every other setting stay as the superclass's
    * no-argument constructor leaves them.
    */
   public TElDESSymmetricCrypto()
   {
   }

   /**
    * Typed invoker for the (int, int, mode, provider) signature. It can be built from a
    * MethodRecord, from a lookup target with a name and types, or empty to serve as an fpcDeepCopy
    * destination.
    */
   public static final class CreateKeyBlockProvider extends VirtualClassMethodInvoker
   {
      /**
       * Builds the invoker from a MethodRecord instead of a name and type list; no create in this
       * class uses this path.
       */
      public CreateKeyBlockProvider(MethodRecord r)
      {
         super(r);
      }

      /**
       * In every create of this class, instance receives dynamicType, a Class object.
       */
      public CreateKeyBlockProvider(Object instance, String nameMethod, Class[] parameterTypes)
      {
         super(instance, nameMethod, parameterTypes);
      }

      /**
       * Holds no lookup data until fpcDeepCopy fills it.
       */
      public CreateKeyBlockProvider() {
      }

      /**
       * Boxes keyLength and blockLen with Integer.valueOf and keeps the declaration order. The
       * cast throws ClassCastException if the target returns an object that is not a
       * TElDESSymmetricCrypto; null passes the cast.
       */
      public final TElDESSymmetricCrypto invoke(int keyLength, int blockLen, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
      {
         return (TElDESSymmetricCrypto) (invokeObjectFunc(new Object[]{Integer.valueOf(keyLength), Integer.valueOf(blockLen), mode, provider }));
      }
   }

   /**
    * Typed invoker for the (int, int, mode, manager, provider) signature.
    */
   public static final class CreateKeyBlockManagerProvider extends VirtualClassMethodInvoker
   {
      public CreateKeyBlockManagerProvider(MethodRecord r)
      {
         super(r);
      }

      public CreateKeyBlockManagerProvider(Object instance, String nameMethod, Class[] parameterTypes)
      {
         super(instance, nameMethod, parameterTypes);
      }

      public CreateKeyBlockManagerProvider() {
      }

      /**
       * Manager comes before provider here, matching the type array built in the matching create.
       */
      public final TElDESSymmetricCrypto invoke(int keyLength, int blockLen, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
      {
         return (TElDESSymmetricCrypto) (invokeObjectFunc(new Object[]{Integer.valueOf(keyLength), Integer.valueOf(blockLen), mode, manager, provider }));
      }
   }

   /**
    * Typed invoker for the (int, mode, provider) signature.
    */
   public static final class CreateKeyModeProvider extends VirtualClassMethodInvoker
   {
      public CreateKeyModeProvider(MethodRecord r)
      {
         super(r);
      }

      public CreateKeyModeProvider(Object instance, String nameMethod, Class[] parameterTypes)
      {
         super(instance, nameMethod, parameterTypes);
      }

      public CreateKeyModeProvider() {
      }

      /**
       * Boxes only one int, matching the single int in its create's type array.
       */
      public final TElDESSymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
      {
         return (TElDESSymmetricCrypto) (invokeObjectFunc(new Object[]{Integer.valueOf(keyLength), mode, provider }));
      }
   }

   /**
    * Typed invoker for the (int, mode, manager, provider) signature.
    */
   public static final class CreateKeyModeManagerProvider extends VirtualClassMethodInvoker
   {
      public CreateKeyModeManagerProvider(MethodRecord r)
      {
         super(r);
      }

      public CreateKeyModeManagerProvider(Object instance, String nameMethod, Class[] parameterTypes)
      {
         super(instance, nameMethod, parameterTypes);
      }

      public CreateKeyModeManagerProvider() {
      }

      /**
       * Boxes keyLength and keeps manager ahead of provider, as the type array expects.
       */
      public final TElDESSymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
      {
         return (TElDESSymmetricCrypto) (invokeObjectFunc(new Object[]{Integer.valueOf(keyLength), mode, manager, provider }));
      }
   }

   /**
    * Typed invoker for the (mode, provider) signature.
    */
   public static final class CreateModeProvider extends VirtualClassMethodInvoker
   {
      public CreateModeProvider(MethodRecord r)
      {
         super(r);
      }

      public CreateModeProvider(Object instance, String nameMethod, Class[] parameterTypes)
      {
         super(instance, nameMethod, parameterTypes);
      }

      public CreateModeProvider() {
      }

      /**
       * Needs no boxing, because both arguments are already objects.
       */
      public final TElDESSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
      {
         return (TElDESSymmetricCrypto) (invokeObjectFunc(new Object[]{mode, provider }));
      }
   }

   /**
    * Typed invoker for the (mode, manager, provider) signature.
    */
   public static final class CreateModeManagerProvider extends VirtualClassMethodInvoker
   {
      public CreateModeManagerProvider(MethodRecord r)
      {
         super(r);
      }

      public CreateModeManagerProvider(Object instance, String nameMethod, Class[] parameterTypes)
      {
         super(instance, nameMethod, parameterTypes);
      }

      public CreateModeManagerProvider() {
      }

      /**
       * Packs mode, manager and provider in that order; the same cast rule applies to the result.
       */
      public final TElDESSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
      {
         return (TElDESSymmetricCrypto) (invokeObjectFunc(new Object[]{mode, manager, provider }));
      }
   }

   /**
    * Typed invoker for the (byte[], mode, provider) signature.
    */
   public static final class CreateBytesModeProvider extends VirtualClassMethodInvoker
   {
      public CreateBytesModeProvider(MethodRecord r)
      {
         super(r);
      }

      public CreateBytesModeProvider(Object instance, String nameMethod, Class[] parameterTypes)
      {
         super(instance, nameMethod, parameterTypes);
      }

      public CreateBytesModeProvider() {
      }

      /**
       * Puts key into the Object array as the caller's reference, not as a copy.
       */
      public final TElDESSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
      {
         return (TElDESSymmetricCrypto) (invokeObjectFunc(new Object[]{key, mode, provider }));
      }
   }

   /**
    * Typed invoker for the (byte[], mode, manager, provider) signature.
    */
   public static final class CreateBytesModeManagerProvider extends VirtualClassMethodInvoker
   {
      public CreateBytesModeManagerProvider(MethodRecord r)
      {
         super(r);
      }

      public CreateBytesModeManagerProvider(Object instance, String nameMethod, Class[] parameterTypes)
      {
         super(instance, nameMethod, parameterTypes);
      }

      public CreateBytesModeManagerProvider() {
      }

      /**
       * Puts key in first, then manager before provider, following the byte-array create's type
       * list.
       */
      public final TElDESSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
      {
         return (TElDESSymmetricCrypto) (invokeObjectFunc(new Object[]{key, mode, manager, provider }));
      }
   }

/**
 * Runs once at class initialisation, before any static method of this class, such as create, can
 * execute.
 */
static
{
fpc_init_typed_consts_helper();
};

    /**
     * Public and static with an empty body, so calling it at any time changes no state.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
}
