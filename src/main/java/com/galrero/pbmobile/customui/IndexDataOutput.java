/*
 * Exports indicator values calculated from a list of K-line records into CSV files, one per
 * indicator, inside a new timestamped directory. dumpAll checks its input and then starts a
 * background thread. That thread calls createOutputDir once, then for each map entry gets the
 * indicator's series from getIndexData, builds rows of date, time and two-decimal values, and
 * passes them to writeCsv. writeCsv puts date and time columns before the indicator's output ids
 * and writes the records in GBK. The thread reads the caller's list and map while it runs, so
 * changing them before it ends can change or break the output.
 */
package com.galrero.pbmobile.customui;

import com.csvreader.CsvWriter;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.pbkit.config.local.PbCacheManager;
import com.galrero.pbmobile.customui.indexgraph.BaseIndexImpl;
import com.galrero.pbmobile.customui.indexgraph.IndexDrawInterface;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;

public class IndexDataOutput {
    final static String timeStampPattern = "yyyy-MM-dd-HH-mm-ss";

    /**
     * Evaluated once, when the class loads, from the cache manager's directory.
     */
    final static String logDirPath = PbCacheManager.getInstance().getPbMobileCacheDir() + "/IndexLog/";

    /**
     * Builds the folder name as contrastId, a dash, and the current time in timeStampPattern, e.g.
     * "A-yyyy-MM-dd-HH-mm-ss". mkdir creates only the last level, and its results are ignored. Two
     * calls with the same id within the same second resolve to the same folder.
     */
    private static String createOutputDir(String contrastId){
        File indexDir = new File(logDirPath);
        if(!indexDir.exists()){
            indexDir.mkdir();
        }

        Calendar calendar = Calendar.getInstance();
        String timeStamp = DateUtils.formatDate(calendar.getTime(), timeStampPattern);

        File file = new File(logDirPath + contrastId + "-" +
                timeStamp);
        file.mkdir();

        return file.getPath();
    }

    public static void dumpAll(final String contrastId, final ArrayList<PbKLineRecord> kLineRecords,
                               final HashMap<String, IndexDrawInterface> indexMap) {
        //K线数据和指标都不能为空
        if(kLineRecords == null || kLineRecords.size() == 0 || indexMap == null || indexMap.isEmpty()){
            return;
        }

        // "#.00" always keeps two decimals and drops a zero integer part: 3.14159 gives "3.14" and
        // 0.5 gives ".50".
        final DecimalFormat df = new DecimalFormat("#.00");

        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = createOutputDir(contrastId);

                Iterator iter = indexMap.entrySet().iterator();
                while(iter.hasNext()){
                    Map.Entry entry = (Map.Entry) iter.next();

                    // The file is named after the map key with "2.csv" added, e.g. key "MACD"
                    // gives "MACD2.csv" in the new folder.
                    String fileName = path + "/" + (String)entry.getKey() + "2.csv";

                    // Each value must also be a BaseIndexImpl, because the header ids are read
                    // through that cast below.
                    IndexDrawInterface indexDrawInterface = (IndexDrawInterface)entry.getValue();

                    //写文件
                    String[] headers = ((BaseIndexImpl)indexDrawInterface).getOutPutIds();
                    // Returns one array per output series, each indexed like kLineRecords.
                    double[][] indexOutPutDatas = indexDrawInterface.getIndexData(kLineRecords.size(),kLineRecords);

                    String[][] contents = new String[kLineRecords.size()][];

                    String strDate;
                    PbKLineRecord kLineRecord;
                    for(int i=0; i<kLineRecords.size(); i++){
                        kLineRecord = kLineRecords.get(i);

                        // Each row holds two leading cells for date and time, then one cell per
                        // series. Cells of a series shorter than the record list stay null.
                        contents[i] = new String[indexOutPutDatas.length+2];

                        strDate = String.valueOf(kLineRecord.date);
                        // Reads date as digits in yyyyMMdd form and inserts dashes. A date with
                        // fewer than six digits makes substring throw and ends the thread.
                        contents[i][0] = strDate.substring(0,4) + "-" + strDate.substring(4,6) + "-" + strDate.substring(6);
                        // A time of zero is written as "00:00". Any other time is written as the
                        // raw number, e.g. 930 stays "930".
                        if(kLineRecord.time == 0){
                            contents[i][1] = "00:00";
                        }else {
                            contents[i][1] = String.valueOf(kLineRecord.time);
                        }

                        for (int j=0; j<indexOutPutDatas.length; j++){
                            //保证不超过
                            if(i<indexOutPutDatas[j].length){
                                // The offset of two skips the date and time columns.
                                contents[i][j+2] = df.format(indexOutPutDatas[j][i]);
                            }
                        }
                    }

                    // Columns line up with the headers only when the number of output ids equals
                    // the number of series. Nothing checks this.
                    writeCsv(fileName, headers, contents);
                }
            }
        }).start();
    }

    /**
     * Writes a title row of date, time and the headers, then every content row. An IOException is
     * printed and swallowed, so one failed file does not stop the other indicators. The finally
     * block closes the writer whenever the constructor succeeded.
     */
    private static void writeCsv(String fileName, String[] headers, String[][] contents){
        CsvWriter csvWriter = null;
        try{
            // GBK encoding is used so the Chinese column titles can be read in the resulting file.
            csvWriter = new CsvWriter(fileName, ',', Charset.forName("GBK"));

            //写标题
            String[] title = new String[headers.length + 2];
            title[0] = "日期";
            title[1] = "时间";
            for (int i=0; i<headers.length; i++) {
                title[2+i] = headers[i];
            }
            csvWriter.writeRecord(title);

            for (int i=0; i<contents.length; i++) {
                csvWriter.writeRecord(contents[i]);
            }
            csvWriter.close();
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if (csvWriter != null) {
                csvWriter.close();
            }
        }
    }
}
