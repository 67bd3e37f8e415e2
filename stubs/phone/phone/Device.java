/*
 * Stand-in for the phone: not part of the game. It hosts GameActivity under Robolectric, stands in
 * for the GPU (a GL20 that does nothing or, with -Dphone.gl=lwjgl on an X display, LWJGL3's real GL
 * on a hidden window), drives frames in real time and feeds touches and the back key to the game.
 * Phone runs it from a command file; the tests extend it.
 */
package phone;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ScreenUtils;
import com.dorroto.candy.blast.legend.GameActivity;
import com.mivinia.common.MainGame;
import com.mivinia.common.ad.AdConfig;
import com.mivinia.common.widget.AdIdProvider;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = Device.ShadowAndroidGraphics.class,
		instrumentedPackages = "com.badlogic.gdx.backends.android")
public abstract class Device {
	/** The device's GL check needs native EGL: this device has GL 2.0. */
	@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
	public static class ShadowAndroidGraphics {
		@Implementation
		protected boolean checkGL20() {
			return true;
		}
	}

	/** LWJGL3's GL20 on a hidden GLFW window made current on this thread: needs an X display. */
	static class RealGl {
		static GL20 create(int width, int height) {
			if (!org.lwjgl.glfw.GLFW.glfwInit()) {
				throw new IllegalStateException("no X display for the real GL");
			}
			org.lwjgl.glfw.GLFW.glfwWindowHint(org.lwjgl.glfw.GLFW.GLFW_VISIBLE, org.lwjgl.glfw.GLFW.GLFW_FALSE);
			long window = org.lwjgl.glfw.GLFW.glfwCreateWindow(width, height, "phone", 0, 0);
			org.lwjgl.glfw.GLFW.glfwMakeContextCurrent(window);
			org.lwjgl.opengl.GL.createCapabilities();
			try {
				java.lang.reflect.Constructor<?> gl = Class.forName("com.badlogic.gdx.backends.lwjgl3.Lwjgl3GL20")
						.getDeclaredConstructor();
				gl.setAccessible(true);
				return (GL20) gl.newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static int width = 720;
	public static int height = 1280;

	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;
	protected AndroidGraphics graphics;
	private GL10 gl10;

	/** Starts GameActivity and the game on a surface of width x height, then draws one frame. */
	public GameActivity start() {
		ShadowLog.stream = System.out;
		// Music lasts an hour: Robolectric's looping of a short track floods the main looper.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		String adBaseUrl = System.getProperty("phone.adBaseUrl", "");
		if (!adBaseUrl.isEmpty()) {
			AdConfig.adBaseUrl = adBaseUrl;
		}
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		graphics = (AndroidGraphics) activity.getGraphics();
		GL20 gl = "lwjgl".equals(System.getProperty("phone.gl")) ? RealGl.create(width, height) : nullGl();
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> method.getReturnType() == String.class ? "" : null);
		graphics.onSurfaceChanged(gl10, width, height);
		frame();
		return activity;
	}

	/** A GL20 that draws nothing: every object id is 1, shaders compile and link, with no attributes. */
	private static GL20 nullGl() {
		InvocationHandler handler = (proxy, method, args) -> {
			String name = method.getName();
			if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
				int pname = (Integer) args[1];
				boolean none = pname == GL20.GL_ACTIVE_ATTRIBUTES || pname == GL20.GL_ACTIVE_UNIFORMS;
				((IntBuffer) args[2]).put(0, none ? 0 : 1);
			} else if (name.equals("glGetIntegerv")) {
				((IntBuffer) args[1]).put(0, 4096);
			}
			Class<?> type = method.getReturnType();
			if (type == int.class) {
				return name.equals("glCheckFramebufferStatus") ? GL20.GL_FRAMEBUFFER_COMPLETE : 1;
			}
			if (type == boolean.class) {
				return true;
			}
			if (type == String.class) {
				return "";
			}
			return null;
		};
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, handler);
	}

	private long lastFrame;

