/*
 * Drives the logged-in home screen through Screens and AppHost, with AppHost's server changed
 * through control calls. Results are read from the screen text, the fragment on top, toasts and
 * the server's state. Each test starts its own screens from Screens.home() or Screens.start(), and
 * quit() closes them all afterwards. Drawer entries are tapped by position, and the constants
 * follow the seed's menu order.
 */
package com.bellevik.taxidriver;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevik.resframework.BaseSettings;
import com.bellevik.resframework.utils.LoginCacheUtil;
import com.bellevik.resframework.widget.dialog.LoadingMini;
import com.bellevik.resframework.widget.dialog.LoadingMiniDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import stubserver.AppHost;

import static com.bellevik.taxidriver.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 5 and 6: the home screen of the logged-in driver (profile, avatar, drawer menu from the
 * server, tabs and pager, pull to refresh handed to the page shown) and its menu (change
 * password, logout, a web page, an entry newer than the app refused).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndMenuTest {
    // the seed's drawer: 修改密码, 司机须知, 退出登录, 我的钱包 (for apps from 1.1.0), 服务规范 (an asset page)
    private static final int PWD = 0, NOTICE = 1, LOGOUT = 2, NEWER = 3, LOCAL = 4;

    @After
    public void quit() {
        Screens.quitAll();
    }

    /**
     * Waits up to 10 s for the menu's adapter, then clicks the entry with no view, passing the
     * position as the item id as well.
     */
    private static void tapMenu(Screens s, int position) {
        ListView menu = s.activity.findViewById(R.id.menu_list);
        assertTrue(AppHost.await(() -> menu.getAdapter() != null, 10000));
        AppHost.run(600);       // not a double click of the last tap
        menu.performItemClick(null, position, position);
    }

    @Test
    public void homeShowsDriverDrawerTabsAndHandsRefreshToThePageShown() throws Exception {
        Screens s = Screens.home();
        assertEquals("张建国.4分", s.text(R.id.home_driver_info_tv));     // 4.8 cut to whole points, as meant
        assertEquals("京B·T2301 大众捷达", s.text(R.id.home_driver_car_info_tv));
        ImageView head = s.activity.findViewById(R.id.menu_head);
        // The avatar arrives asynchronously, so the test waits for a bitmap drawable 96 pixels
        // wide and does not read the first drawable set.
        assertTrue("no avatar", AppHost.await(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 96, 10000));   // static/avatar.png

        ArrayList<View> back = new ArrayList<>();
        // The topbar's left button is found by its content description "back"; on the home screen
        // it opens the drawer.
        s.activity.findViewById(R.id.topbar).findViewsWithText(back, "back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        AppHost.run(500);       // the drawer slides open: Robolectric draws no frame, so its scroll is run here
        DrawerLayout drawer = s.activity.findViewById(R.id.drawer_layout);
        drawer.computeScroll();
        AppHost.run(100);
        assertTrue(drawer.isDrawerOpen(s.activity.findViewById(R.id.left_menu)));
        // The drawer header (the name and the masked phone) is followed by the entries in seed
        // order.
        assertTrue(AppHost.screen(s.activity).contains("张建国\n138****0001\n修改密码\n司机须知\n退出登录\n我的钱包"));

        ViewGroup tabs = s.activity.findViewById(R.id.home_tab);
        ViewPager pager = s.activity.findViewById(R.id.content_vp);
        // The tab strip and the pager follow each other both ways: a tab click moves the pager,
        // and moving the pager selects the matching tab.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(AppHost.screen(s.activity).contains("行程任务\n车友榜单"));
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(tabs.getChildAt(0).isSelected() && !tabs.getChildAt(1).isSelected());

        // the first open order (陈女士's) cancelled: gone only when the task list is refreshed
        assertTrue(AppHost.screen(s.activity).contains("陈女士"));
        // The server cancels O1001 now; the screen keeps showing it until a reload.
        AppHost.server().control("order/cancel", "orderId", "O1001");
        BGARefreshLayout refresh = s.activity.findViewById(R.id.refresh_layout);
        // A refresh pulled while the second page is shown goes to that page, so the task list
        // still holds the cancelled order.
        tabs.getChildAt(1).performClick();
        refresh.beginRefreshing();
        assertTrue(AppHost.await(() -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE, 10000));
        AppHost.run(300);
        assertTrue(AppHost.screen(s.activity).contains("陈女士"));
        tabs.getChildAt(0).performClick();
        refresh.beginRefreshing();
        // Back on the first page the refresh reloads the tasks. Waiting for 刘先生 makes sure the new
        // list is on screen before the test checks that 陈女士 is gone.
        assertTrue(AppHost.await(() -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE
                && AppHost.screen(s.activity).contains("刘先生"), 10000));
        assertFalse(AppHost.screen(s.activity).contains("陈女士"));

        // a configuration change: the pages that the home screen gets back take the refresh
        MainActivity again = s.recreate();
        // Runs the main looper for 20 ms so the recreated activity's posted work is done before
        // the pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        BGARefreshLayout pulled = again.findViewById(R.id.refresh_layout);
        pulled.beginRefreshing();
        // Reaching IDLE shows that a page restored with the activity received the refresh and
        // ended it.
        assertTrue(AppHost.await(() -> pulled.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE, 10000));
    }

    @Test
    public void failedMenuQueryStillEndsTheLoading() throws Exception {
        // Starts at the login screen so that the menu query can be made to fail before logging in.
        Screens s = Screens.start();
        assertTrue(s.await("TenantLoginFragment"));
        AppHost.server().control("menus/fail");
        AppHost.login(s.activity, "13800000001", "123456");
        // The menu list getting an adapter after a failed query shows the failure path still
        // finishes, and the loading dialog must be closed too.
        assertTrue("menus never done", AppHost.await(() -> {
            ListView menu = s.activity.findViewById(R.id.menu_list);
            return menu != null && menu.getAdapter() != null;
        }, 15000));
        assertFalse(LoadingMini.getInstance().isShowing());
    }

    @Test
    public void changePasswordChecksServerErrorAndSuccess() throws Exception {
        Screens s = Screens.home();
        tapMenu(s, PWD);
        // The checks run in order with one toast each: empty old password, empty new password,
        // then two new passwords that differ.
        assertTrue(AppHost.await(() -> "ChangePwdFragment".equals(s.current()), 10000));
        EditText old = s.activity.findViewById(R.id.oldPwd);
        View change = s.activity.findViewById(R.id.btnChange);
        change.performClick();
        assertEquals("原密码不能为空！", ShadowToast.getTextOfLatestToast());
        old.setText("000000");
        change.performClick();
        assertEquals("新密码不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) s.activity.findViewById(R.id.pwd1)).setText("abc123");
        ((EditText) s.activity.findViewById(R.id.pwd2)).setText("abc124");
        change.performClick();
        assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());

        ((EditText) s.activity.findViewById(R.id.pwd2)).setText("abc123");
        // Both new passwords match now, so the request goes to the server, which rejects 000000
        // with its own message; the screen stays.
        change.performClick();
        assertTrue("no server message", toast("原密码错误"));
        assertEquals("ChangePwdFragment", s.current());

        // With the right old password the change succeeds, the app goes back home and auto-login
        // is switched off.
        old.setText("123456");
        change.performClick();
        assertTrue(toast("密码修改成功，下次登录请输入新密码"));
        assertTrue("not back home", AppHost.await(() -> "HomeFragment".equals(s.current()), 10000));
        assertFalse(LoginCacheUtil.getLoginCache().isAutoLogin());
    }

    @Test
    public void logoutShowsLoadingLogsOutAndOpensLogin() throws Exception {
        Screens s = Screens.home();
        // Logout must end the server session (count 0), clear the login response and auto-login,
        // and leave the account filled in on the login screen.
        tapMenu(s, LOGOUT);
        assertTrue("no login screen", AppHost.await(() -> "TenantLoginFragment".equals(s.current()), 10000));
        assertNull(BaseSettings.getInstance().getLoginResponse());
        assertEquals(0, AppHost.server().control("state").getJSONObject("data").getIntValue("sessions"));
        assertFalse(LoginCacheUtil.getLoginCache().isAutoLogin());
        assertEquals("13800000001", s.text(R.id.editAccount));
        Dialog loading = null;      // the loading dialog, with its last text
        // Keeps the last LoadingMiniDialog in the shown list; its text must be the logout message,
        // and it must be hidden by now.
        for (Dialog d : ShadowDialog.getShownDialogs()) loading = d instanceof LoadingMiniDialog ? d : loading;
        assertEquals("正在登出...", ((TextView) loading.findViewById(R.id.messageTv)).getText().toString());
        assertFalse(loading.isShowing());
    }

    @Test
    public void webEntriesOpenTheirPagesAndNewerEntryIsRefused() throws Exception {
        Screens s = Screens.home();
        // An entry meant for newer apps is refused with a toast, and nothing is opened.
        tapMenu(s, NEWER);
        assertTrue(toast("当前版本已经不支持该功能，请及时更新程序！"));
        AppHost.run(300);
        assertEquals("HomeFragment", s.current());

        tapMenu(s, LOCAL);      // one tap opens the app's own page
        assertTrue(AppHost.await(() -> "MyHybridFragment".equals(s.current()), 10000));
        assertEquals("file:///android_asset/web/guide.html", s.activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_container).getArguments().getString("url"));
        // Goes back through the fragment manager directly, not through the back key, before the
        // next tap.
        s.activity.getSupportFragmentManager().popBackStack();
        assertTrue(AppHost.await(() -> "HomeFragment".equals(s.current()), 10000));

        tapMenu(s, NOTICE);
        assertTrue(AppHost.await(() -> "MyHybridFragment".equals(s.current()), 10000));
        // The server entry's address is resolved against the stub server's base URL, and the
        // WebView must have loaded that same address.
        String url = AppHost.server().getBaseUrl() + "/static/notice.html";
        assertEquals(url, s.activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getArguments().getString("url"));
        assertEquals(url, shadowOf((WebView) s.activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
