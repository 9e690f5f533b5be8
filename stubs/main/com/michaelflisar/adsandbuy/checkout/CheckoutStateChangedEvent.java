// Stand-in for the maker's adsandbuy library (not served by any registry): sent when the billing
// state (loaded purchases, owned products) is known or has changed.
package com.michaelflisar.adsandbuy.checkout;

public class CheckoutStateChangedEvent {
}
