/*
 * Opens the drawer's web page on the home screen through WebPage's helpers and checks the hybrid
 * screen and its JavaScript bridge. It covers loading, title and progress, back and close, the
 * title bar's menus, the handlers' answers and error cases, a separate HybridActivity and the
 * location handlers. WebPage.call sends a bridge message by handler name and data. WebPage.answer
 * and message read what came back through the last evaluated JavaScript, so "no answer" is checked
 * by comparing that script before and after. PhoneGeocoder is a Robolectric shadow used only by
 * the location test, with a static address list the test sets before asking.
 */
package com.bellevik.taxidriver.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.bellevik.taxidriver.DriverSettings;
import com.bellevik.taxidriver.MainActivity;
import com.bellevik.taxidriver.R;
import com.jalvivik.ahybrid.activity.HybridActivity;
import com.jalvivik.ahybrid.webview.AWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.AppHost;

/** Job 14: the drawer's web page (MyHybridFragment), HybridActivity and the handlers of their bridge. */
@RunWith(RobolectricTestRunner.class)
public class HybridPageTest {

    @After
    public void quit() {
        // Ends the app after each test, so the next test's app runs alone.
        AppHost.quit();
    }

    @Test
    public void drawerPageLoadsFollowsTitleAndProgressAndGoesBackOrCloses() throws Exception {
        Activity home = AppHost.home();
        AWebView web = WebPage.openFromDrawer(home, "司机须知");
        String base = AppHost.server().getBaseUrl();
        // The drawer entry loads notice.html from the test server's base URL.
        assertEquals(base + "/static/notice.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(WebPage.load(web).contains("AMC_UPLOAD_IMG"));
        ProgressBar progress = home.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Between load and finish the bar stays visible at 40, and finish hides it.
        assertEquals(40, progress.getProgress());
        // The screen text starts with the page's title, so the title bar follows the loaded
        // document.
        assertTrue(AppHost.screen(home).startsWith("司机须知\n"));
        WebPage.finish(web);
        assertEquals(View.GONE, progress.getVisibility());
        // Finishing the load injects the script that defines window.WebViewJavascriptBridge, which
        // the handlers answer through.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge={"));
        // With a single page in the history there is no close button yet.
        assertFalse(AppHost.screen(home).contains("关闭"));

        // a link: the web view goes on to it, the page before it in its history
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "/static/register.html"));
        // shouldOverrideUrlLoading only decides; the shadow loads nothing, so the load is made
        // here by hand.
        web.loadUrl(base + "/static/register.html");
        WebPage.load(web);
        assertTrue(AppHost.screen(home).startsWith("司机注册\n"));
        WebPage.finish(web);
        // Close appears once there is an earlier page to return to.
        assertTrue(AppHost.screen(home).contains("关闭"));
        WebPage.button(home.findViewById(R.id.hybridTitleBar), "back").performClick();
        // The first back goes back inside the web view instead of closing the page.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        WebPage.button(home.findViewById(R.id.hybridTitleBar), "back").performClick();
        // A second back closes the web page; the looper has to run before the home tab shows
        // again.
        AppHost.run(200);
        assertNull(home.findViewById(R.id.webview));
        assertTrue(home.findViewById(R.id.home_tab).isShown());
    }

    @Test
    public void titleBarFollowsThePageAndMenuTapsReachIt() throws Exception {
        Activity home = AppHost.home();
        AWebView web = WebPage.openFromDrawer(home, "司机须知");
        View bar = home.findViewById(R.id.hybridTitleBar);
        // titleBarState 0 hides the bar and 1 shows it.
        WebPage.call(web, "AMC_SET_TITLE_BAR", "{\"titleBarState\":0}");
        assertEquals(View.GONE, bar.getVisibility());

        // Here menus is a JSON string inside the data, not an array, and it still gives one
        // button.
        WebPage.call(web, "AMC_SET_TITLE_BAR", "{\"titleBarState\":1,\"menus\":\"[{\\\"id\\\":7,\\\"title\\\":\\\"帮助\\\"}]\"}");
        assertEquals(View.VISIBLE, bar.getVisibility());
        WebPage.button(bar, "帮助").performClick();
        // A menu tap is sent to the page as an AMC_MENU_CLICK message whose data carries the
        // menu's id.
        JSONObject click = WebPage.message(shadowOf(web).getLastEvaluatedJavascript());
        assertEquals("AMC_MENU_CLICK", click.getString("handlerName"));
        assertEquals(7, JSONObject.parseObject(click.getString("data")).getIntValue("id"));

        String twoMenus = "{\"menus\":[{\"id\":1,\"title\":\"分享\"},{\"id\":2,\"title\":\"客服\"}]}";
        WebPage.call(web, "AMC_SET_TITLE_BAR", twoMenus);
        WebPage.call(web, "AMC_SET_TITLE_BAR", twoMenus);                      // set again: one button still
        // Setting menus replaces the earlier ones instead of adding to them.
        assertFalse("the menus before these", AppHost.screen(bar).contains("帮助"));
        // Two menus sit behind one overflow button that opens a popup list.
        WebPage.button(bar, "更多").performClick();
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, popup.getAdapter().getCount());
        // Position 1 is the second menu, so the id sent to the page is 2.
        popup.performItemClick(null, 1, 1);
        click = WebPage.message(shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(2, JSONObject.parseObject(click.getString("data")).getIntValue("id"));
    }

    @Test
    public void handlersAnswerThePage() throws Exception {
        Activity home = AppHost.home();
        ImageView avatar = home.findViewById(R.id.head_home_img);
        AWebView web = WebPage.openFromDrawer(home, "司机须知");
        // AMC_APP_VERSION answers the app's version as plain text.
        assertEquals("1.0.0", WebPage.answer(WebPage.call(web, "AMC_APP_VERSION", null)));
        WebPage.call(web, "AMC_SHOW_TOAST", "{\"content\":\"欢迎使用\"}");
        assertEquals("欢迎使用", ShadowToast.getTextOfLatestToast());
        // AMC_CALL takes the bare number and opens the dialer rather than placing the call.
        WebPage.call(web, "AMC_CALL", "13911110001");
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13911110001", dial.getDataString());
        WebPage.call(web, "AMC_REFRESH", null);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // The params become extras of matching types: a string, a double, and a long for
        // 12345678901, which is larger than an int's 2147483647.
        assertEquals("", WebPage.answer(WebPage.call(web, "AMC_JUMP_LOCAL", "{\"localName\":\"com.bellevik.taxidriver.MainActivity\","
                + "\"params\":{\"url\":\"u\",\"lat\":39.9087,\"id\":12345678901}}")));
        Intent local = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), local.getComponent().getClassName());
        assertEquals("u", local.getStringExtra("url"));
        assertEquals(39.9087, local.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(12345678901L, local.getLongExtra("id", 0));
        WebPage.call(web, "AMC_JUMP_LOCAL", "{\"localName\":\"" + HybridActivity.class.getName() + "\"}");   // not exported
        assertEquals("没有找到页面", ShadowToast.getTextOfLatestToast());
        // A failed jump starts no activity at all.
        assertNull(shadowOf(home).getNextStartedActivity());

        // messageType -1: the driver's photo changed, the home avatar follows
        assertEquals("", WebPage.answer(WebPage.call(web, "AMC_SEND_MESSAGE_TO_LOCAL", "{\"messageType\":-1,\"photoId\":\"static/ad.png\"}")));
        // The stored driver record changes at once, before the image loads.
        assertEquals("static/ad.png", DriverSettings.getInstance().getDriver().getPhotoId());
        // the photo's image (270 x 480) in place of the seed's square one
        assertTrue(AppHost.await(() -> avatar.getDrawable().getIntrinsicHeight() > avatar.getDrawable().getIntrinsicWidth(), 10000));

        // AMC_BACK: back in the page while it has history, else the page closes
        shadowOf(web).pushEntryToHistory("a");
        // Two history entries give the page something to go back to.
        shadowOf(web).pushEntryToHistory("b");
        WebPage.call(web, "AMC_BACK", null);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        WebPage.call(web, "AMC_BACK", null);
        // The looper must run before the closed page is gone and the home tab shows.
        AppHost.run(200);
        assertTrue(home.findViewById(R.id.home_tab).isShown());
    }

    @Test
    public void bridgeErrorPaths() throws Exception {
        Activity home = AppHost.home();
        AWebView web = WebPage.openFromDrawer(home, "司机须知");
        // The last script before the faulty calls; if it is unchanged afterwards, none of them was
        // answered.
        String before = shadowOf(web).getLastEvaluatedJavascript();
        WebPage.call(web, "AMC_JUMP_LOCAL", null);                             // no data
        WebPage.call(web, "AMC_JUMP_LOCAL", "{\"params\":{}}");                 // no activity named
        WebPage.call(web, "AMC_JUMP_WEB", "{}");                                // no url
        WebPage.call(web, "AMC_JUMP_WEB", null);                                // no data
        WebPage.call(web, "AMC_SET_TITLE_BAR", null);
        WebPage.call(web, "AMC_SHOW_TOAST", null);
        WebPage.call(web, "AMC_SEND_MESSAGE_TO_LOCAL", "");                     // no data
        WebPage.call(web, "AMC_SEND_MESSAGE_TO_LOCAL", "{\"photoId\":\"x\"}");  // no message type
        assertEquals(before, shadowOf(web).getLastEvaluatedJavascript());         // no answer to any
        assertNull(shadowOf(home).getNextStartedActivity());

        WebPage.call(web, "AMC_JUMP_LOCAL", "{\"localName\":\"com.bellevik.taxidriver.NoSuchActivity\"}");
        assertEquals("没有找到页面", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // An unknown handler name still gets an empty answer rather than none.
        assertEquals("", WebPage.answer(WebPage.call(web, "AMC_NO_SUCH_HANDLER", "{}")));
    }

    @Test
    public void jumpWebOpensHybridActivityWhichClosesOnRequest() throws Exception {
        Activity home = AppHost.home();
        AWebView web = WebPage.openFromDrawer(home, "司机须知");
        String url = AppHost.server().getBaseUrl() + "/static/register.html";
        // AMC_JUMP_WEB answers empty and starts HybridActivity with the URL.
        assertEquals("", WebPage.answer(WebPage.call(web, "AMC_JUMP_WEB", "{\"url\":\"" + url + "\"}")));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HybridActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric does not launch started activities, so the recorded intent is replayed into
        // a new HybridActivity.
        Activity page = Robolectric.buildActivity(HybridActivity.class, intent).setup().get();
        AWebView pageWeb = page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(pageWeb).getLastLoadedUrl());
        WebPage.load(pageWeb);
        assertTrue(AppHost.screen(page).startsWith("司机注册\n"));
        WebPage.finish(pageWeb);
        // Its first page has no close button, as in the drawer page.
        assertFalse(AppHost.screen(page).contains("关闭"));
        pageWeb.loadUrl(AppHost.server().getBaseUrl() + "/static/notice.html");      // a second page: close shown, back goes back
        WebPage.load(pageWeb);
        WebPage.finish(pageWeb);
        assertTrue(AppHost.screen(page).contains("关闭"));
        WebPage.button(page.findViewById(R.id.hybridTitleBar), "back").performClick();
        assertEquals(1, shadowOf(pageWeb).getGoBackInvocations());
        // With history left, back stays in the page and does not finish the activity.
        assertFalse(page.isFinishing());
        WebPage.call(pageWeb, "AMC_SET_TITLE_BAR", "{\"titleBarState\":1,\"menus\":[{\"id\":1,\"title\":\"帮助\"}]}");
        // The menus are set twice with an array; the tap on the resulting button must still reach
        // the page.
        WebPage.call(pageWeb, "AMC_SET_TITLE_BAR", "{\"titleBarState\":1,\"menus\":[{\"id\":1,\"title\":\"帮助\"}]}");
        WebPage.button(page.findViewById(R.id.hybridTitleBar), "帮助").performClick();
        assertEquals("AMC_MENU_CLICK", WebPage.message(shadowOf(pageWeb).getLastEvaluatedJavascript()).getString("handlerName"));
        // AMC_CLOSE_WINDOW finishes only HybridActivity, and the home activity that started it
        // stays.
        WebPage.call(pageWeb, "AMC_CLOSE_WINDOW", null);
        assertTrue(page.isFinishing());
        assertFalse(home.isFinishing());
    }

    /** The phone's reverse geocoder (Robolectric's knows no address for a new Geocoder). */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Static so the test can change it between calls; it starts empty, so the first location
         * answer is empty.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    @Test
    @Config(shadows = PhoneGeocoder.class)
    public void locationIsEmptyUntilAnAddressIsKnown() throws Exception {
        Activity home = AppHost.home();
        AWebView web = WebPage.openFromDrawer(home, "司机须知");
        // Before any address is known, AMC_GET_LOCATION answers empty.
        assertEquals("", WebPage.answer(WebPage.call(web, "AMC_GET_LOCATION", "{}")));

        Address address = new Address(Locale.CHINA);
        address.setSubLocality("东城区");
        address.setAddressLine(0, "北京市东城区东长安街");
        address.setPostalCode("100006");
        PhoneGeocoder.addresses = Collections.singletonList(address);
        // AMC_START_LOCATION makes the app look the address up again; only after it does
        // AMC_GET_LOCATION carry the new address.
        WebPage.call(web, "AMC_START_LOCATION", "{}");
        JSONObject location = JSONObject.parseObject(WebPage.answer(WebPage.call(web, "AMC_GET_LOCATION", "{}")));
        assertEquals("北京市东城区东长安街", location.getString("address"));
        assertEquals("东城区", location.getString("district"));
        // Latitude and longitude are those of the phone's position, compared to within 1e-6.
        assertEquals(39.9087, location.getDoubleValue("latitude"), 1e-6);
        assertEquals(116.3975, location.getDoubleValue("longitude"), 1e-6);
    }
}
