/*
 * Callbacks for the start, the end and the failure of a network request.
 */
package f.x.api;

/**
 * 网络请求回调
 */
public interface NetCallbackListener<T> {

	void onCreate(T paramT);

	void onFinish(T paramT);

	void onError(T paramT);
}
