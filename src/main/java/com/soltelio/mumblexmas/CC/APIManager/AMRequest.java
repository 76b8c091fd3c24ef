package com.soltelio.mumblexmas.CC.APIManager;

/** A call queued for later: the api, its values as a form body, and the method (want). */
public class AMRequest {
    final String api;
    final String values;
    final int want;

    public AMRequest(String api, String values, int want) {
        this.api = api;
        this.values = values;
        this.want = want;
    }
}
