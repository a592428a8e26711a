/*
 * Stand-in for the Play Store's billing service, the one that answers
 * com.android.vending.billing.InAppBillingService.BIND. It keeps the store's products (set by
 * whoever plays the store's part, none built in) and the user's owned purchases. It answers
 * unpaid: its buy screen comes back cancelled, unless a test's own call to setPaying(true) makes
 * the next purchase paid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BillingService extends Service {
    private static final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** purchase token -> purchase JSON, owned until consumed */
    private static final Map<String, String> owned = new LinkedHashMap<>();
    private static volatile boolean paying;
    /**
     * A new key pair is made for each process, so signatures check only against publicKey() from
     * the same run; the Play Store signs with the app's fixed licensing key.
     */
    private static final KeyPair keys = newKeys();

    private static KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's public key, with which a purchase's signature is checked. */
    public static PublicKey publicKey() {
        return keys.getPublic();
    }

    /** Puts a product on sale; price in micros. */
    public static synchronized void addProduct(String sku, String type, String title, long priceMicros, String currency) {
        try {
            products.put(sku, new JSONObject().put("productId", sku).put("type", type).put("title", title)
                    .put("price", String.format(java.util.Locale.US, "%.2f %s", priceMicros / 1e6, currency))
                    .put("price_amount_micros", String.valueOf(priceMicros)).put("price_currency_code", currency));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** For a test only: whether the next buy screen pays. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    public static synchronized void reset() {
        products.clear();
        owned.clear();
        paying = false;
    }

    static synchronized Bundle details(String type, ArrayList<String> skus) {
        ArrayList<String> list = new ArrayList<>();
        for (String sku : skus) {
            JSONObject p = products.get(sku);
            if (p != null && type.equals(p.optString("type"))) list.add(p.toString());
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("DETAILS_LIST", list);
        return b;
    }

    static synchronized boolean isOwned(String sku) {
        for (String json : owned.values()) {
            if (json.contains("\"productId\":\"" + sku + "\"")) return true;
        }
        return false;
    }

    static String sign(String data) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(keys.getPrivate());
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's part: a product given to the user (a redeemed promotion code), owned until consumed. */
    public static synchronized void redeem(String packageName, String sku) throws JSONException {
        own(packageName, sku, "");
    }

    /** A new purchase of the product, owned until consumed; its JSON. */
    private static String own(String packageName, String sku, String payload) throws JSONException {
        String token = UUID.randomUUID().toString();
        String json = new JSONObject().put("orderId", "GPA." + token.substring(0, 8)).put("packageName", packageName)
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", payload).put("purchaseToken", token).toString();
        owned.put(token, json);
        return json;
    }

    /** Ends a buy screen: paid only when a test asked for it, else cancelled by the user. */
    static synchronized Intent buy(String packageName, String sku, String payload) throws JSONException {
        Intent result = new Intent();
        if (!paying) {
            result.putExtra("RESPONSE_CODE", 1);
            return result;
        }
        paying = false;
        String json = own(packageName, sku, payload);
        result.putExtra("RESPONSE_CODE", 0);
        result.putExtra("INAPP_PURCHASE_DATA", json);
        result.putExtra("INAPP_DATA_SIGNATURE", sign(json));
        return result;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            return details(type, skusBundle.getStringArrayList("ITEM_ID_LIST"));
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle b = new Bundle();
            synchronized (BillingService.class) {
                JSONObject p = products.get(sku);
                if (p == null || !type.equals(p.optString("type"))) {
                    b.putInt("RESPONSE_CODE", 4);
                    return b;
                }
                if (isOwned(sku)) {
                    b.putInt("RESPONSE_CODE", 7);
                    return b;
                }
            }
            Intent intent = new Intent(BillingService.this, BuyActivity.class).putExtra("sku", sku)
                    .putExtra("payload", developerPayload).putExtra("package", packageName);
            b.putInt("RESPONSE_CODE", 0);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (BillingService.class) {
                // Every owned purchase comes back in one page, whatever the type, package or
                // continuation token; the Play Store lists only the package's purchases of the
                // given type.
                for (String json : owned.values()) {
                    data.add(json);
                    signatures.add(sign(json));
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (BillingService.class) {
                return owned.remove(purchaseToken) != null ? 0 : 8;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The store's buy screen: it answers at once, paid or cancelled as the service says. */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                Intent in = getIntent();
                Intent result = buy(in.getStringExtra("package"), in.getStringExtra("sku"), in.getStringExtra("payload"));
                setResult(result.getIntExtra("RESPONSE_CODE", 6) == 0 ? RESULT_OK : RESULT_CANCELED, result);
            } catch (JSONException e) {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
