/*
 * Static helpers for plain-text HTTP requests and for device network state. The blocking GET and
 * POST return the response body with a newline after each line. They return an empty string on a
 * non-200 status or an I/O error, while the async GET runs on a new thread and reports through a
 * callback instead. Connection type is reported as 0 none, 1 mobile, 2 wifi, with the check chosen
 * by SDK level. The cellular signal level lives in the shared static mLteLevel, written by
 * SignalStrengthListener and read by getLteLevel. Two more helpers format this app's sent and
 * received traffic as B, KB or M.
 */
package f.x.tools.net;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import f.x.AppManager;
import f.x.api.NetCallbackListener;
import f.x.tools.DBLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;

/**
 * @describe 网络工具类
 */
public class NetTools {

    public static final String TAG = "NetTools";

    /**
     * Holds a 0–4 level written by SignalStrengthListener on each signal change; it stays -1 until
     * the first callback arrives.
     */
    static int mLteLevel = -1;//lte信号强度
    /**
     * Checked by getLteLevel before it registers a signal listener.
     */
    static boolean mInitListenSignalStrengths = false;

    /**
     * 默认的文本 GET 请求
     *
     * @param surl
     * @return
     * @throws Exception
     */
    public static String defaultHttpGet(String surl) throws Exception {
        // Stays empty unless a 200 response is read, so callers cannot tell a failed request from
        // an empty body.
        String msg = "";
        try {
            URL url = new URL(surl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.setUseCaches(true);
            connection.setInstanceFollowRedirects(true);
            // Only the connect phase is bounded, to 3 seconds; no read timeout is set, so a
            // stalled server can block the calling thread.
            connection.setConnectTimeout(3000);
            connection.connect();
            // Any status other than 200 leaves msg empty, and no body is read.
            if (connection.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    // Each line, the last one included, gets a trailing newline; for example, a
                    // body of "a\nb" returns "a\nb\n".
                    msg = msg + line + "\n";
                }
                reader.close();
            }
            connection.disconnect();
        } catch (IOException e) {
            // MalformedURLException is an IOException too, so a bad URL, an unknown host or a
            // timeout all end here and whatever msg holds is returned.
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 默认的文本 POST 请求
     *
     * @param surl
     * @return
     * @throws Exception
     */
    public static String defaultHttpPost(String surl, Map<String, String> paramMap) throws Exception {
        String msg = "";
        try {
            URL url = new URL(surl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(3000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // The request body is written after connect; it is sent when getResponseCode is read
            // below.
            connection.connect();

            // Pairs are joined in the map's iteration order with a trailing "&". For example,
            // {a=1, b=2} gives "a=1&b=2&". Keys and values are URL-encoded as UTF-8, a null value
            // as "null". An empty map sends an empty body.
            String params = "";
            Iterator<Map.Entry<String, String>> iter = paramMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                // Logs every key and value in plain form before they are encoded.
                DBLog.e(TAG + entry.getKey() + ":" + entry.getValue());
                params = params + URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8") + "&";
            }

            OutputStream out = connection.getOutputStream();
            // getBytes uses the platform default charset, but the URL-encoded text is pure ASCII,
            // so the bytes match UTF-8.
            out.write(params.getBytes());
            out.flush();
            out.close();

            // As in defaultHttpGet, a non-200 status returns an empty string without reading the
            // body.
            if (connection.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    msg = msg + line + "\n";
                }
                reader.close();
            }
            connection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 监测网络是否已经连接
     */
    public static boolean isNetAvailable(Context context) {
        // Returns true only when an active network exists and reports connected; a missing
        // ConnectivityManager counts as not available.
        boolean isConnectionFail;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isConnectionFail = false;
            } else {
                isConnectionFail = true;
            }
        } else {
            isConnectionFail = true;
            DBLog.e(TAG + "connectivityManager == null");
        }
        return !isConnectionFail;
    }

    /**
     * Dispatches by SDK level: API 23 (M) and later use the NetworkCapabilities check, older
     * versions use the NetworkInfo check. Both return 0 none, 1 mobile, 2 wifi.
     */
    public static int getNetConnectionType(Context context) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return NetTools.getNetConnectionTypeNew(context);
        } else {
            return NetTools.getNetConnectionTypeOld(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static int getNetConnectionTypeNew(Context context) throws Exception {
        int result = 0; // Returns connection type. 0: none; 1: mobile data; 2: wifi
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 6.0 android
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DBLog.e(TAG + "-----------Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);
            // A null ConnectivityManager leaves the result at 0.
            if (cm != null) {
                // 6.0 及以上通过当前网络的 NetworkCapabilities 判断连接方式
                Network network = cm.getActiveNetwork();
                // A null capabilities object, as with no active network, gives 0.
                NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                if (nc != null) {
                    // Wifi is tested first, so a network with both transports counts as 2.
                    // Transports other than wifi and cellular leave the result at 0.
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        result = 2;
                        Log.e("-----------wifi", "wifi");
                    } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        result = 1;
                        Log.e("-----------流量", "手机流量");
                    }
                } else {
                    Log.e("------------没有网络", "没有网络");
                    result = 0;
                }
            }
        }
        return result;
    }

    /**
     * 获取当前网络类型  android 6.0 之前
     *
     * @return
     */
    public static int getNetConnectionTypeOld(Context context) throws Exception {
        int result = 0; // Returns connection type. 0: none; 1: mobile data; 2: wifi
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // On API 23 and later this method skips every check and returns 0, so callers go through
        // getNetConnectionType.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Uses isAvailable instead of isConnected, unlike isNetAvailable. Network types other
            // than wifi and mobile leave 0.
            if (info != null && info.isAvailable()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    result = 2;
                    Log.e("----------当前网络名称:", "wifi");
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    result = 1;
                    Log.e("----------当前网络名称:", "手机流量");
                }
            } else {
                result = 0;
                Log.e("---------结果:", "没有可用网络");
            }
        }
        return result;
    }


    /**
     * 获取Wifi信号强度
     *
     * @param context Context
     * @return int
     */
    public static int GetWifiLevel(Context context) {
        // calculateSignalLevel with 4 levels returns 0 to 3, so 0 means both "not connected" and
        // "weakest bar".
        int level = 0;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        DBLog.e(TAG + "WifiInfo = " + wifiinfo.toString());
        // A null BSSID, as when wifi is not associated, skips the level calculation.
        if (wifiinfo.getBSSID() != null) {
            // 信号强度, 这里分成4格
            level = WifiManager.calculateSignalLevel(wifiinfo.getRssi(), 4);
            DBLog.e(TAG + "WifiLevel = " + level);
        }
        return level;
    }


    /**
     * 监听手机信号强度
     */
    private static void listenSignalStrengths(Context context) {
        DBLog.e(TAG + "listenSignalStrengths star");
        final TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            DBLog.e(TAG + "telephonyManager is null");
        } else {
            // The context must be an Activity. The listener is built and registered inside
            // runOnUiThread, so it is created on the main thread's looper.
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each call registers a new SignalStrengthListener, and all of them write the
                    // same NetTools.mLteLevel.
                    telephonyManager.listen(new SignalStrengthListener(telephonyManager), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }
            });
            DBLog.e(TAG + "listenSignalStrengths end");
        }
    }

    /**
     * Returns the last stored level, or -1 before any callback. Registration is posted
     * asynchronously, so the call that triggers it returns the old value.
     */
    public static int getLteLevel(Context context){
        if (!mInitListenSignalStrengths){
            listenSignalStrengths(context);
        }
        return mLteLevel;
    }

    /**
     * GET请求(异步)
     *
     * @param surl
     * @param callback
     */
    public static void defaultHttpGetAsy(final String surl, final NetCallbackListener<String> callback) {

        // Runs on a new thread, and onCreate, onFinish and onError are all invoked on that
        // background thread, not the caller's.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Fires before the URL is parsed, so it is called even for a malformed URL,
                    // which then ends in onError.
                    callback.onCreate("");
                    URL url = new URL(surl);
                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setDoOutput(false);
                    connection.setDoInput(true);
                    connection.setRequestMethod("GET");
                    connection.setUseCaches(true);
                    connection.setInstanceFollowRedirects(true);
                    connection.setConnectTimeout(3000);
                    connection.connect();
                    // A non-200 response ends with onError and the status code.
                    if (connection.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(connection
                                        .getInputStream()));
                        String msg = "";
                        while (true) {
                            String line = reader.readLine();
                            if (line == null)
                                break;
                            msg += line + "\n";
                        }
                        reader.close();
                        callback.onFinish(msg);
                    } else {
                        callback.onError("HTTP " + connection.getResponseCode());
                    }
                    connection.disconnect();

                } catch (IOException e) {
                    e.printStackTrace();
                    // Every I/O failure reports the fixed text "IOException".
                    callback.onError("IOException");
                }
            }

        }.start();


    }

    /**
     * 获取当前APP发送的流量
     * @return
     */
    public static String getAppTxBytes() {
        // Looks up this app's uid through AppManager's current activity and formats TrafficStats'
        // sent-byte count in steps of 1024: 1536 gives "1.50 KB" and 3145728 gives "3.00 M".
        String msg = "";
        AppManager appManager = AppManager.getAppManager();
        final PackageManager pm = appManager.getCurActivity().getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(appManager.getCurActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
            // TrafficStats returns -1 (UNSUPPORTED) where per-uid stats are unavailable, which
            // prints as "-1.0 B".
            long send = TrafficStats.getUidTxBytes(ai.uid);
            DecimalFormat df = new DecimalFormat("##0.00");
            double size = send;
            if (size < 1024.0) {
                // Bytes below 1024 go through Double.toString, so 512 prints as "512.0 B" rather
                // than using the two-decimal pattern.
                msg = size + " B";
            } else if (1024.0 <= size && size < 1024.0 * 1024) {
                msg = df.format(size / 1024.0) + " KB";
            } else if (1024.0 * 1024 <= size) {
                msg = df.format(size / 1024.0 / 1024) + " M";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 获取当前APP接收的流量
     * @return
     */
    public static String getAppRxBytes() {
        String msg = "";
        AppManager appManager = AppManager.getAppManager();
        PackageManager pm = appManager.getCurActivity().getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(appManager.getCurActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
            // Same formatting as getAppTxBytes, applied to received bytes; the local name send
            // holds the received count here.
            long send = TrafficStats.getUidRxBytes(ai.uid);
            DecimalFormat df = new DecimalFormat("##0.00");
            double size = send;
            if (size < 1024.0) {
                msg = size + " B";
            } else if (1024.0 <= size && size < 1024.0 * 1024) {
                msg = df.format(size / 1024.0) + " KB";
            } else if (1024.0 * 1024 <= size) {
                msg = df.format(size / 1024.0 / 1024) + " M";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return msg;
    }
}
