// Stand-in for okhttplib's HttpInfo: a request's address and, once done, its answer.
package com.okhttplib;

public class HttpInfo {

    private String url;
    private String responseEncoding = "UTF-8";
    private String retDetail;

    public static Builder Builder() {
        return new Builder();
    }

    String getUrl() {
        return url;
    }

    String getResponseEncoding() {
        return responseEncoding;
    }

    public String getRetDetail() {
        return retDetail;
    }

    void setRetDetail(String retDetail) {
        this.retDetail = retDetail;
    }

    public static class Builder {
        private final HttpInfo info = new HttpInfo();

        public Builder setUrl(String url) {
            info.url = url;
            return this;
        }

        public Builder setResponseEncoding(String encoding) {
            info.responseEncoding = encoding;
            return this;
        }

        /**
         * Unlike okhttplib, which builds a new HttpInfo on each call, this returns one shared
         * instance.
         */
        public HttpInfo build() {
            return info;
        }
    }
}
