package com.velmetor.donutparty;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.velmetor.donutparty.core.DataReader;
import com.velmetor.donutparty.core.DonutParty;
import com.velmetor.donutparty.core.DonutPartyScreen;
import com.velmetor.donutparty.core.IPublicSigner;
import com.velmetor.donutparty.device.FramePump;
import com.velmetor.donutparty.server.ProgressServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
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
		ProgressServer.shared().reset();
		mController = FramePump.launch(launcherClass);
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
		for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++) {
			mPump.frame();
		}
		return done.getAsBoolean();
	}

	public boolean untilState(DonutParty.GameState state, int maxFrames) {
		return frames(() -> getState() == state, maxFrames);
	}

	/** Taps at screen pixels, y growing downward. */
	public void tap(float x, float y) {
		mPump.tap(x, y);
	}

	public void tap(Actor actor) {
		Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2f, actor.getHeight() / 2f));
		actor.getStage().stageToScreenCoordinates(centre);
		mPump.tap(centre.x, centre.y);
	}

	/** Drags a finger between screen pixels over a few frames. */
	public void drag(float fromX, float fromY, float toX, float toY) {
		mPump.touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		for (int i = 1; i <= 4; i++) {
			mPump.touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4f, fromY + (toY - fromY) * i / 4f);
		}
		mPump.touch(MotionEvent.ACTION_UP, toX, toY);
	}

	public void back() {
		mPump.key(KeyEvent.KEYCODE_BACK);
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

	/** The texts of the labels on the current screen's stage. */
	public List<String> texts() throws ReflectiveOperationException {
		List<String> texts = new ArrayList<String>();
		for (Label label : actors(Label.class)) {
			texts.add(label.getText().toString());
		}
		return texts;
	}
}
