/*
 * Shows the signed-in user's orders in a pull-to-refresh list, fetched ten per page and gathered
 * into one list as the user pulls up. displayOrders sends the request. Its success handler records
 * the server's page counters, replaces or extends mDatas, creates or refreshes the adapter,
 * finishes the pending gesture and switches between the list and the empty view. onResume and
 * pull-down both clear mDatas and mAdapter before asking for page 1, and pull-up asks for page+1
 * until page equals pages. Each row turns order, payment and shipment states into a status label
 * with pay or comment actions, and tapping a row opens the order details.
 */
package com.torbedor.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.comon.CommonAdapter;
import com.torbedor.shejianmall.comon.ViewHolder;
import com.torbedor.shejianmall.utils.CountTime;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.shejianmall.utils.LogUtil;
import com.torbedor.shejianmall.utils.MakeDialog;
import com.torbedor.shop.cart.ChoicePaymentActivity;
import com.torbedor.shop.cart.CommentActivity;
import com.torbedor.shopping.views.PullToRefreshLayout;
import com.torbedor.shopping.views.PullableListView;
import com.torbedor.web.api.OrderLoader;
import com.torbedor.web.modle.Order;
import com.torbedor.web.response.AllOrderRespondse;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.util.List;

import org.json.JSONObject;

public class OrderFragment extends Fragment {
    ListView list_dingdanwan;
    CommonAdapter<Order> mAdapter;
    Context context;
    /**
     * Tells the response handlers which gesture to finish: 0 none, 1 refresh, 2 load-more. Each
     * handler puts it back to 0 once it has finished that gesture.
     */
    private int completeFalg; /* 1 下拉 ；2 上拉 */
    /**
     * Orders of every page loaded since the last reset. The first response's list becomes this
     * list and later pages are appended to it; the adapter wraps this same list.
     */
    private List<Order> mDatas;
    private PullToRefreshLayout refresh_view;
    /**
     * The page the server last returned, or the page being requested during a pull-up. pages is
     * the total count from the same response, and onLoadMore compares the two.
     */
    int page;
    int pages;
    LinearLayout fanhui;
    private LinearLayout dingdan_nothing;
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout parameters are not applied
        // from a container.
        View view=inflater.inflate(R.layout.user_order,null);
        LogUtil.i("OrderFragment","onCreateView");
        initViews(view);

