/*
 * Static API client. Every public method names an endpoint, the type its answer data becomes and
 * its form parameters, then hands them to request. request reads the base URL and token on the
 * calling thread and gives the handler a Callable that runs the POST. That Callable returns an
 * AsyncResult whose t is the ExecResult and whose data is set only for code 0. The callback goes
 * to the handler together with it. No state is shared between calls.
 */
package com.zenvirio.mars.net.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.zenvirio.mars.bean.BankResultBean;
import com.zenvirio.mars.bean.BuyStatus;
import com.zenvirio.mars.bean.MessageResultBean;
import com.zenvirio.mars.bean.ProjectBean;
import com.zenvirio.mars.bean.RechargeWithdrawHintBean;
import com.zenvirio.mars.bean.RedNew;
import com.zenvirio.mars.bean.RedPointBean;
import com.zenvirio.mars.bean.AdvConfigBean;
import com.zenvirio.mars.bean.SuitableProjectBean;
import com.zenvirio.mars.bean.TotalBean;
import com.zenvirio.mars.bean.UserBean;
import com.zenvirio.mars.bean.WalletBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import luki.x.task.AsyncResult;
import unnamed.AppConfig;
import unnamed.AsyncTaskHandler;
import unnamed.AsyncTaskHandler.ResultCallback;
import unnamed.PrefsStore;
import unnamed.UserManager;

/**
 * The API calls. Each one is a form-encoded POST to AppConfig.apiBase() + path, with the user's
 * token in the "token" header; the answer {code, msg, data} becomes an ExecResult and the data
 * parsed into the type the callback takes.
 */
public class Task {

	/** The user's coupons that can go with the project. */
	public static void redListNew(AsyncTaskHandler<List<RedNew>> h, String projectId, ResultCallback<List<RedNew>> cb) {
		// The TypeReference subclass keeps the generic List<RedNew> type, which List.class alone
		// would lose, so fastjson builds RedNew elements; the other list calls follow the same
		// pattern.
		request(h, "coupon/forProject", new TypeReference<List<RedNew>>() {}.getType(), cb, "projectId", projectId);
	}

	/** The state of a payment order: "0000" done, "3081" still running, other codes failed. */
	public static void buyStatus(AsyncTaskHandler<BuyStatus> h, String rechargeNo, String type, ResultCallback<BuyStatus> cb) {
		// Parameters are name, value pairs in order, because request pairs them by position.
		request(h, "pay/status", BuyStatus.class, cb, "rechargeNo", rechargeNo, "type", type);
	}

	public static void redPoint(AsyncTaskHandler<RedPointBean> h, ResultCallback<RedPointBean> cb) {
		request(h, "user/redPoint", RedPointBean.class, cb);
	}

	public static void getTotal(AsyncTaskHandler<TotalBean> h, ResultCallback<TotalBean> cb) {
		request(h, "user/total", TotalBean.class, cb);
	}

	/** The popup and floating adverts of a page position. */
	public static void getFloatWindow(AsyncTaskHandler<AdvConfigBean> h, String pos, ResultCallback<AdvConfigBean> cb) {
		request(h, "adv/floatWindow", AdvConfigBean.class, cb, "pos", pos);
	}

	/** The user's bank cards; cardId 0 gives all of them. */
	public static void payWayList(AsyncTaskHandler<List<BankResultBean.BankBean>> h, long cardId,
			ResultCallback<List<BankResultBean.BankBean>> cb) {
		// cardId goes out as text, so 0 becomes "0".
		request(h, "user/bankCards", new TypeReference<List<BankResultBean.BankBean>>() {}.getType(), cb, "cardId", "" + cardId);
	}

	public static void getRechargeWithDrawAllHint(AsyncTaskHandler<RechargeWithdrawHintBean> h, ResultCallback<RechargeWithdrawHintBean> cb) {
		request(h, "config/rechargeHint", RechargeWithdrawHintBean.class, cb);
	}

	public static void myWallet(AsyncTaskHandler<WalletBean> h, ResultCallback<WalletBean> cb) {
		request(h, "wallet/info", WalletBean.class, cb);
	}

	/** One page of wallet records: type 1 income, 2 expense, any other value all. */
	public static void walletDetail(AsyncTaskHandler<List<WalletBean>> h, int type, int page, ResultCallback<List<WalletBean>> cb) {
		request(h, "wallet/records", new TypeReference<List<WalletBean>>() {}.getType(), cb, "type", "" + type, "page", "" + page);
	}

	/** Moves money into (type 1) or out of (type 2) the wallet; the data is the wallet after it. */
	public static void walletTransfer(AsyncTaskHandler<WalletBean> h, int type, String amount, ResultCallback<WalletBean> cb) {
		request(h, "wallet/transfer", WalletBean.class, cb, "type", "" + type, "amount", amount);
	}

	public static void getSmsCode(AsyncTaskHandler<String> h, String phone, ResultCallback<String> cb) {
		request(h, "sms/code", String.class, cb, "phone", phone);
	}

