package us.fc2.util;

/**
 * 汎用的なコールバックインターフェースです。
 * 
 * @param <E> 通知するオブジェクトのクラス
 */
public interface IndexedCallback<E> {
	/**
	 * Receives one object together with the index it belongs to.
	 */
	public void onIndexed(int index, E object);
}
