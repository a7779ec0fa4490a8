/*
 * Model for one drawn chart line: it holds control points, the screen segments built from them,
 * pen and display settings, and a bit-flag state word. The base createPathFromControlPoints does
 * nothing and getTotalSteps returns 0, so the concrete type picked by createNewLine supplies the
 * paths and the point count. Segments added through addEdgeSegment drive hit testing in
 * isInRegion, while control points drive point picking in findSelectedPoint. currentControlIndex
 * is shared state that is set by adding, replacing or finding a point and reset to -1 on removal
 * or deselection. toJSON and parseJson convert the line to and from a JSON object keyed by type
 * name, state, pen attributes, anchors and optional text and ratio settings.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.PointF;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.Distance;
import com.galrero.pbmobile.customui.render.line.PbLineConstants;
import com.galrero.pbmobile.customui.render.line.PbLineType;
import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.pbmobile.customui.render.line.data.Pen;
import com.galrero.pbmobile.customui.render.line.data.Setting;
import com.galrero.pbmobile.customui.render.line.view.PbDrawingView;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 各种类型的画线实现类：PbXXXLine
 * 都继承此类，是画线基类，包含了控制点，边，线型，画笔，状态等信息。
 */
public class PbLineItem implements Cloneable {
    /**
     * Stays null until the first addEdgeSegment call; a null or empty list makes every point count
     * as infinitely far from the line.
     */
    public LinkedList<PbSegment> edges; // 画线的所有边
    /**
     * List order matters because currentControlIndex and the JSON anchor order both follow it.
     */
    public LinkedList<PbPoint> controlPoints; // 画线的控制点
    /**
     * Type code used by createNewLine to pick the subclass and as the key into the PbLineType name
     * tables.
     */
    public int lineType; // 画线类型
    /**
     * 画笔属性，包含：线型，粗细，颜色等
     */
    public Pen paintAttrs;
    /**
     * state 保存画线的状态，有多种可能：选中、锁定、隐藏等
     */
    public int state;
    /**
     * 与行情相关的属性：市场id，标的代码，合约代码。
     */
    public int marketId;
    public String contractId;
    public String extCode;
    /**
     * 存储画线的显示设置信息：如文本，周期，比率等
     */
    public Setting setting;
    /**
     * -1 means no point is selected; getSelectedPoint also rejects any index outside the list.
     */
    public int currentControlIndex = -1; // 当前选中的控制点的索引
    /**
     * Never created in this class, so clearStrings and toString must cope with null.
     */
    public ArrayList<PbLineRefText> refStrings; //画线的价格标签


    /**
     * Shared setup for the public constructor; controlPoints always starts as an empty list.
     */
    private PbLineItem() {
        currentControlIndex = -1;
        state = 0;
        controlPoints = new LinkedList<PbPoint>();
    }

    /**
     * Pen and Setting both receive the type code, so they must be built after lineType is
     * assigned.
     */
    public PbLineItem(int type) {
        this();
        lineType = type;
        paintAttrs = new Pen(lineType);
        setting = new Setting(lineType);
    }

    /**
     * 是否标签显示
     */
    public boolean isTagShow() {
        // A missing setting means no tag is shown.
        return setting != null ? setting.showTag() : false;
    }

    /**
     * 标签是否显示在左边
     */
    public boolean isTagShowLeft() {
        return setting != null ? setting.showTagAtLeft() : false;
    }

    /**
     * 获取正在移动的控制点
     */
    public PbPoint getSelectedPoint() {
        if (currentControlIndex != -1 && controlPoints != null && !controlPoints.isEmpty()) {
            // The range check guards against an index left over after the list has shrunk.
            if (currentControlIndex >= 0 && currentControlIndex < controlPoints.size()) {
                return controlPoints.get(currentControlIndex);
            }
        }
        return null;
    }

