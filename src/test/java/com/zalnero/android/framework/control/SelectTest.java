/*
 * Checks FeatureSelect and HotSpotSelect, controls that on a tap pick the feature or graphic under
 * it from the topmost layer hit, highlight it on the base graphics layer and tell an
 * OnFeatureSelectedListener. Heard turns each callback into a string so whole call sequences can
 * be compared. The expected sequences show each change reported as a cancel of the previous
 * selection ("cancel -" when there was none) followed by a select of the new one, and a tap on
 * empty map ending in "select -". The first test stacks a graphics layer over a grouped feature
 * layer; the second uses hot spot layers, one nested in a group that is then reported as the
 * layer.
 */
package com.zalnero.android.framework.control;

import static com.zalnero.android.framework.control.GeometryMathTest.line;
import static com.zalnero.android.framework.control.GeometryMathTest.p;
import static com.zalnero.android.framework.control.TestMaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;

import com.zalnero.android.core.map.Feature;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.symbol.SimpleMarkerSymbol;
import com.zalnero.android.core.table.GeoSqliteFeatureTable;
import com.zalnero.android.framework.map.MapViewHelper;
import com.zalnero.android.map.FeatureLayer;
import com.zalnero.android.map.GraphicsLayer;
import com.zalnero.android.map.GroupLayer;
import com.zalnero.android.map.HotSpotLayer;
import com.zalnero.android.map.Layer;
import com.zalnero.android.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectTest {

	/** Records "cancel <layer id> <feature ids>" and "select <layer id> <feature ids>". */
	static class Heard implements OnFeatureSelectedListener {
		final List<String> calls = new ArrayList<String>();

		static String describe(Layer layer, List<Feature> features) {
			// A null layer prints as "-" and null features as no ids, which is how "select -" and
			// "cancel -" arise.
			String s = layer == null ? "-" : String.valueOf(layer.getId());
			for (Feature f : features == null ? new ArrayList<Feature>() : features) {
				s += " " + f.getId();
			}
			return s;
		}

		public void onSelect(Layer layer, List<Feature> features) {
			calls.add("select " + describe(layer, features));
		}

		public void onSelectCancel(Layer layer, List<Feature> features) {
			calls.add("cancel " + describe(layer, features));
		}
	}

	MapView map = TestMaps.newMap();
	Heard heard = new Heard();

	Graphic[] highlights() {
		// A 400-pixel tolerance around the centre covers the whole 400 x 400 view, so this returns
		// every highlight drawn.
		return TestMaps.drawn(map, 200, 200, 400).toArray(new Graphic[0]);
	}

	@Test
	public void selectsFeaturesAndGraphicsOnTheTopmostLayerAndHighlightsThem() {
		GeoSqliteFeatureTable table = new GeoSqliteFeatureTable();
		// The line runs from map (-100, 0) to (100, 0), screen x 100 to 300 along y 200; it
		// becomes feature 1, as the expected calls show.
		table.addFeature(line(-100, 0, 100, 0), null);
		FeatureLayer features = new FeatureLayer(table);
		GroupLayer group = new GroupLayer();
		group.addLayer(features);
		map.addLayer(group);
		GraphicsLayer graphics = new GraphicsLayer();
		SimpleMarkerSymbol red = new SimpleMarkerSymbol(Color.RED, 10, SimpleMarkerSymbol.STYLE.CIRCLE);
		// Map (100, 0) is screen (300, 200), exactly the line's right end, so a tap there hits
		// both layers.
		int g = graphics.addGraphic(new Graphic(p(100, 0), red));
		graphics.setSelectionColor(0x8000FF00);
		map.addLayer(graphics);
		FeatureSelect select = new FeatureSelect();
		new MapViewHelper(map).addControl(select);
		select.setOnFeatureSelectedListener(heard);
		String f = String.valueOf(features.getId());
		String gl = String.valueOf(graphics.getId());

		tap(map, 200, 380); // empty map, nothing selected: nothing happens
		tap(map, 150, 200);
		// Tapping the already selected feature again must add no callbacks.
		tap(map, 150, 200); // the same again: nothing changes
		// The feature highlight uses the feature layer's own selection symbol object.
		assertSame(features.getSelectionSymbol(), highlights()[0].getSymbol());
		tap(map, 300, 200); // the graphic lies over the feature's end, on the upper layer
		assertEquals(Arrays.asList("cancel -", "select " + f + " 1", "cancel " + f + " 1", "select " + gl + " " + g),
				heard.calls);
		assertEquals(1, highlights().length);
		// The graphic's highlight takes the layer's selection colour while the original red symbol
		// stays unchanged, so the highlight is drawn with a separate symbol.
		assertEquals(0x8000FF00, highlights()[0].getSymbol().getColor());
		assertEquals(Color.RED, red.getColor());

		// Screen (200, 380) is map (0, -180), where nothing lies, so the selection is cleared.
		tap(map, 200, 380);
		assertEquals("select -", heard.calls.get(heard.calls.size() - 1));
		assertEquals(0, highlights().length);

		// A selection made in code is highlighted like one made by a tap.
		select.selectFeature(features, table.getFeature(1));
		assertEquals(1, highlights().length);
		// Disabling the control clears the highlight and reports an empty selection.
		select.setEnabled(false);
		assertEquals(0, highlights().length);
		assertEquals("select -", heard.calls.get(heard.calls.size() - 1));
	}

	@Test
	public void selectsHotSpotsAlsoInsideAGroup() {
		HotSpotLayer spots = new HotSpotLayer();
		// Under TestMaps' mapping a sits at screen (100, 200), c at (200, 300) and b, in the
		// grouped layer, at (300, 200).
		Graphic a = new Graphic(p(-100, 0), null);
		Graphic c = new Graphic(p(0, -100), null);
		spots.addHotSpot(a);
		spots.addHotSpot(c);
		HotSpotLayer inner = new HotSpotLayer();
		Graphic b = new Graphic(p(100, 0), null);
		inner.addHotSpot(b);
		GroupLayer group = new GroupLayer();
		group.addLayer(inner);
		map.addLayer(spots);
		map.addLayer(group);
		HotSpotSelect select = new HotSpotSelect();
		new MapViewHelper(map).addControl(select);
		final List<Feature> picked = new ArrayList<Feature>();
		select.setOnFeatureSelectedListener(new OnFeatureSelectedListener() {
			public void onSelect(Layer layer, List<Feature> features) {
				heard.onSelect(layer, features);
				picked.add(features == null ? null : features.get(0));
			}

			public void onSelectCancel(Layer layer, List<Feature> features) {
				heard.onSelectCancel(layer, features);
			}
		});

		tap(map, 100, 200);
		tap(map, 200, 300);
		tap(map, 300, 200);
		tap(map, 200, 380);
		tap(map, 200, 380); // nothing selected any more: nothing happens
		// The final null comes from the "select -" call, whose feature list is null.
		assertEquals(Arrays.asList(a, c, b, null), picked);
		String s = String.valueOf(spots.getId());
		String g = String.valueOf(group.getId());
		// Ids 0 and 1 are the spots' positions in their layer; b is reported with the group's id,
		// not the inner layer's, and id 0.
		assertEquals(Arrays.asList("cancel -", "select " + s + " 0", "cancel " + s + " 0", "select " + s + " 1",
				"cancel " + s + " 1", "select " + g + " 0", "cancel " + g + " 0", "select -"), heard.calls);
	}
}
