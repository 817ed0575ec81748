/*
 * Opens the customer-service chat through the Unicorn SDK after checking that the service is
 * available. When it is not, a dialog explains why, and if the network is up it offers to
 * initialise the SDK again with the app key from resources; the user must then open the chat
 * again. When it is available, the user's phone and real name from UserManager are set as the chat
 * user. The service screen then opens with a ConsultSource built from the referrer, group id and
 * product.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.zenvirio.mars.R;

/**
 * Opens the customer-service chat with the user's name and phone.
 */
public class ChatHelper {

	public static void openChat(final Context context, String referrer, String groupId,
								ProductDetail productDetail) {
		// When the service is unavailable, a dialog is shown and nothing is opened. The message
		// depends on whether the network is reachable.
		if (!Unicorn.isServiceAvailable()) {
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
			if (!NetworkUtil.isNetworkAvailable(context)) {
				dlgBuilder.setMessage("网络状况不佳，请重试。");
				dlgBuilder.setPositiveButton("确定", null);
			} else {
				dlgBuilder.setMessage("未成功绑定 AppKey 无法联系客服");
				dlgBuilder.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This only initialises the SDK; it does not open the chat afterwards.
						goBind(context);
					}
				});
				dlgBuilder.setNegativeButton("取消", null);
			}
			dlgBuilder.show();
			return;
		}

		// The product detail may be null and is carried on the source into the service screen.
		ConsultSource source = new ConsultSource(referrer, groupId, null);
		source.productDetail = productDetail;


		// Pass the user's name and phone to the customer service session
		if (Unicorn.isServiceAvailable()) {

			YSFUserInfo info = new YSFUserInfo();
			// The phone number serves as the customer-service user id; only the real name and
			// phone go into the data array.
			info.userId = UserManager.getPhone();
			JSONArray userInfoArray = buildUserInfoArray(UserManager.getRealName(), UserManager.getPhone(),
					"", "", "", "");
			// Stored as JSON text, for example
			// [{"key":"real_name","value":...},{"key":"mobile_phone","value":...}].
			info.data = userInfoArray.toJSONString();
			Unicorn.setUserInfo(info);

		}

		// The name from getServiceName is passed together with the source.
		Unicorn.openServiceActivity(context, getServiceName(), source);
	}

    private static String getServiceName() {
        return "示例";
    }

	/** Binds the app key of the settings to the customer-service SDK again. */
	private static void goBind(Context context) {
		Unicorn.init(context.getApplicationContext(), context.getString(R.string.unicorn_app_key));
	}

	/**
	 * Only userName and mobile are used; the other four arguments are ignored.
	 */
	private static JSONArray buildUserInfoArray(String userName, String mobile, String email,
										 String vipLevel, String registeredAt, String level) {
		JSONArray array = new JSONArray();
		// Both fields pass -1 as index and no label or href, so each object holds only key and
		// value.
		array.add(buildJsonField("real_name", userName, false, -1, null, null));
		array.add(buildJsonField("mobile_phone", mobile, false, -1, null, null));

		return array;
	}

	/**
	 * Optional keys are written only when set: "hidden" only when true, "index" only when >= 0,
	 * "label" and "href" only when non-empty. For example ("mobile_phone", v, false, -1, null,
	 * null) gives {"key":"mobile_phone","value":v}.
	 */
	private static JSONObject buildJsonField(String key, Object value,
									  boolean hidden, int index, String label, String href) {
		JSONObject field = new JSONObject();
		field.put("key", key);
		field.put("value", value);
		if (hidden) {
			field.put("hidden", true);
		}
		if (index >= 0) {
			field.put("index", index);
		}
		if (!TextUtils.isEmpty(label)) {
			field.put("label", label);
		}
		if (!TextUtils.isEmpty(href)) {
			field.put("href", href);
		}
		return field;
	}
}
