package com.tellelor.stub;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One client connection of the stand-in server. A reply starts with a status byte: 0 and the
 * payload, or 1 and an error string. A push carries the payload alone.
 */
public class Session extends WebSocketListener {
	private final StandInServer server;
	private WebSocket ws;
	public Account account;

	Session(StandInServer server) {
		this.server = server;
	}

	@Override
	public void onOpen(WebSocket ws, Response response) {
		this.ws = ws;
		synchronized(server) {
			server.sessions.add(this);
		}
	}

	@Override
	public void onMessage(WebSocket ws, ByteString bytes) {
		synchronized(server) {
			InboundMessage in = null;
			try {
				in = new InboundMessage(bytes.toByteArray(), server.ct);
				StandInServer.Command command = server.commands.get(in.getCommandCode());
				if(command == null) fail(in, "Not supported: " + in.getCommandCode());
				else command.handle(this, in);
			}
			catch(Exception exc) {
				exc.printStackTrace();
				if(in != null) fail(in, String.valueOf(exc.getMessage()));
			}
		}
	}

	@Override
	public void onClosing(WebSocket ws, int code, String reason) {
		ws.close(1000, null);
	}

	@Override
	public void onClosed(WebSocket ws, int code, String reason) {
		closed();
	}

	@Override
	public void onFailure(WebSocket ws, Throwable t, Response response) {
		closed();
	}

	private void closed() {
		synchronized(server) {
			server.sessions.remove(this);
			if(account != null && account.session == this) account.session = null;
		}
	}

	public void reply(InboundMessage request, StandInServer.Payload payload) {
		send(new OutboundMessage(request), out -> {
			out.writeByte((byte) 0);
			payload.write(out);
		});
	}

	public void fail(InboundMessage request, String message) {
		send(new OutboundMessage(request), out -> {
			out.writeByte((byte) 1);
			out.writeString(message);
		});
	}

	public void push(String code, StandInServer.Payload payload) {
		send(new OutboundMessage(code), payload);
	}

	private void send(OutboundMessage out, StandInServer.Payload payload) {
		try {
			payload.write(out);
			if(ws != null) ws.send(ByteString.of(out.toByteArray(server.ct)));
		}
		catch(IOException exc) {
			throw new IllegalStateException(exc);
		}
	}

	public void close() {
		if(ws != null) ws.close(1000, null);
	}
}
