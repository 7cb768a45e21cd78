/*
 * Forms a singly linked chain of touch gestures held by a zone. Each handler does its own
 * per-pointer bookkeeping and then passes the event on to next, and subclasses override the
 * handlers and call up to these. Per-pointer state lives in arrays of ten, indexed by pointer id.
 * pressCount counts move events since the last release, cancel or leave, and subclasses read zero
 * as the first event of a press. The handlers assert that they run on the UI thread, and static
 * helpers for SHA-256 hex digests, XML parsing and element text sit alongside.
 */
package com.ixtenix.engine.touchzone;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ixtenix.funnetworks.util.FunNetworkUtils;

public class Gesture {

	protected Gesture next;
	protected TouchZone zone;
	protected int pressCount[];
	protected int startX[];
	protected int startY[];

	public Gesture(TouchZone touchzone) {
		zone = touchzone;
		pressCount = new int[10];
		startX = new int[10];
		startY = new int[10];
	}

	/**
	 * Subclasses read pressCount before calling this, so the increment here marks the pointer as
	 * started for their next event.
	 */
	protected void onMove(int pointerId, int phase, int x, int y) {
		FunNetworkUtils.assertUiThread();
		pressCount[pointerId]++;
		if (next != null) {
			next.onMove(pointerId, phase, x, y);
		}
	}

	/**
	 * The cancel goes down the chain before this count is cleared, and onLeave keeps the same
	 * order, while onRelease clears first and then forwards.
	 */
	protected void onCancel(int pointerId) {
		FunNetworkUtils.assertUiThread();
		if (next != null) {
			next.onCancel(pointerId);
		}
		pressCount[pointerId] = 0;
	}

	protected void onLeave(int pointerId, int phase, int x, int y) {
		FunNetworkUtils.assertUiThread();
		if (next != null) {
			next.onLeave(pointerId, phase, x, y);
		}
		pressCount[pointerId] = 0;
	}

	/**
	 * Leaves zone and the per-pointer arrays unset.
	 */
	public Gesture() {
	}

	protected void onRelease(int pointerId) {
		FunNetworkUtils.assertUiThread();
		pressCount[pointerId] = 0;
		if (next != null) {
			next.onRelease(pointerId);
		}
	}

	/**
	 * Hashes all bytes of the ISO-8859-1 encoding, so characters outside that
	 * charset are replaced before hashing. Checked errors are rethrown unchecked.
	 */
	public static String sha256(String s) {
		try {
			java.security.MessageDigest messagedigest = MessageDigest
					.getInstance("SHA-256");
			messagedigest.update(s.getBytes("iso-8859-1"));
			byte result[] = messagedigest.digest();
			return toHex(result);
		} catch (Throwable throwable) {
			throw Gesture.<RuntimeException>sneakyThrow(throwable);
		}
	}

	/**
	 * Writes each byte as two lowercase hex digits, high nibble first; for example byte 0xAF (-81)
	 * gives k = 10 and then 15, which yields af. The unsigned shift of the sign-extended int plus
	 * the 0xf mask gives the correct high nibble for negative bytes.
	 */
	private static String toHex(byte result[]) {
		StringBuffer stringbuffer = new StringBuffer();
		for (int i = 0; i < result.length; i++) {
			int k = (result[i] >>> 4) & 0xf;
			int j = 0;
			// two passes: high nibble first, then low nibble
			do {
				// 48 is the character 0 and 97 is a, so values 0 to 9 become digits and 10 to 15
				// become a to f.
				if (k >= 0 && k <= 9)
					stringbuffer.append((char) (k + 48));
				else
					stringbuffer.append((char) ((k - 10) + 97));
				k = result[i] & 0xf;
				int next = j + 1;
				// Stops after the second digit; the first pass only moves k to the low nibble.
				if (j > 0)
					break;
				j = next;
			} while (true);
		}

		return stringbuffer.toString();
	}

	/**
	 * Encodes the string as UTF-8 and parses it with a default factory; any failure in setup,
	 * encoding or parsing yields null rather than an exception.
	 */
	public static Document parseXml(String s) {
		Document doc = null;

		try {
			javax.xml.parsers.DocumentBuilderFactory builderfactory = DocumentBuilderFactory
					.newInstance();
			// keep external entities out where the parser supports it
			try {
				builderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			java.io.ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
					s.getBytes("UTF-8"));
			javax.xml.parsers.DocumentBuilder builder = builderfactory
					.newDocumentBuilder();
			doc = builder.parse(bytearrayinputstream);
		} catch (Exception exception) {
		}

		return doc;
	}

	/**
	 * Uses only the first node of the list, cast to Element, and joins the values of its direct
	 * children. It returns null when the list is empty or the joined text is empty, and otherwise
	 * the trimmed text, so whitespace-only content comes back as an empty string, not null.
	 */
	public static String textOf(NodeList nodelist) {
		String text = null;
		Element element = (Element) nodelist.item(0);
		if (element != null) {
			int j;
			String value = "";
			NodeList children = element.getChildNodes();
			j = children.getLength();
			for (int i = 0; i < j; i++) {
				Node node = children.item(i);
				if (node != null) {
					value += node.getNodeValue();
				}
			}

			if (value != null && !value.equals(""))
				text = value.trim();
		}
		return text;
	}

	/**
	 * The cast to T is erased at runtime, so the original throwable, checked or not, is thrown
	 * unchanged; the RuntimeException return type only lets callers write throw, because the
	 * method never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
