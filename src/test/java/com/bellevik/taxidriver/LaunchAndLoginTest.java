/*
 * Starts the app through Screens and AppHost and checks the launch and login flows by the fragment
 * on top, toasts, BaseSettings and the login cache. Each test sets the shared settings and cache
 * it relies on before starting, and quit() closes every screen after each test. One test swaps
 * Api's platform service through reflection and puts it back in a finally block, so later tests
 * get the real one.
 */
package com.bellevik.taxidriver;

import android.app.Activity;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bellevik.resframework.BaseSettings;
import com.bellevik.resframework.entity.LoginEntity;
import com.bellevik.resframework.net.Api;
import com.bellevik.resframework.net.PlatformService;
import com.bellevik.resframework.utils.LoginCacheUtil;
import com.bellevik.resframework.widget.dialog.LoadingMini;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ConnectException;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import io.reactivex.Flowable;
import stubserver.AppHost;

import static com.bellevik.taxidriver.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 3 and 4: the launch screen (options, ad, skip, auto-login with a cached account) and the
 * login screen (its checks, wrong password, no tenant, one tenant chosen, one of two chosen by
 * the driver, password eye, the auto-login box kept in the login cache).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginTest {

    @After
    public void quit() {
        Screens.quitAll();
    }

    @Test
    public void launchLoadsOptionsShowsAdAndAutoLogsInWithSkip() throws Exception {
        // Clears the values that the launch options should fill, so the checks below show they
        // came from the server.
        DriverSettings.getInstance().setRegisterUrl(null);
        BaseSettings.getInstance().setTenantId(null);
        BaseSettings.getInstance().addModule("{\"auth\":\"\"}");
        // A cached account with auto-login set lets the launch screen log in without showing the
        // login screen.
        LoginEntity cached = new LoginEntity("13800000001", "123456", "", "", "driver", "driver", true);
        cached.setTenantId("T001");      // as a login leaves it
        LoginCacheUtil.setLoginCache(cached);
        Screens s = Screens.start();
        assertTrue(s.await("LaunchFragment"));
        // The ad image becomes visible only after it loads, hence the wait.
        assertTrue("no ad", AppHost.await(() -> s.activity.findViewById(R.id.welcomeAdImg).getVisibility() == View.VISIBLE, 10000));
        assertEquals(AppHost.server().getBaseUrl() + "/static/register.html", DriverSettings.getInstance().getRegisterUrl());
        assertEquals("/taxidriver", BaseSettings.getInstance().getModuleByKey("auth"));

        // logged in, but the launch screen stays until its second is over (no clock runs here) or skip
        assertTrue(AppHost.await(() -> BaseSettings.getInstance().getLoginResponse() != null, 10000));
        // A plain 300 ms pause: the condition is never true, so the result is ignored.
        AppHost.await(() -> false, 300);
        assertEquals("LaunchFragment", s.current());
        s.activity.findViewById(R.id.skipBtn).performClick();
        assertTrue("skip did not go home", AppHost.await(() -> "HomeFragment".equals(s.current()), 10000));
        // Checks that the login screen never appeared along the way, not only that it is gone now.
        assertFalse(s.shown.contains("TenantLoginFragment"));
        AppHost.run(1200);      // the launch screen's second is over: its timer went with the screen
        // Nothing may have been logged under the QMUIFragment tag while the launch second ran out.
        assertEquals("[]", ShadowLog.getLogsForTag("QMUIFragment").toString());

        // logged in as by hand: a lost session is taken up by the fast re-login, with the tenant
        AppHost.server().control("driver/expireSession", "driverId", "D001");
        ((BGARefreshLayout) s.activity.findViewById(R.id.refresh_layout)).beginRefreshing();
        // With the session expired on the server, the refresh's request triggers the fast
        // re-login, which shows its success toast.
        assertTrue(toast("重连成功！"));
    }

    @Test
    public void launchWithoutAutoLoginOpensLoginWithTheCachedAccountEvenWithoutOptions() throws Exception {
        // Auto-login is off: launch must open the login screen with the cached account filled in.
        LoginCacheUtil.setLoginCache(new LoginEntity("13800000003", "123456", "", "", "driver", "driver", false));
        // the options cannot be had (no connection)
        Field field = Api.class.getDeclaredField("platformService");
        field.setAccessible(true);
        PlatformService platform = Api.getPlatformService();
        // The proxy fails only findSystemPropertyByKeys, with a ConnectException, and hands every
        // other call to the saved service.
        field.set(null, Proxy.newProxyInstance(PlatformService.class.getClassLoader(), new Class<?>[]{PlatformService.class},
                (proxy, method, args) -> method.getName().equals("findSystemPropertyByKeys")
                        ? Flowable.error(new ConnectException("no connection")) : method.invoke(platform, args)));
        try {
            Screens s = Screens.start();
            assertTrue(s.await("TenantLoginFragment"));
            assertEquals("13800000003", s.text(R.id.editAccount));
            assertNull(BaseSettings.getInstance().getLoginResponse());
        } finally {
            // Restored even when an assert fails, because the field is static and other tests use
            // it.
            field.set(null, platform);
        }
    }

    @Test
    public void loginChecksEyeWrongPasswordNoTenantAndOneTenant() throws Exception {
        Screens s = Screens.start();
        assertTrue(s.await("TenantLoginFragment"));
        Activity a = s.activity;
        // Checked before any request, in order: an empty account, then a blank password, since " "
        // counts as empty.
        AppHost.login(a, "", "");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        AppHost.login(a, "13800000001", " ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        EditText password = a.findViewById(R.id.editPassword);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        a.findViewById(R.id.btnSwitch).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The eye switches the field to a plain text input class, and a second click brings back
        // the password transformation.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType() & InputType.TYPE_MASK_CLASS);
        a.findViewById(R.id.btnSwitch).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        AppHost.login(a, "13800000001", "000000");
        assertTrue("no server message", toast("账号或密码错误"));
        assertFalse(LoadingMini.getInstance().isShowing());

        // This account has no tenant bound: login stops with a toast, keeps no response and hides
        // the loading.
        AppHost.login(a, "13800000002", "654321");
        assertTrue(toast("你还没有绑定服务商"));
        assertFalse(LoadingMini.getInstance().isShowing());
        assertNull(BaseSettings.getInstance().getLoginResponse());
        assertTrue(LoginCacheUtil.getLoginCache().isAutoLogin());     // the box is ticked at first

        // the one tenant is chosen; the unticked box is kept with the account
        ((CheckBox) a.findViewById(R.id.checkAuto)).setChecked(false);
        AppHost.login(a, "13800000001", "123456");
        assertTrue("no home", AppHost.await(() -> a.findViewById(R.id.home_tab) != null, 10000));
        // A single tenant is chosen without asking, and its id is stored both in the settings and
        // in the cache, along with the unticked box.
        assertEquals("T001", BaseSettings.getInstance().getTenantId());
        LoginEntity cached = LoginCacheUtil.getLoginCache();
        assertEquals("13800000001", cached.getUserName());
        assertEquals("T001", cached.getTenantId());
        assertFalse(cached.isAutoLogin());
    }

    @Test
    public void loginWithTwoTenantsLetsTheDriverChoose() throws Exception {
        Screens s = Screens.start();
        assertTrue(s.await("TenantLoginFragment"));
        AppHost.login(s.activity, "13800000004", "123456");
        // Two tenants open a QMUIDialog to choose from, and the loading dialog is closed before it
        // appears.
        assertTrue("no tenant choice", AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof QMUIDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertFalse(LoadingMini.getInstance().isShowing());
        // Taps the item with text T002 in the dialog's view tree; that tenant then becomes the one
        // stored.
        assertTrue(AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "T002", 0));
        assertTrue("no home", AppHost.await(() -> "HomeFragment".equals(s.current()), 10000));
        assertEquals("T002", BaseSettings.getInstance().getTenantId());
    }
}
