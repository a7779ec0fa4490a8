/*
 * A strip of timeframe RadioButtons, optionally ending in one "more" button that stands for a
 * second list of timeframes, chosen from a popup or by repeated taps. setData or setDataByType
 * supplies a PbHqIndicatorData, refreshData copies its common and more type/name lists, and
 * updateRadioCount builds, relabels or rebuilds the buttons from them. A selection leaves as an
 * int view type through OnCheckedChangeListener: common buttons report through the RadioGroup's
 * change callback and resolveViewType, and the more button reports through applyMoreSelection.
 * curViewType, selectedMoreIndex and lastCheckedIndex hold the selection that these paths share,
 * and the popup adapter's highlight follows selectedMoreIndex. The popup is created lazily on
 * first open and then reused.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHqDetailMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbThemeImageView;
import com.galrero.pbmobile.stockdetail.PbCycleBean;
import com.galrero.pbmobile.stockdetail.PbCycleManager;
import com.galrero.pbmobile.stockdetail.PbQhKLinePopWindowAdapter;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Implements PbOnThemeChangedListener; onThemeChanged recolours the buttons and passes the change
 * on to the popup once it exists.
 */
public class PbHqIndicatorLayout extends RelativeLayout implements PbOnThemeChangedListener {
   private static final String logTag = "PbHqDetailRGLayout";

   private Context context;
   private View rootView;

   private RadioGroup radioGroup;
   private RadioButton moreRadioButton;
   private PbThemeImageView ivMore;
   /**
    * Kept so that notifyDataChange can read the lists again from the same source.
    */
   private PbHqIndicatorData data;

   /**
    * Theme colour key for the RadioGroup background; when it is empty, updateViewColor falls back
    * to a fixed key.
    */
   private String bgColorId;

   // Flag indicating the last RadioButton has "more" functionality
   private boolean lastRadioHasMore = false;
   // Label displayed on the "more" RadioButton text
   private String lastRadioText;
   // View type for common entries
   private ArrayList<Integer> commonTypes;
   private ArrayList<String> commonTypeNames;
   /**
    * Set by setDefaultViewType, resolveViewType and setCheckedByViewType, and returned unchanged
    * whenever no new type can be resolved.
    */
   private int curViewType; // Currently selected timeframe
   // "More" timeframes
   private ArrayList<Integer> moreTypes;
   private ArrayList<String> moreTypeNames;
   // Landscape or portrait mode
   private boolean isPortrait;
   // Popup window for "more" timeframes
   private PbHqDetailMoreKLinePopWindow morePopWindow;
   // Whether the "more" popup shows its setting entry
   private boolean showPopSetting;
   // Listener for the setting entry of the "more" popup
   private OnSettingClickListener settingClickListener;
   // More... adapter
   private PbQhKLinePopWindowAdapter morePopAdapter;
   private boolean morePopShowTop = false; // Whether the "more" popup shows at the top

   // ID of the RadioButton hosting "more" functionality
   private int moreRadioId = -1;
   // Selected index within the "more" popup
   private int selectedMoreIndex = -1;
   // Index of the last selected RadioButton
   private int lastCheckedIndex = 0;

   private Activity activity;
   /**
    * Number of buttons including the more slot; updateRadioCount must set it before buttons are
    * built.
    */
   private int typeCount;
   private OnCheckedChangeListener checkedChangeListener;
   private OnItemClickListener itemClickListener;

   public RadioButton getMoreRadioButton() {
      return moreRadioButton;
   }

   public PbThemeImageView getIvMore() {
      return ivMore;
   }

   public PbHqIndicatorLayout(Context context) {
      this(context, null);
   }

   public PbHqIndicatorLayout(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public PbHqIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      initAttrs(context, attrs, defStyleAttr);
   }

   public void setBackGroudColorID(String bgColorId) {
      this.bgColorId = bgColorId;
      updateViewColor();
   }

   /**
    * The flag is read only when the popup is first created, so a later call changes just the
    * listener for a popup that already exists.
    */
   public void setShowPopSetting(boolean showPopSetting, OnSettingClickListener settingClickListener) {
      this.showPopSetting = showPopSetting;
      this.settingClickListener = settingClickListener;
   }

