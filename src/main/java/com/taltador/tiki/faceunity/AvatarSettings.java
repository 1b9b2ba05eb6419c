/*
 * Shared singleton holding a single flag, set only through its setter, for hiding the avatar panel
 * temporarily.
 */
package com.taltador.tiki.faceunity;

public class AvatarSettings {
    public static final AvatarSettings instance = new AvatarSettings();
    private boolean hideAvatarPanelTemporarily;

    public void setHideAvatarPanelTemporarily(boolean hide) {
        hideAvatarPanelTemporarily = hide;
    }
}
