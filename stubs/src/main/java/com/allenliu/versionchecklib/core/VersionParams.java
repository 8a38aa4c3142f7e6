// Stand-in for CheckVersionLib (com.allenliu.versionchecklib.core): a small replacement.
package com.allenliu.versionchecklib.core;

import java.io.Serializable;

/**
 * What a version check does: the service that asks requestUrl, or with onlyDownload the dialog
 * for downloadUrl/title/updateMsg at once, shown by the custom download activity.
 */
public class VersionParams implements Serializable {

    final String requestUrl;
    final Class<? extends AVersionService> service;
    final Class<? extends VersionDialogActivity> customDownloadActivityClass;
    final boolean onlyDownload;
    final String downloadUrl;
    final String title;
    final String updateMsg;

    private VersionParams(Builder builder) {
        requestUrl = builder.requestUrl;
        service = builder.service;
        customDownloadActivityClass = builder.customDownloadActivityClass;
        onlyDownload = builder.onlyDownload;
        downloadUrl = builder.downloadUrl;
        title = builder.title;
        updateMsg = builder.updateMsg;
    }

    public static class Builder {
        private String requestUrl;
        private Class<? extends AVersionService> service;
        private Class<? extends VersionDialogActivity> customDownloadActivityClass;
        private boolean onlyDownload;
        private String downloadUrl;
        private String title;
        private String updateMsg;

        public Builder setRequestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
            return this;
        }

        public Builder setService(Class<? extends AVersionService> service) {
            this.service = service;
            return this;
        }

        public Builder setCustomDownloadActivityClass(Class<? extends VersionDialogActivity> customDownloadActivityClass) {
            this.customDownloadActivityClass = customDownloadActivityClass;
            return this;
        }

        public Builder setOnlyDownload(boolean onlyDownload) {
            this.onlyDownload = onlyDownload;
            return this;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUpdateMsg(String updateMsg) {
            this.updateMsg = updateMsg;
            return this;
        }

        // The download itself is handed to the system (ACTION_VIEW of the URL), so these
        // download options change nothing here.
        public Builder setForceRedownload(boolean forceRedownload) {
            // The flag is not kept, unlike CheckVersionLib's builder, which stores it on the
            // params it builds.
            return this;
        }

        public Builder setShowNotification(boolean showNotification) {
            return this;
        }

        public Builder setShowDownloadingDialog(boolean showDownloadingDialog) {
            return this;
        }

        public VersionParams build() {
            return new VersionParams(this);
        }
    }
}
