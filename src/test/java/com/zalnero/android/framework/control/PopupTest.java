/*
 * Checks Popup, which draws a bubble of text, background and two image buttons as graphics on the
 * map's base layer and routes taps on each part to its own listener. Native graphics mode gives
 * real bitmaps and text measurement, which the size checks rely on. The test expects nothing to be
 * drawn before a position is set, the background to be stretched to fit long text, hiding to clear
 * the symbols while keeping the graphics, showing again to restore the same size, and a popup with
 * only text to draw a TextSymbol that goes when the text is emptied.
 */
package com.zalnero.android.framework.control;

import static com.zalnero.android.framework.control.GeometryMathTest.p;
import static com.zalnero.android.framework.control.TestMaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.symbol.PictureMarkerSymbol;
import com.zalnero.android.core.symbol.TextSymbol;
import com.zalnero.android.framework.map.MapViewHelper;
import com.zalnero.android.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupTest {
	final List<String> clicks = new ArrayList<String>();

	OnGraphicClickedListener click(final String name) {
		return new OnGraphicClickedListener() {
			public boolean onClick(Graphic graphic) {
				// List.add returns true, so each listener reports the click as handled.
				return clicks.add(name);
			}
		};
	}

	/** Taps the centre of the picture that a graphic's symbol draws. */
	static void tapDrawn(MapView map, Graphic g) {
		PictureMarkerSymbol symbol = (PictureMarkerSymbol) g.getSymbol();
		com.zalnero.android.core.geometry.Point s = map.toScreenPoint((com.zalnero.android.core.geometry.Point) g.getGeometry());
		// The picture is drawn offset from its anchor point, so the tap adds the symbol's offset
		// to the anchor's screen position to land on the picture's centre.
		tap(map, (float) s.getX() + symbol.getOffsetX(), (float) s.getY() + symbol.getOffsetY());
	}

	@Test
	public void drawsABubbleWithButtonsAndRoutesTapsOnThem() {
		MapView map = TestMaps.newMap();
		Popup popup = new Popup();
		new MapViewHelper(map).addControl(popup);
		popup.setOnClickListener(click("body"));
		popup.setText("a label longer than its background");
		popup.setBackground(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
		popup.setLeftImageButton(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888), click("left"));
		popup.setRightImageButton(Bitmap.createBitmap(24, 50, Bitmap.Config.ARGB_8888), click("right"));
		popup.setVisible(true);
		tap(map, 200, 190); // no position yet: nothing is drawn or hit
		assertTrue(clicks.isEmpty());

		popup.setPosition(p(0, 0));
		// Screen (200, 200) is map (0, 0) under TestMaps' mapping; the test relies on the layer
		// returning body, left button and right button in that order.
		int[] ids = map.getBaseGraphicsLayer().getGraphicIds(200, 200, 0);
		Graphic body = map.getBaseGraphicsLayer().getGraphic(ids[0]);
		Bitmap grown = ((PictureMarkerSymbol) body.getSymbol()).getBitmap();
		// The background is only 40 pixels wide, so a width over 100 shows the bubble was widened
		// to fit the text.
		assertTrue(grown.getWidth() > 100);
		tapDrawn(map, body);
		tapDrawn(map, map.getBaseGraphicsLayer().getGraphic(ids[1]));
		tapDrawn(map, map.getBaseGraphicsLayer().getGraphic(ids[2]));
		// Screen (200, 300) is map (0, -100), below the popup, so this tap must hit nothing and
		// leave exactly three clicks.
		tap(map, 200, 300);
		assertEquals(java.util.Arrays.asList("body", "left", "right"), clicks);

		popup.setVisible(false);
		// A hidden popup keeps its graphics but with null symbols, so the ids stay valid for the
		// later checks.
		assertNull(map.getBaseGraphicsLayer().getGraphic(ids[0]).getSymbol());
		tap(map, 200, 190);
		assertEquals(3, clicks.size());
		popup.setPosition(p(0, 0)); // hidden: nothing is drawn
		assertNull(map.getBaseGraphicsLayer().getGraphic(ids[0]).getSymbol());
		popup.setVisible(true);
		// Showing again is expected to redraw at the width reached before hiding.
		assertEquals(grown.getWidth(), ((PictureMarkerSymbol) map.getBaseGraphicsLayer().getGraphic(ids[0]).getSymbol())
				.getBitmap().getWidth());

		Popup label = new Popup();
		new MapViewHelper(map).addControl(label);
		label.setPosition(p(100, 100));
		label.setText("text alone");
		label.setVisible(true);
		// Screen (300, 100) is map (100, 100), where the label was placed; tolerance 0 means an
		// exact hit.
		Graphic text = TestMaps.drawn(map, 300, 100, 0).get(0);
		assertTrue(text.getSymbol() instanceof TextSymbol);
		label.setText(""); // no background: the text goes
		assertNull(map.getBaseGraphicsLayer().getGraphic((int) text.getId()).getSymbol());
	}
}
