/*
 * Stores page key/value data in the shared LocalStorage, optionally per domain, and answers get,
 * set, remove, clear and info calls in both sync and callback forms. On the way in, encodeValue
 * flattens values to text, with a prefix marking numbers and booleans; on the way out, decodeValue
 * restores them. The async set and get can also pass the text through AES encryption, while the
 * sync set and get variants do neither encryption nor decryption.
 */
package com.evdavex.stable.module2;

import com.evdavex.stable.cache.LocalStorage;
import com.evdavex.stable.crypto.AesCipher;
import com.evdavex.stable.host.ModuleHost;
import com.evdavex.stable.util.StringUtils;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageModule extends BaseModule {

    private LocalStorage storage;

    public StorageModule(ModuleHost host) {
        super(host);
        storage = LocalStorage.getInstance();
    }

    @Override
    public boolean supports(String name) {
        switch (name) {
            case "setStorage":
            case "setStorageSync":
            case "getStorage":
            case "getStorageSync":
            case "getStorageInfo":
            case "getStorageInfoSync":
            case "removeStorage":
            case "removeStorageSync":
            case "clearStorage":
            case "clearStorageSync":
                return true;
            default:
                return false;
        }
    }

    @Override
    public ModuleResult handle(String name, ApiInvocation call, boolean sync) {
        // Key and domain are read for every call, even ones such as clearStorage that use only the
        // domain; a missing domain becomes null.
        String key = call.optString("key");
        String domain = call.optString("domain", null);

        switch (name) {
            case "getStorage":
                String stored = storage.getOrDefault(domain, key, null);
                boolean needDecrypt = call.optBoolean("encrypt", false);
                // Decrypts before decoding, mirroring setStorage, which encodes before encrypting.
                // If decryption throws, the stored text is decoded as it is.
                Object value = decodeValue(needDecrypt ? decrypt(stored) : stored);
                if (sync) {
                    // An empty stored string decodes to "", which is not null, so it counts as
                    // found.
                    return value == null ? new ModuleResult(false) : new ModuleResult(value);
                }
                if (value == null) {
                    call.error(buildMessage("Storage Not Found"));
                } else {
                    call.success(wrapData(value));
                }
                return null;

            case "setStorage":
                Object data = call.opt("data");
                String v = encodeValue(data);
                boolean needEncrypt = call.optBoolean("encrypt", false);
                if (needEncrypt) v = encrypt(v);
                storage.put(domain, key, v);
                // The async answer echoes the original data, not the stored text.
                if (!sync) call.success(wrapData(data));
                return null;

            case "setStorageSync":
                Object data2 = call.opt("data");
                String v2 = encodeValue(data2);
                storage.put(domain, key, v2);
                return new ModuleResult(data2);

            case "getStorageSync":
                // Returns the stored text decoded but never decrypted, and "" for a missing key.
                Object value3 = decodeValue(storage.get(domain, key));
                return new ModuleResult(value3);

            case "getStorageInfo":
                JSONObject info = buildStorageInfo(domain);
                if (sync) {
                    return info == null ? new ModuleResult(false) : new ModuleResult(info);
                }
                call.success(info);
                return null;

            case "getStorageInfoSync":
                return new ModuleResult(buildStorageInfo(domain));

            case "removeStorage":
                storage.remove(domain, key);
                if (!sync) call.success(null);
                return null;

            case "removeStorageSync":
                storage.remove(domain, key);
                return new ModuleResult(true);

            case "clearStorage":
                storage.clear(domain);
                if (!sync) call.success(null);
                return null;

            case "clearStorageSync":
                storage.clear(domain);
                return new ModuleResult(true);
        }
        return null;
    }

    /**
     * Puts the keys, the quota as limitSize and the domain's used size as currentSize. A
     * JSONException stops the filling, leaving only the fields put before it.
     */
    private JSONObject buildStorageInfo(String domain) {
        JSONObject info = new JSONObject();
        try {
            List<String> keys = storage.keys(domain);
            JSONArray keyArray = new JSONArray();
            for (String k : keys) keyArray.put(k);
            info.put("keys", keyArray);
            info.put("limitSize", storage.getQuota());
            info.put("currentSize", storage.getUsedKb(domain));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    // "[N]" 前缀表示数字，"[B]" 前缀表示布尔值
    Object decodeValue(String value) {
        // Null and empty strings come back unchanged. Examples: "[N]42" gives the Double 42.0,
        // "[B]true" gives true and "[B]yes" gives false, while "[N]abc" fails to parse and is
        // returned as the text "[N]abc".
        if (StringUtils.isEmpty(value)) return value;
        try {
            if (value.startsWith("[N]")) {
                String sub = value.substring(3);
                return Double.parseDouble(sub);
            }
            if (value.startsWith("[B]")) {
                return Boolean.parseBoolean(value.substring(3));
            }
        } catch (Exception ignored) {
        }
        return value;
    }

    String encodeValue(Object value) {
        // Numbers and booleans get the prefix decodeValue looks for. Anything else, JSON objects
        // and arrays included, is stored as its toString text and reads back as a string, and null
        // is stored as "". A string that itself starts with [N] or [B] is stored without change,
        // so it reads back as a number or boolean.
        if (value instanceof Number) return "[N]" + value;
        if (value instanceof Boolean) return "[B]" + value;
        return value != null ? value.toString() : "";
    }

    private String encrypt(String value) {
        try {
            return AesCipher.encryptDefault(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private String decrypt(String value) {
        try {
            return AesCipher.decryptDefault(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private JSONObject buildMessage(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("message", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private JSONObject wrapData(Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
