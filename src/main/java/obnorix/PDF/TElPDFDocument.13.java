package obnorix.PDF;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;

public class TElPDFDocument extends TSBBaseObject
{
    protected TSBPDFProgressEvent FOnProgress = new TSBPDFProgressEvent();
    protected TElPDFFile FPDFFile = new TElPDFFile(null);
    protected TElPDFSecurityHandler FHandler = null;
    protected boolean FLinearized = false;
    protected boolean FActivateSecurityHandlers = true;
    protected ArrayList FActivatedSecurityHandlers = new ArrayList();
    protected boolean FSignatureUpdatePerformed;
    protected int FLastObjectNum;

    /**
    * Reports progress to the progress handler; returns false when the handler asks to cancel.
    */
    public final boolean doProgress(int progress)
    {
        // Cancel defaults to false, so with no handler the call always returns true.
        TSBBoolean cancel = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(cancel);
        TSBPDFProgressEvent event = FOnProgress;
        if (event.method.target != null)
        {
            TSBBoolean.assign(event.invoke(this, progress)).fpcDeepCopy(cancel);
        }
        return TSBBoolean.not(cancel);
    }

    /**
    * Returns false when the catalog's Names/Templates entry holds a non-empty Names array.
    */
    public final boolean documentSupportsMDP()
    {
        TElPDFDictionary catalog = getDocumentCatalog();
        if (catalog != null)
        {
            TElPDFObject names = catalog.getItemByName("Names");
            // Names, Templates and the inner Names entry may each be indirect and are resolved one
            // level.
            if (names instanceof TElPDFRef)
                names = ((TElPDFRef)names).getObj().getObj();
            if (names instanceof TElPDFDictionary)
            {
                TElPDFObject templates = ((TElPDFDictionary)names).getItemByName("Templates");
                if (templates instanceof TElPDFRef)
                    templates = ((TElPDFRef)templates).getObj().getObj();
                if (templates instanceof TElPDFDictionary)
                {
                    TElPDFObject templateNames = ((TElPDFDictionary)templates).getItemByName("Names");
                    if (templateNames instanceof TElPDFRef)
                        templateNames = ((TElPDFRef)templateNames).getObj().getObj();
                    // An empty Names array still counts as supporting MDP.
                    if ((templateNames instanceof TElPDFArray) && ((TElPDFArray)templateNames).getCount() > 0L)
                        return false;
                }
            }
        }
        return true;
    }

    public final void encrypt()
    {
        // Signed documents are refused before the signature-update check.
        if (getSigned())
            throw new EElPDFDocumentError(721167, "Cannot encrypt signed document");
        if (FSignatureUpdatePerformed)
            throw new EElPDFSignatureError(721175, "Cannot modify document after signature update");
        internalEncrypt();
    }

    /**
    * Encrypts a string or stream with the current security handler and marks its indirect parent
    * for the cross-reference table.
    */
    public final boolean encryptCallback(TElPDFObject obj)
    {
        // Other object types and a missing handler return false without touching the object.
        if (!(obj instanceof TElPDFStream) && !(obj instanceof TElPDFString))
            return false;

        TElPDFSecurityHandler handler = FHandler;
        if (handler == null)
            return false;

        handler.encryptObject(obj);
        // The indirect parent is marked so the encrypted object is written to the cross-reference
        // table.
        if (obj.getParent() instanceof TElPDFIndirect)
            ((TElPDFIndirect)obj.getParent()).xrefAdd();
        return true;
    }
    
