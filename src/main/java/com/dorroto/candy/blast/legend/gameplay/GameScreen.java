/*
 * Runs one level. It builds the level's stage with a background chosen by level number, a bottom
 * row of tool buttons, pause, level-pass, game-over and revive dialogs, a pause button, and a
 * black loading cover that fades away. Tool taps arrive in onClick, which either opens an info
 * panel for a tool with no stock, pausing play until the panel's close handler resumes it, or
 * applies the tool and takes one from its stored count. The static instance is set at the end of
 * the constructor and is what the back handler and pause button call. Restart and next level each
 * build a fresh screen, and hide disposes the stage.
 */
package com.dorroto.candy.blast.legend.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.MainGame;
import com.mivinia.common.Utils;
import com.mivinia.common.assets.SoundManager;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.input.ButtonCallback;
import com.mivinia.common.widget.ActorBuilder;
import com.mivinia.common.widget.AdIdProvider;
import com.mivinia.common.widget.BaseScreen;
import com.mivinia.common.widget.IconAdView;
import com.dorroto.candy.blast.legend.actors.ItemInfoPanel;
import com.dorroto.candy.blast.legend.actors.GameOverActor;
import com.dorroto.candy.blast.legend.actors.LevelPassActor;
import com.dorroto.candy.blast.legend.actors.PauseActor;
import com.dorroto.candy.blast.legend.actors.ReviveActor;
import com.dorroto.candy.blast.legend.actors.ToolItemActor;
import com.dorroto.candy.blast.legend.actors.ball.RollBallType;
import com.dorroto.candy.blast.legend.level.LevelConfig;
import com.dorroto.candy.blast.legend.level.LevelManager;
import com.dorroto.candy.blast.legend.sound.SoundPaths;

public final class GameScreen extends BaseScreen implements ButtonCallback {
	public static GameScreen instance;
	private LevelConfig level;
	LevelScreen stage;
	private ItemInfoPanel hint;
	private Preferences prefs;
	// Tool slot buttons refreshed after a tool count changes
	private ToolItemActor bombTool;
	private ToolItemActor fireballTool;
	private ToolItemActor rainbowTool;
	private ToolItemActor backTool;
	private ToolItemActor slowTool;
	private ToolItemActor stopTool;
	private ToolItemActor arrowTool;
	private ToolItemActor skillTool;

	public GameScreen(int levelNum) {
		this.prefs = MainGame.instance.getPreferences();
		this.level = LevelManager.getInstance().getLevel(levelNum);
		this.level.load();
		// Back is ignored while the level-pass or game-over dialog is up. Otherwise a paused stage
		// resumes, and a running one opens the pause dialog.
		this.stage = new LevelScreen(this.level) {
			@Override
			public void onBackPressed() {
				if (LevelPassActor.instance.isVisible() || GameOverActor.instance.isVisible()) {
					return;
				}

				if (isPaused()) {
					GameScreen.instance.stage.resume();
				} else {
					GameScreen.instance.showPause();
				}
			}
		};

		// Every nine levels share a map and four backgrounds cycle. Level 1 to 9 gives level1,
		// level 10 gives level2, and level 37 gives (36/9)%4+1 = 1, so level1 again.
		int mapIndex = (levelNum - 1) / 9;
		stage.addOverlayImage("level" + ((mapIndex % 4) + 1));
		bombTool = addTool("bomb", 0);
		fireballTool = addTool("fireball", 1);
		rainbowTool = addTool("rainbowball", 2);
		arrowTool = addTool("arrow", 3);
		backTool = addTool("back", 4);
		slowTool = addTool("slow", 5);
		stopTool = addTool("stop", 6);
		skillTool = addTool("uniqueskills", 7);
		hint = new ItemInfoPanel("arrow");
		final GameScreen screen = this;
		hint.setCloseListener(new Callback() {
			@Override
			public void onDone() {
				screen.onHintDone();
			}
		});
		stage.addActor(hint);
		stage.addActor(new PauseActor());
		stage.addActor(new LevelPassActor());
		stage.addActor(new GameOverActor());
		stage.addActor(new ReviveActor());
		PauseActor.instance.setPosition(0, 320);
		LevelPassActor.instance.setPosition(0, 240);
		GameOverActor.instance.setPosition(0, 280);
		// Raised one after another above the tools and dialogs added so far, so lvbg ends up
		// frontmost.
		stage.getRoot().findActor("scoreNumber").toFront();
		stage.getRoot().findActor("lvNumber").toFront();
		stage.getRoot().findActor("lvbg").toFront();
		// The pause button's right edge sits 5 in from the stage's right edge, vertically centred
		// on the level background.
		stage.wrapActor(new IconAdView("pausebutton", "", SoundPaths.button))
				.setPositionAligned(stage.getRightEdge() - 5.0F, stage.getRoot().findActor("lvbg").getY(Align.center),
						Align.right)
				.addPressFeedback().build().setTapListener(new ButtonCallback() {
					@Override
					public void onClick(AdIdProvider l) {
						GameScreen.instance.showPause();
					}
				});
		// A full-screen black cover, shifted by the margins so it also covers the area outside the
		// stage, plus a centred loading image.
		ActorBuilder<Image> builder = new ActorBuilder<>(stage);
		Image actor = new Image(Utils.getWhiteRegion());
		actor.setSize(stage.getFullWidth(), stage.getFullHeight());
		builder.setActor(actor);
		final Image bt = builder.setColor(Color.BLACK).setPosition(-stage.getLeftMargin(), -stage.getBottomMargin()).build();
		final Image button = stage.addImageButton("loading").setPositionAligned(stage.getWidth() / 2,
				stage.getHeight() / 2, Align.center).build();
		// After 2 s the loading image fades over 0.5 s, and only then are both it and the cover
		// removed.
		button.addAction(Actions.sequence(Actions.delay(2.0F), Actions.alpha(0.0F, 0.5F), Actions.run(new Runnable() {
			public void run() {
				bt.remove();
				button.remove();
			}
		})));
		// Set last, after the stage, tools and dialogs exist. The back handler and pause button
		// read this field rather than the enclosing screen.
		instance = this;
	}

