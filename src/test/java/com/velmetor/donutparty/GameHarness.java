package com.velmetor.donutparty;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velmetor.donutparty.core.CityInfo;
import com.velmetor.donutparty.core.CityMenuItem;
import com.velmetor.donutparty.core.DataReader;
import com.velmetor.donutparty.core.DonutParty;
import com.velmetor.donutparty.core.DonutPartyScreen;
import com.velmetor.donutparty.core.IPublicSigner;
import com.velmetor.donutparty.core.Journey;
import com.velmetor.donutparty.core.LevelSelectGridItem;
import com.velmetor.donutparty.core.Utilities;
import com.velmetor.donutparty.device.FramePump;
import com.velmetor.donutparty.server.ProgressServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does, hands its DataReader a verifier that accepts the shipped (unsigned)
 * data, runs create() and then drives it frame by frame, at about 60 frames a second.
 */
public class GameHarness {
	private final ActivityController<? extends AndroidLauncher> mController;
	private final FramePump mPump;

	public GameHarness(Class<? extends AndroidLauncher> launcherClass) throws Exception {
		// Reset before launching, since the sign-in at start syncs with this shared server and
		// would otherwise pick up progress left by an earlier test.
		ProgressServer.shared().reset();
		mController = FramePump.launch(launcherClass);
		// Swapped in after launch, when the game and its DataReader exist, but before surface(),
		// since create() reads the shipped data, which carries no signature.
		IPublicSigner acceptAll = doc -> true;
		Field verifier = DataReader.class.getDeclaredField("mSignatureVerifier");
		verifier.setAccessible(true);
		verifier.set(getGame().getDataReader(), acceptAll);
		mPump = new FramePump(mController.get());
		mPump.surface();
	}

	public ActivityController<? extends AndroidLauncher> getController() {
		return mController;
	}

	public DonutParty getGame() {
		return mController.get().mGame;
	}

	public DonutParty.GameState getState() {
		return getGame().getCurrentGameState();
	}

	public void frames(int count) {
		mPump.frames(count);
	}

