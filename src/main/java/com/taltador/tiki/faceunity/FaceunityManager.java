/*
 * Process-wide singleton whose setters store effect choices as plain fields: DialogHelper writes
 * mask and beauty level as picked list indexes, and enterStory and exitStory toggle a flag.
 */
package com.taltador.tiki.faceunity;

/** Keeps the face effects chosen for the camera: a mask and a beauty level */
public class FaceunityManager {
    private static final FaceunityManager INSTANCE = new FaceunityManager();
    /**
     * Index of the picked item in the mask list, stored without any range check.
     */
    private int mask;
    private int beautyLevel;
    private boolean inStory;
    private Runnable onRenderDoneListener;

    public static FaceunityManager getInstance() {
        return INSTANCE;
    }

    public void enterStory() {
        inStory = true;
    }

    public void exitStory() {
        inStory = false;
    }

    public void setOnRenderDoneListener(Runnable listener) {
        onRenderDoneListener = listener;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public void setBeautyLevel(int beautyLevel) {
        this.beautyLevel = beautyLevel;
    }
}
