/*
 * Maps numeric error codes to string resource ids in a table filled once when the class loads, and
 * turns a code into localized text through a Context. A lookup returns an empty string for a null
 * context or an unmapped code. It returns "unknown" when the mapped resource resolves to empty
 * text.
 */
package us.fc2.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import us.fc2.portal.api.ResourceIds;

/**
 * エラーコードとエラーメッセージのマッピングを提供します。
 * 
 */
public class ErrorMessages {
	/**
	 * Written only in the static initializer below and read only by getErrorMessage.
	 */
	private static SparseIntArray messages;
	static {
		messages = new SparseIntArray();

		messages.put(11, ResourceIds.ErrorIds.fc2_id_error_11);
		messages.put(41, ResourceIds.ErrorIds.fc2_id_error_41);
		messages.put(43, ResourceIds.ErrorIds.fc2_id_error_43);
		messages.put(51, ResourceIds.ErrorIds.fc2_id_error_51);
		messages.put(101, ResourceIds.ErrorIds.fc2_id_error_101);
		messages.put(102, ResourceIds.ErrorIds.fc2_id_error_102);
		messages.put(103, ResourceIds.ErrorIds.fc2_id_error_103);
		messages.put(104, ResourceIds.ErrorIds.fc2_id_error_104);
		messages.put(105, ResourceIds.ErrorIds.fc2_id_error_105);
		messages.put(106, ResourceIds.ErrorIds.fc2_id_error_106);
		messages.put(107, ResourceIds.ErrorIds.fc2_id_error_107);
		messages.put(108, ResourceIds.ErrorIds.fc2_id_error_108);
		messages.put(109, ResourceIds.ErrorIds.fc2_id_error_109);
		messages.put(110, ResourceIds.ErrorIds.fc2_id_error_110);
		messages.put(111, ResourceIds.ErrorIds.fc2_id_error_111);
		messages.put(999, ResourceIds.ErrorIds.fc2_id_error_999);
		
		// Codes here run in groups by the hundreds (101xx, 102xx, 103xx). Not every number in a
		// group is present, so 10302 or 10307 returns an empty string.
		messages.put(10101, ResourceIds.ErrorIds.fc2_id_error_10101);
		messages.put(10102, ResourceIds.ErrorIds.fc2_id_error_10102);
		messages.put(10103, ResourceIds.ErrorIds.fc2_id_error_10103);
		messages.put(10104, ResourceIds.ErrorIds.fc2_id_error_10104);
		messages.put(10105, ResourceIds.ErrorIds.fc2_id_error_10105);
		messages.put(10106, ResourceIds.ErrorIds.fc2_id_error_10106);
		messages.put(10107, ResourceIds.ErrorIds.fc2_id_error_10107);
		messages.put(10108, ResourceIds.ErrorIds.fc2_id_error_10108);
		messages.put(10109, ResourceIds.ErrorIds.fc2_id_error_10109);
		
		messages.put(10201, ResourceIds.ErrorIds.fc2_id_error_10201);
		messages.put(10202, ResourceIds.ErrorIds.fc2_id_error_10202);
		messages.put(10203, ResourceIds.ErrorIds.fc2_id_error_10203);
		messages.put(10204, ResourceIds.ErrorIds.fc2_id_error_10204);
		messages.put(10205, ResourceIds.ErrorIds.fc2_id_error_10205);
		
		messages.put(10301, ResourceIds.ErrorIds.fc2_id_error_10301);
		messages.put(10303, ResourceIds.ErrorIds.fc2_id_error_10303);
		messages.put(10304, ResourceIds.ErrorIds.fc2_id_error_10304);
		messages.put(10305, ResourceIds.ErrorIds.fc2_id_error_10305);
		messages.put(10306, ResourceIds.ErrorIds.fc2_id_error_10306);
		
		messages.put(10308, ResourceIds.ErrorIds.fc2_id_error_10308);
		messages.put(10309, ResourceIds.ErrorIds.fc2_id_error_10309);
	}
	
	/**
	 * エラーコードに対応するローカライズされたエラーメッセージを取得します。
	 * @param context Context インスタンス
	 * @param errorCode エラーコード
	 * @return ローカライズされたエラーメッセージ
	 */
	public static String getErrorMessage(Context context, int errorCode) {
		if (context == null) {
			return "";
		}

		String error = "";
		// SparseIntArray.get returns 0 for a missing key, and 0 is never a valid resource id, so 0
		// marks an unmapped code; for example, code 12 yields "".
		int resourceId = messages.get(errorCode);
		if (resourceId != 0) {
			error = context.getString(resourceId);
			// A mapped resource that resolves to empty text is reported as "unknown", which keeps
			// it distinct from the empty result for an unmapped code.
			if (TextUtils.isEmpty(error)) {
				error = "unknown";
			}
		}

		return error;
	}
}
