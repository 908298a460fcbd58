package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.SSHTermData;
import app.signing.ValueUtils;

/**
 * This wraps a SSHTermData. Every getter returns 0, "" or false when content or the needed
 * sub-object is null, and every setter then does nothing.
 */
public class SSHTerm implements Cloneable {

  private SSHTermData termData;

  /**
   * Deep clone of this object
   * @return Deep clone of this object
   */
  @Override
  public Object clone() {
    CloneableState cs = termData;
    cs = cs.newInstance();
    cs.copyFrom(termData);
    return new SSHTerm((SSHTermData) cs);
  }

  public int getCols() {
    if (termData.content != null && termData.content.terminalInfo != null) {
      return termData.content.terminalInfo.getCols();
    } else {
      return 0;
    }
  }

  /**
   * The end-of-line sequence sent to the SSH server
   * @return the end-of-line sequence sent to the SSH server
   */
  public byte[] getEOLChar() {
    // Without content, the result comes from resizeBytes(0, null) rather than from any stored
    // buffer.
    return (termData.content != null) ?
        termData.content.buffer : ValueUtils.resizeBytes(0, (byte[]) null);
  }

  public String getEnvironment() {
    if (termData.content == null || termData.content.client == null) {
      return "";
    } else {
      // The environment is held as text on the client, so it is read and written whole, not entry
      // by entry.
      return termData.content.client.getEnvironment().getText();
    }
  }

  public int getHeight() {
    if (termData.content != null && termData.content.terminalInfo != null) {
      return termData.content.terminalInfo.getHeight();
    } else {
      return 0;
    }
  }

  public String getOpcodes() {
    return termData.content != null ? null : "";
  }

  public String getProtocol() {
    if (termData.content != null && termData.content.terminalInfo != null) {
      return termData.content.terminalInfo.getTerminalType();
    } else {
      return "";
    }
  }

  public boolean getRequestPty() {
    if (termData.content == null || termData.content.client == null) {
      return false;
    } else {
      return termData.content.client.getRequestTerminal();
    }
  }

  public int getRows() {
    if (termData.content != null && termData.content.terminalInfo != null) {
      return termData.content.terminalInfo.getRows();
    } else {
      return 0;
    }
  }

  public int getWidth() {
    if (termData.content != null && termData.content.terminalInfo != null) {
      return termData.content.terminalInfo.getWidth();
    } else {
      return 0;
    }
  }

  /**
   * See getCols()
   * @param value See getCols()
   * @throws ObnoRixException may throw
   */
  public void setCols(int value) throws ObnoRixException {
    try {
      if (termData.content != null && termData.content.terminalInfo != null) {
        termData.content.terminalInfo.setCols(value);
    }
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setEOLChar(byte[] value) throws ObnoRixException {
    try {
      byte[] localValue;
      if (value != null) {
        // The caller's array is cloned before it is stored, so later edits the caller makes to
        // that array do not reach the stored buffer. A null input stays null at this step.
        localValue = (byte[]) value.clone();
      }
      else {
        localValue = null;
      }
      // When content is null the value is dropped, and getEOLChar keeps returning its fallback.
      if (termData.content != null) {
        termData.content.buffer = ValueUtils.cloneBytes(localValue);
      }
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getEnvironment()
   * @param value See getEnvironment()
   * @throws ObnoRixException may throw
   */
  public void setEnvironment(String value) throws ObnoRixException {
    try
    {
      if (termData.content != null && termData.content.client != null) {
        termData.content.client.getEnvironment().setText(value);
      }
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getHeight()
   * @param value See getHeight()
   * @throws ObnoRixException may throw
   */
  public void setHeight(int value) throws ObnoRixException {
    try
    {
      if (termData.content != null && termData.content.terminalInfo != null) {
        termData.content.terminalInfo.setHeight(value);
      }
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setOpcodes(String value) throws ObnoRixException {
    try
    {
      if (termData.content != null) {

      }
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getProtocol()
   * @param value See getProtocol()
   * @throws ObnoRixException may throw
   */
  public void setProtocol(String value) throws ObnoRixException {
    try {
      if (termData.content != null && termData.content.terminalInfo != null) {
        termData.content.terminalInfo.setTerminalType(value);
      }
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getRequestPty()
   * @param value See getRequestPty()
   * @throws ObnoRixException may throw
   */
  public void setRequestPty(boolean value) throws ObnoRixException {
    try {
      if (termData.content != null && termData.content.client != null) {
        termData.content.client.setRequestTerminal(value);
      }
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getRows()
   * @param value See getRows()
   * @throws ObnoRixException may throw
   */
  public void setRows(int value) throws ObnoRixException {
    try
    {
      if (termData.content != null && termData.content.terminalInfo != null) {
        termData.content.terminalInfo.setRows(value);
      }
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getWidth()
   * @param value See getWidth()
   * @throws ObnoRixException may throw
   */
  public void setWidth(int value) throws ObnoRixException {
    try
    {
      if (termData.content != null && termData.content.terminalInfo != null) {
        termData.content.terminalInfo.setWidth(value);
      }
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Creates SSHTerm from an internal value
   * @param termData The internal value of SSHTerm
   */
  public SSHTerm(SSHTermData termData) {
    // The holder is stored by reference, not copied.
    this.termData = termData;
  }

  /**
   * The internal value of SSHTerm
   * @return The internal value of SSHTerm
   */
  public SSHTermData getTermData() {
    // This returns the live holder; changes made through it affect this SSHTerm.
    return termData;
  }
}
