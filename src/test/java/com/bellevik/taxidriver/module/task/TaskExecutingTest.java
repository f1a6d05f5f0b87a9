/*
 * Drives the executing screen end to end with Robolectric against the stub server. Listening
 * starts, one order is snatched and two are assigned, and the screen is opened from the current
 * record's box. It then checks the order heads, the map's order and passenger markers and the
 * route drawn through the pickups. Each order is walked through its steps: O1003 is called and
 * cancelled, O1002 is navigated, metered and paid off the record, and O1001 is switched to
 * platform charging and confirmed paid, before the record is stopped. The helpers share the
 * activity field, and each step assumes the screen the previous one left.
 */
package com.bellevik.taxidriver.module.task;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.bellevik.resframework.entity.Dispatch;
import com.bellevik.taxidriver.PushedMessagesTest;
import com.bellevik.taxidriver.R;
import com.bellevik.taxidriver.module.task.execute.ExecuteViewModel;
import com.jalvivik.amap.BaseMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10, and the passenger location of job 9: the executing screen opened from the title of the
 * current record's box, with three orders (one snatched, two assigned), driven through each step.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskExecutingTest {
    /**
     * Set at the start of the test; tap, shows and panel all read it, so none of them can run
     * before it is assigned.
     */
    private Activity a;

    /**
     * Depth-first search for a shown TextView whose text equals the given string; returns null
     * when none matches.
     */
    private static TextView find(View v, String text) {
        TextView found = null;
        // isShown also checks the ancestors, so text inside a hidden or gone panel never matches
        // and hidden subtrees are not searched.
        if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) found = (TextView) v;
        if (v.isShown() && v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                // A later non-null child result overwrites an earlier one, so when the same text
                // shows twice, the one later in child order is returned.
                if (t != null) found = t;
            }
        return found;
    }

    /** Taps a view, or the (last shown) text on screen, and lets the app answer. */
    private void tap(Object viewOrText) {
        // A String is searched for in the whole decor view; any other argument must be a View.
        View v = viewOrText instanceof View ? (View) viewOrText : find(a.getWindow().getDecorView(), (String) viewOrText);
        // performClick returns false when no click listener ran, so this fails both for a missing
        // view and for one that ignores the click.
        assertTrue("nothing to tap: " + viewOrText, v != null && v.performClick());
        // Gives the app 1200 ms of its scheduled work so the answer to the click is in place
        // before the next step.
        AppHost.run(1200);
    }

    /**
     * Polls the rendered screen text for up to 10 s and returns false on timeout, so callers wrap
     * it in assertTrue.
     */
    private boolean shows(String text) {
        return AppHost.await(() -> AppHost.screen(a).contains(text), 10000);
    }

    /**
     * Scoped to order_execute_view because ids such as action_btn also exist on the home screen,
     * and an unscoped lookup would return the first match.
     */
    private View panel(int id) {
        return a.findViewById(R.id.order_execute_view).findViewById(id);
    }

    /** Lays the view out at once, as the next frame would. */
    private static void layOut(View v) {
        // EXACTLY specs at the current size keep the bounds unchanged; laying out makes the
        // RecyclerView bind the rows now instead of on a later frame.
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    /**
     * Ids in TaskCenter's list order, for example [O1001, O1002] once O1003 is cancelled.
     */
    private static List<String> orders() {
        List<String> ids = new ArrayList<>();
        for (Dispatch d : TaskCenter.getInstance().getUnfinishedDispatches()) ids.add(d.getOrderId());
        return ids;
    }

    @Test
    public void executingScreenWalksTheOrdersThroughTheirSteps() throws Exception {
        a = AppHost.home();
        a.findViewById(R.id.action_btn).performClick();                                      // start listening
        final RecyclerView list = a.findViewById(R.id.snatch_order_rv);
        // At least two rows are needed because row 1 is tapped next; hasUnfinishedTask confirms
        // that listening opened a record.
        assertTrue(AppHost.await(() -> TaskCenter.getInstance().hasUnfinishedTask() && list.getChildCount() > 1, 10000));
        tap(list.getChildAt(1).findViewById(R.id.action_btn));                              // snatch O1001
        // Both assignments go straight to D001, so together with the snatch the record holds three
        // orders.
        AppHost.server().control("order/assign", "orderId", "O1002", "driverId", "D001");
        AppHost.server().control("order/assign", "orderId", "O1003", "driverId", "D001");
        assertTrue(AppHost.await(() -> orders().size() == 3, 10000));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));   // ends the new-order tips

        // Tapping the title of the current record's box is what opens the executing screen.
        tap(a.findViewById(R.id.executing_task_box).findViewById(R.id.title_layout));
        assertTrue(shows("0003"));
        TaskExecutingFragment screen = null;
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (f instanceof TaskExecutingFragment) screen = (TaskExecutingFragment) f;
        // The map lives in a child fragment of the executing fragment, under the tag
        // base_map_fragment.
        BaseMapFragment map = (BaseMapFragment) screen.getChildFragmentManager().findFragmentByTag("base_map_fragment");
        RecyclerView heads = a.findViewById(R.id.order_head_rv);
        // The heads come first in the screen text, in the order the orders were added.
        assertTrue(AppHost.screen(a).startsWith("0001\n0002\n0003\n"));
        // The heads bound again, for a passenger without a photo, before one photo (270 x 480) has
        // loaded: every row keeps the square default head.
        Dispatch withPhoto = TaskCenter.getInstance().getUnfinishedDispatches().get(0);
        withPhoto.getOrderInfo().setCreatePhotoId("static/ad.png?passenger");
        // Each notify followed by layOut rebinds the rows at once, so the first row is bound with
        // the photo and then without it before that photo can load.
        heads.getAdapter().notifyDataSetChanged();
        layOut(heads);
        withPhoto.getOrderInfo().setCreatePhotoId("");
        heads.getAdapter().notifyDataSetChanged();
        layOut(heads);
        // Gives the photo load started by the first bind time to finish, so that a late result
        // landing on the rebound row would show up below.
        AppHost.run(3000);
        for (int i = 0; i < heads.getChildCount(); i++) {
            Drawable head = ((ImageView) heads.getChildAt(i).findViewById(R.id.head_img)).getDrawable();
            assertEquals(head.getIntrinsicWidth(), head.getIntrinsicHeight());
        }
        assertTrue(AppHost.screen(a).contains("北京.天安门东地铁站\n北京.北京西站\n打表计费\n等待支付\n"));
        // Markers are keyed by order id; passenger markers use the passenger's label and exist
        // only for the selected order.
        assertTrue(map.containsMarkerKey("O1001") && map.containsMarkerKey("O1002") && map.containsMarkerKey("O1003"));
        assertTrue("passenger of the selected order", map.containsMarkerKey("P0001") && !map.containsMarkerKey("P0002"));
        // The route: from the driver through the pickups, nearest first (the lines the map holds).
        Field lines = AMap.class.getDeclaredField("polylines"), points = Polyline.class.getDeclaredField("points");
        lines.setAccessible(true);
        points.setAccessible(true);
        List<LatLng> route = new ArrayList<>();
        for (Polyline line : (List<Polyline>) lines.get(map.getMap()))
            for (LatLng p : (List<LatLng>) points.get(line)) if (route.isEmpty() || !route.get(route.size() - 1).equals(p)) route.add(p);
        // The driver's position comes first, then the three pickups by increasing distance from
        // it.
        assertEquals("[lat/lng: (39.9087,116.3975), lat/lng: (39.9075,116.4039), lat/lng: (39.9149,116.4109), lat/lng: (39.9087,116.4605)]",
                route.toString());

        AppHost.server().control("passenger/location", "orderId", "O1001", "lat", "39.9080", "lng", "116.4010");
        assertTrue("passenger marker moved", AppHost.await(() -> map.getMarker("P0001").getPosition().equals(new LatLng(39.908, 116.401)), 5000));
        // An empty RxBus log means the pushed location reached its handlers without an error being
        // logged.
        assertEquals("no handler threw", "[]", ShadowLog.getLogsForTag("RxBus").toString());

        // O1003: selected, called, cancelled.
        tap(heads.getChildAt(2));
        assertTrue(shows("北京.国贸商城"));
        assertTrue(map.containsMarkerKey("P0003") && !map.containsMarkerKey("P0001"));
        // Cleared so the next started activity read is the one the phone button starts.
        shadowOf(a.getApplication()).clearNextStartedActivities();
        tap(panel(R.id.phone_btn));
        Intent call = shadowOf(a.getApplication()).getNextStartedActivity();
        // The dial intent carries O1003's passenger number.
        assertEquals(Intent.ACTION_DIAL + " tel:13911110003", call.getAction() + " " + call.getData());
        tap(panel(R.id.cancel_order_btn));
        tap("确定");
        // Cancelling takes O1003 off TaskCenter's list and removes its head.
        assertTrue(AppHost.await(() -> orders().size() == 2, 10000));
        assertEquals("[O1001, O1002]", orders().toString());
        assertFalse(AppHost.screen(a).contains("0003"));

        // O1002: navigate (no navigation app, then the AMap app), arrive, meter, on board, arrive: done.
        tap(heads.getChildAt(1));
        tap(panel(R.id.nav_btn));
        // With no app to handle the navigation intent, only this toast is shown.
        assertEquals("未找到可以导航的应用，请安装高德地图", ShadowToast.getTextOfLatestToast());
        ComponentName amap = new ComponentName("com.autonavi.minimap", "com.autonavi.map.NaviActivity");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(amap);
        IntentFilter navi = new IntentFilter(Intent.ACTION_VIEW);
        navi.addCategory(Intent.CATEGORY_DEFAULT);
        navi.addDataScheme("androidamap");
        // Registers an activity with a VIEW filter for the androidamap scheme, so the navigation
        // intent now resolves.
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(amap, navi);
        tap(panel(R.id.nav_btn));
        // The coordinates, formatted to six decimals, are O1002's pickup, which is also the
        // route's second pickup.
        assertTrue(shadowOf(a.getApplication()).getNextStartedActivity().getDataString().contains("lat=39.914900&lon=116.410900"));
        PushedMessagesTest.spoken();
        tap(panel(R.id.action_btn));
        assertTrue(shows("确认乘客已上车"));
        tap(panel(R.id.action_btn));
        tap("打表计费");
        assertTrue(shows("导航（目的地）\n到达目的地"));
        tap(panel(R.id.action_btn));
        tap("确定");
        // With meter charging, arriving and confirming takes O1002 off the record without a
        // separate payment step.
        assertTrue("paid by the meter: off the record", AppHost.await(() -> orders().size() == 1, 10000));
        assertEquals("[已到达乘客\"0002\"的上车地点，请等待乘客上车, 乘客\"0002\"已经上车，请系好安全带准备出发, 乘客\"0002\"已经到达目的地，请提醒乘客付款！]",
                PushedMessagesTest.spoken().toString());

        // O1001, charged by the platform (the view model's other charge type): payment confirmed at the end.
        tap(panel(R.id.action_btn));
        assertTrue(shows("确认乘客已上车"));
        Dispatch d1001 = TaskCenter.getInstance().getUnfinishedDispatches().get(0);
        // ViewModelProviders.of(screen) returns the instance the fragment holds, so the change
        // reaches the shown panel.
        ViewModelProviders.of(screen).get(ExecuteViewModel.class).updateOrderChargeType(d1001.getId(), 2);
        assertTrue(shows("到达目的地"));
        tap(panel(R.id.action_btn));
        tap("确定");
        assertTrue(shows("订单已完成,请确认乘客付款") && AppHost.screen(a).contains("北京.天安门东地铁站"));
        // Confirming the payment is the last step that takes O1001 off the record.
        tap(panel(R.id.action_btn));
        tap("确定");
        assertTrue(AppHost.await(() -> orders().isEmpty(), 10000));
        assertTrue(shows("暂无订单，正在为您听单...\n停止听单"));

        tap(a.findViewById(R.id.stop_driving_record_btn));
        tap("确定");
        // The executing screen's head list disappears once the record stops.
        assertTrue(AppHost.await(() -> a.findViewById(R.id.order_head_rv) == null, 10000));
        assertNull(TaskCenter.getInstance().getUnfinishedDrivingRecord());
        assertTrue(PushedMessagesTest.spoken().contains("停止听单"));
        assertTrue(shows("开工接单"));
    }
}
