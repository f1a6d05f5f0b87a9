/*
 * Drives the order-grabbing screen: findByIdForDriver fetches one order and driverCreate grabs it,
 * and each shows a loading state before its request and hides it when a reply or a failure
 * arrives. A successful grab merges the returned driving record and dispatch into the shared
 * TaskCenter instance before the success flag is published, so observers reacting to that flag
 * already find the new task there. Each call that writes LiveData is wrapped in a try that
 * discards any exception, so one failed write does not stop the rest of the reply handling.
 */
package com.bellevik.taxidriver.module.snatch;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.bellevik.resframework.entity.Dispatch;
import com.bellevik.resframework.entity.DrivingRecord;
import com.bellevik.resframework.entity.TravelOrder;
import com.bellevik.resframework.net.ResponseEntity;
import com.bellevik.taxidriver.entity.LoadingEntity;
import com.bellevik.taxidriver.module.task.TaskCenter;
import com.bellevik.taxidriver.net.Api;
import com.jalvivik.acore.net.http.ApiSubscriber;
import com.jalvivik.acore.net.http.NetError;
import com.jalvivik.acore.net.http.XApi;

import java.util.HashMap;
import java.util.List;

/**
 * Publishes state through LiveData for observers: loading, error text, the fetched order and a
 * success flag. A failed request (onFail) only hides the loading.
 */
public class SnatchViewModel extends ViewModel {
    /**
     * Carries a LoadingEntity built by showLoading (true plus the given message) or by hideLoading
     * (false with an empty message).
     */
    private MutableLiveData<LoadingEntity> loadingEntity = new MutableLiveData<>();
    private MutableLiveData<String> errorMsg = new MutableLiveData<>();
    private MutableLiveData<TravelOrder> travelOrderChangeData = new MutableLiveData<>();
    /**
     * Only ever set to true, and only after a grab reply succeeds and TaskCenter has been updated;
     * nothing in this class sets it to false.
     */
    private MutableLiveData<Boolean> isSnatchSuccess = new MutableLiveData<>();

    public MutableLiveData<LoadingEntity> getLoadingEntity() {
        return loadingEntity;
    }

    public MutableLiveData<String> getErrorMsg() {
        return errorMsg;
    }

    public MutableLiveData<TravelOrder> getTravelOrderChangeData() {
        return travelOrderChangeData;
    }

    public MutableLiveData<Boolean> getIsSnatchSuccess() {
        return isSnatchSuccess;
    }

