/*
 * Lists bundled ring tones from PackagePbSound.Arr entries in a RecyclerView and tracks one
 * selection by display name. When the list is selectable, a click reports the entry to the
 * RingItemClick listener, stores its name as selectedName and rebinds every row. After that, only
 * the matching name gets the highlight color. When the list is not selectable, clicks do nothing
 * and every row uses a separate color. getSelectedENFileName maps the selected display name back
 * to the entry's getIphoneFileEName.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PackagePbSound;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

public class PbLocalRingAdapter extends RecyclerView.Adapter<PbLocalRingAdapter.RingToneHolder> {

    /**
     * The selection is kept by name, not position, and each bind compares it with
     * getIphoneFileName.
     */
    String selectedName;
    Context context;

    boolean selectable;

    RingItemClick itemClickListener;

    List<PackagePbSound.Arr> rings;
    public PbLocalRingAdapter(Context context, List<PackagePbSound.Arr> rings) {

        this.context = context;
        this.rings = rings;
    }

    /**
     * Rebinds all rows because every row's color depends on this flag.
     */
    public void setListSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void setItemClickListern(RingItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionRingName(String currentSel) {
        selectedName = currentSel;
        notifyDataSetChanged();
    }

    /**
     * Returns getIphoneFileEName of the first entry whose getIphoneFileName equals selectedName.
     * It returns "" when nothing is selected, the list is null or empty, or no name matches.
     */
    public String getSelectedENFileName() {
        if (TextUtils.isEmpty(selectedName)) {
            return "";
        }
        if(this.rings == null || this.rings.size() == 0) {
            return "";
        }

        for(PackagePbSound.Arr ring: rings) {
            if (ring.getIphoneFileName().equals(selectedName)) {
                return ring.getIphoneFileEName();
            }
        }
        return "";
    }

    @NonNull
    @Override
    public RingToneHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View ringTone = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_ring_tone_holder, parent, false);
        return new RingToneHolder(ringTone);
    }

    @Override
    public void onBindViewHolder(@NonNull RingToneHolder holder, int position) {
        String name = rings.get(position).getIphoneFileName();
        holder.nameText.setText(name);

        // The lambda captures the position and name of this bind; the next bind of the holder
        // replaces it.
        holder.itemView.setOnClickListener((v) -> onRingClicked(position, name, v));

        if (selectable) {
            // A null selectedName matches no row, so nothing is highlighted.
            if (selectedName != null && selectedName.equals(name)) {
                PbThemeManager.getInstance().setTextColor(holder.nameText, "c_1_1");
            } else {
                PbThemeManager.getInstance().setTextColor(holder.nameText, "c_1_6");
            }
        } else {
            // A non-selectable list draws every row the same, whatever selectedName holds.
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


            // The listener runs before selectedName changes, so while it runs the adapter still
            // holds the previous selection.
            selectedName = name;
            notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty; getItem likewise returns null for it.
        if (rings == null) {
            return 0;
        }
        return rings.size();
    }

    public PackagePbSound.Arr getItem(int position) {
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
        void onItemClick(PackagePbSound.Arr ring, int position);
    }
}
