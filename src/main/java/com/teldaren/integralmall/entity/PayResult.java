/*
 * Parses an Alipay result string made of semicolon-separated parts. The constructor keeps only the
 * value of the part that starts with resultStatus; getResultStatus returns it, or null when no
 * part matches.
 */
package com.teldaren.integralmall.entity;

/**
 * 支付宝支付结果，解析 resultStatus={9000};result={...};memo={...}
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            }
        }
    }

    private String getValue(String content, String key) {
        // Takes the text between "resultStatus={" and the last "}"; for example,
        // "resultStatus={9000}" yields "9000".
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
