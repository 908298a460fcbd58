package obnorix.MIME;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ListEndAccessor;
import obnorix.Base.ArrayList;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElMessageHeaderField extends TSBBaseObject
{
    final public int assemble(AnsiString[] dest, String charset, TElHeaderEncoding encoding)
    {
        int tmp;
        int valueResult;
        TElFieldParam param = new TElFieldParam();
        TWideStringMIMEStream ss;
        TElConverter conv;

        tmp = 0;

        if (SBMIME.isAddressListField(fName, false) && (!(SBStrUtils.stringIsEmpty(fBody))))
        {
            // an address list field that still has its parsed body is written back unchanged
            String[] fpcTmpArr0 = new String[1];
            ArrayHelper.initStringSlot(fpcTmpArr0, 0);
            fpcTmpArr0[0] = "";
            ArrayHelper.concatInto(fName, ": ", fpcTmpArr0);
            AnsiString namePart = SBUtils.ansiStringOfString(fpcTmpArr0[0]);
            AnsiString bodyPart = SBUtils.ansiStringOfString(fBody);
            AnsiString line = SBStrUtils.sbConcatAnsiStrings(namePart, bodyPart);
            dest[0] = SBStrUtils.sbConcatAnsiStrings(line, AnsiString.fromString("\r\n"));
            {
                AnsiString[] fpcTmpArr1 = new AnsiString[1];
                ArrayHelper.initSlot(fpcTmpArr1, 0);
                fpcTmpArr1[0] = namePart;
                SBUtils.releaseString(fpcTmpArr1);
            }
            {
                AnsiString[] fpcTmpArr2 = new AnsiString[1];
                ArrayHelper.initSlot(fpcTmpArr2, 0);
                fpcTmpArr2[0] = bodyPart;
                SBUtils.releaseString(fpcTmpArr2);
            }
            {
                AnsiString[] fpcTmpArr3 = new AnsiString[1];
                ArrayHelper.initSlot(fpcTmpArr3, 0);
                fpcTmpArr3[0] = line;
                SBUtils.releaseString(fpcTmpArr3);
            }
            return tmp;
        }

        {
            String[] fpcTmpArr1 = new String[1];
            ArrayHelper.initStringSlot(fpcTmpArr1, 0);
            fpcTmpArr1[0] = "";
            ArrayHelper.concatInto(fName, ": ", fpcTmpArr1);
            dest[0] = SBUtils.ansiStringOfString(fpcTmpArr1[0]);
        }
        ss = new TWideStringMIMEStream(0L);
        conv = null;
        try
        {
            conv = new TElConverter("utf-16", charset);
            ss.setWideData(fValue);
            {
                AnsiString[] fpcTmpArr2 = new AnsiString[1];
                ArrayHelper.initSlot(fpcTmpArr2, 0);
                fpcTmpArr2[0] = dest[0];
                valueResult = SBMIME.assemblePart(ss, fpcTmpArr2, charset, conv, encoding, fAllowLongHeaderLines);
                dest[0] = fpcTmpArr2[0];
            }
            if (fComments != null && fComments.length() > 0)
            {
                {
                    AnsiString fpcTmpArr5 = dest[0];
                    dest[0] = SBStrUtils.sbConcatAnsiStrings(fpcTmpArr5, AnsiString.fromString(" "));
                    {
                        AnsiString[] fpcTmpArr3 = new AnsiString[1];
                        ArrayHelper.initSlot(fpcTmpArr3, 0);
                        fpcTmpArr3[0] = fpcTmpArr5;
                        SBUtils.releaseString(fpcTmpArr3);
                    }
                    {
                        String[] fpcTmpArr4 = new String[1];
                        ArrayHelper.initStringSlot(fpcTmpArr4, 0);
                        fpcTmpArr4[0] = "";
                        String[] commentParts = new String[3];
                        ArrayHelper.initStringSlot(commentParts, 0);
                        commentParts[0] = "(";
                        commentParts[1] = fComments;
                        commentParts[2] = ")";
                        ArrayHelper.concatPartsInto(fpcTmpArr4, commentParts);
                        String FPC_ics6_var1 = fpcTmpArr4[0];
                        ss.setWideData(FPC_ics6_var1);
                        {
                            AnsiString[] fpcTmpArr6 = new AnsiString[1];
                            ArrayHelper.initSlot(fpcTmpArr6, 0);
                            fpcTmpArr6[0] = dest[0];
                            tmp = SBMIME.assemblePart(ss, fpcTmpArr6, charset, conv, encoding, fAllowLongHeaderLines);
                            dest[0] = fpcTmpArr6[0];
                        }
                        {
                            String[] fpcTmpArr7 = new String[1];
                            ArrayHelper.initStringSlot(fpcTmpArr7, 0);
                            fpcTmpArr7[0] = FPC_ics6_var1;
                            SBUtils.releaseString(fpcTmpArr7);
                        }
                        if (tmp == 0)
                            tmp = valueResult;
                    }
                }
            }
            else
            {
                tmp = valueResult;
            }

            if (fParams.getCount() != 0)
            {
                {
                    AnsiString fpcTmpArr11 = dest[0];
                    dest[0] = SBStrUtils.sbConcatAnsiStrings(fpcTmpArr11, AnsiString.fromString(";"));
                    {
                        AnsiString[] fpcTmpArr8 = new AnsiString[1];
                        ArrayHelper.initSlot(fpcTmpArr8, 0);
                        fpcTmpArr8[0] = fpcTmpArr11;
                        SBUtils.releaseString(fpcTmpArr8);
                    }
                    int fpcTmpCombinedVar0 = fParams.getCount() - 1;
                    int i = -1;
                    if (0 <= fpcTmpCombinedVar0)
                    {
                        do
                        {
                            i++;
                            ((TElFieldParamRef)fParams.getItem(i)).getValue().fpcDeepCopy(param);
                            {
                                AnsiString FPC_ics8_var1 = dest[0];
                                AnsiString nameText = SBUtils.ansiStringOfString(param.Name);
                                AnsiString separator = AnsiString.fromString((!fAllowLongHeaderLines) ? "\r\n\t" : " ");
                                AnsiString[] pieces = new AnsiString[4];
                                ArrayHelper.initSlot(pieces, 0);
                                pieces[0] = FPC_ics8_var1;
                                pieces[1] = separator;
                                pieces[2] = nameText;
                                pieces[3] = AnsiString.fromString("=");
                                dest[0] = SBStrUtils.sbConcatAnsiStrings(pieces);
                                {
                                    AnsiString[] fpcTmpArr9 = new AnsiString[1];
                                    ArrayHelper.initSlot(fpcTmpArr9, 0);
                                    fpcTmpArr9[0] = FPC_ics8_var1;
                                    SBUtils.releaseString(fpcTmpArr9);
                                }
                                {
                                    AnsiString[] fpcTmpArr10 = new AnsiString[1];
                                    ArrayHelper.initSlot(fpcTmpArr10, 0);
                                    fpcTmpArr10[0] = nameText;
                                    SBUtils.releaseString(fpcTmpArr10);
                                }
                            }

                            ss.setWideData(param.Value);
                            String text1;
                            {
                                AnsiString[] fpcTmpArr12 = new AnsiString[1];
                                ArrayHelper.initSlot(fpcTmpArr12, 0);
                                fpcTmpArr12[0] = SBUtils.emptyAnsiString();
                                tmp = SBMIME.assemblePart(ss, fpcTmpArr12, charset, conv, encoding, fAllowLongHeaderLines);
                                AnsiString text0 = fpcTmpArr12[0];
                                text1 = SBUtils.stringOfAnsiString(text0);
                                AnsiString[] fpcTmpArr13 = new AnsiString[1];
                                ArrayHelper.initSlot(fpcTmpArr13, 0);
                                fpcTmpArr13[0] = text0;
                                SBUtils.releaseString(fpcTmpArr13);
                            }
                            if (FQuotedParams)
                            {
                                String[] fpcTmpArr14 = new String[1];
                                ArrayHelper.initStringSlot(fpcTmpArr14, 0);
                                fpcTmpArr14[0] = text1;
                                SBMIME.setInQuotationMarks(fpcTmpArr14);
                                text1 = fpcTmpArr14[0];
                            }
                            {
                                AnsiString beforeValue = dest[0];
                                AnsiString valueText = SBUtils.ansiStringOfString(text1);
                                dest[0] = SBStrUtils.sbConcatAnsiStrings(beforeValue, valueText);
                                AnsiString[] fpcTmpArr15 = new AnsiString[1];
                                ArrayHelper.initSlot(fpcTmpArr15, 0);
                                fpcTmpArr15[0] = beforeValue;
                                SBUtils.releaseString(fpcTmpArr15);
                                AnsiString[] fpcTmpArr16 = new AnsiString[1];
                                ArrayHelper.initSlot(fpcTmpArr16, 0);
                                fpcTmpArr16[0] = valueText;
                                SBUtils.releaseString(fpcTmpArr16);
                            }
                            {
                                String[] fpcTmpArr18 = new String[1];
                                ArrayHelper.initStringSlot(fpcTmpArr18, 0);
                                fpcTmpArr18[0] = text1;
                                SBUtils.releaseString(fpcTmpArr18);
                            }
                            if (tmp == 0)
                            {
                                tmp = valueResult;
                            }
                            if (fParams.getCount() - 1 > i)
                            {
                                AnsiString fpcTmpArr17 = dest[0];
                                dest[0] = SBStrUtils.sbConcatAnsiStrings(fpcTmpArr17, AnsiString.fromString(";"));
                                AnsiString[] fpcTmpArr19 = new AnsiString[1];
                                ArrayHelper.initSlot(fpcTmpArr19, 0);
                                fpcTmpArr19[0] = fpcTmpArr17;
                                SBUtils.releaseString(fpcTmpArr19);
                            }
                        }
                        while (fpcTmpCombinedVar0 != i);
                    }
                }
            }

            {
                AnsiString FPC_ics15_var1 = dest[0];
                dest[0] = SBStrUtils.sbConcatAnsiStrings(FPC_ics15_var1, AnsiString.fromString("\r\n"));
                {
                    AnsiString[] fpcTmpArr15 = new AnsiString[1];
                    ArrayHelper.initSlot(fpcTmpArr15, 0);
                    fpcTmpArr15[0] = FPC_ics15_var1;
                    SBUtils.releaseString(fpcTmpArr15);
                }
            }
        }
        finally
        {
            {
                Object[] fpcAnonTempVar16 = {(Object)conv};
                SBUtils.freeAndNil(fpcAnonTempVar16);
                conv = (TElConverter)fpcAnonTempVar16[0];
            }
            {
                Object[] fpcAnonTempVar17 = {(Object)ss};
                SBUtils.freeAndNil(fpcAnonTempVar17);
                ss = (TWideStringMIMEStream)fpcAnonTempVar17[0];
            }
        }

        return tmp;
    }

    final public void deleteParam(int index)
    {
        TElFieldParam param;

        param = new TElFieldParam();
        ((TElFieldParamRef)fParams.getItem(index)).getValue().fpcDeepCopy(param);
        if (!(fParsing))
        {
            fBody = "";
        }

        fParams.removeAt(index);
    }

    final public void doParse(TElParseContext Context, String charset, boolean tolerant, int[] offset)
    {
        HeaderParseVars vz = new HeaderParseVars();
        vz.owner = this;
        vz.Context = Context;
        char prev = '\u0000';
        TElFieldParam param = new TElFieldParam();
        TElLexToken lexToken = TElLexToken.ltEos;
        switch (vz.Context.State.fpcOrdinal())
        {
            case 0:
            {
                // header name up to the colon
                int[] namePos = {0};
                lexToken = getLexToken(vz.Context, namePos);
                while (!(lexToken.fpcOrdinal() == 4 /*ltEos*/))
                {
                    if ((namePos[0] > 0) && (vz.Context.Source.charAt(namePos[0] - 1) == ':'))
                    {
                        doParseBodyPosition(vz, true, vz.Context.SouceOffset + vz.Context.Offset);
                        vz.Context.State = TElParseState.psFieldValue;
                        return;
                    }
                    {
                        String[] fpcTmpArr0 = new String[1];
                        ArrayHelper.initStringSlot(fpcTmpArr0, 0);
                        fpcTmpArr0[0] = vz.owner.fName;
                        ArrayHelper.concatInto(vz.owner.fName, new String(new char[] { (vz.Context.Source.charAt(namePos[0] - 1)) }), fpcTmpArr0);
                        vz.owner.fName = fpcTmpArr0[0];
                    }

                    lexToken = getLexToken(vz.Context, namePos);
                }

                if (!(lexToken.fpcOrdinal() == 4 /*ltEos*/))
                    return;
                vz.owner.fName = "";
                vz.Context.State = TElParseState.psEnd;
                return;
            }
            case 1:
            {
                // field value; in structured fields a ';' starts the parameters
                int inParamName = 0;
                String valueBuf = "";
                int[] pos = {0};
                while (true)
                {
                    lexToken = getLexToken(vz.Context, pos);
                    if (lexToken.fpcOrdinal() == 4 /*ltEos*/)
                        break;
                    if (pos[0] == 0)
                        break;
                    char cur = vz.Context.Source.charAt(pos[0] - 1);
                    switch (cur)
                    {
                        case '\t':
                        case ' ':
                        {
                            if ((prev == 0) || (SBMIME.isAddressListField(vz.owner.fName, false) && (SBStrUtils.stringIndexOf(cwsZeroTabSpaceEttaPoint, prev) >= 1)))
                                continue;
                        }
                        break;
                        case '.':
                        case '@':
                        {
                            if ((prev != '\t') && (prev != ' '))
                                break;
                            if (inParamName == 0)
                            {
                                String[] fpcTmpArr1 = new String[1];
                                ArrayHelper.initStringSlot(fpcTmpArr1, 0);
                                fpcTmpArr1[0] = vz.owner.fValue;
                                ArrayHelper.dropLastChar(fpcTmpArr1, (vz.owner.fValue == null ? 0 : vz.owner.fValue.length()) - 1);
                                vz.owner.fValue = fpcTmpArr1[0];
                            }
                            else
                            {
                                String[] fpcTmpArr1 = new String[1];
                                ArrayHelper.initStringSlot(fpcTmpArr1, 0);
                                fpcTmpArr1[0] = valueBuf;
                                ArrayHelper.dropLastChar(fpcTmpArr1, (valueBuf == null ? 0 : valueBuf.length()) - 1);
                                valueBuf = fpcTmpArr1[0];
                            }
                        }
                        break;
                        case ';':
                        {
                            if (inParamName == 0)
                            {
                                if (!(SBMIME.isUnstructuredField(vz.owner.fName)))
                                    inParamName = 1;
                                else
                                    inParamName = 0;
                            }
                            else
                            {
                                {
                                    String[] fpcTmpArr2 = new String[1];
                                    ArrayHelper.initStringSlot(fpcTmpArr2, 0);
                                    fpcTmpArr2[0] = vz.owner.fValue;
                                    ArrayHelper.concatInto(vz.owner.fValue, valueBuf, fpcTmpArr2);
                                    vz.owner.fValue = fpcTmpArr2[0];
                                }

                                valueBuf = "";
                            }
                        }
                        break;
                        case '=':
                        {
                            if (inParamName == 0)
                                break;
                            vz.Context.State = TElParseState.psParamValue;
                            if (SBStrUtils.stringStartsWith(valueBuf, ";"))
                                valueBuf = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(valueBuf, 2));
                            param.Name = valueBuf;
                            {
                                String[] fpcTmpArr3 = new String[1];
                                ArrayHelper.initStringSlot(fpcTmpArr3, 0);
                                fpcTmpArr3[0] = valueBuf;
                                SBUtils.releaseString(fpcTmpArr3);
                            }
                            param.Value = "";
                            vz.owner.fParams.add_2(new TElFieldParamRef(param));
                            return;
                        }
                        case '?':
                        {
                            // "=?" opens an encoded word
                            if (prev != '=')
                                break;
                            vz.Context.State = TElParseState.psEncodedWord;
                            doParse(vz.Context, charset, tolerant, offset);
                            {
                                String[] fpcTmpArr4 = new String[1];
                                ArrayHelper.initStringSlot(fpcTmpArr4, 0);
                                fpcTmpArr4[0] = vz.owner.fValue;
                                String[] wordParts = new String[3];
                                ArrayHelper.initStringSlot(wordParts, 0);
                                wordParts[0] = vz.owner.fValue;
                                wordParts[1] = "?";
                                wordParts[2] = vz.Context.tmpStr;
                                ArrayHelper.concatPartsInto(fpcTmpArr4, wordParts);
                                vz.owner.fValue = fpcTmpArr4[0];
                            }

                            vz.Context.tmpStr = "";
                            continue;
                        }
                        default:
                        {
                            if ((cur == '"') && (prev != '\\') && (!(SBMIME.isAddressListField(vz.owner.fName, false))))
                            {
                                vz.Context.State = TElParseState.psQuotedString;
                                doParse(vz.Context, charset, tolerant, offset);
                                vz.Context.State = TElParseState.psFieldValue;
                                {
                                    String[] fpcTmpArr5 = new String[1];
                                    ArrayHelper.initStringSlot(fpcTmpArr5, 0);
                                    fpcTmpArr5[0] = vz.owner.fValue;
                                    ArrayHelper.concatInto(vz.owner.fValue, vz.Context.tmpStr, fpcTmpArr5);
                                    vz.owner.fValue = fpcTmpArr5[0];
                                }

                                vz.Context.tmpStr = "";
                                prev = '"';
                                continue;
                            }
                        }
                        break;
                    }

                    if ((lexToken.fpcOrdinal() != 1) || (inParamName == 0))
                    {
                        prev = vz.Context.Source.charAt(pos[0] - 1);
                        if (inParamName == 0)
                        {
                            String[] fpcTmpArr6 = new String[1];
                            ArrayHelper.initStringSlot(fpcTmpArr6, 0);
                            fpcTmpArr6[0] = vz.owner.fValue;
                            ArrayHelper.concatInto(vz.owner.fValue, new String(new char[] { prev }), fpcTmpArr6);
                            vz.owner.fValue = fpcTmpArr6[0];
                        }
                        else
                        {
                            String[] fpcTmpArr7 = new String[1];
                            ArrayHelper.initStringSlot(fpcTmpArr7, 0);
                            fpcTmpArr7[0] = valueBuf;
                            ArrayHelper.concatInto(valueBuf, new String(new char[] { prev }), fpcTmpArr7);
                            valueBuf = fpcTmpArr7[0];
                        }
                    }
                }

                if ((lexToken.fpcOrdinal() == 4 /*ltEos*/) && (inParamName != 0) && (!(SBStrUtils.stringIsEmpty(valueBuf))) && !valueBuf.equals(";"))
                {
                    String[] fpcTmpArr8 = new String[1];
                    ArrayHelper.initStringSlot(fpcTmpArr8, 0);
                    fpcTmpArr8[0] = vz.owner.fValue;
                    ArrayHelper.concatInto(vz.owner.fValue, valueBuf, fpcTmpArr8);
                    vz.owner.fValue = fpcTmpArr8[0];
                }
            }
            break;
            case 3:
            {
                // quoted string up to the closing unescaped quote
                String qstrBuf = "\"";
                boolean closed = false;
                int[] pos = {0};
                while (true)
                {
                    lexToken = getLexToken(vz.Context, pos);
                    if (lexToken.fpcOrdinal() == 4 /*ltEos*/)
                        break;
                    if (pos[0] == 0)
                        break;
                    if ((vz.Context.Source.charAt(pos[0] - 1) == '"') && (qstrBuf.charAt(qstrBuf.length() - 1) != '\\'))
                    {
                        closed = true;
                        break;
                    }
                    {
                        String[] fpcTmpArr9 = new String[1];
                        ArrayHelper.initStringSlot(fpcTmpArr9, 0);
                        fpcTmpArr9[0] = qstrBuf;
                        ArrayHelper.concatInto(qstrBuf, new String(new char[] { (vz.Context.Source.charAt(pos[0] - 1)) }), fpcTmpArr9);
                        qstrBuf = fpcTmpArr9[0];
                    }
                }

                if (!closed)
                    break;
                {
                    String[] fpcTmpArr10 = new String[1];
                    ArrayHelper.initStringSlot(fpcTmpArr10, 0);
                    fpcTmpArr10[0] = qstrBuf;
                    ArrayHelper.concatInto(qstrBuf, "\"", fpcTmpArr10);
                    qstrBuf = fpcTmpArr10[0];
                }

                vz.Context.tmpStr = qstrBuf;
                {
                    String[] fpcTmpArr11 = new String[1];
                    ArrayHelper.initStringSlot(fpcTmpArr11, 0);
                    fpcTmpArr11[0] = qstrBuf;
                    SBUtils.releaseString(fpcTmpArr11);
                }

                return;
            }
            case 5:
            {
                // parameters following the field value
                if (vz.owner.fParams.getCount() <= 0)
                    break;
                ((TElFieldParamRef)ListEndAccessor.getItemFromEnd(vz.owner.fParams, 1)).getValue().fpcDeepCopy(param);
                String valueBuf = "";
                int inNextName = 0;
                int[] pos = {0};
                while (true)
                {
                    lexToken = getLexToken(vz.Context, pos);
                    if (lexToken.fpcOrdinal() == 4 /*ltEos*/)
                        break;
                    if (pos[0] == 0)
                        break;
                    char cur = vz.Context.Source.charAt(pos[0] - 1);
                    switch (cur)
                    {
                        case '\t':
                        case ' ':
                        {
                            if (SBStrUtils.stringIndexOf(cwsZeroTabSpaceEttaPoint, prev) < 1)
                                break;
                            continue;
                        }
                        case '(':
                        {
                            vz.Context.State = TElParseState.psComment;
                            doParse(vz.Context, charset, tolerant, offset);
                            vz.Context.State = TElParseState.psFieldValue;
                            continue;
                        }
                        case '.':
                        case '@':
                        {
                            if ((prev != '\t') && (prev != ' '))
                                break;
                            if (inNextName == 0)
                            {
                                String[] fpcTmpArr18 = new String[1];
                                ArrayHelper.initStringSlot(fpcTmpArr18, 0);
                                fpcTmpArr18[0] = param.Value;
                                ArrayHelper.dropLastChar(fpcTmpArr18, (param.Value == null ? 0 : param.Value.length()) - 1);
                                param.Value = fpcTmpArr18[0];
                            }
                            else
                            {
                                String[] fpcTmpArr19 = new String[1];
                                ArrayHelper.initStringSlot(fpcTmpArr19, 0);
                                fpcTmpArr19[0] = valueBuf;
                                ArrayHelper.dropLastChar(fpcTmpArr19, (valueBuf == null ? 0 : valueBuf.length()) - 1);
                                valueBuf = fpcTmpArr19[0];
                            }
                        }
                        break;
                        case ';':
                        {
                            if (inNextName != 0)
                            {
                                param.Name = "";
                                String[] fpcTmpArr14 = new String[1];
                                ArrayHelper.initStringSlot(fpcTmpArr14, 0);
                                fpcTmpArr14[0] = param.Value;
                                ArrayHelper.concatInto(param.Value, valueBuf, fpcTmpArr14);
                                param.Value = fpcTmpArr14[0];
                            }
                            inNextName = 1;
                        }
                        break;
                        case '=':
                        {
                            if (inNextName == 0)
                                break;
                            vz.owner.fParams.setItem(vz.owner.fParams.getCount() - 1, new TElFieldParamRef(param));
                            vz.Context.State = TElParseState.psParamValue;
                            if (SBStrUtils.stringStartsWith(valueBuf, ";"))
                                valueBuf = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(valueBuf, 2));
                            param.Name = valueBuf;
                            {
                                String[] fpcTmpArr17 = new String[1];
                                ArrayHelper.initStringSlot(fpcTmpArr17, 0);
                                fpcTmpArr17[0] = valueBuf;
                                SBUtils.releaseString(fpcTmpArr17);
                            }
                            param.Value = "";
                            vz.owner.fParams.add_2(new TElFieldParamRef(param));
                            return;
                        }
                        default:
                        {
                            if ((cur == '"') && (prev != '\\'))
                            {
                                vz.Context.State = TElParseState.psQuotedString;
                                doParse(vz.Context, charset, tolerant, offset);
                                vz.Context.State = TElParseState.psFieldValue;
                                String[] fpcTmpArr15 = new String[1];
                                if (inNextName == 0)
                                {
                                    ArrayHelper.initStringSlot(fpcTmpArr15, 0);
                                    fpcTmpArr15[0] = param.Value;
                                    ArrayHelper.concatInto(param.Value, vz.Context.tmpStr, fpcTmpArr15);
                                    param.Value = fpcTmpArr15[0];
                                }
                                else
                                {
                                    ArrayHelper.initStringSlot(fpcTmpArr15, 0);
                                    fpcTmpArr15[0] = valueBuf;
                                    ArrayHelper.concatInto(valueBuf, vz.Context.tmpStr, fpcTmpArr15);
                                    valueBuf = fpcTmpArr15[0];
                                }

                                vz.Context.tmpStr = "";
                                prev = '"';
                                continue;
                            }
                        }
                        break;
                    }

                    if ((lexToken.fpcOrdinal() != 1) || (inNextName == 0))
                    {
                        prev = vz.Context.Source.charAt(pos[0] - 1);
                        if (inNextName == 0)
                        {
                            String[] fpcTmpArr20 = new String[1];
                            ArrayHelper.initStringSlot(fpcTmpArr20, 0);
                            fpcTmpArr20[0] = param.Value;
                            ArrayHelper.concatInto(param.Value, new String(new char[] { prev }), fpcTmpArr20);
                            param.Value = fpcTmpArr20[0];
                            continue;
                        }
                        String[] fpcTmpArr21 = new String[1];
                        ArrayHelper.initStringSlot(fpcTmpArr21, 0);
                        fpcTmpArr21[0] = valueBuf;
                        ArrayHelper.concatInto(valueBuf, new String(new char[] { prev }), fpcTmpArr21);
                        valueBuf = fpcTmpArr21[0];
                    }
                }

                if ((lexToken.fpcOrdinal() == 4 /*ltEos*/) && (inNextName != 0))
                {
                    if (!(SBStrUtils.stringStartsWith(valueBuf, ";")))
                    {
                        String[] fpcTmpArr22 = new String[1];
                        ArrayHelper.initStringSlot(fpcTmpArr22, 0);
                        fpcTmpArr22[0] = param.Value;
                        ArrayHelper.concatInto(param.Value, valueBuf, fpcTmpArr22);
                        param.Value = fpcTmpArr22[0];
                    }
                    else
                    {
                        vz.owner.fParams.setItem(vz.owner.fParams.getCount() - 1, new TElFieldParamRef(param));
                        String nextName = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(valueBuf, 2));
                        if (nextName != null && nextName.length() != 0)
                        {
                            param.Name = nextName;
                            {
                                String[] fpcTmpArr24 = new String[1];
                                ArrayHelper.initStringSlot(fpcTmpArr24, 0);
                                fpcTmpArr24[0] = nextName;
                                SBUtils.releaseString(fpcTmpArr24);
                            }
                            param.Value = "";
                            vz.owner.fParams.add_2(new TElFieldParamRef(param));
                        }
                    }
                }

                vz.owner.fParams.setItem(vz.owner.fParams.getCount() - 1, new TElFieldParamRef(param));
            }
            break;
            case 8:
            {
                // encoded word up to the closing "?="
                int[] pos = {0};
                while (true)
                {
                    lexToken = getLexToken(vz.Context, pos);
                    if (lexToken.fpcOrdinal() == 4 /*ltEos*/)
                        break;
                    if (pos[0] == 0)
                        break;
                    {
                        String[] fpcTmpArr12 = new String[1];
                        ArrayHelper.initStringSlot(fpcTmpArr12, 0);
                        fpcTmpArr12[0] = vz.Context.tmpStr;
                        ArrayHelper.concatInto(vz.Context.tmpStr, new String(new char[] { (vz.Context.Source.charAt(pos[0] - 1)) }), fpcTmpArr12);
                        vz.Context.tmpStr = fpcTmpArr12[0];
                    }

                    if ((vz.Context.Source.charAt(pos[0] - 1) == '=') && (prev == '?'))
                        return;
                    prev = vz.Context.Source.charAt(pos[0] - 1);
                }
            }
            break;
            case 9:
                return;
            default:
                break;
        }

        if (lexToken.fpcOrdinal() == 4 /*ltEos*/)
        {
            vz.Context.State = TElParseState.psEnd;
            doParseBodyPosition(vz, false, vz.Context.SouceOffset + vz.Context.Offset);
        }
    }

    final public int parse(AnsiString hdrContents, int[] offset, String charset, boolean tolerant)
    {
        TElParseContext Context;

        Context = new TElParseContext();
        clear();
        fParsing = true;
        String pre;
        AnsiString preAnsi = unfold(hdrContents, offset);
        pre = SBUtils.stringOfAnsiString(preAnsi);
        {
            AnsiString[] fpcTmpArr0 = new AnsiString[1];
            ArrayHelper.initSlot(fpcTmpArr0, 0);
            fpcTmpArr0[0] = preAnsi;
            SBUtils.releaseString(fpcTmpArr0);
        }

        SBMIME.initParseContext(Context, pre, 1);
        int[] offset2 = {0};
        while (Context.State.fpcOrdinal() != 9)
        {
            doParse(Context, charset, tolerant, offset2);
        }
        if (!(SBStrUtils.stringIsEmpty(fComments)))
        {
            int i = 1;
            while (true)
            {
                if (!((fComments == null ? 0 : fComments.length()) < i))
                {
                    if ((!(fComments.charAt(i - 1) == '(' || fComments.charAt(i - 1) == ')')))
                    {
                        i++;
                    }
                    else
                    {
                        SBStrUtils.stringRemove(fComments, i, 1);
                        continue;
                    }
                }
                else
                {
                    break;
                }
            }
        }

        trimFields();
        fParsing = false;
        return 0;
    }

    final public void setParamValue(int index, String val)
    {
        TElFieldParam param = new TElFieldParam();
        if ((index < 0) || (fParams.getCount() <= index))
            return;
        if (!(fParsing))
        {
            fBody = "";
        }

        ((TElFieldParamRef)fParams.getItem(index)).getValue().fpcDeepCopy(param);
        param.Value = val;
        fParams.setItem(index, new TElFieldParamRef(param));
    }

    public static final void doParseBodyPosition(HeaderParseVars vZ, boolean isPosDefine, int Pos)
    {
        if (!(isPosDefine))
        {
            int FPC_ics5_var1 = vZ.Context.FirstBodyIndex;
            String source = vZ.Context.Source;
            if (FPC_ics5_var1 >= 1 && (source == null ? 0 : source.length()) >= vZ.Context.FirstBodyIndex)
            {
                if (vZ.Context.Source.charAt(vZ.Context.FirstBodyIndex - 1) == ' ')
                {
                    vZ.Context.FirstBodyIndex++;
                }

                vZ.owner.fBody = SBStrUtils.stringSubstring(vZ.Context.Source, vZ.Context.FirstBodyIndex, Pos - vZ.Context.FirstBodyIndex);
            }
            else
            {
                vZ.owner.fBody = "";
            }
        }
        else
        {
            vZ.Context.FirstBodyIndex = Pos;
        }
    }

    public static final boolean isCrlfContextPos(LexVars vZ)
    {
        return SBMIME.isCRLF(vZ.Context.Source, vZ.Context.SouceOffset + vZ.Context.Offset, vZ.Context.Length);
    }

    public final TElLexToken getLexToken(TElParseContext Context, int[] offset)
    {
        LexVars vz = new LexVars();
        vz.Context = Context;

        TElLexToken tmp = TElLexToken.ltChar;
        if ((vz.Context.SouceOffset + vz.Context.Offset) <= vz.Context.Length)
        {
            if (vz.Context.Source.charAt(vz.Context.SouceOffset + vz.Context.Offset - 1) != '\r' || (!(isCrlfContextPos(vz))) || (vz.Context.State.fpcOrdinal() == 2))
            {
                offset[0] = vz.Context.SouceOffset + vz.Context.Offset;
                vz.Context.Offset++;
            }
            else
            {
                offset[0] = vz.Context.SouceOffset + vz.Context.Offset;
                vz.Context.Offset += 2;
                return TElLexToken.ltCRLF;
            }
        }
        else
        {
            offset[0] = 0;
            return TElLexToken.ltEos;
        }

        return tmp;
    }

    final public int getParamIndexByName(String name)
    {
        TElFieldParam param;

        int tmp = -1;
        param = new TElFieldParam();
        int fpcTmpCombinedVar0 = fParams.getCount() - 1;
        int i = -1;
        if (0 <= fpcTmpCombinedVar0)
        {
            do
            {
                i++;
                ((TElFieldParamRef)fParams.getItem(i)).getValue().fpcDeepCopy(param);
                if (param.Name.compareToIgnoreCase(name) == 0)
                {
                    tmp = i;
                    return tmp;
                }
            }
            while (fpcTmpCombinedVar0 != i);
        }

        return -1;
    }

    final public AnsiString unfold(AnsiString hdrContents, int[] offset)
    {
        int ai;
        AnsiString tmp;

        tmp = SBUtils.emptyAnsiString();
        if (offset[0] < 1 || (hdrContents == null ? 0 : hdrContents.length()) < offset[0])
        {
            return tmp;
        }

        int total = hdrContents == null ? 0 : hdrContents.length();
        while (true)
        {
            ai = SBStrUtils.posExSafe(AnsiString.fromString("\r\n"), hdrContents, offset[0], -1);
            if (ai <= 0)
                break;
            if (tmp != null && tmp.length() != 0)
            {
                // a following line continues the field only if it starts with a tab or a space
                if ((hdrContents.byteAt(offset[0] - 1) & 0xFF) != 0x09 && (hdrContents.byteAt(offset[0] - 1) & 0xFF) != 0x20)
                    break;
                int i = offset[0];
                int start;
                while (true)
                {
                    start = i + 1;
                    if (total == start || ((hdrContents.byteAt(i) & 0xFF) != 0x09 && (hdrContents.byteAt(i) & 0xFF) != 0x20))
                        break;
                    i = start;
                }

                AnsiString withSpace = SBStrUtils.sbConcatAnsiStrings(tmp, AnsiString.fromString(" "));
                {
                    AnsiString[] fpcTmpArr1 = new AnsiString[1];
                    ArrayHelper.initSlot(fpcTmpArr1, 0);
                    fpcTmpArr1[0] = tmp;
                    SBUtils.releaseString(fpcTmpArr1);
                }
                AnsiString linePart = SBStrUtils.sbCopy(hdrContents, start, ai - start);
                tmp = SBStrUtils.sbConcatAnsiStrings(withSpace, linePart);
                {
                    AnsiString[] fpcTmpArr2 = new AnsiString[1];
                    ArrayHelper.initSlot(fpcTmpArr2, 0);
                    fpcTmpArr2[0] = withSpace;
                    SBUtils.releaseString(fpcTmpArr2);
                }
                {
                    AnsiString[] fpcTmpArr3 = new AnsiString[1];
                    ArrayHelper.initSlot(fpcTmpArr3, 0);
                    fpcTmpArr3[0] = linePart;
                    SBUtils.releaseString(fpcTmpArr3);
                }
            }
            else
            {
                int i = ai - 1;
                while (offset[0] < i)
                {
                    if ((hdrContents.byteAt(i - 1) & 0xFF) != 0x09 && (hdrContents.byteAt(i - 1) & 0xFF) != 0x20)
                        break;
                    i--;
                }

                tmp = SBStrUtils.sbCopy(hdrContents, offset[0], i - offset[0] + 1);
            }

            offset[0] = ai + 2;
        }

        return tmp;
    }

    public TElMessageHeaderField()
    {
        fParams = new ArrayList();
        fAllowLongHeaderLines = false;
        FEncodedWords = true;
        FQuotedParams = true;
        fParsing = false;
    }

    final public void deleteParam(String name)
    {
        TElFieldParam param = new TElFieldParam();
        int fpcTmpCombinedVar0 = fParams.getCount() - 1;
        int i = -1;
        if (0 <= fpcTmpCombinedVar0)
        {
            do
            {
                i++;
                ((TElFieldParamRef)fParams.getItem(i)).getValue().fpcDeepCopy(param);
                if (SBMIME.wideSameText(param.Name, name))
                {
                    if (!(fParsing))
                    {
                        fBody = "";
                    }

                    fParams.removeAt(i);
                    return;
                }
            }
            while (fpcTmpCombinedVar0 != i);
        }
    }

    final public String getParamValue(int index)
    {
        TElFieldParam param;

        String tmp;
        param = new TElFieldParam();
        if (fParams.getCount() <= index)
        {
            tmp = "";
            return tmp;
        }

        ((TElFieldParamRef)fParams.getItem(index)).getValue().fpcDeepCopy(param);
        return param.Value;
    }

    final public String getParamValue(String name)
    {
        TElFieldParam param;

        String tmp;
        param = new TElFieldParam();
        int fpcTmpCombinedVar0 = fParams.getCount() - 1;
        int i = -1;
        if (0 <= fpcTmpCombinedVar0)
        {
            do
            {
                i++;
                ((TElFieldParamRef)fParams.getItem(i)).getValue().fpcDeepCopy(param);
                if (SBMIME.wideSameText(param.Name, name))
                {
                    tmp = param.Value;
                    return tmp;
                }
            }
            while (fpcTmpCombinedVar0 != i);
        }

        return "";
    }

    final public void setParamValue(String name, String val)
    {
        int ind;

        ind = getParamIndexByName(name);
        if (ind < 0)
        {
            addParam(name, val);
        }
        else
        {
            setParamValue(ind, val);
        }
    }

    protected String fName;
    protected String fValue;
    protected String fBody;
    protected String fComments;
    protected ArrayList fParams;
    protected boolean fAllowLongHeaderLines;
    protected boolean FEncodedWords;
    protected boolean FQuotedParams;
    protected boolean fParsing;

    public String getName()
    {
        return fName;
    }

    public String getValue()
    {
        return fValue;
    }

    public String getBody()
    {
        return fBody;
    }

    public String getComments()
    {
        return fComments;
    }

    public final int getParamsCount()
    {
        return fParams.getCount();
    }

    public boolean getEncodedWords()
    {
        return FEncodedWords;
    }

    public boolean getQuotedParams()
    {
        return FQuotedParams;
    }

    public final boolean paramExists(String name)
    {
        return getParamIndexByName(name) >= 0;
    }

    public final String getParamName(int index)
    {
        TElFieldParam param;

        String tmp;
        param = new TElFieldParam();
        if (fParams.getCount() <= index)
        {
            tmp = "";
            return tmp;
        }

        ((TElFieldParamRef)fParams.getItem(index)).getValue().fpcDeepCopy(param);
        tmp = param.Name;
        return tmp;
    }

    static String cwsZeroTabSpaceEttaPoint = "\000\t @.";

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElMessageHeaderField(AnsiString hdrContents, int[] offset, String charset, boolean tolerant)
    {
        this();
        parse(hdrContents, offset, charset, tolerant);
    }

    public TElMessageHeaderField(String aName, String aValue)
    {
        this();
        setName(aName);
        setValue(aValue);
    }

    @Override
    public void Destroy()
    {
        clear();
        {
            Object[] fpcAnonTempVar0 = {(Object)fParams};
            SBUtils.freeAndNil(fpcAnonTempVar0);
            fParams = (ArrayList)fpcAnonTempVar0[0];
        }

        {
            String[] fpcTmpArr1 = new String[1];
            ArrayHelper.initStringSlot(fpcTmpArr1, 0);
            fpcTmpArr1[0] = fBody;
            SBUtils.releaseString(fpcTmpArr1);
            fBody = fpcTmpArr1[0];
        }

        {
            String[] fpcTmpArr2 = new String[1];
            ArrayHelper.initStringSlot(fpcTmpArr2, 0);
            fpcTmpArr2[0] = fComments;
            SBUtils.releaseString(fpcTmpArr2);
            fComments = fpcTmpArr2[0];
        }

        {
            String[] fpcTmpArr3 = new String[1];
            ArrayHelper.initStringSlot(fpcTmpArr3, 0);
            fpcTmpArr3[0] = fName;
            SBUtils.releaseString(fpcTmpArr3);
            fName = fpcTmpArr3[0];
        }

        {
            String[] fpcTmpArr4 = new String[1];
            ArrayHelper.initStringSlot(fpcTmpArr4, 0);
            fpcTmpArr4[0] = fValue;
            SBUtils.releaseString(fpcTmpArr4);
            fValue = fpcTmpArr4[0];
        }

        super.Destroy();
    }

    final public void addParam(String name, String value)
    {
        TElFieldParam param = new TElFieldParam();
        if (!(fParsing))
        {
            fBody = "";
        }

        param.Name = name;
        param.Value = value;
        fParams.add_2(new TElFieldParamRef(param));
    }

    final public void clear()
    {
        fName = "";
        fValue = "";
        fComments = "";
        clearParams();
    }

    final public void clearParams()
    {
        if (fParams != null)
        {
            int i = fParams.getCount();
            if (i - 1 >= 0)
            {
                do
                {
                    i--;
                    fParams.setItem(i, null);
                }
                while (0 != i);
            }

            fParams.clear();
        }

        if (!(fParsing))
        {
            fBody = "";
        }
    }

    final public TElMessageHeaderField clone_2()
    {
        TElFieldParam param;

        TElMessageHeaderField tmp;
        param = new TElFieldParam();
        tmp = new TElMessageHeaderField();
        tmp.fName = fName;
        tmp.fBody = fBody;
        tmp.fValue = fValue;
        tmp.fComments = fComments;
        tmp.fAllowLongHeaderLines = fAllowLongHeaderLines;
        int fpcTmpCombinedVar0 = fParams.getCount() - 1;
        int i = -1;
        if (0 <= fpcTmpCombinedVar0)
        {
            do
            {
                i++;
                ((TElFieldParamRef)fParams.getItem(i)).getValue().fpcDeepCopy(param);
                tmp.fParams.add_2(new TElFieldParamRef(param));
            }
            while (fpcTmpCombinedVar0 != i);
        }

        return tmp;
    }

    final public void combineParameters(String defaultCharset, boolean tolerant)
    {
        TElFieldParam param = new TElFieldParam();
        ArrayHelper.initStringSlot(new String[0], 0);
        String paramCharset = SBStrUtils.EmptyString;
        int[] offset = {0};
        fValue = SBMIME.convertString(fValue, defaultCharset, tolerant, offset);
        String encodedName = "";
        int i = 0;
        String encodedValue = "";
        int end = fParams.getCount();

        while (end > i)
        {
            boolean removedCurrent = false;
            ((TElFieldParamRef)fParams.getItem(i)).getValue().fpcDeepCopy(param);
            String pName = param.Name;
            String pValue = SBStrUtils.EmptyString;
            int starPos = SBStrUtils.stringIndexOf(pName, '*');
            if (starPos >= 1)
            {
                String nameBase;
                if ((pName == null ? 0 : pName.length()) != starPos)
                {
                    // collect the numbered parts name*0, name*1, ... (an extra trailing '*' marks an encoded part)
                    nameBase = SBStrUtils.stringSubstring(pName, 1, starPos - 1);
                    int k = 0;
                    while (true)
                    {
                        {
                            String[] fpcTmpArr2 = new String[1];
                            ArrayHelper.initStringSlot(fpcTmpArr2, 0);
                            fpcTmpArr2[0] = encodedName;
                            String[] nameParts = new String[3];
                            ArrayHelper.initStringSlot(nameParts, 0);
                            nameParts[0] = nameBase;
                            nameParts[1] = "*";
                            nameParts[2] = SBStrUtils.intToStr(k);
                            ArrayHelper.concatPartsInto(fpcTmpArr2, nameParts);
                            encodedName = fpcTmpArr2[0];
                        }

                        {
                            String[] fpcTmpArr3 = new String[1];
                            ArrayHelper.initStringSlot(fpcTmpArr3, 0);
                            fpcTmpArr3[0] = encodedValue;
                            ArrayHelper.concatInto(encodedName, "*", fpcTmpArr3);
                            encodedValue = fpcTmpArr3[0];
                        }

                        boolean replaced = false;
                        int fpcTmpCombinedVar2 = fParams.getCount() - 1;
                        if (fpcTmpCombinedVar2 >= i)
                        {
                            int j = i - 1;
                            do
                            {
                                j++;
                                ((TElFieldParamRef)fParams.getItem(j)).getValue().fpcDeepCopy(param);
                                if ((SBStrUtils.stringEquals(param.Name, encodedName, true)) || (SBStrUtils.stringEquals(param.Name, encodedValue, true)))
                                {
                                    String[] sarr = SBStrUtils.stringSplit(param.Name, '*', false);
                                    int partCount = (sarr != null) ? sarr.length : 0;
                                    if (partCount >= 2 && partCount <= 3)
                                    {
                                        int[] partIndex = new int[1];
                                        boolean isNumber = SBStrUtils.tryStrToInt(sarr[1], partIndex);
                                        if (isNumber && k == partIndex[0])
                                        {
                                            if (sarr.length != 3)
                                            {
                                                {
                                                    String[] fpcTmpArr19 = new String[1];
                                                    ArrayHelper.initStringSlot(fpcTmpArr19, 0);
                                                    fpcTmpArr19[0] = param.Value;
                                                    SBMIME.deleteQuotationMarks(fpcTmpArr19);
                                                    encodedName = fpcTmpArr19[0];
                                                }
                                                {
                                                    String[] fpcTmpArr18 = new String[1];
                                                    ArrayHelper.initStringSlot(fpcTmpArr18, 0);
                                                    fpcTmpArr18[0] = pValue;
                                                    ArrayHelper.concatInto(pValue, encodedName, fpcTmpArr18);
                                                    pValue = fpcTmpArr18[0];
                                                }
                                            }
                                            else if (k != 0)
                                            {
                                                String[] fpcTmpArr4 = new String[1];
                                                ArrayHelper.initStringSlot(fpcTmpArr4, 0);
                                                fpcTmpArr4[0] = pValue;
                                                ArrayHelper.concatInto(pValue, SBEncoding.urlDecode(param.Value, "-none", false), fpcTmpArr4);
                                                pValue = fpcTmpArr4[0];
                                            }
                                            else
                                            {
                                                // the first part may be charset'language'value
                                                String[] valueParts = SBStrUtils.stringSplit(param.Value, '\'', false);
                                                if (valueParts != null && valueParts.length == 1)
                                                {
                                                    paramCharset = SBStrUtils.EmptyString;
                                                    String[] fpcTmpArr5 = new String[1];
                                                    ArrayHelper.initStringSlot(fpcTmpArr5, 0);
                                                    fpcTmpArr5[0] = pValue;
                                                    ArrayHelper.concatInto(pValue, SBEncoding.urlDecode(valueParts[0], "-none", false), fpcTmpArr5);
                                                    pValue = fpcTmpArr5[0];
                                                }
                                                else if (valueParts != null && valueParts.length == 3)
                                                {
                                                    paramCharset = valueParts[0];
                                                    String[] fpcTmpArr6 = new String[1];
                                                    ArrayHelper.initStringSlot(fpcTmpArr6, 0);
                                                    fpcTmpArr6[0] = pValue;
                                                    ArrayHelper.concatInto(pValue, SBEncoding.urlDecode(valueParts[2], "-none", false), fpcTmpArr6);
                                                    pValue = fpcTmpArr6[0];
                                                }
                                            }

                                            fParams.removeAt(j);
                                            end--;
                                            if (j == i)
                                                removedCurrent = true;
                                            replaced = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            while (fpcTmpCombinedVar2 > j);
                        }

                        if (!(replaced))
                            break;
                        k++;
                    }
                }
                else
                {
                    nameBase = SBStrUtils.stringRemove(pName, pName == null ? 0 : pName.length());
                    String[] valueParts = SBStrUtils.stringSplit(param.Value, '\'');
                    if (valueParts != null && valueParts.length == 1)
                    {
                        paramCharset = SBStrUtils.EmptyString;
                        pValue = SBEncoding.urlDecode(valueParts[0], false);
                        fParams.removeAt(i);
                        end--;
                        removedCurrent = true;
                    }
                    else if (valueParts != null && valueParts.length == 3)
                    {
                        paramCharset = valueParts[0];
                        pValue = SBEncoding.urlDecode(valueParts[2], "-none", false);
                        fParams.removeAt(i);
                        end--;
                        removedCurrent = true;
                    }
                }

                if (!(SBStrUtils.stringIsEmpty(pValue)))
                {
                    param.Name = nameBase;
                    if ((tolerant) || (SBStrUtils.stringIsEmpty(paramCharset)))
                    {
                        if (!(SBStrUtils.stringIsEmpty(defaultCharset)))
                        {
                            paramCharset = defaultCharset;
                        }
                        else
                        {
                            paramCharset = "iso-8859-1";
                        }
                    }
                    offset[0] = 0;
                    param.Value = SBMIME.convertString(pValue, paramCharset, offset);
                    fParams.add_2(new TElFieldParamRef(param));
                }
            }
            else
            {
                String converted = SBMIME.convertString(param.Value, defaultCharset, tolerant, offset);
                setParamValue(i, converted);
                {
                    String[] fpcTmpArr17 = new String[1];
                    ArrayHelper.initStringSlot(fpcTmpArr17, 0);
                    fpcTmpArr17[0] = converted;
                    SBUtils.releaseString(fpcTmpArr17);
                }
            }
            if (!removedCurrent)
                i++;
        }
    }

    final public void convertNonAsciiValues(String defaultCharset, boolean tolerant)
    {
        int[] offset = {0};
        String paramValue;
        fValue = SBMIME.convertString(fValue, defaultCharset, tolerant, offset);
        int fpcTmpCombinedVar0 = getParamsCount() - 1;
        int i = -1;
        if (0 <= fpcTmpCombinedVar0)
        {
            do
            {
                i++;
                paramValue = getParamValue(i);
                paramValue = SBMIME.convertString(paramValue, defaultCharset, tolerant, offset);
                setParamValue(i, paramValue);
                {
                    String[] fpcTmpArr19 = new String[1];
                    ArrayHelper.initStringSlot(fpcTmpArr19, 0);
                    fpcTmpArr19[0] = paramValue;
                    SBUtils.releaseString(fpcTmpArr19);
                }
            }
            while (fpcTmpCombinedVar0 != i);
        }
    }

    final public void trimFields()
    {
        TElFieldParam param = new TElFieldParam();
        fName = SBStrUtils.stringTrim(fName);
        fValue = SBStrUtils.stringTrim(fValue);
        fComments = SBStrUtils.stringTrim(fComments);
        if (!(SBMIME.isUnstructuredField(fName)))
        {
            {
                String[] fpcTmpArr0 = new String[1];
                ArrayHelper.initStringSlot(fpcTmpArr0, 0);
                fpcTmpArr0[0] = fValue;
                SBMIME.deleteQuotationMarks(fpcTmpArr0);
                fValue = fpcTmpArr0[0];
            }

            int i = fParams.getCount();
            if (i - 1 >= 0)
            {
                do
                {
                    i--;
                    ((TElFieldParamRef)fParams.getItem(i)).getValue().fpcDeepCopy(param);
                    param.Name = SBStrUtils.stringTrim(param.Name);
                    param.Value = SBStrUtils.stringTrim(param.Value);
                    {
                        String[] fpcTmpArr1 = new String[1];
                        ArrayHelper.initStringSlot(fpcTmpArr1, 0);
                        fpcTmpArr1[0] = param.Value;
                        SBMIME.deleteQuotationMarks(fpcTmpArr1);
                        param.Value = fpcTmpArr1[0];
                    }

                    fParams.setItem(i, new TElFieldParamRef(param));
                }
                while (0 != i);
            }
        }
    }

    final public void setName(String value)
    {
        if (!(fParsing))
        {
            fBody = "";
        }

        fName = value;
    }

    final public void setValue(String value)
    {
        if (!(fParsing))
        {
            fBody = "";
        }

        fValue = value;
    }

    final public void setComments(String value)
    {
        if (!(fParsing))
        {
            fBody = "";
        }

        fComments = value;
    }

    public void setBody(String value)
    {
        fBody = value;
    }

    public void setEncodedWords(boolean value)
    {
        FEncodedWords = value;
    }

    public void setQuotedParams(boolean value)
    {
        FQuotedParams = value;
    }
}
