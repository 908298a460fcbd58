package obnorix.FTPS.Server;

import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * Command handlers of an FTPS server session. A successful PASS sets FAuthenticated, and PASV and
 * PORT answer 530 until it is set.
 */
public class TElFTPSServer extends TSBBaseObject {
   protected boolean FAuthenticated;
   protected TSBFTPSServerPasswordAuthEvent FOnPasswordAuth = new TSBFTPSServerPasswordAuthEvent();
   protected TSBFTPSServerDataPortChangeEvent FOnDataPortChange = new TSBFTPSServerDataPortChangeEvent();
   protected TSBFTPSServerPassiveModeRequestEvent FOnPassiveModeRequest = new TSBFTPSServerPassiveModeRequestEvent();
   protected boolean FPassiveMode = false;
   protected boolean FExtPassiveOnly = false;
   protected String FUsername;
   protected int FSecurityOptions;
   /**
    * Bit set of the selected MLST facts: 1 Size, 4 Type, 8 Modify, 16 Create, 32 UNIX.mode.
    */
   protected int FMLSDFileAttributes;
   protected boolean FUseUTF8;
   protected TElFTPSServerMessageTable FMessageTable;

   /**
    * Handles OPTS, which switches UTF-8 mode or selects MLST facts. Command and argument are
    * compared without regard to case. Empty input gets 501.
    */
   public void processCommandOpts(String s) {
      String reply = "";
      TSBBoolean handled = new TSBBoolean();
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         String[] paramText = new String[]{""};
         ArrayHelper.concat("Param: ", s, paramText);
         SBDumper.Dumper.writeString(
            TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandOpts", paramText[0]
         );
      }

