/*
 * Version service with an empty response handler; any response passed to it is ignored.
 */
package com.teldaren.integralmall.dialog;

import com.allenliu.versionchecklib.core.AVersionService;

/**
 * UpdateService：版本更新服务。HomeFragment 已判断有新版本并设置 onlyDownload，
 * 直接显示下载对话框，不再请求检查地址，所以这里收不到回答。
 */
public class UpdateService extends AVersionService {

    @Override
    public void onResponses(AVersionService service, String response) {
    }
}
