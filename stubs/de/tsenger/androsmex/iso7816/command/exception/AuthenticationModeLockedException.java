// Stand-in for the DNIe NFC library (a device that can't be had here): the card's PIN is blocked.
package de.tsenger.androsmex.iso7816.command.exception;

public class AuthenticationModeLockedException extends RuntimeException {
    public AuthenticationModeLockedException(String message) { super(message); }
}
