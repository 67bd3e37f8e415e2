/*
 * Horizontal scroll pane over a table of pages that snaps to a page once the user stops scrolling.
 * act marks a snap as pending while panning, dragging or flinging. On the first frame after that
 * movement ends, it picks a page next to the current one and centres it through scrollToPage.
 * scrollToPage then tells the PageListener.
 */
package com.mivinia.common.widget;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

public final class PagedScrollPane extends ScrollPane {
	private Table table;

	private PageListener pageListener;

	private boolean pendingSnap = false;

	private int currentIndex = 0;

	public PagedScrollPane(Table actor, PageListener pageListener) {
		super(actor);
		table = actor;
		this.pageListener = pageListener;
	}

	public void addPage(Actor actor) {
		table.add(actor).expandY().fillY();
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// Once the user stops scrolling, snap to the nearest page
		if (pendingSnap && !isPanning() && !isDragging() && !isFlinging()) {
			pendingSnap = false;

			final float paneWidth = getWidth();
			final float scrollX = getScrollX();
			final float maxX = getMaxX();

			// At either end of the scroll range the pane stays at the edge, and the edge page becomes
			// the current one.
			if (scrollX >= maxX || scrollX <= 0) {
				scrollToPage(scrollX <= 0 ? 0 : table.getChildren().size - 1, true);
				return;
			}

			final Array<Actor> pages = table.getChildren();
			// Moves at most one page per snap, with a tolerance of 30 either side of the current
			// page's centred position. Example: endPos 720 and scrollX 800 go to the next page,
			// scrollX 700 stays.
			float closest = currentIndex;
			float endPos = MathUtils.clamp(pages.get(currentIndex).getX()
				- (paneWidth - pages.get(currentIndex).getWidth()) / 2, 0, maxX);

			float tolerance = 30;
			if (scrollX > endPos + tolerance) {
				closest++;
			}
			if (scrollX < endPos - tolerance) {
				closest--;
			}

			scrollToPage((int) closest, true);
		} else if (isPanning() || isDragging() || isFlinging()) {
			pendingSnap = true;
		}
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);

		if (table != null) {
			// Each page cell takes the pane's width, so one page fills the view.
			for (Cell<?> c : table.getCells()) {
				c.width(width);
			}

			table.invalidate();
		}
	}

	public void clearSpacing(float width) {
		if (table != null) {
			table.defaults().space(0.0f);
			for (Cell<?> c : table.getCells()) {
				c.space(0.0F);
			}

			table.invalidate();
		}
	}

	public void scrollToPage(int pageIndex, boolean instant) {
		final float paneWidth = getWidth();

		final Array<Actor> pages = table.getChildren();
		// Clamping keeps requests out of range, such as closest reaching -1, on the first or last
		// page.
		final int index = MathUtils.clamp(pageIndex, 0, pages.size - 1);

		// Centres the page: its x minus half the width left over. Example: a 720-wide page at x
		// 1440 in a 720-wide pane gives 1440.
		setScrollX(pages.get(index).getX() - (paneWidth - pages.get(index).getWidth()) / 2);

		if (instant) {
			// With instant set, the drawn position jumps straight to the target instead of
			// animating there.
			updateVisualScroll();
		}

		currentIndex = index;

		if (pageListener != null) {
			pageListener.onPageSelected(currentIndex);
		}
	}
}
