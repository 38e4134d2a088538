/*
 * Unlocks achievements and opens the achievements screen through the Google API client that
 * GoogleApiService holds.
 */
package com.snail.google.gameservice;

import android.app.Activity;

import com.cyrorel.google.GoogleApiService;
import com.google.android.gms.games.Games;

/**
 * Play Games services for the game, through the client that GoogleApiService keeps.
 */
public class PlayGame {

	public static class Achievements {

		/**
		 * Returned with the activity result, so onActivityResult can tell that the achievements
		 * screen has closed.
		 */
		static final int REQUEST_ACHIEVEMENTS = 5001;

		public static void unlock(String achievementId) {
			Games.Achievements.unlock(GoogleApiService.getGoogleApiClient(), achievementId);
		}

		public static void showAllAchievements(Activity activity) {
			activity.startActivityForResult(
					Games.Achievements.getAchievementsIntent(GoogleApiService.getGoogleApiClient()), REQUEST_ACHIEVEMENTS);
		}
	}
}
