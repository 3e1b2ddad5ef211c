/*
 * Hosts the login and registration fragments in one container. findView puts the login fragment in
 * place at creation, and onNewFragemnt, called by the login fragment, replaces it with the
 * registration fragment on the back stack. The back key and the registration screen's own link
 * both pop that stack to return to login. A global layout listener compares the window height with
 * the root layout height to judge whether the soft keyboard is up, and hides the header and swaps
 * the login links to match.
 */
package com.torbedor.registlogoin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torbedor.shejianmall.R;

public class RegistAndLogoinActivity extends FragmentActivity implements
        LoginFragment.OnNewFragemntListener {
    private static final String TAG = RegistAndLogoinActivity.class
            .getSimpleName();
    private FrameLayout fl_container;
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Activity instance;

    LinearLayout rootLayout;
    LoginFragment loginFragment;
    private LinearLayout head_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_logoin_main);
        instance = this;
        findView();
        rootLayout = (LinearLayout) findViewById(R.id.rl_root_inMain);


        // Runs on every layout pass. For example, a root view 1920 high and a layout 1100 high
        // differ by 820, which is over 100. That branch hides the header and the register link and
        // shows the forget-password link; a smaller difference does the reverse.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = rootLayout.getRootView()
                                .getHeight() - rootLayout.getHeight();
                        if (heightDiff > 100) { // 大小超过100时，一般为显示虚拟键盘事件
                            head_layout.setVisibility(View.GONE);
                            // The login fragment has no view while the registration fragment has
                            // replaced it. In that case only the header changes.
                            if (loginFragment != null && loginFragment.getView() != null) {
                                loginFragment.getView().findViewById(
                                        R.id.swicth_tv).setVisibility(View.GONE);
                                loginFragment.getView().findViewById(
                                        R.id.forget_tv).setVisibility(View.VISIBLE);
                            }
                        } else {
                            head_layout.setVisibility(View.VISIBLE);
                            if (loginFragment != null && loginFragment.getView() != null) {
                                loginFragment.getView().findViewById(
                                        R.id.swicth_tv).setVisibility(View.VISIBLE);
                                loginFragment.getView().findViewById(
                                        R.id.forget_tv).setVisibility(View.GONE);
                            }
                        }

                    }
                });
    }

    private void findView() {

        fl_container = (FrameLayout) findViewById(R.id.fl_container);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in);
        // Reuses a fragment the manager already holds under tag "one", for example after the
        // activity is recreated, instead of creating a second one.
        loginFragment = (LoginFragment) fm.findFragmentByTag("one");
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            Log.e(TAG, "new LoginFragment");
        }
        ft.replace(R.id.fl_container, loginFragment, "one");
        ft.commit();
        head_layout = (LinearLayout) findViewById(R.id.head_layout);
    }


    @Override
    public void onNewFragemnt() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The four animations are enter, exit, and the pop enter and pop exit used when the back
        // stack returns to login.
        ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in,
                R.anim.back_left_in, R.anim.back_right_out);
        RegistFragment registFragment = (RegistFragment) fm
                .findFragmentByTag("two");
        if (registFragment == null) {
            Log.e(TAG, "new RegistFragment");
            registFragment = new RegistFragment();
        }
        ft.replace(R.id.fl_container, registFragment, "two");
        // The back-stack entry is what lets onKeyDown and RegistFragment's link bring the login
        // fragment back.
        ft.addToBackStack(null);
        ft.commit();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        // When the stack has any entry, back pops all of them and consumes the key, which returns
        // to login. With an empty stack the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && count > 0) {
            Log.e(TAG, "back to list " + count);
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
