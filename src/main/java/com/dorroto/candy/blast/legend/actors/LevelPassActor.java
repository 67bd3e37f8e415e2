/*
 * Builds the level-complete panel and plays a star reward sequence whose length follows the
 * level's star count. The constructor lays out a spinning glow, a title, three star slots, next,
 * retry and menu buttons, a promo row, and three burst stars stacked at screen centre. show()
 * resets the burst stars, hides the buttons, saves the level id under "currLevel" in preferences,
 * then chains up to three animations. Each burst star grows, pauses and shrinks into its slot, and
 * its final run callback either starts the next star or calls showButtons(). setLevel must be
 * called before show(), because show, showButtons and onClick all read level.
 */
package com.dorroto.candy.blast.legend.actors;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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

// 过关后的界面
public final class LevelPassActor extends ModalGroup implements ButtonCallback{	

	/**
	 * Set at the end of the constructor, so it points at the most recently built panel.
	 */
	public static LevelPassActor instance;
	private TextureCache assets = TextureCache.getInstance();
	/**
	 * Taken from MainGame when the field is initialised, so MainGame.instance must already exist
	 * when this panel is built.
	 */
	private Preferences prefs = MainGame.instance.getPreferences();	

	private TextureRegion background = assets.getRegion("levelbg");
	
	private IconAdRow promoBar;	
	
	/**
	 * Target slots: the burst stars fly to the centre, left and right slots and take on each
	 * slot's scale and tilt.
	 */
	Image centerStar;
	private Image leftStar;	
	Image rightStar;	
	private IconAdView retryButton;
	private IconAdView menuButton;
	private IconAdView nextButton;
	
	LevelConfig level;
	
	/**
	 * Hidden and put back at screen centre each time the panel is shown; one of them is animated
	 * for each earned star.
	 */
	private Image burstStar1;
	Image burstStar2;
	Image burstStar3;
	
	
	
	
	
	public LevelPassActor() {
		
		setSize(GameConfig.width, GameConfig.height);
		
		setOrigin(Align.center);	
		
		//背景光效
		Image guang = new Image(assets.getRegion("guang"));
		guang.setOrigin(Align.center);
		guang.setPosition(GameConfig.width / 2, GameConfig.height / 2 + 200, Align.center);
		addActor(guang);
		// Turns 30 degrees every 0.5 s without end, which is one full turn every 6 seconds.
		guang.addAction(forever(Actions.rotateBy(30, 0.5f)));
		
		//ui部分
		Image goodjobtitle = new Image(assets.getRegion("goodjobtitle"));		
		goodjobtitle.setPosition(GameConfig.width / 2, GameConfig.height / 2 + 20, Align.center);
		addActor(goodjobtitle);
		
		centerStar = new Image(assets.getRegion("tstar1"));
		centerStar.setOrigin(Align.center);
		centerStar.setPosition(GameConfig.width / 2, goodjobtitle.getTop() + 30, Align.center);
		addActor(centerStar);
		
		leftStar = new Image(assets.getRegion("tstar1"));
		leftStar.setOrigin(Align.center);
		leftStar.setScale(0.8f);
		leftStar.setRotation(25f);
		// Left slot is smaller and tilted 25 degrees, centred 60 units left of the centre slot's
		// left edge and 15 units below its centre; the right slot mirrors it.
		leftStar.setPosition(centerStar.getX() - 60, centerStar.getY(Align.center) - 15, Align.center);
		addActor(leftStar);
		
		rightStar = new Image(assets.getRegion("tstar1"));
		rightStar.setOrigin(Align.center);
		rightStar.setScale(0.8f);
		rightStar.setRotation(-25f);
		rightStar.setPosition(centerStar.getRight() + 60, centerStar.getY(Align.center) - 15, Align.center);
		addActor(rightStar);
		
		retryButton = new IconAdView(assets.getRegion("retrybutton"), "retrybtn", SoundPaths.button);
		retryButton.setTapListener(this);
		retryButton.setPosition(GameConfig.width / 2, goodjobtitle.getY() + 110, Align.center);
		addActor(retryButton);
		
		menuButton = new IconAdView(assets.getRegion("mainbutton"), "menubtn", SoundPaths.button);
		menuButton.setTapListener(this);
		// Menu is centred 70 units left of retry's left edge and next 70 units past retry's right
		// edge, all on retry's row 110 units above the title's bottom.
		menuButton.setPosition(retryButton.getX() - 70, retryButton.getY(Align.center), Align.center);
		addActor(menuButton);
		
		nextButton = new IconAdView(assets.getRegion("nextbutton"), "playbtn", SoundPaths.button);
		nextButton.setTapListener(this);
		nextButton.setPosition(retryButton.getX() + retryButton.getWidth() + 70, retryButton.getY(Align.center), Align.center);
		addActor(nextButton);
		
		promoBar = new IconAdRow(2, "gamepass", 50);
		promoBar.setPosition(GameConfig.width / 2, goodjobtitle.getY() - 70, Align.center);
		addActor(promoBar);
		
		
		
		// The burst stars are added last, so they are drawn above the slots and buttons.
		burstStar1 = new Image(assets.getRegion("tstar"));
		burstStar1.setOrigin(Align.center);		
		burstStar1.setPosition(GameConfig.width / 2, GameConfig.height/ 2, Align.center);
		addActor(burstStar1);
		
		burstStar2 = new Image(assets.getRegion("tstar"));
		burstStar2.setOrigin(Align.center);		
		burstStar2.setPosition(GameConfig.width / 2, GameConfig.height/ 2, Align.center);
		addActor(burstStar2);
		
		burstStar3 = new Image(assets.getRegion("tstar"));
		burstStar3.setOrigin(Align.center);		
		burstStar3.setPosition(GameConfig.width / 2, GameConfig.height/ 2, Align.center);
		addActor(burstStar3);
		
		instance = this;
	}
	
