package com.bellevik.taxidriver.module.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelStore;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.bellevik.resframework.entity.Dispatch;
import com.bellevik.resframework.entity.DrivingRecord;
import com.bellevik.resframework.net.ResponseEntity;
import com.bellevik.taxidriver.entity.YYDrivingRecordComparator;
import com.bellevik.taxidriver.net.Api;
import com.bellevik.taxidriver.net.TaskService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import io.reactivex.Flowable;
import stubserver.AppHost;

/**
 * The rules under the task list, the snatch and the pushed messages: TaskCenter's addTask,
 * removeTask, rejectForChange and passenger counts, TaskViewModel.driverCreate's branches for
 * planned and current records, the planned records' order, failed requests. The server's answers
 * are set per call; a call without one fails as with no network.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterTest {
    private final Map<String, ResponseEntity> answers = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private final int[] notified = new int[2];          // current record, planned records
    private final TaskCenter center = TaskCenter.getInstance();

    @Before
    public void setUp() throws Exception {
        setTaskService((TaskService) Proxy.newProxyInstance(TaskService.class.getClassLoader(), new Class[]{TaskService.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    ResponseEntity answer = answers.get(method.getName());
                    return answer != null ? Flowable.just(answer) : Flowable.error(new ConnectException("no network"));
                }));
        center.clearListener();
        center.setUnfinishedDrivingRecord(record("R1", 20, "2030-01-01 08:00:00", dispatch("S1", 2), dispatch("S2", 1)).toJavaObject(DrivingRecord.class));
        center.setYYDrivingRecords(new ArrayList<>(Arrays.asList(record("R9", 10, "2030-01-03 08:00:00", dispatch("S9", 1)).toJavaObject(DrivingRecord.class))));
        center.addListener(new TaskCenter.TaskCenterListener() {
            public void onUnfinishedTaskChanged() {
                notified[0]++;
            }

            public void onYYTaskChanged() {
                notified[1]++;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        center.clearListener();
        setTaskService(null);
    }

    @Test
    public void addTaskFetchesOnlyWhatIsMissing() {
        center.addTask(null, "O1");
        center.addTask("R1", "O1");                       // already in the current record
        assertTrue(calls.isEmpty());

        answer("findValidByDrivingIdAndOrderId", 0, "dispatch", dispatch("S3", 3));
        center.addTask("R1", "O3");
        assertTrue(AppHost.await(() -> notified[0] == 1, 5000));
        assertEquals("[S1, S2, S3]", ids(center.getUnfinishedDispatches()));
        assertEquals(6, center.getUnfinishedDrivingRecord().getHasPassenger());

        // Another record is fetched whole into the planned list, the earliest plan time first.
        answer("findValidByDrivingIdForDriver", 0, "drivingRecord", record("R8", 10, "2030-01-02 08:00:00", dispatch("S8", 1)));
        center.addTask("R8", "O8");
        assertTrue(AppHost.await(() -> notified[1] == 1, 5000));
        List<DrivingRecord> planned = center.getYYDrivingRecords();
        assertEquals("R8R9", planned.get(0).getId() + planned.get(1).getId());
        assertEquals(-1, new YYDrivingRecordComparator().compare(planned.get(0), planned.get(1)));
        assertEquals(1, new YYDrivingRecordComparator().compare(planned.get(1), planned.get(0)));
        assertEquals(0, new YYDrivingRecordComparator().compare(planned.get(0), planned.get(0)));   // the same plan time
    }

    @Test
    public void removeTaskAndRejectForChange() {
        center.removeTask("R1", "O1");
        assertEquals("[S2]", ids(center.getUnfinishedDispatches()));
        assertEquals(1, center.getUnfinishedDrivingRecord().getHasPassenger());
        assertEquals(1, notified[0]);

        // A planned record losing an order is fetched again: gone when the server no longer has it.
        answer("findValidByDrivingIdForDriver", -12, "drivingRecord", null);
        center.removeTask("R9", "O9");
        assertTrue(AppHost.await(() -> notified[1] == 1, 5000));
        assertTrue(center.getYYDrivingRecords().isEmpty());

        center.rejectForChange("S2", 30);
        assertEquals(30, center.getUnfinishedDispatches().get(0).getState());
        assertEquals(2, notified[0]);
        assertTrue(AppHost.spoken().contains("speak: 管理员拒绝了尾号'0002'改派请求"));
        // A dispatch without order info: its state changes and the listeners hear of it.
        center.getUnfinishedDispatches().add(new JSONObject().fluentPut("id", "S4").toJavaObject(Dispatch.class));
        center.rejectForChange("S4", 30);
        assertEquals(3, notified[0]);
    }

    @Test
    public void driverCreateFilesTheRecordAsPlannedOrCurrent() {
        TaskViewModel model = new TaskViewModel();
        center.setUnfinishedDrivingRecord(null);
        // A planned record (state 10) joins the planned list; later dispatches of it merge in.
        snatch(model, record("R5", 10, "2030-01-05 08:00:00"), dispatch("S5", 1));
        snatch(model, record("R5", 10, "2030-01-05 08:00:00", dispatch("S5", 1)), dispatch("S6", 2));
        assertEquals(2, center.getYYDrivingRecords().size());
        assertEquals("[S5, S6]", ids(center.getYYDrivingRecords().get(1).getDispatches()));
        assertEquals(3, center.getYYDrivingRecords().get(1).getHasPassenger());

        // A running record becomes the current one; the same record merges, another replaces it.
        snatch(model, record("R1", 20, "2030-01-01 08:00:00"), dispatch("S7", 1));
        DrivingRecord current = center.getUnfinishedDrivingRecord();
        snatch(model, record("R1", 20, "2030-01-01 08:00:00", dispatch("S7", 1)), dispatch("S8", 1));
        assertSame(current, center.getUnfinishedDrivingRecord());
        assertEquals("[S7, S8]", ids(current.getDispatches()));
        assertEquals(2, current.getHasPassenger());
        snatch(model, record("R2", 20, "2030-01-01 09:00:00"), dispatch("S10", 1));
        assertEquals("R2", center.getUnfinishedDrivingRecord().getId());

        // Taken meanwhile (-12): the order still leaves the list.
        answer("driverCreate_CQCZ", -12, "drivingRecord", null);
        model.driverCreate("O11");
        assertTrue(AppHost.await(() -> "O11".equals(model.getNeedRemoveOrder().getValue()), 5000));
    }

    @Test
    public void failedRequestsAreHandedOn() {
        TaskViewModel model = new TaskViewModel();
        List<String> errors = new ArrayList<>();
        model.getErrorMsg().observeForever(errors::add);
        model.findCQCZPageForDriverSnatch(null);
        model.driverCreate("O1");
        model.findPromptlyByDrivingId(true);
        model.findYYByDrivingId(true);
        model.driverCancelDispatch("O1", "R1");
        model.startYYRecord("R9");
        assertTrue(AppHost.await(() -> errors.size() == 6, 5000));
        assertEquals("no network", errors.get(5));
        assertFalse(model.getLoadingEntity().getValue().isShow());

        // A planned record whose refetch fails is gone for the listeners.
        center.removeTask("R9", "O9");
        assertTrue(AppHost.await(() -> notified[1] == 1, 5000));

        // The dispatch of an assigned order is fetched again once the network is back ...
        center.addTask("R1", "O3");
        AppHost.run(500);
        answer("findValidByDrivingIdAndOrderId", 0, "dispatch", dispatch("S3", 3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AppHost.await(() -> notified[0] == 1, 5000));
        assertEquals("[S1, S2, S3]", ids(center.getUnfinishedDispatches()));
        // ... and not added to another record that replaced its own meanwhile.
        center.addTask("R1", "O5");
        center.setUnfinishedDrivingRecord(record("R2", 20, "2030-01-01 09:00:00").toJavaObject(DrivingRecord.class));
        AppHost.run(500);
        assertTrue(center.getUnfinishedDispatches().isEmpty());

        // A model whose screen is gone hears no more changes.
        ViewModelStore store = new ViewModelStore();
        TaskViewModel gone = new ViewModelProvider(store, new ViewModelProvider.NewInstanceFactory()).get(TaskViewModel.class);
        gone.startTaskCenterListener();
        store.clear();
        center.notifyUnfinishedListeners();
        assertNull(gone.getDrivingRecordChangeData().getValue());
    }

    private void snatch(TaskViewModel model, JSONObject record, JSONObject dispatch) {
        answer("driverCreate_CQCZ", 0, "drivingRecord", record).put("dispatch", dispatch);
        model.driverCreate(dispatch.getString("orderId"));
        assertTrue(AppHost.await(() -> dispatch.getString("orderId").equals(model.getNeedRemoveOrder().getValue()), 5000));
    }

    /** The next answer of a call: {bizCode, msg, data: {key: value}}; returns data. */
    private JSONObject answer(String call, int bizCode, String key, JSONObject value) {
        ResponseEntity entity = new ResponseEntity();
        entity.setBizCode(bizCode);
        entity.setMsg(bizCode == 0 ? "操作成功" : "该订单已被抢或已取消");
        entity.setData(new JSONObject().fluentPut(key, value));
        answers.put(call, entity);
        return (JSONObject) entity.getData();
    }

    private static JSONObject record(String id, int state, String planTime, JSONObject... dispatches) {
        return new JSONObject().fluentPut("id", id).fluentPut("state", state).fluentPut("planTime", planTime)
                .fluentPut("dispatches", Arrays.asList(dispatches));
    }

    /** Dispatch Sn of order On, whose passenger's phone ends in 000n. */
    private static JSONObject dispatch(String id, int passengers) {
        String n = id.substring(1);
        return new JSONObject().fluentPut("id", id).fluentPut("orderId", "O" + n).fluentPut("orderInfo", new JSONObject()
                .fluentPut("id", "O" + n).fluentPut("hasPassenger", passengers).fluentPut("contactTel", "1390000000" + n));
    }

    private static String ids(List<Dispatch> dispatches) {
        return dispatches.stream().map(Dispatch::getId).collect(Collectors.toList()).toString();
    }

    private static void setTaskService(TaskService service) throws Exception {
        Field field = Api.class.getDeclaredField("taskService");
        field.setAccessible(true);
        field.set(null, service);
    }
}
