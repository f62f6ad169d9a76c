/*
 * Holds a form id, an optional mail address and an ordered set of named fields, and turns them
 * into the JSON body that FormApiClient posts. The fields keep insertion order and are flattened
 * into one text block, with one labeled entry per field.
 */
package us.fc2.util.form;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * フォーム投稿 REST API へ送るリクエストです。
 *
 */
public class FormRequest {
	/**
	 * Default target address; setUrl replaces it, and FormRequestTask falls back to the same
	 * address when the URL is empty.
	 */
	private String baseUrl = "https://form.example/api/textForm/post/";

	private String formId;
	private String mail;
	private LinkedHashMap<String, Object> fields;

	public FormRequest(@NonNull String formId, String mail, Map<String, Object> map) {
		// A null or empty id is rejected at construction, since toJson always writes formId.
		if (TextUtils.isEmpty(formId)) {
			throw new IllegalArgumentException("Form ID must be set.");
		}

		this.formId = formId;
		this.mail = mail;
		fields = new LinkedHashMap<String, Object>();

		if (map != null) {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				addField(entry.getKey(), entry.getValue());
			}
		}
	}

	public FormRequest(@NonNull String formId, String mail) {
		this(formId, mail, null);
	}

	public void addField(String key, Object value) {
		// Null keys or values are dropped without notice. A repeated key overwrites the earlier
		// value but keeps its first position in the map.
		if (key == null || value == null) {
			return;
		}

		fields.put(key, value);
	}

	public void setUrl(@NonNull String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * 投稿先の URL を取得します。
	 * 
	 * @return URL 文字列
	 */
	public String getUrl() {
		return baseUrl;
	}

	/**
	 * リクエストオブジェクトを JSON 文字列に変換します。
	 * 
	 * @return JSON 文字列
	 * @throws JSONException
	 *             JSON 変換エラー
	 */
	public String toJson() throws JSONException {
		JSONObject jsonBody = new JSONObject();

		// 必須フィールドは formId のみ
		jsonBody.put("formId", formId);

		if (mail != null) { // メールアドレス
			jsonBody.put("mail", mail);
		}

		String body = buildBody();
		// The "text" key is left out when no fields were added.
		if (!TextUtils.isEmpty(body)) { // 本文
			jsonBody.put("text", body);
		}

		return jsonBody.toString();
	}

	/**
	 * フィールドリストを1つの文字列に結合します。
	 * 
	 * @return すべてのフィールド文字列
	 */
	private String buildBody() {
		if (fields == null || fields.isEmpty()) {
			return "";
		}

		StringBuilder builder = new StringBuilder();

		for (String key : fields.keySet()) {
			// Each entry becomes the key in 【 】 brackets, then the value, then a newline.
			String header = "【 " + key + " 】："; // field-key
			String value = fields.get(key).toString(); // field-value

			builder.append(header);

			// Field 長が一定を越えそうな場合には Feed して表示
			if (80 < header.length() + value.length()) {
				builder.append("\n");
			}

			builder.append(value).append("\n");
		}

		return builder.toString();
	}
}
