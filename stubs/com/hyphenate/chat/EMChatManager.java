// Stand-in for the Hyphenate IM SDK's EMChatManager: a message sent to the logged-in user reaches the listeners.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(EMMessage message) {
        // Messages to anyone else are dropped silently in this stub, while Hyphenate sends each
        // message through its server.
        if (!client.isLoggedInBefore() || !TextUtils.equals(client.getCurrentUser(), message.getTo())) {
            return;
        }
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(Collections.singletonList(message));
        }
    }
}
