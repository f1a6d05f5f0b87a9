/*
 * Handles the driver's side of tasks. Each public action builds a string map, sends one request
 * through Api.getTaskService() wrapped by XApi's API transformer and scheduler, and on reply
 * either writes into the shared TaskCenter singleton or sets one of this model's LiveData fields.
 * Each request raises the loading state first and clears it in both onFail and onNext. Changes
 * made to TaskCenter reach the view only through the listener callbacks registered by
 * startTaskCenterListener, which republish TaskCenter's current state as LiveData. Network errors
 * and unsuccessful responses are both routed to errorMsg.
 */
package com.bellevik.taxidriver.module.task;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.bellevik.resframework.entity.Dispatch;
import com.bellevik.resframework.entity.DrivingRecord;
import com.bellevik.resframework.entity.TravelOrder;
import com.bellevik.resframework.entity.pageable.Pageable;
import com.bellevik.resframework.net.ResponseEntity;
import com.bellevik.taxidriver.entity.CanSnatchOrder;
import com.bellevik.taxidriver.entity.LoadingEntity;
import com.bellevik.taxidriver.net.Api;
import com.jalvivik.acore.net.http.ApiSubscriber;
import com.jalvivik.acore.net.http.NetError;
import com.jalvivik.acore.net.http.XApi;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.amap.CFLocation;
import com.jalvivik.aspeech.BaiduTtsSpeakUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as a TaskCenter listener so that updates to the unfinished record and to the YY list,
 * whoever makes them, are pushed into LiveData the view observes.
 */
public class TaskViewModel extends ViewModel implements TaskCenter.TaskCenterListener {

    /**
     * Holds a fresh LoadingEntity for each show or hide, so observers see a new value on every
     * transition.
     */
    private MutableLiveData<LoadingEntity> loadingEntity = new MutableLiveData<>();
    /**
     * Carries server or network messages. The value may be null or empty when a failed response
     * had no message, except in startListenOrder, which substitutes a fixed text.
     */
    private MutableLiveData<String> errorMsg = new MutableLiveData<>();

    private MutableLiveData<DrivingRecord> drivingRecordChangeData = new MutableLiveData<>();
    /**
     * Carries only the first YY record, or null once the YY list is empty (see onYYTaskChanged).
     */
    private MutableLiveData<DrivingRecord> planTaskChangeData = new MutableLiveData<>();
    /**
     * Carries one page of orders together with the pagination the server returned for that page.
     */
    private MutableLiveData<CanSnatchOrder> canSnatchOrderChangeData = new MutableLiveData<>();

    /**
     * Carries the id of an order the view should drop. It is set after a successful driverCreate,
     * and also when the server reports ERROR_DATA_CHANGED for that order.
     */
    private MutableLiveData<String> needRemoveOrder = new MutableLiveData<>();

    public MutableLiveData<DrivingRecord> getDrivingRecordChangeData() {
        return drivingRecordChangeData;
    }

    public MutableLiveData<DrivingRecord> getPlanTaskChangeData() {
        return planTaskChangeData;
    }

    public MutableLiveData<LoadingEntity> getLoadingEntity() {
        return loadingEntity;
    }

    public MutableLiveData<String> getErrorMsg() {
        return errorMsg;
    }

    public MutableLiveData<CanSnatchOrder> getCanSnatchOrderChangeData() {
        return canSnatchOrderChangeData;
    }

    public MutableLiveData<String> getNeedRemoveOrder() {
        return needRemoveOrder;
    }

    /**
     * Must be called before TaskCenter can deliver the onUnfinishedTaskChanged and onYYTaskChanged
     * callbacks to this model. onCleared undoes the registration.
     */
    public void startTaskCenterListener() {
        TaskCenter.getInstance().addListener(this);
    }

    @Override
    protected void onCleared() {
        // TaskCenter outlives the screen, so the registration ends with the model.
        TaskCenter.getInstance().removeListener(this);
    }

