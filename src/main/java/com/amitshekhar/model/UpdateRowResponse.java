/*
 * Carries only a success flag, which is false until set, since Java defaults booleans to false.
 */
package com.amitshekhar.model;

public class UpdateRowResponse {
    public boolean isSuccessful;
}
