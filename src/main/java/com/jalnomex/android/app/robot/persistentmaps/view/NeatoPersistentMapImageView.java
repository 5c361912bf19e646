/*
 * Draws editable boundary lines over a zoomable map image and turns touches into boundary
 * selection, vertex dragging and new-segment drawing, reporting each result to a NavigationHost.
 * Boundaries are stored as points normalized to 0..1 of the image, so toMapCoord converts view
 * touches into that space and drawBoundary converts them back before drawing. onTouch routes each
 * event. In edit mode a press starts a pending two-point segment that is handed to the listener on
 * release. Otherwise a press near an existing vertex starts a drag that moves that vertex and
 * reports the edited boundary on release. The selected, dragged and pending boundary fields are
 * shared by the touch and drawing code, and hit testing only works after onReady has recorded the
 * image size.
 */
package com.jalnomex.android.app.robot.persistentmaps.view;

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
import com.jalnomex.android.app.robot.persistentmaps.NavigationHost;
import com.jalnomex.android.app.robot.persistentmaps.model.MapBoundary;
import com.jalnomex.android.app.robot.persistentmaps.model.MapPoint;
import com.jalnomex.android.utils.ColorUtils;
import com.jalnomex.android.utils.DimensionUtils;
import com.jalnomex.android.utils.GeometryUtils;
import com.jalnomex.android.utils.ObjectCopier;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as its own touch listener, so onTouch sees each event before the base view's
 * pan and zoom handling; returning true there keeps the event from the base view.
 */
public class NeatoPersistentMapImageView extends SubsamplingScaleImageView implements View.OnTouchListener {

  /**
   * Boundaries to draw and hit-test; the reference is kept as given.
   */
  private List<MapBoundary> boundaries;

  private Paint linePaint;

  private Paint fillPaint;

  private Paint dashPaint;

  private int pointRadius;

  private int strokeWidth;

  private int sourceWidth;

  private int sourceHeight;

  /**
   * The boundary highlighted after a tap; it is drawn last with doubled sizes and is excluded from
   * snapping.
   */
  private MapBoundary selectedBoundary;

  /**
   * The existing boundary whose vertex at pointIndex is being moved; set by grabVertexNear.
   */
  private MapBoundary draggedBoundary;

  /**
   * A segment being drawn in edit mode: its first point comes from the press and its second from
   * the latest move.
   */
  private MapBoundary pendingBoundary;

  /**
   * Touch radius in dp; onReady turns it into hitSlopX and hitSlopY.
   */
  private int touchSlop = 20;

  /**
   * Touch radius as a fraction of the image width. For example, 20 dp at a density of 3 is 60 px,
   * which over a 1200 px wide image gives 0.05. Hit tests divide it by the current scale, so the
   * radius stays the same on screen as the user zooms.
   */
  private float hitSlopX;

  private float hitSlopY;

  private boolean unusedFlag = false;

  /**
   * Receives every result; onTouch ignores all touches while it is null.
   */
  private NavigationHost listener;

  private GestureDetector gestureDetector;

  /**
   * Set by enableEditMode; switches onTouch from select-and-drag handling to drawing new segments.
   */
  private boolean editMode = false;

  /**
   * True from a press that grabbed a vertex until its release or a tap; while it is true, onTouch
   * consumes events.
   */
  private boolean dragging = false;

  private int pointIndex = 0;

  public NeatoPersistentMapImageView(Context context) {
    this(context, null);
    this.initialize();
  }

  public NeatoPersistentMapImageView(Context context, AttributeSet attr) {
    super(context, attr);
    this.initialize();
  }

  /**
   * Drops any drag and selection, because they would refer to objects of the previous list.
   */
  public void setBoundaries(List<MapBoundary> boundaries) {
    this.boundaries = boundaries;
    this.resetDrag();
    this.clearSelection();
    this.invalidate();
  }

  public void setPersistentMapListener(NavigationHost listener) {
    this.listener = listener;
  }

  public void removeListener() {
    this.listener = null;
  }

