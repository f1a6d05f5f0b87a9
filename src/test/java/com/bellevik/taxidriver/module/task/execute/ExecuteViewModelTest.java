/*
 * Exercises ExecuteViewModel directly, with no screen, against the stub server and the TaskCenter
 * singleton. Listening starts and O1001 is assigned to D001; that dispatch and the running
 * record's id are used by every later call. A model built through a ViewModelStore and then
 * cleared shows that its TaskCenter listener stops publishing. A second model is observed forever
 * on its error messages and published execute states, and because every call answers
 * asynchronously, the growing sizes of those lists gate each step. The steps run in order from
 * state 20 to 50, then stop and reload, and finally repeat each request with the task service
 * replaced by a failing proxy.
 */
package com.bellevik.taxidriver.module.task.execute;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelStore;

import com.bellevik.resframework.entity.Dispatch;
import com.bellevik.taxidriver.R;
import com.bellevik.taxidriver.entity.LoadingEntity;
import com.bellevik.taxidriver.module.task.TaskCenter;
import com.bellevik.taxidriver.module.task.TaskListTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The step rules of ExecuteViewModel against the stub server: a step out of turn, an unknown
 * dispatch, cancelling or stopping with the passenger on board are refused with the server's
 * message; charge type 1 settles the fare, so arriving takes the order off the record; stop
 * clears the record and leads back; a record that is over stays behind its message; with no
 * network each request ends its loading with a message; a model whose screen is gone hears no more.
 */
@RunWith(RobolectricTestRunner.class)
public class ExecuteViewModelTest {

    @Test
    public void stepRules() throws Exception {
        AppHost.home().findViewById(R.id.action_btn).performClick();            // start listening
        assertTrue(AppHost.await(() -> TaskCenter.getInstance().hasUnfinishedTask(), 10000));
        AppHost.server().control("order/assign", "orderId", "O1001", "driverId", "D001");
        assertTrue(AppHost.await(() -> TaskCenter.getInstance().getUnfinishedDispatches().size() == 1, 10000));
        final Dispatch d = TaskCenter.getInstance().getUnfinishedDispatches().get(0);
        final String recordId = TaskCenter.getInstance().getUnfinishedDrivingRecord().getId();
        ViewModelStore store = new ViewModelStore();
        ExecuteViewModel gone = new ViewModelProvider(store, new ViewModelProvider.NewInstanceFactory()).get(ExecuteViewModel.class);
        gone.startTaskCenterListener();
        // Clearing the store calls the model's onCleared, so notifying TaskCenter afterwards must
        // leave its record data unset.
        store.clear();
        TaskCenter.getInstance().notifyUnfinishedListeners();
        assertNull(gone.getDrivingRecordChangeData().getValue());

        final ExecuteViewModel vm = new ExecuteViewModel();
        final List<String> errors = new ArrayList<>();
        final List<Integer> published = new ArrayList<>();
        vm.getErrorMsg().observeForever(errors::add);
        vm.getTravelOrderChangeData().observeForever(x -> published.add(x.getExecuteState()));

        // Arriving at the destination from state 20 is out of turn, and the next call names a
        // dispatch that does not exist; both answer with the server's message.
        vm.arriveToLocal(d.getId());                                           // still at 20
        vm.updateOrderChargeType("S-none", 1);
        assertTrue(AppHost.await(() -> errors.size() == 2, 10000));
        assertEquals("[未选中有效订单, 订单状态已改变，请刷新]", errors.toString());
        assertEquals(20, d.getExecuteState());

        // Arriving at the pickup publishes 30; setting the charge type then publishes 40.
        vm.arriveFromLocal(d.getId());
        assertTrue(AppHost.await(() -> published.size() == 1, 10000));
        vm.updateOrderChargeType(d.getId(), 1);                                // then on board
        assertTrue(AppHost.await(() -> published.size() == 2, 10000));
        assertEquals("[30, 40]", published.toString());
        assertTrue("the meter settles the fare", d.getOrderInfo().getIsConfirmPay());
        // With the passenger on board, both calls are refused, taking the errors from 2 to 4, and
        // the dispatch stays on the record.
        vm.driverCancelDispatch(d.getOrderId(), recordId);
        vm.stop(recordId);
        assertTrue(AppHost.await(() -> errors.size() == 4, 10000));
        assertTrue(errors.toString(), errors.containsAll(java.util.Arrays.asList("乘客已上车，不能取消", "还有乘客未送达，不能结束行程")));
        assertEquals(1, TaskCenter.getInstance().getUnfinishedDispatches().size());

        // At 50 the fare was already settled by charge type 1, so the dispatch leaves TaskCenter
        // and its state becomes 0.
        vm.arriveToLocal(d.getId());
        assertTrue(AppHost.await(() -> published.size() == 3, 10000));
        assertEquals("[30, 40, 50]", published.toString());
        assertTrue("paid: off the record", TaskCenter.getInstance().getUnfinishedDispatches().isEmpty());
        assertEquals(0, d.getState());

        vm.stop(recordId);
        // needBack starts null and becomes TRUE only when stop succeeds.
        assertTrue(AppHost.await(() -> vm.getNeedBack().getValue() != null, 10000));
        assertEquals(Boolean.TRUE, vm.getNeedBack().getValue());
        assertNull(TaskCenter.getInstance().getUnfinishedDrivingRecord());
        // The record is over, so the loading view keeps showing the server's message instead of
        // hiding.
        vm.loadDrivingRecord(recordId);
        assertTrue("the message stays in the loading view", AppHost.await(() -> {
            LoadingEntity loading = vm.getLoadingEntity().getValue();
            return loading.isShow() && "出车单已结束".equals(loading.getMsg());
        }, 10000));

        // Each of the seven calls fails at once with a ConnectException, taking the errors from 4
        // to 11; the last error is that exception's message.
        TaskListTest.network(false);
        vm.loadDrivingRecord(recordId);
        vm.stop(recordId);
        vm.driverCancelDispatch(d.getOrderId(), recordId);
        vm.arriveFromLocal(d.getId());
        vm.driverConfirmOnBoard(d.getId());
        vm.arriveToLocal(d.getId());
        vm.confirmPay(d.getId(), d.getOrderId(), true);
        assertTrue(AppHost.await(() -> errors.size() == 11, 10000));
        assertEquals("no network", errors.get(10));
        assertFalse(vm.getLoadingEntity().getValue().isShow());
        // Api's task service is static, so it is restored for the tests that follow.
        TaskListTest.network(true);
    }
}
