/*
 * A password-change form built from an inflated layout holding three text fields and a change
 * button. Clicking the button runs checkData, and only when it passes are the old password and
 * both new entries handed to the listener registered through setOnChangeClickLisenter. Validation
 * problems are shown as toasts and stop the click there; nothing is sent anywhere from this view
 * itself.
 */
package com.bellevik.taxidriver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bellevik.resframework.utils.ToastUtil;
import com.bellevik.taxidriver.R;
import com.jalvivik.acore.utils.StringUtil;

public class ViewChangePwd extends LinearLayout {
    /**
     * Optional; when null, a valid submission is checked and then silently dropped.
     */
    private OnChangeClickInterface mOnChangeClickInterface;

    private Context mContext;

    public void setOnChangeClickLisenter(OnChangeClickInterface onChangeClickInterface) {
        mOnChangeClickInterface = onChangeClickInterface;
    }

    private EditText oldPwd;
    private EditText pwd1;
    private EditText pwd2;

    public ViewChangePwd(Context context) {
        super(context);
    }

    /**
     * Inflates view_change_pwd directly into this layout (attach true), so initView can only find
     * the child views after that call. It also stores the context used for toasts.
     */
    public ViewChangePwd(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_change_pwd, this, true);
        initView();
    }

    public ViewChangePwd(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView() {
        oldPwd = findViewById(R.id.oldPwd);
        pwd1 = findViewById(R.id.pwd1);
        pwd2 = findViewById(R.id.pwd2);
        ((Button) findViewById(R.id.btnChange)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkData()) {
                    return;
                }
                if (mOnChangeClickInterface != null) {
                    mOnChangeClickInterface.onChangeClick(oldPwd.getText().toString(), pwd1.getText().toString(), pwd2.getText().toString());
                }
            }
        });
    }

    /**
     * Checks in order and stops at the first failure: old password blank, new password blank, then
     * the two new entries differing. Blank and equality checks use trimmed text, so " abc" and
     * "abc" count as matching, but the listener still receives the untrimmed strings.
     */
    private boolean checkData() {
        if (StringUtil.isBlank(oldPwd.getText().toString().trim())) {
            ToastUtil.show(mContext, "原密码不能为空！");
            return false;
        }
        if (StringUtil.isBlank(pwd1.getText().toString().trim())) {
            ToastUtil.show(mContext, "新密码不能为空！");
            return false;
        }
        if (!pwd1.getText().toString().trim().equals(pwd2.getText().toString().trim())) {
            ToastUtil.show(mContext, "两次密码输入不一致！");
            return false;
        }
        return true;
    }

    public interface OnChangeClickInterface {
        void onChangeClick(String oldPwd, String pwd1, String pwd2);
    }
}
