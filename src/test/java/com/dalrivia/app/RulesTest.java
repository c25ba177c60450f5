/*
 * Checks helpers that need no running screen: bridge URL parsing in Protocol, the session test in
 * JavaScript, and time formatting and location text in Utils.
 */
package com.dalrivia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.dorvolin.lib.JavaScript;
import com.dorvolin.lib.Protocol;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void protocolNameAndDecodedParameters() {
        assertEquals("toast", Protocol.protocol("mitchell://toast?msg=a"));
        assertEquals("upgrade", Protocol.protocol("mitchell://upgrade"));
        // A null URL gives an empty protocol name, not null.
        assertEquals("", Protocol.protocol(null));
        Map<String, String> params = Protocol.parse("share?type=qq&text=a%20b%26c");
        assertEquals("qq", params.get("type"));
        // The query is split on & before values are percent-decoded, so an encoded %26 stays
        // inside its value: a%20b%26c gives "a b&c".
        assertEquals("a b&c", params.get("text"));
        assertTrue(Protocol.parse("chat").isEmpty());
        // An empty value keeps its key with "". A bare key such as flag does not disturb the pairs
        // that follow it.
        params = Protocol.parse("pay?order_sn=&flag&type=wechat_pay");
        assertEquals("", params.get("order_sn"));
        assertEquals("wechat_pay", params.get("type"));
        // A lone % that starts no valid escape comes back unchanged instead of failing.
        assertEquals("100%", Protocol.decode("100%"));
        assertEquals("dqapp7", Protocol.ease("7"));
    }

    @Test
    public void onlyARealValueIsASession() {
        assertTrue(JavaScript.isSession("abc"));
        assertFalse(JavaScript.isSession(null));
        assertFalse(JavaScript.isSession(""));
        // The literal texts "null" and "undefined" are rejected just like null and the empty
        // string.
        assertFalse(JavaScript.isSession("null"));
        assertFalse(JavaScript.isSession("undefined"));
    }

    @Test
    public void timesAreFormattedWithTheGivenOrDefaultPattern() {
        assertEquals("2001", Utils.formatUTC(1000000000000L, "yyyy"));
        // An empty pattern selects the default form: year-month-day, then hour:minute:second.
        assertTrue(Utils.formatUTC(1000000000000L, "").matches("2001-09-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void locationTextTellsAFixOrTheError() {
        Location fix = new Location("gps");
        fix.setLongitude(116.5);
        String text = Utils.getLocationStr(new AMapLocation(fix));
        // A Location with only its longitude set counts as a fix; the text starts with the success
        // line and lists the longitude.
        assertTrue(text, text.startsWith("定位成功\n") && text.contains("经    度    : 116.5\n"));
        text = Utils.getLocationStr(new AMapLocation(12, "缺少定位权限"));
        // An error location yields the failure header followed by its code and message.
        assertTrue(text, text.startsWith("定位失败\n错误码:12\n错误信息:缺少定位权限\n"));
        assertNull(Utils.getLocationStr(null));
    }
}
