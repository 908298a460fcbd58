/*
 * Keeps a mail message as plain fields and string lists (addresses, plain and HTML bodies, custom
 * headers, attachments) and turns them into the part tree of an owned TElMessage when it is saved.
 * saveToStream and saveToText each call prepareForSaving first. That method clears the message and
 * rebuilds its body parts, address headers and attachment parts from the fields, and the message
 * is then assembled into bytes. When a TElDomainKeysSigner is set, those bytes go through dkSign,
 * which puts the signer's header lines in front of the message text. Destroy frees the
 * attachments, the lists and the message that the constructor created.
 */
package obnorix.MIME;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElSimpleMIMEMessage extends TSBBaseObject
{
  /**
   * Created in the constructor and rebuilt by every prepareForSaving call, so part-level edits
   * made through getMessage are lost on the next save. The charset and encoding settings are kept,
   * because they are restored after each rebuild.
   */
  protected TElMessage FMessage;
  /**
   * Holds TElSimpleMIMEAttachment objects; deleteAttachment and Destroy free the entries.
   */
  protected ArrayList FAttachments;
  protected TElStringList FBCC;
  protected TElStringList FBodyHTML;
  protected TElStringList FBodyPlain;
  protected TElStringList FCC;
  protected TElStringList FCustomHeaders;
  protected TElStringList FTo;
  /**
   * Null unless set; when non-null, both save methods route the assembled bytes through dkSign.
   */
  protected TElDomainKeysSigner FDomainKeysSigner;
  protected String FFrom;
  protected String FInReplyTo;
  /**
   * Only stored and returned here; prepareForSaving picks the HTML layout from whether FBodyHTML
   * has lines, not from this flag.
   */
  protected boolean FIsHTML;
  protected String FReplyTo;
  protected TElMIMEMessagePriority FPriority;
  protected String FSender;
  protected boolean FRequestReadReceipt;
  protected boolean FRequestDeliveryReceipt;
  protected String FSubject;
  protected String FXMailer;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  /**
   * Each attachment is taken out of the list and its slot set to null before it is freed, and only
   * then are the list itself, the string lists and FMessage freed. The signer set through
   * setDomainKeysSigner is not among the objects freed here.
   */
  @Override
  public void Destroy()
  {
    int last = FAttachments.getCount() - 1;
    if (last >= 0)
    {
      // Starting at -1 and pre-incrementing visits indexes 0..last; the outer check skips the loop
      // for an empty list.
      int i = -1;
      do
      {
        i++;
        TElSimpleMIMEAttachment item = (TElSimpleMIMEAttachment) FAttachments.getItem(i);
        FAttachments.setItem(i, null);
        TElSimpleMIMEAttachment attachment = item;
        // freeAndNil takes a one-element holder array; the variable is then re-read from the
        // holder so it takes whatever value freeAndNil leaves there. The same pattern repeats for
        // every field below.
        Object[] attachmentRef = {attachment};
        SBUtils.freeAndNil(attachmentRef);
        attachment = (TElSimpleMIMEAttachment) attachmentRef[0];
      }      while (last > i);
    }
    Object[] attachmentsRef = {FAttachments};
    SBUtils.freeAndNil(attachmentsRef);
    FAttachments = (ArrayList) attachmentsRef[0];
    Object[] bccRef = {FBCC};
    SBUtils.freeAndNil(bccRef);
    FBCC = (TElStringList) bccRef[0];
    Object[] bodyHTMLRef = {FBodyHTML};
    SBUtils.freeAndNil(bodyHTMLRef);
    FBodyHTML = (TElStringList) bodyHTMLRef[0];
    Object[] bodyPlainRef = {FBodyPlain};
    SBUtils.freeAndNil(bodyPlainRef);
    FBodyPlain = (TElStringList) bodyPlainRef[0];
    Object[] ccRef = {FCC};
    SBUtils.freeAndNil(ccRef);
    FCC = (TElStringList) ccRef[0];
    Object[] customHeadersRef = {FCustomHeaders};
    SBUtils.freeAndNil(customHeadersRef);
    FCustomHeaders = (TElStringList) customHeadersRef[0];
    Object[] toRef = {FTo};
    SBUtils.freeAndNil(toRef);
    FTo = (TElStringList) toRef[0];
    Object[] messageRef = {FMessage};
    SBUtils.freeAndNil(messageRef);
    FMessage = (TElMessage) messageRef[0];
    super.Destroy();
  }
  
  /**
   * Every list and FMessage is created here, so the getters never return null for them, while the
   * plain String fields other than FXMailer start as null.
   */
  public TElSimpleMIMEMessage()
  {
    super();
    FMessage = new TElMessage(SBStrUtils.EmptyString);
    FAttachments = new ArrayList();
    FBCC = new TElStringList();
    FBodyHTML = new TElStringList();
    FBodyPlain = new TElStringList();
    FCC = new TElStringList();
    FCustomHeaders = new TElStringList();
    FTo = new TElStringList();
    FPriority = TElMIMEMessagePriority.mpNormal;
    FXMailer = SBStrUtils.EmptyString;
  }
  
  public final int indexOfAttachment(TElSimpleMIMEAttachment value)
  {
    int result = 0;
      result = FAttachments.indexOf(value);
    return result;
  }
  
  /**
   * Appends a new, empty attachment and returns its index; the caller fills it in through
   * getAttachment(index).
   */
  public final int addAttachment()
  {
    int result = 0;
    TElSimpleMIMEAttachment attachment = null;
    attachment = new TElSimpleMIMEAttachment();
      result = FAttachments.add_2(attachment);
    return result;
  }
  
  /**
   * Only takes the attachment out of the list without freeing it, unlike deleteAttachment.
   */
  public final void removeAttachment(TElSimpleMIMEAttachment value)
  {
      FAttachments.remove(value);
  }
  
  /**
   * Reads the item before removeAt so it can still be freed after it leaves the list.
   */
  public final void deleteAttachment(int index)
  {
    TElSimpleMIMEAttachment attachment = null;
      attachment = (TElSimpleMIMEAttachment) FAttachments.getItem(index);
      FAttachments.removeAt(index);
      Object[] attachmentRef = {attachment};
      SBUtils.freeAndNil(attachmentRef);
      attachment = (TElSimpleMIMEAttachment) attachmentRef[0];
  }
  
  /**
   * message is a one-element in/out holder: element 0 comes in as the assembled bytes and is
   * replaced with the signature header text followed by the original text. Any nonzero code from
   * the signer raises EElMIMEError carrying that code.
   */
  public final void dkSign(byte[][] message)
  {
    String strMessage = SBUtils.stringOfBytes(message[0]);
    try
    {
      TElStringList sl = null;
      // The signer first takes in the whole message text; only when that succeeds does sign write
      // its header lines into sl.
      int res = FDomainKeysSigner.processMessage(strMessage);
      if (res != 0)
        throw new EElMIMEError(res, "DomainKeys signing failed due to error %d", res);
      
      sl = new TElStringList();
      try
      {
        res = FDomainKeysSigner.sign(sl);
        if (res != 0)
          throw new EElMIMEError(res, "DomainKeys signing failed due to error %d", res);
        
        // The signature header lines are placed in front of the message text
        String[] signed = new String[1];
        ArrayHelper.initStrings(signed, 0);
        signed[0] = "";
        // With sl holding one header line, the result is that line followed directly by the
        // unchanged message text.
        ArrayHelper.concatStrings(sl.getText(), strMessage, signed);
        message[0] = SBUtils.bytesOfString(signed[0]);
      }
      finally
      {
        Object[] slRef = {sl};
        SBUtils.freeAndNil(slRef);
        sl = (TElStringList) slRef[0];
      }
    }
    finally
    {
      // Runs even when signing throws, so the working string is always handed to releaseString.
      String[] strRef = new String[1];
      ArrayHelper.initStrings(strRef, 0);
      strRef[0] = strMessage;
      SBUtils.releaseString(strRef);
    }
  }
  
  public final void setAttachEncoding(String value)
  {
      FMessage.setAttachEncoding(value);
  }
  
  public final String getAttachEncoding()
  {
    String result = null;
      result = FMessage.getAttachEncoding();
    return result;
  }
  
  public final TElSimpleMIMEAttachment getAttachment(int index)
  {
    TElSimpleMIMEAttachment result = null;
      result = (TElSimpleMIMEAttachment) FAttachments.getItem(index);
    return result;
  }
  
  public final int getAttachmentCount()
  {
    int result = 0;
      result = FAttachments.getCount();
    return result;
  }
  
  /**
   * Returns the owned list itself, so adding to it changes what the next save writes; the same
   * holds for the other list getters.
   */
  public TElStringList getBCC()
  {
    TElStringList result = null;
      result = FBCC;
    return result;
  }
  
  public final void setBodyEncoding(String value)
  {
      FMessage.setBodyEncoding(value);
  }
  
  public final String getBodyEncoding()
  {
    String result = null;
      result = FMessage.getBodyEncoding();
    return result;
  }
  
  public TElStringList getBodyHTML()
  {
    TElStringList result = null;
      result = FBodyHTML;
    return result;
  }
  
  public TElStringList getBodyPlain()
  {
    TElStringList result = null;
      result = FBodyPlain;
    return result;
  }
  
  public TElStringList getCC()
  {
    TElStringList result = null;
      result = FCC;
    return result;
  }
  
  public final void setCharset(String value)
  {
      FMessage.setCharset(value);
  }
  
  public final String getCharset()
  {
    String result = null;
      result = FMessage.getCharset();
    return result;
  }
  
  public TElStringList getCustomHeaders()
  {
    TElStringList result = null;
      result = FCustomHeaders;
    return result;
  }
  
  public TElDomainKeysSigner getDomainKeysSigner()
  {
    TElDomainKeysSigner result = null;
      result = FDomainKeysSigner;
    return result;
  }
  
  /**
   * Passing null turns signing off for later saves.
   */
  public final void setDomainKeysSigner(TElDomainKeysSigner value)
  {
      FDomainKeysSigner = value;
  }
  
  public String getFrom()
  {
    String result = null;
      result = FFrom;
    return result;
  }
  
  public final void setHeaderEncoding(TElHeaderEncoding value)
  {
      FMessage.setHeaderEncoding(value);
  }
  
  public final TElHeaderEncoding getHeaderEncoding()
  {
    TElHeaderEncoding result = TElHeaderEncoding.heAutoDetect;
      result = FMessage.getHeaderEncoding();
    return result;
  }
  
  public String getInReplyTo()
  {
    String result = null;
      result = FInReplyTo;
    return result;
  }
  
  public boolean getIsHTML()
  {
    boolean result = false;
      result = FIsHTML;
    return result;
  }
  
  public final TElMessage getMessage()
  {
    TElMessage result = null;
      result = FMessage;
    return result;
  }
  
  public TElMIMEMessagePriority getPriority()
  {
    TElMIMEMessagePriority result = TElMIMEMessagePriority.mpLowest;
      result = FPriority;
    return result;
  }
  
  public String getReplyTo()
  {
    String result = null;
      result = FReplyTo;
    return result;
  }
  
  public boolean getRequestDeliveryReceipt()
  {
    boolean result = false;
      result = FRequestDeliveryReceipt;
    return result;
  }
  
  public boolean getRequestReadReceipt()
  {
    boolean result = false;
      result = FRequestReadReceipt;
    return result;
  }
  
  public String getSender()
  {
    String result = null;
      result = FSender;
    return result;
  }
  
  public String getSubject()
  {
    String result = null;
      result = FSubject;
    return result;
  }
  
  public TElStringList getTo_()
  {
    TElStringList result = null;
      result = FTo;
    return result;
  }
  
  /**
   * The owned list is kept and assign is called on it, so FTo is never swapped for the caller's
   * list object.
   */
  public final void setTo(TElStringList value)
  {
      FTo.assign(value);
  }
  
  /**
   * Same as setTo; both names lead to the same assign call.
   */
  public final void setTo_(TElStringList value)
  {
    setTo(value);
  }

  
  public String getXMailer()
  {
    String result = null;
      result = FXMailer;
    return result;
  }
  
  public final void setBCC(TElStringList value)
  {
      FBCC.assign(value);
  }
  
  public final void setBodyHTML(TElStringList value)
  {
      FBodyHTML.assign(value);
  }
  
  public final void setBodyPlain(TElStringList value)
  {
      FBodyPlain.assign(value);
  }
  
  public final void setCC(TElStringList value)
  {
      FCC.assign(value);
  }
  
  public final void setCustomHeaders(TElStringList value)
  {
      FCustomHeaders.assign(value);
  }
  
  public void setFrom(String value)
  {
      FFrom = value;
  }
  
  public void setInReplyTo(String value)
  {
      FInReplyTo = value;
  }
  
  public void setIsHTML(boolean value)
  {
      FIsHTML = value;
  }
  
  public void setPriority(TElMIMEMessagePriority value)
  {
      FPriority = value;
  }
  
  public void setReplyTo(String value)
  {
      FReplyTo = value;
  }
  
  public void setRequestDeliveryReceipt(boolean value)
  {
      FRequestDeliveryReceipt = value;
  }
  
  public void setRequestReadReceipt(boolean value)
  {
      FRequestReadReceipt = value;
  }
  
  public void setSender(String value)
  {
      FSender = value;
  }
  
  public void setSubject(String value)
  {
      FSubject = value;
  }
  
  public void setXMailer(String value)
  {
      FXMailer = value;
  }
  
  /**
   * Writes FMessage in its current state; callers run prepareForSaving before it.
   */
  public int doAssemble(TElStream stream)
  {
    int result = 0;
      result = FMessage.assembleMessage(stream, false);
    return result;
  }
  
  /**
   * The body shape depends on which body lists have lines. With only one of them filled, or
   * neither, a single text part is used, and it is HTML when FBodyHTML has lines. With both
   * filled, a multipart/alternative holds the plain part first and then the HTML part. Any
   * attachment entry wraps that in multipart/mixed. Addresses are added with an empty display
   * name.
   */
  public final void prepareForSaving()
  {
    TElMessagePart mp = null;
    TElPlainTextPart body = null;
    TElPlainTextPart htmlPart = null;
    TElHeaderEncoding he = TElHeaderEncoding.heAutoDetect;
    String cs = "";
    String be = "";
    String ats = "";
    TElMessagePart newPart = null;
    int i = -1;
    int last = 0;
    String s = "";
    int p1 = 0;
    int p2 = 0;
    TElSimpleMIMEAttachment att = null;

      // These four settings are read before clear(true) and written back after the new main part
      // is set, so the rebuilt message carries the same values as before.
      he = FMessage.getHeaderEncoding();
      cs = FMessage.getCharset();
      be = FMessage.getBodyEncoding();
      ats = FMessage.getAttachEncoding();
      FMessage.clear(true);
      // Example: plain has 3 lines and HTML has 0, so one plain part is built; plain 0 and HTML 2
      // gives one part with subtype html; both 0 gives a plain part with empty text.
      if ((FBodyPlain.getCount() == 0) || (FBodyHTML.getCount() == 0))
      {
        body = new TElPlainTextPart(FMessage, null);
        mp = body;
        if (FBodyHTML.getCount() != 0)
        {
          body.setContentSubtype("html", false);
          body.setText(FBodyHTML.getText());
        }
        else
        {
          body.setText(FBodyPlain.getText());
        }
      }
      else
      {
        TElMultiPartList alternativePart = new TElMultiPartList(FMessage, null);
        mp = alternativePart;
        alternativePart.setContentSubtype("alternative", false);
        body = new TElPlainTextPart(FMessage, alternativePart);
        alternativePart.addPart(body, false, -1);
        body.setText(FBodyPlain.getText());
        htmlPart = new TElPlainTextPart(FMessage, alternativePart);
        alternativePart.addPart(htmlPart, false, -1);
        htmlPart.setContentSubtype("html", false);
        htmlPart.setText(FBodyHTML.getText());
      }
      // The mixed wrapper is created whenever the list is non-empty, even if every attachment
      // later turns out to have no content stream.
      if (FAttachments.getCount() != 0)
      {
        TElMultiPartList mixedPartake = new TElMultiPartList(FMessage, null);
        mixedPartake.addPart(mp, false, -1);
        mixedPartake.setContentSubtype("mixed", false);
        mp = mixedPartake;
      }
      // mp is now the outermost part, so custom headers and attachment parts added below go on it.
      FMessage.setMainPart(mp, false);
      FMessage.setHeaderEncoding(he);
      FMessage.setCharset(cs);
      FMessage.setBodyEncoding(be);
      FMessage.setAttachEncoding(ats);
      // The address lists are cleared and filled again on every call, so repeated saves do not
      // pile up entries.
      FMessage.getFrom().clear();
      // The body parts are already in place when this throws, so FMessage is left partly rebuilt.
      if (SBStrUtils.stringIsEmpty(FFrom))
        throw new EElMIMEError(161793, "Mandatory field %s is empty", "From");
      
      FMessage.getFrom().addAddress(SBStrUtils.EmptyString, FFrom);
      FMessage.getSender().clear();
      if (!SBStrUtils.stringIsEmpty(FSender))
        FMessage.getSender().addAddress(SBStrUtils.EmptyString, FSender);
      
      FMessage.getTo_().clear();
      if (FTo.getCount() > 0)
      {
        last = FTo.getCount() - 1;
        if (last >= 0)
        {
          int index = -1;
          do
          {
            index++;
            FMessage.getTo_().addAddress(SBStrUtils.EmptyString, FTo.getString(index));}         while (last > index);
        }
      }
      FMessage.getCC().clear();
      if (FCC.getCount() > 0)
      {
        last = FCC.getCount() - 1;
        if (last >= 0)
        {
          int index = -1;
          do
          {
            index++;
            FMessage.getCC().addAddress(SBStrUtils.EmptyString, FCC.getString(index));}         while (last > index);
        }
      }
      FMessage.getBCC().clear();
      if (FBCC.getCount() > 0)
      {
        last = FBCC.getCount() - 1;
        if (last >= 0)
        {
          int index = -1;
          do
          {
            index++;
            FMessage.getBCC().addAddress(SBStrUtils.EmptyString, FBCC.getString(index));}         while (last > index);
        }
      }
      FMessage.getReplyTo().clear();
      if (!(SBStrUtils.stringIsEmpty(FReplyTo)))
        FMessage.getReplyTo().addAddress(SBStrUtils.EmptyString, FReplyTo);
      
      FMessage.setInReplyTo(FInReplyTo);
      FMessage.setSubject(FSubject);
      FMessage.setPriority(FPriority);
      FMessage.setRequestReadReceipt(FRequestReadReceipt);
      FMessage.setRequestDeliveryReceipt(FRequestDeliveryReceipt);
      // X-Mailer goes on the main part's header and is skipped when the field is empty.
      if (!(SBStrUtils.stringIsEmpty(FXMailer)))
        FMessage.getMainPart().setFieldValue("X-Mailer", FXMailer, true);
      
      // Each custom header line is split at the first ':' or '=', whichever comes first
      last = FCustomHeaders.getCount() - 1;
      // Example: "X-Tag: a=b" has ':' before '=', so the name is "X-Tag" and the value is "a=b"
      // with leading spaces trimmed. A line with neither separator, or with one only at the first
      // character, adds no field.
      if (last >= 0)
      {
        int index = -1;
        do
        {
          index++;
          s = FCustomHeaders.getString(index);
          p1 = SBStrUtils.stringIndexOf(s, (char) 58);
          p2 = SBStrUtils.stringIndexOf(s, (char) 61);
          // A position below 1 counts as not found; when both are found, the earlier one wins.
          if ((p1 >= 1) && ((p2 < 1) || (p1 < p2)))
            mp.getHeader().addField(SBStrUtils.stringSubstring(s, 1, p1 - 1), SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(s, p1 + 1)), false);
          else
            if ((p2 >= 1) && ((p1 < 1) || (p2 < p1)))
              mp.getHeader().addField(SBStrUtils.stringSubstring(s, 1, p2 - 1), SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(s, p2 + 1)), false);
        }        while (last > index);
      }
      // i still holds the -1 it was declared with, so the loop visits indexes 0..last.
      last = FAttachments.getCount() - 1;
      if (last >= 0)
      {
        do
        {
          i++;
          att = (TElSimpleMIMEAttachment) FAttachments.getItem(i);
          // An attachment with no content stream is skipped without any error.
          if (!(att.getContentStream() == null))
          {
            newPart = new TElMessagePart(FMessage, mp);
            mp.addPart(newPart);
            // The attachment name is written both as the Content-Type name and as the
            // Content-Disposition filename.
            newPart.getHeader().addField("Content-Type", att.getContentType(), true).addParam("name", att.getName());
            newPart.getHeader().addField("Content-Disposition", att.getContentDisposition(), true).addParam("filename", att.getName());
            if (!(SBStrUtils.stringIsEmpty(att.getContentId())))
              newPart.getHeader().addField("Content-ID", att.getContentId(), true);
            
            // Every attachment gets the message-level attach encoding, not a setting of its own.
            newPart.getHeader().addField("Content-Transfer-Encoding", getAttachEncoding(), true);
            // The stream is rewound so setData reads it from the start, and its full size is
            // passed as an int.
            att.getContentStream().setPosition(0);
            newPart.setData(att.getContentStream(), (int) SBStreams.streamSize(att.getContentStream()), true);
          }        }        while (last > i);
      }
  }
  
  /**
   * Always rebuilds the message first, so its output reflects the current field values.
   */
  public final void saveToStream(TElStream s)
  {
    byte[] message = new byte[0];
    int res = 0;
    TElMemoryStream ms = null;

      prepareForSaving();
      // Signing needs the whole text, so the message is assembled into memory first; without a
      // signer it is written straight to s.
      if (getDomainKeysSigner() != null)
      {
        ms = null;
        try
        {
          ms = new TElMemoryStream();
          res = doAssemble(ms);
          if (res != 0)
            throw new EElMIMEError(res, "Message could not be assembled due to error %d", res);
          
          ms.setPosition(0);
          // A buffer sized from the stream is resized into message, which is then filled by one
          // read from position 0.
          byte[] buffer = new byte[(int) SBStreams.streamSize(ms)];
          message = (byte[]) ArrayHelper.resizeArray(message, buffer, false, true);
          ms.read(message, 0, ((message != null) ? message.length : 0));
          byte[][] messageRef = new byte[1][];
          ArrayHelper.initByteArrays(messageRef, 0);
          messageRef[0] = message;
          // dkSign replaces the holder's element, so message is re-read before it is written out.
          dkSign(messageRef);
          message = messageRef[0];
          s.write(message, 0, ((message != null) ? message.length : 0));
        }
        finally
        {
          // Runs whether or not assembly or signing throws, releasing the byte array and freeing
          // the memory stream.
          byte[][] releaseRef = new byte[1][];
          ArrayHelper.initByteArrays(releaseRef, 0);
          releaseRef[0] = message;
          SBUtils.releaseArray(releaseRef);
          Object[] msRef = {ms};
          SBUtils.freeAndNil(msRef);
          ms = (TElMemoryStream) msRef[0];
        }
      }
      else
      {
        // A nonzero assembly code raises EElMIMEError with that code.
        res = doAssemble(s);
        if (res != 0)
          throw new EElMIMEError(res, "Message could not be assembled due to error %d", res);
        
      }
  }
  
  /**
   * Unlike saveToStream, this always assembles into memory, because the result is needed as text
   * for sl.
   */
  public final void saveToText(TElStringList sl)
  {
    byte[] message = new byte[0];
    int res = 0;
    TElMemoryStream ms = null;

      prepareForSaving();
      try
      {
        ms = null;
        try
        {
          ms = new TElMemoryStream();
          res = doAssemble(ms);
          if (res != 0)
            throw new EElMIMEError(res, "Message could not be assembled due to error %d", res);
          
          ms.setPosition(0);
          byte[] buffer = new byte[(int) SBStreams.streamSize(ms)];
          message = (byte[]) ArrayHelper.resizeArray(message, buffer, false, true);
          ms.read(message, 0, ((message != null) ? message.length : 0));
        }
        finally
        {
          Object[] msRef = {ms};
          SBUtils.freeAndNil(msRef);
          ms = (TElMemoryStream) msRef[0];
        }
        // Signing happens after the memory stream has been freed, working only on the byte copy.
        if (!(getDomainKeysSigner() == null))
        {
          byte[][] messageRef = new byte[1][];
          ArrayHelper.initByteArrays(messageRef, 0);
          messageRef[0] = message;
          dkSign(messageRef);
          message = messageRef[0];
        }
        // Replaces the whole content of sl with the assembled, and possibly signed, text.
        sl.setText(SBUtils.stringOfBytes(message));
      }
      finally
      {
        // Runs even if assembly throws, so the byte array is always handed to releaseArray.
        byte[][] releaseRef = new byte[1][];
        ArrayHelper.initByteArrays(releaseRef, 0);
        releaseRef[0] = message;
        SBUtils.releaseArray(releaseRef);
      }
  }
  
}
