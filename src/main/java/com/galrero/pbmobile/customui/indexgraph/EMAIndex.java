/*
 * Draws up to eight exponential moving averages of the close price, one for each positive user
 * parameter. getIndexData drops non-positive periods, keeps the first eight that remain and runs
 * EMA2 on the close array for each. getTitleDigestParams builds the parenthesised parameter list
 * for the title, skipping entries equal to "0". getPeriodParams marks every line as usable from
 * bar 1.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

/*
 * 指数平均数指标
 *
 */
public class EMAIndex extends BaseIndexImpl {
    @Override
    public double[][] getIndexData(int dot, ArrayList<PbKLineRecord> kLineRecords) {
        int[] p = getUserParams();
        if (p == null || p.length == 0) {
            return new double[][]{};
        }
        List<Integer> lineParam = new ArrayList<>();
        int leng = p.length;
        // Non-positive periods are skipped before the cap of eight is applied. Parameters 5, 0, 10
        // therefore yield two lines, with periods 5 and 10, at out index 0 and 1.
        for (int i = 0; i < leng; ++i) {
            int t = p[i];
            if (t > 0) {
                lineParam.add(t);
            }
        }
        /// 最多画8条线
        int mx = Math.min(8, lineParam.size());
        long[] C = IndexCaculator.getCloseArray(dot, kLineRecords);
        // 计算EMA曲线
        double[][] out = new double[mx][dot];

        for (int j = 0; j < mx; j++) {
            out[j] = PbAnalyseFunc.EMA2(C, lineParam.get(j));
        }
        return out;
    }

    @Override
    public String getTitleDigestParams() {
        if (bean == null || bean.UserParams == null)
            return "";

        List<String> userParams = bean.UserParams;
        List<String> titleParams = new ArrayList<>();
        // Only the exact string "0" is dropped, so UserParams 5, 0, 10 give "(5,10)" and an empty
        // list gives "()".
        for(String param: userParams) {
            if(!param.equals("0"))
                titleParams.add(param);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (int i=0; i<titleParams.size();i++) {
            String p = titleParams.get(i);
            if (i != 0)
                sb.append(",");
            sb.append(p);
        }
        sb.append(")");

        return sb.toString();
    }

    @Override
    public int[] getPeriodParams(int len) {
        // Every one of the len lines is reported as usable from bar 1, whatever its period.
        int [] out = new int[len];
        for(int i=0;i<len;i++)
            out[i] = 1;

        return out;
    }

    @Override
    String getIndexName() {
        return IDS.EMA;
    }
}
