/*
 * Reads four coordinate extras and an stype flag from the launching intent and writes start, end
 * and the rounded straight-line distance into three text views. The collector is created at the
 * end of onCreate and stopped in onDestroy, so it lives exactly as long as the screen.
 */
package com.test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.autonavi.tbt.CellInfoCollector;
import com.cysazo.mefans.R;

import java.math.BigDecimal;

/**
 * Stand-in for the map navigation screen (the map and routing engine are not rebuilt here): it
 * shows the route's start, its end and the straight-line distance between them, and keeps the
 * cell-info collector running while it is open.
 */
public class GPSNaviActivity extends Activity {
    private CellInfoCollector mCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_navi);
        double startLat = getIntent().getDoubleExtra("NaviLatLng", 0);
        double startLong = getIntent().getDoubleExtra("NaviLong", 0);
        double endLat = getIntent().getDoubleExtra("endlat", 0);
        double endLong = getIntent().getDoubleExtra("endlong", 0);
        ((TextView) findViewById(R.id.navi_start)).setText("起点：" + startLat + "," + startLong);
        ((TextView) findViewById(R.id.navi_end)).setText("终点：" + endLat + "," + endLong);
        ((TextView) findViewById(R.id.navi_distance)).setText("直线距离：" + distance(startLat, startLong, endLat, endLong) + "km"
                + ("1".equals(getIntent().getStringExtra("stype")) ? "（实时导航）" : "（模拟导航）"));
        mCell = new CellInfoCollector(this);
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy so the collector started in onCreate does not outlive the
        // activity.
        mCell.stop();
        super.onDestroy();
    }

    /**
     * 两点间的球面距离，保留两位小数
     */
    static double distance(double lat1, double long1, double lat2, double long2) {
        double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
        // Spherical law of cosines: the central angle in radians times 6371 gives km, matching the
        // km suffix the caller adds. Math.min caps a rounding result just above 1, so identical
        // points give 0 instead of NaN from acos. Example: 30.657,104.071 to 30.657,104.081 gives
        // about 0.956, rounded half-up to 0.96.
        double s = Math.acos(Math.min(1.0, Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b)
                * Math.cos(Math.toRadians(long2 - long1)))) * 6371;
        return new BigDecimal(s).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
