/*
 * Lists system Ringtone objects in a RecyclerView by title and tracks one selection by that title.
 * When the list is selectable, a click reports the Ringtone to the RingItemClick listener, stores
 * its title and rebinds all rows, so the matching title gets the highlight color. When it is not
 * selectable, clicks are ignored and every row uses one separate color.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.media.Ringtone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

public class PbSysRingAdapter extends RecyclerView.Adapter<PbSysRingAdapter.RingToneHolder> {

    String selectedName;
    Context context;

    boolean selectable;

    RingItemClick itemClickListener;

    /**
     * Titles are not cached; each bind asks the Ringtone for its title using the stored context.
     */
    List<Ringtone> rings;
    public PbSysRingAdapter(Context context, List<Ringtone> rings) {

        this.context = context;
        this.rings = rings;
    }

    public void setListSelectable(boolean selectable) {
        this.selectable = selectable;
        // Rebinds all rows because every row's color depends on this flag.
        notifyDataSetChanged();
    }

    public void setItemClickListern(RingItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionRingName(String currentSel) {
        selectedName = currentSel;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RingToneHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View ringTone = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_ring_tone_holder, parent, false);
        return new RingToneHolder(ringTone);
    }

    @Override
    public void onBindViewHolder(@NonNull RingToneHolder holder, int position) {
        // Matching is by title, so two ringtones sharing a title would both be highlighted.
        String name = rings.get(position).getTitle(context);
        holder.nameText.setText(name);

        // The lambda captures this bind's position and title and is replaced on the next bind.
        holder.itemView.setOnClickListener((v) -> onRingClicked(position, name, v));

        if (selectable) {
            if (selectedName != null && selectedName.equals(name)) {
                PbThemeManager.getInstance().setTextColor(holder.nameText, "c_1_1");
            } else {
               PbThemeManager.getInstance().setTextColor(holder.nameText, "c_1_6");
            }
        } else {
            // A non-selectable list colors every row the same, ignoring selectedName.
            PbThemeManager.getInstance().setTextColor(holder.nameText, "c_1_9");
        }

        PbThemeManager.getInstance().setBackgroundColor(holder.divider, "c_4_14");
    }

    private void onRingClicked(int position, String name, View v)
    {
        if (selectable) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(rings.get(position), position);
            }

            // Set after the listener runs, so the callback still sees the previous selection in
            // the adapter.
            selectedName = name;
            notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, and getItem returns null for it.
        if (rings == null) {
            return 0;
        }
        return rings.size();
    }

    public Ringtone getItem(int position) {
        if (rings == null) {
            return null;
        }

        return rings.get(position);
    }

    class RingToneHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        View divider;
        public RingToneHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.alert_ring_tone_name);
            divider = itemView.findViewById(R.id.alert_ring_item_divider);
        }
    }

    public interface RingItemClick {
        void onItemClick(Ringtone ring, int position);
    }
}
