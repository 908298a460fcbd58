package com.symedor.signply.Configuration;

/**
 * Resultado de validar/aplicar un fichero de personalización: código 0 si es correcto, si no el
 * texto del error.
 */
public class ResultCustom {

    private final int code;
    private final String error;

    public ResultCustom() {
        this.code = 0;
        this.error = null;
    }

    public ResultCustom(String error) {
        this.code = -1;
        this.error = error;
    }

    public int getCode() { return code; }
    public String getError() { return error; }
}