    public final void enumerateStringsAndStreams(
    		TSBPDFCallbackFunc callback,
    		boolean includeStrings, boolean includeStreams,
    		int manual, boolean isSigEnum,
    		ArrayList addedRefs,
    		boolean files)
    {
    	StringEnumState o = new StringEnumState();
    	ArrayList objs;
    	ArrayList fields;
    	int i;
    	TSBPDFCallbackFunc getDecryptedStream;
    	TElPDFObject obj, item;
        int j;
        
        getDecryptedStream = new TSBPDFCallbackFunc();
        callback.fpcDeepCopy(getDecryptedStream);

    	o.owner = this;
    	app.ui.theme.IncludeStreams = includeStreams;
    	app.ui.theme.IncludeStrings = includeStrings;

		objs = new ArrayList();
		fields = new ArrayList();
		try
		{
			for (i = manual; i <= o.owner.getDocumentRoot().getCount() - 1; i++)
			{
				if (o.owner.getDocumentRoot().getItem(i) instanceof TElPDFRef)
				{
					if (((TElPDFRef)o.owner.getDocumentRoot().getItem(i)).getObj() != null)
						objs.add_2(((TElPDFRef)o.owner.getDocumentRoot().getItem(i)).getObj().getObj());
				}
				// The loop only runs when count exceeds manual, so the divisor is never zero; with
				// manual 0 and 10 items, i = 9 reports 45*9/10 = 40.
				if (!o.owner.doProgress((int)(45 * i / (o.owner.getDocumentRoot().getCount() - manual))))
					throw new EElPDFDocumentError(720901, "Operation was interrupted by user");
			}

			if (addedRefs != null)
			{
				for (j = 0; j <= addedRefs.getCount() - 1; j++)
				{
					obj = (TElPDFObject) addedRefs.getItem(j);
					if (obj instanceof TElPDFRef)
					{
	    				if (((TElPDFRef)obj).getObj() != null)
	    					obj = ((TElPDFRef)obj).getObj().getObj();
					}
					// Added references are resolved first so the same object is not listed twice.
					if (objs.indexOf(obj) < 0)
						objs.add_2(obj);
				}
			}

			if (files)
			{
	            for (i = 0; i <= (int)(o.owner.FPDFFile.getRoot().getCount() - 1); i++)
	            {
					if (o.owner.FPDFFile.getRoot().getItem(i) instanceof TElPDFRef)
					{
						if (((TElPDFRef)o.owner.FPDFFile.getRoot().getItem(i)).getObj() != null)
						{
	                        // Only objects already marked for the cross-reference table are taken
	                        // from the file root.
	                        if (((TElPDFRef)o.owner.FPDFFile.getRoot().getItem(i)).getObj().xrefAdded())
							{
								item = ((TElPDFRef)o.owner.FPDFFile.getRoot().getItem(i)).getObj().getObj();
								if (objs.indexOf(item) < 0)
									objs.add_2(item);
							}
						}
					}
				}
			}
					
    		// Exclusion below removes objects from fields, so it has to run after unwinding fills
    		// it.
    		unwindComplexObjects(o, objs, fields);
						
			if (isSigEnum)
			{
				for (i = 0; i <= (int)(o.owner.getDocumentRoot().getCount() - 1); i++)
				{
					if (o.owner.getDocumentRoot().getItem(i) instanceof TElPDFRef)
					{
						TElPDFRef ref = (TElPDFRef)o.owner.getDocumentRoot().getItem(i);
						if (ref.getObj() != null)
						{
	                        TElPDFXrefEntry entry = o.owner.getPDFFile().getXRefEntry(ref.getObjNumber(), ref.getGenNumber());
	                        if ((entry != null) && (entry.getEntryType().fpcOrdinal() == 1))
	                        	excludeObjects(o, fields, ref.getObj().getObj());
						}
					}
				}
				    			
    			// replaces the file's stream decryption callback with an empty one
                o.owner.FPDFFile.setOnDecryptStream(new TSBPDFCallbackFunc());
			}
				
			for (i = 0; i <= fields.getCount() - 1; i++)
			{
				if ((fields.getItem(i) instanceof TElPDFStream) || (fields.getItem(i) instanceof TElPDFString))
				{
					if (getDecryptedStream.method.target != null)
					{
						// A callback returning false on a string or stream is treated as an
						// internal error.
						if (!getDecryptedStream.invoke((TElPDFObject) fields.getItem(i)))
							throw new EElPDFDocumentError(720897, "Internal error %s", "ElPDFDocument.EnumerateStringsAndStreams.1");
						// Reports 84 to 99; with 4 fields, i = 3 gives 84 + 48/4 = 96.
						if (!o.owner.doProgress(84 + (i << 4) / fields.getCount()))
		                    throw new EElPDFDocumentError(720901, "Operation was interrupted by user");
					}
				}
			}				
		}
		finally
		{
			// Both lists are freed even when the user cancels through doProgress.
			Object[] o2 = new Object[]{objs};
			SBUtils.freeAndNil(o2);
			objs = (ArrayList)o2[0];
			
			o2 = new Object[]{fields};
			SBUtils.freeAndNil(o2);
			fields = (ArrayList)o2[0];
		}
    }
    
