/*
 * Robolectric tests that drive each screen through its intents, clicks, menus and toasts, against
 * an in-memory ratings HTTP server on port 80 that runs for the whole class. The server's ratings
 * list grows across tests, so tests that read it either use a code only they write or take the
 * last entry. ride seeds that list, open builds a screen with a "CODE" extra, assertStarted pops
 * the next started intent, and await idles the main looper until a network answer lands.
 */
package com.garvinor.taxicrab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ratingsapi.RatingsServer;

@RunWith(RobolectricTestRunner.class)
public class TaxiCrabTest {
	private static RatingsServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		// Throws, and so fails the whole class, if port 80 can't be bound.
		server = new RatingsServer(80);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void launcherRefusesAnEmptyCodeAndRatesAGivenOne() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(FirstActivity.class.getName(), launch.getComponent().getClassName());
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
		first.findViewById(R.id.rate).performClick();
		assertEquals("Please enter the driver's code!", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity removes what it returns, so null here means the empty-code click
		// started nothing.
		assertNull(shadowOf(first).getNextStartedActivity());
		((EditText) first.findViewById(R.id.code)).setText("A17");
		first.findViewById(R.id.rate).performClick();
		assertStarted(first, RatingActivity.class, "A17");
	}

	@Test
	public void ratingScreenShowsTwelveCheckableTagsAndRefusesNoStars() {
		RatingActivity rating = open(RatingActivity.class, "A17");
		ListView tags = (ListView) rating.findViewById(R.id.listView1);
		assertEquals(12, tags.getCount());
		assertEquals("Spitter", ((TextView) tags.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Extra points for distance", ((TextView) tags.getChildAt(2).findViewById(android.R.id.text2)).getText().toString());
		// Clicks the third row; a checked row shows as activated.
		tags.performItemClick(tags.getChildAt(2), 2, 2);
		assertTrue(tags.getChildAt(2).isActivated());
		RoboMenu menu = new RoboMenu(rating);
		rating.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals("Done", menu.findItem(R.id.menu_done).getTitle().toString());
		shadowOf(rating).clickMenuItem(R.id.menu_done);
		assertEquals("Please add a rating!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(rating).getNextStartedActivity());
	}

	@Test
	public void doneSendsTheRatingAndOpensTheFinalScreen() throws Exception {
		RatingActivity rating = open(RatingActivity.class, "S1");
		((RatingBar) rating.findViewById(R.id.ratingBar1)).setRating(4);
		ListView tags = (ListView) rating.findViewById(R.id.listView1);
		tags.performItemClick(tags.getChildAt(2), 2, 2);
		tags.performItemClick(tags.getChildAt(4), 4, 4);
		shadowOf(rating).clickMenuItem(R.id.menu_done);
		// peek leaves the intent queued, so assertStarted can take it next.
		await(() -> shadowOf(rating).peekNextStartedActivity());
		assertStarted(rating, FinalActivity.class, "S1");
		// Ratings are appended in arrival order, so the last entry is this screen's post.
		Map<String, String> sent = server.ratings.get(server.ratings.size() - 1);
		assertEquals(Installation.id(app), sent.get("user"));
		assertEquals("S1", sent.get("code"));
		assertEquals("4.0", sent.get("rating"));
		assertEquals(new HashSet<>(Arrays.asList("Spitter", "Newbie")), new HashSet<>(Arrays.asList(sent.get("tags").split(","))));
	}

	@Test
	public void aRefusedRatingShowsTheErrorAndStays() throws Exception {
		// With a null code and three stars set, the expected toast is the server's status 400 text
		// for a form missing code or rating.
		RatingActivity rating = open(RatingActivity.class, null);
		((RatingBar) rating.findViewById(R.id.ratingBar1)).setRating(3);
		shadowOf(rating).clickMenuItem(R.id.menu_done);
		assertEquals("A rating needs a code and a rating", await(ShadowToast::getTextOfLatestToast));
		assertNull(shadowOf(rating).getNextStartedActivity());
	}

	@Test
	public void finalScreenShowsTheDriversRatingsAndDejaVu() throws Exception {
		String me = Installation.id(app);
		// For code "F 1" the server then counts 4 ratings averaging (4+2+5+5)/4 = 4, and Spitter
		// and Newbie twice each, with empty tags skipped. It also finds 3 times for this user, the
		// earliest being 100000.
		ride(me, "4", "Spitter", "100000");
		ride("someone else", "2", "Spitter,Newbie", "200000");
		ride(me, "5", "", "3000000");
		ride(me, "5", "Newbie", "4000000");
		FinalActivity last = open(FinalActivity.class, "F 1");
		TextView label = (TextView) last.findViewById(R.id.averageRatingLabel);
		// The label stays empty until the answer is shown, so await waits for any text.
		await(() -> label.getText().length() > 0 ? label : null);
		assertEquals("Average rating (4 rides)", label.getText().toString());
		assertEquals(4f, ((RatingBar) last.findViewById(R.id.ratingBar2)).getRating(), 0f);
		ListView tags = (ListView) last.findViewById(R.id.listView2);
		assertEquals(2, tags.getCount());
		// Order follows the server's first sighting of each tag: Spitter in the first ride, Newbie
		// in the second.
		assertEquals("Spitter (2)", tags.getItemAtPosition(0));
		assertEquals("Newbie (2)", tags.getItemAtPosition(1));
		AlertDialog dejaVu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Deja vu", shadowOf(dejaVu).getTitle());
		// Server times are in seconds, so the earliest, 100000, becomes 100000000 ms for Date.
		assertEquals("Hey, you took a taxi with this driver 3 times, first time was on "
				+ DateFormat.getDateInstance().format(new java.util.Date(100000000L)), shadowOf(dejaVu).getMessage());
		// The server copies this "x" unquoted into timestamps. The test expects a toast saying it
		// can't be a long, and the label to stay empty.
		ride(me, "1", "", "x");
		TextView broken = (TextView) open(FinalActivity.class, "F 1").findViewById(R.id.averageRatingLabel);
		assertTrue(await(ShadowToast::getTextOfLatestToast).contains("cannot be converted to long"));
		assertEquals("", broken.getText().toString());
	}

	@Test
	public void upAndRestartGoBackToTheStart() {
		RatingActivity rating = open(RatingActivity.class, "A17");
		shadowOf(rating).clickMenuItem(android.R.id.home);
		// The flags must equal CLEAR_TOP exactly, and no code is passed back.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, assertStarted(rating, FirstActivity.class, null).getFlags());
		FinalActivity last = open(FinalActivity.class, "A17");
		shadowOf(last).clickMenuItem(R.id.menu_restart);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, assertStarted(last, FirstActivity.class, null).getFlags());
		shadowOf(last).clickMenuItem(android.R.id.home);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, assertStarted(last, FirstActivity.class, null).getFlags());
	}

	@Test
	public void installationIdIsMadeOnceAndKept() throws Exception {
		String id = Installation.id(app);
		assertEquals(id, Installation.id(app));
		assertEquals(id, new String(Files.readAllBytes(new File(app.getFilesDir(), "INSTALLATION").toPath())));
	}

	@Test
	public void eachScreenStartsAndEndsAnAnalyticsSession() {
		// setup then stop takes the screen through start and stop. The test expects the first two
		// log entries under that tag to be the start and then the end.
		Robolectric.buildActivity(FirstActivity.class).setup().stop();
		assertEquals("start FirstActivity", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
		assertEquals("end FirstActivity", ShadowLog.getLogsForTag("FlurryAgent").get(1).msg);
	}

	@Test
	public void engineHelpers() {
		// An empty set joins to an empty string; the LinkedHashSet fixes the join order.
		assertEquals("", Engine.commas(new HashSet<String>()));
		assertEquals("Spitter,Newbie", Engine.commas(new LinkedHashSet<>(Arrays.asList("Spitter", "Newbie"))));
		assertTrue(Engine.doesUrlcontainHostname("http://ratings-api.example/a.png"));
		assertNull(Engine.imageURLFromPath(" "));
		assertEquals("http://ratings-api.example/img/a.png", Engine.imageURLFromPath("img/a.png").toString());
	}

	private <T extends Activity> T open(Class<T> screen, String code) {
		// setup() takes the screen through create, start and resume; a null code is still put as
		// an extra.
		return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("CODE", code)).setup().get();
	}

	private static void ride(String user, String rating, String tags, String time) {
		// Writes straight into the server's list, skipping add's checks, so any time can be set.
		// Map.of throws on null, so no argument may be null.
		server.ratings.add(Map.of("user", user, "code", "F 1", "rating", rating, "tags", tags, "time", time));
	}

	private static Intent assertStarted(Activity from, Class<?> screen, String code) {
		// Takes the next started intent off the queue and checks its screen and CODE extra; if
		// nothing was started, this fails with a NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(code, next.getStringExtra("CODE"));
		return next;
	}

	/** Loops the main looper until the ratings API's answer gives a result, for at most 10 s. */
	private static <T> T await(Supplier<T> result) throws InterruptedException {
		// Up to 100 rounds with 100 ms sleeps. A null result means "not yet", so an answer that is
		// itself null can never be awaited.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = result.get();
			if (value != null) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no answer from the ratings API");
	}
}
