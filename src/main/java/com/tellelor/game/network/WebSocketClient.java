/*
 * Connects to a server through OkHttp's WebSocket. Each received message, binary or base64 text,
 * goes into the inherited processMessage, and open, close and failure are reported to the
 * base-class hooks. The ws field doubles as the open flag. It is set when the socket is created
 * and cleared on closing, on failure or on an explicit close, and isOpen and sendData check it
 * before use.
 */
package com.tellelor.game.network;

import com.tellelor.game.GU;
import com.tellelor.game.JavaExApp;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.util.StringUtil;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketClient extends AbstractWebSocketClient {
    private WebSocket ws;

    public WebSocketClient(String url, ArgCallback<AbstractWebSocketClient> callback) throws Exception {
        super(url, callback);
    }

    @Override
    public void createWebSocket(String url, ArgCallback<AbstractWebSocketClient> callback) {
        Request request = new Request.Builder().url(url).header("User-Agent", GU.getApp().getUserAgent()).build();
        ws = ((JavaExApp) GU.getApp()).client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                onWebSocketOpen(callback);
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                // Text frames are base64-decoded so both frame kinds reach processMessage as raw
                // bytes.
                processMessage(StringUtil.base64StringToByteArray(text));
            }

            @Override
            public void onMessage(WebSocket ws, ByteString bytes) {
                processMessage(bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                // Cleared before the hook runs so that isOpen is false and sendData refuses while
                // close handling runs; onClosed also calls onWebSocketClose, so the hook can run
                // for both events.
                WebSocketClient.this.ws = null;
                onWebSocketClose();
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                onWebSocketClose();
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                t.printStackTrace();
                WebSocketClient.this.ws = null;
                onWebSocketError();
            }
        });
    }

    @Override
    public boolean isOpen() {
        return ws != null;
    }

    @Override
    public void closeWebSocket(Runnable runnable) {
        // The field is copied and nulled first so that a second close or a listener callback sees
        // the client as closed; the runnable runs only when a socket was actually open, and 1000
        // is the standard normal-closure code.
        WebSocket currentWs = ws;
        ws = null;
        if (currentWs != null) {
            currentWs.close(1000, "");

            if (runnable != null) {
                runnable.run();
            }
        }
    }

    @Override
    public boolean sendData(byte[] data) {
        // A local copy keeps the null check and the send on the same reference even if a callback
        // clears the field in between.
        WebSocket currentWs = ws;
        if (currentWs == null) {
            return false;
        }
        currentWs.send(ByteString.of(data));
        return true;
    }
}
