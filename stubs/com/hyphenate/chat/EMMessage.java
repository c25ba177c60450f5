// Stand-in for the Hyphenate IM SDK's EMMessage.
package com.hyphenate.chat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

    public enum ChatType {Chat, GroupChat, ChatRoom}

    private final String msgId = UUID.randomUUID().toString();
    private final String from;
    private final String to;
    private final EMMessageBody body;
    private final Map<String, Object> ext = new HashMap<>();

    private EMMessage(String from, String to, EMMessageBody body) {
        this.from = from;
        this.to = to;
        this.body = body;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), to, new EMTextMessageBody(content));
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /**
     * Fixed at Chat in this stub; in the Hyphenate SDK, setChatType can make it GroupChat or
     * ChatRoom.
     */
    public ChatType getChatType() {
        return ChatType.Chat;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Map<String, Object> ext() {
        return ext;
    }

    public void setAttribute(String key, JSONObject value) {
        ext.put(key, value);
    }
}