	/**
	 * One tool button in the bottom row of eight equal slots; its taps come to onClick.
	 */
	private ToolItemActor addTool(String name, int slot) {
		ToolItemActor tool = new ToolItemActor(name, this);
		// The stage width is split into eight slots, and the button's bottom centre goes at the
		// slot centre, 10 above the bottom. With a width of 480, slot 2 sits at 60 * 2.5 = 150.
		tool.setPosition(stage.getWidth() / 8 * (slot + 0.5F), 10.0F, Align.bottom);
		stage.addActor(tool);
		return tool;
	}

	/**
	 * Called by onClick after a tool is spent and by onHintDone, so every button reflects the
	 * stored counts.
	 */
	private void clearTools() {
		bombTool.refresh();
		fireballTool.refresh();
		rainbowTool.refresh();
		backTool.refresh();
		slowTool.refresh();
		stopTool.refresh();
		arrowTool.refresh();
		skillTool.refresh();
	}

	public void show() {
		super.show();
		// The stage is the only input processor. Catching Back sends it to the stage's key
		// handling instead of the platform default.
		InputMultiplexer multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(stage);
		Gdx.input.setInputProcessor(multiplexer);
		Gdx.input.setCatchBackKey(true);
		MainGame.instance.showAds();
		MainGame.instance.preloadAds();
	}

	/**
	 * The stage is paused before the full-screen ad. The pause dialog is brought to front and
	 * shown only in the ad's done callback.
	 */
	public void showPause() {
		PauseActor.instance.setLevel(level);
		stage.pause(false);
		stage.showFullAd(new Callback() {
			@Override
			public void onDone() {
				PauseActor.instance.toFront();
				PauseActor.instance.show();
			}

		}, "PauseDialog");
	}

	public void showLoseDialog() {
		stage.showLoseDialog();
	}

	/**
	 * Play continues through a WaitReadyAction queued on the stage rather than an immediate
	 * resume.
	 */
	public void revive() {
		System.out.println("reviveBall");
		stage.addAction(new WaitReadyAction(stage));
	}

	/**
	 * A left level is never shown again: its stage is freed.
	 */
	public void hide() {
		this.stage.dispose();
	}

	public void resumeGame() {
		stage.resume();
	}

	public void restart() {
		// A new screen is built from the level id, so the level config is loaded again and every
		// actor is rebuilt.
		MainGame.instance.setScreen(new GameScreen(this.level.getLevelId()));
	}

	public void nextLevel() {
		LevelManager.getInstance();
		// Past the last level the player returns to level selection
		if (this.level.getLevelId() + 1 > 72) {
			MainGame.instance.setScreen(LevelSelectScreen.instance);
		} else {
			// The field is advanced first, and the new screen then loads its own config from that
			// id.
			this.level = LevelManager.getInstance().getLevelAfter(this.level.getLevelId());
			MainGame.instance.setScreen(new GameScreen(this.level.getLevelId()));
		}
	}

	/**
	 * The frame is drawn before the stage acts, so changes made by actions and input appear on the
	 * following frame.
	 */
	public void render(float delta) {
		super.render(delta);
		this.stage.draw();
		this.stage.act();
	}

