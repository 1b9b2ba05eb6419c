/*
 * Read-only holder of server-sent settings; its nested Dfunc exposes two off switches, for the 3D
 * avatar and for beauty, both false unless set.
 */
package com.taltador.tiki.model.app;

public class OperInfo {
    private Dfunc dfunc;

    public Dfunc getDfunc() {
        return dfunc;
    }

    /** Functions switched off by the server */
    public static class Dfunc {
        private boolean avatar3dOff;
        private boolean beautyOff;

        public boolean isAvatar3dOff() {
            return avatar3dOff;
        }

        public boolean isBeautyOff() {
            return beautyOff;
        }
    }
}
