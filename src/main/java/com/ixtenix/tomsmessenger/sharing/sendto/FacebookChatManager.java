/*
 * Manages one XMPP connection to the chat service and runs contact-roster loads and chat-message
 * sends on it in background threads. loadContacts and sendMessage each wrap a task in a FutureTask
 * and tell the callback it started. They then queue the task on a cached pool, or first ask the
 * XmppSession to authorize and let XmppConnectionListener queue it. The tasks call connect, which
 * logs in lazily with the session's credentials, and call disconnect after a failure; both are
 * synchronized on the manager, so all tasks share the one connection. While connected, the manager
 * listens for events -2 and -6 on the event bus, and either one tears it down through destroy.
 */
package com.ixtenix.tomsmessenger.sharing.sendto;

import android.app.Activity;
import android.util.Log;

import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.talkingfriends.feedback.HandlerFeedback;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;
import com.social.auth.XmppSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.util.Assert;

public class FacebookChatManager implements EventListener, DisposableBean {

	/**
	 * Log tag, shared with MessageSendTask.
	 */
	static final String TAG = FacebookChatManager.class.getName();
	
	private final Activity activity;
	private final EventBus eventBus;
	private final XmppSession session;
	
	/**
	 * Created on demand by getExecutor and replaced after destroy shuts it down, so the manager
	 * can run tasks again after being destroyed.
	 */
	private ExecutorService executor;

	/**
	 * Package-visible so MessageSendTask can send packets on it directly; it is built once and
	 * reused across each connect and disconnect.
	 */
	final XMPPConnection connection;

	public FacebookChatManager(Activity activity, EventBus eventBus, XmppSession session) {
		Assert.notNull(activity);
		Assert.notNull(eventBus);
		Assert.notNull(session);
		this.activity = activity;
		this.eventBus = eventBus;
		this.session = session;

		// configure XMPP connection
		ConnectionConfiguration configuration = new ConnectionConfiguration("chat.facebook.com", 5222);
		configuration.setSASLAuthenticationEnabled(true);
		// Presence is not announced and Smack's automatic reconnection is off. Reconnecting is
		// done by the retry loops instead, which disconnect and then call connect again.
		configuration.setSendPresence(false);
		configuration.setReconnectionAllowed(false);
		connection = new XMPPConnection(configuration);
	}

	public final Future<Collection<Contact>> loadContacts(Feedback<Collection<Contact>> callback) {
		// The task reports through this wrapper, while connectAndRun uses the raw callback for
		// onStart and for the authorization outcome.
		HandlerFeedback<Collection<Contact>> future = new HandlerFeedback<Collection<Contact>>(callback);
		RosterLoadTask task = new RosterLoadTask(this, future);
		FutureTask<Collection<Contact>> futureTask = new FutureTask<Collection<Contact>>(task);
		// The task tests its own FutureTask for cancellation when it fails, so the link is set
		// before the task can be queued.
		task.setFuture(futureTask);
		
		connectAndRun(callback, futureTask);
		
		// A cancelled task that then fails reports onFinish instead of onError; a task cancelled
		// before it starts never runs at all.
		return futureTask;
	}
	
	public final Future<Void> sendMessage(Feedback<Void> callback, Contact contact, String message) {
		HandlerFeedback<Void> future = new HandlerFeedback<Void>(callback);
		MessageSendTask task = new MessageSendTask(this, contact, message, future);
		FutureTask<Void> futureTask = new FutureTask<Void>(task);
		task.setFuture(futureTask);
		
		connectAndRun(callback, futureTask);
		
		return futureTask;
	}
	
	private void connectAndRun(Feedback<?> callback, FutureTask<?> task) {
		// onStart is sent before authorization, so the callback hears start even when login is
		// still pending.
		FunNetworkUtils.checkState();
		
		callback.onStart();
		
		if (session.isAuthorized()) {
			// run task
			getExecutor().execute(task);
		} else {
			// authorize with xmpp_login first, then run task
			session.authorize(activity, new String[] {"xmpp_login"}, new XmppConnectionListener(this, task, callback));
		}
	}