  private void initialize() {
    // The custom minimum scale type makes setMinScale the zoom-out limit, so the user can zoom
    // from a quarter to four times the image size.
    this.setMaxScale(4);
    this.setMinimumTileDpi(160);
    this.setMinimumScaleType(SCALE_TYPE_CUSTOM);
    this.setMinScale(0.25f);
    this.linePaint = new Paint();
    this.linePaint.setAntiAlias(true);
    this.linePaint.setStyle(Paint.Style.STROKE);
    this.fillPaint = new Paint();
    this.fillPaint.setAntiAlias(true);
    this.fillPaint.setStyle(Paint.Style.FILL);
    this.dashPaint = new Paint();
    this.dashPaint.setAntiAlias(true);
    this.dashPaint.setStyle(Paint.Style.STROKE);
    this.dashPaint.setStrokeCap(Paint.Cap.ROUND);
    // Dashes are 15 dp on and 15 dp off, starting 10 dp into the pattern; this paint draws the
    // segments of a dragged or pending boundary.
    this.dashPaint.setPathEffect(new DashPathEffect(new float[]{
        DimensionUtils.toPixels(NeatoApplication.getAppContext(), 15),
        DimensionUtils.toPixels(NeatoApplication.getAppContext(), 15)
    }, DimensionUtils.toPixels(NeatoApplication.getAppContext(), 10)));
    // isInEditMode is the layout editor's design-time flag, not the editMode field; in the editor,
    // fixed 2 px sizes are used instead of converting dp.
    if (this.isInEditMode()) {
      this.pointRadius = 2;
      this.strokeWidth = 2;
    } else {
      this.pointRadius = DimensionUtils.toPixels(NeatoApplication.getAppContext(), 4);
      this.strokeWidth = DimensionUtils.toPixels(NeatoApplication.getAppContext(), 4);
    }
    this.linePaint.setStrokeWidth(strokeWidth);
    this.dashPaint.setStrokeWidth(strokeWidth);

    // The listener reports only single taps, letting onTouch tell a tap apart from the press and
    // release of a drag.
    gestureDetector = new GestureDetector(NeatoApplication.getAppContext(), new SingleTapListener());
    this.setOnTouchListener(this);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {

    // Hit tests need the image size from onReady and a listener to report to; returning false
    // leaves the event to the base view's pan and zoom.
    if (!this.isReady() || !this.isImageLoaded() || listener == null) {
      return false;
    }

    if (editMode) {
      // A second finger means a pinch, so the segment in progress is dropped, the listener is
      // told, and the event goes to the base view for zooming.
      if (event.getPointerCount() > 1) {
        resetDrag();
        listener.onAddBoundary();
        return false;
      }

      // A tap's release is caught here, so it discards the pending segment instead of committing a
      // one-point segment.
      if (gestureDetector.onTouchEvent(event)) {
        resetDrag();
        clearSelection();
      } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
        dragging = false;
        startNewBoundary(event.getX(), event.getY());
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        moveVertex(event.getX(), event.getY());
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        commitPending();
      }
      // Consuming every single-finger event in edit mode stops the base view from panning while
      // the user draws.
      return true;
    }

    // Outside edit mode, a tap ends any drag and selects the segment under the finger.
    if (gestureDetector.onTouchEvent(event)) {
      if (dragging) {
        commitPending();
        enableZoomAndPan();
      }
      handleTap(event);
    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // dragging must be set before startNewBoundary, which then returns at once, so no pending
      // segment is created while an existing vertex moves.
      dragging = grabVertexNear(new PointF(event.getX(), event.getY()));
      if (dragging) {
        disableZoomAndPan();
        listener.onBoundaryTouched(draggedBoundary);
        startNewBoundary(event.getX(), event.getY());
      }
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      if (dragging) {
        moveVertex(event.getX(), event.getY());
      }
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      if (dragging) {
        // commitPending runs before dragging is cleared, because it checks dragging to choose
        // between reporting an edit and a creation.
        commitPending();
        enableZoomAndPan();
        dragging = false;
      }
    }

    // Only a drag is consumed; other events fall through so the user can still pan and zoom.
    if (dragging) {
      return true;
    }

    return false;
  }

  private void handleTap(MotionEvent event) {
    resetDrag();
    selectBoundaryAt(new PointF(event.getX(), event.getY()));
  }

  /**
   * Converts the touch to map space and selects the first boundary, in list order, with a segment
   * near it; if none matches, the selection is cleared.
   */
  private void selectBoundaryAt(PointF point) {
    MapPoint pos = toMapCoord(point.x, point.y);

    if (boundaries == null) {
      clearSelection();
      return;
    }

    for (MapBoundary boundary : boundaries) {

      if (boundary.getPoints() == null || boundary.getPoints().size() <= 1) {
        continue;
      }

      // Only consecutive point pairs are tested, so no segment joins the last point back to the
      // first.
      for (int i = 0; i < boundary.getPoints().size() - 1; i++) {

        MapPoint pt1 = boundary.getPoints().get(i);
        MapPoint pt2 = boundary.getPoints().get(i + 1);

        if (GeometryUtils.distanceToSegment(pt1, pt2, pos) < (hitSlopX / this.getScale())) {
          float distance = GeometryUtils.distance(pt1, pt2);
          // Also requires the touch to lie closer to each endpoint than the endpoints are to each
          // other; for example, for a segment of length 0.2, a touch 0.25 from either end is
          // rejected.
          if (GeometryUtils.distance(pos, pt1) < distance && GeometryUtils.distance(pos, pt2) < distance) {
            setSelectedBoundary(boundary);
            return;
          }
        }
      }
    }

    clearSelection();

  }

