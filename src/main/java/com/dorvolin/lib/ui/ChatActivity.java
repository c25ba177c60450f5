/*
 * Opens a one-to-one chat screen built on the EaseUI EaseChatFragment. The static toChat copies
 * the caller's parameters into a Bundle, writes avatar and host values into static EaseUserUtils
 * fields, and starts this activity. onActivityCreated then reads "user_id" from those extras and
 * hands the same extras to the fragment. ChatHelper attaches the local user's stored profile to
 * each outgoing message and turns avatar clicks into a local "user_page" broadcast.
 * GoodsRowProvider draws the messages that Goods.goods recognises with GoodsRow.
 */
package com.dorvolin.lib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.dorvolin.lib.Protocol;
import com.dorvolin.lib.R;
import com.dorvolin.lib.http.EUrls;
import com.dorvolin.lib.utils.ESPUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.Goods;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.easeui.widget.chatrow.GoodsRow;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ChatActivity extends EActivity {

    /**
     * Nothing happens if the chat client has no earlier login, or if params has no "user_id" key;
     * only a null or empty map produces a toast.
     */
    public static void toChat(EActivity activity, Map<String, String> params) {
        if (EMClient.getInstance().isLoggedInBefore()) { // 保证只有登录后才可以聊天
            if (params == null || params.isEmpty()) {
                Toast.makeText(activity, "参数错误", Toast.LENGTH_SHORT).show();
                return;
            }
            if (params.containsKey("user_id")) {
                final Bundle bundle = new Bundle();
                Set<String> keys = params.keySet();
                // Each entry is copied under its own key except "user_id": its raw value is also
                // kept as "to_id", and the "user_id" slot receives Protocol.ease's result.
                // onActivityCreated later reads that converted value as toChatUsername.
                for (String key : keys) {
                    String value = params.get(key);
                    if (TextUtils.equals("user_id", key)) {
                        bundle.putString("to_id", value);
                        value = Protocol.ease(value);
                    }
                    bundle.putString(key, value);
                }
                String receiveAvatar = params.get("headimgurl");
                // The sender avatar comes from stored preferences under "headimgurl". When nothing
                // is stored, it falls back to the receiver's avatar, so both sides would show the
                // same picture.
                String senderAvatar = ESPUtils.getString(activity, "headimgurl", receiveAvatar);

                // These are static fields, so they apply to every chat screen opened afterwards
                // until the next toChat call overwrites them.
                EaseUserUtils.HOST = EUrls.HOST;
                EaseUserUtils.RECEIVE_AVATAR = receiveAvatar;
                EaseUserUtils.SENDER_AVATAR = senderAvatar;

                activity.toActivity(ChatActivity.class, bundle);
            }
        }
    }

    private EaseChatFragment chatFragment;
    /**
     * Holds the converted id from the "user_id" extra; onNewIntent compares incoming intents
     * against it.
     */
    public String toChatUsername;

    @Override
    protected int layout() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {

        //get user id or group id
        toChatUsername = getIntent().getExtras().getString("user_id");
        //use EaseChatFragment
        chatFragment = new EaseChatFragment();
        //这句要加上, 设置点击事件监听。
        chatFragment.setChatFragmentHelper(new ChatHelper());
        //pass parameters to chat fragment
        Bundle bundle = getIntent().getExtras();
        // The fragment receives the whole extras bundle, including both the converted "user_id"
        // and the raw "to_id".
        chatFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment, chatFragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // make sure only one chat activity is opened
        String username = intent.getStringExtra("user_id");
        // A null or different "user_id" makes equals false, so this screen finishes and restarts
        // with the new intent. Only an identical converted id reuses the current screen.
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether the screen closes is left entirely to the
        // fragment.
        chatFragment.onBackPressed();
    }

    /**
     * Receives EaseChatFragment callbacks. Only onSetMessageAttributes, onAvatarClick and
     * onSetCustomChatRowProvider do any work; the other callbacks are left empty.
     */
    private class ChatHelper implements EaseChatFragment.EaseChatFragmentHelper {

        @Override
        public void onSetMessageAttributes(EMMessage message) {
            //you could set message extra attribute according your needs
            putUser(message);
        }

        @Override
        public void onEnterToChatDetails() {
            //群聊时，点击进入群聊详情的点击事件
        }

        @Override
        public void onAvatarClick(String username) {
            Log.i("ChatHelper", username);
            // replace removes every occurrence of "dqapp", not just the leading one. For example,
            // "dqapp42" is broadcast as "42".
            if (!TextUtils.isEmpty(username) && username.startsWith("dqapp")) {
                username = username.replace("dqapp", "");
            }

            Intent intent = new Intent();
            intent.setAction("user_page");
            intent.putExtra("user_id", username);
            // Only receivers registered with this app's LocalBroadcastManager for the "user_page"
            // action get the id. The chat screen then closes itself.
            LocalBroadcastManager.getInstance(ChatActivity.this).sendBroadcast(intent);

            finish();
        }

        @Override
        public void onAvatarLongClick(String username) {
            //聊天界面中 头像的长按事件，比如发送名片等
        }

        @Override
        public boolean onMessageBubbleClick(EMMessage message) {
            //处理文本消息,返回false,让EaseUI默认来处理，true为截获事件处理
            return false;
        }

        @Override
        public void onMessageBubbleLongClick(EMMessage message) {
            //长按聊天信息的事件
        }

        @Override
        public boolean onExtendMenuItemClick(int itemId, View view) {
            //点击底部功能按钮
            return false;
        }

        @Override
        public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
            //设置CustomChatRowProvider设置自定义的消息展示
            return new GoodsRowProvider();
        }
    }

    /**
     * 自定义消息展示类
     */
    private class GoodsRowProvider implements EaseCustomChatRowProvider {

        @Override
        public int getCustomChatRowTypeCount() {
            //目前返回1即可，只有一种自定义消息
            return 1;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            // The type numbers here must agree with getCustomChatRowTypeCount (one custom type)
            // and with getCustomChatRow, which applies the same Goods.goods test.
            Goods goods = Goods.goods(message);
            if (goods != null) {
                return 1;
            } else {
                //其他按正常逻辑执行
                //参考：EaseCustomChatRowProvider
                return 0;
            }
        }

        @Override
        public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            Goods goods = Goods.goods(message);
                // This check must stay in step with getCustomChatRowType; a message reported as
                // type 1 is expected to get a GoodsRow here.
                if (goods != null) {
                    return new GoodsRow(ChatActivity.this, message, position, adapter);
                } else {
                    //其他按正常逻辑执行
                    //参考：EaseCustomChatRowProvider
                    return null;
                }
        }
    }

    /**
     * Built once on the first outgoing message and then reused. Preference changes made later do
     * not reach messages until a new ChatActivity instance is created.
     */
    public JSONObject user;
    /**
     * 绑定用户属性
     * @param message
     */
    private void putUser(EMMessage message) {
        // If any put throws, the exception is printed and setAttribute is skipped, so that message
        // goes out without the "user" attribute.
        try {
            if (user == null) {
                user = new JSONObject();
                user.put("id", ESPUtils.getString(this, "user_id"));
                user.put("headimgurl", ESPUtils.getString(this, "headimgurl"));
                user.put("nickname", ESPUtils.getString(this, "nickname"));
            }
            // WebActivity's message listener reads this "user" extension back, converts it with
            // toString and parses it as JSON.
            message.setAttribute("user", user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
