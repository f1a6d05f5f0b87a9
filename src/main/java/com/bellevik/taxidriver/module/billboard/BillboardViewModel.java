/*
 * Holds today's driver statistics for the billboard screen in a LiveData that outlives view
 * re-creation. findTodayStatDrivingRecordForDriver requests the statistics for one service type
 * and publishes a list in every outcome: the parsed entries on success, an empty list when the
 * request or the server fails.
 */
package com.bellevik.taxidriver.module.billboard;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.bellevik.resframework.entity.DriverStatistics;
import com.bellevik.resframework.entity.ServiceTypes;
import com.bellevik.resframework.net.ResponseEntity;
import com.bellevik.taxidriver.net.Api;
import com.jalvivik.acore.net.http.ApiSubscriber;
import com.jalvivik.acore.net.http.NetError;
import com.jalvivik.acore.net.http.XApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillboardViewModel extends ViewModel{

    private MutableLiveData<List<DriverStatistics>> driverStatisticsList;

    public BillboardViewModel() {
        driverStatisticsList = new MutableLiveData<>();
    }

    public MutableLiveData<List<DriverStatistics>> getDriverStatisticsList() {
        return driverStatisticsList;
    }

    public void  findTodayStatDrivingRecordForDriver() {
        HashMap<String, String> map = new HashMap<>();
        // The service type value is sent as a decimal string.
        map.put("serviceType", ServiceTypes.ServiceType.CQCZ.getValue() + "");

        // LiveData.setValue is only allowed on the main thread, so the callbacks must arrive
        // there; keep that in mind when changing the transformers composed here.
        Api.getBillboardService().findTodayStatDrivingRecordForDriver(map)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {
                    @Override
                    protected void onFail(NetError error) {
                        getDriverStatisticsList().setValue(new ArrayList<>());
                    }

                    @Override
                    public void onNext(ResponseEntity responseEntity) {
                        // A server-side failure, like a failed request (onFail), still publishes an
                        // empty list, so observers get an update and can clear their loading state.
                        if (responseEntity.isSuccess()) {
                            // The entries are read from the "driverStatistics" key of the
                            // response.
                            List<DriverStatistics> driverStatistics = responseEntity.pareToArray("driverStatistics", DriverStatistics.class);
                            getDriverStatisticsList().setValue(driverStatistics);
                        } else {
                            getDriverStatisticsList().setValue(new ArrayList<>());
                        }
                    }
                });
    }
}
