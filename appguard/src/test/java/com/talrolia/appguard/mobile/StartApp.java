package com.talrolia.appguard.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric (not a test: its name keeps it out of mvn verify): the launcher
 * activity through IRMApplication, then the screen it opens, and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity main = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		print(main);
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next != null)
			print(start(next));
	}

	/** Starts the activity the intent names, as the system would. */
	static Activity start(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		for (String line : texts(activity.getWindow().getDecorView()))
			System.out.println(line);
	}

	/** The visible texts under a view: text views, web pages without tags, list rows. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadData() != null)
			for (String line : shadowOf((WebView) view).getLastLoadData().data
					.replaceAll("<[^>]*>", "").split("\n"))
				if (line.trim().length() > 0)
					texts.add(line.trim());
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++)
				texts.addAll(texts(list.getAdapter().getView(i, null, list)));
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