        // The application context is used for the request, the adapter and toasts, so none of them
        // holds the activity.
        context=getActivity().getApplicationContext();
        /*设置为加载环形图*/
        dialog= MakeDialog.createLoadingDialog(getActivity());
        refresh_view.setOnRefreshListener(new MyListener());
        /*设置listview监听*/
        list_dingdanwan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(), OrderDetailActivity.class);
                // The row shown is read from the list's own adapter, which a pending reload keeps.
                intent.putExtra("number",((Order) parent.getItemAtPosition(position)).getNumber());
                startActivity(intent);
            }
        });
        return view;
    }

    private void initViews(View view) {
        refresh_view= (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        list_dingdanwan = (PullableListView) view.findViewById(R.id.list_user_dingdan);
        dingdan_nothing= (LinearLayout) view.findViewById(R.id.tongzhi_dingdan_nothing);
        fanhui= (LinearLayout) view.findViewById(R.id.order_back);
    }



    // 开始显示数据
    private void displayOrders(int requestedPage) {
        /*加载dialog*/
        if(!dialog.isShowing()) {
            // The dialog is shown only if it is not already up. Overlapping requests therefore
            // share one dialog, and the first response to arrive dismisses it.
            dialog.show();
        }
        // Asks for one page of up to ten orders for the saved access token. For example,
        // requestedPage 3 is sent as current_page 3 with per_page 10.
        String token = GetToken.getToken(context);
        String url = CL.BASEURL + CL.ORDERS;
        RequestParams params = new RequestParams();
        params.put("access_token", token);
        params.put("current_page", requestedPage);
        params.put("per_page", 10);
        OrderLoader.getOrder(url, params, context, new CallBackHandler<AllOrderRespondse>() {
            @Override
            public void onSuccess(AllOrderRespondse response) {
                // The counters follow the server's reply, not requestedPage. The last-page check
                // in onLoadMore compares what was actually returned.
                page=response.getCurrent_page();
                pages=response.getPages();
                // mDatas is null right after onResume or onRefresh, so the first page replaces the
                // data. A later page is appended instead: page 2 after ten orders from page 1
                // gives twenty.
                if(mDatas == null) {
                    mDatas=response.getOrders();
                }else{
                    mDatas.addAll(response.getOrders());
                }
                // A null adapter also means a reset, so a new adapter over mDatas is attached to
                // the list. Otherwise the existing adapter already wraps mDatas and only needs to
                // be notified.
                if(mAdapter == null)
                {
                    list_dingdanwan.setAdapter(mAdapter = new CommonAdapter<Order>(context, mDatas,R.layout.order_finish_item)
                    {
                        @Override
                        public void convert(final ViewHolder helper, final Order item)
                        {
                            // The status label is set by a chain of checks, and later ones
                            // overwrite earlier ones. Cash on delivery ("货到付款") therefore wins
                            // over "正在配送", but a canceled order keeps "订单已取消".
                            helper.setText(R.id.order_time, CountTime.getTime(item.getCompleted_at()));
                            helper.setText(R.id.shop_name, item.getShop().getName());
                            helper.setText(R.id.order_good_num,item.getItem_count()+"份");
                            helper.setText(R.id.order_good_price,"￥"+item.getItem_total());
                            helper.setImageByUrl(R.id.shop_image,item.getShop().getAvatar().get("url")+"!thumb");
                            // A reused row starts from the layout's own state.
                            helper.setText(R.id.order_status,"订单已完成");
                            helper.getView(R.id.go_pay_btn).setVisibility(View.GONE);
                            helper.getView(R.id.go_pay_line).setVisibility(View.GONE);
                            if(item.getState().equals("canceled")){
                                helper.setText(R.id.order_status,"订单已取消");
                                /*如果是已取消  隐藏去支付按钮*/
                                TextView goPay= (TextView) helper.getView(R.id.go_pay_btn);
                                goPay.setVisibility(View.GONE);
                                View line=helper.getView(R.id.go_pay_line);
                                line.setVisibility(View.GONE);
                            }
                            /*是否够显示评论*/
                            TextView envalu_tv= (TextView) helper.getView(R.id.envalu_tv);
                            // The comment link shows only for a finished order that has no comment
                            // yet, and it is hidden otherwise. This resets recycled rows in both
                            // directions.
                            if(item.getState().equals("finished")&&item.getComment()==null){
                                envalu_tv.setVisibility(View.VISIBLE);
                                envalu_tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent=new Intent(getActivity(), CommentActivity.class);
                                        // The order is the one this row was last bound to, which a
                                        // pending reload does not drop.
                                        intent.putExtra("number",item.getNumber());
                                        startActivity(intent);
                                    }
                                });
                            }else{
                                envalu_tv.setVisibility(View.GONE);
                            }

                            // A pending shipment sets 正在配送 whatever the order state checked above.
                            if(item.getShipment_state().equals("pending")){
                                helper.setText(R.id.order_status,"正在配送");
                                /*如果是正在配送  隐藏去支付按钮*/
                                TextView goPay= (TextView) helper.getView(R.id.go_pay_btn);
                                goPay.setVisibility(View.GONE);
                                View line=helper.getView(R.id.go_pay_line);
                                line.setVisibility(View.GONE);
                            }
                            /*若是货到付款  显示"货到付款  否则显示去支付按钮"*/
                            if(item.getPayment_method().get("name").equals("货到付款")&&!item.getState().equals("canceled")){
                                helper.setText(R.id.order_status,"货到付款");
                            }else {
                                 /*如果支付状态是等待支付（waiting） 订单状态等价（complete）即可显示去支付按钮*/
                                if(item.getState().equals("complete")&&item.getPayment_state().equals("waiting")) {
                                    helper.setText(R.id.order_status, "等待支付");
                                    TextView goPay = (TextView) helper.getView(R.id.go_pay_btn);
                                    goPay.setVisibility(View.VISIBLE);
                                    View line = helper.getView(R.id.go_pay_line);
                                    line.setVisibility(View.VISIBLE);
                                    goPay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getActivity(), ChoicePaymentActivity.class);
                                            intent.putExtra("number", item.getNumber());
                                            if (item.getUser_coupon() != null) {
                                                intent.putExtra("coupon", item.getUser_coupon().getCoupon().getName());
                                            }
                                            intent.putExtra("price", item.getRemaining_total());
                                            startActivity(intent);
                                        }
                                    });

                                }
                                /*通过订单状态和配送状态来显示"正在配送"*/
                                if(item.getState().equals("complete")&&item.getShipment_state().equals("shipped")) {
                                    TextView goPay = (TextView) helper.getView(R.id.go_pay_btn);
                                    goPay.setVisibility(View.GONE);
                                    View line = helper.getView(R.id.go_pay_line);
                                    line.setVisibility(View.GONE);
                                    helper.setText(R.id.order_status,"正在配送");
                                }
                            }

                        }
                    });
                }else{
                    mAdapter.notifyDataSetChanged();
                }
                // Finishes the gesture that started this request. A request made from onResume
                // leaves the flag at 0, so nothing is finished here.
                if(completeFalg==1){
                    completeFalg=0;
                    refresh_view.refreshFinish(0);
                } else if (completeFalg==2) {
                    completeFalg=0;
                    refresh_view.loadmoreFinish(0);
                }
                /*dialog消失*/
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                // The empty-state view replaces the list when the loaded data holds no orders,
                // and the list comes back once it holds some.
                if(mAdapter==null||mAdapter.getCount()==0){
                    list_dingdanwan.setVisibility(View.GONE);
                    dingdan_nothing.setVisibility(View.VISIBLE);
                }else{
                    list_dingdanwan.setVisibility(View.VISIBLE);
                    dingdan_nothing.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(JSONObject t) {
                /*若是加载失败 也要消失加载dialog*/
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                // A failed gesture is finished as well, and a failed pull-up gives its page back.
                if(completeFalg==1){
                    completeFalg=0;
                    refresh_view.refreshFinish(0);
                } else if (completeFalg==2) {
                    completeFalg=0;
                    page--;
                    refresh_view.loadmoreFinish(0);
                }
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i("OrderFragment","onResume");
        // Every resume throws away the loaded orders and starts again from page 1. The flag is
        // cleared after the request starts, so a gesture flag left over from before is dropped.
        mAdapter=null;
        mDatas=null;
        page=1;
        displayOrders(page);
        completeFalg=0;
    }
    /**
     * 下拉刷新 上啦加载监听函数
     *
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Clearing both references makes the next success rebuild the data and the adapter
            // from page 1. The flag is set after the call because only the response handlers read
            // it.
            mAdapter = null;
            mDatas=null;
            displayOrders(1);
            completeFalg = 1;
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            completeFalg = 2;
            // On the last page, for example page 3 of 3, no request is made and the gesture is
            // finished right here. The flag stays at 2 until a later refresh or resume sets it
            // again.
            if (page==pages) {
                Toast.makeText(context,"已经到底了!",Toast.LENGTH_SHORT).show();
                pullToRefreshLayout.loadmoreFinish(0);
            }else {

                // page is advanced before the request. onSuccess overwrites it with the server's
                // page, and onFailure steps it back.
                page++;
                displayOrders(page);
            }
        }
    }
}