    /**
     * Replaces the contents of fields with those fields and all their Kids dictionaries, each
     * once, depth-first; every entry must be a dictionary.
     */
    public final void expandFields(ArrayList fields)
    {
    	ArrayList Proceed;
    	TElPDFObject obj, item;
        int i;
        
      Proceed = new ArrayList();
      try
      {
      	for (i = 0; i <= fields.getCount() - 1; i++)
      		Proceed.add_2(fields.getItem(i));
      	fields.clear();
      	
        i = 0;
        while (Proceed.getCount() > i)
        {
			obj = (TElPDFObject)((TElPDFDictionary)Proceed.getItem(i)).getItemByName("Kids");
			if ((obj instanceof TElPDFRef) && (((TElPDFRef)obj).getObj() != null))
				obj = ((TElPDFRef)obj).getObj().getObj();
        	if (obj instanceof TElPDFArray)
        	{
	            for (int k = 0; k <= ((TElPDFArray)obj).getCount() - 1; k++)
	            {
					item = ((TElPDFArray)obj).getItem(k);
					if ((item instanceof TElPDFRef) && (((TElPDFRef)item).getObj() != null))
						item = ((TElPDFRef)item).getObj().getObj();
					
	                // Duplicates are checked against fields, which only gains an entry once it has
	                // been processed, so an item may be queued twice but is emitted once.
	                if ((item instanceof TElPDFDictionary) && fields.indexOf(item) < 0)
	                {
    					// Insert right after the parent while the position is inside the queue, so
    					// kids follow their parent depth-first; otherwise append to avoid
    					// inserting past the end.
    					if (k + 1 <= Proceed.getCount() - i)
    						Proceed.insert(i + 1 + k, item);  // depth-first order: kids follow their parent
    					else
    						Proceed.add_2(item);
	                }
	            }
        	}
            if (fields.indexOf(Proceed.getItem(i)) < 0)
                fields.add_2(Proceed.getItem(i));

            i++;
        }
      }
      finally
      {
		Object[] t1 = new Object[] { Proceed };
		SBUtils.freeAndNil(t1);
		Proceed = (ArrayList)t1[0];
      }
    }

    /**
    * Expands a dictionary and its Kids, depth-first, into a list; returns null if the object is no dictionary.
    */
    public final ArrayList expandKids(TElPDFObject root)
    {
    	TElPDFObject obj, item;
        
        if (root instanceof TElPDFRef)
        {
        	if (((TElPDFRef)root).getObj() != null)
        		root = ((TElPDFRef)root).getObj().getObj();
        }
        
        if (!(root instanceof TElPDFDictionary))
            return null;
        
      ArrayList kids = new ArrayList();
      try
      {
		kids.add_2(root);
        int i = 0;
        
        while (kids.getCount() > i)
        {
			obj = (TElPDFObject)((TElPDFDictionary)kids.getItem(i)).getItemByName("Kids");
			if ((obj instanceof TElPDFRef) && (((TElPDFRef)obj).getObj() != null))
				obj = ((TElPDFRef)obj).getObj().getObj();
        	if (obj instanceof TElPDFArray)
        	{
        		for (int j = 0; j <= ((TElPDFArray)obj).getCount() - 1; j++)
        		{
					item = ((TElPDFArray)obj).getItem(j);
                    if ((item instanceof TElPDFRef) && (((TElPDFRef)item).getObj() != null))
                    {
                    	item = ((TElPDFRef)item).getObj().getObj();
                    }
                    
                    if ((item instanceof TElPDFDictionary) && kids.indexOf(item) < 0)
                    {
                        // Kids go in right after their parent, keeping depth-first order; the
                        // indexOf check stops a Kids cycle from looping forever.
                        kids.insert(i + 1 + j, item);
                    }
        		}
        	}
        	
            i++;
        }
      }
      catch (Throwable e)
      {
		Object[] t1 = new Object[] { kids };
		SBUtils.freeAndNil(t1);
		kids = (ArrayList)t1[0];
		throw e;
      }
      // The caller owns the returned list; on an exception it is freed before rethrowing.
      return kids;
    }
    
