package obnorix.PDF;

import runtime.AnsiString;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/**
 * Document holding the PDF file and its signature entries. The number of entries also feeds the
 * subset numbering when widget appearances are built.
 */
public class TElPDFDocument extends TSBBaseObject
{
	protected ArrayList FSignatureEntries = new ArrayList();

	protected TElPDFFile FPDFFile = new TElPDFFile(null);

	/**
	 * Builds the normal appearance of a signature widget and stores it under /AP in the given
	 * field dictionary. The /N stream draws the form FRM, FRM stacks the layers n0 to n3, and only
	 * n2 carries the visible content; n1 and n3 exist only when the visual status is shown.
	 * Besides the dictionary, the call writes objects into the owner's file, may raise the file
	 * version, and changes font settings on the widget properties and their custom text.
	 */
	public static final void createSignatureWidgetAppearance(SignatureRenderState state, 
		TElPDFSignature signature, TElPDFDictionary dictionary)
	{
		SignatureRenderFrame frame = new SignatureRenderFrame();
		frame.parentState = state;
		ArrayList subsets;
		TElPDFDictionary dict;
		TElPDFStream p;
		int objnum;
		int gennum;
		int[] objnumRef;
		int[] gennumRef;
		TElPDFStream pn;
		TElPDFStream pn1;
		TElPDFDictionary xobjs;
		TElPDFDictionary res;
		TElPDFArray arr;
		String str;
		boolean b;
		boolean encode;
		TElPDFDictionary fonts;
		String t;
		TElPDFCustomFont f;
		TElPDFSimpleFont Font;
		TElPDFSignatureWidgetText w;
		TElOTFSubset s;
		TElPDFCustomFont t1;
		TElPDFEncoding enc;
		TElPDFCustomFont fnt;
		TElPDFCustomFontObject fntobj;
		subsets = null;
		// Both counts must be taken before anything is added. The finally block trims the lists
		// back to these lengths, even on an exception, so fonts the caller supplied survive and
		// everything added during this call is dropped.
		int fntCount = signature.getWidgetProps().FFontList.getCount();
		int fntObjCount = signature.getWidgetProps().FFontObjectList.getCount();
		// Captions are cleared before the try so that a failure before they are filled leaves
		// nothing from an earlier widget, and the finally block always sees this call's values.
		frame.parentState.SignerCaption = "";
		frame.parentState.AlgorithmCaption = "";
		frame.parentState.Header = "";
		frame.parentState.SignerInfoLines = new String[]{};
		frame.parentState.AlgorithmInfo = "";
		frame.parentState.DateValue = "";
		try
		{
			dict = new TElPDFDictionary(frame.parentState.owner.FPDFFile);
			dict.setRender(true);
			// An existing /AP entry is removed first, so the widget ends up with only the
			// appearance built here.
			if (dictionary.getItemByName("AP") != null)
				dictionary.removeItemByName("AP");

			dictionary.add(SBUtils.bytesOfString("AP"), dict);
			p = SBPDFCore.createStream(frame.parentState.owner.FPDFFile);
			objnumRef = new int[1];
			gennumRef = new int[1];
			// The object and generation numbers come back through the one-element arrays.
			frame.parentState.owner.createIndirectObject(p, objnumRef, gennumRef);
			objnum = objnumRef[0];
			gennum = gennumRef[0];
			dict.add(SBUtils.bytesOfString(AnsiString.of("N")), frame.parentState.owner.createReference(objnum, gennum));
			SBPDFCore.addNameObjectToDictionary(p.getDict(), "Subtype", "Form");
			arr = new TElPDFArray(frame.parentState.owner.FPDFFile);
			SBPDFCore.addRealObjectToArray(arr, 1);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, 1);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, 0);

