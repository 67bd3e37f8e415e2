/*
 * Builds the pause panel: a title, a row of play, retry and main buttons around a centred retry
 * button, and a promo row, drawn over a full-screen background. show() and hide() swap the banner
 * and ads the same way as the other panels, and show() staggers the three buttons' appearance.
 * onClick resumes sounds and the game for play, stops all sounds and opens level select for main,
 * and restarts for retry. Only the main and retry branches call hide() here.
 */
package com.dorroto.candy.blast.legend.actors;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.MainGame;
import com.mivinia.common.GameConfig;
import com.mivinia.common.assets.SoundManager;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.input.ButtonCallback;
import com.mivinia.common.widget.AdIdProvider;
import com.mivinia.common.widget.GameStage;
import com.mivinia.common.widget.IconAdRow;
import com.mivinia.common.widget.IconAdView;
import com.mivinia.common.widget.ModalGroup;
import com.dorroto.candy.blast.legend.sound.SoundPaths;
import com.dorroto.candy.blast.legend.gameplay.GameScreen;
import com.dorroto.candy.blast.legend.gameplay.LevelSelectScreen;
import com.dorroto.candy.blast.legend.level.LevelConfig;

public final class PauseActor extends ModalGroup implements ButtonCallback {
	
    /**
     * Set at the end of the constructor, so it points at the most recently built panel.
     */
    public static PauseActor instance;
	private TextureCache assets = TextureCache.getInstance();
	
	private TextureRegion background = assets.getRegion("levelbg");
	
	/**
	 * Read only in the main-button branch; setLevel must be called before that tap.
	 */
	private LevelConfig level;
	
	private IconAdView retryButton;
	private IconAdView playButton;
	private IconAdView mainButton;	
	private IconAdRow promoBar;
	
	

	public PauseActor() {
		
		
		setSize(GameConfig.width, GameConfig.height);
		
		setOrigin(Align.center);

		//ui部分
		Image pasuedtitle = new Image(assets.getRegion("pasuedtitle"));		
		pasuedtitle.setPosition(GameConfig.width / 2, GameConfig.height / 2 + 20, Align.center);
		addActor(pasuedtitle);
		
		retryButton = new IconAdView(assets.getRegion("retrybutton"), "retrybtn", SoundPaths.button);
		retryButton.setTapListener(this);
		retryButton.setPosition(GameConfig.width / 2, pasuedtitle.getY() + 110, Align.center);
		addActor(retryButton);
		
		playButton = new IconAdView(assets.getRegion("playbutton"), "playbtn", SoundPaths.button);
		playButton.setTapListener(this);
		// Play's right edge sits 10 units left of retry and main's left edge 10 units right of
		// retry, which leaves a 10-unit gap on each side of the centred retry button.
		playButton.setPosition(retryButton.getX() - 10, retryButton.getY(Align.center), Align.right);
		addActor(playButton);
		
		mainButton = new IconAdView(assets.getRegion("mainbutton"), "mainbtn", SoundPaths.button);
		mainButton.setTapListener(this);
		mainButton.setPosition(retryButton.getRight() + 10, retryButton.getY(Align.center), Align.left);
		addActor(mainButton);
		
		promoBar = new IconAdRow(2, "pause", 50);
		promoBar.setPosition(GameConfig.width / 2, pasuedtitle.getY() - 70, Align.center);
		addActor(promoBar);
	
		
		instance = this;
	}
	
	
	/**
	 * Delay actions are added anew on each show, so play, retry and main appear 0.2, 0.4 and 0.6 s
	 * after the panel opens.
	 */
	@Override
	public void show() {		
		promoBar.refresh();
		super.show();
		MainGame.instance.hideBanner();
		MainGame.instance.hideAds();
		playButton.setVisible(false);		
		retryButton.setVisible(false);
		mainButton.setVisible(false);
		
		playButton.addAction(sequence(delay(0.2f), visible(true)));
		retryButton.addAction(sequence(delay(0.4f), visible(true)));
		mainButton.addAction(sequence(delay(0.6f), visible(true)));
	}
	
	
	/**
	 * Restores the banner and preloads ads, undoing what show() did.
	 */
	@Override
	public void hide() {
		super.hide();
		MainGame.instance.showBanner();
		MainGame.instance.preloadAds();
	}
	
	
	public void setLevel(LevelConfig level) {
		this.level = level;
	}
	
	/**
	 * Same full-screen background drawing as the other panels; the stage must be a GameStage.
	 */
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
	 * Each check compares the tap with a different button, so one tap takes at most one branch.
	 * Play resumes sounds before the game and does not hide the panel here; main hides the panel
	 * and stops every sound before it switches screens.
	 */
	@Override
	public void onClick(AdIdProvider target) {
		if (target == playButton) {
			
			SoundManager.getInstance().resumeSounds();
			GameScreen.instance.resumeGame();
			
		}
		if (mainButton == target) {
			
			this.hide();
			
			SoundManager.getInstance().stopAllSounds();
			
			MainGame.instance.setScreen(new LevelSelectScreen(level.getLevelId()));
			
		}
		if (retryButton == target) {			
			
			this.hide();
			GameScreen.instance.restart();
			
		}
	}

}