	/**
	 * Moves Android's clock on by the real time since the last frame, runs what the main looper
	 * holds by then, and draws one frame.
	 */
	public void frame() {
		long now = System.nanoTime();
		long elapsed = lastFrame == 0 ? 0 : now - lastFrame;
		lastFrame = now;
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofNanos(elapsed));
		graphics.onDrawFrame(gl10);
	}

	/** Drives frames at about 60 a second of real time. */
	public void waitSeconds(float seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		do {
			long next = System.nanoTime() + 16_000_000L;
			frame();
			long left = next - System.nanoTime();
			if (left > 0) {
				try {
					Thread.sleep(left / 1_000_000L);
				} catch (InterruptedException e) {
					return;
				}
			}
		} while (System.nanoTime() < end);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		graphics.getView().dispatchTouchEvent(event);
		event.recycle();
		frame();
	}

	/** A tap at screen pixels, origin top left. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void swipe(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			waitSeconds(0.03f);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	public void back() {
		View view = graphics.getView();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frame();
	}

	public Screen screen() {
		return MainGame.instance.getScreen();
	}

	/** The stage the current screen shows: the screen itself or a Stage field of it. */
	public Stage stage() {
		Object screen = screen();
		if (screen instanceof Stage) {
			return (Stage) screen;
		}
		for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Stage.class.isAssignableFrom(field.getType())) {
					try {
						field.setAccessible(true);
						return (Stage) field.get(screen);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return null;
	}

	/** The first visible actor of the current stage that is of the given class or named so. */
	public Actor find(String classOrName) {
		return find(stage().getRoot(), classOrName);
	}

	private static Actor find(Actor actor, String key) {
		if (!actor.isVisible()) {
			return null;
		}
		if (key.equals(actor.getName()) || key.equals(actor.getClass().getSimpleName())
				|| (actor instanceof AdIdProvider && key.equals(((AdIdProvider) actor).getAdId()))) {
			return actor;
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				Actor found = find(child, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The actor's centre in screen pixels, origin top left. */
	public Vector2 centre(Actor actor) {
		Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		return actor.getStage().stageToScreenCoordinates(point);
	}

	public void tap(Actor actor) {
		Vector2 point = centre(actor);
		tap(point.x, point.y);
	}

	/** Prints the current screen, each visible actor of its stage and an Android dialog if one is up. */
	public void show() {
		System.out.println("screen: " + screen().getClass().getSimpleName());
		Stage stage = stage();
		if (stage != null) {
			for (Actor actor : stage.getActors()) {
				print(actor, "  ");
			}
		}
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getClass().getSimpleName() + " "
					+ (dialog instanceof android.app.AlertDialog ? buttons((android.app.AlertDialog) dialog) : ""));
		}
	}

	private static String buttons(android.app.AlertDialog dialog) {
		StringBuilder text = new StringBuilder();
		for (int which : new int[] {android.content.DialogInterface.BUTTON_POSITIVE,
				android.content.DialogInterface.BUTTON_NEUTRAL, android.content.DialogInterface.BUTTON_NEGATIVE}) {
			if (dialog.getButton(which) != null && dialog.getButton(which).getText().length() > 0) {
				text.append('[').append(dialog.getButton(which).getText()).append("] ");
			}
		}
		return text.toString();
	}

	private void print(Actor actor, String indent) {
		if (!actor.isVisible()) {
			return;
		}
		String id = actor instanceof AdIdProvider ? ((AdIdProvider) actor).getAdId() : actor.getName();
		Vector2 point = centre(actor);
		System.out.printf("%s%s%s (%.0f, %.0f)%n", indent, actor.getClass().getSimpleName(),
				id == null ? "" : " \"" + id + "\"", point.x, point.y);
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				print(child, indent + "  ");
			}
		}
	}

	/** Writes the last frame as a PNG: only the real GL has one. */
	public void shot(String file) {
		if (!"lwjgl".equals(System.getProperty("phone.gl"))) {
			System.out.println("shot: no picture without -Dphone.gl=lwjgl on an X display");
			return;
		}
		Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, width, height);
		Pixmap flipped = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		for (int y = 0; y < height; y++) {
			flipped.drawPixmap(pixmap, 0, y, 0, height - 1 - y, width, 1);
		}
		PixmapIO.writePNG(new com.badlogic.gdx.files.FileHandle(new File(file)), flipped);
		pixmap.dispose();
		flipped.dispose();
		System.out.println("shot: " + file);
	}
}
