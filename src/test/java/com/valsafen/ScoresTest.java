/*
 * Runs the score screens end to end: GameOver, SummitScore's local and global submits, LocalScores
 * and GlobalScores with their modes, paging and failures. Before each test ScoreServer starts on a
 * free port, and the HTTP proxy properties point at it, so the app's plain HTTP requests go to
 * that server. stopServer clears the properties and stops it. The screens are chained as the app
 * chains them: gameOver hands a lost game back to NewGame, summit opens SummitScore from that
 * GameOver, and each screen's result is handed back by receiveResult. Network steps run off the
 * main thread, so waitFor polls for a started activity, a closed dialog or a toast.
 */
package com.valsafen;

import static com.valsafen.ShadowGameSurfaceView.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.database.LocalScoreDB;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import scores.ScoreServer;

/** Game over, local and global submits and score lists, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

	/**
	 * Short names for the two game modes.
	 */
	private static final int NORMAL = NewGame.MODE_NORMAL, TIMED = NewGame.MODE_TIMED;

	private HttpServer mServer;
	private NewGame mNewGame;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress.
		mServer = ScoreServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The app's requests go through the proxy, so the server address inside the app is left
		// unchanged.
		System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		mServer.stop(0);
	}

	/** Clicks a button and takes the intent it started for a result. */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Throws a NullPointerException if the click started nothing for a result.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** A lost game handed back to NewGame (opened once from Main): the GameOver it opens. */
	private GameOver gameOver(int score, int mode) {
		// NewGame is built once per test from Main's New Game intent, and later calls reuse it.
		if (mNewGame == null)
			mNewGame = Robolectric.buildActivity(NewGame.class, click(Robolectric.buildActivity(Main.class).setup().get(), R.id.b_NewGame)).setup().get();
		// The game intent only serves as the request for receiveResult; no game is run.
		Intent game = click(mNewGame, mode == TIMED ? R.id.b_TimedGame : R.id.b_NormalGame);
		Intent lost = new Intent().putExtra("win", false).putExtra("score", score).putExtra("gamemode", mode);
		shadowOf(mNewGame).receiveResult(game, Activity.RESULT_OK, lost);
		return Robolectric.buildActivity(GameOver.class, shadowOf(mNewGame).getNextStartedActivityForResult().intent).setup().get();
	}

	private SummitScore summit(int score, int mode, String name) {
		// SummitScore opens with the submit intent GameOver started, and the name field is filled
		// in.
		SummitScore s = Robolectric.buildActivity(SummitScore.class, click(gameOver(score, mode), R.id.b_sumit)).setup().get();
		((EditText) s.findViewById(R.id.e_name)).setText(name);
		return s;
	}

	/** Submit global: the GlobalScores intent SummitScore sends once the server has answered. */
	private static Intent submitGlobal(SummitScore s) throws InterruptedException {
		s.findViewById(R.id.b_globalsummit).performClick();
		// peek leaves the intent in place for the get on the next line.
		waitFor("the score server", 10000, () -> shadowOf(s).peekNextStartedActivityForResult() != null);
		return shadowOf(s).getNextStartedActivityForResult().intent;
	}

	private static GlobalScores globalScores(Intent intent) throws InterruptedException {
		GlobalScores g = Robolectric.buildActivity(GlobalScores.class, intent).setup().get();
		waitForLoad();
		return g;
	}

	private static void waitForLoad() throws InterruptedException {
		// Loading counts as done when the latest dialog has closed.
		waitFor("the score server", 10000, () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static void chooseMode(Activity a, int item) {
		a.findViewById(R.id.b_modus).performClick();
		// Item 0 is normal mode and item 1 timed, as the mode labels in the tests show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Back (the button): the result intent, after checking the screen closed with RESULT_OK. */
	private static Intent back(Activity a) {
		a.findViewById(R.id.b_back).performClick();
		return result(a);
	}

	private static Intent result(Activity a) {
		// Both the button and the key must finish the screen with RESULT_OK and an intent.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent();
	}

	private static Intent backKey(Activity a) {
		// Sends the key through dispatchKeyEvent so the activity's own key handling runs.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return result(a);
	}

	/** The rows of one column as "rank name score", joined by ", ". */
	private static String rows(Activity a, int list) {
		ListView lv = (ListView) a.findViewById(list);
		ListAdapter adapter = lv.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView with no view to reuse builds each row, so rows that are not on screen are
			// read too.
			View row = adapter.getView(i, null, lv);
			sb.append(i == 0 ? "" : ", ").append(text(row, R.id.t_position)).append(' ')
					.append(text(row, R.id.t_name)).append(' ').append(text(row, R.id.t_score));
		}
		return sb.toString();
	}

	private static String text(Activity a, int id) {
		// Searches the decor view so an id anywhere in the window is found.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void gameOverShowsTheScoreAndOffersSubmitAboveZero() {
		GameOver zero = gameOver(0, NORMAL);
		assertEquals("Score: 0", text(zero, R.id.t_score));
		// A zero score hides the submit button; the score of 75 below shows it.
		assertEquals(View.GONE, zero.findViewById(R.id.b_sumit).getVisibility());
		zero.findViewById(R.id.b_Back).performClick();
		assertTrue(zero.isFinishing());

		GameOver over = gameOver(75, TIMED);
		assertEquals("Score: 75", text(over, R.id.t_score));
		over.findViewById(R.id.b_Heyzap).performClick();
		// The share toast quotes the score.
		assertEquals("I just scored 75 on Late for my Date!! Try it out!", ShadowToast.getTextOfLatestToast());
		Intent submit = click(over, R.id.b_sumit);
		assertEquals(SummitScore.class.getName(), submit.getComponent().getClassName());
		assertEquals(75, submit.getIntExtra("score", 0));
		assertEquals(TIMED, submit.getIntExtra("mode", 0));
		// A cancelled submit still finishes GameOver.
		shadowOf(over).receiveResult(submit, Activity.RESULT_CANCELED, null);
		assertTrue(over.isFinishing());
	}

	@Test
	public void submittedLocalScoresShowBestFirstInTwoColumns() {
		SummitScore cancelled = summit(5, NORMAL, "nobody");
		// Cancel stores nothing: the normal list below has no score of 5.
		cancelled.findViewById(R.id.b_cancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

		// The timed score goes to the timed list, and the list opens in the score's mode.
		assertEquals(TIMED, click(summit(40, TIMED, "tim"), R.id.b_summit_local).getIntExtra("mode", 0));
		SummitScore last = null;
		Intent list = null;
		// The scores are submitted out of order so the list has to sort them.
		for (int score : new int[] {30, 90, 10, 70, 50, 80}) {
			last = summit(score, NORMAL, "n" + score);
			list = click(last, R.id.b_summit_local);
		}
		assertEquals(LocalScores.class.getName(), list.getComponent().getClassName());
		assertEquals(NORMAL, list.getIntExtra("mode", 0));
		LocalScores scores = Robolectric.buildActivity(LocalScores.class, list).setup().get();
		assertEquals("Normal Mode", text(scores, R.id.t_game_mode));
		// The left column holds ranks 1 to 5 and the sixth rank starts the right column.
		assertEquals("1. n90 90, 2. n80 80, 3. n70 70, 4. n50 50, 5. n30 30", rows(scores, R.id.lv_left));
		assertEquals("6. n10 10", rows(scores, R.id.lv_right));
		chooseMode(scores, 1);
		assertEquals("Timed Mode", text(scores, R.id.t_game_mode));
		assertEquals("1. tim 40", rows(scores, R.id.lv_left));
		assertEquals("", rows(scores, R.id.lv_right));
		chooseMode(scores, 0);
		// Switching back reloads the normal list.
		assertEquals("1. n90 90", rows(scores, R.id.lv_left).substring(0, 9));

		// Leaving the local list by button or by key reports that a global submit is still
		// possible.
		assertTrue(back(scores).getBooleanExtra("GlobalCanSummit", false));
		Intent keyed = backKey(Robolectric.buildActivity(LocalScores.class, list).setup().get());
		assertTrue(keyed.getBooleanExtra("GlobalCanSummit", false));
		// Given that result, SummitScore hides its local button and stays open for the global
		// submit.
		shadowOf(last).receiveResult(list, Activity.RESULT_OK, keyed);
		assertEquals(View.GONE, last.findViewById(R.id.b_summit_local).getVisibility());
		assertFalse(last.isFinishing());
	}

	@Test
	public void localTopTenRefusesATieWithTheTenth() {
		// Ten normal scores from 10 to 100 fill the local top ten, with 10 as the lowest.
		for (int score = 10; score <= 100; score += 10) {
			LocalScoreDB db = new LocalScoreDB(RuntimeEnvironment.getApplication());
			db.open();
			db.insertScore("s" + score, score, LocalScoreDB.MODE_NORMAL);
		}
		LocalScoreDB db = new LocalScoreDB(RuntimeEnvironment.getApplication());
		db.open();
		// A score equal to the tenth, 10, is refused. The empty timed table still takes it.
		assertFalse(db.canInsert(10, LocalScoreDB.MODE_NORMAL));
		assertTrue(db.canInsert(10, LocalScoreDB.MODE_TIMED));
		db.close();
		// SummitScore applies the same rule to its local button: 10 hides it and 11 shows it.
		assertEquals(View.GONE, summit(10, NORMAL, "tie").findViewById(R.id.b_summit_local).getVisibility());
		assertEquals(View.VISIBLE, summit(11, NORMAL, "beat").findViewById(R.id.b_summit_local).getVisibility());
	}

	@Test
	public void submitGlobalAsksOnceForADeviceIdAndOpensThePageOfTheScore() throws Exception {
		// local first, then global: the GLOBAL_SCORE result closes SummitScore
		SummitScore first = summit(300, NORMAL, "ann");
		Intent local = click(first, R.id.b_summit_local);
		// Back from the local list leaves SummitScore open.
		shadowOf(first).receiveResult(local, Activity.RESULT_OK, back(Robolectric.buildActivity(LocalScores.class, local).setup().get()));
		assertFalse(first.isFinishing());
		// The first global submit gets a device id, stored as 1 in the settings preferences, and
		// then opens the list.
		Intent page = submitGlobal(first);
		assertEquals(GlobalScores.class.getName(), page.getComponent().getClassName());
		// A score ranked first is on page 1.
		assertEquals(1, page.getIntExtra("page", 0));
		assertEquals(1, first.getSharedPreferences(Settings.PREFS_NAME, 0).getInt("DEVICE_ID", 0));
		GlobalScores scores = globalScores(page);
		assertEquals("Normal Mode", text(scores, R.id.t_game_mode));
		assertEquals("1. ann 300", rows(scores, R.id.lv_left));
		Intent done = back(scores);
		// The global list reports that no local submit is left, and with the local one already
		// made, SummitScore closes.
		assertFalse(done.getBooleanExtra("LocalCanSummit", true));
		shadowOf(first).receiveResult(page, Activity.RESULT_OK, done);
		assertTrue(first.isFinishing());
		// Leaving by key gives the same result.
		assertFalse(backKey(globalScores(page)).getBooleanExtra("LocalCanSummit", true));
		GlobalScores cancelled = Robolectric.buildActivity(GlobalScores.class, page).setup().get();
		// Cancelling the loading dialog closes the screen with the same result; idle runs the work
		// queued on the main looper.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(result(cancelled).getBooleanExtra("LocalCanSummit", true));
		// Waits until the list's adapter is set, so the load started before the cancel has
		// finished before the next step.
		waitFor("the score server", 10000, () -> ((ListView) cancelled.findViewById(R.id.lv_left)).getAdapter() != null);

		// global first, then local: the LOCAL_SCORE result closes it; the device id is not asked again
		SummitScore second = summit(200, TIMED, "bob");
		Intent timed = submitGlobal(second);
		assertEquals(TIMED, timed.getIntExtra("mode", 0));
		// The device id is still 1, so the second submit reused it rather than asking again.
		assertEquals(1, first.getSharedPreferences(Settings.PREFS_NAME, 0).getInt("DEVICE_ID", 0));
		scores = globalScores(timed);
		assertEquals("Timed Mode", text(scores, R.id.t_game_mode));
		assertEquals("1. bob 200", rows(scores, R.id.lv_left));
		shadowOf(second).receiveResult(timed, Activity.RESULT_OK, back(scores));
		// A global result alone does not close SummitScore; the local submit after it does.
		assertFalse(second.isFinishing());
		local = click(second, R.id.b_summit_local);
		shadowOf(second).receiveResult(local, Activity.RESULT_OK, back(Robolectric.buildActivity(LocalScores.class, local).setup().get()));
		assertTrue(second.isFinishing());
	}

	@Test
	public void globalScoresFromTheMenuShowTwoColumnsAndSwitchMode() throws Exception {
		// One timed score under a name with an ampersand, which must come back intact, plus six
		// normal scores.
		submitGlobal(summit(40, TIMED, "Tom & Jerry"));
		for (int score : new int[] {30, 90, 10, 70, 50, 80})
			submitGlobal(summit(score, NORMAL, "n" + score));
		Scores menu = Robolectric.buildActivity(Scores.class).setup().get();
		menu.findViewById(R.id.b_global_score).performClick();
		// The menu's global button opens the normal list at page 1.
		GlobalScores scores = globalScores(shadowOf(menu).getNextStartedActivity());
		assertEquals("1. n90 90, 2. n80 80, 3. n70 70, 4. n50 50, 5. n30 30", rows(scores, R.id.lv_left));
		assertEquals("6. n10 10", rows(scores, R.id.lv_right));
		chooseMode(scores, 1);
		// A mode change loads from the server again, so the test waits.
		waitForLoad();
		assertEquals("Timed Mode", text(scores, R.id.t_game_mode));
		assertEquals("1. Tom & Jerry 40", rows(scores, R.id.lv_left));
		assertEquals("", rows(scores, R.id.lv_right));
	}

	@Test
	public void pagingButtonsFollowThePageAndMoreRecords() throws Exception {
		Intent page = null;
		for (int i = 0; i < 11; i++)
			page = submitGlobal(summit(1100 - 100 * i, NORMAL, "p" + i));
		assertEquals(2, page.getIntExtra("page", 0));
		GlobalScores scores = globalScores(page);
		assertEquals("11. p10 100", rows(scores, R.id.lv_left));
		// On the last page Top and Previous are enabled and Next is not; on page 1 it is the
		// reverse.
		assertButtons(scores, true, false);
		scores.findViewById(R.id.b_previous).performClick();
		waitForLoad();
		assertEquals("1. p0 1100, 2. p1 1000, 3. p2 900, 4. p3 800, 5. p4 700", rows(scores, R.id.lv_left));
		assertButtons(scores, false, true);
		scores.findViewById(R.id.b_next).performClick();
		waitForLoad();
		assertButtons(scores, true, false);
		scores.findViewById(R.id.b_top).performClick();
		waitForLoad();
		assertEquals("1. p0 1100", rows(scores, R.id.lv_left).substring(0, 10));
		assertButtons(scores, false, true);
	}

	private static void assertButtons(Activity a, boolean topAndPrevious, boolean next) {
		// Top and Previous are always checked together.
		assertEquals(topAndPrevious, a.findViewById(R.id.b_top).isEnabled());
		assertEquals(topAndPrevious, a.findViewById(R.id.b_previous).isEnabled());
		assertEquals(next, a.findViewById(R.id.b_next).isEnabled());
	}

	@Test
	public void serverDownShowsErrorToasts() throws Exception {
		// With the server stopped, every connection fails.
		mServer.stop(0);
		SummitScore s = summit(300, NORMAL, "ann");
		s.findViewById(R.id.b_globalsummit).performClick();
		waitFor("the score server", 10000, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(string(R.string.ErrorServer), ShadowToast.getTextOfLatestToast());
		// No list is started after the error.
		assertNull(shadowOf(s).peekNextStartedActivityForResult());

		Scores menu = Robolectric.buildActivity(Scores.class).setup().get();
		menu.findViewById(R.id.b_global_score).performClick();
		GlobalScores scores = globalScores(shadowOf(menu).getNextStartedActivity());
		assertEquals(string(R.string.ConnectionError), ShadowToast.getTextOfLatestToast());
		// After a failed load only Back stays visible.
		for (int id : new int[] {R.id.b_top, R.id.b_previous, R.id.b_next, R.id.b_modus})
			assertEquals(View.GONE, scores.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, scores.findViewById(R.id.b_back).getVisibility());
	}

	@Test
	public void indentedAnswersAndAMissingDeviceIdAreRead() throws Exception {
		mServer.stop(0);
		// A new server answers every path with indented XML, and its first device id answer is
		// empty.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final int[] asked = {0};
		mServer.createContext("/", ex -> {
			String op = ex.getRequestURI().getPath();
			// asked counts device id requests, so only the first gets the empty answer and later
			// ones get 7.
			String body = op.endsWith("getDevId.ashx") ? (asked[0]++ == 0 ? "<DevId></DevId>" : "<DevId>\n  <id>7</id>\n</DevId>\n")
					: op.contains("addScore") ? "<Rank>\n  <pos>12</pos>\n</Rank>\n"
					: "<Scores>\n  <Score>\n    <pos>13</pos>\n    <name>ann</name>\n    <score>300</score>\n  </Score>\n"
							+ "  <MoreRecords>0</MoreRecords>\n</Scores>\n";
			byte[] out = body.getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		mServer.start();
		System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));

		SummitScore s = summit(300, NORMAL, "ann");
		s.findViewById(R.id.b_globalsummit).performClick();
		waitFor("the score server", 10000, () -> ShadowToast.getTextOfLatestToast() != null);
		// The empty id fails the first submit with the server error toast.
		assertEquals(string(R.string.ErrorServer), ShadowToast.getTextOfLatestToast());
		// The second submit asks for the id again and gets 7.
		Intent page = submitGlobal(s);
		assertEquals(7, s.getSharedPreferences(Settings.PREFS_NAME, 0).getInt("DEVICE_ID", 0));
		// The rank of 12 puts the score on page 2; the list answer is one row at position 13.
		assertEquals(2, page.getIntExtra("page", 0));
		assertEquals("13. ann 300", rows(globalScores(page), R.id.lv_left));
	}

	/** SummitScore that sends a wrong hash code and is otherwise the app's own. */
	public static class WrongHash extends SummitScore {
		@Override
		public String getMD5Hash(String input) {
			// Appending a character changes the hash input, so the server rejects the hash.
			return super.getMD5Hash(input + "?");
		}
	}

	@Test
	public void wrongHashIsRefused() throws Exception {
		SummitScore s = Robolectric.buildActivity(WrongHash.class, click(gameOver(300, NORMAL), R.id.b_sumit)).setup().get();
		s.findViewById(R.id.b_globalsummit).performClick();
		waitFor("the score server", 10000, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(string(R.string.ErrorServer), ShadowToast.getTextOfLatestToast());
		// the server answered the device id, so only the score was refused
		assertEquals(1, s.getSharedPreferences(Settings.PREFS_NAME, 0).getInt("DEVICE_ID", 0));
		// No list is opened after the refusal.
		assertNull(shadowOf(s).peekNextStartedActivityForResult());
	}
}
