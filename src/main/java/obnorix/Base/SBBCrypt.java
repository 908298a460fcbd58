package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBBCrypt
{
      public static final String SInvalidPasswordLength = "Invalid password length: non-empty password is expected";
      public static final String SInvalidSaltSize = "Invalid salt size: 16-byte-long value is expected";
      public static final String SInvalidRoundsNumber = "Invalid iteration number: the number of rounds should be between 4 and 31";
      public static final String SInvalidEncryptedPassword = "Invalid encrypted password";
	static char[] B64EncodeArray;
	static byte[] B64DecodeArray;
static
{
// Base64 alphabet used by bcrypt
B64EncodeArray = new char[]{(char)46/*.*/
,(char)47/*/*/
,(char)65/*A*/
,(char)66/*B*/
,(char)67/*C*/
,(char)68/*D*/
,(char)69/*E*/
,(char)70/*F*/
,(char)71/*G*/
,(char)72/*H*/
,(char)73/*I*/
,(char)74/*J*/
,(char)75/*K*/
,(char)76/*L*/
,(char)77/*M*/
,(char)78/*N*/
,(char)79/*O*/
,(char)80/*P*/
,(char)81/*Q*/
,(char)82/*R*/
,(char)83/*S*/
,(char)84/*T*/
,(char)85/*U*/
,(char)86/*V*/
,(char)87/*W*/
,(char)88/*X*/
,(char)89/*Y*/
,(char)90/*Z*/
,(char)97/*a*/
,(char)98/*b*/
,(char)99/*c*/
,(char)100/*d*/
,(char)101/*e*/
,(char)102/*f*/
,(char)103/*g*/
,(char)104/*h*/
,(char)105/*i*/
,(char)106/*j*/
,(char)107/*k*/
,(char)108/*l*/
,(char)109/*m*/
,(char)110/*n*/
,(char)111/*o*/
,(char)112/*p*/
,(char)113/*q*/
,(char)114/*r*/
,(char)115/*s*/
,(char)116/*t*/
,(char)117/*u*/
,(char)118/*v*/
,(char)119/*w*/
,(char)120/*x*/
,(char)121/*y*/
,(char)122/*z*/
,(char)48/*0*/
,(char)49/*1*/
,(char)50/*2*/
,(char)51/*3*/
,(char)52/*4*/
,(char)53/*5*/
,(char)54/*6*/
,(char)55/*7*/
,(char)56/*8*/
,(char)57/*9*/
};
B64DecodeArray = new byte[128];
// the decode table inverts the alphabet; every other character maps to 255
java.util.Arrays.fill(B64DecodeArray, (byte) 255);
for (int i = 0; i < 64; i++)
B64DecodeArray[B64EncodeArray[i]] = (byte) i;
}
}