      if (s == null || s.length() == 0) {
         sendCommandReply("OPTS", "", 501);
      } else {
         int length = s == null ? 0 : s.length();
         String argument;
         String command;
         // split "<command> <argument>" at the first space
         if (length >= 1) {
            int index = 0;

            while (true) {
               int next = index + 1;
               if (s.charAt(index) == (char)32) {
                  command = SBStrUtils.stringSubstring(s, 1, index);
                  // Positions passed to stringSubstring are 1-based, so index + 2 is the character
                  // after the space, and the argument runs to the end of s.
                  argument = SBStrUtils.stringSubstring(s, index + 2, s.length() - next);
                  break;
               }

               if (length <= next) {
                  command = "";
                  argument = command;
                  break;
               }

               index = next;
            }
         } else {
            argument = "";
            command = argument;
         }

         // When there is no space, or the space comes first, the whole input becomes the command
         // and the argument is empty. So "UTF8" alone fails as neither ON nor OFF.
         if (command == null || command.length() == 0) {
            command = s;
            argument = "";
         }

         String upperCommand = SBStrUtils.upperCase(command);
         String upperArgument = SBStrUtils.upperCase(argument);
         // handled starts false. Any command other than MLST, or UTF8 with ON or OFF, falls
         // through to 501 with the input echoed.
         TSBBoolean.assign(false).fpcDeepCopy(handled);
         if (SBStrUtils.compareStr(upperCommand, "MLST") != 0) {
            if (SBStrUtils.compareStr(upperCommand, "UTF8") == 0) {
               if (SBStrUtils.compareStr(upperArgument, "ON") != 0) {
                  if (SBStrUtils.compareStr(upperArgument, "OFF") == 0) {
                     FUseUTF8 = false;
                     TSBBoolean.assign(true).fpcDeepCopy(handled);
                     String[] offText = new String[]{""};
                     ArrayHelper.concat("OPTS UTF8 ", FMessageTable.getMessage(200, ""), offText);
                     reply = offText[0];
                  }
               } else {
                  FUseUTF8 = true;
                  TSBBoolean.assign(true).fpcDeepCopy(handled);
                  String[] onText = new String[]{""};
                  ArrayHelper.concat("OPTS UTF8 ", FMessageTable.getMessage(200, ""), onText);
                  reply = onText[0];
               }
            }
         } else {
            // The selection is cleared first, so each MLST OPTS replaces the earlier one and an
            // empty argument turns off every fact.
            FMLSDFileAttributes = 0;
            int argumentLength = upperArgument == null ? 0 : upperArgument.length();
            // facts are terminated by ';'; factStart is 1-based
            if (argumentLength >= 1) {
               int factStart = 1;
               int index = 0;

               while (true) {
                  int next = index + 1;
                  if (upperArgument.charAt(index) == (char)59) {
                     // The fact runs from factStart up to but not including the ';'. With
                     // "TYPE;SIZE;" the first ';' gives next = 5 and factStart = 1, so "TYPE"
                     // (length 4) is taken, and factStart then moves to 6.
                     String fact = SBStrUtils.stringSubstring(upperArgument, factStart, next - factStart);
                     if (SBStrUtils.compareStr(fact, "TYPE") == 0) {
                        FMLSDFileAttributes |= 4;
                     } else if (SBStrUtils.compareStr(fact, "SIZE") == 0) {
                        FMLSDFileAttributes |= 1;
                     } else if (SBStrUtils.compareStr(fact, "MODIFY") == 0) {
                        FMLSDFileAttributes |= 8;
                     } else if (SBStrUtils.compareStr(fact, "CREATE") == 0) {
                        FMLSDFileAttributes |= 16;
                     } else if (SBStrUtils.compareStr(fact, "UNIX.MODE") == 0) {
                        FMLSDFileAttributes |= 32;
                     }

                     factStart = index + 2;
                  }

                  // A last fact without a trailing ';' is never compared, so "TYPE;SIZE" selects
                  // only Type.
                  if (argumentLength <= next) {
                     break;
                  }

                  index = next;
               }
            }

            // The reply lists facts in a fixed order (Type, Size, Modify, Create, UNIX.mode),
            // whatever order the client used. Unknown facts are dropped without an error.
            if ((FMLSDFileAttributes & 4) != 0) {
               String[] typeText = new String[]{"MLST OPTS "};
               ArrayHelper.concat("MLST OPTS ", "Type;", typeText);
               reply = typeText[0];
            } else {
               reply = "MLST OPTS ";
            }

            if ((FMLSDFileAttributes & 1) != 0) {
               String[] sizeText = new String[]{reply};
               ArrayHelper.concat(reply, "Size;", sizeText);
               reply = sizeText[0];
            }

            if ((FMLSDFileAttributes & 8) != 0) {
               String[] modifyText = new String[]{reply};
               ArrayHelper.concat(reply, "Modify;", modifyText);
               reply = modifyText[0];
            }

            if ((FMLSDFileAttributes & 16) != 0) {
               String[] createText = new String[]{reply};
               ArrayHelper.concat(reply, "Create;", createText);
               reply = createText[0];
            }

            if ((FMLSDFileAttributes & 32) != 0) {
               String[] modeText = new String[]{reply};
               ArrayHelper.concat(reply, "UNIX.mode;", modeText);
               reply = modeText[0];
            }

            // MLST is always accepted with 200, even when no fact was recognised and the reply is
            // only "MLST OPTS ".
            TSBBoolean.assign(true).fpcDeepCopy(handled);
         }

         if (!TSBBoolean.assign(handled)) {
            sendCommandReply("OPTS", s, 501);
         } else {
            sendReply(200, reply, "OPTS", false);
         }
      }
   }

   /**
    * Handles PASS. A prior USER must have left FUsername non-empty, otherwise the reply is 503.
    */
   public void processCommandPass(String s) {
      int code = 0;
      TSBBoolean allowed = new TSBBoolean();
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         String[] paramText = new String[]{""};
         // Only a mask is written to the dump, never the password.
         ArrayHelper.concat("Param: ", "********", paramText);
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPass", paramText[0]);
      }

      if (FUsername != null && FUsername.length() != 0) {
         // Rejection is the default, so with no handler attached the login fails with 530.
         TSBBoolean.assign(false).fpcDeepCopy(allowed);
         TSBFTPSServerPasswordAuthEvent event = FOnPasswordAuth;
         if (event.method.target != null) {
            event.invoke(this, FUsername, s, allowed);
         }

         TElDumper allowDumper = SBDumper.Dumper;
         if (allowDumper != null && allowDumper.getLevel().fpcOrdinal() != 0) {
            String[] allowText = new String[]{""};
            ArrayHelper.concat("Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allowed)), allowText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPass", allowText[0]);
         }

         if (!TSBBoolean.assign(allowed)) {
            // Clearing the username means the next PASS gets 503 until USER is sent again.
            FUsername = "";
            code = 530;
         } else {
            FAuthenticated = true;
            code = 230;
         }
      } else {
         code = 503;
      }

      sendCommandReply("PASS", "", code);
   }

   /**
    * Handles PASV. The handler supplies an IPv4 address and a port, and the reply is 227 with
    * "(h1,h2,h3,h4,p1,p2)".
    */
   public void processCommandPasv(String s) {
      String address = "";
      TSBInteger port = new TSBInteger();
      int[] parts = new int[6];
      TSBString addressValue = new TSBString();
      TSBBoolean success = new TSBBoolean();
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         String[] paramText = new String[]{""};
         ArrayHelper.concat("Param: ", s, paramText);
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPasv", paramText[0]);
      }

      if (FAuthenticated) {
         if (FExtPassiveOnly) {
            sendCommandReply("PASV", "", 421);
         } else if (s != null && s.length() > 0) {
            sendCommandReply("PASV", "", 501);
         } else {
            long timeLen = (long)SBUtils.getTimeLen();
            long remaining = 1L - (timeLen & 0xffffffffL);
            // When neither condition holds, the reply is 421 and the handler is not asked.
            if (remaining == 0L || SBFTPSServer.tickCounter()) {
               // success starts false, so with no handler the reply is 421.
               TSBBoolean.assign(false).fpcDeepCopy(success);
               if (FOnPassiveModeRequest.method.target == null) {
                  address = "";
               } else {
                  TSBString.assign("").fpcDeepCopy(addressValue);
                  FOnPassiveModeRequest.invoke(this, addressValue, port, success);
                  address = TSBString.assign(addressValue);
               }

               TElDumper resultDumper = SBDumper.Dumper;
               if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
                  String[] addressText = new String[]{""};
                  ArrayHelper.concat("Address: ", address, addressText);
                  SBDumper.Dumper.writeString(
                     TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPasv", addressText[0]
                  );
                  String[] portText = new String[]{""};
                  ArrayHelper.concat("Port: ", SBStrUtils.intToStr(port.value), portText);
                  SBDumper.Dumper.writeString(
                     TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPasv", portText[0]
                  );
                  String[] successText = new String[]{""};
                  ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)), successText);
                  SBDumper.Dumper.writeString(
                     TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPasv", successText[0]
                  );
               }

               if (TSBBoolean.not(success)) {
                  sendCommandReply("PASV", s, 421);
               } else {
                  int length = address == null ? 0 : address.length();
                  // parse the dotted IPv4 address; partStart is 1-based
                  if (length >= 1) {
                     int partCount = 0;
                     int partStart = 1;
                     int index = 0;

                     while (true) {
                        int next = index + 1;
                        // Any character other than a digit or '.', such as in a host name or IPv6
                        // address, rejects the address with 421.
                        if (address.charAt(index) < (char)48 || address.charAt(index) > (char)57) {
                           if (address.charAt(index) != (char)46) {
                              sendCommandReply("PASV", s, 421);
                              return;
                           }
                        }

                        // A part ends at a '.' or at the last character. That last character is a
                        // digit and is added below. An empty part, as in "1..2", counts as 0, and
                        // a fifth part rejects the address.
                        if (address.charAt(index) == (char)46 || address.length() <= next) {
                           partCount++;
                           if (partCount > 4) {
                              sendCommandReply("PASV", s, 421);
                              return;
                           }

                           parts[partCount - 1] = 0;
                           if (index >= partStart) {
                              for (int position = partStart - 1; position < index; position++) {
                                 parts[partCount - 1] = parts[partCount - 1] * 10 + address.charAt(position) - 48;
                              }
                           }

                           if (address.charAt(index) != (char)46) {
                              parts[partCount - 1] = parts[partCount - 1] * 10 + address.charAt(index) - 48;
                           }

                           partStart = index + 2;
                        }

                        if (length <= next) {
                           break;
                        }

                        index = next;
                     }
                  }

                  // Parts never reached stay 0, so an empty address gives (0,0,0,0,p1,p2). The
                  // port is split into high and low bytes: 2121 gives 8 and 73, since 8 * 256 + 73
                  // = 2121.
                  parts[4] = TSBInteger.assign(TSBInteger.shr(port, 8));
                  parts[5] = TSBInteger.assign(TSBInteger.and(port, 255));
                  String[] result = new String[1];
                  ArrayHelper.initStrings(result, 0);
                  result[0] = address;
                  String[] pieces = new String[13];
                  ArrayHelper.initStrings(pieces, 0);
                  pieces[0] = "(";
                  pieces[1] = SBStrUtils.intToStr(parts[0]);
                  pieces[2] = ",";
                  pieces[3] = SBStrUtils.intToStr(parts[1]);
                  pieces[4] = ",";
                  pieces[5] = SBStrUtils.intToStr(parts[2]);
                  pieces[6] = ",";
                  pieces[7] = SBStrUtils.intToStr(parts[3]);
                  pieces[8] = ",";
                  pieces[9] = SBStrUtils.intToStr(parts[4]);
                  pieces[10] = ",";
                  pieces[11] = SBStrUtils.intToStr(parts[5]);
                  pieces[12] = ")";
                  ArrayHelper.concatMulti(result, pieces);
                  String passiveAddress = result[0];
                  String message = FMessageTable.getMessage(227, "PASV");
                  // The formatted tuple replaces "%address%" in the table's 227 message. A
                  // template without the placeholder is sent unchanged.
                  if (SBStrUtils.stringIndexOf(message, "%address%") >= 1) {
                     message = SBStrUtils.stringReplace(message, "%address%", passiveAddress);
                  }

                  sendReply(227, message, "PASV", false);
                  // Passive mode is set only after the 227 reply has been sent.
                  FPassiveMode = true;
               }
            } else {
               sendCommandReply("PASV", "", 421);
            }
         }
      } else {
         sendCommandReply("PASV", "", 530);
      }
   }

   /**
    * Handles PBSZ. It is accepted only while bit 4 of FSecurityOptions is set, otherwise 534. Only
    * the value "0" is allowed, and any other value, including empty, gets 501.
    */
   public void processCommandPbsz(String s) {
      int code = 0;
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         String[] paramText = new String[]{""};
         ArrayHelper.concat("Param: ", s, paramText);
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPbsz", paramText[0]);
      }

      if ((FSecurityOptions & 4) != 0) {
         if (s == null || s.length() == 0) {
            code = 501;
         } else if (SBStrUtils.compareStr(s, "0") != 0) {
            code = 501;
         } else {
            code = 200;
         }
      } else {
         code = 534;
      }

      sendCommandReply("PBSZ", s, code);
   }

   /**
    * Handles PORT "h1,h2,h3,h4,p1,p2". Checks run in order: login (530), extended-passive-only
    * (421), then empty argument (501).
    */
   public void processCommandPort(String s) {
      int code = 0;
      int[] parts = new int[6];
      TSBBoolean success = new TSBBoolean();
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         String[] paramText = new String[]{""};
         ArrayHelper.concat("Param: ", s, paramText);
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPort", paramText[0]);
      }

      if (!FAuthenticated) {
         code = 530;
      } else if (FExtPassiveOnly) {
         code = 421;
      } else if (s != null && s.length() != 0) {
         long timeLen = (long)SBUtils.getTimeLen();
         long remaining = 1L - (timeLen & 0xffffffffL);
         if (remaining == 0L || SBFTPSServer.tickCounter()) {
            int length = s == null ? 0 : s.length();
            boolean valid = true;
            // only digits and commas are accepted
            for (int index = 0; index < length; index++) {
               char c = s.charAt(index);
               if (c != (char)44 && (c < (char)48 || c > (char)57)) {
                  valid = false;
                  break;
               }
            }

            if (!valid) {
               code = 501;
            } else {
               // read six comma-separated numbers; position is 1-based
               int position = 1;
               for (int part = 0; part < 6; part++) {
                  parts[part] = 0;
                  for (; (s == null ? 0 : s.length()) >= position; position++) {
                     char c = s.charAt(position - 1);
                     if (c < (char)48 || c > (char)57) {
                        break;
                     }

                     parts[part] = parts[part] * 10 + c - 48;
                  }

                  // Steps over the comma that ended the number.
                  position++;
               }

               String[] result = new String[1];
               ArrayHelper.initStrings(result, 0);
               result[0] = "";
               String[] pieces = new String[7];
               ArrayHelper.initStrings(pieces, 0);
               pieces[0] = SBStrUtils.intToStr(parts[0]);
               pieces[1] = ".";
               pieces[2] = SBStrUtils.intToStr(parts[1]);
               pieces[3] = ".";
               pieces[4] = SBStrUtils.intToStr(parts[2]);
               pieces[5] = ".";
               pieces[6] = SBStrUtils.intToStr(parts[3]);
               ArrayHelper.concatMulti(result, pieces);
               String address = result[0];
               int highByte = parts[4] << 8;
               int dataPort = parts[5] + highByte;
               // success starts false, so with no handler the reply is 421 and the data mode is
               // left as it was.
               TSBBoolean.assign(false).fpcDeepCopy(success);
               TSBFTPSServerDataPortChangeEvent event = FOnDataPortChange;
               if (event.method.target != null) {
                  event.invoke(this, address, dataPort, success);
               }

               TElDumper resultDumper = SBDumper.Dumper;
               if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
                  String[] successText = new String[]{""};
                  ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)), successText);
                  SBDumper.Dumper.writeString(
                     TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPort", successText[0]
                  );
               }

               int replyCode = 0;
               if (TSBBoolean.not(success)) {
                  replyCode = 421;
               } else {
                  // An accepted PORT turns passive mode off.
                  FPassiveMode = false;
                  replyCode = 200;
               }

               sendCommandReply("PORT", s, replyCode);
               // Returning here keeps the shared reply at the end, which sends an empty argument,
               // from being sent a second time.
               return;
            }
         } else {
            sendCommandReply("PORT", "", 421);
            return;
         }
      } else {
         code = 501;
      }

      sendCommandReply("PORT", "", code);
   }
}
