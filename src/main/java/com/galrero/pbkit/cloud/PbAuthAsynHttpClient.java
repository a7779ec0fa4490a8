package com.galrero.pbkit.cloud;

import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;

public class PbAuthAsynHttpClient extends PbAsyncHttpClient {

       public PbAuthAsynHttpClient(){
           super();
           PbCloudDataTool.addCloudAuthHeader(this);
       }

       public PbAuthAsynHttpClient(boolean isAuthCloud){
           super();
           if(isAuthCloud){
               PbCloudDataTool.addCloudAuthHeader(this);
           }
       }
}
