// Plain stand-in for the cocos2d-x engine's Lua/Java bridge; it is not cocos2d-x.
// The game's Lua globals are not here: the host side registers them by name.
package org.cocos2dx.lib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cocos2dxLuaJavaBridge {

	public interface LuaFunction {
		String call(String arg);
	}

	private static final Map<String, LuaFunction> sGlobals = new ConcurrentHashMap<String, LuaFunction>();

	private Cocos2dxLuaJavaBridge() {
	}

	// A null function removes the global.
	public static void registerLuaGlobal(String name, LuaFunction fn) {
		if (fn == null) {
			sGlobals.remove(name);
		} else {
			sGlobals.put(name, fn);
		}
	}

	public static String CallLuaGlobalFunctionWithStringReturnString(String name, String arg) {
		LuaFunction fn = name == null ? null : sGlobals.get(name);
		if (fn == null) {
			return "";
		}
		String result = fn.call(arg);
		return result == null ? "" : result;
	}

	public static int CallLuaGlobalFunctionWithStringReturnInt(String name, String arg) {
		String result = CallLuaGlobalFunctionWithStringReturnString(name, arg);
		try {
			return Integer.parseInt(result.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
