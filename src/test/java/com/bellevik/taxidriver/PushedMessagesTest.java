/*
 * Drives a logged-in app through a series of control actions on the test server, each of which
 * makes the server push a message, and checks how the task list, toasts and speech react. Every
 * push goes through push(), which asserts that the control call succeeded and then polls a
 * condition until it holds. The steps therefore run strictly in order, and each starts from the
 * state the previous one left. Speech is read back from the log the speech synthesizer writes
 * under its tag. spoken() clears the whole log as it reads, so each call sees only what was said
 * since the previous one.
 */
package com.bellevik.taxidriver;

import android.app.Activity;
import android.view.MotionEvent;

import com.bellevik.resframework.entity.Dispatch;
import com.bellevik.taxidriver.module.task.TaskCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 9: what the dispatcher and the passengers push over the message channel reaches the task
 * list and is spoken, and a login of the same account on another phone logs this one out.
 */
@RunWith(RobolectricTestRunner.class)
public class PushedMessagesTest {

    /** What was spoken since the last call. */
    public static List<String> spoken() {
        // Collects the texts in log order, so callers can compare sequences as well as membership.
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
            // Only entries with the "speak: " prefix count, and substring(7) drops exactly those
            // seven characters; for example "speak: abc" gives "abc".
            if (item.msg.startsWith("speak: ")) texts.add(item.msg.substring(7));
        }
        // This resets every tag's log, not only the synthesizer's, so the RxBus log checked later
        // also holds only entries from after this call.
        ShadowLog.reset();
        return texts;
    }

    /** A control action pushing a message, then waits until the app shows the given outcome. */
    private static void push(Callable<Boolean> outcome, String action, String... keyValues) throws Exception {
        // A bizCode other than 0 means the server refused the action, and the action name is the
        // assertion message, so a failure names its step.
        assertEquals(action, 0, AppHost.server().control(action, keyValues).getIntValue("bizCode"));
        // The pushed message arrives asynchronously, so the outcome is polled for up to 10 s
        // rather than checked once.
        assertTrue(action, AppHost.await(outcome, 10000));
    }

    private static Callable<Boolean> toast(String text) {
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static Dispatch dispatch(String orderId) {
        // This is a linear search by order id that gives null when nothing matches, which both the
        // waits and the removal check rely on.
        for (Dispatch d : TaskCenter.getInstance().getUnfinishedDispatches()) if (d.getOrderId().equals(orderId)) return d;
        return null;
    }

    @Test
    public void pushedMessagesChangeTheTasksAndAreSpokenUntilAnotherPhoneLogsIn() throws Exception {
        final Activity a = AppHost.home();
        // Without listening no dispatch arrives, so the wait below confirms a task exists before
        // any push is made.
        a.findViewById(R.id.action_btn).performClick();                       // start listening
        assertTrue(AppHost.await(() -> TaskCenter.getInstance().hasUnfinishedTask(), 10000));

        push(() -> dispatch("O1001") != null, "order/assign", "orderId", "O1001", "driverId", "D001");
        push(() -> dispatch("O1002") != null, "order/assign", "orderId", "O1002", "driverId", "D001");
        assertEquals("调度给您指派了一个订单", ShadowToast.getTextOfLatestToast());
        assertTrue(spoken().contains("你有新的订单，请注意查看！"));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));   // the driver ends the tips

        // This relies on O1001 having been assigned above, since dispatch() gives null for an
        // unknown order.
        push(() -> "TRADE_SUCCESS".equals(dispatch("O1001").getOrderInfo().getPayState()), "order/pay", "orderId", "O1001");
        push(toast("管理员拒绝了尾号'0001'改派请求"), "order/rejectChange", "orderId", "O1001");
        push(toast("调度撤回了尾号0002的订单"), "order/withdraw", "orderId", "O1002");
        // A withdrawn order is dropped from the task list, not merely marked.
        assertTrue("withdrawn order removed", dispatch("O1002") == null);
        // After O1002's withdrawal, O1001 is the only dispatch left, so an empty list shows that
        // the cancel removed it.
        push(() -> TaskCenter.getInstance().getUnfinishedDispatches().isEmpty(), "order/cancel", "orderId", "O1001");
        push(() -> ShadowLog.getLogsForTag("SpeechSynthesizer").stream().anyMatch(i -> i.msg.equals("speak: 请到公司开会")),
                "driver/text", "driverId", "D001", "text", "请到公司开会");
        List<String> said = spoken();
        // Only the first five texts are compared, in the order of the pushes above; anything
        // spoken after them is not checked.
        assertEquals("[乘客尾号\"0001\"已经付款!, 管理员拒绝了尾号'0001'改派请求, 调度撤回了一个订单, 乘客取消了一个订单, 请到公司开会]",
                said.subList(0, 5).toString());

        // The logout caused by a login elsewhere is seen as the login screen's button appearing
        // again.
        push(() -> a.findViewById(R.id.btnLogin) != null, "driver/relogin", "driverId", "D001");
        assertEquals("您的账号在其他设备上进行了登录！", ShadowToast.getTextOfLatestToast());
        // The log under the RxBus tag is expected to be empty since spoken() last reset it.
        assertEquals("no handler threw", "[]", ShadowLog.getLogsForTag("RxBus").toString());
    }
}
