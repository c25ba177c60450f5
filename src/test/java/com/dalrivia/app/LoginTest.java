/*
 * Covers the ways a user gets logged in: the page's saved session on load, a login link, and
 * third-party sign-in. For third-party sign-in, a test sets the platform's signed-in user by
 * reflection. Checks look at the IM client's current user, the JavaScript run in the web view,
 * stored preferences and the last request the test server saw.
 */
package com.dalrivia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.dorvolin.lib.utils.ESPUtils;
import com.hyphenate.chat.EMClient;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void finishedPageKeepsItsSessionAndLogsTheImInAgain() throws Exception {
        ESPUtils.setString(activity, "user_id", "7");
        // Progress 100 makes the activity run JavaScript that hands the page's saved session_id to
        // getSession.
        web().getWebChromeClient().onProgressChanged((WebView) activity.mWebView.getView(), 100);
        assertTrue(web().getLastLoadedUrl().contains("window.JSInterface.getSession(localStorage.getItem('session_id'))"));

        // A real session logs the IM in for stored user 7, and later requests carry it.
        js().getSession("s-1");
        assertEquals("dqapp7", EMClient.getInstance().getCurrentUser());
        open("appbridge://upgrade");
        // waitFor is needed because the request runs on the client's worker thread.
        waitFor(() -> lastRequest().contains("session_id=s-1"));

        // The text undefined counts as no session: the IM logs out and the next checkUpdates
        // request goes without session_id.
        js().getSession("undefined");
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        open("appbridge://upgrade");
        waitFor(() -> lastRequest().startsWith("/Public/checkUpdates") && !lastRequest().contains("session_id"));
    }

    @Test
    public void pageLoginKeepsTheUserAndLogsTheImIn() {
        // headimgurl arrives URL-encoded and must be stored decoded; the session id is written
        // back to the page's localStorage.
        open("appbridge://login?user_id=5&session_id=abc&nickname=Ann&headimgurl=http%3A%2F%2Fimg%2F5.png");
        assertEquals("dqapp5", EMClient.getInstance().getCurrentUser());
        assertEquals("window.localStorage.setItem('session_id','abc');", web().getLastEvaluatedJavascript());
        assertEquals("Ann", ESPUtils.getString(activity, "nickname"));
        assertEquals("http://img/5.png", ESPUtils.getString(activity, "headimgurl"));
    }

    @Test
    public void thirdPartyLoginPostsTheIdentityAndPutsTheSessionIntoThePage() throws Exception {
        signIn(Wechat.NAME, "nickname", "Wu");
        try {
            open("appbridge://third_login?type=wechat");
            // The IM login is the last step, after the server answers on another thread.
            waitFor(() -> EMClient.getInstance().isLoggedInBefore());
            assertTrue(lastRequest().contains("sign=wechat"));
            // For wechat, both openid and unionid come from the user's unionid.
            assertTrue(lastRequest().contains("openid=union-" + Wechat.NAME));
            assertTrue(lastRequest().contains("unionid=union-" + Wechat.NAME));
            assertTrue(lastRequest().contains("nickname=Wu"));
            assertTrue(web().getLastEvaluatedJavascript().startsWith("window.localStorage.setItem('session_id','"));
        } finally {
            set(ShareSDK.getPlatform(Wechat.NAME), "user", null);
        }
    }

    @Test
    public void qqAndSinaTakeTheUserIdAndTheirOwnNickname() throws Exception {
        signIn(QQ.NAME, "nickname", "Q");
        // Sina keeps its nickname under name, not nickname.
        signIn(SinaWeibo.NAME, "name", "S");
        try {
            open("appbridge://third_login?type=qq");
            waitFor(() -> lastRequest().contains("sign=qq"));
            // QQ sends the user's id as openid and no unionid field.
            assertTrue(lastRequest().contains("openid=id-QQ") && lastRequest().contains("nickname=Q"));
            assertFalse(lastRequest().contains("unionid"));
            open("appbridge://third_login?type=sina_weibo");
            waitFor(() -> lastRequest().contains("sign=sina"));
            assertTrue(lastRequest().contains("openid=id-SinaWeibo") && lastRequest().contains("nickname=S"));
        } finally {
            set(ShareSDK.getPlatform(QQ.NAME), "user", null);
            set(ShareSDK.getPlatform(SinaWeibo.NAME), "user", null);
        }
    }

    @Test
    public void thirdPartyLoginWithNoSignedInUserToasts() throws Exception {
        open("appbridge://third_login?type=qq");
        // With no signed-in user, authorization fails and the IM stays logged out.
        waitFor(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    /** Gives the sign-in stand-in a signed-in user, as only a test may. */
    private static void signIn(String platform, String nicknameKey, String nickname) throws Exception {
        // Each field is built from the platform name, such as id-QQ for QQ, so a request shows
        // which platform it came from.
        HashMap<String, Object> user = new HashMap<>();
        user.put("id", "id-" + platform);
        user.put("icon", "http://img/" + platform);
        user.put("unionid", "union-" + platform);
        user.put(nicknameKey, nickname);
        set(ShareSDK.getPlatform(platform), "user", user);
    }
}
