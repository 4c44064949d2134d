package com.garvinor.taxicrab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaxiCrabTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherRefusesAnEmptyCodeAndRatesAGivenOne() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(FirstActivity.class.getName(), launch.getComponent().getClassName());
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
		first.findViewById(R.id.rate).performClick();
		assertEquals("Please enter the driver's code!", ShadowToast.getTextOfLatestToast());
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
	public void upAndRestartGoBackToTheStart() {
		RatingActivity rating = open(RatingActivity.class, "A17");
		shadowOf(rating).clickMenuItem(android.R.id.home);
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
		Robolectric.buildActivity(FirstActivity.class).setup().stop();
		assertEquals("start FirstActivity", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
		assertEquals("end FirstActivity", ShadowLog.getLogsForTag("FlurryAgent").get(1).msg);
	}

	@Test
	public void engineHelpers() {
		assertEquals("", Engine.commas(new HashSet<String>()));
		assertEquals("Spitter,Newbie", Engine.commas(new LinkedHashSet<>(Arrays.asList("Spitter", "Newbie"))));
		assertTrue(Engine.doesUrlcontainHostname("http://ratings-api.example/a.png"));
		assertNull(Engine.imageURLFromPath(" "));
		assertEquals("http://ratings-api.example/img/a.png", Engine.imageURLFromPath("img/a.png").toString());
	}

	private <T extends Activity> T open(Class<T> screen, String code) {
		return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("CODE", code)).setup().get();
	}

	private static Intent assertStarted(Activity from, Class<?> screen, String code) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(code, next.getStringExtra("CODE"));
		return next;
	}

}
