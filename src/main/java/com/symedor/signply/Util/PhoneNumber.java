/*
 * Reports whether a phone string is a valid mobile number, using libphonenumber.
 */
package com.symedor.signply.Util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Clase de uso para comprobar si el número de teléfono corresponde al móvil
 *
 */

public class PhoneNumber {

    public static boolean isValid(String phone) throws NumberParseException {

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumberUtil.PhoneNumberType type;

        // With a null default region the text must be in international form starting with '+';
        // otherwise parse throws NumberParseException to the caller.
        Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, null);
        type = phoneUtil.getNumberType(phoneNumber);

        // FIXED_LINE_OR_MOBILE also counts, for regions where the two kinds cannot be told apart.
        return (type == PhoneNumberUtil.PhoneNumberType.MOBILE || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE) && phoneUtil.isValidNumber(phoneNumber);
    }
}
