package com.galrero.thirdsdkinterface;

public interface PbZhiNengKeFuSdkInterface {
}
