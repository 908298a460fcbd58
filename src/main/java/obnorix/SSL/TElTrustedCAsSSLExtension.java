/*
 * Builds and reads the trusted_ca_keys extension from a list of TElSSLTrustedCA entries, each with
 * an identifier type and either a 20-byte value or an RDN. On the client side, getExtensionData
 * writes a two-byte total length followed by one type byte and a body for each entry, and
 * setExtensionData parses that layout back into new list entries. The list owns its entries:
 * clear, remove and Destroy free them, and add creates a new one and returns its index for the
 * caller to fill. On the server side the data is sent empty, and incoming data goes no further
 * than the base class call.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;

public class TElTrustedCAsSSLExtension extends TElCustomSSLExtension{
  /**
   * Holds TElSSLTrustedCA objects that this extension frees itself; indices shift down after
   * remove.
   */
  ArrayList FTrustedCAs = new ArrayList();

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {}

  public boolean getSupportedByTLS10() {
    return true;
  }

  public boolean getSupportedByTLS13() {
    return true;
  }

  public boolean getTLS13AllowedInHelloRetryRequest() {
    return false;
  }

  public EnumSet<TSBSSLExtensionDisposition>  getTLS13SupportedDispositions() {
    EnumSet<TSBSSLExtensionDisposition>  result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
    result.clear();
    result.addAll(EnumSet.noneOf(TSBSSLExtensionDisposition.class));
    return result;
  }

  public TSBSSLExtensionDisposition getTLS13Disposition() {
    return TSBSSLExtensionDisposition.tedUnknown;
  }

  public void Destroy() {
    clear();
    Object[] OAFTrustedCAs ={FTrustedCAs};
    SBUtils.freeAndNil( OAFTrustedCAs);
    FTrustedCAs = (ArrayList)OAFTrustedCAs[0];
    super.Destroy();
  }

  public final int add() {
    return FTrustedCAs.add_2(new TElSSLTrustedCA());
  }

  public void assign( TElCustomSSLExtension source) throws EConvertError {
    int ind = 0;
    int i = 0;
    if (!(source instanceof TElTrustedCAsSSLExtension))
      throw new EConvertError("Invalid object type");
    super.assign(source);
    // Entries from source are appended after any this object already holds, each copied field by
    // field: identifier type, value and RDN.
    for (i = 0; i <= ( ( (TElTrustedCAsSSLExtension) (source)).getCount() - 1);
         i++) {
      ind = add();
      getTrustedCA(ind).FIdentifierType = ( (TElTrustedCAsSSLExtension) (source)).
          getTrustedCA(i).FIdentifierType;
      getTrustedCA(ind).
          setValue( ( (TElTrustedCAsSSLExtension) (source)).getTrustedCA(i).
          getValue());
      ( (TElSSLTrustedCA)getTrustedCA(ind)).FRDN.
          assign(( (TElTrustedCAsSSLExtension) (source)).getTrustedCA(i).
                  FRDN);
    }
  }

  public void clear() {
    int i = 0;
    for (i = 0; i <= FTrustedCAs.getCount() - 1; i++) {
      ((TElSSLTrustedCA)FTrustedCAs.getItem(i)).Free();
    }
    FTrustedCAs.clear();
    super.clear();
  }

  public final  int getCount() {
    return FTrustedCAs.getCount();
  }

  public byte[] getExtensionData() {
    byte[] result = new byte[0];
    int i = 0;
    int len = 0;
    byte[] buffer = new byte[0];
    TElASN1ConstrainedTag tag = null;
    byte[] tag_buf = new byte[0];
    int st = 0;
    byte[] tag_res_buf = new byte[0];
    try {

      if (getServer()) {
        result = SBUtils.emptyArray();
        return result;
      }
      // Reserves two bytes at the start for the total length, which is filled in after the loop.
      result = (byte[])ArrayHelper.resizeArray(result, new byte[2], false, true);
      for (i = 0; i <= getCount() - 1; i++) {
        // The ordinal becomes the type byte; setExtensionData maps 0 to itPreAgreed, 1 to
        // itKeyHash, 2 to itRDN and 3 to itCertHash. Pre-agreed entries have no body, and hash
        // entries carry a copy of their value.
        switch (getTrustedCA(i).getIdentifierType().fpcOrdinal()) {
          case 0: {
            buffer = new byte[0];
            len = 0;
            break;
          }
          case 1: {
            buffer = SBBufferUtils.cloneArray(getTrustedCA(i).getValue());
            len = 1;
            break;
          }
          case 2: {
            tag = TElASN1ConstrainedTag.createInstance();
            getTrustedCA(i).getRDN().saveToTag(tag);
            // The first saveToBuffer call gets an empty buffer and size 0; the size it hands back
            // in st is used to allocate tag_buf for the second call, which writes the encoded RDN
            // behind a two-byte big-endian length.
            st = 0;
            {
              byte[][] buffer_ImplOrdValue = new byte[1][];
              ArrayHelper.initArrayElement(buffer_ImplOrdValue, 0);
              buffer_ImplOrdValue[0] = buffer;

              int[] st_ImplOrdValue = new int[1];
              st_ImplOrdValue[0] = st;

              tag.saveToBuffer(buffer_ImplOrdValue, st_ImplOrdValue);

              buffer = buffer_ImplOrdValue[0];

              st = st_ImplOrdValue[0];
            }
            tag_res_buf = (byte[])ArrayHelper.resizeArray(buffer, (new byte[st + 2]),
                                                  false, true);
            tag_buf = (byte[])ArrayHelper.resizeArray(tag_buf, (new byte[st]), false, true);
            {
              byte[][] tag_buf_ImplOrdValue = new byte[1][];
              ArrayHelper.initArrayElement(tag_buf_ImplOrdValue, 0);
              tag_buf_ImplOrdValue[0] = tag_buf;

              int[] st_ImplOrdValue = new int[1];
              st_ImplOrdValue[0] = st;

              tag.saveToBuffer(tag_buf_ImplOrdValue, st_ImplOrdValue);

              tag_buf = tag_buf_ImplOrdValue[0];

              st = st_ImplOrdValue[0];
            }
            tag_res_buf = (byte[])ArrayHelper.resizeArray(tag_res_buf, (new byte[st + 2]),
                                                  false, true);
            // encoded RDN prefixed with its 16-bit length
            tag_res_buf[0] = (byte) (st >>> 8 & 0xFF);
            tag_res_buf[1] = (byte) (st & 0xFF);
            SBBufferUtils.sbMove(tag_buf, 0, tag_res_buf, 2, st);
            buffer = tag_res_buf;

            {
              Object[] tag_ImplOrdValue = new Object[1];
              tag_ImplOrdValue[0] = tag;

              SBUtils.freeAndNil(tag_ImplOrdValue);
              tag = (TElASN1ConstrainedTag) tag_ImplOrdValue[0];
            }
            len = 2;
            break;
          }
          case 3: {
            buffer = SBBufferUtils.cloneArray(getTrustedCA(i).getValue());
            len = 3;
            break;
          }
          // Any other ordinal adds nothing to the output.
          default:
            continue;
        }

        // Grows result by one type byte plus the body, then writes the type byte and copies the
        // body to the end.
        result = (byte[])ArrayHelper.resizeArray(result, new byte[ (result != null ? result.length : 0) +
                               (buffer != null ? buffer.length : 0) + 1], false, true);
        result[(result != null ? result.length : 0) - (buffer != null ? buffer.length : 0) - 1] = (byte)
            len;

        SBBufferUtils.sbMove(buffer, 0, result,
                             (result != null ? result.length : 0) -
                             (buffer != null ? buffer.length : 0),
                             (buffer != null ? buffer.length : 0));
      }
      // The total length excludes its own two bytes, so the indices below work out to 0 and 1; one
      // key-hash entry with a 20-byte value gives 23 bytes in all and a length of 21, written as
      // 0, 21.
      len = (result != null ? result.length : 0) - 2;
      result[(result != null ? result.length : 0) - len - 2] = (byte) (len >>>
          8 & 0xFF);
      result[ (result != null ? result.length : 0) - len - 1] = (byte) (len & 0xFF);
      return result;
    }
    finally {
      // The tag is released here too, which covers an exception thrown while encoding an RDN; the
      // scratch buffers are released last.
      try {
        {
          Object[] tagtag_ImplOrdValue = new Object[1];
          tagtag_ImplOrdValue[0] = tag;

          SBUtils.freeAndNil(tagtag_ImplOrdValue);
          tag = (TElASN1ConstrainedTag) tagtag_ImplOrdValue[0];
        }
      }finally{
        byte[][] OAtag_buf ={tag_buf};
        SBUtils.releaseArray(OAtag_buf);
        byte[][] OAbuffer ={buffer};
        SBUtils.releaseArray(OAbuffer);
      }
    }
  }

  public int getExtensionType() {
    // trusted_ca_keys
    return 3;
  }

  public final  TElSSLTrustedCA getTrustedCA( int index) {
    return (TElSSLTrustedCA)FTrustedCAs.getItem(index);
  }

  /**
   * Frees the entry at index and takes it out of the list, so later entries move down by one.
   */
  public final void remove( int index) {
    ((TElSSLTrustedCA)FTrustedCAs.getItem(index)).Free();
    FTrustedCAs.removeAt(index);
  }

  public void setExtensionData( byte[] Value) {
    int pos = 0;
    int size = 0;
    int i = 0;
    int ind = 0;
    byte[] buffer = new byte[0];
    TElASN1ConstrainedTag tag = null;
    boolean decode_ok = false;
    try {
      super.setExtensionData(Value);
      if (getServer()) {
        return;
      }
      // Input shorter than the two-byte length, or shorter than the length it declares, is
      // ignored, and bytes past the declared length are never read.
      if ( (Value == null) || ( (Value != null ? Value.length : 0) < 2)) {
        return;
      }
      size = ( ( (Value[0] & 0xFF)) << 8) | (Value[1] & 0xFF);
      if ( (Value != null ? Value.length : 0) - 2 < size) {
        return;
      }

      pos = 2;
      // Parsed entries go after any already in the list. Each pass adds an entry first and removes
      // it again if its type byte is unknown or its body is cut short, which ends parsing but
      // keeps the earlier entries.
      while (size > 1) {
        ind = add();

        i = Value[pos] & 0xFF;
        pos++;

        size--;

        switch (i) {
          case 0: {
            getTrustedCA(ind).FIdentifierType = TSBCAIdentifierType.itPreAgreed;
            break;
          }
          case 1: {
            getTrustedCA(ind).FIdentifierType = TSBCAIdentifierType.itKeyHash;
            // Key and certificate hashes are fixed at 20 bytes. For 0,21,1 followed by 20 bytes,
            // size is 21, drops to 20 after the type byte and to 0 after the copy, so the loop
            // ends with one key-hash entry.
            if (size < 20) {
              remove(ind);
              return;
            }

            buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[20], false, true);
            SBBufferUtils.sbMove(Value, pos, buffer, 0, 20);
            getTrustedCA(ind).setValue(buffer);
            pos += 20;
            size -= 20;
            break;
          }
          case 3: {
            getTrustedCA(ind).FIdentifierType = TSBCAIdentifierType.itCertHash;
            if (size < 20) {
              remove(ind);
              return;
            }

            buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[20], false, true);
            SBBufferUtils.sbMove(Value, pos, buffer, 0, 20);
            getTrustedCA(ind).setValue(buffer);
            pos += 20;
            size -= 20;
            break;
          }
          case 2: {
            getTrustedCA(ind).FIdentifierType = TSBCAIdentifierType.itRDN;
            if (size < 2) {
              remove(ind);
              return;
            }
            // An RDN body starts with its own two-byte big-endian length, which must fit in what
            // is left.
            i = (Value[pos] & 0xFF) << 8 | (Value[pos + 1] & 0xFF);
            pos += 2;
            size -= 2;

            if (i > size) 
            {

              remove(ind);
              return;
            }
            tag = TElASN1ConstrainedTag.createInstance();
            try {
              buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[i], false, true);
              SBBufferUtils.sbMove(Value, pos, buffer, 0, i);

              decode_ok = false;
              if (tag.loadFromBuffer(buffer)) {
                // The buffer must decode to a constrained first field, and that field must load as
                // an RDN.
                if (tag.getField(0).getIsConstrained()) {
                  if (getTrustedCA(ind).getRDN().loadFromTag((TElASN1ConstrainedTag) tag.getField(0),
                      false)) {
                    decode_ok = true;
                  }
                }
              }

              // an undecodable RDN entry is dropped and parsing goes on
              if (!decode_ok) 
              {

                remove(ind);
              }

              // The declared RDN length is skipped whether or not decoding worked, so the
              // following entries stay aligned.
              pos += i;
              size -= i;
            }
            finally {
              {
                Object[] tagtag_ImplOrdValue = new Object[1];
                tagtag_ImplOrdValue[0] = tag;

                SBUtils.freeAndNil(tagtag_ImplOrdValue);
                tag = (TElASN1ConstrainedTag) tagtag_ImplOrdValue[0];
              }
            }
            break;
          }
          default: {
            remove(ind);
            return;
          }
        }
      }
    }
    finally {
      // The scratch buffer is released on every exit path, including the early returns.
      byte[][] OAbuffer ={buffer};
      SBUtils.releaseArray(OAbuffer);
    }
  }

  public void setExtensionType( int Value) {

  }


}
