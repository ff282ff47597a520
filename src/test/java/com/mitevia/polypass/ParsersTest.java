/*
 * Checks the shared parsing rules the screens depend on, using Robolectric so the Android-side
 * utilities can run. One test covers DateUtil: the service's "/Date(millis+zone)/" strings,
 * duration text, zero padding and month lengths. Another covers the sign-up window messages. The
 * notice tests run a single JSON sample through the two notice parsers, HomeUtils and HomeUtil,
 * and show how they differ. Neither test keeps state or depends on the other.
 */
package com.mitevia.polypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mitevia.polypass.bean.HomeBean;
import com.mitevia.polypass.util.DateUtil;
import com.mitevia.polypass.util.HomeUtil;
import com.mitevia.polypass.util.HomeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shared rules the screens rest on: the service's dates and the notice parsers. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	/**
	 * One notice holding every field the two parsers read. The activity begin and end times are
	 * given as tiny millisecond values so the test can tell which field ends up in which getter.
	 */
	private static final String NOTICES = "{\"List\":[{\"Title\":\"停水通知\",\"Date\":\"/Date(1700000000000+0800)/\","
			+ "\"Content\":\"<p>明日停水</p>\",\"BriefContent\":\"停水\",\"PicUrl\":\"\",\"ContentID\":7,\"IsActivity\":true,"
			+ "\"ActivityBeginTime\":\"/Date(1+0800)/\",\"ActivityEndTime\":\"/Date(2+0800)/\"}]}";

	@Test
	public void serviceDatesAreShownAsLocalTimes() {
		// The expected text is built with the JVM's default zone, so the test expects the "+0800"
		// suffix to have no effect beyond what the default zone already gives.
		String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700000000000L));
		assertEquals(expected, DateUtil.getCommonDate("/Date(1700000000000+0800)/"));
		assertEquals("", DateUtil.getCommonDate(""));
		// An empty input and a negative millisecond value both give an empty string rather than a
		// date.
		assertEquals("", DateUtil.getCommonDate("/Date(-5+0800)/"));
		// 90061000 ms is 86400000 + 3600000 + 60000 + 1000, that is one day, one hour, one minute
		// and one second; the expected text ends at minutes, so the second is dropped.
		assertEquals("1天1小时1分", DateUtil.getTwoDateMinus(90061000L));
		assertEquals("07", DateUtil.addZeroForSingleDigit(7));
		// The day count of the month: December has 31 days and April has 30.
		assertEquals("31", DateUtil.getDate("2015-12"));
		assertEquals("30", DateUtil.getDate("2015-04"));
	}

	@Test
	public void signupTimeIsNotStartedOrEndedOrRemaining() {
		long now = System.currentTimeMillis();
		long day = 24L * 3600 * 1000;
		// Relative to the current time: a start one day ahead gives the not-yet-open message, an
		// end two days back gives the closed message, and an end three days ahead with an empty
		// start gives a "剩余:" countdown.
		assertEquals("报名还未开始", DateUtil.getRemainTime("/Date(" + (now + day) + "+0800)/", "/Date(" + (now + 2 * day) + "+0800)/"));
		assertEquals("报名已结束", DateUtil.getRemainTime("", "/Date(" + (now - 2 * day) + "+0800)/"));
		assertTrue(DateUtil.getRemainTime("", "/Date(" + (now + 3 * day) + "+0800)/").startsWith("剩余:"));
	}

	@Test
	public void noticeParsersReadTheListAndTheActivityFields() throws JSONException {
		List<HomeBean> full = HomeUtils.getNewsList(NOTICES);
		HomeBean b = full.get(0);
		assertEquals("停水通知", b.getHtitle());
		assertEquals(7, b.getContentID());
		// HomeUtils reads the activity flag, and gethSignupEndTime returns ActivityEndTime; the
		// value "/Date(2+0800)/" proves it is not ActivityBeginTime.
		assertTrue(b.ishIsActivity());
		assertEquals("/Date(2+0800)/", b.gethSignupEndTime());
		// Each HomeUtils call returns a new list.
		assertNotSame(full, HomeUtils.getNewsList(NOTICES));

		List<HomeBean> brief = HomeUtil.getNewsList(NOTICES);
		assertEquals("停水", brief.get(0).getBriefbontent());
		// HomeUtil keeps the brief content but does not read IsActivity, so the flag stays false.
		assertFalse(brief.get(0).ishIsActivity());
		// Called with null, HomeUtil returns the same list object it returned before, and that
		// list still has one entry: the null call neither clears it nor adds to it.
		assertSame(brief, HomeUtil.getNewsList(null));
		assertEquals(1, brief.size());
	}

	/**
	 * An answer without a "List" key throws JSONException rather than returning an empty list.
	 */
	@Test(expected = JSONException.class)
	public void aNoticeAnswerWithoutListIsAnError() throws JSONException {
		HomeUtils.getNewsList("{\"IsSuccess\":\"true\"}");
	}
}
