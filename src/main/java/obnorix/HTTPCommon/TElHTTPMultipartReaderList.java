/*
 * Splits a multipart HTTP body into a list of parts, and turns any part that is itself multipart
 * into a nested list of the same type, parsed recursively. There are two entry paths. parse clears
 * FStream and walks an in-memory byte buffer through intParse. parseStream keeps the stream, moves
 * it past the first boundary and walks it with internalParseStream. Both read the boundary from
 * the content-type header with getBoundary. Lookups by index, name or file name search only this
 * level's entries, and Destroy frees each entry the list holds.
 */
package obnorix.HTTPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.ASiC.KMIPCertificateValueReader;
import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElHTTPMultipartReaderList extends TElHTTPMultipartReaderPart {
    /**
     * Holds the parsed entries in the order they were found; plain parts and nested lists sit side
     * by side here, and Destroy frees each one.
     */
    protected ArrayList FList = new ArrayList();
	
	static {
		fpc_init_typed_consts_helper();
	}

    public final void internalParseStream(TElStream stream, String boundary) {
	long limit;
	long prevPos;
	TElHTTPMultipartReaderPart part;
	TElHTTPMultipartReaderList nestedList;

	// Calc max pos
	if  (getContentSize()  <= 0L) {
	  limit = SBStreams.streamSize(stream);
	} else {
	  limit = getContentStartPos()+getContentSize();
	}

	// Parse part by part
	prevPos = stream.getPosition();
	do {
		// Each round seeks back to the computed start, since parsing the previous part or a nested
		// list may have left the stream elsewhere.
		SBStreams.streamSetPosition(stream, prevPos);
		part = new TElHTTPMultipartReaderPart();
		try {
			part.parseStream(stream, boundary);
		} catch (Throwable fpc_jump_buffer) {
			// The part is freed before the error propagates; parts already added stay in FList.
			SBUtils.freeAndNil(new Object[]{ part });
			throw fpc_jump_buffer;
		}

		if  (!(part.getIsMultipart())) {
		  FList.add_2(part);
		} else {
		  nestedList = new TElHTTPMultipartReaderList();
		  try {
			  // The nested list copies the part's fields and the part is then freed; parsing
			  // restarts at the nested content with the nested boundary, so recursion depth
			  // follows the nesting depth of the body.
			  nestedList.assign(part);
			  SBUtils.freeAndNil(new Object[]{ part });
			  // Parse nested part
			  stream.setPosition(nestedList.getContentStartPos());
			  // Parsing
			  nestedList.internalParseStream(stream, nestedList.FBoundary);
		  } catch (Throwable fpc_jump_buffer) {
			  SBUtils.freeAndNil(new Object[]{ nestedList });
			  throw fpc_jump_buffer;
		  }

		  FList.add_2(nestedList);
		}

		// Find next
		part = (TElHTTPMultipartReaderPart) KMIPCertificateValueReader.getFromEnd(FList, 1);
		prevPos = part.getContentStartPos()+part.getContentSize()+(boundary == null ? 0 : boundary.length())+(2*part.FHeaderDelimLen);
	} while (!(prevPos+(boundary == null ? 0 : boundary.length()) > limit));
    }
	
	public static void fpc_init_typed_consts_helper() {
	}

    @Override
    public void Destroy() {
	int i;

	for (i = 0; i <= FList.getCount() - 1; i++) {
		SBUtils.freeAndNil(new Object[]{ FList.getItem(i) });
	}
	// freeAndNil takes an array, so the list goes through a holder and whatever it leaves in the
	// slot is written back to FList.
	Object[] listHolder = { FList };
	SBUtils.freeAndNil(listHolder);
	FList = (ArrayList) listHolder[0];

	super.Destroy();
    }
    public final void assign(TElHTTPMultipartReaderPart Source) {
        //		glean the most from a part
        FContent = SBStrUtils.sbCopy(Source.FContent);
        FHeaders.assign(Source.FHeaders);
        FIsMultipart = Source.FIsMultipart;
        FBoundary = Source.FBoundary;
        FName = Source.FName;
        FFileName = Source.FFileName;
        FContentStartPos = Source.FContentStartPos;
        FContentSize = Source.FContentSize;
        FHeaderDelimLen = Source.FHeaderDelimLen;
        FStream = Source.FStream;
    }

    public final String getBoundary(String Header) {
        String result;
        int BoundaryPos, c;

        //		mimepart header is like as:
        //		multipart/mixed;boundary="------------ABCD"

        BoundaryPos = SBStrUtils.stringIndexOf(Header, "multipart/");
        if  (BoundaryPos < 1) {
          throw new EElHTTPSContentError("Error parsing multipart content.");
        }

        BoundaryPos = SBStrUtils.stringIndexOf(Header, "boundary=");
        if  (BoundaryPos < 1) {
          throw new EElHTTPSContentError("Error parsing multipart content.");
        }
        // After adding 9, BoundaryPos-1 is the 0-based index just past the equals sign, and an
        // opening double quote there is skipped. For multipart/mixed;boundary="ab", "boundary="
        // sits at position 17, BoundaryPos becomes 26, index 25 holds the quote, and reading
        // starts at index 26.
        BoundaryPos = BoundaryPos+9; //		 9 is length of string "boundary="
        if  (Header.charAt(BoundaryPos-1) ==  (char) 34 /* '"' */) {
          BoundaryPos++;
        }
        result = "";
        c = BoundaryPos-1;
        // Characters are appended while isBoundaryChar accepts them and the header has not run
        // out; c stays one behind BoundaryPos as its 0-based twin, and an empty result is returned
        // as is.
        while (true) {
            {
                if ((!(Header.length() >= BoundaryPos)) || (!(SBHTTPSCommon.isBoundaryChar(Header.charAt(c))))) break;

                result = result+ArrayHelper.charToString(Header.charAt(c));
                BoundaryPos++;
                c++;
            }
        }

        return result;
    }

    public final int getCount() {
        return FList.getCount();
    }

    /**
     * Returns the first entry at this level whose non-empty file name compares equal, or null;
     * entries inside nested lists are not searched, and parts without a file name never match.
     */
    public final TElHTTPMultipartReaderPart getValueByFileName(String FileName) {
        TElHTTPMultipartReaderPart result;
        int i;
        TElHTTPMultipartReaderPart part;
        String partFileName;

        result = null;
        for (i = 0; i <= FList.getCount()-1; i++) {
            part = (TElHTTPMultipartReaderPart) FList.getItem(i);
            partFileName = part.getFileName();
            if  (((partFileName == null ? 0 : partFileName.length()) > 0) && (ArrayHelper.compareStrings(part.getFileName(), FileName) == 0)) {
              result = part;
              break;
            }
        }

        return result;
    }

    /**
     * A negative or too large index gives null instead of throwing.
     */
    public final TElHTTPMultipartReaderPart getValueByIndex(int Index) {
        TElHTTPMultipartReaderPart result;

        result = null;
        if  ((Index >= 0) && (FList.getCount() > Index)) {
          result = (TElHTTPMultipartReaderPart) FList.getItem(Index);
        }

        return result;
    }

    /**
     * Same search as by file name, matched on the part name.
     */
    public final TElHTTPMultipartReaderPart getValueByName(String Name) {
        TElHTTPMultipartReaderPart result;
        int i;
        TElHTTPMultipartReaderPart part;
        String partName;

        result = null;
        for (i = 0; i <= FList.getCount()-1; i++) {
            part = (TElHTTPMultipartReaderPart) FList.getItem(i);
            partName = part.getName();
            if  (((partName == null ? 0 : partName.length()) > 0) && (ArrayHelper.compareStrings(part.getName(), Name) == 0)) {
              result = part;
              break;
            }
        }

        return result;
    }

    /**
     * Each getValues accessor returns the single match of its getValue counterpart, not a set.
     */
    public final TElHTTPMultipartReaderPart getValuesByFileName(String FileName) {
        TElHTTPMultipartReaderPart result;

        result = getValueByFileName(FileName);

        return result;
    }

    public final TElHTTPMultipartReaderPart getValuesByIndex(int Index) {
        TElHTTPMultipartReaderPart result;

        result = getValueByIndex(Index);

        return result;
    }

    public final TElHTTPMultipartReaderPart getValuesByName(String Name) {
        TElHTTPMultipartReaderPart result;

        result = getValueByName(Name);

        return result;
    }

    /**
     * The header delimiter found from StPos sets how many bytes follow each boundary; a buffer
     * without one throws.
     */
    public final void intParse(byte[] buf, int StPos, int BufLen, String Boundary) {
        byte[] _Delimiter;

        int PartLen;
        byte[][] _Delimiter1 = new byte[][]{ SBUtils.emptyArray() };
        if (!SBHTTPSCommon.httpHeaderGetDelimiter(buf, StPos, BufLen, _Delimiter1, new int[]{ 0 })) throw new EElHTTPSContentError("Error parsing multipart content.");
        _Delimiter = _Delimiter1[0];
        
        // Boundary arrives without its leading dashes and is rebuilt with "--" through
        // ArrayHelper.concat; an empty Boundary is searched for as is.
        if  ((Boundary == null ? 0 : Boundary.length()) > 0) {
            String[] _str1 = new String[1];
            ArrayHelper.initStrings(_str1, 0);
            _str1[0] = Boundary;
            ArrayHelper.concat(_str1, "--", Boundary);
          Boundary = _str1[0];
        }

        PartLen = SBStrUtils.sbPos(Boundary, buf, StPos);
        while  (!(PartLen < 0)) {
            // PartLen is an absolute offset, so PartLen-StPos is the part length; an empty span,
            // such as one ending right at a boundary, adds nothing.
            if  (PartLen-StPos > 0) {
                TElHTTPMultipartReaderPart part;
                TElHTTPMultipartReaderList nestedList;

                part = new TElHTTPMultipartReaderPart();
                part.parse(buf, StPos, PartLen-StPos);
                if  (!(part.getIsMultipart())) {
                  FList.add_2(part);
                } else {
                  nestedList = new TElHTTPMultipartReaderList();
                  nestedList.assign(part);
                  SBUtils.freeAndNil(new Object[]{ part });

                  // The nested list parses its own copied content from offset 0 with its own
                  // boundary, not the outer buffer.
                  nestedList.intParse(
                	  nestedList.FContent, 
                	  0, 
                	  nestedList.FContent != null?nestedList.FContent.length:0, 
                	  nestedList.FBoundary);
                  FList.add_2(nestedList);
                }
            }
            // Skips the boundary and the delimiter: boundary "--x" found at offset 10 with a
            // 2-byte delimiter gives StPos 15. The walk ends once StPos reaches BufLen or no
            // boundary follows.
            StPos = PartLen+(Boundary == null ? 0 : Boundary.length())+(_Delimiter != null ? _Delimiter.length : 0);
            if (!((PartLen >= 0) && (BufLen > StPos))) break;
            PartLen = SBStrUtils.sbPos(Boundary, buf, StPos);
        }

        SBUtils.releaseArray(new byte[][]{ _Delimiter });

    }

    public final void parse(String Header, byte[] Data, int StPos, int DataLen) {
        String Boundary;
        int PartLen;
        String _Boundary = null;
        // Parts are read from Data, so no stream is kept; parsing starts at the first dashed
        // boundary when sbPos reports it at 1 or beyond, else at StPos.
        FStream = null;
        Boundary = getBoundary(Header);
        String[] _str2 = new String[1];
        ArrayHelper.initStrings(_str2, 0);
        _str2[0] = "";
        ArrayHelper.concat(_str2, "--", Boundary);
    _Boundary = _str2[0];
        PartLen = SBStrUtils.sbPos(_Boundary, Data, StPos);
        if  (PartLen >= 1) {
          StPos = PartLen;
        }
        // The undashed Boundary is passed on because intParse adds the dashes itself.
        intParse(Data, StPos, DataLen, Boundary);
SBUtils.releaseString(new String[]{ Boundary });
    }

    public final void parseStream(String Header, TElStream stream) {
        String Boundary;
        String _Boundary = null;
        // Unlike parse, the stream is kept, and the dashed boundary is passed on because
        // internalParseStream adds nothing to it.
        FStream = stream;
        Boundary = getBoundary(Header);
        String[] _str3 = new String[1];
        ArrayHelper.initStrings(_str3, 0);
        _str3[0] = "";
        ArrayHelper.concat(_str3, "--", Boundary);
    _Boundary = _str3[0];
//		 Position should be after the first boundary
        SBStreams.streamSetPosition(stream, findNextBoundary(stream, _Boundary));

        internalParseStream(stream, _Boundary);
        SBUtils.releaseString(new String[]{ _Boundary });
    }
} /*TElHTTPMultipartReaderList*/
