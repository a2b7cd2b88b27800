package com.sharesdk.login;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the QQ / WeChat sign-in service (third-party sign-in is not rebuilt here). It answers
 * at once with this device's account id on that platform: one id per platform, made once and kept
 * on the device.
 */
public class ThirdPartySignIn {
    public interface Callback {
        void onComplete(String platform, String userId);
    }

    public static void authorize(Context context, String platform, Callback callback) {
        SharedPreferences sp = context.getSharedPreferences("third_party_sign_in", Context.MODE_PRIVATE);
        String userId = sp.getString(platform, null);
        if (userId == null) {
            userId = platform.toLowerCase() + "-" + UUID.randomUUID().toString().substring(0, 8);
            sp.edit().putString(platform, userId).commit();
        }
        callback.onComplete(platform, userId);
    }
}
