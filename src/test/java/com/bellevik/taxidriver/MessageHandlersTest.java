package com.bellevik.taxidriver;

import com.alibaba.fastjson.JSON;
import com.bellevik.resframework.entity.DrivingRecord;
import com.bellevik.taxidriver.module.task.TaskCenter;
import com.jalvivik.acore.event.MessageEvent;
import com.jalvivik.acore.event.RxBusImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import stubserver.AppHost;

import static org.junit.Assert.assertEquals;

/**
 * The branches of MainActivity's handling of pushed messages, fed as the foreground service hands
 * them on (code, message body as JSON text): service types other than CQCZ, blank texts, payment
 * states that are not a payment.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageHandlersTest {

    private static void post(int code, String body) {
        RxBusImpl.get().post(new MessageEvent(code, body));
        AppHost.run(200);
    }

    private static String orders() {
        StringBuilder ids = new StringBuilder();
        for (com.bellevik.resframework.entity.Dispatch d : TaskCenter.getInstance().getUnfinishedDispatches()) {
            ids.append(d.getOrderId()).append(' ').append(d.getOrderInfo().getPayState()).append(';');
        }
        return ids.toString();
    }

    @Test
    public void serverMessageBranches() throws Exception {
        AppHost.launch();
        TaskCenter.getInstance().setUnfinishedDrivingRecord(JSON.parseObject("{id:'R1',state:20,dispatches:["
                + "{id:'S1',orderId:'O1',state:20,executeState:20,orderInfo:{id:'O1',contactTel:'13911110001',payState:'TRADE_WAIT_PAY'}},"
                + "{id:'S2',orderId:'O2',state:20,executeState:20,orderInfo:{id:'O2',contactTel:'13911110002',payState:'TRADE_WAIT_PAY'}}]}",
                DrivingRecord.class));
        PushedMessagesTest.spoken();
        int toasts = ShadowToast.shownToastCount();

        post(10010, null);                                                               // no body: dropped
        post(10010, "{serviceType:1,orderId:'O1',drivingRecordId:'R1',msg:'别的业务取消'}");  // spoken only
        post(10010, "{serviceType:128,orderId:'O2',drivingRecordId:'R1'}");              // fixed notice, removed
        assertEquals(Arrays.asList("别的业务取消", "乘客取消了一个订单"), PushedMessagesTest.spoken());
        assertEquals("O1 TRADE_WAIT_PAY;", orders());

        post(10130, "{serviceType:128,orderId:'O1',payState:'TRADE_CLOSED',endTel:'0001'}");   // not paid: ignored
        assertEquals(Collections.emptyList(), PushedMessagesTest.spoken());
        post(10130, "{serviceType:128,orderId:'O1',payState:'TRADE_FINISHED'}");
        assertEquals(Collections.singletonList("您有一个乘客已经付款!"), PushedMessagesTest.spoken());
        assertEquals("O1 TRADE_FINISHED;", orders());

        post(10020, "{serviceType:1,orderId:'O9',drivingRecordId:'R1'}");                // no msg, other service
        post(10070, "{serviceType:1,orderId:'O1',drivingRecordId:'R1'}");
        assertEquals("no toasts", toasts, ShadowToast.shownToastCount());
        assertEquals("O1 TRADE_FINISHED;", orders());
        assertEquals(Collections.singletonList("调度撤回了一个订单"), PushedMessagesTest.spoken());

        // a local event's word, and the passenger location that MainActivity passes on parsed: no handler throws
        post(-10020, "loginFailed");
        post(22, "{customerId:'C1',latitude:39.9,longitude:116.4}");
        assertEquals("[]", ShadowLog.getLogsForTag("RxBus").toString());
    }
}
