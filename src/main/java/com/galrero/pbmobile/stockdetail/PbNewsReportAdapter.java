/*
 * Adapts a list of PbNews into rows that show a title and a publish time. Row views are reused
 * through a ViewHolder kept in the view's tag. Each bind strips a bracketed category tag from the
 * front of the title and reapplies theme colours. The backing list is public and can be swapped
 * through setData.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

public class PbNewsReportAdapter extends BaseAdapter {

    private Context context;
    public List<PbNews> datas;

    public List<PbNews> getData() {
        return datas;
    }

    /**
     * Only replaces the reference; the visible rows change once the adapter's data-set-changed
     * notification runs.
     */
    public void setData(List<PbNews> mData) {
        datas = mData;
    }
    public PbNewsReportAdapter(Context context, List<PbNews> datas) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id does not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and caches child views only for new rows; a recycled convertView supplies its
        // holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pb_hq_detail_news_report_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.news_report_head);
            holder.dateView = (TextView) convertView.findViewById(R.id.news_report_date);
            holder.divider = convertView.findViewById(R.id.line_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PbNews news = datas.get(position);
        // A null entry returns the view as is, so a recycled row keeps the text it last showed.
        if (news == null) {
            return convertView;
        }
        String title = news.Title;
        int size = title.length();
        // Cuts everything up to and including the first "〗", or failing that the first "】". For
        // example, "【要闻】ABC" has the bracket at index 3, so the title becomes substring(4, 7) =
        // "ABC". The index check always passes because indexOf returns less than the length.
        if (title.contains("〗")) { // 去除主标题前面的分类标签
            int index = title.indexOf("〗") + 1;
            if (index <= size) {
                title = title.substring(index, size);
            }
        } else if (title.contains("】")) { // 去除主标题前面的分类标签
            int index = title.indexOf("】") + 1;
            if (index <= size) {
                title = title.substring(index, size);
            }
        }
        holder.titleView.setText(title);
        holder.dateView.setText(news.getPubTime());

        // Colours are set on every bind, so recycled rows follow the current theme.
        holder.titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        holder.dateView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        holder.divider.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
        convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        return convertView;
    }

    /**
     * Caches the row's title, date and divider views so getView skips findViewById when a row is
     * reused.
     */
    public static class ViewHolder {
        TextView titleView;
        TextView dateView;
        View divider;
    }
}
