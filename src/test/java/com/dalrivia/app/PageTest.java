package com.dalrivia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.dalrivia.app.ui.FwbActivity;
import com.dorvolin.lib.ui.WebActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import me.iwf.photopicker.PhotoPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PageTest extends AppTest {

    @Test
    public void chosenPhotosAreUploadedAndTheirUrlsGoToThePage() throws Exception {
        js().choose("2");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPicker.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> photos = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.png"}) {
            File photo = File.createTempFile("photo", name);
            Files.write(photo.toPath(), name.getBytes());
            photos.add(photo.getPath());
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        waitFor(() -> web().getLastLoadedUrl().startsWith("javascript:onChooseResult('"));
        assertTrue(lastRequest().startsWith("/Public/base64Upload") && lastRequest().contains("image=Yi5wbmc="));
        String urls = web().getLastLoadedUrl().replace("\\u002f", "/").replace("\\u002c", ",");
        assertTrue(urls, urls.matches("javascript:onChooseResult\\('http\\\\u003a//app\\\\u002eexample/uploads/Comment/"
                + "[^,]+,http\\\\u003a//app\\\\u002eexample/uploads/Comment/.+'\\)"));
    }

    @Test
    public void aPhotoThatFailsToUploadToastsAndTellsThePage() throws Exception {
        js().choose("x");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("http://app.example", web().getLastLoadedUrl());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Arrays.asList("/no/such.jpg"))));
        waitFor(() -> "javascript:onUploadFailure()".equals(web().getLastLoadedUrl()));
        assertEquals("图片为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushIdGoesToThePage() {
        js().getRegistrationId();
        idle();
        String id = JPushInterface.getRegistrationID(activity);
        assertTrue(id.length() > 0);
        assertEquals("javascript:setRegistrationId('" + id + "')", web().getLastLoadedUrl());
    }

    @Test
    public void locationAsksPermissionThenSendsTheFixToThePage() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.5);
        fix.setLatitude(39.25);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);

        js().startLocation();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("没有定位权限", ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        String js = web().getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:onLocationResult('") && js.contains("116\\u002e5")
                && js.contains("39\\u002e25"));
    }

    @Test
    public void protocolCallsBothWays() {
        js().JavaScriptCallAndroidIos("mitchell://toast?msg=%E4%BD%A0%E5%A5%BD");
        assertEquals("弹出一个toast msg = 你好", ShadowToast.getTextOfLatestToast());
        js().JavaScriptCallAndroidIos("mitchell://other?msg=x");
        assertEquals("弹出一个toast msg = 你好", ShadowToast.getTextOfLatestToast());

        activity.mJavaScript.AndroidIosCallJavaScript("alert", java.util.Collections.singletonMap("msg", "a'b"));
        idle();
        assertEquals("javascript:AndroidIosCallJavaScript('mitchell\\u003a\\u002f\\u002falert\\u003fmsg\\u003da\\u0027b')",
                web().getLastLoadedUrl());
    }

    @Test
    public void onlyTheAppsOwnPagesOpenInItsWebView() {
        WebView view = (WebView) activity.mWebView.getView();
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(view, "https://app.example/myWallet"));
        assertEquals("https://app.example/myWallet", web().getLastLoadedUrl());
        open("https://other.example/page");
        assertEquals("https://app.example/myWallet", web().getLastLoadedUrl());
        assertEquals("https://other.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
        // No app handles this wedo link: nothing opens and the web view doesn't load it.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(view, "wedo://order?id=1"));
    }

    @Test
    public void urlAuthOpensTheOrderOrTheUserType() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        broadcasts.sendBroadcast(new Intent("url_auth").putExtra("is_auth", "1").putExtra("order_sn", "O1"));
        idle();
        assertEquals("http://app.example/placeAnOrder?order_sn=O1", web().getLastLoadedUrl());
        broadcasts.sendBroadcast(new Intent("url_auth").putExtra("is_auth", "0"));
        idle();
        assertEquals("http://app.example/selectUserType", web().getLastLoadedUrl());
    }

    @Test
    public void debugDrawerButtonsDoWhatOnDebugSays() {
        assertNull(activity.findViewById(R.id.btn_local));
        WebActivity.debug = true;
        try {
            activity = Robolectric.buildActivity(FwbActivity.class).setup().get();
        } finally {
            WebActivity.debug = false;
        }
        Object[][] buttons = {{R.id.btn_local, "file:///android_asset/test.html"}, {R.id.btn_h5, "http://app.example"},
                {R.id.btn_kefu, "javascript:onStartUpload()"}, {R.id.btn_clear_cache, "javascript:onUploadFailure()"},
                {R.id.btn_chat, "javascript:onChooseResult('1\\u002epng\\u002c2\\u002ejpg')"},
                {R.id.btn_pay, "javascript:AndroidIosCallJavaScript('mitchell"}};
        for (Object[] button : buttons) {
            activity.findViewById((Integer) button[0]).performClick();
            idle();
            assertTrue(web().getLastLoadedUrl(), web().getLastLoadedUrl().startsWith((String) button[1]));
        }
    }

    @Test
    public void fileInputGetsThePickedFileOrNothing() {
        WebView view = (WebView) activity.mWebView.getView();
        Uri[][] picked = new Uri[1][];
        android.webkit.ValueCallback<Uri[]> callback = value -> picked[0] = value;
        assertTrue(web().getWebChromeClient().onShowFileChooser(view, callback, null));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://files/1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);

        web().getWebChromeClient().onShowFileChooser(view, callback, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
    }
}
