/*
 * Contract for one chart area's indicator choice: the candidate list, the chosen position, its
 * draw implementation, and a way to step to the next candidate.
 */
package com.galrero.pbmobile.customui.render.index;

import com.galrero.pbmobile.customui.indexgraph.IndexDrawInterface;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;

import java.util.ArrayList;

public interface IPAbsIndexData {


    public void setNext();

    public ArrayList<PbIndexBean> getSelectedIndexes();


    public IndexDrawInterface getIndexImpls();

    public int getIndexPosition();

   public void setSelectedPosition(int pos);
}
