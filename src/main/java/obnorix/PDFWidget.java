/*
 * Wraps one SignatureWidget record and exposes its appearance settings as getter and setter pairs,
 * most of which go through widget.signature.getWidgetProps() and its background image. Every
 * setter turns an OperationException into an ObnoRixException, so callers handle one exception
 * type. Enum-valued settings are shown as plain ints: getters map library enums onto the ppa, pwbs
 * and pwit constants, while setters hand the int straight to SignatureWidget. Byte-array setters
 * pass on a copy of the caller's array, and getters return what the props hold without copying
 * here. clone copies the record through createNew and assign, and PDFWidgetList reaches the record
 * through getRecord.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.SignatureWidget;

import obnorix.Base.SBBufferUtils;
import obnorix.PDF.TElPDFImage;
import obnorix.PDF.TSBPDFImageType;
import obnorix.PDF.TSBPDFWidgetBackgroundStyle;
import obnorix.PDF.TSBPDFWidgetPositionAnchor;

public class PDFWidget implements Cloneable {
  /**
   * Codes returned by getPositionAnchor; any anchor value not listed below reads as ppaDefault
   * (0).
   */
  public static final int ppaDefault = 0;
  public static final int ppaBottomLeft = 1; // bottom-left corner
  public static final int ppaBottomRight = 2; // bottom-right corner
  public static final int ppaTopLeft = 3; // top-left corner
  public static final int ppaTopRight = 4; // top-right corner
  public static final int ppaCenter = 5; // center of the page
  /**
   * Background style codes; getBackgroundStyle returns pwbsDefault for every style other than
   * no-background and custom.
   */
  public static final int pwbsDefault = 0;
  public static final int pwbsNoBackground = 1; // no background
  public static final int pwbsCustom = 2; // custom background
  /**
   * Image type codes; getBackgroundImageType reports pwitCustom for every type that is neither
   * JPEG2000 nor JPEG.
   */
  public static final int pwitJPEG2000 = 0; // JPEG2000 image
  public static final int pwitJPEG = 1; // JPEG image
  public static final int pwitCustom = 2; // any other image type
  /**
   * Every accessor reads and writes this record; getRecord and the wrapping constructor share it
   * with PDFWidgetList without copying.
   */
  private SignatureWidget widget = null;

  // Cloneable features
  public Object clone() {
    // The copy is made with createNew and then filled by assign(source), and the result is cast
    // back to SignatureWidget so it can be wrapped in a new PDFWidget.
    SignatureWidget source = widget;
    CloneableState copy = source.createNew();
    copy.assign(source);
    return new PDFWidget((SignatureWidget)copy);
  }

  // Finalization and construction
  public PDFWidget() {
    // The no-argument constructor starts from a fresh SignatureWidget, while the internal
    // constructor further down wraps an existing one.
    widget = new SignatureWidget();
  }

  // Public fields
  public byte[] getBackgroundData() {
    // Returns the data as the background image holds it; unlike the setter, no copy is made here.
    return widget.signature.getWidgetProps().getBackground().getData();
  }
  public void setBackgroundData(byte[] value) throws ObnoRixException {
    try {
      // The caller's array is cloned first, so edits the caller later makes to its own array do
      // not reach what is passed on; null is passed on as null.
      widget.setBackgroundData(
        (value != null) ? (byte[])value.clone() : null);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public String getBackgroundHeight() {
    // The stretch is a double rendered by Double.toString, so 1.5 reads as "1.5" and 2 reads as
    // "2.0"; the setter takes text and leaves parsing to setStretchYText.
    return Double.toString(widget.signature.getWidgetProps().getStretchY());
  }
  public void setBackgroundHeight(String value) throws ObnoRixException {
    try {
      widget.setStretchYText(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public int getBackgroundImageHeight() {
    return widget.signature.getWidgetProps().getBackground().getHeight();
  }
  public void setBackgroundImageHeight(int value) throws ObnoRixException {
    try {
      // Height is set on both the background image and its mask image, which keeps their heights
      // equal after this call.
      widget.signature.getWidgetProps().getBackground().setHeight(value);
      widget.signature.getWidgetProps().getBackground().getMaskImage().setHeight(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public int getBackgroundImageType() {
    // Maps the library image type onto the pwit codes; for example pitJPEG gives 1, while any
    // other type, including the mask types, falls to pwitCustom (2).
    TSBPDFImageType imageType = widget.signature.getWidgetProps().getBackground().getImageType();
    if (imageType == TSBPDFImageType.pitJPEG2000) return pwitJPEG2000;
    if (imageType == TSBPDFImageType.pitJPEG) return pwitJPEG;
    return pwitCustom;
  }
  public void setBackgroundImageType(int value) throws ObnoRixException {
    try {
      // The raw int goes to setBgImageType without being checked here against the pwit constants.
      widget.setBgImageType(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public int getBackgroundImageWidth() {
    return widget.signature.getWidgetProps().getBackground().getWidth();
  }
  public void setBackgroundImageWidth(int value) throws ObnoRixException {
    try {
      // As with the height, the width is applied to the image and its mask together.
      widget.signature.getWidgetProps().getBackground().setWidth(value);
      widget.signature.getWidgetProps().getBackground().getMaskImage().setWidth(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public byte[] getBackgroundMask() {
    return widget.signature.getWidgetProps().getBackground().getMaskImage().getData();
  }
  public void setBackgroundMask(byte[] value) throws ObnoRixException {
    try {
      // Uses the same copy-on-set as setBackgroundData, but for the mask image bytes.
      widget.setBackgroundMaskData(
        (value != null) ? (byte[])value.clone() : null);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public String getBackgroundPosition() {
    // SignatureWidget handles the position as text in both directions, and the text format is
    // defined there.
    return widget.getBackgroundPositionString();
  }
  public void setBackgroundPosition(String value) throws ObnoRixException {
    try {
      widget.setBackgroundPositionString(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public int getBackgroundStyle() {
    // pbsNoBackground gives 1 and pbsCustom gives 2; every other style reads as pwbsDefault (0).
    TSBPDFWidgetBackgroundStyle style = widget.signature.getWidgetProps().getBackgroundStyle();
    if (style == TSBPDFWidgetBackgroundStyle.pbsNoBackground) return pwbsNoBackground;
    if (style == TSBPDFWidgetBackgroundStyle.pbsCustom) return pwbsCustom;
    return pwbsDefault;
  }
  public void setBackgroundStyle(int value) throws ObnoRixException {
    try {
      // Passes the int code to setBackgroundStyle2, while the getter does the reverse mapping from
      // the enum.
      widget.setBackgroundStyle2(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public String getBackgroundWidth() {
    // Mirrors getBackgroundHeight for the X stretch; for example, a stretch of 0.5 reads as "0.5".
    return Double.toString(widget.signature.getWidgetProps().getStretchX());
  }
  public void setBackgroundWidth(String value) throws ObnoRixException {
    try {
      widget.setStretchXText(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public boolean getCompressWidgetData() {
    return widget.signature.getWidgetProps().getCompressWidgetData();
  }
  public void setCompressWidgetData(boolean value) throws ObnoRixException {
    try {
      widget.signature.getWidgetProps().setCompressWidgetData(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public byte[] getCustomAppearance() {
    return widget.signature.getWidgetProps().getCustomAppearance();
  }
  public void setCustomAppearance(byte[] value) throws ObnoRixException {
    try {
      // The caller's array is cloned and then passed through SBBufferUtils.cloneArray before it
      // reaches the props; null input is handed to cloneArray as is.
      widget.signature.getWidgetProps().setCustomAppearance(
        SBBufferUtils.cloneArray((value != null) ? (byte[])value.clone() : null));
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public String getCustomBackgroundContentStream() {
    return widget.signature.getWidgetProps().getCustomBackgroundContentStream();
  }
  public void setCustomBackgroundContentStream(String value) throws ObnoRixException {
    try {
      widget.signature.getWidgetProps().setCustomBackgroundContentStream(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public String getCustomVisualStatusMatrix() {
    return widget.signature.getWidgetProps().getCustomVisualStatusMatrix();
  }
  public void setCustomVisualStatusMatrix(String value) throws ObnoRixException {
    try {
      widget.signature.getWidgetProps().setCustomVisualStatusMatrix(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public String getDateFormat() {
    return widget.signature.getWidgetProps().getDateCaptionFormat();
  }
  public void setDateFormat(String value) throws ObnoRixException {
    try {
      widget.signature.getWidgetProps().setDateCaptionFormat(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public String getFontName() {
    // The font name is a field on the record itself, not on the signature's widget props like most
    // settings here.
    return widget.fontName;
  }
  public void setFontName(String value) throws ObnoRixException {
    try {
      widget.fontName = value;
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public String getHeader() {
    return widget.signature.getWidgetProps().getHeader();
  }
  public void setHeader(String value) throws ObnoRixException {
    try {
      widget.signature.getWidgetProps().setHeader(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public boolean getHideDefaultText() {
    return widget.signature.getWidgetProps().getHideDefaultText();
  }
  public void setHideDefaultText(boolean value) throws ObnoRixException {
    try {
      widget.signature.getWidgetProps().setHideDefaultText(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public boolean getIgnoreExistingAppearance() {
    return widget.signature.getWidgetProps().getIgnoreExistingAppearance();
  }
  public void setIgnoreExistingAppearance(boolean value) throws ObnoRixException {
    try {
      widget.signature.getWidgetProps().setIgnoreExistingAppearance(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public boolean getInvertMask() {
    // True only when the mask image type is pitMaskInverted; any other mask type reads as false,
    // not just pitMask.
    return widget.signature.getWidgetProps().getBackground().getMaskImage().getImageType() == TSBPDFImageType.pitMaskInverted;
  }
  public void setInvertMask(boolean value) throws ObnoRixException {
    try {
      TElPDFImage maskImage = widget.signature.getWidgetProps().getBackground().getMaskImage();
      // Setting false always writes pitMask, so any earlier mask type is replaced whichever value
      // is passed.
      maskImage.setImageType(value ? TSBPDFImageType.pitMaskInverted : TSBPDFImageType.pitMask);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public boolean getInvisible() {
    // Invisibility is read from the signature itself, not from its widget props.
    return widget.signature.getInvisible();
  }
  public void setInvisible(boolean value) throws ObnoRixException {
    try {
      widget.signature.setInvisible(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public String getPagesToPlaceOn() {
    // The pages-to-place-on value is kept in the record's caption field, and both the getter and
    // the setter use that same field.
    return widget.caption;
  }
  public void setPagesToPlaceOn(String value) throws ObnoRixException {
    try {
      widget.caption = value;
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public int getPositionAnchor() {
    TSBPDFWidgetPositionAnchor anchor = widget.positionAnchor;
    // Maps each anchor enum to the ppa constant with the same literal value, so ppaTopLeft gives
    // 3; any unlisted value gives 0.
    return (anchor == TSBPDFWidgetPositionAnchor.ppaBottomLeft) ? 1 :
           (anchor == TSBPDFWidgetPositionAnchor.ppaBottomRight) ? 2 :
           (anchor == TSBPDFWidgetPositionAnchor.ppaTopLeft) ? 3 :
           (anchor == TSBPDFWidgetPositionAnchor.ppaTopRight) ? 4 :
           (anchor == TSBPDFWidgetPositionAnchor.ppaCenter) ? 5 :
           0;
  }
  public void setPositionAnchor(int value) throws ObnoRixException {
    try {
      // The int is passed to the record's setPositionAnchor, whereas the getter reads the
      // positionAnchor enum field directly.
      widget.setPositionAnchor(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public int getRenderOptions() {
    // Render options are an int on the record and pass through both ways unchanged.
    return widget.getRenderOptions();
  }
  public void setRenderOptions(int value) throws ObnoRixException {
    try {
      widget.setRenderOptions(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public int getRotate() {
    return widget.signature.getWidgetProps().getRotate();
  }
  public void setRotate(int value) throws ObnoRixException {
    try {
      widget.signature.getWidgetProps().setRotate(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public boolean getShowDate() {
    // Show date is backed by the props' show-timestamp flag.
    return widget.signature.getWidgetProps().getShowTimestamp();
  }
  public void setShowDate(boolean value) throws ObnoRixException {
    try {
      widget.signature.getWidgetProps().setShowTimestamp(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public boolean getShowVisualStatus() {
    return widget.signature.getWidgetProps().getShowVisualStatus();
  }
  public void setShowVisualStatus(boolean value) throws ObnoRixException {
    try {
      widget.signature.getWidgetProps().setShowVisualStatus(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public String getSignerCaption() {
    return widget.signature.getWidgetProps().getSignerCaption();
  }
  public void setSignerCaption(String value) throws ObnoRixException {
    try {
      widget.signature.getWidgetProps().setSignerCaption(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public String getSignerInfo() {
    return widget.signature.getWidgetProps().getSignerInfo();
  }
  public void setSignerInfo(String value) throws ObnoRixException {
    try {
      widget.signature.getWidgetProps().setSignerInfo(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }

  /**
   * The algorithm caption and info follow the same props-backed pattern as the signer caption and
   * info.
   */
  public String getAlgorithmCaption() {return widget.signature.getWidgetProps().getAlgorithmCaption();}
  public String getAlgorithmInfo() {return widget.signature.getWidgetProps().getAlgorithmInfo();}

  public void setAlgorithmCaption(String value) throws ObnoRixException {
    try {
      widget.signature.getWidgetProps().setAlgorithmCaption(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }
  public void setAlgorithmInfo(String value) throws ObnoRixException {
    try {
      widget.signature.getWidgetProps().setAlgorithmInfo(value);
    } catch (OperationException _e) {throw new ObnoRixException(_e);}
  }

  // Internal
  public PDFWidget(SignatureWidget widget) {
    // Wraps the given record without copying it, so this wrapper and the caller share it;
    // PDFWidgetList.wrap builds its wrappers this way.
    this.widget = widget;
  }
  public SignatureWidget getRecord() {
    // Returns the wrapped record itself, which PDFWidgetList.unwrap uses to turn wrappers back
    // into records.
    return widget;
  }
}
