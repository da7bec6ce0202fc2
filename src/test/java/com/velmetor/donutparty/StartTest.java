/*
 * Starts the app's launcher activity under Robolectric through GameHarness and checks what a new
 * player first sees: the game begins in LOADING, reaches MAIN_MENU, and then shows three city
 * items, the first with its counts at zero and the other two locked.
 */
package com.velmetor.donutparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velmetor.donutparty.core.CityMenuItem;
import com.velmetor.donutparty.core.DonutParty.GameState;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void behindTheDataCheckTheGameLoadsAndShowsItsCities() throws Exception {
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertEquals(GameState.LOADING, game.getState());

		assertTrue(game.untilState(GameState.MAIN_MENU, 600));
		assertEquals(3, game.actors(CityMenuItem.class).size());
		List<String> texts = game.texts();
		// A new player has only the first city open: its cups and stars, then the locked ones.
		assertTrue(texts.toString(), texts.containsAll(List.of("Donut School", "0/10", "0/30")));
		// The lines are counted rather than just looked for, so exactly two cities must read
		// Coming Soon, and the message shows every on-screen text if it fails.
		assertEquals(texts.toString(), 2, texts.stream().filter("Coming Soon"::equals).count());
	}
}
