/*
 * Holds one memory figure, in KB, as returned by AppManager.getMyAppMemory.
 */
package f.x.pojo;

/**
 * 进程信息，内存单位 KB
 */
public class ProcessInfo {

	private final int memorySize;

	public ProcessInfo(int memorySize) {
		this.memorySize = memorySize;
	}

	public int getMemorySize() {
		return memorySize;
	}
}