	/** Logs in with the SMS code; an unknown phone is registered. */
	public static void login(AsyncTaskHandler<UserBean> h, String phone, String code, String inviteCode, ResultCallback<UserBean> cb) {
		// A null inviteCode is sent as an empty value, because request encodes null as "".
		request(h, "user/login", UserBean.class, cb, "phone", phone, "code", code, "inviteCode", inviteCode);
	}

	/** One page of the projects of a status: 2 on sale, 3 sold out, 5 repaid. */
	public static void moreProject(AsyncTaskHandler<List<ProjectBean>> h, int status, int page, ResultCallback<List<ProjectBean>> cb) {
		request(h, "project/list", new TypeReference<List<ProjectBean>>() {}.getType(), cb, "status", "" + status, "page", "" + page);
	}

	/** The projects on sale that the coupon fits, with the project categories. */
	public static void getSuitableProject(AsyncTaskHandler<SuitableProjectBean> h, String couponId, String categoryId,
			ResultCallback<SuitableProjectBean> cb) {
		request(h, "project/suitable", SuitableProjectBean.class, cb, "couponId", couponId, "categoryId", categoryId);
	}

	/** One page of messages of a type (1 system messages). */
	public static void getMessage(AsyncTaskHandler<List<MessageResultBean>> h, int type, int page, ResultCallback<List<MessageResultBean>> cb) {
		request(h, "message/list", new TypeReference<List<MessageResultBean>>() {}.getType(), cb, "type", "" + type, "page", "" + page);
	}

	/** Fetches the text config and keeps its JSON under "text_config_key"; failures stay silent. */
	public static void loadTextConfig(Context context) {
		// A new handler built from the given context carries this call, and nothing waits for its
		// result.
		request(new AsyncTaskHandler<String>(context), "config/text", String.class, new ResultCallback<String>() {
			@Override
			public void onSuccess(String json) {
				// With type String, the answer's data arrives as its raw JSON text and is stored
				// unparsed; it is null when the answer had no data.
				if (json != null) {
					PrefsStore.getInstance().put("text_config_key", json);
				}
			}

			// The empty overrides keep a failed load silent, and any config stored earlier stays
			// in place.
			@Override
			protected void onErrorMessage(String msg) {
			}

			@Override
			protected void onFailure(String msg) {
			}
		});
	}

	/**
	 * Posts the params (name, value, name, value...) to the path on the handler's background
	 * thread, and reads the answer into an AsyncResult whose data has the given type.
	 */
	private static <T> void request(AsyncTaskHandler<T> h, final String path, final Type type, ResultCallback<T> cb,
			final String... params) {
		// The URL and token are read here, on the calling thread, so a token change after this
		// call does not affect the request.
		final String url = AppConfig.apiBase() + path;
		final String token = UserManager.getToken();
		h.execute(new Callable<AsyncResult<T>>() {
			@Override
			public AsyncResult<T> call() throws Exception {
				StringBuilder form = new StringBuilder();
				// A trailing name that has no value is dropped, so ("a", "1", "b") sends only a=1.
				for (int i = 0; i + 1 < params.length; i += 2) {
					if (form.length() > 0) {
						form.append('&');
					}
					// Names are written as they are and only values are encoded, so ("q", "a b")
					// gives q=a+b and a null value gives q=.
					form.append(params[i]).append('=')
							.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
				}
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try {
					// The call may take up to 10 s to connect and 15 s per read before it fails
					// with a timeout.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					// An empty token sends no header.
					if (token.length() > 0) {
						conn.setRequestProperty("token", token);
					}
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					// Statuses of 400 and above are read from the error stream, so an error body
					// that still holds a code becomes an ExecResult and not an exception.
					InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					// A null error stream reads as an empty body.
					for (int n; in != null && (n = in.read(buf)) > 0; ) {
						body.write(buf, 0, n);
					}
					// The body is decoded as UTF-8 whatever charset the server names.
					JSONObject answer = JSON.parseObject(new String(body.toByteArray(), "UTF-8"));
					// An empty body parses to null and lands here; a body that is not a JSON
					// object makes parseObject throw before this check.
					if (answer == null || !answer.containsKey("code")) {
						throw new IOException("HTTP " + conn.getResponseCode() + " from " + path);
					}
					ExecResult er = new ExecResult();
					// A code key that is present but null reads as 0 and so counts as success.
					er.code = answer.getIntValue("code");
					er.msg = answer.getString("msg");
					AsyncResult<T> ar = new AsyncResult<T>();
					ar.t = er;
					// data is parsed only on success; for any other code it stays unset and msg
					// carries the server's reason.
					if (er.code == 0) {
						ar.data = answer.getObject("data", type);
					}
					return ar;
				} finally {
					// The connection is released on every path, including when reading or parsing
					// throws.
					conn.disconnect();
				}
			}
		}, cb);
	}
}