	/**
	 * Rotation and position are reset here because the previous animation left the burst stars
	 * sitting in their slots and tilted.
	 */
	@Override
	public void show() {		
		promoBar.refresh();
		super.show();
		MainGame.instance.hideBanner();
		MainGame.instance.hideAds();
		
		burstStar1.setRotation(0);
		burstStar2.setRotation(0);
		burstStar3.setRotation(0);
		
		
		burstStar1.setPosition(GameConfig.width / 2, GameConfig.height/ 2, Align.center);
		burstStar2.setPosition(GameConfig.width / 2, GameConfig.height/ 2, Align.center);
		burstStar3.setPosition(GameConfig.width / 2, GameConfig.height/ 2, Align.center);
		
		burstStar1.setVisible(false);
		burstStar2.setVisible(false);
		burstStar3.setVisible(false);
		
		
		
		nextButton.setVisible(false);
		menuButton.setVisible(false);
		retryButton.setVisible(false);
		
		// Records the level id and flushes at once, before any animation runs.
		prefs.putInteger("currLevel", level.getLevelId()).flush();
		
		// With zero stars no animation runs and the buttons appear at once. Otherwise each step
		// plays the star sound and checks the count before going on: with 2 stars, star 1 flies
		// left, star 2 flies to the centre, then getStars() < 3 is true, so showButtons runs and
		// star 3 stays hidden.
		if (level.getStars() <= 0) {
			
			showButtons();
			
		} else {
		
			SoundManager.getInstance().playSound(SoundPaths.star);
			
			// Each burst turns visible, grows to 3x over 0.3 s with pow5 easing and holds 0.2 s,
			// then in 0.2 s shrinks to its slot's scale, tilts and moves its bottom-left corner
			// onto the slot's; the slot coordinates are read when this action is built.
			burstStar1.addAction(sequence(visible(true), scaleTo(3.0f, 3.0f, 0.3f, Interpolation.pow5), delay(0.2f), 
					
					parallel(scaleTo(0.8f,  0.8f,  0.2f), rotateTo(25.0f, 0.2f), moveTo(leftStar.getX(), leftStar.getY(), 0.2f)),
					
					run(new Runnable()
					{
												
						@Override
						public void run()
						{				
							
							if (level.getStars() < 2) {
								
								showButtons();
								
							} else {
								
								SoundManager.getInstance().playSound(SoundPaths.star);
								
								// The second star has no rotateTo: it keeps the rotation of 0 set
								// in show() and returns to scale 1 to match the upright centre
								// slot.
								burstStar2.addAction(sequence(visible(true), scaleTo(3.0f, 3.0f, 0.3f, Interpolation.pow5), delay(0.2f), 
										
										parallel(scaleTo(1.0f,  1.0f,  0.2f),  moveTo(centerStar.getX(), centerStar.getY(), 0.2f)),
										
										Actions.run(new Runnable()
										{
																	
											@Override
											public void run()
											{				
												
												if (level.getStars() < 3) {
													
													showButtons();
													
												} else {
													
													SoundManager.getInstance().playSound(SoundPaths.star);
													
													burstStar3.addAction(sequence(visible(true), scaleTo(3.0f, 3.0f, 0.3f, Interpolation.pow5), delay(0.2f), 
															
															parallel(scaleTo(0.8f,  0.8f,  0.2f), rotateTo(-25.0f, 0.2f), moveTo(rightStar.getX(), rightStar.getY(), 0.2f)),
															
															Actions.run(new Runnable()
															{
																						
																@Override
																public void run()
																{				
																	
																	showButtons();
																	
																}
															})
															
															));
												}
						
											}
										})
										
										));
											
							}

						}
					})
					
					));
			
		}
		
	}
	
	/**
	 * Same full-screen background as the other panels: tinted with this group's colour, alpha
	 * multiplied by parentAlpha, on a stage that must be a GameStage.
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
	 * Each branch hides the panel before it acts: next advances through GameScreen, menu opens
	 * level select at this level's id, and retry restarts.
	 */
	@Override
	public void onClick(AdIdProvider target) {
		if (nextButton == target) {
			
			this.hide();
			GameScreen.instance.nextLevel();
		
		}
		
		if (menuButton == target) {
			
			this.hide();
			MainGame.instance.setScreen(new LevelSelectScreen(level.getLevelId()));
			
		}
		if (retryButton == target) {			
			
			this.hide();
			GameScreen.instance.restart();
			
		}
		
	}
	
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
	 * Reached once per show(), either from the zero-star path or from the last star callback that
	 * runs. Next appears after 0.2 s, retry after 0.4 s and menu after 0.6 s; level 4 and above
	 * also request an interstitial, level 3 does not.
	 */
	void showButtons() {
		
		nextButton.addAction(sequence(delay(0.2f), visible(true)));		
		retryButton.addAction(sequence(delay(0.4f), visible(true)));
		menuButton.addAction(sequence(delay(0.6f), visible(true)));		
		
		//第3关以后显示插页广告
		if (level.getLevelId() > 3)
			MainGame.instance.showInterstitialAd();

	}

}
