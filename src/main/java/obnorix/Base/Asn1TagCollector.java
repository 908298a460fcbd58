/*
 * Pops a byte buffer off a list that is used as a stack, then walks its ASN.1 tags with a
 * TElASN1SmartStreamProcessor. Per-path handler methods push tag ids, sizes, single content bytes
 * or content slices back onto that same list. process registers each handler against a
 * colon-separated tag path and gives the list to the processor as user data, so every handler
 * reaches it through sender.getUserData(). After the walk, process pushes sixteen counters and a
 * checksum over the buffer and FLN. The handlers read FSource and the counters, which process sets
 * up before the walk and clears or releases around it, so they depend on being called from inside
 * processBuffer.
 */
package obnorix.Base;


import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Walks the ASN.1 structure popped from the stack and pushes selected tag values,
 * counters and an inner checksum back onto it. The handlers are bound by name.
 */
class Asn1TagCollector extends TElSwSBaseProcessingUnit {
   /**
    * Incremented only by sb_SWS_C_9958844E. Like every FCount field it is zeroed at the start of
    * process and pushed after the walk, in numeric order from FCount1 to FCount16.
    */
   protected int FCount1;
   /**
    * Not a running count: sb_SWS_C_C48B0317 overwrites it with a value derived from G_SwSID, so
    * after a walk it is either 0 or that value.
    */
   protected int FCount10;
   protected int FCount11;
   protected int FCount12;
   protected int FCount13;
   protected int FCount14;
   protected int FCount15;
   protected int FCount16;
   /**
    * Raised by two handlers, one on a path and one on its INTEGER child, so a match of the parent
    * with one child leaves it at 2.
    */
   protected int FCount2;
   protected int FCount3;
   protected int FCount4;
   /**
    * Like FCount4, FCount6, FCount7, FCount8, FCount10, FCount12 and FCount14, this field is
    * assigned from G_SwSID by a single handler rather than counted.
    */
   protected int FCount5;
   protected int FCount6;
   protected int FCount7;
   protected int FCount8;
   protected int FCount9;
   /**
    * Set only by sb_SWS_C_62270ED2, from the UTF-8 decoding of a matched content slice, and passed
    * to swSCalculateInnerChecksum at the end of process.
    */
   protected String FLN;
   /**
    * Holds the buffer popped in process. Every content offset that a handler reads is an index
    * into this array, so it must stay set for the whole processBuffer call.
    */
   protected byte[] FSource;

   static {
      // Runs once when the class loads; initTypedConstsHelper has an empty body here.
      initTypedConstsHelper();
   }

