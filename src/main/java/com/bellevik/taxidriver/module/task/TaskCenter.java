/*
 * Holds one lazily created instance with the driver's unfinished driving record and the YY list of
 * driving records, and tells registered listeners through onUnfinishedTaskChanged or
 * onYYTaskChanged when either changes. addTask and removeTask take a driving record id and order
 * id and either edit this state in place or reload from the server through loadTravelOrderById and
 * loadDrivingRecord. Both loaders retry after 2000 ms while the server answers with bizCode
 * -10000. Callers such as the snatch view model also mutate the returned lists directly and then
 * call the recount and notify methods themselves.
 */
package com.bellevik.taxidriver.module.task;

import android.os.Handler;
import android.util.Log;

import com.bellevik.resframework.entity.Dispatch;
import com.bellevik.resframework.entity.DrivingRecord;
import com.bellevik.resframework.entity.TravelOrder;
import com.bellevik.resframework.net.ResponseEntity;
import com.bellevik.resframework.utils.ToastUtil;
import com.bellevik.taxidriver.entity.YYDrivingRecordComparator;
import com.bellevik.taxidriver.net.Api;
import com.jalvivik.acore.net.http.ApiSubscriber;
import com.jalvivik.acore.net.http.NetError;
import com.jalvivik.acore.net.http.XApi;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.aspeech.BaiduTtsSpeakUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

// 这是一个应用中所有与任务有关的信息的统一管理中心，其中包括各种任务回调方式及功能
public class TaskCenter {
    private static final String TAG = "TaskCenter";
    private static TaskCenter instance;
    /**
     * addListener skips a listener already present by equals, so each listener gets one call per
     * notification, in the order the listeners were added.
     */
    private volatile List<TaskCenterListener> listeners = new ArrayList<>(); // 与该类有关的一组监听器
    private volatile DrivingRecord unfinishedDrivingRecord = null;
    /**
     * getYYDrivingRecords hands out this very list, so a caller's edits change TaskCenter state
     * without any notification; setYYDrivingRecords replaces the reference and notifies.
     */
    private volatile List<DrivingRecord> yyDrivingRecords = new ArrayList<>();

    /**
     * Created on the first call; every later call returns that same object.
     */
    public static TaskCenter getInstance() {
        if (instance == null) {
            instance = new TaskCenter();
        }
        return instance;
    }

    public void addListener(TaskCenterListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TaskCenterListener listener) {
        listeners.remove(listener);
    }

    public void clearListener() {
        listeners.clear();
    }

    public DrivingRecord getUnfinishedDrivingRecord() {
        return unfinishedDrivingRecord;
    }

    public void setUnfinishedDrivingRecord(DrivingRecord unfinishedDrivingRecord) {
        this.unfinishedDrivingRecord = unfinishedDrivingRecord;
        notifyUnfinishedListeners();
    }

    /**
     * With a record held, this returns the record's own list, as getUnfinishedDispatches does for
     * dispatches. With none held, it returns a fresh empty list whose changes affect nothing here.
     */
    public List<TravelOrder> getUnfinishedTravelOrders() {
        if (unfinishedDrivingRecord == null) {
            return new ArrayList<>();
        } else {
            return unfinishedDrivingRecord.getTravelOrders();
        }
    }

    public List<Dispatch> getUnfinishedDispatches() {
        if (unfinishedDrivingRecord == null) {
            return new ArrayList<>();
        } else {
            return unfinishedDrivingRecord.getDispatches();
        }
    }

    public List<DrivingRecord> getYYDrivingRecords() {
        return yyDrivingRecords;
    }

    public void setYYDrivingRecords(List<DrivingRecord> yyDrivingRecords) {
        this.yyDrivingRecords = yyDrivingRecords;
        notifyYYListeners();
    }

    /**
     * 是否存在 任务班次 或 预约班次
     */
    public boolean hasTask() {
        return (unfinishedDrivingRecord != null || yyDrivingRecords.size() > 0);
    }

    public boolean hasUnfinishedTask() {
        return (unfinishedDrivingRecord != null);
    }

    public void notifyUnfinishedListeners() {
        for (TaskCenterListener listener : listeners) {
            listener.onUnfinishedTaskChanged();
        }
    }

    public void notifyYYListeners() {
        for (TaskCenterListener listener : listeners) {
            listener.onYYTaskChanged();
        }
    }

    /**
     * 添加一个任务：如果该 DrivingRecord 就是任务班次，且其中还没有该订单，则从服务器获取该订单的派单信息；
     * 否则从服务器获取该 DrivingRecord 的信息
     */
    public void addTask(final String drivingRecordId, final String orderId) {
        if (StringUtil.IsEmptyOrNullString(drivingRecordId) || StringUtil.IsEmptyOrNullString(orderId)) {
            Log.w(TAG, "addTask args null");
            return;
        }
        // For the held unfinished record's id, only the order's dispatch is fetched, and nothing
        // at all is fetched when the record's travel orders already contain the order id. Any
        // other id, including any id while no record is held, reloads the whole record into the YY
        // list.
        if(hasUnfinishedTask() && drivingRecordId.equals(unfinishedDrivingRecord.getId())){
            // 如果任务班次就是该 DrivingRecord，则只获取该订单的派单信息
            for (TravelOrder travelOrder : unfinishedDrivingRecord.getTravelOrders()) {
                if (travelOrder.getId().equals(orderId)) {
                    // already have
                    return;
                }
            }
            loadTravelOrderById(orderId, drivingRecordId);
        }else{
            // 否则从服务器获取该 DrivingRecord
            loadDrivingRecord(drivingRecordId);
        }
    }