    /**
     * 增加一条线段
     */
    public void addEdgeSegment(PointF startPt, PointF endPt) {
        // Unpacks the PointF coordinates; null arguments are not handled.
        addEdgeSegment(startPt.x, startPt.y, endPt.x, endPt.y);
    }

    /**
     * 增加一条线段
     */
    public void addEdgeSegment(float startX, float startY, float endX, float endY) {
        // Created lazily so lines that never produce segments keep a null list.
        if (edges == null) {
            edges = new LinkedList<>();
        }
        PbSegment segment = new PbSegment();
        segment.setStart(startX, startY);
        segment.setEnd(endX, endY);
        edges.add(segment);
    }

    /**
     * 清除所有线段
     */
    protected void clearSegments() {
        if (edges != null) {
            edges.clear();
        }
    }

    /**
     * 清除所有标签
     */
    protected void clearStrings() {
        if (refStrings != null) {
            refStrings.clear();
        }
    }

    /**
     * 当画线失效时，需要清除其一些成员变量
     */
    public void clearStateBeforeInvalid() {
        // After this, isCloseWithEdge reports no hit until the segments are built again.
        clearStrings();
        clearSegments();
    }

    /**
     * 是否被选中
     */
    public boolean isSelected() {
        // State bits: 0x01 is selected, 0x100 locked, 0x200 hidden, and each is independent; for
        // example a state of 0x301 has all three set.
        return (state & 0x01) > 0;
    }

    /**
     * 设置选中状态
     */
    public void setSelected(boolean selected) {
        // Deselecting also drops the current control point index.
        if (!selected) {
            currentControlIndex = -1;
        }
        if (selected) {
            state |= 0x01; // 第一个bit位表示选中状态
        } else {
            // ~0x01 keeps every bit except the lowest, so the AND clears only the selected flag;
            // for example 0x301 becomes 0x300.
            int rstState = 0x01;
            rstState = ~rstState;
            state &= rstState;
        }
    }

    /**
     * 是否被锁定
     * 并不是所有画线类型都可锁定
     */
    public boolean isLocked() {
        // Comparing with > 0 works because 0x100 is not the sign bit.
        return (state & 0x100) > 0;
    }

    /**
     * 设置锁定状态
     */
    public void setLocked(boolean locked) {
        if (locked) {
            state |= 0x100;
        } else {
            // ~0x100 clears only the locked bit and leaves the selected and hidden bits as they
            // are.
            int rstState = 0x100;
            rstState = ~rstState;
            state &= rstState;
        }
    }

    /**
     * 是否隐藏
     * 并不是所有画线类型都可隐藏
     */
    public boolean isHidden() {
        return (state & 0x200) > 0;
    }

    /**
     * 设置隐藏状态
     */
    public void setHidden(boolean hidden) {
        if (hidden) {
            state |= 0x200;
        } else {
            // ~0x200 clears only the hidden bit.
            int rstState = 0x200;
            rstState = ~rstState;
            state &= rstState;
        }
    }


    /**
     * 根据屏幕坐标和矩形范围判断是否被落入
     */
    protected boolean isInRectArea(float x, float y) {
        // The box test only applies to lines with exactly two control points; any other count
        // returns false.
        float pathWidth = getPathWidth();
        if (controlPoints != null && controlPoints.size() == 2) {
            PbPoint startP = controlPoints.get(0);
            PbPoint endP = controlPoints.get(1);
            // 取最小/最大值，保证 right >= left , bottom >= top
            float left = Math.min(startP.x, endP.x) - pathWidth;
            // Left and top are clamped to 0, but right and bottom are not clamped.
            left = Math.max(0, left);
            float top = Math.min(startP.y, endP.y) - pathWidth;
            top = Math.max(0, top);
            float right = Math.max(startP.x, endP.x) + pathWidth;
            float bottom = Math.max(startP.y, endP.y) + pathWidth;

            // 判断触点是否在矩形范围内
            float errLeft = Math.abs(left - x) + Math.abs(right - x);
            float errletop = Math.abs(top - y) + Math.abs(bottom - y);
            float xt = Math.abs(right - left);
            float yt = Math.abs(bottom - top);
            if (errLeft <= xt && errletop <= yt) {
                return true;
            }
        }
        return false;
    }

