/*
 * Produces the EXPMA lines: up to eight exponential averages of the close price, one for each
 * positive user parameter. They are computed the same way as in EMAIndex, through EMA2 on the
 * close array taken from IndexCaculator. getTitleDigestParams lists the parameters other than "0"
 * in parentheses for the title. getPeriodParams treats each line as valid from bar 1.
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
public class EXPMAIndex extends BaseIndexImpl {
    @Override
    public double[][] getIndexData(int dot, ArrayList<PbKLineRecord> kLineRecords) {
        int[] p = getUserParams();
        if (p == null || p.length == 0) {
            return new double[][]{};
        }
        List<Integer> lineParam = new ArrayList<>();
        int leng = p.length;
        // Zero and negative entries are removed before the cap of eight, so ten parameters that
        // include two zeros still give eight lines.
        for (int i = 0; i < leng; ++i) {
            int t = p[i];
            if (t > 0) {
                lineParam.add(t);
            }
        }
        /// 最多画8条线
        int mx = Math.min(8, lineParam.size());
        long[] C = IndexCaculator.getCloseArray(dot, kLineRecords);

        // 指数平均数（EXPMA）
        // 指标说明：均价线指将一定时期内的证券价格加以平均，并把不同时间的平均值连接起来，
        // 形成一条线，用以观察证券价格变动趋势的一种技术指标。 EXPMA用来代表不同天数的
        // 指数平均成本，主要分析平均价格的变化.
        // 计算方法：EXPMA（N日）=2/（N+1）×（C-昨日EXPMA）+昨日EXPMA
        // 指数平均数指标 Index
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
        // The filter compares strings rather than parsed numbers, so parameters 12, 50, 0 produce
        // the title part "(12,50)".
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
        // Returns len entries, each set to 1, so no line gets a warm-up offset.
        int [] out = new int[len];
        for(int i=0;i<len;i++)
            out[i] = 1;

        return out;
    }

    @Override
    String getIndexName() {
        return IDS.EXPMA;
    }
}