    public final void extractEncryptionInformation(TElPDFDictionary encDict, TElPDFSecurityHandler handler)
    {
    	TElPDFDictionary cfDict;
    	String Filter = "", SubFilter = "", StmF = "", StrF = "";
		int V, Length;
		TElPDFObject obj;
		
		try
		{
			try
			{
				Filter = SBPDFCore.getNameObjectFromDictionary(encDict, "Filter", "", true);
				SubFilter = SBPDFCore.getNameObjectFromDictionary(encDict, "SubFilter", "", false);
				// Absent StmF and StrF default to Identity.
				StmF = SBPDFCore.getNameObjectFromDictionary(encDict, "StmF", "Identity", false);
				StrF = SBPDFCore.getNameObjectFromDictionary(encDict, "StrF", "Identity", false);
				V = SBPDFCore.getIntObjectFromDictionary(encDict, "V", 0, false);
				Length = SBPDFCore.getIntObjectFromDictionary(encDict, "Length", 40, false);
				
				obj = encDict.getItemByName("CF");
				if ((obj instanceof TElPDFRef) && (((TElPDFRef)obj).getObj() != null))
					obj = ((TElPDFRef)obj).getObj().getObj();
				if (obj instanceof TElPDFDictionary)
					cfDict = (TElPDFDictionary)obj;
				else
					cfDict = null;
			}
			catch (Exception E)
			{
				// A read error either propagates or returns quietly, leaving FHandler as it was.
				if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
					throw E;
				return;
			}
				
			// with no handler given, one is looked up by Filter and SubFilter and remembered as activated
			if ((handler == null) && (FActivateSecurityHandlers))
			{
				try
				{
					handler = SBPDF.getEncryptionSecurityHandler(Filter, SubFilter);
					if (handler != null)
						FActivatedSecurityHandlers.add_2(handler);
				}
				catch (Exception E)
				{
					throw E;
				}
			}
			
			if (handler != null)
			{
				// The handler must know its document before any load call below.
				handler.FDocument = this;
				handler.loadBaseEncryptionProps(encDict);
				handler.loadCustomEncryptionProps(encDict);
				
				// Objects inside object streams are not loaded while document info is read; the
				// flag is cleared in finally even if a load throws.
				FPDFFile.setSkipObjLoadingFromObjStream(true);
				try
				{
					handler.loadBaseDocumentInfo(FPDFFile);
					handler.loadCustomDocumentInfo(FPDFFile);
				}
				finally
				{
					FPDFFile.setSkipObjLoadingFromObjStream(false);
				}
				
				if (cfDict == null)
				{
					handler.FStreamEncryptionAlgorithm = 28673;
					handler.FStringEncryptionAlgorithm = 28673;
					// V 1 always uses 40-bit keys whatever Length says; otherwise Length is used,
					// which defaults to 40 when absent.
					if (V != 1)
						handler.FStreamEncryptionKeyBits = Length;
					else
						handler.FStreamEncryptionKeyBits = 40;
					// String and stream keys share one length when there is no CF dictionary.
					handler.FStringEncryptionKeyBits = handler.FStreamEncryptionKeyBits;
				}
				else
				{
					handler.loadBaseCipherInfo(cfDict, StmF, StrF);
					handler.loadCustomCipherInfo(cfDict, StmF, StrF);
				}
				
				FHandler = handler;
				return;
			}
			else
			{
				// No matching handler leaves the document with no security handler.
				FHandler = null;
				return;
			}
		}
		finally
		{
			String[] t1 = new String[] { Filter };
			SBUtils.releaseString(t1);
			Filter = t1[0];
			
			String[] t2 = new String[] { SubFilter };
			SBUtils.releaseString(t2);
			SubFilter = t2[0];
			
			String[] t3 = new String[] { StmF };
			SBUtils.releaseString(t3);
			StmF = t3[0];
			
			String[] t4 = new String[] { StrF };
			SBUtils.releaseString(t4);
			StrF = t4[0];
		}
    }
    
