/*
 * Lets a logged-in driver change the password. The view is inflated once and reused; on a later
 * onCreateView it is detached from its old parent before being returned. initView sets up the top
 * bar with a back button and hooks ViewChangePwd's change callback. That callback shows a loading
 * dialog and sends the old password and both new entries to resetPassword. On success, auto-login
 * is turned off in the cached login entity, so the next launch goes to the login screen, and the
 * screen closes by a back press; the loading dialog is hidden on every outcome.
 */
package com.bellevik.taxidriver.module.pwd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellevik.resframework.BaseSettings;
import com.bellevik.resframework.entity.LoginEntity;
import com.bellevik.resframework.net.ResponseEntity;
import com.bellevik.resframework.utils.LoginCacheUtil;
import com.bellevik.resframework.utils.ToastUtil;
import com.bellevik.resframework.widget.dialog.LoadingMini;
import com.bellevik.taxidriver.R;
import com.bellevik.taxidriver.net.Api;
import com.bellevik.taxidriver.widget.ViewChangePwd;
import com.jalvivik.acore.net.http.ApiSubscriber;
import com.jalvivik.acore.net.http.NetError;
import com.jalvivik.acore.net.http.XApi;
import com.jalvivik.awidget.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.HashMap;
import java.util.Map;

public class ChangePwdFragment extends QMUIFragment {
    private QMUITopBar topbar;
    /**
     * Kept across view recreation, so the listeners set in initView are attached only once.
     */
    View rootView;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected View onCreateView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_change_pwd, null);
            initView();
        } else {
            // A View can have only one parent, and attaching it again while it still has its old
            // one would throw, so it is removed first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }


        return rootView;
    }

    /**
     * 初始化View
     */
    private void initView() {
        topbar = rootView.findViewById(R.id.topbar);
        topbar.setTitle("修改密码");
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ((ViewChangePwd) rootView.findViewById(R.id.viewChangePwd)).setOnChangeClickLisenter(new ViewChangePwd.OnChangeClickInterface() {
            @Override
            public void onChangeClick(String oldPwd, String pwd1, String pwd2) {
                LoadingMini.getInstance().showLoading("正在提交数据...");

                Map<String, String> params = new HashMap<>();
                params.put("oldPwd", oldPwd);
                // Both new entries are sent unchanged; this method does not compare them.
                params.put("newPwd1", pwd1);
                params.put("newPwd2", pwd2);
                Api.getDriverService().resetPassword(params)
                        .compose(XApi.<ResponseEntity>getApiTransformer())
                        .compose(XApi.<ResponseEntity>getScheduler())
                        .subscribe(new ApiSubscriber<ResponseEntity>() {
                            @Override
                            protected void onFail(NetError error) {
                                // Only the loading dialog is cleared on failure; no toast is shown
                                // here.
                                LoadingMini.getInstance().hideLoading();
                            }

                            @Override
                            public void onNext(ResponseEntity json) {
                                if (json.isSuccess()) {
                                    ToastUtil.show("密码修改成功，下次登录请输入新密码");

                                    // Reads the entity from the stored login response, so this
                                    // screen relies on a login having completed.
                                    LoginEntity loginEntity = BaseSettings.getInstance().getLoginResponse().getLoginEntity();
                                    loginEntity.setAutoLogin(false);
                                    LoginCacheUtil.setLoginCache(loginEntity);

                                    getActivity().onBackPressed();
                                } else {
                                    // Shows the server's message, and the screen stays open for
                                    // another try.
                                    ToastUtil.show(json.getMsg());
                                }

                                // Runs after either branch; on success it comes after
                                // onBackPressed.
                                LoadingMini.getInstance().hideLoading();
                            }
                        });
            }
        });
    }
}
