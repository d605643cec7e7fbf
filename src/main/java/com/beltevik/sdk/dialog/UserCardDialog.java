/*
 * Builds its fields and submit button in the constructor, and setVerify_inf must be called before
 * a submit because both answer paths call it. Submit trims both entries and refuses empty ones
 * with a toast, keeping the dialog open. Otherwise it posts the name, the ID number and
 * IlongSDK.mToken to the real-name path. Either answer closes the dialog first. errno 200 gives
 * onSuccess; anything else gives onFailed with the server's data, error.. for an unparsable body,
 * or network error... on failure.
 */
package com.beltevik.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.tools.Json;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.weltazo.tool.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证框：姓名、身份证号，带 token 交给服务器核对
 */
public class UserCardDialog extends Dialog {
	private VerifyUserID verify_inf;
	private final EditText name;
	private final EditText idCard;

	public UserCardDialog(Context context) {
		super(context);
		setTitle("实名认证");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		name = new EditText(context);
		name.setHint("姓名");
		idCard = new EditText(context);
		idCard.setHint("身份证号");
		Button submit = new Button(context);
		submit.setText("提交");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		layout.addView(name);
		layout.addView(idCard);
		layout.addView(submit);
		setContentView(layout);
	}

	public void setVerify_inf(VerifyUserID verify_inf) {
		this.verify_inf = verify_inf;
	}

	private void submit() {
		String n = name.getText().toString().trim();
		String id = idCard.getText().toString().trim();
		// Trimmed first, so entries made only of spaces count as empty.
		if (n.isEmpty() || id.isEmpty()) {
			Toast.makeText(getContext(), "请输入姓名和身份证号", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>(0);
		params.put("access_token", IlongSDK.mToken);
		params.put("name", n);
		params.put("idcard", id);
		HttpUtil.newHttpsIntance(getContext()).httpsPost(getContext(), Constant.httpsHost + "/Oauth/User/realname", params,
				new SdkJsonReqHandler(params) {
					@Override
					public void ReqYes(Object reqObject, String content) {
						// Closed whatever the answer, so a retry after a failure needs a new
						// dialog.
						dismiss();
						RespModel resp = null;
						try {
							resp = Json.StringToObj(content, RespModel.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (resp != null && resp.getErrno() == 200) {
							verify_inf.onSuccess();
						} else {
							verify_inf.onFailed(resp == null ? "error.." : resp.getData());
						}
					}

					@Override
					public void ReqNo(Object reqObject, NetException slException) {
						dismiss();
						verify_inf.onFailed("network error...");
					}
				});
	}

	public interface VerifyUserID {
		void onSuccess();

		void onFailed(String msg);
	}
}
