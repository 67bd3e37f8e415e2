/*
 * Shows a timed revive offer over a dimmed background, with a countdown, a revive button backed by
 * a rewarded ad, and a close button. show() resets the timer to 6 seconds and adds a per-frame
 * action that lowers it and shows the whole seconds left. Once the timer drops below 1, the action
 * hides the panel and asks GameScreen for the lose dialog. The closed flag links the paths: a
 * successful ad or the close button sets it, and the countdown action then ends without showing
 * the dialog. setLevelIndex supplies the number appended to the logged event name.
 */
package com.dorroto.candy.blast.legend.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.MainGame;
import com.mivinia.common.GameConfig;
import com.mivinia.common.Utils;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.callback.ArgCallback;
import com.mivinia.common.input.ButtonCallback;
import com.mivinia.common.label.NumberLabel;
import com.mivinia.common.widget.AdIdProvider;
import com.mivinia.common.widget.GameStage;
import com.mivinia.common.widget.IconAdView;
import com.mivinia.common.widget.ModalGroup;
import com.dorroto.candy.blast.legend.sound.SoundPaths;
import com.dorroto.candy.blast.legend.gameplay.GameScreen;

public final class ReviveActor extends ModalGroup implements ButtonCallback  {
	
	public static ReviveActor instance;
	/**
	 * Appended to the event name logged after a successful revive ad; set through setLevelIndex.
	 */
	int levelIndex;
	
	private TextureCache assets = TextureCache.getInstance();
	
	private TextureRegion background;
	
	private IconAdView reviveButton;
	private IconAdView closeButton;	
	
	NumberLabel countdownLabel;

	//倒计时 关闭不再弹出 广告是否播放的操作
	float countdown = 5f;
	/**
	 * Set when the offer ends by ad or by the close button; the countdown action then finishes
	 * without acting.
	 */
	boolean closed = false;
	boolean adPending;

	
	public ReviveActor() {		
		setSize(GameConfig.width, GameConfig.height);
		
		setOrigin(Align.center);		
		
		background = assets.getRegion("shadowbg");
		


		Image di = Utils.getImage("fuhuo-di");
		di.setPosition(GameConfig.width / 2, GameConfig.height / 2, Align.center);
		addActor(di);
		
		
		//倒计时效果
		countdownLabel = new NumberLabel("r");
		// The countdown label is centred 160 units left of the base image's right edge and 120
		// units below its top.
		countdownLabel.setPosition(di.getRight() - 160, di.getTop() - 120, Align.center);
		addActor(countdownLabel);
		
		
		
		// Built without a sound argument, unlike the close button.
		reviveButton = new IconAdView(assets.getRegion("free-anniu"), "mianfeifuhuo");
		reviveButton.setPosition(GameConfig.width / 2,  GameConfig.height / 2 - 60, Align.center);
		reviveButton.setTapListener(this);
		addActor(reviveButton);
		
		closeButton = new IconAdView(assets.getRegion("guanbi-anniu"), "close", SoundPaths.button);
		closeButton.setTapListener(this);
		// The close button's top-right corner sits on the base image's right edge, 20 units above
		// its top.
		closeButton.setPosition(di.getX(Align.right), di.getY(Align.top) + 20, Align.topRight);
		addActor(closeButton);
	
		instance = this;
	}
	
	
	public void setLevelIndex(int i) {
		levelIndex = i;
		
	}
	
	/**
	 * The action returns false to keep running. Example: from 6, after 0.5 s the timer is 5.5 and
	 * the label shows 5; once it falls below 1 the action hides the panel, shows the lose dialog
	 * and returns true, which removes it. If closed is already true, it returns true on its next
	 * frame and changes nothing.
	 */
	@Override
	public void show() {
		super.show();
		
		// Ads are preloaded as soon as the offer opens, and again when it closes.
		MainGame.instance.preloadAds();
		
		//刷新数据
		closed = false;
		countdown = 6f;
		
		addAction(new Action() {

			@Override
			public boolean act (float delta) {
				if (!closed) {
					countdown -= delta;

					//关闭提示框
					if (countdown < 1) {
						ReviveActor.this.hide();
						GameScreen.instance.showLoseDialog();
						
					} else {
						//倒计时显示，并不断更新
						countdownLabel.setValue((int)countdown);
						return false;
					}
				}
				return true;
			}
		});
	}
	
	@Override
	public void hide() {
		super.hide();
		MainGame.instance.preloadAds();

	}
	
	
	@Override
	protected void drawOverlay(Batch batch, float parentAlpha) {
		super.drawOverlay(batch, parentAlpha);
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		GameStage stage = (GameStage)getStage();
		//背景图绘制要覆盖整个屏幕，需要考虑gamestage上下左右的margin
		batch.draw(background, -stage.getLeftMargin(), -stage.getBottomMargin(), stage.getFullWidth(), stage.getFullHeight());
	}
	
	
	/**
	 * The reward callback may run later. Only a true result hides the panel, revives, sets closed
	 * and logs an event; with levelIndex 12 the event is "reviveLevelAd12". After a false result
	 * the panel and the countdown carry on as before.
	 */
	@Override
	public void onClick(final AdIdProvider target) {
		if (target == reviveButton) {
			
			final ReviveActor self = this;
			
			MainGame.instance.showRewardAd("revive", new ArgCallback() {
				
				@Override
				public void call(Object arg) {
					
					if ((Boolean)arg) {
						
						self.hide();
						GameScreen.instance.revive();
						closed = true;
						
						MainGame.instance.logEvent("reviveLevelAd" + self.levelIndex);
					}

					adPending = false;
					
				}
			});
			
		} else if (target == closeButton) {
			
			// Set before hide() so the countdown action ends instead of later timing out and
			// showing the lose dialog again.
			closed = true;
			this.hide();
			GameScreen.instance.showLoseDialog();
			
		}
		
	}

}
