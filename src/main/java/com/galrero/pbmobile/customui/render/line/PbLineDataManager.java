/*
 * Stores the lines drawn on a chart as one JSON file per market and contract inside the app's
 * files folder, under "drawline". saveLines groups lines into a "Cycles" object keyed by the cycle
 * of each line's first point, and writes it beside "MarketID", "ContractID" and "Name". readLines
 * reads every cycle back, getLineDigestFromLocal summarises each cycle of a file, and deleteLines
 * drops one cycle and rewrites the file. Every path goes through readFile and writeFile, and
 * writeFile deletes the file once no cycle is left, so an empty contract has no file.
 */
package com.galrero.pbmobile.customui.render.line;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.customui.render.line.lines.PbLineDigest;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the drawn lines on the device: one file per contract, named "marketId_contractId", holding
 * the contract name and the lines of each cycle.
 */
public class PbLineDataManager {
    private static final String TAG = "PbLineDataManager";
    private static final String FOLDER = "drawline";
    /**
     * Created lazily by getInstance; getInstance is synchronized, so concurrent first calls still
     * share one object.
     */
    private static PbLineDataManager instance;

    public static synchronized PbLineDataManager getInstance() {
        if (instance == null) {
            instance = new PbLineDataManager();
        }
        return instance;
    }

    /**
     * Resolved again on every call from the context held by PbGlobalData, so that context must be
     * set before any read or write.
     */
    public String getLocalFolderPath() {
        return new File(PbGlobalData.getInstance().getContext().getFilesDir(), FOLDER).getAbsolutePath();
    }

    /**
     * Market 1 and contract "abc" give the file "1_abc" in the local folder;
     * getLineDigestFromLocal takes names of this form.
     */
    private File getFile(int marketId, String contractId) {
        return new File(getLocalFolderPath(), marketId + "_" + contractId);
    }

    /**
     * Returns the parsed JSON object, or null when the path is not a regular file, reading fails,
     * or the text is not a JSON object; callers treat null as "nothing saved".
     */
    private JSONObject readFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length at open time; the loop below stops early on
            // end of stream and only the bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // A single read may return fewer bytes than asked for, so the loop continues until the
            // buffer is full or read returns -1.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            Object json = JSONValue.parse(new String(data, 0, read, StandardCharsets.UTF_8));
            return json instanceof JSONObject ? (JSONObject) json : null;
        } catch (IOException e) {
            PbLog.d(TAG, "read " + file + ": " + e);
            return null;
        }
    }

    private void writeFile(File file, JSONObject content) {
        // A missing or empty "Cycles" object removes the file instead of writing it, so a contract
        // whose last cycle was deleted leaves no file behind. An I/O error while writing is only
        // logged, and the caller is not told.
        JSONObject cycles = (JSONObject) content.get("Cycles");
        if (cycles == null || cycles.isEmpty()) {
            file.delete();
            return;
        }
        // Creates the "drawline" folder the first time a file is written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            PbLog.d(TAG, "write " + file + ": " + e);
        }
    }

    /**
     * The lines saved for a contract, of every cycle; each line's points carry their cycle.
     */
    public LinkedList<PbLineItem> readLines(int marketId, String contractId) {
        LinkedList<PbLineItem> lines = new LinkedList<>();
        // A missing file, or one without a "Cycles" object, gives an empty list rather than null.
        JSONObject content = readFile(getFile(marketId, contractId));
        if (content == null || !(content.get("Cycles") instanceof JSONObject)) {
            return lines;
        }
        JSONObject cycles = (JSONObject) content.get("Cycles");
        for (String cycle : cycles.keySet()) {
            JSONArray array = (JSONArray) cycles.get(cycle);
            for (Object item : array) {
                // Cycle keys are the strings saveLines wrote with String.valueOf, so they parse
                // back to the same ints; the market and contract come from the arguments, not from
                // the file.
                PbLineItem line = PbLineItem.parseJson((JSONObject) item, Integer.parseInt(cycle));
                line.marketId = marketId;
                line.contractId = contractId;
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * Replaces the saved lines of a contract; a contract without lines loses its file.
     */
    public void saveLines(int marketId, String contractId, String name, List<PbLineItem> lines) {
        // Example: three lines whose first points have cycles 5, 5 and 6 become
        // {"5":[a,b],"6":[c]}, keeping their order within each cycle.
        JSONObject cycles = new JSONObject();
        for (PbLineItem line : lines) {
            // A line with no control points has no cycle to be filed under, so it is skipped and
            // not saved.
            if (line.controlPoints == null || line.controlPoints.isEmpty()) {
                continue;
            }
            String cycle = String.valueOf(line.controlPoints.getFirst().cycle);
            JSONArray array = (JSONArray) cycles.get(cycle);
            if (array == null) {
                array = new JSONArray();
                cycles.put(cycle, array);
            }
            array.add(line.toJSON());
        }
        JSONObject content = new JSONObject();
        content.put("MarketID", marketId);
        content.put("ContractID", contractId);
        content.put("Name", name);
        content.put("Cycles", cycles);
        // Rewrites the whole file, so any cycle absent from the given lines is lost; if every line
        // was skipped, the file is deleted.
        writeFile(getFile(marketId, contractId), content);
    }

    /**
     * One digest per cycle with lines in the given file of the local folder.
     */
    public ArrayList<PbLineDigest> getLineDigestFromLocal(String fileName) {
        ArrayList<PbLineDigest> digests = new ArrayList<>();
        // The market, contract and name of each digest are taken from the file's content, not from
        // its file name.
        JSONObject content = readFile(new File(getLocalFolderPath(), fileName));
        if (content == null || !(content.get("Cycles") instanceof JSONObject)) {
            return digests;
        }
        JSONObject cycles = (JSONObject) content.get("Cycles");
        for (String cycle : cycles.keySet()) {
            PbLineDigest digest = new PbLineDigest();
            // Every digest of one file repeats the same market, contract and name and differs only
            // in cycle and line types.
            digest.marketId = ((Number) content.get("MarketID")).intValue();
            digest.contractId = (String) content.get("ContractID");
            digest.name = (String) content.get("Name");
            digest.cycle = Integer.parseInt(cycle);
            for (Object item : (JSONArray) cycles.get(cycle)) {
                // The saved "Type" name is mapped back to its code. Unknown names are ignored, and
                // repeated kinds are listed once in order of first appearance, so types Line, Ray,
                // Line give [1, 2]. A cycle whose array is empty still yields a digest, with no
                // types.
                Integer type = PbLineType.reverseNameTypeArray.get(((JSONObject) item).getAsString("Type"));
                if (type != null && !digest.lineTypes.contains(type)) {
                    digest.lineTypes.add(type);
                }
            }
            digests.add(digest);
        }
        return digests;
    }

    /**
     * Deletes the lines of the digest's contract and cycle.
     */
    public void deleteLines(PbLineDigest digest) {
        File file = getFile(digest.marketId, digest.contractId);
        JSONObject content = readFile(file);
        if (content == null || !(content.get("Cycles") instanceof JSONObject)) {
            return;
        }
        ((JSONObject) content.get("Cycles")).remove(String.valueOf(digest.cycle));
        // Removing the last cycle leaves "Cycles" empty, so writeFile deletes the file; a contract
        // with no file returns above without any change.
        writeFile(file, content);
    }
}
