/*
 * Builds the home screen: a pull-to-refresh list of nearby open shops, a block of at most two
 * followed shops, and a category tab that filters the list. On the first run a one-shot broadcast
 * receiver waits for a location fix and then loads page 0; on later runs the stored fix is read
 * and the last saved search response is shown from the "nearlyShop.text" cache. getNearlyShop is
 * the one loader for the list: it stores the place and category in fields so pull-down, pull-up,
 * the address picker and a category pick all reload through it. The fields shops, mAdapter, mpage
 * and completeFalg are shared by these paths, and setting shops and mAdapter to null before a call
 * makes the next response replace the list instead of extending it.
 */
package com.torbedor.shopping;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.baidulocation.LocationProvider;
import com.baidu.location.Poi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.torbedor.found.AddressSearchActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.comon.CommonAdapter;
import com.torbedor.shejianmall.comon.ViewHolder;
import com.torbedor.shejianmall.utils.DisplayAttentionedShops;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.shejianmall.utils.HasNetwork;
import com.torbedor.shejianmall.utils.JsonUtils;
import com.torbedor.shejianmall.utils.ListViewUtil;
import com.torbedor.shejianmall.utils.LogUtil;
import com.torbedor.shejianmall.utils.MakeDialog;
import com.torbedor.shopping.carthelper.ShoppingCart;
import com.torbedor.shopping.details.ShopMainActivity;
import com.torbedor.shopping.views.PullToRefreshView;
import com.torbedor.user.activity.AttentionsActivity;
import com.torbedor.views.expantabview.ExpandTabView;
import com.torbedor.views.expantabview.MenuItem;
import com.torbedor.views.expantabview.TabViewTwo;
import com.torbedor.web.api.CategoriesLoader;
import com.torbedor.web.api.GetLikesLoader;
import com.torbedor.web.api.PoiLoader;
import com.torbedor.web.modle.Categorie;
import com.torbedor.web.modle.Children;
import com.torbedor.web.modle.Content;
import com.torbedor.web.modle.Promotion;
import com.torbedor.web.modle.Shop;
import com.torbedor.web.response.CategoriesRespondse;
import com.torbedor.web.response.LikesRespondse;
import com.torbedor.web.response.NearlyShopRespondse;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class ShoppingFragment extends Fragment implements AdapterView.OnItemClickListener, LocationCallInter {
    private ListView list_shop, attention_shop;
    private LinearLayout layout_location, map_tv;
    private ScrollView mScrollView;
    private ExpandTabView expandTabView;
    private TabViewTwo tabView1;
    /**
     * Content views of the expand tab, in tab order; a view's index here is the tab position that
     * getPositon returns and setTitle uses.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();

    Context context;
    Dialog dialog;
    private TextView user_location, attention_num_tv;
    public static String STATUID;
    private double longitude, latitude;//用户地址经纬度
    /**
     * Filter clause of the list shown, empty for all categories; the footer and header listeners
     * pass it back to getNearlyShop so paging keeps the filter.
     */
    private String category = "";
    /**
     * Adapter bound to list_shop over the list object it was built with; null means the next
     * initListView builds a new one over the current shops list.
     */
    private CommonAdapter<Content> mAdapter;

    private RelativeLayout attention_layout;
    /**
     * Followed shops, cut to at most two by getAttentionDatas; onItemClick indexes it by the
     * clicked row's position.
     */
    List<Shop> attentionList;
    /**
     * Categories as returned by the server; index i here matches group and tab position i + 1
     * because of the leading "所有" entry.
     */
    List<Categorie> categories;

    /**
     * total is the match count from the last search response. With page_size 10 and total 25,
     * pull-ups load pages 1 and 2, since 10 and 20 are below 25, then stop at 30.
     */
    private int page_size = 10, total;
    private PullToRefreshView mPullToRefreshView;
    /**
     * mpage is the zero-based page last requested. completeFalg marks the gesture that started the
     * pending request.
     */
    private int mpage, completeFalg;
    /**
     * Parallel lists for the category tab: groups.get(i) is a left-hand entry and childrens.get(i)
     * holds its sub-entries.
     */
    private List<MenuItem> groups;
    private List<ArrayList<MenuItem>> childrens;
    /**
     * Rows of all pages loaded so far for the current place and category; null means the next
     * response starts a new list.
     */
    List<Content> shops;

    FrameLayout bottom;

    /**
     * One-shot handler for the first location fix, registered only by getLoacation on a first run.
     * It stores the fix, loads page 0 with no filter, fills the followed shops' distances, shows
     * the first nearby place's name, and clears the first-run flag so later creations take the
     * cached path.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            List<Poi> places = LocationProvider.locationInfo.getPoiList();
            longitude = LocationProvider.locationInfo.getLongitude();
            latitude = LocationProvider.locationInfo.getLatitude();
            getNearlyShop(0, longitude, latitude, "");
            DisplayAttentionedShops.setAttionListview(attention_shop, attentionList, context, latitude, longitude);
            user_location.setText(places.get(0).getName());
            LogUtil.i("place-----", places.get(0).getName());
            // With the flag false, getLoacation reads the stored fix and the cache instead of
            // waiting for a broadcast again.
            SharedPreferences preferences = context.getSharedPreferences("first_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("ShoppingFragment", false);
            editor.commit();
            // The receiver unregisters itself so it runs at most once; onDestroy tolerates that it
            // is already gone.
            context.unregisterReceiver(broadcastReceiver);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: dialog and context must exist before getLoacation and the loaders use
        // them, and shops and attentionList must be non-null before a response or the receiver
        // touches them.
        View view = inflater.inflate(R.layout.torbedor_fra_shop, null);
        dialog = MakeDialog.createLoadingDialog(getActivity());
        // The application context is used for preferences, the receiver and the adapters, so the
        // receiver is registered and unregistered on this same context.
        context = getActivity().getApplicationContext();
        // Starts at page 0 with no pull gesture pending.
        mpage = 0;
        completeFalg = 0;
        shops = new ArrayList<Content>();
        attentionList = new ArrayList<Shop>();
        initViews(view);
        setClickEvent();
        getLoacation();
        setClassTableView();
        return view;
    }

    private void initViews(View view) {
        // Looks up every view that later methods use, so it runs before any listener or loader is
        // set up.
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
        list_shop = (ListView) view.findViewById(R.id.list_shop);
        attention_shop = (ListView) view.findViewById(R.id.list_attention_shop);
        attention_num_tv = (TextView) view.findViewById(R.id.attention_num_tv);
        attention_layout = (RelativeLayout) view.findViewById(R.id.attention_shop);
        user_location = (TextView) view.findViewById(R.id.user_location);
        map_tv = (LinearLayout) view.findViewById(R.id.map_tv);
        mScrollView = (ScrollView) view.findViewById(R.id.scrollView1);
        mScrollView.smoothScrollTo(0, 20);// 让ScrollView自动定位到0, 20的位置
        layout_location = (LinearLayout) view.findViewById(R.id.layout_location);
        expandTabView = (ExpandTabView) view.findViewById(R.id.search_class_view);
    }

    private void setClickEvent() {
        // Both lists send item clicks to onItemClick, which tells them apart by parent id; the
        // three clickable views share one listener class that switches on view id.
        layout_location.setOnClickListener(new myClickLisener());
        map_tv.setOnClickListener(new myClickLisener());
        list_shop.setOnItemClickListener(this);
        attention_shop.setOnItemClickListener(this);
        attention_num_tv.setOnClickListener(new myClickLisener());
    }

    /**
     * 获取关注店铺数据
     */
    private void getAttentionDatas() {
        // Asks for the first page of liked shops with two per page and the stored access token.
        // Success sets the count text, keeps at most two shops and shows or hides the block;
        // failure hides it.
        String url = CL.BASEURL + CL.LIKE;
        RequestParams params = new RequestParams();
        params.put("access_token", GetToken.getToken(context));
        params.put("likeable_type", "shop");
        params.put("page", 1);
        params.put("per_page", 2);
        GetLikesLoader.getLikes(url, params, context, new CallBackHandler<LikesRespondse>() {
            @Override
            public void onSuccess(LikesRespondse t) {
                attention_num_tv.setText(getShopString(t.getTotal_count()));
                attentionList = t.getShops();
                // subList returns a view over the first two entries, so the block never shows more
                // than two rows.
                if (attentionList.size() > 2) {
                    attentionList = attentionList.subList(0, 2);
                }
                if (attentionList.size() > 0) {
                    if (attention_layout.getVisibility() == View.GONE) {
                        attention_layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    attention_layout.setVisibility(View.GONE);
                }
                //获取定位成功后，初始化关注店铺列表
                if (LocationProvider.locationInfo.getLatitude() != 0 && LocationProvider.locationInfo.getLongitude() != 0) {
                    DisplayAttentionedShops.setAttionListview(attention_shop, attentionList, context, latitude, longitude);
                }
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                attention_layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化列表
     */
    @SuppressWarnings("deprecation")
    private void initListView(List<Content> shopList) {
        // The adapter keeps the list object it was built with, so callers that assign a new list
        // to shops set mAdapter to null first; appending to the same list only needs
        // notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<Content>(context, shopList, R.layout.attention_shop_item) {
                @SuppressWarnings("deprecation")
                @Override
                public void convert(ViewHolder helper, final Content item) {
                    helper.setImageByUrl(R.id.shop_image, item.getAvatar().get("mid"));
                    // Each bind reads the cart count for the row's shop: the badge is hidden at 0,
                    // and a positive count is shown on it.
                    ShoppingCart shoppingCart = new ShoppingCart(ShoppingFragment.this.context, null, false);
                    int num = shoppingCart.getShopCount(item.getShop_id());
                    if (num == 0) {
                        helper.getView(R.id.shop_cart_num).setVisibility(View.GONE);
                    }
                    if (num > 0) {
                        helper.setText(R.id.shop_cart_num, num + "");
                        helper.getView(R.id.shop_cart_num).setVisibility(View.VISIBLE);
                    }
                    // Counts above 10 get smaller text and counts above 99 are shown as "99"; for
                    // example 150 shows "99".
                    if (num > 10) {
                        ((TextView) helper.getView(R.id.shop_cart_num)).setTextSize(12);
                        if (num > 99) {
                            helper.setText(R.id.shop_cart_num, "99");
                        }
                    }
                    helper.setText(R.id.shop_num, "售出" + item.getOrders_count() + "单");
                    helper.setText(R.id.shop_name, item.getName());
                    // A limit of zero or less shows free delivery and hides the amount view;
                    // otherwise the minimum order amount is shown after the currency sign.
                    if (item.getLimit_amount() <= 0) {
                        helper.setText(R.id.text_song, "免费配送");
                        helper.getView(R.id.text_ship).setVisibility(View.GONE);

                    } else {
                        helper.setText(R.id.text_song, "起送￥");
                        helper.setText(R.id.text_ship, item.getLimit_amount() + "");
                        helper.getView(R.id.text_ship).setVisibility(View.VISIBLE);
                    }
                    // With whole metres, 850 shows "850m" and 2350 becomes 2350/1000 = 2 and
                    // 2350%1000/100 = 3, so "2.3km", truncated and not rounded.
                    String distance = item.getDistance() + "m";
                    if (item.getDistance() >= 1000) {
                        distance = item.getDistance() / 1000 + "." + item.getDistance() % 1000 / 100 + "km";
                    }
                    String costTime;
                    // From 5000 up the time is "1小时+"; below, the sum is worked before the text is
                    // appended, so 2350 gives 23 + 10 = "33分钟".
                    if (item.getDistance() >= 5000) {
                        costTime = "1小时+";
                    } else {
                        costTime = item.getDistance() / 100 + 10 + "分钟";
                    }

                    helper.setText(R.id.text_costtime, "距我" + distance + "配送需" + costTime);

                    helper.setText(R.id.distribution_tv, "" + item.getShipping_method_name());

                    LinearLayout promotion_layout = (LinearLayout) helper.getView(R.id.promotion_layout);
                    // Rows are recycled, so promotion views from an earlier bind are removed
                    // before this shop's are added.
                    promotion_layout.removeAllViews();
                    // Promotions arrive as JSON array text, and text of 10 characters or fewer
                    // counts as none. The text is parsed, then read by Gson into Promotion
                    // objects, and each one becomes a small label with the promotion icon on its
                    // left.
                    if (item.getPromotions().length() > 10) {
                        promotion_layout.setVisibility(View.VISIBLE);
                        helper.getView(R.id.shop_dashlin).setVisibility(View.VISIBLE);
                        String sp = item.getPromotions();
                        JSONArray ja = null;
                        try {
                            ja = new JSONArray(sp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Type listType = new TypeToken<LinkedList<Promotion>>() {
                        }.getType();
                        Gson gson = new Gson();
                        String jasonStr = ja.toString();
                        LinkedList<Promotion> listPromotion = gson.fromJson(jasonStr, listType);

                        Iterator<Promotion> iterator = listPromotion.iterator();
                        while (iterator.hasNext()) {
                            Promotion promotion = iterator.next();
                            TextView promotion_view = new TextView(ShoppingFragment.this.context);
                            promotion_view.setText(promotion.getName());
                            promotion_view.setTextColor(getResources().getColor(R.color.torbedor_column_title));
                            promotion_view.setTextSize(12);
                            Drawable drawable = getResources().getDrawable(R.drawable.promotion);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            promotion_view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            promotion_layout.addView(promotion_view);
                        }
                    } else {
                        promotion_layout.setVisibility(View.GONE);
                        helper.getView(R.id.shop_dashlin).setVisibility(View.GONE);
                    }
                }
            };
            list_shop.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // The list sits inside a ScrollView, so its height is set from its rows after every data
        // change to keep all rows visible.
        ListViewUtil.setListViewHeightBasedOnChildren(list_shop);

        // Pull listeners are set once a list has been shown, so pull gestures work from the first
        // load on.
        mPullToRefreshView.setOnHeaderRefreshListener(new header());
        mPullToRefreshView.setOnFooterRefreshListener(new footer());
    }

    /**
     * 设置我关注的店铺数文字颜色显示
     */
    private SpannableString getShopString(int num) {
        // The count is orange and the rest grey. For 2 the text is "2家" with "2" orange. For 15 it
        // is "更多15家": "更多" spans 0 to 2, "15" spans 2 to 4 in orange, and "家" spans 4 to 5.
        SpannableString spannableString;
        String countText = num + "";
        if (num <= 2) {
            spannableString = new SpannableString(num + "家");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fea100")), 0, countText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), countText.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString = new SpannableString("更多" + num + "家");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fea100")), 2, 2 + countText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 2 + countText.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String shopId = null;
        if (parent.getId() == R.id.list_shop) {
            // The row shown, also while a reload has cleared shops.
            Content shown = (Content) parent.getItemAtPosition(position);
            if (shown != null) {
                shopId = shown.getShop_id();
            }
        } else if (parent.getId() == R.id.list_attention_shop) {
            // The followed list shows attentionList directly, so its row position is an index into
            // that list.
            shopId = attentionList.get(position).getId();
        }
        // The shop id, null if no row matched, goes to ShopMainActivity as the "shopId" extra.
        Intent intent = new Intent(getActivity(), ShopMainActivity.class);
        intent.putExtra("shopId", shopId);
        startActivity(intent);
    }

    /**
     * Opens one screen per clicked view. Only the address picker is started for a result, with
     * request code 1, which onActivityResult checks.
     */
    public class myClickLisener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_location:
                    Intent intent = new Intent(getActivity(), AddressSearchActivity.class);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.map_tv:// 显示地图
                    intent = new Intent(getActivity(), CloudSearchActivity.class);
                    startActivity(intent);
                    break;
                case R.id.attention_num_tv:// 查看关注列表
                    intent = new Intent(getActivity(), AttentionsActivity.class);
                    startActivity(intent);
                // The attention case falls through to default, which only breaks.
                default:
                    break;
            }
        }

    }

    @Override
    public void getLoacation() {
        // The "ShoppingFragment" flag in "first_info" defaults to true, so a first run waits for a
        // fresh fix. The loading dialog shown here is dismissed by getNearlyShop's callbacks.
        SharedPreferences preferences = context.getSharedPreferences("first_info", Context.MODE_PRIVATE);
        boolean first = preferences.getBoolean("ShoppingFragment", true);
        if (first) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
            IntentFilter intentFilter = new IntentFilter("location.broadcast.action");
            context.registerReceiver(broadcastReceiver, intentFilter);
            LocationProvider.updateListener();
        } else {
            // The label shows the device's place, so a reload, a category pick and the followed
            // shops' distances start from there.
            longitude = LocationProvider.locationInfo.getLongitude();
            latitude = LocationProvider.locationInfo.getLatitude();
            if (LocationProvider.locationInfo.getPoiList() != null) {
                user_location.setText(LocationProvider.locationInfo.getPoiList().get(0).getName());
            }
            // The cached path sends no request: it only shows the rows saved from the last search
            // response. Text that is empty or under 1000 characters is ignored, leaving the list
            // empty until a pull-down, a pick or an address change.
            String cachedJson = JsonUtils.readJson("nearlyShop.text");
            if (!cachedJson.equals("") && cachedJson.length() >= 1000) {
                Gson gson = new Gson();
                NearlyShopRespondse res = gson.fromJson(cachedJson, NearlyShopRespondse.class);
                shops = res.getContents();
                if (shops != null) {
                    // shops now holds a new list object, so the adapter is dropped and rebuilt
                    // over it.
                    mAdapter = null;
                    initListView(shops);
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the address picker. Its address and coordinates, 0 when absent,
        // replace the current place, and the list is reloaded from page 0 with no category filter.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            // Nulling both makes the first response replace the rows of the old place instead of
            // being appended to them.
            shops = null;
            mAdapter = null;
            String returnedData = data.getStringExtra("address");
            longitude = data.getDoubleExtra("longitude", 0);
            latitude = data.getDoubleExtra("latitude", 0);
            Log.d("FirstActivity", returnedData);
            user_location.setText(returnedData);
            mpage = 0;
            getNearlyShop(mpage, longitude, latitude, "");
        }
    }

    /**
     * 根据经纬度，获取附近店铺
     *
     * @param mypage
     * @param longitude
     * @param lat
     * @param category
     */
    private void getNearlyShop(int mypage, double longitude, double lat, String category) {
        // The place and category of the list shown, for its next page and a category pick.
        this.longitude = longitude;
        latitude = lat;
        this.category = category;
        Toast.makeText(context, "正在搜索您心爱的店铺", Toast.LENGTH_SHORT).show();
        boolean net = HasNetwork.isNetworkAvailable(getActivity());
        if (net) {
            // Coordinates are sent longitude first, for example "116.4,39.9".
            String locations = longitude + "," + lat;
            if (!dialog.isShowing()) {
                dialog.show();
            }
            PoiLoader loader = new PoiLoader();
            RequestParams params = new RequestParams();
            params.put("ak", CL.AK);
            params.put("geotable_id", "120408");
            params.put("location", locations);
            // The query asks for shops within a 20000 radius, sorted by distance and paged by
            // page_index and page_size.
            params.put("radius", "20000");
            params.put("sortby", "distance:1");
            params.put("page_index", mypage);
            params.put("page_size", page_size);
            // The category clause is appended after the fixed filters. With "" the filter ends in
            // "|"; with "category_id:7" that clause follows it.
            params.put("filter", "open:1|delivery_limit:distance,10000000|" + category);
            LogUtil.i("getNearlyShop", "---params----" + params);

            loader.getPois(CL.BAIDU + "geosearch/v3/nearby", params, new CallBackHandler<NearlyShopRespondse>() {

                @SuppressWarnings("deprecation")
                @Override
                public void onSuccess(NearlyShopRespondse t) {
                    // Each success overwrites the cache with this response only, so after paging
                    // getLoacation restores the last page fetched and not all pages.
                    total = t.getTotal();
                    JsonUtils.writeJson(new Gson().toJson(t), "nearlyShop.text"); // read back by getLoacation

                    if (t.getContents() != null) {
                        // A null shops list takes the returned list as it is, for a new first
                        // page; otherwise the page is appended to the rows already shown.
                        if (shops == null) {
                            shops = t.getContents();
                        } else {
                            shops.addAll(t.getContents());
                        }
                        initListView(shops);

                        // completeFalg records which gesture started the request: 1 pull-down, 2
                        // pull-up, 0 none. Only the matching indicator is completed, and the flag
                        // is cleared when contents arrive or the request fails.
                        if (completeFalg == 1) {
                            mPullToRefreshView.onHeaderRefreshComplete();
                            SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateTimeInstance();
                            mPullToRefreshView.onHeaderRefreshComplete("更新于:" + sdf.format(new Date()));
                            completeFalg = 0;

                        } else if (completeFalg == 2) {
                            mPullToRefreshView.onFooterRefreshComplete();
                            completeFalg = 0;
                        }
                    }
                    // The dialog is dismissed on every success, even with no contents, and on
                    // failure below.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(JSONObject errorResponse) {
                    // The indicator of the gesture ends here too; a failed pull-up takes its page
                    // back.
                    if (completeFalg == 1) {
                        mPullToRefreshView.onHeaderRefreshComplete();
                        completeFalg = 0;
                    } else if (completeFalg == 2) {
                        mPullToRefreshView.onFooterRefreshComplete();
                        mpage--;
                        completeFalg = 0;
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

        } else {
            // Without network nothing is requested and neither callback runs.
            Toast.makeText(context, "亲，你没开网哦！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置分类展示
     */
    private void setClassTableView() {
        // Loads the categories once; on success it builds the two-level menu, puts it as the only
        // tab view and attaches the selection handler. Failure leaves the tab unset.
        boolean net = HasNetwork.isNetworkAvailable(getActivity());
        if (!net) {
            Toast.makeText(context, "亲，你没开网哦！", Toast.LENGTH_SHORT).show();
        } else {
            groups = new ArrayList<MenuItem>();
            String url = CL.BASEURL + CL.CATEGEORIES;
            CategoriesLoader.getCategories(url, new CallBackHandler<CategoriesRespondse>() {
                @Override
                public void onSuccess(CategoriesRespondse t) {
                    categories = t.getCategories();
                    childrens = new ArrayList<ArrayList<MenuItem>>();
                    if (categories != null) {
                        // For categories A with children a1 and a2 and B with child b1, groups
                        // becomes 0 "所有", 1 A, 2 B, and childrens becomes [所有], [a1, a2], [b1].
                        // Child ids start at 1.
                        groups.add(new MenuItem(0, "所有"));
                        // groups and childrens are kept parallel. Index 0 is the extra "所有" entry,
                        // and index i maps to categories.get(i - 1), which is why
                        // categories.size() + 1 iterations are needed.
                        for (int i = 0; i < categories.size() + 1; i++) {
                            ArrayList<MenuItem> children = new ArrayList<MenuItem>();
                            if (i == 0) {
                                children.add(new MenuItem(0, "所有"));
                            } else {
                                groups.add(new MenuItem(i, categories.get(i - 1).getName()));
                                List<Children> childs = categories.get(i - 1).getChildren();
                                for (int j = 0; j < childs.size(); j++) {
                                    children.add(new MenuItem(j + 1, childs.get(j).getName()));
                                }
                            }
                            childrens.add(children);
                        }

                        tabView1 = new TabViewTwo(context, groups, childrens,
                                -1,
                                -1,
                                R.drawable.choose_item_selected,
                                R.drawable.choose_eara_item_selector,
                                R.drawable.choose_item_right,
                                R.drawable.choose_plate_item_selector);
                        // Clearing keeps the tab view alone at index 0, which getPositon and
                        // setTitle depend on.
                        if (mViewArray != null) {
                            mViewArray.clear();
                        }
                        mViewArray.add(tabView1);
                        expandTabView.setValue(mViewArray, R.drawable.expand_tab_selector, R.drawable.choosebar_line);
                        expandTabView.setTitle("分类", 0);
                        setOnClickListener();
                    }

                }

                @Override
                public void onFailure(JSONObject errorResponse) {
                }
            });
        }
    }

    /**
     * 切换分类按钮事件监听
     */
    private void setOnClickListener() {
        // A pick closes the menu, updates the tab title and clears the list state, then loads page
        // 0 of the chosen filter.
        tabView1.setOnItemSelectListener(new TabViewTwo.OnItemSelectListener() {

            @Override
            public void itemSelected(int leftPosition, int position) {
                onRefreshTab(tabView1, tabView1.getShowText());
                shops = null;
                mAdapter = null;
                mpage = 0;
                if (leftPosition == 0) {//选所有
                    getNearlyShop(0, longitude, latitude, "");
                } else {
                    // leftPosition is shifted by one against categories because of the leading
                    // "所有" group.
                    Children temp = categories.get((leftPosition - 1)).getChildren().get(position);
                    getNearlyShop(0, longitude, latitude, "category_id:" + temp.getId());
                }

            }
        });
    }

    /**
     * Closes the open menu, then sets the title only when the view is a known tab and the text has
     * changed.
     */
    private void onRefreshTab(View view, String showText) {
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }
    }

    /**
     * Matches by identity, not equals, and returns -1 for a view not in mViewArray.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 加载尾部数据
     */
    public class footer implements PullToRefreshView.OnFooterRefreshListener {
        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            // Set before the request so the response completes the footer; a failed request also
            // takes the page back.
            completeFalg = 2;
            if ((mpage + 1) * page_size >= total) {
                Toast.makeText(context, "已经到底了!", Toast.LENGTH_SHORT).show();
                // 重置表尾文本
                mPullToRefreshView.onFooterRefreshComplete();
            } else {
                mpage++;
                getNearlyShop(mpage, longitude, latitude, category);
            }
        }

    }

    /**
     * 加载头部数据
     */
    public class header implements PullToRefreshView.OnHeaderRefreshListener {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // A pull-down discards all pages and restarts from page 0 of the list shown: its place
            // and category.
            completeFalg = 1;
            shops = null;
            mAdapter = null;
            mpage = 0;
            getNearlyShop(0, longitude, latitude, category);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ShoppingFragment", "onDestroy");
        // Drops the tab view reference held for title updates.
        mViewArray.clear();
        // Still registered when no fix arrived; it unregisters itself otherwise.
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and ignored here.
            context.unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getAttentionDatas();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();

        }
    }
}
