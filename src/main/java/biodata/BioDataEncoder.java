package biodata;

import android.util.Base64;

import core.BioDataException;
import core.CertificateLoadException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;

import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBInteger;

/**
 * Uses a {@link SignRequest}'s {@code biometric.bioData.rawData} field
 * to populate the {@code compressedData}
 * and {@code encryptedData} fields.
 */
public abstract class BioDataEncoder {

    /**
     * <p>Input format: Base64 of lines separated by a line feed; the last line is dropped.<br>
     * Line 0: header starting with {@code MAX_X;MAX_Y;MAX_PRESS;LCD_WIDTH;LCD_HEIGHT;LX;RX;TY;BY}<br>
     * Line 1: the values for line 0<br>
     * Line 2: header starting with {@code X;Y;PRESS;SW;TIME}<br>
     * Lines 3 and on: samples</p>
     *
     * <p>Output: lines 0 and 1 deflated and Base64-encoded;
     * the samples written as SDI, deflated, encrypted and Base64-encoded.</p>
     *
     * @param signReq The request object,
     *                the field {@code biometric.bioData.rawData} must be populated.
     * @throws BioDataException If the bio data is corrupted or malformed, or encryption fails
     * @throws CertificateLoadException If the encryption certificate cannot be loaded
     */
    public static void encodeBioData(SignRequest signReq) throws BioDataException, CertificateLoadException {

        EssBiometric bioParams = signReq.getBiometric();
        // When biometrics are off or there is no raw data, compressedData and encryptedData are
        // left as they were.
        if (!bioParams.isActivated()) return;
        if(bioParams.getBioData() == null || bioParams.getBioData().getRawData().isEmpty()) return;

        //decode biodata
        String decodedBioData = new String(Base64.decode(signReq.getBiometric().getBioData().getRawData(), Base64.DEFAULT), StandardCharsets.ISO_8859_1);

        //split on line return
        String [] splittedLines = decodedBioData.split("\n");
        // The list is copied because Arrays.asList is fixed-size and remove would throw.
        // String.split drops trailing empty strings, so the entry removed below is the last
        // non-empty line.
        List<String> initDataList = new ArrayList<>(Arrays.asList(splittedLines));
        //Remove last element of bioData
        initDataList.remove(initDataList.size()-1);


        // At least three lines are needed, with headers at 0 and 2. Any other shape throws, and
        // the message carries the whole decoded text.
        if(initDataList.size() > 2 &&
                initDataList.get(0).startsWith("MAX_X;MAX_Y;MAX_PRESS;LCD_WIDTH;LCD_HEIGHT;LX;RX;TY;BY") &&
                initDataList.get(2).startsWith("X;Y;PRESS;SW;TIME") ) {

                // Compress header lines and store them
                String initDataStr = initDataList.get(0) + "\n" + initDataList.get(1); // header and its values
                // This is set before the certificate and encryption steps, so it stays filled even
                // when they throw. getBytes uses the platform default charset.
                signReq.getBiometric().getBioData().setCompressedData(Base64.encodeToString(compressData(initDataStr.getBytes()), Base64.DEFAULT));

                // Encode samples into SDI
                byte[] sdiBioData = sdiEncode(initDataList);

                // Encrypt data
                String certificatePassword = "";
                TElMessageEncryptor encryptor = new TElMessageEncryptor();
                TElMemoryCertStorage certStorage = new TElMemoryCertStorage();

                TElX509Certificate certificate = new TElX509Certificate();
                // A non-zero result aborts before any encryption, and the code is appended to the
                // message.
                int cerResult = certificate.loadFromBufferAuto(signReq.getCertificate().getBiometricDataEncryptionCertificate(), 0, signReq.getCertificate().getBiometricDataEncryptionCertificate().length, certificatePassword);

                if(cerResult != 0) {
                    throw new CertificateLoadException(Strings.appendInt("Error loading Encryption Certificate: ", cerResult));
                }

                certStorage.add(certificate, false);
                encryptor.setCertStorage(certStorage);
                encryptor.setAlgorithm(28679);


                // Key size
                encryptor.setBitsInKey(256);

                // encDataSize carries the buffer length into encrypt and the length out again.
                // Starting at 1 makes tempData a one-byte buffer.
                final TSBInteger encDataSize = TSBInteger.assign(1);
                byte[] tempData = new byte[encDataSize.value];

                byte[] encodeSdi = compressData(sdiBioData);

                // First call with a small buffer to obtain the required size
                encryptor.encrypt(encodeSdi, tempData, encDataSize);

                // The buffer is sized from the length the first call left in encDataSize. Only
                // this second call's status is checked.
                byte[] encDataBuffer = new byte[encDataSize.value];
                int status = encryptor.encrypt(encodeSdi, encDataBuffer, encDataSize);

                // encryptedData is written only when status is 0; any other value throws.
                if (status == 0) {
                    String encodedStr = Base64.encodeToString(encDataBuffer, Base64.DEFAULT);
                    signReq.getBiometric().getBioData().setEncryptedData(encodedStr);
                } else{
                    throw new BioDataException("Unable to encrypt Bio Data");
                }
        }
        else {
            throw new BioDataException("bioData is corrupted or malformed: " + decodedBioData);
        }
    }

