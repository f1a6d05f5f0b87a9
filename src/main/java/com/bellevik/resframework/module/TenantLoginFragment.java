/*
 * Login screen for tenant accounts. It checks the typed account and password, asks LoginViewModel
 * to log in, and reacts to each loginResponse value. A response without a tenant id leads to
 * tenant selection: this is automatic for one sub-account, or done through a menu dialog for
 * several. Either way it calls selectTenant, which publishes a second response. A response with a
 * tenant id opens the target fragment named in the arguments, which also supply the user type sent
 * as the login type.
 */
package com.bellevik.resframework.module;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.bellevik.resframework.R;
import com.bellevik.resframework.entity.LoginEntity;
import com.bellevik.resframework.entity.LoginResponse;
import com.bellevik.resframework.entity.UserSubAccount;
import com.bellevik.resframework.utils.LoginCacheUtil;
import com.bellevik.resframework.utils.ToastUtil;
import com.bellevik.resframework.widget.dialog.LoadingMini;
import com.jalvivik.acore.utils.ObjectUtil;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.awidget.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class TenantLoginFragment extends QMUIFragment implements View.OnClickListener {
    private EditText editAccount;
    private EditText editPassword;
    private CheckBox checkAuto;
    private ImageView btnSwitch;
    private View view;
    /**
     * Flipped after every btnSwitch click, once the input type has been changed.
     */
    private boolean editPasswordState = false;//false为隐藏，true为显示

    /**
     * Built from a class name in the arguments. When no name is given it stays null, and a
     * completed login then leaves this screen open.
     */
    private QMUIFragment targetFragment;
    private LoginViewModel loginViewModel;
    /**
     * Sent as the login type. While it is empty, login() returns without a request or a message.
     */
    private String userType = "";

    @Override
    protected View onCreateView() {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tenant_login, null);
        initView();

        // The fragment must be created with arguments. The default values only cover missing keys.
        String strClass = getArguments().getString("targetFragment", "");
        if (!StringUtil.isEmpty(strClass)) {
            targetFragment = (QMUIFragment) ObjectUtil.instanceObject(strClass);
        }
        userType = getArguments().getString("userType", "");
        return view;
    }

    private void initView() {

        editAccount = (EditText) view.findViewById(R.id.editAccount);
        editPassword = (EditText) view.findViewById(R.id.editPassword);
        checkAuto = view.findViewById(R.id.checkAuto);
        btnSwitch = (ImageView) view.findViewById(R.id.btnSwitch);
        btnSwitch.setOnClickListener(this);

        QMUIRoundButton btnLogin = view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        //显示缓存里的账号
        LoginEntity loginEntity = LoginCacheUtil.getLoginCache();
        if (loginEntity != null) {
            // A cached entity with a null user name fills the account field with an empty string.
            String username = loginEntity.getUserName() == null ? "" : loginEntity.getUserName();
            setAccount(username);
        }

        // The ViewModel is scoped to this fragment. The observer is tied to this fragment's
        // lifecycle, so only its active state receives responses.
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        loginViewModel.getLoginResponse().observe(this, new Observer<LoginResponse>() {
            @Override
            public void onChanged(LoginResponse loginResponse) {
                /**
                 *1. 没有租户id时：无租户则提示；只有一个租户则用该租户进行登录；
                 *2. 有租户id时，进入目标页面;
                 */
                if (loginResponse != null) {
                    // With no tenant id, a tenant must still be chosen. With exactly one
                    // sub-account it is selected, with two or more the user picks one, and the
                    // second response, now carrying the tenant id, lands in the else branch.
                    if (StringUtil.isEmpty(loginResponse.getLoginEntity().getTenantId())) {
                        //用户无租户可供选择
                        if (loginResponse.getUser().getSubAccounts().isEmpty()) {
                            // A login with no sub-accounts ends here. The indicator is hidden
                            // because no selectTenant call follows.
                            ToastUtil.show("你还没有绑定服务商");
                            LoadingMini.getInstance().hideLoading();
                            return;
                        }

                        //如果只有一个租户,用该一个租户进行登录
                        if (loginResponse.getUser().getSubAccounts().size() == 1) {
                            // With exactly one sub-account, its tenant id is copied onto the
                            // entity and sent. The indicator shown by login() stays up until the
                            // tenant response arrives.
                            LoginEntity loginEntity = loginResponse.getLoginEntity();
                            UserSubAccount subAccount = loginResponse.getUser().getSubAccounts().get(0);
                            loginEntity.setTenantId(subAccount.getTenantId());

                            loginViewModel.selectTenant(loginEntity);
                        } else {
                            //多个租户时由用户选择
                            LoadingMini.getInstance().hideLoading();
                            final LoginEntity loginEntity = loginResponse.getLoginEntity();
                            // The menu labels are the raw tenant ids, and which indexes the same
                            // array. For example, tapping the second item sends tenantIds[1].
                            final String[] tenantIds = new String[loginResponse.getUser().getSubAccounts().size()];
                            for (int i = 0; i < tenantIds.length; i++) {
                                tenantIds[i] = loginResponse.getUser().getSubAccounts().get(i).getTenantId();
                            }
                            new QMUIDialog.MenuDialogBuilder(getActivity()).addItems(tenantIds, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    loginEntity.setTenantId(tenantIds[which]);
                                    // The indicator is shown again because it was hidden before
                                    // the dialog opened.
                                    LoadingMini.getInstance().showLoading("正在登陆...");
                                    loginViewModel.selectTenant(loginEntity);
                                }
                            }).create().show();
                        }
                    } else {
                        //有租户id
                        LoadingMini.getInstance().hideLoading();
                        // Without a target fragment, only the indicator is hidden and this screen
                        // stays open.
                        if (targetFragment != null) {
                            startFragmentAndDestroyCurrent(targetFragment, false);
                        }

                    }
                } else {
                    //登录失败
                    LoadingMini.getInstance().hideLoading();
                }
            }
        });
    }


    //登录验证
    private void login() {
        String account = editAccount.getText().toString().trim();
        String password = editPassword.getText().toString().trim();
        boolean autoLogin = checkAuto.isChecked();

        // Checks run in order: account, then password, then user type. The last check fails
        // without showing any message.
        if (StringUtil.IsEmptyOrNullString(account)) {
            ToastUtil.show(getContext(), "请输入账号");
            return;
        }
        if (StringUtil.IsEmptyOrNullString(password)) {
            ToastUtil.show(getContext(), "请输入密码");
            return;
        }
        if (StringUtil.isEmpty(userType)) {
            return;
        }

        // Shown before the request. The observer hides it on failure, on no tenant, when the menu
        // opens, or when the final tenant response arrives.
        LoadingMini.getInstance().showLoading("正在登陆...");

        loginViewModel.login(account, password, autoLogin, userType);

    }

    private void setAccount(String account) {
        if (editAccount != null) {
            editAccount.setText(account);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSwitch) {
            if (!editPasswordState) {
                //设置EditText文本为可见的
                editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                Editable etable = editPassword.getText();
                Selection.setSelection(etable, etable.length());
                btnSwitch.setImageResource(R.drawable.eye_login);
            } else {
                //设置EditText文本为隐藏的
                editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                Editable etable = editPassword.getText();
                Selection.setSelection(etable, etable.length());
                btnSwitch.setImageResource(R.drawable.eyeclose_login);
            }
            // Flipped after the branch, so each branch acts on the state from before the click.
            editPasswordState = !editPasswordState;
        } else if (id == R.id.btnLogin) {
            login();
        }
    }


}
