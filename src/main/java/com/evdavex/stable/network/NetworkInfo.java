package com.evdavex.stable.network;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.device.SystemServices;

public enum NetworkInfo {
    NONE(-1, "none"),
    UNKNOWN(0, "unknown"),
    ETHERNET(1, "ethernet"),
    WIFI(2, "wifi"),
    CELL_2G(3, "2g"),
    CELL_3G(4, "3g"),
    CELL_4G(5, "4g"),
    CELL_5G(6, "5g");

    private final String typeName;
    private final int typeCode;

    private NetworkInfo(int code, String name) {
        this.typeName = name;
        this.typeCode = code;
    }

    public static NetworkInfo detect() {
        ConnectivityManager connectivityManager = SystemServices
                .getConnectivityManager(AppContext.getAppContext());
        android.net.NetworkInfo networkInfo = null;
        try {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception ignored) {
        }
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return NetworkInfo.NONE;
        }

        int networkType = networkInfo.getType();
        int subtype = networkInfo.getSubtype();

        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                switch (subtype) {
                    case 20: // android.telephony.TelephonyManager.NETWORK_TYPE_NR
                        return NetworkInfo.CELL_5G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkInfo.CELL_4G;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return NetworkInfo.CELL_3G;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkInfo.CELL_2G;
                    default:
                        return NetworkInfo.UNKNOWN;
                }
            case ConnectivityManager.TYPE_WIFI:
                return NetworkInfo.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkInfo.ETHERNET;
            default:
                return NetworkInfo.UNKNOWN;
        }
    }

    public static boolean isConnected() {
        NetworkInfo info = NetworkInfo.detect();
        if (NetworkInfo.NONE == info) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isWifi() {
        NetworkInfo info = NetworkInfo.detect();
        if (NetworkInfo.WIFI == info) {
            return true;
        } else {
            return false;
        }
    }

    public final String getTypeName() {
        return this.typeName;
    }

    public final boolean isPositiveCode() {
        return this.typeCode > 0 ? true : false;
    }

    public final int getCode() {
        return this.typeCode;
    }

    public static final String fromCode(int code) {
        NetworkInfo[] infos = NetworkInfo.values();
        for (NetworkInfo networkInfo : infos) {
            if (networkInfo.getCode() == code) {
                return networkInfo.getTypeName();
            }
        }
        return NetworkInfo.UNKNOWN.getTypeName();
    }

    public static String getCarrierName() {
        TelephonyManager telephonyManager;
        try {
            telephonyManager = SystemServices
                    .getTelephonyManager(AppContext.getAppContext());
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String numeric = telephonyManager.getNetworkOperator();
                if (numeric.equals("46000") || numeric.equals("46002")) {
                    return "中国移动";
                } else if (numeric.equals("46001")) {
                    return "中国联通";
                } else if (numeric.equals("46003")) {
                    return "中国电信";
                }
                return telephonyManager.getSimOperatorName();
            }
        } catch (Exception ignored) {

        }
        return "unknown";
    }
}
