/*
 * Carries the result code and message of a form post, either parsed from the server reply or built
 * locally from a failure. toString renders it as "[code] message", for example "[12] No response
 * body".
 */
package us.fc2.util.form;

/**
 * フォーム投稿 REST API から返却されるレスポンスです。
 * 
 */
public class FormResponse {
	private int code;
	private String message;

	public FormResponse(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * レスポンスコードを返します。
	 * 
	 * @return レスポンスコード
	 */
	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[").append(code).append("] ").append(message);
		return builder.toString();
	}
}