  /**
   * Finds the first vertex within the touch radius (straight-line distance against hitSlopX) and
   * records its boundary and index for moveVertex; boundaries with fewer than two points are
   * skipped.
   */
  private boolean grabVertexNear(PointF point) {
    MapPoint pos = toMapCoord(point.x, point.y);

    if (boundaries == null) {
      return false;
    }

    for (MapBoundary boundary : boundaries) {

      if (boundary.getPoints() == null || boundary.getPoints().size() <= 1) {
        continue;
      }

      for (int i = 0; i < boundary.getPoints().size(); i++) {

        MapPoint vertex = boundary.getPoints().get(i);

        float distance = GeometryUtils.distance(vertex, pos);

        if (distance < (hitSlopX / this.getScale())) {
          draggedBoundary = boundary;
          pointIndex = i;
          return true;
        }
      }
    }

    return false;
  }

  private void setSelectedBoundary(MapBoundary boundary) {
    selectedBoundary = boundary;
    listener.onBoundarySelected(boundary);
    this.invalidate();
  }

  /**
   * clearSelection uses this to tell the listener that the boundary lost its selection.
   */
  private void notifyBoundaryChanged(MapBoundary boundary) {
    if (listener != null) {
      listener.onBoundaryChanged(boundary);
    }
    this.invalidate();
  }

  private void resetDrag() {
    dragging = false;
    draggedBoundary = null;
    pendingBoundary = null;
    this.invalidate();
  }

  private void clearSelection() {
    // Notifies before clearing, so the listener receives the boundary that was selected.
    if (selectedBoundary != null) {
      this.notifyBoundaryChanged(selectedBoundary);
      this.selectedBoundary = null;
    }
    this.invalidate();
  }

  private void startNewBoundary(float x, float y) {
    // The pending segment starts with one point, snapped to a nearby vertex of another boundary if
    // there is one.
    if (dragging) {
      return;
    }
    MapPoint coord = toMapCoord(x, y);
    MapPoint snap = snapToVertex(coord);
    if (snap != null) {
      coord = snap;
    }
    pendingBoundary = new MapBoundary();
    pendingBoundary.setColor("#000000");
    if (boundaries != null) {
      pendingBoundary.setId(nextBoundaryId());
    } else {
      pendingBoundary.setId(1);
    }

    List<MapPoint> coords = new ArrayList<>();
    coords.add(coord);

    pendingBoundary.setPoints(coords);

    this.invalidate();
  }

  /**
   * Returns one more than the largest id; for example, ids 1, 4 and 2 give 5.
   */
  private int nextBoundaryId() {
    int max = 0;
    for (MapBoundary boundary : boundaries) {
      if (boundary.getId() > max) {
        max = boundary.getId();
      }
    }
    max += 1;
    return max;
  }

  /**
   * Returns an existing vertex whose x and y each lie within the touch radius, so an end placed
   * near it becomes that same point. Selected and dragged boundaries are skipped so a vertex does
   * not snap to its own boundary.
   */
  private MapPoint snapToVertex(MapPoint coord) {
    if (boundaries == null) {
      return null;
    }
    for (MapBoundary boundary : boundaries) {
      if (boundary.getPoints() == null || boundary.getPoints().size() == 0) {
        return null;
      }

      if (selectedBoundary != null && selectedBoundary.getId() == boundary.getId()) {
        continue;
      }

      if (draggedBoundary != null && draggedBoundary.getId() == boundary.getId()) {
        continue;
      }

      for (MapPoint pt : boundary.getPoints()) {
        if (Math.abs(pt.x - coord.x) < (hitSlopX / this.getScale()) && Math.abs(pt.y - coord.y) < (hitSlopY / this.getScale())) {
          return pt;
        }
      }

    }
    return null;
  }

  /**
   * While dragging, replaces the grabbed vertex in place. Otherwise it sets the pending segment's
   * second point, adding it on the first move, so a pending segment never has more than two
   * points.
   */
  private void moveVertex(float x, float y) {
    MapPoint map = toMapCoord(x, y);

    MapPoint snap = snapToVertex(map);
    if (snap != null) {
      map = snap;
    }

    if (dragging && draggedBoundary != null) {
      List<MapPoint> list = draggedBoundary.getPoints();
      list.set(pointIndex, map);
    } else if (pendingBoundary != null) {
      List<MapPoint> list = pendingBoundary.getPoints();
      if (list.size() == 1) {
        list.add(map);
      } else {
        list.set(1, map);
      }
    }

    this.invalidate();
  }