    /**
    * Reads linearization, the last object number, pages, requirements and attachments of the loaded file.
    */
    public final void extractFileInformation()
    {
    	TElPDFObject itemSize;
    	
    	itemSize = null;
        FLinearized = false;

		int i = 0;
		// Skips leading comments but stops at the last item, so i stays a valid index on a
		// non-empty root.
		while ((FPDFFile.getRoot().getCount() - 1 > i) && 
				(FPDFFile.getRoot().getItem(i) instanceof TElPDFComment))
		{
			i++;
		}
		
		if (i < FPDFFile.getRoot().getCount() && 
				(FPDFFile.getRoot().getItem(i) instanceof TElPDFRef) && 
				(((TElPDFRef)FPDFFile.getRoot().getItem(i)).getObj() instanceof TElPDFIndirect) &&
                (((TElPDFRef)FPDFFile.getRoot().getItem(i)).getObj().getObj() instanceof TElPDFDictionary))
        {
        	TElPDFDictionary dict = (TElPDFDictionary) ((TElPDFRef)FPDFFile.getRoot().getItem(i)).getObj().getObj();
            // Linearized counts only when its value rounds to 1, e.g. 1.0 or 0.6.
            if (Math.round(SBPDFCore.getRealObjectFromDictionary(dict, "Linearized", 0.0, false)) != 1)
            {
                FLinearized = false;
            }
            else
            {
                try
                {
                	// L, O, E, N and T are required and throw when missing; P is optional.
                	SBPDFCore.getIntObjectFromDictionary(dict, "L", 0, true);
                	SBPDFCore.getIntObjectFromDictionary(dict, "O", 0, true);
                	SBPDFCore.getIntObjectFromDictionary(dict, "E", 0, true);
                	SBPDFCore.getIntObjectFromDictionary(dict, "N", 0, true);
                	SBPDFCore.getIntObjectFromDictionary(dict, "T", 0, true);
                	SBPDFCore.getIntObjectFromDictionary(dict, "P", 0, false);
                	
                	// H must be an array; the silent error is routed through the handler below.
                	if (!(dict.getItemByName("H") instanceof TElPDFArray))
                	{
                		throw new EElPDFSilentError(720902, "");
                	}
                    
                    FLinearized = true;
                }
                catch (Exception e)
                {
                    // If the default handler does not ask to rethrow, the failure becomes an
                    // invalid linearization error; FLinearized stays false either way.
                    if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                        throw new EElPDFDocumentError(720971, "Invalid linearization dictionary");
                    throw e;
                }
            }
        }
        
		itemSize = FPDFFile.getTrailer().getItemByName("Size");
		// Size counts objects from 0, so Size 25 gives a last object number of 24; a missing or
		// non-numeric Size gives 0.
		if ((itemSize != null) && (itemSize instanceof TElPDFReal))
			FLastObjectNum = (int)(((TElPDFReal)itemSize).getIntValue() - 1);
		else
			FLastObjectNum = 0;
		
		i = FPDFFile.getLastObjectNum();
		// The number actually parsed from the file wins when it is larger than the trailer's Size.
		if (FLastObjectNum < i)
			FLastObjectNum = i;
		
		extractPagesInformation();
		extractRequirementsInformation();
		// Attachments are read only from unencrypted files.
		if (!FPDFFile.getEncrypted())
			extractAttachedFilesInformation();
    }

}
