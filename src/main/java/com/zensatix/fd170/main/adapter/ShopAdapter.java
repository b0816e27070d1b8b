/*
 * Binds a list of ShopList entries to RecyclerView rows. Each new holder inflates fd170_item_shop
 * and looks up its child views once, and each bind fills the title, brief text and image from the
 * entry at that row's position. The list is held by reference, so the row count and content follow
 * whatever the caller's list holds when the RecyclerView binds.
 */
package com.zensatix.fd170.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.fd170.R;
import com.zensatix.fd170.main.adapter.entity.ShopList;

import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> {

    private Context context;
    private List<ShopList> shopListList;

    public ShopAdapter(Context context, List<ShopList> shopListList) {
        this.context = context;
        this.shopListList = shopListList;
    }

    @NonNull
    @Override
    public ShopAdapter.ShopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout params be resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.fd170_item_shop, parent, false);
        return new ShopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShopAdapter.ShopViewHolder holder, int position) {
        holder.mShopTitleTv.setText(shopListList.get(position).getTitle());
        holder.mAbriefTv.setText(shopListList.get(position).getAbrie());
        // getImg must return a drawable resource id, since setImageResource treats the int as one.
        holder.mShopImg.setImageResource(shopListList.get(position).getImg());
    }


    @Override
    public int getItemCount() {
        return shopListList.size();
    }

    /**
     * Caches the three child views found once per inflated row, so each bind only sets their
     * values.
     */
    class ShopViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView mShopTitleTv;
        private TextView mAbriefTv;
        private ImageView mShopImg;

        public ShopViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            mShopTitleTv = view.findViewById(R.id.fd170_item_shop);
            mAbriefTv = view.findViewById(R.id.fd170_item_abrie);
            mShopImg = view.findViewById(R.id.fd170_item_shop_img);
        }

    }
}
