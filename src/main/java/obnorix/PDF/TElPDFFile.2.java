package obnorix.PDF;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

/**
 * Reads a PDF's cross-reference sections from fStream into FXrefs, keeping the newest trailer and
 * the position of the last section.
 */
public class TElPDFFile extends DestructibleObject {
	protected TElStream fStream;

	protected TElPDFXRefs FXrefs;

	protected TElPDFDictionary fTrailer;

	protected boolean FPromptReassemble;

	protected boolean FXRefStreamsUsed;

	protected TElPDFObject FXRefStreamObj;

	protected boolean FSplitHybridReferenceSection;

	protected int fLastXrefPos;

	/**
	 * Finds the last %%EOF within the file tail, reads the offset before it, then follows the Prev
	 * chain. A broken chain, or an empty table at the end, falls back to rebuildXRef; the early
	 * returns skip that fallback.
	 */
	public static final void readCrossRefs(final CrossRefScope vars, final TElStream stream) {
		try {
			long fileSize, buffPos, newPos, eofPos, fileOffset, oldOffset, sz, fStartPos;
			long linePos, nextPos, lineEnd;
			byte[] buff = SBUtils.emptyArray();
			byte[] textBuff = SBUtils.emptyArray();
			String text = "";
			long[] visitedOffsets;
			final int buffSize = 1024;
			long prev;
			boolean promptReassemble = false;
			boolean throwBadRef = false;

			fileSize = SBStreams.streamSize(stream);
			// At most the last 1024 bytes are scanned at first; a smaller file is read whole.
			if (fileSize > buffSize) {
				fileSize = buffSize;
			}

			stream.setPosition(SBStreams.streamSize(stream) - fileSize);
			fStartPos = stream.getPosition();
			buff = (byte[]) ArrayHelper.resizeArray(buff, new byte[(int) fileSize], false, true);
			textBuff = new byte[0];
			visitedOffsets = new long[0];
			try {
				byte[][] buff_r = { buff };
				SBStreams.streamRead(stream, buff_r);
				buff = buff_r[0];

				buffPos = fileSize - 1;
				// scan backwards from the end of the file for the %%EOF marker
				for (;;) {
					buff_r = new byte[][] { buff };
					long[] pos_r = { buffPos };
					fileOffset = SBPDFCore.findCrBack(buff_r, pos_r);
					buff = buff_r[0];
					newPos = pos_r[0];
					// A line found within 2 bytes of the scan position is only a trailing line
					// break, so the scan steps back one more line.
					if ((buffPos - fileOffset) <= 2) {
						buff_r = new byte[][] { buff };
						pos_r = new long[] { newPos };
						fileOffset = SBPDFCore.findCrBack(buff_r, pos_r);
						buff = buff_r[0];
						newPos = pos_r[0];
					}
					if (fileOffset >= 64) {

						textBuff = new byte[0];
						final long[] offset_r = { fileOffset };
						SBPDFCore.skipUntil(buff, offset_r, new fcnd(
								SBPDFCore.class, "cndNeol", new Class[] { byte.class }));
						fileOffset = offset_r[0];

						final long[] offset_r2 = { fileOffset };
						SBPDFCore.skipWhile(buff, offset_r2, new fcnd(
								SBPDFCore.class, "cndNeol", new Class[] { byte.class }));
						oldOffset = offset_r2[0];

						sz = oldOffset - fileOffset;

						textBuff = SBStrUtils.sbCopy(buff, (int) fileOffset, (int) sz);
						final byte[][] textBuff_r = { textBuff };
						SBPDFUtils.trimArray(textBuff_r);
						textBuff = textBuff_r[0];

						// Truncated markers "%%EO" and "%%" are accepted as the end of file too.
						if (SBBufferUtils.compareMem(textBuff, SBUtils
								.bytesOfString("%%EOF"))
								|| SBBufferUtils.compareMem(textBuff, SBUtils
										.bytesOfString("%%EO"))
								|| SBBufferUtils.compareMem(textBuff, SBUtils
										.bytesOfString("%%"))) {
							break;
						}
					} else {
						// The window already starts within the first 64 bytes, so no marker
						// exists; this returns without rebuilding.
						if (fStartPos <= 64) {
							return;
						}
						if (buffPos > 128) {
							if (fileOffset < 0) {
								buffPos = 0;
							} else {
								buffPos = fileOffset + 2;
							}
						}
						// Moves the window back so the byte at buffPos becomes its last byte:
						// start 5000 with buffPos 200 gives sz 823, a new start of 4177, and that
						// byte at index 1023.
						newPos = buffSize - 1;
						sz = (buffSize - 1) - buffPos;
						if (sz >= fStartPos) {
							sz = fStartPos;
						}
						fStartPos -= sz;
						stream.setPosition(fStartPos);
						buff_r = new byte[][] { buff };
						SBStreams.streamRead(stream, buff_r);
						buff = buff_r[0];
					}
					if (newPos <= 0) {
						break;
					}
					buffPos = newPos;
				}

				// the line before the marker holds the offset of the last cross-reference section
				buff_r = new byte[][] { buff };
				fileOffset = SBPDFCore.findCrBack(buff_r, new long[] { newPos });
				buff = buff_r[0];
				if (fileOffset < 0) {
					return;
				}

				oldOffset = fileOffset;
				final long[] offset_r3 = { oldOffset };
				SBPDFCore.skipUntil(buff, offset_r3, new fcnd(
						SBPDFCore.class, "cndNeol", new Class[] { byte.class }));
				oldOffset = offset_r3[0];

				final long[] offset_r4 = { oldOffset };
				SBPDFCore.skipWhile(buff, offset_r4, new fcnd(
						SBPDFCore.class, "cndNeol", new Class[] { byte.class }));
				eofPos = offset_r4[0];

				textBuff = SBStrUtils.sbCopy(buff, (int) oldOffset, (int) (eofPos - oldOffset));
				text = SBStrUtils.stringTrim(SBUtils.stringOfBytes(textBuff));
				fileOffset = SBStrUtils.strToIntDef(text, -1);
				// Handles "startxref N" written on one line by parsing the text after the last
				// space.
				if (fileOffset < 0) {
					oldOffset = SBStrUtils.stringLastIndexOf(text,
							(char) 0x20);
					if (oldOffset >= 1) {
						oldOffset++;
						eofPos = SBStrUtils.strToIntDef(SBStrUtils
								.stringSubstring(text, (int) oldOffset), -1);
						fileOffset = eofPos;
					}
				}
				final String[] text_r = { text };
				SBUtils.releaseString(text_r);
				text = text_r[0];

				vars.self.fLastXrefPos = (int) fileOffset;
				if (fileOffset < 0) {
					return;
				}

				// follow the chain of cross-reference sections through their Prev entries
				for (;;) {
					try {
						// Every section offset is recorded so that a Prev pointing to an earlier
						// section is reported as a cycle.
						visitedOffsets = (long[]) ArrayHelper.resizeArray(visitedOffsets,
								new long[visitedOffsets.length + 1], false, true);
						visitedOffsets[visitedOffsets.length - 1] = fileOffset;
						stream.setPosition(fileOffset);

						TElPDFObject obj = vars.self.read1Obj(stream);

						// A number at the section start, where a classic table would begin with
						// "xref", means the section is read as a cross-reference stream.
						if (obj instanceof TElPDFReal) {
							vars.self.FXRefStreamsUsed = true;
							obj = vars.self.readCrossRefStream(
									stream, (int) fileOffset);
							vars.self.FXRefStreamObj = obj;

						}

						if ((obj == null)
								|| !(obj instanceof TElPDFXRef)) {
							throw new EElPDFError(720915,
									"Unsupported document version");
						}

						TElPDFXRef xref = (TElPDFXRef) obj;
						buff = xref.getData();
						// Only the first trailer read, the newest one, becomes the document
						// trailer.
						if (vars.self.fTrailer == null) {
							vars.self.fTrailer = xref.fTrailer;
						}

						fileOffset = -1;
						obj = xref.fTrailer.getItemByName("Prev");
						// A missing Prev leaves -1 and ends the chain; a Prev that is not an
						// integer returns without rebuilding.
						if (obj != null) {
							if ((obj instanceof TElPDFReal)
									&& (((TElPDFReal) obj).getIsInt())) {
								fileOffset = ((TElPDFReal) obj).getIntValue();
							} else {
								return;
							}
						}

						if (!xref.FStreamUsed) {
							final long[] oldOffset_r = { 0 };
							buff_r = new byte[][] { buff };
							lineEnd = SBPDFCore.findCrOrSp(buff_r, oldOffset_r);
							buff = buff_r[0];
							linePos = oldOffset_r[0];

							textBuff = SBStrUtils.sbCopy(buff, 0, (int) (lineEnd + 1));
							byte[][] textBuff_r = { textBuff };
							SBPDFUtils.trimArray(textBuff_r);
							textBuff = textBuff_r[0];
							if (SBBufferUtils.compareMem(textBuff,
									SBUtils.bytesOfString("xref"))) {
								// Entry count before this section, used to detect that it added
								// entries.
								int count = vars.self.FXrefs.getCount();

								subsections:
								while (true) {
									buff_r = new byte[][] { buff };
									final long[] pos_r = { linePos };
									lineEnd = SBPDFCore.findCr(buff_r, pos_r);
									buff = buff_r[0];
									nextPos = pos_r[0];

									textBuff = SBStrUtils.sbCopy(buff,
											(int) linePos, (int) (lineEnd - linePos + 1));
									textBuff_r = new byte[][] { textBuff };
									SBPDFUtils.trimArray(textBuff_r);
									textBuff = textBuff_r[0];
									if (textBuff == null || textBuff.length == 0) {
										linePos = nextPos;
										continue;
									}
									if (SBStrUtils.stringIndexOf(SBUtils
											.stringOfBytes(textBuff), "trailer") >= 1) {
										break;
									}
									text = SBUtils.stringOfBytes(textBuff);
									int index = SBStrUtils
											.stringIndexOf(text, (char) 0x20);

									if (index < 1) {
										vars.self.clearXrefs();
										throwBadRef = true;
										break;
									}

									// A subsection header is "first count"; a header without a
									// space or with a negative first number discards every entry
									// read so far.
									String cs1 = SBStrUtils
											.stringTrim(SBStrUtils
													.stringSubstring(text,
															1,
															(index - 1)));
									int i = SBStrUtils.strToIntDef(cs1, -1);
									if (i < 0) {
										vars.self.clearXrefs();
										throwBadRef = true;
										break;
									}

									index++;
									cs1 = SBStrUtils.stringTrim(SBStrUtils
											.stringSubstring(text, index));
									int j = SBStrUtils.strToIntDef(cs1, -1);

									long c;
									// An empty or unreadable count is checked against
									// searchForEOFOffset. The table is either discarded or, for
									// the newest section whose trailer has XRefStm, marked as a
									// hybrid section.
									if (j <= 0) {
										prev = visitedOffsets[visitedOffsets.length - 1];
										c = vars.self
												.searchForEOFOffset(
														stream, prev,
														prev - 16);
										if (visitedOffsets[visitedOffsets.length - 1] < c) {
											if (fileOffset <= 0) {
												vars.self.clearXrefs();
												throwBadRef = true;
												break;
											}

											c = vars.self
													.searchForEOFOffset(
															stream,
															visitedOffsets[visitedOffsets.length - 1],
															fileOffset);
											if (visitedOffsets[visitedOffsets.length - 1] >= c) {
												vars.self.clearXrefs();
												throwBadRef = true;
												break;
											}
										} else if (visitedOffsets.length == 1) {
											if ((vars.self.fTrailer != null)
													&& (vars.self.fTrailer
															.getItemByName(
																	"XRefStm") instanceof TElPDFReal)) {
												/**
												 * this file might use
												 * the so-called hybrid
												 * reference section
												 **/
												vars.self.FSplitHybridReferenceSection = true;
											}
										}
									}
									if (vars.self.FXrefs.getCount() > count
											&& fileOffset == -1) {
										promptReassemble = true;
									}

									int k = i;
									// Entries cover objects i to i+j-1, so "0 6" yields objects 0
									// through 5.
									while ((i + j) > k) {
										buff_r = new byte[][] { buff };
										final long[] pos_r2 = { nextPos };
										lineEnd = SBPDFCore.findCr(buff_r, pos_r2);
										buff = buff_r[0];
										linePos = pos_r2[0];

										textBuff = SBStrUtils.sbCopy(
												buff,
												(int) nextPos,
												(int) (lineEnd - nextPos + 1));
										// Blank lines do not use an object number, and they clear
										// the reassembly prompt.
										if (textBuff == null
												|| textBuff.length == 0) {
											nextPos = linePos;
											promptReassemble = false;
											continue;
										}

										// Entries must be 18 bytes once trimmed; a longer raw line
										// is accepted but asks for reassembly.
										if ((textBuff == null)
												|| (textBuff.length != 18)) {
											textBuff_r = new byte[][] { textBuff };
											SBPDFUtils.trimArray(textBuff_r);
											textBuff = textBuff_r[0];
											if ((textBuff == null)
													|| (textBuff.length != 18)) {
												throw new EElPDFError(
														720916, "Bad cross-reference entry");
											}

											promptReassemble = true;
										}

										// Entries not ending in exactly CR LF are accepted but ask
										// for reassembly.
										if ((linePos - lineEnd) != 3
												|| ((buff[(int) (linePos - 2)] & 0xFF) != 0xD)
												|| ((buff[(int) (linePos - 1)] & 0xFF) != 0xA)) {
											promptReassemble = true;
										}

										boolean used = false;
										boolean known = true;
										// 'n' marks an object in use and 'f' a free one. Any other
										// type adds no entry, but it still uses up an object
										// number.
										switch (textBuff[17] & 0xFF) {
										case 110:
											used = true;
											break;

										case 102:
											used = false;
											break;

										default:
											known = false;
											break;
										}
										if (known) {
											// Bytes 0-9 hold the offset and bytes 11-15 the
											// generation, so "0000000017 00000 n" gives offset 17
											// and generation 0.
											long off = SBStrUtils.strToInt64Def(
													SBStrUtils.stringTrim(SBUtils
															.stringOfBytes(
																	textBuff,
																	0, 10)),
													-1);

											index = SBStrUtils
													.strToIntDef(
															SBStrUtils.stringTrim(SBUtils
																	.stringOfBytes(
																			textBuff,
																			11,
																			5)),
															-1);

											if ((index < 0) || (off < 0)) {
												vars.self.clearXrefs();
												continue subsections;
											}

											if (used) {
												// Free entries are stored with offset 0.
												c = off;
											} else {
												c = 0;
											}

											vars.self.FXrefs.addXRef(k,
													index, c, false, false);
										}

										k++;
										nextPos = linePos;
									}
									linePos = nextPos;
								}
							} else {
								throwBadRef = true;
							}
						}

						if (xref.fTrailer != null) {
							// An XRefStm entry in a classic trailer also loads its stream, read
							// from fStream.
							long c = SBPDFCore.getIntObjectFromDictionary(
									xref.fTrailer, "XRefStm", 0, false);
							if (c > 0) {
								vars.self.readCrossRefStream(vars.self.fStream, (int) c);
							}
						}

						if (throwBadRef || (fileOffset <= 0)) {
							break;
						}
						for (int i = 0, j = visitedOffsets.length - 1; i <= j; i++) {
							if (visitedOffsets[i] == fileOffset) {
								throw new EElPDFError(720917,
										"Cycle previous cross-reference");
							}
						}
					} catch (IndexOutOfBoundsException e) {
						throwBadRef = true;
						break;
					} catch (Exception E2) {
						// defaultExceptionHandler decides whether the error propagates; otherwise
						// the table is rebuilt.
						if (SBBaseClasses.defaultExceptionHandler(E2, "")) {
							throw E2;
						}
						throwBadRef = true;
						break;
					}
				}
			} finally {
				// Runs on every exit, including the early returns.
				final byte[][] buffRelease = { buff };
				SBUtils.releaseArray(buffRelease);
				final byte[][] textBuffRelease = { textBuff };
				SBUtils.releaseArray(textBuffRelease);
				final long[][] offsetsRelease = { visitedOffsets };
				SBUtils.releaseArray(offsetsRelease);
				final String[] textRelease = { text };
				SBUtils.releaseString(textRelease);
			}

			if (throwBadRef || (vars.self.FXrefs.getCount() == 0)) {
				vars.self.rebuildXRef(stream);
			}
			if (promptReassemble) {
				vars.self.FPromptReassemble = true;
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

}
