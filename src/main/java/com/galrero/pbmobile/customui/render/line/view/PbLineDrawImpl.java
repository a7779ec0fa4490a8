/*
 * Keeps the drawn lines of the current contract and shares them between the charts and a
 * PbDrawingView. While a view is attached, the lines of its cycle move out of the lines list into
 * the view, and getDrawingLines returns nothing so the charts do not draw them twice.
 * detachDrawingView moves the view's lines back. onStockChanged saves the lines of the contract
 * being left through onStockExit, then reads the new contract's lines and hands those of the
 * current cycle to any attached view. The listener and setters forward to the view when there is
 * one and keep their value for the next view.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.content.Context;
import android.view.ViewGroup;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.customui.render.IPMagnifierTouchEvent;
import com.galrero.pbmobile.customui.render.klineview.IPDrawingLineData;
import com.galrero.pbmobile.customui.render.line.DrawSelectionListener;
import com.galrero.pbmobile.customui.render.line.IPLimitInput;
import com.galrero.pbmobile.customui.render.line.PbLineDataManager;
import com.galrero.pbmobile.customui.render.line.PbLineFocusChangeListener;
import com.galrero.pbmobile.customui.render.line.data.Pen;
import com.galrero.pbmobile.customui.render.line.data.Setting;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The drawn lines of the contract on screen. The charts draw them through getDrawLines(); while
 * lines are edited a chart frame lays a PbDrawingView over itself (attachDrawingView), which
 * edits the lines of the chart's cycle, and takes it away again (detachDrawingView). Lines are
 * read when the contract changes and saved when it is left.
 */
public class PbLineDrawImpl implements IPDrawingLineData {
    /**
     * Lines of the current contract that the drawing view does not hold; the list is replaced as a
     * whole when the contract changes.
     */
    private LinkedList<PbLineItem> lines = new LinkedList<>();
    private PbStockRecord stockRecord;
    private PbDrawingView drawingView;
    /**
     * Cycle of the chart the view edits. It is set in attachDrawingView and used to pick lines
     * when the contract changes under an attached view.
     */
    private int drawingCycle;
    private boolean editMode;
    /**
     * Kept so that attachDrawingView can hand them to each new view.
     */
    private PbLineFocusChangeListener focusListener;
    private IPMagnifierTouchEvent magnifierTouchEvent;

    /**
     * Forwards each toolbar choice to the attached drawing view, and drops it when no view is
     * attached.
     */
    private final DrawSelectionListener selectionListener = new DrawSelectionListener() {
        @Override
        public void onLineSelected(int lineType) {
            if (drawingView != null) {
                drawingView.onLineSelected(lineType);
            }
        }

        @Override
        public void onOperateClick(int operateType) {
            if (drawingView != null) {
                drawingView.onOperateClick(operateType);
            }
        }

        @Override
        public void onPaintSelected(Pen pen) {
            if (drawingView != null) {
                drawingView.onPaintSelected(pen);
            }
        }

        @Override
        public void onSettingChanged(Setting setting) {
            if (drawingView != null) {
                drawingView.onSettingChanged(setting);
            }
        }
    };

    /**
     * With a view attached, the magnifier takes the lines from the view's canvas, which holds the
     * lines being edited; otherwise it takes the saved lines of the record and cycle.
     */
    private final IPDrawingLineData magnifierLines = new IPDrawingLineData() {
        @Override
        public List<PbLineItem> getDrawingLines(PbStockRecord record, int cycle) {
            if (drawingView != null) {
                return drawingView.getLinesInCanvas();
            }
            return PbLineDrawImpl.this.getDrawingLines(record, cycle);
        }
    };

    public IPDrawingLineData getDrawLines() {
        return this;
    }

    public IPDrawingLineData getMagnifierLines() {
        return magnifierLines;
    }

    /**
     * The saved lines of the record's contract and the cycle; none while the drawing view shows
     * them.
     */
    @Override
    public List<PbLineItem> getDrawingLines(PbStockRecord record, int cycle) {
        List<PbLineItem> result = new ArrayList<>();
        // An attached view draws its lines itself, so the charts get an empty list rather than
        // drawing them twice.
        if (drawingView != null || record == null) {
            return result;
        }
        for (PbLineItem line : lines) {
            // A line matches on market, contract and the cycle of its first point; a null
            // ContractID matches nothing.
            if (line.marketId == record.MarketID && record.ContractID != null
                    && record.ContractID.equals(line.contractId) && lineCycle(line) == cycle) {
                result.add(line);
            }
        }
        return result;
    }

    private static int lineCycle(PbLineItem line) {
        // A line's cycle is that of its first control point; with no points it is -1, so it
        // matches only a cycle of -1.
        return line.controlPoints == null || line.controlPoints.isEmpty() ? -1 : line.controlPoints.getFirst().cycle;
    }

