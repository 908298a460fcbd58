/*
 * Describes the capabilities a peer announces: attributes, attribute bits, open and access modes,
 * access mask, maximum read size, two 16-bit block-mode vectors, and two lists of extension names.
 * loadFromBuffer parses FExtData according to which of two extension types FExtType matches, and
 * sets FVersion to 1 or 2. saveToBuffer writes the fields back into FExtType and FExtData in the
 * layout that FVersion selects. clear and fillDefault reset this shared state, and the set/is
 * methods edit the name lists and vectors in place. The constructor creates both lists before
 * clear runs, because clear empties them.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpSupportedExtension extends TSBSftpExtendedAttribute
{
	
	// fields
	int FVersion;	
	
	int FSupportedAttributes;
	int FSupportedAttribBits;
	int FSupportedAccessModes;
	int FSupportedOpenModes;
	int FSupportedAccessMask;
	int FMaxReadSize;	
	/**
	 * Sixteen-bit masks in which bit n is set when block mode n is supported, so mode 5 maps to
	 * 0x0020.
	 */
	short FSupportedOpenBlockVector;
	short FSupportedBlockVector;
	
	/**
	 * Names are kept in insertion order; this object creates both lists in the constructor and
	 * frees them in Destroy.
	 */
	TElStringList FSupportedAttrExtensions;
	TElStringList FSupportedExtensions;
	
	// inner methods	
	public final void setSupportedAttrExtension(String name, boolean value)
	{
		
		int idx;
		
		// Adds only when the name is absent and removes only the first match. Calling twice with
		// true therefore keeps one entry, while a list that already holds duplicates from
		// loadFromBuffer still reports the name after one removal.
		idx = FSupportedAttrExtensions.indexOf(name);
		if ((!(value)) && (idx > -1))
		{
			FSupportedAttrExtensions.removeAt(idx);
		}
		
		if ((value) && (idx == -1))
		{
			FSupportedAttrExtensions.add(name);
		}
	}
	
	
	public final boolean isSupportedAttrExtension(String name)
	{		
		return (FSupportedAttrExtensions.indexOf(name) != -1);
	}
	
	
	public final void setSupportedBlockMode(int mode, boolean value)
	{
		// only the low four bits of the mode select the bit in the vector
		int index = 0;
		
		if ((mode & 1) != 0)
		{
			index = (index | 1) & 0xFFFF;
		}
	
		if ((mode & 2) != 0)
		{
			index = (index | 2) & 0xFFFF;
		}
	
		if ((mode & 4) != 0)
		{
			index = (index | 4) & 0xFFFF;
		}
	
		if ((mode & 8) != 0)
		{
			index = (index | 8) & 0xFFFF;
		}
	
		// Clearing and setting are separate branches: mode 0x13 gives index 3, so true ORs in
		// 0x0008 and false masks it out, leaving the other fifteen bits untouched.
		if (!(value))
		{    	
			FSupportedBlockVector = (short) ((FSupportedBlockVector & 0xFFFF) & ~(1 << index));	    				
		}
	
		if (value)
		{
			FSupportedBlockVector = (short) ((FSupportedBlockVector & 0xFFFF) | (1 << index));	    	    		
		}	    
	}	
	
	/**
	 * Uses the same mode-to-index mapping as setSupportedBlockMode. After fillDefault sets the
	 * vector to 0xFFFF every mode reports true, and after clear every mode reports false.
	 */
	public final boolean isSupportedBlockMode(int mode)
	{
		boolean result = false;
		int index = 0;
		
		if ((mode & 1) != 0)
		{
			index = (index | (short) 1) & 0xFFFF;
		}
	
		if ((mode & 2) != 0)
		{
			index = (index | (short) 2) & 0xFFFF;
		}
	
		if ((mode & 4) != 0)
		{
			index = (index | (short) 4) & 0xFFFF;
		}
	
		if ((mode & 8) != 0)
		{
			index = (index | (short) 8) & 0xFFFF;
		}
		 	 
		result = ((FSupportedBlockVector & 0xFFFF) & (1 << index)) != 0; 
			
		return result;		
	}
	
	
	/**
	 * Same bit logic as setSupportedBlockMode, but on the open-block vector; the two vectors are
	 * independent, so a mode can be enabled in one and not in the other.
	 */
	public final void setSupportedOpenBlockMode(int mode, boolean value)
	{
		int index = 0;
	
		if ((mode & 1) != 0)
		{
			index = (index | 1) & 0xFFFF;
		}
	
		if ((mode & 2) != 0)
		{
			index = (index | 2) & 0xFFFF;
		}
	
		if ((mode & 4) != 0)
		{
			index = (index | 4) & 0xFFFF;
		}
	
		if ((mode & 8) != 0)
		{
			index = (index | 8) & 0xFFFF;
		}
	  
		if (!(value))
		{    	
			FSupportedOpenBlockVector = (short) ((FSupportedOpenBlockVector & 0xFFFF) & ~(1 << index));	    				
		}
	
		if (value)
		{
			FSupportedOpenBlockVector = (short) ((FSupportedOpenBlockVector & 0xFFFF) | (1 << index));	    	    		
		}
	    
	}	
	
	/**
	 * Reads bit (mode & 0xF) of the open-block vector, mirroring setSupportedOpenBlockMode.
	 */
	public final boolean isSupportedOpenBlockMode(int mode)
	{
		boolean result = false;
		int index = 0;
		
		if ((mode & 1) != 0)
		{
			index = (index | (short) 1) & 0xFFFF;
		}
	
		if ((mode & 2) != 0)
		{
			index = (index | (short) 2) & 0xFFFF;
		}
	
		if ((mode & 4) != 0)
		{
			index = (index | (short) 4) & 0xFFFF;
		}
	
		if ((mode & 8) != 0)
		{
			index = (index | (short) 8) & 0xFFFF;
		}
		 	 
		result = ((FSupportedOpenBlockVector & 0xFFFF) & (1 << index)) != 0; 
			
		return result;		
	}
	
	
	/**
	 * Same add-if-absent and remove-first-match rules as setSupportedAttrExtension, applied to the
	 * extension-name list that both wire versions carry.
	 */
	public final void setSupportedExtension(String name, boolean value)
	{
		int idx;
		
		idx = FSupportedExtensions.indexOf(name);
		if ((!(value)) && (idx > -1))
		{
			FSupportedExtensions.removeAt(idx);
		}
		
		if ((value) && (idx == -1))
		{
			FSupportedExtensions.add(name);
		}
	}	
	
	
	public final boolean isSupportedExtension(String name)
	{		
		return (FSupportedExtensions.indexOf(name) != -1);
	}
	
	
	/**
	 * Checks that a length-prefixed string starting at ofs fits within the first dataLen bytes,
	 * and returns the offset just past it or -1. With dataLen 30 and ofs 20, a length of 6 returns
	 * 30, while 7 exceeds the 6 bytes left after the prefix and returns -1; a length read as
	 * negative is also refused.
	 */
	private static int nextStringOffset(byte[] data, int ofs, int dataLen)
	{
		if ((ofs < 0) || (dataLen - ofs < 4))
		{
			return -1;
		}
		
		// The four-byte check above runs first, so this prefix read stays inside dataLen.
		int strLen = SBSSHUtils.readLength(data, ofs, dataLen);
		if ((strLen < 0) || (strLen > dataLen - ofs - 4))
		{
			return -1;
		}
		
		return ofs + 4 + strLen;
	}
	
	
	// public methods
	@Override
	public void assign(TSBSftpExtendedAttribute destination)
	{
		super.assign(destination);
		
		int i = 0;
	
		if (!(destination instanceof TElSftpSupportedExtension))
		{
			throw new EElSFTPError("Invalid parameter");
		}
	
		// Copies from the argument into this object; clearing first means the lists end up holding
		// exactly the argument's names, in its order, instead of appending to old entries.
		clear();	
		
		TElSftpSupportedExtension attribute = (TElSftpSupportedExtension) destination;				
		FSupportedAttributes = attribute.FSupportedAttributes;
		FSupportedAttribBits = attribute.FSupportedAttribBits;
		FSupportedAccessModes = attribute.FSupportedAccessModes;
		FSupportedOpenModes = attribute.FSupportedOpenModes;
		FSupportedAccessMask = attribute.FSupportedAccessMask;
		FMaxReadSize = attribute.FMaxReadSize;		
		FSupportedOpenBlockVector = (short) ((attribute.FSupportedOpenBlockVector & 0xFFFF) & 0xFFFF);
		FSupportedBlockVector = (short) ((attribute.FSupportedBlockVector & 0xFFFF) & 0xFFFF);		
		FVersion = attribute.FVersion;
	
		for (i = 0; i < attribute.FSupportedAttrExtensions.getCount() - 0; i++)
		{
			FSupportedAttrExtensions.add(attribute.FSupportedAttrExtensions.getString(i));
		}
	
		for (i = 0; i < attribute.FSupportedExtensions.getCount() - 0; i++)
		{
			FSupportedExtensions.add(attribute.FSupportedExtensions.getString(i));
		}
	}	
	
	
	@Override
	public void Destroy()
	{
		// freeAndNil works on a one-element array, so each list is passed that way and whatever it
		// leaves in the slot is written back to the field.
		Object[] local = new Object[] { FSupportedAttrExtensions };
		SBUtils.freeAndNil(local);
		FSupportedAttrExtensions = (TElStringList) local[0];
		
		Object[] local1 = new Object[] { FSupportedExtensions };
		SBUtils.freeAndNil(local1);
		FSupportedExtensions = (TElStringList) local1[0];
		
		super.Destroy();
	}
	
	
	public TElSftpSupportedExtension()
	{
		super();
		
		// The lists must exist before clear, which calls clear() on both.
		FSupportedAttrExtensions = new TElStringList();
		FSupportedExtensions = new TElStringList();		
		
		clear();
	}
	
	
	public int getVersion() 
	{
		return FVersion;
	}
	
	
	public int getSupportedAttributes() 
	{
		return FSupportedAttributes;
	}
	
	
	public void setSupportedAttributes(int newSupportedAttributes) 
	{
		FSupportedAttributes = newSupportedAttributes;
	}
	
	
	public int getSupportedAttribBits()
	{
		return FSupportedAttribBits;
	}
	
	
	public void setSupportedAttribBits(int newSupportedAttribBits) 
	{
		FSupportedAttribBits = newSupportedAttribBits;
	}
	
	
	public int getSupportedAccessModes()
	{
		return FSupportedAccessModes;
	}
	
	
	public void setSupportedAccessModes(int newSupportedAccessModes) 
	{
		FSupportedAccessModes = newSupportedAccessModes;
	}
	
	
	public int getSupportedOpenModes() 
	{
		return FSupportedOpenModes;
	}
	
	
	public void setSupportedOpenModes(int newSupportedOpenModes) 
	{
		FSupportedOpenModes = newSupportedOpenModes;
	}
	
	
	public int getSupportedAccessMask() 
	{
		return FSupportedAccessMask;
	}

	
	public void setSupportedAccessMask(int newSupportedAccessMask) 
	{
		FSupportedAccessMask = newSupportedAccessMask;
	}

	
	public int getMaxReadSize() 
	{
		return FMaxReadSize;
	}

	
	public void setMaxReadSize(int newMaxReadSize) 
	{
		FMaxReadSize = newMaxReadSize;
	}	
	
	/**
	 * Returns the live list, so a caller's edits show up in saveToBuffer and in the is/set
	 * methods.
	 */
	public TElStringList getSupportedAttrExtensions()
	{
		return FSupportedAttrExtensions;
	}		
	
	public TElStringList getSupportedExtensions()
	{
		return FSupportedExtensions;
	}
	
	public void setVersion(int value)
	{
		FVersion = value;		
	}
	
	
	/**
	 * Zeroes every scalar, including FVersion, and empties both lists without replacing them, so
	 * list references handed out by the getters stay valid.
	 */
	public final void clear()
	{
		FVersion = 0;
		FSupportedAttributes = 0;
		FSupportedAttribBits = 0;
		FSupportedAccessModes = 0;
		FSupportedOpenModes = 0;
		FSupportedAccessMask = 0;
		FMaxReadSize = 0;	
		FSupportedOpenBlockVector = 0;
		FSupportedBlockVector = 0;
						
		FSupportedAttrExtensions.clear();
		FSupportedExtensions.clear();
	}
	
	
	/**
	 * Starts from clear, so FVersion stays 0 and setVersion must choose 1 or 2 before
	 * saveToBuffer, or the output is empty. The attribute-extension list stays empty, and fourteen
	 * extension names are added.
	 */
	public final void fillDefault()
	{		
		clear();
		
		FSupportedAttributes = 0xFFFFFFFF;
		FSupportedAttribBits = 0xFFF;
		FSupportedAccessModes = 0x0F;
		FSupportedOpenModes = 0x07FF;
		FSupportedAccessMask = 0x1F01FF;
		FSupportedOpenBlockVector = (short) 0xffff;
		FSupportedBlockVector = (short) 0xffff;
		
		FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_NEWLINE));
		FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_NEWLINE_VANDYKE));
		FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_VERSION_SELECT));
		FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_FILENAME_TRANSLATION_CONTROL));
		FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_TEXTSEEK));
		FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_VENDOR_ID));
		FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_CHECK_FILE));
		FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE));
		FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_HOME_DIRECTORY));
		FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_FILE));
		FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_DATA));
		FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_GET_TEMP_FOLDER));
		FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_MAKE_TEMP_FOLDER));
		FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_STATVFS));		
	}
	
	
	/**
	 * Returns true only when FExtType matches one of the two known types and every length-prefixed
	 * string fits. A short buffer returns false with the state already cleared, and a bad string
	 * clears again before returning false.
	 */
	@Override
	public boolean loadFromBuffer()
	{
		boolean result = false;		
		
		try
		{		
			// A null FExtData counts as length 0, which fails either minimum-size check.
			int dataLen = (FExtData != null) ? FExtData.length : 0;
			
			clear();
					
			if (SBUtils.compareContent(FExtType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_SUPPORTED)))
			{			
				// Version 1 starts with five 32-bit fields (attributes, attribute bits, flags,
				// access mask and maximum read size), 20 bytes in all.
				if (dataLen < 20)
				{
					return result;
				}		
				
				FSupportedAttributes = SBSftpCommon.uInt32ToAttributes(SBSSHUtils.readLength(FExtData, 0, dataLen));
	            FSupportedAttribBits = SBSSHUtils.readLength(FExtData, 4, dataLen);
	            // One 32-bit flags word holds both open modes and access modes; each conversion
	            // picks its own part, the reverse of the OR in saveToBuffer.
	            int flags = SBSSHUtils.readLength(FExtData, 8, dataLen);
	            FSupportedOpenModes = SBSftpCommon.uInt32ToFileOpenModes(flags);
	            FSupportedAccessModes = SBSftpCommon.uInt32ToFileOpenAccess(flags);
	            FSupportedAccessMask = SBSSHUtils.readLength(FExtData, 12, dataLen);
	            FMaxReadSize = SBSSHUtils.readLength(FExtData, 16, dataLen);
	            
	            int ofs = 20;
	            // The remaining bytes are a run of strings with no count, read until the offset
	            // reaches dataLen.
	            while (dataLen > ofs) 
				{
	            	int next = nextStringOffset(FExtData, ofs, dataLen);
	            	if (next < 0)
	            	{
	            		clear();
	            		return result;
	            	}
	            	FSupportedExtensions.add(SBSSHUtils.readString(FExtData, ofs, dataLen));
	            	ofs = next;
				} 
				
	            FVersion = 1;
			}
			else if (SBUtils.compareContent(FExtType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_SUPPORTED2)))
			{
				// Version 2 adds two 16-bit vectors at offsets 20 and 22, an attribute-extension
				// count at 24 and, after those strings, an extension count; 32 bytes is the size
				// when both lists are empty.
				if (dataLen < 32)
				{
					return result;
				}								
				
				FSupportedAttributes = SBSftpCommon.uInt32ToAttributes(SBSSHUtils.readLength(FExtData, 0, dataLen));
	            FSupportedAttribBits = SBSSHUtils.readLength(FExtData, 4, dataLen);
	            int flags = SBSSHUtils.readLength(FExtData, 8, dataLen);
	            FSupportedOpenModes = SBSftpCommon.uInt32ToFileOpenModes(flags);
	            FSupportedAccessModes = SBSftpCommon.uInt32ToFileOpenAccess(flags);
	            FSupportedAccessMask = SBSSHUtils.readLength(FExtData, 12, dataLen);
	            FMaxReadSize = SBSSHUtils.readLength(FExtData, 16, dataLen);	            	            
	            FSupportedOpenBlockVector = (short) ((SBSSHUtils.readUINT16(FExtData, 20, dataLen)) & 0xFFFF);
	            FSupportedBlockVector = (short) ((SBSSHUtils.readUINT16(FExtData, 22, dataLen)) & 0xFFFF);

	            int ofs = 28;					
				int i = 0;
				
				// the counts are unsigned 32-bit values
				int len = SBSSHUtils.readLength(FExtData, 24, dataLen);
				if (len != 0)
				{										    					
					// Runs len times: with len 2, i becomes 1 then 2 and the unsigned compare
					// stops the loop. A count such as 0xFFFFFFFF is treated as large rather than
					// negative, so reading ends when nextStringOffset fails, which clears the
					// state.
					do
					{
						i++;						
						int next = nextStringOffset(FExtData, ofs, dataLen);
						if (next < 0)
						{
							clear();
							return result;
						}
						FSupportedAttrExtensions.add(SBSSHUtils.readString(FExtData, ofs, dataLen));           	
						ofs = next;
					}
					while (Integer.compareUnsigned(len, i) > 0);
				}
				
				// The extension count sits right after the last attribute-extension string, so its
				// offset depends on the lengths of those strings.
				int len2 = SBSSHUtils.readLength(FExtData, ofs, dataLen);
				ofs += 4;
				i = 0;
				if (len2 != 0)
				{		    
		    		do
		    		{
		    			i++;
		    			int next = nextStringOffset(FExtData, ofs, dataLen);
		    			if (next < 0)
		    			{
		    				clear();
		    				return result;
		    			}
		                FSupportedExtensions.add(SBSSHUtils.readString(FExtData, ofs, dataLen));
		                ofs = next;
		    		}
		    		while (Integer.compareUnsigned(len2, i) > 0);
				}
	        	            
				FVersion = 2;
			}
			else
			{
				return result;
			}			
			
			result = true;
		}
		catch (Exception ex)
		{		
			// When the default handler returns true the exception propagates unchanged; otherwise
			// the object is cleared and false is returned.
			if (SBBaseClasses.defaultExceptionHandler(ex))
				throw ex;
			
			clear();
			return result;	
		}		
		
		return result;
	}
	
	
	@Override
	public void saveToBuffer()
	{				
		// Scratch slots for the encoded pieces; after use, each one goes to releaseArray through a
		// one-element holder, and the reference left in the holder is kept.
		byte[][] args = new byte[8][];		
		ArrayHelper.init(args, 0);
		byte[][] holder;
		
		// Builds FExtType and FExtData from the current fields, in the same field order and
		// offsets that loadFromBuffer reads.
		switch (FVersion)
		{
			case 1:
			{			
				// Access and open modes are ORed into one flags word, matching the single field at
				// offset 8.
				int bits = 0;
				bits = bits | SBSftpCommon.fileOpenAccessToUInt32(FSupportedAccessModes);
				bits = bits | SBSftpCommon.fileOpenModesToUInt32(FSupportedOpenModes);
				FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_SUPPORTED);
				
				args[0] = SBUtils.getBytes32(SBSftpCommon.attributesToUInt32(FSupportedAttributes));
				args[1] = SBUtils.getBytes32(FSupportedAttribBits);
				args[2] = SBUtils.getBytes32(bits);
				args[3] = SBUtils.getBytes32(FSupportedAccessMask);
				args[4] = SBUtils.getBytes32(FMaxReadSize);	
				
				FExtData =  SBUtils.sbConcatMultipleArrays(new byte[][] { args[0], args[1], args[2], args[3], args[4] });
				
				for (int i = 0; i < 5; i++)
				{
					holder = new byte[1][];
					ArrayHelper.init(holder, 0);
					holder[0] = args[i];
					SBUtils.releaseArray(holder);
					args[i] = holder[0];
				}
				
				// Each name is appended with writeString; version 1 puts no count before the
				// names, so a reader stops at the end of the data.
				for (int i = 0; i < FSupportedExtensions.getCount(); i++)
				{
					args[0] = FExtData;
					args[1] = SBUtils.bytesOfString(FSupportedExtensions.getString(i));
					args[2] = SBSSHUtils.writeString(args[1], false);

					FExtData = SBUtils.sbConcatArrays(args[0], args[2]);					
					
					for (int j = 0; j < 3; j++)
					{
						holder = new byte[1][];
						ArrayHelper.init(holder, 0);
						holder[0] = args[j];
						SBUtils.releaseArray(holder);
						args[j] = holder[0];
					}
				}
				
				break;
			}
			case 2:
			{
				int bits = 0;
				bits = bits | SBSftpCommon.fileOpenAccessToUInt32(FSupportedAccessModes);
				bits = bits | SBSftpCommon.fileOpenModesToUInt32(FSupportedOpenModes);
				FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_SUPPORTED2);
				
				args[0] = SBUtils.getBytes32(SBSftpCommon.attributesToUInt32(FSupportedAttributes));
				args[1] = SBUtils.getBytes32(FSupportedAttribBits);
				args[2] = SBUtils.getBytes32(bits);
				args[3] = SBUtils.getBytes32(FSupportedAccessMask);
				args[4] = SBUtils.getBytes32(FMaxReadSize);	
				args[5] = SBUtils.getBytes16((short) ((FSupportedOpenBlockVector & 0xFFFF) & 0xFFFF));	
				args[6] = SBUtils.getBytes16((short) ((FSupportedBlockVector & 0xFFFF) & 0xFFFF));
				// The attribute-extension count closes the 28-byte header so the strings can
				// follow it directly.
				args[7] = SBUtils.getBytes32(FSupportedAttrExtensions.getCount());
				
				FExtData =  SBUtils.sbConcatMultipleArrays(new byte[][] { args[0], args[1], args[2], args[3], 
						args[4], args[5], args[6], args[7] });
				
				for (int i = 0; i < 8; i++)
				{					
					holder = new byte[1][];
					ArrayHelper.init(holder, 0);
					holder[0] = args[i];
					SBUtils.releaseArray(holder);
					args[i] = holder[0];
				}
			
				for (int i = 0; i < FSupportedAttrExtensions.getCount(); i++)
				{	
					args[0] = FExtData;
					args[1] = SBUtils.bytesOfString(FSupportedAttrExtensions.getString(i));
					args[2] = SBSSHUtils.writeString(args[1], false);

					FExtData = SBUtils.sbConcatArrays(args[0], args[2]);					
					
					for (int j = 0; j < 3; j++)
					{
						holder = new byte[1][];
						ArrayHelper.init(holder, 0);
						holder[0] = args[j];
						SBUtils.releaseArray(holder);
						args[j] = holder[0];
					}
				}

				args[0] = FExtData;
				// The extension count goes between the two string lists, where loadFromBuffer
				// looks for it.
				args[1] = SBUtils.getBytes32(FSupportedExtensions.getCount());

				FExtData = SBUtils.sbConcatArrays(args[0], args[1]);					
					
				for (int j = 0; j < 2; j++)
				{
					holder = new byte[1][];
					ArrayHelper.init(holder, 0);
					holder[0] = args[j];
					SBUtils.releaseArray(holder);
					args[j] = holder[0];
				}
				
				for (int i = 0; i < FSupportedExtensions.getCount(); i++)
				{
					args[0] = FExtData;
					args[1] = SBUtils.bytesOfString(FSupportedExtensions.getString(i));
					args[2] = SBSSHUtils.writeString(args[1], false);

					FExtData = SBUtils.sbConcatArrays(args[0], args[2]);					
					
					for (int j = 0; j < 3; j++)
					{
						holder = new byte[1][];
						ArrayHelper.init(holder, 0);
						holder[0] = args[j];
						SBUtils.releaseArray(holder);
						args[j] = holder[0];
					}
				}
				
				break;
			}       
			default:
			{
				// Any other FVersion, including 0 after clear or fillDefault, leaves the type and
				// data empty.
				FExtType = new byte[0];
				FExtData = new byte[0];
				
				break;
			}
		}
	}
	
	
	
	
}
