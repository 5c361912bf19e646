/*
 * Displays a zoomable robot floor map and lets the user view and edit two kinds of map elements.
 * No-go lines are polyline boundaries in coordinates normalized to 0..1. Zones are rectangles in
 * pixels of a separately downloaded raw floor bitmap. setPersistentMap decodes that raw bitmap
 * before it loads the display image, so onReady can derive mapScale from both sizes and rebuild
 * zones from the boundary list. Each zone rectangle is flood-filled against a fresh copy of the
 * raw bitmap, and the largest filled region yields the zone's shaded path, center and seed point.
 * Touches run through a per-mode state machine in onTouch, changes go to the PersistentMapListener
 * as copied Boundary objects, and onDraw renders the current state.
 */
package com.jalnomex.android.app.robot.persistentmaps.zones.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;
import com.jalnomex.android.app.robot.persistentmaps.model.MapPoint;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;
import com.jalnomex.android.app.robot.persistentmaps.util.IdGenerator;
import com.jalnomex.android.app.robot.persistentmaps.zones.PersistentMapListener;
import com.jalnomex.android.app.robot.persistentmaps.zones.ZoneColorPicker;
import com.jalnomex.android.callback.Callback;
import com.jalnomex.android.helpers.glide.GlideLoader;
import com.jalnomex.android.helpers.glide.GlideRequest;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.utils.BitmapDecoder;
import com.jalnomex.android.utils.ColorResolver;
import com.jalnomex.android.utils.DisplayUtils;
import com.jalnomex.android.utils.GeometryUtils;
import com.jalnomex.android.utils.ObjectCopier;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

public class ZonesImageView extends SubsamplingScaleImageView implements View.OnTouchListener {

    /**
     * Screen-pixel sizes computed from dp in initPaints; they are static, so every instance shares
     * the values set by the most recent initPaints call.
     */
    private static float vertexRadius;
    private static float touchRadius;
    private static float boundaryStrokeWidth;

    /**
     * When true, onTouch returns false for every event, so no edit happens and the base view keeps
     * handling pan and zoom.
     */
    public boolean touchDisabled = false;

    /**
     * Touch and draw states: the NO_GO_LINES_ values apply in NO_GO_LINES mode and the ZONES_
     * values in ZONES mode. setViewState remembers the last one of each mode, so switching modes
     * restores it.
     */
    public enum ViewState {
        NO_GO_LINES_VIEW,
        NO_GO_LINES_ADDING_NEW,
        NO_GO_LINES_EDIT_BOUNDARIES,
        NO_GO_LINES_MOVE_BOUNDARIES_VERTEX,
        ZONES_VIEW,
        ZONES_ADDING_NEW,
        ZONES_EDIT_BOUNDARIES,
        ZONES_MOVE_BOUNDARIES_VERTEX
    }

    /**
     * Which corner of the selected zone's rectangle is being dragged; findCornerAt picks it on
     * touch down and moveCorner moves it.
     */
    public static enum Corner {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    public static enum MapMode {
        NO_GO_LINES,
        ZONES
    }

    /**
     * The no-go lines and zone polygons as Boundary objects, held by reference from setBoundaries;
     * commitPolyline appends new lines to this same list.
     */
    private List<Boundary> boundaries = new ArrayList<>();

    /**
     * In onReady this distance is converted to pixels and divided by the source image width or
     * height into toleranceX and toleranceY, a tolerance in normalized map units at scale 1.
     * Callers divide it by getScale() so it stays the same size on screen. Example: 20 dp at
     * density 3 is 60 px; on a 1200 px wide source that gives 0.05, or 0.025 at scale 2.
     */
    private int toleranceDp = 20; // touch tolerance (in dp)
    private float toleranceX;
    private float toleranceY;

    /**
     * No-go drag state. movingBoundary is a live element of boundaries, edited in place at
     * movingVertexIndex. drawingBoundary is a new line not yet in the list, and selectedBoundary
     * is the line shown as selected.
     */
    private boolean isDraggingVertex = false;
    private int movingVertexIndex = 0;
    private Boundary movingBoundary;
    private Boundary drawingBoundary;
    private Boundary selectedBoundary;

    private GestureDetector gestureDetector;

    private MapMode mode = MapMode.ZONES;
    /**
     * Source image width divided by raw floor bitmap width, set in onReady; it multiplies floor
     * bitmap pixel coordinates into source image coordinates.
     */
    private float mapScale;

    /**
     * Source image size from getSWidth/getSHeight, used to turn normalized points into source
     * coordinates and back.
     */
    private int sourceWidth;
    private int sourceHeight;

    private int vertexRadiusPx;
    private int strokeWidthPx;

    private Paint boundaryPaint;
    private Paint dashedPaint;
    private Paint vertexFillPaint;

    /**
     * Only stores the id. updateZoneFromBoundariesAndReset selects the matching line after the
     * next rebuild, or when the same map is set again, and then clears it.
     */
    public void setSelectedNoGoLine(String id) {
        pendingNoGoLineId = id;
    }

    public void setSelectedZone(String id) {
        pendingZoneId = id;
    }

    String pendingNoGoLineId;
    String pendingZoneId;

    // //////////////////////// NEW ZONES /////////////////////////////

    class ZonePixel {
        String zoneId;
        int x;
        int y;
        int color;
    }

    /**
     * A zone as edited on screen. bounds and center are in raw floor bitmap pixels, path is in
     * source image coordinates for drawing, and seedPoint is a floor pixel inside the largest
     * filled region. path and center are set by floodFillZones; active is false when the rectangle
     * is under 20 floor pixels wide or high.
     */
    class Zone {
        String name;
        String id;
        RectF bounds;
        int color;
        PointF seedPoint;
        MapPoint center;
        Path path = new Path();
        boolean active = true;


        /**
         * Builds a closed polygon Boundary from the four bounds corners, clockwise from top-left
         * and normalized by the floor bitmap size. The color keeps only the RGB bits, so
         * 0xFF61B56E becomes "#61B56E". A new object is built on every call, so edits to the
         * result do not reach the zone. floorBitmap must be decoded.
         */
        public Boundary toMapElement() {
            Boundary boundary = new Boundary();
            boundary.setType("polygon");
            boundary.setColor(String.format("#%06X", 0xFFFFFF & color));
            boundary.setClosed(true);
            boundary.setName(this.name);
            boundary.setActive(active);
            boundary.setId(this.id);
            if (seedPoint != null) {
                boundary.setSeedPoint(toNormalizedPoint(seedPoint.x, seedPoint.y));
            }

            List<MapPoint> points = new ArrayList<>();
            points.add(toNormalizedPoint(this.bounds.left, this.bounds.top));
            points.add(toNormalizedPoint(this.bounds.right, this.bounds.top));
            points.add(toNormalizedPoint(this.bounds.right, this.bounds.bottom));
            points.add(toNormalizedPoint(this.bounds.left, this.bounds.bottom));
            boundary.setPoints(points);

            return boundary;
        }
    }

    /**
     * Display density from resources, set in initPaints.
     */
    float density = 1; // set in initPaints()
    /**
     * Drag rectangle in view coordinates while a zone is being added, kept sorted so left <= right
     * and top <= bottom for onDraw.
     */
    float dragLeft, dragTop, dragRight, dragBottom;
    /**
     * Half the side of the square drawn around each sampled zone pixel in updateZoneGeometry, in
     * source image units.
     */
    private final float defaultStrokeInset = 3;

    /**
     * initPaints sets floodPaint to a 1-pixel stroke, so floodFillZones draws only a gray frame
     * around each zone, not a filled rectangle.
     */
    Paint floodPaint = new Paint();
    Paint fillPaint = new Paint();
    Paint dragPaint = new Paint();
    Paint handlePaint = new Paint();
    Paint labelPaint = new Paint();

    private PersistentMapListener listener;

    /**
     * wallColor is the exact pixel value that starts a flood fill; grayColor is the frame color
     * and also a reserved key in regionPixelCounts.
     */
    int grayColor = Color.parseColor("#808080");
    int wallColor = Color.parseColor("#000000");
    int accentColor = Color.parseColor("#61B56E");
    int whiteColor = Color.parseColor("#ffffff");
    int outlineColor = Color.parseColor("#000000");

    PointF dragStart = new PointF();
    PointF dragEnd = new PointF();

    /**
     * zones mirrors the polygon boundaries after rebuildZones. zonePixels is scratch data filled
     * by FloodFill and used up one zone at a time.
     */
    List<Zone> zones = new ArrayList<Zone>();

    Zone selectedZone;

    List<ZonePixel> zonePixels = new ArrayList<ZonePixel>();

    private Corner activeCorner = null;

    /**
     * viewState is the state of the mode shown now; the two per-mode copies let showNoGoLines and
     * showZones return to where each mode was left.
     */
    private ViewState viewState = ViewState.ZONES_VIEW;

    private ViewState noGoLinesViewState = ViewState.NO_GO_LINES_VIEW;

