/*
 * Turns a list of Taxon categories into a sectioned list, with one header per taxon and one row
 * per product. Each row has add and reduce buttons that change that product's quantity in a
 * ShoppingCart for the shop given by shopId. Every row bind reads the stored quantity from the
 * cart into Product.setCount. The click listeners then treat good.getCount() as the current
 * quantity: the first add inserts a cart row, later adds and reduces update its count, and
 * reducing to zero deletes the row. After every change, allInterface.refreshCount() is called so
 * the host can redraw the total, and adding also plays an animation toward the trolley view.
 */
package com.torbedor.shopping.details;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.AddtoCartAnim;
import com.torbedor.shejianmall.utils.DownImage;
import com.torbedor.shopping.carthelper.ShoppingCart;
import com.torbedor.web.modle.Photo;
import com.torbedor.web.modle.Product;
import com.torbedor.web.modle.Taxon;
import com.torbedor.web.modle.Variant;

import java.util.List;

public class TorbedorSectionedAdapter extends SectionedBaseAdapter {

    /**
     * Must be an Activity, because the add handler casts it when building AddtoCartAnim.
     */
    private Context mContext;
    CountAllInterface allInterface;
    private View trolley;
    /**
     * Cart rows are addressed by goods id and shopId, with the first variant's id added for
     * updates.
     */
    ShoppingCart cart;
    List<Taxon> taxons;
    String shopId;

    /**
     * Calls allInterface.refreshCount() straight away, so the cart total refreshes as soon as the
     * adapter is built.
     */
    public TorbedorSectionedAdapter(Context context, List<Taxon> taxons, View trolley,CountAllInterface setCountAll,String shopId) {
        mContext = context;
        this.shopId=shopId;
        this.taxons = taxons;
        cart = new ShoppingCart(context, trolley, false);
        allInterface =setCountAll;
        this.trolley = trolley;
        allInterface.refreshCount();
    }


    @Override
    public Object getItem(int section, int position) {
        // section indexes taxons, and position indexes that taxon's products.
        return taxons.get(section).getProducts().get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Only the position inside the section, so ids repeat across sections.
        return position;
    }

    @Override
    public int getSectionCount() {
        return taxons.size();
    }

