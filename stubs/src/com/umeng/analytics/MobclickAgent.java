// Stand-in for Umeng's analytics agent, com.umeng.analytics.MobclickAgent: it prints and records
// the events it is given and counts the resumes and pauses, for tests to read.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MobclickAgent {
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static volatile int resumeCount;

	public static volatile int pauseCount;

	public static void onEvent(Context context, String eventId) {
		System.out.println("umeng:onEvent " + eventId);
		events.add(eventId);
	}

	public static void onResume(Context context) {
		resumeCount++;
	}

	public static void onPause(Context context) {
		pauseCount++;
	}
}
