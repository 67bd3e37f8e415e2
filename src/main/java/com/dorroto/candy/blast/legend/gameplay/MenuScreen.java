/*
 * Builds the main menu. The constructor loads saved level progress and sound settings, loads the
 * music and effects, and starts the background track. It then lays out an animated title, the
 * start, more-games, sound and music buttons and a promo row, and may show a full-screen ad on
 * visits after the first. show() hands input back to the stage and resyncs the toggle icons each
 * time the screen appears, render() advances and draws the stage, and onClick() routes taps by ad
 * ID or by button identity.
 */
package com.dorroto.candy.blast.legend.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.MainGame;
import com.mivinia.common.Utils;
import com.mivinia.common.assets.SoundManager;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.input.ButtonCallback;
import com.mivinia.common.widget.AdIdProvider;
import com.mivinia.common.widget.BaseScreen;
import com.mivinia.common.widget.GameStage;
import com.mivinia.common.widget.IconAdRow;
import com.mivinia.common.widget.IconAdView;
import com.dorroto.candy.blast.legend.sound.BgMusic;
import com.dorroto.candy.blast.legend.sound.SoundPaths;
import com.dorroto.candy.blast.legend.level.LevelManager;

/**
 * 开始界面
 */
public final class MenuScreen extends BaseScreen implements ButtonCallback {

    /**
     * Set only as the last step of the constructor, so it still holds the previous menu, or null,
     * while a new one is being built.
     */
    public static MenuScreen instance;

    /**
     * 舞台
     */
    private GameStage stage;

    /**
     * 开始按钮
     */
    private IconAdView startButton;

    /**
     * 资源缓存
     */
    private TextureCache atlas;

    private IconAdRow promoBar;

    private Preferences prefs;

    private TextureRegion soundOnIcon;
    private TextureRegion soundOffIcon;
    private TextureRegion musicOnIcon;
    private TextureRegion musicOffIcon;

    private IconAdView soundButton;

    private IconAdView musicButton;

