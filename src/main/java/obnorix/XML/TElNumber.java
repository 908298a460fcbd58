/*
 * Holds a decimal number as text: integer digits and fraction digits are kept apart, with the sign
 * and the NaN state as separate flags. getReal and getInteger rebuild numeric values from those
 * strings, and setReal splits a double back into them.
 */
package obnorix.XML;

import app.crypto.support.DestructibleObject;

import java.math.BigDecimal;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

class TElNumber extends DestructibleObject
{
    String m_sInt = SBXMLDefs.EmptyXMLString;
    String m_sFraction = SBXMLDefs.EmptyXMLString;
    /**
     * A new number is NaN until a caller clears this flag; setReal leaves the flag unchanged.
     */
    boolean m_bIsNaN = true;
    boolean m_bIsNegatif = false;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public final boolean isInteger()
    {
        // A fraction of "0" still counts as integral because setReal(3.0) stores fraction "0".
        return ((SBXMLPath.elLength(m_sFraction) == 0) || m_sFraction.equals("0"));
    }

    public TElNumber()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        String[] m_sIntRef = new String[] { m_sInt };
        SBUtils.releaseString(m_sIntRef);
        m_sInt = m_sIntRef[0];
        String[] m_sFractionRef = new String[] { m_sFraction };
        SBUtils.releaseString(m_sFractionRef);
        m_sFraction = m_sFractionRef[0];
        super.Destroy();
    }

    public final int getInteger()
    {
        int result;
        if (SBXMLPath.elLength(m_sInt) > 0)
        {
            result = SBStrUtils.strToInt(m_sInt);
            if (m_bIsNegatif)
                result = -result;

        }
        else
            result = 0;

        return result;
    }

    public final double getReal()
    {
        double result;
        if (SBXMLPath.elLength(m_sFraction) > 0)
        {
            // The fraction digits are read as an integer and divided by 10 once per digit, so
            // fraction "05" gives 5 / 10 / 10 = 0.05; the integer part is added afterwards.
            result = (double)SBStrUtils.strToInt(m_sFraction);
            int i = 0;
            int tempForVar = SBXMLPath.elLength(m_sFraction) - 1;
            if (i <= tempForVar)
            {
                do
                {
                    result = result / 10;
                } while (tempForVar > i++);
            }
        }
        else
            result = 0;

        if (SBXMLPath.elLength(m_sInt) > 0)
            result = result + (double)SBStrUtils.strToInt(m_sInt);

        if (m_bIsNegatif)
            result = -result;

        return result;
    }

    public final boolean isNaN()
    {
        return m_bIsNaN;
    }

    public final void setReal(double dExpr)
    {
        if (0 <= dExpr)
            m_bIsNegatif = false;
        else
            m_bIsNegatif = true;

        if (m_bIsNegatif)
            dExpr = (dExpr * (-1));

        long iPos = 0;
        Double iExpr = dExpr;
        // Only the magnitude is formatted; toPlainString avoids exponent notation, while NaN and
        // infinity fall back to Double's text.
        m_sInt = (iExpr.isNaN() || iExpr.isInfinite()) ? iExpr.toString() : BigDecimal.valueOf(dExpr).toPlainString();
        iPos = SBXMLPath.xElPos(".", m_sInt);
        if (iPos < 1)
            iPos = SBXMLPath.xElPos(",", m_sInt);

        if (iPos < 1)
            m_sFraction = "";
        else
        {
            // For setReal(-2.5) the text is "2.5" with the dot at position 2, giving fraction "5",
            // integer "2" and the negative flag set.
            m_sFraction = SBXMLPath.xElCopy(m_sInt, (int)(iPos + 1), (int)(SBXMLPath.elLength(m_sInt) - iPos));
            m_sInt = SBXMLPath.xElCopy(m_sInt, 1, (int)(iPos - 1));
        }
    }
}
