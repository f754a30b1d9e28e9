// Stand-in for the PFLockScreen library (com.zenrezo.pflockscreen), which no registry serves:
// encodes a pin as Base64(SHA-256(salt + pin)); the random salt is kept in the app's SharedPreferences.
package com.zenrezo.pflockscreen.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zenrezo.pflockscreen.security.callbacks.PFPinCodeHelperCallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Unlike the library, which encrypts the pin with an Android Keystore key, this stub keeps only a
 * salted SHA-256 hash, which checkPin compares.
 */
public class PFPinCodeHelperImpl implements IPFPinCodeHelper {
    private static final String PREFS = "pf_pin_code";
    private static final String KEY_SALT = "salt";

    /** delete and isPinCodeEncryptionKeyExist take no context: they use the last one given. */
    private Context appContext;

    private SharedPreferences prefs(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return appContext == null ? null : appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static byte[] hash(byte[] salt, String pin) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(salt);
        return digest.digest(pin.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void encodePin(Context context, String pin, PFPinCodeHelperCallback<String> callback) {
        try {
            SharedPreferences prefs = prefs(context);
            String saltText = prefs.getString(KEY_SALT, null);
            if (saltText == null) {
                byte[] fresh = new byte[16];
                new SecureRandom().nextBytes(fresh);
                saltText = Base64.encodeToString(fresh, Base64.NO_WRAP);
                prefs.edit().putString(KEY_SALT, saltText).commit();
            }
            byte[] salt = Base64.decode(saltText, Base64.NO_WRAP);
            callback.onResult(new PFResult<>(Base64.encodeToString(hash(salt, pin), Base64.NO_WRAP)));
        } catch (Exception e) {
            callback.onResult(new PFResult<String>(e));
        }
    }

    @Override
    public void checkPin(Context context, String encodedPin, String pin, PFPinCodeHelperCallback<Boolean> callback) {
        try {
            String saltText = prefs(context).getString(KEY_SALT, null);
            if (saltText == null || encodedPin == null || pin == null) {
                callback.onResult(new PFResult<>(false));
                return;
            }
            byte[] expected = Base64.decode(encodedPin, Base64.NO_WRAP);
            byte[] actual = hash(Base64.decode(saltText, Base64.NO_WRAP), pin);
            callback.onResult(new PFResult<>(MessageDigest.isEqual(expected, actual)));
        } catch (Exception e) {
            callback.onResult(new PFResult<Boolean>(e));
        }
    }

    @Override
    public void delete(PFPinCodeHelperCallback<Boolean> callback) {
        SharedPreferences prefs = prefs(null);
        if (prefs != null) {
            prefs.edit().remove(KEY_SALT).commit();
        }
        callback.onResult(new PFResult<>(true));
    }

    @Override
    public void isPinCodeEncryptionKeyExist(PFPinCodeHelperCallback<Boolean> callback) {
        // Before any encodePin or checkPin in this process no context is known, so this gives
        // false even for a stored salt, and delete does nothing.
        SharedPreferences prefs = prefs(null);
        callback.onResult(new PFResult<>(prefs != null && prefs.contains(KEY_SALT)));
    }
}
