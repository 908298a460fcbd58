/*
 * Reads XML text one character at a time into fLast, taking characters from a stack of pushed
 * strings, newest first, before it reads the document codec. The scanning methods (getWhile,
 * getUntil, untilString, checkFor, checkForMulti) loop on fLast and nextChar and collect text in
 * the chunked fBuf buffer. When a match fails, or the caller asks to keep the input, they back up
 * with setSPos and saved per-entry positions. fLast must be primed by nextChar; the constructor
 * does this through initStream only when useStream is set. Output goes to fOEnc when set,
 * otherwise to the document codec.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ListEndAccessor;
import obnorix.Base.ListEndRemover;
import obnorix.Base.ArrayList;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElXMLParser extends DestructibleObject {

   /**
    * Character under the parser; scanning methods test it, then call nextChar to replace it.
    */
   protected char fLast;
   protected TElXMLDOMDocument fDoc;
   /**
    * Optional output codec; when null, write and writeTextElement fall back to fDocEnc.
    */
   protected TElXMLCodec fOEnc;
   /**
    * Document codec, used both as the input source and as the default output.
    */
   protected TElXMLCodec fDocEnc;
   protected boolean FNormalizeNEL;
   protected char[] fBuf;
   protected int fBufPtr;
   /**
    * Stream position before fLast was read from the codec; nextChar leaves it unchanged when fLast
    * comes from pushed data.
    */
   protected long fLastPos;
   protected boolean FLastCharUsed;
   /**
    * Pushed input entries, created on the first pushData; nextChar drains the last entry with
    * unread data first.
    */
   protected ArrayList FPushedList;
   
   /**
    * When useStream is false, nothing is read, so fLast holds no input until initStream or
    * nextChar is called.
    */
   public TElXMLParser(TElXMLDOMDocument doc, boolean useStream, String effectiveEncoding, boolean normalizeNEL) {
      super();
      if (!SBXMLCore.XMLCharPropsInitialized)
          SBXMLCore.initializeXMLCharProps();
      SBRandom.sbRndSeed(SBUtils.emptyArray());
      this.fDoc = doc;
      this.fOEnc = null;
      this.fDocEnc = doc.fEnc;
      this.FNormalizeNEL = normalizeNEL;
      this.fBuf = new char[0];
      this.fBufPtr = 0;
      this.fLastPos = 0;
      this.FLastCharUsed = false;
      this.FPushedList = null;
      if (useStream)
         this.initStream(effectiveEncoding);
   }

   /**
    * Reads a name token into s[0]; returns false if fLast cannot start one.
    */
   public final boolean getNMtok(String[] s) {
      boolean result = false;
      // The first character must pass isXMLnmtok1. The rest come from getWhile(128), i.e.
      // characters whose XMLCharProps entry has bit 128 set. On false, s[0] and the input are
      // untouched.
      if (SBXMLCore.isXMLnmtok1(this.fLast)) {
          char[] chars = new char[1];
          chars[0] = this.fLast;
          s[0] = new String(chars);
          this.nextChar();
          result = true;
          String[] s2 = new String[1];
          s2[0] = s[0];
          // concat writes the joined string into s2[0]; one-element arrays serve as out-parameters
          // here and throughout the class.
          ArrayHelper.concat(s[0], this.getWhile(128), s2);
          s[0] = s2[0];
      }
      return result;
   }

   /**
    * Reads characters till any of <c>endFlags</c>.
    */
   public final String getUntil(int endFlags) {
      String[] tempVar = new String[1];
      tempVar[0] = "";
      String result = tempVar[0];
      this.bufInit(tempVar);
      result = tempVar[0];
      // Stops at the first character sharing a flag with endFlags; that character stays in fLast
      // and is not returned. At end of stream, the current character is appended before the loop
      // breaks, and FLastCharUsed records that it was consumed.
      while ((SBXMLCore.XMLCharProps[this.fLast] & endFlags) == 0) {
          String[] arg = new String[1];
          arg[0] = result;
          this.bufAddChar(arg, this.fLast);
          result = arg[0];
          if (seof()) {
              this.FLastCharUsed = true;
              break;
          }
          this.nextChar();
      }
      String[] arg = new String[1];
      arg[0] = result;
      this.bufFlush(arg);
      result = arg[0];
      return result;
   }

   public final void getUntilSkip(int endFlags) {
      // Same stop rule as getUntil(int), but nothing is collected.
      while ((SBXMLCore.XMLCharProps[this.fLast] & endFlags) == 0) {
          if (seof()) {
              this.FLastCharUsed = true;
              break;
          }
          this.nextChar();
      }
   }

   /**
    * Reads characters while they have any of <c>startFlags</c>.
    */
   public final String getWhile(int startFlags) {
      String[] tempVar = new String[1];
      tempVar[0] = "";
      String result = tempVar[0];
      this.bufInit(tempVar);
      result = tempVar[0];

      // Inverse of getUntil: continues while the character has at least one of startFlags set.
      while ((SBXMLCore.XMLCharProps[this.fLast] & startFlags) > 0) {
    	  String[] arg = new String[1];
          arg[0] = result;
          this.bufAddChar(arg, this.fLast);
          result = arg[0];
          if (seof()) {
              this.FLastCharUsed = true;
              break;
          }
          this.nextChar();
      }
      String[] arg = new String[1];
      arg[0] = result;
      this.bufFlush(arg);
      result = arg[0];
      return result;
   }

   public final void pushData(String data) {
       this.pushData(data, "");
   }

   /**
    * Reads till string and returns the data read before it.
    */
   public final String untilString(String str, boolean ignoreSpace) {
      int lastPos = 0, tempLPos = -1;

      int strPtr = 0;
      String lastStr = "";
      String[] tempVar = new String[1];
      tempVar[0] = "";
      String s = tempVar[0];

      TElXMLParser tempsender__ = this;
      tempsender__.bufInit(tempVar);
      s = tempVar[0];
      lastPos = (int) this.getLastPos();
      // strPtr counts how many leading characters of str are matched and lastStr holds them. Every
      // character, including the matching ones, is appended to s, and the terminator is cut off
      // afterwards.
      do {
          if (str.charAt(strPtr) != this.fLast) {
              // On a mismatch after a partial match, the current character is appended and leading
              // characters are dropped until the remainder is again a prefix of str. Example with
              // "]]>": having matched "]]" and then seeing "]", "]]]" shrinks to "]]", so strPtr
              // stays 2.
              if (lastStr != null && lastStr.length() > 0) {
            	  String[] arg = new String[1];
                  arg[0] = lastStr;
                  char[] chars = new char[1];
                  chars[0] = this.fLast;
                  ArrayHelper.concat(lastStr, new String(chars), arg);
                  lastStr = arg[0];

                  while (lastStr != null && lastStr.length() > 0) {
                      lastStr = SBStrUtils.stringSubstring(lastStr, 2);
                      if (SBStrUtils.stringStartsWith(str, lastStr))
                          break;
                      strPtr--;
                  }
                  if (strPtr < 0)
                     strPtr = 0;
              } else
                 strPtr = 0;
          } else {
              // Records the stream position of a character that starts a match from the beginning
              // of str; the ignoreSpace rewind uses it.
              if (strPtr == 0)
                 tempLPos = (int) this.getLastPos();
              String[] arg = new String[1];
              arg[0] = lastStr;
              char[] chars = new char[1];
              chars[0] = this.fLast;
              ArrayHelper.concat(lastStr, new String(chars), arg);
              lastStr = arg[0];;
              strPtr++;
          }
          String[] arg = new String[1];
          arg[0] = s;
          this.bufAddChar(arg, this.fLast);
          s = arg[0];
          if (tempsender__.seof()) {
              tempsender__.FLastCharUsed = true;
              break;
          }
          tempsender__.nextChar();
      } while (!(str.length() <= strPtr));

      String[] arg = new String[1];
      arg[0] = s;
      this.bufFlush(arg);
      s = arg[0];
      // Example: input "abc]]>x" with str "]]>" builds s = "abc]]>" and ends with fLast = 'x';
      // cutting str.length() gives "abc".
      if (str.length() <= strPtr) {
          String[] tempVar1 = new String[1];
          tempVar1[0] = s;
          ArrayHelper.setLength(tempVar1, (s == null ? 0 : s.length()) - str.length());
          s = tempVar1[0];
          // Rewinds to the first terminator character and re-reads it, leaving str in the input
          // with fLast at its first character.
          if (ignoreSpace && tempLPos > -1) {
              this.setSPos(tempLPos);
              this.nextChar();
          }
      } else {
          // No full match before end of stream: the input returns to where the call started, but
          // the text read is still returned.
          this.setSPos(lastPos);
          this.nextChar();
      }
      return s;
   }

   /**
    * Skip till string.
    */
   public final void untilStringSkip(String str) {
      int lastPos = 0;
      int strPtr = 0;
      String lastStr = "";
      lastPos = (int) this.getLastPos();
      while (true) {
          if (str.charAt(strPtr) != this.fLast) {
              if (lastStr != null && lastStr.length() > 0) {
            	  String[] arg = new String[1];
                  arg[0] = lastStr;
                  char[] chars = new char[1];
                  chars[0] = this.fLast;
                  ArrayHelper.concat(lastStr, new String(chars), arg);
                  lastStr = arg[0];
                  while (lastStr != null && lastStr.length() > 0) {
                      lastStr = SBStrUtils.stringSubstring(lastStr, 2);
                      if (SBStrUtils.stringStartsWith(str, lastStr))
                          break;
                      strPtr--;
                  }
                  if (strPtr < 0)
                     strPtr = 0;
              } else
                 strPtr = 0;
          }

          // Runs after the fallback above as well, so a character can both end the fallback and
          // extend the match.
          if (str.charAt(strPtr) == this.fLast) {
              String[] arg = new String[1];
              arg[0] = lastStr;
              char[] chars = new char[1];
              chars[0] = this.fLast;
              ArrayHelper.concat(lastStr, new String(chars), arg);
              lastStr = arg[0];
              strPtr++;
          }

          if (this.seof()) {
              this.FLastCharUsed = true;
              break;
          }
          this.nextChar();
          if (!(str.length() > strPtr))
        	  break;
      }

      // Without a full match, the input is restored to the position at entry.
      if (str.length() > strPtr) {
          this.setSPos(lastPos);
          this.nextChar();
      }
   }

   public final void write(char c) {
	  // Uses fOEnc when it is set, otherwise the document codec.
	  TElXMLCodec outCodec = this.fOEnc;
      if (outCodec == null)
         outCodec = this.fDocEnc;
      outCodec.writeChar(c);
   }

   public final String getUntil(TElXMLValidationFunc endFlags) {
      String[] tempVar = new String[1];
      tempVar[0] = "";
      String result = tempVar[0];
      this.bufInit(tempVar);
      result = tempVar[0];
      // Same as getUntil(int), but the predicate decides where to stop.
      while (endFlags.invoke(this.fLast) != true) {
    	  String[] arg = new String[1];
          arg[0] = result;
          this.bufAddChar(arg, this.fLast);
          result = arg[0];
          if (seof()) {
              this.FLastCharUsed = true;
              break;
          }
          this.nextChar();
      }
      
      String[] arg = new String[1];
      arg[0] = result;
      this.bufFlush(arg);
      result = arg[0];
      return result;
   }

   public final void getUntilSkip(TElXMLValidationFunc endFlags) {
      // Predicate form of getUntilSkip(int): skips until endFlags accepts fLast or the stream
      // ends.
      while (endFlags.invoke(this.fLast) != true) {
          if (seof()) {
              this.FLastCharUsed = true;
              break;
          }
          this.nextChar();
      }
   }

   /**
    * Reads characters while <c>startFlags</c> accepts them.
    */
   public final String getWhile(TElXMLValidationFunc startFlags) {
      String[] tempVar = new String[1];
      tempVar[0] = "";
      String result = tempVar[0];
      this.bufInit(tempVar);
      result = tempVar[0];

      // Continues while the predicate accepts fLast; the first rejected character stays in fLast.
      while (startFlags.invoke(this.fLast) == true) {
    	  String[] arg = new String[1];
          arg[0] = result;
          this.bufAddChar(arg, this.fLast);
          result = arg[0];
          if (seof()) {
              this.FLastCharUsed = true;
              break;
          }
          this.nextChar();
      }
      
      String[] arg = new String[1];
      arg[0] = result;
      this.bufFlush(arg);
      result = arg[0];
      return result;
   }

   /**
    * Pushes data into parser input stream.
    * Inserted data is used prior the XML stream's data.
    *
    * @param data Data to insert.
    * @param marker Data marker; the insert fails if pending
    * inserted data already carries the same marker.
    * @return True if insert succeded, false otherwise.
    */
   public final boolean pushData(String data, String marker) {
      int predpos = 0;
      int astPos = 0;

      if (this.FPushedList == null)
         this.FPushedList = new ArrayList();

      // predpos becomes the count up to and including the last entry with unread data. Example: [A
      // done, B unread, C done, D done] gives predpos 2.
      predpos = this.FPushedList.getCount();
      while (predpos > 0) {
          String pushed = ((TPushedData)this.FPushedList.getItem(predpos - 1)).Data;
          if ((pushed == null ? 0 : pushed.length()) > ((TPushedData)this.FPushedList.getItem(predpos - 1)).Pos)
              break;
          predpos--;
      }
            
      // Only entries before predpos are checked, so a marker on an exhausted trailing entry does
      // not block the push.
      if (marker != null && marker.length() > 0) {
         astPos = predpos - 1;
         if (astPos >= 0) {
        	int Lcv = -1;
            do {
               Lcv++;
               if (((TPushedData)this.FPushedList.getItem(Lcv)).Marker.equals(marker))
                  return false;
            } while (!(astPos <= Lcv));
         }
      }

      // Exhausted trailing entries are removed except one, which is reused for the new data. In
      // the example above, D is freed and C is refilled, so the new data is again the last entry.
      if (this.FPushedList.getCount() != predpos) {
         
          while (FPushedList.getCount() - 1 > predpos) {
              ((TPushedData)ListEndAccessor.getItemFromEnd(this.FPushedList, 1)).Free();
              ListEndRemover.removeFromEnd(this.FPushedList, 1);
          }
      
          TPushedData tempVar = (TPushedData)ListEndAccessor.getItemFromEnd(this.FPushedList, 1);
          tempVar.Data = data;
          tempVar.Marker = marker;
          tempVar.Pos = 0;
          tempVar.LastPos = 0;
          tempVar.StoredPos = 0;
      } else {
          TPushedData pq = new TPushedData();
          pq.Data = data;
          pq.Marker = marker;
          pq.Pos = 0;
          this.FPushedList.add_2(pq);
      }
      // Rewinding the stream to fLastPos makes the current character be read again once the pushed
      // data is used up; the following nextChar loads the first pushed character.
      this.setSPos(this.getLastPos());
      this.nextChar();
      return true;
   }

   /**
    * Write out a string.
    */
   public final void write(String str) {
      int lcv = 0;
      int stop = 0;
      if (str == null)
    	  stop = 0;
      else
    	  stop = str.length();
      // A null or empty str writes nothing; otherwise each character goes to fOEnc or, when null,
      // the document codec.
      if (stop >= 1)
         do{
               lcv++;
               TElXMLCodec encoder = this.fOEnc;
               if (encoder == null)
                  encoder = this.fDocEnc;
               encoder.writeChar(str.charAt(lcv - 1));
         } while (!(stop <= lcv));
   }




   /**
    * Frees every pushed entry and empties the list, keeping the list object itself; Destroy frees
    * the list afterwards.
    */
   public static final void clearPushedList(ParserScope state) {
	   int lcv = -1;
      int stop = state.owner.FPushedList.getCount() - 1;
      if (stop >= 0)
          do {
	        lcv++;
            ((TPushedData)state.owner.FPushedList.getItem(lcv)).Free();
            state.owner.FPushedList.setItem(lcv, null);
         } while (!(stop <= lcv));
      state.owner.FPushedList.clear();
   }

   public TElXMLParser() {
      super();
   }

   @Override
   public void Destroy() {
	  ParserScope state = new ParserScope();
	  state.owner = this;
      // Pushed entries are freed before their list; fBuf is released and the document and codec
      // references are dropped, not freed here.
      if (state.owner.FPushedList != null) {
          clearPushedList(state);
          Object[] tempObj = new Object[1];
          tempObj[0] = state.owner.FPushedList;
          SBUtils.freeAndNil(tempObj);
          state.owner.FPushedList = (ArrayList)tempObj[0];
      }

      char[][] tempVar = new char[1][];
      tempVar[0] = state.owner.fBuf;
      SBUtils.releaseArray(tempVar);
      state.owner.fBuf = tempVar[0];
      state.owner.fDoc = null;
      state.owner.fOEnc = null;
      state.owner.fDocEnc = null;
      super.Destroy();
   }

   public final void bufAddChar(String[] rbuf, char c) {
      // When the chunk buffer is full, its contents are first appended to rbuf[0], so long text is
      // built in pieces of the buffer size.
      if ((this.fBuf != null ? this.fBuf.length : 0) <= this.fBufPtr) {
          String[] tempVar = new String[1];
          tempVar[0] = rbuf[0];
          this.bufFlush(tempVar);
          rbuf[0] = tempVar[0];
      }
      this.fBuf[this.fBufPtr] = c;
      this.fBufPtr++;
   }

   public final void bufFlush(String[] rbuf) {
      String[] tempVar = new String[1];
      tempVar[0] = rbuf[0];
      // Appends the first fBufPtr buffered characters to rbuf[0] and empties the buffer; callers
      // must flush once more after their loop.
      ArrayHelper.concat(rbuf[0], new String(this.fBuf, 0, this.fBufPtr), tempVar);
      rbuf[0] = tempVar[0];
      this.fBufPtr = 0;
   }

   public final void bufFree() {
      this.fBuf = new char[0];
      this.fBufPtr = 0;
   }

   public final void bufInit(String[] rbuf) {
      // Gives fBuf room for 10240 characters, which bufAddChar relies on, and resets the result
      // string.
      this.fBuf = (char[])ArrayHelper.resizeArray(this.fBuf, new char[10240], false, true);
      this.fBufPtr = 0;
      rbuf[0] = "";
   }

   public final boolean checkFor(String s, boolean keepSpace) {
      boolean result = false;
      long sPos = 0;
      int strPtr = 0;
      sPos = this.getLastPos();

      if (this.FPushedList != null) {
         int tempFor = this.FPushedList.getCount() - 1;
         strPtr = -1;
         if (tempFor >= 0)
             do {
            	strPtr++;
                ((TPushedData)this.FPushedList.getItem(strPtr)).StoredPos = ((TPushedData)this.FPushedList.getItem(strPtr)).LastPos;
            } while (!(tempFor <= strPtr));
      }

      result = false;
      strPtr = 0;
      if (s != null)
    	  strPtr = s.length();
      if (strPtr >= 1) {
          strPtr = 0;
          do {
        	  strPtr++;
              // Each matched character is consumed. On a mismatch the loop stops with result
              // false; an empty s also gives false.
              if (s.charAt(strPtr - 1) == this.fLast) {
                  if (this.seof()) {
                      // At end of stream, success is possible only when the matching character is
                      // the last one of s.
                      if (s.length() == strPtr) {
                          result = true;
                          this.FLastCharUsed = true;
                          break;
                      } else
                         break;
                  }
                  this.nextChar();
                  if (s.length() <= strPtr)
                      result = true;
              } else
                 break;
            } while (s.length() > strPtr);
      }

      // Peeking (keepSpace) or failure restores the stream and every pushed entry, then re-reads,
      // so fLast returns to its value at entry. On success without keepSpace, fLast is the
      // character after s.
      if (keepSpace || !result) {
          this.setSPos(sPos);
          if (this.FPushedList != null) {
              int tempFor2 = this.FPushedList.getCount() - 1;
              strPtr = -1;
              if (tempFor2 >= 0)
                  do {
                	 strPtr++;
                     ((TPushedData)this.FPushedList.getItem(strPtr)).Pos = ((TPushedData)this.FPushedList.getItem(strPtr)).StoredPos;
                 } while (!(tempFor2 <= strPtr));
          }
          this.nextChar();
      }
      return result;
   }

   public final int checkForMulti(int[] ss, boolean keepSpace) {
      int result = 0;
      int l = 0;
      int r = 0;
      int mask = 0;
      int tag = 0;
      int iFlag = 0;
      long lastPos = 0, tempLPos = 0;
      if (ss != null)
    	 l = ss.length;
      else
         l = 0;
      // Bit r marks candidate ss[r] as still possible; each ss entry indexes ExpectationsArray and
      // ExpectationLengthArray.
      mask = (1 << l) - 1;
      lastPos = this.getLastPos();
      if (this.FPushedList != null) {
    	 int tempFor = this.FPushedList.getCount() - 1;
         r = -1;
         if (tempFor >= 0)
             do {
            	 r++;
                 ((TPushedData)this.FPushedList.getItem(r)).StoredPos = ((TPushedData)this.FPushedList.getItem(r)).LastPos;
            } while (!(tempFor <= r));
      }
   
      r = 0;
      result = -1;
      tag = 1;
      tempLPos = 0;
      boolean tempDo = false;
      do {
    	  int tempFor2 = l - 1;
    	     r = -1;
             tempDo = false;
             if (tempFor2 >= 0)
                 do {
                	 r++;
                     iFlag = 1 << r;
                     if ((mask & iFlag) > 0) {
                         // tag is the 1-based position being compared. A candidate stays only
                         // while it is long enough and its character at tag matches fLast.
                         if ((SBXMLCore.ExpectationLengthArray[ss[r]] & 0xFF) >= tag && SBXMLCore.ExpectationsArray[ss[r]].charAt(tag - 1) == this.fLast) {
                             if ((SBXMLCore.ExpectationLengthArray[ss[r]] & 0xFF) == tag) {
                                 // A completed candidate is recorded with the stream position
                                 // after its last character; a later, longer completion overwrites
                                 // it, so the longest one wins.
                                 result = ss[r];
                                 mask &= ~iFlag;
                                 tempLPos = this.getSPos();
                             }
                             tempDo = true;
                         } else
                            mask &= ~iFlag;
                     }
                 } while (!(tempFor2 <= r));
                 // Stops when no candidate matched at this position or the stream ended; otherwise
                 // the next character is loaded.
                 if (!tempDo || this.seof()) {
                      break;
                 }
                 tag++;
                 this.nextChar();
      } while (!(mask <= 0));
    
      if (!keepSpace && result != -1) {
          // Example with candidates "ab" and "abcd" on input "abcx": "ab" completes after 'b', and
          // "abcd" fails at 'x'. Since getLastPos lies past tempLPos, the stream is reset after
          // 'b' and fLast becomes 'c'.
          if (result < 0 || this.getLastPos() <= tempLPos)
              return result;
          this.setSPos(tempLPos);
      } else {
          // No match, or keepSpace: the stream and pushed entries are restored, and nextChar
          // re-reads the character at entry.
          this.setSPos(lastPos);
          if (this.FPushedList != null) {
              int tempFor4 = this.FPushedList.getCount() - 1;
              r = -1;
              if (tempFor4 >= 0)
                 do {
                	r++;
                    ((TPushedData)this.FPushedList.getItem(r)).Pos = ((TPushedData)this.FPushedList.getItem(r)).StoredPos;
                } while (!(tempFor4 <= r));
          }
      }
      this.nextChar();
      return result;
   }

   /**
    * Skips blanks, raising an error if there are none.
    */
   public final void expectBlank() {
      // skipBlank returns false when fLast is not blank, or when it is blank at end of stream.
      if (!this.skipBlank())
         this.raiseExc("blanks expected");
   }

   /**
    * Expect string.
    */
   public final void expectString(String s) {
      // On success the string is consumed; on failure the input is restored before raising.
      if (!this.checkFor(s, false)) {
         String[] tempVar = new String[1];
         tempVar[0] = "";
         String[] values = new String[3];
         values[0] = "got unexpected string instead of '";
         values[1] = s;
         values[2] = "'";
         ArrayHelper.concatAll(tempVar, values);
         this.raiseExc(tempVar[0]);
      }
   }

   public char getLast() {
      return this.fLast;
   }

   public long getLastPos() {
      return this.fLastPos;
   }

   public boolean getNormalizeNEL() {
      return this.FNormalizeNEL;
   }

   public TElXMLCodec getOEnc() {
      return this.fOEnc;
   }

   /**
    * Stream positions come only from the document codec; pushed data has no position of its own.
    */
   public long getSPos() {
      return this.fDocEnc.getSPos();
   }

   public final void initStream(String effectEnc) {
      // The new codec takes over the old codec's state through migrateTo before the document's old
      // codec is freed. The document and the parser then share the new codec, and nextChar primes
      // fLast.
      TElXMLCodec tempEnc = this.fDocEnc.detect(effectEnc);
      tempEnc.setStream(null);
      this.fDocEnc.migrateTo(tempEnc);
      this.fDocEnc = null;
      Object[] tempObj = new Object[1];
      tempObj[0] = this.fDoc.fEnc;
      SBUtils.freeAndNil(tempObj);
      TElXMLCodec tempCodec = (TElXMLCodec)tempObj[0];
      TElXMLDOMDocument tempDoc = this.fDoc;
      tempDoc.fEnc = tempCodec;
      this.fDocEnc = tempEnc;
      tempDoc.fEnc = this.fDocEnc;
      this.nextChar();
   }

   public final void nextChar() {
      int pl = 0;
      TPushedData pq;

      if (this.FPushedList != null)
         for (pl = this.FPushedList.getCount(); pl-- > 0;) {
            pq = (TPushedData)this.FPushedList.getItem(pl);
            pq.LastPos = pq.Pos;
            if ((pq.Data == null ? 0 : pq.Data.length()) > pq.Pos) {
                this.fLast = pq.Data.charAt(pq.Pos);
                pq.Pos++;
                return;
            }
        }

      // fLastPos is taken before reading, so setSPos(getLastPos()) re-reads this character.
      this.fLastPos = this.fDocEnc.getSPos();
      this.fLast = this.fDocEnc.nextChar();
      this.FLastCharUsed = false;

      // With NEL normalization, CR LF becomes one LF and a lone CR becomes LF; the character after
      // a lone CR is put back by restoring the position.
      if (this.FNormalizeNEL && this.fLast == 0x0d) {
         if (!this.seof()) {
             long blast = this.getSPos();
             if ((int) (this.fLast = this.fDocEnc.nextChar()) != 0x0a)
                this.setSPos(blast);
         }
         this.fLast = 0x0a;
      }
   }

   public final void raiseExc(String s) {
      // The position in the message is the document codec's, shown in decimal and hex, even while
      // pushed data is being read.
      int spos = (int)this.fDocEnc.getSPos();
      String[] tempVar = new String[1];
      tempVar[0] = "";
      String[] values = new String[6];
      values[0] = "XML parse error at position ";
      values[1] = SBStrUtils.intToStr(this.fDocEnc.getSPos());
      values[2] = " (0x";
      values[3] = SBUtils.intToHex((int)this.fDocEnc.getSPos(), 0);
      values[4] = "): ";
      values[5] = s;
      ArrayHelper.concatAll(tempVar, values);
      s = tempVar[0];
      throw new EXMLDOMSyntax(725042, spos, s);
   }

   public final boolean seof() {
      // Reports only the document codec's end; unread pushed data is not considered.
      return this.fDocEnc.getSEOF();
   }

   public void setNormalizeNEL(boolean normalizeNEL) {
      this.FNormalizeNEL = normalizeNEL;
   }

   public void setOEnc(TElXMLCodec oEnc) {
      this.fOEnc = oEnc;
   }

   public void setSPos(long spos) {
      this.fDocEnc.setSPos(spos);
   }

   /**
    * Skips blanks; returns true if any were skipped.
    */
   public final boolean skipBlank() {
      boolean result = false;
      // Stops before a blank that is the final character, so at end of stream that blank stays in
      // fLast.
      while (SBXMLCore.isXMLblank(this.fLast) && !seof()) {
          this.nextChar();
          result = true;
      }
      return result;
   }

   public final void writeTextElement(String text) {
      // Same codec choice as write: fOEnc when set, otherwise the document codec.
      TElXMLCodec tempEnc = this.fOEnc;
      if (tempEnc == null)
         tempEnc = this.fDocEnc;
      tempEnc.writeTextElement(text);
   }

static {
	// The helper has an empty body, so this static block does no work.
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {

}

}
