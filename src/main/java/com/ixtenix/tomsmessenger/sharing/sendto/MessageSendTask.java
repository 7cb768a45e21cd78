/*
 * Background task that sends one chat message to a contact over the manager's shared connection,
 * then reports success, error or cancellation through its callback.
 */
package com.ixtenix.tomsmessenger.sharing.sendto;

import android.util.Log;

import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;

import java.util.concurrent.Future;

import org.jivesoftware.smack.packet.Message;
import org.springframework.util.Assert;

final class MessageSendTask extends FutureCallable {
	
	private FacebookChatManager authenticator;
	private Contact contact;
	private String message;
	private Feedback callback;

	MessageSendTask(FacebookChatManager authenticator, Contact contact, String message, Feedback callback) {
		super();
		this.authenticator = authenticator;
		this.contact = contact;
		this.message = message;
		this.callback = callback;
	}
	
	/*
	 * Worker body
	 * 
	 */
	
	@Override
	public final Void call() {
		return sendMessage();
	}
	
	private Void sendMessage() {
		try {
			Future<?> future = getFuture();
			// setFuture must have run first, since the future is what tells cancellation apart
			// from failure.
			Assert.notNull(future);
			// The message is built once and reused on both tries.
			Message msg = new Message(contact.getAddress(), Message.Type.chat);
			msg.setBody(message);
			
			// try to send twice
			int tryCount = 0;
			while (true) {
				tryCount += 1;
				try {
					// connect does nothing while connected, so a login happens only on the first
					// send or on a retry after disconnect.
					authenticator.connect();
					authenticator.connection.sendPacket(msg);
					break;
				} catch (Exception e) {
					if (future.isCancelled()) {
						Log.d(FacebookChatManager.TAG, "Sending message canceled, try " + tryCount + "/2");
						throw e;
					}
					Log.w(FacebookChatManager.TAG, "Cannot send message, try " + tryCount + "/2", e);
					// Dropping the connection makes the next try reconnect from scratch.
					authenticator.disconnect();
					if (tryCount >= 2) {
						throw e;
					}
				}
			}
		} catch (Exception e) {
			// A cancelled send ends with onFinish and any other failure with onError; in both
			// cases onResult is skipped.
			if (getFuture().isCancelled()) {
				callback.onFinish();
			} else {
				callback.onError(e);
			}
			return null;
		}
		// Reached only through the break, after sendPacket returned without throwing.
		callback.onResult(null);
		return null;
	}
	
}
