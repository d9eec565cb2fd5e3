/*
 * Describes a file to be sent: its path and a file type that must be 0 or 1. The builder checks
 * both values in build. The package-private no-argument constructor skips these checks.
 */
package com.telsarix.enginesdk.av;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public class SendingFileProperties {
    String filePath;
    int fileType;

    public static class SendingFilePropertiesBuilder {
        private String filePath = null;
        /**
         * The default of -1 fails validation, so setFileType must be called before build.
         */
        private int fileType = -1;

        public SendingFilePropertiesBuilder setFileType(@IntRange(from = 0, to = 1) int fileType) {
            this.fileType = fileType;
            return this;
        }

        public SendingFilePropertiesBuilder setFilePath(@NonNull String filePath) {
            this.filePath = filePath;
            return this;
        }

        public SendingFileProperties build() {
            // Both checks throw IllegalArgumentException rather than returning a partly valid
            // object.
            if(filePath == null) {
                throw new IllegalArgumentException("SendingFileProperties path cannot be null.");
            }

            if(fileType != 0 && fileType != 1) {
                throw new IllegalArgumentException("SendingFileProperties fileType is invalid.");
            }

            return new SendingFileProperties(this);
        }
    }

    private SendingFileProperties(SendingFilePropertiesBuilder builder) {
        this.filePath = builder.filePath;
        this.fileType = builder.fileType;
    }

    SendingFileProperties() { }
}
