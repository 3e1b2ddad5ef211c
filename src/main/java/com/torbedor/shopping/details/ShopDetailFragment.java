/*
 * Shows one shop's details from a Shop passed in the fragment arguments, and wires taps to a
 * full-screen image viewer, a map screen and the phone dialer. onCreateView reads the arguments,
 * looks up the views, attaches click handlers, fills the texts through initData and then binds the
 * shop's photos into a one-row GridView that setMenuDp sizes. The photos are kept in two forms.
 * photos feeds the grid adapter. zhanshi holds the plain URLs at the same indices, so a tapped
 * grid position opens the same picture in ImagePagerActivity through imageBrower.
 */
package com.torbedor.shopping.details;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torbedor.found.showimage.ImagePagerActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.comon.CommonAdapter;
import com.torbedor.shejianmall.comon.ViewHolder;
import com.torbedor.shejianmall.utils.DownImage;
import com.torbedor.web.modle.Photo;
import com.torbedor.web.modle.Promotion;
import com.torbedor.web.modle.Shop;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailFragment extends Fragment {
    private ImageView shop_image;
    private TextView shop_name;
    private TextView shop_num;
    private RatingBar shop_average_rb;
    private TextView comment_qty_tv;
    private TextView shop_account;
    private TextView shop_adress;
    private TextView comment_tv;
    private ImageView map_view;
    private TextView shop_adress_map;
    private TextView distribution_tv;
    private TextView minPrice_tv;
    private ListView shop_privilege;
    private TextView shop_phone;
    private TextView shop_advertisement;
    /**
     * Read from the "Shop" argument. onCreateView calls getPhotos on it at once, so the argument
     * must be present. initData and every click handler read it afterwards.
     */
    private Shop shop;
    private String shopId;
    CommonAdapter<Photo> adapter;
    Context context;
    GridView gridView;
    List<Photo> photos;
    ArrayList<String> list;
    /**
     * Full-size photo URLs with one entry for each element of photos, in the same order, so a grid
     * position indexes both lists alike.
     */
    ArrayList<String> zhanshi;



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.shop_detail, null);
        // The application context is used for the grid and promotion adapters.
        context = getActivity().getApplicationContext();
        shopId=this.getArguments().getString("shopId");
        shop = (Shop) this.getArguments().getSerializable("Shop");
        photos=shop.getPhotos();
        shop_image = (ImageView) v.findViewById(R.id.shop_image);
        gridView= (GridView) v.findViewById(R.id.heng_gridview);
        shop_name = (TextView) v.findViewById(R.id.shop_name);
        shop_num = (TextView) v.findViewById(R.id.shop_num);
        shop_average_rb = (RatingBar) v.findViewById(R.id.shop_average_rb);
        comment_qty_tv = (TextView) v.findViewById(R.id.comment_qty_tv);
        shop_account = (TextView) v.findViewById(R.id.shop_account);
        shop_adress = (TextView) v.findViewById(R.id.shop_adress);
        comment_tv = (TextView) v.findViewById(R.id.comment_tv);
        map_view = (ImageView) v.findViewById(R.id.map_view);
        shop_advertisement = (TextView) v.findViewById(R.id.shop_advertisement);
        shop_adress_map = (TextView) v.findViewById(R.id.shop_adress_map);
        shop_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> logo=new ArrayList<String>();
                // The logo viewer gets the "!medium" form of the avatar URL, while the header
                // image shows the "!thumb" form. It is opened as a one-item list at index 0.
                logo.add(shop.getAvatar().get("url") + "!medium");
                imageBrower(0,logo);
            }
        });
        shop_adress_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A shop without location data has no map to show.
                if (shop.getGeo() == null) {
                    return;
                }
                // Coordinates and name are sent as extras under exactly the keys shown, including
                // the spelling "longlatiude".
                Intent intent = new Intent(getActivity(), ShopAddressActivity.class);
                intent.putExtra("longlatiude",shop.getGeo().getLongitude());
                intent.putExtra("latitude",shop.getGeo().getLatitude());
                intent.putExtra("name",shop.getName());
                startActivity(intent);
            }
        });

        distribution_tv = (TextView) v.findViewById(R.id.distribution_tv);
        minPrice_tv = (TextView) v.findViewById(R.id.minPrice_tv);
        shop_privilege = (ListView) v.findViewById(R.id.shop_privilege);
        // Filled before the grid listener is attached, because menuclick reads zhanshi by
        // position.
        zhanshi=new ArrayList<String>();
        for(int i=0;i<photos.size();i++){
            zhanshi.add(photos.get(i).getUrl());
        }

        shop_phone = (TextView) v.findViewById(R.id.shop_phone);
        shop_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The contact value is appended to "tel:" unchanged. ACTION_DIAL only opens the
                // dialer with the number filled in and does not place the call.
                Uri data = Uri.parse("tel:" + shop.getContact());
                intent.setData(data);
                startActivity(intent);
            }
        });

        // Must run after all the findViewById calls above, since initData writes to shop_phone,
        // shop_privilege and the other view fields. Called earlier, those fields would still be
        // null.
        initData();
        // Each cell loads the "!thumb" form of the photo URL. convert also calls setMenuDp, so the
        // grid's width and column count are recomputed on every cell bind.
        gridView.setAdapter(adapter=new CommonAdapter<Photo>(context, photos,R.layout.heng_gridview_item) {
            @Override
            public void convert(ViewHolder helper, Photo item) {
                String menuimg=item.getUrl() + "!thumb";
                helper.setImageByUrl(R.id.image_mainphoto, menuimg);
                setMenuDp();
            }
        });
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Tapping a cell opens the viewer at that cell's position in zhanshi.
        gridView.setOnItemClickListener(new menuclick());
        return v;
    }




    private void initData() {
        // Fills every view from shop. Sections whose data is missing are hidden or given fallback
        // text instead.
        ImageLoader.getInstance().displayImage(shop.getAvatar().get("url") + "!thumb", shop_image, DownImage.myOptions(R.drawable.weijiazai));
        shop_num.setText("售出" + shop.getOrders_count()+"单");
        shop_name.setText(shop.getName());

        if (shop.getGlobal_average() != null) {
            // The "avg" string is parsed as an integer and used as the number of stars, so a
            // non-integer value throws NumberFormatException. "qty" is shown as is. With no
            // global_average, the rating bar, count and comment label are all hidden.
            shop_average_rb.setNumStars(Integer.parseInt(shop.getGlobal_average().get("avg")));
            comment_qty_tv.setText(shop.getGlobal_average().get("qty"));
        } else {
            shop_average_rb.setVisibility(View.GONE);
            comment_qty_tv.setVisibility(View.GONE);
            comment_tv.setVisibility(View.GONE);
        }
        minPrice_tv.setText("" + shop.getLimit_amount());
        distribution_tv.setText("" + shop.getAmount());
        // With no promotions, both the label and the list are hidden. Otherwise each promotion's
        // name becomes one privilege_item row.
        if (shop.getPromotions().size() == 0) {
            shop_account.setVisibility(View.GONE);
            shop_privilege.setVisibility(View.GONE);
        } else {
            ArrayList<String> list = new ArrayList<String>();
            for (Promotion promotion : shop.getPromotions()) {
                list.add(promotion.getName());
            }
            shop_privilege.setAdapter(new ArrayAdapter(context,R.layout.privilege_item,R.id.privilege_tv,list));
        }

        if (TextUtils.isEmpty(shop.getDescription())) {
            shop_advertisement.setText("暂无店铺详情");
        } else {
            shop_advertisement.setText(shop.getDescription());
        }
        shop_phone.setText("联系方式:" + shop.getContact());
        // The shown address is the geo address followed by the plain address, leaving out
        // whichever is null. The unknown-address text appears only when both are null.
        if (shop.getGeo() == null && shop.getAddress() == null) {
            shop_adress.setText("店铺地址:未知");
        } else {
            shop_adress.setText("店铺地址: " + (shop.getGeo() != null ? shop.getGeo().getAddress() : "") + (shop.getAddress() != null ? shop.getAddress() : ""));

        }

    }

    protected void setMenuDp() {
        // Lays all photos out in one row: the column count equals the photo count, and the grid's
        // width is set to hold them all at a fixed column width.
        int size=photos.size();
        int itemWidth;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int Metrics_width = dm.widthPixels;
        // With exactly three photos, each cell is a third of the screen width minus 5. For
        // example, 1080/3-5 = 355 px, with 15 px left and bottom padding and 1 px spacing.
        if(size==3) {
            itemWidth = (Metrics_width/3)-5;
            gridView.setPadding(15, 0, 0, 15);
            gridView.setHorizontalSpacing(1);
        }
        else{
            // Any other count uses quarter-width cells. On a 1080 px screen this gives
            // (1080-32)/4-8 = 254 px, with 4 px spacing.
            itemWidth = (Metrics_width-32)/4-8;
            gridView.setHorizontalSpacing(4);
        }
        //计算所有图片的总宽度
        int allWidth=(itemWidth+8)*size+16;
        // The total is (cell+8) per photo plus 16. Four 254 px cells give (254+8)*4+16 = 1064 px.
        // Three 355 px cells give 1105 px.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(allWidth , LinearLayout.LayoutParams.FILL_PARENT);
        gridView.setLayoutParams(params);//设置总的宽度
        gridView.setColumnWidth(itemWidth);//设置每列的宽度
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(size);
    }


    public class menuclick implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            imageBrower(position,zhanshi);
        }
    }
    //打开图片浏览页，从第position张开始显示
    protected void imageBrower(int position, ArrayList<String> urls) {
        // The viewer receives the URL list under "image_urls" and the start index under
        // "image_index".
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

}
