/*
 * Converts each signal-strength callback into a 0–4 bar level stored in NetTools.mLteLevel, which
 * NetTools.getLteLevel returns. The current network type picks one of three scales. LTE uses a dBm
 * value read through a reflective getDbm call; UMTS and HSPA types use dBm derived from the GSM
 * ASU; every other type buckets the ASU directly.
 */
package f.x.tools.net;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import f.x.tools.DBLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class SignalStrengthListener extends PhoneStateListener {

    /**
     * Queried on every callback for the current network type.
     */
    private final TelephonyManager telephonyManager;

    SignalStrengthListener(TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // Full text of the reading, appended to each log line.
        String signalinfo = signalStrength.toString();
        int asu = signalStrength.getGsmSignalStrength();
        // Baseline from the GSM ASU reading, e.g. asu 15 gives 15*2-113 = -83 dBm. The WCDMA
        // branch uses this value as is, and so does LTE when getDbm fails. asu 99 is unknown and
        // gives the lowest dBm, so level 0.
        int dbm = asu == 99 ? Integer.MIN_VALUE : asu * 2 - 113;// 默认的dbm是这样算asu*2-113
        if (
        // 4G->LTE
        telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
            try {
                // 4G 通过反射调用 getDbm 获取信号值
                Method method = signalStrength.getClass().getMethod("getDbm");
                // The invoked result's toString is parsed as an int; any reflection or parse
                // failure keeps the ASU-derived dbm.
                dbm = Integer.parseInt(method.invoke(signalStrength)
                        .toString());
                Log.d(NetTools.TAG, "4G-dbm: " + dbm);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            // Thresholds are inclusive and 10 dB apart; for example, -90 dBm gives 3 and -120
            // gives 0.
            if (dbm >= -85) {
                NetTools.mLteLevel = 4;
            } else if (dbm >= -95) {
                NetTools.mLteLevel = 3;
            } else if (dbm >= -105) {
                NetTools.mLteLevel = 2;
            } else if (dbm >= -115) {
                NetTools.mLteLevel = 1;
            } else {
                NetTools.mLteLevel = 0;
            }

            DBLog.e(NetTools.TAG + "网络：LTE 信号值："+dbm +"========强度："+ NetTools.mLteLevel + "======Detail:" + signalinfo);

        } else if (
        // 非 3G(UMTS/HSPA) 按 GSM 处理
        telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_HSDPA
                && telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_HSPA
                && telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_HSUPA
                && telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_UMTS) {
            // Valid ASU is 0–98, so asu 10 gives 3 and asu 2 gives 1, while 99 or a negative value
            // gives 0.
            if (
                    // 2G->GSM
                    asu >= 0 && asu < 99) {
                if (asu >= 16)
                    NetTools.mLteLevel = 4;
                else if (asu >= 8)
                    NetTools.mLteLevel = 3;
                else if (asu >= 4)
                    NetTools.mLteLevel = 2;
                else
                    NetTools.mLteLevel = 1;
            } else {
                NetTools.mLteLevel = 0;
            }
            DBLog.e(NetTools.TAG + "网络：GSM 信号值：" + dbm + "========强度："+ NetTools.mLteLevel +"======Detail:" + signalinfo);
        } else {
            // 3G->WCDMA
            if (dbm > -75)
                NetTools.mLteLevel = 4;
            else if (dbm > -85)
                NetTools.mLteLevel = 3;
            else if (dbm > -95)
                NetTools.mLteLevel = 2;
            else if (dbm > -100)
                NetTools.mLteLevel = 1;
            else
                NetTools.mLteLevel = 0;
            // The WCDMA scale above uses strict thresholds. For example, asu 10 gives -93 dBm and
            // level 2, and exactly -85 dBm gives 2 here but 4 on the LTE scale.
            DBLog.e(NetTools.TAG + "网络：WCDMA 信号值：" + dbm + "========强度："+ NetTools.mLteLevel +"======Detail:" + signalinfo);
        }
        super.onSignalStrengthsChanged(signalStrength);
    }
}
