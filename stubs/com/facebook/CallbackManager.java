/*
 * Stand-in for the Facebook SDK's callback manager (a sign-in service, not rebuilt): no Facebook
 * screen is ever waiting for a result, so every result is left unhandled.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
