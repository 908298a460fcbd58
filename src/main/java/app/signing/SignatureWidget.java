/*
 * Wraps a TElPDFSignature and exposes its widget appearance as int codes, bit flags and text
 * values, turning each into the library's enums and properties. The anchor, the background
 * position and the two offsets live in this object's own fields. Everything else is written
 * straight into signature.getWidgetProps(). copyFrom rebuilds a widget by reading the source's
 * properties and replaying them through the same setters, so the background style, mask type and
 * auto-stretch rules also apply to the copy. The signature field must be assigned before any
 * method that reaches the widget properties.
 */
package app.signing;

import java.util.ArrayList;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.PDF.TElPDFSignature;
import obnorix.PDF.TSBPDFImageType;
import obnorix.PDF.TSBPDFWidgetBackgroundPosition;
import obnorix.PDF.TSBPDFWidgetBackgroundStyle;
import obnorix.PDF.TSBPDFWidgetPositionAnchor;

/**
 * Represents a signature widget.
 */
public final class SignatureWidget extends CloneableState {
    
    /**
     * Horizontal background offset. getBackgroundPositionString emits it only while
     * backgroundPosition is not pbpCenter, and setBackgroundPosition overwrites it when it parses
     * a two-part value.
     */
    public double offsetX;
    /**
     * Target of every widget setter. The constructor leaves it null, so it must be assigned before
     * those setters or copyFrom are called.
     */
    public TElPDFSignature signature;
    public String caption;
    public String hint;

    /**
     * Set from an int code by setPositionAnchor; copyFrom maps the source's enum back to that
     * code.
     */
    public TSBPDFWidgetPositionAnchor anchor;

    /**
     * Vertical counterpart of offsetX, written and read in the same places.
     */
    public double offsetY;
    /**
     * Holds pbpCenter or pbpCustom as chosen by setBackgroundPosition. Only pbpCustom makes the
     * offsets part of the position string.
     */
    public TSBPDFWidgetBackgroundPosition backgroundPosition;

    /**
     * Raw list whose elements are cast to Callback. setBackgroundData notifies each one, in list
     * order, passing this widget.
     */
    public ArrayList listeners;

    /**
     * Gives a fresh widget with constructor defaults; its signature is still null.
     */
    @Override
    public final CloneableState newInstance() {
        return new SignatureWidget();
    }
    