  /**
   * Maps a view position to normalized map space: view to source pixels, then divided by the image
   * width and height (swapped for a 90 or 270 degree rotation), then rotated back around the
   * centre (0.5, 0.5). For example, with no rotation on a 1000 by 500 image, source pixel (250,
   * 250) becomes (0.25, 0.5).
   */
  private MapPoint toMapCoord(float x, float y) {

    float width;
    float height;

    if (this.getOrientation() == SubsamplingScaleImageView.ORIENTATION_90 || this.getOrientation() == SubsamplingScaleImageView.ORIENTATION_270) {
      width = sourceHeight;
      height = sourceWidth;
    } else {
      width = sourceWidth;
      height = sourceHeight;
    }
    PointF src = viewToSourceCoord(x, y);
    MapPoint pt = new MapPoint(src.x, src.y);
    MapPoint ratio = new MapPoint(pt.x / width, pt.y / height);

    float[] pts = new float[2];

    Matrix matrix = new Matrix();
    matrix.setRotate(-getOrientation(), 0.5f, 0.5f);
    matrix.mapPoints(pts, new float[]{
        ratio.x,
        ratio.y
    });

    return new MapPoint(pts[0], pts[1]);
  }

  /**
   * Reports a finished drag through onBoundaryEdited or a finished segment through
   * onBoundaryCreated, passing the object returned by ObjectCopier.copy. If copying fails, the
   * error is logged and nothing is reported; the field is cleared either way.
   */
  private void commitPending() {
    MapBoundary newBoundary = null;
    if (dragging) {
      try {
        newBoundary = (MapBoundary) ObjectCopier.copy(draggedBoundary);

        if (newBoundary != null) {
          listener.onBoundaryEdited(newBoundary);
        }
      } catch (Exception e) {
        Log.e("NeatoMapSubsImageView", "Exception", e);
      } finally {
        draggedBoundary = null;
      }
    } else {
      try {
        newBoundary = (MapBoundary) ObjectCopier.copy(pendingBoundary);

        if (newBoundary != null) {
          listener.onBoundaryCreated(newBoundary);
        }
      } catch (Exception e) {
        Log.e("NeatoMapSubsImageView", "Exception", e);
      } finally {
        pendingBoundary = null;
      }
    }
  }

  @Override
  protected void onReady() {
    super.onReady();
    // Records the image size and the touch radius as a fraction of it; until this runs, onTouch
    // returns early through isReady.
    sourceWidth = this.getSWidth();
    sourceHeight = this.getSHeight();
    hitSlopX = (float) DimensionUtils.toPixels(NeatoApplication.getAppContext(), touchSlop) / (float) sourceWidth;
    hitSlopY = (float) DimensionUtils.toPixels(NeatoApplication.getAppContext(), touchSlop) / (float) sourceHeight;
  }

  @Override
  protected void onImageLoaded() {
    super.onImageLoaded();
    // Shows the image at its native scale around the current centre once it has loaded.
    this.setScaleAndCenter(1.0f, this.getCenter());
  }

  @Override
  protected void onDraw(Canvas canvas) {

    super.onDraw(canvas);

    if (!this.isReady()) {
      return;
    }

    // Darkens the map with a mask while editing or while a boundary is highlighted.
    if (editMode || selectedBoundary != null || draggedBoundary != null) {
      canvas.drawColor(ColorUtils.getColor(R.color.map_mask_color));
    }

    // Highlighted boundaries are skipped here and drawn afterwards, so each is painted once and on
    // top of the others.
    if (boundaries != null) {
      for (MapBoundary boundary : boundaries) {
        if (selectedBoundary != null && selectedBoundary.getId() == boundary.getId()) {
          continue;
        }
        if (draggedBoundary != null && draggedBoundary.getId() == boundary.getId()) {
          continue;
        }
        drawBoundary(boundary, canvas);
      }
    }

    if (selectedBoundary != null) {
      drawBoundary(selectedBoundary, canvas);
    }
    if (pendingBoundary != null) {
      drawBoundary(pendingBoundary, canvas);
    }
    if (draggedBoundary != null) {
      drawBoundary(draggedBoundary, canvas);
    }
  }

