package com.evdavex.stable.update3;

import java.util.Map;

/**
 * What a host app changes in the update client's requests: where and with what the patch
 * installs are reported, where smart updates are checked, and the key of the encrypted bodies.
 */
public class ReportConfig {

    public static class IncrementReport {
        public String url;
        public Map<String, String> params;
        public Map<String, String> headers;
    }

    public static class SmartUpdateConfig {
        public String url;
        public Map<String, String> params;
        public Map<String, String> headers;
    }

    public static class EncryptConfig {
        public String key;
        public String iv;
    }

    private IncrementReport incNoReport;
    private SmartUpdateConfig smartUpdate;
    private EncryptConfig encrypt;

    public IncrementReport getIncNoReport() {
        return incNoReport;
    }

    public void setIncNoReport(IncrementReport incNoReport) {
        this.incNoReport = incNoReport;
    }

    public SmartUpdateConfig getSmartUpdate() {
        return smartUpdate;
    }

    public void setSmartUpdate(SmartUpdateConfig smartUpdate) {
        this.smartUpdate = smartUpdate;
    }

    public EncryptConfig getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(EncryptConfig encrypt) {
        this.encrypt = encrypt;
    }
}
