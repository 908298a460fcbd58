/*
 * Implements Unicode normalization (NFC, NFD, NFKC, NFKD), plus filters that strip bidirectional
 * control characters and prohibited code points from strings. Decomposition first expands each
 * code point with decompositionChar until it maps to itself, then bubble-sorts combining marks by
 * combining class. Composition then walks that output and joins each starter with following
 * unblocked characters, through getComposition or Hangul jamo arithmetic. Per-character data comes
 * from getProperty's paged tables, and the range and control tables are shared static arrays built
 * by the static initializer. Strings are handled as UTF-16 with 1-based positions through
 * SBStrUtils, and getCharCode and getCharValue convert between surrogate pairs and code points.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBChSUnicode {
   static final String SInvalidChar = "Invalid code sequence";
   static final String SNonHexChars = "String contains non-hexadecimal characters";
   /**
    * Number of inclusive ranges in the UnassignedCodes arrays; checkProhibit scans indices 0 to
    * 395, and each of the other counts likewise equals its array size and loop bound.
    */
   static final short UnassignedCodesCount = 396;
   static final byte DeprecatedCodesCount = 4;
   static final byte PrivateCodesCount = 3;
   static final byte NonCharacterCodesCount = 18;
   static final byte SurrogateCodesCount = 1;
   static final byte BidiControlCount = 12;
   /**
    * Jamo block bounds as decimal UTF-16 values, e.g. 4352 is 0x1100, the first leading consonant.
    */
   public static final short HANGUL_L_START = 4352;
   public static final short HANGUL_L_END = 4442;
   public static final short HANGUL_V_START = 4448;
   public static final short HANGUL_V_END = 4515;
   public static final short HANGUL_T_START = 4520;
   public static final short HANGUL_T_END = 4602;
   /**
    * Syllable bounds exceed Short.MAX_VALUE, so they are stored wrapped: -21504 + 65536 = 44032 =
    * 0xAC00.
    */
   public static final short HANGUL_S_START = -21504;
   public static final short HANGUL_S_END = -10332;
   public static final short HANGUL_SBASE = -21504;
   public static final short HANGUL_LBASE = 4352;
   /**
    * VBASE is the first vowel (0x1161) and TBASE is one below the first trailing consonant
    * (0x11A7), so a trailing index of 0 means the syllable has no trailing consonant.
    */
   public static final short HANGUL_VBASE = 4449;
   public static final short HANGUL_TBASE = 4519;
   /**
    * SCOUNT = LCOUNT * NCOUNT = 19 * 588, and NCOUNT = VCOUNT * TCOUNT = 21 * 28.
    */
   public static final short HANGUL_SCOUNT = 11172;
   public static final byte HANGUL_LCOUNT = 19;
   public static final byte HANGUL_VCOUNT = 21;
   public static final byte HANGUL_TCOUNT = 28;
   public static final short HANGUL_NCOUNT = 588;
   public static final short HANGUL_L_FILLER = 4447;
   static int SurrogateCodesBegin;
   static int SurrogateCodesEnd;
   /**
    * Sixteen descriptive strings, assigned one by one in the static initializer.
    */
   public static String[] CompatFormat = new String[16];
   /**
    * Twelve characters that checkBidi deletes wherever they occur.
    */
   static char[] BidiControl;
   /**
    * Begin and End arrays pair up by index into inclusive code point ranges, which checkProhibit
    * compares unsigned.
    */
   static int[] DeprecatedCodesBegin;
   static int[] DeprecatedCodesEnd;
   static int[] NonCharacterCodesBegin;
   static int[] NonCharacterCodesEnd;
   static int[] PrivateCodesBegin;
   static int[] PrivateCodesEnd;
   static int[] UnassignedCodesBegin;
   static int[] UnassignedCodesEnd;

   /**
    * Composes a decomposed string: each code point is appended unless it can join the most recent
    * starter, in which case the starter is replaced in result by the joined character and the
    * current code point is dropped.
    */
   public static final String compositionString(String source) {
      TDecompositionProperty prop_s = new TDecompositionProperty();
      TDecompositionProperty prop_t = new TDecompositionProperty();
      String result = "";
      // Code point of the most recent starter, or of what it has composed into; -1 until the first
      // starter is seen.
      int previous = -1;
      // Highest combining class appended since that starter, reset to -1 at each starter so that a
      // class-0 character directly after it passes the test below.
      short lastClass = -1;
      // 1-based position in result of the last starter character
      int starterPos = -1;
      int i = 1;

      while((source == null?0:source.length()) >= i) {
         // Two units are read so getCharCode can join a surrogate pair; i then advances by 2 for
         // supplementary code points.
         int code = getCharCode(SBStrUtils.stringSubstring(source, i, 2));
         getProperty(code).fpcDeepCopy(prop_t);
         // A character is blocked from the starter when an earlier mark has an equal or higher
         // class, so only strictly rising classes can compose.
         if(previous != -1 && prop_t.combining_class > lastClass) {
            // Leading jamo plus vowel, e.g. 0x1100 and 0x1161 give (0 * 21 + 0) * 28 + 0xAC00 =
            // 0xAC00.
            int leadIndex = previous - '\u1100';
            int vowelIndex = code - '\u1161';
            if(leadIndex >= 0 && leadIndex < 19 && vowelIndex >= 0 && vowelIndex < 21) {
               previous = (leadIndex * 21 + vowelIndex) * 28 + '\uac00';
               // A vowel or trailing jamo has class 0, so it only gets here when no mark followed
               // the starter (lastClass is still -1); the starter is then the final unit of
               // result, and removing one unit drops it.
               String trimmed = SBStrUtils.stringRemove(result, result == null?0:result.length(), 1);
               String[] joined = new String[1];
               ArrayHelper.initStrings(joined, 0);
               joined[0] = trimmed;
               char[] syllable = new char[]{(char)previous};
               ArrayHelper.concat(trimmed, new String(syllable), joined);
               result = joined[0];
               i++;
               continue;
            }

            // LV syllable plus trailing jamo, e.g. 0xAC00 and 0x11A8 give trailIndex 1 and 0xAC01.
            int syllableIndex = previous - '\uac00';
            int trailIndex = code - '\u11a7';
            // Requiring syllableIndex % 28 == 0 accepts only syllables that have no trailing
            // consonant yet.
            if(syllableIndex >= 0 && syllableIndex < 11172 && syllableIndex % 28 == 0 && trailIndex >= 0 && trailIndex < 28) {
               previous += trailIndex;
               String trimmed = SBStrUtils.stringRemove(result, result == null?0:result.length(), 1);
               String[] joined = new String[1];
               ArrayHelper.initStrings(joined, 0);
               joined[0] = trimmed;
               char[] syllable = new char[]{(char)previous};
               ArrayHelper.concat(trimmed, new String(syllable), joined);
               result = joined[0];
               i++;
               continue;
            }

            getProperty(previous).fpcDeepCopy(prop_s);
            // Only a class-0 starter whose is_comp flag is 1 is looked up as the first half of a
            // pair.
            if(prop_s.combining_class == 0 && prop_s.is_comp == 1) {
               String[] pair = new String[1];
               ArrayHelper.initStrings(pair, 0);
               pair[0] = "";
               ArrayHelper.concat(getCharValue(previous), getCharValue(code), pair);
               String composition = getComposition(pair[0]);
               if(composition != null && composition.length() != 0) {
                  String trimmed;
                  // The starter occupies one or two units at starterPos depending on whether it is
                  // supplementary.
                  if(previous >= 65536) {
                     trimmed = SBStrUtils.stringRemove(result, starterPos, 2);
                  } else {
                     trimmed = SBStrUtils.stringRemove(result, starterPos, 1);
                  }
                  result = SBStrUtils.stringInsert(trimmed, starterPos, composition);
                  // previous becomes the composite so later marks can join it too; lastClass stays
                  // as it was because nothing was appended.
                  previous = getCharCode(composition);
                  if(code >= 65536) {
                     i += 2;
                  } else {
                     i++;
                  }
                  continue;
               }
            }
         }

         String[] appended = new String[1];
         ArrayHelper.initStrings(appended, 0);
         appended[0] = result;
         ArrayHelper.concat(result, getCharValue(code), appended);
         result = appended[0];
         // For a supplementary starter, starterPos is length - 1, the position of its high unit:
         // appending U+1D15E to "a" gives length 3 and starterPos 2.
         if(prop_t.combining_class == 0) {
            if(code >= 65536) {
               starterPos = (result == null?0:result.length()) - 1;
            } else {
               starterPos = result == null?0:result.length();
            }
            previous = code;
            lastClass = -1;
         } else if(prop_t.combining_class > lastClass) {
            lastClass = prop_t.combining_class;
         }

         if(code >= 65536) {
            i += 2;
         } else {
            i++;
         }
      }

      return result;
   }

   /**
    * Decomposes one code point: Hangul syllables arithmetically, others through the decomposition
    * tables, returning the character itself when it has no applicable mapping.
    */
   public static final String decompositionChar(int ch, boolean compatible) {
      TDecompositionProperty acProp = new TDecompositionProperty();
      // Example: 0xAC01 gives code 1, so leading = 1 / 588 + 0x1100 = 0x1100, vowel = 1 % 588 / 28
      // + 0x1161 = 0x1161 and trailing = 1 % 28 + 0x11A7 = 0x11A8.
      int code = ch - '\uac00';
      String result;
      if(code >= 0 && code < 11172) {
         result = String.valueOf((char)(code / 588 + '\u1100'));
         String[] joined = new String[1];
         ArrayHelper.initStrings(joined, 0);
         joined[0] = result;
         ArrayHelper.concat(result, String.valueOf((char)(code % 588 / 28 + '\u1161')), joined);
         result = joined[0];
         int trail = code % 28 + '\u11a7';
         if(trail != '\u11a7') {
            String[] withTrail = new String[1];
            ArrayHelper.initStrings(withTrail, 0);
            withTrail[0] = result;
            ArrayHelper.concat(result, String.valueOf((char)trail), withTrail);
            result = withTrail[0];
         }
      } else {
         getProperty(ch).fpcDeepCopy(acProp);
         // Type 0 is always expanded; a positive type only when compatible is true; a negative
         // type, set by getProperty when no value exists, never.
         if(acProp.decomp_type != 0 && (!compatible || acProp.decomp_type <= 0)) {
            result = getCharValue(ch);
         } else {
            result = unicodeValue(acProp.decomp_value);
         }
      }

      return result;
   }

   /**
    * First replaces every code point with its decomposition, then reorders runs of marks by
    * combining class; p selects compatibility mappings.
    */
   public static final String decompositionString(String source, boolean p) {
      TDecompositionProperty curProp = new TDecompositionProperty();
      TDecompositionProperty acProp = new TDecompositionProperty();
      int i = 1;

      while((source == null?0:source.length()) >= i) {
         int code = getCharCode(SBStrUtils.stringSubstring(source, i, 2));
         // getCharCode returns -1 for a lone or malformed surrogate, which aborts the whole
         // decomposition.
         if(code == -1) {
            throw new EObnoRixError("Invalid code sequence");
         }

         String result = decompositionChar(code, p);
         // Only the first code point of result is compared. The position is advanced only when the
         // character maps to itself; otherwise the inserted text is rescanned at the same i, so
         // nested mappings expand until stable.
         if(getCharCode(result) == code) {
            if(code >= 65536) {
               i += 2;
            } else {
               ++i;
            }
         } else {
            if(code >= 65536) {
               source = SBStrUtils.stringRemove(source, i, 2);
            } else {
               source = SBStrUtils.stringRemove(source, i, 1);
            }

            source = SBStrUtils.stringInsert(source, i, result);
         }
      }

      // Second pass: adjacent pairs are swapped until the nonzero classes within each run of marks
      // are in ascending order.
      i = 1;

      while((source == null?0:source.length()) >= i) {
         int code = getCharCode(SBStrUtils.stringSubstring(source, i, 2));
         // Stepping back after a swap can land on the low unit of a pair, which gives -1; moving
         // back one more unit starts at the pair's high unit.
         if(code == -1) {
            --i;
            code = getCharCode(SBStrUtils.stringSubstring(source, i, 2));
         }

         int next;
         if(code >= 65536) {
            next = i + 2;
         } else {
            next = i + 1;
         }

         // The last code point has no following code point to compare with.
         if((source == null?0:source.length()) < next) {
            break;
         }

         int nextCode = getCharCode(SBStrUtils.stringSubstring(source, next, 2));
         getProperty(code).fpcDeepCopy(curProp);
         getProperty(nextCode).fpcDeepCopy(acProp);
         // Example: classes 230 then 220 are swapped to 220, 230; a following class-0 character is
         // never moved, so starters split the runs.
         if(acProp.combining_class < curProp.combining_class && acProp.combining_class > 0) {
            // move the following mark in front of the current character
            String moved;
            String rest;
            // charAt is 0-based while i is 1-based, so charAt(i) is the unit after the one at
            // position i, and charAt(i + 1) is the one after that.
            if(code >= 65536) {
               if(nextCode >= 65536) {
                  String high = new String(new char[]{source.charAt(i + 1)});
                  String[] pair = new String[1];
                  ArrayHelper.initStrings(pair, 0);
                  pair[0] = high;
                  ArrayHelper.concat(high, new String(new char[]{source.charAt(i + 2)}), pair);
                  moved = pair[0];
                  rest = SBStrUtils.stringRemove(source, i + 2, 2);
               } else {
                  moved = new String(new char[]{source.charAt(i + 1)});
                  rest = SBStrUtils.stringRemove(source, i + 2, 1);
               }
            } else if(nextCode >= 65536) {
               String high = new String(new char[]{source.charAt(i)});
               String[] pair = new String[1];
               ArrayHelper.initStrings(pair, 0);
               pair[0] = high;
               ArrayHelper.concat(high, new String(new char[]{source.charAt(i + 1)}), pair);
               moved = pair[0];
               rest = SBStrUtils.stringRemove(source, i + 1, 2);
            } else {
               moved = new String(new char[]{source.charAt(i)});
               rest = SBStrUtils.stringRemove(source, i + 1, 1);
            }

            source = SBStrUtils.stringInsert(rest, i, moved);
            // After a swap the moved mark may also sort before its new predecessor, so the scan
            // steps back one position and compares again.
            if(i > 1) {
               --i;
               continue;
            }

            if(code >= 65536) {
               i += 2;
            } else {
               ++i;
            }
         } else if(code >= 65536) {
            i += 2;
         } else {
            ++i;
         }
      }

      return source;
   }

   /**
    * Encodes one code point as UTF-16, e.g. 0x1F600 gives 0xF600 after subtracting 0x10000, high
    * unit 0xD800 | 0x3D = 0xD83D and low unit 0xDC00 | 0x200 = 0xDE00.
    */
   public static final String getCharValue(int codepoint) {
      String result = "";
      if(Integer.compareUnsigned(codepoint, 65536) < 0) {
         result = String.valueOf((char)codepoint);
      } else {
         codepoint -= 65536;
         String high = String.valueOf((char)((codepoint >>> 10 & '\uffff' | '\ud800') & '\uffff'));
         String[] pair = new String[1];
         ArrayHelper.initStrings(pair, 0);
         pair[0] = high;
         ArrayHelper.concat(high, String.valueOf((char)((codepoint & 1023 | '\udc00') & '\uffff')), pair);
         result = pair[0];
      }

      return result;
   }

   /**
    * Scans the composition tables for an entry whose CompositionD sequence equals the given pair;
    * a match returns its CompositionC string when its CompositionE flag is false, otherwise "", as
    * does no match.
    */
   public static final String getComposition(String sequence) {
      int combining_class2 = -1;

      do {
         ++combining_class2;
         if(!(unicodeValue(SBChSUnicodeComposition.CompositionD[combining_class2]).equals(sequence))) {
            continue;
         }

         if(!(SBChSUnicodeComposition.CompositionE[combining_class2])) {
            return unicodeValue(SBChSUnicodeComposition.CompositionC[combining_class2]);
         }

         return "";
      } while(combining_class2 < 1024);

      return "";
   }

   public static final String wideLowerCase(String l) {
      return SBStrUtils.lowerCase(l);
   }

   /**
    * Only the first element of the array is lowercased.
    */
   public static final void wideLowerCase(char[] input) {
      input[0] = Character.toLowerCase(input[0]);
   }

   /**
    * Maps one ASCII hex digit to its value: '0'-'9' subtract 48, 'A'-'F' subtract 55 and 'a'-'f'
    * subtract 87, so 'b' (98) gives 11; any other byte throws EElCharsetError.
    */
   public static final byte convertHexChar(HexToIntNestedVars parentFrame, byte c) {
      int code = c & 255;
      if(code >= 48 && code <= 57) {
         code -= 48;
      } else if(code >= 65 && code <= 70) {
         code -= 55;
      } else {
         if(code < 97 || code > 102) {
            throw new EElCharsetError(145409, "String contains non-hexadecimal characters");
         }

         code -= 87;
      }

      return (byte)(code & 255);
   }

   private static final void finalizeImplicit() {
   }

   /**
    * Deletes every character equal to one of the twelve BidiControl entries, checking each
    * position in turn.
    */
   public static final String checkBidi(String source) {
      int i = 1;

      while((source == null?0:source.length()) >= i) {
         int l = -1;

         do {
            ++l;
            if(source.charAt(i - 1) != BidiControl[l]) {
               continue;
            }

            source = SBStrUtils.stringRemove(source, i, 1);
            // Removal shifts the next character into position i; decrementing here cancels the ++i
            // below so that position is checked again.
            --i;
            break;
         } while(l < 11);

         ++i;
      }

      return source;
   }

   /**
    * Deletes each code point that falls in an unassigned, deprecated, private, noncharacter or
    * surrogate range, or equals U+FFFD.
    */
   public static final String checkProhibit(String source) {
      int i = 1;

      while((source == null?0:source.length()) >= i) {
         int code = getCharCode(SBStrUtils.stringSubstring(source, i, 2));
         // code ranges are compared unsigned, so an invalid code (-1) lies above all of them
         boolean removed = false;
         int index = -1;

         // Tables are tried in a fixed order and the first match removes the code point, one or
         // two units wide; i is not advanced after a removal, so the next code point is read at
         // the same position.
         do {
            ++index;
            if(Integer.compareUnsigned(code, UnassignedCodesBegin[index]) >= 0 && Integer.compareUnsigned(code, UnassignedCodesEnd[index]) <= 0) {
               if(Integer.compareUnsigned(code, 65536) >= 0) {
                  source = SBStrUtils.stringRemove(source, i, 2);
               } else {
                  source = SBStrUtils.stringRemove(source, i, 1);
               }

               removed = true;
               break;
            }
         } while(index < 395);

         if(!(removed)) {
            index = -1;

            do {
               ++index;
               if(Integer.compareUnsigned(code, DeprecatedCodesBegin[index]) >= 0 && Integer.compareUnsigned(code, DeprecatedCodesEnd[index]) <= 0) {
                  if(Integer.compareUnsigned(code, 65536) >= 0) {
                     source = SBStrUtils.stringRemove(source, i, 2);
                  } else {
                     source = SBStrUtils.stringRemove(source, i, 1);
                  }

                  removed = true;
                  break;
               }
            } while(index < 3);

            if(!(removed)) {
               index = -1;

               do {
                  ++index;
                  if(Integer.compareUnsigned(code, PrivateCodesBegin[index]) >= 0 && Integer.compareUnsigned(code, PrivateCodesEnd[index]) <= 0) {
                     if(Integer.compareUnsigned(code, 65536) >= 0) {
                        source = SBStrUtils.stringRemove(source, i, 2);
                     } else {
                        source = SBStrUtils.stringRemove(source, i, 1);
                     }

                     removed = true;
                     break;
                  }
               } while(index < 2);

               if(!(removed)) {
                  index = -1;

                  do {
                     ++index;
                     if(Integer.compareUnsigned(code, NonCharacterCodesBegin[index]) >= 0 && Integer.compareUnsigned(code, NonCharacterCodesEnd[index]) <= 0) {
                        if(Integer.compareUnsigned(code, 65536) >= 0) {
                           source = SBStrUtils.stringRemove(source, i, 2);
                        } else {
                           source = SBStrUtils.stringRemove(source, i, 1);
                        }

                        removed = true;
                        break;
                     }
                  } while(index < 17);

                  if(!(removed)) {
                     if(Integer.compareUnsigned(code, SurrogateCodesBegin) >= 0 && Integer.compareUnsigned(code, SurrogateCodesEnd) <= 0) {
                        if(Integer.compareUnsigned(code, 65536) >= 0) {
                           source = SBStrUtils.stringRemove(source, i, 2);
                        } else {
                           source = SBStrUtils.stringRemove(source, i, 1);
                        }

                        removed = true;
                     }

                     if(!(removed)) {
                        // U+FFFD is one UTF-16 unit, so one unit is removed.
                        if(code == '\ufffd') {
                           source = SBStrUtils.stringRemove(source, i, 1);
                           removed = true;
                        }

                        if(!(removed)) {
                           if(Integer.compareUnsigned(code, 65536) >= 0) {
                              i += 2;
                           } else {
                              ++i;
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      return source;
   }

   /**
    * Reads the first code point of input, joining a surrogate pair; returns -1 for null, empty, a
    * lone trailing surrogate or a leading surrogate followed by a non-trailing unit.
    */
   public static final int getCharCode(String input) {
      int result = -1;
      if(input != null && input.length() != 0) {
         char ch = input.charAt(0);
         if((int)ch >= 55296 && (int)ch <= 57343) {
            if((int)ch >= 56320) {
               return result;
            }

            // Example: 0xD83D gives hi = 0x3D << 10 = 0xF400, then low 0xDE00 gives 0x10000 +
            // (0x200 | 0xF400) = 0x1F600.
            int hi = (ch & 1023) << 10;

            try {
               char low = input.charAt(1);
               if((int)low >= 56320 && (int)low <= 57343) {
                  result = 65536 + (low & 1023 | hi);
               }

               return result;
            } catch (Exception e) {
               if(SBBaseClasses.defaultExceptionHandler(e, "")) {
                  throw e;
               }
            }
         }

         result = (int)ch;
      }

      return result;
   }

   /**
    * Looks up the combining class, decomposition type, decomposition value and composition flag of
    * a code point in planes 0 to 2; the high byte of the in-plane offset selects a 256-entry page
    * and the low byte the entry.
    */
   public static final TDecompositionProperty getProperty(int codepoint) {
      TDecompositionProperty result = new TDecompositionProperty();
      // Example: 0x0301 selects page 3, entry 1; 0x1D15E becomes offset 0xD15E in the plane-1
      // tables, page 0xD1, entry 0x5E.
      int code = codepoint & '\uffff';
      short[] chprops_c = null;
      short[] chprops_t = null;
      String[] chprops_v = null;
      short[] chprops_i = null;
      // planes are compared unsigned, so negative values get no properties
      if(Integer.compareUnsigned(codepoint, 65536) < 0) {
         chprops_c = SBChSUnicodeDecomposition.DecompositionC[code >>> 8];
         chprops_t = SBChSUnicodeDecomposition.DecompositionT[code >>> 8];
         chprops_v = SBChSUnicodeDecomposition.DecompositionV[code >>> 8];
         chprops_i = SBChSUnicodeDecomposition.DecompositionI[code >>> 8];
      } else if(Integer.compareUnsigned(codepoint, 131072) < 0) {
         code = codepoint - 65536 & '\uffff';
         chprops_c = SBChSUnicodeDecomposition.DecompositionC1[code >>> 8];
         chprops_t = SBChSUnicodeDecomposition.DecompositionT1[code >>> 8];
         chprops_v = SBChSUnicodeDecomposition.DecompositionV1[code >>> 8];
         chprops_i = SBChSUnicodeDecomposition.DecompositionI1[code >>> 8];
      } else if(Integer.compareUnsigned(codepoint, 196608) < 0) {
         code = codepoint - 131072 & '\uffff';
         chprops_c = SBChSUnicodeDecomposition.DecompositionC2[code >>> 8];
         chprops_t = SBChSUnicodeDecomposition.DecompositionT2[code >>> 8];
         chprops_v = SBChSUnicodeDecomposition.DecompositionV2[code >>> 8];
         chprops_i = SBChSUnicodeDecomposition.DecompositionI2[code >>> 8];
      }

      // A missing page, or a code point outside planes 0 to 2, yields class 0, an empty value and
      // is_comp 0.
      if(chprops_c == null) {
         result.combining_class = 0;
      } else {
         result.combining_class = chprops_c[code & 255];
      }

      if(chprops_v == null) {
         result.decomp_value = "";
      } else {
         result.decomp_value = chprops_v[code & 255];
      }

      if(chprops_t == null) {
         // Without a type page, a non-empty value counts as type 0 (expanded in both modes) and an
         // empty one as -1.
         if(!(SBStrUtils.stringIsEmpty(result.decomp_value))) {
            result.decomp_type = 0;
         } else {
            result.decomp_type = -1;
         }
      } else {
         result.decomp_type = chprops_t[code & 255];
      }

      if(chprops_i == null) {
         result.is_comp = 0;
      } else {
         result.is_comp = chprops_i[code & 255];
      }

      return result;
   }

   /**
    * Parses input positions start..end (1-based, inclusive) as hex and writes the code point into
    * output[0] at pos[0] as one or two UTF-16 units, advancing pos[0] past them; output[0] must
    * have room.
    */
   public static final void hexToInt(String input, int start, int end, char[][] output, int[] pos) {
      HexToIntNestedVars parentFrame = new HexToIntNestedVars();
      int result = 0;
      if(end >= start) {
         int position = start - 1;

         do {
            ++position;
            // Each digit shifts the total left four bits, e.g. "1F600" gives 0x1F600; a non-hex
            // character throws from convertHexChar.
            result = (result << 4) + (convertHexChar(parentFrame, (byte)(input.charAt(position - 1) & 255)) & 255);
         } while(end > position);
      }

      // Values from 0x10000 up are split into a surrogate pair, as in getCharValue.
      if(result >= 65536) {
         result -= 65536;
         output[0][pos[0]] = (char)((result >>> 10 & '\uffff' | '\ud800') & '\uffff');
         output[0][++pos[0]] = (char)((result & 1023 | '\udc00') & '\uffff');
         ++pos[0];
      } else {
         output[0][pos[0]] = (char)result;
         ++pos[0];
      }
   }

   /**
    * Canonical decomposition and reordering, then composition.
    */
   public static final String normalize_NFC(String l) {
      return compositionString(decompositionString(l, false));
   }

   public static final String normalize_NFD(String l) {
      return decompositionString(l, false);
   }

   /**
    * Compatibility decomposition and reordering, then composition.
    */
   public static final String normalize_NFKC(String l) {
      String result = decompositionString(l, true);
      return compositionString(result);
   }

   public static final String normalize_NFKD(String l) {
      return decompositionString(l, true);
   }

   /**
    * Turns a space-separated list of hex code points into a string, e.g. "0041 0301" gives the two
    * characters U+0041 and U+0301.
    */
   public static final String unicodeValue(String input) {
      String result = "";
      char[] cont = new char[0];
      int start = 1;
      int len = 0;
      if(!SBStrUtils.stringIsEmpty(input)) {
         // The buffer gets (length / 4) * 2 units: "0041 0301" has length 9 and gets 4, of which 2
         // are used.
         cont = (char[])ArrayHelper.resizeArray(cont, new char[(input == null?0:input.length()) >>> 2 << 1], false, true);

         for(int i = 1; (input == null?0:input.length()) >= i; ++i) {
            // A token ends at a space or at the last character; for the last one i is bumped
            // first, so stop includes that character.
            if(input.charAt(i - 1) == 32 || input.length() == i) {
               if(input.length() == i) {
                  ++i;
               }

               int stop = i - 1;

               try {
                  char[][] holder = new char[1][];
                  ArrayHelper.initCharArrays(holder, 0);
                  holder[0] = cont;
                  int[] position = new int[]{len};
                  hexToInt(input, start, stop, holder, position);
                  cont = holder[0];
                  len = position[0];
                  start = i + 1;
               } catch (Exception e) {
                  if(SBBaseClasses.defaultExceptionHandler(e, "")) {
                     throw e;
                  }

                  // A parse failure that the handler does not rethrow makes the whole result the
                  // string "-1".
                  return "-1";
               }
            }
         }

         // Only the len units actually written are copied; the rest of the buffer is ignored.
         StringBuilder builder = new StringBuilder(len);
         int last = len - 1;
         if(last >= 0) {
            for(int index = 0; index <= last; ++index) {
               builder.append(cont[index]);
            }
         }

         result = builder.toString();
      }

      return result;
   }
   static {
      ArrayHelper.initStrings(CompatFormat, 0);
      UnassignedCodesBegin = new int[396];
      UnassignedCodesEnd = new int[396];
      DeprecatedCodesBegin = new int[4];
      DeprecatedCodesEnd = new int[4];
      PrivateCodesBegin = new int[3];
      PrivateCodesEnd = new int[3];
      NonCharacterCodesBegin = new int[18];
      NonCharacterCodesEnd = new int[18];
      BidiControl = new char[12];
      CompatFormat[0] = "A font variant (e.g. a blackletter form).";
      CompatFormat[1] = "A no-break version of a space or hyphen.";
      CompatFormat[2] = "An initial presentation form (Arabic).";
      CompatFormat[3] = "A medial presentation form (Arabic).";
      CompatFormat[4] = "A final presentation form (Arabic).";
      CompatFormat[5] = "An isolated presentation form (Arabic).";
      CompatFormat[6] = "An encircled form.";
      CompatFormat[7] = "A superscript form.";
      CompatFormat[8] = "A subscript form.";
      CompatFormat[9] = "A vertical layout presentation form.";
      CompatFormat[10] = "A wide (or zenkaku) compatibility character.";
      CompatFormat[11] = "A narrow (or hankaku) compatibility character.";
      CompatFormat[12] = "A small variant form (CNS compatibility).";
      CompatFormat[13] = "A CJK squared font variant.";
      CompatFormat[14] = "A vulgar fraction form.";
      CompatFormat[15] = "Otherwise unspecified compatibility character.";
      ArrayHelper.loadIntArray("", UnassignedCodesBegin, 396);
      ArrayHelper.loadIntArray("", UnassignedCodesEnd, 396);
      ArrayHelper.loadIntArray("", DeprecatedCodesBegin, 4);
      ArrayHelper.loadIntArray("", DeprecatedCodesEnd, 4);
      ArrayHelper.loadIntArray("", PrivateCodesBegin, 3);
      ArrayHelper.loadIntArray("", PrivateCodesEnd, 3);
      ArrayHelper.loadIntArray("", NonCharacterCodesBegin, 18);
      ArrayHelper.loadIntArray("", NonCharacterCodesEnd, 18);
      // The whole UTF-16 surrogate block, 0xD800 to 0xDFFF.
      SurrogateCodesBegin = '\ud800';
      SurrogateCodesEnd = '\udfff';
      BidiControl[0] = 8206;
      BidiControl[1] = 8207;
      BidiControl[2] = 1564;
      BidiControl[3] = 8234;
      BidiControl[4] = 8235;
      BidiControl[5] = 8236;
      BidiControl[6] = 8237;
      BidiControl[7] = 8238;
      BidiControl[8] = 8294;
      BidiControl[9] = 8295;
      BidiControl[10] = 8296;
      BidiControl[11] = '\u2069';
   }

   /** Frame of convertHexChar's outer routine. */
   static final class HexToIntNestedVars { }
}
