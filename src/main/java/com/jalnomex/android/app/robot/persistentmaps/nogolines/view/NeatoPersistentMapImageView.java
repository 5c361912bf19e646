/*
 * Shows a zoomable, pannable map image and overlays polyline boundaries on it. The user can select
 * a boundary by tapping near a segment, drag a vertex of the selected boundary, or, in edit mode,
 * draw a new two-point line. Touches are handled only after the image is ready and loaded and a
 * listener is set, with a GestureDetector separating single taps from presses and drags. Boundary
 * points are stored in normalized, unrotated coordinates from 0 to 1, so convertToMapCoord and
 * drawBoundary convert between them and view pixels using the source size captured in onReady. The
 * selection, the touched vertex and the line being drawn are shared fields that onDraw reads to
 * mask the map and emphasize the active boundary, and finished edits go to the listener through
 * ObjectCopier.
 */
package com.jalnomex.android.app.robot.persistentmaps.nogolines.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;
import com.jalnomex.android.app.robot.persistentmaps.model.MapPoint;
import com.jalnomex.android.app.robot.persistentmaps.nogolines.PersistentMapListener;
import com.jalnomex.android.utils.ColorResolver;
import com.jalnomex.android.utils.DisplayUtils;
import com.jalnomex.android.utils.GeometryUtils;
import com.jalnomex.android.utils.ObjectCopier;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom view that extends SubsamplingScaleImageView, thus has the capability to zoom into a the preview map.
 * In addition to zooming, a fence can be drawn on the map which represents the boundary for the cleaning robot to
 * stay confined within the fence.
 */

public class NeatoPersistentMapImageView extends SubsamplingScaleImageView implements View.OnTouchListener {

    /**
     * Touch radius in dp for hitting a vertex or segment. onReady divides its pixel size by the
     * source dimensions to get the normalized tolerances.
     */
    private int hitRadiusDp = 20;

    private PersistentMapListener persistentMapListener;
    private Paint linePaint;
    private Paint fillPaint;
    private Paint dashPaint;
    private GestureDetector gestureDetector;
    /**
     * Boundaries shown on the map. The list is held as given and may be null, which each traversal
     * checks.
     */
    private List<Boundary> boundaries;
    /**
     * Boundary whose vertex is being dragged, set by hitTestPoint. While it is set, it is drawn
     * last, dashed and enlarged, and it is excluded from vertex snapping.
     */
    private Boundary touchedBoundary;
    /**
     * Line being drawn in edit mode: only its start point until the first move, then two points.
     * It is null when no drawing is in progress.
     */
    private Boundary newBoundary;
    /**
     * Boundary highlighted after a tap. Outside edit mode, press, move and release are handled
     * only while this is non-null.
     */
    private Boundary selectedBoundary;
    private int sourceWidth;
    private int sourceHeight;
    /**
     * Hit distances in normalized map units at scale 1. Callers divide them by getScale() so the
     * on-screen radius stays near hitRadiusDp at any zoom. For example, 20dp at density 2 is 40px,
     * which on a 2000px-wide source gives 0.02, or 0.01 at scale 2.
     */
    private float hitToleranceX;
    private float hitToleranceY;
    private int pointRadius;
    private int strokeWidth;
    private boolean touchPending = false;
    private boolean editMode = false;
    private boolean dragging = false;
    /**
     * Index into touchedBoundary's point list of the vertex being dragged.
     */
    private int touchedPointIndex = 0;


    public NeatoPersistentMapImageView(Context context) {
        this(context, null);
        initPaints();
    }

    public NeatoPersistentMapImageView(Context context, AttributeSet attr) {
        super(context, attr);
        initPaints();
    }

    /**
     * Method that initializes the Boundary on which the fence has to be drawn
     */
    public void setBoundaries(List<Boundary> boundaries) {
        // Replacing the list clears drag, drawing and selection state, which referred to the
        // previous boundaries.
        this.boundaries = boundaries;
        resetTouchState();
        deselectBoundary();
        invalidate();
    }

    /**
     * Sets the listener on this map view
     */
    public void setPersistentMapListener(PersistentMapListener persistentMapListener) {
        this.persistentMapListener = persistentMapListener;
    }