    /**
     * 生成画线的路径和文本文字
     */
    public void createPathAndTexts(PbRenderView.PbDrawLimit limit, Path mainPath, Path subPath, Path refPath,
                                   Path dashPath, Path pointPath) {
        // Goes through getControlPoints so that an override can supply a different list to the
        // path builder.
        LinkedList<PbPoint> controlPoints = getControlPoints();
        createPathFromControlPoints(limit, controlPoints, mainPath, subPath, refPath, dashPath, pointPath);
    }

    public boolean isControlPointsEnough() {
        // Compares the point count with the count the concrete type needs; with the base value of
        // 0, only an empty list counts as enough.
        return controlPoints.size() == getTotalSteps();
    }

    /**
     * 获取文字的padding
     */
    public int getTextPadding() {
        // 4 dp converted to pixels for the current screen density.
        return PbViewTools.dip2px(4);
    }

    /**
     * 增加控制点
     */
    public void addControlPoint(PbPoint point) {
        if (point == null) {
            return;
        }

        if (controlPoints == null) {
            controlPoints = new LinkedList<PbPoint>();
        }
        controlPoints.add(point);
        // indexOf returns the first element equal to point, so if an equal point is already in the
        // list the index refers to that earlier entry.
        currentControlIndex = controlPoints.indexOf(point);
    }

    /**
     * 移除当前选中的控制点
     * 即移除一个坐标点
     */
    public void removeSelectedPoint() {
        if (controlPoints != null) {
            // An out-of-range index leaves the list untouched, but the index is still reset below.
            if ((currentControlIndex >= 0) && (currentControlIndex < controlPoints.size())) {
                controlPoints.remove(currentControlIndex);
            }
        }
        currentControlIndex = -1; // 数据有变化，重置当前选中控制点索引
    }

    /**
     * 替换旧的控制点
     * 即更新画线坐标位置
     */
    public void replaceControlPoint(PbPoint newPoint, int index) {
        if (newPoint == null) {
            return;
        }

        if (controlPoints == null) {
            controlPoints = new LinkedList<PbPoint>();
        }

        // An out-of-range index does nothing: the point is not appended and currentControlIndex
        // keeps its old value.
        if ((index >= 0) && (index < controlPoints.size())) {
            PbPoint oldPoint = controlPoints.set(index, newPoint);
            PbLog.d(PbDrawingView.TAG + "_span", "new  point:" + newPoint.toString());
            PbLog.d(PbDrawingView.TAG + "_span", "replace old point:" + oldPoint.toString());
            currentControlIndex = index;
        }
    }

    /**
     * 根据屏幕点找到控制点的索引index(如果控制点没有，则返回-1)
     */
    public int findSelectedPoint(PointF screenPoint) {
        if (controlPoints == null) {
            return -1;
        }
        PbPoint newPoint;
        Iterator<PbPoint> itor = controlPoints.iterator();
        float pointTouchRangeWidth = getPointWidth(); // 点触范围
        float distance;
        while (itor.hasNext()) {
            newPoint = itor.next();
            distance = Distance.distance(screenPoint, newPoint);
            // The first point in list order within the touch radius wins. A hit also updates
            // currentControlIndex, while a miss leaves it unchanged.
            if (distance <= pointTouchRangeWidth) {
                currentControlIndex = controlPoints.indexOf(newPoint);
                return controlPoints.indexOf(newPoint);
            }
        }
        return -1;
    }

    /**
     * 获取控制点
     */
    public LinkedList<PbPoint> getControlPoints() {
        return controlPoints;
    }