    /**
     * Reports the driver as listening for orders at the last known position. It stops before any
     * request when no location is known, in which case it speaks a fixed prompt, and also when
     * TaskCenter already holds an unfinished record. That second return is silent and shows no
     * loading state.
     */
    public void startListenOrder() {

        AMapLocation locationModel = CFLocation.getInstance().getLastKnownLocation();
        if(locationModel == null) {
            BaiduTtsSpeakUtil.getInstance().speak("报道听单失败，暂时无法获取到当前位置信息");
            return;
        }

        DrivingRecord drivingRecord = TaskCenter.getInstance().getUnfinishedDrivingRecord();
        if(drivingRecord != null)
            return;

        // Loading is raised only after both early returns, so no path leaves a spinner without a
        // matching hide.
        showLoading("加载中");

        HashMap<String, String> map = new HashMap<>();
        // Coordinates go as Double.toString text; for example, a latitude of 29.56 is sent as
        // "29.56".
        map.put("lat",Double.toString(locationModel.getLatitude()));
        map.put("lng",Double.toString(locationModel.getLongitude()));

        Api.getTaskService().startListenOrder_CQCZ(map)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {
                    @Override
                    protected void onFail(NetError error) {
                        hideLoading();
                        showError(error.getMessage());
                    }

                    @Override
                    public void onNext(ResponseEntity entity) {

                        hideLoading();

                        if (entity.isSuccess()) {

                            DrivingRecord drivingRecord = entity.pareToObject("drivingRecord", DrivingRecord.class);
                            // Storing the record in TaskCenter is the only result. Any screen
                            // update comes through the listener callbacks, not from this method.
                            TaskCenter.getInstance().setUnfinishedDrivingRecord(drivingRecord);
                            BaiduTtsSpeakUtil.getInstance().speak("开始听单");

                        } else {

                            // Falls back to a fixed message when the server's message is null or
                            // empty, so the error observer always receives text here.
                            if(!StringUtil.IsEmptyOrNullString(entity.getMsg())) {
                                showError(entity.getMsg());
                            } else {
                                showError("报道听单失败，网络不通");
                            }
                        }
                    }
                });
    }

    /**
     * Loads one page of orders the driver may take. A null pageable is replaced by a default
     * Pageable, and fastjson serializes it into the single "pageable" parameter.
     */
    public void findCQCZPageForDriverSnatch(Pageable pageable) {

        showLoading("加载中");

        if(pageable == null) {
            pageable = new Pageable();
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("pageable", JSON.toJSONString(pageable));

        Api.getTaskService().findCQCZPageForDriverSnatch(map)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {
                    @Override
                    protected void onFail(NetError error) {
                        hideLoading();
                        showError(error.getMessage());
                    }

                    @Override
                    public void onNext(ResponseEntity entity) {

                        hideLoading();

                        if (entity.isSuccess()) {

                            // The order list and the pagination are read from separate keys of the
                            // same response and published together, so the view never pairs a page
                            // with the wrong paging state.
                            List<TravelOrder> orders = entity.pareToArray("travelOrder", TravelOrder.class);
                            Pageable pagination = entity.pareToObject("pageable", Pageable.class);

                            getCanSnatchOrderChangeData().setValue(new CanSnatchOrder(pagination, orders));
                        } else {
                            showError(entity.getMsg());
                        }
                    }
                });
    }

    /**
     * Takes an order and merges the returned dispatch into the matching record in TaskCenter.
     * orderId is final because the callback uses it after the method has returned.
     */
    public void driverCreate(final String orderId) {
        showLoading("加载中");

        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);

        Api.getTaskService().driverCreate_CQCZ(map)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {
                    @Override
                    protected void onFail(NetError error) {
                        hideLoading();
                        showError(error.getMessage());
                    }

                    @Override
                    public void onNext(ResponseEntity entity) {

                        hideLoading();

                        if (entity.isSuccess()) {

                            DrivingRecord drivingRecord = entity.pareToObject("drivingRecord", DrivingRecord.class);
                            Dispatch dispatch = entity.pareToObject("dispatch", Dispatch.class);
                            // The dispatch is first attached to the freshly parsed record. This
                            // matters only when that record is stored as a new entry below;
                            // merging into an existing record adds the dispatch separately.
                            drivingRecord.getDispatches().add(dispatch);

                            // A state of 10 sends the record to the YY list; any other state
                            // treats it as the unfinished record.
                            if(drivingRecord.getState().equals(10)) {

                                boolean containsRecord = false;

                                List<DrivingRecord> drivingRecords = TaskCenter.getInstance().getYYDrivingRecords();

                                // Matching relies on DrivingRecord.equals. A match without the
                                // dispatch gets it added, its passenger flag updated and the YY
                                // listeners notified, then the loop stops. A match that already
                                // holds the dispatch sets containsRecord but notifies nothing, and
                                // the loop continues.
                                for(DrivingRecord yyRecord: drivingRecords) {
                                    if(yyRecord.equals(drivingRecord)) {
                                        containsRecord = true;
                                        if(!yyRecord.getDispatches().contains(dispatch)) {
                                            yyRecord.getDispatches().add(dispatch);
                                            TaskCenter.getInstance().updateDrivingRecordHasPassenger(yyRecord);
                                            TaskCenter.getInstance().notifyYYListeners();
                                            break;
                                        }
                                    }
                                }

                                // No equal record exists, so the parsed record, which already
                                // carries the dispatch, is appended to TaskCenter's own list and
                                // listeners are told explicitly.
                                if(!containsRecord) {
                                    drivingRecords.add(drivingRecord);
                                    TaskCenter.getInstance().notifyYYListeners();
                                }

                            } else {
                                DrivingRecord unfinishedRecord = TaskCenter.getInstance().getUnfinishedDrivingRecord();
                                // The same record is merged in place only if the dispatch is new.
                                // A different or missing unfinished record is replaced outright by
                                // the parsed one.
                                if(unfinishedRecord != null && unfinishedRecord.equals(drivingRecord)) {

                                    if(!unfinishedRecord.getDispatches().contains(dispatch)) {
                                        unfinishedRecord.getDispatches().add(dispatch);
                                        TaskCenter.getInstance().updateUnfinishedDrivingRecordHasPassenger();
                                        TaskCenter.getInstance().notifyUnfinishedListeners();
                                    }

                                } else {
                                    TaskCenter.getInstance().setUnfinishedDrivingRecord(drivingRecord);
                                }
                            }

                            // Runs for both branches, so the taken order leaves the selectable
                            // list whichever place the record was stored.
                            getNeedRemoveOrder().setValue(orderId);

                        } else {
                            showError(entity.getMsg());

                            // When the server says the data changed, the order is dropped even
                            // though taking it failed, which keeps a stale order off the list.
                            if(entity.getBizCode() == ResponseEntity.ERROR_DATA_CHANGED) {
                                getNeedRemoveOrder().setValue(orderId);
                            }
                        }
                    }
                });
    }

    /**
     * Reloads the unfinished record, but only when forced or when none is held. Without a force,
     * an existing record is kept and no request is sent.
     */
    public void findPromptlyByDrivingId(boolean isMustFetch) {

        if(isMustFetch || TaskCenter.getInstance().getUnfinishedDrivingRecord() == null) {
            showLoading("加载中");

            HashMap<String, String> map = new HashMap<>();

            Api.getTaskService().findPromptlyByDrivingId_CQCZ(map)
                    .compose(XApi.getApiTransformer())
                    .compose(XApi.getScheduler())
                    .subscribe(new ApiSubscriber<ResponseEntity>() {
                        @Override
                        protected void onFail(NetError error) {
                            hideLoading();
                            showError(error.getMessage());
                        }

                        @Override
                        public void onNext(ResponseEntity entity) {

                            hideLoading();

                            if (entity.isSuccess()) {

                                DrivingRecord drivingRecord = entity.pareToObject("drivingRecord", DrivingRecord.class);
                                TaskCenter.getInstance().setUnfinishedDrivingRecord(drivingRecord);

                            } else {
                                showError(entity.getMsg());
                            }
                        }
                    });
        }
    }

    /**
     * Replaces the whole YY list with the server's array. The fetch runs when forced or when
     * TaskCenter holds no unfinished record.
     */
    public void findYYByDrivingId(boolean isMustFetch) {

        if(isMustFetch || TaskCenter.getInstance().getUnfinishedDrivingRecord() == null) {

            showLoading("加载中");

            HashMap<String, String> map = new HashMap<>();

            Api.getTaskService().findYYByDrivingId_CQCZ(map)
                    .compose(XApi.getApiTransformer())
                    .compose(XApi.getScheduler())
                    .subscribe(new ApiSubscriber<ResponseEntity>() {
                        @Override
                        protected void onFail(NetError error) {
                            hideLoading();
                            showError(error.getMessage());
                        }

                        @Override
                        public void onNext(ResponseEntity entity) {

                            hideLoading();

                            if (entity.isSuccess()) {

                                List<DrivingRecord> drivingRecords = entity.pareToArray("drivingRecord", DrivingRecord.class);
                                TaskCenter.getInstance().setYYDrivingRecords(drivingRecords);

                            } else {
                                showError(entity.getMsg());
                            }
                        }
                    });
        }
    }

    /**
     * Cancels one dispatch. Only on success does TaskCenter remove the task identified by the
     * record id and order id pair.
     */
    public void driverCancelDispatch(final String orderId, final String drivingRecordId) {

        showLoading("加载中");

        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("drivingRecordId",drivingRecordId);

        Api.getTaskService().driverCancelDispatch(map)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {
                    @Override
                    protected void onFail(NetError error) {
                        hideLoading();
                        showError(error.getMessage());
                    }

                    @Override
                    public void onNext(ResponseEntity entity) {

                        hideLoading();

                        if (entity.isSuccess()) {
                            TaskCenter.getInstance().removeTask(drivingRecordId, orderId);
                        } else {
                            showError(entity.getMsg());
                        }
                    }
                });
    }

    /**
     * Turns a YY record into the unfinished record. The YY entry is then removed by index through
     * TaskCenter's own list, which is why notifyYYListeners has to be called by hand.
     */
    public void startYYRecord(final String drivingRecordId) {

        showLoading("加载中");

        HashMap<String, String> map = new HashMap<>();
        map.put("drivingRecordId", drivingRecordId);

        Api.getTaskService().startYYRecord(map)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {
                    @Override
                    protected void onFail(NetError error) {
                        hideLoading();
                        showError(error.getMessage());
                    }

                    @Override
                    public void onNext(ResponseEntity entity) {

                        hideLoading();

                        if (entity.isSuccess()) {

                            DrivingRecord drivingRecord = entity.pareToObject("drivingRecord", DrivingRecord.class);

                            TaskCenter.getInstance().setUnfinishedDrivingRecord(drivingRecord);
                            int i = TaskCenter.getInstance().indexOfYYDrivingRecord(drivingRecordId);
                            // A negative index means the record is no longer in the YY list, so
                            // nothing is removed or notified.
                            if(i >= 0) {
                                TaskCenter.getInstance().getYYDrivingRecords().remove(i);
                                TaskCenter.getInstance().notifyYYListeners();
                            }

                        } else {
                            showError(entity.getMsg());

                            // On ERROR_DATA_CHANGED the local YY entry is dropped the same way, so
                            // the driver is not offered a record the server has already changed.
                            if(entity.getBizCode() == ResponseEntity.ERROR_DATA_CHANGED) {
                                int i = TaskCenter.getInstance().indexOfYYDrivingRecord(drivingRecordId);
                                if(i >= 0) {
                                    TaskCenter.getInstance().getYYDrivingRecords().remove(i);
                                    TaskCenter.getInstance().notifyYYListeners();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Republishes whatever TaskCenter now holds, including null, so the view mirrors TaskCenter
     * rather than any one request.
     */
    @Override
    public void onUnfinishedTaskChanged() {
        getDrivingRecordChangeData().setValue(TaskCenter.getInstance().getUnfinishedDrivingRecord());
    }

    @Override
    public void onYYTaskChanged() {

        // The empty check comes first because get(0) on an empty list would throw. For example, a
        // list of three records publishes only its first entry.
        if(TaskCenter.getInstance().getYYDrivingRecords().isEmpty()) {
            getPlanTaskChangeData().setValue(null);
        } else {
            getPlanTaskChangeData().setValue(TaskCenter.getInstance().getYYDrivingRecords().get(0));
        }
    }

    /**
     * LiveData.setValue must run on the main thread, so the public methods and the subscriber
     * callbacks that reach these helpers must run there too.
     */
    private void showLoading(String msg) {
        getLoadingEntity().setValue(new LoadingEntity(true, msg));
    }

    /**
     * Hiding passes an empty message, because only the flag matters once loading ends.
     */
    private void hideLoading() {
        getLoadingEntity().setValue(new LoadingEntity(false, ""));
    }

    private void showError(String msg) {
        getErrorMsg().setValue(msg);
    }
}
