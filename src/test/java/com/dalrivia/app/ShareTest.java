/*
 * Opens share bridge URLs and inspects the chooser intent that OnekeyShare.show starts. This shows
 * which platform, texts and links the app passed on.
 */
package com.dalrivia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class ShareTest extends AppTest {

    @Test
    public void shareHandsTheDecodedValuesToTheSystem() {
        // The url, text and image parameters arrive percent-encoded; the asserts expect them
        // decoded.
        open("appbridge://share?type=wechat&url=http%3A%2F%2Fapp.example%2Fgoods%3Fid%3D3&text=%E5%A5%BD%20%E8%B4%A7"
                + "&image=http%3A%2F%2Fimg%2F3.png");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("好 货", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The subject carries the share text. The body joins text, url and image with newlines, in
        // that order.
        assertEquals("好 货\nhttp://app.example/goods?id=3\nhttp://img/3.png", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void eachTypeGoesToItsPlatformAndAnUnknownOneToNone() {
        String[][] types = {{"wechat", "Wechat"}, {"wechat_moments", "WechatMoments"}, {"qq", "QQ"},
                {"sina_weibo", "SinaWeibo"}};
        for (String[] type : types) {
            open("appbridge://share?type=" + type[0] + "&url=u&text=t&image=i");
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            // The chooser title holds the platform name the app picked for each type.
            assertTrue(type[0], type[1].contentEquals(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        }
        open("appbridge://share?type=line&url=u&text=t&image=i");
        // An unknown type such as line starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