    /**
     * 从服务器获取订单的派单信息，并添加到任务班次中；数据未就绪时（-10000）稍后重试
     */
    private void loadTravelOrderById(final String orderId, final String drivingRecordId){
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("drivingRecordId", drivingRecordId);
        Api.getTaskService()
                .findValidByDrivingIdAndOrderId(params)
                .compose(XApi.<ResponseEntity>getApiTransformer())
                .compose(XApi.<ResponseEntity>getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {
                    @Override
                    protected void onFail(NetError error) {
                        // A network failure is tried again like the -10000 reply, so the new order
                        // still reaches the record once the network is back.
                        if (error.getType() == NetError.NoConnectError) {
                            loadTravelOrderByIdLater(orderId, drivingRecordId);
                        }
                    }

                    @Override
                    public void onNext(ResponseEntity responseEntity) {
                        if (responseEntity.isSuccess()) {
                            // The record may have been finished or replaced while the request was
                            // in flight; the dispatch then belongs to no record held here.
                            if (!hasUnfinishedTask() || !drivingRecordId.equals(unfinishedDrivingRecord.getId())) {
                                return;
                            }
                            Dispatch dispatch = responseEntity.pareToObject("dispatch", Dispatch.class);
                            for (TravelOrder travelOrder : unfinishedDrivingRecord.getTravelOrders()) {
                                // Duplicates are judged against the record's travel orders by the
                                // dispatch's order id, not against its dispatches.
                                if (travelOrder.getId().equals(dispatch.getOrderInfo().getId())) {
                                    // already have
                                    return;
                                }
                            }
                            // The passenger total is recounted before notifying, so listeners read
                            // the new total.
                            unfinishedDrivingRecord.getDispatches().add(dispatch);
                            updateUnfinishedDrivingRecordHasPassenger();
                            notifyUnfinishedListeners();
                        }else if(responseEntity.getBizCode() == -10000){
                            // A bizCode of -10000 schedules the same request again after 2000 ms.
                            // Each such reply schedules another, so the chain ends only on a
                            // different reply. Any other failed reply is dropped without notifying.
                            loadTravelOrderByIdLater(orderId, drivingRecordId);
                        }
                    }
                });
    }

