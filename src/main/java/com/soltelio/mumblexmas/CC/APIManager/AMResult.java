package com.soltelio.mumblexmas.CC.APIManager;

/** A cached answer of the API server, stored under the key of its call. */
public class AMResult {
    final String key;
    final int want;
    final String payload;

    public AMResult(String key, int want, String payload) {
        this.key = key;
        this.want = want;
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }
}
