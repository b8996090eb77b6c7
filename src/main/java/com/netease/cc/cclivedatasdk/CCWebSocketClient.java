/*
 * Bridges a Java WebSocket connection to native code, forwarding each socket event through a
 * native callback together with the handle given to the constructor. createConnection builds and
 * starts a single client, and closeConnection discards it so that a new one can be made. The
 * connected flag is written by the socket's callbacks and read by sendWebSocketMessage.
 */
package com.netease.cc.cclivedatasdk;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class CCWebSocketClient {

    public CCWebSocketClient() {

    }
    /**
     * The handle is passed back unchanged to every native callback; the no-argument constructor
     * leaves it at 0.
     */
    public CCWebSocketClient(long instance) {
        mNativeClient=instance;
    }
    /**
     * Does nothing while a client exists, so closeConnection must run before reconnecting; a
     * malformed URL throws from the URI constructor and is only printed, leaving mClient null.
     */
    public void createConnection(final String url) {
        if (mClient != null)
            return;
        mConnected=false;
        try {
            mClient = new WebSocketClient(new URI(url)) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    mConnected=true;
                    CCWebSocketClient.this.onConnect();
                }

                @Override
                public void onMessage(String message) {
                    CCWebSocketClient.this.onMessage(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    mConnected=false;
                    // A close with code 1000 and reason bye yields "code 1000, reason bye".
                    String description = String.format("code %d, reason %s", code, reason);
                    CCWebSocketClient.this.onDisconnect(description);
                }

                @Override
                public void onError(Exception ex) {
                    mConnected=false;
                    // Every error reaches native code with the fixed code -99 and the exception's
                    // message.
                    CCWebSocketClient.this.onError(-99, ex.getMessage());
                }
            };
            // connect starts the handshake on a background thread and returns at once, so
            // mConnected stays false until onOpen runs.
            mClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeConnection(){
        if(mClient!=null){
            mClient.close();
            // Clearing the field lets a later createConnection build a fresh client.
            mClient=null;
        }
    }

    public void sendWebSocketMessage(String message){
        // Messages sent before onOpen, or after a close or error, are dropped without notice.
        if(mConnected&&mClient!=null){
            try{
                mClient.send(message);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The anonymous client calls these hooks, which add mNativeClient before calling into native
     * code.
     */
    public void onConnect() {
        onConnectCallBack(mNativeClient);
    }

    native
    public void onConnectCallBack(long instance);

    public void onMessage(String message) {
        onMessageCallBack(mNativeClient, message);
    }

    native
    public void onMessageCallBack(long instance, String message);

    public void onDisconnect(String reason) {
        onDisconnectCallBack(mNativeClient, reason);
    }

    native
    public void onDisconnectCallBack(long instance,String reason);

    public void onError(int error, String message) {
        onErrorCallBack(mNativeClient, error, message);
    }

    native
    public void onErrorCallBack(long instance,int error, String message);

    private WebSocketClient mClient;
    private boolean mConnected=false;
    private long mNativeClient = 0;
}
