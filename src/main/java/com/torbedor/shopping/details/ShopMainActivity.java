/*
 * Shows one shop's screen. onCreate either stores a passed token and uses the fixed shop id "2",
 * or reads the shop id from the intent, then requests the shop from the server. Only a successful
 * response with a shipping method builds the rest: a three-page pager with tab labels and a
 * sliding indicator image, the announcement banner, and a popup menu. The loaded Shop, its id and
 * its name are kept in fields and shared by the fragments, the menu actions and the shortcut code.
 * The menu can follow or unfollow the shop, add a launcher shortcut that reopens the app on this
 * shop, or open a search within it.
 */
package com.torbedor.shopping.details;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torbedor.found.FoodSearchResultActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.shejianmall.utils.LogUtil;
import com.torbedor.web.api.DeleteLikesLoader;
import com.torbedor.web.api.PostLikesLoader;
import com.torbedor.web.api.ShopsLoader;
import com.torbedor.web.modle.Like;
import com.torbedor.web.modle.Shop;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShopMainActivity extends FragmentActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private LinearLayout fanhui;
    private TextView[] mTextViews;
    private TextView shop_name_tv, advertisemet_tv;
    private ImageView img;
    /**
     * One third of the screen width in pixels, set in onCreate; it is both the indicator image's
     * width and the step for its left margin per page.
     */
    private int width;
    private Context context;
    /**
     * Replaced by atention() after each successful follow or unfollow; the menu icon's listener
     * reads this field on every tap, so the next tap shows the new label.
     */
    private PopupMenu popupMenu;
    private TextView youhui_wode;
    private ImageView iv_menu;
    /**
     * Null until initDatas gets a response; initView, addShortcut and atention all read it, so
     * they run only after a successful load.
     */
    Shop shop;
    String shopId;
    private String shopName;
    private String advertisemet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_viewpager_main);
        context = getApplicationContext();
        Intent intent = getIntent();
        String access_token = intent.getStringExtra("Key_TokenData");
        if (!TextUtils.isEmpty(access_token)) {
            // commit() writes the token synchronously, so it is saved before initDatas builds its
            // request below.
            SharedPreferences preferences = context.getSharedPreferences("token_info",
                    Context.MODE_PRIVATE);
            preferences.edit().putString("access_token", access_token).commit();
            // With a token extra, any shopId extra is ignored and the fixed id is used.
            shopId = "2";
        } else {
            shopId = intent.getStringExtra("shopId");
        }
        fanhui = (LinearLayout) findViewById(R.id.youhui_wode_fanhui);

        fanhui.setOnClickListener(this);
        shop_name_tv = (TextView) findViewById(R.id.shop_name_tv);
        advertisemet_tv = (TextView) findViewById(R.id.advertisemet_tv);
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        advertisemet_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCancelable(false) keeps the back key from dismissing the dialog, so the close
                // image below is the only way out.
                final AlertDialog dlg = new AlertDialog.Builder(ShopMainActivity.this).setCancelable(false).create();
                dlg.show();
                // The size and content are applied to the dialog's window after show(), giving a
                // full-screen dialog with the advertisement layout.
                Window window = dlg.getWindow();
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                WindowManager.LayoutParams mParams = window.getAttributes();
                mParams.width = dm.widthPixels; // 设置宽度为屏幕完整宽度
                mParams.height = dm.heightPixels; // 设置高度为屏幕完整高度
                window.setAttributes(mParams);
                window.setContentView(R.layout.advertisement_dialog);
                ImageView cancelBtn = (ImageView) window.findViewById(R.id.close_img);
                TextView detail_tv = (TextView) window.findViewById(R.id.advertisement_detail_tv);
                // advertisemet is read at click time, so it holds the announcement from the loaded
                // shop; the banner is hidden when that text is empty.
                detail_tv.setText(advertisemet);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.cancel();
                    }
                });
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 720-pixel-wide screen gives width 240, so each tab and the indicator span
        // 240 pixels.
        width = (int) (dm.widthPixels / 3.0f);
        initDatas();
    }

    private void initDatas() {
        String url = CL.BASEURL + CL.SHOP;
        // Every occurrence of the text id in the URL is replaced; shopId must not be null here,
        // because String.replace throws NullPointerException on a null replacement.
        url = url.replace("id", shopId);
        RequestParams params = new RequestParams();
        String token = GetToken.getToken(context);
        params.put("access_token", token);
        ShopsLoader.getShop(url, params, new CallBackHandler<Shop>() {

            @Override
            public void onSuccess(Shop obj) {
                // A shop without a shipping method is treated like no data: the title, pager and
                // menu stay unset, and no failure toast is shown.
                if (obj.getShipping_method() != null) {
                    shop = obj;
                    shopName = obj.getName();
                    shop_name_tv.setText(obj.getName());
                    // initView runs after shop is assigned, so getData hands the loaded Shop to
                    // the fragments.
                    initView();
                    advertisemet = obj.getAnnouncement();
                    // The server may send the literal text null, which is treated like an empty
                    // announcement and hides the banner.
                    if (!TextUtils.isEmpty(advertisemet) && !advertisemet.equals("null")) {
                        advertisemet_tv.setText("广告:" + advertisemet);
                    } else {
                        advertisemet_tv.setVisibility(View.GONE);
                    }
                    String text = null;
                    if (shop.isLiked()) {
                        text = "取消关注";
                    } else {
                        text = "+关注";
                    }
                    // The menu label follows the liked state; atention() rebuilds the menu when it changes.
                    popupMenu = new PopupMenu(ShopMainActivity.this, text);
                    iv_menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupMenu.showLocation(R.id.iv_menu);
                            popupMenu.setOnItemClickListener(new PopupMenu.OnItemClickListener() {
                                @Override
                                public void onClick(PopupMenu.MENUITEM clickItem) {
                                    // ITEM1 toggles following, ITEM2 adds a home-screen shortcut,
                                    // and ITEM3 opens the food search scoped to this shop's id.
                                    if (clickItem == PopupMenu.MENUITEM.ITEM1) {
                                        atention();
                                    } else if (clickItem == PopupMenu.MENUITEM.ITEM2) {
                                        addShortcut();
                                        // The toast shows as soon as addShortcut returns, while
                                        // the icon may still be loading and the shortcut not yet
                                        // sent.
                                        Toast.makeText(context, "添加快捷方式成功", Toast.LENGTH_SHORT).show();
                                    } else if (clickItem == PopupMenu.MENUITEM.ITEM3) {
                                        Intent intent = new Intent(ShopMainActivity.this, FoodSearchResultActivity.class);
                                        intent.putExtra("shopId", shopId);
                                        startActivity(intent);
                                    }

                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                Toast.makeText(context, "店铺加载失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void initView() {
        img = (ImageView) findViewById(R.id.img);
        img.getLayoutParams().width = width;//获取到img布局文件，为他制定一个宽度，这个宽度是手机宽度的1/3；
        mTextViews = new TextView[3];//创建对象
        mTextViews[0] = (TextView) findViewById(R.id.left);
        mTextViews[1] = (TextView) findViewById(R.id.center);
        mTextViews[2] = (TextView) findViewById(R.id.right);
        mViewPager = (ViewPager) findViewById(R.id.viewPager_main);
        mViewPager.setAdapter(new VPAdapter(getSupportFragmentManager(), getData()));
        // The pager starts at item 0, so the left tab is highlighted first.
        mTextViews[mViewPager.getCurrentItem()].setTextColor(getResources().getColor(R.color.titlebar_bg));//当前每一条的颜色

        for (int i = 0; i < mTextViews.length; i++) {
            // Tab i jumps to page i; tab order matches the fragment order from getData.
            mTextViews[i].setOnClickListener(new TopListener(i));
        }
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int selectedPage;

            @Override
            public void onPageSelected(int position)//选中
            {
                selectedPage = position;
                //改变文字颜色
                for (int i = 0; i < mTextViews.length; i++) {
                    // Exactly one tab, the selected one, gets the highlight colour; the others get
                    // the plain title colour.
                    if (i == position)
                        mTextViews[i].setTextColor(getResources().getColor(R.color.titlebar_bg));
                    else
                        mTextViews[i].setTextColor(getResources().getColor(R.color.shop_title));
                }
            }

            // Moves the indicator while a swipe is in progress. selectedPage is the page last
            // reported by onPageSelected (0 before any selection), position is the left page of
            // the pair being scrolled and positionOffset is the offset toward the next page. With
            // width 360 (a 1080-pixel screen), selectedPage 1, position 0 and positionOffset 0.5,
            // the margin is 360 + (0.5 - 1) * 360 = 180, halfway between tabs 0 and 1.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img.getLayoutParams();

                // The indicator's resting margin is one tab width per selected page, e.g. 0, 240
                // or 480 pixels on a 720-pixel screen.
                int baseMargin = width * selectedPage;

                // Only these four pairs of selectedPage and position are handled, which covers
                // three pages. Any other pair leaves the margin as it was.
                if (selectedPage == 0 && position == 0) {
                    lp.leftMargin = (int) (baseMargin + positionOffset * (width));
                } else if (selectedPage == 1 && position == 0) {
                    lp.leftMargin = (int) (baseMargin + (positionOffset - 1) * (width));
                } else if (selectedPage == 1 && position == 1) {
                    lp.leftMargin = (int) (baseMargin + positionOffset * (width));
                } else if (selectedPage == 2 && position == 1) {
                    lp.leftMargin = (int) (baseMargin + (positionOffset - 1) * (width));
                }

                img.setLayoutParams(lp);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private List<Fragment> getData() {
        // The pages are products, comments, then shop details, matching the left, center and right
        // tabs.
        List<Fragment> list = new ArrayList<Fragment>();
        ProductFragment productFragment = new ProductFragment();
        ShopDetailFragment shopDetailFragment = new ShopDetailFragment();
        CommentFragment commentFragment = new CommentFragment();
        // One Bundle is given to all three fragments, so each gets the same shopId and Shop; Shop
        // must be Serializable to be stored this way.
        Bundle bundle = new Bundle();
        bundle.putString("shopId", shopId);
        bundle.putSerializable("Shop", shop);
        productFragment.setArguments(bundle);
        shopDetailFragment.setArguments(bundle);
        commentFragment.setArguments(bundle);
        list.add(productFragment);
        list.add(commentFragment);
        list.add(shopDetailFragment);
        return list;
    }

    /**
     * Remembers the tab index it was created for and moves the pager to that page when the tab is
     * tapped.
     */
    private class TopListener implements View.OnClickListener {
        private int position;

        private TopListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(position);
        }
    }

    /**
     * Serves fragments from the fixed list built by getData; the page count is that list's size.
     */
    private class VPAdapter extends FragmentPagerAdapter {

        private List<Fragment> list;

        public VPAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.youhui_wode_fanhui:
                // The back area closes this screen.
                finish();
                break;
            default:
                break;
        }
    }

    private void addShortcut() {
        // A shortcut is added only when hasShortcut finds no launcher entry titled with the shop
        // name.
        if (!hasShortcut()) {//创建快捷方式
            // The avatar's url value with the !thumb suffix is loaded; on failure or cancel
            // nothing happens and no shortcut is sent.
            ImageLoader.getInstance().loadImage(shop.getAvatar().get("url") + "!thumb", new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shopName);
                    // duplicate set to false asks the launcher not to add a second shortcut with
                    // the same name.
                    shortcut.putExtra("duplicate", false);//不重复创建同名快捷方式
                    // The shortcut starts the app's entry activity by class name and carries
                    // shopId as an extra.
                    ComponentName comp = new ComponentName(ShopMainActivity.this, "com.torbedor.shejianmall.leader.LeadActivity");
                    Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
                    shortcutIntent.putExtra("shopId", shopId);
                    shortcutIntent.setComponent(comp);
                    shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//点击快捷方式的操作
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);//快捷方式的图标
                    LogUtil.i("addShortcut", "shopId" + shopId);
                    sendBroadcast(shortcut);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    private void atention() {
        String url = CL.BASEURL + CL.LIKE;
        RequestParams params = new RequestParams();
        params.put("access_token", GetToken.getToken(context));
        params.put("likeable_type", "shop");
        params.put("likeable_id", shopId);
        // The current liked flag chooses the request: a liked shop is unfollowed with a delete,
        // otherwise followed with a post; both send the same token, type and id.
        if (shop.isLiked()) {
            DeleteLikesLoader.deleteLikes(url, params, context, new CallBackHandler<Like>() {
                @Override
                public void onSuccess(Like like) {
                    // Only a successful response flips the flag and the menu label; on failure
                    // both stay as they were, so retrying sends the same request.
                    shop.setLiked(false);
                    popupMenu = new PopupMenu(ShopMainActivity.this, "+关注");
                    Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(JSONObject errorResponse) {
                    Toast.makeText(context, "取消关注失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            PostLikesLoader.postLikes(url, params, context, new CallBackHandler<Like>() {
                @Override
                public void onSuccess(Like like) {
                    shop.setLiked(true);
                    popupMenu = new PopupMenu(ShopMainActivity.this, "取消关注");
                    Toast.makeText(context, "添加关注成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(JSONObject errorResponse) {
                    Toast.makeText(context, "添加关注失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    private boolean hasShortcut() {
        boolean isInstallShortcut = false;
        final String AUTHORITY = "com.android.launcher.settings";
        // Queries the launcher's favorites table through its settings content provider, matching
        // on the title column.
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
        Cursor c = getContentResolver().query(CONTENT_URI, new String[]{"title"},
                "title=?", new String[]{shopName}, null);
        // Any row titled with the shop name counts as installed; a null cursor, where the provider
        // cannot be queried, counts as not installed.
        if (c != null && c.getCount() > 0) {
            isInstallShortcut = true;
        }
        if (c != null) {
            // The cursor is closed on both outcomes before returning.
            c.close();
        }
        return isInstallShortcut;
    }
}