    /**
     * 根据类型生成画线对象
     */
    public static PbLineItem createNewLine(int type) {
        // Maps type codes to subclasses; an unknown code shows a toast and falls back to a
        // straight line, so the result is never null.
        if (type == 1) { //直线
            return new PbNormalLine();
        } else if (type == 2) { //射线
            return new PbHalfLine();
        } else if (type == 4) { //水平线
            return new PbHorizontalLine();
        } else if (type == 8) { //垂直线
            return new PbVerticalLine();
        } else if (type == 3) { //线段
            return new PbSegmentLine();
        } else if (type == 10) { //矩形
            return new PbRectLine();
        } else if (type == 5) { //折线
            return new PbPolyLine();
        } else if (type == 7) { //平行线
            return new PbParallelLine();
        } else if (type == 11) { //黄金分割
            return new PbGoldenLine();
        } else if (type == 6) {
            return new PbChannelLine();
        } else if (type == 13) { //波动线
            return new PbWaveLine();
        } else if (type == 15) {
            return new PbFibonacciLine();
        } else if (type == 14) {
            return new PbEqualCycleLine();
        } else if(type == 12) { //百分比线
            return new PbPercentLine();
        } else {
            ToastUtils.showToast("未知画线类型:" + type);
            return new PbNormalLine();
        }
    }


    /**
     * 克隆图形控制点属性
     */
    public void clonePoints(PbLineItem lineItem) {
        if (lineItem == null) {
            return;
        }
        // Deep-clones each point into the target's existing list, which must be non-null; if this
        // line has no list, the target keeps its points.
        if (controlPoints != null) {
            PbPoint point;
            lineItem.controlPoints.clear();
            Iterator<PbPoint> itor = controlPoints.iterator();
            while (itor.hasNext()) {
                point = itor.next();
                lineItem.controlPoints.add(point.clone());
            }
        }
    }

