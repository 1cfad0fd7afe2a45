/*
 * Client side of a request and reply protocol over a WebSocket; subclasses supply the transport
 * through the four abstract methods and report events back through onWebSocketOpen, processMessage
 * and onWebSocketClose or onWebSocketError. send queues a pending request under its command code
 * before the bytes go out. processMessage parses each frame on the calling thread and posts
 * dispatch to the GL thread, which takes the queued request or falls back to a registered push
 * handler. pendingByCode is shared across threads under its own lock, paused and closed gate the
 * callbacks, and lastSentTime paces keepAlive.
 */
package com.tellelor.game.network;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A reply goes to the oldest pending request of its code and starts with a status byte (0 = success,
 * else an error string follows); a frame with no pending request is a push. Handlers run on the GL thread.
 */
public abstract class AbstractWebSocketClient {
	public static final float PROGRESS_TIMEOUT = 20;
	/**
	 * In milliseconds, because keepAlive compares it with differences of System.currentTimeMillis;
	 * 20000 is 20 seconds.
	 */
	private static final long KEEP_ALIVE_INTERVAL = 20000;

	private static class PendingRequest {
		final ResponseHandler handler;
		final boolean showError, showProgress;

		PendingRequest(ResponseHandler handler, boolean showError, boolean showProgress) {
			this.handler = handler;
			this.showError = showError;
			this.showProgress = showProgress;
		}
	}

	/**
	 * A FIFO per command code, so replies of one code must come back in the order their requests
	 * were sent; every access locks on the map itself.
	 */
	private final Map<String, LinkedList<PendingRequest>> pendingByCode = new HashMap<>();
	private final Map<String, RequestHandler> handlerByCode = new HashMap<>();
	/**
	 * Volatile because the flags are set on one thread and read in transport callbacks and posted
	 * runnables on others.
	 */
	private volatile boolean paused, closed, active = true;
	private long lastSentTime;

	/**
	 * createWebSocket runs here, before any subclass field initializers, so an implementation
	 * cannot rely on them.
	 */
	public AbstractWebSocketClient(String url, ArgCallback<AbstractWebSocketClient> openCallback) throws Exception {
		createWebSocket(url, openCallback);
	}

	public abstract void createWebSocket(String url, ArgCallback<AbstractWebSocketClient> callback);

	public abstract boolean isOpen();

	public abstract void closeWebSocket(Runnable runnable);

	public abstract boolean sendData(byte[] data);

