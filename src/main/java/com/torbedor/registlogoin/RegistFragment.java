/*
 * First registration step: checks the phone number, asks the server to send a signup SMS, and on
 * success opens RegistVerify with the number and the typed password. The switch link returns to
 * the login screen by popping the host's back stack.
 */
package com.torbedor.registlogoin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.ClickEffect;
import com.torbedor.shejianmall.utils.GetMessage;
import com.torbedor.shejianmall.utils.MatcherUtil;
import com.torbedor.web.api.PostSmsLoader;
import com.torbedor.web.modle.Data;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import org.json.JSONObject;

public class RegistFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = RegistFragment.class.getSimpleName();
    private Button regist_button_comit;
    private EditText regist_edit_usernum;
    private EditText regist_edit_userpsw;
    Context context;
    /**
     * The number read on the last submit. The SMS success callback reads this field, not the edit
     * text.
     */
    private String usernum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_regist, null);
               context = getActivity().getApplicationContext();
        findView(view);
        return view;
    }

    private void findView(View view) {
        TextView swicth_tv = (TextView) view.findViewById(R.id.swicth_tv);
        swicth_tv.setOnClickListener(this);
        regist_edit_usernum = (EditText) view.findViewById(R.id.regist_edit_usernum);
        regist_edit_userpsw = (EditText) view.findViewById(R.id.regist_edit_userpsw);
        regist_button_comit = (Button) view.findViewById(R.id.regist_button_comit);
        regist_button_comit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.swicth_tv:
                Log.e(TAG, "back to previous");
                // Pops the whole back stack, the same way the activity's back key does, so the
                // login fragment shows again.
                getActivity().getSupportFragmentManager().popBackStack(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case R.id.regist_button_comit:
                // The click effect runs before the checks, so rejected presses also get it.
                ClickEffect.clickCffect(regist_button_comit);
                usernum = regist_edit_usernum.getText().toString();
                if (TextUtils.isEmpty(usernum)) {
                    Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Only a number that passes MatcherUtil.isMobileNO reaches the request. The
                // password field is not checked at this step.
                if (MatcherUtil.isMobileNO(usernum)) {
                    RequestParams params = new RequestParams();
                    params.put("client_id", CL.CLIENTID);
                    params.put("client_secret",CL.CLIENTSECTET );
                    params.put("mobile",usernum );
                    // SMS request of type signup, sent with the app's client id and secret.
                    params.put("type","signup" );
                    String url = CL.BASEURL +CL.SMS;
                    PostSmsLoader.postSms(url, params, new CallBackHandler<Data>() {
                        @Override
                        public void onSuccess(Data data) {
                            Toast.makeText(context, "已发送一条验证消息，请注意查收", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getActivity(), RegistVerify.class);
                            intent.putExtra("mobile", usernum);
                            // The password is read when the response arrives, not when the button
                            // was pressed. It is passed to RegistVerify together with the number.
                            intent.putExtra("password", regist_edit_userpsw.getText().toString());
                            startActivity(intent);
                        }

                        @Override
                        public void onFailure(JSONObject errorResponse) {
                            // The toast text is taken from the error body through GetMessage.
                            Toast.makeText(context, GetMessage.getMessage(errorResponse), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(context, "手机号有误", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

    }

}
