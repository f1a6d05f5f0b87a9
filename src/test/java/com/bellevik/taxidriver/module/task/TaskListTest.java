package com.bellevik.taxidriver.module.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.bellevik.resframework.widget.dialog.LoadingMini;
import com.bellevik.taxidriver.MainActivity;
import com.bellevik.taxidriver.R;
import com.bellevik.taxidriver.net.Api;
import com.bellevik.taxidriver.net.TaskService;
import com.jalvivik.acore.utils.DeviceUtil;

import io.reactivex.Flowable;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppHost;

/**
 * Job 7, the task list on the home screen: start listening (refused without a location), the
 * snatchable orders with their distance, pull and load more, snatching, an order gone meanwhile;
 * the current and the planned record's boxes, cancelling from a box, activating the planned record;
 * a start or a load more that fails for want of a network.
 * A tall screen lays out every row of the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h8000dp")
public class TaskListTest {

    @Test
    public void listenSnatchCancelAndActivate() throws Exception {
        // The phone has no location fix yet when the app starts.
        AppHost.server().control("reset");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DeviceUtil.getManifestPermissions(RuntimeEnvironment.getApplication()));
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHost.await(() -> a.findViewById(R.id.btnLogin) != null, 20000));
        AppHost.login(a, "13800000001", "123456");
        assertTrue(AppHost.await(() -> AppHost.screen(a).contains("陈女士"), 20000));
        View root = a.getWindow().getDecorView();
        View current = a.findViewById(R.id.executing_task_box);
        View planned = a.findViewById(R.id.plan_task_box);

        a.findViewById(R.id.action_btn).performClick();
        assertTrue(AppHost.spoken().contains("报道听单失败，暂时无法获取到当前位置信息"));
        assertTrue(records().isEmpty());

        AppHost.moveTo(39.9087, 116.3975);
        AppHost.run(5500);                              // the next location poll
        network(false);
        a.findViewById(R.id.action_btn).performClick();
        assertTrue(AppHost.await(() -> "no network".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(LoadingMini.getInstance().isShowing());
        network(true);
        a.findViewById(R.id.action_btn).performClick();
        assertTrue(AppHost.await(() -> AppHost.spoken().contains("开始听单"), 10000));
        assertEquals(20, ((JSONObject) records().get(0)).getIntValue("state"));
        assertTrue(AppHost.screen(current).contains("已载0人\n执行订单"));

        // Six more orders: a pull shows the first page of 10, load more appends O1005 (page 2).
        for (int i = 0; i < 6; i++) {
            AppHost.server().control("order/create", "contactName", "乘客" + i, "planInMinutes", String.valueOf(20 + i));
        }
        BGARefreshLayout refresh = a.findViewById(R.id.refresh_layout);
        refresh.beginRefreshing();
        assertTrue(AppHost.await(() -> AppHost.screen(a).contains("乘客5"), 10000));
        assertTrue(AppHost.screen(a).contains("陈女士\n今天"));
        assertTrue(AppHost.screen(a).contains(" 1 人 包车 距你0.56KM\n"));     // O1001 from the driver
        assertFalse(AppHost.screen(a).contains("周女士"));
        network(false);
        refresh.beginLoadingMore();                     // fails: the next one still brings page 2
        AppHost.run(500);
        network(true);
        refresh.beginLoadingMore();
        assertTrue(AppHost.await(() -> AppHost.screen(a).contains("周女士"), 10000));
        assertTrue(AppHost.screen(a).contains("乘客5") && AppHost.screen(a).contains("陈女士"));

        // Snatching O1002 moves it into the current record's box and off the list.
        assertTrue(AppHost.tap(root, "刘先生", R.id.action_btn));
        assertTrue(AppHost.await(() -> AppHost.screen(current).contains("已载2人"), 10000));
        assertTrue(AppHost.screen(current).contains("王府井百货 到 首都机场T3航站楼"));
        assertFalse(AppHost.screen(a).contains("刘先生"));

        // O1003 is cancelled by its passenger meanwhile: snatching it answers -12 and it leaves the list.
        AppHost.server().control("order/cancel", "orderId", "O1003");
        assertTrue(AppHost.tap(root, "赵女士", R.id.action_btn));
        assertTrue(AppHost.await(() -> !AppHost.screen(a).contains("赵女士"), 10000));
        assertEquals("该订单已被抢或已取消", ShadowToast.getTextOfLatestToast());

        // O1005 starts in four hours: snatched, it goes to a planned record, shown in the second box.
        assertTrue(AppHost.tap(root, "周女士", R.id.action_btn));
        assertTrue(AppHost.await(() -> AppHost.screen(planned).contains("已载3人"), 10000));
        assertTrue(AppHost.screen(planned).contains("北京南站 到 798艺术区"));

        // Cancelling O1002 from its box: the confirm dialog, then it leaves the box and is open again.
        assertTrue(AppHost.tap(current, "王府井百货 到 首都机场T3航站楼", R.id.action_btn));
        assertTrue(AppHost.screen(a).contains("是否要取消当前订单"));
        assertTrue(AppHost.tap(root, "确定", 0));
        assertTrue(AppHost.await(() -> AppHost.screen(current).contains("已载0人"), 10000));
        assertFalse(AppHost.screen(current).contains("王府井百货"));
        assertEquals(10, AppHost.server().control("state").getJSONObject("data").getJSONArray("orders").getJSONObject(1).getIntValue("state"));

        // Activating the planned record (tapping its title): its order joins the current record.
        assertTrue(AppHost.tap(planned, "执行订单", R.id.title_layout));
        assertTrue(AppHost.screen(a).contains("是否激活当前预约订单"));
        assertTrue(AppHost.tap(root, "激活", 0));
        assertTrue(AppHost.await(() -> AppHost.screen(current).contains("北京南站 到 798艺术区"), 10000));
        assertEquals(View.GONE, planned.getVisibility());
    }

    /** With the network down every task request fails at once; up, they reach the server. */
    public static void network(boolean up) throws Exception {
        Field service = Api.class.getDeclaredField("taskService");
        service.setAccessible(true);
        service.set(null, up ? null : Proxy.newProxyInstance(TaskService.class.getClassLoader(), new Class[]{TaskService.class},
                (proxy, method, args) -> Flowable.error(new ConnectException("no network"))));
    }

    /** D001's open (planned or running) driving records on the server. */
    private static List<Object> records() throws Exception {
        return AppHost.server().control("state").getJSONObject("data").getJSONArray("drivingRecords").stream()
                .filter(r -> ((JSONObject) r).getString("driverId").equals("D001") && ((JSONObject) r).getIntValue("state") != 0)
                .collect(Collectors.toList());
    }
}
