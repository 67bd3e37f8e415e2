package com.dorroto.candy.blast.legend.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.mivinia.common.assets.TextureCache;

/**
 * A barrier image from one paths/layoutN line. Its ranges of path indexes (inclusive) say how the
 * balls there are layered: type 1 draws them above the barrier, type 2 under it, where they are
 * also shielded from shots.
 */
public final class ZoneActor extends Image {
	private Array<int[]> ranges = new Array<int[]>();

	public ZoneActor(String name) {
		super(TextureCache.getInstance().getRegion(name));
		setName(name);
		setOrigin(Align.center);
	}

	public void addRange(int start, int end, int type) {
		ranges.add(new int[] { start, end, type });
	}

	private boolean contains(int index, int type) {
		for (int[] r : ranges) {
			if (r[2] == type && index >= r[0] && index <= r[1]) return true;
		}
		return false;
	}

	public boolean containsType1(int index) {
		return contains(index, 1);
	}

	public boolean containsType2(int index) {
		return contains(index, 2);
	}

	/**
	 * Whether path point i (in root coordinates) lies on the barrier, rotation included.
	 */
	private boolean covers(Group root, Array<Array<Float>> path, int i) {
		Vector2 v = root.localToDescendantCoordinates(this, new Vector2(path.get(i).get(0), path.get(i).get(1)));
		return v.x >= 0 && v.y >= 0 && v.x < getWidth() && v.y < getHeight();
	}

	/**
	 * Logs the path indexes where the path enters and leaves the barrier, to help set the ranges.
	 */
	public void reportCrossings(Group root, Array<Array<Float>> path) {
		boolean inside = false;
		for (int i = 0; i < path.size; i++) {
			if (covers(root, path, i) != inside) {
				inside = !inside;
				Gdx.app.log("ZoneActor", getName() + (inside ? " entered at " : " left at ") + i);
			}
		}
	}

	public boolean overlapsEntry(Group root, Array<Array<Float>> path) {
		for (int i = 0; i < path.size; i++) {
			if (covers(root, path, i)) return true;
		}
		return false;
	}
}
