/*
 * Static HTTP client for the video-message service. createUploadUrl and registerMessage sign their
 * query with the device udid, a value s built from the time and a shared counter, and a hash of
 * both plus a fixed secret. registerMessage takes two upload URLs and the responses their uploads
 * returned, one for the video and one for the poster. Every request URL is rewritten by
 * NetworkUrls.toApps2Host according to the context's setting. JSON responses are mapped by Gson
 * onto result classes.
 */
package com.ixtenix.tomsmessenger.videomessage.gae;

import android.content.Context;

import com.ixtenix.funnetworks.NetworkUrls;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.funnetworks.util.HttpUtils;
import com.google.gson.Gson;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.ui.SystemUtils;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.springframework.util.Assert;

public final class GaeServiceClient {

    /**
     * Shared by all calls and threads; addAndGet increments atomically, so the first value is 1
     * and no two calls get the same count.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    /** The message service; the setting videomessage.baseUrl points it elsewhere. */
    static String baseUrl() {
        // Read on every call, so changing the system property affects the next request.
        return System.getProperty("videomessage.baseUrl", "http://apps.messaging.example");
    }

    public static GaeUploadUrl createUploadUrl(Context context, String fileExtension) {
        String udid = SystemUtils.getUdid(context);
        long timestamp = System.currentTimeMillis();
        int userSequence = sequence.addAndGet(1);
        // Example: at time 1000 ms, the first call gives s = 1000 and a second call in the same
        // millisecond gives 2000.
        long s = timestamp * userSequence;

        String ss = "" + s;
        String tohash = udid + ss + "YOUR_SIGNATURE_SECRET";
        // The hash covers the udid, the decimal form of s and the secret, and is sent as the s
        // parameter next to udid and ts.
        String hashed = FunNetworkUtils.hash(tohash);

        String url = baseUrl() + "/bs/get-upload-service.jsp";

        url = NetworkUrls.toApps2Host(url, NetworkUrls.isApps2Enabled(context));

        url = url + "?" + "udid=" + udid + "&" + "ts=" + ss + "&" + "s=" + hashed;

        url = url + "&ext=" + fileExtension;

        // The id parameter is added only when sharing is enabled.
        if (TalkingFriendsApplication.isSharingEnabled()) {
            url += "&id=upyun";
        }

        String response = HttpUtils.getString(url);

        Gson gson = new Gson();
        // Gson maps the JSON keys onto GaeUploadUrl fields with the same names.
        return gson.fromJson(response, GaeUploadUrl.class);
    }

    public static GaeMessageUrl registerMessage(
            Context context,
            GaeUploadUrl videoUploadUrl,
            GaeUploadedContent videoUploadedContent,
            GaeUploadUrl posterUploadUrl,
            GaeUploadedContent posterUploadedContent) {

        String platform = "Android";

        if (TalkingFriendsApplication.isSharingEnabled()) {
            // With sharing enabled the platform becomes Android-devel.
            platform += "-devel";
        }

        String udid = SystemUtils.getUdid(context);
        long timestamp = System.currentTimeMillis();
        int userSequence = sequence.addAndGet(1);
        long s = timestamp * userSequence;

        String ss = "" + s;
        String tohash = udid + ss + "YOUR_SIGNATURE_SECRET";
        String hashed = FunNetworkUtils.hash(tohash);

        String appId = context.getPackageName();
        // Language code of the default locale, for example en.
        String lc = Locale.getDefault().getLanguage();

        String url = baseUrl() + "/bs/register-message.jsp";

        url = NetworkUrls.toApps2Host(url, NetworkUrls.isApps2Enabled(context));

        // The storage service ids come from the two upload URLs. The signature is built the same
        // way as in createUploadUrl.
        url = url + "?" + "posterStorageServiceId=" + posterUploadUrl.getUploadServiceId() + "&" + "videoStorageServiceId=" + videoUploadUrl.getUploadServiceId() + "&" + "platform=" + platform + "&"
                + "udid=" + udid + "&" + "ts=" + ss + "&" + "s=" + hashed;

        url = url + "&appId=" + appId;

        url = url + "&lc=" + lc;

        String videoType = "mpeg4";

        url = url + "&videoType=" + videoType;

        // The two upload responses go in a form-style POST body rather than the query.
        String body = "posterResponse=" + posterUploadedContent.getResponse() + "&" + "videoResponse=" + videoUploadedContent.getResponse();

        String response = HttpUtils.postForString(url, body);

        Gson gson = new Gson();
        return gson.fromJson(response, GaeMessageUrl.class);
    }

    public static GaeMessageData fetchMessageData(
            Context context,
            String messageId, 
            String nfrom) {

        // Assert.hasText throws IllegalArgumentException for a null, empty or blank id.
        Assert.hasText(messageId, "messageId must not be empty");

        String url = baseUrl() + "/bs/get-message-data.jsp";

        url = NetworkUrls.toApps2Host(url, NetworkUrls.isApps2Enabled(context));

        url = url + "?id=" + messageId;

        // The n parameter is added only when nfrom is non-null.
        if (nfrom != null) {
            url += "&n=" + nfrom;
        }

        String response = HttpUtils.getString(url);

        Gson gson = new Gson();

        return gson.fromJson(response, GaeMessageData.class);

    }

    public static boolean pingThanksUrl(Context context, String thanksUrl) {

        // Throws IllegalArgumentException for a null, empty or blank URL before any request is
        // made.
        Assert.hasText(thanksUrl, "thanksUrl must not be empty");

        thanksUrl = NetworkUrls.toApps2Host(thanksUrl, NetworkUrls.isApps2Enabled(context));

        HttpResponse response = HttpUtils.getResponse(thanksUrl);

        int code = response.getStatusLine().getStatusCode();
        // Only status 200 counts as success; redirects and other 2xx codes return false.
        return code == HttpStatus.SC_OK;
    }
}
