// Stand-in for Play Billing's SkuDetails: the details of one queried SKU.
package com.android.billingclient.api;

public class SkuDetails {
}
