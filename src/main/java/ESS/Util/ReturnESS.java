/*
 * Holds one result: each constructor sets the code plus a single group of payload fields (an error
 * message with a license flag, two biometric strings, or coordinates) and leaves the rest null.
 * Only text can change after construction, through setText.
 */
package ESS.Util;

/**
 * Clase usada para que ESS te devuelva el parámetro que quieras
 */
public class ReturnESS {

    private int code;
    private boolean errorLicense;
    private CoordinatesESS coordinates;
    private String text, biometric_data_public, biometric_data_private, error;

    /**
     * The only constructor that can set errorLicense to true; the other three always set it to
     * false.
     */
    public ReturnESS(int code, String error, boolean errorLicense) {
        this.code = code;
        this.errorLicense = errorLicense;
        this.error = error;
    }

    public ReturnESS(int code, String biometric_data_public, String biometric_data_private) {
        this.code = code;
        this.errorLicense = false;
        this.biometric_data_public = biometric_data_public;
        this.biometric_data_private = biometric_data_private;
    }

    public ReturnESS(int code, CoordinatesESS coordinates) {
        this.code = code;
        this.errorLicense = false;
        this.coordinates = coordinates;
    }

    /**
     * Leaves error, both biometric strings, coordinates and text all null.
     */
    public ReturnESS(int code) {
        this.code = code;
        this.errorLicense = false;
    }


    public int getCode() {
        return code;
    }

    public boolean isErrorLicense() {
        return errorLicense;
    }

    public String getError() {
        return error;
    }

    public String getBiometric_data_public() {
        return biometric_data_public;
    }

    public String getBiometric_data_private() {
        return biometric_data_private;
    }

    public CoordinatesESS getCoordinates() {
        return coordinates;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
