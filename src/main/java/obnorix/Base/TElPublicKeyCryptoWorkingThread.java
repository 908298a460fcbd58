/*
 * Runs one public-key operation of an owning TElPublicKeyCrypto on a separate thread. The caller
 * sets the operation, the input mode and any streams and counts through the setters, then starts
 * the thread. execute reads those fields and calls the matching internal method on the owner. It
 * then records success, an error message or a verification result and reports back through the
 * owner's onThreadTerminate. The owner-taking constructor builds the thread suspended, so this
 * setup can happen before execute runs.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.io.InputStream;
import java.io.OutputStream;

class TElPublicKeyCryptoWorkingThread extends TElThread
{
    /**
     * Chosen by ordinal in execute: 0 encrypt, 1 decrypt, 2 sign, 3 detached sign, 4 verify, 5
     * detached verify.
     */
    TSBPublicKeyOperation FOperation;
    TElPublicKeyCrypto FOwner;
    InputStream FInStream;
    OutputStream FOutStream;
    InputStream FSigStream;
    /**
     * When false, the owner's parameterless internal methods run and the stream fields are
     * ignored; when true, the stream overloads run with FCount.
     */
    boolean FStreamInput;
    /**
     * Reset to false at the start of each run and set to true only when the chosen call returns
     * without an exception.
     */
    boolean FSuccess;
    String FErrorMessage;
    /**
     * Written only by the two verify operations; the other operations leave any earlier value in
     * place.
     */
    TSBPublicKeyVerificationResult FVerificationResult;
    /**
     * Byte count passed with FInStream to every stream operation; FSigCount is read only by
     * detached verify together with FSigStream.
     */
    int FCount;
    int FSigCount;
    
    public static void initTypedConstsHelper()
    {
        
    }
    
    /**
     * Typed wrapper that invokes a reflected creation method and casts its result to this thread
     * class.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord mr)
        {
            super(mr);
        }
        
        public CreateInvoker(Object obj, String methodName, Class[] parTypes)
        {
            super(obj, methodName, parTypes);
        }
        
        public CreateInvoker()
        {
        }
        
        public final TElPublicKeyCryptoWorkingThread invoke(boolean createSuspended)
                    
        {
            return (TElPublicKeyCryptoWorkingThread)invokeObjectFunc(new Object[]{ (boolean)createSuspended });
        }
        
    }
    
    // Dispatches to create__fpcvirtualclassmethod__ of the given class by reflection
    public static TElPublicKeyCryptoWorkingThread create(Class cls, boolean createSuspended)
                
    {
        // The invoker bound to cls and the method name is copied into invoker with fpcDeepCopy.
        // The lookup uses the parameter types Class and boolean, so the target must have that
        // signature.
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(cls, "create__fpcvirtualclassmethod__",
            new Class[]{Class.class, boolean.class}).fpcDeepCopy(invoker);
        return invoker.invoke(createSuspended);
    }
    
    public static TElPublicKeyCryptoWorkingThread create__fpcvirtualclassmethod__(Class cls, boolean
            createSuspended)
    {
        // Ignores cls and builds an ownerless thread with the given suspended flag.
        return new TElPublicKeyCryptoWorkingThread(createSuspended);
    }
    
    @Override
    public void execute()
    {
        // The outcome fields are reset on each run, so a failed run never reports an earlier run's
        // success or message.
        FSuccess = false;
        FErrorMessage = "";
        try 
        {
            if (!FStreamInput)
            {
                if (FOperation.fpcOrdinal() == 0)
                    FOwner.internalEncrypt();
                else
                {
                    if (FOperation.fpcOrdinal() == 1)
                        FOwner.internalDecrypt();
                    else
                    {
                        if (FOperation.fpcOrdinal() == 2)
                            FOwner.internalSign();
                        else
                        {
                            if (FOperation.fpcOrdinal() == 3)
                                FOwner.internalSignDetached();
                            else
                            {
                                if (FOperation.fpcOrdinal() == 4)
                                {
                                    FVerificationResult = 
                                        FOwner.internalVerify();
                                }
                                else
                                {
                                    if (FOperation.fpcOrdinal() == 5)
                                    {
                                        FVerificationResult = 
                                            FOwner.internalVerifyDetached();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Stream variant: verify also receives FOutStream, and only detached verify reads
                // FSigStream and FSigCount.
                if (FOperation.fpcOrdinal() == 0)
                    FOwner.internalEncrypt(FInStream, FOutStream, 
                        FCount);
                else
                {
                    if (FOperation.fpcOrdinal() == 1)
                        FOwner.internalDecrypt(FInStream, FOutStream, 
                            FCount);
                    else
                    {
                        if (FOperation.fpcOrdinal() == 2)
                            FOwner.internalSign(FInStream, FOutStream, 
                                FCount);
                        else
                        {
                            if (FOperation.fpcOrdinal() == 3)
                                FOwner.internalSignDetached(FInStream, 
                                    FOutStream, FCount);
                            else
                            {
                                if (FOperation.fpcOrdinal() == 4)
                                {
                                    FVerificationResult = 
                                        FOwner.internalVerify(FInStream, FOutStream, FCount);
                                }
                                else
                                {
                                    if (FOperation.fpcOrdinal() == 5)
                                    {
                                        FVerificationResult = FOwner.
                                            internalVerifyDetached(FInStream, FSigStream, FCount, FSigCount);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached after any ordinal, including values above 5 that match no branch and call
            // nothing.
            FSuccess = true;
        }
        catch (Exception tempObj)
        {
            // Exceptions the default handler marks for propagation leave execute at once and skip
            // onThreadTerminate. Other exceptions are kept only as their message, with FSuccess
            // still false.
            if (SBBaseClasses.defaultExceptionHandler(tempObj, ""))
                throw tempObj;
            else
                FErrorMessage = tempObj.getMessage();
        }
        // Called after both success and a handled failure, so the owner can read the outcome;
        // FOwner is set only by the owner-taking constructor.
        FOwner.onThreadTerminate(this);
    }
    
    public final void progressHandler(long stage, long options, DestructibleObject streamObj, TSBBoolean termination)
    {
        // Ignores stage, options and streamObj and, on every call, copies the thread's terminated
        // flag into termination.
        TSBBoolean.assign(getTerminated()).fpcDeepCopy(termination);
    }
    
    /**
     * Used by the reflective create path; FOwner is left null, and FOperation and
     * FVerificationResult are not set.
     */
    public TElPublicKeyCryptoWorkingThread(boolean suspended)
    {
        super(suspended);
        FOwner = null;
        FInStream = null;
        FOutStream = null;
        FSigStream = null;
        FStreamInput = false;
        FSuccess = false;
        FErrorMessage = "";
    }
    
    public TElPublicKeyCryptoWorkingThread(TElPublicKeyCrypto owner)
    {
        // Created suspended, so the setters can fill in the operation, streams and counts before
        // execute reads them.
        super(true);
        FInStream = null;
        FOutStream = null;
        FSigStream = null;
        FStreamInput = false;
        FSuccess = false;
        FErrorMessage = "";
        FOwner = owner;
    }
    
    /**
     * Leaves every field at its Java default.
     */
    public TElPublicKeyCryptoWorkingThread()
    {
    }
    
    public int getCount()
    {
        int result;
        result = FCount;
        return result;
    }
    
    public String getErrorMessage()
    {
        String result;
        result = FErrorMessage;
        return result;
    }
    
    public InputStream getInStream()
    {
        InputStream result;
        result = FInStream;
        return result;
    }
    
    public TSBPublicKeyOperation getOperation()
    {
        TSBPublicKeyOperation result;
        result = FOperation;
        return result;
    }
    
    public OutputStream getOutStream()
    {
        OutputStream result;
        result = FOutStream;
        return result;
    }
    
    public int getSigCount()
    {
        int result;
        result = FSigCount;
        return result;
    }
    
    public InputStream getSigStream()
    {
        InputStream result;
        result = FSigStream;
        return result;
    }
    
    public boolean getStreamInput()
    {
        boolean result;
        result = FStreamInput;
        return result;
    }
    
    public boolean getSuccess()
    {
        boolean result;
        result = FSuccess;
        return result;
    }
    
    public TSBPublicKeyVerificationResult getVerificationResult()
    {
        TSBPublicKeyVerificationResult result;
        result = FVerificationResult;
        return result;
    }
    
    public void setCount(int value)
            
    {
        FCount = value;
    }
    
    public void setInStream(InputStream value)
            
    {
        FInStream = value;
    }
    
    public void setOperation(TSBPublicKeyOperation value)
            
    {
        FOperation = value;
    }
    
    public void setOutStream(OutputStream value)
            
    {
        FOutStream = value;
    }
    
    public void setSigCount(int value)
            
    {
        FSigCount = value;
    }
    
    public void setSigStream(InputStream value)
            
    {
        FSigStream = value;
    }
    
    public void setStreamInput(boolean value)
            
    {
        // Must be true for any stream field to be used; the default false selects the in-memory
        // internal methods.
        FStreamInput = value;
    }
    
}
