/*
 * Models a PDF font encoding: an optional base encoding name plus a 256-slot table of glyph names
 * indexed by character code. createDict turns this into an Encoding dictionary with Type,
 * BaseEncoding when it is non-empty, and a Differences array that groups consecutive filled slots
 * into runs, each led by its starting code. Slots are read and written by index with bounds
 * checks, and Destroy releases both fields before the base teardown.
 */
package obnorix.PDF;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFEncoding extends TElPDFCustomFontObject
{

    protected String FBaseEncoding;

    /**
     * One slot per code from 0 to 255; a null or empty slot means no override for that code.
     */
    protected String[] FDifferences;

    public TElPDFEncoding()
    {
        super();
        this.FBaseEncoding = SBStrUtils.EmptyString;
        String[] differences = new String[256];
        ArrayHelper.initStrings(differences, 0);
        this.FDifferences = (String[])ArrayHelper.resize(FDifferences, differences, false, true);
    }

    @Override
    public void Destroy()
    {
        // Releases go through one-element holder arrays because the helpers take arrays; the
        // write-back keeps whatever the helper left in the holder.
        String[][] differences = {FDifferences};
        SBUtils.releaseArray(differences);
        FDifferences = differences[0];
        String[] baseEncoding = {FBaseEncoding};
        SBUtils.releaseString(baseEncoding);
        FBaseEncoding = baseEncoding[0];
        super.Destroy();
    }

    @Override
    public TElPDFDictionary createDict(TElPDFDocument document)
    {
        TElPDFDictionary result = new TElPDFDictionary(document.FPDFFile);
        result.setRender(true);
        SBPDFCore.addNameObjectToDictionary(result, "Type", "Encoding");
        if (FBaseEncoding != null && FBaseEncoding.length() > 0)
            SBPDFCore.addNameObjectToDictionary(result, "BaseEncoding", this.FBaseEncoding);
        // The first scan only decides whether a Differences array is needed at all, so no empty
        // array is ever written.
        boolean hasValidEntries = false;
        for (int I = 0, stop = (FDifferences != null ? FDifferences.length : 0) - 1; I <= stop; I++)
            if (FDifferences[I] != null && FDifferences[I].length() > 0)
            {
                hasValidEntries = true;
                break;
            }
        if (hasValidEntries)
        {
            TElPDFArray a = new TElPDFArray(document.FPDFFile);
            a.setRender(true);
            result.add(SBUtils.bytesOfString("Differences"), a);
            // each run of consecutive names is preceded by the code of its first entry
            boolean wasValidEntry = false;
            // With slots 65 "A", 66 "B" and 70 "F" filled, the code at 65 emits 65, A and B, the
            // empty slot 67 resets the run, and 70 starts a new run, giving [65 /A /B 70 /F].
            for (int I = 0, stop = (FDifferences != null ? FDifferences.length : 0) - 1; I <= stop; I++)
                if (FDifferences[I] != null && FDifferences[I].length() > 0)
                {
                    if (!wasValidEntry)
                    {
                        SBPDFCore.addIntObjectToArray(a, I);
                        wasValidEntry = true;
                    }
                    SBPDFCore.addNameObjectToArray(a, this.FDifferences[I]);
                }
                else
                    wasValidEntry = false;
        }
        return result;
    }

    public String getBaseEncoding()
    {
        return FBaseEncoding;
    }

    /**
     * Valid indexes are 0 through 255; any other index throws EElPDFError.
     */
    public final String getDifference(int index)
    {
        if (index < 0 || (FDifferences != null ? FDifferences.length : 0) <= index)
            throw new EElPDFError(720899, "Index out of bounds (%d)", index);
        return FDifferences[index];
    }

    public void setBaseEncoding(String value)
    {
        FBaseEncoding = value;
    }

    /**
     * Storing null or an empty string clears the slot as far as createDict is concerned.
     */
    public final void setDifference(int index, String value)
    {
        if (index < 0 || (FDifferences != null ? FDifferences.length : 0) <= index)
            throw new EElPDFError(720899, "Index out of bounds (%d)", index);
        FDifferences[index] = value;
    }
    /**
     * The helper called here has an empty body.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    static public void fpc_init_typed_consts_helper()
    {
    }

}
