/*
 * Signs in to chat in two steps. authenticate keeps the API key, token and host and opens the
 * exchange with this mechanism's name and no initial data. The server then sends a challenge, and
 * challengeReceived answers it from those kept fields, so it depends on authenticate having run
 * first.
 */
package com.ixtenix.tomsmessenger.sharing.sendto;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Chat sign-in with the platform's access token: user = API key, password = access token.
 */
public class FacebookPlatformSaslMechanism extends SASLMechanism {

	private String apiKey;
	private String accessToken;

	public FacebookPlatformSaslMechanism(SASLAuthentication saslAuthentication) {
		super(saslAuthentication);
	}

	@Override
	protected String getName() {
		return "X-FACEBOOK-PLATFORM";
	}

	@Override
	public void authenticate(String apiKey, String host, String accessToken) throws IOException, XMPPException {
		this.apiKey = apiKey;
		this.accessToken = accessToken;
		// hostname is the base mechanism's protected field, set here because this override skips
		// the base authenticate.
		this.hostname = host;
		// The initial data is empty, so the credentials go out only in the answer to the
		// challenge.
		getSASLAuthentication().send(new AuthMechanism(getName(), ""));
	}

	/** Answers the server's method and nonce with the token, signed by nothing but the call id. */
	@Override
	public void challengeReceived(String challenge) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		// The challenge is Base64 text holding a URL-encoded query string, split here into
		// name=value pairs.
		for (String pair : new String(StringUtils.decodeBase64(challenge), "UTF-8").split("&")) {
			// The limit of 2 keeps any '=' inside a value, and a pair with no '=' maps to an empty
			// string.
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String response = "method=" + params.get("method") + "&nonce=" + params.get("nonce")
				+ "&access_token=" + accessToken + "&api_key=" + apiKey
				+ "&call_id=" + System.currentTimeMillis() + "&v=1.0";
		// Passing false to encodeBase64 asks for no line breaks, so the answer stays a single
		// Base64 token.
		getSASLAuthentication().send(new Response(StringUtils.encodeBase64(response.getBytes("UTF-8"), false)));
	}
}
