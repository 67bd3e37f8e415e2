/*
 * Runs one level of a ball-chain shooting game on a scene2d stage. It builds the background, HUD,
 * one or two tracks and a shooter from the level config. It then drives the level through Timer
 * tasks in phases: spin, launch, settle, and either clear and win or shake and lose, with timed
 * countdown, slow and fade effects layered on settling. The tracks call back into onLaunchDone,
 * onLaunchReady, onClearReady, onWinReady and onLoseReady, and each phase moves on only when its
 * counter equals tracks.length. Every task checks paused on each tick, cancels itself and sets a
 * pending flag, and resume reschedules it with its original period. Each frame, act moves shot
 * balls and hands them to the tracks, trying track 1 before track 0.
 */
package com.dorroto.candy.blast.legend.gameplay;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.mivinia.common.GameConfig;
import com.mivinia.common.MainGame;
import com.mivinia.common.Point;
import com.mivinia.common.Utils;
import com.mivinia.common.label.NumberLabel;
import com.mivinia.common.ad.StatsReporter;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.assets.SoundManager;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.widget.GameStage;
import com.dorroto.candy.blast.legend.track.BallTrack;
import com.dorroto.candy.blast.legend.actors.ball.BallGroup;
import com.dorroto.candy.blast.legend.actors.ball.RollBall;
import com.dorroto.candy.blast.legend.actors.shooter.ArrowBall;
import com.dorroto.candy.blast.legend.actors.shooter.BombBall;
import com.dorroto.candy.blast.legend.actors.shooter.FireBall;
import com.dorroto.candy.blast.legend.actors.shooter.ImageBall;
import com.dorroto.candy.blast.legend.actors.shooter.Shooter;
import com.dorroto.candy.blast.legend.actors.GameOverActor;
import com.dorroto.candy.blast.legend.actors.LevelPassActor;
import com.dorroto.candy.blast.legend.actors.PauseActor;
import com.dorroto.candy.blast.legend.actors.ReviveActor;
import com.dorroto.candy.blast.legend.actors.TwinSpriteActor;
import com.dorroto.candy.blast.legend.actors.ProgressBarActor;
import com.dorroto.candy.blast.legend.sound.SoundPaths;
import com.dorroto.candy.blast.legend.level.LevelConfig;
import com.dorroto.candy.blast.legend.level.LevelManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LevelScreen extends GameStage {
	private static int sessionCount = 0;
	/**
	 * Static, so the constructor overwrites it from Utils for each level; 30 holds only until
	 * then, and every shot adds this amount to targetScore.
	 */
	private static int scorePerShot = 30;
	/**
	 * Static and public; it starts at shotsLeft * scorePerShot and grows by scorePerShot per shot,
	 * and onWinReady grades stars against 70% and 90% of it.
	 */
	public static int targetScore = 0;
	/**
	 * These pending flags, with spinPending, mark a Timer task that cancelled itself because the
	 * screen was paused; resume reschedules each flagged task and clears its flag.
	 */
	private boolean pendingFade;
	private boolean pendingSlow;
	private boolean pendingCountdown;
	private boolean pendingLaunch;
	private boolean pendingSettle;
	private boolean pendingShake;
	private boolean pendingClear;
	/**
	 * Phase counters: each track reports once per phase, and the phase advances only when the
	 * count equals tracks.length.
	 */
	private int loseReadyCount;
	private int launchReadyCount;
	private int clearReadyCount;

	/**
	 * Built lazily on the first complete launch report and reused after that.
	 */
	private Timer.Task launchTask;
	/**
	 * Package-private so WaitReadyAction can reschedule it; it is null until onLaunchReady builds
	 * it, so startCountdown, startSlow, startFade, onClearReady and startShake must not run before
	 * then.
	 */
	Timer.Task settleTask;
	private Timer.Task shakeTask;
	private Timer.Task clearTask;

	private TextureCache assets;
	/**
	 * Starts at level.getNum() and drops by one per createBall; it feeds the progress bar and
	 * gates removeBallsInSlot.
	 */
	private int shotsLeft;
	private int maxCombo;
	private int totalCombo;
	/**
	 * Gates touch handling and shootBall; settle ticks, the end of moveShooterTo, resume and
	 * WaitReadyAction turn it back on.
	 */
	public boolean inputEnabled;

	public int score;

	/**
	 * Shooter positions from the level; index 0 is where the shooter starts, and index 1 is used
	 * only when the level gives two points.
	 */
	Point[] spawnPoints;
	private Image spawnImageA;
	private Image spawnImageB;
	private TwinSpriteActor aimer;
	private TwinSpriteActor shooterActor;
	private Image levelBg;
	private Image scoreBg;
	private ProgressBarActor progressBar;
	private NumberLabel scoreLabel;
	private NumberLabel levelLabel;
	public LevelConfig level;
	/**
	 * Holds one track, or two when the level has a second rail; paired checks look at index 1
	 * before index 0.
	 */
	BallTrack[] tracks;
	private int launchedCount;
	private Preferences prefs;
	public Shooter ballShooter;
	/**
	 * Stops startShake from building and scheduling a second shake task; onLoseReady clears it.
	 */
	private boolean shakeStarted;
	/**
	 * Maps each ball in flight to the shooter rotation at the moment it was fired; act reads the
	 * angle to move the ball and drops the entry once a track takes the ball or it leaves the
	 * area.
	 */
	private HashMap<BallGroup, Float> flyingBalls;
	/**
	 * Package-private so WaitReadyAction can read it; each task checks it on every tick.
	 */
	boolean paused;
	private int winReadyCount;
	private Timer.Task slowTask;
	private float slowTime;
	private Timer.Task fadeTask;
	private float fadeTime;
	private Timer.Task countdownTask;
	private float countdownTime;
	private boolean pendingMyth;
	private Timer.Task spinTask;
	private boolean spinPending;
	/**
	 * Owned by this stage and released in dispose.
	 */
	private Texture background;

	/**
	 * Needs at least one spawn point and a first rail; the timers do not start until 3 s after
	 * construction.
	 */
	public LevelScreen(LevelConfig level) {
		this.assets = TextureCache.getInstance();
		this.flyingBalls = new HashMap<BallGroup, Float>();
		this.spinPending = false;
		this.launchedCount = 0;
		this.countdownTime = 0f;
		this.slowTime = 0f;
		this.fadeTime = 0f;
		this.pendingFade = false;
		this.pendingSlow = false;
		this.pendingCountdown = false;
		this.pendingLaunch = false;
		this.pendingSettle = false;
		this.pendingShake = false;
		this.pendingClear = false;
		this.shakeStarted = false;
		this.pendingMyth = false;
		int rand1 = MathUtils.random(10, 30);
		this.launchReadyCount = 0;
		this.clearReadyCount = 0;
		this.prefs = MainGame.instance.getPreferences();
		this.winReadyCount = 0;
		this.loseReadyCount = 0;
		final LevelScreen screen = this;
		this.level = level;
		// Ratio of full screen width to stage width, used to scale the badge's top offset; for
		// example 1280 / 1024 gives 1.25, placing the badge 18.75 units below the top edge.
		float scaleFactor = this.getFullWidth() / this.getWidth();
		FileHandle bgFile = TextureCache.resolveFile("paths/tongdao-" + level.getLevelId() + ".png");
		this.background = new Texture(bgFile);
		// Crops the level texture to the configured game size, starting at the texture's top-left
		// corner.
		TextureRegion bgRegion = new TextureRegion(this.background, GameConfig.width, GameConfig.height);
		Image bgImage = new Image(bgRegion);
		bgImage.setPosition(0, 0);
		this.addActor(bgImage);
		this.spawnImageA = new Image(this.assets.getRegion("shooterbg"));
		this.spawnImageB = new Image(this.assets.getRegion("shooterbg"));
		this.spawnImageA.setVisible(false);
		this.spawnImageB.setVisible(false);
		this.addActor(this.spawnImageA);
		this.addActor(this.spawnImageB);
		this.aimer = new TwinSpriteActor();
		this.addActor(this.aimer);
		this.shooterActor = new TwinSpriteActor();
		this.shooterActor.setName("stActor");
		this.addActor(this.shooterActor);

		this.levelBg = this.addImageButton("lvbg").setName("lvbg")
				.setPositionAligned(20.0f - this.getLeftMargin(), this.getTopEdge() - scaleFactor * 15.0f, Align.topLeft).build();

		this.scoreBg = this.addImageButton("scorebg").setName("scorebg")
				.setPositionAligned(this.levelBg.getRight() + 20.0f, this.levelBg.getY(Align.center), Align.left).build();

		TextureRegion barRegion = this.assets.getRegion("probg");
		// Widens the region to the full screen width; positioning it at minus the left margin lets
		// the bar span the area outside the stage width.
		barRegion.setRegionWidth((int) this.getFullWidth());
		this.progressBar = new ProgressBarActor(barRegion);
		this.progressBar.setPosition(-this.getLeftMargin(), this.getTopEdge(), Align.topLeft);
		this.addActor(this.progressBar);

		this.levelLabel = new NumberLabel("f");
		this.levelLabel.setName("lvNumber");
		this.levelLabel.setValue(level.getLevelId());
		this.levelLabel.setPosition(this.levelBg.getX(Align.center) + 18.0f, this.levelBg.getY(Align.center) + 5.0f, Align.left);
		this.addActor(this.levelLabel);

		this.scoreLabel = new NumberLabel("f");
		this.scoreLabel.setName("scoreNumber");
		this.scoreLabel.setPosition(this.scoreBg.getX(Align.center) + 5.0f, this.scoreBg.getY(Align.center) + 5.0f, Align.left);
		this.addActor(this.scoreLabel);

		this.ballShooter = new Shooter(this);
		this.addActor(this.ballShooter);

		// The static score state outlives earlier levels, so it is reset here each time a level
		// starts.
		scorePerShot = Utils.getScorePerShot(level.getLevelId());
		this.score = 0;
		targetScore = 0;
		this.loseReadyCount = 0;
		this.winReadyCount = 0;
		this.launchReadyCount = 0;
		this.clearReadyCount = 0;
		this.launchedCount = 0;
		this.totalCombo = 0;
		sessionCount = 0;
		this.inputEnabled = false;
		this.spawnPoints = level.getPositions();

		this.ballShooter.resetColorFlags();

		Point startPos = this.spawnPoints[0];
		// Centres the shooter on the first spawn point by subtracting half its size.
		float startX = startPos.x - this.ballShooter.getWidth() / 2.0f;
		float startY = startPos.y - this.ballShooter.getHeight() / 2.0f;
		this.ballShooter.setBounds(startX, startY, this.ballShooter.getWidth(), this.ballShooter.getHeight());

		this.spawnImageA.setVisible(true);
		float imgX = this.spawnPoints[0].x - this.spawnImageA.getWidth() / 2.0f;
		float imgY = this.spawnPoints[0].y - this.spawnImageA.getHeight() / 2.0f;
		this.spawnImageA.setPosition(imgX, imgY);
		this.spawnImageB.setVisible(false);

		// The second base is shown only when there are exactly two spawn points.
		if (this.spawnPoints.length == 2) {
			this.spawnImageB.setVisible(true);
			imgX = this.spawnPoints[1].x - this.spawnImageB.getWidth() / 2.0f;
			imgY = this.spawnPoints[1].y - this.spawnImageB.getHeight() / 2.0f;
			this.spawnImageB.setPosition(imgX, imgY);
		}

		// In shoot type 1 the shooter faces straight down and no bases are shown; touchUp then
		// slides the shooter sideways and fires without aiming.
		if (level.getShootType() == 1) {
			this.ballShooter.setRotation(-90.0f);
			this.spawnImageA.setVisible(false);
			this.spawnImageB.setVisible(false);
		}

		this.paused = false;
		this.shotsLeft = level.getNum();
		// For example, 50 balls at 30 points each gives a base target of 1500.
		targetScore += this.shotsLeft * scorePerShot;

		if (level.getRail2() != null) {
			this.tracks = new BallTrack[2];
			this.tracks[0] = new BallTrack(this, level.getPopNum(), level.getRail1());
			this.tracks[1] = new BallTrack(this, level.getPopNum(), level.getRail2());

			// Each marker takes three values from a track's start or end point list, and a second
			// set is added only when there is a second track.
			this.shooterActor.setPrimary(this.tracks[0].getStartPoint().get(0), this.tracks[0].getStartPoint().get(1), this.tracks[0].getStartPoint().get(2));
			this.aimer.setPrimary(this.tracks[0].getEndPoint().get(0), this.tracks[0].getEndPoint().get(1), this.tracks[0].getEndPoint().get(2));

			this.shooterActor.setSecondary(this.tracks[1].getStartPoint().get(0), this.tracks[1].getStartPoint().get(1), this.tracks[1].getStartPoint().get(2));
			this.aimer.setSecondary(this.tracks[1].getEndPoint().get(0), this.tracks[1].getEndPoint().get(1), this.tracks[1].getEndPoint().get(2));
		} else {
			this.tracks = new BallTrack[1];
			this.tracks[0] = new BallTrack(this, level.getPopNum(), level.getRail1());

			this.shooterActor.setPrimary(this.tracks[0].getStartPoint().get(0), this.tracks[0].getStartPoint().get(1), this.tracks[0].getStartPoint().get(2));
			this.aimer.setPrimary(this.tracks[0].getEndPoint().get(0), this.tracks[0].getEndPoint().get(1), this.tracks[0].getEndPoint().get(2));
		}

		// After 3 s the global Timer starts and the spin phase begins; with two spawn points, the
		// shooter first moves to point 1 and back three times, with 0.3 s pauses, before spinning
		// starts.
		this.getRoot().addAction(Actions.delay(3.0f, Actions.run(new Runnable() {
			@Override
			public final void run() {
				Timer.instance().start();

				if (screen.spawnPoints.length > 1) {
					// show both spawn points by moving the shooter back and forth before starting
					screen.ballShooter.addAction(Actions.sequence(Actions.repeat(3, Actions.sequence(
							Actions.delay(0.3f),
							Actions.moveTo(screen.spawnPoints[1].x - screen.ballShooter.getWidth() / 2.0f,
									screen.spawnPoints[1].y - screen.ballShooter.getHeight() / 2.0f),
							Actions.delay(0.3f),
							Actions.moveTo(screen.spawnPoints[0].x - screen.ballShooter.getWidth() / 2.0f,
									screen.spawnPoints[0].y - screen.ballShooter.getHeight() / 2.0f))),
							new Action() {
								@Override
								public final boolean act(float delta) {
									// Returning true finishes this one-off action, so
									// startSpinning runs only once.
									screen.startSpinning();
									return true;
								}
							}));
				} else {
					screen.startSpinning();
				}
			}
		})));
	}

	@Override
	public void draw() {
		// The score label is refreshed every frame because score changes from track callbacks
		// outside this class.
		this.scoreLabel.setValue(this.score);
		this.scoreLabel.setPosition(this.scoreBg.getX(Align.center) - 5.0f, this.scoreBg.getY(Align.center) + 5.0f, Align.left);

		// Integer percentage of balls used; for example num 40 and shotsLeft 30 gives 10 * 100 /
		// 40 = 25, and num must not be zero.
		int percentage = (this.level.getNum() - this.shotsLeft) * 100 / this.level.getNum();
		this.progressBar.setTarget(0, percentage);

		super.draw();
	}

	public final boolean isPaused() {
		return this.paused;
	}

	/**
	 * Only sets flags; running tasks notice the pause on their next tick and cancel themselves,
	 * and silentMode skips the analytics event.
	 */
	public final void pause(boolean silentMode) {
		this.paused = true;
		this.inputEnabled = false;
		if (!silentMode) {
			MainGame.instance.logEvent("pauseGame");
		}
	}

	/**
	 * The level's own background texture goes with the stage.
	 */
	@Override
	public void dispose() {
		super.dispose();
		this.background.dispose();
	}

	/**
	 * Each task is rescheduled with the same period as its original schedule, so settle and fade
	 * run at level speed again.
	 */
	public final void resume() {
		this.paused = false;
		this.inputEnabled = true;
		PauseActor.instance.hide();

		// restart the tasks that cancelled themselves while paused
		if (this.pendingLaunch) {
			Timer.schedule(this.launchTask, 0.0f, 0.01f);
			this.pendingLaunch = false;
		}
		if (this.pendingSettle) {
			Timer.schedule(this.settleTask, 0.0f, this.level.getSpeed());
			this.pendingSettle = false;
		}
		if (this.pendingShake) {
			Timer.schedule(this.shakeTask, 0.0f, 0.015f);
			this.pendingShake = false;
		}
		if (this.pendingClear) {
			Timer.schedule(this.clearTask, 0.0f, 0.06f);
			this.pendingClear = false;
		}
		if (this.pendingCountdown) {
			Timer.schedule(this.countdownTask, 0.0f, 0.1f);
			this.pendingCountdown = false;
		}
		if (this.pendingSlow) {
			Timer.schedule(this.slowTask, 0.0f, 0.03f);
			this.pendingSlow = false;
		}
		if (this.pendingFade) {
			Timer.schedule(this.fadeTask, 0.0f, this.level.getSpeed() * 2.0f);
			this.pendingFade = false;
		}
		if (this.spinPending) {
			Timer.schedule(this.spinTask, 0.0f, 0.02f);
			this.spinPending = false;
		}
	}

	/**
	 * The task is built once and reused; each call restarts the looping spin sound and ticks every
	 * 0.02 s until onLaunchDone cancels it.
	 */
	final void startSpinning() {
		if (this.spinTask == null) {
			final LevelScreen screen = this;

			this.spinTask = new Timer.Task() {
				@Override
				public final void run() {
					if (screen.paused) {
						this.cancel();
						screen.spinPending = true;
					} else {
						for (int i = 0; i < screen.tracks.length; i++) {
							screen.tracks[i].advanceEmitters();
						}
					}
				}
			};
		}

		SoundManager.getInstance().loopSound(SoundPaths.path);
		Timer.schedule(this.spinTask, 0.0f, 0.02f);
	}

	/**
	 * Each track calls this once when its emitters finish; only the last call stops spinning,
	 * resets the tracks and starts the launch task, which adds a ball to the front of each track
	 * every 0.01 s.
	 */
	public final void onLaunchDone() {
		this.launchedCount++;

		if (this.launchedCount == this.tracks.length) {
			this.spinTask.cancel();
			SoundManager.getInstance().stopSound(SoundPaths.path);

			for (int i = 0; i < this.tracks.length; i++) {
				this.tracks[i].reset();
			}

			if (this.launchTask == null) {
				final LevelScreen screen = this;
				this.launchTask = new Timer.Task() {
					@Override
					public final void run() {
						if (screen.paused) {
							this.cancel();
							screen.pendingLaunch = true;
						} else {
							for (int i = 0; i < screen.tracks.length; i++) {
								screen.tracks[i].addBallAtFront();
							}
						}
					}
				};
			}

			SoundManager.getInstance().loopSound(SoundPaths.rolling);
			Timer.schedule(this.launchTask, 0.0f, 0.01f);
		}
	}

	/**
	 * Reports false until startCountdown has built the task.
	 */
	public final boolean isCountdownRunning() {
		return this.countdownTask != null && this.countdownTask.isScheduled();
	}

	/**
	 * Holds settling back for up to 5 s: each 0.1 s tick cancels the settle task, so 50 ticks run
	 * if nothing ends it first. Calling it while it runs only resets the time to 5, because the
	 * task is already scheduled.
	 */
	public final void startCountdown() {
		this.settleTask.cancel();
		this.countdownTime = 5.0F;

		if (this.countdownTask == null) {
			final LevelScreen screen = this;

			this.countdownTask = new Timer.Task() {
				@Override
				public final void run() {
					if (screen.paused) {
						this.cancel();
						screen.pendingCountdown = true;
					} else {
						screen.countdownTime -= 0.1F;
						boolean nearEdge = false;

						// the tracks are only checked while time is left
						if (!(screen.countdownTime <= 0.0F)) {
							if (screen.tracks.length >= 2) {
								nearEdge = screen.tracks[1].isOverStart();
							}
							nearEdge |= screen.tracks[0].isOverStart();
						}

						// The pause ends early when any track reports isOverStart, and settling
						// resumes at level speed unless something has already scheduled it.
						if (screen.countdownTime <= 0.0F || nearEdge) {
							this.cancel();

							if (!screen.settleTask.isScheduled()) {
								Timer.schedule(screen.settleTask, 0.0F, screen.level.getSpeed());
							}
						} else if (screen.settleTask.isScheduled()) {
							screen.settleTask.cancel();
						}
					}
				}
			};
		}

		if (!this.countdownTask.isScheduled()) {
			Timer.schedule(this.countdownTask, 0.0F, 0.1F);
		}
	}

	public final boolean isSlowRunning() {
		return this.slowTask != null && this.slowTask.isScheduled();
	}

	/**
	 * Like the countdown, but it ticks every 0.03 s, about 167 ticks over 5 s, and pulls every
	 * track back on each tick while settling is held.
	 */
	public final void startSlow() {
		this.settleTask.cancel();
		this.slowTime = 5.0F;

		if (this.slowTask == null) {
			final LevelScreen screen = this;

			this.slowTask = new Timer.Task() {
				@Override
				public final void run() {
					if (screen.paused) {
						this.cancel();
						screen.pendingSlow = true;
					} else {
						screen.slowTime -= 0.03F;
						boolean nearEdge = false;

						if (!(screen.slowTime <= 0.0F)) {
							if (screen.tracks.length >= 2) {
								nearEdge = screen.tracks[1].isOverStart();
							}
							nearEdge |= screen.tracks[0].isOverStart();
						}

						if (screen.slowTime <= 0.0F || nearEdge) {
							this.cancel();

							if (!screen.settleTask.isScheduled()) {
								Timer.schedule(screen.settleTask, 0.0F, screen.level.getSpeed());
							}
						} else {
							if (screen.settleTask.isScheduled()) {
								screen.settleTask.cancel();
							}

							for (int i = 0; i < screen.tracks.length; i++) {
								screen.tracks[i].pullBack();
							}
						}
					}
				}
			};
		}

		if (!this.slowTask.isScheduled()) {
			Timer.schedule(this.slowTask, 0.0F, 0.03F);
		}
	}

	public final boolean isFadeRunning() {
		return this.fadeTask != null && this.fadeTask.isScheduled();
	}

	/**
	 * Each tick both waits and subtracts speed * 2, so the effect lasts about 5 s whatever the
	 * speed; at speed 0.05 it ticks every 0.1 s for 50 ticks, advancing the tracks at half the
	 * settle rate.
	 */
	public final void startFade() {
		this.settleTask.cancel();
		this.fadeTime = 5.0F;

		if (this.fadeTask == null) {
			final LevelScreen screen = this;

			this.fadeTask = new Timer.Task() {
				@Override
				public final void run() {
					if (screen.paused) {
						this.cancel();
						screen.pendingFade = true;
					} else {
						screen.fadeTime -= screen.level.getSpeed() * 2.0F;
						boolean nearEdge = false;

						if (!(screen.fadeTime <= 0.0F)) {
							if (screen.tracks.length >= 2) {
								nearEdge = screen.tracks[1].isOverStart();
							}
							nearEdge |= screen.tracks[0].isOverStart();
						}

						if (screen.fadeTime <= 0.0F || nearEdge) {
							this.cancel();

							if (!screen.settleTask.isScheduled()) {
								Timer.schedule(screen.settleTask, 0.0F, screen.level.getSpeed());
							}
						} else {
							if (screen.settleTask.isScheduled()) {
								screen.settleTask.cancel();
							}

							for (int i = 0; i < screen.tracks.length; i++) {
								screen.tracks[i].advance();
							}
						}
					}
				}
			};
		}

		if (!this.fadeTask.isScheduled()) {
			Timer.schedule(this.fadeTask, 0.0F, this.level.getSpeed() * 2.0F);
		}
	}

	/**
	 * Counts tracks reporting that the launch has finished; the last report stops launching,
	 * prepares the shooter's balls and starts a fresh settle task at level speed.
	 */
	public final void onLaunchReady(float delta) {
		this.launchReadyCount++;

		if (this.launchReadyCount == this.tracks.length) {
			this.launchTask.cancel();
			this.ballShooter.prepareBalls();


			final LevelScreen screen = this;

			this.settleTask = new Timer.Task() {
				@Override
				public final void run() {
					if (screen.paused) {
						this.cancel();
						screen.pendingSettle = true;
					} else {
						for (int i = 0; i < screen.tracks.length; i++) {
							screen.tracks[i].advance();
						}

						// A track callback during advance can cancel this task, as startShake and
						// onClearReady do, and input is then left unchanged.
						if (this.isScheduled()) screen.inputEnabled = true;
					}
				}
			};

			SoundManager.getInstance().stopSound(SoundPaths.rolling);
			Timer.schedule(this.settleTask, 0.0F, this.level.getSpeed());
		}
	}

	/**
	 * Per frame it checks barriers for emitters and then for balls, moves or inserts the balls in
	 * flight, and finally applies each track's redirects, resolution and slowdowns in that order.
	 */
	@Override
	   public void act() {
	      super.act();

	      if (this.tracks.length >= 2) {
	         this.tracks[1].checkBarriersForEmitters();
	      }

	      this.tracks[0].checkBarriersForEmitters();

	      if (this.tracks.length >= 2) {
	         this.tracks[1].checkBarriersForBalls();
	      }

	      this.tracks[0].checkBarriersForBalls();

	      if (!this.flyingBalls.isEmpty()) {
	         Iterator<Map.Entry<BallGroup, Float>> iterator = this.flyingBalls.entrySet().iterator();

	         while (iterator.hasNext()) {
	            Map.Entry<BallGroup, Float> entry = iterator.next();
	            BallGroup ball = entry.getKey();
	            // Balls fly opposite the shooter rotation; a rotation of 90 gives -90, so cos is 0
	            // and sin is -1 and the ball moves 16 units down each frame.
	            float angle = entry.getValue() - 180.0F;

	            // balls are kept while inside a 500 px margin around the stage
	            if (ball.getX() > -500.0F && ball.getX() < this.getWidth() + 500.0F && ball.getY() > -500.0F && ball.getY() < this.getHeight() + 500.0F) {
	               // A rolling ball goes to track 1 first, then track 0; if neither accepts it, it
	               // moves one 16 unit step and is tried again next frame.
	               if (ball instanceof RollBall) {
	                  boolean handled = false;

	                  if (this.tracks.length >= 2) {
	                     handled = this.tracks[1].insertBall((RollBall) ball, angle);
	                  }

	                  if (!handled) {
	                     handled = this.tracks[0].insertBall((RollBall) ball, angle);
	                  }

	                  if (!handled) {
	                     ball.setX(ball.getX() + MathUtils.cosDeg(angle) * 16.0F);
	                     ball.setY(ball.getY() + MathUtils.sinDeg(angle) * 16.0F);
	                  } else {
	                     iterator.remove();
	                  }
	               }

	               // Special shots are offered to the tracks the same way, and fireShooter decides
	               // whether they hit.
	               if (ball instanceof ArrowBall || ball instanceof ImageBall || ball instanceof BombBall || ball instanceof FireBall) {
	                  boolean fired = false;

	                  if (this.tracks.length >= 2) {
	                     fired = this.tracks[1].fireShooter(ball);
	                  }

	                  if (!fired) {
	                     fired = this.tracks[0].fireShooter(ball);
	                  }

	                  if (!fired) {
	                     ball.setX(ball.getX() + MathUtils.cosDeg(angle) * 16.0F);
	                     ball.setY(ball.getY() + MathUtils.sinDeg(angle) * 16.0F);
	                  } else {
	                     iterator.remove();
	                  }
	               }
	            } else {
	               // A rolling ball that is lost shows a -100 label at the shooter's origin; every
	               // lost ball leaves both the stage and the map.
	               if (ball instanceof RollBall) {
	                  this.spawnEffect(-100, this.ballShooter.getX() + this.ballShooter.getOriginX(), this.ballShooter.getY() + this.ballShooter.getOriginY());
	               }

	               ball.remove();
	               iterator.remove();
	            }
	         }
	      }

	      for (int i = 0; i < this.tracks.length; ++i) {
	         this.tracks[i].applyRedirects();
	         this.tracks[i].resolveRedirects();
	         this.tracks[i].applySlowdowns();
	      }
	   }

	/**
	 * Input stays off during the 0.4 s slide, and the closing action turns it back on and snaps
	 * the shooter exactly onto the spawn point.
	 */
	private void moveShooterTo(final int spawnIndex) {
		this.inputEnabled = false;
		final LevelScreen screen = this;

		Action[] moveActions = new Action[2];
		moveActions[0] = Actions.moveTo(this.spawnPoints[spawnIndex].x - this.ballShooter.getWidth() / 2.0F, this.spawnPoints[spawnIndex].y - this.ballShooter.getHeight() / 2.0F, 0.4F);
		moveActions[1] = new Action() {
			@Override
			public final boolean act(float delta) {
				screen.inputEnabled = true;

				screen.ballShooter.setBounds(
						screen.spawnPoints[spawnIndex].x - screen.ballShooter.getWidth() / 2.0F,
						screen.spawnPoints[spawnIndex].y - screen.ballShooter.getHeight() / 2.0F,
						screen.ballShooter.getWidth(),
						screen.ballShooter.getHeight());
				return true;
			}
		};

		Action action = Actions.sequence(moveActions);
		this.ballShooter.addAction(action);
	}
	
	/**
	 * Hit box is 120 by 120 stage units around the shooter's origin and counts only when the
	 * shooter is ready; only touchUp passes swap as true, so the colours swap on release.
	 */
	private boolean hitsBall(float screenX, float screenY, boolean swap) {
	   Vector2 touchPos = new Vector2();
	   touchPos.set(screenX, screenY);
	   touchPos.set(this.screenToStageCoordinates(touchPos));
	   float shooterX = this.ballShooter.getX() + this.ballShooter.getOriginX();
	   float shooterY = this.ballShooter.getY() + this.ballShooter.getOriginY();

	   if (touchPos.x > shooterX - 60.0f
	      && touchPos.x < shooterX + 60.0f
	      && touchPos.y > shooterY - 60.0f
	      && touchPos.y < shooterY + 60.0f
	      && this.ballShooter.isReady()) {

	      if (swap) {
	         this.ballShooter.swapBallColors();
	      }

	      return true;
	   }

	   return false;
	}

	/**
	 * While play is live and no dialog is showing, a touch that no actor handles and that misses
	 * the shooter turns the shooter toward it, except in shoot type 1. The method then reports the
	 * event as handled.
	 */
	@Override
	   public boolean touchDown(int screenX, int screenY, int pointer, int button) {
	      boolean result = true;

	      if (this.inputEnabled
	         && !LevelPassActor.instance.isVisible()
	         && !GameOverActor.instance.isVisible()
	         && !PauseActor.instance.isVisible()) {

	         if (!super.touchDown(screenX, screenY, pointer, button)
	            && !this.hitsBall(screenX, screenY, false)
	            && this.level.getShootType() != 1) {
	            this.ballShooter.aimAt(screenX, screenY);
	         }

	      } else {
	         result = super.touchDown(screenX, screenY, pointer, button);
	      }

	      return result;
	   }

	   @Override
	   public boolean touchDragged(int screenX, int screenY, int pointer) {
	      boolean result = true;

	      if (this.inputEnabled
	         && !LevelPassActor.instance.isVisible()
	         && !GameOverActor.instance.isVisible()
	         && !PauseActor.instance.isVisible()) {

	         if (!super.touchDragged(screenX, screenY, pointer)
	            && !this.hitsBall(screenX, screenY, false)
	            && this.level.getShootType() != 1) {
	            this.ballShooter.aimAt(screenX, screenY);
	         }

	      } else {
	         result = super.touchDragged(screenX, screenY, pointer);
	      }

	      return result;
	   }

	   @Override
	   public boolean touchUp(int screenX, int screenY, int pointer, int button) {
	      boolean result = true;

	      if (this.inputEnabled
	         && !LevelPassActor.instance.isVisible()
	         && !GameOverActor.instance.isVisible()
	         && !PauseActor.instance.isVisible()) {

	         if (!super.touchUp(screenX, screenY, pointer, button)) {
	            Vector2 touchPos = new Vector2();
	            touchPos.set(screenX, screenY);
	            // Stage coordinates are needed here for the spawn point boxes and the sideways
	            // shooter move.
	            touchPos.set(this.screenToStageCoordinates(touchPos));

	            if (!this.hitsBall(screenX, screenY, true)) {
	               if (this.level.getShootType() == 1) {
	                  // Keeps the shooter's Y and centres its origin under the touch X.
	                  this.ballShooter.setPosition(touchPos.x - this.ballShooter.getOriginX(), this.ballShooter.getY());
	                  this.shootBall();
	               } else {
	                  boolean switchedSpawn = false;

	                  if (this.spawnPoints.length > 1) {
	                     float touchX = touchPos.x;
	                     float touchY = touchPos.y;
	                     float spawn0X = this.spawnPoints[0].x;
	                     float spawn0Y = this.spawnPoints[0].y;
	                     float spawn1X = this.spawnPoints[1].x;
	                     float spawn1Y = this.spawnPoints[1].y;

	                     if (touchX > spawn0X - 70.0f
	                        && touchX < spawn0X + 70.0f
	                        && touchY > spawn0Y - 70.0f
	                        && touchY < spawn0Y + 70.0f
	                        && this.inputEnabled) {
	                        this.moveShooterTo(0);
	                        switchedSpawn = true;
	                     } else if (touchX > spawn1X - 70.0f
	                        && touchX < spawn1X + 70.0f
	                        && touchY > spawn1Y - 70.0f
	                        && touchY < spawn1Y + 70.0f
	                        && this.inputEnabled) {
	                        this.moveShooterTo(1);
	                        switchedSpawn = true;
	                     }

	                     if (switchedSpawn) {
	                        return result;
	                     }
	                  }

	                  this.ballShooter.aimAt(screenX, screenY);
	                  this.shootBall();
	               }
	            }
	         }

	      } else {
	         result = super.touchUp(screenX, screenY, pointer, button);
	      }

	      return result;
	   }

	/**
	 * Fires only when input is on and the shooter is ready. Each shot raises targetScore, places
	 * the ball at the shooter's stage centre and records the rotation that act uses for flight.
	 */
	private void shootBall() {
		if (this.inputEnabled && this.ballShooter.isReady()) {
			float launchAngle = this.ballShooter.getRotation();
			BallGroup launchedBall = this.ballShooter.takeBall();

			if (launchedBall instanceof FireBall) {
				SoundManager.getInstance().playSound(SoundPaths.lightning);
			} else if (launchedBall instanceof ArrowBall) {
				SoundManager.getInstance().playSound(SoundPaths.arrow);
			} else {
				SoundManager.getInstance().playSound(SoundPaths.shoot);
			}

			targetScore += scorePerShot;

			Vector2 spawnPos = this.ballShooter.stageCenterOf(launchedBall);
			launchedBall.setPosition(spawnPos.x, spawnPos.y, Align.center);
			launchedBall.setRotation(launchAngle);

			this.addActor(launchedBall);
			this.flyingBalls.put(launchedBall, launchAngle);

			// short recoil of the shooter along the shot direction
			// The shooter kicks 20 units opposite the ball's travel, because the ball flies at
			// angle minus 180, then returns within 0.2 s.
			float shakeOffsetX = MathUtils.cosDeg(launchAngle) * 20.0F;
			float shakeOffsetY = MathUtils.sinDeg(launchAngle) * 20.0F;

			Action[] shakeActions = new Action[2];
			shakeActions[0] = Actions.moveBy(shakeOffsetX, shakeOffsetY, 0.1F);
			shakeActions[1] = Actions.moveBy(-shakeOffsetX, -shakeOffsetY, 0.1F);

			Action shakeSeq = Actions.sequence(shakeActions);
			this.ballShooter.addAction(shakeSeq);
		}
	}

	public final boolean hasShotsLeft() {
		return this.shotsLeft > 0;
	}

	/**
	 * MathUtils.random takes both bounds inclusively, so a ball count of 4 yields slots 0 to 3.
	 */
	public final int randomSlotIndex() {
		return MathUtils.random(0, this.level.getBallNum() - 1);
	}

	/**
	 * Each new track ball uses up one shot and enables its colour on the shooter, so the shooter
	 * offers colours the tracks hold.
	 */
	public final RollBall createBall() {
		this.shotsLeft--;
		int slotIndex = this.randomSlotIndex();
		RollBall newBall = new RollBall(slotIndex);
		this.ballShooter.enableColor(slotIndex);
		return newBall;
	}

	public final void addBeforeShooter(Actor actor) {
		// Puts the actor just below shooterActor in draw order.
		this.getRoot().addActorBefore(this.shooterActor, actor);
	}

	/**
	 * Runs only after all shots are used and for a slot of zero or more. The colour is disabled
	 * once no track holds it and no rolling ball of that slot is still in flight; track counts
	 * other than 1 or 2 leave allGone false.
	 */
	public final void removeBallsInSlot(int slotIndex) {
		if (!this.hasShotsLeft() && slotIndex >= 0) {
			boolean allGone = false;

			if (this.tracks.length == 1) {
				allGone = this.tracks[0].isColorGone(slotIndex);
			}
			if (this.tracks.length == 2) {
				allGone = this.tracks[0].isColorGone(slotIndex) && this.tracks[1].isColorGone(slotIndex);
			}

			if (allGone) {
				Iterator<Map.Entry<BallGroup, Float>> iterator = this.flyingBalls.entrySet().iterator();

				// a ball of this color still in flight keeps the color available
				while (iterator.hasNext()) {
					BallGroup ball = iterator.next().getKey();
					if (ball instanceof RollBall && ((RollBall) ball).getBallLevel() == slotIndex) {
						return;
					}
				}

				this.ballShooter.disableColor(slotIndex);
			}
		}
	}

	/**
	 * Counts tracks reporting they are clear; the last report stops settling, disables input and
	 * colours, and extends each track's tail every 0.06 s while onWinReady counts from zero.
	 */
	public final void onClearReady() {
		this.clearReadyCount++;

		if (this.clearReadyCount == this.tracks.length) {
			this.winReadyCount = 0;
			final LevelScreen screen = this;

			this.clearTask = new Timer.Task() {
				@Override
				public final void run() {
					if (screen.paused) {
						this.cancel();
						screen.pendingClear = true;
					} else {
						for (int i = 0; i < screen.tracks.length; i++) {
							screen.tracks[i].extendTail();
						}
					}
				}
			};

			this.ballShooter.resetColorFlags();
			this.settleTask.cancel();
			this.inputEnabled = false;
			Timer.schedule(this.clearTask, 0.0F, 0.06F);
		}
	}

	/**
	 * When every track has finished, this records best score, combos and stars, awards coins,
	 * unlocks the next level and saves, then after 0.5 s stops all timers and shows an ad followed
	 * by the pass dialog.
	 */
	public final void onWinReady() {
		this.winReadyCount++;

		if (this.winReadyCount == this.tracks.length) {
			this.level.updateBestScore(this.score);

			for (int i = 0; i < this.tracks.length; i++) {
				this.totalCombo += this.tracks[i].getDoubleComboCount();
			}

			// Max combo is the higher of the tracks' best combos.
			this.maxCombo = this.tracks[0].getBestCombo();
			if (this.tracks.length >= 2 && this.tracks[1].getBestCombo() > this.maxCombo) {
				this.maxCombo = this.tracks[1].getBestCombo();
			}

			// Below 70% of the target gives 1 star, 70% or more gives 2, and 90% or more gives 3;
			// for a target of 1500, 1050 earns 2 and 1350 earns 3.
			int stars = this.score >= targetScore * 0.7F ? 2 : 1;
			if (this.score >= targetScore * 0.9F) {
				stars = 3;
			}

			int rewardCoins = Utils.getRewardCoins(stars);
			// Coins add to a running total kept in the game's preferences.
			this.prefs.putInteger("coins", this.prefs.getInteger("coins", 0) + rewardCoins);

			this.level.setStars(stars);
			this.level.updateMaxCombo(this.maxCombo);
			LevelPassActor.instance.setLevel(this.level);

			MainGame.instance.logEvent("passlevel" + this.level.getLevelId());
			// Sends the level results as query parameters, with the box coin value fixed at 0.
			StatsReporter.report("http://stats.example/stst.jsp?app=candyblastlegend&lv=" + this.level.getLevelId() + "&comboTimes=" + this.totalCombo + "&maxCobom=" + this.maxCombo + "&score=" + this.score + "&star=" + stars + "&targetScore=" + targetScore + "&rewardcoins=" + rewardCoins + "&openboxcoins=" + 0);

			LevelManager.getInstance().unlockLevel(this.level.getLevelId());
			LevelManager.getInstance().save();

			this.clearTask.cancel();
			final LevelScreen screen = this;

			Action winAction = new Action() {
				@Override
				public final boolean act(float delta) {
					SoundManager.getInstance().playSound(SoundPaths.gamePass);
					// Clears every task on the shared Timer, so none of this screen's tasks keep
					// ticking behind the dialog.
					Timer.instance().clear();

					screen.showFullAd(new Callback() {
						@Override
						public final void onDone() {
							LevelPassActor.instance.show();
						}
					}, "WinDialog");

					return true;
				}
			};

			this.addAction(Actions.sequence(Actions.delay(0.5F), winAction));
		}
	}

	/**
	 * Disables input, stops settling, zeroes the lose counter and snapshots each track. The trim
	 * task is built and scheduled only when shakeStarted is false, so repeated calls do not stack
	 * it; it then trims each track's tail every 0.015 s.
	 */
	public final void startShake() {
		this.inputEnabled = false;
		this.settleTask.cancel();
		this.loseReadyCount = 0;

		for (int i = 0; i < this.tracks.length; i++) {
			this.tracks[i].snapshotPending();
		}

		if (!this.shakeStarted) {
			final LevelScreen screen = this;

			this.shakeTask = new Timer.Task() {
				@Override
				public final void run() {
					if (screen.paused) {
						this.cancel();
						screen.pendingShake = true;
					} else {
						for (int i = 0; i < screen.tracks.length; i++) {
							screen.tracks[i].trimTail();
						}
					}
				}
			};

			Timer.schedule(this.shakeTask, 0.0F, 0.015F);
			this.shakeStarted = true;
		}
	}

	/**
	 * The last track to report stops the trim task; if an ad is ready the player is offered a
	 * revive, otherwise the lose dialog shows.
	 */
	public final void onLoseReady() {
		this.loseReadyCount++;

		if (this.loseReadyCount == this.tracks.length) {
			this.shakeTask.cancel();
			this.shakeStarted = false;
			this.inputEnabled = false;

			if (MainGame.instance.isAdReady()) {
				ReviveActor.instance.setLevelIndex(this.level.getLevelId());
				ReviveActor.instance.show();
			} else {
				this.showLoseDialog();
			}
		}
	}

	public final void showLoseDialog() {
		this.ballShooter.resetColorFlags();
		this.inputEnabled = false;

		SoundManager.getInstance().playSound(SoundPaths.gameOver);
		GameOverActor.instance.setLevel(this.level);
		// Stops all tasks on the shared Timer before the ad and dialog.
		Timer.instance().clear();

		this.showFullAd(new Callback() {
			@Override
			public final void onDone() {
				GameOverActor.instance.show();
			}
		}, "LoseDialog");
	}

	/**
	 * A negative value uses a different texture region; the label starts at half scale, rises 100
	 * units while fading to alpha 0.2 over 2 s, and then removes itself.
	 */
	public final void spawnEffect(int comboValue, float xPos, float yPos) {
		TextureRegion region = TextureCache.getInstance().getRegion("leplus");

		if (comboValue < 0) {
			region = TextureCache.getInstance().getRegion("lejian");
		}

		NumberLabel label = new NumberLabel("le", region);
		label.setRising(true);
		label.setValue(comboValue);
		label.setPosition(xPos, yPos);
		label.setScale(0.5f);
		this.addActor(label);

		final float fadeDuration = 2.0f;
		label.getColor().a = 1.0f;

		Action[] fadeRiseActions = new Action[2];
		fadeRiseActions[0] = Actions.moveTo(xPos, 100.0F + yPos, fadeDuration);
		fadeRiseActions[1] = Actions.alpha(0.2F, fadeDuration);

		Action fadeRise = Actions.parallel(fadeRiseActions);
		Action removeAction = Actions.removeActor();
		Action fadeSeq = Actions.sequence(fadeRise, removeAction);

		label.addAction(fadeSeq);
	}
}
