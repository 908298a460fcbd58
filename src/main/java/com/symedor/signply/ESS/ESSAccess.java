/*
 * Forwards signing, empty-signature parameter, OTP generation, OTP validation and encryption calls
 * to the matching static ESSAPI methods and returns their ReturnESS results unchanged. The only
 * logic is the locking choice made from Signply.IS64BIT. On 64-bit builds, calls go straight
 * through and may run at the same time. Otherwise each call holds the ESSAPI class monitor, so
 * only one of these forwarded calls runs at a time.
 */
package com.symedor.signply.ESS;

import ESS.ESSAPI;
import ESS.Util.ConfigurationSignatureESS;
import ESS.Util.ReturnESS;

import android.content.Context;

import com.symedor.signply.Configuration.Signply;

public class ESSAccess {

    public static ReturnESS signF(Context mContext, ConfigurationSignatureESS configurationSignatureESS) {
        // The lock object is the ESSAPI class itself, so on 32-bit builds these calls also wait on
        // any static synchronized ESSAPI method.
        if (Signply.IS64BIT) {return ESSAPI.signF(mContext, configurationSignatureESS);}
        else {synchronized(ESSAPI.class){return ESSAPI.signF(mContext, configurationSignatureESS);}}
    }

    public static ReturnESS getEmptySigParams(Context mContext, String docSource, String signPage, String signX1, String signY1) {
        if (Signply.IS64BIT) {return ESSAPI.getEmptySigParams(mContext, docSource,signPage,signX1,signY1);}
        else {synchronized(ESSAPI.class){return ESSAPI.getEmptySigParams(mContext, docSource,signPage,signX1,signY1);}}
    }

    public static ReturnESS generateOTPF(Context mContext, String phoneNumber, String certificatePassword, String alias, String reason,
                                         String serial, String user, String pathP12) {
        if (Signply.IS64BIT) {return ESSAPI.generateOTPF(mContext,phoneNumber,certificatePassword,alias,reason,serial,user,pathP12);}
        else {synchronized(ESSAPI.class){return ESSAPI.generateOTPF(mContext,phoneNumber,certificatePassword,alias,reason,serial,user,pathP12);}}
    }

    public static ReturnESS validateOTPF(Context mContext, String docSource, String alias, String serial, String user, String pathP12, String otp) {
        if (Signply.IS64BIT) {return ESSAPI.validateOTPF(mContext,docSource,alias,serial,user,pathP12,otp);}
        else {synchronized(ESSAPI.class){return ESSAPI.validateOTPF(mContext,docSource,alias,serial,user,pathP12,otp);}}
    }

    /**
     * The Context parameter is named renderer here, but it is passed through as the context
     * argument like in the other methods.
     */
    public static ReturnESS encrypt(Context renderer, String name, String objectName, String objectData, String password, boolean pack){
        if (Signply.IS64BIT) {return ESSAPI.encrypt(renderer,name,objectName,objectData,password,pack);}
        else {synchronized(ESSAPI.class){return ESSAPI.encrypt(renderer,name,objectName,objectData,password,pack);}}
    }

}
