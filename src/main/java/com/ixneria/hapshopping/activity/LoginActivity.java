/*
 * Login screen that takes a phone number and password and posts them to the deliverer login
 * endpoint. On a success reply it saves the returned ticket and user in SMApp and UserStore, then
 * opens MainActivity. ininlayout wires the views. The watcher shows the clear button re_right only
 * while the account field holds non-blank text, and that button empties the field. A progress
 * dialog covers the request and is hidden in each callback, and on any failure the user stays on
 * this screen and sees a toast.
 */
package com.ixneria.hapshopping.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonSyntaxException;
import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.model.LoginContentModel;
import com.ixneria.hapshopping.model.LoginResultModel;
import com.ixneria.hapshopping.model.UserModel;
import com.ixneria.hapshopping.store.UserStore;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivityForProgressDialog implements View.OnClickListener{
    private static final String TAG="Login";
    private EditText account;
    private EditText password;
    private RelativeLayout re_right;

    @Override
    public void ininlayout() {
        account = (EditText) findViewById(R.id.account);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.btn_sure).setOnClickListener(this);
        re_right = (RelativeLayout) findViewById(R.id.re_right);
        account.addTextChangedListener(watcher);
        re_right.setOnClickListener(this);
    }

    /**
     * Example: typing "  " trims to empty, so re_right is hidden; typing "1" shows it. Visibility
     * is set only when it differs from the current state.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString().trim())){
                if (re_right!=null&&re_right.getVisibility()!=View.VISIBLE){
                    re_right.setVisibility(View.VISIBLE);
                }
            }else{
                if (re_right!=null&&re_right.getVisibility()!=View.GONE){
                    re_right.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public int getConentLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.re_right:
                // Clearing the text fires the watcher, which then hides re_right.
                account.setText("");
                break;
            case R.id.btn_sure:
                // Both fields are trimmed, so input of only spaces counts as empty. The phone is
                // checked before the password, so only one toast appears per tap.
                String phone = account.getText().toString().trim();
                if (TextUtils.isEmpty(phone)){
                    Toast("手机号不能为空");
                }else{
                    String pwd = password.getText().toString().trim();
                    if (TextUtils.isEmpty(pwd)){
                        Toast("密码不能为空");
                    }else{
                        showProgressDialog("正在登录...",true);
                        checkLogin(phone,pwd);
                    }
                }
                break;
        }
    }

    private void checkLogin(final String account,final String passwd){
        // Cancels a login still in flight, so a repeated tap sends only the latest credentials.
        SMApp.getHttpQueue().cancelAll(TAG);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.delivery-app.example/appapi.php?c=Deliver&a=Login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden first, so the dialog closes on every reply path, including a parse
                // failure.
                hideProgressDialog();
                LoginContentModel model;
                try {
                    // Gson throws JsonSyntaxException on malformed JSON and returns null for an
                    // empty body. The null branch below reports that case as a wrong name or
                    // password.
                    model = SMApp.gson.fromJson(response, LoginContentModel.class);
                } catch (JsonSyntaxException e) {
                    Toast("登录失败！");
                    return;
                }
                if (model!=null){
                    // Same success test as the launcher's ticket check. On any other reply, the
                    // server's message is shown as the toast.
                    if (model.getErrorCode() == 0&& model.getErrorMsg()!=null && model.getErrorMsg().equals("success")){
                        storeUser(model.getResult());
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        Toast(model.getErrorMsg());
                    }

                }else{
                    Toast("用户名或密码错误!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("http","error==>"+error);
                hideProgressDialog();
                Toast("登录失败！");
            }
        }

            ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Device-Id",SMApp.getInstance().deviceUuid);
                if (!TextUtils.isEmpty(SMApp.getInstance().ticket)){
                    map.put("ticket",SMApp.getInstance().ticket);
                }
                // The SMApp ticket is sent when one is held, and the phone and pwd fields carry
                // the trimmed input.
                map.put("app_type","2");
                map.put("phone",account);
                map.put("pwd",passwd);

                return map;
            }


        };
        stringRequest.setTag(TAG);
        SMApp.getHttpQueue().add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps a late reply from touching the dialog or starting MainActivity after
        // this screen is destroyed.
        SMApp.getHttpQueue().cancelAll(TAG);
        super.onDestroy();
    }

    /**
     * Same as the launcher's version: SMApp.ticket is updated for any non-null result, while
     * UserStore is written only when a user object is present.
     */
    private void storeUser(LoginResultModel model) {
        if (model != null) {
            UserStore store = new UserStore(getApplicationContext());
            UserModel userModel = model.getUser();
            SMApp.ticket = model.getTicket();
            if (userModel != null) {
                store.putString("uid", userModel.getUid());
                store.putString("name", userModel.getName());
                store.putString("phone", userModel.getPhone());
                store.putInt("status", userModel.getStatus());
                store.putString("ticket",model.getTicket());
                store.commit();
            }
        }
    }
}
