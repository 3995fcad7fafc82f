package f.x.api;

/**
 * 文件复制回调
 */
public interface CopyFileListener<T> {

	/** 开始复制，all 为要复制的字节数（未知时为 0） */
	void onCreate(int all, T param);

	/** 每复制一块调用一次，copiedSize 为这一块的字节数 */
	void update(long copiedSize, T param);

	void onFinish(T param);

	void onError(T param);
}
