package com.symedor.signply.Configuration;

/**
 * Resultado de validar una configuración de firma: la configuración válida, o el error con la
 * identificación de la petición y el parámetro que lo provocó.
 */
public class ResultConfigurationSignature {

    private final boolean result;
    private ConfigurationSignature config;
    private String identifier, title, description, error, param;

    public ResultConfigurationSignature(ConfigurationSignature config) {
        this.result = true;
        this.config = config;
    }

    public ResultConfigurationSignature(String identifier, String title, String description, String error, String param) {
        this.result = false;
        this.identifier = identifier;
        this.title = title;
        this.description = description;
        this.error = error;
        this.param = param;
    }

    public boolean isResult() { return result; }
    public ConfigurationSignature getConfig() { return config; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getError() { return error; }
    public String getParam() { return param; }
}
