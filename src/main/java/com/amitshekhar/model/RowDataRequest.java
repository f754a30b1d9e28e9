/*
 * Holds a titled value, its data type and a primary flag.
 */
package com.amitshekhar.model;

public class RowDataRequest {
    public String dataType;
    public boolean isPrimary;
    public String title;
    public String value;
}
