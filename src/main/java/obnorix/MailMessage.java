/*
 * Wraps one MailMessageFields and exposes its headers and bodies as strings. Address headers are
 * stored as lists: getters join them with formatAddressList, and setters clear the list on an
 * empty value or fill it via parseAddressList. Dates are formatted and parsed by ValueUtils, and
 * setting the date or ID also raises a has-flag on the fields. Failures surface as
 * ObnoRixException, declared by every setter except setPriority.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.MailMessageFields;
import app.signing.OperationException;
import app.signing.ValueUtils;

public class MailMessage implements Cloneable {
  /**
   * Priority levels 0 to 4, lowest to highest; setPriority accepts exactly this range.
   */
  public static final int mpLowest = 0;

  public static final int mpLow = 1;

  public static final int mpNormal = 2;

  public static final int mpHigh = 3;

  public static final int mpHighest = 4;

  /**
   * Owned by this wrapper unless passed to the constructor or read via getDelegate, in which case
   * changes are shared with that caller.
   */
  private MailMessageFields delegate;

  public MailMessage() {
    delegate = new MailMessageFields();
  }

  @Override public Object clone() {
    CloneableState copy = delegate.newInstance();
    copy.assign(delegate);
    // The copy gets the original's state through assign and is wrapped anew, so the clone doesn't
    // share the original's fields object.
    return new MailMessage((MailMessageFields) copy);
  }

  public int getAttachmentCount() {
    // Counts the entries of parts.items, the only attachment data this class exposes.
    return delegate.parts.items.size();
  }

  public String getBcc() {
    // Joins the bcc entries into one string; the getters for cc, from, replyTo, sendTo and sender
    // do the same with their lists.
    return MailMessageFields.formatAddressList(delegate.bcc);
  }

  public String getCc() {
    return MailMessageFields.formatAddressList(delegate.cc);
  }

  public String getComments() {
    return delegate.comments;
  }

  public String getDate() {
    // Formats the stored date whether or not hasDate has been raised by setDate.
    return ValueUtils.formatDateTime(delegate.date);
  }

  public boolean getDeliveryReceipt() {
    return delegate.deliveryReceipt;
  }

  public String getFrom() {
    return MailMessageFields.formatAddressList(delegate.from);
  }

  public String getHtmlText() {
    return delegate.htmlText;
  }

  public String getID() {
    return delegate.messageId;
  }

  public String getInReplyTo() {
    return delegate.inReplyTo;
  }

  public String getKeywords() {
    return delegate.keywords;
  }

  public String getMailer() {
    return delegate.mailer;
  }

  public String getPlainText() {
    return delegate.plainText;
  }

  public int getPriority() {
    // Returns the raw level; compare it against the mp constants.
    return delegate.priority;
  }

  public boolean getReadReceipt() {
    return delegate.readReceipt;
  }

  public String getReferences() {
    return delegate.references;
  }

  public String getReplyTo() {
    return MailMessageFields.formatAddressList(delegate.replyTo);
  }

  public String getReturnPath() {
    return delegate.returnPath;
  }

  public String getSendTo() {
    return MailMessageFields.formatAddressList(delegate.sendTo);
  }

  public String getSender() {
    return MailMessageFields.formatAddressList(delegate.sender);
  }

  public String getSubject() {
    return delegate.subject;
  }

  public void setBcc(String value) throws ObnoRixException {
    try {
      // A value that ValueUtils.isEmpty accepts empties the list instead of being parsed; setCc,
      // setFrom, setReplyTo and setSendTo follow the same rule.
      if (ValueUtils.isEmpty(value)) {
        delegate.bcc.clearAll();
      } else {
        // The parsed addresses go into the existing bcc list object; the field itself is not
        // reassigned.
        MailMessageFields.parseAddressList(value, delegate.bcc);
      }
    } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setCc(String value) throws ObnoRixException {
    try {
      if (ValueUtils.isEmpty(value)) {
        delegate.cc.clearAll();
      } else {
        MailMessageFields.parseAddressList(value, delegate.cc);
      }
    } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setComments(String value) throws ObnoRixException {
    try { delegate.comments = value; } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setDate(String value) throws ObnoRixException {
    try {
      delegate.date = ValueUtils.parseDateTime(value);
      // Set only after parsing succeeds, so a bad date string leaves both the date and the flag as
      // they were.
      delegate.hasDate = true;
    } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setDeliveryReceipt(boolean value) throws ObnoRixException {
    try { delegate.deliveryReceipt = value; } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setFrom(String value) throws ObnoRixException {
    try {
      if (ValueUtils.isEmpty(value)) {
        delegate.from.clearAll();
      } else {
        MailMessageFields.parseAddressList(value, delegate.from);
      }
    } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setHtmlText(String value) throws ObnoRixException {
    try { delegate.htmlText = value; } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setID(String value) throws ObnoRixException {
    try {
      delegate.messageId = value;
      // Any assigned value, null included, marks the ID as set.
      delegate.hasId = true;
    } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setInReplyTo(String value) throws ObnoRixException {
    try { delegate.inReplyTo = value; } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setKeywords(String value) throws ObnoRixException {
    try { delegate.keywords = value; } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setPlainText(String value) throws ObnoRixException {
    try { delegate.plainText = value; } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  /**
   * This declares no throws, so a range error leaves as an undeclared ObnoRixException.
   * Example: 5 or -1 is rejected, while 0 to 4 is accepted.
   */
  public void setPriority(int value) {
    try {
      if (value < 0 || value > 4) {
        // raiseError always throws
        ValueUtils.raiseError(1048580, "Unsupported mail message priority");
        throw null;
      }
      // Reached only for values within the mp constants' range.
      delegate.priority = value;
    } catch (OperationException e) { throw sneakyThrow(
        new ObnoRixException(e)); }
  }

  public void setReadReceipt(boolean value) throws ObnoRixException {
    try { delegate.readReceipt = value; } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setReferences(String value) throws ObnoRixException {
    try { delegate.references = value; } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setReplyTo(String value) throws ObnoRixException {
    try {
      if (ValueUtils.isEmpty(value)) {
        delegate.replyTo.clearAll();
      } else {
        MailMessageFields.parseAddressList(value, delegate.replyTo);
      }
    } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setReturnPath(String value) throws ObnoRixException {
    try { delegate.returnPath = value; } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setSendTo(String value) throws ObnoRixException {
    try {
      if (ValueUtils.isEmpty(value)) {
        delegate.sendTo.clearAll();
      } else {
        MailMessageFields.parseAddressList(value, delegate.sendTo);
      }
    } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setSubject(String value) throws ObnoRixException {
    try { delegate.subject = value; } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public MailMessage(MailMessageFields delegate) {
    this.delegate = delegate;
  }

  public MailMessageFields getDelegate() {
    return delegate;
  }

  public void setSender(String value) throws ObnoRixException {
    // Delegates to MailMessageFields.setSender with no empty-value check here, unlike the other
    // address setters; getSender still formats the sender list with formatAddressList.
    try { delegate.setSender(value); } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  /**
   * T is inferred as RuntimeException at the call in setPriority, letting the checked
   * ObnoRixException through without a throws clause.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T {
    throw (T) exception;
  }
}