  /**
   * Boundaries with fewer than two points draw nothing. Each point is rotated by the view
   * orientation around (0.5, 0.5), scaled to source pixels and converted to view coordinates,
   * which inverts toMapCoord. A dot is drawn at each point, with a line back to the previous one.
   */
  private void drawBoundary(MapBoundary boundary, Canvas canvas) {
    if (boundary == null || boundary.getPoints() == null || boundary.getPoints().size() <= 1) {
      return;
    }
    int color = getResources().getColor(R.color.map_boundary_color);
    linePaint.setColor(color);
    fillPaint.setColor(color);
    dashPaint.setColor(color);

    MapPoint prev = null;
    float prevX = 0, prevY = 0;
    for (MapPoint point : boundary.getPoints()) {

      float[] pts = new float[2];

      Matrix matrix = new Matrix();
      matrix.setRotate(getOrientation(), 0.5f, 0.5f);
      matrix.mapPoints(pts, new float[]{point.x, point.y});

      float width;
      float height;

      if (this.getOrientation() == SubsamplingScaleImageView.ORIENTATION_90 || this.getOrientation() == SubsamplingScaleImageView.ORIENTATION_270) {
        width = sourceHeight;
        height = sourceWidth;
      } else {
        width = sourceWidth;
        height = sourceHeight;
      }

      PointF pt = sourceToViewCoord(pts[0] * width, pts[1] * height);
      // If a point cannot be mapped, the rest of the boundary is not drawn.
      if (pt == null) {
        return;
      }

      int radius = pointRadius;

      // Stroke widths are reset for each point because a previously drawn highlighted boundary may
      // have left them doubled.
      linePaint.setStrokeWidth(strokeWidth);
      dashPaint.setStrokeWidth(strokeWidth);

      // Selected, dragged and pending boundaries, matched by id, get double-size dots and strokes.
      if (selectedBoundary != null && boundary.getId() == selectedBoundary.getId()) {
        radius = pointRadius * 2;
        linePaint.setStrokeWidth(strokeWidth * 2);
        dashPaint.setStrokeWidth(strokeWidth * 2);
        linePaint.setColor(getResources().getColor(R.color.map_boundary_color));
        dashPaint.setColor(getResources().getColor(R.color.map_boundary_color));
      }
      if (draggedBoundary != null && boundary.getId() == draggedBoundary.getId()) {
        radius = pointRadius * 2;
        linePaint.setStrokeWidth(strokeWidth * 2);
        dashPaint.setStrokeWidth(strokeWidth * 2);
        linePaint.setColor(getResources().getColor(R.color.map_boundary_color));
        dashPaint.setColor(getResources().getColor(R.color.map_boundary_color));
      }
      if (pendingBoundary != null && boundary.getId() == pendingBoundary.getId()) {
        radius = pointRadius * 2;
        linePaint.setStrokeWidth(strokeWidth * 2);
        dashPaint.setStrokeWidth(strokeWidth * 2);
        linePaint.setColor(getResources().getColor(R.color.map_boundary_color));
        dashPaint.setColor(getResources().getColor(R.color.map_boundary_color));
      }

      canvas.drawCircle(pt.x, pt.y, radius, fillPaint);

      if (prev != null) {
        // Segments of a boundary being moved or drawn are dashed; settled boundaries are solid.
        if ((draggedBoundary != null && boundary.getId() == draggedBoundary.getId()) || (pendingBoundary != null && boundary.getId() == pendingBoundary.getId())) {
          Path path = new Path();
          path.moveTo(prevX, prevY);
          path.lineTo(pt.x, pt.y);
          canvas.drawPath(path, dashPaint);
        } else {
          canvas.drawLine(prevX, prevY, pt.x, pt.y, linePaint);
        }
      }
      prevX = pt.x;
      prevY = pt.y;
      prev = point;
    }
  }

  public void enableEditMode() {
    editMode = true;
  }

  /**
   * Leaving edit mode also drops any pending segment and the selection.
   */
  public void disableEditMode() {
    editMode = false;
    resetDrag();
    clearSelection();
    this.invalidate();
  }

  /**
   * Scale and centre are read before gestures are turned off and applied again afterwards, so the
   * map stays where it is.
   */
  public void disableZoomAndPan() {
    PointF center = this.getCenter();
    float scale = this.getScale();
    this.setZoomEnabled(false);
    this.setPanEnabled(false);
    this.setScaleAndCenter(scale, center);
  }

  public void enableZoomAndPan() {
    PointF center = this.getCenter();
    float scale = this.getScale();
    this.setZoomEnabled(true);
    this.setPanEnabled(true);
    this.setScaleAndCenter(scale, center);
  }

  /**
   * Claims every single tap, so gestureDetector.onTouchEvent returns true on the release of a tap.
   */
  private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      return true;
    }
  }

}
