/*
 * Drives the execution of the current driving record and its dispatches: each user action becomes
 * a call to the task service, and the reply updates the shared TaskCenter state and the LiveData
 * streams the screen observes. Every action follows one pattern: show loading, build a
 * string-keyed parameter map, run the request through the XApi transformers, hide loading on any
 * reply, then either update state or publish an error message. Dispatches are found by id in
 * TaskCenter's unfinished list and changed in place, so every holder of those instances sees the
 * new state. Record changes reach drivingRecordChangeData only after startTaskCenterListener has
 * registered the model.
 */
package com.bellevik.taxidriver.module.task.execute;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Handler;

import com.bellevik.resframework.entity.Dispatch;
import com.bellevik.resframework.entity.DrivingRecord;
import com.bellevik.resframework.net.ResponseEntity;
import com.bellevik.taxidriver.entity.LoadingEntity;
import com.bellevik.taxidriver.module.task.TaskCenter;
import com.bellevik.taxidriver.net.Api;
import com.jalvivik.acore.net.http.ApiSubscriber;
import com.jalvivik.acore.net.http.NetError;
import com.jalvivik.acore.net.http.XApi;

import java.util.HashMap;

public class ExecuteViewModel extends ViewModel implements TaskCenter.TaskCenterListener {

    //界面状态
    private MutableLiveData<LoadingEntity> loadingEntity = new MutableLiveData<>();
    /**
     * Holds network error messages and the messages of unsuccessful server replies; setValue
     * notifies observers even when the same text is set twice in a row.
     */
    private MutableLiveData<String> errorMsg = new MutableLiveData<>();

    //用户交互后，影响 页面的 事件
    private MutableLiveData<DrivingRecord> drivingRecordChangeData = new MutableLiveData<>();
    /**
     * Set to true after a successful stop and never reset here, so a newly attached observer
     * receives true again as LiveData redelivers its last value.
     */
    private MutableLiveData<Boolean> needBack = new MutableLiveData<>();
    /**
     * Carries the same Dispatch instance held in TaskCenter's list, not a copy, after its execute
     * state has been changed.
     */
    private MutableLiveData<Dispatch> travelOrderChangeData = new MutableLiveData<>();

    /**********************************************************************************************/
    public MutableLiveData<LoadingEntity> getLoadingEntity() {
        return loadingEntity;
    }

    public MutableLiveData<String> getErrorMsg() {
        return errorMsg;
    }

    public MutableLiveData<DrivingRecord> getDrivingRecordChangeData() {
        return drivingRecordChangeData;
    }

    public MutableLiveData<Boolean> getNeedBack() {
        return needBack;
    }

    public MutableLiveData<Dispatch> getTravelOrderChangeData() {
        return travelOrderChangeData;
    }

    /**********************************************************************************************/
    public void startTaskCenterListener() {
        // Without this call, drivingRecordChangeData never changes; the matching removal happens
        // in onCleared.
        TaskCenter.getInstance().addListener(this);
    }

    @Override
    protected void onCleared() {
        // TaskCenter outlives the screen, so the registration ends with the model.
        TaskCenter.getInstance().removeListener(this);
    }