    /**
     * Removes the listener on this map
     */
    public void clearPersistentMapListener() {
        this.persistentMapListener = null;
    }

    /**
     * Method that Initializes the Paints and Styles on the View
     */
    private void initPaints() {

        // Zoom is capped at 4x, the minimum scale fills the view as a center crop, and panning may
        // go beyond the image edges.
        setMaxScale(4f);
        setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_OUTSIDE);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        // Dashes and gaps of 15dp each, with a 10dp phase. This paint draws the segments of a
        // boundary that is being dragged or drawn.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{DisplayUtils.dpToPx(NeatoApplication.getAppContext(), 15), DisplayUtils.dpToPx(NeatoApplication.getAppContext(), 15)}, DisplayUtils.dpToPx(NeatoApplication.getAppContext(), 10)));

        // In the layout editor preview, vertex radius and stroke are fixed at 2px instead of being
        // converted from 4dp.
        if (isInEditMode()) {
            pointRadius = 2;
            strokeWidth = 2;
        } else {
            pointRadius = DisplayUtils.dpToPx(NeatoApplication.getAppContext(), 4);
            strokeWidth = DisplayUtils.dpToPx(NeatoApplication.getAppContext(), 4);
        }

        linePaint.setStrokeWidth(strokeWidth);
        dashPaint.setStrokeWidth(strokeWidth);

