/*
 * Static predicates that check string inputs, numeric bounds and file existence; each returns a
 * boolean and none keeps state. isBoolean, isProtocolUrl and existsPath return false for null,
 * while isNullOrEmpty returns true.
 */
package com.symedor.signply.Util;

import java.io.File;
import java.util.List;

public class Validation {
    public static boolean isNullOrEmpty(String value) {
        boolean response = false;
        // Trimming makes whitespace-only input count as empty, so "  " yields true.
        if (value == null || "".equals(value.trim())) {
            response = true;
        }
        return response;
    }

    public static boolean isBase64(String value){
        try{
            // Valid here means only that the decode call returned without throwing; any exception,
            // whatever its cause, yields false.
            Util.decodeBase64ToString(value);
            return true;
        } catch (Exception e){
            return false;
        }
    }

    public static boolean isBoolean(String value){
        boolean esBoolean = false;
        if (value == null){
            return esBoolean;
        } else {
            // Matching is exact and case-sensitive, so "TRUE", "yes" and " 1" are all rejected.
            if ("0".equals(value) || "1".equals(value) || "false".equals(value) || "true".equals(value)){
                esBoolean = true;
            }
        }
        return esBoolean;
    }

    public static boolean greaterThanOrEqual(float origen, float destino){
        // Any comparison with NaN is false, so a NaN argument fails both this check and
        // lessThanOrEqual.
        if (origen >= destino){
            return true;
        } else {
            return false;
        }
    }

    public static boolean lessThanOrEqual(float origen, float destino){
        if (origen <= destino){
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPositive(int origen){
        return origen > 0 ? true : false;
    }

    public static boolean isZeroOrPositive(int origen){
        return origen >= 0 ? true : false;
    }

    public static boolean paramInList(List<String> listParams, String param){
        // Only the parameter is trimmed, not the list entries: list ["a"] with " a " matches, but
        // list [" a"] with "a" does not. A null param throws NullPointerException.
        if (listParams.contains(param.trim())){
            return true;
        } else {
            return false;
        }
    }

    public static boolean isProtocolUrl(String url){
        if(url == null){
            return false;
        } else {
            if(url.startsWith("http://") || url.startsWith("https://")){
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean existsPath(String path){
        if(path == null){
            return false;
        } else {
            File file = new File(path);

            try {
                // File.exists answers true for directories as well as regular files.
                boolean exists = file.exists();

                if(!exists){
                    return false;
                } else {
                    return true;
                }
            } catch (Throwable t) {
                throw t;
            }
        }
    }
}
