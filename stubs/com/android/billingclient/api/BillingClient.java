// Stand-in for Google Play Billing Library (BillingClient): connects, lists the products asked for, answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchases the stand-in holds live in its own SharedPreferences file, one JSON array per product
 * type, so they outlive a client as they would on the Play side. A purchase flow never pays by
 * itself: with no {@link #purchaseSheet} the user cancels it.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
        private BillingResponseCode() {}
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
        private ProductType() {}
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) { this.context = context; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        public Builder enableAutoServiceReconnection() { return this; }

        /**
         * Nothing is checked here, whereas the library's build throws when pending purchases were
         * never enabled.
         */
        public BillingClient build() { return new BillingClient(context, listener); }
    }

    /** What the user does on the purchase sheet: the original JSON of the purchase made, or null to cancel. */
    public interface PurchaseSheet {
        JSONObject pay(ProductDetails product) throws JSONException;
    }

    /** None here, so every flow is cancelled (unpaid); only test code sets one. */
    public static PurchaseSheet purchaseSheet;

    private static final String STORE = "billingclient_standin";

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    /**
     * Setup always ends OK on the main looper with no Play service behind it, and a disconnect is
     * never reported; the library can report both.
     */
    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        BillingConfig config = new BillingConfig(countryCode());
        main.post(() -> listener.onBillingConfigResponse(new BillingResult(BillingResponseCode.OK), config));
    }

    /**
     * Every product asked for comes back, all at the same price, in the currency of the country:
     * 1000 where that currency has no fraction digits, else 0.99, formatted for the default
     * locale. The library returns only products that Play knows, at their own prices.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        Currency currency = Currency.getInstance(new Locale("", countryCode()));
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(currency);
        String price = format.format(currency.getDefaultFractionDigits() == 0 ? 1000 : 0.99);
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            list.add(new ProductDetails(product.productId, product.productType, price, currency.getCurrencyCode()));
        }
        main.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK),
                new QueryProductDetailsResult(list)));
    }

    /** Answers OK for the launch; the outcome goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
        try {
            JSONObject json = purchaseSheet == null ? null : purchaseSheet.pay(product);
            if (json == null) {
                main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
                return new BillingResult(BillingResponseCode.OK);
            }
            List<JSONObject> held = held(product.productType);
            held.add(json);
            save(product.productType, held);
            Purchase purchase = new Purchase(json.toString());
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                    Collections.singletonList(purchase)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        List<JSONObject> held = held(ProductType.INAPP);
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (JSONObject json : held) {
            if (params.purchaseToken.equals(json.optString("purchaseToken"))) {
                held.remove(json);
                save(ProductType.INAPP, held);
                code = BillingResponseCode.OK;
                break;
            }
        }
        BillingResult result = new BillingResult(code);
        main.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (String type : new String[] {ProductType.INAPP, ProductType.SUBS}) {
            List<JSONObject> held = held(type);
            for (JSONObject json : held) {
                if (params.purchaseToken.equals(json.optString("purchaseToken"))) {
                    try {
                        json.put("acknowledged", true);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    save(type, held);
                    code = BillingResponseCode.OK;
                }
            }
        }
        BillingResult result = new BillingResult(code);
        main.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (JSONObject json : held(params.productType)) purchases.add(new Purchase(json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    /** The stand-in has no messages to show. */
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
        main.post(() -> listener.onInAppMessageResponse(
                new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null)));
        return new BillingResult(BillingResponseCode.OK);
    }

    /** The Play country: here the device's, as a stand-in has no Play account. */
    private static String countryCode() {
        String country = Locale.getDefault().getCountry();
        return country.isEmpty() ? "US" : country;
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    private List<JSONObject> held(String type) {
        List<JSONObject> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(store(context).getString(type, "[]"));
            for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private void save(String type, List<JSONObject> list) {
        store(context).edit().putString(type, new JSONArray(list).toString()).apply();
    }
}