    @Override
    public int getCountForSection(int section) {
        return taxons.get(section).getProducts().size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_product_item, null);
            holder = new ViewHolder();
            holder.img_product = (ImageView) convertView.findViewById(R.id.img_product);
            holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
            holder.product_unit_tv = (TextView) convertView.findViewById(R.id.product_unit_tv);
            holder.text_price = (TextView) convertView.findViewById(R.id.product_currentPrice);
            holder.originalPrice = (TextView) convertView.findViewById(R.id.product_originalPrice);
            holder.add_btn = (LinearLayout) convertView.findViewById(R.id.add_layout);
            holder.list_goodsNum_text = (TextView) convertView.findViewById(R.id.add_reduce_textview);
            holder.reduce_btn = (LinearLayout) convertView.findViewById(R.id.reduce_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Listeners are replaced on every bind because a recycled row may now show another section
        // and position. Each listener captures those values and this holder.
        holder.add_btn.setOnClickListener(new MyClickListener(position, section, holder));
        holder.reduce_btn.setOnClickListener(new MyClickListener(position, section, holder));
        //----------------------------内容
        Product product = taxons.get(section).getProducts().get(position);
        String imageUrl="";
        // Any exception while reading the first photo, such as an empty photo list, leaves
        // imageUrl as the empty string.
        try{
             imageUrl=product.getPhotos().get(0).getUrl()+ "!thumb";
        }catch(Exception e){}
        ImageLoader.getInstance().displayImage(imageUrl, holder.img_product, DownImage.myOptions(R.drawable.weijiazai));
        holder.product_name.setText(product.getName());

        // The unit label comes from the first variant's name cut to three characters, so "abcdef"
        // shows as "abc". A null or empty name hides the label.
        String name = product.getVariants().get(0).getName();
        if (!TextUtils.isEmpty(name)) {
            if (name.length() > 3) {
                name = name.substring(0, 3);
            }
            holder.product_unit_tv.setText("单位:" + name);
            holder.product_unit_tv.setVisibility(View.VISIBLE);
        } else {
            holder.product_unit_tv.setVisibility(View.GONE);
        }
        holder.text_price.setText("￥" + product.getVariants().get(0).getPrice());
        // The struck-through figure is the first variant's price plus 10, so a price of 25 shows
        // as 35 with the 元 suffix.
        String pri = (product.getVariants().get(0).getPrice() + 10) + "元";
        SpannableString msp = new SpannableString(pri);
        StrikethroughSpan span = new StrikethroughSpan();
        msp.setSpan(span, 0, pri.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.originalPrice.setText(msp);
        // The cart database is the source of the quantity. Caching it on product lets the click
        // handlers read it without a query. The count text and reduce button show only when it is
        // positive.
        int count = cart.getGoodsCount(product.getId(), shopId);
        product.setCount(count);
        if (count > 0) {
            holder.list_goodsNum_text.setVisibility(View.VISIBLE);
            holder.reduce_btn.setVisibility(View.VISIBLE);
            holder.list_goodsNum_text.setText("" + product.getCount());
        } else {
            holder.list_goodsNum_text.setVisibility(View.GONE);
            holder.reduce_btn.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflator.inflate(R.layout.shop_header_item, null);
        } else {
            layout = (LinearLayout) convertView;
        }
        // The header is relabelled with the taxon name on every bind, because a recycled header
        // may have shown another section.
        layout.setClickable(false);
        ((TextView) layout.findViewById(R.id.textItem)).setText(taxons.get(section).getName());
        return layout;
    }

    public class ViewHolder {
        public ImageView img_product;
        public TextView product_name;
        public TextView product_unit_tv;
        public TextView text_price;
        public TextView originalPrice;
        public TextView list_goodsNum_text;
        public LinearLayout add_btn;
        public LinearLayout reduce_btn;
    }

    /**
     * onClick tells add from reduce by comparing the clicked view's id with the ids of this
     * holder's two buttons.
     */
    public class MyClickListener implements View.OnClickListener {

        private int position;
        private int section;
        private ViewHolder holder;

        MyClickListener(int position, int section, ViewHolder holder) {
            this.position = position;
            this.section = section;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == holder.add_btn.getId()) {

                Product good = taxons.get(section).getProducts().get(position);
                ContentValues values = new ContentValues();
                int listGoodsNum = good.getCount();
                // A quantity of zero means no cart row exists yet. The handler slides in the count
                // and reduce controls, then inserts a full row with count 1, using the taxon id
                // and the first variant's price and id.
                if (listGoodsNum == 0) {
                    holder.list_goodsNum_text.setVisibility(View.VISIBLE);
                    holder.reduce_btn.setVisibility(View.VISIBLE);
                    Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.avatar_animation_right_in);
                    holder.list_goodsNum_text.startAnimation(mAnimation);
                    holder.reduce_btn.startAnimation(mAnimation);
                    values.put("goodsId", good.getId());
                    values.put("shopId", shopId);
                    values.put("classId", taxons.get(section).getId());
                    values.put("goodsName", good.getName());
                    values.put("price", good.getVariants().get(0).getPrice());
                    values.put("variant_id", good.getVariants().get(0).getId());
                    values.put("count", 1);
                    cart.insertToSql(values);//添加信息到数据库
                    listGoodsNum = listGoodsNum + 1;
                } else {
                    // Otherwise only the count column changes, on the row matched by goods id,
                    // shopId and the first variant's id.
                    listGoodsNum = listGoodsNum + 1;
                    values.put("count", listGoodsNum);
                    cart.updateSql(values, good.getId(), shopId, good.getVariants().get(0).getId());//修改数据库
                }
                ImageView buyImg = new ImageView(mContext);
                buyImg.setImageResource(R.drawable.zhifu_cuxiao);
                buyImg.setVisibility(View.VISIBLE);

                // The fly animation starts from the tapped button's window coordinates and is
                // given the trolley view.
                AddtoCartAnim vanim = new AddtoCartAnim((Activity) mContext, trolley);
                int[] start_location = new int[2];

                v.getLocationInWindow(start_location);
                vanim.setAnim(buyImg, start_location);
                // Runs after the database write above, so the refreshed total includes this item.
                allInterface.refreshCount();
                // good keeps the new count so the next tap and the label agree with the cart
                // without waiting for a rebind.
                good.setCount(listGoodsNum);

                holder.list_goodsNum_text.setText("" + listGoodsNum);

            }

            if (v.getId() == holder.reduce_btn.getId()) {
                Product good = taxons.get(section).getProducts().get(position);
                int listGoodsNum = good.getCount();
                final ContentValues values = new ContentValues();
                // The count is decremented first. When it reaches zero, the row is deleted by
                // goods id and shopId alone.
                listGoodsNum = listGoodsNum - 1;
                if (listGoodsNum == 0) {
                    cart.deleteSql(good.getId(), shopId);//删除数据库
                    Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.avatar_animation_right_out);
                    holder.list_goodsNum_text.startAnimation(mAnimation);
                    holder.reduce_btn.startAnimation(mAnimation);
                    // Hiding the views waits until the slide-out animation ends, so the animation
                    // plays out before they disappear.
                    mAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            holder.list_goodsNum_text.setVisibility(View.GONE);
                            holder.reduce_btn.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // Above zero, the label and the stored count both take the new value.
                    holder.list_goodsNum_text.setText("" + listGoodsNum);
                    values.put("count", listGoodsNum);
                   cart.updateSql(values, good.getId(), shopId, good.getVariants().get(0).getId());//修改数据库
                }
                // The count is updated in both branches, so after a delete the next add sees zero
                // and inserts a fresh row.
                good.setCount(listGoodsNum);
                allInterface.refreshCount();
            }

        }
    }
}
