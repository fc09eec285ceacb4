// Stand-in for the host's net-disk protocol messages (com.fs.fsprobuf): plain Java classes with the
// builder and getters the plug-in calls, sent and read as JSON by WebApiUtils.
package com.fs.fsprobuf;

import com.alibaba.fastjson.annotation.JSONField;

public final class FSNetDiskProtobuf {

    public static final class ShareFileArg {
        private final String fileID;

        private ShareFileArg(String fileID) {
            this.fileID = fileID;
        }

        @JSONField(name = "FileID")
        public String getFileID() {
            return fileID;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String fileID;

            public Builder setFileID(String fileID) {
                this.fileID = fileID;
                return this;
            }

            public ShareFileArg build() {
                return new ShareFileArg(fileID);
            }
        }
    }

    public static final class ShareFileResult {
        private String nPath;

        @JSONField(name = "NPath")
        public String getNPath() {
            return nPath;
        }

        @JSONField(name = "NPath")
        public void setNPath(String nPath) {
            this.nPath = nPath;
        }
    }
}
