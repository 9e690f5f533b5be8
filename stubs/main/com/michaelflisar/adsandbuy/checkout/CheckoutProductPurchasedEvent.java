// Stand-in for the maker's adsandbuy library (not served by any registry): sent when a purchase
// ended with the product bought (never by this billing stand-in, which answers unpaid).
package com.michaelflisar.adsandbuy.checkout;

public class CheckoutProductPurchasedEvent {
}
