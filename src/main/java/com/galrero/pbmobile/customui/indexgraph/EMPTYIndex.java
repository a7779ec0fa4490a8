/*
 * Placeholder indicator that draws nothing and shows a single space as its title digest.
 */
package com.galrero.pbmobile.customui.indexgraph;

/*
 * 空白指标
 *
 */
public class EMPTYIndex extends BaseIndexImpl {
    @Override
    public String getTitleDigest() {
        return " ";
    }

    @Override
    String getIndexName() {
        return IDS.EMPTY;
    }
}