    private ViewState zonesViewState = ViewState.ZONES_VIEW;

    /**
     * Stops rebuildZones from running again while a rebuild is already in progress, for example
     * through listener callbacks.
     */
    boolean isRebuilding = false;

    private final int noneState = 0;
    private final int twoState = 2;
    private final int oneState = 1;

    /**
     * For one flood fill pass, maps each random fill color to the number of pixels filled with it.
     * floodFillZones seeds it with grayColor -> 1, so a size of 1 means no region was filled.
     */
    HashMap<Integer, Integer> regionPixelCounts = new HashMap<>();

    /**
     * Maps each fill color to the pixel reached halfway through its fill order, used as that
     * region's seed point.
     */
    HashMap<Integer, PointF> regionCenters = new HashMap<>();

    PersistentMap currentMap = null;

    public ZonesImageView(Context context) {
        this(context, null);
        initPaints();
    }

    /**
     * Renames only the in-memory zone; the listener learns the name only when the zone is next
     * turned into a Boundary.
     */
    public void setCurrentZoneName(String name) {
        if (selectedZone != null) {
            selectedZone.name = name;
        }
    }

    /**
     * Returns a fresh Boundary built by toMapElement, or null when no zone is selected.
     */
    public Boundary getCurrentSelectedZone() {
        if (selectedZone != null) {
            return selectedZone.toMapElement();
        }
        return null;
    }

    /**
     * Returns the live Boundary, not a copy.
     */
    public Boundary getCurrentSelectedNoGoLine() {
        return selectedBoundary;
    }

    /**
     * True when either mode's remembered state is boundary editing, even if the other mode is the
     * one shown.
     */
    public boolean isEditingBoundaries() {
        return noGoLinesViewState == ViewState.NO_GO_LINES_EDIT_BOUNDARIES ||
                zonesViewState == ViewState.ZONES_EDIT_BOUNDARIES;
    }

    public void deleteSelectedZone() {
        if (selectedZone != null) {
            removeZonePixels(selectedZone.id);
            removeZone(selectedZone.id);
        }
    }

    public String getSelectedZoneId() {
        if (selectedZone != null) {
            return selectedZone.id;
        }
        return null;
    }

    File rawMapFile;

