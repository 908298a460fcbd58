package obnorix.KMIPCommon;

import runtime.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;

public final class SBKMIPEncodingCommon {
  public final static boolean charPresentInArray(NestedVars vars, char c, char[] chars) {
    boolean result;
    result = false;
    
    // A null array gives stop = -1, so the loop never runs and the result is false. The first
    // match returns at once.
    final int stop = ((chars == null) ? 0 : chars.length) - 1;
    for(int i=0; i<=stop; i++) {
      if ((chars[i] == c)) {
        result = true;
        return result;
      }
    }
    
    return result;
  }
  private static final void finalizeImplicit() {
  }
  
  
  public final static String camelCaseIfNeed(String name, boolean needCamelCase) {
    String result;
    // When needCamelCase is false the name is returned unchanged.
    result = (needCamelCase) ? camelCase(name) : name;
    return result;
  }
  
  
  // Maps a usage name to its Cryptographic Usage Mask bit; 0 when the name is not known.
  public final static int cryptographicUsageMaskValue(String usageMask) {
    int result;
    if (SBStrUtils.stringEquals(usageMask, camelCase("Sign"))) {
      result = 0x00000001;
    }
    else {
              // Every candidate name goes through camelCase before comparing, so usageMask must
              // already be in the camel-cased form, not the spaced name. Each hit is a distinct
              // single bit, from 0x00000001 up to 0x00080000, so results for several names can be
              // OR'ed into one mask.
              if (SBStrUtils.stringEquals(usageMask, camelCase("Verify"))) 
              result = 0x00000002;      else        if (SBStrUtils.stringEquals(usageMask, camelCase("Encrypt"))) 
                result = 0x00000004;        else          if (SBStrUtils.stringEquals(usageMask, camelCase("Decrypt"))) 
                  result = 0x00000008;          else            if (SBStrUtils.stringEquals(usageMask, camelCase("Wrap Key"))) 
                    result = 0x00000010;            else              if (SBStrUtils.stringEquals(usageMask, camelCase("Unwrap Key"))) 
                      result = 0x00000020;              else                if (SBStrUtils.stringEquals(usageMask, camelCase("Export"))) 
                        result = 0x00000040;                else                  if (SBStrUtils.stringEquals(usageMask, camelCase("MAC Generate"))) 
                          result = 0x00000080;                  else                    if (SBStrUtils.stringEquals(usageMask, camelCase("MAC Verify"))) 
                            result = 0x00000100;                    else                      if (SBStrUtils.stringEquals(usageMask, camelCase("Derive Key"))) 
                              result = 0x00000200;                      else                        if (SBStrUtils.stringEquals(usageMask, camelCase("Content Commitment (Non Repudiation)"))) 
                                result = 0x00000400;                        else                          if (SBStrUtils.stringEquals(usageMask, camelCase("Key Agreement"))) 
                                  result = 0x00000800;                          else                            if (SBStrUtils.stringEquals(usageMask, camelCase("Certificate Sign"))) 
                                    result = 0x00001000;                            else                              if (SBStrUtils.stringEquals(usageMask, camelCase("CRL Sign"))) 
                                      result = 0x00002000;                              else                                if (SBStrUtils.stringEquals(usageMask, camelCase("Generate Cryptogram"))) 
                                        result = 0x00004000;                                else                                  if (SBStrUtils.stringEquals(usageMask, camelCase("Validate Cryptogram"))) 
                                          result = 0x00008000;                                  else                                    if (SBStrUtils.stringEquals(usageMask, camelCase("Translate Encrypt"))) 
                                            result = 0x00010000;                                    else                                      if (SBStrUtils.stringEquals(usageMask, camelCase("Translate Decrypt"))) 
                                                result = 0x00020000;                                      else                                        if (SBStrUtils.stringEquals(usageMask, camelCase("Translate Wrap"))) 
                                                  result = 0x00040000;                                        else                                          if (SBStrUtils.stringEquals(usageMask, camelCase("Translate Unwrap"))) 
                                                    result = 0x00080000;                                          else 
                                                      result = 0x00000000;
    }
    return result;
  }
  
  
  public final static void dumperKMIPNode(TSBDumperDetailLevel dumperLevel, String sTab, String sLabel, String sLBracket, String sRBracket, TElKMIPNode node) {
    TElDumper dumper = SBDumper.Dumper;
    // Nothing is written unless a global dumper exists and its level ordinal is nonzero, so the
    // whole tree walk is skipped when dumping is off.
    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
      if (node == null) {
        // A null node is reported as text instead of failing, which also covers null children
        // reached through recursion.
        SBDumper.Dumper.writeString(dumperLevel, sTab, sLabel, sLBracket, sRBracket, "Node: NULL");
      }
      else {
        SBDumper.Dumper.writeString(dumperLevel, sTab, sLabel, sLBracket, sRBracket, "Tag Name:");
        byte[] tagName = node.getTagName();
        // A null tag name is written as a zero-length binary block rather than skipped.
        SBDumper.Dumper.writeBinary(dumperLevel, sTab, sLabel, sLBracket, sRBracket, node.getTagName(), 0, (tagName == null) ? 0 : tagName.length);
        {
          String[] tagTypeText = new String[1];
          ArrayHelper.reset(tagTypeText, 0);
          tagTypeText[0] = "";
          ArrayHelper.concat(tagTypeText, "Tag Type: ", SBStrUtils.intToStr(node.getTagType()));
          SBDumper.Dumper.writeString(dumperLevel, sTab, sLabel, sLBracket, sRBracket, tagTypeText[0]);
        }
        // Tag type 0x09 values are formatted through getValueAsDateTime; every other type uses
        // getValueAsString.
        if (node.getTagType() != 0x09) {
          String[] valueText = new String[1];
          ArrayHelper.reset(valueText, 0);
          valueText[0] = "";
          ArrayHelper.concat(valueText, "Value: ", node.getValueAsString());
          SBDumper.Dumper.writeString(dumperLevel, sTab, sLabel, sLBracket, sRBracket, valueText[0]);
        }
        else {
          String[] valueText = new String[1];
          ArrayHelper.reset(valueText, 0);
          valueText[0] = "";
          ArrayHelper.concat(valueText, "Value: ", SBUtils.dateTimeToString(node.getValueAsDateTime()));
          SBDumper.Dumper.writeString(dumperLevel, sTab, sLabel, sLBracket, sRBracket, valueText[0]);
        }
        
        int tagType = node.getTagType();
        // Only tag types 0x02 and 0x05 also carry an enumeration tag name worth dumping.
        if ((tagType == 0x02) || (tagType == 0x05)) {
          SBDumper.Dumper.writeString(dumperLevel, sTab, sLabel, sLBracket, sRBracket, "Enumeration Tag Name:");
          byte[] enumTagName = node.getEnumTagName();
          SBDumper.Dumper.writeBinary(dumperLevel, sTab, sLabel, sLBracket, sRBracket, node.getEnumTagName(), 0, (enumTagName == null) ? 0 : enumTagName.length);
        }
        
        if (node.getChildNodesCount() > 0) {
          SBDumper.Dumper.writeString(dumperLevel, sTab, sLabel, sLBracket, sRBracket, "ChildNodes:");
          {
            final int stop = node.getChildNodesCount() - 1;
            for(int i=0; i<=stop; i++) {
              // Children are dumped recursively with the same tab and brackets, so nesting depth
              // is not visible in the output, and recursion depth equals the tree depth.
              dumperKMIPNode(dumperLevel, sTab, sLabel, sLBracket, sRBracket, node.getChildNode(i));
            }
          }
        }
        
      }
      
    }
    
  }
}
