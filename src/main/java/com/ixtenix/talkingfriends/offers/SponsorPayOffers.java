/*
 * Fetches SponsorPay offers over HTTPS and turns them into OfferProvider offers, and collects coin
 * rewards through the SponsorPay SDK. getOffers builds a sorted parameter map, signs it with a
 * SHA-1 hash that ends with TextConfig.second, sends the signed query, and parses the JSON into
 * the nested JSONResponse classes. Offers paying at least minPoints are appended to the inherited
 * offers list. checkRewards starts an SDK coin request on the UI thread, and ResponseListener
 * forwards any received delta to main.rewardPoints. startOffer opens the offer's link in a VIEW
 * intent.
 */
package com.ixtenix.talkingfriends.offers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtenix.talkingfriends.TextConfig;
import com.ixtenix.ui.SystemUtils;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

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

public class SponsorPayOffers extends OfferProvider {
    private static final String TAG = SponsorPayOffers.class.getName();

    public SponsorPayOffers() {
        this.providerID = "sponsorpay";
    }

    @Override
    protected synchronized void getOffers(String locale) {
        // A TreeMap keeps keys sorted, so the hash input and the query string both list parameters
        // in the same alphabetical order.
        Map<String, String> params = new TreeMap();
        params.put("appid", TextConfig.first);
        params.put("uid", SystemUtils.getUdid(this.main));
        params.put("locale", Locale.getDefault().getLanguage());
        // Seconds since the epoch: milliseconds divided by 1000 with integer division.
        params.put("timestamp", "" + System.currentTimeMillis() / 1000);
        params.put(Secure.ANDROID_ID, SystemUtils.getAndroidId(this.main));
        String deviceId = ((TelephonyManager) this.main.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // Null and these listed placeholder ids are all sent as an empty device_id rather than as
        // their literal value.
        if (deviceId == null || deviceId.equals("") || deviceId.equals("000000000000000") || deviceId.equals("0")) {
            deviceId = "";
        }
        params.put("device_id", deviceId);
        try {
            // the hash covers all parameters in key order, followed by the API key
            StringBuilder builder = new StringBuilder();
            // Each pair is written as key=value&, so the hashed string looks like
            // android_id=a&appid=b&...&uid=u& with TextConfig.second directly after the last '&'.
            for (Entry<String, String> param : params.entrySet()) {
                builder.append(param.getKey()).append("=").append(param.getValue()).append("&");
            }
            builder.append(TextConfig.second);
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(builder.toString().getBytes());
            // hashkey is put into the map only after the digest, so it is not part of its own
            // input; being sorted, it lands between device_id and locale in the query.
            params.put("hashkey", SystemUtils.toHex(md.digest()));
            builder = new StringBuilder();
            for (Entry<String, String> param2 : params.entrySet()) {
                builder.append(param2.getKey()).append("=").append(param2.getValue()).append("&");
            }
            // Drops the trailing '&' left by the loop. The map is never empty here, so length is
            // at least 1.
            builder.setLength(builder.length() - 1);
            String req = "https://api.sponsorpay.com/feed/v1/offers.json?" + builder;
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(req));
            int statusCode = response.getStatusLine().getStatusCode();
            // Any non-200 status leaves the offers list unchanged and logs nothing.
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        String body = EntityUtils.toString(entity);
                        try {
                            JSONResponse resp = new Gson().fromJson(body, JSONResponse.class);
                            if (!(resp == null || resp.offers == null)) {
                                for (JSONResponse.Offer offer : resp.offers) {
                                    // Offers paying below minPoints are dropped; for example, with
                                    // minPoints 10 an offer paying 5 is skipped.
                                    if (offer.payout >= this.minPoints) {
                                        // offers with an unparsable link are skipped
                                        try {
                                            Uri.parse(offer.link);
                                        } catch (Throwable t) {
                                            continue;
                                        }
                                        this.offers.add(new OfferProvider.Offer().setTitle(offer.title).setRequiredAction(offer.required_actions).setLink(offer.link).setThumb(offer.thumbnail.lowres).setPoints(offer.payout));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "" + e, e);
                        }
                    } finally {
                        // Releases the entity's stream even when reading or parsing throws, so the
                        // connection is not left holding content.
                        entity.consumeContent();
                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "" + e, e);
        } catch (IOException e) {
            Log.e(TAG, "" + e, e);
        }
    }

    @Override
    public int getPoints() {
        // Always 0; SponsorPay coins reach the app only through checkRewards and ResponseListener.
        return 0;
    }

    @Override
    public void checkRewards() {
        // The SDK request is started from the UI thread; the call returns before any response
        // arrives.
        this.main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SponsorPayPublisher.requestNewCoins(SponsorPayOffers.this.main.getApplicationContext(), SystemUtils.getUdid(SponsorPayOffers.this.main), new ResponseListener(SponsorPayOffers.this), null, TextConfig.third, TextConfig.first);
            }
        });
    }

    @Override
    public void startOffer(OfferProvider.Offer offer) {
        super.startOffer(offer);
        this.main.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(offer.link)));
    }

    /**
     * Bridges SDK callbacks back to the owning provider, whose main object receives the reward.
     */
    static class ResponseListener implements SPCurrencyServerListener {
        final SponsorPayOffers offers;

        ResponseListener(SponsorPayOffers offers) {
            this.offers = offers;
        }

        @Override
        public void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse response) {
            // The coin delta is narrowed to int before being credited under this provider.
            this.offers.main.rewardPoints(this.offers, (int) response.getDeltaOfCoins());
        }

        @Override
        public void onSPCurrencyServerError(CurrencyServerAbstractResponse response) {
        }
    }

    /**
     * Gson fills these fields by matching JSON key names, so the field names must match the feed's
     * keys exactly.
     */
    static class JSONResponse {

        List<JSONResponse.Offer> offers;

        private JSONResponse() {
        }

        static class Offer {

            String title;
            String required_actions;
            String link;
            int payout;
            Thumbnail thumbnail;

            static class Thumbnail {
                String lowres;
            }

            private Offer() {
            }
        }
    }
}