    /**
     * 克隆图形的所有属性
     */
    @Override
    public PbLineItem clone() {
        // Built through createNewLine so the copy has the subclass matching lineType; edges and
        // refStrings are not copied and stay unset until paths are rebuilt.
        PbLineItem lineItem = PbLineItem.createNewLine(this.lineType);
        lineItem.lineType = this.lineType;
        lineItem.state = this.state;
        lineItem.marketId = this.marketId;
        lineItem.contractId = this.contractId;
        lineItem.extCode = this.extCode;
        lineItem.setSelected(this.isSelected());
        // With no points, the copy keeps the empty list created by its own constructor.
        if (controlPoints != null && !controlPoints.isEmpty()) {
            PbPoint point;
            lineItem.controlPoints = new LinkedList<PbPoint>();
            Iterator<PbPoint> itor = controlPoints.iterator();
            while (itor.hasNext()) {
                point = itor.next();
                lineItem.controlPoints.add(point.clone());
            }
        }
        lineItem.currentControlIndex = this.currentControlIndex;
        // Pen and setting are cloned, so changing the copy's pen or setting does not affect this
        // line.
        lineItem.paintAttrs = this.paintAttrs.clone();
        lineItem.setting = setting.clone();
        return lineItem;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PbLineItem{");
        sb.append(" marketId:");
        sb.append(marketId);
        sb.append(" extCode:");
        sb.append(extCode);
        sb.append(" contractId:");
        sb.append(contractId);
        sb.append(", lineType:");
        // Prints the display name looked up from the type code, followed by the raw code as
        // lineShape.
        sb.append(PbLineType.chinaNameArray.get(lineType));
        sb.append(", refStrings=");
        sb.append(refStrings);
        sb.append(", paintAttrs=");
        sb.append(paintAttrs);
        sb.append(", lineShape=");
        sb.append(lineType);
        sb.append(", controlPoints=");
        sb.append(controlPoints.toString());
        sb.append(", currentControlIndex=");
        sb.append(currentControlIndex);
        sb.append(", edges=");
        sb.append(edges);
        sb.append(", state=");
        sb.append(state);
        sb.append(", setting=");
        sb.append(setting.toString());
        sb.append("}");
        return sb.toString();
    }

    /**
     * 转化为json对象
     */
    public JSONObject toJSON() {
        // Produces an object shaped like {EntImpl:{Indefinite, ParamSet, anchorList, nTotalSteps,
        // Text?, Scale?}, State, Type_Name, Type, TotalSteps}, which parseJson reads back.
        JSONObject parent = new JSONObject();
        JSONObject entImpl = new JSONObject();

        // Always written as false; parseJson does not read it.
        entImpl.put("Indefinite", false);

        JSONArray paramSet = paintAttrs.getPenAttrJson();
        entImpl.put("ParamSet", paramSet);

        JSONArray pointsArray = getPointsJsonArray();
        entImpl.put("anchorList", pointsArray);
        // The point count is written both here and as TotalSteps at the top level; parseJson reads
        // neither.
        entImpl.put("nTotalSteps", getTotalSteps());

        if (setting != null) {
            // 获取文本json
            JSONObject textJson = setting.getTextJSON();
            if (textJson != null) {
                // Text and Scale keys are written only when the setting returns non-null values.
                entImpl.put("Text", setting.getTextJSON());
            }
            // 获取比率json
            JSONArray ratioArray = setting.getRatioJsonArray();
            if (ratioArray != null) {
                entImpl.put("Scale", ratioArray);
            }
        }

        parent.put("EntImpl", entImpl);
        parent.put("State", state);
        parent.put("Type_Name", PbLineType.chinaNameArray.get(lineType));
        parent.put("Type", PbLineType.typeNameArray.get(lineType));
        parent.put("TotalSteps", getTotalSteps());
        return parent;
    }

    /**
     * 读取json数据生成画线对象
     */
    public static PbLineItem parseJson(JSONObject parent, int cycle) {
        String type = parent.getAsString("Type");
        // Reverses the Type name written by toJSON back into a type code.
        int lineType = PbLineType.reverseNameTypeArray.get(type);
        PbLineItem line = PbLineItem.createNewLine(lineType);
        // State is cast straight to int, restoring the selected, locked and hidden bits together.
        line.state = (int) parent.get("State");
        JSONObject entImpl = (JSONObject) parent.get("EntImpl");
        JSONArray paramSet = (JSONArray) entImpl.get("ParamSet");
        line.paintAttrs.parsePenAttrJson(paramSet);
        JSONArray anchorList = (JSONArray) entImpl.get("anchorList");
        // The chart cycle is not stored in JSON, so the caller's cycle is stamped onto every
        // parsed point.
        line.parsePointsJsonArray(anchorList, cycle); // 解析控制点json数据

        if (line.setting != null) {
            JSONObject textJson = (JSONObject) entImpl.get("Text");
            // Text and Scale are optional in toJSON, so null may be passed on to the setting
            // parsers here.
            line.setting.parseTextJSON(textJson);

            // 处理缩放比率
            JSONArray scaleArray = (JSONArray) entImpl.get("Scale");
            line.setting.parseRatioJsonArray(scaleArray);
        }
        return line;
    }

    /**
     * 获取包含坐标点的Json数组
     */
    public JSONArray getPointsJsonArray() {
        JSONArray pointsArray = new JSONArray();
        Iterator<PbPoint> itor = controlPoints.iterator();
        PbPoint point;
        while (itor.hasNext()) {
            point = itor.next();
            JSONObject js = new JSONObject();
            // Only date, time and price are saved per point; the cycle is left out.
            js.put("Date", point.date);
            js.put("Time", point.time);
            js.put("Price", point.price);
            pointsArray.add(js);
        }
        return pointsArray;
    }

    /**
     * 解析包含坐标点的Json数组
     */
    @SuppressWarnings("rawtypes")
    public void parsePointsJsonArray(JSONArray contents, int cycle) {
        // Parsed points are appended to the existing list; a null or empty array leaves it
        // unchanged.
        if (contents != null && !contents.isEmpty()) {
            Iterator itor = contents.iterator();
            while (itor.hasNext()) {
                JSONObject object = (JSONObject) itor.next();
                // Null entries are skipped instead of producing empty points.
                if (object != null) {
                    PbPoint point = new PbPoint();
                    // Each value is cast to Integer, so the JSON must hold whole numbers for date,
                    // time and price.
                    point.date = (Integer) object.get("Date");
                    point.time = (Integer) object.get("Time");
                    point.price = (Integer) object.get("Price");
                    point.cycle = cycle;
                    controlPoints.add(point);
                }
            }
        }
    }

    /**
     * 判断坐标落入是否在画线区域内
     */
    public boolean isInRegion(PointF point) {
        return isInRegion(point.x, point.y);
    }

    /**
     * 判断坐标落入是否在画线区域内
     */
    public boolean isInRegion(float x, float y) {
        return isCloseOrInArea(x, y);
    }

    /**
     * 判断坐标落入是否接近画线区域内
     */
    protected boolean isCloseOrInArea(float x, float y) {
        // Closed shapes can override isInsideArea; by default only nearness to a segment counts as
        // a hit.
        return isInsideArea(x, y) || isCloseWithEdge(x, y);
    }

    /**
     * 判断是否接近画线区域内
     */
    protected boolean isCloseWithEdge(float x, float y) {
        float minDistance = minEdgeDistance(x, y);
        // For example, with a touch width of 10 a point 8 away from its nearest segment is a hit.
        return minDistance <= getPathWidth();
    }

    /**
     * 点到最近线段的距离
     */
    public float getMinDistanceOfEdges(PointF mPoint) {
        return minEdgeDistance(mPoint.x, mPoint.y);
    }

    /**
     * 计算坐标点到最近线段的距离
     */
    private float minEdgeDistance(float x, float y) {
        // Float.MAX_VALUE is returned when there are no segments, so the edge test never matches
        // in that case.
        float minDistance = Float.MAX_VALUE;
        if (edges != null && !edges.isEmpty()) {
            for (PbSegment aEdge : edges) {
                minDistance = Math.min(minDistance, Distance.pointToLine(x, y, aEdge));
            }
        }
        return minDistance;
    }

    /**
     * 判断是否在图形内部(仅封闭图形需要实现此方法)
     */
    protected boolean isInsideArea(float x, float y) {
        // The base class has no interior, so it always returns false.
        return false;
    }

    /**
     * 获取线段触摸有效宽度
     */
    public float getPathWidth() {
        // One shared touch width taken from PbLineConstants; it is used both for the edge distance
        // and to pad the box test.
        return PbLineConstants.getTouchRangeWidth();
    }

    /**
     * 获取点触摸有效宽度
     */
    public float getPointWidth() {
        // Radius used by findSelectedPoint to pick a control point.
        return PbLineConstants.getPointTouchRangeWidth();
    }

    /**
     * 根据控制点生成画线的路径和文本文字
     * 由子类重载实现
     * @param mainPath 主要图形路径
     * @param subPath 次要图形路径
     * @param refPath 参考值文字路径
     * @param dashPath 虚线图形路径
     * @param pointPath 控制点图形路径
     */
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> controlPoints,
                                               Path mainPath, Path subPath, Path refPath, Path dashPath, Path pointPath) {
    }

    /**
     * 获取画线总坐标点数量
     */
    public int getTotalSteps() {
        // The base class requires no points; the concrete line types give their own count.
        return 0;
    }

    /**
     * 是否显示控制点
     */
    public boolean isDrawControlPoints() {
        // By default control points are drawn for every line type.
        return true;
    }
}
