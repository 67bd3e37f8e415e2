/*
 * Level selection: eight swipeable pages of three by three level buttons cover levels 1 to 72,
 * with one dot per page marking the current page. The screen also holds a back button, a coin
 * counter, a reward-ad button and a gem shop dialog. Unlocked buttons show their number and open a
 * GameScreen for their level, while locked ones show a lock image and ignore touches. Back or
 * Escape closes an open shop first and otherwise goes to the menu. Shortly after construction, the
 * pager scrolls to the page holding the start level.
 */
package com.dorroto.candy.blast.legend.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.MainGame;
import com.mivinia.common.label.NumberLabel;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.callback.ArgCallback;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.input.ButtonCallback;
import com.mivinia.common.widget.AdIdProvider;
import com.mivinia.common.widget.BaseScreen;
import com.mivinia.common.widget.GameStage;
import com.mivinia.common.widget.IconAdView;
import com.mivinia.common.widget.PageListener;
import com.mivinia.common.widget.PagedScrollPane;
import com.dorroto.candy.blast.legend.actors.BallSelector;
import com.dorroto.candy.blast.legend.actors.CoinCounter;
import com.dorroto.candy.blast.legend.actors.GemShopPanel;
import com.dorroto.candy.blast.legend.actors.TipLabel;
import com.dorroto.candy.blast.legend.level.LevelConfig;
import com.dorroto.candy.blast.legend.level.LevelManager;
import com.dorroto.candy.blast.legend.sound.SoundPaths;

@SuppressWarnings("rawtypes")
public final class LevelSelectScreen extends BaseScreen implements ButtonCallback, PageListener {
	public static LevelSelectScreen instance;
	private TextureCache atlas = TextureCache.getInstance();
	PagedScrollPane pager;
	GameStage stage;
	GemShopPanel rewardDialog;
	private IconAdView backButton;
	CoinCounter coinsLabel;
	IconAdView watchTvButton;
	/**
	 * One dot per page, indexed the same as the eight pages built below and updated in
	 * onPageSelected.
	 */
	private BallSelector[] pageDots=new BallSelector[8];
	Preferences prefs = MainGame.instance.getPreferences();
	public LevelSelectScreen(final int startLevel) {
		final LevelSelectScreen screen = this;
		this.stage = new GameStage() {
			@Override
			public boolean keyDown(int keycode) {
                // Escape and Back. An open reward dialog is closed first;
                // otherwise the menu is shown.
                if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {                   
                    if (screen.rewardDialog != null && screen.rewardDialog.isVisible()) {
                        screen.rewardDialog.hide();
                        return true;
                    }
                    MainGame.instance.setScreen(MenuScreen.instance);
                    return true;
                }
                return super.keyDown(keycode);
			}
		};
		this.stage.addOverlayImage("levelbg");
		// Ratio of full screen height to stage height, used to scale the back button.
		float scale = this.stage.getFullHeight() / this.stage.getHeight();
		Table content = (new Table()).pad(0.0F, this.stage.getLeftMargin(), 0.0F, this.stage.getLeftMargin());
		this.pager = new PagedScrollPane(content, this);
		this.pager.setSize(this.stage.getFullWidth(), this.stage.getFullHeight());
		this.pager.setFlingTime(0.1F);
		this.pager.clearSpacing(0.0F);
		// The pager spans the full screen, so it is shifted back by the margins, while the table's
		// side padding keeps page content inside the stage.
		this.pager.setPosition(-this.stage.getLeftMargin(), -this.stage.getBottomMargin());
		this.pager.setScrollbarsOnTop(false);
		// The level number runs on across pages: page 0 holds 1 to 9 and page 1 holds 10 to 18.
		int i = 1;
		for(int j=0;j<8;j++){
			Table itemTable=(new Table()).pad(0.0F, 0.0F, 0.0F, 0.0F);
			itemTable.defaults().pad(20.0F, 20.0F, 0.0F, 20.0F);
			itemTable.setBackground(new TextureRegionDrawable(this.atlas.getRegion("levelselectbg")));
			for(int row = 0; row < 3; ++row) {
				itemTable.row();
				for(int col = 0; col < 3; ++col) {
					LevelConfig levelConfig = LevelManager.getInstance().getLevel(i);
					// The button image reflects earned stars, for example star3, unless the level
					// is locked.
					String bgName = "star" + levelConfig.getStars();
					if (levelConfig.isLocked()) {
						bgName="lockbg";
					}
					final IconAdView levelButton=new IconAdView(bgName,"",SoundPaths.button);
					if (levelConfig.isLocked()) {
						levelButton.setTouchable(Touchable.disabled);
					} else {
						NumberLabel numberLabel = new NumberLabel("ln");
						numberLabel.setValue(i);
						numberLabel.setTouchable(Touchable.disabled);
						// The number is centred on the button, raised by 7.
						numberLabel.setPosition(levelButton.getWidth() / 2.0F, levelButton.getHeight() / 2.0F + 7.0F, Align.center);
						levelButton.addActor(numberLabel);
						
						this.stage.wrapActor(levelButton).addPressFeedback();
						// A final copy of the loop counter, so each listener opens its own level
						// rather than the counter's final value.
						final int levelId = i;
						levelButton.setTapListener(new ButtonCallback() {
							public void onClick(AdIdProvider source) {
								MainGame.instance.setScreen(new GameScreen(levelId));
							}
						});
					}

					++i;
					itemTable.add(levelButton);
				}
			}
			this.pager.addPage(itemTable);
			this.pageDots[j] = new BallSelector();
			// The dots sit 60 apart starting at 140, so page 7's dot is at 560.
			this.pageDots[j].setPosition(140 + 60 * j, 200.0F);
			this.stage.addActor(this.pageDots[j]);
		}
		this.stage.addActor(this.pager);
		this.pageDots[0].setSelected(true);
		this.rewardDialog = new GemShopPanel();
		// Closing the shop refreshes the coin count. The ad button is shown only if a reward ad is
		// ready.
		this.rewardDialog.setCloseListener(new Callback() {
			public void onDone() {
				screen.coinsLabel.updateCount();
				MainGame.instance.showAds();
				if (!MainGame.instance.isAdReady()) {
					screen.watchTvButton.setVisible(false);
				} else {
					screen.watchTvButton.setVisible(true);
				}
			}
		});
		this.stage.addActor(this.rewardDialog);
		this.backButton = new IconAdView(this.atlas.getRegion("backbutton"), "backBtn", SoundPaths.button);
		this.backButton.setScale(scale);
		// The button's top edge sits 20 below the stage's top edge, margin included.
		this.backButton.setPosition(100.0F - this.stage.getLeftMargin(), this.stage.getHeight() + this.stage.getBottomMargin() - 20.0F, Align.top);
		this.backButton.setTapListener(this);
		this.stage.addActor(this.backButton);
		this.coinsLabel = new CoinCounter(this.rewardDialog, true);
		this.coinsLabel.setName("coinsGroup");
		// Right-aligned 50 in from the right edge, at the back button's vertical centre.
		this.coinsLabel.setPosition(
				this.stage.getRightEdge() - 50.0F, 
				this.backButton.getY(Align.center), Align.right);
		this.stage.addActor(this.coinsLabel);
		this.watchTvButton = new IconAdView(this.atlas.getRegion("kanguanggao"), "watchTvBtn");
		this.watchTvButton.setOrigin(Align.center);
		this.watchTvButton.setTapListener(this);
		this.watchTvButton.setPosition(this.coinsLabel.getRight() + 150.0F, this.backButton.getY(Align.center), Align.center);
		this.stage.addActor(this.watchTvButton);
		// The ad button and coin counter start hidden.
		this.watchTvButton.setVisible(false);
		this.coinsLabel.setVisible(false);
		// The scroll is delayed 0.1 s after construction. Start level 10 scrolls to page (10-1)/9
		// = 1, and level 9 to page 0.
		this.stage.addAction(Actions.delay(0.1F, Actions.run(new Runnable() {
			public void run() {
				screen.pager.scrollToPage((startLevel - 1) / 9, true);
			}
		})));
		instance = this;
	}

