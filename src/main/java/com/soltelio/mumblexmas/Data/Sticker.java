package com.soltelio.mumblexmas.Data;

import java.io.Serializable;

/**
 * A downloaded sticker: its name, its remote URL and the URI of its local file.
 */
public class Sticker implements Serializable {

    private String name;
    private String url;
    private String uri_string;

    public Sticker(String name, String url, String uri_string) {
        this.name = name;
        this.url = url;
        this.uri_string = uri_string;
    }

    public String getUrl() {
        return url;
    }

    public String getUri_string() {
        return uri_string;
    }
}
