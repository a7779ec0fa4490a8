/*
 * Shared base for chart indexes: it holds the index's configuration bean, builds title text from
 * the bean's user parameters and output ids, and formats raw scaled values for titles and Y-axis
 * labels. The public overloads that take a PbStockRecord read PriceDecimal and PriceRate from the
 * record and pass them to protected overloads taking decimal and rate, which subclasses override
 * or call with fixed values. A title list holds the index name, then the bracketed parameter
 * string, then one labelled value per output line. The defaults for index data, range, description
 * and overlays return empty or null results for subclasses to replace.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.text.TextUtils;
import android.util.Pair;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseIndexImpl implements IndexDrawInterface
{
    /**
     * Marks a parameter placeholder inside an output id; the single character after it is read as
     * a one-based index into UserParams.
     */
    private static final String paramSeparator = "%";

    static final String empty = "";
    /**
     * Upper bound on decimal places in formatString when more than 3 are asked for.
     */
    static final int    maxDecimal = 8;

    PbIndexBean         bean;
    /**
     * Divisor for raw values; the index subclasses set it with setRate before computing data.
     */
    protected long      iRate = 10000;
    /**
     * When true, getUserParams returns an empty array.
     */
    protected boolean   isOverlay;

    public BaseIndexImpl()
    {
        // The bean is looked up by the id from the subclass's getIndexName, which runs here before
        // subclass field initializers, so it must not depend on subclass instance fields; later
        // methods check for a null bean.
        bean = PbIndexManager.getInstance().getIndexByID(getIndexName());
    }

    public BaseIndexImpl(PbIndexBean indexBean)
    {
        bean = indexBean;
    }

    abstract String getIndexName();

    @Override
    public PbIndexBean getBean()
    {
        return bean;
    }

    protected int getDecimal()
    {
        // Falls back to 2 decimals when no bean is set.
        if (getBean() != null)
        {
            return getBean().decimal;
        }

        return 2;
    }

    protected void setRate(long rate)
    {
        iRate = rate;
    }

    public long getRate()
    {
        return iRate;
    }

    @Override
    public List<String> getTitles(double[][] data, int index, PbStockRecord recordstk)
    {
        int decimal = recordstk.PriceDecimal;
        int rate = recordstk.PriceRate;

        return getTitles(data, index, decimal, rate);
    }

    @Override
    public List<String> getFormatTitleStrings(double[][] data, int index, PbStockRecord recordstk)
    {
        int decimal = recordstk.PriceDecimal;
        int rate = recordstk.PriceRate;
        return getFormatTitleStrings(data, index, decimal, rate);
    }

    /**
     * 获取指标参数字符串
     */
    @Override
    public String getTitleDigestParams()
    {
        // Joins the user parameters into a bracketed comma list, e.g. ["14","3"] gives "(14,3)";
        // an empty list gives an empty string because the loop never runs.
        if(bean != null && bean.UserParams != null)
        {
            List<String> params = bean.UserParams;
            int size = params.size();
            StringBuilder sb = new StringBuilder();
            for(int i = 0;i < size; i++)
            {
                String param = params.get(i);
                if(i == 0)
                {
                    sb.append("(");
                }

                if(i == size - 1)
                {
                    sb.append(param).append(")");
                }
                else
                {
                    sb.append(param).append(",");
                }

            }

            return sb.toString();
        }

        return empty;
    }

    /**
     * 获取指标输出名字
     *
     * @return
     */
    public String[] getOutPutIds()
    {
        if (null != bean && null != bean.OutputId)
        {
            // toArray fills the presized array, so its length equals the number of output ids.
            String[] outputIds = new String[bean.OutputId.size()];

            return bean.OutputId.toArray(outputIds);
        }

        return new String[]{};
    }

    /**
     * 获取指标各项线的预留周期数
     *
     * @param size 指标返回个数,包括时间
     * @return
     */
    @Override
    public int[] getPeriodParams(int size)
    {
        int[] periods = new int[size];

        if (null != bean && null != bean.UserParams)
        {
            // Each reserved period is the parameter minus one, floored at zero, e.g. "20" gives
            // 19; entries past the parameter count stay 0, and so does every entry when there is
            // no bean or no parameter list.
            for (int i = 0; i < size; i++)
            {
                //预留周期数的单位为个，注意减一
                if (i < bean.UserParams.size())
                {
                    periods[i] = Math.max(PbSTD.StringToInt(bean.UserParams.get(i)) - 1, 0);
                }
                else
                {
                    periods[i] = 0;
                }
            }

        }

        return periods;
    }

    /**
     * 获取指标y坐标最大最小值
     *
     * @param min
     * @param max
     * @return
     */
    @Override
    public String[] getYCoordinates(double min, double max, PbStockRecord recordstk)
    {
        int decimal = recordstk.PriceDecimal;
        int rate = recordstk.PriceRate;

        return getYCoordinates(min, max, decimal, rate);
    }

    /**
     * 获取指标Y坐标刻度区间
     *
     * @return
     */
    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue()
    {
        // Null means no fixed Y range; DDIIndex overrides this.
        return null;
    }

    protected List<String> getTitles(double[][] data, int index, int decimal, int rate)
    {
        // Name first, then the parameter string, then one entry per output line.
        List<String> list = new ArrayList<>();
        list.add(getTitleDigest());
        list.add(getTitleDigestParams());
        List<String> formatStrings = getFormatTitleStrings(data, index, decimal, rate);
        list.addAll(formatStrings);
        return list;
    }

    protected List<String> getFormatTitleStrings(double[][] data, int index, int decimal, int rate)
    {
        List<String> list = new ArrayList<>();

        List<String> formatOutPuts = getFormattedOutputs();
        // Only as many lines as exist in both the outputs and the data rows are shown, and a row
        // is skipped when index is past its end, so the result can be shorter than the output
        // list.
        int loop = Math.min(formatOutPuts.size(), data.length);
        for (int i = 0; i < loop; i++)
        {
            if (index < data[i].length)
            {
                // An empty label gives the bare value, otherwise "label: value".
                String formatString = TextUtils.isEmpty(formatOutPuts.get(i))
                        ?formatString(data[i][index],  decimal, rate)
                        :formatOutPuts.get(i) + ": " + formatString(data[i][index],  decimal, rate);
                list.add(formatString);
            }
        }
        return list;
    }

    public List<String> getFormattedOutputs()
    {
        List<String> formatOutPuts = new ArrayList<>();
        // A null bean or OutputId gives an empty list.
        if (null != bean && null != bean.OutputId)
        {
            for (String item: bean.OutputId)
            {
                // Ids with a placeholder are resolved, and ones that resolve to empty are dropped,
                // so this list can be shorter than OutputId.
                if (item.contains(paramSeparator))
                {
                    String outPut = resolveParamPlaceholder(item, paramSeparator);
                    if (!TextUtils.isEmpty(outPut))
                    {
                        formatOutPuts.add(outPut);
                    }
                }
                else
                {
                    formatOutPuts .add(item);
                }
            }
        }

        return formatOutPuts;
    }

    private String resolveParamPlaceholder(String placeHolder, String separator)
    {
        if (TextUtils.isEmpty(placeHolder)) return empty;

        // Only the first separator and the one character after it are used, e.g. "MA%2" with
        // UserParams ["5","10"] becomes "MA10".
        int markerIndex = placeHolder.indexOf(separator);
        if(markerIndex == -1) return placeHolder;
        String index = placeHolder.substring(markerIndex + 1, markerIndex + 2);
        try
        {
            int i = Integer.valueOf(index);
            // An index beyond the parameter count leaves the text unchanged; a parameter whose
            // integer value is 0 gives empty, which getFormattedOutputs then drops.
            if(bean.UserParams == null || bean.UserParams.size() < i) return placeHolder;
            long value = PbSTD.StringToInt(bean.UserParams.get(i - 1));
            if(value == 0) return empty;

            return placeHolder.replace(separator + index, bean.UserParams.get(i - 1));
        }
        catch (NumberFormatException e)
        {
            // A non-digit after the separator leaves the text as it is.
            return placeHolder;
        }
    }

    protected String formatString(double value, int decimal, int rate)
    {
        // A rate of 0 falls back to 10000; e.g. value 123456 with rate 10000 and decimal 2 gives
        // 12.3456, shown as "12.35".
        int factor = rate==0?10000: rate;
        double displayValue = value / factor;

        switch (decimal)
        {
            case 0:
                // Zero decimals rounds to a whole number with Math.round.
                return String.valueOf(Math.round(displayValue));

            case 1:
                return String.format("%.1f", displayValue);

            case 2:
                return String.format("%.2f", displayValue);

            case 3:
                return String.format("%.3f", displayValue);

            default:
                // Above 3 the places are capped at maxDecimal, e.g. 12 gives 8; negative decimal
                // values fall back to 2.
                return String.format("%." + (decimal > 3 ? Math.min(decimal, maxDecimal) : 2) + "f", displayValue);

        }
    }

    public String getTitleDigest()
    {
        // Returns empty when UserParams is null even if a name is set; otherwise the display name,
        // or the id when the name is empty.
        if(bean == null || bean.UserParams == null) return empty;
        if (!TextUtils.isEmpty(bean.IndexName))
        {
            return bean.IndexName;
        }
        else
        {
            return bean.IndexId;
        }
    }

    public int[] getUserParams()
    {
        // Overlay indexes report no user parameters; each parameter string is converted with
        // StringToValue and narrowed to int.
        if(bean == null || bean.UserParams == null || isOverlay) return new int[0];
        int[] userParams = new int[bean.UserParams.size()];
        for (int i = 0; i < bean.UserParams.size(); i++)
        {
            userParams[i] = (int)PbSTD.StringToValue(bean.UserParams.get(i));
        }
        return userParams;
    }

    protected String[] getYCoordinates(double min, double max, int decimal, int rate)
    {
        return new String[] {formatString(min, decimal, rate),
                formatString(max, decimal, rate)};
    }

    @Override
    public Object getDescription()
    {
        return null;
    }

    @Override
    public double[][] getIndexData(int count, ArrayList<PbKLineRecord> data)
    {
        // Empty default, so an index without its own computation yields no lines.
        return new double[0][];
    }

    @Override
    public boolean drawZeroLine()
    {
        // No zero line by default; DDIIndex returns true.
        return false;
    }

    @Override
    public ArrayList<IndexDrawInterface> getOverlayIndex()
    {
        return new ArrayList<>();
    }
}
