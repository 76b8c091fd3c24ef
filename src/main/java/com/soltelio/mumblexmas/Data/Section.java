/*
 * Serializable holder for one block section from Task_getBlock: its id, its elements kept as raw
 * JSON text, and available_at, which is -1 when the server gives none. Being Serializable lets a
 * list of sections travel as an Intent extra.
 */
package com.soltelio.mumblexmas.Data;

import java.io.Serializable;

public class Section implements Serializable {

    private int id;
    private String jElements;
    private long available_at;

    public Section(int id, String jElements, long available_at) {
        this.id = id;
        this.jElements = jElements;
        this.available_at = available_at;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getjElements() {
        return jElements;
    }

    public void setjElements(String jElements) {
        this.jElements = jElements;
    }

    public long getAvailable_at() {
        return available_at;
    }

    public void setAvailable_at(long available_at) {
        this.available_at = available_at;
    }
}
