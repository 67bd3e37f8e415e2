package com.dorroto.candy.blast.legend.actors;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.mivinia.common.widget.AdIdProvider;

public final class ToolItemActor extends Group implements AdIdProvider{
	
	private Image addBtn;
	private Label toolsCount;	
	private Image unlockDesc;
	private Image lockedIcon;	
	private Preferences prefs;
	public String toolName;



	
	/**
	 * The count is read from the preference "tools_" + toolName and defaults to 0 when absent. A
	 * zero count shows only the locked icon and hides the count, the add button and the
	 * description.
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
			addBtn.setVisible(true);
			unlockDesc.setVisible(true);		
		}		
	}

	@Override
	public String getAdId() {
		
		return "ItemActor";
		
	}

}