	protected void onWebSocketOpen(final ArgCallback<AbstractWebSocketClient> callback) {
		// Posted so the app and the callback run on the GL thread; exceptions go to
		// GU.handleException rather than out of the render loop.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					GU.getApp().onWebSocketOpened(AbstractWebSocketClient.this);
					if(callback != null) callback.call(AbstractWebSocketClient.this);
				}
				catch(Exception exc) {
					GU.handleException(exc);
				}
			}
		});
	}

	protected void onWebSocketClose() {
		synchronized(pendingByCode) {
			// Checking and setting closed under the lock makes a close and an error both arriving
			// still give one close notice.
			if(closed) return;
			closed = true;
			// Queued handlers are dropped without being called.
			pendingByCode.clear();
		}
		if(paused) return;
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if(GU.getApp() != null) GU.getApp().onWebSocketClosed();
			}
		});
	}

	protected void onWebSocketError() {
		onWebSocketClose();
	}

	protected void processMessage(byte[] data) {
		if(paused) return;
		try {
			// Parsing here means a frame with a bad header, such as an unknown command id, is
			// reported at once and nothing is posted.
			final InboundMessage in = new InboundMessage(data, GU.getCommandTranslator());
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					try {
						dispatch(in);
					}
					catch(Exception exc) {
						GU.handleException(exc);
					}
				}
			});
		}
		catch(Exception exc) {
			GU.handleException(exc);
		}
	}

	private void dispatch(InboundMessage in) throws Exception {
		// Checked again because pause can happen between posting and running.
		if(paused) return;
		String code = in.getCommandCode();
		PendingRequest request;
		synchronized(pendingByCode) {
			LinkedList<PendingRequest> pending = pendingByCode.get(code);
			request = pending == null ? null : pending.poll();
		}
		if(request == null) {
			RequestHandler handler = handlerByCode.get(code);
			// A push with no registered handler is dropped without notice.
			if(handler != null) handler.handle(code, in);
			return;
		}
		if(request.showProgress) GU.hideProgressBar();
		// Only replies carry the status byte; a push handler gets the stream right after the
		// header.
		boolean success = in.readByte() == 0;
		String error = success ? null : in.readString();
		boolean handled = request.handler.handle(in, success, error);
		// For example status 1 with error text, a handler returning false and showError true ends
		// in an alert with that text.
		if(!success && !handled && request.showError) GU.alert(error, 0);
	}

	public void send(OutboundMessage out, ResponseHandler handler, boolean showError, boolean showProgress) throws Exception {
		send(out, handler, showError, showProgress ? PROGRESS_TIMEOUT : -1);
	}

	/**
	 * A negative progressTimeout shows no progress bar.
	 */
	public void send(OutboundMessage out, ResponseHandler handler, boolean showError, float progressTimeout) throws Exception {
		// Zero still shows the bar; only a negative timeout hides it.
		boolean showProgress = progressTimeout >= 0;
		PendingRequest request = new PendingRequest(handler, showError, showProgress);
		String code = out.getCommandCode();
		// With no handler nothing is queued, so a reply of this code will be dispatched as a push.
		if(handler != null) {
			synchronized(pendingByCode) {
				LinkedList<PendingRequest> pending = pendingByCode.get(code);
				if(pending == null) pendingByCode.put(code, pending = new LinkedList<>());
				pending.add(request);
			}
		}
		if(showProgress) GU.showProgressBar(progressTimeout);
		lastSentTime = System.currentTimeMillis();
		// On a failed send the request is removed by identity, since PendingRequest keeps Object's
		// equals, and the handler is never called.
		if(!sendData(out.toByteArray(GU.getCommandTranslator()))) {
			synchronized(pendingByCode) {
				LinkedList<PendingRequest> pending = pendingByCode.get(code);
				if(pending != null) pending.remove(request);
			}
			if(showProgress) GU.hideProgressBar();
		}
	}

	public void registerHandler(String commandCode, RequestHandler handler) {
		handlerByCode.put(commandCode, handler);
	}

	public void unregisterHandler(String commandCode) {
		handlerByCode.remove(commandCode);
	}

	/**
	 * After pause the socket closes silently: no close notice, no more dispatch.
	 */
	public void pause() {
		paused = true;
	}

	public void close() {
		closeWebSocket(new Runnable() {
			@Override
			public void run() {
				// Routed through onWebSocketClose so the queue is cleared and the notice is posted
				// once.
				onWebSocketClose();
			}
		});
	}

	public void inactivate() {
		active = false;
	}

	/**
	 * Pings at once on resume, so a socket that died in the background is noticed.
	 */
	public void reactivate() {
		active = true;
		// Zeroing lastSentTime makes the interval check in keepAlive pass.
		lastSentTime = 0;
		keepAlive();
	}

	/**
	 * Sends PING when nothing was sent for a while; the server answers with a PONG push.
	 */
	public void keepAlive() {
		// For example, with the last send 15 seconds ago, 15000 is below 20000 and nothing is
		// sent.
		if(!active || System.currentTimeMillis() - lastSentTime < KEEP_ALIVE_INTERVAL) return;
		try {
			lastSentTime = System.currentTimeMillis();
			// Any send, not just a PING, resets the timer, so regular traffic suppresses pings.
			sendData(new OutboundMessage("PING").toByteArray(GU.getCommandTranslator()));
		}
		catch(Exception exc) {
			GU.handleException(exc);
		}
	}
}
