/*
 * Checks the host screen right after start: the first page it loads, its loading dialog, and
 * leaving by pressing back.
 */
package com.dalrivia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.dorvolin.lib.JavaScript;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void opensHostWithLoadingUntilThePageHidesIt() {
        // The loading dialog stays shown until the page calls hideLoading through the JSInterface
        // bridge.
        assertEquals("http://app.example", web().getLastLoadedUrl());
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        ((JavaScript) web().getJavascriptInterface("JSInterface")).hideLoading();
        assertFalse(loading.isShowing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // The first back press only warns with a toast; a second one right after finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
