/*
 * Holds the HexTable in a FrameLayout inflated from hex_view, together with overlay views: two
 * selection handles, an insertion marker and a cursor view. The constructor gives the table this
 * container, and the table calls back with pixel points in its own coordinates. Overlays are
 * placed by setting FrameLayout margins. Both handles share one HexViewTouchListener.
 */
package tuba.tools.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import tuba.tools.R;

public class HexView extends FrameLayout {

    public static final String className = HexView.class.getName();

    HexTable table;
    private View leftMarker, rightMarker, cursorView;

    public HexView(Context context) {
        this(context, null);
    }

    public HexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        inflate(context, R.layout.hex_view, this);
        table = (HexTable) findViewById(R.id.hex_table);
        table.setContainer(this);
        leftMarker = findViewById(R.id.left_marker);

        HexViewTouchListener hvtl = new HexViewTouchListener(this);
        leftMarker.setOnTouchListener(hvtl);
        rightMarker = findViewById(R.id.right_marker);
        rightMarker.setOnTouchListener(hvtl);
        cursorView = findViewById(R.id.cursor);
        cursorView.setBackgroundColor(0x550000FF);
    }

    public void hidePositionMarker() {
        View marker = findViewById(R.id.pos_marker);
        marker.setVisibility(View.GONE);
    }

    /**
     * Centres the marker on offset.x using its current width, which is 0 before the first layout,
     * then redraws the table.
     */
    public void showPositionMarker(Point offset) {
        View marker = findViewById(R.id.pos_marker);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) marker.getLayoutParams();

        if (lp != null) {
            lp.topMargin = offset.y;
            lp.leftMargin = offset.x - marker.getWidth() / 2;
        }

        marker.setVisibility(View.VISIBLE);
        marker.setLayoutParams(lp);
        table.invalidate();
    }

    /**
     * The left handle's right edge goes to p1.x and the right handle's left edge to p2.x; a null
     * point hides that handle.
     */
    public void showMarkers(Point p1, Point p2) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        if (p1 != null) {
            FrameLayout.LayoutParams lp = (LayoutParams) leftMarker.getLayoutParams();
            leftMarker.setVisibility(View.VISIBLE);

            if (lp != null) {
                lp.topMargin = p1.y;
                lp.leftMargin = p1.x - leftMarker.getWidth();
                leftMarker.setLayoutParams(lp);
            }
        } else {
            leftMarker.setVisibility(View.GONE);
        }

        if (p2 != null) {
            FrameLayout.LayoutParams lp = (LayoutParams) rightMarker.getLayoutParams();
            rightMarker.setVisibility(View.VISIBLE);

            if (lp != null) {
                lp.topMargin = p2.y;
                lp.leftMargin = p2.x;
                rightMarker.setLayoutParams(lp);
            }
        } else {
            rightMarker.setVisibility(View.GONE);
        }
    }

    public void hideMarkers() {
        findViewById(R.id.left_marker).setVisibility(View.GONE);
        findViewById(R.id.right_marker).setVisibility(View.GONE);
    }

    public View getCursor() {
        return cursorView;
    }

    /**
     * Clicks are registered on the inner table rather than on this layout.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        table.setOnClickListener(onClickListener);
    }
}
