package org.dalvedor.snow.pushres;

/* Automatically generated file. DO NOT MODIFY */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int snow_notify = 0x7f040025;
    }
}
