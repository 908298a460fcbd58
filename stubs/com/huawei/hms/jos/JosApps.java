// A plain stand-in for Huawei's app update client (not served): the store cannot be reached, so
// every check reports a store error.
package com.huawei.hms.jos;

import android.content.Context;

import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class JosApps {

    public static AppUpdateClient getAppUpdateClient(Context context) { return new AppUpdateClient(); }

    public static class AppUpdateClient {
        public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
            callback.onUpdateStoreError(-1);
        }
    }
}