    /**
     * Appends the low 16 bits of {@code number} with its two bytes swapped
     * relative to the platform's native order.
     *
     * @param out a logical binary stream,
     *            to which the {@code number} will be appended.
     * @param number a value to encode.
     * @param mode when 3, a zero byte is written first.
     */
    public static void writeShortLE(ByteArrayOutputStream out, int number, int mode){
        // Mode 3 writes a zero byte first, giving 3 bytes. Any other mode writes 2 bytes.
        if(mode == 3){
            out.write(0x0);
        }

        // Only the low 16 bits are kept: 70000 (0x11170) becomes 0x1170.
        short num16Bit = (short) number;
        // Byte swap: 0x1170 becomes 0x7011. On a little-endian device the bytes written are 0x11
        // then 0x70.
        num16Bit = (short)(((num16Bit&0xFF) << 8) | ((num16Bit >> 8) & 0xFF));

        ByteBuffer buff = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder());
        buff.putShort(num16Bit);
        byte[] bytes = buff.array();
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Returns def for any text that is not a decimal int, including null, since parseInt throws
     * NumberFormatException for it.
     */
    public static int parseIntOrDefault(int def, String strToParse){
        int ret = def;
        try{
            ret = Integer.parseInt(strToParse);
        }
        catch (NumberFormatException ignored){}

        return ret;
    }

    /**
     * Compresses {@code data} with {@link Deflater} at best compression.
     *
     * @param data Raw binary data to compress.
     * @return The compressed bytes.
     */
    private static byte[] compressData(byte [] data){
        Deflater def = new Deflater();
        def.setStrategy(Deflater.DEFAULT_STRATEGY);
        def.setLevel(Deflater.BEST_COMPRESSION);
        def.setInput(data);

        // data.length is only the initial capacity; the stream grows as needed.
        ByteArrayOutputStream tempData = new ByteArrayOutputStream(data.length);
        // finish() must come before the loop. Without it finished() never turns true and the loop
        // would not end.
        def.finish();

        byte[] buffer = new byte[1024];
        while(!def.finished()){
            int count = def.deflate(buffer);
            tempData.write(buffer, 0, count);
        }

        return tempData.toByteArray();
    }

