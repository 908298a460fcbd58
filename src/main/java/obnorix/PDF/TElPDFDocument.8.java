package obnorix.PDF;
import runtime.StringConcat;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElPDFDocument extends TSBBaseObject 
{
  /**
   * Builds the signature widget's appearance stream by filling the given patterns: the frame,
   * optional default text, custom text items, then sbNoObjMask last. Width and height are swapped
   * for a sideways widget.
   */
  public static final String insertCustomSignatureStringsLegacy(SignatureRenderState ctx, TElPDFSignature signature,  String contentStreamPatternConst, String sbNoObjMask, String sbBackgroundMask, String sbTextMainMask)
  {
    String res;
    String txt;
    String timestampString;
    String header, timestampText, algorithmCaption, algorithmText, signerString;
    String sCurY;
    double scrx, scry;
    double sFontSize2, sFontSize3, sFontSize4, sFontSize6; 
    double[] stretchX = new double[1], stretchY = new double[1], h = new double[1], w = new double[1];
    String sBackgroundMask;
    String[] concatRes;
    int[] curY = new int[1], emWidth = new int[1], x = new int[1]; 
    int lineHeight;
    int i;
    int count;

    header = SBStrUtils.EmptyString;
    timestampString = SBStrUtils.EmptyString;
    timestampText = SBStrUtils.EmptyString;
    algorithmCaption = SBStrUtils.EmptyString;
    algorithmText = SBStrUtils.EmptyString;
    signerString = SBStrUtils.EmptyString;
    sCurY = SBStrUtils.EmptyString;
    sBackgroundMask = SBStrUtils.EmptyString;
    
    try
    {
      // A rotation of 90 or 270 (remainder 90) turns the widget sideways, so width and height swap
      // before any layout.
      if ((ctx.WidgetRotate % 180) == 90)
      {
        w[0] = ctx.WidgetHeight;
        h[0] = ctx.WidgetWidth;
      }
      else
      {
        w[0] = ctx.WidgetWidth;
        h[0] = ctx.WidgetHeight;
      }

      // Fixed font sizes: the layout uses the real widget size, with defaults for any size left
      // unset.
      if (!signature.getWidgetProps().getAutoFontSize())
      {
        sFontSize2 = 8.77;
        sFontSize6 = 4.89;
        sFontSize3 = 7;
        
        // A size of 0.00001 or less, including zero or negative, counts as unset and keeps the
        // default.
        if (signature.getWidgetProps().getTitleFontSize() > 0.00001)
          sFontSize2 = signature.getWidgetProps().getTitleFontSize();
        if (signature.getWidgetProps().getTimestampFontSize() > 0.00001)
          sFontSize6 = signature.getWidgetProps().getTimestampFontSize();
        if (signature.getWidgetProps().getSectionTitleFontSize() > 0.00001)
          sFontSize3 = signature.getWidgetProps().getSectionTitleFontSize();
        if (signature.getWidgetProps().getSectionTextFontSize() > 0.00001)
          sFontSize4 = signature.getWidgetProps().getSectionTextFontSize();
        else
          sFontSize4 = 5;

        if (!signature.getWidgetProps().getAutoStretchBackground())
        {
          // Stretch is relative to the 70-unit design box: a StretchX of 140 gives 2.0.
          stretchX[0] = signature.getWidgetProps().getStretchX() / 70.0;
          stretchY[0] = signature.getWidgetProps().getStretchY() / 70.0;
        }
        else
        {
          stretchX[0] = w[0] * 1.0 / 70.0;
          stretchY[0] = h[0] * 1.0 / 70.0;
        }

        scrx = 1.0;
        scry = 1.0;
        // Keeps a margin. A 134 x 140 widget gives w = h = 132, so emWidth = lineHeight = 132.
        w[0] = w[0] * 66 / 67;
        h[0] = h[0] * 66 / 70;
        emWidth[0] = new Double(Math.floor(w[0])).intValue();
        lineHeight = new Double(Math.floor(h[0])).intValue();
      }
      else
      {
        // Automatic font size: text is laid out in a fixed 70-unit box and scaled by scrx/scry.
        // For example, 134 x 140 against the 67 x 70 design box gives 2.0 and 2.0.
        if (!signature.getWidgetProps().getAutoSize())
        {
          scry = h[0] * 1.0 / 70;
          scrx = w[0] * 1.0 / 67;
        }
        else
        {
          scry = 1.0;
          scrx = 1.0;
        }
        
        if (!signature.getWidgetProps().getAutoStretchBackground())
        {
          stretchX[0] = signature.getWidgetProps().getStretchX() / 70.0;
          stretchY[0] = signature.getWidgetProps().getStretchY() / 70.0;
        }
        else
        {
          stretchX[0] = scrx;
          stretchY[0] = scry;
        }

        sFontSize2 = 8.77;
        sFontSize6 = 4.89;
        sFontSize3 = 7;
        sFontSize4 = 5;
        
        emWidth[0] = lineHeight = 70;

        w[0] = 66.0;
        h[0] = 66.0;
      }

      // The title baseline sits one unit below the title height. With lineHeight 70 and size 8.77:
      // 70 - 9 - 1 = 60.
      curY[0] = lineHeight - new Double(Math.ceil(sFontSize2)).intValue() - 1;

      sCurY = SBPDF.formatTransformationMatrix(sFontSize2, 
        sFontSize2, 1, curY[0]);

      // An all-zero matrix scales the date to nothing, but still fills the pattern's slot.
      if (!signature.getWidgetProps().getShowTimestamp())
        timestampString = "0 0 0 0 0 0";
      else
        timestampString = SBPDF.formatTransformationMatrix(sFontSize6, 
          sFontSize6, 
          emWidth[0] - (10 * sFontSize6), 
          curY[0] - sFontSize6 - 1.1);

      x[0] = new Double(Math.ceil(sFontSize3)).intValue();
      // Drops below the title and the section caption: 60 - 9 - 7 = 44, so the header is drawn at
      // 43.
      curY[0] = curY[0] - new Double(Math.ceil(sFontSize2)).intValue() - x[0];
      header = SBPDF.formatTransformationMatrix(sFontSize3, 
        sFontSize3, 1, curY[0] - 1);

      curY[0] = curY[0] - 3;
      timestampText = SBPDF.formatTransformationMatrix(sFontSize4, 
        sFontSize4, 
        sFontSize4, 
        curY[0]);

      // signer info lines, separated by line breaks
      signerString = SBStrUtils.EmptyString;
      // A null list gives -1, so the loop below never indexes it.
      count = (ctx.SignerInfoLines != null ? ctx.SignerInfoLines.length : 0) - 1;
      for (i = 0; i <= count; i++)
      {
        // The line break is added even for empty entries, so a blank entry still takes up one
        // line.
        if (i > 0)
        {
          concatRes = new String[] { signerString };
          StringConcat.concat(signerString, "T*\r\n", concatRes);
          signerString = concatRes[0];
        }
        if (!SBStrUtils.stringIsEmpty(ctx.SignerInfoLines[i]))
        {
          concatRes = new String[] { signerString };
          StringConcat.concatAll(concatRes, new String[] { signerString, 
            convertTextToPDFString(ctx, ctx.SignerInfoLines[i], signature.getWidgetProps(), null), "Tj\r\n" });
          signerString = concatRes[0];
        }
      }

      // background style ordinal: 1 - none, 2 - custom content stream, otherwise the default sign drawing
      switch (signature.getWidgetProps().getBackgroundStyle().fpcOrdinal())
      {
        case 1: 
          sBackgroundMask = SBStrUtils.EmptyString;
          break;
        case 2: 
        {
          sBackgroundMask = signature.getWidgetProps().getCustomBackgroundContentStream();
          // A null or empty custom stream falls back to drawing the /SBBgImg resource scaled to
          // the 66-unit box.
          if ((sBackgroundMask != null) && (sBackgroundMask.length() > 0))
            sBackgroundMask = signature.getWidgetProps().getCustomBackgroundContentStream();
          else
            sBackgroundMask = "q 66 0 0 66 0 0 cm /SBBgImg Do Q\r\n";

          break;
        }
        default: 
          sBackgroundMask = "q\r\n1.5 1 66.001 66.001 re\r\nW* n\r\nq\r\n0.6666718 0 0 0.6666718 1.4997559 0.3330841 cm\r\n0.83 0.9 0.9 rg\r\n0 i\r\n48.0 1.0 m\r\n96.0 48.0 l\r\n48.0 96.0 l\r\n1.0 48.0 l\r\n48.0 1.0 l\r\n55.0 16.0 m\r\n87.0 48.0 l\r\n55.0 80.0 l\r\n24.0 48.0 l\r\n55.0 16.0 l\r\nh\r\nf*\r\n55.0 26.0 m\r\n77.0 48.0 l\r\n55.0 70.0 l\r\n47.0 62.0 l\r\n61.5 48.0 l\r\n47.0 34.0 l\r\n55.0 26.0 l\r\nh\r\nf\r\nQ\r\nQ\r\n\r\n";
          break;
      }

      x[0] = new Double(Math.ceil(sFontSize3)).intValue();
      // Reserves five signer text lines. With defaults: 41 - 25 - 7 - 1 = 8, and the algorithm
      // text then sits at 8 - 5 - 2 = 1.
      curY[0] = curY[0] - new Double(Math.ceil(sFontSize4) * 5.0).intValue() - x[0] - 1; 
      algorithmCaption = SBPDF.formatTransformationMatrix(sFontSize3, 
        sFontSize3, 1, curY[0]);

      algorithmText = SBPDF.formatTransformationMatrix(sFontSize4, 
        sFontSize4, 
        sFontSize4, 
        curY[0] - new Double(Math.ceil(sFontSize4)).intValue() - 2); 
      
      // Set up result
      res = SBStrUtils.format(contentStreamPatternConst, new Object[] { SBPDFCore.formatPDFDouble(stretchX[0]), SBPDFCore.formatPDFDouble(stretchY[0]), sBackgroundMask, 
        SBPDFCore.formatPDFDouble(scrx), SBPDFCore.formatPDFDouble(scry), SBPDFCore.formatPDFDouble(w[0]), SBPDFCore.formatPDFDouble(h[0]), SBPDFCore.formatPDFDouble(w[0]), SBPDFCore.formatPDFDouble(h[0]) } );

      if (!signature.getWidgetProps().getHideDefaultText())
      {
        // Argument order must match the placeholders in sbBackgroundMask; all twelve slots are
        // filled even when a value is empty.
        txt = SBStrUtils.format(sbBackgroundMask, new Object[] { sCurY, convertTextToPDFString(ctx, ctx.Header, signature.getWidgetProps(), null), timestampString, convertTextToPDFString(ctx, ctx.DateValue, signature.getWidgetProps(), null), header, 
          convertTextToPDFString(ctx, ctx.SignerCaption, signature.getWidgetProps(), null), timestampText, signerString, algorithmCaption, 
          convertTextToPDFString(ctx, ctx.AlgorithmCaption, signature.getWidgetProps(), null), algorithmText, convertTextToPDFString(ctx, ctx.AlgorithmInfo, signature.getWidgetProps(), null) });

        concatRes = new String[] { res };
        StringConcat.concat(res, txt, concatRes);
        res = concatRes[0];
      }

      // Add Custom Text elements
      count = signature.getWidgetProps().getCustomText().getCount() - 1;
      for (i = 0; i <= count; i++)
      {
        TElPDFSignatureWidgetText tElPDFCustomText = signature.getWidgetProps().getCustomText().getTextData(i);
        
        String customData = tElPDFCustomText.getCustomData();
        // Raw custom content goes in before that item's text, so it can set state for it.
        if (customData != null && (customData.length() > 0))
        {
          concatRes = new String[] { res };
          StringConcat.concat(res, tElPDFCustomText.getCustomData(), concatRes);
          res = concatRes[0];
        }
        String text = tElPDFCustomText.getText();
        if (text != null && (text.length() > 0))
        {
          txt = SBStrUtils.format(sbTextMainMask, new Object[] { tElPDFCustomText.getFontResourceName(), SBPDF.formatTransformationMatrix(tElPDFCustomText.getFontSizeX(), tElPDFCustomText.getFontSizeY(), 
            tElPDFCustomText.getX(), tElPDFCustomText.getY()), convertTextToPDFString(ctx, preprocessWidgetText(ctx, tElPDFCustomText.getText(), signature.getWidgetProps()), signature.getWidgetProps(), tElPDFCustomText) } );

          concatRes = new String[] { res };
          StringConcat.concat(res, txt, concatRes);
          res = concatRes[0];
        }
      }

      // Appended last so it closes whatever the patterns opened.
      concatRes = new String[] { res };
      StringConcat.concat(res, sbNoObjMask, concatRes);
      res = concatRes[0];
    }
    finally
    {
      // Only the intermediate strings are released; res is returned to the caller.
      SBUtils.releaseString(new String[] { signerString });
      SBUtils.releaseString(new String[] { sBackgroundMask });
      SBUtils.releaseString(new String[] { sCurY });
      SBUtils.releaseString(new String[] { timestampString });
      SBUtils.releaseString(new String[] { header });
      SBUtils.releaseString(new String[] { timestampText });
      SBUtils.releaseString(new String[] { algorithmCaption });
      SBUtils.releaseString(new String[] { algorithmText });
    }
    
    return res;
  }

  
}