			p.getDict().add(SBUtils.bytesOfString("Matrix"), arr);
			SBPDFCore.addNameObjectToDictionary(p.getDict(), "Type", "XObject");
			arr = new TElPDFArray(frame.parentState.owner.FPDFFile);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, frame.parentState.WidgetWidth);
			SBPDFCore.addRealObjectToArray(arr, frame.parentState.WidgetHeight);
			p.getDict().add(SBUtils.bytesOfString("BBox"), arr);
			SBPDFCore.addIntObjectToDictionary(p.getDict(), "FormType", 1);
			res = new TElPDFDictionary(frame.parentState.owner.FPDFFile);
			res.setRender(true);
			p.getDict().add(SBUtils.bytesOfString("Resources"), res);
			xobjs = new TElPDFDictionary(frame.parentState.owner.FPDFFile);
			pn = SBPDFCore.createStream(frame.parentState.owner.FPDFFile);
			objnumRef = new int[]
				{
					objnum
				};
			gennumRef = new int[]
				{
					gennum
				};
			frame.parentState.owner.createIndirectObject(pn, objnumRef, gennumRef);
			objnum = objnumRef[0];
			gennum = gennumRef[0];
			xobjs.add(SBUtils.bytesOfString("FRM"), frame.parentState.owner.createReference(objnum, gennum));
			xobjs.setRender(true);
			res.add(SBUtils.bytesOfString("XObject"), xobjs);
			arr = new TElPDFArray(frame.parentState.owner.FPDFFile);
			SBPDFCore.addNameObjectToArray(arr, "PDF");
			res.add(SBUtils.bytesOfString("ProcSet"), arr);
			// The outer form only draws FRM with the identity matrix; the layering lives in FRM.
			str = "q 1 0 0 1 0 0 cm /FRM Do Q\r\n";
			p.setStream(SBUtils.bytesOfString(str));
			SBPDFCore.addNameObjectToDictionary(pn.getDict(), "Subtype", "Form");
			arr = new TElPDFArray(frame.parentState.owner.FPDFFile);
			SBPDFCore.addRealObjectToArray(arr, 1);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, 1);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, 0);
			pn.getDict().add(SBUtils.bytesOfString("Matrix"), arr);
			SBPDFCore.addNameObjectToDictionary(pn.getDict(), "Type", "XObject");
			arr = new TElPDFArray(frame.parentState.owner.FPDFFile);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, frame.parentState.WidgetWidth);
			SBPDFCore.addRealObjectToArray(arr, frame.parentState.WidgetHeight);
			pn.getDict().add(SBUtils.bytesOfString("BBox"), arr);
			SBPDFCore.addIntObjectToDictionary(pn.getDict(), "FormType", 1);
			res = new TElPDFDictionary(frame.parentState.owner.FPDFFile);
			res.setRender(true);
			pn.getDict().add(SBUtils.bytesOfString("Resources"), res);
			xobjs = new TElPDFDictionary(frame.parentState.owner.FPDFFile);
			pn1 = createNStream(frame);
			objnumRef = new int[]
				{
					objnum
				};
			gennumRef = new int[]
				{
					gennum
				};
			frame.parentState.owner.createIndirectObject(pn1, objnumRef, gennumRef);
			objnum = objnumRef[0];
			gennum = gennumRef[0];
			xobjs.add(SBUtils.bytesOfString("n0"), frame.parentState.owner.createReference(objnum, gennum));
			if (signature.getWidgetProps().getShowVisualStatus())
			{
				TElPDFStream pn2 = createNStream(frame);
				objnumRef = new int[]
					{
						objnum
					};
				gennumRef = new int[]
					{
						gennum
					};
				frame.parentState.owner.createIndirectObject(pn2, objnumRef, gennumRef);
				objnum = objnumRef[0];
				gennum = gennumRef[0];
				xobjs.add(SBUtils.bytesOfString("n1"), frame.parentState.owner.createReference(objnum, gennum));
				// This layer holds only a comment line, so it draws nothing; n0 is set the same
				// way further down.
				pn2.setStream(SBUtils.bytesOfString("% DSBlank\r\n\r\n"));
			}

			TElPDFStream pn1b;
			pn1b = SBPDFCore.createStream(frame.parentState.owner.FPDFFile);
			objnumRef = new int[]
				{
					objnum
				};
			gennumRef = new int[]
				{
					gennum
				};
			frame.parentState.owner.createIndirectObject(pn1b, objnumRef, gennumRef);
			objnum = objnumRef[0];
			gennum = gennumRef[0];
			xobjs.add(SBUtils.bytesOfString("n2"), frame.parentState.owner.createReference(objnum, gennum));
			TElPDFStream pn2b;
			if (signature.getWidgetProps().getShowVisualStatus())
			{
				pn2b = createNStream(frame);
				objnumRef = new int[]
					{
						objnum
					};
				gennumRef = new int[]
					{
						gennum
					};
				frame.parentState.owner.createIndirectObject(pn2b, objnumRef, gennumRef);
				objnum = objnumRef[0];
				gennum = gennumRef[0];
				xobjs.add(SBUtils.bytesOfString("n3"), frame.parentState.owner.createReference(objnum, gennum));
				pn2b.setStream(SBUtils.bytesOfString("% DSUnknown\r\n\r\n"));
			}

			xobjs.setRender(true);
			res.add(SBUtils.bytesOfString("XObject"), xobjs);
			arr = new TElPDFArray(frame.parentState.owner.FPDFFile);
			SBPDFCore.addNameObjectToArray(arr, "PDF");
			res.add(SBUtils.bytesOfString("ProcSet"), arr);
			if (signature.getWidgetProps().getShowVisualStatus())
			{
				// A custom matrix is inserted verbatim into the content stream, so it must hold
				// six numbers. The default scales the status layers n1 and n3 to a quarter, drawn
				// from the lower left corner.
				String matrix = signature.getWidgetProps().getCustomVisualStatusMatrix();
				if (matrix != null && matrix.length() > 0)
					str = signature.getWidgetProps().getCustomVisualStatusMatrix();
				else
					str = "0.25 0 0 0.25 0 0";
				String[] joined = new String[1];
				ArrayHelper.initStrings(joined, 0);
				joined[0] = "";
				String[] parts = new String[7];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = "q 1 0 0 1 0 0 cm /n0 Do Q\r\nq ";
				parts[1] = str;
				parts[2] = " cm /n1 Do Q\r\n";
				parts[3] = "q 1 0 0 1 0 0 cm /n2 Do Q\r\n";
				parts[4] = "q ";
				parts[5] = str;
				parts[6] = " cm /n3 Do Q\r\n\r\n";
				ArrayHelper.concatStrings(joined, parts);
				str = joined[0];
				pn.setStream(SBUtils.bytesOfString(str));
			}
			else
			{
				// Without the visual status only n0 and n2 are registered, so only they may be
				// drawn.
				pn.setStream(SBUtils.bytesOfString("q 1 0 0 1 0 0 cm /n0 Do Q\r\nq 1 0 0 1 0 0 cm /n2 Do Q\r\n\r\n"));
			}

			pn1.setStream(SBUtils.bytesOfString("% DSBlank\r\n\r\n"));
			SBPDFCore.addNameObjectToDictionary(pn1b.getDict(), "Subtype", "Form");
			arr = new TElPDFArray(frame.parentState.owner.FPDFFile);
			// The matrix turns the content back for a rotated widget. PDF maps (x, y) to (a*x +
			// c*y + e, b*x + d*y + f). For 90 with W = 200 and H = 50 that is (y, H - x), so the
			// corner (50, 0) of the swapped box lands at (0, 0) and (0, 200) lands at (200, 50).
			// Any value other than 90, 180 and 270, including 0, gets the identity.
			switch (frame.parentState.WidgetRotate)
			{
				case 90:
				{
					{
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, -1);
						SBPDFCore.addRealObjectToArray(arr, 1);
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, frame.parentState.WidgetHeight);
					}
				}
				break;

				case 180:
				{
					{
						SBPDFCore.addRealObjectToArray(arr, -1);
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, -1);
						SBPDFCore.addRealObjectToArray(arr, frame.parentState.WidgetWidth);
						SBPDFCore.addRealObjectToArray(arr, frame.parentState.WidgetHeight);
					}
				}
				break;

				case 270:
				{
					{
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, 1);
						SBPDFCore.addRealObjectToArray(arr, -1);
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, frame.parentState.WidgetWidth);
						SBPDFCore.addRealObjectToArray(arr, 0);
					}
				}
				break;

				default:
				{
					// rotate==0, for example
					{
						SBPDFCore.addRealObjectToArray(arr, 1);
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, 1);
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, 0);
					}
				}
				break;
			}

			pn1b.getDict().add(SBUtils.bytesOfString("Matrix"), arr);
			SBPDFCore.addNameObjectToDictionary(pn1b.getDict(), "Type", "XObject");
			arr = new TElPDFArray(frame.parentState.owner.FPDFFile);
			// With rotation 90 or 270 the box is given as height by width so the rotated content
			// fills the widget: W = 200 and H = 50 give [0 0 50 200]. The legacy style insets the
			// box by one unit on each side, giving [1 1 199 49] when unrotated.
			if (!signature.getWidgetProps().getUseLegacyVisualStyle())
			{
				SBPDFCore.addRealObjectToArray(arr, 0);
				SBPDFCore.addRealObjectToArray(arr, 0);
				if (frame.parentState.WidgetRotate % 180 != 90)
				{
					SBPDFCore.addRealObjectToArray(arr, frame.parentState.WidgetWidth);
					SBPDFCore.addRealObjectToArray(arr, frame.parentState.WidgetHeight);
				}
				else
				{
					SBPDFCore.addRealObjectToArray(arr, frame.parentState.WidgetHeight);
					SBPDFCore.addRealObjectToArray(arr, frame.parentState.WidgetWidth);
				}
			}
			else
			{
				SBPDFCore.addRealObjectToArray(arr, 1);
				SBPDFCore.addRealObjectToArray(arr, 1);
				if (frame.parentState.WidgetRotate % 180 == 90)
				{
					SBPDFCore.addRealObjectToArray(arr, frame.parentState.WidgetHeight - 1.0);
					SBPDFCore.addRealObjectToArray(arr, frame.parentState.WidgetWidth - 1.0);
				}
				else
				{
					SBPDFCore.addRealObjectToArray(arr, frame.parentState.WidgetWidth - 1.0);
					SBPDFCore.addRealObjectToArray(arr, frame.parentState.WidgetHeight - 1.0);
				}
			}

			pn1b.getDict().add(SBUtils.bytesOfString("BBox"), arr);
			SBPDFCore.addIntObjectToDictionary(pn1b.getDict(), "FormType", 1);
			res = new TElPDFDictionary(frame.parentState.owner.FPDFFile);
			res.setRender(true);
			pn1b.getDict().add(SBUtils.bytesOfString("Resources"), res);
			// Clearing the object numbers makes the loops further down add every font and font
			// object to this document again, instead of referring to numbers left over from an
			// earlier widget.
			for (int stop6 = signature.getWidgetProps().FFontObjectList.getCount() - 1, i6 = 0; i6 <= stop6; i6++)
			{
				((TElPDFCustomFontObject) signature.getWidgetProps().FFontObjectList.getItem(i6)).FObjNum = 0;
			}

			for (int stop7 = signature.getWidgetProps().FFontList.getCount() - 1, i7 = 0; i7 <= stop7; i7++)
			{
				((TElPDFCustomFont) signature.getWidgetProps().FFontList.getItem(i7)).FObjNum = 0;
			}

			prepareWidgetText(frame.parentState, signature);
			// Ordinal 0 with no TrueType font means the widget has no default font. Nothing then
			// needs a font or an encoding unless a custom text item brings one.
			if (signature.getWidgetProps().getStandardFont().fpcOrdinal() == 0 && signature.getWidgetProps().getTrueTypeFont() == null)
			{
				b = false;
				encode = false;
			}
			else
			{
				// A TrueType font takes precedence: the standard font is cleared so the widget
				// text goes through a subset instead.
				if (signature.getWidgetProps().getTrueTypeFont() != null)
					signature.getWidgetProps().setStandardFont(TSBPDFStandardType1Font.psfUnknown);

				b = !signature.getWidgetProps().getHideDefaultText();
				for (int stop8 = signature.getWidgetProps().getCustomText().getCount() - 1, i8 = 0; i8 <= stop8; i8++)
				{
					w = signature.getWidgetProps().getCustomText().getTextData(i8);
					if (w.getStandardFont().fpcOrdinal() == 0 && w.getTrueTypeFont() == null)
					{
						if (!SBStrUtils.stringIsEmpty(w.getText()))
						{
							// Inheritance applies only when the resource name is empty or T1_0. It
							// runs before HideDefaultText clears the widget font, so custom text
							// keeps the font even when the default text is hidden.
							if (SBStrUtils.stringIsEmpty(w.getFontResourceName()) || ArrayHelper.compareStrings(w.getFontResourceName(), "T1_0") == 0)
							{
								// Text without a font of its own takes the widget's default font.
								w.setStandardFont(signature.getWidgetProps().getStandardFont());
								w.setTrueTypeFont(signature.getWidgetProps().getTrueTypeFont());
							}

						}

					}

				}

				// Hiding the default text clears the widget font only after custom text has
				// inherited it above. Swapping these steps would leave that text without a font.
				if (signature.getWidgetProps().getHideDefaultText())
				{
					signature.getWidgetProps().setTrueTypeFont(null);
					signature.getWidgetProps().setStandardFont(TSBPDFStandardType1Font.psfUnknown);
				}

				encode = signature.getWidgetProps().getStandardFont().fpcOrdinal() != 0;
			}

			for (int stop9 = signature.getWidgetProps().getCustomText().getCount() - 1, i9 = 0; i9 <= stop9; i9++)
			{
				w = signature.getWidgetProps().getCustomText().getTextData(i9);
				if (w.getTrueTypeFont() != null)
					w.setStandardFont(TSBPDFStandardType1Font.psfUnknown);

				if (!SBStrUtils.stringIsEmpty(w.getText()))
				{
					if (w.getStandardFont().fpcOrdinal() != 0 || w.getTrueTypeFont() != null)
						b = true;

					if (w.getStandardFont().fpcOrdinal() != 0)
						encode = true;

				}
				else
				{
					// Custom text with no characters has its fonts cleared, so it produces no font
					// resource, subset or encoding entry.
					w.setTrueTypeFont(null);
					w.setStandardFont(TSBPDFStandardType1Font.psfUnknown);
				}

			}

			if (!b)
			{
				subsets = null;
			}
			else
			{
				if (signature.getWidgetProps().getStandardFont().fpcOrdinal() != 0)
				{
					f = new TElPDFSimpleFont();
					f.setBaseFont(SBPDF.getPDFStandardType1FontName(signature.getWidgetProps().getStandardFont()));
					f.setResourceName("T1_0");
					signature.getWidgetProps().addFont(f);
				}

				for (int stop10 = signature.getWidgetProps().getCustomText().getCount() - 1, i10 = 0; i10 <= stop10; i10++)
				{
					w = signature.getWidgetProps().getCustomText().getTextData(i10);
					if (w.getStandardFont().fpcOrdinal() == 0 || SBStrUtils.stringIsEmpty(w.getText()))
						continue;

					b = false;
					if (signature.getWidgetProps().getStandardFont().fpcOrdinal() == w.getStandardFont().fpcOrdinal())
					{
						w.setFontResourceName("T1_0");
						b = true;
					}

					if (!b && i10 >= 0)
					{
						for (int stop11 = i10 - 1, i11 = 0; i11 <= stop11; i11++)
						{
							if (w.getStandardFont().fpcOrdinal() == signature.getWidgetProps().getCustomText().getTextData(i11).getStandardFont().fpcOrdinal())
							{
								w.setFontResourceName(signature.getWidgetProps().getCustomText().getTextData(i11).getFontResourceName());
								b = true;
							}

						}

					}

					if (!b)
					{
						String[] resourceName = new String[1];
						ArrayHelper.initStrings(resourceName, 0);
						resourceName[0] = "";
						// Resource names come from the one-based item index, so names cannot
						// collide between items. A new standard font for the third item (index 2)
						// is named TS_3. Items sharing the widget's font use T1_0, and items
						// sharing an earlier item's font reuse that item's name.
						ArrayHelper.concatPair("TS_", SBStrUtils.intToStr(i10 + 1), resourceName);
						w.setFontResourceName(resourceName[0]);
						t1 = new TElPDFSimpleFont();
						t1.setBaseFont(SBPDF.getPDFStandardType1FontName(w.getStandardFont()));
						t1.setResourceName(w.getFontResourceName());
						signature.getWidgetProps().addFont(t1);
					}

				}

				subsets = new ArrayList();
				if (signature.getWidgetProps().getTrueTypeFont() != null)
				{
					s = new TElOTFSubset(signature.getWidgetProps().getTrueTypeFont());
					s.setResourceName("T1_0");
					signature.getWidgetProps().FFontSubset = s;
					subsets.add_2(s);
				}

				for (int stop12 = signature.getWidgetProps().getCustomText().getCount() - 1, i12 = 0; i12 <= stop12; i12++)
				{
					w = signature.getWidgetProps().getCustomText().getTextData(i12);
					if (w.getTrueTypeFont() == null || SBStrUtils.stringIsEmpty(w.getText()))
						continue;

					b = false;
					// TrueType fonts match by object identity only. Two separately loaded copies
					// of one font get separate subsets and separate TT_ names.
					if (signature.getWidgetProps().getTrueTypeFont() == w.getTrueTypeFont())
					{
						w.setFontResourceName("T1_0");
						w.FFontSubset = signature.getWidgetProps().FFontSubset;
						b = true;
					}

					if (!b && i12 >= 0)
					{
						for (int stop13 = i12 - 1, i13 = 0; i13 <= stop13; i13++)
						{
							if (w.getTrueTypeFont() == signature.getWidgetProps().getCustomText().getTextData(i13).getTrueTypeFont())
							{
								w.setFontResourceName(signature.getWidgetProps().getCustomText().getTextData(i13).getFontResourceName());
								w.FFontSubset = signature.getWidgetProps().getCustomText().getTextData(i13).FFontSubset;
								b = true;
							}

						}

					}

					if (!b)
					{
						String[] resourceName = new String[1];
						ArrayHelper.initStrings(resourceName, 0);
						resourceName[0] = "";
						ArrayHelper.concatPair("TT_", SBStrUtils.intToStr(i12 + 1), resourceName);
						w.setFontResourceName(resourceName[0]);
						s = new TElOTFSubset(w.getTrueTypeFont());
						s.setResourceName(w.getFontResourceName());
						w.FFontSubset = s;
						subsets.add_2(s);
					}

				}

			}

			// This case means no font and no subset was produced, yet text will still be drawn.
			// Helvetica is added without a resource name; as the only font, it is named T1_0
			// below, which the content templates select.
			if (signature.getWidgetProps().FFontList.getCount() == 0 && (subsets == null || subsets.getCount() == 0))
			{
				if (!signature.getWidgetProps().getHideDefaultText() || signature.getWidgetProps().getCustomText().getCount() > 0)
				{
					fnt = new TElPDFSimpleFont();
					fnt.setBaseFont("Helvetica");
					signature.getWidgetProps().addFont(fnt);
				}

			}

			// Auto adjust stays on only when the first font is a simple font without its own
			// encoding. In every other case the setting is switched off on the widget properties,
			// and that change outlasts this call.
			if (signature.getWidgetProps().getAutoAdjustEncoding() && signature.getWidgetProps().FFontList.getCount() > 0 && (signature.getWidgetProps().FFontList.getItem(0) instanceof TElPDFSimpleFont) && (((TElPDFSimpleFont) signature.getWidgetProps().FFontList.getItem(0)).getEncodingObject() == null))
				encode = true;
			else
				signature.getWidgetProps().setAutoAdjustEncoding(false);

			frame.parentState.EncodingCount = 0;
			// EncodingCount starts at 0 for each call. Nothing is collected when no standard font
			// is used, auto adjust is off and no subsets exist.
			if (encode || subsets != null && subsets.getCount() > 0)
			{
				// When the widget has a TrueType subset, the built-in strings are collected into
				// that subset. Otherwise they are collected for the Differences encoding. Custom
				// text follows its own subset in the same way.
				if (signature.getWidgetProps().FFontSubset != null)
				{
					signature.getWidgetProps().FFontSubset.appendText(frame.parentState.SignerCaption);
					signature.getWidgetProps().FFontSubset.appendText(frame.parentState.AlgorithmCaption);
					signature.getWidgetProps().FFontSubset.appendText(frame.parentState.Header);
					signature.getWidgetProps().FFontSubset.appendText(frame.parentState.DateValue);
					signature.getWidgetProps().FFontSubset.appendText(frame.parentState.AlgorithmInfo);
					// SignerInfoLines may be null; the loop then runs zero times.
					for (int stop14 = (frame.parentState.SignerInfoLines != null ? frame.parentState.SignerInfoLines.length : 0) - 1, i14 = 0; i14 <= stop14; i14++)
					{
						signature.getWidgetProps().FFontSubset.appendText(frame.parentState.SignerInfoLines[i14]);
					}

				}
				else
				{
					prepareEncoding(frame.parentState, frame.parentState.SignerCaption, signature.getWidgetProps());
					prepareEncoding(frame.parentState, frame.parentState.AlgorithmCaption, signature.getWidgetProps());
					prepareEncoding(frame.parentState, frame.parentState.Header, signature.getWidgetProps());
					prepareEncoding(frame.parentState, frame.parentState.DateValue, signature.getWidgetProps());
					prepareEncoding(frame.parentState, frame.parentState.AlgorithmInfo, signature.getWidgetProps());
					for (int stop15 = (frame.parentState.SignerInfoLines != null ? frame.parentState.SignerInfoLines.length : 0) - 1, i15 = 0; i15 <= stop15; i15++)
					{
						prepareEncoding(frame.parentState, frame.parentState.SignerInfoLines[i15], signature.getWidgetProps());
					}

				}

				for (int stop16 = signature.getWidgetProps().getCustomText().getCount() - 1, i16 = 0; i16 <= stop16; i16++)
				{
					w = signature.getWidgetProps().getCustomText().getTextData(i16);
					if (SBStrUtils.stringIsEmpty(w.getText()))
						continue;

					if (w.FFontSubset != null)
						w.FFontSubset.appendText(preprocessWidgetText(frame.parentState, w.getText(), signature.getWidgetProps()));
					else
						prepareEncoding(frame.parentState, preprocessWidgetText(frame.parentState, w.getText(), signature.getWidgetProps()), signature.getWidgetProps());

				}

				if (frame.parentState.EncodingCount > 0)
				{
					enc = new TElPDFEncoding();
					signature.getWidgetProps().addFontObject(enc);
					enc.setBaseEncoding("WinAnsiEncoding");
					for (int stop17 = frame.parentState.EncodingCount - 1, i17 = 0; i17 <= stop17; i17++)
					{
						if (signature.getWidgetProps().FOnLookupGlyphName.method.handler != null)
							t = signature.getWidgetProps().FOnLookupGlyphName.invoke(frame.parentState.owner, frame.parentState.EncodingDiff[i17]);
						else
							t = "";

						if (t == null || t.length() == 0)
							t = SBPDF.getGlyphNameByUCS(frame.parentState.EncodingDiff[i17]);

						if (t == null || t.length() == 0)
						{
							String[] glyphName = new String[1];
							ArrayHelper.initStrings(glyphName, 0);
							glyphName[0] = t;
							ArrayHelper.concatPair("uni", SBUtils.intToHex(frame.parentState.EncodingDiff[i17], 4), glyphName);
							t = glyphName[0];
						}

						// Entry i of EncodingDiff gets code 128 + i over the WinAnsiEncoding base,
						// so with EncodingCount 3 the codes are 128, 129 and 130. The glyph name
						// comes from the lookup handler first, then from the name table, and last
						// from "uni" followed by the code point in hex.
						enc.setDifference(128 + i17, t);
					}

					for (int stop18 = signature.getWidgetProps().FFontList.getCount() - 1, i18 = 0; i18 <= stop18; i18++)
					{
						if (signature.getWidgetProps().FFontList.getItem(i18) instanceof TElPDFSimpleFont)
						{
							Font = (TElPDFSimpleFont) signature.getWidgetProps().FFontList.getItem(i18);
							// Only simple fonts without an encoding of their own receive this one,
							// and only those get widths generated here.
							if (Font.getEncodingObject() == null)
							{
								Font.setEncodingObject(enc);
								generateSimpleFontGlyphWidths(frame.parentState, signature, Font);
							}

						}

					}

				}

				if (subsets != null)
				{
					for (int stop19 = subsets.getCount() - 1, i19 = 0; i19 <= stop19; i19++)
					{
						s = (TElOTFSubset) subsets.getItem(i19);
						s.prepareGlyphs();
						// The number passed is 26 times the count of signature entries plus the
						// subset index, so with 2 entries the third subset gets 54. Values stay
						// distinct between entry counts as long as a widget has fewer than 26
						// subsets.
						s.createTrueTypeFont(signature.getWidgetProps().FFontList, signature.getWidgetProps().FFontObjectList, 26 * frame.parentState.owner.FSignatureEntries.getCount() + i19);
					}

				}

			}

			if (signature.getWidgetProps().FFontList.getCount() > 0)
			{
				for (int stop20 = signature.getWidgetProps().FFontObjectList.getCount() - 1, i20 = 0; i20 <= stop20; i20++)
				{
					if (((TElPDFCustomFontObject) signature.getWidgetProps().FFontObjectList.getItem(i20)).FObjNum == 0)
						((TElPDFCustomFontObject) signature.getWidgetProps().FFontObjectList.getItem(i20)).addToDocument(frame.parentState.owner);

				}

				fonts = new TElPDFDictionary(frame.parentState.owner.FPDFFile);
				fonts.setRender(true);
				boolean bb = false;
				for (int stop21 = signature.getWidgetProps().FFontList.getCount() - 1, i21 = 0; i21 <= stop21; i21++)
				{
					t1 = (TElPDFCustomFont) signature.getWidgetProps().FFontList.getItem(i21);
					if (t1.FObjNum == 0)
						t1.addToDocument(frame.parentState.owner);

					if (t1 instanceof TElPDFCIDFont)
						frame.parentState.owner.FPDFFile.setVersion((int) SBUtils.max(frame.parentState.owner.FPDFFile.getVersion(), 130L));

					// Only fonts with a resource name are placed in the Font dictionary.
					if (t1.FResourceName != null && t1.FResourceName.length() > 0)
					{
						SBPDFCore.addReferenceToDictionary(fonts, t1.getResourceName(), frame.parentState.owner.createReference(t1.FObjNum, t1.FGenNum));
						bb = true;
					}

				}

				// Every generated content template selects /T1_0, so when no font carries a
				// resource name the first one is given that name.
				if (!bb)
				{
					t1 = (TElPDFCustomFont) signature.getWidgetProps().FFontList.getItem(0);
					t1.FResourceName = "T1_0";
					SBPDFCore.addReferenceToDictionary(fonts, t1.getResourceName(), frame.parentState.owner.createReference(t1.FObjNum, t1.FGenNum));
				}

				res.add(SBUtils.bytesOfString("Font"), fonts);
			}

			arr = new TElPDFArray(frame.parentState.owner.FPDFFile);
			SBPDFCore.addNameObjectToArray(arr, "PDF");
			SBPDFCore.addNameObjectToArray(arr, "Text");
			res.add(SBUtils.bytesOfString("ProcSet"), arr);
			if (signature.getWidgetProps().FImageList.getCount() > 0 || signature.getWidgetProps().getBackgroundStyle().fpcOrdinal() == 2)
			{
				xobjs = new TElPDFDictionary(frame.parentState.owner.FPDFFile);
				// Background style ordinal 2 adds the background to the document and references it
				// as SBBgImg in the XObject resources of n2.
				if (signature.getWidgetProps().getBackgroundStyle().fpcOrdinal() == 2)
				{
					TElPDFIndirect indirect = signature.getWidgetProps().getBackground().addToDocument(frame.parentState.owner);
					SBPDFCore.addReferenceToDictionary(xobjs, "SBBgImg", frame.parentState.owner.createReference(indirect.getObjNumber(), indirect.getGenNumber()));
				}

				// Every image is written to the document, but only images with a resource name are
				// referenced.
				for (int stop22 = signature.getWidgetProps().FImageList.getCount() - 1, i22 = 0; i22 <= stop22; i22++)
				{
					TElPDFImage selectedImage = (TElPDFImage) signature.getWidgetProps().FImageList.getItem(i22);
					selectedImage.addToDocument(frame.parentState.owner);
					String name = selectedImage.getResourceName();
					if (name != null && name.length() > 0)
						SBPDFCore.addReferenceToDictionary(xobjs, selectedImage.getResourceName(), frame.parentState.owner.createReference(selectedImage.FObjNum, selectedImage.FGenNum));

				}

				xobjs.setRender(true);
				res.add(SBUtils.bytesOfString("XObject"), xobjs);
			}

			// Custom appearance bytes replace the generated content of n2. Fonts and resources
			// above are still built for it.
			if (signature.getWidgetProps().getCustomAppearance() != null && signature.getWidgetProps().getCustomAppearance().length != 0)
				pn1b.setStream(signature.getWidgetProps().getCustomAppearance());
			else if (!signature.getWidgetProps().getUseLegacyVisualStyle())
			{
				pn1b.setStream(SBUtils.bytesOfString(insertCustomSignatureStringsV20(frame.parentState, signature,
					"q\r\n%s 0 0 %s %s %s cm\r\n%sQ\r\nq\r\n1 0 0 1 0 0 cm\r\n0 0 %s %s re\r\nW* n\r\nq\r\n1 0 0 1 1 1 cm\r\n0 0 %s %s re\r\nW n\r\n1 0 0 1 -1 -1 cm\r\n0 g\r\n1 i\r\n",
					"Q\r\nQ\r\n\r\n",
					"q\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n0 -1.2 TD\r\n%sET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\n",
					"q\r\nBT\r\n/%s 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\n")));
			}
			else
			{
				// The legacy templates translate by 1 1, which matches the box inset by one unit.
				pn1b.setStream(SBUtils.bytesOfString(insertCustomSignatureStringsLegacy(frame.parentState, signature,
					"q\r\n%s 0 0 %s 1 1 cm\r\n%sQ\r\nq\r\n%s 0 0 %s 1 1 cm\r\n1 1 %s %s re\r\nW* n\r\nq\r\n1 0 0 1 1 1 cm\r\n0 0 %s %s re\r\nW n\r\n1 0 0 1 -1 -1 cm\r\n0 g\r\n1 i\r\n",
					"Q\r\nQ\r\n\r\n",
					"q\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n0 -1.2 TD\r\n%sET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\n",
					"q\r\nBT\r\n/%s 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\n")));
			}

			// Only n2 is compressed; the other layer streams are left as they are.
			if (signature.getWidgetProps().getCompressWidgetData())
				SBPDFCore.compressStream(pn1b, false);

		}
		finally
		{
			// Subsets, fonts and font objects added for this widget are released again.
			if (subsets != null)
			{
				// The shared subset references are cleared before the subsets are freed, so no
				// widget or custom text entry still points to a freed subset.
				signature.getWidgetProps().FFontSubset = null;
				for (int stop24 = signature.getWidgetProps().getCustomText().getCount() - 1, i24 = 0; i24 <= stop24; i24++)
				{
					signature.getWidgetProps().getCustomText().getTextData(i24).FFontSubset = null;
				}

				for (int stop25 = subsets.getCount() - 1, i25 = 0; i25 <= stop25; i25++)
				{
					s = (TElOTFSubset) subsets.getItem(i25);
					subsets.setItem(i25, null);
					Object[] subsetRef = { s };
					SBUtils.freeAndNil(subsetRef);
					s = (TElOTFSubset) subsetRef[0];
				}

				Object[] subsetsRef = { subsets };
				SBUtils.freeAndNil(subsetsRef);
				subsets = (ArrayList) subsetsRef[0];
			}

			int i5;
			// Removal runs from the end, so only entries appended after the counts were taken are
			// freed. Font settings changed above on the widget properties and on custom text are
			// not restored.
			while (signature.getWidgetProps().FFontList.getCount() > fntCount)
			{
				i5 = signature.getWidgetProps().FFontList.getCount() - 1;
				fnt = (TElPDFCustomFont) signature.getWidgetProps().FFontList.getItem(i5);
				signature.getWidgetProps().FFontList.removeAt(i5);
				Object[] fntRef = { fnt };
				SBUtils.freeAndNil(fntRef);
				fnt = (TElPDFCustomFont) fntRef[0];
			}

			while (signature.getWidgetProps().FFontObjectList.getCount() > fntObjCount)
			{
				i5 = signature.getWidgetProps().FFontObjectList.getCount() - 1;
				fntobj = (TElPDFCustomFontObject) signature.getWidgetProps().FFontObjectList.getItem(i5);
				signature.getWidgetProps().FFontObjectList.removeAt(i5);
				Object[] fntobjRef = { fntobj };
				SBUtils.freeAndNil(fntobjRef);
				fntobj = (TElPDFCustomFontObject) fntobjRef[0];
			}

			String[] signerCaptionRef = new String[1];
			ArrayHelper.initStrings(signerCaptionRef, 0);
			signerCaptionRef[0] = frame.parentState.SignerCaption;
			SBUtils.releaseString(signerCaptionRef);
			frame.parentState.SignerCaption = signerCaptionRef[0];
			String[] algorithmCaptionRef = new String[1];
			ArrayHelper.initStrings(algorithmCaptionRef, 0);
			algorithmCaptionRef[0] = frame.parentState.AlgorithmCaption;
			SBUtils.releaseString(algorithmCaptionRef);
			frame.parentState.AlgorithmCaption = algorithmCaptionRef[0];
			String[] headerRef = new String[1];
			ArrayHelper.initStrings(headerRef, 0);
			headerRef[0] = frame.parentState.Header;
			SBUtils.releaseString(headerRef);
			frame.parentState.Header = headerRef[0];
			String[][] signerInfoLinesRef = new String[1][];
			ArrayHelper.initStringArrays(signerInfoLinesRef, 0);
			signerInfoLinesRef[0] = frame.parentState.SignerInfoLines;
			SBUtils.releaseArray(signerInfoLinesRef);
			frame.parentState.SignerInfoLines = signerInfoLinesRef[0];
			String[] algorithmInfoRef = new String[1];
			ArrayHelper.initStrings(algorithmInfoRef, 0);
			algorithmInfoRef[0] = frame.parentState.AlgorithmInfo;
			SBUtils.releaseString(algorithmInfoRef);
			frame.parentState.AlgorithmInfo = algorithmInfoRef[0];
			String[] dateValueRef = new String[1];
			ArrayHelper.initStrings(dateValueRef, 0);
			dateValueRef[0] = frame.parentState.DateValue;
			SBUtils.releaseString(dateValueRef);
			frame.parentState.DateValue = dateValueRef[0];
		}

	}

}
