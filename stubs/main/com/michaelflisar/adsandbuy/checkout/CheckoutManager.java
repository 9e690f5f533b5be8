// Stand-in for the maker's adsandbuy library (not served by any registry): billing that always
// answers unpaid. Purchases count as loaded at once, no product is owned, a purchase ends without
// buying; each of these sends a CheckoutStateChangedEvent to the callbacks. Only a test may mark a
// product as owned (setSkuBoughtForTests).
package com.michaelflisar.adsandbuy.checkout;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CheckoutManager {

    private static final String TAG = "CheckoutManager";

    private static CheckoutManager instance = null;

    /** products a test marked as owned; app code never writes this */
    private static final Set<String> boughtForTests = Collections.synchronizedSet(new HashSet<>());

    public static synchronized CheckoutManager getInstance() {
        if (instance == null)
            instance = new CheckoutManager();
        return instance;
    }

    public interface ICheckoutCallback {
        void onStateChanged(CheckoutStateChangedEvent event);

        void onProductPurchased(CheckoutProductPurchasedEvent event);
    }

    private boolean debug = false;
    private ICheckoutCallback callback = null;
    private List<String> skus = new ArrayList<>();
    private boolean loaded = false;

    private CheckoutManager() {
    }

    /**
     * FOR TESTS ONLY: marks sku as owned (or not) and sends a state event, as a refreshed
     * inventory would. No app code calls this; without it every product stays unpaid.
     */
    public static void setSkuBoughtForTests(String sku, boolean bought) {
        if (bought)
            boughtForTests.add(sku);
        else
            boughtForTests.remove(sku);
        getInstance().sendState(getInstance().callback);
    }

    /**
     * Sets up billing for the given products. publicKey is the store's key for the app; this
     * stand-in checks no purchase with it. debug logs every answer.
     */
    public void a(boolean debug, Context app, ICheckoutCallback callback, String publicKey, List<String> skus) {
        this.debug = debug;
        this.callback = callback;
        this.skus = new ArrayList<>(skus);
        loaded = true;
        sendState(callback);
    }

    public boolean hasLoadedPurchases() {
        return loaded;
    }

    public boolean isSkuBought(String sku, Context context) {
        boolean bought = skus.contains(sku) && boughtForTests.contains(sku);
        if (debug)
            Log.d(TAG, "isSkuBought(" + sku + ") = " + bought);
        return bought;
    }

    /**
     * Binds the activity's billing: nothing to do, purchases are loaded already, so no event follows.
     */
    public void bindActivity(Activity activity, ICheckoutCallback callback) {
    }

    /**
     * Ends the activity's billing: nothing to do, none was kept.
     */
    public void stopActivityCheckout() {
    }

    /**
     * Starts billing for a service; the state is sent to the app's callback at once.
     */
    public void startServiceCheckout(Service service) {
        sendState(callback);
    }

    /**
     * Ends the service's billing: nothing to do, none was kept.
     */
    public void stopServiceCheckout() {
    }

    /**
     * The purchase ends without buying: the callback gets a state event with nothing bought.
     */
    public void buyItem(String sku, Activity activity, ICheckoutCallback callback) {
        if (debug)
            Log.d(TAG, "buyItem(" + sku + "): not bought");
        sendState(callback);
    }

    private void sendState(ICheckoutCallback target) {
        if (target != null)
            target.onStateChanged(new CheckoutStateChangedEvent());
    }
}
