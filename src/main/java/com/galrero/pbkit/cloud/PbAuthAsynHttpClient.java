/*
 * HTTP client that adds cloud authentication headers to itself when constructed, which the boolean
 * constructor makes optional, and exposes download as a plain GET with a binary response handler.
 */
package com.galrero.pbkit.cloud;

import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbBinaryHttpResponseHandler;

public class PbAuthAsynHttpClient extends PbAsyncHttpClient {

       public PbAuthAsynHttpClient(){
           super();
           // Header values are computed once here, so their timestamp and sequence reflect
           // construction time.
           PbCloudDataTool.addCloudAuthHeader(this);
       }

       public PbAuthAsynHttpClient(boolean isAuthCloud){
           super();
           if(isAuthCloud){
               PbCloudDataTool.addCloudAuthHeader(this);
           }
       }

       public void download(String url, PbBinaryHttpResponseHandler responseHandler) {
           get(url, responseHandler);
       }
}
