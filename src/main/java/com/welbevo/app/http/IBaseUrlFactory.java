package com.welbevo.app.http;

/**
 * Supplied to HttpConfig.init and held as its baseUrlFactory.
 */
public interface IBaseUrlFactory {

    /**
     * getBaseUrl
     *
     * @param bizCode business code
     * @param ignoreRouter ignore router or not
     * @return baseUrl
     */
    public String getBaseUrl(String bizCode, boolean ignoreRouter);

}
