// A plain stand-in for Play services' SMS Retriever client (not served): starting it fails.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {

    public Task<Void> startSmsRetriever() {
        return Tasks.forException(new IllegalStateException("SMS Retriever is not available"));
    }
}
