// Stand-in for the chat SDK's EMClient: login and logout against the stub server's relay (which checks the im name
// and password it made at sign-up), the background poll that delivers what other users sent, and the chat, group,
// call and conference managers. Listeners and login callbacks are called on the main thread; logout calls back on the
// client's worker thread, as the SDK does (the app clears its database in that callback).
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.util.PathUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EMClient {
    /** onDisconnected reason when the same im user logged in on another client. */
    static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    static final long POLL_INTERVAL_MS = 300;

    private static final EMClient instance = new EMClient();

    Context context;
    EMOptions options = new EMOptions();
    EMRelay relay;
    Handler main;
    ExecutorService io;
    private volatile String currentUser;
    private volatile Thread poller;
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private EMChatManager chatManager = new EMChatManager(this);
    private EMGroupManager groupManager = new EMGroupManager(this);
    private EMCallManager callManager = new EMCallManager(this);
    private EMConferenceManager conferenceManager = new EMConferenceManager(this);

    public static EMClient getInstance() {
        return instance;
    }

    /** Starts the client afresh for this application: new managers with no listeners, and the last user's local store. */
    public synchronized void init(Context context, EMOptions options) {
        poller = null;
        if (io != null) io.shutdown();
        this.context = context.getApplicationContext();
        this.options = options;
        relay = new EMRelay(this.context);
        main = new Handler(Looper.getMainLooper());
        io = Executors.newSingleThreadExecutor();
        PathUtil.init(this.context);
        connectionListeners.clear();
        chatManager = new EMChatManager(this);
        groupManager = new EMGroupManager(this);
        callManager = new EMCallManager(this);
        conferenceManager = new EMConferenceManager(this);
        currentUser = prefs().getString("user", null);
        if (currentUser != null) chatManager.load(currentUser);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("hyphenate_client", Context.MODE_PRIVATE);
    }

    public void login(String username, String password, EMCallBack callback) {
        io.execute(() -> {
            poller = null;
            relay.token = null;
            JsonObject body = new JsonObject();
            body.addProperty("username", username);
            body.addProperty("password", password);
            try {
                relay.token = relay.post("login", body).getAsJsonObject().get("token").getAsString();
            } catch (java.io.IOException e) {
                int code = e instanceof EMRelay.Failure ? ((EMRelay.Failure) e).code : -1;
                main.post(() -> callback.onError(code, e.getMessage()));
                return;
            }
            currentUser = username;
            prefs().edit().putString("user", username).apply();
            chatManager.load(username);
            startPolling();
            main.post(() -> {
                for (EMConnectionListener listener : connectionListeners) listener.onConnected();
                callback.onSuccess();
            });
        });
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        io.execute(() -> {
            poller = null;
            try {
                relay.post("logout", new JsonObject());
            } catch (java.io.IOException ignored) {
                // the session ends on this side anyway
            }
            relay.token = null;
            currentUser = null;
            prefs().edit().remove("user").apply();
            chatManager.load(null);
            callback.onSuccess();
        });
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    public EMConferenceManager conferenceManager() {
        return conferenceManager;
    }

    /** Runs a relay call off the main thread; a failure is handed to onFailure on the main thread, if given. */
    void relayPost(String path, JsonObject body, Failed onFailure) {
        io.execute(() -> {
            try {
                relay.post(path, body);
            } catch (java.io.IOException e) {
                if (onFailure != null) main.post(() -> onFailure.run(e));
            }
        });
    }

    interface Failed {
        void run(java.io.IOException e);
    }

    /** Polls the relay until logout, a new login or a login of the same user elsewhere, handing each batch to the main thread. */
    private void startPolling() {
        Thread thread = new Thread(() -> {
            while (poller == Thread.currentThread()) {
                try {
                    JsonElement events = relay.call("poll", null, null);
                    if (events.getAsJsonArray().size() > 0 && poller == Thread.currentThread()) {
                        main.post(() -> dispatch(events.getAsJsonArray()));
                    }
                } catch (EMRelay.Failure e) {
                    if (e.code == USER_LOGIN_ANOTHER_DEVICE && poller == Thread.currentThread()) {
                        poller = null;
                        main.post(() -> {
                            for (EMConnectionListener listener : connectionListeners) listener.onDisconnected(USER_LOGIN_ANOTHER_DEVICE);
                        });
                    }
                } catch (java.io.IOException ignored) {
                    // the server is away: try again
                }
                try {
                    Thread.sleep(POLL_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "EMClient-poll");
        thread.setDaemon(true);
        poller = thread;
        thread.start();
    }

    private void dispatch(JsonArray events) {
        JsonArray chat = new JsonArray();
        for (JsonElement element : events) {
            JsonObject event = element.getAsJsonObject();
            switch (event.get("kind").getAsString()) {
                case "call": callManager.onSignal(event); break;
                case "conference": conferenceManager.onSignal(event); break;
                case "group": groupManager.onSignal(event); break;
                default: chat.add(event);
            }
        }
        if (chat.size() > 0) chatManager.onEvents(chat);
    }
}