    /**
     * Fetches one order by id. A successful reply is parsed from its travelOrder field and
     * published to travelOrderChangeData. A failed reply publishes the server's message as the
     * error. A request failure only hides the loading, with no error text.
     */
    public void findByIdForDriver(String orderId) {
        try {
            // LiveData.setValue throws when called off the main thread; the catch keeps such an
            // exception from aborting the request that follows.
            showLoading("加载中");
        }catch (Exception e){
            // ignore
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        Api.getTaskService()
                .findByIdForDriver(params)
                .compose(XApi.<ResponseEntity>getApiTransformer())
                .compose(XApi.<ResponseEntity>getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {
                    @Override
                    protected void onFail(NetError error) {
                        try {
                            hideLoading();
                        }catch (Exception e){
                            // ignore
                        }
                    }

                    @Override
                    public void onNext(ResponseEntity responseEntity) {
                        try {
                            hideLoading();
                        }catch (Exception e){
                            // ignore
                        }
                        if (responseEntity.isSuccess()) {
                            TravelOrder travelOrder = responseEntity.pareToObject("travelOrder", TravelOrder.class);
                            try {
                                getTravelOrderChangeData().setValue(travelOrder);
                            }catch (Exception e){
                                // ignore
                            }
                        } else {
                            try {
                                showError(responseEntity.getMsg());
                            }catch (Exception e){
                                // ignore
                            }
                        }
                    }
                });
    }

    /**
     * 抢单操作，成功后将所得班次及派单写入 TaskCenter
     * @param orderId
     */
    public void driverCreate(String orderId) {
        try {
            showLoading("加载中");
        }catch (Exception e){
            // ignore
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        Api.getTaskService().driverCreate_CQCZ(params)
                .compose(XApi.<ResponseEntity>getApiTransformer())
                .compose(XApi.<ResponseEntity>getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {
                    @Override
                    protected void onFail(NetError error) {
                        try {
                            hideLoading();
                        }catch (Exception e){
                            // ignore
                        }
                    }

                    @Override
                    public void onNext(ResponseEntity responseEntity) {
                        try {
                            hideLoading();
                        }catch (Exception e){
                            // ignore
                        }
                        if (responseEntity.isSuccess()) {
                            DrivingRecord drivingRecord = responseEntity.pareToObject("drivingRecord", DrivingRecord.class);
                            Dispatch dispatch = responseEntity.pareToObject("dispatch", Dispatch.class);
                            // The returned dispatch is attached to the returned record first, so
                            // whichever branch below stores this record keeps the new dispatch
                            // with it.
                            drivingRecord.getDispatches().add(dispatch);
                            // 如果抢单成功，则需要向 TaskCenter 添加一个新接的班次
                            if (drivingRecord.getState().equals(10)) {
                                // 如果是预约班次
                                List<DrivingRecord> yyDrivingRecords = TaskCenter.getInstance().getYYDrivingRecords();
                                boolean foundSame = false;
                                // Records are matched by DrivingRecord.equals. A matching record
                                // that lacks the dispatch gets it, has its passenger count
                                // recomputed, triggers one YY notification, and the loop stops. A
                                // match that already holds the dispatch changes nothing, and
                                // because foundSame is set the record is not appended again.
                                for (DrivingRecord ydr : yyDrivingRecords) {
                                    if (!ydr.equals(drivingRecord)) {
                                        continue;
                                    }
                                    foundSame = true;
                                    if (ydr.getDispatches().contains(dispatch)) {
                                        continue;
                                    }
                                    ydr.getDispatches().add(dispatch);
                                    TaskCenter.getInstance().updateDrivingRecordHasPassenger(ydr);
                                    TaskCenter.getInstance().notifyYYListeners();
                                    break;
                                }
                                // No equal record was held, so the returned record, already
                                // carrying its dispatch, is appended; its passenger count stays as
                                // the server sent it.
                                if (foundSame == false) {
                                    yyDrivingRecords.add(drivingRecord);
                                    TaskCenter.getInstance().notifyYYListeners();
                                }
                            } else {
                                // 如果是其他任务
                                DrivingRecord record = TaskCenter.getInstance().getUnfinishedDrivingRecord();
                                // The dispatch is merged in only when the held unfinished record
                                // equals the returned one; if the dispatch is already there,
                                // nothing is recomputed or notified. Otherwise the returned record
                                // replaces the held one, including when none was held, and
                                // setUnfinishedDrivingRecord does the notifying.
                                if (record != null && record.equals(drivingRecord)) {
                                    if (!record.getDispatches().contains(dispatch)) {
                                        record.getDispatches().add(dispatch);
                                        TaskCenter.getInstance().updateUnfinishedDrivingRecordHasPassenger();
                                        TaskCenter.getInstance().notifyUnfinishedListeners();
                                    }
                                } else {
                                    TaskCenter.getInstance().setUnfinishedDrivingRecord(drivingRecord);
                                }
                            }
                            // Published after TaskCenter is updated, so an observer that reads
                            // TaskCenter on this signal sees the grabbed task.
                            try {
                                getIsSnatchSuccess().setValue(true);
                            }catch (Exception e){
                                // ignore
                            }
                        } else {
                            try {
                                showError(responseEntity.getMsg());
                            }catch (Exception e){
                                // ignore
                            }
                        }
                    }
                });
    }

    /**
     * Uses setValue, not postValue: active observers receive the value synchronously, which
     * requires the caller to be on the main thread.
     */
    private void showLoading(String message) {
        getLoadingEntity().setValue(new LoadingEntity(true, message));
    }

    private void hideLoading() {
        getLoadingEntity().setValue(new LoadingEntity(false, ""));
    }

    private void showError(String message) {
        getErrorMsg().setValue(message);
    }
}