    /** Asks for the order's dispatch again after 2000 ms. */
    private void loadTravelOrderByIdLater(final String orderId, final String drivingRecordId) {
        // The no-argument Handler binds to the Looper of the thread running this callback, so the
        // retried request starts on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTravelOrderById(orderId, drivingRecordId);
            }
        }, 2000);
    }

    /**
     * 检查是否在 TaskCenter 中是否存在 DrivingRecord 同时删除相应的 Dispatch
     * 如果是预约班次，则删除后从服务器重新获取该 DrivingRecord 的信息，并通知监听器
     * @param drivingRecordId
     */
    public void removeTask(final String drivingRecordId, String orderId) {
        if (StringUtil.IsEmptyOrNullString(drivingRecordId) || StringUtil.IsEmptyOrNullString(orderId)) {
            Log.w(TAG, "args can not be null");
            return;
        }
        // An id found in the YY list takes this branch whatever orderId says. The entry is dropped
        // and the whole record refetched; loadDrivingRecord then re-adds it, or on failure just
        // notifies so listeners see it gone.
        int index = indexOfYYDrivingRecord(drivingRecordId);
        if (index >= 0) {
            // 如果是 预约列表中的 班次 被删除的情况
            // 删除对应的项目，并重新获取
            yyDrivingRecords.remove(index);
            loadDrivingRecord(drivingRecordId);
            return;
        }else{
            // 如果不是 预约列表中的 班次 被删除的情况
            // 处理其他情况，再次判断：
            if(hasUnfinishedTask() && drivingRecordId.equals(unfinishedDrivingRecord.getId())){
                // 如果果该任务在任务列表中，则删除对应的 dispatch，并更新载客信息
                // update unfinished 任务班次里的 dispatch
                Iterator<Dispatch> iterator = unfinishedDrivingRecord.getDispatches().iterator();
                // Only the first dispatch with that order id is removed. The recount and
                // notification happen only when one was found, so an unknown order id changes
                // nothing and notifies no one.
                Dispatch target = null;
                while(iterator.hasNext()){
                    Dispatch dispatch = iterator.next();
                    if(dispatch.getOrderId().equals(orderId)){
                        iterator.remove();
                        target = dispatch;
                        break;
                    }
                }
                if(target != null){
                    updateUnfinishedDrivingRecordHasPassenger();
                    notifyUnfinishedListeners();
                }
            }
        }
    }

    /**
     * Linear search by id that returns -1 when the id is absent; removeTask uses the result to
     * choose its branch.
     */
    public int indexOfYYDrivingRecord(String drivingRecordId) {
        for (int i = 0; i < yyDrivingRecords.size(); i++) {
            if (yyDrivingRecords.get(i).getId().equals(drivingRecordId)) {
                return i;
            }
        }
        return -1;
    }

    private void loadDrivingRecord(final String drivingRecordId){
        HashMap<String, String> params = new HashMap<>();
        params.put("drivingRecordId", drivingRecordId);
        Api.getTaskService()
                .findValidByDrivingIdForDriver(params)
                .compose(XApi.<ResponseEntity>getApiTransformer())
                .compose(XApi.<ResponseEntity>getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {
                    @Override
                    protected void onFail(NetError error) {
                        // As with a failed reply below, listeners see a record that removeTask
                        // dropped gone.
                        notifyYYListeners();
                    }

                    @Override
                    public void onNext(ResponseEntity responseEntity) {
                        if (responseEntity.isSuccess()) {
                            DrivingRecord drivingRecord = responseEntity.pareToObject("drivingRecord", DrivingRecord.class);
                            // Removing by equals before adding keeps one entry per record, so a
                            // refetch replaces the old copy instead of duplicating it. The list is
                            // then re-sorted with YYDrivingRecordComparator before listeners are
                            // told.
                            yyDrivingRecords.remove(drivingRecord);
                            yyDrivingRecords.add(drivingRecord);
                            Collections.sort(yyDrivingRecords, new YYDrivingRecordComparator());
                            notifyYYListeners();
                        }else if(responseEntity.getBizCode() == -10000){
                            // 数据未就绪，稍后重试
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadDrivingRecord(drivingRecordId);
                                }
                            }, 2000);
                        }else{
                           // Any other failed reply still notifies, so listeners redraw a list
                           // that removeTask may have just shortened.
                           notifyYYListeners();
                        }
                    }
                });
    }

    /**
     * 注意，此方法与 setUnfinishedDrivingRecord 不同，该方法不会调用监听器，只重新计算载客人数
     */
    public void updateUnfinishedDrivingRecordHasPassenger() {
        updateDrivingRecordHasPassenger(unfinishedDrivingRecord);
    }

    /**
     * Sums hasPassenger from each dispatch's order info, skipping dispatches that have none, and
     * stores the total on the record. For example, dispatches with 2 and 1 passengers plus one
     * without order info give 3. A null target is ignored.
     */
    public void updateDrivingRecordHasPassenger(DrivingRecord target){
        if(target == null){
            return;
        }
        int hasPassengers = 0;
        for (Dispatch dispatchItem : target.getDispatches()) {
            TravelOrder orderInfo = dispatchItem.getOrderInfo();
            if (orderInfo != null) {
                hasPassengers += orderInfo.getHasPassenger();
            }
        }
        target.setHasPassenger(hasPassengers);
    }

    /**
     * The contact number from index 7 onward: for an 11-character number, the last 4; a missing or
     * shorter number gives none.
     */
    private static String telTail(Dispatch dispatch) {
        String tel = dispatch.getOrderInfo() == null || dispatch.getOrderInfo().getContactTel() == null ? "" : dispatch.getOrderInfo().getContactTel();
        return tel.substring(Math.min(7, tel.length()));
    }

    /**
     * Looks for the dispatch id first in the unfinished record, then in every YY record, and acts
     * only on the first match. It sets that dispatch's state, shows and speaks a message with the
     * contact number's tail, and notifies the listener type matching where the dispatch was found.
     * With no match nothing happens.
     */
    public void rejectForChange(String dispatchId, int state){
        if (unfinishedDrivingRecord != null) {
            for (Dispatch dispatch : unfinishedDrivingRecord.getDispatches()) {
                if (dispatch.getId().equals(dispatchId)) {
                    dispatch.setState(state);
                    String extra = "管理员拒绝了尾号'" + telTail(dispatch) + "'改派请求";
                    ToastUtil.show(extra);
                    BaiduTtsSpeakUtil.getInstance().speak(extra);
                    notifyUnfinishedListeners();
                    return;
                }
            }
        }
        if (yyDrivingRecords != null) {
            for (DrivingRecord drivingRecord : yyDrivingRecords) {
                for (Dispatch item : drivingRecord.getDispatches()) {
                    if (item.getId().equals(dispatchId)) {
                        item.setState(state);
                        String extra = "管理员拒绝了尾号'" + telTail(item) + "'改派请求";
                        ToastUtil.show(extra);
                        BaiduTtsSpeakUtil.getInstance().speak(extra);
                        notifyYYListeners();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Both callbacks run synchronously inside the notify methods, on whichever thread called them.
     */
    public interface TaskCenterListener {
        void onUnfinishedTaskChanged();          // 任务班次发生了改变
        void onYYTaskChanged();                  // 预约班次发生了改变：如：新增、取消等
    }
}
