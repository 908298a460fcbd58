/*
 * Keeps a list of named entries in memory and reads and writes them as an ASN.1 document made of a
 * header SEQUENCE and an entries SEQUENCE. Each entry keeps plain fields in subjectName and fields
 * encrypted with entryKey in issuerName, and entry.payload records the key last proven to decrypt
 * that entry. setPassword and setEntryPassword turn passwords into passwordKey and entryKey
 * through KeyDeriver with the current salts, and setConfigValue re-derives a key when its salt
 * changes after the password. Loading runs loadFromBuffer or loadFromStream, then loadFromTag,
 * then loadEntries, decrypting the entries with passwordKey when the header flag is set; saving
 * runs saveToBuffer or saveToStream, then saveToTag. Whenever a key is missing or does not match,
 * requestKey lets eventSink supply it or skip the operation.
 */
package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElStream;
import obnorix.Base.TSBInteger;
import obnorix.Base.TaggedFields;

/**
 * Password-protected storage of named entries. Every entry holds plain fields
 * and fields encrypted with an entry key; the list of entries may in addition
 * be encrypted with a key derived from the vault password.
 */
public final class PasswordVault extends BaseComponent {

  /**
   * Written as the third header field, in UTF-8, and read back by loadFromTag; setLabel only
   * clears it.
   */
  public String label;
  public String hint;
  /**
   * Derived from password and salt; saveToTag encrypts the entries only when the key it receives
   * is non-empty, so an empty passwordKey produces an unencrypted document.
   */
  public byte[] passwordKey;
  public String password;
  public boolean skipDecrypt;
  /**
   * Key for the encrypted fields of entries. Before use it is compared with entry.payload, and an
   * empty value makes every encrypted access go through requestKey first.
   */
  public byte[] entryKey;
  public String entryPassword;
  public String salt;
  public String entrySalt;
  public String newEntrySalt;
  public boolean useLocalMachineAccount;
  public String tempPath;
  /**
   * Assigned by the constructor when the context implements KeyEvents; while it is null,
   * requestKey returns true without asking anyone.
   */
  public KeyEvents eventSink;
  /**
   * Holds DocumentInfo objects in the order they were loaded or added; findEntry returns the first
   * one whose title matches.
   */
  public final ArrayList entries;

  @SuppressWarnings("this-escape")
  public PasswordVault(Object context, Object owner) {
    super(context, owner);
    if (context instanceof KeyEvents) {
      eventSink = (KeyEvents) context;
    }
    entries = new ArrayList();
    // reset clears entries, so the list must be created before this call.
    reset();
    RetrieverRegistry.getInstance().ensureInitialized();
  }

  /**
   * Returns the field names of the entry, separated by the list delimiter.
   * Encrypted fields are listed only when includeSystemFields is set.
   */
  public String getFieldNames(String entryTitle, boolean includeSystemFields) {
    DocumentInfo entry = findEntry(entryTitle);
    if (entry == null)
      ValueUtils.throwHexError(0x3100003, "The entry with the specified name was not found");

    // Plain field names come first, then encrypted ones. With plain "user" and "url", encrypted
    // "pass" and the default delimiter, the result is "user\r\nurl\r\npass".
    StringBuilder sb = new StringBuilder();
    for (int i1 = 0, i1_cnt = entry.subjectName.getCount(); i1 < i1_cnt; i1++)
    {
      String fieldName = SBStrUtils.utf8ToStr(entry.subjectName.getOID(i1));
      if (fieldName != null)
        sb.append(fieldName);
      if (i1 < (entry.subjectName.getCount() - 1) && listDelimiter != null)
        sb.append(listDelimiter);
    }
    if (includeSystemFields)
    {
      // The delimiter between the two groups is added only when both groups are non-empty, so the
      // result never starts with a delimiter or holds two in a row.
      if ((entry.subjectName.getCount() > 0) && (entry.issuerName.getCount() > 0) && listDelimiter != null)
        sb.append(listDelimiter);

      for (int i1 = 0, i1_cnt = entry.issuerName.getCount(); i1 < i1_cnt; i1++)
      {
        String fieldName = SBStrUtils.utf8ToStr(entry.issuerName.getOID(i1));
        if (fieldName != null)
          sb.append(fieldName);
        if (i1 < (entry.issuerName.getCount() - 1) && listDelimiter != null)
          sb.append(listDelimiter);
      }
    }

    return sb.toString();
  }