    /**
     * On success the record is handed to TaskCenter rather than to a LiveData field, so the screen
     * sees it only when TaskCenter calls onUnfinishedTaskChanged.
     */
    public void loadDrivingRecord(final String drivingRecordId) {
        showLoading("加载中");
        HashMap<String, String> params = new HashMap<>();
        params.put("drivingRecordId", drivingRecordId);

        Api.getTaskService()
                .findValidByDrivingIdForDriver(params)
                .compose(XApi.<ResponseEntity>getApiTransformer())
                .compose(XApi.<ResponseEntity>getScheduler())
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
                            //返回此业务码时，2秒后重新加载
                            if (entity.getBizCode() == -10000) {
                                // The Handler binds to the calling thread's Looper, so this
                                // callback must run on a thread that has one; each retry calls
                                // loadDrivingRecord again, shows loading anew and waits another
                                // 2000 ms if the same code returns, with no retry count.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadDrivingRecord(drivingRecordId);
                                    }
                                }, 2000);
                            } else {
                                // Called right after hideLoading, this puts the loading state back
                                // with the server message as its text, so a refused load keeps the
                                // screen in the loading state instead of reporting through
                                // errorMsg.
                                showLoading(entity.getMsg());
                            }
                        }
                    }
                });
    }

    //结束行程
    public void stop(String drivingRecordId) {
        showLoading("正在提交...");
        HashMap<String, String> params = new HashMap<>();
        params.put("drivingRecordId", drivingRecordId);

        Api.getTaskService()
                .stop_CQCZ(params)
                .compose(XApi.<ResponseEntity>getApiTransformer())
                .compose(XApi.<ResponseEntity>getScheduler())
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
                            // The record is cleared in TaskCenter before needBack is published, so
                            // anything reading TaskCenter while the screen closes finds no
                            // unfinished record.
                            TaskCenter.getInstance().setUnfinishedDrivingRecord(null);
                            getNeedBack().setValue(true);
                        } else {
                            showError(entity.getMsg());
                        }
                    }
                });
    }

    //拒绝执行
    public void driverCancelDispatch(final String orderId, final String drivingRecordId) {
        showLoading("加载中");
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("drivingRecordId", drivingRecordId);

        Api.getTaskService()
                .driverCancelDispatch(params)
                .compose(XApi.<ResponseEntity>getApiTransformer())
                .compose(XApi.<ResponseEntity>getScheduler())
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
                            // Both ids are passed so TaskCenter can drop the matching task; no
                            // LiveData is set here, and any screen update comes through the
                            // TaskCenter listener.
                            TaskCenter.getInstance().removeTask(drivingRecordId, orderId);
                        } else {
                            showError(entity.getMsg());
                        }
                    }
                });
    }

    //出发
    public void arriveFromLocal(final String dispatchId) {
        showLoading("正在提交...");
        HashMap<String, String> params = new HashMap<>();
        params.put("dispatchId", dispatchId);

        Api.getTaskService()
                .arriveFromLocal(params)
                .compose(XApi.<ResponseEntity>getApiTransformer())
                .compose(XApi.<ResponseEntity>getScheduler())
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
                            // If no id matches, or the record was cleared meanwhile, nothing is
                            // published.
                            for (Dispatch dispatch : TaskCenter.getInstance().getUnfinishedDispatches()) {
                                if (dispatch.getId().equals(dispatchId)) {
                                    // The new state is written on the shared instance, so
                                    // TaskCenter holds 30 without any further notification; only
                                    // travelOrderChangeData announces the change.
                                    dispatch.setExecuteState(30);
                                    getTravelOrderChangeData().setValue(dispatch);
                                    return;
                                }
                            }
                        } else {
                            showError(entity.getMsg());
                        }
                    }
                });
    }

    /**
     * Changes the order's charge type and, on success, chains into driverConfirmOnBoard for the
     * same dispatch.
     */
    public void updateOrderChargeType(final String dispatchId, final int chargeType) {
        Dispatch choosedDispatch = null;
        // The lookup happens before any request, so an id missing from the unfinished list
        // produces an error and no network call.
        for (Dispatch dispatch : TaskCenter.getInstance().getUnfinishedDispatches()) {
            if (dispatch.getId().equals(dispatchId)) {
                choosedDispatch = dispatch;
                break;
            }
        }

        if (choosedDispatch == null) {
            showError("未选中有效订单");
            return;
        }

        showLoading("正在提交...");
        HashMap<String, String> params = new HashMap<>();
        // The service is keyed by the dispatch's orderId, not by dispatchId; chargeType goes as a
        // decimal string, for example 1 becomes "1".
        params.put("orderId", choosedDispatch.getOrderId());
        params.put("chargeType", "" + chargeType);

        Api.getTaskService()
                .updateOrderChargeType(params)
                .compose(XApi.<ResponseEntity>getApiTransformer())
                .compose(XApi.<ResponseEntity>getScheduler())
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
                            // Only charge type 1 marks the order as paid locally; that flag later
                            // decides in arriveToLocal whether the dispatch is removed at
                            // drop-off.
                            if (chargeType == 1) {
                                for (Dispatch dispatch : TaskCenter.getInstance().getUnfinishedDispatches()) {
                                    if (dispatch.getId().equals(dispatchId)) {
                                        dispatch.getOrderInfo().setIsConfirmPay(true);
                                        break;
                                    }
                                }
                            }

                            // Boarding is confirmed only after the charge type is accepted; each
                            // request shows and hides its own loading state, so loading is briefly
                            // hidden between the two calls.
                            driverConfirmOnBoard(dispatchId);
                        } else {
                            showError(entity.getMsg());
                        }
                    }
                });
    }

    //点击上车
    public void driverConfirmOnBoard(final String dispatchId) {
        showLoading("正在提交...");
        HashMap<String, String> params = new HashMap<>();
        params.put("dispatchId", dispatchId);

        Api.getTaskService()
                .driverConfirmOnBoard(params)
                .compose(XApi.<ResponseEntity>getApiTransformer())
                .compose(XApi.<ResponseEntity>getScheduler())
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
                            for (Dispatch dispatch : TaskCenter.getInstance().getUnfinishedDispatches()) {
                                if (dispatch.getId().equals(dispatchId)) {
                                    // Same in-place update as the departure step, here to 40; if
                                    // the id is no longer in the list, nothing is published.
                                    dispatch.setExecuteState(40);
                                    getTravelOrderChangeData().setValue(dispatch);
                                    return;
                                }
                            }
                        } else {
                            showError(entity.getMsg());
                        }
                    }
                });
    }

    //点击下车
    public void arriveToLocal(final String dispatchId) {
        showLoading("正在提交...");
        HashMap<String, String> params = new HashMap<>();
        params.put("dispatchId", dispatchId);

        Api.getTaskService()
                .arriveToLocal(params)
                .compose(XApi.<ResponseEntity>getApiTransformer())
                .compose(XApi.<ResponseEntity>getScheduler())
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
                            for (Dispatch dispatch : TaskCenter.getInstance().getUnfinishedDispatches()) {
                                if (dispatch.getId().equals(dispatchId)) {
                                    // Execute state becomes 50 while both the order state and the
                                    // dispatch state are reset to 0 on the same instance.
                                    dispatch.setExecuteState(50);
                                    dispatch.getOrderInfo().setState(0);
                                    dispatch.setState(0);

                                    // The record is updated before the dispatch is published, so
                                    // observers reading TaskCenter at that moment already see the
                                    // drop-off reflected.
                                    TaskCenter.getInstance().updateUnfinishedDrivingRecordHasPassenger();

                                    // Published before a removal below, so the screen shows
                                    // the final state of 50 and then the record without it.
                                    getTravelOrderChangeData().setValue(dispatch);

                                    //如果是已支付的订单，直接在任务列表清除掉
                                    if (dispatch.getOrderInfo().getIsConfirmPay()) {
                                        // The return right after this removal ends the loop, so
                                        // the iterator is never advanced over the changed list;
                                        // unpaid dispatches stay in the list with state 50 until
                                        // confirmPay removes them.
                                        TaskCenter.getInstance().getUnfinishedDispatches().remove(dispatch);
                                        // The list was changed directly rather than through a
                                        // TaskCenter method, so listeners are told explicitly.
                                        TaskCenter.getInstance().notifyUnfinishedListeners();
                                    }
                                    return;
                                }
                            }
                        } else {
                            showError(entity.getMsg());
                        }
                    }
                });
    }

    //点击已付款
    public void confirmPay(final String dispatchId, final String orderId, boolean focus) {
        showLoading("正在提交...");
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("focus", String.valueOf(focus));

        Api.getTaskService()
                .confirmPay(params)
                .compose(XApi.<ResponseEntity>getApiTransformer())
                .compose(XApi.<ResponseEntity>getScheduler())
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
                            for (Dispatch dispatch : TaskCenter.getInstance().getUnfinishedDispatches()) {
                                if (dispatch.getId().equals(dispatchId)) {
                                    // As in arriveToLocal, the return after removal keeps the loop
                                    // from continuing over the changed list.
                                    TaskCenter.getInstance().getUnfinishedDispatches().remove(dispatch);
                                    TaskCenter.getInstance().notifyUnfinishedListeners();
                                    return;
                                }
                            }
                        } else {
                            if (entity.getBizCode() == 2) {
                                showError(entity.getMsg());
                            } else {
                                showError(entity.getMsg());
                            }
                        }
                    }
                });
    }

    @Override
    public void onUnfinishedTaskChanged() {
        getDrivingRecordChangeData().setValue(TaskCenter.getInstance().getUnfinishedDrivingRecord());
    }

    @Override
    public void onYYTaskChanged() {

    }

    /**********************************************************************************************/
    private void showLoading(String content) {
        // setValue must run on the main thread, so the callbacks that call these helpers must be
        // delivered there.
        getLoadingEntity().setValue(new LoadingEntity(true, content));
    }

    private void hideLoading() {
        getLoadingEntity().setValue(new LoadingEntity(false, ""));
    }

    private void showError(String content) {
        getErrorMsg().setValue(content);
    }
}
