/*
 * Lets the user pick a default order price type and a default validity period from two
 * single-choice lists. initData marks the row in each list whose id matches, ignoring case, the
 * default stored by PbLineTradeUtil. A tap clears that list's flags, marks the tapped row, redraws
 * the list and stores the row's id as the new default. On destroy, every validity item is marked
 * as having shown its guide.
 */
package com.galrero.pbmobile.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.adapter.PbChoiceSettingAdapter;
import com.galrero.pbmobile.settings.bean.PbChoiceItem;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeUtil;

import java.util.ArrayList;

public class PbChoiceSettingActivity extends PbBaseActivity
{
    private ListView priceListView;
    private ListView validListView;

    private PbChoiceSettingAdapter priceAdapter;
    private PbChoiceSettingAdapter validAdapter;

    private ArrayList<PbChoiceItem> priceItems;
    private ArrayList<PbChoiceItem> validItems;

    private TextView titleTextView;
    private ImageView backImageView;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();

        // Order matters: initViews finds the list views, and initData
        // then fills them.
        setContentView(R.layout.pb_detail_setting_line_trade_activity);

        initViews();

        initData();

        initViewColors();
    }

    @Override
    protected void onDestroy() {
        // validItems stays null if initData returned early, which this check allows for.
        if(validItems != null)
        {
            for (PbChoiceItem item:validItems)
            {
                if (item != null)
                {
                    item.setGuideShowed();
                }

            }
        }
        super.onDestroy();
    }

    private void initViewColors()
    {
    }

    private void initViews()
    {
        titleTextView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleTextView.setText(getString(R.string.hqmenu_drawline_price));
        titleTextView.setVisibility(View.VISIBLE);

        backImageView = (ImageView) findViewById(R.id.img_public_head_left_back);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener((v) -> onBackClick(v));

        priceListView = (ListView) findViewById(R.id.lv_jy_type);
        validListView = (ListView) findViewById(R.id.lv_jy_valid);
    }

    private void onBackClick(View view)
    {
        finish();
    }

    private void initData()
    {
        priceItems = PbLineTradeUtil.getPriceItems();
        // Without price items the method stops here, so neither list gets an adapter and
        // validItems stays null.
        if (priceItems == null) {
            return;
        }

        String priceId = PbLineTradeUtil.getDefaultWTPrice();
        priceItems = PbLineTradeUtil.getPriceItems();
        // Only the first matching row is selected; when no id matches, no row starts selected.
        for (PbChoiceItem item : priceItems)
        {
            if (item.itemId.equalsIgnoreCase(priceId))
            {
                item.isSelected = true;
                break;
            }
        }

        priceAdapter = new PbChoiceSettingAdapter(this, priceItems);
        priceListView.setAdapter(priceAdapter);
        // The lambda passes priceItems, the same list the adapter shows, so the clearing loop
        // resets the rows on screen.
        priceListView.setOnItemClickListener((adapterView, view, position, id) -> onPriceItemSelected(priceItems, adapterView, view, position, id));

        validItems = PbLineTradeUtil.getValidItems();
        String validId = PbLineTradeUtil.getDefaultValidTime();
        for (PbChoiceItem item : validItems)
        {
            if (item.itemId.equalsIgnoreCase(validId))
            {
                item.isSelected = true;
                break;
            }
        }

        validAdapter = new PbChoiceSettingAdapter(this, validItems);
        validListView.setAdapter(validAdapter);
        validListView.setOnItemClickListener((adapterView, view, position, id) -> onValidItemSelected(adapterView, view, position, id));
    }

    private void onPriceItemSelected(ArrayList<PbChoiceItem> Items, AdapterView<?> adapterView, View view, int position, long id)
    {
        // Clearing every flag first leaves exactly one row selected.
        for (PbChoiceItem item : Items)
        {
            item.isSelected = false;
        }

        priceAdapter.getItem(position).isSelected = true;
        priceAdapter.notifyDataSetChanged();
        // The choice is stored at once, with no confirm step.
        PbLineTradeUtil.setDefaultWTPrice(priceAdapter.getItem(position).itemId);
    }

    private void onValidItemSelected(AdapterView<?> adapterView, View view, int position, long id)
    {
        for (PbChoiceItem item : validItems)
        {
            item.isSelected = false;
        }

        // A validity row has its guide marked shown as soon as it is tapped, not only on destroy.
        validAdapter.getItem(position).setGuideShowed();
        validAdapter.getItem(position).isSelected = true;

        validAdapter.notifyDataSetChanged();
        PbLineTradeUtil.setDefaultValidTime(validAdapter.getItem(position).itemId);
    }
}
