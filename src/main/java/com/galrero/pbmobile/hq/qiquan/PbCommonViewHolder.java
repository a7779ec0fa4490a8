/*
 * RecyclerView holder that caches child view lookups by id and offers chainable setters for text,
 * visibility and images. It forwards clicks and long clicks on the whole row to an optional
 * listener, passing the adapter position.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbCommonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Maps view ids to the results of findViewById so each child is searched for only once per
     * holder.
     */
    private SparseArray<View> viewCache;
    private onItemCommonClickListener commonClickListener;
    public PbCommonViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        viewCache = new SparseArray<>();
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException at
     * the caller. A missing id caches null, which makes the lookup repeat on the next call.
     */
    public <T extends View> T getView(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Each setter returns this so calls can be chained, such as
     * setText(...).setViewVisibility(...).
     */
    public PbCommonViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public PbCommonViewHolder setViewVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    public PbCommonViewHolder setImageResource(int viewId, int imageRes) {
        ImageView view = getView(viewId);
        view.setImageResource(imageRes);
        return this;
    }

    public void setCommonClickListener(onItemCommonClickListener listener) {
        this.commonClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Before notifying the listener, any id_name or id_move_layout child is marked pressed and
        // given a themed press-selector background.
        if (getView(R.id.id_name) != null) {
            getView(R.id.id_name).setPressed(true);
            getView(R.id.id_name).setBackground(PbThemeManager.getInstance().getTSingleListItemPressBackgroundSelector("c_4_4", "c_22_23"));
        }
        if (getView(R.id.id_move_layout) != null) {
            getView(R.id.id_move_layout).setPressed(true);
            getView(R.id.id_move_layout).setBackground(PbThemeManager.getInstance().getTSingleListItemPressBackgroundSelector("c_4_4", "c_22_4"));
        }

        if (commonClickListener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the item was removed
            // before layout finished.
            commonClickListener.onItemClickListener(this.getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (commonClickListener != null) {
            commonClickListener.onItemLongClickListener(this.getAdapterPosition());
        }
        // Returning true consumes the long press even when no listener is set, so Android does not
        // also fire onClick on release.
        return true;
    }

    public interface onItemCommonClickListener {
        void onItemClickListener(int position);
        void onItemLongClickListener(int position);
    }

}
