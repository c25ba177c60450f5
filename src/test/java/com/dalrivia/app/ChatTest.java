/*
 * Drives chat end to end. The page's chat link opens ChatActivity, and sent and received IM
 * messages are checked through the chat fragment's views and the main page. A disconnect reported
 * from a non-main thread must reach the user as a toast without holding that thread.
 */
package com.dalrivia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvolin.lib.utils.ESPUtils;
import com.dorvolin.lib.ui.ChatActivity;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.GoodsRow;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTest {

    @Test
    public void chatSendsAsTheUserShowsGoodsAndOpensThePeersPage() throws Exception {
        // The sent message's user ext must carry this stored id.
        ESPUtils.setString(activity, "user_id", "5");
        EMClient.getInstance().login("dqapp5", "dqapp5", NO_CALLBACK);
        open("appbridge://chat?user_id=9&nickname=Bob&headimgurl=http%3A%2F%2Fimg%2F9.png");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // The peer's user_id 9 reaches the chat screen as the IM name dqapp9.
        assertEquals("dqapp9", intent.getStringExtra("user_id"));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The fragment's children are used by index: 0 leaves the chat, 1 is the message list, 2
        // the input and 3 sends.
        ViewGroup fragment = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.fl_fragment)).getChildAt(0);
        ((EditText) fragment.getChildAt(2)).setText("hi");
        fragment.getChildAt(3).performClick();
        ListView list = (ListView) fragment.getChildAt(1);
        EMMessage sent = (EMMessage) list.getAdapter().getItem(0);
        assertEquals("dqapp9", sent.getTo());
        assertEquals("5", ((JSONObject) sent.ext().get("user")).getString("id"));

        // Sent to the logged-in user itself, so it becomes list item 1; its goods attribute makes
        // that row a GoodsRow.
        EMMessage goods = EMMessage.createTxtSendMessage("goods", "dqapp5");
        goods.setAttribute("goods", new JSONObject().put("name", "Tea"));
        EMClient.getInstance().chatManager().sendMessage(goods);
        idle();
        assertTrue(list.getAdapter().getView(1, null, list) instanceof GoodsRow);

        // Leaving finishes the chat, and the main page loads the peer's homepage with id 9.
        fragment.getChildAt(0).performClick();
        idle();
        assertTrue(chat.isFinishing());
        assertEquals("http://app.example/userHomepage?id=9", web().getLastLoadedUrl());
    }

    @Test
    public void chatNeedsTheImAndParameters() {
        // Without an IM login the link starts nothing; logged in but with no parameters, it starts
        // nothing and toasts.
        open("appbridge://chat?user_id=9");
        assertNull(shadowOf(activity).getNextStartedActivity());
        EMClient.getInstance().login("dqapp5", "dqapp5", NO_CALLBACK);
        open("appbridge://chat");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incomingMessageGoesToThePage() throws Exception {
        EMClient.getInstance().login("dqapp5", "dqapp5", NO_CALLBACK);
        EMMessage message = EMMessage.createTxtSendMessage("hello", "dqapp5");
        message.setAttribute("user", new JSONObject().put("id", "9"));
        // Sent to the logged-in user, so it comes back and onChatSuccessful must get its text and
        // both ids.
        EMClient.getInstance().chatManager().sendMessage(message);
        idle();
        String js = web().getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:onChatSuccessful('") && js.contains("hello"));
        assertTrue(js.contains("dqapp5") && js.contains("9"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void accountConflictToastsWhileInFront() throws Exception {
        // Takes the last connection listener registered on the IM client as the app's.
        java.lang.reflect.Field field = EMClient.class.getDeclaredField("connectionListeners");
        field.setAccessible(true);
        List<EMConnectionListener> listeners = (List<EMConnectionListener>) field.get(EMClient.getInstance());
        EMConnectionListener app = listeners.get(listeners.size() - 1);
        // The IM server tells of the conflict on its own thread.
        Thread im = new Thread(() -> app.onDisconnected(206));
        // Daemon, so a thread stuck in the listener cannot keep the JVM alive.
        im.setDaemon(true);
        im.start();
        waitFor(() -> "您的帐号在另一台设备上登录".equals(ShadowToast.getTextOfLatestToast()));
        // Waits at most one second, then checks that the listener returned and let the IM thread
        // end.
        im.join(1000);
        assertFalse("the IM thread is let go", im.isAlive());
    }
}