    /**
     * Deletes the raw map file that setPersistentMap downloaded. Any exception, including one from
     * a rawMapFile that was never set, is printed instead of thrown.
     */
    public void deleteCacheFile() {
        try {
            boolean deleted = rawMapFile.delete();
            Log.d("NeatoMapSubsImageView", "Cache file deleted? " + deleted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ZonesImageView(Context context, AttributeSet attr) {
        super(context, attr);

        initPaints();
    }

    /**
     * Keeps the list by reference and rebuilds zones from it; a null list skips the rebuild. Any
     * drag is dropped, the selected no-go line is reported through onBoundaryRemoved and cleared,
     * and both modes return to their view state. setViewState needs a listener.
     */
    public void setBoundaries(List<Boundary> boundaries) {
        this.boundaries = boundaries;
        rebuildZones(boundaries);
        resetDrag();
        deselectNoGoLine();
        zonesViewState = ViewState.ZONES_VIEW;
        noGoLinesViewState = ViewState.NO_GO_LINES_VIEW;

        if (this.mode == MapMode.ZONES)
            setViewState(ViewState.ZONES_VIEW);
        else
            setViewState(ViewState.NO_GO_LINES_VIEW);
    }

    /**
     * Reused scratch point for the view position of the source origin in onDraw.
     */
    PointF translation = new PointF();

    @SuppressLint("StaticFieldLeak")
    private void rebuildZones(List<Boundary> boundaries) {
        if (boundaries == null)
            return;
        if (isReady()) {
            if (!isRebuilding) {
                isRebuilding = true;
                // beginUpdate and endUpdate bracket the flood fill so the listener sees it as one
                // update.
                listener.beginUpdate();
                zones.clear();
                zonePixels.clear();
                for (Boundary b : boundaries) {
                    if (b.getType().equalsIgnoreCase("polygon")) {
                        // Polygons with any other point count are skipped and do not become zones.
                        if (b.getPoints() == null || b.getPoints().size() != 4) {
                            continue;
                        }

                        Zone zone = new Zone();
                        try {
                            // A color string that cannot be parsed falls back to black and does
                            // not stop the rebuild.
                            zone.color = Color.parseColor(
                                    b.getColor());
                        } catch (IllegalArgumentException e) {
                            zone.color = Color.BLACK;
                        }

                        // A missing id becomes the empty string, so later equalsIgnoreCase calls
                        // on zone.id never receive null.
                        zone.id = (b.getId() != null) ? b.getId() : "";
                        zone.name = b.getName();

                        // Takes the bounding box of the four normalized points, so an uneven
                        // quadrilateral still becomes an axis-aligned rectangle. biggestX and
                        // biggestY start at 0, which works for points that are not negative.
                        float smallestX = Float.MAX_VALUE;
                        float smallestY = Float.MAX_VALUE;
                        float biggestX = 0;
                        float biggestY = 0;

                        // We want the smallest complete zone rect
                        for (MapPoint point : b.getPoints()) {
                            if (point.x < smallestX)
                                smallestX = point.x;
                            if (point.x > biggestX)
                                biggestX = point.x;

                            if (point.y < smallestY)
                                smallestY = point.y;
                            if (point.y > biggestY)
                                biggestY = point.y;
                        }

                        // Convert from normalized coordinate to floor model pixel coordinates
                        float l = (smallestX * floorBitmap.getWidth()); // left
                        float r = (biggestX * floorBitmap.getWidth()); // right
                        float t = (smallestY * floorBitmap.getHeight());// top
                        float bt = (biggestY * floorBitmap.getHeight()); // bottom

                        zone.bounds = new RectF(l, t, r, bt);
                        zone.active = isLargeEnough(zone.bounds);
                        zones.add(zone);
                    }
                }
                // Runs only after all zones are built, filling every zone one at a time.
                floodFillZones(true, -1);
                listener.endUpdate();
                // Runs after the fill, so a zone selected here already has its path and center.
                updateZoneFromBoundariesAndReset();

                for (int i = 0; i < zones.size(); i++) {
                    // Each listener call gets a deep copy, so later edits to zones do not change
                    // what the listener holds.
                    listener.onBoundaryChanged((Boundary) ObjectCopier.copy(zones.get(i).toMapElement()));
                }
                isRebuilding = false;
            }
        } else {
            Log.d("NeatoMapSubsImageView", "##### not ready");
        }
    }

    /**
     * Applies a selection requested through setSelectedNoGoLine or setSelectedZone for the mode
     * shown, then clears both requests in every case. For a zone it also applies a rename stored
     * in preferences under ZONE_RENAME_NAME and ZONE_RENAME_ID when the stored id matches. It
     * reports the rename through onZoneRenamed and removes both keys, so the rename is applied
     * once.
     */
    private void updateZoneFromBoundariesAndReset() {
        if (mode == MapMode.NO_GO_LINES && pendingNoGoLineId != null) {
            if (boundaries != null) {
                for (Boundary b : boundaries) {
                    // Each matching id is selected in turn, so with duplicate ids the last one
                    // stays selected.
                    if (b.getId().equalsIgnoreCase(pendingNoGoLineId)) {
                        selectNoGoLine(b);
                    }
                }
            }
        } else if (mode == MapMode.ZONES && pendingZoneId != null) {
            if (zones != null) {
                for (Zone z : zones) {
                    if (z.id.equalsIgnoreCase(pendingZoneId)) {
                        selectedZone = z;
                        String name = PreferenceStore.getString(NeatoApplication.getAppContext(), "ZONE_RENAME_NAME", null);
                        String id = PreferenceStore.getString(NeatoApplication.getAppContext(), "ZONE_RENAME_ID", null);
                        if (name != null && id != null && pendingZoneId.equalsIgnoreCase(id)) {
                            z.name = name;
                            listener.onZoneRenamed(z.toMapElement());
                            PreferenceStore.remove(NeatoApplication.getAppContext(), "ZONE_RENAME_NAME");
                            PreferenceStore.remove(NeatoApplication.getAppContext(), "ZONE_RENAME_ID");
                        }
                        setViewState(ViewState.ZONES_EDIT_BOUNDARIES);
                        invalidate();
                    }
                }
            }
        }
        pendingNoGoLineId = null;
        pendingZoneId = null;
    }

    /**
     * Fills every zone when allFill is true, or only the zone at indexToFill. For each zone it
     * decodes a fresh raw bitmap, frames the zone rectangle in gray and flood fills every
     * wallColor pixel inside with a random color. The largest region wins: its center becomes the
     * seed point and its pixels the zone path. With no region the path is null and the center is
     * the rectangle's middle.
     */
    private void floodFillZones(boolean allFill, final int indexToFill) {
        if (zones == null || zones.size() == 0) {
            return;
        }

        if (floorBitmap == null) {
            return;
        }

        int startIndex = 0;
        int endIndex = zones.size();

        if (!allFill) {
            startIndex = indexToFill;
            endIndex = indexToFill + 1;
        }

        for (int z = startIndex; z < endIndex; z++) {
            // Load the map cleanly, i.e. without any zone points on it.
            loadFloorBitmap();

            regionPixelCounts.clear();
            // If only this key is left after the scan, no region was filled; the gray key is
            // skipped when picking the largest region.
            regionPixelCounts.put(grayColor, 1);

            float l = zones.get(z).bounds.left;
            float t = zones.get(z).bounds.top;
            float r = zones.get(z).bounds.right;
            float bt = zones.get(z).bounds.bottom;

            // Limit the gray area to this zone's bounds so we only flood fill our own zone area
            float minX = maxSourceWidth;
            float maxX = 0;

            if (l < minX)
                minX = l;
            if (r < minX)
                minX = r;

            if (l > 0) {
                maxX = l;
            }

            if (r > maxX) {
                maxX = r;
            }

            float minY = maxSourceHeight;
            float maxY = 0;

            if (t < minY)
                minY = t;
            if (bt < minY)
                minY = bt;

            if (t > 0) {
                maxY = t;
            }

            if (bt > maxY) {
                maxY = bt;
            }

            // No extra margin around the gray area
            minX -= 0;
            maxX += 0;

            minY -= 0;
            maxY += 0;

            if (minX < 0) {
                minX = 0;
            }

            if (minY < 0) {
                minY = 0;
            }

            if (maxX > maxSourceWidth) {
                maxX = maxSourceWidth;
            }

            if (maxY > maxSourceHeight) {
                maxY = maxSourceHeight;
            }

            // Outline the zone area in gray
            Canvas canvas = new Canvas(floorBitmap);
            // The one-pixel gray frame is not wallColor, so a fill that reaches the zone edge
            // stops there instead of running on across the map.
            floodPaint.setColor(grayColor);
            canvas.drawRect(minX, minY, maxX, maxY, floodPaint);

            // Perform flood fill for every wall colored pixel inside gray area
            for (int x = (int) minX; x < (int) maxX; x += scanStep) {
                for (int y = (int) minY; y < (int) maxY; y += scanStep) {

                    // Skips points past the decoded bitmap, since maxSourceWidth and
                    // maxSourceHeight are fixed numbers.
                    if (x >= floorBitmap.getWidth() || y >= floorBitmap.getHeight()) {
                        continue;
                    }

                    if (wallColor == floorBitmap.getPixel(x, y)) {
                        FloodFill floodFill = new FloodFill();
                        floodFill.fill(floorBitmap, new Point(x, y),
                                floorBitmap.getPixel(x, y), zones.get(z));
                    }
                }
            }

            // The biggest filled region becomes the zone.
            zones.get(z).seedPoint = null;

            if (regionPixelCounts.size() <= 1) {
                // No filled region: no path, center of the rect
                zones.get(z).seedPoint = null;
                zones.get(z).path = null;

                float aL = zones.get(z).bounds.left;
                float aR = zones.get(z).bounds.right;
                float aT = zones.get(z).bounds.top;
                float aB = zones.get(z).bounds.bottom;
                zones.get(z).center = new MapPoint(aL + ((aR - aL) / 2),
                        aT + ((aB - aT) / 2));
            } else {
                // Picks the color with the largest count, skipping gray; on a tie the first color
                // in HashMap order is kept. Example: counts {gray: 1, A: 120, B: 900} select B,
                // B's recorded center as seed point and B as dominantColor.
                int maxPixelCount = 0;

                for (Integer col : regionPixelCounts.keySet()) {
                    if (col == grayColor) {
                        continue;
                    }
                    if (regionPixelCounts.get(col).intValue() > maxPixelCount) {
                        maxPixelCount = regionPixelCounts.get(col).intValue();
                        // lastSeedPoint and dominantColor are fields, so they keep the last chosen
                        // values after this method returns.
                        lastSeedPoint = regionCenters.get(col);
                        zones.get(z).seedPoint = new PointF(lastSeedPoint.x,
                                lastSeedPoint.y);
                        dominantColor = col.intValue();
                    }
                }

                if (zones.get(z).seedPoint == null) {
                    Log.d("NeatoMapSubsImageView", "### NULLLLLLL NULLLL");
                }

                // Make sure zone pixels and segment fill colors match. If there are multiple regions
                // only grab pixels of the biggest fill area
                for (Iterator<ZonePixel> it = zonePixels.iterator(); it
                        .hasNext(); ) {
                    // Pixels of other regions are dropped, and the rest are recolored to the zone
                    // color, because updateZoneGeometry selects pixels by zone.color.
                    ZonePixel pixel = it.next();
                    if (pixel.zoneId.equals(zones.get(z).id)) {
                        if (pixel.color != dominantColor) {
                            it.remove();
                        } else {
                            pixel.color = zones.get(z).color;
                        }
                    }
                }

                updateZoneGeometry(zones.get(z));
                // Cleared after each zone, so only one zone's pixels are held at a time.
                zonePixels.clear();
            }

        }
    }

    // Step between scanned pixels
    int scanStep = 1;
    /**
     * Holds the vertical gradient shader that onDraw sets for the mask shown while adding.
     */
    Paint maskPaint = new Paint();


    /**
     * Method-reference target used to collect the zone colors already in use for ZoneColorPicker.
     */
    private static Integer zoneColorOf(Zone z) {
        return z.color;
    }

    // Adds a geometry path to a zone using the zone pixels that
    // were captured during the flood fill operation
    private void updateZoneGeometry(Zone zone) {
        RectF rect = new RectF();
        zone.path = new Path();
        float count = 0;
        float xP = 0;
        float yP = 0;

        for (int i = 0; i < zonePixels.size(); i++) {
            if (zonePixels.get(i).color == zone.color) {
                Point pt = new Point(zonePixels.get(i).x,
                        zonePixels.get(i).y);
                rect.set(pt.x * mapScale - defaultStrokeInset, pt.y
                        * mapScale - defaultStrokeInset, pt.x * mapScale
                        + defaultStrokeInset, pt.y * mapScale
                        + defaultStrokeInset);
                zone.path.addRect(rect, Path.Direction.CW);
                count++;
                xP += pt.x;
                yP += pt.y;
            }
        }
        zone.center = new MapPoint(xP / count, yP / count);
    }

    // The seed point found using the flood fill algorithm
    PointF lastSeedPoint;

    // Scanline flood fill that records the filled pixels of a zone
    public class FloodFill {

        public void fill(Bitmap bmp, Point pt, int targetColor, Zone zone) {
            int replacementColor;
            // Each call fills with a new random opaque color, which is also the key for its region
            // in regionPixelCounts and regionCenters.
            Random random = new Random();
            replacementColor = Color.argb(255,
                    random.nextInt(256), random.nextInt(256),
                    random.nextInt(256));

            int w = bmp.getWidth(); // width
            int h = bmp.getHeight(); // height

            PointF center = new PointF();
            int pixelCount = 0;
            List<PointF> pixelList = new ArrayList<PointF>();

            // When the random color equals the target, nothing is filled and the region is
            // recorded with 0 pixels.
            if (targetColor != replacementColor) {
                Queue<Point> q = new LinkedList<Point>();
                Point n = pt;
                do {
                    int x = n.x;
                    int y = n.y;
                    while (x > 0
                            && bmp.getPixel(x - 1, y) == targetColor) {
                        x--;
                    }
                    boolean spanUp, spanDown;
                    spanUp = spanDown = false;
                    while (x < w && bmp.getPixel(x, y) == targetColor) {
                        bmp.setPixel(x, y, replacementColor);
                        center.x = x;
                        center.y = y;
                        ZonePixel p = new ZonePixel();
                        p.zoneId = zone.id;
                        p.x = x;
                        p.y = y;
                        p.color = replacementColor;

                        pixelList.add(new PointF(x, y));

                        // Only pixels with even x and y are kept, one in four, which limits the
                        // number of squares in the zone path.
                        if (p.x % 2 == 0 && p.y % 2 == 0) {
                            zonePixels.add(p);
                        }

                        pixelCount++;

                        // spanUp and spanDown queue one point per contiguous run above or below
                        // and reset when the run breaks, so a run is not queued once for each of
                        // its pixels.
                        if (!spanUp && y > 0
                                && bmp.getPixel(x, y - 1) == targetColor) {
                            q.add(new Point(x, y - 1));
                            spanUp = true;
                        } else if (spanUp && y > 0
                                && bmp.getPixel(x, y - 1) != targetColor) {
                            spanUp = false;
                        }

                        if (!spanDown && y < h - 1
                                && bmp.getPixel(x, y + 1) == targetColor) {
                            q.add(new Point(x, y + 1));
                            spanDown = true;
                        } else if (spanDown && y < h - 1
                                && bmp.getPixel(x, y + 1) != targetColor) {
                            spanDown = false;
                        }

                        x++;
                    }
                    n = q.poll();
                } while (n != null);
            }

            // The center is the pixel halfway through the fill order, which is always one of the
            // filled pixels.
            if (pixelList.size() > 0) {
                int midPoint = pixelList.size() / 2;
                center.x = pixelList.get(midPoint).x;
                center.y = pixelList.get(midPoint).y;
            }

            pixelList.clear();

            // Records the count and center under this fill's color for floodFillZones to compare.
            regionPixelCounts.put(replacementColor, pixelCount);
            regionCenters.put(replacementColor, new PointF(center.x, center.y));
        }
    }

    /**
     * Fill color of the region last picked as largest; floodFillZones uses it to filter
     * zonePixels.
     */
    int dominantColor;

    /**
     * Clears any earlier drag points, so onDraw shows no rectangle until the first move.
     */
    public void startAddingZone() {
        dragStart = null;
        dragEnd = null;
        setViewState(ViewState.ZONES_ADDING_NEW);
        invalidate();
    }

    /**
     * Converts a floor bitmap pixel point to view coordinates in place: times mapScale into source
     * coordinates, then through sourceToViewCoord. Example: mapScale 2.5 takes (100, 40) to source
     * (250, 100). Null is ignored.
     */
    private void sourceToView(PointF p1) {
        if (p1 == null) {
            return;
        }

        PointF viewPoint = sourceToViewCoord(p1.x * mapScale, p1.y * mapScale);
        p1.x = viewPoint.x;
        p1.y = viewPoint.y;
    }

    /**
     * Reverse of sourceToView, in place: view to source through viewToSourceCoord, then divided by
     * mapScale into floor bitmap pixels.
     */
    private void viewToSource(PointF p1) {
        if (p1 == null) {
            return;
        }

        PointF src = viewToSourceCoord(p1.x, p1.y);
        p1.x = src.x / mapScale;
        p1.y = src.y / mapScale;
    }

    /**
     * Moves only the two edges meeting at the corner to the touch point in floor pixels. Dragging
     * past the opposite edge leaves left > right or top > bottom until ACTION_UP sorts the
     * rectangle.
     */
    private void moveCorner(Zone zone, Corner corner, MotionEvent currentItem) {
        PointF p1 = new PointF(currentItem.getX(), currentItem.getY());

        viewToSource(p1);

        RectF r = zone.bounds;
        if (corner == Corner.TOP_LEFT) {
            r.left = p1.x;
            r.top = p1.y;
        } else if (corner == Corner.TOP_RIGHT) {
            r.right = p1.x;
            r.top = p1.y;
        } else if (corner == Corner.BOTTOM_LEFT) {
            r.left = p1.x;
            r.bottom = p1.y;
        } else if (corner == Corner.BOTTOM_RIGHT) {
            r.right = p1.x;
            r.bottom = p1.y;
        }
    }

    /**
     * Tests the corners in the order top-left, top-right, bottom-left, bottom-right. It returns
     * the first whose distance in floor pixels, passed through pxToDp, is below touchRadius /
     * mapScale / getScale(). Returns null with no selection or no corner close enough.
     */
    private Corner findCornerAt(MotionEvent e) {
        if (selectedZone != null) {
            PointF p1 = new PointF(e.getX(), e.getY());
            viewToSource(p1);

            PointF topLeft = new PointF(selectedZone.bounds.left,
                    selectedZone.bounds.top);
            PointF topRight = new PointF(selectedZone.bounds.right,
                    selectedZone.bounds.top);
            PointF bottomLeft = new PointF(
                    selectedZone.bounds.left,
                    selectedZone.bounds.bottom);
            PointF bottomRight = new PointF(
                    selectedZone.bounds.right,
                    selectedZone.bounds.bottom);

            double dist = Math.sqrt(Math.pow((p1.x - topLeft.x), 2.0)
                    + Math.pow((p1.y - topLeft.y), 2.0));
            if (DisplayUtils.pxToDp(NeatoApplication.getAppContext(), (int) dist) < (touchRadius / mapScale)
                    / getScale()) {
                return Corner.TOP_LEFT;
            }

            dist = Math.sqrt(Math.pow((p1.x - topRight.x), 2.0)
                    + Math.pow((p1.y - topRight.y), 2.0));
            if (DisplayUtils.pxToDp(NeatoApplication.getAppContext(), (int) dist) < (touchRadius / mapScale)
                    / getScale()) {
                return Corner.TOP_RIGHT;
            }

            dist = Math.sqrt(Math.pow((p1.x - bottomLeft.x), 2.0)
                    + Math.pow(
                    (p1.y - bottomLeft.y), 2.0));
            if (DisplayUtils.pxToDp(NeatoApplication.getAppContext(), (int) dist) < (touchRadius / mapScale)
                    / getScale()) {
                return Corner.BOTTOM_LEFT;
            }

            dist = Math.sqrt(Math.pow((p1.x - bottomRight.x),
                    2.0)
                    + Math.pow((p1.y - bottomRight.y), 2.0));
            if (DisplayUtils.pxToDp(NeatoApplication.getAppContext(), (int) dist) < (touchRadius / mapScale)
                    / getScale()) {
                return Corner.BOTTOM_RIGHT;
            }
        }
        return null;
    }

    /**
     * Leaves vertex-move state first. It then selects the zone whose center is near the tap and
     * enters edit state, or returns to ZONES_VIEW when none is near, leaving selectedZone
     * unchanged.
     */
    private void selectZoneAt(MotionEvent e) {
        if (viewState == ViewState.ZONES_MOVE_BOUNDARIES_VERTEX) {
            setViewState(ViewState.ZONES_EDIT_BOUNDARIES);
        }

        if (zones == null || zones.size() <= 0) {
            return;
        }
        // Make sure to use src coord
        PointF p1 = new PointF(e.getX(), e.getY());
        viewToSource(p1);

        Zone z = findZoneAt(p1.x, p1.y);

        if (z != null) {
            selectedZone = z;
            setViewState(ViewState.ZONES_EDIT_BOUNDARIES);
            invalidate();
        } else {
            setViewState(ViewState.ZONES_VIEW);
            invalidate();
        }
    }

    /**
     * Returns the zone with the nearest center among those within the threshold findCornerAt uses.
     * Zones without a center are skipped, and null comes back when none is close enough.
     */
    private Zone findZoneAt(float x, float y) {
        float shortestDist = 100000000;
        Zone closest = null;

        for (Zone zone : zones) {
            if (zone.center == null) {
                continue;
            }
            float zx = zone.center.x;
            float zy = zone.center.y;

            double dist = Math.sqrt(Math.pow((zx - x), 2.0)
                    + Math.pow((zy - y), 2.0));

            if (dist < shortestDist) {
                if (DisplayUtils.pxToDp(NeatoApplication.getAppContext(), (int) dist) < (touchRadius / mapScale)
                        / getScale()) {
                    shortestDist = (float) dist;
                    closest = zone;
                }
            }
        }
        return closest;
    }

    /**
     * Removes the first zone whose id matches ignoring case, along with its pixels, and returns to
     * ZONES_VIEW; nothing is reported to the listener.
     */
    private void removeZone(String id) {
        removeZonePixels(id);
        for (Iterator<Zone> it = zones.iterator(); it.hasNext(); ) {
            Zone z = it.next();
            if (z.id.equalsIgnoreCase(id)) {
                it.remove();
                break;
            }
        }
        setViewState(ViewState.ZONES_VIEW);
        invalidate();
    }

    private void removeZonePixels(String id) {
        for (Iterator<ZonePixel> it = zonePixels.iterator(); it.hasNext(); ) {
            ZonePixel pixel = it.next();
            if (pixel.zoneId.equals(id)) {
                it.remove();
            }
        }
    }

    /**
     * Sets the current state, stores it as the remembered state of the mode shown and notifies the
     * listener, which must be set before any call.
     */
    public void setViewState(ViewState state) {
        viewState = state;
        if (mode == MapMode.NO_GO_LINES) {
            noGoLinesViewState = state;
        } else {
            zonesViewState = state;
        }
        listener.onViewStateChanged(viewState);
        invalidate();
    }

    public void setPersistentMapListener(PersistentMapListener listener) {
        this.listener = listener;
    }

    public void clearPersistentMapListener() {
        this.listener = null;
    }

    /**
     * Raw floor bitmap decoded from rawMapFile. Flood fills draw on it directly, which is why it
     * is decoded again before each zone fill.
     */
    Bitmap floorBitmap;

    /**
     * Decodes rawMapFile again; on failure floorBitmap stays null and only a log line is written.
     */
    private void loadFloorBitmap() {
        floorBitmap = BitmapDecoder.decode(rawMapFile, 1);

        if (floorBitmap == null) {
            Log.d("NeatoMapSubsImageView",
                    "Cannot decode floor model bitmap, return...");
            return;
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (!isReady() || !isImageLoaded() || listener == null) {
            return false;
        }
        if (touchDisabled) {
            return false;
        }
        // input handling for no-go lines
        if (mode == MapMode.NO_GO_LINES) {
            if (viewState == ViewState.NO_GO_LINES_VIEW) {
                // gestureDetector returns true only when TapListener reports a single tap up.
                if (gestureDetector.onTouchEvent(e)) {
                    // only on single tap
                    handleNoGoTap(e);
                }
            } else if (viewState == ViewState.NO_GO_LINES_ADDING_NEW) {
                // A second finger cancels the line being drawn and hands the event back, so the
                // user can pinch.
                if (e.getPointerCount() > 1) {
                    resetDrag();
                    listener.onNoGoDrawCancelled();
                    return false;
                }
                if (gestureDetector.onTouchEvent(e)) {
                    // A tap cancels the drawing.
                    resetDrag();
                    deselectNoGoLine();
                }
                else if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    // start drawing at initial vertex
                    isDraggingVertex = false;
                    startDrawingPolyline(e.getX(), e.getY());
                }
                else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    // dragging vertex along the line
                    updateDrawingPolyline(e.getX(), e.getY());
                }
                else if (e.getAction() == MotionEvent.ACTION_UP) {
                    // stop drawing
                    commitPolyline();
                    // commitPolyline has already added and selected the new line; the state then
                    // returns to view.
                    setViewState(ViewState.NO_GO_LINES_VIEW);
                }
                return true; // on drag mode, no other events propagate
            } else if (viewState == ViewState.NO_GO_LINES_EDIT_BOUNDARIES) {
                if (gestureDetector.onTouchEvent(e)) {
                    handleNoGoTap(e);
                    return false;
                }
                else if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    // A touch down near a vertex of the selected line starts a vertex drag, with
                    // movingBoundary and movingVertexIndex set by findMovingVertex.
                    // startDrawingPolyline returns at once here because isDraggingVertex is
                    // already true.
                    PointF p = new PointF(e.getX(), e.getY());
                    isDraggingVertex = findMovingVertex(p);
                    if (isDraggingVertex) {
                        listener
                                .onNoGoDragStart(movingBoundary);
                        startDrawingPolyline(e.getX(), e.getY());
                        setViewState(ViewState.NO_GO_LINES_MOVE_BOUNDARIES_VERTEX);
                    }
                }
            } else if (viewState == ViewState.NO_GO_LINES_MOVE_BOUNDARIES_VERTEX) {
                // Moves only the chosen vertex; on lift the changed line is reported and editing
                // continues on the same selection.
                if(e.getAction() == MotionEvent.ACTION_MOVE) {
                    if (isDraggingVertex){
                        updateDrawingPolyline(e.getX(), e.getY());
                    }
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    if (isDraggingVertex) {
                        commitPolyline();
                        isDraggingVertex = false;
                        setViewState(ViewState.NO_GO_LINES_EDIT_BOUNDARIES);
                    }
                }
            }
            // Consumes events only while a vertex drag runs, so at other times the map can still
            // be panned.
            if (isDraggingVertex) {
                return true;
            }
            return false;
        }

        // Let the gesture detector detect taps and block if we have a tap
        if (gestureDetector.onTouchEvent(e)) {
            selectZoneAt(e);
            return false;
        }

        // Adding a zone: the rectangle follows the finger in view coordinates and is turned into
        // floor pixels on lift. Every event is consumed, so the map does not pan while drawing.
        if (viewState == ViewState.ZONES_ADDING_NEW) {
            // Add new zone by dragging
            if ((e.getAction() == MotionEvent.ACTION_DOWN)) {
                dragStart = new PointF(e.getX(), e.getY());
            } else if ((e.getAction() == MotionEvent.ACTION_MOVE)) {
                dragEnd = new PointF(e.getX(), e.getY());
                if (dragStart != null && dragEnd != null) {
                    // Update rect to draw
                    if (dragStart.x < dragEnd.x) {
                        dragLeft = dragStart.x;
                        dragRight = dragEnd.x;
                    } else {
                        dragLeft = dragEnd.x;
                        dragRight = dragStart.x;
                    }
                    if (dragStart.y < dragEnd.y) {
                        dragTop = dragStart.y;
                        dragBottom = dragEnd.y;
                    } else {
                        dragTop = dragEnd.y;
                        dragBottom = dragStart.y;
                    }
                }
                // Redraw
                invalidate();
            } else if ((e.getAction() == MotionEvent.ACTION_UP)) {
                dragEnd = new PointF(e.getX(), e.getY());
                if (dragStart != null && dragEnd != null) {
                    // Add new zone
                    viewToSource(dragStart);
                    viewToSource(dragEnd);
                    float left;
                    float right;
                    float top;
                    float bottom;

                    if (dragStart.x < dragEnd.x) {
                        left = dragStart.x;
                        right = dragEnd.x;
                    } else {
                        right = dragStart.x;
                        left = dragEnd.x;
                    }

                    if (dragStart.y < dragEnd.y) {
                        top = dragStart.y;
                        bottom = dragEnd.y;
                    } else {
                        bottom = dragStart.y;
                        top = dragEnd.y;
                    }

                    // A zone!
                    Zone zone = new Zone();

                    // The default name is the localized base name plus a number from
                    // nextZoneNumber, counted before this zone is added.
                    zone.name = NeatoApplication.getAppContext().getString(
                            R.string.zone_default_name) + " " + nextZoneNumber();
                    zone.id = IdGenerator.generate();
                    zone.bounds = new RectF(left, top, right, bottom);
                    zone.active = isLargeEnough(zone.bounds);
                    // ZoneColorPicker receives the colors already in use, in zone order.
                    zone.color = ZoneColorPicker.pick(zones.stream()
                            .map(ZonesImageView::zoneColorOf).collect(Collectors.toList()));
                    zones.add(zone);

                    try {
                        // This first report goes out before the flood fill, so it has no seed
                        // point; the onBoundaryChanged below carries the filled result.
                        Boundary element = (Boundary) ObjectCopier.copy(zone.toMapElement());
                        if (element != null) {
                            listener.onBoundaryAdded(element);
                        }
                    } catch (Exception ex) {
                        Log.e("NeatoMapSubsImageView", "Exception", ex);
                    }

                    listener.beginUpdate();
                    // The new zone is last in the list, so only that index is filled.
                    floodFillZones(false, zones.size() - 1);

                    listener.endUpdate();

                    listener.onBoundaryChanged((Boundary) ObjectCopier.copy(zones
                            .get(zones.size() - 1).toMapElement()));
                    selectedZone = zones.get(zones.size() - 1);
                    setViewState(ViewState.ZONES_VIEW);
                    invalidate();
                }
            }
            return true;
        } else if (viewState == ViewState.ZONES_EDIT_BOUNDARIES) {
            // Only a touch down on a corner handle of the selected zone starts a resize; other
            // touches return false and pan the map.
            if ((e.getAction() == MotionEvent.ACTION_DOWN)) {
                activeCorner = findCornerAt(e);
                if (activeCorner != null) {
                    setViewState(ViewState.ZONES_MOVE_BOUNDARIES_VERTEX);
                }
            }
            return false;
        } else if (viewState == ViewState.ZONES_MOVE_BOUNDARIES_VERTEX) {
            if ((e.getAction() == MotionEvent.ACTION_MOVE)) {
                // Relies on selectedZone and activeCorner set by the touch down that entered this
                // state.
                moveCorner(selectedZone, activeCorner, e);
                invalidate();
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                // sort() swaps edges so left <= right and top <= bottom after a corner was dragged
                // past the opposite one.
                selectedZone.bounds.sort();
                selectedZone.active = isLargeEnough(selectedZone.bounds);
                int index = 0;
                // Finds the index by id; the last match wins, and 0 is used if none matches.
                for (int z = 0; z < zones.size(); z++) {
                    if (zones.get(z).id.equals(selectedZone.id)) {
                        index = z;
                    }
                }
                removeZonePixels(selectedZone.id);
                listener.beginUpdate();
                floodFillZones(false, index);
                listener.endUpdate();
                listener.onBoundaryChanged((Boundary) ObjectCopier.copy(zones
                        .get(index).toMapElement()));
                setViewState(ViewState.ZONES_EDIT_BOUNDARIES);
                invalidate();
            }
            return true;
        }
        return false;
    }

    /**
     * Counts the distinct ids among polygon boundaries and current zones and adds 1. Ids in both
     * lists count once. Example: boundaries with ids A and B plus zones A and B give 3.
     */
    private int nextZoneNumber() {
        Set<String> ids = new HashSet<String>();
        if (boundaries != null) {
            for (Boundary b : boundaries) {
                if (b != null && b.getId() != null
                        && b.getType() != null && b.getType().equalsIgnoreCase("polygon")) {
                    ids.add(b.getId());
                }
            }
        }
        if (zones != null) {
            for (Zone z : zones) {
                if (z != null && z.id != null) {
                    ids.add(z.id);
                }
            }
        }

        return ids.size() + 1;
    }

    /**
     * A zone needs at least 20 floor bitmap pixels in both width and height. Example: 40..200 by
     * 60..180 passes, and a width of 15 does not. The result is stored in Zone.active.
     */
    private boolean isLargeEnough(RectF rect) {
        if ((rect.right - rect.left) < 20) {
            return false;
        }
        if ((rect.bottom - rect.top) < 20) {
            return false;
        }
        return true;
    }

    /**
     * Drops any drag before trying to select a line under the tap.
     */
    private void handleNoGoTap(MotionEvent e) {
        resetDrag();
        selectNoGoLineAt(new PointF(e.getX(), e.getY()));
    }

    private void selectNoGoLineAt(PointF p) {
        // Look for a no-go line close to the input point; if none is
        // found while editing, the current selection is dropped.
        MapPoint tap = toModelPoint(p.x, p.y);
        if (boundaries != null) {
            for (Boundary boundary : boundaries) {
                // Only polylines with two or more points can be hit.
                if (boundary == null || !boundary.getType().equals("polyline")
                        || boundary.getPoints() == null
                        || boundary.getPoints().size() <= 1) {
                    continue;
                }
                for (int i = 0; i < boundary.getPoints().size() - 1; i++) {
                    MapPoint p0 = boundary.getPoints().get(i);
                    MapPoint p1 = boundary.getPoints().get(i + 1);
                    float scale = getScale();
                    // The distance is in normalized units, and toleranceX / scale keeps the hit
                    // area about 20 dp wide on screen at any zoom.
                    if (GeometryUtils.distanceFromLine(p0, p1, tap) < toleranceX / scale) {
                        // Closer to the line than the tolerance; also require
                        // the tap to lie between the two segment ends.
                        float xDist = GeometryUtils.distance(p0, p1);
                        float dist1 = GeometryUtils.distance(tap, p0);
                        float dist2 = GeometryUtils.distance(tap, p1);
                        // Both end distances must be shorter than the segment, which rejects taps
                        // on the line's extension past an end. Example: with a segment length of
                        // 0.4, a tap 0.05 beyond one end is 0.45 from the other end and misses.
                        if (dist1 < xDist && dist2 < xDist) {
                            selectNoGoLine(boundary);
                            return;
                        }
                    }
                }
            }
        }

        if (viewState == ViewState.NO_GO_LINES_EDIT_BOUNDARIES) {
            deselectNoGoLine();
            setViewState(ViewState.NO_GO_LINES_VIEW);
        }
    }

    /**
     * Looks only at the selected polyline and returns true for its first vertex within toleranceX
     * / scale of the touch, recording the line and vertex index for the drag.
     */
    private boolean findMovingVertex(PointF p) {
        MapPoint tap = toModelPoint(p.x, p.y);
        if (boundaries != null) {
            for (Boundary boundary : boundaries) {
                if (boundary == null || !boundary.getType().equals("polyline")) {
                    continue;
                }
                if (selectedBoundary != null && boundary.getId().equalsIgnoreCase(selectedBoundary.getId()) && (boundary.getPoints() != null && boundary.getPoints().size() > 1)) {
                    for (int i = 0; i < boundary.getPoints().size(); i++) {
                        float distance = GeometryUtils.distance(boundary.getPoints().get(i), tap);
                        if (distance < toleranceX / getScale()) {
                            movingBoundary = boundary;
                            movingVertexIndex = i;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reports the selection and enters edit state only from the view or edit states; a selection
     * made while adding or moving a vertex keeps that state.
     */
    private void selectNoGoLine(Boundary boundary) {

        selectedBoundary = boundary;
        listener.onNoGoLineSelected(selectedBoundary);
        if (viewState == ViewState.NO_GO_LINES_VIEW || viewState == ViewState.NO_GO_LINES_EDIT_BOUNDARIES) {
            setViewState(ViewState.NO_GO_LINES_EDIT_BOUNDARIES);
        }
        invalidate();
    }

    /**
     * Only notifies the listener; the Boundary stays in boundaries.
     */
    private void removeBoundary(Boundary boundary) {
        listener.onBoundaryRemoved(boundary);
        invalidate();
    }

    // Discard ongoing drag
    private void resetDrag() {
        isDraggingVertex = false;
        movingBoundary = null;
        drawingBoundary = null;
        invalidate();
    }

    /**
     * Reports the previously selected line through onBoundaryRemoved before clearing the
     * selection.
     */
    private void deselectNoGoLine() {

        if (selectedBoundary != null) {
            removeBoundary(selectedBoundary);
            selectedBoundary = null;
        }

        invalidate();
    }

    private void startDrawingPolyline(float x, float y) {
        // Returns at once during a vertex drag, so a drag never starts a new line.
        if (isDraggingVertex) {
            return;
        }
        // Create a temp boundary to draw moving polyline. Initially,
        // the polyline only contains the point for first down.
        MapPoint startPoint = toModelPoint(x, y);
        // A start close to an existing vertex of another line is snapped onto it, so lines can
        // join.
        MapPoint fromVertex = snapToVertex(startPoint);
        if (fromVertex != null) {
            // snap
            startPoint = fromVertex;
        }
        // The temporary line is black, has a new id and one point; updateDrawingPolyline adds its
        // second point.
        drawingBoundary = new Boundary();
        drawingBoundary.setColor("#000000");
        drawingBoundary.setId(IdGenerator.generate());

        List<MapPoint> points = new ArrayList<>();
        points.add(startPoint);
        drawingBoundary.setPoints(points);

        invalidate();
    }

    /**
     * Returns the first vertex of another polyline, skipping the selected and moving ones, that
     * lies within a box of toleranceX and toleranceY divided by scale. A polyline with no points
     * ends the search with null, so lines after it are not checked.
     */
    private MapPoint snapToVertex(MapPoint startPoint) {
        if (boundaries == null) {
            return null;
        }
        for (Boundary boundary : boundaries) {
            if (boundary == null || !boundary.getType().equals("polyline")) {
                continue;
            }
            if (boundary.getPoints() == null
                    || boundary.getPoints().size() == 0) {
                return null;
            }
            // Skip the selected and the moving boundary
            if ((selectedBoundary != null && selectedBoundary.getId()
                    .equals(boundary.getId()))
                    || (movingBoundary != null && movingBoundary.getId()
                    .equals(boundary.getId()))) {
                continue;
            }
            for (MapPoint p : boundary.getPoints()) {
                if (Math.abs(p.x - startPoint.x) < toleranceX / getScale()
                        && Math.abs(p.y - startPoint.y) < toleranceY / getScale()) {
                    return p;
                }
            }
        }
        return null;
    }


    /**
     * During a vertex drag, moves the vertex in place inside the live boundary. Otherwise keeps
     * the new line at exactly two points, the start and the current end.
     */
    private void updateDrawingPolyline(float x, float y) {
        MapPoint mp = toModelPoint(x, y);
        MapPoint startPoint = snapToVertex(mp);
        if (startPoint != null) {
            // snap
            mp = startPoint;
        }
        if (isDraggingVertex && movingBoundary != null) {
            movingBoundary.getPoints().set(movingVertexIndex, mp);
        } else if (drawingBoundary != null) {
            List<MapPoint> points = drawingBoundary.getPoints();
            if (points.size() == 1) {
                points.add(mp);
            } else {
                points.set(1, mp);
            }
        }
        invalidate();
    }

    /**
     * View coordinates go to source image coordinates, then are divided by the source size into
     * 0..1 map units. Example: source point (600, 300) on a 1200x900 source gives (0.5, 0.333).
     */
    private MapPoint toModelPoint(float x, float y) {
        float modelbitmapheight = sourceHeight;
        float modelbitmapwidth = sourceWidth;
        PointF l = viewToSourceCoord(x, y);
        MapPoint mp = new MapPoint(l.x, l.y);
        mp = new MapPoint(mp.x / modelbitmapwidth, mp.y
                / modelbitmapheight);
        return new MapPoint(mp.x, mp.y);
    }

    /**
     * After a vertex drag, reports a copy of the edited line through onBoundaryChanged. Otherwise
     * it appends a copy of the new line to boundaries, selects it and reports it as selected and
     * added. The temporary reference is cleared in both cases.
     */
    private void commitPolyline() {
        if (isDraggingVertex) {
            try {
                Boundary boundary = (Boundary) ObjectCopier.copy(movingBoundary);
                if (boundary != null) {
                    listener.onBoundaryChanged(boundary);
                }
            } catch (Exception e) {
                Log.e("NeatoMapSubsImageView", "Exception", e);
            } finally {
                movingBoundary = null;
            }
        } else {
            try {
                Boundary boundary = (Boundary) ObjectCopier.copy(drawingBoundary);
                boundaries.add(boundary);
                selectedBoundary = boundary;
                listener.onNoGoLineSelected(selectedBoundary);
                if (boundary != null) {
                    listener.onBoundaryAdded(boundary);
                }
            } catch (Exception e) {
                Log.e("NeatoMapSubsImageView", "Exception", e);

            } finally {
                drawingBoundary = null;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void setPersistentMap(Robot robot, final PersistentMap map) {
        if (currentMap != null && currentMap.getId().equalsIgnoreCase(map.getId())) {
            updateZoneFromBoundariesAndReset();
            return;
        }
        setAlpha(0.01F);
        setBoundaries(null);
        currentMap = map;
        selectedZone = null ;

        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    com.bumptech.glide.request.FutureTarget<File> rawMapFileFuture =
                            Glide.with(NeatoApplication.getAppContext()).downloadOnly()
                                    .load(new GlideRequest(map.getRawMapUrl(), map.getId() + "_raw", null))
                                    .submit();
                    // get() blocks the worker thread until Glide has the file; interrupts and
                    // failures are printed and leave floorBitmap null.
                    try {
                        rawMapFile = rawMapFileFuture.get();
                        floorBitmap = BitmapDecoder.decode(rawMapFile, 1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    super.onPostExecute(v);
                    // Without a decoded raw map the display image is not loaded for this map.
                    if (floorBitmap == null) {
                        Log.d("map","#### No raw map model available");
                        return;
                    }

                    new GlideLoader().downloadImage(map.getUrl(), map.getId(), null, new Callback<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            super.onSuccess(uri);
                            setImage(ImageSource.uri(uri));
                        }
                        @Override
                        public void onError(String error) {
                            super.onError(error);
                        }
                    });
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets zoom limits and paints, converting dp sizes to pixels, and installs this view as its
     * own touch listener with a tap detector.
     */
    private void initPaints() {
        setMaxScale(4);
        setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_OUTSIDE);
        setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        boundaryPaint = new Paint();
        boundaryPaint.setAntiAlias(true);
        boundaryPaint.setStyle(Paint.Style.STROKE);
        vertexFillPaint = new Paint();
        vertexFillPaint.setAntiAlias(true);
        vertexFillPaint.setStyle(Paint.Style.FILL);
        dashedPaint = new Paint();
        dashedPaint.setAntiAlias(true);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setStrokeCap(Paint.Cap.ROUND);
        // Dashes of 15 dp with 15 dp gaps, starting 10 dp into the pattern.
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{DisplayUtils.dpToPx(NeatoApplication.getAppContext(), 15),
                DisplayUtils.dpToPx(NeatoApplication.getAppContext(), 15)}, DisplayUtils.dpToPx(NeatoApplication.getAppContext(), 10)));

        // Init Stroke Width
        if (isInEditMode()) { // non-retina friendly preview
            vertexRadiusPx = 2;
            strokeWidthPx = 2;
        } else {
            vertexRadiusPx = DisplayUtils.dpToPx(
                    NeatoApplication.getAppContext(), 4);
            strokeWidthPx = DisplayUtils.dpToPx(
                    NeatoApplication.getAppContext(), 4);
        }
        boundaryPaint.setStrokeWidth(strokeWidthPx);
        dashedPaint.setStrokeWidth(strokeWidthPx);

        // Screen density
        density = NeatoApplication.getAppContext().getResources().getDisplayMetrics().density;

        // 2dp wide strokes
        boundaryStrokeWidth = DisplayUtils.dpToPx(getContext(), 2);
        // vertexRadius sets the size of the zone markers and corner handles in onDraw; touchRadius
        // is the hit threshold for corners and zone centers.
        vertexRadius = DisplayUtils.dpToPx(getContext(), 10);
        touchRadius = DisplayUtils.dpToPx(getContext(), 25);

        floodPaint.setStyle(Paint.Style.STROKE);
        floodPaint.setStrokeWidth(1);
        floodPaint.setColor(Color.parseColor("#F15A24"));

        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(accentColor);
        labelPaint.setTextSize(DisplayUtils.dpToPx(getContext(),30));

        fillPaint.setStyle(Paint.Style.FILL);

        dragPaint.setStyle(Paint.Style.STROKE);
        dragPaint.setStrokeWidth(boundaryStrokeWidth * 2);
        dragPaint.setColor(accentColor);
        dragPaint.setAntiAlias(true);
        dragPaint.setStrokeCap(Paint.Cap.ROUND);

        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(accentColor);
        handlePaint.setAntiAlias(true);

        gestureDetector = new GestureDetector(NeatoApplication.getAppContext(), new TapListener());
        setOnTouchListener(this);
    }


    /**
     * Only onSingleTapUp returns true, so gestureDetector.onTouchEvent is true on the lift of a
     * single tap and false for other events.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Report every single tap up as handled.
            return true;
        }
    }

    // Upper limits of the gray area in floor bitmap pixels
    private int maxSourceWidth = 594;
    private int maxSourceHeight = 524;

    @Override
    protected void onReady() {
        super.onReady();
        sourceWidth = getSWidth();
        sourceHeight = getSHeight();
        toleranceX = DisplayUtils.dpToPx(NeatoApplication.getAppContext(), toleranceDp) / (float) sourceWidth;
        toleranceY = DisplayUtils.dpToPx(NeatoApplication.getAppContext(), toleranceDp) / (float) sourceHeight;
        mapScale = (float) getSWidth() / (float) floorBitmap.getWidth();
        // Build in-memory model if available
        if (boundaries != null && boundaries.size() > 0) {
            rebuildZones(boundaries);
        }
    }

    @Override
    protected void onImageLoaded() {
        super.onImageLoaded();
        if (listener != null) {
            listener.onMapLoaded();
        }

        if (boundaries != null) {
            listener.beginUpdate();
            floodFillZones(true, -1);
            listener.endUpdate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Overlays are drawn after the base image, and only once the view is ready, since
        // coordinate conversion needs the scale.
        super.onDraw(canvas);
        if (!isReady()) {
            return;
        }

        if (mode == MapMode.NO_GO_LINES) {
            // Shade the zones on top of map. Do NOT draw
            // boxing and seed points for no-go lines

            canvas.save();
            // Translates to the view position of source point (0, 0) and scales by getScale(), so
            // zone paths built in source coordinates line up with the image.
            translation.x = 0;
            translation.y = 0;
            sourceToView(translation);
            canvas.translate(translation.x, translation.y);
            canvas.scale(getScale(), getScale(), 0, 0);
            for (Zone z : zones) {
                if (z.path != null) {
                    fillPaint.setColor(z.color);
                    // Zone shading is lighter here (alpha 50) than in zones mode (alpha 100);
                    // alpha is reset to 255 after the loop.
                    fillPaint.setAlpha(50);
                    canvas.drawPath(z.path, fillPaint);
                }
            }
            canvas.restore();
            fillPaint.setAlpha(255);

            if (viewState == ViewState.NO_GO_LINES_ADDING_NEW) {
                // A full-view gradient from transparent at the top to the mask color at the
                // bottom, shown while adding.
                LinearGradient linearGradient = new LinearGradient(0, 0, 0, this.getMeasuredHeight(), 0, ColorResolver.resolve(R.color.map_mask_color), Shader.TileMode.CLAMP);
                maskPaint.setShader(linearGradient);
                canvas.drawRect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight(), maskPaint);
            }

            // Draw all no-go lines except the selected and the moving one
            if (boundaries != null) {
                for (Boundary boundary : boundaries) {
                    if (boundary != null
                            && (selectedBoundary == null || !selectedBoundary
                            .getId().equals(boundary.getId()))
                            && (movingBoundary == null || !movingBoundary
                            .getId().equals(boundary.getId()))) {
                        drawBoundary(boundary, canvas);
                    }
                }
            }

            if (selectedBoundary != null) {
                drawBoundary(selectedBoundary, canvas);
            }

            // Draw new line
            if (drawingBoundary != null) {
                drawBoundary(drawingBoundary, canvas);
            }

            // Draw the moving boundary last
            if (movingBoundary != null) {
                drawBoundary(movingBoundary, canvas);
            }
        } else if (mode == MapMode.ZONES) {

            if (viewState == ViewState.ZONES_ADDING_NEW) {
                LinearGradient linearGradient = new LinearGradient(0, 0, 0, this.getMeasuredHeight(), 0, ColorResolver.resolve(R.color.map_mask_color), Shader.TileMode.CLAMP);
                maskPaint.setShader(linearGradient);
                canvas.drawRect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight(), maskPaint);
            }

            // No-go lines are drawn grayed in zones mode; drawBoundary skips entries that are not
            // polylines, such as zone polygons.
            if (boundaries != null) {
                for (Boundary boundary : boundaries) {
                    drawBoundary(boundary, canvas);
                }
            }

            // Shade the zones on top of map
            
            canvas.save();
            translation.x =0;
            translation.y =0;
            sourceToView(translation);
            canvas.translate(translation.x, translation.y);
            canvas.scale(getScale(), getScale(), 0, 0);
            for (Zone z : zones) {
                if (z.path != null) {
                    fillPaint.setColor(z.color);
                    fillPaint.setAlpha(100);
                    canvas.drawPath(z.path, fillPaint);
                }
            }
            canvas.restore();
            fillPaint.setAlpha(255);

            // Each zone's bounds are converted corner by corner to view coordinates for the
            // selection outline.
            for (Zone z : zones) {
                PointF z1 = new PointF(z.bounds.left, z.bounds.top);
                PointF z2 = new PointF(z.bounds.right, z.bounds.bottom);

                sourceToView(z1);
                sourceToView(z2);

                float left = z1.x;
                float top = z1.y;
                float right = z2.x;
                float bottom = z2.y;

                if ((viewState == ViewState.ZONES_EDIT_BOUNDARIES || 
                viewState == ViewState.ZONES_MOVE_BOUNDARIES_VERTEX)
                        && selectedZone != null
                        && selectedZone.id.equals(z.id)) {
                    dragPaint.setColor(accentColor);
                    canvas.drawRect(left, top, right, bottom, dragPaint);
                }

                // Center marker: a primary-color circle 1.3 times vertexRadius, with a zone-color
                // circle of vertexRadius on top.
                if (z.center != null) {
                    PointF cpoint = new PointF(z.center.x, z.center.y);
                    sourceToView(cpoint);
                    fillPaint.setColor(NeatoApplication.getAppContext().getResources().getColor(R.color.color_primary));
                    canvas.drawCircle(cpoint.x, cpoint.y, vertexRadius * 1.3f, fillPaint);
                    fillPaint.setColor(z.color);
                    canvas.drawCircle(cpoint.x, cpoint.y, vertexRadius * 1f, fillPaint);
                }
            }

            if (viewState == ViewState.ZONES_ADDING_NEW) {
                // Drawing new zone bounds
                if (dragStart != null && dragEnd != null) {
                    // dragLeft..dragBottom are already in view coordinates, so they are drawn
                    // without conversion.
                    canvas.drawRect(dragLeft, dragTop, dragRight, dragBottom, dragPaint);
                }
            } else if (viewState == ViewState.ZONES_EDIT_BOUNDARIES
                    || viewState == ViewState.ZONES_MOVE_BOUNDARIES_VERTEX) {
                // Drawing selected zone bounds
                if (selectedZone != null) {
                    // Handles at the four corners: an accent circle 1.2 times vertexRadius with a
                    // white circle 0.8 times vertexRadius on top.
                    PointF z1 = new PointF(
                            selectedZone.bounds.left,
                            selectedZone.bounds.top);
                    PointF z2 = new PointF(
                            selectedZone.bounds.left,
                            selectedZone.bounds.bottom);
                    PointF z3 = new PointF(
                            selectedZone.bounds.right,
                            selectedZone.bounds.top);
                    PointF z4 = new PointF(
                            selectedZone.bounds.right,
                            selectedZone.bounds.bottom);

                    sourceToView(z1);
                    sourceToView(z2);
                    sourceToView(z3);
                    sourceToView(z4);

                    // Outer ring
                    handlePaint.setColor(accentColor);
                    canvas.drawCircle(z1.x, z1.y, vertexRadius * 1.2f, handlePaint);
                    canvas.drawCircle(z2.x, z2.y, vertexRadius * 1.2f, handlePaint);
                    canvas.drawCircle(z3.x, z3.y, vertexRadius * 1.2f, handlePaint);
                    canvas.drawCircle(z4.x, z4.y, vertexRadius * 1.2f, handlePaint);

                    // Inner ring
                    handlePaint.setColor(whiteColor);
                    canvas.drawCircle(z1.x, z1.y, vertexRadius * 0.8f, handlePaint);
                    canvas.drawCircle(z2.x, z2.y, vertexRadius * 0.8f, handlePaint);
                    canvas.drawCircle(z3.x, z3.y, vertexRadius * 0.8f, handlePaint);
                    canvas.drawCircle(z4.x, z4.y, vertexRadius * 0.8f, handlePaint);
                }
            }
        }
    }


    // Draw a polyline boundary; in zones mode it is grayed out
    private void drawBoundary(Boundary boundaryLine, Canvas canvas) {

        // Need at least two vertices to draw a line.
        if (boundaryLine == null || !boundaryLine.getType().equals("polyline")
                || boundaryLine.getPoints() == null
                || boundaryLine.getPoints().size() <= 1) {
            return;
        }

        int color = getResources().getColor(R.color.map_boundary_color);
        // Zones mode uses the grayed color and normal width for every line and draws no vertex
        // circles.
        if (mode == MapMode.ZONES) {
            color = getResources().getColor(R.color.map_boundary_color_grayed);
            boundaryPaint.setStrokeWidth(strokeWidthPx);
        }

        // Mutate paints
        boundaryPaint.setColor(color);
        vertexFillPaint.setColor(color);
        dashedPaint.setColor(color);

        // Draw the vertices and line segments
        PointF vPoint = null;
        MapPoint prevVertex = null;
        float prevX = 0f;
        float prevY = 0f;
        for (MapPoint vertex : boundaryLine.getPoints()) {
            // Draw vertex and possible vertex to vertex line
            vPoint = sourceToViewCoord(sourceWidth * vertex.x,
                    sourceHeight * vertex.y);

            if (vPoint == null) {
                return;
            }

            float radius = vertexRadiusPx;
            // Different view modes draw with different colors
            if (mode == MapMode.ZONES) {
                // pass
            } else {
                // Different states of line segment will be drawn differently
                boundaryPaint.setStrokeWidth(strokeWidthPx);
                dashedPaint.setStrokeWidth(strokeWidthPx);
                // The selected line while editing, the moving line and the line being drawn get
                // double radius and stroke and the full boundary color.
                if (selectedBoundary != null
                        && boundaryLine.getId().equals(
                        selectedBoundary.getId())
                        && viewState == ViewState.NO_GO_LINES_EDIT_BOUNDARIES) {
                    radius = vertexRadiusPx * 2;
                    boundaryPaint.setStrokeWidth(strokeWidthPx * 2);
                    dashedPaint.setStrokeWidth(strokeWidthPx * 2);
                    boundaryPaint.setColor(getResources().getColor(R.color.map_boundary_color));
                    dashedPaint.setColor(getResources().getColor(R.color.map_boundary_color));
                }
                if (movingBoundary != null
                        && boundaryLine.getId().equals(movingBoundary.getId())) {
                    radius = vertexRadiusPx * 2;
                    boundaryPaint.setStrokeWidth(strokeWidthPx * 2);
                    dashedPaint.setStrokeWidth(strokeWidthPx * 2);
                    boundaryPaint.setColor(getResources().getColor(R.color.map_boundary_color));
                    dashedPaint.setColor(getResources().getColor(R.color.map_boundary_color));
                }
                if (drawingBoundary != null && boundaryLine.getId().equals(drawingBoundary.getId())) {
                    radius = vertexRadiusPx * 2;
                    boundaryPaint.setStrokeWidth(strokeWidthPx * 2);
                    dashedPaint.setStrokeWidth(strokeWidthPx * 2);
                    boundaryPaint.setColor(getResources().getColor(R.color.map_boundary_color));
                    dashedPaint.setColor(getResources().getColor(R.color.map_boundary_color));
                }
                canvas.drawCircle(vPoint.x, vPoint.y, radius, vertexFillPaint);
            }

            // Draw line segment ONLY if a previous vertex exists
            if (prevVertex != null) {
                // Moving and new lines are drawn dashed; all others are solid.
                if ((movingBoundary != null && boundaryLine.getId()
                        .equals(movingBoundary.getId()))
                        || (drawingBoundary != null && boundaryLine.getId()
                        .equals(drawingBoundary.getId()))) {
                    Path pathOnNoGoMode = new Path();
                    pathOnNoGoMode.moveTo(prevX, prevY);
                    pathOnNoGoMode.lineTo(vPoint.x, vPoint.y);
                    canvas.drawPath(pathOnNoGoMode, dashedPaint);
                } else {
                    canvas.drawLine(prevX, prevY, vPoint.x, vPoint.y, boundaryPaint);
                }
            }

            // Last vPoint would then be previous
            prevX = vPoint.x;
            prevY = vPoint.y;
            prevVertex = vertex;
        }

    }

    /**
     * Switches mode, restores the state last used in that mode and notifies the listener.
     */
    public void showNoGoLines() {
        mode = MapMode.NO_GO_LINES;
        setViewState(noGoLinesViewState);
        invalidate();
    }

    public void showZones() {
        mode = MapMode.ZONES;
        setViewState(zonesViewState);
        invalidate();
    }

    // Converts floor bitmap pixel coordinates to normalized coordinates
    private MapPoint toNormalizedPoint(float x, float y) {
        MapPoint toMapPoint = new MapPoint(x, y);
        toMapPoint.x = toMapPoint.x / floorBitmap.getWidth();
        toMapPoint.y = toMapPoint.y / floorBitmap.getHeight();
        return toMapPoint;
    }

    public ViewState getViewState() {
        return viewState;
    }

    /** A pause drops a no-go line drag in progress, before the presenter keeps its state. */
    public void beforePause() {
        resetDrag();
    }

    /** After the pause the map is drawn again, without the dropped drag. */
    public void afterPause() {
        invalidate();
    }
}
