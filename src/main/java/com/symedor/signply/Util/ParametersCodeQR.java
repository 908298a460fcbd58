/*
 * Turns the text read from a QR code into a typed set of parameters that can travel between
 * Android components as a Parcelable. parse splits the text on '|', reads the first field as an
 * integer type and accepts it only when Ctes.QR_CODE_ORIGEN_VALIDATION contains it. Type 0 also
 * fills url, alias and an options map from the other three fields. writeToParcel and
 * readFromParcel must keep the same field order.
 */
package com.symedor.signply.Util;

import android.os.Parcel;
import android.os.Parcelable;

import com.symedor.signply.Constants.Ctes;

import java.util.HashMap;

/**
 * Clase de uso para definir/procesar datos desde un código QR
 *
 */

public class ParametersCodeQR implements Parcelable {

    private int type;
    private String url;
    private String alias;
    /**
     * Key/value options from the fourth QR field; parse fills it only for type 0 and leaves it
     * null for other accepted types.
     */
    private HashMap<String, String> options;


    public ParametersCodeQR(int type) {
        this.type = type;
    }

    public ParametersCodeQR(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Returns null for null or empty text, for a type outside the accepted set, and for a type 0
     * payload that fails its checks. For example "0|<url>|Doc|sign:1,lang:es" with an http or
     * https url gives type 0, that url, alias "Doc" and options {sign=1, lang=es}.
     */
    public static ParametersCodeQR parse(String data) {

        ParametersCodeQR parameter = null;

        try {

            if(data != null && !"".equals(data)) {

                String[] array = data.split("\\|");

                if (array != null && array.length != 0) {

                    // A non-numeric first field makes parseInt throw, and the empty catch swallows
                    // it; null is returned because parameter has not been assigned yet.
                    int type = Integer.parseInt(array[0]);

                    if (Ctes.QR_CODE_ORIGEN_VALIDATION.contains(type)) {

                        parameter = new ParametersCodeQR(type);

                        if (type == 0) {

                            // Exactly four fields are required. String.split drops trailing empty
                            // strings, so text ending in an empty options field such as
                            // "0|url|Doc|" yields three fields and is rejected.
                            if (array.length != 4) {
                                return null;
                            }

                            /* ------- URL ------- */

                            if (array[1] != null && (array[1].toLowerCase().startsWith("http://") || array[1].toLowerCase().startsWith("https://"))) {
                                // The scheme test ignores case but runs before trim, so a URL with
                                // leading spaces is rejected.
                                parameter.setUrl(array[1].trim());
                            } else {
                                return null;
                            }

                            /* ------- ALIAS ------- */

                            parameter.setAlias(array[2] != null ? array[2].trim() : null);

                            /* ------- OPTIONS ------- */

                            HashMap<String, String> options = new HashMap<>();

                            if (array[3] != null && !"".equals(array[3].trim())) {

                                array = array[3].split(",");

                                if (array != null && array.length > 0) {
                                    for (String a : array) {

                                        String[] arrayValues = a.split(":");

                                        // Each comma-separated entry must split on ':' into
                                        // exactly two parts, so entries like "a" or "a:b:c" are
                                        // skipped; a repeated key keeps its last value.
                                        if (arrayValues != null && arrayValues.length == 2) {
                                            options.put(arrayValues[0].trim(), arrayValues[1].trim());
                                        }
                                    }
                                }
                            }

                            // The map is set even when empty, so an accepted type 0 result never
                            // has null options.
                            parameter.setOptions(options);
                        }
                    }
                }
            }

        } catch (Exception ex) {}

        return parameter;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public HashMap<String, String> getOptions() {
        return options;
    }

    public void setOptions(HashMap<String, String> options) {
        this.options = options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ParametersCodeQR> CREATOR = new Parcelable.Creator<ParametersCodeQR>() {
        public ParametersCodeQR createFromParcel(Parcel in) {
            return new ParametersCodeQR(in);
        }

        public ParametersCodeQR[] newArray(int size) {
            return new ParametersCodeQR[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order int, string, string, serializable must match readFromParcel.
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeString(alias);
        dest.writeSerializable(options);
    }

    private void readFromParcel(Parcel in) {
        type = in.readInt();
        url = in.readString();
        alias = in.readString();
        options = (HashMap<String, String>) in.readSerializable();
    }

}