    public MenuScreen() {

        atlas = TextureCache.getInstance();
        this.prefs = MainGame.instance.getPreferences();
        LevelManager.getInstance();
        // Fills every level config's stars, best score and lock flag from preferences before any
        // screen reads them.
        LevelManager.load();
        // Both settings default to on when no preference has been stored yet.
        SoundManager.getInstance().setSoundOn(prefs.getBoolean("SoundOn", true));
        SoundManager.getInstance().setMusicOn(prefs.getBoolean("MusicOn", true));
        SoundManager.getInstance().loadMusic(new String[]{BgMusic.bgMusic});

        SoundManager.getInstance().loadSounds(
                SoundPaths.arrow, SoundPaths.back, SoundPaths.bomb, SoundPaths.button, SoundPaths.rainbowBall,
                SoundPaths.change, SoundPaths.combo1, SoundPaths.combo2, SoundPaths.combo3, SoundPaths.combo4, SoundPaths.combo5,
                SoundPaths.gameOver, SoundPaths.gamePass, SoundPaths.lightning, SoundPaths.rolling, SoundPaths.star,
                SoundPaths.stoneClose, SoundPaths.path, SoundPaths.prop, SoundPaths.rewardCoin, SoundPaths.shoot,
                SoundPaths.slow, SoundPaths.fortune
        );
        stage = new GameStage();
        stage.prepareExit(true, null, new Callback() {
            @Override
            public void onDone() {
                MainGame.instance.showInterstitialAd();
            }
        });
        SoundManager.getInstance().playMusic(BgMusic.bgMusic);
        // Ratio of the full screen height to the stage's design height; e.g. 1440 over 1280 gives
        // 1.125, so the title's top sits about 101 px below the top edge instead of 90.
        float bgscale = stage.getFullHeight() / stage.getHeight();

        this.soundOnIcon = atlas.getRegion("soundon");
        this.soundOffIcon = atlas.getRegion("soundoff");
        this.musicOnIcon = atlas.getRegion("musicon");
        this.musicOffIcon = atlas.getRegion("musicoff");
        stage.addOverlayImage("mainbg");
        Image titleImage = Utils.getImage("maintitle");
        titleImage.setPosition(stage.getWidth() / 2, stage.getHeight() + stage.getBottomMargin() - bgscale * 90, Align.top);
        stage.addActor(titleImage);
        // Rocks the title between +5 and -5 degrees, two seconds each way, with no end.
        titleImage.addAction(Actions.forever(Actions.sequence(
                Actions.rotateTo(5, 2), Actions.rotateTo(-5, 2)
        )));
        startButton = new IconAdView(atlas.getRegion("startbutton"), "start", SoundPaths.button);
        startButton.setTapListener(this);
        startButton.setPosition(stage.getWidth() / 2, stage.getHeight() / 2, Align.center);
        stage.addActor(startButton);
        // One pulse lasts 1.4 s: 0.4 s widening to 1.08, then 0.8 s for the parallel branch (width
        // easing back while height swells and settles), then a 0.2 s rest.
        startButton.addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(1.08f, 1.0f, 0.4f),
                Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.4f), Actions.sequence(
                        Actions.scaleTo(1.0f, 1.08f, 0.4f),
                        Actions.scaleTo(1.0f, 1.0f, 0.4f)
                )),
                Actions.delay(0.2f)
        )));
        if (!Utils.isMoreGamesHidden()) {
            IconAdView more = new IconAdView("images/more-XC.png", "more", SoundPaths.button);
            more.setTapListener(this);
            // Offset by the left and bottom margins so the button's top-left corner follows the
            // edge of the full screen rather than the design area.
            more.setPosition(-stage.getLeftMargin(), stage.getHeight() + stage.getBottomMargin(), Align.topLeft);
            stage.addActor(more);
        }
        // The icon shows the state a tap will switch to, so while sound is on the button carries
        // the off icon; onClick keeps the same pairing.
        if (SoundManager.getInstance().isSoundOn()) {
            soundButton = new IconAdView(soundOffIcon, "btnSound", SoundPaths.button);
        } else {
            soundButton = new IconAdView(soundOnIcon, "btnSound", SoundPaths.button);
        }
        soundButton.setTapListener(this);
        soundButton.setPosition(stage.getWidth() - 10 + stage.getLeftMargin(), stage.getHeight() + stage.getBottomMargin() - 5, Align.topRight);
        stage.addActor(soundButton);
        if (SoundManager.getInstance().isMusicOn()) {
            musicButton = new IconAdView(musicOffIcon, "btnMusic", SoundPaths.button);
        } else {
            musicButton = new IconAdView(musicOnIcon, "btnMusic", SoundPaths.button);
        }
        musicButton.setTapListener(this);
        // With top-right alignment, this puts the music button's right edge 10 px left of the
        // sound button's left edge.
        musicButton.setPosition(soundButton.getX()- 10, stage.getHeight() + stage.getBottomMargin() - 5, Align.topRight);
        stage.addActor(musicButton);

        promoBar = new IconAdRow(2, "main", 40);
        promoBar.setPosition(stage.getWidth() / 2, 160, Align.bottom);
        stage.addActor(promoBar);
        // One-time gift. The flag stops later launches from resetting tools_uniqueskills to 1 after
        // it has been spent.
        if (!prefs.getBoolean("giveToolsMeteorite", false)) {
            prefs.putInteger("tools_uniqueskills", 1).flush();
            prefs.putBoolean("giveToolsMeteorite",true).flush();
        }

        // Runs only for non-buyers, only while the showHomeFullAd preference reads "true" (its
        // default), and only when an ad is already loaded.
        if (!MainGame.instance.isBuyer() && "true".equals(MainGame.instance.getPreferences().getString("showHomeFullAd", "true")) && MainGame.instance.isAdLoaded()) {
            Gdx.app.log("fullAd", "adCount:" + prefs.getInteger("adCount", 0));
            // the first visit of the menu shows no full-screen ad
            if (prefs.getInteger("adCount", 0) > 0) {
                stage.showAdNow(new Callback() {
                    @Override
                    public void onDone() {
                        MainGame.instance.showInterstitialAd();
                    }
                }, "main");
            }
            // The counter grows on every eligible construction. A fresh install skips the ad (0
            // becomes 1), and the next eligible menu shows it.
            prefs.putInteger("adCount", prefs.getInteger("adCount", 0) + 1).flush();
        }
        instance = this;
    }

    @Override
    public void show() {
        super.show();
        // A new multiplexer is built each time the screen appears, taking input back from the
        // previous screen; the stage is its only processor.
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(this.stage);
        Gdx.input.setInputProcessor(multiplexer);
        // Back is caught so the key reaches the stage's exit handling set up in the constructor
        // instead of being handled by the platform.
        Gdx.input.setCatchBackKey(true);
        MainGame.instance.showBanner();
        // The promo refresh and the interstitial are held back while the stage is already showing
        // an ad.
        if (!stage.isAdShowing()) {
            promoBar.refresh();
            MainGame.instance.showInterstitialAd();
        }
        // Resyncs both icons with SoundManager, whose state may have changed while this screen was
        // hidden.
        if (SoundManager.getInstance().isSoundOn()) {
            soundButton.setRegion(soundOffIcon);
        } else {
            soundButton.setRegion(soundOnIcon);
        }
        if (SoundManager.getInstance().isMusicOn()) {
            musicButton.setRegion(musicOffIcon);
        } else {
            musicButton.setRegion(musicOnIcon);
        }
        MainGame.instance.onScreenShown();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // act() with no argument reads the frame delta from Gdx itself rather than using the delta
        // passed in.
        this.stage.act();
        this.stage.draw();
    }
    
    @Override
    public void onClick(AdIdProvider actor) {
        // The checks are separate ifs, not else-ifs, so every tap is tested against each ID and
        // each button.
        if("start".equals(actor.getAdId())) {
            // Opens level selection at the saved current level, or at level 1 when none is stored.
            MainGame.instance.setScreen(new LevelSelectScreen(prefs.getInteger("currLevel", 1)));
        }

        if ("rate".equals(actor.getAdId())) {
            MainGame.instance.rateApp();
        }
        if ("more".equals(actor.getAdId())) {
            MainGame.instance.moreGames();
        }

        // The sound and music buttons are matched by object identity rather than by ad ID.
        if (actor == soundButton) {
            if (SoundManager.getInstance().isSoundOn()) {
                SoundManager.getInstance().setSoundOn(false);
                soundButton.setRegion(soundOnIcon);
            } else {
                SoundManager.getInstance().setSoundOn(true);
                soundButton.setRegion(soundOffIcon);
            }
        }

        if (actor == musicButton) {
            if (SoundManager.getInstance().isMusicOn()) {
                SoundManager.getInstance().setMusicOn(false);
                musicButton.setRegion(musicOnIcon);
            } else {
                SoundManager.getInstance().setMusicOn(true);
                musicButton.setRegion(musicOffIcon);
                // Switching music back on restarts the background track explicitly.
                SoundManager.getInstance().playMusic(BgMusic.bgMusic);
            }
        }
    }
}
