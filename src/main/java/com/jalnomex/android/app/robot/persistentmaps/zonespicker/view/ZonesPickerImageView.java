/*
 * Shows a floor map image that can be zoomed and panned. It finds the floor area inside each
 * rectangular zone by flood filling a separately downloaded raw map bitmap, and lets the user pick
 * zones by tapping near their centres. loadMap downloads the raw map in the background into
 * cacheFile and floorBitmap, then loads the display image. Once the view is ready, onReady derives
 * the raw-to-display scale, and setBoundaries or onReady turns four-point polygon boundaries into
 * Zone objects. fillZones keeps each zone's largest filled region as a path of small squares and a
 * centroid, which onDraw paints with a pick icon, and taps toggle a zone and report it to the
 * listener as a polygon Boundary.
 */
package com.jalnomex.android.app.robot.persistentmaps.zonespicker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;
import com.jalnomex.android.app.robot.persistentmaps.model.MapPoint;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;
import com.jalnomex.android.app.robot.persistentmaps.zonespicker.ZonesPickerListener;
import com.jalnomex.android.callback.Callback;
import com.jalnomex.android.helpers.glide.GlideLoader;
import com.jalnomex.android.helpers.glide.GlideRequest;
import com.jalnomex.android.utils.BitmapDecoder;
import com.jalnomex.android.utils.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ExecutionException;

/**
 * Coordinates live in three spaces: fractions from 0 to 1 in Boundary points, raw bitmap pixels
 * used by zones and fills, and source pixels of the displayed image, where source equals bitmap
 * times sourceToBitmapScale; the base class maps source to view.
 */
public class ZonesPickerImageView extends SubsamplingScaleImageView implements View.OnTouchListener{

    public enum ViewMode{
        ZONES_VIEW
    }


    private final static String TAG = "ZonesPickerImageView";

    /**
     * When true, onTouch ignores every event, so taps select nothing while the base view still
     * handles pan and zoom.
     */
    public boolean touchDisabled = false;
    /**
     * Raw map in bitmap pixels decoded from cacheFile; fillZones decodes it again for each zone
     * before drawing on it, so each zone starts from the unmodified map.
     */
    Bitmap floorBitmap;
    PointF tmpPoint;
    /**
     * Fill colour of the largest region found for the zone being filled; only pixel records of
     * this colour are kept.
     */
    int selectedColorKey;


    private List<Boundary> boundaries = new ArrayList<>();
    private Paint boundaryPaint;
    private Paint boundaryFillPaint;
    private int sourceWidth, sourceHeight, margin, strokeWidth;
    private GestureDetector gestureDetector;

    /**
     * Pixel step of the seed scan in fillZones; with 1, every pixel inside a zone's bounds is
     * tested.
     */
    int sampleStep;
    /**
     * With maxSourceHeight, the upper clamp for zone bounds in fillZones, set to 594 by 524 in the
     * constructor.
     */
    private int maxSourceWidth;

    /**
     * These are static, so every instance shares the values written by the latest init.
     */
    private static float lineWidth;
    private static float padding;
    private static float touchRadius;
    private int maxSourceHeight;
    float density;


    Paint outlinePaint = new Paint();
    Paint zoneFillPaint = new Paint();
    Paint strokePaint = new Paint();
    Paint pathPaint = new Paint();
    Paint labelPaint = new Paint();
    int unselectedColor = Color.parseColor("#808080");
    int backgroundColor = Color.parseColor("#000000");
    int zoneColor = Color.parseColor("#61B56E");
    int selectedZoneColor = Color.parseColor("#05884E");

    PointF origin = new PointF();
    PointF scratchPoint = new PointF();

    private ViewMode mode;

    List<Zone> zones = new ArrayList<>();
    /**
     * Sampled pixels of the zone being filled, gathered by FloodFill and cleared after each zone.
     */
    List<PixelRecord> pixels = new ArrayList<>();

    /**
     * Display image width divided by raw bitmap width, set in onReady; multiplying bitmap
     * coordinates by it gives source coordinates. Example: a 1188 px wide image over a 594 px
     * bitmap gives 2.
     */
    private float sourceToBitmapScale;

    private final int defaultOrigin = 0;

    private final int panLimitMode = 2;
    private final int minScaleType = 1;
    private final float maxScale = 3;

    Bitmap pickIcon;
    Bitmap pickedIcon;
    Bitmap notPickableIcon;


