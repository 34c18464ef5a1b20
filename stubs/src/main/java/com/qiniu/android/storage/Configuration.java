// Replacement for the Qiniu Android SDK: upload settings (timeouts in seconds, sizes in bytes).
package com.qiniu.android.storage;

import com.qiniu.android.storage.persistent.FileRecorder;

public final class Configuration {
    public final int chunkSize;
    /**
     * The stub's UploadManager only stores putThreshold, recorder and keyGen and always sends a
     * file in one request, whereas the Qiniu SDK uploads files above putThreshold in resumable
     * chunks.
     */
    public final int putThreshold;
    public final int connectTimeout;
    public final int responseTimeout;
    public final FileRecorder recorder;
    public final KeyGenerator keyGen;

    private Configuration(Builder b) {
        chunkSize = b.chunkSize;
        putThreshold = b.putThreshold;
        connectTimeout = b.connectTimeout;
        responseTimeout = b.responseTimeout;
        recorder = b.recorder;
        keyGen = b.keyGen;
    }

    public static class Builder {
        private int chunkSize = 2 * 1024 * 1024;
        private int putThreshold = 4 * 1024 * 1024;
        private int connectTimeout = 10;
        private int responseTimeout = 60;
        private FileRecorder recorder;
        private KeyGenerator keyGen;

        public Builder chunkSize(int size) {
            chunkSize = size;
            return this;
        }

        public Builder putThreshhold(int size) {
            putThreshold = size;
            return this;
        }

        public Builder connectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        public Builder responseTimeout(int seconds) {
            responseTimeout = seconds;
            return this;
        }

        public Builder recorder(FileRecorder recorder) {
            this.recorder = recorder;
            return this;
        }

        public Builder recorder(FileRecorder recorder, KeyGenerator keyGen) {
            this.recorder = recorder;
            this.keyGen = keyGen;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
