/*
 * Holds a list of SRP credentials and converts it to and from a UTF-8 text form with one
 * credential per line. loadFromStream replaces the whole list from a stream, saveToStream writes
 * each credential's save() text followed by CRLF, and the add overloads append either an empty
 * credential or a generated one. The store owns every credential it holds: clear, remove and
 * Destroy free them, so callers must not keep references past those calls.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElSRPCredentialStore extends TSBBaseObject 
{
    static char loadFromStream$$99$LF = (char)10;

    static char loadFromStream$$99$CR = (char)13;

    /**
     * Indexes into this list are the indexes used by getCredential and remove; each entry is freed
     * through SBUtils.freeAndNil when it is removed or the list is cleared.
     */
    protected ArrayList FList = new ArrayList();
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    public TElSRPCredentialStore()
    {
        super();
    }
    
    /**
     * Appends a new empty credential and returns its position as reported by add_2, so a caller
     * can fill it through getCredential(result).
     */
    public final int add() 
    {
        TElSRPCredential credential;
        credential = new TElSRPCredential();
        return FList.add_2(credential);
    }
    
    public final void loadFromStream(TElStream stream) throws Exception 
    {
        byte [] tmp = new byte[0];
        String s;
        String line;
        String[] lines;
        String[] sa;
        int i;
        TElSRPCredential cred;
        byte [][] a;
        Object[] os;
        
        ArrayHelper.initStrings(new String[0], 0);

        // Input over 65536 bytes is rejected before clear runs, so an oversize stream leaves the
        // current list untouched.
        if (SBStreams.streamSize(stream) > 65536)
            throw new EObnoRixError("SRP database is too big");

        // From here on the old credentials are gone; if a later step throws, the store holds only
        // the lines parsed so far.
        clear();

        tmp = (byte[])ArrayHelper.resizeArray(tmp, new byte[(int)(SBStreams.streamSize(stream))], false, true);

        // streamRead takes an array of arrays so it can replace the buffer, which is why the bytes
        // are read back from a[0] afterwards.
        a = new byte[1][];
        ArrayHelper.initByteArrays(a, 0);
        a[0] = tmp;

        SBStreams.streamRead(stream, a, 0, (tmp!= null) ? tmp.length : 0);

        tmp = a[0];

        s = SBStrUtils.utf8ToStr(tmp);

        a = new byte[1][];
        ArrayHelper.initByteArrays(a, 0);
        a[0] = tmp;

        // The raw bytes are released once they have been decoded into s.
        SBUtils.releaseArray(a);

        // Splitting on LF alone and then dropping a trailing CR below lets both LF and CRLF text
        // load, including what saveToStream writes.
        lines = SBStrUtils.stringSplit(s, loadFromStream$$99$LF);
        {
            i=0;
            final int __stop = (lines!= null ? lines.length : 0) - 1;
            if (i <= __stop) {
                do 
                {
                    char[] charArr=new char[1];
                    charArr[0] = loadFromStream$$99$CR;

                    // A line that ends in CR keeps every character except that final CR.
                    if (SBStrUtils.stringEndsWith(lines[i], new String(charArr)))
                        line = SBStrUtils.stringSubstring(lines[i], 1, ((lines[i]!= null) ? lines[i].length() : 0) - 1);
                    else 
                        line = lines[i];

                    // Empty lines, such as the one after a final line break, are skipped instead
                    // of being passed to load.
                    if ((line!= null ? line.length() : 0) > 0)
                    {
                        cred = new TElSRPCredential();
                        try 
                        {
                            cred.load(line);
                            FList.add(cred);
                        }
                        catch (Exception __rexcept) {
                            // If the default handler returns true the error propagates and loading
                            // stops; otherwise the half-built credential is freed and the loop
                            // continues, so an unreadable line is simply dropped.
                            if (SBBaseClasses.defaultExceptionHandler(__rexcept, getInternalObjectID()))
                                throw __rexcept;
                            else {
                                os = new Object[] { cred };
                                SBUtils.freeAndNil(os);
                                cred = (TElSRPCredential)os[0];
                            }
                        }
                    } 
                } while (i++ != __stop);
            } 
        }

        // The decoded text is released the same way the byte buffer was.
        sa = new String[1];
        ArrayHelper.initStrings(sa, 0);
        sa[0] = s;
        SBUtils.releaseString(sa);
    }
    
    /**
     * Builds a credential from the username, password and prime size through generate and returns
     * its list index. If generation fails and the default handler swallows the error, the
     * credential is freed, nothing is added and 0 is returned.
     */
    public final int add(String username, String password, TSBSRPCredentialPrimeLen primeBitLen) throws Exception 
    {
        int result;
        TElSRPCredential credential;
        credential = new TElSRPCredential();
        try 
        {
            credential.generate(username, password, primeBitLen);
            result = FList.add_2(credential);
        }
        catch (Exception __rexcept) {
            if (SBBaseClasses.defaultExceptionHandler(__rexcept, getInternalObjectID()))
                throw __rexcept;
            else {
                Object[] os = new Object[] { credential };
                SBUtils.freeAndNil(os);
                credential = (TElSRPCredential)os[0];
                result = 0;
            }
        }
        return result;
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    /**
     * Frees all credentials first, then the list itself, before the base destructor runs.
     */
    public void Destroy()
    {
        clear();
        Object[] os = new Object[] { FList };
        SBUtils.freeAndNil(os);
        FList = (ArrayList)os[0];
        super.Destroy();
    }
    
    /**
     * Frees each credential in index order; the finally block empties the list even if a free
     * throws, so no freed entry stays in it.
     */
    public final void clear()
    {
        TElSRPCredential c;
        try 
        {
            final int __stop = FList.getCount() - 1;
            int i = 0;
            if (i <= __stop) {
                do 
                {
                    Object[] os = new Object[] { (TElSRPCredential)FList.getItem(i) };
                    SBUtils.freeAndNil(os);
                    c = (TElSRPCredential)os[0];
                } while (i++ != __stop);
            } 
        }
        finally 
        {
            FList.clear();
        }
    }
    
    public final int getCount() 
    {
        return FList.getCount();
    }
    
    public final TElSRPCredential getCredential(int index) 
    {
        return (TElSRPCredential)FList.getItem(index);
    }

    /**
     * Same result as getCredential for the same index.
     */
    public final TElSRPCredential getCredentials(int index) 
    {
        return getCredential(index);
    }
    
    /**
     * The entry is freed first, and the finally block removes its slot even if freeing throws.
     */
    public final void remove(int index) 
    {
        TElSRPCredential c;
        try 
        {
            Object[] os = new Object[] { (TElSRPCredential)FList.getItem(index) };
            SBUtils.freeAndNil(os);
            c = (TElSRPCredential)os[0];
        }
        finally 
        {
            FList.removeAt(index);
        }
    }
    
    /**
     * Writes nothing for an empty store. Each credential's save text is UTF-8 encoded and followed
     * by CRLF, the form loadFromStream reads back, and each encoded buffer is released after it is
     * written.
     */
    public final void saveToStream(TElStream stream) 
    {
        byte [] tmp;
        byte [][] a;
        
        tmp = new byte[0];

        final int __stop = FList.getCount() - 1;
        int i = 0;
        if (i <= __stop) {
            do 
            {
                tmp = SBStrUtils.strToUTF8(((TElSRPCredential)FList.getItem(i)).save());
                SBStreams.streamWrite(stream, tmp, 0, (tmp!= null) ? tmp.length : 0);
                SBStreams.streamWrite(stream, SBConstants.CRLFByteArray);

                a = new byte[1][];
                ArrayHelper.initByteArrays(a, 0);
                a[0] = tmp;

                SBUtils.releaseArray(a);
            } while (i++ != __stop);
        } 
    }
}
