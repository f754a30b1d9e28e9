/*
 * Mutable result holder: columns and rows start as empty lists, dbVersion as zero and error as
 * null.
 */
package com.amitshekhar.model;

import java.util.ArrayList;
import java.util.List;

public class Response {
    public List<String> columns = new ArrayList<>();
    public int dbVersion;
    public String error;
    public boolean isSuccessful;
    public List<Object> rows = new ArrayList<>();
}