  public void saveToStream(TElStream outputStream) {
    TElASN1ConstrainedTag tempTag = new TElASN1ConstrainedTag();
    // The handler may confirm or replace passwordKey here; if it skips, an empty key is passed and
    // the entries are written unencrypted.
    if (requestKey(""))
      saveToTag(tempTag, passwordKey);
    else
      saveToTag(tempTag, SBUtils.emptyArray());

    tempTag.saveToStream(outputStream);
  }

  /**
   * Returns the value of a field of the entry; encrypted fields are decrypted
   * with the entry key.
   */
  public byte[] getFieldValue(String entryTitle, String fieldName) {
    byte[] result = null;

    DocumentInfo entry = findEntry(entryTitle);
    if (entry == null)
      ValueUtils.throwHexError(0x3100003, "The entry with the specified name was not found");

    boolean found = false;
    // Plain fields are searched first, so a name present in both groups returns the plain value
    // without any decryption.
    for (int i1 = 0, i1_cnt = entry.subjectName.getCount(); i1 < i1_cnt; i1++)
      if (SBStrUtils.stringEquals(SBStrUtils.utf8ToStr(entry.subjectName.getOID(i1)), fieldName, true))
      {
        found = true;
        result = entry.subjectName.getValue(i1);
        break;
      }
    if (!found)
      for (int i1 = 0, i1_cnt = entry.issuerName.getCount(); i1 < i1_cnt; i1++)
        if (SBStrUtils.stringEquals(SBStrUtils.utf8ToStr(entry.issuerName.getOID(i1)), fieldName, true))
        {
          found = true;

          // entryKey is tried directly only when it is non-empty and the entry has no recorded key
          // or the recorded key equals it; otherwise the handler is asked before any decryption.
          if (entryKey != null && entryKey.length != 0 && (entry.payload == null || entry.payload.length <= 0 || SBBufferUtils.compareMem(entryKey, entry.payload)))
          {
            try
            {
              result = decryptData(entry.issuerName.getValue(i1), entryKey);
            }
            catch (Throwable error)
            {
              // On a failed decryption the handler gets one chance to supply a different entryKey.
              // An error from the retry is not caught here.
              if (requestKey(entry.title))
              {
                result = decryptData(entry.issuerName.getValue(i1), entryKey);
                // Recording the working key in payload lets later reads of this entry skip the
                // handler.
                entry.payload = SBBufferUtils.cloneArray(entryKey);
              }
              else
                ValueUtils.throwHexError(0x100002, "Failed to decrypt data");
            }
          }
          else
          {
            if (requestKey(entry.title))
            {
              result = decryptData(entry.issuerName.getValue(i1), entryKey);
              entry.payload = SBBufferUtils.cloneArray(entryKey);
            }
            else
              ValueUtils.throwHexError(0x100002, "Failed to decrypt data");
          }

          break;
        }

    if (!found)
      ValueUtils.throwHexError(0x100001, "The field with the specified name was not found");
    return result;
  }

  /**
   * Asks the event sink for a key. An empty title asks for the vault key,
   * otherwise for the key of that entry. Returns false if the handler skipped.
   */
  public final boolean requestKey(String entryTitle) {
    if (eventSink != null)
    {
      // A one-element array lets the handler set the skip flag; the method returns its negation.
      boolean[] skip = {false};

      if (!SBStrUtils.stringIsEmpty(entryTitle))
        eventSink.fireEntryKeyNeeded(entryTitle, skip);
      else
        eventSink.fireKeyNeeded(skip);

      return !ValueUtils.getFirst(skip);
    }
    else
      return true;
  }

  public final DocumentInfo findEntry(String entryTitle) {
    // Linear scan with the first match winning; returns null for an empty list or when no title
    // matches.
    for (int i0 = 0, i0_cnt = entries.getCount(); i0 < i0_cnt; i0++)
    {
      DocumentInfo entry = (DocumentInfo) entries.getItem(i0);
      if (SBStrUtils.stringEquals(entry.title, entryTitle, true))
        return entry;
    }
    return null;
  }

  /** Clears the label; the given value is not used. */
  public final void setLabel(String v) {
    label = "";
  }

  /** Clears the hint; the given value is not used. */
  public final void setHint(String v) {
    hint = "";
  }

