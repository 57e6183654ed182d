// Stand-in for the chat UI kit's EaseUserUtils: avatars and nicknames in chat rows come from the loaders the app sets.
package com.hyphenate.easeui.utils;

import android.widget.ImageView;
import android.widget.TextView;

import com.bravevik.qxt.R;

public class EaseUserUtils {
    public interface IAvatarLoader {
        /** Returns true when it has handled the view. */
        boolean loadAvatar(String username, ImageView ivAvatar);
    }

    public interface INicknameLoader {
        /** Returns true when it has handled the view. */
        boolean loadNickname(String username, TextView tvNickname);
    }

    private static IAvatarLoader avatarLoader;
    private static INicknameLoader nicknameLoader;

    public static void setAvatarLoader(IAvatarLoader loader) {
        avatarLoader = loader;
    }

    public static void setNicknameLoader(INicknameLoader loader) {
        nicknameLoader = loader;
    }

    public static void setUserAvatar(String username, ImageView imageView) {
        if (avatarLoader == null || !avatarLoader.loadAvatar(username, imageView)) {
            imageView.setImageResource(R.drawable.ease_default_image);
        }
    }

    public static void setUserNick(String username, TextView textView) {
        if (nicknameLoader == null || !nicknameLoader.loadNickname(username, textView)) {
            textView.setText(username);
        }
    }
}
