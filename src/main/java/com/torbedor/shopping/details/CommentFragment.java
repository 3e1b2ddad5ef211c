/*
 * Shows a shop's comments in a pull-to-refresh list, fetched from the server ten per page.
 * onCreateView reads shopId from the arguments and requests page 1. Pulling down clears the list
 * and requests page 1 again, and pulling up asks for the next page until the server's page count
 * is reached. Every response goes through one callback, which appends to the shared list, builds
 * or refreshes the adapter, ends whichever pull animation completeFalg records and hides the
 * loading dialog.
 */
package com.torbedor.shopping.details;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.MakeDialog;
import com.torbedor.shopping.views.PullToRefreshLayout;
import com.torbedor.shopping.views.PullableListView;
import com.torbedor.web.api.CommentLoader;
import com.torbedor.web.modle.Comment;
import com.torbedor.web.response.CommentsRespondse;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.util.List;

import org.json.JSONObject;

public class CommentFragment extends Fragment {
    private LinearLayout comment_nothing_layout;
    private PullToRefreshLayout refresh_view;

    ListView comment_list;

    private List<Comment> mDatas;

    private Dialog dialog;

    private CommentAdapter mAdapter;

    /**
     * 1 means a pull-to-refresh is waiting and 2 means a load-more is waiting. onSuccess and
     * onFailure finish the matching animation and reset it to 0.
     */
    private int completeFalg;
    /**
     * The last page the server confirmed and the total page count it reported; load-more compares
     * the two.
     */
    int mpage;
    int pages;
    private String id;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
    ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.shop_history_comments, null);
        // The arguments must carry a shopId string, which is put into the request URL.
        id = getArguments().getString("shopId");
        comment_list = (PullableListView) mView.findViewById(R.id.shop_comment_list);
        dialog = MakeDialog.createLoadingDialog(getActivity());
        mpage = 1;
        mDatas = null;
        mAdapter = null;
        // Starts loading page 1 at once; the loading dialog stays up until a response arrives.
        displayComments(mpage);
        comment_nothing_layout = (LinearLayout) mView.findViewById(R.id.comment_nothing_layout);
        refresh_view = ((PullToRefreshLayout) mView.findViewById(R.id.refresh_view));
        refresh_view.setOnRefreshListener(new MyListener());
        return mView;
    }

    private void displayComments(int mPage) {
        if (!dialog.isShowing()) {
            dialog.show();
        }

        String url = CL.BASEURL + CL.ALLCOMMENTS;
        // String.replace swaps every occurrence of the text "id" in the URL for the shop id.
        url = url.replace("id", id);
        RequestParams params = new RequestParams();
        params.put("current_page", mPage);
        params.put("per_page", 10);
        CommentLoader.getComments(url, params, new CallBackHandler<CommentsRespondse>() {
            @Override
            public void onSuccess(CommentsRespondse response) {
                // The server's current_page overwrites mpage, so paging follows the response
                // rather than the request.
                mpage = response.getCurrent_page();
                pages = response.getPages();
                // After a refresh both list and adapter are null, so the first page replaces the
                // old data. Later pages are appended to the same list the adapter holds, which is
                // why notifyDataSetChanged is enough.
                if (mDatas == null) {
                    mDatas = response.getComments();
                } else {
                    mDatas.addAll(response.getComments());
                }

                if (mAdapter == null) {
                    mAdapter = new CommentAdapter(getActivity(), mDatas);
                    comment_list.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                if (completeFalg == 1) {
                    completeFalg = 0;
                    refresh_view.refreshFinish(0);
                } else if (completeFalg == 2) {
                    completeFalg = 0;
                    refresh_view.loadmoreFinish(0);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Shows the empty-state layout in place of the list when no comment has been
                // loaded.
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    comment_list.setVisibility(View.GONE);
                    comment_nothing_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(JSONObject response) {
                // The animation ends here too; a failed load-more takes its page back.
                if (completeFalg == 1) {
                    completeFalg = 0;
                    refresh_view.refreshFinish(1);
                } else if (completeFalg == 2) {
                    completeFalg = 0;
                    mpage -= 1;
                    refresh_view.loadmoreFinish(1);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }

    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Clearing both makes the next success rebuild the adapter from page 1 alone.
            mAdapter = null;
            mDatas = null;
            displayComments(1);
            completeFalg = 1;
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            completeFalg = 2;
            // On the last page no request is made and the animation ends at once with result 0.
            if (mpage == pages) {
                Toast.makeText(getActivity(), "已经到底了!", Toast.LENGTH_SHORT).show();
                pullToRefreshLayout.loadmoreFinish(0);

            } else {
                // Advanced before the request, e.g. from 2 to 3 when pages is 5.
                mpage += 1;
                displayComments(mpage);

            }
        }
    }
}
