package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvManager;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoContext;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomCryptoProviderOptions;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBKeyContainerAccessMode;
import obnorix.Base.TSBProgressFunc;
import obnorix.Base.ProgressFuncCopy;
import obnorix.Base.ProgressFuncCloner;

public abstract class TElSmartCardCryptoProvider extends TElCustomCryptoProvider {
	
	static {
		initTypedConstants();
	}
	
	// Class Virtual Methods
	public static TElSmartCardCryptoProvider create__fpcvirtualclassmethod__(Class cls){
		return null;
	}
	public static TElSmartCardCryptoProvider create(Class cls){
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
	    return invoker.invoke();
	}
	
	public static TElSmartCardCryptoProvider create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProviderOptions options){
		return null;
	}
	public static TElSmartCardCryptoProvider create(Class cls, TElCustomCryptoProviderOptions options){
		CreateWithOptionsInvoker invoker = new CreateWithOptionsInvoker();
		new CreateWithOptionsInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderOptions.class}).fpcDeepCopy(invoker);
	    return invoker.invoke(options);
	}
	
	public static void initTypedConstants() {
	}
	
	public static void setAsDefault__fpcvirtualclassmethod__(Class cls){
		TElCustomCryptoProvider.setAsDefault__fpcvirtualclassmethod__(cls);
	}
	public static void setAsDefault(Class cls) {
		TElCustomCryptoProvider.setAsDefault(cls);
	}

	protected byte[] FAppID;
	protected byte[] FCardData;
	protected byte[] FExponent;
	protected long FCardHandle;
	protected byte[] FModulus;
	protected TSBSmartCardCryptoProviderAttributesPreparedEvent FOnAttributesPrepared = new TSBSmartCardCryptoProviderAttributesPreparedEvent();
	protected String FReaderName;
	
	protected boolean FIsObsolete = false;
	
	protected ArrayList FContexts;
	protected TElSharedResource FLock;
	protected ArrayList FKeys;
	protected ArrayList FObjects;
	protected TElSmartCardCryptoKeyContainer FContainer;
	
	public TElSmartCardCryptoProvider() {
		super();
	}
	
	public TElSmartCardCryptoProvider(TElCustomCryptoProviderOptions options) {
		super(options);
	}
	
	public String getReaderName() {
		return FReaderName;
	}

	public long getCardHandle() {
		return FCardHandle;
	}
	
	public TSBSmartCardCryptoProviderAttributesPreparedEvent getOnAttributesPrepared() {
		TSBSmartCardCryptoProviderAttributesPreparedEvent result = new TSBSmartCardCryptoProviderAttributesPreparedEvent();
		FOnAttributesPrepared.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnAttributesPrepared(TSBSmartCardCryptoProviderAttributesPreparedEvent value) {
		value.fpcDeepCopy(FOnAttributesPrepared);
	}

	public abstract TElSmartCardCryptoContext internalCreateCryptoContext(int algorithm, int mode, TElCustomCryptoKey key, TSBSmartCardCryptoContextOperation operation, TElCustomCryptoProvider provider, TElCPParameters cparams);
	public abstract TElSmartCardCryptoContext internalCreateCryptoContext(byte[] oid, byte[] params, int mode, TElCustomCryptoKey key, TSBSmartCardCryptoContextOperation operation, TElCustomCryptoProvider provider, TElCPParameters cparams);
	public abstract TElSmartCardCryptoKey internalCreateCryptoKey(TElSmartCardCryptoProvider provider);
	public abstract TElSmartCardCryptoKeyContainer internalCreateKeyContainer(TElSmartCardCryptoProvider provider);
	public abstract TElSmartCardCryptoObject internalCreateCryptoObject(TElSmartCardCryptoProvider provider);
	public abstract void internalHashInit(TElSmartCardCryptoContext context, int algorithm, TElCustomCryptoKey key, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator);
	public abstract boolean internalDecryptPKI(TElSmartCardCryptoContext context, byte []data, int startPos, int dataLength, byte[][] destData, int destOffset, int[] destLength);
	public abstract byte[] internalHashFinal(TElSmartCardCryptoContext context, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator);
	public abstract boolean internalSignPKI(TElSmartCardCryptoContext context, byte[] data, int startPos, int dataLength, byte[][] destData, int destOffset, int[] destLength);
	public abstract TElCustomCryptoContext internalDecryptInit(TElSmartCardCryptoContext context, int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator);
	public abstract TElCustomCryptoContext internalVerifyInit(TElSmartCardCryptoContext context, int algorithm, TElCustomCryptoKey key, byte[] signature, int startPos, int dataLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator);
	public abstract TElCustomCryptoContext internalVerifyInit(TElSmartCardCryptoContext context, byte[] oid, byte[] params, TElCustomCryptoKey key, byte[] signature, int startPos, int dataLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator);
	public abstract void internalDecryptFinalSym(TElSmartCardCryptoContext context, byte[][] destData, int destOffset, int[] destLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator);
	public abstract TElCustomCryptoContext internalEncryptInit(TElSmartCardCryptoContext context, int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator);
	public abstract void internalSignUpdate(TElSmartCardCryptoContext context, byte[] data, int startPos, int dataLength, byte[][] destData, int destOffset, int[] destLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator);
	public abstract int internalVerifyFinal(TElSmartCardCryptoContext context, byte[][] sig, int startPos, int[] sigLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator);
	public abstract void internalDecryptUpdate(TElSmartCardCryptoContext context, byte[] data, int startPos, int dataLength, byte[][] destData, int destOffset, int[] destLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator);
	public abstract void internalEncryptFinalSym(TElSmartCardCryptoContext context, byte[][] destData, int destOffset, int[] destLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator);
	public abstract void internalEncryptFinalPKI(TElSmartCardCryptoContext context, byte[][] destData, int destDataOffset, int[] destDataLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator);
	public abstract void internalEncryptUpdate(TElSmartCardCryptoContext context, byte[] data, int startPos, int dataLength, byte[][] destData, int destOffset, int[] destDataLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator);
	public abstract void internalHashUpdate(TElSmartCardCryptoContext context, byte[] data, int startPos, int dataLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator);
	public abstract void internalDeleteKey(TElCustomCryptoKey key);
	public abstract void internalDeleteObject(TElCustomCryptoObject container);

	public final void clearContexts()
	{
		FLock.waitToWrite();
		try
		{
			int i = 0;
			int stop = FContexts.getCount() - 1;
			if (stop >= i)
			{
				do
				{
					((TElCustomCryptoContext)FContexts.getItem(i)).Free();
				}
				while (stop > i++);
			}
			FContexts.clear();
		}
		finally
		{
			FLock.done();
		}
	}

	public final void clearKeys()
	{
		FLock.waitToWrite();
		try
		{
			int i = 0;
			int stop = FKeys.getCount() - 1;
			if (stop >= i)
			{
				do
				{
					((TElCustomCryptoKey)FKeys.getItem(i)).Free();
				}
				while (stop > i++);
			}
			FKeys.clear();
		}
		finally
		{
			FLock.done();
		}
	}

	public final void clearObjects()
	{
		FLock.waitToWrite();
		try
		{
			int i = 0;
			int stop = FObjects.getCount() - 1;
			if (stop >= i)
			{
				do
				{
					((TElCustomCryptoObject)FObjects.getItem(i)).Free();
				}
				while (stop > i++);
			}
			FObjects.clear();
		}
		finally
		{
			FLock.done();
		}
	}

	@Override
	public TElCustomCryptoKey cloneKey(TElCustomCryptoKey key) {
		if (!ownsObject(key))
			throw new EElSmartCardCryptoProviderError(88070, "Invalid key material");

		TElCustomCryptoKey result = key.clone(null);

		if (FOptions.getStoreKeys()) {
			FLock.waitToWrite();
			try {
				if (FKeys.indexOf(result) < 0)
					FKeys.add_2(result);
			}
			finally {
				FLock.done();
			}
		} 

		return result;
	}

	@Override
	public TElCustomCryptoObject cloneObject(TElCustomCryptoObject object) {
		if (!ownsObject(object))
			throw new EElSmartCardCryptoProviderError(88070, "Invalid key material");

		TElCustomCryptoObject result = object.clone(null);

		if (FOptions.getStoreKeys()) {
			FLock.waitToWrite();
			try {
				if (FObjects.indexOf(result) < 0)
					FObjects.add_2(result);
			}
			finally {
				FLock.done();
			}
		} 

		return result;
	}

	@Override
	public TElCustomCryptoKey createKey(int algorithm, int algorithmType, TElCPParameters cparams)
	{
		int normalAlgorithm = SBConstants.normalizeAlgorithmConstant(algorithm);
		if (!isAlgorithmSupported(normalAlgorithm, algorithmType))
		    throw new EElSmartCardCryptoProviderError(88081, normalAlgorithm, "Unsupported algorithm (%d)", normalAlgorithm);

		TElSmartCardCryptoKey result = internalCreateCryptoKey(this);
		result.FAlgorithm = normalAlgorithm;

		if (FOptions.getStoreKeys()) {
			this.FLock.waitToWrite();
			try {
				this.FKeys.add_2(result);
			}
			finally {
				this.FLock.done();
			}
		}
		return result;
	}	

	@Override
	public TElCustomCryptoKey createKey(byte[] algorithm, byte[] algorithmParams, TElCPParameters cparams)
	{
		if (!isAlgorithmSupported(algorithm, algorithmParams, 0))
		    throw new EElSmartCardCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algorithm));

		TElSmartCardCryptoKey result = internalCreateCryptoKey(this);
		result.FAlgorithm = SBConstants.getAlgorithmByOID(algorithm, false);

		if (FOptions.getStoreKeys()) {
			this.FLock.waitToWrite();
			try {
				this.FKeys.add_2(result);
			}
			finally {
				this.FLock.done();
			}
		}
		return result;
	}

	@Override
	public TElCustomCryptoKeyContainer createKeyContainer(boolean privateKey, String keyContainer, TSBKeyContainerAccessMode accessMode, TElCPParameters cparams) {
		throw new EElSmartCardCryptoProviderError(88066, "Feature not available");
	}

	@Override
	public TElCustomCryptoObject createObject(TElCPParameters cparams) {

		TElSmartCardCryptoObject result = internalCreateCryptoObject(this);

		if (FOptions.getStoreKeys()) {
			FLock.waitToWrite();
			try {
				FObjects.add_2(result);
			}
			finally {
				FLock.done();
			}
		} 

		return result;
	}

	@Override
	public TElCustomCryptoProviderOptions createOptions() {
		return new TElSmartCardCryptoProviderOptions();
	}

	@Override
	public void decryptFinal(TElCustomCryptoContext context, byte[][] destData, int destDataOffset, int[] destDataLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {

	    TSBProgressFunc pFunc = ProgressFuncCloner.cloneProgressFunc(progressFunc);
		TElSmartCardCryptoContext scContext;
		byte[] emptyArray = new byte[0];

	    if (!(context instanceof TElSmartCardCryptoContext))
		  throw new EElSmartCardCryptoProviderError(88074, "Invalid context");

		scContext = (TElSmartCardCryptoContext) context;
		if (scContext.FContextType.fpcOrdinal() == 1) {
			byte [][]d = {destData[0]};
			int [] dL = {destDataLength[0]};
			internalDecryptFinalSym(scContext, d, destDataOffset, dL, cparams, pFunc, generator);
			destData[0] = d[0];
			destDataLength[0] = dL[0];
		} else if (scContext.FContextType.fpcOrdinal() == 2) {
		    byte[] fSpool1 = scContext.FSpool;
		    int l = ((fSpool1!=null) ? fSpool1.length : 0);  
		    byte[][] sizeData = {emptyArray};
		    int [] outSize = {0};
		    // first pass only determines the size of the output
		    decryptPKI(scContext, fSpool1, 0, l, sizeData, 0, outSize);
		    byte[] od = destData[0];
		    if ((od != null) && (od.length != 0)) {
			  if (destDataLength[0] < outSize[0] )
				throw new EElSmartCardCryptoProviderError(88080, "Buffer too small");
			  byte[] fSpool = scContext.FSpool;
			  l = ((fSpool!=null) ? fSpool.length : 0);
			  byte[][] d = {destData[0]};
			  int [] dL = {destDataLength[0]};
			  decryptPKI(scContext, fSpool, 0, l, d, destDataOffset, dL);
			  destData[0] = d[0];
			  destDataLength[0] = dL[0];
			} else {
			  destDataLength[0] = outSize[0] ;
			  if (destDataLength[0] == 0)
			    destDataLength[0] = 1;
			}
		} else {
			destDataLength[0] = 0;
		}
	}

	@Override
	public TElCustomCryptoContext decryptInit(int algorithm, int algorithmType, TElCustomCryptoKey key, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {
		TElSmartCardCryptoContext result;
		
		TSBProgressFunc pFunc = ProgressFuncCloner.cloneProgressFunc(progressFunc);
		if (!isOperationSupported(2, algorithm, algorithmType, key, cparams))
		      throw new EElSmartCardCryptoProviderError(88067, "Unsupported operation");

		result = internalCreateCryptoContext(algorithm, algorithmType, key, TSBSmartCardCryptoContextOperation.sccoDecrypt, this, cparams);		
		FLock.waitToWrite();

		try 
		{
		    if (FOptions.getStoreKeys()) 
			{
				FContexts.add_2(result);
		    }
		    if (SBConstants.isSymmetricKeyAlgorithm(algorithm)) 
			{				 
				internalDecryptInit(result, algorithm, algorithmType, key, cparams, pFunc, generator);			  
			}
		} finally {
			FLock.done();
		}
		
		return result;
	}

	@Override
	public TElCustomCryptoKey decryptKey(byte[] data, int startPos, int dataLength, byte[] keyAlgorithm, byte[] keyAlgorithmParams, TElCustomCryptoKey key, byte[] algorithm, byte[] algorithmParams, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {
		TElCustomCryptoKey result;
		byte[] emptyArray = new byte[0];

		TSBProgressFunc pFunc = ProgressFuncCloner.cloneProgressFunc(progressFunc);
		if (!(key instanceof TElSmartCardCryptoKey))
		      throw new EElSmartCardCryptoProviderError(88085, "Unsupported key material");
		byte[][] d = {emptyArray};
		int [] outSize = new int[1];
		int [] dL = {0};
		decrypt(algorithm, algorithmParams, 0, key, data, startPos, dataLength, d, 0, dL, null, new TSBProgressFunc(), null);
		
		// This is extra work - to find how much space do we need for output buffer.
		
		byte[] bytes = new byte[dL[0]];
		outSize[0] = dL[0];
		byte[][] d2 = {(byte[])ArrayHelper.copyArray(d[0], bytes, false, true)};
		
		// now up to business
		decrypt(algorithm, algorithmParams, 0, key, data, startPos, dataLength, d2, 0, outSize, cparams, pFunc, generator);	        
	    byte[] value = (byte[])ArrayHelper.copyArray(d2[0], new byte[outSize[0]], false, true);  

		result = returnCryptoProviderManager().getSuitableProvider4(keyAlgorithm, keyAlgorithmParams, 0).createKey(keyAlgorithm, keyAlgorithmParams, cparams);		
		result.setValue(value);
		
	    return result;		
	}

	@Override
	public void decryptUpdate(TElCustomCryptoContext context, byte[] sourceData, int startPos, int sourceDataLength, byte[][] destData, int destOffset, int[] destDataLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {

		TSBProgressFunc pFunc = ProgressFuncCloner.cloneProgressFunc(progressFunc);
	    TElSmartCardCryptoContext scContext;

		if (!(context instanceof TElSmartCardCryptoContext))
		      throw new EElSmartCardCryptoProviderError(88074, "Invalid context");

		scContext = (TElSmartCardCryptoContext) context;

		if (scContext.FContextType.fpcOrdinal() == 1) {
			byte[][] destData2 = {destData[0]};
			int [] destDataLength2 = {destDataLength[0]};
			internalDecryptUpdate(scContext, sourceData, startPos, sourceDataLength, destData2, destOffset, destDataLength2, cparams, pFunc, generator);
			destData[0] = destData2[0];
			destDataLength[0] = destDataLength2[0];
		} else if (scContext.FContextType.fpcOrdinal() == 2) {
			if ( ((destData[0] != null) && (destData[0].length != 0)) == false) {
				destDataLength[0] = 1;
			} else {

				int l = ((scContext.FSpool!=null) ? scContext.FSpool.length : 0) ;
				// grow the spool and append the new data
				scContext.FSpool = (byte[])ArrayHelper.copyArray(scContext.FSpool,  new byte[l + sourceDataLength], false, true);
				SBBufferUtils.sbMove(sourceData, startPos, scContext.FSpool, l, sourceDataLength);
				destDataLength[0] = 0;
			}
		} else {
			throw new EElSmartCardCryptoProviderError(88067, "Unsupported operation");
		}
	}
	
	@Override
	public TElCustomCryptoContext encryptInit(int algorithm, int algorithmType, TElCustomCryptoKey key, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {
		TSBProgressFunc pFunc = ProgressFuncCloner.cloneProgressFunc(progressFunc);
	    TElSmartCardCryptoContext result;

		if (!this.isOperationSupported(1, algorithm, algorithmType, key, cparams))
		      throw new EElSmartCardCryptoProviderError(88067, "Unsupported operation");

		result = this.internalCreateCryptoContext(algorithm, algorithmType, key, TSBSmartCardCryptoContextOperation.sccoEncrypt, this, cparams);

		this.FLock.waitToWrite();
		try
		{
		    if (this.FOptions.getStoreKeys())
		    	this.FContexts.add_2(result);

		    try {
		    	this.internalEncryptInit(result, algorithm, algorithmType, key, cparams, pFunc, generator);
		    }
		    catch(Throwable ex) {
		        this.releaseCryptoContext(new TElCustomCryptoContext[]{result});
		        throw ex;
		    }
		}
		finally
		{
			this.FLock.done();
		}
		return result;
	}	

	@Override
	public void encryptUpdate(TElCustomCryptoContext context, byte[] sourceData, int startPos, int sourceDataLength, byte[][] destData, int destOffset, int[] destDataLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {
		TSBProgressFunc pFunc = ProgressFuncCloner.cloneProgressFunc(progressFunc);
	    TElSmartCardCryptoContext scContext;
	    int l;
	    
		if (!(context instanceof TElSmartCardCryptoContext))
			throw new EElSmartCardCryptoProviderError(88074, "Invalid context");

		scContext = (TElSmartCardCryptoContext) context;

	    if (scContext.FContextType.fpcOrdinal() == 1) {
    		byte[][] destData2 = {destData[0]};
    		int [] destDataLength2 = {destDataLength[0]};
    		internalEncryptUpdate(scContext, sourceData, startPos, sourceDataLength, destData2, destOffset, destDataLength2, cparams, pFunc, generator);	    	
    		destData[0] = destData2[0];
    		destDataLength[0] = destDataLength2[0];
	    } else if (scContext.FContextType.fpcOrdinal() == 2) {
			if ( ((destData[0] != null) && (destData[0].length != 0)) == false) {						
    			destDataLength[0] = 1;
    		} else {
    			
    			l = ((scContext.FSpool!=null) ?  scContext.FSpool.length : 0);
    			
    			// grow the spool and append the new data
    			scContext.FSpool = (byte[]) ArrayHelper.copyArray(scContext.FSpool, new byte[l + sourceDataLength], false, true);
				SBBufferUtils.sbMove(sourceData, startPos, scContext.FSpool, l, sourceDataLength);
				destDataLength[0] = 0;
    		} 
	    }
	}

	@Override
	public void encryptFinal(TElCustomCryptoContext context, byte[][] destData, int destDataOffset, int[] destDataLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {
		TSBProgressFunc pFunc = new TSBProgressFunc();
		progressFunc.fpcDeepCopy(pFunc);
	    TElSmartCardCryptoContext scContext;

		if (!(context instanceof TElSmartCardCryptoContext))
			throw new EElSmartCardCryptoProviderError(88074, "Invalid context");

		scContext = (TElSmartCardCryptoContext) context;

		if (scContext.FContextType.fpcOrdinal() == 1) {
			byte[][] destData2 = {destData[0]};
			int [] destDataLength2 = {destDataLength[0]};
			internalEncryptFinalSym(scContext, destData2, destDataOffset, destDataLength2, cparams, pFunc, generator);
			destData[0] = destData2[0];
			destDataLength[0] = destDataLength2[0];
		} else if (scContext.FContextType.fpcOrdinal() == 2) {
			byte[][] d = {destData[0]};
			int [] dL = {destDataLength[0]};
			internalEncryptFinalPKI(scContext, d, destDataOffset, dL, cparams, pFunc, generator);
			destData[0] = d[0];
			destDataLength[0] = dL[0];
	    }
	}

	@Override
	public int getAlgorithmClass(int algorithm) {
	    if (!isAlgorithmSupported(algorithm, 0))
	      return returnCryptoProviderManager().getAlgorithmClass(algorithm);
	    else
	      return 3;
	}

	@Override
	public int getAlgorithmClass(byte[] oid, byte[] cparams) {
	    if (!this.isAlgorithmSupported(oid, cparams, 0)) 
	      return returnCryptoProviderManager().getAlgorithmClass(oid, cparams);
	    else
	      return 3;
	}

	@Override
	public byte[] getAlgorithmProperty(int algorithm, int algorithmType, byte[] value) {
		byte[] result;
		if (!this.isAlgorithmSupported(algorithm, algorithmType))
			return returnCryptoProviderManager().getAlgorithmProperty(algorithm, algorithmType, value);
		else {
			result = SBUtils.emptyArray();
			if (SBConstants.isSymmetricKeyAlgorithm(algorithm)) {
				int size = 0;
				if (SBBufferUtils.compareContent(value, SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)) {
				    switch (algorithm) {
				    case 28673:
				    case 28677:
				    case 28688:
				    	size = 16;
				      	break;
				    case 28674:
				    	size = 8;
				    	break;
				    case 28675:
				    case 28678:
				    	size = 24;
				   	 	break;
				    case 28679:
				    	size = 32;
				   		break;
				    }
					result = SBCryptoProvUtils.getBufferFromInteger(size);
				} else if (SBBufferUtils.compareContent(value,  SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)) {
					switch (algorithm) {
					case 28674:
					case 28675:
					case 28688:
						size = 8;
						break;
					case 28677:
					case 28678:
					case 28679:
						size = 16;
						break;
					}
					result = SBCryptoProvUtils.getBufferFromInteger(size);
				}
			}
		}
		return result;
	}

	@Override
	public byte[] getAlgorithmProperty(byte[] aoid, byte[] cparams, int algorithmType, byte[] value) {
		int a;
	    byte[] result;

		if (!isAlgorithmSupported(aoid, cparams, algorithmType)) 
			return returnCryptoProviderManager().getAlgorithmProperty(aoid, cparams, algorithmType, value);		  
		else {
			result = SBUtils.emptyArray();
			a = SBConstants.getAlgorithmByOID(aoid, true);
		    if (!(SBConstants.isSymmetricKeyAlgorithm(a)))
		      throw new EElSmartCardCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(aoid)); 
		    int size = 0;
		    if (SBBufferUtils.compareContent(value, SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)) {
			    switch (a) {
			    case 28673:
			    case 28677:
			    case 28688:
			    	size = 16;
					break;
			    case 28674:
			    	size = 8;
			    	break;
			    case 28675:
			    case 28678:
			    	size = 24;
			    	break;
			    case 28679:
			    	size = 32;
					break;
			    }
		    }
		    else
		      if (SBBufferUtils.compareContent(value,SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)) {
				 switch (a) {
				 case 28674:
				 case 28675:
				 case 28688:
					 size = 8;
					 break;
				 case 28677:
				 case 28678:
				 case 28679:
					 size = 16;
					 break;
				 }
		      }
		      else
		    	  return result;
		    result = SBCryptoProvUtils.getBufferFromInteger(size);
		}
	
		return result;
	}

	@Override
	public byte[] getProviderProp(byte[] propIdentifier, byte[] propValue) {

      if (SBBufferUtils.compareContent(propIdentifier, SBCryptoProv.SB_PROVPROP_SC_AID))
	     return SBBufferUtils.cloneArray(FAppID);
	  else      
	    if (SBBufferUtils.compareContent(propIdentifier, SBCryptoProv.SB_PROVPROP_SC_DATA)) 
	      return SBBufferUtils.cloneArray(FCardData);
	    else          
	      if (SBBufferUtils.compareContent(propIdentifier, SBCryptoProv.SB_PROVPROP_SC_MODULUS))
	        return SBBufferUtils.cloneArray(FModulus);
	      else        
	        if (SBBufferUtils.compareContent(propIdentifier, SBCryptoProv.SB_PROVPROP_SC_EXP))
	          return SBBufferUtils.cloneArray(FExponent);
	        else          
	          if (SBBufferUtils.compareContent(propIdentifier, SBCryptoProv.SB_PROVPROP_READER_NAME))
	            return SBStrUtils.strToUTF8(FReaderName);
	          else            
	            if (SBBufferUtils.compareContent(propIdentifier, SBCryptoProv.SB_PROVPROP_SC_HANDLE))
	              return SBCryptoProvUtils.getBufferFromInt64(FCardHandle);
	            else
	        	  throw new EElSmartCardCryptoProviderError(88082, "Unsupported property (%s)", SBBufferUtils.binaryToString(propIdentifier));
	}

	@Override
	public byte[] hashFinal(TElCustomCryptoContext context, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {
		 TSBProgressFunc pFunc = ProgressFuncCloner.cloneProgressFunc(progressFunc);		
	     if (!(context instanceof TElSmartCardCryptoContext))
	      throw new EElSmartCardCryptoProviderError(88074, "Invalid context");	            
	      return internalHashFinal((TElSmartCardCryptoContext)context, cparams, pFunc, generator);
	      
	}

	@Override
	public TElCustomCryptoContext hashInit(int algorithm, TElCustomCryptoKey key, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {
		
		TElSmartCardCryptoContext result;
		TSBProgressFunc pFunc = ProgressFuncCloner.cloneProgressFunc(progressFunc);
	    if (!isOperationSupported(7, algorithm, 0, key, cparams))
	      throw new EElSmartCardCryptoProviderError(88067, "Unsupported operation");

	    result = internalCreateCryptoContext(algorithm, 0, key, TSBSmartCardCryptoContextOperation.sccoHash, this, cparams);
	    
	    FLock.waitToWrite();
	    try {
	     if (FOptions.getStoreKeys()) 
	      FContexts.add_2(result);
	     internalHashInit(result, algorithm, key, cparams, pFunc, generator);	     
	     return result;
	    } finally {
	      FLock.done();
	    } 

	}

	@Override
	public void hashUpdate(TElCustomCryptoContext context, byte[] data, int startPos, int dataLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {
	    TSBProgressFunc pFunc = ProgressFuncCloner.cloneProgressFunc(progressFunc);
		internalHashUpdate((TElSmartCardCryptoContext)context, data, startPos, dataLength, cparams, pFunc, generator);
	}

	@Override
	public int listKeyContainers(TElStringList list, TElCPParameters cparams) {
		if (list != null)
		 list.add("");
		return 1;
	}

	@Override
	public int listKeyContainers(TElStringList list, int start, int count, TElCPParameters cparams) {
		
		int result = 0;
		if ((start != 0) || (count <= 0))
		      return result;
		if (list != null)
		      list.add("");
		result = 1;
		return result;
	}

	@Override
	public void signFinal(TElCustomCryptoContext context, byte[][] destData, int destDataOffset, int[] destDataLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		
	    TElSmartCardCryptoContext scContext; 
	    byte[]emptyArray = new byte[0];
	    
	    if (!(context instanceof TElSmartCardCryptoContext))
		      throw new EElSmartCardCryptoProviderError(88074, "Invalid context");
	    scContext = (TElSmartCardCryptoContext) context;

	    if (scContext.FContextType.fpcOrdinal() == 2) {
	    	if ( (((scContext.FSignSource != null) && (scContext.FSignSource.length != 0)) == false))
	    	{	  
	            if (!scContext.FInputIsHash) {
	              byte[] fSignSource;
	              if (scContext.FHashContext == null) 
	            	  fSignSource = SBUtils.emptyArray();
	              else {
	            	  fSignSource = SBBufferUtils.cloneArray(scContext.FHashContext.getCryptoProvider().hashFinal(scContext.FHashContext, null, new TSBProgressFunc(), null));
	            	  
	            	  if (scContext.FHashContext.getCryptoProvider() != null) {
	            		  
	            		  TElCustomCryptoProvider provider = scContext.FHashContext.getCryptoProvider();
	            		  TElCustomCryptoContext[] d = {scContext.FHashContext};
	            		  provider.releaseCryptoContext (d);
	            		  scContext.FHashContext = d[0];
	            	  }
	              }
	              scContext.FSignSource = SBBufferUtils.cloneArray(fSignSource);
	            } else
	              scContext.FSignSource = SBBufferUtils.cloneArray(scContext.FSpool);

	            if (scContext.FUseAlgorithmPrefix &&
	               (scContext.getAlgorithm() != 29698) &&
	               (scContext.getAlgorithm() != 29701) &&
	               (scContext.getAlgorithm() != 29702))
	               scContext.FSignSource = addAlgorithmPrefix(scContext.getUsedHashFunctionOID(), scContext.FSignSource);
	     }

	     byte[] fSignSource = scContext.FSignSource;
	     int l = ((fSignSource!=null) ? fSignSource.length : 0);
	     byte[][] sizeData = {emptyArray};
	     int [] outSize = {0};
	     // first pass only determines the size of the signature
	     signPKI(scContext, fSignSource, 0, l, sizeData, 0, outSize);
	     byte[] destData1 = destData[0];
	     if ((destData1==null) || (destData1.length == 0)) {
	        destDataLength[0] = outSize[0];
	        if (destDataLength[0] == 0)
	          destDataLength[0] = 1;
	      }
	      else {
	        if (destDataLength[0] < outSize[0])
	        	throw new EElSmartCardCryptoProviderError(88080, "Buffer too small");
	        fSignSource = scContext.FSignSource;
	        l = ((fSignSource!=null) ? fSignSource.length : 0);
	        byte[][] destData2 = {destData[0]};
	        int [] destDataLength2 = {destDataLength[0]};
	        boolean result = signPKI(scContext, fSignSource, 0, l, destData2, destDataOffset, destDataLength2);
	        destData[0] = destData2[0];
	        destDataLength[0] = destDataLength2[0];
	        if (!result)
	          throw new EElSmartCardCryptoProviderError(88094, "Signing failed");
	      }
	    }
	
	}

	@Override
	public TElCustomCryptoContext signInit(int algorithm, TElCustomCryptoKey key, boolean detached, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {
		TElSmartCardCryptoContext result;
	    ProgressFuncCopy.copyProgressFunc(progressFunc);
		if(!isOperationSupported(4, algorithm, 0, key, cparams))
			throw new EElSmartCardCryptoProviderError(88067, "Unsupported operation");
				
		if(!detached)
			throw new EElSmartCardCryptoProviderError(88066, "Feature not available");		   		
		
		result = internalCreateCryptoContext(algorithm, 0, key, TSBSmartCardCryptoContextOperation.sccoSignDetached, this, cparams);
		
		if(FOptions.getStoreKeys()) {
			this.FLock.waitToWrite();
			try {
				FContexts.add_2(result);				
			}
			finally {
				this.FLock.done();
			}
		}
		
		return result;	
	}

	@Override
	public void signUpdate(TElCustomCryptoContext context, byte[] data, int startPos, int dataLength, byte[][] destData, int destOffset, int[] destDataLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {
	      TSBProgressFunc pFunc = ProgressFuncCloner.cloneProgressFunc(progressFunc);
	      TElSmartCardCryptoContext scContext;
	      	
	      if (!(context instanceof TElSmartCardCryptoContext))
	    	  throw new EElSmartCardCryptoProviderError(88074, "Invalid context");
			
	      scContext = (TElSmartCardCryptoContext) context;
			  
	      if (scContext.FContextType.fpcOrdinal() == 2) {
			 if ( ((destData[0] != null) && (destData[0].length != 0)) == false) {
				   destDataLength[0] = 1;
			 } else {
			       if (!scContext.FInputIsHash) 
				   {
			         if (scContext.FSpecSignMechanism == -1)
			        	 scContext.FHashContext.getCryptoProvider().hashUpdate(scContext.FHashContext, data, startPos, dataLength, cparams, new TSBProgressFunc(), null);
			         else
			        	 internalSignUpdate(scContext, data, startPos, dataLength, destData, destOffset, destDataLength, cparams, pFunc, generator);
			         destDataLength[0] = 0;
				   } else 
				   {
					  int l = ((scContext.FSpool!=null) ? scContext.FSpool.length : 0);
					  // grow the spool and append the new data
					  scContext.FSpool = (byte[]) ArrayHelper.copyArray(scContext.FSpool, new byte[l + dataLength], false, true);				          
					  SBBufferUtils.sbMove(data, startPos, scContext.FSpool, l, dataLength);
					  destDataLength[0] = 0;
				   }
		    }
		}
	}

	@Override
	public int verifyFinal(TElCustomCryptoContext context, byte[][] sig, int startPos, int[] sigLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {
		TSBProgressFunc pFunc = ProgressFuncCloner.cloneProgressFunc(progressFunc);
		if (!(context instanceof TElSmartCardCryptoContext))
			throw new EElSmartCardCryptoProviderError(88074, "Invalid context");
		TElSmartCardCryptoContext scContext = (TElSmartCardCryptoContext) context;
		byte[][] d = {sig[0]};
		int [] dL = {sigLength[0]};
		int result = internalVerifyFinal(scContext, d, startPos, dL, cparams, pFunc, generator);
		sig[0] = d[0];
		sigLength[0] = dL[0];
		return result;
	}
	
	@Override
	public TElCustomCryptoContext verifyInit(int algorithm, TElCustomCryptoKey key, byte[] signature, int startPos, int dataLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {
		TElCustomCryptoKey origKey = key;

	    TSBProgressFunc pFunc = ProgressFuncCloner.cloneProgressFunc(progressFunc);
	    TElSmartCardCryptoContext result;

		if (!this.isOperationSupported(6, algorithm, 0, key, cparams))
			throw new EElSmartCardCryptoProviderError(88067, "Unsupported operation");
				
		key = ((TElSmartCardCryptoKey) key).getPublic();
		
		if (key == null) 
		  key = origKey;
	
		result = null;
		
		try {
		 result = internalCreateCryptoContext(algorithm, 0, key, TSBSmartCardCryptoContextOperation.sccoVerifyDetached, this, cparams);
		 result.FSignature = SBBufferUtils.cloneArrayPtr(signature, startPos, dataLength);
		 
		 if (key != origKey)
		   result.FReleaseKeyObject = true;
		 
		 if (FOptions.getStoreKeys()) {
			FLock.waitToWrite();
		    try {
		    	FContexts.add_2(result);
		    } finally {
		    	FLock.done();
		    }
		 }
		}
		catch(Exception e) {
		    if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
		        throw e;
					
			if (key != origKey) {
			  
			  TElCustomCryptoProvider provider = key.getCryptoProvider();
			  TElCustomCryptoKey [] d = {key};
			  provider.releaseKey(d);
			  key = d[0];
			}
		}
		internalVerifyInit(result, algorithm, key, signature, startPos, dataLength, cparams, pFunc, generator);
		return result;
	}

	@Override
	public void verifyUpdate(TElCustomCryptoContext context, byte[] data, int startPos, int dataLength, byte[][] destData, int destOffset, int[] destDataLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {
		ProgressFuncCopy.copyProgressFunc(progressFunc);
	    TElSmartCardCryptoContext scContext;
	    if (!(context instanceof TElSmartCardCryptoContext))
			throw new EElSmartCardCryptoProviderError(88074, "Invalid context"); 
		
	    scContext = (TElSmartCardCryptoContext) context;
	    if (scContext.FContextType.fpcOrdinal() == 2) 
	    {
	         if(! ((destData[0] != null) && (destData[0].length != 0)) ) {
	    	         destDataLength[0] = 1;
	    	  } else {
	    	    if (!scContext.FInputIsHash) 
	    	    {
	    	    	scContext.FHashContext.getCryptoProvider().hashUpdate(scContext.FHashContext, data, startPos, dataLength, cparams, new TSBProgressFunc(), null);	    	              		
	    	    	destDataLength[0] = 0;
	    	    } else {
	    	    	int l = ((scContext.FSpool!=null) ? scContext.FSpool.length : 0);
	    	    	// grow the spool and append the new data
	    	    	scContext.FSpool = (byte[])ArrayHelper.copyArray( scContext.FSpool, new byte[l + dataLength], false, true);
	    	    	SBBufferUtils.sbMove(data, startPos, scContext.FSpool, l, dataLength);
	    	        destDataLength[0] = 0;
	    	    }
	    	  } 
	    }			
	}

	@Override
	public TElCustomCryptoContext decryptInit(byte[] algorithm, byte[] algorithmParams, int algorithmType, TElCustomCryptoKey key, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) 
	{
				
		TElSmartCardCryptoContext result;
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		
		if (!isOperationSupported(2, algorithm, algorithmParams, algorithmType, key, cparams))
		      throw new EElSmartCardCryptoProviderError(88067, "Unsupported operation");
		result = internalCreateCryptoContext(algorithm, algorithmParams, algorithmType, key, TSBSmartCardCryptoContextOperation.sccoDecrypt, this, cparams);		
		
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try {
				FContexts.add_2(result);
			} finally {
				FLock.done();
			}
		}
		return result;
	}
	
	@Override
	public TElCustomCryptoContext encryptInit(byte[] algorithm, byte[] algorithmParams, int algorithmType, TElCustomCryptoKey key, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {
		
		 TSBProgressFunc pFunc = ProgressFuncCloner.cloneProgressFunc(progressFunc);
		 return encryptInit(SBConstants.getAlgorithmByOID(algorithm, false), algorithmType, key, cparams, pFunc, generator);
	}
	
	@Override
	public TElCustomCryptoContext hashInit(byte[] algorithm, byte[] algorithmParams, TElCustomCryptoKey key, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {
		
		TSBProgressFunc pFunc = ProgressFuncCloner.cloneProgressFunc(progressFunc);
		int a = SBConstants.getHashAlgorithmByOID(algorithm);
		
		if (a == 32767)
		      throw new EElSmartCardCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algorithm));
		return hashInit(a, key, cparams, pFunc, generator);
	}
	
	@Override
	public TElCustomCryptoContext signInit(byte[] algorithm, byte[] algorithmParams, TElCustomCryptoKey key, boolean detached, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) {
		TElSmartCardCryptoContext result;
	    ProgressFuncCopy.copyProgressFunc(progressFunc);
		if (!isOperationSupported(4, algorithm, algorithmParams, 0, key, cparams))
			throw new EElSmartCardCryptoProviderError(88067, "Unsupported operation");
				
		if(!detached)
			throw new EElSmartCardCryptoProviderError(88066, "Feature not available");		   		
		result = internalCreateCryptoContext(algorithm, algorithmParams, 0, key,TSBSmartCardCryptoContextOperation.sccoSignDetached, this, cparams); 
		if(FOptions.getStoreKeys()) {
			this.FLock.waitToWrite();
			try {
				FContexts.add_2(result);				
			}
			finally {
				this.FLock.done();
			}
		}
		return result;
	}
	
	
	@Override
	public TElCustomCryptoContext verifyInit(byte[] algorithm, byte[] algorithmParams, TElCustomCryptoKey key, byte[] signature, int startPos, int dataLength, TElCPParameters cparams, TSBProgressFunc progressFunc, DestructibleObject generator) { 
		
		TElCustomCryptoKey origKey = key;
		TSBProgressFunc pFunc = ProgressFuncCloner.cloneProgressFunc(progressFunc);
		TElSmartCardCryptoContext result;
		if (!isOperationSupported(6, algorithm, algorithmParams, 0, key, cparams))
			throw new EElSmartCardCryptoProviderError(88067, "Unsupported operation");
				
		key = ((TElSmartCardCryptoKey)key).getPublic();
		
		if (key == null) 
		  key = origKey;
		result = null;
		try {
		 result = internalCreateCryptoContext(algorithm, algorithmParams, 0, key, TSBSmartCardCryptoContextOperation.sccoVerifyDetached , this, cparams);
		 result.FSignature = SBBufferUtils.cloneArrayPtr(signature, startPos, dataLength);
		 
		 if (key != origKey)
		   result.FReleaseKeyObject = true;
		 if (FOptions.getStoreKeys()) {
			FLock.waitToWrite();
		    try {
		    	FContexts.add_2(result);
		    } finally {
		    	FLock.done();
		    }	
		 }
		}
		catch(Exception e) {
		    if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
		        throw e;
		    if (key != origKey) {
		      
		      TElCustomCryptoProvider provider = key.getCryptoProvider();
		      TElCustomCryptoKey [] d1 = {key};
		      provider.releaseKey(d1);
		      key = d1[0];
		    }
		}
		internalVerifyInit(result, algorithm, algorithmParams, key, signature, startPos, dataLength, cparams, pFunc, generator);
		return result;
	}
	
	@Override
	public void Destroy() {
		byte[][] cardData = {FCardData};
		byte[][] appID = {FAppID};
		byte[][] modulus = {FModulus};
		byte[][] exponent = {FExponent};
		
		SBUtils.releaseArrays(cardData, appID, modulus, exponent);
		
		FCardData = cardData[0];
		FAppID = appID[0];
		FModulus = modulus[0];
		FExponent = exponent[0];
		
		super.Destroy(); 
	}

	// Wraps the hash into a DER-encoded DigestInfo structure
	public final byte[] addAlgorithmPrefix(byte[]oid, byte[]hash) {
		byte[]algIdent;
		byte[]seq;
		    
		algIdent = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays((byte)6, (byte)(((oid!= null)?(oid.length):(0)) & 0xff), oid), SBUtils.bytesOfString("\u0005\0"));
		seq = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays((byte)48, (byte)(((algIdent!= null)?(algIdent.length):(0)) & 0xff), algIdent),
				SBBufferUtils.sbConcatArrays((byte)4, (byte)(((hash!= null)?(hash.length):(0)) & 0xff), hash));
		return SBBufferUtils.sbConcatArrays((byte)48, (byte)(((seq!= null)?(seq.length):(0)) & 0xff), seq);
	}
	
	public final boolean decryptPKI(TElCustomCryptoContext context, byte[] data, int startPos, int dataLength, byte[][] destData, int destOffset, int[] destLength) {
		
		boolean result = false;
				
		if (!(context instanceof TElSmartCardCryptoContext))
			throw new EElSmartCardCryptoProviderError(88074, "Invalid context");
		byte[][] d = {destData[0]};
		int [] dL = {destLength[0]};
		result = internalDecryptPKI((TElSmartCardCryptoContext)context, data, startPos, dataLength, d, destOffset, dL);	    
		destData[0] = d[0];
		destLength[0] = dL[0];
		return result;
	}

	@Override
	public void deinit() {
		clearKeys();
		clearContexts();
		clearObjects();
		
		Object[] o = {FContainer};
		SBUtils.freeAndNil(o);
		FContainer = (TElSmartCardCryptoKeyContainer) o[0];
		Object[] o1 = {FKeys};
		SBUtils.freeAndNil(o1);
		FKeys = (ArrayList) o1[0];
		Object[] o2 = {FContexts};
		SBUtils.freeAndNil(o2);
		FContexts = (ArrayList) o2[0];
		Object[] o3 = {FObjects};
		SBUtils.freeAndNil(o3);
		FObjects = (ArrayList) o3[0];
		Object[] o4 = {FLock};
		SBUtils.freeAndNil(o4);
		FLock = (TElSharedResource) o4[0];
		
		byte[][] cardData = {FCardData};
		byte[][] appID = {FAppID};
		SBUtils.releaseArrays(cardData, appID);
		FCardData = cardData[0];
		FAppID = appID[0];
	}

	@Override
	public void deleteKey(TElCustomCryptoKey[] key) {
		if (ownsObject(key[0])) {
			FLock.waitToWrite();
			try {
				int index = FKeys.indexOf(key[0]);
				if (index >= 0)
					FKeys.removeAt(index);
			} finally {
				FLock.done();
			}
			internalDeleteKey(key[0]);
			Object[] o = {key[0]};
			SBUtils.freeAndNil(o);
			key[0] = (TElCustomCryptoKey) o[0];
		}
	}

	@Override
	public void deleteKeyContainer(TElCustomCryptoKeyContainer[] container) {
		throw new EElSmartCardCryptoProviderError(88066, "Feature not available");
	}

	@Override
	public void deleteObject(TElCustomCryptoObject[] obj) {
		if (ownsObject(obj[0])) {
			FLock.waitToWrite();
			try {
				int index = FObjects.indexOf(obj[0]);
				if (index >= 0)
					FObjects.removeAt(index);
			} finally {
				FLock.done();
			}
			internalDeleteObject(obj[0]);
			Object[] o = {obj[0]};
			SBUtils.freeAndNil(o);
			obj[0] = (TElCustomCryptoObject) o[0];
		}
	}

	public final boolean signPKI(TElCustomCryptoContext context, byte[] data, int startPos, int dataLength, byte[][] destData, int destOffset, int[] destLength) {
	   if (!(context instanceof TElSmartCardCryptoContext))
	     throw new EElSmartCardCryptoProviderError(88074, "Invalid context");
	   byte[][] d = {destData[0]};
	   int [] dL = {destLength[0]};
	   boolean result = internalSignPKI((TElSmartCardCryptoContext)context, data, startPos, dataLength, d, destOffset, dL);
	   destData[0] = d[0];
	   destLength[0] = dL[0];
	   return result;
	} 

	@Override
	public boolean isAlgorithmSupported(byte[] oid, byte[]params, int algorithmType) {
		return isAlgorithmSupported(SBConstants.getAlgorithmByOID(oid, true), algorithmType);
	}

	@Override
	public boolean isOperationSupported(int operation, byte[] algorithm, byte[] params, int algorithmType, TElCustomCryptoKey key, TElCPParameters cparams) {
		int a = SBConstants.getAlgorithmByOID(algorithm, true);
		return isOperationSupported(operation, a, 0,  key, cparams);	    
	}

	public byte[] generateKeyID() {
	    byte[] r = new byte[8];
	    try {
  	    	SBRandom.sbRndGenerate(r, 0, r.length);
  	    	String s = SBBufferUtils.binaryToString(r);
  	    	return SBStrUtils.strToUTF8(s);
	    } finally {
	    	SBUtils.releaseArray(new byte[][]{r});
	    }
	}
	
	public final TElCustomCryptoProviderManager returnCryptoProviderManager() {
		TElCustomCryptoProviderManager result;
		
		result = FCryptoProviderManager;
		
		if (result == null)
			result = SBCryptoProvManager.defaultCryptoProviderManager();
		
		return result;
	}
	
	@Override
	public TElCustomCryptoKeyContainer openKeyContainer(String keyContainer, TSBKeyContainerAccessMode accessMode, boolean createKeyContainer, TElCPParameters cparams) {
		TElSmartCardCryptoKeyContainer result;
				
		if ((keyContainer != null) && (!"".equals(keyContainer)))
			  throw new EElSmartCardCryptoProviderError(88114, "Key container not found");
		
		switch(accessMode.fpcOrdinal()) {
		 case 0:
	     case 2:
		  break;
		 default:
		  throw new EElSmartCardCryptoProviderError(88115, "Unsupported key container access mode");
		}
		
		result = internalCreateKeyContainer(this);
		result.open(keyContainer, accessMode, createKeyContainer, cparams);
		FLock.waitToWrite();
		try {
		 FContainer = result;
		}
		finally {
		  FLock.done();
		}
		return result;	
	}
	
	@Override
	public void releaseCryptoContext(TElCustomCryptoContext[] context) 
	{		
		if (!((context[0] instanceof TElSmartCardCryptoContext) && (context[0].getCryptoProvider() == this)))
			throw new EElSmartCardCryptoProviderError(88074, "Invalid context");
		
		FLock.waitToWrite();
		try {
		  int index = FContexts.indexOf(context[0]);
		  if (index >= 0) 
	    	FContexts.removeAt(index);
		} finally {
		  FLock.done(); 
		}		
		Object[] o = new Object[1];
		o[0] = context[0];
		SBUtils.freeAndNil(o);
	    context[0] = (TElCustomCryptoContext) o[0];		
	}

	@Override
	public void releaseKey(TElCustomCryptoKey[] key)
	{
		if (ownsObject(key[0]))	
		{
			FLock.waitToWrite();
			try
			{
				int index = FKeys.indexOf(key[0]);
				if (index >= 0)
					FKeys.removeAt(index);
			}
			finally
			{
				FLock.done();
			}

			((TElSmartCardCryptoKey)key[0]).dropObject();

			Object[] o = new Object[1];
			o[0] = key[0];
			SBUtils.freeAndNil(o);
	        key[0] = (TElCustomCryptoKey) o[0];
		}		
	}

	@Override
	public void releaseKeyContainer(TElCustomCryptoKeyContainer[] keyContainer)
	{
		if (FContainer == keyContainer[0])
		{
			  FLock.waitToWrite();
			  try {
			    ((TElSmartCardCryptoKeyContainer)keyContainer[0]).close(null);
			    
			    Object[] o = new Object[1];
				o[0] = keyContainer[0];
				SBUtils.freeAndNil(o);
		        keyContainer[0] = (TElCustomCryptoKeyContainer) o[0];
		        
			    FContainer = null;
			  } finally {
			    FLock.done();
			  }	
		}		
	}

	@Override
	public void releaseObject(TElCustomCryptoObject[] obj) {
		
		if (ownsObject(obj[0])) {
			  FLock.waitToWrite();
			  try {
			    int index = FObjects.indexOf(obj[0]);
			    if (index >= 0) 
			       FObjects.removeAt(index);
			  } finally {
			    FLock.done();
			  }
			  ((TElSmartCardCryptoObject)obj[0]).dropObject();
			  Object[] o = new Object[1];
				o[0] = obj[0];
				SBUtils.freeAndNil(o);
		      obj[0] = (TElCustomCryptoObject) o[0];
		}		
	}
	
	@Override
	public void setProviderProp(byte[] propIdentifier, byte[] propValue)
	{
		if (SBBufferUtils.compareContent(propIdentifier, SBCryptoProv.SB_PROVPROP_SC_AID))
		{
		 FAppID = SBBufferUtils.cloneArray(propValue);
		}
		else if (SBBufferUtils.compareContent(propIdentifier, SBCryptoProv.SB_PROVPROP_SC_MODULUS))
		{
		 FModulus = SBBufferUtils.cloneArray(propValue);
		}
		else if (SBBufferUtils.compareContent(propIdentifier, SBCryptoProv.SB_PROVPROP_SC_EXP)) 
		{
			FExponent = SBBufferUtils.cloneArray(propValue);
		}
		else if (SBBufferUtils.compareContent(propIdentifier, SBCryptoProv.SB_PROVPROP_SC_DATA)) 
		{
			FCardData = SBBufferUtils.cloneArray(propValue);
		}
		else if (SBBufferUtils.compareContent(propIdentifier, SBCryptoProv.SB_PROVPROP_SC_AID))	{
			FAppID = SBBufferUtils.cloneArray(propValue);
		}
		else if (SBBufferUtils.compareContent(propIdentifier, SBCryptoProv.SB_PROVPROP_READER_NAME))
		{
		  String fullPropertyValueStr = SBStrUtils.utf8ToStr(propValue);
		  if (FReaderName.compareToIgnoreCase(fullPropertyValueStr) != 0) 
			FReaderName = fullPropertyValueStr;
		}
		else if (SBBufferUtils.compareContent(propIdentifier, SBCryptoProv.SB_PROVPROP_SC_HANDLE))
		{
			long value = SBCryptoProvUtils.getInt64PropFromBuffer(propValue, 0);
			FCardHandle = value;
			}
			else
			  throw new EElSmartCardCryptoProviderError(88082, "Unsupported property (%s)", SBBufferUtils.binaryToString(propIdentifier));
		
	}
	
	public boolean getIsObsolete() {
		return FIsObsolete;
	}
	
	public void setIsObsolete(boolean value) {
		FIsObsolete = value;
	}
	
	@Override
	public void init()
	{
		FLock = new TElSharedResource();
		FKeys = new ArrayList();
		FContexts = new ArrayList();
		FObjects = new ArrayList();
		FContainer = null;
		FReaderName = SBStrUtils.EmptyString;
		FCardHandle = 0;
	}
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord method) {
			super(method);
		}
		public CreateInvoker(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}
		public CreateInvoker() {}
		public final TElSmartCardCryptoProvider invoke()
		{
			return (TElSmartCardCryptoProvider)invokeObjectFunc(new Object[0]);
		}
	}
	
	public static final class CreateWithOptionsInvoker extends VirtualClassMethodInvoker {
		public CreateWithOptionsInvoker(MethodRecord method) {
			super(method);
		}
		public CreateWithOptionsInvoker(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}
		public  CreateWithOptionsInvoker() {}
		public final TElSmartCardCryptoProvider invoke(TElCustomCryptoProviderOptions options)
		{
			return (TElSmartCardCryptoProvider)invokeObjectFunc(new Object[] {options});
		}
	}
}
