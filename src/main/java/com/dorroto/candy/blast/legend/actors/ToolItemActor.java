/*
 * Shows one tool's slot, with badges that follow the count stored in preferences under "tools_"
 * plus the tool name. The constructor stacks the tool image, a lock icon, a count background with
 * a number label over it, and an add badge, then turns off touch on every child and puts one click
 * listener on the group. refresh() reads the count again and chooses which badges show. getAdId
 * returns the same id for every instance.
 */
package com.dorroto.candy.blast.legend.actors;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.MainGame;
import com.mivinia.common.Utils;
import com.mivinia.common.assets.FontCache;
import com.mivinia.common.input.ButtonCallback;
import com.mivinia.common.input.ClickFeedbackListener;
import com.mivinia.common.widget.AdIdProvider;

public final class ToolItemActor extends Group implements AdIdProvider{
	
	private Image addBtn;
	private Label toolsCount;	
	private Image unlockDesc;
	private Image lockedIcon;	
	private Preferences prefs;
	public String toolName;

	/**
	 * The tool's own image (region named as the tool) sets the size; the children take no touches,
	 * so a tap lands on this group and reaches the callback with it.
	 */
	public ToolItemActor(String toolName, ButtonCallback callback) {
		this.toolName = toolName;
		this.prefs = MainGame.instance.getPreferences();
		Image icon = Utils.getImage(toolName);
		addActor(icon);
		setSize(icon.getWidth(), icon.getHeight());
		lockedIcon = Utils.getImage("toollock");
		lockedIcon.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
		addActor(lockedIcon);
		unlockDesc = Utils.getImage("toolcountbg");
		unlockDesc.setPosition(getWidth(), 0, Align.bottomRight);
		addActor(unlockDesc);
		// The label takes the count background's size and centres its text, so the number sits in
		// the middle of that image.
		toolsCount = new Label("0", new Label.LabelStyle(FontCache.getInstance().getFont("fnt/shuzi-ziti.fnt"), Color.WHITE));
		toolsCount.setFontScale(0.6f);
		toolsCount.setSize(unlockDesc.getWidth(), unlockDesc.getHeight());
		toolsCount.setAlignment(Align.center);
		toolsCount.setPosition(unlockDesc.getX(), unlockDesc.getY());
		addActor(toolsCount);
		addBtn = Utils.getImage("tooladd");
		addBtn.setPosition(getWidth(), getHeight(), Align.topRight);
		addActor(addBtn);
		// Must stay after the last addActor, or a child added later would still take touches.
		for (int i = 0; i < getChildren().size; i++) {
			getChildren().get(i).setTouchable(Touchable.disabled);
		}
		addListener(new ClickFeedbackListener(this, callback, null));
		refresh();
	}

	/**
	 * Three cases by stored count: 0 shows only the lock; 1 to 9 shows the number on its
	 * background; 10 or more shows the number and the add badge, without the background. With
	 * count 12, the first check shows addBtn and the second hides the lock and shows the number.
	 * The zero check runs second, so it overrides whatever the first check set.
	 */
	public void refresh() {	
		toolsCount.setText(""+ prefs.getInteger("tools_" + toolName, 0));
		if (prefs.getInteger("tools_" + toolName, 0) >= 10){
			addBtn.setVisible(true);
			unlockDesc.setVisible(false);
		} else {
			addBtn.setVisible(false);
			unlockDesc.setVisible(true);
		}
		if (prefs.getInteger("tools_" + toolName, 0) == 0) {
			lockedIcon.setVisible(true);
			toolsCount.setVisible(false);
			addBtn.setVisible(false);
			unlockDesc.setVisible(false);					
		} else {
			lockedIcon.setVisible(false);
			toolsCount.setVisible(true);
		}		
	}

	@Override
	public String getAdId() {
		
		return "ItemActor";
		
	}

}
