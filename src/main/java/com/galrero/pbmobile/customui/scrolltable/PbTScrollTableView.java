/*
 * Lays out a table with a fixed middle column and two horizontally scrollable panels, each made of
 * a title strip and a list. The constructor derives column widths from the screen width.
 * onFinishInflate then finds the child views, sets up the layout managers and wires two kinds of
 * syncing: horizontal scroll listeners that move the left and right panels in opposite directions,
 * and RecyclerView scroll listeners that keep all three lists at the same vertical position.
 * Callers supply adapters through setAdapter and title cells through addLeftTitleView and
 * addRightTitleView, which size each cell to listItemWidth.
 */
package com.galrero.pbmobile.customui.scrolltable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHScrollView;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbTHScrollView;
import com.galrero.pbmobile.customui.PbTHScrollViewNoDispatch;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbTScrollTableView extends PbLinearlayout {
	/**
	 * Inflated layout root, walked by onThemeChange to re-apply the theme to every child view.
	 */
	private View rootView;

	private LinearLayout leftTitleParent;
	private LinearLayout rightTitleParent;
	private PbTextView fixedTitle;

	private PbTHScrollView leftListScrollView;
	private PbTHScrollView rightListScrollView;
	private PbTHScrollViewNoDispatch leftTitleScrollView;
	private PbTHScrollViewNoDispatch rightTitleScrollView;

	private PbRecycleView leftListView;
	private PbRecycleView rightListView;
	private PbSingleColRecycleView middleListView;

	/**
	 * Sort direction shown by the arrow icon on the fixed title; true selects the ascending icon.
	 */
	private boolean ascendOrder = true;

	private int middleWidth;
	private int listSideCount;
	private int listItemWidth;
	private Context context;
	/**
	 * Only read when computing the starting lastX of the left list's horizontal scroll listener.
	 */
	private int columnCount = 5;

	/**
	 * Re-themes all inflated views, then reapplies the arrow icon for the current order; passing
	 * null text leaves the title text as it is.
	 */
	public void onThemeChange(){
		PbViewTools.traversalViewTheme((ViewGroup) rootView);
		setMiddleTitle(null, ascendOrder);
	}
	
	public PbTScrollTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflated with attachToRoot true, so the layout's views become children of this view and
		// rootView is this view itself.
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.pb_scroll_table_layout_t_view, this, true);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The middle column takes a fifth of the screen width, and the rest is split into 2 *
		// listSideCount columns. On a 1080 px screen middleWidth is 216 and listItemWidth is (1080
		// - 216) / 4 = 216, with integer division dropping any remainder.
		middleWidth = dm.widthPixels / 5;
		listSideCount = 2;
		listItemWidth = (dm.widthPixels - middleWidth) / (2 * listSideCount);

	}

	public int getMiddleWidth() {
		return middleWidth;
	}

	public int getListItemWidth() {
		return listItemWidth;
	}

	/**
	 * Children are looked up only once inflation has finished; setupLists and addScrollListeners
	 * rely on every field found here being non-null.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		fixedTitle = findViewById(R.id.tv_fixed_title);

		leftTitleParent = findViewById(R.id.lin_left_title_parent);
		rightTitleParent = findViewById(R.id.lin_right_title_parent);
		leftTitleScrollView = findViewById(R.id.scrollView_title_left);
		leftTitleScrollView.setSmoothScrollingEnabled(false);
		rightTitleScrollView = findViewById(R.id.scrollView_title_right);
		rightTitleScrollView.setSmoothScrollingEnabled(false);
		leftListScrollView = findViewById(R.id.scrollView_list_left);
		leftListScrollView.setSmoothScrollingEnabled(false);
		rightListScrollView = findViewById(R.id.scrollView_list_right);
		rightListScrollView.setSmoothScrollingEnabled(false);

		middleListView = findViewById(R.id.listview_middle);
		middleListView.setItemAnimator(null);
		leftListView = findViewById(R.id.listview_left);
		leftListView.setItemAnimator(null);
		rightListView = findViewById(R.id.listview_right);
		rightListView.setItemAnimator(null);
		// Only posts scroll requests, so it can run before setupLists; the actual scrolling
		// happens later on the UI thread.
		scrollToOrigin();
		setupLists();
		addScrollListeners(leftListView, rightListView, middleListView);
	}

	void setupLists() {
		// Width is written into the existing layout params, so it takes effect on the next layout
		// pass.
		fixedTitle.getLayoutParams().width = middleWidth;
		setMiddleTitle(null, ascendOrder);

		LinearLayoutManager layoutManagerMiddle = new LinearLayoutManager(getContext());
		middleListView.setLayoutManager(layoutManagerMiddle);
		middleListView.getLayoutParams().width = middleWidth;

		LinearLayoutManager layoutManagerLeft = new LinearLayoutManager(getContext());
		leftListView.setLayoutManager(layoutManagerLeft);
		LinearLayoutManager layoutManagerRight = new LinearLayoutManager(getContext());
		rightListView.setLayoutManager(layoutManagerRight);
		// Each list scroll view gets a reference to its partner, and the two are given opposite
		// direction flags.
		leftListScrollView.setRelatedScrollView(rightListScrollView);
		rightListScrollView.setRelatedScrollView(leftListScrollView);
		leftListScrollView.setLeftToRight(false);
		rightListScrollView.setLeftToRight(true);

		// Fixed size lets adapter changes skip re-measuring each list, and disabling nested
		// scrolling stops a list's vertical drags from being passed to a scrolling parent.
		middleListView.setHasFixedSize(true);
		middleListView.setNestedScrollingEnabled(false);
		rightListView.setHasFixedSize(true);
		rightListView.setNestedScrollingEnabled(false);
		leftListView.setHasFixedSize(true);
		leftListView.setNestedScrollingEnabled(false);

		setListsClickable();
		linkScrollViews();

	}

	private void linkScrollViews() {
		// Earlier listeners are cleared so that calling setupLists again does not stack duplicate
		// syncing.
		leftListScrollView.removeAllOnScrollChangedListener();
		leftTitleScrollView.removeAllOnScrollChangedListener();
		rightListScrollView.removeAllOnScrollChangedListener();
		rightTitleScrollView.removeAllOnScrollChangedListener();

		// Starting value for the left listener's lastX. With the default columnCount of 5,
		// columnCount / 2 is 2, so a listItemWidth of 216 gives 216 * 32 / 34 = 203.
		final int initialOffset = listItemWidth * (34 - columnCount / 2) / 34;

		// Horizontal scrolling of the left list drives the right panels in the opposite direction
		leftListScrollView.addOnScrollChangedListener(new PbHScrollView.OnScrollChangedListener() {
			int lastX = initialOffset;
			int scrollXThisGesture = 0;

			@Override
			public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Forwarding happens only while the left list's sleftouched flag is set and its
				// position differs from the last forwarded one.
				if (leftListScrollView.sleftouched) {
					if (scrollX != lastX) {
						// Deltas are mirrored: if the left list moves right by 10 px, the right
						// list and right title scroll by -10 px and the left title follows by +10
						// px. The vertical delta is passed through unchanged.
						rightListScrollView.scrollBy(oldScrollX - scrollX, scrollY - oldScrollY);
						rightTitleScrollView.scrollBy(oldScrollX - scrollX, scrollY - oldScrollY);
						leftTitleScrollView.scrollBy(scrollX - oldScrollX, scrollY - oldScrollY);

						lastX = scrollX;
					}
				}
				scrollXThisGesture = scrollXThisGesture + scrollX - oldScrollX;
			}
		});

		// Horizontal scrolling of the right list drives the left panels in the opposite direction
		rightListScrollView.addOnScrollChangedListener(new PbHScrollView.OnScrollChangedListener() {
			// Starts at 0, unlike the left listener, which starts at initialOffset.
			int lastX = 0;
			int scrollXThisGesture = 0;

			@Override
			public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Mirror image of the left listener: the right list's delta is reversed for the
				// left list and left title and copied to the right title.
				if (rightListScrollView.sleftouched) {
					if (scrollX != lastX) {
						leftListScrollView.scrollBy(oldScrollX - scrollX, scrollY - oldScrollY);
						leftTitleScrollView.scrollBy(oldScrollX - scrollX, scrollY - oldScrollY);
						rightTitleScrollView.scrollBy(scrollX - oldScrollX, scrollY - oldScrollY);
						lastX = scrollX;
					}
				}
				scrollXThisGesture = scrollXThisGesture + oldScrollX - scrollX;
			}
		});

	}

	/**
	 * Puts the right panels at their leftmost position and the left panels at their rightmost.
	 */
	public void scrollToOrigin() {
		scrollRightPanelsToStart();
		scrollLeftPanelsToEnd();
	}

	private void scrollLeftPanelsToEnd() {
		// Posted rather than run at once, so fullScroll runs on a later pass of the UI thread's
		// message queue.
		leftTitleScrollView.post(new Runnable() {
			@Override
			public void run() {
				leftTitleScrollView.fullScroll(View.FOCUS_RIGHT);
				leftListScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	private void scrollRightPanelsToStart() {
		rightTitleScrollView.post(new Runnable() {
			@Override
			public void run() {
				rightTitleScrollView.fullScroll(FOCUS_LEFT);
				rightListScrollView.fullScroll(FOCUS_LEFT);
			}
		});
	}

	private void setListsClickable() {
		rightListView.setClickable(true);
		leftListView.setClickable(true);
	}

	private void addScrollListeners(RecyclerView left, RecyclerView right, RecyclerView middle) {
		middleListView.addOnScrollListener(middleScrollListener);
		leftListView.addOnScrollListener(leftScrollListener);
		rightListView.addOnScrollListener(rightScrollListener);
	}

	/**
	 * Vertical sync: whichever list the user moves replays its dx and dy on the other two lists.
	 */
	RecyclerView.OnScrollListener middleScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Callbacks that arrive while this list is idle are skipped, so only scrolls happening
			// during a drag or fling are forwarded.
			if(recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE){
				return;
			}
			// The target's listener is removed around scrollBy so that the target's own onScrolled
			// cannot forward the same delta back and start a loop; it is re-added straight after.
			leftListView.removeOnScrollListener(leftScrollListener);
			leftListView.scrollBy(dx, dy);
			leftListView.addOnScrollListener(leftScrollListener);

			rightListView.removeOnScrollListener(rightScrollListener);
			rightListView.scrollBy(dx, dy);
			rightListView.addOnScrollListener(rightScrollListener);
		}
	};
	RecyclerView.OnScrollListener leftScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

			if(recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE){
				return;
			}
			rightListView.removeOnScrollListener(rightScrollListener);
			rightListView.scrollBy(dx, dy);
			rightListView.addOnScrollListener(rightScrollListener);

			middleListView.removeOnScrollListener(middleScrollListener);
			middleListView.scrollBy(dx, dy);
			middleListView.addOnScrollListener(middleScrollListener);

		}
	};
	RecyclerView.OnScrollListener rightScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

			if(recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE){
				return;
			}
			leftListView.removeOnScrollListener(leftScrollListener);
			leftListView.scrollBy(dx, dy);
			leftListView.addOnScrollListener(leftScrollListener);

			middleListView.removeOnScrollListener(middleScrollListener);
			middleListView.scrollBy(dx, dy);
			middleListView.addOnScrollListener(middleScrollListener);
		}
	};

	public RecyclerView getLeftListView() {
		return leftListView;
	}

	public RecyclerView getRightListView() {
		return rightListView;
	}

	public RecyclerView getMiddleListView() {
		return middleListView;
	}

	/**
	 * Rows stay aligned only if the three adapters produce rows of equal height in the same order,
	 * because syncing moves each list by the same pixel delta.
	 */
	public void setAdapter(RecyclerView.Adapter left, RecyclerView.Adapter right, RecyclerView.Adapter middle) {
		leftListView.setAdapter(left);
		rightListView.setAdapter(right);
		middleListView.setAdapter(middle);
	}

	public void setMiddleTitle(String text, boolean isAscendOrder) {
		// Null or empty text keeps the current title text, while the order flag and the arrow icon
		// are updated on every call.
		if (!TextUtils.isEmpty(text)) {
			fixedTitle.setText(text);
		}
		this.ascendOrder = isAscendOrder;
		if (ascendOrder) {
			setTitleDrawable(R.drawable.pb_zx_img_zdf,fixedTitle);
		} else {
			setTitleDrawable(R.drawable.pb_zx_img_zdf_jiangxu,fixedTitle);
		}
	}

	public boolean getMiddleTitleAscendOrder() {
		return ascendOrder;
	}

	public void setMiddleTitleClickListener(OnClickListener listener) {
		// A null listener is ignored, so this method cannot clear a listener that is already set.
		if (fixedTitle != null && listener != null) {
			fixedTitle.setOnClickListener(listener);
		}
	}

	private void setTitleDrawable(int resId,TextView textView) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// 必须设置图片大小，否则不显示
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// The icon is placed to the right of the text; setCompoundDrawables uses the bounds set
		// above.
		textView.setCompoundDrawables(null, null, drawable, null);
	}

	public void addRightTitleView(View view) {
		// Cell width equals listItemWidth and height fills the title row. The parent is not
		// null-checked, so this must run after onFinishInflate.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(listItemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		rightTitleParent.addView(view);
	}

	public void addLeftTitleView(View view) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(listItemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		leftTitleParent.addView(view);
	}

	public void clearRightTitleView() {
		// Null-checked, so calls made before onFinishInflate do nothing.
		if (rightTitleParent != null) {
			rightTitleParent.removeAllViews();
		}
	}

	public void clearLeftTitleView() {
		if (leftTitleParent != null) {
			leftTitleParent.removeAllViews();
		}
	}
}