	@Override
	public final void onEvent(int eventId, Object param) {
		switch (eventId) {
			// Both ids lead to destroy. Any other id throws, since connect registers the manager
			// only for these two.
			case -6:
			case -2: {
				// disconnect from XMPP
				try {
					destroy();
				} catch (Exception e) {}
				break;
			}
			default: {
				throw new IllegalStateException("Unknown eventId=" + eventId);
			}
		}
	}

	/**
	 * Does nothing while already connected. Otherwise it registers the SASL mechanism, connects
	 * and logs in; a failure in either step closes the connection before rethrowing, so the next
	 * call starts fresh.
	 */
	final synchronized void connect() throws Exception {
		if (!connection.isConnected()) {
			// connect
			SASLAuthentication.registerSASLMechanism("X-FACEBOOK-PLATFORM",
					FacebookPlatformSaslMechanism.class);
			// Index 0 puts this mechanism first in Smack's preference list, so it is tried before
			// the others.
			SASLAuthentication.supportSASLMechanism("X-FACEBOOK-PLATFORM", 0);
			
			try {
				connection.connect();
			} catch (Exception e) {
				disconnect();
				throw e;
			}
			try {
				// authenticate
				connection.login(session.getLoginUser(), session.getLoginPassword(), "Application");
			} catch (Exception e) {
				disconnect();
				throw e;
			}
			
			// register as event listener
			eventBus.postAddListener(-2, this);
			eventBus.postAddListener(-6, this);
		}
	}
	
	/**
	 * Does nothing when not connected, so it can be called after any failure or twice in a row.
	 */
	final synchronized void disconnect() {
		if (connection.isConnected()) {
			connection.disconnect();
			
			// remove listeners
			eventBus.postRemoveListener(-2, this);
			eventBus.postRemoveListener(-6, this);
		}
	}
	
	/**
	 * Tries at most twice. Each failure disconnects and loops back to connect; a second failure,
	 * or any failure after the future was cancelled, is rethrown. A null or empty roster counts as
	 * a failure.
	 */
	List<Contact> loadRoster(Future<?> future) throws Exception {
		Assert.notNull(future);
		int tryCount = 0;
		while (true) {
			tryCount += 1;
			try {
				connect();
				
				// get contacts
				Roster roster = connection.getRoster();
				if (roster == null) {
					throw new NullPointerException("Roster is null");
				}
				Collection<RosterEntry> entries = roster.getEntries();
				if (entries.isEmpty()) {
					throw new Exception("Roster is empty");
				}
				List<Contact> contacts = new ArrayList<Contact>(entries.size());
				
				// fill contacts
				for (RosterEntry entry : entries) {
					String address = entry.getUser();
					if (address.startsWith("-")) {
						address = address.substring(1);
					}
					String id = address.replace("@chat.facebook.com", "");
					Contact contact = new Contact(id, entry.getName(), entry.getUser());
					contacts.add(contact);
				}
				return contacts;
			} catch (Exception e) {
				// A cancelled load is not retried.
				if (future.isCancelled()) {
					Log.d(TAG, "Roster loading canceled " + tryCount + "/2");
					throw e;
				}
				Log.w(TAG, "Cannot get roster, try " + tryCount + "/2", e);
				disconnect();
				if (tryCount >= 2) {
					throw e;
				}
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		destroy();
	}
	
	/*
	 * Object lifecycle
	 * 
	 */
	
	@Override
	public void destroy() {
		// Disconnecting runs on its own thread, so destroy returns without waiting on the network.
		Thread disconnectThread = new Thread(new DisconnectRunnable(this));
		disconnectThread.start();
		if (executor != null) {
			// shutdownNow interrupts running tasks; the next getExecutor call builds a new pool.
			executor.shutdownNow();
		}
	}
	
	/*
	 * Getters
	 * 
	 */
	
	final ExecutorService getExecutor() {
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}

}
