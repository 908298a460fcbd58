/*
 * Keeps one shared list of loaded PKCS#11 provider libraries, matched by module name without
 * regard to case, each with a use count. Every loadModule overload ends in the 13-argument
 * version. Under the write lock, that version either reuses a matching entry (refreshing its slots
 * and raising UseCount) or loads the library, runs C_Initialize with fallback arguments, checks
 * C_GetInfo, lists the slots and adds the module with UseCount 1. unloadModule lowers the count
 * and, at zero, finalizes, removes and unloads the library. clearList repeats it until the list is
 * empty, and Destroy calls clearList before freeing the list and the lock.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.JNI;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;

public class TElPKCS11ModuleList extends DestructibleObject
{
  /**
   * Holds TElPKCS11Module entries; loadModule adds one only when no existing entry's Name matches
   * ignoring case.
   */
  ArrayList FList = new ArrayList();
  /**
   * loadModule and unloadModule hold this write lock for their whole body, so lookups, use counts
   * and list changes do not interleave between them.
   */
  TElSharedResource FRes = new TElSharedResource();
  
  /**
   * Passes false for both KeepAutoRefreshSettings and OnDemandMode, so reusing a module overwrites
   * every slot's auto-refresh flag with AutoRefreshSlotInfo.
   */
  public final TElPKCS11Module loadModule(String ModuleName, TSBPKCS11ProcAccess ProcAccess, TSBPKCS11ThreadingMode ThreadingMode, boolean AutoRefreshSlotInfo, boolean AutoDetectStructAlignment)
  {
    return loadModule(ModuleName, ProcAccess, ThreadingMode, AutoRefreshSlotInfo, false, false, AutoDetectStructAlignment);
  }
  
  public final TElPKCS11Module loadModule(String ModuleName, TSBPKCS11ProcAccess ProcAccess, TSBPKCS11ThreadingMode ThreadingMode, boolean AutoRefreshSlotInfo, boolean KeepAutoRefreshSettings, boolean AutoDetectStructAlignment)
  {
    // Passes false for OnDemandMode; a reused module keeps its slots' flags when
    // KeepAutoRefreshSettings is true.
    return loadModule(ModuleName, ProcAccess, ThreadingMode, AutoRefreshSlotInfo, KeepAutoRefreshSettings, false, AutoDetectStructAlignment);
  }
  
  /**
   * Returns the already-loaded module with its use count raised, or a newly initialized one. Zero
   * platform sizes keep the module's own defaults, and exceptions from loading, initializing or
   * slot listing propagate to the caller after the lock is released.
   */
  public final TElPKCS11Module loadModule(String ModuleName, TSBPKCS11ProcAccess ProcAccess, TSBPKCS11ThreadingMode ThreadingMode, boolean AutoRefreshSlotInfo, boolean KeepAutoRefreshSettings, boolean OnDemandMode, TElPKCS11NSSParams NSSParams, boolean NoImplicitSlotInfoUpdates, int PlatformPointerSize, int PlatformLongIntSize, int PlatformAlignment, boolean AnsiCPaddingMode, boolean AutoDetectStructAlignment)
  {
    TElPKCS11Module lModule;
    TElPKCS11Module Result;
    int lIndex;
    long HandleLib;
    TPKCS11Info lInfo;
    int ResultCode;
    long SlotCount;
    long ListResult;
    long tmpSlotCount;
    int lIndex0;
    int k;
    TElPKCS11SlotInfo lSlot;
    long[] SlotList = new long[0];
    boolean Found;

    Result = null;
    FRes.waitToWrite();
    try
    {
      Found = false;
      for (lIndex = 0, lIndex0 = FList.getCount() - 1; lIndex <= lIndex0; lIndex++)
      {
        // Both names are lower-cased, so "Lib.so" and "lib.so" select the same entry.
        if (SBStrUtils.lowerCase(((TElPKCS11Module)(FList.getItem(lIndex))).Name).equals(SBStrUtils.lowerCase(ModuleName)))
        {
          lModule = (TElPKCS11Module)(FList.getItem(lIndex));
          // An on-demand module is kept finalized between uses, so it must be initialized before
          // its slots can be touched; the finally block finalizes it again even if a refresh
          // throws.
          if (lModule.FOnDemandMode)
            lModule.initModule();
          try
          {
            for (int lIndex1 = 0, lIndex01 = lModule.getSlotCount() - 1; lIndex1 <= lIndex01; lIndex1++)
            {
              if (!KeepAutoRefreshSettings)
                lModule.getSlot(lIndex1).FAutoRefreshSupportedAlgorithms = AutoRefreshSlotInfo;
              // Slots are refreshed on reuse only for modules loaded with implicit slot updates
              // and not in on-demand mode.
              if (!lModule.FNoImplicitSlotInfoUpdates && !lModule.FOnDemandMode)
              {
                lModule.getSlot(lIndex1).refresh();
                if (lModule.FOnDemandMode && (!lModule.getSlot(lIndex1).FAutoRefreshSupportedAlgorithms))
                {
                  try
                  {
                    lModule.getSlot(lIndex1).refreshSupportedAlgorithms();
                  }
                  catch (java.lang.Exception E)
                  {
                    // The exception is rethrown only when the default handler returns true;
                    // otherwise it is swallowed and the loop continues.
                    if (SBBaseClasses.defaultExceptionHandler(E, ""))
                      throw E;
                  }
                }
              }
            }
          }
          finally
          {
            if (lModule.FOnDemandMode)
            {
              lModule.finalModule();
            }
          }
          // Each successful reuse must be matched by an unloadModule call before the library is
          // actually released.
          lModule.UseCount++;
          Result = lModule;
          Found = true;
          break;
        }
      }
    if (!Found)
    {
      //create and initialize the DLL
      lInfo = new TPKCS11Info(PlatformAlignment, PlatformPointerSize, PlatformLongIntSize, AnsiCPaddingMode);
      if (!(AutoDetectStructAlignment))
      {
        // The second argument is true only when ProcAccess has ordinal 3; the third is 1 without
        // alignment auto-detection and -1 with it.
        HandleLib = SBPKCS11Base.loadExternalModule(ModuleName, (ProcAccess.fpcOrdinal() == 3), 1); 
      }
      else
      {
        HandleLib = SBPKCS11Base.loadExternalModule(ModuleName, (ProcAccess.fpcOrdinal() == 3), -1); 
      }
      // A zero handle means the library was not loaded, and nothing has been added to FList yet.
      if (HandleLib == 0)
      {
        throw new EElPKCS11ModuleError(88105, "PKCS#11 provider DLL could not be found or loaded");
      }
      lModule = new TElPKCS11Module();
      lModule.FProcAccess = ProcAccess;
      lModule.setAutoDetectStructAlignment(AutoDetectStructAlignment);
      lModule.FAutoRefreshSlotInfo = AutoRefreshSlotInfo;
      lModule.FNoImplicitSlotInfoUpdates = NoImplicitSlotInfoUpdates;
      lModule.FOnDemandMode = OnDemandMode;
      lModule.FInit = false;
      lModule.FHLib = HandleLib;
      // Each platform setting is applied only when non-zero, so the short overloads, which pass 0,
      // leave the module defaults in place.
      if (PlatformPointerSize != 0)
      {
        lModule.setPlatformPointerSize(PlatformPointerSize);
      }
      if (PlatformLongIntSize != 0)
      {
        lModule.setPlatformLongIntSize(PlatformLongIntSize);
      }
      if (PlatformAlignment != 0)
      {
        lModule.setPlatformAlignment(PlatformAlignment);
      }
      // The padding mode is applied only when PlatformAlignment is non-zero, so a caller passing
      // alignment 0 cannot change it.
      if (PlatformAlignment != 0)
      {
        lModule.setAnsiCPaddingMode(AnsiCPaddingMode);
      }
      // NSS-style init arguments are used only when params are given and their NSS mode is on;
      // otherwise the plain structure is used.
      if ((NSSParams == null) || (!NSSParams.getUseNSSMode()))
        lModule.FActualInitArgs = lModule.FInitArgs;
      else
        lModule.FActualInitArgs = lModule.FInitArgsNSS;
      lModule.FActualInitArgs.useMutexes = true;
      lModule.FActualInitArgs.pReserved = 0;
      // CKF_OS_LOCKING_OK
      lModule.FActualInitArgs.flags = 2;
      if ((NSSParams != null) && NSSParams.getUseNSSMode())
      {
        // The parameter bytes come from getParamsString, whose composed form ends in a NUL
        // character.
        lModule.FNSSLibraryParams = NSSParams.getParamsString(); 
        ((JNI.CK_C_INITIALIZE_ARGS_NSS)lModule.FActualInitArgs).LibraryParams = SBUtils.stringOfBytes(lModule.FNSSLibraryParams); 
        ((JNI.CK_C_INITIALIZE_ARGS_NSS)lModule.FActualInitArgs).pReserved = 0;
      }
      // First attempt: library mutexes plus flag 2 (OS locking allowed).
      ResultCode = (int) SBPKCS11Base.c_Initialize(HandleLib, lModule.FActualInitArgs);
      // On CKR_CANT_LOCK (10) or CKR_ARGUMENTS_BAD (7) retry without mutexes, then (if the threading mode allows)
      // without the locking flag, and finally with null arguments
      if ((ResultCode == 10) || (ResultCode == 7))
      {
        lModule.FActualInitArgs.useMutexes = false;
        lModule.FActualInitArgs.flags = 2;
        ResultCode = 0xFFFF & (int) SBPKCS11Base.c_Initialize(HandleLib, lModule.FActualInitArgs);
        if ((ResultCode == 10) || (ResultCode == 7))
        {
          // For any other threading mode the code stops after the second attempt, and the failing
          // code reaches the error check below.
          if (ThreadingMode.fpcOrdinal() == 1)
          {
            lModule.FActualInitArgs.useMutexes = false;
            lModule.FActualInitArgs.flags = 0;
            ResultCode = 0xFFFF & (int) SBPKCS11Base.c_Initialize(HandleLib, lModule.FActualInitArgs);
            if ((ResultCode == 10) || (ResultCode == 7))
            {
              lModule.FActualInitArgs = null;
              ResultCode = 0xFFFF & (int) SBPKCS11Base.c_Initialize(HandleLib, lModule.FActualInitArgs);
            }
          }
        }
      }
      // Rebuilt from the module's effective settings, so the setters applied above decide the
      // structure layout used by C_GetInfo.
      lInfo = new TPKCS11Info(lModule.getPlatformAlignment(), lModule.getPlatformPointerSize(), lModule.getPlatformLongIntSize(), lModule.getAnsiCPaddingMode());
      try
      {
        JNI.Pointer InfoPtr = lInfo.getPointer();
        //get information about the DLL
        // 0 = CKR_OK, 401 = CKR_CRYPTOKI_ALREADY_INITIALIZED
        if ((ResultCode == 0) || (ResultCode == 401))
        {
          // FInit is set for both OK and already-initialized, so cleanup below knows C_Finalize is
          // owed.
          lModule.FInit = true;
          ResultCode = (int) SBPKCS11Base.c_GetInfo(HandleLib, InfoPtr);
          lInfo.deserialize();
        }
        // A provider reporting Cryptoki major version below 2 is treated as a failure with code
        // 84.
        if ((ResultCode == 0) && ((lInfo.cryptokiVersion.Major & 0xFF) < 2))
        {
          ResultCode = 84;
        }
        // On any failure the library is finalized if initialized, unloaded and its handle zeroed
        // before throwing, so no half-built module reaches FList.
        if (ResultCode != 0)
        {
          if (lModule.FInit)
          {
            SBPKCS11Base.c_Finalize(HandleLib, 0);
          }
          SBPKCS11Base.unloadExternalModule(lModule.getHLib());
          lModule.FHLib = 0;
          throw new EElPKCS11ModuleError(ResultCode, "PKCS#11 provider DLL function returned fatal error");
        }
        // The description is read from the 32-byte library description field of the info
        // structure.
        lModule.FProviderDescription = SBPKCS11Base.getPKCS11String(lInfo.libraryDescription, 32);
      }
      finally
      {
        // The info structure is freed on both the success path and the error path.
        Object[] InfoRef = {lInfo};
        SBUtils.freeAndNil(InfoRef);
        lInfo = (TPKCS11Info)(InfoRef[0]);
      }
      //enlist slots by default
      SlotCount = 0;
      // Two-call pattern: a null buffer first returns only the slot count, then a buffer of that
      // size is filled.
      long[] SlotCountRef = new long[]{SlotCount};
      ListResult = SBPKCS11Base.c_GetSlotList(lModule.getHLib(), false, JNI.Pointer.getNull(), SlotCountRef);
      SlotCount = SlotCountRef[0];
      SBPKCS11Base.pkcs11CheckError(lModule.getHLib(), 4, ListResult); 
      if (SlotCount > 0)
      {
        JNI.Pointer checkMeSlotList = JNI.Pointer.allocateNativeArray((int)(SlotCount));
        try
        {
          long[] tmpSlotCountRef = new long[]{SlotCount};
          ListResult = SBPKCS11Base.c_GetSlotList(lModule.getHLib(), false, checkMeSlotList, tmpSlotCountRef);
          tmpSlotCount = tmpSlotCountRef[0];
          SBPKCS11Base.pkcs11CheckError(lModule.getHLib(), 4, ListResult); 
          SlotList = checkMeSlotList.getNativeArrayAsLongs();
        }
        finally
        {
          checkMeSlotList.free();
        }
        // The count from the second call is the one used to build slot entries.
        SlotCount = tmpSlotCount;
        for (lIndex0 = 0, k = ((int)(SlotCount - 1)); lIndex0 <= k; lIndex0++)
        {
          // Each slot entry is linked to its module and takes AutoRefreshSlotInfo; it is refreshed
          // at once unless implicit updates are disabled.
          lSlot = new TElPKCS11SlotInfo();
          lModule.FSlotList.add(lSlot);
          lSlot.FModule = lModule;
          lSlot.FSlotID = SlotList[lIndex0]; 
          lSlot.FAutoRefreshSupportedAlgorithms = AutoRefreshSlotInfo;
          if (!NoImplicitSlotInfoUpdates)
            lSlot.refresh();
        }
      }
      // The name is stored as given, and later lookups compare it ignoring case.
      lModule.Name = ModuleName;
      lModule.UseCount = 1;
      FList.add(lModule);
      // In on-demand mode the library is finalized right after slot listing; reuse in loadModule
      // initializes it again.
      if (OnDemandMode)
      {
        lModule.finalModule();
      }
      Result = lModule;
    }
    }
    finally
    {
      FRes.done();
    }
    return Result;
  }
  
  public final TElPKCS11Module loadModule(String ModuleName, TSBPKCS11ProcAccess ProcAccess, TSBPKCS11ThreadingMode ThreadingMode, boolean AutoRefreshSlotInfo, boolean KeepAutoRefreshSettings, boolean OnDemandMode, boolean AutoDetectStructAlignment)
  {
    return loadModule(ModuleName, ProcAccess, ThreadingMode, AutoRefreshSlotInfo, KeepAutoRefreshSettings, OnDemandMode, null, false, 0, 0, 0, false, AutoDetectStructAlignment);
  }
  
  public TElPKCS11ModuleList()
  {
    super();
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  @Override
  public void Destroy()
  {
    // Must run before FList and FRes are freed, since unloadModule uses both.
    clearList();
    Object[] ListRef = {FList};
    SBUtils.freeAndNil(ListRef);
    FList = (ArrayList)(ListRef[0]);
    Object[] ResRef = {FRes};
    SBUtils.freeAndNil(ResRef);
    FRes = (TElSharedResource)(ResRef[0]);
    super.Destroy();
  }
  
  public final void clearList()
  {
    TElPKCS11Module Module;

    // Item 0 stays in the list until its count reaches zero, so a module with UseCount 3 takes
    // three unloadModule calls before the next one is reached.
    while (FList.getCount() > 0)
    {
      Module = (TElPKCS11Module)(FList.getItem(0));
      unloadModule(Module);
    }
  }
  
  /**
   * Reads FList without taking the lock.
   */
  public final TElPKCS11Module getModule(int Index)
  {
    TElPKCS11Module Result;

    Result = (TElPKCS11Module)(FList.getItem(Index));
    return Result;
  }
  
  public final int getModuleCount()
  {
    int Result;

    Result = FList.getCount();
    return Result;
  }
  
  public final void unloadModule(TElPKCS11Module Module)
  {
    long HModule;

    FRes.waitToWrite();
    try
    {
      // The module is torn down only when this decrement reaches exactly zero; callers that still
      // hold a use keep it alive.
      Module.UseCount -= 1;
      if (Module.UseCount == 0)
      {
        // Slots are released and C_Finalize is called only if initialization had succeeded.
        if (Module.FInit)
        {
          Module.releaseSlots();
          SBPKCS11Base.c_Finalize(Module.getHLib(), 0);
          Module.FInit = false;
        }
        // The handle is saved before the module object is freed, then used afterwards to unload
        // the library.
        HModule = Module.getHLib(); 
        FList.remove(Module);
        Object[] ModuleRef = {Module};
        SBUtils.freeAndNil(ModuleRef);
        Module = (TElPKCS11Module)(ModuleRef[0]);
        SBPKCS11Base.unloadExternalModule(HModule);
      }
    }
    finally
    {
      FRes.done();
    }
  }
}
