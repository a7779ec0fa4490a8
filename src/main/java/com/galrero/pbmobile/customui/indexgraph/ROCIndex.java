/*
 * Computes the ROC indicator: the rate of change of each close against the close CY bars earlier,
 * plus its M-bar moving average, both held as scaled doubles. The other overrides pass SCALE to
 * the base class for titles and axis labels and tell the drawer where each line begins.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * ROC 变动速率指标
 * 
 * 输入参数：CY,M;
 * 公式：ROC:(CLOSE-REF(CLOSE,CY))*1000000/REF(CLOSE,CY);
 * 		 ROCMA:MA(ROC,M);
 */
public class ROCIndex extends BaseIndexImpl {
    private static final int SCALE = 10000;

	@Override
	public double[][] getIndexData(int recordsSize,
								   ArrayList<PbKLineRecord> dates) {
		// 变动速率=收盘价与m日前收盘价的差，除以m日前收盘价；m日前收盘价为零时该点不计算
		this.setRate(SCALE);
		// Reads the parameter strings straight from the bean; with fewer than two it returns no
		// lines.
		if (bean == null || bean.UserParams == null || bean.UserParams.size() < 2) {
			return new double[0][];
		}
		int m = PbSTD.StringToInt(bean.UserParams.get(0));
		int maDays = PbSTD.StringToInt(bean.UserParams.get(1));
		long[] arrClose = IndexCaculator.getCloseArray(recordsSize, dates);

		double[] arrPrice = new double[recordsSize];
		// Bars before m, and bars whose earlier close is 0, stay 0. Example: a close of 1000
		// twelve bars back and 1050 now give 50*1000000/1000 = 50000, which reads as 5 at the
		// SCALE of 10000.
		for (int i = m; i < recordsSize; i++) {
			long beforeM = arrClose[i - m];
			if (beforeM != 0) {
				long priceOffset = arrClose[i] - arrClose[i - m];
				arrPrice[i] = (priceOffset) * 1000000.0 / beforeM;
			}
		}

		double[] arrMaPrice = PbAnalyseFunc.MA2(arrPrice, maDays);
		return new double[][] { arrPrice, arrMaPrice };
	}

	@Override
	public int[] getPeriodParams(int l) {
		int[] periods = new int[l];

		int params[] = getUserParams();
		if (params == null || params.length < 2) {
			return periods;
		}
		int m = params[0];
		int maDays = params[1];
		if (l >= 2) {
			periods[0] = m;
			// ROC starts at bar m and its average maDays-1 bars later, so m=12 and maDays=6 give
			// 12 and 17.
			periods[1] = m + maDays - 1;
		}
		return periods;
	}

	@Override
	public List<String> getTitles(double[][] doubles, int pos, PbStockRecord stock) {
		return super.getTitles(doubles, pos, getDecimal(), SCALE);
	}

	@Override
	public List<String> getFormatTitleStrings(double[][] doubles, int pos, PbStockRecord stock) {
		return getFormatTitleStrings(doubles, pos, getDecimal(), SCALE);
	}

	@Override
	protected String[] getYCoordinates(double yMax, double yMin,
									   int digitsLimit, int specialScaleUpSize) {
		// Ignores its arguments and always asks the base class for one digit at SCALE.
		return super.getYCoordinates(yMax, yMin, 1, SCALE);
	}

	@Override
	public Pair<Pair<Double, Double>, Double> getRangeValue() {

		// Gives no reference band, unlike PSY's 80/20 pair.
		return new Pair<Pair<Double, Double>, Double>(null, 0.0);
	}

	@Override
	String getIndexName() {
		return "ROC";
	}

}