    /**
     * Initializes a new instance of the SignatureWidget class.
     */
    public SignatureWidget() {
        signature = null;
        caption = "";
        hint = "";
        anchor = TSBPDFWidgetPositionAnchor.ppaDefault;
        backgroundPosition = TSBPDFWidgetBackgroundPosition.pbpCenter;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Sets the specified background type.
     * @param value The value.
     */
    public final void setBackgroundImageType(int value) {
        // Codes are 0 for JPEG 2000, 1 for JPEG and 2 for custom. copyFrom uses this same
        // numbering when it maps the source's image type back to a code.
        switch (value) {
            case 0:
                signature.getWidgetProps().getBackground().setImageType(TSBPDFImageType.pitJPEG2000);
                break;
            case 1:
                signature.getWidgetProps().getBackground().setImageType(TSBPDFImageType.pitJPEG);
                break;
            case 2:
                signature.getWidgetProps().getBackground().setImageType(TSBPDFImageType.pitCustom);
                break;
            default:
                // Any other code, such as 3 or -1, is reported through ValueUtils.throwHexError,
                // and the image type is not written.
                ValueUtils.throwHexError(0x100004, "Unsupported background image type"); 
        } 
    }

    /**
     * Sets the specified style.
     * @param style The style to set.
     */
    public final void setBackgroundStyle2(int style) {
        // Codes are 0 for default, 1 for no background and 2 for custom. Any other code is
        // reported as unsupported and no style is written.
        switch (style) {
            case 0:
                signature.getWidgetProps().setBackgroundStyle(TSBPDFWidgetBackgroundStyle.pbsDefault);
                break;
            case 1:
                signature.getWidgetProps().setBackgroundStyle(TSBPDFWidgetBackgroundStyle.pbsNoBackground);
                break;
            case 2:
                signature.getWidgetProps().setBackgroundStyle(TSBPDFWidgetBackgroundStyle.pbsCustom);
                break;
            default:
                ValueUtils.throwHexError(0x100004, "Unsupported widget background style"); 
        } 
    }

    /**
     * Sets the flags from the value.
     * @param value The value.
     */
    public final void setFlags(int value) {
        // Each bit maps to one widget property and every property is written, so a bit left at
        // zero clears its property. For example, 0x18 (24) sets Print and ReadOnly and clears
        // NoRotate, NoView, NoZoom and ToggleNoView. Bits above 0x20 are ignored, and getFlags
        // builds the same layout back.
        signature.getWidgetProps().setNoRotate((value & 1) == 1);
        signature.getWidgetProps().setNoView((value & 2) == 2);
        signature.getWidgetProps().setNoZoom((value & 4) == 4);
        signature.getWidgetProps().setPrint((value & 8) == 8);
        signature.getWidgetProps().setReadOnly((value & 0x10) == 0x10);
        signature.getWidgetProps().setToggleNoView((value & 0x20) == 0x20);
    }

    /**
     * Sets the specified data.
     * @param data The byte array to set.
     */
    public final void setBackgroundData(byte[] data) {
        // The buffer goes through SBBufferUtils.cloneArray before it is stored; the checks below
        // read the stored value, not the argument.
        signature.getWidgetProps().getBackground().setData(SBBufferUtils.cloneArray(data));
        // Keeps the style in line with the data: non-empty data switches a default style to
        // custom, and null or empty data turns custom back to default. pbsNoBackground is left
        // alone in both cases.
        if (((((signature.getWidgetProps().getBackground().getData() != null)) 
            && (((byte[]) signature.getWidgetProps().getBackground().getData()).length > 0)) 
            && (signature.getWidgetProps().getBackgroundStyle() == TSBPDFWidgetBackgroundStyle.pbsDefault))) {
            signature.getWidgetProps().setBackgroundStyle(TSBPDFWidgetBackgroundStyle.pbsCustom);
        }
        if (((signature.getWidgetProps().getBackground().getData() == null) 
            || (((byte[]) signature.getWidgetProps().getBackground().getData()).length == 0)) && (signature.getWidgetProps().getBackgroundStyle() == TSBPDFWidgetBackgroundStyle.pbsCustom)) {
            signature.getWidgetProps().setBackgroundStyle(TSBPDFWidgetBackgroundStyle.pbsDefault);
        }

        // Listeners are told after the style adjustment, so they see the final data and style
        // together.
        for (int i = 0, count = (listeners.size() - 0); i < count; i++)  {
            Callback listener = (Callback) listeners.get(i + 0);
            listener.notify(this);
        }
    }

    /**
     * Sets the stretch Y text.
     * @param value The value to set.
     */
    public final void setStretchYText(String value) {
        // Double.parseDouble throws NumberFormatException for text that is not a number, before
        // anything is changed. Auto-stretch is then on whenever either stretch is zero: X 2.0 with
        // Y 0 enables it, while X 2.0 with Y 1.5 disables it.
        signature.getWidgetProps().setStretchY(Double.parseDouble(value));
        signature.getWidgetProps().setAutoStretchBackground(((signature.getWidgetProps().getStretchX() == 0d) || (signature.getWidgetProps().getStretchY() == 0d)));
    }


    /**
     * <em>{@linkplain CloneableState CloneableState} method implementation.</em>
     */
    @Override
    public final void copyFrom(CloneableState source) {
        // Only another SignatureWidget is accepted. Any other type is reported by
        // ValueUtils.throwInvalidObjectType, and the method returns without copying.
        SignatureWidget source_cast;
        if (source instanceof SignatureWidget) {
            source_cast = (SignatureWidget) source;
        }
        else {
            ValueUtils.throwInvalidObjectType();
            return;
        }
        signature.setInvisible(((SignatureWidget) source_cast).signature.getInvisible());
        signature.getWidgetProps().setAlgorithmInfo(((SignatureWidget) source_cast).signature.getWidgetProps().getAlgorithmInfo());
        signature.getWidgetProps().setHeader(((SignatureWidget) source_cast).signature.getWidgetProps().getHeader());
        // Flags travel as the packed int from getFlags, so all six bits are copied in one call.
        setFlags(((SignatureWidget) source_cast).getFlags());
        signature.getWidgetProps().setShowTimestamp(((SignatureWidget) source_cast).signature.getWidgetProps().getShowTimestamp());
        signature.getWidgetProps().setSignerInfo(((SignatureWidget) source_cast).signature.getWidgetProps().getSignerInfo());
        // Font sizes pass through a Double.toString and Double.parseDouble round trip, which gives
        // back the same double value.
        signature.getWidgetProps().setTitleFontSize(Double.parseDouble(Double.toString(((SignatureWidget) source_cast).signature.getWidgetProps().getTitleFontSize())));
        signature.getWidgetProps().setTimestampFontSize(Double.parseDouble(Double.toString(((SignatureWidget) source_cast).signature.getWidgetProps().getTimestampFontSize())));
        signature.getWidgetProps().setSectionTitleFontSize(Double.parseDouble(Double.toString(((SignatureWidget) source_cast).signature.getWidgetProps().getSectionTitleFontSize())));
        signature.getWidgetProps().setSectionTextFontSize(Double.parseDouble(Double.toString(((SignatureWidget) source_cast).signature.getWidgetProps().getSectionTextFontSize())));

        // Maps the source image type to setBackgroundImageType's code. Anything other than JPEG
        // 2000 or JPEG, including pitCustom, becomes 2.
        int bgType = 2;
        TSBPDFImageType sourceImageType = ((SignatureWidget) source_cast).signature.getWidgetProps().getBackground().getImageType();
        if (sourceImageType == TSBPDFImageType.pitJPEG2000) {
            bgType = 0;
        } else if (sourceImageType == TSBPDFImageType.pitJPEG) {
            bgType = 1;
        }

        // The type is set before the data. The data goes through setBackgroundData, which may
        // switch the style and also notifies the listeners.
        setBackgroundImageType(bgType);
        setBackgroundData(((SignatureWidget) source_cast).signature.getWidgetProps().getBackground().getData());
        signature.getWidgetProps().getBackground().setWidth(((SignatureWidget) source_cast).signature.getWidgetProps().getBackground().getWidth());
        // The mask image takes the source background's width and height, not the source mask's own
        // size.
        signature.getWidgetProps().getBackground().getMaskImage().setWidth(((SignatureWidget) source_cast).signature.getWidgetProps().getBackground().getWidth());
        signature.getWidgetProps().getBackground().setHeight(((SignatureWidget) source_cast).signature.getWidgetProps().getBackground().getHeight());
        signature.getWidgetProps().getBackground().getMaskImage().setHeight(((SignatureWidget) source_cast).signature.getWidgetProps().getBackground().getHeight());

        // The style code defaults to 0 (pbsDefault). It is applied after setBackgroundData, so the
        // source's style overrides whatever that call chose from the data.
        int bgStyle = 0;
        TSBPDFWidgetBackgroundStyle sourceStyle = ((SignatureWidget) source_cast).signature.getWidgetProps().getBackgroundStyle();
        if (sourceStyle == TSBPDFWidgetBackgroundStyle.pbsNoBackground) {
            bgStyle = 1;
        } else if (sourceStyle == TSBPDFWidgetBackgroundStyle.pbsCustom) {
            bgStyle = 2;
        }

        setBackgroundStyle2(bgStyle);
        // setMaskData may force pitMask for non-empty data, so the source's mask type is applied
        // explicitly afterwards: inverted stays inverted, and everything else becomes pitMask.
        setMaskData(((SignatureWidget) source_cast).signature.getWidgetProps().getBackground().getMaskImage().getData());
        if (((SignatureWidget) source_cast).signature.getWidgetProps().getBackground().getMaskImage().getImageType() == TSBPDFImageType.pitMaskInverted) {
            signature.getWidgetProps().getBackground().getMaskImage().setImageType(TSBPDFImageType.pitMaskInverted);
        } else {
            signature.getWidgetProps().getBackground().getMaskImage().setImageType(TSBPDFImageType.pitMask);
        }
        // Stretch values go through the text setters so the auto-stretch flag is recomputed. After
        // the second call it reflects both copied values.
        setStretchXText(Double.toString(((SignatureWidget) source_cast).signature.getWidgetProps().getStretchX()));
        setStretchYText(Double.toString(((SignatureWidget) source_cast).signature.getWidgetProps().getStretchY()));
        signature.getWidgetProps().setRotate(((SignatureWidget) source_cast).signature.getWidgetProps().getRotate());
        signature.getWidgetProps().setSignerCaption(((SignatureWidget) source_cast).signature.getWidgetProps().getSignerCaption());
        signature.getWidgetProps().setAlgorithmCaption(((SignatureWidget) source_cast).signature.getWidgetProps().getAlgorithmCaption());
        signature.getWidgetProps().setDateCaptionFormat(((SignatureWidget) source_cast).signature.getWidgetProps().getDateCaptionFormat());
        // Only the custom appearance buffer passes through SBBufferUtils.cloneArray; the other
        // properties are handed over as the source returns them.
        signature.getWidgetProps().setCustomAppearance(SBBufferUtils.cloneArray(((SignatureWidget) source_cast).signature.getWidgetProps().getCustomAppearance()));
        signature.getWidgetProps().setHideDefaultText(((SignatureWidget) source_cast).signature.getWidgetProps().getHideDefaultText());
        signature.getWidgetProps().setCompressWidgetData(((SignatureWidget) source_cast).signature.getWidgetProps().getCompressWidgetData());
        signature.getWidgetProps().setCustomBackgroundContentStream(((SignatureWidget) source_cast).signature.getWidgetProps().getCustomBackgroundContentStream());
        signature.getWidgetProps().setShowVisualStatus(((SignatureWidget) source_cast).signature.getWidgetProps().getShowVisualStatus());
        signature.getWidgetProps().setCustomVisualStatusMatrix(((SignatureWidget) source_cast).signature.getWidgetProps().getCustomVisualStatusMatrix());
        signature.getWidgetProps().setIgnoreExistingAppearance(((SignatureWidget) source_cast).signature.getWidgetProps().getIgnoreExistingAppearance());
        caption = ((SignatureWidget) source_cast).caption;
        hint = ((SignatureWidget) source_cast).hint;
        signature.getWidgetProps().setLocked(((SignatureWidget) source_cast).signature.getWidgetProps().getLocked());
        signature.getWidgetProps().setLockedContents(((SignatureWidget) source_cast).signature.getWidgetProps().getLockedContents());
        // Offsets are copied directly. setBackgroundPosition below may overwrite them by parsing
        // the source's position string, which for a custom position carries the same two values.
        offsetX = ((SignatureWidget) source_cast).offsetX;
        offsetY = ((SignatureWidget) source_cast).offsetY;

        // Reverse of setPositionAnchor: each known anchor becomes its code from 1 to 5. ppaDefault
        // or any other value stays 0, which setPositionAnchor turns into ppaDefault.
        int anchorInProps = 0;
        TSBPDFWidgetPositionAnchor sourceAnchor = ((SignatureWidget) source_cast).anchor;
        if (sourceAnchor == TSBPDFWidgetPositionAnchor.ppaBottomLeft) {
            anchorInProps = 1;
        } else if (sourceAnchor == TSBPDFWidgetPositionAnchor.ppaBottomRight) {
            anchorInProps = 2;
        } else if (sourceAnchor == TSBPDFWidgetPositionAnchor.ppaTopLeft) {
            anchorInProps = 3;
        } else if (sourceAnchor == TSBPDFWidgetPositionAnchor.ppaTopRight) {
            anchorInProps = 4;
        } else if (sourceAnchor == TSBPDFWidgetPositionAnchor.ppaCenter) {
            anchorInProps = 5;
        }

        setPositionAnchor(anchorInProps);
        // The background position is copied as text. "center" keeps the offsets just copied, while
        // "x y" is parsed back into offsetX and offsetY and sets pbpCustom.
        setBackgroundPosition(((SignatureWidget) source_cast).getBackgroundPositionString());
    }

    /**
     * Gets the flags.
     * @return The flag bits.
     */
    public final int getFlags() {
        // Inverse of setFlags: each true property sets its bit. For example, Print and ReadOnly
        // alone give 0x18 (24).
        int value = 0;

        if (signature.getWidgetProps().getNoRotate()) {
            value |= 1;
        }
        if (signature.getWidgetProps().getNoView()) {
            value |= 2;
        }
        if (signature.getWidgetProps().getNoZoom()) {
            value |= 4;
        }
        if (signature.getWidgetProps().getPrint()) {
            value |= 8;
        }
        if (signature.getWidgetProps().getReadOnly()) {
            value |= 0x10;
        }
        if (signature.getWidgetProps().getToggleNoView()) {
            value |= 0x20;
        }

        return value;
    }

    /**
     * Sets the stretch X text.
     * @param value The value to set.
     */
    public final void setStretchXText(String value) {
        // Same rule as setStretchYText: parse first, then enable auto-stretch if either axis is
        // zero.
        signature.getWidgetProps().setStretchX(Double.parseDouble(value));
        signature.getWidgetProps().setAutoStretchBackground(((signature.getWidgetProps().getStretchX() == 0d) || (signature.getWidgetProps().getStretchY() == 0d)));
    }

    /**
     * Gets the background position string.
     */
    public final String getBackgroundPositionString() {
        // Produces the text form that setBackgroundPosition accepts: "center" for pbpCenter,
        // otherwise the offsets joined by one space. For example, offsetX 10.0 and offsetY 20.5
        // give "10.0 20.5".
        if (backgroundPosition == TSBPDFWidgetBackgroundPosition.pbpCenter) {
            return "center";
        }
        return Double.toString(offsetX) + " " + Double.toString(offsetY);
    }

    /**
     * Sets the mask data.
     * @param value The value to set.
     */
    public final void setMaskData(byte[] value) {
        // The mask type is raised to pitMask only when there is mask data and the type is neither
        // pitMask nor pitMaskInverted. Null or empty data is stored but leaves the type unchanged.
        signature.getWidgetProps().getBackground().getMaskImage().setData(SBBufferUtils.cloneArray(value));
        if ((((value != null)) 
            && (value.length > 0)) 
            && (signature.getWidgetProps().getBackground().getMaskImage().getImageType() != TSBPDFImageType.pitMaskInverted)) {
            if ((signature.getWidgetProps().getBackground().getMaskImage().getImageType() != TSBPDFImageType.pitMask)) {
                signature.getWidgetProps().getBackground().getMaskImage().setImageType(TSBPDFImageType.pitMask);
            }
        }
    }

    /**
     * Maps the position to anchor.
     * @param value The value.
     */
    public final void setPositionAnchor(int value) {
        // Codes 1 to 5 select bottom-left, bottom-right, top-left, top-right and center. 0 and any
        // unknown code fall back to ppaDefault without error.
        switch (value) {
            case 1:
                anchor = TSBPDFWidgetPositionAnchor.ppaBottomLeft;
                break;
            case 2:
                anchor = TSBPDFWidgetPositionAnchor.ppaBottomRight;
                break;
            case 3:
                anchor = TSBPDFWidgetPositionAnchor.ppaTopLeft;
                break;
            case 4:
                anchor = TSBPDFWidgetPositionAnchor.ppaTopRight;
                break;
            case 5:
                anchor = TSBPDFWidgetPositionAnchor.ppaCenter;
                break;
            default:
                anchor = TSBPDFWidgetPositionAnchor.ppaDefault;
                break;
        } 
    }

    /**
     * Sets the specified value.
     * @param value The value.
     */
    public final void setBackgroundPosition(String value) {
        // The value is trimmed and lower-cased first, so " Center " and "CENTRE" both match below.
        String val = ValueUtils.toLowerNullable(ValueUtils.trimNullable(value));

        // Null, empty, "center" or "centre" select the centred position and leave offsetX and
        // offsetY as they are.
        if (ValueUtils.isNullOrEmpty(val) || (SBStrUtils.stringEquals(val, "center", true) || SBStrUtils.stringEquals(val, "centre", true))) {
            backgroundPosition = TSBPDFWidgetBackgroundPosition.pbpCenter;
        } else {
            // Any other value must split into exactly two parts on spaces, such as "10 20.5". Any
            // other count is reported as an invalid value.
            String[] parts = SBStrUtils.stringSplit(val, ' ', true);
            if ((parts == null) || (parts.length != 2)) {
                ValueUtils.throwHexError(0x100004, "Invalid value"); 
            }
            // A part that fails to parse becomes 0 instead of failing the call. For example, "abc
            // 5" gives offsetX 0 and offsetY 5.0.
            try {
                offsetX = Double.parseDouble(parts[0]);
            }
            catch (Throwable e2) {
                offsetX = 0;
            }

            try {
                offsetY = Double.parseDouble(parts[1]);
            }
            catch (Throwable e1) {
                offsetY = 0;
            }

            // Any two-part value, even one with both parts unparsable, ends as pbpCustom.
            backgroundPosition = TSBPDFWidgetBackgroundPosition.pbpCustom;
        }
    }

}
