/*
 * Checks that the billboard lists drivers with today's order counts from the stub server. It waits
 * for the first listing, then runs one order through the TaskService calls so that the second
 * driver's count goes from 1 to 2. A pull to refresh then shows the updated list. A last pull,
 * made after the session has expired, must still return the refresh layout to idle.
 */
package com.bellevik.taxidriver.module.billboard;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bellevik.resframework.entity.Dispatch;
import com.bellevik.taxidriver.R;
import com.bellevik.taxidriver.net.Api;
import com.bellevik.taxidriver.net.TaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubserver.AppHost;

/** Job 11: the billboard shows today's statistics from the server; a pull refreshes them. */
@RunWith(RobolectricTestRunner.class)
public class BillboardTest {

    @Test
    public void todaysStatisticsRefreshedByPull() throws Exception {
        Activity a = AppHost.home();
        View board = a.findViewById(R.id.billboard_rv);
        // AppHost.screen gives the board's text with one line per text view: each driver's name
        // and plate, then that day's count.
        assertTrue(AppHost.await(() -> AppHost.screen(board)
                .equals("王海涛.京B·T8810\n今日已接2单\n张建国.京B·T2301\n今日已接1单\n"), 10000));

        // D001 carries O1001 to its destination (the steps the executing screen sends).
        TaskService tasks = Api.getTaskService();
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", "O1001");
        // The dispatch id from driverCreate_CQCZ is put into params so the three later calls name
        // the same dispatch.
        params.put("dispatchId", tasks.driverCreate_CQCZ(params).blockingFirst().pareToObject("dispatch", Dispatch.class).getId());
        tasks.arriveFromLocal(params).blockingFirst();
        tasks.driverConfirmOnBoard(params).blockingFirst();
        tasks.arriveToLocal(params).blockingFirst();

        ((ViewPager) a.findViewById(R.id.content_vp)).setCurrentItem(1);
        ((BGARefreshLayout) a.findViewById(R.id.refresh_layout)).beginRefreshing();
        // Both drivers now show two orders, and the two entries have swapped places.
        assertTrue(AppHost.await(() -> AppHost.screen(board)
                .equals("张建国.京B·T2301\n今日已接2单\n王海涛.京B·T8810\n今日已接2单\n"), 10000));

        // A pull whose request fails (the session lost) ends all the same.
        AppHost.server().control("driver/expireSession", "driverId", "D001");
        BGARefreshLayout refresh = a.findViewById(R.id.refresh_layout);
        refresh.beginRefreshing();
        // The layout must still go back to IDLE after the failure; otherwise the pull would never
        // end.
        assertTrue(AppHost.await(() -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE, 10000));
    }
}
