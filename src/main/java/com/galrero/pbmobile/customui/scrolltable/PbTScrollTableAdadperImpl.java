/*
 * Holds the shared data behind a scroll table whose left, right and middle RecyclerView adapters
 * all read from one owner. The nested base adapter pulls rows from the left or right list
 * depending on mAdapterType. setData replaces everything and refreshes all three adapters; addData
 * appends and clear empties, and both refresh only left and right. The row count comes from the
 * left list alone, and the right list is indexed by the same positions.
 */
package com.galrero.pbmobile.customui.scrolltable;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class PbTScrollTableAdadperImpl<T,T1>{
    static public abstract class PbTBaseScrollTableAdater extends PbRecycleViewPageAdapter{
        /**
         * "left", compared case-insensitively, reads the left list; any other value reads the
         * right list.
         */
        protected String mAdapterType = "left";
        private PbTScrollTableAdadperImpl owner;

        public PbTBaseScrollTableAdater(PbTScrollTableAdadperImpl owner, Context context, RecyclerView view) {
            super(context, view);
            this.owner = owner;
        }

        @Override
        public List getData(){
            if(mAdapterType.equalsIgnoreCase("left")){
                return owner.getLeftData();
            }else{
                return owner.getRightData();
            }

        }

        public List getTitleSettings(){
            return owner.getTitleSettings();
        }

        public int getPZPosition(){
            return owner.getPZPosition();
        }

        @Override
        public Object getItem(int position) {
            if(mAdapterType.equalsIgnoreCase("left")){
                // When a head view is shown, positions shift by one: position 0 returns list
                // element 1.
                return owner.getLeftData().get(isShowHeadView()? position +1:position);
            }else{
                return owner.getRightData().get(isShowHeadView()? position +1:position);
            }
        }

        @Override
        public int getItemCount() {
            // Returns zero when the left list is null or empty; otherwise the left size plus
            // getOtherCount, for example 5 rows and 1 extra give 6.
            return owner.isEmpty() ?  0 : owner.getItemCount() +getOtherCount() ;
        }
    }


    private List<T> leftData;
    private List<T1> titleSettings;
    private int pzPosition = 0;

    private List<T> rightData;
    protected Context mContext;

    private PbTBaseScrollTableAdater leftAdapter;
    private PbTBaseScrollTableAdater rightAdapter;
    private PbTBaseScrollTableAdater middleAdapter;

    public PbTScrollTableAdadperImpl(Context context) {
        mContext = context;
    }

    /**
     * Any adapter may be null, and the notify methods skip null ones.
     */
    public void setAdapterImpl(PbTBaseScrollTableAdater leftAdapter, PbTBaseScrollTableAdater rightAdapter,
                               PbTBaseScrollTableAdater middleAdapter) {
        this.leftAdapter = leftAdapter;
        this.rightAdapter = rightAdapter;
        this.middleAdapter = middleAdapter;
    }
    public PbTBaseScrollTableAdater getLeftAdapter(){
        return leftAdapter;
    }
    public PbTBaseScrollTableAdater getRigthAdaptr(){
        return rightAdapter;
    }
    public PbTBaseScrollTableAdater getMiddleAdaptr(){
        return middleAdapter;
    }

    /**
     * The lists are stored by reference, not copied. This is one of only two paths that notify the
     * middle adapter.
     */
    public void setData(List<T> left,List<T> right,List<T1> titleSettings,int pzPostion){
        leftData = left;
        rightData = right;
        this.titleSettings = titleSettings;
        this.pzPosition = pzPostion;
        notifyMiddleDataSetChanged();
        notifyDataSetChanged();
    }

    //供外部调用
    public void notifyMiddleDataSetChanged(){
        if(getMiddleAdaptr()!=null){
            getMiddleAdaptr().notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged(){
        if(getLeftAdapter()!=null){
            getLeftAdapter().notifyDataSetChanged();
        }
        if(getRigthAdaptr()!=null){
            getRigthAdaptr().notifyDataSetChanged();
        }
    }

    public List<T> getLeftData(){
        return leftData;
    }

    public List<T> getRightData(){
        return rightData;
    }

    public List<T1> getTitleSettings(){
        return titleSettings;
    }
    public int getPZPosition() {
        return pzPosition;
    }

    /**
     * A null list is first replaced by a new one. Otherwise addAll appends into the list passed to
     * setData, changing the caller's list too.
     */
    public void addData(List<T> leftData,List<T> rightData) {
        if(this.leftData == null){
            this.leftData = new ArrayList<>(10);
        }
        this.leftData.addAll(leftData);
        if (this.rightData == null){
            this.rightData = new ArrayList<>(10);
        }
        this.rightData.addAll(rightData);
        notifyDataSetChanged();
    }

    /**
     * Looks only at the left list, as getItemCount does.
     */
    public boolean isEmpty(){
        return this.leftData == null ? true : this.leftData.isEmpty();
    }

    public int getItemCount(){
        return this.leftData != null ? this.leftData.size() : 0;
    }

    /**
     * Empties the lists in place, including any lists the caller passed to setData. Null lists
     * stay null.
     */
    public void clear(){
        if(this.leftData != null)
            this.leftData.clear();
        if(this.rightData != null)
            this.rightData.clear();
        notifyDataSetChanged();
    }

    /**
     * Uses the raw position with no head-view offset, unlike the adapter's getItem. It returns
     * null when the chosen list is null.
     */
    public T getItem(int position,boolean isLeft) {
        return (isLeft?(this.leftData != null ? this.leftData.get(position) : null) : (this.rightData != null ? this.rightData.get(position) : null));
    }
}