	/** Pumps frames until done holds or maxFrames have run; returns done. */
	public boolean frames(BooleanSupplier done, int maxFrames) {
		// The condition is checked before each frame, so no frame runs if it already holds, or if
		// maxFrames is zero or less.
		for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++) {
			mPump.frame();
		}
		// Checked again after the last frame; false means maxFrames ran out first.
		return done.getAsBoolean();
	}

	public boolean untilState(DonutParty.GameState state, int maxFrames) {
		return frames(() -> getState() == state, maxFrames);
	}

	/** Taps at screen pixels, y growing downward. */
	public void tap(float x, float y) {
		mPump.tap(x, y);
	}

	/** Taps the middle of the part of the actor that is on the screen. */
	public void tap(Actor actor) {
		// Both opposite corners go through the stage-to-screen mapping, which flips y, so min and
		// max below decide which is top or left.
		Vector2 corner = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(0, 0)));
		Vector2 other = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth(), actor.getHeight())));
		float width = mController.get().getGraphics().getWidth();
		float height = mController.get().getGraphics().getHeight();
		// Clamping to the screen keeps the tap on the visible part; an actor from x -40 to 60 on a
		// 480-wide screen is tapped at x 30, not 10.
		float left = Math.max(0, Math.min(corner.x, other.x));
		float right = Math.min(width, Math.max(corner.x, other.x));
		float top = Math.max(0, Math.min(corner.y, other.y));
		float bottom = Math.min(height, Math.max(corner.y, other.y));
		mPump.tap((left + right) / 2f, (top + bottom) / 2f);
	}

	/** Drags a finger between screen pixels over a few frames. */
	public void drag(float fromX, float fromY, float toX, float toY) {
		mPump.touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		// Four even steps, and the last lands on the target: from x 0 to 100 the moves go to 25,
		// 50, 75 and 100.
		for (int i = 1; i <= 4; i++) {
			mPump.touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4f, fromY + (toY - fromY) * i / 4f);
		}
		mPump.touch(MotionEvent.ACTION_UP, toX, toY);
	}

	/** One finger event at screen pixels, then a frame. */
	public void touch(int action, float x, float y) {
		mPump.touch(action, x, y);
	}

	public void back() {
		mPump.key(KeyEvent.KEYCODE_BACK);
	}

	/**
	 * The app leaves the screen (onPause). When it is finishing, libGDX then ends the game on its GL
	 * thread and waits for it; a thread standing in for that GL thread draws the frame that does it,
	 * as on a phone.
	 */
	public void pause() throws Exception {
		AndroidGraphics graphics = (AndroidGraphics)mController.get().getGraphics();
		Field destroy = AndroidGraphics.class.getDeclaredField("destroy");
		destroy.setAccessible(true);
		AtomicBoolean done = new AtomicBoolean();
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		Thread glThread = new Thread(() -> {
			try {
				while (!done.get()) {
					if (destroy.getBoolean(graphics)) {
						// Without this frame, nothing would end the game, and pause() would be
						// left waiting for it.
						graphics.onDrawFrame(null);
					}
					Thread.sleep(1);
				}
			} catch (Throwable e) {
				// Kept and rethrown after join(), since an error on this thread would not fail the
				// test by itself.
				failure.set(e);
			}
		});
		glThread.start();
		mController.pause();
		// Set only after pause() returns, so the ending frame has been drawn before the thread
		// stops.
		done.set(true);
		glThread.join();
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
	}

	/**
	 * From the main menu into a level as a player gets there: the city's card, the level's cup and
	 * Play on the level card; true once the level plays. The city and its levels up to this one are
	 * opened first, as a player who got there has them.
	 */
	public boolean enterLevel(int city, int level) throws ReflectiveOperationException {
		untilState(DonutParty.GameState.MAIN_MENU, 600);
		// The Play Games sign-in at start reloads the progress, and so does its sync with the server.
		Field syncing = Journey.class.getDeclaredField("mSyncInProgress");
		syncing.setAccessible(true);
		// Until sign-in and sync are done, a reload could undo the enabling below.
		frames(() -> {
			try {
				return getGame().isPlayGamesConnected() && !syncing.getBoolean(getGame().getJourney());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}, 600);
		CityInfo cityInfo = getGame().getJourney().getCitiesList().get(city);
		cityInfo.setEnabled(true);
		// Inclusive: levels 0 up to and including this one.
		for (int i = 0; i <= level; i++) {
			cityInfo.getLevelAt(i).setEnabled(true);
		}
		// Rebuilds the city list and the level grid so the enabled flags are on the stage before
		// the taps.
		getGame().populateCityList(true);
		getGame().refreshLevelUI(city, true);
		frames(30);
		tap(actors(CityMenuItem.class).get(city));
		untilState(DonutParty.GameState.LEVEL_SELECT_SINGLE, 300);
		frames(30);
		tap(actors(LevelSelectGridItem.class).get(level));
		untilState(DonutParty.GameState.LEVEL_PREAMBLE, 300);
		frames(30);
		// The pieces come from the game's one Random: seeded, a level deals the same pieces each run.
		Utilities.sRandom.setSeed(1);
		tap(label("Play"));
		return untilState(DonutParty.GameState.PLAYING, 900);
	}

	public Stage getStage() throws ReflectiveOperationException {
		Field stage = DonutPartyScreen.class.getDeclaredField("mStage");
		stage.setAccessible(true);
		return (Stage)stage.get(getGame().getScreen());
	}

	/** Every actor of the given type on the current screen's stage, in drawing order. */
	public <T extends Actor> List<T> actors(Class<T> type) throws ReflectiveOperationException {
		List<T> found = new ArrayList<T>();
		collect(getStage().getRoot(), type, found);
		return found;
	}

	private static <T extends Actor> void collect(Actor actor, Class<T> type, List<T> found) {
		if (type.isInstance(actor)) {
			found.add(type.cast(actor));
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group)actor).getChildren()) {
				collect(child, type, found);
			}
		}
	}

	/** The last shown label with this text on the current screen's stage, or null. */
	public Label label(String text) throws ReflectiveOperationException {
		Label found = null;
		for (Label label : actors(Label.class)) {
			// The last match is kept, as it is drawn last and so sits on top.
			if (shown(label) && label.getText().toString().equals(text)) {
				found = label;
			}
		}
		return found;
	}

	/** A private field of the game's objects, such as a screen's button. */
	public static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField sees only a class's own fields, so superclasses are searched too; the
		// most derived class's field wins.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The texts of the labels on the current screen's stage. */
	public List<String> texts() throws ReflectiveOperationException {
		List<String> texts = new ArrayList<String>();
		// Unlike label(), this includes hidden labels.
		for (Label label : actors(Label.class)) {
			texts.add(label.getText().toString());
		}
		return texts;
	}

	/** The last shown image drawing the texture loaded from this file, or null. */
	public Image image(String texturePath) throws ReflectiveOperationException {
		Image found = null;
		for (Image image : actors(Image.class)) {
			if (shown(image) && image.getDrawable() instanceof TextureRegionDrawable) {
				Texture texture = ((TextureRegionDrawable)image.getDrawable()).getRegion().getTexture();
				if (texture.getTextureData() instanceof FileTextureData
						&& ((FileTextureData)texture.getTextureData()).getFileHandle().path().equals(texturePath)) {
					found = image;
				}
			}
		}
		return found;
	}

	private static boolean shown(Actor actor) {
		// An actor is hidden if it or any of its parents is not visible.
		for (Actor a = actor; a != null; a = a.getParent()) {
			if (!a.isVisible()) {
				return false;
			}
		}
		return true;
	}
}