    /**
     * Layout: 8-byte header, four 6-byte records, the sample count, 8 bytes per accepted sample,
     * then the length and bytes of line 1.
     */
    private static byte[] sdiEncode(List<String> initDataList){

        ByteArrayOutputStream encodedBioData = new ByteArrayOutputStream();

        // Populate SDI header
        String sclDataSource = initDataList.get(1);
        // Line 1 needs at least three ';' fields, or indexing throws. Values that do not parse
        // become 0.
        String [] positionHeaders = sclDataSource.split(";");
        int maxX = parseIntOrDefault(0, positionHeaders[0]);
        int maxY = parseIntOrDefault(0, positionHeaders[1]);
        int maxPress = parseIntOrDefault(0, positionHeaders[2]);

        // Header: "SDI", NUL, " 10", NUL
        String header = "SDI".concat(Character.toString((char)0x0)).concat(" 10").concat(Character.toString((char)0x0));
        // 3 + 1 + 3 + 1 = 8 bytes.
        byte [] tmp = header.getBytes();
        encodedBioData.write(tmp, 0, tmp.length);

        // Each following record is sclDx, two zero bytes, then a value from writeShortLE with mode
        // 2, so 6 bytes.
        int sclDx = 96;
        encodedBioData.write(0xC0);
        encodedBioData.write(0xC0);

        // Maximum x, y and pressure
        encodedBioData.write(sclDx);
        encodedBioData.write(0x0);
        encodedBioData.write(0x0);
        writeShortLE(encodedBioData, maxX, 2);

        encodedBioData.write(sclDx);
        encodedBioData.write(0x0);
        encodedBioData.write(0x0);
        writeShortLE(encodedBioData, maxY, 2);

        encodedBioData.write(sclDx);
        encodedBioData.write(0x0);
        encodedBioData.write(0x0);
        writeShortLE(encodedBioData, maxPress, 2);

        // The fourth record has fixed bytes in place of a parsed maximum.
        encodedBioData.write(sclDx);
        encodedBioData.write(0x0);
        encodedBioData.write(0x0);
        encodedBioData.write(255);
        encodedBioData.write(255);
        encodedBioData.write(0x0);
        encodedBioData.write(1);

        // Number of sample lines
        int encodedBiodataCount = 0;
        // Counts only the lines the loop accepts; it is written after the loop. Mode 3
        // adds a leading zero byte.
        ByteArrayOutputStream sampleData = new ByteArrayOutputStream();

        // Samples; x and y are offset by 32768
        int sampleIt = 3;
        while(sampleIt < initDataList.size()){
            String sclString = initDataList.get(sampleIt);
            // Fewer than five fields makes sclSplit[4] throw before the length check. More than
            // five fields skips the line. Field 3 is never read.
            String[] sclSplit = sclString.split(";");
            int sclX = parseIntOrDefault(-1, sclSplit[0]);
            int sclY = parseIntOrDefault(-1, sclSplit[1]);
            int sclPressure = parseIntOrDefault(-1, sclSplit[2]);
            int sclTime = parseIntOrDefault(-1, sclSplit[4]);

            // A literal -1 in any field is indistinguishable from a parse failure and skips the
            // line.
            if(sclSplit.length == 5 && sclX != -1 && sclY != -1 && sclPressure != -1 && sclTime != -1) {

                // Adding 32768 maps -32768..32767 onto 0..65535, e.g. x = 100 is written as 32868.
                writeShortLE(sampleData, sclX + 32768, 2);
                writeShortLE(sampleData, sclY + 32768, 2);
                writeShortLE(sampleData, sclPressure, 2);
                writeShortLE(sampleData, sclTime, 2);
                encodedBiodataCount++;
            }
            sampleIt++;
        }
        writeShortLE(encodedBioData, encodedBiodataCount, 3);
        byte [] sampleBytes = sampleData.toByteArray();
        encodedBioData.write(sampleBytes, 0, sampleBytes.length);

        // Writes the char count of line 1, then its bytes in the default charset.
        writeShortLE(encodedBioData, sclDataSource.length(), 2);
        byte [] infoBuffer = sclDataSource.getBytes();
        encodedBioData.write(infoBuffer, 0, infoBuffer.length);

        return encodedBioData.toByteArray();
    }
}
