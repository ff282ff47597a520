package com.mitevia.polypass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.webservice.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message codes getServiceResponse sends for each kind of request and answer. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceUtilTest {
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The looper recycles a message once handleMessage returns, so a copy is kept.
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		// answers with the JSON it is sent, so each test chooses the answer
		AppDriver.server().on("Echo", params -> params);
	}

	private Message call(String answer, int request) {
		messages.clear();
		WebServiceUtil.getServiceResponse("http://tempuri.org/", "Echo", answer, request, handler);
		shadowOf(Looper.getMainLooper()).idle();
		return messages.isEmpty() ? null : messages.get(0);
	}

	@Test
	public void queryAnswersAre105OrTheNotBoundCodeOr107() throws Exception {
		String ok = "{\"IsSuccess\":\"true\",\"X\":1}";
		Message m = call(ok, 202);
		assertEquals(105, m.what);
		assertEquals(1, new JSONObject((String) m.obj).getInt("X"));
		// For a query (202) an unbound user gives 103, but a submit (201) with the same answer
		// gives 107.
		assertEquals(103, call("{\"IsSuccess\":\"false\",\"IsRightUser\":\"false\"}", 202).what);
		m = call("{\"IsSuccess\":\"false\",\"IsRightUser\":\"true\",\"ErrorMessage\":\"无权限\"}", 202);
		assertEquals(107, m.what);
		assertEquals("无权限", m.obj);
		// An answer without IsSuccess counts as a failure.
		assertEquals(107, call("{\"ErrorMessage\":\"no IsSuccess\"}", 202).what);
	}

	@Test
	public void submitAnswersAre100Or107AndOtherRequestsAnswerTheirOwnCode() throws Exception {
		assertEquals(100, call("{\"IsSuccess\":\"true\"}", 201).what);
		assertEquals(107, call("{\"IsSuccess\":\"false\",\"IsRightUser\":\"false\"}", 201).what);
		assertEquals(10, call("{\"IsSuccess\":\"true\"}", 10).what);
		assertEquals(107, call("{\"IsSuccess\":\"false\",\"ErrorMessage\":\"e\"}", 10).what);
	}

	@Test
	public void aFailedCallSends107WithANetworkError() throws Exception {
		StaticBean.URL = "http://127.0.0.1:1/websrv/jeezcnsrv.asmx";
		Message m = call("{\"IsSuccess\":\"true\"}", 202);
		assertEquals(107, m.what);
		assertEquals("网络通信异常，请稍后再试", m.obj);
		StaticBean.URL = AppDriver.server().serviceUrl();
		assertEquals(107, call("not json", 201).what);
	}
}