    public DrawSelectionListener getDrawSelectionListener() {
        return selectionListener;
    }

    public void setDrawFocusListener(PbLineFocusChangeListener listener) {
        focusListener = listener;
        if (drawingView != null) {
            drawingView.setDrawFocusListener(listener);
        }
    }

    public void setMagnifierTouchEvent(IPMagnifierTouchEvent event) {
        magnifierTouchEvent = event;
        if (drawingView != null) {
            drawingView.setMagnifierListener(event);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (drawingView != null) {
            drawingView.setEditMode(editMode);
        }
    }

    public void onVolumeUp() {
        if (drawingView != null) {
            drawingView.onVolumeUp();
        }
    }

    public void onVolumeDown() {
        if (drawingView != null) {
            drawingView.onVolumeDown();
        }
    }

    /**
     * Lays a drawing view over a chart: it is added to parent and edits the lines of the chart's
     * cycle.
     */
    public PbDrawingView attachDrawingView(Context context, ViewGroup parent, IPLimitInput limit) {
        // Only one view is attached at a time, so an earlier one is detached first, which returns
        // its lines to the lines list.
        detachDrawingView();
        PbDrawingView view = new PbDrawingView(context);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setLimit(limit);
        view.setDrawFocusListener(focusListener);
        view.setMagnifierListener(magnifierTouchEvent);
        drawingCycle = limit.getCycle();
        // Read before drawingView is set, since getDrawingLines returns nothing while a view is
        // attached. The cycle's lines then move from the lines list into the view, so each line
        // lives in one place.
        LinkedList<PbLineItem> cycleLines = new LinkedList<>(getDrawingLines(stockRecord, drawingCycle));
        lines.removeAll(cycleLines);
        view.setLineItems(cycleLines);
        view.setEditMode(editMode);
        drawingView = view;
        return view;
    }

    /**
     * Takes the drawing view away and keeps the lines it holds.
     */
    public void detachDrawingView() {
        if (drawingView == null) {
            return;
        }
        PbDrawingView view = drawingView;
        // Cleared first so that getDrawingLines serves from the lines list again once the view's
        // lines are back.
        drawingView = null;
        lines.addAll(view.getCopyLineItemsForSave());
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private List<PbLineItem> getAllLines() {
        // Combines the lines outside the view with those in it, so a save covers the whole
        // contract even while a view is attached.
        List<PbLineItem> all = new ArrayList<>(lines);
        if (drawingView != null) {
            all.addAll(drawingView.getLineItems(false));
        }
        return all;
    }

    /**
     * Reads the saved lines of the new contract, after saving those of the one left.
     */
    public void onStockChanged(PbStockRecord record) {
        // The same market and contract again changes nothing, so the lines are neither saved nor
        // read again.
        if (stockRecord != null && record != null && stockRecord.MarketID == record.MarketID
                && stockRecord.ContractID != null && stockRecord.ContractID.equals(record.ContractID)) {
            return;
        }
        if (stockRecord != null) {
            // Saved before the lines list is replaced, since onStockExit gathers the current lines
            // and the view's lines.
            onStockExit(stockRecord, 0);
        }
        stockRecord = record;
        lines = record == null ? new LinkedList<PbLineItem>()
                : PbLineDataManager.getInstance().readLines(record.MarketID, record.ContractID);
        // An attached view keeps its cycle. Its old lines were saved just above, and they are
        // replaced by the new contract's lines of that cycle, which leave the lines list as in
        // attachDrawingView.
        if (drawingView != null) {
            LinkedList<PbLineItem> cycleLines = new LinkedList<>();
            for (PbLineItem line : lines) {
                if (lineCycle(line) == drawingCycle) {
                    cycleLines.add(line);
                }
            }
            lines.removeAll(cycleLines);
            drawingView.setLineItems(cycleLines);
        }
    }

    /**
     * Saves the lines of the contract being left.
     */
    public void onStockExit(PbStockRecord record, int viewType) {
        // Without a ContractID there is nothing to match lines against, so nothing is saved;
        // viewType is not used here.
        if (record == null || record.ContractID == null) {
            return;
        }
        List<PbLineItem> contractLines = new ArrayList<>();
        // Keeps lines of the record's market and contract across every cycle, so lines of any
        // other contract are left out.
        for (PbLineItem line : getAllLines()) {
            if (line.marketId == record.MarketID && record.ContractID.equals(line.contractId)) {
                contractLines.add(line);
            }
        }
        PbLineDataManager.getInstance().saveLines(record.MarketID, record.ContractID, record.ContractName, contractLines);
    }
}
