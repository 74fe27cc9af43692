/*
 * Turns an on-screen size in pixels into a map-unit Envelope centred on a map point, multiplying
 * each side by the resolution.
 */
package com.zalnero.android.framework.geometry;

import com.zalnero.android.core.geometry.Envelope;
import com.zalnero.android.core.geometry.Point;

public class GeometryHelper {
    /**
     * 根据分辨率、地物屏幕尺寸以及地物中心点位置，构建地物的Envelop。
     * @param resolution 当前分辨率。
     * @param geometryWidth 地物的屏幕宽度。
     * @param geometryHeight 地物的屏幕高度。
     * @param geometryCentrePoint 地物中心点地图坐标。
     * @return 地物外包Envelop。
     */
    public static Envelope createEnvelope(double resolution, float geometryWidth, float geometryHeight, Point geometryCentrePoint) {

        // Example: resolution 2 and a 100 x 50 px feature centred at (1000, 500) give 200 x 100
        // map units and the envelope 900, 450 to 1100, 550.
        double width = geometryWidth * resolution;
        double height = geometryHeight * resolution;

        double centrePointWorldX = geometryCentrePoint.getX();
        double centrePointWorldY = geometryCentrePoint.getY();

        return new Envelope(
                centrePointWorldX - width / 2,
                centrePointWorldY - height * 0.5,
                centrePointWorldX + width / 2,
                centrePointWorldY + height * 0.5);
    }
}