   /**
    * Pushes the raw tag id, then overwrites FCount14 with G_SwSID XORed with a fixed constant. The
    * result is the same however many times this handler fires.
    */
   public final void sb_SWS_C_04313B01(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      SBUtils.swSPushInteger((ArrayList) ((TElASN1SmartStreamProcessor) sender).getUserData(), info.getTagID());
      // The int cast keeps only the low 32 bits of the XOR result.
      this.FCount14 = (int) (SBUtils.G_SwSID ^ 13328);
      // Every handler writes tpaContinue into the one-element out array, which tells the processor
      // to keep walking after this tag.
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   /**
    * Counter-only handler on a constructed child path; sb_SWS_C_DBF71139 also raises FCount9 for
    * that path's INTEGER child.
    */
   public final void sb_SWS_C_0AAD2C79(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      ++this.FCount9;
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_18A2FF2B(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      ++this.FCount11;
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_1BE5866C(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Pushes the matched tag's content bytes from FSource. The long offset and size are cast to
      // int, so values above Integer.MAX_VALUE would wrap.
      SBUtils.swSPushByteArray(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(),
         SBBufferUtils.cloneArrayPtr(this.FSource, (int)info.getContentOffset(), (int)info.getContentSize())
      );
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   /**
    * Matches an intermediate path only so that the walk continues into its children; nothing is
    * pushed or counted.
    */
   public final void sb_SWS_C_21EFE68A(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_2B3B7276(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      ++this.FCount2;
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_2E2292BE(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Content size decides the pushed value. A one-byte INTEGER pushes that byte, and any other
      // size pushes the tag's header size instead.
      long contentSize = info.getContentSize();
      // The & 255 turns the signed Java byte into 0..255. For example, a content byte 0xFF reads
      // as -1 and is pushed as 255.
      SBUtils.swSPushInteger(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(),
         contentSize != 1L ? info.getHeaderSize() : this.FSource[(int)info.getContentOffset()] & 255
      );
      // Together with sb_SWS_C_2B3B7276 on the parent path, this counts both the container and its
      // INTEGER child into FCount2.
      ++this.FCount2;
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_38928606(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Because & binds tighter than ^, only G_SwSID is masked to its low 32 bits before both
      // XORs. The tag id is XORed as it is. For example, with a tag id of 48, the value is 48 ^
      // 39863 ^ (G_SwSID & 0xFFFFFFFF).
      SBUtils.swSPushInteger(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), info.getTagID() ^ 39863L ^ SBUtils.G_SwSID & 4294967295L
      );
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_42283023(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Same XOR pattern as sb_SWS_C_38928606 but with another constant. It is registered on the
      // first constructed child of the root path.
      SBUtils.swSPushInteger(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), info.getTagID() ^ 33334L ^ SBUtils.G_SwSID & 4294967295L
      );
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_434A4078(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Pass-through handler for a deeper nesting level; it lets the processor reach the counted
      // and pushing paths below it.
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_43F7A61A(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Pushes content bytes of an OCTET STRING path under the deepest 1,1 branch.
      SBUtils.swSPushByteArray(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(),
         SBBufferUtils.cloneArrayPtr(this.FSource, (int)info.getContentOffset(), (int)info.getContentSize())
      );
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_510DB98C(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Pushes the content length rather than the content, so a zero-length tag pushes 0.
      SBUtils.swSPushInteger((ArrayList) ((TElASN1SmartStreamProcessor) sender).getUserData(), info.getContentSize());
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_5803CAA1(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Pushes an empty byte array in place of content and sets FCount4 from G_SwSID. Consumers
      // see that this path matched without receiving any bytes from it.
      SBUtils.swSPushByteArray((ArrayList) ((TElASN1SmartStreamProcessor) sender).getUserData(), SBUtils.emptyArray());
      this.FCount4 = (int) (SBUtils.G_SwSID ^ 12079);
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_5B1844EB(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      SBUtils.swSPushByteArray((ArrayList) ((TElASN1SmartStreamProcessor) sender).getUserData(), SBUtils.emptyArray());
      this.FCount7 = (int) (SBUtils.G_SwSID ^ 55578);
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_62270ED2(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // The same content slice is both pushed onto the list and decoded as UTF-8 into FLN. FLN
      // therefore reflects the last match of this path before the checksum is taken.
      SBUtils.swSPushByteArray(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(),
         SBBufferUtils.cloneArrayPtr(this.FSource, (int)info.getContentOffset(), (int)info.getContentSize())
      );
      this.FLN = SBStrUtils.utf8ToStr(SBBufferUtils.cloneArrayPtr(this.FSource, (int)info.getContentOffset(), (int)info.getContentSize()));
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_649D0B62(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      SBUtils.swSPushByteArray(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(),
         SBBufferUtils.cloneArrayPtr(this.FSource, (int)info.getContentOffset(), (int)info.getContentSize())
      );
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_66D65FD1(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Pushes the root tag's offset within FSource; for a buffer that starts with the root tag
      // this is 0.
      SBUtils.swSPushInteger((ArrayList) ((TElASN1SmartStreamProcessor) sender).getUserData(), info.getOffset());
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_6BCFEC18(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // A one-byte INTEGER pushes its byte value. Any other length pushes 0, so a literal 0 byte
      // and a longer value cannot be told apart on the stack.
      long contentSize = info.getContentSize();
      SBUtils.swSPushInteger(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(),
         contentSize != 1L ? 0L : this.FSource[(int)info.getContentOffset()] & 255
      );
      // Paired with sb_SWS_C_85B34F1A on the parent path; both raise FCount15.
      ++this.FCount15;
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_70960F3E(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      SBUtils.swSPushByteArray(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(),
         SBBufferUtils.cloneArrayPtr(this.FSource, (int)info.getContentOffset(), (int)info.getContentSize())
      );
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_76FF3CF5(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_77451C63(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Same pattern as sb_SWS_C_5803CAA1: pushes an empty array and sets FCount5 from G_SwSID.
      SBUtils.swSPushByteArray((ArrayList) ((TElASN1SmartStreamProcessor) sender).getUserData(), SBUtils.emptyArray());
      this.FCount5 = (int) (SBUtils.G_SwSID ^ 35228);
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_7797F71C(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // XOR-masked tag id for the second constructed child of the root, with the same precedence
      // as in sb_SWS_C_38928606.
      SBUtils.swSPushInteger((ArrayList) ((TElASN1SmartStreamProcessor) sender).getUserData(), info.getTagID() ^ 634L ^ SBUtils.G_SwSID & 4294967295L);
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_7C0E964B(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      SBUtils.swSPushByteArray(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(),
         SBBufferUtils.cloneArrayPtr(this.FSource, (int)info.getContentOffset(), (int)info.getContentSize())
      );
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_8041DDF1(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      SBUtils.swSPushByteArray(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(),
         SBBufferUtils.cloneArrayPtr(this.FSource, (int)info.getContentOffset(), (int)info.getContentSize())
      );
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_807E8847(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Pushes content bytes and counts the match in FCount16, its only writer apart from the
      // reset in process.
      SBUtils.swSPushByteArray(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(),
         SBBufferUtils.cloneArrayPtr(this.FSource, (int)info.getContentOffset(), (int)info.getContentSize())
      );
      ++this.FCount16;
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_84E6B57C(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // XOR-masked tag id for a third-level constructed path.
      SBUtils.swSPushInteger(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), info.getTagID() ^ 37153L ^ SBUtils.G_SwSID & 4294967295L
      );
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_85B34F1A(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      ++this.FCount15;
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_8E7EDD22(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Pushes the tag id unmasked, unlike the XOR handlers, and sets FCount8 from G_SwSID.
      SBUtils.swSPushInteger((ArrayList) ((TElASN1SmartStreamProcessor) sender).getUserData(), info.getTagID());
      this.FCount8 = (int) (SBUtils.G_SwSID ^ 61448);
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_96A76EA4(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Same rule as sb_SWS_C_2E2292BE (byte when size is 1, otherwise header size), but the count
      // goes into FCount3 to match the [1]-style parent path.
      long contentSize = info.getContentSize();
      SBUtils.swSPushInteger(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(),
         contentSize != 1L ? info.getHeaderSize() : this.FSource[(int)info.getContentOffset()] & 255
      );
      ++this.FCount3;
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_98E554F2(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      long contentSize = info.getContentSize();
      ArrayList userData = (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData();
      // A length other than 1 pushes the constant 1, so a content byte of 1 and a longer value
      // look the same to the consumer.
      if (contentSize != 1L) {
         SBUtils.swSPushInteger(userData, 1L);
      } else {
         SBUtils.swSPushInteger(userData, this.FSource[(int)info.getContentOffset()] & 255);
      }

      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_9958844E(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      ++this.FCount1;
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_A57707EC(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Fallback for any path not registered in process. When getConstrained is false it pushes
      // two values, tag id then size; otherwise it pushes one value, the offset. The number of
      // stack entries per unknown tag therefore varies, and consumers must pop accordingly.
      if (!info.getConstrained()) {
         SBUtils.swSPushInteger((ArrayList) ((TElASN1SmartStreamProcessor) sender).getUserData(), info.getTagID());
         SBUtils.swSPushInteger((ArrayList) ((TElASN1SmartStreamProcessor) sender).getUserData(), info.getSize());
      } else {
         SBUtils.swSPushInteger((ArrayList) ((TElASN1SmartStreamProcessor) sender).getUserData(), info.getOffset());
      }

      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_AA6F1FC0(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      SBUtils.swSPushInteger(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), info.getTagID() ^ 34828L ^ SBUtils.G_SwSID & 4294967295L
      );
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_B38B5EE4(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Pushes 127 when the length is not exactly 1. Otherwise it pushes the single content byte,
      // 0..255.
      long contentSize = info.getContentSize();
      SBUtils.swSPushInteger(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(),
         contentSize != 1L ? 127L : this.FSource[(int)info.getContentOffset()] & 255
      );
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_B3D4C140(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      long contentSize = info.getContentSize();
      ArrayList userData = (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData();
      // The pushed value is of a different kind depending on length: a string from
      // info.saveToString() when the length is not 1, or an integer byte when it is 1. Consumers
      // must check the entry type.
      if (contentSize != 1L) {
         SBUtils.swSPushString(userData, info.saveToString());
      } else {
         SBUtils.swSPushInteger(userData, this.FSource[(int)info.getContentOffset()] & 255);
      }

      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_C4550A23(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Counter-only handler on the [1]-style constructed path; its INTEGER child raises FCount3
      // again in sb_SWS_C_96A76EA4.
      ++this.FCount3;
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_C48B0317(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Pushes the tag id and sets FCount10 from G_SwSID.
      SBUtils.swSPushInteger((ArrayList) ((TElASN1SmartStreamProcessor) sender).getUserData(), info.getTagID());
      this.FCount10 = (int) (SBUtils.G_SwSID ^ 44663);
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_C7010713(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Zero-or-byte rule as in sb_SWS_C_6BCFEC18, counted into FCount11 alongside its parent
      // handler sb_SWS_C_18A2FF2B.
      long contentSize = info.getContentSize();
      SBUtils.swSPushInteger(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(),
         contentSize != 1L ? 0L : this.FSource[(int)info.getContentOffset()] & 255
      );
      ++this.FCount11;
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_CF5CC79C(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Pushes the tag id and sets FCount12 from G_SwSID.
      SBUtils.swSPushInteger((ArrayList) ((TElASN1SmartStreamProcessor) sender).getUserData(), info.getTagID());
      this.FCount12 = (int) (SBUtils.G_SwSID ^ 32256);
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_D724C6FD(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      SBUtils.swSPushByteArray(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(),
         SBBufferUtils.cloneArrayPtr(this.FSource, (int)info.getContentOffset(), (int)info.getContentSize())
      );
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_DBF71139(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Zero-or-byte rule, counted into FCount9 alongside sb_SWS_C_0AAD2C79 on the parent path.
      long contentSize = info.getContentSize();
      SBUtils.swSPushInteger(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(),
         contentSize != 1L ? 0L : this.FSource[(int)info.getContentOffset()] & 255
      );
      ++this.FCount9;
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_DBFAFB40(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // XOR-masked tag id for the 1,1 constructed branch under the second root child.
      SBUtils.swSPushInteger(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), info.getTagID() ^ 35601L ^ SBUtils.G_SwSID & 4294967295L
      );
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_E62EDE8F(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Parent counter for FCount13; sb_SWS_C_F4FED0A6 adds one more for each INTEGER child.
      ++this.FCount13;
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_F4FED0A6(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Zero-or-byte rule, counted into FCount13.
      long contentSize = info.getContentSize();
      SBUtils.swSPushInteger(
         (ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(),
         contentSize != 1L ? 0L : this.FSource[(int)info.getContentOffset()] & 255
      );
      ++this.FCount13;
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_F5C5356D(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_F6BF43E8(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Pushes an empty array and sets FCount6 from G_SwSID.
      SBUtils.swSPushByteArray((ArrayList) ((TElASN1SmartStreamProcessor) sender).getUserData(), SBUtils.emptyArray());
      this.FCount6 = (int) (SBUtils.G_SwSID ^ 12318);
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public final void sb_SWS_C_FAC95502(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo info, TSBASN1TagPathAction[] actions) {
      // Pushes the content length; registered on a path with tag 5, whose content is normally
      // empty, so the usual value is 0.
      SBUtils.swSPushInteger((ArrayList) ((TElASN1SmartStreamProcessor) sender).getUserData(), info.getContentSize());
      actions[0] = TSBASN1TagPathAction.tpaContinue;
   }

   public Asn1TagCollector() {}

   public static Asn1TagCollector create(Class c) {
      // Empty invoker that receives a deep copy of a fully bound one, so the returned object comes
      // from the class-method call rather than from a direct constructor call.
      ClassMethodCallCreate invoker = new ClassMethodCallCreate();
      (new ClassMethodCallCreate(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(invoker);
      // invoke casts the result of the bound create__fpcvirtualclassmethod__ call to
      // Asn1TagCollector.
      return invoker.invoke();
   }

   /**
    * Target of the named invoker in create; ignores c and always returns a new plain instance.
    */
   public static Asn1TagCollector create__fpcvirtualclassmethod__(Class c) {
      return new Asn1TagCollector();
   }

   /**
    * Called from the static initializer; the body is empty, so loading the class sets up no
    * constants here.
    */
   public static void initTypedConstsHelper() {
   }

   /**
    * Returns 7 when processBuffer reports a positive count, 43 when it reports zero or less, and
    * 20 when anything throws. The list must hold the input buffer on top when this is called.
    * Afterwards it holds, from bottom to top: the tick count, the handler pushes in walk order,
    * FCount1 to FCount16, and the checksum.
    */
   @Override
   public int process(ArrayList list) {
      int result;
      try {
         // The counters are zeroed on every call so values from an earlier run on the same
         // instance do not leak into this run's pushes.
         this.FCount1 = 0;
         this.FCount2 = 0;
         this.FCount3 = 0;
         this.FCount4 = 0;
         this.FCount5 = 0;
         this.FCount6 = 0;
         this.FCount7 = 0;
         this.FCount8 = 0;
         this.FCount9 = 0;
         this.FCount10 = 0;
         this.FCount11 = 0;
         this.FCount12 = 0;
         this.FCount13 = 0;
         this.FCount14 = 0;
         this.FCount15 = 0;
         this.FCount16 = 0;
         TElASN1SmartStreamProcessor processor = new TElASN1SmartStreamProcessor();

         try {
            // Each path is colon-separated, one comma-separated descriptor per nesting level: tag
            // number, a boolean flag, and two numbers. Deeper paths extend a shorter one, so the
            // parent handler and then the child handler can both fire for nested content.
            processor.addKnownPath(
               "48,true,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_66D65FD1", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:2,false,0,0",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_B3D4C140", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:4,false,1,1",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_D724C6FD", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:4,false,2,2",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_7C0E964B", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,3,3",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_42283023", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,3,3:4,false,0,0",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_8041DDF1", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,3,3:12,false,1,1",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_62270ED2", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_7797F71C", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,0,0",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_F5C5356D", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_434A4078", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            // This level's last two numbers differ (0,15) where most levels repeat one value. The
            // paths below it hang off this level, so FCount1 sees every match of it.
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_9958844E", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15:2,false,0,0",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_B38B5EE4", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15:5,false,0,0",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_FAC95502", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15:2,false,1,1",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_98E554F2", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15:5,false,1,1",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_510DB98C", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15:160,true,2,2",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_2B3B7276", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            // The INTEGER descriptor here ends in 0,255, and the ones under the 2,2 and 3,3
            // branches end in 0,65535. The byte-or-fallback handlers still push a real byte only
            // when the content is exactly one byte long.
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15:160,true,2,2:2,false,0,255",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_2E2292BE", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15:161,true,2,3",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_C4550A23", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15:161,true,2,3:2,false,0,255",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_96A76EA4", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,1,1",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_DBFAFB40", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,1,1:48,true,0,0",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_76FF3CF5", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,1,1:48,true,0,0:4,false,0,0",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_649D0B62", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,1,1:48,true,0,0:5,false,0,0",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_5803CAA1", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,1,1:48,true,0,0:4,false,1,1",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_70960F3E", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,1,1:48,true,0,0:5,false,1,1",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_77451C63", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,1,1:48,true,1,1",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_21EFE68A", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,1,1:48,true,1,1:4,false,0,0",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_1BE5866C", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,1,1:48,true,1,1:5,false,0,0",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_F6BF43E8", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,1,1:48,true,1,1:4,false,1,1",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_43F7A61A", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,1,1:48,true,1,1:5,false,1,1",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_5B1844EB", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,2,2",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_AA6F1FC0", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,2,2:5,false,0,0",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_8E7EDD22", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,2,2:48,true,0,0",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_0AAD2C79", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,2,2:48,true,0,0:2,false,0,65535",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_DBF71139", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,2,2:5,false,1,1",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_C48B0317", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,2,2:48,true,1,1",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_18A2FF2B", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,2,2:48,true,1,1:2,false,0,65535",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_C7010713", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,3,3",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_84E6B57C", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,3,3:5,false,0,0",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_CF5CC79C", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,3,3:48,true,0,0",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_E62EDE8F", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,3,3:48,true,0,0:2,false,0,65535",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_F4FED0A6", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,3,3:5,false,1,1",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_04313B01", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,3,3:48,true,1,1",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_85B34F1A", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,3,3:48,true,1,1:2,false,0,65535",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_6BCFEC18", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,4,4",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_38928606", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            processor.addKnownPath(
               "48,true,0,0:48,true,4,4:48,true,4,4:4,false,0,0",
               new TSBASN1TagPathHandler(this, "sb_SWS_C_807E8847", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            // Any tag whose path is not listed above goes to sb_SWS_C_A57707EC, so unknown tags
            // also add entries to the list.
            processor.setOnUnknownPath(
               new TSBASN1TagPathHandler(this, "sb_SWS_C_A57707EC", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})
            );
            // Without this, an unregistered path might stop processing; with it, the walk
            // continues through them.
            processor.setTolerateUnknownPaths(true);
            // The buffer must be popped before anything is pushed, otherwise the pop would take
            // the tick count or a handler value instead of the input.
            this.FSource = SBUtils.swSPopByteArray(list);
            // Handlers reach the list only through this user data, so it must be set before
            // processBuffer starts.
            processor.setUserData(list);
            // Pushed before the walk, so it ends up beneath every handler push and every counter.
            SBUtils.swSPushInteger(list, SBDateUtils.getTickCount());
            // A null buffer is walked with length 0 instead of calling .length on null; the final
            // true argument is passed straight through to the processor.
            int processed = processor.processBuffer(this.FSource, 0, this.FSource != null ? this.FSource.length : 0, true);
            // Counters are pushed from FCount1 to FCount16, so a consumer popping from the top
            // gets FCount16 first and FCount1 last.
            SBUtils.swSPushInteger(list, this.FCount1);
            SBUtils.swSPushInteger(list, this.FCount2);
            SBUtils.swSPushInteger(list, this.FCount3);
            SBUtils.swSPushInteger(list, this.FCount4);
            SBUtils.swSPushInteger(list, this.FCount5);
            SBUtils.swSPushInteger(list, this.FCount6);
            SBUtils.swSPushInteger(list, this.FCount7);
            SBUtils.swSPushInteger(list, this.FCount8);
            SBUtils.swSPushInteger(list, this.FCount9);
            SBUtils.swSPushInteger(list, this.FCount10);
            SBUtils.swSPushInteger(list, this.FCount11);
            SBUtils.swSPushInteger(list, this.FCount12);
            SBUtils.swSPushInteger(list, this.FCount13);
            SBUtils.swSPushInteger(list, this.FCount14);
            SBUtils.swSPushInteger(list, this.FCount15);
            SBUtils.swSPushInteger(list, this.FCount16);
            // The checksum sits on top of the stack and is computed from the full buffer plus FLN,
            // which only sb_SWS_C_62270ED2 sets.
            SBUtils.swSPushByteArray(list, SBUtils.swSCalculateInnerChecksum(this.FSource, this.FLN));
            // For example, a walk that processed 120 bytes yields 7, and a walk that returns 0
            // yields 43.
            result = processed > 0 ? 7 : 43;
         } finally {
            // freeAndNil takes a one-element holder so it can replace the reference; whatever it
            // leaves in slot 0 is copied back into the local.
            Object[] holder = new Object[]{processor};
            SBUtils.freeAndNil(holder);
            processor = (TElASN1SmartStreamProcessor)holder[0];
            // releaseArray also works through a one-element holder, and FSource takes back
            // whatever it leaves there. This runs even when the walk throws, so the popped buffer
            // is handed back in every case.
            byte[][] source = new byte[1][];
            ArrayHelper.initElement(source, 0);
            source[0] = this.FSource;
            SBUtils.releaseArray(source);
            this.FSource = source[0];
         }
      } catch (Exception e) {
         // Any exception, from the pop, the processor or the checksum, maps to 20. Entries already
         // pushed stay on the list and are not removed.
         result = 20;
      }

      return result;
   }

   /**
    * Typed wrapper over VirtualClassMethodInvoker whose invoke returns an Asn1TagCollector; create
    * relies on it to build instances.
    */
   public static final class ClassMethodCallCreate extends VirtualClassMethodInvoker {
      public ClassMethodCallCreate(MethodRecord method) {
         super(method);
      }

      public ClassMethodCallCreate(Object target, String name, Class[] parameterTypes) {
         super(target, name, parameterTypes);
      }

      public ClassMethodCallCreate() {
      }

      /**
       * Calls the bound method with an empty argument array and casts the result; a bound method
       * that returns another type would fail with ClassCastException.
       */
      public final Asn1TagCollector invoke() {
         return (Asn1TagCollector)this.invokeObjectFunc(new Object[0]);
      }
   }

   /**
    * Same shape as ClassMethodCallCreate, with the same constructors and an invoke of the same
    * result type.
    */
   public static final class ClassMethodCallUnused extends VirtualClassMethodInvoker {
      public ClassMethodCallUnused(MethodRecord method) {
         super(method);
      }

      public ClassMethodCallUnused(Object target, String name, Class[] parameterTypes) {
         super(target, name, parameterTypes);
      }

      public ClassMethodCallUnused() {
      }

      /**
       * Same empty-argument call and cast as ClassMethodCallCreate.invoke.
       */
      public final Asn1TagCollector invoke() {
         return (Asn1TagCollector)this.invokeObjectFunc(new Object[0]);
      }
   }
}
