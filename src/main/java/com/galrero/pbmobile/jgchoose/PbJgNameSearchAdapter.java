/*
 * Filterable list adapter that shows the entities whose name contains the typed keyword, or whose
 * pinyin initials contain it, ignoring case in both checks. When the typed text occurs exactly in
 * a name, that part of the name is colored. The constructor copies the given entities into
 * allEntities and starts with an empty visible list, so nothing shows until the filter runs.
 * FuzzySearchFilter.performFiltering builds the match list from allEntities on the Filter's worker
 * thread. publishResults then stores the constraint as searchText, replaces the contents of
 * resultList and calls notifyDataSetChanged. getView reads both fields to draw each row.
 */
package com.galrero.pbmobile.jgchoose;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.List;

public class PbJgNameSearchAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = "PbJgNameSearchAdapter";

    private LayoutInflater inflater;
    /**
     * The full set of candidates. Filtering reads it and never changes it, so every search starts
     * over from all entities.
     */
    private ArrayList<PbJgChooseEntity> allEntities = new ArrayList<PbJgChooseEntity>();
    /**
     * The rows currently shown. publishResults clears and refills this same list object, so a
     * reference returned by getResultList reflects later searches.
     */
    private ArrayList<PbJgChooseEntity> resultList;
    private FuzzySearchFilter filter;
    /**
     * The last non-null filter constraint. getView passes it to highlight as the substring to
     * color.
     */
    private String searchText;
    private Context context;


    /**
     * Copies the entity references out of the caller's list, so entities the caller adds or
     * removes later are not seen. The visible list starts empty.
     */
    public PbJgNameSearchAdapter(Context context, ArrayList<PbJgChooseEntity> resultList) {
        allEntities.addAll(resultList);
        this.resultList = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return resultList == null ? 0 : resultList.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemViewType(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        synchronized (this) {
            ContentViewHolder holder;

            if (convertView == null) {
                holder = new ContentViewHolder();
                convertView = inflater.inflate(R.layout.pb_jg_name_search_listview_item, parent, false);

                holder.textView = (TextView) convertView.findViewById(R.id.pb_jg_name);
                convertView.setTag(holder);
            } else {
                holder = (ContentViewHolder) convertView.getTag();
            }

            // Guards against a position beyond the current results when the list changed between
            // getCount and drawing.
            if (position < resultList.size()) {
                PbJgChooseEntity entity = resultList.get(position);
                if (entity != null) {
                    // highlight returns null when the name has no exact, case-sensitive occurrence
                    // of searchText, for example a match found only through pinyin initials or by
                    // different letter case. The name is then shown plain.
                    Spanned text = highlight(entity.getName(), searchText);
                    if (text == null) {
                        holder.textView.setText(entity.getName());
                    } else {
                        holder.textView.setText(text);
                    }
                }

                // The text color is set on every bind, because recycled row views may come from
                // any earlier row.
                holder.textView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            }
            return convertView;
        }
    }

    /**
     * Here search is the full text to style and target is the keyword. For name "ABC Futures" and
     * target "BC", indexOf gives 1 and the span covers [1, 3). Only the first occurrence is
     * colored. The method returns null if either string is empty, is only whitespace, or has no
     * match.
     */
    private Spanned highlight(String search, String target) {
        Spanned text = null;

        if (!TextUtils.isEmpty(search) && !TextUtils.isEmpty(target) && !TextUtils.isEmpty(search.trim()) && !TextUtils.isEmpty(target.trim())) {
            if (search.contains(target)) {
                int startPos = search.indexOf(target);
                int len = target.length();

                SpannableStringBuilder style = new SpannableStringBuilder(search);
                style.setSpan(new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_1_1")),
                        startPos, startPos + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                text = style;
            }
        }
        return text;
    }

    public ArrayList<PbJgChooseEntity> getResultList() {
        return resultList;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new FuzzySearchFilter();
        }
        return filter;
    }

    private class ContentViewHolder {
        private TextView textView;
    }

    private class FuzzySearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            ArrayList<PbJgChooseEntity> result;
            if (TextUtils.isEmpty(constraint)) {
                result = new ArrayList<PbJgChooseEntity>();
            } else {
                result = new ArrayList<PbJgChooseEntity>();
                for (PbJgChooseEntity entity : allEntities) {
                    if (matches(constraint, entity.getName(), entity.getPingyinList())) {
                        result.add(entity);
                    }
                }
            }

            results.values = result;
            results.count = result.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null constraint keeps the previous searchText, while performFiltering has already
            // produced an empty result for it.
            if (constraint != null) {
                searchText = constraint.toString();
            }

            if (resultList == null) {
                resultList = new ArrayList<>();
            }

            resultList.clear();
            resultList.addAll((ArrayList<PbJgChooseEntity>) results.values);
            notifyDataSetChanged();
        }

        /**
         * The first check is a case-insensitive substring test on the name. The fallback joins the
         * first letter of each non-empty pinyin entry: ["zhong", "xin"] gives "zx", so keyword
         * "ZX" matches. keyword must be non-null, and performFiltering only calls this method with
         * a non-empty constraint.
         */
        public boolean matches(CharSequence keyword, String name, List<String> pinyin) {
            boolean ret = false;

            if (name != null && name.toLowerCase().contains(keyword.toString().toLowerCase())) {
                ret = true;
            } else {
                if (pinyin != null && !pinyin.isEmpty()) {
                    StringBuilder sb = null;
                    for (String pingyinItem : pinyin) {
                        if (!TextUtils.isEmpty(pingyinItem)) {
                            if (sb == null) {
                                sb = new StringBuilder(pingyinItem.substring(0, 1));
                            } else {
                                sb.append(pingyinItem.substring(0, 1));
                            }
                        }
                    }

                    if (sb != null) {
                        if (sb.toString().toLowerCase().contains(keyword.toString().toLowerCase())) {
                            ret = true;
                        }
                    }
                }
            }

            return ret;
        }
    }
}
