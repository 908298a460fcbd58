// A plain stand-in for Play Billing's purchase query callback (a Java interface there too, so Kotlin callers may take the list as List or MutableList); it goes with the billing stand-in BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
