/*
 * Builds the full-screen failure panel: a title, three decorative star images, menu and retry
 * buttons and a promo row, all placed relative to the title. show() refreshes the promo row, hides
 * the banner and other ads, and reveals the two buttons one after the other; hide() brings the
 * banner back and preloads ads. The panel is the tap listener for both buttons, and onClick sends
 * a tap either to GameScreen.instance.restart() or to a new LevelSelectScreen built from the level
 * given through setLevel.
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

public final class GameOverActor extends ModalGroup implements ButtonCallback {  
	
    /**
     * Set at the end of the constructor, so it points at the most recently built panel; building
     * another one replaces it.
     */
    public static GameOverActor instance;
	private TextureCache assets = TextureCache.getInstance();	
	/**
	 * Looked up once when the panel is built and stretched over the whole screen in drawOverlay.
	 */
	private TextureRegion background = assets.getRegion("levelbg");
	
	/**
	 * Read only when the menu button is tapped, to pass its id to the level-select screen;
	 * setLevel must be called before that tap or getLevelId() is called on null.
	 */
	private LevelConfig level;
	
	private IconAdView retryButton;
	private IconAdView menuButton;
	private IconAdRow promoBar;
	
	
	public GameOverActor() {		
		setSize(GameConfig.width, GameConfig.height);
		
		setOrigin(Align.center);		
		
		Image failedtitle = new Image(assets.getRegion("failedtitle"));
		failedtitle.setPosition(GameConfig.width / 2, GameConfig.height / 2 + 20, Align.center);
		addActor(failedtitle);
		
		Image star1 = new Image(assets.getRegion("tstar1"));
		star1.setOrigin(Align.center);
		// The middle star sits 30 units above the title's top edge, and the side stars are placed
		// from its bounds, so it must be positioned first.
		star1.setPosition(GameConfig.width / 2, failedtitle.getTop() + 30, Align.center);
		addActor(star1);
		
		Image star2 = new Image(assets.getRegion("tstar1"));
		star2.setOrigin(Align.center);
		star2.setScale(0.8f);
		star2.setRotation(25f);
		// The left star is smaller and tilted 25 degrees, centred 60 units left of the middle
		// star's left edge and 15 units below its centre; star3 mirrors this on the right.
		star2.setPosition(star1.getX() - 60, star1.getY(Align.center) - 15, Align.center);
		addActor(star2);
		
		Image star3 = new Image(assets.getRegion("tstar1"));
		star3.setOrigin(Align.center);
		star3.setScale(0.8f);
		star3.setRotation(-25f);
		star3.setPosition(star1.getRight() + 60, star1.getY(Align.center) - 15, Align.center);
		addActor(star3);
		
		menuButton = new IconAdView(assets.getRegion("mainbutton"), "menubtn", SoundPaths.button);
		menuButton.setTapListener(this);
		
		retryButton = new IconAdView(assets.getRegion("retrybutton"), "retrybtn", SoundPaths.button);
		retryButton.setTapListener(this);
	
		menuButton.setPosition(GameConfig.width / 2 - 65, failedtitle.getY() + 120, Align.center);
		// Both buttons share a row 120 units above the title's bottom edge; retry's centre is 80
		// units past the menu button's right edge.
		retryButton.setPosition(menuButton.getX() + menuButton.getWidth() + 80, failedtitle.getY() + 120, Align.center);
		addActor(menuButton);
		addActor(retryButton);
		
		promoBar = new IconAdRow(2, "gameover", 50);
		promoBar.setPosition(GameConfig.width / 2, failedtitle.getY() - 70, Align.center);
		addActor(promoBar);
		
		instance = this;
	}
	
	/**
	 * The buttons are hidden and given new delay actions on every opening, so the menu button
	 * appears after 0.2 s and retry after 0.4 s each time the panel is shown.
	 */
	@Override
	public void show() {		
		promoBar.refresh();
		super.show();
		MainGame.instance.hideBanner();
		MainGame.instance.hideAds();
		
		menuButton.setVisible(false);		
		retryButton.setVisible(false);
		
		menuButton.addAction(sequence(delay(0.2f), visible(true)));
		retryButton.addAction(sequence(delay(0.4f), visible(true)));
	}
	
	/**
	 * Undoes what show() did to the ads: the banner comes back and ads are preloaded.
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
	 * Draws the background after the parent's overlay, tinted with this group's colour and with
	 * alpha multiplied by parentAlpha; the stage is cast to GameStage, so the panel must sit on
	 * one.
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
	 * Each branch hides the panel before it changes the game state.
	 */
	@Override
	public void onClick(AdIdProvider target) {
		if (retryButton == target) {		
			
			this.hide();
			GameScreen.instance.restart();
			
		}
		if (menuButton == target) {
			
			this.hide();
			MainGame.instance.setScreen(new LevelSelectScreen(level.getLevelId()));
		
		}
	}
}
