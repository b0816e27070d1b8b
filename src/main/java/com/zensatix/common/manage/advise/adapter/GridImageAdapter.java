/*
 * Shows the chosen pictures as a grid of square cells and adds one trailing "add" cell while the
 * list is below selectMax. getItemCount decides whether that extra cell exists, getItemViewType
 * marks the position just past the last picture as that cell, and onBindViewHolder switches
 * between showing a picture and showing the "+". Every cell is the same code-built
 * SquareFrameLayout, and taps go to one of two listeners. setList may share the caller's own list,
 * and remove changes that list without redrawing the grid.
 */
package com.zensatix.common.manage.advise.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Square thumbnails of the chosen pictures, followed by an "add" cell while fewer than the maximum
 * are chosen. (Pictures are removed from the full-screen preview, which calls remove.)
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    /**
     * The trailing "add" cell always sits at index list.size(); every lower position is a picture.
     */
    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    /** Tapped the "add" cell. */
    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    /** Tapped a picture. */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private final Context context;
    private final onAddPicClickListener addPicClickListener;
    private OnItemClickListener onItemClickListener;
    /**
     * Starts empty, so before setList the grid shows the "add" cell alone.
     */
    private ArrayList<LocalMedia> list = new ArrayList<>();
    /**
     * Default maximum of 9. Setting a new value does not redraw the grid; the change shows on the
     * next refresh, for example from setList.
     */
    private int selectMax = 9;

    public GridImageAdapter(Context context, onAddPicClickListener addPicClickListener) {
        this.context = context;
        this.addPicClickListener = addPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    /** Shows these pictures; an ArrayList is kept as it is, so the caller's later changes show. */
    public void setList(List<LocalMedia> list) {
        // An ArrayList is kept without copying, other lists are copied, and null becomes an empty
        // list.
        if (list instanceof ArrayList) {
            this.list = (ArrayList<LocalMedia>) list;
        } else {
            this.list = list == null ? new ArrayList<LocalMedia>() : new ArrayList<>(list);
        }
        // Redraws every cell, since the count can change by one when the "add" cell appears or
        // disappears.
        notifyDataSetChanged();
    }

    public List<LocalMedia> getData() {
        return list;
    }

    public void remove(int position) {
        // Out-of-range positions are ignored. The adapter is not notified here, so the caller must
        // refresh the grid afterwards.
        if (position >= 0 && position < list.size()) {
            list.remove(position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // With selectMax 9, 4 pictures give 5 cells (4 plus "add"), while 9 pictures give 9 cells
        // and no "add" cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // When the list is full no position reaches list.size(), so no cell is the "add" type.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types use the same holder; onBindViewHolder shows one child and hides the
        // other.
        return new ViewHolder(new SquareFrameLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // Clears the picture so a recycled cell does not keep an old image under the "+".
            holder.image.setImageDrawable(null);
            holder.image.setVisibility(View.GONE);
            holder.add.setVisibility(View.VISIBLE);
            // The listener is set again on every bind because holders are recycled between the two
            // types.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addPicClickListener != null) {
                        addPicClickListener.onAddPicClick();
                    }
                }
            });
            return;
        }
        holder.add.setVisibility(View.GONE);
        holder.image.setVisibility(View.VISIBLE);
        LocalMedia media = list.get(position);
        String path;
        // The shown file is the compressed one if present, otherwise the cropped one, otherwise
        // the original.
        if (media.isCompressed()) {
            path = media.getCompressPath();
        } else if (media.isCut()) {
            path = media.getCutPath();
        } else {
            path = media.getPath();
        }
        Object source = PictureMimeType.isContent(path) ? Uri.parse(path) : path;
        Glide.with(holder.itemView.getContext()).load(source).centerCrop().into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time so it reflects changes made since binding; it
                // is NO_POSITION while the item is being removed, and then the tap is dropped.
                int index = holder.getAdapterPosition();
                if (onItemClickListener != null && index != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, index);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView add;

        ViewHolder(SquareFrameLayout view) {
            super(view);
            image = view.image;
            add = view.add;
        }
    }

    /** A cell as tall as it is wide: the picture, or "+" for adding one. */
    private class SquareFrameLayout extends FrameLayout {
        final ImageView image;
        final TextView add;

        SquareFrameLayout(Context context) {
            super(context);
            // Used only for the border width of the "+" cell.
            float density = context.getResources().getDisplayMetrics().density;
            // Width fills the column the grid gives the cell; the height comes from onMeasure.
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            add = new TextView(context);
            add.setText("+");
            add.setGravity(Gravity.CENTER);
            add.setTextColor(0xFFB0B0B0);
            add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            GradientDrawable addBg = new GradientDrawable();
            addBg.setColor(0xFFF5F5F5);
            // A border of about one dp, and never thinner than one pixel.
            addBg.setStroke((int) Math.max(1, density), 0xFFDDDDDD);
            add.setBackground(addBg);
            addView(add, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measuring the height with the width's spec makes the cell as tall as its column is
            // wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