	public void onClick(AdIdProvider source) {
		// Only ToolItemActor taps count, and only while the stage accepts input.
		if (source instanceof ToolItemActor && this.stage.inputEnabled) {
			ToolItemActor tool = (ToolItemActor) source;
			// With no stock, play pauses and the old info panel is replaced by one for the tapped
			// tool. The panel's close listener resumes play.
			if (this.prefs.getInteger("tools_" + tool.toolName, 0) <= 0) {
				this.stage.pause(true);
				this.hint.remove();
				this.hint = new ItemInfoPanel(tool.toolName);
				final GameScreen screen = this;
				this.hint.setCloseListener(new Callback() {
					public void onDone() {
						screen.onHintDone();
					}
				});
				this.stage.addActor(this.hint);
				this.hint.show();
			} else {
				boolean used = false;
				// The skill tool only plays its sound here and always counts as used.
				if ("uniqueskills".equals(tool.toolName)) {
					SoundManager.getInstance().playSound(SoundPaths.fortune);
					used = true;
				}

				// Ball tools need a colour ball loaded. The special ball is fired from the tool
				// button's centre, converted into root coordinates.
				if ("bomb".equals(tool.toolName) && this.stage.ballShooter.isColorBall()) {
					Vector2 center = bombTool.localToAscendantCoordinates(this.stage.getRoot(),
							new Vector2(bombTool.getWidth() / 2.0F,
									bombTool.getHeight() / 2.0F));
					this.stage.ballShooter.fireSpecial(center.x, center.y, RollBallType.BOOM);
					SoundManager.getInstance().playSound(SoundPaths.prop);
					used = true;
				}

				if ("fireball".equals(tool.toolName) && this.stage.ballShooter.isColorBall()) {
					Vector2 center = fireballTool.localToAscendantCoordinates(this.stage.getRoot(),
							new Vector2(fireballTool.getWidth() / 2.0F,
									fireballTool.getHeight() / 2.0F));
					this.stage.ballShooter.fireSpecial(center.x, center.y, RollBallType.LASER);
					SoundManager.getInstance().playSound(SoundPaths.prop);
					used = true;
				}

				if ("rainbowball".equals(tool.toolName) && this.stage.ballShooter.isColorBall()) {
					Vector2 center = rainbowTool.localToAscendantCoordinates(this.stage.getRoot(),
							new Vector2(rainbowTool.getWidth() / 2.0F,
									rainbowTool.getHeight() / 2.0F));
					this.stage.ballShooter.fireSpecial(center.x, center.y, RollBallType.CAIQIU);
					SoundManager.getInstance().playSound(SoundPaths.prop);
					used = true;
				}
				
				if ("arrow".equals(tool.toolName) && this.stage.ballShooter.isColorBall()) {
					Vector2 center = arrowTool.localToAscendantCoordinates(this.stage.getRoot(),
							new Vector2(arrowTool.getWidth() / 2.0F,
									arrowTool.getHeight() / 2.0F));
					this.stage.ballShooter.fireSpecial(center.x, center.y, RollBallType.ARROW);
					SoundManager.getInstance().playSound(SoundPaths.prop);
					used = true;
				}

				// Timed tools are spent only when their effect is not already running, so a second
				// tap during the effect keeps the count. back starts the slow effect, slow starts
				// the fade, and stop starts the countdown.
				if ("back".equals(tool.toolName) && !this.stage.isSlowRunning()) {
					this.stage.startSlow();
					SoundManager.getInstance().playSound(SoundPaths.back);
					used = true;
				}

				if ("slow".equals(tool.toolName) && !this.stage.isFadeRunning()) {
					this.stage.startFade();
					SoundManager.getInstance().playSound(SoundPaths.slow);
					used = true;
				}

				if ("stop".equals(tool.toolName) && !this.stage.isCountdownRunning()) {
					this.stage.startCountdown();
					SoundManager.getInstance().playSound(SoundPaths.slow);
					used = true;
				}

				// One is taken from the stored count and flushed at once, so 3 bombs become 2. A
				// tap that applied nothing, such as no colour ball or an effect already running,
				// costs nothing.
				if (used) {
					MainGame.instance.logEvent("usetools" + tool.toolName);
					this.prefs.putInteger("tools_" + tool.toolName, this.prefs.getInteger("tools_" + tool.toolName, 0) - 1).flush();
					this.clearTools();
				}
			}
		}

	}

	/**
	 * Runs when an info panel closes. It refreshes the tool buttons and resumes the stage paused
	 * in onClick. For a buyer, the three dialogs are moved to 0,0.
	 */
	public void onHintDone() {
		this.clearTools();
		stage.resume();
		if (MainGame.instance.isBuyer()) {
			PauseActor.instance.setPosition(0, 0);
			LevelPassActor.instance.setPosition(0, 0);
			GameOverActor.instance.setPosition(0, 0);
		}

	}
}