    private ZonesPickerListener listener;

    /**
     * Chooses between the not-pickable and pickable icon for unselected zones; it is set only to
     * false in this class.
     */
    private boolean anySelected;

    /**
     * When false, releaseBitmaps deletes the downloaded raw map file.
     */
    public boolean cacheKept;


    /**
     * Set while updateZones rebuilds, so a call made during a rebuild returns without doing
     * anything.
     */
    boolean updatingBoundaries;


    /**
     * One sampled pixel of a flood fill, holding its fill colour; fillZones later keeps only those
     * of the chosen fill and recolours them to the zone colour.
     */
    class PixelRecord {
        int x;
        int y;
        int color;
        String zoneName;
    }

    /**
     * Pixel count of each fill in the current zone, keyed by fill colour; fillZones seeds it with
     * unselectedColor mapped to 1, so a size of 1 means no fill ran.
     */
    HashMap<Integer, Integer> pixelCounts = new HashMap<>();
    /**
     * Middle filled pixel of each fill, keyed by fill colour; the chosen fill's entry becomes the
     * zone's seed.
     */
    HashMap<Integer, PointF> seedPoints = new HashMap<>();
    /**
     * Map currently shown; loadMap returns early when asked for a map with the same id.
     */
    PersistentMap map = null;

    /**
     * Reused by onDraw to hold the view position of the bitmap origin.
     */
    PointF translation = new PointF();
    /**
     * Downloaded raw map file; fillZones decodes it again for every zone.
     */
    File cacheFile;


    /**
     * Decodes the three pick icons from the app's resources before init; onDraw draws them and
     * releaseBitmaps recycles them.
     */
    public ZonesPickerImageView(Context context, AttributeSet attr) {
        super(context, attr);

        anySelected = false;

        mode = ViewMode.ZONES_VIEW;

        sampleStep = 1;
        maxSourceWidth = 594;
        maxSourceHeight = 524;
        density = 1.0f;

        pickIcon = BitmapFactory
                .decodeResource(
                        NeatoApplication.getAppContext()
                                .getResources(),
                        R.drawable.icn_zone_pick);

        pickedIcon = BitmapFactory
                .decodeResource(
                        NeatoApplication.getAppContext()
                                .getResources(),
                        R.drawable.icn_zone_picked);

        notPickableIcon = BitmapFactory
                .decodeResource(
                        NeatoApplication.getAppContext()
                                .getResources(),
                        R.drawable.icn_zone_not_pickable);

        updatingBoundaries = false;
        cacheKept = false;
        init();


    }

    public List<Zone> getZones() {
        return zones;
    }

    /**
     * Sets the base view's zoom limits, the dp-based sizes and the paints, and registers this view
     * as its own touch listener so taps reach onTouch.
     */
    private void init() {
        setMaxScale(4);
        setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_OUTSIDE);
        setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        boundaryPaint = new Paint();
        boundaryPaint.setAntiAlias(true);
        boundaryPaint.setStyle(Paint.Style.STROKE);

        boundaryFillPaint = new Paint();
        boundaryFillPaint.setAntiAlias(true);
        boundaryFillPaint.setStyle(Paint.Style.FILL);

        // In the layout editor preview, fixed 2 px sizes are used instead of dp conversions
        // through the app context.
        if (isInEditMode()) {
            this.margin = 2;
            this.strokeWidth = 2;
        } else {
            this.margin = DisplayUtils.dpToPx(NeatoApplication.getAppContext(), 4);
            this.strokeWidth = DisplayUtils.dpToPx(NeatoApplication.getAppContext(), 4);
        }
        boundaryPaint.setStrokeWidth(strokeWidth);



