// Stand-in for Facebook's CallbackManager. The stand-in sign-in opens no activity, so no result
// comes back here: LoginButton hands its callback the result itself.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // This always returns false, whereas the SDK's manager returns true for its
                    // own sign-in results.
                    return false;
                }
            };
        }
    }
}
