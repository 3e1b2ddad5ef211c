/*
 * Login screen that checks the phone and password fields locally, then requests an OAuth token
 * with the password grant. On success it stores both tokens and closes the host activity. The host
 * must implement OnNewFragemntListener, which onAttach checks, and the register link calls it so
 * the host can swap in the registration screen. The forget-password link opens a separate
 * activity.
 */
package com.torbedor.registlogoin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.torbedor.login.ForgetPassword;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.ClickEffect;
import com.torbedor.shejianmall.utils.HasNetwork;
import com.torbedor.shejianmall.utils.LogUtil;
import com.torbedor.shejianmall.utils.MatcherUtil;
import com.torbedor.shejianmall.utils.UserOuth;
import com.torbedor.web.api.UserLogin;
import com.torbedor.web.modle.OauthToken;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * The host activity, set in onAttach. The register link is routed through it.
     */
    private OnNewFragemntListener mCallback;
    private Button button_denglu;
    private EditText editnum;
    private EditText editpsw;
    private TextView forget_tv;
    Context context;

    // Container Activity must implement this interface
    public interface OnNewFragemntListener {
        public void onNewFragemnt();
    }

    @Override
    public void onAttach(Activity activity) {
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            // Fails fast with a ClassCastException that names the host when the host lacks the
            // listener. This happens before super.onAttach runs.
            mCallback = (OnNewFragemntListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNewFragemntListener");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_login, null);
        // The application context is kept for toasts, including the one shown from the login
        // callback.
        context=getActivity().getApplicationContext();
        findView(view);
        return view;
    }

    private void findView(View view) {
        // 到注册界面
        TextView bt_open = (TextView) view.findViewById(R.id.swicth_tv);
        bt_open.setOnClickListener(this);
        editnum = (EditText) view.findViewById(R.id.denglu_edit_usernum);
        editpsw = (EditText) view.findViewById(R.id.denglu_edit_userpsw);
        forget_tv = (TextView) view.findViewById(R.id.forget_tv);
        button_denglu = (Button) view.findViewById(R.id.denglu_button_denglu);
        button_denglu.setOnClickListener(this);
        forget_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.denglu_button_denglu:
                boolean net = HasNetwork.isNetworkAvailable(getActivity());
                // The click effect runs on every press, even when a check below rejects it.
                ClickEffect.clickCffect(button_denglu);
                // The checks run in order: network, empty phone, empty password, then phone
                // format. Each failure shows a toast and leaves the switch before any request is
                // sent.
                if (!net) {
                    Toast.makeText(context, "亲，您没开网哦", Toast.LENGTH_SHORT).show();
                    break;
                }
                String usernum = editnum.getText().toString();
                String userpsw = editpsw.getText().toString();
                if (TextUtils.isEmpty(usernum)) {
                    Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(userpsw)) {
                    Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (MatcherUtil.isMobileNO(usernum)) {
                    // Token request using the password grant, with the phone number as login plus
                    // the app's client id and secret from CL.
                    String url = CL.BASEURL + CL.OAUTH;
                    RequestParams params = new RequestParams();
                    params.put("grant_type", "password");
                    params.put("login", usernum);
                    params.put("password", userpsw);
                    params.put("client_id", CL.CLIENTID);
                    params.put("client_secret", CL.CLIENTSECTET);
                    UserLogin.login(url, params, new CallBackHandler<OauthToken>() {
                        @Override
                        public void onSuccess(OauthToken oauth) {
                            LogUtil.i("login", "login succeeded");
                            UserOuth userOuth = new UserOuth(context);
                            // Both the access and the refresh token are recorded before the
                            // activity, if the fragment still has one, is closed.
                            userOuth.recordUser(oauth.getAccess_token(), oauth.getRefresh_token());
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                        @Override
                        public void onFailure(JSONObject errorResponse) {
                            // Every failure, whatever the error body holds, is reported as a wrong
                            // password.
                            Toast.makeText(context, "密码有误，请重新输入", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    Toast.makeText(context, "手机号错误", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.swicth_tv:
                Log.e(TAG, "open RegistFragment");
                // Switching to registration is left to the host, which replaces this fragment in
                // its container.
                mCallback.onNewFragemnt();
                break;
            case R.id.forget_tv:
                Intent intent=new Intent(getActivity(), ForgetPassword.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
