package com.symedor.signply.Exception;

/**
 * Error de SIGNply con un texto para el usuario (msg) y el punto del proceso donde ocurrió.
 */
public class ExceptionSignply extends Exception {

    private final String msg;
    private final String param;

    public ExceptionSignply(String msg, String param) {
        super(param + ": " + msg);
        this.msg = msg;
        this.param = param;
    }

    public String getMsg() { return msg; }
}