  public byte[] encryptData(byte[] data, byte[] salt) {
    TElMessageEncryptor encryptor = new TElMessageEncryptor(null);
    notifyObjectCreated(0, "PasswordVault.BeforeEncrypt.MessageEncryptor", encryptor);

    // The first encrypt call gets a null output buffer and only fills szSb with the needed size.
    TSBInteger szSb = new TSBInteger();
    szSb.value = 0;
    // the first call only reports the size of the output
    encryptor.encrypt(data, null, szSb, salt);
    byte[] result = ValueUtils.resizeBytes(szSb.value, null);
    int rv = encryptor.encrypt(data, result, szSb, salt);
    if (rv != 0)
      ValueUtils.throwHexError(rv, "Failed to encrypt data");

    // The second call may report fewer bytes than were allocated, so only szSb.value bytes are
    // copied out.
    return SBBufferUtils.cloneArray(result, 0, szSb.value);
  }

  /** Returns the entry titles separated by the list delimiter. */
  public String getEntryNames() {
    StringBuilder sb = new StringBuilder();
    // With no entries the result is an empty string; the delimiter goes only between titles, never
    // after the last one.
    if (entries.getCount() > 0)
    {
      for (int i0 = 0, i0_cnt = entries.getCount(); i0 < i0_cnt; i0++)
      {
        String title = ((DocumentInfo) entries.getItem(i0)).title;
        if (title != null)
          sb.append(title);
        if (i0 < (entries.getCount() - 1) && listDelimiter != null)
          sb.append(listDelimiter);
      }
    }

    return sb.toString();
  }

  /**
   * Clears the entries list and all other state to its defaults.
   */
  public final void reset() {
    label = "";
    hint = "";
    entries.clear();
    passwordKey = SBUtils.emptyArray();
    password = "";
    skipDecrypt = false;
    entryKey = SBUtils.emptyArray();
    entryPassword = "";
    salt = "";
    entrySalt = "";
    useLocalMachineAccount = false;
    tempPath = "";
    // listDelimiter is declared outside this class; this default is the separator that
    // getEntryNames and getFieldNames use.
    listDelimiter = "\r\n";
  }

