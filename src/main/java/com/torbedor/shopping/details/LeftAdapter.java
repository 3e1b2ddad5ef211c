/*
 * Renders the category list of a shop page, with the selected row highlighted and a red badge on
 * each row giving how many cart items of that shop fall in that category. Row views are kept in
 * lmap by position instead of being recycled through convertView, so each position is inflated
 * once and keeps its holder and badge. Each getView call queries the cart table again for its
 * row's count, so badges reflect the table at the time of drawing.
 */
package com.torbedor.shopping.details;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedor.shejianmall.R;
import com.torbedor.shopping.carthelper.ShoppingCart;
import com.torbedor.shopping.views.BadgeView;
import com.torbedor.web.modle.Taxon;

import java.util.HashMap;
import java.util.List;

public class LeftAdapter extends BaseAdapter {

    private int selectItem = 0;

    private Context mContext;

    List<Taxon> taxons;
    String shopId;

    public LeftAdapter(Context context, List<Taxon> taxons, String shopId) {
        mContext = context;
        this.taxons = taxons;
        this.shopId = shopId;
        // A cart without a badge of its own; only its getClassCount is used here.
        cart = new ShoppingCart(context, null, false);
    }

    @Override
    public int getCount() {
        return taxons.size();
    }

    @Override
    public Object getItem(int position) {
        return taxons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds one view per position for the adapter's whole lifetime.
     */
    HashMap<Integer, View> lmap = new HashMap<Integer, View>();

    ShoppingCart cart;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (lmap.get(position) == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.shopleft_list_item, null);
            holder.itemName = (TextView) view.findViewById(R.id.left_text_item);
            holder.bvParent = view.findViewById(R.id.class_num);
            holder.left_view = view.findViewById(R.id.left_green_view);

            lmap.put(position, view);
            view.setTag(holder);
        } else {
            view = lmap.get(position);
            holder = (ViewHolder) view.getTag();
        }

        // A selection set through setSelectItem shows only when the list calls getView again, for
        // instance after notifyDataSetChanged.
        if (position == selectItem) {
            holder.left_view.setVisibility(View.VISIBLE);
            view.setBackgroundColor(Color.WHITE);
            holder.itemName.setTextColor(Color.parseColor("#22A402"));
        } else {
            holder.left_view.setVisibility(View.GONE);
            view.setBackgroundColor(Color.TRANSPARENT);
            holder.itemName.setTextColor(Color.parseColor("#666666"));
        }
        holder.itemName.setText(taxons.get(position).getName());
        
        // The row's taxon id is matched against classId in the cart table, limited to this shop.
        int num = cart.getClassCount(taxons.get(position).getId(), shopId);
        // The badge is created once per row on its first positive count and then reused. A count
        // that drops to 0 hides it with INVISIBLE, and a later positive count shows it again.
        if (num > 0) {
            if (holder.itemNum == null) {
                holder.itemNum = new BadgeView(mContext, holder.bvParent);
            }
            holder.itemNum.setText("" + num);
            Log.i("num", "" + num);

            holder.itemNum.setBadgePosition(2);
            holder.itemNum.setBadgeMargin(0, 10);

            holder.itemNum.setBadgeBackgroundColor(Color.RED);
            holder.itemNum.setTextColor(Color.WHITE);
            holder.itemNum.show();
        } else {
            if (holder.itemNum != null) {
                holder.itemNum.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    public class ViewHolder {
        public TextView itemName;
        public View bvParent;
        public BadgeView itemNum;
        public View left_view;
    }

}