        this.density = NeatoApplication.getAppContext().getResources()
                .getDisplayMetrics().density;
        lineWidth = DisplayUtils.dpToPx(getContext(), 2);
        padding = DisplayUtils.dpToPx(getContext(), 10);
        touchRadius = DisplayUtils.dpToPx(getContext(), 25);

        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(1);
        outlinePaint.setColor(Color.parseColor("#F15A24"));

        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(zoneColor);
        labelPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 30));

        zoneFillPaint.setStyle(Paint.Style.FILL);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(lineWidth * 2);
        strokePaint.setColor(zoneColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);


        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setColor(zoneColor);
        pathPaint.setAntiAlias(true);

        gestureDetector = new GestureDetector(NeatoApplication.getAppContext(),
                new TapListener());
        setOnTouchListener(this);
    }

    /**
     * Any exception ends the remaining steps and is only printed. Afterwards the icons are null,
     * so onDraw must not draw zone icons again.
     */
    public void releaseBitmaps() {
        try {
            if (!cacheKept)
                Log.d(TAG, "Cache file deleted? " + cacheFile.delete());
            pickIcon.recycle();
            pickIcon = null;
            pickedIcon.recycle();
            pickedIcon = null;
            notPickableIcon.recycle();
            notPickableIcon = null;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public ZonesPickerImageView(Context context) {
        this(context, null);
        init();
    }

    /**
     * Stores the list for onDraw and onReady and rebuilds zones at once if the view is ready; a
     * null list is stored but rebuilds nothing.
     */
    public void setBoundaries(List<Boundary> boundaries) {
        this.boundaries = boundaries;
        updateZones(boundaries);
    }

    /**
     * Rebuilds zones only from polygon boundaries with exactly four points; other types and null
     * entries are skipped. Needs the view ready and floorBitmap decoded, and calls the listener
     * without a null check, so a listener must be set first.
     */
    private void updateZones(List<Boundary> boundaries) {
        if (boundaries == null) {
            return;
        }
        if (isReady()) {
            if (!updatingBoundaries) {
                updatingBoundaries = true;
                listener.onZonesUpdateStarted();
                zones.clear();
                pixels.clear();
                for (Boundary polygon : boundaries) {
                    if (polygon == null || !polygon.getType().equalsIgnoreCase("polygon") || polygon.getPoints() == null || polygon.getPoints().size() != 4) {
                        continue;
                    }
                    Zone zone = new Zone();
                    try {
                        // A colour string that Color.parseColor rejects makes the zone black.
                        zone.color = Color.parseColor(polygon.getColor());
                    } catch (IllegalArgumentException ex) {
                        zone.color = Color.BLACK;
                    }
                    zone.zoneName = polygon.getName() != null ? polygon.getName() : "";
                    zone.zoneId = polygon.getId();
                    zone.selected = polygon.isSelected();

                    // maxX and maxY start at 0, so they stay 0 when every point is below 0.
                    float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = 0, maxY = 0;
                    for (MapPoint pt : polygon.getPoints()) {
                        if (pt.x < minX) {
                            minX = pt.x;
                        }
                        if (pt.x > maxX) {
                            maxX = pt.x;
                        }
                        if (pt.y < minY) {
                            minY = pt.y;
                        }
                        if (pt.y > maxY) {
                            maxY = pt.y;
                        }
                    }

                    // Fractions become raw bitmap pixels. Example: on a 594 px wide bitmap, minX
                    // 0.25 and maxX 0.5 give left 148.5 and right 297.
                    float left = minX * floorBitmap.getWidth();
                    float right = maxX * floorBitmap.getWidth();
                    float top = minY * floorBitmap.getHeight();
                    float bottom = maxY * floorBitmap.getHeight();

                    zone.bounds = new RectF(left, top, right, bottom);
                    zones.add(zone);
                }
                // Fills every zone, starting from the first.
                fillZones(true, -1);
                listener.onZonesUpdateFinished();
                updatingBoundaries = false;
                invalidate();
            }
        } else {
            Log.d(TAG, "##### not ready");
        }
    }

    /**
     * With firstRun it fills all zones, otherwise only the zone at changedZoneIndex. For each zone
     * it outlines the zone rectangle on a fresh copy of the raw map and flood fills every
     * background pixel inside it. The region with the most pixels becomes the zone's path, seed
     * and centroid; the rest are discarded.
     */
    private void fillZones(boolean firstRun, int changedZoneIndex) {
        if ((zones == null) || (zones.size() == 0)) {
            return;
        }

        int startZone;
        int endZone;
        startZone = firstRun ? 0 : changedZoneIndex;
        endZone = firstRun ? zones.size() : changedZoneIndex + 1;

        for (int z = startZone; z < endZone; z++) {
            // Decoding again drops the fills and outlines of earlier zones, so neighbouring zones
            // neither block nor colour each other.
            loadFloorBitmap();

            pixelCounts.clear();
            // This entry makes a size of 1 mean that no fill happened, and it is skipped when the
            // largest fill is picked.
            pixelCounts.put(unselectedColor, 1);

            float left = zones.get(z).bounds.left;
            float top = zones.get(z).bounds.top;
            float right = zones.get(z).bounds.right;
            float bottom = zones.get(z).bounds.bottom;

            // Orders the edges and clamps them: minX is the least of left, right and
            // maxSourceWidth, and maxX is the greatest of left, right and 0. Example: left 700 and
            // right 650 give minX 594 and maxX 700, and the maximum is cut to 594 below, so
            // nothing is scanned.
            float minX = (left < maxSourceWidth) ? left : maxSourceWidth;
            minX = (right < minX) ? right : minX;
            float maxX = (left > 0) ? left : 0;
            maxX = (right > maxX) ? right : maxX;

            float minY = (top < maxSourceHeight) ? top : maxSourceHeight;
            minY = (bottom < minY) ? bottom : minY;
            float maxY = (top > 0) ? top : 0;
            maxY = (bottom > maxY) ? bottom : maxY;

            // From here left/right hold the minimum x/y and top/bottom the maximum x/y
            left = minX;
            top = maxX;
            right = minY;
            bottom = maxY;


            // A negative minimum is raised to 0 and a maximum is cut to the clamp; the scan below
            // still checks each pixel against the bitmap size.
            if (left < 0)
                left = 0;
            if (right < 0)
                right = 0;
            if (top > maxSourceWidth)
                top = maxSourceWidth;
            if (bottom > maxSourceHeight)
                bottom = maxSourceHeight;

            Canvas canvas = new Canvas(floorBitmap);

            // The outline in unselectedColor differs from the background colour, so fills started
            // inside stop where it is drawn.
            outlinePaint.setColor(unselectedColor);
            canvas.drawRect(left, right, top, bottom, outlinePaint);


            // Each still-black pixel starts a new fill. Filled pixels now hold a random colour and
            // are passed over, so each separate black region inside the bounds is filled once.
            for (int x = (int) left; x < (int) top; x += sampleStep) {
                for (int y = (int) right; y < (int) bottom; y += sampleStep) {
                    if ((x < floorBitmap.getWidth()) && (y < floorBitmap.getHeight()))
                        if (backgroundColor == floorBitmap.getPixel(x, y))
                            new FloodFill().fill(floorBitmap, new Point(x, y), floorBitmap.getPixel(x, y), zones.get(z));
                }
            }

            // Cleared so that a seed is set only when a fill is chosen below.
            zones.get(z).seed = null;

            // No background pixel was found inside the bounds. The zone gets no path, and its
            // centroid falls back to the centre of its bounds so it can still be tapped; the
            // zones after it are filled as usual.
            if (pixelCounts.size() <= 1) {
                zones.get(z).seed = null;
                zones.get(z).path = null;
                float areaLeft = zones.get(z).bounds.left;
                float areaRight = zones.get(z).bounds.right;
                float areaTop = zones.get(z).bounds.top;
                float areaBottom = zones.get(z).bounds.bottom;
                zones.get(z).centroid = new MapPoint(areaLeft + (areaRight - areaLeft) / 2, areaTop + (areaBottom - areaTop) / 2);
                pixels.clear();
                continue;
            }

            // Picks the fill with the most pixels. Example: counts {outline: 1, A: 500, B: 40}
            // make A the selected key and its middle pixel the seed.
            int maxPixels = 0;
            for (Integer key : pixelCounts.keySet()) {
                if (key != unselectedColor && pixelCounts.get(key) > maxPixels) {
                    maxPixels = pixelCounts.get(key);
                    tmpPoint = seedPoints.get(key);
                    zones.get(z).seed = new PointF(tmpPoint.x, tmpPoint.y);
                    selectedColorKey = key;
                }
            }

            if (zones.get(z).seed == null) {
                Log.d(TAG, "### NULLLLLLL NULLLL");
            }

            // Keeps only this zone's records of the chosen fill and recolours them to the zone
            // colour, which buildZonePath matches on.
            Iterator<PixelRecord> it = pixels.iterator();
            while (it.hasNext()) {
                PixelRecord pix = it.next();
                if (pix.zoneName.equals(zones.get(z).zoneName)) {
                    if (pix.color != selectedColorKey)
                        it.remove();
                    else
                        pix.color = zones.get(z).color;
                }
            }

            buildZonePath(zones.get(z));

            // Cleared so records do not carry over into the next zone.
            pixels.clear();
        }
    }


    /**
     * Adds a 6 by 6 square in source coordinates around each kept pixel and sets the centroid to
     * the mean of those pixels in bitmap coordinates. Kept pixels have even x and y, so with
     * sourceToBitmapScale 2 neighbouring squares sit 4 apart and overlap into a solid shape.
     */
    private void buildZonePath(Zone zone) {
        zone.path = new Path();
        float xt = 0, yt = 0, ct = 0;
        for (int i = 0; i < pixels.size(); i++) {
            if (pixels.get(i).color == zone.color) {
                Point pt = new Point(pixels.get(i).x, pixels.get(i).y);
                int dt = 3;
                zone.path.addRect(pt.x * sourceToBitmapScale - dt, pt.y * sourceToBitmapScale - dt, pt.x * sourceToBitmapScale + dt, pt.y * sourceToBitmapScale + dt, Path.Direction.CW);
                xt += pt.x;
                yt += pt.y;
                ct++;
            }
        }
        zone.centroid = new MapPoint(xt / ct, yt / ct);
    }

    /**
     * Converts a raw bitmap point to view coordinates in place, going through source coordinates.
     */
    private void sourceToViewPoint(PointF point) {
        if (point == null) {
            return;
        }
        PointF viewPoint = sourceToViewCoord(point.x * sourceToBitmapScale, point.y * sourceToBitmapScale);
        point.x = viewPoint.x;
        point.y = viewPoint.y;
    }

    /**
     * Converts a view point to raw bitmap coordinates in place, the inverse of sourceToViewPoint.
     */
    private void viewToSourcePoint(PointF point) {
        if (point == null) {
            return;
        }
        PointF viewPoint = viewToSourceCoord(point.x, point.y);
        point.x = viewPoint.x / sourceToBitmapScale;
        point.y = viewPoint.y / sourceToBitmapScale;
    }


    /**
     * Maps the tap into bitmap coordinates, where centroids live, and toggles the nearest zone
     * within reach; a tap far from every centroid only redraws.
     */
    private void handleTap(MotionEvent motionEvent) {
        if (zones == null || zones.size() <= 0) {
            return;
        }
        PointF touch = new PointF(motionEvent.getX(), motionEvent.getY());
        viewToSourcePoint(touch);
        Zone tappedZone = findZoneAt(touch.x, touch.y);
        if (tappedZone != null) {
            if (!tappedZone.selected) {
                selectZone(tappedZone);
            } else {
                deselectZone(tappedZone);
            }
        }
        invalidate();
    }


    /**
     * Returns the zone with the nearest centroid among those within the touch radius, a limit that
     * shrinks as the image scale or zoom grows. Example: touchRadius 50, sourceToBitmapScale 2 and
     * zoom 1 give a limit of 25 for pxToDp of the distance. Zones without a centroid are skipped,
     * and the result is null when no zone is close enough.
     */
    private Zone findZoneAt(float x, float y) {
        float minDist = 100000000;
        Zone foundZone = null;
        for (Zone zone : zones) {
            if (zone.centroid == null) {
                continue;

            }
            float zc_x = zone.centroid.x;
            float zc_y = zone.centroid.y;

            double dist = Math.sqrt(Math.pow((zc_x - x), 2) + Math.pow((zc_y - y), 2));
            if (dist < minDist) {
                if (DisplayUtils.pxToDp(NeatoApplication.getAppContext(), (int) dist) < touchRadius / sourceToBitmapScale / getScale()) {
                    minDist = (float) dist;
                    foundZone = zone;
                }
            }
        }
        return foundZone;
    }


    public void setPersistentMapListener(ZonesPickerListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }


    /**
     * On failure floorBitmap is null, and only a log line marks it.
     */
    private void loadFloorBitmap() {
        floorBitmap = BitmapDecoder.decode(cacheFile,1);
        if (floorBitmap == null) {
            Log.d(TAG, "Cannot decode floor model bitmap, return...");
        }
    }

    /**
     * Always returns false, so the base view still gets every event for pan and zoom. The gesture
     * detector sees every event but reports true only for a single tap, which then toggles a zone.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isReady() || !isImageLoaded() || listener == null) {
            return false;
        }

        if (touchDisabled)
            return false;

        boolean didTap = gestureDetector.onTouchEvent(event);
        if (didTap) {
            handleTap(event);
            return false;
        }
        return false;
    }

    /**
     * Only a single tap counts as handled; other gestures keep the default false.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

    /**
     * The zone is picked besides those picked before: several zones can be picked.
     */
    private void selectZone(Zone zone) {
        zone.selected = true;
        // The listener receives a new Boundary built from the zone, with vertices and seed as
        // fractions.
        listener.onZoneSelected(zone.toPolygon());
        invalidate();
    }

    /**
     * anySelected stays false while several zones can be picked, so every zone not picked keeps
     * the pickable icon.
     */
    private void deselectZone(Zone zone) {
        anySelected = false;
        zone.selected = false;
        listener.onZoneDeselected(zone.toPolygon());
        invalidate();
    }

    /**
     * Loads a new map in two stages. A background task downloads the raw map through Glide into
     * cacheFile and decodes floorBitmap; then, on the main thread, the display image is downloaded
     * and set, which leads to onReady and onImageLoaded. A map with the same id as the current one
     * is ignored, and meanwhile the view is made nearly transparent and its boundaries are
     * cleared.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadMap(Robot robot, PersistentMap persistentMap) {
        if (map != null && map.getId().equalsIgnoreCase(persistentMap.getId())) {

            return;
        }

        setAlpha(0.01f);
        setBoundaries(null);
        anySelected = false;
        map = persistentMap;

        try {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] os) {

                    return loadRawMap((Void[])os);
                }

                @Override
                protected void onPostExecute(Object o) {

                    onMapLoaded((Void) o);
                }

                protected Void loadRawMap(Void... request) {

                    // get() blocks this background thread until the download finishes; on failure
                    // cacheFile and floorBitmap keep their earlier values and the error is only
                    // printed.
                    FutureTarget<File> rawMapFuture = Glide.with(NeatoApplication.getAppContext())
                            .downloadOnly()
                            .load(new GlideRequest(persistentMap.getRawMapUrl(), persistentMap.getId() + "_raw", null))

                            .submit();
                    try {
                        cacheFile = rawMapFuture.get();
                        floorBitmap = BitmapDecoder.decode(cacheFile,1);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    } catch (ExecutionException e1) {
                        e1.printStackTrace();
                    }

                    return null;
                }

                protected void onMapLoaded(Void result) {
                    super.onPostExecute(result);
                    // Without a raw bitmap no display image is loaded, since onReady reads
                    // floorBitmap.
                    if (floorBitmap == null)
                        return;

                    new GlideLoader().downloadImage(persistentMap.getUrl(), persistentMap.getId(), null, new Callback<Uri>() {
                        @Override
                        public void onSuccess(Uri result) {
                            super.onSuccess(result);
                            // Setting the image starts the base view's loading, which later calls
                            // onReady and onImageLoaded.
                            setImage(ImageSource.uri(result));
                        }

                        @Override
                        public void onError(String reason) {
                            super.onError(reason);
                        }
                    });


                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs once the display image size is known. It derives sourceToBitmapScale and builds zones
     * from boundaries set before the view was ready; floorBitmap must already be decoded, which
     * loadMap ensures before it sets the image.
     */
    @Override
    protected void onReady() {
        super.onReady();
        sourceWidth = getSWidth();
        sourceHeight = getSHeight();
        float bmapWidth = floorBitmap.getWidth();
        float srcWidth = getSWidth();
        sourceToBitmapScale = srcWidth / bmapWidth;
        if (boundaries != null && boundaries.size() > 0)
            updateZones(boundaries);
    }

    /**
     * Runs fillZones again over the zones already built, wrapped in the listener's start and
     * finish calls.
     */
    @Override
    protected void onImageLoaded() {
        super.onImageLoaded();
        if (listener != null)
            listener.onMapImageLoaded();
        if (boundaries != null) {
            if (listener != null)
                listener.onZonesUpdateStarted();
            fillZones(true, -1);
            if (listener != null)
                listener.onZonesUpdateFinished();
        }
    }


    /**
     * Draws over the base image in three layers: polyline boundaries first, then zone paths, then
     * pick icons.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isReady()) {
            return;
        }

        if (boundaries != null) {
            for (Boundary boundary : boundaries) {
                drawPolyline(boundary, canvas);
            }
        }


        // Draw zone polygons
        canvas.save();
        // The view position of the bitmap origin plus the zoom scale map source coordinates, in
        // which zone paths are built, onto the view.
        translation.x = 0;
        translation.y = 0;
        sourceToViewPoint(translation);
        canvas.translate(translation.x, translation.y);
        canvas.scale(getScale(), getScale(), 0, 0);

        for (Zone zone : zones) {
            if (zone.path != null) {
                // setColor also sets alpha from the colour, so setAlpha must come after it.
                zoneFillPaint.setColor(zone.color);
                zoneFillPaint.setAlpha(100);

                if (zone.selected) {
                    zoneFillPaint.setColor(selectedZoneColor);
                    zoneFillPaint.setAlpha(180);
                }
                canvas.drawPath(zone.path, zoneFillPaint);
            }
        }
        canvas.restore();

        // Draw zone pick icons
        zoneFillPaint.setAlpha(255);
        for (Zone zone : zones) {
            PointF viewZoneBoundsTopLeft = new PointF(zone.bounds.left, zone.bounds.top);
            PointF viewZoneBoundsBottomRight = new PointF(zone.bounds.right, zone.bounds.bottom);

            sourceToViewPoint(viewZoneBoundsTopLeft);
            sourceToViewPoint(viewZoneBoundsBottomRight);

            if (zone.centroid == null) {

                continue;
            }
            PointF c = new PointF(zone.centroid.x, zone.centroid.y);
            sourceToViewPoint(c);

            // Selected zones get the picked icon; unselected ones get the pickable icon unless
            // anySelected is set.
            if (!zone.selected) {
                if (anySelected) {
                    // Icons are centred horizontally and lifted by a third of their height above
                    // the centroid.
                    canvas.drawBitmap(notPickableIcon, c.x - notPickableIcon.getWidth() / 2.0f, c.y - notPickableIcon.getHeight() / 3.0f, zoneFillPaint);

                } else {
                    canvas.drawBitmap(pickIcon, c.x - pickIcon.getWidth() / 2.0f, c.y - pickIcon.getHeight() / 3.0f, zoneFillPaint);

                }
            } else {
                canvas.drawBitmap(pickedIcon, c.x - pickedIcon.getWidth() / 2.0f, c.y - pickedIcon.getHeight() / 3.0f, zoneFillPaint);
            }
        }

    }


    /**
     * Draws only boundaries of type "polyline" with at least two points, joining consecutive
     * points in grey. Points are fractions of the display image size; if the base view cannot map
     * a point yet, drawing stops there.
     */
    private void drawPolyline(Boundary boundary, Canvas canvas) {
        if (boundary == null || !boundary.getType().equals("polyline") || boundary.getPoints() == null || boundary.getPoints().size() <= 1) {
            return;
        }
        int boundaryColor = getResources()
                .getColor(R.color.map_boundary_color_grayed);


        boundaryPaint.setColor(boundaryColor);
        boundaryFillPaint.setColor(boundaryColor);


        MapPoint lastPt = null;
        PointF lastViewPt = null;
        for (MapPoint pt : boundary.getPoints()) {
            float x = sourceWidth * pt.x;
            float y = sourceHeight * pt.y;
            PointF viewPt = sourceToViewCoord(x, y);
            if (viewPt == null) {
                return;
            }
            boundaryPaint.setStrokeWidth(strokeWidth);
            if (lastPt != null) {
                canvas.drawLine(lastViewPt.x, lastViewPt.y, viewPt.x, viewPt.y, boundaryPaint);
            }
            lastPt = pt;
            lastViewPt = viewPt;
        }

    }


    /**
     * Inverse of the scaling in updateZones, turning bitmap pixels back into fractions. Example: x
     * 297 on a 594 px wide bitmap gives 0.5.
     */
    private MapPoint toNormalizedPoint(float x, float y) {
        return new MapPoint(x / floorBitmap.getWidth(), y / floorBitmap.getHeight());
    }


    /**
     * A rectangular zone in raw bitmap coordinates, with its filled path, seed, centroid and
     * selection state.
     */
    public class Zone {
        int color;
        Path path;
        PointF seed;
        RectF bounds;
        MapPoint centroid;

        public String zoneName;
        public String zoneId;

        public Zone() {
            path = new Path();
        }

        public boolean selected = false;

        /**
         * Builds a Boundary with the rectangle's four corners as fractions, in the order top-left,
         * top-right, bottom-right, bottom-left, and with the seed when one was found. The colour
         * drops alpha, so 0xFF61B56E becomes #61B56E.
         */
        public Boundary toPolygon() {
            Boundary p = new Boundary();
            p.setType("polygon");
            p.setColor(String.format("#%06X", (0xFFFFFF & color)));
            p.setActive(true);
            p.setId(zoneId);
            p.setName(zoneName);
            if (seed != null)
                p.setSeedPoint(ZonesPickerImageView.this.toNormalizedPoint(seed.x, seed.y));
            List<MapPoint> vertices = new ArrayList<>();
            vertices.add(ZonesPickerImageView.this.toNormalizedPoint(bounds.left, bounds.top));
            vertices.add(ZonesPickerImageView.this.toNormalizedPoint(bounds.right, bounds.top));
            vertices.add(ZonesPickerImageView.this.toNormalizedPoint(bounds.right, bounds.bottom));
            vertices.add(ZonesPickerImageView.this.toNormalizedPoint(bounds.left, bounds.bottom));
            p.setPoints(vertices);
            return p;
        }
    }


    /**
     * Scanline flood fill that writes its results into the view's pixels, pixelCounts and
     * seedPoints.
     */
    public class FloodFill {

        /**
         * Replaces the connected area of targetColor around pt with one random opaque colour. Each
         * queued point is walked left to the start of its run, then the run is filled rightward
         * while the rows above and below are checked. A point is queued only where a matching
         * stretch begins, so the queue grows per stretch rather than per pixel.
         */
        public void fill(Bitmap bitmap, Point pt, int targetColor, Zone zone) {

            Random rand = new Random();
            int replacementColor = Color.argb(255,rand.nextInt(256),rand.nextInt(256),rand.nextInt(256));

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Queue<Point> queue = new LinkedList<Point>();
            PointF seedPoint = new PointF();
            List<PointF> zonePoints = new ArrayList<>();

            int matched = 0;
            // If the random colour equals the target, nothing is filled, and a count of 0 with
            // seed (0, 0) is stored.
            if (targetColor != replacementColor) {
                do {
                    int x = pt.x;
                    int y = pt.y;
                    while (x > 0 && bitmap.getPixel(x - 1, y) == targetColor) {
                        x--;
                    }
                    boolean spanUp = false;
                    boolean spanDown = false;

                    while (x < width && bitmap.getPixel(x, y) == targetColor) {
                        bitmap.setPixel(x, y, replacementColor);
                        zonePoints.add(new PointF(x, y));
                        PixelRecord rec = new PixelRecord();
                        rec.zoneName = zone.zoneName;
                        rec.x = x;
                        rec.y = y;
                        rec.color = replacementColor;
                        // Only pixels with both coordinates even are recorded, one pixel in four,
                        // which keeps the pixels list and the path small.
                        if (rec.x % 2 == 0 && rec.y % 2 == 0)
                            pixels.add(rec);
                        matched++;

                        // spanUp stays true along a matching stretch of the row above, so only its
                        // first pixel is queued; a non-matching pixel resets it for the next
                        // stretch, and spanDown does the same for the row below.
                        if (!spanUp && y > 0 && bitmap.getPixel(x, y - 1) == targetColor) {
                            queue.add(new Point(x, y - 1));
                            spanUp = true;
                        } else if (spanUp && y > 0 && bitmap.getPixel(x, y - 1) != targetColor) {
                            spanUp = false;
                        }
                        if (!spanDown && y < height - 1 && bitmap.getPixel(x, y + 1) == targetColor) {
                            queue.add(new Point(x, y + 1));
                            spanDown = true;
                        } else if (spanDown && y < height - 1 && bitmap.getPixel(x, y + 1) != targetColor) {
                            spanDown = false;
                        }

                        x++;
                    }
                }
                while ((pt = queue.poll()) != null);
            }


            if (zonePoints.size() > 0) {
                // The middle pixel in fill order becomes the seed, so the seed is always one of
                // the filled pixels.
                int idx = zonePoints.size() / 2;
                seedPoint.x = zonePoints.get(idx).x;
                seedPoint.y = zonePoints.get(idx).y;
            }
            zonePoints.clear();

            // Results are keyed by fill colour, which fillZones uses to pick the largest fill.
            pixelCounts.put(replacementColor, matched);
            seedPoints.put(replacementColor, new PointF(seedPoint.x, seedPoint.y));
        }
    }


}
