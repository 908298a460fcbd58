/*
 * Callbacks reporting a retrieved SMS text, an error message, or a timeout.
 */
package com.symedor.signply.Listener;

public interface SmsListener {
    public void messageReceived(String messageText);
    public void onMessageError(String message);
    public void onMessageTimeOut();
}