	@Override
	public void onPageSelected(int page) {
		// Exactly one dot is selected: the one matching the new page.
		for(int i=0;i<8;i++){
			if (page == i) {
				this.pageDots[i].setSelected(true);
			} else {
				this.pageDots[i].setSelected(false);
			}
		}
	}

	public void show() {
		super.show();
		InputMultiplexer multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(this.stage);
		Gdx.input.setInputProcessor(multiplexer);
		Gdx.input.setCatchBackKey(true);
		// Ads are hidden and then shown again.
		MainGame.instance.hideAds();
		MainGame.instance.showAds();
		MainGame.instance.preloadAds();
	}



	public void render(float delta) {
		super.render(delta);
		// Unlike GameScreen, this screen acts before drawing.
		this.stage.act();
		this.stage.draw();
	}

	public void onClick(AdIdProvider button) {
		if ("watchTvBtn".equals(button.getAdId())) {
			final LevelSelectScreen screen = this;
			// A true result grants 100 coins, saved immediately. The ad button is hidden whatever
			// the result.
			MainGame.instance.showRewardAd("shop", new ArgCallback() {
				@Override
				public void call(Object result) {
					if ((Boolean) result) {
						screen.prefs.putInteger("coins", screen.prefs.getInteger("coins", 0) + 100).flush();
						TipLabel.showTip("Reward 100 Coins!", screen.stage.getRoot());
						screen.coinsLabel.updateCount();
					}

					screen.watchTvButton.setVisible(false);

				}
			});
		} else if ("shopBtn".equals(button.getAdId())) {
			this.rewardDialog.show();
		} else if ("backBtn".equals(button.getAdId())) {
			MainGame.instance.setScreen(MenuScreen.instance);
		}
	}

}
