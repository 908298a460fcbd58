package obnorix.PDF;
import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElPDFDocument extends TSBBaseObject
{
    protected TElPDFFile FPDFFile = new TElPDFFile(null);
    
	/**
	 * Attachments written on refresh when they are modified or not yet placed in a names tree.
	 */
	protected ArrayList FAttachedFiles;
	/**
	 * Attachments whose filespec, stream and name-tree entry are deleted on refresh.
	 */
	protected ArrayList FRemovedAttachedFiles;
    
    protected int FAssemblyOptions;
    
	/**
	 * Writes pending removals and updates of attached files into the PDF structures. Returns true
	 * when any attachment was removed or rewritten, or when the catalog is missing.
	 */
	public final boolean refreshAttachedFiles() 
	{
		try
		{
		boolean refreshAttachedFiles = false;
		byte[] buffer = new byte[0];
		int I;
		int I2;
		int Pos;
		int ObjNum = 0, ObjGen = 0;
		boolean IsCreated;
		ArrayList Kids;
		TElPDFArray _NameArr;
		TElPDFDictionary NewNames;
		TElPDFObject TempObj;
		TElPDFObject TempObj2;
		int T;
		String CurName = "";

		TElPDFDictionary EF;
		int EFObjNum = 0, EFObjGen = 0;
		boolean IsEFCreated;
		boolean IsEFDictCreated;
		TElPDFDictionary CurEF;

		short Relationship;
		String RelationshipStr = "";

		TElPDFStream Stream;
		boolean IsStreamCreated;
		TElPDFDictionary Params;
		boolean IsParamsCreated;

		try
		{
			for (I2 = 0; (I2 <= (FRemovedAttachedFiles.getCount() - 1)); ++I2)
			{
                _NameArr = ((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FNamesObj;
				if (_NameArr != null)
				{
					// The names array holds key/value pairs, so Pos counts pairs: with 6 items,
					// Pos runs 0..2 and Pos 2 reads the key at 4 and the value at 5.
					for (Pos = 0; Pos <= (_NameArr.getCount() / 2 - 1); ++Pos)
					{
                        TempObj2 = ((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FNamesObj.getItem((Pos << 1) + 1);
                        
						if (TempObj2 instanceof TElPDFRef)
                        	TempObj = ((TElPDFRef)TempObj2).getObj() != null ? ((TElPDFRef)TempObj2).getObj().getObj() : null;
                        else
                        	TempObj = TempObj2;

						if (((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FAttObj == TempObj)
						{
							// Removing the corresponding embedded file first
							TempObj = ((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FAttObj.getItemByName("EF");
							// The EF entry is dropped only when it is a reference; a direct EF
							// dictionary stays in the filespec.
							if (TempObj instanceof TElPDFRef)
								((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FAttObj.remove(TempObj);

							// The stream and the filespec are removed from the file's root list
							// only if they are found there.
							int tempIndex = FPDFFile.getRootObjectIndex(((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FStreamObj);
							if (tempIndex >= 0)
                            {
                                try
                                {
                                    FPDFFile.getRoot().remove(FPDFFile.getRoot().getItem(tempIndex));
                                }
                                catch (Exception ex)
                                {
                                    // The handler decides whether the error propagates; otherwise
                                    // a failed root removal is ignored and cleanup continues.
                                    if (SBBaseClasses.defaultExceptionHandler(ex, this.getInternalObjectID()))
                                        throw ex;
                                }
                            }

							// The key is fetched while the value is still at index (Pos << 1) + 1,
							// before either removal can shift the array; both are removed by
							// object, never by index.
							TempObj = ((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FNamesObj.getItem(Pos << 1);
							((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FNamesObj.remove(TempObj);
							((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FNamesObj.remove(TempObj2);
							((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FNamesObj.setRender(true);
					
							TempObj2 = ((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FNamesObj;

							// Walk up to the enclosing indirect object and re-add it to the xref,
							// so the changed names array is written again.
							while (TempObj2.getParent() != null && !(TempObj2 instanceof TElPDFIndirect))
								TempObj2 = TempObj2.getParent();

							if (TempObj2 instanceof TElPDFIndirect)
								((TElPDFIndirect)TempObj2).xrefAdd();

							tempIndex = FPDFFile.getRootObjectIndex(((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FAttObj);
							if (tempIndex >= 0)
                            {
                                try
                                {
                                    FPDFFile.getRoot().remove(FPDFFile.getRoot().getItem(tempIndex));
                                }
                                catch (Exception ex)
                                {
                                    if (SBBaseClasses.defaultExceptionHandler(ex, this.getInternalObjectID()))
                                        throw ex;
                                }
                            }
							refreshAttachedFiles = true;
							// A removed attachment is matched at most once; the scan of its names
							// array stops at the first hit.
							break;
						}
					}
				}
			}
		for (I = 0; I <= (FAttachedFiles.getCount() - 1); ++I)
		{
			// An attachment is rewritten when it is marked modified or has never been placed in a
			// names tree.
			if (((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FModified ||
				(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FNamesObj == null))
			{
				// Updating the embedded file first
				Stream = ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FStreamObj;
				if (Stream != null)
				{
					// The stream body is replaced with raw bytes and compressed again below, so
					// the old filter, length and decode entries would describe data that is no
					// longer there.
					Stream.getDict().removeItemByName("Filter");
					Stream.getDict().removeItemByName("DL");
					Stream.getDict().removeItemByName("DecodeParms");
					IsStreamCreated = true;
				}
				else
				{
					IsStreamCreated = false;
					Stream = SBPDFCore.createStream(FPDFFile);
					Stream.getDict().setRender(true);
					((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FStreamObj = Stream;
				}
				// The buffer is sized to the whole data stream, and the position is reset so the
				// read starts at the beginning.
				buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[(int)SBStreams.streamSize(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FDataStream)], false, true);
				((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FDataStream.setPosition(0);
                
                // Single-element holder acting as an out parameter, since streamRead may hand back
                // a different array.
                byte[][] holder = new byte[1][];
                ArrayHelper.initBytesElement(holder, 0);
                holder[0] = buffer;
                
				SBStreams.streamRead(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FDataStream, holder);
                buffer = holder[0];
                
				Stream.setCR2(SBUtils.bytesOfString(FPDFFile.getNewLine()));
				Stream.setStream(buffer);
				Stream.getDict().addName("Subtype", ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FSubType, true);
				TempObj = Stream.getDict().getItemByName("Params");
				if (TempObj instanceof TElPDFRef && ((TElPDFRef)TempObj).getObj() != null)
				{
					TempObj = ((TElPDFRef) TempObj).getObj().getObj();
				}

				if (!(TempObj instanceof TElPDFDictionary))
				{
					IsParamsCreated = false;
					Params = new TElPDFDictionary(FPDFFile);
					Params.setRender(true);
				}
				else
				{
					IsParamsCreated = true;
					Params = (TElPDFDictionary)TempObj;
				}

				Params.addInt("Size", ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).getSize(), true);
				// Bit 2 of FAssemblyOptions is passed to encodePDFDate for both dates.
				Params.addString("CreationDate", SBPDFCore.encodePDFDate(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).getCreationDate(), (((FAssemblyOptions) & (2)) == 2)), TPDFStringEncoding.seBinary, true);
				Params.addString("ModDate", SBPDFCore.encodePDFDate(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).getModificationDate(), (((FAssemblyOptions) & (2)) == 2)), TPDFStringEncoding.seBinary, true);
				Params.addString("CheckSum", ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).getMD5Checksum(), TPDFStringEncoding.seHexadecimal, true);
				if (Params.getParent() instanceof TElPDFIndirect)
				{
					((TElPDFIndirect)Params.getParent()).xrefAdd();
				}

				// A Params dictionary that already existed is already linked from the stream and
				// is not added again.
				if (!IsParamsCreated)
				{
					Stream.getDict().add(SBUtils.bytesOfString("Params"), Params);
				}

				// Writing the stream
				SBPDFCore.compressStream(Stream, false);

				// A new stream gets a fresh indirect object, and its numbers are used for the EF
				// references below.
				if (!IsStreamCreated)
				{
                    int[] ObjNumHolder = new int[]{ObjNum};
                    int[] ObjGenHolder = new int[]{ObjGen}; 
					createIndirectObject(Stream, ObjNumHolder, ObjGenHolder);
                    ObjNum = ObjNumHolder[0];
                    ObjGen = ObjGenHolder[0];
				}
				else if (!(Stream.getParent() instanceof TElPDFIndirect))
				{
					// -1 marks a stream that is not an indirect object, so no reference can be
					// built; the EF dictionary then gets no F or UF entry.
					ObjNum = -1;
					ObjGen = -1;
				}
				else
				{
					ObjNum = ((TElPDFIndirect)Stream.getParent()).getObjNumber();
					ObjGen = ((TElPDFIndirect)Stream.getParent()).getGenNumber();
					((TElPDFIndirect)Stream.getParent()).xrefAdd();
				}

				// Here is the embedded file

				CurEF = ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FAttObj;
				if (CurEF != null)
				{
					IsEFCreated = true;
				}
				else
				{
					IsEFCreated = false;
					CurEF = new TElPDFDictionary(FPDFFile);
					CurEF.setRender(true);
				}

				if ((((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FFilename != null) && (((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FFilename.length() > 0))
				{
					CurEF.addString("F", ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FFilename, TPDFStringEncoding.seBinary, true);
				}

				if ((((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FUnicodeFilename != null) && (((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FUnicodeFilename.length() > 0))
				{
					// Without a plain filename, the Unicode name, encoded as a text string, also
					// fills F.
					if ((((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FFilename == null) || (((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FFilename.length() == 0))
					{
						CurEF.addString("F", SBPDFCore.encodeTextString(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FUnicodeFilename), TPDFStringEncoding.seBinary, true);
					}

					CurEF.addString("UF", SBPDFCore.encodeTextString(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FUnicodeFilename), TPDFStringEncoding.seBinary, true);
				}

				Relationship = ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).getAssociatedFileRelationship();
                
                // Codes 1 to 4 map to fixed relationship names and 5 takes the custom name. Any
                // other value yields an empty string, which removes AFRelationship from an
                // existing filespec.
                if (Relationship >= 1)
                {
                    if (Relationship == 1)
                    {
                        RelationshipStr = "Source";
                    }
                    else if (Relationship == 2)
                    {
                        RelationshipStr = "Data";
                    }
                    else if (Relationship == 3)
                    {
                        RelationshipStr = "Alternative";
                    }
                    else if (Relationship == 4)
                    {
                        RelationshipStr = "Supplement";
                    }
                    else if (Relationship == 5)
                    {
                        RelationshipStr =
                            ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).getAssociatedFileRelationshipName();
                    }
                    else
                    {
                        RelationshipStr = "";
                    }
                }
                else
                {
                    RelationshipStr = "";
                }

				if ((RelationshipStr != null) && (RelationshipStr.length() > 0))
				{
					CurEF.addName("AFRelationship", RelationshipStr, true);
				}
				else if (IsEFCreated)
				{
					CurEF.removeItemByName("AFRelationship");
				}
					
				CurEF.addString("Desc", SBPDFCore.encodeTextString(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FDescription), TPDFStringEncoding.seBinary, true);

				CurEF.addName("Type", "Filespec", true);
				
				EF = CurEF;
				TempObj = EF.getItemByName("EF");
				if (TempObj instanceof TElPDFRef && ((TElPDFRef)TempObj).getObj() != null)
				{
					TempObj = ((TElPDFRef)TempObj).getObj().getObj();
				}
				if (!(TempObj instanceof TElPDFDictionary))
				{
					IsEFDictCreated = false;
					EF = new TElPDFDictionary(FPDFFile);
					EF.setRender(true);
				}
				else
				{
					IsEFDictCreated = true;
					EF = (TElPDFDictionary)TempObj;
				}
				// F and UF in the EF dictionary are added only when absent, and both point at the
				// same stream object; existing entries are kept as they are.
				if ((ObjNum >= 0) && (ObjGen >= 0))
				{
                    TempObj = EF.getItemByName("F");

                    if (TempObj == null)
					{
						SBPDFCore.addReferenceToDictionary(EF, "F", createReference(ObjNum, ObjGen));
					}

                    TempObj = EF.getItemByName("UF");
					if (TempObj == null)
					{
						if ((((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FUnicodeFilename != null) && (((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FUnicodeFilename.length() > 0))
						{
							SBPDFCore.addReferenceToDictionary(EF, "UF", createReference(ObjNum, ObjGen));
						}
					}
				}

				if (!IsEFDictCreated)
				{
					CurEF.add(SBUtils.bytesOfString("EF"), EF);
				}

				if (!IsEFCreated)
				{
                    int[] EFObjNumHolder = new int[]{EFObjNum};
                    int[] EFObjGenHolder = new int[]{EFObjGen}; 
					createIndirectObject(CurEF, EFObjNumHolder, EFObjGenHolder);
                    EFObjNum = EFObjNumHolder[0];
                    EFObjGen = EFObjGenHolder[0];
				}
				else if (!(CurEF.getParent() instanceof TElPDFIndirect))
				{
					EFObjNum = -1;
					EFObjGen = -1;
				}
				else
				{
					EFObjNum = ((TElPDFIndirect)CurEF.getParent()).getObjNumber();
					EFObjGen = ((TElPDFIndirect)CurEF.getParent()).getGenNumber();
					((TElPDFIndirect)CurEF.getParent()).xrefAdd();
				}

                // The filespec reference is appended to the AF array of the associated object,
                // creating the array when it is missing or is not an array.
                if (((TElPDFFileAttachment)FAttachedFiles.getItem(I)).
                    getAssociatedFilePDFObject() != null)
   	        	{
					TempObj = ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).
                        getAssociatedFilePDFObject().getItemByName("AF");
					if (TempObj instanceof TElPDFRef &&
						((TElPDFRef)TempObj).getObj() != null)
					{
						TempObj = ((TElPDFRef)TempObj).getObj().getObj();
					}

					TElPDFArray afArray;
					
					if (!(TempObj instanceof TElPDFArray))
					{
						afArray = new TElPDFArray(FPDFFile);
                        afArray.setRender(true);
						((TElPDFFileAttachment)FAttachedFiles.getItem(I)).
							getAssociatedFilePDFObject().add("AF", afArray);
					}
					else
					{
						afArray = (TElPDFArray)TempObj;
					}

					if ((EFObjNum >= 0) && (EFObjGen >= 0))
					{
						afArray.add(createReference(EFObjNum, EFObjGen));	
					}

					if (((TElPDFFileAttachment)FAttachedFiles.getItem(I)).
                        getAssociatedFilePDFObject().getParent() instanceof TElPDFIndirect)
					{
						((TElPDFIndirect)((TElPDFFileAttachment)
                            FAttachedFiles.getItem(I)).getAssociatedFilePDFObject().getParent()).xrefAdd();
					}
                }

				// Here is the name registry, it is managed in the Document object

				TempObj = getDocumentNameDictionary();
				// With no Names dictionary, one is created as an indirect object and linked from
				// the catalog. With no catalog, the remaining attachments are left unprocessed and
				// the method still returns true.
				if (TempObj == null)
				{
					TempObj2 = getDocumentCatalog();

					if (TempObj2 == null)
					{
						refreshAttachedFiles = true;
						break;
					}

					NewNames = new TElPDFDictionary(FPDFFile);
					NewNames.setRender(true);

                    int[] ObjNumHolder = new int[]{ObjNum};
                    int[] ObjGenHolder = new int[]{ObjGen}; 
                    
					createIndirectObject(NewNames, ObjNumHolder, ObjGenHolder);
                    ObjNum = ObjNumHolder[0];
                    ObjGen = ObjGenHolder[0];

					TempObj = NewNames;

					((TElPDFDictionary)TempObj2).add(SBUtils.bytesOfString("Names"), createReference(ObjNum, ObjGen));
					if (TempObj2.getParent() instanceof TElPDFIndirect)
					{
						((TElPDFIndirect)TempObj2.getParent()).xrefAdd();
					}
				}

				if (((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FNamesObj == null)
				{
					((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FNamesObj = (TElPDFDictionary)TempObj;
				}

				// EmbeddedFiles may be a direct dictionary or a reference to one; anything else
				// leaves NewNames null and the attachment is not registered in the tree.
				TempObj2 = ((TElPDFDictionary)TempObj).getItemByName("EmbeddedFiles");
				if (TempObj2 != null)
				{
					IsCreated = false;
                    if (TempObj2 instanceof TElPDFRef &&
						((TElPDFRef)TempObj2).getObj() != null)
					{
						TempObj2 = ((TElPDFRef)TempObj2).getObj().getObj();
                        if (TempObj2 instanceof TElPDFDictionary)
                        {
                            NewNames = (TElPDFDictionary)TempObj2;
                        }
                        else
                        {
                            NewNames = null;
                        }
					}
					else if (TempObj2 instanceof TElPDFDictionary)
					{
						NewNames = (TElPDFDictionary)TempObj2;
					}
					else
					{
						NewNames = null;
					}
				}
				else
				{
					NewNames = new TElPDFDictionary(FPDFFile);
					NewNames.setRender(true);

                    int[] ObjNumHolder = new int[]{ObjNum};
                    int[] ObjGenHolder = new int[]{ObjGen}; 
                    
					createIndirectObject(NewNames, ObjNumHolder, ObjGenHolder);
                    ObjNum = ObjNumHolder[0];
                    ObjGen = ObjGenHolder[0];

					SBPDFCore.addReferenceToDictionary((TElPDFDictionary)TempObj, "EmbeddedFiles", createReference(ObjNum, ObjGen));
					((TElPDFDictionary)TempObj).setRender(true);
                    
					if (((TElPDFDictionary)TempObj).getParent() instanceof TElPDFIndirect)
					{
						((TElPDFIndirect)((TElPDFDictionary)TempObj).getParent()).xrefAdd();
					}
					IsCreated = true;
				}

				if (NewNames != null)
				{
                    // In the flattened tree, prefer the last leaf that already has a Names array,
                    // then the last leaf without Kids, and finally the first node.
                    Kids = expandKids(NewNames);
                    try
                    {
                        NewNames = null;
                        for (T = Kids.getCount() - 1; T >= 0; --T)
                        {
                            if (((TElPDFDictionary)Kids.getItem(T)).
                                getItemByName("Kids") == null &&
                                SBPDFCore.
                                    getArrayObjectFromDictionary(
                                        (TElPDFDictionary)Kids.getItem(T),
                                        "Names", 
                                        false) != null)
                            {
                                NewNames = (TElPDFDictionary)Kids.getItem(T);
                                break;
                            }
                        }
                   
                        if (NewNames == null)
                        {
                            for (T = Kids.getCount() - 1; T >= 0; --T)
                            {
                                if (((TElPDFDictionary)Kids.getItem(
                                    T)).getItemByName("Kids") == null)
                                {
                                    NewNames = (TElPDFDictionary)Kids.getItem(T); 
                                    break;
                                }
                            }                
                            if (NewNames == null && Kids.getCount() > 0)
                            {
                                NewNames = (TElPDFDictionary)Kids.getItem(0);
                            }                    
                        }
                    }
                    finally
                    {
                        // The flattened Kids list is freed even if the search throws.
                        Object[] kidsHolder = new Object[]{Kids};
                        SBUtils.freeAndNil(kidsHolder);
                        Kids = (ArrayList)kidsHolder[0]; 
                    }

                 // now TElPDFDictionary(NewNames) will have object name tree

					if (NewNames != null)
					{
						_NameArr = SBPDFCore.getArrayObjectFromDictionary(NewNames, "Names", false);
						if (_NameArr == null)
						{
							_NameArr = new TElPDFArray(FPDFFile);
							_NameArr.setRender(true);
							NewNames.setItemByName("Names", _NameArr);
						}
						// Only attachments without a filespec get a new name-tree entry; an
						// existing filespec is already listed.
						if (((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FAttObj == null)
						{
							CurName = ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).getObjectName();
							// An empty name becomes the greatest name among earlier attachments
							// followed by a random number, e.g. "Doc2" and "Doc1" before it give
							// "Doc2" plus the generated digits.
							if ((CurName == null) || (CurName.length() == 0))
							{
								CurName = SBStrUtils.EmptyString;
								if (I - 1 >= 0)
								{
									for (T = 0; T <= I - 1; ++T)
									{
										if (SBStrUtils.compareStr(CurName, ((TElPDFFileAttachment)FAttachedFiles.getItem(T)).getObjectName()) < 0)
										{
											CurName = ((TElPDFFileAttachment)FAttachedFiles.getItem(T)).getObjectName();
										}
									}
								}

                                // new name: the greatest existing name followed by a random number
                                String[] holder2 = new String[1];
                                ArrayHelper.initStringElement(holder2, 0);
                                holder2[0] = "";
								ArrayHelper.concat(CurName, SBStrUtils.intToStr(SBRandom.sbRndGenerate(10) & 0xffffffffL), holder2);
								((TElPDFFileAttachment)FAttachedFiles.getItem(I)).setObjectName(holder2[0]);
							}
							SBPDFCore.addStringObjectToArray(_NameArr, SBPDFCore.encodeTextStringUnicode(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FObjectName), TPDFStringEncoding.seBinary);
							if ((EFObjNum >= 0) && (EFObjGen >= 0))
							{
								_NameArr.add(createReference(EFObjNum, EFObjGen));
							}

							// Limits is widened to cover the new key, but only when it is a
							// two-string array: limits ("b","d") and new key "a" give ("a","d").
							_NameArr = SBPDFCore.getArrayObjectFromDictionary(NewNames, "Limits", false);
							if (_NameArr != null && _NameArr.getCount() == 2)
							{
								if ((_NameArr.getItem(0) instanceof TElPDFString) &&
									(_NameArr.getItem(1) instanceof TElPDFString))
								{
									CurName = SBUtils.stringOfBytes(SBPDFCore.encodeTextStringUnicode(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FObjectName));
									if (SBStrUtils.compareStr(((TElPDFString)_NameArr.getItem(0)).getStr(), CurName) > 0)
									{
										((TElPDFString)_NameArr.getItem(0)).setStr(CurName);
									}
									if (SBStrUtils.compareStr(CurName, ((TElPDFString)_NameArr.getItem(1)).getStr()) > 0)
									{
										((TElPDFString)_NameArr.getItem(1)).setStr(CurName);
									}
								}
							}

							((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FAttObj = CurEF;
						}
						// A names dictionary created above is already a fresh indirect object, so
						// only an existing one is re-added to the xref.
						if ((!IsCreated) && (NewNames.getParent() instanceof TElPDFIndirect))
						{
							((TElPDFIndirect)NewNames.getParent()).xrefAdd();
						}
					}
				}
				((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FModified = false;
				refreshAttachedFiles = true;
			}
		}
		}
		finally
		{
			// CurName is released through a holder whether or not the method throws.
			String[] nameHolder = new String[1];
			ArrayHelper.initStringElement(nameHolder, 0);
			nameHolder[0] = CurName;
			SBUtils.releaseString(nameHolder);
		}

		return refreshAttachedFiles;
		}
		catch (Throwable undeclared)
		{
			// Any Throwable, checked ones included, passes through rethrow$ so the signature needs
			// no throws clause.
			throw rethrow$(undeclared);
		}
	}

}