        // The detector is fed every event in onTouch before the raw action checks, so a recognized
        // tap takes precedence over them.
        gestureDetector = new GestureDetector(NeatoApplication.getAppContext(), new TapListener());
        setOnTouchListener(this);

    }

    /**
     * Method that recognizes the different touch type events for which the underlying method should handle to
     * provide a smooth and seamless interaction between the View and the user
     * @param v         the view used to display the map
     * @param event     {@link MotionEvent} describing the motion that occurred on the view
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the event reach SubsamplingScaleImageView's own touch handling, so
        // pan and zoom keep working before the image is usable.
        if(!isReady() || !isImageLoaded() || persistentMapListener == null){
            return false;
        }

        if(editMode){
            // A second finger discards any drawing or drag in progress and returns false, so the
            // pinch reaches the base view's zoom handling.
            if(event.getPointerCount() > 1){
                resetTouchState();
                persistentMapListener.onMultiTouch();
                return false;
            }

            // A recognized tap in edit mode discards the unfinished line and clears the selection,
            // rather than selecting a boundary.
            if(gestureDetector.onTouchEvent(event)){
                resetTouchState();
                deselectBoundary();

            } else if(event.getAction() == MotionEvent.ACTION_DOWN){
                // will start new boundary, but we're waiting for events of move, so that we know if the user is actually making a move, or a simple tap
                dragging = false;
                // dragging is false here, so startNewBoundary does not return early, and
                // commitEdit on release takes the add path.
                startNewBoundary(event.getX(), event.getY());

            } else if(event.getAction() == MotionEvent.ACTION_MOVE){

                // should start drawing boundary
                moveVertex(event.getX(), event.getY());

            } else if(event.getAction() == MotionEvent.ACTION_UP){

                // should complete boundary drawing
                commitEdit();
            }

            // Edit mode consumes every single-finger event, so one-finger panning is unavailable
            // while drawing.
            return true;
        }

        if(gestureDetector.onTouchEvent(event)){
            // The tap's ACTION_UP is handled here, so a tap never reaches commitEdit, and onTouch
            // returns false because resetTouchState cleared dragging.
            handleTap(event);

        } else if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(selectedBoundary == null) {
                return false;
            }

            // Only a press on a vertex starts a drag, not a press on a segment. hitTestPoint
            // searches all boundaries, not only the selected one, and sets touchedBoundary and
            // touchedPointIndex.
            dragging = hitTestPoint(new PointF(event.getX(), event.getY()));
            if(dragging){
                persistentMapListener.onBoundaryDragStarted(touchedBoundary);
                // dragging is already true, so startNewBoundary returns at once, and no new
                // boundary is created on this path.
                startNewBoundary(event.getX(), event.getY());
            }

        } else if(event.getAction() == MotionEvent.ACTION_MOVE){
            if(selectedBoundary == null) {
                return false;
            }

            if(dragging) {
                moveVertex(event.getX(), event.getY());
            }

        } else if(event.getAction() == MotionEvent.ACTION_UP){
            if(selectedBoundary == null) {
                return false;
            }

            if(dragging){
                commitEdit();
                dragging = false;
            }
        }

        // Returning dragging consumes events only during a vertex drag, leaving other gestures to
        // the base view's pan and zoom.
        return dragging;
    }

    /**
     * Handles a single tap: clears the touch state and selects the boundary under the tap
     */
    private void handleTap(MotionEvent event) {
        resetTouchState();
        selectBoundaryAt(new PointF(event.getX(), event.getY()));
    }

    /**
     * Updates the selected boundary
     */
    private void selectBoundaryAt(PointF point) {
        MapPoint p = convertToMapCoord(point.x, point.y);

        if(boundaries != null) {
            for (Boundary boundary : boundaries) {
                // Only polylines with at least two points are tested, segment by segment. The
                // first match wins, so overlapping boundaries resolve in list order.
                if (boundary.getType().equals("polyline") && boundary.getPoints() != null && boundary.getPoints().size() > 1) {
                    for (int i = 0; i < boundary.getPoints().size() - 1; i++) {
                        MapPoint p1 = boundary.getPoints().get(i);
                        MapPoint p2 = boundary.getPoints().get(i + 1);
                        float d = GeometryUtils.distanceFromLine(p1, p2, p);
                        // Besides being within the scaled tolerance of the line, the point must be
                        // closer to each endpoint than the segment's length. This rejects taps
                        // beyond either end: on a segment of length 1, a tap 1.5 from one endpoint
                        // fails.
                        if (d < hitToleranceX / getScale()) {
                            float l = GeometryUtils.distance(p1, p2);
                            if (GeometryUtils.distance(p, p1) < l && GeometryUtils.distance(p, p2) < l) {
                                selectBoundary(boundary);
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Reached when nothing is hit, including when there is no list, so tapping empty map
        // clears the selection.
        deselectBoundary();
    }

    /**
     * Finds a boundary vertex near the given view point and marks it as touched
     */
    private boolean hitTestPoint(PointF point) {
        MapPoint p = convertToMapCoord(point.x, point.y);
        if(boundaries != null) {
            for (Boundary boundary : boundaries) {
                if (boundary.getType().equals("polyline") && boundary.getPoints() != null && boundary.getPoints().size() > 1) {
                    // Each vertex is compared by straight distance against hitToleranceX scaled by
                    // zoom. The first vertex within range, in list order, wins.
                    for (int i = 0; i < boundary.getPoints().size(); i++) {
                        MapPoint p1 = boundary.getPoints().get(i);
                        if (GeometryUtils.distance(p1, p) < hitToleranceX / getScale()) {
                            touchedBoundary = boundary;
                            touchedPointIndex = i;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Highlights the currently selected boundary
     */
    private void selectBoundary(Boundary boundary) {
        selectedBoundary = boundary;
        // Uses the listener directly; onTouch only runs this path after checking that the listener
        // is non-null.
        persistentMapListener.onBoundarySelected(boundary);
        invalidate();
    }

    /**
     * Notifies the listener that the boundary is no longer selected
     */
    private void notifyBoundaryDeselected(Boundary boundary) {
        persistentMapListener.onBoundaryDeselected(boundary);
        invalidate();
    }

    /**
     * Resets the touched state of the boundaries on the map
     */
    private void resetTouchState() {
        // Clears drag and drawing state but keeps selectedBoundary. Callers that also want the
        // selection cleared call deselectBoundary as well.
        dragging = false;
        touchedBoundary = null;
        newBoundary = null;
        invalidate();
    }

    /**
     * Resets the selected boundary state on the map
     */
    private void deselectBoundary() {
        // The listener hears of a deselection only when something was selected, but the view is
        // redrawn either way.
        if (selectedBoundary != null) {
            notifyBoundaryDeselected(selectedBoundary);
            selectedBoundary = null;
        }
        invalidate();
    }

    /**
     * Initializes a start to the process of drawing and editing of the boundaries of the map
     */
    private void startNewBoundary(float x, float y) {

        // During a vertex drag the touched boundary is edited in place, so no new line is started.
        if (dragging) {
            return;
        }

        MapPoint p = convertToMapCoord(x, y);
        // Snapping lets a new line start exactly on an existing vertex of another boundary, so
        // lines can be joined.
        MapPoint v = snapToVertex(p);
        if (v != null) {
            p = v;
        }
        newBoundary = new Boundary();
        newBoundary.setColor("#000000");
        // The new boundary gets a generated id when a boundary list is set, and the id "1" when
        // none is.
        if (boundaries != null) {
            newBoundary.setId(generateId());
        } else {
            newBoundary.setId("1");
        }
        List<MapPoint> list = new ArrayList<>();
        list.add(p);
        newBoundary.setPoints(list);
        invalidate();
    }

    /**
     * Method that generates random id's for the boundaries identified on the map
     */
    private String generateId() {
        // Returns the decimal text of a random double below 1000000, fractional digits included.
        return "" + Math.random() * 1000000;
    }

    /**
     * Snaps the input point to the nearest vertex of the boundaries on the map
     */
    private MapPoint snapToVertex(MapPoint point) {
        if(boundaries == null) {
            return null;
        }
        // Returns an existing vertex of another polyline near the point, or null. The selected and
        // touched boundaries are skipped, so a dragged vertex does not snap back onto its own
        // boundary.
        for (Boundary boundary : boundaries) {
            if (boundary.getType().equals("polyline")) {
                if (boundary.getPoints() == null || boundary.getPoints().size() == 0) {
                    return null;
                }

                if (selectedBoundary != null && selectedBoundary.getId() == boundary.getId()) {
                    continue;
                }
                if (touchedBoundary != null && touchedBoundary.getId() == boundary.getId()) {
                    continue;
                }

                for (MapPoint v : boundary.getPoints()) {
                    // The test is a box rather than a circle: each axis is compared with its own
                    // tolerance divided by the zoom scale.
                    if (Math.abs(v.x - point.x) < hitToleranceX / getScale() && Math.abs(v.y - point.y) < hitToleranceY / getScale()) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Moves the boundary vertex defined by the input co-ordinates
     */
    private void moveVertex(float x, float y) {
        MapPoint p = convertToMapCoord(x, y);
        MapPoint v = snapToVertex(p);
        if (v != null) {
            p = v;
        }
        if (dragging && touchedBoundary != null) {
            // A drag replaces the touched vertex directly in that boundary's point list, so the
            // change shows in the shown boundaries before commitEdit runs.
            touchedBoundary.getPoints().set(touchedPointIndex, p);
        } else if (newBoundary != null) {
            List<MapPoint> list = newBoundary.getPoints();
            // A new line grows to exactly two points: the first move adds the end point and later
            // moves replace it, so drawing yields one straight segment.
            if (list.size() == 1) {
                list.add(p);
            } else {
                list.set(1, p);
            }
        }
        invalidate();
    }

    /**
     * Method that converts the co-ordinates from the pixel plane of the view to the co-ordinates of the plane that is used to map the points on map
     */
    private MapPoint convertToMapCoord(float x, float y) {
        int width;
        int height;
        // Source width and height are swapped for 90 and 270 degree orientations, so the divisors
        // match the axes of the rotated image as displayed.
        if (getOrientation() == SubsamplingScaleImageView.ORIENTATION_90
                || getOrientation() == SubsamplingScaleImageView.ORIENTATION_270) {
            width = sourceHeight;
            height = sourceWidth;
        } else {
            width = sourceWidth;
            height = sourceHeight;
        }
        PointF pt = viewToSourceCoord(x, y);
        MapPoint imageToPosition =  new MapPoint(pt.x, pt.y);

        MapPoint normalizePosition = new MapPoint(imageToPosition.x/width, imageToPosition.y/height);
        float[] rotatedValues = new float[2];

        Matrix rotateMatrix = new Matrix();
        // viewToSourceCoord has already undone pan and zoom. Rotating by minus the orientation
        // about the centre (0.5, 0.5) then returns to the unrotated frame stored in boundaries.
        // With orientation 90, the point (1, 0) becomes (0, 0), and drawBoundary's rotation by +90
        // maps it back to (1, 0).
        rotateMatrix.setRotate(-getOrientation(), 0.5f, 0.5f);
        rotateMatrix.mapPoints(rotatedValues, new float[]{ normalizePosition.x, normalizePosition.y});

        return new MapPoint(rotatedValues[0], rotatedValues[1]);
    }

    /**
     * Hands a copy of the edited or newly drawn boundary to the listener
     */
    private void commitEdit() {
        // The dragging flag chooses between reporting an edit of touchedBoundary and an addition
        // of newBoundary. In edit mode dragging stays false, so each release there reports an
        // addition.
        if (dragging) {
            try {
                // The listener gets what ObjectCopier.copy returns, and is not called if that is
                // null. Exceptions from the copy or the callback are only logged.
                Boundary boundaryClone = (Boundary) ObjectCopier.copy(touchedBoundary);
                if (boundaryClone != null) {
                    persistentMapListener.onBoundaryEdited(boundaryClone);
                }
            } catch (Exception e) {
                Log.e("NeatoMapSubsImageView", "Exception", e);
            } finally {
                // The finally block clears the touched or new boundary even when the copy fails,
                // so the next draw no longer shows it as active.
                touchedBoundary = null;
            }
        } else {
            try {
                Boundary boundaryClone = (Boundary) ObjectCopier.copy(newBoundary);
                if (boundaryClone != null) {
                    persistentMapListener.onBoundaryAdded(boundaryClone);
                }
            } catch (Exception e) {
                Log.e("NeatoMapSubsImageView", "Exception", e);
            } finally {
                newBoundary = null;
            }
        }
    }

    @Override
    protected void onReady() {
        super.onReady();
        // Source size and tolerances are known only once the image is ready, which is why onTouch
        // ignores input until isReady() is true.
        sourceWidth = getSWidth();
        sourceHeight = getSHeight();
        hitToleranceX = (float) DisplayUtils.dpToPx(NeatoApplication.getAppContext(), hitRadiusDp) / sourceWidth;
        hitToleranceY = (float) DisplayUtils.dpToPx(NeatoApplication.getAppContext(), hitRadiusDp) / sourceHeight;
    }

    @Override
    protected void onImageLoaded() {
        super.onImageLoaded();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isReady()) {
            return;
        }
        // A mask colour is painted over the map whenever editing, a selection or a drag is active,
        // so the boundaries drawn after it stand out.
        if(editMode || selectedBoundary != null || touchedBoundary != null){
            canvas.drawColor(ColorResolver.resolve(R.color.map_mask_color));
        }
        if (boundaries != null) {
            for (Boundary boundary : boundaries) {
                // Selected and touched boundaries are skipped in the loop and drawn afterwards, in
                // the order selected, new, touched, so the active ones sit on top.
                if (selectedBoundary != null && selectedBoundary.getId() == boundary.getId()) {
                    continue;
                }
                if (touchedBoundary != null && touchedBoundary.getId() == boundary.getId()) {
                    continue;
                }
                drawBoundary(boundary, canvas);
            }
        }
        if (selectedBoundary != null) {
            drawBoundary(selectedBoundary, canvas);
        }
        if (newBoundary != null) {
            drawBoundary(newBoundary, canvas);
        }
        if (touchedBoundary != null) {
            drawBoundary(touchedBoundary, canvas);
        }
    }

    /**
     * Method that draws the boundary/items of the selected maps on the view
     */
    private void drawBoundary(Boundary boundary, Canvas canvas) {
        if(boundary == null){
            return;
        }

        if(!boundary.getType().equals("polyline")){
            return;
        }

        // Fewer than two points draws nothing, so a new line with only its start point stays
        // invisible until the first move.
        if(boundary.getPoints() == null || boundary.getPoints().size() <= 1){
            return;
        }

        int color = getResources().getColor(R.color.map_boundary_color);

        linePaint.setColor(color);
        fillPaint.setColor(color);
        dashPaint.setColor(color);

        MapPoint lastPointInFence = null;
        float lastX = 0f;
        float lastY = 0f;
        for (MapPoint point : boundary.getPoints()) {
            float[] rotatedValues = new float[2];
            Matrix rotateMatrix = new Matrix();
            // Each stored point is rotated by the current orientation about the centre, scaled by
            // the source size (swapped for 90 and 270), and mapped through pan and zoom to view
            // pixels. This reverses convertToMapCoord.
            rotateMatrix.setRotate(getOrientation(), 0.5f, 0.5f);
            rotateMatrix.mapPoints(rotatedValues, new float[]{ point.x, point.y});

            int width;
            int height;
            if (getOrientation() == SubsamplingScaleImageView.ORIENTATION_90
                    || getOrientation() == SubsamplingScaleImageView.ORIENTATION_270) {
                width = sourceHeight;
                height = sourceWidth;
            } else {
                width = sourceWidth;
                height = sourceHeight;
            }

            PointF viewPoint = sourceToViewCoord(width * (rotatedValues[0]), height * (rotatedValues[1]));

            // A null view point stops drawing this boundary, leaving any segments already drawn on
            // the canvas.
            if (viewPoint == null) {
                return;
            }

            int rad = pointRadius;

            // Widths are reset for every point because the emphasis below doubles the shared
            // paints. Without the reset, later boundaries would keep the doubled width.
            linePaint.setStrokeWidth(strokeWidth);
            dashPaint.setStrokeWidth(strokeWidth);

            // Selected, touched and newly drawn boundaries get double-size vertices and double
            // stroke width.
            if (selectedBoundary != null && boundary.getId() == selectedBoundary.getId()) {
                rad = pointRadius * 2;
                linePaint.setStrokeWidth(strokeWidth * 2);
                dashPaint.setStrokeWidth(strokeWidth * 2);
                linePaint.setColor(getResources().getColor(R.color.map_boundary_color));
                dashPaint.setColor(getResources().getColor(R.color.map_boundary_color));
            }

            if (touchedBoundary != null && boundary.getId() == touchedBoundary.getId()) {
                rad = pointRadius * 2;
                linePaint.setStrokeWidth(strokeWidth * 2);
                dashPaint.setStrokeWidth(strokeWidth * 2);
                linePaint.setColor(getResources().getColor(R.color.map_boundary_color));
                dashPaint.setColor(getResources().getColor(R.color.map_boundary_color));
            }

            if (newBoundary != null && boundary.getId() == newBoundary.getId()) {
                rad = pointRadius * 2;
                linePaint.setStrokeWidth(strokeWidth * 2);
                dashPaint.setStrokeWidth(strokeWidth * 2);
                linePaint.setColor(getResources().getColor(R.color.map_boundary_color));
                dashPaint.setColor(getResources().getColor(R.color.map_boundary_color));
            }

            canvas.drawCircle(viewPoint.x, viewPoint.y, rad, fillPaint);

            // Each vertex after the first is joined to the previous one: dashed for a boundary
            // being dragged or drawn, solid otherwise.
            if (lastPointInFence != null) {
                if ((touchedBoundary != null && boundary.getId() == touchedBoundary.getId()) || (newBoundary != null && boundary.getId() == newBoundary.getId())) {
                    Path p = new Path();
                    p.moveTo(lastX, lastY);
                    p.lineTo(viewPoint.x, viewPoint.y);
                    canvas.drawPath(p, dashPaint);
                } else {
                    canvas.drawLine(lastX, lastY, viewPoint.x, viewPoint.y, linePaint);
                }
            }
            lastX = viewPoint.x;
            lastY = viewPoint.y;
            lastPointInFence = point;
        }


    }

    /**
     * Only sets the flag; unlike exitEditMode, it keeps the current selection and drag state.
     */
    public void enterEditMode(){
        editMode = true;
    }

    public void exitEditMode(){
        editMode = false;
        // Leaving edit mode drops any unfinished line and clears the selection, notifying the
        // listener if something was selected.
        resetTouchState();
        deselectBoundary();
        invalidate();
    }

    /**
     * Returning true from onSingleTapUp makes gestureDetector.onTouchEvent report true on a tap's
     * ACTION_UP, which is how onTouch tells taps apart. Other callbacks keep
     * SimpleOnGestureListener's false.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

}