  /** Reads the document: a header and the (possibly encrypted) list of entries. */
  public void loadFromTag(TElASN1ConstrainedTag tag) {
    byte sbTag = (byte) 0x30;
    // The document must hold exactly two SEQUENCE children: the header and the entries.
    if (tag.getCount() != 2 || !tag.getField(0).checkType(sbTag, true) || !tag.getField(1).checkType(sbTag, true))
      ValueUtils.throwHexError(0x3100002, "Unsupported document format");

    TElASN1ConstrainedTag headerTag = (TElASN1ConstrainedTag) tag.getField(0);
    // The header must be an OCTET STRING format marker, an INTEGER encrypted flag and two
    // UTF8String values for label and hint, in that order.
    if (headerTag.getCount() != 4
        || !headerTag.getField(0).checkType((byte) 0x04, false)
        || !headerTag.getField(1).checkType((byte) 0x02, false)
        || !headerTag.getField(2).checkType((byte) 0x0c, false)
        || !headerTag.getField(3).checkType((byte) 0x0c, false))
      ValueUtils.throwHexError(0x3100002, "Unsupported document format");

    // The marker must match getFormatHeader byte for byte, so a document written with different
    // marker bytes is rejected.
    if (!SBBufferUtils.compareContent(((TElASN1SimpleTag) headerTag.getField(0)).getContent(), getFormatHeader()))
      ValueUtils.throwHexError(0x3100002, "Unsupported document format");

    int encrypted = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) headerTag.getField(1));
    label = SBStrUtils.utf8ToStr(((TElASN1SimpleTag) headerTag.getField(2)).getContent());
    hint = SBStrUtils.utf8ToStr(((TElASN1SimpleTag) headerTag.getField(3)).getContent());

    TElASN1CustomTag entriesField = tag.getField(1);
    // A flag of 0 means the entries SEQUENCE is read as is; any other value means it holds a
    // parameters SEQUENCE and an OCTET STRING of ciphertext, which is the layout saveToTag writes.
    if (encrypted == 0)
    {
      // Entries are appended to the list without clearing it; loadFromBuffer and loadFromStream
      // clear it before calling this method.
      loadEntries((TElASN1ConstrainedTag) entriesField);
      return;
    }

    TElASN1ConstrainedTag encryptedTag = (TElASN1ConstrainedTag) entriesField;
    if (encryptedTag.getCount() != 2 || !encryptedTag.getField(0).checkType(sbTag, true)
        || !encryptedTag.getField(1).checkType((byte) 0x04, false))
      ValueUtils.throwHexError(0x3100002, "Unsupported document format");

    skipDecrypt = false;
    TElASN1ConstrainedTag paramsTag = (TElASN1ConstrainedTag) encryptedTag.getField(0);
    // Children that are not SEQUENCEs are ignored; every SEQUENCE child must be an INTEGER and an
    // OCTET STRING pair, and the scan stops at the first one whose INTEGER is -1.
    for (int i = 0, cnt = paramsTag.getCount(); i < cnt; i++)
    {
      if (paramsTag.getField(i).checkType(sbTag, true))
      {
        TElASN1ConstrainedTag paramTag = (TElASN1ConstrainedTag) paramsTag.getField(i);
        if (paramTag.getCount() != 2 || !paramTag.getField(0).checkType((byte) 0x02, false)
            || !paramTag.getField(1).checkType((byte) 0x04, false))
          ValueUtils.throwHexError(0x3100002, "Unsupported document format");

        if (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) paramTag.getField(0)) == -1)
        {
          try
          {
            ((TElASN1SimpleTag) paramTag.getField(1)).getContent();
          }
          catch (Throwable e)
          {
            // the value of this parameter is not used
          }
          break;
        }
      }
    }

    if (!skipDecrypt)
    {
      requestKey("");
      byte[] content = ((TElASN1SimpleTag) encryptedTag.getField(1)).getContent();
      TElMessageDecryptor decryptor = new TElMessageDecryptor(null);
      notifyObjectCreated(0, "PasswordVault.BeforeDecrypt.MessageDecryptor", decryptor);

      // The output buffer starts at the ciphertext length, and szSb.value then reports the
      // plaintext length that the buffer is trimmed to.
      TSBInteger szSb = new TSBInteger();
      int length = (content != null ? content.length : 0);
      szSb.value = length;
      byte[] buffer = ValueUtils.resizeBytes(length, null);
      int rv = decryptor.decrypt(content, buffer, szSb, passwordKey);
      if (rv != 0)
        ValueUtils.throwHexError(rv, "Failed to decrypt the file");
      byte[] decrypted = ValueUtils.resizeBytes(szSb.value, buffer);

      // Parsing yields a container that must hold exactly one SEQUENCE, the one saveToTag
      // encrypted, whose children are the entries.
      TElASN1ConstrainedTag plainTag = new TElASN1ConstrainedTag();
      plainTag.setTagId(sbTag);
      if (!plainTag.loadFromBuffer(decrypted, true))
        ValueUtils.throwHexError(0x3100002, "Unsupported document format");
      if (plainTag.getCount() != 1 || !plainTag.getField(0).checkType(sbTag, true))
        ValueUtils.throwHexError(0x3100002, "Unsupported document format");

      loadEntries((TElASN1ConstrainedTag) plainTag.getField(0));
    }
  }

  /**
   * Returns the binary document format header (magic bytes + format version).
   */
  public byte[] getFormatHeader() {
    // A new array is built on each call, so callers may modify it. saveToTag writes these bytes
    // and loadFromTag requires them, so changing them makes earlier documents unreadable.
    byte[] result = ValueUtils.resizeBytes(6, null);
    result[0] = (byte)0xf1;
    result[1] = (byte)0xba;
    result[2] = (byte)0x51;
    result[3] = (byte)0x02;
    result[4] = (byte)0x01;
    result[5] = (byte)0x00;
    return result;
  }

  public byte[] saveToBuffer() {
    TElASN1ConstrainedTag tempTag = new TElASN1ConstrainedTag();
    // As in saveToStream, a skipping handler leads to an unencrypted save.
    if (requestKey(""))
      saveToTag(tempTag, passwordKey);
    else
      saveToTag(tempTag, SBUtils.emptyArray());

    // The first saveToBuffer call with a null buffer only reports the size; the second fills the
    // buffer, which is then trimmed to the reported length.
    TSBInteger szSb = new TSBInteger();
    tempTag.saveToBuffer(null, szSb);
    byte[] result = ValueUtils.resizeBytes(szSb.value, null);
    tempTag.saveToBuffer(result, szSb);
    result = ValueUtils.resizeBytes(szSb.value, result);
    return result;
  }

  /** Removes a field from the entry. */
  public void removeField(String entryTitle, String fieldName) {
    DocumentInfo entry = findEntry(entryTitle);
    if (entry == null)
      ValueUtils.throwHexError(0x3100003, "The entry with the specified name was not found");

    boolean found = false;
    // Only the first field with the name is removed, plain group first. The method returns
    // straight after the removal, so the loop never continues with shifted indices. Encrypted
    // fields are removed without needing the key.
    for (int i1 = 0, i1_cnt = entry.subjectName.getCount(); i1 < i1_cnt; i1++)
      if (SBStrUtils.stringEquals(SBStrUtils.utf8ToStr(entry.subjectName.getOID(i1)), fieldName, true))
      {
        found = true;
        entry.subjectName.remove(i1);
        return;
      }
    if (!found)
      for (int i1 = 0, i1_cnt = entry.issuerName.getCount(); i1 < i1_cnt; i1++)
        if (SBStrUtils.stringEquals(SBStrUtils.utf8ToStr(entry.issuerName.getOID(i1)), fieldName, true))
        {
          found = true;
          entry.issuerName.remove(i1);
          return;
        }

    if (!found)
      ValueUtils.throwHexError(0x100001, "The field with the specified name was not found");
  }

  @Override
  public final void reinitialize() throws ClassNotFoundException {
    // The base state is reinitialized first, then reset restores this class's defaults.
    super.reinitialize();
    reset();
  }

  @Override
  public final void setConfigValue(String name, String value) {
    if (ValueUtils.sameText(name, "UseLocalMachineAccount"))
      useLocalMachineAccount = BoolText.parse(value);
    else if (ValueUtils.sameText(name, "Salt"))
    {
      // passwordKey is re-derived only when a password is already set; otherwise a later
      // setPassword uses this salt.
      salt = value;
      if (!SBStrUtils.stringIsEmpty(password))
        this.passwordKey = SBBufferUtils.cloneArray(KeyDeriver.deriveKey(password, salt));
    }
    else if (ValueUtils.sameText(name, "EntrySalt"))
    {
      entrySalt = value;
      // Same rule as Salt, applied to entryPassword and entryKey.
      if (!SBStrUtils.stringIsEmpty(entryPassword))
        this.entryKey = SBBufferUtils.cloneArray(KeyDeriver.deriveKey(entryPassword, entrySalt));
    }
    else if (ValueUtils.sameText(name, "NewEntrySalt"))
      newEntrySalt = value;
    else if (ValueUtils.sameText(name, "TempPath"))
      tempPath = value;
    else
      super.setConfigValue(name, value);
  }

  /**
   * Sets a field value in the entry. If 'encrypt' is true the value
   * is stored encrypted with the entry key.
   */
  public void setFieldValue(String entryTitle, String fieldName, byte[] value,
      boolean encrypt) {
    DocumentInfo entry = findEntry(entryTitle);
    if (entry == null)
      ValueUtils.throwHexError(0x3100003, "The entry with the specified name was not found");
    // A plain match with encrypt set moves the field to the encrypted group. The encrypted copy is
    // appended first, and the plain one is removed only when encryptAndStore returns true, so a
    // skipping handler leaves the plain field in place.
    for (int i1 = 0, i1_cnt = entry.subjectName.getCount(); i1 < i1_cnt; i1++)
      if (SBStrUtils.stringEquals(SBStrUtils.utf8ToStr(entry.subjectName.getOID(i1)), fieldName, true))
      {
        if (encrypt)
        {
          if (encryptAndStore(entry, fieldName, value, -1))
            entry.subjectName.remove(i1);
        }
        else
        {
          entry.subjectName.setValue(i1, value);
        }
        return;
      }
    // An encrypted match with encrypt set replaces the ciphertext at the same index; without
    // encrypt the field moves to the plain group, stored exactly as given.
    for (int i1 = 0, i1_cnt = entry.issuerName.getCount(); i1 < i1_cnt; i1++)
      if (SBStrUtils.stringEquals(SBStrUtils.utf8ToStr(entry.issuerName.getOID(i1)), fieldName, true))
      {
        if (encrypt)
          encryptAndStore(entry, fieldName, value, i1);
        else
        {
          entry.subjectName.add(SBStrUtils.strToUTF8(fieldName), value, (byte)0x00);
          entry.issuerName.remove(i1);
        }
        return;
      }

    // When no field has the name, a new one is appended to the group that encrypt selects.
    if (encrypt)
      encryptAndStore(entry, fieldName, value, -1);
    else
      entry.subjectName.add(SBStrUtils.strToUTF8(fieldName), value, (byte)0x00);
  }

  /**
   * Re-encrypts the encrypted fields of the entry with a new key, which
   * then becomes the entry key.
   */
  public void rekeyEntry(String entryTitle, byte[] newKey) {
    DocumentInfo entry = findEntry(entryTitle);
    if (entry == null)
      ValueUtils.throwHexError(0x3100003, "The entry with the specified name was not found");

    // With no encrypted fields there is nothing to decrypt, so the recorded key is emptied and
    // newKey becomes entryKey directly.
    if (entry.issuerName.getCount() <= 0)
    {
      entry.payload = SBBufferUtils.cloneArray(ValueUtils.resizeBytes(0, null));
      entryKey = SBBufferUtils.cloneArray(newKey);
      return;
    }

    // the current key is checked on the first field before anything is rewritten
    byte[] oldPayload = entry.payload;
    // A trial decryption of the first field uses the same key rule as getFieldValue. If the
    // handler skips, the method returns and leaves everything unchanged.
    if (entryKey != null && entryKey.length != 0 && (oldPayload == null || oldPayload.length <= 0 || SBBufferUtils.compareMem(entryKey, oldPayload)))
    {
      try
      {
        decryptData(entry.issuerName.getValue(0), entryKey);
      }
      catch (Throwable e)
      {
        if (!requestKey(entry.title))
          return;
        decryptData(entry.issuerName.getValue(0), entryKey);
      }
    }
    else
    {
      if (!requestKey(entry.title))
        return;
      decryptData(entry.issuerName.getValue(0), entryKey);
    }

    // Every value is re-encrypted into a separate list before any is written back, so a failure
    // partway through leaves all stored values under the old key.
    TElByteArrayList decryptedValues = new TElByteArrayList();
    for (int i1 = 0, i1_cnt = entry.issuerName.getCount(); i1 < i1_cnt; i1++)
      decryptedValues.add(encryptData(decryptData(entry.issuerName.getValue(i1), entryKey), newKey));

    for (int i1 = 0, i1_cnt = entry.issuerName.getCount(); i1 < i1_cnt; i1++)
      entry.issuerName.setValue(i1, decryptedValues.getItem(i1));

    // From here on, both the entry's recorded key and entryKey are newKey.
    entry.payload = SBBufferUtils.cloneArray(newKey);
    entryKey = SBBufferUtils.cloneArray(newKey);
  }

  /** Reads every constructed child of the tag as an entry. */
  public final void loadEntries(TElASN1ConstrainedTag tag) {
    // The tag id must be 0x30. Children that are not SEQUENCEs are skipped instead of rejected.
    if (tag.getTagId() != 0x30)
      ValueUtils.throwHexError(0x3100002, "Unsupported document format");

    for (int i0 = 0, i0_cnt = tag.getCount(); i0 < i0_cnt; i0++)
    {
      if (tag.getField(i0).checkType((byte) 0x30, true))
      {
        DocumentInfo entry = new DocumentInfo();
        entry.loadFromTag((TElASN1ConstrainedTag) tag.getField(i0));
        entries.add_2(entry);
      }
    }
  }

  public void loadFromStream(TElStream inputStream) {
    label = "";
    hint = "";
    for (int i0 = 0, i0_cnt = entries.getCount(); i0 < i0_cnt; i0++)
    {
      Object item = entries.getItem(i0);
      if (item instanceof DocumentInfo)
      {
        DocumentInfo entry = (DocumentInfo) item;
      }
    }

    // State is cleared before parsing, so a malformed stream leaves the vault empty. passwordKey,
    // password and the salts are kept.
    entries.clear();
    entryKey = SBUtils.emptyArray();
    entryPassword = "";

    TElASN1ConstrainedTag tempTag = new TElASN1ConstrainedTag();
    if (!tempTag.loadFromStream(inputStream, true, 0L))
      ValueUtils.throwHexError(0x3100002, "Unsupported document format");

    // The stream must contain exactly one top-level SEQUENCE, which is the document.
    if (!((tempTag.getCount() == 1) && tempTag.getField(0).checkType((byte)0x30, true)))
      ValueUtils.throwHexError(0x3100002, "Unsupported document format");

    loadFromTag((TElASN1ConstrainedTag) tempTag.getField(0));
  }

  public final void setSkipDecrypt(boolean v) {
    this.skipDecrypt = v;

    // Only false is kept; true restores the field to false and raises an error.
    if (v) {
      this.skipDecrypt = false;
      ValueUtils.throwHexError(0x100004, "Not supported on this platform");
    }
  }

  public final boolean encryptAndStore(DocumentInfo entry, String fieldName, byte[] value,
      int index) {
    // The handler is asked when entryKey is empty or differs from the key recorded for the entry.
    if (entryKey == null || entryKey.length == 0 || (entry.payload != null && entry.payload.length > 0 && !SBBufferUtils.compareMem(entryKey, entry.payload)))
    {
      if (!requestKey(entry.title))
        return false;

      // After the handler runs, the key is checked again: an empty key or a mismatch with the
      // recorded key raises an error. False is returned only when the handler skipped.
      if (entryKey == null || entryKey.length == 0)
        ValueUtils.throwHexError(0x100002, "Encryption key not set");
      if ((entry.payload != null) && (entry.payload.length > 0))
      {
        if (!SBBufferUtils.compareMem(entryKey, entry.payload))
          ValueUtils.throwHexError(0x100002, "Invalid encryption key");
      }
    }

    byte[] encData = encryptData(value, entryKey);

    // An index of -1 appends a new encrypted field; any other index overwrites the value at that
    // position.
    if (index == -1)
      entry.issuerName.add(SBStrUtils.strToUTF8(fieldName), encData, (byte)0x00);
    else
      entry.issuerName.setValue(index, encData);

    return true;
  }

  public byte[] decryptData(byte[] data, byte[] salt) {
    TElMessageDecryptor decryptor = new TElMessageDecryptor(null);
    notifyObjectCreated(0, "PasswordVault.BeforeDecrypt.MessageDecryptor", decryptor);

    TSBInteger szSb = new TSBInteger();
    // Null input is treated as zero length. The output buffer starts at the input size, and
    // szSb.value reports the actual plaintext length to copy.
    int length = (data != null ? data.length : 0);
    szSb.value = length;
    byte[] result = ValueUtils.resizeBytes(length, null);
    int rv = decryptor.decrypt(data, result, szSb, salt);
    if (rv != 0)
      ValueUtils.throwHexError(rv, "Failed to decrypt data");

    return SBBufferUtils.cloneArray(result, 0, szSb.value);
  }

  @Override
  public final String getConfigValue(String name) {
    // The boolean is returned as "True" or "False"; names not handled here go to the base class.
    return ValueUtils.sameText(name, "UseLocalMachineAccount") ? (useLocalMachineAccount ? "True" : "False")
        : ValueUtils.sameText(name, "Salt") ? salt
        : ValueUtils.sameText(name, "EntrySalt") ? entrySalt
        : ValueUtils.sameText(name, "NewEntrySalt") ? newEntrySalt
        : ValueUtils.sameText(name, "TempPath") ? tempPath
        : super.getConfigValue(name);
  }

  /** Writes the header and the entries; a non-empty key encrypts the entries. */
  public final void saveToTag(TElASN1ConstrainedTag outputTag, byte[] encKey) {
    // The output is cleared first, so saving twice into the same tag does not duplicate content.
    outputTag.clear();

    byte sbTag = (byte)(0x30);
    TElASN1ConstrainedTag headerTag = (TElASN1ConstrainedTag) TaggedFields.addTaggedField(outputTag, sbTag, true);

    TElASN1SimpleTag formatTag = (TElASN1SimpleTag) TaggedFields.addTaggedField(headerTag, sbTag, false);
    formatTag.setTagId((byte)(0x04));
    formatTag.setContent(getFormatHeader());

    TElASN1SimpleTag encryptedFlagTag = (TElASN1SimpleTag) headerTag.getField(headerTag.addField(false));
    encryptedFlagTag.setTagId((byte)(0x02));
    // The flag is 1 when the key is non-empty and 0 otherwise; loadFromTag treats only 0 as
    // unencrypted.
    if (encKey != null && encKey.length != 0)
      encryptedFlagTag.setContent(SBBufferUtils.getByteArrayFromByte((byte)0x01));
    else
      encryptedFlagTag.setContent(SBBufferUtils.getByteArrayFromByte((byte)0x00));

    TElASN1SimpleTag labelTag = (TElASN1SimpleTag) headerTag.getField(headerTag.addField(false));
    labelTag.setTagId((byte)(0x0c));
    labelTag.setContent(SBStrUtils.strToUTF8(label));

    TElASN1SimpleTag hintTag = (TElASN1SimpleTag) headerTag.getField(headerTag.addField(false));
    hintTag.setTagId((byte)(0x0c));
    hintTag.setContent(SBStrUtils.strToUTF8(hint));

    TElASN1ConstrainedTag entriesTag = (TElASN1ConstrainedTag) outputTag.getField(outputTag.addField(true));
    entriesTag.setTagId(sbTag);

    // with a key the entries are first collected in a separate tag and then encrypted
    TElASN1ConstrainedTag plainTag;
    if (encKey != null && encKey.length != 0)
    {
      plainTag = new TElASN1ConstrainedTag();
      plainTag.setTagId(sbTag);
    }
    else
      plainTag = entriesTag;

    for (int i0 = 0, i0_cnt = entries.getCount(); i0 < i0_cnt; i0++)
    {
      TElASN1ConstrainedTag entryTag = (TElASN1ConstrainedTag) plainTag.getField(plainTag.addField(true));
      DocumentInfo ei = (DocumentInfo) entries.getItem(i0);
      ei.saveToTag(entryTag);
    }

    // The encrypted layout is an empty parameters SEQUENCE followed by an OCTET STRING of
    // ciphertext, which is the pair loadFromTag checks for.
    if (encKey != null && encKey.length > 0)
    {
      ((TElASN1ConstrainedTag) entriesTag.getField(entriesTag.addField(true))).setTagId(sbTag);

      TElMemoryStream inS = new TElMemoryStream();
      TElMemoryStream outS = new TElMemoryStream();
      plainTag.saveToStream(inS);
      // The stream is rewound so the encryptor reads the serialized entries from the start.
      SBStreams.setStreamPosition(inS, 0L);

      TElMessageEncryptor mec = new TElMessageEncryptor(null);
      notifyObjectCreated(0, "PasswordVault.BeforeEncrypt.MessageEncryptor", mec);

      int rv = mec.encrypt(inS, outS, encKey, 0L);
      if (rv != 0)
        ValueUtils.throwHexError(rv, "Failed to encrypt the file");

      TElASN1SimpleTag dataTag = (TElASN1SimpleTag) entriesTag.getField(entriesTag.addField(false));
      dataTag.setTagId((byte)(0x04));
      dataTag.setContent(SBStreams.streamReadAll(outS));
    }
  }

  public void loadFromBuffer(byte[] buffer) {
    label = "";
    hint = "";
    for (int i0 = 0, i0_cnt = entries.getCount(); i0 < i0_cnt; i0++)
    {
      Object item = entries.getItem(i0);
      if (item instanceof DocumentInfo)
      {
        DocumentInfo entry = (DocumentInfo) item;
      }
    }

    // Same sequence as loadFromStream: clear the state, then parse. A parse error leaves the vault
    // empty.
    entries.clear();
    entryKey = SBUtils.emptyArray();
    entryPassword = "";

    TElASN1ConstrainedTag tempTag = new TElASN1ConstrainedTag();
    if (!tempTag.loadFromBuffer(buffer, true))
      ValueUtils.throwHexError(0x3100002, "Unsupported document format");

    if (!((tempTag.getCount() == 1) && tempTag.getField(0).checkType((byte)0x30, true)))
      ValueUtils.throwHexError(0x3100002, "Unsupported document format");

    loadFromTag((TElASN1ConstrainedTag) tempTag.getField(0));
  }

  public final void setPassword(String password) {
    this.password = password;
    // An empty password gives an empty key, so later saves write the entries unencrypted.
    // Otherwise the key is derived with the current salt, so the salt should be set first or
    // changed afterwards through setConfigValue.
    if (SBStrUtils.stringIsEmpty(password)) {
      this.passwordKey = SBUtils.emptyArray();
    } else {
      this.passwordKey = SBBufferUtils.cloneArray(KeyDeriver.deriveKey(this.password, this.salt));
    }
  }

  public final void setEntryPassword(String entryPassword) {
    this.entryPassword = entryPassword;

    // An empty entry password clears entryKey, so the next encrypted field access asks the handler
    // for a key.
    if (SBStrUtils.stringIsEmpty(entryPassword)) {
      this.entryKey = SBUtils.emptyArray();
    } else {
      this.entryKey = SBBufferUtils.cloneArray(KeyDeriver.deriveKey(this.entryPassword, this.entrySalt));
    }
  }
}
