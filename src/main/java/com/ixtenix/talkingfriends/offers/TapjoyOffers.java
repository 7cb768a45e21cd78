/*
 * Fetches Tapjoy offers over HTTPS and redeems the user's Tapjoy point balance through the Tapjoy
 * SDK. getOffers builds a sorted parameter map, adds a SHA-256 verifier over app_id, udid and
 * timestamp, sends the query, and appends every parsed offer to the inherited offers list.
 * getPoints, also reached through checkRewards, reads the balance asynchronously, spends all of
 * it, and then credits that amount through main.rewardPoints. startOffer opens the offer's
 * redirect link in a VIEW intent.
 */
package com.ixtenix.talkingfriends.offers;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtenix.talkingfriends.PathConfig;
import com.ixtenix.ui.SystemUtils;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TapjoyOffers extends OfferProvider {
    static final String TAG = TapjoyOffers.class.getName();

    public TapjoyOffers() {
        this.providerID = "tapjoy";
        this.CACHING_TIME = 0;
    }

    @Override
    public void setMinPoints(int minPoints) {
        // The argument is ignored: the threshold is always set to 1, whatever value callers pass.
        this.minPoints = 1;
    }

    @Override
    protected synchronized void getOffers(String locale) {
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            // Sorted keys give the query string a fixed alphabetical parameter order; the same
            // udid value is sent as both udid and publisher_user_id.
            Map<String, String> params = new TreeMap();
            params.put("json", "1");
            params.put("app_id", PathConfig.first);
            params.put("udid", SystemUtils.getUdid(this.main));
            params.put("publisher_user_id", SystemUtils.getUdid(this.main));
            params.put("device_type", "android");
            params.put("country_code", getCountryCode());
            params.put("language_code", Locale.getDefault().getLanguage());
            params.put("library_version", "SERVER");
            params.put("start", "0");
            // Requests at most ten offers, starting from the first.
            params.put("max", "10");
            params.put("timestamp", "" + (System.currentTimeMillis() / 1000));
            try {
                // verifier: app id, udid and timestamp joined with ':', followed by the secret key
                StringBuilder signatureBuilder = new StringBuilder();
                // Only these three values are signed, in this fixed order, for example
                // appid:udid:1700000000: followed by PathConfig.second. The other parameters are
                // not covered.
                for (String key : new String[]{"app_id", "udid", "timestamp"}) {
                    signatureBuilder.append(params.get(key)).append(":");
                }
                signatureBuilder.append(PathConfig.second);
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(signatureBuilder.toString().getBytes());
                params.put("verifier", SystemUtils.toHex(md.digest()));
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "" + e, e);
            }
            StringBuilder builder = new StringBuilder();
            for (Entry<String, String> param : params.entrySet()) {
                builder.append(param.getKey()).append("=").append(param.getValue()).append("&");
            }
            // Removes the final '&'. The map always holds at least ten entries, so there is always
            // one to remove.
            builder.setLength(builder.length() - 1);
            String req = "https://ws.tapjoyads.com/get_offers?" + builder;
            Log.d("==010==", "req = " + req);
            HttpResponse response = client.execute(new HttpGet(req));
            Log.d("==010==", "statusLine = " + response.getStatusLine());
            // The status code is not checked, so the body of any response is parsed as offers.
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                try {
                    String body = EntityUtils.toString(entity);
                    try {
                        JSONResponse resp = new Gson().fromJson(body, JSONResponse.class);
                        if (!(resp == null || resp.OfferArray == null)) {
                            for (JSONResponse.Offer offer : resp.OfferArray) {
                                // No minPoints filter is applied here. If an Amount is not an
                                // integer, parseInt throws and the outer catch ends the loop;
                                // offers added before it stay in the list.
                                this.offers.add(new OfferProvider.Offer().setTitle(offer.Name).setLink(offer.RedirectURL).setThumb(offer.IconURL).setPoints(Integer.parseInt(offer.Amount)));
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "" + e, e);
                    }
                } finally {
                    entity.consumeContent();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "" + e, e);
        }
    }

    /**
     * The Tapjoy calls are asynchronous: 0 is returned at once, and any reward arrives later
     * through the callbacks.
     */
    @Override
    public int getPoints() {
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier() {
            @Override
            public void getUpdatePoints(String currencyName, final int pointTotal) {
                // A balance of at least getMinPoints() is spent in full; for example, with a
                // balance of 25, 25 points are spent, while a balance below the threshold is left
                // untouched.
                if (pointTotal >= TapjoyOffers.this.getMinPoints()) {
                    TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, new TapjoySpendPointsNotifier() {
                        @Override
                        public void getSpendPointsResponse(String currencyName, int remainingPoints) {
                            // Credits the captured pointTotal rather than remainingPoints, so the
                            // user receives exactly the amount that was spent.
                            TapjoyOffers.this.main.rewardPoints(TapjoyOffers.this, pointTotal);
                        }

                        @Override
                        public void getSpendPointsResponseFailed(String error) {
                            Log.w(TapjoyOffers.TAG, "getSpendPointsResponseFailed; error = " + error);
                        }
                    });
                }
            }

            @Override
            public void getUpdatePointsFailed(String error) {
                Log.w(TapjoyOffers.TAG, "getUpdatePointsFailed; error = " + error);
            }
        });
        return 0;
    }

    @Override
    public void checkRewards() {
        // Rewards are checked by running the same spend-and-credit flow as getPoints, ignoring its
        // return value.
        getPoints();
    }

    @Override
    public void startOffer(OfferProvider.Offer offer) {
        super.startOffer(offer);
        Uri uri = Uri.parse(offer.link);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        this.main.startActivity(intent);
    }

    /**
     * The field names use the feed's capitalised keys so Gson can map them; Amount arrives as a
     * string and is parsed when each offer is built.
     */
    static class JSONResponse {

        List<JSONResponse.Offer> OfferArray;

        private JSONResponse() {
        }

        static class Offer {

            String Name;
            String RedirectURL;
            String IconURL;
            String Amount;

            private Offer() {
            }
        }
    }
}
