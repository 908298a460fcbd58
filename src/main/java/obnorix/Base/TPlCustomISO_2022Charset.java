/*
 * Decodes and encodes text in an ISO 2022 style scheme: escape sequences designate one of several
 * charsets into a numbered group slot, and shift sequences switch which group's charset is used.
 * FGroups holds the charset designated into each group. FActive is the charset in force after a
 * locking shift, and FNextActive is the charset for the next character only, which a single shift
 * changes. Both decoders test the input first for a charset designation, then for a group shift or
 * single shift, and only then decode a character through FNextActive. convertFromUCS works the
 * other way, writing the designation and shift bytes a character needs before the character
 * itself, while writeLineBegin and writeLineEnd reset group and shift state at line boundaries.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlCustomISO_2022Charset extends TPlMixedCharset
{
	/**
	 * Charset that decoding uses after a locking shift or a designation, and the one
	 * convertFromUCS tries first; initOnCreate and reset set it to FCharsets[0], and writeLineEnd
	 * may set it to null.
	 */
	protected TPlCharset FActive;
	/**
	 * Group whose shift is in force on output; -1 means a designation was written for a group with
	 * a locking shift that has not yet been sent, so the group comparison in convertFromUCS writes
	 * that shift.
	 */
	protected int FActiveGroup;
	/**
	 * Index into FCharsets of the charset held in FActive, passed to getCharsetDesignationString
	 * when that charset must be designated again; it starts at -1.
	 */
	protected int FActiveIndex;
	/**
	 * Number of FGroups slots in use, read from getGroupsCount in initOnCreate.
	 */
	protected int FGroupsCount;
	/**
	 * Charset for the next decoded character only; after each decoded character it is set back to
	 * FActive, which is how a single shift lasts one character.
	 */
	protected TPlCharset FNextActive;
	/**
	 * Charset designated into each group slot, indexed by getCharsetGroup; initGroups clears only
	 * the first FGroupsCount slots.
	 */
	protected TPlCharset[] FGroups = new TPlCharset[16];

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	// Checks whether the buffer at the current offset starts with the given byte sequence
	public static final boolean checkStringAt(CheckState state, byte[] designation)
	{
		boolean result = false;
		// A null or empty designation never matches, so a charset without a designation string is
		// never detected in the input.
		if (designation != null && designation.length > 0)
		{
		      int pos = 0;
		      // Stops at the first differing byte or after the last designation byte; the buffer
		      // length is not checked here, so convertBufferToUCS first skips any designation
		      // longer than count.
		      while ((((designation != null) ? designation.length : 0) - 1 >= pos) && (((int)(state.Buffer[state.Offset + pos] & 0xFF)) == ((int)(designation[pos] & 0xFF)))) 
		      {
		    	  	pos++;
		      }
		      // Example: for a 3-byte designation whose third byte differs, the loop stops with
		      // pos 2 and false is returned.
		      if (((designation != null) ? designation.length : 0) != pos)
		        return result;
		      return true;
		}
		else
		{
		    return result;
		}
    }			
	
	public static boolean allowSerializationData(Class clsType)
	{
		return TPlMixedCharset.allowSerializationData(clsType);
	}
	
	public static boolean allowSerializationData__fpcvirtualclassmethod__(Class clsType)
	{
		return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(clsType);
	}

	/**
	 * Builds a method record naming create__fpcvirtualclassmethod__ with a Class parameter for
	 * clsType, copies it into a fresh invoker with fpcDeepCopy, and returns what invoke yields,
	 * cast to this type.
	 */
	public static TPlCustomISO_2022Charset create(Class clsType)
    {
        final CreateInvocation __fpc_virtualInvoker = new CreateInvocation();
        CreateInvocation __fpc_methodRecord = new CreateInvocation(clsType, "create__fpcvirtualclassmethod__", new Class[] { java.lang.Class.class });
        __fpc_methodRecord.fpcDeepCopy(__fpc_virtualInvoker);        
        return __fpc_virtualInvoker.invoke();	
    }
	
    /**
     * Ignores clsType and always returns a new TPlCustomISO_2022Charset.
     */
    public static TPlCustomISO_2022Charset create__fpcvirtualclassmethod__(Class clsType)
    {
        TPlCustomISO_2022Charset result = new TPlCustomISO_2022Charset();
        return result;
    }				

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Consumes one unit at offset (a designation, a shift or one character) and returns the number
	 * of bytes it used; designations and shifts set ucs[0] to 65535 instead of a character.
	 */
	@Override
	public int convertBufferToUCS( byte[] buffer, int offset, int count, boolean bufferChanged, int lastState, int[] ucs)
	{
	    int result = 0;
	    CheckState state = new CheckState();
	    byte[] designation = new byte[0];		
		ucs[0] = 0;
	    state.Offset = offset;
	    state.Buffer = buffer;
	    // 65533 is the Unicode replacement character, the value used until a branch below sets
	    // ucs[0].
	    ucs[0] = 65533;
	    int i = 0;
	    while (true)
	    {
	        if (FCount > i)
	        {
	            designation = getCharsetDesignationString(i);
	            // A designation longer than count cannot fit in the available bytes and is
	            // skipped.
	            if (((((designation != null) ? designation.length : 0)) > count) || !checkStringAt(state,designation))
	            {
	                i++;
	                continue;
	            }
	            // A matching designation installs charset i in its group and makes it active for
	            // both the following input and the next character.
	            FGroups[getCharsetGroup(i)] = FCharsets[i];
	            FActive = FCharsets[i];
	            FNextActive = FActive;
	            ucs[0] = 65535;
	            result = (((designation != null) ? designation.length : 0));
	            break;
	        }
	        else
	        {
	            result = 0;
	            break;
	        }
	    }
	    // Reached only when no designation matched: each group's locking shift is tried first,
	    // then its single shift.
	    if (result == 0)
	    {
	        i = 0;
	        while (true)
	        {
	            if (FGroupsCount > i)
	            {
	                designation = getGroupShiftString(i);
	                if (((((designation != null) ? designation.length : 0)) > count) || !checkStringAt(state,designation))
	                {
	                    // A single shift changes only FNextActive, so only the next character uses
	                    // that group.
	                    designation = getGroupSingleShiftString(i);
	                    if (((((designation != null) ? designation.length : 0)) > count) || !checkStringAt(state,designation))
	                    {
	                        i++;
	                        continue;
	                    }
	                    ucs[0] = 65535;
	                    FNextActive = FGroups[i];
	                    result = (((designation != null) ? designation.length : 0));
	                    break;
	                }
	                else
	                {
	                    // A locking shift switches both FNextActive and FActive to the group's
	                    // charset.
	                    ucs[0] = 65535;
	                    FNextActive = FGroups[i];
	                    FActive = FNextActive;
	                    result = (((designation != null) ? designation.length : 0));
	                    break;
	                }
	            }
	            else
	            {
	                result = 0;
	                break;
	            }
	        }
	    }
	    // No control sequence matched, so FNextActive decodes one character and its byte count
	    // becomes the result.
	    if (result == 0)
	    {
	        {
	            int ucstemp = 0;
	        	int[] ucsbuffer = new int[1];
	        	result = FNextActive.convertBufferToUCS(state.Buffer, state.Offset, count, bufferChanged, lastState, ucsbuffer);
	        	ucstemp = ucsbuffer[0];
	            ucs[0] = ucstemp;
	            // Ends a single shift after its one character, so decoding returns to FActive.
	            if (FActive != FNextActive)
	                FNextActive = FActive;
	        }
	    }
	    // The last designation array is passed to SBUtils.releaseArray inside a one-element
	    // holder.
	    byte[][] designationHolder = new byte[1][];
	    ArrayHelper.initElement(designationHolder, 0);
	    designationHolder[0] = designation;
	    SBUtils.releaseArray(designationHolder);
	    return result;
	}
	
	/**
	 * Returns the number of bytes written for ucs, including any designation and shift bytes, or
	 * -1 when no charset can convert it; FActive is kept when it can convert the character,
	 * otherwise the first charset in FCharsets that can is used.
	 */
	@Override
	public int convertFromUCS(int ucs)
	{
	    int result = 0;
	    int group = FActiveGroup;
	    TPlCharset active = null;
	    int i = FActiveIndex;
	    byte[] designation = new byte[0];
	    byte[] shift = new byte[0];
	    active = null;
	    // When FActive is kept, group and i stay at FActiveGroup and FActiveIndex.
	    if ((FActive == null) || !FActive.canConvert(ucs))
	    {
	        i = 0;
	        while (true)
	        {
	            if (FCount > i)
	            {
	                if (FCharsets[i].canConvert(ucs))
	                {
	                    group = getCharsetGroup(i);
	                    active = FCharsets[i];
	                    break;
	                }
	            }
	            else
	            {
	                break;
	            }
	            i++;
	        }
	    }
	    else
	    {
	        active = FActive;
	    }
	    result = -1;
	    if (active != null)
	    {
	        result = 0;
	        // The chosen charset is not yet designated into its group, so its designation is
	        // written before any shift.
	        if (FGroups[group] != active)
	        {
	            designation = getCharsetDesignationString(i);
	        	writeString(SBUtils.ansiStringOfBytes(designation));
	            byte[] groupShift = getGroupShiftString(group);
	            byte[] groupSingleShift = getGroupSingleShiftString(group);
	            // A group that has no shift sequence becomes active at once. One with a locking
	            // shift gets FActiveGroup -1, which forces the shift step below to run. One with
	            // only a single shift leaves the active charset and group as they are, since its
	            // shift covers a single character.
	            if ((groupShift != null) && (groupShift.length > 0) || (groupSingleShift == null) || (groupSingleShift.length == 0))
	            {
	                FActive = active;
	                if ((groupShift == null) || (groupShift.length == 0))
	                    FActiveGroup = group;
	                else
	                    FActiveGroup = -1;
	                FActiveIndex = i;
	            }
	            FGroups[group] = active;
	            if (designation != null)
	                result += designation.length;
	        }
	        // Example: with FActiveGroup 0, suppose only charset 2, in group 1 with a locking
	        // shift, can convert the character; its designation is written and FActiveGroup
	        // becomes -1, so this test passes and the else branch writes the shift and sets
	        // FActiveGroup to 1, giving designation length plus shift length plus the character's
	        // bytes.
	        if (FActiveGroup != group)
	        {
	            shift = getGroupSingleShiftString(group);
	            designation = getGroupShiftString(group);
	            // A group with only a single shift gets that shift in front of this one character
	            // and the shift state stays as it is; otherwise the group's locking shift is
	            // written, possibly empty, and the group becomes active.
	            if (((designation == null) || (designation.length == 0)) && (shift != null) && (shift.length > 0))
	            {
	            	writeString(SBUtils.ansiStringOfBytes(shift));
	                if (shift != null)
	                    result += shift.length;
	            }
	            else
	            {
	            	writeString(SBUtils.ansiStringOfBytes(designation));
	                FActive = active;
	                FActiveGroup = group;
	                FActiveIndex = i;
	                FGroups[group] = active;
	                if (designation != null)
	                    result += designation.length;
	            }
	        }
	        // Adds the bytes the chosen charset writes for the character itself.
	        result += active.convertFromUCS(ucs);
	    }
	    byte[][] designationHolder = new byte[1][];
	    ArrayHelper.initElement(designationHolder, 0);
	    designationHolder[0] = designation;
	    byte[][] shiftHolder = new byte[1][];
	    ArrayHelper.initElement(shiftHolder, 0);
	    shiftHolder[0] = shift;
	    SBUtils.releaseArrays(designationHolder, shiftHolder);
	    return result;
	}
	
	/**
	 * Stream counterpart of convertBufferToUCS, with the same order of tests and state changes,
	 * except that sequences are matched against input by getBuffer().checkString and no count
	 * limit applies.
	 */
	@Override
	public int convertToUCS(TElStream input, int[] ucs)
	{
	    int result = 0;
	    byte[] designation = new byte[0];
	    ucs[0] = 0;
	    ucs[0] = 65533;
	    int i = 0;
	    while (true)
	    {
	        if (FCount > i)
	        {
	            designation = getCharsetDesignationString(i);
	            if (getBuffer().checkString(input, SBUtils.ansiStringOfBytes(designation), 0))
	            {
	                FGroups[getCharsetGroup(i)] = FCharsets[i];
	                FActive = FCharsets[i];
	                FNextActive = FActive;
	                ucs[0] = 65535;
	                result = (((designation != null) ? designation.length : 0));
	                break;
	            }
	            else
	                result = 0;
	        }
	        else
	        {
	            result = 0;
	            break;
	        }
	        i++;
	    }
	    if (result == 0)
	    {
	        i = 0;
	        while (true)
	        {
	            if (FGroupsCount > i)
	            {
	                designation = getGroupShiftString(i);
	                if (getBuffer().checkString(input, SBUtils.ansiStringOfBytes(designation), 0))
	                {
	                    ucs[0] = 65535;
	                    FNextActive = FGroups[i];
	                    FActive = FNextActive;
	                    result = (((designation != null) ? designation.length : 0));
	                    break;
	                }
	                else
	                {
	                    designation = getGroupSingleShiftString(i);
	                    if (getBuffer().checkString(input, SBUtils.ansiStringOfBytes(designation), 0))
	                    {
	                        ucs[0] = 65535;
	                        FNextActive = FGroups[i];
	                        result = (((designation != null) ? designation.length : 0));
	                        break;
	                    }
	                    else
	                        result = 0;
	                }
	            }
	            else
	            {
	                result = 0;
	                break;
	            }
	            i++;
	        }
	    }
	    if (result == 0)
	    {
	        {
	            int ucstemp = 0;
	        	int[] ucsbuffer = new int [1];	
	        	result = FNextActive.convertToUCS(input, ucsbuffer);
	        	ucstemp = ucsbuffer[0];	             
	            ucs[0] = ucstemp;
	            // Ends any single shift after this one character.
	            if (FActive != FNextActive)
	                FNextActive = FActive;
	        }
	    }
	    byte[][] designationHolder = new byte[1][];
	    ArrayHelper.initElement(designationHolder, 0);
	    designationHolder[0] = designation;
	    SBUtils.releaseArray(designationHolder);
	    return result;
	}
	
	/**
	 * An empty designation, the value returned here, marks a charset that initGroups may preload
	 * into its group and that checkStringAt never matches in buffer input.
	 */
	public byte[] getCharsetDesignationString(int index)
	{
	    return SBUtils.emptyArray();
	}
	
	/**
	 * Reports a missing override through SBChSConvBase.abstractError, then returns -1.
	 */
	public int getCharsetGroup(int index)
	{
	    SBChSConvBase.abstractError(getClass().getName(), "GetCharsetGroup");
	    return -1;
	}
	
	@Override
	public String getClassNameStr()
	{
	    return "TPlCustomISO_2022Charset";
	}
	
	/**
	 * Reports through abstractError like getCharsetGroup, then returns an empty array, which the
	 * encoder treats as a group without a locking shift.
	 */
	public byte[] getGroupShiftString(int index)
	{
	    SBChSConvBase.abstractError(getClass().getName(), "GetGroupShiftString");
	    return SBUtils.emptyArray();
	}
	
	/**
	 * Empty by default, so a group has no single shift unless this is overridden.
	 */
	public byte[] getGroupSingleShiftString(int index)
	{
	    return SBUtils.emptyArray();
	}
	
	/**
	 * Zero by default, so initGroups clears no slots and the decoders try no shifts.
	 */
	public int getGroupsCount()
	{
	    return 0;
	}
	
	/**
	 * Clears the first FGroupsCount slots, then gives each empty slot the first charset in that
	 * group that has no designation string, since such a charset is in place without any escape
	 * sequence; for example, charsets 0 and 1 both in group 0 with empty designations leave
	 * FGroups[0] holding charset 0.
	 */
	public final void initGroups()
	{
		int idx1 = 0;
	    {
            long idxstop = FGroupsCount - 1;
            idx1 = 0;
            if (idx1 <= idxstop)
            {
                do 
                {
                	FGroups[idx1] = null;
                    idx1++;
                }
                while (idx1 <= idxstop);
            }
	    }
	    
	    {
            long idxstop = FCount - 1;
            idx1 = 0;
            if (idx1 <= idxstop)
            {
                do 
                {
                    byte[] designation = getCharsetDesignationString(idx1);
                    if (((designation == null) || (designation.length == 0)) && (FGroups[getCharsetGroup(idx1)] == null))
                        FGroups[getCharsetGroup(idx1)] = FCharsets[idx1];
                    idx1++;
                }
                while (idx1 <= idxstop);
            }
	    }
	}
	
	/**
	 * getGroupsCount must run before initGroups, which clears only FGroupsCount slots; output then
	 * starts in group 0 with FCharsets[0] active.
	 */
	@Override
	public void initOnCreate(int chsCode)
	{
	    super.initOnCreate(chsCode);
	    FGroupsCount = getGroupsCount();
	    initGroups();
	    FActiveGroup = 0;
	    FActiveIndex = -1;
	    FActive = FCharsets[0];
	    FNextActive = FActive;
	}
	
	/**
	 * Restores FActive and FNextActive to FCharsets[0] but leaves FGroups and FActiveGroup
	 * unchanged.
	 */
	@Override
	public void reset()
	{
	    super.reset();
	    FActive = FCharsets[0];
	    FNextActive = FActive;
	}
	
	/**
	 * Restores the default group contents at the start of each line, so designations made on an
	 * earlier line do not carry over.
	 */
	@Override
	public int writeLineBegin()
	{
	    initGroups();
	    return super.writeLineBegin();
	}
	
	/**
	 * If a group other than 0 is shifted in, writes group 0's locking shift so the line ends in
	 * group 0, and sets FActive to null so the next convertFromUCS searches FCharsets from the
	 * start.
	 */
	@Override
	public int writeLineEnd()
	{
	    int result = 0;
	    byte[] designation = new byte[0];
	    if (FActiveGroup != 0)
	    {
	        designation = getGroupShiftString(0);
	        writeString(SBUtils.ansiStringOfBytes(designation));
	        FActiveGroup = 0;
	        FActiveIndex = 0;
	        FActive = null;
	    }
	    result = super.writeLineEnd();
	    byte[][] designationHolder = new byte[1][];
	    ArrayHelper.initElement(designationHolder, 0);
	    designationHolder[0] = designation;
	    SBUtils.releaseArray(designationHolder);
	    return result;
	}
	
    /**
     * Typed wrapper over VirtualClassMethodInvoker used by create; invoke casts the call result to
     * TPlCustomISO_2022Charset.
     */
    public static final class CreateInvocation extends VirtualClassMethodInvoker
    {
        public CreateInvocation (MethodRecord virtualMethoRecord)
        {
            super(virtualMethoRecord);
        }
        public CreateInvocation (Object instance, String virtualMethodName, Class[] argClassTypes)
        {
            super(instance, virtualMethodName, argClassTypes);
        }
        public CreateInvocation ()
        {
            super();
        }
        public final TPlCustomISO_2022Charset invoke()
        {
            return (TPlCustomISO_2022Charset)invokeObjectFunc(new Object[]{});
        }	
    }	

	/** The buffer and offset checkStringAt compares at. */
	static final class CheckState {
		byte[] Buffer;
		int Offset;
	}
}