   public boolean isShowPopSetting() {
      return showPopSetting;
   }

   // Whether the "more" popup should be displayed at the top
   public boolean isMorePopShowTop() {
      return morePopShowTop;
   }

   // Sets whether the "more" popup appears at the top
   public void setMorePopShowTop(boolean morePopShowTop) {
      this.morePopShowTop = morePopShowTop;
   }

   // Initialize custom attributes
   private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
      // Reads the styleable values once; nothing else sets lastRadioHasMore or isPortrait, so they
      // fix the layout and the more button for the life of the view. isPortrait and hasLine
      // default to true, morePopShowTop and lastRadioHasMore to false.
      this.context = context;
      TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PbHqIndicatorLayout);
      morePopShowTop = ta.getBoolean(R.styleable.PbHqIndicatorLayout_morePopShowTop, false);
      lastRadioHasMore = ta.getBoolean(R.styleable.PbHqIndicatorLayout_lastRadioHasMore, false);
      lastRadioText = ta.getString(R.styleable.PbHqIndicatorLayout_lastRadioText);
      this.isPortrait = ta.getBoolean(R.styleable.PbHqIndicatorLayout_isPortrait, true);
      boolean hasLine = ta.getBoolean(R.styleable.PbHqIndicatorLayout_hasLine, true);
      // The TypedArray is recycled before inflating, so every attribute has to be copied into a
      // field above this line.
      ta.recycle();

      // The layout is inflated into this view as root, so children are found through either this
      // or rootView.
      if (isPortrait) {
         rootView = LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_detail_rg_trend_kline_portrait, this);
      } else {
         rootView = LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_detail_rg_trend_kline_landscape, this);
      }

      View topLine = findViewById(R.id.line_tab_top);
      topLine.setVisibility(hasLine ? VISIBLE : INVISIBLE);
      View bottomLine = rootView.findViewById(R.id.line_tab_bottom);
      bottomLine.setVisibility(hasLine ? VISIBLE : INVISIBLE);

      radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
      ivMore = rootView.findViewById(R.id.iv_more);

      // Every check change in the group goes through here, including those made in code with
      // setChecked, so programmatic selection also reaches the listener.
      radioGroup.setOnCheckedChangeListener((group, checkedId) -> onCommonChecked(group, checkedId));
      // The more icon opens the popup; without lastRadioHasMore it is hidden, and
      // showMorePopWindow refuses to open a popup.
      if (lastRadioHasMore) {
         ivMore.setImageResource(R.drawable.pb_hq_detail_kline_time_normal);
         ivMore.setOnClickListener(v -> onMoreClick(v));
         ivMore.setVisibility(VISIBLE);
      } else {
         ivMore.setVisibility(GONE);
      }
   }

   // Handle selection change among common timeframe entries
   private void onCommonChecked(RadioGroup group, int checkedId) {
      onCommonCheckedIndex(checkedId);
   }

   // Handle clicking the "more" icon
   private void onMoreClick(View v) {
      showMorePopWindow();
   }

   // Create the RadioButtons for all entries
   private void buildRadioButtons() {
      // typeCount must already be set by updateRadioCount; with zero entries nothing is built and
      // moreRadioButton stays unset.
      if (typeCount == 0) {
         return;
      }

      ColorStateList colorStateList = PbThemeManager.getInstance().createColorStateList();

      LinearLayout.LayoutParams params = null;
      LinearLayout.LayoutParams moreBtnParams = null;
      if (isPortrait) {
         // Portrait: compute RadioButton width dynamically
         int leftPadding = 0; // Left padding
         int rightPadding = 0; // Right padding
         int totalSize = PbViewTools.getScreenSize(context).widthPixels; // Portrait width

         rightPadding = lastRadioHasMore ? (int) getResources().getDimension(R.dimen.pb_indicator_more_btn_width) : 0;
         // Portrait splits the screen width evenly after taking off the more icon's width.
         // Example: a 1080 px screen, a 120 px icon and 6 entries give (1080 - 0 - 120) / 6 = 160
         // px per button, and integer division drops any remainder.
         int btnWidth = (totalSize - leftPadding - rightPadding) / typeCount;
         params = new LinearLayout.LayoutParams(btnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
         // In portrait the more button shares the same params object, and so the same width, as
         // the others.
         moreBtnParams = params;
      } else {
         // Landscape: fixed margins and padding
         params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
         // Landscape buttons wrap their text and have 20 px margins on both sides, while the more
         // button keeps only its left margin.
         moreBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
         int itemPadding = 20;
         params.setMargins(itemPadding, 0, itemPadding, 0);
         moreBtnParams.setMargins(itemPadding, 0, 0, 0);
      }

      int transparent = ContextCompat.getColor(context, R.color.transparent);
      for (int i = 0; i < typeCount; i++) {
         // Each button gets its own selector drawable as a bottom indicator, no radio circle, and
         // its loop index as id, so ids run from 0 to typeCount - 1.
         RadioButton radioButton = new RadioButton(context);
         radioButton.setLayoutParams(params);
         Drawable drawable = ContextCompat.getDrawable(context, R.drawable.pb_hq_detail_radio_selector);
         // Compound drawables need explicit bounds, or the bottom indicator would not be drawn.
         drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
         radioButton.setCompoundDrawables(null, null, null, drawable);
         radioButton.setButtonDrawable(null);
         radioButton.setMaxLines(1);
         radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
         radioButton.setGravity(Gravity.CENTER);
         radioButton.setTextColor(colorStateList);
         radioButton.setId(i);
         // Common buttons report every tap to itemClickListener; the more button's click listener
         // is replaced below, so its taps do not reach it.
         radioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               if (itemClickListener != null) {
                  itemClickListener.onItemClick(v);
               }
            }
         });
         radioButton.setBackgroundColor(transparent);
         radioGroup.addView(radioButton);
         if (!isPortrait) {
            radioButton.setPadding(10, 0, 10, 0);
            if (i != 0) {
            } else {
               LinearLayout.LayoutParams lastFParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
               lastFParams.setMargins(0, 0, 20, 0);
            }
         }
         // "more" RadioButton: show additional options
         if (i == (typeCount - 1) && lastRadioHasMore) {
            radioButton.setText(getMoreLabel());
            radioButton.setLayoutParams(moreBtnParams);
            moreRadioButton = radioButton;
            moreRadioId = moreRadioButton.getId();
            moreRadioButton.setOnClickListener(v -> onMoreRadioClick(v));
         } else {
            radioButton.setText(getCommonTypeNameByIndex(i));
            // The tag stores the common type so buttons can be found by type later; an index past
            // commonTypes stores -1.
            radioButton.setTag(getCommonTypeByIndex(i));
         }
      }
   }

   // Handle clicking the RadioButton hosting "more" functionality
   private void onMoreRadioClick(View v) {
      // Tapping the more button cycles through the more entries without opening the popup; when
      // there are no more types, it returns at once.
      if (moreTypes == null || moreTypes.size() == 0) {
         return;
      }

      // If a more entry is already selected, clicking switches to the next one
      if (lastCheckedIndex == (typeCount - 1) || selectedMoreIndex == -1) {
         // The index advances when the more button was already the last checked one, or when
         // nothing has been picked yet (-1 becomes 0). Coming back from a common button, it keeps
         // the earlier pick.
         selectedMoreIndex++;
      }
      // Wraps past the end: with 3 more types, index 3 becomes 3 % 3 = 0.
      if (selectedMoreIndex > (moreTypes.size() - 1)) {
         selectedMoreIndex = selectedMoreIndex % (moreTypes.size());
      }

      // The adapter is updated first so the popup highlights the same entry; applyMoreSelection
      // then relabels, notifies and checks.
      refreshMorePopAdapter();
      applyMoreSelection();
   }

   // Set data for the entries
   public void setData(Activity activity, PbHqIndicatorData data) {
      // The activity is stored even when data is null; it is used only to dim the window while the
      // popup shows.
      this.activity = activity;
      if (data == null) {
         return;
      }

      this.data = data;
      refreshData();
      updateRadioCount();
   }

   // Set data by cycle type string
   public void setDataByType(String TYPE, int type) {
      // Builds the data from a PbCycleManager for TYPE, filtered by type, and passes on the
      // activity stored by an earlier setData call.
      PbCycleManager manager = new PbCycleManager(TYPE);
      setData(activity, new PbHqIndicatorData() {
         @Override
         public ArrayList<Integer> initCommonTypes() {
            return manager.getCommonCycleTypes(type);
         }

         @Override
         public ArrayList<String> initCommonTypeNames() {
            return manager.getCommonCycleStrings(type);
         }

         @Override
         public ArrayList<Integer> initMoreTypes() {
            return manager.getMoreCycleTypes(type);
         }

         @Override
         public ArrayList<String> initMoreTypeNames() {
            return manager.getMoreCycleStrings(type);
         }
      });
   }

   // Set data by cycle type string
   public void setDataByType(String TYPE) {

      // Same as the two-argument form, but uses the manager's unfiltered cycle lists.
      PbCycleManager manager = new PbCycleManager(TYPE);
      setData(activity, new PbHqIndicatorData() {
         @Override
         public ArrayList<Integer> initCommonTypes() {
            return manager.getCommonCycleTypes();
         }

         @Override
         public ArrayList<String> initCommonTypeNames() {
            return manager.getCommonCycleStrings();
         }

         @Override
         public ArrayList<Integer> initMoreTypes() {
            return manager.getMoreCycleTypes();
         }

         @Override
         public ArrayList<String> initMoreTypeNames() {
            return manager.getMoreCycleStrings();
         }
      });
   }

   // Set data
   public void setData(PbHqIndicatorData data) {
      // Passing null replaces the stored activity, so the popup no longer dims the window after
      // this call.
      setData(null, data);
   }

   // Refresh data
   private void refreshData() {
      // Reads every list again from the data object. The more lists are fetched only when
      // lastRadioHasMore is set; otherwise they stay null and the more paths return early.
      if (data == null) {
         return;
      }

      commonTypes = data.initCommonTypes();
      commonTypeNames = data.initCommonTypeNames();
      if (lastRadioHasMore) {
         moreTypes = data.initMoreTypes();
         moreTypeNames = data.initMoreTypeNames();
      }
   }

   // Notify data changed
   public void notifyDataChange() {
      // Reloads the lists and buttons, then resets the popup: the more selection goes back to -1,
      // and an open popup is dismissed and shown again so it takes the new list size.
      refreshData();
      updateRadioCount();

      if (morePopAdapter != null) {
         morePopAdapter.setDatas(moreTypeNames);
         selectedMoreIndex = -1;
         morePopAdapter.setSelectedIndex(selectedMoreIndex);
         morePopAdapter.notifyDataSetChanged();
      }
      if (morePopWindow != null) {
         morePopWindow.setListSize(moreTypeNames.size());
         if (morePopWindow.isShowing()) {
            morePopWindow.dismiss();
            morePopWindow.show();
         }
      }
   }

   // Get common types
   public ArrayList<Integer> getCommonTypes() {
      return commonTypes;
   }

   // Get common type names
   public ArrayList<String> getCommonTypeNames() {
      return commonTypeNames;
   }

   // Get the type for a common entry at the specified index
   public int getCommonTypeByIndex(int index) {
      // A negative or too-large index, or a missing list, gives -1 (the name variants give an
      // empty string), so callers never index past the lists.
      int type = -1;
      if (index >= 0 && commonTypes != null && index < commonTypes.size()) {
         type = commonTypes.get(index);
      }
      return type;
   }

   // Get the name for a common entry at the specified index
   public String getCommonTypeNameByIndex(int index) {
      String typeName = "";
      if (index >= 0 && commonTypeNames != null && index < commonTypeNames.size()) {
         typeName = commonTypeNames.get(index);
      }
      return typeName;
   }

   // Retrieve type codes for the "more" entries
   public ArrayList<Integer> getMoreTypes() {
      return moreTypes;
   }

   // Retrieve names for the "more" entries
   public ArrayList<String> getMoreTypeNames() {
      return moreTypeNames;
   }

   // Retrieve the type for a "more" entry at the specified index
   private int getMoreTypeByIndex(int index) {
      int type = -1;
      if (index >= 0 && moreTypes != null && index < moreTypes.size()) {
         type = moreTypes.get(index);
      }
      return type;
   }

   // Retrieve the name for a "more" entry at the specified index
   private String getMoreTypeNameByIndex(int index) {
      String typeName = "";
      if (index >= 0 && moreTypeNames != null && index < moreTypeNames.size()) {
         typeName = moreTypeNames.get(index);
      }
      return typeName;
   }

   // Show the "more" popup window
   private void showMorePopWindow() {
      // The popup needs the more button as anchor and the names list, so it opens only after
      // buttons are built and more data has loaded.
      if (!lastRadioHasMore || moreRadioButton == null || moreTypeNames == null) {
         return;
      }

      if (morePopWindow == null) {
         createMorePopWindow();
      }
      morePopWindow.show();
   }

   /**
    * Anchors the popup on the more button and icon, gives the adapter moreTypeNames and the
    * current selection, and routes the popup callbacks back to selection, dimming and the setting
    * listener.
    */
   private void createMorePopWindow() {
      morePopWindow = new PbHqDetailMoreKLinePopWindow(this.context, this.moreRadioButton, this.ivMore, this.morePopShowTop);
      morePopWindow.setShowPopSetting(this.showPopSetting);
      morePopWindow.setListSize(moreTypeNames.size());
      morePopAdapter = new PbQhKLinePopWindowAdapter(this.context, moreTypeNames);
      morePopAdapter.setSelectedIndex(selectedMoreIndex);
      morePopWindow.setContent(morePopAdapter);
      morePopWindow.setPopWindowCallback(pos -> onMorePopSelected(pos));
      morePopWindow.setOnShowListener(() -> onMorePopShow());
      morePopWindow.setOnDismissListener(() -> onMorePopDismiss());
      morePopWindow.setOnSettingClickListener(() -> onMorePopSetting());
   }

   /**
    * A pick in the popup sets the index directly, unlike the cycling tap, which steps it.
    */
   private void onMorePopSelected(int position) {
      selectedMoreIndex = position;
      refreshMorePopAdapter();
      applyMoreSelection();
   }

   private void onMorePopShow() {
      // While the popup shows, the window is dimmed to 0.7 and the icon switches to its open
      // image; dismissing restores both.
      setBackgroundAlpha(0.7f);
      ivMore.setImageResource(R.drawable.pb_hq_detail_kline_time_open);
   }

   private void onMorePopDismiss() {
      setBackgroundAlpha(1.0f);
      ivMore.setImageResource(R.drawable.pb_hq_detail_kline_time_normal);
   }

   private void onMorePopSetting() {
      if (settingClickListener != null) {
         settingClickListener.onSettingClick();
      }
   }

   public void setOnSettingClickListener(OnSettingClickListener settingClickListener) {
      this.settingClickListener = settingClickListener;
   }

   /**
    * Changes the alpha of the whole activity window; with no activity stored it does nothing.
    */
   private void setBackgroundAlpha(float alpha) {
      if (activity == null) {
         return;
      }

      WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
      lp.alpha = alpha;
      activity.getWindow().setAttributes(lp);
   }

   /**
    * Shared end of both more paths: sets the label and reports the type at selectedMoreIndex, then
    * checks the more button and records it as last checked. An out-of-range index gives an empty
    * label and type -1. The check fires onCommonChecked, which ignores the more id, so the
    * listener hears only the report made here.
    */
   private void applyMoreSelection() {
      moreRadioButton.setText(getMoreTypeNameByIndex(selectedMoreIndex));
      int type = getMoreTypeByIndex(selectedMoreIndex);

      if (checkedChangeListener != null) {
         checkedChangeListener.onCheckedChanged(type);
      }
      moreRadioButton.setChecked(true);
      lastCheckedIndex = typeCount - 1;
   }

   private void refreshMorePopAdapter() {
      if (morePopAdapter != null) {
         morePopAdapter.setSelectedIndex(selectedMoreIndex);
         morePopAdapter.notifyDataSetChanged();
      }
   }

   /**
    * A common id restores the more label and clears the popup highlight, then reports the resolved
    * type. The more id is skipped, because applyMoreSelection reports it.
    */
   private void onCommonCheckedIndex(int checkedId) {
      if (radioGroup == null) {
         return;
      }

      if (checkedId != moreRadioId) {
         if (moreRadioButton != null) {
            moreRadioButton.setText(getMoreLabel());
         }
         if (morePopAdapter != null) {
            morePopAdapter.setSelectedIndex(-1);
            morePopAdapter.notifyDataSetChanged();
         }

         int viewType = resolveViewType(checkedId);
         if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(viewType);
         }
      }
   }

   /**
    * Seeds curViewType, which resolveViewType and setCheckedByViewType return when they cannot
    * resolve a new type.
    */
   public void setDefaultViewType(int type) { this.curViewType = type; }

   /**
    * Finds the child position of the checked id and returns the common type at that position; an
    * id that is not found falls back to position 0. The position is also stored in
    * lastCheckedIndex, which onMoreRadioClick reads.
    */
   private int resolveViewType(int checkedId) {
      if (radioGroup == null) {
         return curViewType;
      }

      if (checkedId == moreRadioId) {
         return curViewType;
      }

      int index = 0;
      int count = radioGroup.getChildCount();
      for (int i = 0; i < count; i++) {
         if (checkedId == radioGroup.getChildAt(i).getId()) {
            index = i;
            break;
         }
      }

      curViewType = getCommonTypeByIndex(index);
      lastCheckedIndex = index;
      return curViewType;
   }

   // Programmatically set the selected timeframe
   public int setCheckedByViewType(int viewType) {
      // Checks the button whose common type equals viewType. Failing that, and if a more entry
      // matches, it selects that entry through applyMoreSelection; failing both, it checks the
      // first button. Without more support, a type that matches nothing leaves the selection as it
      // was.
      if (commonTypes == null || commonTypes.isEmpty()) {
         return curViewType;
      }
      // isCommon stays true only when no common type matched.
      boolean isCommon = true;

      for (int i = 0; i < commonTypes.size(); i++) {
         if (viewType == commonTypes.get(i)) {
            // Child position i matches list position i because buttons are built in list order.
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            radioButton.setChecked(true);
            curViewType = viewType;
            isCommon = false;
            break;
         }
      }

      if (lastRadioHasMore && moreTypes != null) {
         if (isCommon) {
            boolean isMatched = false;
            for (int i = 0; i < moreTypes.size(); i++) {
               if (viewType == moreTypes.get(i)) {
                  // applyMoreSelection below replaces this label with the more name at index i.
                  moreRadioButton.setText(PbCycleBean.typeMap.get(viewType));
                  moreRadioButton.setChecked(true);
                  curViewType = viewType;
                  selectedMoreIndex = i;
                  applyMoreSelection();
                  isMatched = true;
                  break;
               }
            }

            if (!isMatched) {
               RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
               radioButton.setChecked(true);
               curViewType = commonTypes.get(0);
            }
         }
         PbLog.d(logTag, "setCheckedByViewType mCurViewType=" + curViewType);
         return curViewType;
      } else {
         return curViewType;
      }

   }

   // Update the number of RadioButtons
   private void updateRadioCount() {
      // Uses the shorter of the two lists, so an unpaired type or name is dropped. Example: 5
      // types and 4 names give 4 buttons, or 5 with the more slot.
      int size = Math.min(commonTypes.size(), commonTypeNames.size());
      if (lastRadioHasMore) {
         typeCount = size + 1; // Reserve an entry for "more"
      } else {
         typeCount = size;
      }

      // Buttons are built on first use. If the count is unchanged they are only relabelled and
      // retagged, and their ids stay as first built. Otherwise they are rebuilt.
      int childCount = radioGroup.getChildCount();
      if (childCount == 0) {
         buildRadioButtons();
      } else if (childCount == typeCount) {
         int count = typeCount;
         // The more slot is left out of the loop and only relabelled.
         if (lastRadioHasMore && moreRadioButton != null) {
            count--;
            moreRadioButton.setText(getMoreLabel());
         }

         for (int i = 0; i < count; i++) {
            RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
            rb.setText(getCommonTypeNameByIndex(i));
            rb.setTag(getCommonTypeByIndex(i));
         }
      } else {
         radioGroup.removeAllViews();
         buildRadioButtons();
      }
   }

   // Retrieve the label for the "more" entry
   private String getMoreLabel() {
      // A single more entry shows its own name; otherwise the lastRadioText attribute is used, and
      // failing that an empty label.
      String typeName = "";
      if (moreTypeNames != null && moreTypeNames.size() == 1) {
         typeName = moreTypeNames.get(0);
      } else if (!TextUtils.isEmpty(lastRadioText)) {
         typeName = lastRadioText;
      }

      return typeName;
   }

   // Set checked state by index
   public void setCheckedByIndex(int index) {
      // Checking a child fires the group listener, so a common index reports its type, while the
      // more index is ignored there.
      int count = radioGroup.getChildCount();
      if (index >= 0 && index < count) {
         RadioButton radioButton = (RadioButton) radioGroup.getChildAt(index);
         radioButton.setChecked(true);
      }
   }

   // Dynamically edit a RadioButton label
   public void setRadioTextByIndex(int index, String radioText) {
      // Changes only the visible text; the tag and the type reported on selection stay as they
      // were.
      int count = radioGroup.getChildCount();
      if (index >= 0 && index < count) {
         RadioButton radioButton = (RadioButton) radioGroup.getChildAt(index);
         radioButton.setText(radioText);
      }
   }

   // Measure with unspecified specs to get the full height
   public int getAllMeasureHeight() {
      // Unspecified specs let the children take their natural size, so the result is the height
      // the strip wants rather than what a parent allows.
      int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      measure(w, h);
      return this.getMeasuredHeight();
   }

   /**
    * Applies the theme's text colour list to every button again and sets the background colour key
    * on the group.
    */
   public void updateViewColor() {
      if (radioGroup != null) {
         ColorStateList colorStateList = PbThemeManager.getInstance().createColorStateList();
         for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton item = (RadioButton) radioGroup.getChildAt(i);
            item.setTextColor(colorStateList);
         }

         if (!TextUtils.isEmpty(bgColorId)) {
            PbThemeManager.getInstance().setBackgroundColor(radioGroup, bgColorId);
         } else {
            PbThemeManager.getInstance().setBackgroundColor(radioGroup, "c_24_5");
         }
      }
   }

   public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
      checkedChangeListener = listener;
   }

   public void setOnItemClickListener(OnItemClickListener listener){
      itemClickListener = listener;
   }

   public interface OnCheckedChangeListener {
      void onCheckedChanged(int viewType);
   }

   /**
    * Matches the Integer tag set when buttons are built; the int type is boxed, so equals compares
    * values.
    */
   public void setChildVisibilityByCommonType(int type, int visibility) {
      if (radioGroup == null) {
         return;
      }
      for (int i = 0; i < radioGroup.getChildCount(); i++) {
         if (radioGroup.getChildAt(i).getTag() != null && radioGroup.getChildAt(i).getTag().equals(type)) {
            radioGroup.getChildAt(i).setVisibility(visibility);
         }
      }
   }

   /**
    * Shows only the child at position i and sets every other child to GONE; an out-of-range i
    * hides them all.
    */
   public void setOnlyChildVisible(int i){
      if (radioGroup == null) {
         return;
      }
      for (int j = 0; j < radioGroup.getChildCount(); j++) {
         radioGroup.getChildAt(j).setVisibility(j == i ? VISIBLE : GONE);
      }
   }

   public interface OnSettingClickListener {

      void onSettingClick();

   }

  public interface OnItemClickListener{
      void onItemClick(View v);
   }

   /**
    * The popup exists only after its first opening, so a theme change before then reaches only the
    * buttons.
    */
   @Override
   public void onThemeChanged() {
      updateViewColor();
      if (morePopWindow != null) {
         morePopWindow.onThemeChanged();
      }
   }
}
